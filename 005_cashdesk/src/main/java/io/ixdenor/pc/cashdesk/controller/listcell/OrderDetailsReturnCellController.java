/*
 * Shows one row of a product-return list, with index, name, ordered count, requested return count
 * and a price filled into the label's FXML pattern. It also offers FXML actions to step the return
 * count and pick a cancel reason. initView stores the row's item in curData, and goMinus, goPlus
 * and onChooseReason all act on it. initView must therefore run before any of these actions.
 */
package io.ixdenor.pc.cashdesk.controller.listcell;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.cell.MXListCellController;

import io.ixdenor.pc.cashdesk.controller.dialog.CancelProductReasonController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.model.table.DictReasonData;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class OrderDetailsReturnCellController implements MXListCellController<OrderDetailData> {

    public final static String PANE_NAME = "listcell/order_detail_return_cell";

    @FXML
    private Label lbCode;
    @FXML
    private Label lbName;
    @FXML
    private Label lbCount;
    @FXML
    private Label lbBackCount;
    @FXML
    private Label lbPrice;

    /**
     * The text lbPrice had when FXML loaded, used as a format pattern on each initView.
     */
    private String priceText;


    /**
     * The item from the latest initView; each action method changes this object.
     */
    private OrderDetailData curData;

    public void initialize(URL location, ResourceBundle resources) {
        priceText = lbPrice.getText();
    }

    @Override
    public void initView(int index, OrderDetailData item, boolean empty) {
        curData = item;
        lbCode.setText(String.valueOf(index + 1));
        lbName.setText(item.getProductName());
        lbCount.setText(String.valueOf(item.getCount()));
        lbBackCount.setText(String.valueOf(item.getApplyCancelCount()));
        // A negative true amount is shown as 0.00; otherwise it is formatted with two decimals.
        lbPrice.setText(String.format(priceText, item.getTrueAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? "0.00" : MXUtilsBigDecimal.bigDecimal2String_2(item.getTrueAmount())));
    }


    @FXML
    public void goMinus() {
        // At zero, nothing changes, but the label is still rewritten from the data.
        if (curData.getApplyCancelCount() > 0) {
            curData.minusApplyCancelCount();
        }
        lbBackCount.setText(String.valueOf(curData.getApplyCancelCount()));
    }

    @FXML
    public void goPlus() {
        // Capped at the ordered count. E.g. count 2 and return count 2 leaves the value at 2.
        if (curData.getApplyCancelCount() < curData.getCount()) {
            curData.plusApplyCancelCount();
        }
        lbBackCount.setText(String.valueOf(curData.getApplyCancelCount()));
    }

    @FXML
    public void onChooseReason() {
        // The listener writes the chosen reason's id and text onto whichever item curData holds
        // when the choice is made.
        CateDialogHelper.showDialog(CancelProductReasonController.class).setReasonChooseListener(new CancelProductReasonController.CancelProductSelectListener() {
            @Override
            public void onListening(DictReasonData dictReason) {
                curData.setCancelReasonId(dictReason.getId());
                curData.setCancelReasonText(dictReason.getReason());
            }
        });
    }
}
