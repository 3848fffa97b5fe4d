/*
 * Fills one selectable row for a WorkRecordData with the worker name, shift start, end time or an
 * on-duty notice, income, order and cancel counts, and a checkbox. The checkbox writes its state
 * back into the data through a listener added once per controller. That listener reads curData, so
 * it updates whichever record the cell is showing now. Rows still on shift disable the checkbox.
 * initSelectStatus recolors the labels for a focused or unfocused row and can also be called on
 * its own.
 */
package io.ixdenor.pc.cashdesk.controller.listcell;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsDateTime;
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
 * 表格 workrecord --- listcell 展示对象
 */
public class WorkerCellController implements MXListCellController<WorkRecordData> {

    public final static String PANE_NAME = "listcell/worker_list_cell";
    @FXML
    private Label lbWorkerName;
    @FXML
    private Label lbStartTime;
    @FXML
    private Label lbEndTime;
    @FXML
    private Label lbIncomeAmountTitle;
    @FXML
    private Label lbOrderCountTitle;
    @FXML
    private Label lbCancelCountTitle;
    @FXML
    private Label lbIncomeAmount;
    @FXML
    private Label lbOrderCount;
    @FXML
    private Label lbCancelCount;
    @FXML
    private CheckBox chbSelect;

    /**
     * Record currently shown; initView replaces it on each call, and the checkbox listener and
     * getCurData read it.
     */
    private WorkRecordData curData;

    /**
     * Prevents one more listener being stacked on each initView call when the cell is reused.
     */
    private boolean selectListenerAdded;

    /**
     * @param index 索引
     * @param data  数据
     * @param empty 该 CELL 是否是空白的 ( 不占项 )
     * @注意 该方法用于初始化显示数据，列表刷新动作会触发 CELL 重置
     */
    @Override
    public void initView(int index, WorkRecordData data, boolean empty) {
        // curData is assigned first so that, on reuse, the listener fired by setSelected writes
        // the value back into the new record and not the previous one.
        curData = data;
        chbSelect.setSelected(data.isSelected());
        lbWorkerName.setText(data.getUsername());
        lbStartTime.setText(String.format("上班：%s", MXUtilsDateTime.date2String(data.getStartTime())));
        String endTime = "";
        // Classes and the inline style are cleared because the two branches add different ones.
        // clear() removes every style class on this label.
        lbEndTime.getStyleClass().clear();
        lbEndTime.setStyle("");
        // A shift that has not been handed over reads as on duty, with the checkbox disabled and
        // the blue class. Otherwise the end time is shown and its shade follows focus.
        if (data.getHandoverStatus() == WorkRecordData.HANDOVER_STATUS_NOT) {
            endTime = "上班中";
            chbSelect.setDisable(true);
            lbEndTime.getStyleClass().add("lb-blue-light");
        } else {
            endTime = String.format("下班：%s", MXUtilsDateTime.date2String(data.getEndTime()));
            chbSelect.setDisable(false);
            lbEndTime.getStyleClass().add("lb-nomal-light");
            // The inline text fill takes priority over the class's color.
            lbEndTime.setStyle(data.isFocused() ? "-fx-text-fill: gray;" : "-fx-text-fill: lightgray;");
        }
        lbEndTime.setText(endTime);
        lbIncomeAmount.setText(MXUtilsBigDecimal.bigDecimal2String_2(data.getIncomeAmount()));
        lbOrderCount.setText(String.valueOf(data.getOrderCount()));
        lbCancelCount.setText(String.valueOf(data.getCancelCount()));
        if (!selectListenerAdded) {
            selectListenerAdded = true;
            chbSelect.selectedProperty().addListener(new ChangeListener<Boolean>() {
                @Override
                public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                    curData.setSelected(newValue);
                }
            });
        }
        // Focus sets the colors of the remaining labels; lbEndTime was colored above because its
        // shade applies only to finished shifts.
        initSelectStatus(data.isFocused());
    }

    public void initialize(URL location, ResourceBundle resources) {

    }

    public WorkRecordData getCurData() {
        return this.curData;
    }

    /**
     * true gives dark and orange text, false gives white, and the start time switches between gray
     * and lightgray. Each call replaces the previous inline style, so repeated calls just toggle
     * the look.
     */
    public void initSelectStatus(boolean isSelected) {
        lbWorkerName.setStyle(isSelected ? "-fx-text-fill:#333333" : "-fx-text-fill: white;");
        lbIncomeAmount.setStyle(isSelected ? "-fx-text-fill:#ed622c" : "-fx-text-fill: white;");
        lbOrderCount.setStyle(isSelected ? "-fx-text-fill:#ed622c" : "-fx-text-fill: white;");
        lbCancelCount.setStyle(isSelected ? "-fx-text-fill:#ed622c" : "-fx-text-fill: white;");
        lbIncomeAmountTitle.setStyle(isSelected ? "-fx-text-fill:#333333" : "-fx-text-fill: white;");
        lbOrderCountTitle.setStyle(isSelected ? "-fx-text-fill:#333333" : "-fx-text-fill: white;");
        lbCancelCountTitle.setStyle(isSelected ? "-fx-text-fill:#333333" : "-fx-text-fill: white;");
        lbStartTime.setStyle(isSelected ? "-fx-text-fill: gray;" : "-fx-text-fill: lightgray;");
    }
}
