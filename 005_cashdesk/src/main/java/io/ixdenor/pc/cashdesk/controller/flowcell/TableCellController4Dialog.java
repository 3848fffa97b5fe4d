/*
 * Renders a table as a toggle in a dialog: init adds the "table-toggle" style class after the base
 * setup, and initView sets the toggle text to the table name.
 */
package io.ixdenor.pc.cashdesk.controller.flowcell;

import com.drasatro.javafx.cell.MXPaneCellManager;
import com.drasatro.javafx.cell.MXToggleCellController;

import io.ixdenor.pc.cashdesk.model.table.SubbranchTableData;

import javafx.scene.Node;

public class TableCellController4Dialog extends MXToggleCellController<SubbranchTableData>{

    @Override
    protected void init(MXPaneCellManager<SubbranchTableData> manager,Node view) {
        super.init(manager, view);
        view.getStyleClass().add("table-toggle");
    }
    
    public void initView(int position) {
        SubbranchTableData item = getData();
        getView().setText(item.getTableName());
    }

}
