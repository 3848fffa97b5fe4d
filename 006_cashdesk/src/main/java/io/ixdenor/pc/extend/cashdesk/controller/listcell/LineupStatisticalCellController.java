/*
 * Shows one row of queue statistics from a LineupStatistical item, each value written straight
 * into its own label. initialize does nothing, so initView does all the work on each call.
 */
package io.ixdenor.pc.extend.cashdesk.controller.listcell;

import com.drasatro.javafx.cell.MXListCellController;

import io.ixdenor.pc.extend.cashdesk.model.data.LineupStatistical;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class LineupStatisticalCellController implements MXListCellController<LineupStatistical>{

	public static final String PANE_NAME = "listcell/lineup_statistical_list_cell";
	@FXML private Label labelLineupStatisticalListCode;
	@FXML private Label labelLineupStatisticalListDate;
	@FXML private Label labelLineupStatisticalListTakeNoCount;
	@FXML private Label labelLineupStatisticalListDiningCount;
	@FXML private Label labelLineupStatisticalListDiningRate;
	@FXML private Label labelLineupStatisticalListWeachat;
	@FXML private Label labelLineupStatisticalListPC;
	@FXML private Label labelLineupStatisticalListPhone;
	
	public void initialize(URL location, ResourceBundle resources) {
	}
	
	@Override
	public void initView(int index, LineupStatistical item, boolean empty) {
		// The row number is index plus one, so the first row shows 1.
		labelLineupStatisticalListCode.setText(String.valueOf(index+1));
		labelLineupStatisticalListDate.setText(item.getTime());
		labelLineupStatisticalListTakeNoCount.setText(String.valueOf(item.getTakeNoCount()));
		labelLineupStatisticalListDiningCount.setText(String.valueOf(item.getDiningCount()));
		// Both the date and the dining rate arrive as ready-made strings and are shown without
		// change; the counts are turned to text with String.valueOf.
		labelLineupStatisticalListDiningRate.setText(item.getDiningRate());
		labelLineupStatisticalListWeachat.setText(String.valueOf(item.getWeachatCount()));
		labelLineupStatisticalListPC.setText(String.valueOf(item.getPcCount()));
		labelLineupStatisticalListPhone.setText(String.valueOf(item.getPhoneCount()));
	}
	
}
