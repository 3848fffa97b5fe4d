/*
 * Renders one shift record in a pick list: a check-box image that follows the item's selected
 * flag, the staff name, and the shift period.
 */
package io.ixdenor.pc.cashdesk.controller.listcell;

import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.cell.MXListCellController;
import com.drasatro.javafx.manager.MXResourcesManager;

import io.ixdenor.pc.cashdesk.model.table.WorkRecordData;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class PickWorkRecordCellController implements MXListCellController<WorkRecordData> {
	public static final String PANE_NAME = "listcell/pick_workrecord_list_cell";

	@FXML
	private Label lbSelect;
	@FXML
	private Label lbName;
	@FXML
	private Label lbTime;
	

	public void initialize(URL location, ResourceBundle resources) {
		
	}

	@Override
	public void initView(int position, WorkRecordData item, boolean empty) {
		// The background image switches between the focused and default check-box icons, so
		// selection is shown only through this style on each initView call.
		lbSelect.setStyle(String.format("-fx-background-image: url(%s)",item.isSelected() ? MXResourcesManager.getDataImageURL("check_box_focused_icon.png").toExternalForm() : MXResourcesManager.getDataImageURL("check_box_default_icon.png").toExternalForm()));
		lbName.setText(item.getUsername());
		// 1 = shift still in progress
		if (item.getHandoverStatus() == WorkRecordData.HANDOVER_STATUS_NOT) {
			lbTime.setText(String.format("班次时间:%s至今" ,MXUtilsDateTime.date2String(item.getStartTime())));
		}else {
			lbTime.setText(String.format("班次时间:%s 至 %s" , MXUtilsDateTime.date2String(item.getStartTime()), MXUtilsDateTime.date2String(item.getEndTime())));
		}
	}
}
