/*
 * Shows a list of order detail rows as clickable cells in a flow pane, 24 rows per page, and lets
 * the user pick several of them. Clicking a cell flips the selected flag on that row object and
 * redraws the current page. The selection lives on the caller's row objects, so it stays in place
 * across page changes. On confirm the flagged rows are gathered and handed to the listener. On
 * cancel every flag is cleared. setDataList needs onCreate to have run first, because it draws
 * through tableFlowManager.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.javafx.cell.MXPaneCellManager;
import com.drasatro.javafx.manager.MXResourcesManager;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.controller.flowcell.OrderDetailCellController;
import io.ixdenor.pc.cashdesk.model.data.PageBean;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;

import java.util.ArrayList;
import java.util.List;

import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.FlowPane;

public class OrderDetailChooseController extends MXDialogController {

	public static String PANE_NAME="dialog/order_detail_choose";
	
	
	@FXML
	private FlowPane flowpaneTable;
	private MXPaneCellManager<OrderDetailData> tableFlowManager;
	
	
	@FXML
	private Button buttonConfirm;
	@FXML
	private Label mainTable;
	
	private OrderDetailData selectedData;
	private ArrayList<OrderDetailData> selectedDataList;
	
	private ArrayList<OrderDetailData> dataList;
	
	private DataChooseListener dataChooseListener;
	
	@FXML
	private Button btnPageUp;
	@FXML
	private Button btnPageDown;

	
	@FXML
	private Label lbTitle;
	
	//分页显示相关
	private PageBean pageBean;
	/**
	 * Current page, counted from 1. setDataList does not reset it, so showData moves it back to
	 * page 1 when the list is too short for it.
	 */
	private int curPage=1;
	private int MAX_NUM=24;
	
	@Override
	protected void onCreate() {
		selectedDataList=new ArrayList<OrderDetailData>();
		// Each cell's user data is its controller. The flag is changed on the row itself, and
		// showData redraws so the cell can show the new state.
		tableFlowManager = new MXPaneCellManager<OrderDetailData>(flowpaneTable, "flowcell/order_detail_flow_cell",mouseEvent->{
			OrderDetailCellController controller=(OrderDetailCellController)((Node)mouseEvent.getSource()).getUserData();
			selectedData=controller.getData();
			selectedData.setSelected(!selectedData.isSelected());
			showData();
		});
	}

	@Override
	protected void onStartRepeat() {
		selectedDataList.clear();
		selectedData=null;
	}
	
	@FXML
	public void onConfirm() {
		// The list is rebuilt from the flags of every row, not just the visible page. With nothing
		// selected the dialog stays open and the listener is not called.
		selectedDataList.clear();
		for(OrderDetailData orderDetailData:dataList) {
			if(orderDetailData.isSelected()) {
				selectedDataList.add(orderDetailData);
			}
		}
		if(selectedDataList.size()>0) {
			close();
			if(dataChooseListener!=null) {
				// The listener gets this controller's own list, which is cleared on the next
				// confirm or onStartRepeat, so a caller that keeps it must copy it.
				dataChooseListener.onChooseListenner(selectedDataList);
			}
		}
	}
	
	@FXML
	public void onCancel() {
		if(dataList!=null) {
			// Clearing the flags means the same rows start unselected if they are shown again.
			for(OrderDetailData orderDetailData:dataList) {
				orderDetailData.setSelected(false);
			}
		}
		close();
	}
	
	public OrderDetailChooseController setDataList(String title,ArrayList<OrderDetailData> dataList) {
		lbTitle.setText(title);
		this.dataList=dataList;
		showData();
		return this;
	}
	
	private void showData() {
		if(dataList!=null) {
			tableFlowManager.clear();
			
			if(dataList.size()<=MAX_NUM) {
				btnPageUp.setVisible(false);
				btnPageDown.setVisible(false);
			}else {
				btnPageUp.setVisible(true);
				btnPageDown.setVisible(true);	
			}
			
			// Example with 50 rows on page 3 and a page size of 24: firstIndex is 48, toIndex 72
			// is clamped to 50, so 2 rows are shown.
			pageBean=new PageBean(dataList.size(),MAX_NUM);
			pageBean.setCurPage(curPage);
			int pagesSize=pageBean.getPageSize();
			int firstIndex=(curPage-1)*pagesSize;
			int toIndex=curPage*pagesSize;
			if(toIndex>dataList.size()) {
				toIndex=dataList.size();
			}
			// This happens when the list shrank under curPage, for example 10 rows while on page 2
			// (48 >= 10). The view then falls back to page 1.
			if(firstIndex>=toIndex) {
				firstIndex=0;
				curPage=1;
				toIndex=Math.min(pagesSize, dataList.size());
				pageBean.setCurPage(1);
			}
			List<OrderDetailData> methodDatas=dataList.subList(firstIndex, toIndex);
			
			tableFlowManager.initDatas(methodDatas);
			// Only the arrow image switches between its valid and null look. The buttons stay
			// clickable, and onPageUp and onPageDown check the bounds themselves.
			if(curPage==1) {
				btnPageUp.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("arrows_page_previous_null_icon.png").toExternalForm()));
			}else {
				btnPageUp.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("arrows_page_previous_valid_icon.png").toExternalForm()));

			}
			if(curPage==pageBean.getPageCount()) {
				btnPageDown.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("arrows_page_last_null_icon.png").toExternalForm()));

			}else {
				btnPageDown.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("arrows_page_last_valid_icon.png").toExternalForm()));

			}
		}
	}
	
	public void setDataChooseListener(DataChooseListener dataChooseListener) {
		this.dataChooseListener=dataChooseListener;
	}
	
	@FXML
	public void onPageUp() {
		if(curPage>1) {
			curPage--;
			showData();
		}
	}
	
	@FXML
	public void onPageDown() {
		// pageBean stays null until showData has run with a non-null list.
		if(pageBean!=null&&curPage<pageBean.getPageCount()) {
			curPage++;
			showData();
		}
	}
	public interface DataChooseListener{
		void onChooseListenner(ArrayList<OrderDetailData> selectedOrderDetails);
	}
}
