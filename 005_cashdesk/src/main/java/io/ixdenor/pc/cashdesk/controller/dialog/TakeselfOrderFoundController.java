/*
 * Collects search terms for self-pickup orders and runs the search when confirmed. The terms are
 * staff, order number, creation date, phone, pickup date and a time-of-day window. onStartRepeat
 * resets the form each time the dialog is shown. Listeners keep the chosen staff member and the
 * window's start and end times up to date. A search with results closes the dialog and passes the
 * list to the registered listener; an empty result or a missing date shows a toast and leaves the
 * dialog open.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.StaffAccountData;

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
     * Holds the four time-window buttons so that only one can be selected at a time.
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

    private ArrayList<StaffAccountData> staffAccountDatas;
    /**
     * The staff member picked in the combo box. It stays unchanged while "all" (index 0) is
     * selected.
     */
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
    }

    @Override
    protected void onStartRepeat() {
        // The list is rebuilt on each show. Entry 0 is "all", and entry i matches
        // staffAccountDatas[i - 1].
        cbStaff.getItems().clear();
        staffAccountDatas = CateAppManager.getInstance().getCateTableManager().getStaffAccountTable().getAllDataListNotDelete();
        cbStaff.getItems().add(rb.getString("label_all_order"));
        for (StaffAccountData staffAccountData : staffAccountDatas) {
            cbStaff.getItems().add(staffAccountData.getSubNickname());
        }

        cbStaff.getSelectionModel().select(0);
        // fire toggles the button. If it was already selected, the group listener selects it
        // again, so the form always ends on the all-day window with its times set.
        tbAllDay.fire();

        dpCreateTime.setValue(LocalDate.now());
        dpTakeTime.setValue(LocalDate.now());

        tfOrderNo.setText("");
        lfPhone.setText("");
    }

    @Override
    protected void onControl() {
        //员工选择
        cbStaff.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            try {
                // Index 0 is "all" and leaves item as it was. Any error in the lookup is ignored.
                if (newValue != null && cbStaff.getSelectionModel().getSelectedIndex() != 0)
                    item = staffAccountDatas.get(cbStaff.getSelectionModel().getSelectedIndex() - 1);
            } catch (Exception e) {
            }
        });
        //三餐按钮
        group.selectedToggleProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue != null) {
                if (newValue == tbAllDay) {
                    // Windows: all day 00:00:00–23:59:59, morning 06–12, afternoon 12–18, night
                    // 18:00:00–23:59:59. 12:00 and 18:00 lie on the edge of two windows.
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
                // Clicking the selected button would leave the group empty, so the previous button
                // is selected again.
                oldValue.setSelected(true);
            }
        });
    }

    @FXML
    public void onSure() {
        if (dpCreateTime.getValue() == null || dpTakeTime.getValue() == null) {
            CateDialogHelper.showToastDialog(rb.getString("tips_search_empty_try_again"), 1);
            return;
        }
        // With "all" chosen, "%" is passed in place of a staff id. Dates go in as yyyy-MM-dd text
        // from LocalDate.toString.
        ArrayList<OrderInfoData> orderInfoDatas = CateAppManager.getInstance().getCateTableManager().getOrderInfoTable().findTakeSelfDataListByFast(cbStaff.getSelectionModel().getSelectedIndex() == 0 ? "%" : String.valueOf(item.getId()), tfOrderNo.getText(), dpCreateTime.getValue().toString(), lfPhone.getText(), dpTakeTime.getValue().toString(), startTime, endTime);
        if (orderInfoDatas.size() == 0) {
            //查询不到数据
            CateDialogHelper.showToastDialog(rb.getString("tips_search_empty_try_again"), 1);
        } else {
            // The dialog closes before the listener gets the results.
            close();
            if (foundSuccessLintener != null) {
                foundSuccessLintener.onFoundSuccess(orderInfoDatas);
            }
        }
    }

    @FXML
    public void onCancel() {
        close();
    }


    public void setFoundSuccessLintener(FoundSuccessLintener foundSuccessLintener) {
        this.foundSuccessLintener = foundSuccessLintener;
    }

    /**
     * 订单搜索完成回调
     */
    public interface FoundSuccessLintener {
        void onFoundSuccess(ArrayList<OrderInfoData> orderInfoDatas);
    }
}
