/*
 * Fills one shift-record row with its position, user name, shift start and end, and income
 * figures. Each amount is written into a currency pattern that initialize reads once. initView
 * keeps the record it shows so that moreDetail, bound in FXML, can open the detail screen for it.
 * moreDetail first swaps the root pane to the MoreShiftRecordController layout, then gives that
 * controller the record.
 */
package io.ixdenor.pc.cashdesk.controller.listcell;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.cell.MXListCellController;
import com.drasatro.javafx.core.MXController;

import io.ixdenor.pc.cashdesk.controller.main.child.MoreShiftRecordController;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.model.table.WorkRecordData;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

/**
 * 表格 ShiftRecord --- listcell 展示对象
 */
public class WorkRecordCellController implements MXListCellController<WorkRecordData> {
    public final static String PANE_NAME = "listcell/workrecord_list_cell";

    @FXML
    private Label lbIndex;
    @FXML
    private Label lbName;
    @FXML
    private Label labelAllIncome;
    @FXML
    private Label labelOrderIncome;
    @FXML
    private Label labelTopUpIncome;
    @FXML
    private Label labelHangRepayment;
    @FXML
    private Label lbStartTime;
    @FXML
    private Label lbEndTime;

    /**
     * Pattern read from the default resource bundle key label_unit_rmb, with each amount string
     * put in by String.format. While it is still empty, every amount label comes out empty.
     */
    private String formatRMB = "";
    /**
     * Record last passed to initView; it is null until the first call, which moreDetail checks
     * for.
     */
    private WorkRecordData curRecord;

    public void initialize(URL location, ResourceBundle resources) {
        formatRMB = MXUtilsResources.getDefaultResourceBundle().getString("label_unit_rmb");
    }

    /**
     * @param index     索引
     * @param workRecordData 数据
     * @param empty     该 CELL 是否是空白的 ( 不占项 )
     * @注意 该方法用于初始化显示数据，列表刷新动作会触发 CELL 重置
     */
    @Override
    public void initView(int index, WorkRecordData workRecordData, boolean empty) {
        curRecord = workRecordData;
        // The index is zero-based, so the first row shows 1.
        lbIndex.setText(String.valueOf(index + 1));
        lbName.setText(workRecordData.getUsername());
        lbStartTime.setText(String.format("上班：%s", MXUtilsDateTime.date2String(workRecordData.getStartTime())));
        lbEndTime.setText(String.format("下班：%s", MXUtilsDateTime.date2String(workRecordData.getEndTime())));
        // The sum is formed before formatting, e.g. 100.50 + 20 + 5 = 125.50, then it goes through
        // the two-decimal helper.
        String allTotal = MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getOrderIncomeAmount()
                .add(workRecordData.getRechargeIncome())
                .add(workRecordData.getCreditBack()));
        labelAllIncome.setText(String.format(formatRMB, allTotal));
        labelOrderIncome.setText(String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getOrderIncomeAmount())));
        labelTopUpIncome.setText(String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getRechargeIncome())));
        labelHangRepayment.setText(String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getCreditBack())));
    }

    @FXML
    public void moreDetail() {
        if (curRecord == null) {
            return;
        }
        // The detail layout is loaded before its controller is looked up and given the record.
        CateAppManager.getInstance().initRootPaneByFxmlName(MoreShiftRecordController.PANE_NAME);
        MXController.getController(MoreShiftRecordController.class).initOneData(curRecord);
    }
}
