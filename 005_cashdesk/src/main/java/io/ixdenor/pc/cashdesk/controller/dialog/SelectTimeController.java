/*
 * Builds a fixed set of 14 time ranges, shows them as toggle buttons in a six-column grid, and
 * passes the chosen range to a listener. The ranges and buttons are created once in onCreate.
 * onControl adds a listener that keeps a selection in place once one is made. onSure reports the
 * range stored in the selected button's user data.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.model.table.ProductOfferTimeData;

import java.util.ArrayList;

import javafx.fxml.FXML;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.GridPane;

/**
 * 类名称 : SelectTimeController
 */
public class SelectTimeController extends MXDialogController {

    public static String PANE_NAME = "dialog/select_time";

    @FXML GridPane gpTime;

    private ToggleGroup group;

    private ArrayList<ProductOfferTimeData> times;

    private SelectTimeListener listener;

    @Override
    protected void onCreate() {
        super.onCreate();
        times = new ArrayList<>();

        //生成时间段， 生成0 - 24 之间的时间段，每两个小时为一组
        group = new ToggleGroup();
        // i runs 0, 2, …, 22, giving 12 two-hour slots from 00:00-02:00 to 22:00-24:00; the last
        // end time is written as "24:00" because i + 2 = 24.
        for(int i = 0; i <= 22; i = i + 2){
            ProductOfferTimeData data = new ProductOfferTimeData();
            data.setStartTime(String.format("%02d:00", i));
            data.setEndTime(String.format("%02d:00", i + 2));
            times.add(data);
        }

        // A full-day range and an 08:00-23:00 range are appended at indexes 12 and 13.
        ProductOfferTimeData data = new ProductOfferTimeData();
        data.setStartTime("00:00");
        data.setEndTime("24:00");
        times.add(data);

        data = new ProductOfferTimeData();
        data.setStartTime("08:00");
        data.setEndTime("23:00");
        times.add(data);

        for(int i = 0; i < times.size(); i++){
            ToggleButton tb = new ToggleButton();
            tb.setText(String.format("%s-%s", times.get(i).getStartTime(), times.get(i).getEndTime()));
            tb.setToggleGroup(group);
            tb.setUserData(times.get(i));
            // The column is i % 6 and the row is i / 6, so the 14 buttons fill three rows; index
            // 13 lands at column 1 of row 2.
            gpTime.add(tb, i % 6, i / 6);
        }
    }

    @Override
    protected void onControl() {
        super.onControl();
        //不允许取消已选中的时间段
        group.selectedToggleProperty().addListener((observable, oldValue, newValue) -> {
            // Clicking the selected button again would leave none selected; reselecting the old
            // toggle prevents that, though nothing is selected before the first click.
            if(newValue == null && oldValue != null){
                oldValue.setSelected(true);
            }
        });
    }



    @FXML
    public void onSure() {
        Toggle selected = group.getSelectedToggle();
        // The null check covers the first opening, when no toggle has been chosen yet.
        ProductOfferTimeData data = selected != null ? (ProductOfferTimeData) selected.getUserData() : null;
        if(data != null){
            close();
            if(listener != null){
                listener.onConfirm(data);
            }
        }
        else{
            CateDialogHelper.showToastDialog("请选择一个时间段", 1);
        }
    }

    @FXML
    public void onCancel() {
        close();
    }

    public void setSelectTimeListener(SelectTimeListener listener){
        this.listener = listener;
    }

    public interface SelectTimeListener{
        void onConfirm(ProductOfferTimeData data);
    }

}
