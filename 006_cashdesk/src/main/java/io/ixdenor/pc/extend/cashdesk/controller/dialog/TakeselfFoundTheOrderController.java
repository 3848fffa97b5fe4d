/*
 * Shows one self-pickup order and lets the cashier act on it. setOrderInfo must run first: it
 * stores the order, fills the labels from templates saved in onCreate, sets button labels by
 * delivery and pay status, and loads the item list. Each button handler reads the stored order's
 * statuses and either shows a toast or sends an ActionOrderOperate with an action code over the
 * "cate" socket client. Only the paid re-checkout path instead hands the order to the checkout
 * pane. refresh redraws the dialog when a list of orders holding the same id arrives.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.cell.MXListCell;
import com.drasatro.javafx.view.dialog.MXDialogController;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.core.MixunSocketData;

import io.ixdenor.pc.extend.cashdesk.controller.checkout.CheckoutController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.system.ConfirmController;
import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionOrderOperate;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;

import java.sql.Timestamp;
import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.layout.HBox;

/**
 * 弹出对话框 -> 自助找单
 */
@SuppressWarnings("unused")
public class TakeselfFoundTheOrderController extends MXDialogController {

    public static String PANE_NAME = "dialog/takeself_found_the_order";

    @FXML
    private ListView<OrderDetailData> listViewOrderInfo;

    @FXML
    private Label labelTakeName, labelTelPhone, labelOrderNumber, labelAmount;

    @FXML
    private Label labelCreateTime, labelBookingTime;

    /**
     * Label texts from the FXML, kept as String.format templates because setOrderInfo overwrites
     * the labels themselves.
     */
    private String labelTakeNameText, labelTelPhoneText, labelOrderNumberText, labelAmountText;

    private String labelCreateTimeText, labelBookingTimeText;

    @FXML
    private Label labelStatus, labelCheckOutStatus;

    @FXML
    private Button buttonCheckOut, buttonTakeOrder;

    private OrderInfoData orderInfoData;
    @FXML
    private Button buttonPrint;
    @FXML
    private Button buttonExtension;
    @FXML
    HBox hboxBottom;

    @Override
    protected void onCreate() {
        // Taken once here so that later setOrderInfo calls format the original template, not text
        // already filled in.
        labelTakeNameText = labelTakeName.getText();
        labelTelPhoneText = labelTelPhone.getText();
        labelOrderNumberText = labelOrderNumber.getText();
        labelAmountText = labelAmount.getText();
        labelCreateTimeText = labelCreateTime.getText();
        labelBookingTimeText = labelBookingTime.getText();
        listViewOrderInfo.setCellFactory(MXListCell.forListView(OrderDetailData.class, "listcell/takeself_found_order_details_list_cell"));
    }

    public void setOrderInfo(OrderInfoData orderInfoData) {
        this.orderInfoData = orderInfoData;
        // Deliver status is used as a 1-based index, so it must be at least 1 and within the
        // ORDER_STATUS array.
        labelStatus.setText(ApplicationConfig.ORDER_STATUS[orderInfoData.getDeliverStatus() - 1]);
        labelTakeName.setText(String.format(labelTakeNameText, orderInfoData.getNickname()));
        labelTelPhone.setText(String.format(labelTelPhoneText, orderInfoData.getTelephone()));
        // Shows only the last seven digits of the id, e.g. 98765432101 gives 5432101; an id of
        // fewer than seven digits makes substring throw.
        labelOrderNumber.setText(String.format(labelOrderNumberText, String.valueOf(orderInfoData.getId()).substring(String.valueOf(orderInfoData.getId()).length() - 7, String.valueOf(orderInfoData.getId()).length())));
        labelAmount.setText(String.format(labelAmountText, MXUtilsBigDecimal.bigDecimal2String_2(OrderInfoData.getAllAmountWithPrivilege(orderInfoData.getOrderDetailDatas()))));
        labelCreateTime.setText(String.format(labelCreateTimeText, MXUtilsDateTime.date2String(orderInfoData.getCreateTime().getTime(), "yyyy-MM-dd HH:mm")));
        labelBookingTime.setText(String.format(labelBookingTimeText, MXUtilsDateTime.date2String(orderInfoData.getBookingTime().getTime(), "yyyy-MM-dd HH:mm")));

        //订单是待接单时不显示续期和打印按钮
        if (orderInfoData.getDeliverStatus() == 1) {
            buttonPrint.setManaged(false);
            buttonExtension.setManaged(false);
            buttonPrint.setVisible(false);
            buttonExtension.setVisible(false);
            buttonTakeOrder.setText("确定接单");
            buttonCheckOut.setText("拒绝接单");
        } else {
            buttonPrint.setManaged(true);
            buttonExtension.setManaged(true);
            buttonPrint.setVisible(true);
            buttonExtension.setVisible(true);
            buttonTakeOrder.setText("确认取餐");
            if (orderInfoData.getDeliverStatus() == 4) {
                buttonTakeOrder.setText("已取餐");
            } else {
                buttonTakeOrder.setText("取餐");
            }
        }

        switch (orderInfoData.getPayStatus()){
            case 3://已收银
                labelCheckOutStatus.setText("已收银");
                labelCheckOutStatus.getStyleClass().add("label-check-out-no");
                labelCheckOutStatus.getStyleClass().removeAll("label-check-out-no");
                // A pending order keeps its reject label instead of the pay-status label.
                if (orderInfoData.getDeliverStatus() != 1){
                    buttonCheckOut.setText("重新结账");
                }
                break;
            default://待结账
                labelCheckOutStatus.setText("未收银");
                labelCheckOutStatus.getStyleClass().add("label-check-out-no");
                labelCheckOutStatus.getStyleClass().removeAll("label-check-out-no");
                if (orderInfoData.getDeliverStatus() != 1) {
                    buttonCheckOut.setText("收银");
                }
                break;
        }
        // The action bar is hidden when order status or deliver status is 3, and shown again
        // otherwise so reuse of the dialog restores it.
        if(orderInfoData.getOrderStatus() == 3 || orderInfoData.getDeliverStatus() == 3){
            hboxBottom.setManaged(false);
            hboxBottom.setVisible(false);
        }else{
            hboxBottom.setManaged(true);
            hboxBottom.setVisible(true);
        }

        // A new list replaces the old items on each call.
        listViewOrderInfo.setItems(FXCollections.observableArrayList(orderInfoData.getOrderDetailDatas()));
    }

    @FXML
    public void onConfirmTake() {
        // A pending order is sent with code 6 and the dialog stays open.
        if(orderInfoData.getDeliverStatus() == 1){
            ActionOrderOperate actionOrderOperate = new ActionOrderOperate();
            actionOrderOperate.setOrderInfoData(orderInfoData);
            actionOrderOperate.setActionCode(6);
            MixunSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new MixunSocketData().setAction(24024).setData(actionOrderOperate));
        }else{
            // Checks run in order: unpaid first, then status 5, then status 4; only an order
            // passing all three is sent with code 7 and closes the dialog.
            if(orderInfoData.getPayStatus()!=3){ //未结账不能进行 取餐操作
                CateDialogHelper.showToastDialog("未结账不能进行取餐操作，请先结账。", 1);
            }else if (orderInfoData.getDeliverStatus() == 5) {
                CateDialogHelper.showToastDialog("已取消的订单不能进行取餐操作", 1);
            } else if (orderInfoData.getDeliverStatus() == 4) {
                CateDialogHelper.showToastDialog("该订单已做取餐处理了", 1);
            } else {
                ActionOrderOperate actionOrderOperate = new ActionOrderOperate();
                actionOrderOperate.setOrderInfoData(orderInfoData);
                actionOrderOperate.setActionCode(7);
                MixunSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new MixunSocketData().setAction(24024).setData(actionOrderOperate));
                close();
            }
        }

        // Runs on every path, including those that only showed a toast.
        CateAppManager.getInstance().syncCurrentControl();
    }

    @FXML
    public void onCheckOut() {
        // A pending order is only sent after the cashier confirms; cancelling the dialog sends
        // nothing.
        if (orderInfoData.getDeliverStatus() == 1){
            ActionOrderOperate actionOrderOperate = new ActionOrderOperate();
            actionOrderOperate.setOrderInfoData(orderInfoData);
            String message = "";
            // A nonzero trade id selects a different confirmation text from the resource bundle.
            if (orderInfoData.getTradeId()!=0){
                message = MXUtilsResources.getDefaultResourceBundle().getString("tips_cancel_order_wx");
            }else{
                message = MXUtilsResources.getDefaultResourceBundle().getString("tips_cancel_order_normal");
            }
            CateDialogHelper.showConfirmDialog(getDialog(), message, new ConfirmController.ConfirmListener() {
                @Override
                public void onSubmit() {
                    actionOrderOperate.setActionCode(2);
                    // This request uses action 2115, unlike the other operations in this class,
                    // which use 24024.
                    MixunSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new MixunSocketData().setAction(2115).setData(actionOrderOperate));
                }

                @Override
                public void onCancel() {

                }
            });
        }else{
            // An unpaid, non-pending order is sent with code 1 and the current work record id.
            if (orderInfoData.getPayStatus()!=3) {//未结账需要进行结账
                ActionOrderOperate actionOrderOperate = new ActionOrderOperate();
                actionOrderOperate.setOrderInfoData(orderInfoData);
                actionOrderOperate.setActionCode(1);
                actionOrderOperate.setWorkRecordId(CateSerializableManager.getInstance().getCurWorkRecordData().getId());
                MixunSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new MixunSocketData().setAction(24024).setData(actionOrderOperate));
            } else {//已结账则进入重新结账界面
                // Deliver status 3 or 5 cannot be re-checked out, and the dialog stays open.
                if (orderInfoData.getDeliverStatus() == 3 || orderInfoData.getDeliverStatus() == 5) {
                    CateDialogHelper.showToastDialog("该订单不能进行重新结账", 1);
                    return;
                }
                ArrayList<OrderInfoData> currOrderInfoDataList = new ArrayList<>();
                if (currOrderInfoDataList != null) {
                    currOrderInfoDataList.clear();
                    // The shared current-order list is emptied so the checkout pane receives only
                    // this order.
                    CateSerializableManager.getInstance().getCurOrderInfoDatas().clear();
                }
                currOrderInfoDataList.add(orderInfoData);
                CateSerializableManager.getInstance().getCurOrderInfoDatas().addAll(currOrderInfoDataList);
                // Switching the root pane to checkout comes before close, once the shared list
                // already holds the order.
                CateAppManager.getInstance().initRootPaneByFxmlName(CheckoutController.PANE_NAME);
                close();
            }
        }

    }

    @FXML
    public void onPrint() {
        // Deliver status 3 is refused with a toast asking to accept the order first; every other
        // status is sent for printing.
        if (orderInfoData.getDeliverStatus() == 3){
            CateDialogHelper.showToastDialog("该订单还没接单，请先接单", 1);
        }else{
            ActionOrderOperate actionOrderOperate = new ActionOrderOperate();
            // When the self_take_split_order print setting exists, the request carries
            // local_printer as its split target.
            if (CateSerializableManager.getInstance().existPrintSetting("self_take_split_order")){
                actionOrderOperate.setSplitIp("local_printer");
            }
            actionOrderOperate.setOrderInfoData(orderInfoData);
            actionOrderOperate.setActionCode(4);
            MixunSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new MixunSocketData().setAction(24024).setData(actionOrderOperate));
        }
    }

    @FXML
    public void onExtension() {
        // Only statuses other than 3, 4 and 5 open the delay dialog; each of those three gets its
        // own toast.
        if (orderInfoData.getDeliverStatus() == 3){
            CateDialogHelper.showToastDialog("该订单还没接单，请先接单", 1);
        }else if (orderInfoData.getDeliverStatus() == 4) {
            CateDialogHelper.showToastDialog("该订单已取餐，不能做延期操作", 1);
        } else if (orderInfoData.getDeliverStatus() == 5) {
            CateDialogHelper.showToastDialog("该订单已取消，不能做延期操作", 1);
        } else {
            CateDialogHelper.showDialog(TakeselfDelayTakeMealsController.class, getDialog())
                    .setTakeselfDelayTakeMealsListener(new TakeselfDelayTakeMealsController.TakeselfDelayTakeMealsListener() {
                        @Override
                        public void onConfirm(Timestamp bookingTime) {
                            // The new time is written into the stored order before sending code 3,
                            // but the labels show it only after setOrderInfo runs again.
                            orderInfoData.setBookingTime(bookingTime);
                            ActionOrderOperate actionOrderOperate = new ActionOrderOperate();
                            actionOrderOperate.setOrderInfoData(orderInfoData);
                            actionOrderOperate.setActionCode(3);
                            MixunSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new MixunSocketData().setAction(24024).setData(actionOrderOperate));
                        }
                    });
        }

    }

    @FXML
    public void onCancel() {
        close();
    }

    /**
     * Null entries are skipped; each entry whose id matches the stored order re-renders the dialog
     * and becomes the stored order.
     */
    public void refresh(ArrayList<OrderInfoData> orderInfoDatas) {
        for (OrderInfoData orderInfoData : orderInfoDatas) {
            if (orderInfoData != null && this.orderInfoData.getId() == orderInfoData.getId()) {
                setOrderInfo(orderInfoData);
            }
        }
    }
}
