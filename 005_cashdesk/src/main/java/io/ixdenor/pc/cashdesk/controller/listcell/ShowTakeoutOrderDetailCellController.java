/*
 * Fills one takeout order detail row with the one-based position, the product name, the amount
 * with privilege as a price, and the count; initialize does nothing.
 */
package io.ixdenor.pc.cashdesk.controller.listcell;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.cell.MXListCellController;

import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

/**
 * 订单商品项
 * 
 */
public class ShowTakeoutOrderDetailCellController implements MXListCellController<OrderDetailData> {
	/**
	 * FXML resource name of the row layout this controller fills.
	 */
	public final static String PANE_NAME = "listcell/show_takeout_order_detail_list_cell";
	
	@FXML
	private Label labelIndex;
	
	@FXML
	private Label labelName;
	
	@FXML
	private Label labelPrice;
	
	@FXML
	private Label labelCount;
	
	/**
	 * 初始化控制器
	 */
	public void initialize(URL location, ResourceBundle resources) {
	}
	
	/**
	 * 初始化显示
	 */
	@Override
	public void initView(int index, OrderDetailData item, boolean empty) {
		// The row number is the index plus one, so the first row shows 1.
		labelIndex.setText(String.valueOf(index+1));
		
		//显示商品名称
		labelName.setText(item.getProductName());

		//显示商品价格
		labelPrice.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(item.getAmountWithPrivilege())));
		
		//显示商品数量
		labelCount.setText(String.valueOf(item.getCount()));
		
	}
}
