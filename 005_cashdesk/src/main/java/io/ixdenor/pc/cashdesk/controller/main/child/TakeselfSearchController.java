/*
 * Lets staff search self-pickup orders for one day and page through them as cells in a flow pane.
 * initOrder combines the date, an hour window from two sliders, a time-mode toggle (created time
 * or booking time), the status radio buttons, the order id and the phone into one table query. The
 * matching orders get their details attached, are sorted and are handed to a PageBack, whose
 * current page feeds the cell manager. Slider, date-picker and toggle listeners are added on each
 * onStartRepeat and removed before the pane is left, either through close or through an order cell
 * click.
 */
package io.ixdenor.pc.cashdesk.controller.main.child;

import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.cell.MXPaneCellManager;
import com.drasatro.javafx.config.MXAppConfig;
import com.drasatro.javafx.core.MXController;

import io.ixdenor.pc.cashdesk.controller.flowcell.TakeselfOrderCellController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.PageBack;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.view.TextFieldIntegerImagePane;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Slider;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;

/**
 * 自助订单查询
 */
public class TakeselfSearchController extends MXController {
	/**控制器名字*/
	public static String PANE_NAME = "main/child/takeself_search";

	@FXML
	private HBox hboxClose;
	/**上翻页*/
	@FXML
	private Button btnProductUp;
	/**下翻页*/
	@FXML
	private Button btnProductDown;

	/**
	 * Shared application manager. db is its table manager and serves the order-info query, while
	 * order details are fetched through cateApp again.
	 */
	private CateAppManager cateApp;
	private CateDatabaseManager db;

	/**日期 */
	@FXML
	private Label lbDate;
	@FXML
	private Label lbTime;
	/**开始时间*/
	private String startTime = "00:00";
	/**结束时间*/
	private String endTime = "24:00";
	
	/**日期*/
	private String date;
	 /**订单号*/
	@FXML
	private TextFieldIntegerImagePane tfOrderId;
	/**电话号码*/
	@FXML
	private TextFieldIntegerImagePane tfPhone;
	@FXML
	private DatePicker datePicker;
	@FXML
	private FlowPane flowContent;
	/**
	 * Renders the current page of orders as takeself_order_flow_cell panes in flowContent. It is
	 * created in onCreate together with the click handler that opens an order.
	 */
	private MXPaneCellManager<OrderInfoData> flowCellManager;
	
	@FXML
	private Slider sliderStart, sliderEnd;
	
	/**该日期订单总详情*/
	private ArrayList<OrderInfoData> orderInfoDatas;
	
	/**当前显示的第几页，总订单*/
	private PageBack<OrderInfoData> orderInfoPageBack;
	/**最大商品单数*/
	private int MAX_ORDER_INFO_NUM = 45;
	
	/**
	 * Built once in onCreate and attached or detached as a set by addControlListener and
	 * removeAllControlListener, so these same instances must be kept for removal to work.
	 */
	private ChangeListener<Number> sliderStartListener,sliderEndListener;
	private ChangeListener<Boolean> datePickerListener;
	private ChangeListener<Toggle> DateListener;
	
	//下订单时间，预定时间订单
	@FXML
	private ToggleButton tbCreateTime, tbBookingTime;
	/**
	 * Created in onCreate. While DateListener is attached, one of its two time-mode toggles stays
	 * selected.
	 */
	private ToggleGroup timeGroup;
	
	//全部，带付款，带取餐，待备餐，被拒绝
	@FXML
	private RadioButton rbAll, rbWaitPay, rbPaid, rbWaitTake, rbWaitList, rbCancel, rbRehuse,rbTaked;
	/**
	 * Every status button except rbWaitPay and rbPaid carries its status value as user data, and
	 * initOrder reads that as the status filter.
	 */
	private ToggleGroup orderStatusGroup;
					
	@Override
	protected void onCreate() {
		/**根据屏幕分辨率设置相应的订单数量*/
		int x = (int) MXAppConfig.getScreenWidth();
		int y = (int) MXAppConfig.getScreenHeight();
		switch (String.format("s%sx%s", x, y)) {
			case "s1024x768":
				MAX_ORDER_INFO_NUM = 32;
				break;
			case "s1280x800":
				MAX_ORDER_INFO_NUM = 40;
				break;
			case "s1280x1024":
				MAX_ORDER_INFO_NUM = 40;
				break;
			case "s1360x768":
				MAX_ORDER_INFO_NUM = 40;
				break;
			case "s1366x768":
				MAX_ORDER_INFO_NUM = 40;
				break;
	
			default:
				break;
		}
		orderInfoDatas = new ArrayList<>();
		cateApp = CateAppManager.getInstance();
		db = cateApp.getCateTableManager();
		
		// Starts on today's date. date is the yyyy-MM-dd string that initOrder joins with the hour
		// strings.
		date = MXUtilsDateTime.getCurrentDate("yyyy-MM-dd");
		lbDate.setText(date);
		
		timeGroup = new ToggleGroup();
		tbCreateTime.setToggleGroup(timeGroup);
		tbBookingTime.setToggleGroup(timeGroup);
		
		orderStatusGroup = new ToggleGroup();
		rbAll.setToggleGroup(orderStatusGroup);
		rbWaitPay.setToggleGroup(orderStatusGroup);
		rbPaid.setToggleGroup(orderStatusGroup);
		rbWaitTake.setToggleGroup(orderStatusGroup);
		rbWaitList.setToggleGroup(orderStatusGroup);
		rbRehuse.setToggleGroup(orderStatusGroup);
		rbCancel.setToggleGroup(orderStatusGroup);
		rbTaked.setToggleGroup(orderStatusGroup);
		rbTaked.setUserData(ApplicationConfig.DELIVER_STATUS_COMPLETE);
		rbWaitTake.setUserData(ApplicationConfig.DELIVER_STATUS_HAVE_ORDERED);
		rbWaitList.setUserData(ApplicationConfig.DELIVER_STATUS_WAITING_LIST);
		rbRehuse.setUserData(ApplicationConfig.DELIVER_STATUS_REFUSE_ORDERED);
		rbCancel.setUserData(ApplicationConfig.DELIVER_STATUS_CANCEL);
		rbAll.setUserData("%");
		rbAll.setSelected(true);
		
		// Fills startTime, endTime and the period label from the sliders' starting positions,
		// before any listener is attached.
		getHour(sliderStart.getValue(), sliderEnd.getValue());
		
		flowCellManager = new MXPaneCellManager<>(flowContent, "flowcell/takeself_order_flow_cell", new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				// Each cell node holds its cell controller as user data, and that controller gives
				// back the order the cell shows.
				TakeselfOrderCellController controller = (TakeselfOrderCellController) ((Node) event.getSource()).getUserData();
				OrderInfoData orderInfoData = controller.getData();
				// Switches to the order info pane and gives it the order and this pane's name as
				// its back target. The listeners are then detached because this pane is being
				// left.
				CateAppManager.getInstance().initRootPaneByFxmlName(OrderInfoController.PANE_NAME);
				MXController.getController(OrderInfoController.class).setOrderInfoData(orderInfoData,null);
				MXController.getController(OrderInfoController.class).setBackPane(PANE_NAME);
				removeAllControlListener();
			}
		});
		
		// Accepts a move only while the start hour stays below the end hour. Otherwise the slider
		// is set back to its old value, which fires this listener once more.
		sliderStartListener=new ChangeListener<Number>() {
			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
				if (isIegal()) {
					getHour(sliderStart.getValue(), sliderEnd.getValue());
				}else {
					if (oldValue!=null) {
						sliderStart.setValue(oldValue.doubleValue());
					}
				}
			}
		};
		sliderEndListener=new ChangeListener<Number>() {
			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
				if (isIegal()) {
					getHour(sliderStart.getValue(), sliderEnd.getValue());
				}else {
					if (oldValue!=null) {
						sliderEnd.setValue(oldValue.doubleValue());
					}
				}
			}
		};
		// Lets the date picker take part in layout only while its popup is showing.
		datePickerListener=new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				datePicker.setManaged(newValue);		
			}
		};
		// Re-selects the previous toggle when a click would leave the time group with nothing
		// selected.
		DateListener=new ChangeListener<Toggle>() {
			@Override
			public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
				if (newValue==null&&oldValue!=null) {
					oldValue.setSelected(true);
				}	
			}
		};
	}

	/**根据时间滑动条的位置计算开始、结束时间并显示时段*/
	private void getHour(double startValue, double endValue)
	{
		// The cast applies to startValue before the multiply, so the fraction is dropped first:
		// 37.9 becomes 37, and 37 * 6 / 25 = 8 in integer division, giving "08:00". A value of 100
		// gives 24 and "24:00". Hours below 10 get a leading zero.
		int shour = (int) startValue * 6 / 25;
		if(shour < 10){
			startTime = String.format("0%d:00", shour);
		}else{
			startTime = String.format("%d:00", shour);						
		}
		int ehour = (int) endValue * 6 / 25;
		if(ehour < 10){
			endTime = String.format("0%d:00", ehour);
		}else{
			endTime = String.format("%d:00", ehour);
		}
		
		lbTime.setText(String.format("时段:%s-%s", startTime, endTime));						
	}

	/**判断时间滑动条的出事位置是否合理*/
	private boolean isIegal(){
		// Uses the same hour mapping as getHour, so equal hours count as illegal. For example,
		// slider values 50 and 52 both map to hour 12, and the move is rejected.
		int shour = (int) sliderStart.getValue() * 6 / 25;
		int ehour = (int) sliderEnd.getValue() * 6 / 25;
		
		if (shour>=ehour) {
			return false;
		}
		
		return true;
	}
	

	@Override
	protected void onControl() {
		// Picking a date only updates date and its label. The order list changes on the next
		// search, reset or return to this pane.
		datePicker.setOnAction(new EventHandler<ActionEvent>() {
			
			@Override
			public void handle(ActionEvent event) {
				if(datePicker.getValue() != null)
				{
					date = datePicker.getValue().toString();
					lbDate.setText(date);
				}
					
			}
		});
		
		hboxClose.setOnMouseClicked(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
					onClose();
			}
		});
		
	}
	/**
	 * Called from onStartRepeat, and each call adds the listeners again. Every entry therefore has
	 * to be matched by removeAllControlListener before the pane is left, as onClose and the cell
	 * click handler do.
	 */
	private void addControlListener(){
		sliderStart.valueProperty().addListener(sliderStartListener);
		sliderEnd.valueProperty().addListener(sliderEndListener);
		datePicker.showingProperty().addListener(datePickerListener);
		timeGroup.selectedToggleProperty().addListener(DateListener);
		
	}
	private void removeAllControlListener(){
		sliderStart.valueProperty().removeListener(sliderStartListener);
		sliderEnd.valueProperty().removeListener(sliderEndListener);
		datePicker.showingProperty().removeListener(datePickerListener);
		timeGroup.selectedToggleProperty().removeListener(DateListener);
	}
	
	protected void onStart() {
		// Selects created-time mode, which makes initOrder use the created-time query.
		tbCreateTime.setSelected(true);
	}
	@Override
	protected void onStartRepeat() {
		addControlListener();
		initOrder(false);
	}
	/**关闭订单查询界面，返回主界面*/
	@FXML
	public void onClose() {
		removeAllControlListener();
		cateApp.go2MainPane();
	}
	/**下翻页，订单*/
	@FXML
	public void onProductDown() {
		// showData reloads the cells from the PageBack's target page.
		if(orderInfoPageBack.pageDown()){
			showData();
		}
	}
	
	/**上翻页，订单*/
	@FXML
	public void onProductUp() {
		if(orderInfoPageBack.pageUp()){
			showData();						
		}
	}
	
	
	
	/**查询，可查所有订单，根据订单状态，根据时间*/
	@FXML
	public void onSearch()
	{
			// Unlike the silent loads from onStartRepeat and onReset, this one shows a toast when
			// nothing is found.
			initOrder(true);			
	}
	
	/**初始化当前日期的订单*/
	private void initOrder(boolean isShowMesaage) {
		String startDate, endDate;
		// Builds the "date HH:00:00" bounds: startTime "08:00" gives "<date> 08:00:00", and the
		// end bound can be "<date> 24:00:00".
		startDate = String.format("%s %s:00", date, startTime);
		endDate = String.format("%s %s:00", date, endTime);
		//当选择全部时的状态，“%”表示现实所有状态下的订单
		long orderId = 0L;
		String phone = tfPhone.getTextField().getText().trim();
		if (!tfOrderId.getTextField().getText().trim().isEmpty()) {
			try {
				// A non-numeric id shows a toast and returns before the list is cleared, so the
				// current results stay on screen.
				orderId=Long.valueOf(tfOrderId.getTextField().getText().trim());
			} catch (NumberFormatException e) {
				CateDialogHelper.showToastDialog("订单号无效", 1);
				return;
			}
		}
		orderInfoDatas.clear();
		
		// Created-time mode uses findTakeSelfDataListByOrder and booking-time mode uses
		// findTakeSelfDataList. Each takes a status filter and then a pay-status filter, with "%"
		// for either meaning any. If neither toggle is selected, the cleared list stays empty.
		if (tbCreateTime.isSelected()) {
			if (rbAll.isSelected()) {
				orderInfoDatas = db.getOrderInfoTable().findTakeSelfDataListByOrder(startDate, endDate, "%","%",orderId,phone);
			}else if (rbWaitPay.isSelected()) {
				orderInfoDatas = db.getOrderInfoTable().findTakeSelfDataListByOrder(startDate, endDate, "%",String.valueOf(ApplicationConfig.PAY_STATUS_NOT_PAY),orderId,phone);
			}else if (rbPaid.isSelected()) {
				orderInfoDatas = db.getOrderInfoTable().findTakeSelfDataListByOrder(startDate, endDate, "%",String.valueOf(ApplicationConfig.PAY_STATUS_COMPLETE_PAY),orderId,phone);
			}else {
				// The remaining status buttons send their user data as the status filter and
				// accept any pay status.
				orderInfoDatas = db.getOrderInfoTable().findTakeSelfDataListByOrder(startDate, endDate, orderStatusGroup.getSelectedToggle().getUserData().toString(),"%",orderId,phone);
			}
		}else if (tbBookingTime.isSelected()) {
			if (rbAll.isSelected()) {
				orderInfoDatas = db.getOrderInfoTable().findTakeSelfDataList(startDate, endDate, "%","%",orderId,phone);
			}else if (rbWaitPay.isSelected()) {
				orderInfoDatas = db.getOrderInfoTable().findTakeSelfDataList(startDate, endDate, "%",String.valueOf(ApplicationConfig.PAY_STATUS_NOT_PAY),orderId,phone);
			}else if (rbPaid.isSelected()) {
				orderInfoDatas = db.getOrderInfoTable().findTakeSelfDataList(startDate, endDate, "%",String.valueOf(ApplicationConfig.PAY_STATUS_COMPLETE_PAY),orderId,phone);
			}else {
				orderInfoDatas = db.getOrderInfoTable().findTakeSelfDataList(startDate, endDate, orderStatusGroup.getSelectedToggle().getUserData().toString(),"%",orderId,phone);
			}
			
			
		}
		
		// Each order gets its real details from the detail table. Every detail, including nested
		// package details, is then pointed back at this order.
		for(OrderInfoData orderInfoData: orderInfoDatas)
		{
			//查询订单的明细
			orderInfoData.setOrderDetailDatas(cateApp.getCateTableManager().getOrderDetailTable().getRealOrderDetailByOrderId(orderInfoData.getId()));
			//重新建立订单和明细之间的关系
			for(OrderDetailData orderDetailData: orderInfoData.getOrderDetailDatas())
			{
				orderDetailData.setOrderInfoData(orderInfoData);
				if(orderDetailData.getOrderDetailDatas().size() > 0)
				{
					for(OrderDetailData packageDetailData: orderDetailData.getOrderDetailDatas())
						packageDetailData.setOrderInfoData(orderInfoData);
				}
			}
		}
		// Sorts by OrderInfoData's natural ordering.
		Collections.sort(orderInfoDatas);
		if(orderInfoDatas.size() == 0){
			if (isShowMesaage) {
				CateDialogHelper.showToastDialog("暂无数据", 1);
			}
		}

		// A new PageBack is built for every query, using the resolution-based page size and the
		// two page buttons.
		orderInfoPageBack = new PageBack<OrderInfoData>(MAX_ORDER_INFO_NUM, btnProductUp, btnProductDown);
		showData();
	}

	private void showData(){
		// Passes the whole result list to the PageBack each time and shows its target page.
		orderInfoPageBack.initPageData(orderInfoDatas);
		flowCellManager.initDatas(orderInfoPageBack.target);
	}

	/**重置，所有状态全部选择，时段重置为默认，日期重置为当天*/
	@FXML
	public void onReset()
	{
		// The sliders are moved back to their full range together with the time strings.
		rbAll.setSelected(true);
		tbCreateTime.setSelected(true);
		sliderStart.setValue(sliderStart.getMin());
		sliderEnd.setValue(sliderEnd.getMax());
		startTime = "00:00";
		endTime = "24:00";			
		datePicker.setValue(LocalDate.now());
		date = MXUtilsDateTime.getCurrentDate("yyyy-MM-dd");
		lbDate.setText(date);
		tfOrderId.getTextField().clear();
		tfPhone.getTextField().clear();
		lbTime.setText(String.format("时段:%s-%s", startTime, endTime));
		// Reloads without the no-data toast.
		initOrder(false);
	}
	/**datePicker点击事件*/
	@FXML
	public void onDate(){
		if (!datePicker.isShowing()) {
			datePicker.show();
		}
	}
}
