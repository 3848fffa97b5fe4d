/*
 * Renders one selectable table cell in a split-table dialog: initView shows the table name and a
 * "并N" badge, where N is a corner number kept in the CateSerializableManager singleton. The number
 * belongs to the main table, which is the parent or else the table itself, so every member of one
 * combined group shows the same N. TableCellController fills the same map, so both views agree on
 * it. Clicking the cell asks the inherited manager to select this cell.
 */
package io.ixdenor.pc.cashdesk.controller.flowcell;

import com.drasatro.javafx.cell.MXSelectedCellController;

import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.model.table.SubbranchTableData;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;

public class SplitCellController4Dialog extends MXSelectedCellController<SubbranchTableData>{

    public static final String PANE_NAME = "flowcell/split_flow_cell";
    
    @FXML Label lbTableName;
    @FXML Label lbCombine;
    @FXML Button btnCombine;
    
    public void initView(int position) {
        SubbranchTableData item = getData();
        lbTableName.setText(item.getTableName());
        //并台
        String cornerIndex = "";
        CateSerializableManager cateSM = CateSerializableManager.getInstance();
        SubbranchTableData mainTable = item.getParentData() == null ? item : item.getParentData();
        // A main table not yet in the map takes the first listed index that has no map entry, or
        // else appends list size plus one. For example, list ["1","2","3"] with "1" and "3" taken
        // gives "2", and with all three taken gives "4"; rendering therefore writes to the shared
        // map.
        if (!cateSM.getMainCombineTableMap().containsValue(mainTable)) {
            boolean isInsetEmpty = false;
            for (String cIndex : cateSM.getCombineIndexList()) {
                if (!cateSM.getMainCombineTableMap().containsKey(cIndex)) {
                    cateSM.getMainCombineTableMap().put(cIndex, mainTable);
                    cornerIndex = cIndex;
                    isInsetEmpty = true;
                    break;
                }
            }
            if (!isInsetEmpty) {
                String endIndex = String.valueOf(cateSM.getCombineIndexList().size() + 1);
                cornerIndex = endIndex;
                cateSM.getCombineIndexList().add(endIndex);
                cateSM.getMainCombineTableMap().put(endIndex, mainTable);
            }
        } else {
            // The reverse lookup compares by reference, taking the key that holds this exact
            // instance.
            for (String key : cateSM.getMainCombineTableMap().keySet()) {
                if (cateSM.getMainCombineTableMap().get(key) == mainTable) {
                    cornerIndex = key;
                    break;
                }
                
            }
        }
        lbCombine.setText(String.format("并%s", cornerIndex));
    }

    @FXML public void onClick() {
        // Uses the inherited position field, not initView's parameter.
        getManager().select(position);
    }
    
}
