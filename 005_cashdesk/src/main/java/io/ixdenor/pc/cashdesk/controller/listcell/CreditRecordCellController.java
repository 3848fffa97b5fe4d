/*
 * Shows one credit or repayment record per row and lets the cashier query whether its online
 * payment completed. initView stores the row's record, so the query handler acts on whichever
 * record this cell last displayed. The query finds checkout data in the cached online-pay map or
 * the checkout table, then opens a pay status dialog. It then sends a query-pay-record request
 * through the socket client named "server".
 */
package io.ixdenor.pc.cashdesk.controller.listcell;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.cell.MXListCellController;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.core.MixunSocketData;

import io.ixdenor.pc.cashdesk.controller.dialog.OnlinePayStatusRecord;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.SocketAction4Internet;
import io.ixdenor.pc.cashdesk.model.data.ActionQueryPayRecord;
import io.ixdenor.pc.cashdesk.model.data.OnlinePayData;
import io.ixdenor.pc.cashdesk.model.data.VoidCheckoutData;
import io.ixdenor.pc.cashdesk.model.table.CheckoutData;
import io.ixdenor.pc.cashdesk.model.table.CreditRecordData;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;

public class CreditRecordCellController implements MXListCellController<CreditRecordData> {
    public static final String PANE_NAME = "listcell/credit_record_cell";


    @FXML private Label lbIndex, lbAMount, lbType, lbCreateTime, lbstatus;
    @FXML private Button btnQuery;

    /**
     * Set by initView on each render; until the first render it is null, and queryPayRecord then
     * does nothing.
     */
    private CreditRecordData crediRecordData;

    @Override
    public void initView(int index, CreditRecordData data, boolean empty) {
        crediRecordData = data;

        lbIndex.setText(String.valueOf(index + 1));
        // Records of type RECORD_TYPE_CREDIT show 挂账; every other type shows 还款.
        lbType.setText(data.getRecordType() == ApplicationConfig.RECORD_TYPE_CREDIT ? "挂账" : "还款");
        lbstatus.setText(data.getIsPay() == MixunTableData.TRUE ? "支付完成" : "支付中");
        lbAMount.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(data.getAmount())));
        lbCreateTime.setText(MXUtilsDateTime.date2String(data.getCreateTime()));
        // The query button is disabled once the record is paid, so only records still in payment
        // can be queried.
        btnQuery.setDisable(data.getIsPay() == MixunTableData.TRUE);
    }

    public void initialize(URL location, ResourceBundle resources) {}

    /**
     * 查询交易是否支付
     */
    @FXML
    public void queryPayRecord() {
        if (crediRecordData != null) {
            // Cached online-pay checkout data keyed by trade id is used first. Only when it is
            // missing is a checkout looked up by new trade id and wrapped in a new
            // VoidCheckoutData. If neither exists, a toast is shown and no request is sent.
            VoidCheckoutData curCheckoutData = CateSerializableManager.getInstance().getOnlinePayCheckoutDataMap().get(crediRecordData.getTradeId());
            if (curCheckoutData == null) {
                CheckoutData checkoutData = CateAppManager.getInstance().getCateTableManager().getCheckoutTable().findDataByNewTradeId(crediRecordData.getTradeId());
                if (checkoutData == null) {
                    CateDialogHelper.showToastDialog("当前还款记录没有线上支付记录！", 1);
                    return;
                } else {
                    curCheckoutData = new VoidCheckoutData();
                    curCheckoutData.initData(checkoutData);
                }
            }
            // The credit record is attached to the checkout data, which is then handed to the
            // status dialog.
            curCheckoutData.setCreditRecordData(crediRecordData);

            // 初始化支付对象
            OnlinePayData curPayData = new OnlinePayData();
            // The pay data uses the credit record's id as order id and the module key "credit",
            // and these values are copied into the query request below. The amount is formatted to
            // two decimals.
            curPayData.setOrderId(crediRecordData.getId());
            curPayData.setPayType(crediRecordData.getPayType());
            curPayData.setModuleKey("credit");
            curPayData.setWxPayTotal(MXUtilsBigDecimal.bigDecimal2String_2(crediRecordData.getAmount()));

            // 显示支付状态
            CateDialogHelper.showDialog(OnlinePayStatusRecord.class).showInfo(curCheckoutData, curPayData);

            // The dialog is opened before the request is written, and the request carries the
            // current staff account as its username.
            ActionQueryPayRecord data;
            // 发送查询支付记录请求
            data = new ActionQueryPayRecord();
            data.setOrderId(crediRecordData.getId());
            data.setPayType(curPayData.getPayType());
            data.setModuleKey(curPayData.getModuleKey());
            data.setUsername(CateSerializableManager.getInstance().getCurStaffAccountData().getAccount());
            // The request is written as JSON with action ACTION_QUERY_PAY_RECORD through the
            // worker of the socket client registered as "server".
            MixunSocketMain.getInstance().getClient("server").getWorker().writeJsonData(new MixunSocketData().setAction(SocketAction4Internet.ACTION_QUERY_PAY_RECORD).setData(data));
        }
    }
}
