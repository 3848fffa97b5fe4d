/*
 * Lists every current order as a toggle button and reports the orders the cashier marks for
 * combining. The buttons have no ToggleGroup, so several can be selected at once. The list is
 * rebuilt on each start and whenever the floor table changes. On confirm the selected orders are
 * gathered, in pane order, into a reused list and handed to the listener.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchTableData;

import java.util.ArrayList;

import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.FlowPane;

/**
 * 选择合并桌位对话框
 */
public class ChooseCombineTableController extends MXDialogController {
	
	public static String PANE_NAME = "dialog/choose_combine_table";
	
	@FXML
	private FlowPane flowpaneTable;
	@FXML
	private Button buttonConfirm;
	
	private ChooseCombineTableListner chooseCombineTableListner;										  
	
	
	private ArrayList<OrderInfoData> curOrderInforList;
	private ArrayList<OrderInfoData> selectedOrderInforList;
	
	
	@Override
	protected void onCreate() {
		// Both lists are created once and reused for the life of the controller.
		curOrderInforList = new ArrayList<OrderInfoData>();
		selectedOrderInforList = new ArrayList<OrderInfoData>();
	}
	
	private void initData() {
		flowpaneTable.getChildren().clear();
		curOrderInforList.clear();
		// Orders are copied from the serialized manager on every rebuild, so any earlier selection
		// is dropped.
		curOrderInforList.addAll(CateSerializableManager.getInstance().getCurOrderInfoDatas());
		ToggleButton tgb;
		for (OrderInfoData data : curOrderInforList) {
			tgb = new ToggleButton();
			tgb.setText(data.getTableName());
			// The order record is kept on the button so confirm can read it back.
			tgb.setUserData(data);
			flowpaneTable.getChildren().add(tgb);
		}
	}
	
	@Override
	protected void onStartRepeat() {
		super.onStartRepeat();
		initData();
	}
	
	@Override
	protected void onControl() {
		// 大厅列表
		addObservable(CateAppManager.getInstance().getCateTableManager().getSubbranchFloorTable()
				.getTableObservable(), data -> initData());

	}
	
	
	@FXML
	public void onConfirm() {
		// The same list instance is cleared and refilled on every confirm, so a listener that
		// keeps it will see it change.
		selectedOrderInforList.clear();
		for (Node node : flowpaneTable.getChildren()) {
			// The cast holds because initData adds only ToggleButtons to this pane.
			ToggleButton tg = (ToggleButton) node;
			if (tg.isSelected()) {
				selectedOrderInforList.add((OrderInfoData) tg.getUserData());
			}
		}
		close();
		// When nothing is selected the listener gets an empty list.
		chooseCombineTableListner.onChooseListener(selectedOrderInforList);
	}
	
	@FXML
	public void onCancel() {
		close();
	}
	
	public void setChooseCombineTableListner(ChooseCombineTableListner chooseCombineTableListner) {
		this.chooseCombineTableListner = chooseCombineTableListner;
	}
	
	public static interface ChooseCombineTableListner {
		void onChooseListener(ArrayList<OrderInfoData> dataList);
	}
	
	public static interface TableSelectListener {
		void onListening(SubbranchTableData tableData);
	}
}
