/*
 * Renders one serial-port entry for the customer display list with a checkbox that mirrors the
 * manager's selection. The checkbox listener, set up in initialize, asks the manager to select
 * this position, and onSeleted pushes the manager's choice back into the checkbox, so the two stay
 * in step in both directions.
 */
package io.ixdenor.pc.extend.cashdesk.controller.flowcell;

import com.drasatro.javafx.cell.MXSelectedCellController;

import io.ixdenor.pc.extend.cashdesk.model.data.CustomerDisplayData;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

public class CustomerDisplayCellController extends MXSelectedCellController<CustomerDisplayData> {


    @FXML
    private Label labelTitleName;
    @FXML
    private Label labelName;

    @FXML
    CheckBox checkBox;
    public static final String PANE_NAME = "flowcell/customer_display_flow_cell";
    @FXML
    HBox root;


    @Override
    public void initialize(URL location, ResourceBundle resources) {
        checkBox.selectedProperty().addListener(
                new ChangeListener<Boolean>() {
                    @Override public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                        // Data objects are compared by reference; selecting is skipped when this
                        // cell's item is already the selected one.
                        if(newValue) {
                            if(getManager().getSelectedData() != getData()) {
                                getManager().select(position);
                            }
                        } else {
                            // Unchecking the currently selected entry re-checks it, so a selection
                            // can only move to another cell, never be cleared here.
                            if(getManager().getSelectedData() == getData()) {
                                checkBox.setSelected(true);
                            }
                        }
                    }
                }
        );
    }

    @Override
    public boolean clickable() {
        return false;
    }

    public void initView(int position) {


        // removeAll drops every copy of the label-normal class before the text is set.
        this.labelTitleName.getStyleClass().removeAll("label-normal");
        this.labelName.getStyleClass().removeAll("label-normal");
        this.labelTitleName.setText(String.format("串口%d", position));
        this.labelName.setText(getData().getName());
        // Rows alternate by position: odd positions get a gray background, even ones, including 0,
        // get white.
        if (position % 2 == 1)
            root.setStyle("-fx-background-color: #E3E3E3");
        else
            root.setStyle("-fx-background-color: #ffffff");

    }

    public void onSeleted(boolean selected) {
        if (checkBox.isSelected() != selected) {
            checkBox.setSelected(selected);
        }

    }

}
