/*
 * Fills one row of a booking search result with table type, party size, phone, contact, status and
 * creation time, plus an icon for the booking source. Both source icons are loaded once in
 * initialize and reused for every item this cell shows, so initialize must run before initView.
 */
package io.ixdenor.pc.cashdesk.controller.listcell;

import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.cell.MXListCellController;
import com.drasatro.javafx.manager.MXResourcesManager;

import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.table.BookRecordData;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class BookSearchRecordDetailCellController implements MXListCellController<BookRecordData> {
  public static final String PANE_NAME = "listcell/book_search_record_detail_list_cell";

  @FXML
  private Label lbTableType;
  @FXML
  private Label lbPeopleCount;
  @FXML
  private Label lbPhone;
  @FXML
  private Label lbBookName;
  @FXML
  private Label lbBookStatus;
  @FXML
  private Label lbCreateTime;
  @FXML
  private ImageView imgFrom;

  private Image imageOnLine;
  private Image imageOffLine;

  public void initialize(URL location, ResourceBundle resources) {
    imageOnLine = MXResourcesManager.getDataImage("order_source_wechat_label.png");
    imageOffLine = MXResourcesManager.getDataImage("order_source_master_cashier_label.png");
  }

  @Override
  public void initView(int index, BookRecordData bookRecordData, boolean empty) {

    lbTableType.setText(bookRecordData.getTableTypeName());
    lbPeopleCount.setText(String.valueOf(bookRecordData.getPeopleNum()));
    lbPhone.setText(bookRecordData.getCellphone());
    // Only the online and offline book types set the icon. Any other type leaves whatever image
    // the view already holds.
    if (bookRecordData.getBookType() == ApplicationConfig.BOOK_TYPE_ON_LINE) {
      imgFrom.setImage(imageOnLine);
    } else if (bookRecordData.getBookType() == ApplicationConfig.BOOK_TYPE_OFF_LINE) {
      imgFrom.setImage(imageOffLine);
    }
    lbBookName.setText(bookRecordData.getContacts());
    // The status value must be a valid index into ApplicationConfig.BOOK_STATUS.
    lbBookStatus.setText(ApplicationConfig.BOOK_STATUS[bookRecordData.getBookStatus()]);
    // The wait-list style class is added for wait-list bookings and otherwise removed with
    // removeAll, which drops every copy. This matters because add does not check whether the class
    // is already present when the cell is redrawn.
    if (bookRecordData.getBookStatus() == ApplicationConfig.BOOK_STATUS_WAIT_LIST) {
      lbBookStatus.getStyleClass().add("label-wait-list");
    } else {
      lbBookStatus.getStyleClass().removeAll("label-wait-list");
    }
    lbCreateTime.setText(MXUtilsDateTime.date2String(bookRecordData.getCreateTime().getTime(), "yyyy-MM-dd HH:mm"));
  }
}
