/*
 * Fills one row of an order-detail list from an OrderDetailData, using the zero-based row index
 * that the list cell framework passes to initView. The cell keeps no state besides its labels, so
 * each initView call overwrites every label for the item now shown.
 */
package io.ixdenor.pc.extend.cashdesk.controller.listcell;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.cell.MXListCellController;

import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

/**
 * 菜品信息单元格内控制器
 */
public class BusinessOrderDetailCellController implements MXListCellController<OrderDetailData> {
	
	public static final String PANE_NAME = "listcell/business_order_detail_list_cell_eat";
	
	@FXML
	private Label productIndex;// 序号
	
	@FXML
	private Label productName;// 产品名称
	
	@FXML
	private Label productCount;// 数量
	
	@FXML
	private Label privilage;// 单位优惠金额
	
	@FXML
	private Label cancelCount;// 退单数量
	
	@FXML
	private Label totalAmount;// 金额小计
	
	@FXML
	private Label createTime;// 下单时间
	
	public void initialize(URL location, ResourceBundle resources) {
	}
	
	@Override
	public void initView(int index, OrderDetailData orderDetailData, boolean empty) {
		// The index is zero-based, so the first row shows 1.
		productIndex.setText("" + (index + 1));
		productCount.setText("" + orderDetailData.getCount());
		// The returned column adds cancelled and refunded units, e.g. 1 cancelled and 2 refunded
		// show 3.
		cancelCount.setText("" + (orderDetailData.getCancelCount() + orderDetailData.getRefundCount()));
		createTime.setText(MXUtilsDateTime.date2String(orderDetailData.getCreateTime()));
		privilage.setText(MXUtilsBigDecimal.bigDecimal2String_2(orderDetailData.getPrivilege()));// 数据库里存的是单位优惠金额
		// The subtotal is the per-unit amount with privilege times the count, e.g. 12.50 × 3 =
		// 37.50, formatted by bigDecimal2String_2.
		totalAmount.setText(MXUtilsBigDecimal.bigDecimal2String_2(orderDetailData.getAmountWithPrivilege().multiply(
				MXUtilsBigDecimal.getBigDecimal(String.valueOf(orderDetailData.getCount())))));
		productName.setText(orderDetailData.getAllName());
	}
	
}
