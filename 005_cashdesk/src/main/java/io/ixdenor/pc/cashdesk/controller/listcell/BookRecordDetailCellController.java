/*
 * Fills one row of a booking list: position, booking and creation times, table type and name,
 * party size, phone, contact, a source badge and a coloured status label. The row number comes
 * from the record's position in the list held by MainBookController, when that controller exists
 * and contains the record, so numbering follows that list rather than the cell index. Long table
 * texts are split over two lines by insert.
 */
package io.ixdenor.pc.cashdesk.controller.listcell;

import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.cell.MXListCellController;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.manager.MXResourcesManager;

import io.ixdenor.pc.cashdesk.controller.main.MainBookController;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.table.BookRecordData;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;

public class BookRecordDetailCellController implements MXListCellController<BookRecordData> {
  public static final String PANE_NAME = "listcell/book_record_detail_list_cell";

  @FXML
  private Label lbIndex;
  @FXML
  private Label lbBookTime;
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
  private Label lbTableName;
  @FXML
  private Button btnOrderFrom;

  // Status label styles, indexed by book status
  private String BOOK_STATUS[] = {"-fx-background-color: #ED622C;-fx-text-fill: white ;"
      , "-fx-background-color: #E99400;-fx-text-fill: white ;"
      , "-fx-background-color: #0096FF;-fx-text-fill: white ;"
      , "-fx-background-color: #333333;-fx-text-fill: white ;"
      , "-fx-background-color: #5B83AA;-fx-text-fill: white ;"
      , "-fx-background-color: #FFFFFF;-fx-border-color: #D0D0D0;-fx-text-fill: #333333 ;"
      , "-fx-background-color: #D9D9D9;-fx-text-fill: #333333"};

  public void initialize(URL location, ResourceBundle resources) {

  }

  @Override
  public void initView(int index, final BookRecordData bookRecordData, boolean empty) {
    // Fallback numbering from the cell index. It is kept when the main booking controller is
    // absent or the record is not in its list.
    lbIndex.setText(String.valueOf(index + 1));
    if (MXController.getController(MainBookController.class) != null) {
      ObservableList<BookRecordData> bookRecordDatas = MXController.getController(MainBookController.class).getObBookRecord();
      // indexOf matches with equals, and -1 means not found, which keeps the fallback.
      if (bookRecordDatas.indexOf(bookRecordData) > -1) {
        lbIndex.setText(String.valueOf(bookRecordDatas.indexOf(bookRecordData) + 1));
      }
    }
    // The newline in the pattern puts the date above the time.
    lbBookTime.setText(MXUtilsDateTime.date2String(bookRecordData.getBookTime().getTime(), "yyyy-MM-dd\nHH:mm"));
    lbTableType.setText(insert(bookRecordData.getTableTypeName()));
    // Table id 0 is shown as a dash, so no table name is read for it.
    if (bookRecordData.getTableId() == 0) {
      lbTableName.setText("——");
    } else {
      lbTableName.setText(insert(bookRecordData.getTableName()));
    }

    lbPeopleCount.setText(String.valueOf(bookRecordData.getPeopleNum()));

    lbPhone.setText(bookRecordData.getCellphone());

    // Book types 1 to 4 each pick a source badge. Any other value clears the button's style.
    switch (bookRecordData.getBookType()) {
      case 1:
        btnOrderFrom.setStyle(String.format("-fx-background-image: url(%s)",
            MXResourcesManager.getDataImageURL("order_source_wechat_label.png")));
        break;
      case 2:
        btnOrderFrom.setStyle(String.format("-fx-background-image: url(%s)",
            MXResourcesManager.getDataImageURL("order_source_master_cashier_label.png")));
        break;
      case 3:
        btnOrderFrom.setStyle(String.format("-fx-background-image: url(%s)",
            MXResourcesManager.getDataImageURL("order_source_point_machine_label.png")));
        break;
      case 4:
        btnOrderFrom.setStyle(String.format("-fx-background-image: url(%s)",
            MXResourcesManager.getDataImageURL("payment_way_alipay_label.png")));
        break;
      default:
        btnOrderFrom.setStyle("");
        break;
    }

    lbBookName.setText(bookRecordData.getContacts());

    // The status value indexes both ApplicationConfig.BOOK_STATUS for the text and the local style
    // array, so it must be valid in each. The local array has seven entries, 0 to 6, and any other
    // value throws ArrayIndexOutOfBoundsException.
    lbBookStatus.setText(ApplicationConfig.BOOK_STATUS[bookRecordData.getBookStatus()]);
    lbBookStatus.setStyle(BOOK_STATUS[bookRecordData.getBookStatus()]);
    lbCreateTime.setText(MXUtilsDateTime.date2String(bookRecordData.getCreateTime().getTime(), "yyyy-MM-dd\nHH:mm"));
  }

  // Breaks texts longer than 6 characters into two lines
  private String insert(String str) {
    // Null or empty input gives an empty string.
    if (str == null || str.isEmpty() || str.length() == 0) {
      return "";
    }
    // Above six characters a newline goes in at half the length, rounded down. "ABCDEFGH" (8)
    // becomes "ABCD\nEFGH", and a 7-character text splits after its third character.
    if (str.length() > 6) {
      StringBuffer sb = new StringBuffer(str);
      if (sb.length() > str.length() / 2) {
        sb.insert(str.length() / 2, "\n");
      }
      return sb.toString();
    } else {
      return str;
    }
  }
}
