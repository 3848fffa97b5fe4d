/*
 * Lets the cashier search self-take orders by staff, order number, creation date, phone, pickup
 * date and part of the day, then hands the matches to a registered listener. Each time the dialog
 * is shown, onStartRepeat asks the "cate" socket client for that day's orders, rebuilds the staff
 * combo box from the cached staff accounts and resets every filter. The listeners added in
 * onControl keep item, startTime and endTime in step with the controls. onSure reads those fields
 * to run the query through OrderInfoData. onControl relies on the toggle group built in onCreate.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.view.dialog.MXDialogController;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.core.MixunSocketData;

import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.data.LoadTakeSelfOrderData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.StaffAccountData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;

public class TakeselfOrderFoundController extends MXDialogController {

    public static String PANE_NAME = "dialog/takeself_order_found";
    @FXML
    private ToggleButton tbAllDay;
    @FXML
    private ToggleButton tbAtnight;
    @FXML
    private ToggleButton tbAfternoon;
    @FXML
    private ToggleButton tbMorning;
    /**
     * Makes the four part-of-day buttons mutually exclusive; its listener turns the selection into
     * startTime and endTime.
     */
    private ToggleGroup group;
    @FXML
    private ComboBox<String> cbStaff;
    @FXML
    private TextField tfOrderNo;
    @FXML
    private DatePicker dpCreateTime;
    @FXML
    private TextField lfPhone;
    @FXML
    private DatePicker dpTakeTime;
    private FoundSuccessLintener foundSuccessLintener;
    private String startTime;
    private String endTime;
    /**
     * Kept in the same order as the combo entries after the leading "all" entry, so combo index i
     * maps to list index i - 1.
     */
    private ArrayList<StaffAccountData> staffAccountDatas;
    private StaffAccountData item;
    private ResourceBundle rb;

    @Override
    protected void onCreate() {
        rb = MXUtilsResources.getDefaultResourceBundle();
        group = new ToggleGroup();
        tbAllDay.setToggleGroup(group);
        tbAtnight.setToggleGroup(group);
        tbAfternoon.setToggleGroup(group);
        tbMorning.setToggleGroup(group);
        tbAllDay.setSelected(true);
        staffAccountDatas = new ArrayList<>();
    }

    @Override
    protected void onStartRepeat() {
        getCurrDayOrderData(MXUtilsDateTime.getCurrentDate("yyyy-MM-dd"));
        cbStaff.getItems().clear();
        staffAccountDatas.clear();
        // Copies the cached accounts into a list so they can be reached by position; the combo
        // entries below are added in this same order.
        for (StaffAccountData staffAccountData : CateSerializableManager.getInstance().getAllStaffAccountHashMap().values()) {
            staffAccountDatas.add(staffAccountData);
        }
        // The "all" entry takes index 0, which onSure turns into "%" in place of a staff id.
        cbStaff.getItems().add(rb.getString("label_all_order"));
        for (StaffAccountData staffAccountData : staffAccountDatas) {
            cbStaff.getItems().add(staffAccountData.getSubNickname());
        }
        cbStaff.getSelectionModel().select(0);
        // fire() flips the button. If another part of the day was chosen, All Day becomes selected
        // and the listener sets 00:00:00 to 23:59:59. If All Day was already selected, it is
        // deselected and the group listener selects it again, so the dialog reopens on the whole
        // day either way.
        tbAllDay.fire();
        dpCreateTime.setValue(LocalDate.now());
        dpTakeTime.setValue(LocalDate.now());
        tfOrderNo.setText("");
        lfPhone.setText("");
    }

    @Override
    protected void onControl() {
        cbStaff.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            try {
                // Index 0 leaves item as it was, because onSure does not read it in that case; any
                // exception from the lookup is ignored.
                if (newValue != null && cbStaff.getSelectionModel().getSelectedIndex() != 0) {
                    // Example: combo index 3 selects staffAccountDatas.get(2), the third account.
                    item = staffAccountDatas.get(cbStaff.getSelectionModel().getSelectedIndex() - 1);
                }
            } catch (Exception e) {
            }
        });
        group.selectedToggleProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue != null) {
                if (newValue == tbAllDay) {
                    startTime = "00:00:00";
                    endTime = "23:59:59";
                } else if (newValue == tbMorning) {
                    startTime = "06:00:00";
                    endTime = "12:00:00";
                } else if (newValue == tbAfternoon) {
                    startTime = "12:00:00";
                    endTime = "18:00:00";
                } else {
                    startTime = "18:00:00";
                    endTime = "23:59:59";
                }
            } else {
                // Clicking the selected toggle would leave the group empty; reselecting the
                // previous toggle keeps one window, and so startTime and endTime, set.
                oldValue.setSelected(true);
            }
        });
        dpCreateTime.setOnAction(event -> {
            // LocalDate.toString gives the yyyy-MM-dd form that isValidDate expects, and a valid
            // new creation date reloads that day's orders from the server.
            if (dpCreateTime.getValue() != null && isValidDate(dpCreateTime.getValue().toString())) {
                getCurrDayOrderData(dpCreateTime.getValue().toString());
            }
        });
    }

    private void getCurrDayOrderData(String date) {
        LoadTakeSelfOrderData loadTakeSelfOrderData = new LoadTakeSelfOrderData();
        loadTakeSelfOrderData.setTimeType(1);
        loadTakeSelfOrderData.setDate(date);
        MixunSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new MixunSocketData().setAction(21004).setData(loadTakeSelfOrderData));
    }

    /**
     * Returns true when the text parses as yyyy-MM-dd with lenient parsing off, and false on a
     * ParseException.
     */
    public static boolean isValidDate(String date) {
        boolean convertSuccess = true;
        // 指定日期格式为四位年-两位月份-两位日期，注意yyyy-MM-dd区分大小写；
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // 设置lenient为false.
            // 否则SimpleDateFormat会比较宽松地验证日期，比如2007-02-29会被接受，并转换成2007-03-01
            format.setLenient(false);
            format.parse(date);
        } catch (ParseException e) {
            // 如果throw java.text.ParseException，就说明格式不对
            convertSuccess = false;
        }
        return convertSuccess;
    }

    @FXML
    public void onSure() {
        // Both pickers must hold a value that passes isValidDate; otherwise only the date-format
        // toast is shown.
        if (dpCreateTime.getValue() != null && dpTakeTime.getValue() != null
                && isValidDate(dpCreateTime.getValue().toString()) && isValidDate(dpTakeTime.getValue().toString())) {
            // The first combo entry sends "%" instead of a staff id, and any other entry sends the
            // id of item; startTime and endTime bound the chosen part of the day.
            ArrayList<OrderInfoData> orderInfoDatas = OrderInfoData.getTakeSelfOrderByFast(cbStaff.getSelectionModel().getSelectedIndex() == 0 ? "%" : String.valueOf(item.getId()),
                    tfOrderNo.getText(), dpCreateTime.getValue().toString(), lfPhone.getText(),
                    dpTakeTime.getValue().toString(), startTime, endTime);
            // An empty result keeps the dialog open with a toast so the filters can be changed.
            if (orderInfoDatas.size() != 0) {
                // The dialog closes before the listener receives the list, and with no listener
                // set it only closes.
                close();
                if (foundSuccessLintener != null) {
                    foundSuccessLintener.onFoundSuccess(orderInfoDatas);
                }
            } else {
                CateDialogHelper.showToastDialog(rb.getString("tips_search_empty_try_again"), 1);
            }
        } else {
            CateDialogHelper.showToastDialog("日期的格式不正确，请正确填写日期!", 1);
        }
    }

    @FXML
    public void onCancel() {
        close();
    }

    public void setFoundSuccessLintener(FoundSuccessLintener foundSuccessLintener) {
        this.foundSuccessLintener = foundSuccessLintener;
    }

    public interface FoundSuccessLintener {
        void onFoundSuccess(ArrayList<OrderInfoData> orderInfoDatas);
    }
}
