/*
 * A JavaFX dialog controller for entering or editing the current takeout order: customer phone,
 * name, a male/female title, address, shipping and packaging fees, remark, and a delivery day and
 * hour/minute. initData reads the order held by CateSerializableManager and either fills the
 * fields from it or proposes defaults. The hour and minute fields are changed only through the
 * step handlers, and each change is redrawn by setTime. onConfirm validates the phone, builds the
 * booking Timestamp from the selected day radio and hour/minute, refuses times not after now,
 * writes everything onto the order, stores it back in the manager, closes, and then notifies the
 * listener.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.view.dialog.MXDialogController;
import com.drasatro.javafx.view.field.MXFieldInteger;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.core.MixunSocketData;

import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.CateTableData;
import io.ixdenor.pc.cashdesk.model.SocketAction4Internet;
import io.ixdenor.pc.cashdesk.model.data.server.ActionLoadMemberInfoAddress;
import io.ixdenor.pc.cashdesk.model.table.MemberAddressData;
import io.ixdenor.pc.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.view.TextFieldDecimalImagePane;
import io.ixdenor.pc.cashdesk.view.TextFieldIntegerImagePane;
import io.ixdenor.pc.cashdesk.view.TextFieldStringImagePane;

import java.sql.Timestamp;
import java.util.ArrayList;

import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;

/**
 * 外卖订单信息输入弹窗
 */
public class InputTakeoutInfoDialog extends MXDialogController {

    public static String PANE_NAME = "dialog/input_takeout_info";

    /**
     * Callback run by onConfirm only after the order has been saved and the dialog closed; cancel
     * never fires it.
     */
    public interface TakeoutInfoConfirmListener {
        void onConfirmListener();
    }

    private TakeoutInfoConfirmListener confirmListener;

    @FXML
    private Label lbSex;
    @FXML
    private TextFieldIntegerImagePane tfCustomerPhone;
    @FXML
    private TextFieldDecimalImagePane tfShippingFee;
    @FXML
    private TextFieldDecimalImagePane tfPackagingFee;
    @FXML
    private TextField tfCustomerName;
    @FXML
    private TextField tfTime;
    @FXML
    private TextFieldStringImagePane tfShippingAddress;
    @FXML
    private TextFieldStringImagePane tfRemark;
    /**
     * True shows the male title in lbSex, false the female one; it is set from the nickname
     * suffix, from loaded member data, or by onSexChange.
     */
    private boolean sex = true;
    /**
     * Order being edited; when it is null, onConfirm asks the restaurant worker to create a new
     * "takeOut" order.
     */
    private OrderInfoData orderInfoData;

    @FXML
    private RadioButton rbFDate;
    @FXML
    private RadioButton rbCDate;
    @FXML
    private RadioButton rbTDate;
    /**
     * Makes the three day radios mutually exclusive; initData labels them today, tomorrow and the
     * day after as MM-dd.
     */
    private ToggleGroup dateGroup;

    @FXML
    private Label lbTime;
    @FXML
    private MXFieldInteger tfHour;
    @FXML
    private MXFieldInteger tfMinute;

    /**
     * Hour wraps within 0–23; the minute is normally a multiple of ten, but initData can set any
     * clock minute, and the step buttons keep that offset until it wraps.
     */
    private int hour = 0;
    private int minute = 0;

    @Override
    protected void onCreate() {
        dateGroup = new ToggleGroup();
        rbFDate.setToggleGroup(dateGroup);
        rbCDate.setToggleGroup(dateGroup);
        rbTDate.setToggleGroup(dateGroup);
        // The time text is read-only; the chosen time is shown by tfHour, tfMinute and lbTime,
        // which setTime keeps in step.
        tfTime.setEditable(false);
    }

    /**
     * Returns this so it can be chained after the dialog is shown; the three day labels are
     * computed first because both branches compare dates against them.
     */
    public InputTakeoutInfoDialog initData() {
        orderInfoData = CateSerializableManager.getInstance().getCurrTakeoutOrderInfoData();

        rbFDate.setText(MXUtilsDateTime.getCurrentDate("MM-dd"));
        // One day is 86,400,000 ms, and two days are 172,800,000 ms, which both fit in an int.
        rbCDate.setText(MXUtilsDateTime.date2String(MXUtilsDateTime.getCurrentTimestamp().getTime() + 1000 * 60 * 60 * 24, "MM-dd"));
        rbTDate.setText(MXUtilsDateTime.date2String(MXUtilsDateTime.getCurrentTimestamp().getTime() + 1000 * 60 * 60 * 24 * 2, "MM-dd"));

        if (orderInfoData == null) {
            tfCustomerPhone.getTextField().setText("");
            tfShippingFee.getTextField().setText("");
            tfPackagingFee.getTextField().setText("");

            tfCustomerName.setText("");
            tfShippingAddress.getTextField().setText("");
            tfRemark.getTextField().setText("");

            // The text, hour and minute all show now plus 15 minutes.
            long newMillis = MXUtilsDateTime.getCurrentTimestamp().getTime() + 1000 * 15 * 60;
            tfTime.setText(MXUtilsDateTime.date2String(newMillis, "HH:mm"));
            // Hour and minute are parsed back from the formatted text, so "09:05" gives hour 9 and
            // minute 5.
            String[] newTimes = tfTime.getText().split(":");
            hour = Integer.valueOf(newTimes[0]);
            minute = Integer.valueOf(newTimes[1]);
            setTime();
            // Today is selected while now plus 15 minutes is still today; from 23:45 on, for
            // example 23:50 → 00:05, tomorrow is selected.
            if (MXUtilsDateTime.date2String(newMillis, "MM-dd").equals(rbFDate.getText())) {
                rbFDate.setSelected(true);
            } else {
                rbCDate.setSelected(true);
            }
        } else {
            tfCustomerPhone.getTextField().setText(orderInfoData.getTelephone());
            tfShippingFee.getTextField().setText(MXUtilsBigDecimal.bigDecimal2String_2(orderInfoData.getFreight()));
            tfPackagingFee.getTextField().setText(MXUtilsBigDecimal.bigDecimal2String_2(orderInfoData.getPackageAmount()));
            //昵称中可能附加了性别称呼，显示时去掉末尾的称呼只保留客户名字
            if (orderInfoData.getNickname().contains("先生") || orderInfoData.getNickname().contains("女士")) {
                StringBuffer sb = new StringBuffer(orderInfoData.getNickname());
                // Drops the last two characters as the title, so "王先生" shows "王".
                tfCustomerName.setText(sb.substring(0,sb.length()-2));
                // Only a nickname ending in 女士 selects female; any other title match stays male.
                sex = !orderInfoData.getNickname().endsWith("女士");
                initSex();
            }else {
                tfCustomerName.setText(orderInfoData.getNickname());
            }
            tfTime.setText(MXUtilsDateTime.date2String(orderInfoData.getBookingTime().getTime(), "HH:mm"));
            // The booking date is matched against tomorrow and the day after; any other date,
            // including a past one, falls back to today.
            if (MXUtilsDateTime.date2String(orderInfoData.getBookingTime().getTime(), "MM-dd").equals(rbCDate.getText())) {
                rbCDate.setSelected(true);
            } else if (MXUtilsDateTime.date2String(orderInfoData.getBookingTime().getTime(), "MM-dd").equals(rbTDate.getText())) {
                rbTDate.setSelected(true);
            } else {
                rbFDate.setSelected(true);
            }
            tfShippingAddress.getTextField().setText(orderInfoData.getAddress());
            tfRemark.getTextField().setText(orderInfoData.getRemark());

            String[] times = MXUtilsDateTime.date2String(orderInfoData.getBookingTime().getTime(), "HH:mm").split(":");
            hour = Integer.valueOf(times[0]);
            minute = Integer.valueOf(times[1]);

            // DEFAULT_TIME marks an order with no booking time yet, so a new time is proposed
            // instead of the stored one.
            if (orderInfoData.getBookingTime().equals(CateTableData.DEFAULT_TIME)) {
                // The text shows now plus 15 minutes, while the hour/minute fields below get a
                // separate proposal based on now plus 30 minutes.
                tfTime.setText(MXUtilsDateTime.date2String(MXUtilsDateTime.getCurrentTimestamp().getTime() + 1000 * 15 * 60, "HH:mm"));

                String curtime = MXUtilsDateTime.date2String(MXUtilsDateTime.getCurrentTimestamp().getTime(), "HH:mm");
                long addMillis = MXUtilsDateTime.getCurrentTimestamp().getTime() + 1000 * 30 * 60;
                String addTime = MXUtilsDateTime.date2String(addMillis, "HH:mm");
                // True when now plus 30 minutes has already crossed midnight.
                boolean nextDay = !MXUtilsDateTime.date2String(addMillis, "MM-dd").equals(rbFDate.getText());

                String[] curTimes = curtime.split(":");
                String[] addTimes = addTime.split(":");

                // Rounds to the nearest ten: at 14:23 the proposal is 14:53 → (53+5)/10*10 = 50.
                // At 14:27 it is 14:57 → 60 → minute 0 with hour still 14, and the check below
                // then moves it to 15:00.
                minute = (Integer.valueOf(addTimes[1]) + 5) / 10 * 10;

                if (minute > 59) minute = 0;
                hour = Integer.valueOf(addTimes[0]);

                // On the same day, when the rounded minute and the hour are both not later than the
                // current ones, the hour moves forward by one. For example, at 14:30 the proposal is
                // 15:00, and no bump happens because 15 is later than 14.
                if (!nextDay&&minute<=Integer.valueOf(curTimes[1])&&hour<=Integer.valueOf(curTimes[0])){
                    hour++;
                }
                // A proposal past midnight is made for tomorrow.
                if (hour > 23) {
                    hour = 0;
                    nextDay = true;
                }
                // Only a proposal that has moved into the next day changes the radio; otherwise
                // the date chosen above is kept.
                if (nextDay) {
                    rbCDate.setSelected(true);
                }
            }

            setTime();
        }

        return this;
    }

    /**
     * The hour and minute fields are not bound to the ints, so every change must call this; lbTime
     * reads the padded field texts, for example hour 9 and minute 0 give 09点00分.
     */
    private void setTime(){
        tfHour.setText(String.format("%02d",hour));
        tfMinute.setText(String.format("%02d",minute));
        lbTime.setText(String.format("%s点%s分",tfHour.getText(),tfMinute.getText()));
    }

    @Override
    protected void onControl(){
        //对TextField的长度进行限制
        tfCustomerPhone.getTextField().textProperty().addListener((observable, oldValue, newValue) ->{
            try {
                if (newValue.length()>11){
                    tfCustomerPhone.getTextField().setText(oldValue);
                }
            }catch (Exception e){}
        });
       tfCustomerName.textProperty().addListener((observable, oldValue, newValue) -> {
           try {
               if (newValue.length()>20){
                   tfCustomerName.setText(oldValue);
               }
           }catch (Exception e){}
       });
    }

    @FXML
    public void onLoadExist(){
        String phone = tfCustomerPhone.getTextField().getText().trim();

        if (!phone.isEmpty()){
            ActionLoadMemberInfoAddress loadMember = new ActionLoadMemberInfoAddress();
            loadMember.setPhone(phone);
            MixunSocketMain.getInstance().getClient("server").getWorker().writeJsonData(new MixunSocketData().setAction(SocketAction4Internet.LOAD_MEMBER_INFO_ADDRESS).setData(loadMember));

        }else{
            CateDialogHelper.showToastDialog("请输入电话号码！", 1);
            tfCustomerPhone.getTextField().requestFocus();
        }
    }

    /**
     * A null member shows a not-found toast and changes nothing. Otherwise the name and the title
     * are replaced, and only the first address is used, joined as province, city, district and
     * address. An empty list leaves the current address as it is, and a null first entry clears
     * it.
     */
    public void loadMemberInfo(MemberInfoData memberInfoData,ArrayList<MemberAddressData> addressList) {
        if (memberInfoData != null) {
            tfCustomerName.setText(memberInfoData.getName());
            sex = memberInfoData.getSex()==ApplicationConfig.SEX_MAN;
            initSex();
            if (addressList.size()>0){
                MemberAddressData memberAddressData = addressList.get(0);
                if (memberAddressData == null){
                    tfShippingAddress.getTextField().setText("");
                }else{
                    tfShippingAddress.getTextField().setText(
                            new StringBuilder(memberAddressData.getProvince())
                                    .append(memberAddressData.getCity())
                                    .append(memberAddressData.getDistrict())
                                    .append(memberAddressData.getAddress())
                                    .toString().trim()
                    );
                }
            }
        }else{
            CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_not_found_member_info"), 1);
        }
    }

    @FXML
    public void onConfirm() {
        String name = tfCustomerName.getText().trim();
        String phone = tfCustomerPhone.getTextField().getText().trim();
        String address = tfShippingAddress.getTextField().getText().trim();

        if (phone.isEmpty()) {
            CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_input_completion_info"), 1);
        }else if (!phone.matches("^((13[0-9])|(14[0-9])|(15[0-9])|(18[0-9])|(17[0-9])|(19[0-9])|(16[0-9]))\\d{8}")){
            CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_phone_format_error"), 1);
        }else{
            if (orderInfoData == null)
                orderInfoData = CateAppManager.getInstance().getRestaurantWorker().createOrderInfoData("takeOut");

            // The nickname is the name followed by the current title, which initData later strips
            // back off.
            orderInfoData.setNickname(String.format("%s%s", name == null || name.isEmpty() ? "" : name, lbSex.getText()));
            orderInfoData.setTelephone(phone);
            // An empty address is stored as 无.
            orderInfoData.setAddress((address == null || address.isEmpty()) ? "无" : address);

            // The date is taken from the clock at confirm time, not at initData, with seconds set
            // to 0. For example, choosing today at 10:00 when it is already 10:05 is rejected
            // below, and the dialog stays open.
            Timestamp bookingTime = CateTableData.DEFAULT_TIME;

            if (rbTDate.isSelected()) {
                bookingTime = Timestamp.valueOf(String.format("%s %02d:%02d:00", MXUtilsDateTime.date2String(MXUtilsDateTime.getCurrentTimestamp().getTime() + 1000 * 60 * 60 * 24 * 2, "yyyy-MM-dd"), hour, minute));
            } else if (rbCDate.isSelected()) {
                bookingTime = Timestamp.valueOf(String.format("%s %02d:%02d:00", MXUtilsDateTime.date2String(MXUtilsDateTime.getCurrentTimestamp().getTime() + 1000 * 60 * 60 * 24, "yyyy-MM-dd"), hour, minute));
            } else {
                bookingTime = Timestamp.valueOf(String.format("%s %02d:%02d:00", MXUtilsDateTime.date2String(MXUtilsDateTime.getCurrentTimestamp().getTime(), "yyyy-MM-dd"), hour, minute));
            }

            if (bookingTime.getTime()<=MXUtilsDateTime.getCurrentTimestamp().getTime()){
                CateDialogHelper.showToastDialog("送达时间必须大于当前时间", 1);
                return;
            }

            orderInfoData.setBookingTime(bookingTime);

            String ShipFee = tfShippingFee.getTextField().getText().trim();
            // A lone "." is skipped, so the order keeps its previous fee.
            if(!ShipFee.contentEquals("."))
                orderInfoData.setFreight(MXUtilsBigDecimal.getBigDecimal(ShipFee));

            String PackageFee = tfPackagingFee.getTextField().getText().trim();
            if(!PackageFee.contentEquals("."))
                orderInfoData.setPackageAmount(MXUtilsBigDecimal.getBigDecimal(PackageFee));
            orderInfoData.setRemark(tfRemark.getTextField().getText().trim());
            // The order is stored before closing, so the listener sees the updated data.
            CateSerializableManager.getInstance().setCurrTakeoutOrderInfoData(orderInfoData);

            close();

            if (confirmListener != null) {
                confirmListener.onConfirmListener();
            }
        }
    }

    @FXML
    public void onCancel() {
        close();
    }

    @FXML
    public void onSexChange(){
        if (sex){
            sex = false;
        }else{
            sex = true;
        }
        initSex();
    }

    private void initSex(){
        if (sex){
            lbSex.setText(MXUtilsResources.getDefaultResourceBundle().getString("label_male"));
        }else{
            lbSex.setText(MXUtilsResources.getDefaultResourceBundle().getString("label_female"));
        }
    }

    @FXML
    public void onTime(){
        // Opens the time-bucket dialog, passing this dialog to it.
        CateDialogHelper.showDialog(TakeselfTimeBucketController.class, getDialog());
    }

    public TakeoutInfoConfirmListener getOnConfirmListener() {
        return confirmListener;
    }

    public void setOnConfirmListener(TakeoutInfoConfirmListener onConfirmListener) {
        this.confirmListener = onConfirmListener;
    }

    @FXML
    public void onHourMinus(){
        if (hour<=0){
            hour=23;
        }else{
            hour--;
        }
        setTime();
    }
    @FXML
    public void onHourAdd(){
        if (hour>=23){
            hour = 0;
        }else{
            hour++;
        }
        setTime();
    }
    @FXML
    public void onMinuteMinus(){
        if (minute<=0){
            minute=50;
        }else{
            minute = Math.max(minute - 10, 0);
        }
        setTime();
    }
    @FXML
    public void onMinuteAdd(){
        // From 50 up it wraps to 0; an offset minute such as 37 goes 47 → 57 → 0.
        if (minute>=50){
            minute=0;
        }else{
            minute+=10;
        }
        setTime();
    }
}
