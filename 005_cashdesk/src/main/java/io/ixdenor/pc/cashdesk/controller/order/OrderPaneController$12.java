package io.ixdenor.pc.cashdesk.controller.order;

import com.drasatro.frame.utils.MXUtilsResources;

import io.ixdenor.pc.cashdesk.controller.dialog.PermissionVerificationController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.cashdesk.model.table.StaffAuthorizationRecordsData;

//验证权限的回调：
class OrderPaneController$12 implements PermissionVerificationController.PermissionListener {
    final OrderPaneController orderPaneController;

    OrderPaneController$12(OrderPaneController orderPaneController) {
        this.orderPaneController = orderPaneController;
    }

    /**
     * Only staff holding "eat_checkout" go on to fast checkout. Everyone else just gets a toast.
     */
    @Override
    public void onConfirm(StaffAccountData staffAccount, StaffAuthorizationRecordsData staffAuthorizationRecordsData) {
        //如果用户下账权限
        if (staffAccount.getPermissionList().contains("eat_checkout")) {
            orderPaneController.goCashierFast();
        }
        else {


            CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_not_check_out_permission"), 1);
        }
    }
}
