/*
 * Dialog where staff pick a table for a booking: floors appear as toggle buttons three per page,
 * the chosen floor's tables appear twelve per page, and choosing a table lists the business-time
 * slots three per page under a header with the booking date. setBookRecordData is the entry point:
 * it attaches the floor listener, resets paging and selection, and rebuilds floors and tables,
 * while onSure and onCancel detach the listener again. Each list has its own PageBack, whose page
 * is copied into a cur*Page field so a rebuilt pager opens on the same page. Booking changes and
 * business-time deletions rebuild floors and slots; other business-time changes rebuild only the
 * slots.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.frame.observer.MXDataObserver;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.cell.MXPaneCellManager;
import com.drasatro.javafx.cell.MXSelectedCellManager;
import com.drasatro.javafx.observer.MXDataObserverFx;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.PageBack;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.table.BookRecordData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchBusinessTimeData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchFloorData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchTableData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.VBox;

/**
 * 预约分配餐台 窗口
 */
public class BookAllocationTableController extends MXDialogController {
    public static String PANE_NAME = "dialog/book_allocation_table";

    // 楼层选择
    @FXML
    private FlowPane flowFloor;
    /**
     * Floors per page; the floor pager is recreated with this size on every initFloor.
     */
    private int MAX_FLOOR_COUNT = 3;
    private PageBack<SubbranchFloorData> pageBackFloor;
    private ArrayList<SubbranchFloorData> floorDatas;
    private ToggleGroup floorGroup;
    /**
     * Page restored into each newly built floor pager, so refreshes keep the page shown.
     */
    private int curFloorPage = 1;
    /**
     * Floor whose tables are listed; null until initFloorData picks the first floor of the full
     * sorted list or the user selects one.
     */
    private SubbranchFloorData curFloorData;
    // 工具
    private CateDatabaseManager cateDB;
    private CateSerializableManager cateSM;

    // 餐台选择
    @FXML
    private FlowPane flowTable;
    /**
     * Its selection callback drives initBookTime, and its selected cell is the table returned on
     * confirm.
     */
    private MXSelectedCellManager<SubbranchTableData> tableFlowManager;
    private PageBack<SubbranchTableData> pageBackTable;
    private int MAX_TABLE_COUNT = 12;
    private int curTablePage = 1;
    // 预约数据
    private BookRecordData bookRecordData;
    // 监听器
    private AllocationTableConfirmListenner listenner;


    @FXML
    private Button btnFloorUp, btnFloorDown, btnTableUp, btnTableDown;
    // 预约时间
    @FXML
    private Label lbBookingTime;

    @FXML
    private VBox vboxTimePane;
    private MXPaneCellManager<SubbranchBusinessTimeData> timePaneCellManager;
    private PageBack<SubbranchBusinessTimeData> pageBakeTime;
    private int MAX_TIME_COUNT = 3;
    private int curTimePage = 1;
    @FXML
    private Button btnTimeUp, btnTimeDown;
    private ArrayList<SubbranchBusinessTimeData> timeDatas;
    @FXML
    private Label lbBooking;
    private ChangeListener<Toggle> floorListener;

    @FXML
    Label lbNotTime;

    @Override
    protected void onCreate() {
        cateDB = CateAppManager.getInstance().getCateTableManager();
        cateSM = CateSerializableManager.getInstance();
        floorDatas = new ArrayList<>();
        floorGroup = new ToggleGroup();

        // 餐台初始化
        pageBackTable = new PageBack<>(MAX_TABLE_COUNT, btnTableUp, btnTableDown);
        tableFlowManager = MXSelectedCellManager.createInstance(flowTable, "flowcell/book_table_flow_cell", (node, subbranchTableData) -> initBookTime());
        // 预定时间
        timePaneCellManager = new MXPaneCellManager(vboxTimePane, "flowcell/book_time_flow_cell");

        // A newly selected floor restores the remembered table page and reloads tables. A null new
        // value comes from clicking the already active toggle or from clearing the group;
        // re-selecting the old toggle keeps a floor chosen.
        floorListener = (observable, oldValue, newValue) -> {
            if (newValue != null) {
                curFloorData = (SubbranchFloorData) newValue.getUserData();
                pageBackTable.curPage = curTablePage;
                initTableData();
            } else {
                if (oldValue != null) {
                    oldValue.setSelected(true);
                }
            }
        };
    }

    @Override
    protected void onControl() {
        // 监听营业时间变化
        addObservable(cateDB.getSubbranchBusinessTimeTable().getTableObservable(), new MXDataObserver<SubbranchBusinessTimeData>() {

            @Override
            protected void dataUpdate(List<SubbranchBusinessTimeData> datas) {
                initBookTime();
            }

            @Override
            protected void dataAdd(List<SubbranchBusinessTimeData> datas) {
                initBookTime();
            }

            @Override
            protected void dataDelete(List<SubbranchBusinessTimeData> datas) {
                // A deleted business-time row also rebuilds the floor list, unlike updates and
                // additions.
                initFloor();
                initBookTime();
            }
        });
        // 监听预约数据更新
        addObservable(cateDB.getBookRecordTable().getTableObservable(), (MXDataObserverFx) observable -> {
            initFloor();
            initBookTime();
        });
    }

    /**
     * 楼层数据刷新
     */
    private void initFloor() {
        // Drops the recheckout and wait-list floors kept in cateSM, sorts by the floors' natural
        // order, then rebuilds the pager at the remembered page.
        floorDatas.clear();
        for (SubbranchFloorData data : cateDB.getSubbranchFloorTable().getAllDataListNotDelete()) {
            if (data.getId() != cateSM.getRecheckoutFloorId() && data.getId() != cateSM.getWaitListFloorId()) {
                floorDatas.add(data);
            }
        }
        Collections.sort(floorDatas);
        pageBackFloor = new PageBack<>(MAX_FLOOR_COUNT, btnFloorUp, btnFloorDown);
        pageBackFloor.curPage = curFloorPage;
        initFloorData();
    }

    /**
     * show 楼层
     */
    private void initFloorData() {
        // Iterates over a copy because setToggleGroup(null) removes entries from the group's
        // toggle list; detaching may clear the selection and fire floorListener with null.
        for (Toggle toggle : new ArrayList<>(floorGroup.getToggles())) {
            toggle.setToggleGroup(null);
        }
        flowFloor.getChildren().clear();
        // pageBackFloor.target then holds only the floors for the current page, which get one
        // button each.
        pageBackFloor.initPageData(floorDatas);
        for (SubbranchFloorData floorData : pageBackFloor.target) {
            ToggleButton tb = new ToggleButton(floorData.getFloorName());
            tb.getStyleClass().add("toggle-button-floor");
            tb.setToggleGroup(floorGroup);
            tb.setUserData(floorData);
            flowFloor.getChildren().add(tb);
            // 默认选中第一个
            if (curFloorData == null && floorDatas.size() > 0) {
                curFloorData = floorDatas.get(0);

            }
            // 默认选中
            if (curFloorData != null && floorData == curFloorData) {
                tb.setSelected(true);
            }
        }
        curFloorPage = pageBackFloor.curPage;
    }

    /**
     * 餐台数据
     */
    private void initTableData() {
        // Without a chosen floor nothing changes; otherwise the cells are cleared and refilled
        // with the current page of that floor's tables, and the page is remembered.
        if (curFloorData != null) {
            pageBackTable.initPageData(cateSM.getTableListByFloorId(curFloorData.getId()));
            tableFlowManager.clear();
            tableFlowManager.initDatas(pageBackTable.target);
            curTablePage = pageBackTable.curPage;
        }

    }

    /**
     * 初始化时间
     */
    private void initBookTime() {

        // Needs both a selected table and a booking; otherwise the slot list shown before is left
        // as is.
        if (tableFlowManager.getSelectedData() == null || bookRecordData == null) return;

        lbBooking.setText(String.format("%s %s的预约排期", tableFlowManager.getSelectedData().getTableName(), MXUtilsDateTime.date2String(bookRecordData.getBookTime().getTime(), "yyyy-MM-dd")));


        // Slots are reloaded and sorted, then shown in a new pager at the remembered page.
        timeDatas = cateDB.getSubbranchBusinessTimeTable().getDataByBusinessTime();
        // 排序
        Collections.sort(timeDatas);

        pageBakeTime = new PageBack<>(MAX_TIME_COUNT, btnTimeUp, btnTimeDown);
        pageBakeTime.curPage = curTimePage;
        initBookTimeData();
        // 提示
        lbNotTime.setManaged(timeDatas.size() == 0);
        lbNotTime.setVisible(timeDatas.size() == 0);
    }

    /**
     * 初始化预定时间
     */
    private void initBookTimeData() {
        pageBakeTime.initPageData(timeDatas);
        timePaneCellManager.initDatas(pageBakeTime.target);
        curTimePage = pageBakeTime.curPage;
    }

    /**
     * 获取预约数据
     *
     * @return
     */
    public BookRecordData getBookRecordData() {
        return bookRecordData;
    }

    /**
     * 当前聚焦的餐台
     *
     * @return
     */
    public SubbranchTableData getCurTableData() {
        return tableFlowManager.getSelectedData();
    }

    /**
     * set 预约数据
     *
     * @param bookRecordData
     */
    public BookAllocationTableController setBookRecordData(BookRecordData bookRecordData) {
        // The floor listener is added before initFloor so selecting the default floor there loads
        // its tables; onSure and onCancel remove it, so each open adds it once. Paging and floor
        // choice are reset so a reopened dialog starts at page 1 with the first floor. A null
        // booking leaves the time label unchanged, and initBookTime then returns early.
        floorGroup.selectedToggleProperty().addListener(floorListener);

        this.bookRecordData = bookRecordData;
        if (bookRecordData != null) {
            lbBookingTime.setText(String.format("本次预约时间:%s", MXUtilsDateTime.date2String(bookRecordData.getBookTime().getTime(), "yyyy-MM-dd HH:mm")));
        }
        curFloorPage = 1;
        curTablePage = 1;
        curFloorData = null;
        tableFlowManager.clear();
        initFloor();
        // Slots from an earlier open are cleared; they are refilled only once a table is selected.
        vboxTimePane.getChildren().clear();
        initTableData();
        // 时间页码
        btnTimeUp.setManaged(false);
        btnTimeUp.setVisible(false);
        btnTimeDown.setManaged(false);
        btnTimeDown.setVisible(false);
        lbBooking.setText("预约排期");
        return this;
    }

    @FXML
    public void onSure() {
        // 选中餐台
        if (tableFlowManager.getSelectedData() == null) {
            CateDialogHelper.showToastDialog("请选择餐台", 1);
            return;
        }

        // Removing the listener before closing keeps the next setBookRecordData call from
        // registering it a second time.
        floorGroup.selectedToggleProperty().removeListener(floorListener);

        close();

        if (listenner != null) {
            listenner.onConfirm(tableFlowManager.getSelectedData());
        }
    }

    @FXML
    public void onCancel() {
        floorGroup.selectedToggleProperty().removeListener(floorListener);

        close();
    }

    public void setAllocationTableConfirmListenner(AllocationTableConfirmListenner listenner) {
        this.listenner = listenner;
    }

    /**
     * Each page handler redraws its list only when the pager reports that the page moved.
     */
    @FXML
    public void onFloorUp() {
        if (pageBackFloor.pageUp()) {
            initFloorData();
        }
    }

    @FXML
    public void onFloorDown() {
        if (pageBackFloor.pageDown()) {
            initFloorData();
        }
    }

    @FXML
    public void onTableUp() {
        if (pageBackTable.pageUp()) {
            initTableData();
        }
    }

    @FXML
    public void onTableDown() {
        if (pageBackTable.pageDown()) {
            initTableData();
        }
    }

    @FXML
    public void onTimeUp() {
        if (pageBakeTime.pageUp()) {
            initBookTimeData();
        }
    }

    @FXML
    public void onTimeDown() {
        if (pageBakeTime.pageDown()) {
            initBookTimeData();
        }
    }

    public interface AllocationTableConfirmListenner {
        void onConfirm(SubbranchTableData data);
    }

}
