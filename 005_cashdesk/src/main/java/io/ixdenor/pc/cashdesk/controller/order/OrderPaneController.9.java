package io.ixdenor.pc.cashdesk.controller.order;

import com.drasatro.aspectj.annotation.MXBindTag;
import com.drasatro.javafx.cell.MXSelectedCellManager;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.database.MixunTableData;
import io.ixdenor.pc.cashdesk.controller.dialog.EditWeighInfoController;
import io.ixdenor.pc.cashdesk.controller.dialog.PropertyMethodPaneController;
import io.ixdenor.pc.cashdesk.controller.flowcell.ProductCellController;
import io.ixdenor.pc.cashdesk.controller.flowcell.ProductLargeLabelCellController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.PageController;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailMethodData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.ProductCategoryData;
import io.ixdenor.pc.cashdesk.model.table.ProductData;
import io.ixdenor.pc.cashdesk.model.table.ProductMethodData;
import io.ixdenor.pc.cashdesk.utils.CateXmlConfig;
import io.ixdenor.pc.cashdesk.utils.MixunEventHandler;
import java.util.ArrayList;
import java.util.List;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.input.InputEvent;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;

/**
 * Drives the order pane: category and product browsing, the two detail lists, single and multiple
 * selection, and scanner input into the search field.
 */
@MXBindTag
public class OrderPaneController extends MXController {

    private CateAppManager cateApp;

    private CateSerializableManager cateSM;

    /**
     * Starts empty rather than null because it is compared with moduleKey.equals("eatIn").
     */
    private String moduleKey = "";

    private List<OrderInfoData> curOrderInfoDataList;

    private OrderInfoData curOrderInfoData;

    private int peopleCount = 0;

    /**
     * submintOrderDetails backs the tbOrdered tab and unSubmitOrderDetails the tbUnOrder tab. The
     * list view only ever shows a copy of one of them.
     */
    private ArrayList<OrderDetailData> submintOrderDetails,
            unSubmitOrderDetails;

    private OrderDetailData orderDetailData = null, // 保存原本查看的menu
            curOrderDetailData = null; // 当前查看的menu

    private MXSelectedCellManager<ProductCategoryData> categoryTwoFlowManager;

    private int MAX_CATEGORY_ONE_NUM = 11;

    @FXML
    private GridPane gpCategoryTwo;

    private int MAX_CATEGORY_TWO_NUM = 5;

    private PageController flowCategoryTwoController;

    private int MAX_PRODUCT_ONE_NUM = 36;

    private String DOWNLOAD_PICTURE = "download_picture";

    @FXML
    private CheckBox cbScanAutoOrder;

    @FXML
    private ToggleButton tbOrdered;

    @FXML
    private ToggleButton tbUnOrder;

    @FXML
    private VBox vboxOrdered;

    @FXML
    private GridPane gpUnOrder;

    private boolean isAutoProperty = false;

    @FXML
    private TextField tfSearch;

    /**
     * Applies one set of methods from the dialog to every multi-selected detail. An empty
     * selection, or one containing a package, is refused before the dialog opens. A store with no
     * methods at all gets a toast instead.
     */
    @FXML
    public void onMultipleMethod() {
        if (moreSelectOrderDetails.size() == 0) {
            CateDialogHelper.showToastDialog("请选择要操作的菜品",
                    1);
            return;
        }
        for (OrderDetailData orderDetail : moreSelectOrderDetails) {
            if (orderDetail != null
                    && orderDetail.getIsPackage() == MixunTableData.TRUE) {
                CateDialogHelper.showToastDialog(
                        String.format("套餐【%s】不可以选择做法",
                                orderDetail.getProductName()),
                        2);
                return;
            }
        }
        ArrayList<ProductMethodData> productMethodDatas = cateSM
                .getProductMethodDatas();
        if (productMethodDatas.size() > 0) {
            OrderDetailData methodData = new OrderDetailData();
            CateDialogHelper
                    .showDialog(PropertyMethodPaneController.class)
                    .setProductDetails(
                            2,
                            methodData, true)
                    .setPropertyMothedListener(
                            new PropertyMethodPaneController.PropertyMothedListener() {
                                @Override
                                public void onPropertyMothedConfrim(
                                        OrderDetailData methodData) {
                                    if (methodData != null)
                                        try {
                                            // Only details with orderId 0 are changed. Other
                                            // selected details are left as they are.
                                            for (OrderDetailData moreSelectOrder : moreSelectOrderDetails) {
                                                if (moreSelectOrder != null
                                                        && moreSelectOrder
                                                        .getOrderId() == 0) {
                                                    // A detail's existing methods are kept. Each one not
                                                    // already chosen in the dialog (same methodId and
                                                    // chooseId) is appended to the dialog's list, so a
                                                    // pair never appears twice. For example, existing
                                                    // 1/2 and 3/4 with 1/2 chosen gives 1/2 and 3/4.
                                                    if (moreSelectOrder
                                                            .getMethodDataList() != null
                                                            && moreSelectOrder
                                                            .getMethodDataList()
                                                            .size() > 0) {
                                                        ArrayList<OrderDetailMethodData> tempData = new ArrayList<>();
                                                        for (OrderDetailMethodData methodData2 : moreSelectOrder
                                                                .getMethodDataList()) {
                                                            boolean exit = false;
                                                            for (OrderDetailMethodData methodData3 : methodData
                                                                    .getMethodDataList()) {
                                                                if (methodData2 != null
                                                                        && methodData3 != null
                                                                        && methodData2
                                                                        .getMethodId() == methodData3
                                                                        .getMethodId()
                                                                        && methodData2
                                                                        .getChooseId() == methodData3
                                                                        .getChooseId()) {
                                                                    exit = true;
                                                                    break;
                                                                }
                                                            }
                                                            if (!exit)
                                                                tempData.add(methodData2);
                                                        }
                                                        if (tempData.size() > 0)
                                                            methodData
                                                                    .getMethodDataList()
                                                                    .addAll(tempData);
                                                    }
                                                    moreSelectOrder
                                                            .setMethodDataList(methodData
                                                                    .getMethodDataList());
                                                    // The method price is recomputed after the method
                                                    // list is replaced.
                                                    moreSelectOrder
                                                            .setMethodPrice(moreSelectOrder
                                                                    .calculateMethodPrice());
                                                }
                                            }
                                            // Redraw the cells and the bottom summary so the new
                                            // methods and prices show.
                                            lvOrderInfo.refresh();
                                            setBottom();
                                        } catch (Exception e) {
                                        }
                                }
                            });
        } else {
            CateDialogHelper.showToastDialog("该门店没有设置做法",
                    2);
        }
    }
	
	@FXML
    public void onBatchOperation() {
        // 多选
        if (lvOrderInfo.isVisible() && lvOrderInfo.getItems().size() > 0) {
            // Flips multi-select. This is only allowed while the list is visible and has items;
            // otherwise a toast is shown.
            cbMoreSelect.setSelected(!cbMoreSelect.isSelected());
        } else
            CateDialogHelper.showToastDialog("当前没有菜品",
                    1);
    }
	
	@FXML
    public void onProductManage() {
        // In eat-in mode with switch_order_clear_product off, pending items are stashed per order
        // id before leaving. Each order gets its own shallow clone of the list, so the detail
        // objects are shared between orders.
        if (curOrderInfoData != null && moduleKey.equals("eatIn")) {
            // 如果不勾选这个选项，切换桌台时就会清空
            if (!CateXmlConfig.getUserConfig().getBoolean(
                    "switch_order_clear_product", false)) {
                if (unSubmitOrderDetails.size() > 0) {
                    for (OrderInfoData orderInfo2 : curOrderInfoDataList) {
                        cateSM.getOrderDetailDataHsahMap()
                                .put(orderInfo2.getId(),
                                        (ArrayList<OrderDetailData>) unSubmitOrderDetails
                                                .clone());
                    }
                } else {
                    // With nothing pending, any list already stashed for these orders is emptied
                    // rather than removed.
                    for (OrderInfoData orderInfo2 : curOrderInfoDataList) {
                        if (cateSM.getOrderDetailDataHsahMap().get(
                                orderInfo2.getId()) != null)
                            cateSM.getOrderDetailDataHsahMap()
                                    .get(orderInfo2.getId()).clear();
                    }
                }
            }
        }
        cateApp.initRootPaneByFxmlName("setting/product_manage");
    }
	
	// 选中某个点单
    @FXML
    ListView<OrderDetailData> lvOrderInfo;
	// 是否首次初始化
    private boolean isFrist = true;
	
    /**
     * Handles a click in the detail list. It moves the current item, updates checks and
     * multi-select membership, then shows the panes and buttons for the active tab.
     */
    private void onOrderInfoClicked(MouseEvent mouseEvent) {
        if (lvOrderInfo.getSelectionModel().getSelectedItem() != null) {
            OrderDetailData orderDetailData = (OrderDetailData) lvOrderInfo
                    .getSelectionModel().getSelectedItem();

            if (orderDetailData == null)
                return;

            if (orderDetailData != null) {
                if (this.orderDetailData != null
                        && this.orderDetailData != null)
                    this.orderDetailData.setOrder(false);

                if (this.curOrderDetailData != null) {
                    if (!cbMoreSelect.isSelected()) {
                        this.curOrderDetailData.setCheck(false);
                        if (moreSelectOrderDetails
                                .contains(this.curOrderDetailData) == false)
                            moreSelectOrderDetails.add(this.curOrderDetailData);
                    }
                    this.curOrderDetailData.setOrder(false);
                }

                if (orderDetailData != null) {
                    if (orderDetailData != null)
                        orderDetailData.setOrder(false);
                    curOrderDetailData = orderDetailData;
                    curOrderDetailData.setCheck(true);
                    // In multi-select a click toggles membership. Clicking a member unchecks and
                    // removes it, and the current item falls back to the first remaining member.
                    // When none remain, it stays on the removed, unchecked item.
                    if (cbMoreSelect.isSelected()) {
                        if (moreSelectOrderDetails
                                .contains(this.curOrderDetailData)) {
                            curOrderDetailData.setCheck(false);
                            moreSelectOrderDetails.remove(curOrderDetailData);
                            if (moreSelectOrderDetails.size() > 0)
                                curOrderDetailData = moreSelectOrderDetails
                                        .get(0);
                        } else
                            moreSelectOrderDetails.add(curOrderDetailData);
                    }
                }
                lvOrderInfo.refresh();
                // Visible and managed are always set together, so a hidden pane also gives up its
                // layout space.
                if (tbOrdered.isSelected()) {
                    if (orderOperationModel) {
                        actionBarOrdered.setVisible(true);
                        actionBarOrdered.setManaged(true);
                        actionBarUnOrder.setVisible(false);
                        actionBarUnOrder.setManaged(false);
                    } else {
                        vboxOrdered.setVisible(true);
                        vboxOrdered.setManaged(true);
                        gpUnOrder.setVisible(false);
                        gpUnOrder.setManaged(false);
                    }
                    gpSelect.setVisible(false);
                    gpSelect.setManaged(false);
                } else if (tbUnOrder.isSelected()) {
                    if (orderOperationModel) {
                        actionBarOrdered.setVisible(false);
                        actionBarOrdered.setManaged(false);
                        actionBarUnOrder.setVisible(true);
                        actionBarUnOrder.setManaged(true);
                        if (cbMoreSelect.isSelected()) {
                            gpSelect.setVisible(true);
                            gpSelect.setManaged(true);
                        }
                    } else {
                        vboxOrdered.setVisible(false);
                        vboxOrdered.setManaged(false);
                        gpUnOrder.setVisible(true);
                        gpUnOrder.setManaged(true);
                        gpSelect.setVisible(true);
                        gpSelect.setManaged(true);
                    }
                } else {
                    if (orderOperationModel) {
                        actionBarOrdered.setVisible(false);
                        actionBarOrdered.setManaged(false);
                        actionBarUnOrder.setVisible(true);
                        actionBarUnOrder.setManaged(true);
                    } else {
                        vboxOrdered.setVisible(false);
                        vboxOrdered.setManaged(false);
                        gpUnOrder.setVisible(false);
                        gpUnOrder.setManaged(false);
                    }
                    gpSelect.setVisible(false);
                    gpSelect.setManaged(false);
                }
            }
            // A position of -1 skips the dual-panel update.
            int pos = cateApp.getRestaurantWorker()
                    .getTrueSelect(curOrderDetailData, submintOrderDetails,
                            unSubmitOrderDetails);
            if (pos != -1) {
                cateApp.getRestaurantWorker()
                        .dualPanelSelect(pos);
            }

            // 已点单中选中已提交的称重商品时显示称重修改按钮
            if (tbOrdered.isSelected()
                    && curOrderDetailData != null
                    && curOrderDetailData.getProductType() == 4
                    && moduleKey.equals("eatIn")
                    && curOrderDetailData.getOrderId() != 0
                    && curOrderDetailData.isCheck()) {
                btnWeighEdit.setManaged(true);
                btnWeighEdit.setVisible(true);
                btnWeighEdit1.setManaged(true);
                btnWeighEdit1.setVisible(true);
                // For pick products the edit dialog is opened only when it is absent or not
                // showing. It is then always handed the current detail, so repeated clicks reuse
                // one dialog.
                if (curOrderDetailData.getIsPickProduct() == MixunTableData.TRUE) {
                    // 称重修改框未显示时先打开
                    boolean show = true;
                    if (MXController.getController(EditWeighInfoController.class) == null)
                        show = false;
                    else if (!((EditWeighInfoController) MXController
                            .getController(EditWeighInfoController.class))
                            .isShowing())
                        show = false;
                    if (!show)
                        CateDialogHelper
                                .showDialog(EditWeighInfoController.class);
                    ((EditWeighInfoController) MXController
                            .getController(EditWeighInfoController.class))
                            .setOrderDetailData(curOrderDetailData);
                }
            } else {
                btnWeighEdit.setManaged(false);
                btnWeighEdit.setVisible(false);
                btnWeighEdit1.setManaged(false);
                btnWeighEdit1.setVisible(false);
            }
            // The count label shows the multi-select size, 1 for a single current item, or 0 when
            // nothing is current.
            if (curOrderDetailData != null) {
                if (cbMoreSelect.isSelected()) {
                    lbSelectCount.setText(String.format(lbSelectCountText,
                            moreSelectOrderDetails.size()));
                } else {
                    lbSelectCount.setText(String.format(lbSelectCountText, 1));
                }
            } else
                lbSelectCount
                        .setText(String.format(lbSelectCountText, 0));
        }
    }
	
private void onCategoryOneSelected(Node curNode,
                                                               ProductCategoryData categoryData) {
        // 一分类被选中,初始化二分类
        // 清空搜索内容
        tfSearch.clear();

        boolean isVisible = true;
        // Only a null children list hides the second-level grid and loads this category's products
        // directly. An empty but non-null list still shows the grid.
        if (categoryData.getChildren() == null) {
            isVisible = false;
        }

        gpCategoryTwo.setVisible(isVisible);
        gpCategoryTwo.setManaged(isVisible);

        // Old second-level cells and paging are reset before either branch rebuilds.
        categoryTwoFlowManager.clear();
        flowCategoryTwoController.init();
        if (isVisible)
            // 选中一分类后初始化二分类产品
            initCategoryTwoData();
        else
            // 没有二级分类，则初始化此类显示的产品
            initProduct();
    }

private void onCategoryTwoSelected(Node curNode,
                                                               ProductCategoryData categoryData) {
        // 二分类被选中,初始化产品
        // 清空搜索内容
        tfSearch.clear();

        initProduct();
    }

    /**
     * Handles a tab switch. The list view gets a fresh copy of the backing list, so changes to the
     * shown items do not reach the backing list.
     */
    private void onOrderTabChanged(
            ObservableValue<? extends Toggle> ov, Toggle t, Toggle t1) {
        if (t1 != null) {
            if (t1 == tbOrdered) {
                // 已点
                lvOrderInfo.setItems(FXCollections
                        .observableArrayList(submintOrderDetails));
            } else if (t1 == tbUnOrder) {
                lvOrderInfo.setItems(FXCollections
                        .observableArrayList(unSubmitOrderDetails));
            }
            setBottom();
            if (orderOperationModel) {
                actionBarOrdered.setVisible(tbOrdered.isSelected());
                actionBarOrdered.setManaged(tbOrdered.isSelected());
            } else {
                vboxOrdered.setVisible(tbOrdered.isSelected());
                vboxOrdered.setManaged(tbOrdered.isSelected());
            }
        } else {
            // A null new toggle means the selected tab was clicked again. Reselecting the old one
            // keeps exactly one tab selected.
            if (t != null)
                t.setSelected(true);
            return;
        }
        // Only a real change of tab leaves multi-select and unchecks the current item.
        if (t != null && t1 != t) {
            cbMoreSelect.setSelected(false);
            if (curOrderDetailData != null) {
                curOrderDetailData.setCheck(false);
            }
        }
    }

private void onSearchTextChanged(
            ObservableValue<? extends String> ov, String t, String t1) {
        // 搜索内容改变
        try {
            initProduct();
        } catch (Exception e) {
        }
    }
	
	@FXML
    private CheckBox cbMoreSelect;
    @FXML
    private CheckBox cbProductSelect;

    /**
     * Used as a set: every add is guarded by a contains check, so an item appears at most once.
     */
    private ArrayList<OrderDetailData> moreSelectOrderDetails;

    @FXML
    private GridPane gpMultipleChoice;

    /**
     * Entering or leaving multi-select starts from a clean selection. All previous members lose
     * their flags and the current item stays checked. Entering seeds the set with the current
     * item; leaving resets the count to 1 and the select-all box.
     */
    private void onMoreSelectChanged(
            ObservableValue<? extends Boolean> ov, Boolean t, Boolean t1) {
        // 多选改变
        for (OrderDetailData moreSelectOrderDetail : moreSelectOrderDetails) {
            if (moreSelectOrderDetail != null) {
                moreSelectOrderDetail.setOrder(false);
                moreSelectOrderDetail.setCheck(false);
            }
        }

        moreSelectOrderDetails.clear();
        if (curOrderDetailData != null) {
            curOrderDetailData.setCheck(true);
        }
        if (!t1) {
            lbSelectCount.setText(String.format(lbSelectCountText, 1));
            cbProductSelect.setSelected(false);
            cbProductSelect.setText("全选商品");
        } else {
            if (curOrderDetailData != null
                    && !moreSelectOrderDetails.contains(curOrderDetailData)) {
                moreSelectOrderDetails.add(curOrderDetailData);
            }
        }
        if (orderOperationModel) {
            gpSelect.setVisible(t1);
            gpSelect.setManaged(t1);
            btnMethodProperty.setText(t1 ? "做法" : "属性/做法");
        }
        lvOrderInfo.refresh();
        gpMultipleChoice.setVisible(!t1);
        gpMultipleChoice.setManaged(!t1);
        // In multi-select, price change is hidden and the batch method button is shown; outside
        // it, the reverse.
        btnChangePrice.setVisible(!t1);
        btnChangePrice.setManaged(!t1);
        btnMultipleMethod.setVisible(t1);
        btnMultipleMethod.setManaged(t1);
        lbSelectCount.setVisible(t1);
        cbProductSelect.setVisible(t1);
    }

private void onProductSelectChanged(
            ObservableValue<? extends Boolean> ov, Boolean t, Boolean t1) {
        // 商品全选
        if (!cbMoreSelect.isSelected())
            return;
        if (t1) {
            // 全选
            for (OrderDetailData data : lvOrderInfo.getItems()) {
                if (data != null
                        && !moreSelectOrderDetails.contains(data)) {
                    data.setCheck(true);
                    moreSelectOrderDetails.add(data);
                }
            }
        } else {
            // 反选
            for (OrderDetailData moreSelectOrderDetail : moreSelectOrderDetails) {
                if (moreSelectOrderDetail != null) {
                    moreSelectOrderDetail.setCheck(false);
                }
            }
            moreSelectOrderDetails.clear();
            if (curOrderDetailData != null) {
                curOrderDetailData.setCheck(true);
                if (!moreSelectOrderDetails.contains(curOrderDetailData)) {
                    moreSelectOrderDetails.add(curOrderDetailData);
                }
                curOrderDetailData.setOrder(false);
            }
        }
        lbSelectCount.setText(String.format(lbSelectCountText, moreSelectOrderDetails.size()));
        lvOrderInfo.refresh();
        cbProductSelect.setText(t1 ? "取消全选" : "全选商品");
    }
	
    private void onScanAutoOrderChanged(
            ObservableValue<? extends Boolean> ov, Boolean t, Boolean t1) {
        // 扫码自动点单改变
        if (t1) {
            // The filter is added on true and removed on false. Since this listener runs only on a
            // change, each call alternates and the filter is never added twice.
            tfSearch.addEventFilter(
                    InputEvent.ANY, eventHandler);
        } else {
            tfSearch.removeEventFilter(
                    InputEvent.ANY, eventHandler);
        }

        // 是否扫描设置
        CateXmlConfig.getUserConfig().setValue(
                "scan_auto_order", t1).saveConfig();
        // 有搜索内容时清空搜索
        if (!tfSearch.getText().trim().isEmpty()) {
            // 清空搜索内容
            tfSearch.clear();
            // 初始化产品
            initProduct();
        }
    }
	
    /**
     * Relies on each cell node's user data being its cell controller. Any other user data throws
     * ClassCastException. The same holds for onProductCellClicked.
     */
    private static void onLargeProductClicked(MouseEvent mouseEvent) {
        // 点击产品单品，加到点单列表
        clickProduct(
                (ProductData) ((ProductLargeLabelCellController) ((Node) mouseEvent
                        .getSource()).getUserData()).getData());
    }

    private static void onProductCellClicked(MouseEvent mouseEvent) {
        // 点击产品单品，加到点单列表
        clickProduct(
                (ProductData) ((ProductCellController) ((Node) mouseEvent
                        .getSource()).getUserData()).getData());
    }
	
    private void onCloseClicked(MouseEvent mouseEvent) {
        OrderPaneController.this.onClose();
    }

    private void onProductStatusClicked(MouseEvent event) {
        OrderPaneController.this.onProductStatus();
    }
	
    private void onSearchFocusChanged(
            ObservableValue<? extends Boolean> observableValue, Boolean oldValue,
            Boolean newValue) {
        try {
            // Whenever the search field loses focus it takes focus back with the caret at the end,
            // so typed or scanned input keeps landing there.
            if (!newValue) {
                tfSearch.requestFocus();
                tfSearch.selectEnd();
            }
        } catch (Exception e) {
        }
    }

    private void onSearchKeyPressed(KeyEvent keyEvent) {

        // 如果搜索只有一个结果的话，改成点击这个结果,减少鼠标点击
        if (keyEvent.getCode() == KeyCode.ENTER) {
            // Enter adds the product only when the text is non-blank and exactly one product
            // matches. In scan mode this path is skipped and Enter goes through eventHandler.
            if (!tfSearch.getText().trim().isEmpty()
                    && productDatas.size() == 1
                    && !cbScanAutoOrder.isSelected()) {
                // 只有一个的话直接添加
                ProductData data = productDatas.get(0);
                if (data != null) {
                    clickProduct(data);
                    tfSearch.clear();
                }
            }
        }
    }
	
/**
 * The shown list is a copy, so both it and the backing unsubmitted list are cleared. Afterwards
 * the pane either closes (switch_submit_back) or shows the ordered tab.
 */
private void onAfterClear() {
        lvOrderInfo.getItems().clear();
        unSubmitOrderDetails.clear();

        if (CateXmlConfig.getUserConfig().getBoolean(
                "switch_submit_back", false)) {
            OrderPaneController.this.onClose();
        } else {
            tbOrdered.fire();
        }
    }
	
    @FXML
    private Label lbSelectCount;
    /**
     * Format string with one placeholder, filled with the number of selected details.
     */
    private String lbSelectCountText;
    @FXML
    private Button btnWeighEdit;

    /**
     * Read only by the scan handler on Enter. isNeedInputInfo true makes Enter do nothing;
     * otherwise isNeedCommit picks a direct submit over opening the submit pane.
     */
    private boolean isNeedInputInfo = true, isNeedCommit = false;

    /** 扫码输入事件 */
    private MixunEventHandler eventHandler = new MixunEventHandler() {

        @Override
        protected void onEventHappen(InputEvent event) {
            InputEvent inputEvent = event;

            if (inputEvent instanceof KeyEvent) {
                KeyEvent keyEvent = (KeyEvent) inputEvent;
                // Runs only while the filter is installed. Letters are dropped, and digits are
                // appended to the search text with the caret kept at the end.
                if (keyEvent.getCode().isLetterKey()) {
                    // 过滤字母
                    return;
                } else if (keyEvent.getCode().isDigitKey()) {
                    // 添加数字
                    tfSearch.setText(tfSearch.getText() + keyEvent.getText());
                    tfSearch.selectEnd();
                    return;
                }

                else if (keyEvent.getCode() == KeyCode.ENTER) {
                    // Enter acts only when isNeedInputInfo is false and an order is open.
                    if (!isNeedInputInfo) {
                        if (curOrderInfoData != null) {
                            if (isNeedCommit) {
                                cateApp.getRestaurantWorker().bottomOrderPane
                                        .submitOrderPane.submitOrder();
                            } else {
                                cateApp.getRestaurantWorker().bottomOrderPane
                                        .submitOrderPane.openSubmitPane();
                            }
                        } else {
                            CateDialogHelper.showToastDialog("没有打开订单",
                                    2);
                        }
                    }
                    return;
                }
                // Any other key shows the no-such-product toast. Non-key events fall through and
                // are ignored.
                CateDialogHelper.showToastDialog("没有该商品",
                        2);
                return;

            }
            return;

        }

    };
	
	@FXML
    private Button btnChangePrice;
    @FXML
    private Button btnMultipleMethod;
	
	/** 自定义按钮属性 */
    // 多选
    @FXML
    GridPane gpSelect;
    // 下面弹出的
    @FXML
    GridPane actionBarUnOrder;
    @FXML
    GridPane actionBarOrdered;

    @FXML
    Button btnWeighEdit1;
    @FXML
    Button btnMethodProperty;
	
	/**
	 * orderOperationModel picks the layout. When true, clicks toggle actionBarOrdered,
	 * actionBarUnOrder and gpSelect; when false, they toggle vboxOrdered and gpUnOrder.
	 */
	private boolean orderOperationModel = false, orderOperationModelTemp = true;
	
private ArrayList<ProductData> productDatas;
}
