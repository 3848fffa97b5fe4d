/*
 * Shows a POS scan-to-pay dialog and reports the outcome to a listener. pay() fills in the amount
 * and pay-type icon, sends the payment through PosManage on a background thread, and starts a
 * one-second "countTimer" countdown from 60 on the FX thread. A success reply that arrives before
 * the countdown ends stores the result and switches to the success view, which starts a 3-second
 * "closeCount" timer that fires the confirm button. onPaySucceed passes the stored result on,
 * while failure and timeout report an empty result with null data. The callbacks touch the shared
 * fields only inside Platform.runLater.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.frame.thread.MXThreadManager;
import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.manager.MXResourcesManager;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.FastMoneyManage;
import io.ixdenor.pc.cashdesk.core.PosManage;
import io.ixdenor.pc.cashdesk.model.data.RespInfoData;
import io.ixdenor.pc.cashdesk.utils.CateXmlConfig;

import java.math.BigDecimal;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

/**
 * POS机在线扫码支付
 */
public class PosOnlinePayController extends MXDialogController {
    public  static  String PANE_NAME = "dialog/pos_online_pay";

    @FXML
    private Label lbTitle;
    @FXML
    private Label lbTips;
    @FXML
    private Label lbTime;

    @FXML
    private ImageView imgPayType;
    @FXML private ImageView ivCounter;

    @FXML private Button btnBlue;

    private PosOnlinePayListener listener;

    /**
     * Seconds left before the success view fires btnBlue by itself; intPaySuccess resets it to 3.
     */
    private volatile int closeCount = 3;
    /**
     * Seconds left for the payment; pay() resets it to 60, and success replies are dropped once it
     * reaches 0.
     */
    private volatile int count = 60;
    /**
     * Handed to the listener by onPaySucceed; it stays empty until a success reply arrives.
     */
    private String result = "";
    private RespInfoData respInfoData;

    public PosOnlinePayController pay(BigDecimal amount, String payType, String qrCode){
        lbTitle.setText(String.format("应付金额：%s元",amount));
        if(payType.contentEquals("alipay")){
            imgPayType.setImage(new Image(MXResourcesManager.getDataImageURL("ali_pay.png").toExternalForm()));
        }else if(payType.contentEquals("wx")){
            imgPayType.setImage(new Image(MXResourcesManager.getDataImageURL("wx_pay.png").toExternalForm()));
        }
        ivCounter.setImage(MXResourcesManager.getDataImage("paying_countdown_icon.png"));
        btnBlue.setVisible(false);
        btnBlue.setManaged(false);
        count = 60;
        lbTime.setText("60");
        lbTime.setVisible(true);
        lbTime.setManaged(true);
        lbTips.setStyle("-fx-text-fill: rgb(58.0,154.0,242.0); -fx-font-size: 30;");
        lbTips.setText("正在支付中...");


        MXThreadManager.executeCached(new Runnable() {
            @Override
            public void run() {
                // Converts yuan to a whole number of cents with rounding mode 4 (half up), e.g.
                // 12.345 × 100 = 1234.5, which becomes "1235".
                String payAmount = String.valueOf(amount.multiply(MXUtilsBigDecimal.getBigDecimal("100")).setScale(0, 4));
                final String union_type = CateXmlConfig.getUserConfig().getString("union_type_kuai_qian_com", "");
                // Stays empty for any payType other than "wx" or "alipay".
                String transType = "";
                if(payType.equals("wx")){ //微信
                    transType = FastMoneyManage.PAY_WX;
                }else if(payType.equals("alipay")){ //支付宝
                    transType = FastMoneyManage.PAY_ALIA;
                }
               PosManage.getInstance().payment(union_type, transType, payAmount, qrCode, new PosManage.PosListener() {
                    @Override
                    public void Success(String payResult, RespInfoData payRespInfo) {
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                // After a timeout the dialog is already closed and the listener
                                // already told, so a late success must not reopen the flow.
                                if (count <= 0) {
                                    return;
                                }
                                result = payResult;
                                respInfoData = payRespInfo;
                                intPaySuccess();
                            }
                        });
                    }

                    @Override
                    public void Fail(String json) {
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                // An empty reply is treated as no connection to the POS, so this
                                // extra toast shows before the general failure toast.
                                if(json.isEmpty()){
                                    CateDialogHelper.showToastDialog("网络异常或POS机端口不正确，请检查!",2);
                                }
                                // Stops the countdown so the timeout branch cannot close the
                                // dialog and notify the listener a second time.
                                MXThreadManager.cancelScheduledTask("countTimer");
                                PosOnlinePayController.this.close();
                                if (listener != null) {
                                    // A failure reports an empty result with null data, the same
                                    // as a timeout.
                                    listener.onSucceed("",null);
                                }

                                CateDialogHelper.showToastDialog("支付失败，请重试!",1);
                            }
                        });
                    }
                });
            }
        });

        //支付计时器
        MXThreadManager.scheduleWithFixedDelayCancelOld(1000L, () -> Platform.runLater(() -> {
            count--;
            // Only non-negative values are shown, because count can go below zero if a tick is
            // already queued.
            if(count >= 0)
                lbTime.setText(String.valueOf(count));
            // Timeout handling runs only at exactly 0, so the listener is notified once.
            if (count == 0) {
                PosOnlinePayController.this.close();
                if (listener != null) {
                    listener.onSucceed("",null);
                }
                CateDialogHelper.showToastDialog("支付超时，请重试!",1);
            }
            if(count <= 0){
                MXThreadManager.cancelScheduledTask("countTimer");
            }
        }),"countTimer");

        return this;
    }
    /**
     * Stops the payment countdown and switches to the success view. It then counts 3 down to 0 on
     * the button text (2, 1, 0 after each second) and fires btnBlue at 0.
     */
    public  void intPaySuccess(){
        MXThreadManager.cancelScheduledTask("countTimer");
        lbTips.setStyle("-fx-text-fill: rgb(89,188,15); -fx-font-size: 30;");
        lbTips.setText("支付成功!");
        ivCounter.setImage(MXResourcesManager.getDataImage("pay_success_bg.png"));
        btnBlue.setText("确认支付成功");
        btnBlue.setVisible(true);
        btnBlue.setManaged(true);
        lbTime.setVisible(false);
        lbTime.setManaged(false);

        closeCount = 3;
        btnBlue.setText(String.format("确认支付成功(%d"+"\u79d2)", closeCount));
        MXThreadManager.scheduleWithFixedDelayCancelOld(1000L, () -> Platform.runLater(() -> {
            closeCount--;
            if(closeCount >= 0)
                btnBlue.setText(String.format("确认支付成功(%d"+"\u79d2)", closeCount));
            if (closeCount <= 0) {
                btnBlue.fire();
                //取消延时任务警报
                MXThreadManager.cancelScheduledTask("closeCount");
            }
        }),"closeCount");
    }
    /**
     * Cancels both timers first so neither one fires on a closed dialog, then passes on the result
     * stored by the success callback.
     */
    @FXML
    public void onPaySucceed() {
        MXThreadManager.cancelScheduledTask("countTimer");
        MXThreadManager.cancelScheduledTask("closeCount");
        PosOnlinePayController.this.close();
        if (listener != null) {
            listener.onSucceed(result, respInfoData);
        }
    }

    public void setPosOnlinePayListener(PosOnlinePayListener listener) {
        this.listener = listener;
    }

    public interface PosOnlinePayListener {
        void onSucceed(String result, RespInfoData respInfoData);
    }

}
