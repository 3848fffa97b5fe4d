/*
 * Lists one day's dine-in ("eatIn") orders on a cash-desk screen and starts refunds of single
 * dishes or whole orders. Orders can be filtered by an optional time window, the ordering staff
 * member, an order id and a dining number, and are shown eleven to a page. onCreate sets defaults
 * and onControl wires the listeners. onStart, the search and reset buttons and every change to the
 * order-info table call initOrder, which queries, sorts and pages the orders and then hands off to
 * showData on the FX thread. The fields date, timeData, staffAccountData and orderInfoData hold
 * the filters and the current selection between reloads.
 */
package io.ixdenor.pc.cashdesk.controller.main.child;

import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.cell.MXListCell;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.javafx.observer.MXDataObserverFx;

import io.ixdenor.pc.cashdesk.controller.dialog.PayEatRefundController;
import io.ixdenor.pc.cashdesk.controller.dialog.PermissionVerificationController;
import io.ixdenor.pc.cashdesk.controller.dialog.ProductReturnController;
import io.ixdenor.pc.cashdesk.controller.dialog.SelectOrderPersonController;
import io.ixdenor.pc.cashdesk.controller.dialog.SelectTimeController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.PageBack;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.table.MemberLevelData;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.cashdesk.model.table.ProductOfferTimeData;
import io.ixdenor.pc.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.cashdesk.model.table.StaffAuthorizationRecordsData;
import io.ixdenor.pc.cashdesk.view.TextFieldIntegerImagePane;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;

/**
 * 堂食返单管理
 */
public class PayEatBackOrderManageController extends MXController{

	public static String PANE_NAME = "main/child/pay_eat_back_order_manage";

	private CateAppManager cateApp;

	@FXML
	DatePicker datePicker;//选择日期
	@FXML
	Label lbDate;
	@FXML
	Label lbTime;
	/**
	 * Kept in yyyy-MM-dd form because initOrder appends a time of day to it to build the query
	 * range.
	 */
	private String date;//年月日
	@FXML
	CheckBox cbStaffName;
	@FXML
	Label lbStaff;

	@FXML
	TextFieldIntegerImagePane tfOrderId;//订单编号
	@FXML
	TextFieldIntegerImagePane tfTakeNum;//就餐号

	@FXML
	CheckBox cbAllOrder;//全部
	@FXML
	CheckBox cbLatelyOrder;//最近开单

	@FXML
	ListView<OrderInfoData> lvOrder;
	private ArrayList<OrderInfoData> orderInfoDatas;//显示的订单列表
	private PageBack<OrderInfoData> orderInfoPageBack;//显示的订单翻页
	/**
	 * Page size. initOrder also divides by it to find the page that holds the kept selection.
	 */
	private int MAX_ORDER_INFO_NUM = 11;//显示订单个数
	@FXML
	ListView<OrderDetailData> lvOrderDetail;
	@FXML
	Button btnProductUp;//订单上翻
	@FXML
	Button btnProductDown;//订单下翻

	/**
	 * A null value means all staff; initCondition sets it to null whenever cbStaffName is checked.
	 */
	private StaffAccountData staffAccountData;//筛选的点单人
	/**
	 * A null value means the whole day is searched.
	 */
	private ProductOfferTimeData timeData;
	/**
	 * The last selected order, kept so a reload can select the same order again.
	 */
	private OrderInfoData orderInfoData;

	@Override
	protected void onCreate() {
		super.onCreate();
		cateApp = CateAppManager.getInstance();
		orderInfoDatas = new ArrayList<>();
		date = MXUtilsDateTime.getCurrentDate("yyyy-MM-dd");
		lbDate.setText(date);
		cbStaffName.setSelected(true);
		initCondition();//点单人默认设置为全部
		lvOrder.setCellFactory(MXListCell.forListView(OrderInfoData.class, "listcell/pay_eat_order_list_cell"));
		lvOrderDetail.setCellFactory(MXListCell.forListView(OrderDetailData.class, "listcell/hang_order_detail_cell"));
	}

	/**
	 * Replaces the order's detail list with a fresh read from the detail table. It then links each
	 * detail, and each nested package item, back to the order so that later refund dialogs can
	 * reach the order from any detail.
	 */
	private void getOrderDetail(OrderInfoData orderInfoData){
			//获取订单详细
			orderInfoData.setOrderDetailDatas(
					cateApp.getCateTableManager().getOrderDetailTable().getRealOrderDetailByOrderId(orderInfoData.getId()));
			for(OrderDetailData orderDetailData : orderInfoData.getOrderDetailDatas()){
				orderDetailData.setOrderInfoData(orderInfoData);
				if(orderDetailData.getOrderDetailDatas().size()>0){
					for(OrderDetailData packageDetailData : orderDetailData.getOrderDetailDatas()){
						packageDetailData.setOrderInfoData(orderInfoData);
					}
				}
			}
	}

	@Override
	protected void onControl() {
		super.onControl();
		datePicker.setOnAction(event -> {
			if (datePicker.getValue() != null) {
				date = datePicker.getValue().toString();
				lbDate.setText(date);
			}
		});
		cbStaffName.selectedProperty().addListener((observable, oldValue, newValue) -> {
			initCondition();
		});
		// Each new selection clears the detail list and reloads the details from the table. Only
		// details with a positive count are shown.
		lvOrder.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, orderInfoData) -> {
			if(orderInfoData != null){
				this.orderInfoData = orderInfoData;
				lvOrderDetail.getItems().clear();
				getOrderDetail(orderInfoData);
				try {
					// A sorting failure is ignored, so the details still show in the order the
					// query returned them.
					Collections.sort(orderInfoData.getOrderDetailDatas());
				} catch (Exception e) {
				}
				for(OrderDetailData orderDetailData : orderInfoData.getOrderDetailDatas()){//只显示数量大于0的菜品
					if(orderDetailData != null
							&& orderDetailData.getCount()>0){
						lvOrderDetail.getItems().add(orderDetailData);
					}
				}
			}
		});
		// Any change to the order-info table reloads quietly, with no empty-result toast; the
		// selection and its page are kept.
		addObservable(cateApp.getCateTableManager().getOrderInfoTable().getTableObservable(),(MXDataObserverFx) o -> {
				initOrder(false);
		});
	}

	protected void onStart() {
		initOrder(false);
	}

	private void initCondition(){
		// Unchecking the box does not bring back an earlier staff member, so the label shows 无
		// until one is chosen again.
		if (cbStaffName.isSelected()) {
			staffAccountData = null;
		}
		if (staffAccountData != null) {
			lbStaff.setText(staffAccountData.getRealName());
		} else lbStaff.setText("无");
		if (timeData != null) {
			lbTime.setText(String.format("%s-%s",timeData.getStartTime(),timeData.getEndTime()));
		} else lbTime.setText("无");
	}

	private void initOrder(boolean isShowMesaage) {
		String startDate = String.format("%s 00:00:00",date);
		String endDate = String.format("%s 23:59:59",date);
		// For a window of 11:30 to 13:00 the bounds become "<date> 11:30:00" and "<date>
		// 13:00:59", so the whole final minute is included.
		if (timeData != null) {//拼接日期
			startDate = String.format("%s %s:00",date,timeData.getStartTime());
			endDate = String.format("%s %s:59",date,timeData.getEndTime());
		}

		String account = "";//默认为全部
		if (staffAccountData != null && !staffAccountData.getRealName().isEmpty()) {
			account = staffAccountData.getRealName();
		}

		// Stays 0 when the field is blank or not a valid long, and that 0 is still passed to the
		// query.
		long orderId = 0;
		if (!tfOrderId.getTextField().getText().trim().isEmpty()) {
			try {
				orderId = Long.valueOf(tfOrderId.getTextField().getText().trim());
			}catch (NumberFormatException e){}
		}

		//就餐号
		String dailySerialNumber = tfTakeNum.getTextField().getText().trim();

		orderInfoDatas = cateApp.getCateTableManager().getOrderInfoTable().findDatasByBackOrder(
				"eatIn", startDate, endDate, account,orderId,dailySerialNumber);
		Collections.sort(orderInfoDatas);
		if (orderInfoDatas.size() == 0 && isShowMesaage) {
			CateDialogHelper.showToastDialog("暂无数据", 1);
		}
		// The pager is rebuilt on every reload, so it starts from its own default page unless the
		// kept selection sets one below.
		orderInfoPageBack = new PageBack<>(MAX_ORDER_INFO_NUM, btnProductUp, btnProductDown);//初始化ListView翻页
		// The reload returns new objects, so the kept order is found again by id and replaced with
		// the fresh instance. Its page is index/11+1; for example, index 23 gives 23/11+1 = 3, the
		// page holding indices 22 to 32. If the order is no longer in the results, the selection
		// is dropped.
		if(orderInfoData != null){
			boolean isHaved = false;
			for(OrderInfoData data : orderInfoDatas){
				if(data != null && data.getId() == orderInfoData.getId()){
					orderInfoData = data;
					isHaved = true;
					break;
				}
			}
			if(isHaved){
				orderInfoPageBack.curPage = orderInfoDatas.indexOf(orderInfoData)/MAX_ORDER_INFO_NUM + 1;
			}else{
				orderInfoData = null;
			}
		}
		showData();//显示

		// With no results, the detail list is cleared here, because no selection event will fire
		// to refresh it.
		if(orderInfoDatas.size()==0){//没有订单时清空详情
			lvOrderDetail.getItems().clear();
		}
	}
	private void showData() {
		// Paging and list updates run on the FX thread. The checkout time is looked up in the
		// trade table only for the orders on the visible page.
		Platform.runLater(() -> {
			orderInfoPageBack.initPageData(orderInfoDatas);
			for (OrderInfoData orderInfoData:orderInfoPageBack.target){
				if(orderInfoData!=null){
					OrderTradeData orderTradeData = CateAppManager.getInstance().getCateTableManager().getOrderTradeTable().findDataById(orderInfoData.getTradeId(),"createTime");
					if(orderTradeData!=null)orderInfoData.setCheckoutTime(orderTradeData.getCreateTime());
				}
			}
			lvOrder.setItems(FXCollections.observableArrayList(orderInfoPageBack.target));
			// Selecting an order fires the selection listener, which loads that order's details.
			if (lvOrder.getItems().size()>0) {
				if(orderInfoData != null){
					lvOrder.getSelectionModel().select(orderInfoData);
				}else{
					lvOrder.getSelectionModel().select(0);
				}
			}
		});
	}


	@FXML
	public void onDate(){
		if (!datePicker.isShowing()) {
			datePicker.show();
		}
	}

	/**
	 * Refuses when nothing is selected or the order's member level is flagged special. A cashier
	 * holding eat_product_cancel goes straight to the dish-return flow. Otherwise a verification
	 * dialog opens, and the staff member it returns must hold the same permission.
	 */
	@FXML
	public void onSKUBack(){//菜单堂食退单(退一部分菜)
		OrderInfoData orderInfoData = lvOrder.getSelectionModel().getSelectedItem();
		if(orderInfoData == null){
			CateDialogHelper.showToastDialog("请选择一条订单",1);
			return;
		}
		MemberLevelData levelData = cateApp.getCateTableManager().getMemberLevelTable().findDataById(orderInfoData.getMemberLevelId());
		if(levelData !=null && levelData.getSpecialLevel() == MixunTableData.TRUE){
			CateDialogHelper.showToastDialog("此订单暂不支持单品退",1);
			return;
		}

		if(CateSerializableManager.getInstance().getCurStaffAccountData().getPermissionList().contains("eat_product_cancel")){
			cancelDish(orderInfoData);
		}else{
			CateDialogHelper.showToastDialog("您没有退菜权限！",1);
			CateDialogHelper
					.showDialog(PermissionVerificationController.class)
					.initData(orderInfoData.getModuleKey(), "eat_product_cancel",orderInfoData)
					.setConfirmListener(new PermissionVerificationController.PermissionListener() {
						@Override
						public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData recordsData) {
							if(staffAccountData.getPermissionList().contains("eat_product_cancel")){
								cancelDish(orderInfoData);
							}else{
								CateDialogHelper.showToastDialog("您没有退菜权限！",1);
							}
						}
					});
		}
	}

	/**
	 * Offers only details with a positive count. On confirm, the details given a positive cancel
	 * quantity go to the refund dialog. allReturn stays true only if, for every detail of the
	 * order, the cancel quantity is at least the count.
	 */
	private void cancelDish(OrderInfoData orderInfoData){
		ArrayList<OrderDetailData> detailDataList = new ArrayList<>();
		for(OrderDetailData orderDetailData : orderInfoData.getOrderDetailDatas()){
			if(orderDetailData.getCount()>0){
				detailDataList.add(orderDetailData);
			}
		}
		if(detailDataList.size()>0){
			// The action code is set before the return dialog opens.
			CateSerializableManager.getInstance().setActionCode(ApplicationConfig.ACTION_CODE_CANCEL);
			CateDialogHelper.showDialog(ProductReturnController.class)
					.initOrderDetail(detailDataList, "eatIn",true)
					.setProductReturnListenner(new ProductReturnController.ProductReturnListenner() {
						@Override
						public void onConfirm() {
							ArrayList<OrderDetailData> cancelDetailDataList = new ArrayList<OrderDetailData>();
							for(OrderDetailData orderDetailData : detailDataList){
								if(orderDetailData.getApplyCancelCount()>0){
									cancelDetailDataList.add(orderDetailData);
								}
							}
							boolean allReturn = true;
							for(OrderDetailData orderDetailData : orderInfoData.getOrderDetailDatas()){
								if(orderDetailData.getCount() > orderDetailData.getApplyCancelCount()){
									allReturn = false;
								}
							}
							// If no dish was given a cancel quantity, no refund dialog opens.
							if(cancelDetailDataList.size()>0){
								CateDialogHelper.showDialog(PayEatRefundController.class)
										.initData(orderInfoData,cancelDetailDataList,allReturn);
							}
						}
					});
		}else{
			CateDialogHelper.showToastDialog("当前没有可退菜品",1);
		}
	}

	/**
	 * Refunds the whole order: each detail with a positive count gets a cancel quantity equal to
	 * its count, and allReturn is passed as true. With no selection, nothing happens.
	 */
	@FXML
	public void onOrderBack(){
		OrderInfoData orderInfoData = lvOrder.getSelectionModel().getSelectedItem();
		if(orderInfoData != null){
			ArrayList<OrderDetailData> cancelOrderDetails = new ArrayList<>();
			for(OrderDetailData orderDetailData : orderInfoData.getOrderDetailDatas()){
				if(orderDetailData != null && orderDetailData.getCount()>0){
					orderDetailData.setApplyCancelCount(orderDetailData.getCount());
					cancelOrderDetails.add(orderDetailData);
				}
			}
			CateDialogHelper.showDialog(PayEatRefundController.class).initData(orderInfoData,cancelOrderDetails,true);
			return;
		}
	}

	@FXML
	public void onProductUp(){
		// showData runs only when the pager reports that the page changed.
		if(orderInfoPageBack!=null&&orderInfoPageBack.pageUp()){
			showData();
		}
	}

	@FXML
	public void onProductDown(){
		if(orderInfoPageBack!=null&&orderInfoPageBack.pageDown()){
			showData();
		}
	}

	@FXML
	public void onClose() {
		cateApp.go2MainPane();
	}

	@FXML
	public void onFilterTime(){
		// A null result leaves the time filter unchanged. The new window only updates the label;
		// it takes effect at the next search or reload.
		CateDialogHelper.showDialog(SelectTimeController.class).setSelectTimeListener(new SelectTimeController.SelectTimeListener() {
			@Override
			public void onConfirm(ProductOfferTimeData data) {
				if(data != null){
					timeData = data;
					initCondition();
				}
			}
		});
	}

	/**
	 * Unlike the other reloads, a search shows a toast when no order matches.
	 */
	@FXML
	public void onSearch(){
		initOrder(true);
	}

	@FXML
	public void onReset(){
		// The picker, the date string and the label are all reset, because the picker's action
		// handler is what normally keeps them in step.
		datePicker.setValue(LocalDate.now());
		date = MXUtilsDateTime.getCurrentDate("yyyy-MM-dd");
		lbDate.setText(date);
		
		timeData = null;
		staffAccountData = null;
		// Checking the box also clears the staff filter through its listener, and initCondition
		// then refreshes both labels.
		cbStaffName.setSelected(true);
		tfOrderId.getTextField().clear();
		tfTakeNum.getTextField().clear();
		initCondition();//点单人默认设置为全部
		initOrder(false);
	}

	@FXML
	public void onFilterStaff(){
		CateDialogHelper.showDialog(SelectOrderPersonController.class).initData().setSelectOrderPersonLitener(new SelectOrderPersonController.SelectOrderPersonLitener() {
			@Override
			public void onConfirm(StaffAccountData accountData) {
				// Unchecking the "all" box keeps the chosen staff member in place, because
				// initCondition only clears it while the box is checked.
				if(accountData != null){
					staffAccountData = accountData;
					cbStaffName.setSelected(false);
					initCondition();
				}
			}
		});
	}
}
