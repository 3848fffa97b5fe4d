/*
 * Shows a summary of the pending takeout order held in CateSerializableManager and submits it on
 * confirm. Each opening fills the labels and the detail list from the current takeout order, but
 * only when that order exists and its detail list is non-empty. Confirm submits the order through
 * the restaurant worker, returns to the main pane and clears the pending takeout order and its
 * details before closing.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.cell.MXListCell;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeData;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;

public class ConfirmTakeoutOrderDialog extends MXDialogController {

    public static String PANE_NAME = "dialog/confirm_takeout_order";

    @FXML
    private ListView<OrderDetailData> lvTakeoutOrderDetail;
    @FXML
    private Label lbCreateTime;
    @FXML
    private Label lbDeliveryTime;
    @FXML
    private Label lbOrderAmount;
    @FXML
    private Label lbTel;
    @FXML
    private Label lbRemark;
    @FXML
    private Label lbAddress;
    private String lbOrderAmountText;
    private ObservableList <OrderDetailData> orderDetailDataList;
    private OrderInfoData orderInfoData;

    @Override
    protected void onCreate() {
        // The label's initial text is kept as a format template containing %s; reading it again
        // after the first setText would lose the template.
        lbOrderAmountText=lbOrderAmount.getText();
        lvTakeoutOrderDetail.setCellFactory(MXListCell.forListView(OrderDetailData.class, "listcell/takeout_order_detail_list_cell"));
    }

    @Override
    protected void onStartRepeat() {
        orderInfoData=CateSerializableManager.getInstance().getCurrTakeoutOrderInfoData();
        // With no pending order or no detail lines, the labels keep whatever they showed before.
        if (orderInfoData!=null) {
            ArrayList<OrderDetailData> currOrderDetailList = CateSerializableManager.getInstance().getCurTakeoutOrderDetailList();
            if (currOrderDetailList != null && currOrderDetailList.size() > 0) {
                // The creation time is the moment the dialog is shown, not a time stored on the
                // order.
                lbCreateTime.setText(MXUtilsDateTime.getCurrentDate("yyyy-MM-dd HH:mm:ss"));
                // Keeps the first 16 characters of the booking time's toString(); throws if that
                // string is shorter.
                lbDeliveryTime.setText(orderInfoData.getBookingTime().toString().substring(0, 16));
                // Formatted as "telephone(nickname)".
                lbTel.setText(String.format("%s(%s)", orderInfoData.getTelephone(), orderInfoData.getNickname()));

                OrderInfoData takeoutOrder = CateSerializableManager.getInstance().getCurrTakeoutOrderInfoData();
                // Total = discounted amount over all detail lines + freight + package amount,
                // formatted with two decimals. For example, 50 + 5 + 2 is shown as 57.00. The
                // order is read again through the same getter as orderInfoData.
                lbOrderAmount.setText(String.format(lbOrderAmountText, MXUtilsBigDecimal.bigDecimal2String_2(OrderInfoData.getAllAmountWithPrivilege(currOrderDetailList).add(takeoutOrder.getFreight()).add(takeoutOrder.getPackageAmount()))));
                if (orderInfoData.getRemark() != null && !orderInfoData.getRemark().isEmpty()) {
                    lbRemark.setText(orderInfoData.getRemark());
                } else {
                    // A null or empty remark is shown as "无".
                    lbRemark.setText("无");
                }
                lbAddress.setText(orderInfoData.getAddress());

                orderDetailDataList = FXCollections.observableArrayList(currOrderDetailList);
                lvTakeoutOrderDetail.setItems(orderDetailDataList);
            }
        }
    }


    @FXML
    public void onConfirm(){
        // Uses the order loaded when the dialog was shown, but reads the detail list from the
        // manager again at confirm time.
        if (orderInfoData!=null){
            ArrayList<OrderDetailData> orderDetailDataArrayList=CateSerializableManager.getInstance().getCurTakeoutOrderDetailList();
            OrderTradeData orderTradeData = new OrderTradeData();
            CateAppManager.getInstance().getRestaurantWorker().takeoutOrderSubmit(orderTradeData, orderInfoData, orderDetailDataArrayList,
                    CateSerializableManager.getInstance().getCurStaffAccountData(), "", "");
            CateAppManager.getInstance().go2MainPane();
            // Cleared after submitting, so a later opening finds no pending takeout order and
            // leaves the labels unchanged.
            CateSerializableManager.getInstance().setCurrTakeoutOrderInfoData(null);
            CateSerializableManager.getInstance().setCurTakeoutOrderDetailList(null);
            close();

        }
    }

    @FXML
    public void onCancel(){
        close();
    }



}
