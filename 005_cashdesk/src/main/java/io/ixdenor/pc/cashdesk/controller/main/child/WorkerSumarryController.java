/*
 * Shows the shift handover records of one duty period and the orders behind a chosen record.
 * initData loads the records into the left list, six per page. Selecting a record loads its traded
 * orders, fifteen per page, and its refund list. Both lists page the same way: they keep a current
 * page and a maximum from ceiling division, and set style classes that mark their page buttons
 * enabled or disabled. The select-all box and printing both read workerOrderSumarries, so initData
 * has to run before either is used.
 */
package io.ixdenor.pc.cashdesk.controller.main.child;

import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.cell.MXListCell;
import com.drasatro.javafx.core.MXController;

import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.model.table.OrderRefundData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.cashdesk.model.table.WorkDutyTimeData;
import io.ixdenor.pc.cashdesk.model.table.WorkRecordData;

import java.util.ArrayList;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;

public class WorkerSumarryController extends MXController {
	/**控制器名字*/
	public static String PANE_NAME = "main/child/worker_sumarry";
	@FXML
	private Button btnLeftLast, btnLeftNext;
	@FXML
	private Button btnLast, btnNext;
	@FXML
	private Label lbDate, lbTotalCount;
	@FXML
	private CheckBox chbAll;
	@FXML
	private ListView<WorkRecordData> lvWorker;
	@FXML
	private ListView<OrderTradeData> lvOrder;
	@FXML
	private ListView<OrderRefundData> lvCancel;
	
	/**交接班员工订单总汇**/
	private ArrayList<WorkRecordData> workerOrderSumarries;
	/**员工交班单*/
	private ArrayList<OrderTradeData> tardeList;
	/**员工交班记录（被删除的订单）*/
	private ArrayList<OrderRefundData> refundList;
	/**记录左翻页当前页面(用来控制翻页判断行为与当前页面)*/
	private int curLeftPage = 1;
	/**记录左翻页最页面(用来控制翻页判断行为与当前页面)*/
	private int maxLeftPage = 1;
	/**默认左翻页每页显示的数目*/
	private int leftPageSize = 6;
	/**记录订单当前页面(用来控制翻页判断行为与当前页面)*/
	private int curOrderPage = 1;
	/**记录订单最页面(用来控制翻页判断行为与当前页面)*/
	private int maxOrderPage = 1;
	/**默认订单每页显示的数目*/
	private int orderPageSize = 15;
	@Override
	protected void onCreate() {
		// Only tardeList is created here. workerOrderSumarries and refundList are assigned later,
		// by initData and initDetail.
		tardeList = new ArrayList<OrderTradeData>();
		// Each list uses an MXListCell factory with its own cell layout.
		lvWorker.setCellFactory(MXListCell.forListView(WorkRecordData.class,
				"listcell/worker_list_cell"));
		lvOrder.setCellFactory(MXListCell.forListView(OrderTradeData.class,
				"listcell/more_worker_order_list_cell"));
		lvCancel.setCellFactory(MXListCell.forListView(OrderRefundData.class,
				"listcell/worker_refund_list_cell"));
	}

	@Override
	protected void onControl() {
		super.onControl();
		// A null new value, as when the list is cleared between pages, is ignored. Otherwise the
		// detail is loaded and the focus flag moves from the old record to the new one, and
		// refresh makes the cells redraw it.
		lvWorker.getSelectionModel().selectedItemProperty()
				.addListener(new ChangeListener<WorkRecordData>() {
					@Override
					public void changed(
							ObservableValue<? extends WorkRecordData> observable,
							WorkRecordData oldValue, WorkRecordData newValue) {
						if (newValue != null) {
							initDetail(newValue);
							if (oldValue != null) {
								oldValue.setFocused(false);
							}
							newValue.setFocused(true);
							lvWorker.refresh();
						}
					}
				});

		chbAll.selectedProperty().addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> observable,Boolean oldValue, Boolean newValue) {
				
					// Records whose handover status is HANDOVER_STATUS_NOT keep their selection,
					// and all other records follow the box.
					for (WorkRecordData workRecordData : workerOrderSumarries) {
						if (workRecordData.getHandoverStatus()==WorkRecordData.HANDOVER_STATUS_NOT) {
						}else{
							workRecordData.setSelected(newValue);
						}
					}
					lvWorker.refresh();
			}
		});
	}

	protected void initDetail(WorkRecordData workRecordData) {
		if (workRecordData == null) {
			return;
		}
		
		tardeList.clear();
		// Loads the record's trade orders by its id through findDutyDataByWorkRecordIdButCancel.
		tardeList.addAll(CateAppManager.getInstance().getCateTableManager()
				.getOrderTradeTable()
				.findDutyDataByWorkRecordIdButCancel(workRecordData.getId()));
		// 交班订单的更多里面
		lbTotalCount.setText(String.format(" 共%s条订单", tardeList.size()));

		curOrderPage = 1;
		// Ceiling division: 31 orders at 15 per page give 2 full pages plus a remainder, so 3. No
		// orders give 0, which leaves the next button disabled.
		maxOrderPage = tardeList.size() / orderPageSize;
		if (tardeList.size() % orderPageSize > 0) {
			maxOrderPage += 1;
		}
		// 显示交班订单数据
		showWorkerOrderDatas(curOrderPage);
		
		if (workRecordData != null) {
			// Refunds come from the restaurant worker, using the record's user id and the record
			// itself.
			refundList = CateAppManager.getInstance().getRestaurantWorker()
					.multiShiftSumarryWorkerRefundOrder(workRecordData.getUserId(), workRecordData);
			lvCancel.getItems().clear();
			lvCancel.getItems().addAll(refundList);
		}
	}

	/**
	 * 根据页码显示交班订单数据
	 * 
	 * @param page
	 *  页码
	 */
	private void showWorkerOrderDatas(int page) {
		// Page 3 covers indexes 30 up to 45, cut to the list size, so with 31 orders only index 30
		// is shown.
		int startIndex = (page -1) * orderPageSize;
		int endIndex = (page ) * orderPageSize;
		if (endIndex > tardeList.size()) {
			endIndex = tardeList.size();
		}

		lvOrder.getItems().clear();
		lvOrder.getItems().addAll(tardeList.subList(startIndex, endIndex));

		initRightPageAction();
	}

	@Override
	public void onStartRepeat() {
		// The title carries today's date and is refreshed on every entry.
		lbDate.setText(String.format(    "%s员工交班明细", MXUtilsDateTime.getCurrentDate("yyyy年MM月dd日")   ));
	}

	public void initData(WorkDutyTimeData workDutyTimeData) {
		curOrderPage = 1;
		curLeftPage = 1;
		// Resets both page counters and shows the first worker page. The order and refund lists
		// stay empty until a record is selected. If select-all was ticked, unticking it clears the
		// selection on handed-over records through its listener.
		workerOrderSumarries = workDutyTimeData.getWorkRecordDatas();
		maxLeftPage = workerOrderSumarries.size() / leftPageSize;
		if (workerOrderSumarries.size() % leftPageSize > 0) {
			maxLeftPage += 1;
		}
		showWorker(curOrderPage);
		lvOrder.getItems().clear();
		lvCancel.getItems().clear();
		chbAll.setSelected(false);
	}

	/**
	 * 根据页码显示员工交班信息
	 * 
	 * @param page
	 *            页码
	 */
	private void showWorker(int page) {
		int startIndex = (page - 1) * leftPageSize;
		int endIndex = (page ) * leftPageSize;

		if (endIndex > workerOrderSumarries.size()) {
			endIndex = workerOrderSumarries.size();
		}

		lvWorker.getItems().clear();
		lvWorker.getItems().addAll(
				workerOrderSumarries.subList(startIndex, endIndex));

		initLeftPageAction();
	}

	/**【初始化】左翻页的操作逻辑，主要控制翻页逻辑与按钮是否显示激活状态*/
	private void initLeftPageAction() {
		// The style classes only change how the buttons look. The guards in onUserLast and
		// onUserNext are what keep the page in range.
		btnLeftLast.getStyleClass().clear();

		btnLeftNext.getStyleClass().clear();

		if (curLeftPage > 1) {
			btnLeftLast.getStyleClass().add("btn-last");
		} else {
			btnLeftLast.getStyleClass().add("btn-last-disable");
		}

		if (curLeftPage < maxLeftPage) {
			btnLeftNext.getStyleClass().add("btn-next");
		} else {
			btnLeftNext.getStyleClass().add("btn-next-disable");
		}
	}

	@FXML
	public void onPrint() {
		boolean isSelected=false;
		
		// Only selected records not in HANDOVER_STATUS_NOT are reprinted, each by its id. If none
		// qualify, a toast asks for a selection.
		for (WorkRecordData workRecordData : workerOrderSumarries) {
			if (workRecordData.isSelected()) 
				if (workRecordData==null) {
				}//end-if
				else {
					if (workRecordData.getHandoverStatus()==WorkRecordData.HANDOVER_STATUS_NOT) {
					}else{
						isSelected=true;
						CateAppManager.getInstance().getCatePrinterManager().printMSClientOffDutyAgain(workRecordData.getId());
					}
				}//end-if-else
		}
		if (!isSelected) {
			CateDialogHelper.showToastDialog("请勾选员工交班单", 1);
		}//end-if
	}
	
	@FXML
	public void onUserLast() {
		if (
				curLeftPage <= 1
				) return; // 如果正处于第一页则放弃向上翻页;
		curLeftPage--;
		showWorker(curLeftPage);
	}// end_onUserLast()

	@FXML
	public void onUserNext() {
		if (
				curLeftPage >= maxLeftPage
				) return; // 如果正处于最后一页则放弃向下翻页;
		curLeftPage++;
		showWorker(curLeftPage);
	}// end_onUserNext()
	

	@FXML
	public void onLast() {
		if (curOrderPage <= 1)
			return;
		curOrderPage--;
		showWorkerOrderDatas(curOrderPage);
	}// end_onLast()

	@FXML
	public void onNext() {
		if (curOrderPage >= maxOrderPage)
			return;
		curOrderPage++;
		showWorkerOrderDatas(curOrderPage);
	}// end_onNext()

	/**【初始化】订单记录上翻页、下翻页状态*/
	private void initRightPageAction() {
		btnLast.getStyleClass().clear();

		btnNext.getStyleClass().clear();

		if (curOrderPage > 1) {
			btnLast.getStyleClass().add("btn-last");
		} else {
			btnLast.getStyleClass().add("btn-last-disable");
		}

		if (curOrderPage < maxOrderPage) {
			btnNext.getStyleClass().add("btn-next");
		} else {
			btnNext.getStyleClass().add("btn-next-disable");
		}
	}

	@FXML
	public void buttonBack() {
		CateAppManager.getInstance().go2MainPane();
	}
}
