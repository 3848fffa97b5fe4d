/*
 * Dialog for returning part of a takeout order's dishes. Each showing collects the detail lines of
 * all current orders into the list view. Confirm refuses a return of everything, works out the
 * refund from each line's count, price and discount flags, and hands lines and refund to
 * takeoutCancelProduct. Cancel zeroes every apply-cancel count and then tells the optional
 * listener.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.cell.MXListCell;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeData;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.function.Consumer;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.ListView;

public class TakeoutOrderFoodBackController extends MXDialogController {
    public static String PANE_NAME = "dialog/takeout_order_food_back";
    @FXML
    private ListView<OrderDetailData> listViewOrder;

    private ObservableList<OrderDetailData> orderDetailDatas;

    private ArrayList<OrderInfoData> orderInforDataList;
    /**
     * Optional; called after onCancel has closed the dialog.
     */
    private FoodBackCancelListenner listenner;

    @Override
    protected void onCreate() {
        orderDetailDatas = FXCollections.observableArrayList();
        // Cells and items are bound once here; the same list instance is cleared and refilled on
        // each showing.
        listViewOrder.setCellFactory(MXListCell.forListView(OrderDetailData.class, "listcell/checkout_food_back_list_cell"));
        listViewOrder.setItems(orderDetailDatas);
    }

    @Override
    public void onStartRepeat() {
        orderInforDataList = CateSerializableManager.getInstance().getCurOrderInfoDatas();
        orderDetailDatas.clear();
        orderInforDataList.forEach(new Consumer<OrderInfoData>() {
            @Override
            public void accept(OrderInfoData orderInfoData) {
                // A reason left from an earlier return is cleared once per load, not per cell draw.
                orderInfoData.getOrderDetailDatas().forEach(detail -> { detail.setCancelReasonId(0L); detail.setCancelReasonText(""); });
                orderDetailDatas.addAll(orderInfoData.getOrderDetailDatas());
            }
        });
    }


    @FXML
    public void onConfirm() {
        boolean maybeAllCancel = true;
        ArrayList<OrderDetailData> cancelDetailDataList = new ArrayList<>();
        BigDecimal backAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        // The trade is read from the first order only, so the list must hold at least one order;
        // with no trade found the factor falls back to 1 and every line is refunded at its plain
        // amount.
        OrderTradeData oldTrde = CateAppManager.getInstance().getCateTableManager().getOrderTradeTable().findDataById(orderInforDataList.get(0).getTradeId());
        BigDecimal disCount = oldTrde == null ? MXUtilsBigDecimal.getBigDecimal("1") : oldTrde.getOrderDiscount();
        for (OrderDetailData orderDetailData : orderDetailDatas) {
            // maybeAllCancel stays true only if every line's count is at most its apply-cancel
            // count; an empty list also leaves it true.
            if (orderDetailData.getCount() > orderDetailData.getApplyCancelCount()) {
                maybeAllCancel = false;
            }
            if (orderDetailData.getApplyCancelCount() > 0) {
                cancelDetailDataList.add(orderDetailData);
                // Line amount is apply-cancel count times true price, for example 2 × 12.50 =
                // 25.00.
                BigDecimal amount = MXUtilsBigDecimal.getBigDecimal(String.valueOf(orderDetailData.getApplyCancelCount())).multiply(orderDetailData.getTruePrice());
                boolean isOrderDiscount = true;//是否整单打折
                // The flag ends false for a line marked NOT_ORDER_DISCOUNT, a superposed line, or
                // a line with base discount 1 and base coupon 0. Only a non-superposed line with
                // its own base discount or coupon keeps true.
                if (orderDetailData.getIsOrderDiscount() == ApplicationConfig.NOT_ORDER_DISCOUNT) {
                    isOrderDiscount = false;
                } else if (orderDetailData.getIsSuperposedDiscount() == MixunTableData.TRUE) {
                    isOrderDiscount = false;
                } else {
                    if (orderDetailData.getBaseDiscount().compareTo(MXUtilsBigDecimal.getBigDecimal("1")) == 0
                            && orderDetailData.getBaseCoupon().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0) {
                        isOrderDiscount = false;
                    }
                }

                // A false flag applies the trade's discount factor; for example, 25.00 with factor
                // 0.8 adds 20.00, while a true flag adds the full 25.00.
                if (!isOrderDiscount) {//不是整单打折
                    backAmount = backAmount.add(amount.multiply(disCount));
                } else {//整单打折
                    backAmount = backAmount.add(amount);
                }
            }
        }

        // A full return is refused with a toast that points to cancelling the order instead; the
        // dialog stays open.
        if (maybeAllCancel) {
            CateDialogHelper.showToastDialog("想要全部退掉，请取消订单!", 2);
        } else {
            if (cancelDetailDataList.size() > 0) {
                // The computed refund is passed with the chosen lines, and the dialog closes only
                // after the call.
                CateAppManager.getInstance().getRestaurantWorker().takeoutCancelProduct(orderInforDataList, cancelDetailDataList, "", backAmount, "", true);
                close();
            } else {
                // With nothing chosen and no full return, a toast asks for a count and the dialog
                // stays open.
                CateDialogHelper.showToastDialog("请设置退菜数量!", 1);
            }
        }
    }

    @FXML
    public void onCancel() {
        // Counts are reset on the shown detail objects, so a later showing starts from zero.
        for (OrderDetailData orderDetailData : orderDetailDatas) {
            if (orderDetailData.getApplyCancelCount() > 0) {
                orderDetailData.setApplyCancelCount(0);
            }
        }

        close();
        if (listenner != null) {
            listenner.onCancel();
        }
    }

    public void setFoodBackCancelListenner(FoodBackCancelListenner listenner) {
        this.listenner = listenner;
    }

    public interface FoodBackCancelListenner {
        void onCancel();
    }
}
