/*
 * Lets the user pick a start and an end time of day, each as an hour and a minute on TimePanes
 * with a text field and plus/minus buttons. Each showing sets both Calendars to now and copies
 * their hours and minutes into the four cached ints and text fields through setTime. Typing goes
 * through inputTime and button presses through changeTime. Both place the Calendar on the start
 * calendar's date and then call setTime, so the fields show what the calendars hold. onSure
 * accepts only a start strictly earlier than the end and hands both calendars to the listener.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.view.TimePane;

import java.util.Calendar;

import javafx.fxml.FXML;

public class TakeselfTimeBucketController extends MXDialogController {

    public static String PANE_NAME = "dialog/takeself_time_bucket";
    @FXML
    private TimePane tpStartHour;
    @FXML
    private TimePane tpStartMinute;
    @FXML
    private TimePane tpEndHour;
    @FXML
    private TimePane tpEndMinute;
    /**
     * Cached copies of the calendar fields; the button handlers pass them to changeTime, and
     * setTime keeps them equal to the calendars.
     */
    private int startHour, startMinute, endHour, endMinute;
    private Calendar startCalendar, endCalendar;
    private TimeBucketConfirmListener timeBucketConfirmListener;

    @Override
    protected void onStartRepeat() {
        startCalendar = Calendar.getInstance();
        endCalendar = Calendar.getInstance();
        setTime();
    }

    /**
     * Writing a field runs its text listener again, which reaches inputTime with values equal to
     * the calendar's own.
     */
    private void setTime() {
        startHour = startCalendar.get(Calendar.HOUR_OF_DAY);
        endHour = endCalendar.get(Calendar.HOUR_OF_DAY);
        startMinute = startCalendar.get(Calendar.MINUTE);
        endMinute = endCalendar.get(Calendar.MINUTE);
        tpStartHour.getTextField().setText(String.valueOf(startHour));
        tpStartMinute.getTextField().setText(String.valueOf(startMinute));
        tpEndHour.getTextField().setText(String.valueOf(endHour));
        tpEndMinute.getTextField().setText(String.valueOf(endMinute));
    }

    private void changeTime(Calendar calendar, int hour, int minutes, int type, int value) {
        // Moves the calendar to the start calendar's date at the given hour and minute, keeping
        // its seconds, so the step begins from that day.
        calendar.set(startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH), startCalendar.get(Calendar.DAY_OF_MONTH), hour, minutes);
        // Calendar.add carries into larger fields. End at 10:59 plus one minute gives 11:00. Start
        // hour 23 plus one gives 0 on the next day, and hour 0 minus one gives 23 on the previous
        // day.
        calendar.add(type, value);
        setTime();
    }

    private void inputTime(Calendar calendar, int hour, int minutes, int type, int value) {
        // Only a differing hour or minute resets the calendar, so the echo from setTime leaves it
        // as it is, including any day carried by changeTime.
        if (calendar.get(Calendar.HOUR_OF_DAY) != hour || calendar.get(Calendar.MINUTE) != minutes) {
            calendar.set(startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH), startCalendar.get(Calendar.DAY_OF_MONTH), hour, minutes);
        }
        setTime();
    }

    @Override
    protected void onControl() {
        tpStartHour.getTextField().textProperty().addListener((observable, oldValue, newValue) -> {
            try {
                if (!newValue.isEmpty()) {
                    // A value over 23 keeps the previous text's value: typing "5" after "2" gives
                    // "25", so startHour stays 2 and setTime writes "2" back. Non-numeric text, or
                    // an empty previous value, throws and is ignored without touching the
                    // calendar.
                    if (Integer.parseInt(newValue) > 23) {
                        startHour = Integer.parseInt(oldValue);
                    } else {
                        startHour = Integer.parseInt(newValue);
                    }
                    inputTime(startCalendar, startHour, startMinute, Calendar.HOUR_OF_DAY, startHour);
                }
            } catch (Exception e) {
            }
        });
        tpStartMinute.getTextField().textProperty().addListener((observable, oldValue, newValue) -> {
            try {
                if (!newValue.isEmpty()) {
                    // Same rule for minutes, with 59 as the limit.
                    if (Integer.parseInt(newValue) > 59) {
                        startMinute = Integer.parseInt(oldValue);
                    } else {
                        startMinute = Integer.parseInt(newValue);
                    }
                    inputTime(startCalendar, startHour, startMinute, Calendar.MINUTE, startMinute);
                }
            } catch (Exception e) {
            }
        });
        tpEndHour.getTextField().textProperty().addListener((observable, oldValue, newValue) -> {
            try {
                if (!newValue.isEmpty()) {
                    // The end fields follow the same limits but write into endCalendar.
                    if (Integer.parseInt(newValue) > 23) {
                        endHour = Integer.parseInt(oldValue);
                    } else {
                        endHour = Integer.parseInt(newValue);
                    }
                    inputTime(endCalendar, endHour, endMinute, Calendar.HOUR_OF_DAY, endHour);
                }
            } catch (Exception e) {
            }
        });
        tpEndMinute.getTextField().textProperty().addListener((observable, oldValue, newValue) -> {
            try {
                if (!newValue.isEmpty()) {
                    if (Integer.parseInt(newValue) > 59) {
                        endMinute = Integer.parseInt(oldValue);
                    } else {
                        endMinute = Integer.parseInt(newValue);
                    }
                    inputTime(endCalendar, endHour, endMinute, Calendar.MINUTE, endMinute);
                }
            } catch (Exception e) {
            }
        });
        // Each button steps the matching field of its calendar by one, with the carry described in
        // changeTime.
        tpStartHour.getAdd().setOnAction(event -> changeTime(startCalendar, startHour, startMinute, Calendar.HOUR_OF_DAY, 1));
        tpStartHour.getMinus().setOnAction(event -> changeTime(startCalendar, startHour, startMinute, Calendar.HOUR_OF_DAY, -1));
        tpStartMinute.getAdd().setOnAction(event -> changeTime(startCalendar, startHour, startMinute, Calendar.MINUTE, 1));
        tpStartMinute.getMinus().setOnAction(event -> changeTime(startCalendar, startHour, startMinute, Calendar.MINUTE, -1));
        tpEndHour.getAdd().setOnAction(event -> changeTime(endCalendar, endHour, endMinute, Calendar.HOUR_OF_DAY, 1));
        tpEndHour.getMinus().setOnAction(event -> changeTime(endCalendar, endHour, endMinute, Calendar.HOUR_OF_DAY, -1));
        tpEndMinute.getAdd().setOnAction(event -> changeTime(endCalendar, endHour, endMinute, Calendar.MINUTE, 1));
        tpEndMinute.getMinus().setOnAction(event -> changeTime(endCalendar, endHour, endMinute, Calendar.MINUTE, -1));
    }

    @FXML
    public void onSure() {
        // Compares epoch milliseconds, so equal times are rejected. After a carry the calendars
        // can lie on different days: an end of 0:30 on the next day counts as later than a start
        // of 23:00.
        if (startCalendar.getTime().getTime() < endCalendar.getTime().getTime()) {
            // The dialog closes before the listener gets the calendars, and with no listener set
            // it only closes.
            close();
            if (timeBucketConfirmListener != null) {
                timeBucketConfirmListener.onGetTime(startCalendar, endCalendar);
            }
        } else {
            CateDialogHelper.showToastDialog("开始时间必须小于结束时间", 1);
        }
    }

    @FXML
    public void onCancel() {
        close();
    }

    public void setOnTimeBucketConfirmListener(TimeBucketConfirmListener timeBucketConfirmListener) {
        this.timeBucketConfirmListener = timeBucketConfirmListener;
    }

    public interface TimeBucketConfirmListener {
        void onGetTime(Calendar startCalendar, Calendar endCalendar);
    }
}
