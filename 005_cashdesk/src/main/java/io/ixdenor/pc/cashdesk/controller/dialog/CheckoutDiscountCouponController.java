/*
 * Dialog for entering an order coupon amount and a discount percentage, with an on-screen keypad
 * that writes into whichever of the two fields last gained focus. showCouponDiscount attaches the
 * focus and text listeners, clears both fields and keeps the passed values as fallbacks shown in
 * the prompts. onSure checks the entered or fallback values against the current staff account's
 * limits. If they exceed those limits, it offers an authorization step through
 * PermissionVerificationController and rechecks against the authorizing account. comfirm and
 * onCancel both detach the listeners and close, so each showing attaches them exactly once.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.controller.dialog.system.ConfirmController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.cashdesk.model.table.StaffAuthorizationRecordsData;
import io.ixdenor.pc.cashdesk.view.TextFieldDecimalImagePane;
import io.ixdenor.pc.cashdesk.view.TextFieldIntegerImagePane;

import java.math.BigDecimal;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;

public class CheckoutDiscountCouponController extends MXDialogController{

    public static String PANE_NAME = "dialog/checkout_discount_coupon";

    @FXML
    private TextFieldDecimalImagePane lfCoupon;
    @FXML
    private TextFieldIntegerImagePane lfDiscount;

    @FXML
    private Button
            btnPoint,btnDel;


    /**
     * Working text for the keypad, reloaded from the focused field at the start of every click so
     * that directly typed edits are kept.
     */
    private String keyboardValue = "";

    /**
     * Select the keypad's target field; both stay false until a field first gains focus, and while
     * both are false keypad clicks change nothing.
     */
    private boolean isCoupon = false;
    private boolean isDiscount = false;

    private CheckoutDiscountCouponControllerListener listener;

    /**
     * Values actually submitted, seeded in onSure from the fallbacks below and then overridden by
     * non-empty field text.
     */
    private BigDecimal curCoupon = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal curDiscount = MXUtilsBigDecimal.getBigDecimal("100");

    /**
     * Fallback values from showCouponDiscount, used when a field is left empty; the discount is on
     * a 0–100 scale.
     */
    private BigDecimal coupon = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal discount =  MXUtilsBigDecimal.getBigDecimal("100");

    private ChangeListener<Boolean> couponFocusedListener;
    private ChangeListener<Boolean> discountFocusedListener;

    private ChangeListener<String> couponTextListener;
    private ChangeListener<String> discountTextListener;
    private OrderInfoData orderInfoData;

    @Override
    protected void onCreate() {

        // Reacts only on gaining focus, so after a field loses focus the keypad keeps targeting
        // the field that was focused last.
        couponFocusedListener = (observable, oldValue, newValue) -> {
            if(newValue){
                isCoupon = true;
                isDiscount = false;
            }
        };

        discountFocusedListener = (observable, oldValue, newValue) -> {
            if(newValue){
                isCoupon = false;
                isDiscount = true;
            }
        };

        // Reverts the field to its previous text when the new text is a lone "." or "-" or parses
        // above 10000; for example "10000.5" falls back to the prior "10000". Setting the old text
        // fires this listener again, and that value passes. Parse errors are swallowed, so such
        // text stays as entered.
        couponTextListener = (observable, oldValue, newValue) -> {

            try{
                if(newValue!=null && !newValue.isEmpty()){
                    if(newValue.equals(".") || newValue.equals("-")){
                        lfCoupon.getTextField().setText(oldValue);
                    }else if(MXUtilsBigDecimal.getBigDecimal(newValue).compareTo(MXUtilsBigDecimal.getBigDecimal("10000"))==1){
                        lfCoupon.getTextField().setText(oldValue);
                    }
                }

            }catch (Exception exception){

            }
        };

        discountTextListener = (observable, oldValue, newValue) -> {
            try{
                if(newValue!=null && !newValue.isEmpty()){
                    // Reverts anything above 100, so "101" goes back to "10". Text that is not an
                    // integer, such as "95.5", throws inside Integer.valueOf, and that exception
                    // is ignored.
                    if(Integer.valueOf(newValue)>100){
                        lfDiscount.getTextField().setText(oldValue);
                    }
                }
            }catch (Exception exception){

            }
        };

    }


    /**
     * Must be paired with removeAllListener on close, or a later showing would register each
     * listener a second time.
     */
    private void addAllListener(){
        lfCoupon.getTextField().focusedProperty().addListener(couponFocusedListener);
        lfDiscount.getTextField().focusedProperty().addListener(discountFocusedListener);

        lfCoupon.getTextField().textProperty().addListener(couponTextListener);
        lfDiscount.getTextField().textProperty().addListener(discountTextListener);
    }

    private void removeAllListener(){
        lfCoupon.getTextField().focusedProperty().removeListener(couponFocusedListener);
        lfDiscount.getTextField().focusedProperty().removeListener(discountFocusedListener);

        lfCoupon.getTextField().textProperty().removeListener(couponTextListener);
        lfDiscount.getTextField().textProperty().removeListener(discountTextListener);
    }

    /**
     * Prompts show the fallbacks with 2 and 0 decimals; returns this so callers can chain the
     * listener setter.
     */
    public CheckoutDiscountCouponController showCouponDiscount(BigDecimal coupon, BigDecimal discount, OrderInfoData orderInfoData){
        addAllListener();
        lfCoupon.getTextField().clear();
        lfCoupon.setPromptText(MXUtilsBigDecimal.bigDecimal2String_2(coupon));

        lfDiscount.getTextField().clear();
        lfDiscount.setPromptText(MXUtilsBigDecimal.bigDecimal2String_0(discount));

        this.coupon = coupon;
        this.discount = discount;
        this.orderInfoData = orderInfoData;
        return this;
    }

    @FXML
    public void onClick(ActionEvent btn) {


        if (isCoupon)
            keyboardValue = lfCoupon.getTextField().getText().trim();
        else if (isDiscount)
            keyboardValue = lfDiscount.getTextField().getText().trim();


        Button button = (Button)btn.getSource();

        StringBuilder sb = new StringBuilder(keyboardValue);

        // Delete on an empty value leaves it empty; any other button that is not the point appends
        // its own label text.
        if (button == btnDel) {
            if (keyboardValue.length() > 0)
                keyboardValue = keyboardValue.substring(0, keyboardValue.length() - 1);
        }else if (button == btnPoint) {
            keyboardValue = sb.append(".").toString();
        } else {

                keyboardValue = sb.append(((Button)btn.getSource()).getText()).toString();

        }



        // Writing the text fires the text listeners, which may undo the keypress; for example
        // coupon "9999" plus "9" gives "99999", which reverts to "9999".
        if (isCoupon)
            lfCoupon.getTextField().setText(keyboardValue.trim());
        else if (isDiscount)

            lfDiscount.getTextField().setText(keyboardValue.trim());


    }

    @FXML
    public void onSure(){
        curCoupon = this.coupon;
        curDiscount = this.discount;

        if(!lfCoupon.getTextField().getText().trim().isEmpty()){
            curCoupon = MXUtilsBigDecimal.getBigDecimal(lfCoupon.getTextField().getText().trim());
        }
        if(!lfDiscount.getTextField().getText().trim().isEmpty()){
            curDiscount = MXUtilsBigDecimal.getBigDecimal(lfDiscount.getTextField().getText().trim());}
        // compareTo != 1 means the coupon is at most the maximum; the discount must be at least
        // the minimum scaled by 100. For example, a minimum of 0.8 gives 80, so an entry of 75
        // fails.
        if(curCoupon.compareTo(CateSerializableManager.getInstance().getCurStaffAccountData().getOrderMaxCoupon())!=1
                && curDiscount.compareTo(CateSerializableManager.getInstance().getCurStaffAccountData().getOrderMinDiscount().multiply(MXUtilsBigDecimal.getBigDecimal("100")))!=-1){
            comfirm(curCoupon,curDiscount);

        }else{
            // Over the limit: asks whether to request authorization, and cancelling leaves the
            // dialog open with nothing applied.
            CateDialogHelper.showConfirmDialog(getDialog(), "您权限不足，是否申请授权？", new ConfirmController.ConfirmListener() {
                @Override
                public void onSubmit() {
                    // Re-reads both fields so the requested values match what is shown at submit
                    // time.
                    if(!lfCoupon.getTextField().getText().trim().isEmpty()){
                        curCoupon = MXUtilsBigDecimal.getBigDecimal(lfCoupon.getTextField().getText().trim());
                    }
                    if(!lfDiscount.getTextField().getText().trim().isEmpty()){
                        curDiscount = MXUtilsBigDecimal.getBigDecimal(lfDiscount.getTextField().getText().trim());
                    }
                    // Passes the module key, the permission code, the order and the requested
                    // values to the verification dialog.
                    CateDialogHelper.showDialog(PermissionVerificationController.class,getDialog()).initData(orderInfoData.getModuleKey(),"order_discount_coupon",orderInfoData,true,curCoupon,curDiscount)
                            .setConfirmListener(new PermissionVerificationController.PermissionListener() {
                                @Override
                                public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData recordsData) {
                                    // The same limit check as above, but applied to the
                                    // authorizing account returned by verification.
                                    if(curCoupon.compareTo(staffAccountData.getOrderMaxCoupon())!=1
                                            && curDiscount.compareTo(staffAccountData.getOrderMinDiscount().multiply(MXUtilsBigDecimal.getBigDecimal("100")))!=-1){
                                        comfirm(curCoupon,curDiscount);

                                    }else{
                                        CateDialogHelper.showToastDialog("您的权限不足",1);
                                    }
                                }
                            });
                }

                @Override
                public void onCancel() {

                }
            });
        }

    }

    /**
     * Listeners are detached and the dialog closed before the listener runs; with no listener set,
     * the values are dropped.
     */
    private void comfirm(BigDecimal coupon, BigDecimal discount){
        removeAllListener();
        close();
        if(listener!=null)
            listener.onConfirm(coupon,discount);
    }

    @FXML
    public void onCancel(){
        removeAllListener();
        close();
    }

    public void setCheckoutDiscountCouponControllerListener(CheckoutDiscountCouponControllerListener l){
        this.listener = l;
    }

    /**
     * Receives the final coupon amount and discount percentage.
     */
    public interface CheckoutDiscountCouponControllerListener{
        void onConfirm(BigDecimal coupon,BigDecimal discount);
    }
}
