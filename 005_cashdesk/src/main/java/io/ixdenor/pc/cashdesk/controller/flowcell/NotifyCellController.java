/*
 * Notification toggle cell: init tags the view with the table-toggle style class, and initView
 * shows the notification content as the toggle's text.
 */
package io.ixdenor.pc.cashdesk.controller.flowcell;

import com.drasatro.javafx.cell.MXPaneCellManager;
import com.drasatro.javafx.cell.MXToggleCellController;

import io.ixdenor.pc.cashdesk.model.table.NotifyData;

import javafx.scene.Node;
import javafx.scene.control.ToggleButton;

public class NotifyCellController extends MXToggleCellController<NotifyData> {
    
    @Override
    protected void init(MXPaneCellManager<NotifyData> manager, Node view) {
        super.init(manager, view);
        view.getStyleClass().add("table-toggle");
    }
    
    @Override
    public void initView(int position) {
        // getView returns the toggle button, so the text is set on it directly.
        ToggleButton node = getView();
        node.setText(getData().getContent());
    }
}
