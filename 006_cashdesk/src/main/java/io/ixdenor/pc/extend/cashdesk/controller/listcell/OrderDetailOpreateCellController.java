/*
 * Shows one order item in the return-count list and lets the user change how many units to return
 * with minus and plus labels. Clicks change applyCancelCount directly on the OrderDetailData and
 * keep it between 0 and count. After each change the count label is restyled. If the
 * ProductReturnController found in initialize is showing, it is asked to rebuild its reasons.
 */
package io.ixdenor.pc.extend.cashdesk.controller.listcell;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.cell.MXListCellController;
import com.drasatro.javafx.core.MXController;

import io.ixdenor.pc.extend.cashdesk.controller.dialog.ProductReturnController;
import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;

public class OrderDetailOpreateCellController implements MXListCellController<OrderDetailData> {

    public static final String PANE_NAME = "listcell/order_detail_opreate_list_cell";
    @FXML
    private Label lbIndex;
    @FXML
    private Label lbName;
    @FXML
    private Label lbAmount;
    @FXML
    private Label lbCount;
    @FXML
    private Label lbApplyCancelCount;
    @FXML
    private Label lbMunus;
    @FXML
    private Label lbAdd;

    /**
     * Looked up once in initialize. It may be null, so both handlers check it before use.
     */
    private ProductReturnController returnController;

    public void initialize(URL location, ResourceBundle resources) {
        OrderDetailOpreateCellController.this.returnController=MXController.getController(ProductReturnController.class);
    }

    @Override
    public void initView(int index, OrderDetailData data, boolean selected) {
        // index is zero-based and is shown one-based.
        lbIndex.setText(String.valueOf(index + 1));
        lbName.setText(data.getProductName());
        //金额
        lbAmount.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(data.getTrueAmount())));
        lbCount.setText(String.valueOf(data.getCount()));
        lbApplyCancelCount.setText(String.valueOf(data.getApplyCancelCount()));
        // A non-zero count is drawn orange and zero is drawn dark grey. Both handlers repeat this
        // after each change.
        if(data.getApplyCancelCount()>0){
            lbApplyCancelCount.setStyle("-fx-text-fill: #ED622C;");
        }else{
            lbApplyCancelCount.setStyle("-fx-text-fill: #333333;");
        }
        //-
        lbMunus.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                // Lower bound: at 0 a toast is shown and nothing changes.
                if (data.getApplyCancelCount() != 0) {
                    data.setApplyCancelCount(data.getApplyCancelCount()-1);
                    lbApplyCancelCount.setText(String.valueOf(data.getApplyCancelCount()));
                    if(data.getApplyCancelCount()>0){
                        lbApplyCancelCount.setStyle("-fx-text-fill: #ED622C;");
                    }else{
                        lbApplyCancelCount.setStyle("-fx-text-fill: #333333;");
                    }
                    //更新原因
                    if(returnController!=null&&returnController.isShowing()){
                        OrderDetailOpreateCellController.this.returnController.initReason();
                    }
                } else {
                    CateDialogHelper.showToastDialog("退菜数量不能低于 0 !", 1);
                }
            }
        });

        //+
        lbAdd.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                // Upper bound: with count 3 and 3 already applied the difference is 0, so a toast
                // is shown and the count stays at 3.
                if (data.getCount() - data.getApplyCancelCount()>0) {
                    data.setApplyCancelCount(data.getApplyCancelCount()+1);
                    lbApplyCancelCount.setText(String.valueOf(data.getApplyCancelCount()));
                    if(data.getApplyCancelCount()>0){
                        lbApplyCancelCount.setStyle("-fx-text-fill: #ED622C;");
                    }else{
                        lbApplyCancelCount.setStyle("-fx-text-fill: #333333;");
                    }
                    //更新原因
                    if(returnController!=null&&returnController.isShowing()){
                        OrderDetailOpreateCellController.this.returnController.initReason();
                    }
                } else {
                    CateDialogHelper.showToastDialog("退菜数量不能超过菜品最大数量!", 1);
                }
            }
        });
    }
}
