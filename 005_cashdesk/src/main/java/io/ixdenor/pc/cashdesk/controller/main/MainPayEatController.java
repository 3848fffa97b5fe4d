/*
 * Runs the dine-in ("eatIn") fast-food cash desk screen. Two rows of paged category buttons, or
 * the search box, fill a paged product grid; clicking a product or scanning a code builds order
 * lines in lvOrderInfo, and toolbar actions edit, hang, check out, cancel or retrieve orders. The
 * shared state is curOrderInfoData (null for a new, unsaved order), curOrderDetailData (the
 * selected line) and curTableData. Lines with orderId 0 exist only in the list until submitOrder()
 * hands them to the restaurant worker; saved lines change through payEatOrderDetailOperation, and
 * when the order-info table reports a change, syncOrderInfoData rebuilds the list. setBottom()
 * recomputes the totals and the customer display after list changes.
 */
package io.ixdenor.pc.cashdesk.controller.main;

import com.alibaba.fastjson.JSON;
import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.aspectj.MXRunOnFx;
import com.drasatro.javafx.cell.MXListCell;
import com.drasatro.javafx.cell.MXPaneCellManager;
import com.drasatro.javafx.cell.MXSelectedCellManager;
import com.drasatro.javafx.config.MXAppConfig;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.javafx.manager.MXResourcesManager;
import com.drasatro.javafx.manager.MXStateManager;

import io.ixdenor.pc.cashdesk.controller.dialog.BigDecimalController;
import io.ixdenor.pc.cashdesk.controller.dialog.CountController;
import io.ixdenor.pc.cashdesk.controller.dialog.EditWeighInfoController;
import io.ixdenor.pc.cashdesk.controller.dialog.HangOrCancelOrderController;
import io.ixdenor.pc.cashdesk.controller.dialog.InputProductTimePriceController;
import io.ixdenor.pc.cashdesk.controller.dialog.InputWeighInfoController;
import io.ixdenor.pc.cashdesk.controller.dialog.InputWeighPreController;
import io.ixdenor.pc.cashdesk.controller.dialog.MoreFunctionController;
import io.ixdenor.pc.cashdesk.controller.dialog.OrderUpdateInfoController;
import io.ixdenor.pc.cashdesk.controller.dialog.PackageManageController;
import io.ixdenor.pc.cashdesk.controller.dialog.PayEatCheckoutController;
import io.ixdenor.pc.cashdesk.controller.dialog.PermissionVerificationController;
import io.ixdenor.pc.cashdesk.controller.dialog.ProductGiveDialogController;
import io.ixdenor.pc.cashdesk.controller.dialog.PropertyMethodPaneController;
import io.ixdenor.pc.cashdesk.controller.dialog.RemarkController;
import io.ixdenor.pc.cashdesk.controller.dialog.ScanBarCodeFoundTheOrderController;
import io.ixdenor.pc.cashdesk.controller.dialog.ScanCodeFindProductController;
import io.ixdenor.pc.cashdesk.controller.dialog.ScanCodePayController;
import io.ixdenor.pc.cashdesk.controller.dialog.TempProductController;
import io.ixdenor.pc.cashdesk.controller.dialog.system.ConfirmController;
import io.ixdenor.pc.cashdesk.controller.flowcell.PayEatProductCellController;
import io.ixdenor.pc.cashdesk.controller.main.child.PayEatBackOrderManageController;
import io.ixdenor.pc.cashdesk.controller.main.child.PayEatHangOrderManageController;
import io.ixdenor.pc.cashdesk.controller.main.child.PayEatOrderManageController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.PageController;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.data.PaidInfoData;
import io.ixdenor.pc.cashdesk.model.table.DictReasonData;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailMethodData;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailPropertyData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.PackageDetailData;
import io.ixdenor.pc.cashdesk.model.table.PackageGroupData;
import io.ixdenor.pc.cashdesk.model.table.ProductCategoryData;
import io.ixdenor.pc.cashdesk.model.table.ProductData;
import io.ixdenor.pc.cashdesk.model.table.ProductMethodData;
import io.ixdenor.pc.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.cashdesk.model.table.StaffAuthorizationRecordsData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchTableData;
import io.ixdenor.pc.cashdesk.model.table.WorkRecordData;
import io.ixdenor.pc.cashdesk.utils.CateXmlConfig;
import io.ixdenor.pc.cashdesk.utils.MixunEventHandler;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.input.InputEvent;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.FlowPane;

/**
 * 收银台快餐主界面Controller
 */

public class MainPayEatController extends MXController {
    /**
     * Pane name for this screen; the sibling manager screens expose the same kind of constant and
     * are opened through initRootPaneByFxmlName.
     */
    public static String PANE_NAME = "main/main_pay_eat";

    private CateAppManager cateApp;
    private CateSerializableManager cateSM;
    /**
     * Same object as cateApp.getCateTableManager(); assigned in onCreate, so it is null until
     * then, and onControl's observables depend on it.
     */
    private CateDatabaseManager db;

    @FXML
    Button btnScreen;

    @FXML
    FlowPane flowCategoryOne;
    @FXML
    FlowPane flowCategoryTwo;
    /**
     * Selection managers for the first and second category rows; their selected data decides which
     * category initProduct lists when the search box is empty.
     */
    private MXSelectedCellManager<ProductCategoryData> categoryOneFlowManager;
    private MXSelectedCellManager<ProductCategoryData> categoryTwoFlowManager;

    @FXML
    private Button btnCategoryOneUp;
    @FXML
    private Button btnCategoryOneDown;
    /**
     * Page sizes start at these defaults (10 / 5 / 42) and are overridden per screen resolution in
     * onCreate, which must happen before the setPageSize calls that read them.
     */
    private int MAX_CATEGORY_ONE_NUM = 10;
    /**
     * Binds the first-level category manager to its up/down buttons for paging.
     */
    private PageController flowCategoryOneController;

    @FXML
    private Button btnCategoryTwoUp;
    @FXML
    private Button btnCategoryTwoDown;
    private int MAX_CATEGORY_TWO_NUM = 5;
    /**
     * Pages the second-level category row; init() is re-run whenever a first-level category is
     * clicked so paging restarts from the first page.
     */
    private PageController flowCategoryTwoController;

    @FXML
    FlowPane flowProduct;
    @FXML
    private MXPaneCellManager<ProductData> productFlowManager;
    private int MAX_PRODUCT_ONE_NUM = 42;
    /**
     * Pages the product grid; initProduct re-inits it after every reload.
     */
    private PageController flowProductController;

    @FXML
    private Button btnProductUp;
    @FXML
    private Button btnProductDown;

    @FXML
    Label lbOrderCount;
    @FXML
    Label lbDailySerialNumber;
    @FXML
    Label lbOrderTime;
    @FXML
    Label lbOrderAmount;

    @FXML
    ListView<OrderDetailData> lvOrderInfo;

    /**
     * Null means the screen holds a new order that has not been submitted yet; initOrderInfo,
     * submitOrder and takeOrder replace it.
     */
    private OrderInfoData curOrderInfoData;         //当前处理订单数据（NULL就是新单）
    private SubbranchTableData curTableData;        //当前选择的餐桌
    /**
     * The line the cashier last clicked or added; add, minus, delete, remark, property and
     * privilege actions all act on it and show a toast when it is null.
     */
    private OrderDetailData curOrderDetailData;     //当前选定订单详细数据
    /**
     * Holds a rebuilt package line from onPackage while the old one is being deleted;
     * syncOrderInfoData appends it once the refreshed order arrives, then clears it.
     */
    private OrderDetailData curOrderDetailDataTemp;

    @FXML
    TextField tfSearch;
    @FXML
    CheckBox cbScanAutoOrder;
    /**
     * Key filter that is attached to tfSearch only while cbScanAutoOrder is selected; each
     * non-blank key it reports as finished is looked up as a scanned product code.
     */
    private MixunEventHandler eventHandler = new MixunEventHandler() {
        @Override
        public void isEnd(String key) {
            if (!key.trim().isEmpty()) {
                searchOrder(key);
            }
        }
    };

    /**
     * Kept so a weight dialog that is already showing is reused rather than opening a second one.
     */
    private EditWeighInfoController weighInfoController;        //称重商品信息编辑弹框

    @FXML
    Button btnTake;
    /**
     * Holds 0 or 1, compared against MixunTableData.TRUE; onTake flips it and submitOrder passes
     * it to fastOrderSubmit.
     */
    private int isTakeAway = 0;              //是否外带

    /**
     * Called by the order-info table observable. It acts only when the current order is an eatIn
     * order and its id is among the changed rows; it then either closes out a paid order, reloads
     * an open order, or resets for a vanished or cancelled one. In every other case, including a
     * new order, it falls through to refreshTakeNum.
     */
    @MXRunOnFx
    private synchronized void syncOrderInfoData(List<OrderInfoData> orderInfoDatas) {
        if (orderInfoDatas == null) return;
        // Works on a copy of the incoming list.
        ArrayList<OrderInfoData> datas = new ArrayList<>();
        datas.addAll(orderInfoDatas);
        if (curOrderInfoData != null && curOrderInfoData.getModuleKey().equals("eatIn")) {
            boolean isNeedRefresh = false;
            for (OrderInfoData orderInfoData : datas) {
                if (orderInfoData == null) continue;
                // One matching id is enough; the loop continues but the flag only ever turns true.
                if (curOrderInfoData.getId() == orderInfoData.getId()) {//当前订单进入同步范围
                    isNeedRefresh = true;
                }
            }
            if (isNeedRefresh) {
                if (curOrderInfoData != null) {//根据是否结账作出不同的处理
                    // Re-reads the row from the database, since the observable's objects are not
                    // used beyond the id match.
                    OrderInfoData infoData = cateApp.getCateTableManager().getOrderInfoTable().findDataById(curOrderInfoData.getId());
                    if (infoData != null && infoData.getDeliverStatus() != ApplicationConfig.DELIVER_STATUS_CANCEL) {//订单在数据库中存在，进行刷新
                        // A non-zero trade id without the re-checkout flag means payment finished
                        // elsewhere (e.g. through a scan-pay dialog), so any open payment dialog
                        // is dismissed and a fresh order is shown.
                        if (infoData.getTradeId() != 0 && infoData.getIsReCheckout() == MixunTableData.FALSE) {//订单已结账，关闭支付弹框并回到新单
                            CateDialogHelper.showToastDialog("当前订单结账成功!", 1);
                            ScanCodePayController codePayController = getController(ScanCodePayController.class);
                            if (codePayController != null && codePayController.isShowing()) {
                                codePayController.onCancel();
                            }
                            PayEatCheckoutController eatCheckoutController = getController(PayEatCheckoutController.class);
                            if (eatCheckoutController != null && eatCheckoutController.isShowing()) {
                                eatCheckoutController.close();
                            }
                            curOrderInfoData = null;
                            initOrderInfo();
                            return;
                        }
                        //订单没有结账，仅进行商品刷新
                        curOrderInfoData = cateApp.getCateTableManager().getOrderInfoTable().findDataById(curOrderInfoData.getId());
                        ArrayList<OrderDetailData> orderDetailDatas = new ArrayList<>();
                        HashMap<Long, OrderDetailData> orderDetailDataMap = new HashMap<>();
                        // First pass: lines with packageId 0 become top-level lines, and those
                        // that are packages are indexed by id. Lines belonging to a package are
                        // held back for the second pass.
                        for (OrderDetailData data : cateApp.getCateTableManager().getOrderDetailTable().findDataListByOrderId(curOrderInfoData.getId())) {
                            if (data.getPackageId() == 0) {//不属于套餐中的菜品
                                curOrderInfoData.getOrderDetailDatas().add(data);
                                if (data.getIsPackage() == MixunTableData.TRUE) {//保存套餐
                                    orderDetailDataMap.put(data.getId(), data);
                                }
                            } else {//该商品属于套餐里的一部分
                                orderDetailDatas.add(data);
                            }
                        }
                        // Second pass attaches each package child to its parent by parentId; e.g.
                        // children with parentId 5 go under the package line with id 5. A child
                        // whose parent is not in the map is dropped.
                        for (OrderDetailData data : orderDetailDatas) {//将套餐包含商品保存到套餐里
                            if (orderDetailDataMap.get(data.getParentId()) != null) {
                                orderDetailDataMap.get(data.getParentId()).getOrderDetailDatas().add(data);
                            }
                        }

                        // Keeps the serializable manager's copy of the current order in step with
                        // what this screen shows.
                        cateSM.setCurrOrderInfoData(curOrderInfoData);
                        refreshList();
                        // Appending the pending package only after the reload places it after the
                        // saved lines and reopens the package editor through
                        // afterCreateOrderDetail.
                        if (curOrderDetailDataTemp != null) {//重新下单的套餐在同步后加入列表
                            afterCreateOrderDetail(curOrderDetailDataTemp, curOrderDetailDataTemp.getProductData());
                            curOrderDetailDataTemp = null;
                        }
                        return;
                    } else {//否则订单在数据库中不存在或者订单被取消,将状态重新设置到初始状态
                        curOrderInfoData = null;
                        initOrderInfo();
                        return;
                    }
                }
            }
        }
        // Reached only when the current order was not touched by this sync, so the displayed
        // pickup number tracks new orders.
        refreshTakeNum();
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        int widthScreen = (int) MXAppConfig.getScreenWidth();
        int heightScreen = (int) MXAppConfig.getScreenHeight();
        // Builds a key such as "s1024x768" from the screen size; a resolution not listed here
        // keeps the defaults of 10 / 5 / 42.
        String screenSize = String.format("s%sx%s", widthScreen, heightScreen);
        switch (screenSize) {
            case "s1024x768":
                MAX_CATEGORY_ONE_NUM = 9;
                MAX_CATEGORY_TWO_NUM = 4;
                MAX_PRODUCT_ONE_NUM = 24;

                break;
            case "s1280x800":
                MAX_PRODUCT_ONE_NUM = 30;
                break;
            case "s1280x1024":
                MAX_PRODUCT_ONE_NUM = 45;
                break;
            case "s1360x768":
                MAX_PRODUCT_ONE_NUM = 30;
                break;
            case "s1366x768":
                MAX_PRODUCT_ONE_NUM = 30;
                break;
            case "s1440x900":
                MAX_PRODUCT_ONE_NUM = 35;
                break;
            case "s1680x1050":
                MAX_CATEGORY_ONE_NUM = 9;
                MAX_CATEGORY_TWO_NUM = 4;
                MAX_PRODUCT_ONE_NUM = 35;
                break;
        }
        cateApp = CateAppManager.getInstance();
        cateSM = CateSerializableManager.getInstance();
        db = cateApp.getCateTableManager();

        // Matches the screen-mode button style to the stage's current full-screen state.
        fullScreen(MXStateManager.findMainStage().isFullScreen());

        // First-level click handler: it clears the search, shows the second row and its paging
        // buttons only when the category has a children list (any non-null list, even an empty
        // one), and then loads either the sub-categories or the products directly.
        categoryOneFlowManager = MXSelectedCellManager.createInstance(flowCategoryOne, "flowcell/category_flow_cell", (node, data) -> {
            tfSearch.clear();
            ProductCategoryData categoryData = data;

            boolean isFlowShow = categoryData.getChildren() != null;
        /*二级菜品是否显示*/
            flowCategoryTwo.setVisible(isFlowShow);
            flowCategoryTwo.setManaged(isFlowShow);

        /*二级翻页是否显示*/
            btnCategoryTwoUp.setVisible(isFlowShow);
            btnCategoryTwoUp.setManaged(isFlowShow);
            btnCategoryTwoDown.setVisible(isFlowShow);
            btnCategoryTwoDown.setManaged(isFlowShow);

            // Clearing the second-level selection first matters because initProduct prefers a
            // second-level selection over the first level; a stale one would keep showing the old
            // category's products.
            categoryTwoFlowManager.clear();
            flowCategoryTwoController.init();
            if (isFlowShow) {
                initCategoryTwoData();
            } else {
                initProduct();
            }
        });
        flowCategoryOneController = new PageController(categoryOneFlowManager, btnCategoryOneUp, btnCategoryOneDown);
        categoryOneFlowManager.setPageSize(MAX_CATEGORY_ONE_NUM);

        // Clicking a sub-category clears the search so initProduct uses the category branch rather
        // than the text branch.
        categoryTwoFlowManager = MXSelectedCellManager.createInstance(flowCategoryTwo, "flowcell/category_flow_cell", (node, data) -> {
            tfSearch.clear();
            initProduct();
        });
        flowCategoryTwoController = new PageController(categoryTwoFlowManager, btnCategoryTwoUp, btnCategoryTwoDown);
        categoryTwoFlowManager.setPageSize(MAX_CATEGORY_TWO_NUM);

        // Each product cell node carries its PayEatProductCellController as userData, which is how
        // the click recovers the product it shows.
        productFlowManager = new MXPaneCellManager<>(flowProduct, "flowcell/pay_eat_product_flow_cell", event -> {
            ProductData productData = ((PayEatProductCellController) ((Node) event.getSource()).getUserData()).getData();
            clickProduct(productData);
        });
        flowProductController = new PageController(productFlowManager, btnProductUp, btnProductDown);
        productFlowManager.setPageSize(MAX_PRODUCT_ONE_NUM);

        // List cell click: it moves the check mark to the clicked line, mirrors the selection on
        // the customer display, and opens the package editor for package lines or the weight
        // editor for weight-priced lines.
        lvOrderInfo.setCellFactory(MXListCell.forListView(OrderDetailData.class, "listcell/order_info_list_cell", event -> {
            if (lvOrderInfo.getSelectionModel().getSelectedItem() != null) {//设置当前选择的订单
                OrderDetailData orderDetailData = lvOrderInfo.getSelectionModel().getSelectedItem();
                if (orderDetailData == null) return;
                if (curOrderDetailData != null)
                    curOrderDetailData.setCheck(false);
                curOrderDetailData = orderDetailData;
                curOrderDetailData.setCheck(true);
                lvOrderInfo.refresh();
                // getTrueSelect maps the line to a position for the customer display; -1 means no
                // match, and the display is then left alone.
                int pos = cateApp.getRestaurantWorker().getTrueSelect(curOrderDetailData, new ArrayList<>(), lvOrderInfo.getItems());
                if (pos != -1) {
                    cateApp.getRestaurantWorker().dualPanelSelect(pos);
                }
                if (curOrderDetailData.getIsPackage() == MixunTableData.TRUE) {//加购套餐菜品
                    onPackage();
                } else if (curOrderDetailData.getProductType() == ApplicationConfig.PRODUCT_TYPE_WEIGHT_PRICE) {
                    //弹出称重商品的修改重量弹框
                    if (weighInfoController == null || !weighInfoController.isShowing()) {
                        weighInfoController = CateDialogHelper.showDialog(EditWeighInfoController.class);
                    }
                    // The confirm only repaints the list; totals are not recomputed here.
                    weighInfoController.setOrderDetailData(curOrderDetailData).setEditWeightInfoListener(new EditWeighInfoController.EditWeightInfoListener() {
                        @Override
                        public void onConfrim() {
                            lvOrderInfo.refresh();
                        }
                    });
                }
            }
        }));

        initCategoryOneData();
        // initOrderInfo makes the list visible; it is hidden again right after, so a hidden list
        // marks a screen with no real lines yet.
        initOrderInfo();
        lvOrderInfo.setVisible(false);
        // A blank OrderDetailData is queued through runLater as a placeholder.
        // afterCreateOrderDetail, onCheckout, onEntryOrder and onTakeOrder test isVisible() to
        // treat that placeholder as an empty list.
        if (curOrderInfoData == null || curOrderInfoData.getOrderDetailDatas().size() == 0) {//先放入一条空数据
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    OrderDetailData data = new OrderDetailData();
                    lvOrderInfo.getItems().add(data);
                    lvOrderInfo.setVisible(false);
                }
            });
        } else {
            lvOrderInfo.setVisible(true);
        }
    }

    @Override
    protected void onStartRepeat() {
        super.onStartRepeat();
        tfSearch.requestFocus();
        tfSearch.selectEnd();
        if (cateSM.isNeedRefreshPayEatMain()) {
            refreshTakeNum();
        }
    }

    @Override
    protected void onControl() {
        super.onControl();
        // A category table change rebuilds the first row only; the second row and product grid
        // refresh on the next click.
        addObservable(db.getProductCategoryTable().getTableObservable(), (objects) -> {
            initCategoryOneData();
        });
        addObservable(db.getProductTable().getTableObservable(), (objects) -> {
            syncProduct(objects);
        });
        addObservable(cateApp.getCateTableManager().getOrderInfoTable().getTableObservable(), (objects) -> {
            syncOrderInfoData(objects);
        });
        //搜索相关
        tfSearch.focusedProperty().addListener((ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) -> {
            try {
                if (!newValue) {
                    tfSearch.requestFocus();
                    tfSearch.selectEnd();
                }
            } catch (Exception e) {
            }
        });
        // Toggling auto-order adds or removes the scan filter, stores the choice under
        // "scan_auto_order" in the user config, and clears any typed text so the grid returns to
        // category mode.
        cbScanAutoOrder.selectedProperty().addListener((ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) -> {
            if (newValue) {//扫码自动录单
                tfSearch.addEventFilter(InputEvent.ANY, eventHandler);
            } else {
                tfSearch.removeEventFilter(InputEvent.ANY, eventHandler);
            }
            CateXmlConfig.getUserConfig().setValue("scan_auto_order", newValue).saveConfig();
            if (!tfSearch.getText().trim().isEmpty()) {
                tfSearch.clear();
                initProduct();
            }
        });
        // Every text change reloads the product grid, including the clear() calls made after
        // adding a line.
        tfSearch.textProperty().addListener((ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
            try {
                initProduct();
            } catch (Exception ignored) {
            }
        });
        // Enter adds the product only when the search leaves exactly one match and auto-order is
        // off; with auto-order on, the scan filter handles input instead.
        tfSearch.setOnKeyPressed(event -> {
            KeyEvent keyEvent = event;
            if (keyEvent.getCode() == KeyCode.ENTER) {
                if (!tfSearch.getText().trim().isEmpty()) {
                    if (productFlowManager.getDatas().size() == 1 && !cbScanAutoOrder.isSelected()) {
                        ProductData productData = productFlowManager.getDatas().get(0);
                        if (productData != null) {
                            clickProduct(productData);
                            tfSearch.clear();
                        }
                    }
                }
            }
        });
    }

    private void updateCurOrderDetialList(List<ProductData> newProductList) {
    }

    /**
     * Recomputes the pickup-number label for a new order only; an existing order keeps its own
     * serial number. The refresh flag is reset in either case.
     */
    private void refreshTakeNum() {
        if (curOrderInfoData == null) {
            try {
                WorkRecordData workRecordData = cateSM.getWorkRecordData();
                boolean checkedTakeOutNumber = CateXmlConfig.getUserConfig().getBoolean("switch_take_number_starting",false);
                String numberDefault = CateXmlConfig.getUserConfig().getString("take_number_starting","0");
                // Number = eat-in orders on the current work record + 1, plus the configured start
                // when that switch is on; e.g. 7 orders and a start of 100 give 108, shown as
                // "取餐号:0108". Without a work record the count part is 1.
                int num = 1;
                if (workRecordData != null){
                    num = db.getOrderInfoTable().getDataEatinCountOndutyByWorkRecordId(String.valueOf(workRecordData.getId())) +1;
                }
                if (checkedTakeOutNumber){
                    num += Integer.valueOf(numberDefault);
                }
                lbDailySerialNumber.setText(String.format("取餐号:%04d",num));
            } catch (Exception e) {
                lbDailySerialNumber.setText(String.format("取餐号:%04d", 1));
            }
        }
        cateSM.setNeedRefreshPayEatMain(false);
    }

    /**
     * 初始订单信息的显示（呼出订单单据）
     */
    private void initOrderInfo() {
        if (!lvOrderInfo.isVisible())
            lvOrderInfo.setVisible(true);
        curOrderDetailData = null;
        isTakeAway = 0;
        lvOrderInfo.getItems().clear();
        if (curOrderInfoData != null) {//显示当前下单信息
            isTakeAway = curOrderInfoData.getIsTakeAway();
            lbDailySerialNumber.setText(String.format("取餐号:%s", curOrderInfoData.getDailySerialNumber()));
            lbOrderTime.setText(String.format("时间:%s", MXUtilsDateTime.date2String(curOrderInfoData.getCreateTime().getTime(), "yyyy-MM-dd HH:mm:ss")));
            curTableData = cateSM.findSubbranchTableData(curOrderInfoData.getTableId());
            try {
                // Lines are shown in their natural sort order; a failing sort is ignored and the
                // stored order is kept.
                Collections.sort(curOrderInfoData.getOrderDetailDatas());
            } catch (Exception e) {
            }
            for (OrderDetailData orderDetailData : curOrderInfoData.getOrderDetailDatas()) {
                if (orderDetailData == null) continue;
                // Lines with a count of 0 are skipped, which hides saved lines that onDelete or
                // onMinus zeroed out.
                if (orderDetailData.getCount() > 0)
                    lvOrderInfo.getItems().add(orderDetailData);
            }
        } else {//当前为新单
            //计算取餐号
            try {
                WorkRecordData workRecordData = cateSM.getWorkRecordData();
                boolean checkedTakeOutNumber = CateXmlConfig.getUserConfig().getBoolean("switch_take_number_starting",false);
                String numberDefault = CateXmlConfig.getUserConfig().getString("take_number_starting","0");
                int num = 1;
                if (workRecordData != null){
                    num = db.getOrderInfoTable().getDataEatinCountOndutyByWorkRecordId(String.valueOf(workRecordData.getId())) +1;
                }
                if (checkedTakeOutNumber){
                    num += Integer.valueOf(numberDefault);
                }
                lbDailySerialNumber.setText(String.format("取餐号:%04d",num));
            } catch (Exception e) {
                lbDailySerialNumber.setText(String.format("取餐号:%04d", 1));
            }
            lbOrderTime.setText(String.format("时间:%s", MXUtilsDateTime.date2String(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss")));
            curTableData = null;
            isTakeAway = 0;
        }
        // Refreshes the take-away icon for the flag just restored, then the totals and customer
        // display.
        takeAwayInfo();
        setBottom();
    }

    /**
     * Rebuilds the list after the saved order changes while keeping lines not yet submitted
     * (orderId 0). Saved lines come first in sorted order; unsubmitted lines are appended after
     * them.
     */
    private void refreshList() {
        /*保留未下单菜品信息*/
        ArrayList<OrderDetailData> unSubmintOrderDetails = new ArrayList<>();
        for (OrderDetailData orderDetailData : lvOrderInfo.getItems()) {
            if (orderDetailData == null) continue;
            if (orderDetailData.getOrderId() == 0) {
                unSubmintOrderDetails.add(orderDetailData);
            }
        }
        /*将菜品信息按照顺序排列*/
        lvOrderInfo.getItems().clear();
        if (curOrderInfoData != null) {
            try {
                Collections.sort(curOrderInfoData.getOrderDetailDatas());
            } catch (Exception e) {
            }
            for (OrderDetailData orderDetailData : curOrderInfoData.getOrderDetailDatas()) {
                if (orderDetailData != null) {
                    if (orderDetailData.getCount() > 0) {
                        // The saved objects are fresh instances, so the selection is re-pointed to
                        // the new object with the same id and keeps its check state.
                        if (curOrderDetailData != null && curOrderDetailData.getId() == orderDetailData.getId()) {
                            orderDetailData.setCheck(curOrderDetailData.isCheck());
                            curOrderDetailData = orderDetailData;
                        }
                        lvOrderInfo.getItems().add(orderDetailData);
                    }
                }
            }
        }
        lvOrderInfo.getItems().addAll(unSubmintOrderDetails);
        // Drops a selection whose object is no longer shown, so later actions cannot edit a line
        // that has left the list.
        if (curOrderDetailData != null && !lvOrderInfo.getItems().contains(curOrderDetailData))
            curOrderDetailData = null;
        lvOrderInfo.refresh();

        setBottom();
    }

    /**
     * 初始一级分类标签
     */
    private void initCategoryOneData() {
        ArrayList<ProductCategoryData> datas = cateSM.getProductCategoryDataStandard("eatIn");
        Collections.sort(datas);
        categoryOneFlowManager.initDatas(datas);
        flowCategoryOneController.initNotHide();
    }

    /**
     * 二级分类标签
     */
    private void initCategoryTwoData() {
        // Nothing to load without a selected first-level category that has children.
        if (categoryOneFlowManager.getSelectedData() == null || categoryOneFlowManager.getSelectedData().getChildren() == null)
            return;
        ArrayList<ProductCategoryData> datas = new ArrayList<>();
        // Child ids are resolved through the category map; unknown ids and categories not enabled
        // for eatIn are skipped.
        for (Long id : categoryOneFlowManager.getSelectedData().getChildren()) {
            ProductCategoryData categoryData = cateSM.getProductCategoryDataMap().get(id);
            if (categoryData != null) {
                if (categoryData.getModuleList() != null && categoryData.getModuleList().contains("eatIn")) {
                    datas.add(categoryData);
                }
            }
        }
        Collections.sort(datas);
        categoryTwoFlowManager.initDatas(datas);
        flowCategoryTwoController.init();
    }

    /**
     * 商品相关
     */
    private void initProduct() {
        // Paging buttons are hidden up front and left to flowProductController.init() below.
        btnProductUp.setManaged(false);
        btnProductUp.setVisible(false);
        btnProductDown.setManaged(false);
        btnProductDown.setVisible(false);
        ArrayList<ProductData> productDatas = new ArrayList<>();
        // The test uses the untrimmed text, so text of only spaces takes this branch and searches
        // for the trimmed empty string.
        if (!tfSearch.getText().isEmpty()) {
            ArrayList<ProductData> datas = CateAppManager.getInstance().getCateTableManager().getProductTable().findDataBySearch(tfSearch.getText().trim());
            for (ProductData productData : datas) {
                // Search hits are re-resolved through the cached product data and kept only when
                // cached, not unshelved and sold in eatIn.
                ProductData product = CateSerializableManager.getInstance().findProductData(productData.getId());
                if (product == null) continue;
                if (product.getStatus() == ProductData.STATUS_UNSHELVE) continue;
                if (!productDatas.contains(product)) {
                    /*有该销售渠道的商品进行显示*/
                    if (product.getModuleList() != null && product.getModuleList().contains("eatIn")) {
                        productDatas.add(product);
                    }
                }
            }
        } else {
            ProductCategoryData productCategoryData = null;
            // A selected sub-category wins over the first-level selection.
            if (categoryTwoFlowManager.getSelectedData() != null) {
                productCategoryData = categoryTwoFlowManager.getSelectedData();
            } else {
                productCategoryData = categoryOneFlowManager.getSelectedData();
            }
            ArrayList<ProductData> list = null;
            if (productCategoryData != null)
                list = CateSerializableManager.getInstance().findProductList(productCategoryData.getId(), "eatIn");
            if (list != null && productCategoryData != null) {
                for (ProductData productData : CateSerializableManager.getInstance().findProductList(productCategoryData.getId(), "eatIn")) {
                    if (productData == null) continue;
                    if (productData.getStatus() == ProductData.STATUS_UNSHELVE) continue;
                    if (!productDatas.contains(productData)) {
                        productDatas.add(productData);
                    }
                }
            }
        }
        if (productDatas != null) {
            // Products are sorted, then shown starting at the first page.
            Collections.sort(productDatas);
            productFlowManager.initDatas(productDatas);
            flowProductController.init();
        }
    }

    private void syncProduct(List<ProductData> list) {
        // Product table changes rebuild the visible grid, so changes such as unshelving show
        // immediately.
        initProduct();
        updateCurOrderDetialList(list);
    }

    /**
     * 点击具体的商品
     *
     * @param productData
     */
    private static void clickProduct(ProductData productData) {
        MainPayEatController controller = getController(MainPayEatController.class);
        if (productData.getStatus() != ProductData.STATUS_ONSELL || !CateAppManager.getInstance().getRestaurantWorker().productOfferTime(productData))
            return;
        switch (productData.getType()) {
            case ApplicationConfig.PRODUCT_TYPE_TEMP_PRICE:
                CateDialogHelper.showDialog(InputProductTimePriceController.class)
                        .setProduct(productData, "eatIn")
                        .setConfirmListener((orderDetailData) -> {
                            controller.afterCreateOrderDetail(orderDetailData, productData);
                        });
                break;
            case ApplicationConfig.PRODUCT_TYPE_WEIGHT_PRICE:
                CateDialogHelper.showDialog(InputWeighInfoController.class)
                        .setProduct(productData, "eatIn")
                        .setConfirmListener((orderDetailData) -> {
                            controller.afterCreateOrderDetail(orderDetailData, productData);
                        });
                break;
            case ApplicationConfig.PRODUCT_TYPE_WEIGHT_PRE://预包装称重商品
                CateDialogHelper.showDialog(InputWeighPreController.class)
                        .setProduct(productData, "eatIn")
                        .setWeighPreConfirmListener((orderDetailData) -> {
                            controller.afterCreateOrderDetail(orderDetailData, productData);
                        });
                break;
            default:
                controller.afterCreateOrderDetail(CateAppManager.getInstance().getRestaurantWorker().createOrderDetailDataByProduct(productData, "eatIn", 1), productData);
                break;
        }
    }

    /**
     * Adds a newly built line to the list after vetting package contents, selects it, and opens
     * the package editor or the property/method dialog as configured.
     */
    private void afterCreateOrderDetail(OrderDetailData orderDetailData, ProductData productData) {
        if (productData != null && productData.getIsPackage() == MixunTableData.TRUE) {//套餐中有不能售卖的菜则进行拦截
            String showMsg = "";
            // Stops at the first package item that is not on sale or outside its offer time; the
            // toast names it and says whether it is sold out ("售罄") or unshelved ("下架").
            for (OrderDetailData data : orderDetailData.getOrderDetailDatas()) {
                if (data == null || data.getProductData() == null) continue;
                if (data.getProductData().getStatus() != ProductData.STATUS_ONSELL) {//菜品状态异常
                    showMsg = String.format("套餐中【%s】已经%s", data.getProductData().getName(), data.getProductData().getStatus() == ProductData.STATUS_SELLOUT ? "售罄" : "下架");
                    break;
                } else if (!cateApp.getRestaurantWorker().productOfferTime(data.getProductData())) {//销售时间段没有供应
                    showMsg = String.format("套餐中【%s】暂无供应", data.getProductData().getName());
                    break;
                }
            }
            if (!showMsg.isEmpty()) {
                CateDialogHelper.showToastDialog(showMsg, 1);
                return;
            }
        }

        // A hidden list still holds only the placeholder, so it is cleared before the first real
        // line goes in.
        if (!lvOrderInfo.isVisible()) {
            lvOrderInfo.getItems().clear();
            lvOrderInfo.setVisible(true);
        }

        // Clearing the search triggers the text listener, so the grid returns to category mode.
        tfSearch.clear();
        if (curOrderDetailData != null)
            curOrderDetailData.setCheck(false);
        orderDetailData.setCheck(true);
        curOrderDetailData = orderDetailData;
        lvOrderInfo.getItems().add(orderDetailData);

        // Package contents are shown right after their package line.
        if (orderDetailData.getDetailDatas() != null && orderDetailData.getDetailDatas().size() > 0) {// 存在套餐项的时候直接显示在后面
            lvOrderInfo.getItems().addAll(orderDetailData.getDetailDatas());
        }
        if (productData != null && productData.getIsPackage() == MixunTableData.TRUE) {   //重置套餐选择并打开套餐编辑
            // Clears earlier choices in non-fixed groups so the package editor opens with nothing
            // preselected for this new line.
            orderDetailData.getSelectPackageIds().clear();
            if (productData.getGroupList() != null) {
                for (PackageGroupData groupData : productData.getGroupList()) {
                    if (groupData == null || groupData.getType() == ApplicationConfig.PACKAGE_GROUP_TYPE_FIXED) continue;
                    if (groupData.getDetailList() != null) {
                        for (PackageDetailData packageDetailData : groupData.getDetailList()) {
                            packageDetailData.setSelect(false);
                        }
                    }
                }
            }
            onPackage();
        } else if (CateXmlConfig.getUserConfig().getBoolean("switch_perporty_method_auto_show", false)) {
            if (CateXmlConfig.getUserConfig().getBoolean("switch_perporty_not_auto_show", false)) {
                if (productData != null && productData.getProperties() != null && productData.getProperties().size() > 0)
                    onPropertyMethod();
            } else {
                onPropertyMethod();
            }
        }
        setBottom();

        // Scrolls to the newest line; the guard skips an empty list, where the index would be -1.
        int item = lvOrderInfo.getItems().size() - 1;
        if (item > -1 && item < lvOrderInfo.getItems().size())
            lvOrderInfo.scrollTo(item);
    }

    /**
     * Updates the item count and total, showing a negative total as "0.00", and sends the list to
     * the customer display with the table name and people count, or blank and 0 without a table.
     */
    private void setBottom() {
        lbOrderCount.setText(String.format("已选商品清单(%d)", OrderInfoData.getAllCountExPackage(new ArrayList<>(lvOrderInfo.getItems()))));
        BigDecimal amount = OrderInfoData.getAllAmountWithPrivilege(new ArrayList<>(lvOrderInfo.getItems()));
        lbOrderAmount.setText(String.format("￥%s", amount.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? "0.00" : MXUtilsBigDecimal.bigDecimal2String_2(amount)));
        //双屏异显
        if (curTableData == null) {
            cateApp.getRestaurantWorker().dualPanelOrder(null, "", 0, lvOrderInfo.getItems());
        } else {
            cateApp.getRestaurantWorker().dualPanelOrder(null, curTableData.getTableName(), curTableData.getPeopleCount(), lvOrderInfo.getItems());
        }
    }

    /**
     * 套餐编辑
     */
    private void onPackage() {
        if (curOrderDetailData == null) return;
        if (curOrderDetailData.getIsPackage() == MixunTableData.TRUE) {
            if (curOrderDetailData.getId() != 0) {//已保存的套餐修改需重新下单
                CateDialogHelper.showConfirmDialog("已挂单套餐商品修改即为重新下单，是否继续?", new ConfirmController.ConfirmListener() {
                    @Override
                    public void onSubmit() {
                        ProductData productData = curOrderDetailData.getProductData();
                        if (productData != null) {
                            // The count is read before it is zeroed, because it sizes both the
                            // rebuilt line and the negative delta; e.g. a package of 2 is rebuilt
                            // with 2 and sent as -2.
                            int productCount = curOrderDetailData.getCount();
                            curOrderDetailData.setCount(0);
                            curOrderDetailData.setIsDelete(MixunTableData.TRUE);
                            for (OrderDetailData data : curOrderDetailData.getOrderDetailDatas()) {
                                data.setIsDelete(MixunTableData.TRUE);
                            }
                            // The rebuilt line waits in curOrderDetailDataTemp until
                            // syncOrderInfoData reloads the order and appends it.
                            curOrderDetailDataTemp = cateApp.getRestaurantWorker().createOrderDetailDataByProduct(productData, "eatIn", productCount);
                            cateApp.getRestaurantWorker().payEatOrderDetailOperation(curOrderInfoData, curOrderDetailData, ApplicationConfig.PAY_EAT_OPERATION_TYPE_NORMAL, -productCount);
                        }
                    }
                });
            } else {
                CateDialogHelper.showDialog(PackageManageController.class).setProductDetails(curOrderDetailData, false)
                        .setPackageManageListener(new PackageManageController.PackageManageListener() {
                            @Override
                            public void onConfrim() {
                                lvOrderInfo.refresh();
                                setBottom();
                            }
                        });
            }
        }
    }

    @FXML
    public void onClearOrder() {
        if (lvOrderInfo.getItems().size() == 0) {
            CateDialogHelper.showToastDialog("当前列表没有商品，不能清空", 1);
            return;
        }
        CateDialogHelper.showConfirmDialog("确定要清空列表？", () -> {
            ArrayList<OrderDetailData> deleteOrderDetails = new ArrayList<>();
            for (OrderDetailData orderDetailData : lvOrderInfo.getItems()) {
                if (orderDetailData == null || orderDetailData.getId() == 0) continue;
                orderDetailData.setIsDelete(MixunTableData.TRUE);
                deleteOrderDetails.add(orderDetailData);
            }
            lvOrderInfo.getItems().clear();
            curOrderDetailData = null;
            if (deleteOrderDetails.size() > 0) {
                cateApp.getRestaurantWorker().payEatClearList(curOrderInfoData, deleteOrderDetails);
            }
            setBottom();
        });
    }

    @FXML
    public void onCheckout() {
        if (!lvOrderInfo.isVisible() || lvOrderInfo.getItems().size() == 0) {
            CateDialogHelper.showToastDialog("当前列表没有商品，不能收银!", 1);
            return;
        }
        // A vetoed submit stops checkout; the list is left as it was.
        if (submitOrder()) {
            if (cateApp.getRestaurantWorker().isOrderHasCheckouted(curOrderInfoData)) {
                CateDialogHelper.showToastDialog("当前订单已经结账了！！！", 1);
                return;
            }
            // Checkout depends on cateSM holding a current order at index 0 after submission.
            if (cateSM.getCurOrderInfoDatas().size() == 0 || cateSM.getCurOrderInfoDatas().get(0) == null) {
                CateDialogHelper.showToastDialog("订单数据异常，请检查订单数据", 1);
                return;
            }
            // Clears the serializable manager's current order and raises the checkout refresh flag
            // before the dialog opens; the dialog's refresh callback rebuilds this list.
            cateSM.setCurrOrderInfoData(null);
            cateSM.setNeedRefreshCheckout(true);
            try {
                CateDialogHelper.showDialog(PayEatCheckoutController.class)
                        .setPayEatCheckoutListener(new PayEatCheckoutController.PayEatCheckoutListener() {
                            @Override
                            public void onRefresh() {
                                refreshList();
                            }
                        });
            } catch (Exception e) {
            }
        }
    }

    @FXML
    public void onEntryOrder() {
        if (!lvOrderInfo.isVisible() || lvOrderInfo.getItems().size() == 0) {
            CateDialogHelper.showToastDialog("当前列表没有商品，不能挂单!", 1);
            return;
        }
        CateDialogHelper.showConfirmDialog("当前商品列表进行挂单保存吗？", () -> {
            if (submitOrder()) {
                curOrderInfoData = null;
                initOrderInfo();
            }
        });
    }

    /**
     * Sends unsubmitted lines to the worker and stores the order it returns as curOrderInfoData.
     * Returns false only when isExistExceptionOrderDetail vetoes the pending lines, in which case
     * the list is left untouched.
     */
    private boolean submitOrder() {
        ArrayList<OrderDetailData> unSubmitOrderDetails = new ArrayList<>();
        for (OrderDetailData orderDetailData : lvOrderInfo.getItems()) {
            if (orderDetailData == null) continue;
            if (orderDetailData.getOrderId() == 0) {
                unSubmitOrderDetails.add(orderDetailData);
            }
        }
        if (unSubmitOrderDetails.size() > 0) {      //有待提交的菜品信息
            boolean needCancelOrder = cateApp.getRestaurantWorker().isExistExceptionOrderDetail(FXCollections.observableArrayList(unSubmitOrderDetails));
            if (needCancelOrder) {
                return false;
            }
            // The list is cleared only when there are pending lines; callers reset or rebuild it
            // afterwards.
            lvOrderInfo.getItems().clear();
        }
        // fastOrderSubmit still runs when nothing is pending, with an empty combined list, so an
        // existing order's table and take-away data are resent.
        ArrayList<OrderDetailData> orderDetailDataArrayList = cateApp.getRestaurantWorker().combineOrderDetailList4Order(unSubmitOrderDetails);

        if (curTableData != null) {
            // The table's people count is passed when a table is chosen, otherwise 0, along with
            // the current staff id and the take-away flag.
            curOrderInfoData = cateApp.getRestaurantWorker().fastOrderSubmit(curOrderInfoData, true
                    , orderDetailDataArrayList, curTableData.getPeopleCount(), curTableData, cateSM.getCurStaffAccountData().getId(), 2, true, isTakeAway);
        } else {
            curOrderInfoData = cateApp.getRestaurantWorker().fastOrderSubmit(curOrderInfoData, true
                    , orderDetailDataArrayList, 0, curTableData, cateSM.getCurStaffAccountData().getId(), 2, true, isTakeAway);
        }
        return true;
    }

    @FXML
    public void onTake() {
        isTakeAway = isTakeAway == MixunTableData.TRUE ? 0 : 1;
        takeAwayInfo();
    }

    /**
     * Shows the take-away icon on the button when the flag is set and removes it otherwise.
     */
    private void takeAwayInfo() {
        if (isTakeAway == MixunTableData.TRUE) {
            btnTake.setGraphic(new ImageView(MXResourcesManager.getDataImage("take_out_new_white_icon.png")));
        } else {
            btnTake.setGraphic(null);
        }
    }

    @FXML
    public void onAdd() {
        if (curOrderDetailData != null) {
            if (curOrderDetailData.getOrderId() == 0) {
                curOrderDetailData.plusCount();
                lvOrderInfo.refresh();
                setBottom();
            } else {
                curOrderDetailData.plusCount();
                cateApp.getRestaurantWorker().payEatOrderDetailOperation(curOrderInfoData, curOrderDetailData, ApplicationConfig.PAY_EAT_OPERATION_TYPE_NORMAL, 1);
            }
        } else {
            CateDialogHelper.showToastDialog("请选择菜品", 1);
        }
    }

    @FXML
    public void onMinus() {
        if (curOrderDetailData != null) {
            if (curOrderDetailData.getOrderId() == 0) {
                if (curOrderDetailData.getCount() > 0) {
                    curOrderDetailData.minusCount();
                    if (curOrderDetailData.getCount() <= 0) {
                        lvOrderInfo.getItems().remove(curOrderDetailData);
                        curOrderDetailData = null;
                    }
                    lvOrderInfo.refresh();
                    setBottom();
                }
            } else {
                if (curOrderDetailData.getCount() > 0) {
                    curOrderDetailData.minusCount();
                    cateApp.getRestaurantWorker().payEatOrderDetailOperation(curOrderInfoData, curOrderDetailData, ApplicationConfig.PAY_EAT_OPERATION_TYPE_NORMAL, -1);
                }
            }
        } else {
            CateDialogHelper.showToastDialog("请选择菜品", 1);
        }
    }

    @FXML
    public void onChangeCount() {
        if (curOrderDetailData != null) {
            CateDialogHelper.showDialog(CountController.class).setType(CountController.COUNT_TYPE_CHANGE_COUNT, "修改数量", "商品数量:", "")
                    .setConfirmListener(new CountController.CountConfirmListener() {
                        @Override
                        public void onConfirm(int count) {
                            if (curOrderDetailData.getOrderId() == 0) {
                                curOrderDetailData.setCount(count);
                                lvOrderInfo.refresh();
                                setBottom();
                            } else {
                                int balanceCount = count - curOrderDetailData.getCount();
                                curOrderDetailData.setCount(count);
                                cateApp.getRestaurantWorker().payEatOrderDetailOperation(curOrderInfoData, curOrderDetailData, ApplicationConfig.PAY_EAT_OPERATION_TYPE_NORMAL, balanceCount);
                            }
                        }
                    });
        } else {
            CateDialogHelper.showToastDialog("请选择菜品", 1);
        }
    }

    @FXML
    public void onDelete() {
        if (curOrderDetailData != null) {
            if (curOrderDetailData.getId() == 0) {//删除
                lvOrderInfo.getItems().remove(curOrderDetailData);
                curOrderDetailData = null;
                lvOrderInfo.refresh();
                setBottom();
            } else {
                int balanceCount = curOrderDetailData.getCount();
                curOrderDetailData.setCancelCount(balanceCount);
                curOrderDetailData.setCount(0);
                curOrderDetailData.setIsDelete(MixunTableData.TRUE);
                curOrderDetailData.setIsDelete(MixunTableData.TRUE);
                cateApp.getRestaurantWorker().payEatOrderDetailOperation(curOrderInfoData, curOrderDetailData, ApplicationConfig.PAY_EAT_OPERATION_TYPE_NORMAL, -balanceCount);
            }
        } else {
            CateDialogHelper.showToastDialog("请选择菜品", 1);
        }
    }

    @FXML
    public void onPropertyMethod() {
        if (curOrderDetailData != null) {
            ProductData productData = curOrderDetailData.getProductData();
            boolean hasProperty = false;
            if (productData != null && productData.getProperties() != null && productData.getProperties().size() > 0)
                hasProperty = true;

            if (curOrderDetailData.getIsPackage() == MixunTableData.TRUE && !hasProperty) {
                CateDialogHelper.showToastDialog("该套餐没有设置规格且不能选择做法", 2);
            } else {
                ArrayList<ProductMethodData> methodDatas = cateSM.getProductMethodDatas();
                if (methodDatas.size() > 0 || hasProperty) {
                    try {
                        OrderDetailData orderDetailData = curOrderDetailData.clone();
                        if (hasProperty) {//商品规格的更新
                            // For saved lines the current choices are rebuilt from the stored
                            // rows, keeping only choices the product (or cateSM for methods) still
                            // knows; unsaved lines copy their in-memory lists.
                            if (curOrderDetailData.getId() != 0) {//已经保存到数据库的商品信息
                                ArrayList<OrderDetailPropertyData> datas = new ArrayList<>();
                                for (OrderDetailPropertyData orderDetailPropertyData : db.getOrderDetailPropertyTable().findDataByOrderDetailId(orderDetailData.getId())) {
                                    if (orderDetailPropertyData == null) continue;
                                    if (productData.findOrderDetailPropertyData(orderDetailPropertyData.getChooseId()) != null) {
                                        datas.add(productData.findOrderDetailPropertyData(orderDetailPropertyData.getChooseId()));
                                    }
                                }
                                orderDetailData.setPropertyDataList((ArrayList<OrderDetailPropertyData>) datas.clone());
                            } else {//未保存的菜品信息
                                orderDetailData.setPropertyDataList((ArrayList<OrderDetailPropertyData>) curOrderDetailData.getPropertyDataList().clone());
                            }
                        }
                        if (curOrderDetailData.getId() != 0) {//已经保存到数据库的商品信息
                            ArrayList<OrderDetailMethodData> datas = new ArrayList<>();
                            for (OrderDetailMethodData detailMethodData : db.getOrderDetailMethodTable().findDataByOrderDetailId(orderDetailData.getId())) {
                                if (detailMethodData == null) continue;
                                if (cateSM.findOrderDetailMethodData(detailMethodData.getChooseId()) != null) {
                                    datas.add(cateSM.findOrderDetailMethodData(detailMethodData.getChooseId()));
                                }
                            }
                            orderDetailData.setMethodDataList((ArrayList<OrderDetailMethodData>) datas.clone());
                        } else {//未保存的菜品信息
                            orderDetailData.setMethodDataList((ArrayList<OrderDetailMethodData>) curOrderDetailData.getMethodDataList().clone());
                        }
                        CateDialogHelper.showDialog(PropertyMethodPaneController.class)
                                .setProductDetails(PropertyMethodPaneController.TYPE_METHOD, orderDetailData)
                                .setPropertyMothedListener(new PropertyMethodPaneController.PropertyMothedListener() {
                                    @Override
                                    public void onPropertyMothedConfrim(OrderDetailData orderDetailData) {
                                        // On confirm, lists and prices are copied back. An unsaved
                                        // line is repainted locally; a saved one is sent as a
                                        // property/method operation with a 0 count delta.
                                        if (orderDetailData != null) {
                                            try {
                                                curOrderDetailData.setMethodDataList(orderDetailData.getMethodDataList());
                                                curOrderDetailData.setMethodPrice(orderDetailData.getMethodPrice());
                                                curOrderDetailData.setPropertyDataList(orderDetailData.getPropertyDataList());
                                                curOrderDetailData.setPropertyPrice(orderDetailData.getPropertyPrice());
                                                if (curOrderDetailData.getId() == 0) {
                                                    lvOrderInfo.refresh();
                                                    setBottom();
                                                } else {
                                                    cateApp.getRestaurantWorker().payEatOrderDetailOperation(curOrderInfoData, curOrderDetailData, ApplicationConfig.PAY_EAT_OPERATION_TYPE_METHOD_PROPERTY, 0);
                                                }
                                            } catch (Exception e) {
                                            }
                                        }
                                    }
                                });
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                } else {
                    CateDialogHelper.showToastDialog("该商品没有可选择的属性或做法", 2);
                }
            }
        } else {
            CateDialogHelper.showToastDialog("请选择菜品", 1);
        }
    }

    @FXML
    public void onRemark() {
        if (curOrderDetailData != null) {
            CateDialogHelper.showDialog(RemarkController.class).setRemark(curOrderDetailData.getRemark())
                    .setRemarkListener(new RemarkController.RemarkListener() {
                        @Override
                        public void onConfirm(String remark) {
                            if (remark != null && !remark.isEmpty() && curOrderDetailData != null) {
                                curOrderDetailData.setRemark(remark);
                                if (curOrderDetailData.getId() == 0) {
                                    lvOrderInfo.refresh();
                                    setBottom();
                                } else {
                                    cateApp.getRestaurantWorker().payEatOrderDetailOperation(curOrderInfoData, curOrderDetailData, ApplicationConfig.PAY_EAT_OPERATION_TYPE_NORMAL, 0);
                                }
                            }
                        }
                    });
        } else {
            CateDialogHelper.showToastDialog("请选择菜品", 1);
        }
    }

    @FXML
    public void onTempProduct() {
        if (!cateSM.getCurStaffAccountData().getPermissionList().contains("prohibit_temp_product")) {//判断是否有下该菜品的权限
            CateDialogHelper.showDialog(TempProductController.class).initData()
                    .setTempProductConfirm(new TempProductController.TempProductListener() {
                        @Override
                        public void onConfirm(OrderDetailData detailData) {
                            // The line is passed with a null product, so afterCreateOrderDetail
                            // skips the package checks.
                            afterCreateOrderDetail(detailData, null);
                        }
                    });
        } else {
            CateDialogHelper.showToastDialog("您没有下临时菜权限！", 1);
            CateDialogHelper.showDialog(PermissionVerificationController.class)
                    .initData("eatIn", "prohibit_temp_product", null)
                    .setConfirmListener(new PermissionVerificationController.PermissionListener() {
                        @Override
                        public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData recordsData) {
                            if (!staffAccountData.getPermissionList().contains("prohibit_temp_product")) {//判断是否有下该菜品的权限
                                CateDialogHelper.showDialog(TempProductController.class).initData()
                                        .setTempProductConfirm(new TempProductController.TempProductListener() {
                                            @Override
                                            public void onConfirm(OrderDetailData detailData) {
                                                afterCreateOrderDetail(detailData, null);
                                            }
                                        });
                            } else {
                                CateDialogHelper.showToastDialog("您没有下临时菜权限！", 1);
                            }
                        }
                    });
        }
    }

    @FXML
    public void onBackOrder() {
        cateApp.initRootPaneByFxmlName(PayEatBackOrderManageController.PANE_NAME);
    }

    @FXML
    public void onTakeOrder() {
        // A hidden list holds only the placeholder, so it is cleared and the empty-list path below
        // is taken.
        if (!lvOrderInfo.isVisible()) {
            lvOrderInfo.getItems().clear();
        }
        if (lvOrderInfo.getItems().size() > 0) {
            CateDialogHelper.showDialog(HangOrCancelOrderController.class).setHangOrCancelOrderListener(new HangOrCancelOrderController.HangOrCancelOrderListener() {
                @Override
                public void onConfirm(int closeType) {
                    if (closeType == HangOrCancelOrderController.ORDER_TYPE_HANG) {
                        if (submitOrder()) {
                            curOrderInfoData = null;
                            initOrderInfo();
                            takeOrder();
                        }
                    } else if (closeType == HangOrCancelOrderController.ORDER_TYPE_CANCEL) {
                        // A new or unsaved order is cancelled by clearing the list locally.
                        if (curOrderInfoData == null || curOrderInfoData.getId() == 0) {
                            lvOrderInfo.getItems().clear();
                            curOrderDetailData = null;
                            setBottom();
                        } else {
                            //判断订单已经部分支付了，则不能继续执行
                            if (!(curOrderInfoData.getTradeId() != 0 || curOrderInfoData.getPaidInfo().isEmpty())) {
                                CateDialogHelper.showToastDialog("当前订单已经部分（微信/支付宝/钱包）支付了，不能清空", 1);
                                return;
                            }
                            lvOrderInfo.getItems().clear();
                            cateApp.getRestaurantWorker().cancelOrder(curOrderInfoData, cateSM.getCurStaffAccountData());
                            cateApp.syncCurrentControl();
                            takeOrder();
                        }
                    }
                }
            });
        } else {//取单操作
            if (curOrderInfoData != null && curOrderInfoData.getId() != 0) {
                // Builds a message listing each channel with an amount above zero; e.g. 5.00 by
                // WeChat and 3.00 by Alipay give "微信支付部分金额5.00元,支付宝支付部分金额3.00元,".
                if (!curOrderInfoData.getPaidInfo().isEmpty()) {//订单存在部分支付信息
                    PaidInfoData paidInfoData = JSON.parseObject(curOrderInfoData.getPaidInfo(), PaidInfoData.class);
                    if (paidInfoData != null && paidInfoData.getPaidTradeId() != 0) {
                        StringBuilder sb = new StringBuilder();
                        if ((paidInfoData.getWxPaidAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO)) == 1) {
                            sb.append(String.format("微信支付部分金额%s元,", MXUtilsBigDecimal.bigDecimal2String_2(paidInfoData.getWxPaidAmount())));
                        }
                        if ((paidInfoData.getAliPaidAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO)) == 1) {
                            sb.append(String.format("支付宝支付部分金额%s元,", MXUtilsBigDecimal.bigDecimal2String_2(paidInfoData.getAliPaidAmount())));
                        }
                        if ((paidInfoData.getWalletPaidAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO)) == 1) {
                            sb.append(String.format("会员钱包支付部分金额%s元,", MXUtilsBigDecimal.bigDecimal2String_2(paidInfoData.getWalletPaidAmount())));
                        }
                        if ((paidInfoData.getUnionPaidAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO)) == 1) {
                            sb.append(String.format("银联在线支付部分金额%s元,", MXUtilsBigDecimal.bigDecimal2String_2(paidInfoData.getUnionPaidAmount())));
                        }
                        CateDialogHelper.showConfirmDialog(String.format("当前订单已经使用%s继续则会将部分支付的金额原路退回", sb.toString()), () -> {
                            // On confirm the paid info is cleared before cancelling, and one
                            // refund entry is recorded per positive channel under the keys wx,
                            // alipay, member_wallet and union_online against the paid trade id.
                            curOrderInfoData.setPaidInfo("");
                            cateApp.getRestaurantWorker().cancelOrder(curOrderInfoData, cateSM.getCurStaffAccountData());
                            cateApp.syncCurrentControl();
                            takeOrder();
                            //如果有金额放到退款表里
                            if ((paidInfoData.getWxPaidAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO)) == 1) {
                                cateApp.getRestaurantWorker().addPayEatPartPayRefund("wx", paidInfoData.getWxPaidAmount(), paidInfoData.getPaidTradeId());
                            }
                            if ((paidInfoData.getAliPaidAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO)) == 1) {
                                cateApp.getRestaurantWorker().addPayEatPartPayRefund("alipay", paidInfoData.getAliPaidAmount(), paidInfoData.getPaidTradeId());
                            }
                            if ((paidInfoData.getWalletPaidAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO)) == 1) {
                                cateApp.getRestaurantWorker().addPayEatPartPayRefund("member_wallet", paidInfoData.getWalletPaidAmount(), paidInfoData.getPaidTradeId());
                            }
                            if ((paidInfoData.getUnionPaidAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO)) == 1) {
                                cateApp.getRestaurantWorker().addPayEatPartPayRefund("union_online", paidInfoData.getUnionPaidAmount(), paidInfoData.getPaidTradeId());
                            }
                        });
                        // Returns so the order is not cancelled a second time below; the confirm
                        // callback already does it.
                        return;
                    }
                }
                cateApp.getRestaurantWorker().cancelOrder(curOrderInfoData, cateSM.getCurStaffAccountData());
                cateApp.syncCurrentControl();
            }
            takeOrder();
        }
    }

    /**
     * Swaps the root pane to the hang-order list; taking an order there makes it the current order
     * and redisplays it here.
     */
    private void takeOrder() {
        PayEatHangOrderManageController controller = cateApp.initRootPaneByFxmlName(PayEatHangOrderManageController.PANE_NAME);
        controller.setHangOrderTakeListener(new PayEatHangOrderManageController.HangOrderTakeListener() {
            @Override
            public void onTake(OrderInfoData orderInfoData) {
                curOrderInfoData = orderInfoData;
                initOrderInfo();
            }
        });
    }

    @FXML
    public void onOrderManage() {
        cateApp.initRootPaneByFxmlName(PayEatOrderManageController.PANE_NAME);
    }

    /**
     * 换桌更新
     */
    @FXML
    public void onTable() {
        CateDialogHelper.showDialog(OrderUpdateInfoController.class).initData()
                .setOrderUpdateInfoListener(new OrderUpdateInfoController.OrderUpdateInfoListener() {
                    @Override
                    public void setConfirm(SubbranchTableData tableData) {
                        if (tableData != null) {
                            cateSM.setCurSubbranchTableId(tableData.getId());
                            curTableData = tableData;
                            if (curOrderInfoData != null) {
                                curOrderInfoData.setTableId(tableData.getId());
                                curOrderInfoData.setPeopleCount(tableData.getPeopleCount());
                                curOrderInfoData.setTableName(tableData.getTableName());
                                curOrderInfoData.setSubbranchFloorId(tableData.getFloorId());
                            }
                        }
                    }
                });
    }

    @FXML
    public void onMore() {
        if (curOrderDetailData == null) {
            CateDialogHelper.showToastDialog("请选择菜品！", 1);
            return;
        }
        CateDialogHelper.showDialog(MoreFunctionController.class)
                .setMoreFunctionLitener(new MoreFunctionController.MoreFunctionLitener() {
                    @Override
                    public void onConfirm(int function, StaffAccountData staffAccountData, StaffAuthorizationRecordsData recordsData) {
                        if (staffAccountData == null) return;
                        if (function == MoreFunctionController.FUNCTION_DISCOUNT) {
                            discount(staffAccountData, recordsData);
                        } else if (function == MoreFunctionController.FUNCTION_COUPON) {
                            privilege(staffAccountData, recordsData);
                        } else if (function == MoreFunctionController.FUNCTION_GIVE) {
                            give(recordsData);
                        } else if (function == MoreFunctionController.FUNCTION_CHANGE_PRICE) {
                            changePrice(recordsData);
                        }
                    }
                });
    }

    /**
     * 折扣
     */
    private void discount(StaffAccountData staffAccountData, StaffAuthorizationRecordsData recordsData) {
        if (curOrderDetailData == null) {
            CateDialogHelper.showToastDialog("请选择菜品！", 1);
            return;
        }
        if (curOrderDetailData.getCouponType() == 2) {
            CateDialogHelper.showToastDialog("已赠送的商品不能打折！", 1);
            return;
        }
        if (curOrderDetailData.getProductType() == ApplicationConfig.PRODUCT_TYPE_TEMP_PRICE) {
            CateDialogHelper.showToastDialog("临时价商品不能打折！", 1);
            return;
        }
        if (curOrderDetailData.getIsSelfDiscount() == MixunTableData.FALSE) {
            CateDialogHelper.showToastDialog("该商品不可以设置单品折扣", 1);
            return;
        }
        CateDialogHelper.showDialog(CountController.class).setType(CountController.COUNT_TYPE_DISCOUNT, "原价折扣", "请输入折扣(1-100):", "%")
                .setStaffAccount(staffAccountData).setConfirmListener(new CountController.CountConfirmListener() {
            @Override
            public void onConfirm(int count) {
                // Input is a percent, converted to two decimals with half-up rounding; e.g. 85
                // becomes 0.85. Values above 100 are rejected.
                if (count <= 100) {
                    BigDecimal discount = curOrderDetailData.getBaseDiscount();
                    BigDecimal discountTemp = MXUtilsBigDecimal.getBigDecimal(String.valueOf(count))
                            .divide(MXUtilsBigDecimal.getBigDecimal("100"), 2, BigDecimal.ROUND_HALF_UP);
                    curOrderDetailData.setBaseDiscount(discountTemp);
                    //进行判断，如果当前操作有问题
                    if (curOrderDetailData.getAmountWithPrivilege().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) < 0) {
                        curOrderDetailData.setBaseDiscount(discount);
                        CateDialogHelper.showToastDialog("当前菜品折扣不正确，请重新输入！", 1);
                    } else {
                        // For an unsaved line the authorization record is attached to the line;
                        // for a saved line it is stored with the line's order id after the worker
                        // update.
                        curOrderDetailData.setIsHandChanged(MixunTableData.TRUE);
                        if (curOrderDetailData.getId() == 0) {
                            if (recordsData != null) {
                                curOrderDetailData.updateAuthorizationRecordsDatas(recordsData);
                            }
                            lvOrderInfo.refresh();
                            setBottom();
                        } else {
                            cateApp.getRestaurantWorker().payEatOrderDetailOperation(curOrderInfoData, curOrderDetailData, ApplicationConfig.PAY_EAT_OPERATION_TYPE_NORMAL, 0);
                            if (recordsData != null) {
                                recordsData.setOrderId(curOrderDetailData.getOrderId());
                                cateApp.getRestaurantWorker().addStaffAuthorizationRecords(recordsData);
                            }
                        }
                    }
                } else {
                    CateDialogHelper.showToastDialog("商品折扣设置数据异常！", 1);
                }
            }
        });
    }

    /**
     * 优惠
     */
    private void privilege(StaffAccountData staffAccountData, StaffAuthorizationRecordsData recordsData) {
        if (curOrderDetailData == null) {
            CateDialogHelper.showToastDialog("请选择菜品！", 1);
            return;
        } else if (curOrderDetailData.getCouponType() == 2) {
            CateDialogHelper.showToastDialog("已赠送的商品不能优惠！", 1);
            return;
        } else if (curOrderDetailData.getProductType() == ApplicationConfig.PRODUCT_TYPE_TEMP_PRICE) {
            CateDialogHelper.showToastDialog("临时价商品不能优惠！", 1);
            return;
        }
        CateDialogHelper.showDialog(BigDecimalController.class).setType(BigDecimalController.BIGDECIMAL_TYPE_COUPON, "原价折扣", "请输入优惠金额:", "元")
                .setStaffAccount(staffAccountData)
                .setBigDecimalListener(new BigDecimalController.BigDecimalListener() {
                    @Override
                    public void onConfirm(String price) {
                        BigDecimal baseCoupon = curOrderDetailData.getBaseCoupon();
                        curOrderDetailData.setBaseCoupon(MXUtilsBigDecimal.getBigDecimal(price));
                        //进行判断，如果当前操作有问题
                        if (curOrderDetailData.getAmountWithPrivilege().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) < 0) {
                            curOrderDetailData.setBaseCoupon(baseCoupon);
                            CateDialogHelper.showToastDialog("当前菜品优惠设置不正确，请重新输入！", 1);
                        } else {
                            curOrderDetailData.setIsHandChanged(MixunTableData.TRUE);
                            if (curOrderDetailData.getId() == 0) {
                                if (recordsData != null) {
                                    curOrderDetailData.updateAuthorizationRecordsDatas(recordsData);
                                }
                                lvOrderInfo.refresh();
                                setBottom();
                            } else {
                                cateApp.getRestaurantWorker().payEatOrderDetailOperation(curOrderInfoData, curOrderDetailData, ApplicationConfig.PAY_EAT_OPERATION_TYPE_NORMAL, 0);
                                if (recordsData != null) {
                                    recordsData.setOrderId(curOrderDetailData.getOrderId());
                                    cateApp.getRestaurantWorker().addStaffAuthorizationRecords(recordsData);
                                }
                            }
                        }
                    }
                });

    }

    /**
     * 赠送
     */
    private void give(StaffAuthorizationRecordsData recordsData) {
        if (curOrderDetailData == null) {
            CateDialogHelper.showToastDialog("请选择菜品！", 1);
            return;
        }
        if (curOrderDetailData.getIsSelfGift() == MixunTableData.FALSE) {
            CateDialogHelper.showToastDialog("该商品不参与单品赠送", 1);
            return;
        }
        if (curOrderDetailData.getCouponType() == 2) {
            CateDialogHelper.showToastDialog("已赠送的商品不能重复赠送！", 1);
        } else {
            CateDialogHelper.showDialog(ProductGiveDialogController.class)
                    .setProductGiveListener(new ProductGiveDialogController.productGiveListener() {
                        @Override
                        public void setProductGive(int count, DictReasonData dictReasonData) {
                            StaffAccountData staffAccountData = cateSM.getCurStaffAccountData();
                            OrderInfoData order = null;
                            if (cateApp.getRestaurantWorker().isOverMaxGiftCount(count, staffAccountData, order, new ArrayList<>(lvOrderInfo.getItems()))) {
                                CateDialogHelper.showToastDialog(String.format("赠送失败！当前订单赠送总数超过您的最大赠送数量:%s", staffAccountData.getMaxGiftCount()), 2);
                            } else {
                                if (count > 0 && count <= curOrderDetailData.getCount()) {
                                    try {
                                        // An unsaved line is split by cloning: giving 2 of 5
                                        // leaves 3 on the original and puts 2 on a gift copy,
                                        // while giving all 5 replaces the line and clears the
                                        // selection.
                                        if (curOrderDetailData.getId() == 0) {//赠送未提交单做处理
                                            OrderDetailData giveOrderDetailData = curOrderDetailData.clone();
                                            giveOrderDetailData.setUserId(staffAccountData.getId());
                                            //扣减赠送数量
                                            if (curOrderDetailData.getCount() > count) {
                                                curOrderDetailData.minusCount(count);
                                                // The count is set before the coupon below, so the
                                                // coupon equals the full amount of just the gifted
                                                // quantity and the gift line nets to zero.
                                                giveOrderDetailData.setCount(count);
                                            } else {
                                                giveOrderDetailData.setCount(curOrderDetailData.getCount());
                                                lvOrderInfo.getItems().remove(curOrderDetailData);
                                                curOrderDetailData = null;
                                            }
                                            giveOrderDetailData.setCheck(false);
                                            if (dictReasonData != null) {
                                                giveOrderDetailData.setGiftReasonId(dictReasonData.getId());
                                                giveOrderDetailData.setGiftReasonText(dictReasonData.getReason());
                                            }
                                            //折扣设置
                                            giveOrderDetailData.setBaseDiscount(MXUtilsBigDecimal.getBigDecimal("1"));
                                            giveOrderDetailData.setBaseCoupon(giveOrderDetailData.getAmountWithoutPrivilege());
                                            giveOrderDetailData.setCouponType(2);
                                            giveOrderDetailData.setIsHandChanged(MixunTableData.TRUE);

                                            if (recordsData != null) {      //特权记录
                                                giveOrderDetailData.updateAuthorizationRecordsDatas(recordsData);
                                            }
                                            lvOrderInfo.getItems().add(giveOrderDetailData);
                                            setBottom();
                                        } else {
                                            // A saved line records the gift count and reason and
                                            // lets the worker's giveOrder apply it to the current
                                            // order.
                                            if (curOrderInfoData != null) {
                                                ArrayList<OrderInfoData> curOrderInfoDataList = new ArrayList<>();
                                                curOrderInfoDataList.add(curOrderInfoData);
                                                curOrderDetailData.setGiveCount(count);
                                                curOrderDetailData.setCheck(false);
                                                if (dictReasonData != null) {
                                                    curOrderDetailData.setGiftReasonId(dictReasonData.getId());
                                                    curOrderDetailData.setGiftReasonText(dictReasonData.getReason());
                                                }
                                                cateApp.getRestaurantWorker().giveOrder(curOrderInfoDataList, curOrderDetailData, staffAccountData);
                                                if (recordsData != null) {      //特权记录
                                                    recordsData.setOrderId(curOrderDetailData.getOrderId());
                                                    cateApp.getRestaurantWorker().addStaffAuthorizationRecords(recordsData);
                                                }
                                            } else {
                                                CateDialogHelper.showToastDialog("订单数据异常", 1);
                                            }
                                        }
                                    } catch (CloneNotSupportedException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    CateDialogHelper.showToastDialog("商品赠送数量异常！", 1);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * 改价
     */
    private void changePrice(StaffAuthorizationRecordsData recordsData) {
        if (curOrderDetailData == null) {
            CateDialogHelper.showToastDialog("请选择菜品", 1);
        } else if (curOrderDetailData.getCouponType() == 2) {
            CateDialogHelper.showToastDialog("已赠送的商品不能改价", 1);
        } else if (curOrderDetailData.getProductType() == ApplicationConfig.PRODUCT_TYPE_WEIGHT_PRICE) {
            CateDialogHelper.showToastDialog("称重商品不能改价", 1);
        } else {
            CateDialogHelper.showDialog(BigDecimalController.class).setType(BigDecimalController.BIGDECIMAL_TYPE_CHANGE_PRICE, "修改价格", "新价格:", "元")
                    .setBigDecimalListener(new BigDecimalController.BigDecimalListener() {
                        @Override
                        public void onConfirm(String price) {
                            BigDecimal newBasePrice = MXUtilsBigDecimal.getBigDecimal(price);
                            // Discount and coupon are reset to 1 and 0 before the new price is
                            // set, so earlier privileges do not carry over to it. No
                            // negative-amount check is made here.
                            curOrderDetailData.setBaseDiscount(MXUtilsBigDecimal.getBigDecimal("1"));
                            curOrderDetailData.setBaseCoupon(MXUtilsBigDecimal.BIG_DECIMAL_ZERO);
                            curOrderDetailData.setBasePrice(newBasePrice);

                            curOrderDetailData.setIsHandChanged(MixunTableData.TRUE);
                            if (curOrderDetailData.getId() == 0) {
                                if (recordsData != null) {
                                    curOrderDetailData.updateAuthorizationRecordsDatas(recordsData);
                                }
                                lvOrderInfo.refresh();
                                setBottom();
                            } else {
                                cateApp.getRestaurantWorker().payEatOrderDetailOperation(curOrderInfoData, curOrderDetailData, ApplicationConfig.PAY_EAT_OPERATION_TYPE_NORMAL, 0);
                                if (recordsData != null) {
                                    recordsData.setOrderId(curOrderDetailData.getOrderId());
                                    cateApp.getRestaurantWorker().addStaffAuthorizationRecords(recordsData);
                                }
                            }
                        }
                    });
        }
    }

    @FXML
    public void onFullScreen() {
        boolean flag = MXStateManager.findMainStage().isFullScreen();
        if (flag) {
            MXStateManager.findMainStage().setFullScreen(false);
            MXStateManager.findMainStage().setMaximized(false);
            MXStateManager.findMainStage().setMaximized(true);
        } else {
            MXStateManager.findMainStage().setFullScreen(true);
        }
    }

    /**
     * Swaps the button's style class between "full-screen" and "window-screen" to match the given
     * state.
     */
    private void fullScreen(boolean isFull) {
        if (!isFull) {
            btnScreen.getStyleClass().removeAll("full-screen");
            btnScreen.getStyleClass().add("window-screen");
        } else {
            btnScreen.getStyleClass().removeAll("window-screen");
            btnScreen.getStyleClass().add("full-screen");
        }
    }

    @FXML
    public void onScanFind() {
        CateDialogHelper.showDialog(ScanCodeFindProductController.class).setScanBarCodeSuccessLintener(new ScanCodeFindProductController.ScanBarCodeLintener() {
            @Override
            public void onScanSucceedListener(ProductData productData) {
                if (productData.getType() == ApplicationConfig.PRODUCT_TYPE_TEMP_PRICE) {//临时价商品
                    CateDialogHelper.showDialog(InputProductTimePriceController.class)
                            .setProduct(productData, "eatIn")
                            .setConfirmListener(new InputProductTimePriceController.ConfirmListener() {
                                @Override
                                public void onConfirm(OrderDetailData orderDetailData) {
                                    afterCreateOrderDetail(orderDetailData, productData);
                                }
                            });
                } else if (productData.getType() == ApplicationConfig.PRODUCT_TYPE_WEIGHT_PRICE) {//计重商品
                    CateDialogHelper.showDialog(InputWeighInfoController.class).setProduct(productData, "eatIn")
                            .setConfirmListener(new InputWeighInfoController.ConfirmListener() {
                                @Override
                                public void onConfirm(OrderDetailData orderDetailData) {
                                    afterCreateOrderDetail(orderDetailData, productData);
                                }
                            });
                } else if (productData.getType() == ApplicationConfig.PRODUCT_TYPE_WEIGHT_PRE) {
                    CateDialogHelper.showDialog(InputWeighPreController.class)
                            .setProduct(productData, "eatIn")
                            .setWeighPreConfirmListener(new InputWeighPreController.WeighPreConfirmListener() {
                                @Override
                                public void onConfirm(OrderDetailData orderDetailData) {
                                    afterCreateOrderDetail(orderDetailData, productData);
                                }
                            });
                } else {//普通商品
                    CateDialogHelper.showDialog(ScanBarCodeFoundTheOrderController.class).getProductData(productData, "eatIn")
                            .setAddShoppingCartLintener(new ScanBarCodeFoundTheOrderController.AddShoppingCartLintener() {
                                @Override
                                public void onAddShoppingCartLintener(OrderDetailData orderDetailData) {
                                    afterCreateOrderDetail(orderDetailData, productData);
                                }
                            });
                }
            }
        });
    }

    /**
     * Auto-order path for scanned codes: it acts only on a single exact match that is offered now
     * and is on sale in the cache, dispatching by type as clickProduct does.
     */
    private void searchOrder(String data) {
        if (data.isEmpty()) return;
        ArrayList<ProductData> productDatas = db.getProductTable().findDataByScanOrder(data);
        if (productDatas.size() == 1 && cateApp.getRestaurantWorker().productOfferTime(productDatas.get(0))) {
            ProductData productData = cateSM.findProductData(productDatas.get(0).getId());
            if (productData != null && productData.getStatus() == ProductData.STATUS_ONSELL) {
                if (productData.getType() == ApplicationConfig.PRODUCT_TYPE_TEMP_PRICE) {
                    CateDialogHelper.showDialog(InputProductTimePriceController.class)
                            .setProduct(productData, "eatIn")
                            .setConfirmListener(new InputProductTimePriceController.ConfirmListener() {
                                @Override
                                public void onConfirm(OrderDetailData orderDetailData) {
                                    afterCreateOrderDetail(orderDetailData, productData);
                                }
                            });
                } else if (productData.getType() == ApplicationConfig.PRODUCT_TYPE_WEIGHT_PRICE) {
                    CateDialogHelper.showDialog(InputWeighInfoController.class)
                            .setProduct(productData, "eatIn")
                            .setConfirmListener(new InputWeighInfoController.ConfirmListener() {
                                @Override
                                public void onConfirm(OrderDetailData orderDetailData) {
                                    afterCreateOrderDetail(orderDetailData, productData);
                                }
                            });
                } else if (productData.getType() == ApplicationConfig.PRODUCT_TYPE_WEIGHT_PRE) {
                    CateDialogHelper.showDialog(InputWeighPreController.class)
                            .setProduct(productData, "eatIn")
                            .setWeighPreConfirmListener(new InputWeighPreController.WeighPreConfirmListener() {
                                @Override
                                public void onConfirm(OrderDetailData orderDetailData) {
                                    afterCreateOrderDetail(orderDetailData, productData);
                                }
                            });
                } else {
                    afterCreateOrderDetail(cateApp.getRestaurantWorker().createOrderDetailDataByProduct(productData, "eatIn", 1), productData);
                }
            }
        }
        // The search box is cleared whatever the lookup found, so the next scan starts from empty
        // text.
        if (!tfSearch.getText().trim().isEmpty()) {
            tfSearch.clear();
        }
    }


}
