/*
 * Lets the user look up orders either by a date picked in dpTime or by a single order number typed
 * into tfOrderId. Both paths send the same request action over the socket client named "cate", and
 * they differ only in which field of ActionGetOrderInfo is filled. The reply data is handed to the
 * public showData method. For a date query, showData groups the orders by the staff member who
 * handled them and by table, and fills the two list views. For an order-number query, it writes
 * the status, order number and table name into the labels. onStartRepeat resets the lists and the
 * date each time the dialog is shown again.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.javafx.cell.MXListCell;
import com.drasatro.javafx.view.dialog.MXDialogController;
import com.drasatro.javafx.view.field.MXFieldInteger;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.core.MixunSocketData;

import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionGetOrderInfo;
import io.ixdenor.pc.extend.cashdesk.model.data.MoreOrderData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.extend.cashdesk.model.table.StaffAccountData;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;

public class EatInFirstMoreOrderController extends MXDialogController {
	public static String PANE_NAME = "dialog/eat_in_first_more_order";// 多单结帐的fxml文件

	@FXML
	private ListView<MoreOrderData> lvOpreator;// 经手人
	@FXML
	private ListView<MoreOrderData> lvTable;// 餐桌
	@FXML
	private DatePicker dpTime;// 时间
	@FXML
	private MXFieldInteger tfOrderId;// 订单号
	@FXML
	private Label lbStatus, lbOrderId, lbTableName;// 状态显示，订单号，餐桌名称

	@Override
	protected void onCreate() {
		// 经手人
		lvOpreator.setCellFactory(MXListCell.forListView(MoreOrderData.class,
				"listcell/more_order_list_cell"));
		// 餐桌
		lvTable.setCellFactory(MXListCell.forListView(MoreOrderData.class,
				"listcell/more_order_list_cell"));

		initOpreatorOrder();
	}

	@Override
	protected void onControl() {
		// 日期选择
		dpTime.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				// Changing the picker's value fires this action, and that includes the reset to
				// null in onStartRepeat, so this check stops a reset from sending a request.
				if (dpTime.getValue() != null) {
					getOrder();
				}
			}
		});
	}

	@Override
	protected void onStartRepeat() {
		addAllListener();// 增加监听

		// Reopening the dialog starts from an empty state, so a date must be picked again before
		// any grouping appears.
		lvOpreator.getItems().clear();// 清空经手人
		lvTable.getItems().clear();// 清空餐桌
		dpTime.setValue(null);// 时间选择器置空
	}

	private void initOpreatorOrder() {

	}

	/**
	 * 向后台发送查找订单的请求
	 */
	private void getOrder() {
		if (dpTime.getValue() != null
				&& !((LocalDate) dpTime.getValue()).toString().trim().isEmpty()) {
			// The lists are emptied before the request goes out so that the old grouping is not
			// left on screen while the new date is loading; showData clears them again when the
			// data arrives.
			lvOpreator.getItems().clear();// 清空经手人
			lvTable.getItems().clear();// 清空餐桌
			ActionGetOrderInfo actionGetOrderInfo = new ActionGetOrderInfo();
			// The date is sent as LocalDate's ISO year-month-day text.
			actionGetOrderInfo.setDate(((LocalDate) dpTime.getValue()).toString().trim());
			// This uses the same action code as onSearch, and here only the date field of the
			// request is set.
			MixunSocketMain
					.getInstance()
					.getClient("cate")
					.getWorker()
					.writeJsonData(
							new MixunSocketData()
									.setAction(3016)
									.setData(actionGetOrderInfo));
		}
	}

	private void addAllListener() {

	}

	private void removeAllListener() {

	}

	/**
	 * 取消
	 */
	@FXML
	public void onClose() {
		removeAllListener();
		close();
	}

	/**
	 * 查找
	 */
	@FXML
	public void onSearch() {
		// An empty input only shows a toast and sends nothing.
		if (tfOrderId.getText().trim().isEmpty()) {
			CateDialogHelper.showToastDialog("请输入订单号!", 1);
		} else {
			ActionGetOrderInfo actionGetOrderInfo = new ActionGetOrderInfo();
			try {
				// Long.valueOf throws NumberFormatException for non-digit text and for numbers
				// outside the long range; the catch below turns that into a toast and no request
				// is sent.
				Long orderId = Long.valueOf(tfOrderId.getText().trim());
				actionGetOrderInfo.setOrderId(orderId);
				MixunSocketMain
						.getInstance()
						.getClient("cate")
						.getWorker()
						.writeJsonData(
								new MixunSocketData()
										.setAction(3016)
										.setData(actionGetOrderInfo));
			} catch (NumberFormatException e) {
				CateDialogHelper.showToastDialog("订单号有误，请输入格式正确的订单号!", 1);
			}

		}
	}

	/**
	 * 展示结帐数据
	 * 
	 * @param isAll
	 *            true-按日期查找,false-按单个订单号查找
	 * @param tradeDatas
	 *            所有交易
	 * @param orderHashMap
	 *            所有订单
	 */
	public void showData(boolean isAll, ArrayList<OrderTradeData> tradeDatas,
			HashMap<Long, OrderInfoData> orderHashMap) {
		if (isAll) {// 按日期查询
			lvOpreator.getItems().clear();// 清空经手人
			lvTable.getItems().clear();// 清空餐桌
			// A staff id with no cached account gets a null name on its list entry.
			HashMap<Long, String> staffName = new HashMap<Long, String>();// 员工id对应的姓名
			for (StaffAccountData data : CateSerializableManager.getInstance()
					.getAllStaffAccountHashMap().values()) {
				if (data != null) {
					staffName.put(data.getId(), data.getRealName());
				}
			}
			// staffOrderHash以经手人分每个经手人管理的订单
			HashMap<Long, ArrayList<OrderInfoData>> staffOrderHash = new HashMap<Long, ArrayList<OrderInfoData>>();
			// tableOrderHash以桌号分订单
			HashMap<String, ArrayList<OrderInfoData>> tableOrderHash = new HashMap<String, ArrayList<OrderInfoData>>();
			// Every trade is compared with every order, and an order belongs to a trade when its
			// trade id equals the trade's id. For example, with trade T1 (user 5, table "A1"),
			// trade T2 (user 0, table "A1"), order O1 on T1 and order O2 on T2, staff 5 gets [O1]
			// with count 1 and table "A1" gets [O1, O2] with count 2.
			for (OrderTradeData data : tradeDatas) {// 遍历订单交易
				// 对orderHashMap遍历，调用orderInfoData的getTradeId方法
				for (OrderInfoData orderInfo : orderHashMap.values()) {
					// Trades with user id 0 are left out of the staff grouping, but their orders
					// can still be grouped by table below.
					if (data.getUserId() != 0
							&& orderInfo.getTradeId() == data.getId()) {
						if (staffOrderHash.get(data.getUserId()) == null) {
							ArrayList<OrderInfoData> arrayList = new ArrayList<OrderInfoData>();
							arrayList.add(orderInfo);
							staffOrderHash.put(data.getUserId(), arrayList);
						} else {
							staffOrderHash.get(data.getUserId()).add(orderInfo);
						}
					}
					if (orderInfo.getTradeId() == data.getId()) {
						// Trades with a null or empty table name add nothing to the table
						// grouping.
						if (data.getTableName() != null
								&& !data.getTableName().isEmpty()) {// 桌号不为空
							if (tableOrderHash.get(data.getTableName()) == null) {
								ArrayList<OrderInfoData> arrayList = new ArrayList<OrderInfoData>();
								arrayList.add(orderInfo);
								tableOrderHash.put(data.getTableName(),
										arrayList);
							} else {
								tableOrderHash.get(data.getTableName()).add(
										orderInfo);
							}
						}
					}
				}
			}
			// 将每个经手人管理的订单列表赋给MoreOrderData，添加到经手人listView
			for (Map.Entry<Long, ArrayList<OrderInfoData>> data : staffOrderHash
					.entrySet()) {
				MoreOrderData moreOrderData = new MoreOrderData();
				moreOrderData.setName(staffName.get(data.getKey()));
				moreOrderData.setCount(data.getValue().size());
				moreOrderData.setOrderInfoDatas(data.getValue());
				lvOpreator.getItems().add(moreOrderData);
			}
			// 将每个餐桌下的订单列表赋给MoreOrderData，添加到餐桌listView
			for (Map.Entry<String, ArrayList<OrderInfoData>> data : tableOrderHash
					.entrySet()) {
				MoreOrderData moreOrderData = new MoreOrderData();
				moreOrderData.setName(data.getKey());
				moreOrderData.setCount(data.getValue().size());
				moreOrderData.setOrderInfoDatas(data.getValue());
				lvTable.getItems().add(moreOrderData);
			}
		} else {// 按单个订单号查询

			lbStatus.setText("状态:查找成功");
			// This needs at least one order, because an empty map makes get(0) throw
			// IndexOutOfBoundsException. With several orders, which one comes first depends on
			// HashMap iteration.
			OrderInfoData orderInfoData = new ArrayList<OrderInfoData>(
					orderHashMap.values()).get(0);// 默认获取第一个订单
			lbOrderId.setText(String.format("订单号:%s", Long.valueOf(orderInfoData.getId())));
			if (orderInfoData.getTableName() != null
					&& !orderInfoData.getTableName().isEmpty()) {
				lbTableName.setText(String.format("餐桌:%s",
						orderInfoData.getTableName()));
			} else {
				lbTableName.setText("餐桌:无");
			}

		}
	}

	@FXML
	public void onMore() {

	}
}
