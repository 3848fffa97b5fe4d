/*
 * Shows a member type's name as the only text of a list cell: initialize does nothing, and
 * initView sets the single label from item.getName() each time the row is drawn.
 */
package io.ixdenor.pc.cashdesk.controller.listcell;

import com.drasatro.javafx.cell.MXListCellController;

import io.ixdenor.pc.cashdesk.model.table.MemberTypeName;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

//会员类型格子控制器
public class MemberTypeCellController implements MXListCellController<MemberTypeName> {


    public static final String PANE_NAME = "listcell/member_type_list_cell";


    @FXML private Label labelMembersType;


    public void initialize(URL location, ResourceBundle resources) {

    }


    @Override
    public void initView(int index, MemberTypeName item, boolean empty) {

        labelMembersType.setText(item.getName());
    }


}
