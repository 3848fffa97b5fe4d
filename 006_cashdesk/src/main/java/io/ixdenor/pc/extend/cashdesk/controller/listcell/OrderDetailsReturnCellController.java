/*
 * Shows one item in the return list. initView stores the item in curData, and the FXML handlers
 * goMinus, goPlus and onChooseReason act on that stored item. The return count is kept between 0
 * and count. A chosen cancel reason is written onto the item.
 */
package io.ixdenor.pc.extend.cashdesk.controller.listcell;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.cell.MXListCellController;

import io.ixdenor.pc.extend.cashdesk.controller.dialog.CancelProductReasonController;
import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.model.table.DictReasonData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class OrderDetailsReturnCellController implements MXListCellController<OrderDetailData> {

    //退菜
    public static final String PANE_NAME = "listcell/order_detail_return_cell";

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
     * The price pattern comes from lbPrice's FXML text. It is kept here because initView
     * overwrites that text.
     */
    private String priceText;

    /**
     * Set by initView. The handlers below read it, so they need initView to have run first.
     */
    private OrderDetailData curData;

    public void initialize(URL location, ResourceBundle resources) {
        priceText = lbPrice.getText();
    }

    @Override
    public void initView(int index, OrderDetailData item, boolean empty) {
        curData = item;
        lbCode.setText(String.valueOf(index+1));
        lbName.setText(item.getProductName());
        lbCount.setText(String.valueOf(item.getCount()));
        lbBackCount.setText(String.valueOf(item.getApplyCancelCount()));
        // A negative trueAmount is shown as "0.00". Any other amount is formatted by
        // bigDecimal2String_2 and passed into the stored pattern.
        lbPrice.setText(String.format(priceText, item.getTrueAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? "0.00" : MXUtilsBigDecimal.bigDecimal2String_2(item.getTrueAmount())));
    }

    @FXML
    public void goMinus(){
        // The guard keeps the count from dropping below 0. The label is rewritten even when
        // nothing changed.
        if(curData.getApplyCancelCount()>0){
            curData.minusApplyCancelCount();
        }
        lbBackCount.setText(String.valueOf(curData.getApplyCancelCount()));
    }

    @FXML
    public void goPlus(){
        // With count 2 and 2 already applied the guard fails, so the count stays at 2.
        if(curData.getApplyCancelCount()<curData.getCount()){
            curData.plusApplyCancelCount();
        }
        lbBackCount.setText(String.valueOf(curData.getApplyCancelCount()));
    }

    @FXML
    public void onChooseReason(){
        // The listener reads curData when it fires, not when the dialog opens. It copies the
        // chosen reason's id and text onto that item.
        CateDialogHelper.showDialog(CancelProductReasonController.class)
                .setReasonChooseListener(new CancelProductReasonController.CancelProductSelectListener() {
                    @Override
                    public void onListening(DictReasonData dictReason) {
                        curData.setCancelReasonId(dictReason.getId());
                        curData.setCancelReasonText(dictReason.getReason());
                    }
                });
    }

}
