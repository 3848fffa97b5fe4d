/*
 * A transfer dialog that moves chosen order lines from a source table to a target table. Floors,
 * excluding the recheckout and wait-list floors, are shown as paged toggles. Choosing a floor
 * resets the table page and lists that floor's tables, skipping the tables passed in and those
 * with status 5. The floor and table listeners reselect the previous toggle when one is cleared,
 * so a choice cannot be undone by clicking it again. setDataList must follow onCreate because it
 * attaches those listeners. sure sends a shift request over the "cate" socket client and closes;
 * cancel resets the turn counts.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.javafx.cell.MXListCell;
import com.drasatro.javafx.manager.MXResourcesManager;
import com.drasatro.javafx.view.dialog.MXDialogController;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.core.MixunSocketData;

import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionShiftProduct;
import io.ixdenor.pc.extend.cashdesk.model.data.PageBean;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.SubbranchFloorData;
import io.ixdenor.pc.extend.cashdesk.model.table.SubbranchTableData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ListView;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;

public class ProductTurnController extends MXDialogController {

	public static String PANE_NAME = "dialog/product_turn";

	@FXML
	private ListView<OrderDetailData> lvProdut;

	@FXML
	private GridPane floor;
	@FXML
	private Button btnFloorUp;
	@FXML
	private Button btnFloorDown;
	@FXML
	private GridPane table;
	@FXML
	private Button btnTableUp;
	@FXML
	private Button btnTableDown;

	/**
	 * Floor paging: curFloorPage is 1-based, and MAX_FLOOR_NUM floors are requested per page.
	 */
	private PageBean floorPageBean;
	private int curFloorPage = 1;
	private int MAX_FLOOR_NUM = 3;
	
	/**
	 * The chosen floor and target table, set by the toggle listeners and reset by setDataList.
	 */
	private SubbranchFloorData currFloorData;
	private SubbranchTableData currTableData;
	private ToggleGroup floorGroup;
	private ToggleGroup tableGroup;

	/**
	 * Table paging: MAX_TABLE_NUM tables are requested per page, laid out in rows of colunms
	 * buttons.
	 */
	private PageBean tablePageBean;
	private int curTablePage = 1;
	private int MAX_TABLE_NUM = 18;
	private int colunms = 4;

	private CateSerializableManager cateSM;
	private ChangeListener<Toggle> floorListener; 
	private ChangeListener<Toggle> tableListener; 

	/**
	 * The tables passed to setDataList. The first one is the source table, and all of them are
	 * excluded from the targets.
	 */
	private ArrayList<SubbranchTableData> curTableList;

	private ArrayList<OrderDetailData> dataList;
	private SubbranchTableData tableData;
	@Override
	protected void onCreate() {
		curTableList = new ArrayList<>();
		dataList = new ArrayList<>();
		cateSM = CateSerializableManager.getInstance();
		floorGroup = new ToggleGroup();
		tableGroup = new ToggleGroup();
		// Choosing a new floor always restarts its tables at page 1.
		floorListener = (obs, old, newV) -> {
			if (newV != null) {
				currFloorData = (SubbranchFloorData)newV.getUserData();
				curTablePage = 1;
				initCurrFloorData();
			}else {
				if (old != null) {
					old.setSelected(true);
				}
			}
		};
		tableListener = (obs, old, newV) -> {
			if (newV != null) {
				currTableData = (SubbranchTableData)newV.getUserData();
			} else {
				if (old != null) {
					old.setSelected(true);
				}
			}
		};
		lvProdut.setCellFactory(MXListCell.forListView(OrderDetailData.class, "listcell/order_detail_turn_list_cell"));
	}

	/**
	 * datas must be non-empty, since its first element becomes the source table.
	 */
	public void setDataList(ArrayList<OrderDetailData> dataList, ArrayList<SubbranchTableData> datas) {
		floorGroup.selectedToggleProperty().addListener(floorListener);
		tableGroup.selectedToggleProperty().addListener(tableListener);
		currFloorData = null;
		currTableData = null;
		tableData = datas.get(0);
		curTableList = datas;
		this.dataList = dataList;
		showFloorData();
		lvProdut.getItems().clear();
		lvProdut.getItems().addAll(dataList);
	}

	/**
	 * Builds the current floor page. With an empty table list it returns early and leaves the
	 * grids unchanged.
	 */
	private void showFloorData() {
		if (curTableList == null || curTableList.size() == 0 ) {
			return;
		}
		ArrayList<SubbranchFloorData> datas = new ArrayList<>();
		for (SubbranchFloorData subbranchFloorData : cateSM.getSubbranchFloorDataMap().values()) {
			if (subbranchFloorData.getId() != cateSM.getRecheckoutFloorId() && subbranchFloorData.getId() != cateSM.getWaitListFloorId()) {
				datas.add(subbranchFloorData);
			}
		}
		Collections.sort(datas);
		// Unlike the table arrows' images, these arrows are only hidden and still occupy layout
		// space.
		if (datas.size() <= MAX_FLOOR_NUM) {
			btnFloorUp.setVisible(false);
			btnFloorDown.setVisible(false);
		} else {
			btnFloorUp.setVisible(true);
			btnFloorDown.setVisible(true);
		}

		floorPageBean = new PageBean(datas.size(), MAX_FLOOR_NUM);
		floorPageBean.setCurPage(curFloorPage);
		int pagesSize = floorPageBean.getPageSize();
		int firstIndex = (curFloorPage - 1) * pagesSize;
		int toIndex = curFloorPage * pagesSize;
		if (toIndex > datas.size()) {
			toIndex = datas.size();
		}
		if (firstIndex > toIndex) {
			firstIndex = 0;
			floorPageBean.setCurPage(1);
		}
		List<SubbranchFloorData> floors = datas.subList(firstIndex, toIndex);
		floor.getChildren().clear();
		for (int i = 0; i < floors.size(); i++) {
			ToggleButton tb = new ToggleButton(floors.get(i).getFloorName());
			tb.setUserData(floors.get(i));
			tb.getStyleClass().add("tb-floor");
			tb.setToggleGroup(floorGroup);
			floor.add(tb, i, 0);
			// With no current floor, the first button is selected. That selection fires
			// floorListener, which sets currFloorData, so the later buttons take the else branch
			// and only the matching one is selected.
			if (currFloorData == null && datas.size() > 0) {
				tb.setSelected(true);
			} else {
				// If the current floor is on another page, no button here is selected. The tables
				// are still shown through the explicit call below.
				if (datas.contains(currFloorData)) {
					if (currFloorData == floors.get(i)) {
						tb.setSelected(true);
					}
				} else {
					int index = floors.indexOf(currFloorData);
					if (index >= 0 && index < floors.size()) {
						if (i == index) {  
							tb.setSelected(true);
						}
					} else {
						// Otherwise the first button on the page is selected.
						if (i == 0) {
							tb.setSelected(true);
						}
					}
				}
			}
		}
		// Called directly as well, because selecting an already-selected toggle does not fire the
		// listener.
		initCurrFloorData();
		if (curFloorPage == 1) {
			btnFloorUp.setGraphic(new ImageView(
				MXResourcesManager.getDataImageURL("arrows_page_previous_null_icon.png").toExternalForm()));
		} else {
			btnFloorUp.setGraphic(new ImageView(
				MXResourcesManager.getDataImageURL("arrows_page_previous_valid_icon.png").toExternalForm()));
		}
		if (curFloorPage == floorPageBean.getPageCount()) {
			btnFloorDown.setGraphic(new ImageView(MXResourcesManager.getDataImage("arrows_page_last_null_icon.png")));
		} else {
			btnFloorDown.setGraphic(new ImageView(MXResourcesManager.getDataImage("arrows_page_last_valid_icon.png")));
		}

	}

	private void initCurrFloorData() {

		// Does nothing until a floor is chosen.
		if (currFloorData != null) {

			ArrayList<SubbranchTableData> tableDataList = new ArrayList<>();
			for (SubbranchTableData subbranchTableData : cateSM.getTableListByFloorId(currFloorData.getId())) {
				if (!curTableList.contains(subbranchTableData) && subbranchTableData.getStatus() != 5) {
					tableDataList.add(subbranchTableData);
				}
			}
			Collections.sort(tableDataList);
			if (tableDataList.size() <= MAX_TABLE_NUM) {
				btnTableUp.setVisible(false);
				btnTableDown.setVisible(false);
			} else {
				btnTableUp.setVisible(true);
				btnTableDown.setVisible(true);
			}

			tablePageBean = new PageBean(tableDataList.size(), MAX_TABLE_NUM);
			tablePageBean.setCurPage(curTablePage);
			int pagesSize = tablePageBean.getPageSize();
			int firstIndex = (curTablePage - 1) * pagesSize;
			int toIndex = curTablePage * pagesSize;
			if (toIndex > tableDataList.size()) {
				toIndex = tableDataList.size();
			}
			// An out-of-range page falls back to page 1. For example, with 5 tables, curTablePage
			// 2 and a page size of 18, firstIndex is 18 and toIndex is 5, so the range becomes
			// 0..5.
			if (firstIndex > toIndex) {
				firstIndex = 0;
				toIndex = Math.min(pagesSize, tableDataList.size());
				curTablePage = 1;
				tablePageBean.setCurPage(1);
			}
			List<SubbranchTableData> tables = tableDataList.subList(firstIndex, toIndex);
			table.getChildren().clear();
			for (int i = 0; i < tables.size(); i++) {
				ToggleButton tb = new ToggleButton(tables.get(i).getTableName());
				tb.setUserData(tables.get(i));
				tb.getStyleClass().add("tb-table");
				tb.setToggleGroup(tableGroup);
				// Index 6 goes to column 2, row 1.
				table.add(tb, i % colunms, i / colunms);
				if (currTableData != null && tableDataList.size() > 0) {
					// Matched by identity, so the chosen table stays selected when paging back to
					// its page.
					if (currTableData == tables.get(i)) {
						tb.setSelected(true);
					}
				}
			}

			if (curTablePage == 1) {
				btnTableUp.setGraphic(new ImageView(
					MXResourcesManager.getDataImageURL("arrows_page_previous_null_icon.png").toExternalForm()));
			} else {
				btnTableUp.setGraphic(new ImageView(
					MXResourcesManager.getDataImageURL("arrows_page_previous_valid_icon.png").toExternalForm()));
			}
			if (curTablePage == tablePageBean.getPageCount()) {
				btnTableDown.setGraphic(new ImageView(MXResourcesManager.getDataImage("arrows_page_last_null_icon.png")));
			} else {
				btnTableDown.setGraphic(new ImageView(MXResourcesManager.getDataImage("arrows_page_last_valid_icon.png")));
			}

		}

	}

	@FXML
	public void onPageUp() {
		if (curFloorPage > 1) {
			curFloorPage--;
			showFloorData();
		}
	}

	@FXML
	public void onPageDown() {
		if (floorPageBean != null && curFloorPage < floorPageBean.getPageCount()) {
			curFloorPage++;
			showFloorData();
		}
	}

	@FXML
	public void onTableUp() {
		// Table paging keeps the current floor; only the table page changes.
		if (curTablePage > 1) {
			curTablePage--;
			initCurrFloorData();
		}
	}

	@FXML
	public void onTableDown() {
		if (tablePageBean != null && curTablePage < tablePageBean.getPageCount()) {
			curTablePage++;
			initCurrFloorData();
		}
	}

	
	/**
	 * Each guard returns early: no source table, no target table, or no lines. Only lines with a
	 * positive turnCount are sent.
	 */
	@FXML
	public void sure() {
		if (this.tableData == null) {
			return;
		}
		if (this.currTableData == null) {
			CateDialogHelper.showToastDialog("请选择转入的餐台", 1);
			return;
		}
		if (this.dataList.size() == 0 ) {
			return;
		}
		ArrayList<OrderDetailData> selectedDatas = new ArrayList<>();
		for (OrderDetailData data : this.dataList) {
			if (data.getTurnCount() > 0) {
				selectedDatas.add(data);
			}
		}
		if (selectedDatas.size() == 0 ) {
			CateDialogHelper.showToastDialog("请选择要转出的菜品", 1);
			return;
		}
		
		// The progress message is shown before the request is written. The dialog closes without
		// waiting for a reply.
		CateAppManager.getInstance().showMessageDialog("正在转菜中...");
		ActionShiftProduct actionShiftProduct = new ActionShiftProduct();
		// The request is marked for the local printer only when that print setting exists.
		if(cateSM.existPrintSetting("change_product_total")) {
			actionShiftProduct.setIp("local_printer");
		}
		actionShiftProduct.setUserId(CateSerializableManager.getInstance().getUserId());
		actionShiftProduct.setOrderDetailDataArrayList(selectedDatas);
		actionShiftProduct.setCurTable(tableData);
		actionShiftProduct.setTargetTable(currTableData);
		MixunSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new MixunSocketData().setAction(2141).setData(actionShiftProduct));
		floorGroup.selectedToggleProperty().removeListener(floorListener);
		tableGroup.selectedToggleProperty().removeListener(tableListener);
		close();
	}

	@FXML
	public void cancel() {
		for (OrderDetailData data : this.dataList) {
			if (data != null) {
				data.setTurnCount(0);
			}
		}
		floorGroup.selectedToggleProperty().removeListener(floorListener);
		tableGroup.selectedToggleProperty().removeListener(tableListener);
		close();
	}
}
