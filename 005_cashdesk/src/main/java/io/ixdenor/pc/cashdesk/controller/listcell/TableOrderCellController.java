/*
 * Fills one dine-in order row and opens its detail view. initialize takes the database manager.
 * initView stores the order in curData and shows number, receipt id, paid amount, create time and
 * status. onDetail, bound from FXML, uses curData to load the order's details and open
 * OrderInfoController as the root pane, so it needs initView to have run on this controller first.
 */
package io.ixdenor.pc.cashdesk.controller.listcell;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.cell.MXListCellController;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.javafx.manager.MXAppManager;

import io.ixdenor.pc.cashdesk.controller.main.EatInTableOrderController;
import io.ixdenor.pc.cashdesk.controller.main.child.OrderInfoController;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeData;

import java.math.BigDecimal;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

/**
 * 堂食订单信息项
 * 
 */
public class TableOrderCellController implements MXListCellController<OrderInfoData> {
	public final static String PANE_NAME = "listcell/table_order_list_cell";
	
	/**
	 * 序号
	 */
	@FXML
	private Label lbIndex;

	/**
	 * 小票号
	 */
	@FXML
	private Label lbNumber;
	
	/**
	 * 实付金额
	 */
	@FXML
	private Label lbAmount;
	
	/**
	 * 下单时间
	 */
	@FXML
	private Label lbTime;
	
	/**
	 * 订单状态
	 */
	@FXML
	private Label lbStatus;
	
	/**
	 * Database manager set in initialize; initView and onDetail both read through it.
	 */
	private CateDatabaseManager db;
	
	/**
	 * Order last shown by initView; onDetail acts on it.
	 */
	private OrderInfoData curData;
	
	@FXML
	public void onDetail() {
		// The real detail rows are loaded into the order before the detail view receives it.
		curData.setOrderDetailDatas(db.getOrderDetailTable().getRealOrderDetailByOrderId(curData.getId()));
		
		// The back pane stays empty unless the root controller is EatInTableOrderController.
		String backPane = "";
		
		//主窗口为EatInTableOrderController
		if (MXAppManager.getRootController() instanceof EatInTableOrderController) {
			backPane = "main/multi_shift_eat_in_table_order";
		}
		
		OrderInfoController controller = (OrderInfoController) CateAppManager.getInstance().initRootPaneByFxmlName(OrderInfoController.PANE_NAME);
		// The detail view opens in status-only mode with no second order argument.
		controller.setOrderInfoData(curData, null).setOnlyShowStatus().setBackPane(backPane);
	}
	
	/**
	 * 初始化控制器
	 */
	public void initialize(URL location, ResourceBundle resources) {
		db = CateAppManager.getInstance().getCateTableManager();
	}
	
	/**
	 * 初始化显示
	 */
	@Override
	public void initView(int index, OrderInfoData order, boolean empty) {
		
		curData = order;
		
		lbIndex.setText(String.valueOf(index + 1));
		lbNumber.setText(String.valueOf(order.getId()));
		
		BigDecimal amount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		// A settled order (trade id not 0) not flagged for re-checkout shows its trade's income
		// amount, and stays at zero if that trade is not found; any other order shows its all-true
		// price.
		if(order.getTradeId() != 0 && order.getIsReCheckout() != MixunTableData.TRUE) {
			OrderTradeData trade = db.getOrderTradeTable().findDataById(order.getTradeId());

			if(trade != null)
				amount = trade.getIncomeAmount();
			
		} else {
			amount = order.getAllTruePrice();
		}
		
		lbAmount.setText(String.format("￥%s",MXUtilsBigDecimal.bigDecimal2String_2(amount)));
		
		lbTime.setText(MXUtilsDateTime.date2String(order.getCreateTime()));
		
		String status = "";
		// Uses the same condition as the amount: such an order reads 已完成, any other reads 待完成.
		if(order.getTradeId() != 0 && order.getIsReCheckout() != MixunTableData.TRUE) {
			status = "已完成";
		} else {
			status = "待完成";
		}
		
		lbStatus.setText(status);
	}

}
