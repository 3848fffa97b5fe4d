/*
 * Drives a paged dialog for picking options on one order line. A top row of toggle buttons lists
 * categories: either the product's properties followed by the store's methods, or, in the
 * multi-method mode, only the store's type-2 methods. A flow pane below shows the choices of
 * whichever category is selected. setProductDetails registers a selection listener on the shared
 * ToggleGroup and then builds the row; selecting a button there fires the listener, which fills
 * the detail pane through the flow cell manager and one reused cell group. The two rows page
 * independently, each with its own page counter and PageBean, and onSure or onCancel detaches the
 * listener and closes, with only onSure passing the order line back to the registered
 * PropertyMothedListener.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.javafx.cell.MXPaneCellManager;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.javafx.manager.MXResourcesManager;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.extend.cashdesk.controller.flowcell.PropertyMethodPaneCellGroup;
import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.CateTableData;
import io.ixdenor.pc.extend.cashdesk.model.data.PageBean;
import io.ixdenor.pc.extend.cashdesk.model.data.PropertyMethodData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailPropertyData;
import io.ixdenor.pc.extend.cashdesk.model.table.ProductMethodChooseData;
import io.ixdenor.pc.extend.cashdesk.model.table.ProductMethodData;
import io.ixdenor.pc.extend.cashdesk.model.table.ProductPropertyChooseData;
import io.ixdenor.pc.extend.cashdesk.model.table.ProductPropertyData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import javafx.beans.value.ChangeListener;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;

/**
 * Keeps the selection and paging state of both rows between clicks. The listener and the page
 * handlers branch on the type field, so while type is still 0 they match no branch and rebuild
 * nothing.
 */
public class PropertyMethodPaneController extends MXDialogController {
    public static String PANE_NAME = "dialog/property_method_pane";
    /**
     * Modes for setProductDetails. TYPE_PROPERTY and TYPE_METHOD take the same paths in this
     * class: both show the mixed property-and-method row.
     */
    public static final int TYPE_PROPERTY = 1;
    public static final int TYPE_METHOD = 2;
    /**
     * Mode that lists only the methods returned by getProductMethodDatasByType(2) and shows their
     * choices through showMethodData.
     */
    public static final int TYPE_MORE_METHOD = 3;
    /**
     * Notified only from onSure; when it is null, confirming just closes the dialog.
     */
    private PropertyMothedListener listener;
    @FXML
    private Label lbTitle;

    @FXML
    private GridPane Category;
    @FXML
    private Button btnCategoryUp;
    @FXML
    private Button btnCategoryDown;
    @FXML
    private Label lbCategoryTips;
    @FXML
    private FlowPane flowDetail;
    /**
     * Renders detail cells into flowDetail; it is cleared and refilled on every detail rebuild.
     */
    private MXPaneCellManager<CateTableData> flowCellManager;
    /**
     * Reset to 0 before each rebuild, so only the cell group at index 0 is ever requested here.
     */
    private int cellGroupIndex = 0;
    @FXML
    private Button btnDetailUp;
    @FXML
    private Button btnDetailDown;
    private OrderDetailData orderDetailData;
    /**
     * Set by setProductDetails to one of the TYPE_ constants; it stays 0 until then.
     */
    private int type = 0; // 类型
    /**
     * Paging state of the category row; null until a row has been built, which onCategoryDown
     * checks.
     */
    private PageBean categoryPageBean;
    /**
     * 1-based page of the category row; setProductDetails resets it to 1.
     */
    private int curCategoryPage = 1;
    /**
     * Buttons per category page and the grid's column count, so a page of at most 6 items fits in
     * one grid row.
     */
    private int columns = 6;
    private ToggleGroup group;
    /**
     * Set from the selection in the multi-method mode, and in the mixed row whenever a method with
     * a choice list is shown.
     */
    private ProductMethodData curProductMethodData; // 当前做法数据
    private ProductPropertyData curProductPropertyData; // 当前商品属性数据

    /**
     * Reused buffer holding the visible page's non-null, non-deleted method choices; it is cleared
     * before every method detail rebuild.
     */
    private ArrayList<ProductMethodChooseData> productMethodChooseDatas;
    /**
     * Cache of cell groups indexed by position, filled lazily by getPropertyMethodFlowCellGroup.
     */
    private ArrayList<PropertyMethodPaneCellGroup> propertyMethodCellGroups;
    /**
     * Paging state of the detail pane; null until the first detail rebuild, which onDetailDown
     * checks.
     */
    private PageBean detailPageBean;
    private int curDetailPage = 1;
    /**
     * Detail page size: 29 choices per page, and the detail arrows stay hidden while a list has 29
     * entries or fewer.
     */
    private int MAX_DETAIL_NUM = 29;
    private CateSerializableManager cateSM;

    @Override
    protected void onCreate() {
        // setProductDetails uses the group and the flow cell manager, so these must exist before
        // it runs; the cell manager renders into the injected flowDetail pane.
        group = new ToggleGroup();
        cateSM = CateSerializableManager.getInstance();
        productMethodChooseDatas = new ArrayList<>();
        propertyMethodCellGroups = new ArrayList<>();
        flowCellManager = new MXPaneCellManager<>(flowDetail, "flowcell/property_method_pane_flow_cell");
    }

    public PropertyMethodPaneController setProductDetails(int type, OrderDetailData orderDetailData) {
        return setProductDetails(type, orderDetailData, false);
    }
    public PropertyMethodPaneController setProductDetails(int type, OrderDetailData orderDetailData, boolean isMultipleMethod) {
        // Added before the row is built, because selecting the first button below fires this
        // listener, and that is what fills the detail pane.
        group.selectedToggleProperty().addListener(Listener);
        // Clearing all three selections makes the builder select the first button of page 1.
        curProductMethodData = null;
        curProductPropertyData = null;
        curPropertyMethodData = null;
        curCategoryPage = 1;
        curDetailPage = 1;
        this.orderDetailData = orderDetailData;
        this.type = type;
        if (type == TYPE_METHOD) {
            lbTitle.setText("属性/做法");
            initMethodPropertyData();
        } else if (type == TYPE_PROPERTY) {
            lbTitle.setText("属性/做法");
            initMethodPropertyData();
        } else if (type == TYPE_MORE_METHOD) {
            lbTitle.setText("选择多种做法");
            // The tips label only shows property limits, and this mode lists no properties.
            lbCategoryTips.setVisible(false);
            initMoreMethodData();
        }
        // Overrides whichever title the mode set above.
        if (isMultipleMethod) {
            lbTitle.setText("做法");
        }
        return this;
    }

    /**
     * Rebuilds the mixed list from the product and the store on every call and keeps it only in
     * locals, so each page turn recomputes the whole list before slicing out the current page.
     */
    private void initMethodPropertyData() {
        ArrayList<PropertyMethodData> methodPropertyDatas = new ArrayList<>();
        if (orderDetailData.getProductData() != null && orderDetailData.getProductData().getProperties() != null) {
            // Properties are sorted on a copy made here, and they always come before the methods.
            ArrayList<ProductPropertyData> propertyDatas = new ArrayList<>(orderDetailData.getProductData().getProperties());
            Collections.sort(propertyDatas);
            methodPropertyDatas.addAll(propertyDatas);
        }
        // Package lines (getIsPackage() equal to MixunTableData.TRUE) get no methods; a null or
        // empty store list adds none either.
        if (orderDetailData.getIsPackage() != MixunTableData.TRUE && cateSM.getProductMethodDataList() != null && cateSM.getProductMethodDataList().size() > 0) {
            ArrayList<ProductMethodData> methodDatas = cateSM.getProductMethodDataList();
            // Sorts the list the store returned directly, since no copy is made here.
            Collections.sort(methodDatas);
            methodPropertyDatas.addAll(methodDatas);
        }
        // Nothing to choose: a toast is shown and onCancel closes the dialog and removes the
        // listener, and the return skips building the row.
        if (methodPropertyDatas.size() == 0){
            CateDialogHelper.showToastDialog("当前菜品可选择的属性做法为空",2);
            onCancel();
            return;
        }
        // The page arrows appear only when the list is longer than one page of 6.
        if (methodPropertyDatas.size() <= columns) {
            btnCategoryUp.setVisible(false);
            btnCategoryDown.setVisible(false);
        } else {
            btnCategoryUp.setVisible(true);
            btnCategoryDown.setVisible(true);
        }
        categoryPageBean = new PageBean(methodPropertyDatas.size(), columns);
        categoryPageBean.setCurPage(curCategoryPage);
        int pagesSize = categoryPageBean.getPageSize();
        // Example with 14 items and a page size of 6: page 1 covers indexes 0 to 6, page 2 covers
        // 6 to 12, and page 3 gives toIndex 18, which is clamped to 14, so it holds items 12 and
        // 13.
        int firstIndex = (curCategoryPage - 1) * pagesSize;
        int toIndex = curCategoryPage * pagesSize;
        if (toIndex > methodPropertyDatas.size()) {
            toIndex = methodPropertyDatas.size();
        }
        // When the page starts past the end (page 4 of 14 items gives firstIndex 18 and toIndex
        // 14), the slice starts at index 0 and the PageBean is set to page 1. curCategoryPage
        // itself is left unchanged.
        if (firstIndex > toIndex) {
            firstIndex = 0;
            categoryPageBean.setCurPage(1);
        }
        List<PropertyMethodData> methodDatas = methodPropertyDatas.subList(firstIndex, toIndex);
        Category.getChildren().clear();
        for (int i = 0; i < methodDatas.size(); i++) {
            // Each button carries its PropertyMethodData as user data, which the listener reads
            // back. All buttons share one group, so selecting one deselects the others.
            ToggleButton tb = new ToggleButton(methodDatas.get(i).getName());
            tb.setToggleGroup(group);
            tb.setUserData(methodDatas.get(i));
            Category.add(tb, i % columns, i / columns);

            // With no current item, the page's first button is selected. If the full list contains
            // the current item, only the button holding that same instance is selected, so when it
            // sits on another page nothing here is selected and the detail pane keeps showing it.
            // Otherwise indexOf finds nothing in the page, and the first button is selected.
            if (curPropertyMethodData == null) {
                if (i == 0) {
                    tb.setSelected(true);
                }
            } else if (methodPropertyDatas.contains(curPropertyMethodData)) {
                if (curPropertyMethodData == methodDatas.get(i)) {
                    tb.setSelected(true);
                }
            } else {
                int index = methodDatas.indexOf(curPropertyMethodData);
                if (index >= 0 && index < methodDatas.size() ) {
                    if (i == index) {
                        tb.setSelected(true);
                    }
                }else {
                    if (i == 0) {
                        tb.setSelected(true);
                    }
                }
            }
        }
        // Page 1 gets the null image for the previous arrow and later pages get the valid one; the
        // next arrow gets the null image on the last page in the same way.
        if (curCategoryPage == 1) {
            btnCategoryUp.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("arrows_page_previous_null_icon.png").toExternalForm()));
        } else {
            btnCategoryUp.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("arrows_page_previous_valid_icon.png").toExternalForm()));
        }
        if (curCategoryPage == categoryPageBean.getPageCount()) {
            btnCategoryDown.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("arrows_page_last_null_icon.png").toExternalForm()));
        } else {
            btnCategoryDown.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("arrows_page_last_valid_icon.png").toExternalForm()));
        }

    }
    /**
     * Selected item of the mixed row, written by the listener and read by both the row builder and
     * showMethodPropertyData.
     */
    private PropertyMethodData curPropertyMethodData;


    /**
     * Fires on every change of the group's selection. It resets the detail pane to page 1 and
     * shows the choices of the newly selected item for the current mode.
     */
    private ChangeListener<Toggle> Listener = (observable, oldValue, newValue) -> {
        if (newValue != null) {
            curDetailPage = 1;
            if (type == TYPE_METHOD) {
                curPropertyMethodData = (PropertyMethodData) newValue.getUserData();
                showMethodPropertyData();
            } else if (type == TYPE_PROPERTY) {
                curPropertyMethodData = (PropertyMethodData) newValue.getUserData();
                // The row holds properties and methods; showMethodPropertyData shows either kind
                // and sets the tips label to match.
                showMethodPropertyData();
            } else if (type == TYPE_MORE_METHOD) {
                curProductMethodData = (ProductMethodData) newValue.getUserData();
                showMethodData();
            }
        } else {
            // A null new value means the selected button was clicked off. Reselecting the old
            // button keeps an item selected and fires this listener again, which redraws its
            // details from page 1.
            if (oldValue != null) {
                oldValue.setSelected(true);
            }
        }
    };

    private void showMethodPropertyData() {
        if (curPropertyMethodData != null){
            // Cleared before the type check, so a method whose choice list is null ends up with an
            // empty pane and an unchanged tips label.
            flowCellManager.clear();
            productMethodChooseDatas.clear();
            // Method branch: hides the tips label, which is only used for property limits, and
            // pages the method's choices by MAX_DETAIL_NUM.
            if (curPropertyMethodData instanceof ProductMethodData && curPropertyMethodData.getChooseList() != null){
                lbCategoryTips.setVisible(false);
                curProductMethodData = (ProductMethodData) curPropertyMethodData;
                List<ProductMethodChooseData> datas = curProductMethodData.getChooseList();
                if (datas.size() <= MAX_DETAIL_NUM) {
                    btnDetailUp.setVisible(false);
                    btnDetailDown.setVisible(false);
                } else {
                    btnDetailUp.setVisible(true);
                    btnDetailDown.setVisible(true);
                }
                detailPageBean = new PageBean(datas.size(), MAX_DETAIL_NUM);
                detailPageBean.setCurPage(curDetailPage);
                int pagesSize = detailPageBean.getPageSize();
                // The raw list is sliced first, with nulls and deleted entries included, and
                // filtered afterwards, so a page of 29 slots can show fewer cells. For example, 30
                // choices with one deleted on page 1 give 28 cells there and 1 on page 2.
                int firstIndex = (curDetailPage - 1) * pagesSize;
                int toIndex = curDetailPage * pagesSize;
                if (toIndex > datas.size()) {
                    toIndex = datas.size();
                }
                if (firstIndex > toIndex) {
                    firstIndex = 0;
                    detailPageBean.setCurPage(1);
                }
                List<ProductMethodChooseData> methodDatas = datas.subList(firstIndex, toIndex);

                methodDatas.forEach(new Consumer<ProductMethodChooseData>() {
                    @Override
                    public void accept(ProductMethodChooseData data) {
                        if (data != null && data.getIsDelete() == MixunTableData.FALSE) {//未删除的
                            productMethodChooseDatas.add(data);
                        }
                    }
                });
                // initDataMethod clears the flow again and renders the filtered page.
                initDataMethod(productMethodChooseDatas, orderDetailData);
                if (curDetailPage == 1) {
                    btnDetailUp.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("arrows_page_previous_null_icon.png").toExternalForm()));
                } else {
                    btnDetailUp.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("arrows_page_previous_valid_icon.png").toExternalForm()));
                }
                if (curDetailPage == detailPageBean.getPageCount()) {
                    btnDetailDown.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("arrows_page_last_null_icon.png").toExternalForm()));
                } else {
                    btnDetailDown.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("arrows_page_last_valid_icon.png").toExternalForm()));
                }

            }else if (curPropertyMethodData instanceof ProductPropertyData){
                // Property branch: shows the tips label, which initDataProperty fills with the
                // property's limits, and leaves the paging to initDataProperty.
                lbCategoryTips.setVisible(true);
                curProductPropertyData = (ProductPropertyData) curPropertyMethodData;
                initDataProperty(curProductPropertyData, orderDetailData);
            }
        }
    }

    /**
     * Rebuilds the category row from the store's method list alone. Nothing in this class calls
     * it. An empty list closes the dialog with a toast.
     */
    private void initMethodData() {
        if (cateSM.getProductMethodDataList().size() == 0){
            onCancel();
            CateDialogHelper.showToastDialog("当前门店做法为空",1);
            return;
        }
        ArrayList<ProductMethodData> datas = cateSM.getProductMethodDataList();
        Collections.sort(datas);
        if (datas.size() <= columns) {
            btnCategoryUp.setVisible(false);
            btnCategoryDown.setVisible(false);
        } else {
            btnCategoryUp.setVisible(true);
            btnCategoryDown.setVisible(true);
        }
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
        List<ProductMethodData> methodDatas = datas.subList(firstIndex, toIndex);
        Category.getChildren().clear();
        for (int i = 0; i < methodDatas.size(); i++) {
            // Labels come from getMethodName. The selection rule matches initMethodPropertyData's,
            // but it is keyed on curProductMethodData.
            ToggleButton tb = new ToggleButton(methodDatas.get(i).getMethodName());
            tb.setToggleGroup(group);
            tb.setUserData(methodDatas.get(i));
            Category.add(tb, i % columns, i / columns);

            if (curProductMethodData == null) {
                if (i == 0) {
                    tb.setSelected(true);
                }
            } else if (datas.contains(curProductMethodData)) {
                if (curProductMethodData == methodDatas.get(i)) {
                    tb.setSelected(true);
                }
            } else {
                int index = methodDatas.indexOf(curProductMethodData);
                if (index >= 0 && index < methodDatas.size() ) {
                    if (i == index) {
                        tb.setSelected(true);
                    }
                }else {
                    if (i == 0) {
                        tb.setSelected(true);
                    }
                }
            }
        }
        if (curCategoryPage == 1) {
            btnCategoryUp.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("arrows_page_previous_null_icon.png").toExternalForm()));
        } else {
            btnCategoryUp.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("arrows_page_previous_valid_icon.png").toExternalForm()));
        }
        if (curCategoryPage == categoryPageBean.getPageCount()) {
            btnCategoryDown.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("arrows_page_last_null_icon.png").toExternalForm()));
        } else {
            btnCategoryDown.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("arrows_page_last_valid_icon.png").toExternalForm()));
        }

    }
    /*选择多个做法*/
    private void initMoreMethodData() {
        // Builds the multi-method row from the store's type-2 methods; when there are none, the
        // dialog closes, a toast is shown and the build is skipped.
        if (cateSM.getProductMethodDatasByType(2).size() == 0){
            onCancel();
            CateDialogHelper.showToastDialog("当前门店做法为空",1);
            return;
        }
        ArrayList<ProductMethodData> datas = cateSM.getProductMethodDatasByType(2); //多种做法
        // Sorted by the methods' natural ordering before paging, so the button order follows
        // compareTo.
        Collections.sort(datas);
        if (datas.size() <= columns) {
            btnCategoryUp.setVisible(false);
            btnCategoryDown.setVisible(false);
        } else {
            btnCategoryUp.setVisible(true);
            btnCategoryDown.setVisible(true);
        }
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
        List<ProductMethodData> methodDatas = datas.subList(firstIndex, toIndex);
        Category.getChildren().clear();
        for (int i = 0; i < methodDatas.size(); i++) {
            ToggleButton tb = new ToggleButton(methodDatas.get(i).getMethodName());
            tb.setToggleGroup(group);
            tb.setUserData(methodDatas.get(i));
            Category.add(tb, i % columns, i / columns);

            // curProductMethodData is null after setProductDetails, so the first button gets
            // selected, which fires the listener's multi-method branch and fills the detail pane
            // through showMethodData.
            if (curProductMethodData == null) {
                if (i == 0) {
                    tb.setSelected(true);
                }
            } else if (datas.contains(curProductMethodData)) {
                if (curProductMethodData == methodDatas.get(i)) {
                    tb.setSelected(true);
                }
            } else {
                int index = methodDatas.indexOf(curProductMethodData);
                if (index >= 0 && index < methodDatas.size() ) {
                    if (i == index) {
                        tb.setSelected(true);
                    }
                }else {
                    if (i == 0) {
                        tb.setSelected(true);
                    }
                }
            }
        }
        if (curCategoryPage == 1) {
            btnCategoryUp.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("arrows_page_previous_null_icon.png").toExternalForm()));
        } else {
            btnCategoryUp.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("arrows_page_previous_valid_icon.png").toExternalForm()));
        }
        if (curCategoryPage == categoryPageBean.getPageCount()) {
            btnCategoryDown.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("arrows_page_last_null_icon.png").toExternalForm()));
        } else {
            btnCategoryDown.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("arrows_page_last_valid_icon.png").toExternalForm()));
        }
    }

    /*选择多个做法 详情*/
    private void showMethodData() {
        // Fills the detail flow from curProductMethodData's choices. TYPE_MORE_METHOD uses it when
        // turning detail pages. With no current method or no choice list, the flow is left as it
        // was.
        if (curProductMethodData != null && curProductMethodData.getChooseList() != null) {
            flowCellManager.clear();
            productMethodChooseDatas.clear();
            List<ProductMethodChooseData> datas = curProductMethodData.getChooseList();
            if (datas.size() <= MAX_DETAIL_NUM) {
                btnDetailUp.setVisible(false);
                btnDetailDown.setVisible(false);
            } else {
                btnDetailUp.setVisible(true);
                btnDetailDown.setVisible(true);
            }
            detailPageBean = new PageBean(datas.size(), MAX_DETAIL_NUM);
            detailPageBean.setCurPage(curDetailPage);
            int pagesSize = detailPageBean.getPageSize();
            // Same paging as the mixed row's method branch: the slice is taken before null and
            // deleted entries are dropped.
            int firstIndex = (curDetailPage - 1) * pagesSize;
            int toIndex = curDetailPage * pagesSize;
            if (toIndex > datas.size()) {
                toIndex = datas.size();
            }
            if (firstIndex > toIndex) {
                firstIndex = 0;
                detailPageBean.setCurPage(1);
            }
            List<ProductMethodChooseData> methodDatas = datas.subList(firstIndex, toIndex);

            methodDatas.forEach(new Consumer<ProductMethodChooseData>() {
                @Override
                public void accept(ProductMethodChooseData data) {
                    if (data != null && data.getIsDelete() == MixunTableData.FALSE) {//未删除的
                        productMethodChooseDatas.add(data);
                    }
                }
            });
            // Cells are rendered with TYPE_METHOD on the group, as in the mixed row's method
            // branch.
            initDataMethod(productMethodChooseDatas, orderDetailData);
            if (curDetailPage == 1) {
                btnDetailUp.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("arrows_page_previous_null_icon.png").toExternalForm()));
            } else {
                btnDetailUp.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("arrows_page_previous_valid_icon.png").toExternalForm()));
            }
            if (curDetailPage == detailPageBean.getPageCount()) {
                btnDetailDown.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("arrows_page_last_null_icon.png").toExternalForm()));
            } else {
                btnDetailDown.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("arrows_page_last_valid_icon.png").toExternalForm()));
            }

        }
    }

    /**
     * Rebuilds the category row from the product's properties alone. Nothing in this class calls
     * it. Unlike initMethodPropertyData, this copy is not sorted, so the order
     * follows getProperties(). With no properties the dialog closes with a toast.
     */
    private void initPorperty() {
        if (orderDetailData.getProductData() != null && orderDetailData.getProductData().getProperties() != null) {
            ArrayList<ProductPropertyData> datas = new ArrayList<>(orderDetailData.getProductData().getProperties());
            if (datas.size() <= columns) {
                btnCategoryUp.setVisible(false);
                btnCategoryDown.setVisible(false);
            } else {
                btnCategoryUp.setVisible(true);
                btnCategoryDown.setVisible(true);
            }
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
                Category.add(tb, i % columns, i / columns);
                // The first check selects the button holding the current property, and the
                // contains branch selects that same button again. A property missing from the list
                // falls back to the page's first button, because indexOf finds nothing in the
                // slice.
                if (curProductPropertyData == null) {
                    if (i == 0) {
                        tb.setSelected(true);
                    }
                } else {
                    if (propertyDatas.get(i) == curProductPropertyData) {
                        tb.setSelected(true);
                    }
                    if (datas.contains(curProductPropertyData)) {
                        if (curProductPropertyData == propertyDatas.get(i)) {
                            tb.setSelected(true);
                        }
                    } else {
                        int index = propertyDatas.indexOf(curProductPropertyData);
                        if (index >= 0 && index < propertyDatas.size() ) {
                            if (i == index) {
                                tb.setSelected(true);
                            }
                        }else {
                            if (i == 0) {
                                tb.setSelected(true);
                            }
                        }
                    }
                }
            }
            if (curCategoryPage == 1) {
                btnCategoryUp.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("arrows_page_previous_null_icon.png").toExternalForm()));
            } else {
                btnCategoryUp.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("arrows_page_previous_valid_icon.png").toExternalForm()));
            }
            if (curCategoryPage == categoryPageBean.getPageCount()) {
                btnCategoryDown.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("arrows_page_last_null_icon.png").toExternalForm()));
            } else {
                btnCategoryDown.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("arrows_page_last_valid_icon.png").toExternalForm()));
            }
        } else {
            // With no product data or a null property list, the dialog closes and a toast is
            // shown.
            onCancel();
            CateDialogHelper.showToastDialog("当前商品属性为空",1);
        }
    }

    /**
     * Renders method choices as cells in the reused group at index 0, typed TYPE_METHOD. Each
     * choice id is looked up through findOrderDetailMethodData, and the results are passed on in
     * list order. An empty list or a null order line leaves the pane empty after the clear.
     */
    private void initDataMethod(ArrayList<ProductMethodChooseData> methodChooseDatas, OrderDetailData orderDetailData) {
        flowCellManager.clear();
        // Back to index 0, so the cached group is reused instead of a new one being created.
        cellGroupIndex = 0;
        if (methodChooseDatas.size() > 0 && orderDetailData!= null) {
            PropertyMethodPaneCellGroup propertyCellGroup = getPropertyMethodFlowCellGroup(cellGroupIndex++);
            propertyCellGroup.setType(TYPE_METHOD);
            List<CateTableData> all = new ArrayList<>();
            for (int i = 0; i < methodChooseDatas.size(); i++) {
                if (methodChooseDatas.get(i) != null) {
                    // Only the choice id is used here, and whatever the lookup returns is added as
                    // it is.
                    all.add(CateSerializableManager.getInstance().findOrderDetailMethodData(methodChooseDatas.get(i).getChooseId()));
                }
            }
            flowCellManager.initDatas(all, propertyCellGroup, orderDetailData);

        }
    }

    /**
     * Fills the detail pane for one property. It writes the property's limits into the tips label,
     * configures the reused group with the same min and max, pages the non-null choices, and maps
     * each visible choice either to the order line's own record or to a copy of the product's
     * record.
     */
    private void initDataProperty(ProductPropertyData productPropertyData, OrderDetailData orderDetailData) {
        // Example: a property named Size with max 2 and min 1 gives the text "Size:(最多可选 2项，必选
        // 1项)".
        lbCategoryTips.setText(String.format("%s:(最多可选 %s项，必选 %s项)", productPropertyData.getPropertyName(), productPropertyData.getMax(), productPropertyData.getMin()));
        flowCellManager.clear();
        cellGroupIndex = 0;
        // Stored so that getCurProductPropertyData and the no-argument initDataProperty see the
        // property being shown.
        curProductPropertyData = productPropertyData;
        PropertyMethodPaneCellGroup propertyCellGroup = getPropertyMethodFlowCellGroup(cellGroupIndex++);
        propertyCellGroup.setMin(productPropertyData.getMin()).setMax(productPropertyData.getMax());
        propertyCellGroup.setType(TYPE_PROPERTY);

        ArrayList<ProductPropertyChooseData> datas =new ArrayList<>();
        // Nulls are dropped before paging here, whereas the method branches slice first and filter
        // afterwards.
        for (ProductPropertyChooseData data : productPropertyData.getChooseList()) {
            if (data != null){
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
        List<ProductPropertyChooseData> propertyChooseDatas = datas.subList(firstIndex, toIndex);

        List<CateTableData> all = new ArrayList<>();
        propertyChooseDatas.forEach(new Consumer<ProductPropertyChooseData>() {
            @Override
            public void accept(ProductPropertyChooseData data) {
                boolean isContain = false;
                OrderDetailPropertyData addData = null;
                // An option already on the order line is passed as that same record, matched on
                // chooseId.
                for (OrderDetailPropertyData propertyData : orderDetailData.getPropertyDataList()) {
                    if (data.getChooseId() == propertyData.getChooseId()) {
                        addData = propertyData;
                        isContain = true;
                        break;
                    }
                }
                if (isContain == false) {
                    // 订单中没有该选项时，从商品数据中复制一份
                    if (orderDetailData.getProductData() != null) {
                        if (orderDetailData.getProductData().findOrderDetailPropertyData(data.getChooseId()) != null) {
                            try {
                                addData = orderDetailData.getProductData().findOrderDetailPropertyData(data.getChooseId()).clone();
                            } catch (CloneNotSupportedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // Added even when null (no product data, no record for the choice, or clone
                // threw), so the list keeps one entry per visible choice.
                all.add(addData);
            }
        });
        // The cells receive orderDetailData together with the records, and min and max are already
        // set on the group.
        flowCellManager.initDatas(all, propertyCellGroup, orderDetailData);
        if (curDetailPage == 1) {
            btnDetailUp.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("arrows_page_previous_null_icon.png").toExternalForm()));
        } else {
            btnDetailUp.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("arrows_page_previous_valid_icon.png").toExternalForm()));
        }
        if (curDetailPage == detailPageBean.getPageCount()) {
            btnDetailDown.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("arrows_page_last_null_icon.png").toExternalForm()));
        } else {
            btnDetailDown.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("arrows_page_last_valid_icon.png").toExternalForm()));
        }

    }

    /**
     * Returns the property last shown in the detail pane; it is null after setProductDetails until
     * a property has been shown.
     */
    public ProductPropertyData getCurProductPropertyData() {
        return curProductPropertyData;
    }

    /**
     * Redraws the current property's whole choice list, with no paging and no null filtering.
     * Every choice maps to the product's own record, not the order line's record or a copy.
     * curProductPropertyData and the product data must be non-null, and the tips label and detail
     * arrows are left as they were.
     */
    public void initDataProperty() {

        flowCellManager.clear();
        cellGroupIndex = 0;
        PropertyMethodPaneCellGroup propertyCellGroup = getPropertyMethodFlowCellGroup(cellGroupIndex++);
        propertyCellGroup.setMin(curProductPropertyData.getMin()).setMax(curProductPropertyData.getMax());
        propertyCellGroup.setType(TYPE_PROPERTY);
        List<CateTableData> all = new ArrayList<>();
        curProductPropertyData.getChooseList().forEach(new Consumer<ProductPropertyChooseData>() {
            @Override
            public void accept(ProductPropertyChooseData chooseData) {
                all.add(orderDetailData.getProductData().findOrderDetailPropertyData(chooseData.getChooseId()));
            }
        });
        flowCellManager.initDatas(all, propertyCellGroup,orderDetailData);
    }

    @FXML
    public void onSure() {
        // The listener is detached before closing. The callback then receives the same
        // OrderDetailData that was given to setProductDetails; it runs only here, never from
        // onCancel.
        group.selectedToggleProperty().removeListener(Listener);
        close();
        if (listener != null) {
            listener.onPropertyMothedConfrim(orderDetailData);
        }
    }

    @FXML
    public void onCancel() {
        // Also reached from the builders when there is nothing to show, which removes the listener
        // that setProductDetails had just added.
        group.selectedToggleProperty().removeListener(Listener);
        close();
    }

    /**
     * Replaces any earlier listener; passing null turns off the confirm callback.
     */
    public void setPropertyMothedListener(PropertyMothedListener listener) {
        this.listener = listener;
    }

    @FXML
    public void onCategoryUp() {
        // Does nothing on page 1. If the new page holds the selected item, its new button becomes
        // selected, which fires the listener and resets the detail pane to page 1.
        if (curCategoryPage > 1) {
            curCategoryPage--;
            if (type == TYPE_METHOD) {
                initMethodPropertyData();
            }else  if (type == TYPE_PROPERTY) {
                initMethodPropertyData();
            }else if (type == TYPE_MORE_METHOD) {
                initMoreMethodData();
            }
        }
    }

    @FXML
    public void onCategoryDown() {
        // Guarded by categoryPageBean, which is null before any row has been built, and stops at
        // getPageCount().
        if (categoryPageBean != null && curCategoryPage < categoryPageBean.getPageCount()) {
            curCategoryPage++;
            if (type == TYPE_METHOD) {
                initMethodPropertyData();
            } else  if (type == TYPE_PROPERTY) {
                initMethodPropertyData();
            }else if (type == TYPE_MORE_METHOD) {
                initMoreMethodData();
            }
        }
    }


    @FXML
    public void onDetailUp() {
        // In the mixed row the redraw reaches either initDataProperty or the method branch,
        // depending on which kind of item is selected; both read curDetailPage.
        if (curDetailPage > 1) {
            curDetailPage--;
            if (type == TYPE_MORE_METHOD) {
                showMethodData();
            } else if (type == TYPE_METHOD || type == TYPE_PROPERTY) {
                showMethodPropertyData();
            }
        }
    }

    @FXML
    public void onDetailDown() {
        // detailPageBean is null until a detail pane has been drawn, so this does nothing before
        // then.
        if (detailPageBean != null && curDetailPage < detailPageBean.getPageCount()) {
            curDetailPage++;
            if (type == TYPE_MORE_METHOD) {
                showMethodData();
            } else if (type == TYPE_METHOD || type == TYPE_PROPERTY) {
                showMethodPropertyData();
            }
        }
    }

    /**
     * Returns the cached group at the index. When the index equals the cache size, a new group
     * bound to this controller is created and cached; a larger index makes get throw, so indexes
     * must be requested in order from 0.
     */
    private PropertyMethodPaneCellGroup getPropertyMethodFlowCellGroup(int cellGroupIndex) {
        PropertyMethodPaneCellGroup propertyMethodCellGroup;
        if (propertyMethodCellGroups.size() == cellGroupIndex) {
            propertyMethodCellGroup = new PropertyMethodPaneCellGroup(this);
            propertyMethodCellGroups.add(propertyMethodCellGroup);
        } else {
            propertyMethodCellGroup = propertyMethodCellGroups.get(cellGroupIndex);
        }
        return propertyMethodCellGroup;
    }

    /**
     * Callback for onSure, receiving the order line the dialog worked on.
     */
    public interface PropertyMothedListener {
        public void onPropertyMothedConfrim(OrderDetailData orderDetailData);
    }
}
