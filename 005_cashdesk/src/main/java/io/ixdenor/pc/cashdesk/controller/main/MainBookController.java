/*
 * Shows the cash desk's booking list and the selected booking's details, and lets staff change a
 * booking's status or assign it a table. onCreate builds three toggle groups: time range, booking
 * status and table allocation. onControl makes every filter change, search edit, date pick or
 * change to the booking record table reload the list through initBookRecordData. That reload picks
 * one query, keeps the current booking if its id is still present, pages the result and selects a
 * row; the list's selection listener then fills the detail pane through initBookRecordDetails.
 * Status actions write curBookRecordData back to the table, and the right-hand button box is
 * rebuilt to match the new status.
 */
package io.ixdenor.pc.cashdesk.controller.main;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.cell.MXListCell;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.manager.MXResourcesManager;
import com.drasatro.javafx.observer.MXDataObserverFx;
import com.drasatro.javafx.view.dialog.MXProgressIndicator;

import io.ixdenor.pc.cashdesk.controller.dialog.BookAllocationTableController;
import io.ixdenor.pc.cashdesk.controller.dialog.BookArriveTipsController;
import io.ixdenor.pc.cashdesk.controller.dialog.BookOrderController;
import io.ixdenor.pc.cashdesk.controller.dialog.CheckoutRepayWarningController;
import io.ixdenor.pc.cashdesk.controller.main.child.BookSearchController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.PageBack;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.table.BookRecordData;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchTableData;

import java.util.Collections;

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
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

public class MainBookController extends MXController {
	public static final String PANE_NAME = "main/main_book";
	
	@FXML
	private ToggleButton tbOnduty;
	@FXML
	private ToggleButton tbToday;
	@FXML
	private ToggleButton tbDate;
	/**
	 * Built in code rather than FXML; the listener in onControl reselects the previous toggle, so
	 * one time range stays selected once any has been chosen.
	 */
	private ToggleGroup bookTimeGroup;
	
	@FXML
	private DatePicker datePickerOrder;
	
	@FXML
	private RadioButton rbAll;
	@FXML
	private RadioButton rbWaitList;		//预订状态
	@FXML
	private RadioButton rbSucceed;
	@FXML
	private RadioButton rbFail;
	@FXML
	private RadioButton rbOrdering;
	@FXML
	private RadioButton rbRehuse;
	@FXML
	private RadioButton rbCancel;
	
	@FXML
	private RadioButton rbTableAll;
	@FXML
	private RadioButton rbAllocationed;
	@FXML
	private RadioButton rbUnallocation;
	private ToggleGroup bookStatusGroup;
	private ToggleGroup tableGroup;
	
	@FXML
	private ListView<BookRecordData> listViewBookOrder;
	private ObservableList<BookRecordData> obBookRecord;
	
	@FXML
	private ListView<OrderDetailData> listViewOrderDetails;
	private ObservableList<OrderDetailData> obOrderDetail;
	
	/**
	 * Booking shown in the detail pane, or null when there is none; each reload replaces it with
	 * the record of the same id from the fresh query.
	 */
	private BookRecordData curBookRecordData = null;
	
	@FXML
	private HBox hboxRight;
	@FXML
	private Button btnConfirmArrive;
	@FXML
	private Button btnUpdateOrder;
	@FXML
	private Button btnOrderReceiving;
	@FXML
	private Button btnRefuseOrder;
	@FXML
	private Button btnAllocationTable;
	@FXML
	private Button buttonCancel;
	
	@FXML
	private Label lbOrderNumber;
	@FXML
	private Label lbServerAmount;
	@FXML
	private Label lbTotalPrice;
	@FXML
	private Label lbCouponAmount;
	@FXML
	private Label lbCustomerAndPhone;
	@FXML
	private Label lbRemark;
	@FXML
	private Label lbCount;				//预点数量
	@FXML
	private Label lbOrderPrice;			//总计
	@FXML
	private Label lbPayment;
	/**
	 * Original FXML texts of the two labels, kept as format patterns with a %s slot so that
	 * setText can be called again and again.
	 */
	private String lbOrderNumberText;
	private String lbRemarkText;
	
	private CateDatabaseManager cateDB;

	@FXML
	private ComboBox<String> cbStatus;
	@FXML
	private ComboBox<String> cbTableStatus;
	@FXML
	private GridPane gpTableStatus;
	@FXML
	private GridPane gpStatus;
	@FXML
	private Label lbDate;
	@FXML
	private Label lbDateIcon;
	@FXML
	private GridPane gpOrderInfo;
	
	private PageBack<BookRecordData> pageBackBookRecord;
	/**
	 * Rows per page, handed to each new PageBack.
	 */
	private int MAX_NUM_COUNT = 12;
	/**
	 * Remembered across reloads so that a refresh stays on the page the user was viewing.
	 */
	private int curRecordPage = 1;
	@FXML
	private Button btnOrderUp;
	@FXML
	private Button btnOrderDown;
	
	@FXML
	private TextField tfSearch;
	
	@Override
	protected void onCreate() {
		// Closed at the end of the runnable posted by initBookRecordData.
		MXProgressIndicator.showProgress();
		
		cateDB = CateAppManager.getInstance().getCateTableManager();
		// Must be read before any setText on these labels, or the pattern would be lost.
		lbOrderNumberText = lbOrderNumber.getText();
		lbRemarkText = lbRemark.getText();
		
		bookTimeGroup = new ToggleGroup();
		tbOnduty.setToggleGroup(bookTimeGroup);
		tbToday.setToggleGroup(bookTimeGroup);
		tbDate.setToggleGroup(bookTimeGroup);
		
		// The order in which toggles join this group fixes the index that initBookRecordData
		// passes to the queries as the status filter, so reordering these lines changes which
		// status is requested: All is 0, WaitList 1, Succeed 2, Fail 3, Cancel 4, Rehuse 5,
		// Ordering 6.
		bookStatusGroup = new ToggleGroup();
		rbAll.setToggleGroup(bookStatusGroup);
		rbWaitList.setToggleGroup(bookStatusGroup);
		rbSucceed.setToggleGroup(bookStatusGroup);
		rbFail.setToggleGroup(bookStatusGroup);
		rbCancel.setToggleGroup(bookStatusGroup);
		rbRehuse.setToggleGroup(bookStatusGroup);
		rbOrdering.setToggleGroup(bookStatusGroup);
		rbAll.setSelected(true);
		
		// As above, the join order sets the table filter index: all 0, allocated 1, unallocated 2.
		tableGroup = new ToggleGroup();
		rbTableAll.setToggleGroup(tableGroup);
		rbAllocationed.setToggleGroup(tableGroup);
		rbUnallocation.setToggleGroup(tableGroup);
		rbTableAll.setSelected(true);
		
		//预定单列表
		listViewBookOrder.setCellFactory(MXListCell.forListView(BookRecordData.class, "listcell/book_record_detail_list_cell"));
		
		//预定商品详情
		listViewOrderDetails.setCellFactory(MXListCell.forListView(OrderDetailData.class, "listcell/takeout_order_detail_list_cell"));
		
		// Stays hidden until a reload finds at least one booking on the page.
		gpOrderInfo.setVisible(false);
		lbDate.setText(MXUtilsDateTime.getCurrentDate("yyyy-MM-dd"));
	}

	@Override
	protected void onStartRepeat() {

	}

	protected void onStart() {
		// On-duty is the default range; through the bookTimeGroup listener this selection also
		// triggers a list load.
		tbOnduty.setSelected(true);
	}

	@Override
	protected void onControl() {
		bookTimeGroup.selectedToggleProperty().addListener((observable, oldValue, newValue) -> {
			if (newValue != null) {
				// Clearing the search lets the time range decide the query; if the box held text,
				// clear() also fires the text listener, so one toggle change can queue two
				// reloads.
				tfSearch.clear();
				initBookRecordData();
			} else {
				//不允许取消选中，恢复原来的选项
				if (oldValue != null) {
					oldValue.setSelected(true);
				}
			}
		});
		
		bookStatusGroup.selectedToggleProperty().addListener((observable, oldValue, newValue) -> {
			if (newValue != null) {
				// Choosing a status closes the drop-down panel that onStatus opened.
				gpStatus.setVisible(false);
				gpStatus.setManaged(false);
				initBookRecordData();
			}
		});
		
		tableGroup.selectedToggleProperty().addListener((observable, oldValue, newValue) -> {
			if (newValue != null) {
				gpTableStatus.setVisible(false);
				gpTableStatus.setManaged(false);
				initBookRecordData();
			}
		});
		
		// Any change to the booking record table reloads the list, so edits saved from dialogs
		// appear here.
		addObservable(cateDB.getBookRecordTable().getTableObservable(), (MXDataObserverFx) observer -> initBookRecordData());

		listViewBookOrder.getSelectionModel().selectedItemProperty().addListener((observer, oldValue, newValue) -> {
			// Null is skipped because replacing the items clears the selection; the details are
			// redrawn only for a real booking.
			if (newValue != null) {
				curBookRecordData = newValue;
				initBookRecordDetails();
			}
		});
		
		tfSearch.textProperty().addListener((observable, oldValue, newValue) -> {
			initBookRecordData();
		});
		
		datePickerOrder.setOnAction(event -> {
			// onDate sets the value to null before showing the picker, and the action that fires
			// for that null value is ignored here.
			if (datePickerOrder.getValue() != null) {
				tbDate.setSelected(true);
						
				// LocalDate.toString gives yyyy-MM-dd, and lbDate's text is the date later passed
				// to getBookRecordByCreateTime.
				lbDate.setText(datePickerOrder.getValue().toString());
				initBookRecordData();
			}
		});
		
		tbDate.selectedProperty().addListener((observable, oldValue, newValue) -> {
			// Switches the date label's style and arrow icon between the selected and unselected
			// look.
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
		
		cbStatus.showingProperty().addListener((observable, oldValue, newValue) -> {
			// The combo box only acts as a popup trigger: the status panel follows whether its
			// popup is showing, but if the pointer is over the panel when the popup closes, the
			// popup is reopened so the panel stays open while a choice is clicked.
			if (!gpStatus.isHover()) {
				gpStatus.setVisible(newValue);
				gpStatus.setManaged(newValue);
			} else {
				cbStatus.show();
			}
		});
		
		cbTableStatus.showingProperty().addListener((observable, oldValue, newValue) -> {
			if (!gpTableStatus.isHover()) {
				gpTableStatus.setVisible(newValue);
				gpTableStatus.setManaged(newValue);
			} else {
				cbTableStatus.show();
			}
		});
	}
	
	/**
	 * Posts the whole reload to the FX thread with runLater, so the table observer and the
	 * listeners can all call it, and repeated calls run one after another. Non-blank search text
	 * takes precedence over the time range. The status and table filters are sent as the selected
	 * toggle's index in its group, and indexOf yields -1 if none is selected.
	 */
	private void initBookRecordData() {
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				if (!tfSearch.getText().trim().isEmpty()) {
					//根据电话或姓名搜索
					obBookRecord = FXCollections.observableArrayList(cateDB.getBookRecordTable().getBookRecordDataByPhoneOrName(tfSearch.getText().trim(), bookStatusGroup.getToggles().indexOf(bookStatusGroup.getSelectedToggle()), tableGroup.getToggles().indexOf(tableGroup.getSelectedToggle())));
				} else {
					if (tbOnduty.isSelected()) {
						//当班
						obBookRecord = FXCollections.observableArrayList(cateDB.getBookRecordTable().getBookRecordByOnduty(bookStatusGroup.getToggles().indexOf(bookStatusGroup.getSelectedToggle()), tableGroup.getToggles().indexOf(tableGroup.getSelectedToggle())));
					} else if (tbToday.isSelected()) {
						//今天
						obBookRecord = FXCollections.observableArrayList(cateDB.getBookRecordTable().getBookRecordByBookingTime(MXUtilsDateTime.getCurrentDate("yyyy-MM-dd"), bookStatusGroup.getToggles().indexOf(bookStatusGroup.getSelectedToggle()), tableGroup.getToggles().indexOf(tableGroup.getSelectedToggle())));
					} else if (tbDate.isSelected()) {
						//时间
						obBookRecord = FXCollections.observableArrayList(cateDB.getBookRecordTable().getBookRecordByCreateTime(lbDate.getText(), bookStatusGroup.getToggles().indexOf(bookStatusGroup.getSelectedToggle()), tableGroup.getToggles().indexOf(tableGroup.getSelectedToggle())));
					}
				}
				// Uses BookRecordData's natural ordering; sorting before paging keeps each page's
				// contents stable between reloads.
				Collections.sort(obBookRecord);
				
				boolean isSelect = false;
				if (curBookRecordData != null) {
					for (BookRecordData bookRecordData : obBookRecord) {
						// Matched by id, not by reference, because the query returns new objects;
						// the fresh copy replaces the stale one so the details show current data.
						if (curBookRecordData.getId() == bookRecordData.getId()) {
							curBookRecordData = bookRecordData;
							isSelect = true;
							break;
						}
					}
				}
				if (!isSelect) {
					curBookRecordData = null;
				}
				
				// A new pager for every reload, started from the remembered page.
				pageBackBookRecord = new PageBack<>(MAX_NUM_COUNT, btnOrderUp, btnOrderDown);
				pageBackBookRecord.curPage = curRecordPage;
				
				showOrderInfoData();
				
				// Tests the list view's items, which hold only the current page; with none, the
				// detail pane is hidden and the stale detail rows are cleared.
				if (listViewBookOrder.getItems().size() > 0) {
					gpOrderInfo.setVisible(true);
				} else {
					curBookRecordData = null;
					gpOrderInfo.setVisible(false);
					listViewOrderDetails.getItems().clear();
				}
				
				MXProgressIndicator.closeProgress();
			}
		});
	}
	
	public ObservableList<BookRecordData> getObBookRecord() {
		return obBookRecord;
	}

	/**
	 * initPageData fills target with the current page's slice of obBookRecord. Selecting a row
	 * fires the selection listener and therefore initBookRecordDetails; when curBookRecordData is
	 * null the first row is chosen, and select(0) on an empty list selects nothing. curPage is
	 * read back afterwards so the page PageBack settled on is the one remembered.
	 */
	private void showOrderInfoData() {
		pageBackBookRecord.initPageData(obBookRecord);
		
		listViewBookOrder.setItems(FXCollections.observableArrayList(pageBackBookRecord.target));
		if (curBookRecordData != null) {
			listViewBookOrder.getSelectionModel().select(curBookRecordData);
		} else {
			listViewBookOrder.getSelectionModel().select(0);
		}
		curRecordPage = pageBackBookRecord.curPage;
	}
	
	private void initBookRecordDetails() {
		if (curBookRecordData != null) {
			// Only detail rows of the booking's order tagged "appoint" are listed, excluding
			// package data as the method name says.
			obOrderDetail = FXCollections.observableArrayList(CateAppManager.getInstance().getCateTableManager().getOrderDetailTable().findNoPackageDataListByOrderId(curBookRecordData.getOrderId(), "appoint"));
			listViewOrderDetails.setItems(obOrderDetail);
			
			// Hidden by default and shown again only for a succeeded booking.
			btnUpdateOrder.setVisible(false);
			
			// Rebuilds the action buttons from the status; for example a succeeded booking gets
			// confirm arrival, allocate table and cancel, plus the update button. A status
			// matching no case leaves the box as it was.
			switch (curBookRecordData.getBookStatus()) {
			case ApplicationConfig.BOOK_STATUS_WAIT_LIST: 	//预订中
				changeButton(btnOrderReceiving, btnRefuseOrder);
				break;
				
			case ApplicationConfig.BOOK_STATUS_SUCCEED:		//预订成功
				btnUpdateOrder.setVisible(true);
				changeButton(btnConfirmArrive, btnAllocationTable, buttonCancel);
				break;
				
			case ApplicationConfig.BOOK_STATUS_FAILURE:		//预订失败
			case ApplicationConfig.BOOK_STATUS_CANCEL:		//取消预约
			case ApplicationConfig.BOOK_STATUS_REFUSE:		//拒绝接单
				changeButton();
				break;
				
			case ApplicationConfig.BOOK_STATUS_ARRIVE:		//已到店
				changeButton(buttonCancel);
				break;
			}
			
			// Counts detail rows, not the sum of item quantities.
			lbCount.setText(String.valueOf(listViewOrderDetails.getItems().size()));
			
			// A booking with no linked order here shows zero amounts, one with its order shows the
			// order's number, service fee, listed dishes' amount and their privileges.
			OrderInfoData bookOrder = cateDB.getOrderInfoTable().findDataById(curBookRecordData.getOrderId());
			if (bookOrder == null) {
				lbOrderNumber.setText(String.format(lbOrderNumberText, "0"));
				lbServerAmount.setText(String.format("服务费:￥%s", "0.00"));
				lbOrderPrice.setText(String.format("￥%s", "0.00"));
				lbCouponAmount.setText(String.format("￥%s", "0.00"));
			} else {
				lbOrderNumber.setText(String.format(lbOrderNumberText, bookOrder.getId()));
				lbServerAmount.setText(String.format("服务费:￥%s", MXUtilsBigDecimal.bigDecimal2String_2(bookOrder.getServerAmount())));
				lbOrderPrice.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(OrderInfoData.getAllAmountWithPrivilege(obOrderDetail))));
				lbCouponAmount.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(OrderInfoData.getAllPrivilege(obOrderDetail))));
			}
			
			lbCustomerAndPhone.setText(String.format("%s(%s)", curBookRecordData.getContacts(), curBookRecordData.getCellphone()));
			// A null or empty remark shows 无.
			if (curBookRecordData.getRemark() != null && ! curBookRecordData.getRemark().isEmpty()) {
				lbRemark.setText(String.format(lbRemarkText, curBookRecordData.getRemark()));
			} else {
				lbRemark.setText(String.format(lbRemarkText, "无"));
			}
			
		} else {
			// With no booking selected, the button box is emptied.
			changeButton();
		}
	}
	
	@FXML
	public void onCancelOrder() {
		CheckoutRepayWarningController warningController = CateDialogHelper.showDialog(CheckoutRepayWarningController.class);
		warningController.setMessage("", "", "", "是否要取消订单？", false, true, false);
		warningController.setCheckoutRepayWarningListener(new CheckoutRepayWarningController.CheckoutRepayWarningListener() {
			@Override
			public void onListener(boolean isConfirm) {
				if (isConfirm) {
					//取消订单
					updateBookRecord(ApplicationConfig.BOOK_STATUS_CANCEL);
				}
			}
		});
	}
	
	@FXML
	public void onBook() {
		CateDialogHelper.showDialog(BookOrderController.class).showBookRecordData(null);
	}

	/**
	 * Clears the box first, then adds the given FXML buttons in order, each growing to share the
	 * width; calling it with no arguments leaves the box empty.
	 */
	private void changeButton(Button... buttons) {
		hboxRight.getChildren().clear();
		for (final Button button : buttons) {
			hboxRight.getChildren().add(button);
			HBox.setHgrow(button, Priority.ALWAYS);
		}
	}
	
	@FXML
	public void onConfirmArrice() {
		if (curBookRecordData != null) {
			// A table id of 0 counts as unallocated; arrival needs a table, so the user is sent
			// into the allocation flow instead.
			if (curBookRecordData.getTableId() == 0) {
				CateDialogHelper.showToastDialog("请先分配餐台再确认到店", 1);
				onAllocationTable();
			} else {
				updateBookRecord(ApplicationConfig.BOOK_STATUS_ARRIVE);
				
				// The table name is read after the status update, from the same record, so it
				// names the table this booking holds.
				CateDialogHelper.showDialog(BookArriveTipsController.class).showTableName(curBookRecordData.getTableName());
			}
		}
	}
	
	@FXML
	public void onUpdateOrder() {
		if (curBookRecordData != null) {
			CateDialogHelper.showDialog(BookOrderController.class).showBookRecordData(curBookRecordData);
		}
	}
	
	@FXML
	public void onOrderReceiving() {
		// Accepts the booking at once, with no confirmation dialog.
		updateBookRecord(ApplicationConfig.BOOK_STATUS_SUCCEED);
	}
	
	@FXML
	public void onRefuseOrder() {
		CheckoutRepayWarningController warningController = CateDialogHelper.showDialog(CheckoutRepayWarningController.class);
		warningController.setMessage("", "", "", "是否要拒绝接单？", false, true, false);
		warningController.setCheckoutRepayWarningListener(new CheckoutRepayWarningController.CheckoutRepayWarningListener() {
			@Override
			public void onListener(boolean isConfirm) {
				if (isConfirm) {
					//拒绝接单
					updateBookRecord(ApplicationConfig.BOOK_STATUS_REFUSE);
				}
			}
		});
	}
	
	/**
	 * Changes the shared current record in place, saves it, asks the app manager to sync the
	 * current control, then redraws the details so the buttons match the new status; it does
	 * nothing when no booking is selected.
	 */
	private void updateBookRecord(int bookStatus) {
		if (curBookRecordData != null) {
			curBookRecordData.setBookStatus(bookStatus);
			cateDB.getBookRecordTable().update(curBookRecordData);
			CateAppManager.getInstance().syncCurrentControl();
			initBookRecordDetails();
		}
	}
	
	@FXML
	public void onAllocationTable() {
		if (curBookRecordData != null) {
			// An existing allocation is replaced only after the user confirms reassignment.
			if (curBookRecordData.getTableId() != 0) {
				CheckoutRepayWarningController warningController = CateDialogHelper.showDialog(CheckoutRepayWarningController.class);
				warningController.setMessage("", "", String.format("当前预约已经分配了【%s】餐台，", curBookRecordData.getTableName()), "是否重新分配餐台？", true, true, false);
				warningController.setCheckoutRepayWarningListener(new CheckoutRepayWarningController.CheckoutRepayWarningListener() {
					@Override
					public void onListener(boolean isConfirm) {
						if (isConfirm) {
							//重新分配餐台
							allocationTable();
						}
					}
				});
			} else {
				//分配餐台
				allocationTable();
			}
		}
	}
	
	private void allocationTable() {
		CateDialogHelper.showDialog(BookAllocationTableController.class).setBookRecordData(curBookRecordData).setAllocationTableConfirmListenner(new BookAllocationTableController.AllocationTableConfirmListenner() {
			@Override
			public void onConfirm(SubbranchTableData subbranchTableData) {
				// The chosen table's id and name are written onto the current record and saved; a
				// later onConfirmArrice then passes its table check.
				curBookRecordData.setTableId(subbranchTableData.getId());
				curBookRecordData.setTableName(subbranchTableData.getTableName());
				cateDB.getBookRecordTable().update(curBookRecordData);
				
				CateDialogHelper.showToastDialog(String.format("分配餐台为%s", subbranchTableData.getTableName()), 1);
				CateAppManager.getInstance().syncCurrentControl();
			}
		});
	}
	
	@FXML
	public void onDate() {
		// Resetting to null means that picking the same date again still counts as a change and
		// fires the action handler.
		if (!datePickerOrder.isShowing()) {
			datePickerOrder.setValue(null);
			datePickerOrder.show();
		}
	}
	
	@FXML
	public void onMoreOrder() {
		CateAppManager.getInstance().initRootPaneByFxmlName(BookSearchController.PANE_NAME);
	}
	
	@FXML
	public void onStatus() {
		if (!cbStatus.isShowing()) {
			cbStatus.show();
		}
	}
	
	@FXML
	public void onOrderUp() {
		// pageUp and pageDown report whether the page changed, and only then is the list redrawn;
		// the redraw reselects the current booking or the first row.
		if (pageBackBookRecord.pageUp()) {
			showOrderInfoData();
		}
	}
	
	@FXML
	public void onOrderDown() {
		if (pageBackBookRecord.pageDown()) {
			showOrderInfoData();
		}
	}
	
	@FXML
	public void onTableStatus() {
		if (!cbTableStatus.isShowing()) {
			cbTableStatus.show();
		}
	}
}
