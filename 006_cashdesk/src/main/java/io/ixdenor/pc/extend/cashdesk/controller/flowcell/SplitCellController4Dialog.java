/*
 * Shows a table cell in the split dialog with the table name and the combine index of its table
 * group. Indices are assigned in the shared serializable manager as cells are rendered, so
 * rendering order decides which group gets which number.
 */
package io.ixdenor.pc.extend.cashdesk.controller.flowcell;

import com.drasatro.javafx.cell.MXSelectedCellController;

import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.table.SubbranchTableData;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;

public class SplitCellController4Dialog extends MXSelectedCellController<SubbranchTableData> {
	public static final String PANE_NAME = "flowcell/split_flow_cell";
	
	@FXML
	Label lbTableName;
	@FXML
	Label lbCombine;
	@FXML
	Button btnCombine;
	
	public void initView(int position) {
		SubbranchTableData item = getData();
		lbTableName.setText(item.getTableName());
		
		String cornerIndex = "";
		CateSerializableManager cateSM = CateSerializableManager.getInstance();
		// A child table reports its parent's index, so every table in a combined group shows the
		// same number.
		SubbranchTableData mainTable = item.getParentData() != null ? item.getParentData() : item;
		if(!cateSM.getMainCombineTableMap().containsValue(mainTable)) {
			// main table has no index yet: take the first free one, or append a new one
			boolean isInsetEmpty = false;
			for (String cIndex : cateSM.getCombineIndexList()) {
				if(!cateSM.getMainCombineTableMap().containsKey(cIndex)) {
					cateSM.getMainCombineTableMap().put(cIndex, mainTable);
					
					cornerIndex = cIndex;
					isInsetEmpty = true;
					break;
				}
			}
			
			if(!isInsetEmpty) {
				// A new index is the list size plus one; for example, with indices 1 and 2 both in
				// use the group gets 3, which is also appended to the list.
				String endIndex = String.valueOf(cateSM.getCombineIndexList().size()+1);
				cornerIndex = endIndex;
				
				cateSM.getCombineIndexList().add(endIndex);
				cateSM.getMainCombineTableMap().put(endIndex, mainTable);
			}
		} else {
			// Compares by identity to find the key already mapped to this group's main table.
			for (String key : cateSM.getMainCombineTableMap().keySet()) {
				if(cateSM.getMainCombineTableMap().get(key) == mainTable) {
					cornerIndex = key;
					break;
				}
			}
		}
		
		lbCombine.setText(String.format("并%s", cornerIndex));
	}

	@FXML
	public void onClick() {
		getManager().select(position);
	}
}
