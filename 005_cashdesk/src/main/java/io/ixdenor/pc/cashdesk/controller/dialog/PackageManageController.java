/*
 * Drives the dialog for editing one package (set-meal) order line: it shows the package's
 * selectable groups as paged toggle buttons, lists the chosen group's items, and for the item line
 * currently picked lets the user set methods or properties. setProductDetails(OrderDetailData,
 * boolean) starts it by attaching the two toggle listeners and calling initPackage, which adds
 * mandatory items, reprices the line and builds the group row. Selecting a group button fires
 * packageListener, which fills the item list through showPackageData and clears the picked line.
 * Picking a line through setSelectOrderDetail switches to method mode, where the category toggle
 * group drives showMethodData or initDataProperty to fill the flow pane. Table observers reload
 * methods, properties or the whole package when back-office data changes, and every exit path
 * detaches both listeners before closing.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.cell.MXListCell;
import com.drasatro.javafx.cell.MXPaneCellManager;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.javafx.manager.MXAppManager;
import com.drasatro.javafx.manager.MXResourcesManager;
import com.drasatro.javafx.observer.MXDataObserverFx;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.controller.flowcell.PackageManageCellGroup;
import io.ixdenor.pc.cashdesk.controller.order.OrderPaneController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.CateTableData;
import io.ixdenor.pc.cashdesk.model.data.PageBean;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.PackageDetailData;
import io.ixdenor.pc.cashdesk.model.table.PackageGroupData;
import io.ixdenor.pc.cashdesk.model.table.ProductData;
import io.ixdenor.pc.cashdesk.model.table.ProductMethodChooseData;
import io.ixdenor.pc.cashdesk.model.table.ProductMethodData;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailMethodData;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailPropertyData;
import io.ixdenor.pc.cashdesk.model.table.ProductPropertyChooseData;
import io.ixdenor.pc.cashdesk.model.table.ProductPropertyData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.function.Consumer;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;

public class PackageManageController extends MXDialogController {

    /**
     * Path of the dialog's layout resource, relative to the application's pane folder.
     */
    public static String PANE_NAME = "dialog/package_manage";

    /**
     * Mode value for the category and detail panes; stored in type and matched by the toggle
     * listener, the paging handlers and the data observers.
     */
    public static final int TYPE_PROPERTY = 1;         //  属性
    public static final int TYPE_METHOD   = 2;         //  做法

    /**
     * Shows the package name and its price after privileges, rebuilt by initPackage and refresh1.
     */
    @FXML
    private Label                                      lbTitle;             //  标题

    @FXML
    private GridPane                                   Category;            //  分类按钮
    @FXML
    private Button                                     btnCategoryUp;       //  向上一页
    @FXML
    private Button                                     btnCategoryDown;     //  向下一页
    @FXML
    private Label                                      lbCategoryTips;      //  分类提示

    @FXML
    private FlowPane                                   flowDetail;          //  详细按钮
    /**
     * Fills flowDetail with one cell per method or property choice; every render clears it first,
     * so it holds only the current page.
     */
    private MXPaneCellManager<CateTableData>           flowCellManager;
    /**
     * Next slot to take from propertyMethodCellGroups; every render resets it to 0 and takes slot
     * 0, so slot 0 is reused across renders.
     */
    private int                                        cellGroupIndex = 0;  //  组索引

    @FXML
    private Button                                     btnDetailUp;         //  详细向上一页
    @FXML
    private Button                                     btnDetailDown;       //  详细向下一页

    /**
     * The package line being edited; initPackage adds mandatory item lines to it and reprices it,
     * and updateCurProductList may swap it for the order pane's current line.
     */
    private OrderDetailData                            orderDetailData;     //  套餐订单数据
    /**
     * Starts at 0, which matches neither mode, so observers and paging do nothing until
     * setProductDetails(int) picks a mode.
     */
    private int                                        type           = 0;  //   ( 1属性      2 做法)

    //  类别数据
    private PageBean                                   categoryPageBean;    //  类别页面数据
    /**
     * 1-based page of the category buttons, shared by method and property modes and reset to 1 on
     * every mode switch.
     */
    private int                                        curCategoryPage     = 1;
    /**
     * Buttons per grid row in the category pane; also the page size given to categoryPageBean and
     * the threshold for showing its arrows.
     */
    private int                                        columns             = 3;               //  一排显示几个按钮
    private ToggleGroup                                group;

    //  做法数据
    private ProductMethodData                          curProductMethodData;                     //  当前做法
    //  属性数据
    private ProductPropertyData                        curProductPropertyData;                   //  当前属性
    //  做法详细数据
    private ArrayList<ProductMethodChooseData>         productMethodChooseDatas;                 //  当前做法选项集合
    //  属性和做法Cell组
    private ArrayList<PackageManageCellGroup>          propertyMethodCellGroups;
    //  详细分页数据
    private PageBean                                   detailPageBean;
    private int                                        curDetailPage       = 1;
    /**
     * Page size for the detail flow pane; with 11 or fewer choices its arrows are hidden.
     */
    private int                                        MAX_DETAIL_NUM      = 11;

    /**
     * Singleton holding the product map and method tables looked up throughout.
     */
    private CateSerializableManager                    cateSM;
    /**
     * Category toggle listener; attached in setProductDetails(OrderDetailData, boolean) and
     * removed on every close path.
     */
    private ChangeListener<Toggle>                     Listener;

    //  套餐数据
    @FXML
    private GridPane                          packageData;       //  套餐分组
    @FXML
    private Button                            btnPackageUp;      //  向上一页
    @FXML
    private Button                            btnPackageDown;    //  向下一页
    /**
     * Rebuilt on each initPackage call from the group count and packageColumns.
     */
    private PageBean                          packagePageBean;   //  套餐分组页面数据
    private int                               curPackagePage  = 1;
    /**
     * Group buttons per page; all buttons go in grid row 0, so one page is one row.
     */
    private int                               packageColumns  = 6;

    /**
     * Group whose items fill lvPackage; set by packageListener and used by initPackage to restore
     * the selection after a rebuild.
     */
    private PackageGroupData                  curPackageGroupData;
    private ToggleGroup                       packageGroup;
    @FXML
    private Label                             lbPackageTips;     //  套餐分组提示
    @FXML
    private ListView<PackageDetailData>       lvPackage;

    @FXML
    private VBox                              vboxMethodProperty;        //  做法属性
    /**
     * Item line whose methods or properties are being edited; null hides vboxMethodProperty and
     * makes initPorperty and initDataMethod do nothing.
     */
    private OrderDetailData                   selectOrderDetail; //  当前选择的套餐明细
    @FXML
    private Label                             lbPropertyMethod;  //  提示信息
    @FXML
    private Button                            btnPropertyMethod; //  属性切换按钮
    /**
     * When true, onClose keeps the dialog open while the order line still has exception lines.
     */
    private boolean                           isVerify        = false;   //  出错的时候是否不退出

    /**
     * Notified after the package line or selection changes and after closing.
     */
    private PackageManageListener             listener;
    /**
     * Group-row toggle listener; attached and removed together with Listener.
     */
    private ChangeListener<Toggle>            packageListener;

    /**
     * Creates the toggle groups, the cell-group cache and both listeners; the listeners are only
     * built here and are attached later by setProductDetails(OrderDetailData, boolean).
     */
    @Override
    protected void onCreate() {
        group = new ToggleGroup();

        packageGroup = new ToggleGroup();

        cateSM = CateSerializableManager.getInstance();

        productMethodChooseDatas = new ArrayList<>();

        propertyMethodCellGroups = new ArrayList<>();

        // Flow cells are loaded from the named layout and placed into flowDetail.
        flowCellManager = new MXPaneCellManager<CateTableData>(flowDetail, "flowcell/package_manage_flow_cell");

        // Reacts to a category button: in method mode it shows that method's choices, in property
        // mode that property's choices for the picked line.
        Listener = new ChangeListener<Toggle>() {

            @Override
            public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
                if (newValue != null) {
                    if (type == TYPE_METHOD) {

                        // Reference comparison, so the detail page goes back to 1 only when a
                        // different method is picked; reselecting the same method, as happens
                        // after initMethodData rebuilds the buttons, keeps the current page.
                        if (newValue.getUserData() != curProductMethodData) {
                            curDetailPage = 1;
                        }

                        curProductMethodData = (ProductMethodData) newValue.getUserData();

                        showMethodData();

                    } else if (type == TYPE_PROPERTY) {
                        curProductPropertyData = (ProductPropertyData) newValue.getUserData();
                        if (curProductPropertyData != null) {
                            initDataProperty(curProductPropertyData, selectOrderDetail);
                        }
                    }
                } else {
                    //  保持至少一个按钮被选中
                    if (oldValue != null) {
                        // A ToggleGroup allows deselecting by clicking the active button;
                        // reselecting the old toggle undoes that, so a category is always shown.
                        oldValue.setSelected(true);
                    }
                }
            }
        };

        // Reacts to a group button by showing that group's items and, on a real change, clearing
        // the picked item line.
        packageListener = new ChangeListener<Toggle>() {

            @Override
            public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
                if (newValue != null) {

                    curPackageGroupData = (PackageGroupData) newValue.getUserData();

                    showPackageData();

                    // On a change to another button the method/property editor is hidden, because
                    // the picked line may not belong to the new group.
                    if (newValue != oldValue) {

                        setSelectOrderDetail(null);

                    }

                } else {
                    // Same as the category listener: clicking the active group button must not
                    // leave the row with nothing selected.
                    if (oldValue != null) {
                        oldValue.setSelected(true);
                    }
                }
            }
        };

        // Each list row is built from the package list-cell layout for a PackageDetailData item.
        lvPackage.setCellFactory(MXListCell.forListView(PackageDetailData.class, "listcell/package_manage_list_cell"));

    }

    /**
     * Keeps the dialog in step with back-office edits to the method and product tables.
     */
    @Override
    protected void onControl() {

        // Method table changes rebuild the method buttons only while the dialog is in method mode.
        addObservable(CateAppManager.getInstance().getCateTableManager().getProductMethodTable().getTableObservable(), new MXDataObserverFx<ProductMethodData>() {
            @Override
            public void onDataChanged(List<ProductMethodData> tableData) {

                if (type == TYPE_METHOD) {
                    initMethodData();
                }
            }
        });

        // Product changes reload property buttons in property mode and then check whether the
        // edited package itself changed.
        addObservable(CateAppManager.getInstance().getCateTableManager().getProductTable().getTableObservable(), new MXDataObserverFx<ProductData>() {
            @Override
            public void onDataChanged(List<ProductData> productDatas) {

                if (type == TYPE_PROPERTY) {
                    initPorperty();
                }

                // Runs in both modes, because the package product may have been deleted or edited
                // regardless of what the editor shows.
                updateCurProductList(productDatas);

            }

        });

    }

    //  更新当前商品
    private void updateCurProductList(List<ProductData> productDatas) {
        // Only the entry whose id equals the package line's product id is handled; others, nulls,
        // or a null package line are skipped.
        for (ProductData productData : productDatas) {
            if ((productData == null) || (orderDetailData == null) || (productData.getId() != orderDetailData.getProductId())) {
                continue;
            }

            // A deleted package cannot be edited further, so the dialog warns, detaches both
            // listeners and closes, and stops scanning.
            if (productData.getIsDelete() == MixunTableData.TRUE) {

                CateDialogHelper.showToastDialog("该套餐已经在后台被删除，请检查数据", 2);

                // Listeners are removed before close so that tearing down the buttons does not
                // fire showPackageData or the method views.
                group.selectedToggleProperty().removeListener(Listener);

                packageGroup.selectedToggleProperty().removeListener(packageListener);

                close();

                break;
            }

            // The package line is taken again from the order pane only when that pane exists and
            // is the root controller; initPackage then rebuilds everything from the refreshed
            // line.
            if ((MXController.getController(OrderPaneController.class) != null) && (MXAppManager.getRootController() instanceof OrderPaneController)) {
                OrderDetailData data = MXController.getController(OrderPaneController.class).getCurOrderDetailData();
                if (data != null) {
                    orderDetailData = data;
                    initPackage();
                }
            }
        }
    }

    /**
     * Nothing to do when the dialog is shown again.
     */
    @Override
    protected void onStartRepeat() {
    }

    //  设置详细数据
    private void setProductDetails(int type) {
        // Switches the category and detail panes between method and property mode, clearing the
        // previous choice and both page indexes so the new mode starts on page 1 with its first
        // button selected.
        curProductMethodData = null;
        curProductPropertyData = null;
        curCategoryPage = 1;
        curDetailPage = 1;
        this.type = type;
        // Both style classes are removed first so the button never carries both; the button then
        // offers the other mode, e.g. in method mode it reads the property label.
        btnPropertyMethod.getStyleClass().removeAll("button-method", "button-property");
        if (type == TYPE_METHOD) {
            lbCategoryTips.setVisible(false);
            initMethodData();
            lbPropertyMethod.setText("温馨提示：如需要属性，请点击右边按钮进行切换");
            btnPropertyMethod.setText("属性");
            btnPropertyMethod.getStyleClass().add("button-property");
        } else if (type == TYPE_PROPERTY) {
            lbCategoryTips.setVisible(true);

            initPorperty();

            lbPropertyMethod.setText("温馨提示：如需要做法，请点击右边按钮进行切换");
            btnPropertyMethod.setText("做法");
            btnPropertyMethod.getStyleClass().add("button-method");
        }
    }

    /**
     * Entry point after onCreate: attaches both listeners, stores the package line and the verify
     * flag, builds the group row and notifies the listener; returns this for chaining.
     */
    public PackageManageController setProductDetails(OrderDetailData orderDetailData,
                                                     boolean isVerify) {

        // Listeners go on before initPackage so that the button selected there fires
        // packageListener and fills the item list.
        group.selectedToggleProperty().addListener(Listener);

        packageGroup.selectedToggleProperty().addListener(packageListener);

        this.orderDetailData = orderDetailData;

        this.isVerify = isVerify;

        // Builds the group row; if the package product is missing this closes the dialog straight
        // away.
        initPackage();

        // The caller learns the line's state right after the mandatory items were added and
        // repriced.
        if (listener != null) {
            listener.onConfrim();
        }

        return this;
    }

    /**
     * Rebuilds the group row for curPackagePage; it first marks which items are already selected,
     * adds mandatory items not yet chosen, reprices an unsaved package line, then lays out the
     * buttons with per-group chosen-count badges.
     */
    public void initPackage() {

        // The package product comes from the cached product map by the line's product id; a miss
        // means the package no longer exists.
        ProductData product = cateSM.getProductMap().get(orderDetailData.getProductId());
        if (product == null) {

            CateDialogHelper.showToastDialog("该套餐已经在后台被删除，请检查数据", 2);

            group.selectedToggleProperty().removeListener(Listener);

            packageGroup.selectedToggleProperty().removeListener(packageListener);

            close();

            return;

        }

        if (product != null && product.getGroupList() != null) {

            List<PackageGroupData> datas = product.getGroupList();

            // Sorts the product's own group list in place using PackageGroupData's natural order,
            // so paging below sees a stable order.
            Collections.sort(datas);

            for (PackageGroupData packageGroupData : datas) {

                if (packageGroupData == null) {
                    continue;
                }

                //  固定分组
                if (packageGroupData.getType() == ApplicationConfig.PACKAGE_GROUP_TYPE_FIXED) {
                    // Fixed groups are left out of selection and mandatory handling here;
                    // showPackageData marks their items selected when shown.
                    continue;
                }

                if (packageGroupData.getDetailList() == null) {
                    continue;
                }

                for (PackageDetailData packageDetailData : packageGroupData.getDetailList()) {

                    // Selection state comes from the line's stored id list, so it is recomputed on
                    // every rebuild.
                    if (orderDetailData.getSelectPackageIds().contains(packageDetailData.getId())) {
                        packageDetailData.setSelect(true);
                    } else {
                        packageDetailData.setSelect(false);
                    }

                    //  必选项未选中时自动加入
                    if ((packageDetailData.getMin() > 0) && (packageDetailData.isSelect() == false)) {

                        packageDetailData.setSelect(true);

                        // Template line for this item, taken from the group's product; the clones
                        // below are copied from it.
                        OrderDetailData detailData = cateSM.getProductMap().get(packageGroupData.getProductId()).getPackageOrderDetail(packageDetailData.getId());

                        // One line is added per required unit, e.g. min 2 adds two separate lines,
                        // each with the item's package count.
                        for (int j = 0; j < packageDetailData.getMin(); j++) {

                            try {
                                OrderDetailData addData = detailData.clone();

                                // ArrayList.clone gives each added line its own list, so later
                                // edits to one line's property or method list do not change the
                                // template's list; the list elements are still shared.
                                addData.setPropertyDataList((ArrayList<OrderDetailPropertyData>) (detailData.getPropertyDataList().clone()));

                                addData.setMethodDataList((ArrayList<OrderDetailMethodData>) (detailData.getMethodDataList().clone()));

                                addData.setCount(detailData.getPackageDetailCount());

                                orderDetailData.getOrderDetailDatas().add(addData);
                            } catch (CloneNotSupportedException e) {
                                e.printStackTrace();
                            }

                        }

                        // Recording the id keeps the next rebuild from adding the mandatory lines
                        // again, since the item is then found as selected.
                        if (packageDetailData.isSelect()) {
                            orderDetailData.getSelectPackageIds().add(packageDetailData.getId());
                        }

                    }

                }

            }

            // Prices are recalculated only for a package line with order id 0; lines with a
            // nonzero order id keep their stored prices.
            if ((orderDetailData.getIsPackage() == MixunTableData.TRUE) && (orderDetailData.getOrderId() == 0)) {
                orderDetailData.setPropertyPrice(orderDetailData.calculatePropertyPrice());

                orderDetailData.setMethodPrice(orderDetailData.calculateMethodPrice());

                orderDetailData.setPackagePrice(orderDetailData.calculatePackagePrice());
            }

            // A negative amount after privileges is shown as 0.00; otherwise it is formatted with
            // two decimals.
            lbTitle.setText(String.format("套餐(%s—￥%s)",
                                          orderDetailData.getProductName(),
                                          orderDetailData.getAmountWithPrivilege().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? "0.00": MXUtilsBigDecimal.bigDecimal2String_2(orderDetailData.getAmountWithPrivilege())));

            // Arrows appear only when there are more groups than fit in one row; with 6 or fewer
            // they are hidden.
            if (datas.size() <= packageColumns) {
                btnPackageUp.setVisible(false);
                btnPackageDown.setVisible(false);
            } else {
                btnPackageUp.setVisible(true);
                btnPackageDown.setVisible(true);
            }

            // Slice bounds come from the bean's page size; e.g. with 8 groups and a page size of
            // 6, page 2 starts at 6 and its end of 12 is clamped to 8.
            packagePageBean = new PageBean(datas.size(), packageColumns);
            packagePageBean.setCurPage(curPackagePage);
            int pagesSize = packagePageBean.getPageSize();
            int firstIndex = (curPackagePage - 1) * pagesSize;
            int toIndex = curPackagePage * pagesSize;
            if (toIndex > datas.size()) {
                toIndex = datas.size();
            }
            // A page index past the end (e.g. after groups were deleted) falls back to the first
            // slice and sets the bean to page 1.
            if (firstIndex > toIndex) {
                firstIndex = 0;
                packagePageBean.setCurPage(1);
            }

            // subList is a view of datas, so sorting it reorders that range of the product's group
            // list too.
            List<PackageGroupData> packageGroupDatas = datas.subList(firstIndex, toIndex);
            Collections.sort(packageGroupDatas);

            //  每个分组已选数量
            HashMap<Long, Integer> chooseCounts = new HashMap<Long, Integer>();

            // The loop variable shadows the orderDetailData field, so inside the loop it names
            // each child line of the package.
            for (OrderDetailData orderDetailData : orderDetailData.getOrderDetailDatas()) {

                for (PackageGroupData data : datas) {
                    if (data.getDetailList() == null) {
                        continue;
                    }
                    for (PackageDetailData pd : data.getDetailList()) {

                        // A child counts toward a group when its choose id matches one of the
                        // group's item ids; counts add up, e.g. children with counts 1 and 2 from
                        // group 5 give a badge of 3.
                        if (pd.getId() == orderDetailData.getChooseId()) {

                            if (chooseCounts.get(data.getId()) != null) {

                                chooseCounts.put(data.getId(), chooseCounts.get(data.getId()) + orderDetailData.getCount());
                            } else {
                                chooseCounts.put(data.getId(), orderDetailData.getCount());
                            }
                        }
                    }
                }

            }

            // Old buttons are removed from the grid before the current slice is added.
            packageData.getChildren().clear();
            for (int i = 0; i < packageGroupDatas.size(); i++) {
                ToggleButton tb = new ToggleButton(packageGroupDatas.get(i).getTitle());

                AnchorPane anchorPane = new AnchorPane();

                tb.setToggleGroup(packageGroup);
                tb.setUserData(packageGroupDatas.get(i));

                int count = 0;

                if (chooseCounts.get(packageGroupDatas.get(i).getId()) != null) {
                    count = chooseCounts.get(packageGroupDatas.get(i).getId());
                }

                Label lbCount = new Label(String.valueOf(count));
                lbCount.getStyleClass().add("label-count");
                // The badge is hidden and takes no layout space when nothing from that group has
                // been chosen.
                lbCount.setVisible(count > 0);
                lbCount.setManaged(count > 0);

                anchorPane.getChildren().addAll(tb, lbCount);

                AnchorPane.setBottomAnchor(tb, 0D);
                AnchorPane.setLeftAnchor(tb, 0D);
                AnchorPane.setRightAnchor(tb, 0D);
                AnchorPane.setTopAnchor(tb, 0D);

                // Negative anchors push the badge past the button's top-right corner.
                AnchorPane.setRightAnchor(lbCount, -10D);
                AnchorPane.setTopAnchor(lbCount, -5D);

                // Every button goes in row 0, column i modulo the page width.
                packageData.add(anchorPane, i % packageColumns, 0);

                // With no current group the first button is selected; selecting it fires
                // packageListener, which fills the item list and clears the picked line.
                if (curPackageGroupData == null) {
                    if (i == 0) {
                        tb.setSelected(true);
                    }
                } else {

                    // datas.contains uses equals, but the match below is by reference; when the
                    // current group is on another page no button on this page matches and none is
                    // selected.
                    if (datas.contains(curPackageGroupData)) {
                        if (curPackageGroupData == packageGroupDatas.get(i)) {
                            tb.setSelected(true);
                        }
                    } else {
                        // When the current group is gone from datas, indexOf on the slice is
                        // normally -1, which leads to selecting the first button.
                        int index = packageGroupDatas.indexOf(curPackageGroupData);

                        if (index >= 0 && index < packageGroupDatas.size()) {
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

            // The previous arrow gets the inactive image on page 1 and the active one otherwise;
            // the next arrow does the same for the last page.
            if (curPackagePage == 1) {
                btnPackageUp.setStyle(String.format("-fx-background-image: url(%s)",
                                                    MXResourcesManager.getDataImageURL("arrows_page_previous_null_icon.png").toExternalForm()));
            } else {
                btnPackageUp.setStyle(String.format("-fx-background-image: url(%s)",
                                                    MXResourcesManager.getDataImageURL("arrows_page_previous_valid_icon.png").toExternalForm()));
            }

            if (curPackagePage == packagePageBean.getPageCount()) {
                btnPackageDown.setStyle(String.format("-fx-background-image: url(%s)",
                                                      MXResourcesManager.getDataImageURL("arrows_page_last_null_icon.png").toExternalForm()));
            } else {
                btnPackageDown.setStyle(String.format("-fx-background-image: url(%s)",
                                                      MXResourcesManager.getDataImageURL("arrows_page_last_valid_icon.png").toExternalForm()));
            }

        }
    }

    //  显示套餐数据
    public void showPackageData() {

        // Fills lvPackage with the current group's items, marking fixed-group items as fixed and
        // selected and linking each item to the package line and its group.
        if (curPackageGroupData != null) {

            // The tip reads as a fixed group, or states the group's max and min counts, e.g. max 3
            // and min 1.
            if (curPackageGroupData.getType() == ApplicationConfig.PACKAGE_GROUP_TYPE_FIXED) {
                lbPackageTips.setText("固定分组:");
            } else {
                lbPackageTips.setText(String.format("最多可选 %s项，必选 %s项:",
                                                    curPackageGroupData.getMax(),
                                                    curPackageGroupData.getMin()));
            }

            // One cell group is taken per item, starting from slot 0, and given the group's min
            // and max.
            cellGroupIndex = 0;

            lvPackage.getItems().clear();

            if (curPackageGroupData.getDetailList() == null) {
                return;
            }

            for (PackageDetailData packageDetailData : curPackageGroupData.getDetailList()) {

                PackageManageCellGroup propertyCellGroup = getPropertyMethodFlowCellGroup(cellGroupIndex++);

                propertyCellGroup.setMin(curPackageGroupData.getMin());

                propertyCellGroup.setMax(curPackageGroupData.getMax());

                // Fixed-group items are always selected and marked fixed.
                if (curPackageGroupData.getType() == ApplicationConfig.PACKAGE_GROUP_TYPE_FIXED) {
                    packageDetailData.setFixed(true);
                    packageDetailData.setSelect(true);
                }

                // Each item gets the package line and its group before it is shown, which the list
                // cells read when rendering.
                packageDetailData.setOrderDetailData(orderDetailData);

                packageDetailData.setPackageGroupData(curPackageGroupData);

                // Items whose product is not in the product map are left out of the list.
                if (cateSM.getProductMap().get(packageDetailData.getProductId()) != null) {
                    lvPackage.getItems().add(packageDetailData);
                }
            }

        }

    }

    /**
     * Sets the item line being edited; null hides the editor, a non-null line switches the editor
     * to method mode on page 1; the listener is told either way.
     */
    public void setSelectOrderDetail(OrderDetailData selectOrderDetail) {

        this.selectOrderDetail = selectOrderDetail;

        // The editor area is visible only while a line is picked.
        vboxMethodProperty.setVisible(selectOrderDetail != null);

        // Rows are redrawn so their look matches the new pick.
        lvPackage.refresh();

        // Every new pick starts in method mode, even if properties were showing before.
        if (selectOrderDetail != null) {
            setProductDetails(TYPE_METHOD);
        }

        if (listener != null) {
            listener.onConfrim();
        }

    }

    /**
     * Redraws the item list and reprices an unsaved package line (order id 0), then updates the
     * title and notifies the listener, without rebuilding the group row.
     */
    public void refresh1() {

        lvPackage.refresh();

        if ((orderDetailData.getIsPackage() == MixunTableData.TRUE) && (orderDetailData.getOrderId() == 0)) {
            orderDetailData.setPropertyPrice(orderDetailData.calculatePropertyPrice());

            orderDetailData.setMethodPrice(orderDetailData.calculateMethodPrice());

            orderDetailData.setPackagePrice(orderDetailData.calculatePackagePrice());
        }

        lbTitle.setText(String.format("套餐(%s—￥%s)",
                                      orderDetailData.getProductName(),
                                      orderDetailData.getAmountWithPrivilege().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? "0.00": MXUtilsBigDecimal.bigDecimal2String_2(orderDetailData.getAmountWithPrivilege())));

        if (listener != null) {
            listener.onConfrim();
        }

    }

    /**
     * Returns the item line being edited, or null when none is picked.
     */
    public OrderDetailData getSelectOrderDetail() {
        return selectOrderDetail;
    }

    //  初始化做法数据
    private void initMethodData() {

        // With no methods in the store the panes are cleared and a toast is shown instead of
        // buttons.
        if (cateSM.getProductMethodDatas().size() == 0) {
            Category.getChildren().clear();

            flowCellManager.clear();
            CateDialogHelper.showToastDialog("当前门店做法为空", 1);
            return;
        }

        ArrayList<ProductMethodData> datas = cateSM.getProductMethodDatas();

        // Sorts the shared method list held by the serializable manager in place, not a copy.
        Collections.sort(datas);

        if (datas.size() <= columns) {
            btnCategoryUp.setVisible(false);
            btnCategoryDown.setVisible(false);
        } else {
            btnCategoryUp.setVisible(true);
            btnCategoryDown.setVisible(true);
        }

        // Same slicing as the group row: page bounds from the bean's page size, end clamped to the
        // list size, overrun falls back to the first slice.
        categoryPageBean = new PageBean(datas.size(), columns);
        categoryPageBean.setCurPage(curCategoryPage);
        int pagesSize = categoryPageBean.getPageSize();
        int firstIndex = (curCategoryPage - 1) * pagesSize;
        int toIndex = curCategoryPage * pagesSize;
        if (toIndex > datas.size()) {
            toIndex = datas.size();
        }
        // Resets only the bean's page; curCategoryPage keeps its value.
        if (firstIndex > toIndex) {
            firstIndex = 0;
            categoryPageBean.setCurPage(1);
        }
        List<ProductMethodData> methodDatas = datas.subList(firstIndex, toIndex);

        Category.getChildren().clear();


        for (int i = 0; i < methodDatas.size(); i++) {
            ToggleButton tb = new ToggleButton(methodDatas.get(i).getMethodName());

            tb.setToggleGroup(group);
            tb.setUserData(methodDatas.get(i));

            // Buttons fill rows of 3, e.g. index 4 goes to column 1, row 1.
            Category.add(tb, i % columns, i / columns);


            // Same restore rule as the group row: first button when nothing was chosen, the same
            // object when it is on this page, otherwise the first button.
            if (curProductMethodData == null) {
                if (i == 0) {
                    tb.setSelected(true);
                }
            } else {

                // Selecting a button here fires Listener, which calls showMethodData, so this
                // rebuild also refreshes the detail pane.
                if (datas.contains(curProductMethodData)) {
                    if (curProductMethodData == methodDatas.get(i)) {
                        tb.setSelected(true);
                    }
                } else {
                    int index = methodDatas.indexOf(curProductMethodData);

                    if (index >= 0 && index < methodDatas.size()) {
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

        // Arrow images mark whether an earlier or a later category page exists.
        if (curCategoryPage == 1) {
            btnCategoryUp.setStyle(String.format("-fx-background-image: url(%s)",
                                                 MXResourcesManager.getDataImageURL("arrows_page_previous_null_icon.png").toExternalForm()));
        } else {
            btnCategoryUp.setStyle(String.format("-fx-background-image: url(%s)",
                                                 MXResourcesManager.getDataImageURL("arrows_page_previous_valid_icon.png").toExternalForm()));
        }

        if (curCategoryPage == categoryPageBean.getPageCount()) {
            btnCategoryDown.setStyle(String.format("-fx-background-image: url(%s)",
                                                   MXResourcesManager.getDataImageURL("arrows_page_last_null_icon.png").toExternalForm()));
        } else {
            btnCategoryDown.setStyle(String.format("-fx-background-image: url(%s)",
                                                   MXResourcesManager.getDataImageURL("arrows_page_last_valid_icon.png").toExternalForm()));
        }
    }

    //  显示做法数据
    private void showMethodData() {

        // Does nothing when no method is current or it has no choice list, leaving the previous
        // cells on screen.
        if (curProductMethodData != null && curProductMethodData.getChooseList() != null) {

            flowCellManager.clear();

            productMethodChooseDatas.clear();

            List<ProductMethodChooseData> datas = curProductMethodData.getChooseList();

            // The arrow check uses the raw list size, including deleted choices, so arrows may
            // appear though fewer than 11 visible choices remain.
            if (datas.size() <= MAX_DETAIL_NUM) {
                btnDetailUp.setVisible(false);
                btnDetailDown.setVisible(false);
            } else {
                btnDetailUp.setVisible(true);
                btnDetailDown.setVisible(true);
            }

            // Paging is done on the raw choice list, e.g. with 14 choices and a page size of 11,
            // page 2 covers indexes 11 to 13.
            detailPageBean = new PageBean(datas.size(), MAX_DETAIL_NUM);
            detailPageBean.setCurPage(curDetailPage);
            int pagesSize = detailPageBean.getPageSize();
            int firstIndex = (curDetailPage - 1) * pagesSize;
            int toIndex = curDetailPage * pagesSize;
            if (toIndex > datas.size()) {
                toIndex = datas.size();
            }
            if (firstIndex > toIndex) {
                firstIndex = 0;
                detailPageBean.setCurPage(1);
            }
            // Deleted or null choices are dropped after the slice, so a page can show fewer than
            // MAX_DETAIL_NUM cells.
            List<ProductMethodChooseData> methodDatas = datas.subList(firstIndex, toIndex);

            methodDatas.forEach(new Consumer<ProductMethodChooseData>() {
                @Override
                public void accept(ProductMethodChooseData data) {

                    // Only choices not flagged as deleted reach the flow pane.
                    if ((data != null) && (data.getIsDelete() == MixunTableData.FALSE)) {
                        productMethodChooseDatas.add(data);
                    }
                }
            });

            // Cells are bound to the picked item line; with no pick initDataMethod leaves the pane
            // empty.
            initDataMethod(productMethodChooseDatas, selectOrderDetail);

            if (curDetailPage == 1) {
                btnDetailUp.setStyle(String.format("-fx-background-image: url(%s)",
                                                   MXResourcesManager.getDataImageURL("arrows_page_previous_null_icon.png").toExternalForm()));
            } else {
                btnDetailUp.setStyle(String.format("-fx-background-image: url(%s)",
                                                   MXResourcesManager.getDataImageURL("arrows_page_previous_valid_icon.png").toExternalForm()));
            }

            if (curDetailPage == detailPageBean.getPageCount()) {
                btnDetailDown.setStyle(String.format("-fx-background-image: url(%s)",
                                                     MXResourcesManager.getDataImageURL("arrows_page_last_null_icon.png").toExternalForm()));
            } else {
                btnDetailDown.setStyle(String.format("-fx-background-image: url(%s)",
                                                     MXResourcesManager.getDataImageURL("arrows_page_last_valid_icon.png").toExternalForm()));
            }
        }
    }

    //  初始化属性数据
    private void initPorperty() {

        // Properties belong to the picked item line, so without one nothing is built and the
        // previous buttons stay.
        if (selectOrderDetail == null) {

            return;
        }

        // A missing product or property list shows a toast and leaves the panes as they are.
        if ((selectOrderDetail.getProductData() == null) || (selectOrderDetail.getProductData().getProperties() == null)) {

            CateDialogHelper.showToastDialog("当前商品属性为空", 1);

            return;
        }

        // The list is copied so slicing and selection never touch the product's own property list.
        ArrayList<ProductPropertyData> datas = new ArrayList<ProductPropertyData>(selectOrderDetail.getProductData().getProperties());

        if (datas.size() <= columns) {
            btnCategoryUp.setVisible(false);
            btnCategoryDown.setVisible(false);
        } else {
            btnCategoryUp.setVisible(true);
            btnCategoryDown.setVisible(true);
        }

        // Paging matches initMethodData, with columns as the page width.
        categoryPageBean = new PageBean(datas.size(), columns);

        categoryPageBean.setCurPage(curCategoryPage);

        int pagesSize = categoryPageBean.getPageSize();

        int firstIndex = (curCategoryPage - 1) * pagesSize;

        int toIndex = curCategoryPage * pagesSize;

        if (toIndex > datas.size()) {
            toIndex = datas.size();
        }
        if (firstIndex > toIndex) {
            firstIndex = 0;
            categoryPageBean.setCurPage(1);
        }
        List<ProductPropertyData> propertyDatas = datas.subList(firstIndex, toIndex);

        Category.getChildren().clear();

        for (int i = 0; i < propertyDatas.size(); i++) {

            ToggleButton tb = new ToggleButton(propertyDatas.get(i).getPropertyName());

            tb.setToggleGroup(group);

            tb.setUserData(propertyDatas.get(i));

            // Buttons fill rows of 3 in the same way as the method buttons.
            Category.add(tb, i % columns, i / columns);

            if (curProductPropertyData == null) {
                if (i == 0) {
                    tb.setSelected(true);
                }
            } else {

                // This identity check and the contains branch below may both select the same
                // button; selecting it twice in a ToggleGroup has no further effect.
                if (propertyDatas.get(i) == curProductPropertyData) {
                    tb.setSelected(true);
                }

                // Selecting a button here fires Listener, which calls initDataProperty for that
                // property and fills the detail pane.
                if (datas.contains(curProductPropertyData)) {
                    if (curProductPropertyData == propertyDatas.get(i)) {
                        tb.setSelected(true);
                    }
                } else {
                    int index = propertyDatas.indexOf(curProductPropertyData);

                    if (index >= 0 && index < propertyDatas.size()) {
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

        // Arrow images show whether more category pages exist, as in method mode.
        if (curCategoryPage == 1) {
            btnCategoryUp.setStyle(String.format("-fx-background-image: url(%s)",
                                                 MXResourcesManager.getDataImageURL("arrows_page_previous_null_icon.png").toExternalForm()));
        } else {
            btnCategoryUp.setStyle(String.format("-fx-background-image: url(%s)",
                                                 MXResourcesManager.getDataImageURL("arrows_page_previous_valid_icon.png").toExternalForm()));
        }

        if (curCategoryPage == categoryPageBean.getPageCount()) {
            btnCategoryDown.setStyle(String.format("-fx-background-image: url(%s)",
                                                   MXResourcesManager.getDataImageURL("arrows_page_last_null_icon.png").toExternalForm()));
        } else {
            btnCategoryDown.setStyle(String.format("-fx-background-image: url(%s)",
                                                   MXResourcesManager.getDataImageURL("arrows_page_last_valid_icon.png").toExternalForm()));
        }

    }

    //  绑定做法数据
    private void initDataMethod(ArrayList<ProductMethodChooseData> methodChooseDatas, OrderDetailData orderDetailData) {

        // Binds method choices to one cell group of the method type; the pane is cleared first so
        // it is empty whenever there is nothing to show.
        flowCellManager.clear();

        cellGroupIndex = 0;

        // An empty choice page or no picked line leaves the flow pane empty.
        if ((methodChooseDatas.size() <= 0) || (orderDetailData == null)) {
            return;
        }
        // Method cells always use slot 0 of the cell-group cache.
        PackageManageCellGroup propertyCellGroup = getPropertyMethodFlowCellGroup(cellGroupIndex++);

        propertyCellGroup.setType(TYPE_METHOD);

        List<CateTableData> all = new ArrayList<>();
        for (int i = 0; i < methodChooseDatas.size(); i++) {
            if (methodChooseDatas.get(i) == null) {
                continue;
            }
            // Each choice id is mapped to the store's method data; a null choice is skipped but a
            // failed lookup is added as it comes back.
            all.add(CateSerializableManager.getInstance().findOrderDetailMethodData(methodChooseDatas.get(i).getChooseId()));
        }

        // Cells are built for the picked item line so they can read and change its methods.
        flowCellManager.initDatas(all, propertyCellGroup, orderDetailData);
    }

    //  绑定属性数据
    private void initDataProperty(ProductPropertyData productPropertyData, OrderDetailData orderDetailData) {

        // The tip names the property with its max and min choices, e.g. max 2 and min 1.
        lbCategoryTips.setText(String.format("%s:(最多可选 %s项，必选 %s项)",
                                             productPropertyData.getPropertyName(),
                                             productPropertyData.getMax(),
                                             productPropertyData.getMin()));

        flowCellManager.clear();

        cellGroupIndex = 0;

        curProductPropertyData = productPropertyData;

        // Property cells use slot 0 with the property's min and max, so the cells can enforce
        // those limits.
        PackageManageCellGroup propertyCellGroup = getPropertyMethodFlowCellGroup(cellGroupIndex++);

        propertyCellGroup.setMin(productPropertyData.getMin())
                         .setMax(productPropertyData.getMax());

        propertyCellGroup.setType(TYPE_PROPERTY);

        ArrayList<ProductPropertyChooseData> datas = new ArrayList<ProductPropertyChooseData>();

        // Null choices are dropped before paging, so page counts here only include real choices.
        for (ProductPropertyChooseData data : productPropertyData.getChooseList()) {
            if (data != null) {
                datas.add(data);
            }
        }

        if (datas.size() <= MAX_DETAIL_NUM) {
            btnDetailUp.setVisible(false);
            btnDetailDown.setVisible(false);
        } else {
            btnDetailUp.setVisible(true);
            btnDetailDown.setVisible(true);
        }

        // Page bounds come from MAX_DETAIL_NUM in the same way as in showMethodData.
        detailPageBean = new PageBean(datas.size(), MAX_DETAIL_NUM);
        detailPageBean.setCurPage(curDetailPage);
        int pagesSize = detailPageBean.getPageSize();
        int firstIndex = (curDetailPage - 1) * pagesSize;
        int toIndex = curDetailPage * pagesSize;
        if (toIndex > datas.size()) {
            toIndex = datas.size();
        }
        if (firstIndex > toIndex) {
            firstIndex = 0;
            detailPageBean.setCurPage(1);
        }
        // The slice is a view of the filtered copy, not of the property's own list.
        List<ProductPropertyChooseData> propertyChooseDatas = datas.subList(firstIndex, toIndex);

        List<CateTableData> all = new ArrayList<>();

        propertyChooseDatas.forEach(new Consumer<ProductPropertyChooseData>() {
            @Override
            public void accept(ProductPropertyChooseData data) {
                // Each choice id is turned into property data through the given line's product, so
                // that line must have product data.
                all.add(orderDetailData.getProductData().findOrderDetailPropertyData(data.getChooseId()));
            }
        });

        flowCellManager.initDatas(all, propertyCellGroup, orderDetailData);

        if (curDetailPage == 1) {
            btnDetailUp.setStyle(String.format("-fx-background-image: url(%s)",
                                               MXResourcesManager.getDataImageURL("arrows_page_previous_null_icon.png").toExternalForm()));
        } else {
            btnDetailUp.setStyle(String.format("-fx-background-image: url(%s)",
                                               MXResourcesManager.getDataImageURL("arrows_page_previous_valid_icon.png").toExternalForm()));
        }

        if (curDetailPage == detailPageBean.getPageCount()) {
            btnDetailDown.setStyle(String.format("-fx-background-image: url(%s)",
                                                 MXResourcesManager.getDataImageURL("arrows_page_last_null_icon.png").toExternalForm()));
        } else {
            btnDetailDown.setStyle(String.format("-fx-background-image: url(%s)",
                                                 MXResourcesManager.getDataImageURL("arrows_page_last_valid_icon.png").toExternalForm()));
        }

    }

    /**
     * Returns the property shown in the detail pane, or null in method mode after a switch.
     */
    public ProductPropertyData getCurProductPropertyData() {
        return curProductPropertyData;
    }

    /**
     * Rebuilds the property cells for the current property from its full choice list without
     * paging; curProductPropertyData and selectOrderDetail must both be set, as their methods are
     * called directly.
     */
    public void initDataProperty() {

        flowCellManager.clear();

        cellGroupIndex = 0;

        // Uses slot 0 with the current property's limits, matching the paged version.
        PackageManageCellGroup propertyCellGroup = getPropertyMethodFlowCellGroup(cellGroupIndex++);

        propertyCellGroup.setMin(curProductPropertyData.getMin())
                         .setMax(curProductPropertyData.getMax());

        propertyCellGroup.setType(TYPE_PROPERTY);

        List<CateTableData> all = new ArrayList<>();

        // Unlike the paged version, null choices are not filtered here.
        curProductPropertyData.getChooseList().forEach(new Consumer<ProductPropertyChooseData>() {
            @Override
            public void accept(ProductPropertyChooseData chooseData) {

                all.add(selectOrderDetail.getProductData().findOrderDetailPropertyData(chooseData.getChooseId()));
            }
        });

        flowCellManager.initDatas(all, propertyCellGroup, selectOrderDetail);
    }

    //  设置套餐管理监听
    public PackageManageController setPackageManageListener(PackageManageListener listener) {
        // Replaces any earlier listener; only one is kept.
        this.listener = listener;

        return this;
    }

    /**
     * Moves to the previous category page and rebuilds the buttons for the current mode; on page 1
     * nothing happens.
     */
    @FXML
    public void onCategoryUp() {
        if (curCategoryPage > 1) {
            curCategoryPage--;
            if (type == TYPE_METHOD) {
                initMethodData();

            } else if (type == TYPE_PROPERTY) {
                initPorperty();
            }
        }
    }

    /**
     * Moves to the next category page unless no page bean exists yet or the last page is already
     * shown.
     */
    @FXML
    public void onCategoryDown() {
        // categoryPageBean is null until a mode has built its buttons at least once.
        if ((categoryPageBean == null) || (curCategoryPage >= categoryPageBean.getPageCount())) {
            return;
        }
        curCategoryPage++;
        if (type == TYPE_METHOD) {
            initMethodData();

        } else if (type == TYPE_PROPERTY) {
            initPorperty();
        }

    }

    /**
     * Moves to the previous detail page and redraws the cells for the current method or property.
     */
    @FXML
    public void onDetailUp() {
        if (curDetailPage > 1) {
            curDetailPage--;
            if (type == TYPE_METHOD) {
                showMethodData();

            } else if (type == TYPE_PROPERTY) {
                initDataProperty(curProductPropertyData, selectOrderDetail);
            }
        }
    }

    /**
     * Moves to the next detail page, guarded in the same way as onCategoryDown.
     */
    @FXML
    public void onDetailDown() {
        if ((detailPageBean == null) || (curDetailPage >= detailPageBean.getPageCount())) {
            return;
        }
        curDetailPage++;
        if (type == TYPE_METHOD) {
            showMethodData();

        } else if (type == TYPE_PROPERTY) {
            initDataProperty(curProductPropertyData, selectOrderDetail);
        }

    }

    //  获取对应属性或则做法Cell
    private PackageManageCellGroup getPropertyMethodFlowCellGroup(int cellGroupIndex) {

        // Returns the cached cell group at the index, creating and storing one when the index
        // equals the cache size; callers pass consecutive indexes from 0, so the cache grows by
        // one at most per call.
        PackageManageCellGroup propertyMethodCellGroup = null;

        // An index above the cache size would fail in get, which is why callers always count up
        // from 0.
        if (propertyMethodCellGroups.size() == cellGroupIndex) {
            propertyMethodCellGroup = new PackageManageCellGroup(this);
            propertyMethodCellGroups.add(propertyMethodCellGroup);
        } else {
            propertyMethodCellGroup = propertyMethodCellGroups.get(cellGroupIndex);
        }

        return propertyMethodCellGroup;
    }

    /**
     * Moves to the previous group page and rebuilds the whole row, which also reselects a group
     * and clears the picked line.
     */
    @FXML
    public void onPackageUp() {

        if (curPackagePage > 1) {
            curPackagePage--;

            initPackage();
        }
    }

    /**
     * Moves to the next group page unless the row has not been built or the last page is shown.
     */
    @FXML
    public void onPackageDown() {

        if ((packagePageBean == null) || (curPackagePage >= packagePageBean.getPageCount())) {
            return;
        }

        curPackagePage++;

        initPackage();
    }

    /**
     * Switches the editor between methods and properties for the picked line; nothing happens with
     * no pick.
     */
    @FXML
    public void onPropertyMethod() {

        if (selectOrderDetail == null) {
            return;
        }

        // Property mode is entered only when the picked product has a property list; otherwise a
        // toast says there are no properties and method mode stays.
        if (type == TYPE_METHOD) {
            if ((selectOrderDetail.getProductData() == null) || (selectOrderDetail.getProductData().getProperties() == null)) {
                CateDialogHelper.showToastDialog("当前商品没有属性", 1);

                return;
            }

            setProductDetails(TYPE_PROPERTY);

        } else if (type == TYPE_PROPERTY) {
            setProductDetails(TYPE_METHOD);
        }

    }

    /**
     * Closes the dialog, unless verification is on and the worker still finds exception lines in
     * this package line, in which case it stays open.
     */
    @FXML
    public void onClose() {
        // The line is wrapped in a one-item observable list because the check takes a list of
        // lines.
        if ((isVerify == true) && CateAppManager.getInstance().getRestaurantWorker().isExistExceptionOrderDetail(FXCollections.observableArrayList(orderDetailData))) {
            return;
        }

        // Listeners are detached before close so the teardown does not trigger list or editor
        // rebuilds.
        group.selectedToggleProperty().removeListener(Listener);

        packageGroup.selectedToggleProperty().removeListener(packageListener);

        close();

        // The listener is told after the close so it sees the final state of the line.
        if (listener != null) {
            listener.onConfrim();
        }
    }

    /**
     * Callback told when the package line or the picked line may have changed: after setup, a new
     * pick, a refresh1 call or a close.
     */
    public interface PackageManageListener {

        public void onConfrim();

    }

}
