/*
 * Shows one table type's queue state: its name, how many numbers have been taken, and the number
 * now being served. The FXML text of the two count labels is used as format templates. These are
 * captured lazily on the first initView call rather than in initialize.
 */
package io.ixdenor.pc.extend.cashdesk.controller.listcell;

import com.drasatro.javafx.cell.MXListCellController;

import io.ixdenor.pc.extend.cashdesk.model.data.LineupTableType;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class LineupTableTypeCellController implements MXListCellController<io.ixdenor.pc.extend.cashdesk.model.data.LineupTableType>{

	public static final String PANE_NAME = "listcell/lineup_table_type_list_cell";
	
	@FXML private Label labelTableType;
	@FXML private Label labelTableTypeTakeNo;
	@FXML private Label labelTableTypeCurrentTakeNo;
	
	private String labelTableTypeTakeNoText;
	private String labelTableTypeCurrentTakeNoText;
	
	public void initialize(URL location, ResourceBundle resources) {
	}
	
	@Override
	public void initView(int index, LineupTableType item, boolean empty) {
		// The null check makes each capture happen only once. Later calls reuse the saved pattern
		// instead of the text already formatted by an earlier call.
		if (labelTableTypeTakeNoText == null) labelTableTypeTakeNoText = labelTableTypeTakeNo.getText();
		if (labelTableTypeCurrentTakeNoText == null) labelTableTypeCurrentTakeNoText = labelTableTypeCurrentTakeNo.getText();
		labelTableType.setText(item.getTableName());
		labelTableTypeTakeNo.setText(String.format(labelTableTypeTakeNoText, item.getCount()));
		// An empty current number shows "--". "".equals tolerates null, and a null value is passed
		// to format unchanged.
		labelTableTypeCurrentTakeNo.setText(String.format(labelTableTypeCurrentTakeNoText, "".equals(item.getCurrentNo())?"--":item.getCurrentNo()));
	}
}
