/*
 * Member-level tab cell: the name label and the toggle follow the item's selected flag, and the
 * label gains label-selected when selected.
 */
package io.ixdenor.pc.cashdesk.controller.flowcell;

import com.drasatro.javafx.cell.MXPaneCellController;

import io.ixdenor.pc.cashdesk.model.table.MemberTypeName;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleButton;

/**
 * 会员等级楼层和楼层名组件
 */
public class MemberLevelFloorCellController extends MXPaneCellController<MemberTypeName> {


    public static final String PANE_NAME = "flowcell/member_level_flow_cell";

    @FXML
    private ToggleButton tbSelect;
    @FXML
    private Label lbName;

    @Override
    public void initView(int position) {
        MemberTypeName item = getData();

        lbName.setText(item.getName());

        tbSelect.setSelected(item.isSelected());
        if (item.isSelected()) {
            lbName.getStyleClass().add("label-selected");
        } else {
            // removeAll drops every copy of the class, so it also undoes any repeated adds from
            // earlier selected binds.
            lbName.getStyleClass().removeAll("label-selected");
        }
    }
}
