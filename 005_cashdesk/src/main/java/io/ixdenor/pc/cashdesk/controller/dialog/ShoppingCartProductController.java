/*
 * Shows a dialog for reviewing pending online shopping carts (the cache's wait-table list) and for
 * accepting or refusing each one onto a dining table chosen on a paged floor and table grid.
 * initShoppingCartData finds the cart's wait-list entry, then initTableData clears the selection,
 * renders floors through showFloorData (which renders that floor's tables through
 * initCurrFloorData), pages both grids to the cart's own floor and table, and fills the product
 * list and summary labels. The floor and table toggle listeners keep currFloorData and
 * currTableData in step with the buttons. Accepting may first clear or open the chosen table
 * before submitting the order; refusing only marks the cart. Both then rebuild the wait list and
 * show its first entry or close.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.cell.MXListCell;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.javafx.manager.MXResourcesManager;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.data.CallBackResult;
import io.ixdenor.pc.cashdesk.model.data.PageBean;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.ShoppingCartData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchFloorData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchTableData;
import io.ixdenor.pc.cashdesk.utils.CateXmlConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.GridPane;

/**
 * Dialog controller: onCreate runs once to build state, onStartRepeat attaches the toggle
 * listeners, and the FXML handlers below drive paging, accepting, refusing and printing.
 */
public class ShoppingCartProductController extends MXDialogController {

    public static String PANE_NAME = "dialog/shopping_cart_product";

    @FXML
    private GridPane floor; // 楼层

    @FXML
    private Button btnFloorUp; // 楼层上翻页按钮

    @FXML
    private Button btnFloorDown; // 楼层下翻页按钮

    /**
     * Rebuilt on every showFloorData call; it stays null until the first floor render, which is
     * why onPageDown checks it.
     */
    private PageBean floorPageBean; // 楼层翻页信息

    /**
     * One-based floor page. A floor at sorted index i belongs on page i / MAX_FLOOR_NUM + 1, e.g.
     * index 4 with 3 per page is page 2.
     */
    private int curFloorPage = 1; // 当前楼层页

    private int MAX_FLOOR_NUM = 3; // 最大楼层个数

    /**
     * The selected floor, set by floorListener or by initTableData; showFloorData matches it to
     * buttons by object identity.
     */
    private SubbranchFloorData currFloorData; // 当前楼层信息

    /**
     * Destination table picked by the user, which is different from subbranchTableData, the
     * wait-list entry being shown; while it is null, accepting does nothing and printing asks for
     * a table.
     */
    private SubbranchTableData currTableData; // 当前台桌信息

    private ToggleGroup floorGroup; // 楼层切换按钮组

    private ToggleGroup tableGroup; // 台桌切换按钮组

    private CateSerializableManager cateSM; // 缓存管理类


    @FXML
    private GridPane table; // 台桌

    @FXML
    private Button btnTableUp; // 台桌上翻页按钮

    @FXML
    private Button btnTableDown; // 台桌下翻页按钮

    private PageBean tablePageBean; // 台桌翻页信息

    private int curTablePage = 1; // 当前台桌页

    /**
     * Tables per page. With colunms at 3, a full page of 14 fills rows 0 to 4, and the last row
     * holds only two buttons.
     */
    private int MAX_TABLE_NUM = 14; // 最大台桌个数

    /**
     * Grid position of the i-th table on a page is column i % colunms, row i / colunms; e.g. i = 7
     * lands in column 1, row 2.
     */
    private int colunms = 3; // 当前台桌排列列数

    private ChangeListener<Toggle> floorListener; // 楼层切换按钮的监听器

    private ChangeListener<Toggle> tableListener; // 台桌切换钮的监听器

    @FXML
    ListView<OrderDetailData> lvProduct;
    @FXML
    Label lbCreateTime;
    @FXML
    Label lbTableInfo;
    @FXML
    Label lbPeople;
    @FXML
    Label lbCount;
    @FXML
    Label lbAmount;


    /**
     * Wait-list entry whose cart is displayed; null until a cart is found, and every action
     * handler checks for that.
     */
    private SubbranchTableData subbranchTableData;

    /**
     * Cleared and refilled by initTableData and returned live by the getter; the item count is
     * taken from it so package children are counted through their parent.
     */
    private ArrayList<OrderDetailData> orderDetailNoPackageDatas;//订单顶层商品，不包含套餐中的子商品

    /**
     * Zero-based index of the shown cart in cateSM.getWaitTableList(); the order label displays
     * curPage + 1.
     */
    private int curPage = 0;
    @FXML
    Button btnOrderUp;
    @FXML
    Button btnOrderDown;
    @FXML
    Label lbOrderInfo;

    @Override
    protected void onCreate() {
        // Groups and listeners are created once here but attached only in onStartRepeat, so a
        // listener fires only after the dialog has started.
        orderDetailNoPackageDatas = new ArrayList<>();
        cateSM = CateSerializableManager.getInstance();
        floorGroup = new ToggleGroup();
        tableGroup = new ToggleGroup();

        // Choosing a floor re-renders its tables at the current curTablePage, which is not reset
        // here; initCurrFloorData falls back to page 1 when that page lies past the new floor's
        // last table.
        floorListener = (observable, oldValue, newValue) -> {
            if (newValue != null) {
                currFloorData = (SubbranchFloorData) newValue.getUserData();
                initCurrFloorData();
            } else if (oldValue != null) {
                oldValue.setSelected(true);
            }
        };

        tableListener = (observable, oldValue, newValue) -> {
            if (newValue != null) {
                // Unlike the floor listener, choosing a table only records it and re-renders
                // nothing.
                currTableData = (SubbranchTableData) newValue.getUserData();
            } else if (oldValue != null) {
                oldValue.setSelected(true);
            }
        };

        // Each product row is built from the listcell FXML template bound to an OrderDetailData.
        lvProduct.setCellFactory(MXListCell.forListView(OrderDetailData.class, "listcell/shopping_cart_product_list_cell"));

    }

    @Override
    protected void onStartRepeat() {
        // Every close() call in this class is preceded by removeContrilListener, so reattaching
        // here does not register the same listener twice.
        addControlListener();
    }

    private void addControlListener() {
        floorGroup.selectedToggleProperty().addListener(floorListener);
        tableGroup.selectedToggleProperty().addListener(tableListener);
    }

    private void removeContrilListener() {
        floorGroup.selectedToggleProperty().removeListener(floorListener);
        tableGroup.selectedToggleProperty().removeListener(tableListener);
    }

    /**
     * 初始化楼层
     */
    private void showFloorData() {

        // Floors with the recheckout or wait-list floor ids are left out, and the rest are sorted
        // by the data's own ordering; initTableData repeats this exact filter so its page
        // arithmetic matches these buttons.
        ArrayList<SubbranchFloorData> datas = new ArrayList<>();
        Iterator<SubbranchFloorData> subbranchFloorDataIterator = cateSM.getSubbranchFloorDataMap().values().iterator();
        while (subbranchFloorDataIterator.hasNext()) {
            SubbranchFloorData subbranchFloorData = subbranchFloorDataIterator.next();

            if (subbranchFloorData.getId() != cateSM.getRecheckoutFloorId() && subbranchFloorData.getId() != cateSM.getWaitListFloorId())
                datas.add(subbranchFloorData);
        }
        Collections.sort(datas);

        // The arrows are shown only when the floors fill more than one page, i.e. more than
        // MAX_FLOOR_NUM of them.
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
        // Example: page 2 with a page size of 3 gives indices 3 to 6, clipped to 5 when only five
        // floors exist, so two buttons are shown.
        int firstIndex = (curFloorPage - 1) * pagesSize;
        int toIndex = curFloorPage * pagesSize;

        if (toIndex > datas.size()) toIndex = datas.size();

        // The page lies past the end, for example after floors were removed. With 2 floors and
        // page 3, firstIndex 6 is above toIndex 2, so the first page 0..2 is shown instead.
        if (firstIndex >= toIndex) {
            curFloorPage = 1;
            firstIndex = 0;
            toIndex = Math.min(pagesSize, datas.size());
            floorPageBean.setCurPage(1);
        }

        // floors is a subList view of datas, so the two share elements and equality.
        List<SubbranchFloorData> floors = datas.subList(firstIndex, toIndex);
        // The toggle list is copied first because setToggleGroup(null) removes each toggle from
        // that same list; looping over the live list while it shrinks would skip entries or fail.
        // Detaching leaves the group holding only the buttons of this page.
        for (Toggle t : new ArrayList<>(floorGroup.getToggles())) {
            t.setToggleGroup(null);
        }
        floor.getChildren().clear();

        for (int i = 0; i < floors.size(); i++) {

            ToggleButton tb = new ToggleButton(floors.get(i).getFloorName());

            tb.setUserData(floors.get(i));
            tb.getStyleClass().add("tb-floor");
            tb.setToggleGroup(floorGroup);
            // Floors sit in a single row, one column per button.
            floor.add(tb, i, 0);

            // With no current floor the first button is selected; while floorListener is attached
            // that selection sets currFloorData, so the later buttons fall to the identity check
            // below and stay unselected.
            if (currFloorData == null && datas.size() > 0)
                tb.setSelected(true);
            else if (datas.contains(currFloorData)) {

                if (currFloorData == floors.get(i))
                    tb.setSelected(true);
            } else {

                int index = floors.indexOf(currFloorData);

                if (index >= 0 && index < floors.size()) {
                    if (i == index) tb.setSelected(true);
                } else {
                    if (i == 0) tb.setSelected(true);
                }
            }
        }

        // Renders the tables of whatever floor is now current; a selection made above may already
        // have done so through floorListener.
        initCurrFloorData();

        // The arrow images switch to the "null" variants at the first and last page and to the
        // "valid" variants otherwise; visibility is decided separately above.
        if (curFloorPage == 1) {
            btnFloorUp.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("arrows_page_previous_null_icon.png")));
        } else {
            btnFloorUp.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("arrows_page_previous_valid_icon.png")));
        }

        if (curFloorPage == floorPageBean.getPageCount()) {
            btnFloorDown.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("arrows_page_last_null_icon.png")));
        } else {
            btnFloorDown.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("arrows_page_last_valid_icon.png")));
        }
    }

    /**
     * 根据选中的楼层，初始化台桌
     *
     */
    private void initCurrFloorData() {
        // With no floor chosen nothing happens, and the table grid keeps whatever it showed
        // before.
        if (currFloorData != null) {
            ArrayList<SubbranchTableData> tableDataList = cateSM.getTableListByFloorId(currFloorData.getId());
            Collections.sort(tableDataList);
            // Same paging scheme as the floors, with MAX_TABLE_NUM tables per page.
            if (tableDataList.size() <= MAX_TABLE_NUM) {
                btnTableUp.setVisible(false);
                btnTableDown.setVisible(false);
            } else {
                btnTableUp.setVisible(true);
                btnTableDown.setVisible(true);
            }

            tablePageBean = new PageBean(tableDataList.size(), MAX_TABLE_NUM);
            tablePageBean.setCurPage(curTablePage);

            int pagesSize = tablePageBean.getPageSize();
            int firstIndex = (curTablePage - 1) * pagesSize;
            int toIndex = curTablePage * pagesSize;

            if (toIndex > tableDataList.size()) toIndex = tableDataList.size();

            // The reset runs only past page 1. Example: on page 2 of a floor with 20 tables
            // (indices 14 to 20), switching to a floor with 10 tables gives firstIndex 14 and
            // toIndex 10, so page 1 is shown. A floor with no tables on page 1 just gives an empty
            // grid.
            if (firstIndex >= toIndex && curTablePage > 1) {
                curTablePage = 1;
                firstIndex = 0;
                toIndex = Math.min(pagesSize, tableDataList.size());
                tablePageBean.setCurPage(1);
            }

            List<SubbranchTableData> tables = tableDataList.subList(firstIndex, toIndex);
            // The copy is made for the same reason as in showFloorData: detaching shrinks the live
            // toggle list.
            for (Toggle t : new ArrayList<>(tableGroup.getToggles())) {
                t.setToggleGroup(null);
            }
            table.getChildren().clear();

            for (int i = 0; i < tables.size(); i++) {

                ToggleButton tb = new ToggleButton(tables.get(i).getTableName());

                tb.setUserData(tables.get(i));
                tb.setToggleGroup(tableGroup);
                table.add(tb, i % colunms, i / colunms);

                // Tables get no default selection: a button is selected only when it holds the
                // identical object to currTableData and is on this page, so currTableData can stay
                // null until the user clicks a table.
                if (currTableData != null && tableDataList.size() > 0) {
                    if (currTableData == tables.get(i)) tb.setSelected(true);
                }
            }



            if (curTablePage == 1) {
                btnTableUp.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("arrows_page_previous_null_icon.png")));
            } else {
                btnTableUp.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("arrows_page_previous_valid_icon.png")));
            }

            // When tables fit on one page, both the first-page and last-page checks are true, so
            // both arrows take their "null" images even though they are hidden.
            if (curTablePage == tablePageBean.getPageCount()) {
                btnTableDown.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("arrows_page_last_null_icon.png")));
            } else {
                btnTableDown.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("arrows_page_last_valid_icon.png")));
            }
        }
    }


    /**
     * 初始化购物车信息
     *
     * @param shoppingCartData
     */
    public void initShoppingCartData(ShoppingCartData shoppingCartData) {
        // The entry is matched by cart id. If no pending cart matches, nothing is rendered and
        // subbranchTableData stays null, so the action buttons show the error toast and close.
        subbranchTableData = null;
        ArrayList<SubbranchTableData> tableDatas = cateSM.getWaitTableList();
        for (SubbranchTableData data : tableDatas) {
            if (shoppingCartData != null && data != null && data.getShoppingCartData() != null && data.getShoppingCartData().getId() == shoppingCartData.getId()) {
                subbranchTableData = data;
                break;
            }
        }
        if (subbranchTableData != null) {
            // Positions the order pager on this cart within the wait list.
            curPage = tableDatas.indexOf(subbranchTableData);
            initTableData(subbranchTableData);
        }

    }

    /**
     * 初始化界面数据
     *
     * @param subbranchTableData
     */
    private void initTableData(SubbranchTableData subbranchTableData) {
        // Clearing both selections makes the first render fall back to the default floor button,
        // before the cart's own floor is located below.
        currFloorData = null;
        currTableData = null;
        //初始化楼层和台桌
        showFloorData();

        // The lists are emptied even when the entry has no cart; in that case only the order pager
        // below is updated.
        orderDetailNoPackageDatas.clear();
        lvProduct.getItems().clear();

        if (subbranchTableData != null && subbranchTableData.getShoppingCartData() != null) {
            this.subbranchTableData = subbranchTableData;
            //定位楼层
            ArrayList<SubbranchFloorData> datas = new ArrayList<>();
            Iterator<SubbranchFloorData> subbranchFloorDataIterator = cateSM.getSubbranchFloorDataMap().values().iterator();
            while (subbranchFloorDataIterator.hasNext()) {
                SubbranchFloorData subbranchFloorData = subbranchFloorDataIterator.next();
                if (subbranchFloorData.getId() != cateSM.getRecheckoutFloorId() && subbranchFloorData.getId() != cateSM.getWaitListFloorId())
                    datas.add(subbranchFloorData);
            }
            Collections.sort(datas);

            SubbranchFloorData floorData = cateSM.getSubbranchFloorDataMap().get(subbranchTableData.getFloorId());
            if (floorData != null) {
                // The sorted index gives the floor page, e.g. index 5 with 3 per page is page 2. A
                // floor that was filtered out, or is missing from the map, leaves the default
                // selection from the first render in place.
                int floorPage = datas.indexOf(floorData);

                if (floorPage > -1 && floorPage < datas.size()) {

                    currFloorData = floorData;

                    curFloorPage = floorPage / MAX_FLOOR_NUM + 1;
                    // The second render opens the cart's floor page and selects that floor by
                    // identity.
                    showFloorData();
                }
            }


            //定位台桌
            ArrayList<SubbranchTableData> tableDataList = cateSM.getTableListByFloorId(currFloorData.getId());
            Collections.sort(tableDataList);

            // The table is fetched from the cache map by id and then found in the floor's sorted
            // list; initCurrFloorData selects its button only if it is the identical object to
            // currTableData.
            SubbranchTableData tableData = cateSM.getSubbranchTableDataMap().get(subbranchTableData.getId());
            if (tableData != null) {
                int tablePage = tableDataList.indexOf(tableData);

                if (tablePage > -1 && tablePage < tableDataList.size()) {
                    currTableData = tableData;

                    // For example, index 15 with 14 per page is page 2.
                    curTablePage = tablePage / MAX_TABLE_NUM + 1;
                    initCurrFloorData();
                }
            }

            // This flattened list holds each top-level line followed by a package's child lines;
            // it feeds the display and the amount, while orderDetailNoPackageDatas keeps the
            // top-level lines only.
            ArrayList<OrderDetailData> orderDetailDatas = new ArrayList<>();

            for (OrderDetailData orderDetailData : subbranchTableData.getOrderInfoData().getOrderDetailDatas()) {

                if (orderDetailData != null) {
                    orderDetailNoPackageDatas.add(orderDetailData);
                    orderDetailDatas.add(orderDetailData);
                    if (orderDetailData.getIsPackage() == MixunTableData.TRUE) {
                        orderDetailDatas.addAll(orderDetailData.getOrderDetailDatas());
                    }
                }
            }
            // The final display order comes from the detail data's own ordering, not from
            // insertion order.
            Collections.sort(orderDetailDatas);

            lvProduct.setItems(FXCollections.observableArrayList(orderDetailDatas));

            lbCreateTime.setText(String.format("下单时间:%s", MXUtilsDateTime.date2String(subbranchTableData.getShoppingCartData().getCreateTime().getTime(), "yyyy-MM-dd HH:mm")));

            lbTableInfo.setText(subbranchTableData.getTableName());

            // Both style classes are removed before one is re-added so that repeated renders do
            // not stack them; names longer than 10 characters get the over-length style.
            lbTableInfo.getStyleClass().removeAll(new String[]{"label-table-over-length", "label-table-normal"});
            if (lbTableInfo.getText().length() > 10) {
                lbTableInfo.getStyleClass().add("label-table-over-length");
            } else {
                lbTableInfo.getStyleClass().add("label-table-normal");
            }

            lbPeople.setText(String.valueOf(subbranchTableData.getShoppingCartData().getPeopleNum()));


            // A package that has children counts each child's count times the package count. For
            // example, 2 packages each holding 3 of A and 1 of B give 2·3 + 2·1 = 8. A package
            // without children, and any plain line, adds its own count.
            int count = 0;
            Iterator<OrderDetailData> orderDetailDataIterator = orderDetailNoPackageDatas.iterator();
            while (orderDetailDataIterator.hasNext()) {
                OrderDetailData orderDetailData = orderDetailDataIterator.next();

                if (orderDetailData.getIsPackage() == MixunTableData.TRUE) {
                    if (orderDetailData.getOrderDetailDatas() != null && orderDetailData.getOrderDetailDatas().size() > 0) {
                        for (OrderDetailData data : orderDetailData.getOrderDetailDatas()) {
                            count += (data.getCount() * orderDetailData.getCount());
                        }
                    } else {
                        count += orderDetailData.getCount();
                    }
                } else {
                    count += orderDetailData.getCount();
                }
            }

            lbCount.setText(String.valueOf(count));
            // The amount is taken over the flattened list, so it includes package child lines.
            lbAmount.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(OrderInfoData.getAllAmountWithPrivilege(orderDetailDatas))));
        }

        //订单翻页
        btnOrderUp.setManaged(cateSM.getWaitTableList().size() > 1);
        // The order pager appears only when more than one cart is pending; setManaged(false) on
        // these buttons also frees their layout space.
        btnOrderUp.setVisible(cateSM.getWaitTableList().size() > 1);
        btnOrderDown.setManaged(cateSM.getWaitTableList().size() > 1);
        btnOrderDown.setVisible(cateSM.getWaitTableList().size() > 1);
        if (curPage == 0) {
            btnOrderUp.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("arrows_page_previous_null_icon.png")));
        } else {
            btnOrderUp.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("arrows_page_previous_valid_icon.png")));
        }
        // With a single pending cart, curPage 0 is both the first and the last entry, so both
        // arrows take their "null" images.
        if (curPage == cateSM.getWaitTableList().size() - 1) {
            btnOrderDown.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("arrows_page_last_null_icon.png")));
        } else {
            btnOrderDown.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("arrows_page_last_valid_icon.png")));
        }
        lbOrderInfo.setText(String.format("共%d条，当前第%d条订单", cateSM.getWaitTableList().size(), curPage + 1));

    }

    /**
     * 刷新数据，当前订单仍在待接单列表中则保持当前订单，否则切换到第一条
     */
    public void refresh1() {

        // If no carts remain, the dialog closes. If the current cart is still pending, its index
        // is looked up again because the list may have shifted; otherwise the first cart is shown.
        if (cateSM.getWaitTableList().size() == 0) {
            removeContrilListener();
            close();
        } else if (subbranchTableData != null && cateSM.getWaitTableList().contains(subbranchTableData)) {
            curPage = cateSM.getWaitTableList().indexOf(subbranchTableData);
            initTableData(subbranchTableData);
        } else {
            curPage = 0;
            initTableData(cateSM.getWaitTableList().get(curPage));
        }
    }

    public ArrayList<OrderDetailData> getOrderDetailNoPackageDatas() {
        // Returns the field itself, so callers see later clears and refills.
        return orderDetailNoPackageDatas;
    }

    /**
     * 楼层上翻页
     */
    @FXML
    public void onPageUp() {
        if (curFloorPage > 1) {
            curFloorPage--;
            showFloorData();
        }
    }

    /**
     * 楼层下翻页
     */
    @FXML
    public void onPageDown() {
        // floorPageBean is null until the first floor render.
        if (floorPageBean != null) {
            if (curFloorPage < floorPageBean.getPageCount()) {
                curFloorPage++;
                showFloorData();
            }
        }
    }


    /**
     * 接单
     */
    @FXML
    public void onReceive() {
        // A missing cart closes the dialog with an error toast.
        if (subbranchTableData == null) {
            CateDialogHelper.showToastDialog("购物车商品异常!", 1);
            removeContrilListener();
            close();
        } else if (subbranchTableData.getOrderInfoData() != null && subbranchTableData.getOrderInfoData().getOrderDetailDatas() != null) {

            // With no destination table chosen, nothing is received; only the online-order tip
            // below may run.
            if (currTableData != null) {

                String message = "";

                // Only empty and paid tables need confirmation. Any other status goes straight to
                // receive(null, true), which adds the cart to the table's existing order and may
                // override its people count.
                if (currTableData.getStatus() == ApplicationConfig.TABLE_STATUS_EMPTY) {
                    message = "当前选中餐台为空闲状态，是否开台并接单?";
                } else if (currTableData.getStatus() == ApplicationConfig.TABLE_STATUS_PAID) {
                    message = "当前选中餐台为已付状态，是否消台，然后重新开台并接单?";
                }

                if (!message.isEmpty()) {
                    CateDialogHelper.showConfirmDialog(getDialog(), message, () -> {

                        // The status is read again after clearTable, so the table is opened only
                        // if it now reports empty.
                        if (currTableData.getStatus() == ApplicationConfig.TABLE_STATUS_PAID) {//已付状态先消台
                            CateAppManager.getInstance().getRestaurantWorker().clearTable(currTableData, false, false);
                        }

                        if (currTableData.getStatus() == ApplicationConfig.TABLE_STATUS_EMPTY) {
                            // The cart's people count is used when it is non-zero, otherwise 1.
                            int peopleNum = (subbranchTableData.getShoppingCartData() != null && subbranchTableData.getShoppingCartData().getPeopleNum() != 0) ? subbranchTableData.getShoppingCartData().getPeopleNum() : 1;

                            if (!CateXmlConfig.getUserConfig().getBoolean("switch_open_table_need_tea_seat", false)) {
                                //开台
                                CallBackResult callBackResult = CateAppManager.getInstance().getRestaurantWorker().founding(currTableData, peopleNum, currTableData.getStatus(), "", cateSM.getWorkRecordDataId(), cateSM.getUserId());
                                // A non-empty message from founding is treated as success.
                                if (!callBackResult.getMessage().isEmpty()) {
                                    // Passing false makes receive auto-load products for the
                                    // table's people count.
                                    receive(null, false);
                                } else {
                                    CateDialogHelper.showToastDialog("开台失败，请确认选择的餐台的状态", 1);
                                }

                            } else {
                                // With the tea-seat switch on, the count returned by the tea
                                // dialog becomes the table's people count, and the status is
                                // checked again inside the callback before the table is opened.
                                CateDialogHelper.showDialog(OpenTableNeedTeaFeeController.class, getDialog())
                                        .setTable(currTableData, peopleNum)
                                        .setConfirmListener((teaProduct, count) -> {
                                            if (currTableData.getStatus() == ApplicationConfig.TABLE_STATUS_EMPTY) {
                                                //开台
                                                CallBackResult callBackResult = CateAppManager.getInstance().getRestaurantWorker().founding(currTableData, count, currTableData.getStatus(), "", cateSM.getWorkRecordDataId(), cateSM.getUserId());
                                                if (!callBackResult.getMessage().isEmpty()) {

                                                    ArrayList<OrderDetailData> orderDetailDatas = new ArrayList<>();
                                                    if (teaProduct != null) {
                                                        // The tea product line is created for the eat-in
                                                        // mode with the chosen count.
                                                        orderDetailDatas.add(CateAppManager.getInstance().getRestaurantWorker().createOrderDetailDataByProduct(teaProduct, "eatIn", count));
                                                    }

                                                    receive(orderDetailDatas, false);
                                                } else {
                                                    CateDialogHelper.showToastDialog("开台失败，请确认选择的餐台的状态", 1);
                                                }
                                            } else {
                                                CateDialogHelper.showToastDialog("开台失败，该餐桌已经在其他设备操作了！", 1);
                                            }
                                        });
                            }

                        }
                    });
                } else {
                    receive(null, true);
                }
            }
            // The tip is shown when the online-order dialog switch is off, whether or not a table
            // was chosen.
            if (!CateXmlConfig.getUserConfig().getBoolean("switch_online_order_dialog", true)) {
                CateAppManager.getInstance().getRestaurantWorker().onlineOrderTips();//未开启在线订单弹框时提示
            }
        }


    }

    /**
     * 接单
     *
     * @param isNeedVerifyPeopleCount 是否用购物车人数覆盖餐台人数，否则自动加载商品
     */
    private void receive(ArrayList<OrderDetailData> teaOrderDetailDatas, boolean isNeedVerifyPeopleCount) {
        // Needs currTableData to be non-null; every caller in this class reaches it only after
        // checking that.
        ShoppingCartData shoppingCartData = subbranchTableData.getShoppingCartData();
        // Without an order on the destination table nothing is submitted, but the cart is still
        // marked as accepted below.
        if (currTableData.getOrderInfoData() != null) {

            // Lines are added in this order: tea lines, auto-loaded lines, then the cart's
            // top-level lines.
            ArrayList<OrderDetailData> orderDetailDatas = new ArrayList<>();

            if (teaOrderDetailDatas != null && teaOrderDetailDatas.size() > 0) {
                orderDetailDatas.addAll(teaOrderDetailDatas);
            }
            //自动加载商品
            if (!isNeedVerifyPeopleCount) {
                // Uses the people count the table holds at this point, which founding has just set
                // when the table was opened.
                ArrayList<OrderDetailData> autoAddOrderDetails = CateAppManager.getInstance().getRestaurantWorker().autoLoadingPorduct(currTableData.getPeopleCount(), "eatIn");
                if (autoAddOrderDetails.size() > 0) {
                    orderDetailDatas.addAll(autoAddOrderDetails);
                }
            }

            orderDetailDatas.addAll(subbranchTableData.getOrderInfoData().getOrderDetailDatas());

            ArrayList<OrderInfoData> orderInfoDatas = new ArrayList<>();
            orderInfoDatas.add(currTableData.getOrderInfoData());

            // Only when the table was already in use is the cart's positive people count copied to
            // both the order and the table record.
            if (isNeedVerifyPeopleCount && shoppingCartData != null && shoppingCartData.getPeopleNum() > 0) { //用购物车人数覆盖餐台人数
                currTableData.getOrderInfoData().setPeopleCount(shoppingCartData.getPeopleNum());//同步订单人数
                currTableData.setPeopleCount(shoppingCartData.getPeopleNum());
                CateAppManager.getInstance().getCateTableManager().getSubbranchTableTable().update(currTableData);
            }
            // The whole merged list is submitted against the table's single order.
            CateAppManager.getInstance().getRestaurantWorker().orderSubmit(true, orderInfoDatas, orderDetailDatas, true, true, true, "", false);
        }
        if (shoppingCartData != null) {
            // Status 1 marks the cart as accepted, while onRefused uses 2. Rebuilding the wait
            // list drops the cart, and the dialog then shows the first remaining cart or closes.
            shoppingCartData.setStatus(1);//标记已经接单
            CateAppManager.getInstance().getCateTableManager().getShoppingCartTable().update(shoppingCartData);

            cateSM.createShoppingCartData();//刷新购物车信息
            CateAppManager.getInstance().syncCurrentControl();//同步购物车信息
            if (cateSM.getWaitTableList().size() == 0) {
                removeContrilListener();
                close();
            } else {
                curPage = 0;
                initTableData(cateSM.getWaitTableList().get(curPage));
            }
        } else {
            CateDialogHelper.showToastDialog("数据异常", 1);
            removeContrilListener();
            close();
        }
    }

    @FXML
    public void onCancel() {
        // Closing without any action leaves the cart pending.
        removeContrilListener();
        close();
    }

    @FXML
    public void onRefused() {
        // A missing cart closes the dialog with an error toast.
        if (subbranchTableData == null) {
            CateDialogHelper.showToastDialog("购物车商品异常!", 1);
            removeContrilListener();
            close();
        } else {
            CateDialogHelper.showConfirmDialog(getDialog(), "拒绝接单该购物车商品将失效，是否继续？", () -> {
                ShoppingCartData shoppingCartData = subbranchTableData.getShoppingCartData();
                if (shoppingCartData != null) {
                    // Status 2 marks the cart as refused; as on acceptance, the list is rebuilt
                    // and the first remaining cart is shown or the dialog closes.
                    shoppingCartData.setStatus(2);
                    CateAppManager.getInstance().getCateTableManager().getShoppingCartTable().update(shoppingCartData);
                    cateSM.createShoppingCartData();//刷新购物车信息
                    CateAppManager.getInstance().syncCurrentControl();//同步购物车信息
                    if (cateSM.getWaitTableList().size() == 0) {
                        removeContrilListener();
                        close();
                    } else {
                        curPage = 0;
                        initTableData(cateSM.getWaitTableList().get(curPage));
                    }
                    if (!CateXmlConfig.getUserConfig().getBoolean("switch_online_order_dialog", true)) {
                        CateAppManager.getInstance().getRestaurantWorker().onlineOrderTips();//未开启在线订单弹框时提示
                    }

                }

            });
        }

    }

    /**
     * 台桌上翻页
     */
    @FXML
    public void onTableUp() {
        // Re-renders the current floor's tables at the new page.
        if (curTablePage > 1) {
            curTablePage--;
            initCurrFloorData();
        }
    }

    /**
     * 台桌下翻页
     */
    @FXML
    public void onTableDown() {
        // tablePageBean is null until a floor has been rendered.
        if (tablePageBean != null) {
            if (curTablePage < tablePageBean.getPageCount()) {
                curTablePage++;
                initCurrFloorData();
            }
        }
    }

    /**
     * 小票打印
     */
    @FXML
    public void onPrint() {
        // Printing requires both a loaded cart and a chosen table.
        if (subbranchTableData == null) {
            CateDialogHelper.showToastDialog("购物车商品异常!", 1);
            removeContrilListener();
            close();
        } else {
            if (currTableData == null) {
                CateDialogHelper.showToastDialog("请选择餐台!", 1);
            } else {
                if (subbranchTableData.getOrderInfoData() != null && subbranchTableData.getOrderInfoData().getOrderDetailDatas() != null) {

                    OrderInfoData orderInfoData = null;

                    // An existing order (non-zero id) on the table is printed as the header;
                    // otherwise a temporary OrderInfoData is built from the table and the cart
                    // only for this print, and it is not saved here.
                    if (currTableData.getOrderInfoData() != null && currTableData.getOrderInfoData().getId() != 0) {
                        orderInfoData = currTableData.getOrderInfoData();
                    } else {
                        orderInfoData = new OrderInfoData();
                        orderInfoData.setSubbranchFloorId(currTableData.getFloorId());
                        orderInfoData.setTableName(currTableData.getTableName());
                        orderInfoData.setPeopleCount(currTableData.getPeopleCount());
                        orderInfoData.setCreateTime(subbranchTableData.getShoppingCartData().getCreateTime());
                        orderInfoData.setOrderDetailDatas(subbranchTableData.getOrderInfoData().getOrderDetailDatas());
                    }

                    // The printed lines are always the cart's own top-level items, signed with the
                    // current staff member's real name.
                    CateAppManager.getInstance().getCatePrinterManager().printOrder(orderInfoData
                            , subbranchTableData.getOrderInfoData().getOrderDetailDatas(), cateSM.getCurStaffAccountData().getRealName(), "");
                }
            }
        }
    }

    /**
     * 订单中购物车 上翻
     */
    @FXML
    public void onOrderUp() {
        // The size check also covers a list that has shrunk below curPage.
        if (curPage > 0 && cateSM.getWaitTableList().size() > curPage) {
            curPage--;
            initTableData(cateSM.getWaitTableList().get(curPage));
        }
    }

    /**
     * 订单中购物车 下翻
     */
    @FXML
    public void onOrderDown() {
        // Advances only while a later cart exists; the last index is size − 1.
        if (curPage < cateSM.getWaitTableList().size() - 1) {
            curPage++;
            initTableData(cateSM.getWaitTableList().get(curPage));
        }
    }
}
