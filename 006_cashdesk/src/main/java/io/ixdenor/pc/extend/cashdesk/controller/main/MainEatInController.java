/*
 * Drives the in-store order screen of a JavaFX cash desk, showing orders as clickable cells in a
 * flow pane. Two modes share a toggle group. On-duty mode reads orders from the local restaurant
 * worker, totals them and pages them in memory through PageBack. Date mode and number search
 * instead send action 3016 over the "cate" socket client; the result list and page info arrive
 * through getOrderInfoData and are paged on the server via curPage and totalPage. Clicking a cell
 * sends action 3018 and sets isGet, and the reply passed to getOrderDetail opens the online-order
 * dialog, the order info pane or checkout.
 */
package io.ixdenor.pc.extend.cashdesk.controller.main;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.aspectj.MXRunOnFx;
import com.drasatro.javafx.cell.MXPaneCellManager;
import com.drasatro.javafx.config.MXAppConfig;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.javafx.manager.MXResourcesManager;
import com.drasatro.javafx.manager.MXStateManager;
import com.drasatro.javafx.view.dialog.MXProgressIndicator;
import com.drasatro.javafx.view.field.MXFieldLong;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.core.MixunSocketData;

import io.ixdenor.pc.extend.cashdesk.controller.checkout.CheckoutController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.ChangeOrderTableController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.OnlineOrderController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.PermissionVerificationController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.SelectOrderPersonController;
import io.ixdenor.pc.extend.cashdesk.controller.flowcell.OrderCellController;
import io.ixdenor.pc.extend.cashdesk.controller.main.child.EatinSearchController;
import io.ixdenor.pc.extend.cashdesk.controller.main.child.OrderInfoController;
import io.ixdenor.pc.extend.cashdesk.controller.order.OrderPaneController;
import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.PageBack;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionGetOrderDetailExactly;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionGetOrderExactly;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionPage;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.extend.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.extend.cashdesk.model.table.StaffAuthorizationRecordsData;
import io.ixdenor.pc.extend.cashdesk.resident.MessageDialog;
import io.ixdenor.pc.extend.cashdesk.utils.CateXmlConfig;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;

/**
 * 店内订单界面
 */
public class MainEatInController extends MXController {

	/**
	 * Pane name of this screen; it is also put into each order detail request.
	 */
	public static String PANE_NAME = "main/main_eat_in";

	@FXML
	private BorderPane rootPane;

	private CateAppManager cateApp;

	private CateSerializableManager cateSM;

	/**
	 * 全屏切换按钮
	 */
	@FXML
	private Button btnScreen;

	/**
	 * 显示日期
	 */
	@FXML
	private Label lbDate;

	@FXML
	private Label lbDateIcon;

	/**
	 * 查询
	 */
	@FXML
	private MXFieldLong tfSearch;

	/**
	 * 日期格式为yyyy-MM-dd
	 */
	private String date = "";

	/**
	 * 订单面板
	 */
	@FXML
	private FlowPane flowOrder;
	/**
	 * Builds one "flowcell/order_flow_cell" cell per order inside flowOrder and attaches the click
	 * handler defined in onCreate.
	 */
	private MXPaneCellManager<OrderInfoData> flowCellManager;

	/**
	 * 查询提示
	 */
	@FXML
	private Label lbSearchTips;

	/**
	 * 日期选择
	 */
	@FXML
	private DatePicker datePicker;

	/**
	 * Orders being displayed. In on-duty mode this is the whole filtered list that
	 * pageBackOrderInfo slices; in date or search mode it holds only the page returned by the
	 * server.
	 */
	private ArrayList<OrderInfoData> dataList;
	/**
	 * Rebuilt on every onDuty call with the current page size and the two paging buttons.
	 */
	private PageBack<OrderInfoData> pageBackOrderInfo;
	/**
	 * 单个页面显示数量
	 */
	private int MAX_NUM_COUNT = 40;

	@FXML
	private Button btnOrderUp;
	@FXML
	private Button btnOrderDown;

	/**
	 * 显示当前状况
	 */
	@FXML
	private Label lbOrderCondition;

	/**
	 * 显示当前营业数量
	 */
	@FXML
	private Label lbOrderCount;
	/**
	 * 显示当前订单金额
	 */
	@FXML
	private Label lbOrderAmount;
	/**
	 * 显示当前入账金额
	 */
	@FXML
	private Label lbTradeAmount;
	/**
	 * 显示当前优惠金额
	 */
	@FXML
	private Label lbCouponAmount;

	/**
	 * Label texts captured once in onCreate and used as String.format patterns in onDuty, so
	 * refreshing fills the original placeholders again instead of formatting already formatted
	 * text.
	 */
	private String lbOrderConditionText;
	private String lbOrderCountText;
	private String lbOrderAmountText;
	private String lbTradeAmountText;
	private String lbCouponAmountText;

	/**
	 * 当班选项
	 */
	@FXML
	private ToggleButton tbOnduty;

	/**
	 * 日期选择
	 */
	@FXML
	private ToggleButton tbDate;

	/**
	 * Holds the on-duty and date toggles so that at most one is selected; its listener in
	 * onControl keeps one always selected.
	 */
	private ToggleGroup group;

	/**
	 * 当班订单
	 */
	private ArrayList<OrderInfoData> orderInfoDatas;

	/**
	 * 当前页
	 */
	private int curPage = 1;
	/**
	 * 总页数
	 */
	private int totalPage = 1;

	@FXML
	GridPane gpOpreate;

	/**
	 * Set when a cell click sends a detail request and cleared by timeout(); getOrderDetail
	 * ignores replies while it is false.
	 */
	private boolean isGet = false;

	@Override
	protected void onCreate() {

		// The progress indicator shown here is closed in showOrder once the first on-duty page is
		// displayed.
		MXProgressIndicator.showProgress();
		// 最大数量
		int width = (int) MXAppConfig.getScreenWidth();
		int height = (int) MXAppConfig.getScreenHeight();

		// Builds a key such as "s1366x768" from the screen size; the listed sizes get a smaller
		// page size (35 or 28), any other size keeps the default of 40 orders per page.
		String screenSize = String.format("s%sx%s", width, height);

		switch (screenSize) {
		case "s1280x800":
			MAX_NUM_COUNT = 35;
			break;
		case "s1360x768":
			MAX_NUM_COUNT = 35;
			break;
		case "s1366x768":
			MAX_NUM_COUNT = 35;
			break;
		case "s1024x768":
			MAX_NUM_COUNT = 28;
			break;

		default:
			break;
		}

		cateApp = CateAppManager.getInstance();
		cateSM = CateSerializableManager.getInstance();

		dataList = new ArrayList<>();

		group = new ToggleGroup();
		tbOnduty.setToggleGroup(group);
		tbDate.setToggleGroup(group);

		// Must run before any refresh overwrites these labels, otherwise the format patterns would
		// be lost.
		lbOrderConditionText = lbOrderCondition.getText();
		lbOrderCountText = lbOrderCount.getText();
		lbOrderAmountText = lbOrderAmount.getText();
		lbTradeAmountText = lbTradeAmount.getText();
		lbCouponAmountText = lbCouponAmount.getText();

		// 初始化
		flowCellManager = new MXPaneCellManager<OrderInfoData>(flowOrder, "flowcell/order_flow_cell",
				new EventHandler<MouseEvent>() {
					@Override
					public void handle(MouseEvent event) {

						// Each cell's controller is stored as the clicked node's user data, which
						// is how the clicked order is found.
						OrderCellController controller = (OrderCellController) ((Node) event.getSource()).getUserData();

						OrderInfoData orderInfoData = (OrderInfoData) controller.getData();

						if (orderInfoData == null) {
							return;
						}
						// Set before the request goes out, so that a reply can be accepted even if
						// it arrives quickly.
						isGet = true;
						ActionGetOrderDetailExactly actionGetOrderDetailExactly = new ActionGetOrderDetailExactly();
						actionGetOrderDetailExactly.setOrderInfoData(orderInfoData);
						actionGetOrderDetailExactly.setPaneName(PANE_NAME);
						// Action 3018 asks for the order's details; the answer is expected through
						// getOrderDetail.
						MixunSocketMain.getInstance().getClient("cate").getWorker()
								.writeJsonData(new MixunSocketData().setAction(3018)
										.setData(actionGetOrderDetailExactly));

						// If no reply closes this loading dialog within 10000 ms, timeout() runs
						// and later replies are ignored.
						MessageDialog.showTimeout("正在获取订单详情...", () -> {
							timeout();
						}, 10000);
					}
				});

		// Date mode defaults to today until a date is picked.
		date = MXUtilsDateTime.getCurrentDate("yyyy-MM-dd");
		lbDate.setText(date);

		orderInfoDatas = new ArrayList<>();

		// Aligns the full-screen button's style with the stage state at creation; later changes
		// come through the listener in onControl.
		fullScreen(MXStateManager.findMainStage().isFullScreen());
	}

	/**
	 * Routes a fetched order: deliver status 1 opens the online-order dialog, and status 3 or 5
	 * opens the read-only order info pane. An order with no trade (trade id 0), or one not flagged
	 * FALSE for re-checkout, goes to checkout. Any other order opens order info.
	 */
	public void getOrderDetail(ActionGetOrderDetailExactly actionGetOrderDetailExactly) {
		if (isGet) {
			MessageDialog.closeTimeoutLoading();
			OrderInfoData orderInfoData = actionGetOrderDetailExactly.getOrderInfoData();
			if (orderInfoData == null) {
				CateDialogHelper.showToastDialog("订单数据异常", 1);
				return;
			}
			OrderTradeData orderTradeData = actionGetOrderDetailExactly.getOrderTradeData();
			if (orderTradeData != null) {
				// Caches the trade so that onDuty totals and other panes can look it up by id.
				cateSM.getOrderTradeDataHashMap().put(orderTradeData.getId(), orderTradeData);
			}

			orderInfoData.setOrderDetailDatas(actionGetOrderDetailExactly.getOrderDetailDatas());

			// Stores the order, now carrying its detail lines, in the shared order map.
			cateSM.getOrderInfoDataHashMap().put(orderInfoData.getId(), orderInfoData);

			// Deliver status 1 is a pending order awaiting acceptance.
			if (orderInfoData.getDeliverStatus() == 1) {// 待接单状态时
				CateDialogHelper.showDialog(OnlineOrderController.class).initOrderInfo(orderInfoData);

			} else {
				// Statuses 3 and 5 are the same ones onDuty excludes from totals as refunded or
				// cancelled, so these are only viewed.
				if (orderInfoData.getDeliverStatus() == 3 || orderInfoData.getDeliverStatus() == 5) {
					cateApp.initRootPaneByFxmlName(OrderInfoController.PANE_NAME);
					((OrderInfoController) MXController.getController(OrderInfoController.class))
							.setOrderInfoData(orderInfoData, null);
					return;
				}

				if (orderInfoData.getTradeId() == 0 || orderInfoData.getIsReCheckout() != MixunTableData.FALSE) {
					// 结算功能

					if (cateSM.getStaffAccount().getPermissionList().contains("eat_checkout")) {

						// Checkout reads the shared current-order list, so it is reset to exactly
						// this one order and flagged for refresh before the pane is switched.
						cateSM.getCurOrderInfoDatas().clear();
						cateSM.getCurOrderInfoDatas().add(orderInfoData);
						cateSM.setNeedRefreshCheckout(true);

						// 结算
						cateApp.initRootPaneByFxmlName(CheckoutController.PANE_NAME);
					} else {
						CateDialogHelper.showToastDialog(
								MXUtilsResources.getDefaultResourceBundle().getString("dialog_not_check_out_permission"),
								1);
						// Without the "eat_checkout" permission, the user is offered a
						// verification dialog; checkout proceeds only if the verifying staff
						// account holds that permission.
						CateDialogHelper.showDialog(PermissionVerificationController.class)
								.initData("eatIn", "eat_checkout", orderInfoData)
								.setConfirmListener(new PermissionVerificationController.PermissionListener() {

									@Override
									public void onConfirm(StaffAccountData staffAccountData,
											StaffAuthorizationRecordsData staffAuthorizationRecordsData) {
										if (staffAccountData.getPermissionList().contains("eat_checkout")) {

											cateSM.getCurOrderInfoDatas().clear();
											cateSM.getCurOrderInfoDatas().add(orderInfoData);
											cateSM.setNeedRefreshCheckout(true);

											// 结算
											cateApp.initRootPaneByFxmlName(CheckoutController.PANE_NAME);
										} else {
											CateDialogHelper
													.showToastDialog(
															MXUtilsResources.getDefaultResourceBundle()
																	.getString("dialog_not_check_out_permission"),
															1);
										}
									}
								});
					}

				} else {
					// 查看订单
					cateApp.initRootPaneByFxmlName(OrderInfoController.PANE_NAME);
					((OrderInfoController) MXController.getController(OrderInfoController.class))
							.setOrderInfoData(orderInfoData, null);
				}
			}

		}
	}

	/**
	 * Disarms isGet so that a late detail reply is dropped instead of navigating away.
	 */
	private void timeout() {
		isGet = false;
		CateDialogHelper.showToastDialog("获取订单详情失败", 1);
	}

	@Override
	protected void onControl() {

		// 文本内容变化监听
		tfSearch.textProperty().addListener((observable, oldValue, newValue) -> {
			// Longer than 19 characters is reverted, and exactly 19 must parse as a long. The long
			// maximum, 9223372036854775807, has 19 digits, so this keeps the text within long
			// range. A revert fires this listener again with the old text.
			if (newValue != null && !newValue.isEmpty()) {

				try {
					// 超过最大值时会有异常，自动改回之前的
					if (newValue.length() > 19) {
						tfSearch.setText(oldValue);
					} else if (newValue.length() == 19) {
						try {
							Long.valueOf(newValue);
						} catch (NumberFormatException e) {
							tfSearch.setText(oldValue);
						}
					}
				} catch (Exception e) {
				}
			}
			// Each edit, clearing included, restarts at page 1 and reloads, so every keystroke
			// sends a new search or reloads the mode's list.
			curPage = 1;
			refresh1();
		});

		// 日期控件
		datePicker.setOnAction((ActionEvent event) -> {

			if (datePicker.getValue() != null) {
				// If tbDate was not already selected, selecting it fires the group listener, which
				// runs refresh1() with the picked date; otherwise getOrder() is called here.
				date = datePicker.getValue().toString();
				lbDate.setText(date);
				curPage = 1;
				totalPage = 1;
				if (tbDate.isSelected()) {
					getOrder();
				} else {
					tbDate.setSelected(true);
				}
			}
		});

		// Only updates the date label and arrow icon styling; loading is triggered by the group
		// listener.
		tbDate.selectedProperty().addListener((observable, oldValue, newValue) -> {
			if (newValue) {
				lbDate.getStyleClass().add("label-date-select");
				lbDateIcon.setStyle(String.format("-fx-background-image: url(%s)",
						MXResourcesManager.getDataImageURL("arrows_selected_blue_icon.png")));

			} else {
				lbDate.getStyleClass().removeAll("label-date-select");
				lbDateIcon.setStyle(String.format("-fx-background-image: url(%s)",
						MXResourcesManager.getDataImageURL("arrows_selected_white_icon.png")));
			}
		});

		// 选择模块时回调方法
		group.selectedToggleProperty().addListener((observable, oldValue, newValue) -> {
			// A new selection clears the search first, so refresh1 loads the mode's list rather
			// than search results.
			if (newValue != null) {
				tfSearch.clear();
				curPage = 1;
				refresh1();
			} else {
				// A null selection means the selected toggle was clicked off; reselecting it keeps
				// one mode always active.
				if (oldValue != null) {
					oldValue.setSelected(true);
				}
			}
		});

		// Keeps the button style in step with full-screen changes made from anywhere, including
		// onFullScreen.
		MXStateManager.findMainStage().fullScreenProperty()
				.addListener((observable, oldValue, newValue) -> fullScreen(newValue));
	}

	protected void onStart() {
		// Selecting on-duty fires the group listener, which runs refresh1 and loads the on-duty
		// orders; nothing happens if it is already selected.
		tbOnduty.setSelected(true);
	}

	/**
	 * Non-empty search text takes precedence over both modes; the search asks the server (action
	 * 3016) for eat-in orders matching the order id or take number, with the current page and page
	 * size.
	 */
	public void refresh1() {

		if (!tfSearch.getText().isEmpty()) {

			flowCellManager.clear();
			ActionGetOrderExactly actionGetOrderExactly = new ActionGetOrderExactly();
			actionGetOrderExactly.getActionGetOrderSearch().setModuleKey("eatIn");
			actionGetOrderExactly.getActionGetOrderSearch().setOrderIdOrTakeNum(tfSearch.getText().trim());
			actionGetOrderExactly.setGetDetail(false);
			actionGetOrderExactly.getPage().setPageNum(MAX_NUM_COUNT);
			actionGetOrderExactly.getPage().setPageCurrent(curPage);
			MixunSocketMain.getInstance().getClient("cate").getWorker()
					.writeJsonData(new MixunSocketData().setAction(3016)
							.setData(actionGetOrderExactly));
		} else {
			if (tbOnduty.isSelected()) {
				onDuty();
			} else if (tbDate.isSelected()) {
				getOrder();
			}
		}
	}

	/**
	 * 切换全屏
	 */
	@FXML
	public void onFullScreen() {
		// Only flips the stage state; the button style follows through the fullScreenProperty
		// listener.
		boolean flag = MXStateManager.findMainStage().isFullScreen();
		if (flag) {
			MXStateManager.findMainStage().setFullScreen(false);
		} else {
			MXStateManager.findMainStage().setFullScreen(true);
		}
	}

	/**
	 * Swaps the two style classes so exactly one of "full-screen" and "window-screen" is on the
	 * button.
	 */
	private void fullScreen(boolean flag) {
		if (!flag) {
			btnScreen.getStyleClass().removeAll("full-screen");
			btnScreen.getStyleClass().add("window-screen");
		} else {
			btnScreen.getStyleClass().removeAll("window-screen");
			btnScreen.getStyleClass().add("full-screen");
		}
	}

	/**
	 * 显示上一页
	 */
	@FXML
	public void onOrderUp() {
		// 当班模式
		if (tbOnduty.isSelected() && tfSearch.getText().isEmpty()) {
			// 判断是否能往上一页
			if (pageBackOrderInfo.pageUp()) {
				// Paging stays in memory here, so no request is sent.
				showOrder();
			}
		} else {

			// Date and search modes page on the server: move curPage, then request that page
			// again.
			if (curPage > 1) {
				curPage--;
				refresh1();
			}
		}
	}

	/**
	 * 显示下一页
	 */
	@FXML
	public void onOrderDown() {
		// 当班模式
		if (tbOnduty.isSelected() && tfSearch.getText().isEmpty()) {
			// In-memory paging, mirroring onOrderUp.
			if (pageBackOrderInfo.pageDown()) {
				showOrder();
			}
		} else {
			// totalPage comes from the last server reply in getOrderInfoData.
			if (curPage < totalPage) {
				curPage++;

				refresh1();
			}
		}
	}

	/**
	 * Rebuilds the on-duty list from the local worker, keeping only non-null orders whose module
	 * key is "eatIn". It pages them in memory and fills the summary labels. Example: an unpaid
	 * order of 50 plus a paid one with income 80 and privilege 5 gives order amount 130, income 80
	 * and coupon 5. The count label counts every listed order, including excluded ones.
	 */
	private void onDuty() {

		tfSearch.clear();
		dataList.clear();
		orderInfoDatas.clear();
		// 当班模式，获取当班订单
		orderInfoDatas.addAll(CateAppManager.getInstance().getRestaurantWorker().findOrderInfoDataByOnduty("eatIn"));
		for (OrderInfoData data : orderInfoDatas) {
			if (data != null && data.getModuleKey().equals("eatIn")) {
				dataList.add(data);
			}
		}
		try {
			// A failed sort is ignored and the list keeps the worker's order.
			Collections.sort(dataList);
		} catch (Exception e) {
		}

		// A fresh PageBack starts on its first page each time the list is rebuilt.
		pageBackOrderInfo = new PageBack<>(MAX_NUM_COUNT, btnOrderUp, btnOrderDown);
		showOrder();

		BigDecimal orderAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		BigDecimal incomeAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		BigDecimal couponAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		for (OrderInfoData orderInfoData : dataList) {
			// 已退单和已取消的订单不计入
			if (orderInfoData.getDeliverStatus() == 5
					|| orderInfoData.getDeliverStatus() == 3) {
				continue;
			}
			// Unpaid orders count their detail amounts after privileges toward the order amount
			// only.
			if (orderInfoData.getTradeId() == 0) {
				// 订单金额 除去折扣优惠的金额 后的总金额
				orderAmount = orderAmount.add(OrderInfoData.getAllAmountWithPrivilege(orderInfoData.getOrderDetailDatas()));
			} else {
				// Paid orders are valued from the cached trade; a trade missing from the cache
				// adds nothing, and trade status 3 is skipped.
				OrderTradeData orderTradeData = cateSM.getOrderTradeDataHashMap().get(orderInfoData.getTradeId());
				// 已反结账的订单不计入
				if (orderTradeData!=null&&orderTradeData.getTradeStatus() == 3) {
					continue;
				}
				// 实收
				if (orderTradeData != null) {
					orderAmount = orderAmount.add(orderTradeData.getIncomeAmount());
					incomeAmount = incomeAmount.add(orderTradeData.getIncomeAmount());
					couponAmount = couponAmount.add(orderTradeData.getPrivilege());
				}
			}

		}

		lbOrderCondition.setText(String.format(lbOrderConditionText, cateSM.getStaffAccount().getRealName()));
		lbOrderCount.setText(String.format(lbOrderCountText, dataList.size()));
		lbOrderAmount.setText(String.format(lbOrderAmountText, MXUtilsBigDecimal.bigDecimal2String_2(orderAmount)));
		lbTradeAmount.setText(String.format(lbTradeAmountText, MXUtilsBigDecimal.bigDecimal2String_2(incomeAmount)));
		lbCouponAmount.setText(String.format(lbCouponAmountText, MXUtilsBigDecimal.bigDecimal2String_2(couponAmount)));
	}

	/**
	 * 网络获取订单
	 */
	public void getOrder() {

		// Without a date there is no range to query, so nothing is sent and the current cells
		// stay.
		if (date == null || date.trim().isEmpty()) {
			return;
		}
		flowCellManager.clear();
		ActionGetOrderExactly actionGetOrderExactly = new ActionGetOrderExactly();
		actionGetOrderExactly.getActionGetOrderSearch().setModuleKey("eatIn");
		// The query covers the whole chosen day, from 00:00:00 to 23:59:59.
		actionGetOrderExactly.getActionGetOrderSearch().setStartCreateTime(String.format("%s 00:00:00", date));
		actionGetOrderExactly.getActionGetOrderSearch().setEndCreateTime(String.format("%s 23:59:59", date));
		actionGetOrderExactly.setGetDetail(false);
		actionGetOrderExactly.getPage().setPageNum(MAX_NUM_COUNT);
		actionGetOrderExactly.getPage().setPageCurrent(curPage);
		MixunSocketMain.getInstance().getClient("cate").getWorker()
				.writeJsonData(new MixunSocketData().setAction(3016)
						.setData(actionGetOrderExactly));
	}

	/**
	 * Takes a page of orders and its paging info, and replaces the displayed list with it in
	 * sorted order. A null list shows as empty. The empty-result toast is shown only outside
	 * search. Paging buttons are shown only when there is more than one page, and a single page
	 * resets curPage to 1.
	 */
	public void getOrderInfoData(ArrayList<OrderInfoData> orderInfoList, ActionPage actionPage) {

		dataList.clear();

		if (orderInfoList != null) {
			dataList.addAll(orderInfoList);
		}

		Collections.sort(dataList);

		flowCellManager.initDatas(dataList);
		if (dataList.size() == 0 && tfSearch.getText().isEmpty()) {
			CateDialogHelper.showToastDialog("当前日期没有查询到订单", 1);
		}

		if (actionPage != null) {
			totalPage = actionPage.getPageTotal();
			if (totalPage == 1) {
				curPage = 1;
			}
			btnOrderUp.setManaged(actionPage.getPageTotal() > 1);
			btnOrderUp.setVisible(actionPage.getPageTotal() > 1);
			btnOrderDown.setManaged(actionPage.getPageTotal() > 1);
			btnOrderDown.setVisible(actionPage.getPageTotal() > 1);

			// The arrow icons show the "null" variants at the first and last page and the "valid"
			// ones otherwise.
			if (curPage == 1) {
				btnOrderUp.setStyle(String.format("-fx-background-image: url(%s)",
						MXResourcesManager.getDataImageURL("arrows_page_previous_null_icon.png")));
			} else {
				btnOrderUp.setStyle(String.format("-fx-background-image: url(%s)",
						MXResourcesManager.getDataImageURL("arrows_page_previous_valid_icon.png")));
			}
			if (curPage == actionPage.getPageTotal()) {
				btnOrderDown.setStyle(String.format("-fx-background-image: url(%s)",
						MXResourcesManager.getDataImageURL("arrows_page_last_null_icon.png")));
			} else {
				btnOrderDown.setStyle(String.format("-fx-background-image: url(%s)",
						MXResourcesManager.getDataImageURL("arrows_page_last_valid_icon.png")));
			}
		}

	}

	/**
	 * 显示订单 当班内存数据
	 */
	@MXRunOnFx
	private void showOrder() {
		// Runs on the FX thread via @MXRunOnFx. PageBack's target holds the current slice of
		// dataList, and only that slice becomes cells.
		pageBackOrderInfo.initPageData(dataList);
		flowCellManager.initDatas(pageBackOrderInfo.target);
		MXProgressIndicator.closeProgress();
	}

	/**
	 * 下单
	 */
	@FXML
	public void onOrder() {

		// When the "switch_order_select_staff" user setting is on (off by default), a staff member
		// is chosen first and passed to the order pane.
		if (CateXmlConfig.getUserConfig().getBoolean("switch_order_select_staff", false)) {
			CateDialogHelper.showDialog(SelectOrderPersonController.class).initData(true)
					.setSelectOrderPersonLitener(new SelectOrderPersonController.SelectOrderPersonLitener() {

						@Override
						public void onConfirm(StaffAccountData staffAccountData) {
							// Clearing the current order and using table id 0 makes the order pane
							// start a new, unassigned order.
							cateSM.setCurrOrderInfoData(null);
							cateSM.setCurSubbranchTableId(0L);
							cateApp.initRootPaneByFxmlName(OrderPaneController.PANE_NAME);
							((OrderPaneController) MXController.getController(OrderPaneController.class))
									.orderType("eatIn", staffAccountData);
						}
					});
		} else {
			cateSM.setCurrOrderInfoData(null);
			cateSM.setCurSubbranchTableId(0L);
			cateApp.initRootPaneByFxmlName(OrderPaneController.PANE_NAME);
			((OrderPaneController) MXController.getController(OrderPaneController.class)).orderType("eatIn");
		}
	}

	/**
	 * 选择日期
	 */
	@FXML
	public void onDate() {
		if (!datePicker.isShowing()) {
			// Clearing the value first means picking the same date again still counts as a change
			// and triggers the picker's action; the null it sets is ignored by the check in that
			// handler.
			datePicker.setValue(null);
			datePicker.show();
		}
	}

	/**
	 * 历史记录
	 */
	@FXML
	public void onMoreOrder() {
		cateApp.initRootPaneByFxmlName(EatinSearchController.PANE_NAME);
	}

	public void reSelect() {
		// Has no effect if on-duty is already selected, since no selection change fires.
		tbOnduty.setSelected(true);
	}

	public void showOpreate(boolean isShow) {
		// Managed is toggled with visibility so that the hidden grid takes no layout space.
		gpOpreate.setVisible(isShow);
		gpOpreate.setManaged(isShow);
	}

	public boolean isOpreateShow() {
		return gpOpreate.isVisible();
	}

	@FXML
	public void onChangeTable() {
		// 换桌
		CateDialogHelper.showDialog(ChangeOrderTableController.class);

		// Hides the operation grid once the change-table dialog has been opened.
		showOpreate(false);
	}
}
