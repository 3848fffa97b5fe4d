/*
 * Shows the orders of one table in a list paged 15 at a time. initData loads the whole order list
 * once into tableOrderList, and showTableOrderList cuts out the current page and restyles the
 * previous and next buttons. The page handlers change curTableOrderPage and re-slice that stored
 * list, so initData must run before either handler is used.
 */
package io.ixdenor.pc.cashdesk.controller.main;

import com.drasatro.javafx.cell.MXListCell;
import com.drasatro.javafx.core.MXController;

import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.model.data.OrderQueryCondition;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;

import java.util.ArrayList;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ListView;

public class EatInTableOrderController extends MXController {
	public static final String PANE_NAME = "main/multi_shift_eat_in_table_order";

	@FXML
	private ListView<OrderInfoData> lvTableOrder;
	@FXML
	private Button btnOrderLast;
	@FXML
	private Button btnOrderNext;

	/**
	 * One-based page number; initData does not reset it, so it keeps its value across calls.
	 */
	private int curTableOrderPage = 1;

	private int maxTableOrderPage = 1;

	private final int tableOrderPageSize = 15;

	private ArrayList<OrderInfoData> tableOrderList;

	private OrderQueryCondition queryCD;

	@Override
	protected void onCreate() {
		super.onCreate();
		this.queryCD = new OrderQueryCondition();
		this.lvTableOrder.setCellFactory(MXListCell.forListView(OrderInfoData.class, "listcell/table_order_list_cell"));
	}

	/**
	 * 显示单个桌台的订单信息
	 * 
	 * @param dataList
	 *            ：订单列表信息
	 * @param page
	 *            ：页数
	 */
	private void showTableOrderList(ArrayList<OrderInfoData> dataList, int page) {
		// Ceiling division, e.g. 31 orders gives 31 / 15 = 2 with remainder 1, so 3 pages; an
		// empty list gives 0 pages.
		this.maxTableOrderPage = dataList.size() / tableOrderPageSize;
		if ((dataList.size() % tableOrderPageSize) > 0) {
			this.maxTableOrderPage++;
		}

		// Page 3 of 31 orders gives indices 30 to 45, and 45 is clamped to 31 below, so one order
		// is shown; page 1 of an empty list gives 0 to 0 and an empty view.
		int startIndex = (page - 1) * tableOrderPageSize;
		int endIndex = page * tableOrderPageSize;

		if (endIndex > dataList.size()) {
			endIndex = dataList.size();
		}

		this.lvTableOrder.getItems().clear();
		this.lvTableOrder.getItems().addAll(dataList.subList(startIndex, endIndex));

		this.initTableOrderPageAction();
	}

	/**
	 * 单个桌台的上下页按钮显示
	 */
	private void initTableOrderPageAction() {
		// Clearing drops every style class so only one state class remains; the handlers do their
		// own bounds checks, since these classes only change the buttons' look.
		this.btnOrderLast.getStyleClass().clear();
		this.btnOrderNext.getStyleClass().clear();

		if (this.curTableOrderPage > 1) {
			this.btnOrderLast.getStyleClass().add("btn-last");
		} else {
			this.btnOrderLast.getStyleClass().add("btn-last-disable");
		}

		if (this.curTableOrderPage < this.maxTableOrderPage) {
			this.btnOrderNext.getStyleClass().add("btn-next");
		} else {
			this.btnOrderNext.getStyleClass().add("btn-next-disable");
		}
	}

	/**
	 * 上一页事件
	 */
	@FXML
	public void onLastPage() {
		if (this.curTableOrderPage <= 1) {
			return;
		}

		this.curTableOrderPage--;
		this.showTableOrderList(this.tableOrderList, this.curTableOrderPage);
	}

	/**
	 * 下一页事件
	 */
	@FXML
	public void onNextPage() {
		if (this.curTableOrderPage >= this.maxTableOrderPage) {
			return;
		}

		this.curTableOrderPage++;
		this.showTableOrderList(this.tableOrderList, this.curTableOrderPage);
	}

	/**
	 * 初始化的时候获取到当前桌台的所有订单情况
	 * 
	 * @param qcd
	 *            ：查询条件
	 */
	public void initData(OrderQueryCondition qcd) {
		// Builds a new condition and copies only the time range and table id from qcd, so qcd
		// itself is not changed.
		this.queryCD = new OrderQueryCondition();
		this.queryCD.setStartTime(qcd.getStartTime());
		this.queryCD.setEndTime(qcd.getEndTime());
		this.queryCD.setTableId(qcd.getTableId());
		this.queryCD.setCount(1000);
		this.tableOrderList = CateAppManager.getInstance().getCateTableManager().getOrderInfoTable().findAllTableOrderByCondition(this.queryCD);
		this.showTableOrderList(this.tableOrderList, this.curTableOrderPage);
	}

	/**
	 * 返回按钮事件
	 */
	@FXML
	public void onBack() {
		CateAppManager.getInstance().go2MainPane();
	}
}
