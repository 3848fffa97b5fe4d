/*
 * Dialog for choosing when a self-pickup order will be collected. Each showing labels three radio
 * buttons with today, tomorrow and the day after, and proposes a time about thirty minutes ahead,
 * rounded to ten minutes. It then preselects a date. The plus and minus buttons step the hour and
 * minute. sure builds a timestamp from the chosen date and time and passes it to the listener only
 * if it lies in the future.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.view.dialog.MXDialogController;
import com.drasatro.javafx.view.field.MXFieldInteger;

import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.model.CateTableData;

import java.sql.Timestamp;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;

public class TakeselfDelayTakeMealsController extends MXDialogController {
    public static String PANE_NAME = "dialog/takeself_delay_take_meals";
    @FXML
    private RadioButton rbFDate;
    @FXML
    private RadioButton rbCDate;
    @FXML
    private RadioButton rbTDate;
    private ToggleGroup dateGroup;
    @FXML
    private Label lbTime;
    @FXML
    private MXFieldInteger tfHour;
    @FXML
    private MXFieldInteger tfMinute;

    /**
     * Hour stays within 0..23 and minute within 0..50 in steps of ten; sure reads these ints, not
     * the text fields.
     */
    private int hour = 0;
    private int minute = 0;
    private TakeselfDelayTakeMealsListener listener;


    @Override
    protected void onCreate() {
        dateGroup = new ToggleGroup();
        rbFDate.setToggleGroup(dateGroup);
        rbCDate.setToggleGroup(dateGroup);
        rbTDate.setToggleGroup(dateGroup);
    }

    @Override
    protected void onStartRepeat() {
        rbFDate.setText(MXUtilsDateTime.getCurrentDate("yyyy-MM-dd"));
        // Tomorrow and the day after are found by adding 24 and 48 hours, in milliseconds, to now.
        rbCDate.setText(MXUtilsDateTime.date2String(MXUtilsDateTime.getCurrentTimestamp().getTime() + 24 * 60 * 60 * 1000, "yyyy-MM-dd"));
        rbTDate.setText(MXUtilsDateTime.date2String(MXUtilsDateTime.getCurrentTimestamp().getTime() + 24 * 60 * 60 * 2 * 1000, "yyyy-MM-dd"));


        String curtime = MXUtilsDateTime.date2String(MXUtilsDateTime.getCurrentTimestamp().getTime(), "HH:mm");
        long addMillis = MXUtilsDateTime.getCurrentTimestamp().getTime() + 30 * 60 * 1000;
        String addTime = MXUtilsDateTime.date2String(addMillis, "HH:mm");
        // Late in the evening the added time may fall on tomorrow.
        boolean nextDay = !MXUtilsDateTime.date2String(addMillis, "yyyy-MM-dd").equals(rbFDate.getText());

        String[] curTimes = curtime.split(":");
        String[] addTimes = addTime.split(":");

        // Rounds the added time's minute to the nearest ten: 14:57 plus 30 minutes gives 15:27,
        // and (27 + 5) / 10 * 10 = 30, so the proposal is 15:30.
        minute = (Integer.valueOf(addTimes[1]) + 5) / 10 * 10;
        // Minutes 55 to 59 round to 60, which wraps to 0 without moving the hour; for example,
        // 15:56 becomes 15:00 before the check below.
        if (minute > 59) {
            minute = 0;
        }
        hour = Integer.valueOf(addTimes[0]);

        // On the same day, a rounded time that is not past now moves on by an hour: at 15:26 the
        // added 15:56 became 15:00, and since 0 ≤ 26 and 15 ≤ 15 the hour goes to 16, giving
        // 16:00.
        if (!nextDay && minute <= Integer.valueOf(curTimes[1]) && hour <= Integer.valueOf(curTimes[0])) {
            hour++;
        }
        // At 23:26 the step above gives 24, which wraps to 0 and switches to tomorrow, giving
        // 00:00.
        if (hour > 23) {
            hour = 0;
            nextDay = true;
        }

        setTime();
        // Today is preselected on each showing, or tomorrow when the default time falls on it.
        (nextDay ? rbCDate : rbFDate).setSelected(true);
    }

    private void setTime() {
        // Both fields and the label show two-digit values, and the label joins them with the 点 and
        // 分 markers.
        tfHour.setText(String.format("%02d", hour));
        tfMinute.setText(String.format("%02d", minute));
        lbTime.setText(String.format("%s点%s分", tfHour.getText(), tfMinute.getText()));
    }

    @FXML
    public void sure() {
        Timestamp bookingTime = CateTableData.DEFAULT_TIME;
        if (rbTDate.isSelected()) {
            // Timestamp.valueOf needs the form yyyy-mm-dd hh:mm:ss, which the date label text and
            // the zero-padded hour and minute supply; when no date button is selected, today's
            // label is used.
            bookingTime = Timestamp.valueOf(String.format("%s %02d:%02d:00", rbTDate.getText(), hour, minute));
        } else if (rbCDate.isSelected()) {
            bookingTime = Timestamp.valueOf(String.format("%s %02d:%02d:00", rbCDate.getText(), hour, minute));
        } else {
            bookingTime = Timestamp.valueOf(String.format("%s %02d:%02d:00", rbFDate.getText(), hour, minute));
        }

        // A time that is not after now shows a toast and keeps the dialog open; only a future time
        // closes it and reaches the listener.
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
        // Hour wraps both ways within 0..23.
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
        // Minute steps by ten and wraps within 0..50, matching the rounded default.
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

    public void setTakeselfDelayTakeMealsListener(TakeselfDelayTakeMealsListener listener) {
        this.listener = listener;
    }

    public interface TakeselfDelayTakeMealsListener {
        void onConfirm(Timestamp bookingTime);
    }
}
