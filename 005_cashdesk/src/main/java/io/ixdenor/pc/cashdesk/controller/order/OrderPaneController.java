package io.ixdenor.pc.cashdesk.controller.order;

import com.drasatro.aspectj.annotation.MXBindTag;
import com.drasatro.frame.tag.MXTagContext;
import com.drasatro.frame.tag.MXTagObject;
import com.drasatro.javafx.cell.MXListCell;
import com.drasatro.javafx.cell.MXPaneCellManager;
import com.drasatro.javafx.cell.MXSelectedCellManager;
import com.drasatro.javafx.config.MXAppConfig;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.view.dialog.MXProgressIndicator;

import io.ixdenor.pc.cashdesk.controller.dialog.InputProductTimePriceController;
import io.ixdenor.pc.cashdesk.controller.dialog.InputWeighInfoController;
import io.ixdenor.pc.cashdesk.controller.dialog.InputWeighPreController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.PageController;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.ProductCategoryData;
import io.ixdenor.pc.cashdesk.model.table.ProductData;
import io.ixdenor.pc.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchTableData;
import io.ixdenor.pc.cashdesk.utils.CateXmlConfig;
import io.ixdenor.pc.cashdesk.utils.MixunEventHandler;

import java.util.ArrayList;
import java.util.List;
import javafx.beans.value.ChangeListener;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

/**
 * Controller for the pane loaded from "order/order_pane". It covers category and product paging,
 * the ordered and unordered detail lists, and per-table state that is cleared on hide.
 */
@MXBindTag
public class OrderPaneController extends MXController {

    public static String			PANE_NAME				= "order/order_pane";

    private CateAppManager			cateApp;
    private CateSerializableManager	cateSM;
    private CateDatabaseManager		db;

    @FXML
    private HBox					hboxClose;

    // 入口参数
    /** 入口参数 存储当前是哪个餐厅操作 */
    private String					moduleKey;
    /** 入口参数 存储当前桌台的所有订单 */
    private List<OrderInfoData>		curOrderInfoDataList;
    /** 当前所选中的订单 */
    private OrderInfoData			curOrderInfoData;
    /** 当前店的座位信息 */
    private SubbranchTableData		curTableData;
    /** 当前就餐人数 */
    private int						peopleCount;

    private ArrayList<OrderDetailData>	submintOrderDetails;
    private ArrayList<OrderDetailData>	unSubmitOrderDetails;

    // 当前订单详情
    private OrderDetailData			orderDetailData;
    /** 当前所选择的菜品信息 */
    private OrderDetailData			curOrderDetailData;

    @FXML
    private FlowPane				flowCategoryOne;
    @FXML
    private FlowPane				flowCategoryTwo;

    private MXSelectedCellManager<ProductCategoryData>	categoryOneFlowManager;
    private MXSelectedCellManager<ProductCategoryData>	categoryTwoFlowManager;

    @FXML
    private Button					btnCategoryOneUp;
    @FXML
    private Button					btnCategoryOneDown;
    // 最多存放多少个大分类
    private int						MAX_CATEGORY_ONE_NUM;
    private PageController			flowCategoryOneController;

    @FXML
    private GridPane			gpCategoryTwo;
    @FXML
    private Button				btnCategoryTwoUp;
    @FXML
    private Button				btnCategoryTwoDown;
    // 最多存放多少个小分类
    private int					MAX_CATEGORY_TWO_NUM;
    private PageController		flowCategoryTwoController;

    @FXML
    private FlowPane		flowPictureProduct;
    @FXML
    private FlowPane		flowLabelProduct;

    private MXPaneCellManager<ProductData>	productPictureFlowManager;

    private MXPaneCellManager<ProductData>	productLabelFlowManager;

    // 最多可以显示多少菜品
    private int MAX_PRODUCT_ONE_NUM;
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

    private String			DOWNLOAD_PICTURE;

    @FXML
    private HBox	hboxProductStatus;
    @FXML
    private Button	btnProductStatus;
    @FXML
    private Label	lbProductStatus;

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

    /** 是否是自动下单 */
    private boolean							isAutoProperty;
    private ArrayList<OrderDetailData>		ready4SelectList;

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

    // 店家是否必须外卖要求完善信息
    private boolean			isNeedInputInfo;
    // 是否需要提交
    private boolean			isNeedCommit;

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

    private MixunEventHandler			eventHandler;

    private MXTagObject				tagObject;

    @FXML
    ListView<OrderDetailData>			lvOrderInfo;

    private boolean	isFrist;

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
     * *操作模式切换
     * true:点菜操作|false:属性操作
     */
    private boolean orderOperationModel;
    /**
     * *操作模式切换临时变量
     * true:点菜操作|false:属性操作
     */
    private boolean orderOperationModelTemp;

    /**
     * 切换到其他餐厅的时候用
     */
    private StaffAccountData	staffAccountDataTemp;

    private ArrayList<ProductData> productDatas;

    public OrderPaneController () {
    }

    @Override
    protected void onCreate () {
        tagObject = MXTagContext.getTagObject(this);
        MXProgressIndicator.showProgress();

        // 判断屏幕大小设置默认数量
        int width = (int) MXAppConfig.getScreenWidth();
        int height = (int) MXAppConfig.getScreenHeight();
        // The key is built from the screen size truncated to int, so 1366.0 x 768.0 gives
        // "s1366x768". Only the listed sizes set the product page size; any other size leaves
        // MAX_PRODUCT_ONE_NUM unchanged.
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

        cateApp = CateAppManager.getInstance();
        cateSM = CateSerializableManager.getInstance();
        db = cateApp.getCateTableManager();

        orderGroup = new ToggleGroup();
        tbOrdered.setToggleGroup(orderGroup);
        tbUnOrder.setToggleGroup(orderGroup);

        submintOrderDetails = new ArrayList<>();
        unSubmitOrderDetails = new ArrayList<>();
        ready4SelectList = new ArrayList<>();
        moreSelectOrderDetails = new ArrayList<>();
        // The label's initial text is kept as a format template before being overwritten. Reading
        // it after the setText below would lose the placeholder. Formatting it with 0 shows an
        // empty selection count.
        lbSelectCountText = lbSelectCount.getText();
        lbSelectCount.setText(String.format(lbSelectCountText, 0));

        productDatas = new ArrayList<>();

        lvOrderInfo.setCellFactory(MXListCell.forListView(OrderDetailData.class, "listcell/order_info_list_cell",
                e -> _lambda$0((MouseEvent) e)));

        categoryOneFlowManager =
                MXSelectedCellManager.createInstance(flowCategoryOne, "flowcell/category_flow_cell",
                        (cell, data) -> _lambda$1(cell, (ProductCategoryData) data));

        // 设置第一个按钮控制器
        flowCategoryOneController = new PageController(categoryOneFlowManager, btnCategoryOneUp, btnCategoryOneDown);
        // 设置一页最大显示数量
        categoryOneFlowManager.setPageSize(MAX_CATEGORY_ONE_NUM);

        categoryTwoFlowManager = MXSelectedCellManager.createInstance(flowCategoryTwo,
                "flowcell/category_flow_cell", (cell, data) -> _lambda$2(cell, (ProductCategoryData) data));

        // 设置第二个按钮控制器
        flowCategoryTwoController = new PageController(categoryTwoFlowManager, btnCategoryTwoUp, btnCategoryTwoDown);
        // 设置一页最大显示数量
        categoryTwoFlowManager.setPageSize(MAX_CATEGORY_TWO_NUM);

        toggleListener = (ob, o, n) -> _lambda$3(ob, o, n);

        // 查询菜品
        searchListener = (ob, o, n) -> _lambda$4(ob, o, n);

        // 多选按钮事件
        cbMoreSelectListener = (ob, o, n) -> _lambda$5(ob, o, n);

        // 全选商品
        cbProductSelectListener = (ob, o, n) -> _lambda$6(ob, o, n);

        // 是否开启扫描自动下单
        cbScanAutoOrderListener = (ob, o, n) -> _lambda$7(ob, o, n);

        productLabelFlowManager = new MXPaneCellManager<>(flowLabelProduct, "flowcell/product_large_label_flow_cell",
                e -> _lambda$8((MouseEvent) e));

        productPictureFlowManager = new MXPaneCellManager<>(flowPictureProduct, "flowcell/product_flow_cell",
                e -> _lambda$9((MouseEvent) e));

        // The picture view pages with btnProductUp1 and btnProductDown1, the label view with
        // btnProductUp and btnProductDown. Both use MAX_PRODUCT_ONE_NUM as their page size, so
        // both views show the same number of products per page.
        flowProductPictureController = new PageController(productPictureFlowManager, btnProductUp1, btnProductDown1);
        productPictureFlowManager.setPageSize(MAX_PRODUCT_ONE_NUM);// 设置一页最大显示数量

        flowProductLabelController = new PageController(productLabelFlowManager, btnProductUp, btnProductDown);
        productLabelFlowManager.setPageSize(MAX_PRODUCT_ONE_NUM); // 设置一页最大显示数量

        // orderModel runs while orderOperationModel still holds its default false; the configured
        // value is only read afterwards.
        orderModel();

        // The mode and its temporary copy start from the same user setting, with true (ordering
        // mode) as the fallback.
        orderOperationModel = orderOperationModelTemp = CateXmlConfig.getUserConfig().getBoolean(
                "switch_order_operation_model", true);

    }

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
        cbMoreSelect.setSelected(false);
        cbProductSelect.setSelected(false);
        // The checkbox caption is restored together with its state.
        cbProductSelect.setText("全选商品");

        // The superclass hide runs last, after all state has been cleared.
        super.onHide();
    }

    /**
     * 点击商品：在售且在供应时间内才下单，时价、称重、预称重商品先弹出输入框
     */
    private static void clickProduct (ProductData productData) {
        // The static handler works through the registered controller instance and passes that
        // instance's current moduleKey to every dialog and created detail.
        OrderPaneController controller = (OrderPaneController) MXController.getController(OrderPaneController.class);
        // A click is ignored with no feedback unless status is 1 and the product is within its
        // offer time.
        if (productData.getStatus() == 1
                && CateAppManager.getInstance().getRestaurantWorker().productOfferTime(productData)) {
            // Types 2, 4 and 8 open an input dialog and create the detail only when it is
            // confirmed; type 8 uses its own confirm listener. Every path ends in
            // afterCreateOrderDetail with the clicked product.
            if (productData.getType() == 2) {
                CateDialogHelper.showDialog(InputProductTimePriceController.class)
                        .setProduct(productData, controller.moduleKey)
                        .setConfirmListener(detail -> controller.afterCreateOrderDetail(detail, productData));
            } else if (productData.getType() == 4) {
                CateDialogHelper.showDialog(InputWeighInfoController.class)
                        .setProduct(productData, controller.moduleKey)
                        .setConfirmListener(detail -> controller.afterCreateOrderDetail(detail, productData));
            } else if (productData.getType() == 8) {
                CateDialogHelper.showDialog(InputWeighPreController.class)
                        .setProduct(productData, controller.moduleKey)
                        .setWeighPreConfirmListener(detail -> controller.afterCreateOrderDetail(detail, productData));
            } else {
                // Any other type is added directly with a quantity of 1.
                controller.afterCreateOrderDetail(CateAppManager.getInstance().getRestaurantWorker()
                        .createOrderDetailDataByProduct(productData, controller.moduleKey, 1), productData);
            }
        }
    }

    /**
     * True while the multi-select checkbox is ticked.
     */
    public boolean isMultiSelect () {
        return cbMoreSelect.isSelected();
    }

    public void orderType (String moduleKey) {
        // The single-argument form passes null as the second argument.
        orderType(moduleKey, null);
    }

}
