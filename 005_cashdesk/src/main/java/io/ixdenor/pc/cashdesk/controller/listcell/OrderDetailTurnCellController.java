/*
 * Renders one order-detail row in a transfer list, where the user steps turnCount, the number of
 * units to move. The handlers change turnCount directly on the OrderDetailData, keep it between 0
 * and the item count, and colour it orange while it is above zero. After every click, whether
 * accepted or refused, the handlers look up TurnProduct_2Controller and, if found, call refresh1.
 * The dialog is therefore redrawn from the data these cells have just changed.
 */
package io.ixdenor.pc.cashdesk.controller.listcell;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.cell.MXListCellController;
import com.drasatro.javafx.core.MXController;

import io.ixdenor.pc.cashdesk.controller.dialog.TurnProduct_2Controller;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;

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


    /**
     * Nothing to prepare; the dialog controller is looked up on each click instead of cached here.
     */
    public void initialize(URL location, ResourceBundle resources) {

    }


    @Override
    public void initView(int index, OrderDetailData data, boolean selected) {
        // The shown index is one-based.
        lbIndex.setText(String.valueOf(index + 1));
        lbName.setText(data.getProductName());
        lbAmount.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(data.getTrueAmount())));
        lbCount.setText(String.valueOf(data.getCount()));
        lbTurnCount.setText(String.valueOf(data.getTurnCount()));
        // Orange marks units selected for transfer; zero uses the default dark grey.
        if (data.getTurnCount() > 0) {
            lbTurnCount.setStyle("-fx-text-fill: #ED622C;");
        } else {
            lbTurnCount.setStyle("-fx-text-fill: #333333;");
        }

        // Reassigned on each initView, so the handler acts on the data from the latest call.
        lbMunus.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                // At zero the decrement is refused with a toast, so turnCount never goes negative.
                if (data.getTurnCount() != 0) {
                    data.setTurnCount(data.getTurnCount() - 1);
                    lbTurnCount.setText(String.valueOf(data.getTurnCount()));
                    if (data.getTurnCount() > 0) {
                        lbTurnCount.setStyle("-fx-text-fill: #ED622C;");
                    } else {
                        lbTurnCount.setStyle("-fx-text-fill: #333333;");
                    }
                } else {
                    CateDialogHelper.showToastDialog("转菜数量不能低于 0 !", 1);
                }
                // Runs after both branches, so a refused click still triggers refresh1.
                if (MXController.getController(TurnProduct_2Controller.class) != null) {
                    MXController.getController(TurnProduct_2Controller.class).refresh1();
                }
            }
        });

        lbAdd.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                // Increments only while untransferred units remain. E.g. with count 2 and
                // turnCount 2, the remainder is 0 and the toast is shown.
                if (data.getCount() - data.getTurnCount() > 0) {
                    data.setTurnCount(data.getTurnCount() + 1);
                    lbTurnCount.setText(String.valueOf(data.getTurnCount()));
                    if (data.getTurnCount() > 0) {
                        lbTurnCount.setStyle("-fx-text-fill: #ED622C;");
                    } else {
                        lbTurnCount.setStyle("-fx-text-fill: #333333;");
                    }
                } else {
                    CateDialogHelper.showToastDialog("转菜数量不能超过菜品最大数量!", 1);
                }
                if (MXController.getController(TurnProduct_2Controller.class) != null) {
                    MXController.getController(TurnProduct_2Controller.class).refresh1();
                }
            }
        });
    }
}
