/*
 * Fills one booking-record cell from the record returned by getData(). It masks the middle of the
 * phone number and picks a source icon from the booking type. It formats the creation and booking
 * times to the minute and shows a status badge whose text and style both come from the booking
 * status. The cell keeps no state between initView calls.
 */
package io.ixdenor.pc.cashdesk.controller.flowcell;

import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.cell.MXPaneCellController;
import com.drasatro.javafx.manager.MXResourcesManager;

import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.table.BookRecordData;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;

public class BookRecordCellController extends MXPaneCellController<BookRecordData> {


    public static final String PANE_NAME = "flowcell/book_record_flow_cell";

    @FXML
    private Label lbPhone;
    @FXML
    private Label lbTableName;
    @FXML
    private Label lbCreateTime;
    @FXML
    private Label lbTakeTime;
    @FXML
    private Label lbStatus;

    /**
     * Inline badge styles indexed by booking status, kept in step with the text array
     * ApplicationConfig.BOOK_STATUS. Both arrays are indexed by the same getBookStatus() value,
     * and this one has seven entries, for statuses 0 to 6.
     */
    private String[] BOOK_STATUS = {
            "-fx-background-color: #ED622C;-fx-text-fill: white ;",
            "-fx-background-color: #E99400;-fx-text-fill: white ;",
            "-fx-background-color: #0096FF;-fx-text-fill: white ;",
            "-fx-background-color: #333333;-fx-text-fill: white ;",
            "-fx-background-color: #5B83AA;-fx-text-fill: white ;",
            "-fx-background-color: #FFFFFF;-fx-border-color: #D0D0D0;-fx-text-fill: #333333 ;",
            "-fx-background-color: #D9D9D9;-fx-text-fill: #333333"};

    @Override
    public void initView(int position) {
        BookRecordData item = getData();

        // A null or empty phone takes the else branch, which blanks both the text and the icon. A
        // non-empty phone gets masked and may get an icon.
        if (item.getCellphone() != null && !item.getCellphone().isEmpty()) {

            StringBuffer buffer = new StringBuffer(item.getCellphone());

            // Characters at indexes 3 to 6 become four asterisks, so "12345678901" shows as
            // "123****8901".
            lbPhone.setText(buffer.replace(3, 7, "****").toString());

            // Only types 1 to 4 set an icon; any other type clears the graphic.
            switch (item.getBookType()) {
                case 1:
                    lbPhone.setGraphic(new ImageView(MXResourcesManager.getDataImage("order_source_wechat_label.png")));
                    break;
                case 2:
                    lbPhone.setGraphic(new ImageView(MXResourcesManager.getDataImage("order_source_master_cashier_label.png")));
                    break;
                case 3:
                    lbPhone.setGraphic(new ImageView(MXResourcesManager.getDataImage("order_source_point_machine_label.png")));
                    break;
                case 4:
                    lbPhone.setGraphic(new ImageView(MXResourcesManager.getDataImage("payment_way_alipay_label.png")));
                    break;
                default:
                    lbPhone.setGraphic(null);
                    break;
            }

        } else {
            lbPhone.setText("");
            lbPhone.setGraphic(null);
        }

        lbTableName.setText(item.getTableTypeName());
        // Both times are formatted from epoch milliseconds with pattern yyyy-MM-dd HH:mm, after a
        // fixed order-time or booking-time prefix.
        lbCreateTime.setText(String.format("下单时间:%s", MXUtilsDateTime.date2String(item.getCreateTime().getTime(), "yyyy-MM-dd HH:mm")));
        lbTakeTime.setText(String.format("预约时间:%s", MXUtilsDateTime.date2String(item.getBookTime().getTime(), "yyyy-MM-dd HH:mm")));
        // Text and style are looked up with the same status index, so the badge wording and colour
        // always come from the same row.
        lbStatus.setText(ApplicationConfig.BOOK_STATUS[item.getBookStatus()]);
        lbStatus.setStyle(BOOK_STATUS[item.getBookStatus()]);
    }
}
