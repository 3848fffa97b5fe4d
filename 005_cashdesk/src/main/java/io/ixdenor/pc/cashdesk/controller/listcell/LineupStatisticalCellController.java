/*
 * Displays one row of queue statistics from a LineupStatistical record: code, date, numbers taken,
 * diners, dining rate and the counts per order source. Each initView call copies every value
 * straight into its label; nothing is computed or cached between rows.
 */
package io.ixdenor.pc.cashdesk.controller.listcell;

import com.drasatro.javafx.cell.MXListCellController;

import io.ixdenor.pc.cashdesk.model.data.LineupStatistical;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class LineupStatisticalCellController implements MXListCellController<LineupStatistical> {
    
    public static final String PANE_NAME = "listcell/lineup_statistical_list_cell";
    
    @FXML // fx:id="labelLineupStatisticalListCode"
    private Label labelLineupStatisticalListCode;

    @FXML // fx:id="labelLineupStatisticalListDate"
    private Label labelLineupStatisticalListDate;
    
    @FXML // fx:id="labelLineupStatisticalListTakeNoCount"
    private Label labelLineupStatisticalListTakeNoCount;

    @FXML // fx:id="labelLineupStatisticalListDiningCount"
    private Label labelLineupStatisticalListDiningCount;

    @FXML // fx:id="labelLineupStatisticalListDiningRate"
    private Label labelLineupStatisticalListDiningRate;

    @FXML // fx:id="labelLineupStatisticalListWeachat"
    private Label labelLineupStatisticalListWeachat;

    @FXML // fx:id="labelLineupStatisticalListPC"
    private Label labelLineupStatisticalListPC;

    @FXML // fx:id="labelLineupStatisticalListPhone"
    private Label labelLineupStatisticalListPhone;

    /**
     * Nothing needs preparing here, because no label text is used as a template.
     */
    public void initialize(URL location, ResourceBundle resources) {
    }

    @Override
    public void initView(int index, LineupStatistical item, boolean empty) {

        // Numeric values are converted with String.valueOf; wrapping them in a StringBuilder does
        // not change the text.
        labelLineupStatisticalListCode.setText(new StringBuilder(String.valueOf(item.getCode())).toString());
        labelLineupStatisticalListDate.setText(item.getTime());
        labelLineupStatisticalListTakeNoCount.setText(new StringBuilder(String.valueOf(item.getTakeNoCount())).toString());

        labelLineupStatisticalListDiningCount.setText(new StringBuilder(String.valueOf(item.getDiningCount())).toString());
        // The dining rate is taken as an already formatted string, not derived from the
        // take-number and dining counts shown beside it.
        labelLineupStatisticalListDiningRate.setText(item.getDiningRate());
        // The three source counts fill the WeChat, PC and phone labels in that order.
        labelLineupStatisticalListWeachat.setText(new StringBuilder(String.valueOf(item.getWeachatCount())).toString());
        labelLineupStatisticalListPC.setText(new StringBuilder(String.valueOf(item.getPcCount())).toString());
        labelLineupStatisticalListPhone.setText(new StringBuilder(String.valueOf(item.getPhoneCount())).toString());

    }

}
