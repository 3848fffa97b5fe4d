/*
 * Drives a modal dialog that shows how a scan-code online payment is going: paying with a
 * 60-second countdown, success with a 3-second auto-confirm, or failure with the returned error
 * message. A caller first binds the payment with showPayInfo, which also looks up the pending
 * checkout record by trade id. It then sets the view with initPaying, intPaySuccess or
 * intPayFailure. Two scheduled tasks named "countTimer" and "closeCountTimer" tick through
 * Platform.runLater, and the code cancels them by name whenever the state changes or a button is
 * pressed. Each button handler closes the dialog and passes control back to the checkout screen
 * that is active, to pay again, query the record or restore the earlier pay model.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.frame.thread.MXThreadManager;
import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.javafx.manager.MXAppManager;
import com.drasatro.javafx.manager.MXResourcesManager;
import com.drasatro.javafx.view.dialog.MXDialogController;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.core.MixunSocketData;

import io.ixdenor.pc.cashdesk.controller.MainPaneController;
import io.ixdenor.pc.cashdesk.controller.checkout.CheckoutController;
import io.ixdenor.pc.cashdesk.controller.main.MainCollectionController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.SocketAction4Internet;
import io.ixdenor.pc.cashdesk.model.data.ActionQueryPayRecord;
import io.ixdenor.pc.cashdesk.model.data.OnlinePayData;
import io.ixdenor.pc.cashdesk.model.data.OnlinePayResultData;
import io.ixdenor.pc.cashdesk.model.data.VoidCheckoutData;
import io.ixdenor.pc.cashdesk.model.table.CheckoutData;
import io.ixdenor.pc.cashdesk.model.table.PayModelData;
import io.ixdenor.pc.cashdesk.utils.CateXmlConfig;

import java.util.ArrayList;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.stage.Stage;

/**
 * 微信、支付宝在线支付
 */
public class OnlinePayStatusController extends MXDialogController {
    /**
     * Public and not final, so any code can reassign this pane identifier.
     */
    public static String PANE_NAME = "dialog/online_pay_status" ;

    @FXML
    private Label dialogTitle ;
    @FXML
    private Label dialogBottom ;
    @FXML
    private ImageView imgPayType ;
    @FXML
    private Button btnBlue ;
    @FXML
    private Button btnRePay ;
    @FXML
    private Button btnCancel ;
    @FXML
    private Button btnImgCounter ;
    /**
     * Seconds left in the paying countdown. initPaying resets it to 60, and each tick lowers it on
     * the FX thread; at 0 the timeout buttons appear.
     */
    private volatile int count = 60 ;

    /**
     * Selects what blueButtonAction does. True means confirm a finished payment; false means query
     * the pay record. The three init methods set it.
     */
    boolean isPaySuccess = false ;

    //线上支付交易数据
    private OnlinePayData curPayData ;
    /**
     * Pending checkout for this payment. showPayInfo looks it up, and intPayFailure may replace
     * it. When it is null, rePay only closes the dialog and the query path returns without
     * closing.
     */
    private VoidCheckoutData curCheckoutData ;
    /**
     * Read only for the error text shown by intPayFailure.
     */
    private OnlinePayResultData curPayResultData ;
    /**
     * Seconds left before the success state confirms itself.
     */
    private volatile int closeCount = 3;
    /**
     * Owner passed to showPayInfo and used as the parent of the pay-record dialog. It is null when
     * the one-argument overload was used.
     */
    private Stage stage;

    @Override
    protected void onCreate() {
        super . onCreate ();
    }

    @Override
    protected void onStartRepeat() {

    }

    /**
     * 收银页面初始化-支付中
     */
    public void initPaying() {
        // Clearing the flag makes the blue button query the record instead of confirming, in case
        // this dialog object showed a success before.
        isPaySuccess = false ;

        // Reset before scheduling so a reused dialog starts again from 60, and the label is set to
        // match before the first tick.
        count = 60 ;
        btnImgCounter . setText ( "60" );
        dialogBottom . setStyle ( "-fx-text-fill: rgb(58.0,154.0,242.0); -fx-font-size: 30;" );
        dialogBottom . setText ( "正在支付中..." );
        btnBlue . setText ( "查询支付结果" );
        btnImgCounter . setStyle ( String . format ( "-fx-background-image: url(%s)" , MXResourcesManager . getDataImageURL ( "paying_countdown_icon.png" ). toExternalForm ()));

        // Runs every 1000 ms under the name "countTimer". The body is posted with
        // Platform.runLater, so count and the controls are touched only on the FX thread. Counting
        // from 60, the sixtieth tick brings count to 0.
        MXThreadManager.scheduleWithFixedDelayCancelOld(1000, ()->Platform.runLater(()-> {
            count --;
            // A tick queued before cancellation can still run and push count below zero; this
            // guard keeps the label from showing a negative number.
            if (count >= 0 ) {
                btnImgCounter . setText ( String . valueOf ( count )); ;
            }

            // Fires on exactly zero: it shows the timeout message, shows the query and cancel
            // buttons, and stops the timer. The re-pay button stays hidden in this case.
            if (count == 0 ) {
                dialogBottom . setText ( "支付超时，请点击【查询支付结果】" );

                btnBlue . setVisible ( true );
                btnBlue . setManaged ( true );

                btnCancel.setManaged(true);
                btnCancel.setVisible(true);

                MXThreadManager.cancelScheduledTask("countTimer");
            }
        }),"countTimer");

        // All action buttons are hidden while the countdown runs. setManaged(false) also drops
        // them from layout, so they take no space.
        btnBlue.setVisible(false);
        btnBlue.setManaged(false);

        btnRePay.setVisible(false);
        btnRePay.setManaged(false);

        btnCancel.setManaged(false);
        btnCancel.setVisible(false);
    }

    /**
     * 收银页面初始化-支付成功
     */
    public void intPaySuccess () {
        // Switches blueButtonAction into confirm mode.
        isPaySuccess = true ;

        // Stops the paying countdown so a later tick cannot overwrite the success text with the
        // timeout message.
        MXThreadManager.cancelScheduledTask("countTimer");

        dialogBottom . setStyle ( "-fx-text-fill: rgb(89,188,15); -fx-font-size: 30;" );
        dialogBottom . setText ( "支付成功!" );

        btnImgCounter . setStyle ( String . format ( "-fx-background-image: url(%s)" , MXResourcesManager . getDataImageURL ( "pay_success_bg.png" ). toExternalForm ())) ;

        btnBlue . setText ( "确认支付成功" );
        btnBlue . setVisible ( true );
        btnBlue . setManaged ( true );

        btnRePay . setVisible(false);
        btnRePay . setManaged(false);
        btnCancel . setManaged(false);
        btnCancel . setVisible(false);
        // Clears the countdown digits, leaving only the success background image.
        Platform.runLater(()-> btnImgCounter.setText("")) ;

        // Reset to 3 so the label reads (3秒), (2秒), (1秒), (0秒) and the button fires on the third
        // tick, about three seconds after success.
        closeCount = 3;

        btnBlue.setText(String.format("确认支付成功(%d秒)", closeCount));

        MXThreadManager.scheduleWithFixedDelayCancelOld(1000, ()-> Platform.runLater(()-> {
                closeCount --;
                if (closeCount >= 0 ) {
                    btnBlue.setText(String.format("确认支付成功(%d秒)", closeCount));
                }

                if (closeCount == 0 ) {
                    // fire() runs blueButtonAction, which cancels this timer and closes the
                    // dialog.
                    btnBlue.fire();
                    MXThreadManager.cancelScheduledTask("closeCountTimer");
                }
            }),"closeCountTimer");
    }

    /**
     * 收银页面初始化-支付失败
     *
     * @param payResultData 支付结果
     * @param voidCheckoutData 支付数据
     */
    public void intPayFailure ( OnlinePayResultData payResultData , VoidCheckoutData voidCheckoutData ) {
        // Stored so that rePay and the query path act on the failed checkout. This replaces the
        // record that showPayInfo found.
        curPayResultData = payResultData ;
        curCheckoutData = voidCheckoutData;

        MXThreadManager.cancelScheduledTask("countTimer");

        isPaySuccess = false ;
        dialogBottom . setStyle ( "-fx-text-fill: rgb(188,15,15); -fx-font-size: 16;" );
        // Shows the server-side error text as it is, in a smaller 16 px font than the other
        // states.
        dialogBottom . setText ( curPayResultData.getErrMsg() );

        btnImgCounter . setStyle ( String . format ( "-fx-background-image: url(%s)" , MXResourcesManager . getDataImageURL ( "pay_failure_bg.png" ). toExternalForm ()));

        btnBlue . setText ( "查询支付结果" );
        btnBlue . setVisible ( true );
        btnBlue . setManaged ( true );

        // Failure is the only state that shows the re-pay button.
        btnRePay . setVisible ( true );
        btnRePay . setManaged ( true );

        btnCancel.setManaged(true);
        btnCancel.setVisible(true);

        Platform.runLater(()-> btnImgCounter.setText("")) ;
    }

    /**
     * 重新支付
     */
    @FXML
    public void rePay () {
        // Stops the countdown and closes the dialog before passing control back to a checkout
        // screen.
        MXThreadManager.cancelScheduledTask("countTimer");

        close();
        // Without a checkout record, re-pay does nothing beyond closing the dialog.
        if (curCheckoutData != null ) {
            // Reports the failed scan-code payment for this checkout before any retry starts.
            CateAppManager.getInstance().getRestaurantWorker().onlineScanCodePayFail(curCheckoutData);
            if (curPayData != null) {
                // A checkout with no credit record goes back to a normal checkout screen; one with
                // a credit record goes to the credit-back calls below.
                if (curCheckoutData.getCreditRecordData()==null){ //非信保单
                    // Counts the pay models that are not deleted and have type wx or alipay. The
                    // count is 2 when exactly two such rows exist, for example one wx and one
                    // alipay.
                    ArrayList<PayModelData> payModelDatas = CateAppManager.getInstance().getCateTableManager().getPayModelTable().getAllDataListNotDelete();
                    int combine=0;
                    for (PayModelData data : payModelDatas){
                        if (!(data.getPayType().equals("wx") || data.getPayType().equals("alipay"))) continue;
                        combine++;
                    }

                    PayEatCheckoutController mPayEatCheckoutController = MXController.getController(PayEatCheckoutController.class);

                    MainPaneController mainPaneController = MXController.getController(MainPaneController.class);
                    MainCollectionController mainCollectionController = MXController.getController(MainCollectionController.class);

                    // The combined entry is used only when the user switch is on, the branch
                    // setting enables alipay, and the count is 2. In that case wxOrAlipay is
                    // called on each active screen whatever the original pay type was, and the
                    // method returns.
                    if (CateXmlConfig.getUserConfig().getBoolean("switch_wx_alia_combine",false)
                            && CateSerializableManager.getInstance().getCurSubbranchSettingData().getIsUseAlipay() == ApplicationConfig.IS_USE_ALIPAY_OPEN
                            && combine==2){

                        // Each of the three screens is checked on its own, so more than one may be
                        // called. The checkout controller counts only when it is the root, the
                        // fast-food checkout only while it is showing, and the collection screen
                        // only when the main pane is root and in collection mode.
                        if ( MXController.getController ( CheckoutController.class ) != null &&
                                MXAppManager.getRootController() instanceof CheckoutController ) {
                            MXController.getController ( CheckoutController.class ).wxOrAlipay();
                        }


                        if (mPayEatCheckoutController != null && mPayEatCheckoutController.isShowing()){
                            mPayEatCheckoutController.wxOrAlipay();
                        }

                        if ( mainPaneController != null &&
                                MXAppManager.getRootController() instanceof MainPaneController ) {
                            if ( mainPaneController.isCollection() ) {
                                if ( mainCollectionController != null ) {
                                    mainCollectionController.wxOrAlipay();
                                }
                            }
                        }
                        return;
                    }

                    // Otherwise the original pay type chooses the entry method. A pay type other
                    // than wx, alipay or union_online does nothing after the dialog closes.
                    if ( curPayData.getPayType () . equals ( "wx" ) ) {
                        /**
                         * 点餐结账里面点击微信支付 支付结果里面点击重新支付方式
                         */
                        if ( MXController.getController ( CheckoutController.class ) != null &&
                                MXAppManager.getRootController() instanceof CheckoutController ) {
                            MXController.getController ( CheckoutController.class ).wx();
                        }

                        //快餐扫码支付
                        if (mPayEatCheckoutController != null && mPayEatCheckoutController.isShowing()){
                            mPayEatCheckoutController.wx();
                        }

                        if ( mainPaneController != null &&
                                MXAppManager.getRootController() instanceof MainPaneController ) {

                            if ( mainPaneController.isCollection() ) {
                                if ( mainCollectionController != null ) {
                                    mainCollectionController.wx();
                                }
                            }
                        }

                    } else if ( curPayData.getPayType () . equals ( "alipay" ) ) {
                        if ( MXController.getController ( CheckoutController.class ) != null &&
                                MXAppManager.getRootController() instanceof CheckoutController) {
                            MXController.getController ( CheckoutController.class ).alipay();
                        }

                        //快餐扫码支付
                        if (mPayEatCheckoutController != null && mPayEatCheckoutController.isShowing()){
                            mPayEatCheckoutController.alipay();
                        }


                        if ( mainPaneController != null &&
                                MXAppManager.getRootController() instanceof MainPaneController ) {

                            if ( mainPaneController.isCollection() ) {
                                if ( mainCollectionController != null ) {
                                    mainCollectionController.alipay();
                                }
                            }

                        }

                    } else if ( curPayData.getPayType () . equals ( "union_online" ) ) {
                        if ( MXController.getController ( CheckoutController.class ) != null &&
                                MXAppManager.getRootController() instanceof CheckoutController) {
                            MXController.getController ( CheckoutController.class ).unionOnline();
                        }

                        //快餐扫码支付
                        if (mPayEatCheckoutController != null && mPayEatCheckoutController.isShowing()){
                            mPayEatCheckoutController.unionOnline();
                        }

                        if ( mainPaneController != null &&
                                MXAppManager.getRootController() instanceof MainPaneController ) {

                            if ( mainPaneController.isCollection() ) {
                                if ( mainCollectionController != null ) {
                                    mainCollectionController.unionOnline();
                                }
                            }
                        }
                    }
                } else {
                    // Credit path: only wx and alipay are handled. Both pass getWxPayTotal as the
                    // paid amount, together with the checkout total, the discount formatted with
                    // bigDecimal2String_2, the credit record and the records data.
                    if ( curPayData.getPayType ().equals ( "wx" ) ) {
                        CateAppManager.getInstance().getRestaurantWorker().creditBackWxPay(MXUtilsBigDecimal.getBigDecimal(curPayData.getWxPayTotal()), curCheckoutData.getAllAmount(),
                                MXUtilsBigDecimal.bigDecimal2String_2(curCheckoutData.getCurDiscount()), curCheckoutData.getCreditRecordData(),
                                curCheckoutData.getRecordsData()) ;
                    } else if ( curPayData.getPayType ().equals ( "alipay" ) ) {
                        CateAppManager.getInstance().getRestaurantWorker().creditBackAliPay(MXUtilsBigDecimal.getBigDecimal(curPayData.getWxPayTotal()), curCheckoutData.getAllAmount(),
                                MXUtilsBigDecimal.bigDecimal2String_2(curCheckoutData.getCurDiscount()), curCheckoutData.getCreditRecordData(),
                                curCheckoutData.getRecordsData()) ;
                    }
                }
            } else {
                // With no payment data there is nothing to retry, so the operator is asked to scan
                // again.
                CateDialogHelper . showToastDialog ( "请重新扫码支付" , 1) ;
            }
        }
    }

    /**
     * 查询支付记录 或者 确认支付成功
     */
    @FXML
    public void blueButtonAction() {
        // Both timers are cancelled first so no later tick changes the text or fires the button
        // after the dialog closes.
        MXThreadManager.cancelScheduledTask("countTimer");
        MXThreadManager.cancelScheduledTask("closeCountTimer");

        if ( isPaySuccess == true ) {
            /**
             * 扫码支付成功回调
             */
            close() ;

            // curPayData is used here without a null check, so showPayInfo must have run before a
            // success is confirmed. Credit payments need nothing more once the dialog is closed.
            if ("credit".equals(curPayData.getModuleKey())) {
                //信保扫码支付
            } else {

                MainPaneController mainPaneController = MXController.getController ( MainPaneController.class );
                MainCollectionController mainCollectionController = MXController.getController ( MainCollectionController.class );

                // If the main pane is root and in collection mode, only its checkout data is
                // refreshed; any other case returns to the main pane.
                if ( mainPaneController != null &&
                        MXAppManager.getRootController() instanceof MainPaneController &&
                        mainPaneController.isCollection() && mainCollectionController != null ) {
                    mainCollectionController.showCheckoutData();
                } else {
                    //快餐在线扫码支付，模式根onlineMethod = 3一样，重置上次选择模式，重新获取模式配置
                    if (CateSerializableManager.getInstance().getCurSubbranchSettingData().getOnlineMethod()==3){
                        CateSerializableManager.getInstance().setNeedRefreshCheckout(true);
                    }
                    CateAppManager . getInstance () . go2MainPane();
                }
            }
        } else {
            // The query needs both the checkout record and the payment data; if either is missing,
            // the method returns and leaves the dialog open.
            if (curCheckoutData == null) return;
            if (curPayData == null) return;
            close();
            // Marks the in-memory record as queried, then copies the flag onto the stored checkout
            // row found by the order trade id and writes it with justUpdateOnly.
            curCheckoutData.setIsQueried(MixunTableData.TRUE);
            CheckoutData chData = CateAppManager.getInstance().getCateTableManager().getCheckoutTable().findDataByNewTradeId(curCheckoutData.getOrderTradeData().getId());
                if (chData != null){
                chData.setIsQueried(curCheckoutData.getIsQueried());
                CateAppManager.getInstance().getCateTableManager().getCheckoutTable().justUpdateOnly(chData);
            }

            // Opens the pay-record dialog owned by stage, then sends a query-pay-record action
            // over the "server" socket client. The action carries the module key, order id, pay
            // type and the current staff account.
            CateDialogHelper.showDialog(OnlinePayStatusRecord.class, stage).showInfo(curCheckoutData,curPayData);
            ActionQueryPayRecord data = new ActionQueryPayRecord();
            data.setModuleKey(curPayData.getModuleKey());
            data.setOrderId(curPayData.getOrderId());
            data.setPayType(curPayData.getPayType());
            data.setUsername(CateSerializableManager.getInstance().getCurStaffAccountData().getAccount());
            MixunSocketMain.getInstance().getClient("server").getWorker().writeJsonData(new MixunSocketData().setAction(SocketAction4Internet.ACTION_QUERY_PAY_RECORD).setData(data));
        }
    }

    @FXML
    public void onCancel() {
        // Closes the dialog and syncs the current control, then each active screen restores its
        // earlier pay model. The same three screen checks apply as in rePay.
        close();
        CateAppManager.getInstance().syncCurrentControl();
        CheckoutController checkoutController = MXController.getController ( CheckoutController.class );
        if ( checkoutController != null && MXAppManager.getRootController() instanceof CheckoutController) {
            checkoutController.selectOLdPayModel();
        }

        PayEatCheckoutController payEatCheckoutController = MXController.getController(PayEatCheckoutController.class);
        if (payEatCheckoutController != null && payEatCheckoutController.isShowing()){
            payEatCheckoutController.selectOLdPayModel();
        }

        MainPaneController mainPaneController = MXController.getController ( MainPaneController.class );
        MainCollectionController mainCollectionController = MXController.getController ( MainCollectionController.class );

        if ( mainPaneController != null &&
                MXAppManager.getRootController() instanceof MainPaneController ) {

            if ( mainPaneController.isCollection() ) {
                if ( mainCollectionController != null ) {
                    mainCollectionController.selectOLdPayModel();
                }
            }

        }
    }

    /**
     * Same as the two-argument form, with no owner stage.
     */
    public OnlinePayStatusController showPayInfo(OnlinePayData payData) {
        return showPayInfo(null,payData);
    }
    public OnlinePayStatusController showPayInfo(Stage stage ,OnlinePayData payData ) {
        this.stage = stage;
        curPayData = payData;
        // Looks up the pending checkout by trade id. A missing entry leaves the field null, which
        // turns the query and re-pay paths into a close only.
        curCheckoutData = CateSerializableManager.getInstance().getOnlinePayCheckoutDataMap().get(curPayData.getTradeId());

        // The title shows getWxPayTotal as the amount due for every pay type.
        dialogTitle.setText(String.format("应付金额：%s元", curPayData.getWxPayTotal() ));

        // The icon is chosen by pay type. union_online and any other type keep whatever image the
        // view already had.
        if ( curPayData.getPayType().contentEquals ("alipay")) {
            imgPayType.setImage(new Image(MXResourcesManager.getDataImageURL("ali_pay.png").toExternalForm()));
        } else if ( curPayData.getPayType().contentEquals ("wx")) {
            imgPayType.setImage(new Image(MXResourcesManager.getDataImageURL("wx_pay.png").toExternalForm()));
        } else if ( curPayData.getPayType().contentEquals ("union_online")) {

        }

        // Returns this so the caller can chain the state call after it.
        return this;
    }

    /**
     * Stops the countdown and closes the dialog without changing the success flag or touching any
     * checkout screen.
     */
    public void hybirdPaySuccess() {
        MXThreadManager.cancelScheduledTask("countTimer");
        close();
    }
}
