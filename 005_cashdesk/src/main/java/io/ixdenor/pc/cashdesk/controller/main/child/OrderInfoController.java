/*
 * Shows one cash-desk order and offers the actions that fit its module (eatIn, selfTake, takeOut),
 * its trade and its delivery state. setOrderInfoData is the central path. It resets every label
 * from templates captured in onCreate and reads the order's trade, trade details and refund rows
 * from the table stores. It then fills the label set of the matching module, picks the buttons
 * through changeButton, and queues the detail rows with Platform.runLater. The fields
 * orderInfoData, orderTradeData, isCombine and list hold the shown state; button handlers read
 * them, many after checking shift, staff permission or delivery status, and pass the work to the
 * restaurant worker, the printer manager or another pane. Table observers registered in onControl
 * re-render the pane while it is the root pane, and onClose returns to the main pane or to a pane
 * set once through setBackPane.
 */
package io.ixdenor.pc.cashdesk.controller.main.child;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.javafx.manager.MXAppManager;
import com.drasatro.javafx.manager.MXResourcesManager;
import com.drasatro.javafx.observer.MXDataObserverFx;

import io.ixdenor.pc.cashdesk.controller.OrderInfoDetailBarController;
import io.ixdenor.pc.cashdesk.controller.OrderInfoDetailBarListController;
import io.ixdenor.pc.cashdesk.controller.checkout.CheckoutController;
import io.ixdenor.pc.cashdesk.controller.dialog.CheckoutRepayWarningController;
import io.ixdenor.pc.cashdesk.controller.dialog.ChoosePrinterDeviceCancelController;
import io.ixdenor.pc.cashdesk.controller.dialog.ClearTableConfirmController;
import io.ixdenor.pc.cashdesk.controller.dialog.MeituanChooseReasonController;
import io.ixdenor.pc.cashdesk.controller.dialog.PermissionVerificationController;
import io.ixdenor.pc.cashdesk.controller.dialog.ProductReturnController;
import io.ixdenor.pc.cashdesk.controller.dialog.SelectOrderPersonController;
import io.ixdenor.pc.cashdesk.controller.dialog.SelectTableController;
import io.ixdenor.pc.cashdesk.controller.dialog.TakeselfDelayTakeMealsController;
import io.ixdenor.pc.cashdesk.controller.dialog.TakeselfRefundMethodsController;
import io.ixdenor.pc.cashdesk.controller.dialog.system.ConfirmController;
import io.ixdenor.pc.cashdesk.controller.main.MainEatInFirstController;
import io.ixdenor.pc.cashdesk.controller.order.OrderPaneController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.table.MemberPointRule;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeDetailData;
import io.ixdenor.pc.cashdesk.model.table.PayModelData;
import io.ixdenor.pc.cashdesk.model.table.PrinterDeviceData;
import io.ixdenor.pc.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.cashdesk.model.table.StaffAuthorizationRecordsData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchTableClearRecordData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchTableData;
import io.ixdenor.pc.cashdesk.utils.CateXmlConfig;
import io.ixdenor.pc.cashdesk.view.OrderInfoDetailBar;
import io.ixdenor.pc.cashdesk.view.OrderInfoDetailBarList;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.geometry.HPos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

/**
 * One order is shown at a time; orderTradeData, isCombine and list are derived from it in
 * setOrderInfoData and hold meaningful values only after that call, which the button handlers rely
 * on.
 */
public class OrderInfoController extends MXController {

    /**
     * Name by which this pane is loaded, in the same form as the PANE_NAME values this class
     * passes to initRootPaneByFxmlName.
     */
    public static String PANE_NAME = "main/child/order_info";
    @FXML
    private HBox hboxClose;
    /**
     * Application manager: source of the table stores, the restaurant worker that performs order
     * operations, the printer manager and pane navigation.
     */
    private CateAppManager cateApp;
    /**
     * Table stores for orders, trades, trade details, order details, pay models, tables and member
     * point rules; obtained from cateApp in onCreate.
     */
    private CateDatabaseManager db;
    /**
     * Shared session state: current staff and permissions, subbranch settings (online method 1 or
     * 2 selects the eat-in flow), work record (shift) id, the table map and the current order list
     * handed to the checkout and order panes.
     */
    private CateSerializableManager cateSM;
    // 订单详情
    @FXML
    private Label lbOrderStatus,lbTableName;
    /**
     * Value labels of the eat-in pane; most are filled through String.format with a template read
     * from the label itself, while the coupon, discount, gift, rounding, free, payable, income and
     * change labels use the shared format field.
     */
    @FXML
    private Label lbTradeId, lbCheckoutTime, lbOrderAmount, lbCouponAmount, lbDiscountAmount, lbGiftAmount, lbZeroAmount, lbFreeAmount,
            lbCoupon, lbServerAmount, lbPayableAmount, lbIncomeAmount, lbChangeAmount, lbRefundAmount, lbRefundStatus, lbRefundMethod
            , lbPreReCheckoutAmount, lbAfterReCheckoutAmount;
    /**
     * Format templates, each holding the FXML text of the label of the same name, captured once in
     * onCreate before any setText. Every refresh therefore formats from the original pattern; a
     * template read after setText would no longer contain its placeholders.
     */
    private String lbTradeIdText, lbCheckoutTimeText, lbOrderAmountText, lbOrderIdText, lbCreateTimeText, lbCombineTableText, lbServerAmountText,
            lbCouponText, lbPreReCheckoutAmountText, lbAfterReCheckoutAmountText,
            lbRefundAmountText, lbRefundStatusText, lbRefundMethodText;
    // 其他
    @FXML
    private Label lbOrderName, lbPeopleCount, lbProductCount, lbGuestUnit, lbDurantion, lbOrderTimes, lbMostProduct, lbLeastProduct, lbRemark, lbOrderId, lbCreateTime, lbCombineTable;
    /**
     * Templates for the statistics labels, captured the same way; lbMostProductText and
     * lbLeastProductText take a product name and an amount, the others one value each.
     */
    private String lbOrderNameText, lbPeopleCountText, lbProductCountText, lbGuestUnitText, lbDurantionText, lbOrderTimesText, lbMostProductText, lbLeastProductText, lbRemarkText;

    /**
     * Pattern for amount labels that have no template of their own; the argument is either a
     * bigDecimal2String_2 result or a literal such as 0.00.
     */
    private String format = "￥%s";
    /**
     * Pay-method grid: per pay type a name label with an optional icon above an amount label,
     * three columns per pair of rows; it holds a single 无 label when the order has no trade.
     */
    @FXML
    private GridPane gdPayMethod;
    /**
     * Action buttons declared in FXML; changeButton moves the chosen ones into hboxButton, so only
     * those placed by the last call are visible.
     */
    @FXML
    private Button btnCheckout, btnOrder, btnCancelOrder, btnChangeTable, btnReCheckout, btnRePrint, btnPrintCheckoutOrder;
    /**
     * Self-take and take-out actions, shown the same way through changeButton;
     * btnPrintSplitOrder's text is rewritten with the print count on every refresh.
     */
    @FXML
    private Button btnExtension,btnConfirmTake,btnTakeoutPrint,btnTakeoutBack,btnTakeoutComplete,btnConfirmOrder,btnRefuseOrder,btnPrintSplitOrder;
    /**
     * Row whose children are exactly the buttons of the current state; emptied by changeButton and
     * setOnlyShowStatus.
     */
    @FXML
    private HBox hboxButton;
    /**
     * Header bar for a single order; hidden for combined trades, where the runnable adds one
     * header per order instead.
     */
    @FXML
    private OrderInfoDetailBar orderInfoDetailBar;
    /**
     * Controller of the header bar, obtained in onCreate and given the shown order on every
     * render.
     */
    private OrderInfoDetailBarController orderInfoDetailBarController;
    /**
     * Holds the detail rows; cleared at the start of each render and rebuilt in the runnable
     * queued at its end.
     */
    @FXML
    private VBox vboxDetails;
    /**
     * True when the shown order's trade covers more than one order; it selects the per-order
     * layout in the runnable and the full reprint in onRePrint.
     */
    private boolean isCombine = false;
    /**
     * Every order on a combined trade, sorted, the shown one included; cleared on each render and
     * filled only in the combined branch.
     */
    private ArrayList<OrderInfoData> list;

    /**
     * Order being shown; replaced by updateCurOrderList when its row changes, and read by every
     * action handler.
     */
    private OrderInfoData orderInfoData;
    /**
     * Trade of the shown order, or null when the order has no trade id or the trade row is
     * missing; handlers treat null as not checked out.
     */
    private OrderTradeData orderTradeData;
    /**
     * One-shot return target for onClose; empty means the main pane.
     */
    private String backPane = "";
    /**
     * Extremes of truePrice over the shown order's details, with the matching product names below;
     * reset at the start of each statistics pass.
     */
    private BigDecimal maxAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal minAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private String maxName = "";
    private String minName = "";
    /**
     * Order rounds shown, adjusted for auto-loading and summed across orders for combined trades.
     */
    private int orderCount;

    /**
     * Creates list, binds the header controller and managers, and copies every label's initial
     * text into its template field. The copies must exist before the first setOrderInfoData call,
     * while the labels still hold their FXML patterns, since rendering overwrites label text and
     * formats from these fields.
     */
    @Override
    protected void onCreate() {
        list = new ArrayList<>();
        // The header bar is a custom view that exposes its own controller; setOrderInfoData calls
        // setValue on it.
        orderInfoDetailBarController = orderInfoDetailBar.getController();
        cateApp = CateAppManager.getInstance();
        db = cateApp.getCateTableManager();
        cateSM = CateSerializableManager.getInstance();
        // 订单详情
        lbTradeIdText = lbTradeId.getText();
        lbCheckoutTimeText = lbCheckoutTime.getText();
        lbOrderAmountText = lbOrderAmount.getText();
        lbOrderIdText = lbOrderId.getText();
        lbCreateTimeText = lbCreateTime.getText();
        lbCombineTableText = lbCombineTable.getText();
        lbServerAmountText = lbServerAmount.getText();
        lbCouponText = lbCoupon.getText();
        lbPreReCheckoutAmountText = lbPreReCheckoutAmount.getText();
        lbAfterReCheckoutAmountText = lbAfterReCheckoutAmount.getText();
        lbRefundAmountText = lbRefundAmount.getText();
        lbRefundStatusText = lbRefundStatus.getText();
        lbRefundMethodText = lbRefundMethod.getText();
        // 其他
        lbOrderNameText = lbOrderName.getText();
        lbPeopleCountText = lbPeopleCount.getText();
        lbProductCountText = lbProductCount.getText();
        lbGuestUnitText = lbGuestUnit.getText();
        lbDurantionText = lbDurantion.getText();
        lbOrderTimesText = lbOrderTimes.getText();
        lbMostProductText = lbMostProduct.getText();
        lbLeastProductText = lbLeastProduct.getText();
        lbRemarkText = lbRemark.getText();
        // 自助外卖
        lbTakeOrderIdText=lbTakeOrderId.getText();
        lbTakeTradeIdText=lbTakeTradeId.getText();
        lbTakeOrderAmountText=lbTakeOrderAmount.getText();
        lbTakePackagePriceText=lbTakePackagePrice.getText();
        lbTakeCouponText=lbTakeCoupon.getText();
        lbTakeCouponDetailText=lbTakeCouponDetail.getText();
        lbTakeMoLingText=lbTakeMoLing.getText();
        lbTakePayableAmountText=lbTakePayableAmount.getText();
        lbTakeIncomeAmountText=lbTakeIncomeAmount.getText();
        lbTakeChangeAmountText=lbTakeChangeAmount.getText();
        lbTakePayListText=lbTakePayList.getText();
        lbTakePayTimeText=lbTakePayTime.getText();
        lbTakeRemarkText=lbTakeRemark.getText();
        lbTakeCerateTimeText=lbTakeCerateTime.getText();
        lbTakeBookingTimeText=lbTakeBookingTime.getText();
        // 外卖
        lbTakeoutBookingTimeText=lbTakeoutBookingTime.getText();
        lbTakeoutOrderIdText=lbTakeoutOrderId.getText();
        lbTakeoutTradeIdText=lbTakeoutTradeId.getText();
        lbTakeoutOrderAmountText=lbTakeoutOrderAmount.getText();
        lbDeliveryPriceText=lbDeliveryPrice.getText();
        lbPackagePriceText=lbPackagePrice.getText();
        lbTakeoutCouponText=lbTakeoutCoupon.getText();
        lbTakeoutCouponDetailText=lbTakeoutCouponDetail.getText();
        lbTakeoutMoLingText=lbTakeoutMoLing.getText();
        lbTakeoutPayableAmountText=lbTakeoutPayableAmount.getText();
        lbTakeoutIncomeAmountText=lbTakeoutIncomeAmount.getText();
        lbTakeoutChangeAmountText=lbTakeoutChangeAmount.getText();
        lbTakeoutPayListText=lbTakeoutPayList.getText();
        lbTakeoutPayTimeText=lbTakeoutPayTime.getText();
        lbTakeoutRemarkText=lbTakeoutRemark.getText();
        lbTakeoutCerateTimeText=lbTakeoutCerateTime.getText();
        // 支付方式Icon
        payIconHash = new HashMap<>();
        payIconHash.put("cash", "payment_way_cash_label.png");
        payIconHash.put("union", "payment_way_unionpay_card_label.png");
        payIconHash.put("member_wallet", "payment_way_vip_wallet_label.png");
        payIconHash.put("wx", "payment_way_wechat_label.png");
        payIconHash.put("alipay", "payment_way_alipay_label.png");
        payIconHash.put("member_point", "payment_way_vip_wallet_label.png");
    }

    /**
     * Registers the close handler and two table observers; each observer receives the changed rows
     * of its table, cast to the expected row type.
     */
    @Override
    protected void onControl() {
        hboxClose.setOnMouseClicked(event -> onClose());
        // Order table changes re-render the shown order, or close the pane when that order was
        // deleted.
        addObservable(db.getOrderInfoTable().getTableObservable(), (MXDataObserverFx) datas -> {
            updateCurOrderList((List<OrderInfoData>) datas);
        });
        // Trade table changes only refresh the after-sale status text.
        addObservable(db.getOrderTradeTable().getTableObservable(), (MXDataObserverFx) datas -> {
            updateCurOrder((List<OrderTradeData>) datas);
        });
    }

    /**
     * Updates only the after-sale status label, for the first changed trade whose id equals the
     * shown order's trade id. The status value indexes ApplicationConfig.EATIN_AFTER_ORDER_STATUS,
     * so it must lie within that array. Visibility is not changed here; the label is shown only by
     * setOrderInfoData when a refund exists.
     */
    private void updateCurOrder(List<OrderTradeData> orderTrades) {
        // Changes are ignored unless this controller is the current root pane.
        if (MXAppManager.getRootController() instanceof OrderInfoController) {
            for (OrderTradeData orderTradeData : orderTrades) {
                if (orderTradeData != null && orderTradeData.getId() == orderInfoData.getTradeId()) {
                    lbRefundStatus.setText(String.format(lbRefundStatusText, ApplicationConfig.EATIN_AFTER_ORDER_STATUS[orderTradeData.getAfterSaleStatus()]));
                    return;
                }
            }
        }
    }
    /**
     * Looks for the changed row with the shown order's id, adopts it as orderInfoData and
     * re-renders with a null trade, so setOrderInfoData reads the trade again. A row marked
     * deleted shows a toast and calls onClose instead of re-rendering.
     */
    private void updateCurOrderList(List<OrderInfoData> orderInfos) {
        if (MXAppManager.getRootController() instanceof OrderInfoController) {
            for (OrderInfoData data : orderInfos) {
                if (data.getId() == orderInfoData.getId()) {
                    orderInfoData = data;
                    if (orderInfoData.getIsDelete() == MixunTableData.TRUE) {
                        CateDialogHelper.showToastDialog("当前订单所在的餐台已被消台，该订单不存在了!",2);
                        onClose();
                        // continue skips the re-render, since the pane has already been left
                        // through onClose.
                        continue;
                    }
                    setOrderInfoData(orderInfoData,null);
                }
            }

            // Runs on every order table change while this pane is root, whether or not the shown
            // order changed; the switch defaults to true, so onlineOrderTips is called only when
            // it has been set to false.
            if (!CateXmlConfig.getUserConfig().getBoolean("switch_online_order_dialog",true)) {
                cateApp.getRestaurantWorker().onlineOrderTips();
            }
        }
    }


    /**
     * Renders the given order and returns this for chaining. After resetting every field, it
     * follows one of three paths: trade id 0 (not checked out), trade id set but no trade row, or
     * trade found, which fills amounts, pay methods, refunds, per-guest amount, duration and
     * buttons from the trade and switches to the combined layout when the trade covers several
     * orders. A delivery-status pass then overrides status image and buttons for all but seated
     * eat-in, and detail rows are built later on the FX thread. A non-null trade argument skips
     * the trade lookup.
     */
    public OrderInfoController setOrderInfoData(OrderInfoData orderInfoData, OrderTradeData trade) {
        // Cleared first so no trade of a previously shown order survives; it is set again only if
        // this order's trade row is found.
        this.orderInfoData = orderInfoData;
        orderTradeData = null;

        // Rows go away immediately and are rebuilt in the runnable queued at the end.
        vboxDetails.getChildren().clear();

        // One of the three module panes is made visible; a module key other than eatIn, selfTake
        // and takeOut leaves the previous visibility.
        if (orderInfoData.getModuleKey().equals("eatIn")){
            gpEatin.setVisible(true);
            gpTakeself.setVisible(false);
            gpTakeout.setVisible(false);
        }else if (orderInfoData.getModuleKey().equals("selfTake")){
            gpEatin.setVisible(false);
            gpTakeself.setVisible(true);
            gpTakeout.setVisible(false);
        }else if (orderInfoData.getModuleKey().equals("takeOut")){
            gpEatin.setVisible(false);
            gpTakeself.setVisible(false);
            gpTakeout.setVisible(true);
        }

        // 设置订单状态
        if (orderInfoData.getTradeId() != 0L) {
            // A checked-out order shows the received image, or the restart-payment image once
            // isReCheckout is TRUE; an open order shows waiting. The delivery-status switch near
            // the end may replace the image.
            if (orderInfoData.getIsReCheckout() != MixunTableData.TRUE) {
                lbOrderStatus.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("order_detail_status_silver_received_label.png")));
            } else {
                lbOrderStatus.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("order_detail_status_restart_payment_label.png")));
            }
        } else {
            lbOrderStatus.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("order_detail_status_waiting_silver_label.png")));
        }

        // A null or empty table name shows the no-table text.
        if (orderInfoData.getTableName()==null || orderInfoData.getTableName().isEmpty()){
            lbTableName.setText("无餐台");
        }else{
            lbTableName.setText(orderInfoData.getTableName());
        }


        // Single-order defaults for the id, create time and combined-tables labels; the combined
        // branch swaps which of them are shown.
        lbOrderId.setVisible(true);
        lbOrderId.setManaged(true);
        lbCreateTime.setVisible(true);
        lbCreateTime.setManaged(true);
        lbCombineTable.setVisible(false);
        lbCombineTable.setManaged(false);

        lbOrderId.setText(String.format(lbOrderIdText, orderInfoData.getId()));
        lbCreateTime.setText(String.format(lbCreateTimeText, MXUtilsDateTime.date2String(orderInfoData.getCreateTime().getTime(), "yyyy-MM-dd HH:mm")));
        // Cleared so every path starts from an empty grid; the trade path clears it again before
        // adding pay types, and the open-order path adds a single 无 label.
        gdPayMethod.getChildren().clear();
        // With no re-checkout yet both re-checkout labels show 无; with a positive count they are
        // written only in the trade-found path.
        if (orderInfoData.getRecheckoutCount() == 0) {
            lbPreReCheckoutAmount.setText(String.format(lbPreReCheckoutAmountText, "无"));
            lbAfterReCheckoutAmount.setText(String.format(lbAfterReCheckoutAmountText, "无"));
        }
        // Refund labels default to 无 and the status label is hidden; the trade-found path fills
        // them from refund rows.
        lbRefundAmount.setText(String.format(lbRefundAmountText, "无"));
        lbRefundMethod.setText(String.format(lbRefundMethodText, "无"));
        lbRefundStatus.setVisible(false);
        lbRefundStatus.setManaged(false);

        // An empty user name on an order from ORDER_FROM_ALIPAY or ORDER_FROM_WX is replaced by
        // the self-ordering text; any other empty name stays empty.
        lbOrderName.setText(String.format(lbOrderNameText, orderInfoData.getUsername()));
        if (orderInfoData.getUsername().isEmpty()) {
            if (orderInfoData.getOrderFrom() == ApplicationConfig.ORDER_FROM_ALIPAY || orderInfoData.getOrderFrom() == ApplicationConfig.ORDER_FROM_WX) {
                lbOrderName.setText(String.format(lbOrderNameText, "自助点餐"));
            }
        }
        lbPeopleCount.setText(String.format(lbPeopleCountText, orderInfoData.getPeopleCount()));
        lbProductCount.setText(String.format(lbProductCountText, orderInfoData.getProductCount()));
        // These placeholders remain only when the trade id is set but the trade row is missing;
        // both other paths overwrite them.
        lbGuestUnit.setText(String.format(lbGuestUnitText, "0.00"));
        lbDurantion.setText(String.format(lbDurantionText, "0分钟"));
        // One round is subtracted when the order has auto-loaded items, e.g. orderCount 3 with
        // autoLoadingCount 2 gives 2, and orderCount 0 with auto-loading gives -1, shown as 0 by
        // the clamp below.
        if (orderInfoData.getAutoLoadingCount() > 0) {
            orderCount = orderInfoData.getOrderCount() - 1;
        } else {
            orderCount = orderInfoData.getOrderCount();
        }
        lbOrderTimes.setText(String.format(lbOrderTimesText, orderCount > 0 ? orderCount : 0));
        lbRemark.setText(String.format(lbRemarkText, (orderInfoData.getRemark() == null || orderInfoData.getRemark().isEmpty()) ? "无" : orderInfoData.getRemark()));
        // Combined state is reset before the trade path may set it again; the runnable and
        // onRePrint read these two fields.
        isCombine = false;
        list.clear();
        // 自助外卖
        lbTakeCouponDetail.setVisible(false);
        // Self-take and take-out labels are filled for every order regardless of module, with only
        // the pane chosen above visible; each coupon breakdown stays hidden unless its coupon
        // total turns out positive.
        lbTakeCouponDetail.setManaged(false);
        lbTakePhone.setText(orderInfoData.getTelephone());
        lbTakeName.setText(orderInfoData.getNickname());
        lbTakeOrderId.setText(String.format(lbTakeOrderIdText, orderInfoData.getId()));
        lbTakeRemark.setText(String.format(lbTakeRemarkText, (orderInfoData.getRemark() == null || orderInfoData.getRemark().isEmpty()) ? "无" : orderInfoData.getRemark()));
        lbTakeCerateTime.setText(String.format(lbTakeCerateTimeText,MXUtilsDateTime.date2String(orderInfoData.getCreateTime().getTime(), "yyyy-MM-dd HH:mm")));
        lbTakeBookingTime.setText(String.format(lbTakeBookingTimeText,MXUtilsDateTime.date2String(orderInfoData.getBookingTime().getTime(), "yyyy-MM-dd HH:mm")));
        // 外卖
        lbTakeoutCouponDetail.setVisible(false);
        lbTakeoutCouponDetail.setManaged(false);
        lbTakeoutPhone.setText(orderInfoData.getTelephone());
        lbTakeoutName.setText(orderInfoData.getNickname());
        lbTakeoutAddress.setText(orderInfoData.getAddress());
        lbDeliveryPrice.setText(String.format(lbDeliveryPriceText,MXUtilsBigDecimal.bigDecimal2String_2(orderInfoData.getFreight())));
        lbPackagePrice.setText(String.format(lbPackagePriceText,MXUtilsBigDecimal.bigDecimal2String_2(orderInfoData.getPackageAmount())));
        lbTakePackagePrice.setText(String.format(lbTakePackagePriceText,MXUtilsBigDecimal.bigDecimal2String_2(orderInfoData.getPackageAmount())));
        lbTakeoutOrderId.setText(String.format(lbTakeoutOrderIdText, orderInfoData.getId()));
        lbTakeoutRemark.setText(String.format(lbTakeoutRemarkText, (orderInfoData.getRemark() == null || orderInfoData.getRemark().isEmpty()) ? "无" : orderInfoData.getRemark()));
        lbTakeoutCerateTime.setText(String.format(lbTakeoutCerateTimeText,MXUtilsDateTime.date2String(orderInfoData.getCreateTime().getTime(), "yyyy-MM-dd HH:mm")));

        // The booking time goes through its string form into string2LongDate; a negative result,
        // or any exception including one from a null booking time, shows the as-soon-as-possible
        // text instead of a date.
        try {
            long bookingTime = MXUtilsDateTime.string2LongDate(orderInfoData.getBookingTime().toString());
            if(bookingTime<0){
                lbTakeoutBookingTime.setText(String.format(lbTakeoutBookingTimeText,"尽快送达"));
            }else{
                lbTakeoutBookingTime.setText(String.format(lbTakeoutBookingTimeText,MXUtilsDateTime.date2String(orderInfoData.getBookingTime().getTime(), "yyyy-MM-dd HH:mm")));
            }
        }catch (Exception e){
            lbTakeoutBookingTime.setText(String.format(lbTakeoutBookingTimeText,"尽快送达"));
        }

        // 统计商品消费
        maxAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        minAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        maxName = "";
        minName = "";
        // Finds the most and least expensive line by truePrice over the shown order's details,
        // after resetting all four values so a previous order's results do not carry over.
        for (OrderDetailData detail : orderInfoData.getOrderDetailDatas()) {
            // The seed test compares by reference with the shared zero constant, so it holds until
            // maxAmount is first reassigned and the first detail seeds both extremes. Later lines
            // replace an extreme only when strictly greater or smaller, so ties keep the earlier
            // product; prices 10, 25, 5 give most 25 and least 5.
            if (maxAmount == MXUtilsBigDecimal.BIG_DECIMAL_ZERO) {
                maxName = detail.getProductName();
                minName = detail.getProductName();
                maxAmount = detail.getTruePrice();
                minAmount = detail.getTruePrice();
                continue;
            }
            if (detail.getTruePrice().compareTo(maxAmount) == 1) {
                maxName = detail.getProductName();
                maxAmount = detail.getTruePrice();
            }
            if (detail.getTruePrice().compareTo(minAmount) == -1) {
                minName = detail.getProductName();
                minAmount = detail.getTruePrice();
            }
        }
        // With no details both names stay empty and both amounts stay zero.
        lbMostProduct.setText(String.format(lbMostProductText, maxName, maxAmount));
        lbLeastProduct.setText(String.format(lbLeastProductText, minName, minAmount));
        if (orderInfoData.getTradeId() != 0L) {
            // A trade passed by the caller is used as given; otherwise it is read by id, which is
            // always the case for renders from updateCurOrderList.
            orderTradeData = trade == null ? db.getOrderTradeTable().findDataById(orderInfoData.getTradeId()) : trade;
            if (orderTradeData != null) {
                lbTradeId.setText(String.format(lbTradeIdText, orderTradeData.getId()));
                lbCheckoutTime.setText(String.format(lbCheckoutTimeText, MXUtilsDateTime.date2String(orderTradeData.getCreateTime().getTime(), "yyyy-MM-dd HH:mm")));
                // The trade's people count replaces the order's value written above.
                lbPeopleCount.setText(String.format(lbPeopleCountText, orderTradeData.getPeopleCount()));
                // 如果有一个交易订单对应多个订单详情，表示有合台
                ArrayList<OrderInfoData> orderInfoDatas = db.getOrderInfoTable().findDataListByTradeId(orderTradeData.getId());
                // With more than one order on the trade, the shown order's id and create time are
                // hidden and the joined table names are shown instead.
                if (orderInfoDatas.size() > 1) {
                    lbOrderId.setVisible(false);
                    lbOrderId.setManaged(false);
                    lbCreateTime.setVisible(false);
                    lbCreateTime.setManaged(false);
                    lbCombineTable.setVisible(true);
                    lbCombineTable.setManaged(true);

                    // Joins table names with 、 and removes the last separator, e.g. tables A1 and
                    // A2 give A1、A2; orders without a table name add nothing.
                    StringBuffer sb = new StringBuffer();
                    for (OrderInfoData data : orderInfoDatas) {
                        if (data.getId() == orderInfoData.getId()) {
                            // The shown order is already counted.
                        } else if (data.getAutoLoadingCount() > 0) {
                            // The combined count adds every other order on the trade, each
                            // adjusted by the same auto-loading rule, onto the value already
                            // computed for the shown order.
                            orderCount = orderCount + data.getOrderCount() - 1;
                        } else {
                            orderCount = orderCount + data.getOrderCount();
                        }
                        // init details
                        data.setOrderDetailDatas(db.getOrderDetailTable().getRealOrderDetailByOrderId(data.getId()));
                        // Each order's details are reloaded and every detail and package child
                        // gets a back reference to its order; the runnable later renders these
                        // lists in the combined view.
                        for (OrderDetailData orderDetailData : data.getOrderDetailDatas()) {
                            orderDetailData.setOrderInfoData(data);
                            if (orderDetailData.getOrderDetailDatas().size() > 0) {
                                for (OrderDetailData packageDetailData : orderDetailData.getOrderDetailDatas()) {
                                    packageDetailData.setOrderInfoData(data);
                                }
                            }
                        }
                        if (data.getTableName() != null && !data.getTableName().isEmpty()) {
                            sb.append(String.format("%s、", data.getTableName()));
                        }
                    }
                    // When no order had a table name, the combined label keeps its current text.
                    if (sb.length() > 0) {
                        sb.trimToSize();
                        sb.deleteCharAt(sb.length() - 1);

                        lbCombineTable.setText(String.format(lbCombineTableText, sb.toString()));
                    }
                    // Shows the summed count, e.g. the shown order counted 2, another order with
                    // orderCount 3 and auto-loading adds 2, giving 4.
                    lbOrderTimes.setText(String.format(lbOrderTimesText, orderCount > 0 ? orderCount : 0));

                    isCombine = true;

                    // list receives every order on the trade, the shown one included; a failing
                    // sort is ignored and the unsorted order is kept.
                    list.addAll(orderInfoDatas);
                    try{
                        Collections.sort(list);
                    }catch(Exception e){
                    }
                }
                lbOrderAmount.setText(String.format(lbOrderAmountText, MXUtilsBigDecimal.bigDecimal2String_2(orderTradeData.getProductRealAmount())));
                // 优惠金额
                // 优惠卷
                BigDecimal allCoupon = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
                // allCoupon collects the order coupon, a positive discount, the gift total and the
                // free amount, e.g. coupon 5, discount 3, gift 2, not free gives 10. With the FREE
                // coupon type the coupon label shows 0.00 and the trade's privilege counts as free
                // amount instead.
                if (orderTradeData.getOrderCouponType() != ApplicationConfig.ORDER_COUPON_TYPE_FREE) {
                    lbCouponAmount.setText(String.format(format, MXUtilsBigDecimal.bigDecimal2String_2(orderTradeData.getOrderCouponAmount())));
                    allCoupon = allCoupon.add(orderTradeData.getOrderCouponAmount());
                }else{
                    lbCouponAmount.setText(String.format(format, "0.00"));
                }
                // 折扣金额
                if (orderTradeData.getOrderDiscountAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                    lbDiscountAmount.setText(String.format(format, MXUtilsBigDecimal.bigDecimal2String_2(orderTradeData.getOrderDiscountAmount())));
                    allCoupon = allCoupon.add(orderTradeData.getOrderDiscountAmount());
                }else{
                    lbDiscountAmount.setText(String.format(format, "0.00"));
                }
                // 赠送优惠
                BigDecimal giftAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
                // Gift total over every order on the trade: each detail with couponType 2 adds
                // baseCoupon times count, e.g. 8 × 3 = 24. These details come from
                // findDataListByOrderId, not from the lists reloaded above.
                for (OrderInfoData orderInfo : db.getOrderInfoTable().findDataListByTradeId(orderTradeData.getId())) {
                    for (OrderDetailData detail : db.getOrderDetailTable().findDataListByOrderId(orderInfo.getId())) {
                        if (detail.getCouponType() == 2) {
                            giftAmount = giftAmount.add(detail.getBaseCoupon().multiply(MXUtilsBigDecimal.getBigDecimal(String.valueOf(detail.getCount()))));
                        }
                    }
                }
                lbGiftAmount.setText(String.format(format, MXUtilsBigDecimal.bigDecimal2String_2(giftAmount)));
                // 抹零金额
                lbZeroAmount.setText(String.format(format, MXUtilsBigDecimal.bigDecimal2String_2(MXUtilsBigDecimal.BIG_DECIMAL_ZERO.subtract(orderTradeData.getOrderZeroAmount()))));
                // 免单金额
                BigDecimal freeAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
                // Only the FREE coupon type moves the trade's privilege into the free amount.
                if (orderTradeData.getOrderCouponType() == ApplicationConfig.ORDER_COUPON_TYPE_FREE) {
                    freeAmount = orderTradeData.getPrivilege();
                }
                allCoupon = allCoupon.add(giftAmount).add(freeAmount);
                lbFreeAmount.setText(String.format(format, MXUtilsBigDecimal.bigDecimal2String_2(freeAmount)));

                lbCoupon.setText(String.format(lbCouponText, MXUtilsBigDecimal.bigDecimal2String_2(allCoupon)));

                lbServerAmount.setText(String.format(lbServerAmountText, MXUtilsBigDecimal.bigDecimal2String_2(orderTradeData.getServerAmount())));
                lbPayableAmount.setText(String.format(format, MXUtilsBigDecimal.bigDecimal2String_2(orderTradeData.getPayableAmount())));
                lbIncomeAmount.setText(String.format(format, MXUtilsBigDecimal.bigDecimal2String_2(orderTradeData.getReceiveAmount())));
                lbChangeAmount.setText(String.format(format, MXUtilsBigDecimal.bigDecimal2String_2(orderTradeData.getChangeAmount())));

                // Sums trade detail amounts per pay type, skipping null rows and empty pay types,
                // e.g. cash 50, cash 20 and wx 30 give cash 70 and wx 30. HashMap iteration sets
                // the grid order, so that order is not fixed.
                HashMap<String, BigDecimal> payMethod = new HashMap<>();
                for (OrderTradeDetailData tradeDetail : db.getOrderTradeDetailTable().findDataByTradeId(orderTradeData.getId())) {
                    if (tradeDetail == null || tradeDetail.getPayType().isEmpty()) {
                        continue;
                    }
                    if (payMethod.containsKey(tradeDetail.getPayType())) {
                        payMethod.put(tradeDetail.getPayType(), payMethod.get(tradeDetail.getPayType()).add(tradeDetail.getAmount()));
                    } else {
                        payMethod.put(tradeDetail.getPayType(), tradeDetail.getAmount());
                    }
                }

                gdPayMethod.getChildren().clear();
                int rowIndex = 0, columnIndex = 0;
                StringBuffer sb = new StringBuffer();
                // Each pay type found in the pay model table takes one column, name above amount;
                // after the third column the next pair starts two rows lower. Four pay types fill
                // columns 0 to 2 on rows 0–1 and column 0 on rows 2–3. Unknown pay types are
                // skipped without taking a column.
                for (Map.Entry<String, BigDecimal> data : payMethod.entrySet()) {
                    PayModelData payModelData = db.getPayModelTable().findPayModeByPayType(data.getKey());
                    if (payModelData == null) {
                        continue;
                    }
                    // Pay names are joined with a trailing comma for the self-take and take-out
                    // pay list labels; the comma is removed after the loop.
                    sb.append(String.format("%s,", payModelData.getPayName()));
                    String payAmount = MXUtilsBigDecimal.bigDecimal2String_2(data.getValue());

                    Label lbPayName = new Label(payModelData.getPayName());
                    // Only pay types with an entry in payIconHash get an icon label as graphic.
                    if (payIconHash.get(data.getKey()) != null) {
                        Label lbGraphic = new Label();
                        lbGraphic.getStyleClass().add("label-graphic");
                        lbGraphic.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL(payIconHash.get(data.getKey()))));
                        lbPayName.setGraphic(lbGraphic);
                    }

                    Label lbPayAmount = new Label(payAmount);
                    lbPayName.getStyleClass().add("label-style");
                    lbPayAmount.getStyleClass().add("label-style");

                    gdPayMethod.add(lbPayName, columnIndex, rowIndex);
                    gdPayMethod.add(lbPayAmount, columnIndex, rowIndex + 1);

                    GridPane.setHgrow(lbPayName, Priority.ALWAYS);
                    GridPane.setHgrow(lbPayAmount, Priority.ALWAYS);
                    GridPane.setHalignment(lbPayName, HPos.CENTER);
                    GridPane.setHalignment(lbPayAmount, HPos.CENTER);

                    if (++columnIndex == 3) {
                        rowIndex += 2;
                        columnIndex = 0;
                    }
                }
                if (sb.length() > 0) {
                    sb.trimToSize();
                    sb.deleteCharAt(sb.length() - 1);
                }
                // The before value is the amount saved at the first re-checkout; the after value
                // is the current trade's income amount.
                if (orderInfoData.getRecheckoutCount() > 0) {
                    lbPreReCheckoutAmount.setText(String.format(lbPreReCheckoutAmountText, String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(orderInfoData.getBeforeFirstRecheckoutAmount()))));
                    lbAfterReCheckoutAmount.setText(String.format(lbAfterReCheckoutAmountText, String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(orderTradeData.getIncomeAmount()))));
                }
                // Refund rows are summed, and each is listed as pay name followed by its absolute
                // amount in parentheses on an indented line. Amounts -30 cash and -20 wx give a
                // total of -50, shown by its absolute value 50.
                ArrayList<OrderTradeDetailData> tradeDetailDatas = db.getOrderTradeDetailTable().findRefundDataByTradeId(orderTradeData.getId());
                BigDecimal refundAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
                if (tradeDetailDatas.size() > 0) {
                    StringBuffer refundMethod = new StringBuffer();
                    for (OrderTradeDetailData data : tradeDetailDatas) {
                        refundAmount = refundAmount.add(data.getAmount());
                        if (refundMethod.length() == 0) {
                            refundMethod.append(String.format("%s\n         (￥%s)", db.getPayModelTable().getPayName(data.getPayType()), MXUtilsBigDecimal.bigDecimal2String_2(data.getAmount().abs())));
                        } else {
                            refundMethod.append(String.format("\n         %s\n         (￥%s)", db.getPayModelTable().getPayName(data.getPayType()), MXUtilsBigDecimal.bigDecimal2String_2(data.getAmount().abs())));
                        }
                    }
                    lbRefundAmount.setText(String.format(lbRefundAmountText, String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(refundAmount.abs()))));
                    lbRefundMethod.setText(String.format(lbRefundMethodText, refundMethod.toString()));
                }
                // The after-sale status appears only for a non-zero refund total, indexed into
                // EATIN_AFTER_ORDER_STATUS by the trade's after-sale status, the same lookup
                // updateCurOrder repeats later.
                if (refundAmount.abs().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                    lbRefundStatus.setVisible(true);
                    lbRefundStatus.setManaged(true);
                    lbRefundStatus.setText(String.format(lbRefundStatusText, ApplicationConfig.EATIN_AFTER_ORDER_STATUS[orderTradeData.getAfterSaleStatus()]));
                }

                // Below two people the whole income is shown, which also avoids dividing by zero;
                // otherwise income is divided by people and rounded half up to two places, e.g.
                // 100 / 3 gives 33.33.
                BigDecimal tradeEatOfNum = MXUtilsBigDecimal.getBigDecimal(String.valueOf(orderTradeData.getPeopleCount()));
                if (tradeEatOfNum.compareTo(MXUtilsBigDecimal.getBigDecimal("2")) == -1) {
                    lbGuestUnit.setText(String.format(lbGuestUnitText, MXUtilsBigDecimal.bigDecimal2String_2(orderTradeData.getIncomeAmount())));
                } else {
                    lbGuestUnit.setText(String.format(lbGuestUnitText, MXUtilsBigDecimal.bigDecimal2String_2(orderTradeData.getIncomeAmount().divide(tradeEatOfNum, 2, BigDecimal.ROUND_HALF_UP))));
                }
                // Dining time runs from order creation to trade creation. Above 24 hours
                // (86,400,000 ms) a fixed text is shown; otherwise seconds are split into
                // HH:MM:SS, e.g. 3,725,000 ms gives 01:02:05.
                long duration = orderTradeData.getCreateTime().getTime() - orderInfoData.getCreateTime().getTime();
                String durationStr;
                if (duration > 24 * 60 * 60 * 1000) {
                    durationStr = "大于24小时";
                } else {
                    duration = duration / 1000;
                    int hour = (int) (duration / 3600);
                    int min = (int) (duration % 3600 / 60);
                    int sec = (int) (duration % 3600 % 60);
                    durationStr = String.format("%02d:%02d:%02d", hour, min, sec);
                }
                lbDurantion.setText(String.format(lbDurantionText, durationStr));

                // 堂食
                if (orderInfoData.getModuleKey().equals("eatIn")){
                    if (cateSM.getCurSubbranchSettingData().getOnlineMethod()==1){
                        // 入座模式
                        if (orderTradeData.getTradeStatus() == ApplicationConfig.TRADE_STATUS_AGAINST_CHECKOUT) {
                            changeButton(btnRePrint);
                        }else{
                            changeButton(btnReCheckout, btnRePrint, btnPrintCheckoutOrder);

                        }
                    }else if (cateSM.getCurSubbranchSettingData().getOnlineMethod()==2){
                        // 不入座模式
                        if (orderTradeData.getTradeStatus() == ApplicationConfig.TRADE_STATUS_AGAINST_CHECKOUT) {
                            if (cateSM.getCurSubbranchSettingData().getIsNewPayEatModel()==MixunTableData.TRUE){
                                changeButton(btnCancelOrder);
                            }else{
                                changeButton(btnCheckout, btnOrder, btnCancelOrder, btnChangeTable);
                            }
                        }else{
                            if (cateSM.getCurSubbranchSettingData().getIsNewPayEatModel()==MixunTableData.TRUE){
                                changeButton(btnCancelOrder, btnRePrint, btnPrintCheckoutOrder);
                            }else{
                                changeButton(btnReCheckout, btnCancelOrder, btnRePrint, btnPrintCheckoutOrder, btnChangeTable);
                            }

                        }
                    }

                }
                // Self-take amounts come from the trade, except the order amount, which is the
                // detail total with privilege; the pay list uses the names joined above.
                if (orderInfoData.getModuleKey().equals("selfTake")){
                    // 自助外卖
                    lbTakeTradeId.setText(String.format(lbTakeTradeIdText, orderTradeData.getId()));
                    lbTakeOrderAmount.setText(String.format(lbTakeOrderAmountText, MXUtilsBigDecimal.bigDecimal2String_2(OrderInfoData.getAllAmountWithPrivilege(orderInfoData.getOrderDetailDatas()))));
                    lbTakeCoupon.setText(String.format(lbTakeCouponText,MXUtilsBigDecimal.bigDecimal2String_2(allCoupon)));
                    // The breakdown shows order coupon and discount amounts and is made visible
                    // only for a positive coupon total.
                    if(allCoupon.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO)==1){
                        lbTakeCouponDetail.setVisible(true);
                        lbTakeCouponDetail.setManaged(true);
                    }
                    lbTakeCouponDetail.setText(String.format(lbTakeCouponDetailText,MXUtilsBigDecimal.bigDecimal2String_2(orderTradeData.getOrderCouponAmount()),MXUtilsBigDecimal.bigDecimal2String_2(orderTradeData.getOrderDiscountAmount())));
                    // As with the eat-in rounding label, the rounding-off is shown as 0 minus the
                    // zero amount, so 0.40 appears as -0.40.
                    lbTakeMoLing.setText(String.format(lbTakeMoLingText, MXUtilsBigDecimal.bigDecimal2String_2(MXUtilsBigDecimal.BIG_DECIMAL_ZERO.subtract(orderTradeData.getOrderZeroAmount()))));
                    lbTakePayableAmount.setText(String.format(lbTakePayableAmountText, MXUtilsBigDecimal.bigDecimal2String_2(orderTradeData.getPayableAmount())));
                    lbTakeIncomeAmount.setText(String.format(lbTakeIncomeAmountText, MXUtilsBigDecimal.bigDecimal2String_2(orderTradeData.getReceiveAmount())));
                    lbTakeChangeAmount.setText(String.format(lbTakeChangeAmountText, MXUtilsBigDecimal.bigDecimal2String_2(orderTradeData.getChangeAmount())));
                    lbTakePayList.setText(String.format(lbTakePayListText, sb.toString()));
                    lbTakePayTime.setText(String.format(lbTakePayTimeText,MXUtilsDateTime.date2String(orderTradeData.getCreateTime().getTime(), "yyyy-MM-dd HH:mm")));
                }
                // 外卖
                if (orderInfoData.getModuleKey().equals("takeOut")){
                    lbTakeoutTradeId.setText(String.format(lbTakeoutTradeIdText, orderTradeData.getId()));
                    lbTakeoutOrderAmount.setText(String.format(lbTakeoutOrderAmountText, MXUtilsBigDecimal.bigDecimal2String_2(OrderInfoData.getAllAmountWithPrivilege(orderInfoData.getOrderDetailDatas()))));
                    lbTakeoutCoupon.setText(String.format(lbTakeoutCouponText,MXUtilsBigDecimal.bigDecimal2String_2(allCoupon)));
                    if(allCoupon.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO)==1){
                        lbTakeoutCouponDetail.setVisible(true);
                        lbTakeoutCouponDetail.setManaged(true);
                    }
                    lbTakeoutCouponDetail.setText(String.format(lbTakeoutCouponDetailText,MXUtilsBigDecimal.bigDecimal2String_2(orderTradeData.getOrderCouponAmount()),MXUtilsBigDecimal.bigDecimal2String_2(orderTradeData.getOrderDiscountAmount())));
                    lbTakeoutMoLing.setText(String.format(lbTakeoutMoLingText, MXUtilsBigDecimal.bigDecimal2String_2(MXUtilsBigDecimal.BIG_DECIMAL_ZERO.subtract(orderTradeData.getOrderZeroAmount()))));
                    lbTakeoutPayableAmount.setText(String.format(lbTakeoutPayableAmountText, MXUtilsBigDecimal.bigDecimal2String_2(orderTradeData.getPayableAmount())));
                    lbTakeoutIncomeAmount.setText(String.format(lbTakeoutIncomeAmountText, MXUtilsBigDecimal.bigDecimal2String_2(orderTradeData.getReceiveAmount())));
                    lbTakeoutChangeAmount.setText(String.format(lbTakeoutChangeAmountText, MXUtilsBigDecimal.bigDecimal2String_2(orderTradeData.getChangeAmount())));
                    lbTakeoutPayList.setText(String.format(lbTakeoutPayListText, sb.toString()));
                    lbTakeoutPayTime.setText(String.format(lbTakeoutPayTimeText,MXUtilsDateTime.date2String(orderTradeData.getCreateTime().getTime(), "yyyy-MM-dd HH:mm")));
                }

            } else {
                // Trade id set but no trade row: no buttons, a not-found text for the trade, the
                // detail total as order and payable amount, and zeros elsewhere. Of the two
                // lbCoupon writes, the one with the template remains; guest amount, duration and
                // the empty pay grid keep their defaults.
                changeButton();
                lbTradeId.setText(String.format(lbTradeIdText, "找不到流水"));
                lbCheckoutTime.setText(String.format(lbCheckoutTimeText, "无"));
                lbOrderAmount.setText(String.format(lbOrderAmountText, MXUtilsBigDecimal.bigDecimal2String_2(OrderInfoData.getAllAmountWithPrivilege(orderInfoData.getOrderDetailDatas()))));
                lbCouponAmount.setText(String.format(format, "0.00"));
                lbDiscountAmount.setText(String.format(format, "0.00"));
                lbGiftAmount.setText(String.format(format, "0.00"));
                lbZeroAmount.setText(String.format(format, "0.00"));
                lbFreeAmount.setText(String.format(format, "0.00"));
                lbCoupon.setText(String.format(format, "0.00"));
                lbCoupon.setText(String.format(lbCouponText, "0.00"));
                lbServerAmount.setText(String.format(lbServerAmountText, "0.00"));
                lbPayableAmount.setText(String.format(format, MXUtilsBigDecimal.bigDecimal2String_2(OrderInfoData.getAllAmountWithPrivilege(orderInfoData.getOrderDetailDatas()))));
                lbIncomeAmount.setText(String.format(format, "0.00"));
                lbChangeAmount.setText(String.format(format, "0.00"));
            }
        } else {
            // Not checked out: placeholders for trade id and checkout time, the detail total as
            // order and payable amount, and zeros for the breakdown; guest amount and duration are
            // computed from the order itself.
            lbTradeId.setText(String.format(lbTradeIdText, "无"));
            lbCheckoutTime.setText(String.format(lbCheckoutTimeText, "无"));
            lbOrderAmount.setText(String.format(lbOrderAmountText, MXUtilsBigDecimal.bigDecimal2String_2(OrderInfoData.getAllAmountWithPrivilege(orderInfoData.getOrderDetailDatas()))));
            lbCouponAmount.setText(String.format(format, "0.00"));
            lbDiscountAmount.setText(String.format(format, "0.00"));
            lbGiftAmount.setText(String.format(format, "0.00"));
            lbZeroAmount.setText(String.format(format, "0.00"));
            lbFreeAmount.setText(String.format(format, "0.00"));
            lbCoupon.setText(String.format(format, "0.00"));
            lbCoupon.setText(String.format(lbCouponText, "0.00"));
            lbServerAmount.setText(String.format(lbServerAmountText, "0.00"));
            lbPayableAmount.setText(String.format(format, MXUtilsBigDecimal.bigDecimal2String_2(OrderInfoData.getAllAmountWithPrivilege(orderInfoData.getOrderDetailDatas()))));
            lbIncomeAmount.setText(String.format(format, "0.00"));
            lbChangeAmount.setText(String.format(format, "0.00"));

            Label paymemt = new Label("无");
            gdPayMethod.add(paymemt, 0, 0);

            // Same per-guest rule as the trade path, using the order's people count and the detail
            // total.
            BigDecimal tradeEatOfNum = MXUtilsBigDecimal.getBigDecimal(String.valueOf(orderInfoData.getPeopleCount()));
            if (tradeEatOfNum.compareTo(MXUtilsBigDecimal.getBigDecimal("2")) == -1) {
                lbGuestUnit.setText(String.format(lbGuestUnitText, MXUtilsBigDecimal.bigDecimal2String_2(OrderInfoData.getAllAmountWithPrivilege(orderInfoData.getOrderDetailDatas()))));
            } else {
                lbGuestUnit.setText(String.format(lbGuestUnitText, MXUtilsBigDecimal.bigDecimal2String_2(OrderInfoData.getAllAmountWithPrivilege(orderInfoData.getOrderDetailDatas()).divide(tradeEatOfNum, 2, BigDecimal.ROUND_HALF_UP))));
            }
            // The order is still open, so duration runs to the current time with the same 24-hour
            // cutoff.
            long duration = MXUtilsDateTime.getCurrentTimestamp().getTime() - orderInfoData.getCreateTime().getTime();
            String durationStr;
            if (duration > 24 * 60 * 60 * 1000) {
                durationStr = "大于24小时";
            } else {
                duration = duration / 1000;
                int hour = (int) (duration / 3600);
                int min = (int) (duration % 3600 / 60);
                int sec = (int) (duration % 3600 % 60);
                durationStr = String.format("%02d:%02d:%02d", hour, min, sec);
            }
            lbDurantion.setText(String.format(lbDurantionText, durationStr));
            // Open eat-in order: seated mode (method 1) offers checkout, order, change table and
            // reprint; other modes offer cancel in place of reprint.
            if (orderInfoData.getModuleKey().equals("eatIn")) {
                if (cateSM.getCurSubbranchSettingData().getOnlineMethod() == 1) {
                    changeButton(btnCheckout, btnOrder, btnChangeTable, btnRePrint);
                } else {
                    changeButton(btnCheckout, btnOrder, btnCancelOrder, btnChangeTable);
                }
            }
            // 自助外卖
            if (orderInfoData.getModuleKey().equals("selfTake")) {
                lbTakeTradeId.setText(String.format(lbTakeTradeIdText, "无"));
                // An open self-take order's amount adds the package amount to the detail total;
                // the take-out branch below shows the detail total alone.
                lbTakeOrderAmount.setText(String.format(lbTakeOrderAmountText, MXUtilsBigDecimal.bigDecimal2String_2(OrderInfoData.getAllAmountWithPrivilege(orderInfoData.getOrderDetailDatas()).add(orderInfoData.getPackageAmount()))));
                lbTakeCoupon.setText(String.format(lbTakeCouponText,"0.00"));
                lbTakeMoLing.setText(String.format(lbTakeMoLingText, "0.00"));
                lbTakePayableAmount.setText(String.format(lbTakePayableAmountText, MXUtilsBigDecimal.bigDecimal2String_2(OrderInfoData.getAllAmountWithPrivilege(orderInfoData.getOrderDetailDatas()).add(orderInfoData.getPackageAmount()))));
                lbTakeIncomeAmount.setText(String.format(lbTakeIncomeAmountText, "0.00"));
                lbTakeChangeAmount.setText(String.format(lbTakeChangeAmountText, "0.00"));
                lbTakePayList.setText(String.format(lbTakePayListText,"未结账"));
                lbTakePayTime.setText(String.format(lbTakePayTimeText, "无"));
            }
            // 外卖
            if (orderInfoData.getModuleKey().equals("takeOut")) {
                lbTakeoutTradeId.setText(String.format(lbTakeoutTradeIdText, "无"));
                lbTakeoutOrderAmount.setText(String.format(lbTakeoutOrderAmountText, MXUtilsBigDecimal.bigDecimal2String_2(OrderInfoData.getAllAmountWithPrivilege(orderInfoData.getOrderDetailDatas()))));
                lbTakeoutCoupon.setText(String.format(lbTakeoutCouponText,"0.00"));
                lbTakeoutMoLing.setText(String.format(lbTakeoutMoLingText, "0.00"));
                lbTakeoutPayableAmount.setText(String.format(lbTakeoutPayableAmountText, MXUtilsBigDecimal.bigDecimal2String_2(OrderInfoData.getAllAmountWithPrivilege(orderInfoData.getOrderDetailDatas()))));
                lbTakeoutIncomeAmount.setText(String.format(lbTakeoutIncomeAmountText, "0.00"));
                lbTakeoutChangeAmount.setText(String.format(lbTakeoutChangeAmountText, "0.00"));
                lbTakeoutPayList.setText(String.format(lbTakeoutPayListText,"未结账"));
                lbTakeoutPayTime.setText(String.format(lbTakeoutPayTimeText, "无"));
            }
        }
        // The split-print button text carries the order's print count, which onPrintSplitOrder
        // increments.
        btnPrintSplitOrder.setText(String.format("打印拆单(%d次)", orderInfoData.getPrintCount()));
        // Delivery status drives status image and buttons for every order except seated eat-in
        // (online method 1), overriding the choices made above. A status without a case, or a
        // module without a branch inside a case, keeps the earlier buttons.
        if (!(orderInfoData.getModuleKey().equals("eatIn")&&cateSM.getCurSubbranchSettingData().getOnlineMethod()==1)){
            switch (orderInfoData.getDeliverStatus()){
                // Waiting orders can only be accepted or refused.
                case ApplicationConfig.DELIVER_STATUS_WAITING_LIST://待接单
                    changeButton(btnConfirmOrder,btnRefuseOrder);
                    lbOrderStatus.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("order_detail_status_waiting_ordering_label.png")));
                    break;
                case ApplicationConfig.DELIVER_STATUS_HAVE_ORDERED://已接单
                    // Accepted self-take without a trade can be checked out; with a trade it
                    // offers checkout printing, re-checkout and take confirmation. Split printing,
                    // extension and cancel appear in both.
                    if (orderInfoData.getModuleKey().equals("selfTake")){
                        lbOrderStatus.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("order_detail_status_take_a_meal_lab.png")));
                        if (orderInfoData.getTradeId() == 0){
                            changeButton(btnPrintSplitOrder,btnCheckout,btnExtension,btnCancelOrder);
                        }else{
                            changeButton(btnPrintSplitOrder,btnPrintCheckoutOrder,btnReCheckout,btnExtension,btnConfirmTake,btnCancelOrder);
                        }
                    }else if (orderInfoData.getModuleKey().equals("takeOut")){
                        lbOrderStatus.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("order_detail_status_confirmed_label.png")));
                        changeButton(btnTakeoutPrint,btnTakeoutComplete,btnTakeoutBack,btnCancelOrder);
                    }
                    break;
                // Refused orders have no actions.
                case ApplicationConfig.DELIVER_STATUS_REFUSE_ORDERED://已拒绝
                    lbOrderStatus.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("order_detail_status_refused_label.png")));
                    changeButton();
                    break;
                // Completed self-take keeps printing and re-checkout; completed take-out keeps
                // reprint, item return and cancel.
                case ApplicationConfig.DELIVER_STATUS_COMPLETE://已完成
                    if (orderInfoData.getModuleKey().equals("selfTake")){
                        lbOrderStatus.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("order_detail_status_pick_up_lab.png")));
                        changeButton(btnPrintSplitOrder,btnPrintCheckoutOrder,btnReCheckout);
                    }else if (orderInfoData.getModuleKey().equals("takeOut")){
                        lbOrderStatus.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("order_detail_status_finished_label.png")));
                        changeButton(btnTakeoutPrint,btnTakeoutBack,btnCancelOrder);
                    }
                    break;
                // Only take-out gets the cancelled image and an empty button row in this case.
                case ApplicationConfig.DELIVER_STATUS_CANCEL://已取消
                    if (orderInfoData.getModuleKey().equals("takeOut")){
                        lbOrderStatus.setStyle(String.format("-fx-background-image: url(%s)",MXResourcesManager.getDataImageURL("order_detail_status_canceled_label.png")));
                        changeButton();
                    }
                    break;
            }
            // A cancelled order status overrides the delivery case: no buttons and the cancelled
            // image.
            if(orderInfoData.getOrderStatus() == ApplicationConfig.ORDER_STATUS_CANCEL){
                changeButton();
                lbOrderStatus.setStyle(String.format("-fx-background-image: url(%s)",MXResourcesManager.getDataImageURL("order_detail_status_canceled_label.png")));
            }
        }
        // The single header is hidden for combined trades because the runnable adds one header per
        // order.
        orderInfoDetailBar.setVisible(!isCombine);
        orderInfoDetailBar.setManaged(!isCombine);

        // The header always receives the shown order, even while hidden.
        orderInfoDetailBarController.setValue(false, orderInfoData);

        // Builds rows on the FX thread after this method returns. isCombine, list and
        // orderInfoData are read when the runnable runs, and each run clears the box first, so
        // when several renders are queued the rows of the last run remain.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                vboxDetails.getChildren().clear();
                // Combined: one header per order, then that order's rows; row numbering restarts
                // at 0 for each order.
                if (isCombine) {
                    for (OrderInfoData data : list) {
                        OrderInfoDetailBar orderInfoDetailBar = new OrderInfoDetailBar();
                        OrderInfoDetailBarController barController = orderInfoDetailBar.getController();
                        barController.setValue(true, data);
                        vboxDetails.getChildren().add(orderInfoDetailBar);

                        // An order without a detail list shows only its header.
                        if (data.getOrderDetailDatas() == null) {
                            continue;
                        }
                        int index = 0;
                        Collections.sort(data.getOrderDetailDatas());
                        for (OrderDetailData orderDetailData : data.getOrderDetailDatas()) {
                            // Rows whose count, cancel count and refund count sum to zero or less
                            // are skipped and use no index; sums 2, 0, 1 give rows numbered 0 and
                            // 1.
                            if (orderDetailData.getCount() + orderDetailData.getCancelCount() + orderDetailData.getRefundCount() <= 0) {
                                continue;
                            }
                            OrderInfoDetailBarList orderInfoDetailBarList = new OrderInfoDetailBarList();
                            OrderInfoDetailBarListController listController = orderInfoDetailBarList.getController();
                            listController.setValue(index, orderDetailData);
                            index++;
                            vboxDetails.getChildren().add(orderInfoDetailBarList);

                            // Package children are sorted and listed under their package row, each
                            // with index 0.
                            if (orderDetailData.getIsPackage() == MixunTableData.TRUE) {
                                Collections.sort(orderDetailData.getOrderDetailDatas());
                                for (OrderDetailData packageData : orderDetailData.getOrderDetailDatas()) {
                                    if (packageData.getCount() + packageData.getCancelCount() + packageData.getRefundCount() <= 0) {
                                        continue;
                                    }
                                    OrderInfoDetailBarList orderInfoDetailBarListPackage = new OrderInfoDetailBarList();
                                    OrderInfoDetailBarListController listPackageController = orderInfoDetailBarListPackage.getController();
                                    listPackageController.setValue(0, packageData);
                                    vboxDetails.getChildren().add(orderInfoDetailBarListPackage);
                                }
                            }
                        }
                    }
                    // Returns so the single-order rows below are not added for a combined trade.
                    return;
                }
                // With no detail list only the header bar remains.
                if (orderInfoData.getOrderDetailDatas() == null) {
                    return;
                }
                int index = 0;
                Collections.sort(orderInfoData.getOrderDetailDatas());
                for (OrderDetailData orderDetailData : orderInfoData.getOrderDetailDatas()) {
                    if (orderDetailData.getCount() + orderDetailData.getCancelCount() + orderDetailData.getRefundCount() <= 0) {
                        continue;
                    }
                    OrderInfoDetailBarList orderInfoDetailBarList = new OrderInfoDetailBarList();
                    OrderInfoDetailBarListController listController = orderInfoDetailBarList.getController();
                    listController.setValue(index, orderDetailData);
                    index++;
                    vboxDetails.getChildren().add(orderInfoDetailBarList);

                    // Non-package rows have no children to list.
                    if (orderDetailData.getIsPackage() != MixunTableData.TRUE) {
                        continue;
                    }
                    Collections.sort(orderDetailData.getOrderDetailDatas());
                    for (OrderDetailData packageData : orderDetailData.getOrderDetailDatas()) {
                        if (packageData.getCount() + packageData.getCancelCount() + packageData.getRefundCount() <= 0) {
                            continue;
                        }
                        OrderInfoDetailBarList orderInfoDetailBarListPackage = new OrderInfoDetailBarList();
                        OrderInfoDetailBarListController listPackageController = orderInfoDetailBarListPackage.getController();
                        listPackageController.setValue(0, packageData);
                        vboxDetails.getChildren().add(orderInfoDetailBarListPackage);
                    }
                }
            }

        });
        return this;
    }

    /**
     * Replaces the action row with exactly the given buttons in argument order; no arguments leave
     * it empty. The same FXML Button instances are reused, so their handlers stay attached.
     */
    private void changeButton(Button... buttons) {
        hboxButton.getChildren().clear();
        for (Button button : buttons) {
            hboxButton.getChildren().add(button);
        }
    }

    /**
     * Goes to the main pane by default, or once to the pane set through setBackPane, which is then
     * cleared so the next close goes to the main pane again.
     */
    @FXML
    public void onClose() {
        if (backPane.isEmpty()) {
            cateApp.go2MainPane();
        } else {
            cateApp.initRootPaneByFxmlName(backPane);
            backPane="";
        }
    }

    /**
     * Pay type to icon file, filled in onCreate and read when the pay grid is built.
     */
    private HashMap<String, String> payIconHash;
    /**
     * Set only in onRefuseOrder, for take-out trades whose pay types contain elemepay; it selects
     * the two-part warning layout.
     */
    private boolean isElemepay = false;

    /**
     * Checkout needs the eat_checkout permission; without it a verification dialog lets another
     * staff member authorise, and that staff member's permission list is checked again before
     * goCashier.
     */
    @FXML
    public void onCheckout() {
        if (cateSM.getCurStaffAccountData().getPermissionList().contains("eat_checkout")) {
            goCashier();
        } else {
            CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_not_check_out_permission"), 1);
            CateDialogHelper.showDialog(PermissionVerificationController.class)
                    .initData(orderInfoData.getModuleKey(), "eat_checkout",orderInfoData)
                    .setConfirmListener(new PermissionVerificationController.PermissionListener() {
                        @Override
                        public void onConfirm(StaffAccountData staffAccountData
                                ,StaffAuthorizationRecordsData recordsData) {
                            if (staffAccountData.getPermissionList().contains("eat_checkout")) {
                                goCashier();
                            } else {
                                CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_not_check_out_permission"), 1);
                            }
                        }
                    });
        }
    }
    /**
     * Prepares the session for checkout and opens the checkout pane. Seated eat-in takes the
     * orders from the live table map rather than this.orderInfoData and refuses while
     * existPickProduct reports pick products. Method 2 hands over this order directly without that
     * check. Self-take is checked out in place by the restaurant worker.
     */
    private void goCashier(){
        // 入座
        if (orderInfoData.getModuleKey().equals("eatIn")) {
            if (cateSM.getCurSubbranchSettingData().getOnlineMethod()==1){
                // 入座模式
                SubbranchTableData curTableData =  cateSM.getSubbranchTableDataMap().get(orderInfoData.getTableId());
                // A table counts as combined when it has a combineId or more than one table in its
                // list; the main (parent) table's list then supplies one order per table.
                if (curTableData.getCombineId()!=0 || curTableData.getCombineTableDataList().size()>1){
                    cateSM.getCurOrderInfoDatas().clear();
                    SubbranchTableData mainTable ;
                    if (curTableData.getParentData()!=null){ // 子表
                        mainTable = curTableData.getParentData();
                    }else{// 主表
                        mainTable = curTableData;
                    }
                    for (SubbranchTableData table : mainTable.getCombineTableDataList()) {
                        cateSM.getCurOrderInfoDatas().add(table.getOrderInfoData());
                    }
                    // The refresh flag and the current-order list are set before the checkout pane
                    // is opened.
                    cateSM.setNeedRefreshCheckout(true);
                    // 存在拿货商品
                    if(!cateApp.getRestaurantWorker().existPickProduct(cateSM.getCurOrderInfoDatas())){
                        cateApp.initRootPaneByFxmlName(CheckoutController.PANE_NAME);
                    }else {
                        CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_exist_pick_product"), 2);
                    }
                }else{
                    // Uncombined: only this table's order is handed over.
                    cateSM.getCurOrderInfoDatas().clear();
                    cateSM.getCurOrderInfoDatas().add(curTableData.getOrderInfoData());
                    cateSM.setNeedRefreshCheckout(true);
                    // 存在拿货商品
                    if(!cateApp.getRestaurantWorker().existPickProduct(cateSM.getCurOrderInfoDatas())){
                        cateApp.initRootPaneByFxmlName(CheckoutController.PANE_NAME);
                    }else{
                        CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_exist_pick_product"), 2);
                    }
                }
            }else if (cateSM.getCurSubbranchSettingData().getOnlineMethod()==2){
                // Method 2 hands over the shown order.
                cateSM.getCurOrderInfoDatas().clear();
                cateSM.getCurOrderInfoDatas().add(orderInfoData);
                cateSM.setNeedRefreshCheckout(true);
                cateApp.initRootPaneByFxmlName(CheckoutController.PANE_NAME);
            }
        }
        // 自助外卖
        if (orderInfoData.getModuleKey().equals("selfTake")){
            // Details are reloaded by order id and the staff by the order's user id, passed with
            // the current work record id.
            cateApp.getRestaurantWorker().takeselfCheckOut(
                    orderInfoData,
                    db.getOrderDetailTable().findDataListByOrderId(orderInfoData.getId()),
                    db.getStaffAccountTable().findDataById(orderInfoData.getUserId()),
                    cateSM.getWorkRecordDataId());
            cateApp.syncCurrentControl();
        }
    }

    @FXML
    public void onOrder() {
        // When the staff-selection switch is on (default off), an order person is chosen first;
        // otherwise order is called with null.
        if (CateXmlConfig.getUserConfig().getBoolean("switch_order_select_staff",false)) {
            CateDialogHelper.showDialog(SelectOrderPersonController.class)
                    .initData(true).setSelectOrderPersonLitener(new SelectOrderPersonController.SelectOrderPersonLitener() {
                @Override
                public void onConfirm(StaffAccountData accountData) {
                    order(accountData);
                }
            });
        } else {
            order(null);
        }
    }
    /**
     * Points the session at the order to extend and opens the order pane. Seated mode needs the
     * table in the session map; a missing table shows a restart hint and stops. Method 2 sets the
     * current order directly, and other modules change no session state. The pane is loaded first
     * and its controller fetched afterwards; orderType always receives eatIn and the chosen staff,
     * which may be null.
     */
    private void order(StaffAccountData accountData) {
        // 入座
        if (orderInfoData.getModuleKey().equals("eatIn")){
            if (cateSM.getCurSubbranchSettingData().getOnlineMethod()==1){
                SubbranchTableData tableData = cateSM.getSubbranchTableDataMap().get(orderInfoData.getTableId());
                if (tableData == null) {
                    CateDialogHelper.showToastDialog("餐桌数据异常，请重启系统", 1);
                    return;
                }
                cateSM.setCurSubbranchTableId(tableData.getId());
                cateSM.getCurOrderInfoDatas().clear();
                cateSM.getCurOrderInfoDatas().add(tableData.getOrderInfoData());
            }else if (cateSM.getCurSubbranchSettingData().getOnlineMethod()==2){
                cateSM.setCurrOrderInfoData(orderInfoData);
            }
        }
        cateApp.initRootPaneByFxmlName(OrderPaneController.PANE_NAME);
        getController(OrderPaneController.class).orderType("eatIn", accountData);
    }
    /**
     * In seated eat-in, cancelling means clearing the order's table. After confirmation an eating
     * table goes through forceClearTable, a table in order state has its order marked deleted and
     * cancelled and is cleared directly, and other table statuses do nothing. This branch returns
     * before the shift and permission checks below.
     */
    @FXML
    public void onCancelOrder() {
        // 入座
        if (orderInfoData.getModuleKey().equals("eatIn") && cateSM.getCurSubbranchSettingData().getOnlineMethod()==1){
            // 直接消台
            CateDialogHelper.showDialog(CheckoutRepayWarningController.class);
            // The dialog controller is fetched after showDialog to attach the message and
            // listener.
            CheckoutRepayWarningController controller = getController(CheckoutRepayWarningController.class);
            controller.setMessage("", "", "取消订单相当于消台，"
                    , String.format("该订单相对应的餐台【%s】将被消台，是否继续?", orderInfoData.getTableName()), true,true, false);
            controller.setCheckoutRepayWarningListener(new CheckoutRepayWarningController.CheckoutRepayWarningListener() {
                @Override
                public void onListener(boolean isConfirm) {
                    if (isConfirm){
                        SubbranchTableData currTableData = cateSM.getSubbranchTableDataMap().get(orderInfoData.getTableId());
                        if (currTableData.getStatus() == ApplicationConfig.TABLE_STATUS_EATING) {
                            // 强制消台
                            forceClearTable(currTableData);
                        } else if (currTableData.getStatus() == ApplicationConfig.TABLE_STATUS_ORDER) {
                            // This local is the table's order object and shadows the field; it is
                            // marked deleted and cancelled before clearTable.
                            OrderInfoData orderInfoData = currTableData.getOrderInfoData();
                            orderInfoData.setIsDelete(MixunTableData.TRUE);
                            orderInfoData.setOrderStatus(ApplicationConfig.ORDER_STATUS_CANCEL);
                            cateApp.getRestaurantWorker().clearTable(currTableData,false,false);
                            cateApp.syncCurrentControl();
                            onClose();
                        }
                    }
                }
            });
            return;
        }
        // A checked-out order can only be cancelled in the shift (work record) that created its
        // trade; an order without trade skips this check.
        if (orderTradeData != null && orderTradeData.getWorkRecordId() != cateSM.getWorkRecordDataId()) {
            CateDialogHelper.showToastDialog("不是当班订单，不能取消",1);
            return;
        }
        // Needs eat_order_cancel, held by the current staff or by an authorising staff member.
        if (cateSM.getCurStaffAccountData().getPermissionList().contains("eat_order_cancel")) {
            cancelOrder();
        } else {
            CateDialogHelper.showToastDialog("您没有该权限。", 1);
            CateDialogHelper.showDialog(PermissionVerificationController.class)
                    .initData(orderInfoData.getModuleKey(), "eat_order_cancel",orderInfoData)
                    .setConfirmListener(new PermissionVerificationController.PermissionListener() {
                        @Override
                        public void onConfirm(StaffAccountData staffAccountData
                                ,StaffAuthorizationRecordsData recordsData) {
                            if (staffAccountData.getPermissionList().contains("eat_order_cancel")) {
                                cancelOrder();
                            } else {
                                CateDialogHelper.showToastDialog("您没有该权限。", 1);
                            }
                        }
                    });
        }
    }
    /**
     * Refuses partly paid open orders and orders that are cancelled, waiting or refused. An open
     * order is cancelled after a plain confirmation. A checked-out self-take order asks for the
     * refund route; other checked-out orders are refused for mt_wm pay types, sent to
     * cancelElemeOrder for elemepay, and otherwise cancelled after a warning worded by pay type.
     */
    private void cancelOrder(){
        if (orderInfoData == null) {
            return;
        }
        // An open order with paidInfo recorded already has a partial payment, so cancelling is
        // refused.
        if (orderInfoData.getTradeId()==0 && !orderInfoData.getPaidInfo().isEmpty()){
            CateDialogHelper.showToastDialog("当前订单已经部分（微信/支付宝/钱包）支付了，不能取消",1);
            return;
        }
        if (orderInfoData.getDeliverStatus() == ApplicationConfig.DELIVER_STATUS_CANCEL || orderInfoData.getDeliverStatus() == ApplicationConfig.DELIVER_STATUS_WAITING_LIST || orderInfoData.getDeliverStatus() == ApplicationConfig.DELIVER_STATUS_REFUSE_ORDERED){
            CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("tips_can_not_cancel_order"), 1);
        }else {
            if (orderInfoData.getTradeId() == 0) {
                CateDialogHelper.showDialog(CheckoutRepayWarningController.class)
                        .setMessage("", "", "", "是否取消订单?", false, true, false)
                        .setCheckoutRepayWarningListener(new CheckoutRepayWarningController.CheckoutRepayWarningListener() {
                            @Override
                            public void onListener(boolean isConfirm) {
                                if (isConfirm) {
                                    cateApp.getRestaurantWorker().cancelOrder(orderInfoData, cateSM.getCurStaffAccountData());
                                    cateApp.syncCurrentControl();
                                }
                            }
                        });
            } else {
                // 外卖自助取消
                if (orderInfoData.getModuleKey().equals("selfTake")){
                    // type picks the refund route and isPartCancel picks a partial refund of
                    // amount versus a full cancel; a type matching neither case does nothing.
                    CateDialogHelper.showDialog(TakeselfRefundMethodsController.class).setRefundAmount(orderInfoData)
                            .setConfirmListener(new TakeselfRefundMethodsController.TakeSelfRefundConfirmListener() {
                                @Override
                                public void onConfirm(int type,String amount, boolean isPartCancel) {
                                    switch (type) {
                                        case ApplicationConfig.TAKESELF_REFOUND_SAME_ROUTE:
                                            //原路退
                                            if (isPartCancel) {
                                                // Same-route partial refund looks up the pay model
                                                // with the trade's whole pay type list string as
                                                // key.
                                                CateAppManager.getInstance().getRestaurantWorker().takeselfRefuond(orderInfoData,
                                                        db.getPayModelTable().findPayModeByPayType(db.getOrderTradeTable().findDataById(orderInfoData.getTradeId()).getPayTypeList()), amount);
                                            } else {
                                                cateApp.getRestaurantWorker().cancelOrder(orderInfoData, cateSM.getCurStaffAccountData());
                                            }
                                            cateApp.syncCurrentControl();
                                            break;
                                        case ApplicationConfig.TAKESELF_REFOUND_CASH:
                                            // 现金退
                                            if (isPartCancel) {
                                                // Partial cash refund uses the cash pay model and is
                                                // followed by no syncCurrentControl call in this
                                                // handler.
                                                CateAppManager.getInstance().getRestaurantWorker().takeselfRefuond(orderInfoData,db.getPayModelTable().findPayModeByPayType("cash"), amount);
                                            } else {
                                                cateApp.getRestaurantWorker().cancelOrder(orderInfoData, cateSM.getCurStaffAccountData(),db.getPayModelTable().findPayModeByPayType("cash"));
                                                cateApp.syncCurrentControl();
                                            }
                                            break;
                                    }
                                }
                            });
                }else{
                    // 美团外卖订单不能进行取消操作
                    if (orderTradeData != null && orderTradeData.getModuleKey().equals("takeOut") && (orderTradeData.getPayTypeList().contains("mt_wm_online") || orderTradeData.getPayTypeList().contains("mt_wm_cash"))) {
                        CateDialogHelper.showToastDialog("美团外卖订单不能进行取消操作", 2);
                        return;
                    }
                    // elemepay take-out orders go to cancelElemeOrder after a simple confirm, with
                    // no sync call here.
                    if (orderTradeData != null && orderTradeData.getModuleKey().equals("takeOut") && orderTradeData.getPayTypeList().contains("elemepay")) {
                        CateDialogHelper.showConfirmDialog("是否确定取消订单?", new ConfirmController.ConfirmListener() {
                            @Override
                            public void onSubmit() {
                                CateAppManager.getInstance().getRestaurantWorker().cancelElemeOrder(orderInfoData);
                            }
                        });
                    } else {
                        // The wording matches only when the whole pay type list equals alipay or
                        // wx; any other list, mixed ones included, gets the generic refund text.
                        // With no trade row nothing is shown.
                        if (orderTradeData != null) {
                            String message = "";
                            String tips = "";
                            if (orderTradeData.getPayTypeList().equals("alipay")) {
                                message = "该订单已经通过支付宝付款，取消";
                                tips = "该订单会通过支付宝渠道全额退款，是否确定取消订单？";
                            } else if (orderTradeData.getPayTypeList().equals("wx")) {
                                message = "该订单已经通过微信付款，取消";
                                tips = "该订单会通过微信渠道全额退款，是否确定取消订单？";
                            } else {
                                message = "取消订单会将原来支付金额原路退回，";
                                tips = "是否确定取消订单？";
                            }
                            CateDialogHelper.showDialog(CheckoutRepayWarningController.class)
                                    .setMessage("", "", message, tips, true, true, false)
                                    .setCheckoutRepayWarningListener(new CheckoutRepayWarningController.CheckoutRepayWarningListener() {
                                        @Override
                                        public void onListener(boolean isConfirm) {
                                            if (isConfirm) {
                                                cateApp.getRestaurantWorker().cancelOrder(orderInfoData, cateSM.getCurStaffAccountData());
                                                cateApp.syncCurrentControl();
                                            }
                                        }
                                    });

                        }
                    }

                }
            }
        }
    }

    /**
     * Clearing an eating table needs eat_clear_table; whoever holds it, the current staff or an
     * authoriser, is passed on as the authorised person.
     */
    private void forceClearTable(SubbranchTableData clearTable) {
        if (cateSM.getCurStaffAccountData().getPermissionList().contains("eat_clear_table")) {
            clearTable(clearTable,cateSM.getCurStaffAccountData());
        } else {
            CateDialogHelper.showDialog(PermissionVerificationController.class)
                    .initData(orderInfoData.getModuleKey(), "eat_clear_table",orderInfoData)
                    .setConfirmListener(new PermissionVerificationController.PermissionListener() {
                        @Override
                        public void onConfirm(StaffAccountData staffAccountData
                                ,StaffAuthorizationRecordsData recordsData) {
                            if (staffAccountData.getPermissionList().contains("eat_clear_table")) {
                                clearTable(clearTable,staffAccountData);
                            } else {
                                CateDialogHelper.showToastDialog("您没有消台权限！", 1);
                            }
                        }
                    });
        }
    }
    /**
     * Asks for a reason, then clears the whole combine group: a clear record is saved per table,
     * every detail with a positive count is marked for cancellation of its full count, and each
     * table is cleared. One cancel-product print covers all collected details before the pane
     * closes.
     */
    private void clearTable(SubbranchTableData clearTable,StaffAccountData staffAccountData) {

        ClearTableConfirmController controller = CateDialogHelper.showDialog(ClearTableConfirmController.class);
        // Combined wording applies when the table has a combineId or more than one table in its
        // list; the listener uses the same test to pick the main table.
        if (clearTable.getCombineId() != 0 || clearTable.getCombineTableDataList().size() > 1) {
            controller.setConfirmInfo(clearTable.getTableName(), "当前餐桌为并台餐桌且为【就餐】状态，清台将清除与该桌子并台的所有餐桌的点单数据(数据不可恢复)，是否确定消台？", true);
        } else {
            controller.setConfirmInfo(clearTable.getTableName(), "当前餐桌为【就餐】状态，清台将清除桌子的点单数据(数据不可恢复)，是否确定消台？", true);
        }
        controller.setConfirmListener(new ClearTableConfirmController.ConfirmListener() {
            @Override
            public void onListening(String reasonText) {
                SubbranchTableData mainTable ;
                if (clearTable.getCombineId() != 0 || clearTable.getCombineTableDataList().size() > 1) { // 并台餐桌
                    if (clearTable.getParentData() == null) {// 该桌子为主餐桌
                        mainTable = clearTable;
                    } else {// 该桌子为副餐桌，找到主餐桌
                        mainTable = clearTable.getParentData();
                    }
                } else {// 非并台餐桌
                    mainTable = clearTable;
                }
                ArrayList<OrderDetailData> cancelDetailDatas = new ArrayList<>();
                // Walks a copy of the main table's combine list, so the iteration is unaffected if
                // clearing a table changes that list. For an uncombined table this is the list
                // onChangeTable requires to hold exactly one entry.
                for (SubbranchTableData tableData : new ArrayList<>(mainTable.getCombineTableDataList())) {
                    // 清台记录存本地
                    SubbranchTableClearRecordData clearRecordData = new SubbranchTableClearRecordData();
                    clearRecordData.setFloorId(tableData.getFloorId());
                    clearRecordData.setTableId(tableData.getId());
                    clearRecordData.setTableName(tableData.getTableName());

                    clearRecordData.setPeopleCount(tableData.getPeopleCount());
                    // The record names the current staff as operator and the authorising staff
                    // separately; they differ when another account authorised the clear.
                    clearRecordData.setSubNickname(cateSM.getCurStaffAccountData().getRealName());
                    clearRecordData.setProductAmount(OrderInfoData.getAllAmountWithPrivilege(tableData.getOrderInfoData().getOrderDetailDatas()));
                    clearRecordData.setClearReason(reasonText);
                    clearRecordData.setAuthorizedPerson(staffAccountData.getRealName());
                    clearRecordData.setClearTime(MXUtilsDateTime.getCurrentTimestamp());

                    cateApp.getCateTableManager().getSubbranchTableClearRecordTable().addData(clearRecordData);

                    for (OrderDetailData orderDetailData : tableData.getOrderInfoData().getOrderDetailDatas()) {
                        // Only lines with a positive count are cancelled, each for its full count,
                        // e.g. count 3 sets applyCancelCount 3.
                        if (orderDetailData.getCount() <= 0) {
                            continue;
                        }
                        orderDetailData.setApplyCancelCount(orderDetailData.getCount());
                        orderDetailData.setOrderInfoData(tableData.getOrderInfoData());
                        cancelDetailDatas.add(orderDetailData);
                    }
                    cateApp.getRestaurantWorker().clearTable(tableData,false,true);
                }
                // One print for all tables after the loop, then the pane is closed.
                cateApp.getCatePrinterManager().printCancelProduct(cancelDetailDatas, "");
                cateApp.syncCurrentControl();
                onClose();
            }
        });
    }

    /**
     * Eat-in only. Seated mode moves an open order on an uncombined table in order or eating state
     * through turnTable, and shows a refusal toast otherwise. Method 2 moves the order itself with
     * orderChangeTable. A null selection from the dialog does nothing.
     */
    @FXML
    public void onChangeTable() {
        if (orderInfoData == null) {
            return;
        }
        if (orderInfoData.getModuleKey().equals("eatIn")){
            if (cateSM.getCurSubbranchSettingData().getOnlineMethod()==1){
                if (orderInfoData.getTradeId()==0){
                    SubbranchTableData currTableData = cateSM.getSubbranchTableDataMap().get(orderInfoData.getTableId());
                    if (currTableData.getStatus()==ApplicationConfig.TABLE_STATUS_ORDER || currTableData.getStatus()==ApplicationConfig.TABLE_STATUS_EATING){
                        if (currTableData.getCombineId()==0 && currTableData.getCombineTableDataList().size()==1){
                            // The current table id is set in the session before the dialog opens.
                            cateSM.setCurSubbranchTableId(currTableData.getId());
                            CateDialogHelper.showDialog(SelectTableController.class)
                                    .isChangeTable(true).setSelectTableListener(new SelectTableController.SelectTableListener() {
                                @Override
                                public void onConfirm(SubbranchTableData subbranchTableData) {
                                    if(subbranchTableData!=null){
                                        cateApp.getRestaurantWorker().turnTable(currTableData, subbranchTableData, true, "");
                                    }
                                }
                            });
                        }else{
                            CateDialogHelper.showToastDialog("该订单不能转台",1);
                        }
                    }else{
                        CateDialogHelper.showToastDialog("该订单不能转台",1);
                    }
                }else{
                    CateDialogHelper.showToastDialog("该订单不能转台",1);
                }
            }else if (cateSM.getCurSubbranchSettingData().getOnlineMethod()==2){
                CateDialogHelper.showDialog(SelectTableController.class)
                        .isChangeTable(true).setSelectTableListener(new SelectTableController.SelectTableListener() {
                    @Override
                    public void onConfirm(SubbranchTableData subbranchTableData) {
                        if(subbranchTableData!=null){
                            cateApp.getRestaurantWorker().orderChangeTable(orderInfoData, subbranchTableData, "",true);
                        }
                    }
                });
            }
        }
    }

    /**
     * Re-checkout needs a trade from the current shift and the eat_anti_checkout permission, held
     * by the current staff or an authoriser.
     */
    @FXML
    public void onReCheckout() {
        if (orderTradeData == null) {
            CateDialogHelper.showToastDialog("当前订单还未收银，不能重新结账", 1);
            return;
        }
        if (orderTradeData.getWorkRecordId() != cateSM.getWorkRecordDataId()) {
            CateDialogHelper.showToastDialog("不是当班订单，不能重新结账",1);
            return;
        }
        if (cateSM.getCurStaffAccountData().getPermissionList().contains("eat_anti_checkout")) {
            checkOutAgain();
        } else {
            CateDialogHelper.showToastDialog("您没有该权限！", 1);
            CateDialogHelper.showDialog(PermissionVerificationController.class)
                    .initData(orderInfoData.getModuleKey(), "eat_anti_checkout",orderInfoData)
                    .setConfirmListener(new PermissionVerificationController.PermissionListener() {
                        @Override
                        public void onConfirm(StaffAccountData staffAccountData
                                ,StaffAuthorizationRecordsData recordsData) {
                            if (staffAccountData.getPermissionList().contains("eat_anti_checkout")) {
                                checkOutAgain();
                            } else {
                                CateDialogHelper.showToastDialog("您没有该权限！", 1);
                            }
                        }
                    });
        }
    }
    /**
     * Reopens a checked-out order. Seated eat-in rebuilds eating tables from the trade's orders
     * and returns to the main pane; method 2 only resets order and trade state; self-take hands
     * the order to the checkout pane; take-out trades get no action here. A free order (pay type
     * list exactly free) loses its trade, while others keep it in TRADE_STATUS_AGAINST_CHECKOUT.
     */
    private void checkOutAgain(){
        if (orderTradeData == null){
            CateDialogHelper.showToastDialog("结账数据异常!",1);
            return;
        }
        // 堂食
        if (orderTradeData.getModuleKey().equals("eatIn")){
            if (cateSM.getCurSubbranchSettingData().getOnlineMethod()==1){
                // 入座
                // 会员积分
                MemberPointRule memberPointRuleData = db.getMemberPointRuleTable().getFirstData();
                // Member points are recalculated, with the last argument true, once the
                // re-checkout is confirmed and a point rule exists.
                // 判断是否为免单订单
                if ((orderTradeData.getPayTypeList().equals("free"))) {
                    // Free order: on confirm the trade is deleted and each order returns to unpaid
                    // and not complete, with its trade id reset.
                    CateDialogHelper.showDialog(CheckoutRepayWarningController.class)
                            .setMessage("", "", "该订单为免单订单，进行重新结账之后该订单",
                                    "则会恢复未收银状态，订单流水将会清空，是否继续？", true, true, false)
                            .setCheckoutRepayWarningListener(new CheckoutRepayWarningController.CheckoutRepayWarningListener() {
                                @Override
                                public void onListener(boolean isConfirm) {
                                    if (isConfirm) {
                                        if (memberPointRuleData!= null){
                                            cateApp.getRestaurantWorker().calculateMemberPoint(memberPointRuleData,orderTradeData,null,true);
                                        }
                                        ArrayList<OrderInfoData> orderInfoDatas = db.getOrderInfoTable().findDataListByTradeId(orderTradeData.getId());
                                        orderTradeData.setIsDelete(MixunTableData.TRUE);
                                        SubbranchTableData mainTable = null;
                                        boolean isFirst = true;
                                        // Tables are rebuilt in trade order: the first order's
                                        // table becomes the main table, and each later one gets
                                        // combineId and parent and joins the main table's combine
                                        // list. Orders on T1 and T2 make T1 main with T2 combined
                                        // under it.
                                        for (OrderInfoData orderInfoData : orderInfoDatas) {
                                            SubbranchTableData realTableData = cateSM.getSubbranchTableDataMap().get(orderInfoData.getTableId());
                                            // The live table is cleared first only if it is paid
                                            // and still holds this order, so a table holding
                                            // another order is left alone.
                                            if (realTableData!=null && realTableData.getStatus() == ApplicationConfig.TABLE_STATUS_PAID && realTableData.getOrderId() == orderInfoData.getId()){
                                                cateApp.getRestaurantWorker().clearTable(realTableData, false,false);
                                            }
                                            // The stored row is read including deleted ones,
                                            // reopened as eating on the re-checkout floor with
                                            // this order and people count, then stored, linked and
                                            // put back into the session map.
                                            SubbranchTableData reCheckoutTableData = db.getSubbranchTableTable().findDataByIdIncludeDelete(orderInfoData.getTableId());
                                            reCheckoutTableData.setStatus(ApplicationConfig.TABLE_STATUS_EATING);
                                            reCheckoutTableData.setFloorId(cateSM.getRecheckoutFloorId());
                                            reCheckoutTableData.setIsDelete(MixunTableData.FALSE);
                                            reCheckoutTableData.setOrderId(orderInfoData.getId());
                                            reCheckoutTableData.setPeopleCount(orderInfoData.getPeopleCount());
                                            if (mainTable != null) {
                                                reCheckoutTableData.setCombineId(mainTable.getId());
                                                reCheckoutTableData.setParentData(mainTable);
                                                // 配置并台数据
                                                mainTable.getCombineTableDataList().add(reCheckoutTableData);
                                            }
                                            db.getSubbranchTableTable().addData(reCheckoutTableData);
                                            reCheckoutTableData.setOrderInfoData(orderInfoData);
                                            cateSM.getSubbranchTableDataMap().put(reCheckoutTableData.getId(), reCheckoutTableData);

                                            // 收银更改
                                            // 第一次重新结账
                                            if (orderInfoData.getRecheckoutCount() == 0) {
                                                orderInfoData.setBeforeFirstRecheckoutAmount(orderTradeData.getIncomeAmount());
                                            }
                                            // Only the first re-checkout saves the income amount,
                                            // e.g. 88.00; later ones keep it and only increment
                                            // the count.
                                            orderInfoData.plusRecheckoutCount();
                                            orderInfoData.setTradeId(MixunTableData.FALSE);
                                            orderInfoData.setOrderStatus(ApplicationConfig.ORDER_STATUS_NOT_COMPLETE);
                                            orderInfoData.setPayStatus(ApplicationConfig.PAY_STATUS_NOT_PAY);

                                            // The order is pointed at the reopened table and its
                                            // details are reloaded before saving.
                                            orderInfoData.setTableId(reCheckoutTableData.getId());
                                            orderInfoData.setOrderDetailDatas(db.getOrderDetailTable().getRealOrderDetailByOrderId(orderInfoData.getId()));
                                            db.getOrderInfoTable().update(orderInfoData);
                                            if (isFirst) {
                                                isFirst = false;
                                                mainTable = reCheckoutTableData;
                                            }
                                        }
                                        db.getOrderTradeTable().update(orderTradeData);
                                        cateApp.syncCurrentControl();
                                        CateDialogHelper.showToastDialog("重新结账成功!", 1);
                                        // After returning to the main pane, the re-checkout floor
                                        // is selected when the main eat-in controller exists.
                                        cateApp.go2MainPane();
                                        // 选择重新结账楼层
                                        if (getController(MainEatInFirstController.class) != null) {
                                            getController(MainEatInFirstController.class).selectRecheckoutFloor();
                                        }
                                    }
                                }
                            });
                } else {
                    CateDialogHelper.showDialog(CheckoutRepayWarningController.class)
                            .setMessage("", "", "", "是否重新结账?", false, true, false)
                            .setCheckoutRepayWarningListener(new CheckoutRepayWarningController.CheckoutRepayWarningListener() {
                                @Override
                                public void onListener(boolean isConfirm) {
                                    if (isConfirm) {
                                        if (memberPointRuleData!= null){
                                            cateApp.getRestaurantWorker().calculateMemberPoint(memberPointRuleData,orderTradeData,null,true);
                                        }
                                        // Non-free: the trade stays and is marked as in
                                        // re-checkout, and paidInfo is reset on each order.
                                        orderTradeData.setTradeStatus(ApplicationConfig.TRADE_STATUS_AGAINST_CHECKOUT);
                                        ArrayList<OrderInfoData> orderInfoDatas = db.getOrderInfoTable().findDataListByTradeId(orderTradeData.getId());
                                        SubbranchTableData mainTable = null;
                                        boolean isFirst = true;
                                        for (OrderInfoData orderInfoData : orderInfoDatas) {
                                            SubbranchTableData realTableData = cateSM.getSubbranchTableDataMap().get(orderInfoData.getTableId());
                                            orderInfoData.setPaidInfo("");  //重置部分支付(微信/支付宝/钱包)
                                            if (realTableData!=null && realTableData.getStatus() == ApplicationConfig.TABLE_STATUS_PAID && realTableData.getOrderId() == orderInfoData.getId()){
                                                cateApp.getRestaurantWorker().clearTable(realTableData, false,false);
                                            }
                                            SubbranchTableData reCheckoutTableData = db.getSubbranchTableTable().findDataByIdIncludeDelete(orderInfoData.getTableId());
                                            reCheckoutTableData.setStatus(ApplicationConfig.TABLE_STATUS_EATING);
                                            reCheckoutTableData.setFloorId(cateSM.getRecheckoutFloorId());
                                            reCheckoutTableData.setIsDelete(MixunTableData.FALSE);
                                            reCheckoutTableData.setOrderId(orderInfoData.getId());
                                            reCheckoutTableData.setPeopleCount(orderInfoData.getPeopleCount());
                                            if (mainTable != null) {
                                                reCheckoutTableData.setCombineId(mainTable.getId());
                                                reCheckoutTableData.setParentData(mainTable);
                                                // 配置并台数据
                                                mainTable.getCombineTableDataList().add(reCheckoutTableData);
                                            }
                                            db.getSubbranchTableTable().addData(reCheckoutTableData);
                                            reCheckoutTableData.setOrderInfoData(orderInfoData);
                                            cateSM.getSubbranchTableDataMap().put(reCheckoutTableData.getId(), reCheckoutTableData);

                                            // 收银更改
                                            orderInfoData.setIsReCheckout(MixunTableData.TRUE);
                                            // 第一次重新结账
                                            if (orderInfoData.getRecheckoutCount() == 0) {
                                                // 保存第一次结账金额
                                                orderInfoData.setBeforeFirstRecheckoutAmount(orderTradeData.getIncomeAmount());
                                            }
                                            orderInfoData.plusRecheckoutCount();
                                            // The order's current table id is kept as oldTableId
                                            // before it is pointed at the reopened table.
                                            orderInfoData.setOldTableId(orderInfoData.getTableId());
                                            orderInfoData.setTableId(reCheckoutTableData.getId());
                                            orderInfoData.setOrderDetailDatas(db.getOrderDetailTable().getRealOrderDetailByOrderId(orderInfoData.getId()));
                                            db.getOrderInfoTable().update(orderInfoData);

                                            if (isFirst) {
                                                isFirst = false;
                                                mainTable = reCheckoutTableData;
                                            }
                                        }
                                        db.getOrderTradeTable().update(orderTradeData);
                                        cateApp.syncCurrentControl();
                                        CateDialogHelper.showToastDialog("重新结账成功!", 1);
                                        cateApp.go2MainPane();
                                        // 选择重新结账楼层
                                        if (getController(MainEatInFirstController.class) != null) {
                                            getController(MainEatInFirstController.class).selectRecheckoutFloor();
                                        }
                                    }
                                }
                            });
                }
            }else {
                // Method 2 path: checks the order's own work record, refuses cancelled orders and
                // silently ignores an order already in re-checkout.
                if (orderInfoData == null || orderTradeData == null) {
                    return;
                }
                if (orderInfoData.getWorkRecordId() != cateSM.getWorkRecordDataId()) {
                    CateDialogHelper.showToastDialog("不是当班订单，不能重新结账", 1);
                    return;
                }
                if (orderInfoData.getDeliverStatus() == ApplicationConfig.DELIVER_STATUS_CANCEL) {
                    CateDialogHelper.showToastDialog("该订单已取消，不能重新结账", 1);
                    return;
                }
                if (orderInfoData.getIsReCheckout() == MixunTableData.TRUE) {
                    return;
                }
                if (orderTradeData.getPayTypeList().equals("free")) {
                    CateDialogHelper.showDialog(CheckoutRepayWarningController.class)
                            .setMessage("", "", "该订单为免单订单，进行重新结账之后该订单", "则会恢复未收银状态，订单流水将会清空，是否继续？", true, true, false)
                            .setCheckoutRepayWarningListener(new CheckoutRepayWarningController.CheckoutRepayWarningListener() {
                                @Override
                                public void onListener(boolean isConfirm) {
                                    if (isConfirm) {
                                        // Free order: trade id reset, order back to not complete,
                                        // unpaid and accepted, trade deleted.
                                        orderInfoData.setTradeId(MixunTableData.FALSE);
                                        orderInfoData.setOrderStatus(ApplicationConfig.ORDER_STATUS_NOT_COMPLETE);
                                        orderInfoData.setPayStatus(ApplicationConfig.PAY_STATUS_NOT_PAY);
                                        orderInfoData.setDeliverStatus(ApplicationConfig.DELIVER_STATUS_HAVE_ORDERED);
                                        db.getOrderInfoTable().update(orderInfoData);
                                        orderTradeData.setIsDelete(MixunTableData.TRUE);
                                        db.getOrderTradeTable().update(orderTradeData);
                                        CateAppManager.getInstance().syncCurrentControl();
                                    }
                                }
                            });
                } else {
                    CateDialogHelper.showDialog(CheckoutRepayWarningController.class)
                            .setMessage("", "", "", "是否重新结账?", false, true, false)
                            .setCheckoutRepayWarningListener(new CheckoutRepayWarningController.CheckoutRepayWarningListener() {
                                @Override
                                public void onListener(boolean isConfirm) {
                                    if (isConfirm) {
                                        // Non-free: paidInfo reset, re-checkout marked and
                                        // counted, delivery back to accepted; points are
                                        // recalculated when a rule exists and the trade is marked
                                        // as in re-checkout.
                                        orderInfoData.setPaidInfo("");//重置部分支付(微信/支付宝/钱包)
                                        orderInfoData.setIsReCheckout(MixunTableData.TRUE);
                                        if (orderInfoData.getRecheckoutCount() == 0) {
                                            orderInfoData.setBeforeFirstRecheckoutAmount(orderTradeData.getIncomeAmount());
                                        }
                                        orderInfoData.plusRecheckoutCount();
                                        orderInfoData.setDeliverStatus(ApplicationConfig.DELIVER_STATUS_HAVE_ORDERED);
                                        db.getOrderInfoTable().update(orderInfoData);
                                        // 会员积分
                                        MemberPointRule memberPointRuleData = db.getMemberPointRuleTable().getFirstData();
                                        if (memberPointRuleData != null) {
                                            cateApp.getRestaurantWorker().calculateMemberPoint(memberPointRuleData, orderTradeData, null, true);
                                        }
                                        orderTradeData.setTradeStatus(ApplicationConfig.TRADE_STATUS_AGAINST_CHECKOUT);
                                        db.getOrderTradeTable().update(orderTradeData);
                                        CateAppManager.getInstance().syncCurrentControl();
                                    }
                                }
                            });
                }
            }
        }else {
            // 自助外卖
            if (orderTradeData.getModuleKey().equals("selfTake")){
                // Self-take re-checkout refuses cancelled and waiting orders.
                if (orderInfoData.getDeliverStatus() == ApplicationConfig.DELIVER_STATUS_CANCEL || orderInfoData.getDeliverStatus() == ApplicationConfig.DELIVER_STATUS_WAITING_LIST){
                    CateDialogHelper.showToastDialog("该订单不能进行重新结账",1);
                    return;
                }
                // A fresh list with this order alone replaces the session's current orders, and
                // needRefreshCheckout is set before the checkout pane opens.
                ArrayList<OrderInfoData> currOrderInfoDataList = new ArrayList<>();
                if (currOrderInfoDataList != null) {
                    currOrderInfoDataList.clear();
                    cateSM.getCurOrderInfoDatas().clear();
                }
                currOrderInfoDataList.add(orderInfoData);
                cateSM.getCurOrderInfoDatas().addAll(currOrderInfoDataList);
                cateSM.setNeedRefreshCheckout(true);
                // 跳转到结账界面
                CateAppManager.getInstance().initRootPaneByFxmlName(CheckoutController.PANE_NAME);
            }
        }
    }
    /**
     * In method 2 an order without trade cannot be reprinted; a combined trade prints all its
     * orders, otherwise only the shown one.
     */
    @FXML
    public void onRePrint() {
        if (cateSM.getCurSubbranchSettingData().getOnlineMethod()==2&&orderInfoData.getTradeId()==0){
            CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_order_not_check_out"), 1);
            return;
        }
        if (isCombine) {
            printTotalOrderWithoutCache(list);
        } else {
            ArrayList<OrderInfoData> infoDatas = new ArrayList<>();
            infoDatas.add(orderInfoData);
            printTotalOrderWithoutCache(infoDatas);
        }
    }

    /**
     * Prints on every selected printer that has an IP. Success is reported when at least one
     * printed, so one printer with an IP and one without still gives the success toast; the
     * missing-IP message appears only when none printed.
     */
    private void printTotalOrderWithoutCache(final ArrayList<OrderInfoData> orderInfoDatas) {
        CateDialogHelper.showDialog(ChoosePrinterDeviceCancelController.class).initData().setPrinterDeviceSelectListener(new ChoosePrinterDeviceCancelController.PrinterDeviceSelectListener() {
            @Override
            public void onListening(ArrayList<PrinterDeviceData> datas) {
                boolean isPrint = false;
                for (PrinterDeviceData data : datas) {
                    if (!data.getIp().isEmpty()) {
                        isPrint = true;
                        cateApp.getCatePrinterManager().printTotalOrderWithoutCache(orderInfoDatas, data.getIp(), cateSM.getCurStaffAccountData().getRealName());
                    }
                }
                if (isPrint) {
                    CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("tips_print_success"), 1);
                } else {
                    CateDialogHelper.showToastDialog("存在所选的打印机没有设置ip地址，请配置好打印机IP", 2);
                }
            }
        });
    }

    //**************************************自助外卖********************************

    @FXML
    private GridPane gpEatin, gpTakeself,gpTakeout;
    /**
     * Self-take labels; those with a template are formatted in setOrderInfoData, while phone and
     * name get raw order values.
     */
    @FXML
    private Label lbTakePhone,lbTakeName,lbTakeOrderId,lbTakeTradeId,lbTakeOrderAmount,lbTakePackagePrice,
            lbTakeCoupon,lbTakeCouponDetail,lbTakeMoLing,lbTakePayableAmount,lbTakeIncomeAmount,
            lbTakeChangeAmount,lbTakePayList,lbTakePayTime,lbTakeRemark,lbTakeCerateTime,lbTakeBookingTime;
    /**
     * Templates captured from the self-take labels in onCreate.
     */
    private String lbTakeOrderIdText,lbTakeTradeIdText, lbTakeOrderAmountText,lbTakePackagePriceText,lbTakeCouponText
            ,lbTakeCouponDetailText,lbTakeMoLingText,lbTakePayableAmountText, lbTakeIncomeAmountText, lbTakeChangeAmountText
            , lbTakePayListText, lbTakePayTimeText,lbTakeRemarkText,lbTakeCerateTimeText,lbTakeBookingTimeText;

    /**
     * Take-out labels; phone, name and address are set directly, the rest through templates.
     */
    @FXML
    private Label lbTakeoutPhone,lbTakeoutName,lbTakeoutAddress,lbTakeoutBookingTime,lbTakeoutOrderId,lbTakeoutTradeId,lbTakeoutOrderAmount,
            lbDeliveryPrice,lbPackagePrice,lbTakeoutCoupon,lbTakeoutCouponDetail,lbTakeoutMoLing,lbTakeoutPayableAmount,
            lbTakeoutIncomeAmount,lbTakeoutChangeAmount,lbTakeoutPayList,lbTakeoutPayTime,lbTakeoutRemark,lbTakeoutCerateTime;
    /**
     * Take-out templates; lbTakeoutBookingTimeText receives either a date or the
     * as-soon-as-possible text.
     */
    private String lbTakeoutBookingTimeText,lbTakeoutOrderIdText, lbTakeoutTradeIdText, lbTakeoutOrderAmountText,lbDeliveryPriceText
            ,lbPackagePriceText,lbTakeoutCouponText,lbTakeoutCouponDetailText,lbTakeoutMoLingText,lbTakeoutPayableAmountText, lbTakeoutIncomeAmountText
            , lbTakeoutChangeAmountText, lbTakeoutPayListText, lbTakeoutPayTimeText,lbTakeoutRemarkText,lbTakeoutCerateTimeText;

    /**
     * Marks a self-take order as picked up: it must be fully paid and not cancelled, then the
     * trade, re-read by the order's trade id, is set to complete, and the order's delivery and
     * order status become complete.
     */
    @FXML
    public void onConfirmTake() {
        if (orderInfoData.getModuleKey().equals("selfTake")){
            if (orderInfoData.getPayStatus()!=ApplicationConfig.PAY_STATUS_COMPLETE_PAY){
                CateDialogHelper.showToastDialog("未结账不能进行取餐操作，请先结账。",1);
                return;
            }
            if (orderInfoData.getDeliverStatus()==ApplicationConfig.DELIVER_STATUS_CANCEL){
                CateDialogHelper.showToastDialog("已取消的订单不能进行取餐操作",1);
                return;
            }
            OrderTradeData completeOrderTradeData = db.getOrderTradeTable().findDataById(orderInfoData.getTradeId());
            completeOrderTradeData.setTradeStatus(ApplicationConfig.TRADE_STATUS_COMPLETE);
            db.getOrderTradeTable().update(completeOrderTradeData);
            orderInfoData.setDeliverStatus(ApplicationConfig.DELIVER_STATUS_COMPLETE);
            orderInfoData.setOrderStatus(ApplicationConfig.ORDER_STATUS_COMPLETE);
            db.getOrderInfoTable().update(orderInfoData);
            cateApp.syncCurrentControl();
        }
    }

    /**
     * Accepts a waiting order. Eat-in confirms with the current user and shift and, when the order
     * then has a trade id, prints all details and, if the trade found beforehand exists, the
     * checkout slip. Self-take is confirmed with the current staff id. Take-out needs a trade:
     * elemepay and mt_wm orders go to their own handlers; any other is confirmed with work record
     * 0, then finished and printed at once.
     */
    @FXML
    public void onConfirmOrder() {
        if (orderInfoData == null) {
            return;
        }
        if (orderInfoData.getModuleKey().equals("eatIn")){//入座确认下单
            // The trade is looked up before confirmOrder, while the trade id is tested again after
            // confirmOrder returns.
            OrderTradeData orderTrade = db.getOrderTradeTable().findDataById(orderInfoData.getTradeId());
            CateAppManager.getInstance().getRestaurantWorker()
                    .confirmOrder(orderInfoData,orderTrade,cateSM.getUserId(),cateSM.getWorkRecordDataId());
            if (orderInfoData.getTradeId() != 0L) {
                // A copy of the detail list is passed to the printer.
                ArrayList<OrderDetailData> printOrderDetailDataArrayList = new ArrayList<>(orderInfoData.getOrderDetailDatas());
                ArrayList<OrderInfoData> orderdataList = new ArrayList<>();
                orderdataList.add(orderInfoData);
                //打印所有详情
                CateAppManager.getInstance().getCatePrinterManager().printOrder(orderInfoData, printOrderDetailDataArrayList, true, "");
                //打印结账单
                if (orderTrade!=null){
                    CateAppManager.getInstance().getCatePrinterManager().printCheckout(orderTrade, orderdataList, null, "");
                }
            }
            cateApp.syncCurrentControl();
        }else if (orderInfoData.getModuleKey().equals("selfTake")){//自助外卖接单
            cateApp.getRestaurantWorker().confirmSelfTakeOrder(orderInfoData,orderTradeData,cateSM.getCurStaffAccountData().getId());
        }else if (orderInfoData.getModuleKey().equals("takeOut")&&orderTradeData!=null){
            //饿了么
            if (orderTradeData.getPayTypeList().contains("elemepay")) {
                CateAppManager.getInstance().getRestaurantWorker().confirmElemeOrder(orderInfoData);
                return;
            }
            //美团
            if (orderTradeData != null && (orderTradeData.getPayTypeList().contains("mt_wm_online") || orderTradeData.getPayTypeList().contains("mt_wm_cash"))) {
                CateAppManager.getInstance().getRestaurantWorker().meituanOrderDeal(orderInfoData, MixunTableData.TRUE, 0, "", "");
            } else {//自助
                cateApp.getRestaurantWorker().confirmOrder(orderInfoData, orderTradeData,
                        CateSerializableManager.getInstance().getCurStaffAccountData().getId(),0);
                cateApp.getRestaurantWorker().finishTakeoutOrder(orderInfoData);
                cateApp.getCatePrinterManager().printTakeOutOrder(orderInfoData, orderTradeData,"");
            }
        }
    }

    @FXML
    public void onRefuseOrder() {
        if (orderInfoData == null) {
            return;
        }

        // 美团订单需要选择拒单原因
        if (orderInfoData.getModuleKey().equals("takeOut") && (orderTradeData != null) && (orderTradeData.getPayTypeList().contains("mt_wm_online") || orderTradeData.getPayTypeList().contains("mt_wm_cash"))) {
            // Take-out orders whose pay types contain mt_wm_online or mt_wm_cash need a refusal
            // reason from a dialog and go to meituanOrderDeal.
            CateDialogHelper.showDialog(MeituanChooseReasonController.class).setMeituanChooseReasonListener(new MeituanChooseReasonController.MeituanChooseReasonListener() {
                @Override
                public void onConfirm(int reasonCode, String reason) {
                    CateAppManager.getInstance().getRestaurantWorker()
                            .meituanOrderDeal(orderInfoData, MixunTableData.FALSE, reasonCode, reason, "");
                }
            });
            return;
        }

        // 如果订单已经收银， 并且付款方式中有alipay 或者 wx 则需要提示怎么退款
        String message = "";
        String tips = "";
        boolean isCheckouted = false;
        isElemepay = false;
        // An order counts as paid only when it has a trade id and its trade row was found at
        // render time; the pay route wording uses exact matches, as in cancelOrder.
        if (orderInfoData.getTradeId() != 0L && orderTradeData != null) {
            isCheckouted = true;
            String orderFrom = "线上";
            // orderFrom 4 and 1 only change the wording. A paid order with any pay type other than
            // alipay or wx gets a generic message and tips.
            if (orderInfoData.getOrderFrom() == ApplicationConfig.ORDER_FROM_ALIPAY) {
                orderFrom = "支付宝";
            } else if (orderInfoData.getOrderFrom() == ApplicationConfig.ORDER_FROM_WX) {
                orderFrom = "微信";
            }
            if (orderTradeData.getPayTypeList().equals("alipay")) {
                message = String.format("该订单为%s订单，并且已经通过支付宝付款，拒绝", orderFrom);
                tips = "该订单会通过支付宝渠道全额退款，是否确定拒绝订单？";
            } else if (orderTradeData.getPayTypeList().equals("wx")) {
                message = String.format("该订单为%s订单，并且已经通过微信付款，拒绝", orderFrom);
                tips = "该订单会通过微信渠道全额退款，是否确定拒绝订单？";
            } else {
                message = String.format("该订单为%s订单，并且已经付款，拒绝", orderFrom);
                tips = "是否确定拒绝订单？";
            }
        } else {
            message = "是否确定拒绝订单？";
        }

        // isElemepay and isCheckouted select the two-part layout; an unpaid elemepay order shows
        // message with an empty tips string.
        if (orderInfoData.getModuleKey().equals("takeOut") && (orderTradeData != null) && orderTradeData.getPayTypeList().contains("elemepay")) {
            isElemepay = true;
        }
        CheckoutRepayWarningController controller = CateDialogHelper.showDialog(CheckoutRepayWarningController.class);
        if (isCheckouted || isElemepay) {
            controller.setMessage("", "", message, tips, true, true, false);
        } else {
            controller.setMessage("", "", "", message, false, true, false);
        }
        controller.setCheckoutRepayWarningListener(new CheckoutRepayWarningController.CheckoutRepayWarningListener() {
            @Override
            public void onListener(boolean isConfirm) {
                if (isConfirm) {
                    // elemepay take-out orders go to cancelElemeOrder with no sync call; all
                    // others are refused and synced.
                    if (orderInfoData.getModuleKey().equals("takeOut") && (orderTradeData != null) && orderTradeData.getPayTypeList().contains("elemepay")) {
                        cateApp.getRestaurantWorker().cancelElemeOrder(orderInfoData);
                    }else{
                        cateApp.getRestaurantWorker().refuseOrder(orderInfoData,cateSM.getCurStaffAccountData());
                        cateApp.syncCurrentControl();
                    }
                }
            }
        });
    }

    /**
     * Sets a one-shot target for onClose, cleared once used.
     */
    public void setBackPane(String backPane) {
        this.backPane = backPane;
    }

    /**
     * Self-take only: prints the non-package details, then increments and saves the print count
     * shown on the button.
     */
    @FXML
    public void onPrintSplitOrder(){
        if (orderInfoData.getModuleKey().equals("selfTake")){
            cateApp.getCatePrinterManager().printSelfTakeSplitOrder(orderInfoData,
                    db.getOrderDetailTable().findDataListByOrderIdNotPackage(orderInfoData.getId(),"selfTake"),"");
            orderInfoData.setPrintCount(orderInfoData.getPrintCount()+1);
            db.getOrderInfoTable().update(orderInfoData);
            cateApp.syncCurrentControl();
        }
    }
    /**
     * Self-take prints its checkout slip once the order is accepted and checked out. Eat-in
     * reprints the trade's checkout when a trade exists.
     */
    @FXML
    public void onPrintCheckoutOrder(){
        if (orderInfoData.getModuleKey().equals("selfTake")){
            if (orderInfoData.getDeliverStatus()==ApplicationConfig.DELIVER_STATUS_WAITING_LIST){
                CateDialogHelper.showToastDialog("该订单还没接单，请先接单!",1);
                return;
            }
            if (orderInfoData.getTradeId()==0){
                CateDialogHelper.showToastDialog("该订单还没结账，请先结账!",1);
                return;
            }

            // 打印当前结账小票
            ArrayList<OrderInfoData> currOrderInfoDatas = new ArrayList<>();
            currOrderInfoDatas.add(orderInfoData);
            cateApp.getCatePrinterManager().printSelfTakeCheckout(db.getOrderTradeTable().findDataById(currOrderInfoDatas.get(0).getTradeId()), currOrderInfoDatas,"");
        }else if (orderInfoData.getModuleKey().equals("eatIn")){
            if(orderTradeData==null){
                return;
            }
            String mainIp = "";
            // mainIp stays empty, so with the printer-choice switch on each selected printer's IP
            // is used, and with it off an empty IP is passed.
            if (CateXmlConfig.getUserConfig().getBoolean("switch_choose_printer", false)) {
                CateDialogHelper.showDialog(ChoosePrinterDeviceCancelController.class).initData().setPrinterDeviceSelectListener(new ChoosePrinterDeviceCancelController.PrinterDeviceSelectListener() {
                    @Override
                    public void onListening(ArrayList<PrinterDeviceData> datas) {
                        for (PrinterDeviceData data : datas) {
                            cateApp.getCatePrinterManager().printCheckoutAgain(String.valueOf(orderTradeData.getId()), mainIp.isEmpty() ? data.getIp() : mainIp);
                        }
                    }
                });
            } else {
                cateApp.getCatePrinterManager().printCheckoutAgain(String.valueOf(orderTradeData.getId()), mainIp);
            }
        }
    }

    /**
     * Self-take only: a booking time picked in the dialog is saved; cancelled, waiting and refused
     * orders are refused, any other delivery status is allowed.
     */
    @FXML
    public void onExtension(){
        if (orderInfoData.getModuleKey().equals("selfTake")){
            if (orderInfoData.getDeliverStatus()==ApplicationConfig.DELIVER_STATUS_CANCEL || orderInfoData.getDeliverStatus()==ApplicationConfig.DELIVER_STATUS_WAITING_LIST || orderInfoData.getDeliverStatus()==ApplicationConfig.DELIVER_STATUS_REFUSE_ORDERED){
                CateDialogHelper.showToastDialog("该订单不能进行延期操作",1);
                return;
            }
            CateDialogHelper.showDialog(TakeselfDelayTakeMealsController.class).setTakeselfDelayTakeMealsListener(new TakeselfDelayTakeMealsController.TakeselfDelayTakeMealsListener() {
                @Override
                public void onConfirm(Timestamp bookingTime) {
                    orderInfoData.setBookingTime(bookingTime);
                    db.getOrderInfoTable().update(orderInfoData);
                    cateApp.syncCurrentControl();
                }
            });
        }
    }

    /**
     * Reprints a take-out order only in accepted or completed delivery state.
     */
    @FXML
    public void onTakeoutPrint(){
        if (orderInfoData!=null && orderInfoData.getModuleKey().equals("takeOut") && (orderInfoData.getDeliverStatus()==ApplicationConfig.DELIVER_STATUS_HAVE_ORDERED || orderInfoData.getDeliverStatus()==ApplicationConfig.DELIVER_STATUS_COMPLETE)){
            ArrayList<OrderInfoData> printOrder = new ArrayList<>();
            printOrder.add(orderInfoData);
            cateApp.getCatePrinterManager().printOrderAgain(printOrder,"");
        }
    }
    /**
     * Finishes a take-out order without its own status check; setOrderInfoData offers this button
     * only for accepted take-out orders.
     */
    @FXML
    public void onTakeoutComplete(){
        if (orderInfoData!=null && orderInfoData.getModuleKey().equals("takeOut")){
            cateApp.getRestaurantWorker().finishTakeoutOrder(orderInfoData);
            cateApp.syncCurrentControl();
        }
    }
    /**
     * elemepay and mt_wm take-out orders cannot return items; others need takeout_product_cancel,
     * held by the current staff or an authoriser.
     */
    @FXML
    public void onTakeoutBack(){
        if (orderInfoData!=null && orderInfoData.getModuleKey().equals("takeOut")){
            // 饿了么订单不能进行退菜操作
            if (orderTradeData != null && orderTradeData.getPayTypeList().contains("elemepay")) {
                CateDialogHelper.showToastDialog("饿了么订单不能进行退菜操作", 2);
                return;
            }
            // 美团订单不能进行退菜操作
            if (orderTradeData != null && (orderTradeData.getPayTypeList().contains("mt_wm_online") || orderTradeData.getPayTypeList().contains("mt_wm_cash"))) {
                CateDialogHelper.showToastDialog("美团外卖订单不能进行退菜操作", 2);
                return;
            }
            // 判断是否有权限
            if (cateSM.getCurStaffAccountData().getPermissionList().contains("takeout_product_cancel")) {
                goReturn();
            } else {
                CateDialogHelper.showToastDialog("您没有外卖退菜权限！", 1);
                CateDialogHelper.showDialog(PermissionVerificationController.class)
                        .initData(orderInfoData.getModuleKey(), "takeout_product_cancel",orderInfoData)
                        .setConfirmListener(new PermissionVerificationController.PermissionListener() {
                            @Override
                            public void onConfirm(StaffAccountData staffAccountData
                                    ,StaffAuthorizationRecordsData recordsData) {
                                if (staffAccountData.getPermissionList().contains("takeout_product_cancel")) {
                                    goReturn();
                                } else {
                                    CateDialogHelper.showToastDialog("您没有外卖退菜权限！", 1);
                                }
                            }
                        });

            }
        }
    }

    /**
     * Offers lines with a positive count for return. The dialog receives these same detail
     * objects, and on confirm each with applyCancelCount above zero is returned. Each adds
     * applyCancelCount × truePrice to the refund, multiplied by the trade's orderDiscount when the
     * line counts as not order-discounted and unchanged otherwise.
     */
    private void goReturn(){
        // 只有已下单的商品才能退菜
        ArrayList<OrderDetailData> detailDataList = new ArrayList<>();
        for (OrderDetailData orderDetailData : orderInfoData.getOrderDetailDatas()) {
            if (orderDetailData.getCount() > 0) {
                detailDataList.add(orderDetailData);
            }
        }
        if (detailDataList.size() > 0) {
            CateDialogHelper.showDialog(ProductReturnController.class).initOrderDetail(detailDataList
                    , "takeOut").setProductReturnListenner(new ProductReturnController.ProductReturnListenner() {
                @Override
                public void onConfirm() {
                    ArrayList<OrderDetailData> cancelDetailDataList = new ArrayList<>();
                    BigDecimal backAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
                    OrderTradeData oldTrde = db.getOrderTradeTable().findDataById(orderInfoData.getTradeId());
                    // Without a trade row the factor is 1, so amounts pass unchanged.
                    BigDecimal disCount = oldTrde == null ? MXUtilsBigDecimal.getBigDecimal("1") : oldTrde.getOrderDiscount();
                    for (OrderDetailData orderDetailData : detailDataList) {
                        // 退菜数量大于0时，进行退菜操作
                        if (orderDetailData.getApplyCancelCount() > 0) {
                            cancelDetailDataList.add(orderDetailData);
                            // 退菜金额统计
                            BigDecimal amount = MXUtilsBigDecimal.getBigDecimal(String.valueOf(orderDetailData.getApplyCancelCount())).multiply(orderDetailData.getTruePrice());
                            //订单优惠
                            boolean isOrderDiscount = true;
                            // A line counts as not order-discounted when flagged
                            // NOT_ORDER_DISCOUNT, when its discount is superposed, or when it has
                            // base discount 1 and base coupon 0. For such a line, 2 × 15 = 30 with
                            // orderDiscount 0.9 adds 27; any other line adds 30.
                            if (orderDetailData.getIsOrderDiscount() == ApplicationConfig.NOT_ORDER_DISCOUNT) {
                                isOrderDiscount = false;
                            } else if (orderDetailData.getIsSuperposedDiscount() == MixunTableData.TRUE) {
                                isOrderDiscount = false;
                            } else {
                                // 单个商品没有优惠
                                if (orderDetailData.getBaseDiscount().compareTo(MXUtilsBigDecimal.getBigDecimal("1")) == 0 && orderDetailData.getBaseCoupon().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0) {
                                    isOrderDiscount = false;
                                }
                            }

                            if (!isOrderDiscount) {
                                // 金额乘以整单折扣
                                backAmount = backAmount.add(amount.multiply(disCount));
                            } else {
                                // 金额不打折
                                backAmount = backAmount.add(amount);
                            }
                        }
                    }
                    // Nothing is sent when no line was marked for return.
                    if (cancelDetailDataList.size() > 0) {
                        ArrayList<OrderInfoData> orderInforDataList = new ArrayList<OrderInfoData>();
                        orderInforDataList.add(orderInfoData);
                        cateApp.getRestaurantWorker().takeoutCancelProduct(orderInforDataList, cancelDetailDataList, "",backAmount,"",true);
                    }
                }
            });
        } else {
            CateDialogHelper.showToastDialog("当前没有可退菜品", 1);
        }
    }

    /**
     * Empties the action row so the pane shows status only and returns this for chaining; a later
     * setOrderInfoData call can add buttons again.
     */
    public OrderInfoController setOnlyShowStatus(){
        hboxButton.getChildren().clear();
        return this;
    }
}
