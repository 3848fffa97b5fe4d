/*
 * Shows a statistics dialog that sums orders and table openings between a start and an end time.
 * Each time the dialog starts again, the start field is filled from the create time of the last
 * server-pad work record and the end field with the current time plus two minutes. initData then
 * queries orders and dining tables in that window, with ":00" seconds appended to both times, and
 * writes the counts and amounts into the labels. Clicking either time field opens a date-time
 * picker whose callback rewrites that field, re-reads both fields and recomputes. onCreate must
 * run first because it sets the resource bundle and database manager that initData reads.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.view.dialog.MXDialogController;
import com.drasatro.javafx.view.labelfield.MixunLabelField;

import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchTableData;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class EatFirstStatisticsController  extends MXDialogController {
	public static String PANE_NAME = "dialog/eat_first_statistics";
	@FXML private MixunLabelField lfStartTime; // 开始时间
	@FXML private MixunLabelField lfEndTime;		// 结束日期
	@FXML private Label lbOpenTableCount; //开台数
	@FXML private Label lbOrderPeopleCount; //	下单人数
	@FXML private Label lbGuestUnit; //客单价
	@FXML private Label lbOrderAmount; //订单金额
	@FXML private Label lbCouponAmount; //优惠金额
	@FXML private Label lbPayableAmount; //应收金额
	@FXML private Label lbOrderingPeopleCount; //开台人数
	@FXML private Label lbOrderingTableCount; //开台餐桌数
	@FXML private Label lbOrderingAmount; //开台金额
	@FXML private Label lbOrderingGuestUnit; //开台客单价
	private CateDatabaseManager cateSM;
	private String startTime;
	private String endTime;
	private ResourceBundle rb;
	
		@Override
		protected void onCreate() {
			rb  = MXUtilsResources.getDefaultResourceBundle();
			// The fields are read-only, so the times change only through the picker that onControl
			// opens on click.
			lfStartTime.getTextField().setEditable(false);
			lfEndTime.getTextField().setEditable(false);
			cateSM = CateAppManager.getInstance().getCateTableManager();
		}

		@Override
		protected void onStartRepeat() {
			
			//开始时间是本次workrecord中的serverPad的最后的数据
			lfStartTime.getTextField().setText(
					MXUtilsDateTime.date2String(
							CateAppManager.getInstance().getCateTableManager().getWorkRecordTable().findServerPadLastData().getCreateTime().getTime(), "yyyy-MM-dd HH:mm"));
			//结束时间是现在2分钟之后的时间
			lfEndTime.getTextField().setText(
					MXUtilsDateTime.date2String(
							MXUtilsDateTime.getCurrentTimestamp().getTime()+2*60*1000, "yyyy-MM-dd HH:mm"));
			lfStartTime.getTextField().setFocusTraversable(false);
			lfEndTime.getTextField().setFocusTraversable(false);
			// Both values keep the "yyyy-MM-dd HH:mm" form; initData turns "HH:mm" into "HH:mm:00"
			// before querying.
			startTime = lfStartTime.getTextField().getText().trim();
			endTime = lfEndTime.getTextField().getText().trim();
			initData(); //加载数据
		 }
		
		//初始化数据
		private void initData () {
			// Counts the people of every order in the window, including orders without a trade.
			// Later it divides orderAmount for the per-head price: 300.00 over 4 people gives
			// 75.00, and zero people shows "0.00" to avoid dividing by zero.
			int peopleCount = 0;
			//订单金额
			BigDecimal orderAmount = MXUtilsBigDecimal.getBigDecimal("0.00");
			//优惠金额
			BigDecimal couponAmount = MXUtilsBigDecimal.getBigDecimal("0.00");
			//实际金额 根据订单中实际支付的金额
			BigDecimal incomeAmount = MXUtilsBigDecimal.getBigDecimal("0.00");
			//根据时间获取所有订单
			for (OrderInfoData o : cateSM.getOrderInfoTable().getOrderInfoByTime(String.format("%s:00", startTime), String.format("%s:00", endTime))) {
				// Only orders with a non-zero trade id add to the amounts. Orders with trade id 0
				// still count toward people and the table count, which is the size of the same
				// order query run again.
				if (o.getTradeId() != 0) {
					orderAmount = orderAmount.add(cateSM.getOrderTradeTable().findDataById(o.getTradeId()).getPayableAmount());
					// The discount total is the trade's coupon amount plus its order discount
					// amount. The trade row is looked up again for each field.
					couponAmount = couponAmount.add(cateSM.getOrderTradeTable().findDataById(o.getTradeId()).getOrderCouponAmount()).add(cateSM.getOrderTradeTable().findDataById(o.getTradeId()).getOrderDiscountAmount());
					incomeAmount = incomeAmount.add(cateSM.getOrderTradeTable().findDataById(o.getTradeId()).getIncomeAmount());
				}
					
				peopleCount+=o.getPeopleCount(); //统计就餐人数
			}
			
				//餐桌数 根据时间获取的订单数
				lbOpenTableCount.setText(String.format(rb.getString("format_tiemce"), cateSM.getOrderInfoTable().getOrderInfoByTime(String.format("%s:00", startTime),String.format("%s:00", endTime)).size()));
				//就餐人数
				lbOrderPeopleCount.setText(String.format(rb.getString("format_person"), peopleCount));
				//客单价
				lbGuestUnit.setText(String.format(rb.getString("format_rmb"), peopleCount==0?"0.00":MXUtilsBigDecimal.bigDecimal2String_2(MXUtilsBigDecimal.getBigDecimal(String.valueOf(orderAmount.doubleValue()/peopleCount)))));
				//优惠金额
				lbCouponAmount.setText(String.format(rb.getString("format_rmb"), couponAmount));
				//订单金额
				lbOrderAmount.setText(String.format(rb.getString("format_rmb"), orderAmount));
				//应收金额
				lbPayableAmount.setText(String.format(rb.getString("format_rmb"), incomeAmount));
				
				// This second section is driven by tables whose dining time falls in the window,
				// not by orders. It totals each table's order people and order-detail amounts, and
				// the per-head price is their quotient, rounded to two places.
				int diningPeopleCount= 0;//统计开台人数 根据餐桌
				BigDecimal diningOrderAmount = MXUtilsBigDecimal.getBigDecimal("0.00"); //开台金额
				for (SubbranchTableData s :cateSM.getSubbranchTableTable().findDataByDining(String.format("%s:00", startTime), String.format("%s:00", endTime))) {
					// Each table is resolved to its order through orderId, so a table must point
					// to an existing order.
					diningPeopleCount+=cateSM.getOrderInfoTable().findDataById(s.getOrderId()).getPeopleCount();
					diningOrderAmount = diningOrderAmount.add(OrderInfoData.getAllAmountWithPrivilege(cateSM.getOrderDetailTable().findDataListByOrderId(s.getOrderId())));
				}
				
				//开台 根据时间 餐桌的开始时间
				//开台人数
				lbOrderingPeopleCount.setText(String.format(rb.getString("format_person"), diningPeopleCount));
				//餐桌数
				lbOrderingTableCount.setText(String.format(rb.getString("format_tables"), cateSM.getSubbranchTableTable().findDataByDining(String.format("%s:00", startTime), String.format("%s:00", endTime)).size()));
				//开台金额
				lbOrderingAmount.setText(String.format(rb.getString("format_rmb"), diningOrderAmount));
				//开台客单价=开台金额 / 开台人数 
				lbOrderingGuestUnit.setText(String.format(rb.getString("format_rmb"), diningPeopleCount==0?"0.00":MXUtilsBigDecimal.bigDecimal2String_2(MXUtilsBigDecimal.getBigDecimal(String.valueOf(diningOrderAmount.doubleValue()/diningPeopleCount)))));
				
		}
		
		 @Override
		 protected void onControl() {
				// Both the label field and its inner text field get handlers, so a click on either
				// part opens the picker.
				lfStartTime.setOnMouseClicked(event -> {
					setTime(lfStartTime);
				});
				lfStartTime.getTextField().setOnMouseClicked(event -> {
					setTime(lfStartTime);
				});

				lfEndTime.setOnMouseClicked(event -> {
					setTime(lfEndTime);
				});
				lfEndTime.getTextField().setOnMouseClicked(event -> {
					setTime(lfEndTime);
				});
		}
		 
		 //设置时间
		 private void setTime(MixunLabelField time) {
			 // The picker opens over this dialog. The chosen time is written to the given field at
			 // minute precision, then both fields are read back, so changing one time keeps the
			 // other's current value before the totals are rebuilt.
			 CateDialogHelper.showDialog(DateTimePickerController.class, getDialog()).setOnDateTimePickerListener(new DateTimePickerController.DateTimePickerListener() {
									@Override
									public void onGetTime(Calendar calendar) {
					 
					                    time.getTextField().setText(
					                    		MXUtilsDateTime.date2String(calendar.getTime().getTime(), "yyyy-MM-dd HH:mm"));
					                    startTime = lfStartTime.getTextField().getText().trim();
					                    endTime = lfEndTime.getTextField().getText().trim();
					                    initData(); //重新加在数据
									}
							 
			 });
			 
		 }
		
		@FXML
		public void onPrint() {
			
		}
		
		@FXML
		public void onCancel() {
			close();
		}
}
