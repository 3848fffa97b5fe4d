/*
 * Lets the user pick properties and methods for one order line in a paged dialog. A row of
 * category toggle buttons lists either the product's properties followed by the store methods, or
 * only one kind of method, and a flow pane below shows the choice cells of the selected entry.
 * setProductDetails stores the mode and order line, attaches the toggle listener and builds the
 * category row. Selecting a button fires that listener, which draws the details through
 * showMethodPropertyData or showMethodData. The cur fields remember the selection and pages across
 * rebuilds triggered by the paging buttons and table observers. onSure passes the same
 * OrderDetailData to the listener, and onCancel only closes.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.javafx.cell.MXPaneCellManager;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.javafx.manager.MXResourcesManager;
import com.drasatro.javafx.observer.MXDataObserverFx;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.controller.flowcell.PropertyMethodPaneCellGroup;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.model.CateTableData;
import io.ixdenor.pc.cashdesk.model.data.PageBean;
import io.ixdenor.pc.cashdesk.model.data.PropertyMethodData;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.ProductMethodChooseData;
import io.ixdenor.pc.cashdesk.model.table.ProductMethodData;
import io.ixdenor.pc.cashdesk.model.table.ProductPropertyChooseData;
import io.ixdenor.pc.cashdesk.model.table.ProductPropertyData;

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

public class PropertyMethodPaneController extends MXDialogController {

    public static String PANE_NAME = "dialog/property_method_pane";
    /**
     * Mode codes stored in type. TYPE_METHOD and TYPE_PROPERTY both build the merged property and
     * method row, and TYPE_MORE_METHOD builds a row of methods only. type stays 0 until
     * setProductDetails, so before that the observers and the toggle listener match no branch.
     */
    public static final int TYPE_PROPERTY = 1;
    public static final int TYPE_METHOD = 2;
    public static final int TYPE_MORE_METHOD = 3;

    /**
     * Notified by onSure. It may stay null, in which case confirming only closes the dialog.
     */
    private PropertyMothedListener listener;
    // top
    @FXML
    private Label lbTitle;

    // category
    @FXML
    private GridPane Category;
    @FXML
    private Button btnCategoryUp;
    @FXML
    private Button btnCategoryDown;
    @FXML
    private Label lbCategoryTips;

    // detail
    @FXML
    private FlowPane flowDetail;
    /**
     * Renders choice cells into flowDetail using the flow cell layout. Every detail redraw clears
     * it before calling initDatas.
     */
    private MXPaneCellManager<CateTableData> flowCellManager;

    /**
     * Next index passed to getPropertyMethodFlowCellGroup. Each redraw resets it to 0 and takes
     * exactly one group, so only the first cached group is ever used.
     */
    private int cellGroupIndex = 0;
    @FXML
    private Button btnDetailUp;
    @FXML
    private Button btnDetailDown;

    /**
     * The order line being edited. Detail lookups and cell groups read it, and onSure hands this
     * same object back.
     */
    private OrderDetailData orderDetailData;

    private int type = 0;
    /**
     * Replaced on every category rebuild and read by onCategoryDown for the page count. It is null
     * until the first build.
     */
    private PageBean categoryPageBean;
    /**
     * One-based page of the category row, reset to 1 by setProductDetails and kept across
     * table-driven rebuilds.
     */
    private int curCategoryPage = 1;
    /**
     * Used both as the number of category entries per page and as the number of grid columns per
     * row.
     */
    private int columns = 6;

    /**
     * Holds every category toggle button. A change of its selected toggle is what draws the detail
     * pane.
     */
    private ToggleGroup group;
    /**
     * Remembered selection used to reselect the same entry after a rebuild. Both show methods
     * write curProductMethodData when a method is drawn.
     */
    private ProductMethodData curProductMethodData;
    private ProductPropertyData curProductPropertyData;

    /**
     * Visible choices of the current method page, with null and deleted ones dropped. It is
     * cleared and refilled on each method redraw.
     */
    private ArrayList<ProductMethodChooseData> productMethodChooseDatas;

    /**
     * Cache of cell groups reused across redraws and indexed by cellGroupIndex.
     */
    private ArrayList<PropertyMethodPaneCellGroup> propertyMethodCellGroups;

    /**
     * Detail paging state, one-based. The page goes back to 1 when the selection moves to a
     * different entry object.
     */
    private PageBean detailPageBean;
    private int curDetailPage = 1;

    /**
     * Number of detail cells per page.
     */
    private int MAX_DETAIL_NUM = 29;

    private CateSerializableManager cateSM;
    /**
     * Attached in setProductDetails and removed in onSure and onCancel, so selection changes only
     * redraw while the dialog is in use.
     */
    private ChangeListener<Toggle> Listener;
    /**
     * The selected row entry in TYPE_METHOD and TYPE_PROPERTY, which can be either a method or a
     * property.
     */
    private PropertyMethodData curPropertyMethodData;

    @Override
    protected void onCreate() {
        // Objects are created once per controller. The toggle listener is built here but only
        // attached in setProductDetails.
        group = new ToggleGroup();
        cateSM = CateSerializableManager.getInstance();
        productMethodChooseDatas = new ArrayList<>();
        propertyMethodCellGroups = new ArrayList<>();
        flowCellManager = new MXPaneCellManager<>(flowDetail, "flowcell/property_method_pane_flow_cell");

        // The detail pane is drawn from here. setSelected on a grouped button during a rebuild
        // fires this listener, so the build methods never draw details themselves.
        Listener = (observable, oldValue, newValue) -> {
            if (newValue != null) {
                // The comparison is by identity. A rebuild that reselects the same entry object
                // keeps the current detail page, while moving to a different entry restarts at
                // page 1.
                if (oldValue == null || oldValue.getUserData() != newValue.getUserData()) {
                    curDetailPage = 1;
                }
                if (type == TYPE_METHOD || type == TYPE_PROPERTY) {
                    // In both modes the category row comes from initMethodPropertyData, which can
                    // hold methods and properties, so both kinds are handled.
                    curPropertyMethodData = (PropertyMethodData) newValue.getUserData();
                    showMethodPropertyData();
                } else if (type == TYPE_MORE_METHOD) {
                    curProductMethodData = (ProductMethodData) newValue.getUserData();
                    showMethodData();
                }
            } else {
                // keep one toggle selected at all times
                if (oldValue != null) {
                    // Clicking the already selected ToggleButton clears the group selection, which
                    // arrives here as a null newValue. Reselecting the old toggle undoes that.
                    oldValue.setSelected(true);
                }
            }
        };
    }

    @Override
    protected void onControl() {
        // Rebuilds the category row when the method table changes. curCategoryPage and the
        // remembered entry are kept, so the rebuild starts on the same page and tries to reselect
        // the same entry.
        addObservable(CateAppManager.getInstance().getCateTableManager().getProductMethodTable().getTableObservable(),
                (MXDataObserverFx) observable -> {
                    if (type == TYPE_METHOD) {
                        initMethodPropertyData();
                    } else if (type == TYPE_MORE_METHOD) {
                        initMoreMethodData();
                    }
                });

        // Product table changes only rebuild in TYPE_PROPERTY. A TYPE_METHOD row, which also lists
        // properties, is rebuilt only on method table changes.
        addObservable(CateAppManager.getInstance().getCateTableManager().getProductTable().getTableObservable(),
                (MXDataObserverFx) observable -> {
                    if (type == TYPE_PROPERTY) {
                        initMethodPropertyData();
                    }
                });
    }

    public PropertyMethodPaneController setProductDetails(int type, OrderDetailData orderDetailData) {
        // Opens without the multiple-method title override.
        return setProductDetails(type, orderDetailData, false);
    }

    public PropertyMethodPaneController setProductDetails(int type, OrderDetailData orderDetailData, boolean isMultipleMethod) {
        // The listener must be attached before the build below, because the setSelected calls
        // inside the build are what draw the first detail page. Without it the detail pane would
        // stay empty.
        group.selectedToggleProperty().addListener(Listener);

        // Clearing the remembered entries and pages makes every opening start at page 1 with the
        // first button of the row selected.
        curProductMethodData = null;
        curProductPropertyData = null;
        curPropertyMethodData = null;
        curCategoryPage = 1;
        curDetailPage = 1;

        this.orderDetailData = orderDetailData;
        this.type = type;
        // TYPE_METHOD and TYPE_PROPERTY set the same title and build the same merged row.
        if (type == TYPE_METHOD) {
            lbTitle.setText("属性/做法");
            initMethodPropertyData();
        } else if (type == TYPE_PROPERTY) {
            lbTitle.setText("属性/做法");
            initMethodPropertyData();
        } else if (type == TYPE_MORE_METHOD) {
            lbTitle.setText("选择多种做法");
            // The tip label shows a property's limits, and this mode lists no properties.
            lbCategoryTips.setVisible(false);
            initMoreMethodData();
        }

        // Replaces whatever title the mode branch set above.
        if (isMultipleMethod) {
            lbTitle.setText("做法");
        }
        return this;
    }

    private void initMethodPropertyData() {
        // Builds one page of the category row and selects one button on it, which through the
        // listener draws the details.
        ArrayList<PropertyMethodData> methodPropertyDatas = new ArrayList<>();
        if (orderDetailData.getProductData() != null && orderDetailData.getProductData().getProperties() != null) {
            // Only a copy is sorted, so the product's own property list keeps its order. The
            // method list below is sorted on the list the manager returns.
            ArrayList<ProductPropertyData> propertyDatas = new ArrayList<>(orderDetailData.getProductData().getProperties());
            Collections.sort(propertyDatas);
            methodPropertyDatas.addAll(propertyDatas);
        }
        // A package line gets only properties, never store methods.
        if (orderDetailData.getIsPackage() != MixunTableData.TRUE) {
            if (cateSM.getProductMethodDatas() != null && cateSM.getProductMethodDatas().size() > 0) {
                ArrayList<ProductMethodData> methodDatas = cateSM.getProductMethodDatas();
                Collections.sort(methodDatas);
                methodPropertyDatas.addAll(methodDatas);
            }
        }

        // When nothing is selectable, a toast is shown and onCancel closes the dialog and detaches
        // the toggle listener. The row is left untouched.
        if (methodPropertyDatas.size() == 0) {
            CateDialogHelper.showToastDialog("当前菜品可选择的属性做法为空", 2);
            onCancel();
            return;
        }


        // The arrows appear only when there are more entries than columns. For example, 7 entries
        // show them and 6 hide them.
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
        // If the page size is 6 and there are 14 entries, page 3 gives firstIndex 12 and toIndex
        // 18, which is clamped to 14, so the last two entries show.
        int firstIndex = (curCategoryPage - 1) * pagesSize;
        int toIndex = curCategoryPage * pagesSize;
        if (toIndex > methodPropertyDatas.size()) {
            toIndex = methodPropertyDatas.size();
        }
        // This happens when the page lies past the end after the list shrank. With 14 entries and
        // page 4, firstIndex 18 exceeds toIndex 14, so the slice runs from 0 to 14, and
        // curCategoryPage itself stays 4.
        if (firstIndex > toIndex) {
            firstIndex = 0;
            categoryPageBean.setCurPage(1);
        }

        List<PropertyMethodData> methodDatas = methodPropertyDatas.subList(firstIndex, toIndex);
        Category.getChildren().clear();
        for (int i = 0; i < methodDatas.size(); i++) {
            ToggleButton tb = new ToggleButton(methodDatas.get(i).getName());
            tb.setToggleGroup(group);
            tb.setUserData(methodDatas.get(i));
            // The column is i modulo columns and the row is i divided by columns. For example, i =
            // 7 goes to column 1, row 1.
            Category.add(tb, i % columns, i / columns);
            // With no remembered entry, the first button of the page is selected.
            if (curPropertyMethodData == null) {
                if (i == 0) {
                    tb.setSelected(true);
                }
            } else {
                // A remembered entry that is still in the list is reselected by identity if it
                // lies on this page. If it lies on another page, no button here is selected, so
                // the group keeps its earlier toggle and the details stay as they were.
                if (methodPropertyDatas.contains(curPropertyMethodData)) {
                    if (curPropertyMethodData == methodDatas.get(i)) {
                        tb.setSelected(true);
                    }
                } else {
                    // An entry missing from the full list is not in this slice either, so this
                    // path ends up selecting the first button of the page.
                    int index = methodDatas.indexOf(curPropertyMethodData);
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

        // Each arrow switches between the null and valid image. Up shows the null image on page 1,
        // and down shows it on the last page.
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

    private void initMoreMethodData() {
        // Rebuilds the row with only the methods the manager returns for argument 2, labelled by
        // method name and remembered in curProductMethodData. The paging and reselection rules are
        // the same as in the merged row, and an empty result closes the dialog after a toast.
        if (cateSM.getProductMethodDatasByType(2).size() == 0) {
            CateDialogHelper.showToastDialog("当前门店做法为空", 1);
            onCancel();
            return;
        }
        ArrayList<ProductMethodData> datas = cateSM.getProductMethodDatasByType(2);
        Collections.sort(datas);
        // The arrows show only when there are more than six methods.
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
            if (curProductMethodData == null) {
                if (i == 0) {
                    tb.setSelected(true);
                }
            } else {
                // A remembered method is reselected by identity only on its own page. If it is not
                // on this page, no button is selected and the earlier toggle stays selected in the
                // group.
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

    private void showMethodPropertyData() {
        // Draws the detail page for curPropertyMethodData. A method is paged here and passed to
        // initDataMethod, and a property goes to initDataProperty, which does its own paging.
        if (curPropertyMethodData != null) {
            flowCellManager.clear();
            productMethodChooseDatas.clear();
            if (curPropertyMethodData instanceof ProductMethodData) {
                // A method without a choose list leaves the flow pane just cleared above and the
                // arrows and tip label unchanged.
                if (curPropertyMethodData.getChooseList() != null) {
                    lbCategoryTips.setVisible(false);
                    curProductMethodData = (ProductMethodData) curPropertyMethodData;
                    List<ProductMethodChooseData> datas = curProductMethodData.getChooseList();

                    // The detail arrows show only when there are more than 29 choices.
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
                    // With 29 per page and 40 choices, page 2 spans 29 to 58, clamped to 40, so 11
                    // choices show.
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
                    // Slicing happens before filtering, so a page shows fewer than 29 cells when
                    // it holds null or deleted choices.
                    methodDatas.forEach(new Consumer<ProductMethodChooseData>() {
                        @Override
                        public void accept(ProductMethodChooseData data) {
                            if (data != null) {
                                if (data.getIsDelete() == MixunTableData.FALSE) {
                                    productMethodChooseDatas.add(data);
                                }
                            }
                        }
                    });

                    initDataMethod(productMethodChooseDatas, orderDetailData);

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
            } else if (curPropertyMethodData instanceof ProductPropertyData) {
                // Properties show their limits in the tip label, while methods hide it.
                lbCategoryTips.setVisible(true);
                curProductPropertyData = (ProductPropertyData) curPropertyMethodData;
                initDataProperty(curProductPropertyData, orderDetailData);
            }
        }
    }

    /**
     * This redraws the detail page of curProductMethodData. It is used for TYPE_MORE_METHOD
     * selection and for detail paging in that mode.
     */
    private void showMethodData() {
        if (curProductMethodData != null) {
            // Without a choose list nothing is cleared, so the previous cells stay on screen.
            if (curProductMethodData.getChooseList() != null) {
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
                // The same bounds as the merged mode. For example, 30 choices on page 2 give the
                // single choice at index 29.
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
                // Deleted or null choices are dropped after slicing, so the page can come out
                // shorter than its bounds.
                methodDatas.forEach(new Consumer<ProductMethodChooseData>() {
                    @Override
                    public void accept(ProductMethodChooseData data) {
                        if (data != null) {
                            if (data.getIsDelete() == MixunTableData.FALSE) {
                                productMethodChooseDatas.add(data);
                            }
                        }
                    }
                });

                initDataMethod(productMethodChooseDatas, orderDetailData);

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
    }

    // 做法
    private void initDataMethod(ArrayList<ProductMethodChooseData> methodChooseDatas, OrderDetailData orderDetailData) {
        // Maps each choice to the order-detail method data the manager finds for its chooseId and
        // hands the list to the flow cell manager. An empty list or a null order line leaves the
        // pane cleared with no cells.
        flowCellManager.clear();
        cellGroupIndex = 0;
        if (methodChooseDatas.size() > 0 && orderDetailData != null) {
            // The index is 0 after the reset, so the cached first group is reused, or created on
            // the very first call.
            PropertyMethodPaneCellGroup propertyCellGroup = getPropertyMethodFlowCellGroup(cellGroupIndex++);
            propertyCellGroup.setType(TYPE_METHOD);
            List<CateTableData> all = new ArrayList<>();
            for (int i = 0; i < methodChooseDatas.size(); i++) {
                if (methodChooseDatas.get(i) != null) {
                    // Whatever the lookup returns for a non-null choice is added as it is.
                    all.add(CateSerializableManager.getInstance().findOrderDetailMethodData(methodChooseDatas.get(i).getChooseId()));
                }
            }
            flowCellManager.initDatas(all, propertyCellGroup, orderDetailData);
        }
    }

    private void initDataProperty(ProductPropertyData productPropertyData, OrderDetailData orderDetailData) {
        // The tip shows the property name, then its max as the most choices allowed and its min as
        // the number required.
        lbCategoryTips.setText(String.format("%s:(最多可选 %s项，必选 %s项)",
                productPropertyData.getPropertyName(),
                productPropertyData.getMax(),
                productPropertyData.getMin()));

        flowCellManager.clear();
        cellGroupIndex = 0;
        curProductPropertyData = productPropertyData;
        PropertyMethodPaneCellGroup propertyCellGroup = getPropertyMethodFlowCellGroup(cellGroupIndex++);
        // The group carries the property's min and max to the cells it manages.
        propertyCellGroup.setMin(productPropertyData.getMin()).setMax(productPropertyData.getMax());
        propertyCellGroup.setType(TYPE_PROPERTY);

        ArrayList<ProductPropertyChooseData> datas = new ArrayList<>();
        // Null choices are dropped before paging, so the page bounds count only real choices.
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
                // Each choice is resolved through the order line's product by its chooseId.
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
     * Last property drawn. It is null after setProductDetails until a property entry is shown.
     */
    public ProductPropertyData getCurProductPropertyData() {
        return curProductPropertyData;
    }

    public void initDataProperty() {
        // Redraws all choices of curProductPropertyData in one pass, without paging and without
        // touching the arrows or the tip label. curProductPropertyData and the order line's
        // product must be set, since both are dereferenced at once.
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
        flowCellManager.initDatas(all, propertyCellGroup, orderDetailData);
    }

    @FXML
    public void onSure() {
        // The listener is removed before close so no later selection change redraws. The listener
        // is notified after close with the same order line object.
        group.selectedToggleProperty().removeListener(Listener);
        close();
        if (listener != null) {
            listener.onPropertyMothedConfrim(orderDetailData);
        }
    }

    @FXML
    public void onCancel() {
        // Closes without notifying. The builds also call it when they find nothing to show.
        group.selectedToggleProperty().removeListener(Listener);
        close();
    }

    /**
     * Callback invoked on confirm, receiving the edited order line.
     */
    public interface PropertyMothedListener {
        void onPropertyMothedConfrim(OrderDetailData orderDetailData);
    }

    public void setPropertyMothedListener(PropertyMothedListener listener) {
        this.listener = listener;
    }

    @FXML
    public void onCategoryUp() {
        // Nothing happens on page 1. The rebuild reselects the remembered entry only if it is on
        // the new page.
        if (curCategoryPage > 1) {
            curCategoryPage--;
            // Paging in TYPE_METHOD and TYPE_PROPERTY rebuilds the same merged, sorted row that
            // the first build showed.
            if (type == TYPE_METHOD || type == TYPE_PROPERTY) {
                initMethodPropertyData();
            } else if (type == TYPE_MORE_METHOD) {
                initMoreMethodData();
            }
        }
    }

    @FXML
    public void onCategoryDown() {
        // The null check covers a press before any category row has been built.
        if (categoryPageBean != null && curCategoryPage < categoryPageBean.getPageCount()) {
            curCategoryPage++;
            if (type == TYPE_METHOD || type == TYPE_PROPERTY) {
                initMethodPropertyData();
            } else if (type == TYPE_MORE_METHOD) {
                initMoreMethodData();
            }
        }
    }

    @FXML
    public void onDetailUp() {
        // Prints to standard output on every press, even on page 1.
        System.out.println("onDetailUp");
        if (curDetailPage > 1) {
            curDetailPage--;
            // In TYPE_METHOD and TYPE_PROPERTY this pages the selected entry, whether it is a
            // method or a property.
            if (type == TYPE_MORE_METHOD) {
                showMethodData();
            } else if (type == TYPE_METHOD || type == TYPE_PROPERTY) {
                showMethodPropertyData();
            }
        }
    }

    @FXML
    public void onDetailDown() {
        // detailPageBean is null until a detail page has been drawn, which makes this a no-op
        // before that.
        if (detailPageBean != null && curDetailPage < detailPageBean.getPageCount()) {
            curDetailPage++;
            if (type == TYPE_MORE_METHOD) {
                showMethodData();
            } else if (type == TYPE_METHOD || type == TYPE_PROPERTY) {
                showMethodPropertyData();
            }
        }
    }

// ---------------------------- propertyMethod flow cell -------------------------------

    private PropertyMethodPaneCellGroup getPropertyMethodFlowCellGroup(int cellGroupIndex) {
        // Returns the cached group at this index, or creates and caches one when the index equals
        // the cache size. An index beyond the size fails in ArrayList.get.
        PropertyMethodPaneCellGroup propertyMethodCellGroup;
        if (propertyMethodCellGroups.size() == cellGroupIndex) {
            propertyMethodCellGroup = new PropertyMethodPaneCellGroup(this);
            propertyMethodCellGroups.add(propertyMethodCellGroup);
        } else {
            propertyMethodCellGroup = propertyMethodCellGroups.get(cellGroupIndex);
        }
        return propertyMethodCellGroup;
    }
}
