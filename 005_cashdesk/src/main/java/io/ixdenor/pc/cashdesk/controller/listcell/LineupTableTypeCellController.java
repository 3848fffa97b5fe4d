/*
 * Fills one row of the table-type list with the type name, the count formatted into one template
 * and the current number formatted into another. The templates are the labels' FXML text, and they
 * are captured once, on the first initView, because initialize does nothing.
 */
package io.ixdenor.pc.cashdesk.controller.listcell;

import com.drasatro.javafx.cell.MXListCellController;

import io.ixdenor.pc.cashdesk.model.data.LineupTableType;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class LineupTableTypeCellController implements MXListCellController<LineupTableType> {
    
    public static final String PANE_NAME = "listcell/lineup_table_type_list_cell";
    
    @FXML // fx:id="labelTableType"
    private Label labelTableType;

    @FXML // fx:id="labelTableTypeTakeNo"
    private Label labelTableTypeTakeNo;
    
    @FXML
    private Label labelTableTypeCurrentTakeNo;
    
    private String labelTableTypeTakeNoText;
    private String labelTableTypeCurrentTakeNoText;
    
    public void initialize(URL location, ResourceBundle resources) {
        
    }

    @Override
    public void initView(int index, LineupTableType item, boolean empty) {
        // The templates are read from the labels' text on the first call.
        if (labelTableTypeTakeNoText == null) {
            labelTableTypeTakeNoText = labelTableTypeTakeNo.getText();
            labelTableTypeCurrentTakeNoText = labelTableTypeCurrentTakeNo.getText();
        }
        
        labelTableType.setText(item.getTableName());
        labelTableTypeTakeNo.setText(String.format(labelTableTypeTakeNoText, item.getCount()));
        // An empty current number is replaced with "--" before formatting, so a type with no
        // current number reads -- rather than blank.
        labelTableTypeCurrentTakeNo.setText(String.format(labelTableTypeCurrentTakeNoText, "".equals(item.getCurrentNo()) ? "--" : item.getCurrentNo()));
    }

}
