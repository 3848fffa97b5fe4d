/*
 * Lets the user return dishes from the current takeout orders and sends a refund checkout when the
 * reduced bill falls below what was paid. onStartRepeat merges the detail lines of all current
 * orders into one list, and the list cells set each line's apply-cancel count. onConfirm subtracts
 * those counts from the line counts. It then prices the first order against its trade record and,
 * if the paid amount exceeds the new amount due, sends an ActionCash with action code 2117. Both
 * confirm and cancel zero the apply-cancel counts. Cancel does so only when a listener is set.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.cell.MXListCell;
import com.drasatro.javafx.view.dialog.MXDialogController;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.core.MixunSocketData;

import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionCash;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.extend.cashdesk.model.table.PayModelData;
import io.ixdenor.pc.extend.cashdesk.model.table.SubbranchTableData;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.function.Consumer;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.ListView;

public class TakeoutOrderFoodBackController extends MXDialogController {
    public static String PANE_NAME = "dialog/takeout_order_food_back";
    //ui
    @FXML
    private ListView<OrderDetailData> listViewOrder;
    //定义变量
    private ObservableList<OrderDetailData> orderDetailDatas;
    /**
     * Loaded from the manager on each showing; its first order drives the trade lookup and the
     * whole amount calculation in onConfirm.
     */
    private ArrayList<OrderInfoData> orderInforDataList;
    private FoodBackCancelListenner listenner;

    @Override
    protected void onCreate() {
        // A single observable list is bound to the view once and refilled on each showing.
        orderDetailDatas = FXCollections.observableArrayList();
        listViewOrder.setCellFactory(MXListCell.forListView(OrderDetailData.class, "listcell/checkout_food_back_list_cell"));
        listViewOrder.setItems(orderDetailDatas);
    }

    @Override
    public void onStartRepeat() {
        // The manager must return a non-null list, since forEach is called on it directly.
        orderInforDataList = CateSerializableManager.getInstance().getCurOrderInfoDatas();
        orderDetailDatas.clear();
        orderInforDataList.forEach(new Consumer<OrderInfoData>() {
            @Override
            public void accept(OrderInfoData orderInfoData) {
                // Lines from all current orders are merged into one list.
                // A reason left from an earlier return is cleared once per load, not per cell draw.
                orderInfoData.getOrderDetailDatas().forEach(detail -> { detail.setCancelReasonId(0L); detail.setCancelReasonText(""); });
                orderDetailDatas.addAll(orderInfoData.getOrderDetailDatas());
            }
        });
    }

    @FXML
    public void onConfirm() {
        //当点击确认按钮后,按照修改后的数量存储数据,然后再执行结账逻辑
        for (OrderDetailData orderDetailData : orderDetailDatas) {
            // The list holds the same detail objects as the orders, so this changes the order data
            // itself; for example, count 3 with 1 applied becomes 2.
            if (orderDetailData.getApplyCancelCount() > 0) {
                orderDetailData.setCount(orderDetailData.getCount() - orderDetailData.getApplyCancelCount());
            }
        }

        //拼装ActionCash 结账消息体
        //根据tradeId从OrderTradeDataHashMap取出交易数据
        OrderTradeData orderTradeData = CateSerializableManager.getInstance().getOrderTradeDataHashMap().get(orderInforDataList.get(0).getTradeId());
        // With no trade record, the reduced counts stay, the apply counts are zeroed and the
        // dialog stays open without sending anything.
        if (orderTradeData == null) {
            resetApplyCancelCounts();
            return;
        }

        BigDecimal allAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;//全部金额
        BigDecimal privilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;//优惠金额
        BigDecimal discountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;//折扣优惠
        BigDecimal couponPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;//优惠券优惠
        BigDecimal shouldAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;//需要支付金额
        BigDecimal havePaid = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;//已经支付
        BigDecimal shouldRefund = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;//需要退款
        //******** 计算金额  开始
        String orderDiscount = MXUtilsBigDecimal.bigDecimal2String_2(orderTradeData.getOrderDiscount());
        String orderCouponAmount = MXUtilsBigDecimal.bigDecimal2String_2(orderTradeData.getOrderCouponAmount());
        havePaid = orderTradeData.getIncomeAmount();

        // Uses only the first order's lines, read after the counts were reduced.
        allAmount = allAmount.add(OrderInfoData.getAllAmountWithPrivilege(orderInforDataList.get(0).getOrderDetailDatas()));

        BigDecimal orderDiscountBaseAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        orderDiscountBaseAmount = orderDiscountBaseAmount.add(orderInforDataList.get(0).getOrderDiscountBaseAmount());
        // The discount saving is (1 − discount) × the discount base, rounded HALF_UP to 2 places;
        // for example, 0.85 on a base of 100.00 gives 15.00.
        discountPrivilege = MXUtilsBigDecimal.getBigDecimal("1").subtract(MXUtilsBigDecimal.getBigDecimal(orderDiscount)).multiply(orderDiscountBaseAmount).setScale(2, RoundingMode.HALF_UP);
        couponPrivilege = MXUtilsBigDecimal.getBigDecimal(orderCouponAmount);
        privilege = couponPrivilege.add(discountPrivilege);

        // Amount due = lines − (coupon + discount) + package + freight + booking. For example,
        // 120.00 − 20.00 + 2.00 + 5.00 + 0 = 107.00, and with 130.00 paid the refund is 23.00.
        shouldAmount = allAmount.subtract(privilege).add(orderInforDataList.get(0).getPackageAmount()).add(orderInforDataList.get(0).getFreight()).add(orderInforDataList.get(0).getBookingAmount());
        shouldRefund = havePaid.subtract(shouldAmount);
        //******** 计算金额  结束

        if (shouldRefund.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) > 0) {
            // Falls back to an empty PayModelData when nothing matches; if several match, the last
            // one iterated wins.
            PayModelData payModelData = new PayModelData();
            for (PayModelData payModelData1 : CateSerializableManager.getInstance().getPayModelDataHashMap().values()) {
                if (payModelData1.getPayType().equals(orderTradeData.getPayTypeList())) {
                    payModelData = payModelData1;
                }
            }
            // A new table object wraps only the first order for the message.
            SubbranchTableData curTableData = new SubbranchTableData();
            curTableData.setOrderInfoData(orderInforDataList.get(0));
            ActionCash actionCash = new ActionCash();
            actionCash.setIp("local_printer");
            actionCash.setTotalOrderIp("local_printer");
            // The discount is scaled by 100, so 0.85 is sent as 85.
            actionCash.setCurDiscount(orderTradeData.getOrderDiscount().multiply(MXUtilsBigDecimal.getBigDecimal("100")));
            actionCash.setTableData(curTableData);
            actionCash.setOrderTradeDetailDataArrayList(new ArrayList<>());
            actionCash.setAllAmount(MXUtilsBigDecimal.bigDecimal2String_2(allAmount));
            actionCash.setDiscountPrivilege(MXUtilsBigDecimal.bigDecimal2String_2(discountPrivilege));
            actionCash.setCouponPrivilege(MXUtilsBigDecimal.bigDecimal2String_2(couponPrivilege));
            actionCash.setMaLingPrivilege("0.00");
            actionCash.setShouldAmount(MXUtilsBigDecimal.bigDecimal2String_2(shouldAmount));
            actionCash.setAllPayAmount(MXUtilsBigDecimal.bigDecimal2String_2(havePaid));
            actionCash.setChangeAmount("0.00");
            actionCash.setCashAmount("0.00");
            actionCash.setUnionPayAmount("0.00");
            actionCash.setRefundAmount(MXUtilsBigDecimal.bigDecimal2String_2(shouldRefund));
            actionCash.setPayModelData(payModelData);
            actionCash.setPaidAmount(MXUtilsBigDecimal.bigDecimal2String_2(havePaid));
            actionCash.setAccount(CateSerializableManager.getInstance().getStaffAccount().getAccount());
            //按照最新的orderDetailList重新赋值
            actionCash.setOrderDetailDataArrayList(orderInforDataList.get(0).getOrderDetailDatas());

            MixunSocketMain.getInstance().getClient("cate").getWorker()
                    .writeJsonDataSafe(
                            new MixunSocketData().setAction(2117)
                                    .setData(actionCash));
        }

        // Apply counts are zeroed so the next showing starts clean, while the count reductions
        // made above remain.
        resetApplyCancelCounts();
        close();
    }

    private void resetApplyCancelCounts() {
        for (OrderDetailData orderDetailData : orderDetailDatas) {
            if (orderDetailData.getApplyCancelCount() > 0) {
                orderDetailData.setApplyCancelCount(0);
            }
        }
    }


    @FXML
    public void onCancel() {
        // The dialog closes first; apply counts are reset only when a listener is registered.
        close();
        if (listenner != null) {
            for (OrderDetailData orderDetailData : orderDetailDatas) {
                if (orderDetailData.getApplyCancelCount() > 0) {
                    orderDetailData.setApplyCancelCount(0);
                }
            }
            listenner.onCancel();
        } else {
            return;
        }
    }

    public void setFoodBackCancelListenner(FoodBackCancelListenner listenner) {
        this.listenner = listenner;
    }

    /**
     * Called after a cancel, once the apply-cancel counts have been cleared.
     */
    public static interface FoodBackCancelListenner {
        void onCancel();
    }
}
