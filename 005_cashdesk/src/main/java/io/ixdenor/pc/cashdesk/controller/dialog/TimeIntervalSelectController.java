/*
 * Lets the user set the start and end timestamps of an interval through one shared date label and
 * one pair of hour and minute fields, switched between the two ends by a pair of toggle buttons.
 * The hour and minute fields, the plus and minus buttons and the date picker all change the shared
 * hour, minute and date. setTime then rebuilds whichever timestamp is selected, with seconds :00
 * for the start and :59 for the end. Switching toggles reloads the fields from the stored
 * timestamp of the newly selected end. onConfirm hands both values to the listener only when the
 * start is before the end.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.view.dialog.MXDialogController;
import com.drasatro.javafx.view.field.MXFieldInteger;

import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.model.CateTableData;

import java.sql.Timestamp;

import javafx.fxml.FXML;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;

public class TimeIntervalSelectController extends MXDialogController {
    public static String PANE_NAME = "dialog/time_interval_select";

    @FXML
    ToggleButton tbStartTime, tbEndTime;
    private ToggleGroup timeGroup;
    @FXML
    DatePicker datePickerTime;
    @FXML
    Label lbDate;
    @FXML
    MXFieldInteger tfHour, tfMinute;
    /**
     * The edited time, shared by both ends; the end that is not selected keeps its own stored
     * timestamp untouched.
     */
    private int hour = 0, minute = 0;
    private Timestamp startTime = CateTableData.DEFAULT_TIME, endTime = CateTableData.DEFAULT_TIME;
    private TimeIntervalSelectListener listener;

    @Override
    protected void onCreate() {
        super.onCreate();
        timeGroup = new ToggleGroup();
        tbStartTime.setToggleGroup(timeGroup);
        tbEndTime.setToggleGroup(timeGroup);
        tbStartTime.setSelected(true);
        lbDate.setText(MXUtilsDateTime.getCurrentDate("yyyy-MM-dd"));
        // With the start toggle selected, this rebuilds startTime as today at 00:00:00, since hour
        // and minute are still 0.
        setTime();
    }

    @Override
    protected void onControl() {
        super.onControl();
        // The null check is needed because onDate clears the picker's value before opening it.
        datePickerTime.setOnAction(event -> {
            if (datePickerTime.getValue() != null) {
                lbDate.setText(datePickerTime.getValue().toString());
                setTime();
            }
        });
        // Reloads the fields from the newly selected end so edits to one end never leak into the
        // other; if the group ends with nothing selected, initData falls back to the current time.
        timeGroup.selectedToggleProperty().addListener((observable, oldValue, newValue) -> {
            initData();
        });
        // Accepts 0–23 written in at most two characters, e.g. "7" or "07". "24" or "123" reverts
        // to the previous text, and other non-numeric text resets to "00". An empty field sets
        // hour to 0 but stays blank.
        tfHour.textProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue != null) {
                try {
                    int value = Integer.valueOf(newValue);
                    if (value >= 0 && value <= 23 && newValue.length() <= 2) {
                        hour = value;
                        if (tbStartTime.isSelected()) {
                            // Same rebuild as setTime but without reformatting the field, so a
                            // typed "7" is not turned into "07" while the user is typing.
                            startTime = MXUtilsDateTime.string2TimeStamp(String.format("%s %02d:%02d:00", lbDate.getText()
                                    , hour, minute));
                        } else if (tbEndTime.isSelected()) {
                            endTime = MXUtilsDateTime.string2TimeStamp(String.format("%s %02d:%02d:59", lbDate.getText()
                                    , hour, minute));
                        }
                    } else if (oldValue != null) {
                        tfHour.setText(oldValue);
                    } else {
                        tfHour.setText("00");
                    }
                } catch (NumberFormatException e) {
                    hour = 0;
                    if (!newValue.isEmpty()) {
                        tfHour.setText("00");
                    }
                }
            }
        });
        // Same rules as the hour field with the range 0–59; an out-of-range value such as "60"
        // reverts to the previous text.
        tfMinute.textProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue != null) {
                try {
                    int value = Integer.valueOf(newValue);
                    if (value >= 0 && value <= 59 && newValue.length() <= 2) {
                        minute = value;
                        if (tbStartTime.isSelected()) {
                            startTime = MXUtilsDateTime.string2TimeStamp(String.format("%s %02d:%02d:00", lbDate.getText()
                                    , hour, minute));
                        } else if (tbEndTime.isSelected()) {
                            endTime = MXUtilsDateTime.string2TimeStamp(String.format("%s %02d:%02d:59", lbDate.getText()
                                    , hour, minute));
                        }
                    } else if (oldValue != null) {
                        tfMinute.setText(oldValue);
                    } else {
                        tfMinute.setText("00");
                    }
                } catch (NumberFormatException e) {
                    minute = 0;
                    if (!newValue.isEmpty()) {
                        tfMinute.setText("00");
                    }
                }
            }
        });
    }

    /**
     * If either string fails to parse, both ends fall back to the whole of today (00:00:00 to
     * 23:59:59). The explicit initData call covers the case where the wanted toggle is already
     * selected, so the group listener does not fire. Returns this so calls can be chained.
     */
    public TimeIntervalSelectController initData(String startTime, String endTime, boolean isStart) {
        try {
            this.startTime = MXUtilsDateTime.string2TimeStamp(startTime);
            this.endTime = MXUtilsDateTime.string2TimeStamp(endTime);
        } catch (Exception e) {
            // 使用默认时间
            this.startTime = MXUtilsDateTime.string2TimeStamp(String.format("%s 00:00:00",
                    MXUtilsDateTime.getCurrentDate("yyyy-MM-dd")));
            this.endTime = MXUtilsDateTime.string2TimeStamp(String.format("%s 23:59:59",
                    MXUtilsDateTime.getCurrentDate("yyyy-MM-dd")));
        }

        if (isStart) {
            tbStartTime.setSelected(true);
        } else {
            tbEndTime.setSelected(true);
        }

        initData();
        return this;
    }

    private void initData() {
        // Used only when neither toggle is selected.
        Timestamp curTimestamp = MXUtilsDateTime.getCurrentTimestamp();
        if (tbStartTime.isSelected()) {
            curTimestamp = startTime;
        } else if (tbEndTime.isSelected()) {
            curTimestamp = endTime;
        }
        lbDate.setText(MXUtilsDateTime.date2String(curTimestamp.getTime(), "yyyy-MM-dd"));
        String bookTime = MXUtilsDateTime.date2String(curTimestamp.getTime(), "HH:mm");
        // "HH:mm" split into parts, e.g. "09:05" gives hour 9 and minute 5.
        String[] time = bookTime.split(":");
        hour = Integer.valueOf(time[0]);
        minute = Integer.valueOf(time[1]);

        // Re-stamps the seconds, so a start of 09:05:30 becomes 09:05:00.
        setTime();
    }

    /**
     * Setting the field text also fires the text listeners, which rebuild the same timestamp;
     * "%02d" text of an in-range value always passes their checks.
     */
    private void setTime() {
        tfHour.setText(String.format("%02d", hour));
        tfMinute.setText(String.format("%02d", minute));
        if (tbStartTime.isSelected()) {
            startTime = MXUtilsDateTime.string2TimeStamp(String.format("%s %02d:%02d:00", lbDate.getText(), hour, minute));
        } else if (tbEndTime.isSelected()) {
            endTime = MXUtilsDateTime.string2TimeStamp(String.format("%s %02d:%02d:59", lbDate.getText(), hour, minute));
        }
    }

    @FXML
    public void onConfirm() {
        // Equal times are rejected too; a start of 10:00:00 and an end of 10:00:59 in the same
        // minute pass.
        if (startTime.getTime() >= endTime.getTime()) {
            CateDialogHelper.showToastDialog("开始时间不能大于结束时间", 1);
            return;
        }

        // The dialog closes before the listener runs.
        close();
        if (listener != null) {
            listener.onConfirm(MXUtilsDateTime.date2String(startTime), MXUtilsDateTime.date2String(endTime));
        }
    }

    @FXML
    public void onCancel() {
        close();
    }

    @FXML
    public void onDate() {
        if (!datePickerTime.isShowing()) {
            datePickerTime.setValue(null);
            datePickerTime.show();
        }
    }

    @FXML
    public void onHourMinus() {
        // Wraps from 0 to 23; the minute buttons below wrap between 0 and 59 without carrying into
        // the hour.
        if (hour <= 0) {
            hour = 23;
        } else {
            hour--;
        }
        setTime();
    }

    @FXML
    public void onHourAdd() {
        if (hour >= 23) {
            hour = 0;
        } else {
            hour++;
        }
        setTime();
    }

    @FXML
    public void onMinuteMinus() {
        if (minute <= 0) {
            minute = 59;
        } else {
            minute--;
        }
        setTime();
    }

    @FXML
    public void onMinuteAdd() {
        if (minute >= 59) {
            minute = 0;
        } else {
            minute++;
        }
        setTime();
    }

    public void setTimeIntervalSelectListener(TimeIntervalSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Receives both timestamps as produced by date2String.
     */
    public interface TimeIntervalSelectListener {
        public void onConfirm(String start, String end);
    }
}
