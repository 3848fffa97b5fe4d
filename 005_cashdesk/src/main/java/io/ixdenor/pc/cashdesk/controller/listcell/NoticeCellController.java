/*
 * Renders a notice title with a coloured dot: read notices get a gray dot and dimmer text, unread
 * ones an orange dot and dark text. Both branches set both styles, so a reused cell never keeps
 * the previous notice's look.
 */
package io.ixdenor.pc.cashdesk.controller.listcell;

import com.drasatro.javafx.cell.MXListCellController;
import com.drasatro.javafx.database.MixunTableData;

import io.ixdenor.pc.cashdesk.model.table.AppNoticeData;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

/**
 * @Description 类描述：消息
 */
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
		if (item.getIsRead()==MixunTableData.TRUE) {
			hboxPoint.setStyle("-fx-background-color: #B0B0B0;");
			lbTitle.setStyle("-fx-text-fill: #666666;");
		} else {
			hboxPoint.setStyle("-fx-background-color: #ED612C;");
			lbTitle.setStyle("-fx-text-fill: #333333;");
		}
		lbTitle.setText(item.getTitle());
	}

}
