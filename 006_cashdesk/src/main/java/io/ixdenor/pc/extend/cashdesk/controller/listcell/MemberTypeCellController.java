/*
 * Renders one member type as a row by putting its name into a single label; nothing is kept
 * between calls.
 */
package io.ixdenor.pc.extend.cashdesk.controller.listcell;

import com.drasatro.javafx.cell.MXListCellController;

import io.ixdenor.pc.extend.cashdesk.model.table.MemberTypeName;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

/**
 * 会员管理界面加载会员类型名称列表控制器
 */
public class MemberTypeCellController implements MXListCellController<MemberTypeName>{

	public static final String PANE_NAME = "listcell/member_type_list_cell";
	
	@FXML
    private Label labelMembersType;

	public void initialize(URL location, ResourceBundle resources) {

	}
	
	@Override
	public void initView(int index, MemberTypeName item, boolean empty) {
		labelMembersType.setText(item.getName());
	}

}
