/*
 * Yes/no warning dialog. setMessage fills three labels, using built-in texts for any null or empty
 * argument, and shows or hides each part. setSimpleMessage shows only the warning line and the
 * tips box. Both buttons close the dialog and report true or false to the listener.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.javafx.view.dialog.MXDialogController;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

public class CheckoutRepayWarningController extends MXDialogController {

    public static String PANE_NAME = "dialog/checkout_repay_warning";

    private CheckoutRepayWarningListener listener;

    @FXML
    private Label lbWarnMessage, lbMessageOne, lbMessageTwo;
    @FXML
    private HBox hboxTips;

    /**
     * Returns this so calls can be chained. Unlike setSimpleMessage, it does not set the listener;
     * use setCheckoutRepayWarningListener for that.
     */
    public CheckoutRepayWarningController setMessage(String warnMessage, String messageOne, String messageTwo, boolean isMessageOne, boolean isMessageTwo, boolean isTips) {

        if (warnMessage != null && !warnMessage.isEmpty())
            lbWarnMessage.setText(warnMessage);
        else lbWarnMessage.setText("线上支付包括微信支付、支付宝支付和会员支付。");

        if (messageOne != null && !messageOne.isEmpty())
            lbMessageOne.setText(messageOne);
        else lbMessageOne.setText("开启重置支付后，结账时将把上次收银的");

        if (messageTwo != null && !messageTwo.isEmpty())
            lbMessageTwo.setText(messageTwo);
        else lbMessageTwo.setText("线上支付金额全部自动退还!是否继续进行？");

        // Visibility and managed state are set together, so a hidden label takes no layout space.
        lbMessageOne.setVisible(isMessageOne);
        lbMessageOne.setManaged(isMessageOne);

        lbMessageTwo.setVisible(isMessageTwo);
        lbMessageTwo.setManaged(isMessageTwo);

        hboxTips.setVisible(isTips);
        hboxTips.setManaged(isTips);

        return this;
    }


    /**
     * Replaces the listener and sets the warning text as given, with no fallback text.
     */
    public void setSimpleMessage(String warnMessage, CheckoutRepayWarningListener listener) {
        this.listener = listener;
        lbWarnMessage.setText(warnMessage);

        lbMessageOne.setVisible(false);
        lbMessageOne.setManaged(false);

        lbMessageTwo.setVisible(false);
        lbMessageTwo.setManaged(false);

        hboxTips.setVisible(true);
        hboxTips.setManaged(true);
    }

    @FXML
    public void onSure() {
        close();
        if (listener != null) listener.onListener(true);
    }

    @FXML
    public void onCancel() {
        close();
        // Cancel reports false, so the caller can tell it apart from confirm.
        if (listener != null) listener.onListener(false);
    }

    public void setCheckoutRepayWarningListener(CheckoutRepayWarningListener listener) {
        this.listener = listener;
    }

    public interface CheckoutRepayWarningListener {
        void onListener(boolean isSure);
    }

}
