/*
 * Drives the cash-desk ordering screen. It lists product categories and products, builds a cart of
 * unsubmitted order details, shows the details already submitted, and hands the cart to the
 * restaurant worker for eat-in, take-out or self-take submission or checkout. onCreate builds the
 * panes once, and orderType(moduleKey) must then be called on every visit to reset the layout,
 * load the module's order and pick the visible tab. Product clicks, scans and searches all end in
 * afterCreateOrderDetail, and nearly every edit ends in setBottom, which recomputes totals, the
 * commit button and the customer and dual displays. onCommit routes through MXTag-tagged methods
 * keyed by module and online method, while table observers re-sync products, categories and
 * submitted orders.
 */
package io.ixdenor.pc.cashdesk.controller.order;

import com.drasatro.aspectj.annotation.MXBindTag;
import com.drasatro.aspectj.annotation.MXRunOnCache;
import com.drasatro.frame.observer.MXDataObserver;
import com.drasatro.frame.tag.MXTag;
import com.drasatro.frame.tag.MXTagContext;
import com.drasatro.frame.tag.MXTagObject;
import com.drasatro.frame.thread.MXThreadManager;
import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.aspectj.MXLimitMethod;
import com.drasatro.javafx.aspectj.MXRunOnFx;
import com.drasatro.javafx.cell.MXListCell;
import com.drasatro.javafx.cell.MXPaneCellManager;
import com.drasatro.javafx.cell.MXSelectedCellManager;
import com.drasatro.javafx.config.MXAppConfig;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.javafx.manager.MXAppManager;
import com.drasatro.javafx.manager.MXResourcesManager;
import com.drasatro.javafx.observer.MXDataObserverFx;
import com.drasatro.javafx.view.dialog.MXProgressIndicator;
import io.ixdenor.pc.cashdesk.controller.checkout.CheckoutController;
import io.ixdenor.pc.cashdesk.controller.dialog.BigDecimalController;
import io.ixdenor.pc.cashdesk.controller.dialog.ChoosePrinterDeviceCancelController;
import io.ixdenor.pc.cashdesk.controller.dialog.CountController;
import io.ixdenor.pc.cashdesk.controller.dialog.EditWeighInfoController;
import io.ixdenor.pc.cashdesk.controller.dialog.InputProductTimePriceController;
import io.ixdenor.pc.cashdesk.controller.dialog.InputTakeoutInfoDialog;
import io.ixdenor.pc.cashdesk.controller.dialog.InputTakeselfInfoController;
import io.ixdenor.pc.cashdesk.controller.dialog.InputWeighInfoController;
import io.ixdenor.pc.cashdesk.controller.dialog.InputWeighPreController;
import io.ixdenor.pc.cashdesk.controller.dialog.OrderDetailChooseController;
import io.ixdenor.pc.cashdesk.controller.dialog.OrderUpdateInfoController;
import io.ixdenor.pc.cashdesk.controller.dialog.PackageManageController;
import io.ixdenor.pc.cashdesk.controller.dialog.PermissionVerificationController;
import io.ixdenor.pc.cashdesk.controller.dialog.ProductGiveDialogController;
import io.ixdenor.pc.cashdesk.controller.dialog.ProductReturnController;
import io.ixdenor.pc.cashdesk.controller.dialog.ProductTurnController;
import io.ixdenor.pc.cashdesk.controller.dialog.PropertyMethodPaneController;
import io.ixdenor.pc.cashdesk.controller.dialog.RemarkController;
import io.ixdenor.pc.cashdesk.controller.dialog.ScanBarCodeFoundTheOrderController;
import io.ixdenor.pc.cashdesk.controller.dialog.ScanCodeFindProductController;
import io.ixdenor.pc.cashdesk.controller.dialog.TempProductController;
import io.ixdenor.pc.cashdesk.controller.dialog.system.ConfirmController;
import io.ixdenor.pc.cashdesk.controller.flowcell.ProductCellController;
import io.ixdenor.pc.cashdesk.controller.flowcell.ProductLargeLabelCellController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.PageController;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.table.DictReasonData;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailMethodData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.cashdesk.model.table.PackageDetailData;
import io.ixdenor.pc.cashdesk.model.table.PackageGroupData;
import io.ixdenor.pc.cashdesk.model.table.PrinterDeviceData;
import io.ixdenor.pc.cashdesk.model.table.ProductCategoryData;
import io.ixdenor.pc.cashdesk.model.table.ProductData;
import io.ixdenor.pc.cashdesk.model.table.ProductMethodData;
import io.ixdenor.pc.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.cashdesk.model.table.StaffAuthorizationRecordsData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchTableData;
import io.ixdenor.pc.cashdesk.resident.LoadingDialog;
import io.ixdenor.pc.cashdesk.utils.CateXmlConfig;
import io.ixdenor.pc.cashdesk.utils.MixunEventHandler;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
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
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.InputEvent;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

/**
 * The class carries MXBindTag and several private methods carry MXTag values; onCommit, eatIn and
 * eatPay pass keys to tagObject.doMethod, so the tag values and the keys built from moduleKey, the
 * online method and the list sizes must stay in step.
 */
@MXBindTag
public class OrderPaneController extends MXController {

    /**
     * Layout path of this pane, in the same form as CheckoutController.PANE_NAME and the
     * setting/product_manage name that this class passes to initRootPaneByFxmlName.
     */
    public static String			PANE_NAME				= "order/order_pane";

    /**
     * Singletons fetched in onCreate; db is the table manager taken from cateApp and is used for
     * scan-code lookups and for writing table and order rows.
     */
    private CateAppManager			cateApp;
    private CateSerializableManager	cateSM;
    private CateDatabaseManager		db;

    @FXML
    private HBox					hboxClose;
    /** 入口参数 存储当前桌台的所有订单 */
    private List<OrderInfoData>		curOrderInfoDataList;
    /** 当前所选中的订单 */
    private OrderInfoData			curOrderInfoData;
    /** 当前店的座位信息 */
    private SubbranchTableData		curTableData;

    /**
     * Details already submitted for every order in curOrderInfoDataList, rebuilt from those
     * orders, sorted, and shown under tbOrdered.
     */
    private ArrayList<OrderDetailData>	submintOrderDetails;
    /**
     * The cart: details not yet submitted, shown under tbUnOrder. Package sub-details follow their
     * package line here, and every submit path passes this list to combineOrderDetailList4Order.
     */
    private ArrayList<OrderDetailData>	unSubmitOrderDetails;

    @FXML
    private FlowPane				flowCategoryOne;
    @FXML
    private FlowPane				flowCategoryTwo;

    /**
     * Selectable category cells; the first manager holds top-level categories, the second the
     * children of the selected top-level category, and their selected data decides which products
     * initProduct loads.
     */
    private MXSelectedCellManager<ProductCategoryData>	categoryOneFlowManager;
    private MXSelectedCellManager<ProductCategoryData>	categoryTwoFlowManager;

    @FXML
    private Button					btnCategoryOneUp;
    @FXML
    private Button					btnCategoryOneDown;
    /**
     * Each PageController binds a flow manager to its up and down buttons; page sizes are set from
     * the MAX_ fields right after construction in onCreate.
     */
    private PageController			flowCategoryOneController;

    @FXML
    private GridPane			gpCategoryTwo;
    @FXML
    private Button				btnCategoryTwoUp;
    @FXML
    private Button				btnCategoryTwoDown;
    private PageController		flowCategoryTwoController;

    @FXML
    private FlowPane		flowPictureProduct;
    @FXML
    private FlowPane		flowLabelProduct;

    /**
     * Two renderings of the same product list, pictures or large labels; orderModel shows one pane
     * and initProduct fills only the pane chosen by the switch_order_model setting.
     */
    private MXPaneCellManager<ProductData>	productPictureFlowManager;

    private MXPaneCellManager<ProductData>	productLabelFlowManager;
    private PageController			flowProductPictureController;
    private PageController			flowProductLabelController;

    @FXML
    private Button		btnProductUp;
    @FXML
    private Button		btnProductDown;

    @FXML
    private Button		btnProductUp1;
    @FXML
    private Button		btnProductDown1;

    @FXML
    private HBox	hboxProductStatus;
    @FXML
    private Button	btnProductStatus;
    @FXML
    private Label	lbProductStatus;

    /**
     * Its state is stored as scan_auto_order; while ticked, eventHandler is installed as an input
     * filter on tfSearch.
     */
    @FXML
    private CheckBox	cbScanAutoOrder;

    @FXML
    private Label		lbTableName;

    @FXML
    private Label		lbPeopleCount;

    @FXML
    private ToggleButton	tbOrdered;
    @FXML
    private ToggleButton	tbUnOrder;
    /**
     * Groups the two tabs so at most one is selected; onOrderTabChanged reselects the old toggle
     * when a click would leave none selected.
     */
    private ToggleGroup		orderGroup;

    @FXML
    private Label		lbOrderCount;
    @FXML
    private Label		lbAmount;
    @FXML
    private Label		lbCoupon;
    @FXML
    private Button		btnCommit;

    @FXML
    private VBox		vboxOrdered;

    @FXML
    private Label		lbOrderId;
    @FXML
    private GridPane	gpUnOrder;
    /**
     * Shared scratch list for the choose dialogs of onNotPrintDetail and onCallUp; each call
     * clears it and refills it from the cart.
     */
    private ArrayList<OrderDetailData>		ready4SelectList;

    /**
     * Listeners are kept as fields so addListener and removeListener detach the very same
     * instances; a lambda written inline at each call could not be removed later.
     */
    private ChangeListener<Toggle>			toggleListener;
    private ChangeListener<String>			searchListener;
    private ChangeListener<Boolean>			cbMoreSelectListener;
    private ChangeListener<Boolean>			cbScanAutoOrderListener;
    private ChangeListener<Boolean>			cbProductSelectListener;

    @FXML
    private TextField		tfSearch;

    @FXML
    private Button		btnNotPrintDetail;

    // 叫起
    @FXML
    private Button		btnCallUp;
    @FXML
    private Button		btnCallIn;

    @FXML
    private Button	btnOrderTurn;

    @FXML
    private Button	btnPrint;

    @FXML
    private Button	btnWeighEdit;

    // 外卖上方信息
    @FXML
    private HBox			hboxOrder;
    @FXML
    private VBox			vboxTakeoutInfo;
    @FXML
    private GridPane		gpTakeoutInfo;
    @FXML
    private Label			lbPackagePrice;
    @FXML
    private Label			lbDeliveryPrice;
    @FXML
    private Label			lbCustomerAndPhone;
    @FXML
    private Label			lbCustomerAddress;
    @FXML
    private Label			lbInputInfo;

    @FXML
    private Label			lbSelectCount;
    /** 初始化获取label字符串 */
    private String			lbSelectCountText;

    @FXML
    private CheckBox	cbMoreSelect;
    @FXML
    private CheckBox	cbProductSelect;

    /** 已点菜品的多选时候存储所选中的菜品 */
    private ArrayList<OrderDetailData>	moreSelectOrderDetails;
    @FXML
    private GridPane					gpMultipleChoice;
    @FXML
    private Button						btnChangePrice;
    @FXML
    private Button						btnMultipleMethod;

    /**
     * Fetched in onCreate from MXTagContext for this instance; onCommit, eatIn and eatPay pass
     * their keys to its doMethod.
     */
    private MXTagObject				tagObject;

    @FXML
    ListView<OrderDetailData>			lvOrderInfo;

    @FXML
    GridPane	gpSelect;

    @FXML
    Label	lbMoreSelect;

    @FXML
    GridPane	actionBarUnOrder;
    @FXML
    GridPane	actionBarOrdered;

    @FXML
    Button		btnOrderTurn1;
    @FXML
    Button		btnWeighEdit1;

    @FXML
    Button		btnMethodProperty;

    /**
     * 切换到其他餐厅的时候用
     */
    private StaffAccountData	staffAccountDataTemp;

    /**
     * Products currently shown in the product pane, rebuilt by initProduct; onSearchKeyPressed
     * reads it to act on a single search hit and the logo download receives the same list.
     */
    private ArrayList<ProductData> productDatas;

    public OrderPaneController () {
    }

    @Override
    protected void onCreate () {
        // The progress indicator shown here is closed at the end of each module branch of
        // orderType, not in onCreate.
        tagObject = MXTagContext.getTagObject(this);
        MXProgressIndicator.showProgress();

        // 判断屏幕大小设置默认数量
        int width = (int) MXAppConfig.getScreenWidth();
        int height = (int) MXAppConfig.getScreenHeight();
        // Builds a key such as s1440x900 from the integer screen size; a listed size sets the
        // products per page, e.g. 1440x900 gives 48, and any other size keeps the field default of
        // 36. This must run before setPageSize reads MAX_PRODUCT_ONE_NUM below.
        String size = String.format("s%sx%s", width, height);
        switch (size) {
            case "s1680x1050":
                MAX_PRODUCT_ONE_NUM = 30;
                break;
            case "s1440x900":
                MAX_PRODUCT_ONE_NUM = 48;
                break;
            case "s1600x900":
                MAX_PRODUCT_ONE_NUM = 42;
                break;
            case "s1366x768":
            case "s1360x768":
                MAX_PRODUCT_ONE_NUM = 36;
                break;
            case "s1280x1024":
                MAX_PRODUCT_ONE_NUM = 45;
                break;
            case "s1024x768":
                MAX_PRODUCT_ONE_NUM = 30;
                break;
            default:
                break;
        }

        // The managers must be fetched before orderModel and any table access that follows.
        cateApp = CateAppManager.getInstance();
        cateSM = CateSerializableManager.getInstance();
        db = cateApp.getCateTableManager();

        // Both tabs join one ToggleGroup, so selecting one deselects the other and a single
        // listener on selectedToggleProperty sees every tab change.
        orderGroup = new ToggleGroup();
        tbOrdered.setToggleGroup(orderGroup);
        tbUnOrder.setToggleGroup(orderGroup);

        submintOrderDetails = new ArrayList<>();
        unSubmitOrderDetails = new ArrayList<>();
        ready4SelectList = new ArrayList<>();
        moreSelectOrderDetails = new ArrayList<>();
        // The label's initial FXML text is kept as a String.format pattern and filled with the
        // selection count, starting here at 0.
        lbSelectCountText = lbSelectCount.getText();
        lbSelectCount.setText(String.format(lbSelectCountText, 0));

        productDatas = new ArrayList<>();

        // Order list cells call onOrderInfoClicked with the mouse event; the handler reads the
        // list's selected item rather than the event itself.
        lvOrderInfo.setCellFactory(MXListCell.forListView(OrderDetailData.class, "listcell/order_info_list_cell",
                e -> onOrderInfoClicked(e)));

        // A click on a category cell selects it and calls onCategoryOneSelected, which fills
        // either the second level or the product pane.
        categoryOneFlowManager =
                MXSelectedCellManager.createInstance(flowCategoryOne, "flowcell/category_flow_cell",
                        (cell, data) -> onCategoryOneSelected(cell, data));

        // 设置第一个按钮控制器
        flowCategoryOneController = new PageController(categoryOneFlowManager, btnCategoryOneUp, btnCategoryOneDown);
        // 设置一页最大显示数量
        categoryOneFlowManager.setPageSize(MAX_CATEGORY_ONE_NUM);

        categoryTwoFlowManager = MXSelectedCellManager.createInstance(flowCategoryTwo,
                "flowcell/category_flow_cell", (cell, data) -> onCategoryTwoSelected(cell, data));

        // 设置第二个按钮控制器
        flowCategoryTwoController = new PageController(categoryTwoFlowManager, btnCategoryTwoUp, btnCategoryTwoDown);
        // 设置一页最大显示数量
        categoryTwoFlowManager.setPageSize(MAX_CATEGORY_TWO_NUM);

        // The listeners are only built here; addListener attaches them once orderType has loaded
        // the lists.
        toggleListener = (ob, o, n) -> onOrderTabChanged(ob, o, n);

        // 查询菜品
        searchListener = (ob, o, n) -> onSearchTextChanged(ob, o, n);

        // 多选按钮事件
        cbMoreSelectListener = (ob, o, n) -> onMoreSelectChanged(ob, o, n);

        // 全选商品
        cbProductSelectListener = (ob, o, n) -> onProductSelectChanged(ob, o, n);

        // 是否开启扫描自动下单
        cbScanAutoOrderListener = (ob, o, n) -> onScanAutoOrderChanged(ob, o, n);

        // Both product cell handlers are static and reach this controller through clickProduct.
        productLabelFlowManager = new MXPaneCellManager<>(flowLabelProduct, "flowcell/product_large_label_flow_cell",
                e -> onLargeProductClicked(e));

        productPictureFlowManager = new MXPaneCellManager<>(flowPictureProduct, "flowcell/product_flow_cell",
                e -> onProductCellClicked(e));

        flowProductPictureController = new PageController(productPictureFlowManager, btnProductUp1, btnProductDown1);
        productPictureFlowManager.setPageSize(MAX_PRODUCT_ONE_NUM);// 设置一页最大显示数量

        flowProductLabelController = new PageController(productLabelFlowManager, btnProductUp, btnProductDown);
        productLabelFlowManager.setPageSize(MAX_PRODUCT_ONE_NUM); // 设置一页最大显示数量

        // Shows the product pane chosen by switch_order_model before any product data is loaded.
        orderModel();

        // Both flags start equal to the saved setting; orderType rereads it and compares it with
        // orderOperationModelTemp to decide whether the category and product panes must be
        // rebuilt.
        orderOperationModel = orderOperationModelTemp = CateXmlConfig.getUserConfig().getBoolean(
                "switch_order_operation_model", true);

    }

    /**
     * Drops all per-visit state so the next orderType starts from empty lists; the carts cached in
     * cateSM are not touched here, onClose and onProductManage save those.
     */
    @Override
    public void onHide () {
        // 全部清空
        curTableData = null;
        curOrderInfoData = null;
        curOrderDetailData = null;
        curOrderInfoDataList = null;
        staffAccountDataTemp = null;
        lvOrderInfo.getItems().clear();
        submintOrderDetails.clear();
        unSubmitOrderDetails.clear();
        // 判断
        if (!tfSearch.getText().isEmpty()) {
            tfSearch.clear();
            // 初始化商品区域
            initProduct();
        }

        // 清理多选项集合
        for (OrderDetailData temp : moreSelectOrderDetails) {
            if (temp != null) {
                temp.setCheck(false);
                temp.setOrder(false);
            }
        }
        moreSelectOrderDetails.clear();
        // Multi-select and select-all are reset, and the select-all text goes back to its unticked
        // wording.
        cbMoreSelect.setSelected(false);
        cbProductSelect.setSelected(false);
        cbProductSelect.setText("全选商品");

        super.onHide();
    }

    /**
     * 点击商品：在售且在供应时间内才下单，时价、称重、预称重商品先弹出输入框
     */
    private static void clickProduct (ProductData productData) {
        // Static because the product cell handlers are static; the live controller is looked up to
        // reach its moduleKey and afterCreateOrderDetail.
        OrderPaneController controller = MXController.getController(OrderPaneController.class);
        // A product must be on sale and inside its offer time; otherwise the click adds nothing
        // and shows nothing.
        if (productData.getStatus() == ProductData.STATUS_ONSELL
                && CateAppManager.getInstance().getRestaurantWorker().productOfferTime(productData)) {
            // Temp-price, weighed-price and pre-weighed products open an input dialog whose
            // confirm listener builds the detail; any other type gets a detail for count 1 at
            // once.
            if (productData.getType() == ApplicationConfig.PRODUCT_TYPE_TEMP_PRICE) {
                CateDialogHelper.showDialog(InputProductTimePriceController.class)
                        .setProduct(productData, controller.moduleKey)
                        .setConfirmListener(detail -> controller.afterCreateOrderDetail(detail, productData));
            } else if (productData.getType() == ApplicationConfig.PRODUCT_TYPE_WEIGHT_PRICE) {
                CateDialogHelper.showDialog(InputWeighInfoController.class)
                        .setProduct(productData, controller.moduleKey)
                        .setConfirmListener(detail -> controller.afterCreateOrderDetail(detail, productData));
            } else if (productData.getType() == ApplicationConfig.PRODUCT_TYPE_WEIGHT_PRE) {
                CateDialogHelper.showDialog(InputWeighPreController.class)
                        .setProduct(productData, controller.moduleKey)
                        .setWeighPreConfirmListener(detail -> controller.afterCreateOrderDetail(detail, productData));
            } else {
                controller.afterCreateOrderDetail(CateAppManager.getInstance().getRestaurantWorker()
                        .createOrderDetailDataByProduct(productData, controller.moduleKey, 1), productData);
            }
        }
    }

    /**
     * Public read of the multi-select state, which decides whether the edit actions work on
     * moreSelectOrderDetails or on curOrderDetailData.
     */
    public boolean isMultiSelect () {
        return cbMoreSelect.isSelected();
    }

    /**
     * Opens the pane for a module without a staff override, so setOrderDetailNewUserId leaves user
     * ids unchanged.
     */
    public void orderType (String moduleKey) {
        orderType(moduleKey, null);
    }

    /**
     * Entry for each visit: resets layout and selection, rebuilds categories and products only
     * when the module or the operation mode changed, then loads the module's order and chooses the
     * visible tab. moduleKey is compared with eatIn, takeOut and selfTake; any other key only gets
     * the common reset and the final action-bar layout.
     */
    public void orderType(String moduleKey, StaffAccountData staffAccountData) {
        staffAccountDataTemp = staffAccountData;
        tfSearch.requestFocus();
        tfSearch.selectEnd();
        // The operation mode is read fresh on each visit; true uses the action bars and
        // check-based selection, false uses vboxOrdered and gpUnOrder with the order flag.
        orderOperationModel = CateXmlConfig.getUserConfig().getBoolean("switch_order_operation_model", true);
        lbMoreSelect.setVisible(orderOperationModel);
        lbMoreSelect.setManaged(orderOperationModel);
        cbMoreSelect.setVisible(!orderOperationModel);
        cbMoreSelect.setManaged(!orderOperationModel);
        btnMethodProperty.setText("属性/做法");
        if (orderOperationModel) {
            actionBarUnOrder.setVisible(true);
            actionBarUnOrder.setManaged(true);
            actionBarOrdered.setVisible(false);
            actionBarOrdered.setManaged(false);
            gpSelect.setVisible(false);
            gpSelect.setManaged(false);
        } else {
            actionBarUnOrder.setVisible(false);
            actionBarUnOrder.setManaged(false);
            actionBarOrdered.setVisible(false);
            actionBarOrdered.setManaged(false);
        }
        vboxOrdered.setVisible(false);
        vboxOrdered.setManaged(false);
        gpUnOrder.setVisible(false);
        gpUnOrder.setManaged(false);
        gpSelect.setVisible(false);
        gpSelect.setManaged(false);
        // Selection is cleared and isNeedCommit reset, so a commit requested on an earlier
        // take-out visit does not fire on this one.
        orderDetailData = null;
        curOrderDetailData = null;
        isNeedCommit = false;
        lbSelectCount.setVisible(false);
        cbProductSelect.setVisible(false);
        cbScanAutoOrder.setSelected(CateXmlConfig.getUserConfig().getBoolean("scan_auto_order", false));
        // 模块变化就重新初始化列表
        if(!this.moduleKey.equals(moduleKey) || orderOperationModelTemp != orderOperationModel) {
            this.moduleKey = moduleKey;
            initCategoryOneData();
            initProduct();
            orderOperationModelTemp = orderOperationModel;
        }
        submintOrderDetails.clear();
        unSubmitOrderDetails.clear();
        lvOrderInfo.getItems().clear();
        // Eat-in loads its orders through initEatinOrder, fills labels through initInfo, and
        // builds the submitted list from every order of the table.
        if (moduleKey.equals("eatIn")) {
            hboxOrder.setVisible(true);
            hboxOrder.setManaged(true);
            vboxTakeoutInfo.setVisible(false);
            vboxTakeoutInfo.setManaged(false);
            gpTakeoutInfo.setVisible(false);
            gpTakeoutInfo.setManaged(false);
            lbInputInfo.setVisible(false);
            lbInputInfo.setManaged(false);
            lbTableName.setVisible(true);
            lbPeopleCount.setVisible(true);
            // The ordered tab is the default; it switches to the cart below when there is no
            // order, nothing was submitted, or a saved cart is restored.
            tbOrdered.setSelected(true);
            initEatinOrder();
            initInfo();
            submintOrderDetails.clear();
            unSubmitOrderDetails.clear();
            lvOrderInfo.getItems().clear();
            if (curOrderInfoData != null) {
                // Saved details, whose id is not 0, get their property and method lists from the
                // database; unsaved ones are added as they are. A copy of each order's list is
                // iterated.
                for (OrderInfoData orderInfoData : curOrderInfoDataList) {
                    for (OrderDetailData data : new ArrayList<>(orderInfoData.getOrderDetailDatas())) {
                        if(null != data && data.getId() != 0L){
                            data.setPropertyDataList(cateApp.getCateTableManager().getOrderDetailPropertyTable().findDataByOrderDetailId(data.getId()));
                            data.setMethodDataList(cateApp.getCateTableManager().getOrderDetailMethodTable().findDataByOrderDetailId(data.getId()));
                        }
                        submintOrderDetails.add(data);
                    }
                }
            } else {
                tbUnOrder.setSelected(true);
            }
            // 排序前拿去空数据
            try {
                // Null entries are removed before sorting; any exception from the sort is
                // swallowed and the list then stays in its loaded order.
                submintOrderDetails.removeAll(Collections.singleton(null));
                Collections.sort(submintOrderDetails);
            } catch (Exception ignored) {
            }
            // A cart saved by onClose is restored only if every order of the table has a non-empty
            // cache entry, and then the entry of curOrderInfoData is loaded. Example: two combined
            // orders, both cached, restore; if one has no entry, nothing is restored.
            if (curOrderInfoData != null) {
                boolean existProduct = true;
                for (OrderInfoData orderInfoData : curOrderInfoDataList) {
                    if (null == cateSM.getOrderDetailDataHsahMap().get(orderInfoData.getId()) ||
                            cateSM.getOrderDetailDataHsahMap().get(orderInfoData.getId()).size() == 0) {
                        existProduct = false;
                        break;
                    }
                }
                if (existProduct) {
                    unSubmitOrderDetails.addAll(cateSM.getOrderDetailDataHsahMap().get(curOrderInfoData.getId()));
                    lvOrderInfo.setItems(FXCollections.observableArrayList(unSubmitOrderDetails));
                    CateDialogHelper.showToastDialog("存在上次点餐未下单的菜品，已自动恢复", 1);
                    tbUnOrder.setSelected(true);
                } else {
                    // With nothing submitted and nothing restored, the cart tab is shown instead
                    // of an empty ordered tab.
                    if (submintOrderDetails.size() == 0) {
                        unSubmitOrderDetails.clear();
                        tbUnOrder.setSelected(true);
                    }
                }
            }
            if (tbOrdered.isSelected() && submintOrderDetails.size() > 0) {
                lvOrderInfo.setItems(FXCollections.observableArrayList(submintOrderDetails));
            }
            // Listeners are attached only after the tabs and lists are set; addListener removes
            // them first, so repeated visits do not register a listener twice.
            addListener();
            // 首次进入且无菜品时，加入一条空数据并隐藏列表
            if (isFrist && submintOrderDetails.size() == 0 && unSubmitOrderDetails.size() == 0){
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        OrderDetailData data = new OrderDetailData();
                        lvOrderInfo.getItems().add(data);
                        lvOrderInfo.setVisible(false);
                        isFrist = false;
                    }
                });
            }else{
                lvOrderInfo.setVisible(true);
                isFrist = false;
            }
            setBottom();
            // Picks the action area for the chosen tab; the same choice is made again at the end
            // of orderType for every module.
            if (tbOrdered.isSelected()) {
                actionBarUnOrder.setVisible(false);
                actionBarUnOrder.setManaged(false);
                if(orderOperationModel){
                    actionBarOrdered.setVisible(true);
                    actionBarOrdered.setManaged(true);
                } else {
                    vboxOrdered.setVisible(true);
                    vboxOrdered.setManaged(true);
                }
            } else {
                actionBarOrdered.setVisible(false);
                actionBarOrdered.setManaged(false);
                if(orderOperationModel){
                    actionBarUnOrder.setVisible(true);
                    actionBarUnOrder.setManaged(true);
                }
                else {
                    actionBarUnOrder.setVisible(false);
                    actionBarUnOrder.setManaged(false);
                }
            }
            // 点餐模式就自动选择餐位
            if (curOrderInfoData == null && cateSM.getCurSubbranchSettingData().getOnlineMethod() == 2 && CateXmlConfig.getUserConfig().getBoolean("switch_pre_choose_table", false)){
                onEditInfo();
            }

            MXProgressIndicator.closeProgress();
        } else if (moduleKey.equals("takeOut")) {
            showButton(false);
            btnPrint.setVisible(false);
            tbUnOrder.setSelected(true);
            hboxOrder.setVisible(false);
            hboxOrder.setManaged(false);
            vboxTakeoutInfo.setVisible(true);
            vboxTakeoutInfo.setManaged(true);
            gpTakeoutInfo.setVisible(true);
            gpTakeoutInfo.setManaged(true);
            lbTableName.setVisible(false);
            lbPeopleCount.setVisible(false);
            curOrderInfoData = cateApp.getRestaurantWorker().createOrderInfoData("takeOut");
            cateSM.setCurrTakeoutOrderInfoData(curOrderInfoData);
            addListener();
            initTakeoutOrder();
            setBottom();
            MXProgressIndicator.closeProgress();
        } else if (moduleKey.equals("selfTake")) {
            showButton(false);
            btnPrint.setVisible(false);
            tbUnOrder.setSelected(true);
            hboxOrder.setVisible(false);
            hboxOrder.setManaged(false);
            vboxTakeoutInfo.setVisible(true);
            vboxTakeoutInfo.setManaged(true);
            gpTakeoutInfo.setVisible(true);
            gpTakeoutInfo.setManaged(true);
            lbTableName.setVisible(false);
            lbPeopleCount.setVisible(false);
            curOrderInfoData = cateApp.getRestaurantWorker().createOrderInfoData("selfTake");
            cateSM.setCurrTakeselfOrderInfoData(curOrderInfoData);
            addListener();
            initTakeselfOrder();
            setBottom();
            MXProgressIndicator.closeProgress();
        }
        // Final layout pass for every module: the ordered tab shows actionBarOrdered in operation
        // mode or vboxOrdered otherwise, and the cart tab shows actionBarUnOrder only in operation
        // mode.
        if (tbOrdered.isSelected()) {
            actionBarUnOrder.setVisible(false);
            actionBarUnOrder.setManaged(false);
            if(orderOperationModel){
                actionBarOrdered.setVisible(true);
                actionBarOrdered.setManaged(true);
                vboxOrdered.setVisible(false);
                vboxOrdered.setManaged(false);
            }
            else {
                vboxOrdered.setVisible(true);
                vboxOrdered.setManaged(true);
                actionBarOrdered.setVisible(false);
                actionBarOrdered.setManaged(false);
            }
        } else {
            actionBarOrdered.setVisible(false);
            actionBarOrdered.setManaged(false);
            if(orderOperationModel){
                actionBarUnOrder.setVisible(true);
                actionBarUnOrder.setManaged(true);
            }
            else {
                actionBarUnOrder.setVisible(false);
                actionBarUnOrder.setManaged(false);
            }
        }
    }

    /**
     * Online method 1 takes cateSM's order list, whose first entry becomes the current order and
     * selects the table; a null first entry returns to the main pane. Other methods use the single
     * current order, possibly none, and the current table, and hide the table-only buttons.
     */
    private void initEatinOrder() {
        if(cateSM.getCurSubbranchSettingData().getOnlineMethod() == 1) {
            curOrderInfoDataList = cateSM.getCurOrderInfoDatas();
            curOrderInfoData = curOrderInfoDataList.get(0);
            if (curOrderInfoData == null) {
                CateDialogHelper.showToastDialog("订单数据异常，请检查!", 1);
                CateAppManager.getInstance().go2MainPane();
                return;
            }
            curTableData = cateSM.getSubbranchTableDataMap().get(curOrderInfoData.getTableId());
            showButton(true);
        }else {
            curOrderInfoData = CateSerializableManager.getInstance().getCurrOrderInfoData();
            curOrderInfoDataList = new ArrayList<>();
            if(null != curOrderInfoData){
                curOrderInfoDataList.add(curOrderInfoData);
            }
            curTableData = CateSerializableManager.getInstance().getCurSubbranchTableData();
            showButton(false);
        }
    }

    /**
     * Take-out info counts as complete only when nickname, telephone and address are all
     * non-empty; the prompt label and the info box are always shown as opposites, and both fees
     * are formatted with bigDecimal2String_2.
     */
    private void initTakeoutOrder() {
        isNeedInputInfo = true;
        curOrderInfoData = cateSM.getCurrTakeoutOrderInfoData();
        if (curOrderInfoData != null) {
            if (!curOrderInfoData.getNickname().isEmpty() &&
                    !curOrderInfoData.getTelephone().isEmpty() &&
                    !curOrderInfoData.getAddress().isEmpty()) {
                isNeedInputInfo = false;
            }
            lbCustomerAndPhone.setText(String.format("%s(%s)", curOrderInfoData.getNickname(), curOrderInfoData.getTelephone()));
            lbCustomerAddress.setText(curOrderInfoData.getAddress());
            lbCustomerAddress.setVisible(true);
            lbCustomerAddress.setManaged(true);
            lbDeliveryPrice.setVisible(true);
            lbDeliveryPrice.setManaged(true);
            lbDeliveryPrice.setText(String.format("配送费:￥%s;", MXUtilsBigDecimal.bigDecimal2String_2(curOrderInfoData.getFreight())));
            lbPackagePrice.setText(String.format("打包费:￥%s;", MXUtilsBigDecimal.bigDecimal2String_2(curOrderInfoData.getPackageAmount())));
        }
        lbInputInfo.setText("请输入顾客外卖信息");
        lbInputInfo.setVisible(isNeedInputInfo);
        lbInputInfo.setManaged(isNeedInputInfo);
        vboxTakeoutInfo.setVisible(!isNeedInputInfo);
        vboxTakeoutInfo.setManaged(!isNeedInputInfo);
    }
    /**
     * Self-take needs only nickname and telephone, and hides the address and delivery-fee labels;
     * only the packing fee is shown.
     */
    private void initTakeselfOrder() {
        isNeedInputInfo = true;
        curOrderInfoData = cateSM.getCurrTakeselfOrderInfoData();
        if (curOrderInfoData != null) {
            if (!curOrderInfoData.getNickname().isEmpty() &&
                    !curOrderInfoData.getTelephone().isEmpty()) {
                isNeedInputInfo = false;
            }
            lbCustomerAndPhone.setText(String.format("%s(%s)", curOrderInfoData.getNickname(), curOrderInfoData.getTelephone()));
            lbCustomerAddress.setVisible(false);
            lbCustomerAddress.setManaged(false);
            lbDeliveryPrice.setVisible(false);
            lbDeliveryPrice.setManaged(false);
            lbPackagePrice.setText(String.format("打包费:￥%s;", MXUtilsBigDecimal.bigDecimal2String_2(curOrderInfoData.getPackageAmount())));
        }
        lbInputInfo.setText("请输入顾客自取信息");
        lbInputInfo.setVisible(isNeedInputInfo);
        lbInputInfo.setManaged(isNeedInputInfo);
        vboxTakeoutInfo.setVisible(!isNeedInputInfo);
        vboxTakeoutInfo.setManaged(!isNeedInputInfo);
    }


    /**
     * Shows or hides the table-only buttons together; only eat-in with online method 1 passes
     * true. btnPrint gets visibility only, so it keeps its layout space when hidden.
     */
    private void showButton(boolean isVisible) {
        btnNotPrintDetail.setVisible(isVisible);
        btnNotPrintDetail.setManaged(isVisible);
        btnCallUp.setVisible(isVisible);
        btnCallUp.setManaged(isVisible);
        btnCallIn.setVisible(isVisible);
        btnCallIn.setManaged(isVisible);
        btnOrderTurn.setVisible(isVisible);
        btnOrderTurn.setManaged(isVisible);
        btnOrderTurn1.setVisible(isVisible);
        btnOrderTurn1.setManaged(isVisible);
        btnPrint.setVisible(isVisible);
    }

    /**
     * Online method 1 joins all table names with underscores and sums people counts: tables A and
     * B with 2 and 3 people give A_B and 5. At least one order is needed, since deleteCharAt(0)
     * removes the leading underscore. Other methods show the current order's table or a no-table
     * text, and zero people without an order.
     */
    private void initInfo() {
        if(cateSM.getCurSubbranchSettingData().getOnlineMethod() == 1) {
            // 餐桌信息
            StringBuilder tableNameBuilder = new StringBuilder();
            peopleCount = 0;
            for (OrderInfoData orderInfoData : curOrderInfoDataList) {
                tableNameBuilder.append("_").append(orderInfoData.getTableName());
                peopleCount += orderInfoData.getPeopleCount();
            }
            tableNameBuilder.deleteCharAt(0);
            tableNameBuilder.trimToSize();
            lbTableName.setText(tableNameBuilder.toString());
            lbPeopleCount.setText(String.format("%d人", peopleCount));
            lbOrderId.setText(String.format("订单编号:%s", curOrderInfoData.getId()));
            // An absent table record returns to the main pane; the labels above were already
            // filled by then.
            if (curTableData == null) {
                cateApp.go2MainPane();
                CateDialogHelper.showToastDialog("你所选的餐台已经在后台被删除了，请检查后台数据!!!", 2);
                return;
            }
        }else {
            String tableName = "";
            if (curOrderInfoData != null &&
                    null != curOrderInfoData.getTableName() &&
                    !curOrderInfoData.getTableName().isEmpty()) {
                tableName = curOrderInfoData.getTableName();
            } else {
                tableName = "无餐台";
            }
            if (curOrderInfoData != null){
                lbPeopleCount.setText(String.format("%d人", curOrderInfoData.getPeopleCount()));
                // 订单信息
                lbOrderId.setText(String.format("订单编号:%s", curOrderInfoData.getId()));
            }else{
                lbPeopleCount.setText(String.format("%d人", 0));
                lbOrderId.setText("订单编号:无");
            }
            lbTableName.setText(tableName);
        }
    }

	/**
	 * Recomputes everything derived from the lists after a change: count and amounts for the
	 * visible tab, both tab titles, the commit button, the action panes and the selection count,
	 * then pushes the total and all details to the customer and dual displays.
	 */
	private void setBottom() {
		ArrayList<OrderDetailData> detailDatas = new ArrayList<>();
		if (tbOrdered.isSelected()) {
			detailDatas.addAll(submintOrderDetails);
		} else if (tbUnOrder.isSelected()) {
			detailDatas.addAll(unSubmitOrderDetails);
		}

		// Count and amounts come from OrderInfoData static helpers applied to the selected tab's
		// list only; the count label hides when that count is 0.
		lbOrderCount.setVisible(OrderInfoData.getAllCountExPackage(detailDatas) > 0);
		lbOrderCount.setText(String.valueOf(OrderInfoData.getAllCountExPackage(detailDatas)));

		BigDecimal amount = OrderInfoData.getAllAmountWithPrivilege(detailDatas);
		// A negative total is shown as 0.00; the same rule feeds the customer display further
		// down.
		lbAmount.setText(String.format("￥%s",
				amount.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? "0.00"
						: MXUtilsBigDecimal.bigDecimal2String_2(amount)));
		lbCoupon.setText(MXUtilsBigDecimal.bigDecimal2String_2(OrderInfoData.getAllPrivilege(detailDatas)));

		tbOrdered.setText(String.format("已下单(%d)", OrderInfoData.getAllCountExPackage(submintOrderDetails)));
		tbUnOrder.setText(String.format("未下单(%d)", OrderInfoData.getAllCountExPackage(unSubmitOrderDetails)));

		// Both style classes are removed first so only the one added below applies. Eat-in shows
		// the order style when the cart has items and the online method is 1, otherwise the
		// checkout style; take-out and self-take always show the order style.
		btnCommit.getStyleClass().removeAll("button-commit", "button-checkout");
		if (moduleKey.equals("eatIn")) {
			if (unSubmitOrderDetails.size() > 0
					&& cateSM.getCurSubbranchSettingData().getOnlineMethod() == 1) {
				btnCommit.getStyleClass().add("button-commit");
				btnCommit.setText("下单");
			} else {
				btnCommit.getStyleClass().add("button-checkout");
				btnCommit.setText("收银");
			}
		} else if (moduleKey.equals("takeOut")) {
			btnCommit.getStyleClass().add("button-commit");
			btnCommit.setText("下单");
		}else if(moduleKey.equals("selfTake")) {
			btnCommit.getStyleClass().add("button-commit");
			btnCommit.setText("下单");
		}

		// In operation mode the cart action bar follows the cart tab and the multi-select pane
		// follows the check box; otherwise both edit panes appear only when a checked detail is
		// selected in a non-empty cart tab.
		if (orderOperationModel) {
			actionBarUnOrder.setVisible(tbUnOrder.isSelected());
			actionBarUnOrder.setManaged(tbUnOrder.isSelected());
			gpSelect.setVisible(cbMoreSelect.isSelected());
			gpSelect.setManaged(cbMoreSelect.isSelected());
		} else {
			gpUnOrder.setVisible(
					curOrderDetailData != null && lvOrderInfo.getItems().size() != 0 && (tbUnOrder.isSelected())
							&& curOrderDetailData != null && curOrderDetailData.isCheck());
			gpUnOrder.setManaged(
					curOrderDetailData != null && lvOrderInfo.getItems().size() != 0 && (tbUnOrder.isSelected())
							&& curOrderDetailData != null && curOrderDetailData.isCheck());

			gpSelect.setVisible(
					curOrderDetailData != null && lvOrderInfo.getItems().size() != 0 && (tbUnOrder.isSelected())
							&& curOrderDetailData != null && curOrderDetailData.isCheck());
			gpSelect.setManaged(
					curOrderDetailData != null && lvOrderInfo.getItems().size() != 0 && (tbUnOrder.isSelected())
							&& curOrderDetailData != null && curOrderDetailData.isCheck());
		}

		// An empty list cannot keep a selection, so the selected detail loses its flags and the
		// reference is dropped.
		if (curOrderDetailData == null || lvOrderInfo.getItems().size() == 0) {
			if (curOrderDetailData != null) {
				curOrderDetailData.setOrder(false);
				curOrderDetailData.setCheck(false);
			}
			curOrderDetailData = null;
		}

		// The weighing edit buttons appear only for a selected weighed-price detail in eat-in.
		if (curOrderDetailData != null && curOrderDetailData.getProductType() == ApplicationConfig.PRODUCT_TYPE_WEIGHT_PRICE
				&& moduleKey.equals("eatIn")) {
			btnWeighEdit.setManaged(true);
			btnWeighEdit.setVisible(true);
			btnWeighEdit1.setManaged(true);
			btnWeighEdit1.setVisible(true);
		} else {
			btnWeighEdit.setManaged(false);
			btnWeighEdit.setVisible(false);
			btnWeighEdit1.setManaged(false);
			btnWeighEdit1.setVisible(false);
		}

		// Selection count shows the multi-select size, 1 for a single selection, or 0 with nothing
		// selected.
		if (curOrderDetailData != null) {
			if (cbMoreSelect.isSelected()) {
				lbSelectCount.setText(String.format(lbSelectCountText, moreSelectOrderDetails.size()));
			} else {
				lbSelectCount.setText(String.format(lbSelectCountText, 1));
			}
		} else {
			lbSelectCount.setText(String.format(lbSelectCountText, 0));
		}
		cateApp.getRestaurantWorker().writeCustomerDisplay(ApplicationConfig.CUSTOMER_DIAPLAY_TOTAL,
				amount.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? "0.00"
						: MXUtilsBigDecimal.bigDecimal2String_2(amount));
		// The dual panel gets the submitted lines followed by the cart lines, the table name when
		// a table is set, and the people count from the last initInfo.
		ArrayList<OrderDetailData> dualPaneOrderDetails = new ArrayList<>();
		dualPaneOrderDetails.addAll(submintOrderDetails);
		dualPaneOrderDetails.addAll(unSubmitOrderDetails);
		String tableName = "";
		if (curTableData != null) {
			tableName = curTableData.getTableName();
		}
		cateApp.getRestaurantWorker().dualPanelOrder(curOrderInfoDataList, tableName, peopleCount, dualPaneOrderDetails);
	}

	/**
	 * Removing first makes this repeatable; adding the same JavaFX listener again would register
	 * it a second time and run each handler twice.
	 */
	private void addListener() {
		removeListener();
		orderGroup.selectedToggleProperty().addListener(toggleListener);
		tfSearch.textProperty().addListener(searchListener);
		cbMoreSelect.selectedProperty().addListener(cbMoreSelectListener);
		cbScanAutoOrder.selectedProperty().addListener(cbScanAutoOrderListener);
		cbProductSelect.selectedProperty().addListener(cbProductSelectListener);
	}

	/**
	 * Called from addListener and onClose; onHide leaves the listeners attached.
	 */
	private void removeListener() {
		orderGroup.selectedToggleProperty().removeListener(toggleListener);
		tfSearch.textProperty().removeListener(searchListener);
		cbMoreSelect.selectedProperty().removeListener(cbMoreSelectListener);
		cbScanAutoOrder.selectedProperty().removeListener(cbScanAutoOrderListener);
		cbProductSelect.selectedProperty().removeListener(cbProductSelectListener);
	}

	// 切换商品显示模式：大字体或图片版
	private void orderModel() {
		// switch_order_model defaults to true, the large-label view; the status label names the
		// other mode, the one a click switches to, and the button shows that mode's icon.
		boolean isLabel = CateXmlConfig.getUserConfig().getBoolean("switch_order_model", true);
		flowPictureProduct.setVisible(!isLabel);
		flowPictureProduct.setManaged(!isLabel);
		flowLabelProduct.setVisible(isLabel);
		flowLabelProduct.setManaged(isLabel);
		if (isLabel) {
			lbProductStatus.setText("图片版");
			btnProductStatus.setStyle(String.format("-fx-background-image: url(%s)",
					MXResourcesManager.getDataImageURL("ordering_picture_switch_icon.png").toExternalForm()));
		} else {
			lbProductStatus.setText("大字体");
			btnProductStatus.setStyle(String.format("-fx-background-image: url(%s)",
					MXResourcesManager.getDataImageURL("ordering_font_switch_icon.png").toExternalForm()));
		}
	}

	/**
	 * Applies a staff override from orderType to a detail and to each of its getDetailDatas
	 * entries; without an override or a detail it returns at once.
	 */
	private void setOrderDetailNewUserId(OrderDetailData orderDetailData) {
		if (orderDetailData == null || staffAccountDataTemp == null) {
			return;
		}
		orderDetailData.setUserId(staffAccountDataTemp.getId());

		if (orderDetailData.getDetailDatas() == null || orderDetailData.getDetailDatas().size() <= 0) {
			return;
		}

		for (OrderDetailData data : orderDetailData.getDetailDatas()) {
			if (data == null) {
				continue;
			}
			data.setUserId(staffAccountDataTemp.getId());
		}
	}

	/**
	 * Adds a freshly built detail to the cart and selects it; clicks, scans, barcode search and
	 * the input dialogs all end here. Packages are checked first, and a failing package is not
	 * added at all.
	 */
	private void afterCreateOrderDetail(OrderDetailData orderDetailData, ProductData productData) {
		// Each package child must be on sale and inside its offer time; the first failure names
		// the dish in a toast and stops, after the children before it already had their user id
		// set.
		if (productData != null && productData.getIsPackage() == MixunTableData.TRUE) {
			String notOnsellName = "";
			for (OrderDetailData data : orderDetailData.getOrderDetailDatas()) {
				if (data == null) {
					continue;
				}
				if (data.getProductData() != null && data.getProductData().getStatus() != ProductData.STATUS_ONSELL) {
					notOnsellName = String.format("套餐中【%s】已经%s", data.getProductData().getName(),
							data.getProductData().getStatus() == ProductData.STATUS_SELLOUT ? "售罄" : "下架");
					break;
				}
				if (data != null && data.getProductData() != null && !cateApp.getRestaurantWorker().productOfferTime(data.getProductData())) {
					notOnsellName = String.format("套餐中【%s】暂无供应", data.getProductData().getName());
					break;
				}
				setOrderDetailNewUserId(data);
			}
			if (!notOnsellName.isEmpty()) {
				CateDialogHelper.showToastDialog(notOnsellName, 1);
				return;
			}
		}
		setOrderDetailNewUserId(orderDetailData);
		// 显示点单列表
		if (!lvOrderInfo.isVisible()) {
			lvOrderInfo.setVisible(true);
		}
		// Clearing the search text also resets the product pane while the search listener is
		// attached.
		tfSearch.clear();

		// Leaves multi-select and switches to the cart tab so the new line is visible and becomes
		// the only selection.
		cbMoreSelect.setSelected(false);
		if (tbOrdered.isSelected()) {
			// 设置为未下单
			tbUnOrder.setSelected(true);
		}

		// The previously flagged and checked details are unflagged before the new one takes over.
		if (this.orderDetailData != null) {
			this.orderDetailData.setOrder(false);
		}

		if (curOrderDetailData != null) {
			curOrderDetailData.setCheck(false);
			curOrderDetailData.setOrder(false);
			curOrderDetailData = null;
		}

		// Operation mode selects by the check flag and curOrderDetailData; the other mode marks
		// the line with the order flag through the orderDetailData field.
		if (orderOperationModel) {
			orderDetailData.setCheck(true);
			curOrderDetailData = orderDetailData;
			unSubmitOrderDetails.add(curOrderDetailData);
		} else {
			this.orderDetailData = orderDetailData;
			this.orderDetailData.setOrder(true);
			unSubmitOrderDetails.add(this.orderDetailData);
		}

		// Sub-details returned by getDetailDatas are appended right after their parent line.
		if (orderDetailData.getDetailDatas() != null && orderDetailData.getDetailDatas().size() > 0) {
			unSubmitOrderDetails.addAll(orderDetailData.getDetailDatas());
		}
		lvOrderInfo.setItems(FXCollections.observableArrayList(unSubmitOrderDetails));

		gpUnOrder.setVisible(false);
		gpUnOrder.setManaged(false);
		gpSelect.setVisible(false);
		gpSelect.setManaged(false);

		// A new package clears selectPackageIds and unselects the details of every group whose
		// type is not 1, then opens the package dialog for it.
		if (productData != null && productData.getIsPackage() == MixunTableData.TRUE) {
			// ++++++委托给onPackage完成++++++
			orderDetailData.getSelectPackageIds().clear();
			// 清空选择
			if (productData != null && productData.getGroupList() != null) {
				for (PackageGroupData groupData : productData.getGroupList()) {
					if (groupData == null || groupData.getType() == 1
							|| groupData.getDetailList() == null) {
						continue;
					}
					for (PackageDetailData packageDetailData : groupData.getDetailList()) {
						packageDetailData.setSelect(false);
					}
				}
			}
			curOrderDetailData = orderDetailData;
			onPackage();
		} else {
			// 设置自动加属性
			if (CateXmlConfig.getUserConfig().getBoolean("switch_perporty_method_auto_show", false)) {
				// 仅在商品有属性时弹出
				if (CateXmlConfig.getUserConfig().getBoolean("switch_perporty_not_auto_show", false)) {
					// With switch_perporty_not_auto_show on, the dialog opens on its own only for
					// products with properties; isAutoProperty lets onMethod and onProperty return
					// quietly when there is nothing to choose.
					if (productData != null && productData.getProperties() != null
							&& productData.getProperties().size() > 0) {
						curOrderDetailData = orderDetailData;
						isAutoProperty = true;
						onMethod();
					}
				} else {
					curOrderDetailData = orderDetailData;
					isAutoProperty = true;
					onMethod();
				}
			}
		}

		setBottom();
		// Scrolls to the new last row; the check only guards an empty list, where size minus one
		// is -1.
		int index = lvOrderInfo.getItems().size() - 1;
		if (index > -1 && index < lvOrderInfo.getItems().size()) {
			lvOrderInfo.scrollTo(index);
		}
	}


	/**
	 * Loads the module's top-level categories sorted by their natural order; a module change in
	 * orderType calls this again.
	 */
	private void initCategoryOneData() {
		ArrayList<ProductCategoryData> datas = cateSM.getProductCategoryDataStandard(moduleKey);
		Collections.sort(datas);
		categoryOneFlowManager.initDatas(datas);
		flowCategoryOneController.initNotHide();
	}

	/**
	 * Second-level categories are the selected top-level category's child ids, resolved through
	 * the category map and kept only if their module list contains moduleKey; ids with no map
	 * entry are skipped.
	 */
	private void initCategoryTwoData() {
		if (categoryOneFlowManager.getSelectedData() == null
				|| categoryOneFlowManager.getSelectedData().getChildren() == null) {
			return;
		}

		ArrayList<ProductCategoryData> datas = new ArrayList<>();
		for (Long id : categoryOneFlowManager.getSelectedData().getChildren()) {
			ProductCategoryData categoryData = cateSM.getProductCategoryDataMap().get(id);
			if (categoryData != null && categoryData.getModuleList() != null
					&& categoryData.getModuleList().contains(moduleKey)) {
				datas.add(categoryData);
			}
		}

		Collections.sort(datas);
		categoryTwoFlowManager.initDatas(datas);
		flowCategoryTwoController.init();
	}

	/**
	 * Rebuilds the product pane from the search text or from the selected category; the paging
	 * buttons are hidden before the new list is handed to a PageController.
	 */
	private void initProduct() {
		btnProductUp.setManaged(false);
		btnProductUp.setVisible(false);
		btnProductUp1.setManaged(false);
		btnProductUp1.setVisible(false);
		btnProductDown.setManaged(false);
		btnProductDown.setVisible(false);
		btnProductDown1.setManaged(false);
		btnProductDown1.setVisible(false);

		productDatas.clear();

		// 判断是搜索还是分类
		if (!tfSearch.getText().isEmpty()) {
			// 搜索
			ArrayList<ProductData> datas = CateAppManager.getInstance().getCateTableManager().getProductTable()
					.findDataBySearch(tfSearch.getText().trim());
			// Search hits from the product table are swapped for the cached products; absent,
			// unshelved, duplicate and other-module products are skipped.
			for (ProductData productData : datas) {
				ProductData product = CateSerializableManager.getInstance().findProductData(productData.getId());
				if (product == null || product.getStatus() == ProductData.STATUS_UNSHELVE) {
					continue;
				}
				if (productDatas.contains(product)) {
					continue;
				}
				if (product.getModuleList() == null || (!product.getModuleList().contains(moduleKey))) {
					continue;
				}
				productDatas.add(product);
			}
		} else {
			// 分类
			ProductCategoryData productCategoryData = null;
			// A selected second-level category wins over the top-level one; with neither selected,
			// the list stays empty.
			if (categoryTwoFlowManager.getSelectedData() != null) {
				productCategoryData = categoryTwoFlowManager.getSelectedData();
			} else {
				productCategoryData = categoryOneFlowManager.getSelectedData();
			}

			ArrayList<ProductData> list = null;
			if (productCategoryData != null) {
				list = CateSerializableManager.getInstance().findProductList(productCategoryData.getId(), moduleKey);
			}
			if (list != null && productCategoryData != null) {
				// Unshelved and duplicate products are skipped; module filtering is left to
				// findProductList, which receives moduleKey.
				for (ProductData productData : list) {
					if (productData == null || productData.getStatus() == ProductData.STATUS_UNSHELVE) {
						continue;
					}
					if (productDatas.contains(productData)) {
						continue;
					}
					productDatas.add(productData);
				}
			}
		}

		if (productDatas != null) {
			Collections.sort(productDatas);
			// Only the pane of the current view mode is filled, so a mode switch must call
			// initProduct again, as onProductStatus does.
			if (CateXmlConfig.getUserConfig().getBoolean("switch_order_model", true)) {
				productLabelFlowManager.initDatas(productDatas);
				flowProductLabelController.init();
			} else {
				if (productDatas.size() > 0) {
					productPictureFlowManager.initDatas(productDatas);
					flowProductPictureController.init();

					// In picture mode a task named DOWNLOAD_PICTURE downloads logos, blocks on the
					// latch until downProductLogo counts it down, refreshes the cells on the FX
					// thread, then cancels the task under that name.
					MXThreadManager.scheduleWithFixedDelayCancelCreate(100L, () -> {

						CountDownLatch countDown = new CountDownLatch(1);
						cateApp.getRestaurantWorker().downProductLogo(productDatas, countDown);
						try {
							countDown.await();
							Platform.runLater(() -> {
								productPictureFlowManager.refresh();
							});
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						MXThreadManager.cancelScheduledTask(DOWNLOAD_PICTURE);
					}, DOWNLOAD_PICTURE);
				} else {
					// An empty result clears the picture pane so products from the last list do
					// not stay visible.
					productPictureFlowManager.clear();
					flowProductPictureController.init();
				}
			}
		}
	}

    /**
     * Adds the product whose scan code matches exactly one row; zero or several matches add
     * nothing. Offer time is checked on the table row and on-sale status on the cached product,
     * and the search box is cleared afterwards whenever it holds text.
     */
    final void searchOrder(String code) {
        if (code.isEmpty()) return;
        // This local list shadows the productDatas field, so the product pane's list is not
        // changed here.
        ArrayList<ProductData> productDatas = db.getProductTable().findDataByScanOrder(code);
        if (productDatas.size() == 1) {
            if (cateApp.getRestaurantWorker().productOfferTime(productDatas.get(0))) {
                ProductData productData = cateSM.findProductData(productDatas.get(0).getId());
                if (productData != null && productData.getStatus() == ProductData.STATUS_ONSELL) {
                    if (productData.getType() == ApplicationConfig.PRODUCT_TYPE_TEMP_PRICE) {
                        CateDialogHelper.showDialog(InputProductTimePriceController.class)
                                .setProduct(productData, moduleKey)
                                .setConfirmListener(new InputProductTimePriceController.ConfirmListener() {
                                    @Override
                                    public void onConfirm(OrderDetailData orderDetailData) {
                                        afterCreateOrderDetail(orderDetailData, productData);
                                    }
                                });
                    } else if (productData.getType() == ApplicationConfig.PRODUCT_TYPE_WEIGHT_PRICE) {
                        CateDialogHelper.showDialog(InputWeighInfoController.class)
                                .setProduct(productData, moduleKey)
                                .setConfirmListener(new InputWeighInfoController.ConfirmListener() {
                                    @Override
                                    public void onConfirm(OrderDetailData orderDetailData) {
                                        afterCreateOrderDetail(orderDetailData, productData);
                                    }
                                });

                    } else if (productData.getType() == ApplicationConfig.PRODUCT_TYPE_WEIGHT_PRE) {
                        CateDialogHelper.showDialog(InputWeighPreController.class)
                                .setProduct(productData, moduleKey)
                                .setWeighPreConfirmListener(new InputWeighPreController.WeighPreConfirmListener() {
                                    @Override
                                    public void onConfirm(OrderDetailData orderDetailData) {
                                        afterCreateOrderDetail(orderDetailData, productData);
                                    }
                                });
                    } else {
                        OrderDetailData orderDetailData = cateApp.getRestaurantWorker().createOrderDetailDataByProduct(productData, moduleKey, 1);
                        afterCreateOrderDetail(orderDetailData, productData);
                    }
                }
            }
        }

        if (!tfSearch.getText().trim().isEmpty()) tfSearch.clear();
    }

    @Override
    protected void onControl() {
        hboxClose.setOnMouseClicked(event -> onClose());
        // Clicking the header box opens the order info editor in eat-in and toggles the product
        // view mode in the other modules.
        hboxProductStatus.setOnMouseClicked(event -> {
            if (moduleKey.equals("eatIn")) {
                onEditInfo();
            } else {
                onProductStatus();
            }
        });

        // Category table changes rebuild the top-level categories; product changes rebuild the
        // product pane, and updates also refresh matching cart lines.
        addObservable(cateApp.getCateTableManager().getProductCategoryTable().getTableObservable(), (MXDataObserverFx) observable -> {
            syncCategroy();
        });

        addObservable(cateApp.getCateTableManager().getProductTable().getTableObservable(), new MXDataObserver<ProductData>() {
            @Override
            protected void dataUpdate(List<ProductData> datas) {
                initProduct();
                updateCurOrderDetialList(datas);
            }

            @Override
            protected void dataAdd(List<ProductData> datas) {
                initProduct();
            }

            @Override
            protected void dataDelete(List<ProductData> datas) {
                initProduct();
            }
        });

        // Order table changes go to syncOrderInfoData, which acts only when this pane is the root
        // and in eat-in.
        addObservable(cateApp.getCateTableManager().getOrderInfoTable().getTableObservable(), (MXDataObserverFx) observable -> {
            syncOrderInfoData(observable);
        });

        // Gaining focus while another controller is current sends the app to the main pane.
        tfSearch.focusedProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue && !cateApp.getCurrentController().equals(this))
                cateApp.go2MainPane();
        });
        // Enter in the search box tries an exact scan-code match through searchOrder.
        tfSearch.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.ENTER)
                searchOrder(tfSearch.getText());
        });
    }

    private void syncCategroy() {
        initCategoryOneData();
    }

    /**
     * Reconciles the cart with changed products. A working copy is edited while the cart is
     * iterated, then copied back. Deleted products remove their lines; other products replace each
     * of their lines in place with a detail rebuilt by createODByProAndOD, and the selected line's
     * check and order flags move to its new object.
     */
    private void updateCurOrderDetialList(List<ProductData> newProductList) {
        if (unSubmitOrderDetails.size() == 0) {
            return;
        }
        OrderDetailData data = curOrderDetailData;
        ArrayList<OrderDetailData> curOrderDetialList = new ArrayList<>();
        curOrderDetialList.addAll(unSubmitOrderDetails);
        for (ProductData productData : newProductList) {
            if (productData.getIsDelete() == MixunTableData.TRUE) {
                //当前点单中置为删除的商品从列表中删除
                for (OrderDetailData curOrderDetail : unSubmitOrderDetails) {
                    // When the selected line is removed, the selection is cleared and open edit
                    // dialogs are closed so none of them keeps working on that line.
                    if (curOrderDetail.getProductId() == productData.getId()) {
                        curOrderDetialList.remove(curOrderDetail);
                        if (curOrderDetail == data) {
                            curOrderDetailData = null;
                            data = null;
                            //某些弹出框正好是弹出状态，需要关闭
                            closeAllDialog();
                        }
                    }
                }
                continue;
            }
            ProductData newProduct = cateSM.getProductMap().get(productData.getId());
            if (newProduct == null) continue;

            for (OrderDetailData curOrderDetail : unSubmitOrderDetails) {
                if (curOrderDetail.getProductId() == newProduct.getId()) {
                    //更换商品
                    int index = curOrderDetialList.indexOf(curOrderDetail);
                    // A line already removed earlier in this pass is not in the copy, so an index
                    // of -1 skips it.
                    if (index == -1) continue;
                    curOrderDetialList.remove(index);
                    OrderDetailData newOrderDetail = cateApp.getRestaurantWorker().createODByProAndOD(newProduct, curOrderDetail);
                    curOrderDetialList.add(index, newOrderDetail);
                    //取出当前选中的点单列表
                    if (data == curOrderDetail) {
                        //给新集合元素原来的状态
                        newOrderDetail.setCheck(data.isCheck());
                        newOrderDetail.setOrder(data.isOrder());
                        data = newOrderDetail;
                    }
                }
            }
        }
        unSubmitOrderDetails.clear();
        unSubmitOrderDetails.addAll(curOrderDetialList);
        // The list view is reset only while the cart tab is visible; otherwise only the cart list
        // itself changes.
        if (tbUnOrder.isSelected()) {
            if (!lvOrderInfo.isVisible()) lvOrderInfo.setVisible(true);
            lvOrderInfo.setItems(FXCollections.observableArrayList(curOrderDetialList));
            //更新当前集合刷新商品信息
            if (data != null) {
                curOrderDetailData = data;
                // For a selected package, the old selectPackageIds are reapplied to the new
                // product's package details, and each unselected detail with min above 0 is
                // selected and gets min cloned child lines with copied property and method lists
                // and the package detail count; min 2 adds two clones.
                if (curOrderDetailData.getIsPackage() == MixunTableData.TRUE) {
                    ArrayList<Object> selectIds = new ArrayList<>(curOrderDetailData.getSelectPackageIds());
                    curOrderDetailData.getSelectPackageIds().clear();
                    ProductData product = cateSM.getProductMap().get(curOrderDetailData.getProductId());
                    if (product != null && product.getGroupList() != null) {
                        for (PackageGroupData packageGroupData : product.getGroupList()) {
                            if (packageGroupData != null && packageGroupData.getType() != 1) {
                                if (packageGroupData != null && packageGroupData.getDetailList() != null) {
                                    for (PackageDetailData packageDetailData : packageGroupData.getDetailList()) {
                                        if (selectIds.contains(packageDetailData.getId())) {
                                            packageDetailData.setSelect(true);
                                        }
                                        if (packageDetailData.getMin() > 0 && !packageDetailData.isSelect()) {
                                            packageDetailData.setSelect(true);
                                            ProductData productDataTemp = cateSM.getProductMap().get(packageGroupData.getProductId());
                                            OrderDetailData detailData = productDataTemp.getPackageOrderDetail(packageDetailData.getId());
                                            for (int j = 0; j < packageDetailData.getMin(); j++) {
                                                try {
                                                    OrderDetailData addData = detailData.clone();
                                                    addData.setPropertyDataList((ArrayList) detailData.getPropertyDataList().clone());
                                                    addData.setMethodDataList((ArrayList) detailData.getMethodDataList().clone());
                                                    addData.setCount(detailData.getPackageDetailCount());
                                                    curOrderDetailData.getOrderDetailDatas().add(addData);
                                                } catch (CloneNotSupportedException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            if (packageDetailData.isSelect()) {
                                                curOrderDetailData.getSelectPackageIds().add(packageDetailData.getId());
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            setBottom();
        }
    }

    /**
     * Acts only when this pane is the root controller in eat-in and a changed order has the id of
     * a current order. An absent first order, or one with a trade id and no re-checkout, returns
     * to the main pane; otherwise orders are reloaded and the submitted list rebuilt. It is also
     * synchronized, so two calls do not run through it at once.
     */
    @MXRunOnFx
    private synchronized void syncOrderInfoData(List<OrderInfoData> orderInfoDatas) {

        if (orderInfoDatas == null)
            return;

        // Works on a copy of the changed list.
        ArrayList<OrderInfoData> infoDatas = new ArrayList<>();
        infoDatas.addAll(orderInfoDatas);
        if (MXAppManager.getRootController() instanceof OrderPaneController) {
            if (!moduleKey.equals("eatIn")) {
                return;
            }
            boolean isNeedRefresh = false;
            for (OrderInfoData orderInfoData : infoDatas) {
                if (curOrderInfoDataList != null) {

                    ArrayList<OrderInfoData> tempInfoData = new ArrayList<>();
                    tempInfoData.addAll(curOrderInfoDataList);
                    for (OrderInfoData data : tempInfoData) {
                        if (data != null && orderInfoData != null)
                            if (data.getId() == orderInfoData.getId())
                                isNeedRefresh = true;
                    }
                }
            }

            if (isNeedRefresh && curOrderInfoDataList != null) {
                if (curOrderInfoDataList.size() > 0) {
                    OrderInfoData tempInfoData = cateApp.getCateTableManager().getOrderInfoTable().findDataById(curOrderInfoDataList.get(0).getId());
                    if (tempInfoData == null) {
                        CateDialogHelper.showToastDialog("当前餐台已被消台", 1);
                        cateApp.go2MainPane();
                        return;
                    }
                    // A trade id other than 0 with isReCheckout FALSE counts as already checked
                    // out.
                    if (tempInfoData.getTradeId() != 0 && tempInfoData.getIsReCheckout() == MixunTableData.FALSE) {
                        CateDialogHelper.showToastDialog("当前订单已结账", 1);
                        cateApp.go2MainPane();
                        return;
                    }
                }
                //判断是否是联机状态下
                if (cateSM.getCurSubbranchSettingData().getOnlineMethod() == 1) {

                    // Online method 1 takes the orders from cateSM again; other methods reload the
                    // current order from the database.
                    curOrderInfoDataList = cateSM.getCurOrderInfoDatas();
                    curOrderInfoData = curOrderInfoDataList.get(0);
                    curTableData = cateSM.getSubbranchTableDataMap().get(curOrderInfoData.getTableId());
                    showButton(true);
                } else {
                    curOrderInfoData = cateApp.getCateTableManager().getOrderInfoTable().findDataById(curOrderInfoData.getId());
                    ArrayList<OrderDetailData> combinedDetailData = new ArrayList<>();
                    HashMap<Long, OrderDetailData> comboOrderDetailMap = new HashMap<>();
                    // Details with packageId 0 go on the order's list and packages are indexed by
                    // id; the others are attached to the package whose id equals their parentId,
                    // and those with no matching package are dropped.
                    for (OrderDetailData orderDetailData : cateApp.getCateTableManager().getOrderDetailTable().findDataListByOrderId(curOrderInfoData.getId())) {
                        if (orderDetailData.getPackageId() == 0) {   // 排除加到套餐里的菜品
                            curOrderInfoData.getOrderDetailDatas().add(orderDetailData);
                            if (orderDetailData.getIsPackage() == MixunTableData.TRUE)
                                comboOrderDetailMap.put(orderDetailData.getId(), orderDetailData);
                        } else {

                            combinedDetailData.add(orderDetailData);
                        }
                    }
                    for (OrderDetailData orderDetailData : combinedDetailData) {
                        if (comboOrderDetailMap.get(orderDetailData.getParentId()) != null) {
                            comboOrderDetailMap.get(orderDetailData.getParentId()).getOrderDetailDatas().add(orderDetailData);
                        }

                    }
                    // The reloaded order replaces the cached current order and becomes the only
                    // entry of curOrderInfoDataList.
                    cateSM.setCurrOrderInfoData(curOrderInfoData);
                    curOrderInfoDataList.clear();
                    curOrderInfoDataList.add(curOrderInfoData);
                }

                initInfo();
                submintOrderDetails.clear();
                //处理已提交的订单信息
                ArrayList<OrderDetailData> tempDetailList = new ArrayList<>();
                // Submitted lines are rebuilt from copies of each order's list, saved ones with
                // their properties and methods loaded, then sorted.
                if (curOrderInfoDataList != null) {
                    ArrayList<OrderInfoData> tempInfoList = new ArrayList<>();
                    tempInfoList.addAll(curOrderInfoDataList);
                    for (OrderInfoData item : tempInfoList) {

                        ArrayList<OrderDetailData> tempDetailDataList = new ArrayList<>();
                        tempDetailDataList.addAll(item.getOrderDetailDatas());
                        for (OrderDetailData data : tempDetailDataList) {
                            if (data.getId() != 0) {
                                data.setPropertyDataList(cateApp.getCateTableManager().getOrderDetailPropertyTable().findDataByOrderDetailId(data.getId()));
                                data.setMethodDataList(cateApp.getCateTableManager().getOrderDetailMethodTable().findDataByOrderDetailId(data.getId()));
                            }
                            tempDetailList.add(data);
                        }
                    }
                }
                Collections.sort(tempDetailList);
                submintOrderDetails.addAll(tempDetailList);

                // On the ordered tab the selection is kept by detail id, moving to the new object
                // with the old check flag; if the id is gone the selection is dropped.
                if (tbOrdered.isSelected()) {
                    if (curOrderDetailData != null) {
                        boolean needCheck = true;
                        for (OrderDetailData data : submintOrderDetails) {
                            if (curOrderDetailData.getId() == data.getId()) {
                                data.setCheck(curOrderDetailData.isCheck());
                                curOrderDetailData = data;
                                needCheck = false;
                                break;
                            }
                        }
                        if (needCheck) {
                            curOrderDetailData = null;
                        }
                    }
                    lvOrderInfo.setItems(FXCollections.observableArrayList(submintOrderDetails));
                    lvOrderInfo.refresh();
                }
                setBottom();
            }
        }

    }

    /**
     * Gives other controllers the line selected here, which every edit action of this pane works
     * on.
     */
    public OrderDetailData getCurOrderDetailData() {
        return curOrderDetailData;
    }

    //商品价格输入框，数量输入框弹出状态需要关闭
    private void closeAllDialog() {
        // Closes each of the count, gift, amount and property/method dialogs that exists and is
        // showing; a dialog that was never created comes back null and is skipped.
        if (MXController.getController(CountController.class) != null
                && getController(CountController.class).isShowing()) {
            getController(CountController.class).close();
        }
        if (MXController.getController(ProductGiveDialogController.class) != null
                && getController(ProductGiveDialogController.class).isShowing()) {
            getController(ProductGiveDialogController.class).close();
        }
        if (MXController.getController(BigDecimalController.class) != null
                && getController(BigDecimalController.class).isShowing()) {
            getController(BigDecimalController.class).close();
        }
        if (MXController.getController(PropertyMethodPaneController.class) != null
                && getController(PropertyMethodPaneController.class).isShowing()) {
            getController(PropertyMethodPaneController.class).close();
        }
    }

    /**
     * Leaves the pane: unflags the selection, detaches listeners, and for eat-in with an order,
     * unless switch_order_clear_product is on, saves the cart under every order id for orderType
     * to restore, or empties those cache entries when the cart is empty.
     */
    @FXML
    public void onClose() {
        if (curOrderDetailData != null) {
            curOrderDetailData.setCheck(false);
            curOrderDetailData.setOrder(false);
        }
        if (orderDetailData != null) {
            orderDetailData.setCheck(false);
            orderDetailData.setOrder(false);
        }
        removeListener();

        if (curOrderInfoData != null && moduleKey.equals("eatIn")) {
            if (!CateXmlConfig.getUserConfig().getBoolean("switch_order_clear_product", false)) {
                //针对同一桌面点单界面回退，若不清空商品，则把点餐商品存入静态缓存
                if (unSubmitOrderDetails.size() > 0) {
                    for (OrderInfoData orderInfoData : curOrderInfoDataList) {
                        // ArrayList.clone is a shallow copy: the saved list survives the next
                        // clear of unSubmitOrderDetails, while the detail objects themselves are
                        // shared.
                        cateSM.getOrderDetailDataHsahMap().put(orderInfoData.getId(), (ArrayList<OrderDetailData>) unSubmitOrderDetails.clone());
                    }
                } else {
                    for (OrderInfoData orderInfoData : curOrderInfoDataList) {
                        if (cateSM.getOrderDetailDataHsahMap().get(orderInfoData.getId()) != null) {
                            cateSM.getOrderDetailDataHsahMap().get(orderInfoData.getId()).clear();
                        }
                    }
                }
            }
        }
        cateApp.go2MainPane();
    }

    /**
     * Flips and saves the view mode, then shows the other pane and rebuilds its products.
     */
    @FXML
    public void onProductStatus() {
        CateXmlConfig.getUserConfig().setValue("switch_order_model", !CateXmlConfig.getUserConfig().getBoolean("switch_order_model", true)).saveConfig();
        orderModel();
        initProduct();
    }

    /**
     * Eat-in with online method 1 and submitted lines only allows a new people count; with nothing
     * submitted the update dialog either changes the count, for a table id of 0, or moves to
     * another table. Online method 2 assigns a table to the order. Take-out and self-take edit
     * customer info and commit when isNeedCommit is set.
     */
    @FXML
    public void onEditInfo() {
        if (moduleKey.equals("eatIn")) {
            // 获取基础数据中堂吃模式（扫常模式可换台，餐台模式可换餐台）
            if (cateSM.getCurSubbranchSettingData().getOnlineMethod() == 1) {
                if (submintOrderDetails.size() > 0) {
                    CateDialogHelper.showDialog(CountController.class)
                            .setType(
                                    CountController.COUNT_TYPE_CHANGE_PEOPLE,
                                    "修改人数", "人数:", ""
                            )
                            .setConfirmListener(new CountController.CountConfirmListener() {
                                @Override
                                public void onConfirm(int count) {
                                    // The new count is saved on both the table row and the order
                                    // row, then the current control is synced and the labels
                                    // redrawn.
                                    if (curTableData == null || curOrderInfoData == null)
                                        return;
                                    curTableData.setPeopleCount(count);
                                    curOrderInfoData.setPeopleCount(count);
                                    db.getSubbranchTableTable().update(curTableData);
                                    db.getOrderInfoTable().update(curOrderInfoData);
                                    cateApp.syncCurrentControl();
                                    initInfo();
                                }
                            });
                } else {
                    CateDialogHelper.showDialog(OrderUpdateInfoController.class).initData().setOrderUpdateInfoListener(new OrderUpdateInfoController.OrderUpdateInfoListener() {
                        @Override
                        public void setConfirm(SubbranchTableData tableData) {
                            if (tableData != null && tableData.getId() == 0) {
                                if (curTableData == null || curOrderInfoData == null)
                                    return;
                                curTableData.setPeopleCount(tableData.getPeopleCount());
                                curOrderInfoData.setPeopleCount(tableData.getPeopleCount());
                                db.getSubbranchTableTable().update(curTableData);
                                db.getOrderInfoTable().update(curOrderInfoData);
                                cateApp.syncCurrentControl();
                                initInfo();
                            } else {
                                // The move goes ahead only if the target table is empty and the
                                // current one is still in order status; turnTable returning null
                                // is reported as a failure.
                                if ((tableData != null && tableData.getStatus() != ApplicationConfig.TABLE_STATUS_EMPTY) ||
                                        (curTableData != null && curTableData.getStatus() != ApplicationConfig.TABLE_STATUS_ORDER)) {
                                    CateDialogHelper.showToastDialog("更换餐台失败，该餐桌已经在其他设备操作了！", 1);
                                    return;
                                }
                                if (cateApp.getRestaurantWorker().turnTable(curTableData, tableData, false, "") == null) {
                                    CateDialogHelper.showToastDialog("更换餐台失败！", 1);
                                }
                            }
                        }
                    });
                }
            } else if (cateSM.getCurSubbranchSettingData().getOnlineMethod() == 2) {
                CateDialogHelper.showDialog(OrderUpdateInfoController.class).initData().setOrderUpdateInfoListener(new OrderUpdateInfoController.OrderUpdateInfoListener() {
                    @Override
                    public void setConfirm(SubbranchTableData tableData) {
                        if (tableData != null) {
                            // The table is applied directly when there is no order, the same table
                            // is chosen, or switch_un_check_print is off; otherwise a confirmation
                            // is asked first, as the change then acts as a table turn.
                            if (curOrderInfoData == null || curOrderInfoData.getTableId() == tableData.getId()
                                    || !CateXmlConfig.getUserConfig().getBoolean("switch_un_check_print",false)) {
                                curTableData = tableData;
                                cateSM.setCurSubbranchTableId(tableData.getId());
                                if (curOrderInfoData != null) {
                                    curOrderInfoData.setTableId(tableData.getId());
                                    curOrderInfoData.setPeopleCount(tableData.getPeopleCount());
                                    curOrderInfoData.setTableName(tableData.getTableName());
                                    curOrderInfoData.setSubbranchFloorId(tableData.getFloorId());
                                }
                                initInfo();
                                // The labels are set again from the chosen table after initInfo
                                // has filled them from the order.
                                lbTableName.setText(curTableData.getTableName());
                                lbPeopleCount.setText(String.format("%d人", tableData.getPeopleCount()));
                            } else {
                                CateDialogHelper.showConfirmDialog("此操作相当于转台，是否继续进行？", new ConfirmController.ConfirmListener() {
                                    @Override
                                    public void onSubmit() {
                                        curTableData = tableData;
                                        cateSM.setCurSubbranchTableId(tableData.getId());
                                        if (curOrderInfoData != null) {
                                            curOrderInfoData.setTableId(tableData.getId());
                                            curOrderInfoData.setPeopleCount(tableData.getPeopleCount());
                                            curOrderInfoData.setTableName(tableData.getTableName());
                                            curOrderInfoData.setSubbranchFloorId(tableData.getFloorId());
                                        }
                                        initInfo();
                                    }
                                });
                            }
                        }
                    }
                });
            }
        } else if (moduleKey.equals("takeOut")) {
            CateDialogHelper.showDialog(InputTakeoutInfoDialog.class)
                    .initData()
                    .setOnConfirmListener(new InputTakeoutInfoDialog.TakeoutInfoConfirmListener() {
                        @Override
                        public void onConfirmListener() {
                            initTakeoutOrder();
                            // A commit held back by incomplete info in takeOut resumes here once
                            // the info is confirmed.
                            if (isNeedCommit) {
                                takeoutCommit();
                            }
                        }
                    });
        } else if (moduleKey.equals("selfTake")) {
            CateDialogHelper.showDialog(InputTakeselfInfoController.class)
                    .initData()
                    .setInputTakeselfInfoListener(new InputTakeselfInfoController.InputTakeselfInfoListener() {
                        @Override
                        public void onConfirm() {
                            initTakeselfOrder();
                            // Self-take submits directly here instead of going back through
                            // selfTake, then returns to the main pane.
                            if (isNeedCommit && curOrderInfoData != null) {
                                ArrayList<OrderDetailData> orderDetailDataArrayList = cateApp.getRestaurantWorker().combineOrderDetailList4Order(unSubmitOrderDetails);
                                cateApp.getRestaurantWorker().takeselfOrderSubmit(curOrderInfoData, orderDetailDataArrayList, cateSM.getCurStaffAccountData());
                                cateApp.go2MainPane();
                            }
                        }
                    });
        }
    }

    @FXML
    public void onCommit() {
        // Passes moduleKey on; eatIn, takeOut and selfTake carry the matching MXTag values.
        tagObject.doMethod(moduleKey);
    }

    /**
     * 堂食时选择,调用对应的堂食方式
     */
    @MXTag("eatIn")
    private void eatIn() {
        // Passes the online method on; eatPay carries intValue 1 and payEat intValue 2.
        tagObject.doMethod(cateSM.getCurSubbranchSettingData().getOnlineMethod());
    }

    /**
     * 根据未提交菜品和已提交菜品的情况,分发到对应的提交操作
     */
    @MXTag(intValue = 1)
    private void eatPay() {
        // Chooses the tag by list sizes: a non-empty cart gives 1, reaching submit; otherwise
        // submitted lines give 0, reaching cashier; otherwise -1, reaching failure. Example: empty
        // cart and 3 submitted lines build unSubmitOrderDetails0.
        int goTag = unSubmitOrderDetails.size() > 0 ? 1 : submintOrderDetails.size() > 0 ? 0 : -1;
        tagObject.doMethod("unSubmitOrderDetails" + goTag);
    }

    /**
     * 未提交菜品的提交,经切面限制点击频率后执行
     */
    @MXTag("unSubmitOrderDetails1")
    @MXLimitMethod(value = "点击过于频繁", interval = 1000L, toast = 1)
    private void submit() {
        // Returns without a toast of its own when isExistExceptionOrderDetail reports a problem in
        // the cart.
        if (cateApp.getRestaurantWorker().isExistExceptionOrderDetail(FXCollections.observableArrayList(unSubmitOrderDetails)))
            return;
        // A single table submits for itself; a combined table, with combineId not 0 or more than
        // one combined table, submits through its parent when one is set.
        SubbranchTableData parentTableData;
        //判断是否联台
        if (curTableData.getCombineId() == 0 && curTableData.getCombineTableDataList().size() <= 1) {
            parentTableData = curTableData;
        } else {
            if (curTableData.getParentData() != null) {
                parentTableData = curTableData.getParentData();
            } else {
                parentTableData = curTableData;
            }
        }
        // The parent's order must exist and not be checked out; either failure returns to the main
        // pane before the toast.
        if (parentTableData.getOrderInfoData() == null) {
            cateApp.go2MainPane();
            CateDialogHelper.showToastDialog("当前餐台数据异常，不能提交，为保证数据正常建议重启系统！", 1);
            return;
        }
        if (cateApp.getRestaurantWorker().isOrderHasCheckouted(parentTableData.getOrderInfoData())) {
            cateApp.go2MainPane();
            CateDialogHelper.showToastDialog("当前餐台已经结账了，不能提交！", 1);
            return;
        }

        // The loading dialog is closed in submit_ once orderSubmit returns.
        LoadingDialog.show("提交订单中...");

        submit_();
    }

    /**
     * 未提交订单的提交操作,经切面放到缓存线程中执行
     */
    @MXRunOnCache
    private void submit_() {
        // The cart is merged by combineOrderDetailList4Order and submitted for every current
        // order.
        ArrayList<OrderDetailData> submitOrderDetailDatas = cateApp.getRestaurantWorker().combineOrderDetailList4Order(unSubmitOrderDetails);
        cateApp.getRestaurantWorker().orderSubmit(true, curOrderInfoDataList, submitOrderDetailDatas, true, true, true, "", false);
        LoadingDialog.close();
        //提交成功后清空已提交的菜品
        for (OrderInfoData item : curOrderInfoDataList) {
            // Clears the cached cart of the first order that has an entry; the break stops after
            // that one.
            if (cateSM.getOrderDetailDataHsahMap().get(item.getId()) != null) {
                cateSM.getOrderDetailDataHsahMap().get(item.getId()).clear();
                break;
            }
        }
        // The list and its view are refreshed on the JavaFX application thread, where the order
        // table's sync (syncOrderInfoData) rebuilds the same list; from this thread the two
        // rebuilds could interleave and show each submitted dish twice.
        Platform.runLater(() -> {
            //刷新
            submintOrderDetails.clear();
            for (OrderInfoData item : curOrderInfoDataList) {
                if (item.getOrderDetailDatas() != null && item.getOrderDetailDatas().size() > 0) {
                    submintOrderDetails.addAll(item.getOrderDetailDatas());
                }
            }
            try {
                submintOrderDetails.removeAll(Collections.singleton(null));
                Collections.sort(submintOrderDetails);
            } catch (Exception e) {
            }
            // onAfterClear then empties the cart and either leaves the pane or brings up the
            // ordered tab.
            onAfterClear();
        });
    }

    /**
     * 已提交订单直接到收银台付款
     */
    @MXTag("unSubmitOrderDetails0")
    @MXLimitMethod(value = "点击过于频繁", interval = 1000L, toast = 1)
    private void cashier() {
        // Refuses while the cart has lines; otherwise needs submitted lines on the current order.
        // A combined table refills cateSM's current orders from every table of its parent, a
        // single table uses its own order. An order with pick products blocks checkout; otherwise
        // cached carts are cleared, the refresh flag set and the checkout pane opened.
        if (unSubmitOrderDetails.size() > 0) {
            CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("tips_sumbit_order_detail_first"), 1);
        } else {
            if (curOrderInfoData.getOrderDetailDatas().size() > 0) {

                //判断联台
                if (curTableData.getCombineId() != 0 || curTableData.getCombineTableDataList().size() > 1) {
                    // The current order list is cleared and refilled before the pick check, so it
                    // holds the combined orders even when checkout is refused.
                    cateSM.getCurOrderInfoDatas().clear();
                    SubbranchTableData parentTableData;
                    if (curTableData.getParentData() != null) {
                        parentTableData = curTableData.getParentData();
                    } else {
                        parentTableData = curTableData;
                    }
                    for (SubbranchTableData item : parentTableData.getCombineTableDataList()) {
                        cateSM.getCurOrderInfoDatas().add(item.getOrderInfoData());
                    }
                    if (cateApp.getRestaurantWorker().existPickProduct(cateSM.getCurOrderInfoDatas())) {
                        CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_exist_pick_product"), 2);
                    } else {
                        //清除所有已点菜提交的数据
                        if (curOrderInfoDataList != null) {
                            for (OrderInfoData item : curOrderInfoDataList) {
                                if (item != null && cateSM.getOrderDetailDataHsahMap().get(item.getId()) != null) {
                                    cateSM.getOrderDetailDataHsahMap().get(item.getId()).clear();
                                }
                            }
                        }
                        cateSM.setNeedRefreshCheckout(true);
                        cateApp.initRootPaneByFxmlName(CheckoutController.PANE_NAME);
                    }
                } else {
                    //判断当前订单中时候含有取菜中的菜品
                    if (cateApp.getRestaurantWorker().existPickProduct(cateSM.getCurOrderInfoDatas())) {
                        CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_exist_pick_product"), 2);
                    } else {
                        cateSM.getCurOrderInfoDatas().clear();
                        cateSM.getCurOrderInfoDatas().add(curTableData.getOrderInfoData());
                        cateSM.setNeedRefreshCheckout(true);
                        //清除所有已点菜提交的数据
                        if (curOrderInfoDataList != null) {
                            for (OrderInfoData item : curOrderInfoDataList) {
                                if (item != null && cateSM.getOrderDetailDataHsahMap().get(item.getId()) != null) {
                                    cateSM.getOrderDetailDataHsahMap().get(item.getId()).clear();
                                }
                            }
                        }
                        cateApp.initRootPaneByFxmlName(CheckoutController.PANE_NAME);
                    }
                }
            } else {
                CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("tips_empty_order_detail"), 1);
            }
        }
    }

    /**
     * 没有点任何菜品时不能提交
     */
    @MXTag("unSubmitOrderDetails-1")
    private void failure() {
        // Reached when eatPay finds both the cart and the submitted list empty.
        CateDialogHelper.showToastDialog("您当前没有点任何菜品，不能提交！", 1);
    }

    @MXTag(intValue = 2)
    @MXLimitMethod(value = "点击过于频繁", interval = 1000L, toast = 1)
    private void payEat() {

        // Quick checkout needs eat_checkout on the current staff or on a staff verified in the
        // permission dialog before goCashierFast runs.
        if (cateSM.getCurStaffAccountData().getPermissionList().contains("eat_checkout")) {
            goCashierFast();
        } else {
            CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_not_check_out_permission"), 1);
            CateDialogHelper.showDialog(PermissionVerificationController.class)
                    .initData(moduleKey, "eat_checkout", curOrderInfoData)
                    .setConfirmListener(new PermissionVerificationController.PermissionListener() {
                        @Override
                        public void onConfirm(StaffAccountData staffAccount, StaffAuthorizationRecordsData staffAuthorizationRecordsData) {
                            //如果用户下账权限
                            if (staffAccount.getPermissionList().contains("eat_checkout")) {
                                goCashierFast();
                            }
                            else {
                                CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_not_check_out_permission"), 1);
                            }
                        }
                    });
        }

    }

    /**
     * 外卖订单
     */
    @MXTag("takeOut")
    @MXLimitMethod(value = "点击过于频繁", interval = 1000L, toast = 1)
    private void takeOut() {
        // A non-empty cart without exception lines is committed when customer info is complete;
        // otherwise isNeedCommit is set and the info dialog opens, and its confirm listener
        // commits.
        if (unSubmitOrderDetails.size() > 0) {
            if (cateApp.getRestaurantWorker().isExistExceptionOrderDetail(FXCollections.observableArrayList(unSubmitOrderDetails)))
                return;
            if (isNeedInputInfo) {
                CateDialogHelper.showToastDialog("客户信息不完整，请修改填写客户信息", 1);
                isNeedCommit = true;
                onEditInfo();
            } else {
                takeoutCommit();
            }
        } else {
            CateDialogHelper.showToastDialog("您没有点任何菜品，不能结账", 1);
        }
    }

    @MXTag("selfTake")
    @MXLimitMethod(value = "点击过于频繁", interval = 1000L, toast = 1)
    private void selfTake() {
        // Same flow as takeOut, but a current order is also required and the submit goes through
        // takeselfOrderSubmit.
        if (unSubmitOrderDetails.size() > 0) {
            if (cateApp.getRestaurantWorker().isExistExceptionOrderDetail(FXCollections.observableArrayList(unSubmitOrderDetails)))
                return;
            if (curOrderInfoData == null)
                return;
            if (isNeedInputInfo) {
                CateDialogHelper.showToastDialog("客户信息不完整，请修改填写客户信息", 1);
                isNeedCommit = true;
                onEditInfo();
            } else {
                ArrayList<OrderDetailData> orderDetailDataArrayList = cateApp.getRestaurantWorker().combineOrderDetailList4Order(unSubmitOrderDetails);
                cateApp.getRestaurantWorker().takeselfOrderSubmit(curOrderInfoData, orderDetailDataArrayList, cateSM.getCurStaffAccountData());
                cateApp.go2MainPane();
            }
        } else {
            CateDialogHelper.showToastDialog("您没有点任何菜品，不能结账", 1);
        }
    }

    /**
     * 外卖或自取的提交
     */
    private void takeoutCommit() {
        // Submits the merged cart with a new empty OrderTradeData and two empty strings, returns
        // to the main pane, then clears cateSM's current take-out order and detail list.
        if (curOrderInfoData != null) {
            ArrayList<OrderDetailData> orderDetailDataArrayList = cateApp.getRestaurantWorker()
                    .combineOrderDetailList4Order(unSubmitOrderDetails);

            OrderTradeData orderTradeData = new OrderTradeData();

            cateApp.getRestaurantWorker().takeoutOrderSubmit(orderTradeData,
                    curOrderInfoData, orderDetailDataArrayList,
                    cateSM.getCurStaffAccountData(), "", "");//提交数据

            cateApp.go2MainPane();

            // 顺便把外卖订单的信息给设空了
            cateSM.setCurrTakeoutOrderInfoData(null);
            cateSM.setCurTakeoutOrderDetailList(null);
        }
    }

    /**
     * 快速收银:提交菜品后跳转到结账界面
     */
    final void goCashierFast() {
        // Needs something to charge: cart lines or submitted lines on the current order.
        if (unSubmitOrderDetails.size() <= 0 &&
                (curOrderInfoData == null || curOrderInfoData.getOrderDetailDatas().size() <= 0)) {
            CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("tips_empty_order_detail"), 1);
            return;
        }

        if (unSubmitOrderDetails.size() > 0 && cateApp.getRestaurantWorker().isExistExceptionOrderDetail(FXCollections.observableArrayList(unSubmitOrderDetails))) {
            return;
        }

        // With switch_order_required_table on, a visit without a table opens the table chooser
        // instead of checking out.
        if (CateXmlConfig.getUserConfig().getBoolean("switch_order_required_table", false)
                && curTableData == null) {//如果开启选桌后再点餐的配置为真,且当前餐台数据为空
            onEditInfo();
            CateDialogHelper.showToastDialog("请先选择一个餐桌才能进行收银操作", 1);
            return;
        }
        ArrayList<OrderDetailData> orderDetailDataArrayList =
                cateApp.getRestaurantWorker().combineOrderDetailList4Order(unSubmitOrderDetails);
        // The people count comes from the table, or 0 when there is none; the other arguments are
        // the same on both calls.
        if (curTableData != null) {
            cateApp.getRestaurantWorker().fastOrderSubmit(curOrderInfoData, true,
                    orderDetailDataArrayList, curTableData.getPeopleCount(), curTableData,
                    cateSM.getCurStaffAccountData().getId(), 2, true);
        } else {
            cateApp.getRestaurantWorker().fastOrderSubmit(curOrderInfoData, true,
                    orderDetailDataArrayList, 0, curTableData,
                    cateSM.getCurStaffAccountData().getId(), 2, true);
        }
        // After submitting, the cached cart and the current order are dropped and the checkout
        // pane opens with the refresh flag set.
        if (curOrderInfoData != null && cateSM.getOrderDetailDataHsahMap().get(curOrderInfoData.getId()) != null) {
            cateSM.getOrderDetailDataHsahMap().get(curOrderInfoData.getId()).clear();
        }

        //清空当前订单
        cateSM.setCurrOrderInfoData(null);

        // 设置需要刷新结账界面数据标识
        cateSM.setNeedRefreshCheckout(true);

        // 跳转到结账对应的面板
        cateApp.initRootPaneByFxmlName(CheckoutController.PANE_NAME);
    }

    /**
     * 已提交菜品的退菜
     */
    @FXML
    public void onOrderCancel() {
        // Needs at least one current order with details and eat_product_cancel, either on the
        // current staff or on a staff verified in the dialog.
        boolean isTrue = false;
        if (curOrderInfoDataList != null) {
            for (OrderInfoData orderInfoData : curOrderInfoDataList) {
                if (orderInfoData.getOrderDetailDatas() != null && orderInfoData.getOrderDetailDatas().size() > 0) {
                    isTrue = true;
                    break;
                }
            }
        }
        if (isTrue) {
            if (cateSM.getCurStaffAccountData().getPermissionList().contains("eat_product_cancel")) {
                cancelDish();
            } else {
                //弹窗输入权限密码
                CateDialogHelper.showToastDialog("您没有退菜权限！", 1);
                CateDialogHelper.showDialog(PermissionVerificationController.class).initData(moduleKey, "eat_product_cancel",
                        curOrderInfoData)
                        .setConfirmListener(new PermissionVerificationController.PermissionListener() {
                            @Override
                            public void onConfirm(StaffAccountData curStaffAccountData, StaffAuthorizationRecordsData staffAuthorizationRecordsData) {
                                if (curStaffAccountData.getPermissionList().contains("eat_product_cancel")) {
                                    cancelDish();
                                } else {
                                    CateDialogHelper.showToastDialog("您没有退菜权限！", 1);
                                }
                            }
                        });
            }
        } else {
            CateDialogHelper.showToastDialog("当前还没下单，没有可退菜品", 1);
        }
    }

    private void cancelDish() {
        // Only lines with a positive count are offered; after the dialog, lines with
        // applyCancelCount above 0 go to cancelProduct and the selection is cleared.
        ArrayList<OrderDetailData> detailDataList = new ArrayList<>();
        for (OrderDetailData orderDetailData : submintOrderDetails) {
            if (orderDetailData.getCount() > 0) {
                detailDataList.add(orderDetailData);
            }
        }
        if (detailDataList.size() > 0) {
            cateSM.setActionCode(ApplicationConfig.ACTION_CODE_CANCEL);
            CateDialogHelper.showDialog(ProductReturnController.class)
                    .initOrderDetail(detailDataList, moduleKey)
                    .setProductReturnListenner(new ProductReturnController.ProductReturnListenner() {
                        @Override
                        public void onConfirm() {
                            ArrayList<OrderDetailData> cancelDetailDataList = new ArrayList<>();
                            for (OrderDetailData orderDetailData : detailDataList) {
                                if (orderDetailData.getApplyCancelCount() > 0) {
                                    cancelDetailDataList.add(orderDetailData);
                                }
                            }
                            if (cancelDetailDataList.size() > 0) {
                                curOrderDetailData = null;//选空菜品
                                cateApp.getRestaurantWorker().cancelProduct(curOrderInfoDataList,
                                        cancelDetailDataList, true, "", true);
                                CateDialogHelper.showToastDialog("退单成功", 1);
                            }
                        }
                    });
        } else {
            CateDialogHelper.showToastDialog("当前没有可退菜品", 1);
        }
    }

    /**
     * 转菜功能
     */
    @FXML
    public void onOrderTurn() {
        // Lines with a positive count and a couponType other than 2, the value give sets on a
        // given line, can move; the tables passed with them are those of the current orders found
        // in the table map.
        ArrayList<OrderDetailData> orderDetailDatas = new ArrayList<>();
        for (OrderDetailData data : submintOrderDetails) {
            if (data.getCount() > 0 && data.getCouponType() != 2) { //只有有份的菜位和非赠送的菜品能够进行转菜操作
                orderDetailDatas.add(data);
            }
        }

        if (orderDetailDatas.size() == 0) {
            CateDialogHelper.showToastDialog("当前没有可转菜品", 1);
            return;
        }

        // 取出对应的桌台信息
        ArrayList<SubbranchTableData> tableDatas = new ArrayList<>();
        if (curOrderInfoDataList != null) {
            for (OrderInfoData orderInfoData : curOrderInfoDataList) {
                if (orderInfoData != null && cateSM.getSubbranchTableDataMap().get(orderInfoData.getTableId()) != null) {
                    tableDatas.add(cateSM.getSubbranchTableDataMap().get(orderInfoData.getTableId()));
                }
            }
        }

        if (tableDatas.size() == 0) {
            CateDialogHelper.showToastDialog("餐台数据异常，请重试！！！", 1);
            return;
        }

        CateDialogHelper.showDialog(ProductTurnController.class)
                .setDataList(orderDetailDatas, tableDatas);
    }

    /**
     * 称重商品的编辑
     */
    @FXML
    public void onWeighEdit() {
        // Needs a checked, submitted line, with orderId not 0; the edit dialog opens only for a
        // weighed-price line in eat-in.
        if (curOrderDetailData == null || curOrderDetailData.getOrderId() == 0 || !curOrderDetailData.isCheck()) {//没有选择菜品
            CateDialogHelper.showToastDialog("请先选择菜品", 1);
            return;
        }
        if (curOrderDetailData.getProductType() == ApplicationConfig.PRODUCT_TYPE_WEIGHT_PRICE && moduleKey.equals("eatIn")) {
            //称重
            CateDialogHelper.showDialog(EditWeighInfoController.class)
                    .setOrderDetailData(curOrderDetailData);
        }
    }


    /**
     * 赠送菜品
     */
    @FXML
    public void onOrderGive() {
        // Gift for a submitted line: refused for a returned line with count 0, a product without
        // self gift, or a line already given with couponType 2; then eat_product_gift is checked.
        if (curOrderDetailData == null || curOrderDetailData.getOrderId() == 0 || !curOrderDetailData.isCheck()) {//没有选择菜品
            CateDialogHelper.showToastDialog("请先选择菜品", 1);
            return;
        }
        if (curOrderDetailData.getCount() == 0) {
            CateDialogHelper.showToastDialog("已退的菜品不能参与赠送", 1);
            return;
        }
        if (curOrderDetailData.getIsSelfGift() == MixunTableData.FALSE) {
            CateDialogHelper.showToastDialog("该商品不参与单品赠送", 1);
            return;
        }
        if (curOrderDetailData.getCouponType() == 2) {
            CateDialogHelper.showToastDialog("已赠送的商品不能重复赠送！", 1);
            return;
        }
        //判断权限表中是否有赠送权限
        if (cateSM.getCurStaffAccountData().getPermissionList().contains("eat_product_gift")) {
            gift(cateSM.getCurStaffAccountData());
        } else {
            //弹窗输入权限密码
            CateDialogHelper.showToastDialog("您没有赠送权限！", 1);
            CateDialogHelper.showDialog(PermissionVerificationController.class).initData(moduleKey, "eat_product_gift",
                    curOrderInfoData)
                    .setConfirmListener(new PermissionVerificationController.PermissionListener() {
                        @Override
                        public void onConfirm(StaffAccountData curStaffAccountData, StaffAuthorizationRecordsData staffAuthorizationRecordsData) {
                            if (curStaffAccountData.getPermissionList().contains("eat_product_gift")) {
                                gift(curStaffAccountData);
                            } else {
                                CateDialogHelper.showToastDialog("您没有赠送权限！", 1);
                            }
                        }
                    });
        }
    }


    /**
     * Refuses when the gift would pass the staff's maximum for the order or the line's count;
     * otherwise records count and reason and unchecks the line before giveOrder.
     */
    private void gift(StaffAccountData curStaffAccountData){
        CateDialogHelper.showDialog(ProductGiveDialogController.class).setProductGiveListener(new ProductGiveDialogController.productGiveListener() {
            @Override
            public void setProductGive(int count, DictReasonData dictReasonData) {
                if (cateApp.getRestaurantWorker().isOverMaxGiftCount(count, curStaffAccountData, curOrderInfoDataList, unSubmitOrderDetails)) {
                    CateDialogHelper.showToastDialog(String.format("赠送失败！当前订单赠送总数超过您的最大赠送数量:%s", curStaffAccountData.getMaxGiftCount()), 2);
                    return;
                }
                if (curOrderDetailData.getCount() < count) {
                    CateDialogHelper.showToastDialog("赠送数量不能大于菜品数量！", 1);
                } else {
                    curOrderDetailData.setGiveCount(count);
                    curOrderDetailData.setCheck(false);  // 赠送商品时取消该商品的选中状态
                    if (dictReasonData != null) {
                        curOrderDetailData.setGiftReasonId(dictReasonData.getId());//存入赠送原因的id
                        curOrderDetailData.setGiftReasonText(dictReasonData.getReason());
                    }
                    cateApp.getRestaurantWorker().giveOrder(curOrderInfoDataList, curOrderDetailData, curStaffAccountData);
                    CateDialogHelper.showToastDialog("赠送成功！", 1);
                }
            }
        });
    }

    @FXML
    public void onOrderDiscount() {//原价折扣
        // Discount on a submitted line; refused for returned, given, temp-price or
        // non-discountable lines, then eat_product_discount is checked.
        if (curOrderDetailData == null || curOrderDetailData.getOrderId() == 0 || !curOrderDetailData.isCheck()) {
            CateDialogHelper.showToastDialog("请先选择菜品", 1);
            return;
        }
        if (curOrderDetailData.getCount() == 0) {
            CateDialogHelper.showToastDialog("已退的菜品不能进行原价折扣", 1);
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
        if (CateSerializableManager.getInstance().getCurStaffAccountData().getPermissionList().contains("eat_product_discount")) {
            orderDiscount(cateSM.getCurStaffAccountData());
        } else {
            CateDialogHelper.showToastDialog("您没有优惠、折扣权限！", 1);
            CateDialogHelper.showDialog(PermissionVerificationController.class).initData(moduleKey, "eat_product_discount", curOrderInfoData).setConfirmListener(new PermissionVerificationController.PermissionListener() {
                @Override
                public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData staffAuthorizationRecords) {
                    if (staffAccountData.getPermissionList().contains("eat_product_discount")) {
                        orderDiscount(staffAccountData);
                    } else {
                        CateDialogHelper.showToastDialog("您没有优惠、折扣权限！", 1);
                    }
                }
            });
        }
    }

    private void orderDiscount(StaffAccountData staffAccountData) {
        CateDialogHelper.showDialog(CountController.class).setType(CountController.COUNT_TYPE_DISCOUNT,
                "原价折扣", "请输入折扣(1-100):", "%").setStaffAccount(staffAccountData).setConfirmListener(new CountController.CountConfirmListener() {
            @Override
            public void onConfirm(int count) {
                // The count is a percent: 90 becomes 0.90, rounded half up to two places; counts
                // above 100 are refused.
                if (count <= 100) {
                    // The discounted base price must not fall below the existing base coupon:
                    // price 20, coupon 5 and count 20 give 0.20 × 20 = 4, below 5, so it is
                    // refused.
                    curOrderDetailData.setBaseDiscountTmp(MXUtilsBigDecimal.getBigDecimal(count + "").divide(MXUtilsBigDecimal.getBigDecimal("100"), 2, BigDecimal.ROUND_HALF_UP));//设置折扣：90%的时候是 90/100
                    //折扣输入判断
                    if (curOrderDetailData.getBaseDiscountTmp().multiply(curOrderDetailData.getBasePrice()).compareTo(curOrderDetailData.getBaseCoupon()) == -1) {
                        CateDialogHelper.showToastDialog("折扣设置异常，请重新设置！", 1);
                    } else {
                        cateApp.getRestaurantWorker().changeBaseDiscount(curOrderInfoDataList, curOrderDetailData);
                        CateDialogHelper.showToastDialog("折扣设置成功！", 1);

                        lvOrderInfo.refresh();
                        setBottom();
                    }
                } else {
                    CateDialogHelper.showToastDialog("商品折扣设置数据异常！", 1);
                }
            }
        });
    }


    @FXML
    public void onOrderCoupon() {//原价优惠
        // Same guards as onOrderDiscount except the self-discount flag, which this path does not
        // read.
        if (curOrderDetailData == null || curOrderDetailData.getOrderId() == 0 || !curOrderDetailData.isCheck()) {
            CateDialogHelper.showToastDialog("请先选择菜品", 1);
            return;
        }
        if (curOrderDetailData.getCount() == 0) {
            CateDialogHelper.showToastDialog("已退的菜品不能进行原价优惠", 1);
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
        if (CateSerializableManager.getInstance().getCurStaffAccountData().getPermissionList().contains("eat_product_discount")) {
            orderPrivilege(cateSM.getCurStaffAccountData());
        } else {
            CateDialogHelper.showToastDialog("您没有优惠、折扣权限！", 1);
            CateDialogHelper.showDialog(PermissionVerificationController.class).initData(moduleKey, "eat_product_discount", curOrderInfoData).setConfirmListener(new PermissionVerificationController.PermissionListener() {
                @Override
                public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData staffAuthorizationRecords) {
                    if (staffAccountData.getPermissionList().contains("eat_product_discount")) {
                        orderPrivilege(staffAccountData);
                    } else {
                        CateDialogHelper.showToastDialog("您没有优惠、折扣权限！", 1);
                    }
                }
            });
        }
    }

    private void orderPrivilege(StaffAccountData staffAccountData) {
        CateDialogHelper.showDialog(BigDecimalController.class).setType(BigDecimalController.BIGDECIMAL_TYPE_COUPON,
                "原价优惠", "请输入优惠金额:", "元").setStaffAccount(staffAccountData).setBigDecimalListener(new BigDecimalController.BigDecimalListener() {
            @Override
            public void onConfirm(String price) {
                // The coupon is set and tested first, and a negative amount after privileges
                // restores the old one. baseCouponTmp is then checked against base discount times
                // base price before changeBaseCoupon; discount 1 and price 20 with 25 entered fail
                // that second check, as 20 is below 25.
                BigDecimal baseCoupon = curOrderDetailData.getBaseCoupon();
                curOrderDetailData.setBaseCoupon(MXUtilsBigDecimal.getBigDecimal(price));
                if (curOrderDetailData.getAmountWithPrivilege().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) < 0) {
                    curOrderDetailData.setBaseCoupon(baseCoupon);
                    CateDialogHelper.showToastDialog("当前菜品优惠设置不正确，请重新输入！", 1);
                } else {
                    //标记定价
                    curOrderDetailData.setIsHandChanged(MixunTableData.TRUE);
                    lvOrderInfo.refresh();
                    setBottom();
                }
                curOrderDetailData.setBaseCouponTmp(MXUtilsBigDecimal.getBigDecimal(price));
                //优惠输入判断
                if (curOrderDetailData.getBaseDiscount().multiply(curOrderDetailData.getBasePrice()).compareTo(curOrderDetailData.getBaseCouponTmp()) == -1) {
                    CateDialogHelper.showToastDialog("优惠设置异常，请重新设置！", 1);
                } else {
                    cateApp.getRestaurantWorker().changeBaseCoupon(curOrderInfoDataList, curOrderDetailData);
                    CateDialogHelper.showToastDialog("优惠设置成功！", 1);

                    lvOrderInfo.refresh();
                    setBottom();
                }
            }
        });
    }

    @FXML
    public void onAdd() {
        // Multi-select increments every selected cart line with orderId 0; single select refuses
        // submitted lines, so submitted lines are never changed here.
        if (cbMoreSelect.isSelected()) {
            if (moreSelectOrderDetails.size() == 0) {
                CateDialogHelper.showToastDialog("请选择要操作的菜品", 1);
                return;
            }
            for (OrderDetailData data : moreSelectOrderDetails) {
                if (data != null && data.getOrderId() == 0) {
                    data.plusCount();
                }
            }
            lvOrderInfo.refresh();
            setBottom();
        } else {
            if (curOrderDetailData == null) {
                CateDialogHelper.showToastDialog("请选择菜品", 1);
                return;
            }
            if (curOrderDetailData.getOrderId() != 0) {
                CateDialogHelper.showToastDialog("已点的菜品不能操作", 1);
                return;
            }
            curOrderDetailData.plusCount();
            lvOrderInfo.refresh();
            setBottom();
        }
    }

    @FXML
    public void onMinus() {
        if (cbMoreSelect.isSelected()) {
            if (moreSelectOrderDetails.size() == 0) {
                CateDialogHelper.showToastDialog("请选择要操作的菜品", 1);
                return;
            }
            // Lines reaching zero leave both the cart and the selection; if the current line was
            // among them, the first remaining selection takes over.
            ArrayList<OrderDetailData> deleteData = new ArrayList<>();
            for (OrderDetailData data : moreSelectOrderDetails) {
                if (data != null && data.getOrderId() == 0 && data.getCount() > 0) {
                    data.minusCount();
                    if (data.getCount() <= 0) {
                        deleteData.add(data);
                    }
                }
            }
            unSubmitOrderDetails.removeAll(deleteData);
            moreSelectOrderDetails.removeAll(deleteData);
            if (deleteData.contains(curOrderDetailData)) {
                if (moreSelectOrderDetails.size() > 0) {
                    curOrderDetailData = moreSelectOrderDetails.get(0);
                } else {
                    curOrderDetailData = null;
                }
            }
            // With fewer selections than rows, select-all is unticked with its listener detached,
            // so onProductSelectChanged does not reset the selection.
            if (moreSelectOrderDetails.size() < lvOrderInfo.getItems().size()) {
                cbProductSelect.selectedProperty().removeListener(cbProductSelectListener);
                cbProductSelect.setSelected(false);
                cbProductSelect.setText("全选商品");
                cbProductSelect.selectedProperty().addListener(cbProductSelectListener);
            }
            lvOrderInfo.setItems(FXCollections.observableArrayList(unSubmitOrderDetails));
            lvOrderInfo.refresh();
            setBottom();
        } else {
            if (curOrderDetailData == null) {
                CateDialogHelper.showToastDialog("请选择菜品", 1);
                return;
            }
            if (curOrderDetailData.getOrderId() != 0) {
                CateDialogHelper.showToastDialog("已点的菜品不能操作", 1);
                return;
            }
            // A single line leaves the cart when its count drops to 0 or below and the selection
            // is cleared; a line already at 0 is left as it is.
            if (curOrderDetailData.getCount() > 0) {
                curOrderDetailData.minusCount();
                if (curOrderDetailData.getCount() <= 0) {
                    unSubmitOrderDetails.remove(curOrderDetailData);
                    curOrderDetailData = null;

                    lvOrderInfo.setItems(FXCollections.observableArrayList(unSubmitOrderDetails));
                }
                lvOrderInfo.refresh();
                setBottom();
            }
        }
    }

    @FXML
    public void onChangeCount() {
        if (!cbMoreSelect.isSelected()) {
            if (curOrderDetailData == null) {
                CateDialogHelper.showToastDialog("请选择菜品", 1);
                return;
            }
            if (curOrderDetailData.getOrderId() != 0) {
                CateDialogHelper.showToastDialog("已点的菜品不能操作", 1);
                return;
            }
        } else {
            if (moreSelectOrderDetails.size() == 0) {
                CateDialogHelper.showToastDialog("请选择要操作的菜品", 1);
                return;
            }
        }
        // The entered count is written as given to every selected cart line, or to the current
        // line in single select.
        CateDialogHelper.showDialog(CountController.class).setType(CountController.COUNT_TYPE_CHANGE_COUNT,
                "修改数量", "商品数量:", "").setConfirmListener(new CountController.CountConfirmListener() {
            @Override
            public void onConfirm(int count) {
                if (cbMoreSelect.isSelected()) {
                    for (OrderDetailData data : moreSelectOrderDetails) {
                        if (data != null && data.getOrderId() == 0) {
                            data.setCount(count);
                        }
                    }
                } else {
                    curOrderDetailData.setCount(count);
                }
                lvOrderInfo.refresh();
                setBottom();
            }
        });
    }

    @FXML
    public void onDelete() {
        // Multi-select removes only cart lines with orderId 0 and always clears the current
        // selection.
        if (cbMoreSelect.isSelected()) {
            if (moreSelectOrderDetails.size() == 0) {
                CateDialogHelper.showToastDialog("请选择要操作的菜品", 1);
                return;
            }
            ArrayList<OrderDetailData> deleteData = new ArrayList<>();
            for (OrderDetailData data : moreSelectOrderDetails) {
                if (data != null && data.getOrderId() == 0) {
                    deleteData.add(data);
                }
            }
            unSubmitOrderDetails.removeAll(deleteData);
            moreSelectOrderDetails.removeAll(deleteData);
            curOrderDetailData = null;

            if (moreSelectOrderDetails.size() < lvOrderInfo.getItems().size()) {
                cbProductSelect.selectedProperty().removeListener(cbProductSelectListener);
                cbProductSelect.setSelected(false);
                cbProductSelect.setText("全选商品");
                cbProductSelect.selectedProperty().addListener(cbProductSelectListener);
            }
            lvOrderInfo.setItems(FXCollections.observableArrayList(unSubmitOrderDetails));
            setBottom();
        } else {
            if (curOrderDetailData == null) {
                CateDialogHelper.showToastDialog("请选择菜品", 1);
                return;
            }
            if (curOrderDetailData.getOrderId() != 0) {
                CateDialogHelper.showToastDialog("已点的菜品不能操作", 1);
                return;
            }
            unSubmitOrderDetails.remove(curOrderDetailData);
            curOrderDetailData = null;

            lvOrderInfo.setItems(FXCollections.observableArrayList(unSubmitOrderDetails));
            setBottom();
        }
    }

    @FXML
    public void onRemark() {
        if (!cbMoreSelect.isSelected()) {
            if (curOrderDetailData == null) {
                CateDialogHelper.showToastDialog("请选择菜品", 1);
                return;
            }
            if (curOrderDetailData.getOrderId() != 0) {
                CateDialogHelper.showToastDialog("已点的菜品不能操作", 1);
                return;
            }
        } else {
            if (moreSelectOrderDetails.size() == 0) {
                CateDialogHelper.showToastDialog("请选择要操作的菜品", 1);
                return;
            }
        }
        // Multi-select starts the dialog with an empty remark; an empty or null result changes
        // nothing.
        CateDialogHelper.showDialog(RemarkController.class).setRemark(
                cbMoreSelect.isSelected() ? "" : curOrderDetailData.getRemark()
        ).setRemarkListener(new RemarkController.RemarkListener() {
            @Override
            public void onConfirm(String remark) {
                if (remark != null && !remark.isEmpty()) {
                    if (cbMoreSelect.isSelected()) {
                        for (OrderDetailData data : moreSelectOrderDetails) {
                            if (data != null && data.getOrderId() == 0) {
                                data.setRemark(remark);
                            }
                        }
                    } else {
                        if (curOrderDetailData != null) {
                            curOrderDetailData.setRemark(remark);
                        }
                    }
                    lvOrderInfo.refresh();
                    setBottom();
                }
            }
        });
    }

    @FXML
    public void onChangePrice() {
        // A single cart line only, not given and not weighed-price; eat_product_change_price is
        // needed, otherwise a verified staff's authorization record is attached to the line.
        if (cbMoreSelect.isSelected()) {
            CateDialogHelper.showToastDialog("多选不可操作修改价格", 1);
            return;
        }
        if (curOrderDetailData == null) {
            CateDialogHelper.showToastDialog("请选择菜品", 1);
            return;
        } else {
            if (curOrderDetailData.getOrderId() != 0) {
                CateDialogHelper.showToastDialog("已点的菜品不能操作", 1);
                return;
            } else if (curOrderDetailData.getCouponType() == 2) {
                CateDialogHelper.showToastDialog("已赠送的商品不能改价", 1);
                return;
            } else if (curOrderDetailData.getProductType() == ApplicationConfig.PRODUCT_TYPE_WEIGHT_PRICE) {
                CateDialogHelper.showToastDialog("称重商品不能改价", 1);
                return;
            }
        }

        if (cateSM.getCurStaffAccountData().getPermissionList().contains("eat_product_change_price")) {
            changePrice(null);
        } else {
            CateDialogHelper.showToastDialog("您没有菜品改价权限！", 1);
            CateDialogHelper.showDialog(PermissionVerificationController.class)
                    .initData(moduleKey, "eat_product_change_price", curOrderInfoData, false)
                    .setConfirmListener(new PermissionVerificationController.PermissionListener() {
                        @Override
                        public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData recordsData) {
                            if (staffAccountData.getPermissionList().contains("eat_product_change_price")) {
                                changePrice(recordsData);
                            } else {
                                CateDialogHelper.showToastDialog("您没有菜品改价权限！", 1);
                            }
                        }
                    });
        }
    }

    private void changePrice(StaffAuthorizationRecordsData recordsData) {
        CateDialogHelper.showDialog(BigDecimalController.class)
                .setType(BigDecimalController.BIGDECIMAL_TYPE_CHANGE_PRICE, "修改价格", "新价格:", "元")
                .setBigDecimalListener(new BigDecimalController.BigDecimalListener() {
                    @Override
                    public void onConfirm(String price) {
                        // Discount is reset to 1 and coupon to 0 before the new price is set, so
                        // an earlier discount or coupon does not carry over to it.
                        BigDecimal newBasePrice = MXUtilsBigDecimal.getBigDecimal(price);
                        //修改价格的同时,清除折扣优惠
                        curOrderDetailData.setBaseDiscount(MXUtilsBigDecimal.getBigDecimal("1"));
                        curOrderDetailData.setBaseCoupon(MXUtilsBigDecimal.BIG_DECIMAL_ZERO);
                        curOrderDetailData.setBasePrice(newBasePrice);

                        curOrderDetailData.setIsHandChanged(MixunTableData.TRUE);//标记手动改价
                        if (recordsData != null) {
                            curOrderDetailData.updateAuthorizationRecordsDatas(recordsData);
                        }
                        lvOrderInfo.refresh();
                        setBottom();
                    }
                });
    }

    @FXML
    public void onProperty() {
        // Returns silently with no selection; refuses submitted, temporary and multi-method
        // products. A clone with a cloned property list is edited, so cancelling the dialog leaves
        // the line unchanged; only confirm copies list and price back.
        if (curOrderDetailData == null) return;
        if (curOrderDetailData.getOrderId() != 0) {
            CateDialogHelper.showToastDialog("已点的菜品不能操作", 1);
            return;
        } else if (curOrderDetailData.getProductType() == ApplicationConfig.PRODUCT_TYPE_TMP) {
            CateDialogHelper.showToastDialog("临时商品没有属性", 1);
            return;
        } else if (curOrderDetailData.getProductType() == ApplicationConfig.PRODUCT_TYPE_MORE_METHOD) {
            CateDialogHelper.showToastDialog("一菜多味商品没有属性", 1);
            return;
        }
        ProductData productData = curOrderDetailData.getProductData();
        if (productData == null || productData.getProperties() == null || productData.getProperties().size() <= 0) {
            // isAutoProperty suppresses the toast when the dialog was opened on its own, and is
            // reset in both cases.
            if (!isAutoProperty)
                CateDialogHelper.showToastDialog("该商品没有设置属性", 1);
            isAutoProperty = false;
            return;
        }
        try {
            OrderDetailData orderDetailData = curOrderDetailData.clone();
            orderDetailData.setPropertyDataList((ArrayList) curOrderDetailData.getPropertyDataList().clone());
            CateDialogHelper.showDialog(PropertyMethodPaneController.class)
                    .setProductDetails(PropertyMethodPaneController.TYPE_PROPERTY, orderDetailData)
                    .setPropertyMothedListener(new PropertyMethodPaneController.PropertyMothedListener() {
                        @Override
                        public void onPropertyMothedConfrim(OrderDetailData orderDetailData) {
                            if (orderDetailData != null) {
                                curOrderDetailData.setPropertyDataList(orderDetailData.getPropertyDataList());
                                curOrderDetailData.setPropertyPrice(orderDetailData.getPropertyPrice());
                                lvOrderInfo.refresh();
                                setBottom();
                            }
                        }
                    });
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    @FXML
    public void onMethod() {
        // Multi-select hands over to onMultipleMethod. A package without properties cannot take
        // methods, and a line with neither shop methods nor properties is refused.
        if (cbMoreSelect.isSelected()) {
            onMultipleMethod();
            return;
        }
        if (curOrderDetailData == null) {
            CateDialogHelper.showToastDialog("请选择菜品", 1);
            return;
        } else if (curOrderDetailData.getOrderId() != 0) {
            CateDialogHelper.showToastDialog("已点的菜品不能操作", 1);
            return;
        }

        ProductData productData = curOrderDetailData.getProductData();
        boolean hasProperty = (productData != null && productData.getProperties() != null && productData.getProperties().size() > 0);
        if (curOrderDetailData.getIsPackage() == MixunTableData.TRUE
                && !hasProperty) {
            CateDialogHelper.showToastDialog("该套餐没有设置规格且不能选择做法", 2);
            return;
        }

        ArrayList<ProductMethodData> methodDatas = cateSM.getProductMethodDatas();
        if (methodDatas.size() <= 0 && !hasProperty) {
            if (!isAutoProperty)
                CateDialogHelper.showToastDialog("该商品没有可选择的属性或做法", 2);
            isAutoProperty = false;
            return;
        }
        try {
            // The dialog edits a clone with cloned method and, when present, property lists;
            // confirm copies both lists and their prices back to the line.
            OrderDetailData orderDetailData = curOrderDetailData.clone();
            if (hasProperty) {
                orderDetailData.setPropertyDataList((ArrayList) curOrderDetailData.getPropertyDataList().clone());
            }
            orderDetailData.setMethodDataList((ArrayList<OrderDetailMethodData>) curOrderDetailData.getMethodDataList().clone());
            CateDialogHelper.showDialog(PropertyMethodPaneController.class)
                    .setProductDetails(PropertyMethodPaneController.TYPE_METHOD, orderDetailData)
                    .setPropertyMothedListener(new PropertyMethodPaneController.PropertyMothedListener() {
                        @Override
                        public void onPropertyMothedConfrim(OrderDetailData orderDetailData) {
                            if (orderDetailData != null) {
                                try {
                                    curOrderDetailData.setMethodDataList(orderDetailData.getMethodDataList());
                                    curOrderDetailData.setMethodPrice(orderDetailData.getMethodPrice());
                                    curOrderDetailData.setPropertyDataList(orderDetailData.getPropertyDataList());
                                    curOrderDetailData.setPropertyPrice(orderDetailData.getPropertyPrice());
                                    lvOrderInfo.refresh();
                                    setBottom();
                                } catch (Exception ignored) {
                                }
                            }
                        }
                    });
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    @FXML
    public void onPackage() {
        // Opens package management for a single unsubmitted package line; the listener is set
        // before setProductDetails fills the dialog, and a submitted line returns silently.
        if (cbMoreSelect.isSelected()) {
            CateDialogHelper.showToastDialog("多选不可操作套餐", 1);
            return;
        }
        if (curOrderDetailData == null) {
            CateDialogHelper.showToastDialog("请选择菜品", 1);
            return;
        } else {
            if (curOrderDetailData.getOrderId() != 0) return;
        }
        if (curOrderDetailData.getIsPackage() == MixunTableData.TRUE) {
            CateDialogHelper.showDialog(PackageManageController.class)
                    .setPackageManageListener(new PackageManageController.PackageManageListener() {
                        @Override
                        public void onConfrim() {
                            lvOrderInfo.refresh();
                            setBottom();
                        }
                    });
            MXController.getController(PackageManageController.class).setProductDetails(curOrderDetailData, false);
        } else {
            CateDialogHelper.showToastDialog("该商品不是套餐", 1);
        }
    }

    @FXML
    public void onDiscount() {
        // Cart-line discount: single selection, unsubmitted and discountable; eat_product_discount
        // or a verified staff whose record is passed on.
        if (cbMoreSelect.isSelected()) {
            CateDialogHelper.showToastDialog("多选不可操作原价折扣", 1);
            return;
        }
        if (curOrderDetailData == null) {
            CateDialogHelper.showToastDialog("请选择菜品", 1);
            return;
        } else {
            if (curOrderDetailData.getOrderId() != 0) {
                CateDialogHelper.showToastDialog("已点的菜品不能操作", 1);
                return;
            }
        }

        if (curOrderDetailData.getIsSelfDiscount() == MixunTableData.FALSE) {
            CateDialogHelper.showToastDialog("该商品不可以设置单品折扣", 1);
            return;
        }

        if (CateSerializableManager.getInstance().getCurStaffAccountData().getPermissionList().contains("eat_product_discount")) {
            discount(cateSM.getCurStaffAccountData(), null);
        } else {
            CateDialogHelper.showToastDialog("您没有优惠、折扣权限！", 1);
            CateDialogHelper.showDialog(PermissionVerificationController.class)
                    .initData(moduleKey, "eat_product_discount", curOrderInfoData, false)
                    .setConfirmListener(new PermissionVerificationController.PermissionListener() {
                        @Override
                        public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData recordsData) {
                            if (staffAccountData.getPermissionList().contains("eat_product_discount")) {
                                discount(staffAccountData, recordsData);
                            } else {
                                CateDialogHelper.showToastDialog("您没有优惠、折扣权限！", 1);
                            }
                        }
                    });
        }

    }

    private void discount(StaffAccountData staffAccountData, StaffAuthorizationRecordsData recordData) {
        // Given and temp-price lines are refused before the dialog opens.
        if (curOrderDetailData.getCouponType() == 2) {
            CateDialogHelper.showToastDialog("已赠送的商品不能打折！", 1);
            return;
        }
        if (curOrderDetailData.getProductType() == ApplicationConfig.PRODUCT_TYPE_TEMP_PRICE) {
            CateDialogHelper.showToastDialog("临时价商品不能打折！", 1);
            return;
        }
        CateDialogHelper.showDialog(CountController.class)
                .setType(CountController.COUNT_TYPE_DISCOUNT, "原价折扣", "请输入折扣(1-100):", "%")
                .setStaffAccount(staffAccountData)
                .setConfirmListener(new CountController.CountConfirmListener() {
                    @Override
                    public void onConfirm(int count) {
                        // 85 becomes 0.85; if the line amount with privileges drops below zero the
                        // old discount is restored, otherwise the line is marked hand-changed and
                        // the record stored with product discount type 0.
                        if (count <= 100) {
                            BigDecimal discount = curOrderDetailData.getBaseDiscount();
                            BigDecimal discountTemp = MXUtilsBigDecimal.getBigDecimal(String.valueOf(count))
                                    .divide(MXUtilsBigDecimal.getBigDecimal("100"), 2, BigDecimal.ROUND_HALF_UP);
                            curOrderDetailData.setBaseDiscount(discountTemp);
                            if (curOrderDetailData.getAmountWithPrivilege().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) < 0) {
                                curOrderDetailData.setBaseDiscount(discount);
                                CateDialogHelper.showToastDialog("当前菜品折扣不正确，请重新输入！", 1);
                            } else {
                                curOrderDetailData.setIsHandChanged(MixunTableData.TRUE);
                                if (recordData != null) {
                                    recordData.setProductDiscountType(0);
                                    curOrderDetailData.updateAuthorizationRecordsDatas(recordData);
                                }
                                lvOrderInfo.refresh();
                                setBottom();
                            }
                        } else {
                            CateDialogHelper.showToastDialog("商品折扣设置数据异常！", 1);
                        }
                    }
                });
    }

    @FXML
    public void onCoupon() {
        // Coupon on a single cart line, with the same permission flow as onDiscount but no
        // self-discount check.
        if (cbMoreSelect.isSelected()) {
            CateDialogHelper.showToastDialog("多选不可操作原价优惠", 1);
            return;
        }
        if (curOrderDetailData == null) {
            CateDialogHelper.showToastDialog("请选择菜品", 1);
            return;
        } else {
            if (curOrderDetailData.getOrderId() != 0) {
                CateDialogHelper.showToastDialog("已点的菜品不能操作", 1);
                return;
            }
        }
        if (CateSerializableManager.getInstance().getCurStaffAccountData().getPermissionList().contains("eat_product_discount")) {
            //已有权限时不再弹出身份验证
            privilege(cateSM.getCurStaffAccountData(), null);
        } else {
            CateDialogHelper.showToastDialog("您没有优惠、折扣权限！", 1);
            CateDialogHelper.showDialog(PermissionVerificationController.class)
                    .initData(moduleKey, "eat_product_discount", curOrderInfoData, false)
                    .setConfirmListener(new PermissionVerificationController.PermissionListener() {
                        @Override
                        public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData recordsData) {
                            if (staffAccountData.getPermissionList().contains("eat_product_discount")) {
                                privilege(staffAccountData, recordsData);
                            } else {
                                CateDialogHelper.showToastDialog("您没有优惠、折扣权限！", 1);
                            }
                        }
                    });
        }
    }

    private void privilege(StaffAccountData staffAccountData, StaffAuthorizationRecordsData recordData) {
        if (curOrderDetailData.getCouponType() == 2) {
            CateDialogHelper.showToastDialog("已赠送的商品不能优惠！", 1);
            return;
        }
        if (curOrderDetailData.getProductType() == ApplicationConfig.PRODUCT_TYPE_TEMP_PRICE) {
            CateDialogHelper.showToastDialog("临时价商品不能优惠！", 1);
            return;
        }
        CateDialogHelper.showDialog(BigDecimalController.class)
                .setType(BigDecimalController.BIGDECIMAL_TYPE_COUPON, "原价优惠", "请输入优惠金额:", "元")
                .setStaffAccount(staffAccountData)
                .setBigDecimalListener(new BigDecimalController.BigDecimalListener() {
                    @Override
                    public void onConfirm(String price) {
                        // The amount becomes the base coupon, and the old one is restored when the
                        // line amount goes negative; the record gets product discount type 1.
                        BigDecimal baseCoupon = curOrderDetailData.getBaseCoupon();
                        curOrderDetailData.setBaseCoupon(MXUtilsBigDecimal.getBigDecimal(price));
                        if (curOrderDetailData.getAmountWithPrivilege().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) < 0) {
                            curOrderDetailData.setBaseCoupon(baseCoupon);
                            CateDialogHelper.showToastDialog("当前菜品优惠设置不正确，请重新输入！", 1);
                        } else {
                            curOrderDetailData.setIsHandChanged(MixunTableData.TRUE);
                            if (recordData != null) {
                                recordData.setProductDiscountType(1);
                                curOrderDetailData.updateAuthorizationRecordsDatas(recordData);
                            }
                            lvOrderInfo.refresh();
                            setBottom();
                        }
                    }
                });
    }

    /***************************** 以下为赠送 ************************/
    /**
     * 单品赠送
     */
    @FXML
    public void onGive() {
        // Gift of a single cart line whose product allows self gift; eat_product_gift or a
        // verified record is needed.
        if (cbMoreSelect.isSelected()) {//多选
            CateDialogHelper.showToastDialog("多选不可操作赠送", 1);
            return;
        }
        if (curOrderDetailData == null) {
            CateDialogHelper.showToastDialog("请选择菜品", 1);
            return;
        }
        if (curOrderDetailData.getOrderId() != 0) {
            CateDialogHelper.showToastDialog("已点的菜品不能操作", 1);
            return;
        }
        if (curOrderDetailData.getIsSelfGift() == MixunTableData.FALSE) {
            CateDialogHelper.showToastDialog("该商品不参与单品赠送", 1);
            return;
        }
        if (CateSerializableManager.getInstance().getCurStaffAccountData().getPermissionList().contains("eat_product_gift")) {
            give(null);
        } else {
            CateDialogHelper.showToastDialog("您没有赠送权限！", 1);
            CateDialogHelper.showDialog(PermissionVerificationController.class)
                    .initData(moduleKey, "eat_product_gift", curOrderInfoData, false)
                    .setConfirmListener(new PermissionVerificationController.PermissionListener() {
                        @Override
                        public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData recordsData) {
                            if (staffAccountData.getPermissionList().contains("eat_product_gift")) {
                                give(recordsData);
                            } else {
                                CateDialogHelper.showToastDialog("您没有赠送权限！", 1);
                            }
                        }
                    });
        }
    }

    private void give(StaffAuthorizationRecordsData recordsData) {
        if (curOrderDetailData.getCouponType() == 2) {
            CateDialogHelper.showToastDialog("已赠送的商品不能重复赠送！", 1);
        } else {
            CateDialogHelper
                    .showDialog(ProductGiveDialogController.class)
                    .setProductGiveListener(new ProductGiveDialogController.productGiveListener() {
                        @Override
                        public void setProductGive(int count, DictReasonData dictReasonData) {
                            // The gift limit is checked for the current staff from cateSM, even
                            // when another staff approved the gift.
                            StaffAccountData staffAccountData = cateSM.getCurStaffAccountData();
                            if (!cateApp.getRestaurantWorker().isOverMaxGiftCount(count, staffAccountData, curOrderInfoDataList, unSubmitOrderDetails)) {
                                // The count must lie between 1 and the line count. A smaller count
                                // splits the line: line of 3, gift of 1 leaves 2 and adds a given
                                // line of 1. An equal count moves the whole line and removes the
                                // source line.
                                if (count > 0 && count <= curOrderDetailData.getCount()) {
                                    try {
                                        OrderDetailData giveOrderDetailData = curOrderDetailData.clone();
                                        giveOrderDetailData.setUserId(staffAccountData.getId());
                                        if (curOrderDetailData.getCount() > count) {
                                            curOrderDetailData.minusCount(count);
                                            giveOrderDetailData.setCount(count);
                                        } else {
                                            giveOrderDetailData.setCount(curOrderDetailData.getCount());
                                            unSubmitOrderDetails.remove(curOrderDetailData);
                                            curOrderDetailData = null;
                                        }
                                        giveOrderDetailData.setCheck(false);
                                        if (dictReasonData != null) {
                                            giveOrderDetailData.setGiftReasonId(dictReasonData.getId());
                                            giveOrderDetailData.setGiftReasonText(dictReasonData.getReason());
                                        }
                                        // The given line gets discount 1 and a coupon equal to its
                                        // amount without privilege, cancelling its price, and
                                        // couponType 2 marks it as given for the other checks.
                                        giveOrderDetailData.setBaseDiscount(MXUtilsBigDecimal.getBigDecimal("1"));
                                        giveOrderDetailData.setBaseCoupon(giveOrderDetailData.getAmountWithoutPrivilege());
                                        giveOrderDetailData.setCouponType(2);
                                        giveOrderDetailData.setIsHandChanged(MixunTableData.TRUE);
                                        if (recordsData != null) {
                                            giveOrderDetailData.updateAuthorizationRecordsDatas(recordsData);
                                        }
                                        unSubmitOrderDetails.add(giveOrderDetailData);
                                        lvOrderInfo.setItems(FXCollections.observableArrayList(unSubmitOrderDetails));
                                        setBottom();
                                    } catch (CloneNotSupportedException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    CateDialogHelper.showToastDialog("商品赠送数量异常！", 1);
                                }
                            } else {
                                CateDialogHelper.showToastDialog(String.format("赠送失败！当前订单赠送总数超过您的最大赠送数量:%s", staffAccountData.getMaxGiftCount()), 2);
                            }

                        }
                    });

        }
    }

    /******************************** 临时菜、条码查询 *****************************/
    /**
     * 临时菜
     */
    @FXML
    public void onTemp() {
        // The test is inverted: holding prohibit_temp_product forbids temporary dishes, so a staff
        // without it adds one directly.
        if (!cateSM.getCurStaffAccountData().getPermissionList().contains("prohibit_temp_product")) {
            tempProduct(null);
        } else {
            CateDialogHelper.showToastDialog("您没有下临时菜权限！", 1);
            CateDialogHelper.showDialog(PermissionVerificationController.class)
                    .initData(moduleKey, "prohibit_temp_product", curOrderInfoData, false)
                    .setConfirmListener(new PermissionVerificationController.PermissionListener() {
                        @Override
                        public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData recordsData) {
                            if (!staffAccountData.getPermissionList().contains("prohibit_temp_product")) {
                                tempProduct(recordsData);
                            } else {
                                CateDialogHelper.showToastDialog("您没有下临时菜权限！", 1);
                            }
                        }
                    });
        }

    }

    private void tempProduct(StaffAuthorizationRecordsData recordsData) {
        // Adds the temporary detail the same way afterCreateOrderDetail adds a line, without
        // package or property handling, and makes the list visible.
        CateDialogHelper.showDialog(TempProductController.class)
                .initData()
                .setTempProductConfirm(new TempProductController.TempProductListener() {
                    @Override
                    public void onConfirm(OrderDetailData orderDetailData) {
                        if (recordsData != null) {
                            orderDetailData.updateAuthorizationRecordsDatas(recordsData);
                        }
                        setOrderDetailNewUserId(orderDetailData);
                        if (tbOrdered.isSelected()) {
                            tbUnOrder.setSelected(true);
                        }
                        if (OrderPaneController.this.orderDetailData != null) {
                            OrderPaneController.this.orderDetailData.setOrder(false);
                        }

                        if (curOrderDetailData != null) { //取消当前选中
                            curOrderDetailData.setCheck(false);
                            curOrderDetailData = null;
                        }

                        if (orderOperationModel) {
                            orderDetailData.setCheck(true);
                            curOrderDetailData = orderDetailData;
                            unSubmitOrderDetails.add(curOrderDetailData);
                        } else {// 默认 下单操作的
                            OrderPaneController.this.orderDetailData = orderDetailData;
                            OrderPaneController.this.orderDetailData.setOrder(true);
                            unSubmitOrderDetails.add(OrderPaneController.this.orderDetailData);
                        }
                        lvOrderInfo.setVisible(true);
                        lvOrderInfo.setItems(FXCollections.observableArrayList(unSubmitOrderDetails));
                        setBottom();
                    }
                });
    }


    /***************************** 以下为菜品状态 ******************************/
    /**
     * 下单免做：所选未下单菜品设为免做
     */
    @FXML
    public void onNotPrintDetail() {
        // Offers cart lines whose status is not 3 and that still print split orders; the chosen
        // ones stop printing split orders.
        ready4SelectList.clear();
        for (OrderDetailData od : unSubmitOrderDetails) {
            if (od.getStatus() != 3 && od.isPrintSplitOrder()) {
                ready4SelectList.add(od);
            }
        }
        if (ready4SelectList.size() > 0) {
            CateDialogHelper.showDialog(OrderDetailChooseController.class)
                    .setDataList("下单免做", ready4SelectList)
                    .setDataChooseListener(new OrderDetailChooseController.DataChooseListener() {
                        @Override
                        public void onChooseListenner(ArrayList<OrderDetailData> dataList) {
                            for (OrderDetailData orderDetailData : dataList) {
                                orderDetailData.setPrintSplitOrder(false);
                            }
                            lvOrderInfo.refresh();
                        }
                    });
        } else {
            CateDialogHelper.showToastDialog("购物车中没有可以操作的菜品!", 1);
        }
    }

    /**
     * 手动叫起
     */
    @FXML
    public void onCallUp() {
        // Same candidates as onNotPrintDetail; both the candidate list and the chosen lines go to
        // handUpDish.
        ready4SelectList.clear();
        for (OrderDetailData od : unSubmitOrderDetails) {
            if (od.getStatus() != 3 && od.isPrintSplitOrder()) {
                ready4SelectList.add(od);
            }
        }

        if (ready4SelectList.size() > 0) {
            CateDialogHelper.showDialog(OrderDetailChooseController.class)
                    .setDataList("叫起", ready4SelectList)
                    .setDataChooseListener(new OrderDetailChooseController.DataChooseListener() {
                        @Override
                        public void onChooseListenner(ArrayList<OrderDetailData> dataList) {
                            CateAppManager.getInstance().getRestaurantWorker().handUpDish(ready4SelectList, dataList);
                            lvOrderInfo.refresh();
                        }
                    });
        } else {
            CateDialogHelper.showToastDialog("购物车中没有可以操作的菜品!", 1);
        }
    }

    /**
     * 起菜
     */
    @FXML
    public void onCallIn() {
        // Offers submitted lines with status 3; chosen lines go to callUpDish and the current
        // orders are written back through updateList.
        ArrayList<OrderDetailData> handUpOrDownDetailDataList = new ArrayList<>();
        for (OrderDetailData od : submintOrderDetails) {
            if (od.getStatus() == 3) {
                handUpOrDownDetailDataList.add(od);
            }
        }
        if (curOrderInfoDataList != null && handUpOrDownDetailDataList.size() > 0) {
            CateDialogHelper.showDialog(OrderDetailChooseController.class).setDataList("起菜", handUpOrDownDetailDataList)
                    .setDataChooseListener(new OrderDetailChooseController.DataChooseListener() {
                        @Override
                        public void onChooseListenner(ArrayList<OrderDetailData> dataList) {
                            CateAppManager.getInstance().getRestaurantWorker().callUpDish(dataList);
                            lvOrderInfo.refresh();
                            CateAppManager.getInstance().getCateTableManager().getOrderInfoTable().updateList(curOrderInfoDataList);
                        }
                    });
        } else {
            CateDialogHelper.showToastDialog("购物车中没有可以操作的菜品!", 1);
        }
    }

    /******************************* 其他操作  ******************************/
    /**
     * 打印总单
     */
    @FXML
    public void onPrint() {
        // Counts details over all current orders; with any, each chosen printer with a non-empty
        // IP prints the total order with the staff's real name passed. The warning appears only
        // when no chosen printer had an IP.
        if (curOrderInfoDataList != null && curOrderInfoDataList.size() > 0) {
            int count = 0;
            for (OrderInfoData orderInfoData : curOrderInfoDataList) {
                if (orderInfoData != null && orderInfoData.getOrderDetailDatas() != null) {
                    count += orderInfoData.getOrderDetailDatas().size();
                }
            }
            if (count > 0) {//存在数据
                CateDialogHelper
                        .showDialog(ChoosePrinterDeviceCancelController.class)
                        .initData()
                        .setPrinterDeviceSelectListener(new ChoosePrinterDeviceCancelController.PrinterDeviceSelectListener() {
                            @Override
                            public void onListening(ArrayList<PrinterDeviceData> datas) {
                                boolean isPrint = false;
                                for (PrinterDeviceData data : datas) {
                                    if (!data.getIp().isEmpty()) {
                                        isPrint = true;
                                        cateApp.getCatePrinterManager().printTotalOrderWithoutCache(curOrderInfoDataList, data.getIp(), cateSM.getCurStaffAccountData().getRealName());
                                    }
                                }
                                if (!isPrint) {
                                    CateDialogHelper.showToastDialog("存在所选的打印机没有设置ip地址，请配置好打印机IP", 2);
                                }
                            }
                        });
            } else {
                CateDialogHelper.showToastDialog("您当前还未下单", 1);
            }
        }
    }


    /**
     * 扫描添加商品
     */
    @FXML
    public void onScanFind() {
        // The scan dialog returns a product; typed products go through their input dialog, others
        // through ScanBarCodeFoundTheOrderController, whose add listener adds the line. This path
        // makes no on-sale or offer-time check.
        CateDialogHelper.showDialog(ScanCodeFindProductController.class).setScanBarCodeSuccessLintener(new ScanCodeFindProductController.ScanBarCodeLintener() {
            @Override
            public void onScanSucceedListener(ProductData productData) {
                if (productData.getType() == ApplicationConfig.PRODUCT_TYPE_TEMP_PRICE) {//时价
                    CateDialogHelper.showDialog(InputProductTimePriceController.class).setProduct(productData, moduleKey).setConfirmListener(new InputProductTimePriceController.ConfirmListener() {
                        @Override
                        public void onConfirm(OrderDetailData orderDetailData) {
                            afterCreateOrderDetail(orderDetailData, productData);
                        }
                    });
                } else if (productData.getType() == ApplicationConfig.PRODUCT_TYPE_WEIGHT_PRICE) {//称重时输入
                    CateDialogHelper.showDialog(InputWeighInfoController.class)
                            .setProduct(productData, moduleKey)
                            .setConfirmListener(new InputWeighInfoController.ConfirmListener() {
                                @Override
                                public void onConfirm(OrderDetailData orderDetailData) {
                                    afterCreateOrderDetail(orderDetailData, productData);
                                }
                            });
                } else if (productData.getType() == ApplicationConfig.PRODUCT_TYPE_WEIGHT_PRE) {//称重预打包
                    CateDialogHelper.showDialog(InputWeighPreController.class).setProduct(productData, moduleKey).
                            setWeighPreConfirmListener(new InputWeighPreController.WeighPreConfirmListener() {
                                @Override
                                public void onConfirm(OrderDetailData orderDetailData) {
                                    afterCreateOrderDetail(orderDetailData, productData);
                                }
                            });
                } else {
                    CateDialogHelper.showDialog(ScanBarCodeFoundTheOrderController.class)
                            .getProductData(productData, OrderPaneController.this.moduleKey)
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
     * 条码下单 点菜
     */
    public void scan(String code) {
        // Adds a product by code only when scan_auto_order is on and exactly one product matches,
        // with the same offer-time and on-sale checks as searchOrder, but leaves the search box
        // alone.
        if (code == null || code.isEmpty()) {
            return;
        }
        // 是否开启条码自动下单
        if (CateXmlConfig.getUserConfig().getBoolean("scan_auto_order", false)) {
            //查询商品
            ArrayList<ProductData> productDatas = db.getProductTable().findDataByScanOrder(code);
            if (productDatas.size() == 1) {
                // 判断是否可点
                ProductData pd = productDatas.get(0);
                if (cateApp.getRestaurantWorker().productOfferTime(pd)) {
                    ProductData productData = cateSM.findProductData(productDatas.get(0).getId());
                    if (productData != null && productData.getStatus() == ProductData.STATUS_ONSELL) {
                        // 判断类别
                        if (productData.getType() == ApplicationConfig.PRODUCT_TYPE_TEMP_PRICE) {// 时价
                            CateDialogHelper.showDialog(InputProductTimePriceController.class).setProduct(productData, OrderPaneController.this.moduleKey).setConfirmListener(new InputProductTimePriceController.ConfirmListener() {
                                                                                                                                                                                                       @Override
                                                                                                                                                                                                       public void onConfirm(OrderDetailData orderDetailData) {
                                                                                                                                                                                                           afterCreateOrderDetail(orderDetailData, productData);
                                                                                                                                                                                                       }
                                                                                                                                                                                                   }
                            );
                        } else if (productData.getType() == ApplicationConfig.PRODUCT_TYPE_WEIGHT_PRICE) {//称重时输入
                            CateDialogHelper.showDialog(InputWeighInfoController.class).setProduct(productData, OrderPaneController.this.moduleKey).setConfirmListener(new InputWeighInfoController.ConfirmListener() {
                                @Override
                                public void onConfirm(OrderDetailData orderDetailData) {
                                    afterCreateOrderDetail(orderDetailData, productData);
                                }
                            });
                        } else if (productData.getType() == ApplicationConfig.PRODUCT_TYPE_WEIGHT_PRE) {//称重预打包
                            CateDialogHelper.showDialog(InputWeighPreController.class).setProduct(productData, OrderPaneController.this.moduleKey).setWeighPreConfirmListener(new InputWeighPreController.WeighPreConfirmListener() {
                                @Override
                                public void onConfirm(OrderDetailData orderDetailData) {
                                    afterCreateOrderDetail(orderDetailData, productData);
                                }
                            });
                        } else {
                            afterCreateOrderDetail(cateApp.getRestaurantWorker().createOrderDetailDataByProduct(productData, moduleKey, 1), productData);
                        }
                    }
                }
            }
        }
    }

    /**
     * Current module, empty until the first orderType, so the first comparison there always
     * differs.
     */
    private String moduleKey = "";

    /**
     * People count summed by initInfo for online method 1; setBottom passes it to the dual panel.
     */
    private int peopleCount = 0;

    /**
     * orderDetailData is the line carrying the order flag in non-operation mode;
     * curOrderDetailData is the selected line every edit action works on.
     */
    private OrderDetailData orderDetailData = null, // 保存原本查看的menu
            curOrderDetailData = null; // 当前查看的menu

    /**
     * Page sizes; MAX_PRODUCT_ONE_NUM may be replaced by the screen size in onCreate before it is
     * read.
     */
    private int MAX_CATEGORY_ONE_NUM = 11;

    private int MAX_CATEGORY_TWO_NUM = 5;

    private int MAX_PRODUCT_ONE_NUM = 36;

    /**
     * Task name used both to schedule and to cancel the logo download.
     */
    private String DOWNLOAD_PICTURE = "download_picture";

    /**
     * Set when a property or method dialog is opened automatically, so a product with nothing to
     * choose shows no toast.
     */
    private boolean isAutoProperty = false;

    @FXML
    public void onMultipleMethod() {
        // Applies one method choice to every selected cart line; a single package among the
        // selection stops the whole operation.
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
            // A blank detail is edited by the dialog in batch mode, and its method list is the set
            // applied to the lines.
            OrderDetailData methodData = new OrderDetailData();
            CateDialogHelper
                    .showDialog(PropertyMethodPaneController.class)
                    .setProductDetails(
                            PropertyMethodPaneController.TYPE_METHOD,
                            methodData, true)
                    .setPropertyMothedListener(
                            new PropertyMethodPaneController.PropertyMothedListener() {
                                @Override
                                public void onPropertyMothedConfrim(
                                        OrderDetailData methodData) {
                                    if (methodData != null)
                                        try {
                                            for (OrderDetailData moreSelectOrder : moreSelectOrderDetails) {
                                                if (moreSelectOrder != null
                                                        && moreSelectOrder
                                                        .getOrderId() == 0) {
                                                    ArrayList<OrderDetailMethodData> lineMethods = new ArrayList<>(methodData
                                                            .getMethodDataList());
                                                    // A detail's existing methods are kept. Each one not
                                                    // already chosen in the dialog (same methodId and
                                                    // chooseId) is appended to a copy of the dialog's list, so a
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
                                                            lineMethods
                                                                    .addAll(tempData);
                                                    }
                                                    // Each line's method price is recalculated from its
                                                    // merged list; submitted lines are skipped.
                                                    moreSelectOrder
                                                            .setMethodDataList(lineMethods);
                                                    moreSelectOrder
                                                            .setMethodPrice(moreSelectOrder
                                                                    .calculateMethodPrice());
                                                }
                                            }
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
            // Toggles multi-select only when the list is visible with items; the check box
            // listener does the rest.
            cbMoreSelect.setSelected(!cbMoreSelect.isSelected());
        } else
            CateDialogHelper.showToastDialog("当前没有菜品",
                    1);
    }
	
	@FXML
    public void onProductManage() {
        // Saves or clears the cached carts as onClose does, then opens product management, so
        // orderType can restore the cart on return.
        if (curOrderInfoData != null && moduleKey.equals("eatIn")) {
            // 如果不勾选这个选项，切换桌台时就会清空
            if (!CateXmlConfig.getUserConfig().getBoolean(
                    "switch_order_clear_product", false)) {
                if (unSubmitOrderDetails.size() > 0) {
                    for (OrderInfoData orderInfo : curOrderInfoDataList) {
                        cateSM.getOrderDetailDataHsahMap()
                                .put(orderInfo.getId(),
                                        (ArrayList<OrderDetailData>) unSubmitOrderDetails
                                                .clone());
                    }
                } else {
                    for (OrderInfoData orderInfo : curOrderInfoDataList) {
                        if (cateSM.getOrderDetailDataHsahMap().get(
                                orderInfo.getId()) != null)
                            cateSM.getOrderDetailDataHsahMap()
                                    .get(orderInfo.getId()).clear();
                    }
                }
            }
        }
        cateApp.initRootPaneByFxmlName("setting/product_manage");
    }
	// 是否首次初始化
    private boolean isFrist = true;
	
    /**
     * Handles a click on a list row: updates selection flags and moreSelectOrderDetails, lays out
     * the action panes for the tab, sends the position to the dual panel, and drives the weighing
     * editor.
     */
    private void onOrderInfoClicked(MouseEvent mouseEvent) {
        if (lvOrderInfo.getSelectionModel().getSelectedItem() != null) {
            OrderDetailData orderDetailData = lvOrderInfo
                    .getSelectionModel().getSelectedItem();

            if (orderDetailData == null)
                return;

            if (orderDetailData != null) {
                if (this.orderDetailData != null
                        && this.orderDetailData != null)
                    this.orderDetailData.setOrder(false);

                // Outside multi-select the previous line is unchecked and appended to
                // moreSelectOrderDetails; onMoreSelectChanged clears that list whenever the mode
                // changes.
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
                    // In multi-select a click toggles membership: clicking a selected line removes
                    // it and the first remaining selection becomes current; if none remain, the
                    // current stays on the now unchecked line.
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
            // getTrueSelect maps the line to a position across both lists; -1 means no position
            // and nothing is sent.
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
                    && curOrderDetailData.getProductType() == ApplicationConfig.PRODUCT_TYPE_WEIGHT_PRICE
                    && moduleKey.equals("eatIn")
                    && curOrderDetailData.getOrderId() != 0
                    && curOrderDetailData.isCheck()) {
                btnWeighEdit.setManaged(true);
                btnWeighEdit.setVisible(true);
                btnWeighEdit1.setManaged(true);
                btnWeighEdit1.setVisible(true);
                // A pick-product line sends the selection straight into the weighing editor.
                if (curOrderDetailData.getIsPickProduct() == MixunTableData.TRUE) {
                    // 称重修改框未显示时先打开
                    boolean show = true;
                    if (MXController.getController(EditWeighInfoController.class) == null)
                        show = false;
                    else if (!MXController
                            .getController(EditWeighInfoController.class)
                            .isShowing())
                        show = false;
                    if (!show)
                        CateDialogHelper
                                .showDialog(EditWeighInfoController.class);
                    MXController
                            .getController(EditWeighInfoController.class)
                            .setOrderDetailData(curOrderDetailData);
                }
            } else {
                btnWeighEdit.setManaged(false);
                btnWeighEdit.setVisible(false);
                btnWeighEdit1.setManaged(false);
                btnWeighEdit1.setVisible(false);
            }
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
	
/**
 * Clears the search and the second-level pane; a top-level category with null children hides the
 * second level and shows its own products, otherwise the second level is filled.
 */
private void onCategoryOneSelected(Node curNode,
                                                               ProductCategoryData categoryData) {
        // 一分类被选中,初始化二分类
        // 清空搜索内容
        tfSearch.clear();

        boolean isVisible = true;
        if (categoryData.getChildren() == null) {
            isVisible = false;
        }

        gpCategoryTwo.setVisible(isVisible);
        gpCategoryTwo.setManaged(isVisible);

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

        // A second-level choice reloads products, and initProduct prefers this category over the
        // top-level one.
        initProduct();
    }

    /**
     * Swaps the list to the tab's data and redraws totals. A null new value means the selected
     * toggle was clicked off, so the old one is reselected and nothing else runs. A real change
     * leaves multi-select and unchecks the current line.
     */
    private void onOrderTabChanged(
            ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
        if (newValue != null) {
            if (newValue == tbOrdered) {
                // 已点
                lvOrderInfo.setItems(FXCollections
                        .observableArrayList(submintOrderDetails));
            } else if (newValue == tbUnOrder) {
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
            if (oldValue != null)
                oldValue.setSelected(true);
            return;
        }
        if (oldValue != null && newValue != oldValue) {
            cbMoreSelect.setSelected(false);
            if (curOrderDetailData != null) {
                curOrderDetailData.setCheck(false);
            }
        }
    }

private void onSearchTextChanged(
            ObservableValue<? extends String> observable, String oldValue, String newValue) {
        // 搜索内容改变
        try {
            // Every text change rebuilds the product pane; exceptions from initProduct are
            // swallowed.
            initProduct();
        } catch (Exception e) {
        }
    }

    /**
     * Resets the multi-selection on every toggle; on entry the current line becomes the first
     * selection, on exit the count shows 1 and select-all is reset. Single-only buttons hide and
     * the batch method button shows while it is on.
     */
    private void onMoreSelectChanged(
            ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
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
        if (!newValue) {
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
            gpSelect.setVisible(newValue);
            gpSelect.setManaged(newValue);
            btnMethodProperty.setText(newValue ? "做法" : "属性/做法");
        }
        lvOrderInfo.refresh();
        gpMultipleChoice.setVisible(!newValue);
        gpMultipleChoice.setManaged(!newValue);
        btnChangePrice.setVisible(!newValue);
        btnChangePrice.setManaged(!newValue);
        btnMultipleMethod.setVisible(newValue);
        btnMultipleMethod.setManaged(newValue);
        lbSelectCount.setVisible(newValue);
        cbProductSelect.setVisible(newValue);
    }

/**
 * Works only in multi-select. Ticking adds every visible row; unticking returns the selection to
 * just the current line.
 */
private void onProductSelectChanged(
            ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
        // 商品全选
        if (!cbMoreSelect.isSelected())
            return;
        if (newValue) {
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
        cbProductSelect.setText(newValue ? "取消全选" : "全选商品");
    }
	
    /**
     * Adds or removes eventHandler as a filter for all input events on the search field, saves the
     * choice, and clears any search.
     */
    private void onScanAutoOrderChanged(
            ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
        // 扫码自动点单改变
        if (newValue) {
            tfSearch.addEventFilter(
                    InputEvent.ANY, eventHandler);
        } else {
            tfSearch.removeEventFilter(
                    InputEvent.ANY, eventHandler);
        }

        // 是否扫描设置
        CateXmlConfig.getUserConfig().setValue(
                "scan_auto_order", newValue).saveConfig();
        // 有搜索内容时清空搜索
        if (!tfSearch.getText().trim().isEmpty()) {
            // 清空搜索内容
            tfSearch.clear();
            // 初始化产品
            initProduct();
        }
    }
	
    /**
     * The cell node's user data holds its cell controller, whose data is the product.
     */
    private static void onLargeProductClicked(MouseEvent mouseEvent) {
        // 点击产品单品，加到点单列表
        clickProduct(
                ((ProductLargeLabelCellController) ((Node) mouseEvent
                        .getSource()).getUserData()).getData());
    }

    private static void onProductCellClicked(MouseEvent mouseEvent) {
        // 点击产品单品，加到点单列表
        clickProduct(
                ((ProductCellController) ((Node) mouseEvent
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
            if (!newValue) {
                tfSearch.requestFocus();
                tfSearch.selectEnd();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Enter with exactly one search hit and scan auto order off adds that product and clears the
     * search.
     */
    private void onSearchKeyPressed(KeyEvent keyEvent) {

        // 如果搜索只有一个结果的话，改成点击这个结果,减少鼠标点击
        if (keyEvent.getCode() == KeyCode.ENTER) {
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
 * After a submit the cart is emptied, then the pane closes when switch_submit_back is on, or the
 * ordered tab is fired to show the submitted lines.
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

    /**
     * isNeedInputInfo true means the customer info must be completed before a take-out or
     * self-take commit; isNeedCommit records that a commit was asked for meanwhile.
     */
    private boolean isNeedInputInfo = true, isNeedCommit = false;

    /** 扫码输入事件 */
    private MixunEventHandler eventHandler = new MixunEventHandler() {

        // isEnd receives the collected input; blank input is ignored and anything else goes to
        // searchOrder.
        @Override
        public void isEnd(String v) {
            if(!v.trim().isEmpty()) {
                searchOrder(v);
            }
        }
    };
	
	/**
	 * orderOperationModel is the current operation mode; orderOperationModelTemp is the mode the
	 * panes were last built for, compared in orderType.
	 */
	private boolean orderOperationModel = false, orderOperationModelTemp = true;
}
