/*
 * Shows one business-time period for the table chosen in the booking-allocation dialog. The period
 * name is stacked one character per line, and below it are that table's bookings within the period
 * on the booking's date, each drawn as a start–end range. initView calls showRecord, which loads
 * the list and builds a PageBack pager. showRecordData then draws the current page into a
 * three-column grid. The up and down buttons redraw only after the pager reports a page change.
 * Ranges overlapping the booking being allocated get an extra conflict style.
 */
package io.ixdenor.pc.cashdesk.controller.flowcell;

import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.cell.MXPaneCellController;
import com.drasatro.javafx.core.MXController;

import io.ixdenor.pc.cashdesk.controller.dialog.BookAllocationTableController;
import io.ixdenor.pc.cashdesk.core.PageBack;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.model.table.BookRecordData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchBusinessTimeData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchTableData;

import java.sql.Timestamp;
import java.util.ArrayList;

import javafx.fxml.FXML;
import javafx.geometry.HPos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.GridPane;

public class BookTimeCellController extends MXPaneCellController<SubbranchBusinessTimeData> {

    public static final String PANE_NAME = "flowcell/book_time_flow_cell";

    @FXML
    private Label lbName;
    @FXML
    private GridPane gpTime;
    @FXML
    private Button btnTimeUp;
    @FXML
    private Button btnTimeDown;

    private PageBack<BookRecordData> pageBackRecord;

    /**
     * Page size handed to PageBack; with three columns per row, eight records fill rows 0 to 2 as
     * 3, 3 and 2 labels.
     */
    private int MAX_RECORD_COUNT = 8;

    private ArrayList<BookRecordData> recordDatas;

    /**
     * The booking being allocated, read from the dialog in showRecord; while it is null,
     * showRecordData returns without drawing.
     */
    private BookRecordData bookRecordData;

    @Override
    public void initView(int position) {
        lbName.setText(getName(getData().getName()));
        lbName.setTooltip(new Tooltip(lbName.getText()));
        showRecord();
    }

    /**
     * 把名字的每个字分行显示
     *
     * @param name 名字
     * @return 换行显示处理
     */
    private String getName(String name) {
        // For "ABC" the loop appends "A\n", "B\n", then "C" with no trailing newline, giving three
        // lines. An empty name yields "".
        char[] s = name.toCharArray();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length; i++) {
            if (i != s.length - 1) {
                sb.append(String.format("%s\n", s[i]));
            } else if (i == s.length - 1) {
                sb.append(s[i]);
            }
        }
        return sb.toString();
    }

    /**
     * 显示当天的预约流程
     */
    private void showRecord() {

        if (MXController.getController(BookAllocationTableController.class) != null) {
            bookRecordData = MXController.getController(BookAllocationTableController.class).getBookRecordData();
            // The query window is the period's start and end times with ":00" appended for
            // seconds, on the booking's date, for the table currently selected in the dialog.
            SubbranchTableData curTableData = MXController.getController(BookAllocationTableController.class).getCurTableData();

            recordDatas = CateAppManager.getInstance().getCateTableManager().getBookRecordTable()
                    .getDataByTableIdAndBookTime(MXUtilsDateTime.date2String(bookRecordData.getBookTime().getTime(), "yyyy-MM-dd"),
                            String.format("%s:00", getData().getStartTime()), String.format("%s:00", getData().getEndTime()), curTableData.getId());

            // A new PageBack is built on every showRecord call, so page position is not carried
            // over from an earlier initView.
            pageBackRecord = new PageBack<>(MAX_RECORD_COUNT, btnTimeUp, btnTimeDown);
            showRecordData();
        }

    }

    /**
     * 把数据进行显示
     */
    private void showRecordData() {
        if (bookRecordData == null) return;

        // The full list is handed to the pager on each draw, and the labels are then built from
        // pageBackRecord.target, the slice for the current page.
        pageBackRecord.initPageData(recordDatas);

        int periodTime = 0;

        if (CateAppManager.getInstance().getCateTableManager().getBookSettingTable().getFirstData() != null) {
            periodTime = CateAppManager.getInstance().getCateTableManager().getBookSettingTable().getFirstData().getMealTime();
        } else {
            periodTime = 60;
        }

        // The grid is cleared first so labels from a previous page do not stay under the new ones.
        gpTime.getChildren().clear();
        for (int i = 0; i < pageBackRecord.target.size(); i++) {
            BookRecordData data = pageBackRecord.target.get(i);
            // The end time is start plus periodTime minutes in milliseconds; for example, 18:30
            // with a 60-minute period shows "18:30-19:30".
            Label time = new Label(String.format("%s-%s"
                    , MXUtilsDateTime.date2String(data.getBookTime().getTime(), "HH:mm"),
                    MXUtilsDateTime.date2String(data.getBookTime().getTime() + periodTime * 60 * 1000, "HH:mm")));
            time.getStyleClass().add("label-book-time");

            if (isIncludeTime(bookRecordData.getBookTime(), data.getBookTime(), periodTime)) {
                time.getStyleClass().add("label-book-time-conflict");
            }

            // Item i goes to column i % 3, row i / 3; for example, i = 4 lands at column 1, row 1.
            gpTime.add(time, i % 3, i / 3);
            GridPane.setHalignment(time, HPos.RIGHT);
        }
    }

    /**
     * 判断在当前时间内是否有其他预约的时间段穿插
     *
     * @param bookTime   预约的时间
     * @param busyTime   其他预约的时间
     * @param periodTime 预约的时段长度
     * @return true 或者false
     */
    private boolean isIncludeTime(Timestamp bookTime, Timestamp busyTime, int periodTime) {
        // Both intervals have the same length, and the result is true when either start lies
        // inside the other interval. Because the end bound is inclusive in two clauses, touching
        // slots also count. A booking at 18:00 and a busy slot at 19:00, both 60 minutes long,
        // match the fourth clause, since 19:00 > 18:00 and 19:00 <= 19:00. Identical start times
        // match the first clause.
        boolean isInclude = false;
        long bookStartTime = bookTime.getTime();
        long bookEndTime = bookTime.getTime() + periodTime * 60 * 1000;

        long busyStartTime = busyTime.getTime();
        long busyEndTime = busyTime.getTime() + periodTime * 60 * 1000;

        if (bookStartTime >= busyStartTime && bookStartTime < busyEndTime ||
                bookStartTime > busyStartTime && bookStartTime <= busyEndTime ||
                busyStartTime >= bookStartTime && busyStartTime < bookEndTime ||
                busyStartTime > bookStartTime && busyStartTime <= bookEndTime) {
            isInclude = true;

        }
        return isInclude;

    }

    @FXML
    public void onTimeUp() {
        // pageUp and pageDown report whether the page moved; the grid is rebuilt only in that
        // case.
        if (pageBackRecord.pageUp()) {
            showRecordData();
        }
    }

    @FXML
    public void onTimeDown() {
        if (pageBackRecord.pageDown()) {
            showRecordData();
        }
    }
}
