/*
 * Shows one order, or every cached order that shares its trade, for the "eatIn", "selfTake" and
 * "takeOut" modules, and offers only the actions its state allows. onCreate keeps each label's
 * loaded text as a String.format template. setOrderInfoData fills the labels from those templates,
 * derives totals, the payment breakdown, refunds and the order's duration, and picks the action
 * buttons through changeButton. It then rebuilds the item rows later on the FX thread. The on...
 * handlers read orderInfoData, orderTradeData and list as the last render left them. They check
 * shift and permission, then either write a JSON action through the "cate" socket client or switch
 * panes through CateAppManager.
 */
package io.ixdenor.pc.extend.cashdesk.controller.main.child;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.javafx.manager.MXAppManager;
import com.drasatro.javafx.manager.MXResourcesManager;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.core.MixunSocketData;

import io.ixdenor.pc.extend.cashdesk.controller.OrderInfoDetailBarController;
import io.ixdenor.pc.extend.cashdesk.controller.OrderInfoDetailBarListController;
import io.ixdenor.pc.extend.cashdesk.controller.checkout.CheckoutController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.CheckoutRepayWarningController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.ChoosePrinterDeviceCancelController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.ClearTableConfirmController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.MeituanChooseReasonController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.PermissionVerificationController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.ProductReturnController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.SelectOrderPersonController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.SelectTableController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.TakeselfDelayTakeMealsController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.TakeselfRefundMethodsController;
import io.ixdenor.pc.extend.cashdesk.controller.order.OrderPaneController;
import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionCash;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionClearTable;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionEatinFirstReCheckout;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionOperateOrder;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionOrderChangeTable;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionOrderOperate;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionPrintOrder;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionReCheck;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderTradeDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.PayModelData;
import io.ixdenor.pc.extend.cashdesk.model.table.PrinterCacheData;
import io.ixdenor.pc.extend.cashdesk.model.table.PrinterDeviceData;
import io.ixdenor.pc.extend.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.extend.cashdesk.model.table.StaffAuthorizationRecordsData;
import io.ixdenor.pc.extend.cashdesk.model.table.SubbranchTableData;
import io.ixdenor.pc.extend.cashdesk.utils.CateXmlConfig;
import io.ixdenor.pc.extend.cashdesk.view.OrderInfoDetailBar;
import io.ixdenor.pc.extend.cashdesk.view.OrderInfoDetailBarList;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.application.Platform;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.HPos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

/**
 * The controller for the order detail pane. Its fields hold the state of the last render, and
 * every action handler reads that state.
 */
public class OrderInfoController extends MXController {

	/**
	 * Pane name of this controller's layout, in the same form as the PANE_NAME values that other
	 * code passes to initRootPaneByFxmlName.
	 */
	public static String PANE_NAME = "main/child/order_info";

	/**
	 * Clicking this box calls onClose; the handler is attached in onControl.
	 */
	@FXML
	private HBox hboxClose;

	/**
	 * Both singletons are fetched in onCreate and used by every render and action.
	 */
	private CateAppManager cateApp;
	private CateSerializableManager cateSM;
	/**
	 * The order status is shown by setting this label's background image style, not its text;
	 * later steps of setOrderInfoData may replace the image.
	 */
	@FXML
	private Label lbOrderStatus;
	/**
	 * Shows the order's table name, or the "no table" text when the name is null or empty.
	 */
	@FXML
	private Label lbTableName;
	@FXML
	private Label lbTradeId;
	@FXML
	private Label lbCheckoutTime;
	@FXML
	private Label lbOrderAmount;
	@FXML
	private Label lbCouponAmount;
	@FXML
	private Label lbDiscountAmount;
	@FXML
	private Label lbGiftAmount;
	@FXML
	private Label lbZeroAmount;
	@FXML
	private Label lbFreeAmount;
	@FXML
	private Label lbCoupon;
	@FXML
	private Label lbServerAmount;
	@FXML
	private Label lbPayableAmount;
	@FXML
	private Label lbIncomeAmount;
	@FXML
	private Label lbChangeAmount;
	@FXML
	private Label lbRefundAmount;
	@FXML
	private Label lbRefundStatus;
	@FXML
	private Label lbRefundMethod;
	@FXML
	private Label lbPreReCheckoutAmount;
	@FXML
	private Label lbAfterReCheckoutAmount;
	@FXML
	private Label lbOrderName;
	@FXML
	private Label lbPeopleCount;
	@FXML
	private Label lbProductCount;
	@FXML
	private Label lbGuestUnit;
	@FXML
	private Label lbDurantion;
	@FXML
	private Label lbOrderTimes;
	@FXML
	private Label lbMostProduct;
	@FXML
	private Label lbLeastProduct;
	@FXML
	private Label lbRemark;
	@FXML
	private Label lbOrderId;
	@FXML
	private Label lbCreateTime;
	@FXML
	private Label lbCombineTable;

	/**
	 * Each ...Text field holds its label's text as loaded from the layout, copied once in onCreate
	 * and used as a String.format pattern. Every render formats from this copy, so a label can be
	 * overwritten again and again without losing its placeholders.
	 */
	private String lbTradeIdText;
	private String lbCheckoutTimeText;
	private String lbOrderAmountText;
	private String lbOrderIdText;
	private String lbCreateTimeText;
	private String lbCombineTableText;
	private String lbServerAmountText;
	private String lbCouponText;
	private String lbPreReCheckoutAmountText;
	private String lbAfterReCheckoutAmountText;
	private String lbRefundAmountText;
	private String lbRefundStatusText;
	private String lbRefundMethodText;
	private String lbOrderNameText;
	private String lbPeopleCountText;
	private String lbProductCountText;
	private String lbGuestUnitText;
	private String lbDurantionText;
	private String lbOrderTimesText;
	private String lbMostProductText;
	private String lbLeastProductText;
	private String lbRemarkText;

	/**
	 * Currency pattern for amount labels that have no saved template; the amount string fills the
	 * single placeholder after the yuan sign.
	 */
	private String format = "￥%s";

	/**
	 * Grid of payment methods: each method fills one column, with its name on one row and its
	 * amount on the row below, three methods per row pair.
	 */
	@FXML
	private GridPane gdPayMethod;

	/**
	 * Each action button is declared by the layout, but changeButton decides which of them sit in
	 * hboxButton, and in what order, for the current order.
	 */
	@FXML
	private Button btnConfirmOrder;
	@FXML
	private Button btnRefuseOrder;
	@FXML
	private Button btnCheckout;
	@FXML
	private Button btnOrder;
	@FXML
	private Button btnCancelOrder;
	@FXML
	private Button btnChangeTable;
	@FXML
	private Button btnReCheckout;
	@FXML
	private Button btnRePrint;
	@FXML
	private Button btnPrintSplitOrder;
	@FXML
	private Button btnPrintCheckoutOrder;
	@FXML
	private Button btnExtension;
	@FXML
	private Button btnConfirmTake;

	@FXML
	private Button btnTakeoutPrint;
	@FXML
	private Button btnTakeoutBack;
	@FXML
	private Button btnTakeoutComplete;

	/**
	 * Holds only the buttons from the last changeButton call; setOnlyShowStatus empties it.
	 */
	@FXML
	private HBox hboxButton;

	/**
	 * Header bar for a single order; it is hidden when the shown trade covers several orders, and
	 * a new bar is built per order in the detail list instead.
	 */
	@FXML
	private OrderInfoDetailBar orderInfoDetailBar;
	private OrderInfoDetailBarController orderInfoDetailBarController;

	/**
	 * Item rows of the order, or of every order in a combined trade; cleared at the start of each
	 * render and refilled in the runLater task.
	 */
	@FXML
	private VBox vboxDetails;

	/**
	 * True when the current trade was found to cover more than one cached order; reset and
	 * possibly set again by each setOrderInfoData call.
	 */
	private boolean isCombine = false;
	/**
	 * The orders sharing the current trade, sorted, when isCombine is true; otherwise empty. The
	 * detail list task and onRePrint read it.
	 */
	private ArrayList<OrderInfoData> list;

	/**
	 * The order being shown. Every handler acts on this object, and some of them change its fields
	 * in place (booking time, item counts).
	 */
	private OrderInfoData orderInfoData;
	/**
	 * Trade record of the shown order; null when the order is unpaid or its trade is absent from
	 * the cache. Handlers use null to mean "not checked out".
	 */
	private OrderTradeData orderTradeData;

	/**
	 * Pane to return to when closing; empty means the main pane. onClose uses it once and then
	 * empties it.
	 */
	private String backPane = "";

	/**
	 * Must run before setOrderInfoData, because the templates it copies are read on every render.
	 * It also copies templates for the selfTake and takeOut labels declared further down the
	 * class.
	 */
	@Override
	protected void onCreate() {
		list = new ArrayList<OrderInfoData>();

		// The detail bar's controller is kept so every render can pass it the shown order.
		orderInfoDetailBarController = orderInfoDetailBar.getController();
		cateApp = CateAppManager.getInstance();
		cateSM = CateSerializableManager.getInstance();

		// The copies must be taken before any setText call. After a label has been formatted once,
		// getText returns the filled text, and formatting that again would find no placeholders.
		lbTradeIdText = lbTradeId.getText();
		lbCheckoutTimeText = lbCheckoutTime.getText();
		lbOrderAmountText = lbOrderAmount.getText();
		lbOrderIdText = lbOrderId .getText();
		lbCreateTimeText = lbCreateTime.getText();
		lbCombineTableText = lbCombineTable.getText();
		lbServerAmountText = lbServerAmount.getText();
		lbCouponText = lbCoupon.getText();
		lbPreReCheckoutAmountText = lbPreReCheckoutAmount.getText();
		lbAfterReCheckoutAmountText = lbAfterReCheckoutAmount.getText();
		lbRefundAmountText = lbRefundAmount.getText();
		lbRefundStatusText = lbRefundStatus.getText();
		lbRefundMethodText = lbRefundMethod.getText();
		lbOrderNameText = lbOrderName.getText();
		lbPeopleCountText = lbPeopleCount.getText();
		lbProductCountText = lbProductCount.getText();
		lbGuestUnitText = lbGuestUnit.getText();
		lbDurantionText = lbDurantion.getText();
		lbOrderTimesText = lbOrderTimes.getText();
		lbMostProductText = lbMostProduct.getText();
		lbLeastProductText = lbLeastProduct.getText();
		lbRemarkText = lbRemark.getText();

		// Templates of the selfTake grid labels; their fields are declared near the end of the
		// class.
		lbTakeOrderIdText = lbTakeOrderId.getText();
		lbTakeTradeIdText = lbTakeTradeId.getText();
		lbTakeOrderAmountText = lbTakeOrderAmount.getText();
		lbTakePackagePriceText = lbTakePackagePrice.getText();
		lbTakeCouponText = lbTakeCoupon.getText();
		lbTakeCouponDetailText = lbTakeCouponDetail.getText();
		lbTakeMoLingText = lbTakeMoLing.getText();
		lbTakePayableAmountText = lbTakePayableAmount.getText();
		lbTakeIncomeAmountText = lbTakeIncomeAmount.getText();
		lbTakeChangeAmountText = lbTakeChangeAmount.getText();
		lbTakePayListText = lbTakePayList.getText();
		lbTakePayTimeText = lbTakePayTime.getText();
		lbTakeRemarkText = lbTakeRemark.getText();
		lbTakeCerateTimeText = lbTakeCerateTime.getText();

		lbTakeBookingTimeText = lbTakeBookingTime.getText();

		// Templates of the takeOut grid labels, copied in the same way.
		lbTakeoutBookingTimeText = lbTakeoutBookingTime.getText();
		lbTakeoutOrderIdText = lbTakeoutOrderId.getText();
		lbTakeoutTradeIdText = lbTakeoutTradeId.getText();
		lbTakeoutOrderAmountText = lbTakeoutOrderAmount.getText();
		lbDeliveryPriceText = lbDeliveryPrice.getText();

		lbPackagePriceText = lbPackagePrice.getText();
		lbTakeoutCouponText = lbTakeoutCoupon.getText();
		lbTakeoutCouponDetailText = lbTakeoutCouponDetail.getText();
		lbTakeoutMoLingText = lbTakeoutMoLing.getText();
		lbTakeoutPayableAmountText = lbTakeoutPayableAmount.getText();
		lbTakeoutIncomeAmountText = lbTakeoutIncomeAmount.getText();
		lbTakeoutChangeAmountText = lbTakeoutChangeAmount.getText();
		lbTakeoutPayListText = lbTakeoutPayList.getText();
		lbTakeoutPayTimeText = lbTakeoutPayTime.getText();
		lbTakeoutRemarkText = lbTakeoutRemark.getText();
		lbTakeoutCerateTimeText = lbTakeoutCerateTime.getText();

		// Maps a pay type key to the icon drawn beside its name in gdPayMethod. "member_wallet"
		// and "member_point" share one image; a pay type missing here is listed without an icon.
		payIconHash = new HashMap<String, String>();
		payIconHash.put("cash", "payment_way_cash_label.png");
		payIconHash.put("union", "payment_way_unionpay_card_label.png");
		payIconHash.put("member_wallet", "payment_way_vip_wallet_label.png");
		payIconHash.put("wx", "payment_way_wechat_label.png");
		payIconHash.put("alipay", "payment_way_alipay_label.png");
		payIconHash.put("member_point", "payment_way_vip_wallet_label.png");
	}

	/**
	 * Only the close box is wired in code; the buttons reach their on... handlers through the FXML
	 * annotations.
	 */
	@Override
	protected void onControl() {
		hboxClose.setOnMouseClicked(new EventHandler<MouseEvent>() {

			@Override
			public void handle(MouseEvent event) {
				onClose();
			}
		});
	}
	/**
	 * Refreshes the view from a pushed order list, but only while this controller is the root
	 * pane. The entry with the shown order's id replaces orderInfoData and is rendered again with
	 * a null trade, so the trade is looked up in the cache. If that entry is flagged as deleted, a
	 * toast says the table was cleared and the pane closes instead.
	 */
	public void updateCurOrderList(ArrayList<OrderInfoData> orderInfoDatas){
		if(MXAppManager.getRootController() instanceof OrderInfoController){
			for(OrderInfoData orderInfo:orderInfoDatas){
				if(orderInfo.getId() == orderInfoData.getId()){
					orderInfoData = orderInfo;
					// A deleted order is not rendered; continue goes on to the remaining entries
					// after onClose.
					if(orderInfoData.getIsDelete() == MixunTableData.TRUE){
						CateDialogHelper.showToastDialog("当前订单所在的餐台已被消台，该订单不存在了!", 2);
						onClose();
						continue;
					}
					setOrderInfoData(orderInfoData, null);
				}
			}
		}
	}
	
	/**
	 * Updates only the refund status text, from the pushed trade whose id equals the shown order's
	 * tradeId. It does not change the label's visibility, so the text is seen only if a render had
	 * already shown it. getAfterSaleStatus must be a valid index into EATIN_AFTER_ORDER_STATUS.
	 */
	public void updateCurOrder(List<OrderTradeData> orderTradeList){
		if(MXAppManager.getRootController() instanceof OrderInfoController){
			for(OrderTradeData tradeData: orderTradeList){
				// Null entries in the pushed list are skipped instead of dereferenced.
				if(tradeData == null){
					continue;
				}
				if( tradeData.getId() == orderInfoData.getTradeId()){
					lbRefundStatus.setText(String.format(lbRefundStatusText, 
							ApplicationConfig.EATIN_AFTER_ORDER_STATUS[tradeData.getAfterSaleStatus()])  );
					break;
				}
			}
		}
	}

	
	/**
	 * Renders order into every label, the payment grid, the buttons and the item rows. When trade
	 * is non-null it is used in place of the cache lookup by tradeId. Buttons are set more than
	 * once on the way, and the last changeButton call wins. The deliver status block near the end
	 * therefore replaces the trade-based buttons, except for "eatIn" under online method 1.
	 */
	public void setOrderInfoData(OrderInfoData orderInfoData,OrderTradeData trade) {


		this.orderInfoData = orderInfoData;
		// Cleared first so that a trade left from the previous order never reaches the handlers
		// when this order has none.
		orderTradeData = null;
		// Emptied now so stale rows are not shown; the rows are rebuilt in the runLater task at
		// the end.
		vboxDetails.getChildren().clear();
		
		// Exactly one module grid is made visible. Other module keys leave the visibility from the
		// previous render in place.
		if (orderInfoData.getModuleKey().equals("eatIn")) {
			gpEatin.setVisible(true);
			gpTakeself.setVisible(false);
			gpTakeout.setVisible(false);
		} else if (orderInfoData.getModuleKey().equals("selfTake")) {
			gpEatin.setVisible(false);
			gpTakeself.setVisible(true);
			gpTakeout.setVisible(false);
		} else if (orderInfoData.getModuleKey().equals("takeOut")) {
			gpEatin.setVisible(false);
			gpTakeself.setVisible(false);
			gpTakeout.setVisible(true);
		}

		// A nonzero tradeId means checked out, showing either the received image or the
		// re-checkout image. A zero tradeId shows the waiting image. The deliver status switch
		// later may replace this image.
		if (orderInfoData.getTradeId() != 0) {
			// 已收银
			if (orderInfoData.getIsReCheckout() != MixunTableData.TRUE) {
				lbOrderStatus.setStyle(String.format("-fx-background-image: url(%s)",
						MXResourcesManager.getDataImageURL("order_detail_status_silver_received_label.png")));
			}
			// 重新结账
			else {
				lbOrderStatus.setStyle(String.format("-fx-background-image: url(%s)",
						MXResourcesManager.getDataImageURL("order_detail_status_restart_payment_label.png")));
			}
		} else {
			// 待收款
			lbOrderStatus.setStyle(String.format("-fx-background-image: url(%s)",
					MXResourcesManager.getDataImageURL("order_detail_status_waiting_silver_label.png")));
		}

		// A null or empty table name both fall back to the fixed "no table" text.
		if (orderInfoData.getTableName() != null && !orderInfoData.getTableName().isEmpty()) {
			lbTableName.setText(orderInfoData.getTableName());
		} else {
			lbTableName.setText("无餐台");
		}
		// Resets the single-order layout: order id and create time shown, combined-table label
		// hidden. The combined branch reverses this when the trade covers several orders.
		lbOrderId.setVisible(true);
		lbOrderId.setManaged(true);
		lbCreateTime.setVisible(true);
		lbCreateTime.setManaged(true);
		lbCombineTable.setVisible(false);
		lbCombineTable.setManaged(false);

		lbOrderId.setText(String.format(lbOrderIdText, orderInfoData.getId()));
		lbCreateTime.setText(
				String.format(lbCreateTimeText, MXUtilsDateTime.date2String(orderInfoData.getCreateTime().getTime(), "yyyy-MM-dd HH:mm")));

		// The payment grid is emptied here and filled either in the found-trade branch or with a
		// single "none" label in the unpaid branch.
		gdPayMethod.getChildren().clear();

		// With no re-checkouts both amounts read "none". When the count is positive, only the
		// found-trade branch below writes these labels.
		if (orderInfoData.getRecheckoutCount() == 0) {
			lbPreReCheckoutAmount.setText(String.format(lbPreReCheckoutAmountText, "无"));
			lbAfterReCheckoutAmount.setText(String.format(lbAfterReCheckoutAmountText, "无"));
		}
		// Refund fields default to "none", and the status label is hidden until a nonzero refund
		// total is found.
		lbRefundAmount.setText(String.format(lbRefundAmountText, "无"));
		lbRefundMethod.setText(String.format(lbRefundMethodText, "无"));
		lbRefundStatus.setVisible(false);
		lbRefundStatus.setManaged(false);
		// With an empty username, orderFrom 1 or 4 shows the self-order text instead. These are
		// the same two codes that onRefuseOrder turns into pay-channel names.
		lbOrderName.setText(String.format(lbOrderNameText, orderInfoData.getUsername()));
		if (orderInfoData.getUsername().isEmpty()
				&& (orderInfoData.getOrderFrom() == 4 || orderInfoData.getOrderFrom() == 1)) {
			lbOrderName.setText(String.format(lbOrderNameText, "自助点餐"));
		}

		lbPeopleCount.setText(String.format(lbPeopleCountText, orderInfoData.getPeopleCount()));
		lbProductCount.setText(String.format(lbProductCountText, orderInfoData.getProductCount()));
		// Placeholders for guest unit and duration; both trade branches that can compute them
		// overwrite them. When the trade is missing, they stay as set here.
		lbGuestUnit.setText(String.format(lbGuestUnitText, "0.00"));
		lbDurantion.setText(String.format(lbDurantionText, "0分钟"));
		// One order round is removed from the count when autoLoadingCount is positive. For
		// example, orderCount 3 with auto-loading shows 2, and a result below zero is shown as 0.
		// The field keeps this value so the combined branch can add the other orders to it.
		if (orderInfoData.getAutoLoadingCount() > 0) {
			orderCount = orderInfoData.getOrderCount() - 1;
		} else {
			orderCount = orderInfoData.getOrderCount();
		}

		lbOrderTimes.setText(String.format(lbOrderTimesText, orderCount > 0 ? orderCount : 0));
		lbRemark.setText(String.format(lbRemarkText, orderInfoData.getRemark() != null && !orderInfoData.getRemark().isEmpty()
				? orderInfoData.getRemark() : "无"));

		// Drops the previous combined group; the trade branch fills list again only when several
		// orders share the trade.
		isCombine = false;
		list.clear();

		// The selfTake coupon breakdown stays hidden unless the checked-out branch finds a
		// positive total discount.
		lbTakeCouponDetail.setVisible(false);
		lbTakeCouponDetail.setManaged(false);

		// The selfTake and takeOut labels are filled for every module; only one grid is visible,
		// so the others are simply not seen.
		lbTakePhone.setText(orderInfoData.getTelephone());
		lbTakeName.setText(orderInfoData.getNickname());
		lbTakeOrderId.setText(String.format(lbTakeOrderIdText, orderInfoData.getId()));
		lbTakeRemark.setText(String.format(lbTakeRemarkText, orderInfoData.getRemark() != null && !orderInfoData.getRemark().isEmpty()
				? orderInfoData.getRemark() : "无"));

		lbTakeCerateTime.setText(String.format(lbTakeCerateTimeText,
				MXUtilsDateTime.date2String(orderInfoData.getCreateTime().getTime(), "yyyy-MM-dd HH:mm")));

		// A null booking time shows "none" in the selfTake grid.
		lbTakeBookingTime.setText(String.format(lbTakeBookingTimeText, orderInfoData.getBookingTime() != null
				? MXUtilsDateTime.date2String(orderInfoData.getBookingTime().getTime(), "yyyy-MM-dd HH:mm") : "无"));

		lbTakeoutCouponDetail.setVisible(false);
		lbTakeoutCouponDetail.setManaged(false);
		lbTakeoutPhone.setText(orderInfoData.getTelephone());
		lbTakeoutName.setText(orderInfoData.getNickname());
		lbTakeoutAddress.setText(orderInfoData.getAddress());
		lbDeliveryPrice.setText(String.format(lbDeliveryPriceText,
				MXUtilsBigDecimal.bigDecimal2String_2(orderInfoData.getFreight())));

		lbPackagePrice.setText(String.format(lbPackagePriceText,
				MXUtilsBigDecimal.bigDecimal2String_2(orderInfoData.getPackageAmount())));

		lbTakePackagePrice.setText(String.format(lbTakePackagePriceText,
				MXUtilsBigDecimal.bigDecimal2String_2(orderInfoData.getPackageAmount())));

		lbTakeoutOrderId.setText(String.format(lbTakeoutOrderIdText, orderInfoData.getId()));
		lbTakeoutRemark.setText(String.format(lbTakeoutRemarkText, orderInfoData.getRemark() != null && !orderInfoData.getRemark().isEmpty()
				? orderInfoData.getRemark() : "无"));

		lbTakeoutCerateTime.setText(String.format(lbTakeoutCerateTimeText,
				MXUtilsDateTime.date2String(orderInfoData.getCreateTime().getTime(), "yyyy-MM-dd HH:mm")));

		// A null booking time throws in toString and is caught, and a parsed value below zero
		// takes the same path. Both show the "deliver as soon as possible" text, so only a
		// parseable, non-negative time is printed as a date.
		try {

			if (MXUtilsDateTime.string2LongDate(orderInfoData.getBookingTime().toString()) < 0) {
				lbTakeoutBookingTime.setText(String.format(lbTakeoutBookingTimeText, "尽快送达"));
			} else {
				lbTakeoutBookingTime.setText(String.format(lbTakeoutBookingTimeText,
						MXUtilsDateTime.date2String(orderInfoData.getBookingTime().getTime(), "yyyy-MM-dd HH:mm")));
			}

		} catch (Exception ex) {
			lbTakeoutBookingTime.setText(String.format(lbTakeoutBookingTimeText, "尽快送达"));
		}

		// Finds the highest and lowest priced items by truePrice. The reference test is true while
		// maxAmount still holds the shared zero constant, so the first item sets both names and
		// amounts. Strict compareTo tests keep the earliest item on ties. For example, prices 12,
		// 30, 8 give highest 30 and lowest 8.
		maxAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		minAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		if (orderInfoData.getOrderDetailDatas() != null) {
			for (OrderDetailData detail : orderInfoData.getOrderDetailDatas()) {
				if (maxAmount == MXUtilsBigDecimal.BIG_DECIMAL_ZERO) {
					maxName = detail.getProductName();
					minName = detail.getProductName();
					maxAmount = detail.getTruePrice();
					minAmount = detail.getTruePrice();
				} else {
					if (detail.getTruePrice().compareTo(maxAmount) == 1) {
						maxName = detail.getProductName();
						maxAmount = detail.getTruePrice();
					}
					if (detail.getTruePrice().compareTo(minAmount) == -1) {
						minName = detail.getProductName();
						minAmount = detail.getTruePrice();
					}
				}
			}
		}
		// Each of the two templates takes the product name, then its amount.
		lbMostProduct.setText(String.format(lbMostProductText, maxName, maxAmount));
		lbLeastProduct.setText(String.format(lbLeastProductText, minName, minAmount));

		if (orderInfoData.getTradeId() != 0) {
			if(trade == null) {
				// With no trade passed in, the trade comes from the cached trade map by tradeId; a
				// miss leaves it null and leads to the not-found branch.
				orderTradeData = cateSM.getOrderTradeDataHashMap().get(orderInfoData.getTradeId());
			} else {
				orderTradeData = trade;
			}

			if (orderTradeData != null) {
				lbTradeId.setText(String.format(lbTradeIdText, orderTradeData.getId()));
				lbCheckoutTime.setText(String.format(lbCheckoutTimeText,
						MXUtilsDateTime.date2String(orderTradeData.getCreateTime().getTime(), "yyyy-MM-dd HH:mm")));
				// The trade's people count replaces the order's, because one trade can cover
				// several orders.
				lbPeopleCount.setText(String.format(lbPeopleCountText, orderTradeData.getPeopleCount()));

				// Collects every cached order that was paid in this trade. The shown order is
				// included only if the cache holds it.
				ArrayList<OrderInfoData> orderInfoDatas = new ArrayList<OrderInfoData>();
				for (OrderInfoData data : cateSM.getOrderInfoDataHashMap().values()) {
					if (data.getTradeId() == orderTradeData.getId()) {
						orderInfoDatas.add(data);
					}
				}

				// Several orders under one trade are shown as a combined table. The id and
				// create-time labels give way to the list of joined table names.
				if (orderInfoDatas.size() > 1) {
					lbOrderId.setVisible(false);
					lbOrderId.setManaged(false);
					lbCreateTime.setVisible(false);
					lbCreateTime.setManaged(false);
					lbCombineTable.setVisible(true);
					lbCombineTable.setManaged(true);
					// Each other order's count is added on top of the value already computed for
					// the shown order, using the same auto-loading rule.
					StringBuffer sb = new StringBuffer();
					// The shown order is skipped when adding counts, because its own count is
					// already in orderCount.
					for (OrderInfoData data : orderInfoDatas) {
						if (data.getId() != orderInfoData.getId()) {
							if (data.getAutoLoadingCount() > 0) {
								orderCount = orderCount + data.getOrderCount() - 1;
							} else {
								orderCount = orderCount + data.getOrderCount();
							}
						}
						// Table names are joined with the "、" mark, and orders without a table add
						// nothing. For example, "A1、B2、" loses its final mark to become "A1、B2".
						// trimToSize changes only capacity.
						if (data.getTableName() != null && !data.getTableName().isEmpty()) {
							sb.append(String.format("%s、", data.getTableName()));
						}
					}
					if (sb.length() > 1) {
						sb.trimToSize();
						sb.deleteCharAt(sb.length() - 1);
						lbCombineTable.setText(String.format(lbCombineTableText, sb.toString()));
					}
					// Written again because the sum now covers every order in the trade.
					lbOrderTimes.setText(String.format(lbOrderTimesText, orderCount > 0 ? orderCount : 0));

					// Sorted with OrderInfoData's natural ordering. A failing comparison is
					// swallowed and leaves the insertion order.
					isCombine = true;
					list.addAll(orderInfoDatas);
					try{
						Collections.sort(list);
					}catch(Exception ex){
						
					}
				}
				// The eat-in order amount comes from the trade's productRealAmount, not from the
				// item lines.
				lbOrderAmount.setText(String.format(lbOrderAmountText,
						MXUtilsBigDecimal.bigDecimal2String_2(orderTradeData.getProductRealAmount())));

				// allCoupon sums every discount: the order coupon when the coupon type is not 2, a
				// positive discount, the gifts, and the free amount. Coupon type 2 sends the
				// trade's privilege to the free amount instead. Example: coupon 5, discount 3, one
				// gift with base coupon 4 and count 2 gives 5+3+8+0 = 16.
				BigDecimal allCoupon = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
				if (orderTradeData.getOrderCouponType() != 2) {
					lbCouponAmount.setText(
							String.format(format, MXUtilsBigDecimal.bigDecimal2String_2(orderTradeData.getOrderCouponAmount())));
					allCoupon = allCoupon.add(orderTradeData.getOrderCouponAmount());
				} else {
					lbCouponAmount.setText(String.format(format, "0.00"));
				}
				if (orderTradeData.getOrderDiscountAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
					lbDiscountAmount.setText(
							String.format(format, MXUtilsBigDecimal.bigDecimal2String_2(orderTradeData.getOrderDiscountAmount())));
					allCoupon = allCoupon.add(orderTradeData.getOrderDiscountAmount());
				} else {
					lbDiscountAmount.setText(String.format(format, "0.00"));
				}
				// Gift value is baseCoupon × count for every item with couponType 2, taken over
				// all orders of the trade, not just the shown one.
				BigDecimal giftAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
				for (OrderInfoData orderInfo : orderInfoDatas) {
					for (OrderDetailData detail : orderInfo.getOrderDetailDatas()) {
						if (detail.getCouponType() == 2) {
							giftAmount = giftAmount.add(detail.getBaseCoupon()
									.multiply(MXUtilsBigDecimal.getBigDecimal(String.valueOf(detail.getCount()))));
						}
					}
				}
				lbGiftAmount.setText(String.format(format, MXUtilsBigDecimal.bigDecimal2String_2(giftAmount)));
				// Shown as zero minus orderZeroAmount, so a rounding amount of 0.40 reads -0.40.
				lbZeroAmount.setText(String.format(format,
						MXUtilsBigDecimal.bigDecimal2String_2(MXUtilsBigDecimal.BIG_DECIMAL_ZERO.subtract(orderTradeData.getOrderZeroAmount()))));
				BigDecimal freeAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
				if (orderTradeData.getOrderCouponType() == 2) {
					freeAmount = orderTradeData.getPrivilege();
				}
				allCoupon = allCoupon.add(giftAmount).add(freeAmount);
				lbFreeAmount.setText(String.format(format, MXUtilsBigDecimal.bigDecimal2String_2(freeAmount)));

				lbCoupon.setText(String.format(lbCouponText, MXUtilsBigDecimal.bigDecimal2String_2(allCoupon)));
				lbServerAmount.setText(String.format(lbServerAmountText, MXUtilsBigDecimal.bigDecimal2String_2(orderTradeData.getServerAmount())));
				lbPayableAmount
						.setText(String.format(format, MXUtilsBigDecimal.bigDecimal2String_2(orderTradeData.getPayableAmount())));
				lbIncomeAmount.setText(String.format(format, MXUtilsBigDecimal.bigDecimal2String_2(orderTradeData.getReceiveAmount())));
				lbChangeAmount.setText(String.format(format, MXUtilsBigDecimal.bigDecimal2String_2(orderTradeData.getChangeAmount())));

				// Sums trade detail amounts per pay type. Null entries and empty pay types are
				// skipped. For example, two "cash" lines of 20 and 15 show one cash cell of 35.
				HashMap<String, BigDecimal> payMethod = new HashMap<String, BigDecimal>();
				for (OrderTradeDetailData tradeDetail : cateSM.getTradeDetailDataByTradeId(orderTradeData.getId())) {
					if (tradeDetail == null) {
						continue;
					}
					if (tradeDetail.getPayType().isEmpty()) {
						continue;
					}
					if (payMethod.containsKey(tradeDetail.getPayType())) {
						payMethod.put(tradeDetail.getPayType(),
								payMethod.get(tradeDetail.getPayType()).add(tradeDetail.getAmount()));
					} else {
						payMethod.put(tradeDetail.getPayType(), tradeDetail.getAmount());
					}
				}
				gdPayMethod.getChildren().clear();
				int rowIndex = 0;
				int columnIndex = 0;
				StringBuffer sb = new StringBuffer();

				// Indexes pay models by pay type so each method can be named. If two models share
				// a pay type, the last one read wins.
				HashMap<String,PayModelData> payModelHash=new HashMap<String, PayModelData>();
				for(PayModelData data:cateSM.getPayModelDataHashMap().values()){
					payModelHash.put(data.getPayType(), data);
				}

				// HashMap iteration order is not defined, so the order of the grid cells and of
				// the name list may vary. Pay types without a model, or whose model has an empty
				// name, are left out of both.
				for (Map.Entry<String, BigDecimal> data : payMethod.entrySet()) {
					PayModelData payModelData=payModelHash.get(data.getKey());
					String payName = payModelData==null?"":payModelData.getPayName();
					if (payName.isEmpty()) {
						continue;
					}
					
					// Collects the method names with a trailing comma, which is removed after the
					// loop. The selfTake and takeOut pay list labels use this string.
					sb.append(String.format("%s,", payName));
					
					String payAmount = MXUtilsBigDecimal.bigDecimal2String_2(data.getValue());
					Label lbPayName = new Label(payName);
					if(payIconHash.get(data.getKey())!=null){
						Label lbGraphic=new Label();
						lbGraphic.getStyleClass().add("label-graphic");
						lbGraphic.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL(payIconHash.get(data.getKey()))));
						lbPayName.setGraphic(lbGraphic);
					}
					Label lbPayAmount = new Label(payAmount);

					lbPayName.getStyleClass().add("label-style");
					lbPayAmount.getStyleClass().add("label-style");

					// The name goes at rowIndex and the amount just below it. After three columns
					// the next method starts two rows down, so four methods land at (0,0), (1,0),
					// (2,0) and (0,2).
					gdPayMethod.add(lbPayName, columnIndex, rowIndex);
					gdPayMethod.add(lbPayAmount, columnIndex, rowIndex + 1);

					GridPane.setHgrow(lbPayName, Priority.ALWAYS);
					GridPane.setHgrow(lbPayAmount, Priority.ALWAYS);

					GridPane.setHalignment(lbPayName, HPos.CENTER);
					GridPane.setHalignment(lbPayAmount, HPos.CENTER);

					columnIndex++;
					if (columnIndex == 3) {
						rowIndex += 2;
						columnIndex = 0;
					}
				}
				if (sb.length() > 0) {
					sb.trimToSize();
					sb.deleteCharAt(sb.length() - 1);
				}

				// The amount before re-checkout comes from the order, and the amount after it from
				// the trade's incomeAmount, each in its own currency text.
				if (orderInfoData.getRecheckoutCount() > 0) {

					lbPreReCheckoutAmount.setText(
							String.format(lbPreReCheckoutAmountText, String.format("￥%s", 
									MXUtilsBigDecimal.bigDecimal2String_2(orderInfoData.getBeforeFirstRecheckoutAmount()))));
					lbAfterReCheckoutAmount.setText(String.format(lbAfterReCheckoutAmountText,
							String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(orderTradeData.getIncomeAmount()))));
				}

				// Refund lines are the trade detail rows returned by findRefundDataByTradeId.
				// Their amounts are summed, and absolute values are shown, so a negative stored
				// sign does not show. Each method gets its own indented line, and an unknown pay
				// type leaves its name blank.
				ArrayList<OrderTradeDetailData> tradeDetailDatas = cateSM.findRefundDataByTradeId(orderTradeData.getId());
				BigDecimal refundAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
				if (tradeDetailDatas.size() > 0) {
					StringBuffer refundMethod = new StringBuffer();
					for (OrderTradeDetailData data : tradeDetailDatas) {
						refundAmount = refundAmount.add(data.getAmount());
						PayModelData payModelData=payModelHash.get(data.getPayType());
						String payName = payModelData==null?"":payModelData.getPayName();
						if (refundMethod.length() == 0) {
							refundMethod.append(String.format("%s\n         (￥%s)", payName, MXUtilsBigDecimal.bigDecimal2String_2(data.getAmount().abs())));
						} else {
							refundMethod.append(
									String.format("\n         %s\n         (￥%s)", payName, MXUtilsBigDecimal.bigDecimal2String_2(data.getAmount().abs())));
						}
					}
					lbRefundAmount.setText(String.format(lbRefundAmountText,
							String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(refundAmount.abs()))));
					lbRefundMethod.setText(String.format(lbRefundMethodText, refundMethod.toString()));
				}
				// The status label appears only when the refund total is nonzero. Its text comes
				// from EATIN_AFTER_ORDER_STATUS indexed by the trade's afterSaleStatus.
				if (refundAmount.abs().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
					lbRefundStatus.setVisible(true);
					lbRefundStatus.setManaged(true);
					lbRefundStatus.setText(String.format(lbRefundStatusText,
							ApplicationConfig.EATIN_AFTER_ORDER_STATUS[orderTradeData.getAfterSaleStatus()]));
				}

				// Spend per guest is income divided by the trade's people count, to two places
				// rounding half up; for example, 100 over 3 guests gives 33.33. With fewer than
				// two people the full income is shown, which also avoids dividing by zero.
				BigDecimal tradeEatOfNum = MXUtilsBigDecimal.getBigDecimal(String.valueOf(orderTradeData.getPeopleCount()));
				if (tradeEatOfNum.compareTo(MXUtilsBigDecimal.getBigDecimal("2")) == -1) {
					lbGuestUnit.setText(
							String.format(lbGuestUnitText, MXUtilsBigDecimal.bigDecimal2String_2(orderTradeData.getIncomeAmount())));
				} else {
					lbGuestUnit.setText(String.format(lbGuestUnitText, MXUtilsBigDecimal
							.bigDecimal2String_2(orderTradeData.getIncomeAmount().divide(tradeEatOfNum, 2, BigDecimal.ROUND_HALF_UP))));
				}

				// Time from order creation to checkout. Over 24 hours, a fixed text is shown.
				// Otherwise milliseconds become HH:MM:SS: 5,025,000 ms is 5,025 s, which gives
				// 01:23:45.
				long duration = orderTradeData.getCreateTime().getTime() - orderInfoData.getCreateTime().getTime();
				String durationStr = "";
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

				// Under online method 1, trade status 4 leaves only reprint, and any other status
				// offers re-checkout, reprint and receipt printing. Method 2 has its own sets.
				// Other methods leave the buttons as they were.
				if (orderInfoData.getModuleKey().equals("eatIn")) {
					if (cateSM.getSubbranchSettingData().getOnlineMethod() == 1) {
						if (orderTradeData.getTradeStatus() == 4) {
							changeButton(btnRePrint);
						} else {
							changeButton(btnReCheckout, btnRePrint, btnPrintCheckoutOrder);
						}
					} else if (cateSM.getSubbranchSettingData().getOnlineMethod() == 2) {
						if (orderTradeData.getTradeStatus() == 4) {
							changeButton(btnCheckout, btnOrder, btnCancelOrder, btnChangeTable);
						} else {
							changeButton(btnReCheckout, btnCancelOrder, btnRePrint, btnPrintCheckoutOrder, btnChangeTable);
						}
					}

				}
				// The selfTake grid recomputes the order amount from the item lines. Its coupon
				// breakdown template takes the coupon amount, then the discount amount, and the
				// breakdown is shown only when the total discount is positive.
				if (orderInfoData.getModuleKey().equals("selfTake")) {

					lbTakeTradeId.setText(String.format(lbTakeTradeIdText, orderTradeData.getId()));
					lbTakeOrderAmount.setText(String.format(lbTakeOrderAmountText,
							MXUtilsBigDecimal.bigDecimal2String_2(OrderInfoData.getAllAmountWithPrivilege(orderInfoData.getOrderDetailDatas()))));
					lbTakeCoupon.setText(String.format(lbTakeCouponText, MXUtilsBigDecimal.bigDecimal2String_2(allCoupon)));
					if (allCoupon.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
						lbTakeCouponDetail.setVisible(true);
						lbTakeCouponDetail.setManaged(true);
					}
					lbTakeCouponDetail.setText(String.format(lbTakeCouponDetailText,
							MXUtilsBigDecimal.bigDecimal2String_2(orderTradeData.getOrderCouponAmount()),
							MXUtilsBigDecimal.bigDecimal2String_2(orderTradeData.getOrderDiscountAmount())));
					lbTakeMoLing.setText(String.format(lbTakeMoLingText,
							MXUtilsBigDecimal.bigDecimal2String_2(MXUtilsBigDecimal.BIG_DECIMAL_ZERO.subtract(orderTradeData.getOrderZeroAmount()))));
					lbTakePayableAmount.setText(String.format(lbTakePayableAmountText,
							MXUtilsBigDecimal.bigDecimal2String_2(orderTradeData.getPayableAmount())));
					lbTakeIncomeAmount
							.setText(String.format(lbTakeIncomeAmountText, MXUtilsBigDecimal.bigDecimal2String_2(orderTradeData.getReceiveAmount())));

					lbTakeChangeAmount
							.setText(String.format(lbTakeChangeAmountText, MXUtilsBigDecimal.bigDecimal2String_2(orderTradeData.getChangeAmount())));
					// sb holds the joined pay method names built while filling gdPayMethod.
					lbTakePayList.setText(String.format(lbTakePayListText, sb.toString()));
					lbTakePayTime.setText(String.format(lbTakePayTimeText,
							MXUtilsDateTime.date2String(orderTradeData.getCreateTime().getTime(), "yyyy-MM-dd HH:mm")));

				}
				// The takeOut grid is filled the same way as selfTake, with its own templates and
				// labels.
				if (orderInfoData.getModuleKey().equals("takeOut")) {

					lbTakeoutTradeId.setText(String.format(lbTakeoutTradeIdText, orderTradeData.getId()));
					lbTakeoutOrderAmount.setText(String.format(lbTakeoutOrderAmountText,
							MXUtilsBigDecimal.bigDecimal2String_2(OrderInfoData.getAllAmountWithPrivilege(orderInfoData.getOrderDetailDatas()))));
					lbTakeoutCoupon.setText(String.format(lbTakeoutCouponText, MXUtilsBigDecimal.bigDecimal2String_2(allCoupon)));
					if (allCoupon.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
						lbTakeoutCouponDetail.setVisible(true);
						lbTakeoutCouponDetail.setManaged(true);
					}
					lbTakeoutCouponDetail.setText(String.format(lbTakeoutCouponDetailText,
							MXUtilsBigDecimal.bigDecimal2String_2(orderTradeData.getOrderCouponAmount()),
							MXUtilsBigDecimal.bigDecimal2String_2(orderTradeData.getOrderDiscountAmount())));

					lbTakeoutMoLing.setText(String.format(lbTakeoutMoLingText,
							MXUtilsBigDecimal.bigDecimal2String_2(MXUtilsBigDecimal.BIG_DECIMAL_ZERO.subtract(orderTradeData.getOrderZeroAmount()))));
					lbTakeoutPayableAmount.setText(String.format(lbTakeoutPayableAmountText,
							MXUtilsBigDecimal.bigDecimal2String_2(orderTradeData.getPayableAmount())));
					lbTakeoutIncomeAmount.setText(String.format(lbTakeoutIncomeAmountText,
							MXUtilsBigDecimal.bigDecimal2String_2(orderTradeData.getReceiveAmount())));

					lbTakeoutChangeAmount.setText(String.format(lbTakeoutChangeAmountText,
							MXUtilsBigDecimal.bigDecimal2String_2(orderTradeData.getChangeAmount())));
					lbTakeoutPayList.setText(String.format(lbTakeoutPayListText, sb.toString()));
					lbTakeoutPayTime.setText(String.format(lbTakeoutPayTimeText,
							MXUtilsDateTime.date2String(orderTradeData.getCreateTime().getTime(), "yyyy-MM-dd HH:mm")));
					
					
				}
			} else {
				// A tradeId with no trade in the cache: no buttons, a "trade not found" text, and
				// amounts from the item lines with every discount at zero.
				changeButton();

				lbTradeId.setText(String.format(lbTradeIdText, "找不到流水"));
				lbCheckoutTime.setText(String.format(lbCheckoutTimeText, "无"));

				lbOrderAmount.setText(String.format(lbOrderAmountText,
						MXUtilsBigDecimal.bigDecimal2String_2(OrderInfoData.getAllAmountWithPrivilege(orderInfoData.getOrderDetailDatas()))));
				lbCouponAmount.setText(String.format(format, "0.00"));
				lbDiscountAmount.setText(String.format(format, "0.00"));
				lbGiftAmount.setText(String.format(format, "0.00"));
				lbZeroAmount.setText(String.format(format, "0.00"));
				lbFreeAmount.setText(String.format(format, "0.00"));
				// Both lines write lbCoupon, so only the lbCouponText format shows.
				lbCoupon.setText(String.format(format, "0.00"));
				lbCoupon.setText(String.format(lbCouponText, "0.00"));
				lbServerAmount.setText(String.format(lbServerAmountText, "0.00"));
				lbPayableAmount.setText(String.format(format,
						MXUtilsBigDecimal.bigDecimal2String_2(OrderInfoData.getAllAmountWithPrivilege(orderInfoData.getOrderDetailDatas()))));
				lbIncomeAmount.setText(String.format(format, "0.00"));
				lbChangeAmount.setText(String.format(format, "0.00"));
			}
		} else {
			// Unpaid order: amounts come from the item lines with the discount fields at zero, and
			// the payment grid holds one "none" label.
			lbTradeId.setText(String.format(lbTradeIdText, "无"));
			lbCheckoutTime.setText(String.format(lbCheckoutTimeText, "无"));
			lbOrderAmount.setText(String.format(lbOrderAmountText,
					MXUtilsBigDecimal.bigDecimal2String_2(OrderInfoData.getAllAmountWithPrivilege(orderInfoData.getOrderDetailDatas()))));
			lbCouponAmount.setText(String.format(format, "0.00"));
			lbDiscountAmount.setText(String.format(format, "0.00"));
			lbGiftAmount.setText(String.format(format, "0.00"));
			lbZeroAmount.setText(String.format(format, "0.00"));
			lbFreeAmount.setText(String.format(format, "0.00"));
			lbCoupon.setText(String.format(format, "0.00"));
			lbCoupon.setText(String.format(lbCouponText, "0.00"));
			lbServerAmount.setText(String.format(lbServerAmountText, "0.00"));
			lbPayableAmount.setText(String.format(format,
					MXUtilsBigDecimal.bigDecimal2String_2(OrderInfoData.getAllAmountWithPrivilege(orderInfoData.getOrderDetailDatas()))));
			lbIncomeAmount.setText(String.format(format, "0.00"));
			lbChangeAmount.setText(String.format(format, "0.00"));

			Label paymemt = new Label("无");
			gdPayMethod.add(paymemt, 0, 0);

			// Same per-guest rule as the paid case, but over the item total and the order's own
			// people count.
			BigDecimal tradeEatOfNum = MXUtilsBigDecimal.getBigDecimal(String.valueOf(orderInfoData.getPeopleCount()));
			if (tradeEatOfNum.compareTo(MXUtilsBigDecimal.getBigDecimal("2")) == -1) {
				lbGuestUnit.setText(String.format(lbGuestUnitText,
						MXUtilsBigDecimal.bigDecimal2String_2(OrderInfoData.getAllAmountWithPrivilege(orderInfoData.getOrderDetailDatas()))));
			} else {
				lbGuestUnit.setText(String.format(lbGuestUnitText, MXUtilsBigDecimal.bigDecimal2String_2(
						OrderInfoData.getAllAmountWithPrivilege(orderInfoData.getOrderDetailDatas()).divide(tradeEatOfNum, 2, BigDecimal.ROUND_HALF_UP))));
			}

			// Measured up to the moment of rendering; the text does not advance until the next
			// render.
			long duration = MXUtilsDateTime.getCurrentTimestamp().getTime() - orderInfoData.getCreateTime().getTime();

			String durationStr = "";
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

			// Online method 1 offers checkout, add items, change table and reprint; any other
			// method offers cancel instead of reprint.
			if (orderInfoData.getModuleKey().equals("eatIn")) {
				if (cateSM.getSubbranchSettingData().getOnlineMethod() == 1) {
					changeButton(btnCheckout, btnOrder, btnChangeTable, btnRePrint);
				} else {
					changeButton(btnCheckout, btnOrder, btnCancelOrder, btnChangeTable);

				}
			}
			// Unlike takeOut below, the selfTake amount and payable amount add the package fee to
			// the item total.
			if (orderInfoData.getModuleKey().equals("selfTake")) {

				lbTakeTradeId.setText(String.format(lbTakeTradeIdText, "无"));
				lbTakeOrderAmount.setText(String.format(lbTakeOrderAmountText, MXUtilsBigDecimal
						.bigDecimal2String_2(OrderInfoData.getAllAmountWithPrivilege(orderInfoData.getOrderDetailDatas()).add(orderInfoData.getPackageAmount()))));
				lbTakeCoupon.setText(String.format(lbTakeCouponText, "0.00"));
				lbTakeMoLing.setText(String.format(lbTakeMoLingText, "0.00"));
				lbTakePayableAmount.setText(String.format(lbTakePayableAmountText, MXUtilsBigDecimal
						.bigDecimal2String_2(OrderInfoData.getAllAmountWithPrivilege(orderInfoData.getOrderDetailDatas()).add(orderInfoData.getPackageAmount()))));
				lbTakeIncomeAmount.setText(String.format(lbTakeIncomeAmountText, "0.00"));
				lbTakeChangeAmount.setText(String.format(lbTakeChangeAmountText, "0.00"));
				// Both pay lists show the "not checked out" text until a trade exists.
				lbTakePayList.setText(String.format(lbTakePayListText, "未结账"));
				lbTakePayTime.setText(String.format(lbTakePayTimeText, "无"));

			}
			if (orderInfoData.getModuleKey().equals("takeOut")) {
				lbTakeoutTradeId.setText(String.format(lbTakeoutTradeIdText, "无"));
				lbTakeoutOrderAmount.setText(String.format(lbTakeoutOrderAmountText,
						MXUtilsBigDecimal.bigDecimal2String_2(OrderInfoData.getAllAmountWithPrivilege(orderInfoData.getOrderDetailDatas()))));
				lbTakeoutCoupon.setText(String.format(lbTakeoutCouponText, "0.00"));
				lbTakeoutMoLing.setText(String.format(lbTakeoutMoLingText, "0.00"));
				lbTakeoutPayableAmount.setText(String.format(lbTakeoutPayableAmountText,
						MXUtilsBigDecimal.bigDecimal2String_2(OrderInfoData.getAllAmountWithPrivilege(orderInfoData.getOrderDetailDatas()))));
				lbTakeoutIncomeAmount.setText(String.format(lbTakeoutIncomeAmountText, "0.00"));
				lbTakeoutChangeAmount.setText(String.format(lbTakeoutChangeAmountText, "0.00"));
				lbTakeoutPayList.setText(String.format(lbTakeoutPayListText, "未结账"));
				lbTakeoutPayTime.setText(String.format(lbTakeoutPayTimeText, "无"));
				
			}

		}

		// 打印次数
		btnPrintSplitOrder.setText(String.format("打印拆单(%d次)", orderInfoData.getPrintCount()));

		// For every case except "eatIn" under online method 1, the deliver status sets both the
		// status image and the buttons, and replaces what the trade logic chose. A status or
		// module without a case below keeps the earlier buttons. orderStatus 3 then overrides all
		// of this with no buttons and the canceled image.
		if (!(orderInfoData.getModuleKey().equals("eatIn")
				&& cateSM.getSubbranchSettingData().getOnlineMethod() == 1) ) {
			switch (orderInfoData.getDeliverStatus()) {
			
			// Status 1 offers only accept or refuse, whatever the payment state.
			case 1:
				changeButton(btnConfirmOrder, btnRefuseOrder);
				lbOrderStatus.setStyle(String.format("-fx-background-image: url(%s)",
						MXResourcesManager.getDataImageURL("order_detail_status_waiting_ordering_label.png")));
				break;
			// For selfTake, the buttons depend on whether a trade exists: paid orders can reprint,
			// re-checkout and confirm pickup, while unpaid ones get checkout. takeOut gets print,
			// complete, item return and cancel.
			case 2:
				if (orderInfoData.getModuleKey().equals("selfTake")) {
					lbOrderStatus.setStyle(String.format("-fx-background-image: url(%s)",
							MXResourcesManager.getDataImageURL("order_detail_status_take_a_meal_lab.png")));
					if (orderInfoData.getTradeId() != 0) {
						changeButton(btnPrintSplitOrder, btnPrintCheckoutOrder, btnReCheckout, btnExtension, btnConfirmTake, btnCancelOrder);
					} else {
						changeButton(btnPrintSplitOrder, btnCheckout, btnExtension, btnCancelOrder);
					}
				} else if (orderInfoData.getModuleKey().equals("takeOut")) {
					lbOrderStatus.setStyle(String.format("-fx-background-image: url(%s)",
							MXResourcesManager.getDataImageURL("order_detail_status_confirmed_label.png")));
					changeButton(btnTakeoutPrint, btnTakeoutComplete, btnTakeoutBack, btnCancelOrder);
				}

				break;
			// Status 3 shows the refused image and removes every button.
			case 3:
				lbOrderStatus.setStyle(String.format("-fx-background-image: url(%s)",
						MXResourcesManager.getDataImageURL("order_detail_status_refused_label.png")));
				changeButton();
				break;
			// For selfTake the receipts and re-checkout remain; for takeOut, print, item return
			// and cancel remain.
			case 4:
				if (orderInfoData.getModuleKey().equals("selfTake")) {
					lbOrderStatus.setStyle(String.format("-fx-background-image: url(%s)",
							MXResourcesManager.getDataImageURL("order_detail_status_pick_up_lab.png")));
					changeButton(btnPrintSplitOrder, btnPrintCheckoutOrder, btnReCheckout);
				} else if (orderInfoData.getModuleKey().equals("takeOut")) {
					lbOrderStatus.setStyle(String.format("-fx-background-image: url(%s)",
							MXResourcesManager.getDataImageURL("order_detail_status_finished_label.png")));
					changeButton(btnTakeoutPrint, btnTakeoutBack, btnCancelOrder);
				}

				break;
			// Status 5 has an image and empties the buttons for takeOut only; other modules keep
			// what came before.
			case 5:
				if (orderInfoData.getModuleKey().equals("takeOut")) {
					lbOrderStatus.setStyle(String.format("-fx-background-image: url(%s)",
							MXResourcesManager.getDataImageURL("order_detail_status_canceled_label.png")));
					changeButton();
				}
				break;
			}
			if (orderInfoData.getOrderStatus() == 3) {
				changeButton();
				lbOrderStatus.setStyle(String.format("-fx-background-image: url(%s)",
						MXResourcesManager.getDataImageURL("order_detail_status_canceled_label.png")));
			}
		} 
		
		
			
		// The top detail bar is used only for a single order. A combined trade gets one bar per
		// order inside vboxDetails instead.
		orderInfoDetailBar.setVisible(!isCombine);
		orderInfoDetailBar.setManaged(!isCombine);
		orderInfoDetailBarController.setValue(false,orderInfoData);
 
		// 明细列表在界面线程中重建
		Platform.runLater(new Runnable() {
			
			@Override
			public void run() {
				// The task reads isCombine, list and orderInfoData when it runs, not when it was
				// queued. Clearing first means that if two renders queue tasks, the later state is
				// what stays on screen.
				vboxDetails.getChildren().clear();
				if (isCombine) {
					// A header bar for each order in the sorted group, followed by that order's
					// item rows.
					for (OrderInfoData data : list) {
						OrderInfoDetailBar orderInfoDetailBar = new OrderInfoDetailBar();
						OrderInfoDetailBarController barController = orderInfoDetailBar.getController();
						barController.setValue(true,data);
						vboxDetails.getChildren().add(orderInfoDetailBar);
						if (data.getOrderDetailDatas() != null) {
							int index = 0;
							// Sorts the order's own item list in place, so the stored order object
							// keeps this ordering afterwards.
							Collections.sort(data.getOrderDetailDatas());
							for (OrderDetailData orderDetailData : data.getOrderDetailDatas()) {
								// Lines whose count, canceled count and refunded count add up to
								// zero are not shown. index counts only shown top-level lines, and
								// package children are passed index 0 and listed under their
								// parent.
								if(orderDetailData.getCount() + orderDetailData.getCancelCount()
										+ orderDetailData.getRefundCount()>0){
									OrderInfoDetailBarList orderInfoDetailBarList = new OrderInfoDetailBarList();
									OrderInfoDetailBarListController listController = orderInfoDetailBarList
											.getController();
									listController.setValue(index, orderDetailData);
									index++;
									vboxDetails.getChildren().add(orderInfoDetailBarList);
									if (orderDetailData.getIsPackage() == MixunTableData.TRUE) {
										Collections.sort(orderDetailData.getOrderDetailDatas());
										for (OrderDetailData packageData : orderDetailData.getOrderDetailDatas()) {
											if(packageData.getCount() + packageData.getCancelCount()
													+ packageData.getRefundCount()>0){
												OrderInfoDetailBarList orderInfoDetailBarListPackage = new OrderInfoDetailBarList();
												OrderInfoDetailBarListController listPackageController = orderInfoDetailBarListPackage
														.getController();
												listPackageController.setValue(0, packageData);
												vboxDetails.getChildren().add(orderInfoDetailBarListPackage);
											}
											
										}
									}
									
								}
								
							}
						}
					}
				} else {
					// Single order: the same row rules, without per-order header bars.
					if (orderInfoData.getOrderDetailDatas() != null) {
						int index = 0;
						Collections.sort(orderInfoData.getOrderDetailDatas());
						for (OrderDetailData orderDetailData : orderInfoData.getOrderDetailDatas()) {
							
							if(orderDetailData.getCount() + orderDetailData.getCancelCount()
									+ orderDetailData.getRefundCount()>0){
								OrderInfoDetailBarList orderInfoDetailBarList = new OrderInfoDetailBarList();
								OrderInfoDetailBarListController listController = orderInfoDetailBarList
										.getController();
								listController.setValue(index, orderDetailData);
								index++;
								vboxDetails.getChildren().add(orderInfoDetailBarList);
								
								if (orderDetailData.getIsPackage() == MixunTableData.TRUE) {
									Collections.sort(orderDetailData.getOrderDetailDatas());
									for (OrderDetailData packageData : orderDetailData.getOrderDetailDatas()) {
										if(packageData.getCount() + packageData.getCancelCount()
												+ packageData.getRefundCount()>0){
											
											OrderInfoDetailBarList orderInfoDetailBarListPackage = new OrderInfoDetailBarList();
											OrderInfoDetailBarListController listPackageController = orderInfoDetailBarListPackage
													.getController();
											listPackageController.setValue(0, packageData);
											vboxDetails.getChildren().add(orderInfoDetailBarListPackage);
										}
										
									}
								}
							}
							
						}
					}
				}
				
			}
			
			
		});

	}

	/**
	 * Empties the bar and adds the given buttons in argument order; calling it with no arguments
	 * leaves no actions. A button left out is removed from the scene until a later call adds it
	 * again.
	 */
	private void changeButton(Button... buttons) {
		hboxButton.getChildren().clear();
		for (Button button : buttons) {
			hboxButton.getChildren().add(button);
		}
	}

	/**
	 * Returns to backPane when one was set, and empties it so the next close goes to the main
	 * pane.
	 */
	@FXML
	public void onClose() {
		if (backPane.isEmpty()) {
			cateApp.go2MainPane();
		} else {
			cateApp.initRootPaneByFxmlName(backPane);
			backPane = "";
		}

	}

	/**
	 * Staff with "eat_checkout" go straight to goCashier. Otherwise a toast shows and an
	 * authorization dialog asks for another staff account, whose own permission list is then
	 * checked for the same key.
	 */
	@FXML
	public void onCheckout() {
		if (cateSM.getStaffAccount().getPermissionList().contains("eat_checkout")) {
			goCashier();
		} else {
			CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_not_check_out_permission"),
					1);
			PermissionVerificationController permissionVerificationController = CateDialogHelper.showDialog(PermissionVerificationController.class);
			permissionVerificationController.initData(orderInfoData.getModuleKey(), "eat_checkout", orderInfoData);
			permissionVerificationController.setConfirmListener(new PermissionVerificationController.PermissionListener() {

				@Override
				public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData recordsData) {
					if (staffAccountData.getPermissionList().contains("eat_checkout")) {
						goCashier();
					} else {
						CateDialogHelper.showToastDialog(
								MXUtilsResources.getDefaultResourceBundle().getString("dialog_not_check_out_permission"),
								1);
					}
				}
			});
		}
	}

	/**
	 * Checkout is refused on an extension terminal when isExtentionCheckout is false. Otherwise,
	 * for "eatIn", the orders to settle are put into getCurOrderInfoDatas, the refresh flag is
	 * set, and the pane switches to checkout. "selfTake" instead sends action 24024 with code 1,
	 * carrying the work record id when multi-shift is on.
	 */
	private void goCashier() {

		if (!cateSM.isExtentionCheckout()) {
			CateDialogHelper.showInformationDialog("分机暂不能收银，如需使用分机收银功能请前往主机堂食设置—>系统开关开启");
			return ;
		}

		if (orderInfoData.getModuleKey().equals("eatIn")) {
			if (cateSM.getSubbranchSettingData().getOnlineMethod() == 1) {
				// Under method 1 the table is taken from the table map by the order's tableId; the
				// order shown here is not used directly.
				SubbranchTableData curTableData = cateSM.getSubbranchTableMap().get(orderInfoData.getTableId());
				// A nonzero combineId or more than one combined table means a combined table. All
				// orders of the main table's group are settled together, and the main table is the
				// parent when there is one.
				if (curTableData.getCombineId() != 0 || curTableData.getCombineTableDataList().size() > 1) {
					// Cleared before filling so the checkout pane sees only this table's orders.
					cateSM.getCurOrderInfoDatas().clear();
					SubbranchTableData mainTable;
					if (curTableData.getParentData() != null) {
						mainTable = curTableData.getParentData();
					} else {
						mainTable = curTableData;
					}
					for (SubbranchTableData table : mainTable.getCombineTableDataList()) {
						cateSM.getCurOrderInfoDatas().add(table.getOrderInfoData());
					}
					cateSM.setNeedRefreshCheckout(true);

					// Checkout opens only when existPickProduct is false for the collected orders;
					// otherwise a toast is shown instead.
					if (!cateApp.getRestaurantWorker().existPickProduct(cateSM.getCurOrderInfoDatas())) {
						cateApp.initRootPaneByFxmlName(CheckoutController.PANE_NAME);
					} else {
						CateDialogHelper.showToastDialog(
								MXUtilsResources.getDefaultResourceBundle().getString("dialog_exist_pick_product"),
								2);
					}

				} else {
					cateSM.getCurOrderInfoDatas().clear();
					cateSM.getCurOrderInfoDatas().add(curTableData.getOrderInfoData());
					cateSM.setNeedRefreshCheckout(true);
					if (!cateApp.getRestaurantWorker().existPickProduct(cateSM.getCurOrderInfoDatas())) {
						cateApp.initRootPaneByFxmlName(CheckoutController.PANE_NAME);
					} else {
						CateDialogHelper.showToastDialog(
								MXUtilsResources.getDefaultResourceBundle().getString("dialog_exist_pick_product"),
								2);
					}

				}
			} else if (cateSM.getSubbranchSettingData().getOnlineMethod() == 2) {
				// Method 2 settles just the shown order and skips the existPickProduct test.
				cateSM.getCurOrderInfoDatas().clear();
				cateSM.getCurOrderInfoDatas().add(orderInfoData);
				cateSM.setNeedRefreshCheckout(true);
				cateApp.initRootPaneByFxmlName(CheckoutController.PANE_NAME);
			}
		} else if (orderInfoData.getModuleKey().equals("selfTake")) {
			ActionOrderOperate actionOrderOperate = new ActionOrderOperate();
			actionOrderOperate.setOrderInfoData(orderInfoData);

			actionOrderOperate.setActionCode(1);
			if (cateSM.getSubbranchSettingData().getIsMultiShift() == MixunTableData.TRUE) {
				actionOrderOperate.setWorkRecordId(cateSM.getCurWorkRecordData().getId());
			}
			MixunSocketMain.getInstance().getClient("cate").getWorker()
					.writeJsonData(new MixunSocketData().setAction(24024).setData(actionOrderOperate));

		}
	}

	/**
	 * When the user setting "switch_order_select_staff" is true (false when absent), a staff
	 * picker runs first and the chosen account is passed on; otherwise no account is passed.
	 */
	@FXML
	public void onOrder() {
		if (CateXmlConfig.getUserConfig().getBoolean("switch_order_select_staff", false)) {

			CateDialogHelper.showDialog(SelectOrderPersonController.class).initData(true).setSelectOrderPersonLitener(new SelectOrderPersonController.SelectOrderPersonLitener() {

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
	 * Prepares the order pane's current data, then opens it in "eatIn" mode, which is passed
	 * whatever the shown module. Method 1 selects the table and its order from the table map and
	 * stops with a toast when the table is missing. Method 2 sets the shown order directly.
	 */
	private void order(StaffAccountData accountData) {
		if (orderInfoData.getModuleKey().equals("eatIn")) {
			if (cateSM.getSubbranchSettingData().getOnlineMethod() == 1) {
				SubbranchTableData tableData = cateSM.getSubbranchTableMap().get(orderInfoData.getTableId());
				if (tableData == null) {
					CateDialogHelper.showToastDialog("餐桌数据异常，请重启系统", 1);
					return;
				} else {
					cateSM.setCurSubbranchTableId(tableData.getId());
					cateSM.getCurOrderInfoDatas().clear();
					cateSM.getCurOrderInfoDatas().add(tableData.getOrderInfoData());
				}

			} else if (cateSM.getSubbranchSettingData().getOnlineMethod() == 2) {
				cateSM.setCurrOrderInfoData(orderInfoData);
			}
		}
		// The order pane is made root before its controller is fetched and given the order type.
		cateApp.initRootPaneByFxmlName(OrderPaneController.PANE_NAME);
		OrderPaneController orderPaneController = (OrderPaneController) MXController.getController(OrderPaneController.class);
		orderPaneController.orderType("eatIn",accountData);
	}

	/**
	 * "eatIn" under method 1: cancelling clears the table after a confirm. Table status 3 goes
	 * through the clear-table permission and dialog, status 2 sends the clear action 2116 straight
	 * away, and other statuses do nothing. Every other case needs the trade to be in the current
	 * shift and the "eat_order_cancel" permission before cancelOrder runs.
	 */
	@FXML
	public void onCancelOrder() {
		if (orderInfoData.getModuleKey().equals("eatIn") && cateSM.getSubbranchSettingData().getOnlineMethod() == 1) {
			// 取消订单即消台
			CheckoutRepayWarningController warningController_ = CateDialogHelper.showDialog(CheckoutRepayWarningController.class);
			warningController_.setMessage("", "取消订单相当于消台，", String.format("该订单相对应的餐台【%s】将被消台，是否继续?", orderInfoData.getTableName()), true,
					true, false);
			warningController_.setCheckoutRepayWarningListener(new CheckoutRepayWarningController.CheckoutRepayWarningListener() {

				@Override
				public void onListener(boolean isConfirm) {
					if (isConfirm) {
						SubbranchTableData currTableData = cateSM.getSubbranchTableMap().get(orderInfoData.getTableId());
						if (currTableData.getStatus() == 3) {
							forceClearTable(currTableData);
						} else if (currTableData.getStatus() == 2) {
							ActionClearTable actionClearTable = new ActionClearTable();
							actionClearTable.setTableData(currTableData);
							MixunSocketMain.getInstance().getClient("cate").getWorker()
									.writeJsonData(new MixunSocketData().setAction(2116).setData(actionClearTable));
						}
					}
				}
			});

		} else {
			// With multi-shift on, the trade's work record id must appear in the current work
			// record id string. With it off, the id must equal the current one. Unpaid orders,
			// with no trade, skip the check.
			if (cateSM.isMultiShif()) {
				if (orderTradeData != null && !cateSM.getCurWorkRecordId().contains(String.valueOf(orderTradeData.getWorkRecordId()))) {
					CateDialogHelper.showToastDialog("不是当班订单，不能取消", 1);
					return;
				}
			} else {
				if (orderTradeData != null && orderTradeData.getWorkRecordId() != cateSM.getWorkRecordDataId()) {
					CateDialogHelper.showToastDialog("不是当班订单，不能取消", 1);
					return;
				}
			}

			if (cateSM.getStaffAccount().getPermissionList().contains("eat_order_cancel")) {
				cancelOrder();
			} else {
				CateDialogHelper.showToastDialog("您没有该权限。", 1);
				PermissionVerificationController permissionVerificationController = CateDialogHelper.showDialog(PermissionVerificationController.class);
				permissionVerificationController.initData(orderInfoData.getModuleKey(), "eat_order_cancel", orderInfoData);
				permissionVerificationController.setConfirmListener(new PermissionVerificationController.PermissionListener() {

					@Override
					public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData recordsData) {
						if (staffAccountData.getPermissionList().contains("eat_order_cancel")) {
							cancelOrder();
						} else {
							CateDialogHelper.showToastDialog("您没有该权限。", 1);
						}
					}
				});
			}

		}
	}

	/**
	 * Cancels according to payment state and module. A refused case shows a toast, and every other
	 * path confirms or asks for details first, except for "elemepay" takeOut orders, which are
	 * sent at once.
	 */
	private void cancelOrder() {
		if (orderInfoData == null) {
			return;
		}
		// An unpaid order with non-empty paidInfo has already been partly paid through an online
		// channel, and cannot be cancelled here.
		if (orderInfoData.getTradeId() == 0 && !orderInfoData.getPaidInfo().isEmpty()) {
			CateDialogHelper.showToastDialog("当前订单已经部分（微信/支付宝/钱包）支付了，不能取消", 1);
			return;
		}

		// Deliver statuses 1, 3 and 5 cannot be cancelled.
		if (orderInfoData.getDeliverStatus() == 5 || orderInfoData.getDeliverStatus() == 1
				|| orderInfoData.getDeliverStatus() == 3) {
			CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("tips_can_not_cancel_order"),
					1);
		} else {
			// Unpaid orders only need a yes/no confirm, after which action 2115 with code 4 is
			// sent.
			if (orderInfoData.getTradeId() == 0) {
				CheckoutRepayWarningController warningController_ = CateDialogHelper.showDialog(CheckoutRepayWarningController.class);
				warningController_.setMessage("", "", "是否取消订单?", false, true, false);
				warningController_.setCheckoutRepayWarningListener(new CheckoutRepayWarningController.CheckoutRepayWarningListener() {

					@Override
					public void onListener(boolean isConfirm) {
						if (isConfirm) {
							ActionOrderOperate actionOrderOperate = new ActionOrderOperate();
							actionOrderOperate.setOrderInfoData(orderInfoData);
							actionOrderOperate.setActionCode(4);
							MixunSocketMain.getInstance().getClient("cate").getWorker()
									.writeJsonData(new MixunSocketData().setAction(2115).setData(actionOrderOperate));
						}
					}
				});
			} else if (orderInfoData.getModuleKey().equals("selfTake")) {

				// A paid selfTake order opens the refund dialog. The chosen refund type and amount
				// go with action 24024, code 2.
				TakeselfRefundMethodsController refundMethodsController = CateDialogHelper.showDialog(TakeselfRefundMethodsController.class)
						.setRefundAmount(orderInfoData);

				refundMethodsController.setConfirmListener(new TakeselfRefundMethodsController.TakeSelfRefundConfirmListener() {

					@Override
					public void onConfirm(int type, String amount) {
						ActionOrderOperate actionOrderOperate = new ActionOrderOperate();
						actionOrderOperate.setOrderInfoData(orderInfoData);
						actionOrderOperate.setRefuondType(type);
						actionOrderOperate.setAmount(amount);
						actionOrderOperate.setActionCode(2);
						MixunSocketMain.getInstance().getClient("cate").getWorker()
								.writeJsonData(new MixunSocketData().setAction(24024).setData(actionOrderOperate));
					}
				});

			} else if (!(orderTradeData != null && orderTradeData.getModuleKey().equals("takeOut")
					&& (orderTradeData.getPayTypeList().contains("mt_wm_online") || orderTradeData.getPayTypeList().contains("mt_wm_cash")))) {
				// takeOut orders paid with "elemepay" are cancelled straight away, with no confirm
				// or reason, as action 2115 code 4 with the login username. takeOut orders with an
				// "mt_wm_..." pay type only get the toast at the end. With a nonzero tradeId but
				// no loaded trade, no inner branch fires and nothing is shown.
				if (orderTradeData != null && orderTradeData.getModuleKey().equals("takeOut") && (orderTradeData.getPayTypeList().contains("elemepay") )){
					// 饿了么订单作废 不需要填原因
					ActionOrderOperate actionOrderOperate = new ActionOrderOperate();
					actionOrderOperate.setActionCode(4).setAccount(cateSM.getActionMessageLogin().getUsername()).setOrderInfoData(orderInfoData);
					MixunSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new MixunSocketData().setAction(2115).setData(actionOrderOperate));
				} else if(orderTradeData != null ){
					String message = "", tips = "";
					String payTypeList = orderTradeData.getPayTypeList();
					// The warning text depends on a pay list exactly equal to "alipay" or "wx".
					// Any other list, including a mix, gets the generic refund-to-source wording.
					if (payTypeList.equals("alipay")) {
						message = "该订单已经通过支付宝付款，取消";
						tips = "该订单会通过支付宝渠道全额退款，是否确定取消订单？";
					} else if (payTypeList.equals("wx")) {
						message = "该订单已经通过微信付款，取消";
						tips = "该订单会通过微信渠道全额退款，是否确定取消订单？";
					} else {
						message = "取消订单会将原来支付金额原路退回，";
						tips = "是否确定取消订单？";
					}

					CheckoutRepayWarningController warningController_ = CateDialogHelper.showDialog(CheckoutRepayWarningController.class);

					warningController_.setMessage("", message, tips, true, true, false);
					warningController_.setCheckoutRepayWarningListener(new CheckoutRepayWarningController.CheckoutRepayWarningListener() {

						@Override
						public void onListener(boolean isConfirm) {
							if (isConfirm) {
								ActionOrderOperate actionOrderOperate = new ActionOrderOperate();
								actionOrderOperate.setActionCode(4).setAccount(cateSM.getActionMessageLogin().getUsername()).setOrderInfoData(orderInfoData);
								MixunSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new MixunSocketData().setAction(2115).setData(actionOrderOperate));
							}
						}
					});
				}

			} else {
				CateDialogHelper.showToastDialog("美团外卖订单不能进行取消操作", 2);
			}
		}
	}

	/**
	 * The current staff account is used as both operator and authorizer when it holds
	 * "eat_clear_table". Otherwise the account confirmed in the authorization dialog must hold it,
	 * and becomes the authorizer.
	 */
	private void forceClearTable(SubbranchTableData clearTable) {
		if (cateSM.getStaffAccount().getPermissionList().contains("eat_clear_table")) {
			clearTable(clearTable, cateSM.getStaffAccount());
		} else {
			PermissionVerificationController permissionVerificationController = CateDialogHelper.showDialog(PermissionVerificationController.class);
			permissionVerificationController.initData(orderInfoData.getModuleKey(), "eat_clear_table", orderInfoData);
			permissionVerificationController.setConfirmListener(new PermissionVerificationController.PermissionListener() {

				@Override
				public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData recordsData) {
					if (staffAccountData.getPermissionList().contains("eat_clear_table")) {
						clearTable(clearTable, staffAccountData);
					} else {
						CateDialogHelper.showToastDialog("您没有消台权限！", 1);
					}
				}
			});
		}
	}

	/**
	 * A single table and a combined table get different warning texts. The clear action 2116
	 * carries the reason typed in the dialog, the table's item total, the current staff's real
	 * name, and the authorizer's real name.
	 */
	private void clearTable(SubbranchTableData clearTable, StaffAccountData staffAccountData) {
		ClearTableConfirmController controller_ = CateDialogHelper.showDialog(ClearTableConfirmController.class);
		// A zero combineId and at most one combined entry mean a single table; anything else
		// clears the whole combined group.
		if (clearTable.getCombineId() == 0 && clearTable.getCombineTableDataList().size() <= 1) {

			controller_.setConfirmInfo(clearTable.getTableName(), "当前餐桌为【就餐】状态，清台将清除桌子的点单数据(数据不可恢复)，是否确定消台？", true);
		} else {
			controller_.setConfirmInfo(clearTable.getTableName(), "当前餐桌为并台餐桌且为【就餐】状态，清台将清除与该桌子并台的所有餐桌的点单数据(数据不可恢复)，是否确定消台？", true);
		}
		controller_.setConfirmListener(new ClearTableConfirmController.ConfirmListener() {

			@Override
			public void onListening(String reasonText) {
				ActionClearTable actionClearTable = new ActionClearTable();
				actionClearTable.setTableData(clearTable);
				actionClearTable.setSubNickname(cateSM.getStaffAccount().getRealName());
				actionClearTable.setProductAmount(OrderInfoData.getAllAmountWithPrivilege(clearTable.getOrderInfoData().getOrderDetailDatas()));
				actionClearTable.setAuthorizedPerson(staffAccountData.getRealName());
				actionClearTable.setClearReason(reasonText);
				MixunSocketMain.getInstance().getClient("cate").getWorker()
						.writeJsonData(new MixunSocketData().setAction(2116).setData(actionClearTable));
			}
		});
	}


	/**
	 * Under method 1 a table can be changed only for an unpaid order whose table has status 2 or 3
	 * and is not combined, meaning combineId 0 and exactly one entry. The move then goes through
	 * turnTable. Method 2 sends action 24013 with the order id and new table id. Other modules do
	 * nothing.
	 */
	@FXML
	public void onChangeTable() {
		if (orderInfoData == null) {
			return;
		}
		if (orderInfoData.getModuleKey().equals("eatIn")) {
			if (cateSM.getSubbranchSettingData().getOnlineMethod() == 1) {
				if (orderInfoData.getTradeId() == 0) {
					SubbranchTableData currTableData = cateSM.getSubbranchTableMap().get(orderInfoData.getTableId());
					if ((currTableData.getStatus() == 2 || currTableData.getStatus() == 3) 
							&& currTableData.getCombineId() == 0 && currTableData.getCombineTableDataList().size() == 1) {
						// The current table id is set before the picker opens, so the picker knows
						// which table is being moved.
						cateSM.setCurSubbranchTableId(currTableData.getId());
						CateDialogHelper.showDialog(SelectTableController.class).isChangeTable(true).setSelectTableListener(new SelectTableController.SelectTableListener() {

							@Override
							public void onConfirm(SubbranchTableData subbranchTableData) {
								// subbranchTableData 为新选择的餐台
								if (subbranchTableData != null) {
									cateApp.getRestaurantWorker().turnTable(currTableData, subbranchTableData);
								}
							}
						});
					} else {
						CateDialogHelper.showToastDialog("该订单不能转台", 1);
					}
				} else {
					CateDialogHelper.showToastDialog("该订单不能转台", 1);
				}
			} else if (cateSM.getSubbranchSettingData().getOnlineMethod() == 2) {
				CateDialogHelper.showDialog(SelectTableController.class).isChangeTable(true)
						.setSelectTableListener(new SelectTableController.SelectTableListener() {

							@Override
							public void onConfirm(SubbranchTableData subbranchTableData) {
								if (subbranchTableData != null) {
									ActionOrderChangeTable actionReCheck = new ActionOrderChangeTable();
									// When the "change_table" print setting exists,
									// "local_printer" is set as the print target; otherwise the ip
									// is left as it is.
									if (cateSM.existPrintSetting("change_table")) {
										actionReCheck.setIp("local_printer");
									} 
									actionReCheck.setOrderId(orderInfoData.getId());
									actionReCheck.setTableId(subbranchTableData.getId());
									MixunSocketMain.getInstance().getClient("cate").getWorker()
											.writeJsonData(new MixunSocketData().setAction(24013).setData(actionReCheck));
								}
							}
						});
			}
		}
	}

	/**
	 * Re-checkout needs a loaded trade from the current shift, under the same shift rule as
	 * cancelling, and the "eat_anti_checkout" permission, held directly or through authorization.
	 */
	@FXML
	public void onReCheckout() {

		if (orderTradeData == null) {
			CateDialogHelper.showToastDialog("当前订单还未收银，不能重新结账", 1);
			return;
		}
		if (cateSM.isMultiShif()) {
			if (orderTradeData != null && !cateSM.getCurWorkRecordId().contains(String.valueOf(orderTradeData.getWorkRecordId()))) {
				CateDialogHelper.showToastDialog("不是当班订单，不能重新结账", 1);
				return;
			}
		} else {
			if (orderTradeData != null && orderTradeData.getWorkRecordId() != cateSM.getWorkRecordDataId()) {
				CateDialogHelper.showToastDialog("不是当班订单，不能重新结账", 1);
				return;
			}
		}

		if (cateSM.getStaffAccount().getPermissionList().contains("eat_anti_checkout")) {
			checkOutAgain();
		} else {
			CateDialogHelper.showToastDialog("您没有该权限！", 1);
			PermissionVerificationController permissionVerificationController = CateDialogHelper.showDialog(PermissionVerificationController.class);
			permissionVerificationController.initData(orderInfoData.getModuleKey(), "eat_anti_checkout", orderInfoData);
			permissionVerificationController.setConfirmListener(new PermissionVerificationController.PermissionListener() {

				@Override
				public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData recordsData) {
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
	 * A pay list exactly equal to "free" gets a two-part warning that the trade will be cleared;
	 * any other pay list gets a plain question. The module of the trade, not of the order, picks
	 * the path, and "takeOut" trades do nothing here.
	 */
	private void checkOutAgain() {
		if (orderTradeData == null) {
			CateDialogHelper.showToastDialog("结账数据异常!", 1);
			return;
		}

		String tip1 = "", tip2 = "";
		if (orderTradeData.getPayTypeList().equals("free")) {
			tip1 = "该订单为免单订单，进行重新结账之后该订单";
			tip2 = "则会恢复未收银状态，订单流水将会清空，是否继续？";
		} else {
			tip2 = "是否重新结账?";
		}

		if (orderTradeData.getModuleKey().equals("eatIn")) {
			// Method 1 confirms, then sends action 24011 with the whole trade through
			// writeJsonDataSafe.
			if(cateSM.getSubbranchSettingData().getOnlineMethod() == 1 ){
				CheckoutRepayWarningController warningController_ = CateDialogHelper.showDialog(CheckoutRepayWarningController.class);
				warningController_.setMessage("", tip1, tip2, true, true, false);
				warningController_.setCheckoutRepayWarningListener(new CheckoutRepayWarningController.CheckoutRepayWarningListener() {

					@Override
					public void onListener(boolean isConfirm) {
						if (isConfirm) {
							ActionEatinFirstReCheckout actionEatinFirstReCheckout = new ActionEatinFirstReCheckout();
							actionEatinFirstReCheckout.setOrderTradeData(orderTradeData);
							
							MixunSocketMain.getInstance().getClient("cate").getWorker()
							.writeJsonDataSafe(new MixunSocketData().setAction(24011).setData(actionEatinFirstReCheckout));
						}
					}
				});
			}else{
				
				// Other methods repeat the shift check at the moment of sending and refuse deliver
				// status 5, then send action 2154 with the order id after the confirm.
				if (orderInfoData == null || orderTradeData == null) {
					return;
				}
		
				if (cateSM.isMultiShif()) {
					if (orderTradeData != null && !cateSM.getCurWorkRecordId().contains(String.valueOf(orderTradeData.getWorkRecordId()))) {
						CateDialogHelper.showToastDialog("不是当班订单，不能重新结账", 1);
						return;
					}
				} else {
					if (orderTradeData != null && orderTradeData.getWorkRecordId() != cateSM.getWorkRecordDataId()) {
						CateDialogHelper.showToastDialog("不是当班订单，不能重新结账", 1);
						return;
					}
				}
		
				if (orderInfoData.getDeliverStatus() == 5) {
					CateDialogHelper.showToastDialog("该订单已取消，不能重新结账", 1);
					return;
				}
		
				// 已处于重新结账中的订单不再弹出确认
				if (orderInfoData.getIsReCheckout() != MixunTableData.TRUE) {
		
					CheckoutRepayWarningController warningController_ = CateDialogHelper.showDialog(CheckoutRepayWarningController.class);
					warningController_.setMessage("", tip1, tip2, true, true, false);
					warningController_.setCheckoutRepayWarningListener(new CheckoutRepayWarningController.CheckoutRepayWarningListener() {
		
						@Override
						public void onListener(boolean isConfirm) {
							if (isConfirm) {
								ActionReCheck actionReCheck = new ActionReCheck();
								actionReCheck.setReCheck(true);
								actionReCheck.setOrderId(orderInfoData.getId());
								MixunSocketMain.getInstance().getClient("cate").getWorker()
										.writeJsonDataSafe(new MixunSocketData().setAction(2154).setData(actionReCheck));
							}
						}
					});
				}
				
				
			}
			
		} else if (orderTradeData.getModuleKey().equals("selfTake")) {
			// selfTake refuses deliver status 1 or 5. Otherwise the shown order becomes the only
			// current order, and the checkout pane opens with no confirm.
			if (orderInfoData.getDeliverStatus() == 5 || orderInfoData.getDeliverStatus() == 1) {
				CateDialogHelper.showToastDialog("该订单不能进行重新结账", 1);
			} else {
				ArrayList<OrderInfoData> currOrderInfoDataList = new ArrayList<>();
				// The list was just created, so this test is always true; both lists are emptied
				// before the one order is added.
				if (currOrderInfoDataList != null) {
					currOrderInfoDataList.clear();
					cateSM.getCurOrderInfoDatas().clear();
				}

				currOrderInfoDataList.add(orderInfoData);
				cateSM.getCurOrderInfoDatas().addAll(currOrderInfoDataList);
				cateSM.setNeedRefreshCheckout(true);
				CateAppManager.getInstance().initRootPaneByFxmlName(CheckoutController.PANE_NAME);
			}

		}

	}

	/**
	 * Prints again to the printers chosen in the dialog. A combined trade prints every order in
	 * list, and any other case prints just the shown order. The local printer prints the customer
	 * total order on this machine when "total_order2c" is set. Each other printer with an ip gets
	 * action 2108, with the orders and their item lines merged.
	 */
	@FXML
	public void onRePrint() {

		if (orderInfoData == null) {
			CateDialogHelper.showToastDialog("订单数据异常", 1);
			return;
		}

		CateDialogHelper.showDialog(ChoosePrinterDeviceCancelController.class).initData().setPrinterDeviceSelectListener(new ChoosePrinterDeviceCancelController.PrinterDeviceSelectListener() {

			@Override
			public void onListening(ArrayList<PrinterDeviceData> datas) {
				boolean isPrint = false;
				ArrayList<OrderInfoData> orderInfoDatas = new ArrayList<>();
				if (orderTradeData != null) {
					if (list.size() <= 1) {
						orderInfoDatas.add(orderInfoData);
					} else {
						orderInfoDatas.addAll(list);
					}
				} else {
					orderInfoDatas.add(orderInfoData);
				}

				for (PrinterDeviceData data : datas) {
					// Printers with an empty ip are skipped. isPrint stays false only when no
					// chosen printer had an ip, and only then is the ip toast shown.
					if (!data.getIp().isEmpty()) {
						isPrint = true;
						if (data.isLocalPrinter()) {
							if (cateSM.existPrintSetting("total_order2c")) {
								cateApp.getCatePrinterManager().printCustomerTotalOrder(orderInfoDatas);
							} else {
								CateDialogHelper.showToastDialog("当前分机没有设置客人总单，请前往商家后台设置", 2);
							}
							// The local printer never gets the socket action too.
							continue;
						}
						ActionOperateOrder actionOperatePrint = new ActionOperateOrder();
						actionOperatePrint.setIp(data.getIp());
						ArrayList<OrderDetailData> orderDetailDatas = new ArrayList<>();
						// The loop variable hides the orderInfoData field inside this loop.
						for (OrderInfoData orderInfoData : orderInfoDatas) {
							orderDetailDatas.addAll(orderInfoData.getOrderDetailDatas());
						}
						actionOperatePrint.setOrderInfoDataList(orderInfoDatas);
						actionOperatePrint.setOrderDetailDataList(orderDetailDatas);
						MixunSocketMain.getInstance().getClient("cate").getWorker()
								.writeJsonData(new MixunSocketData().setAction(2108).setData(actionOperatePrint));
					}
				}
				if (!isPrint) {
					CateDialogHelper.showToastDialog("存在所选的打印机没有设置ip地址，请配置好打印机IP", 2);
				}

			}
		});

	}

	/**
	 * Accepting an order sends a different action per module. "eatIn" shows a progress dialog and
	 * sends 2120 code 1 with the work record id and login username. "selfTake" sends 24024 code 6.
	 * "takeOut" sends 2115 code 1, with the work record id only when multi-shift is on.
	 */
	@FXML
	public void onConfirmOrder() {
		if (orderInfoData != null) {
			if (orderInfoData.getModuleKey().equals("eatIn")) {
				CateAppManager.getInstance().showMessageDialog("确认订单中...");
				ActionOrderOperate actionOrderOperate = new ActionOrderOperate();
				actionOrderOperate.setWorkRecordId(cateSM.getWorkRecordDataId());
				actionOrderOperate.setActionCode(1).setAccount(cateSM.getActionMessageLogin().getUsername()).setOrderInfoData(orderInfoData);
				MixunSocketMain.getInstance().getClient("cate").getWorker()
						.writeJsonData(new MixunSocketData().setAction(2120).setData(actionOrderOperate));
			} else if (orderInfoData.getModuleKey().equals("selfTake")) {
				ActionOrderOperate actionOrderOperate = new ActionOrderOperate();
				actionOrderOperate.setOrderInfoData(orderInfoData);
				actionOrderOperate.setActionCode(6);
				MixunSocketMain.getInstance().getClient("cate").getWorker()
						.writeJsonData(new MixunSocketData().setAction(24024).setData(actionOrderOperate));
			} else if (orderInfoData.getModuleKey().equals("takeOut")) {
				ActionOrderOperate actionOrderOperate = new ActionOrderOperate();
				if (cateSM.isMultiShif()) {
					actionOrderOperate.setWorkRecordId(cateSM.getWorkRecordDataId());
				}
				actionOrderOperate.setOrderInfoData(orderInfoData);
				actionOrderOperate.setActionCode(1);
				MixunSocketMain.getInstance().getClient("cate").getWorker()
						.writeJsonData(new MixunSocketData().setAction(2115).setData(actionOrderOperate));
			}
		}
	}

	/**
	 * Working values of setOrderInfoData. orderCount is kept as a field so the combined branch can
	 * add the other orders' counts to the shown order's.
	 */
	private String maxName = "";
	private String minName = "";
	private int orderCount = 0;
	private BigDecimal maxAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal minAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

	/**
	 * Orders with a "takeOut" trade whose pay list contains an "mt_wm_..." type must pick a reason
	 * code. Action 2115 code 2 then carries the reason and code. All other orders get a confirm
	 * whose text depends on how they were paid, and then the same code 2 action.
	 */
	@FXML
	public void onRefuseOrder() {

		if (orderInfoData == null) {
			return;
		}

		if (orderInfoData != null && orderInfoData.getModuleKey().equals("takeOut") && orderTradeData != null && (
				orderTradeData.getPayTypeList().contains("mt_wm_online") || orderTradeData.getPayTypeList().contains("mt_wm_cash"))) {
			//美团
			MeituanChooseReasonController meituanChooseReasonController_ = CateDialogHelper.showDialog(MeituanChooseReasonController.class);
			meituanChooseReasonController_.setMeituanChooseReasonListener(new MeituanChooseReasonController.MeituanChooseReasonListener() {

				@Override
				public void onConfirm(int reasonCode, String reason) {
					ActionOrderOperate actionOrderOperate = new ActionOrderOperate();
					actionOrderOperate.setOrderInfoData(orderInfoData);
					actionOrderOperate.setActionCode(2);
					actionOrderOperate.setReason(reason);
					actionOrderOperate.setReasonCode(reasonCode);
					MixunSocketMain.getInstance().getClient("cate").getWorker()
							.writeJsonData(new MixunSocketData().setAction(2115).setData(actionOrderOperate));
				}
			});
		} else {

			boolean isCheckouted = false;

			String message = "", tips = "";

			// Reset on every call; it only decides which dialog layout is used below.
			isElemepay = false;

			// A checked-out order names its source: orderFrom 4 and 1 map to the two channel
			// names, and anything else to "online". A pay list other than exactly "alipay" or "wx"
			// leaves message and tips empty.
			if (orderInfoData.getTradeId() != 0 && orderTradeData != null) {
				isCheckouted = true;
				String orderFrom = "线上";
				if (orderInfoData.getOrderFrom() == 4) {
					orderFrom = "支付宝";
				} else if (orderInfoData.getOrderFrom() == 1) {
					orderFrom = "微信";
				}
				if (orderTradeData.getPayTypeList().equals("alipay")) {
					message = String.format("该订单为%s订单，并且已经通过支付宝付款，拒绝", orderFrom);
					tips = "该订单会通过支付宝渠道全额退款，是否确定拒绝订单？";

				} else if (orderTradeData.getPayTypeList().equals("wx")) {
					message = String.format("该订单为%s订单，并且已经通过微信付款，拒绝", orderFrom);
					tips = "该订单会通过微信渠道全额退款，是否确定拒绝订单？";
				}
			} else {
				message = "是否确定拒绝订单？";
			}



			if (orderInfoData.getModuleKey().equals("takeOut") && orderTradeData != null &&
					(orderTradeData.getPayTypeList().contains("elemepay"))){
				isElemepay = true;

			}

			CheckoutRepayWarningController warningController_ = CateDialogHelper.showDialog(CheckoutRepayWarningController.class);

			// Paid or "elemepay" orders get the two-part warning, and the rest get a single
			// question line.
			if (isCheckouted || isElemepay) {
				warningController_.setMessage("", message, tips, true, true, false);
			} else {
				warningController_.setMessage("", "", message, false, true, false);
			}

			warningController_.setCheckoutRepayWarningListener(new CheckoutRepayWarningController.CheckoutRepayWarningListener() {

				@Override
				public void onListener(boolean isConfirm) {
					if (isConfirm) {
						ActionOrderOperate actionOrderOperate = new ActionOrderOperate();
						actionOrderOperate.setOrderInfoData(orderInfoData);
						//饿了么 拒单 的处理
						if(orderInfoData.getModuleKey().equals("takeOut") && ((orderTradeData != null) && (orderTradeData.getPayTypeList().contains("elemepay")))) {
							// Both branches send code 2 on action 2115, so the pay-type test does
							// not change what is sent.
							actionOrderOperate.setActionCode(2);
							MixunSocketMain.getInstance().getClient("cate").getWorker()
									.writeJsonData(new MixunSocketData().setAction(2115).setData(actionOrderOperate));

						}else{
							actionOrderOperate.setActionCode(2);
							MixunSocketMain.getInstance().getClient("cate").getWorker()
									.writeJsonData(new MixunSocketData().setAction(2115).setData(actionOrderOperate));
						}
					}
				}
			});

		}
	}

	/**
	 * Only "selfTake" prints split tickets, as action 24024 code 4. The split target is
	 * "local_printer" when the "self_take_split_order" setting exists.
	 */
	@FXML
	public void onPrintSplitOrder() {
		if (orderInfoData.getModuleKey().equals("selfTake")) {
			ActionOrderOperate actionOrderOperate = new ActionOrderOperate();
			if(CateSerializableManager.getInstance().existPrintSetting("self_take_split_order")){
				actionOrderOperate.setSplitIp("local_printer");
			}
			actionOrderOperate.setOrderInfoData(orderInfoData);
			actionOrderOperate.setActionCode(4);
			MixunSocketMain.getInstance().getClient("cate").getWorker()
					.writeJsonData(new MixunSocketData().setAction(24024).setData(actionOrderOperate));
		}
	}

	/**
	 * "selfTake" must be accepted and paid before its receipt is sent as 24024 code 5, to the
	 * local printer when "self_take_checkout" is set. "eatIn" prints through action 2121 unless a
	 * cached checkout print exists for this trade id.
	 */
	@FXML
	public void onPrintCheckoutOrder() {

		if (orderInfoData == null) {
			CateDialogHelper.showToastDialog("订单数据异常", 1);
			return;
		}
		if (orderInfoData.getModuleKey().equals("selfTake")) {
			if (orderInfoData.getDeliverStatus() == 1) {
				CateDialogHelper.showToastDialog("该订单还没接单，请先接单!", 1);
			} else if (orderInfoData.getTradeId() == 0) {
				CateDialogHelper.showToastDialog("该订单还没结账，请先结账!", 1);
			} else {
				ActionOrderOperate actionOrderOperate = new ActionOrderOperate();
				if(CateSerializableManager.getInstance().existPrintSetting("self_take_checkout")){
					actionOrderOperate.setIp("local_printer");
				}
				actionOrderOperate.setOrderInfoData(orderInfoData);
				actionOrderOperate.setActionCode(5);
				MixunSocketMain.getInstance().getClient("cate").getWorker()
						.writeJsonData(new MixunSocketData().setAction(24024).setData(actionOrderOperate));
			}
		} else if (orderInfoData.getModuleKey().equals("eatIn")) {
			ActionPrintOrder actionPrintOrder = new ActionPrintOrder();
			if (CateSerializableManager.getInstance().existPrintSetting("checkout")) {
				// When the "checkout" setting exists, a cached print keyed by the trade id is
				// printed again locally. The ip passed is that of the new ActionPrintOrder, which
				// this method never sets.
				PrinterCacheData cacheData = cateApp.getCateTableManager().getPrinterCacheTable()
						.findDataByTypeNameKey("checkout", String.valueOf(orderInfoData.getTradeId()));
				if (cacheData == null) {
					actionPrintOrder.getOrderInfoDataList().add(orderInfoData);
					MixunSocketMain.getInstance().getClient("cate").getWorker()
							.writeJsonData(new MixunSocketData().setAction(2121).setData(actionPrintOrder));
				} else {
					cateApp.getCatePrinterManager().printCheckoutAgain(String.valueOf(orderInfoData.getTradeId()), actionPrintOrder.getIp());
				}
			} else {
				actionPrintOrder.getOrderInfoDataList().add(orderInfoData);
				MixunSocketMain.getInstance().getClient("cate").getWorker()
						.writeJsonData(new MixunSocketData().setAction(2121).setData(actionPrintOrder));
			}

		}
	}

	/**
	 * A "selfTake" order in deliver status 1, 3 or 5 cannot be extended. Otherwise the picked
	 * booking time is written to the shown order before action 24024 code 3 is sent, so the local
	 * object changes before any reply.
	 */
	@FXML
	public void onExtension() {

		if (orderInfoData.getModuleKey().equals("selfTake")) {
			if (orderInfoData.getDeliverStatus() == 5 || orderInfoData.getDeliverStatus() == 1
					|| orderInfoData.getDeliverStatus() == 3) {
				CateDialogHelper.showToastDialog("该订单不能进行延期操作", 1);
			} else {
				TakeselfDelayTakeMealsController takeselfDelayTakeMealsController_ = CateDialogHelper.showDialog(TakeselfDelayTakeMealsController.class);
				takeselfDelayTakeMealsController_.setTakeselfDelayTakeMealsListener(new TakeselfDelayTakeMealsController.TakeselfDelayTakeMealsListener() {

					@Override
					public void onConfirm(Timestamp bookingTime) {
						orderInfoData.setBookingTime(bookingTime);
						ActionOrderOperate actionOrderOperate = new ActionOrderOperate();
						actionOrderOperate.setOrderInfoData(orderInfoData);
						actionOrderOperate.setActionCode(3);
						MixunSocketMain.getInstance().getClient("cate").getWorker()
								.writeJsonData(new MixunSocketData().setAction(24024).setData(actionOrderOperate));
					}
				});
			}
		}
	}

	/**
	 * One grid per module; setOrderInfoData makes one visible for "eatIn", "selfTake" or
	 * "takeOut".
	 */
	@FXML
	private GridPane gpEatin;
	@FXML
	private GridPane gpTakeself;
	@FXML
	private GridPane gpTakeout;

	/**
	 * Labels of the "selfTake" grid; setOrderInfoData fills them for every order.
	 */
	@FXML
	private Label lbTakePhone;
	@FXML
	private Label lbTakeName;
	@FXML
	private Label lbTakeOrderId;
	@FXML
	private Label lbTakeTradeId;
	@FXML
	private Label lbTakeOrderAmount;
	@FXML
	private Label lbTakePackagePrice;

	@FXML
	private Label lbTakeCoupon;
	@FXML
	private Label lbTakeCouponDetail;
	@FXML
	private Label lbTakeMoLing;
	@FXML
	private Label lbTakePayableAmount;
	@FXML
	private Label lbTakeIncomeAmount;
	@FXML
	private Label lbTakeChangeAmount;
	@FXML
	private Label lbTakePayList;
	@FXML
	private Label lbTakePayTime;
	@FXML
	private Label lbTakeRemark;
	@FXML
	private Label lbTakeCerateTime;

	@FXML
	private Label lbTakeBookingTime;

	/**
	 * Templates of the "selfTake" labels, copied in onCreate.
	 */
	private String lbTakeOrderIdText;
	private String lbTakeTradeIdText;
	private String lbTakeOrderAmountText;
	private String lbTakePackagePriceText;

	private String lbTakeCouponText;
	private String lbTakeCouponDetailText;
	private String lbTakeMoLingText;
	private String lbTakePayableAmountText;
	private String lbTakeIncomeAmountText;
	private String lbTakeChangeAmountText;
	private String lbTakePayListText;
	private String lbTakePayTimeText;
	private String lbTakeRemarkText;
	private String lbTakeCerateTimeText;
	private String lbTakeBookingTimeText;

	/**
	 * Labels of the "takeOut" grid, including the address, delivery fee and package fee.
	 */
	@FXML
	private Label lbTakeoutPhone;
	@FXML
	private Label lbTakeoutName;
	@FXML
	private Label lbTakeoutAddress;
	@FXML
	private Label lbTakeoutBookingTime;
	@FXML
	private Label lbTakeoutOrderId;
	@FXML
	private Label lbTakeoutTradeId;
	@FXML
	private Label lbTakeoutOrderAmount;
	@FXML
	private Label lbDeliveryPrice;
	@FXML
	private Label lbPackagePrice;
	@FXML
	private Label lbTakeoutCoupon;
	@FXML
	private Label lbTakeoutCouponDetail;
	@FXML
	private Label lbTakeoutMoLing;
	@FXML
	private Label lbTakeoutPayableAmount;
	@FXML
	private Label lbTakeoutIncomeAmount;
	@FXML
	private Label lbTakeoutChangeAmount;
	@FXML
	private Label lbTakeoutPayList;
	@FXML
	private Label lbTakeoutPayTime;
	@FXML
	private Label lbTakeoutRemark;
	@FXML
	private Label lbTakeoutCerateTime;

	/**
	 * Templates of the "takeOut" labels, copied in onCreate.
	 */
	private String lbTakeoutBookingTimeText;
	private String lbTakeoutOrderIdText;
	private String lbTakeoutTradeIdText;
	private String lbTakeoutOrderAmountText;
	private String lbDeliveryPriceText;

	private String lbPackagePriceText;
	private String lbTakeoutCouponText;
	private String lbTakeoutCouponDetailText;
	private String lbTakeoutMoLingText;
	private String lbTakeoutPayableAmountText;
	private String lbTakeoutIncomeAmountText;
	private String lbTakeoutChangeAmountText;
	private String lbTakeoutPayListText;
	private String lbTakeoutPayTimeText;
	private String lbTakeoutRemarkText;
	private String lbTakeoutCerateTimeText;

	/**
	 * Pickup confirmation for "selfTake": payStatus must be 3 and deliver status must not be 5. It
	 * then sends action 24024 code 7.
	 */
	@FXML
	public void onConfirmTake() {

		if (orderInfoData.getModuleKey().equals("selfTake")) {
			// 付款才能 进行 完单操作
			if (orderInfoData.getPayStatus() != 3) {
				CateDialogHelper.showToastDialog("未结账不能进行取餐操作，请先结账。", 1);
			} else if (orderInfoData.getDeliverStatus() == 5) {
				CateDialogHelper.showToastDialog("已取消的订单不能进行取餐操作", 1);
			} else {
				ActionOrderOperate actionOrderOperate = new ActionOrderOperate();
				actionOrderOperate.setOrderInfoData(orderInfoData);

				actionOrderOperate.setActionCode(7);
				MixunSocketMain.getInstance().getClient("cate").getWorker()
						.writeJsonData(new MixunSocketData().setAction(24024).setData(actionOrderOperate));
			}
		}

	}

	/**
	 * Built in onCreate; setOrderInfoData reads it while filling gdPayMethod.
	 */
	private HashMap<String, String> payIconHash;
	
	/**
	 * Set only in onRefuseOrder, to choose the warning layout.
	 */
	private boolean isElemepay = false;
	/**
	 * Reprints a "takeOut" order in deliver status 2 or 4 as action 2125. The target is
	 * "local_printer" when "take_out_total_order" is set, and the work record id is sent with
	 * multi-shift on.
	 */
	@FXML
	public void onTakeoutPrint() {
		if(orderInfoData == null){
			return;
		}

		if (orderInfoData != null && orderInfoData.getModuleKey().equals("takeOut")) {


			if (orderInfoData.getDeliverStatus() == 2 || orderInfoData.getDeliverStatus() == 4) {
				ActionOrderOperate actionOrderOperate = new ActionOrderOperate();
				if (cateSM.isMultiShif()) {
					actionOrderOperate.setWorkRecordId(cateSM.getWorkRecordDataId());
				}
				actionOrderOperate.setOrderInfoData(orderInfoData);
				if(cateSM.existPrintSetting("take_out_total_order")){
					actionOrderOperate.setIp("local_printer");
				}
				MixunSocketMain.getInstance().getClient("cate").getWorker()
						.writeJsonData(new MixunSocketData().setAction(2125).setData(actionOrderOperate));
			}
		}
	}

	/**
	 * Returning takeOut items is refused when the pay list contains "elemepay" or an "mt_wm_..."
	 * type. Otherwise it needs "takeout_product_cancel", held directly or through authorization.
	 */
	@FXML
	public void onTakeoutBack() {

		if(orderInfoData == null){
			return;
		}

		if (orderInfoData != null && orderInfoData.getModuleKey().equals("takeOut")) {
			if( orderTradeData != null && orderTradeData.getPayTypeList().contains("elemepay")){
				CateDialogHelper.showToastDialog("饿了么订单不能进行退菜操作",2);
				return;
			}
			if (orderTradeData != null && ( orderTradeData.getPayTypeList().contains("mt_wm_online") 
					|| orderTradeData.getPayTypeList().contains("mt_wm_cash"))) {
				CateDialogHelper.showToastDialog("美团外卖订单不能进行退菜操作",2);
				return;
			}

			if (cateSM.getStaffAccount().getPermissionList().contains("takeout_product_cancel")) {
				goReturn();
			} else {
				CateDialogHelper.showToastDialog("您没有外卖退菜权限！", 1);
				PermissionVerificationController permissionVerificationController = CateDialogHelper.showDialog(PermissionVerificationController.class);
				permissionVerificationController.initData(orderInfoData.getModuleKey(), "takeout_product_cancel", orderInfoData);
				permissionVerificationController.setConfirmListener(new PermissionVerificationController.PermissionListener() {

					@Override
					public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData recordsData) {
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
	 * Offers every item with a positive count for return. After the dialog confirms, the counts
	 * are lowered, and a refund is sent only when the customer paid more than the reduced order
	 * now costs.
	 */
	private void goReturn() {
		ArrayList<OrderDetailData> detailDataList = new ArrayList<>();
		for (OrderDetailData orderDetailData : orderInfoData.getOrderDetailDatas()) {
			if (orderDetailData.getCount() > 0) {
				detailDataList.add(orderDetailData);
			}
		}
		if (detailDataList.size() > 0) {
			CateDialogHelper.showDialog(ProductReturnController.class).initOrderDetail(detailDataList, "takeOut")
					.setProductReturnListenner(new ProductReturnController.ProductReturnListenner() {

						@Override
						public void onConfirm() {
							// applyCancelCount is subtracted from each item's count in place on
							// the shown order. This happens even when no trade is loaded, in which
							// case no refund follows.
							for (OrderDetailData orderDetailData : orderInfoData.getOrderDetailDatas()) {
								if (orderDetailData.getApplyCancelCount() > 0) {

									orderDetailData.setCount(orderDetailData.getCount() - orderDetailData.getApplyCancelCount());

								}
							}
							
							if(orderTradeData == null){
								return;
							}
							BigDecimal allAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
							BigDecimal privilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
							BigDecimal discountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
							BigDecimal couponPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
							BigDecimal shouldAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
							BigDecimal havePaid = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
							BigDecimal shouldRefund = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
							
							String orderDiscount = MXUtilsBigDecimal.bigDecimal2String_2(orderTradeData.getOrderDiscount());
							String orderCouponAmount = MXUtilsBigDecimal.bigDecimal2String_2(orderTradeData.getOrderCouponAmount());
							havePaid =  orderTradeData.getIncomeAmount();
							allAmount = allAmount.add(OrderInfoData.getAllAmountWithPrivilege(orderInfoData.getOrderDetailDatas()));
							
							BigDecimal orderDiscountBaseAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
							orderDiscountBaseAmount = orderDiscountBaseAmount.add(orderInfoData.getOrderDiscountBaseAmount());
							
							// discountPrivilege is (1 − orderDiscount) × orderDiscountBaseAmount,
							// rounded to two places half up. A discount of 0.90 on a base of 50
							// gives 5.00.
							discountPrivilege = MXUtilsBigDecimal.getBigDecimal("1").subtract(MXUtilsBigDecimal.getBigDecimal(orderDiscount)).multiply(orderDiscountBaseAmount).setScale(2, BigDecimal.ROUND_HALF_UP);
							couponPrivilege = MXUtilsBigDecimal.getBigDecimal(orderCouponAmount);
							privilege = couponPrivilege.add(discountPrivilege);
							
							// The amount due is the item total minus discounts, plus package fee,
							// freight and booking amount. For example, income 100 with items 70,
							// discounts 8, package 2 and freight 5 is due 69, so 31 is refunded.
							shouldAmount = allAmount.subtract(privilege).add(orderInfoData.getPackageAmount()).add(orderInfoData.getFreight()).add(orderInfoData.getBookingAmount());
							shouldRefund = havePaid.subtract(shouldAmount);

							// Refunds only when the result is positive; an equal or lower income
							// sends nothing.
							if(shouldRefund.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO)>0){
								PayModelData payModelData = new PayModelData();
								// The pay model is the one whose pay type equals the whole pay
								// list string, with the last match winning; with no match an empty
								// PayModelData is sent.
								for(PayModelData payModelData1 : cateSM.getPayModelDataHashMap().values()){
									if(payModelData1.getPayType().equals(orderTradeData.getPayTypeList())){
										payModelData = payModelData1;
									}
								}
								// A new table object carries the order for ActionCash; it is not
								// taken from the table map.
								SubbranchTableData curTableData = new SubbranchTableData();
								
								curTableData.setOrderInfoData(orderInfoData);
								
								
								ActionCash actionCash = new ActionCash();
								
								if (cateSM.existPrintSetting("checkout")) {
									actionCash.setIp("local_printer");
								}
								if (cateSM.existPrintSetting("total_order2c")) {
									actionCash.setTotalOrderIp("local_printer");
								}
								if (cateSM.existPrintSetting("split_order")) {
									actionCash.setSplitIp("local_printer");
								}
								
								// The discount is sent times 100, so 0.90 is sent as 90.
								actionCash.setCurDiscount(orderTradeData.getOrderDiscount().multiply(MXUtilsBigDecimal.getBigDecimal("100")));
								actionCash.setTableData(curTableData);
								actionCash.setOrderTradeDetailDataArrayList(new ArrayList<OrderTradeDetailData>());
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
								actionCash.setOrderDetailDataArrayList(orderInfoData.getOrderDetailDatas());
								MixunSocketMain.getInstance().getClient("cate").getWorker()
								.writeJsonDataSafe(new MixunSocketData().setAction(2117).setData(actionCash));

							}
												
							
						}
					});
		} else {
			CateDialogHelper.showToastDialog("当前没有可退菜品", 1);
		}
	}

	/**
	 * Completes a "takeOut" order as action 2115 code 5, always carrying the current work record
	 * id.
	 */
	@FXML
	public void onTakeoutComplete() {
		if(orderInfoData == null){
			return;
		}

		if (orderInfoData != null && orderInfoData.getModuleKey().equals("takeOut")) {
			ActionOrderOperate actionOrderOperate = new ActionOrderOperate();
			actionOrderOperate.setWorkRecordId(cateSM.getWorkRecordDataId());
			actionOrderOperate.setOrderInfoData(orderInfoData);

			actionOrderOperate.setActionCode(5);
			MixunSocketMain.getInstance().getClient("cate").getWorker()
					.writeJsonData(new MixunSocketData().setAction(2115).setData(actionOrderOperate));
		}
	}

	/**
	 * Removes every action button. It must be called after setOrderInfoData, because each render
	 * chooses the buttons again.
	 */
	public void setOnlyShowStatus() {
		hboxButton.getChildren().clear();
	}

	/**
	 * Set before the pane is closed; onClose goes to this pane once and then empties it.
	 */
	public void setBackPane(String backPane) {

		this.backPane = backPane;

	}

}
