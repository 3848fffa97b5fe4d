/*
 * Shows order detail rows in a list view for a return, with each row drawn by a list cell from the
 * order_detail_return_cell layout. Confirm closes the dialog and then notifies the listener.
 * Cancel resets each row's apply-cancel count to 0 before closing.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.javafx.cell.MXListCell;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ListView;

public class OrderDetailReturnController extends MXDialogController {

	public static String PANE_NAME="dialog/order_detail_return";
	
	
	@FXML
	private Button buttonConfirm;
	@FXML
	private ListView<OrderDetailData> lvOrderDetail;
	
	private ObservableList<OrderDetailData> orderDetailDatas;
	
	private ArrayList<OrderDetailData> dataList;
	
	private ConfirmListener confirmListener;
	
	@Override
	protected void onCreate() {
		lvOrderDetail.setCellFactory(MXListCell.forListView(OrderDetailData.class, "listcell/order_detail_return_cell"));
		orderDetailDatas=FXCollections.observableArrayList();
		lvOrderDetail.setItems(orderDetailDatas);
		
	}
	private void initData() {
		// The observable list is a new list holding the same row objects, so edits made in the
		// cells change the caller's rows. refresh makes the cells redraw.
		orderDetailDatas=FXCollections.observableArrayList(dataList);
		lvOrderDetail.setItems(orderDetailDatas);
		lvOrderDetail.refresh();

	}
	@Override
	protected void onStartRepeat() {
		super.onStartRepeat();
	}
	
	@FXML
	public void onConfirm() {
		close();
		if(confirmListener!=null) {
			confirmListener.onConfirm();
		}
	}
	
	@FXML
	public void onCancel() {
		// dataList must already be set through setDataList, or this loop fails on null.
		for(OrderDetailData orderDetailData:dataList) {
			orderDetailData.setApplyCancelCount(0);
		}
		close();
	}
	
	public void setDataList(ArrayList<OrderDetailData> dataList) {
		this.dataList=dataList;
		initData();
	}
	
	public void setConfirmListener(ConfirmListener confirmListener) {
		this.confirmListener=confirmListener;
	}
	
	public interface ConfirmListener{
		void onConfirm();
	}
}
