/*
 * Renders one order as a header of order number, order time and table, with a nested ListView of
 * its dishes. The nested rows are drawn by BusinessOrderDetailCellController, found through its
 * PANE_NAME. Each initView call rebuilds that inner list from the order's detail list.
 */
package io.ixdenor.pc.extend.cashdesk.controller.listcell;

import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.cell.MXListCell;
import com.drasatro.javafx.cell.MXListCellController;

import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;

/**
 * 每一条订单的数据
 */
public class BusinessOrderInfoCellController implements MXListCellController<OrderInfoData> {
	
	public static final String PANE_NAME = "listcell/business_order_info_list_cell";
	
	@FXML
	private Label tableName;// 餐台号
	
	@FXML
	private Label orderNumber;// 订单号
	
	@FXML
	private Label orderTime;// 下单时间
	
	@FXML
	private Label checkoutTime;// 结账时间
	
	@FXML
	private ListView<OrderDetailData> listViewOrderDetail;
	
	public void initialize(URL location, ResourceBundle resources) {
	}
	
	@Override
	public void initView(int index, OrderInfoData orderInfo, boolean empty) {
		// The format strings carry the visible label prefix, so only the value part comes from the
		// order.
		orderNumber.setText(String.format("订单号：%s", orderInfo.getId()));
		orderTime.setText(String.format("下单时间:%s", MXUtilsDateTime.date2String(orderInfo.getCreateTime())));
		tableName.setText(String.format("餐台:%s", orderInfo.getTableName()));
		
		// The factory is set before the items, so the first rendering of the new items already
		// uses the detail cell pane.
		listViewOrderDetail.setCellFactory(MXListCell.forListView(OrderDetailData.class, BusinessOrderDetailCellController.PANE_NAME));
		// The inner items are replaced on every call, so a reused cell shows only the dishes of
		// the order it now holds.
		listViewOrderDetail.setItems(FXCollections.observableArrayList(orderInfo.getOrderDetailDatas()));
	}
	
}
