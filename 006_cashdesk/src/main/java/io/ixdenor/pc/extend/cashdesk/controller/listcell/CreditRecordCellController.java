/*
 * Shows one credit or repayment record and lets the cashier re-query the payment status of an
 * unfinished one. initView keeps the row's record, sets the type, status, amount and time labels,
 * and disables the query button once the record is paid. queryPayRecord then uses the kept record
 * to open a status dialog and send a query request over the socket client.
 */
package io.ixdenor.pc.extend.cashdesk.controller.listcell;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.cell.MXListCellController;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.core.MixunSocketData;

import io.ixdenor.pc.extend.cashdesk.controller.dialog.OnlinePayStatusRecord;
import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionQueryPayRecord;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionWxPay;
import io.ixdenor.pc.extend.cashdesk.model.table.CreditRecordData;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;

/**
 * 挂账还款列表
 */
public class CreditRecordCellController implements MXListCellController<CreditRecordData>{
    public static final String PANE_NAME = "listcell/credit_record_cell";
    
    @FXML private Label lbAMount;
    @FXML private Label lbType;
    @FXML private Label lbCreateTime;
    @FXML private Label lbstatus;
    @FXML private Button btnQuery;
    
    /**
     * Set by initView and read by queryPayRecord, so the button acts on whichever record this cell
     * last displayed.
     */
    private CreditRecordData crediRecordData;
    
    @Override
    public void initView(int index, CreditRecordData data, boolean arg1) {
        crediRecordData = data;
            
        // Record type 1 shows as credit (挂账), and every other value shows as repayment.
        lbType.setText(data.getRecordType() == 1?"挂账":"还款");
        lbstatus.setText(data.getIsPay() == MixunTableData.TRUE?"支付完成":"支付中");
        
        lbAMount.setText(String.format("￥%s",MXUtilsBigDecimal.bigDecimal2String_2(data.getAmount())));
        lbCreateTime.setText(MXUtilsDateTime.date2String(data.getCreateTime()));
        
        // A paid record cannot be queried. Only records still in progress keep the button enabled.
        btnQuery.setDisable(data.getIsPay() == MixunTableData.TRUE);
    }
    
    public void initialize(URL location, ResourceBundle resources) {
    }

    @FXML
    public void queryPayRecord(){
        // Skips the click when initView has not yet bound a record.
        if(crediRecordData != null){
            ActionWxPay payData = new ActionWxPay();
            payData.setCreditRecordData(crediRecordData);
            payData.setPayType(crediRecordData.getPayType());
            
            payData.setShouldAmount(MXUtilsBigDecimal.bigDecimal2String_2(crediRecordData.getAmount()));
            // The status dialog is opened before the request is written, so it is already showing
            // when the query goes out.
            CateDialogHelper.showDialog(OnlinePayStatusRecord.class).showInfo(payData);
            
            ActionQueryPayRecord data = new ActionQueryPayRecord();
            // The query identifies the record by its id under module key "credit". It reuses the
            // pay type set on payData and carries the logged-in staff account.
            data.setOrderId(crediRecordData.getId());
            data.setPayType(payData.getPayType());
            data.setModuleKey("credit");
            data.setUsername(CateSerializableManager.getInstance().getStaffAccount().getAccount());
            // Written as JSON with action 2162 through the worker of the client registered as
            // "cate".
            MixunSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new MixunSocketData().setAction(2162).setData(data));
        }
    }

}
