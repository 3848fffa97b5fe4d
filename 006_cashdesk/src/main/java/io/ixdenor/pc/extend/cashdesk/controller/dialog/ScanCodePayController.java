/*
 * Shows a scan-to-pay dialog for one amount and reads the payment code that a scanner types in,
 * through an input filter on the dialog. setData fills in the amount, title and pay type and opens
 * the matching guide on the second display. onStart creates the handler and onStartRepeat attaches
 * it; each finished, non-blank value is stored in code and passed to scan. scan throttles and
 * length-checks the code, then closes the dialog and hands the code to the listener. buttonQuery
 * instead closes the dialog, opens the payment status dialog and sends a pay-record query for
 * queryId, and every close also closes the second display guide.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.view.dialog.MXDialogController;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.core.MixunSocketData;

import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionQueryPayRecord;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionWxPay;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.extend.cashdesk.utils.MixunEventHandler;

import java.math.BigDecimal;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.input.InputEvent;

/**
 * 扫码支付
 */
public class ScanCodePayController extends MXDialogController {

    public static String			PANE_NAME					= "dialog/scan_code_pay";

    @FXML
    private Label					labelTitle;
    private ScanLintener			scanSuccessLintener;									// 扫码成功监听器
    private String					code						= null;					// 扫码记录
    @FXML
    private Label					labelPayAmount;											// 待支付金额
    private BigDecimal				payAmount					= MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private String					payType						= "";
    private long					queryId;												// 查询id
    /**
     * Accepted code length for every pay type except union_online, inclusive at both ends: an
     * 18-character code passes, while a 12- or 25-character one is rejected.
     */
    private int						minLength					= 16;
    private int						maxLength					= 24;
    /**
     * Time in milliseconds of the last scan that passed the throttle; it starts at 0, so the first
     * scan always passes.
     */
    private long					currentTime					= 0;					// 上一次扫描的时间
    private MixunEventHandler		eventHandler;

    protected void onStart() {
        eventHandler = new MixunEventHandler(getDialog()) {

            @Override
            public void isEnd(String value) {
                // Blank values are dropped without touching code or the throttle time.
                if (!value.trim().isEmpty()) {
                    code = value;
                    scan();
                }
            }
        };

    }

    @Override
    protected void onStartRepeat() {
        // Attaches the handler created in onStart to all input events; when getDialog returns
        // null, no input is listened to.
        if (getDialog() != null) {
            getDialog().addEventFilter(InputEvent.ANY, eventHandler);
        }
    }

    /**
     * Each of the three supported pay types opens its own guide index on the second display; any
     * other type opens none but is still stored and used by scan and buttonQuery. labelPayAmount
     * and labelTitle must already be injected, so this call comes after the FXML is loaded.
     */
    public ScanCodePayController setData(BigDecimal payValue, String title, String payType, long queryId, String moduleKey) {
        switch (payType) {
        case "wx":
            CateAppManager.getInstance().getRestaurantWorker().dualPanelCheckoutPayGuide(0);
            break;
        case "alipay":
            CateAppManager.getInstance().getRestaurantWorker().dualPanelCheckoutPayGuide(1);
            break;
        case "union_online":
            CateAppManager.getInstance().getRestaurantWorker().dualPanelCheckoutPayGuide(3);
            break;

        default:
            break;
        }

        this.queryId = queryId;
        this.payType = payType;
        payAmount = payValue;
        labelPayAmount.setText(String.format("应付金额:￥%s", MXUtilsBigDecimal.bigDecimal2String_2(payValue)));
        labelTitle.setText(title);

        if (getDialog() != null) {
            getDialog().requestFocus();
        }

        return this;
    }

    /**
     * 扫描收到数据
     */
    private void scan() {
        // Allows one attempt per 2000 ms. The timestamp is updated before the length check, so a
        // rejected code also starts a new window, and a rescan within 2 s gets the too-frequent
        // toast.
        if (System.currentTimeMillis() - currentTime > 2000) {
            currentTime = System.currentTimeMillis();
            if (payType.equals("union_online")) {// 银联在线支付不限制支付码长度
                // The filter is removed before close so no later input reaches scan; the listener
                // is told only after the dialog is closed.
                if (getDialog() != null) {
                    getDialog().removeEventFilter(InputEvent.ANY, eventHandler);
                }
                close();
                if (scanSuccessLintener != null) {
                    scanSuccessLintener.onScanListener(code, true);
                }
            } else {
                if (code.length() < minLength || code.length() > maxLength) {
                    CateDialogHelper.showToastDialog("扫码错误，请检查客户付款码或扫码枪是否正常!", 2);
                } else {
                    if (getDialog() != null) {
                        getDialog().removeEventFilter(InputEvent.ANY, eventHandler);
                    }
                    close();
                    if (scanSuccessLintener != null) {
                        scanSuccessLintener.onScanListener(code, true);
                    }
                }
            }
        } else {
            CateDialogHelper.showToastDialog("扫码过于频繁!", 1);
        }

    }

    @FXML
    public void buttonQuery() {
        // Does nothing when no query id was set (0 or negative). The order sent to the status
        // dialog carries only its id, and both amounts are the same formatted payAmount.
        if (queryId > 0) {
            if (getDialog() != null) {
                getDialog().removeEventFilter(InputEvent.ANY, eventHandler);
            }
            close();
            ActionWxPay curPayData = new ActionWxPay();
            OrderInfoData order = new OrderInfoData();
            order.setId(queryId);
            curPayData.setOrderInfoData(order);
            curPayData.setPayType(payType);
            curPayData.setAllPayAmount(MXUtilsBigDecimal.bigDecimal2String_2(payAmount));
            curPayData.setShouldAmount(MXUtilsBigDecimal.bigDecimal2String_2(payAmount));
            CateDialogHelper.showDialog(OnlinePayStatusRecord.class).showInfo(curPayData);
            ActionQueryPayRecord data = new ActionQueryPayRecord();
            data.setOrderId(queryId);
            data.setPayType(curPayData.getPayType());
            data.setUsername(CateSerializableManager.getInstance().getStaffAccount().getAccount());
            // Sends the query as action 2162 through the socket client registered as cate, naming
            // the logged-in staff account.
            MixunSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new MixunSocketData().setAction(2162).setData(data));
        }
    }

    @FXML
    public void onCancel() {
        if (getDialog() != null) {
            // eventHandler stays null until onStart has run.
            if (eventHandler != null) {
                getDialog().removeEventFilter(InputEvent.ANY, eventHandler);
            }
        }
        close();
        if (scanSuccessLintener != null) {
            // Cancel reaches the listener as an empty code with result false.
            scanSuccessLintener.onScanListener("", false);
        }
    }

    @Override
    public void close() {
        // Every close path, including scan, query and cancel, also closes the second display guide
        // opened in setData.
        CateAppManager.getInstance().getRestaurantWorker().dualPanelCheckoutCloseGuide();
        super.close();
    }

    /**
     * 扫描结果监听
     */
    public interface ScanLintener {
        public void onScanListener(String code, boolean result);
    }

    /**
     * 设置扫码结果监听
     * 
     * @param scanSuccessLintener
     */
    public void setScanSuccessLintener(ScanLintener scanSuccessLintener) {
        this.scanSuccessLintener = scanSuccessLintener;
    }

}
