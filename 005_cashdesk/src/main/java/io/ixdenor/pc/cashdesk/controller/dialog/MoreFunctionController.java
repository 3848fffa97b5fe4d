package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.cashdesk.model.table.StaffAuthorizationRecordsData;

import javafx.fxml.FXML;

/**
 * More actions on the selected line of the pay-first counter: discount, coupon, gift and price
 * change. Each needs its permission: the logged-in staff member's own (then no authorization
 * record), or another account's through PermissionVerificationController (then its record goes
 * to the listener, which stores it with the line's order).
 */
public class MoreFunctionController extends MXDialogController {

    public static String PANE_NAME = "dialog/more_function";

    public static final int FUNCTION_DISCOUNT = 1;
    public static final int FUNCTION_COUPON = 2;
    public static final int FUNCTION_GIVE = 3;
    public static final int FUNCTION_CHANGE_PRICE = 4;

    public interface MoreFunctionLitener {
        void onConfirm(int function, StaffAccountData staffAccountData, StaffAuthorizationRecordsData recordsData);
    }

    private MoreFunctionLitener moreFunctionLitener;

    public MoreFunctionController setMoreFunctionLitener(MoreFunctionLitener moreFunctionLitener) {
        this.moreFunctionLitener = moreFunctionLitener;
        return this;
    }

    @FXML
    public void onDiscount() {
        choose(FUNCTION_DISCOUNT, "eat_product_discount", "您没有优惠、折扣权限！");
    }

    @FXML
    public void onCoupon() {
        choose(FUNCTION_COUPON, "eat_product_discount", "您没有优惠、折扣权限！");
    }

    @FXML
    public void onGive() {
        choose(FUNCTION_GIVE, "eat_product_gift", "您没有赠送权限！");
    }

    @FXML
    public void onChangePrice() {
        choose(FUNCTION_CHANGE_PRICE, "eat_product_change_price", "您没有菜品改价权限！");
    }

    @FXML
    public void onCancel() {
        close();
    }

    private void choose(int function, String permissionKey, String refused) {
        close();
        StaffAccountData curStaffAccountData = CateSerializableManager.getInstance().getCurStaffAccountData();
        if (curStaffAccountData.getPermissionList().contains(permissionKey)) {
            confirm(function, curStaffAccountData, null);
            return;
        }
        CateDialogHelper.showToastDialog(refused, 1);
        // The listener stores the record itself once it knows the order, so none is added here.
        CateDialogHelper.showDialog(PermissionVerificationController.class)
                .initData("eatIn", permissionKey, null, false)
                .setConfirmListener((staffAccountData, recordsData) -> {
                    if (staffAccountData.getPermissionList().contains(permissionKey)) {
                        confirm(function, staffAccountData, recordsData);
                    } else {
                        CateDialogHelper.showToastDialog(refused, 1);
                    }
                });
    }

    private void confirm(int function, StaffAccountData staffAccountData, StaffAuthorizationRecordsData recordsData) {
        if (moreFunctionLitener != null) {
            moreFunctionLitener.onConfirm(function, staffAccountData, recordsData);
        }
    }
}
