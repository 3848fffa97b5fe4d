/*
 * Fills one row of the work records list with the row number, username, order income in the
 * "label_unit_rmb" currency pattern, order count and cancel count. initialize loads that pattern
 * from the default resource bundle, so it must have run before initView formats an amount.
 */
package io.ixdenor.pc.cashdesk.controller.listcell;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.cell.MXListCellController;

import io.ixdenor.pc.cashdesk.model.table.WorkRecordData;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

/**
 * 更多 工作记录列表格子
 */
public class MoreWorkBusinessCellController implements MXListCellController<WorkRecordData> {

    public static final String PANE_NAME = "listcell/more_workr_business_list_cell";

    @FXML
    private Label lbIndex;

    @FXML
    private Label lbName;

    @FXML
    private Label lbIncomeAmount;

    @FXML
    private Label lbOrderCount;

    @FXML
    private Label lbReturnCount;

    /**
     * Stays empty until initialize loads the currency pattern from the resource bundle.
     */
    String formatRMB = "";

    public void initialize(URL location, ResourceBundle resources) {

        formatRMB = MXUtilsResources.getDefaultResourceBundle().getString("label_unit_rmb");
    }

    @Override
    public void initView(int index, WorkRecordData workRecordData, boolean empty) {

        lbIndex.setText(String.valueOf(index + 1));
        lbName.setText(workRecordData.getUsername());
        // The income is first turned into a string by bigDecimal2String_2 and then inserted into
        // the currency pattern.
        lbIncomeAmount.setText(String.format(formatRMB,MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getOrderIncomeAmount())));
        lbOrderCount.setText(String.valueOf(workRecordData.getOrderCount()));
        lbReturnCount.setText(String.valueOf(workRecordData.getCancelCount()));
    }
}
