/*
 * Drives the takeout order search pane: the user picks a day, an hour window on two sliders, a
 * creation-time or delivery-time basis, an order status and an optional order number and phone.
 * The matching orders are loaded from the order table, linked to their detail rows, sorted and
 * shown page by page as clickable cells. onCreate builds the toggle groups, the cell manager and
 * the listener objects. onStartRepeat attaches the listeners and runs a silent search, and both
 * closing and opening an order detach them, so the next start does not attach them twice. The date
 * and hour strings held in fields are shared between the listeners and initOrder, which turns them
 * into the query bounds.
 */
package io.ixdenor.pc.cashdesk.controller.main.child;

import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.cell.MXPaneCellManager;
import com.drasatro.javafx.config.MXAppConfig;
import com.drasatro.javafx.core.MXController;

import io.ixdenor.pc.cashdesk.controller.flowcell.TakeoutOrderCellController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.PageBack;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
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

public class TakeoutSearchController extends MXController {

	public static String PANE_NAME = "main/child/takeout_search";
	@FXML
	private HBox hboxClose;
	@FXML
	private Button btnProductUp;
	@FXML
	private Button btnProductDown;

	private CateAppManager cateApp;
	private CateDatabaseManager db;
	@FXML
	private Label lbDate;
	@FXML
	private Label lbTime;
	/**
	 * Hour strings that initOrder appends to date; getHour rewrites them from the sliders and
	 * onReset restores these defaults.
	 */
	private String startTime="00:00", endTime="24:00";
	private String date;
	@FXML
	private TextFieldIntegerImagePane tfOrderId;
	@FXML
	private TextFieldIntegerImagePane tfPhone;
	@FXML
	private DatePicker datePicker;
	@FXML
	private FlowPane flowContent;
	private MXPaneCellManager<OrderInfoData> flowCellManager;
	@FXML
	private Slider sliderStart;
	@FXML
	private Slider sliderEnd;

	private ArrayList<OrderInfoData> orderInfoDatas;
	private PageBack<OrderInfoData> orderInfoPageBack;
	
	/**
	 * Orders per page; onCreate lowers it for some smaller screens.
	 */
	private int MAX_ORDER_INFO_NUM = 45;

	private ChangeListener<Number> sliderStartListener,sliderEndListener;
	private ChangeListener<Boolean> datePickerListener;
	private ChangeListener<Toggle> DateListener;

	@FXML
	private ToggleButton tbCreateTime,tbSendTime;
	private ToggleGroup timeGroup;
	
	@FXML
	private RadioButton rbAll,rbWaitList,rbComfrim,rbComplete,rbRehuse,rbCancel;
	private ToggleGroup orderStatusGroup;
	
	@Override
	protected void onCreate() {
	
		int screenWidth = (int) MXAppConfig.getScreenWidth();
		int screenHeight = (int) MXAppConfig.getScreenHeight();
		// The key joins width and height, so a 1366 by 768 screen gives "s1366x768" and a page of
		// 40; any size not listed keeps 45.
		switch (String.format("s%sx%s", screenWidth,screenHeight)) {
		case "s1024x768":
			MAX_ORDER_INFO_NUM=32;
			break;
		case "s1280x800":case "s1280x1024":case "s1366x768":case "s1360x768":
			MAX_ORDER_INFO_NUM=40;
			break;
		default:
			break;
		}
		
		orderInfoDatas = new ArrayList<OrderInfoData>();
		cateApp= CateAppManager.getInstance();
		db = cateApp.getCateTableManager();
		date=MXUtilsDateTime.getCurrentDate("yyyy-MM-dd");
		lbDate.setText(date);
		timeGroup=new ToggleGroup();
		tbCreateTime.setToggleGroup(timeGroup);
		tbSendTime.setToggleGroup(timeGroup);
		
		// The order in which the radio buttons join this group sets their index in getToggles, and
		// initOrder passes that index to the query as the status: rbAll is 0, rbWaitList 1,
		// rbComfrim 2, rbRehuse 3, rbComplete 4 and rbCancel 5. Reordering these calls changes
		// what each button searches for.
		orderStatusGroup=new ToggleGroup();
		rbAll.setToggleGroup(orderStatusGroup);
		rbWaitList.setToggleGroup(orderStatusGroup);
		rbComfrim.setToggleGroup(orderStatusGroup);
		rbRehuse.setToggleGroup(orderStatusGroup);
		rbComplete.setToggleGroup(orderStatusGroup);
		rbCancel.setToggleGroup(orderStatusGroup);
		rbAll.setSelected(true);
		// Fills startTime, endTime and the period label from the sliders' initial positions.
		getHour(sliderStart.getValue(), sliderEnd.getValue());
		
		flowCellManager=new MXPaneCellManager<OrderInfoData>(flowContent, "flowcell/takeout_order_flow_cell", new EventHandler<MouseEvent>() {

			@Override
			public void handle(MouseEvent event) {
				// Each cell node carries its controller as user data, which is how the clicked
				// order is found.
				TakeoutOrderCellController controller=(TakeoutOrderCellController) ((Node)event.getSource()).getUserData();
				
				OrderInfoData orderInfoData=controller.getData();
				CateAppManager.getInstance().initRootPaneByFxmlName(OrderInfoController.PANE_NAME);
				MXController.getController(OrderInfoController.class).setOrderInfoData(orderInfoData,null);
				MXController.getController(OrderInfoController.class).setBackPane(PANE_NAME);
				// Listeners come off here because leaving for the order pane bypasses onClose, and
				// onStartRepeat adds them again on return.
				removeAllControlListener();
			}
		});
		
		sliderStartListener=new ChangeListener<Number>() {
			@Override
			public void changed(ObservableValue<? extends Number> observable,
					Number oldValue, Number newValue) {
		        	// A move that leaves the start hour not below the end hour is undone by
		        	// setting the slider back to its old value. That set fires this listener again
		        	// with the old value, which passes the check and refreshes the label.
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
			public void changed(ObservableValue<? extends Number> observable,
					Number oldValue, Number newValue) {
	        	if (isIegal()) {
	        		getHour(sliderStart.getValue(), sliderEnd.getValue());
	        	}else {
	        		if (oldValue!=null) {
	        			sliderEnd.setValue(oldValue.doubleValue());
					}
				}
			}
		};
		
		//添加change监听
		datePickerListener=new ChangeListener<Boolean>() {

			@Override
			public void changed(ObservableValue<? extends Boolean> observable,
					Boolean oldValue, Boolean newValue) {
				// The picker takes layout space only while its popup is open.
				datePicker.setManaged(newValue);
			}
		};
		
		DateListener=new ChangeListener<Toggle>() {
			@Override
			public void changed(ObservableValue<? extends Toggle> observable,
					Toggle oldValue, Toggle newValue) {
				// Clicking the selected toggle button would leave the group empty; reselecting the
				// old one keeps one time basis chosen while this listener is attached.
				if (newValue==null&&oldValue!=null) {
					oldValue.setSelected (true );
				}
			}
		};
	}
	
	private void getHour(double startValue,double endValue){
		// The cast binds to the slider value before the arithmetic, so the fraction is dropped
		// first and the rest is integer division: 37.9 becomes 37, then 222/25 = 8, giving
		// "08:00"; a value of 100 gives 24 and "24:00".
		int shour=(int)startValue*6/25;
		if (shour<10) {
    		startTime=String.format("0%d:00",shour);
		}else {
			startTime=String.format("%d:00",shour);
		}
		int ehour=(int)endValue*6/25;
		if (ehour<10) {
    		endTime=String.format("0%d:00",ehour);
		}else {
			endTime=String.format("%d:00",ehour);
		}
		lbTime.setText(String.format("时段:%s-%s", startTime,endTime));
	}

	private boolean isIegal(){
		// Same hour mapping as getHour; equal hours count as invalid, so the window spans at least
		// one hour.
		int shour=(int)sliderStart.getValue()*6/25;
		int ehour=(int)sliderEnd.getValue()*6/25;
		if (shour<ehour) {
			return true;
		}else {
			return false;
		}
	}
	
	@Override
	protected void onControl() {

		datePicker.setOnAction(new EventHandler<ActionEvent>() {
			public void handle(ActionEvent t) {
				// An action with no value is ignored; LocalDate.toString gives yyyy-MM-dd, the
				// same shape as the date set in onCreate.
				if (datePicker.getValue()==null) {
					return;
				}
				date=datePicker.getValue().toString();
				lbDate.setText(date);
			}
		});
		
		hboxClose.setOnMouseClicked(new EventHandler<MouseEvent>() {

			@Override
			public void handle(MouseEvent event) {
				onClose();
			}
		});
	}

	private void addControlListener(){
		//添加time监听
		sliderStart.valueProperty().addListener(sliderStartListener);
		sliderEnd.valueProperty().addListener(sliderEndListener);
		//添加change监听
		datePicker.showingProperty().addListener(datePickerListener);
		//add ToggleListener
		timeGroup.selectedToggleProperty().addListener(DateListener);
	}

	private void removeAllControlListener(){
		//移除time监听
		sliderStart.valueProperty().removeListener(sliderStartListener);
		sliderEnd.valueProperty().removeListener(sliderEndListener);
		//移除change监听
		datePicker.showingProperty().removeListener(datePickerListener);
		
		//移除ToggleListener
		timeGroup.selectedToggleProperty().removeListener(DateListener);
	}

	
	protected void onStart() {
		// Creation time is the default basis for the query.
		tbCreateTime.setSelected(true);
	}
	@Override
	protected void onStartRepeat() {
		addControlListener();
		
		// false keeps the empty-result toast quiet on the automatic search.
		initOrder(false);
	}
	
	@FXML
	public void onClose(){
		removeAllControlListener();
		cateApp.go2MainPane();
	}

	@FXML
	public void onProductDown(){
		// pageDown reports whether the page moved, and the cells are redrawn only then.
		if (orderInfoPageBack.pageDown()) {
			showData();
		}
		
	}
	@FXML
	public void onProductUp(){
		if (orderInfoPageBack.pageUp()) {
			showData();
		}
		
	}

	@FXML
	public void onSearch(){
		initOrder(true);
	}
	
	private void initOrder(boolean isShowMesaage){
		// With the default hours these bounds run from the chosen day's 00:00:00 to its 24:00:00.
		String startDate=String.format("%s %s:00", date,startTime);
		String endDate=String.format("%s %s:00", date,endTime);
		long orderId=0;
		String phone=tfPhone.getTextField().getText().trim();
		// orderId stays 0 when the field is blank; a number too long for a long stops the search.
		if (!tfOrderId.getTextField().getText().trim().isEmpty()) {
			try {
				orderId=Long.valueOf(tfOrderId.getTextField().getText().trim());
			} catch (NumberFormatException e) {
				CateDialogHelper.showToastDialog("订单号无效", 1);
				return;
			}
		}
		
		// The list is reassigned below; if neither time button is selected, the cleared list stays
		// and nothing is shown.
		orderInfoDatas.clear();
		if (tbCreateTime.isSelected()) {
			orderInfoDatas=db.getOrderInfoTable().findTakeoutDataByCreateTime(startDate, endDate,orderStatusGroup.getToggles().indexOf(orderStatusGroup.getSelectedToggle()),orderId,phone);
		}else if (tbSendTime.isSelected()) {
			orderInfoDatas=db.getOrderInfoTable().findTakeoutDataByBookingTime(startDate, endDate,orderStatusGroup.getToggles().indexOf(orderStatusGroup.getSelectedToggle()),orderId,phone);
		}

		for (OrderInfoData orderInfoData : orderInfoDatas) {
			
			// Each order gets its detail rows, and every detail, as well as each item nested in a
			// package detail, is pointed back at the order.
			orderInfoData.setOrderDetailDatas(cateApp.getCateTableManager().getOrderDetailTable().getRealOrderDetailByOrderId(orderInfoData.getId()));
			for (OrderDetailData orderDetailData : orderInfoData.getOrderDetailDatas()) {
				orderDetailData.setOrderInfoData(orderInfoData);
				if (orderDetailData.getOrderDetailDatas().size()>0) {
					for (OrderDetailData packageDetailData : orderDetailData.getOrderDetailDatas()) {
						packageDetailData.setOrderInfoData(orderInfoData);
					}
				}
				
			}
			
		}
		// Uses the natural ordering of OrderInfoData.
		Collections.sort(orderInfoDatas);
		if (orderInfoDatas.size()==0&&isShowMesaage) {
			
			CateDialogHelper.showToastDialog("暂无数据", 1);
		}

		// A fresh pager per search, bound to the page size and the up and down buttons; showData
		// hands it the full list and displays its target slice.
		orderInfoPageBack=new PageBack<OrderInfoData>(MAX_ORDER_INFO_NUM, btnProductUp, btnProductDown);
		showData();
	}
	
	private void showData() {
		orderInfoPageBack.initPageData(orderInfoDatas);
		flowCellManager.initDatas(orderInfoPageBack.target);
	}
	
	@FXML
	public void onReset(){
		
		rbAll.setSelected(true);
		tbCreateTime.setSelected(true);
		// The period strings and label are written directly below rather than through getHour.
		sliderStart.setValue(sliderStart.getMin());
		sliderEnd.setValue(sliderEnd.getMax());
		startTime="00:00";
    	endTime="24:00";
		datePicker.setValue(LocalDate.now());
		date=MXUtilsDateTime.getCurrentDate("yyyy-MM-dd");
		lbDate.setText(date);
		tfOrderId.getTextField().clear();
		tfPhone.getTextField().clear();
		lbTime.setText(String.format("时段:%s-%s", startTime,endTime));
		initOrder(false);
	}
	
	@FXML
	public void onDate(){
		// The popup is opened only when it is closed.
		if (!datePicker.isShowing()) {
			datePicker.show();
		}
	}
}
