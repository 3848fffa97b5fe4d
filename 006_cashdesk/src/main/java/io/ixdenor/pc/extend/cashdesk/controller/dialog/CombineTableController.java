/*
 * Lets the user pick one more table to combine with the current table. Each time the dialog opens,
 * onStartRepeat finds the main table, refills the floor list and selects the first floor.
 * Selecting a floor fires the listener set in onControl, which rebuilds one toggle button for each
 * eligible table on that floor. Toggling a button stores its table in selectedTableData, and
 * onConfirm closes the dialog and hands that table to the registered listener.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.javafx.cell.MXListCell;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.table.SubbranchFloorData;
import io.ixdenor.pc.extend.cashdesk.model.table.SubbranchTableData;

import java.util.ArrayList;
import java.util.Collections;

import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.FlowPane;

public class CombineTableController extends MXDialogController {

	public static String PANE_NAME = "dialog/combine_table";
	@FXML
	private FlowPane flowpaneTable;
	
	@FXML
	private ListView<SubbranchFloorData> listviewFloor;

	@FXML
	private Button buttonConfirm;
	@FXML
	private Label				mainTable;
	/**
	 * Every table button joins this group, so at most one table is selected at a time; its toggles
	 * are emptied whenever the floor changes.
	 */
	private final ToggleGroup tableGroup = new ToggleGroup();

	private ObservableList<SubbranchFloorData>	floorObList;						//楼层选择数据

	/**
	 * Holds the tables of the selected floor that passed the eligibility filter; it is cleared and
	 * refilled on each floor change.
	 */
	private ArrayList<SubbranchTableData> currTableDataList;

	private SubbranchFloorData currFloorData;
	private SubbranchTableData				selectedTableData;						//当前台数据
	/**
	 * Set through setCombineTableChooseListener; onConfirm calls it without a null check, so it
	 * must be set before the user can confirm.
	 */
	private CombineTableSelectListener combineTableChooseListener;
	
	private SubbranchTableData	mainTableData;			//主合台

	private ArrayList<SubbranchFloorData> floorDatas;

	@Override
	protected void onCreate() {
		floorDatas = new ArrayList<>();
		currTableDataList = new ArrayList<>();
		listviewFloor.setCellFactory(MXListCell.forListView(SubbranchFloorData.class, "listcell/choose_table_list_cell"));
	}

	/**
	 * Rebuilds the floor list from the manager's floor map on every opening, leaving out the floor
	 * whose id equals the recheckout floor id. It sorts because map value order is not fixed,
	 * which relies on SubbranchFloorData being Comparable.
	 */
	private void initData(){
		floorDatas.clear();
		for(SubbranchFloorData subbranchFloorData : CateSerializableManager.getInstance().getSubbranchFloorDataMap().values()){
			if(subbranchFloorData.getId() != CateSerializableManager.getInstance().getRecheckoutFloorId()){
				floorDatas.add(subbranchFloorData);
			}
		}
		floorObList = FXCollections.observableArrayList(floorDatas);
		Collections.sort(floorObList);
		listviewFloor.setItems(floorObList);
	}

	@Override
	protected void onStartRepeat() {
		super.onStartRepeat();
		// If the current table is already combined, its parent becomes the main table, so the
		// label and the exclusion check below both use the parent.
		mainTableData = CateSerializableManager.getInstance().getCurrSubbranchTableData();
		if (mainTableData.getParentData() != null) {
			// 已经是并台, 自动获取主台的并台列表
			mainTableData = mainTableData.getParentData();
		}
		mainTable.setText(mainTableData.getTableName());
		initData();
		// Selecting index 0 fires the floor listener, so the first floor's tables appear without a
		// click.
		if (listviewFloor.getItems().size() > 0) {
			listviewFloor.getSelectionModel().clearAndSelect(0);
		}
	}

	@Override
	protected void onControl() {

		listviewFloor.getSelectionModel().selectedItemProperty()
				.addListener((ObservableValue<? extends SubbranchFloorData> observable,
							  SubbranchFloorData oldValue, SubbranchFloorData newValue) -> {
					if (newValue != null) {										
						currFloorData =  newValue;
						// The previous floor's buttons are about to be removed, so a selection
						// from that floor must not survive into onConfirm.
						selectedTableData = null;
						flowpaneTable.getChildren().clear();
						tableGroup.getToggles().clear();
						currTableDataList.clear();
						if (currFloorData.getTableDatas() != null){
							for (SubbranchTableData data : currFloorData.getTableDatas()){
								// A table is offered only if its status is neither 1 nor 5, it is
								// not the main table, its combine and share lists each hold
								// exactly one entry, and its combineId is 0.
								if (data.getStatus() != 1
										&& data.getStatus() != 5
										&& data != mainTableData
										&& data.getCombineTableDataList().size() == 1
										&& data.getCombineId() == 0
										&& data.getShareTableDataList().size() == 1) {
									currTableDataList.add(data);
								}
							}
						}
						for (SubbranchTableData table : currTableDataList){
							if (table.getFloorId() == currFloorData.getId()){
								ToggleButton tgb = new ToggleButton();
								tgb.setText(table.getTableName());
								tgb.setToggleGroup(tableGroup);
								// The button carries its table as user data, which the toggle
								// listener below reads back.
								tgb.setUserData(table);
								flowpaneTable.getChildren().add(tgb);
							}
						}
					}
				});
		tableGroup.selectedToggleProperty()
				.addListener((ObservableValue<? extends Toggle> observable,
							  Toggle oldValue, Toggle newValue) -> {
					// A null toggle (nothing selected) leaves selectedTableData unchanged.
					if (newValue != null) {
						selectedTableData = (SubbranchTableData ) newValue.getUserData();
					}
				});
	}
	
	public void setCombineTableChooseListener(CombineTableSelectListener combineTableChooseListener){
		
		this.combineTableChooseListener = combineTableChooseListener;
	}
	
	@FXML
	public void onConfirm(){
		// With no table chosen, confirm does nothing and the dialog stays open.
		if (selectedTableData != null) {
			close();
			combineTableChooseListener.onListening(selectedTableData);
		}
	}
	
	@FXML
	public void onCancel(){
		
		close();
	}
	
	public static interface CombineTableSelectListener{
		void onListening(SubbranchTableData tableData);
	}
}
