/*
 * A dialog for clearing a restaurant table: the cashier picks a floor, then an occupied table on
 * it, then a cancel reason, and confirms. onCreate builds three paged cell lists (floors, tables,
 * reasons), and onControl subscribes them to data changes so they rebuild while the dialog is
 * open. Selecting a floor reloads its tables, and selecting a table stores it in currTableData and
 * updates the warning and reason panes. sure() sends the table down one of three paths by status:
 * paid tables are cleared at once, ordered tables are cleared without a reason, and eating or
 * paying tables pass partial-payment and permission checks before clearTable writes clear records
 * and prints the cancelled items. initData must run before sure(), because dictReasonDatas stays
 * null until initReasonData fills it.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.cell.MXPaneCellManager;
import com.drasatro.javafx.cell.MXToggleCellManager;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.javafx.observer.MXDataObserverFx;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.controller.flowcell.CancelTableCellController;
import io.ixdenor.pc.cashdesk.controller.flowcell.DictReasonCellController4Dialog;
import io.ixdenor.pc.cashdesk.controller.flowcell.EatinFloorCellController4Dialog;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.PageController;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.table.DictReasonData;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.cashdesk.model.table.StaffAuthorizationRecordsData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchFloorData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchTableClearRecordData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchTableData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.paint.Color;

public class CancelTableController extends MXDialogController {

	public static String PANE_NAME = "dialog/cancel_table";

	@FXML
	Button btnFloorUp;
	@FXML
	Button btnFloorDown;

	@FXML
	Button btnTableUp;
	@FXML
	Button btnTableDown;

	@FXML
	FlowPane flowFloor;
	private MXToggleCellManager<SubbranchFloorData> floorFlowManager;

	@FXML
	FlowPane flowTable;
	private MXPaneCellManager<SubbranchTableData> tableFlowManager;

	/**
	 * Page sizes: at most 3 floor cells and 19 table cells per page.
	 */
	private int MAX_FLOOR_NUM = 3;
	private int MAX_TABLE_NUM = 19;

	private CateSerializableManager cateSM;
	@FXML
	Label warnLabel;
	@FXML
	Label reasonLabel;
	@FXML
	TextArea reasonArea;
	private PageController floorPageController;
	private PageController tablePageController;
	private CateAppManager cateApp;
	/**
	 * The table the cashier clicked, or null when nothing is selected; initData resets it.
	 */
	private SubbranchTableData currTableData;
	/**
	 * When this list is non-empty, the reason is taken from the selected cell in the reason grid;
	 * when it is empty, it is taken from the free-text reasonArea.
	 */
	private ArrayList<DictReasonData> dictReasonDatas;
	@FXML
	FlowPane flowReason;
	private MXToggleCellManager<DictReasonData> reasonFlowManager;
	@FXML
	Button btnReasonUp;
	@FXML
	Button btnReasonDown;

	private PageController reasonPageController;
	/**
	 * At most 7 reason cells per page.
	 */
	private int MAX_REASON_NUM = 7;
	@FXML
	GridPane gpReason;

	@Override
	protected void onCreate() {
		cateSM = CateSerializableManager.getInstance();
		cateApp = CateAppManager.getInstance();
		// Choosing a floor runs initCurrFloorData, which refills the table list with that floor's
		// occupied tables.
		floorFlowManager = MXToggleCellManager.createInstanceSingleM(flowFloor, EatinFloorCellController4Dialog.class,
				data -> initCurrFloorData());
		floorFlowManager.setPageSize(MAX_FLOOR_NUM);

		// A click takes the cell controller from the node's user data and makes its data the
		// current table. It then refreshes the cells and rebuilds the warning and reason panes for
		// the new selection.
		tableFlowManager = new MXPaneCellManager<SubbranchTableData>(flowTable,
				"flowcell/cancel_table_flow_cell", new EventHandler<MouseEvent>() {
					@Override
					public void handle(MouseEvent event) {
						CancelTableCellController controller = (CancelTableCellController) ((Node) event.getSource())
								.getUserData();
						currTableData = controller.getData();
						tableFlowManager.refresh();
						initCurrTableData();
					}
				});
		tableFlowManager.setPageSize(MAX_TABLE_NUM);

		reasonFlowManager = MXToggleCellManager.createInstanceSingleM(flowReason, DictReasonCellController4Dialog.class);
		reasonFlowManager.setPageSize(MAX_REASON_NUM);

		// Each PageController pairs a cell manager with its up/down buttons for paging.
		floorPageController = new PageController(floorFlowManager, btnFloorUp, btnFloorDown);
		tablePageController = new PageController(tableFlowManager, btnTableUp, btnTableDown);
		reasonPageController = new PageController(reasonFlowManager, btnReasonUp, btnReasonDown);
		// The parent onCreate runs only after every manager and pager exists.
		super.onCreate();
	}

	@Override
	protected void onControl() {
		super.onControl();
		// Floor changes rebuild the floor list, order and table changes rebuild the current
		// floor's tables, and reason-dictionary changes reload the reasons.
		addObservable(
				CateAppManager.getInstance().getCateTableManager().getSubbranchFloorTable().getTableObservable(),
				(MXDataObserverFx) observable -> {
					initFloorData();
				});
		addObservable(
				CateAppManager.getInstance().getCateTableManager().getOrderInfoTable().getTableObservable(),
				(MXDataObserverFx) observable -> {

					initCurrFloorData();
				});
		addObservable(
				CateAppManager.getInstance().getCateTableManager().getSubbranchTableTable().getTableObservable(),
				(MXDataObserverFx) observable -> {
					initCurrFloorData();
				});
		addObservable(
				CateAppManager.getInstance().getCateTableManager().getDictReasonTable().getTableObservable(),
				(MXDataObserverFx) observable -> {
					initReasonData();
				});
	}

	/**
	 * Resets the selection and typed reason, then reloads floors and reasons; call it each time
	 * the dialog is shown.
	 */
	public void initData() {
		currTableData = null;
		reasonArea.clear();
		initFloorData();
		initReasonData();
	}

	/**
	 * When isShow is true, only the pane identical to object is shown. For example, passing
	 * gpReason shows the grid and hides the text area. When isShow is false, both are hidden.
	 * setManaged goes with setVisible so a hidden pane takes no layout space.
	 */
	private void clearReasonPane(boolean isShow, Object object) {
		if (isShow) {
			reasonArea.setVisible(object == reasonArea);
			reasonArea.setManaged(object == reasonArea);
			gpReason.setVisible(object == gpReason);
			gpReason.setManaged(object == gpReason);
		} else {
			reasonArea.setVisible(isShow);
			reasonArea.setManaged(isShow);
			gpReason.setVisible(isShow);
			gpReason.setManaged(isShow);
		}
	}

	public SubbranchTableData getCurrTableData() {
		return currTableData;
	}

	@FXML
	public void sure() {
		if (currTableData != null) {
			String reason = "";
			// A non-empty reason dictionary means the text area is ignored, and with no reason
			// cell selected the reason stays "".
			if (dictReasonDatas.size() > 0) {
				if (reasonFlowManager.getSelectedData() != null) {
					reason = reasonFlowManager.getSelectedData().getReason();
				}
			}else{
				reason = reasonArea.getText().trim();
			}

			// A reason is required only for eating or paying tables; ordered and paid tables may
			// be cleared with it blank.
			if (reason.isEmpty()
					&& (currTableData.getStatus() == ApplicationConfig.TABLE_STATUS_EATING
					|| currTableData.getStatus() == ApplicationConfig.TABLE_STATUS_PAY)) {
				CateDialogHelper.showToastDialog("消台原因不能为空", 1);
				return;
			}

			// Paid tables skip the reason, partial-payment and permission checks and are cleared
			// directly.
			if (currTableData.getStatus() == ApplicationConfig.TABLE_STATUS_PAID) {//直接清空
				cateApp.getRestaurantWorker().clearTable(currTableData,false,false);
				cateApp.syncCurrentControl();
				cancel();
			} else {
				// Orders flagged as re-checkout are refused; all other unpaid tables go on to
				// clearTableNotPaid.
				if (currTableData.getOrderInfoData().getIsReCheckout() != MixunTableData.TRUE) {
					clearTableNotPaid();
				}else{
					CateDialogHelper.showToastDialog("重新结账餐桌不能消台", 1);
				}
			}
		} else {
			CateDialogHelper.showToastDialog("请选择餐台", 1);
		}

	}

	private void clearTableNotPaid() {

		if (currTableData != null) {
			if (currTableData.getStatus() == ApplicationConfig.TABLE_STATUS_EATING
					|| currTableData.getStatus() == ApplicationConfig.TABLE_STATUS_PAY) {

				SubbranchTableData tempTableData;
				// Works out the root of a combined group. A table that is not combined (combineId
				// 0 and at most one member) is its own root. A combined table uses its parent, or
				// itself when it has no parent.
				if (currTableData.getCombineId() == 0 && currTableData.getCombineTableDataList().size() <= 1) {
					tempTableData = currTableData;
				} else {
					if (currTableData.getParentData() == null) {
						tempTableData = currTableData;
					} else {//并台子餐台
						tempTableData = currTableData.getParentData();
					}
				}
				//判断当前餐台是否有部分（微信/支付宝/钱包）支付情况，存在则不可消台
				for (SubbranchTableData dd : tempTableData.getCombineTableDataList()) {
					// If any member of the group has a partial payment, the whole clear is
					// blocked.
					if (tableDHasPartPay(dd)) {
						CateDialogHelper.showToastDialog("当前餐台或者并台已经部分（微信/支付宝/钱包）支付了，不能消台", 1);
						return;
					}
				}

				// The selected table is passed rather than the root, because clearTable works out
				// the root again itself.
				forceClearTable(currTableData);
			} else if (currTableData.getStatus() == ApplicationConfig.TABLE_STATUS_ORDER) {
				cateApp.getRestaurantWorker().clearTable(currTableData, false, true);
				cancel();
			}
			// This runs as soon as forceClearTable returns, even when it has only opened the
			// permission dialog.
			cateApp.syncCurrentControl();
		}
	}

	/**
	 * 判断当前餐台是否有部分（微信/支付宝/钱包）支付情况
	 */
	private boolean tableDHasPartPay(SubbranchTableData dd) {
		// True when the order has no trade id (0) but already lists paid entries. A null table or
		// a table without an order counts as having no partial payment.
		boolean ishas = false;
		if (dd != null && dd.getOrderInfoData() != null && dd.getOrderInfoData().getTradeId() == 0
				&& !dd.getOrderInfoData().getPaidInfo().isEmpty()) {
			ishas = true;
		}
		return ishas;
	}

	/**
	 * 强制清理桌台，需验证权限
	 */
	private void forceClearTable(SubbranchTableData clearTable) {
		// The logged-in staff's own permission is used first. Otherwise a verification dialog asks
		// another staff member to authorise, passing the order's module key ("" when there is no
		// order), and that staff member's permission list is checked again on confirm.
		if (cateSM.getCurStaffAccountData().getPermissionList().contains("eat_clear_table")) {
			clearTable(clearTable, cateSM.getCurStaffAccountData());
		} else {
			OrderInfoData orderInfoData = null;
			if (clearTable != null) {
				orderInfoData = clearTable.getOrderInfoData();
			}
			CateDialogHelper.showDialog(PermissionVerificationController.class, this.getDialog())
					.initData(orderInfoData != null ? orderInfoData.getModuleKey() : "", "eat_clear_table",
							orderInfoData)
					.setConfirmListener(new PermissionVerificationController.PermissionListener() {
						@Override
						public void onConfirm(StaffAccountData staffAccountData,
								StaffAuthorizationRecordsData recordsData) {
							// 判断当前员工是否有该权限
							if (staffAccountData.getPermissionList().contains("eat_clear_table")) {
								CancelTableController.this.clearTable(clearTable, staffAccountData);
							} else {
								CateDialogHelper.showToastDialog("您没有消台权限！", 1);
							}
						}
					});
		}

	}

	/**
	 * 真正消台
	 */
	private void clearTable(SubbranchTableData clearTable, StaffAccountData staffAccountData) {
		// The reason is read again here because a permission dialog may have come up since sure().
		// Here it is required in every case.
		String reason = "";
		if (dictReasonDatas.size() > 0) {
			if (reasonFlowManager.getSelectedData() != null) {
				reason = reasonFlowManager.getSelectedData().getReason();
			}
		}else{
			reason = reasonArea.getText().trim();
		}
		if (reason.isEmpty()) {
			CateDialogHelper.showToastDialog("消台原因不能为空", 1);
			return;
		}

		SubbranchTableData tempTableData;
		// Same root rule as in clearTableNotPaid, so every member of a combined group is cleared
		// together.
		if (clearTable.getCombineId() == 0 && clearTable.getCombineTableDataList().size() <= 1) {
			tempTableData = clearTable;
		} else {
			if (clearTable.getParentData() == null) {
				tempTableData = clearTable;
			} else {
				tempTableData = clearTable.getParentData();
			}
		}

		//单独收集消台的菜品（用于打印消台信息）
		ArrayList<OrderDetailData> cancelDetailDatas = new ArrayList<>();

		// Iterates a snapshot of the group list, so the loop sees all members as they were before
		// any clearing.
		for (SubbranchTableData tableData : new ArrayList<>(tempTableData.getCombineTableDataList())) {

			// One clear record per table. subNickname is the logged-in staff member, while
			// authorizedPerson is whoever approved, which may be someone else.
			SubbranchTableClearRecordData clearRecordData = new SubbranchTableClearRecordData();
			clearRecordData.setFloorId(tableData.getFloorId());
			clearRecordData.setTableId(tableData.getId());
			clearRecordData.setTableName(tableData.getTableName());
			clearRecordData.setPeopleCount(tableData.getPeopleCount());
			clearRecordData.setSubNickname(cateSM.getCurStaffAccountData().getRealName());
			clearRecordData.setProductAmount(
					OrderInfoData.getAllAmountWithPrivilege(tableData.getOrderInfoData().getOrderDetailDatas()));
			clearRecordData.setClearReason(reason);
			clearRecordData.setAuthorizedPerson(staffAccountData.getRealName());
			clearRecordData.setClearTime(MXUtilsDateTime.getCurrentTimestamp());
			cateApp.getCateTableManager().getSubbranchTableClearRecordTable().addData(clearRecordData);

			//收集消台的菜品（用于打印消台信息）
			for (OrderDetailData orderDetailData : tableData.getOrderInfoData().getOrderDetailDatas()) {
				// Only lines with a positive count are printed; each is marked to cancel its full
				// count and linked to its order.
				if (orderDetailData.getCount() > 0) {
					orderDetailData.setApplyCancelCount(orderDetailData.getCount());
					orderDetailData.setOrderInfoData(tableData.getOrderInfoData());
					cancelDetailDatas.add(orderDetailData);
				}
			}

			// 清台记录 lists and restores the order
			tableData.getOrderInfoData().setClearStatus(ApplicationConfig.CLEAR_STATUS_FORCE);
			// The force clear status is set on the order before the worker clears the table.
			cateApp.getRestaurantWorker().clearTable(tableData, false, true);
		}


		//消台打印消台信息
		cateApp.getCatePrinterManager().printCancelProduct(cancelDetailDatas,"");

		// The cancelled lines of all tables in the group are printed in one call above; the dialog
		// then syncs and closes.
		cateApp.syncCurrentControl();
		cancel();
	}

	@FXML
	public void cancel() {
		// Besides closing, this wipes the lists, the warning and the reason panes, and drops the
		// session's current order, table id and order list. The successful clear paths call it
		// too.
		close();
		floorFlowManager.clear();
		tableFlowManager.clear();
		warnLabel.setText("");
		reasonLabel.setVisible(false);
		clearReasonPane(false, null);

		cateSM.setCurrOrderInfoData(null);
		cateSM.setCurSubbranchTableId(0);
		cateSM.getCurOrderInfoDatas().clear();
	}

	private void initFloorData() {
		floorFlowManager.initDatas(getFloorDatas());
		floorPageController.initNotHide();
	}

	private void initCurrFloorData() {
		tableFlowManager.initDatas(getTableDatas());
		tablePageController.init();
	}

	private List<SubbranchFloorData> getFloorDatas() {
		// Leaves out the wait-list floor, the re-checkout floor and floors without tables, then
		// sorts the rest in their natural order.
		List<SubbranchFloorData> temps = new ArrayList<>(cateSM.getSubbranchFloorDataMap().values());
		List<SubbranchFloorData> datas = new ArrayList<>();
		for (SubbranchFloorData subbranchFloorData : temps) {
			//过滤等位区域以及重新结账区域;过滤掉没有桌台的区域。
			if (subbranchFloorData.getId() == cateSM.getWaitListFloorId()
					|| subbranchFloorData.getId() == cateSM.getRecheckoutFloorId()
					|| cateSM.getTableListByFloorId(subbranchFloorData.getId()).isEmpty()) {
				//do nothing;
			} else {
				datas.add(subbranchFloorData);
			}
		}
		Collections.sort(datas);
		return datas;
	}

	private List<SubbranchTableData> getTableDatas() {
		// With no floor selected, the table list comes out empty.
		if (floorFlowManager.getSelectedData() == null) {
			return new ArrayList<>();
		}
		List<SubbranchTableData> temps = CateSerializableManager.getInstance().getTableListByFloorId(floorFlowManager.getSelectedData().getId());
		List<SubbranchTableData> tableDataList = new ArrayList<>();
		// Only tables that are neither in error nor empty are listed, since only those have
		// something to clear.
		for (SubbranchTableData temp : temps) {
			// 过滤状态为 0、1 的餐桌
			if (temp.getStatus() != ApplicationConfig.TABLE_STATUS_ERROR
					&& temp.getStatus() != ApplicationConfig.TABLE_STATUS_EMPTY) {
				tableDataList.add(temp);
			}
		}

		Collections.sort(tableDataList);
		return tableDataList;
	}

	private void initCurrTableData() {
		if (currTableData != null) {
			// Ordered, paying and paid tables get a blue warning, with the reason input shown only
			// for paying tables. Eating tables get a red warning and always show the reason input.
			// Other statuses leave the labels as they were.
			switch (currTableData.getStatus()) {
			case ApplicationConfig.TABLE_STATUS_ORDER:
			case ApplicationConfig.TABLE_STATUS_PAY:
			case ApplicationConfig.TABLE_STATUS_PAID:
				// The status value is used as an index into TABLE_STATUS to get the display name.
				warnLabel.setText(new StringBuilder("当前选中餐桌为\"").append(ApplicationConfig.TABLE_STATUS[currTableData.getStatus()])
						.append("\"状态，是否对当前餐桌进行消台操作？").toString());
				warnLabel.setTextFill(Color.BLUE);
				reasonLabel.setVisible(currTableData.getStatus() == ApplicationConfig.TABLE_STATUS_PAY);
				clearReasonPane(currTableData.getStatus() == ApplicationConfig.TABLE_STATUS_PAY, (dictReasonDatas.size() > 0? gpReason : reasonArea));
				break;
			case ApplicationConfig.TABLE_STATUS_EATING:
				warnLabel.setText("当前选中餐桌为\"就餐\"状态，消台将清除餐台数据（数据不可恢复），是否确定消台？");
				warnLabel.setTextFill(Color.RED);
				reasonLabel.setVisible(true);
				clearReasonPane(true, (dictReasonDatas.size() > 0? gpReason : reasonArea));
				if (dictReasonDatas.size() > 0) {
					// When dictionary reasons exist, they are reloaded here, so a reason picked
					// for an earlier table does not carry over.
					initReasonData();
				}
				break;

			default:
				break;
			}
		} else {
			warnLabel.setText("");
			reasonLabel.setVisible(false);
			clearReasonPane(false, null);
		}
	}

	private void initReasonData() {
		// Replacing dictReasonDatas also switches sure() and clearTable between the reason grid
		// and the text area.
		dictReasonDatas = CateAppManager.getInstance().getCateTableManager().getDictReasonTable().findDataByReasonType(ApplicationConfig.REASON_TYPE_CANCEL_TABLE);//消台原因
		reasonFlowManager.initDatas(dictReasonDatas);
		reasonPageController.initNotHide();
	}

}
