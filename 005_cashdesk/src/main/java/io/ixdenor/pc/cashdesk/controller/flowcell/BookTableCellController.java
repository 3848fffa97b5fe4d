/*
 * Renders one table choice in the booking-allocation dialog. It shows the table name, plus a badge
 * counting that table's bookings on the same date as the booking being allocated. It highlights
 * the cell when that booking would overlap another booking on this table. The booking is read from
 * the open BookAllocationTableController; without one, the count stays zero and the highlight is
 * removed.
 */
package io.ixdenor.pc.cashdesk.controller.flowcell;

import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.cell.MXSelectedCellController;
import com.drasatro.javafx.core.MXController;

import io.ixdenor.pc.cashdesk.controller.dialog.BookAllocationTableController;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.model.table.BookRecordData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchTableData;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

public class BookTableCellController extends MXSelectedCellController<SubbranchTableData> {

    public static final String PANE_NAME = "flowcell/book_table_flow_cell";

    @FXML
    private Label lbTableName;
    @FXML
    private Label lbBookCount;

    @FXML
    private VBox rootPane;

    @Override
    public void initView(int position) {
        SubbranchTableData item = getData();

        lbTableName.setText(item.getTableName());

        BookRecordData bookRecordData = null;

        // The controller is looked up again on the next line; checking it here first means
        // getBookRecordData is only called on an existing dialog.
        if (MXController.getController(BookAllocationTableController.class) != null) {
            bookRecordData = MXController.getController(BookAllocationTableController.class).getBookRecordData();
        }

        int bookCount = 0;

        if (bookRecordData != null) {
            // The day key is the booking's date as yyyy-MM-dd, so the count covers every booking
            // on that calendar date for this table id.
            bookCount = CateAppManager.getInstance().getCateTableManager().getBookRecordTable()
                    .getBookRecordCountByTableIdAndBookTime(MXUtilsDateTime.date2String(bookRecordData.getBookTime().getTime(), "yyyy-MM-dd"), item.getId());

        }

        // Hiding and unmanaging together take the badge out of layout, so a zero count leaves no
        // empty gap.
        if (bookCount == 0) {
            lbBookCount.setManaged(false);
            lbBookCount.setVisible(false);
        } else {
            lbBookCount.setManaged(true);
            lbBookCount.setVisible(true);
            lbBookCount.setText(String.format("%d条预约", bookCount));
        }

        // Slot length in minutes, from the first booking-setting row's meal time, or 60 when no
        // setting row exists.
        int periodTime = 0;

        if (CateAppManager.getInstance().getCateTableManager().getBookSettingTable().getFirstData() != null) {
            periodTime = CateAppManager.getInstance().getCateTableManager().getBookSettingTable().getFirstData().getMealTime();
        } else {
            periodTime = 60;
        }

        // A conflict adds the class, and the else branch uses removeAll, which strips every copy,
        // including any added by earlier initView calls on this cell.
        if (bookRecordData != null &&
                CateAppManager.getInstance().getCateTableManager().getBookRecordTable().isExistConflictBookTime(bookRecordData.getBookTime(), periodTime, item.getId())) {

            rootPane.getStyleClass().add("vbox-root");
        } else {
            rootPane.getStyleClass().removeAll("vbox-root");
        }


    }
}
