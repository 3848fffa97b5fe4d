/*
 * Renders one eat-in table. The toggle, the radio image and the name style follow the item's
 * selected flag, a status label shows pending or idle, and a count label shows the order count.
 * The count format is set in initialize and used by every initView.
 */
package io.ixdenor.pc.cashdesk.controller.flowcell;

import com.drasatro.javafx.cell.MXPaneCellController;
import com.drasatro.javafx.manager.MXResourcesManager;

import io.ixdenor.pc.cashdesk.model.table.SubbranchTableData;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleButton;
import javafx.scene.image.ImageView;

public class EatinTableCellController extends MXPaneCellController<SubbranchTableData> {
    
    public static final String PANE_NAME = "flowcell/eatin_table_flow_cell";
    
    @FXML private ToggleButton tbIsSelected;
    @FXML private Label        labelTableName;
    @FXML private Label        labelStatus;
    @FXML private Label        labelOrderCount;
    private String labelOrderCountText;
    @FXML private ImageView ivIsSelected;
    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // Format for the order count, e.g. an order count of 3 gives 3条.
        labelOrderCountText = "%s条";
    }
    
    @Override
    public void initView(int position) {
        SubbranchTableData item = getData();
        
        tbIsSelected.setSelected(item.isSelected());
    
        // Both name classes are removed before one is added back, so rebinding never leaves both
        // on the label.
        labelTableName.getStyleClass().removeAll("label-normal");
        labelTableName.getStyleClass().removeAll("label-selected");
        
        if (item.isSelected()) {
            ivIsSelected.setImage(MXResourcesManager.getDataImage("radio_btn_focused.png"));
            labelTableName.getStyleClass().add("label-selected");
        } else {
            ivIsSelected.setImage(MXResourcesManager.getDataImage("radio_btn_default.png"));
            labelTableName.getStyleClass().add("label-normal");
        }
        
        labelTableName.setText(item.getTableName());
    
        // Clearing removes all style classes, so only the one status class added below remains.
        labelStatus.getStyleClass().clear();
        // Any positive pending count shows the to-do status; zero or a negative count shows idle.
        if (item.getWaitDealCount() > 0) {
            labelStatus.setText("待完成");
            labelStatus.getStyleClass().add("label-status-todo");
        } else {
            labelStatus.setText("闲桌");
            labelStatus.getStyleClass().add("label-status-idle");
        }
        
        labelOrderCount.setText(String.format(labelOrderCountText, item.getOrderCount()));
    }
}
