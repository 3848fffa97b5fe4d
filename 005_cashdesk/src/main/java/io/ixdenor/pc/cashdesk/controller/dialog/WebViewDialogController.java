/*
 * Shows a dialog whose web view loads the local takeout HTML page. Once that page has loaded, it
 * exposes a MEITUANOperator to the page's JavaScript as window.mtOperator and points the page's
 * myIframe at the order URL. The operator's public methods run an alert sound: newOrder starts it
 * looping, and cancelOrder, refuseOrder and receiveOrder stop it. receiveOrder turns an order JSON
 * into trade, trade detail, order info and order detail rows, then finishes, prints and syncs the
 * order. agreeRefund cancels a stored order. The controller fields db, cateSM and the two sound
 * players are shared between the dialog and the operator.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.alibaba.fastjson.JSON;
import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.aspectj.MXRunOnFx;
import com.drasatro.javafx.manager.MXResourcesManager;
import com.drasatro.javafx.manager.MXStateManager;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.core.MXCssRootManager;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.data.js.Detail;
import io.ixdenor.pc.cashdesk.model.data.js.Extra;
import io.ixdenor.pc.cashdesk.model.data.js.Order;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeDetailData;
import io.ixdenor.pc.cashdesk.model.table.ProductData;
import io.ixdenor.pc.cashdesk.utils.MusicPlay;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker;
import javafx.fxml.FXML;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Pane;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

public class WebViewDialogController extends MXDialogController {

	public static String PANE_NAME = "dialog/webview_dialog";

	@FXML
	private WebView wvContent;
	/**
	 * Taken from wvContent in onCreate, so every method that uses it depends on onCreate having
	 * run first.
	 */
	private WebEngine webEngine;
	private CateDatabaseManager db;
	private CateSerializableManager cateSM;
	/**
	 * Looping alert started by newOrder and stopped by cancelOrder, refuseOrder and receiveOrder;
	 * it is null until the first new order arrives.
	 */
	private MusicPlay waitReceivePlay;
	/**
	 * One-off sound played after receiveOrder has stored and printed an order; each call replaces
	 * it with a new player.
	 */
	private MusicPlay autoReceivePlay;

	/**
	 * Stays false until the takeout page has loaded once, so onStartRepeat never runs iframe
	 * script against a page that is not ready.
	 */
	private boolean canFreshMain = false;

	@FXML
	BorderPane rootPane;

	@Override
	protected void onCreate() {
		// db and cateSM are assigned before super.onCreate(), so they are set before anything that
		// call triggers.
		db = CateAppManager.getInstance().getCateTableManager();
		cateSM = CateSerializableManager.getInstance();

		webEngine = wvContent.getEngine();
		super.onCreate();
	}

	@Override
	protected void onControl() {
		// Load Url
		final URL takeoutUrl = MXResourcesManager.getDataHtmlURL("takeout");
		webEngine.load(takeoutUrl.toExternalForm());
		MEITUANOperator mtOperator = new MEITUANOperator();
		// Fires on every load state change, including reloads and history navigation. Only a
		// successful load whose location is the takeout page re-registers mtOperator and refreshes
		// the iframe.
		webEngine.getLoadWorker().stateProperty()
				.addListener(new ChangeListener<Worker.State>() {
					@Override
					public void changed(ObservableValue<? extends Worker.State> ov,
							Worker.State oldState, Worker.State newState) {

						if (newState == Worker.State.SUCCEEDED
								&& isTakeoutPage(webEngine.getLocation(), takeoutUrl)) {
							// The window object is fetched after each successful load, because a
							// new load replaces the page's global scope along with any member set
							// on it.
							JSObject winObj = (JSObject) webEngine.executeScript("window");

							winObj.setMember("mtOperator", mtOperator);
							freshMain();

						}
					}
				});

	}

	/**
	 * Compares only protocol, host and URL-decoded path, so query, fragment and port are ignored.
	 * For example, a location ending in my%20page.html matches a resource path ending in "my
	 * page.html". A null location or one that cannot be parsed gives false.
	 */
	private boolean isTakeoutPage(String location, URL takeoutUrl) {
		if (location == null) {
			return false;
		}
		try {
			URL current = new URL(location);
			return current.getProtocol().equals(takeoutUrl.getProtocol())
					&& current.getHost().equals(takeoutUrl.getHost())
					&& URLDecoder.decode(current.getPath(), "UTF-8")
							.equals(URLDecoder.decode(takeoutUrl.getPath(), "UTF-8"));
		} catch (IOException e) {
			return false;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	@MXRunOnFx
	public void freshMain() {
		canFreshMain = true;
		String waimaiUrl = CateSerializableManager.getInstance().getWaimaiOrderUrl();

		// The URL is inserted between double quotes inside a JavaScript assignment, so the page
		// must already define a global myIframe.
		String js = String.format("myIframe.src=\"%s\";", waimaiUrl);
		try {
			webEngine.executeScript(js);
		} catch (JSException e) {
			// Throws when myIframe is not yet defined. The takeout page is loaded again unless it is
			// already the current page, and the load listener then calls freshMain again.
			URL takeoutUrl = MXResourcesManager.getDataHtmlURL("takeout");
			if (!isTakeoutPage(webEngine.getLocation(), takeoutUrl)) {
				webEngine.load(takeoutUrl.toExternalForm());
			}
		}
	}

	@Override
	protected void onStartRepeat() {
		// Skipped until the load listener has called freshMain once, because before that myIframe
		// may not exist.
		if (canFreshMain) {
			freshMain();
		}
		setSizeBg();
	}

	private void setSizeBg() {
		String bgPath = MXCssRootManager.getInstance("skinstyle").getBackground();
		String[] bgs = bgPath.split("/");
		// Keeps the last path segment and drops its final two characters. For example,
		// "skin/abcde" gives "abc", which is then resolved as data image "bg/abc".
		String bgName = bgs[bgs.length - 1].substring(0, bgs[bgs.length - 1].length() - 2);
		// Sizes the root pane to the main scene's current width and height, so the dialog
		// background covers the main window.
		rootPane.setStyle(String.format("-fx-background-image: url(%s);-fx-pref-height:%s;-fx-pref-width: %s;",
				MXResourcesManager.getDataImageURL(String.format("bg/%s", bgName)),
				MXStateManager.findMainSceneManager().getCurrentScene().getHeight(),
				MXStateManager.findMainSceneManager().getCurrentScene().getWidth()));
		Pane pane = this.getRoot();
		if (pane != null) {
			// Moves the root pane and the dialog to the main stage position plus the scene's
			// offset inside it, which aligns the dialog with the main window's content area.
			pane.setLayoutY(MXStateManager.findMainSceneManager().getCurrentScene().getY()
					+ MXStateManager.findMainSceneManager().getStage().getY());
			pane.setLayoutX(MXStateManager.findMainSceneManager().getCurrentScene().getX()
					+ MXStateManager.findMainSceneManager().getStage().getX());
		}
		if (this.getDialog() != null) {
			this.getDialog().setY(MXStateManager.findMainSceneManager().getCurrentScene().getY()
					+ MXStateManager.findMainSceneManager().getStage().getY());
			this.getDialog().setX(MXStateManager.findMainSceneManager().getCurrentScene().getX()
					+ MXStateManager.findMainSceneManager().getStage().getX());
		}
	}

	@FXML
	public void onBack() {
		// The close listener runs before the dialog is re-centred and closed, so it sees the
		// dialog still open.
		if (listener != null) {
			listener.onClose();
		}
		if (this.getDialog() != null) {
			this.getDialog().centerOnScreen();
		}
		this.close();
	}

	public boolean isNumeric(String str) {
		// matches() tests the whole string, so only strings made entirely of ASCII digits pass. An
		// empty string also returns true, which is why receiveOrder checks isEmpty first.
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		if (!isNum.matches()) {
			return false;
		}
		return true;
	}

	@FXML
	public void onRefresh() {
		if (webEngine != null) {
			webEngine.reload();
		}
	}

	@FXML
	public void onPageDown() {
		if (webEngine != null) {
			// Moves forward one entry only when the current entry is not the last one; for
			// example, with 3 entries, index 1 can go forward but index 2 cannot.
			if (webEngine.getHistory().getCurrentIndex() < webEngine.getHistory().getEntries().size() - 1) {
				webEngine.getHistory().go(1);
			}
		}
	}

	@FXML
	public void onPageUp() {
		if (webEngine != null) {
			// Goes back only from an index above 0, so going back from the first page does
			// nothing.
			if (webEngine.getHistory().getCurrentIndex() > 0) {
				webEngine.getHistory().go(-1);
			}
		}
	}

	public interface MTWebviewCloseListener {
		void onClose();
	}

	private MTWebviewCloseListener listener;

	public void setMTWebviewCloseListener(MTWebviewCloseListener listener) {
		this.listener = listener;
	}

	/**
	 * Public methods of this inner class can be called from the takeout page's JavaScript through
	 * window.mtOperator. Because it is an inner class, it uses the dialog's db, cateSM and sound
	 * fields.
	 */
	public class MEITUANOperator {

		public void newOrder(String jsonToStr) {
			// The parsed order is only checked for null here; its contents are not stored.
			Order mt_Order = JSON.parseObject(jsonToStr, Order.class);
			if (mt_Order != null) {

				// A new looping player starts only when none is playing, so repeated new-order
				// calls do not stack sounds. If the wav file is missing, the stack trace is
				// printed and no sound plays.
				if (waitReceivePlay == null || !waitReceivePlay.isStillPlaying()) {
					try {
						waitReceivePlay = new MusicPlay(new FileInputStream("data/media/mtsound.wav"));
						waitReceivePlay.continuousStart();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
		}

		public void newRerund(String data) {
		}

		/**
		 * 待接单取消订单
		 */
		public void cancelOrder() {
			if (waitReceivePlay != null) {
				waitReceivePlay.continuousStop();
			}

		}

		/**
		 * 待接单拒绝推送订单
		 */
		public void refuseOrder() {
			if (waitReceivePlay != null) {
				waitReceivePlay.continuousStop();
			}

		}

		public void agreeRefund(String data) {
			Order mt_Order = JSON.parseObject(data, Order.class);
			// The stored order is looked up by the order id from the JSON; when no local order
			// matches, the refund changes nothing.
			OrderInfoData orderInfoData = db.getOrderInfoTable().findDataByMTOrderId(mt_Order.getOrderId());
			if (orderInfoData == null) {
				return;
			}

			// 同意用户订单退款同时取消订单
			orderInfoData.setOrderDetailDatas(
					db.getOrderDetailTable().getRealOrderDetailByOrderId(orderInfoData.getId()));
			// The order's real detail rows are loaded just before cancelOrder, so the cancellation
			// works on the order's current dishes under the current staff account.
			CateAppManager.getInstance().getRestaurantWorker().cancelOrder(orderInfoData,
					CateSerializableManager.getInstance().getCurStaffAccountData());
			CateAppManager.getInstance().syncCurrentControl();
		}

		/**
		 * 接单
		 * 
		 * @param data 订单数据 Order
		 */
		public void receiveOrder(String data) {
			// The waiting alert stops before parsing, so it stops even when the data parses to
			// null and nothing is stored.
			if (waitReceivePlay != null) {
				waitReceivePlay.continuousStop();
			}

			Order mt_Order = JSON.parseObject(data, Order.class);
			if (mt_Order == null) {
				return;
			}
			// 生成交易订单
			OrderTradeData tradeData = new OrderTradeData();
			tradeData.setModuleKey("takeOut");
			tradeData.setWorkRecordId(CateSerializableManager.getInstance().getWorkRecordDataId());
			tradeData.setPayableAmount(mt_Order.getTotal());

			tradeData.setFreight(mt_Order.getShippingFee());
			tradeData.setPayableAmount(mt_Order.getTotal());

			tradeData.setIncomeAmount(mt_Order.getTotal());
			tradeData.setReceiveAmount(mt_Order.getTotal());

			tradeData.setPayTypeList(
					mt_Order.getPayType() == 1 ? "mt_wm_cash" : "mt_wm_online");
			tradeData.setPeopleCount(mt_Order.getDinnersNumber());
			tradeData.setTradeStatus(ApplicationConfig.TRADE_STATUS_COMPLETE);
			tradeData.setPayStatus(ApplicationConfig.PAY_STATUS_COMPLETE_PAY);
			// 订单优惠合计（类型 17、20 不计入）
			BigDecimal orderCouponAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

			if (mt_Order.getExtras() != null)
				for (Extra et : mt_Order.getExtras()) {
					if (et != null) {
						// compareTo == 1 counts only strictly positive reduce_fee values. For
						// example, extras of type 17 with fee 3, type 5 with fee 2, and type 6
						// with fee 0 give a coupon total of 2.
						if (et.getReduce_fee().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
							switch (et.getType()) {
							case 17:
							case 20:
								break;

							default:
								orderCouponAmount = orderCouponAmount.add(et.getReduce_fee());
								break;
							}
						}
					}
				}

			tradeData.setOrderCouponAmount(orderCouponAmount);

			if (cateSM.getCurStaffAccountData() != null) {
				tradeData.setUserId(cateSM.getCurStaffAccountData().getId());
				tradeData.setUserName(cateSM.getCurStaffAccountData().getRealName());
			}
			// 让db产生交易订单id
			db.getOrderTradeTable().addData(tradeData);

			OrderTradeDetailData tradeDetail = new OrderTradeDetailData();
			tradeDetail.setModuleKey("takeOut");
			tradeDetail.setAmount(mt_Order.getTotal());
			tradeDetail.setPayType(
					mt_Order.getPayType() == 1 ? "mt_wm_cash" : "mt_wm_online");
			tradeDetail.setTradeId(tradeData.getId());
			db.getOrderTradeDetailTable().addData(tradeDetail);

			// 订单信息OrderInfoData
			OrderInfoData orderInfoData = new OrderInfoData();
			orderInfoData.setModuleKey("takeOut");
			orderInfoData.setOrderFrom(ApplicationConfig.ORDER_FROM_MAIN_CLIENT);
			orderInfoData.setRemark(mt_Order.getCaution());
			// deliveryTime is in seconds and is multiplied by 1000 for Timestamp; for example,
			// 1000 becomes 1,000,000 ms. A value of 0 or less falls back to the current time.
			orderInfoData.setBookingTime(mt_Order.getDeliveryTime() > 0
					? new Timestamp(mt_Order.getDeliveryTime() * 1000L) : MXUtilsDateTime.getCurrentTimestamp());
			orderInfoData.setWorkRecordId(CateSerializableManager.getInstance().getWorkRecordDataId());
			orderInfoData.setProductAmount(mt_Order.getOriginalPrice());
			orderInfoData.setAddress(mt_Order.getRecipientAddress());
			orderInfoData.setNickname(mt_Order.getRecipientName());
			orderInfoData.setTelephone(mt_Order.getRecipientPhone());
			orderInfoData.setIncomeAmount(mt_Order.getTotal());
			orderInfoData.setPeopleCount(mt_Order.getDinnersNumber());

			orderInfoData.setFreight(mt_Order.getShippingFee());

			orderInfoData.setTradeId(tradeData.getId());
			orderInfoData.setOrderStatus(ApplicationConfig.ORDER_STATUS_COMPLETE);
			orderInfoData.setPayStatus(ApplicationConfig.PAY_STATUS_COMPLETE_PAY);
			orderInfoData.setDeliverStatus(ApplicationConfig.DELIVER_STATUS_HAVE_ORDERED);
			if (cateSM.getCurStaffAccountData() != null) {
				orderInfoData.setUserId(cateSM.getCurStaffAccountData().getId());
				orderInfoData.setUsername(cateSM.getCurStaffAccountData().getRealName());
			}
			// The platform's extras, order id, display id and day sequence are kept together as
			// JSON on the order info row.
			Extra extra = new Extra();
			extra.setExtras(mt_Order.getExtras());
			extra.setOrderId(mt_Order.getOrderId());
			extra.setOrderIdView(mt_Order.getOrderIdView());
			extra.setDaySeq(mt_Order.getDaySeq());
			String extras = JSON.toJSONString(extra);
			orderInfoData.setExtras(extras);
			// The order info is inserted before the dish loop so that orderInfoData.getId() is
			// available to every detail row it creates.
			db.getOrderInfoTable().addData(orderInfoData);

			// 产生菜品及优惠
			BigDecimal productAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
			BigDecimal packageAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
			int productCount = 0;
			for (Detail detail : mt_Order.getDetail()) {
				// Quantities are counted for every line, whichever branch handles it. Packaging is
				// box_price times box_num; for example, 1.5 × 2 adds 3.0.
				productCount += detail.getQuantity();
				BigDecimal packagePrice = detail.getBox_price()
						.multiply(MXUtilsBigDecimal.getBigDecimal(String.valueOf(detail.getBox_num())));
				packageAmount = packageAmount.add(packagePrice);
				// An empty sku_id falls back to app_food_code, and the result is looked up as a
				// numeric local product id.
				String sku_id = detail.getSku_id().isEmpty() ? detail.getApp_food_code() : detail.getSku_id();
				if (!sku_id.isEmpty()) {
					if (isNumeric(sku_id)) {
						if (db.getProductTable().isExit(Long.valueOf(sku_id))) {

							// The cached product map is tried first; only a product missing from
							// the cache is read from the table and given its order detail
							// properties.
							ProductData productData = cateSM.getProductMap().get(Long.valueOf(sku_id));
							if (productData == null) {
								productData = db.getProductTable().findDataById(Long.valueOf(sku_id));
								productData.createOrderDetailPropertyData();
							}

							// 产生订单详情

							OrderDetailData orderDetailData = CateAppManager.getInstance().getRestaurantWorker()
									.createOrderDetailDataByProduct(productData, "takeOut",
											detail.getQuantity());
							// 点菜后给定菜品打印数量
							orderDetailData.setPrintCount(orderDetailData.getCount());
							// 有子菜品时给子菜品赋打印数量
							if (orderDetailData.getOrderDetailDatas() != null) {
								// 遍历所有子菜品
								for (OrderDetailData chData : orderDetailData.getOrderDetailDatas()) {
									chData.setPrintCount(chData.getCount());
								}
							}

							// The platform's unit price overrides the local product price, and
							// setTrueAmount recomputes the line total before it is added to
							// productAmount.
							orderDetailData.setBasePrice(detail.getPrice());
							orderDetailData.setTruePrice(detail.getPrice());
							orderDetailData.setMtOrderNumber(mt_Order.getDaySeq());
							orderDetailData.setTrueAmount();
							productAmount = productAmount.add(orderDetailData.getTrueAmount());
							orderDetailData.setOrderId(orderInfoData.getId());
							orderDetailData.setUnit(detail.getUnit());
							orderDetailData.setPropertyText(detail.getFood_property());

							orderInfoData.getOrderDetailDatas().add(orderDetailData);

							db.getOrderDetailTable().addData(orderDetailData);
						} else {
							// Dishes that cannot be matched to a local product become temporary
							// products named after the platform dish, with the platform price and
							// quantity. The same steps repeat in the two branches below.
							OrderDetailData orderDetailData = CateAppManager.getInstance().getRestaurantWorker()
									.createOrderDetailDataByTempProduct(detail.getFood_name(), detail.getPrice(), 0,
											false,"");
							orderDetailData.setCount(detail.getQuantity());
							orderDetailData.setTruePrice(detail.getPrice());
							orderDetailData.setTrueAmount();

							productAmount = productAmount.add(orderDetailData.getTrueAmount());
							orderDetailData.setOrderId(orderInfoData.getId());
							orderDetailData.setUnit(detail.getUnit());
							orderInfoData.getOrderDetailDatas().add(orderDetailData);

							db.getOrderDetailTable().addData(orderDetailData);
						}
					} else {
						OrderDetailData orderDetailData = CateAppManager.getInstance().getRestaurantWorker()
								.createOrderDetailDataByTempProduct(detail.getFood_name(), detail.getPrice(), 0, false,"");
						orderDetailData.setCount(detail.getQuantity());
						orderDetailData.setTruePrice(detail.getPrice());
						orderDetailData.setTrueAmount();

						productAmount = productAmount.add(orderDetailData.getTrueAmount());
						orderDetailData.setOrderId(orderInfoData.getId());
						orderDetailData.setUnit(detail.getUnit());
						orderInfoData.getOrderDetailDatas().add(orderDetailData);

						db.getOrderDetailTable().addData(orderDetailData);
					}
				} else {
					OrderDetailData orderDetailData = CateAppManager.getInstance().getRestaurantWorker()
							.createOrderDetailDataByTempProduct(detail.getFood_name(), detail.getPrice(), 0, false,"");
					orderDetailData.setCount(detail.getQuantity());
					orderDetailData.setTruePrice(detail.getPrice());
					orderDetailData.setTrueAmount();

					productAmount = productAmount.add(orderDetailData.getTrueAmount());

					orderDetailData.setOrderId(orderInfoData.getId());
					orderDetailData.setUnit(detail.getUnit());
					orderInfoData.getOrderDetailDatas().add(orderDetailData);

					db.getOrderDetailTable().addData(orderDetailData);
				}
			}
			// Discounts are worked out on the trade from the full detail list, so this call has to
			// come after the loop.
			CateAppManager.getInstance().getRestaurantWorker().orderDiscountAmount(tradeData,
					orderInfoData.getOrderDetailDatas());
			orderInfoData.setProductAmount(productAmount);
			orderInfoData.setProductCount(productCount);
			orderInfoData.setPackageAmount(packageAmount);

			// The order info and the trade were first stored without totals, so they are updated
			// here once the product, count and packaging sums are known.
			db.getOrderInfoTable().update(orderInfoData);

			tradeData.setPackageAmount(packageAmount);
			tradeData.setProductRealAmount(productAmount);
			db.getOrderTradeTable().update(tradeData);
			// 完成外卖订单并打印
			CateAppManager.getInstance().getRestaurantWorker().finishTakeoutOrder(orderInfoData);

			// The order is finished before it is printed, so the print sees the finished order,
			// and the current control is synced afterwards.
			CateAppManager.getInstance().getCatePrinterManager().printTakeOutOrder(orderInfoData, tradeData,"");

			CateAppManager.getInstance().syncCurrentControl();
			
			try {
				// A missing sound file only prints a stack trace; by this point the order is
				// already stored and printed.
				autoReceivePlay = new MusicPlay(new FileInputStream("data/media/autoOrderSound1.wav"));
				autoReceivePlay.start();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
}
