/*
 * Runs a dialog for creating or editing a table booking: contact name and sex, phone, party size,
 * table type, date, time and a remark. onCreate builds the party-size list and table-type radios,
 * and onControl wires the listeners and date limits. showBookRecordData then either fills defaults
 * or loads an existing record into shared fields such as hour, minute, curPeopleCount,
 * curTableName, sex and bookRecordData. onSure validates those fields in order and stores them as
 * a new BookRecordData through CateAppManager, or updates the loaded record in place, before
 * closing.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.observer.MXDataObserverFx;
import com.drasatro.javafx.view.dialog.MXDialogController;
import com.drasatro.javafx.view.field.MXFieldInteger;

import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.PageBack;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.model.table.BookRecordData;
import io.ixdenor.pc.cashdesk.model.table.BookTableTypeData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchBusinessTimeData;
import io.ixdenor.pc.cashdesk.view.TextFieldIntegerImagePane;
import io.ixdenor.pc.cashdesk.view.TextFieldStringImagePane;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.DateCell;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.GridPane;
import javafx.util.Callback;

/**
 * 预约订位
 */
public class BookOrderController extends MXDialogController {
    public static String PANE_NAME = "dialog/book_order";

    /**
     * Strings "1" to "99", filled in onCreate and shown MAX_PEOPLE_COUNT at a time through
     * pageBackPeople.
     */
    private List<String> peopleCountList;
    /**
     * Kept in step by the peopleGroup listener, so showPeople can reselect the matching radio
     * after paging rebuilds the grid.
     */
    private int curPeopleCount = 1;//当前人数
    private ToggleGroup peopleGroup;

    @FXML
    private TextField tfCustomerName;// 名字

    @FXML
    private TextFieldIntegerImagePane tfCustomerPhone;// 手机号码


    @FXML
    private TextFieldStringImagePane tfRemark;//备注信息


    @FXML
    private DatePicker datePickerTime;//空白的日历控件
    @FXML
    private Label lbTime;//显示的时间
    @FXML
    private MXFieldInteger tfHour,tfMinute;//小时分
    /**
     * The booking clock time is held here rather than read back from the fields; setTime renders
     * it, and onSure and isIncludeBusinessTime read it.
     */
    private int hour = 0, minute = 0;//显示的小时数

    /**
     * True shows the male label and false the female label; see initSex.
     */
    private boolean sex = true;//性别
    @FXML
    private Label lbSex;//性别

    @FXML
    private GridPane gpTableType,gpPeopleCount;//桌子的类型,人数的选择

    @FXML
    private Button btnTableUp,btnTableDown,btnPeopleUp,btnPeopleDown;
    private PageBack<BookTableTypeData> pageBackTableType;
    private PageBack<String> pageBackPeople;
    /**
     * Table types are laid out MAX_TABLE_NUM / 2 = 3 per row, so a page of 6 fills two rows.
     */
    private int MAX_TABLE_NUM = 6;//每页显示的桌子类型数目
    /**
     * Party sizes are laid out MAX_PEOPLE_COUNT / 3 = 5 per row, so a page of 15 fills three rows.
     */
    private int MAX_PEOPLE_COUNT = 15;//每页显示的人数选项数目

    private ArrayList<BookTableTypeData> tableTypeDatas;
    /**
     * Empty means no table type has been chosen; showTable then selects the first type.
     */
    private String curTableName = "";
    private ToggleGroup tableGroup;

    @FXML
    private Label lbDate;//时间
    /**
     * Null while creating a new booking; onSure adds a new record when it is null and updates this
     * one otherwise.
     */
    private BookRecordData bookRecordData;//单子的数据

    @FXML
    private Label lbTitle;//title名字

    @Override
    protected void onCreate() {
        // The lists and toggle groups must exist before showPeopleCountData and showTableData fill
        // them below.
        tableTypeDatas=new ArrayList<>();
        peopleGroup = new ToggleGroup();
        peopleCountList =new ArrayList<>();
        tableGroup = new ToggleGroup();


        // With 15 per page, the 99 sizes span 7 pages, and the last page holds 9 (99 = 6 × 15 +
        // 9).
        for (int i = 1; i <= 99; i++) {//人数最大显示99个人
            peopleCountList.add(String.valueOf(i));
        }
        showPeopleCountData();

        showTableData();
    }

    /**
     * 设置当前时间
     */
    private void setTime(){
        // Pads both values to two digits, so hour 9 and minute 0 become "09" and "00", and the
        // label is built from those padded field texts.
        tfHour.setText(String.format("%02d",hour));
        tfMinute.setText(String.format("%02d",minute));
        lbTime.setText(String.format("%s点%s分",tfHour.getText(),tfMinute.getText()));
    }

    @Override
    protected void onControl() {
        // Reloads the table types whenever the booking table-type table notifies a change.
        addObservable(CateAppManager.getInstance().getCateTableManager().getBookTableTypeTable().getTableObservable(), (MXDataObserverFx) value -> showTableData());

        Callback<DatePicker, DateCell> dayCellFactory = param -> new DateCell() {
            @Override
            public void updateItem(LocalDate item, boolean empty) {
                super.updateItem(item, empty);
                // plusDays(0) is today, so only today through today + 29 (30 days) stay
                // selectable; other days are tinted and disabled.
                if(item.isBefore(LocalDate.now().plusDays(0)) || item.isAfter(LocalDate.now().plusDays(29))){
                    setStyle("-fx-background-color: #ffc0cb;");
                    setDisable(true);
                }
            }
        };
        datePickerTime.setDayCellFactory(dayCellFactory);
        datePickerTime.setOnAction(event -> {
            // Clearing the value in onDate also fires this handler, so a null value is skipped and
            // lbDate keeps its date. onSure reads the date from lbDate, and LocalDate.toString
            // gives the yyyy-MM-dd form it expects.
            if(datePickerTime.getValue()!=null){
                lbDate.setText(datePickerTime.getValue().toString());
            }
        });


        tfCustomerPhone.getTextField().textProperty().addListener((observable, oldValue, newValue) -> {
            try {
                // Restores the previous text when an edit goes past 11 characters or leaves a
                // single space; typing a twelfth digit keeps the 11-digit value.
                if (newValue != null && !newValue.isEmpty() && (newValue.length() > 11 || newValue.equals(" "))) {
                    tfCustomerPhone.getTextField().setText(oldValue);
                }
            } catch (Exception e) {
            }
        });
        tfCustomerName.textProperty().addListener((observable, oldValue, newValue) -> {
            try {
                // The same revert rule as the phone field, with a 10-character limit for the name.
                if (newValue != null && !newValue.isEmpty() && (newValue.equals(" ") || newValue.length() > 10)) {
                    tfCustomerName.setText(oldValue);
                }
            } catch (Exception e) {
            }
        });

        tfRemark.getTextField().textProperty().addListener((observable, oldValue, newValue) -> {
            try {
                // The remark is capped at 100 characters by reverting any longer edit.
                if (newValue != null && !newValue.isEmpty() && newValue.length() > 100) {
                    tfRemark.getTextField().setText(oldValue);
                }
            } catch (Exception e) {
            }
        });

        //选择桌子面板
        tableGroup.selectedToggleProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue != null) {
                // Each table radio carries its BookTableTypeData as user data; only the name is
                // remembered, because showTable rebuilds the radios on every page change.
                curTableName =((BookTableTypeData)newValue.getUserData()).getTableTypeName();
            }
        });

        peopleGroup.selectedToggleProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue != null) {
                try{
                    // The user data is the size string from peopleCountList; a value that does not
                    // parse falls back to 1.
                    curPeopleCount=Integer.valueOf(peopleGroup.getSelectedToggle().getUserData().toString());
                }catch (NumberFormatException e){
                    curPeopleCount=1;
                }
            }
        });

    }

    protected void onStart() {
        if (getRoot() != null) {
            // Enter submits through the same validation as the OK button, and Escape closes the
            // dialog.
            getRoot().setOnKeyPressed(event -> {
                if (event.getCode() == KeyCode.ENTER) {
                    onSure();
                }
                if (event.getCode() == KeyCode.ESCAPE) {
                    onCancel();
                }
            });
        }
    }

    /**
     * @param bookRecordData 当前单子的信息
     */
    public void showBookRecordData(BookRecordData bookRecordData) {
        // The null branch prepares a new booking; bookRecordData is stored as null so onSure
        // creates a new record.
        if (bookRecordData == null) {
            this.bookRecordData = bookRecordData;
            lbTitle.setText("预约订位");

            lbDate.setText(MXUtilsDateTime.getCurrentDate("yyyy-MM-dd"));

            curPeopleCount =1;

            curTableName="";
            tfCustomerName.setText("");
            tfCustomerPhone.getTextField().setText("");
            tfRemark.getTextField().setText("");

            //默认预约时间为当前时间半小时以后，分钟取整到10分钟
            long addMillis = MXUtilsDateTime.getCurrentTimestamp().getTime() + 30 * 60 * 1000;
            String addTime = MXUtilsDateTime.date2String(addMillis, "HH:mm");
            String[] addTimes=addTime.split(":");
            // Rounds the minute of now plus 30 minutes to the nearest ten. 07 becomes (7+5)/10*10
            // = 10, and 56 becomes 60, which carries into the next hour, and past midnight into
            // the next day.
            minute=(Integer.valueOf(addTimes[1])+5)/10*10;
            // Shifts the timestamp by the rounding difference. For example, 13:26 + 30 min =
            // 13:56; minute becomes 60, which adds 4 minutes and gives 14:00. hour and minute are
            // then re-read from that formatted time, so 60 is never stored.
            addMillis += (minute - Integer.valueOf(addTimes[1])) * 60 * 1000L;
            String[] bookTimes = MXUtilsDateTime.date2String(addMillis, "HH:mm").split(":");
            // Replaces the date set above with the date of the adjusted time, so a booking rounded
            // past midnight falls on the next day.
            lbDate.setText(MXUtilsDateTime.date2String(addMillis, "yyyy-MM-dd"));
            hour=Integer.valueOf(bookTimes[0]);
            minute=Integer.valueOf(bookTimes[1]);
            setTime();

        } else {
            lbTitle.setText("修改信息");
            //修改信息
            this.bookRecordData = bookRecordData;
            // Presets the picker to the stored booking date; lbDate below carries the same date
            // for onSure.
            datePickerTime.setValue(LocalDate.parse(MXUtilsDateTime.date2String(bookRecordData.getBookTime().getTime(),"yyyy-MM-dd")));

            lbDate.setText(MXUtilsDateTime.date2String(bookRecordData.getBookTime().getTime(),"yyyy-MM-dd"));
            String bookTime=MXUtilsDateTime.date2String(bookRecordData.getBookTime().getTime(), "HH:mm");
            String[] time=bookTime.split(":");
            hour=Integer.valueOf(time[0]);
            minute=Integer.valueOf(time[1]);
            curPeopleCount = bookRecordData.getPeopleNum();
            // Rebuilds the party-size pager so the radio matching the loaded curPeopleCount can be
            // selected again.
            showPeopleCountData();

            curTableName =bookRecordData.getTableTypeName();
            showTable();

            setTime();

            // Contacts are stored by onSure as the name followed by the sex label, so the last two
            // characters are taken as the label. A 5-character value gives a 3-character name. A
            // value shorter than two characters makes substring throw.
            StringBuffer sb = new StringBuffer(bookRecordData.getContacts());

            tfCustomerName.setText(sb.substring(0, sb.length() - 2));
            lbSex.setText(sb.substring(sb.length() - 2, sb.length()));
            // Only an exact match with the female resource string gives false; any other label
            // counts as male.
            sex = !lbSex.getText().equals(MXUtilsResources.getDefaultResourceBundle().getString("label_female"));
            tfCustomerPhone.setText(bookRecordData.getCellphone());
            tfRemark.getTextField().setText(bookRecordData.getRemark());

        }
    }


    /**
     * 显示用餐的人数
     */
    private void showPeopleCountData() {
        // Creates a new 15-per-page pager bound to the up and down buttons each time, then draws
        // its page.
        pageBackPeople = new PageBack<>(MAX_PEOPLE_COUNT,btnPeopleUp,btnPeopleDown);
        showPeople();
    }

    /**
     * 展示出当前的人数
     */
    private void showPeople(){
        // The grid is cleared first because every call adds new radios. They go into column i % 5
        // and row i / 5, so the eighth entry (i = 7) lands in column 2, row 1.
        gpPeopleCount.getChildren().clear();
        pageBackPeople.initPageData(peopleCountList);
        List<String> peopleCounts = pageBackPeople.target;

        for (int i = 0; i < peopleCounts.size(); i++) {
            RadioButton rb = new RadioButton(String.format("%s人", peopleCounts.get(i)));
            rb.setToggleGroup(peopleGroup);
            rb.setUserData(peopleCounts.get(i));
            gpPeopleCount.add(rb, i % (MAX_PEOPLE_COUNT / 3), i / (MAX_PEOPLE_COUNT / 3));
            // Marks the radio whose size equals curPeopleCount; no radio is selected when that
            // size is on another page.
            if (rb.getUserData().toString().equals(String.valueOf(curPeopleCount))) {
                rb.setSelected(true);
            }
        }
    }


    /**
     * 显示桌子类型
     */
    private void showTableData() {
        tableTypeDatas.clear();
        // Loads the table types that are not deleted and sorts them by BookTableTypeData's natural
        // order, so index 0 is the default choice.
        tableTypeDatas.addAll(CateAppManager.getInstance().getCateTableManager().getBookTableTypeTable().getAllDataListNotDelete());
        Collections.sort(tableTypeDatas);
        // With no stored types, the paging buttons are hidden and three fixed preference entries
        // are used; this also keeps tableTypeDatas non-empty for showTable.
        if (tableTypeDatas.size() == 0) {
            btnTableUp.setManaged(false);
            btnTableUp.setVisible(false);
            btnTableDown.setManaged(false);
            btnTableDown.setVisible(false);
            BookTableTypeData hallFirst = new BookTableTypeData();
            hallFirst.setTableTypeName("大厅优先");
            BookTableTypeData roomFirst = new BookTableTypeData();
            roomFirst.setTableTypeName("包间优先");
            BookTableTypeData noPreference = new BookTableTypeData();
            noPreference.setTableTypeName("无需求");
            tableTypeDatas.add(hallFirst);
            tableTypeDatas.add(roomFirst);
            tableTypeDatas.add(noPreference);
            for (int i = 0; i < tableTypeDatas.size(); i++) {
                RadioButton rb = new RadioButton(tableTypeDatas.get(i).getTableTypeName());
                rb.setToggleGroup(tableGroup);
                rb.setUserData(tableTypeDatas.get(i));
                gpTableType.add(rb, i % (MAX_TABLE_NUM / 2), i / (MAX_TABLE_NUM / 2));
                if (i == 0) {
                    rb.setSelected(true);
                }
            }
        }
        // A new pager is built on every reload, so paging starts again from its initial page.
        pageBackTableType=new PageBack<>(MAX_TABLE_NUM,btnTableUp,btnTableDown);
        showTable();
    }

    private void showTable(){
        // Draws the current page in rows of three. The default entry tableTypeDatas.get(0) is
        // compared by identity and is the first radio on the first page. A later name match
        // therefore replaces that default in the toggle group, because a group keeps one
        // selection. Each selection also fires the tableGroup listener, which updates
        // curTableName.
        gpTableType.getChildren().clear();
        pageBackTableType.initPageData(tableTypeDatas);
        List<BookTableTypeData> typeDatas = pageBackTableType.target;
        for (int i = 0; i < typeDatas.size(); i++) {
            RadioButton rb = new RadioButton(typeDatas.get(i).getTableTypeName());
            rb.setToggleGroup(tableGroup);
            rb.setUserData(typeDatas.get(i));
            gpTableType.add(rb, i % (MAX_TABLE_NUM / 2), i / (MAX_TABLE_NUM / 2));
            if (curTableName.isEmpty() && typeDatas.get(i)==tableTypeDatas.get(0)) {
                rb.setSelected(true);
            } else if (rb.getText().equals(curTableName)) {
                rb.setSelected(true);
            } else if (typeDatas.get(i)==tableTypeDatas.get(0)) {
                rb.setSelected(true);
            }
        }
    }

    @FXML
    public void onSure() {
        if (tfCustomerName.getText().isEmpty()) {
            CateDialogHelper.showToastDialog("请输入预约人", 1);
            return;
        }

        if (tfCustomerPhone.getTextField().getText().isEmpty()) {
            CateDialogHelper.showToastDialog("请输入手机号码", 1);
            return;
        }

        // Accepts exactly 11 digits starting with an allowed two-digit prefix. For example,
        // "13812345678" passes, while "15412345678" fails because the 15 prefix excludes a
        // following 4.
        if (!tfCustomerPhone.getTextField().getText().trim().matches("^((13[0-9])|(15[0-35-9])|(18[0-9])|(14[579])|(17[0135678])|(19[0-9])|(16[0-9]))\\d{8}$")) {
            CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_phone_format_error"), 1);
            return;
        }

        // Builds "yyyy-MM-dd HH:mm:00" from lbDate, hour and minute, and rejects a booking earlier
        // than now.
        if (MXUtilsDateTime.string2TimeStamp(String.format("%s %02d:%02d:00", lbDate.getText(), hour, minute)).getTime() < MXUtilsDateTime.getCurrentTimestamp().getTime()) {

            CateDialogHelper.showToastDialog("预约时间不能小于当前时间", 1);
            return;
        }

        // Compares only the clock time with the business periods; the chosen date plays no part in
        // this check.
        if (!isIncludeBusinessTime(String.format("%02d:%02d", hour, minute))) {
            CateDialogHelper.showToastDialog("当前预约时间不在系统可预约的时间段范围内，请重新选择预约时间", 2);
            return;
        }
        if (this.bookRecordData == null) {
            BookRecordData bookRecordData = new BookRecordData();
            bookRecordData.setContacts(String.format("%s%s", tfCustomerName.getText().trim(), lbSex.getText()));
            bookRecordData.setCellphone(tfCustomerPhone.getTextField().getText().trim());
            // Both this line and the table-type line below read the selected toggles directly and
            // require a selection in each group.
            bookRecordData.setPeopleNum(Integer.valueOf(peopleGroup.getSelectedToggle().getUserData().toString()));
            bookRecordData.setBookTime(MXUtilsDateTime.string2TimeStamp(String.format("%s %02d:%02d:00", lbDate.getText(), hour, minute)));
            bookRecordData.setTableTypeName(((BookTableTypeData)tableGroup.getSelectedToggle().getUserData()).getTableTypeName());
            bookRecordData.setRemark(tfRemark.getTextField().getText().trim());
            // The record passed through the restaurant worker is the one stored, not the object
            // built above.
            bookRecordData = CateAppManager.getInstance().getRestaurantWorker().getBookRecordData(bookRecordData);
            CateAppManager.getInstance().getCateTableManager().getBookRecordTable().addData(bookRecordData);
            CateAppManager.getInstance().syncCurrentControl();
            CateDialogHelper.showToastDialog("预约成功!", 1);
        } else {
            //修改信息
            this.bookRecordData.setContacts(String.format("%s%s", tfCustomerName.getText().trim(), lbSex.getText()));
            this.bookRecordData.setCellphone(tfCustomerPhone.getTextField().getText().trim());
            this.bookRecordData.setPeopleNum(Integer.valueOf(peopleGroup.getSelectedToggle().getUserData().toString()));
            this.bookRecordData.setBookTime(MXUtilsDateTime.string2TimeStamp(String.format("%s %02d:%02d:00", lbDate.getText(), hour, minute)));
            this.bookRecordData.setTableTypeName(((BookTableTypeData)tableGroup.getSelectedToggle().getUserData()).getTableTypeName());
            this.bookRecordData.setRemark(tfRemark.getTextField().getText().trim());
            CateAppManager.getInstance().getCateTableManager().getBookRecordTable().update(this.bookRecordData);
            CateAppManager.getInstance().syncCurrentControl();
            CateDialogHelper.showToastDialog("修改信息成功!", 1);
        }
        close();
    }

    /**
     * 取消
     */
    @FXML
    public void onCancel() {
        close();
    }

    /**
     * 小时加一，超过23点回到0点
     */
    @FXML
    public void onHourAdd() {
        // Hours wrap 23 → 0 here and 0 → 23 in onHourMinus, independently of the minutes.
        if (hour >= 23) {
            hour = 0;
        } else {
            hour++;
        }
        setTime();
    }

    @FXML
    public void onHourMinus() {
        if (hour <= 0) {
            hour = 23;
        } else {
            hour--;
        }
        setTime();
    }

    @FXML
    public void onMinuteMinus() {
        // Minutes step by 10 and wrap 0 → 50. Math.max stops a loaded minute such as 5 from going
        // to -5; it becomes 0 instead.
        if (minute <= 0) {
            minute = 50;
        } else {
            minute = Math.max(0, minute - 10);
        }
        setTime();
    }

    @FXML
    public void onMinuteAdd() {
        // Wraps 50 or more back to 0 without carrying into the hour; a loaded 45 becomes 55, and
        // then 0 on the next press.
        if (minute >= 50) {
            minute = 0;
        } else {
            minute += 10;
        }
        setTime();
    }


    private boolean isIncludeBusinessTime(String bookTime) {
        boolean isInclude = false;
        // No business periods for the "appoint" key means every time is allowed.
        ArrayList<SubbranchBusinessTimeData> timeDatas = CateAppManager.getInstance().getCateTableManager().getSubbranchBusinessTimeTable().getBusinessTimeByModuleKey("appoint", 3);
        if (timeDatas.size() == 0) {
            isInclude = true;
        } else {
            for (SubbranchBusinessTimeData data : timeDatas) {
                // The booking time and each period's start and end are all placed on today's date,
                // so only clock times are compared, with inclusive bounds. For a period from 11:00
                // to 14:00, 14:00 passes and 14:10 fails.
                long time = MXUtilsDateTime.string2LongDate(String.format("%s %s:00", MXUtilsDateTime.getCurrentDate("yyyy-MM-dd"), bookTime), "yyyy-MM-dd HH:mm:ss");//预约时间
                long startTime = MXUtilsDateTime.string2LongDate(String.format("%s %s:00", MXUtilsDateTime.getCurrentDate("yyyy-MM-dd"), data.getStartTime()), "yyyy-MM-dd HH:mm:ss");
                long endTime = MXUtilsDateTime.string2LongDate(String.format("%s %s:00", MXUtilsDateTime.getCurrentDate("yyyy-MM-dd"), data.getEndTime()), "yyyy-MM-dd HH:mm:ss");
                if (time >= startTime && time <= endTime) {
                    isInclude = true;
                    break;
                }
            }
        }

        return isInclude;
    }


    @FXML
    public void onSexChange() {
        // Flips the flag, and initSex then shows the matching label from the default resource
        // bundle.
        if (sex) {
            sex = false;
        } else {
            sex = true;
        }
        initSex();
    }

    private void initSex() {

        if (sex) {
            lbSex.setText(MXUtilsResources.getDefaultResourceBundle().getString("label_male"));
        } else {
            lbSex.setText(MXUtilsResources.getDefaultResourceBundle().getString("label_female"));
        }
    }

    @FXML
    public void onTableUp(){
        // The page is redrawn only when the pager reports that it moved.
        if(pageBackTableType.pageUp()){
            showTable();
        }
    }
    @FXML
    public void onTableDown(){
        if(pageBackTableType.pageDown()){
            showTable();
        }
    }

    @FXML
    public void onPeopleUp(){
        // The same rule as table paging: redraw only when the pager moved.
        if(pageBackPeople.pageUp()){
            showPeople();
        }
    }

    @FXML
    public void onPeopleDown(){
        if(pageBackPeople.pageDown()){
            showPeople();
        }
    }

    @FXML
    public void onDate(){
        // Clearing the value before showing the picker means choosing any date, even the current
        // one, fires the action that updates lbDate.
        if(!datePickerTime.isShowing()) {
            datePickerTime.setValue(null);
            datePickerTime.show();
        }
    }
}
