/*
 * Renders one notice title as a row, with a coloured dot that marks whether the notice has been
 * read.
 */
package io.ixdenor.pc.extend.cashdesk.controller.listcell;

import com.drasatro.javafx.cell.MXListCellController;
import com.drasatro.javafx.database.MixunTableData;

import io.ixdenor.pc.extend.cashdesk.model.table.AppNoticeData;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

public class NoticeCellController implements MXListCellController<AppNoticeData> {

	public static final String PANE_NAME = "listcell/notice_list_cell";

	@FXML
	private Label lbTitle;

	@FXML
	private HBox hboxPoint;

	public void initialize(URL location, ResourceBundle resources) {

	}

	@Override
	public void initView(int index, AppNoticeData item, boolean empty) {
		// Both branches set the full inline style, so each call replaces whatever style the
		// previous item left. Read notices get a grey dot and lighter text; unread ones get an
		// orange dot and darker text.
		if (item.getIsRead() == MixunTableData.TRUE) {
			hboxPoint.setStyle("-fx-background-color: #B0B0B0;");
			lbTitle.setStyle("-fx-text-fill: #666666;");
		} else {
			hboxPoint.setStyle("-fx-background-color: #ED612C;");
			lbTitle.setStyle("-fx-text-fill: #333333;");
		}
		lbTitle.setText(item.getTitle());
	}

}
