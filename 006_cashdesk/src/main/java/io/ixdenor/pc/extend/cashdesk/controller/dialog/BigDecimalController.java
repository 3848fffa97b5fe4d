/*
 * A dialog with an on-screen keypad and a text field for entering a decimal amount, either a new
 * price or a coupon discount depending on the type passed to setType. Keypad buttons append their
 * label to the field or delete its last character. A change listener rejects a lone "-" or "." and
 * any value above 100000. sure rejects empty input, limits coupons to the staff account's product
 * max coupon when an account is set, then closes and hands the text to the BigDecimalListener.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.extend.cashdesk.view.TextFieldDecimalImagePane;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.input.KeyCode;

public class BigDecimalController extends MXDialogController{
    public static String PANE_NAME = "dialog/bigdecimal";
    public static int BIGDECIMAL_TYPE_CHANGE_PRICE = 1;
    public static int BIGDECIMAL_TYPE_COUPON = 2;


    @FXML private TextFieldDecimalImagePane lfPrice;
    @FXML private Button btnDel;
    @FXML private Label lbTitle,lbTips,lbUnit;

    private String keyboardValue = "";
    /**
     * Stays 0 until setType is called; 0 matches neither type constant, so sure skips both
     * empty-input checks.
     */
    private int type =0;
    private StaffAccountData staffAccountData;

    private BigDecimalListener listener;

    /**
     * Clears the field and attaches textListener, and each call attaches it again. An empty unit
     * hides its label and, through setManaged(false), frees its layout space.
     */
    public BigDecimalController setType(int type, String title, String tips, String unit){
        lfPrice.getTextField().requestFocus();
        lfPrice.getTextField().clear();
        lfPrice.getTextField().textProperty().addListener(textListener);
        this.type = type;
        lbTitle.setText(title);
        lbTips.setText(tips);
        lbUnit.setText(unit);
        lbUnit.setVisible(!unit.isEmpty());
        lbUnit.setManaged(!unit.isEmpty());
        return this;
    }

    public BigDecimalController setStaffAccount(StaffAccountData staffAccountData){
        this.staffAccountData = staffAccountData;
        return this;
    }


    @Override protected void onControl() {
        // Pressing Enter in the field does the same as the confirm button.
        lfPrice.getTextField().setOnKeyPressed(event -> {
            if(event.getCode() == KeyCode.ENTER)
                sure();
        });
    }

    /**
     * 按钮
     */
    @FXML public void onClick(ActionEvent btn){
        // Reads the current field text so typed input and keypad presses combine. For example,
        // "12" plus the "5" button gives "125", and Del then gives "12".
        keyboardValue = lfPrice.getTextField().getText().trim();
        Button button = (Button) btn.getSource();
        StringBuilder sb = new StringBuilder(keyboardValue);
        if(button == btnDel){

            if(keyboardValue.length() > 0){
                keyboardValue = keyboardValue.substring(0,keyboardValue.length()-1);
            }
        } else {
            keyboardValue =  sb.append(((Button) btn.getSource()).getText()).toString();
        }

        // Setting the text fires textListener, which can revert the value to the previous one.
        lfPrice.getTextField().setText(keyboardValue.trim());
    }

    /**
     * 确定
     */
    @FXML public void sure(){
        // 输入为空时提示
        if(type == BIGDECIMAL_TYPE_CHANGE_PRICE){

            if(lfPrice.getTextField().getText().trim().isEmpty()){
                CateDialogHelper.showToastDialog("请输入最新价格",1);
                return;
            }
        } else if(type == BIGDECIMAL_TYPE_COUPON){
            if(lfPrice.getTextField().getText().trim().isEmpty()){
                CateDialogHelper.showToastDialog("优惠金额不能为空",1);
                return;
            }
        }

        // 优惠金额不能超过员工单品最大优惠金额
        if(type == BIGDECIMAL_TYPE_COUPON && staffAccountData != null){
            // Acts only when the amount is greater than the max coupon. For example, with a max of
            // 20 and an input of 25, the field is reset to 20, a toast shows the limit, and the
            // dialog stays open.
            if(MXUtilsBigDecimal.getBigDecimal(lfPrice.getTextField().getText().trim()).compareTo(staffAccountData.getProductMaxCoupon()) == 1){
                if(MXUtilsBigDecimal.getBigDecimal(lfPrice.getTextField().getText().trim()).compareTo(staffAccountData.getProductMaxCoupon()) == 1){
                    lfPrice.getTextField().setText(MXUtilsBigDecimal.bigDecimal2String_0(staffAccountData.getProductMaxCoupon()));
                    CateDialogHelper.showToastDialog(String.format("当前员工单品最大优惠金额为%s元",MXUtilsBigDecimal.bigDecimal2String_0(staffAccountData.getProductMaxCoupon())),1);
                    return;
                }
            }
        }

        // Closes before notifying. The listener gets the raw text, which can be empty when type is
        // 0.
        close();
        if(listener != null)
            listener.onConfirm(lfPrice.getTextField().getText());
    }

    /**
     * 取消
     */
    @FXML public void cancel(){
        close();
    }

    /**
     * Reverts the text when it is only "-" or ".", or when it parses above 100000. So "100001"
     * goes back to the old value, while "100000" is kept. Parse errors are swallowed, and
     * unparsable text is left as it is.
     */
    private ChangeListener<String> textListener = (observable, oldValue, newValue) -> {
        if( newValue != null && !newValue.isEmpty()){
            try{
                if(newValue.equals("-") || newValue.equals(".")){
                    lfPrice.getTextField().setText(oldValue);
                    return;
                }
                if(MXUtilsBigDecimal.getBigDecimal(lfPrice.getTextField().getText().trim()).compareTo(MXUtilsBigDecimal.getBigDecimal("100000")) == 1){
                    lfPrice.getTextField().setText(oldValue);
                }
            }catch (Exception e){}
        }
    };

    public void setBigDecimalListener(BigDecimalListener listener) {
        this.listener = listener;
    }

    /**
     * Callback that receives the confirmed text as entered.
     */
    public interface BigDecimalListener{
        void onConfirm(String value);
    }
}
