/*
 * Fills one list cell for a shift-handover record: a checkbox tied to the record's selected flag,
 * the user name, start and end times, and four amounts. Each amount is passed through a currency
 * pattern taken from the default resource bundle. initialize loads that pattern once. initView
 * runs for each item shown and swaps in a fresh checkbox listener, because cells are reused. It
 * then calls initSelectStatus, which recolours the labels from the record's focused flag.
 */
package io.ixdenor.pc.cashdesk.controller.listcell;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.cell.MXListCellController;

import io.ixdenor.pc.cashdesk.model.table.WorkRecordData;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;

/**
 * 更多->交接班记录->列表项
 */
public class MoreWorkRecordCellController implements MXListCellController<WorkRecordData> {

    public static final String PANE_NAME = "listcell/more_workrecord_list_cell";

    @FXML
    private CheckBox chbSelect;
    @FXML
    private Label lbName;
    @FXML
    private Label labelAllIncomeTitle;
    @FXML
    private Label labelOrderIncomeTitle;
    @FXML
    private Label labelTopUpIncomeTitle;
    @FXML
    private Label labelHangRepaymentTitle;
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
     * Currency pattern loaded in initialize and applied with String.format to each amount string,
     * so initialize must run before initView.
     */
    String formatRMB = "";

    /**
     * Listener for the record currently shown, kept so the next initView can detach it before the
     * cell displays another record.
     */
    private ChangeListener<Boolean> selectListener;

    public void initialize(URL location, ResourceBundle resources) {
        formatRMB = MXUtilsResources.getDefaultResourceBundle().getString("label_unit_rmb");

    }

    @Override
    public void initView(int index, WorkRecordData workRecordData, boolean empty) {

        // Detaching first matters because the setSelected call below would otherwise fire the old
        // listener. That listener would write the new record's state into the previously shown
        // record.
        if (selectListener != null) {
            chbSelect.selectedProperty().removeListener(selectListener);
        }
        // Set before the new listener is attached, so this programmatic change is not written back
        // into the data.
        chbSelect.setSelected(workRecordData.isSelected());
        lbName.setText(workRecordData.getUsername());
        lbStartTime.setText(String.format("上班：%s", MXUtilsDateTime.date2String(workRecordData.getStartTime())));
        lbEndTime.setText(String.format("下班：%s", MXUtilsDateTime.date2String(workRecordData.getEndTime())));
        // The total is order income plus recharge income plus credit repayment, e.g. 100 + 50 + 20
        // gives 170 before formatting.
        String allTotal = MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getOrderIncomeAmount().add(workRecordData.getRechargeIncome()).add(workRecordData.getCreditBack()));
        labelAllIncome.setText(String.format(formatRMB, allTotal));
        labelOrderIncome.setText(String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getOrderIncomeAmount())));
        labelTopUpIncome.setText(String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getRechargeIncome())));
        labelHangRepayment.setText(String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getCreditBack())));

        selectListener = new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                workRecordData.setSelected(newValue);
            }
        };
        chbSelect.selectedProperty().addListener(selectListener);

        // Colours follow isFocused, not isSelected: the checkbox tracks selection while the
        // styling tracks focus.
        initSelectStatus(workRecordData.isFocused());
    }

    /**
     * true gives dark name and titles, orange amounts and gray times; false turns all of them
     * white with light gray times. Every label is restyled in both cases, so a reused cell keeps
     * no earlier colours.
     */
    public void initSelectStatus(boolean isSelected) {

        lbName.setStyle(isSelected ? "-fx-text-fill:#333333" : "-fx-text-fill: white;");
        labelAllIncome.setStyle(isSelected ? "-fx-text-fill:#ed622c" : "-fx-text-fill: white;");
        labelOrderIncome.setStyle(isSelected ? "-fx-text-fill:#ed622c" : "-fx-text-fill: white;");
        labelTopUpIncome.setStyle(isSelected ? "-fx-text-fill:#ed622c" : "-fx-text-fill: white;");
        labelHangRepayment.setStyle(isSelected ? "-fx-text-fill:#ed622c" : "-fx-text-fill: white;");

        labelAllIncomeTitle.setStyle(isSelected ? "-fx-text-fill:#333333" : "-fx-text-fill: white;");
        labelOrderIncomeTitle.setStyle(isSelected ? "-fx-text-fill:#333333" : "-fx-text-fill: white;");
        labelTopUpIncomeTitle.setStyle(isSelected ? "-fx-text-fill:#333333" : "-fx-text-fill: white;");
        labelHangRepaymentTitle.setStyle(isSelected ? "-fx-text-fill:#333333" : "-fx-text-fill: white;");

        lbStartTime.setStyle(isSelected ? "-fx-text-fill: gray;" : "-fx-text-fill: lightgray;");
        lbEndTime.setStyle(isSelected ? "-fx-text-fill: gray;" : "-fx-text-fill: lightgray;");

    }

}
