/*
 * Shows one order as a header with order number, creation time and table name, above a nested list
 * of its detail lines. Each of those lines is drawn with the business order detail cell layout.
 */
package io.ixdenor.pc.cashdesk.controller.listcell;

import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.cell.MXListCell;
import com.drasatro.javafx.cell.MXListCellController;

import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;

public class BusinessOrderInfoCellController implements MXListCellController<OrderInfoData> {
 public static final String PANE_NAME = "listcell/business_order_info_list_cell";

 @FXML
 private Label tableName;
 @FXML
 private Label orderNumber;
 @FXML
 private Label orderTime;
 @FXML
 private Label checkoutTime;

 @FXML
 private ListView<OrderDetailData> listViewOrderDetail;

 @Override
 public void initView(int index, OrderInfoData data, boolean empty) {
  orderNumber.setText(String.format("订单号：%s", data.getId()));
  orderTime.setText(String.format("下单时间:%s", MXUtilsDateTime.date2String(data.getCreateTime())));
  tableName.setText(String.format("餐台:%s", data.getTableName()));

  // The cell factory and a new observable list built from the order's details are set on every
  // call. This way a reused cell shows only the current order's lines.
  listViewOrderDetail.setCellFactory(MXListCell.forListView(OrderDetailData.class, BusinessOrderDetailCellController.PANE_NAME));
  listViewOrderDetail.setItems(FXCollections.observableArrayList(data.getOrderDetailDatas()));
 }

 public void initialize(URL location, ResourceBundle resources) {

 }

}
