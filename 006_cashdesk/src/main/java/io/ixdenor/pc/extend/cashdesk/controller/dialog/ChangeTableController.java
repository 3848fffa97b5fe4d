/*
 * Dialog for moving an order from one table to another, using two side-by-side pickers, each with
 * a paged floor list and a paged table list. The left (source) side lists tables with status 2 or
 * 3, and the right (target) side lists tables with status 1, 2 or 3. Choosing a floor on either
 * side rebuilds that side's table list, and the previous table stays selected if its id is still
 * listed. sure() checks the pair of tables and asks for confirmation. It then calls turnTable when
 * the target has status 1, or sends socket action 2141 to move every order detail when the target
 * has status 2 or 3. onCreate must run before initFloor or initCurrFloor, because it builds the
 * managers and page controllers they use.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.cell.MXToggleCellManager;
import com.drasatro.javafx.view.dialog.MXDialogController;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.core.MixunSocketData;

import io.ixdenor.pc.extend.cashdesk.controller.dialog.system.ConfirmController;
import io.ixdenor.pc.extend.cashdesk.controller.flowcell.EatinFloorCellController4Dialog;
import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.PageController;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionShiftProduct;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.SubbranchFloorData;
import io.ixdenor.pc.extend.cashdesk.model.table.SubbranchTableData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.layout.FlowPane;

public class ChangeTableController extends MXDialogController {
	public static String PANE_NAME = "dialog/change_table";

	@FXML Button btnFloorUp;
	@FXML Button btnFloorDown;

	@FXML Button btnFloorUp2;
	@FXML Button btnFloorDown2;

	@FXML Button btnTableUp;
	@FXML Button btnTableDown;

	@FXML Button btnTableUp2;
	@FXML Button btnTableDown2;

	//楼层
	@FXML FlowPane flowFloor;
	private MXToggleCellManager<SubbranchFloorData> floorFlowManager;
	//餐台
	@FXML FlowPane flowTable;
	private MXToggleCellManager<SubbranchTableData> tableFlowManager;

	//楼层
	@FXML FlowPane flowFloor2;
	private MXToggleCellManager<SubbranchFloorData> floorFlowManager2;
	//餐台
	@FXML FlowPane flowTable2;
	private MXToggleCellManager<SubbranchTableData> tableFlowManager2;

	/**
	 * Page sizes for the cell managers: 3 floors and 19 tables per page.
	 */
	private int MAX_FLOOR_NUM = 3;
	private int MAX_TABLE_NUM = 19;

	private CateSerializableManager cateSM;
	private CateAppManager cateApp;
	private ResourceBundle rb;

	private PageController floorPageController;
	private PageController floorPageController2;
	private PageController tablePageController;
	private PageController tablePageController2;

	@Override
	protected void onCreate() {
		cateSM = CateSerializableManager.getInstance();
		cateApp =CateAppManager.getInstance();		
		rb = MXUtilsResources.getDefaultResourceBundle();
		
		// Choosing a floor here rebuilds only the source table list; the matching listener below
		// rebuilds the target side.
		floorFlowManager = MXToggleCellManager.createInstanceSingleM(flowFloor, EatinFloorCellController4Dialog.class, new MXToggleCellManager.ChooseListener<SubbranchFloorData>() {
			@Override
			public void onChoose(SubbranchFloorData data) {
				initCurrFloorData();
			}
		});
		floorFlowManager.setPageSize(MAX_FLOOR_NUM);

		floorFlowManager2 = MXToggleCellManager.createInstanceSingleM(flowFloor2, EatinFloorCellController4Dialog.class, new MXToggleCellManager.ChooseListener<SubbranchFloorData>() {
			@Override
			public void onChoose(SubbranchFloorData data) {
				initCurrFloorData2();
			}
		});
		floorFlowManager2.setPageSize(MAX_FLOOR_NUM);

		// The table managers get no choose listener; their selection is only read when sure()
		// runs.
		tableFlowManager = MXToggleCellManager.createInstanceSingleM(flowTable, TableCellController4Dialog.class);
		tableFlowManager.setPageSize(MAX_TABLE_NUM);

		tableFlowManager2 = MXToggleCellManager.createInstanceSingleM(flowTable2, TableCellController4Dialog.class);
		tableFlowManager2.setPageSize(MAX_TABLE_NUM);

		floorPageController = new PageController(floorFlowManager, btnFloorUp, btnFloorDown);
		tablePageController = new PageController(tableFlowManager, btnTableUp, btnTableDown);
		floorPageController2 = new PageController(floorFlowManager2, btnFloorUp2, btnFloorDown2);
		tablePageController2 = new PageController(tableFlowManager2, btnTableUp2, btnTableDown2);
		// Called after the managers and page controllers exist.
		super.onCreate();
	}

	/**
	 * Reloads the floor lists on both sides; the table lists are rebuilt separately by
	 * initCurrFloor or by choosing a floor.
	 */
	public void initFloor() {
		initFloorData();
		initFloorData2();
	}

	public void initCurrFloor() {
		initCurrFloorData();
		initCurrFloorData2();
	}

	@FXML
	public void sure() {
		// Both sides need a selected table before any further check runs.
		SubbranchTableData currTableData = tableFlowManager.getSelectedData();
		SubbranchTableData currTableData2 = tableFlowManager2.getSelectedData();
		if (currTableData == null || currTableData2 == null) {
			CateDialogHelper.showToastDialog(rb.getString("tips_choose_table_please"), 1);
			return;
		}
		// Compares object identity, not table id.
		if (currTableData == currTableData2) {
			CateDialogHelper.showToastDialog("不能选择同一张餐台", 1);
			return;
		}
		// A table counts as combined when its combineId is non-zero or its combine list holds more
		// than one table; two combined tables with the same combineId, e.g. both 7, are rejected.
		if ((currTableData.getCombineId() != 0 || currTableData.getCombineTableDataList().size() > 1)
				&& (currTableData2.getCombineId() != 0 || currTableData2.getCombineTableDataList().size() > 1)
				&& currTableData.getCombineId() == currTableData2.getCombineId()) {
			CateDialogHelper.showToastDialog("相互并台餐台不可以转台", 1);
			return;
		}
		// Also rejects a pair where one table heads the other's group, e.g. source id 5 and target
		// combineId 5.
		if (currTableData.getId() == currTableData2.getCombineId() || currTableData.getCombineId() == currTableData2.getId()) {
			CateDialogHelper.showToastDialog("相互并台餐台不可以转台", 1);
			return;
		}
		// 并台餐台只能转到空闲餐台 (status 1)
		if ((currTableData.getCombineId() != 0 || currTableData.getCombineTableDataList().size() > 1) &&
				(currTableData2.getStatus() != 1)) {
			CateDialogHelper.showToastDialog("并台餐台不可以转到已开台的餐台", 1);
			return;
		}
		
		// The captured locals keep the chosen tables even after cancel() clears the managers
		// inside onSubmit.
		CateDialogHelper.showConfirmDialog(getDialog(), "是否转台?", new ConfirmController.ConfirmListener() {
			@Override
			public void onSubmit() {
				// Closes the dialog and clears all four lists before the transfer starts.
				cancel();
				if (currTableData2.getStatus() == 1) {
					// Records the source table id as the current table before turnTable runs.
					cateSM.setCurSubbranchTableId(currTableData.getId());
				    cateApp.getRestaurantWorker().turnTable(currTableData, currTableData2);
				} else if (currTableData2.getStatus() == 2 || currTableData2.getStatus() == 3) {
					// Every non-null detail is moved in full: turnCount is set to the whole count,
					// e.g. count 3 gives turnCount 3.
					ArrayList<OrderDetailData> orderDetailDatas = new ArrayList<>();
					for (OrderDetailData orderDetailData : currTableData.getOrderInfoData().getOrderDetailDatas()) {
						if (orderDetailData != null) {
							orderDetailData.setTurnCount(orderDetailData.getCount());
							orderDetailDatas.add(orderDetailData);
						}
					}
					ActionShiftProduct ActionShiftProduct = new ActionShiftProduct();
					// The printer ip is set only when the "change_product_total" print setting
					// exists; otherwise it is left unset.
					if (cateSM.existPrintSetting("change_product_total")) {
						ActionShiftProduct.setIp("local_printer");
					}
					ActionShiftProduct.setUserId(CateSerializableManager.getInstance().getUserId());
					ActionShiftProduct.setOrderDetailDataArrayList(orderDetailDatas);
					ActionShiftProduct.setCurTable(currTableData);
					ActionShiftProduct.setTargetTable(currTableData2);
					ActionShiftProduct.setChangeTable(true);
					// Sends the transfer request as JSON with action 2141 through the worker of
					// the "cate" socket client.
					MixunSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new MixunSocketData().setAction(2141).setData(ActionShiftProduct));
				}
			}
		});
	}

	/**
	 * Clears all four lists, so the dialog must be filled again through initFloor before it is
	 * shown again.
	 */
	@FXML
	public void cancel() {
		close();
		floorFlowManager.clear();
		tableFlowManager.clear();
		floorFlowManager2.clear();
		tableFlowManager2.clear();
	}

	private void initFloorData() {
		floorFlowManager.initDatas(getFloorDatas());
		floorPageController.initNotHide();
	}

	private void initFloorData2() {
		floorFlowManager2.initDatas(getFloorDatas());
		floorPageController2.initNotHide();
	}

	/**
	 * Fresh table objects are loaded, so the old selection is looked up by id and replaced with
	 * its new instance. For example, if id 12 is found at index 4, position 4 is selected; if id
	 * 12 is missing, nothing is selected.
	 */
	private void initCurrFloorData() {
		SubbranchTableData subbranchTableData = tableFlowManager.getSelectedData();
		List<SubbranchTableData> datas = getTableDatas();
		if (subbranchTableData != null) {
			boolean select = false;
			for (SubbranchTableData data : datas) {
				if (data.getId() == subbranchTableData.getId()) {
					subbranchTableData = data;
					select = true;
					break;
				}
			}
			if (!select) {
				subbranchTableData = null;
			}
		}
		tableFlowManager.initDatas(datas);
		if (subbranchTableData != null) {
			tableFlowManager.selectPosition(datas.indexOf(subbranchTableData));
		}
		tablePageController.init();
	}

	/**
	 * Same steps as initCurrFloorData, applied to the target side's managers.
	 */
	private void initCurrFloorData2() {
		SubbranchTableData subbranchTableData = tableFlowManager2.getSelectedData();
		List<SubbranchTableData> datas = getTableDatas2();
		if (subbranchTableData != null) {
			boolean select = false;
			for (SubbranchTableData data : datas) {
				if (data.getId() == subbranchTableData.getId()) {
					subbranchTableData = data;
					select = true;
					break;
				}
			}
			if (!select) {
				subbranchTableData = null;
			}
		}
		tableFlowManager2.initDatas(datas);
		if (subbranchTableData != null) {
			tableFlowManager2.selectPosition(datas.indexOf(subbranchTableData));
		}
		tablePageController2.init();
	}

	/**
	 * Builds a new list on each call with only the floors that have at least one table, sorted by
	 * the natural order of SubbranchFloorData; both sides use it.
	 */
	private List<SubbranchFloorData> getFloorDatas() {
		List<SubbranchFloorData> temps = new ArrayList<>(cateSM.getSubbranchFloorDataMap().values());
		List<SubbranchFloorData> datas = new ArrayList<>();
		for (SubbranchFloorData subbranchFloorData : temps) {
			if (!CateSerializableManager.getInstance().getTableListByFloorId(subbranchFloorData.getId()).isEmpty()) {
				datas.add(subbranchFloorData);
			}
		}
		Collections.sort(datas);
		return datas;
	}

	/**
	 * Returns an empty list when no source floor is chosen; otherwise keeps only tables with
	 * status 2 or 3, sorted.
	 */
	private List<SubbranchTableData> getTableDatas() {
		if (floorFlowManager.getSelectedData() == null) {
			return new ArrayList<>();
		}
		List<SubbranchTableData> temps = CateSerializableManager.getInstance().getTableListByFloorId(floorFlowManager.getSelectedData().getId());
		List<SubbranchTableData> tableDataList = new ArrayList<>();
		for (SubbranchTableData temp : temps) {
			if (temp.getStatus() != 2 && temp.getStatus() != 3) {
				continue;
			}
			tableDataList.add(temp);
		}
		Collections.sort(tableDataList);
		return tableDataList;
	}

	/**
	 * Same as getTableDatas for the target floor, but tables with status 1 are also kept.
	 */
	private List<SubbranchTableData> getTableDatas2() {
		if (floorFlowManager2.getSelectedData() == null) {
			return new ArrayList<>();
		}
		List<SubbranchTableData> temps = CateSerializableManager.getInstance().getTableListByFloorId(floorFlowManager2.getSelectedData().getId());
		List<SubbranchTableData> tableDataList = new ArrayList<>();
		for (SubbranchTableData temp : temps) {
			if (temp.getStatus() != 1 && temp.getStatus() != 2 && temp.getStatus() != 3) {
				continue;
			}
			tableDataList.add(temp);
		}
		Collections.sort(tableDataList);
		return tableDataList;
	}
}
