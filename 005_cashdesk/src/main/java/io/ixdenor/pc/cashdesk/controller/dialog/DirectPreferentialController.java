package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.controller.setting.ProductManageController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.model.table.ProductData;
import io.ixdenor.pc.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.cashdesk.view.DecimalKeyboard;
import io.ixdenor.pc.cashdesk.view.TextFieldDecimalImagePane;

import java.math.BigDecimal;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;

/**
 * Dialog for giving the selected products in the product manager a fixed-amount discount, entered
 * on an on-screen decimal keyboard. Input is limited while typing, then checked on confirm against
 * the staff member's single-item cap and each product's discounted price. When every check passes,
 * it sends the amount to the restaurant worker and resets the product manager.
 */
public class DirectPreferentialController extends MXDialogController{
    public static String PANE_NAME = "dialog/direct_preferential_pane";
    
    @FXML
    private TextFieldDecimalImagePane textfield;
    
    private List<ProductData> productDatas;
    
    private StaffAccountData staffAccountData;
    
    @FXML
    DecimalKeyboard decimalKeyboard;
    
    private ChangeListener<String> inputListener;
    
    @Override
    protected void onCreate() {
       
    	decimalKeyboard.getController().setTextTarget(textfield);
        // Puts back the previous text when the new text is only "." or "-", or is above 1,000,000.
        inputListener = new ChangeListener<String>() {

            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                if(newValue != null){
                    if(newValue.equals(".")||newValue.equals("-")||MXUtilsBigDecimal.getBigDecimal(newValue).compareTo(MXUtilsBigDecimal.getBigDecimal("1000000")) == 1){
                        textfield.setText(oldValue);
                    }
                }
            }
        };
        // The keyboard target and listener are set up before the base onCreate runs.
        super.onCreate();
    }

    
    @Override
    protected void onStartRepeat() {
        // The listener is added on every show and removed in onCancel, so each showing holds
        // exactly one copy only if every close goes through onCancel.
        textfield.getTextField().textProperty().addListener(inputListener);
        // Takes a fresh selection from the product manager on each show; setStaffAccountData must
        // be called before confirm, because onConfirm reads its cap.
        productDatas = MXController.getController(ProductManageController.class).getSelectedDatas();
        textfield.clear();
        textfield.requestFocus();
    }
    
    public void setStaffAccountData(StaffAccountData staffAccountData){
        this.staffAccountData = staffAccountData;
    }
    @FXML
    public void onConfirm(){
        // Empty input closes the dialog and resets the product manager without changing anything.
        if(textfield.getText().isEmpty()){
            onCancel();
            MXController.getController(ProductManageController.class).setReset();
            return;
        }
        
        // An amount above the staff cap is replaced by the cap and the dialog stays open, so the
        // next confirm uses the capped value.
        if(textfield.getDecimal().compareTo(staffAccountData.getProductMaxCoupon())==1){
            textfield.getTextField().setText(MXUtilsBigDecimal.bigDecimal2String_0(staffAccountData.getProductMaxCoupon()));
            CateDialogHelper.showToastDialog(String.format("当前员工单品最大优惠金额为%s元", MXUtilsBigDecimal.bigDecimal2String_0(staffAccountData.getProductMaxCoupon())), 1);
            return;
        }
        boolean isChange = true;
        StringBuffer sb = new StringBuffer();
        for(ProductData productData : productDatas){
            BigDecimal coupon = MXUtilsBigDecimal.bigDecimalFloor_2(textfield.getDecimal());
            // Fails when the discounted price minus the amount, floored to two decimals, drops
            // below zero, e.g. price 20 at 0.8 gives 16, so an amount of 18 fails.
            if(productData.getBasePrice().multiply(productData.getBaseDiscount()).subtract(coupon).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1){
                sb.append(String.format("【%s】", productData.getName()));
                isChange = false;
            }
        }
        if(isChange){
            // The untrimmed-decimal text is sent, not the floored amount used in the check above.
            CateAppManager.getInstance().getRestaurantWorker().manageProductCoupon(productDatas, textfield.getTextField().getText().trim());
            onCancel();
        }else{
            // On any failure nothing is applied, every offending product is named, and the dialog
            // stays open.
            CateDialogHelper.showWaringDialog(getDialog(), String.format("存在商品%s设置优惠价格不合法，高于折扣价的价格!", sb.toString()));
            return;
        }
        MXController.getController(ProductManageController.class).setReset();
    }
    
    @FXML
    public void onCancel(){
        textfield.getTextField().textProperty().removeListener(inputListener);
        close();
    }
}
