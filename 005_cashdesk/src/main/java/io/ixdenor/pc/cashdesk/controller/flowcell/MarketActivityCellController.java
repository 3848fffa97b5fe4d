/*
 * Shows a marketing activity row for two data types, second-kill and lucky draw. Each sets the
 * activity name and a status badge whose text and background color depend on whether the activity
 * is enabled. Data of any other CateTableData type leaves both labels unchanged.
 */
package io.ixdenor.pc.cashdesk.controller.flowcell;

import com.drasatro.javafx.cell.MXSelectedCellController;

import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.CateTableData;
import io.ixdenor.pc.cashdesk.model.table.MarketLuckyDrawActivityData;
import io.ixdenor.pc.cashdesk.model.table.MarketSecondKillActivityData;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

/**
 * 市场营销
 */
public class MarketActivityCellController extends MXSelectedCellController<CateTableData> {

    public static final String PANE_NAME = "flowcell/market_activity_flow_cell";

    @FXML
    private Label lbActivityName;
    @FXML
    private Label lbStatus;


    @Override
    public void initView(int position) {
        CateTableData item = getData();
        if(item instanceof MarketSecondKillActivityData){
            MarketSecondKillActivityData secondKillActivityData = (MarketSecondKillActivityData) item;
            lbActivityName.setText(secondKillActivityData.getActivityName());
            // Enabled is tested against the application constant: enabled gets the red buying
            // label, and any other status gets the blue stopped label.
            if(secondKillActivityData.getStatus() == ApplicationConfig.MARKET_KILL_ACTIVITY_ENABLED){
                lbStatus.setText("抢购中");
                lbStatus.setStyle("-fx-background-color: -mx-color-red;");
            }else{
                lbStatus.setText("停止抢购");
                lbStatus.setStyle("-fx-background-color: -mx-color-blue;");
            }
        }else if(item instanceof MarketLuckyDrawActivityData){
            MarketLuckyDrawActivityData  luckyDrawActivityData = (MarketLuckyDrawActivityData ) item;
            lbActivityName.setText(luckyDrawActivityData.getActivityName());
            // Here the status is compared with the literal 1: a status of 1 gives the red label,
            // and any other value gives the blue one.
            if(luckyDrawActivityData.getStatus() == 1){
                lbStatus.setText("抢购中");
                lbStatus.setStyle("-fx-background-color: -mx-color-red;");
            }else{
                lbStatus.setText("停止抢购");
                lbStatus.setStyle("-fx-background-color: -mx-color-blue;");
            }
        }
    }
}
