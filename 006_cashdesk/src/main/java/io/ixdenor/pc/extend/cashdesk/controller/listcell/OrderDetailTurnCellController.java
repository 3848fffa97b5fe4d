/*
 * Shows one order item in the transfer list and lets the user change how many units to transfer
 * with minus and plus labels. Clicks change turnCount directly on the OrderDetailData and keep it
 * between 0 and count. After each change the count label is restyled. After every click, accepted
 * or rejected, the TurnProduct_2Controller is refreshed if one is found.
 */
package io.ixdenor.pc.extend.cashdesk.controller.listcell;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.cell.MXListCellController;
import com.drasatro.javafx.core.MXController;

import io.ixdenor.pc.extend.cashdesk.controller.dialog.TurnProduct_2Controller;
import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;

public class OrderDetailTurnCellController implements MXListCellController<OrderDetailData> {

    public static final String PANE_NAME = "listcell/order_detail_turn_list_cell";
    @FXML
    private Label lbIndex;
    @FXML
    private Label lbName;
    @FXML
    private Label lbAmount;
    @FXML
    private Label lbCount;
    @FXML
    private Label lbTurnCount;
    @FXML
    private Label lbMunus;
    @FXML
    private Label lbAdd;

    public void initialize(URL location, ResourceBundle resources) {

    }

    @Override
    public void initView(int index, OrderDetailData data, boolean selected) {
        // index is zero-based and is shown one-based.
        lbIndex.setText(String.valueOf(index + 1));
        lbName.setText(data.getProductName());
        //金额
        lbAmount.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(data.getTrueAmount())));
        lbCount.setText(String.valueOf(data.getCount()));
        lbTurnCount.setText(String.valueOf(data.getTurnCount()));
        // A non-zero count is drawn orange and zero is drawn dark grey. Both handlers repeat this
        // after each change.
        if(data.getTurnCount()>0){
            lbTurnCount.setStyle("-fx-text-fill: #ED622C;");
        }else{
            lbTurnCount.setStyle("-fx-text-fill: #333333;");
        }
        //-
        lbMunus.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                // Lower bound: at 0 a toast is shown and turnCount stays 0.
                if (data.getTurnCount() != 0) {
                    data.setTurnCount(data.getTurnCount()-1);
                    lbTurnCount.setText(String.valueOf(data.getTurnCount()));
                    if(data.getTurnCount()>0){
                        lbTurnCount.setStyle("-fx-text-fill: #ED622C;");
                    }else{
                        lbTurnCount.setStyle("-fx-text-fill: #333333;");
                    }
                } else {
                    CateDialogHelper.showToastDialog("转菜数量不能低于 0 !", 1);
                }

                //刷新转菜弹窗
                if(MXController.getController(TurnProduct_2Controller.class)!=null){
                    MXController.getController(TurnProduct_2Controller.class).refresh1();
                }
            }
        });

        //+
        lbAdd.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                // Upper bound: with count 2 and turnCount 2 the difference is 0, so a toast is
                // shown and nothing changes.
                if (data.getCount() - data.getTurnCount()>0) {
                    data.setTurnCount(data.getTurnCount()+1);
                    lbTurnCount.setText(String.valueOf(data.getTurnCount()));
                    if(data.getTurnCount()>0){
                        lbTurnCount.setStyle("-fx-text-fill: #ED622C;");
                    }else{
                        lbTurnCount.setStyle("-fx-text-fill: #333333;");
                    }
                } else {
                    CateDialogHelper.showToastDialog("转菜数量不能超过菜品最大数量!", 1);
                }

                //刷新转菜弹窗
                if(MXController.getController(TurnProduct_2Controller.class)!=null){
                    MXController.getController(TurnProduct_2Controller.class).refresh1();
                }
            }
        });
    }
}
