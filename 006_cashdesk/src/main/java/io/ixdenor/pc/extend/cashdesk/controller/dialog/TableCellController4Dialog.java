/*
 * Toggle cell for one table in the dialog table rows. init adds the table-toggle style class to
 * the cell's view, and initView shows the table name as the cell text.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.javafx.cell.MXPaneCellManager;
import com.drasatro.javafx.cell.MXToggleCellController;

import io.ixdenor.pc.extend.cashdesk.model.table.SubbranchTableData;

import javafx.scene.Node;

public class TableCellController4Dialog extends MXToggleCellController<SubbranchTableData> {

    @Override
    protected void init(MXPaneCellManager<SubbranchTableData> manager, Node view) {
        super.init(manager, view);
        view.getStyleClass().add("table-toggle");
    }

    public void initView(int position) {
        getView().setText(getData().getTableName());

    }
}
