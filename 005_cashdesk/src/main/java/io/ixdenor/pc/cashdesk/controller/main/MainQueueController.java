/*
 * Drives a restaurant queue-ticket screen that issues numbers and lists the day's queued orders.
 * Queue table types are loaded from the database and shown as paged cells, with an extra history
 * entry when today has any orders. Selecting a cell loads today's matching orders into one of two
 * list views, 13 per page. An on-screen keypad types into whichever input field last gained focus,
 * and database observers rebuild the view on any table or order change. onControl must run before
 * initQueueTable or refresh, because it creates the flow manager they fill.
 */
package io.ixdenor.pc.cashdesk.controller.main;

import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.frame.utils.MXUtilsMath;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.cell.MXListCell;
import com.drasatro.javafx.cell.MXSelectedCellManager;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.observer.MXDataObserverFx;

import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.PageController;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.table.QueueOrderData;
import io.ixdenor.pc.cashdesk.model.table.QueueTableData;
import io.ixdenor.pc.cashdesk.view.TextFieldIntegerImagePane;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.layout.FlowPane;

public class MainQueueController extends MXController {

    public static final String PANE_NAME = "main/main_queue";

    @FXML
    private ListView<QueueOrderData> listviewQueueTakeNo;
    @FXML
    private ListView<QueueOrderData> listviewQueueHistory;
    /**
     * Orders for the current selection or search; showQueueOrder pages through it.
     */
    private ArrayList<QueueOrderData> showQueueOrderList;
    /**
     * Filled only by setOperation with code 1. The key is the selected type's code prefix and the
     * value is the prefix followed by the order code, so a later call for the same prefix
     * overwrites it.
     */
    private HashMap<String, String> hashMapTakeNos;
    @FXML
    private Button btnTypeUp;
    @FXML
    private Button btnTypeDown;

    @FXML
    private Button btnLast;
    @FXML
    private Button btnNext;

    @FXML
    private TextField tfSearch;

    @FXML
    private FlowPane flowTableType;

    /**
     * Non-deleted queue table types, loaded by initQueueTable; they feed both the combo box and
     * freshTableTypeData.
     */
    private ArrayList<QueueTableData> queueTableDatas;

    private MXSelectedCellManager<QueueTableData> tableTypeFlowManager;
    private PageController tableTypeFlowController;
    private int MAX_TYPE_NUM = 7;
    /**
     * A synthetic entry whose nonzero history count marks it apart. initCurQueueTable and
     * showQueueOrder branch on that count to show all of today's orders in the history list.
     */
    private QueueTableData historyQueueTableData;

    //分页相关
    private int pageSize = 13;
    /**
     * 1-based page index. maxPage is a ceiling division, so 27 orders give 27 / 13 = 2 plus 1 for
     * the remainder, which is 3 pages.
     */
    private int curPage = 1;
    private int maxPage = 1;

    @FXML
    private ComboBox<QueueTableData> cbTableType;
    @FXML
    private TextFieldIntegerImagePane tfPeopleCount;
    @FXML
    private TextFieldIntegerImagePane tfPhone;

    private String keyboardValue = "";
    @FXML
    private Button btnDel;

    /**
     * Stays null until one of the two input fields gains focus, and onClick ignores keypad presses
     * until then.
     */
    private TextFieldIntegerImagePane focusedTextField = null;

    /**
     * Kept as fields so removeAllListener can detach the exact instances addAllListener attached.
     */
    ChangeListener<Boolean> tfPeopleCountChangeListenner;
    ChangeListener<Boolean> tfPhoneChangeListenner;
    ChangeListener<String> tfPeopleCountTextChangeListenner;
    ChangeListener<String> tfPhoneTextChangeListenner;


    private CateDatabaseManager db;

    /**
     * The list views get empty observable lists here so later clear and addAll calls never act on
     * a missing list.
     */
    @Override
    protected void onCreate() {
        //初始化全部桌位类型
        historyQueueTableData = new QueueTableData();
        db = CateAppManager.getInstance().getCateTableManager();
        showQueueOrderList = new ArrayList<QueueOrderData>();
        hashMapTakeNos = new HashMap<String, String>();
        listviewQueueTakeNo.setItems(FXCollections.observableArrayList());
        listviewQueueHistory.setItems(FXCollections.observableArrayList());

        tfSearch.setPromptText("请输入排队号或手机号搜索");
        tfPeopleCount.setPromptText("请输入就餐人数");
        tfPhone.setPromptText("请输入手机号码");
    }

    /**
     * If no types exist, the combo box stays empty and onTakeNo refuses on its size check.
     * freshTableTypeData then rebuilds the flow cells from the new list.
     */
    private void initQueueTable() {
        cbTableType.getItems().clear();
        queueTableDatas = db.getQueueTableTable().getAllDataListNotDelete();
        if (queueTableDatas.size() > 0) {
            cbTableType.getItems().addAll(queueTableDatas);
            cbTableType.getSelectionModel().select(queueTableDatas.get(0));
        }
        freshTableTypeData();
    }

    /**
     * Selecting a flow cell reloads the order list for it, and the type cells are paged seven at a
     * time by the up and down buttons.
     */
    @Override
    protected void onControl() {
        //桌位类型翻页
        tableTypeFlowManager = MXSelectedCellManager.createInstance(flowTableType, "flowcell/queue_table_flow_cell", new MXSelectedCellManager.OnSelectedListener<QueueTableData>() {
            @Override
            public void onSelected(Node node, QueueTableData data) {
                initCurQueueTable();
            }
        });
        tableTypeFlowController = new PageController(tableTypeFlowManager, btnTypeUp, btnTypeDown);
        tableTypeFlowManager.setPageSize(MAX_TYPE_NUM);

        //键盘响应
        tfPhoneChangeListenner = new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                // Only gaining focus updates the target, and losing it clears nothing, so keypad
                // presses keep going to the last field used.
                if (newValue) {
                    focusedTextField = tfPhone;
                }
            }
        };
        tfPeopleCountChangeListenner = new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                if (newValue) {
                    focusedTextField = tfPeopleCount;
                }
            }
        };
        tfPeopleCountTextChangeListenner = new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // Accepts empty text or an integer of at most two characters, so "12" stays while
                // "123" or "a" is put back to the old value. That reset fires this listener again
                // with the old, valid text.
                if (newValue.isEmpty() || (MXUtilsMath.isInteger(newValue) && newValue.length() <= 2)) {

                } else {
                    tfPeopleCount.getTextField().setText(oldValue);
                }
            }
        };
        tfPhoneTextChangeListenner = new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // Only length is limited here, to 11 characters; the phone format is checked
                // later, in onTakeNo.
                if (newValue.length() > 11) {
                    tfPhone.getTextField().setText(oldValue);
                }
            }
        };
        addAllListener();

        //监听桌位类型变化
        addObservable(db.getQueueTableTable().getTableObservable(), (MXDataObserverFx) objects -> initQueueTable());

        listviewQueueTakeNo.setCellFactory(MXListCell.forListView(QueueOrderData.class, "listcell/lineup_take_no_list_cell"));
        listviewQueueHistory.setCellFactory(MXListCell.forListView(QueueOrderData.class, "listcell/lineup_history_list_cell"));


        //刷新
        addObservable(db.getQueueOrderTable().getTableObservable(),
                (MXDataObserverFx) objects -> refresh(((QueueOrderData) objects.get(0)).getCodePrefix()));
    }


    /**
     * Warns once on start when no queue table type exists.
     */
    protected void onStart() {
    	if(db.getQueueTableTable().getAllDataListNotDelete().size()<1){
            CateDialogHelper.showToastDialog("您当前没有设置排队餐台，请于后台添加排队餐台类型。", 3);
    	}
    }

    @Override
    protected void onStartRepeat() {
        // The flag is cleared before reloading, so one request causes exactly one reload.
        if (CateSerializableManager.getInstance().isNeedRefreshQueue()) {
            CateSerializableManager.getInstance().setNeedRefreshQueue(false);
            initQueueTable();
            initPageAction();
            // Focusing the people-count field makes it the keypad's target at once.
            tfPeopleCount.requestFocus();
        }
    }

    /**
     * Order matters: freshTableTypeData re-initialises the flow cells and counts first, then the
     * list is reloaded for the selection, then the buttons are restyled.
     */
    private void refresh(String codePrefix) {
        freshTableTypeData();

        initCurQueueTable();

        initPageAction();
    }

    /**
     * Code 1 records the order as taken for the selected type, and codes 2 and 3 are stored as the
     * order's status. Every code, including any other value, ends in a refresh.
     */
    public void setOperation(QueueOrderData item, int code) {
        if (code == 1) {
            hashMapTakeNos.put(tableTypeFlowManager.getSelectedData().getCodePrefix(), item.getCodePrefix() + item.getCode());
        }
        if (code == 2 || code == 3) {
            item.setStatus(code);
            db.getQueueOrderTable().update(item);
        }
        refresh(item.getCodePrefix());
    }

    /**
     * Search results replace the current list and are all shown on a single page. maxPage is set
     * to 1, so initPageAction hides the paging buttons.
     */
    public void findData(String phoneOrCode) {
        listviewQueueTakeNo.setVisible(true);
        listviewQueueTakeNo.setManaged(true);
        listviewQueueHistory.setVisible(false);
        listviewQueueHistory.setManaged(false);

        showQueueOrderList.clear();
        showQueueOrderList = db.getQueueOrderTable().queryTodayDataByPhoneOrNo(MXUtilsDateTime.getCurrentDate("yyyy-MM-dd"), phoneOrCode);
        //清空显示区

        listviewQueueTakeNo.getItems().clear();
        listviewQueueTakeNo.getItems().addAll(showQueueOrderList);
        curPage = 1;
        maxPage = 1;
        initPageAction();
    }

    public void queryData(int flag, long code, String phone) {

    }

    //刷新全部桌位类型数据
    private void freshTableTypeData() {
        // Works on a copy, so the sorting and the appended history entry never alter
        // queueTableDatas.
        List<QueueTableData> floors = new ArrayList<>(queueTableDatas);
        for (QueueTableData queueTableData : floors) {
            // Entries with id 0 get no waiting count.
            if (queueTableData.getId() != 0) {
                queueTableData.setQueueingCount(db.getQueueOrderTable().findWaitCountByCodePrefix(MXUtilsDateTime.getCurrentDate("yyyy-MM-dd"), queueTableData.getCodePrefix(), ApplicationConfig.QUEUE_STATUS_QUEUING));
            }
        }
        historyQueueTableData.setHisturyCount(db.getQueueOrderTable().findTodayCount(MXUtilsDateTime.getCurrentDate("yyyy-MM-dd")));

        // Sorting uses QueueTableData's own ordering. The history entry is appended afterwards, so
        // it is always last, and only when today has orders and it is not already present.
        Collections.sort(floors);
        if (historyQueueTableData.getHisturyCount() > 0 && !floors.contains(historyQueueTableData))
            floors.add(historyQueueTableData);

        tableTypeFlowManager.initDatas(floors);

        tableTypeFlowController.init();
    }


    /**
     * With no selection it does nothing. An empty result gives maxPage 0, an empty first page and
     * hidden paging buttons.
     */
    private void initCurQueueTable() {
        if (tableTypeFlowManager.getSelectedData() == null) return;
        showQueueOrderList.clear();
        // A normal type shows that prefix's orders still queued today; the history entry shows all
        // of today's orders.
        if (tableTypeFlowManager.getSelectedData().getHisturyCount() == 0) {
            showQueueOrderList.addAll(db.getQueueOrderTable().findTodayDataByCodePrefix(MXUtilsDateTime.getCurrentDate("yyyy-MM-dd"), tableTypeFlowManager.getSelectedData().getCodePrefix(), ApplicationConfig.QUEUE_STATUS_QUEUING));
        } else {
            showQueueOrderList.addAll(db.getQueueOrderTable().findTodayDataByCodePrefix(MXUtilsDateTime.getCurrentDate("yyyy-MM-dd")));
        }

        maxPage = showQueueOrderList.size() / pageSize;
        if (showQueueOrderList.size() % pageSize > 0) {
            maxPage++;
        }
        curPage = 1;
        showQueueOrder(curPage);
        initPageAction();
    }

    /**
     * For page 2 of 20 orders, start is 13 and end is 26, clamped to 20, so 7 orders show. Which
     * list view is shown depends on whether the selection is the history entry.
     */
    private void showQueueOrder(int page) {
        int startIndex = (page - 1) * pageSize;
        int endIndex = page * pageSize;
        if (endIndex > showQueueOrderList.size()) {
            endIndex = showQueueOrderList.size();
        }

        if (tableTypeFlowManager.getSelectedData().getHisturyCount() == 0) {
            listviewQueueTakeNo.setVisible(true);
            listviewQueueTakeNo.setManaged(true);
            listviewQueueHistory.setVisible(false);
            listviewQueueHistory.setManaged(false);

            listviewQueueTakeNo.getItems().clear();
            listviewQueueTakeNo.getItems().addAll(showQueueOrderList.subList(startIndex, endIndex));
        } else {
            listviewQueueTakeNo.setVisible(false);
            listviewQueueTakeNo.setManaged(false);
            listviewQueueHistory.setVisible(true);
            listviewQueueHistory.setManaged(true);

            listviewQueueHistory.getItems().clear();
            listviewQueueHistory.getItems().addAll(showQueueOrderList.subList(startIndex, endIndex));
        }
    }


    @FXML
    public void onLast() {
        // Styles the buttons before the page is drawn. The bounds check here is the only thing
        // stopping a move, because "disabled" buttons are styled, not disabled.
        if (curPage <= 1) {
            return;
        }
        curPage--;
        initPageAction();
        showQueueOrder(curPage);
    }

    @FXML
    public void onNext() {
        // Mirrors onLast at the upper bound.
        if (curPage >= maxPage) {
            return;
        }
        curPage++;
        initPageAction();
        showQueueOrder(curPage);
    }

    /**
     * All style classes are cleared and exactly one is added per button. For example, curPage 1 of
     * 3 gives btn-last-disable and btn-next. With one page or none, both buttons are hidden.
     */
    private void initPageAction() {
        if (maxPage > 1) {
            btnLast.setVisible(true);
            btnNext.setVisible(true);

            btnLast.getStyleClass().clear();
            btnNext.getStyleClass().clear();
            if (curPage > 1) {
                btnLast.getStyleClass().add("btn-last");
            } else {
                btnLast.getStyleClass().add("btn-last-disable");
            }
            if (curPage < maxPage) {
                btnNext.getStyleClass().add("btn-next");
            } else {
                btnNext.getStyleClass().add("btn-next-disable");
            }
        } else {
            btnLast.setVisible(false);
            btnNext.setVisible(false);
        }
    }


    @FXML
    public void onSearch() {
        // Empty text is ignored, but text made only of spaces still runs a search.
        if (tfSearch.getText().isEmpty()) {
            return;
        }
        findData(tfSearch.getText());
    }

    @FXML
    public void onClick(ActionEvent btn) {
        // The delete button removes the last character, and any other button appends its own
        // label. The text listener then validates the result, so a third digit typed into the
        // people count is reverted. Refocusing and selecting the end put the caret after the new
        // text.
        if (focusedTextField == null) return;
        keyboardValue = focusedTextField.getTextField().getText().trim();
        Button button = (Button) btn.getSource();
        StringBuilder sb = new StringBuilder(keyboardValue);
        if (button == btnDel) {
            if (keyboardValue.length() > 0) {
                keyboardValue = keyboardValue.substring(0, keyboardValue.length() - 1);
            }
        } else {
            keyboardValue = sb.append(((Button) (btn.getSource())).getText()).toString();
        }
        focusedTextField.getTextField().setText(keyboardValue.trim());
        //将光标移动到最后
        focusedTextField.getTextField().requestFocus();
        focusedTextField.getTextField().selectEnd();
    }

    //排号
    @FXML
    private void onTakeNo() {
        // Stops when no queue table type exists.
        if (queueTableDatas.size() == 0) {
            CateDialogHelper.showToastDialog("您当前没有设置排队餐台，请于后台添加排队餐台类型。", 1);
            return;
        }
        // The phone must be empty or match 1, then one of 3, 4, 5, 7, 8 or 9, then eight digits,
        // for example 13812345678.
        if (!tfPhone.getTextField().getText().trim().matches("^((13[0-9])|(14[0-9])|(15[0-9])|(18[0-9])|(17[0-9])|(19[0-9]))\\d{8}") &&
                !tfPhone.getTextField().getText().isEmpty()) {
            CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_phone_format_error"), 1);
        } else {
            QueueOrderData queueOrderDate = new QueueOrderData();
            // An empty people count is stored as 0.
            queueOrderDate.setPeopleCount(tfPeopleCount.getTextField().getText().isEmpty() ? 0 : Integer.parseInt(tfPeopleCount.getTextField().getText()));
            queueOrderDate.setFromType(1);
            // The new code is today's order count for the selected prefix plus one, so four
            // existing orders give code 5. The order is then saved and printed, the inputs are
            // cleared and the current screen is synced.
            queueOrderDate.setCode(db.getQueueOrderTable().getOrderCountToday(MXUtilsDateTime.getCurrentDate("yyyy-MM-dd"), cbTableType.getSelectionModel().getSelectedItem().getCodePrefix()) + 1);
            queueOrderDate.setTableType(cbTableType.getSelectionModel().getSelectedItem().getTableType());
            queueOrderDate.setPhone(tfPhone.getTextField().getText());
            queueOrderDate.setCodePrefix(cbTableType.getSelectionModel().getSelectedItem().getCodePrefix());
            queueOrderDate.setCallNumber();
            db.getQueueOrderTable().addData(queueOrderDate);
            CateAppManager.getInstance().getCatePrinterManager().startQueue(queueOrderDate, "");
            tfPhone.getTextField().setText("");
            tfPeopleCount.getTextField().setText("");
            CateAppManager.getInstance().syncCurrentControl();
            CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_take_no_succeed"), 1);
        }
    }

    /**
     * Attaches the focus listeners that pick the keypad target and the text listeners that limit
     * input.
     */
    public void addAllListener() {
        tfPeopleCount.getTextField().focusedProperty().addListener(tfPeopleCountChangeListenner);
        tfPhone.getTextField().focusedProperty().addListener(tfPhoneChangeListenner);
        tfPeopleCount.getTextField().textProperty().addListener(tfPeopleCountTextChangeListenner);
        tfPhone.getTextField().textProperty().addListener(tfPhoneTextChangeListenner);
    }

    /**
     * Detaches exactly the instances added by addAllListener.
     */
    public void removeAllListener() {
        tfPeopleCount.getTextField().focusedProperty().removeListener(tfPeopleCountChangeListenner);
        tfPhone.getTextField().focusedProperty().removeListener(tfPhoneChangeListenner);
        tfPeopleCount.getTextField().textProperty().removeListener(tfPeopleCountTextChangeListenner);
        tfPhone.getTextField().textProperty().removeListener(tfPhoneTextChangeListenner);
    }
}
