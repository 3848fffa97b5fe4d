/*
 * Lets the user pick a start and end time of day with four TimePane spinners, holding each end as
 * a Calendar. Each time the dialog opens, both calendars are reset to now. Typed text and the
 * plus/minus buttons update the calendars, and setTime copies their hour and minute back into the
 * int fields and the text fields. onSure accepts only when start is strictly before end, then
 * closes and passes both calendars to the registered listener.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.view.TimePane;

import java.util.Calendar;

import javafx.fxml.FXML;

/**
 * 点餐时间段选择可视化界面
 */
public class TakeselfTimeBucketController extends MXDialogController {
	//xml文件
	public static String PANE_NAME = "dialog/takeself_time_bucket";
	
	@FXML private TimePane tpStartHour;
	@FXML private TimePane tpStartMinute;
	@FXML private TimePane tpEndHour;
	@FXML private TimePane tpEndMinute;

	/**
	 * Hour and minute mirrors of the calendars, refreshed by setTime; the text listeners write
	 * them first and then hand them to inputTime.
	 */
	private int startHour;
	private int startMinute;
	private int endHour;
	private int endMinute;
	private Calendar startCalendar;
	private Calendar endCalendar;
	
	private TimeBucketConfirmListener timeBucketConfirmListener;

	@Override
	protected void onStartRepeat() {
		// Both begin at the current moment, so start equals end and onSure rejects until one of
		// them is moved.
		startCalendar = Calendar.getInstance();
		endCalendar = Calendar.getInstance();
		setTime();
	}

	private void setTime(){
		startHour = startCalendar.get(Calendar.HOUR_OF_DAY);
		endHour = endCalendar.get(Calendar.HOUR_OF_DAY);
		startMinute = startCalendar.get(Calendar.MINUTE);
		endMinute = endCalendar.get(Calendar.MINUTE);
		// Writing the fields fires the onControl text listeners for any field whose text changes;
		// the values they parse equal the calendars' own, so inputTime leaves the calendars as
		// they are.
		tpStartHour.getTextField().setText(String.valueOf(startHour));
		tpStartMinute.getTextField().setText(String.valueOf(startMinute));
		tpEndHour.getTextField().setText(String.valueOf(endHour));
		tpEndMinute.getTextField().setText(String.valueOf(endMinute));
	}

	private void changeTime(Calendar calendar,int time,int timeB,int calendarType,int calendarAdd){
		// The calendar is rebuilt on the start calendar's date and then stepped, so Calendar rolls
		// across days; e.g. end at 23:59 plus one minute becomes 00:00 of the next day, still
		// later than start.
		calendar.set(startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH), startCalendar.get(Calendar.DATE), time, timeB);
		calendar.add(calendarType, calendarAdd);
		setTime();
	}

	private void inputTime(Calendar calendar,int time,int timeB,int calendarType,int calendarAdd){
		// setTime writing back the calendar's own time changes nothing, so an end carried past
		// midnight by changeTime keeps its day.
		if (calendar.get(Calendar.HOUR_OF_DAY) != time || calendar.get(Calendar.MINUTE) != timeB) {
			// Typed times are always placed on the start calendar's date; e.g. start 22:00, end
			// 23:30, then typing end hour 1 gives end 01:30 on the same day, which onSure rejects.
			calendar.set(startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH), startCalendar.get(Calendar.DATE), time, timeB);
		}
		setTime();
	}

	@Override
	protected void onControl() {
		//控制开始时间
		tpStartHour.getTextField().textProperty().addListener((observable, oldValue, newValue) -> {
			try{
				if (!newValue.isEmpty()) {
					// An hour above 23 keeps the previous value; e.g. typing 25 over 10 leaves
					// startHour 10, and setTime writes "10" back. Non-numeric text throws and is
					// caught, leaving the field as typed.
					if (Integer.parseInt(newValue) > 23) {
						startHour =  Integer.parseInt(oldValue);
					} else {
						startHour =  Integer.parseInt(newValue);
					}
					inputTime(startCalendar,startHour,startMinute,Calendar.HOUR_OF_DAY,startHour);
				}
			}catch (Exception e){
				//清空或者空格
			}
		});
		//控制开始时间
		tpStartMinute.getTextField().textProperty().addListener((observable, oldValue, newValue) -> {
			try{
				if (!newValue.isEmpty()) {
					// Minutes above 59 fall back to the old text in the same way.
					if (Integer.parseInt(newValue) > 59) {
						startMinute =  Integer.parseInt(oldValue);
					} else {
						startMinute =  Integer.parseInt(newValue);
					}
					inputTime(startCalendar,startHour,startMinute,Calendar.MINUTE,startMinute);
				}
			}catch (Exception e){
				//清空或者空格
			}
		});
		//控制结束时间
		tpEndHour.getTextField().textProperty().addListener((observable, oldValue, newValue) -> {
			try{
				if (!newValue.isEmpty()) {
					if (Integer.parseInt(newValue) > 23) {
						endHour =  Integer.parseInt(oldValue);
					} else {
						endHour =  Integer.parseInt(newValue);
					}
					inputTime(endCalendar,endHour,endMinute,Calendar.HOUR_OF_DAY,endHour);
				}
			}catch (Exception e){
				//清空或者空格
			}
		});
		//控制结束时间
		tpEndMinute.getTextField().textProperty().addListener((observable, oldValue, newValue) -> {
			try{
				if (!newValue.isEmpty()) {
					if (Integer.parseInt(newValue) > 59) {
						endMinute =  Integer.parseInt(oldValue);
					} else {
						endMinute =  Integer.parseInt(newValue);
					}
					inputTime(endCalendar,endHour,endMinute,Calendar.MINUTE,endMinute);
				}
			}catch (Exception e){
				//清空或者空格
			}
		});
		/**==================时间选择器========================*/
		tpStartHour.getAdd().setOnAction(event -> changeTime(startCalendar,startHour,startMinute,Calendar.HOUR_OF_DAY,1));
		tpStartHour.getMinus().setOnAction(event -> changeTime(startCalendar,startHour,startMinute,Calendar.HOUR_OF_DAY,-1));
		tpStartMinute.getAdd().setOnAction(event -> changeTime(startCalendar,startHour,startMinute,Calendar.MINUTE,1));
		tpStartMinute.getMinus().setOnAction(event -> changeTime(startCalendar,startHour,startMinute,Calendar.MINUTE,-1));
		// The end buttons step only endCalendar, which may then fall on a different day from
		// startCalendar.
		tpEndHour.getAdd().setOnAction(event -> changeTime(endCalendar,endHour,endMinute,Calendar.HOUR_OF_DAY,1));
		tpEndHour.getMinus().setOnAction(event -> changeTime(endCalendar,endHour,endMinute,Calendar.HOUR_OF_DAY,-1));
		tpEndMinute.getAdd().setOnAction(event -> changeTime(endCalendar,endHour,endMinute,Calendar.MINUTE,1));
		tpEndMinute.getMinus().setOnAction(event -> changeTime(endCalendar,endHour,endMinute,Calendar.MINUTE,-1));
	}

	@FXML public void onSure(){
		// Compares full instants including the date, so an end moved past midnight counts as
		// later; equal times are rejected.
		if (startCalendar.getTime().getTime() < endCalendar.getTime().getTime()) {
			close();
			// The listener gets the calendar objects themselves; onStartRepeat replaces them with
			// new instances on the next opening.
			if (timeBucketConfirmListener != null) {
				timeBucketConfirmListener.onGetTime(startCalendar, endCalendar);
			}
		} else {
			CateDialogHelper.showToastDialog("开始时间必须小于结束时间",1);
		}
	}

	@FXML public void onCancel(){
		close();
	}
	
	/**外部设置监听*/
	public void setOnTimeBucketConfirmListener(TimeBucketConfirmListener timeBucketConfirmListener) {
		this.timeBucketConfirmListener = timeBucketConfirmListener;
	}
	
	/**
	 * Called once on a valid confirm with the chosen start and end.
	 */
	public interface TimeBucketConfirmListener{
		void onGetTime(Calendar startCalendar,Calendar endCalendar);
	}
	
}
