/*
 * Drives the self-take (pickup) order pane: it lists orders for a chosen day or status, shows the
 * selected order's details, and sends order operations to the "cate" socket client. A query starts
 * in initOrderList, which sends action 3016 with the date, status and page filters. The answer
 * comes back through getOrderInfoData, which rebuilds the list and selects a row. Selecting a row
 * runs initCurrOrderDetail, which fills the detail labels and sets the action buttons. The button
 * handlers check the order's deliver and pay status and any staff permission first, then send an
 * ActionOrderOperate under action 24024 or 2115. The fields page, totalPage and currOrderInfoData
 * are shared state that these steps read and change.
 */
package io.ixdenor.pc.extend.cashdesk.controller.main;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.cell.MXListCell;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.javafx.manager.MXResourcesManager;
import com.drasatro.javafx.view.dialog.MXProgressIndicator;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.core.MixunSocketData;

import io.ixdenor.pc.extend.cashdesk.controller.checkout.CheckoutController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.CheckoutRepayWarningController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.PermissionVerificationController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.SelectOrderPersonController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.TakeselfDelayTakeMealsController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.TakeselfRefundMethodsController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.TakeselfScanFoundOrderController;
import io.ixdenor.pc.extend.cashdesk.controller.main.child.TakeselfSearchController;
import io.ixdenor.pc.extend.cashdesk.controller.order.OrderPaneController;
import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionGetOrderExactly;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionOrderOperate;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionPage;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.extend.cashdesk.model.table.PayModelData;
import io.ixdenor.pc.extend.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.extend.cashdesk.model.table.StaffAuthorizationRecordsData;
import io.ixdenor.pc.extend.cashdesk.utils.CateXmlConfig;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

public class MainTakeSelfController extends MXController {
	public static final String PANE_NAME = "main/main_take_self";

	// 日期按钮相关
	@FXML
	private ToggleButton tbToday, tbUnDealWith, tbDate;
	/**
	 * Holds tbToday, tbUnDealWith and tbDate; its listener in onControl keeps one of them selected
	 * at all times.
	 */
	private ToggleGroup orderGroup;

	@FXML
	private ListView<OrderInfoData> listViewTakeSelfOrder;
	/**
	 * Backing list for listViewTakeSelfOrder; getOrderInfoData replaces it with a new list on each
	 * query answer.
	 */
	private ObservableList<OrderInfoData> obOrderInfo;
	/**
	 * The order shown in the detail panel; set by the list's selection listener and matched again
	 * by id after each reload, or null when nothing is shown.
	 */
	private OrderInfoData currOrderInfoData;

	@FXML
	private ListView<OrderDetailData> listViewOrderDetails;
	/**
	 * Items of the detail list, rebuilt from the selected order in initCurrOrderDetail; its size
	 * is shown as the item count.
	 */
	private ObservableList<OrderDetailData> obOrderDetail;

	@FXML
	private Label lbCustomerAndPhone, lbRemark, lbOrderNumber, lbPackagePrice, lbPayment, lbOrderPrice, lbTotalPrice,
			lbCount;

	@FXML
	private Button buttonTakeSelfLeft, buttonTakeSelfCenter, buttonTakeSelfRight, buttonCancel, buttonPrint,
			buttonExtension;

	@FXML
	private VBox vboxRight;

	/**
	 * Shared cache for the staff account, trade and pay-model maps, print settings and the orders
	 * handed to checkout.
	 */
	private CateSerializableManager cateSM;

	@FXML
	private DatePicker datePickerOrder;
	@FXML
	private Label labelToday, labelTomorrow, labelDayAfterTomorrow, labelThreeDaysFromNow, labelUnDealWith;
	@FXML
	private HBox hboxRight, hboxRight1;

	@FXML
	private RadioButton rbAll, rbWaitPay, rbPaid, rbWaitTake, rbWaitList, rbCancel, rbRehuse;
	/**
	 * Groups the status radio buttons; onCreate gives some of them user data that initOrderList
	 * reads as a deliver status.
	 */
	private ToggleGroup orderStatusGroup;

	@FXML
	private ComboBox<String> cbStatus;

	@FXML
	private GridPane gpStatus, gpOrderInfo;
	@FXML
	private Label lbDate, lbDateIcon;

	/**
	 * Rows requested per page; initOrderList passes it to setPageNum.
	 */
	private int MAX_NUM_COUNT = 12;
	/**
	 * Current 1-based page; every filter change resets it to 1 and the up and down buttons move it
	 * within 1..totalPage.
	 */
	private int page = 1;// 页数

	/**
	 * Page count from the last answer's ActionPage; it is the upper bound for onOrderDown.
	 */
	private int totalPage = 1;

	@FXML
	private Button btnOrderUp, btnOrderDown;

	@Override
	protected void onCreate() {
		// The indicator is closed either by the timer thread below or by getOrderInfoData,
		// whichever runs first.
		MXProgressIndicator.showProgress();
		orderStatusGroup = new ToggleGroup();

		rbAll.setToggleGroup(orderStatusGroup);
		rbWaitPay.setToggleGroup(orderStatusGroup);
		rbPaid.setToggleGroup(orderStatusGroup);
		rbWaitTake.setToggleGroup(orderStatusGroup);
		rbWaitList.setToggleGroup(orderStatusGroup);
		rbRehuse.setToggleGroup(orderStatusGroup);
		rbCancel.setToggleGroup(orderStatusGroup);

		// Only these four buttons and rbAll get user data. rbWaitPay and rbPaid need none because
		// initOrderList filters them by pay status instead. rbAll's "%" is never parsed, since
		// initOrderList skips the deliver status filter when rbAll is selected.
		rbWaitTake.setUserData(2);
		rbWaitList.setUserData(1);
		rbRehuse.setUserData(3);
		rbCancel.setUserData(5);
		rbAll.setUserData("%");

		// Selecting rbAll happens before onControl adds the group listener, so it does not start a
		// query here.
		rbAll.setSelected(true);

		// 时间栏
		orderGroup = new ToggleGroup();
		tbToday.setToggleGroup(orderGroup);
		tbUnDealWith.setToggleGroup(orderGroup);
		tbDate.setToggleGroup(orderGroup);

		cateSM = CateSerializableManager.getInstance();
		obOrderInfo = FXCollections.observableArrayList();

		listViewTakeSelfOrder.setCellFactory(
				MXListCell.forListView(OrderInfoData.class, "listcell/takeself_orderinfo_list_cell"));
		listViewOrderDetails.setCellFactory(
				MXListCell.forListView(OrderDetailData.class, "listcell/takeout_order_detail_list_cell"));

		gpOrderInfo.setVisible(false);
		// Until a date is picked, the date label shows today's date; the tbDate filter reads this
		// label's text.
		lbDate.setText(MXUtilsDateTime.getCurrentDate("yyyy-MM-dd"));
		// currOrderInfoData is still null here, so this call clears the order list and hides the
		// detail grid.
		updateTakeselfInfoView();

		// The sleep runs off the FX thread so the UI stays responsive, and the close is posted
		// back with Platform.runLater. The indicator therefore closes after at most about 3
		// seconds even if no answer arrives.
		new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Platform.runLater(new Runnable() {

					@Override
					public void run() {
						MXProgressIndicator.closeProgress();
					}
				});
			}
		}.start();

	}

	@Override
	protected void onControl() {

		// Picking a status hides the status panel and re-queries. Like a date change, it
		// restarts at page 1.
		orderStatusGroup.selectedToggleProperty().addListener((observable, oldValue, newValue) -> {
			if (newValue != null) {
				gpStatus.setVisible(false);
				gpStatus.setManaged(false);
				page = 1;
				initOrderList();
			}
		});

		// Clicking the selected ToggleButton again deselects it and yields a null newValue. The
		// old button is then reselected, so one time filter always stays active. That reselection
		// fires this listener again with a non-null value and re-queries.
		orderGroup.selectedToggleProperty().addListener((observable, oldValue, newValue) -> {
			if (newValue != null) {
				page = 1;
				initOrderList();
			} else if (oldValue != null)
				oldValue.setSelected(true);
		});

		// onDate sets the value to null before opening the picker, which also fires this action;
		// the null check ignores that case. If tbDate is already selected, setSelected(true) would
		// not fire the group listener, so the query is made directly here.
		datePickerOrder.setOnAction(event -> {
			if (datePickerOrder.getValue() != null) {
				lbDate.setText(datePickerOrder.getValue().toString());
				page = 1;
				if (tbDate.isSelected())
					initOrderList();
				else
					tbDate.setSelected(true);
			}
		});

		// Every new selection, including the one getOrderInfoData makes after replacing the items,
		// refreshes the detail panel.
		listViewTakeSelfOrder.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
			if (newValue != null) {
				currOrderInfoData = newValue;
				initCurrOrderDetail(newValue);
			}
		});

		// cbStatus only opens the custom gpStatus panel. The panel follows the popup's showing
		// state, but if the popup closes while the mouse is over the panel it is reopened, so
		// clicks inside the panel still register.
		cbStatus.showingProperty().addListener((observable, oldValue, newValue) -> {
			if (!gpStatus.isHover()) {
				gpStatus.setVisible(newValue);
				gpStatus.setManaged(newValue);
			} else
				cbStatus.show();
		});

		// Only styles the date label and arrow icon to show whether the date filter is active; it
		// does not query.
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

	}

	/**
	 * Selecting tbToday fires the orderGroup listener added in onControl, which loads the first
	 * page.
	 */
	protected void onStart() {
		tbToday.setSelected(true);
	}

	/**
	 * Builds the search from the current widget state and sends it as action 3016; the result is
	 * applied later in getOrderInfoData. For pay status, wait-pay maps to 1 and paid maps to 3.
	 * Any other non-All status sends its radio user data as the deliver status, for example
	 * rbWaitList gives 1.
	 */
	protected void initOrderList() {
		ActionGetOrderExactly actionGetOrderExactly = new ActionGetOrderExactly();
		actionGetOrderExactly.getActionGetOrderSearch().setModuleKey("selfTake");

		if (rbWaitPay.isSelected()) {
			actionGetOrderExactly.getActionGetOrderSearch().setPayStatus(1);

		} else if (rbPaid.isSelected()) {
			actionGetOrderExactly.getActionGetOrderSearch().setPayStatus(3);

		} else if (!rbAll.isSelected()) {
			int deliverStatus = 0;
			try {
				// Falls back to 0 if the user data is not a number; with the buttons set in
				// onCreate every value parses.
				deliverStatus = Integer.valueOf(orderStatusGroup.getSelectedToggle().getUserData().toString());
			} catch (NumberFormatException e) {
			}
			actionGetOrderExactly.getActionGetOrderSearch().setDeliverStatus(deliverStatus);
		}

		// The time filters are exclusive. The undealt filter sets only a flag. Today bounds the
		// booking time, e.g. 00:00:00 to 23:59:59 of the current date. A picked date bounds the
		// create time using the text of lbDate.
		if (tbUnDealWith.isSelected()) {
			actionGetOrderExactly.getActionGetOrderSearch().setUndealOrder(true);

		} else if (tbToday.isSelected()) {
			actionGetOrderExactly.getActionGetOrderSearch()
					.setStartBookingTime(String.format("%s 00:00:00", MXUtilsDateTime.getCurrentDate("yyyy-MM-dd")));
			actionGetOrderExactly.getActionGetOrderSearch()
					.setEndBookingTime(String.format("%s 23:59:59", MXUtilsDateTime.getCurrentDate("yyyy-MM-dd")));

		} else if (tbDate.isSelected()) {
			actionGetOrderExactly.getActionGetOrderSearch()
					.setStartCreateTime(String.format("%s 00:00:00", lbDate.getText()));
			actionGetOrderExactly.getActionGetOrderSearch()
					.setEndCreateTime(String.format("%s 23:59:59", lbDate.getText()));
		}

		actionGetOrderExactly.getPage().setPageNum(MAX_NUM_COUNT);
		actionGetOrderExactly.getPage().setPageCurrent(page);

		MixunSocketMain.getInstance().getClient("cate").getWorker()
				.writeJsonData(new MixunSocketData().setAction(3016)
						.setData(actionGetOrderExactly));

	}

	/**
	 * Installs one page of results. The list is sorted by OrderInfoData's natural order. The
	 * previous selection is kept if an order with the same id is still present, so the detail
	 * panel shows the new copy of that order. Otherwise the first row is selected.
	 */
	public void getOrderInfoData(ArrayList<OrderInfoData> orderInfoList, ActionPage actionPage) {

		obOrderInfo = FXCollections.observableArrayList(orderInfoList);
		Collections.sort(obOrderInfo);

		boolean isSelect = false;

		if (currOrderInfoData != null) {
			for (OrderInfoData data : obOrderInfo) {
				// The id match swaps in the freshly loaded object, so later actions send current
				// data rather than the stale instance.
				if (currOrderInfoData.getId() == data.getId()) {
					currOrderInfoData = data;
					isSelect = true;

					break;
				}
			}
		}

		if (!isSelect) {
			currOrderInfoData = null;
		}

		// The paging arrows show only when there is more than one page, e.g. pageTotal 3. On page
		// 1 the previous icon is the inactive one. On page 3 the next icon is the inactive one. On
		// page 2 both icons are active.
		if (actionPage != null) {
			totalPage = actionPage.getPageTotal();
			if (totalPage == 1) {
				page = 1;
			}
			btnOrderUp.setManaged(actionPage.getPageTotal() > 1);
			btnOrderUp.setVisible(actionPage.getPageTotal() > 1);
			btnOrderDown.setManaged(actionPage.getPageTotal() > 1);
			btnOrderDown.setVisible(actionPage.getPageTotal() > 1);

			if (page == 1) {
				btnOrderUp.setStyle(String.format("-fx-background-image: url(%s)",
						MXResourcesManager.getDataImageURL("arrows_page_previous_null_icon.png")));
			} else {
				btnOrderUp.setStyle(String.format("-fx-background-image: url(%s)",
						MXResourcesManager.getDataImageURL("arrows_page_previous_valid_icon.png")));
			}

			if (page == actionPage.getPageTotal()) {
				btnOrderDown.setStyle(String.format("-fx-background-image: url(%s)",
						MXResourcesManager.getDataImageURL("arrows_page_last_null_icon.png")));
			} else {
				btnOrderDown.setStyle(String.format("-fx-background-image: url(%s)",
						MXResourcesManager.getDataImageURL("arrows_page_last_valid_icon.png")));
			}
		}
		// The ListView changes run on the FX thread. setItems drops the old selection, and the
		// select call then fires the selection listener, which redraws the details.
		Platform.runLater(new Runnable() {

			@Override
			public void run() {
				listViewTakeSelfOrder.setItems(obOrderInfo);
				if (currOrderInfoData != null) {
					listViewTakeSelfOrder.getSelectionModel().select(currOrderInfoData);
				} else {
					listViewTakeSelfOrder.getSelectionModel().select(0);
				}
				// An empty page clears the selection state and detail list and hides the detail
				// grid.
				if (listViewTakeSelfOrder.getItems().size() > 0) {
					gpOrderInfo.setVisible(true);
				} else {
					currOrderInfoData = null;
					gpOrderInfo.setVisible(false);
					listViewOrderDetails.getItems().clear();
				}
				MXProgressIndicator.closeProgress();
			}
		});
	}

	public ObservableList<OrderInfoData> getOrderObList() {
		return obOrderInfo;
	}

	/**
	 * Fills the detail panel for one order and then refreshes the button texts. The operation
	 * button rows are hidden for deliver status 5 (the value on rbCancel) and 3 (the value on
	 * rbRehuse).
	 */
	private void initCurrOrderDetail(OrderInfoData item) {

		if (item.getDeliverStatus() == 5 || item.getDeliverStatus() == 3) {// 这两种状态不显示操作按钮
			hboxRight.setManaged(false);
			hboxRight.setVisible(false);
			hboxRight1.setManaged(false);
			hboxRight1.setVisible(false);
		} else {
			hboxRight.setVisible(true);
			hboxRight.setManaged(true);
			hboxRight1.setVisible(true);
			hboxRight1.setManaged(true);
		}

		gpOrderInfo.setVisible(true);

		// 订单详情
		obOrderDetail = FXCollections.observableArrayList(item.getOrderDetailDatas());
		listViewOrderDetails.setItems(obOrderDetail);

		// 客户及电话
		lbCustomerAndPhone.setText(String.format("%s(%s)", item.getNickname(), item.getTelephone()));

		// 备注
		if (item.getRemark() == null || item.getRemark().isEmpty() || item.getRemark().equals("null")) {
			lbRemark.setText("备注:无");
		} else {
			lbRemark.setText(String.format("备注:%s", item.getRemark()));
		}

		// 订单编号
		lbOrderNumber.setText(String.format("订单编号:%s", String.valueOf(item.getId()).substring(String.valueOf(item.getId()).length() - 7,
				String.valueOf(item.getId()).length())));
		// 打包费
		lbPackagePrice.setText(String.format("打 包 费:￥%s", item.getPackageAmount()));

		// Payment names come from the cached trade found by the order's tradeId. If no trade is
		// cached, the payment label is hidden and the paid amount shows zero.
		OrderTradeData orderTradeData = cateSM.getOrderTradeDataHashMap().get(item.getTradeId());

		if (orderTradeData == null) {
			lbPayment.setVisible(false);
		} else {
			String typeList = "";
			if (orderTradeData != null) {
				// 已取消的订单显示原账单
				if (item.getDeliverStatus() == 5 && orderTradeData.getOldTradeId() != 0) {
					OrderTradeData orderTradeDataOld = cateSM.getOrderTradeDataHashMap()
							.get(orderTradeData.getOldTradeId());
					if (orderTradeDataOld != null) {
						typeList = orderTradeDataOld.getPayTypeList();
					}

				} else {
					typeList = orderTradeData.getPayTypeList();
				}
				// 付款方式
				HashMap<String, PayModelData> payModelHash = new HashMap<String, PayModelData>();
				// Re-keys the cached pay models by pay type so each entry of the comma-separated
				// typeList can be looked up.
				for (PayModelData payModelData : cateSM.getPayModelDataHashMap().values()) {
					payModelHash.put(payModelData.getPayType(), payModelData);
				}

				StringBuilder stringBuilder = new StringBuilder();

				ArrayList<String> types = new ArrayList<>();
				// Duplicates are shown once and unknown types are skipped. For example, "1,3,1"
				// where only 1 and 3 are known yields "name1,name3,", and the trailing comma is
				// removed below.
				for (String type : typeList.split(",")) { // 相同的不显示
					if (!types.contains(type)) {
						types.add(type);
						PayModelData payModelData = payModelHash.get(type);
						if (payModelData != null)
							stringBuilder.append(payModelData.getPayName()).append(",");
					}
				}
				if (stringBuilder.length() > 0) {
					stringBuilder.trimToSize();
					stringBuilder.deleteCharAt(stringBuilder.length() - 1);
					lbPayment.setText(stringBuilder.toString());
					lbPayment.setVisible(true);
				} else {
					lbPayment.setVisible(false);
				}
			}
		}
		
		// The original price is the detail total with discounts from getAllAmountWithPrivilege,
		// plus the package fee and freight, formatted to two decimals.
		lbOrderPrice.setText(String.format("￥%s",
				MXUtilsBigDecimal.bigDecimal2String_2(OrderInfoData.getAllAmountWithPrivilege(item.getOrderDetailDatas())
						.add(item.getPackageAmount().add(item.getFreight())))));// 订单原价
		lbCount.setText(String.valueOf(obOrderDetail.size()));

		// The amount received is the trade's income amount, or 0.00 when no trade is cached.
		lbTotalPrice.setText(String.format("￥%s",
				orderTradeData == null ? MXUtilsBigDecimal.bigDecimal2String_2(MXUtilsBigDecimal.BIG_DECIMAL_ZERO)
						: MXUtilsBigDecimal.bigDecimal2String_2(orderTradeData.getIncomeAmount())));// 实收
		
		// This runs after currOrderInfoData has been set by the selection listener, so it takes
		// the button-update branch.
		updateTakeselfInfoView();

	}

	/**
	 * 刷新订单按钮状态
	 */
	private void updateTakeselfInfoView() {

		// With no current order it clears the list's items as well as hiding the details.
		if (currOrderInfoData == null) {
			listViewTakeSelfOrder.getItems().clear();
			gpOrderInfo.setVisible(false);

		} else {
			updateInfoButton();
			gpOrderInfo.setVisible(true);

		}

	}

	/**
	 * 刷新按钮
	 */
	private void updateInfoButton() {

		// Expects currOrderInfoData to be non-null. Deliver status 1 gets accept and refuse
		// buttons, and the center button is hidden. Any other status gets confirm pickup, a split
		// print button showing the print count, and a center button that reads re-checkout when
		// pay status is 3 and cashier otherwise.
		if (currOrderInfoData.getDeliverStatus() == 1) {// 待接单
			buttonTakeSelfCenter.setManaged(false);
			buttonTakeSelfCenter.setVisible(false);
			buttonTakeSelfLeft.setText("确认接单");
			buttonTakeSelfRight.setText("拒绝接单");
		} else {
			buttonTakeSelfCenter.setManaged(true);
			buttonTakeSelfCenter.setVisible(true);
			buttonTakeSelfLeft.setText("确认取餐");
			buttonTakeSelfRight.setText(String.format("打印拆单(%d次)", currOrderInfoData.getPrintCount()));

			if (currOrderInfoData.getPayStatus() == 3) {
				buttonTakeSelfCenter.setText("重新结账");
			} else {
				buttonTakeSelfCenter.setText("收银");
			}
		}

	}

	/**
	 * 确认取餐/确认接单
	 */
	@FXML
	public void onButtonLeft() {
		// Status 1 sends action code 6. Otherwise pickup needs pay status 3 and a status other
		// than 5, and sends code 7. The refresh below uses the local order object, so it shows the
		// server's change only after the next reload.
		if (currOrderInfoData.getDeliverStatus() == 1) {
			ActionOrderOperate actionOrderOperate = new ActionOrderOperate();
			actionOrderOperate.setOrderInfoData(currOrderInfoData);
			actionOrderOperate.setActionCode(6);
			MixunSocketMain.getInstance().getClient("cate").getWorker()
					.writeJsonData(new MixunSocketData().setAction(24024)
							.setData(actionOrderOperate));
		} else {
			if (currOrderInfoData.getPayStatus() != 3) {// 未结账
				CateDialogHelper.showToastDialog("未结账不能进行取餐操作，请先结账。", 1);
			} else {
				if (currOrderInfoData.getDeliverStatus() == 5) {// 已取消
					CateDialogHelper.showToastDialog("已取消的订单不能进行取餐操作", 1);
				} else {

					ActionOrderOperate actionOrderOperate = new ActionOrderOperate();
					actionOrderOperate.setOrderInfoData(currOrderInfoData);
					actionOrderOperate.setActionCode(7);
					MixunSocketMain.getInstance().getClient("cate").getWorker()
							.writeJsonData(new MixunSocketData().setAction(24024)
									.setData(actionOrderOperate));
				}

			}

		}
		// 在原页面刷新
		initCurrOrderDetail(currOrderInfoData);
		// Called after every path, including the ones that only showed a warning.
		CateAppManager.getInstance().syncCurrentControl();

	}

	/**
	 * 收银/重新结账
	 */
	@FXML
	public void onButtonCenter() {
		// 如果已经结账了再单击重新结账
		if (currOrderInfoData.getPayStatus() == 3) {

			// Staff without eat_checkout can get another account's approval through the
			// verification dialog. The callback checks the permission list of the account returned
			// by the dialog, not the logged-in staff.
			if (cateSM.getStaffAccount().getPermissionList().contains("eat_checkout")) {
				antiCheckout();
			} else {
				CateDialogHelper.showToastDialog("您没有该权限", 1);

				CateDialogHelper.showDialog(PermissionVerificationController.class)
						.initData(currOrderInfoData.getModuleKey(), "eat_checkout", currOrderInfoData)
						.setConfirmListener(new PermissionVerificationController.PermissionListener() {

							@Override
							public void onConfirm(StaffAccountData staffAccountData,
									StaffAuthorizationRecordsData staffAuthorizationRecordsData) {
								if (staffAccountData.getPermissionList().contains("eat_checkout")) {
									antiCheckout();
								} else {
									CateDialogHelper.showToastDialog("您没有该权限", 1);
								}
							}
						});
			}
		} else {
			if (cateSM.getStaffAccount().getPermissionList().contains("eat_checkout")) {
				goCheckout();
			} else {
				CateDialogHelper.showToastDialog(
						MXUtilsResources.getDefaultResourceBundle().getString("dialog_not_check_out_permission"),
						1);
				CateDialogHelper.showDialog(PermissionVerificationController.class)
						.initData(currOrderInfoData.getModuleKey(), "eat_checkout", currOrderInfoData)
						.setConfirmListener(new PermissionVerificationController.PermissionListener() {

							@Override
							public void onConfirm(StaffAccountData staffAccountData,
									StaffAuthorizationRecordsData staffAuthorizationRecordsData) {
								if (staffAccountData.getPermissionList().contains("eat_checkout")) {
									goCheckout();
								} else {
									CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle()
											.getString("dialog_not_check_out_permission"), 1);
								}
							}
						});
			}

		}

	}

	/**
	 * 执行重新结账操作
	 */
	private void antiCheckout() {
		// antiCheckout keeps the checkout pane's shared input in cateSM. The current-orders list
		// is emptied and refilled with only this order, and the order and its trade are put into
		// the cache maps. The refresh flag is set before switching to the checkout pane.
		if (currOrderInfoData.getDeliverStatus() == 5 || currOrderInfoData.getDeliverStatus() == 1) {
			// 已取消或待接单，无法进行重新结账操作
			CateDialogHelper.showToastDialog("该订单不能进行重新结账", 1);

		} else {

			ArrayList<OrderInfoData> currOrderInfoDataList = new ArrayList<>();
			// The list was just created, so this branch always runs; its effect is to empty the
			// shared cateSM list.
			if (currOrderInfoDataList != null) {
				currOrderInfoDataList.clear();
				cateSM.getCurOrderInfoDatas().clear();
			}
			currOrderInfoDataList.add(currOrderInfoData);

			cateSM.getCurOrderInfoDatas().addAll(currOrderInfoDataList);
			cateSM.setNeedRefreshCheckout(true);// 查询最新订单
			cateSM.getOrderInfoDataHashMap().put(currOrderInfoData.getId(), currOrderInfoData);
			if (currOrderInfoData.getOrderTradeData() != null) {
				OrderTradeData orderTradeData = currOrderInfoData.getOrderTradeData();
				cateSM.getOrderTradeDataHashMap().put(orderTradeData.getId(), orderTradeData);
			}
			CateAppManager.getInstance().initRootPaneByFxmlName(CheckoutController.PANE_NAME);

		}
	}

	/**
	 * 跳去结账界面
	 */
	private void goCheckout() {
		// 跳转
		if (!cateSM.isExtentionCheckout()) {
			// Stops unless extension checkout is enabled in cateSM. Otherwise it sends action code
			// 1, with the current work record id added when the subbranch uses multiple shifts.
			CateDialogHelper.showInformationDialog("分机暂不能收银，如需使用分机收银功能请前往主机堂食设置—>系统开关开启");
			return;
		}
		ActionOrderOperate actionOrderOperate = new ActionOrderOperate();
		actionOrderOperate.setOrderInfoData(currOrderInfoData);
		actionOrderOperate.setActionCode(1);
		if (cateSM.getSubbranchSettingData().getIsMultiShift() == MixunTableData.TRUE) {
			actionOrderOperate.setWorkRecordId(cateSM.getCurWorkRecordData().getId());
		}
		MixunSocketMain.getInstance().getClient("cate").getWorker()
				.writeJsonData(new MixunSocketData().setAction(24024)
						.setData(actionOrderOperate));
	}

	/**
	 * 拒绝接单/打印拆单
	 */
	@FXML
	public void onButtonRight() {
		// Deliver status 1 means refusal, confirmed in a warning dialog. A nonzero tradeId marks
		// the order as paid. Only Alipay (orderFrom 4) and WeChat (orderFrom 1) get a refund
		// notice. A paid order from another source keeps an empty message and tips.
		if (currOrderInfoData.getDeliverStatus() == 1) {// 待接单
			String message = "";
			String tips = "";
			boolean isCheckouted = false;// 是否结账

			if (currOrderInfoData.getTradeId() != 0) {// 已付款
				isCheckouted = true;

				if (currOrderInfoData.getOrderFrom() == 4) {// 支付宝
					message = "该订单为支付宝订单，并且已经通过支付宝付款，拒绝";
					tips = "该订单会通过支付宝渠道全额退款，是否确定拒绝订单？";
				} else if (currOrderInfoData.getOrderFrom() == 1) {// 微信
					message = "该订单为微信订单，并且已经通过微信付款，拒绝";
					tips = "该订单会通过微信渠道全额退款，是否确定拒绝订单？";
				}
			} else {
				message = "是否确定拒绝订单？";
			}
			CheckoutRepayWarningController controller = CateDialogHelper
					.showDialog(CheckoutRepayWarningController.class);
			if (isCheckouted) {
				controller.setMessage("", message, tips, true, true, false);
			} else {
				controller.setMessage("", "", message, false, true, false);
			}
			controller.setCheckoutRepayWarningListener(new CheckoutRepayWarningController.CheckoutRepayWarningListener() {

				@Override
				public void onListener(boolean isConfirm) {
					if (isConfirm) {
						ActionOrderOperate actionOrderOperate = new ActionOrderOperate();
						actionOrderOperate.setOrderInfoData(currOrderInfoData);
						// The refusal uses code 2 under action 2115. Codes are read per action, so
						// the same code under 24024 is a different operation.
						actionOrderOperate.setActionCode(2);
						MixunSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(
								new MixunSocketData().setAction(2115)
										.setData(actionOrderOperate));
					}
				}
			});

		} else {// 打印拆单
			// Split printing goes to the local printer only when a self_take_split_order print
			// setting exists. Otherwise no split IP is set.
			ActionOrderOperate actionOrderOperate = new ActionOrderOperate();
			if (CateSerializableManager.getInstance().existPrintSetting("self_take_split_order")) {
				actionOrderOperate.setSplitIp("local_printer");
			}
			actionOrderOperate.setOrderInfoData(currOrderInfoData);
			actionOrderOperate.setActionCode(4);
			MixunSocketMain.getInstance().getClient("cate").getWorker()
					.writeJsonData(new MixunSocketData().setAction(24024)
							.setData(actionOrderOperate));
		}

		// 刷新界面
		initCurrOrderDetail(currOrderInfoData);

	}

	/**
	 * 取消订单
	 */
	@FXML
	public void onCancelOrder() {
		// A null current order skips the permission check; cancelOrder then reports that no order
		// is selected. Without eat_order_cancel, the verification dialog's account is checked
		// instead.
		if (currOrderInfoData == null || cateSM.getStaffAccount().getPermissionList().contains("eat_order_cancel")) {
			cancelOrder();
		} else {
			CateDialogHelper.showToastDialog("您没有该权限。", 1);
			CateDialogHelper.showDialog(PermissionVerificationController.class)
					.initData(currOrderInfoData.getModuleKey(), "eat_order_cancel", currOrderInfoData)
					.setConfirmListener(new PermissionVerificationController.PermissionListener() {

						@Override
						public void onConfirm(StaffAccountData staffAccountData,
								StaffAuthorizationRecordsData staffAuthorizationRecordsData) {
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
	 * 取消订单
	 */
	private void cancelOrder() {

		if (currOrderInfoData != null) {
			// Orders with status 5, 1 or 3 cannot be cancelled. An unpaid order (tradeId 0) is
			// cancelled with code 4 under action 2115 after a yes/no dialog. A paid order opens
			// the refund dialog instead.
			if (currOrderInfoData.getDeliverStatus() == 5 || currOrderInfoData.getDeliverStatus() == 1
					|| currOrderInfoData.getDeliverStatus() == 3) {
				CateDialogHelper.showToastDialog(
						MXUtilsResources.getDefaultResourceBundle().getString("tips_can_not_cancel_order"),
						1);
			} else {
				if (currOrderInfoData.getTradeId() == 0L) {// 未结账

					CateDialogHelper.showDialog(CheckoutRepayWarningController.class)
							.setMessage("", "", "是否取消订单?", false, true, false)
							.setCheckoutRepayWarningListener(new CheckoutRepayWarningController.CheckoutRepayWarningListener() {

								@Override
								public void onListener(boolean isConfirm) {
									if (isConfirm) {
										ActionOrderOperate actionOrderOperate = new ActionOrderOperate();
										actionOrderOperate.setOrderInfoData(currOrderInfoData);
										actionOrderOperate.setActionCode(4);
										MixunSocketMain.getInstance().getClient("cate").getWorker()
												.writeJsonData(new MixunSocketData()
														.setAction(2115)
														.setData(actionOrderOperate));
									}
								}
							});
				} else {

					CateDialogHelper.showDialog(TakeselfRefundMethodsController.class)
							.setRefundAmount(currOrderInfoData).setConfirmListener(
									new TakeselfRefundMethodsController.TakeSelfRefundConfirmListener() {

										@Override
										public void onConfirm(int type, String amount) {
											ActionOrderOperate actionOrderOperate = new ActionOrderOperate();
											actionOrderOperate.setOrderInfoData(currOrderInfoData);
											actionOrderOperate.setRefuondType(type);
											actionOrderOperate.setAmount(amount);
											actionOrderOperate.setActionCode(2); // 退款
											MixunSocketMain.getInstance().getClient("cate").getWorker()
													.writeJsonData(new MixunSocketData()
															.setAction(24024)
															.setData(actionOrderOperate));
										}
									});
				}

			}

		} else {
			CateDialogHelper.showToastDialog("请选择要取消的订单", 1);
		}

	}

	/**
	 * 更多订单
	 */
	@FXML
	public void onMoreOrder() {
		CateAppManager.getInstance().initRootPaneByFxmlName(TakeselfSearchController.PANE_NAME);
	}

	/**
	 * 扫码查单
	 */
	@FXML
	public void onScanFound() {
		CateDialogHelper.showDialog(TakeselfScanFoundOrderController.class);

	}

	/**
	 * 打印账单
	 */
	@FXML
	public void printerChectOutOrder() {
		// Bill printing needs a selected order that is no longer status 1 and has a trade. It
		// targets the local printer only if a self_take_checkout print setting exists.
		if (currOrderInfoData == null) {
			CateDialogHelper.showToastDialog("请选择一条订单!", 1);
		} else {
			if (currOrderInfoData.getDeliverStatus() == 1) {
				CateDialogHelper.showToastDialog("该订单还没接单，请先接单!", 1);
			} else {
				if (currOrderInfoData.getTradeId() == 0) {// 未结账
					CateDialogHelper.showToastDialog("该订单还没结账，请先结账!", 1);
				} else {
					ActionOrderOperate actionOrderOperate = new ActionOrderOperate();
					if (cateSM.existPrintSetting("self_take_checkout")) {
						actionOrderOperate.setIp("local_printer");
					}
					actionOrderOperate.setOrderInfoData(currOrderInfoData);
					actionOrderOperate.setActionCode(5);
					MixunSocketMain.getInstance().getClient("cate").getWorker()
							.writeJsonData(new MixunSocketData().setAction(24024)
									.setData(actionOrderOperate));
				}

			}

		}
	}

	/**
	 * 延期
	 */
	@FXML
	public void onExtension() {
		if (currOrderInfoData == null) {
			CateDialogHelper.showToastDialog("请选择一条订单", 1);
		} else {
			// Delay uses the same status rules as cancelling. The new booking time is written into
			// the local order before sending code 3, so the list shows it even before the server
			// replies.
			if (currOrderInfoData.getDeliverStatus() == 5 || currOrderInfoData.getDeliverStatus() == 1
					|| currOrderInfoData.getDeliverStatus() == 3) {
				CateDialogHelper.showToastDialog("该订单不能进行延期操作", 1);
			} else {
				CateDialogHelper.showDialog(TakeselfDelayTakeMealsController.class).setTakeselfDelayTakeMealsListener(new TakeselfDelayTakeMealsController.TakeselfDelayTakeMealsListener() {

					@Override
					public void onConfirm(Timestamp bookingTime) {
						currOrderInfoData.setBookingTime(bookingTime);
						ActionOrderOperate actionOrderOperate = new ActionOrderOperate();
						actionOrderOperate.setOrderInfoData(currOrderInfoData);
						actionOrderOperate.setActionCode(3);// 延期
						MixunSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(
								new MixunSocketData().setAction(24024).setData(actionOrderOperate));
					}
				});
			}
		}
	}

	/**
	 * 点单
	 */
	@FXML
	public void onOrder() {
		// The switch_order_select_staff user setting, which defaults to false, decides whether a
		// staff member is picked first. In both branches the order pane is loaded before its
		// controller is fetched and set to selfTake.
		boolean con = CateXmlConfig.getUserConfig().getBoolean("switch_order_select_staff", false);
		if (con) {
			CateDialogHelper.showDialog(SelectOrderPersonController.class).initData(true)
					.setSelectOrderPersonLitener(new SelectOrderPersonController.SelectOrderPersonLitener() {

						@Override
						public void onConfirm(StaffAccountData accountData) {
							CateAppManager.getInstance().initRootPaneByFxmlName(OrderPaneController.PANE_NAME);
							((OrderPaneController) MXController.getController(OrderPaneController.class))
									.orderType("selfTake", accountData);
						}
					});

		} else {
			CateAppManager.getInstance().initRootPaneByFxmlName(OrderPaneController.PANE_NAME);
			((OrderPaneController) MXController.getController(OrderPaneController.class)).orderType("selfTake");
		}
	}

	/**
	 * 选择状态
	 */
	@FXML
	public void onStatus() {
		if (!cbStatus.isShowing())
			cbStatus.show();
	}

	/**
	 * 选择时间
	 */
	@FXML
	public void onDate() {

		// Clearing the value first makes any pick count as a change, so choosing the date already
		// shown still fires the picker's action.
		if (!datePickerOrder.isShowing()) {
			datePickerOrder.setValue(null);
			datePickerOrder.show();
		}

	}

	/**
	 * 上一页
	 */
	@FXML
	public void onOrderUp() {
		// Clicks at the first page do nothing, so no query is sent.
		if (page > 1) {
			page--;
		} else
			return;

		initOrderList();
	}

	/**
	 * 下一页
	 */
	@FXML
	public void onOrderDown() {
		// Bounded by totalPage from the last answer; at the last page the click is ignored.
		if (page < totalPage) {
			page++;
		} else
			return;
		initOrderList();
	}

	/**
	 * 刷新
	 */
	public void refresh1() {
		// Re-runs the query with the current filters and page, without resetting page to 1.
		initOrderList();
	}

}
