/*
 * Fills one row of a member's consumption detail from an OrderDetailData item: row number, product
 * name, count, returned count, discount and unit price. A returned count or discount of zero is
 * shown as "--" instead of a number.
 */
package io.ixdenor.pc.extend.cashdesk.controller.listcell;

import com.drasatro.javafx.cell.MXListCellController;

import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

/**
 * 会员消费详情ListCell控制器
 */
public class MemberConsumptionDetailCellController implements MXListCellController<OrderDetailData>{

	public static final String PANE_NAME = "listcell/member_consumption_detail_list_cell";
	//序号
	@FXML private Label labelCode;
	//商品名称
	@FXML private Label labelProductName;
	//商品数量
	@FXML private Label labelCount;
	//退菜数量
	@FXML private Label labelBackCount;
	//优惠金额
	@FXML private Label labelCoupon;
	//单价
	@FXML private Label labelUnit;
	
	public void initialize(URL location, ResourceBundle resources) {
	}
	
	@Override
	public void initView(int index, OrderDetailData item, boolean empty) {
		labelCode.setText(String.valueOf(index+1));
		labelProductName.setText(item.getProductName());
		labelCount.setText(String.valueOf(item.getCount()));
		// Returned count is the cancel count plus the refund count, e.g. 1 cancelled and 2
		// refunded show 3; a sum of 0 shows "--".
		labelBackCount.setText(item.getCancelCount() + item.getRefundCount() == 0 ? "--" : String.valueOf(item.getCancelCount() + item.getRefundCount()));
		// Discount is base price minus true price, times count, as a double. For example, base
		// 12.50, true 10.00 and count 2 give 5.0. The value is computed once for the zero test and
		// again for display.
		labelCoupon.setText(
				item.getBasePrice().subtract(item.getTruePrice()).doubleValue() * item.getCount() == 0 ? "--" :
				String.valueOf(item.getBasePrice().subtract(item.getTruePrice()).doubleValue() * item.getCount()));
		// Shows the base price's string form after a ￥ sign, e.g. "￥12.50".
		labelUnit.setText(String.format("￥%s", item.getBasePrice()));
	}
	
}
