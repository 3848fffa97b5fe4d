/*
 * Handles server replies for a cash desk client: each public method is bound by @MixunReadLogic to
 * a numeric message code, gets a JSON payload string, parses it with fastjson into an action
 * object and reacts to it. Handlers store take-self orders and trades in the shared
 * CateSerializableManager, drive screens and toasts through CateAppManager, and send receipts to
 * printers when the payload's ip field is "local_printer". UI work is posted to the JavaFX thread
 * with Platform.runLater, while parsing, state updates and some printing run on the calling
 * thread. Payment handlers read the store's online method setting and a user config switch to
 * choose between returning to the main pane and opening an eat-in order pane.
 */
package io.ixdenor.pc.extend.cashdesk.core.socket;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.manager.MXAppManager;
import com.drasatro.javafx.view.dialog.MXProgressIndicator;
import com.drasatro.socket.client.MixunClientWorker;
import com.drasatro.socket.core.MixunSocketData;
import com.drasatro.socket.read.MixunReadInject;
import com.drasatro.socket.read.MixunReadLogic;
import io.ixdenor.pc.extend.cashdesk.controller.MainPaneController;
import io.ixdenor.pc.extend.cashdesk.controller.checkout.CheckoutController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.OnlinePayStatusController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.OnlinePayStatusRecord;
import io.ixdenor.pc.extend.cashdesk.controller.main.MainCollectionController;
import io.ixdenor.pc.extend.cashdesk.controller.order.OrderPaneController;
import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionCash;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionManageProduct;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionOperateOrder;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionOrderDish;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionOrderOperate;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionQueryOrderRes;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionQueryPayRecord;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionTakeoutOrderDish;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionWxPay;
import io.ixdenor.pc.extend.cashdesk.model.data.LoadTakeSelfOrderData;
import io.ixdenor.pc.extend.cashdesk.model.data.OrderDetailPrintCache;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.extend.cashdesk.utils.CateXmlConfig;

import java.util.ArrayList;
import java.util.HashMap;

import javafx.application.Platform;

/**
 * Receives socket messages for the Windows cash desk client, among them handlers
 * for take-self orders, fast ordering, cash and online payment results, pay record
 * queries, and product management notifications.
 */
public class ClientMessageReader4Windows extends MixunReadInject<MixunClientWorker> {
/**
 * Application manager used for navigation, message dialogs, toasts, the restaurant worker and the
 * printer manager.
 */
private CateAppManager cApp;
/**
 * Shared session store read and written by the handlers: take-self order maps, trade map, current
 * order and table, and subbranch settings.
 */
private CateSerializableManager cateSM;

/**
 * Loads one batch of take-self orders, for code 21004, into the session store and then closes the
 * progress indicator.
 */
@MixunReadLogic(21004)
public void getTakeSelfOrderInfoData(MixunClientWorker clientWorker, MixunSocketData<String> data) {
	LoadTakeSelfOrderData loadTakeSelfOrderData = JSONObject.parseObject(data.getData(),
			LoadTakeSelfOrderData.class);

	// Gives each order the detail list stored under its id in the detail map; an order with no
	// entry there gets null details.
	for (OrderInfoData orderInfoData : loadTakeSelfOrderData.getOrderlist()) {
		orderInfoData.setOrderDetailDatas(
				(ArrayList<OrderDetailData>) loadTakeSelfOrderData.getDetailMapList().get(orderInfoData.getId()));
	}

	// The time type chooses which of three maps is replaced by the new order list, e.g. 1 replaces
	// the create-time map and leaves the other two as they were. Any other value stores no orders,
	// but the trades below are still merged.
	switch (loadTakeSelfOrderData.getTimeType()) {
	case 0:
		cateSM.setTakeSelfOndutyOrderinfoHashMap(
				cApp.getRestaurantWorker().changeArrayList2HashMap(loadTakeSelfOrderData.getOrderlist()));
		break;
	case 1:
		cateSM.setTaKeSelfCreateTimeOrderinfoHashMap(
				cApp.getRestaurantWorker().changeArrayList2HashMap(loadTakeSelfOrderData.getOrderlist()));
		break;
	case 2:
		cateSM.setTakeSelfBookingTimeOrderinfoHashMap(
				cApp.getRestaurantWorker().changeArrayList2HashMap(loadTakeSelfOrderData.getOrderlist()));
		break;
	default:
		break;
	}

	// The trade map is fetched and changed in place, so trades build up across messages and a
	// trade with a known id replaces the older entry.
	HashMap<Long, OrderTradeData> takeSelfOrderTradeHashMap = cateSM.getTakeSelfOrderTradeDataHashMap();
	for (OrderTradeData orderTradeData : loadTakeSelfOrderData.getTradeList()) {
		takeSelfOrderTradeHashMap.put(orderTradeData.getId(), orderTradeData);
	}
	// The progress dialog is a JavaFX control, so it is closed on the FX thread;
	// syncCurrentControl is not inside the runnable and may run before the close.
	Platform.runLater(new Runnable() {

		@Override
		public void run() {
			MXProgressIndicator.closeProgress();
		}
	});
	cApp.syncCurrentControl();
}

/**
 * Result of a fast order, code 2118: any open message dialog is closed first, and only an ordered
 * result goes further, with no toast when the order failed.
 */
@MixunReadLogic(2118)
public void fastOrderDish(final MixunClientWorker clientWorker, MixunSocketData<String> data) {
	cApp.closeMessageDialog();
	final ActionOrderDish actionFastOrderDish = JSON.parseObject(data.getData(), ActionOrderDish.class);
	if (actionFastOrderDish.isOrdered()) {
		final OrderInfoData orderInfoData = actionFastOrderDish.getTableData().getOrderInfoData();
		// Details are attached on the reader thread before the runnable is queued, so the checkout
		// pane gets a complete order.
		orderInfoData.setOrderDetailDatas(actionFastOrderDish.getOrderDetailDataList());
		Platform.runLater(new Runnable() {

			@Override
			public void run() {
				// When the result asks for card verification nothing is shown and the screen stays
				// as it is.
				if (!actionFastOrderDish.isVerifyCard()) {
					CateDialogHelper.showToastDialog(actionFastOrderDish.getMessage(), 1);
					// In extension checkout mode the single new order becomes the current order
					// list and the refresh flag is set before the checkout pane is loaded;
					// otherwise the main pane is shown.
					if (cateSM.isExtentionCheckout()) {
						// 继续去收款
						ArrayList<OrderInfoData> curOrderInfoDatas = new ArrayList<>();
						curOrderInfoDatas.add(orderInfoData);
						cateSM.setCurOrderInfoDatas(curOrderInfoDatas);
						cateSM.setNeedRefreshCheckout(true);
						cApp.initRootPaneByFxmlName(CheckoutController.PANE_NAME);
					} else {
						cApp.go2MainPane();
					}
				}
			}
		});
	}

}

/**
 * Result of a take-self order, code 21003: success goes back to the main pane, failure shows the
 * server message as a toast.
 */
@MixunReadLogic(21003)
public void takeselfOrderDish(final MixunClientWorker clientWorker, MixunSocketData<String> data) {
	cApp.closeMessageDialog();
	ActionTakeoutOrderDish actionTakeoutOrderDish = JSON.parseObject(data.getData(), ActionTakeoutOrderDish.class);
	if (actionTakeoutOrderDish.isOrdered()) {
		final OrderInfoData orderInfoData = actionTakeoutOrderDish.getOrderInfoData();
		orderInfoData.setOrderDetailDatas(actionTakeoutOrderDish.getOrderDetailDataList());
		Platform.runLater(new Runnable() {

			@Override
			public void run() {
				cApp.go2MainPane();
			}
		});
	} else {
		cApp.showToastDialogInRunnable(actionTakeoutOrderDish.getMessage(), 1);
	}

}

/**
 * Cash payment result, code 2117: all success work, including printing, runs on the FX thread;
 * failure returns to the main pane and then shows the message.
 */
@MixunReadLogic(2117)
public void cash(MixunClientWorker clientWorker, MixunSocketData<String> data) {
	cApp.closeMessageDialog();
	final ActionCash actionCash = JSON.parseObject(data.getData(), ActionCash.class);
	if (actionCash.isSuccess()) {
		Platform.runLater(() -> {
			CateDialogHelper.showToastDialog(actionCash.getMessage(), 1);
			// Collection payments refresh the collected count only while the main pane is the root
			// controller and is in collection mode, then print a collection receipt with the
			// refund amount made into a BigDecimal.
			if (actionCash.isCollection()) {
				MainPaneController mainPaneController = MXController.getController(MainPaneController.class);
				MainCollectionController mainCollectionController = MXController
						.getController(MainCollectionController.class);
				if (mainPaneController != null && MXAppManager.getRootController() instanceof MainPaneController
						&& mainPaneController.isCollection() && mainCollectionController != null) {
					// 快速收款，刷新已收款的数量
					mainCollectionController.showCheckoutData();
				}
				ArrayList<OrderInfoData> orderInfoDatas = new ArrayList<>();
				// Appends the payload's detail rows to the order's own detail list, which the
				// printer then reads through the order.
				actionCash.getOrderInfoData().getOrderDetailDatas().addAll(actionCash.getOrderDetailDataArrayList());
				orderInfoDatas.add(actionCash.getOrderInfoData());
				cApp.getCatePrinterManager().printCollectionCheckout(actionCash.getOrderTradeData(),
						actionCash.getOrderInfoData(), MXUtilsBigDecimal.getBigDecimal(actionCash.getRefundAmount()),
						actionCash.getOrderTradeDetailDataArrayList(), actionCash.getPayMember());
			} else {
				// 快速收款
				boolean isOpenGotoOrder = cateSM.getSubbranchSettingData().getOnlineMethod() == 2
						&& CateXmlConfig.getUserConfig().getBoolean("switch_goto_order_dish",
								false);
				if (isOpenGotoOrder) {
					// Clears the current order and sets table id 0 before loading the order pane,
					// then sets eat-in mode on the controller that the load created.
					cateSM.setCurrOrderInfoData(null);
					cateSM.setCurSubbranchTableId(0L);
					cApp.initRootPaneByFxmlName(OrderPaneController.PANE_NAME);
					OrderPaneController orderPaneController = MXController.getController(OrderPaneController.class);
					orderPaneController.orderType("eatIn");
				} else {
					cApp.go2MainPane();
				}
				ArrayList<OrderInfoData> orderInfoDatas = new ArrayList<>();
				actionCash.getOrderInfoData().getOrderDetailDatas().addAll(actionCash.getOrderDetailDataArrayList());
				orderInfoDatas.add(actionCash.getOrderInfoData());
				// Online method 1 prints only the checkout, and only on a local printer. Any other
				// value, e.g. 2 or 3, prints checkout and customer order with both printer ips,
				// then may also print split details.
				if (cateSM.getSubbranchSettingData().getOnlineMethod() == 1) {
					// 在线支付不分单打印
					if (actionCash.getIp().equals("local_printer")) {
						cApp.getRestaurantWorker().printCheckout(orderInfoDatas, actionCash.getOrderTradeData(),
								actionCash.getRefundAmount(), actionCash.getOrderTradeDetailDataArrayList(),
								actionCash.getPayMember());
					}
				} else {
					cApp.getRestaurantWorker().printCheckoutAndCustomerOrder(orderInfoDatas, actionCash.getOrderTradeData(),
							actionCash.getRefundAmount(), actionCash.getOrderTradeDetailDataArrayList(),
							actionCash.getPayMember(), actionCash.getIp(), actionCash.getTotalOrderIp());
					if (actionCash.getSplitIp().equals("local_printer")) {
						OrderDetailPrintCache cache = actionCash.getCache();
						// A null cache ends the runnable here, which skips only the split detail
						// print; navigation and checkout printing have already happened.
						if (null == cache) {
							return;
						}
						// The last argument is true when the order count is above one, e.g. a
						// count of 2 passes true.
						cApp.getCatePrinterManager().printOrderDetail(cache.getOrderDetails(), actionCash.getOrderInfoData(),
								actionCash.getOrderInfoData().getOrderCount() > 1);
					}
				}
			}
		});
	} else {
		Platform.runLater(() -> {
			cApp.go2MainPane();
			CateDialogHelper.showToastDialog(actionCash.getMessage(), 1);
		});
	}
}

/**
 * Online payment result, code 2150, handled wholly on the FX thread. On success it updates
 * whichever payment dialog is showing, prints receipts and sends a collection report; on failure
 * only the status dialog is told.
 */
@MixunReadLogic(2150)
public void wxPay(MixunClientWorker clientWorker, MixunSocketData<String> data) {
	final ActionWxPay actionWxPay = JSON.parseObject(data.getData(), ActionWxPay.class);
	Platform.runLater(() -> {
		OnlinePayStatusController onlinePayStatusController = MXController
				.getController(OnlinePayStatusController.class);
		if (actionWxPay.isSuccess()) {
			OnlinePayStatusRecord onlinePayStatusRecord = MXController.getController(OnlinePayStatusRecord.class);
			// The status dialog has priority over the record dialog; if neither is showing, no
			// dialog changes or navigation happen, but the printing and report below still run.
			if (onlinePayStatusController != null && onlinePayStatusController.isShowing()) {
				// Passes true when the payload has no credit record.
				onlinePayStatusController.intPaySuccess(actionWxPay.getCreditRecordData() == null);
			} else if (onlinePayStatusRecord != null && onlinePayStatusRecord.isShowing()) {
				// Closing the record dialog is followed by the same collection refresh or
				// navigation rule that the cash handler uses.
				onlinePayStatusRecord.close();
				if (actionWxPay.isCollection()) {
					MainPaneController mainPaneController = MXController.getController(MainPaneController.class);
					MainCollectionController mainCollectionController = MXController
							.getController(MainCollectionController.class);
					if (mainPaneController != null && MXAppManager.getRootController() instanceof MainPaneController
							&& mainPaneController.isCollection() && mainCollectionController != null) {
						// 快速收款，刷新已收款的数量
						mainCollectionController.showCheckoutData();
					}
				} else {
					boolean isOpenGotoOrder = cateSM.getSubbranchSettingData().getOnlineMethod() == 2
							&& CateXmlConfig.getUserConfig().getBoolean("switch_goto_order_dish",
									false);
					if (isOpenGotoOrder) {
						cateSM.setCurrOrderInfoData(null);
						cateSM.setCurSubbranchTableId(0L);
						cApp.initRootPaneByFxmlName(OrderPaneController.PANE_NAME);
						OrderPaneController orderPaneController = MXController.getController(OrderPaneController.class);
						orderPaneController.orderType("eatIn");
					} else {
						cApp.go2MainPane();
					}
				}
			}
			// Credit trades show the message and stop here, so they are neither printed nor
			// reported.
			if (actionWxPay.getOrderTradeData().getModuleKey().equals("credit")) {
				CateDialogHelper.showToastDialog(actionWxPay.getMessage(), 1);
				return;
			}
			if (actionWxPay.isCollection()) {
				actionWxPay.getOrderInfoData().getOrderDetailDatas().addAll(actionWxPay.getOrderDetailDataArrayList());
				cApp.getCatePrinterManager().printCollectionCheckout(actionWxPay.getOrderTradeData(),
						actionWxPay.getOrderInfoData(), MXUtilsBigDecimal.getBigDecimal(actionWxPay.getRefundAmount()),
						actionWxPay.getTradeDetailList(), actionWxPay.getMemberInfoData());
			} else if (actionWxPay.getIp().equals("local_printer")) {
				// 微信快速收款
				ArrayList<OrderInfoData> orderInfoDatas = new ArrayList<>();
				actionWxPay.getOrderInfoData().getOrderDetailDatas().addAll(actionWxPay.getOrderDetailDataArrayList());
				orderInfoDatas.add(actionWxPay.getOrderInfoData());
				if (cateSM.getSubbranchSettingData().getOnlineMethod() == 1) {
					cApp.getRestaurantWorker().printCheckout(orderInfoDatas, actionWxPay.getOrderTradeData(),
							actionWxPay.getRefundAmount(), actionWxPay.getTradeDetailList(),
							actionWxPay.getMemberInfoData());
				} else {
					cApp.getRestaurantWorker().printCheckoutAndCustomerOrder(orderInfoDatas, actionWxPay.getOrderTradeData(),
							actionWxPay.getRefundAmount(), actionWxPay.getTradeDetailList(),
							actionWxPay.getMemberInfoData(), actionWxPay.getIp(), actionWxPay.getTotalOrderIp());
				}
			}
			// A null pay type becomes "" so the comparisons below run; a type other than alipay,
			// wx or member_wallet sends no report. The amount is put into the text with %s as the
			// payload gives it.
			String payType = actionWxPay.getPayType() == null ? "" : actionWxPay.getPayType();
			if (payType.equals("alipay")) {
				// 支付宝支付。。。微信报告
				CateAppManager.getInstance().getRestaurantWorker()
						.wxReportByCollection(String.format("支付宝收款%s元", actionWxPay.getShouldAmount()));
			} else if (payType.equals("wx")) {
				// 微信收款
				CateAppManager.getInstance().getRestaurantWorker()
						.wxReportByCollection(String.format("微信收款%s元", actionWxPay.getShouldAmount()));
			} else if (payType.equals("member_wallet")) {
				CateAppManager.getInstance().getRestaurantWorker()
						.wxReportByCollection(String.format("会员钱包收款%s元", actionWxPay.getShouldAmount()));
			}
		} else {
			if (onlinePayStatusController != null && onlinePayStatusController.isShowing()) {
				onlinePayStatusController.intPayFailure(actionWxPay.getMessage());
			}
		}
	});
}

@MixunReadLogic(2157)
public void wxPayTimeOut(MixunClientWorker clientWorker, MixunSocketData<String> data) {
}

/**
 * Pay record query result, code 2162: the record dialog is checked on the reader thread and filled
 * on the FX thread.
 */
@MixunReadLogic(2162)
public void queryPayRecords(MixunClientWorker clientWorker, MixunSocketData<String> data) {
	final ActionQueryPayRecord queryPayRecord = JSON.parseObject(data.getData(), ActionQueryPayRecord.class);

	if (MXController.getController(OnlinePayStatusRecord.class) != null && ((OnlinePayStatusRecord) MXController
			.getController(OnlinePayStatusRecord.class)).isShowing()) {
		Platform.runLater(new Runnable() {

			@Override
			public void run() {
				// An empty record list is shown as a network error instead of an empty table.
				if (queryPayRecord.getRecordList().size() > 0) {
					((OnlinePayStatusRecord) MXController.getController(OnlinePayStatusRecord.class))
							.intRecordData(queryPayRecord.getRecordList());
				} else {
					((OnlinePayStatusRecord) MXController.getController(OnlinePayStatusRecord.class)).intNetErr();
				}
			}
		});
	}
}

/**
 * Single record status check, code 2163: refreshes the record dialog's data and confirms with a
 * toast, only while that dialog is showing.
 */
@MixunReadLogic(2163)
public void checkPayRecord(MixunClientWorker clientWorker, MixunSocketData<String> data) {
	final ActionQueryOrderRes actionQueryOrderRes = JSON.parseObject(data.getData(), ActionQueryOrderRes.class);

	if (MXController.getController(OnlinePayStatusRecord.class) != null && ((OnlinePayStatusRecord) MXController
			.getController(OnlinePayStatusRecord.class)).isShowing()) {
		Platform.runLater(new Runnable() {

			@Override
			public void run() {
				((OnlinePayStatusRecord) MXController.getController(OnlinePayStatusRecord.class))
						.freshRecordData(actionQueryOrderRes);
				CateDialogHelper.showToastDialog("状态已刷新！", 1);
			}
		});
	}
}

@MixunReadLogic(2121)
public void fastPrintOrder(MixunClientWorker clientWorker, MixunSocketData<String> data) {
}

/**
 * Total order print, code 2108, running on the reader thread with no dialog or navigation.
 */
@MixunReadLogic(2108)
public void eatPrintTotalOrder(MixunClientWorker clientWorker, MixunSocketData<String> data) {
	ActionOperateOrder actionOperatePrint = JSON.parseObject(data.getData(), ActionOperateOrder.class);

	// Needs a non-null order list and at least one added detail row; other payloads print nothing.
	if (actionOperatePrint.getOrderInfoDataList() != null
			&& actionOperatePrint.getAddOrderDetailDataList().size() > 0) {
		if (actionOperatePrint.getIp().equals("local_printer")) {
			// 打印总单
			for (OrderInfoData orderInfoData : actionOperatePrint.getOrderInfoDataList()) {
				if (orderInfoData != null) {
					for (OrderDetailData orderDetailData : actionOperatePrint.getAddOrderDetailDataList()) {
						// A detail row is added to every order in the list whose id matches the
						// row's order id, so each order prints only its own new rows.
						if (orderDetailData != null && orderInfoData.getId() == orderDetailData.getOrderId()) {
							orderInfoData.getOrderDetailDatas().add(orderDetailData);
						}
					}
				}
			}

			cApp.getCatePrinterManager().printCustomerTotalOrder(actionOperatePrint.getOrderInfoDataList());
		}
	}
}

/**
 * The management notices, codes 2114, 2113, 2112 and 2133, parse the same action type and only
 * show its message.
 */
@MixunReadLogic(2114)
public void syncManageDiscount(MixunClientWorker clientWorker, MixunSocketData<String> data) {
	ActionManageProduct actionManageDiscount = JSONObject.parseObject(data.getData(), ActionManageProduct.class);
	cApp.showToastDialogInRunnable(actionManageDiscount.getMessage(), 1);
}

@MixunReadLogic(2113)
public void syncManageCoupon(MixunClientWorker clientWorker, MixunSocketData<String> data) {
	ActionManageProduct actionManageCoupon = JSONObject.parseObject(data.getData(), ActionManageProduct.class);
	cApp.showToastDialogInRunnable(actionManageCoupon.getMessage(), 1);
}

@MixunReadLogic(2112)
public void syncManageStatus(MixunClientWorker clientWorker, MixunSocketData<String> data) {
	ActionManageProduct actionManageStatus = JSONObject.parseObject(data.getData(), ActionManageProduct.class);
	cApp.showToastDialogInRunnable(actionManageStatus.getMessage(), 1);
}

@MixunReadLogic(2133)
public void syncManageResetProduct(MixunClientWorker clientWorker, MixunSocketData<String> data) {
	ActionManageProduct actionManageStatus = JSONObject.parseObject(data.getData(), ActionManageProduct.class);
	cApp.showToastDialogInRunnable(actionManageStatus.getMessage(), 1);
}

/**
 * Takeout status update, code 2115: the message is shown for every action code, and only code 1
 * goes on to print.
 */
@MixunReadLogic(2115)
public void updateTakeoutOrderStatus(MixunClientWorker clientWorker, MixunSocketData<String> data) {
	ActionOrderOperate actionOrderOperate = JSONObject.parseObject(data.getData(), ActionOrderOperate.class);
	cApp.showToastDialogInRunnable(actionOrderOperate.getMessage(), 1);
	
	if(actionOrderOperate.getActionCode() == 1){//准备打印外卖
		// Details are attached before either print, so both prints use the same detail list.
		actionOrderOperate.getOrderInfoData().setOrderDetailDatas(actionOrderOperate.getOrderDetailDatas());
		// The order print and the detail print are chosen on their own from ip and splitIp, so a
		// payload can cause both, one or neither.
		if (actionOrderOperate.getIp().equals("local_printer")) {
			cApp.getCatePrinterManager().printTakeOutOrder(actionOrderOperate.getOrderInfoData(),actionOrderOperate.getOrderTradeData());
		}
		if (actionOrderOperate.getSplitIp().equals("local_printer")) {
			cApp.getCatePrinterManager().printTakeOutOrderDetail(actionOrderOperate.getOrderInfoData(), actionOrderOperate.getOrderTradeData());
		}
		
	}
	
	
}
}
