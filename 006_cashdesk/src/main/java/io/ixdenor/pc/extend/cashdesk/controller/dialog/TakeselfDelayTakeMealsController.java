/*
 * Lets the cashier pick a new pickup time for a self-pickup order: one of three dates (today,
 * tomorrow, the day after) plus an hour and a ten-minute step. onCreate groups the date buttons
 * once. onStartRepeat relabels them from the clock and proposes a default about half an hour
 * ahead. The step buttons change the shared hour and minute fields, then call setTime to redraw
 * them. sure builds a Timestamp from the chosen date and those fields, rejects one not in the
 * future, and hands it to the listener.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.view.dialog.MXDialogController;
import com.drasatro.javafx.view.field.MXFieldInteger;

import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.model.CateTableData;

import java.sql.Timestamp;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;

/**
 * 弹出对话框 -> 延期取餐
 */
@SuppressWarnings("unused")
public class TakeselfDelayTakeMealsController extends MXDialogController {

    public static String PANE_NAME = "dialog/takeself_delay_take_meals";

    @FXML
    private RadioButton rbFDate, rbCDate, rbTDate;

    private ToggleGroup dateGroup;

    @FXML
    private Label lbTime;

    @FXML
    private MXFieldInteger tfHour;

    @FXML
    private MXFieldInteger tfMinute;

    /**
     * Hour of day, 0 to 23; the step buttons change it and sure reads it, while the text fields
     * only display it.
     */
    private int hour = 0;

    /**
     * Always a multiple of ten from 0 to 50 once onStartRepeat or a step button has set it.
     */
    private int minute = 0;

    @Override
    protected void onCreate() {
        // A shared group lets only one of the three dates be selected at a time.
        dateGroup = new ToggleGroup();
        rbFDate.setToggleGroup(dateGroup);
        rbCDate.setToggleGroup(dateGroup);
        rbTDate.setToggleGroup(dateGroup);
    }

    @Override
    protected void onStartRepeat() {
        rbFDate.setText(MXUtilsDateTime.getCurrentDate("yyyy-MM-dd"));
        // 86400000 ms is one day, so the labels read today, tomorrow and the day after in the
        // yyyy-MM-dd form that sure later parses.
        rbCDate.setText(MXUtilsDateTime.date2String(MXUtilsDateTime.getCurrentTimestamp().getTime() + 86400000, "yyyy-MM-dd"));
        rbTDate.setText(MXUtilsDateTime.date2String(MXUtilsDateTime.getCurrentTimestamp().getTime() + 86400000 * 2, "yyyy-MM-dd"));
        String curtime = MXUtilsDateTime.date2String(MXUtilsDateTime.getCurrentTimestamp().getTime(), "HH:mm");
        String addTime = MXUtilsDateTime.date2String(MXUtilsDateTime.getCurrentTimestamp().getTime() + 60 * 1000 * 30, "HH:mm");
        String[] curTimes = curtime.split(":");
        String[] addTimes = addTime.split(":");

        // Rounds the minute of now plus 30 minutes to the nearest ten: at 14:47 the later time is
        // 15:17 and (17+5)/10*10 = 20, giving 15:20; a minute of 55 rounds to 60 and is reset to 0
        // here without carrying into the hour.
        minute = (Integer.valueOf(addTimes[1]) + 5) / 10 * 10;
        if (minute > 59) {
            minute = 0;
        }
        hour = Integer.valueOf(addTimes[0]);
        // The time 30 minutes ahead falls after midnight when its hour is below the current hour.
        boolean nextDay = hour < Integer.valueOf(curTimes[0]);
        // If rounding left the minute at or before the current one within the same hour, move an
        // hour ahead: at 14:25 the time 14:55 rounds to 14:00, which becomes 15:00.
        if (!nextDay && minute <= Integer.valueOf(curTimes[1])
                && hour <= Integer.valueOf(curTimes[0])) {
            hour++;
        }
        // Carry past midnight: at 23:25 the hour above becomes 24, so the default is tomorrow at
        // 00:00.
        if (hour > 23) {
            hour = 0;
            nextDay = true;
        }
        setTime();
        if (nextDay) {
            rbCDate.setSelected(true);
        } else {
            rbFDate.setSelected(true);
        }
    }

    private void setTime() {
        tfHour.setText(String.format("%02d", hour));
        tfMinute.setText(String.format("%02d", minute));
        lbTime.setText(String.format("%s点%s分", tfHour.getText(), tfMinute.getText()));
    }

    @FXML
    public void sure() {
        Timestamp bookingTime = CateTableData.DEFAULT_TIME;
        if (rbTDate.isSelected()) {
            // The date label plus zero-padded hour and minute form a yyyy-mm-dd hh:mm:ss string,
            // the form Timestamp.valueOf accepts.
            bookingTime = Timestamp.valueOf(String.format("%s %02d:%02d:00", rbTDate.getText(), hour, minute));
        } else if (rbCDate.isSelected()) {
            bookingTime = Timestamp.valueOf(String.format("%s %02d:%02d:00", rbCDate.getText(), hour, minute));
        } else {
            bookingTime = Timestamp.valueOf(String.format("%s %02d:%02d:00", rbFDate.getText(), hour, minute));
        }
        // A time not later than now shows a toast and leaves the dialog open for another choice.
        if (bookingTime.getTime() <= MXUtilsDateTime.getCurrentTimestamp().getTime()) {
            CateDialogHelper.showToastDialog("送达时间必须大于当前时间", 1);
            return;
        }
        close();
        if (listener != null) {
            listener.onConfirm(bookingTime);
        }
    }

    @FXML
    public void cancel() {
        close();
    }

    @FXML
    public void onHourMinus() {
        // Wraps 0 to 23 without changing which date is selected.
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
        // Steps by ten and wraps between 0 and 50, with no carry into the hour.
        if (minute <= 0) {
            minute = 50;
        } else {
            minute -= 10;
        }
        setTime();
    }

    @FXML
    public void onMinuteAdd() {
        if (minute >= 50) {
            minute = 0;
        } else {
            minute += 10;
        }
        setTime();
    }

    private TakeselfDelayTakeMealsListener listener;

    public void setTakeselfDelayTakeMealsListener(TakeselfDelayTakeMealsListener listener) {
        this.listener = listener;
    }

    public interface TakeselfDelayTakeMealsListener {

        void onConfirm(Timestamp bookingTime);

    }

}
