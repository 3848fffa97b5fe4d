/*
 * Shows a dialog that waits for a scanned payment code, checks it, and hands it to a listener.
 * setData must run first. It records the pay type, amount, order id and module key, loads the
 * checkout row for that order, and tells the secondary screen which payment guide to show. onStart
 * builds the input handler, and onStartRepeat attaches it as an event filter on the dialog. Each
 * exit path (an accepted scan, the query button, cancel) removes that filter and calls close,
 * which also tells the secondary screen to close its guide. The query button opens a
 * payment-status dialog instead and sends a pay-record query through the "server" socket client.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.view.dialog.MXDialogController;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.core.MixunSocketData;

import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.SocketAction4Internet;
import io.ixdenor.pc.cashdesk.model.data.ActionQueryPayRecord;
import io.ixdenor.pc.cashdesk.model.data.OnlinePayData;
import io.ixdenor.pc.cashdesk.model.data.VoidCheckoutData;
import io.ixdenor.pc.cashdesk.model.table.CheckoutData;
import io.ixdenor.pc.cashdesk.utils.MixunEventHandler;

import java.math.BigDecimal;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.input.InputEvent;
import javafx.stage.Stage;

public class ScanCodePayController extends MXDialogController{

    public static String PANE_NAME = "dialog/scan_code_pay";

    @FXML private Label labelTitle;
    /**
     * Receives (code, true) after an accepted scan and ("", false) on cancel; it may be null, and
     * every call site checks for that.
     */
    private ScanLintener scanSuccessLintener;
    /**
     * Holds the latest non-blank code from the handler; scan reads this field rather than taking a
     * parameter.
     */
    private String code = null;
    @FXML private Label labelPayAmount;
    /**
     * Used only by buttonQuery, as the total placed in the status request; it stays zero until
     * setData runs.
     */
    private BigDecimal payAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    /**
     * With the default empty value, scan falls through to the length check; only "union_online"
     * skips that check.
     */
    private String payType = "";
    /**
     * setData calls equals on this value, so it must not be null there; "member" hides the query
     * button.
     */
    private String moduleKey = "";

    /**
     * Null when the checkout table has no row for queryId; buttonQuery then shows a toast and does
     * nothing else.
     */
    private CheckoutData checkoutData;
    private CateDatabaseManager cateDB;
    /**
     * buttonQuery does nothing unless this is greater than zero.
     */
    private long queryId;//订单id

    /**
     * Inclusive bounds on code length for pay types other than "union_online": an 18-character
     * code is accepted, while 12- and 25-character codes are rejected.
     */
    private int minLength = 16;
    private int maxLength = 24;

    /**
     * Time in milliseconds of the last attempt that passed the 2000 ms gate; starting at 0 lets
     * the first scan always pass.
     */
    private long currentTime = 0;

    private MixunEventHandler eventHandler;
    @FXML private Button buttonQuery;
    private Stage stage;

    @Override
    protected void onCreate() {
        // Fetched once here so setData can look up the checkout row for the order.
        cateDB = CateAppManager.getInstance().getCateTableManager();
    }

    protected void onStart() {
        // Blank or whitespace-only codes are ignored; the code is stored in the field before scan
        // because scan reads it from there.
        eventHandler = new MixunEventHandler(getDialog()){
            @Override
            public void isEnd(String code) {
                if (!code.trim().isEmpty()){
                    ScanCodePayController.this.code = code;
                    scan();
                }
            }
        };
    }

    @Override
    protected void onStartRepeat() {
        //注册扫码枪事件
        if (getDialog() != null) {
            // As an event filter on InputEvent.ANY, the handler sees input before the dialog's
            // controls do; it stays attached until an exit path removes it.
            getDialog().addEventFilter(InputEvent.ANY, eventHandler);
        }
    }

    /**
     * 设置数据
     * @param payValue 支付金额
     * @param title 界面标题
     * @param payType 支付类型:微信支付-》wx，阿里支付-》alipay, 银联云闪付 -》union_online
     * @param queryId 订单ID
     * @param moduleKey 模块标识
     */
    public ScanCodePayController setData(BigDecimal payValue, String title, String payType, long queryId, String moduleKey){
        return setData(null, payValue, title, payType, queryId, moduleKey);
    }
    /**
     * 设置数据
     * @param payValue 支付金额
     * @param title 界面标题
     * @param payType 支付类型:微信支付-》wx，阿里支付-》alipay，银联云闪付 -》union_online
     * @param queryId 订单ID
     * @param moduleKey 模块标识
     */
    public ScanCodePayController setData(Stage stage,BigDecimal payValue, String title, String payType, long queryId, String moduleKey){
        // A switch on a String throws NullPointerException for a null payType; pay types not
        // listed here send no guide update.
        switch (payType) {
            case "wx":
                //通知副屏当前页面更新指示码
                CateAppManager.getInstance().getRestaurantWorker().dualPanelCheckoutPayGuide(0);
                break;
            case "alipay":
                //通知副屏当前页面更新指示码
                CateAppManager.getInstance().getRestaurantWorker().dualPanelCheckoutPayGuide(1);
                break;
            case "union_online":
                //通知副屏当前页面更新指示码
                CateAppManager.getInstance().getRestaurantWorker().dualPanelCheckoutPayGuide(3);
                break;
        }
        this.stage = stage;
        this.payType = payType;
        this.moduleKey = moduleKey;
        payAmount = payValue;
        labelPayAmount.setText(String.format("应付金额:￥%s", MXUtilsBigDecimal.bigDecimal2String_2(payValue)));
        labelTitle.setText(title);
        this.queryId = queryId;
        // May return null, which buttonQuery checks before building the status request.
        checkoutData = cateDB.getCheckoutTable().findDataByOrderId(queryId);
        //银联POS或会员模块时不显示查询按钮
        buttonQuery.setManaged(!CateSerializableManager.getInstance().isUnionPos() && !moduleKey.equals("member"));
        buttonQuery.setVisible(!CateSerializableManager.getInstance().isUnionPos() && !moduleKey.equals("member"));
        if(getDialog() != null){
            // Focus goes to the dialog so its filter receives the scanner input.
            getDialog().requestFocus();
        }
        return this;
    }

    /**
     * 扫码
     */
    private void scan(){
        //防止重复读取
        if(System.currentTimeMillis()-currentTime>2000){
            currentTime = System.currentTimeMillis();
            if (payType.equals("union_online")){
                if (getDialog() != null) {
                    getDialog().removeEventFilter(InputEvent.ANY, eventHandler);
                }
                // close runs before the callback, so the listener runs after the dialog and the
                // secondary-screen guide are closed.
                close();
                if(scanSuccessLintener != null){
                    scanSuccessLintener.onScanListener(code, true);
                }
            }else {
                //判断长度
                if(code.length()>=minLength && code.length() <= maxLength) {
                    if (getDialog() != null) {
                        getDialog().removeEventFilter(InputEvent.ANY, eventHandler);
                    }
                    close();
                    if(scanSuccessLintener != null){
                        scanSuccessLintener.onScanListener(code, true);
                    }
                }
                else{
                    CateDialogHelper.showToastDialog(getDialog(), "扫码错误，请检查客户付款码或扫码枪是否正常!", 2);
                }
            }
        }
        else{
            CateDialogHelper.showToastDialog(getDialog(), "扫码过于频繁!", 1);
        }
    }

    @FXML
    public void buttonQuery(){
        if(queryId > 0){
            if(checkoutData == null){
                CateDialogHelper.showToastDialog(getDialog(), "当前订单没有线上支付记录！", 1);
                return;
            }
            VoidCheckoutData curCheckoutData = new VoidCheckoutData();
            // Copies the checkout row into the form the status dialog takes.
            curCheckoutData.initData(checkoutData);
            OnlinePayData curPayData = new OnlinePayData();
            curPayData.setModuleKey(moduleKey);
            curPayData.setOrderId(queryId);
            curPayData.setPayType(payType);
            curPayData.setWxPayTotal(MXUtilsBigDecimal.bigDecimal2String_2(payAmount));
            if(getDialog() != null) {
                getDialog().removeEventFilter(InputEvent.ANY, eventHandler);
            }
            // The scan dialog closes before the status dialog opens on the same stage.
            close();

            CateDialogHelper.showDialog(OnlinePayStatusRecord.class, stage).showInfo(curCheckoutData, curPayData);

            //向服务器请求查看支付记录
            ActionQueryPayRecord data = new ActionQueryPayRecord();
            data.setOrderId(queryId);
            data.setPayType(curPayData.getPayType());
            data.setUsername(CateSerializableManager.getInstance().getCurStaffAccountData().getAccount());
            MixunSocketMain.getInstance().getClient("server").getWorker().writeJsonData(new MixunSocketData().setAction(SocketAction4Internet.ACTION_QUERY_PAY_RECORD).setData(data));
        }
    }

    @FXML
    public void onCancel(){
        // The null check on eventHandler covers a cancel that arrives before onStart has built the
        // handler.
        if (getDialog() != null && eventHandler != null) {
            getDialog().removeEventFilter(InputEvent.ANY, eventHandler);
        }
        close();
        if(scanSuccessLintener != null){
            scanSuccessLintener.onScanListener("", false);
        }
        // Only cancel calls syncCurrentControl; the success and query paths do not.
        CateAppManager.getInstance().syncCurrentControl();
    }

    public interface ScanLintener{
        void onScanListener(String code, boolean isSuccess);
    }

    public void setScanSuccessLintener(ScanLintener scanSuccessLintener) {
        this.scanSuccessLintener = scanSuccessLintener;
    }
    @Override
    public void close(){
        //通知副屏关闭支付指引
        CateAppManager.getInstance().getRestaurantWorker().dualPanelCheckoutCloseGuide();
        super.close();
    }
}
