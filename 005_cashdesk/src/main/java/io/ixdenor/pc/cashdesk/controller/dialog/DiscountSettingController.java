package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.controller.setting.ProductManageController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.model.table.ProductData;
import io.ixdenor.pc.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.cashdesk.view.NumberKeyboard;
import io.ixdenor.pc.cashdesk.view.TextFieldIntegerImagePane;

import java.math.BigDecimal;
import java.util.List;

import javafx.fxml.FXML;

/**
 * Dialog for setting a whole-number percentage discount from 1 to 100 on the selected products in
 * the product manager. On confirm it checks the value against the staff member's minimum discount
 * and checks each product's resulting price against its fixed coupon, then applies the discount
 * through the restaurant worker. Empty input simply closes the dialog and resets the manager.
 */
public class DiscountSettingController extends MXDialogController{
    public static String PANE_NAME = "dialog/discount_setting";
    
    private List<ProductData> productDatas;
    
    @FXML
    private TextFieldIntegerImagePane textfield;
    
    @FXML
    NumberKeyboard numberKeyboard;
    
    private StaffAccountData staffAccountData;
    
    @Override
    protected void onCreate() {
        textfield.setPromptText("(1~100)");
        numberKeyboard.getController().setTextTarget(textfield);
    }
    
    public void setStaffAccountData(StaffAccountData staffAccountData){
        this.staffAccountData = staffAccountData;
    }
    
    @Override
    protected void onStartRepeat(){
        // Takes a fresh selection on every show and caps the field at 100; setStaffAccountData
        // must be called before confirm.
        productDatas = MXController.getController(ProductManageController.class).getSelectedDatas();
        textfield.clear();
        textfield.requestFocus();
        textfield.setMaxInt(100);
    }
    
    
    @Override
    protected void onRepeat() {
        super.onRepeat();
    }
    @FXML
    public void onConfirm(){
        if(textfield.getTextField().getText().isEmpty()){
            onCancel();
            MXController.getController(ProductManageController.class).setReset();
            return;
        }
        // The staff minimum is stored as a fraction, so it is scaled by 100 for the comparison,
        // e.g. a minimum of 0.7 becomes 70 and an entry of 65 is refused.
        if(MXUtilsBigDecimal.getBigDecimal(textfield.getTextField().getText()).compareTo(staffAccountData.getProductMinDiscount().multiply(MXUtilsBigDecimal.getBigDecimal("100"))) == -1){
            CateDialogHelper.showToastDialog(String.format("当前员工整单最低优惠折扣为%s", MXUtilsBigDecimal.bigDecimal2String_0(staffAccountData.getProductMinDiscount().multiply(MXUtilsBigDecimal.getBigDecimal("100"))))+"%", 1);
            return;
        }
        boolean isChange = true;
        StringBuffer sb = new StringBuffer();
        for(ProductData productData : productDatas){
            // Percent is turned into a two-decimal factor, e.g. 85 becomes 0.85.
            BigDecimal discount = MXUtilsBigDecimal.getBigDecimal(textfield.getTextField().getText().trim()).divide(MXUtilsBigDecimal.getBigDecimal("100"), 2, BigDecimal.ROUND_HALF_UP);
            // Fails when the discounted price minus the product's coupon drops below zero, e.g.
            // price 10 at 50 gives 5, so a coupon of 6 fails.
            if(productData.getBasePrice().multiply(discount).subtract(productData.getBaseCoupon()).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1){
                sb.append(String.format("【%s】", productData.getName()));
                isChange = false;
            }
        }
        if(isChange){
            CateAppManager.getInstance().getRestaurantWorker().manageProductDiscount(productDatas, textfield.getTextField().getText().trim());
            onCancel();
        }else{
            // On any failure nothing is applied, the offending products are listed, and the dialog
            // stays open.
            CateDialogHelper.showWaringDialog(getDialog(), String.format("存在商品%s设置折扣之后优惠价格不合法，高于折扣价的价格!", sb.toString()));
            return;
        }
        MXController.getController(ProductManageController.class).setReset();
    }
    
    @FXML
    public void onCancel(){
        close();
    }
}
