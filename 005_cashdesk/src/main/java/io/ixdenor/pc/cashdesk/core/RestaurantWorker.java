/*
 * Each public job edits the in-memory tables, orders, lines and trades held by the serializable
 * manager, writes every changed row through db(), re-totals orders with recount, and then asks the
 * printer, the socket peers or the FX panes to follow. The line builders finish with price, and in
 * this class new lines reach the database only through saveLine, which also stores their
 * properties, methods, package parts and authorisations. Order checkouts of every kind end in the
 * synchronized settle. The shift reports all end in statistic, which folds trades and refunds into
 * a record, five module rows and six pay-type maps. The fields count, floatX, floatY, floatStage
 * and floatButton are shared between onlineOrderTips and the float code, and scale holds the one
 * open scale.
 */
package io.ixdenor.pc.cashdesk.core;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drasatro.aspectj.annotation.MXRunOnCache;
import com.drasatro.aspectj.annotation.MXRunOnSingle;
import com.drasatro.display.MXCustomerDisplay;
import com.drasatro.display.MXScaleAclas;
import com.drasatro.display.MXScaleCallBack;
import com.drasatro.display.MXScaleShunzhan;
import com.drasatro.display.MXSerialDisplay;
import com.drasatro.frame.thread.MXThreadManager;
import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsDES;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.frame.utils.MXUtilsMD5;
import com.drasatro.http.MixunHttpMain;
import com.drasatro.http.listener.MixunReadFileListener;
import com.drasatro.http.listener.MixunWebReadListener;
import com.drasatro.javafx.aspectj.MXRunOnFx;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.javafx.manager.MXStateManager;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.client.MixunClientController;
import com.drasatro.socket.client.MixunClientWorker;
import com.drasatro.socket.core.MixunSocketData;
import com.drasatro.socket.server.MixunServerController;
import com.drasatro.socket.server.MixunServerWorker;
import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

import io.ixdenor.pc.cashdesk.controller.checkout.CheckoutController;
import io.ixdenor.pc.cashdesk.controller.dialog.FastFoodWeighProductController;
import io.ixdenor.pc.cashdesk.controller.dialog.OnlineOrderController;
import io.ixdenor.pc.cashdesk.controller.dialog.OnlinePayStatusController;
import io.ixdenor.pc.cashdesk.controller.dialog.PayEatCheckoutController;
import io.ixdenor.pc.cashdesk.controller.dialog.ScanCodePayController;
import io.ixdenor.pc.cashdesk.controller.dialog.ShoppingCartProductController;
import io.ixdenor.pc.cashdesk.controller.dual_panel.DualMainPaneController;
import io.ixdenor.pc.cashdesk.controller.main.MainFastFoodController;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.ApplicationStatic;
import io.ixdenor.pc.cashdesk.model.SocketAction4Android;
import io.ixdenor.pc.cashdesk.model.SocketAction4Internet;
import io.ixdenor.pc.cashdesk.model.data.CallBackResult;
import io.ixdenor.pc.cashdesk.model.data.MTAccessTokenData;
import io.ixdenor.pc.cashdesk.model.data.MakeSumarryData;
import io.ixdenor.pc.cashdesk.model.data.OnlinePayData;
import io.ixdenor.pc.cashdesk.model.data.OnlinePayResultData;
import io.ixdenor.pc.cashdesk.model.data.PayTypeAmount;
import io.ixdenor.pc.cashdesk.model.data.VoidCheckoutData;
import io.ixdenor.pc.cashdesk.model.data.WorkerOrderSumarry;
import io.ixdenor.pc.cashdesk.model.data.server.ActionMemberPay;
import io.ixdenor.pc.cashdesk.model.table.AppModuleData;
import io.ixdenor.pc.cashdesk.model.table.BookRecordData;
import io.ixdenor.pc.cashdesk.model.table.CreditRecordData;
import io.ixdenor.pc.cashdesk.model.table.CreditUserData;
import io.ixdenor.pc.cashdesk.model.table.ExtentionPrintDetail;
import io.ixdenor.pc.cashdesk.model.table.ExtentionPrintSettingData;
import io.ixdenor.pc.cashdesk.model.table.MarketDiscountData;
import io.ixdenor.pc.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.cashdesk.model.table.MemberPointLog;
import io.ixdenor.pc.cashdesk.model.table.MemberPointRule;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailMethodData;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailPropertyData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderRefundData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeDetailData;
import io.ixdenor.pc.cashdesk.model.table.PayModelData;
import io.ixdenor.pc.cashdesk.model.table.ProductCategoryData;
import io.ixdenor.pc.cashdesk.model.table.ProductData;
import io.ixdenor.pc.cashdesk.model.table.ProductMakeData;
import io.ixdenor.pc.cashdesk.model.table.ProductPriceConditionData;
import io.ixdenor.pc.cashdesk.model.table.ProductPriceSettingData;
import io.ixdenor.pc.cashdesk.model.table.QueueOrderData;
import io.ixdenor.pc.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.cashdesk.model.table.StaffAuthorizationRecordsData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchTableData;
import io.ixdenor.pc.cashdesk.model.table.UnionRecordData;
import io.ixdenor.pc.cashdesk.model.table.UseTimeData;
import io.ixdenor.pc.cashdesk.model.table.WorkDutyTimeData;
import io.ixdenor.pc.cashdesk.model.table.WorkRecordData;
import io.ixdenor.pc.cashdesk.model.table.WorkRecordDetailData;
import io.ixdenor.pc.cashdesk.print.CatePrinterManager;
import io.ixdenor.pc.cashdesk.resident.LoadingDialog;
import io.ixdenor.pc.cashdesk.utils.CateXmlConfig;

import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.NetworkInterface;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Rectangle2D;
import javafx.scene.control.Button;
import javafx.scene.input.KeyCombination;
import javafx.scene.media.AudioClip;
import javafx.stage.Popup;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

/**
 * The cashdesk's worker: every job that changes the tables, the orders and the trades, talks to the cloud
 * server (client "server"), the LAN clients (server "server"), the printers, the customer display and the
 * second screen goes through here. Table rows upload and sync themselves (CateBaseTable), so each job only
 * writes its rows; the cloud answers are handled in ClientMessageReader4Internet.
 */
public class RestaurantWorker {

	/**
	 * The key that appId and getAccessToken pass to MXUtilsDES.decrypt to read the encrypted
	 * app_id and app_secret entries of user_config.
	 */
	private static final String DES_KEY = "APP_DES_KEY_PLACEHOLDER";

	/**
	 * Taken once when the worker is built. Every job reads and writes the shared session state
	 * (current staff, shift, tables, pending online payments) through it.
	 */
	final CateSerializableManager cateSM = CateSerializableManager.getInstance();
	/** Pending online orders: waiting tables with a cart (online method 1) or waiting orders (2). */
	int count;
	/**
	 * Gate for the online-order float: while it is false, showOnlineOrderFloat hides the float
	 * whatever it is asked. setOnlineOrderFloatStatus is the only writer here.
	 */
	private boolean onlineOrderFloatStatus = true;
	/**
	 * A negative coordinate means the float was never dragged, and placeFloat then uses its
	 * default corner; floatXYReset sets both back to -1.
	 */
	private double floatX = -1;
	private double floatY = -1;
	/** The float that shows new online orders when switch_online_order_dialog is off: a popup over the main window, which keeps the focus. */
	private Popup floatStage;
	/**
	 * Created together with floatStage the first time the float is shown, then reused, so its text
	 * and drag handlers stay in place.
	 */
	private Button floatButton;
	/**
	 * The one scale listener currently open. openScale closes it before opening another, so this
	 * worker never reads two ports at once.
	 */
	private MXSerialDisplay scale;

	/**
	 * getAccessToken calls this only after the new token is stored in cateSM, so an implementation
	 * can read the token there.
	 */
	public interface AccessTokenListener {
		void accessTokenGetSuccess();
	}

	/**
	 * Looked up on every call instead of kept in a field, so the worker follows whichever table
	 * manager CateAppManager holds at the time; createOrderInfoData copes with it being null.
	 */
	private CateDatabaseManager db() {
		return CateAppManager.getInstance().getCateTableManager();
	}

	private CatePrinterManager printer() {
		return CateAppManager.getInstance().getCatePrinterManager();
	}

	private void toast(String message) {
		CateAppManager.getInstance().showToastDialogInRunnable(message, 1);
	}

	/** Sends one request to the cloud server; false when it is not connected. */
	private boolean send2Server(int action, Object data) {
		MixunClientController client = MixunSocketMain.getInstance().getClient("server");
		MixunClientWorker worker = client == null ? null : client.getWorker();
		// A missing client, a missing worker or a stopped one all count as not connected. The
		// request is dropped, not queued, and the caller gets false.
		if (worker == null || !worker.isRunning()) {
			return false;
		}
		worker.writeJsonData(new MixunSocketData<Object>().setAction(action).setData(data));
		return true;
	}

	/** Sends to every logged-in LAN client (waiter pads, TV, kitchen screens, extension PCs). */
	private void send2Clients(int action, Object data) {
		MixunServerController server = MixunSocketMain.getInstance().getServer("server");
		if (server != null) {
			for (MixunServerWorker worker : server.getAllClients()) {
				// Null, stopped and not-logged-in workers (level 0 or less) are skipped silently,
				// so a broadcast reaches only clients that are up at this moment.
				if (worker != null && worker.isRunning() && worker.getLevel() > 0) {
					worker.writeJsonData(new MixunSocketData<Object>().setAction(action).setData(data));
				}
			}
		}
	}

	private String appId() {
		// Decrypted on each call rather than cached, so a changed app_id in user_config takes
		// effect at once; a null from decrypt becomes "".
		String appId = MXUtilsDES.decrypt(CateXmlConfig.getUserConfig().getString("app_id", ""), DES_KEY);
		return appId == null ? "" : appId;
	}

	/** A form post to the cloud's web side with the shop's identity; the JSON answer, or null. */
	private JSONObject post(String url, HashMap<String, String> params, MixunWebReadListener listener) {
		// The identity fields are written into the caller's map, so a map passed in comes back
		// with appId, subbranchId and, once a token is known, accessToken added.
		params.put("appId", appId());
		// Before a subbranch is chosen, the shop is sent as "0".
		params.put("subbranchId", cateSM.getCurSubbranchData() == null ? "0" : String.valueOf(cateSM.getCurSubbranchData().getId()));
		if (cateSM.getMtAccessTokenData() != null) {
			params.put("accessToken", cateSM.getMtAccessTokenData().getAccessToken());
		}
		String body = MixunHttpMain.getInstance().getWebContentByPost(url, listener, null, params);
		try {
			// A null body, a blank body and a body that is not JSON all give null, which error
			// reports as a connection failure.
			return body == null || body.trim().isEmpty() ? null : JSON.parseObject(body);
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static HashMap<String, String> params(String... keyValues) {
		HashMap<String, String> map = new HashMap<>();
		// Reads the arguments as key, value pairs. An odd last key has no value and is dropped,
		// e.g. params("a", "1", "b") gives {a=1}.
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			map.put(keyValues[i], keyValues[i + 1]);
		}
		return map;
	}

	/** The cloud's message when the post failed or errCode is not 0, else null. */
	private static String error(JSONObject reply) {
		if (reply == null) {
			return "与服务器的连接失败，请检查网络";
		}
		// getIntValue reads a missing errCode as 0, so a reply without it counts as success.
		return reply.getIntValue("errCode") == 0 ? null : reply.getString("errMsg");
	}

	private static BigDecimal zero() {
		return MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
	}

	private static BigDecimal decimal(String text) {
		// Null or blank text counts as zero, so callers can pass typed fields straight through.
		return text == null || text.trim().isEmpty() ? zero() : MXUtilsBigDecimal.getBigDecimal(text.trim());
	}

	// ------------------------------------------------------------------ device, connection, activation

	/** The device's key for registration and login: a digest of the first hardware address. */
	public String getDeviceUuid() {
		try {
			// Interfaces are tried in the order the system lists them; the first non-loopback one
			// with a hardware address decides the key.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				byte[] mac = ni.getHardwareAddress();
				if (mac != null && mac.length > 0 && !ni.isLoopback()) {
					StringBuilder sb = new StringBuilder();
					for (byte b : mac) {
						// Each byte becomes two upper-case hex digits, e.g. bytes 0A and 1B give
						// "0A1B", and the whole text is then hashed.
						sb.append(String.format("%02X", b));
					}
					return MXUtilsMD5.getMD5Code(sb.toString());
				}
			}
			// With no usable interface the host name is hashed instead. Any exception falls back
			// to the user name, or to "cashdesk" when that is unset.
			return MXUtilsMD5.getMD5Code(java.net.InetAddress.getLocalHost().getHostName());
		} catch (Exception e) {
			return MXUtilsMD5.getMD5Code(System.getProperty("user.name", "cashdesk"));
		}
	}

	public boolean isServerDisconnected() {
		MixunClientController client = MixunSocketMain.getInstance().getClient("server");
		// Counts as disconnected when the app manager says so, or when the "server" client, its
		// worker or the worker's running state is missing.
		return !CateAppManager.getInstance().isServerConnect() || client == null || client.getWorker() == null
				|| !client.getWorker().isRunning();
	}

	/** Asks the cloud for the platforms' access token; a heartbeat keeps it fresh afterwards. */
	@MXRunOnCache
	public void getAccessToken(AccessTokenListener listener) {
		// The app secret is decrypted from user_config with DES_KEY just before the request.
		HashMap<String, String> params = params("appSecret",
				String.valueOf(MXUtilsDES.decrypt(CateXmlConfig.getUserConfig().getString("app_secret", ""), DES_KEY)));
		JSONObject reply = post(ApplicationStatic.GET_ACESSTOKEN, params, null);
		// error is checked first, so reply is known to be non-null when the token is read. Without
		// a token the method returns quietly and the listener is not called.
		if (error(reply) != null || reply.getString("accessToken") == null) {
			return;
		}
		MTAccessTokenData tokenData = new MTAccessTokenData();
		tokenData.setAccessToken(reply.getString("accessToken"));
		Object expire = reply.get("expireTime");
		// The cloud may send expireTime as a number, taken as a long, or as text, parsed as a
		// date; the heartbeat compares it with the current time in milliseconds.
		tokenData.setExpireTime(expire instanceof Number ? ((Number) expire).longValue()
				: MXUtilsDateTime.string2LongDate(String.valueOf(expire)));
		cateSM.setMTAccessTokenDat(tokenData);
		// The listener runs only after the token is stored, so it may read the new token from
		// cateSM.
		if (listener != null) {
			listener.accessTokenGetSuccess();
		}
		// The heartbeat renews the token 10 minutes before it expires, then fetches the page again.
		MXThreadManager.scheduleWithFixedDelayCancelOld(60 * 1000L, 60 * 1000L, () -> MixunHttpMain.getInstance()
				.getWebContentByPost(ApplicationStatic.RUN_MT_HEARTBEAT, new MixunWebReadListener() {
					@Override
					public void readResult(String result) {
						// Renews when less than ten minutes remain: with the token expiring at
						// 12:00, the first heartbeat answer after 11:50 calls getAccessToken
						// again.
						if (MXUtilsDateTime.getCurrentTimestamp().getTime() > cateSM.getMtAccessTokenData().getExpireTime() - 1000 * 60 * 10) {
							// The renewal's listener fetches the order page with the new token,
							// and the new getAccessToken call schedules the heartbeat again.
							getAccessToken(() -> getUISDKUrl(cateSM.getMtAccessTokenData().getAccessToken()));
						}
					}

					@Override
					public void readListen(String listenData1, String listenData2) {
					}
				}, null, params("appId", appId(), "accessToken", cateSM.getMtAccessTokenData().getAccessToken())), "mtHeartbeat");
	}

	/** The takeout platform's order page, shown in the web view dialog. */
	@MXRunOnCache
	public void getUISDKUrl(String accessToken) {
		JSONObject reply = post(ApplicationStatic.GET_MT_URL, params("accessToken", accessToken), null);
		// The page address is stored only when the cloud reports success and sends a url;
		// otherwise the old address stays.
		if (error(reply) == null && reply.getString("url") != null) {
			cateSM.setWaiMaiOrderUrl(reply.getString("url"));
		}
	}

	/** The cloud answers action 13 with its time, which ClientMessageReader4Internet sets as the clock. */
	public void syncSystemTime() {
		// The result of sending is ignored, so while offline nothing is sent and nothing reports
		// it.
		send2Server(SocketAction4Internet.ACTION_GET_SERVER_TIMESTAMP, new HashMap<String, Object>());
	}

	public MixunServerWorker findClientWorker(String username) {
		MixunServerController server = MixunSocketMain.getInstance().getServer("server");
		// Clients are found by their unique key, the user name they logged in with.
		return server == null ? null : server.findWorkerByUniqueKey(username);
	}

	/** PADs allowed at once: the app_module row "pad" (num); no row or no number means no limit. */
	public boolean isFullPadCount() {
		return isFull("pad", cateSM.getPadLoginedList().size());
	}

	public boolean isFullTvCount() {
		int tvs = 0;
		MixunServerController server = MixunSocketMain.getInstance().getServer("server");
		if (server != null) {
			for (MixunServerWorker worker : server.getAllClients()) {
				// A TV is a logged-in client whose unique key starts with "tv" in any case, e.g.
				// "TV01". Pads are counted from cateSM's list instead.
				tvs += worker != null && worker.getLevel() > 0 && worker.getUniqueKey().toLowerCase().startsWith("tv") ? 1 : 0;
			}
		}
		return isFull("tv", tvs);
	}

	private boolean isFull(String moduleKey, int logged) {
		AppModuleData module = db().getAppModuleTable().getModuleByKey(moduleKey);
		// There is no limit without the module row or with num 0 or less. Otherwise the module is
		// full once logged reaches num, e.g. num 3 with 3 logged in is full.
		return module != null && module.getNum() > 0 && logged >= module.getNum();
	}

	// ------------------------------------------------------------------ tables

	private static SubbranchTableData mainTable(SubbranchTableData table) {
		// A table merged into another (combineId set and a parent known) stands for its parent;
		// any other table stands for itself.
		return table.getCombineId() != 0 && table.getParentData() != null ? table.getParentData() : table;
	}

	private void saveTable(SubbranchTableData table) {
		db().getSubbranchTableTable().update(table);
	}

	private String staffName() {
		// Returns "" when nobody is logged in, so slips and orders get an empty name rather than
		// null.
		return cateSM.getCurStaffAccountData() == null ? "" : cateSM.getCurStaffAccountData().getRealName();
	}

	/** Opens an idle table: a new eat-in order for its guests, the table at status 2 (ordering). */
	public CallBackResult founding(SubbranchTableData table, int peopleCount, int status, String uniqueKey, long workRecordId, long userId) {
		CallBackResult result = new CallBackResult();
		// Both the table and the status passed in must be idle; the status argument is only
		// checked, never stored.
		if (table == null || table.getStatus() != ApplicationConfig.TABLE_STATUS_EMPTY || status != ApplicationConfig.TABLE_STATUS_EMPTY) {
			return result.setSuccess(false);
		}
		OrderInfoData order = createOrderInfoData("eatIn");
		order.setTableId(table.getId());
		order.setTableName(table.getTableName());
		order.setSubbranchFloorId(table.getFloorId());
		order.setPeopleCount(peopleCount);
		order.setWorkRecordId(workRecordId);
		order.setUserId(userId);
		// The order is saved before the table takes its id and before the table row itself is
		// written.
		db().getOrderInfoTable().addData(order);
		table.setStatus(ApplicationConfig.TABLE_STATUS_ORDER);
		table.setPeopleCount(peopleCount);
		table.setOrderId(order.getId());
		table.setOrderInfoData(order);
		// The table gets a fresh activation code from cateSM each time it is opened.
		table.setActiveCode(cateSM.getCodeString());
		saveTable(table);
		result.setTableData(table);
		return result.setSuccess(true).setMessage(String.format("%s开台成功", table.getTableName()));
	}

	/** Moves a table's order to an idle table; null when the move is not possible. */
	public SubbranchTableData turnTable(SubbranchTableData from, SubbranchTableData to, boolean isPrint, String ip) {
		OrderInfoData order = from == null ? null : from.getOrderInfoData();
		// Refused when the source has no order, is idle or is paid, or when the target is not
		// idle.
		if (order == null || to == null || to.getStatus() != ApplicationConfig.TABLE_STATUS_EMPTY || from.getStatus() == ApplicationConfig.TABLE_STATUS_EMPTY || from.getStatus() == ApplicationConfig.TABLE_STATUS_PAID) {
			return null;
		}
		// The target takes over the source's state field by field before the source is cleared, so
		// nothing is read from a cleared table.
		to.setStatus(from.getStatus());
		to.setPeopleCount(from.getPeopleCount());
		to.setOrderId(order.getId());
		to.setOrderInfoData(order);
		to.setActiveCode(from.getActiveCode());
		to.setHasPreCheckout(from.getHasPreCheckout());
		// The order remembers the table it left.
		order.setOldTableId(from.getId());
		order.setTableId(to.getId());
		order.setTableName(to.getTableName());
		order.setSubbranchFloorId(to.getFloorId());
		db().getOrderInfoTable().update(order);
		// The code is blanked before clear(cateSM), and both rows are saved, the source first.
		from.setActiveCode("");
		from.clear(cateSM);
		saveTable(from);
		saveTable(to);
		// The whole order is reprinted for the new table only when it has lines.
		if (isPrint && !order.getOrderDetailDatas().isEmpty()) {
			printer().printTotalOrderWithoutCache(new ArrayList<>(Collections.singletonList(order)), ip, staffName());
		}
		return to;
	}

	/** Moves the chosen dishes (turnCount of each) to another table, opening it when idle. */
	public boolean shiftProduct(SubbranchTableData from, SubbranchTableData to, ArrayList<OrderDetailData> details, String userName,
			boolean isPrint, String ip, long userId) {
		// Paying and paid tables cannot receive dishes; an idle target is opened on the next
		// lines.
		if (from == null || to == null || from.getOrderInfoData() == null || to.getStatus() == ApplicationConfig.TABLE_STATUS_PAY || to.getStatus() == ApplicationConfig.TABLE_STATUS_PAID) {
			return false;
		}
		if (to.getStatus() == ApplicationConfig.TABLE_STATUS_EMPTY) {
			// An idle target opens with the source's guest count, at least 1, so a source with 0
			// guests opens it with 1.
			founding(to, Math.max(1, from.getPeopleCount()), ApplicationConfig.TABLE_STATUS_EMPTY, "", cateSM.getWorkRecordDataId(), userId);
		}
		OrderInfoData source = from.getOrderInfoData();
		OrderInfoData target = to.getOrderInfoData();
		ArrayList<OrderDetailData> moved = new ArrayList<>();
		for (OrderDetailData detail : details) {
			// turnCount is capped at the line's count, e.g. 5 asked on a line of 3 moves all 3.
			int turn = Math.min(detail.getTurnCount(), detail.getCount());
			if (turn <= 0) {
				continue;
			}
			OrderDetailData line = detail;
			// For part of a line, the source keeps count minus turn and is saved at once, e.g.
			// count 5 and turn 2 leaves 3. copyLine makes a new unsaved line of 2 for the target.
			if (turn < detail.getCount()) {
				detail.minusCount(turn);
				detail.setTrueAmount();
				db().getOrderDetailTable().update(detail);
				line = copyLine(detail, turn);
			} else {
				// A whole line leaves the source's list. It keeps its id, so saveDetails updates
				// its row under the target order instead of adding a new one.
				source.getOrderDetailDatas().remove(detail);
			}
			// Reset so a later call does not move the same line again.
			line.setTurnCount(0);
			moved.add(line);
		}
		// saveDetails writes the moved lines to the target and re-totals it; the source is
		// re-totalled separately on the next line.
		saveDetails(target, moved, userId);
		recount(source);
		db().getOrderInfoTable().update(source);
		// The target is marked eating, whatever its status was after opening.
		to.setStatus(ApplicationConfig.TABLE_STATUS_EATING);
		saveTable(to);
		if (isPrint && !moved.isEmpty()) {
			// Only the moved lines are printed, under the target order.
			printer().printOrder(target, moved, userName, ip);
		}
		return true;
	}

	/** Frees a table; with cancelOrder its unpaid order is cancelled and its dishes counted as cancelled. */
	public void clearTable(SubbranchTableData table, boolean isClient, boolean cancelOrder) {
		if (table == null) {
			return;
		}
		OrderInfoData order = table.getOrderInfoData();
		// Only an unpaid order (tradeId 0) is cancelled, and only when the caller asks; otherwise
		// the table is freed and its order left as it is.
		if (order != null && cancelOrder && order.getTradeId() == 0) {
			for (OrderDetailData detail : order.getOrderDetailDatas()) {
				if (detail != null && detail.getCount() > 0) {
					// For example, a line of count 3 ends with cancelCount raised by 3,
					// applyCancelCount 3 and count 0.
					detail.plusCancelCount(detail.getCount());
					// the line keeps what the clear took, for 清台记录's restore
					detail.setApplyCancelCount(detail.getCount());
					detail.setCount(0);
					detail.setTrueAmount();
					db().getOrderDetailTable().update(detail);
				}
			}
			// The total is taken before recount, because recount leaves out the lines whose count
			// is now 0.
			BigDecimal cleared = order.getAllTruePrice();
			recount(order);
			// 清台记录 shows the amount the clear took
			order.setPayableAmount(cleared);
			order.setOrderStatus(ApplicationConfig.ORDER_STATUS_CANCEL);
			order.setEndTime();
			db().getOrderInfoTable().update(order);
		}
		SubbranchTableData parent = table.getParentData();
		// A merged table leaves its parent's combine list before it is cleared.
		if (parent != null && table.getCombineId() != 0) {
			parent.getCombineTableDataList().remove(table);
		}
		// A virtual table is a shared seat. It is removed from the parent's share list and from
		// cateSM's map, marked deleted, and saved that way.
		if (table.getIsVirtual() == MixunTableData.TRUE) {
			// A shared seat exists only while it is used.
			if (parent != null) {
				parent.getShareTableDataList().remove(table);
			}
			table.clear(cateSM);
			table.setIsDelete(MixunTableData.TRUE);
			cateSM.getSubbranchTableDataMap().remove(table.getId());
		} else {
			// For a real table, each other member of its combine list is split and saved; the loop
			// runs over a copy of the list.
			for (SubbranchTableData child : new ArrayList<>(table.getCombineTableDataList())) {
				if (child != table) {
					child.splitTable();
					saveTable(child);
				}
			}
			table.clear(cateSM);
		}
		// The table is saved last, after clearing, in both branches.
		saveTable(table);
	}

	/** Combines tables under a main table; each idle table gets its own order. */
	public void combineTable(SubbranchTableData main, List<SubbranchTableData> others) {
		// An idle main table is opened with one guest before anything is merged into it.
		if (main.getStatus() == ApplicationConfig.TABLE_STATUS_EMPTY) {
			founding(main, 1, ApplicationConfig.TABLE_STATUS_EMPTY, "", cateSM.getWorkRecordDataId(), cateSM.getUserId());
		}
		main.toBeMainTable();
		// a copy: saving a table tells the merge dialog, which reloads its selection (the list given here)
		for (SubbranchTableData other : new ArrayList<>(others)) {
			// Each chosen table is replaced by its own main, so choosing any member of another
			// group brings that whole group over.
			SubbranchTableData table = mainTable(other);
			// The main itself and tables already merged into it are skipped, so choosing a table
			// twice does no harm.
			if (table == main || main.getCombineTableDataList().contains(table)) {
				continue;
			}
			// An idle table gets its own order with one guest, so every merged table carries an
			// order.
			if (table.getStatus() == ApplicationConfig.TABLE_STATUS_EMPTY) {
				founding(table, 1, ApplicationConfig.TABLE_STATUS_EMPTY, "", cateSM.getWorkRecordDataId(), cateSM.getUserId());
			}
			for (SubbranchTableData member : new ArrayList<>(table.getCombineTableDataList())) {
				// Every member of the other group, its own main included, now points at the new
				// main. Merging group {C, D} into A gives A's list A, C, D, while C's own list
				// keeps only C.
				member.toBeCombineTable(main.getId(), main);
				if (member != table) {
					table.getCombineTableDataList().remove(member);
				}
				main.getCombineTableDataList().add(member);
				saveTable(member);
			}
		}
		// The main is saved once, after all its members.
		saveTable(main);
	}

	/** Adds a shared seat (virtual table) to a table and opens it for the new guests. */
	public void shareTable(SubbranchTableData table, int peopleCount, long userId, long workRecordId) {
		SubbranchTableData share = new SubbranchTableData();
		share.setFloorId(table.getFloorId());
		share.setSort(table.getSort());
		share.setIsVirtual(MixunTableData.TRUE);
		share.setShareId(table.getId());
		// Named after the number of shared seats already there, e.g. the first seat of "A1" is
		// "A1-0" and the second "A1-1".
		share.setTableName(String.format("%s-%d", table.getTableName(), table.getShareTableDataList().size()));
		share.setTableCode(table.getTableCode());
		// The seat row is added before it is linked and put in the map, so its id is set by the
		// time it is used as the map key.
		db().getSubbranchTableTable().addData(share);
		share.setParentData(table);
		table.getShareTableDataList().add(share);
		cateSM.getSubbranchTableDataMap().put(share.getId(), share);
		// Opened at once for the new guests; founding's idle checks pass because the new seat is
		// idle.
		founding(share, peopleCount, ApplicationConfig.TABLE_STATUS_EMPTY, "", workRecordId, userId);
	}

	/** Undoes combining for the given tables; false when none of them was combined. */
	public boolean splitTable(ArrayList<SubbranchTableData> tables) {
		boolean split = false;
		for (SubbranchTableData table : tables) {
			SubbranchTableData main = mainTable(table);
			// A list of size 1 or less holds only the main itself, so that table is not merged and
			// is skipped.
			if (main.getCombineTableDataList().size() <= 1) {
				continue;
			}
			split = true;
			// Choosing the main splits every table of its group, the main included; choosing a
			// member splits only that member.
			List<SubbranchTableData> members = table == main ? new ArrayList<>(main.getCombineTableDataList()) : Collections.singletonList(table);
			for (SubbranchTableData member : members) {
				main.getCombineTableDataList().remove(member);
				member.splitTable();
				saveTable(member);
			}
			// A main whose list emptied gets itself back, keeping the rule that a main's list
			// contains the main.
			if (main.getCombineTableDataList().isEmpty()) {
				main.getCombineTableDataList().add(main);
			}
			saveTable(main);
		}
		return split;
	}

	/** Puts a cleared table's order back on its table, when that table is idle. */
	public void recoveryClearOrder(OrderInfoData order) {
		SubbranchTableData table = cateSM.findSubbranchTableData(order.getTableId());
		// The order can go back only to its own table, and only while that table is idle.
		if (table == null || table.getStatus() != ApplicationConfig.TABLE_STATUS_EMPTY) {
			toast("该订单的餐台正在使用，不能恢复");
			return;
		}
		order.setIsDelete(MixunTableData.FALSE);
		order.setOrderStatus(1);
		order.setClearStatus(0);
		// The lines are read again from the table, since the cleared order may carry none in
		// memory.
		order.setOrderDetailDatas(db().getOrderDetailTable().getRealOrderDetailByOrderId(order.getId()));
		// the dishes clearTable cancelled come back; those returned before it stay returned
		for (OrderDetailData detail : order.getOrderDetailDatas()) {
			// Undoes clearTable by the numbers: count 0, cancelCount 5 and applyCancelCount 3 give
			// count 3 and cancelCount 2, so the two earlier returns stay.
			if (detail.getApplyCancelCount() > 0) {
				detail.setCount(detail.getApplyCancelCount());
				detail.setCancelCount(detail.getCancelCount() - detail.getApplyCancelCount());
				detail.setApplyCancelCount(0);
				detail.setTrueAmount();
				db().getOrderDetailTable().update(detail);
			}
		}
		recount(order);
		db().getOrderInfoTable().update(order);
		table.setOrderId(order.getId());
		table.setOrderInfoData(order);
		table.setPeopleCount(order.getPeopleCount());
		table.setActiveCode(cateSM.getCodeString());
		// A paid order (tradeId set) makes the table paid; an unpaid one puts it back to eating.
		table.setStatus(order.getTradeId() == 0 ? ApplicationConfig.TABLE_STATUS_EATING : ApplicationConfig.TABLE_STATUS_PAID);
		saveTable(table);
		CateAppManager.getInstance().syncCurrentControl();
	}

	/** Online method 2: an order changes to another table. */
	public void orderChangeTable(OrderInfoData order, SubbranchTableData table, String ip, boolean isPrint) {
		// The old table is recorded before the new one is written.
		order.setOldTableId(order.getTableId());
		order.setTableId(table.getId());
		order.setTableName(table.getTableName());
		order.setSubbranchFloorId(table.getFloorId());
		db().getOrderInfoTable().update(order);
		// Lines are loaded from the table only when printing needs them and the order carries
		// none.
		if (isPrint && order.getOrderDetailDatas().isEmpty()) {
			order.setOrderDetailDatas(db().getOrderDetailTable().getRealOrderDetailByOrderId(order.getId()));
		}
		if (isPrint && !order.getOrderDetailDatas().isEmpty()) {
			printer().printTotalOrderWithoutCache(new ArrayList<>(Collections.singletonList(order)), ip, staffName());
		}
		CateAppManager.getInstance().syncCurrentControl();
	}

	/** A checked-out table is paid (5), or cleared at once in the no-clearing mode (switch_clear_table). */
	public void tableAfterCheckout(SubbranchTableData table) {
		// Every member of the group follows the main, whichever member was checked out.
		for (SubbranchTableData member : new ArrayList<>(mainTable(table).getCombineTableDataList())) {
			// With switch_clear_table on, the tables are freed at once without cancelling the
			// order; otherwise they stay paid until cleared.
			if (CateXmlConfig.getUserConfig().getBoolean("switch_clear_table", false)) {
				clearTable(member, false, false);
			} else {
				member.setStatus(ApplicationConfig.TABLE_STATUS_PAID);
				member.setHasPreCheckout(MixunTableData.FALSE);
				saveTable(member);
			}
		}
	}

	// ------------------------------------------------------------------ building orders and lines

	public OrderInfoData createOrderInfoData(String moduleKey) {
		OrderInfoData order = new OrderInfoData();
		order.setModuleKey(moduleKey);
		// "takeOut" gives orderFrom 2; every other module gives 1.
		order.setOrderFrom(moduleKey.equals("takeOut") ? 2 : 1);
		order.setUserId(cateSM.getUserId());
		order.setUsername(staffName());
		order.setWorkRecordId(cateSM.getWorkRecordDataId());
		if (cateSM.getCurSubbranchSettingData() != null) {
			order.setOrderDiscountBase(cateSM.getCurSubbranchSettingData().getOrderDiscountBase());
			order.setProductDiscountBase(cateSM.getCurSubbranchSettingData().getProductDiscountBase());
		}
		// The number of today's orders in the same module, or 0 while the table manager is not
		// there yet.
		int today = db() == null ? 0 : db().getOrderInfoTable().getDataCountTodayByModule(moduleKey);
		// The take number counts on from a configured start. With switch_take_number_starting on,
		// take_number_starting "100" and 4 orders today, the next is "105"; longValue drops any
		// fraction.
		int start = CateXmlConfig.getUserConfig().getBoolean("switch_take_number_starting", false)
				? (int) decimal(CateXmlConfig.getUserConfig().getString("take_number_starting", "0")).longValue() : 0;
		order.setTakeNumber(String.valueOf(start + today + 1));
		// The daily serial is today's date followed by four digits, e.g. the fifth order of the
		// day ends in 0005.
		order.setDailySerialNumber(String.format("%s%04d", MXUtilsDateTime.getCurrentDate("yyyyMMdd"), today + 1));
		return order;
	}

	/** Saves an order built by createOrderInfoData; uploaded, and synced to the LAN when asked. */
	public void addOrderInfoData(OrderInfoData order, boolean isUpload, boolean isSyncClient) {
		// With isUpload the row goes through addData, which is told whether to sync the LAN;
		// otherwise justAdd stores it.
		if (isUpload) {
			db().getOrderInfoTable().addData(order, isSyncClient);
		} else {
			db().getOrderInfoTable().justAdd(order);
		}
	}

	/**
	 * Copies the product's identity, prices and kitchen settings onto a new unsaved line (id 0)
	 * and prices it; saveLine later gives it its order.
	 */
	public OrderDetailData createOrderDetailDataByProduct(ProductData product, String moduleKey, int count) {
		OrderDetailData line = new OrderDetailData();
		line.setProductId(product.getId());
		line.setCategoryId(product.getCategoryId());
		line.setProductMakeId(product.getProductMakeId());
		line.setProductName(product.getName());
		line.setProductCode(product.getCode());
		line.setUnit(product.getUnit());
		line.setWeightUnit(product.getWeightUnit());
		line.setProductType(product.getType());
		line.setMakeType(product.getMakeType());
		line.setPackageType(product.getPackageType());
		line.setIsPackage(product.getIsPackage());
		line.setPoint(product.getPoint());
		line.setCost(product.getCost());
		line.setBasePrice(product.getBasePrice());
		line.setBaseDiscount(product.getBaseDiscount());
		line.setBaseCoupon(product.getBaseCoupon());
		line.setStar(product.getStar());
		line.setRecommendType(product.getRecommendType());
		line.setIsSelfGift(product.getIsSelfGift());
		line.setIsOrderDiscount(product.getIsOrderDiscount());
		line.setIsSelfDiscount(product.getIsSelfDiscount());
		line.setIsSuperposedDiscount(product.getIsSuperposedDiscount());
		line.setIsCooking(product.getIsCooking());
		line.setCookingTime(product.getCookingTime());
		line.setCookingFire(product.getCookingFire());
		line.setCookingTimeSecond(product.getCookingTimeSecond());
		line.setModuleKey(moduleKey);
		line.setPriceTypeKey("general");
		line.setUserId(cateSM.getUserId());
		line.setRemindLastTime(MXUtilsDateTime.getCurrentTimestamp());
		line.setCount(count);
		// The product first builds its default property rows, which are then added to the line.
		product.createOrderDetailPropertyData();
		line.getPropertyDataList().addAll(product.getDefaultOrderDetailPropertyDatas());
		// A package takes its default parts from every group, each set to the same module, and its
		// package price is computed from them.
		if (product.getIsPackage() == MixunTableData.TRUE) {
			product.createOrderDetailPackage();
			for (ArrayList<OrderDetailData> group : product.getDefaultPackageOrderDetailsMap().values()) {
				for (OrderDetailData child : group) {
					child.setModuleKey(moduleKey);
					line.getOrderDetailDatas().add(child);
				}
			}
			line.setPackagePrice(line.calculatePackagePrice());
		}
		// Property and method prices are set before price runs, so the truePrice it stores is
		// taken after them.
		line.setPropertyPrice(line.calculatePropertyPrice());
		line.setMethodPrice(line.calculateMethodPrice());
		price(line);
		return line;
	}

	/** A line at a price set when ordering (a product sold at the day's price). */
	public OrderDetailData createOrderDetailDataByProduct(ProductData product, String moduleKey, int count, BigDecimal basePrice) {
		OrderDetailData line = createOrderDetailDataByProduct(product, moduleKey, count);
		// The day's price replaces the product price, and the hand-changed flag makes
		// createODByProAndOD keep it later.
		line.setBasePrice(basePrice);
		line.setIsHandChanged(MixunTableData.TRUE);
		price(line);
		return line;
	}

	/** A line of a product sold by preset weight: count portions of its weightPer each. */
	public OrderDetailData createOrderDetailDataByWeighPre(ProductData product, String moduleKey, int count) {
		OrderDetailData line = createOrderDetailDataByProduct(product, moduleKey, count);
		// For example, weightPer 0.5 and count 3 give weight 1.5; the price stays the product's.
		line.setWeight(product.getWeightPer().multiply(BigDecimal.valueOf(count)));
		return line;
	}

	/** A line weighed on the scale: one piece whose price is the scale's total or unit price x weight. */
	public OrderDetailData createAutoWeighProduct(ProductData product, String moduleKey, BigDecimal weight, String unit,
			BigDecimal totalPrice, BigDecimal unitPrice, int count) {
		OrderDetailData line = createOrderDetailDataByProduct(product, moduleKey, count);
		line.setWeight(weight);
		line.setWeightUnit(unit);
		line.setDefaultPrice(MXUtilsBigDecimal.bigDecimal2String_2(unitPrice));
		line.setTimePrice(unitPrice);
		// The scale's total wins when it is above zero. Otherwise the price is unit price times
		// weight, rounded down to cents: 12.80 × 0.355 = 4.544 gives 4.54.
		line.setBasePrice(totalPrice.compareTo(zero()) > 0 ? totalPrice : MXUtilsBigDecimal.bigDecimalFloor_2(unitPrice.multiply(weight)));
		price(line);
		return line;
	}

	/** A weighed line at the day's price: unitPrice per unit of weight, basePrice kept as the list price. */
	public OrderDetailData createTimeOrderDetailDataByProduct(ProductData product, String moduleKey, BigDecimal weight, String unit,
			BigDecimal basePrice, BigDecimal unitPrice) {
		OrderDetailData line = createOrderDetailDataByProduct(product, moduleKey, 1);
		line.setWeight(weight);
		line.setWeightUnit(unit);
		line.setDefaultPrice(MXUtilsBigDecimal.bigDecimal2String_2(basePrice));
		line.setTimePrice(unitPrice);
		// Rounded down to cents like the scale line, e.g. 30.00 × 0.25 gives 7.50.
		line.setBasePrice(MXUtilsBigDecimal.bigDecimalFloor_2(unitPrice.multiply(weight)));
		price(line);
		return line;
	}

	/** A line picked by weight whose goods are still being fetched (isPickProduct). */
	public OrderDetailData createTimeOrderDetailDataByPickProduct(ProductData product, String moduleKey, BigDecimal weight, String unit) {
		// The product's list price serves as both the list price and the unit price.
		OrderDetailData line = createTimeOrderDetailDataByProduct(product, moduleKey, weight, unit, product.getBasePrice(), product.getBasePrice());
		line.setIsPickProduct(MixunTableData.TRUE);
		return line;
	}

	public OrderDetailData createOrderDetailDataByMoreMethodProduct(BigDecimal basePrice, String name, long categoryId, long makeId, String remark) {
		// A temporary line that order discounts may reach, put in the given category.
		OrderDetailData line = createOrderDetailDataByTempProduct(name, basePrice, makeId, true, remark);
		line.setCategoryId(categoryId);
		return line;
	}

	/** A line for a product that is not on the menu. */
	public OrderDetailData createOrderDetailDataByTempProduct(String name, BigDecimal basePrice, long makeId, boolean isDiscount, String remark) {
		OrderDetailData line = new OrderDetailData();
		line.setProductName(name);
		line.setBasePrice(basePrice);
		line.setProductMakeId(makeId);
		// Both discount flags follow isDiscount.
		line.setIsOrderDiscount(isDiscount ? MixunTableData.TRUE : MixunTableData.FALSE);
		line.setIsSelfDiscount(line.getIsOrderDiscount());
		line.setRemark(remark);
		line.setCount(1);
		// productType 3, module eatIn and the general price type; the id stays 0 until the line is
		// saved.
		line.setProductType(3);
		line.setModuleKey("eatIn");
		line.setPriceTypeKey("general");
		line.setUserId(cateSM.getUserId());
		line.setRemindLastTime(MXUtilsDateTime.getCurrentTimestamp());
		price(line);
		return line;
	}

	public OrderDetailData createOrderDetailDataByTemp(String name, BigDecimal basePrice, long makeId, boolean isDiscount, String remark,
			BigDecimal weight, String weightUnit, BigDecimal timePrice) {
		OrderDetailData line = createOrderDetailDataByTempProduct(name, basePrice, makeId, isDiscount, remark);
		line.setWeight(weight);
		line.setWeightUnit(weightUnit);
		line.setTimePrice(timePrice);
		// The price comes from time price and weight only when both are above zero; otherwise
		// basePrice stays as given.
		if (timePrice.compareTo(zero()) > 0 && weight.compareTo(zero()) > 0) {
			line.setBasePrice(MXUtilsBigDecimal.bigDecimalFloor_2(timePrice.multiply(weight)));
		}
		price(line);
		return line;
	}

	/** An unsubmitted line rebuilt from the product's new data, keeping what was chosen on it. */
	public OrderDetailData createODByProAndOD(ProductData product, OrderDetailData old) {
		OrderDetailData line = createOrderDetailDataByProduct(product, old.getModuleKey(), old.getCount());
		line.setRemark(old.getRemark());
		line.setStatus(old.getStatus());
		line.setUserId(old.getUserId());
		line.setWeight(old.getWeight());
		line.setWeightUnit(old.getWeightUnit());
		line.setTimePrice(old.getTimePrice());
		line.setDefaultPrice(old.getDefaultPrice());
		// A price typed or weighed, or a discount, coupon or gift the cashier set, stays with its records.
		if (old.getIsHandChanged() == MixunTableData.TRUE || old.getTimePrice().compareTo(zero()) > 0) {
			// A hand-changed or weighed line keeps its price, discount, coupon, gift reason and
			// pending authorisations instead of taking the product's new ones.
			line.setBasePrice(old.getBasePrice());
			line.setBaseDiscount(old.getBaseDiscount());
			line.setBaseCoupon(old.getBaseCoupon());
			line.setIsHandChanged(old.getIsHandChanged());
			line.setCouponType(old.getCouponType());
			line.setGiftReasonId(old.getGiftReasonId());
			line.setGiftReasonText(old.getGiftReasonText());
			line.setAuthorizationRecordsDatas(old.getAuthorizationRecordsDatas());
		}
		// Non-package lines keep their old properties and methods; a package line keeps the
		// defaults the rebuild gave it.
		if (product.getIsPackage() == MixunTableData.FALSE) {
			line.setPropertyDataList(old.getPropertyDataList());
			line.setMethodDataList(old.getMethodDataList());
		}
		line.setPropertyPrice(line.calculatePropertyPrice());
		line.setMethodPrice(line.calculateMethodPrice());
		price(line);
		return line;
	}

	/** Products marked auto-loading, added when a table opens: one per guest. */
	public ArrayList<OrderDetailData> autoLoadingPorduct(int count, String moduleKey) {
		ArrayList<OrderDetailData> lines = new ArrayList<>();
		for (ProductData product : cateSM.getAutoLoadingProductDatas()) {
			// A product is loaded only while on sale, on offer at this time and allowed in the
			// module; a null module list allows every module.
			if (product.getStatus() == ProductData.STATUS_ONSELL && productOfferTime(product) && (product.getModuleList() == null || product.getModuleList().contains(moduleKey))) {
				// One line per product, with the guest count as its count and at least 1, e.g. 4
				// guests give count 4.
				lines.add(createOrderDetailDataByProduct(product, moduleKey, Math.max(1, count)));
			}
		}
		return lines;
	}

	/** A line's price after its privileges (truePrice, as every line builder sets it) and its total. */
	private static void price(OrderDetailData line) {
		line.setTruePrice(line.getAmountWithPrivilege());
		line.setTrueAmount();
	}

	/** The printer works later on its own thread: it gets copies of the lines as they are now. */
	private static ArrayList<OrderDetailData> copies(List<OrderDetailData> lines) {
		ArrayList<OrderDetailData> copies = new ArrayList<>();
		for (OrderDetailData line : lines) {
			try {
				// Lines are cloned one by one; a line that cannot be cloned raises an
				// IllegalStateException.
				copies.add(line.clone());
			} catch (CloneNotSupportedException e) {
				throw new IllegalStateException(e);
			}
		}
		return copies;
	}

	/**
	 * The printer works later on its own thread while the panes reload these orders (the counter empties its order's
	 * lines as it starts the next one): it gets each order read back from the table, with copies of its lines as they are now.
	 */
	private ArrayList<OrderInfoData> orderCopies(List<OrderInfoData> orders) {
		ArrayList<OrderInfoData> copies = new ArrayList<>();
		for (OrderInfoData order : orders) {
			// The order row is read back from the table and given copies of the lines as they are
			// in memory now.
			OrderInfoData copy = db().getOrderInfoTable().findDataById(order.getId());
			copy.setOrderDetailDatas(copies(order.getOrderDetailDatas()));
			copies.add(copy);
		}
		return copies;
	}

	private static OrderDetailData copyLine(OrderDetailData line, int count) {
		// A JSON round trip gives a deep copy, and its id is set to 0 so it is saved as a new row.
		OrderDetailData copy = JSON.parseObject(JSON.toJSONString(line), OrderDetailData.class);
		copy.setId(0);
		copy.setCount(count);
		// The print count starts at the new count and the other counters at 0, so the copy carries
		// none of the source's returns.
		copy.setPrintCount(count);
		copy.setCancelCount(0);
		copy.setRefundCount(0);
		copy.setDeliverCount(0);
		copy.setApplyCancelCount(0);
		copy.setOrderDetailDatas(new ArrayList<>());
		// Package parts are copied at their own counts, not scaled by the new count.
		for (OrderDetailData child : line.getOrderDetailDatas()) {
			copy.getOrderDetailDatas().add(copyLine(child, child.getCount()));
		}
		copy.setTrueAmount();
		return copy;
	}

	/** Writes new lines (with their properties, methods and package parts) to an order. */
	private void saveDetails(OrderInfoData order, List<OrderDetailData> lines, long userId) {
		for (OrderDetailData line : lines) {
			// Top-level lines are saved with parentId 0; a line already in the order's list is not
			// added again.
			saveLine(order, line, 0, userId);
			if (!order.getOrderDetailDatas().contains(line)) {
				order.getOrderDetailDatas().add(line);
			}
		}
		// One recount after all the lines, not one per line.
		recount(order);
	}

	private void saveLine(OrderInfoData order, OrderDetailData line, long parentId, long userId) {
		// The line takes the order's id and module; its user is filled in only when unset.
		line.setOrderId(order.getId());
		line.setOrderInfoData(order);
		line.setParentId(parentId);
		line.setModuleKey(order.getModuleKey());
		if (line.getUserId() == 0) {
			line.setUserId(userId);
		}
		// Priced again before writing, so the stored truePrice and total match the current fields.
		price(line);
		// A new line (id 0) starts with printCount equal to its count; a saved line is updated
		// instead.
		if (line.getId() == 0) {
			line.setPrintCount(line.getCount());
			db().getOrderDetailTable().addData(line);
		} else {
			db().getOrderDetailTable().update(line);
		}
		// The authorisations the line carries (a manager's discount, price change or coupon) are kept with its order.
		for (StaffAuthorizationRecordsData record : line.getAuthorizationRecordsDatas()) {
			// Each record gets the order's id before it is stored.
			if (record != null) {
				record.setOrderId(order.getId());
				addStaffAuthorizationRecords(record);
			}
		}
		// Cleared after storing, so saving the line again does not store the same records twice.
		line.getAuthorizationRecordsDatas().clear();
		for (int i = 0; i < line.getPropertyDataList().size(); i++) {
			OrderDetailPropertyData property = line.getPropertyDataList().get(i);
			// A property row that does not yet belong to this line is copied through JSON, given
			// this line's id and stored, and the copy replaces it in the list. Rows taken from a
			// product or another line are never rewritten.
			if (property.getOrderDetailId() != line.getId()) {
				property = JSON.parseObject(JSON.toJSONString(property), OrderDetailPropertyData.class);
				property.setOrderDetailId(line.getId());
				db().getOrderDetailPropertyTable().addData(property);
				line.getPropertyDataList().set(i, property);
			}
		}
		for (int i = 0; i < line.getMethodDataList().size(); i++) {
			OrderDetailMethodData method = line.getMethodDataList().get(i);
			if (method.getOrderDetailId() != line.getId()) {
				method = JSON.parseObject(JSON.toJSONString(method), OrderDetailMethodData.class);
				method.setOrderDetailId(line.getId());
				db().getOrderDetailMethodTable().addData(method);
				line.getMethodDataList().set(i, method);
			}
		}
		// Package parts are saved the same way, with this line's id as parentId and its product id
		// as packageId, which keeps them out of recount.
		for (OrderDetailData child : line.getOrderDetailDatas()) {
			child.setPackageId(line.getProductId());
			saveLine(order, child, line.getId(), userId);
		}
	}

	/** Sums an order's count and amounts from its live top-level lines (gifts are free). */
	private static void recount(OrderInfoData order) {
		ArrayList<OrderDetailData> lines = new ArrayList<>();
		ArrayList<OrderDetailData> charged = new ArrayList<>();
		for (OrderDetailData line : order.getOrderDetailDatas()) {
			// Only live top-level lines count: not deleted, packageId 0 and count above 0.
			if (line != null && line.getIsDelete() == MixunTableData.FALSE && line.getPackageId() == 0 && line.getCount() > 0) {
				lines.add(line);
				// Gifts (couponType 2) add to the count but not to the amounts.
				if (line.getCouponType() != 2) {
					charged.add(line);
				}
			}
		}
		order.setProductCount(OrderInfoData.getAllCountExPackage(lines));
		order.setProductAmount(OrderInfoData.getAllAmountWithoutPrivilege(charged));
		order.setProductCouponAmount(OrderInfoData.getAllCouponAmount(charged));
		order.setProductDiscountAmount(OrderInfoData.getAllDiscountAmount(charged));
		// The payable amount is set after the line totals above.
		order.setPayableAmount(order.getAllTruePrice());
	}

	private OrderInfoData orderOf(OrderDetailData line, List<OrderInfoData> orders) {
		for (OrderInfoData order : orders) {
			// Matches by object or by the same non-zero id. Otherwise it falls back to the line's
			// own order, or to the order row read from the table.
			if (order != null && (order == line.getOrderInfoData() || (line.getOrderId() != 0 && order.getId() == line.getOrderId()))) {
				return order;
			}
		}
		return line.getOrderInfoData() != null ? line.getOrderInfoData() : db().getOrderInfoTable().findDataById(line.getOrderId());
	}

	/** Re-totals and saves the orders that own the given lines. */
	private void saveOrdersOf(List<OrderDetailData> lines, List<OrderInfoData> orders) {
		ArrayList<OrderInfoData> touched = new ArrayList<>();
		for (OrderDetailData line : lines) {
			OrderInfoData order = orderOf(line, orders);
			// Each order is re-totalled and saved once, however many of its lines were given.
			if (order != null && !touched.contains(order)) {
				touched.add(order);
			}
		}
		for (OrderInfoData order : touched) {
			recount(order);
			db().getOrderInfoTable().update(order);
		}
	}

	// ------------------------------------------------------------------ checks on lines and products

	/** Merges unsubmitted lines of the same product, choices, price and state into one line each. */
	public ArrayList<OrderDetailData> combineOrderDetailList4Order(List<OrderDetailData> lines) {
		ArrayList<OrderDetailData> combined = new ArrayList<>();
		LinkedHashMap<String, OrderDetailData> byKey = new LinkedHashMap<>();
		for (OrderDetailData line : lines) {
			if (line == null) {
				continue;
			}
			// Temporary products (productId 0), packages and weighed lines are never merged.
			if (line.getProductId() == 0 || line.getIsPackage() == MixunTableData.TRUE || line.getWeight().compareTo(zero()) > 0) {
				combined.add(line);
				continue;
			}
			// Lines merge only when product, choices, remark, price, discount, coupon, gift
			// reason, status and coupon type all agree.
			String key = String.format("%d|%s|%s|%s|%s|%s|%s|%d|%d", line.getProductId(), line.getPropertyMethodName(), line.getRemark(),
					line.getBasePrice(), line.getBaseDiscount(), line.getBaseCoupon(), line.getGiftReasonText(), line.getStatus(), line.getCouponType());
			OrderDetailData same = byKey.get(key);
			if (same == null) {
				byKey.put(key, line);
				combined.add(line);
			} else {
				// The first line takes the count of each later matching line, which is left out of
				// the result; 2 and then 1 of the same dish give one line of 3.
				same.plusCount(line.getCount());
				same.setTrueAmount();
			}
		}
		return combined;
	}

	/** True (after a toast) when an unsubmitted line's product is no longer on sale. */
	public boolean isExistExceptionOrderDetail(List<OrderDetailData> lines) {
		for (OrderDetailData line : lines) {
			if (line == null || line.getProductId() == 0) {
				continue;
			}
			ProductData product = line.getProductData();
			// Reasons are tried in this order: deleted, sold out, off sale, not offered now.
			String why = product == null ? "已删除" : product.getStatus() == ProductData.STATUS_SELLOUT ? "已售罄" : product.getStatus() != ProductData.STATUS_ONSELL ? "已下架"
					: !productOfferTime(product) ? "暂无供应" : null;
			if (why == null) {
				for (OrderDetailData child : line.getOrderDetailDatas()) {
					// Package parts are checked the same way, one by one; the first problem found
					// ends the check.
					if (isExistExceptionOrderDetail(Collections.singletonList(child))) {
						return true;
					}
				}
				continue;
			}
			// Only the first faulty line gets a toast.
			toast(String.format("【%s】%s，请删除后再提交", line.getProductName(), why));
			return true;
		}
		return false;
	}

	/** True when an order still has a weighed line whose goods are being fetched. */
	public boolean existPickProduct(List<OrderInfoData> orders) {
		for (OrderInfoData order : orders) {
			// A null order counts as having no lines.
			for (OrderDetailData line : order == null ? new ArrayList<OrderDetailData>() : order.getOrderDetailDatas()) {
				if (line != null && line.getCount() > 0 && line.getIsPickProduct() == MixunTableData.TRUE) {
					return true;
				}
			}
		}
		return false;
	}

	/** True when count more gifts would pass the staff member's gift limit for these orders. */
	public boolean isOverMaxGiftCount(int count, StaffAccountData staff, List<OrderInfoData> orders, List<OrderDetailData> unsubmitted) {
		// A limit of 0 or less means no limit.
		if (staff == null || staff.getMaxGiftCount() <= 0) {
			return false;
		}
		int given = OrderInfoData.getAllGiveCount(new ArrayList<>(unsubmitted));
		for (OrderInfoData order : orders) {
			given += order == null ? 0 : OrderInfoData.getAllGiveCount(order.getOrderDetailDatas());
		}
		// With limit 5, 2 gifts unsubmitted and 2 in the orders, asking for 2 more gives 6 and is
		// over; 1 more gives 5 and is not.
		return given + count > staff.getMaxGiftCount();
	}

	public boolean isOverMaxGiftCount(int count, StaffAccountData staff, OrderInfoData order, List<OrderDetailData> unsubmitted) {
		// A null order is treated as no submitted orders.
		return isOverMaxGiftCount(count, staff, order == null ? new ArrayList<>() : Collections.singletonList(order), unsubmitted);
	}

	/** The line's position on the second screen, which lists submitted lines and then unsubmitted ones. */
	public int getTrueSelect(OrderDetailData line, List<OrderDetailData> submitted, List<OrderDetailData> unsubmitted) {
		ArrayList<OrderDetailData> shown = new ArrayList<>();
		for (OrderDetailData data : submitted) {
			if (data != null) {
				shown.add(data);
			}
		}
		for (OrderDetailData data : unsubmitted) {
			if (data != null) {
				shown.add(data);
			}
		}
		// Returns -1 when line is null or not among the non-null lines.
		return line == null ? -1 : shown.indexOf(line);
	}

	/** Whether the product may be sold now: its offer times (weekday 0 = Sunday, HHmm) hold. */
	public boolean productOfferTime(ProductData product) {
		return inUseTime(product == null ? null : product.getOfferTime(), new Date());
	}

	private static boolean inUseTime(List<UseTimeData> times, Date date) {
		// No offer times means always on offer.
		if (times == null || times.isEmpty()) {
			return true;
		}
		Calendar now = Calendar.getInstance();
		now.setTime(date);
		// Calendar counts Sunday as 1, so subtracting 1 gives the 0-based weekday the offer times
		// use.
		int weekday = now.get(Calendar.DAY_OF_WEEK) - 1;
		// For example, 14:35 gives 1435.
		int hhmm = now.get(Calendar.HOUR_OF_DAY) * 100 + now.get(Calendar.MINUTE);
		for (UseTimeData time : times) {
			// A null day list means every day, endTime 0 means no end, and both ends are
			// inclusive: 1100 to 1400 allows 14:00 but not 14:01.
			if ((time.getDate() == null || time.getDate().contains(weekday)) && hhmm >= time.getStartTime()
					&& (time.getEndTime() == 0 || hhmm <= time.getEndTime())) {
				return true;
			}
		}
		return false;
	}

	/** Whether the date falls on a day off (Saturday or Sunday), when "not on holidays" discounts stop. */
	public boolean isHolidayUse(Date date) {
		Calendar day = Calendar.getInstance();
		day.setTime(date);
		// Only Saturdays and Sundays count; no calendar of public holidays is consulted here.
		return day.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;
	}

	/** True when the order already has a finished trade, here or, after a sync, on another device. */
	public boolean isOrderHasCheckouted(OrderInfoData order) {
		if (order == null) {
			return false;
		}
		OrderInfoData stored = db().getOrderInfoTable().findDataById(order.getId());
		// The stored row is preferred, since another device may have checked the order out and
		// synced it.
		long tradeId = stored == null ? order.getTradeId() : stored.getTradeId();
		OrderTradeData trade = tradeId == 0 ? null : db().getOrderTradeTable().findDataById(tradeId);
		// A complete payment counts unless the stored order is marked for re-checkout.
		return trade != null && trade.getPayStatus() == ApplicationConfig.PAY_STATUS_COMPLETE_PAY && (stored == null || stored.getIsReCheckout() == MixunTableData.FALSE);
	}

	// ------------------------------------------------------------------ ordering

	/**
	 * Adds new lines to table orders (the first order unless a line names its own), moves the table
	 * from "opened" to "eating", and sends the lines to the kitchen printers.
	 */
	public void orderSubmit(boolean isLocal, List<OrderInfoData> orders, ArrayList<OrderDetailData> lines, boolean isPrint,
			boolean isPrintSplit, boolean isSync, String ip, boolean isRecheckout) {
		if (orders == null || orders.isEmpty() || lines == null || lines.isEmpty()) {
			return;
		}
		LinkedHashMap<OrderInfoData, ArrayList<OrderDetailData>> byOrder = new LinkedHashMap<>();
		for (OrderDetailData line : lines) {
			// A line goes to its own order when that order is among those given, and otherwise to
			// the first order.
			OrderInfoData order = line.getOrderInfoData() != null && orders.contains(line.getOrderInfoData()) ? line.getOrderInfoData() : orders.get(0);
			// The LinkedHashMap keeps orders in the order their first lines appeared, which sets
			// the printing order.
			byOrder.computeIfAbsent(order, key -> new ArrayList<>()).add(line);
		}
		for (Map.Entry<OrderInfoData, ArrayList<OrderDetailData>> entry : byOrder.entrySet()) {
			OrderInfoData order = entry.getKey();
			saveDetails(order, entry.getValue(), cateSM.getUserId());
			// A paid order or a re-checkout counts this round as a re-checkout round; otherwise it
			// counts as an ordinary order round.
			if (order.getTradeId() != 0 || isRecheckout) {
				order.plusRecheckoutCount();
			} else {
				order.plusOrderCount();
			}
			db().getOrderInfoTable().update(order);
			SubbranchTableData table = order.getModuleKey().equals("eatIn") ? cateSM.findSubbranchTableData(order.getTableId()) : null;
			// Only a table still at "opened" moves to eating; tables further on are left alone.
			if (table != null && table.getStatus() == ApplicationConfig.TABLE_STATUS_ORDER) {
				table.setStatus(ApplicationConfig.TABLE_STATUS_EATING);
				saveTable(table);
			}
			// switch_un_print turns off kitchen slips for every order in the call.
			if (isPrint && !CateXmlConfig.getUserConfig().getBoolean("switch_un_print", false)) {
				printer().printOrder(order, entry.getValue(), staffName(), ip);
			}
		}
		if (isSync) {
			CateAppManager.getInstance().syncCurrentControl();
		}
	}

	/** A takeout order taken at the counter: accepted at once, unpaid, printed for delivery. */
	public void takeoutOrderSubmit(OrderTradeData trade, OrderInfoData order, ArrayList<OrderDetailData> lines, StaffAccountData staff,
			String ip, String remark) {
		order.setModuleKey("takeOut");
		order.setDeliverStatus(ApplicationConfig.DELIVER_STATUS_HAVE_ORDERED);
		order.setUserId(staff.getId());
		order.setUsername(staff.getRealName());
		// An empty remark keeps the one the order already has.
		if (!remark.isEmpty()) {
			order.setRemark(remark);
		}
		// The order and its lines are saved first, so the trade copies the re-totalled amounts.
		submitNewOrder(order, lines, staff.getId());
		trade.setModuleKey("takeOut");
		trade.setUserId(staff.getId());
		trade.setUserName(staff.getRealName());
		trade.setWorkRecordId(cateSM.getWorkRecordDataId());
		trade.setProductCount(order.getProductCount());
		trade.setProductRealAmount(order.getProductAmount());
		trade.setFreight(order.getFreight());
		trade.setPackageAmount(order.getPackageAmount());
		trade.setPayableAmount(order.getAllTruePrice());
		trade.setTradeStatus(4);
		// The trade is stored first so its id can be put on the order, which is then saved again.
		db().getOrderTradeTable().addData(trade);
		order.setTradeId(trade.getId());
		db().getOrderInfoTable().update(order);
		printer().printTakeOutOrder(order, trade, ip);
	}

	/** A self-take order taken at the counter: accepted, paid at pickup, its kitchen slip printed. */
	public void takeselfOrderSubmit(OrderInfoData order, ArrayList<OrderDetailData> lines, StaffAccountData staff) {
		order.setModuleKey("selfTake");
		order.setDeliverStatus(ApplicationConfig.DELIVER_STATUS_HAVE_ORDERED);
		order.setUserId(staff.getId());
		order.setUsername(staff.getRealName());
		submitNewOrder(order, lines, staff.getId());
		printer().printSelfTakeSplitOrder(order, lines, "");
	}

	private void submitNewOrder(OrderInfoData order, ArrayList<OrderDetailData> lines, long userId) {
		// Always uses the current shift. A new order (id 0) is stored before its lines so they can
		// take its id.
		order.setWorkRecordId(cateSM.getWorkRecordDataId());
		if (order.getId() == 0) {
			db().getOrderInfoTable().addData(order);
		}
		saveDetails(order, lines, userId);
		// One ordering round is counted after the lines are saved.
		order.plusOrderCount();
		db().getOrderInfoTable().update(order);
	}

	public void fastOrderSubmit(OrderInfoData order, boolean isLocal, ArrayList<OrderDetailData> lines, int peopleCount,
			SubbranchTableData table, long userId, int deviceType, boolean isPrint) {
		// Delegates as not take-away.
		fastOrderSubmit(order, isLocal, lines, peopleCount, table, userId, deviceType, isPrint, MixunTableData.FALSE);
	}

	/** Pay-first counter: the order (new when null) gets its lines and waits for payment (deliver status 2); checkout takes it next. */
	public OrderInfoData fastOrderSubmit(OrderInfoData order, boolean isLocal, ArrayList<OrderDetailData> lines, int peopleCount,
			SubbranchTableData table, long userId, int deviceType, boolean isPrint, int isTakeAway) {
		if (order == null) {
			order = createOrderInfoData("eatIn");
		}
		order.setUserId(userId);
		order.setDeviceType(deviceType);
		order.setPeopleCount(peopleCount);
		order.setIsTakeAway(isTakeAway);
		// Eat type 2 for take-away, 1 for eating in.
		order.setEatType(isTakeAway == MixunTableData.TRUE ? 2 : 1);
		order.setDeliverStatus(2);
		if (table != null) {
			order.setTableId(table.getId());
			order.setTableName(table.getTableName());
			order.setSubbranchFloorId(table.getFloorId());
		}
		submitNewOrder(order, lines, userId);
		// The current orders become this order alone, and any cached detail list for it is dropped
		// so it is read afresh.
		cateSM.getCurOrderInfoDatas().clear();
		cateSM.getCurOrderInfoDatas().add(order);
		cateSM.getOrderDetailDataHsahMap().remove(order.getId());
		// Nothing prints when there are no lines or switch_un_print is on.
		if (isPrint && !lines.isEmpty() && !CateXmlConfig.getUserConfig().getBoolean("switch_un_print", false)) {
			printer().printOrder(order, lines, staffName(), "");
		}
		return order;
	}

	/** Held dishes (status 3) are released to the kitchen. */
	public void callUpDish(ArrayList<OrderDetailData> lines) {
		LinkedHashMap<OrderInfoData, ArrayList<OrderDetailData>> byOrder = new LinkedHashMap<>();
		for (OrderDetailData line : lines) {
			// Every line given is released in memory, but only saved lines (id not 0) are written
			// and printed.
			line.setStatus(ApplicationConfig.ORDER_DETAIL_STATUS_OTHER);
			if (line.getId() != 0) {
				db().getOrderDetailTable().update(line);
				OrderInfoData order = orderOf(line, cateSM.getCurOrderInfoDatas());
				if (order != null) {
					byOrder.computeIfAbsent(order, key -> new ArrayList<>()).add(line);
				}
			}
		}
		// One slip per order, in the order the orders were first met.
		byOrder.forEach((order, called) -> printer().printOrder(order, called, staffName(), ""));
	}

	/** The chosen unsubmitted dishes are held (status 3); the others of the list are not. */
	public void handUpDish(ArrayList<OrderDetailData> candidates, ArrayList<OrderDetailData> chosen) {
		for (OrderDetailData line : candidates) {
			// Nothing is saved here; the statuses travel with the lines when they are submitted.
			line.setStatus(chosen.contains(line) ? ApplicationConfig.ORDER_DETAIL_STATUS_HANG_UP : ApplicationConfig.ORDER_DETAIL_STATUS_OTHER);
		}
	}

	/** Returns dishes: each line's applyCancelCount moves to its cancelled count, with a cancel slip. */
	public void cancelProduct(List<OrderInfoData> orders, ArrayList<OrderDetailData> lines, boolean isPrint, String ip, boolean isSync) {
		// The slip is printed from copies before the counts change, so it still shows what is
		// being returned.
		if (isPrint) {
			for (OrderDetailData line : lines) {
				// the cancel slip reads the table from the line's order
				line.setOrderInfoData(orderOf(line, orders));
			}
			printer().printCancelProduct(copies(lines), staffName());
		}
		for (OrderDetailData line : lines) {
			// Capped at the line's count, e.g. 5 asked of 3 returns 3.
			int cancel = Math.min(line.getApplyCancelCount(), line.getCount());
			line.plusCancelCount(cancel);
			line.minusCount(cancel);
			line.setApplyCancelCount(0);
			line.setReturnTime(MXUtilsDateTime.getCurrentTimestamp());
			line.setTrueAmount();
			db().getOrderDetailTable().update(line);
		}
		// The owning orders are re-totalled once the lines are written.
		saveOrdersOf(lines, orders);
		for (OrderInfoData order : orders) {
			SubbranchTableData table = order == null ? null : cateSM.findSubbranchTableData(order.getTableId());
			// An eating table whose order has nothing left goes back to opened.
			if (table != null && table.getStatus() == ApplicationConfig.TABLE_STATUS_EATING && order.getProductCount() == 0) {
				table.setStatus(ApplicationConfig.TABLE_STATUS_ORDER);
				saveTable(table);
			}
		}
		if (isSync) {
			CateAppManager.getInstance().syncCurrentControl();
		}
	}

	public void mainCancelProduct(List<OrderInfoData> orders, ArrayList<OrderDetailData> lines, String ip, boolean isPrint) {
		// This form always syncs the screens.
		cancelProduct(orders, lines, isPrint, ip, true);
	}

	/** Part of a paid takeout order is returned: the dishes become refunded and the money a refund row. */
	public void takeoutCancelProduct(List<OrderInfoData> orders, ArrayList<OrderDetailData> lines, String ip, BigDecimal backAmount,
			String reason, boolean isPrint) {
		if (isPrint) {
			for (OrderDetailData line : lines) {
				// the return slip reads the order from the line, and prints nothing without it
				line.setOrderInfoData(orderOf(line, orders));
			}
			printer().printCancelProduct(copies(lines), staffName());
		}
		for (OrderDetailData line : lines) {
			int back = Math.min(line.getApplyCancelCount(), line.getCount());
			// The pieces become refunded rather than cancelled, and sumarryWorker and byProduct
			// count the two separately.
			line.plusRefundCount(back);
			line.minusCount(back);
			line.setApplyCancelCount(0);
			line.setReturnTime(MXUtilsDateTime.getCurrentTimestamp());
			line.setTrueAmount();
			db().getOrderDetailTable().update(line);
		}
		saveOrdersOf(lines, orders);
		// The money goes back on the first order's trade only, and only when backAmount is above
		// zero.
		OrderInfoData order = orders.get(0);
		OrderTradeData trade = order.getTradeId() == 0 ? null : db().getOrderTradeTable().findDataById(order.getTradeId());
		if (trade != null && backAmount.compareTo(zero()) > 0) {
			// The refund uses the trade's pay type list as stored, e.g. "wx" or "cash,wx".
			addRefund(trade, trade.getPayTypeList(), backAmount);
		}
		CateAppManager.getInstance().syncCurrentControl();
	}

	private OrderRefundData addRefund(OrderTradeData trade, String payType, BigDecimal amount) {
		OrderRefundData refund = new OrderRefundData();
		refund.setTradeId(trade.getId());
		refund.setUserId(cateSM.getUserId());
		refund.setWorkRecordId(cateSM.getWorkRecordDataId());
		refund.setModuleKey(trade.getModuleKey());
		refund.setPayType(payType);
		// The absolute value is stored, so settle's negative refundAmount gives a positive fee.
		refund.setRefundFee(amount.abs());
		db().getOrderRefundTable().addData(refund);
		return refund;
	}

	/** The line's temporary discount (baseDiscountTmp) becomes its discount. */
	public void changeBaseDiscount(List<OrderInfoData> orders, OrderDetailData line) {
		// The hand-changed flag keeps this discount when the line is rebuilt from its product.
		line.setBaseDiscount(line.getBaseDiscountTmp());
		line.setIsHandChanged(MixunTableData.TRUE);
		saveChangedLine(orders, line);
	}

	/** The line's temporary coupon (baseCouponTmp) becomes its coupon. */
	public void changeBaseCoupon(List<OrderInfoData> orders, OrderDetailData line) {
		line.setBaseCoupon(line.getBaseCouponTmp());
		line.setIsHandChanged(MixunTableData.TRUE);
		saveChangedLine(orders, line);
	}

	private void saveChangedLine(List<OrderInfoData> orders, OrderDetailData line) {
		price(line);
		// An unsaved line (id 0) is only re-priced; it is written when it is submitted.
		if (line.getId() != 0) {
			db().getOrderDetailTable().update(line);
			saveOrdersOf(Collections.singletonList(line), orders);
		}
	}

	/** giveCount pieces of a line become a gift line (coupon type 2), split off when not the whole line. */
	public void giveOrder(List<OrderInfoData> orders, OrderDetailData line, StaffAccountData staff) {
		int give = Math.min(line.getGiveCount(), line.getCount());
		// Nothing is given when giveCount is 0 or less.
		if (give <= 0) {
			return;
		}
		OrderDetailData gift = line;
		// When only part of a line is given, the line keeps the rest and is saved: count 5 with 2
		// given leaves 3 and makes a new gift line of 2.
		if (give < line.getCount()) {
			line.minusCount(give);
			line.setGiveCount(0);
			saveChangedLine(orders, line);
			gift = copyLine(line, give);
		}
		// couponType 2 is what recount and the discount code use to leave the line out of the
		// amounts.
		gift.setCouponType(2);
		gift.setGiveCount(give);
		gift.setIsHandChanged(MixunTableData.TRUE);
		gift.setTrueAmount();
		OrderInfoData order = orderOf(line, orders);
		// The gift is saved only for a saved line with a known order; for an unsaved line the
		// change stays in memory.
		if (line.getId() != 0 && order != null) {
			saveDetails(order, Collections.singletonList(gift), staff.getId());
			db().getOrderInfoTable().update(order);
		}
	}

	/**
	 * Pay-first counter, a saved line changed: type 1 rewrites its properties and methods; countDiff
	 * more pieces go to the kitchen, fewer go as a cancel slip.
	 */
	public void payEatOrderDetailOperation(OrderInfoData order, OrderDetailData line, int type, int countDiff) {
		// When properties and methods change, the line's stored rows are marked deleted before the
		// line is saved again.
		if (type == ApplicationConfig.PAY_EAT_OPERATION_TYPE_METHOD_PROPERTY) {
			for (OrderDetailPropertyData property : db().getOrderDetailPropertyTable().findDataByOrderDetailId(line.getId())) {
				property.setIsDelete(MixunTableData.TRUE);
				db().getOrderDetailPropertyTable().update(property);
			}
			for (OrderDetailMethodData method : db().getOrderDetailMethodTable().findDataByOrderDetailId(line.getId())) {
				method.setIsDelete(MixunTableData.TRUE);
				db().getOrderDetailMethodTable().update(method);
			}
		}
		saveLine(order, line, line.getParentId(), cateSM.getUserId());
		// Package parts follow the line's deleted flag.
		for (OrderDetailData child : line.getOrderDetailDatas()) {
			child.setIsDelete(line.getIsDelete());
			db().getOrderDetailTable().update(child);
		}
		recount(order);
		db().getOrderInfoTable().update(order);
		// With more pieces, a copy holding only the extra count goes to the kitchen.
		if (countDiff > 0) {
			printer().printOrder(order, new ArrayList<>(Collections.singletonList(copyLine(line, countDiff))), staffName(), "");
		} else if (countDiff < 0) {
			// With fewer pieces, the cancel slip's copy gets applyCancelCount -countDiff:
			// countDiff -3 with count now 2 gives a copy of count 5 that returns 3.
			OrderDetailData cancelled = copyLine(line, line.getCount() - countDiff);
			cancelled.setApplyCancelCount(-countDiff);
			cancelled.setOrderInfoData(order);
			printer().printCancelProduct(new ArrayList<>(Collections.singletonList(cancelled)), staffName());
		}
		CateAppManager.getInstance().syncCurrentControl();
	}

	/** Pay-first counter: the order's saved lines (already marked deleted) are removed together. */
	public void payEatClearList(OrderInfoData order, ArrayList<OrderDetailData> lines) {
		for (OrderDetailData line : lines) {
			// The whole count is marked as returned, so the slip lists every piece.
			line.setApplyCancelCount(line.getCount());
			line.setOrderInfoData(order);
			for (OrderDetailData child : line.getOrderDetailDatas()) {
				child.setIsDelete(MixunTableData.TRUE);
				db().getOrderDetailTable().update(child);
			}
			db().getOrderDetailTable().update(line);
		}
		// The lines themselves are printed here, not copies.
		printer().printCancelProduct(new ArrayList<>(lines), staffName());
		recount(order);
		db().getOrderInfoTable().update(order);
	}

	/** A staff member's authorisation (discount, gift, ...) is kept and uploaded. */
	public void addStaffAuthorizationRecords(StaffAuthorizationRecordsData record) {
		if (record != null) {
			db().getStaffAuthorizationRecordsTable().addData(record);
		}
	}

	/** A platform order's privileges (line price minus the price charged) go on its trade. */
	public void orderDiscountAmount(OrderTradeData trade, ArrayList<OrderDetailData> lines) {
		BigDecimal discount = zero();
		for (OrderDetailData line : lines) {
			// Each line adds (discount + coupon privilege) × count, e.g. (1.00 + 0.50) × 2 = 3.00.
			discount = discount.add(line.getDiscountPrivilege().add(line.getCouponPrivilege()).multiply(BigDecimal.valueOf(line.getCount())));
		}
		trade.setOrderDiscountAmount(discount);
	}

	// ------------------------------------------------------------------ checkout and payment

	/** Eat-in checkout (online method 1 tables, self-take): null when the order is already paid. */
	public OrderTradeData checkOut(VoidCheckoutData checkoutData, boolean isPrint, String ip, boolean isSync) {
		// Prints no kitchen slips for unsaved lines and opens no drawer.
		return settle(checkoutData, ip, isPrint, false, isSync);
	}

	/** Checkout of orders without tables (online method 2, pay-first counter). */
	public OrderTradeData fastCheckout(VoidCheckoutData checkoutData, String ip, boolean isPrint, boolean isPrintOrder, boolean isOpenCashBox,
			boolean isSync) {
		// The drawer opens before the trade is saved.
		openCashBox(isOpenCashBox);
		return settle(checkoutData, ip, isPrint, isPrintOrder, isSync);
	}

	/** Fast-food and collection checkout: the order and its lines may not be saved yet. */
	public OrderTradeData fastFoodCheckout(VoidCheckoutData checkoutData, String ip, boolean isPrint, boolean isPrintOrder, boolean isOpenCashBox,
			boolean isSync) {
		openCashBox(isOpenCashBox);
		return settle(checkoutData, ip, isPrint, isPrintOrder, isSync);
	}

	/** The cash drawer opens when the screen asks for it, before the checkout is saved, as the screens open it themselves. */
	private void openCashBox(boolean isOpenCashBox) {
		if (isOpenCashBox) {
			printer().openCashBox();
		}
	}

	/**
	 * Writes a paid trade for the orders: its amounts, pay details, refund and credit records, the
	 * orders finished, the member's points, the tables freed or marked paid, and the receipt.
	 */
	private synchronized OrderTradeData settle(VoidCheckoutData data, String ip, boolean isPrint, boolean isPrintOrder, boolean isSync) {
		ArrayList<OrderInfoData> orders = data.getOrderInfoDatas();
		// Nothing is settled without a first order.
		if (orders == null || orders.isEmpty() || orders.get(0) == null) {
			return null;
		}
		OrderInfoData first = orders.get(0);
		// Only a first checkout (tradeId 0) is refused for an order already paid; a re-checkout
		// passes.
		if (data.getTradeId() == 0 && isOrderHasCheckouted(first)) {
			return null;
		}
		// Uses the staff member from the checkout, else the logged-in one. It may still be null,
		// which the lines below turn into 0 and "".
		StaffAccountData staff = data.getStaffAccountData() != null ? data.getStaffAccountData() : cateSM.getCurStaffAccountData();
		for (OrderInfoData order : orders) {
			// Lines never saved are collected before the order may be added, then saved under it
			// and optionally sent to the kitchen.
			ArrayList<OrderDetailData> unsaved = new ArrayList<>();
			for (OrderDetailData line : order.getOrderDetailDatas()) {
				if (line != null && line.getId() == 0) {
					unsaved.add(line);
				}
			}
			if (order.getId() == 0) {
				db().getOrderInfoTable().addData(order);
			}
			saveDetails(order, unsaved, staff == null ? 0 : staff.getId());
			if (isPrintOrder && !unsaved.isEmpty() && !CateXmlConfig.getUserConfig().getBoolean("switch_un_print", false)) {
				printer().printOrder(order, unsaved, staffName(), ip);
			}
		}
		// A trade passed in, such as the pending trade of a scan payment, is reused; otherwise a
		// new one is built.
		OrderTradeData trade = data.getOrderTradeData() != null ? data.getOrderTradeData() : new OrderTradeData();
		// A re-checkout under a new trade remembers the old trade's id.
		if (data.getTradeId() != 0 && data.getTradeId() != trade.getId()) {
			trade.setOldTradeId(data.getTradeId());
		}
		int people = 0;
		int products = 0;
		// People and products are summed over all orders; the amounts come from the checkout data.
		for (OrderInfoData order : orders) {
			people += order.getPeopleCount();
			products += order.getProductCount();
		}
		// Paid minus change. The trade's income is this value, but never less than the amount due
		// and never below zero: cash 100 with 42 change on 58 due gives 58, and a wallet payment
		// with 0 typed also gives 58.
		BigDecimal income = data.getAllPayAmount().subtract(data.getChangeAmount());
		trade.setModuleKey(first.getModuleKey());
		trade.setTableName(first.getTableName());
		trade.setUserId(staff == null ? 0 : staff.getId());
		trade.setUserName(staff == null ? "" : staff.getRealName());
		trade.setWorkRecordId(data.getWorkRecordId() != 0 ? data.getWorkRecordId() : cateSM.getWorkRecordDataId());
		trade.setMemberId(data.getMemberId());
		trade.setPeopleCount(people);
		trade.setProductCount(products);
		trade.setRemark(first.getRemark());
		if (data.getDictReasonData() != null) {
			// the reason a free order was given (CheckoutOrderFreeController)
			trade.setReasonId(data.getDictReasonData().getId());
			trade.setReason(data.getDictReasonData().getReason());
		}
		trade.setProductRealAmount(data.getAllAmount());
		// The discount arrives in percent, e.g. 85 is stored as 0.85.
		trade.setOrderDiscount(data.getCurDiscount().divide(MXUtilsBigDecimal.getBigDecimal("100"), 2, RoundingMode.HALF_UP));
		trade.setOrderDiscountAmount(data.getDiscountPrivilege());
		trade.setOrderCouponAmount(data.getCouponPrivilege());
		trade.setOrderZeroAmount(data.getMaLingPrivilege());
		trade.setServerAmount(first.getServerAmount());
		trade.setFreight(first.getFreight());
		trade.setPackageAmount(first.getPackageAmount());
		trade.setPayableAmount(data.getShouldAmount());
		trade.setReceiveAmount(data.getAllPayAmount());
		trade.setChangeAmount(data.getChangeAmount());
		// What the trade received: a wallet or credit payment is not typed on the screen (allPayAmount 0) and still pays what is due.
		trade.setIncomeAmount(income.max(data.getShouldAmount()).max(zero()));
		trade.setPaidAmount(data.getPaidAmount());
		trade.setPayStatus(ApplicationConfig.PAY_STATUS_COMPLETE_PAY);
		trade.setTradeStatus(ApplicationConfig.TRADE_STATUS_COMPLETE);
		ArrayList<OrderTradeDetailData> details = data.getTradeDetailDatas() == null ? new ArrayList<>() : data.getTradeDetailDatas();
		StringBuilder payTypes = new StringBuilder();
		// Distinct pay types are kept in first-seen order, e.g. cash, wx, cash gives "cash,wx".
		// The commas added on both sides stop "wx" from matching inside another type's name.
		for (OrderTradeDetailData detail : details) {
			if (("," + payTypes + ",").indexOf("," + detail.getPayType() + ",") < 0) {
				payTypes.append(payTypes.length() == 0 ? "" : ",").append(detail.getPayType());
			}
		}
		// With no details, the checkout's single pay type is used.
		trade.setPayTypeList(payTypes.length() == 0 ? data.getPayType() : payTypes.toString());
		// A new trade is added. An existing one goes through addOrUpdateIncludeDelete, which also
		// reaches a row marked deleted.
		if (trade.getId() == 0) {
			db().getOrderTradeTable().addData(trade);
		} else {
			db().getOrderTradeTable().addOrUpdateIncludeDelete(trade);
		}
		// The saved trade is handed back on the checkout data for the caller.
		data.setOrderTradeData(trade);
		for (OrderTradeDetailData detail : details) {
			detail.setTradeId(trade.getId());
			detail.setModuleKey(trade.getModuleKey());
			// A detail without its own member takes the checkout's member; only new details (id 0)
			// are added.
			detail.setMemberId(detail.getMemberId() == 0 ? data.getMemberId() : detail.getMemberId());
			if (detail.getId() == 0) {
				db().getOrderTradeDetailTable().addData(detail);
			}
		}
		// A negative refundAmount gives a refund row for its absolute value, by the pay model's
		// type or by cash.
		if (data.getRefundAmount().compareTo(zero()) < 0) {
			addRefund(trade, data.getPayModelData() == null ? "cash" : data.getPayModelData().getPayType(), data.getRefundAmount());
		}
		if (data.getCreditRecordData() != null) {
			data.getCreditRecordData().setTradeId(trade.getId());
			db().getCreditRecordTable().addOrUpdate(data.getCreditRecordData());
		}
		// Card payments of this checkout, kept by the checkout screens, point at the new trade.
		for (UnionRecordData record : cateSM.getUnionRecordHashMap().values()) {
			// Card payment records are pointed at this trade and the first order. The map is then
			// emptied, so the next checkout starts clean.
			record.setTradeNumber(String.valueOf(trade.getId()));
			record.setOrderId(first.getId());
			db().getUnionRecordTable().update(record);
		}
		cateSM.getUnionRecordHashMap().clear();
		for (OrderInfoData order : orders) {
			order.setTradeId(trade.getId());
			order.setMemberId(data.getMemberId());
			order.setPayStatus(ApplicationConfig.PAY_STATUS_COMPLETE_PAY);
			// Eat-in orders are delivered at checkout; other modules keep their delivery status.
			order.setDeliverStatus(order.getModuleKey().equals("eatIn") ? ApplicationConfig.DELIVER_STATUS_COMPLETE : order.getDeliverStatus());
			order.setIsDelete(MixunTableData.FALSE);
			order.setIsReCheckout(MixunTableData.FALSE);
			order.setPaidInfo("");
			order.setEndTime();
			order.setCheckoutTime(MXUtilsDateTime.getCurrentTimestamp());
			order.setIncomeAmount(trade.getIncomeAmount());
			db().getOrderInfoTable().update(order);
		}
		if (data.getRecordsData() != null) {
			data.getRecordsData().setOrderId(first.getId());
			data.getRecordsData().setTradeId(trade.getId());
			addStaffAuthorizationRecords(data.getRecordsData());
		}
		// Points are earned only when a point rule exists and a member paid.
		MemberPointRule rule = db().getMemberPointRuleTable().getFirstData();
		if (rule != null && data.getPayMember() != null) {
			calculateMemberPoint(rule, trade, data.getPayMember(), false);
		}
		// Tables are updated only for eat-in under online method 1.
		if (first.getModuleKey().equals("eatIn") && cateSM.getCurSubbranchSettingData().getOnlineMethod() == 1) {
			SubbranchTableData table = cateSM.findSubbranchTableData(first.getTableId());
			if (table != null) {
				tableAfterCheckout(table);
			}
		}
		// Any pending online payment under this trade id is dropped.
		cateSM.getOnlinePayCheckoutDataMap().remove(trade.getId());
		if (isPrint && !CateXmlConfig.getUserConfig().getBoolean("switch_un_print_checkout_order", false)) {
			// The receipt gets orders read back from the table, with copies of their lines.
			printer().printCheckout(trade, orderCopies(orders), data.getPayMember(), ip);
		}
		if (isSync) {
			CateAppManager.getInstance().syncCurrentControl();
		}
		return trade;
	}

	public void onlinePaySubmit(Stage stage, String code, String userName, BigDecimal amount, long tradeId, long orderId, String payType,
			String moduleKey) {
		OnlinePayData payData = new OnlinePayData();
		payData.setTradeId(tradeId);
		payData.setOrderId(orderId);
		payData.setWxPayTotal(MXUtilsBigDecimal.bigDecimal2String_2(amount));
		payData.setAuthCode(code);
		payData.setUsername(userName);
		payData.setPayType(payType);
		payData.setModuleKey(moduleKey);
		// The check comes after the pay data is built but before any dialog, so a lost connection
		// gives only the toast.
		if (isServerDisconnected()) {
			toast("与服务器的连接已经断开，不能扫码支付");
			return;
		}
		// the waiting dialog shows before the request goes, so the answer (@12) finds it
		runAndWait(() -> CateDialogHelper.showDialog(OnlinePayStatusController.class).showPayInfo(stage, payData).initPaying());
		// Sent after runAndWait returns, so the dialog is already open when the answer arrives.
		send2Server(SocketAction4Internet.ACTION_ONLINE_PAY, payData);
	}

	/** Sends a scanned payment code to the cloud (action 12); the answer comes back as action 12 too. */
	public void onlinePaySubmit(String code, String userName, BigDecimal amount, long tradeId, long orderId, String payType, String moduleKey) {
		onlinePaySubmit(null, code, userName, amount, tradeId, orderId, payType, moduleKey);
	}

	/** A scan payment went through: a part payment is added on the checkout screen, a whole one checks out. */
	public void wxScanCodePaySuccess(VoidCheckoutData data, OnlinePayResultData result, String ip, boolean isPrintTotal) {
		data.setIsQueried(MixunTableData.TRUE);
		// The trade id comes from the checkout's trade when there is one, else from tradeId.
		long tradeId = data.getOrderTradeData() == null ? data.getTradeId() : data.getOrderTradeData().getId();
		cateSM.getOnlinePayCheckoutDataMap().remove(tradeId);
		// A part payment only adds to the open checkout screen; no trade is written here.
		if (data.isHybridPay()) {
			addPaidOnScreen(data.getPayType(), data.getShouldAmount(), data.getPayMember(), tradeId);
			return;
		}
		// Without pay details, the whole amount due becomes one cashier detail of the checkout's
		// pay type.
		if (data.getTradeDetailDatas() == null || data.getTradeDetailDatas().isEmpty()) {
			OrderTradeDetailData detail = new OrderTradeDetailData();
			detail.setPayType(data.getPayType());
			detail.setCashType(ApplicationConfig.CASH_TYPE_CASHIER);
			detail.setAmount(data.getShouldAmount());
			data.setTradeDetailDatas(new ArrayList<>(Collections.singletonList(detail)));
		}
		// An empty ip falls back to the one kept with the checkout.
		String printIp = ip == null || ip.isEmpty() ? data.getIp() : ip;
		// Tables are involved only for eat-in under online method 1, which checks out through
		// checkOut.
		boolean hasTable = data.getOrderInfoDatas().get(0).getModuleKey().equals("eatIn") && cateSM.getCurSubbranchSettingData().getOnlineMethod() == 1;
		// Other orders use fastCheckout, which prints kitchen slips for unsaved lines and does not
		// open the drawer.
		OrderTradeData trade = hasTable ? checkOut(data, isPrintTotal, printIp, true) : fastCheckout(data, printIp, isPrintTotal, true, false, true);
		if (trade != null) {
			// The screen changes only when a trade was written: the waiting dialog shows success,
			// or, when it is not showing, the main pane returns.
			Platform.runLater(() -> {
				OnlinePayStatusController status = MXController
						.getController(OnlinePayStatusController.class);
				if (status != null && status.isShowing()) {
					status.intPaySuccess();
				} else {
					CateAppManager.getInstance().go2MainPane();
				}
			});
		}
	}

	/** The open checkout screen records a part payment (hybrid pay) and the waiting dialog closes. */
	private void addPaidOnScreen(String payType, BigDecimal amount, MemberInfoData member, long tradeId) {
		Platform.runLater(() -> {
			LoadingDialog.close();
			OnlinePayStatusController status = MXController
					.getController(OnlinePayStatusController.class);
			if (status != null && status.isShowing()) {
				status.hybirdPaySuccess();
			}
			PayEatCheckoutController payEat = MXController.getController(PayEatCheckoutController.class);
			CheckoutController checkout = MXController.getController(CheckoutController.class);
			MainFastFoodController fastFood = MXController.getController(MainFastFoodController.class);
			// The open pay-first dialog comes first, then the checkout pane when it is the current
			// one, then the fast-food pane if it exists.
			if (payEat != null && payEat.isShowing()) {
				payEat.addPayType(payType, amount, member, tradeId, 0);
			} else if (checkout != null && CateAppManager.getInstance().getCurrentController() == checkout) {
				checkout.addPayType(payType, amount, member, tradeId, 0);
			} else if (fastFood != null) {
				fastFood.addPayType(payType, amount, member, tradeId, 0);
			}
		});
	}

	/** A scan payment failed or was given up: its pending checkout is dropped with its empty trade. */
	public void onlineScanCodePayFail(VoidCheckoutData data) {
		OrderTradeData trade = data.getOrderTradeData();
		if (trade == null) {
			return;
		}
		cateSM.getOnlinePayCheckoutDataMap().remove(trade.getId());
		// Only an unpaid trade with no payment details is deleted, so a trade that already took
		// part of the money stays.
		if (trade.getPayStatus() != ApplicationConfig.PAY_STATUS_COMPLETE_PAY && db().getOrderTradeDetailTable().findDataByTradeId(trade.getId()).isEmpty()) {
			trade.setIsDelete(MixunTableData.TRUE);
			db().getOrderTradeTable().addOrUpdateIncludeDelete(trade);
		}
	}

	/** A wallet payment went through (action 6006): a part payment or the whole checkout. */
	public VoidCheckoutData memberPaySuccess(long tradeId, String remainAmount, String username, boolean isPrint, String userAccount) {
		VoidCheckoutData data = cateSM.getOnlinePayCheckoutDataMap().get(tradeId);
		// An answer for a trade not pending here, for example one already handled, is ignored.
		if (data == null) {
			return null;
		}
		if (data.getPayMember() != null) {
			// The member's balance after payment arrives as text; blank reads as 0.
			data.getPayMember().setRemainAmount(decimal(remainAmount));
		}
		if (data.isHybridPay()) {
			cateSM.getOnlinePayCheckoutDataMap().remove(tradeId);
			// The screen is updated only when userAccount is empty.
			if (userAccount.isEmpty()) {
				addPaidOnScreen("member_wallet", data.getShouldAmount(), data.getPayMember(), tradeId);
			}
			return data;
		}
		// The same choice as for scan payments.
		boolean hasTable = data.getOrderInfoDatas().get(0).getModuleKey().equals("eatIn") && cateSM.getCurSubbranchSettingData().getOnlineMethod() == 1;
		if (hasTable) {
			checkOut(data, isPrint, data.getIp(), true);
		} else {
			fastCheckout(data, data.getIp(), isPrint, true, false, true);
		}
		if (userAccount.isEmpty()) {
			Platform.runLater(() -> {
				LoadingDialog.close();
				// Under online method 3 the current pane stays.
				if (CateSerializableManager.getInstance().getCurSubbranchSettingData().getOnlineMethod() != 3) {
					CateAppManager.getInstance().go2MainPane();
				}
			});
		}
		return data;
	}

	public void memberPayFail(long tradeId) {
		VoidCheckoutData data = cateSM.getOnlinePayCheckoutDataMap().get(tradeId);
		if (data != null) {
			onlineScanCodePayFail(data);
		}
	}

	// ------------------------------------------------------------------ credit (on account) repayment

	public void creditBackWxPay(BigDecimal payAmount, BigDecimal orderAmount, String discount, CreditRecordData record,
			StaffAuthorizationRecordsData authorization) {
		creditBackOnline("wx", "微信扫码支付", payAmount, orderAmount, discount, record, authorization);
	}

	public void creditBackAliPay(BigDecimal payAmount, BigDecimal orderAmount, String discount, CreditRecordData record,
			StaffAuthorizationRecordsData authorization) {
		creditBackOnline("alipay", "支付宝扫码支付", payAmount, orderAmount, discount, record, authorization);
	}

	/** A repayment by the member's wallet: the cloud charges it (6006, module credit). */
	public void creditBackMemberPay(MemberInfoData member, BigDecimal payAmount, BigDecimal orderAmount, String discount, CreditRecordData record,
			StaffAuthorizationRecordsData authorization) {
		// The pending trade is written and kept before the request goes out; when offline, only a
		// toast follows.
		VoidCheckoutData data = creditCheckoutData("member_wallet", payAmount, orderAmount, discount, record, authorization);
		data.setPayMember(member);
		data.setMemberId(member.getId());
		ActionMemberPay pay = new ActionMemberPay();
		pay.setMemberId(member.getId());
		pay.setPayAmount(MXUtilsBigDecimal.bigDecimal2String_2(payAmount));
		pay.setUsername(staffName());
		pay.setUserId(cateSM.getUserId());
		// The cloud's answer names this trade id, which creditMemberPaySuccess looks up.
		pay.setTradeId(data.getOrderTradeData().getId());
		pay.setModuleKey("credit");
		if (!send2Server(SocketAction4Internet.MEMBER_PAY_TIMELY, pay)) {
			toast("与服务器的连接已经断开，不能会员支付");
		}
	}

	private void creditBackOnline(String payType, String title, BigDecimal payAmount, BigDecimal orderAmount, String discount,
			CreditRecordData record, StaffAuthorizationRecordsData authorization) {
		// The scan dialog is built on the FX thread. The pending trade is created only after a
		// code is scanned successfully.
		Platform.runLater(() -> CateDialogHelper.showDialog(ScanCodePayController.class)
				.setData(payAmount, title, payType, record.getId(), "credit").setScanSuccessLintener((code, isSuccess) -> {
					if (isSuccess) {
						VoidCheckoutData data = creditCheckoutData(payType, payAmount, orderAmount, discount, record, authorization);
						// The credit record's id goes in the order id field, with module "credit".
						onlinePaySubmit(code, staffName(), payAmount, data.getOrderTradeData().getId(), record.getId(), payType, "credit");
					}
				}));
	}

	/** The pending repayment: an unpaid credit trade kept under its id until the payment answers. */
	private VoidCheckoutData creditCheckoutData(String payType, BigDecimal payAmount, BigDecimal orderAmount, String discount,
			CreditRecordData record, StaffAuthorizationRecordsData authorization) {
		OrderTradeData trade = new OrderTradeData();
		trade.setModuleKey("credit");
		trade.setWorkRecordId(cateSM.getWorkRecordDataId());
		trade.setUserId(cateSM.getUserId());
		trade.setUserName(staffName());
		trade.setPayableAmount(payAmount);
		trade.setPayTypeList(payType);
		// For example, discount "90" gives 0.90, and 100 owed paid with 90 gives a discount amount
		// of 10.
		trade.setOrderDiscount(decimal(discount).divide(MXUtilsBigDecimal.getBigDecimal("100"), 2, RoundingMode.HALF_UP));
		trade.setOrderDiscountAmount(orderAmount.subtract(payAmount));
		db().getOrderTradeTable().addData(trade);
		VoidCheckoutData data = new VoidCheckoutData();
		data.setPayType(payType);
		data.setOrderTradeData(trade);
		data.setTradeId(trade.getId());
		data.setCreditRecordData(record);
		data.setRecordsData(authorization);
		data.setShouldAmount(payAmount);
		data.setAllAmount(orderAmount);
		data.setCurDiscount(decimal(discount));
		data.setStaffAccountData(cateSM.getCurStaffAccountData());
		// Kept under the trade id, so the payment's answer can find it.
		cateSM.getOnlinePayCheckoutDataMap().put(trade.getId(), data);
		return data;
	}

	/** A repayment paid by scan: the trade and its detail are paid, the record and the user's total updated. */
	public void creditScanCodePaySuccess(VoidCheckoutData data, OnlinePayResultData result) {
		finishCredit(data);
	}

	public VoidCheckoutData creditMemberPaySuccess(long tradeId, String remainAmount, String username) {
		VoidCheckoutData data = cateSM.getOnlinePayCheckoutDataMap().get(tradeId);
		if (data != null) {
			if (data.getPayMember() != null) {
				data.getPayMember().setRemainAmount(decimal(remainAmount));
			}
			finishCredit(data);
		}
		return data;
	}

	private void finishCredit(VoidCheckoutData data) {
		OrderTradeData trade = data.getOrderTradeData();
		CreditRecordData record = data.getCreditRecordData();
		// Removed from the pending map first, so creditMemberPaySuccess finds nothing for a
		// repeated answer.
		cateSM.getOnlinePayCheckoutDataMap().remove(trade.getId());
		trade.setIncomeAmount(data.getShouldAmount());
		trade.setReceiveAmount(data.getShouldAmount());
		trade.setPaidAmount(data.getShouldAmount());
		trade.setTradeStatus(ApplicationConfig.TRADE_STATUS_COMPLETE);
		trade.setPayStatus(ApplicationConfig.PAY_STATUS_COMPLETE_PAY);
		// Written as paid and not deleted, which also revives a pending trade that
		// onlineScanCodePayFail had marked deleted.
		trade.setIsDelete(MixunTableData.FALSE);
		db().getOrderTradeTable().addOrUpdateIncludeDelete(trade);
		OrderTradeDetailData detail = new OrderTradeDetailData();
		detail.setPayType(data.getPayType());
		detail.setCashType(ApplicationConfig.CASH_TYPE_CASHIER);
		detail.setAmount(data.getShouldAmount());
		detail.setModuleKey("credit");
		detail.setTradeId(trade.getId());
		detail.setMemberId(data.getMemberId());
		db().getOrderTradeDetailTable().addData(detail);
		record.setTradeId(trade.getId());
		record.setIsPay(MixunTableData.TRUE);
		record.setPayType(data.getPayType());
		db().getCreditRecordTable().addOrUpdate(record);
		CreditUserData user = db().getCreditUserTable().findDataById(record.getCreditUserId());
		if (user != null) {
			// The user's repaid total grows by the order amount, not by what was paid: 100 owed
			// paid with 90 adds 100.
			user.plusCreditBackAmount(data.getAllAmount());
			db().getCreditUserTable().update(user);
			printer().printCreditBack(user, staffName(), data.getShouldAmount(), record.getAmount(),
					MXUtilsBigDecimal.bigDecimal2String_0(data.getCurDiscount()), data.getPayType());
		}
		if (data.getRecordsData() != null) {
			data.getRecordsData().setTradeId(trade.getId());
			addStaffAuthorizationRecords(data.getRecordsData());
		}
		CateAppManager.getInstance().syncCurrentControl();
	}

	/** Pay-first counter: a part payment already made (wx, alipay, wallet, union_online) is refunded. */
	public void addPayEatPartPayRefund(String payType, BigDecimal amount, long tradeId) {
		// Looked up including deleted rows; nothing is recorded when the trade is not found.
		OrderTradeData trade = db().getOrderTradeTable().findDataByIdIncludeDelete(tradeId);
		if (trade != null) {
			addRefund(trade, payType, amount);
		}
	}

	// ------------------------------------------------------------------ prices, discounts, points

	/**
	 * Applies the shop's price plans whose conditions hold (member level, pay type, module, table,
	 * time) to the orders' lines; true when a price changed.
	 */
	public boolean productPriceData(ArrayList<OrderInfoData> orders, MemberInfoData member, ArrayList<String> payTypes) {
		boolean changed = false;
		// Settings are applied in list order, so a later setting that also prices a line
		// overwrites the earlier one.
		for (ProductPriceSettingData setting : cateSM.getProductPriceSettingList()) {
			ArrayList<ProductPriceConditionData> conditions = cateSM.getPriceDataConditionMap().get(setting.getId());
			for (OrderInfoData order : orders) {
				// Each order is checked on its own, so one setting may apply to some orders of the
				// call and not to others.
				if (order == null || !priceConditionHolds(conditions, order, member, payTypes)) {
					continue;
				}
				for (OrderDetailData line : order.getOrderDetailDatas()) {
					BigDecimal value = line == null ? null : setting.getProductPriceMap().get(line.getProductId());
					// Lines the setting does not price, and gift lines, are left as they are.
					if (value == null || line.getCouponType() == 2) {
						continue;
					}
					ProductData product = line.getProductData();
					BigDecimal base = product == null ? line.getBasePrice() : product.getBasePrice();
					// TYPE_PRICE uses the value as the price. TYPE_DISCOUNT treats a value above 1
					// as a percent and rounds down to cents, e.g. 88 on 25.00 gives 22.00. Any
					// other type gives 0.
					BigDecimal price = setting.getSettingType() == ProductPriceSettingData.TYPE_PRICE ? value
							: setting.getSettingType() == ProductPriceSettingData.TYPE_DISCOUNT
									? MXUtilsBigDecimal.bigDecimalFloor_2(base.multiply(value.compareTo(BigDecimal.ONE) > 0
											? value.divide(MXUtilsBigDecimal.getBigDecimal("100")) : value))
									: zero();
					// Only lines whose price really changes are touched and reported.
					if (price.compareTo(line.getBasePrice()) != 0) {
						line.setBasePrice(price);
						line.setTrueAmount();
						changed = true;
					}
				}
				// Each matching order is re-totalled after every setting.
				recount(order);
			}
		}
		return changed;
	}

	private boolean priceConditionHolds(List<ProductPriceConditionData> conditions, OrderInfoData order, MemberInfoData member, List<String> payTypes) {
		if (conditions == null || conditions.isEmpty()) {
			// A setting without conditions never applies.
			return false;
		}
		for (ProductPriceConditionData condition : conditions) {
			// Every condition must hold. Within each one, a missing or empty list is no
			// restriction.
			boolean holds = inUseTime(condition.getLimitUseTime(), new Date())
					&& (condition.getModuleKeyList() == null || condition.getModuleKeyList().contains(order.getModuleKey()))
					&& (condition.getTableId() == null || condition.getTableId().isEmpty() || condition.getTableId().contains(String.valueOf(order.getTableId())))
					&& (condition.getMemberLevelId() == null || condition.getMemberLevelId().isEmpty()
							|| (member != null && condition.getMemberLevelId().contains(String.valueOf(member.getMemberLevelId()))))
					&& (condition.getPayTypeKey() == null || condition.getPayTypeKey().isEmpty()
							|| payTypes.stream().anyMatch(condition.getPayTypeKey()::contains));
			if (!holds) {
				return false;
			}
		}
		return true;
	}

	/** Lines back at their products' own prices (no price plan). */
	public void productPriceDataReset(ArrayList<OrderInfoData> orders) {
		for (OrderInfoData order : orders) {
			if (order == null) {
				continue;
			}
			for (OrderDetailData line : order.getOrderDetailDatas()) {
				ProductData product = line == null ? null : line.getProductData();
				// Hand-changed and weighed lines keep their prices; only lines whose price differs
				// from the product's are reset.
				if (product != null && line.getIsHandChanged() == MixunTableData.FALSE && line.getWeight().compareTo(zero()) == 0
						&& line.getBasePrice().compareTo(product.getBasePrice()) != 0) {
					line.setBasePrice(product.getBasePrice());
					line.setTrueAmount();
				}
			}
			recount(order);
		}
	}

	/**
	 * Maps the checkout's pay type to the key used in a discount's limitPayList; a type not listed
	 * is used as it is.
	 */
	private static final String[][] PAY_KEYS = {{"wx", "wechat"}, {"alipay", "alipay"}, {"cash", "cash"}, {"union", "bankcard"}, {"member_wallet", "balance"}};

	/**
	 * The member level's marketing discount that saves most on these lines for this module and pay
	 * type, with realDiscountAmount set to the saving; null when none applies.
	 */
	public MarketDiscountData findUsefulMarketDiscount(BigDecimal baseAmount, long memberLevelId, String moduleKey, String payType,
			ArrayList<OrderDetailData> lines) {
		String payKey = payType;
		for (String[] key : PAY_KEYS) {
			// The loop keeps the last match, which is the only one, since the first keys all
			// differ.
			payKey = key[0].equals(payType) ? key[1] : payKey;
		}
		MarketDiscountData best = null;
		for (MarketDiscountData discount : db().getMarketDiscountTable().findDataListByLevelId(memberLevelId)) {
			// The pay key is searched with its quotes, e.g. "\"wechat\"", so it matches a whole
			// quoted entry. Holiday-marked discounts are skipped on a holiday, and so are
			// discounts outside their times or without a rate.
			if ((discount.getModuleKey() != null && !discount.getModuleKey().isEmpty() && !discount.getModuleKey().contains(moduleKey))
					|| (discount.getLimitPayList() != null && !discount.getLimitPayList().isEmpty() && !discount.getLimitPayList().contains("\"" + payKey + "\""))
					|| (discount.getIsHolidayUse() == MixunTableData.TRUE && cateSM.isHoliday())
					|| !inUseTime(discount.getLimitUseTime(), new Date()) || discount.getDiscount() == null) {
				continue;
			}
			BigDecimal amount = zero();
			for (OrderDetailData line : lines) {
				// Eligible lines are not gifts, are open to order discounts, and fall inside any
				// product or category limit.
				if (line != null && line.getCouponType() != 2 && line.getIsOrderDiscount() == MixunTableData.TRUE
						&& (discount.getLimitProduct() == null || discount.getLimitProduct().contains(String.valueOf(line.getProductId())))
						&& (discount.getLimitCategory() == null || discount.getLimitCategory().contains(String.valueOf(line.getCategoryId())))) {
					amount = amount.add(line.getAmountWithPrivilege().multiply(BigDecimal.valueOf(line.getCount())));
				}
			}
			// The eligible amount never exceeds baseAmount.
			amount = amount.min(baseAmount);
			// Below the least cost, the discount is skipped.
			if (discount.getLimitLeastCost() != null && amount.compareTo(discount.getLimitLeastCost()) < 0) {
				continue;
			}
			// Saving = amount × (1 − discount/100), to cents, e.g. 200 at 88 gives 24.00.
			BigDecimal saving = amount.multiply(BigDecimal.ONE.subtract(discount.getDiscount().divide(MXUtilsBigDecimal.getBigDecimal("100"))))
					.setScale(2, RoundingMode.HALF_UP);
			discount.setRealDiscountAmount(saving);
			// The test is strictly greater, so among equal savings the first one found stays.
			if (best == null || saving.compareTo(best.getRealDiscountAmount()) > 0) {
				best = discount;
			}
		}
		return best;
	}

	/**
	 * Member points of a trade by the rule's conversion rate (points per yuan paid); with isRefund
	 * the points that trade earned are taken back.
	 */
	public void calculateMemberPoint(MemberPointRule rule, OrderTradeData trade, MemberInfoData member, boolean isRefund) {
		MemberPointLog earned = db().getMemberPointLogTable().findDataByTradeId(trade.getId());
		// Uses the member from the argument, else the member who earned the trade's points, else
		// the trade's member.
		long memberId = member != null ? member.getId() : earned != null ? earned.getMemberId() : trade.getMemberId();
		if (memberId == 0 || rule.getConversionRate().compareTo(zero()) <= 0) {
			return;
		}
		// A refund takes back exactly what the trade earned, or 0 if nothing was logged. Earning
		// is income × rate rounded down, e.g. 58.80 at 1 gives 58.
		int point = isRefund ? (earned == null ? 0 : -earned.getPoint())
				: MXUtilsBigDecimal.bigDecimalFloor_0(trade.getIncomeAmount().multiply(rule.getConversionRate())).intValue();
		// Nothing is logged for 0 points.
		if (point == 0) {
			return;
		}
		MemberPointLog log = new MemberPointLog();
		log.setSubbranchId(cateSM.getCurSubbranchData() == null ? 0 : cateSM.getCurSubbranchData().getId());
		log.setMemberId(memberId);
		log.setTradeId(trade.getId());
		log.setUserId(cateSM.getUserId());
		log.setUsername(staffName());
		log.setMemberPointRuleId(rule.getId());
		log.setPoint(point);
		log.setType(0);
		log.setRecordType(isRefund ? 3 : 2);
		log.setFromType(1);
		db().getMemberPointLogTable().addData(log);
		if (member != null) {
			// The member object is changed in memory; only the log row is stored here.
			member.setRemainPoint(member.getRemainPoint().add(BigDecimal.valueOf(point)));
		}
	}

	// ------------------------------------------------------------------ online, takeout and self-take orders

	/** Accepts an online order: takeout and self-take become "accepted", eat-in "waiting" (paid or to be paid at the counter). */
	public void confirmOrder(OrderInfoData order, OrderTradeData trade, long userId, long workRecordId) {
		// A shift given by the caller wins over the current one.
		long recordId = workRecordId != 0 ? workRecordId : cateSM.getWorkRecordDataId();
		// Eat-in orders get deliver status 4; takeout and self-take become accepted.
		order.setDeliverStatus(order.getModuleKey().equals("eatIn") ? 4 : ApplicationConfig.DELIVER_STATUS_HAVE_ORDERED);
		// An order or trade keeps a user already set; only an empty one takes this user.
		order.setUserId(order.getUserId() == 0 ? userId : order.getUserId());
		order.setWorkRecordId(recordId);
		db().getOrderInfoTable().update(order);
		if (trade != null) {
			trade.setUserId(trade.getUserId() == 0 ? userId : trade.getUserId());
			trade.setWorkRecordId(recordId);
			db().getOrderTradeTable().update(trade);
		}
		CateAppManager.getInstance().syncCurrentControl();
	}

	/** Refuses an online order; what was paid online goes back in full. */
	public void refuseOrder(OrderInfoData order, StaffAccountData staff) {
		order.setDeliverStatus(ApplicationConfig.DELIVER_STATUS_REFUSE_ORDERED);
		order.setOrderStatus(ApplicationConfig.ORDER_STATUS_CANCEL);
		order.setUserId(order.getUserId() == 0 ? staff.getId() : order.getUserId());
		order.setWorkRecordId(order.getWorkRecordId() == 0 ? cateSM.getWorkRecordDataId() : order.getWorkRecordId());
		db().getOrderInfoTable().update(order);
		// The refund follows the order update and uses the trade's own pay types.
		refundTrade(order, null);
		CateAppManager.getInstance().syncCurrentControl();
	}

	/** Whatever the order's trade took is refunded (by payModel, else as paid) and the trade closed. */
	private void refundTrade(OrderInfoData order, PayModelData payModel) {
		OrderTradeData trade = order.getTradeId() == 0 ? null : db().getOrderTradeTable().findDataById(order.getTradeId());
		// Only a completed payment is refunded, for its whole income; an unpaid trade is left as
		// it is.
		if (trade != null && trade.getPayStatus() == ApplicationConfig.PAY_STATUS_COMPLETE_PAY) {
			addRefund(trade, payModel == null ? trade.getPayTypeList() : payModel.getPayType(), trade.getIncomeAmount());
			trade.setAfterSaleStatus(ApplicationConfig.AFTER_SALE_REFUND_SUCCESS);
			trade.setTradeStatus(ApplicationConfig.TRADE_STATUS_CANCEL);
			db().getOrderTradeTable().update(trade);
		}
	}

	public void finishTakeoutOrder(OrderInfoData order) {
		order.setDeliverStatus(ApplicationConfig.DELIVER_STATUS_COMPLETE);
		order.setEndTime();
		db().getOrderInfoTable().update(order);
		CateAppManager.getInstance().syncCurrentControl();
	}

	public void cancelOrder(OrderInfoData order, StaffAccountData staff) {
		cancelOrder(order, staff, null);
	}

	/** Cancels an accepted order: refunded (through payModel when given), lines cancelled, a cancel slip printed. */
	public void cancelOrder(OrderInfoData order, StaffAccountData staff, PayModelData payModel) {
		// The lines are loaded when the order carries none, since the slip and the counts below
		// need them.
		if (order.getOrderDetailDatas().isEmpty()) {
			order.setOrderDetailDatas(db().getOrderDetailTable().getRealOrderDetailByOrderId(order.getId()));
		}
		// Printed first, while the counts still hold the pieces being cancelled.
		printCancelOrder(order);
		for (OrderDetailData line : order.getOrderDetailDatas()) {
			if (line.getCount() > 0) {
				line.plusCancelCount(line.getCount());
				line.setCount(0);
				line.setApplyCancelCount(0);
				line.setTrueAmount();
				db().getOrderDetailTable().update(line);
			}
		}
		order.setOrderStatus(ApplicationConfig.ORDER_STATUS_CANCEL);
		// Eat-in orders keep their delivery status; others are marked cancelled.
		order.setDeliverStatus(order.getModuleKey().equals("eatIn") ? order.getDeliverStatus() : ApplicationConfig.DELIVER_STATUS_CANCEL);
		order.setPaidInfo("");
		order.setEndTime();
		db().getOrderInfoTable().update(order);
		refundTrade(order, payModel);
		SubbranchTableData table = order.getModuleKey().equals("eatIn") ? cateSM.findSubbranchTableData(order.getTableId()) : null;
		// The table is freed only while it still points at this order, so a table opened again for
		// new guests is untouched.
		if (table != null && table.getOrderId() == order.getId()) {
			clearTable(table, false, false);
		}
		CateAppManager.getInstance().syncCurrentControl();
	}

	/** The kitchen is told that a platform order was cancelled: a cancel slip of all its lines. */
	public void printCancelOrder(OrderInfoData order) {
		ArrayList<OrderDetailData> lines = new ArrayList<>();
		for (OrderDetailData line : order.getOrderDetailDatas()) {
			// applyCancelCount and the order are set on the live lines, not only on the printed
			// copies.
			if (line != null && line.getCount() > 0) {
				line.setApplyCancelCount(line.getCount());
				line.setOrderInfoData(order);
				lines.add(line);
			}
		}
		if (!lines.isEmpty()) {
			printer().printCancelProduct(copies(lines), staffName());
		}
	}

	public void confirmSelfTakeOrder(OrderInfoData order, OrderTradeData trade, long userId) {
		// Counts as paid when the trade has completed payment; a null trade means unpaid.
		confirmSelfTakeOrder(order, trade, userId, trade != null && trade.getPayStatus() == ApplicationConfig.PAY_STATUS_COMPLETE_PAY);
	}

	/** Accepts a self-take order; its kitchen slip is printed. A paid one is marked paid. */
	public void confirmSelfTakeOrder(OrderInfoData order, OrderTradeData trade, long userId, boolean isPaid) {
		if (isPaid) {
			order.setPayStatus(ApplicationConfig.PAY_STATUS_COMPLETE_PAY);
		}
		confirmOrder(order, trade, userId, 0L);
		ArrayList<OrderDetailData> lines = db().getOrderDetailTable().findDataListByOrderIdNotPackage(order.getId(), "selfTake");
		// Lines from the table are preferred; when none are found, the order's own lines are
		// printed.
		printer().printSelfTakeSplitOrder(order, lines.isEmpty() ? order.getOrderDetailDatas() : lines, "");
	}

	/** A self-take order paid in cash at pickup: its whole amount becomes a cash trade, receipt printed. */
	public void takeselfCheckOut(OrderInfoData order, ArrayList<OrderDetailData> lines, StaffAccountData staff, long workRecordId) {
		// The given lines replace the order's lines and are totalled, so the cash received equals
		// the order's true price.
		order.setOrderDetailDatas(lines);
		recount(order);
		OrderTradeDetailData cash = new OrderTradeDetailData();
		cash.setPayType("cash");
		cash.setCashType(ApplicationConfig.CASH_TYPE_CASHIER);
		cash.setAmount(order.getAllTruePrice());
		VoidCheckoutData data = new VoidCheckoutData();
		data.setOrderInfoDatas(new ArrayList<>(Collections.singletonList(order)));
		data.setTradeDetailDatas(new ArrayList<>(Collections.singletonList(cash)));
		data.setAllAmount(order.getProductAmount());
		data.setDiscountPrivilege(order.getProductDiscountAmount());
		data.setCouponPrivilege(order.getProductCouponAmount());
		data.setShouldAmount(order.getAllTruePrice());
		data.setAllPayAmount(order.getAllTruePrice());
		data.setStaffAccountData(staff);
		data.setWorkRecordId(workRecordId);
		data.setPayType("cash");
		data.setMemberId(order.getMemberId());
		// Settled without the normal receipt, which is replaced by the self-take receipt below.
		OrderTradeData trade = settle(data, "", false, false, true);
		if (trade != null) {
			printer().printSelfTakeCheckout(trade, orderCopies(Collections.singletonList(order)), "");
		}
	}

	/** Part of a paid self-take order is refunded through the given pay model. */
	public void takeselfRefuond(OrderInfoData order, PayModelData payModel, String amount) {
		OrderTradeData trade = order.getTradeId() == 0 ? null : db().getOrderTradeTable().findDataById(order.getTradeId());
		// Nothing happens without a trade, or with an amount of 0 or less.
		if (trade == null || decimal(amount).compareTo(zero()) <= 0) {
			return;
		}
		// A partial refund keeps the trade's status and only marks the after-sale state as
		// refunded.
		addRefund(trade, payModel == null ? trade.getPayTypeList() : payModel.getPayType(), decimal(amount));
		trade.setAfterSaleStatus(ApplicationConfig.AFTER_SALE_REFUND_SUCCESS);
		db().getOrderTradeTable().update(trade);
		CateAppManager.getInstance().syncCurrentControl();
	}

	/** Eleme orders are accepted through the cloud; the changed order comes back as action 4001. */
	@MXRunOnCache
	public void confirmElemeOrder(OrderInfoData order) {
		platformCall(ApplicationStatic.CONFIRM_ELEME_ORDER, params("orderId", String.valueOf(order.getId())), "接单");
	}

	@MXRunOnCache
	public void cancelElemeOrder(OrderInfoData order) {
		platformCall(ApplicationStatic.CANCEL_ELEME_ORDER, params("orderId", String.valueOf(order.getId())), "取消订单");
	}

	/** Meituan: accept (isAgree 1) or refuse an order with a reason. */
	@MXRunOnCache
	public void meituanOrderDeal(OrderInfoData order, int isAgree, int reasonCode, String reason, String remark) {
		platformCall(ApplicationStatic.MEITUAN_ORDER_DEAL, params("orderId", String.valueOf(order.getId()), "isAgree", String.valueOf(isAgree),
				"reasonCode", String.valueOf(reasonCode), "reason", reason, "remark", remark), isAgree == MixunTableData.TRUE ? "接单" : "拒单");
	}

	/** Meituan: agree (isAgree 1) to a customer's refund request, or refuse it with a reason. */
	@MXRunOnCache
	public void meituanOrderRefundDeal(OrderInfoData order, int isAgree, String reason, String remark) {
		platformCall(ApplicationStatic.MEITUAN_ORDER_REFUND_DEAL, params("orderId", String.valueOf(order.getId()), "isAgree", String.valueOf(isAgree),
				"reason", reason, "remark", remark), isAgree == MixunTableData.TRUE ? "同意退款" : "拒绝退款");
	}

	private void platformCall(String url, HashMap<String, String> params, String what) {
		String error = error(post(url, params, null));
		// For example "接单成功", or "接单失败：" followed by the cloud's message.
		toast(error == null ? String.format("%s成功", what) : String.format("%s失败：%s", what, error));
	}

	/** The Meituan shop's open state (poiStatus 1 open, 3 resting) into switch_meituan_takeout_poi_status. */
	@MXRunOnCache
	public void queryMeituanPoiInfo() {
		JSONObject reply = post(ApplicationStatic.QUERY_MEITUAN_POI_INFO, new HashMap<>(), null);
		if (error(reply) == null) {
			// Stored as true only for poiStatus 1, so any other state reads as closed.
			CateXmlConfig.getUserConfig().setValue("switch_meituan_takeout_poi_status", reply.getIntValue("poiStatus") == 1).saveConfig();
			CateAppManager.getInstance().syncCurrentControl();
		}
	}

	/** Opens (TRUE) or rests (FALSE) the Meituan shop. */
	@MXRunOnCache
	public void updateMeituanPoiInfo(int status) {
		// TRUE sends "1"; any other value sends "3".
		JSONObject reply = post(ApplicationStatic.UPDATE_MEITUAN_POI_STATUS, params("poiStatus", status == MixunTableData.TRUE ? "1" : "3"), null);
		String error = error(reply);
		if (error == null) {
			CateXmlConfig.getUserConfig().setValue("switch_meituan_takeout_poi_status", status == MixunTableData.TRUE).saveConfig();
			CateAppManager.getInstance().syncCurrentControl();
		}
		// On failure the toast shows the cloud's message.
		toast(error == null ? "美团外卖营业状态已修改" : error);
	}

	/** Whether an extension screen's print setting prints this ticket type for this table. */
	public boolean existPrintSetting(ExtentionPrintSettingData setting, String typeName, long tableId) {
		// Nothing prints when there is no print setting, or when the table list is not empty and
		// does not contain the table.
		if (setting.getPrintSetting() == null || (setting.getRelevancyTable() != null && !setting.getRelevancyTable().isEmpty()
				&& !setting.getRelevancyTable().contains(tableId))) {
			return false;
		}
		for (ExtentionPrintDetail detail : setting.getPrintSetting()) {
			// The detail must name this ticket type and have status 1.
			if (detail != null && typeName.equals(detail.getTypeName()) && detail.getStatus() == 1) {
				return true;
			}
		}
		return false;
	}

	// ------------------------------------------------------------------ shifts, handover and statistics

	private static final String[] MODULES = {"%", "eatIn", "takeOut", "selfTake", "appoint"};

	private static int moduleIndex(String moduleKey) {
		// The search starts at 1, skipping "%". "book" counts as "appoint" (4), and unknown keys
		// give 0, the all-modules row only.
		for (int i = 1; i < MODULES.length; i++) {
			if (MODULES[i].equals(moduleKey) || (i == 4 && "book".equals(moduleKey))) {
				return i;
			}
		}
		return 0;
	}

	private static void plusPay(HashMap<String, PayTypeAmount> map, String type, BigDecimal amount) {
		// One entry per name, counting payments and adding up amounts.
		PayTypeAmount payTypeAmount = map.computeIfAbsent(type, key -> {
			PayTypeAmount created = new PayTypeAmount();
			created.setType(key);
			return created;
		});
		payTypeAmount.plusCount(1);
		payTypeAmount.plusAmount(amount);
	}

	/**
	 * Sums trades and refunds into the record (income by pay type, recharges, repayments, cash to hand in),
	 * into one detail row per module (all, eat-in, takeout, self-take, booking) and into the pay-type maps
	 * of the five modules and of recharges (the pay types without a column of their own).
	 */
	private void statistic(WorkRecordData record, List<OrderTradeData> trades, List<OrderRefundData> refunds, WorkRecordDetailData[] details,
			List<HashMap<String, PayTypeAmount>> maps) {
		// Detail rows are labelled with their module key and the record's id before summing.
		for (int i = 0; i < details.length; i++) {
			details[i].setModuleKey(MODULES[i]);
			details[i].setWorkRecordId(record.getId());
		}
		BigDecimal cash = zero();
		for (OrderTradeData trade : trades) {
			ArrayList<OrderTradeDetailData> pays = db().getOrderTradeDetailTable().findDataByTradeId(trade.getId());
			// Recharges ("member") and repayments ("credit") feed only their own totals and the
			// cash, not the order figures.
			if (trade.getModuleKey().equals("member") || trade.getModuleKey().equals("credit")) {
				boolean recharge = trade.getModuleKey().equals("member");
				for (OrderTradeDetailData pay : pays) {
					BigDecimal amount = pay.getAmount();
					switch (pay.getPayType()) {
						case "cash":
							cash = cash.add(amount);
							// Cash from recharges and repayments adds to the cash to hand in.
							if (recharge) { record.plusRechargeCashAmount(amount); record.plusRechargeCashCount(1); } else { record.plusCreditCashAmount(amount); }
							break;
						case "union":
							if (recharge) { record.plusRechargeUnionAmount(amount); record.plusRechargeUnionCount(1); } else { record.plusCreditUnionAmount(amount); }
							break;
						case "wx":
							if (recharge) { record.plusRechargeWxAmount(amount); record.plusRechargeWxpayCount(1); } else { record.plusCreditWxpayAmount(amount); }
							break;
						case "alipay":
							if (recharge) { record.plusRechargeAliAmount(amount); record.plusRechargeAlipayCount(1); } else { record.plusCreditAliAmount(amount); }
							break;
						default:
							// Other recharge pay types also go into map 5 under their display
							// name; other repayment types go only into the record's total.
							if (recharge) { record.plusRechargeOtherAmount(amount); plusPay(maps.get(5), payName(pay.getPayType()), amount); } else { record.plusCreditOtherAmount(amount); }
							break;
					}
				}
				if (recharge) {
					record.plusRechargeIncome(trade.getIncomeAmount());
					record.plusRechargeCount(1);
				} else {
					record.plusCreditBack(trade.getIncomeAmount());
				}
				continue;
			}
			int module = moduleIndex(trade.getModuleKey());
			// Discount plus coupon forms the trade's coupon total.
			BigDecimal coupon = trade.getOrderDiscountAmount().add(trade.getOrderCouponAmount());
			record.plusOrderCount(1);
			record.plusPeopleCount(trade.getPeopleCount());
			record.plusProductCount(trade.getProductCount());
			record.plusOrderAmount(trade.getProductRealAmount());
			record.plusOrderOriginalAmount(trade.getPayableAmount());
			record.plusTradeAmount(trade.getIncomeAmount());
			record.plusEatIncome(trade.getIncomeAmount());
			record.plusCouponAmount(coupon);
			record.plusZeroAmount(trade.getOrderZeroAmount());
			// Module 0 adds to the all row only; a known module adds to both the all row and its
			// own.
			for (WorkRecordDetailData detail : module == 0 ? new WorkRecordDetailData[]{details[0]} : new WorkRecordDetailData[]{details[0], details[module]}) {
				detail.setOrderCount(detail.getOrderCount() + 1);
				detail.setOrderAmount(detail.getOrderAmount().add(trade.getProductRealAmount()));
				detail.setIncomeAmount(detail.getIncomeAmount().add(trade.getIncomeAmount()));
				detail.setCouponAmount(detail.getCouponAmount().add(coupon));
				// Zero and service amounts count only when not zero, so their counts give the
				// number of trades that had them.
				if (trade.getOrderZeroAmount().compareTo(zero()) != 0) {
					detail.setZeroAmount(detail.getZeroAmount().add(trade.getOrderZeroAmount()));
					detail.setZeroCount(detail.getZeroCount() + 1);
				}
				if (trade.getServerAmount().compareTo(zero()) != 0) {
					detail.setServerAmount(detail.getServerAmount().add(trade.getServerAmount()));
					detail.setServerCount(detail.getServerCount() + 1);
				}
			}
			for (OrderTradeDetailData pay : pays) {
				BigDecimal amount = pay.getAmount();
				for (int index : module == 0 ? new int[]{0} : new int[]{0, module}) {
					WorkRecordDetailData detail = details[index];
					switch (pay.getPayType()) {
						case "cash":
							detail.setCashAmount(detail.getCashAmount().add(amount));
							detail.setCashCount(detail.getCashCount() + 1);
							break;
						case "union":
							detail.setUnionAmount(detail.getUnionAmount().add(amount));
							detail.setUnionCount(detail.getUnionCount() + 1);
							break;
						case "wx":
							detail.setWxPayAmount(detail.getWxPayAmount().add(amount));
							detail.setWxCount(detail.getWxCount() + 1);
							break;
						case "alipay":
							detail.setAlipayAmount(detail.getAlipayAmount().add(amount));
							detail.setAliCount(detail.getAliCount() + 1);
							break;
						case "member_wallet":
							detail.setMemberAmount(detail.getMemberAmount().add(amount));
							detail.setWalletCount(detail.getWalletCount() + 1);
							break;
						case "credit":
							detail.setCreditAmount(detail.getCreditAmount().add(amount));
							detail.setCreditCount(detail.getCreditCount() + 1);
							break;
						case "free":
							detail.setFreeAmount(detail.getFreeAmount().add(amount));
							detail.setFreeCount(detail.getFreeCount() + 1);
							break;
						default:
							// Pay types without a column go into the row's map under their display
							// name.
							plusPay(maps.get(index), payName(pay.getPayType()), amount);
							break;
					}
				}
				switch (pay.getPayType()) {
					case "cash":
						cash = cash.add(amount);
						record.plusCashAmount(amount);
						plusModuleCash(record, module, amount);
						break;
					case "union":
						record.plusUnionAmount(amount);
						break;
					case "wx":
					// WeChat and Alipay share one total on the record; the detail rows keep them
					// apart.
					case "alipay":
						record.plusWxPayAmount(amount);
						break;
					case "member_wallet":
						record.plusMemberAmount(amount);
						break;
					case "credit":
						record.plusCreditAmount(amount);
						break;
					default:
						record.plusThirdOnlineAmount(amount);
						break;
				}
			}
		}
		// Each refund adds to the cancelled total of the all row and, for a known module, of its
		// own row.
		for (OrderRefundData refund : refunds) {
			int module = moduleIndex(refund.getModuleKey());
			record.plusCancelAmount(refund.getRefundFee());
			record.setCancelCount(record.getCancelCount() + 1);
			details[0].setCancelAmount(details[0].getCancelAmount().add(refund.getRefundFee()));
			if (module != 0) {
				details[module].setCancelAmount(details[module].getCancelAmount().add(refund.getRefundFee()));
			}
			// Cash refunds reduce the cash to hand in and the module's cash.
			if ("cash".equals(refund.getPayType())) {
				cash = cash.subtract(refund.getRefundFee());
				plusModuleCash(record, module, refund.getRefundFee().negate());
			}
		}
		record.setOrderIncomeAmount(record.getTradeAmount());
		// Hand-in = float cash + cash taken − cash refunded, e.g. 200 + 1500 − 80 = 1620.
		record.setHandInAmount(record.getBackupAmount().add(cash));
		// Only the first four rows are attached to the record; the booking row stays with the
		// caller.
		record.setSubbranchWorkRecordDetailData(details[0]);
		record.setEatInWorkRecordDetailData(details[1]);
		record.setTakeOutWorkRecordDetailData(details[2]);
		record.setSelfTakeWorkRecordDetailData(details[3]);
	}

	/** The cash of each module, which the handover adds up to the cash to hand in. */
	private static void plusModuleCash(WorkRecordData record, int module, BigDecimal amount) {
		// Module 0 adds nothing, since only the four named modules have cash fields.
		switch (module) {
			case 1:
				record.plusEatInCashAmount(amount);
				break;
			case 2:
				record.plusTakeOutCashAmount(amount);
				break;
			case 3:
				record.plusSelfTakeCashAmount(amount);
				break;
			case 4:
				record.plusBookCashAmount(amount);
				break;
			default:
				break;
		}
	}

	private String payName(String payType) {
		// Uses the pay model's display name, or the key itself when the table has none.
		String name = db().getPayModelTable().getPayName(payType);
		return name == null || name.isEmpty() ? payType : name;
	}

	private static WorkRecordDetailData[] newDetails() {
		WorkRecordDetailData[] details = new WorkRecordDetailData[MODULES.length];
		for (int i = 0; i < details.length; i++) {
			details[i] = new WorkRecordDetailData();
		}
		return details;
	}

	private static List<HashMap<String, PayTypeAmount>> newMaps() {
		List<HashMap<String, PayTypeAmount>> maps = new ArrayList<>();
		// Six maps: one per module row plus the recharge map at index 5.
		for (int i = 0; i <= MODULES.length; i++) {
			maps.add(new HashMap<>());
		}
		return maps;
	}

	private void statisticRecord(WorkRecordData record, WorkRecordDetailData[] details, List<HashMap<String, PayTypeAmount>> maps) {
		// The shift's trades and refunds are read by its record id.
		statistic(record, db().getOrderTradeTable().getDataOnDutyByWorkRecordId(String.valueOf(record.getId())),
				db().getOrderRefundTable().getDataByWorkrecordId(record.getId()), details, maps);
		// The recharge map's entries are kept on the record both as a list and as JSON text.
		ArrayList<PayTypeAmount> recharges = new ArrayList<>(maps.get(5).values());
		record.setRechargePayTypeAmounts(recharges);
		record.setRechargeOtherPayType(JSON.toJSONString(recharges));
	}

	/** An open shift's figures up to now: the record, the five detail rows and the six pay-type maps. */
	public void newOffDuty(WorkRecordData record, WorkRecordDetailData subbranch, WorkRecordDetailData eatIn, WorkRecordDetailData takeOut,
			WorkRecordDetailData selfTake, WorkRecordDetailData book, HashMap<String, PayTypeAmount> subbranchMap,
			HashMap<String, PayTypeAmount> eatInMap, HashMap<String, PayTypeAmount> takeOutMap, HashMap<String, PayTypeAmount> selfTakeMap,
			HashMap<String, PayTypeAmount> bookMap, HashMap<String, PayTypeAmount> rechargeMap) {
		// The record is reset first, then the caller's own rows and maps are filled.
		statisticRecord(resetTotals(record), new WorkRecordDetailData[]{subbranch, eatIn, takeOut, selfTake, book},
				new ArrayList<>(Arrays.asList(subbranchMap, eatInMap, takeOutMap, selfTakeMap, bookMap, rechargeMap)));
	}

	/** A closed shift: only the pay-type maps are filled, the detail rows come from the table. */
	public void statisticDutyData(WorkRecordData record, HashMap<String, PayTypeAmount> subbranchMap, HashMap<String, PayTypeAmount> eatInMap,
			HashMap<String, PayTypeAmount> takeOutMap, HashMap<String, PayTypeAmount> selfTakeMap, HashMap<String, PayTypeAmount> bookMap,
			HashMap<String, PayTypeAmount> rechargeMap) {
		// A scratch record with the same id receives the figures, so the stored record's totals do
		// not change; the scratch rows are discarded.
		WorkRecordData scratch = new WorkRecordData();
		scratch.setId(record.getId());
		statisticRecord(scratch, newDetails(), new ArrayList<>(Arrays.asList(subbranchMap, eatInMap, takeOutMap, selfTakeMap, bookMap, rechargeMap)));
	}

	/** Recomputed figures start from zero; the float cash (backupAmount) stays. */
	private static WorkRecordData resetTotals(WorkRecordData record) {
		BigDecimal zero = zero();
		// Every total the statistics add to is set to zero first; backupAmount is left alone.
		record.setOrderAmount(zero); record.setTradeAmount(zero); record.setCouponAmount(zero); record.setZeroAmount(zero);
		record.setCashAmount(zero); record.setCreditAmount(zero); record.setUnionAmount(zero); record.setWxpayAmount(zero);
		record.setMemberAmount(zero); record.setThirdOnlineAmount(zero); record.setCancelAmount(zero); record.setEatIncome(zero);
		record.setRechargeCashAmount(zero); record.setRechargeUnionAmount(zero); record.setRechargeWxpayAmount(zero);
		record.setRechargeAlipayAmount(zero); record.setRechargeOtherAmount(zero); record.setRechargeIncome(zero);
		record.setCreditCashAmount(zero); record.setCreditUnionAmount(zero); record.setCreditAliAmount(zero);
		record.setCreditWxpayAmount(zero); record.setCreditOtherAmount(zero); record.setCreditBack(zero); record.setOrderOriginalAmount(zero);
		record.setEatInCashAmount(zero); record.setTakeOutCashAmount(zero); record.setSelfTakeCashAmount(zero); record.setBookCashAmount(zero);
		record.setOrderCount(0); record.setPeopleCount(0); record.setCancelCount(0); record.setProductCount(0); record.setRechargeCount(0);
		record.setRechargeCashCount(0); record.setRechargeUnionCount(0); record.setRechargeWxpayCount(0); record.setRechargeAlipayCount(0);
		return record;
	}

	/** Multi-shift handover: every staff record of the duty with its figures and details. */
	public void multiShiftOffDuty(WorkDutyTimeData dutyTime) {
		ArrayList<WorkRecordData> records = db().getWorkRecordTable().findDataListbyWorkDutyTimeId(dutyTime.getId());
		for (WorkRecordData record : records) {
			WorkRecordDetailData[] details = newDetails();
			List<HashMap<String, PayTypeAmount>> maps = newMaps();
			// Each record is reset and summed separately; its rows get their pay-type lists both
			// as objects and as JSON text.
			statisticRecord(resetTotals(record), details, maps);
			for (int i = 0; i < details.length; i++) {
				details[i].setPayTypeAmounts(new ArrayList<>(maps.get(i).values()));
				details[i].setOtherAmount(JSON.toJSONString(details[i].getPayTypeAmounts()));
			}
		}
		// The duty carries the recomputed records.
		dutyTime.setWorkRecordDatas(records);
	}

	/** Business of a period (the finance pane): one record with all figures. */
	public WorkRecordData caculateBusiness(String startTime, String endTime) {
		return business(db().getOrderTradeTable().getDataOnDutyByPeriod(startTime, endTime), db().getOrderRefundTable().getAllRefundDataPeriod(startTime, endTime));
	}

	/** Business of the given shifts, or of the period when no shift is given. */
	public WorkRecordData caculateBusiness(String startTime, String endTime, ArrayList<WorkRecordData> records) {
		if (records == null || records.isEmpty()) {
			return caculateBusiness(startTime, endTime);
		}
		// Trades and refunds both come from the given shifts.
		return business(db().getOrderTradeTable().getDataOnDutyByWorkRecords(records), db().getOrderRefundTable().getDataOnDutyByWorkRecords(records));
	}

	private WorkRecordData business(List<OrderTradeData> trades, List<OrderRefundData> refunds) {
		WorkRecordData record = new WorkRecordData();
		WorkRecordDetailData[] details = newDetails();
		List<HashMap<String, PayTypeAmount>> maps = newMaps();
		// A fresh record, rows and maps on every call; the recharge map goes to the record.
		statistic(record, trades, refunds, details, maps);
		for (int i = 0; i < details.length; i++) {
			details[i].setPayTypeAmounts(new ArrayList<>(maps.get(i).values()));
		}
		record.setRechargePayTypeAmounts(new ArrayList<>(maps.get(5).values()));
		return record;
	}

	/** Business of a period per staff member. */
	public ArrayList<WorkRecordData> caculateWokerBusiness(String startTime, String endTime) {
		LinkedHashMap<Long, ArrayList<OrderTradeData>> byUser = new LinkedHashMap<>();
		for (OrderTradeData trade : db().getOrderTradeTable().getDataOnDutyByPeriod(startTime, endTime)) {
			// Trades are grouped by user, in the order users are first met.
			byUser.computeIfAbsent(trade.getUserId(), key -> new ArrayList<>()).add(trade);
		}
		ArrayList<OrderRefundData> refunds = db().getOrderRefundTable().getAllRefundDataPeriod(startTime, endTime);
		ArrayList<WorkRecordData> records = new ArrayList<>();
		byUser.forEach((userId, trades) -> {
			ArrayList<OrderRefundData> own = new ArrayList<>();
			for (OrderRefundData refund : refunds) {
				// Only each user's own refunds are kept.
				if (refund.getUserId() == userId) {
					own.add(refund);
				}
			}
			WorkRecordData record = business(trades, own);
			record.setUserId(userId);
			// The name comes from the user's first trade.
			record.setUsername(trades.get(0).getUserName());
			record.setStartTime(MXUtilsDateTime.string2TimeStamp(startTime));
			record.setEndTime(MXUtilsDateTime.string2TimeStamp(endTime));
			records.add(record);
		});
		return records;
	}

	private ArrayList<OrderTradeData> tradesOf(WorkRecordData record) {
		return db().getOrderTradeTable().getDataOnDutyByWorkRecordId(String.valueOf(record.getId()));
	}

	/** The shift's orders per staff member: count, amount, returned dishes and refunded orders. */
	public ObservableList<WorkerOrderSumarry> sumarryWorker(WorkRecordData record) {
		LinkedHashMap<Long, WorkerOrderSumarry> byUser = new LinkedHashMap<>();
		for (OrderTradeData trade : tradesOf(record)) {
			WorkerOrderSumarry sumarry = byUser.computeIfAbsent(trade.getUserId(), key -> {
				WorkerOrderSumarry created = new WorkerOrderSumarry();
				created.setUserId(key);
				created.setWorkerName(trade.getUserName());
				created.setWorkRecordId(record.getId());
				created.setStartTime(record.getStartTime());
				created.setEndTime(record.getEndTime());
				return created;
			});
			sumarry.setOrderCount(sumarry.getOrderCount() + 1);
			// The order amount sums the trades' income.
			sumarry.setOrderAmount(sumarry.getOrderAmount().add(trade.getIncomeAmount()));
			for (OrderInfoData order : db().getOrderInfoTable().findDataListByTradeId(trade.getId())) {
				for (OrderDetailData line : db().getOrderDetailTable().findDataListByOrderIdNotPackage(order.getId())) {
					// Returned pieces count both cancelled and refunded pieces of each top-level
					// line.
					sumarry.setProductBack(sumarry.getProductBack() + line.getCancelCount() + line.getRefundCount());
				}
			}
		}
		for (OrderRefundData refund : db().getOrderRefundTable().getDataByWorkrecordId(record.getId())) {
			// A refund counts only for a user who also has a trade in the shift.
			WorkerOrderSumarry sumarry = byUser.get(refund.getUserId());
			if (sumarry != null) {
				sumarry.setOrderBack(sumarry.getOrderBack() + 1);
			}
		}
		return FXCollections.observableArrayList(byUser.values());
	}

	public ArrayList<OrderTradeData> sumarryWorkerOrder(long userId, WorkRecordData record) {
		ArrayList<OrderTradeData> trades = new ArrayList<>();
		for (OrderTradeData trade : tradesOf(record)) {
			if (trade.getUserId() == userId) {
				trades.add(trade);
			}
		}
		return trades;
	}

	public ArrayList<OrderTradeData> sumarryWorkerOrder(long workRecordId) {
		return db().getOrderTradeTable().getDataOnDutyByWorkRecordId(String.valueOf(workRecordId));
	}

	/** The shift's refunds of one staff member, one row per order (amounts of an order added up). */
	public HashMap<String, OrderRefundData> sumarryWorkerRefundOrder(long userId, WorkRecordData record) {
		HashMap<String, OrderRefundData> byOrder = new LinkedHashMap<>();
		for (OrderRefundData refund : db().getOrderRefundTable().getDataByWorkrecordId(record.getId())) {
			// userId 0 means every user.
			if (userId != 0 && refund.getUserId() != userId) {
				continue;
			}
			String orderId = db().getOrderInfoTable().findOrderIdByTradeId(refund.getTradeId());
			// Refunds of the same order are added into the first refund row found, which is
			// changed in place.
			OrderRefundData same = byOrder.get(orderId);
			if (same == null) {
				byOrder.put(orderId, refund);
			} else {
				same.setRefundFee(same.getRefundFee().add(refund.getRefundFee()));
			}
		}
		return byOrder;
	}

	public HashMap<String, OrderRefundData> sumarryWorkerRefundOrder(WorkRecordData record) {
		return sumarryWorkerRefundOrder(0, record);
	}

	public ArrayList<OrderRefundData> multiShiftSumarryWorkerRefundOrder(long userId, WorkRecordData record) {
		return new ArrayList<>(sumarryWorkerRefundOrder(userId, record).values());
	}

	/** The sold lines (top level, not deleted) of the orders paid by these trades. */
	private ArrayList<OrderDetailData> soldLines(List<OrderTradeData> trades, String moduleKey) {
		ArrayList<OrderDetailData> lines = new ArrayList<>();
		for (OrderTradeData trade : trades) {
			// "%" takes every module.
			if (!"%".equals(moduleKey) && !trade.getModuleKey().equals(moduleKey)) {
				continue;
			}
			for (OrderInfoData order : db().getOrderInfoTable().findDataListByTradeId(trade.getId())) {
				lines.addAll(db().getOrderDetailTable().findDataListByOrderIdNotPackage(order.getId()));
			}
		}
		return lines;
	}

	private ArrayList<OrderTradeData> tradesOf(WorkDutyTimeData dutyTime) {
		ArrayList<WorkRecordData> records = db().getWorkRecordTable().findDataListbyWorkDutyTimeId(dutyTime.getId());
		// With no records, an empty list is returned without a query.
		return records.isEmpty() ? new ArrayList<>() : db().getOrderTradeTable().getDataOnDutyByWorkRecords(records);
	}

	/** Sales per product: count sold, amount, and cancelled or refunded pieces. */
	private static ArrayList<OrderDetailData> byProduct(List<OrderDetailData> lines) {
		LinkedHashMap<String, OrderDetailData> byKey = new LinkedHashMap<>();
		for (OrderDetailData line : lines) {
			// Keyed by product id and name, so temporary dishes (id 0) stay separate by name.
			OrderDetailData sum = byKey.computeIfAbsent(line.getProductId() + "|" + line.getProductName(), key -> {
				OrderDetailData created = new OrderDetailData();
				created.setProductId(line.getProductId());
				created.setProductName(line.getProductName());
				created.setCategoryId(line.getCategoryId());
				created.setProductMakeId(line.getProductMakeId());
				created.setUnit(line.getUnit());
				return created;
			});
			sum.setCount(sum.getCount() + line.getCount());
			sum.setCancelCount(sum.getCancelCount() + line.getCancelCount());
			sum.setRefundCount(sum.getRefundCount() + line.getRefundCount());
			sum.setTrueAmount(sum.getTrueAmount().add(line.getTrueAmount()));
			sum.plusTotalAmount(line.getTrueAmount());
		}
		return new ArrayList<>(byKey.values());
	}

	private ArrayList<ProductCategoryData> byCategory(List<OrderDetailData> lines) {
		LinkedHashMap<Long, ProductCategoryData> byId = new LinkedHashMap<>();
		for (OrderDetailData line : lines) {
			ProductCategoryData sum = byId.computeIfAbsent(line.getCategoryId(), id -> {
				ProductCategoryData created = new ProductCategoryData();
				ProductCategoryData known = cateSM.findProductCategoryData(id);
				created.setId(id);
				// Categories that are no longer known get a fixed fallback name.
				created.setName(known == null ? "其他" : known.getName());
				return created;
			});
			sum.setSaleCount(sum.getSaleCount() + line.getCount());
			sum.setSaleAmount(sum.getSaleAmount().add(line.getTrueAmount()));
		}
		return new ArrayList<>(byId.values());
	}

	public ArrayList<ProductCategoryData> offDutyJustGetProCate(WorkRecordData record) {
		return byCategory(soldLines(tradesOf(record), "%"));
	}

	public ArrayList<ProductCategoryData> MSOffDutyJustGetProCate(WorkDutyTimeData dutyTime) {
		return byCategory(soldLines(tradesOf(dutyTime), "%"));
	}

	public ArrayList<OrderDetailData> offDutyJustGetDetail(WorkRecordData record, String moduleKey) {
		return byProduct(soldLines(tradesOf(record), moduleKey));
	}

	public ArrayList<OrderDetailData> multiShiftOffDutyGetPro(WorkDutyTimeData dutyTime) {
		return byProduct(soldLines(tradesOf(dutyTime), "%"));
	}

	public ArrayList<OrderDetailData> multiShiftOffDutyGetCancelPro(WorkDutyTimeData dutyTime) {
		ArrayList<OrderDetailData> cancelled = new ArrayList<>();
		for (OrderDetailData sum : byProduct(soldLines(tradesOf(dutyTime), "%"))) {
			if (sum.getCancelCount() + sum.getRefundCount() > 0) {
				cancelled.add(sum);
			}
		}
		return cancelled;
	}

	public ArrayList<OrderDetailData> FinanceGetProSaleRank(String startTime, String endTime) {
		ArrayList<OrderDetailData> sums = byProduct(soldLines(db().getOrderTradeTable().getDataOnDutyByPeriod(startTime, endTime), "%"));
		// Highest count first.
		sums.sort((a, b) -> b.getCount() - a.getCount());
		return sums;
	}

	/** Sales per production area (product make) of a multi-shift duty. */
	public ArrayList<MakeSumarryData> multiShiftOffDutyGetProArea(WorkDutyTimeData dutyTime) {
		LinkedHashMap<Long, MakeSumarryData> byMake = new LinkedHashMap<>();
		for (OrderDetailData line : soldLines(tradesOf(dutyTime), "%")) {
			MakeSumarryData sum = byMake.computeIfAbsent(line.getProductMakeId(), id -> {
				MakeSumarryData created = new MakeSumarryData();
				ProductMakeData make = db().getProductMakeTable().findDataById(id);
				created.setMakeName(make == null ? "其他" : make.getMakeName());
				return created;
			});
			sum.setCount(sum.getCount() + line.getCount());
			// The amount before privileges is the per-piece price without privileges times the
			// count.
			sum.setBaseAmount(sum.getBaseAmount().add(line.getAmountWithoutPrivilege().multiply(BigDecimal.valueOf(line.getCount()))));
			sum.setRealAmount(sum.getRealAmount().add(line.getTrueAmount()));
		}
		return new ArrayList<>(byMake.values());
	}

	// ------------------------------------------------------------------ products

	/** Puts products on sale (1), sold out (2) or off the shelf (3); rows upload and reach the pads. */
	public void manageProductStatus(List<ProductData> products, int status) {
		for (ProductData product : products) {
			// The status is written as given, without checking that it is 1, 2 or 3.
			product.setStatus(status);
			db().getProductTable().update(product);
		}
		CateAppManager.getInstance().syncCurrentControl();
	}

	/** The products' own discount, in percent as typed ("90" is 90%). */
	public void manageProductDiscount(List<ProductData> products, String discount) {
		// For example, "90" is stored as 0.90, rounded half up to two places.
		BigDecimal value = decimal(discount).divide(MXUtilsBigDecimal.getBigDecimal("100"), 2, RoundingMode.HALF_UP);
		for (ProductData product : products) {
			product.setBaseDiscount(value);
			db().getProductTable().update(product);
		}
		CateAppManager.getInstance().syncCurrentControl();
	}

	/** The products' own price reduction in yuan. */
	public void manageProductCoupon(List<ProductData> products, String coupon) {
		for (ProductData product : products) {
			// Rounded down to cents, e.g. "3.456" becomes 3.45.
			product.setBaseCoupon(MXUtilsBigDecimal.bigDecimalFloor_2(decimal(coupon)));
			db().getProductTable().update(product);
		}
		CateAppManager.getInstance().syncCurrentControl();
	}

	/** The products lose their own discount and reduction and go back on sale. */
	public void resetProduct(ArrayList<ProductData> products) {
		for (ProductData product : products) {
			// A discount of 1 means no discount.
			product.setBaseDiscount(BigDecimal.ONE);
			product.setBaseCoupon(zero());
			product.setStatus(ProductData.STATUS_ONSELL);
			db().getProductTable().update(product);
		}
		CateAppManager.getInstance().syncCurrentControl();
	}

	/** Business start: the product cache is rebuilt and missing product pictures are fetched. */
	@MXRunOnCache
	public void resetProduct() {
		// The product map is rebuilt first, so the pictures follow the current products.
		cateSM.createProductMap();
		downProductLogo(new ArrayList<>(cateSM.getProductMap().values()), null);
	}

	public boolean isExistAbnormalProduct() {
		for (ProductData product : new ArrayList<>(cateSM.getProductMap().values())) {
			// Sold out or off the shelf counts as abnormal.
			if (product != null && (product.getStatus() == ProductData.STATUS_SELLOUT || product.getStatus() == ProductData.STATUS_UNSHELVE)) {
				return true;
			}
		}
		return false;
	}

	/** Fetches a product picture (IMAGE_SITE + thumbnail) into data/cache/image, and image/show for the second screen. */
	@MXRunOnCache
	public void downProductLogo(ProductData product, CountDownLatch countDown) {
		downProductLogos(product == null ? new ArrayList<>() : Collections.singletonList(product), countDown);
	}

	@MXRunOnCache
	public void downProductLogo(ArrayList<ProductData> products, CountDownLatch countDown) {
		downProductLogos(products, countDown);
	}

	private void downProductLogos(List<ProductData> products, CountDownLatch countDown) {
		try {
			for (ProductData product : products) {
				String thumbnail = product == null ? null : product.getThumbnail();
				// Missing, empty and "null" thumbnails are skipped.
				if (thumbnail == null || thumbnail.isEmpty() || thumbnail.equals("null")) {
					continue;
				}
				File file = new File("data/cache/image", thumbnail);
				// A picture already cached is not fetched again. A present or fetched picture is
				// copied to the show folder, replacing any older copy.
				if (file.exists() || download(imageUrl(thumbnail), file)) {
					File show = new File("data/cache/image/show", thumbnail);
					show.getParentFile().mkdirs();
					Files.copy(file.toPath(), show.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (countDown != null) {
				countDown.countDown();
			}
		}
	}

	private static String imageUrl(String path) {
		// Full addresses pass through unchanged. Other paths are joined to IMAGE_SITE with one
		// leading slash dropped, e.g. "/img/a.png" gives IMAGE_SITE + "img/a.png".
		return path.startsWith("http") ? path : ApplicationStatic.IMAGE_SITE + (path.startsWith("/") ? path.substring(1) : path);
	}

	/** A plain blocking GET into the file; false when nothing could be fetched. */
	private static boolean download(String url, File file) {
		// The download reports back through the listener, and the latch makes this method wait for
		// stop, cancel or completion.
		CountDownLatch done = new CountDownLatch(1);
		boolean[] ok = {false};
		file.getAbsoluteFile().getParentFile().mkdirs();
		MixunHttpMain.getInstance().downNewFileCancelable(url, file.getAbsoluteFile().getParent(), file.getName(), 1000, new MixunReadFileListener() {
			@Override
			public void speedListen(long bytesPerSecond) {
			}

			@Override
			public void onStop() {
				done.countDown();
			}

			@Override
			public void onReading(long totalSize, long currentSize) {
			}

			@Override
			public void onComplete(File saved) {
				// Only completion counts as success; stop and cancel leave ok false.
				ok[0] = true;
				done.countDown();
			}

			@Override
			public void onCancel() {
				done.countDown();
			}
		});
		try {
			done.await();
		} catch (InterruptedException e) {
			// An interrupt ends the wait early and sets the flag again; the result is whatever had
			// been recorded by then.
			Thread.currentThread().interrupt();
		}
		return ok[0];
	}

	/** The shop's QR code or receipt logo into data/cache/image (fetched again when isCover). */
	@MXRunOnCache
	public void downLoadLogoAndQR(String url, String fileName, boolean isCover) {
		// A fileName with or without its leading slash gives the same path.
		File file = new File("data/cache/image" + (fileName.startsWith("/") ? fileName : "/" + fileName));
		// With isCover the file is fetched again even if it is present.
		if (isCover || !file.exists()) {
			download(imageUrl(url), file);
		}
	}

	/** A second-screen picture (logo or background) into data/cache/image. */
	@MXRunOnCache
	public void downLoadDualPanePhoto(String url, String fileName, CountDownLatch countDown) {
		try {
			File file = new File("data/cache/image", fileName);
			if (!file.exists()) {
				download(imageUrl(url), file);
			}
		} finally {
			// Counted down even when the download fails, so the caller never waits forever.
			countDown.countDown();
		}
	}

	/** The main pane's module bar: a row per module the shop has (subbranch_setting.appModuleList), in their order. */
	public void resetAppModule() {
		ArrayList<String> allowed = cateSM.getCurSubbranchSettingData() == null ? null : cateSM.getCurSubbranchSettingData().getAppModuleList();
		for (int i = 0; i < ApplicationConfig.APP_MODULE_KEY.length; i++) {
			String key = ApplicationConfig.APP_MODULE_KEY[i];
			AppModuleData module = db().getAppModuleTable().getModuleByKey(key);
			// Eat-in is always shown; a missing or empty list shows every module.
			boolean shown = allowed == null || allowed.isEmpty() || allowed.contains(key) || key.equals("eatIn");
			// A shown module without a row gets one, with index and sort taken from its place in
			// the key table. A hidden module that has a row is marked deleted without uploading.
			if (shown && module == null) {
				module = new AppModuleData();
				module.setModuleKey(key);
				module.setModuleName(ApplicationConfig.APP_MODULE_ANME[i]);
				module.setIndex(i);
				module.setSort(i);
				db().getAppModuleTable().addData(module);
			} else if (!shown && module != null) {
				module.setIsDelete(MixunTableData.TRUE);
				db().getAppModuleTable().updateNotUpload(module);
			}
		}
	}

	/** The sayings shown on the login pane. */
	public void inputAphorismDat2DB() {
		String[] sayings = {"一分耕耘，一分收获。", "千里之行，始于足下。", "宾至如归，客满为患。", "诚信为本，顾客至上。", "细节决定成败，服务创造价值。"};
		for (int i = 0; i < sayings.length; i++) {
			io.ixdenor.pc.cashdesk.model.table.AphorismData data = new io.ixdenor.pc.cashdesk.model.table.AphorismData();
			// Fixed ids 1 to 5, so calling again overwrites the same rows.
			data.setId(i + 1);
			data.setAphorismDetail(sayings[i]);
			db().getAphorismTable().justAddOrUpdate(data);
		}
	}

	// ------------------------------------------------------------------ customer display, second screen, float

	/** The serial customer display named in user_config customer_display_name: 1 change, 2 paid, 3 total, else price. */
	@MXRunOnSingle("customerDisplay")
	public void writeCustomerDisplay(int type, String amount) {
		String port = CateXmlConfig.getUserConfig().getString("customer_display_name", "");
		// Without a configured port nothing is written.
		if (port.isEmpty()) {
			return;
		}
		try {
			switch (type) {
				case ApplicationConfig.CUSTOMER_DIAPLAY_CHANGE:
					MXCustomerDisplay.writeDataChange(port, amount);
					break;
				// Type 2 writes the paid amount.
				case 2:
					MXCustomerDisplay.writeDataAmount(port, amount);
					break;
				case ApplicationConfig.CUSTOMER_DIAPLAY_TOTAL:
					MXCustomerDisplay.writeDataTotal(port, amount);
					break;
				default:
					MXCustomerDisplay.writeDataPrice(port, amount);
					break;
			}
		} catch (Throwable e) {
			System.err.println("customer display " + port + ": " + e);
		}
	}

	private static void onDual(java.util.function.Consumer<DualMainPaneController> action) {
		Platform.runLater(() -> {
			// Nothing happens when the second screen's controller does not exist.
			DualMainPaneController dual = MXController.getController(DualMainPaneController.class);
			if (dual != null) {
				action.accept(dual);
			}
		});
	}

	/** The order as the guest sees it on the second screen. */
	public void dualPanelOrder(List<OrderInfoData> orders, String tableName, int peopleCount, List<OrderDetailData> lines) {
		// The list is copied before it is handed to the FX thread, so later edits by the caller do
		// not reach the screen.
		ArrayList<OrderDetailData> copy = lines == null ? null : new ArrayList<>(lines);
		onDual(dual -> dual.setOrder(tableName, peopleCount, copy));
	}

	public void dualPanelCheckout(String payableAmount, String receivedAmount, String couponAmount, String changeAmount) {
		onDual(dual -> dual.checkout(payableAmount, receivedAmount, couponAmount, changeAmount));
	}

	public void dualPanelCheckoutPayGuide(int payType) {
		onDual(dual -> dual.payGuide(payType));
	}

	public void dualPanelCheckoutCloseGuide() {
		onDual(DualMainPaneController::closeGuide);
	}

	public void dualPanelSelect(int position) {
		onDual(dual -> dual.setSelect(position));
	}

	/** Opens the second screen's stage on the second monitor. */
	@MXRunOnFx
	public void showDualPane() {
		// Needs a second monitor, and does nothing when the stage is already open.
		if (Screen.getScreens().size() < 2 || MXStateManager.findStage("dual_panel_state") != null) {
			return;
		}
		Rectangle2D bounds = Screen.getScreens().get(1).getBounds();
		Stage stage = new Stage();
		stage.initStyle(StageStyle.UTILITY);
		MXStateManager.addStage("dual_panel_state", stage).initScene("dual_panel/dual_launcher");
		stage.setX(bounds.getMinX());
		stage.setY(bounds.getMinY());
		stage.setWidth(bounds.getWidth());
		stage.setHeight(bounds.getHeight());
		// No key combination leaves full screen.
		stage.setFullScreenExitKeyCombination(KeyCombination.NO_MATCH);
		stage.setAlwaysOnTop(true);
		stage.setFullScreen(true);
		stage.show();
	}

	/** Runs on the FX thread and waits for it. */
	public void runAndWait(Runnable runnable) {
		// On the FX thread the task runs inline, because waiting for a runLater from this thread
		// would never end.
		if (Platform.isFxApplicationThread()) {
			runnable.run();
			return;
		}
		CountDownLatch done = new CountDownLatch(1);
		Platform.runLater(() -> {
			try {
				runnable.run();
			} finally {
				done.countDown();
			}
		});
		try {
			done.await();
		} catch (InterruptedException e) {
			// When interrupted, the flag is set again and the method returns without waiting
			// further.
			Thread.currentThread().interrupt();
		}
	}

	/** Whether the float may show (off while logged out or locked, on again after unlocking or showOnlineOrderFloat()); it hides or shows to match. */
	public void setOnlineOrderFloatStatus(boolean status) {
		// The flag is stored first, since showOnlineOrderFloat reads it.
		onlineOrderFloatStatus = status;
		showOnlineOrderFloat(status);
	}

	/** The float goes back to its place at the top right of the screen. */
	public void floatXYReset() {
		floatX = -1;
		floatY = -1;
		if (floatStage != null) {
			placeFloat();
		}
	}

	/** The float may show again (after a login, or the dialog switch turned off) and shows. */
	public void showOnlineOrderFloat() {
		setOnlineOrderFloatStatus(true);
	}

	/** Shows (or hides) the small button over the main window counting new online orders; a click opens the first. */
	@MXRunOnFx
	public void showOnlineOrderFloat(boolean show) {
		// Hidden when asked, when the gate is off, or when switch_online_order_dialog is on (its
		// default), since new orders then open their dialog instead.
		if (!show || !onlineOrderFloatStatus || CateXmlConfig.getUserConfig().getBoolean("switch_online_order_dialog", true)) {
			if (floatStage != null) {
				floatStage.hide();
			}
			return;
		}
		if (floatStage == null) {
			floatButton = new Button();
			floatButton.getStyleClass().add("online-order-float");
			floatButton.setStyle("-fx-background-color: #f0883e; -fx-text-fill: white; -fx-font-size: 16; -fx-background-radius: 30;");
			floatButton.setPrefSize(120, 60);
			floatButton.setOnAction(event -> openPendingOrder());
			double[] drag = new double[2];
			// The press position inside the float is kept, so dragging moves the float without
			// jumping.
			floatButton.setOnMousePressed(event -> {
				drag[0] = event.getScreenX() - floatStage.getX();
				drag[1] = event.getScreenY() - floatStage.getY();
			});
			floatButton.setOnMouseDragged(event -> {
				// A dragged position is kept in floatX and floatY and is used by later showings
				// too.
				floatX = event.getScreenX() - drag[0];
				floatY = event.getScreenY() - drag[1];
				placeFloat();
			});
			floatStage = new Popup();
			floatStage.getContent().add(floatButton);
		}
		placeFloat();
		// Shows the count from the last onlineOrderTips.
		floatButton.setText(String.format("新订单(%d)", count));
		floatStage.show(MXStateManager.findMainStage());
	}

	private void placeFloat() {
		Rectangle2D screen = Screen.getPrimary().getVisualBounds();
		// The default position is 140 pixels left of the right edge and 80 below the top of the
		// usable screen.
		floatStage.setX(floatX < 0 ? screen.getMaxX() - 140 : floatX);
		floatStage.setY(floatY < 0 ? screen.getMinY() + 80 : floatY);
	}

	/** Counts the pending online orders for the float and plays the new-order sound when there are any (switch_voice, as the order pushes do). */
	public void onlineOrderTips() {
		int onlineMethod = cateSM.getCurSubbranchSettingData() == null ? 0 : cateSM.getCurSubbranchSettingData().getOnlineMethod();
		// Online method 1 counts waiting tables, method 2 counts waiting orders, and any other
		// method gives 0.
		count = onlineMethod == 1 ? cateSM.getWaitTableList().size() : onlineMethod == 2 ? db().getOrderInfoTable().getWaitListData().size() : 0;
		// The sound plays only when something is waiting, switch_voice is on and the file is
		// present.
		if (count > 0 && CateXmlConfig.getUserConfig().getBoolean("switch_voice", true) && new File("data/media/new_order.mp3").exists()) {
			try {
				new AudioClip(new File("data/media/new_order.mp3").toURI().toString()).play();
			} catch (RuntimeException e) {
				System.err.println("new order sound: " + e);
			}
		}
		// The float shows only while a shift or duty is open.
		showOnlineOrderFloat(cateSM.getWorkRecordData() != null || cateSM.getWorkDutyTimeData() != null);
	}

	/**
	 * Opens a dialog for the first pending item only: online method 1 a waiting table's cart, 2 a
	 * waiting online order; repeated clicks do not stack dialogs.
	 */
	private void openPendingOrder() {
		// count is the figure from the last onlineOrderTips, so it may lag behind the table.
		if (count == 0) {
			CateDialogHelper.showToastDialog("当前没有新订单", 1);
			return;
		}
		if (cateSM.getCurSubbranchSettingData().getOnlineMethod() == 1) {
			ShoppingCartProductController cart = MXController.getController(ShoppingCartProductController.class);
			// Only the first waiting table with a cart is opened, and nothing opens while the
			// dialog is already showing.
			if ((cart == null || !cart.isShowing()) && cateSM.getWaitTableList().size() > 0
					&& cateSM.getWaitTableList().get(0).getShoppingCartData() != null) {
				CateDialogHelper.showDialog(ShoppingCartProductController.class).initShoppingCartData(cateSM.getWaitTableList().get(0).getShoppingCartData());
			}
		} else if (cateSM.getCurSubbranchSettingData().getOnlineMethod() == 2) {
			ArrayList<OrderInfoData> waiting = db().getOrderInfoTable().getWaitListData();
			OnlineOrderController online = MXController.getController(OnlineOrderController.class);
			if ((online == null || !online.isShowing()) && waiting.size() > 0) {
				// Opens the first waiting order, unless the dialog is already showing.
				CateDialogHelper.showDialog(OnlineOrderController.class).initOrderInfo(waiting.get(0));
			}
		}
	}

	// ------------------------------------------------------------------ LAN, queue, booking, scales, voice, uploads

	/** Extension PCs get the switch change. */
	public void syncSwitch(String text) {
		send2Clients(SocketAction4Android.ACTION_SYNC_SWITCH, text);
	}

	/** Calls a queue number: the TV screens show it and the voice reads it; "" when it went out. */
	public String callNumber(String number) {
		if (number == null || number.trim().isEmpty()) {
			// The message is returned for display; "" means the number went out.
			return "叫号失败，号码为空";
		}
		send2Clients(SocketAction4Android.ACTION_TV_QUEUE_CALL, number);
		// The spoken line includes the number.
		wxReport(String.format("请%s号顾客就餐", number));
		return "";
	}

	/** The called ticket is saved; the row reaches the pads and the TV. */
	public void syncQueueOrderData2Client(QueueOrderData queueOrder) {
		// The call number joins prefix and code, e.g. "A" and "12" give "A12".
		queueOrder.setCallNumber(String.format("%s%s", queueOrder.getCodePrefix(), queueOrder.getCode()));
		db().getQueueOrderTable().update(queueOrder);
	}

	/** A booking made at the cashdesk: booked by the shop (type 1), waiting for the guests (status 1). */
	public BookRecordData getBookRecordData(BookRecordData record) {
		// The same object is changed and returned.
		record.setBookType(1);
		record.setBookStatus(1);
		return record;
	}

	/** Scale that sends weight, unit price and total (electronic_scale_com_name); readings go to user_config. */
	public void startElectronicScaleServer() {
		openScale(CateXmlConfig.getUserConfig().getString("electronic_scale_com_name", ""), false);
	}

	/** Scale that sends the weight only (electronic_scale_p_com_name). */
	public void startElectronicScalePServer() {
		openScale(CateXmlConfig.getUserConfig().getString("electronic_scale_p_com_name", ""), true);
	}

	private synchronized void openScale(String port, boolean weightOnly) {
		// An empty port keeps the current scale as it is.
		if (port.isEmpty()) {
			return;
		}
		// The old scale is closed before the new one is tried, so a failed open leaves no scale
		// running.
		if (scale != null) {
			scale.close();
		}
		MXScaleCallBack callBack = (weight, unitPrice, totalPrice) -> {
			// Each reading is written to user_config as plain numbers and saved at once.
			CateXmlConfig.getUserConfig().setValue("electronic_weight", weight.toPlainString()).setValue("electronic_unit_price", unitPrice.toPlainString())
					.setValue("electronic_total_price", totalPrice.toPlainString()).saveConfig();
			// The counter's weigh dialog shows each reading as it comes.
			Platform.runLater(() -> {
				FastFoodWeighProductController weigh = MXController.getController(FastFoodWeighProductController.class);
				if (weigh != null && weigh.isShowing()) {
					weigh.createOrderDetail(weight, unitPrice, totalPrice);
				}
			});
		};
		try {
			if (weightOnly) {
				// Weight-only ports use MXScaleAclas and the others MXScaleShunzhan; a null
				// instance leaves scale null.
				MXScaleAclas aclas = MXScaleAclas.getNewIntance(port, callBack);
				if (aclas != null) {
					aclas.startListener();
				}
				scale = aclas;
			} else {
				MXScaleShunzhan shunzhan = MXScaleShunzhan.getNewIntance(port, callBack);
				if (shunzhan != null) {
					shunzhan.startListener();
				}
				scale = shunzhan;
			}
		} catch (Throwable e) {
			System.err.println("scale " + port + ": " + e);
		}
	}

	/** Voice announcements (switch_voice): the texts are spoken one after another by the system voice. */
	@MXRunOnSingle("voice")
	public void wxReport(String... texts) {
		// switch_voice defaults to on; the texts are spoken in the order given.
		if (CateXmlConfig.getUserConfig().getBoolean("switch_voice", true)) {
			for (String text : texts) {
				speak(text);
			}
		}
	}

	/** A payment received is announced. */
	@MXRunOnSingle("voice")
	public void wxReportByCollection(String text) {
		// Payment announcements ignore switch_voice.
		speak(text);
	}

	private static void speak(String text) {
		if (text == null || text.isEmpty()) {
			return;
		}
		try {
			// A new voice object is made for each text and released afterwards.
			ActiveXComponent voice = new ActiveXComponent("Sapi.SpVoice");
			Dispatch.call(voice.getObject(), "Speak", new Variant(text));
			voice.safeRelease();
		} catch (Throwable e) {
			// Without the Windows speech engine only the text is logged.
			System.out.println("voice: " + text);
		}
	}

	/** The zipped database, asked for by the cloud (4028), goes to UPLOAD_DATABASE_FILE. */
	@MXRunOnCache
	public void upLoadDBFile2Server(File zipFile) {
		upload(ApplicationStatic.UPLOAD_DATABASE_FILE, zipFile);
	}

	/** A day's zipped print cache (4031) goes to UPLOAD_PRINT_CACHE_FILE. */
	@MXRunOnCache
	public void upLoadPrintCacheFile2Server(File zipFile) {
		upload(ApplicationStatic.UPLOAD_PRINT_CACHE_FILE, zipFile);
	}

	/** A multipart form post of the shop's identity and the file; true when the cloud took it. */
	private boolean upload(String url, File file) {
		// The boundary comes from the current time in milliseconds.
		String boundary = "----cashdesk" + System.currentTimeMillis();
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(60000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			try (DataOutputStream out = new DataOutputStream(connection.getOutputStream())) {
				// The same identity fields as post, without the access token.
				HashMap<String, String> fields = params("appId", appId(), "subbranchId",
						cateSM.getCurSubbranchData() == null ? "0" : String.valueOf(cateSM.getCurSubbranchData().getId()));
				for (Map.Entry<String, String> field : fields.entrySet()) {
					out.write(String.format("--%s\r\nContent-Disposition: form-data; name=\"%s\"\r\n\r\n%s\r\n", boundary, field.getKey(), field.getValue())
							.getBytes(StandardCharsets.UTF_8));
				}
				out.write(String.format("--%s\r\nContent-Disposition: form-data; name=\"file\"; filename=\"%s\"\r\nContent-Type: application/zip\r\n\r\n",
						boundary, file.getName()).getBytes(StandardCharsets.UTF_8));
				// The file is streamed into the request body after its part header.
				Files.copy(file.toPath(), out);
				out.write(String.format("\r\n--%s--\r\n", boundary).getBytes(StandardCharsets.UTF_8));
			}
			try (InputStream in = connection.getInputStream()) {
				// Success means the reply's errCode is 0 or missing.
				return error(JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))) == null;
			}
		} catch (Exception e) {
			System.err.println(url + ": " + e);
			return false;
		}
	}

	/** A receipt for a cloud printer (address "MXCP..."): the content goes to PRINT_URL; true when printed. */
	public boolean sendPrintContent(String content, String ip, Long printCacheId) {
		// The printer serial is the ip after its first four characters, e.g. "MXCP1234" gives
		// "1234".
		JSONObject reply = post(ApplicationStatic.PRINT_URL, params("sn", ip.substring(4), "content", content,
				"printCacheId", String.valueOf(printCacheId)), null);
		boolean printed = error(reply) == null;
		// The latest result is kept in cateSM.
		cateSM.setMXCPSucceed(printed);
		return printed;
	}
}
