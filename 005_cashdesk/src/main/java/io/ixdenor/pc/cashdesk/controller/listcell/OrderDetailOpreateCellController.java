/*
 * Renders one order-detail row in a return-selection list and lets the user step the number of
 * units requested for cancellation. The minus and plus click handlers change applyCancelCount
 * directly on the OrderDetailData, keep it between 0 and the item count, and colour the figure
 * orange while it is above zero. After each accepted change, a ProductReturnController that was
 * found at initialize and is showing gets its reasons reinitialised. That links this cell's edits
 * to that dialog's state.
 */
package io.ixdenor.pc.cashdesk.controller.listcell;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.cell.MXListCellController;
import com.drasatro.javafx.core.MXController;

import io.ixdenor.pc.cashdesk.controller.dialog.ProductReturnController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;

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
     * Looked up once in initialize; it may be null, which both click handlers check before using
     * it.
     */
    private ProductReturnController returnController;

    public void initialize(URL location, ResourceBundle resources) {
        returnController = MXController.getController(ProductReturnController.class);
    }


    @Override
    public void initView(int index, OrderDetailData data, boolean selected) {
        // The shown index is one-based, so list position 0 shows 1.
        lbIndex.setText(String.valueOf(index + 1));
        lbName.setText(data.getProductName());
        lbAmount.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(data.getTrueAmount())));
        lbCount.setText(String.valueOf(data.getCount()));
        lbApplyCancelCount.setText(String.valueOf(data.getApplyCancelCount()));
        // Orange marks a row with units requested for cancellation; zero uses the default dark
        // grey.
        if (data.getApplyCancelCount() > 0) {
            lbApplyCancelCount.setStyle("-fx-text-fill: #ED622C;");
        } else {
            lbApplyCancelCount.setStyle("-fx-text-fill: #333333;");
        }

        // Handlers are reassigned on every initView, replacing earlier ones, so a click always
        // acts on the data from the latest call.
        lbMunus.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                // At zero the decrement is refused with a toast, so the count never goes negative.
                if (data.getApplyCancelCount() != 0) {
                    data.setApplyCancelCount(data.getApplyCancelCount() - 1);
                    lbApplyCancelCount.setText(String.valueOf(data.getApplyCancelCount()));
                    if (data.getApplyCancelCount() > 0) {
                        lbApplyCancelCount.setStyle("-fx-text-fill: #ED622C;");
                    } else {
                        lbApplyCancelCount.setStyle("-fx-text-fill: #333333;");
                    }
                    // The return dialog's reasons are refreshed only when it exists and is open.
                    if(returnController != null && returnController.isShowing()){
                        returnController.initReason();
                    }
                } else {
                    CateDialogHelper.showToastDialog("退菜数量不能低于 0 !", 1);
                }
            }
        });

        lbAdd.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                // Increments only while units remain. E.g. with count 3 and applyCancelCount 3,
                // nothing remains, so the next click shows the toast.
                if (data.getCount() - data.getApplyCancelCount() > 0) {
                    data.setApplyCancelCount(data.getApplyCancelCount() + 1);
                    lbApplyCancelCount.setText(String.valueOf(data.getApplyCancelCount()));
                    if (data.getApplyCancelCount() > 0) {
                        lbApplyCancelCount.setStyle("-fx-text-fill: #ED622C;");
                    } else {
                        lbApplyCancelCount.setStyle("-fx-text-fill: #333333;");
                    }
                    if(returnController != null && returnController.isShowing()){
                        returnController.initReason();
                    }
                } else {
                    CateDialogHelper.showToastDialog("退菜数量不能超过菜品最大数量!", 1);
                }
            }
        });
    }
}
