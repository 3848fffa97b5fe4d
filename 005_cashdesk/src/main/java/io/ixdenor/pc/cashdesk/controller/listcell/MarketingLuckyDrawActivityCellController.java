/*
 * Binds one lucky-draw activity to a list cell: it shows the activity name, and it sets the status
 * label's text and style class from whether the status equals 1.
 */
package io.ixdenor.pc.cashdesk.controller.listcell;

import com.drasatro.javafx.cell.MXListCellController;

import io.ixdenor.pc.cashdesk.model.table.MarketLuckyDrawActivityData;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class MarketingLuckyDrawActivityCellController implements MXListCellController<MarketLuckyDrawActivityData> {

    @FXML
    private Label name, status;

    public final static String PANE_NAME = "listcell/marketing_luckydraw_activity_list_cell";

    public void initialize(URL location, ResourceBundle resources) {

    }

    @Override
    public void initView(int index, MarketLuckyDrawActivityData item, boolean empty) {
        name.setText(item.getActivityName());
        // A status of exactly 1 gets the running text and style. Every other value gets the
        // stopped ones. The opposite class is removed before the new one is added, so the label
        // never carries both classes when initView runs again on this controller for another item.
        if (item.getStatus() == 1) {
            status.setText("抢购中");
            status.getStyleClass().removeAll("label-status-stop");
            status.getStyleClass().add("label-status-doing");
        } else {
            status.setText("停止抢购");
            status.getStyleClass().removeAll("label-status-doing");
            status.getStyleClass().add("label-status-stop");
        }

    }

}
