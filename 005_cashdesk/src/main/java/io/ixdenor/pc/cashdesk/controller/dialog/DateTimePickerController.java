/*
 * Dialog for picking a date and time down to the minute, with year, month, day, hour and minute
 * panes that can each be typed into or stepped with add and minus buttons. Each time it is shown,
 * onStartRepeat snapshots the current time as a floor and loads it into the shared calendar. The
 * text listeners and the step buttons both write the five working fields back into that calendar
 * and redisplay it, so the calendar and the fields stay in step. onSure checks the result against
 * a pickup window only when one of the takeself controllers exists, then closes and hands the
 * calendar to the registered listener.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.view.TimePane;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.ResourceBundle;

import javafx.fxml.FXML;

public class DateTimePickerController extends MXDialogController{
    
    public static String PANE_NAME = "dialog/date_time_picker";

    @FXML
    private TimePane timePnaeYear;

    @FXML
    private TimePane timePnaeMonth;

    @FXML
    private TimePane timePnaeDay;

    @FXML
    private TimePane timePnaeHour;

    @FXML
    private TimePane timePnaeMinutes;

    /**
     * Shared working calendar; it is rebuilt on every show, and its instance is what onSure passes
     * to the listener.
     */
    private Calendar calendar;

    /**
     * Working copy of the chosen fields; month is zero-based as in Calendar, so January is 0.
     */
    private int year;

    private int month;

    private int day;

    private int hour;

    private int minutes;
    
    /**
     * Snapshot of the moment the dialog was shown, used by the text listeners as a lower bound so
     * typed values cannot fall before now.
     */
    private int curYear;
    
    private int curMonth;

    private int curDay;

    private int curHour;

    private int curMinutes;
    
    private DateTimePickerListener dateTimePickerListener;
    
    /**
     * Round-trips the calendar through this minute-precision pattern in onSure, which drops
     * seconds and milliseconds before the chosen time is compared.
     */
    private DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    
    private Date chosenTime;
    private Date latestTime;
    
    private ResourceBundle rb;
    
    @Override
    protected void onCreate() {
        super.onCreate();
        rb = MXUtilsResources.getDefaultResourceBundle();
    }
    
    @Override
    protected void onStartRepeat() {
        // A fresh instance is taken on each show, so both the floor values and the displayed
        // defaults are the current time.
        calendar = Calendar.getInstance();
        curYear = calendar.get(Calendar.YEAR);
        curMonth = calendar.get(Calendar.MONTH);
        curDay = calendar.get(Calendar.DATE);
        curHour = calendar.get(Calendar.HOUR_OF_DAY);
        curMinutes = calendar.get(Calendar.MINUTE);
        setTime();
    }
    
    /**
     * Pulls all five fields out of the calendar and writes them to the panes, adding one to the
     * month for display; setting the text fires the pane listeners again, which re-read the same
     * values.
     */
    private void setTime(){
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DATE);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minutes = calendar.get(Calendar.MINUTE);
        timePnaeYear.getTextField().setText(String.valueOf(year));
        timePnaeMonth.getTextField().setText(String.valueOf(month+1));
        timePnaeDay.getTextField().setText(String.valueOf(day));
        timePnaeHour.getTextField().setText(String.valueOf(hour));
        timePnaeMinutes.getTextField().setText(String.valueOf(minutes));
    }
    
    /**
     * Sets the calendar from the working fields, then lets Calendar.add carry overflow into the
     * larger fields, e.g. month 11 (December) plus one becomes January of the next year, and
     * minute 59 plus one moves to the next hour.
     */
    private void changeTime(int type,int value){
        calendar.set(year, month, day, hour, minutes);
        calendar.add(type, value);
        setTime();
    }
    
    /**
     * Sets the calendar from the already updated working fields, so Calendar normalises them
     * before they are redisplayed.
     */
    private void inputTime(int type,int value){
        calendar.set(year, month, day, hour, minutes);
        setTime();
    }
    @Override
    protected void onControl() {
        
        // Non-empty text is parsed as the year; text longer than four characters is put back to
        // the previous value, and a year before the current one is raised to the current year.
        timePnaeYear.getTextField().textProperty().addListener((observable,oldValue,newValue) ->{
            try {
                if(!newValue.isEmpty()){
                    if(newValue.length() > 4){
                        timePnaeYear.getTextField().setText(oldValue);
                    }else{
                        year = Integer.parseInt(newValue);
                        if(year < curYear){
                            year = curYear;
                        }
                        inputTime(Calendar.YEAR, year);

                    }
                }
                
            } catch (Exception e) {
            }
        });
        
        // Values above 12 fall back to the previous text; the month is clamped to the current
        // month only when the year is also the current year, so earlier months stay open in later
        // years.
        timePnaeMonth.getTextField().textProperty().addListener((observable,oldValue,newValue) ->{
            try {
                if(!newValue.isEmpty()){
                    if(Integer.parseInt(newValue)>12){
                        month = Integer.parseInt(oldValue)-1;
                    }else{
                        month = Integer.parseInt(newValue)-1;
                    }
                    if(month < curMonth && year == curYear){
                        month = curMonth;
                    }
                    inputTime(Calendar.MONTH, month);
                }
                
            } catch (Exception e) {
            }
        });
        
        timePnaeDay.getTextField().textProperty().addListener((observable,oldValue,newValue) ->{
            try {
                if(!newValue.isEmpty()){
                    // The upper bound comes from the calendar's current month, e.g. 31 for January
                    // and 28 or 29 for February.
                    if(Integer.parseInt(newValue) > calendar.getActualMaximum(Calendar.DATE)){
                        day = Integer.parseInt(oldValue);
                    }else{
                        day = Integer.parseInt(newValue);
                    }
                    // The day is only raised to today when the month and year also match now; the
                    // same chained check is applied to hour and minute below.
                    if(day < curDay && month == curMonth && year == curYear){
                        day = curDay;
                    }
                    inputTime(Calendar.DATE, day);
                }
                

                
            } catch (Exception e) {
            }
        });
        
        
        // Step buttons go through changeTime and Calendar.add; this path skips the floor clamps
        // that the text listeners apply.
        timePnaeYear.getAdd().setOnAction(event -> changeTime(Calendar.YEAR, +1));
        timePnaeMonth.getAdd().setOnAction(event -> changeTime(Calendar.MONTH, +1));
        timePnaeDay.getAdd().setOnAction(event -> changeTime(Calendar.DATE, +1));

        
        timePnaeYear.getMinus().setOnAction(event -> changeTime(Calendar.YEAR, -1));
        timePnaeMonth.getMinus().setOnAction(event -> changeTime(Calendar.MONTH, -1));
        timePnaeDay.getMinus().setOnAction(event -> changeTime(Calendar.DATE, -1));
        
        
        timePnaeHour.getAdd().setOnAction(event -> changeTime(Calendar.HOUR_OF_DAY, +1));

        timePnaeHour.getMinus().setOnAction(event -> changeTime(Calendar.HOUR_OF_DAY, -1));
        
        timePnaeMinutes.getAdd().setOnAction(event -> changeTime(Calendar.MINUTE, +1));
        timePnaeMinutes.getMinus().setOnAction(event -> changeTime(Calendar.MINUTE, -1));
        
        timePnaeHour.getTextField().textProperty().addListener((observable,oldValue,newValue) ->{
            try {
                if(!newValue.isEmpty()){
                    if(Integer.parseInt(newValue)>23){
                        hour = Integer.parseInt(oldValue);
                    }else{
                        hour = Integer.parseInt(newValue);
                    }
                    if(hour < curHour && day == curDay && month == curMonth && year == curYear){
                        hour = curHour;
                    }
                    inputTime(Calendar.HOUR_OF_DAY, hour);
                }
                

                
            } catch (Exception e) {
            }
        });
        
        timePnaeMinutes.getTextField().textProperty().addListener((observable,oldValue,newValue) ->{
            try {
                if(!newValue.isEmpty()){
                    if(Integer.parseInt(newValue)>59){
                        minutes = Integer.parseInt(oldValue);
                    }else{
                        minutes = Integer.parseInt(newValue);
                    }
                    if(minutes < curMinutes && hour == curHour && day == curDay && month == curMonth && year == curYear){
                        minutes = curMinutes;
                    }
                    inputTime(Calendar.MINUTE, minutes);
                }
                

                
            } catch (Exception e) {
            }
        });
    }
    
    public void setOnDateTimePickerListener(DateTimePickerListener listener){
        dateTimePickerListener = listener;
    }
    
    /**
     * Callback that receives the shared calendar once the dialog has closed on confirm.
     */
    public static interface DateTimePickerListener{
        public void onGetTime(Calendar calendar);
    }
    
    @FXML
    public void onSure(){
          // The pickup-window checks run only while an InputTakeselfInfoController or a
          // TakeselfFoundTheOrderController exists; otherwise any time is accepted.
          if(MXController.getController(InputTakeselfInfoController.class) != null ||
                  MXController.getController(TakeselfFoundTheOrderController.class) != null){
              try {
            	  chosenTime = df.parse(MXUtilsDateTime.date2String(calendar.getTime().getTime(),"yyyy-MM-dd HH:mm"));
				  // The offset is three days in milliseconds (259,200,000, within int range).
				  // Parsing with the minute pattern stops before the seconds, so for a dialog
				  // opened on the 10th the latest time is the 13th at 23:59.
				  latestTime = df.parse(String.format("%s 23:59:59", MXUtilsDateTime.date2String(MXUtilsDateTime.getCurrentTimestamp().getTime() + (long)(24*60*60*1000*3), "yyyy-MM-dd")));
			} catch (ParseException e) {
				e.printStackTrace();
			}
              if(chosenTime.getTime() > latestTime.getTime()){
            	  CateDialogHelper.showToastDialog(String.format(rb.getString("format_take_time_not_after"),MXUtilsDateTime.date2String(MXUtilsDateTime.getCurrentTimestamp().getTime() + (long)(24*60*60*1000*3), "yyyy-MM-dd")), 1);
              }else if(chosenTime.getTime() < MXUtilsDateTime.string2LongDate(String.format("%s 00:00:00", MXUtilsDateTime.date2String(MXUtilsDateTime.getCurrentTimestamp().getTime(), "yyyy-MM-dd")))){
            	  CateDialogHelper.showToastDialog(String.format(rb.getString("format_take_time_not_before"),MXUtilsDateTime.date2String(MXUtilsDateTime.getCurrentTimestamp().getTime(), "yyyy-MM-dd")), 1);
              }else{
                  // The dialog closes only when a listener is registered; without one, confirming
                  // leaves it open.
                  if(dateTimePickerListener != null){
                      close();
                      dateTimePickerListener.onGetTime(calendar);
                  }
              }
          }else{
              if(dateTimePickerListener != null){
                  close();
                  dateTimePickerListener.onGetTime(calendar);
              }
          }
    }
    
    @FXML
    public void onCancel(){
        close();
    }
    
    
}
