/*
 * Charges a card amount through PosManage on the serial port saved under union_type_kuai_qian_com.
 * payment converts the amount to a whole-number string and hands the POS call to a worker thread.
 * Success reports to the listener and closes the dialog; failure closes it too, showing a toast
 * only for an empty failure status.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.frame.thread.MXThreadManager;
import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.FastMoneyManage;
import io.ixdenor.pc.cashdesk.core.PosManage;
import io.ixdenor.pc.cashdesk.model.data.RespInfoData;
import io.ixdenor.pc.cashdesk.utils.CateXmlConfig;

import java.math.BigDecimal;

import javafx.application.Platform;
import javafx.fxml.FXML;

public class FastMoneyPayController extends MXDialogController {

    public static String PANE_NAME = "dialog/fast_money_pay";

    FastMoneyPayListener listener = null;

    @FXML public void cancel(){
        close();
    }

    public void setFastMoneyPayListener(FastMoneyPayListener listener) {
        this.listener = listener;
    }

    public interface FastMoneyPayListener {
        /**
         * result receives the pay type that the POS callback reports.
         */
        void onSucceed(String result,RespInfoData respInfoData);
    }

    // The POS call runs on a cached worker thread and this returns at once, so callers can chain
    // setFastMoneyPayListener; the POS callbacks hand back to the FX thread.
    public FastMoneyPayController payment(BigDecimal amount){
        // Converts the amount to whole hundredths, rounding half up: 12.345 × 100 = 1234.5 gives
        // "1235", and 12.3 gives "1230".
        String payAmount = String.valueOf(amount.multiply(MXUtilsBigDecimal.getBigDecimal("100")).setScale(0,BigDecimal.ROUND_HALF_UP));
        // The port is read from config on every payment, so a change saved in the settings dialog
        // applies to the next charge.
        MXThreadManager.executeCached(() -> PosManage.getInstance().payment(
                CateXmlConfig.getUserConfig().getString("union_type_kuai_qian_com",""),
                FastMoneyManage.PAY_CARD, payAmount, "", new PosManage.PosListener() {
                    @Override
                    public void Success(String payType, RespInfoData data) {
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                // The dialog closes whether or not a listener was set.
                                if (listener!=null) listener.onSucceed(payType,data);
                                close();
                            }
                        });
                    }

                    @Override
                    public void Fail(String failStatus) {
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                // Only an empty failStatus shows the network or port warning; any
                                // other failure closes without a message.
                                if (failStatus.isEmpty()) CateDialogHelper.showToastDialog("网络异常或POS机端口不正确，请检查!", 2);
                                close();
                            }
                        });
                    }
                }));
        return this;
    }
}
