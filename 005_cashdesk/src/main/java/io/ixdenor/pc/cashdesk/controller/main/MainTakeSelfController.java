/*
 * Runs the cash desk's self-take order screen: a paged list of orders filtered by a day range
 * (today, undealt, or a picked date) and by a status radio group, next to a detail panel for the
 * selected order with its action buttons. onCreate wires the groups and cell factories, onControl
 * adds the listeners, and onStart selects tbToday, whose listener does the first load. A reload
 * flows initOrderList, then showOrderInfoData, then the list selection, then initCurrOrderDetail,
 * then updateInfoButton. Every action handler reads the shared currOrderInfoData, writes through
 * the database tables or the restaurant worker, and any change to the order info table reloads the
 * list.
 */
package io.ixdenor.pc.cashdesk.controller.main;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.cell.MXListCell;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.manager.MXResourcesManager;
import com.drasatro.javafx.observer.MXDataObserverFx;
import com.drasatro.javafx.view.dialog.MXProgressIndicator;

import io.ixdenor.pc.cashdesk.controller.checkout.CheckoutController;
import io.ixdenor.pc.cashdesk.controller.dialog.CheckoutRepayWarningController;
import io.ixdenor.pc.cashdesk.controller.dialog.PermissionVerificationController;
import io.ixdenor.pc.cashdesk.controller.dialog.SelectOrderPersonController;
import io.ixdenor.pc.cashdesk.controller.dialog.TakeselfDelayTakeMealsController;
import io.ixdenor.pc.cashdesk.controller.dialog.TakeselfRefundMethodsController;
import io.ixdenor.pc.cashdesk.controller.dialog.TakeselfScanFoundOrderController;
import io.ixdenor.pc.cashdesk.controller.main.child.TakeselfSearchController;
import io.ixdenor.pc.cashdesk.controller.order.OrderPaneController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.PageBack;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.cashdesk.model.table.StaffAuthorizationRecordsData;
import io.ixdenor.pc.cashdesk.utils.CateXmlConfig;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;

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
	/**
	 * Day-range toggles. orderGroup holds them, and its listener in onControl keeps one selected;
	 * initOrderList picks its table query and date from whichever one is on.
	 */
	@FXML
	private ToggleButton tbToday, tbUnDealWith, tbDate;
	private ToggleGroup orderGroup;

	@FXML
	private ListView<OrderInfoData> listViewTakeSelfOrder;
	/**
	 * Full sorted result of the last query before paging; getOrderObList hands out this list.
	 */
	private ObservableList<OrderInfoData> obOrderInfo;
	private CateDatabaseManager cateDB;
	/**
	 * Order shown in the detail panel and acted on by every button handler. The list selection
	 * sets it; initOrderList rebinds it to the reloaded object with the same id, or sets it to
	 * null when the id is gone or the page is empty.
	 */
	private OrderInfoData currOrderInfoData;

	@FXML
	private ListView<OrderDetailData> listViewOrderDetails;
	private ObservableList<OrderDetailData> obOrderDetail;
	@FXML
	private Label lbCustomerAndPhone, lbRemark, lbOrderNumber, lbPayment, lbPackagePrice, lbOrderPrice, // 订单金额
			lbTotalPrice, // 实付金额
			lbCount;
	@FXML
	private Button buttonTakeSelfLeft, buttonTakeSelfCenter, buttonTakeSelfRight, buttonCancel, buttonPrint,
			buttonExtension;
	@FXML
	private VBox vboxRight;
	private CateSerializableManager cateSM;

	@FXML
	private DatePicker datePickerOrder;

	@FXML
	private Label labelToday, labelTomorrow, labelDayAfterTomorrow, labelThreeDaysFromNow, labelUnDealWith;

	@FXML
	private HBox hboxRight, hboxRight1;

	/**
	 * Status filter. rbAll, rbWaitPay and rbPaid are tested by name in initOrderList, while
	 * rbWaitTake, rbWaitList, rbRehuse and rbCancel carry a deliver status as user data.
	 */
	@FXML
	private RadioButton rbAll, rbWaitPay, rbPaid, rbWaitTake, rbWaitList, rbCancel, rbRehuse;

	private ToggleGroup orderStatusGroup;

	@FXML
	private ComboBox<String> cbStatus;

	@FXML
	private GridPane gpStatus;
	@FXML
	private Label lbDate;
	@FXML
	private Label lbDateIcon;

	@FXML
	private GridPane gpOrderInfo;

	/**
	 * Rebuilt on every reload with MAX_NUM_COUNT rows per page; it also takes btnOrderUp and
	 * btnOrderDown.
	 */
	private PageBack<OrderInfoData> pageBackOrderInfo;
	/**
	 * Rows per page. curPage below survives table-driven reloads so the user stays on the same
	 * page, while a change of range, status or date resets it to 1.
	 */
	private int MAX_NUM_COUNT = 12;
	private int curPage = 1;
	@FXML
	private Button btnOrderUp, btnOrderDown;

	@Override
	protected void onCreate() {
		// Paired with closeProgress at the end of initOrderList, which the first load triggered
		// from onStart reaches.
		MXProgressIndicator.showProgress();
		orderStatusGroup = new ToggleGroup();
		rbAll.setToggleGroup(orderStatusGroup);
		rbWaitPay.setToggleGroup(orderStatusGroup);
		rbPaid.setToggleGroup(orderStatusGroup);
		rbWaitTake.setToggleGroup(orderStatusGroup);
		rbWaitList.setToggleGroup(orderStatusGroup);
		rbRehuse.setToggleGroup(orderStatusGroup);
		rbCancel.setToggleGroup(orderStatusGroup);

		// rbWaitPay and rbPaid get no user data, so initOrderList tests them by name before its
		// final else branches read getUserData.
		rbWaitTake.setUserData(ApplicationConfig.DELIVER_STATUS_HAVE_ORDERED);
		rbWaitList.setUserData(ApplicationConfig.DELIVER_STATUS_WAITING_LIST);
		rbRehuse.setUserData(ApplicationConfig.DELIVER_STATUS_REFUSE_ORDERED);
		rbCancel.setUserData(ApplicationConfig.DELIVER_STATUS_CANCEL);
		rbAll.setUserData("%");
		rbAll.setSelected(true);
		orderGroup = new ToggleGroup();
		tbToday.setToggleGroup(orderGroup);
		tbUnDealWith.setToggleGroup(orderGroup);
		tbDate.setToggleGroup(orderGroup);
		cateDB = CateAppManager.getInstance().getCateTableManager();
		cateSM = CateSerializableManager.getInstance();

		this.listViewTakeSelfOrder.setCellFactory(MXListCell.forListView(OrderInfoData.class,
				"listcell/takeself_orderinfo_list_cell"));
		this.listViewOrderDetails.setCellFactory(MXListCell.forListView(OrderDetailData.class,
				"listcell/takeout_order_detail_list_cell"));

		// Details stay hidden until an order is selected.
		gpOrderInfo.setVisible(false);

		// Same yyyy-MM-dd form that LocalDate.toString gives after a pick, since initOrderList
		// sends this label's text as the date when tbDate is on.
		this.lbDate.setText(MXUtilsDateTime.getCurrentDate("yyyy-MM-dd"));

		// currOrderInfoData is still null here, so this empties the list and hides the detail
		// grid.
		updateTakeselfInfoView();
	}

	@Override
	protected void onControl() {

		// Any change to the order info table reloads the list, and initOrderList keeps the current
		// order selected when it is still in the result.
		addObservable(CateAppManager.getInstance().getCateTableManager().getOrderInfoTable().getTableObservable(),
				(MXDataObserverFx) observable -> initOrderList());

		orderStatusGroup.selectedToggleProperty().addListener((observable, oldValue, newValue) -> {
			if (newValue != null) {

				// Picking a status closes the status grid and restarts at page 1.
				this.gpStatus.setVisible(false);
				this.gpStatus.setManaged(false);

				curPage = 1;
				initOrderList();
			}
		});

		// A toggle button can be deselected by clicking it again. Reselecting the old toggle keeps
		// one range always active, so initOrderList always has a branch to take. A new range
		// starts at page 1.
		orderGroup.selectedToggleProperty().addListener((observable, oldValue, newValue) -> {
			if (newValue != null) {
				curPage = 1;
				initOrderList();
			} else if (oldValue != null)
				oldValue.setSelected(true);
		});

		datePickerOrder.setOnAction(event -> {
			// A null value, as set by onDate before the picker opens, is ignored.
			if (datePickerOrder.getValue() != null) {
				lbDate.setText(datePickerOrder.getValue().toString());
				// Selecting tbDate reloads through the range listener; an already selected one
				// reloads here.
				if (tbDate.isSelected()) {
					curPage = 1;
					initOrderList();
				} else {
					tbDate.setSelected(true);
				}
			}
		});
		// Each new selection becomes the current order and fills the detail panel; a cleared
		// selection leaves the previous current order in place.
		this.listViewTakeSelfOrder.getSelectionModel().selectedItemProperty()
				.addListener((observable, oldValue, newValue) -> {
					if (newValue != null) {
						currOrderInfoData = newValue;

						initCurrOrderDetail(newValue);
					}
				});
		// Keeps gpStatus shown while the combo popup shows; if the popup closes while the pointer
		// is over the grid, it is reopened so the radio buttons in the grid stay reachable.
		cbStatus.showingProperty().addListener((observable, oldValue, newValue) -> {
			if (!this.gpStatus.isHover()) {
				this.gpStatus.setVisible(newValue);
				this.gpStatus.setManaged(newValue);
			} else
				cbStatus.show();
		});
		// Restyles the date label and arrow icon to mark when the picked-date range is active.
		tbDate.selectedProperty().addListener((observable, oldValue, newValue) -> {
			if (newValue) {
				this.lbDate.getStyleClass().add("label-date-select");
				this.lbDateIcon.setStyle(String.format("-fx-background-image: url(%s)",
						MXResourcesManager.getDataImageURL("arrows_selected_blue_icon.png")));
			} else {
				this.lbDate.getStyleClass().removeAll("label-date-select");
				this.lbDateIcon.setStyle(String.format("-fx-background-image: url(%s)",
						MXResourcesManager.getDataImageURL("arrows_selected_white_icon.png")));
			}
		});
	}

	protected void onStart() {
		// Selecting tbToday fires the range listener, which performs the first load.
		tbToday.setSelected(true);
	}

	// 队列列表
	private void initOrderList() {

		// The second argument of each query is the deliver status and the third the pay status.
		// rbAll passes "%" for both, rbWaitPay and rbPaid fix the pay status, and the other four
		// buttons pass their deliver status from user data.
		if (tbUnDealWith.isSelected()) {
			// For undealt orders the date passed is today's, formatted from the current timestamp.
			if (rbAll.isSelected())
				obOrderInfo = FXCollections.observableArrayList(cateDB.getOrderInfoTable()
						.findTakeSelfDataByUnDeal(
								MXUtilsDateTime.date2String(
										MXUtilsDateTime.getCurrentTimestamp().getTime(), "yyyy-MM-dd"),
								"%", "%"));
			else if (rbWaitPay.isSelected())
				obOrderInfo = FXCollections.observableArrayList(cateDB.getOrderInfoTable()
						.findTakeSelfDataByUnDeal(
								MXUtilsDateTime.date2String(
										MXUtilsDateTime.getCurrentTimestamp().getTime(), "yyyy-MM-dd"),
								"%", String.valueOf(ApplicationConfig.PAY_STATUS_NOT_PAY)));
			else if (rbPaid.isSelected())
				obOrderInfo = FXCollections.observableArrayList(cateDB.getOrderInfoTable()
						.findTakeSelfDataByUnDeal(
								MXUtilsDateTime.date2String(
										MXUtilsDateTime.getCurrentTimestamp().getTime(), "yyyy-MM-dd"),
								"%", String.valueOf(ApplicationConfig.PAY_STATUS_COMPLETE_PAY)));
			else
				obOrderInfo = FXCollections
						.observableArrayList(
								cateDB.getOrderInfoTable().findTakeSelfDataByUnDeal(
										MXUtilsDateTime.date2String(
												MXUtilsDateTime.getCurrentTimestamp().getTime(), "yyyy-MM-dd"),
										orderStatusGroup.getSelectedToggle().getUserData().toString(), "%"));
		}

		else if (tbToday.isSelected()) {

			if (rbAll.isSelected())
				obOrderInfo = FXCollections.observableArrayList(cateDB.getOrderInfoTable().findTakeSelfDataList(
						MXUtilsDateTime.getCurrentDate("yyyy-MM-dd"), // date
						"%",
						"%"));

			else if (rbWaitPay.isSelected())
				obOrderInfo = FXCollections.observableArrayList(cateDB.getOrderInfoTable().findTakeSelfDataList(
						MXUtilsDateTime.getCurrentDate("yyyy-MM-dd"), // date
						"%",
						String.valueOf(ApplicationConfig.PAY_STATUS_NOT_PAY)));

			else if (rbPaid.isSelected())
				obOrderInfo = FXCollections.observableArrayList(cateDB.getOrderInfoTable().findTakeSelfDataList(
						MXUtilsDateTime.getCurrentDate("yyyy-MM-dd"), // date
						"%",
						String.valueOf(ApplicationConfig.PAY_STATUS_COMPLETE_PAY)));
			else

				obOrderInfo = FXCollections.observableArrayList(cateDB.getOrderInfoTable().findTakeSelfDataList(
						MXUtilsDateTime.getCurrentDate("yyyy-MM-dd"), // date
						orderStatusGroup.getSelectedToggle().getUserData().toString(),
						"%"));

		} else if (tbDate.isSelected()) {
			// Uses the picked date held in lbDate rather than the DatePicker, whose value onDate
			// clears.
			if (rbAll.isSelected())
				obOrderInfo = FXCollections.observableArrayList(cateDB.getOrderInfoTable().findTakeSelfDataListByOrder(
						this.lbDate.getText(), // date
						"%",
						"%"));

			else if (rbWaitPay.isSelected())
				obOrderInfo = FXCollections.observableArrayList(cateDB.getOrderInfoTable().findTakeSelfDataListByOrder(
						this.lbDate.getText(), // date
						"%",
						String.valueOf(ApplicationConfig.PAY_STATUS_NOT_PAY)));

			else if (rbPaid.isSelected())
				obOrderInfo = FXCollections.observableArrayList(cateDB.getOrderInfoTable().findTakeSelfDataListByOrder(
						this.lbDate.getText(), // date
						"%",
						String.valueOf(ApplicationConfig.PAY_STATUS_COMPLETE_PAY)));
			else

				obOrderInfo = FXCollections.observableArrayList(cateDB.getOrderInfoTable().findTakeSelfDataListByOrder(
						this.lbDate.getText(), // date
						orderStatusGroup.getSelectedToggle().getUserData().toString(),
						"%"));
		}

		// Sorted by OrderInfoData's natural order before paging, so each page is a slice of the
		// ordered list.
		Collections.sort(obOrderInfo);
		// Rebinds currOrderInfoData to the fresh object with the same id so the selection model
		// can find it among the new items; when the id is gone, showOrderInfoData falls back to
		// selecting the first row.
		boolean isSelect = false;
		if (currOrderInfoData != null) {
			for (OrderInfoData data : obOrderInfo) {
				if (currOrderInfoData.getId() == data.getId()) {
					isSelect = true;
					currOrderInfoData = data;
					break;
				}
			}
		}
		if (!isSelect)
			currOrderInfoData = null;

		// A new PageBack on every reload; curPage is copied in so a data refresh does not jump
		// back to page 1.
		pageBackOrderInfo = new PageBack<OrderInfoData>(MAX_NUM_COUNT, btnOrderUp, btnOrderDown);
		pageBackOrderInfo.curPage = curPage;
		showOrderInfoData();

		// With no rows on the page, the current order is dropped and the detail list is emptied
		// and hidden.
		if (listViewTakeSelfOrder.getItems().size() > 0) {
			gpOrderInfo.setVisible(true);
			pageBackOrderInfo.curPage = curPage;
		} else {
			currOrderInfoData = null;
			gpOrderInfo.setVisible(false);
			listViewOrderDetails.getItems().clear();
		}

		MXProgressIndicator.closeProgress();
	}

	public ObservableList<OrderInfoData> getOrderObList() {
		return obOrderInfo;
	}

	/**
	 * initPageData fills target with the current page's rows and the list gets a copy of that
	 * slice. Selecting a row fires the selection listener, which loads the details, and curPage is
	 * read back from PageBack afterward.
	 */
	private void showOrderInfoData() {
		pageBackOrderInfo.initPageData(obOrderInfo);

		listViewTakeSelfOrder.setItems(FXCollections.observableArrayList(pageBackOrderInfo.target));

		if (currOrderInfoData != null)
			listViewTakeSelfOrder.getSelectionModel().select(currOrderInfoData);
		else
			listViewTakeSelfOrder.getSelectionModel().select(0);
		curPage = pageBackOrderInfo.curPage;
	}

	private void initCurrOrderDetail(OrderInfoData item) {
		// Refused or cancelled orders get no action buttons: both button rows are hidden and
		// unmanaged so they take no space.
		if (item.getDeliverStatus() == ApplicationConfig.DELIVER_STATUS_REFUSE_ORDERED // 拒绝接单
				|| item.getDeliverStatus() == ApplicationConfig.DELIVER_STATUS_CANCEL) {// 主动取消订单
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
		// The item's own detail list is refilled from the database on every call, so goCheckout,
		// which passes getOrderDetailDatas, sees the rows loaded here.
		item.getOrderDetailDatas().clear();

		obOrderDetail = FXCollections.observableArrayList(
				cateDB.getOrderDetailTable().findNoPackageDataListByOrderId(item.getId(), "selfTake"));
		listViewOrderDetails.setItems(obOrderDetail);
		item.getOrderDetailDatas().addAll(obOrderDetail);

		this.lbCustomerAndPhone.setText(String.format("%s(%s)", item.getNickname(), item.getTelephone()));

		// A remark stored as the literal text "null" is shown as no remark.
		if (item.getRemark() != null && !item.getRemark().isEmpty() && !item.getRemark().equals("null"))
			this.lbRemark.setText(String.format("备注:%s", item.getRemark()));
		else
			this.lbRemark.setText("备注:无");

		// Shows only the last seven digits of the id, e.g. id 123456789 shows 3456789; this needs
		// ids of at least seven digits.
		this.lbOrderNumber.setText(String.format("订单编号:%s",
				String.valueOf(item.getId()).substring(String.valueOf(item.getId()).length() - 7,
						String.valueOf(item.getId()).length())));

		this.lbPackagePrice.setText(String.format("打 包 费:￥%s", item.getPackageAmount()));

		// 列出订单使用的支付方式，相同的只显示一次
		if (item.getTradeId() != 0)
		{
			// Only orders with a trade get a payment line. For a cancelled order whose trade
			// points to an earlier trade, the earlier trade's pay types are listed.
			String typeList = "";
			OrderTradeData orderTradeData = cateDB.getOrderTradeTable().findDataById(item.getTradeId());
			if (orderTradeData != null) {
				if (item.getDeliverStatus() == ApplicationConfig.DELIVER_STATUS_CANCEL && orderTradeData.getOldTradeId() != 0) {
					OrderTradeData oldTradeData = cateDB.getOrderTradeTable()
							.findDataById(orderTradeData.getOldTradeId());
					if (oldTradeData != null)
						typeList = oldTradeData.getPayTypeList();
				} else
					typeList = orderTradeData.getPayTypeList();
			}
			StringBuilder stringBuilder = new StringBuilder();
			ArrayList<String> types = new ArrayList<String>();// 移除掉相同的支付方式
			// Pay types are comma separated and deduplicated in first-seen order; e.g.
			// "cash,wx,cash" yields the names for cash and wx, each followed by a comma, and the
			// last comma is removed below.
			for (String type : typeList.split(",")) {
				if (!types.contains(type)) {
					types.add(type);
					stringBuilder.append(cateDB.getPayModelTable().getPayName(type)).append(",");
				}
			}
			if (stringBuilder.length() > 0) {
				stringBuilder.trimToSize();
				stringBuilder.deleteCharAt(stringBuilder.length() - 1);
				lbPayment.setText(stringBuilder.toString());
				lbPayment.setVisible(true);
			} else
				lbPayment.setVisible(false);
		} else
			lbPayment.setVisible(false);

		// Order price is the detail total with privileges plus packaging and freight; e.g. items
		// at 30, packaging at 2 and freight at 0 give 32.
		this.lbOrderPrice.setText(String.format("￥%s",
				MXUtilsBigDecimal.bigDecimal2String_2(
						OrderInfoData.getAllAmountWithPrivilege(item.getOrderDetailDatas()).add(
								item.getPackageAmount().add(item.getFreight())))));

		this.lbCount.setText(String.valueOf(obOrderDetail.size()));
		// Paid amount is read from the trade table by currOrderInfoData's trade id. The selection
		// listener sets currOrderInfoData to the item before calling here and the other callers
		// pass currOrderInfoData, so both name the same order.
		this.lbTotalPrice.setText(String.format("￥%s",
				MXUtilsBigDecimal.bigDecimal2String_2(cateDB.getOrderTradeTable().getIncomeAmountById(
						currOrderInfoData.getTradeId()))));
		updateTakeselfInfoView();
	}

	private void updateTakeselfInfoView() {
		// Null means nothing to show: the order list is emptied and the details hidden.
		if (currOrderInfoData == null) {
			listViewTakeSelfOrder.getItems().clear();
			gpOrderInfo.setVisible(false);
		} else {
			updateInfoButton();
			gpOrderInfo.setVisible(true);
		}
	}

	private void updateInfoButton() {
		// A waiting order offers accept and refuse with no centre button. Any other order offers
		// pickup, split printing with its print count, and a centre button that reads checkout
		// when unpaid or re-checkout when paid.
		if (currOrderInfoData.getDeliverStatus() == ApplicationConfig.DELIVER_STATUS_WAITING_LIST) {
			buttonTakeSelfCenter.setManaged(false);
			buttonTakeSelfCenter.setVisible(false);

			buttonTakeSelfLeft.setText("确认接单");
			buttonTakeSelfRight.setText("拒绝接单");
		} else {
			buttonTakeSelfCenter.setManaged(true);
			buttonTakeSelfCenter.setVisible(true);

			buttonTakeSelfLeft.setText("确认取餐");
			buttonTakeSelfRight.setText(String.format("打印拆单(%d次)", currOrderInfoData.getPrintCount()));

			if (currOrderInfoData.getPayStatus() == ApplicationConfig.PAY_STATUS_COMPLETE_PAY) {
				buttonTakeSelfCenter.setText("重新结账");
			} else {
				buttonTakeSelfCenter.setText("收银");
			}
		}
	}

	// 确认接单 / 确认取餐
	@FXML
	public void onButtonLeft() {
		// Checks run in order. A waiting order is accepted; otherwise an unpaid order, cancelled
		// or not, gets the unpaid message first, a paid cancelled order is turned away, and
		// anything else is completed.
		if (currOrderInfoData.getDeliverStatus() == ApplicationConfig.DELIVER_STATUS_WAITING_LIST) {
			OrderTradeData orderTradeData = cateDB.getOrderTradeTable().findDataById(currOrderInfoData.getTradeId());
			CateAppManager.getInstance().getRestaurantWorker().confirmSelfTakeOrder(currOrderInfoData, orderTradeData,
					CateSerializableManager.getInstance().getCurStaffAccountData().getId());
		} else if (currOrderInfoData.getPayStatus() != ApplicationConfig.PAY_STATUS_COMPLETE_PAY) {
			CateDialogHelper.showToastDialog("未结账不能进行取餐操作，请先结账。", 1);
		} else if (currOrderInfoData.getDeliverStatus() == ApplicationConfig.DELIVER_STATUS_CANCEL) {
			CateDialogHelper.showToastDialog("已取消的订单不能进行取餐操作", 1);
		} else {
			// Completing pickup sets the trade to complete and the order's deliver and order
			// status to complete, then saves both rows.
			OrderTradeData completeOrderTradeData = cateDB.getOrderTradeTable()
					.findDataById(currOrderInfoData.getTradeId());
			completeOrderTradeData.setTradeStatus(ApplicationConfig.TRADE_STATUS_COMPLETE);
			cateDB.getOrderTradeTable().update(completeOrderTradeData);

			currOrderInfoData.setDeliverStatus(ApplicationConfig.DELIVER_STATUS_COMPLETE);
			currOrderInfoData.setOrderStatus(ApplicationConfig.ORDER_STATUS_COMPLETE);
			this.cateDB.getOrderInfoTable().update(currOrderInfoData);
		}
		// Refreshes the panel and buttons from the updated object, then syncs the current screen.
		initCurrOrderDetail(currOrderInfoData);
		CateAppManager.getInstance().syncCurrentControl();

	}

	// 收银
	@FXML
	public void onButtonCenter() {

		// Both branches need the eat_checkout permission. Without it a toast appears and a
		// verification dialog lets another staff member authorize, and its callback rechecks that
		// staff member's permissions before going on. Paid orders go to re-checkout, unpaid ones
		// to goCheckout.
		if (currOrderInfoData.getPayStatus() == ApplicationConfig.PAY_STATUS_COMPLETE_PAY) {
			if (cateSM.getCurStaffAccountData().getPermissionList().contains("eat_checkout"))// 权限
				antiCheckout();
			else {
				CateDialogHelper.showToastDialog("您没有该权限", 1);
				CateDialogHelper.showDialog(PermissionVerificationController.class)
						.initData(currOrderInfoData.getModuleKey(), "eat_checkout", currOrderInfoData)
						.setConfirmListener(new PermissionVerificationController.PermissionListener() {

							@Override
							public void onConfirm(StaffAccountData staffAccountData,
									StaffAuthorizationRecordsData recordsData) {
								if (staffAccountData.getPermissionList().contains("eat_checkout"))
									antiCheckout();
								else {
									CateDialogHelper.showToastDialog("您没有该权限", 1);
								}
							}
						});
			}
		} else {
			if (cateSM.getCurStaffAccountData().getPermissionList().contains("eat_checkout"))// 权限
				goCheckout();
			else {
				CateDialogHelper.showToastDialog(
						MXUtilsResources.getDefaultResourceBundle().getString("dialog_not_check_out_permission"),
						1);

				CateDialogHelper.showDialog(PermissionVerificationController.class)
						.initData(currOrderInfoData.getModuleKey(), "eat_checkout", currOrderInfoData)
						.setConfirmListener(new PermissionVerificationController.PermissionListener() {

							@Override
							public void onConfirm(StaffAccountData staffAccountData,
									StaffAuthorizationRecordsData recordsData) {
								if (staffAccountData.getPermissionList().contains("eat_checkout"))
									goCheckout();
								else {
									CateDialogHelper.showToastDialog(
											MXUtilsResources.getDefaultResourceBundle()
													.getString("dialog_not_check_out_permission"),
											1);
								}
							}
						});

			}
		}
	}

	private void antiCheckout() {
		// Cancelled and waiting orders cannot be checked out again.
		if (currOrderInfoData.getDeliverStatus() == ApplicationConfig.DELIVER_STATUS_CANCEL// 已取消的订单不能进行重新结账
				|| currOrderInfoData.getDeliverStatus() == ApplicationConfig.DELIVER_STATUS_WAITING_LIST) {// 待接单的订单不能进行重新结账操作
			CateDialogHelper.showToastDialog("该订单不能进行重新结账", 1);
			return;
		}
		// Replaces the session's current order list with just this order, flags the checkout
		// screen to refresh, then switches to it.
		ArrayList<OrderInfoData> currOrderInfoDataList = new ArrayList<>();

		if (currOrderInfoDataList != null) {
			currOrderInfoDataList.clear();
			cateSM.getCurOrderInfoDatas().clear();
		}
		currOrderInfoDataList.add(currOrderInfoData);
		cateSM.getCurOrderInfoDatas().addAll(currOrderInfoDataList);
		cateSM.setNeedRefreshCheckout(true);
		CateAppManager.getInstance().initRootPaneByFxmlName(CheckoutController.PANE_NAME);
	}

	private void goCheckout() {
		// Passes the detail rows that initCurrOrderDetail last loaded into the order; the panel is
		// reloaded afterward to show the new pay status.
		CateAppManager.getInstance().getRestaurantWorker().takeselfCheckOut(currOrderInfoData,
				currOrderInfoData.getOrderDetailDatas(), cateSM.getCurStaffAccountData(),
				cateSM.getWorkRecordDataId());
		CateAppManager.getInstance().syncCurrentControl();
		initCurrOrderDetail(currOrderInfoData);
	}

	// 拒绝接单 / 打印拆单
	@FXML
	public void onButtonRight() {
		// Refusing explains a refund when the order has a trade and comes from Alipay or WeChat,
		// and a paid order from any other source leaves both texts empty. An order without a trade
		// gets only a plain question.
		if (currOrderInfoData.getDeliverStatus() == ApplicationConfig.DELIVER_STATUS_WAITING_LIST) {// 拒绝接单
			String message = "";
			String tips = "";
			boolean isCheckouted = false;
			if (currOrderInfoData.getTradeId() != 0) {
				isCheckouted = true;
				if (currOrderInfoData.getOrderFrom() == ApplicationConfig.ORDER_FROM_ALIPAY) {
					message = "该订单为支付宝订单，并且已经通过支付宝付款，拒绝";
					tips = "该订单会通过支付宝渠道全额退款，是否确定拒绝订单？";
				} else if (currOrderInfoData.getOrderFrom() == ApplicationConfig.ORDER_FROM_WX) {
					message = "该订单为微信订单，并且已经通过微信付款，拒绝";
					tips = "该订单会通过微信渠道全额退款，是否确定拒绝订单？";
				}
			} else {
				message = "是否确定拒绝订单？";
			}

			CheckoutRepayWarningController controller = CateDialogHelper
					.showDialog(CheckoutRepayWarningController.class);
			if (isCheckouted) {
				controller.setMessage("", "", message, tips, true, true, false);
			} else {
				controller.setMessage("", "", "", message, false, true, false);
			}
			controller.setCheckoutRepayWarningListener(
					new CheckoutRepayWarningController.CheckoutRepayWarningListener() {

				@Override
				public void onListener(boolean isConfirm) {
					// The refusal happens only on confirm, inside this callback.
					if (isConfirm) {
						CateAppManager.getInstance().getRestaurantWorker().refuseOrder(currOrderInfoData,
								CateSerializableManager.getInstance().getCurStaffAccountData());
						CateAppManager.getInstance().syncCurrentControl();
					}

				}
			});

		} else {
			// Prints the split ticket from the non-package detail rows, then increments and saves
			// the print count shown on the right button.
			CateAppManager.getInstance().getCatePrinterManager().printSelfTakeSplitOrder(currOrderInfoData,
					cateDB.getOrderDetailTable().findDataListByOrderIdNotPackage(currOrderInfoData.getId(), "selfTake"),
					"");
			currOrderInfoData.setPrintCount(currOrderInfoData.getPrintCount() + 1);
			cateDB.getOrderInfoTable().update(currOrderInfoData);
			CateAppManager.getInstance().syncCurrentControl();
		}
		// Runs at once in both branches: for a refusal it refreshes before the dialog is answered,
		// and in the print branch the new count shows right away.
		initCurrOrderDetail(currOrderInfoData);

	}

	@FXML
	public void onCancelOrder() {
		// Cancelling needs eat_order_cancel, with the same toast-then-verify fallback as checkout.
		if (cateSM.getCurStaffAccountData().getPermissionList().contains("eat_order_cancel"))
			cancelOrder();
		else {
			CateDialogHelper.showToastDialog("您没有该权限。", 1);
			CateDialogHelper.showDialog(PermissionVerificationController.class)
					.initData(currOrderInfoData.getModuleKey(), "eat_order_cancel", currOrderInfoData)
					.setConfirmListener(new PermissionVerificationController.PermissionListener() {

						@Override
						public void onConfirm(StaffAccountData staffAccountData,
								StaffAuthorizationRecordsData recordsData) {
							if (staffAccountData.getPermissionList().contains("eat_order_cancel"))
								cancelOrder();
							else {
								CateDialogHelper.showToastDialog("您没有该权限。", 1);
							}
						}
					});
		}

	}

	private void cancelOrder() {
		if (currOrderInfoData != null) {
			// Cancelled, refused and waiting orders cannot be cancelled.
			if (currOrderInfoData.getDeliverStatus() == ApplicationConfig.DELIVER_STATUS_CANCEL// 已取消的订单不能进行取消订单操作
					|| currOrderInfoData.getDeliverStatus() == ApplicationConfig.DELIVER_STATUS_REFUSE_ORDERED// 已拒绝的订单不能进行取消订单
					|| currOrderInfoData.getDeliverStatus() == ApplicationConfig.DELIVER_STATUS_WAITING_LIST) {// 待接单订单不能进行取消订单的操作
				CateDialogHelper.showToastDialog(
						MXUtilsResources.getDefaultResourceBundle().getString("tips_can_not_cancel_order"),
						1);
				return;
			}

			// An order with no trade is cancelled after a plain confirmation. One with a trade
			// goes through the refund dialog, which reports the refund type, the amount and
			// whether only part is refunded.
			if (currOrderInfoData.getTradeId() == 0) {
				CateDialogHelper.showDialog(CheckoutRepayWarningController.class)
						.setMessage("", "", "", "是否取消订单?", false, true, false)
						.setCheckoutRepayWarningListener(
								new CheckoutRepayWarningController.CheckoutRepayWarningListener() {

							@Override
							public void onListener(boolean isConfirm) {
								if (isConfirm) {
									CateAppManager.getInstance().getRestaurantWorker().cancelOrder(currOrderInfoData,
											cateSM.getCurStaffAccountData());
									CateAppManager.getInstance().syncCurrentControl();
								}
							}
						});
			} else {
				CateDialogHelper.showDialog(TakeselfRefundMethodsController.class).setRefundAmount(currOrderInfoData)
						.setConfirmListener(new TakeselfRefundMethodsController.TakeSelfRefundConfirmListener() {

							@Override
							public void onConfirm(int type, String amount, boolean isPartCancel) {
								// Same route refunds a part through the pay mode found for the
								// trade's pay type list, or cancels the whole order. Cash refunds
								// a part in cash, or cancels with the cash pay mode. Any other
								// type matches no case and does nothing.
								switch (type) {
								case ApplicationConfig.TAKESELF_REFOUND_SAME_ROUTE:
									if (isPartCancel)// 有部分退款
										CateAppManager.getInstance().getRestaurantWorker().takeselfRefuond(
												currOrderInfoData,
												cateDB.getPayModelTable().findPayModeByPayType(cateDB
														.getOrderTradeTable().findDataById(currOrderInfoData.getTradeId())
														.getPayTypeList()),
												amount);
									else {
										CateAppManager.getInstance().getRestaurantWorker().cancelOrder(
												currOrderInfoData, cateSM.getCurStaffAccountData());
									}
									CateAppManager.getInstance().syncCurrentControl();
									break;
								case ApplicationConfig.TAKESELF_REFOUND_CASH:
									if (isPartCancel) {// 有部分退款
										CateAppManager.getInstance().getRestaurantWorker().takeselfRefuond(
												currOrderInfoData,
												cateDB.getPayModelTable()
														.findPayModeByPayType("cash"),
												amount);
										CateAppManager.getInstance().syncCurrentControl();
										break;
									}
									CateAppManager.getInstance().getRestaurantWorker().cancelOrder(currOrderInfoData,
											cateSM.getCurStaffAccountData(),
											cateDB.getPayModelTable()
													.findPayModeByPayType("cash"));
									CateAppManager.getInstance().syncCurrentControl();
									break;
								}
							}
						});
			}

		} else
			CateDialogHelper.showToastDialog("请选择要取消的订单", 1);
	}

	@FXML
	public void onMoreOrder() {
		CateAppManager.getInstance().initRootPaneByFxmlName(TakeselfSearchController.PANE_NAME);
	}

	@FXML
	public void onScanFound() {
		CateDialogHelper.showDialog(TakeselfScanFoundOrderController.class);
	}

	@FXML
	public void printerChectOutOrder() {
		// Printing the checkout needs a selected order that has been accepted and has a trade.
		if (currOrderInfoData == null) {
			CateDialogHelper.showToastDialog("请选择一条订单!", 1);
			return;
		}
		if (currOrderInfoData.getDeliverStatus() == ApplicationConfig.DELIVER_STATUS_WAITING_LIST) {
			CateDialogHelper.showToastDialog("该订单还没接单，请先接单!", 1);
			return;
		}
		if (currOrderInfoData.getTradeId() == 0) {
			CateDialogHelper.showToastDialog("该订单还没结账，请先结账!", 1);
			return;
		}
		// The printer takes a list of orders with their trade; here the list holds just the
		// current order.
		ArrayList<OrderInfoData> currOrderInfoDatas = new ArrayList<OrderInfoData>();
		currOrderInfoDatas.add(currOrderInfoData);
		CateAppManager.getInstance().getCatePrinterManager().printSelfTakeCheckout(
				cateDB.getOrderTradeTable().findDataById(currOrderInfoDatas.get(0).getTradeId()), currOrderInfoDatas,
				"");
	}

	@FXML
	public void onExtension() {
		if (currOrderInfoData == null) {
			CateDialogHelper.showToastDialog("请选择一条订单", 1);
			return;
		}
		// Cancelled, waiting and refused orders cannot be extended; otherwise the time chosen in
		// the dialog replaces the booking time and is saved.
		if (currOrderInfoData.getDeliverStatus() == ApplicationConfig.DELIVER_STATUS_CANCEL // 已取消订单无法进行延期操作
				|| currOrderInfoData.getDeliverStatus() == ApplicationConfig.DELIVER_STATUS_WAITING_LIST // 待接单订单无法进行延期操作
				|| currOrderInfoData.getDeliverStatus() == ApplicationConfig.DELIVER_STATUS_REFUSE_ORDERED) {// 已拒绝的订单不能进行延期操作
			CateDialogHelper.showToastDialog("该订单不能进行延期操作", 1);
			return;
		}
		CateDialogHelper.showDialog(TakeselfDelayTakeMealsController.class)
				.setTakeselfDelayTakeMealsListener(
						new TakeselfDelayTakeMealsController.TakeselfDelayTakeMealsListener() {

					@Override
					public void onConfirm(Timestamp bookingTime) {
						currOrderInfoData.setBookingTime(bookingTime);
						CateAppManager.getInstance().getCateTableManager().getOrderInfoTable()
								.update(currOrderInfoData);
						CateAppManager.getInstance().syncCurrentControl();
					}
				});
	}

	@FXML
	public void onOrder() {
		// When the switch_order_select_staff setting is on (off by default), a staff member is
		// picked first and passed to the order pane; either way the pane opens in selfTake mode.
		if (CateXmlConfig.getUserConfig().getBoolean("switch_order_select_staff", false)) {
			CateDialogHelper.showDialog(SelectOrderPersonController.class).initData(true)
					.setSelectOrderPersonLitener(new SelectOrderPersonController.SelectOrderPersonLitener() {

						@Override
						public void onConfirm(StaffAccountData accountData) {
							CateAppManager.getInstance().initRootPaneByFxmlName(OrderPaneController.PANE_NAME);
							MXController.getController(OrderPaneController.class)
									.orderType("selfTake", accountData);
						}
					});
		} else {
			CateAppManager.getInstance().initRootPaneByFxmlName(OrderPaneController.PANE_NAME);
			MXController.getController(OrderPaneController.class).orderType("selfTake");
		}
	}

	@FXML
	public void onStatus() {
		// Opening the combo shows gpStatus through the showing listener in onControl.
		if (!cbStatus.isShowing())
			cbStatus.show();
	}

	@FXML
	public void onDate() {
		if (!datePickerOrder.isShowing()) {
			// Clearing the value first makes any pick, even the date already shown, a change that
			// fires the picker's action handler.
			datePickerOrder.setValue(null);
			datePickerOrder.show();

		}
	}

	@FXML
	public void onOrderUp() {
		// pageUp and pageDown report whether the page changed; only then is the slice redrawn,
		// which also stores the new curPage.
		if (pageBackOrderInfo.pageUp())
			showOrderInfoData();
	}

	@FXML
	public void onOrderDown() {

		if (pageBackOrderInfo.pageDown())
			showOrderInfoData();
	}
}
