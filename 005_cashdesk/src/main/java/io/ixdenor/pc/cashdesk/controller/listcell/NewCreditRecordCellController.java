/*
 * Shows one credit ledger entry. It looks up the credit user by id through the app-wide table
 * manager to get name and phone. It picks an add or subtract icon style from the record type, then
 * shows pay status, amount and creation time. The lookup is repeated on every initView call.
 */
package io.ixdenor.pc.cashdesk.controller.listcell;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.cell.MXListCellController;
import com.drasatro.javafx.database.MixunTableData;

import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.table.CreditRecordData;
import io.ixdenor.pc.cashdesk.model.table.CreditUserData;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;

public class NewCreditRecordCellController implements MXListCellController<CreditRecordData> {

    public static final String PANE_NAME = "listcell/creditrecord_list_cell";

    @FXML
    private Button imgType;
    @FXML
    private Label lbName;
    @FXML
    private Label lbpayStatus;
    @FXML
    private Label lbPhone;
    @FXML
    private Label lbCreatetime;
    @FXML
    private Label lbAmount;

    public void initialize(URL location, ResourceBundle resources) {

    }

    @Override
    public void initView(int index, CreditRecordData data, boolean empty) {
        CreditUserData creditUserData = CateAppManager.getInstance().getCateTableManager().getCreditUserTable().findDataById(data.getCreditUserId());
        // When no user is found, both labels are blanked so a reused cell does not keep the
        // previous entry's name and phone.
        if (creditUserData != null) {
            lbName.setText(creditUserData.getUsername());
            lbPhone.setText(creditUserData.getCellphone());
        } else {
            lbName.setText("");
            lbPhone.setText("");
        }

        // Clearing first stops reused cells from collecting both add-credit and sub-credit; any
        // style class set in the layout is dropped too.
        imgType.getStyleClass().clear();
        // Any record type other than RECORD_TYPE_CREDIT is styled as a deduction.
        if (data.getRecordType() == ApplicationConfig.RECORD_TYPE_CREDIT) {
            imgType.getStyleClass().add("add-credit");
        } else {
            imgType.getStyleClass().add("sub-credit");
        }

        // Any isPay value other than TRUE is shown as in progress.
        lbpayStatus.setText(data.getIsPay() == MixunTableData.TRUE ? "支付完成" : "支付中");
        lbAmount.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(data.getAmount())));
        lbCreatetime.setText(MXUtilsDateTime.date2String(data.getCreateTime()));

    }
}
