/*
 * Shows one printer-cache entry in a selectable list, with a checkbox kept in step with the list
 * manager's selection. Checkbox changes call select or unSelect on the manager, and onSeleted
 * moves the checkbox to a given selection state. Each direction first checks the current state, so
 * a change made from one side ends after a single round instead of bouncing back. initView fills
 * the index, cache key, table, printer, printed status, creation time and a readable type label.
 */
package io.ixdenor.pc.cashdesk.controller.flowcell;

import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.cell.MXSelectedCellController;
import com.drasatro.javafx.database.MixunTableData;

import io.ixdenor.pc.cashdesk.model.table.PrinterCacheData;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;

public class CacheCellController extends MXSelectedCellController<PrinterCacheData> {
    public static final String PANE_NAME = "flowcell/cache_flow_cell";

    @FXML
    CheckBox checkBox;
    @FXML
    Label labelIndex;
    @FXML
    Label labelNum;
    @FXML
    Label labelTable;
    @FXML
    Label labelPrinter;
    @FXML
    Label labelType;
    @FXML
    Label labelStatus;
    @FXML
    Label labelTime;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // The listener is registered once, in initialize. It reads getData() and position when the
        // event fires, so it acts on whatever item the cell holds at that moment.
        checkBox.selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                if (newValue) {
                    // The contains checks skip select or unSelect when the manager already agrees,
                    // which is the case when the change came from onSeleted.
                    if (!getManager().getSelectedDatas().contains(getData())) {
                        getManager().select(position);
                    }
                } else {
                    if (getManager().getSelectedDatas().contains(getData())) {
                        getManager().unSelect(position);
                    }
                }
            }
        });
    }

    @Override
    public void initView(int position) {
        PrinterCacheData cache = getData();
        labelIndex.setText(String.valueOf(cache.getIndex()));
        labelNum.setText(cache.getCacheKey());
        labelTable.setText(cache.getTableName());
        labelPrinter.setText(cache.getPrinterName());
        // Only a printed value equal to MixunTableData.TRUE shows the printed label; any other
        // value shows the unprinted one.
        if (cache.getPrinted() == MixunTableData.TRUE) {
            labelStatus.setText("已打");
            labelStatus.setStyle("-fx-background-color: #333333 ;");
        } else {
            labelStatus.setText("未打");
            labelStatus.setStyle("-fx-background-color: #ED622B ;");
        }
        labelTime.setText(MXUtilsDateTime.date2String(cache.getCreateTime().getTime(), "yyyy-MM-dd HH:mm"));

        // Several internal type keys share one label, such as the three split-order keys. Any
        // unlisted key is shown as its raw string.
        switch (cache.getTypeName()) {
            case "split_order":
            case "take_out_split_order":
            case "self_take_split_order":
                labelType.setText("拆单");
                break;
            case "checkout":
                labelType.setText("结账单");
                break;
            case "notify":
                labelType.setText("知会单");
                break;
            case "self_take_checkout":
                labelType.setText("自取结账单");
                break;
            case "total_order2c":
                labelType.setText("客人总单");
                break;
            case "total_order":
                labelType.setText("厨房总单");
                break;
            case "take_out_total_order2":
            case "take_out_total_order":
                labelType.setText("外卖订单");
                break;
            case "self_take_total_order":
                labelType.setText("自取订单");
                break;
            default:
                labelType.setText(cache.getTypeName());
        }
    }

    /**
     * The checkbox changes only when it differs from the requested state, so the listener fires at
     * most once and finds the manager already matching.
     */
    public void onSeleted(boolean selected) {
        if (selected) {
            if (!checkBox.isSelected()) {
                checkBox.setSelected(true);
            }
        } else {
            if (checkBox.isSelected()) {
                checkBox.setSelected(false);
            }
        }
    }
}
