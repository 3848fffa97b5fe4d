/*
 * Renders one order with its id, creation time and a nested list of its detail lines, drawn with
 * the eat-in detail cell. Only details with a positive count are shown, and each is followed
 * directly by its sub-details, so package contents appear right under their package.
 */
package io.ixdenor.pc.cashdesk.controller.listcell;

import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.cell.MXListCell;
import com.drasatro.javafx.cell.MXListCellController;

import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;

public class RealOrderInfoCellController implements MXListCellController<OrderInfoData> {
	public static final String PANE_NAME = "listcell/real_order_info_list_cell";

	@FXML
	private Label orderNumber;
	@FXML
	private Label orderTime;
	@FXML
	private ListView<OrderDetailData> listViewOrderDetail;
	
	@Override
	public void initView(int position, OrderInfoData item, boolean empty) {
		orderNumber.setText(String.format("订单号：%s", item.getId()));
		orderTime.setText(MXUtilsDateTime.date2String(item.getCreateTime()));
		// The nested list is cleared before it is refilled, so a reused cell does not keep lines
		// from an earlier order.
		listViewOrderDetail.setCellFactory(MXListCell.forListView(OrderDetailData.class, "listcell/order_detail_list_cell_eat"));
		listViewOrderDetail.getItems().clear();
		for (OrderDetailData orderDetailData : item.getOrderDetailDatas()) {
			// Details with a zero or negative count are skipped together with their sub-details;
			// the sub-details themselves are not filtered by count.
			if (orderDetailData.getCount() >0) {
				listViewOrderDetail.getItems().add(orderDetailData);
				if (orderDetailData.getOrderDetailDatas().size() > 0 ) {
					for (OrderDetailData detailData : orderDetailData.getOrderDetailDatas()) {
						// Each sub-detail is tagged with the first character of its parent's
						// product name.
						detailData.setPackageFirstName(orderDetailData.getProductName().substring(0, 1));
					}
					listViewOrderDetail.getItems().addAll(orderDetailData.getOrderDetailDatas());
				}
			}
		}
	}

	public void initialize(URL location, ResourceBundle resources) {
	}

}
