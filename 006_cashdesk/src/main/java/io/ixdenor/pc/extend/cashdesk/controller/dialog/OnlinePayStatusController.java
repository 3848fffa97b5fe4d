/*
 * Drives an online-payment status dialog through three states: paying with a 60-second countdown,
 * success with a 3-second auto-confirm, and failure with retry options. Countdowns run as
 * scheduled tasks named "countTimer" and "closeCountTimer", and each tick is pushed onto the
 * JavaFX thread with Platform.runLater. Most paths stop a countdown by cancelling its task by that
 * name. showPayInfo stores the ActionWxPay that the later actions read. rePay uses it to restart
 * the checkout or collection payment flow, or to repay a credit record through the restaurant
 * worker. The blue button either leaves the flow after success or opens OnlinePayStatusRecord and
 * sends a pay-record query; each button handler closes the dialog before its follow-up.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.frame.thread.MXThreadManager;
import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.manager.MXAppManager;
import com.drasatro.javafx.manager.MXResourcesManager;
import com.drasatro.javafx.view.dialog.MXDialogController;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.core.MixunSocketData;

import io.ixdenor.pc.extend.cashdesk.controller.MainPaneController;
import io.ixdenor.pc.extend.cashdesk.controller.checkout.CheckoutController;
import io.ixdenor.pc.extend.cashdesk.controller.main.MainCollectionController;
import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionQueryPayRecord;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionWxPay;
import io.ixdenor.pc.extend.cashdesk.model.table.PayModelData;
import io.ixdenor.pc.extend.cashdesk.utils.CateXmlConfig;

import java.util.Timer;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

//在线支付状态弹窗
public class OnlinePayStatusController extends MXDialogController {
    public static String PANE_NAME = "dialog/online_pay_status";
    @FXML
    private Label dialogTitle;
    @FXML
    private Label dialogBottom;
    @FXML
    private ImageView imgPayType;
    @FXML
    private Button btnBlue;
    @FXML
    private Button btnRePay;
    @FXML
    private Button btnCancel;
    @FXML
    private Button btnImgCounter;
    private Timer countTimer;
    /**
     * Seconds left in the paying countdown; initPaying resets it to 60 and each tick lowers it by
     * one.
     */
    private int count = 60;
    /**
     * Chooses the branch in blueButtonAction: true confirms and navigates away, false opens the
     * record dialog and queries the payment.
     */
    boolean isPaySuccess = false;
    /**
     * Set by showPayInfo; while null, rePay only shows a toast and the blue button's failure
     * branch does nothing after closing.
     */
    private ActionWxPay curPayData;
    /**
     * Read only when payment succeeded; false makes the confirm button just close the dialog
     * without navigating.
     */
    private boolean isClose = true;
    /**
     * Seconds left before the success state confirms itself; intPaySuccess resets it to 3.
     */
    private int closeCount = 3;

    @Override
    protected void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onStartRepeat() {

    }

    /**
     * Puts the dialog into the paying state and starts a one-second countdown whose ticks run on
     * the FX thread under the name "countTimer". Trace: count starts at 60 and the label shows
     * "60秒". The first tick shows "59". At 0 the label shows "0", the timeout text appears, the
     * query and cancel buttons are revealed, and the task cancels itself.
     */
    public void initPaying() {
        isPaySuccess = false;
        count = 60;
        btnImgCounter.setText("60秒");
        dialogBottom.setStyle("-fx-text-fill: rgb(58.0,154.0,242.0); -fx-font-size: 30;");
        dialogBottom.setText("正在支付中...");
        btnBlue.setText("查询支付结果");
        btnImgCounter.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("paying_countdown_icon.png").toExternalForm()));

        MXThreadManager.scheduleWithFixedDelayCancelOld(1000, () -> Platform.runLater(() -> {
            count--;
            if (count >= 0) {
                btnImgCounter.setText(String.valueOf(count));
            }

            if (count == 0) {
                dialogBottom.setText("支付超时，请点击【查询支付结果】");
                btnBlue.setVisible(true);
                btnBlue.setManaged(true);
                btnCancel.setManaged(true);
                btnCancel.setVisible(true);

                // The name must match the one registered below, or the countdown keeps ticking
                // into negative values.
                MXThreadManager.cancelScheduledTask("countTimer");
            }
        }), "countTimer");

        //先都隐藏起来
        btnBlue.setVisible(false);
        btnBlue.setManaged(false);

        // Visible and managed are switched together, so a hidden button also gives up its layout
        // space.
        btnRePay.setVisible(false);
        btnRePay.setManaged(false);

        btnCancel.setManaged(false);
        btnCancel.setVisible(false);
    }

    /**
     * Switches to the success state and starts a 3-second auto-confirm. The paying countdown is
     * cancelled first so its timeout branch cannot re-show the query and cancel buttons. isClose
     * is stored for blueButtonAction to read.
     */
    public void intPaySuccess(boolean isClose) {
        this.isClose = isClose;
        isPaySuccess = true;
        MXThreadManager.cancelScheduledTask("countTimer");
        if (countTimer != null) {
            countTimer.cancel();
        }

        dialogBottom.setStyle("-fx-text-fill: rgb(89,188,15); -fx-font-size: 30;");
        dialogBottom.setText("支付成功!");

        btnImgCounter.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("pay_success_bg.png").toExternalForm()));
        btnBlue.setText("确认支付成功");

        btnBlue.setVisible(true);
        btnBlue.setManaged(true);

        btnRePay.setVisible(false);
        btnRePay.setManaged(false);

        btnCancel.setManaged(false);
        btnCancel.setVisible(false);

        Platform.runLater(() -> btnImgCounter.setText(""));

        closeCount = 3;

        btnBlue.setText(String.format("确认支付成功(%d秒)", closeCount));
        // Trace: the label first reads "(3秒)", and the ticks show 2, 1, 0. At 0 the blue button is
        // fired as if clicked, and then the task cancels itself.
        MXThreadManager.scheduleWithFixedDelayCancelOld(1000, () -> Platform.runLater(() -> {
            closeCount--;
            if (closeCount >= 0) {
                btnBlue.setText(String.format("确认支付成功(%d秒)", closeCount));
            }

            if (closeCount == 0) {
                btnBlue.fire();
                MXThreadManager.cancelScheduledTask("closeCountTimer");
            }
        }), "closeCountTimer");
    }

    /**
     * Shows the given failure text in a smaller red font and reveals all three buttons so the
     * cashier can query, retry or cancel. Only the paying countdown is cancelled here.
     */
    public void intPayFailure(String failureMessage) {
        MXThreadManager.cancelScheduledTask("countTimer");
        isPaySuccess = false;
        dialogBottom.setStyle("-fx-text-fill: rgb(188,15,15); -fx-font-size: 16;");
        dialogBottom.setText(failureMessage);
        btnImgCounter.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("pay_failure_bg.png").toExternalForm()));

        btnBlue.setText("查询支付结果");

        btnBlue.setVisible(true);
        btnBlue.setManaged(true);

        btnRePay.setVisible(true);
        btnRePay.setManaged(true);

        btnCancel.setManaged(true);
        btnCancel.setVisible(true);

        Platform.runLater(() -> btnImgCounter.setText(""));
    }

    //重新支付
    @FXML
    public void rePay() {
        // The countdown is stopped and the dialog closed before the payment flow restarts, so the
        // old timeout cannot act on a dialog that has been replaced.
        MXThreadManager.cancelScheduledTask("countTimer");
        close();
        if (curPayData != null) {
            // With no credit record this is an order payment. It is restarted on whichever screen
            // is the current root: the checkout page, or the main pane while it is in collection
            // mode.
            if (curPayData.getCreditRecordData() == null) {//走点单支付流程
                int combine = 0;
                // Counts the configured pay models whose type is wx or alipay. combine == 2 below
                // needs exactly two such entries, for example one of each.
                for (PayModelData data : CateSerializableManager.getInstance().getPayModelDataHashMap().values()) {
                    if (data.getPayType().equals("wx") || data.getPayType().equals("alipay")) {
                        combine++;
                    }
                }

                MainPaneController mainPaneController = (MainPaneController) MXController.getController(MainPaneController.class);
                MainCollectionController mainCollectionController = (MainCollectionController) MXController.getController(MainCollectionController.class);
                // When the combined-switch option is on, the branch uses alipay and both models
                // exist, the combined entry is restarted whatever the original pay type was, and
                // the method returns.
                if (CateXmlConfig.getUserConfig().getBoolean("switch_wx_alia_combine", false) && CateSerializableManager.getInstance().getSubbranchSettingData().getIsUseAlipay() == 1 && combine == 2) {//一键切换支付宝微信
                    if (MXController.getController(CheckoutController.class) != null && MXAppManager.getRootController() instanceof CheckoutController) {
                        ((CheckoutController) MXController.getController(CheckoutController.class)).wxOrAlipay();
                    }

                    if (mainPaneController != null && MXAppManager.getRootController() instanceof MainPaneController && mainPaneController.isCollection() && mainCollectionController != null) {//扫码收款
                        mainCollectionController.wxOrAlipay();
                    }
                    return;
                }

                // Otherwise the method dispatches on the stored pay type. An unknown type restarts
                // nothing, so the dialog is simply closed.
                if (curPayData.getPayType().equals("wx")) {
                    if (MXController.getController(CheckoutController.class) != null && MXAppManager.getRootController() instanceof CheckoutController) {
                        ((CheckoutController) MXController.getController(CheckoutController.class)).wx();
                    }

                    if (mainPaneController != null && MXAppManager.getRootController() instanceof MainPaneController && mainPaneController.isCollection() && mainCollectionController != null) {//扫码收款
                        mainCollectionController.wx();
                    }
                    return;
                }

                if (curPayData.getPayType().equals("alipay")) {
                    if (MXController.getController(CheckoutController.class) != null && MXAppManager.getRootController() instanceof CheckoutController) {
                        ((CheckoutController) MXController.getController(CheckoutController.class)).alipay();
                    }

                    if (mainPaneController != null && MXAppManager.getRootController() instanceof MainPaneController && mainPaneController.isCollection() && mainCollectionController != null) {//扫码收款
                        mainCollectionController.alipay();
                    }
                    return;
                }

                if (curPayData.getPayType().equals("union_online")) {//银联下单扫码
                    if (MXController.getController(CheckoutController.class) != null && MXAppManager.getRootController() instanceof CheckoutController) {
                        ((CheckoutController) MXController.getController(CheckoutController.class)).unionOnline();
                    }
                    if (mainPaneController != null && MXAppManager.getRootController() instanceof MainPaneController && mainPaneController.isCollection() && mainCollectionController != null) {//扫码收款
                        mainCollectionController.unionOnline();
                    }
                    return;
                }
            } else {//反结账重做扫码，直接调用rc充值走
                // A credit record is repaid directly with the due amount converted to BigDecimal.
                // Only wx and alipay are handled, so union_online does nothing on this path.
                if (curPayData.getPayType().equals("wx")) {
                    CateAppManager.getInstance().getRestaurantWorker().creditBackWxPay(MXUtilsBigDecimal.getBigDecimal(curPayData.getShouldAmount()), curPayData.getCreditRecordData());
                } else if (curPayData.getPayType().equals("alipay")) {
                    CateAppManager.getInstance().getRestaurantWorker().creditBackAliPay(MXUtilsBigDecimal.getBigDecimal(curPayData.getShouldAmount()), curPayData.getCreditRecordData());
                }
            }
        } else {
            // There is no payment data to retry, so the cashier is told to scan again.
            CateDialogHelper.showToastDialog("请重新扫码支付", 1);
        }
    }

    //点击蓝色按钮事件
    @FXML
    public void blueButtonAction() {
        // Both timers are cancelled because this handler also runs when the success countdown
        // fires the button. A later tick could otherwise fire it a second time.
        MXThreadManager.cancelScheduledTask("countTimer");
        MXThreadManager.cancelScheduledTask("closeCountTimer");
        close();
        // After success, collection mode shows the checkout data and any other screen returns to
        // the main pane. Both steps are skipped when isClose is false.
        if (isPaySuccess) {//支付成功
            if (isClose) {
                MainPaneController mainPaneController = (MainPaneController) MXController.getController(MainPaneController.class);
                MainCollectionController mainCollectionController = (MainCollectionController) MXController.getController(MainCollectionController.class);
                if (mainPaneController != null && MXAppManager.getRootController() instanceof MainPaneController && mainPaneController.isCollection() && mainCollectionController != null) {//扫码收款
                    mainCollectionController.showCheckoutData();
                } else {
                    CateAppManager.getInstance().go2MainPane();
                }
            }
        } else {
            // The record dialog opens over this dialog's window first, and then query action 2162
            // is sent through the "cate" socket client.
            if (curPayData != null) {
                CateDialogHelper.showDialog(OnlinePayStatusRecord.class, getDialog()).showInfo(curPayData);
                ActionQueryPayRecord data = new ActionQueryPayRecord();
                // Credit payments are queried by credit record id with module key "credit". Order
                // payments use the order id and set no module key.
                if (curPayData.getCreditRecordData() != null) {
                    data.setOrderId(curPayData.getCreditRecordData().getId());
                    data.setModuleKey("credit");
                } else {
                    data.setOrderId(curPayData.getOrderInfoData().getId());
                }
                data.setPayType(curPayData.getPayType());
                data.setUsername(CateSerializableManager.getInstance().getStaffAccount().getAccount());
                MixunSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new MixunSocketData().setAction(2162).setData(data));
            }
        }
    }

    //关闭窗口
    @FXML
    public void onCancel() {
        // Closes the dialog, resyncs the current-control lock, and restores the previously
        // selected pay model on whichever screen is the root.
        close();
        //解锁当前控制者
        CateAppManager.getInstance().syncCurrentControl();
        //checkout订单页面，重选支付方式
        CheckoutController checkoutController = (CheckoutController) MXController.getController(CheckoutController.class);
        if (checkoutController != null && MXAppManager.getRootController() instanceof CheckoutController) {
            checkoutController.selectOLdPayModel();
        }
        //扫码收款，重选支付方式
        MainPaneController mainPaneController = (MainPaneController) MXController.getController(MainPaneController.class);
        MainCollectionController mainCollectionController = (MainCollectionController) MXController.getController(MainCollectionController.class);
        if (mainPaneController != null && MXAppManager.getRootController() instanceof MainPaneController && mainPaneController.isCollection() && mainCollectionController != null) {//扫码收款
            mainCollectionController.selectOLdPayModel();
        }
    }

    //更新支付信息
    public OnlinePayStatusController showPayInfo(ActionWxPay payData) {
        // Stores the payment for later actions, shows the due amount, and picks the wx or alipay
        // icon. Other types leave the image unchanged. Returns this so the call can be chained
        // after showing the dialog.
        this.curPayData = payData;
        dialogTitle.setText(String.format("应付金额：%s元", curPayData.getShouldAmount()));

        if (curPayData.getPayType().contentEquals("alipay")) {
            imgPayType.setImage(new Image(MXResourcesManager.getDataImageURL("ali_pay.png").toExternalForm()));
        } else if (curPayData.getPayType().contentEquals("wx")) {
            imgPayType.setImage(new Image(MXResourcesManager.getDataImageURL("wx_pay.png").toExternalForm()));
        } else if (curPayData.getPayType().contentEquals("union_online")) {
            //TODO 正确的图片
        }

        return this;
    }

    //混合支付成功
    public void hybirdPaySuccess() {
        // Ends the paying countdown and closes the dialog with no navigation or query.
        MXThreadManager.cancelScheduledTask("countTimer");
        close();
    }
}
