/*
 * Runs a dialog in which the user picks a floor, then a table on it, and enters a people count
 * before confirming. Floors appear as toggle buttons in pages of MAX_FLOOR_NUM. Choosing a floor
 * fills a table grid paged by MAX_TABLE_NUM and colunms wide, while search text replaces the grid
 * with matching tables from every floor. onCreate builds the listeners, initData attaches them and
 * draws the first view, and sure or cancel detach them before closing. An on-screen keypad types
 * into whichever field last changed focus, and the confirmed table goes to the registered
 * OrderUpdateInfoListener.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.javafx.manager.MXResourcesManager;
import com.drasatro.javafx.observer.MXDataObserverFx;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.data.PageBean;
import io.ixdenor.pc.cashdesk.model.table.SubbranchFloorData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchTableData;
import io.ixdenor.pc.cashdesk.utils.CateXmlConfig;
import io.ixdenor.pc.cashdesk.view.TextFieldIntegerImagePane;
import io.ixdenor.pc.cashdesk.view.TextFieldStringImagePane;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;

public class OrderUpdateInfoController extends MXDialogController {

    public static String PANE_NAME = "dialog/order_update_info"; // 指定界面文件名

    @FXML
    private TextFieldIntegerImagePane lfCount;
    @FXML
    private TextFieldStringImagePane lfTableSearch;
    /**
     * Tables whose names contain the search text; the search listener clears and refills this same
     * list on every change.
     */
    private ArrayList<SubbranchTableData> searchTableDatas;
    /**
     * isSearch and isCount choose the keypad's target field and are set only by the two focus
     * listeners.
     */
    private boolean isSearch = false;
    private boolean isCount = false;
    @FXML
    private Button btnDel;
    /**
     * Text the keypad is building; onClick reloads it from the target field before each key, so
     * characters typed directly in a field are kept.
     */
    private String keyboardValue = "";

    @FXML
    private GridPane floor;
    @FXML
    private Button btnFloorUp;
    @FXML
    private Button btnFloorDown;
    private PageBean floorPageBean;
    private int curFloorPage = 1;
    /**
     * Floor buttons per page, all placed in row 0 of the floor grid.
     */
    private int MAX_FLOOR_NUM = 3;
    /**
     * currFloorData decides which floor button is reselected after a redraw and whose tables are
     * shown; currTableData is what sure() hands to the listener.
     */
    private SubbranchFloorData currFloorData;
    private SubbranchTableData currTableData;
    /**
     * The groups and their listeners persist, but their buttons are rebuilt on every redraw after
     * the old toggles are detached.
     */
    private ToggleGroup floorGroup;
    private ToggleGroup tableGroup;
    private CateSerializableManager cateSM;

    @FXML
    private GridPane table;
    @FXML
    private Button btnTableUp;
    @FXML
    private Button btnTableDown;
    private PageBean tablePageBean;
    private int curTablePage = 1;
    /**
     * Tables per page; with colunms at 4 a full page fills rows 0 to 4, the last row holding two
     * buttons (18 = 4 * 4 + 2).
     */
    private int MAX_TABLE_NUM = 18;
    private int colunms = 4;

    /**
     * Receives the confirmed table from sure(); while it is null, confirming just closes the
     * dialog.
     */
    private OrderUpdateInfoListener listener;

    private ChangeListener<Toggle> floorListener;
    private ChangeListener<Toggle> tableListener;
    //lfTableSearch监听器
    private ChangeListener<String> lfSearchTextListener;
    //lfCount监听器
    private ChangeListener<String> lfCountListener;
    //lfTableSearch监听器
    private ChangeListener<Boolean> lfSearchFocusedListener;
    //lfCount监听器
    private ChangeListener<Boolean> lfCountFocusedListener;

    /**
     * Pairs with removeContrilListener, which detaches the same six listener objects; both rely on
     * the instances created in onCreate.
     */
    private void addControlListener() {
        floorGroup.selectedToggleProperty().addListener(floorListener);
        tableGroup.selectedToggleProperty().addListener(tableListener);
        lfTableSearch.getTextField().textProperty().addListener(lfSearchTextListener);
        lfCount.getTextField().textProperty().addListener(lfCountListener);
        lfTableSearch.getTextField().focusedProperty().addListener(lfSearchFocusedListener);
        lfCount.getTextField().focusedProperty().addListener(lfCountFocusedListener);
    }

    private void removeContrilListener() {
        floorGroup.selectedToggleProperty().removeListener(floorListener);
        tableGroup.selectedToggleProperty().removeListener(tableListener);
        lfTableSearch.getTextField().textProperty().removeListener(lfSearchTextListener);
        lfCount.getTextField().textProperty().removeListener(lfCountListener);
        lfTableSearch.getTextField().focusedProperty().removeListener(lfSearchFocusedListener);
        lfCount.getTextField().focusedProperty().removeListener(lfCountFocusedListener);
    }
    /**
     * Creates the toggle groups and listener objects only; nothing is attached until initData.
     */
    @Override
    protected void onCreate() {

        cateSM = CateSerializableManager.getInstance();

        floorGroup = new ToggleGroup();
        tableGroup = new ToggleGroup();
        searchTableDatas = new ArrayList<>();
        floorListener = (ChangeListener<Toggle>) (observable, oldValue, newValue) -> {
            // A new floor clears any search text first, which fires the search listener and
            // redraws the previous floor. The new floor is then drawn from page 1.
            if (newValue != null) {
                lfTableSearch.getTextField().clear();
                currFloorData = (SubbranchFloorData) newValue.getUserData();
                curTablePage = 1;
                initCurrFloorData();
            } else {
                // A null selection means the selected button was clicked again; reselecting the
                // old toggle keeps one floor chosen at all times.
                if (oldValue != null) {
                    oldValue.setSelected(true);
                }
            }
        };
        tableListener = (ChangeListener<Toggle>) (observable, oldValue, newValue) -> {
            if (newValue != null) {
                currTableData = (SubbranchTableData) newValue.getUserData();
            } else {
                // Same rule as for floors: clicking the selected table again does not leave the
                // grid without a selection.
                if (oldValue != null) {
                    oldValue.setSelected(true);
                }
            }
        };

        //lfSearchListner
        lfSearchTextListener = (observable, oldValue, newValue) -> {
            try {
                // Empty text returns to the current floor's tables. Other text matches anywhere in
                // a table name, case-sensitively, across the whole table map, so "1" matches both
                // "A1" and "10".
                if (newValue == null || newValue.isEmpty()) {
                    initCurrFloorData();
                } else {
                    searchTableDatas.clear();
                    for (SubbranchTableData data : cateSM.getSubbranchTableDataMap().values()) {
                        if (data.getTableName().contains(newValue)) {
                            searchTableDatas.add(data);
                        }
                    }
                    // Dropping the table selection means a table must be picked from the results
                    // before sure() accepts it, outside online method 1.
                    currTableData = null;
                    initSearchData();
                }
            } catch (Exception e) {
            }
        };

        //lfCountListener
        lfCountListener = (observable, oldValue, newValue) -> {
            try {
                // Caps the count at two digits: a third character, as in "123", turns the text
                // into "99". Setting "99" re-enters this listener with length 2, so it stops
                // there.
                if (newValue != null && newValue.length() > 2) {
                    lfCount.getTextField().setText("99");
                }
            } catch (Exception e) {
            }
        };
        // Runs on focus gain and loss alike, so the field whose focus changed last becomes the
        // keypad target.
        lfSearchFocusedListener = (observable, oldValue, newValue) -> {
            isSearch = true;
            isCount = false;
        };
        lfCountFocusedListener = (observable, oldValue, newValue) -> {
            isSearch = false;
            isCount = true;
        };
    }

    /**
     * Prepares the dialog and returns this for chaining; it needs onCreate to have run. When
     * online method is 1 the search label and field are hidden and unmanaged, so the layout closes
     * their gap.
     */
    public OrderUpdateInfoController initData() {
        lbTableSearch.setManaged(!(cateSM.getCurSubbranchSettingData().getOnlineMethod() == 1));
        lbTableSearch.setVisible(!(cateSM.getCurSubbranchSettingData().getOnlineMethod() == 1));
        lfTableSearch.setManaged(!(cateSM.getCurSubbranchSettingData().getOnlineMethod() == 1));
        lfTableSearch.setVisible(!(cateSM.getCurSubbranchSettingData().getOnlineMethod() == 1));

        // Listeners go on before the fields are cleared, so clearing leftover search text triggers
        // a redraw.
        addControlListener();
        // Both selections are reset so showFloorData picks a default floor and no table starts
        // selected.
        currFloorData = null;
        currTableData = null;
        lfCount.getTextField().clear();
        // Focusing the count field can fire its focus listener, so the keypad starts out typing
        // the count.
        lfCount.getTextField().requestFocus();
        lfTableSearch.getTextField().clear();
        // 显示餐区餐台数据
        showFloorData();
        return this;
    }

    /**
     * Any notification from the floor or table data tables rebuilds the floor row and, through it,
     * the table grid.
     */
    @Override
    protected void onControl() {
        addObservable(CateAppManager.getInstance().getCateTableManager().getSubbranchFloorTable().getTableObservable(),
                (MXDataObserverFx) observer -> showFloorData());
        addObservable(CateAppManager.getInstance().getCateTableManager().getSubbranchTableTable().getTableObservable(),
                (MXDataObserverFx) observer -> showFloorData());
    }

    /**
     * Rebuilds the current page of floor buttons, reselects a floor, then redraws its tables.
     * Floors with the ids from getRecheckoutFloorId or getWaitListFloorId are left out, and the
     * rest are sorted in their natural order. With a page size of 3 and 7 floors, page 3 covers
     * indices 6 to 7, giving one button.
     */
    private void showFloorData() {

        ArrayList<SubbranchFloorData> datas = new ArrayList<>();
        for (SubbranchFloorData subbranchFloorData : cateSM.getSubbranchFloorDataMap().values()) {
            if (subbranchFloorData.getId() == cateSM.getRecheckoutFloorId()
                    || subbranchFloorData.getId() == cateSM.getWaitListFloorId()) {
                continue;
            }
            datas.add(subbranchFloorData);
        }
        Collections.sort(datas);
        // Paging arrows appear only when the floors exceed one page; when hidden they still take
        // space, because they stay managed.
        if (datas.size() <= MAX_FLOOR_NUM) {
            btnFloorUp.setVisible(false);
            btnFloorDown.setVisible(false);
        } else {
            btnFloorUp.setVisible(true);
            btnFloorDown.setVisible(true);
        }
        floorPageBean = new PageBean(datas.size(), MAX_FLOOR_NUM);
        floorPageBean.setCurPage(curFloorPage);
        int pagesSize = floorPageBean.getPageSize();
        int firstIndex = (curFloorPage - 1) * pagesSize;
        int toIndex = curFloorPage * pagesSize;
        if (toIndex > datas.size()) {
            toIndex = datas.size();
        }
        // When the floor list shrinks below the current page, the first page is shown instead.
        if (firstIndex >= toIndex) {
            curFloorPage = 1;
            firstIndex = 0;
            toIndex = Math.min(pagesSize, datas.size());
            floorPageBean.setCurPage(1);
        }
        List<SubbranchFloorData> floors = datas.subList(firstIndex, toIndex);
        // Detaching the old toggles before clearing the grid means floorGroup holds only the new
        // page's buttons.
        for (Toggle t : new ArrayList<>(floorGroup.getToggles())) {
            t.setToggleGroup(null);
        }
        floor.getChildren().clear();
        for (int i = 0; i < floors.size(); i++) {
            ToggleButton tb = new ToggleButton(floors.get(i).getFloorName());
            tb.setUserData(floors.get(i));
            tb.getStyleClass().add("tb-floor");
            tb.setToggleGroup(floorGroup);
            floor.add(tb, i, 0);
            // With no prior floor, each button is selected in turn. The group keeps only one, so
            // the last button on the page ends up selected, and each selection fires
            // floorListener.
            if (currFloorData == null) {
                if (datas.size() > 0) {
                    tb.setSelected(true);
                }
            } else {
                // A known floor is reselected only if it is on this page, compared by reference.
                // If it is on another page, no button is selected, but its tables stay shown.
                if (datas.contains(currFloorData)) {
                    if (currFloorData == floors.get(i)) {
                        tb.setSelected(true);
                    }
                } else {
                    // A floor no longer in the list falls through to the first button on the page,
                    // because floors is a slice of datas and cannot contain it either.
                    int index = floors.indexOf(currFloorData);
                    if (index >= 0 && index < floors.size()) {
                        if (i == index) {
                            tb.setSelected(true);
                        }
                    } else {
                        if (i == 0) {
                            tb.setSelected(true);
                        }
                    }
                }
            }
        }
        // Redraws the tables for whatever floor is now current, including a floor kept from
        // another page.
        initCurrFloorData();
        // The "null" icons mark the first and last page; when there is a single page, both arrows
        // use them.
        if (curFloorPage == 1) {
            btnFloorUp.setGraphic(new ImageView(MXResourcesManager.getDataImageURL("arrows_page_previous_null_icon.png").toExternalForm()));
        } else {
            btnFloorUp.setGraphic(new ImageView(MXResourcesManager.getDataImageURL("arrows_page_previous_valid_icon.png").toExternalForm()));
        }
        if (curFloorPage == floorPageBean.getPageCount()) {
            btnFloorDown.setGraphic(new ImageView(MXResourcesManager.getDataImage("arrows_page_last_null_icon.png")));
        } else {
            btnFloorDown.setGraphic(new ImageView(MXResourcesManager.getDataImage("arrows_page_last_valid_icon.png")));
        }

    }


    /**
     * Shows page curTablePage of the current floor's tables and does nothing before a floor is
     * chosen. In online method 1 only tables with TABLE_STATUS_EMPTY are listed. For example, 20
     * tables on page 2 gives indices 18 to 20: two buttons, at columns 0 and 1 of row 0.
     */
    private void initCurrFloorData() {
        if (currFloorData != null) {
            ArrayList<SubbranchTableData> tableDataList = new ArrayList<>();
            if (cateSM.getCurSubbranchSettingData().getOnlineMethod() == 1) {
                ArrayList<SubbranchTableData> tableDatas = cateSM.getTableListByFloorId(currFloorData.getId());
                for (SubbranchTableData subbranchTableData : tableDatas) {
                    if (subbranchTableData.getStatus() == ApplicationConfig.TABLE_STATUS_EMPTY) tableDataList.add(subbranchTableData);
                }
            } else {
                tableDataList.addAll(cateSM.getTableListByFloorId(currFloorData.getId()));
            }
            Collections.sort(tableDataList);
            // The arrows are made managed again here because initSearchData unmanages them for
            // short result lists.
            btnTableUp.setManaged(true);
            btnTableDown.setManaged(true);
            if (tableDataList.size() <= MAX_TABLE_NUM) {
                btnTableUp.setVisible(false);
                btnTableDown.setVisible(false);
            } else {
                btnTableUp.setVisible(true);
                btnTableDown.setVisible(true);
            }
            tablePageBean = new PageBean(tableDataList.size(), MAX_TABLE_NUM);
            // curTablePage is shared with search results and is reset when the floor changes.
            tablePageBean.setCurPage(curTablePage);
            int pagesSize = tablePageBean.getPageSize();
            int firstIndex = (curTablePage - 1) * pagesSize;
            int toIndex = curTablePage * pagesSize;
            if (toIndex > tableDataList.size()) {
                toIndex = tableDataList.size();
            }
            // An out-of-range page falls back to the first slice and resets the page bean, while
            // curTablePage keeps its value. For example, page 2 with 10 tables gives 18 > 10, so
            // indices 0 to 10 are shown.
            if (firstIndex > toIndex) {
                firstIndex = 0;
                tablePageBean.setCurPage(1);
            }
            List<SubbranchTableData> tables = tableDataList.subList(firstIndex, toIndex);
            for (Toggle t : new ArrayList<>(tableGroup.getToggles())) {
                t.setToggleGroup(null);
            }
            table.getChildren().clear();
            for (int i = 0; i < tables.size(); i++) {
                ToggleButton tb = new ToggleButton(tables.get(i).getTableName());
                tb.setUserData(tables.get(i));
                tb.getStyleClass().add("tb-table");
                tb.setToggleGroup(tableGroup);
                // i % colunms gives the column and i / colunms the row, so the sixth button (i =
                // 5) lands at column 1, row 1.
                table.add(tb, i % colunms, i / colunms);
                // Only the same table object is reselected; nothing is selected by default.
                if (currTableData != null) {
                    if (tableDataList.size() > 0) {
                        if (currTableData == tables.get(i)) {
                            tb.setSelected(true);
                        }
                    }
                }
            }

            if (curTablePage == 1) {
                btnTableUp.setGraphic(new ImageView(MXResourcesManager.getDataImageURL("arrows_page_previous_null_icon.png").toExternalForm()));
            } else {
                btnTableUp.setGraphic(new ImageView(MXResourcesManager.getDataImageURL("arrows_page_previous_valid_icon.png").toExternalForm()));
            }
            if (curTablePage == tablePageBean.getPageCount()) {
                btnTableDown.setGraphic(new ImageView(MXResourcesManager.getDataImage("arrows_page_last_null_icon.png")));
            } else {
                btnTableDown.setGraphic(new ImageView(MXResourcesManager.getDataImage("arrows_page_last_valid_icon.png")));
            }
        }
    }

    /**
     * Draws the search results with the same paging and grid as initCurrFloorData. Text that is
     * blank after trimming leaves the grid as it was.
     */
    private void initSearchData() {
        if (!lfTableSearch.getTextField().getText().trim().isEmpty()
                ) {
            Collections.sort(searchTableDatas);
            // Unlike the floor view, here the arrows are also unmanaged when the results fit one
            // page, so they take no space.
            if (searchTableDatas.size() <= MAX_TABLE_NUM) {
                btnTableUp.setManaged(false);
                btnTableUp.setVisible(false);
                btnTableDown.setManaged(false);
                btnTableDown.setVisible(false);
            } else {
                btnTableUp.setManaged(true);
                btnTableUp.setVisible(true);
                btnTableDown.setManaged(true);
                btnTableDown.setVisible(true);
            }
            tablePageBean = new PageBean(searchTableDatas.size(), MAX_TABLE_NUM);
            tablePageBean.setCurPage(curTablePage);
            int pagesSize = tablePageBean.getPageSize();
            int firstIndex = (curTablePage - 1) * pagesSize;
            int toIndex = curTablePage * pagesSize;
            if (toIndex > searchTableDatas.size()) {
                toIndex = searchTableDatas.size();
            }
            if (firstIndex > toIndex) {
                firstIndex = 0;
                tablePageBean.setCurPage(1);
            }
            List<SubbranchTableData> tables = searchTableDatas.subList(firstIndex, toIndex);
            for (Toggle t : new ArrayList<>(tableGroup.getToggles())) {
                t.setToggleGroup(null);
            }
            table.getChildren().clear();
            for (int i = 0; i < tables.size(); i++) {
                ToggleButton tb = new ToggleButton(tables.get(i).getTableName());
                tb.setUserData(tables.get(i));
                tb.getStyleClass().add("tb-table");
                tb.setToggleGroup(tableGroup);
                table.add(tb, i % colunms, i / colunms);
                if (currTableData != null) {
                    if (searchTableDatas.size() > 0) {
                        if (currTableData == tables.get(i)) {
                            tb.setSelected(true);
                        }
                    }
                }

            }
            if (curTablePage == 1) {
                btnTableUp.setGraphic(new ImageView(MXResourcesManager.getDataImageURL("arrows_page_previous_null_icon.png").toExternalForm()));
            } else {
                btnTableUp.setGraphic(new ImageView(MXResourcesManager.getDataImageURL("arrows_page_previous_valid_icon.png").toExternalForm()));
            }
            if (curTablePage == tablePageBean.getPageCount()) {
                btnTableDown.setGraphic(new ImageView(MXResourcesManager.getDataImage("arrows_page_last_null_icon.png")));
            } else {
                btnTableDown.setGraphic(new ImageView(MXResourcesManager.getDataImage("arrows_page_last_valid_icon.png")));
            }
        }
    }

    /**
     * Handles keypad buttons. It reads the target field's current text, then drops its last
     * character for btnDel or appends the pressed button's text, and writes the result back with
     * focus and the caret at the end. For example, count "1" plus key "2" gives "12". With neither
     * field targeted, nothing is written.
     */
    @FXML
    public void onClick(ActionEvent btn) {
        if (isSearch) {
            keyboardValue = lfTableSearch.getTextField().getText().trim();
        } else if (isCount) {
            keyboardValue = lfCount.getTextField().getText().trim();
        }
        Button button = (Button) btn.getSource();
        StringBuilder sb = new StringBuilder(keyboardValue);
        if (button == btnDel) {
            if (keyboardValue.length() > 0) {
                keyboardValue = keyboardValue.substring(0, keyboardValue.length() - 1);
            }
        } else {
            keyboardValue = sb.append(((Button) btn.getSource()).getText()).toString();
        }
        if (isSearch) {
            lfTableSearch.getTextField().setText(keyboardValue.trim());
            lfTableSearch.getTextField().requestFocus();
            lfTableSearch.getTextField().selectEnd();
        } else if (isCount) {
            lfCount.getTextField().setText(keyboardValue.trim());
            lfCount.getTextField().requestFocus();
            lfCount.getTextField().selectEnd();
        }
    }

    /**
     * Moves one floor page back and redraws; the floor selection is kept even when the new page
     * does not show it.
     */
    @FXML
    public void onPageUp() {
        if (curFloorPage > 1) {
            curFloorPage--;
            showFloorData();
        }
    }

    @FXML
    public void onPageDown() {
        // floorPageBean is null until showFloorData has run once.
        if (floorPageBean != null && curFloorPage < floorPageBean.getPageCount()) {
            curFloorPage++;
            showFloorData();
        }
    }

    /**
     * Validates and confirms. A blank or zero count is refused when online method is 1 or the user
     * config switch_need_input_count is on. Without a table, online method 1 goes on with a new
     * empty SubbranchTableData, while other modes show a toast. A count that is not a number
     * closes the dialog without calling the listener.
     */
    @FXML
    public void sure() {
        try {
            if (lfCount.getTextField().getText().trim().isEmpty() || Integer.valueOf(lfCount.getTextField().getText().trim()) == 0) {
                if (cateSM.getCurSubbranchSettingData().getOnlineMethod() == 1
                        || CateXmlConfig.getUserConfig().getBoolean("switch_need_input_count", false)) {
                    CateDialogHelper.showToastDialog("就餐人数必须大于0", 1);
                    return;
                }
            }
            if (currTableData == null) {
                if (cateSM.getCurSubbranchSettingData().getOnlineMethod() != 1) {
                    CateDialogHelper.showToastDialog("请选择餐台", 1);
                    return;
                }else currTableData = new SubbranchTableData();
            }
            if (!lfCount.getTextField().getText().trim().isEmpty()) {
                if (Integer.valueOf(lfCount.getTextField().getText().trim())>0)
                    currTableData.setPeopleCount(Integer.valueOf(lfCount.getTextField().getText().trim()));
            }
            removeContrilListener();
            close();
            // The listeners come off and the dialog closes before the callback runs.
            if (listener != null) {
                listener.setConfirm(currTableData);
            }
        } catch (NumberFormatException e) {
            removeContrilListener();
            close();
        }
    }

    /**
     * Callback that receives the chosen table, with its people count set when a count above zero
     * was entered.
     */
    public interface OrderUpdateInfoListener {
        public void setConfirm(SubbranchTableData tableData);
    }

    public void setOrderUpdateInfoListener(OrderUpdateInfoListener Listener) {
        listener = Listener;
    }

    /**
     * Detaches the listeners and closes without calling the listener.
     */
    @FXML
    public void cancel() {
        removeContrilListener();
        close();
    }

    @FXML
    public void onTableUp() {
        if (curTablePage > 1) {
            curTablePage--;
            // Redraws the search results or the selected floor's tables at the new page.
            if (!lfTableSearch.getTextField().getText().trim().isEmpty()) {
                initSearchData();
            } else {
                initCurrFloorData();
            }
        }
    }

    @FXML
    public void onTableDown() {
        // Uses the page count of whichever list was drawn last, floor or search; tablePageBean is
        // null until a table list has been drawn.
        if (tablePageBean != null && curTablePage < tablePageBean.getPageCount()) {
            curTablePage++;
            if (!lfTableSearch.getTextField().getText().trim().isEmpty()) {
                initSearchData();
            } else {
                initCurrFloorData();
            }
        }
    }

    /**
     * Search label, shown and hidden together with lfTableSearch in initData.
     */
    @FXML
    private Label lbTableSearch;

}
