/*
 * Row for choosing a customer display, where the check box and the cell manager's single selection
 * are kept in step in both directions. Checking a row asks the manager to select it, and
 * unchecking the selected row is undone. The manager's onSeleted callback pushes its state back
 * into the box.
 */
package io.ixdenor.pc.cashdesk.controller.flowcell;

import com.drasatro.javafx.cell.MXSelectedCellController;

import io.ixdenor.pc.cashdesk.model.data.CustomerDisplayData;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

/**
 * Description: 选择客显
 */
public class CustomerDisplayCellController extends MXSelectedCellController<CustomerDisplayData> {
    public static final String PANE_NAME = "flowcell/customer_display_flow_cell";
    
    @FXML
    private Label labelTitleName;
    @FXML
    private Label labelName;
    
    @FXML
    CheckBox checkBox;
    @FXML
    HBox root;
    
    @Override
    public void initialize(URL location, ResourceBundle resources) {
    
        checkBox.selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                // When checked, selection is requested only if the manager holds different data,
                // so re-checking the current row does not select it again.
                if (newValue) { // 如果为选中则判断选择状态是否是同一个
                    if (getManager().getSelectedData() != getData()) {
                        getManager().select(position);
                    }
                } else {
                    // Unchecking the row that is still selected is reverted, so the selection
                    // cannot be cleared here. If onSeleted(false) runs while the manager still
                    // reports this data, the box is turned back on.
                    if (getManager().getSelectedData() == getData()) {
                        checkBox.setSelected(true);
                    }
                }
            }
        });
    }
    
    @Override
    public void initView(int position) {
        
        labelTitleName.getStyleClass().removeAll("label-normal");
        labelName.getStyleClass().removeAll("label-normal");
        
        labelTitleName.setText(String.format("串口%d", position));
        labelName.setText(getData().getName());
        // Odd positions get a gray background and even ones white, e.g. position 3 is gray and
        // position 4 white.
        if (position % 2 == 1) {
            root.setStyle("-fx-background-color: #E3E3E3");
        } else {
            root.setStyle("-fx-background-color: #ffffff");
        }
    }
    
    @Override
    public void onSeleted(boolean selected) {
        // Writes only when the box differs from the manager's state; that write then runs the
        // listener above.
        if (checkBox.isSelected() != selected) {
            checkBox.setSelected(selected);
        }
    }
    
    @Override
    public boolean clickable() {
        return false;
    }
}
