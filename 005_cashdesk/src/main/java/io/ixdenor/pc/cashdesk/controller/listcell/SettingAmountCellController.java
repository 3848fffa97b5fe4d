/*
 * Renders one preset amount row with a one-based index and the amount, and marks the amount as
 * deleted after confirmation.
 */
package io.ixdenor.pc.cashdesk.controller.listcell;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.cell.MXListCellController;
import com.drasatro.javafx.database.MixunTableData;

import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.model.table.SettingAmountData;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class SettingAmountCellController implements MXListCellController<SettingAmountData> {

	public static final String PANE_NAME = "listcell/setting_amount_list_cell";

	@FXML
	Label lbIndex; 
	@FXML
	Label lbPrice; 
	
	private SettingAmountData item;
	
	
	@Override
	public void initView(int position, SettingAmountData item, boolean empty) {
		this.item = item;
		// Position is zero-based, so the first row shows 1.
		lbIndex.setText(String.valueOf(position+1));
		lbPrice.setText(MXUtilsBigDecimal.bigDecimal2String_2(item.getSettingAmount()));
	}

	
	@FXML
	public void onDel() {
		if(item != null) {
			// Deletion sets the isDelete flag and updates the row instead of removing it;
			// syncCurrentControl is then called on the app manager.
			CateDialogHelper.showConfirmDialog("确定要删除该金额？", () -> {
				item.setIsDelete(MixunTableData.TRUE);
				CateAppManager.getInstance().getCateTableManager().getSettingAmountTable().update(item);
				CateAppManager.getInstance().syncCurrentControl();
			});
		}
	}
}
