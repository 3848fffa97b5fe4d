/*
 * Shows one self-pickup order in a dialog and lets staff act on it by its delivery and pay status:
 * accept or refuse it, take payment or pay again, confirm pickup, print it, or move the booking
 * time. setOrderInfo fills the labels and list, picks the button texts and decides which controls
 * show. Each action reads the stored order, checks its statuses, then calls the restaurant worker
 * or updates the order tables and asks the app to sync. Updates to the order info table come back
 * through the observer set in onControl, which redraws the dialog with the stored order.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.cell.MXListCell;
import com.drasatro.javafx.observer.MXDataObserverFx;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.controller.checkout.CheckoutController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeData;

import java.sql.Timestamp;
import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.layout.HBox;

public class TakeselfFoundTheOrderController extends MXDialogController {
    public static String PANE_NAME = "dialog/takeself_found_the_order";
    @FXML
    private ListView<OrderDetailData> listViewOrderInfo;
    @FXML
    private Label labelTakeName;
    @FXML
    private Label labelTelPhone;
    @FXML
    private Label labelOrderNumber;
    @FXML
    private Label labelAmount;
    @FXML
    private Label labelCreateTime;
    @FXML
    private Label labelBookingTime;
    private String labelTelPhoneText;
    private String labelOrderNumberText;
    private String labelAmountText;
    private String labelCreateTimeText;
    private String labelBookingTimeText;

    @FXML
    private Label labelStatus;
    @FXML
    private Label labelCheckOutStatus;
    @FXML
    private Button buttonCheckOut;
    @FXML
    private Button buttonTakeOrder;
    private OrderInfoData orderInfoData;

    @FXML
    Button buttonPrint;
    @FXML
    Button buttonExtension;
    @FXML
    HBox hboxBottom;


    @Override
    protected void onCreate() {
        // The labels' initial FXML texts are kept as String.format templates. This must run before
        // setOrderInfo overwrites the labels, or the placeholders would be lost.
        labelTelPhoneText = labelTelPhone.getText();
        labelOrderNumberText = labelOrderNumber.getText();
        labelAmountText = labelAmount.getText();
        labelCreateTimeText = labelCreateTime.getText();
        labelBookingTimeText = labelBookingTime.getText();
        listViewOrderInfo.setCellFactory(MXListCell.forListView(OrderDetailData.class, "listcell/takeself_found_order_details_list_cell"));
    }

    @Override
    protected void onControl() {
        // Any change to the order info table redraws the dialog with the stored order, so
        // setOrderInfo must have been called before the table changes. This is how updates made by
        // the actions below show up here.
        addObservable(CateAppManager.getInstance().getCateTableManager().getOrderInfoTable().getTableObservable(), (MXDataObserverFx) tableDatas ->
                setOrderInfo(orderInfoData)
        );
    }

    public void setOrderInfo(OrderInfoData orderInfoData) {

        this.orderInfoData = orderInfoData;
        // ORDER_STATUS is read at deliverStatus - 1, so delivery status 1 gives entry 0; the
        // status must be at least 1.
        labelStatus.setText(ApplicationConfig.ORDER_STATUS[orderInfoData.getDeliverStatus() - 1]);
        labelTakeName.setText(String.format("取 餐 人:%s", orderInfoData.getNickname()));
        labelTelPhone.setText(String.format(labelTelPhoneText, orderInfoData.getTelephone()));
        // Shows the last seven digits of the id, e.g. 123456789 becomes 3456789; the id needs at
        // least seven digits.
        labelOrderNumber.setText(String.format(labelOrderNumberText, String.valueOf(orderInfoData.getId()).substring(String.valueOf(orderInfoData.getId()).length() - 7, String.valueOf(orderInfoData.getId()).length())));
        // The total is worked out from the order's detail rows as they are now in the detail
        // table, not from a stored total.
        labelAmount.setText(String.format(labelAmountText, OrderInfoData.getAllAmountWithPrivilege(CateAppManager.getInstance().getCateTableManager().getOrderDetailTable().findDataListByOrderId(orderInfoData.getId()))));
        labelCreateTime.setText(String.format(labelCreateTimeText, MXUtilsDateTime.date2String(orderInfoData.getCreateTime().getTime(), "yyyy-MM-dd HH:mm")));
        labelBookingTime.setText(String.format(labelBookingTimeText, MXUtilsDateTime.date2String(orderInfoData.getBookingTime().getTime(), "yyyy-MM-dd HH:mm")));
        // For an order not yet accepted, print and extension are hidden and unmanaged, so they
        // take no space. The two main buttons become accept and refuse.
        if (orderInfoData.getDeliverStatus() == ApplicationConfig.DELIVER_STATUS_WAITING_LIST) {//还没接单
            buttonPrint.setManaged(false);
            buttonExtension.setManaged(false);
            buttonPrint.setVisible(false);
            buttonExtension.setVisible(false);
            buttonTakeOrder.setText("确定接单");
            buttonCheckOut.setText("拒绝接单");
        } else {//接单了
            //已接单
            buttonPrint.setManaged(true);
            buttonExtension.setManaged(true);
            buttonPrint.setVisible(true);
            buttonExtension.setVisible(true);
            buttonTakeOrder.setText("确认取餐");
            // The take button's final label depends on whether the order has already been picked
            // up; the label set just above is always replaced.
            if (orderInfoData.getDeliverStatus() == ApplicationConfig.DELIVER_STATUS_COMPLETE) {//已取餐
                buttonTakeOrder.setText("已取餐");
            } else {//未取餐
                buttonTakeOrder.setText("取餐");
            }
        }
        //支付状态显示不同
        switch (orderInfoData.getPayStatus()) {
            case 3: {//已结账
                labelCheckOutStatus.setText("已收银");
                labelCheckOutStatus.getStyleClass().add("label-check-out-no");
                labelCheckOutStatus.getStyleClass().removeAll("label-check-out-no");
                // The checkout button is only relabelled once the order is accepted. A waiting
                // order keeps its refuse label.
                if (orderInfoData.getDeliverStatus() != ApplicationConfig.DELIVER_STATUS_WAITING_LIST) {
                    buttonCheckOut.setText("重新结账");
                }
            }
            break;
            default: {
                labelCheckOutStatus.setText("未收银");
                labelCheckOutStatus.getStyleClass().removeAll("label-check-out-no");
                labelCheckOutStatus.getStyleClass().add("label-check-out-no");
                if (orderInfoData.getDeliverStatus() != ApplicationConfig.DELIVER_STATUS_WAITING_LIST) {
                    buttonCheckOut.setText("收银");
                }
            }
            break;
        }
        // A cancelled or refused order has no actions left, so the whole bottom bar is hidden and
        // takes no space.
        if (orderInfoData.getOrderStatus() == ApplicationConfig.ORDER_STATUS_CANCEL || orderInfoData.getDeliverStatus() == ApplicationConfig.DELIVER_STATUS_REFUSE_ORDERED) {
            hboxBottom.setManaged(false);
            hboxBottom.setVisible(false);
        } else {
            hboxBottom.setManaged(true);
            hboxBottom.setVisible(true);
        }

        // The detail rows are fetched again here for the list, apart from the fetch used for the
        // total.
        listViewOrderInfo.setItems(FXCollections.observableArrayList(CateAppManager.getInstance().getCateTableManager().getOrderDetailTable().findDataListByOrderId(orderInfoData.getId())));
    }

    @FXML
    public void onConfirmTake() {
        // Waiting order: it is accepted through the worker, using its trade record and the current
        // staff id.
        if (orderInfoData.getDeliverStatus() == ApplicationConfig.DELIVER_STATUS_WAITING_LIST) {
            //未接单：确认接单
            CateAppManager.getInstance().getRestaurantWorker().confirmSelfTakeOrder(orderInfoData, CateAppManager.getInstance().getCateTableManager().getOrderTradeTable().findDataById(orderInfoData.getTradeId()), CateSerializableManager.getInstance().getCurStaffAccountData().getId());
        } else {
            // Pickup needs full payment first. The cancelled and already-picked-up cases are only
            // checked after that.
            if (orderInfoData.getPayStatus() != ApplicationConfig.PAY_STATUS_COMPLETE_PAY) {
                //未收银就确认取餐提醒该订单未收银
                CateDialogHelper.showToastDialog("未结账不能进行取餐操作，请先结账。", 1);
            } else {
                if (orderInfoData.getDeliverStatus() == ApplicationConfig.DELIVER_STATUS_CANCEL) {
                    CateDialogHelper.showToastDialog("已取消的订单不能进行取餐操作", 1);
                } else if (orderInfoData.getDeliverStatus() == ApplicationConfig.DELIVER_STATUS_COMPLETE) {
                    //订单已取餐了
                    CateDialogHelper.showToastDialog("该订单已做取餐处理了", 1);
                } else {
                    //还未取餐的
                    OrderTradeData completeOrderTradeData = CateAppManager.getInstance().getCateTableManager().getOrderTradeTable().findDataById(orderInfoData.getTradeId()); //外层tradeTable更新
                    // The trade is marked complete before the order. The order update fires the
                    // table observer, which redraws the dialog, and then the dialog closes.
                    completeOrderTradeData.setTradeStatus(ApplicationConfig.TRADE_STATUS_COMPLETE);
                    CateAppManager.getInstance().getCateTableManager().getOrderTradeTable().update(completeOrderTradeData);//外层tradeTable更新
                    //订单信息更新
                    orderInfoData.setDeliverStatus(ApplicationConfig.DELIVER_STATUS_COMPLETE);
                    orderInfoData.setOrderStatus(ApplicationConfig.ORDER_STATUS_COMPLETE);
                    CateAppManager.getInstance().getCateTableManager().getOrderInfoTable().update(orderInfoData); //刷新orderInfo数据表
                    close();
                }
            }
        }

        // Runs after every branch, including those that only showed a toast.
        CateAppManager.getInstance().syncCurrentControl();
    }

    @FXML
    public void onCheckOut() {
        // For a waiting order this button refuses it. It syncs and returns before any payment
        // logic runs.
        if (orderInfoData.getDeliverStatus() == ApplicationConfig.DELIVER_STATUS_WAITING_LIST) {
            //拒绝接单
            CateAppManager.getInstance().getRestaurantWorker()
                    .refuseOrder(orderInfoData, CateSerializableManager.getInstance().getCurStaffAccountData());
            CateAppManager.getInstance().syncCurrentControl();
            return;
        }
        if (orderInfoData.getPayStatus() != ApplicationConfig.PAY_STATUS_COMPLETE_PAY) {//未收银就去结账
            //获取剩余商品
            ArrayList<OrderDetailData> orderDetailDatas = CateAppManager.getInstance().getCateTableManager().getOrderDetailTable().findDataListByOrderId(orderInfoData.getId());
            // An order with no detail rows cannot be checked out.
            if (orderDetailDatas.size() == 0) {
                //数量为0的订单不能结账
                CateDialogHelper.showToastDialog("当前商品数量为0，不能结账", 1);
            } else {
                // The details are attached to the order before the worker checks it out with the
                // current staff and work record id.
                orderInfoData.setOrderDetailDatas(orderDetailDatas);
                CateAppManager.getInstance().getRestaurantWorker()
                        .takeselfCheckOut(orderInfoData, orderDetailDatas, CateSerializableManager.getInstance().getCurStaffAccountData(), CateSerializableManager.getInstance().getWorkRecordDataId());
            }
            CateAppManager.getInstance().syncCurrentControl();
        } else {
            //已收银
            if (orderInfoData.getDeliverStatus() == ApplicationConfig.DELIVER_STATUS_REFUSE_ORDERED || orderInfoData.getDeliverStatus() == ApplicationConfig.DELIVER_STATUS_CANCEL) {
                //已收银，未接单不能再次结账
                //已取消的订单不能进行重新结账
                CateDialogHelper.showToastDialog("该订单不能进行重新结账", 1);
                return;
            }
            close();
            // The current-orders list is cleared, then holds only this order with fresh details.
            // The refresh flag is set before the checkout screen loads, so that screen works on
            // this order alone.
            CateSerializableManager.getInstance().getCurOrderInfoDatas().clear();
            orderInfoData.setOrderDetailDatas(CateAppManager.getInstance().getCateTableManager().getOrderDetailTable().findDataListByOrderId(orderInfoData.getId()));
            CateSerializableManager.getInstance().getCurOrderInfoDatas().add(orderInfoData);
            CateSerializableManager.getInstance().setNeedRefreshCheckout(true);
            CateAppManager.getInstance().initRootPaneByFxmlName(CheckoutController.PANE_NAME);
        }
    }

    @FXML
    public void onPrint() {
        // Only a refused order is blocked. Any other status prints with the current detail rows
        // and an empty third argument.
        if (orderInfoData.getDeliverStatus() == ApplicationConfig.DELIVER_STATUS_REFUSE_ORDERED) {
            CateDialogHelper.showToastDialog("该订单还没接单，请先接单", 1);
        } else {
            CateAppManager.getInstance().getCatePrinterManager().printSelfTakeSplitOrder(orderInfoData, CateAppManager.getInstance().getCateTableManager().getOrderDetailTable().findDataListByOrderId(orderInfoData.getId()), "");
            // The print count goes up by one for each print and is saved. The table update then
            // redraws this dialog.
            orderInfoData.setPrintCount(orderInfoData.getPrintCount() + 1);
            CateAppManager.getInstance().getCateTableManager().getOrderInfoTable().update(orderInfoData);
            CateAppManager.getInstance().syncCurrentControl();
        }
    }

    @FXML
    public void onExtension() {
        // Refused, picked-up and cancelled orders cannot be extended, and each gets its own toast.
        if (orderInfoData.getDeliverStatus() == ApplicationConfig.DELIVER_STATUS_REFUSE_ORDERED) {
            CateDialogHelper.showToastDialog("该订单还没接单，请先接单", 1);
        } else {
            if (orderInfoData.getDeliverStatus() == ApplicationConfig.DELIVER_STATUS_COMPLETE) {
                CateDialogHelper.showToastDialog("该订单已取餐，不能做延期操作", 1);
            } else {
                if (orderInfoData.getDeliverStatus() == ApplicationConfig.DELIVER_STATUS_CANCEL) {
                    CateDialogHelper.showToastDialog("该订单已取消，不能做延期操作", 1);
                } else {
                    // Opens the delay dialog owned by this one. On confirm, the new booking time
                    // is saved and the table observer redraws the booking label.
                    CateDialogHelper.showDialog(TakeselfDelayTakeMealsController.class, getDialog()).setTakeselfDelayTakeMealsListener(new TakeselfDelayTakeMealsController.TakeselfDelayTakeMealsListener() {
                        @Override
                        public void onConfirm(Timestamp bookingTime) {
                            orderInfoData.setBookingTime(bookingTime);
                            CateAppManager.getInstance().getCateTableManager().getOrderInfoTable().update(orderInfoData);
                            CateAppManager.getInstance().syncCurrentControl();
                        }
                    });
                }
            }
        }
    }

    @FXML
    public void onCancel() {
        close();
    }
}
