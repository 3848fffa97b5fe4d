/*
 * Searches booking records by a date, an hour range set with two sliders, a creation-time or
 * booking-time mode, an order status, and optional phone and name text, then shows the results
 * page by page as clickable cells. onCreate builds the toggle groups, the cell manager and the
 * listener objects. onStartRepeat attaches the listeners and runs a query with no toast, and
 * onClose or a cell click detaches them before leaving. initOrder turns the shared date, startTime
 * and endTime fields into timestamps, queries the booking table and sorts the result. It then
 * hands the list to a new PageBack, and showData pushes PageBack's current page into the flow
 * pane.
 */
package io.ixdenor.pc.cashdesk.controller.main.child;

import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.cell.MXPaneCellManager;
import com.drasatro.javafx.config.MXAppConfig;
import com.drasatro.javafx.core.MXController;

import io.ixdenor.pc.cashdesk.controller.flowcell.BookRecordCellController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.PageBack;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.table.BookRecordData;
import io.ixdenor.pc.cashdesk.view.TextFieldIntegerImagePane;
import io.ixdenor.pc.cashdesk.view.TextFieldStringImagePane;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Slider;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;

public class BookSearchController extends MXController{

    /**
     * Used as the FXML pane name when navigating here, the same way
     * BookRecordInfoController.PANE_NAME is used below.
     */
    public static String PANE_NAME = "main/child/book_search";
    @FXML
    private HBox hboxClose;
    @FXML
    private Button btnProductUp;
    @FXML
    private Button btnProductDown;
    private CateAppManager cateApp;
    private CateDatabaseManager db;
    @FXML
    private Label lbDate; 
    @FXML
    private Label lbTime;

    /**
     * Hour bounds appended to date by initOrder; getHour rewrites them from the sliders, and
     * onReset restores these defaults directly.
     */
    private String startTime = "00:00";
    private String endTime = "24:00";
    private String date;
    @FXML
    private TextFieldStringImagePane tfBookName; //用户预订姓名或公司名称
    @FXML
    private TextFieldIntegerImagePane tfPhone;
    @FXML
    private DatePicker datePicker;
    @FXML
    private FlowPane flowContent;
    private MXPaneCellManager<BookRecordData> flowCellManager; //加载流布局管理器
    @FXML
    private Slider sliderStart;
    @FXML
    private Slider sliderEnd;
    private ArrayList<BookRecordData> bookRecordDatas;
    private PageBack<BookRecordData> recordPageBack;
    /**
     * Records per page given to each PageBack; onCreate lowers it for some screen resolutions.
     */
    private int MAX_ORDER_INFO_NUM = 45;
    /**
     * The listeners are kept in fields so that the same instances can be removed later; adding one
     * instance twice would register it twice.
     */
    private ChangeListener<Number> sliderStartListener;
    private ChangeListener<Number> sliderEndListener;
    private ChangeListener<Boolean> datePickerListener;
    private ChangeListener<Toggle> DateListener;
    @FXML
    private ToggleButton tbCreateTime;
    @FXML
    private ToggleButton tbBookingTime;
    private ToggleGroup timeGroup;
    @FXML
    private RadioButton rbAll;
    @FXML
    private RadioButton rbWaitList;
    @FXML
    private RadioButton rbBookComplete;
    @FXML
    private RadioButton rbBookSucceed;
    @FXML
    private RadioButton rbBookFail;
    @FXML
    private RadioButton rbRefuse;
    @FXML
    private RadioButton rbCancel;
    private ToggleGroup orderStatusGroup;

    @Override
    protected void onCreate() {
        // The resolution becomes a key such as "s1366x768", which selects 40 records per page; any
        // resolution not listed keeps 45.
        int x = (int) MXAppConfig.getScreenWidth();
        int y = (int) MXAppConfig.getScreenHeight();
        String screenSize = String.format("s%sx%s", x,y);
        switch (screenSize) {
            case "s1024x768":
                MAX_ORDER_INFO_NUM = 32;
                break;
            case "s1280x800":
            case "s1360x768":
            case "s1366x768":
            case "s1280x1024" :
                MAX_ORDER_INFO_NUM = 40;
                break;
        }

        bookRecordDatas = new ArrayList<>();
        cateApp = CateAppManager.getInstance();
        db = cateApp.getCateTableManager();

        date = MXUtilsDateTime.getCurrentDate("yyyy-MM-dd");
        lbDate.setText(date);
        
        timeGroup = new ToggleGroup();
        tbCreateTime.setToggleGroup(timeGroup);
        tbBookingTime.setToggleGroup(timeGroup);

        orderStatusGroup = new ToggleGroup();
        // Registration order fixes each button's index in getToggles(), and initOrder sends that
        // index as the status code: rbAll 0, rbWaitList 1, rbBookSucceed 2, rbBookFail 3, rbCancel
        // 4, rbRefuse 5, rbBookComplete 6. Moving one of these lines changes the codes queried.
        rbAll.setToggleGroup(orderStatusGroup);
        //预订待处理
        rbWaitList.setToggleGroup(orderStatusGroup);
        //预定成功
        rbBookSucceed.setToggleGroup(orderStatusGroup);
        //预定失败
        rbBookFail.setToggleGroup(orderStatusGroup);
        //顾客取消订单
        rbCancel.setToggleGroup(orderStatusGroup);
        //餐厅拒绝
        rbRefuse.setToggleGroup(orderStatusGroup);
        //预约完成
        rbBookComplete.setToggleGroup(orderStatusGroup);

        rbAll.setSelected(true);
        // Fills the time label from the sliders' starting positions before any slider listener
        // exists.
        getHour(sliderStart.getValue(), sliderEnd.getValue());
        flowCellManager = new MXPaneCellManager<>(flowContent,
                "flowcell/book_record_flow_cell", new EventHandler<MouseEvent>() {
            @Override
            public void handle (MouseEvent event) {
                // Each cell node carries its own cell controller as user data, which gives access
                // to the record behind it.
                BookRecordCellController controller = (BookRecordCellController) ((Node) event.getSource()).getUserData();
                BookRecordData bookRecordData = controller.getData();
                CateAppManager.getInstance().initRootPaneByFxmlName(BookRecordInfoController.PANE_NAME);

                MXController.getController(BookRecordInfoController.class).setBookRecordInfo(bookRecordData);
                // Detaches the listeners because this pane is being replaced, so the next
                // onStartRepeat adds them only once.
                removeAllControlListener();
            }
        });

        sliderStartListener = new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                // Accepts a move only while the start hour stays below the end hour. Otherwise the
                // slider snaps back to oldValue, which fires this listener again with the earlier,
                // legal range.
                if (isIegal()) {
                    getHour(sliderStart.getValue(), sliderEnd.getValue());
                } else {
                    if (oldValue != null) {
                        sliderStart.setValue(oldValue.doubleValue());
                    }
                }
            }
        };

        sliderEndListener = new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                if (isIegal()) {
                    getHour(sliderStart.getValue(), sliderEnd.getValue());
                } else {
                    if (oldValue != null) {
                        sliderEnd.setValue(oldValue.doubleValue());
                    }
                }
            }
        };

        datePickerListener = new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                // Makes the picker take layout space only while its popup is showing.
                datePicker.setManaged(newValue);
            }
        };

        DateListener = new ChangeListener<Toggle>() {
            @Override
            public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
                // Clicking the selected toggle button deselects it, so this reselects it and one
                // of the two time modes always stays chosen.
                if (newValue == null && oldValue != null) {
                    oldValue.setSelected(true);
                }
            }
        };
    }

    /**
     * Slider positions are truncated and scaled by 6/25 with integer division, then zero-padded
     * below 10. For example, 37.9 gives 37*6/25 = 8, shown as "08:00", and 100 gives "24:00".
     */
    private void getHour(double startValue, double endValue) {
        int shour = ((int) startValue) * 6 / 25;
        if (shour < 10) {
            startTime = String.format("0%d:00", shour);
        } else {
            startTime = String.format("%d:00", shour);
        }
        int ehour = ((int) endValue) * 6 / 25;
        if (ehour < 10) {
            endTime = String.format("0%d:00", ehour);
        } else {
            endTime = String.format("%d:00", ehour);
        }
        lbTime.setText(String.format("时段:%s-%s", startTime, endTime));
    }

    /**
     * Uses the same hour conversion as getHour, so two positions in the same hour count as
     * illegal; for example, 42 and 45 both give hour 10.
     */
    private boolean isIegal() {
        int shour = ((int) sliderStart.getValue()) * 6 / 25;
        int ehour = ((int) sliderEnd.getValue()) * 6 / 25;
        if (shour >= ehour) {
            return false;
        }
        return true;
    }

    @Override
    protected void onControl() {
        datePicker.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // The picker value can be empty; in that case the previous date and label are
                // kept.
                if (datePicker.getValue() != null) {
                    date = datePicker.getValue().toString(); //返回字符串
                    lbDate.setText(date);
                }
            }
        });

        hboxClose.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent e) {
                onClose();
            }
        });
    }

    private void addControlListener() {
        sliderStart.valueProperty().addListener(sliderStartListener);
        sliderEnd.valueProperty().addListener(sliderEndListener);
        datePicker.showingProperty().addListener(datePickerListener);
        timeGroup.selectedToggleProperty().addListener(DateListener);
    }

    private void removeAllControlListener() {
        sliderStart.valueProperty().removeListener(sliderStartListener);
        sliderEnd.valueProperty().removeListener(sliderEndListener);
        datePicker.showingProperty().removeListener(datePickerListener);
        timeGroup.selectedToggleProperty().removeListener(DateListener);
    }

    /**
     * Starts in creation-time mode.
     */
    protected  void onStart() {
        tbCreateTime.setSelected(true);
    }

    @Override
    protected void onStartRepeat() {
        addControlListener();
        // Queries with the current filters and shows no toast when nothing is found.
        initOrder(false);
    }

    @FXML
    public void onClose() {
        removeAllControlListener();
        cateApp.go2MainPane();
    }

    @FXML
    public void onProductDown() {
        // PageBack reports whether it changed page; the cells are redrawn only when it did.
        if (recordPageBack.pageDown()) {
            showData();
        }
    }

    @FXML
    public void onProductUp() {
        if (recordPageBack.pageUp()) {
            showData();
        }
    }

    @FXML
    public void onSearch() {
        initOrder(true);
    }

    private void initOrder(boolean isShowMesaage) {
        // For a date D and start 08:00 this builds "D 08:00:00"; the default end builds "D
        // 24:00:00".
        String startDate = String.format("%s %s:00", date, startTime);
        String endDate = String.format("%s %s:00", date, endTime);
        String phone = tfPhone.getTextField().getText().trim();
        String bookName = tfBookName.getTextField().getText().trim();
        // If neither time button is selected, no query runs and the list stays empty.
        bookRecordDatas.clear();
        if (tbCreateTime.isSelected()) {    //创建时间选中状态
            if (rbAll.isSelected()) {
                bookRecordDatas = db.getBookRecordTable().getBookRecordByCreateTime(startDate, endDate, -1, phone, bookName);
            } else {
                // The selected button's position in the group is its status code, as set up in
                // onCreate.
                bookRecordDatas = db.getBookRecordTable().getBookRecordByCreateTime(startDate, endDate, orderStatusGroup.getToggles().indexOf(orderStatusGroup.getSelectedToggle()), phone, bookName);
            }
        } else if (tbBookingTime.isSelected()) {     //预定时间选中状态
            if (rbAll.isSelected()) {
                bookRecordDatas = db.getBookRecordTable().getBookRecordByBookTime(startDate, endDate, -1, phone, bookName);
            } else {
                bookRecordDatas = db.getBookRecordTable().getBookRecordByBookTime(startDate, endDate, orderStatusGroup.getToggles().indexOf(orderStatusGroup.getSelectedToggle()), phone, bookName);
            }
        }
        // Relies on the natural ordering of BookRecordData.
        Collections.sort(bookRecordDatas);
        if (bookRecordDatas.size() == 0 && isShowMesaage) {
            CateDialogHelper.showToastDialog("暂无数据", 1);
        }
        // A new PageBack for each query restarts paging at the current page size and binds the up
        // and down buttons.
        recordPageBack = new PageBack<>(MAX_ORDER_INFO_NUM, btnProductUp, btnProductDown);
        showData();
    }

    /**
     * 显示页面数据
     */
    private void showData() {
        // The full list is given to PageBack each time, and its target holds only the current
        // page's records.
        recordPageBack.initPageData(bookRecordDatas);
        flowCellManager.initDatas(recordPageBack.target);
    }


    @FXML
    public void onReset() {
        rbAll.setSelected(true);
        tbCreateTime.setSelected(true);
        // Resets the sliders to the full range; startTime, endTime and the label are then set
        // directly rather than through getHour.
        sliderStart.setValue(sliderStart.getMin());
        sliderEnd.setValue(sliderEnd.getMax());
        startTime = "00:00";
        endTime = "24:00";
        datePicker.setValue(LocalDate.now());
        date = MXUtilsDateTime.getCurrentDate("yyyy-MM-dd");
        lbDate.setText(date);
        tfBookName.getTextField().clear();
        tfPhone.getTextField().clear();
        lbTime.setText(String.format("时段:%s-%s", startTime, endTime));
        initOrder(false);
    }

    @FXML
    public void onDate() {
        // Avoids reopening a popup that is already open.
        if (!datePicker.isShowing()) {
            datePicker.show();
        }
    }

}
