/*
 * Offers a choice between the current table's order alone and the orders of every table in its
 * combined group. Each time the dialog opens, onStartRepeat collects the group, shows the tables'
 * names joined by "; ", and gathers their non-null orders with the current table's order placed
 * first. onSingleOrder passes only that first order to the listener, while onMuchOrder passes the
 * whole list.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.SubbranchTableData;

import java.util.ArrayList;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class CombineTableOrderController extends MXDialogController {

	public static String PANE_NAME = "dialog/combine_table_order";

	private SubbranchTableData currTableData;

	private ArrayList<SubbranchTableData> currTableDataList;

	@FXML
	private Label labelSingleTable;
	@FXML
	private Label labelMuchTable;

	private CombineTableOrderConfirmListener listener;

	private ArrayList<OrderInfoData> orderInfoDatas;

	@Override
	protected void onCreate() {
		currTableDataList = new ArrayList<>();
		orderInfoDatas = new ArrayList<>();
	}

	@Override
	protected void onStartRepeat() {
		orderInfoDatas.clear();
		currTableData = CateSerializableManager.getInstance().getCurrSubbranchTableData();
		labelSingleTable.setText(currTableData.getTableName());
		currTableDataList.clear();
		// A table with more than one combine entry heads the group and uses its own list; a table
		// with a nonzero combineId uses its parent's list. Otherwise the list stays empty.
		if (currTableData.getCombineTableDataList().size() > 1){
			currTableDataList.addAll(currTableData.getCombineTableDataList());
		}else if (currTableData.getCombineId() != 0){
			currTableDataList.addAll(currTableData.getParentData().getCombineTableDataList());
		}
		StringBuilder sb = new StringBuilder();
		for (SubbranchTableData data : currTableDataList){
			sb.append(String.format("%s; ", data.getTableName()));
			if (data.getOrderInfoData() != null) {
				// The order is matched by reference, and putting it at index 0 lets onSingleOrder
				// take it by position. For tables A, B and C with B current, the list becomes B's
				// order, then A's, then C's.
				if (currTableData.getOrderInfoData() != null && data.getOrderInfoData() == currTableData.getOrderInfoData()) {
					orderInfoDatas.add(0, data.getOrderInfoData());
				} else {
					orderInfoDatas.add(data.getOrderInfoData());
				}
			}
		}
		labelMuchTable.setText(sb.toString());
	}
	
	public void setCombineTableOrderConfirm(CombineTableOrderConfirmListener listener){
		
		this.listener = listener;
	}
	
	@FXML
	public void onSingleOrder(){
		if (listener != null) {
			ArrayList<OrderInfoData> infoDatas = new ArrayList<OrderInfoData>();
			// Expects at least one order to have been collected in onStartRepeat.
			infoDatas.add(orderInfoDatas.get(0));
			close();
			listener.onCombineTableOrder(infoDatas);
		}
	}

	@FXML
	public void onMuchOrder(){
		if (listener != null) {
			close();
			// Passes the field list itself, which the next opening clears and refills.
			listener.onCombineTableOrder(orderInfoDatas);
		}
	}

	@FXML
	public void onCancel(){
		
		close();
	}
	
	public static interface CombineTableOrderConfirmListener{
		void onCombineTableOrder(ArrayList<OrderInfoData> orderInfoDatas);
	}
	
}
