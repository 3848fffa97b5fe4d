/*
 * Drives the checkout screen of a cash desk: it loads the current orders from the shared session,
 * prices them, takes one or several payments and hands a VoidCheckoutData to the restaurant worker
 * to close the order. aboutPrice is the hub: picking a pay method, typing an amount, adding a
 * member, coupon, discount or rounding each change a field and then call it to rebuild allAmount,
 * the privileges, shouldAmount, change and refund, and to push them to labels and customer
 * displays. Entered amounts live in paidDataMap keyed by pay type, while havePaid carries what an
 * earlier trade already took when an order is checked out again. Online payments run through scan
 * dialogs and server messages; keypad payments are settled by onCheckout, goCheckout,
 * nextCheckout, checkout and pay, in that order. onCreate builds the cell managers, onControl
 * wires the listeners, and onStartRepeat resets all per-order state when the session flags a
 * refresh.
 */
package io.ixdenor.pc.cashdesk.controller.checkout;

import com.alibaba.fastjson.JSON;
import com.drasatro.aspectj.annotation.MXRunOnCache;
import com.drasatro.frame.core.MXOptions;
import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.aspectj.MXLimitMethod;
import com.drasatro.javafx.aspectj.MXRunOnFx;
import com.drasatro.javafx.cell.MXListCell;
import com.drasatro.javafx.cell.MXPaneCellManager;
import com.drasatro.javafx.config.MXAppConfig;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.javafx.listener.MXChangeListener;
import com.drasatro.javafx.manager.MXAppManager;
import com.drasatro.javafx.observer.MXDataObserverFx;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.core.MixunSocketData;
import io.ixdenor.pc.cashdesk.controller.dialog.CashBoxPwdController;
import io.ixdenor.pc.cashdesk.controller.dialog.CheckoutDiscountCouponController;
import io.ixdenor.pc.cashdesk.controller.dialog.CheckoutInfoConfirmController;
import io.ixdenor.pc.cashdesk.controller.dialog.CheckoutMemberController;
import io.ixdenor.pc.cashdesk.controller.dialog.CheckoutOrderFreeController;
import io.ixdenor.pc.cashdesk.controller.dialog.CheckoutRepayWarningController;
import io.ixdenor.pc.cashdesk.controller.dialog.ChoosePrinterDeviceController;
import io.ixdenor.pc.cashdesk.controller.dialog.CountController;
import io.ixdenor.pc.cashdesk.controller.dialog.CouponPaperController;
import io.ixdenor.pc.cashdesk.controller.dialog.FastMoneyPayController;
import io.ixdenor.pc.cashdesk.controller.dialog.FindDebtorController;
import io.ixdenor.pc.cashdesk.controller.dialog.InputProductTimePriceController;
import io.ixdenor.pc.cashdesk.controller.dialog.InputWeighInfoController;
import io.ixdenor.pc.cashdesk.controller.dialog.InputWeighPreController;
import io.ixdenor.pc.cashdesk.controller.dialog.MemberPayController;
import io.ixdenor.pc.cashdesk.controller.dialog.OrderUpdateInfoController;
import io.ixdenor.pc.cashdesk.controller.dialog.PackageManageController;
import io.ixdenor.pc.cashdesk.controller.dialog.PermissionVerificationController;
import io.ixdenor.pc.cashdesk.controller.dialog.PosOnlinePayController;
import io.ixdenor.pc.cashdesk.controller.dialog.PreCheckOutConfirmController;
import io.ixdenor.pc.cashdesk.controller.dialog.ProductReturnController;
import io.ixdenor.pc.cashdesk.controller.dialog.RemarkController;
import io.ixdenor.pc.cashdesk.controller.dialog.ScanCodeFindCardController;
import io.ixdenor.pc.cashdesk.controller.dialog.ScanCodeMemberPayController;
import io.ixdenor.pc.cashdesk.controller.dialog.ScanCodePayController;
import io.ixdenor.pc.cashdesk.controller.dialog.SelectOrderPersonController;
import io.ixdenor.pc.cashdesk.controller.dialog.VerifyCouponsController;
import io.ixdenor.pc.cashdesk.controller.flowcell.CheckoutPaymentController;
import io.ixdenor.pc.cashdesk.controller.flowcell.CouponCellController;
import io.ixdenor.pc.cashdesk.controller.order.OrderPaneController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.PageController;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.SocketAction4Internet;
import io.ixdenor.pc.cashdesk.model.data.PaidInfoData;
import io.ixdenor.pc.cashdesk.model.data.RespInfoData;
import io.ixdenor.pc.cashdesk.model.data.VoidCheckoutData;
import io.ixdenor.pc.cashdesk.model.data.server.ActionMemberPay;
import io.ixdenor.pc.cashdesk.model.data.server.ActionQueryMemberExactly;
import io.ixdenor.pc.cashdesk.model.table.CardInfoData;
import io.ixdenor.pc.cashdesk.model.table.CheckoutData;
import io.ixdenor.pc.cashdesk.model.table.CouponData;
import io.ixdenor.pc.cashdesk.model.table.CouponsData;
import io.ixdenor.pc.cashdesk.model.table.CreditRecordData;
import io.ixdenor.pc.cashdesk.model.table.CreditUserData;
import io.ixdenor.pc.cashdesk.model.table.DictReasonData;
import io.ixdenor.pc.cashdesk.model.table.MarketDiscountData;
import io.ixdenor.pc.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeDetailData;
import io.ixdenor.pc.cashdesk.model.table.PayModelData;
import io.ixdenor.pc.cashdesk.model.table.PrinterDeviceData;
import io.ixdenor.pc.cashdesk.model.table.ProductData;
import io.ixdenor.pc.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.cashdesk.model.table.StaffAuthorizationRecordsData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchFloorData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchTableData;
import io.ixdenor.pc.cashdesk.model.table.UnionRecordData;
import io.ixdenor.pc.cashdesk.resident.LoadingDialog;
import io.ixdenor.pc.cashdesk.utils.CateXmlConfig;
import io.ixdenor.pc.cashdesk.view.TextFieldDecimalImagePane;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.HPos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

/**
 * Controller of the checkout screen.
 */
public class CheckoutController extends MXController {

    /**
     * Pane name assigned in the static block; other screens are opened by passing their PANE_NAME
     * to initRootPaneByFxmlName, as done with OrderPaneController.
     */
    public static String PANE_NAME;

    /**
     * Codes returned by getProductType, set to 0 and 1 in the static block: ordered rows versus
     * canceled or refunded rows.
     */
    public static int PRODUCT_TYPE_ORDERED;
    public static int PRODUCT_TYPE_CANCELED;

    @FXML
    private Label labelTableName;

    @FXML
    private Label labelEatCount;

    @FXML
    private Label labelOrderNum;

    @FXML
    private Label labelOrderTime;

    /**
     * Templates taken from the label texts in onCreate before showData overwrites them; each is
     * later passed to String.format with one argument, so the FXML text must hold one format
     * specifier.
     */
    private String fmtOrderNum;    // 订单号
    private String fmtOrderTime;

    @FXML
    private ToggleButton tbOrderedProduct;     // 已点菜品见切换按钮

    @FXML
    private ToggleButton tbCanceledProduct;    // 已撤销菜品见切换按钮

    /**
     * Groups the ordered and canceled tabs; onProductGroupChanged rebuilds the list when the
     * selection moves and reselects the old tab when the group would be left empty.
     */
    private ToggleGroup productGroup;

    /**
     * Rows for the selected tab, filled by initProduct; listViewProduct receives a new list copied
     * from it, not this list itself.
     */
    private ObservableList<OrderDetailData> orderDetailDatas;       // 菜品列表栏数据
    /**
     * Totals printed on the two tab buttons by initProduct: ordered item counts, coupon gift rows
     * included, and cancel plus refund counts.
     */
    private int orderDetailCount = 0;                               // 菜品列表栏数据行数
    private int orderDetailCancelCount = 0;                         // 菜品列表栏退款数据行数

    @FXML
    private Label labelAllAmount;                                   // 消费总金额

    @FXML
    private Label labelServer;                                      // 服务费

    @FXML
    private Label labelGiftCount;                                   // 减免金额

    /**
     * Whole-order discount in percent, 100 meaning none. In aboutPrice, 90 against a base of
     * 200.00 with no member privilege gives (100 - 90) × 200.00 / 100 = 20.00.
     */
    private BigDecimal curDiscount = MXUtilsBigDecimal.getBigDecimal("100");   // 当前折扣

    @FXML
    private Label labelCouponAmount;                                // 代金劵规则

    @FXML
    private Label labelPayableAmount;                               // 应付金额

    /**
     * Template from labelPayableAmount's FXML text, filled with the amount not yet covered by
     * havePaid.
     */
    private String fmtPayableAmount;

    @FXML
    private Label labelRule;                                        // 营销规则

    @FXML
    private TextFieldDecimalImagePane lfPayment;                    // 已收金额

    @FXML
    private Label lbNeedPay;                                        // 待收金额

    @FXML
    private Label lableChange;                                      // 找零

    /**
     * Template from lbNeedPay's FXML text, filled with shouldAmount minus allPayAmount, shown as
     * 0.00 when that is negative.
     */
    private String lbNeedPayText;

    @FXML
    CheckBox chbRePay;

    @FXML
    private FlowPane flowPanePayment;                               // 支付方式控件

    /**
     * Lays out the pay-method cells in pages of MAX_NUM; refresh redraws them after the selected,
     * disabled or amount values change on the PayModelData objects.
     */
    private MXPaneCellManager<PayModelData> payFlowCellManager;

    /**
     * Drives btnPaymentUp and btnPaymentDown for the pay-method pages; init runs again each time
     * initPayModel reloads the cells.
     */
    private PageController payPageController;

    @FXML
    private VBox vbCoupons;                                         // 优惠券隐藏栏

    @FXML
    private Button btnCleaPaperCoupon;                              // 清理纸券

    @FXML
    private Button btnLast;                                         // 翻页

    @FXML
    private Button btnNext;                                         // 翻页

    @FXML
    private FlowPane flowPaneCoupon;                                // 纸券划过展示区域

    /**
     * Lays out paper coupon cells; showCouponData switches its page size between maxShowCountOne
     * and maxShowCountTwo.
     */
    private MXPaneCellManager<CouponData> couponCellManager;

    private PageController couponPageController;

    /**
     * Coupons from getDataByFastFood, sorted; showCouponData rebuilds each one's selected flag and
     * use count from the first order's used coupon ids.
     */
    private List<CouponData> couponDatas;

    /**
     * Coupon page size while the paid-trade box is hidden; maxShowCountOne is used while it is
     * visible. doWithScreenSize sets 10 for the listed wide screens and 5 for all others.
     */
    private int maxShowCountTwo = 10;                               // 优惠券展示最大显示行数

    private int maxShowCountOne = 5;

    @FXML
    private Button btnPoint;

    @FXML
    private Button btnDel;

    @FXML
    private Button btnFull;

    @FXML
    private Button btnCheckout;

    /**
     * Working copy of the payment text inside onClick: read, edited by the pressed key and written
     * back to lfPayment.
     */
    private String keyboardValue = "";                              // 输入框内容

    /**
     * Active pay methods in table order; initPayModel builds the displayed list from it, and
     * selectOLdPayModel and the hybrid reject branch fall back to its first entry, so it must not
     * be empty when they run.
     */
    private ArrayList<PayModelData> payModelDatas;                  // 支付方式集合

    /**
     * Selected pay method. Its type decides whether keypad input is accepted, which online flow a
     * click starts and which type aboutPrice adds to the pricing list; null until initPayModel
     * picks a default.
     */
    private PayModelData curPayModelData = null;                    // 当前选中支付方式

    /**
     * Previously selected method, restored by selectOLdPayModel after an online flow ends or is
     * refused; an online or free type here is replaced by the first entry of payModelDatas.
     */
    private PayModelData curPayModelDataTemp = null;                    // 当前选中支付方式

    //本地数据库缓存读取数据
    CateSerializableManager cateSM;
    //当前订单
    ArrayList<OrderInfoData> currOrderInfoDataList;

    private ResourceBundle rb;

    /**
     * Table access for orders, trades, pay models, coupons and records, taken from
     * getCateTableManager in onCreate.
     */
    private CateDatabaseManager db;


    /**
     * Rounding button; aboutPrice writes the amount taken off on it and toggles the button-moling
     * style class with maLingPrivilege.
     */
    @FXML
    private Button buttonMoling;

    /**
     * Item count summed by showData; with shouldAmount and shouldRefund it decides whether
     * onCheckout, checkout and creditCheckout have anything to settle.
     */
    private int count = 0;                                          // 菜品数量

    /**
     * Order total with product-level privileges applied, from getAllAmountWithPrivilege over all
     * current rows; the base of serverAmount and shouldAmount.
     */
    private BigDecimal allAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;         // 消费总额

    /**
     * Sum of each order's getOrderDiscountBaseAmount; the whole-order, member and card discounts
     * are all taken from it rather than from allAmount.
     */
    private BigDecimal orderDiscountBaseAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;    // 订单折扣基础金额

    /**
     * Starts as the whole-order discount and, at the end of aboutPrice, becomes the sum of
     * whole-order, member and card discount privileges.
     */
    private BigDecimal discountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO; // 折扣优惠合计金额

    private BigDecimal couponPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;   // 优惠券优惠合计金额

    /**
     * Amount taken off by onMoLing or restored from a pre-checkout; onConponDiscount, onMember,
     * onCheckBoxPayChanged, showData and card coupon confirmation reset it to zero before
     * repricing.
     */
    private BigDecimal maLingPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;   // 抹零优惠合计金额

    /**
     * Difference between the total before and after calculateShouldAmountByAccuracyType, positive
     * when rounding lowered it; added to maLingPrivilege in the checkout records built here,
     * except freeOrder, which records zero.
     */
    private BigDecimal roundAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;       // 进位金额

    /**
     * Total owed for the whole order after privileges, charges and rounding, clamped to zero at
     * the end of aboutPrice; it does not subtract havePaid.
     */
    private BigDecimal shouldAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;      // 实际应付金额

    /**
     * Change to hand back, never below zero after aboutPrice; checkout takes it off each entry
     * outside hybrid mode.
     */
    private BigDecimal changeAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;      // 找零金额

    /**
     * havePaid plus every amount in paidDataMap, rebuilt in aboutPrice.
     */
    private BigDecimal allPayAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;      // 合计已收(实际收款)金额

    /**
     * Service charge derived by getRealServerAmount for eat-in orders; zero for self-take, which
     * adds the order's own server amount instead.
     */
    private BigDecimal serverAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;      // 服务费(已点菜品的汇总)

    /**
     * Money saved through the market discount rule found by memberDiscountCalculate; zero whenever
     * that rule does not apply.
     */
    private BigDecimal memberDiscountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;  // 会员折扣优惠

    /**
     * Money from card and paper coupon discount rates, compounded in aboutPrice.
     */
    private BigDecimal cardDiscountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO; //  卡券折扣优惠

    /**
     * Sum of cash coupon values from card coupons (getCouponCardInfo) and paper coupons
     * (getCouponsData); showData rebuilds it from card coupons only, and aboutPrice shrinks it
     * when coupons exceed the total.
     */
    private BigDecimal cardCouponPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO; // 对应折扣规则下的优惠券弹出优惠金额

    /**
     * Member discount as a fraction, 1 meaning none; with curDiscount and curCardDiscount it forms
     * the combined percent written to checkout records, e.g. 90 × 0.8 × 1 rounded to 0 places
     * gives 72.
     */
    private BigDecimal curMemberDiscount = MXUtilsBigDecimal.getBigDecimal("1");//当前会员折扣，用于计算减免计算

    /**
     * Product of all coupon discount rates, each step rounded half up to 2 places; 0.8 then 0.9
     * gives 0.72.
     */
    private BigDecimal curCardDiscount = MXUtilsBigDecimal.getBigDecimal("1");//当前卡券折扣，用于计算减免计算

    /**
     * Income of the earlier trade when the order is checked out again, zero otherwise;
     * goAllRecheckout zeroes it so the full total is due again.
     */
    private BigDecimal havePaid = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;          // 未退款体现的含日结之前的所有支付方式金额总额

    /**
     * Copy of havePaid kept for onChbRePayChanged, which puts it back when repay is unticked.
     */
    private BigDecimal havePaidTemp = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    /**
     * shouldAmount minus havePaid, capped at zero; negative means the earlier trade took more than
     * the order now costs, e.g. 100.00 paid and 80.00 due gives -20.00.
     */
    private BigDecimal shouldRefund = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    /**
     * Note from onRemark, copied onto the first order, when not blank, as each checkout record is
     * built.
     */
    private String remark="";

    /**
     * Member applied to this checkout; passed to productPriceData, used by
     * memberDiscountCalculate, and decides in onWalletPayWithAmount whether a member must first be
     * found by scanning.
     */
    private MemberInfoData payMember;//结账操作当前会员信息

    /**
     * Amounts taken per pay type in this session, keyed by the type string; a zero or negative
     * amount removes the entry instead of storing it. It feeds allPayAmount, the trade detail rows
     * in checkout and the rules in isNotAdaptHybridPay.
     */
    HashMap<String, BigDecimal> paidDataMap;                        // 筛选后过的当前支付金额
    /**
     * True when the first order already has a trade id; aboutPaymentStatus then leaves only cash
     * and union usable until repay is ticked.
     */
    private boolean isRecheckout = false;                           // 是否重结标记

    /**
     * Debtor picked in the credit dialog; checkout adds the credit amount to it when a hybrid
     * payment includes credit.
     */
    private CreditUserData curCreditUser;                           // 挂账用户信息

    /**
     * Online amounts taken but not yet settled, written as JSON into the first order's paidInfo by
     * addPayType and read back by showData and goAllRecheckout; its paid trade id is reused for
     * the next trade.
     */
    private PaidInfoData curPaidInfo;                               // 当前支付信息

    /**
     * Flag only read and written through isTakeself and setTakeself.
     */
    private boolean isTakeself = false;                             // 是否为自助餐


    //自助餐计费
    private int peopleCount = 0;       // 用餐人数

    /**
     * Hybrid-payment switch: when ticked, several methods can be combined and each online amount
     * is typed first and sent with onHybridPay; when clear, one method settles the whole amount
     * due.
     */
    @FXML
    private CheckBox checkBoxPay;

    @FXML
    private HBox hboxClose;

    // 支付详情

    @FXML
    private Button btnScan;

    @FXML
    private Label lbPaymentName;

    /**
     * Box with the earlier trade's time, amount and detail rows, shown for orders checked out
     * again; showCouponData also reads its visibility to pick the coupon page size.
     */
    @FXML
    private VBox vboxPaidInfo;

    @FXML
    private Label lbPaidTime;

    @FXML
    private Label labelPaidAmount;     // 支付金额

    @FXML
    private GridPane gpPaidDetails;

    @FXML
    private Button btnPaymentUp;

    @FXML
    private Button btnPaymentDown;

    /**
     * Pay-method cells per page; onCreate changes it for three screen sizes, e.g. 9 at 1024x768,
     * 14 at 1280x1024.
     */
    private int MAX_NUM = 11;   // 数字键盘一页自定义最大数量

    @FXML
    private Button btnEditInfo;

    /**
     * Kept in a field so onControl registers it on the input only once.
     */
    private ChangeListener<String> payInputchangeListener;


    @FXML
    ListView<OrderDetailData> listViewProduct;

    /**
     * Set by showData when a partly paid order with a trade is opened; tells onChbRePayChanged to
     * run goAllRecheckout without the warning dialog, and is cleared as it is used.
     */
    private boolean isRepay = false;

    // 支付宝付款码前缀
    private String aliPayStr = "^((25)||(26)||(27)||(28)||(29)||(30))";
    // 微信付款码前缀
    private String wxPayStr = "^((10)||(11)||(12)||(13)||(14)||(15))";

    static {
        // The two product-type codes below are what getProductType returns for the selected tab.
        PANE_NAME = "checkout/checkout";
        PRODUCT_TYPE_ORDERED = 0;
        PRODUCT_TYPE_CANCELED = 1;
    }

    /**
     * Builds what lives for the controller's lifetime: page size for the screen, table and
     * resource handles, empty collections, format templates, the tab toggle group and both cell
     * managers with their click handlers.
     */
    @Override
    protected void onCreate() {


        // 设置页面大小
        int x = (int) MXAppConfig.getScreenWidth();
        int y = (int) MXAppConfig.getScreenHeight();
        // Screen key such as s1024x768; sizes without a case keep the default of 11 cells per
        // page.
        String screenSize = String.format("s%sx%s", x, y);
        switch (screenSize) {
            case "s1024x768":
                MAX_NUM = 9;
                break;
            case "s1280x1024":
                MAX_NUM = 14;
                break;
            case "s1680x1050":
                MAX_NUM = 9;
                break;
        }


        db = CateAppManager.getInstance().getCateTableManager();

        rb = MXUtilsResources.getDefaultResourceBundle();

        cateSM = CateSerializableManager.getInstance();

        orderDetailDatas = FXCollections.observableArrayList();

        currOrderInfoDataList = new ArrayList<>();

        // The FXML texts are kept as format templates before showData overwrites the labels.
        fmtOrderNum = labelOrderNum.getText();
        fmtOrderTime = labelOrderTime.getText();

        fmtPayableAmount = labelPayableAmount.getText();

        lbNeedPayText = lbNeedPay.getText();

        productGroup = new ToggleGroup();
        tbOrderedProduct.setToggleGroup(productGroup);
        tbCanceledProduct.setToggleGroup(productGroup);


        // Created once; onStartRepeat and clearPaymentDatas clear them instead of replacing them,
        // and getPaidDataMap hands out this same map.
        payModelDatas = new ArrayList<>();
        paidDataMap = new HashMap<>();
        couponDatas = new ArrayList<>();

        // Click handler for every pay-method cell. It moves the selection, rejects in hybrid mode
        // a type that cannot join the amounts already taken, restores any amount entered for the
        // chosen type, adjusts the scan button, then branches on the type: online types start
        // their dialogs, or in hybrid mode only reprice and wait for onHybridPay, while offline
        // types fall through to aboutPrice.
        payFlowCellManager = new MXPaneCellManager<>(flowPanePayment, "flowcell/checkout_payment", new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {

                // The clicked cell node carries its CheckoutPaymentController as user data, which
                // holds the PayModelData.
                CheckoutPaymentController controller = (CheckoutPaymentController) ((Node) event.getSource()).getUserData();

                // Disabled cells, such as the online methods that aboutPaymentStatus turns off
                // during a recheckout, ignore clicks.
                if (controller.getData().isDisable()) {
                    return;
                }

                // The outgoing choice is kept in curPayModelDataTemp so the reject branch below
                // and selectOLdPayModel can return to it.
                if (curPayModelData != null) {
                    curPayModelData.setSelected(false); // 上一个选中的设置为没有选中状态
                    curPayModelDataTemp = curPayModelData;

                }
                curPayModelData = controller.getData();
                curPayModelData.setSelected(true);

                payFlowCellManager.refresh();

                if (curPayModelData != null) {
                    lbPaymentName.setText(String.format("%s：", curPayModelData.getPayName()));
                }



                // A rejected type in hybrid mode hands the selection back to the previous method,
                // or to the first of payModelDatas when the previous one would be rejected too,
                // and reloads its entered amount; with no previous method the new type simply
                // stays selected.
                if (checkBoxPay.isSelected() && isNotAdaptHybridPay(curPayModelData)) {

                    if (curPayModelDataTemp != null) {
                        if (curPayModelData != null) {

                            curPayModelData.setSelected(false);
                        }

                        if (isNotAdaptHybridPay(curPayModelDataTemp)) {
                            curPayModelDataTemp = payModelDatas.get(0);
                        }
                        curPayModelDataTemp.setSelected(true);
                        curPayModelData = curPayModelDataTemp;

                        payFlowCellManager.refresh();

                        lbPaymentName.setText(String.format("%s：", curPayModelData.getPayName()));

                        // A stored zero is shown as an empty field rather than 0.00.
                        if (paidDataMap.containsKey(curPayModelData.getPayType())) {
                            (lfPayment.getTextField()).setText(paidDataMap.get(curPayModelData.getPayType()).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0 ? "" : MXUtilsBigDecimal.bigDecimal2String_2(paidDataMap.get(curPayModelData.getPayType())));
                            (lfPayment.getTextField()).selectEnd();
                        } else {
                            (lfPayment.getTextField()).clear();
                        }
                    }
                    return;
                }

                // The field shows the amount already entered for this type, or nothing, and gets
                // focus with the caret at the end.
                if (paidDataMap.containsKey(curPayModelData.getPayType())) {
                    (lfPayment.getTextField()).setText(paidDataMap.get(curPayModelData.getPayType()).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0 ? "" : MXUtilsBigDecimal.bigDecimal2String_2(paidDataMap.get(curPayModelData.getPayType())));
                } else {
                    (lfPayment.getTextField()).clear();
                }

                (lfPayment.getTextField()).requestFocus();
                (lfPayment.getTextField()).selectEnd();

                // resetPayway unlocks an input that a finished online payment made read-only;
                // isHybridPay then clears paidDataMap and the text outside hybrid mode, so a
                // single-method pick starts from an empty amount.
                resetPayway();
                isHybridPay(checkBoxPay.isSelected());
                // The scan button shows only in hybrid mode, styled for credit, for the scan types
                // or for the wallet; every other case hides it and takes it out of layout.
                btnScan.setManaged(true);
                btnScan.setVisible(true);
                btnScan.getStyleClass().removeAll("button-credit","button-scan","button-payment");
                if (curPayModelData != null && checkBoxPay.isSelected()) {
                    if (curPayModelData.getPayType().equals("credit")) {
                        btnScan.getStyleClass().add("button-credit");
                    } else if (curPayModelData.getPayType().equals("wx") || curPayModelData.getPayType().equals("alipay") || curPayModelData.getPayType().equals("union_online")) {
                        btnScan.getStyleClass().add("button-scan");
                    } else if (curPayModelData.getPayType().equals("member_wallet")) {
                        btnScan.getStyleClass().add("button-payment");
                    } else {
                        btnScan.setManaged(false);
                        btnScan.setVisible(false);
                    }
                } else {
                    btnScan.setManaged(false);
                    btnScan.setVisible(false);
                }

                // Each case below returns; types without a case, such as cash or union, reach the
                // aboutPrice call after the switch.
                switch (curPayModelData.getPayType()) {
                    // 会员卡支付
                    case "member_wallet":
                        // Amount due is shouldAmount minus havePaid; with 80.00 due and 80.00
                        // already paid it is 0 and the wallet is refused. In hybrid mode the
                        // wallet payment itself starts later from onHybridPay.
                        if (shouldAmount.subtract(havePaid).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                            if (checkBoxPay.isSelected()) {
                                aboutPrice();
                            } else {
                                member();
                            }
                        } else {
                            CateDialogHelper.showToastDialog("应付金额为零，不能使用会员钱包支付", 1);
                            selectOLdPayModel();
                        }
                        return;

                    case "wx":// 微信支付
                        // A result below 1 also refuses a negative due, which appears when
                        // havePaid exceeds shouldAmount.
                        if (shouldAmount.subtract(havePaid).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) < 1) {
                            CateDialogHelper.showToastDialog("应付金额为零，不能使用微信支付", 1);
                            selectOLdPayModel();
                            return;
                        }

                        // On a union POS the scan is charged through the card terminal by
                        // KQOnlinePay, so its port setting must be non-empty first.
                        if (cateSM.isUnionPos()) {
                            // 判断是否配置了对应的刷卡串口
                            String type = CateXmlConfig.getUserConfig().getString("union_type_kuai_qian_com", "");
                            if (type.isEmpty()) {
                                CateDialogHelper.showToastDialog("请先往堂食设置端口再进行线上支付!", 2);
                                selectOLdPayModel();
                                return;
                            }
                        }
                        if (checkBoxPay.isSelected()) {
                            aboutPrice();
                        } else {
                            // A combined cell, made by initPayModel, stands for both scan types
                            // and lets wxOrAlipay pick the real type from the scanned code.
                            if (curPayModelData.isCombine()) { // 是否关联支付宝
                                wxOrAlipay();
                            } else {
                                wx();
                            }

                        }
                        return;

                    case "alipay":// 支付宝支付

                        // With this setting closed the type works like an offline method: the
                        // input is filled from paidDataMap and the handler returns without
                        // starting any flow or repricing.
                        if (cateSM.getCurSubbranchSettingData().getIsUseAlipay() == ApplicationConfig.IS_USE_ALIPAY_CLOSE) {

                            lfPayment.getTextField().setText(getCurPayAmount(curPayModelData));
                            if (!paidDataMap.containsKey(curPayModelData.getPayType())) {
                                if (!lfPayment.getTextField().getText().trim().isEmpty() && (MXUtilsBigDecimal.getBigDecimal(lfPayment.getTextField().getText().trim())).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                                    paidDataMap.put(curPayModelData.getPayType(), curPayModelData.getPayAmount());
                                }
                            }
                            return;
                        }

                        // With the setting open, the same due and port checks as the wx case
                        // apply.
                        if (shouldAmount.subtract(havePaid).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) < 1) {
                            CateDialogHelper.showToastDialog("应付金额为零，不能支付宝支付", 1);
                            selectOLdPayModel();
                            return;
                        }

                        if (cateSM.isUnionPos()) {
                            // 判断是否配置了对应的刷卡串口
                            String type = CateXmlConfig.getUserConfig().getString("union_type_kuai_qian_com", "");
                            if (type.isEmpty()) {
                                CateDialogHelper.showToastDialog("请先往堂食设置端口再进行线上支付!", 2);
                                selectOLdPayModel();
                                return;
                            }
                        }
                        if (checkBoxPay.isSelected()) {
                            aboutPrice();
                        } else {

                            if (curPayModelData.isCombine()) { // 是否关联支付宝
                                wxOrAlipay();
                            } else {
                                alipay();
                            }

                        }
                        return;


                    case "union_online":// 聚合支付

                        // union_online has no port check and no combined variant; outside hybrid
                        // mode unionOnline starts the scan at once.
                        if (shouldAmount.subtract(havePaid).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) < 1) {
                            CateDialogHelper.showToastDialog("应付金额为零，不能支付宝支付", 1);
                            selectOLdPayModel();
                            return;
                        }
                        if (checkBoxPay.isSelected()) {
                            aboutPrice();
                        } else {
                            unionOnline();
                        }
                        return;

                    case "credit": // 记账挂账

                        if (shouldAmount.subtract(havePaid).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) < 1) {
                            CateDialogHelper.showToastDialog("应付金额为零，不能使用挂账", 1);
                            selectOLdPayModel();
                            return;
                        }

                        // The staff account needs eat_credit_pay; without it a permission dialog
                        // lets another account authorise, and its cancel listener returns to the
                        // previous method.
                        StaffAccountData staffAccountData = cateSM.getCurStaffAccountData();
                        if (staffAccountData.getPermissionList().contains("eat_credit_pay")) {
                            if (checkBoxPay.isSelected()) {
                                aboutPrice();
                            } else {
                                // Outside hybrid mode a debtor is chosen at once and
                                // creditCheckout settles the whole due amount on credit;
                                // cancelling the debtor dialog returns to the previous method.
                                aboutPrice();
                                (CateDialogHelper.<FindDebtorController>showDialog(FindDebtorController.class)).initData(false)
                                        .setConfirmListener(new FindDebtorController.ConfirmListener() {
                                            @Override
                                            public void onConfirm(CreditUserData data) {
                                                curCreditUser = data;
                                                creditCheckout(curCreditUser);
                                            }

                                            @Override
                                            public void onCancel() {
                                                selectOLdPayModel();
                                            }
                                        });
                            }

                        } else {

                            CateDialogHelper.showToastDialog("您没有该权限", 1);
                            (CateDialogHelper.<PermissionVerificationController>showDialog(PermissionVerificationController.class))
                                    .initData(currOrderInfoDataList.get(0).getModuleKey(), "eat_credit_pay", currOrderInfoDataList.get(0))
                                    .setConfirmListener(new PermissionVerificationController.PermissionListener() {
                                        @Override
                                        public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData recordsData) {
                                            if (staffAccountData.getPermissionList().contains("eat_credit_pay")) {
                                                if (checkBoxPay.isSelected()) {
                                                    aboutPrice();
                                                } else {


                                                    aboutPrice();
                                                    (CateDialogHelper.<FindDebtorController>showDialog(FindDebtorController.class)).initData(false)
                                                            .setConfirmListener(new FindDebtorController.ConfirmListener() {
                                                                @Override
                                                                public void onConfirm(CreditUserData data) {
                                                                    curCreditUser = data;
                                                                    creditCheckout(curCreditUser);
                                                                }

                                                                @Override
                                                                public void onCancel() {
                                                                    selectOLdPayModel();
                                                                }
                                                            });
                                                }

                                            } else {
                                                selectOLdPayModel();
                                                CateDialogHelper.showToastDialog("您没有该权限", 1);
                                            }
                                        }
                                    });
                            (MXController.<PermissionVerificationController>getController(PermissionVerificationController.class)).setCancelListener(new PermissionVerificationController.PermissionCancelListener() {
                                @Override
                                public void onCancel() {
                                    selectOLdPayModel();
                                }
                            });
                        }
                        return;

                    case "free": // 免单
                        // Free is refused once any amount is in paidDataMap; the selection is
                        // restored first, and the warning text depends on whether one of those
                        // amounts is an online type.
                        if (paidDataMap.size() > 0) {

                            selectOLdPayModel();
                            if (paidDataMap.get("wx") != null || paidDataMap.get("member_wallet") != null || paidDataMap.get("credit") != null || (cateSM.getCurSubbranchSettingData().getIsUseAlipay() == ApplicationConfig.IS_USE_ALIPAY_OPEN && paidDataMap.get("alipay") != null) || paidDataMap.get("union_online") != null) {
                                CateDialogHelper.showWaringDialog("您已经选择了其他的线上支付方式，不可用免单!");
                            } else {
                                CateDialogHelper.showWaringDialog("您已经使用了其他的支付方式，请进行消除再进行免单!");
                            }
                            return;
                        }


                        // free opens the reason dialog; a permission dialog stands in when the
                        // staff account lacks eat_order_free.
                        if (cateSM.getCurStaffAccountData().getPermissionList().contains("eat_order_free")) {
                            free();
                        } else {
                            CateDialogHelper.showToastDialog("您没有该权限", 1);
                            (CateDialogHelper.<PermissionVerificationController>showDialog(PermissionVerificationController.class))
                                    .initData(currOrderInfoDataList.get(0).getModuleKey(), "eat_order_free", currOrderInfoDataList.get(0))
                                    .setCancelListener(new PermissionVerificationController.PermissionCancelListener() {
                                        @Override
                                        public void onCancel() {
                                            selectOLdPayModel();
                                        }
                                    })
                                    .setConfirmListener(new PermissionVerificationController.PermissionListener() {
                                        @Override
                                        public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData recordsData) {
                                            if (staffAccountData.getPermissionList().contains("eat_order_free")) {
                                                free();
                                            } else {
                                                selectOLdPayModel();
                                                CateDialogHelper.showToastDialog("您没有该权限", 1);
                                            }
                                        }
                                    });
                        }
                        return;
                    default:
                        break;

                }
                // Offline methods only reprice here; their amounts reach paidDataMap through
                // onPayInputChanged as the keypad fills the input.
                aboutPrice();
			}
        });
		payPageController = new PageController(payFlowCellManager, btnPaymentUp, btnPaymentDown);
        // Click handler for paper coupon cells. A coupon already selected either stops here when
        // getLimitSuperposed is TRUE or, for non-GIFT types, is applied again through plusCoupon
        // without a dialog; otherwise a cash coupon is checked against the ordered products and
        // CouponPaperController confirms an amount, discount or gift.
        couponCellManager = new MXPaneCellManager<CouponData>(flowPaneCoupon, "flowcell/coupon_flow_cell", new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				CouponCellController controller = (CouponCellController) ((Node) event.getSource()).getUserData();
                CouponData couponData = controller.getData();
                if(couponData.isSelected() && couponData.getLimitSuperposed() == MixunTableData.TRUE){
                    return;
                }
                if(couponData.isSelected() && !couponData.getCardType().equals("GIFT") && couponData.getLimitSuperposed() != MixunTableData.TRUE){
                    plusCoupon(couponData);
                    return;
                }
                boolean canVerify = false; //判断当前订单菜品是否符合使用的条件，只针对现金券。
                // A cash coupon with a product limit is usable only if some row of some current
                // order has one of the listed product ids; an empty limit, or any other card type,
                // passes.
                if (couponData.getCardType().equals("CASH")){
                    if (!couponData.getLimitProduct().isEmpty()) {
                        // 判断菜品
                        List<Long> limitIdList = JSON.parseArray(couponData.getLimitProduct(), Long.class);
                        A:
                        for (OrderInfoData order : currOrderInfoDataList) {
                            for (OrderDetailData detailData : order.getOrderDetailDatas()) {
                                if (limitIdList.contains(detailData.getProductId())) {
                                    canVerify = true;
                                    break A;
                                }
                            }
                        }
                    } else { // 没有限制菜品，符合
                        canVerify = true;
                    }
                } else {
                    canVerify = true;
                }
                if (canVerify) {
                    // isUsed is true when a card coupon is already stored on the first order, or
                    // paper coupons exist and at least one was used; the dialog also gets the
                    // total before card coupons, shouldAmount plus cardCouponPrivilege.
                    boolean isUsed = !currOrderInfoDataList.get(0).getCouponCardInfo().isEmpty()
                            || currOrderInfoDataList.get(0).getCouponsData() != null && currOrderInfoDataList.get(0).getUsedCouponIdList().size() > 0;
                    (CateDialogHelper.<CouponPaperController>showDialog(CouponPaperController.class)).initData(currOrderInfoDataList.get(0).getModuleKey(), shouldAmount.add(cardCouponPrivilege), couponData, isUsed);
                    (MXController.<CouponPaperController>getController(CouponPaperController.class)).setCouponPaperConfirmListener(new CouponPaperController.CouponPaperConfirmListener() {
                        @Override
                        public void onCouponPaperConfirm(BigDecimal couponAmount, BigDecimal discount, ProductData productData) {
                            // Paper coupons live in the first order's in-memory CouponsData,
                            // created on first use; onStartRepeat and clearPaperCoupon set it back
                            // to null.
                            CouponsData couponsData = currOrderInfoDataList.get(0).getCouponsData();
                            if (couponsData == null) {
                                couponsData = new CouponsData();
                                currOrderInfoDataList.get(0).setCouponsData(couponsData);
                            }
                            // A cash amount adds to cardCouponPrivilege at once; a discount rate
                            // is only listed here and turned into money by aboutPrice's loop over
                            // getDiscountList.
                            if (couponAmount != null) { // 优惠券
                                couponsData.getCouponList().add(couponAmount);
                                cardCouponPrivilege = cardCouponPrivilege.add(couponAmount);
                                aboutPrice();

                            }
                            if (discount != null) { // 折扣券
                                couponsData.getDiscountList().add(discount);
                                aboutPrice();
                            }
                            // A gift coupon records the product id and adds a gift row;
                            // temporary-price and weighed products first ask for price or weight,
                            // and packages let the staff adjust their contents.
                            if (productData != null) { // 礼品券
                                couponsData.getGiftIdList().add(productData.getId());

                                if (productData.getType() == ApplicationConfig.PRODUCT_TYPE_TEMP_PRICE) {
                                    CateDialogHelper.showDialog(InputProductTimePriceController.class);
                                    getController(InputProductTimePriceController.class).setProduct(productData, "eatIn");
                                    getController(InputProductTimePriceController.class).setConfirmListener(new InputProductTimePriceController.ConfirmListener() {
                                        @Override
                                        public void onConfirm(OrderDetailData orderDetailData) {
                                            afterCreateOrderDetail(orderDetailData, productData);
                                        }
                                    });
                                } else if (productData.getType() == ApplicationConfig.PRODUCT_TYPE_WEIGHT_PRICE) {
                                    CateDialogHelper.showDialog(InputWeighInfoController.class);
                                    (getController(InputWeighInfoController.class)).setProduct(productData, "eatIn");
                                    (getController(InputWeighInfoController.class)).setConfirmListener(new InputWeighInfoController.ConfirmListener() {
                                        @Override
                                        public void onConfirm(OrderDetailData orderDetailData) {
                                            afterCreateOrderDetail(orderDetailData, productData);
                                        }
                                    });
                                } else {
                                    OrderDetailData giveOrderDetailData = CateAppManager.getInstance().getRestaurantWorker().createOrderDetailDataByProduct(productData, "eatIn", 1);
                                    if (giveOrderDetailData.getIsPackage() == MixunTableData.TRUE) {
                                        CateDialogHelper.showDialog(PackageManageController.class)
                                                .setPackageManageListener(new PackageManageController.PackageManageListener() {
                                                    @Override
                                                    public void onConfrim() {
                                                        // 这里获取用户修改后的套餐菜品
                                                        afterCreateOrderDetail(giveOrderDetailData, productData);
                                                    }
                                                }).setProductDetails(giveOrderDetailData, true);
                                    } else {
                                        afterCreateOrderDetail(giveOrderDetailData, productData);
                                    }

                                }
                            }
                            // The coupon id is recorded once per confirmation, so
                            // getUsedCouponCountById in showCouponData grows with each use.
                            currOrderInfoDataList.get(0).getUsedCouponIdList().add(couponData.getId());
                            showCouponData();
                        }

                        // Turns the created row into a gift row: base discount 1, base coupon
                        // equal to getAmountWithoutPrivilege, coupon type 2 (which cancelDish
                        // leaves untouched), print count 1 and the first order's id. The row is
                        // kept in the first order's coupon row list and the visible list only;
                        // nothing is written to the detail table here.
                        private void afterCreateOrderDetail(OrderDetailData giveOrderDetailData, ProductData productData) {
                            giveOrderDetailData.setBaseDiscount(MXUtilsBigDecimal.getBigDecimal("1"));
                            giveOrderDetailData.setBaseCoupon(giveOrderDetailData.getAmountWithoutPrivilege());
                            giveOrderDetailData.setCouponType(2);
                            giveOrderDetailData.setPrintCount(1);
                            giveOrderDetailData.setOrderId(currOrderInfoDataList.get(0).getId());
                            giveOrderDetailData.setBaseDiscount(MXUtilsBigDecimal.getBigDecimal("1"));
                            giveOrderDetailData.setBaseCoupon(giveOrderDetailData.getAmountWithoutPrivilege());
                            giveOrderDetailData.setCouponType(2);
                            giveOrderDetailData.setPrintCount(1);
                            giveOrderDetailData.setOrderId(currOrderInfoDataList.get(0).getId());
                            // Only the ordered tab shows the new row at once; initProduct also
                            // appends the coupon rows whenever that tab is rebuilt.
                            if (tbOrderedProduct.isSelected()) { // 是否显示当前列表
                                if (giveOrderDetailData.getCount() > 0) {
                                    Collections.sort(orderDetailDatas);
                                    orderDetailDatas.add(giveOrderDetailData);
                                }
                                listViewProduct.setItems(FXCollections.observableArrayList(orderDetailDatas));

                            }
                            // 添加优惠券菜品
                            currOrderInfoDataList.get(0).getCouponOrderDetailDatas().add(giveOrderDetailData);
                        }
                    });
                } else {
                    CateDialogHelper.showToastDialog("当前订单菜品不满足使用现金券的条件", 2);
                }

			}
		});
		couponPageController = new PageController(couponCellManager, btnLast, btnNext);
		// Each product row is drawn from the order_info_list_cell layout.
		listViewProduct.setCellFactory(MXListCell.forListView(OrderDetailData.class, "listcell/order_info_list_cell"));

    }

    /**
     * Wires the listeners: close box, tab toggles, payment input, repay and hybrid checkboxes, the
     * Enter key, and table observers that re-run setPayment, aboutPrice or refreshCouponData when
     * pay models, discounts, settings, price rules or coupons change in the local tables.
     */
    @Override
    protected void onControl() {
        hboxClose.setOnMouseClicked(event -> onHboxCloseClicked(event));

        productGroup.selectedToggleProperty().addListener((observable, oldValue, newValue) -> onProductGroupChanged(observable, oldValue, newValue));


        // The null check keeps the input listener from being added twice if onControl runs again.
        if (payInputchangeListener == null) {
            payInputchangeListener = (observable, oldValue, newValue) -> onPayInputChanged(observable, oldValue, newValue);
            lfPayment.getTextField().textProperty().addListener(payInputchangeListener);
        }


        cateSM.getCurSubbranchSettingData().getOnlineMethod();

        chbRePay.selectedProperty().addListener((observable, oldValue, newValue) -> onChbRePayChanged(observable, oldValue, newValue));

        addObservable(db.getPayModelTable().getTableObservable(), (MXDataObserverFx) data -> setPayment());

        addObservable(db.getMarketDiscountTable().getTableObservable(), (MXDataObserverFx) data -> aboutPrice());
        // A settings change rebuilds both the pay cells and the price.
        addObservable(db.getSubbranchSettingTable().getTableObservable(), (MXDataObserverFx) data -> {
            setPayment();
            aboutPrice();
        });
        addObservable(db.getProductPriceSettingTable().getTableObservable(), (MXDataObserverFx) data -> aboutPrice());
        addObservable(db.getProductPriceConditionTable().getTableObservable(), (MXDataObserverFx) data -> aboutPrice());

        addObservable(db.getCouponTable().getTableObservable(), (MXDataObserverFx) data -> refreshCouponData());

        checkBoxPay.selectedProperty().addListener(MXChangeListener.newInstance(newValue -> onCheckBoxPayChanged(newValue)));

        lfPayment.getTextField().setOnKeyPressed(event -> onPayInputKeyPressed(event));
    }

    /**
     * Sizes the coupon pages for the screen.
     */
    protected void onStart() {
        doWithScreenSize();
    }

    /**
     * Runs each time the pane is shown. When the session flags a refresh, all per-order state is
     * reset and reloaded from cateSM; afterwards, refresh or not, an eat-in order in the
     * table-based setup whose table is gone sends the user back to the main pane.
     */
    @Override
    protected void onStartRepeat() {
        // The flag is cleared first, so coming back to the pane without a new order keeps entered
        // amounts and selections.
        if (cateSM.isNeedRefreshCheckout()) {
            cateSM.setNeedRefreshCheckout(false);


            listViewProduct.getItems().clear();


            // Per-order discounts, member, debtor and selection go back to defaults before
            // showData recalculates everything.
            remark = "";
            curDiscount = MXUtilsBigDecimal.getBigDecimal("100");
            couponPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
            curMemberDiscount = MXUtilsBigDecimal.getBigDecimal("1");
            curCardDiscount = MXUtilsBigDecimal.getBigDecimal("1");
            payMember = null;
            curCreditUser = null;
            curPayModelData = null;

            paidDataMap.clear();
            payModelDatas.clear();

            // Card-terminal records of the previous order are dropped; showData refills the map
            // from the order's paid info when present.
            cateSM.getUnionRecordHashMap().clear();

            // Only methods in use are offered, and union only when getUnionShow is true.
            for (PayModelData payModelData : db.getPayModelTable().getAllDataListNotDelete())
                if (payModelData.getIsUse() == MixunTableData.TRUE && (cateSM.getUnionShow() ? true : !payModelData.getPayType().equals("union")))
                    payModelDatas.add(payModelData);

            // The orders are copied into this controller's own list, so afterCheckout can clear
            // cateSM's list and still read the first order.
            currOrderInfoDataList.clear();
            currOrderInfoDataList.addAll(cateSM.getCurOrderInfoDatas());


            tbOrderedProduct.setSelected(true);
            // An empty list or a null first order cannot be checked out; every later step reads
            // currOrderInfoDataList.get(0).
            if (currOrderInfoDataList.size() == 0 || currOrderInfoDataList.get(0) == null) {
                CateDialogHelper.showToastDialog("订单数据异常，请检查!", 1);
                CateAppManager.getInstance().go2MainPane();
                return;
            }

            //清除掉原有的优惠券数据
            currOrderInfoDataList.get(0).setCouponsData(null);
            currOrderInfoDataList.get(0).getUsedCouponIdList().clear();
            currOrderInfoDataList.get(0).getCouponOrderDetailDatas().clear();

            // Unlocks the input and clears both checkboxes; unticking fires their listeners when
            // they were ticked, which clear payments or restore havePaid before showData runs.
            lfPayment.getTextField().setEditable(true);
            checkBoxPay.setSelected(false);
            chbRePay.setSelected(false);
            btnScan.setManaged(false);
            btnScan.setVisible(false);
            clearPaymentDatas();
            showData();
            //判断会员是否存在，如果存在则向服务器查询会员信息
            if (currOrderInfoDataList != null && currOrderInfoDataList.size() > 0 && currOrderInfoDataList.get(0).getMemberId() != 0) {
                // The member is queried from the server by id when a worker exists; nothing here
                // waits for the reply.
                ActionQueryMemberExactly actionQueryMemberExactly = new ActionQueryMemberExactly();
                actionQueryMemberExactly.getSearch().setMemberId(String.valueOf(currOrderInfoDataList.get(0).getMemberId()));
                if (MixunSocketMain.getInstance().getClient("server").getWorker() != null) {
                    MixunSocketMain.getInstance().getClient("server").getWorker().writeJsonData(new MixunSocketData().setAction
                            (SocketAction4Internet.MEMBER_QUERY_EXACTLY).setData(actionQueryMemberExactly));
                }
            }

            // The edit button appears only for eat-in orders.
            if (currOrderInfoDataList != null && currOrderInfoDataList.size() > 0) {
                btnEditInfo.setManaged(currOrderInfoDataList.get(0).getModuleKey().equals("eatIn"));
                btnEditInfo.setVisible(currOrderInfoDataList.get(0).getModuleKey().equals("eatIn"));
            }

            // Coupons are reloaded and redrawn against the new order's empty usage.
            couponDatas = db.getCouponTable().getDataByFastFood();
            Collections.sort(couponDatas);
            showCouponData();
        }

        // The table-based setup (online method 1) needs the eat-in order's table in
        // getSubbranchTableDataMap; without it the checkout is abandoned.
        if (MXAppManager.getRootController() instanceof CheckoutController) {//当前为结账界面
            if (cateSM.getCurSubbranchSettingData().getOnlineMethod() == 1) {
                if (currOrderInfoDataList != null && currOrderInfoDataList.size() > 0 &&
                        currOrderInfoDataList.get(0).getModuleKey().equals("eatIn")) {//堂食
                    if (cateSM.getSubbranchTableDataMap().get(currOrderInfoDataList.get(0).getTableId()) == null) {//餐桌异常
                        CateDialogHelper.showToastDialog("餐桌异常，请检查!", 1);
                        CateAppManager.getInstance().go2MainPane();
                        return;
                    }
                }
            }
        }

        // For eat-in orders the hybrid checkbox follows the switch_hybrid_pay setting, default
        // true, overriding what showData set.
        if (currOrderInfoDataList != null && currOrderInfoDataList.size() > 0 && currOrderInfoDataList.get(0) != null && currOrderInfoDataList.get(0).getModuleKey().equals("eatIn")) {//堂食
            //根据配置文件决定是否显示混合支付复选框
            checkBoxPay.setVisible(CateXmlConfig.getUserConfig().getBoolean("switch_hybrid_pay", true));
        }
    }

	/**
	 * 页面数据刷新动作
	 */
	private void showData() {
		// showData reloads every order's rows from the detail table, recomputes counts and totals,
		// restores the earlier trade and any partly taken online payments, fills the header
		// labels, then calls initProduct, initPayModel and aboutPrice. It first leaves for the
		// main pane when the table is missing, the order has no id or another device already
		// closed it.
		if (MXAppManager.getRootController() instanceof CheckoutController && cateSM.getCurSubbranchSettingData().getOnlineMethod() == 1 && currOrderInfoDataList != null && currOrderInfoDataList.size() > 0 && currOrderInfoDataList.get(0).getModuleKey().equals("eatIn") && cateSM.getSubbranchTableDataMap().get(currOrderInfoDataList.get(0).getTableId()) == null) {
			// 餐桌异常时，直接跳回主界面
			CateDialogHelper.showToastDialog("餐桌异常，请检查!", 1);
			CateAppManager.getInstance().go2MainPane();
			return;
		}
		if (currOrderInfoDataList == null || currOrderInfoDataList.size() == 0
				|| currOrderInfoDataList.get(0).getId() == 0) {
			// 订单异常时，直接跳回主界面
			CateDialogHelper.showToastDialog(rb.getString("tips_checkout_exception"), 2);
			CateAppManager.getInstance().go2MainPane();
			return;
		}

		// 首先检验当前的订单是否已经被别的设备结账过了
		if (currOrderInfoDataList.get(0).getModuleKey().equals("eatIn")) {
			// When another device closed the order, an open scan dialog is cancelled before
			// leaving, so no payment is taken for it.
			if (CateAppManager.getInstance().getRestaurantWorker().isOrderHasCheckouted(currOrderInfoDataList.get(0))) {
				CateDialogHelper.showToastDialog("当前订单刚刚被其他设备结账了，将自动返回到主界面",
						2);
				ScanCodePayController controller = getController(ScanCodePayController.class);
				if (controller != null && controller.isShowing()) {
					controller.onCancel();
				}
				
				CateAppManager.getInstance().go2MainPane();
				return;
			}
		}
		
		// 判断是否是自取
		if (currOrderInfoDataList.get(0).getModuleKey().equals("selfTake")) {
			// Self-take orders show no pay methods and neither checkbox.
			chbRePay.setVisible(false);
			chbRePay.setManaged(false);
			flowPanePayment.setVisible(false);
			checkBoxPay.setVisible(false);
			checkBoxPay.setManaged(false);
		} else {
			chbRePay.setVisible(true);
			chbRePay.setManaged(true);
			flowPanePayment.setVisible(true);
			checkBoxPay.setVisible(true);
			checkBoxPay.setManaged(true);
		}
		// The input shows the current method's stored amount only when it is above zero.
		if(curPayModelData != null && paidDataMap.get(curPayModelData.getPayType()) != null && paidDataMap.get(curPayModelData.getPayType()).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
			lfPayment.getTextField().setText(MXUtilsBigDecimal.bigDecimal2String_2(paidDataMap.get(curPayModelData.getPayType())));
		}  else {
			lfPayment.getTextField().setText("");
		}
		// 初始化折扣等
		discountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		maLingPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		shouldAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		changeAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		allPayAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		shouldRefund = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		memberDiscountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

		// 就餐人数，赠送菜品数量
		int pCount = 0;
		int giveCount = 0;
		count = 0;
		allAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		// 计算出原价
		orderDiscountBaseAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		// Rows are reloaded from the detail table for each order, replacing the in-memory lists,
		// and the sums below add across all orders in the list.
		for (OrderInfoData orderInfoData : currOrderInfoDataList) {
			orderInfoData.setOrderDetailDatas(
					db.getOrderDetailTable().getRealOrderDetailByOrderId(orderInfoData.getId()));
			allAmount = allAmount.add(OrderInfoData.getAllAmountWithPrivilege(orderInfoData.getOrderDetailDatas()));
			orderDiscountBaseAmount = orderDiscountBaseAmount.add(orderInfoData.getOrderDiscountBaseAmount());
			pCount += orderInfoData.getPeopleCount();
			giveCount += OrderInfoData.getAllGiveCount(orderInfoData.getOrderDetailDatas());
			count += OrderInfoData.getAllCount(orderInfoData.getOrderDetailDatas());
		}
		peopleCount = pCount;
		labelEatCount.setText(String.format("%d人", peopleCount));
		labelGiftCount.setText(String.valueOf(giveCount));

		labelAllAmount.setText(String.format("￥%s", allAmount));
		labelCouponAmount.setText(String.format("￥%s", "0.00"));

		// 支付数据处理
		if (currOrderInfoDataList.get(0).getTradeId() == 0) {
			// No trade yet: nothing was paid before, the paid box and, for eat-in, the repay
			// checkbox are hidden, and aboutPaymentStatus enables all methods.
			isRecheckout = false;
			havePaid = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
			havePaidTemp = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
			vboxPaidInfo.setManaged(false);
			vboxPaidInfo.setVisible(false);
			if (currOrderInfoDataList.get(0).getModuleKey().equals("eatIn")) {
				chbRePay.setVisible(false);
				chbRePay.setManaged(false);
			}
			aboutPaymentStatus(isRecheckout, false, false);
		} else {
			// The order was checked out before: havePaid and its backup take the earlier trade's
			// income, the paid box shows it, and aboutPaymentStatus leaves only cash and union
			// until repay is chosen.
			isRecheckout = true;
			OrderTradeData orderTradeDataOld = CateAppManager.getInstance().getCateTableManager()
					.getOrderTradeTable().findDataById(currOrderInfoDataList.get(0).getTradeId());
			havePaid = orderTradeDataOld.getIncomeAmount();
			havePaidTemp = orderTradeDataOld.getIncomeAmount();
			if (currOrderInfoDataList.get(0).getModuleKey().equals("eatIn")) {
				chbRePay.setVisible(true);
				chbRePay.setManaged(true);
			}
			vboxPaidInfo.setManaged(true);
			vboxPaidInfo.setVisible(true);
			aboutPaymentStatus(isRecheckout, false, false);
			curPaidInfo = null;
		}
		
		/*
		 * 判断是否支付了一部分
		 */
		curPaidInfo = JSON.parseObject(currOrderInfoDataList.get(0).getPaidInfo(), PaidInfoData.class);
		// Online amounts already taken and saved as JSON on the order force hybrid mode on and
		// lock its checkbox.
		if (curPaidInfo != null) {
			checkBoxPay.setDisable(true);
			checkBoxPay.setSelected(true);
			// For an order with an earlier trade the repay checkbox is locked on: if it was
			// already ticked, goAllRecheckout runs now; otherwise isRepay makes the listener fired
			// by setSelected run goAllRecheckout without the warning dialog.
			if (currOrderInfoDataList.get(0).getTradeId() != 0) {
				chbRePay.setDisable(true);
				if (chbRePay.isSelected()) {
					isRepay = false;
					goAllRecheckout();
				} else {
					isRepay = true;
					chbRePay.setSelected(true);
				}
			}
			// Each positive saved amount goes back into paidDataMap; a saved card-terminal record
			// id also puts that record back into getUnionRecordHashMap under its pay type.
			if (curPaidInfo.getWxPaidAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
				paidDataMap.put("wx", curPaidInfo.getWxPaidAmount());
				if (curPaidInfo.getUnionRecordId() != 0) {
					UnionRecordData unionRecordData = db.getUnionRecordTable()
							.findDataById(curPaidInfo.getUnionRecordId());
					cateSM.getUnionRecordHashMap().put(unionRecordData.getPayType(), unionRecordData);
				}
			}
			if (curPaidInfo.getAliPaidAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
				paidDataMap.put("alipay", curPaidInfo.getAliPaidAmount());
				if (curPaidInfo.getUnionRecordId() != 0) {
					UnionRecordData unionRecordData = db.getUnionRecordTable()
							.findDataById(curPaidInfo.getUnionRecordId());
					cateSM.getUnionRecordHashMap().put(unionRecordData.getPayType(), unionRecordData);
				}
			}
			if (curPaidInfo.getWalletPaidAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
				paidDataMap.put("member_wallet", curPaidInfo.getWalletPaidAmount());
			}
			if (curPaidInfo.getUnionPaidAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
				paidDataMap.put("union_online", curPaidInfo.getUnionPaidAmount());
			}
			// A member saved with a wallet payment becomes the pay member again and reprices the
			// orders.
			if (curPaidInfo.getMember() != null) {
				payMember = curPaidInfo.getMember();
				initMemberData(payMember, true);
			}	
		} else {
			// Without saved payments both checkboxes unlock; a repay already ticked reruns
			// goAllRecheckout.
			checkBoxPay.setDisable(false);
			chbRePay.setDisable(false);
			if (chbRePay.isSelected()) {
				isRepay = false;
				goAllRecheckout();
			}
		}
		
		String floorTable;
		// The header shows the table with its floor name when the order has a floor, e.g. floor A
		// and table 12 give A_12; a floor missing from the map leaves an empty prefix.
		if (currOrderInfoDataList.get(0).getSubbranchFloorId() == 0) {
			floorTable = currOrderInfoDataList.get(0).getTableName();
		} else {
			SubbranchFloorData data = CateSerializableManager.getInstance().getSubbranchFloorDataMap()
					.get(currOrderInfoDataList.get(0).getSubbranchFloorId());
			floorTable = String.format("%s_%s", data == null ? "" : data.getFloorName(),
					currOrderInfoDataList.get(0).getTableName());
		}
		// Outside the table-based setup the daily serial number is added in brackets.
		if (currOrderInfoDataList.get(0).getModuleKey().equals("eatIn")) {
			if(CateSerializableManager.getInstance().getCurSubbranchSettingData().getOnlineMethod() == 1) {
				labelTableName.setText(String.format("%s：%s", "堂食", floorTable));
			} else {
				// 同时显示流水号
				labelTableName.setText(String.format("%s：%s(%s)", "堂食", floorTable, currOrderInfoDataList.get(0).getDailySerialNumber()));
			}
		} else if (currOrderInfoDataList.get(0).getModuleKey().equals("selfTake")) {
			labelTableName.setText(String.format("%s", "自取"));
		}

		String idstr = String.valueOf(currOrderInfoDataList.get(0).getId());
		// Only the last seven digits of the order id are shown, so the id needs at least seven
		// digits; 98765432101 shows 5432101.
		labelOrderNum.setText(String.format(fmtOrderNum, idstr.substring(idstr.length() - 7, idstr.length())));

		labelOrderTime.setText(String.format(fmtOrderTime, MXUtilsDateTime
				.date2String(currOrderInfoDataList.get(0).getCreateTime().getTime(), "yyyy-MM-dd HH:mm")));
		// Discount, coupon and rounding saved by preCheckout are read back from strings on the
		// order; empty strings leave the defaults.
		if (!currOrderInfoDataList.get(0).getCheckoutDiscount().isEmpty()) {
			curDiscount = MXUtilsBigDecimal.getBigDecimal(currOrderInfoDataList.get(0).getCheckoutDiscount());
			// Whole-order discount of the saved percent, e.g. 85 against a base of 300.00 gives
			// (100 - 85) × 300.00 / 100 = 45.00, half up to 2 places; aboutPrice recomputes it
			// shortly after.
			discountPrivilege = MXUtilsBigDecimal.getBigDecimal("100").subtract(curDiscount)
					.multiply(orderDiscountBaseAmount).divide(MXUtilsBigDecimal.getBigDecimal("100"), 2,
							BigDecimal.ROUND_HALF_UP);
		}

		if (!currOrderInfoDataList.get(0).getCheckoutCoupon().isEmpty()) {
			couponPrivilege = MXUtilsBigDecimal.getBigDecimal(currOrderInfoDataList.get(0).getCheckoutCoupon());
		}

		if (!currOrderInfoDataList.get(0).getCheckoutZeroAmount().isEmpty()) {
			maLingPrivilege = MXUtilsBigDecimal.getBigDecimal(currOrderInfoDataList.get(0).getCheckoutZeroAmount());
		}
		// Card coupon money is rebuilt from coupons saved on the order only; paper coupons were
		// dropped in onStartRepeat.
		cardCouponPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		cardDiscountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		CouponsData couponsData = JSON.parseObject(currOrderInfoDataList.get(0).getCouponCardInfo(), CouponsData.class);
		if (couponsData != null && couponsData.getCouponList() != null) {
			for (BigDecimal coupon : couponsData.getCouponList()) {
				cardCouponPrivilege = cardCouponPrivilege.add(coupon);
			}
		}

		// 刷新菜品、支付方式和价格
		initProduct();
		// initPayModel runs before aboutPrice because it picks curPayModelData, which aboutPrice
		// uses for pay-type pricing and the member discount.
		initPayModel();
		aboutPrice();
	}
	
	/**
	 * Sets each method's disabled flag and redraws the cells. A recheckout without repay leaves
	 * only cash and union usable; with repay, or on a first checkout outside hybrid mode, all are
	 * enabled; a first checkout in hybrid mode leaves the flags as they were.
	 */
	public void aboutPaymentStatus(boolean isRechcekout, boolean isRePay, boolean isHybirdPay) {
		for (PayModelData payModelData : payModelDatas) {
			if (isRechcekout) {
				if (isRePay) {
					payModelData.setDisable(false);
				} else {
					if (payModelData.getPayType().equals("cash") || payModelData.getPayType().equals("union")) {
						payModelData.setDisable(false);
					} else {
						payModelData.setDisable(true);
					}
				}
			} else {
				// 混合支付时不改变支付方式的可用状态
				if (isHybirdPay) {
					if (payModelData.getPayType().equals("free")) {
					}
				} else {
					payModelData.setDisable(false);
				}
			}
		}
		payFlowCellManager.refresh();
	}

	/**
	 * 会员卡结账流程计算DiscountCalculate
	 */
	private void memberDiscountCalculate() {
		// 初始化会员折扣
		memberDiscountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		// Recomputes the member discount from the market discount rules each time aboutPrice runs,
		// starting from none.
		curMemberDiscount = MXUtilsBigDecimal.getBigDecimal("1");
		// The member discount applies only outside hybrid mode, to a chosen non-free method, when
		// paidDataMap is empty or holds nothing but the current type; {cash: 50} with cash
		// selected passes, {cash: 50, union: 20} does not.
		if (payMember == null || checkBoxPay.isSelected() || curPayModelData == null || curPayModelData.getPayType().equals("free")
				|| !(paidDataMap.size() == 0 || (paidDataMap.size() < 2 && paidDataMap.get(curPayModelData.getPayType()) != null))) {
			return;
		} else {
			// 复检时已有多笔已付交易明细则不计算会员折扣
			if (currOrderInfoDataList.get(0).getTradeId() != 0 && !chbRePay.isSelected()) {
				//联台复检
				ArrayList<OrderTradeDetailData> tradeDetailDatas = new ArrayList<OrderTradeDetailData>();
				// For a recheckout without repay, more than one positive cashier payment in the
				// earlier trade also rules the member discount out.
				for(OrderTradeDetailData data : db.getOrderTradeDetailTable().findDataByTradeId(currOrderInfoDataList.get(0).getTradeId())) {
					if (data != null) {
						if (data.getCashType() == ApplicationConfig.CASH_TYPE_CASHIER) {
							if (data.getAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
								tradeDetailDatas.add(data);
							}
						}
					}
				}
				if (tradeDetailDatas.size() > 1) {
					return;
				}
			}
		}

		ArrayList<OrderDetailData> orderDeitalList = new ArrayList<>();
		for (OrderInfoData data : currOrderInfoDataList) {
			if (data.getOrderDetailDatas() != null) {
				orderDeitalList.addAll(data.getOrderDetailDatas());
			}
		}
		// Only these methods can earn a member discount, alipay only while its setting is open;
		// other methods leave the privilege at zero.
		if (curPayModelData != null && ( curPayModelData.getPayType().equals("cash")
				|| (curPayModelData.getPayType().equals("alipay") && cateSM.getCurSubbranchSettingData().getIsUseAlipay() == ApplicationConfig.IS_USE_ALIPAY_OPEN)
				|| curPayModelData.getPayType().equals("wx")
				|| curPayModelData.getPayType().equals("member_wallet")
				|| curPayModelData.getPayType().equals("union")
				|| curPayModelData.getPayType().equals("credit"))) {

			// findUsefulMarketDiscount picks a rule from the base amount, member level, module
			// key, pay type and rows; its real discount amount goes through bigDecimalFloor_2 and
			// its rate becomes curMemberDiscount.
			MarketDiscountData marketDiscountData = CateAppManager.getInstance().getRestaurantWorker()
					.findUsefulMarketDiscount(orderDiscountBaseAmount, payMember.getMemberLevelId(),
							currOrderInfoDataList.get(0).getModuleKey(), curPayModelData.getPayType(), orderDeitalList);
			if (marketDiscountData != null) {
				memberDiscountPrivilege = MXUtilsBigDecimal
						.bigDecimalFloor_2(marketDiscountData.getRealDiscountAmount());
				curMemberDiscount = marketDiscountData.getDiscount();
			} else {
				memberDiscountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
			}
		}
	}
    /**
     * Central recalculation: reprices rows for the member and pay types in play, sums totals,
     * applies whole-order, member and coupon discounts, charges, rounding and the zero floor,
     * derives refund and change, then updates every amount label, the rounding button, the earlier
     * trade's detail grid, the customer display and both dual-screen panels.
     */
    private void aboutPrice() {
        ArrayList<OrderDetailData> detailDatas = new ArrayList<>();
        for (OrderInfoData data : currOrderInfoDataList) {
            if (data != null) {
                if (data.getOrderDetailDatas() != null) {
                    detailDatas.addAll(data.getOrderDetailDatas());
                }
            }
        }

        // Pay types for pricing are the keys of paidDataMap plus the selected type when it has no
        // amount yet.
        ArrayList<String> payList = new ArrayList<>();
        for (Map.Entry<String, BigDecimal> value : paidDataMap.entrySet()) {
            if (value != null) {
                payList.add(value.getKey());
            }
        }

        if (curPayModelData != null && !paidDataMap.containsKey(curPayModelData.getPayType())) {
            payList.add(curPayModelData.getPayType());
        }

        // productPriceData reprices the rows in place for the member and pay types, so the list is
        // refreshed to redraw them.
        CateAppManager.getInstance().getRestaurantWorker().productPriceData(currOrderInfoDataList, payMember, payList);
        listViewProduct.refresh();

        // allAmount is summed per order here and then replaced below by the sum over all rows at
        // once; orderDiscountBaseAmount keeps the per-order sum.
        orderDiscountBaseAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        allAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        for (OrderInfoData data : currOrderInfoDataList) {
            allAmount = allAmount.add(OrderInfoData.getAllAmountWithPrivilege(data.getOrderDetailDatas()));
            orderDiscountBaseAmount = orderDiscountBaseAmount.add(data.getOrderDiscountBaseAmount());
        }
        // Product-level coupon and discount totals are stored on the first order for the checkout
        // record.
        BigDecimal productCouponAmount = OrderInfoData.getAllCouponAmount(detailDatas);
        BigDecimal productDiscountAmount = OrderInfoData.getAllDiscountAmount(detailDatas);
        currOrderInfoDataList.get(0).setProductCouponAmount(productCouponAmount);
        currOrderInfoDataList.get(0).setProductDiscountAmount(productDiscountAmount);
        allAmount = OrderInfoData.getAllAmountWithPrivilege(detailDatas);
        labelAllAmount.setText(String.format("￥%s", allAmount));
        // allPayAmount starts from havePaid, e.g. 50.00 from an earlier trade plus {cash: 30.00}
        // gives 80.00.
        allPayAmount = havePaid;
        for (BigDecimal payAmount : paidDataMap.values()) {
            allPayAmount = allPayAmount.add(payAmount);
        }

//                    会员折扣
        memberDiscountCalculate();
//                    中台优惠计算
        discountPrivilege = MXUtilsBigDecimal.getBigDecimal("100").subtract(curDiscount).multiply(orderDiscountBaseAmount.subtract(memberDiscountPrivilege)).divide(MXUtilsBigDecimal.getBigDecimal("100"), 2, BigDecimal.ROUND_HALF_UP);
//                    会员卡优惠计算
        cardDiscountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        //                  中台会员卡优惠计算
        curCardDiscount = MXUtilsBigDecimal.getBigDecimal("1");
        // Card coupon rates compound: each applies to what remains after the whole-order, member
        // and earlier card discounts. With base 200.00, whole-order 20.00 and rates 0.8 then 0.9:
        // 180.00 × 0.2 = 36.00, then 144.00 × 0.1 = 14.40, 50.40 in all, and curCardDiscount
        // becomes 0.72.
        CouponsData couponsData  = JSON.parseObject(currOrderInfoDataList.get(0).getCouponCardInfo(), CouponsData.class);
        if (couponsData != null && couponsData.getDiscountList() != null) {
            for (BigDecimal discount : couponsData.getDiscountList()) {
                BigDecimal newDiscountBaseAmount = orderDiscountBaseAmount.subtract(discountPrivilege).subtract(memberDiscountPrivilege).subtract(cardDiscountPrivilege);
                cardDiscountPrivilege = cardDiscountPrivilege.add(newDiscountBaseAmount.multiply((MXUtilsBigDecimal.getBigDecimal("1").subtract(discount))).setScale(2, BigDecimal.ROUND_HALF_UP));
                curCardDiscount = curCardDiscount.multiply(discount).setScale(2, BigDecimal.ROUND_HALF_UP);
            }
        }
        //                会员卡优惠券折扣计算
        if (currOrderInfoDataList.get(0).getCouponsData() != null) {
            // Paper coupon rates continue the same compounding after the card ones.
            CouponsData coupons = currOrderInfoDataList.get(0).getCouponsData();
            if (coupons.getDiscountList() != null) {
                for (BigDecimal discount : coupons.getDiscountList()) {
                    BigDecimal newDiscountBaseAmount = orderDiscountBaseAmount.subtract(discountPrivilege).subtract(memberDiscountPrivilege).subtract(cardDiscountPrivilege);
                    cardDiscountPrivilege = cardDiscountPrivilege.add(newDiscountBaseAmount.multiply((MXUtilsBigDecimal.getBigDecimal("1").subtract(discount))).setScale(2, BigDecimal.ROUND_HALF_UP));
                    curCardDiscount = curCardDiscount.multiply(discount).setScale(2, BigDecimal.ROUND_HALF_UP);
                }
            }
        }

        // From here discountPrivilege holds all three discounts together; serverAmount is then
        // derived from allAmount, the tea-and-seat amount of the first order's rows and the total
        // of privileges.
        discountPrivilege = memberDiscountPrivilege.add(discountPrivilege).add(cardDiscountPrivilege);
        serverAmount = OrderInfoData.getRealServerAmount(allAmount, OrderInfoData.getTeaSeatAmount(currOrderInfoDataList.get(0).getOrderDetailDatas()), couponPrivilege.add(discountPrivilege).add(cardCouponPrivilege));

        // Eat-in: allAmount less discounts, coupons and rounding, plus service and the first
        // order's freight, booking and lowest-difference amounts, half up to 2 places; e.g. 200.00
        // - 50.40 - 10.00 - 0 + 18.00 gives 157.60. Module keys other than eatIn and selfTake
        // leave shouldAmount as it was.
        if (currOrderInfoDataList.get(0).getModuleKey().equals("eatIn")) {
            shouldAmount = allAmount
                    .subtract(discountPrivilege)
                    .subtract(couponPrivilege.add(cardCouponPrivilege))
                    .subtract(maLingPrivilege).add(serverAmount).add(currOrderInfoDataList.get(0).getFreight())
                    .add(currOrderInfoDataList.get(0).getBookingAmount())
                    .add(currOrderInfoDataList.get(0).getLowestDifference())
                    .divide(MXUtilsBigDecimal.getBigDecimal("1"), 2, BigDecimal.ROUND_HALF_UP);
        } else if (currOrderInfoDataList.get(0).getModuleKey().equals("selfTake")) {
            // Self-take has no computed service charge; it adds the first order's own server and
            // package amounts instead.
            serverAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
            shouldAmount = allAmount
                    .subtract(discountPrivilege)
                    .subtract(couponPrivilege.add(cardCouponPrivilege))
                    .subtract(maLingPrivilege)
                    .add(currOrderInfoDataList.get(0).getFreight())
                    .add(currOrderInfoDataList.get(0).getServerAmount())
                    .add(currOrderInfoDataList.get(0).getBookingAmount())
                    .add(currOrderInfoDataList.get(0).getLowestDifference())
                    .add(currOrderInfoDataList.get(0).getPackageAmount())
                    .divide(MXUtilsBigDecimal.getBigDecimal("1"), 2, BigDecimal.ROUND_HALF_UP);
        }

        // Rounding by the branch's accuracy type changes shouldAmount and roundAmount and returns
        // the hint shown in labelRule.
        String ruleEnd=calculateShouldAmountByAccuracyType();
        // When the total goes below zero, the overshoot is taken off cardCouponPrivilege and the
        // total is set to zero. For example, -3.00 with a card coupon of 10.00 leaves a coupon of
        // 7.00 and a total of 0. An overshoot larger than the coupon also leaves a total of 0.
        if (shouldAmount.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1) {
            if (cardCouponPrivilege.add(shouldAmount).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) > -1) {
                cardCouponPrivilege = cardCouponPrivilege.add(shouldAmount);
            } else {
                // When the overshoot is larger than the card coupon, the rest is also taken off
                // cardDiscountPrivilege: -15.00 with a coupon of 10.00 sets the coupon to 0 and
                // lowers cardDiscountPrivilege by 5.00.
                shouldAmount = cardCouponPrivilege.add(shouldAmount);
                cardCouponPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
                cardDiscountPrivilege = cardDiscountPrivilege.add(shouldAmount);
            }
            shouldAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        }
        // The total privilege shown is coupons, card coupons, all discounts and manual rounding;
        // roundAmount is not in it.
        labelCouponAmount.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(couponPrivilege.add(cardCouponPrivilege).add(discountPrivilege).add(maLingPrivilege))));
        // e.g. 80.00 due after 100.00 paid earlier gives -20.00; a positive result means more is
        // owed and is clamped to zero.
        shouldRefund = shouldAmount.subtract(havePaid);
        if (shouldRefund.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) > 0) {
            shouldRefund = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        }
        // Without a refund, change is everything taken minus the total: 100.00 cash against 82.50
        // gives 17.50. With a refund, allPayAmount minus havePaid leaves only what was taken in
        // this session.
        if (shouldRefund.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0) {
            changeAmount = allPayAmount.subtract(shouldAmount);
        } else {
            changeAmount = allPayAmount.subtract(havePaid);
        }
        if (changeAmount.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) < 0) {
            changeAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        }
//        把可应享受的会员优惠提到ruleEnd
        String couponEnd= memberDiscountPrivilege.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1 ? String.format("(会员已优惠￥%s)", memberDiscountPrivilege) : "";
        // Payable hides negative values as 0.00, and labelRule joins the rounding hint with the
        // member saving.
        labelPayableAmount.setText(String.format(fmtPayableAmount, shouldAmount.subtract(havePaid).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? "0.00" : MXUtilsBigDecimal.bigDecimal2String_2(shouldAmount.subtract(havePaid))));
        labelRule.setText(String.format("%s%s",ruleEnd,couponEnd));
        lbNeedPay.setText(String.format(lbNeedPayText, shouldAmount.subtract(allPayAmount).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? "0.00" : MXUtilsBigDecimal.bigDecimal2String_2(shouldAmount.subtract(allPayAmount))));
        // A pending refund replaces the change text.
        if (shouldRefund.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1) {
            lableChange.setText(String.format("应退：￥%s", MXUtilsBigDecimal.bigDecimal2String_2(shouldRefund.abs())));
        } else {
            lableChange.setText(String.format("找零：￥%s", MXUtilsBigDecimal.bigDecimal2String_2(changeAmount)));
        }
//        抹零添加金额转换
        if (maLingPrivilege.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0) {
            // With no manual rounding the button shows its plain text; otherwise it shows
            // maLingPrivilege plus roundAmount and gets the button-moling style class.
            buttonMoling.setText("自动抹零");
            buttonMoling.getStyleClass().removeAll("button-moling");
        } else {
            buttonMoling.setText(String.format("自动抹零\n(-%s元)", maLingPrivilege.add(roundAmount)));
            buttonMoling.getStyleClass().add("button-moling");
        }

        labelServer.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(serverAmount)));
        labelPaidAmount.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(havePaid)));
        // For an order with an earlier trade the paid box lists that trade's time and one grid row
        // per detail: amount on the left, the pay model's name (or a dash for an unknown type) on
        // the right.
        if (currOrderInfoDataList.get(0).getTradeId() != 0) {
            OrderTradeData orderTradeDataOld = db.getOrderTradeTable().findDataById(currOrderInfoDataList.get(0).getTradeId());
            if (orderTradeDataOld != null) {
                lbPaidTime.setText(MXUtilsDateTime.date2String(orderTradeDataOld.getCreateTime().getTime(), "yyyy-MM-dd HH:mm"));
                ArrayList<OrderTradeDetailData> tradeDetailDatas = db.getOrderTradeDetailTable().findDataByTradeId(orderTradeDataOld.getId());
                gpPaidDetails.getChildren().clear();
                if (tradeDetailDatas != null) {
                    for (int i = 0; i < tradeDetailDatas.size(); i++) {
                        if (tradeDetailDatas.get(i) != null) {
                            Label amount = new Label(String.format("￥%s", tradeDetailDatas.get(i).getAmount()));
                            amount.getStyleClass().add("label-paid-info");
                            Label type = new Label();
                            type.getStyleClass().add("label-paid-info");
                            PayModelData payModelData = db.getPayModelTable().findPayModeByPayType(tradeDetailDatas.get(i).getPayType());
                            if (payModelData != null) {
                                type.setText(payModelData.getPayName());
                            } else {
                                type.setText("——");
                            }
                            GridPane.setHgrow(amount, Priority.ALWAYS);
                            GridPane.setHalignment(type, HPos.RIGHT);
                            gpPaidDetails.add(amount, 0, i);
                            gpPaidDetails.add(type, 1, i);
                        }
                    }
                }
            }
        }

//                    应收金额交易金额显示
        CateAppManager.getInstance().getRestaurantWorker().writeCustomerDisplay(ApplicationConfig.CUSTOMER_DIAPLAY_TOTAL, String.valueOf(MXUtilsBigDecimal.bigDecimalFloor_2(shouldAmount.subtract(havePaid).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? MXUtilsBigDecimal.BIG_DECIMAL_ZERO : shouldAmount.subtract(havePaid))));

        // The dual-screen order list takes rows with a positive count and no package id, kept
        // sorted.
        ArrayList<OrderDetailData> dualOrderDetailDatas = new ArrayList<>();
        currOrderInfoDataList.forEach(new Consumer<OrderInfoData>() {
            @Override
            public void accept(OrderInfoData orderInfoData) {
                if (orderInfoData != null) {
                    if (orderInfoData.getOrderDetailDatas() != null) {
                        for (OrderDetailData orderDetailData : orderInfoData.getOrderDetailDatas()) {
                            if (orderDetailData.getCount() > 0) {
                                if (orderDetailData.getPackageId() == 0) {
                                    if (orderDetailData.getPropertyText() == null || orderDetailData.getPropertyText().isEmpty() || orderDetailData.getPropertyText().equals("null")) {

                                    }
                                    dualOrderDetailDatas.add(orderDetailData);
                                    Collections.sort(dualOrderDetailDatas);
                                }
                            }
                        }
                    }
                }
            }
        });
        CateAppManager.getInstance().getRestaurantWorker().dualPanelOrder(currOrderInfoDataList, currOrderInfoDataList.get(0).getTableName(), peopleCount, dualOrderDetailDatas);

        //双屏显示信息
        BigDecimal payableAmount= shouldAmount.subtract(havePaid).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? MXUtilsBigDecimal.BIG_DECIMAL_ZERO : shouldAmount.subtract(havePaid);
        // The dual-screen checkout panel gets payable, taken, total privilege and change as
        // formatted strings.
        CateAppManager.getInstance().getRestaurantWorker().dualPanelCheckout(MXUtilsBigDecimal.bigDecimal2String_2(payableAmount), MXUtilsBigDecimal.bigDecimal2String_2(allPayAmount), MXUtilsBigDecimal.bigDecimal2String_2(couponPrivilege.add(cardCouponPrivilege).add(discountPrivilege).add(maLingPrivilege)), MXUtilsBigDecimal.bigDecimal2String_2(changeAmount));
    }

    /**
     * Starts an alipay payment. When repay is ticked and the earlier trade used methods the system
     * refunds (scan types only off a union POS, wallet and union_online always), a warning listing
     * them must be confirmed first; declining returns to the previous method.
     */
    public void alipay() {
        boolean haveAlipayOrWx = false;
        StringBuilder sb = new StringBuilder();
        if (currOrderInfoDataList.get(0).getTradeId() != 0L) {
            OrderTradeData orderTradeData = CateAppManager.getInstance().getCateTableManager().getOrderTradeTable().findDataById(currOrderInfoDataList.get(0).getTradeId());
            if (orderTradeData != null) {
                ArrayList<OrderTradeDetailData> orderTradeDetailDatas = CateAppManager.getInstance().getCateTableManager().getOrderTradeDetailTable().findDataByTradeId(orderTradeData.getId());
                sb.append("系统会自动退款");
                for (OrderTradeDetailData data : orderTradeDetailDatas) {
                    if (data.getPayType().equals("alipay") && !cateSM.isUnionPos()) {
                        haveAlipayOrWx = true;
                        sb.append(String.format("支付宝支付%s元", data.getAmount()));
                    } else if (data.getPayType().equals("wx") && !cateSM.isUnionPos()) {
                        haveAlipayOrWx = true;
                        sb.append(String.format("微信支付%s元", data.getAmount()));
                    } else if (data.getPayType().equals("member_wallet")) {
                        haveAlipayOrWx = true;
                        sb.append(String.format("会员钱包支付%s元", data.getAmount()));
                    } else if(data.getPayType().equals("union_online")){
                        haveAlipayOrWx = true;
                        sb.append(String.format("银联在线支付%s元", data.getAmount()));
                    }
                }
                sb.append("（订单金额）！！");
            }
        }
        if (chbRePay.isSelected() && haveAlipayOrWx) {
            CateDialogHelper.showDialog(CheckoutRepayWarningController.class)
                    .setMessage("", sb.toString(), "", "", true, true, true)
                    .setCheckoutRepayWarningListener(new CheckoutRepayWarningController.CheckoutRepayWarningListener() {
                        @Override
                        public void onListener(boolean isConfirm) {
                            if (isConfirm) {
                                nextAlipay();
                            } else {
                                selectOLdPayModel();
                            }
                        }
                    });
        } else {
            nextAlipay();
        }
    }

    /**
     * Clears other entries outside hybrid mode, reprices, then charges the typed amount in hybrid
     * mode.
     */
    private void nextAlipay() {
        isHybridPay(checkBoxPay.isSelected());

        aboutPrice();
        //混合支付
        if (checkBoxPay.isSelected()) {
            //混合支付，显示的是支付的金额，输入的也是想要支付的金额
            BigDecimal payAmount = MXUtilsBigDecimal.getBigDecimal(lfPayment.getTextField().getText().trim());
            onAliPayWithAmount(payAmount, true);
        } else {
            // Outside hybrid mode the whole remaining due, shouldAmount minus havePaid, is charged
            // at once.
            onAliPayWithAmount(shouldAmount.subtract(havePaid), false);
        }
    }

    /**
     * Opens the scan dialog for the amount. A successful scan whose first two characters match
     * aliPayStr is charged through the card terminal on a union POS or through the server
     * otherwise, and the input is locked until a new method is picked; a non-matching code or a
     * failed scan returns to the previous method.
     */
    protected void onAliPayWithAmount(final BigDecimal amount, final boolean isHybridPay) {
        final ArrayList<OrderDetailData> orderDeitalList = new ArrayList<>();
        for (OrderInfoData data : currOrderInfoDataList) {
            if (data.getOrderDetailDatas() != null) {
                orderDeitalList.addAll(data.getOrderDetailDatas());
            }
        }
        final String payType = "alipay";

        CateDialogHelper.showDialog(ScanCodePayController.class)
                .setData(amount, "支付宝支付", "alipay", currOrderInfoDataList.get(0).getId(), "eatIn").setScanSuccessLintener(new ScanCodePayController.ScanLintener() {
            @Override
            public void onScanListener(String code, boolean isSuccess) {
                if (isSuccess) {
                    // substring(0, 2) needs a code of at least two characters.
                    if (code.substring(0, 2).matches(aliPayStr)) {
                        if (cateSM.isUnionPos()) {
                            KQOnlinePay(code, payType, isHybridPay, amount);
                        } else {
                            useWxOrAliPay(code, payType, isHybridPay, amount);
                        }
                        lfPayment.getTextField().setEditable(false);
                    } else {
                        CateDialogHelper.showToastDialog("非正确的支付宝支付码，请确认支付码。", 2);
                        selectOLdPayModel();
                    }
                } else {
                    //收款失败
                    selectOLdPayModel();
                }
            }
        });

    }

    /**
     * Same as alipay with nextWx: the repay warning over refundable earlier payments, then the wx
     * flow.
     */
    public void wx() {
        boolean haveAlipayOrWx = false;
        StringBuilder sb = new StringBuilder();
        if (currOrderInfoDataList.get(0).getTradeId() != 0L) {
            OrderTradeData orderTradeData = CateAppManager.getInstance().getCateTableManager().getOrderTradeTable().findDataById(currOrderInfoDataList.get(0).getTradeId());
            if (orderTradeData != null) {
                ArrayList<OrderTradeDetailData> orderTradeDetailDatas = CateAppManager.getInstance().getCateTableManager().getOrderTradeDetailTable().findDataByTradeId(orderTradeData.getId());
                sb.append("系统会自动退款");
                for (OrderTradeDetailData data : orderTradeDetailDatas) {
                    if (data.getPayType().equals("alipay") && !cateSM.isUnionPos()) {
                        haveAlipayOrWx = true;
                        sb.append(String.format("支付宝支付%s元", data.getAmount()));
                    } else if (data.getPayType().equals("wx") && !cateSM.isUnionPos()) {
                        haveAlipayOrWx = true;
                        sb.append(String.format("微信支付%s元", data.getAmount()));
                    } else if (data.getPayType().equals("member_wallet")) {
                        haveAlipayOrWx = true;
                        sb.append(String.format("会员钱包支付%s元", data.getAmount()));
                    } else if(data.getPayType().equals("union_online")){
                        haveAlipayOrWx = true;
                        sb.append(String.format("银联在线支付%s元", data.getAmount()));
                    }
                }
                sb.append("（订单金额）！！");
            }
        }
        if (chbRePay.isSelected() && haveAlipayOrWx) {
            CateDialogHelper.showDialog(CheckoutRepayWarningController.class)
                    .setMessage("", sb.toString(), "", "", true, true, true)
                    .setCheckoutRepayWarningListener(new CheckoutRepayWarningController.CheckoutRepayWarningListener() {
                        @Override
                        public void onListener(boolean isConfirm) {
                            if (isConfirm) {
                                nextWx();
                            } else {
                                selectOLdPayModel();
                            }
                        }
                    });
        } else {
            nextWx();
        }
    }

    /**
     * Mirror of nextAlipay for wx.
     */
    private void nextWx() {

        isHybridPay(checkBoxPay.isSelected());

        aboutPrice();
        //混合支付
        if (checkBoxPay.isSelected()) {
            BigDecimal payAmount = MXUtilsBigDecimal.getBigDecimal(lfPayment.getTextField().getText().trim());
            onWxPayWithAmount(payAmount, true);
        } else {
            onWxPayWithAmount(shouldAmount.subtract(havePaid), false);
        }
    }

    /**
     * Mirror of onAliPayWithAmount, matching the code against wxPayStr.
     */
    protected void onWxPayWithAmount(final BigDecimal amount, final boolean isHybirdPay) {
        final ArrayList<OrderDetailData> orderDeitalList = new ArrayList<>();
        for (OrderInfoData data : currOrderInfoDataList) {
            if (data.getOrderDetailDatas() != null) {
                orderDeitalList.addAll(data.getOrderDetailDatas());
            }
        }
        final String payType = "wx";
        CateDialogHelper.showDialog(ScanCodePayController.class).setData(amount,
                "微信支付", payType, currOrderInfoDataList.get(0).getId(),
                "eatIn").setScanSuccessLintener(new ScanCodePayController.ScanLintener() {
            @Override
            public void onScanListener(String code, boolean isSuccess) {
                if (isSuccess) {
                    if (code.substring(0, 2).matches(wxPayStr)) {
                        if (cateSM.isUnionPos()) {
                            KQOnlinePay(code, payType, isHybirdPay, amount);
                        } else {
                            useWxOrAliPay(code, payType, isHybirdPay, amount);
                        }
                        lfPayment.getTextField().setEditable(false);
                    } else {
                        CateDialogHelper.showToastDialog("非正确的微信支付码，请确认支付码。", 2);
                        selectOLdPayModel();
                    }
                } else {
                    //收款失败
                    selectOLdPayModel();
                }
            }
        });
    }

    //微信/支付宝扫码支付
    public void wxOrAlipay() {
        // Entry for a combined cell: the same repay warning, then nextWxOrAlipay.
        boolean haveAlipayOrWx = false;

        StringBuilder sb = new StringBuilder();
        if (currOrderInfoDataList.get(0).getTradeId() != 0L) {
            OrderTradeData orderTradeData = CateAppManager.getInstance().getCateTableManager().getOrderTradeTable().findDataById(currOrderInfoDataList.get(0).getTradeId());
            if (orderTradeData != null) {
                ArrayList<OrderTradeDetailData> orderTradeDetailDatas = CateAppManager.getInstance().getCateTableManager().getOrderTradeDetailTable().findDataByTradeId(orderTradeData.getId());
                sb.append("系统会自动退款");
                for (OrderTradeDetailData data : orderTradeDetailDatas) {
                    if (data.getPayType().equals("alipay") && !cateSM.isUnionPos()) {
                        haveAlipayOrWx = true;
                        sb.append(String.format("支付宝支付%s元", data.getAmount()));
                    } else if (data.getPayType().equals("wx") && !cateSM.isUnionPos()) {
                        haveAlipayOrWx = true;
                        sb.append(String.format("微信支付%s元", data.getAmount()));
                    } else if (data.getPayType().equals("member_wallet")) {
                        haveAlipayOrWx = true;
                        sb.append(String.format("会员钱包支付%s元", data.getAmount()));
                    } else if(data.getPayType().equals("union_online")){
                        haveAlipayOrWx = true;
                        sb.append(String.format("银联在线支付%s元", data.getAmount()));
                    }
                }
                sb.append("（订单金额）！！");
            }
        }
        if (chbRePay.isSelected() && haveAlipayOrWx) {
            CateDialogHelper.showDialog(CheckoutRepayWarningController.class)
                    .setMessage("", sb.toString(), "", "", true, true, true)
                    .setCheckoutRepayWarningListener(new CheckoutRepayWarningController.CheckoutRepayWarningListener() {
                        @Override
                        public void onListener(boolean isConfirm) {
                            if (isConfirm) {
                                nextWxOrAlipay();
                            } else {
                                selectOLdPayModel();
                            }
                        }
                    });
        } else {
            nextWxOrAlipay();
        }
    }

    /**
     * Amount choice as in nextAlipay, for the combined cell.
     */
    private void nextWxOrAlipay() {
        isHybridPay(checkBoxPay.isSelected());

        aboutPrice();
        //混合支付
        if (checkBoxPay.isSelected()) {
            //混合支付，显示的是支付的金额，输入的也是想要支付的金额
            BigDecimal payAmount = MXUtilsBigDecimal.getBigDecimal(lfPayment.getTextField().getText().trim());
            onWxOrAlipayWithAmount(payAmount, true);
        } else {
            onWxOrAlipayWithAmount(shouldAmount.subtract(havePaid), false);
        }
    }

    /**
     * One scan dialog serves both types and the code decides: two leading characters matching
     * aliPayStr mean alipay, anything else stays wx, as does a code of two characters or fewer.
     */
    private void onWxOrAlipayWithAmount(final BigDecimal amount, final boolean isHybirdPay) {
        final ArrayList<OrderDetailData> orderDeitalList = new ArrayList<>();
        for (OrderInfoData data : currOrderInfoDataList) {
            if (data.getOrderDetailDatas() != null) {
                orderDeitalList.addAll(data.getOrderDetailDatas());
            }
        }

        CateDialogHelper.showDialog(ScanCodePayController.class).setData(amount,
                "微信/支付宝扫码支付", "wx", currOrderInfoDataList.get(0).getId(),
                "eatIn").setScanSuccessLintener(new ScanCodePayController.ScanLintener() {
            @Override
            public void onScanListener(String code, boolean isSuccess) {
                if (isSuccess) {
                    String type = "wx";
                    if (code.length() > 2) {
                        if (code.substring(0, 2).matches(aliPayStr)) {
                            type = "alipay";
                            // Outside hybrid mode an alipay code switches curPayModelData to the
                            // alipay row of the pay model table and reprices, because the member
                            // discount depends on the type, then charges the newly computed due
                            // instead of the dialog's amount.
                            if (!isHybirdPay) {
                                curPayModelData = db.getPayModelTable().findPayModeByPayType(type);
                                aboutPrice();
                                if (cateSM.isUnionPos()) {
                                    KQOnlinePay(code, type, isHybirdPay, shouldAmount.subtract(havePaid));
                                } else {
                                    useWxOrAliPay(code, type, isHybirdPay, shouldAmount.subtract(havePaid));
                                }
                                lfPayment.getTextField().setEditable(false);
                                return;
                            }
                        } else if (code.substring(0, 2).matches(wxPayStr)) {
                            type = "wx";
                        }
                    }
                    // wx codes, and alipay codes in hybrid mode, are charged with the amount the
                    // dialog was opened with.
                    if (cateSM.isUnionPos()) {
                        KQOnlinePay(code, type, isHybirdPay, amount);
                    } else {
                        useWxOrAliPay(code, type, isHybirdPay, amount);
                    }
                    lfPayment.getTextField().setEditable(false);
                } else {
                    //收款失败
                    selectOLdPayModel();
                }
            }
        });
    }

    //快钱刷卡，微信和支付宝在线支付
    private void KQOnlinePay(String code, final String payType, final boolean isHybridPay, final BigDecimal payAmount) {
        // Charges a scanned code through PosOnlinePayController. An empty result returns to the
        // previous method. Otherwise earlier terminal records are cleared, a union record with the
        // result and response trace is saved and mapped by pay type, and the amount goes into
        // paidDataMap; hybrid mode then records it with addPayType, single mode checks out at
        // once.
        CateDialogHelper.showDialog(PosOnlinePayController.class).pay(payAmount, payType, code).setPosOnlinePayListener(new PosOnlinePayController.PosOnlinePayListener() {
            @Override
            public void onSucceed(String result, RespInfoData respInfoData) {
                if (result.isEmpty()) {
                    selectOLdPayModel();
                } else {
                    cateSM.getUnionRecordHashMap().clear();
                    UnionRecordData unionRecordData = new UnionRecordData();
                    unionRecordData.setPayType(payType);
                    unionRecordData.setOrderId(currOrderInfoDataList.get(0).getId());
                    unionRecordData.setAmount(payAmount);
                    unionRecordData.setResult(result);
                    unionRecordData.setIsPay(1);
                    unionRecordData.setPhoneType("kuaiqian");
                    unionRecordData.setFromType("pc_server");
                    unionRecordData.setVoucher(respInfoData.getTrace());
                    CateAppManager.getInstance().getCateTableManager().getUnionRecordTable().addData(unionRecordData);
                    cateSM.getUnionRecordHashMap().put(payType, unionRecordData);
                    // The current method's amount is set from the charge so paidDataMap and the
                    // cell both show it; a zero or negative amount removes the entry.
                    curPayModelData.setPayAmount(payAmount);
                    if (curPayModelData.getPayAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                        paidDataMap.put(curPayModelData.getPayType(), curPayModelData.getPayAmount());
                    } else {
                        paidDataMap.remove(curPayModelData.getPayType());
                    }
                    aboutPrice();
                    payFlowCellManager.refresh();
                    if (isHybridPay) {
                        addPayType(payType, payAmount, payMember, 0L, unionRecordData.getId());
                    } else {
                        goCheckout();
                    }
                }
            }
        });
    }

    /**
     * Repay warning as in alipay, then nextUnionOnline.
     */
    public void unionOnline() {

        boolean haveAlipayOrWx = false;
        StringBuilder sb = new StringBuilder();
        if (currOrderInfoDataList.get(0).getTradeId() != 0L) {
            OrderTradeData orderTradeData = CateAppManager.getInstance().getCateTableManager().getOrderTradeTable().findDataById(currOrderInfoDataList.get(0).getTradeId());
            if (orderTradeData != null) {
                ArrayList<OrderTradeDetailData> orderTradeDetailDatas = CateAppManager.getInstance().getCateTableManager().getOrderTradeDetailTable().findDataByTradeId(orderTradeData.getId());
                sb.append("系统会自动退款");
                for (OrderTradeDetailData data : orderTradeDetailDatas) {
                    if (data.getPayType().equals("alipay") && !cateSM.isUnionPos()) {
                        haveAlipayOrWx = true;
                        sb.append(String.format("支付宝支付%s元", data.getAmount()));
                    } else if (data.getPayType().equals("wx") && !cateSM.isUnionPos()) {
                        haveAlipayOrWx = true;
                        sb.append(String.format("微信支付%s元", data.getAmount()));
                    } else if (data.getPayType().equals("member_wallet")) {
                        haveAlipayOrWx = true;
                        sb.append(String.format("会员钱包支付%s元", data.getAmount()));
                    } else if(data.getPayType().equals("union_online")){
                        haveAlipayOrWx = true;
                        sb.append(String.format("银联在线支付%s元", data.getAmount()));
                    }
                }
                sb.append("（订单金额）！！");
            }
        }
        if (chbRePay.isSelected() && haveAlipayOrWx) {
            CateDialogHelper.showDialog(CheckoutRepayWarningController.class)
                    .setMessage("", sb.toString(), "", "", true, true, true)
                    .setCheckoutRepayWarningListener(new CheckoutRepayWarningController.CheckoutRepayWarningListener() {
                        @Override
                        public void onListener(boolean isConfirm) {
                            if (isConfirm) {
                                nextUnionOnline();
                            } else {
                                selectOLdPayModel();
                            }
                        }
                    });
        } else {
            nextUnionOnline();
        }
    }

    /**
     * Amount choice as in nextAlipay, for union_online.
     */
    private void nextUnionOnline() {

        isHybridPay(checkBoxPay.isSelected());

        aboutPrice();
        //混合支付
        if (checkBoxPay.isSelected()) {
            BigDecimal payAmount = MXUtilsBigDecimal.getBigDecimal(lfPayment.getTextField().getText().trim());
            onUnionOnlineWithAmount(payAmount, true);
        } else {
            onUnionOnlineWithAmount(shouldAmount.subtract(havePaid), false);
        }
    }

    /**
     * 银联在线支付
     *
     * @param amount 支付金额
     */
    protected void onUnionOnlineWithAmount(BigDecimal amount, boolean isHybridPay) {
        // Scans a union_online code; a successful scan goes to useWxOrAliPay with no prefix check
        // and no card-terminal path.
        ArrayList<OrderDetailData> orderDeitalList = new ArrayList<>();
        for (OrderInfoData data : currOrderInfoDataList) {
            if (data.getOrderDetailDatas() != null) {
                orderDeitalList.addAll(data.getOrderDetailDatas());
            }
        }
        CateDialogHelper.showDialog(ScanCodePayController.class).setData(amount, "银联在线支付", "union_online", currOrderInfoDataList.get(0).getId(), "eatIn")
                .setScanSuccessLintener(new ScanCodePayController.ScanLintener() {
                    @Override
                    public void onScanListener(String code, boolean isSuccess) {
                        if (isSuccess) {
                            useWxOrAliPay(code, "union_online", isHybridPay, amount);
                            lfPayment.getTextField().setEditable(false);
                        } else {
                            selectOLdPayModel();
                        }
                    }
                });
    }

    /**
     * Wallet entry: the same repay warning over refundable earlier payments, then nextMember.
     */
    private void member() {
        boolean isRefund = false;
        StringBuilder sb = new StringBuilder();
        OrderTradeData orderTradeData;
        if (currOrderInfoDataList.get(0).getTradeId() != 0 && (orderTradeData = CateAppManager.getInstance().getCateTableManager().getOrderTradeTable().findDataById(currOrderInfoDataList.get(0).getTradeId())) != null) {
            ArrayList<OrderTradeDetailData> orderTradeDetailDatas = CateAppManager.getInstance().getCateTableManager().getOrderTradeDetailTable().findDataByTradeId(orderTradeData.getId());
            sb.append("系统会自动退款");
            for (OrderTradeDetailData data : orderTradeDetailDatas) {
                if (data.getPayType().equals("alipay") && !cateSM.isUnionPos()) {
                    isRefund = true;
                    sb.append(String.format("支付宝支付%s元", data.getAmount()));
                } else if (data.getPayType().equals("wx") && !cateSM.isUnionPos()) {
                    isRefund = true;
                    sb.append(String.format("微信支付%s元", data.getAmount()));
                } else if (data.getPayType().equals("member_wallet")) {
                    isRefund = true;
                    sb.append(String.format("会员钱包支付%s元", data.getAmount()));
                } else if (data.getPayType().equals("union_online")) {
                    isRefund = true;
                    sb.append(String.format("银联在线支付%s元", data.getAmount()));
                }
            }
            sb.append("（订单金额）！！");
        }
        if (chbRePay.isSelected() && isRefund) {
            CateDialogHelper.showDialog(CheckoutRepayWarningController.class).setMessage("", sb.toString(), "", "", true, true, true).setCheckoutRepayWarningListener(new CheckoutRepayWarningController.CheckoutRepayWarningListener() {
                @Override
                public void onListener(boolean isConfirm) {
                    if (isConfirm) {
                        nextMember();
                    } else {
                        selectOLdPayModel();
                    }

                }
            });
        } else {
            nextMember();
        }
    }

    /**
     * Clears other entries outside hybrid mode, reprices, then pays the typed amount or the whole
     * remaining due from the wallet.
     */
    private void nextMember() {
        ArrayList<OrderDetailData> orderDeitalList = new ArrayList<>();
        for (OrderInfoData data : currOrderInfoDataList) {
            if (data.getOrderDetailDatas() != null) {
                orderDeitalList.addAll(data.getOrderDetailDatas());
            }
        }
        isHybridPay(checkBoxPay.isSelected());
        aboutPrice();
        if (checkBoxPay.isSelected()) {
            onWalletPayWithAmount(MXUtilsBigDecimal.getBigDecimal(lfPayment.getTextField().getText().trim()), true);
        } else {
            onWalletPayWithAmount(shouldAmount.subtract(havePaid), false);
        }
    }

    /**
     * 会员钱包支付
     *
     * @param amount 支付金额
     */
    protected void onWalletPayWithAmount(BigDecimal amount, boolean isHybridPay) {
        // Without a member yet, a scan dialog finds one and returns the amount, the member
        // discount amount and rate; with a member, the balance is checked and MemberPayController
        // confirms. A closed result leads to useWalletPay, a cancel returns to the previous
        // method.
        if (payMember == null) {
            ArrayList<OrderDetailData> orderDeitalList = new ArrayList<>();
            for (OrderInfoData data : currOrderInfoDataList) {
                if (data.getOrderDetailDatas() != null) {
                    orderDeitalList.addAll(data.getOrderDetailDatas());
                }
            }
            // The dialog receives coupons plus rounding as privilege and the combined discount
            // percent, e.g. 90 × 1 × 1 rounded to 0 places is 90.
            CateDialogHelper.showDialog(ScanCodeMemberPayController.class).initMemberInfoData(amount, isHybridPay, currOrderInfoDataList.get(0).getModuleKey(), currOrderInfoDataList, couponPrivilege.add(cardCouponPrivilege).add(maLingPrivilege), curDiscount.multiply(curMemberDiscount).multiply(curCardDiscount).setScale(0, BigDecimal.ROUND_HALF_UP)).setScanMemberPaySuccessLintener(new ScanCodeMemberPayController.ScanMemberPayLintener() {
                @Override
                public void onScanSucceedListener(MemberInfoData member, BigDecimal payAmount, BigDecimal memberDiscountAmount, BigDecimal memberDiscount, boolean isClose) {
                    if (isClose) {
                        curMemberDiscount = memberDiscount;
                        payMember = member;
                        useWalletPay(member, payAmount, isHybridPay, memberDiscountAmount);
                        lfPayment.getTextField().setEditable(false);
                    } else {
                        selectOLdPayModel();
                    }
                }
            });

        } else {
            // A balance below the amount is refused, e.g. 40.00 in the wallet against 55.00 due.
            if (payMember.getRemainAmount().compareTo(amount) == -1) {
                CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_not_sufficient_funds"), 1);
                selectOLdPayModel();
            } else {
                CateDialogHelper.showDialog(MemberPayController.class).initMemberInfoData(payMember, amount, false).setConfirmListener(new MemberPayController.MemberPayConfirmListener() {
                    @Override
                    public void onConfirm(MemberInfoData member, BigDecimal payAmount, boolean isClose) {
                        if (isClose) {
                            useWalletPay(member, payAmount, isHybridPay, MXUtilsBigDecimal.BIG_DECIMAL_ZERO);
                            lfPayment.getTextField().setEditable(false);
                        } else {
                            selectOLdPayModel();
                        }
                    }
                });

            }
        }
    }

    /**
     * Prepares a wallet checkout and asks the server to charge it. It stops when the server is
     * disconnected or the order is already closed, reuses the trade of earlier partial payments or
     * creates one, stores the VoidCheckoutData under that trade's id in
     * getOnlinePayCheckoutDataMap, sends MEMBER_PAY_TIMELY with the same id and shows a 10 second
     * loading dialog whose timeout shows a failure toast.
     */
    private void useWalletPay(MemberInfoData member, BigDecimal payAmount, boolean isHybridPay, BigDecimal memberDiscountAmount) {
        if (CateAppManager.getInstance().getRestaurantWorker().isServerDisconnected()) {
            return;
        }
        if (CateAppManager.getInstance().getRestaurantWorker().isOrderHasCheckouted(currOrderInfoDataList.get(0))) {
            Platform.runLater(()
                    -> CateDialogHelper.showToastDialog("当前订单已经结过帐了", 3));
            CateAppManager.getInstance().go2MainPane();
            return;
        }
        aboutPrice();
        OrderTradeData orderTradeData = null;
        // Partial online payments share one trade: the id saved in curPaidInfo is looked up
        // including deleted rows.
        if (curPaidInfo != null) {
            orderTradeData = db.getOrderTradeTable().findDataByIdIncludeDelete(curPaidInfo.getPaidTradeId());
        }
        if (orderTradeData == null) {
            orderTradeData = new OrderTradeData();
            orderTradeData.setModuleKey(currOrderInfoDataList.get(0).getModuleKey());
        }
        orderTradeData.setMemberId(member.getId());
        // The trade is saved before its id is used as the map key and in the server request.
        CateAppManager.getInstance().getCateTableManager().getOrderTradeTable().addOrUpdateIncludeDelete(orderTradeData);
        ArrayList<OrderTradeDetailData> orderTradeDetailDatas = new ArrayList<>();
        OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
        orderTradeDetailData.setPayType("member_wallet");
        orderTradeDetailData.setAmount(payAmount);
        orderTradeDetailData.setMemberId(member.getId());
        orderTradeDetailDatas.add(orderTradeDetailData);
        VoidCheckoutData checkoutData = new VoidCheckoutData();
        ArrayList<OrderInfoData> tempOrderInfoDatas = new ArrayList<>();
        if (remark != null && !remark.trim().isEmpty()) {
            currOrderInfoDataList.get(0).setRemark(remark);
        }
        currOrderInfoDataList.get(0).setServerAmount(serverAmount);
        tempOrderInfoDatas.addAll(currOrderInfoDataList);
        checkoutData.setPayMember(member);
        checkoutData.setHybridPay(isHybridPay);
        checkoutData.setPayType("member_wallet");
        checkoutData.setMemberId(member.getId());
        checkoutData.setOrderTradeData(orderTradeData);
        checkoutData.setOrderInfoDatas(tempOrderInfoDatas);
        checkoutData.setCouponType(1);
        // The record carries the combined discount percent and the totals and privileges as
        // computed now; its should amount is the wallet amount itself, and the earlier trade id is
        // set only when repay is ticked.
        checkoutData.setCurDiscount(curDiscount.multiply(curMemberDiscount).multiply(curCardDiscount).setScale(0, BigDecimal.ROUND_HALF_UP));
        checkoutData.setTradeDetailDatas(orderTradeDetailDatas);
        checkoutData.setAllAmount(allAmount);
        checkoutData.setDiscountPrivilege(discountPrivilege);
        checkoutData.setCouponPrivilege(couponPrivilege.add(cardCouponPrivilege));
        checkoutData.setMaLingPrivilege(maLingPrivilege.add(roundAmount));
        checkoutData.setShouldAmount(payAmount);
        checkoutData.setAllPayAmount(allPayAmount);
        checkoutData.setChangeAmount(changeAmount);
        checkoutData.setStaffAccountData(cateSM.getCurStaffAccountData());
        checkoutData.setPaidAmount(havePaid);
        if (chbRePay.isSelected()) {
            checkoutData.setTradeId(currOrderInfoDataList.get(0).getTradeId());
        }
        cateSM.getOnlinePayCheckoutDataMap().put(orderTradeData.getId(), checkoutData);
        ActionMemberPay actionMemberPay = new ActionMemberPay();
        actionMemberPay.setMemberId(member.getId());
        actionMemberPay.setPayAmount(MXUtilsBigDecimal.bigDecimal2String_2(payAmount));
        actionMemberPay.setUsername(cateSM.getCurStaffAccountData().getRealName());
        actionMemberPay.setTradeId(orderTradeData.getId());
        actionMemberPay.setUserId(cateSM.getCurStaffAccountData().getId());
        MixunSocketMain.getInstance().getClient("server").getWorker().writeJsonData(new MixunSocketData().setAction(SocketAction4Internet.MEMBER_PAY_TIMELY).setData(actionMemberPay));
        LoadingDialog.showTimeout("正在支付...", () -> {
            CateDialogHelper.showToastDialog("支付失败，请确认网络是否正常？", 2);
        }, 10000);
    }

    /**
     * 微信或支付宝支付
     *
     * @param payType 微信，银联在线，支付宝
     */
    protected void useWxOrAliPay(String code, String payType, boolean isHybridPay, BigDecimal payAmount) {
        // Guards a server-side scan payment: no server connection, or a total of zero or less,
        // refuses it and returns to the previous method. With switch_choose_printer set a printer
        // is picked first and its IP passed on; otherwise the IP is empty.
        if (MixunSocketMain.getInstance().getClient("server").getWorker() == null) {
            String message = "";
            if (payType.equals("wx")) {
                message = "微信";
            } else if (payType.equals("alipay")) {
                message = "支付宝";
            } else if (payType.equals("union_online")) {
                message = "银联在线";
            }
            CateDialogHelper.showToastDialog(String.format("与服务器的连接已经断开，不能进行%s支付！", message), 1);
            selectOLdPayModel();
        } else {
            if (shouldAmount.compareTo(BigDecimal.ZERO) <= 0) {
                CateDialogHelper.showToastDialog("应付金额低于0元，不可以扫码支付！", 1);
                selectOLdPayModel();
            } else {
                if (CateXmlConfig.getUserConfig().getBoolean("switch_choose_printer", false)) {
                    CateDialogHelper.showDialog(ChoosePrinterDeviceController.class).setPrinterDeviceSelectListener(new ChoosePrinterDeviceController.PrinterDeviceSelectListener() {
                        @Override
                        public void onListening(PrinterDeviceData data) {
                            onlinePayWithIp(code, payType, data.getIp(), isHybridPay, payAmount);
                        }
                    });
                } else {
                    onlinePayWithIp(code, payType, "", isHybridPay, payAmount);
                }
            }
        }
    }

    /**
     * Builds the pending checkout for a scan payment and submits the code. The trade of earlier
     * partial payments is reused, or a new one is added before its id is used; the
     * VoidCheckoutData is stored under that id in getOnlinePayCheckoutDataMap and saved through
     * justAdd, then onlinePaySubmit sends code, staff name, amount, trade id, order id and type.
     */
    protected void onlinePayWithIp(String code, String payType, String ip, boolean isHybridPay, BigDecimal payAmount) {
        if (CateAppManager.getInstance().getRestaurantWorker().isServerDisconnected()) {
            return;
        }
        if (CateAppManager.getInstance().getRestaurantWorker().isOrderHasCheckouted(currOrderInfoDataList.get(0))) {
            Platform.runLater(() -> CateDialogHelper.showToastDialog("当前订单已经结过帐了", 3));
            CateAppManager.getInstance().go2MainPane();
            return;
        }
        OrderTradeData orderTradeData = null;
        if (curPaidInfo != null) {
            orderTradeData = db.getOrderTradeTable().findDataByIdIncludeDelete(curPaidInfo.getPaidTradeId());
        }
        if (orderTradeData == null) {
            orderTradeData = new OrderTradeData();
            orderTradeData.setModuleKey(currOrderInfoDataList.get(0).getModuleKey());
            CateAppManager.getInstance().getCateTableManager().getOrderTradeTable().addData(orderTradeData);
        }
        ArrayList<OrderTradeDetailData> orderTradeDetailDatas = new ArrayList<>();
        OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
        orderTradeDetailData.setPayType(payType);
        orderTradeDetailData.setAmount(payAmount);
        orderTradeDetailDatas.add(orderTradeDetailData);
        VoidCheckoutData checkoutDataTemp = new VoidCheckoutData();
        ArrayList<OrderInfoData> tempOrderInfoDatas = new ArrayList<>();
        if (remark != null && !remark.trim().isEmpty()) {
            currOrderInfoDataList.get(0).setRemark(remark);
        }
        currOrderInfoDataList.get(0).setServerAmount(serverAmount);
        tempOrderInfoDatas.addAll(currOrderInfoDataList);
        checkoutDataTemp.setPayMember(payMember);
        // A known member is tied to both the trade and the record.
        if (payMember != null) {
            orderTradeData.setMemberId(payMember.getId());
            checkoutDataTemp.setMemberId(payMember.getId());
        }
        checkoutDataTemp.setPayType(payType);
        checkoutDataTemp.setIp(ip);
        checkoutDataTemp.setHybridPay(isHybridPay);
        checkoutDataTemp.setOrderTradeData(orderTradeData);
        checkoutDataTemp.setOrderInfoDatas(tempOrderInfoDatas);
        checkoutDataTemp.setCouponType(1);
        checkoutDataTemp.setCurDiscount(curDiscount.multiply(curMemberDiscount).multiply(curCardDiscount).setScale(0, BigDecimal.ROUND_HALF_UP));
        checkoutDataTemp.setTradeDetailDatas(orderTradeDetailDatas);
        checkoutDataTemp.setAllAmount(allAmount);
        checkoutDataTemp.setDiscountPrivilege(discountPrivilege);
        checkoutDataTemp.setCouponPrivilege(couponPrivilege.add(cardCouponPrivilege));
        checkoutDataTemp.setMaLingPrivilege(maLingPrivilege.add(roundAmount));
        checkoutDataTemp.setShouldAmount(payAmount);
        checkoutDataTemp.setAllPayAmount(allPayAmount);
        checkoutDataTemp.setChangeAmount(changeAmount);
        checkoutDataTemp.setStaffAccountData(cateSM.getCurStaffAccountData());
        checkoutDataTemp.setPaidAmount(havePaid);
        if (chbRePay.isSelected()) {
            checkoutDataTemp.setTradeId(currOrderInfoDataList.get(0).getTradeId());
        }
        cateSM.getOnlinePayCheckoutDataMap().put(orderTradeData.getId(), checkoutDataTemp);
        CheckoutData checkoutData = new CheckoutData();
        checkoutData.setItSelf(checkoutDataTemp);
        CateAppManager.getInstance().getCateTableManager().getCheckoutTable().justAdd(checkoutData);
        CateAppManager.getInstance().getRestaurantWorker().onlinePaySubmit(code, cateSM.getCurStaffAccountData().getRealName(), payAmount, orderTradeData.getId(), currOrderInfoDataList.get(0).getId(), payType, "eatIn");
    }


    /**
     * 抹零设置
     */
    public String calculateShouldAmountByAccuracyType() {

        // Rounds shouldAmount by the branch accuracy type and returns the hint. Codes 01 to 03
        // keep one decimal, 04 to 06 none; HALF_UP rounds to nearest, UP away from zero, DOWN
        // toward zero. 123.45 with 06 becomes 123, roundAmount 0.45 and a -0.45 hint; with 01 it
        // becomes 123.5, roundAmount -0.05 and a +0.05 hint. 00 and unknown codes change nothing
        // and return an empty hint.
        BigDecimal oldShouldAmount = shouldAmount;
        String tip = "";
        switch (cateSM.getCurSubbranchSettingData().getAccuracyType()) {
            case "01":  // 四舍五入精确到角
                shouldAmount = shouldAmount.divide(MXUtilsBigDecimal.getBigDecimal("1"), 1, BigDecimal.ROUND_HALF_UP);
                tip = "(四舍五入 %s元)";
                break;
            case "02":     // 近位取整精确到角
                shouldAmount = shouldAmount.divide(MXUtilsBigDecimal.getBigDecimal("1"), 1, BigDecimal.ROUND_UP);
                tip = "(近位取整 %s元)";
                break;
            case "03":       // 舍尾取整精确到角
                shouldAmount = shouldAmount.divide(MXUtilsBigDecimal.getBigDecimal("1"), 1, BigDecimal.ROUND_DOWN);
                tip = "(舍尾取整 %s元)";
                break;
            case "04": // 四舍五入精确到元
                shouldAmount = shouldAmount.divide(MXUtilsBigDecimal.getBigDecimal("1"), 0, BigDecimal.ROUND_HALF_UP);
                tip = "(四舍五入 %s元)";
                break;
            case "05":      // 近位取整精确到元
                shouldAmount = shouldAmount.divide(MXUtilsBigDecimal.getBigDecimal("1"), 0, BigDecimal.ROUND_UP);
                tip = "(近位取整 %s元)";
                break;
            case "06":        // 舍尾取整精确到元
                shouldAmount = shouldAmount.divide(MXUtilsBigDecimal.getBigDecimal("1"), 0, BigDecimal.ROUND_DOWN);
                tip = "(舍尾取整 %s元)";
                break;
            case "00":                         // 不取整
            default:
                break;
        }
        roundAmount = oldShouldAmount.subtract(shouldAmount);
        if (tip.isEmpty()) {
            return tip;
        }
        // The hint shows the change to the total, the negative of roundAmount, with an explicit
        // plus sign when the total went up.
        BigDecimal amount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO.subtract(roundAmount);
        if (amount.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
            return String.format(tip, String.format("+%s", amount));
        }
        return String.format(tip, amount);
    }

    /**
     * 根据状态调整产品的显示内容
     */
    private void initProduct() {
        // Fills the product list for the selected tab and both tab counters from every order's
        // rows. Ordered shows rows with a positive count; canceled shows rows with any applied,
        // canceled or refunded count, though the canceled label counts only cancel plus refund.
        orderDetailDatas.clear();

        orderDetailCount = 0;
        orderDetailCancelCount = 0;
        currOrderInfoDataList.forEach(new Consumer<OrderInfoData>() {
            @Override
            public void accept(OrderInfoData orderInfoData) {
                if (orderInfoData == null || orderInfoData.getOrderDetailDatas() == null) {
                    return;
                }
                for (OrderDetailData orderDetailData : orderInfoData.getOrderDetailDatas()) {
                    if (orderDetailData != null) {
                        orderDetailCount += orderDetailData.getCount();
                        orderDetailCancelCount += orderDetailData.getCancelCount() + orderDetailData.getRefundCount();
                        if (tbOrderedProduct.isSelected()) {
                            if (orderDetailData.getCount() > 0) {
                                orderDetailDatas.add(orderDetailData);
                            }
                        } else if (tbCanceledProduct.isSelected()) {
                            if (orderDetailData.getApplyCancelCount() + orderDetailData.getCancelCount() + orderDetailData.getRefundCount() > 0) {
                                orderDetailDatas.add(orderDetailData);
                            }
                        }
                    }
                }
            }
        });
        // Order rows are sorted, then coupon gift rows are appended unsorted at the end of the
        // ordered tab.
        Collections.sort(orderDetailDatas);

        if (tbOrderedProduct.isSelected() && currOrderInfoDataList.size() > 0 && currOrderInfoDataList.get(0) != null && currOrderInfoDataList.get(0).getCouponOrderDetailDatas() != null) {
            for (OrderDetailData orderDetailData : currOrderInfoDataList.get(0).getCouponOrderDetailDatas()) {
                if (orderDetailData != null) {
                    orderDetailCount += orderDetailData.getCount();
                    orderDetailDatas.add(orderDetailData);
                }
            }
        }

        tbOrderedProduct.setText(String.format("已下单(%d)", orderDetailCount));
        tbCanceledProduct.setText(String.format("已退单(%d)", orderDetailCancelCount));

        listViewProduct.setItems(FXCollections.observableArrayList(orderDetailDatas));
    }

    /**
     * Ordered is also the answer when neither tab is selected.
     */
    public int getProductType() {
        if (tbOrderedProduct.isSelected()) {
            return PRODUCT_TYPE_ORDERED;
        }
        if (tbCanceledProduct.isSelected()) {
            return PRODUCT_TYPE_CANCELED;
        }
        return PRODUCT_TYPE_ORDERED;
    }


    /**
     * 初始化支付方式
     */
    private void initPayModel() {

        // Builds the displayed cells from payModelDatas: copies entered amounts onto them, clears
        // the combine flag, puts cash first before sorting, and merges wx and alipay into one
        // combined cell when switch_wx_alia_combine is on. It then picks a default when nothing is
        // selected and loads the cells into the paged manager.
        ArrayList<PayModelData> modelDatas = new ArrayList<>();

        for (PayModelData data : payModelDatas) {
            for (Map.Entry<String, BigDecimal> payModelData : paidDataMap.entrySet()) {
                if (data.getPayType().equals(payModelData.getKey())) {
                    data.setPayAmount(payModelData.getValue());
                }
            }
            // The combine flag is recomputed on each call, so a cell merged earlier is not left
            // flagged once the setting is off.
            data.setCombine(false);
            // 1. 添加现金支付类型
            if (data.getPayType().equals("cash")) {
                modelDatas.add(0, data);
                continue;
            }
            // 2. 处理支付宝微信合并方式
            if (CateXmlConfig.getUserConfig().getBoolean("switch_wx_alia_combine", false)) {
                // With alipay closed it stays a separate offline cell. Otherwise whichever of wx
                // and alipay comes second is dropped and the first is marked combined, taking the
                // dropped one's amount when it has none: wx at 0 and alipay at 30.00 make a
                // combined wx cell holding 30.00.
                if (data.getPayType().equals("alipay")) {
                    if (cateSM.getCurSubbranchSettingData().getIsUseAlipay() == ApplicationConfig.IS_USE_ALIPAY_CLOSE) {
                        modelDatas.add(data);
                        continue;
                    }
                    boolean canAdd = true;
                    for (PayModelData payModelData : modelDatas) {
                        if (!payModelData.getPayType().equals("wx")) {
                            continue;
                        }
                        if (data.getPayAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1 &&
                                payModelData.getPayAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) < 1) {
                            payModelData.setPayAmount(data.getPayAmount());
                        }
                        payModelData.setCombine(true);
                        canAdd = false;
                        break;
                    }
                    if (canAdd) {
                        modelDatas.add(data);
                    }
                } else if (data.getPayType().equals("wx")) {
                    boolean canAdd = true;
                    for (PayModelData payModelData : modelDatas) {
                        if (!payModelData.getPayType().equals("alipay") || cateSM.getCurSubbranchSettingData().getIsUseAlipay() == ApplicationConfig.IS_USE_ALIPAY_CLOSE) {
                            continue;
                        }
                        if (data.getPayAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1 &&
                                payModelData.getPayAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) < 1) {
                            payModelData.setPayAmount(data.getPayAmount());
                        }
                        payModelData.setCombine(true);
                        canAdd = false;
                        break;
                    }
                    if (canAdd) {
                        modelDatas.add(data);
                    }
                } else {
                    modelDatas.add(data);
                }
            } else {
                modelDatas.add(data);
            }
        }

        // A failing sort is swallowed and leaves the list in insertion order.
        try {
            Collections.sort(modelDatas);
        } catch (Exception e) {
        }

        if (modelDatas.size() > 0) {
            // Default choice: outside hybrid mode the first method that is neither online nor
            // free; in hybrid mode simply the first cell.
            if (curPayModelData == null) {
                lfPayment.getTextField().requestFocus();
                if (!checkBoxPay.isSelected()) {
                    for (PayModelData payModelData : modelDatas) {
                        if (payModelData == null ||
                                payModelData.getPayType().equals("wx") ||
                                (payModelData.getPayType().equals("alipay") && cateSM.getCurSubbranchSettingData().getIsUseAlipay() == ApplicationConfig.IS_USE_ALIPAY_OPEN) ||
                                payModelData.getPayType().equals("member_wallet") ||
                                payModelData.getPayType().equals("credit") ||
                                payModelData.getPayType().equals("union_online") ||
                                payModelData.getPayType().equals("free")) {
                            continue;
                        }
                        curPayModelData = payModelData;
                        break;
                    }
                } else {
                    curPayModelData = modelDatas.get(0);
                }
                if (curPayModelData != null) {
                    curPayModelData.setSelected(true);
                }
                // The default also becomes the fallback for selectOLdPayModel.
                curPayModelDataTemp = curPayModelData;
            }

            if (curPayModelData != null) {
                lbPaymentName.setText(String.format("%s：", curPayModelData.getPayName()));
            }
        }

        lfPayment.getTextField().selectEnd();

        payFlowCellManager.setPageSize(MAX_NUM);
        payFlowCellManager.initDatas(modelDatas);
        payPageController.init();

        // Non eat-in orders hide the page buttons.
        if (!currOrderInfoDataList.get(0).getModuleKey().equals("eatIn")) {
            btnPaymentUp.setVisible(false);
            btnPaymentDown.setVisible(false);
        }
    }

    /**
     * True for types that start a dialog or online flow instead of taking typed amounts: wx, free,
     * member_wallet, credit, union_online, and alipay while its setting is open.
     */
    private boolean isOldPayModel(PayModelData payModelData) {
        if (payModelData.getPayType().equals("wx") ||
                payModelData.getPayType().equals("free") ||
                payModelData.getPayType().equals("member_wallet") ||
                payModelData.getPayType().equals("credit") ||
                (cateSM.getCurSubbranchSettingData().getIsUseAlipay() == ApplicationConfig.IS_USE_ALIPAY_OPEN && payModelData.getPayType().equals("alipay")) ||
                payModelData.getPayType().equals("union_online")) {
            return true;
        }
        return false;
    }

    /**
     * Returns the selection after an online flow ends or is refused: the saved previous method, or
     * the first of payModelDatas when the saved one is an online or free type, then restores its
     * scan button, its entered amount and the price. With no saved method only the input and the
     * price are refreshed.
     */
    public void selectOLdPayModel() {
        if (curPayModelDataTemp != null) {
            if (curPayModelData != null) {
                curPayModelData.setSelected(false);
            }
            if (isOldPayModel(curPayModelDataTemp)) {
                curPayModelDataTemp = payModelDatas.get(0);
            }
            curPayModelDataTemp.setSelected(true);
            curPayModelData = curPayModelDataTemp;
            payFlowCellManager.refresh();

            if (curPayModelData != null) {
                lbPaymentName.setText(String.format("%s：", curPayModelData.getPayName()));
            }

            btnScan.setManaged(true);
            btnScan.setVisible(true);
            btnScan.getStyleClass().removeAll("button-credit", "button-scan", "button-payment");

            if (curPayModelData != null && checkBoxPay.isSelected()) {
                if (curPayModelData.getPayType().equals("credit")) {
                    btnScan.getStyleClass().add("button-credit");
                } else if (curPayModelData.getPayType().equals("wx") ||
                        curPayModelData.getPayType().equals("alipay") ||
                        curPayModelData.getPayType().equals("union_online")) {
                    btnScan.getStyleClass().add("button-scan");
                } else if (curPayModelData.getPayType().equals("member_wallet")) {
                    btnScan.getStyleClass().add("button-payment");
                } else {
                    btnScan.setManaged(false);
                    btnScan.setVisible(false);
                }
            } else {
                btnScan.setManaged(false);
                btnScan.setVisible(false);
            }
        }
        if (curPayModelData != null && paidDataMap.containsKey(curPayModelData.getPayType())) {
            lfPayment.getTextField().setText(paidDataMap.get(curPayModelData.getPayType()).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0 ?
                    "" : MXUtilsBigDecimal.bigDecimal2String_2(paidDataMap.get(curPayModelData.getPayType())));
            lfPayment.getTextField().selectEnd();
        } else {
            lfPayment.getTextField().clear();
        }
        aboutPrice();
    }

    /**
     * Merges a change in the pay model table into the current list without losing entered state.
     * Existing types keep amount, selected and disabled flags on the fresh row, which
     * curPayModelData then points at; deleted or disabled types are dropped and clear
     * curPayModelData if it was one of them; new non-deleted types are appended. Only types in use
     * remain before initPayModel redraws.
     */
    private void setPayment() {
        // Insertion order keeps the present order of methods, with new types after them.
        LinkedHashMap<String, PayModelData> payMedelHashmap = new LinkedHashMap<>();
        for (PayModelData data : payModelDatas) {
            payMedelHashmap.put(data.getPayType(), data);
        }
        for (PayModelData data : db.getPayModelTable().getAllDataList()) {
            if (!cateSM.getUnionShow() && data.getPayType().equals("union")) {
                continue;
            }
            if (payMedelHashmap.get(data.getPayType()) != null) {
                if (data.getIsDelete() == MixunTableData.TRUE || data.getIsUse() == MixunTableData.FALSE) {
                    payMedelHashmap.remove(data.getPayType());
                    if (curPayModelData != null && curPayModelData.getPayType().equals(data.getPayType())) {
                        curPayModelData = null;
                    }
                } else {
                    data.setPayAmount(payMedelHashmap.get(data.getPayType()).getPayAmount());
                    data.setSelected(payMedelHashmap.get(data.getPayType()).isSelected());
                    data.setDisable(payMedelHashmap.get(data.getPayType()).isDisable());
                    payMedelHashmap.put(data.getPayType(), data);
                    if (curPayModelData != null && curPayModelData.getPayType().equals(data.getPayType())) {
                        curPayModelData = data;
                    }
                }
            } else {
                if (data.getIsDelete() == MixunTableData.FALSE) {
                    payMedelHashmap.put(data.getPayType(), data);
                }
            }
        }
        payModelDatas.clear();
        for (PayModelData data : payMedelHashmap.values()) {
            if (data != null && data.getIsUse() == MixunTableData.TRUE) {
                payModelDatas.add(data);
            }
        }
        initPayModel();
    }

    /**
     * Warns that turning repay on refunds every online amount of the earlier trade at checkout;
     * confirming runs goAllRecheckout, declining unticks the box, which runs the untick branch of
     * onChbRePayChanged.
     */
    final void rechectout() {
        String message1 = "";
        String message2 = "";
        String message3 = "";
        message1 = "线上支付包括微信支付、支付宝支付、会员钱包支付和银联在线支付。";
        message2 = "开启重置支付后，结账时将把上次收银的";
        message3 = "线上支付金额全部自动退还!是否继续进行？";
        CateDialogHelper.showDialog(CheckoutRepayWarningController.class).setMessage("", message1, message2, message3, true, true, true)
                .setCheckoutRepayWarningListener(new CheckoutRepayWarningController.CheckoutRepayWarningListener() {
                    @Override
                    public void onListener(boolean isConfirm) {
                        if (isConfirm) {
                            goAllRecheckout();
                        } else {
                            chbRePay.setSelected(false);
                        }
                    }
                });
    }

    /**
     * Switches to a full recheckout: havePaid drops to zero so the whole total is due again, saved
     * online amounts and member come back from the order's paid info, and every method is enabled.
     */
    private void goAllRecheckout() {
        havePaid = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        curPaidInfo = JSON.parseObject(currOrderInfoDataList.get(0).getPaidInfo(), PaidInfoData.class);
        if (curPaidInfo != null) {
            checkBoxPay.setDisable(true);
            checkBoxPay.setSelected(true);

            if (curPaidInfo.getWxPaidAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                paidDataMap.put("wx", curPaidInfo.getWxPaidAmount());
            }
            if (curPaidInfo.getAliPaidAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                paidDataMap.put("alipay", curPaidInfo.getAliPaidAmount());
            }

            if (curPaidInfo.getWalletPaidAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                paidDataMap.put("member_wallet", curPaidInfo.getWalletPaidAmount());
            }

            if (curPaidInfo.getUnionPaidAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                paidDataMap.put("union_online", curPaidInfo.getUnionPaidAmount());
            }
            if (curPaidInfo.getMember() != null) {
                payMember = curPaidInfo.getMember();
                initMemberData(payMember, true);
            }

            // With saved payments hybrid mode is forced; without them its checkbox is unlocked
            // again.
            aboutPaymentStatus(isRecheckout, true, true);
        } else {
            checkBoxPay.setDisable(false);
            aboutPaymentStatus(isRecheckout, true, false);
        }
        aboutPrice();
    }

    /**
     * True when this online type cannot be added to what is already paid. Every branch except
     * default reads the type of payData itself.
     */
    protected boolean isNotAdaptHybridPay(PayModelData payData) {
        switch (payData.getPayType()) {
            // alipay can be blocked only while its setting is open; then a wx, union_online or
            // earlier alipay entry blocks it.
            case "alipay":
                if (cateSM.getCurSubbranchSettingData().getIsUseAlipay() != ApplicationConfig.IS_USE_ALIPAY_OPEN
                        || (!paidDataMap.containsKey("wx")
                        && !paidDataMap.containsKey("union_online")
                        && !paidDataMap.containsKey(payData.getPayType()))) {
                    return false;
                } else {
                    return true;
                }
            // wx is blocked by a wx entry, and by alipay or union_online entries only while alipay
            // is open. With alipay open, at most one of the three scan types can be in one hybrid
            // payment.
            case "wx":
                if (paidDataMap.containsKey(payData.getPayType())) {
                    return true;
                }
                if (cateSM.getCurSubbranchSettingData().getIsUseAlipay() == ApplicationConfig.IS_USE_ALIPAY_OPEN) {
                    if (paidDataMap.containsKey("alipay") || paidDataMap.containsKey("union_online")) {
                        return true;
                    }
                }
                return false;
            // The wallet can be used once.
            case "member_wallet":
                return paidDataMap.containsKey(payData.getPayType());
            // union_online is blocked by wx or alipay entries whatever the alipay setting.
            case "union_online":
                if (paidDataMap.containsKey("wx") ||
                        paidDataMap.containsKey("alipay") ||
                        paidDataMap.containsKey(payData.getPayType())) {
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * Text for the input: the stored amount for the method, or empty when it is absent or zero.
     */
    protected String getCurPayAmount(PayModelData selectPayModelData) {
        if (paidDataMap.containsKey(selectPayModelData.getPayType())) {
            return paidDataMap.get(selectPayModelData.getPayType()).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0 ?
                    "" : MXUtilsBigDecimal.bigDecimal2String_2(paidDataMap.get(selectPayModelData.getPayType()));
        }
        return "";
    }


    /**
     * Reprices, then asks for a free-order reason: confirming with a reason runs freeOrder,
     * confirming without one shows a toast, cancelling returns to the previous method.
     */
    protected void free() {
        aboutPrice();
        CateDialogHelper
                .showDialog(CheckoutOrderFreeController.class)
                .setOrderFreeSelectListener(new CheckoutOrderFreeController.OrderFreeSelectListener() {
                    @Override
                    public void onConfirm(DictReasonData dictReason, boolean isConfirm) {
                        if (isConfirm) {
                            if (dictReason != null) {
                                freeOrder(dictReason);
                            } else {
                                CateDialogHelper.showToastDialog(rb.getString("dialog_choice_free_order_reason"), 1);
                            }
                        } else {
                            selectOLdPayModel();
                        }
                    }
                });
    }
    /**
     * Settles the order as free: discounts and rounding are cleared, goods plus service becomes a
     * coupon privilege so aboutPrice drives the total to zero or to the charges it still adds, and
     * one free detail for goods plus service is recorded with zero due, taken and change. It
     * proceeds with eat_checkout, directly or after another account authorises.
     */
    protected void freeOrder(DictReasonData dictReasonData) {
        changeAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        allPayAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        discountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        maLingPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        curDiscount = MXUtilsBigDecimal.getBigDecimal("100");
        couponPrivilege = allAmount.add(serverAmount);   // 全免，优惠金额=商品总金额+手动调整金额
        aboutPrice();
        // 构建结账数据
        ArrayList<OrderTradeDetailData> orderTradeDetailDatas = new ArrayList<OrderTradeDetailData>();
        OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
        orderTradeDetailData.setPayType("free");// 免单
        orderTradeDetailData.setAmount(allAmount.add(serverAmount));
        orderTradeDetailDatas.add(orderTradeDetailData);

        VoidCheckoutData checkoutData = new VoidCheckoutData();
        currOrderInfoDataList.get(0).setServerAmount(serverAmount);
        //添加备注项
        if (remark != null && !remark.trim().isEmpty())
            currOrderInfoDataList.get(0).setRemark(remark);
        checkoutData.setOrderInfoDatas(currOrderInfoDataList);
        // Coupon type 2 here; the paid checkouts in this class use 1.
        checkoutData.setCouponType(2);
        checkoutData.setCurDiscount(curDiscount);
        checkoutData.setTradeDetailDatas(orderTradeDetailDatas);
        checkoutData.setAllAmount(allAmount);
        checkoutData.setDiscountPrivilege(discountPrivilege);
        checkoutData.setCouponPrivilege(couponPrivilege.add(cardCouponPrivilege));
        checkoutData.setMaLingPrivilege(MXUtilsBigDecimal.BIG_DECIMAL_ZERO);
        checkoutData.setShouldAmount(MXUtilsBigDecimal.BIG_DECIMAL_ZERO);
        checkoutData.setAllPayAmount(MXUtilsBigDecimal.BIG_DECIMAL_ZERO);
        checkoutData.setChangeAmount(MXUtilsBigDecimal.BIG_DECIMAL_ZERO);
        // 设置理由
        checkoutData.setDictReasonData(dictReasonData);
        checkoutData.setStaffAccountData(CateSerializableManager.getInstance().getCurStaffAccountData());
        //已经支付金额
        checkoutData.setPaidAmount(havePaid);
        checkoutData.setPayMember(payMember);
        // 如果选择重新支付
        if (chbRePay.isSelected()) {
            checkoutData.setTradeId(currOrderInfoDataList.get(0).getTradeId());
        }

        if (cateSM.getCurStaffAccountData().getPermissionList().contains("eat_checkout")) {
            goCheckout(checkoutData);
        } else {
            CateDialogHelper.showToastDialog("您没有该权限！", 1);
            CateDialogHelper
                    .showDialog(PermissionVerificationController.class)
                    .initData(currOrderInfoDataList.get(0).getModuleKey(), "eat_checkout", currOrderInfoDataList.get(0))
                    .setConfirmListener(new PermissionVerificationController.PermissionListener() {
                        @Override
                        public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData staffAuthorizationRecordsData) {
                            if (staffAccountData.getPermissionList().contains("eat_checkout")) {
                                goCheckout(checkoutData);
                            } else {
                                CateDialogHelper.showToastDialog("您没有该权限！", 1);
                            }
                        }
                    });
        }
    }

    /**
     * Applies a member, or clears it with null: sets payMember, writes member and level ids to
     * each order except those whose getOrderFrom is ORDER_FROM_ALIPAY or ORDER_FROM_WX, saves the
     * orders and reprices.
     */
    public void initMemberData(MemberInfoData memberInfoData, boolean isRefreshProductPrice) {
        // A lost card (status 3) is refused and leaves payMember as it was.
        if (memberInfoData != null && memberInfoData.getCardStatus() == ApplicationConfig.MEMBER_CARD_STATUS_REPORT_LOSS) {
            CateDialogHelper.showToastDialog("该会员卡已被挂失，如果拾获，请您归还", 1);
        } else {
            payMember = memberInfoData;
            for (OrderInfoData orderInfoData : currOrderInfoDataList) {
                if (orderInfoData.getOrderFrom() == ApplicationConfig.ORDER_FROM_ALIPAY ||
                        orderInfoData.getOrderFrom() == ApplicationConfig.ORDER_FROM_WX) {
                    continue;
                }
                orderInfoData.setMemberId(memberInfoData == null ? 0L : memberInfoData.getId());
                orderInfoData.setMemberLevelId(memberInfoData == null ? 0L : memberInfoData.getMemberLevelId());
            }
            db.getOrderInfoTable().update(currOrderInfoDataList);
            // 刷新优惠金额、应收
            aboutPrice();
        }
    }

    public boolean isTakeself() {
        return isTakeself;
    }

    public void setTakeself(boolean takeself) {
        isTakeself = takeself;
    }

    @FXML
    public void onBcak() {
        // Row prices changed by member and pay-type pricing are reset before leaving, as
        // onGonoOrder also does.
        CateAppManager.getInstance().getRestaurantWorker().productPriceDataReset(currOrderInfoDataList);
        CateAppManager.getInstance().go2MainPane();
    }

    @FXML
    public void onClick(ActionEvent btn) {
        // The keypad edits a copy of the input text and writes it back, except for methods whose
        // amount is not typed.
        keyboardValue = lfPayment.getTextField().getText().trim();
        Button button = (Button) btn.getSource();
        StringBuilder sb = new StringBuilder(keyboardValue);

        if (button == btnCheckout) {//结算
            onCheckout();
        } else if (button == btnDel) {//删除
            // Delete removes the last character; an empty field stays empty.
            if (keyboardValue.length() > 0)
                keyboardValue = keyboardValue.substring(0, keyboardValue.length() - 1);
        } else if (button == btnPoint) {//点
            // A point is appended even if one exists; onPayInputChanged then rejects 12.5. and
            // puts 12.5 back.
            keyboardValue = sb.append(".").toString();
        } else if (button == btnFull) {//全额
            // Full fills in the rest of the total for the current method.
            if (curPayModelData == null) {
                CateDialogHelper.showToastDialog("请选择一种支付方式", 1);
                return;
            }
            // Outside hybrid mode online and free methods take no typed amount, so Full does
            // nothing for them.
            if (!checkBoxPay.isSelected() &&
                    //此类支付方式不自动弹出全额
                    (curPayModelData.getPayType().equals("wx") ||
                            (curPayModelData.getPayType().equals("alipay") && cateSM.getCurSubbranchSettingData().getIsUseAlipay() == ApplicationConfig.IS_USE_ALIPAY_OPEN) ||
                            curPayModelData.getPayType().equals("member_wallet") ||
                            curPayModelData.getPayType().equals("credit") ||
                            curPayModelData.getPayType().equals("union_online") ||
                            curPayModelData.getPayType().equals("free"))) {
                return;
            }
            // Rest is shouldAmount minus havePaid and the other methods' amounts, floored at 0:
            // 120.00 due with {union: 50.00, cash: 20.00} and cash selected gives 70.00.
            BigDecimal otherPayAmount = havePaid;
            for (Map.Entry<String, BigDecimal> payData : paidDataMap.entrySet()) {
                if (!payData.getKey().equals(curPayModelData.getPayType()))
                    otherPayAmount = otherPayAmount.add(payData.getValue());
            }
            keyboardValue = shouldAmount.subtract(otherPayAmount).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ?
                    "0.00" : MXUtilsBigDecimal.bigDecimal2String_2(shouldAmount.subtract(otherPayAmount));//全额事件
        } else {
            // Any other key is a digit button whose text is appended, e.g. 1 then 2 gives 12.
            keyboardValue = sb.append(((Button) btn.getSource()).getText()).toString();
        }

        if (curPayModelData == null)
            return;
        // Checkout above still runs for these methods; only the text write-back is skipped.
        if (!checkBoxPay.isSelected() &&
                //此类支付方式、金额不做输入
                ((curPayModelData.getPayType().equals("alipay") && cateSM.getCurSubbranchSettingData().getIsUseAlipay() == ApplicationConfig.IS_USE_ALIPAY_OPEN) ||
                        curPayModelData.getPayType().equals("wx") ||
                        curPayModelData.getPayType().equals("member_wallet") ||
                        curPayModelData.getPayType().equals("credit") ||
                        curPayModelData.getPayType().equals("union_online") ||
                        curPayModelData.getPayType().equals("free"))) {
            return;
        }
        lfPayment.getTextField().setText(keyboardValue.trim());
    }

    @MXLimitMethod(value = "点击过于频繁", interval = 3000L, toast = 1)
    private void onCheckout() {
        // Nothing to settle: zero total, no refund and no items.
        if (shouldAmount.compareTo(MXUtilsBigDecimal.getBigDecimal("0.00")) == 0 && shouldRefund.compareTo(MXUtilsBigDecimal.getBigDecimal("0.00")) == 0 && count == 0) {
            CateDialogHelper.showToastDialog("当前没有菜品或应付金额为0，不能结账！", 1);
            return;
        }
        // An empty input with nothing taken yet is refused.
        if (allPayAmount.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0 && lfPayment.getTextField().getText().isEmpty()) {
            CateDialogHelper.showToastDialog("请输入支付金额", 1);
            return;
        }
        goCheckout();//结账
    }

    /**
     * Empties the input and paidDataMap, zeroes every listed method's amount and redraws the
     * cells.
     */
    private void clearPaymentDatas() {
        lfPayment.getTextField().clear();
        paidDataMap.clear();
        for (PayModelData data : payModelDatas) {
            data.setPayAmount(MXUtilsBigDecimal.BIG_DECIMAL_ZERO);
        }
        if (curPayModelData != null && curPayModelData.getPayAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
            paidDataMap.put(curPayModelData.getPayType(), curPayModelData.getPayAmount());
        }
        payFlowCellManager.refresh();
    }

    /**
     * Unlocks the amount input after an online payment locked it.
     */
    private void resetPayway() {
        lfPayment.getTextField().setEditable(true);
    }

    /**
     * Settles from the keypad. When repay is ticked and the earlier trade holds online payments
     * that will be refunded, a warning listing them must be confirmed; declining simply stops.
     */
    private void goCheckout() {
        // 退单判断是否有微信、支付宝支付
        boolean isRefund = false;
        StringBuilder sb = new StringBuilder();
        OrderTradeData orderTradeData = null;
        if (currOrderInfoDataList.get(0).getTradeId() != 0 &&
                (orderTradeData = CateAppManager
                        .getInstance()
                        .getCateTableManager()
                        .getOrderTradeTable()
                        .findDataById(currOrderInfoDataList.get(0).getTradeId())) != null) {
            ArrayList<OrderTradeDetailData> orderTradeDetailDatas = CateAppManager.getInstance().getCateTableManager().getOrderTradeDetailTable().findDataByTradeId(orderTradeData.getId());
            sb.append("系统会自动退款");
            for (OrderTradeDetailData data : orderTradeDetailDatas) {
                if (data.getPayType().equals("alipay") && !cateSM.isUnionPos()) {
                    isRefund = true;
                    sb.append(String.format("支付宝支付%s元", data.getAmount()));
                } else if (data.getPayType().equals("wx") && !cateSM.isUnionPos()) {
                    isRefund = true;
                    sb.append(String.format("微信支付%s元", data.getAmount()));
                } else if (data.getPayType().equals("member_wallet")) {
                    isRefund = true;
                    sb.append(String.format("会员钱包支付%s元", data.getAmount()));
                } else if (data.getPayType().equals("union_online")) {
                    isRefund = true;
                    sb.append(String.format("银联在线支付%s元", data.getAmount()));
                }

            }
            sb.append("（订单金额）！！");
        }
        if (chbRePay.isSelected() && isRefund) {
            CateDialogHelper
                    .showDialog(CheckoutRepayWarningController.class)
                    .setMessage("", sb.toString(), "", "", true, true, true)
                    .setCheckoutRepayWarningListener(new CheckoutRepayWarningController.CheckoutRepayWarningListener() {
                        @Override
                        public void onListener(boolean isConfirm) {
                            if (isConfirm) {
                                nextCheckout();
                            }
                        }
                    });
        } else {
            nextCheckout();
        }
    }

    // 结账处理
    private void nextCheckout() {
        // Checks amounts and confirms. Taken amounts below the total are refused. Change under 100
        // on a first checkout settles at once; larger change or any recheckout opens
        // CheckoutInfoConfirmController, which for a recheckout shows amounts net of havePaid with
        // the earlier trade's details and returns the pay model used for refunds.
        if (shouldAmount.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1) {
            CateDialogHelper.showToastDialog("整单折扣、点餐优惠设置不正确", 2);
        } else if (allPayAmount.compareTo(shouldAmount) == -1) {
            CateDialogHelper.showToastDialog(MXUtilsResources
                    .getDefaultResourceBundle()
                    .getString("dialog_input_amount_receivable_error"), 2);
        } else {
            // e.g. change of 17.50 on a new order settles directly, 150.00 asks for confirmation
            // first.
            if (changeAmount.compareTo(MXUtilsBigDecimal.getBigDecimal("100")) < 0 &&
                    currOrderInfoDataList.get(0).getTradeId() == 0) {
                checkout(null);
                //写出找零金额到客显
                CateAppManager.getInstance().getRestaurantWorker().writeCustomerDisplay(ApplicationConfig.CUSTOMER_DIAPLAY_CHANGE,
                        String.valueOf(MXUtilsBigDecimal.bigDecimalFloor_2(changeAmount)));
            } else {
                CheckoutInfoConfirmController controller
                        = CateDialogHelper.showDialog(CheckoutInfoConfirmController.class);

                if (currOrderInfoDataList.get(0).getTradeId() == 0) {
                    controller.setCheckoutConfirmInfo(shouldAmount, allPayAmount, changeAmount, paidDataMap, null, currOrderInfoDataList.get(0).getModuleKey());
                } else {
                    controller.setCheckoutConfirmInfo(shouldAmount.subtract(havePaid),
                            allPayAmount.subtract(havePaid),
                            changeAmount,
                            paidDataMap,
                            db.getOrderTradeDetailTable()
                                    .findDataByTradeId(currOrderInfoDataList.get(0).getTradeId()),
                            currOrderInfoDataList.get(0).getModuleKey());
                }

                controller.setCheckOutConfirmListener(new CheckoutInfoConfirmController.CheckOutConfirmListener() {
                    @Override
                    public void onListening(PayModelData data) {
                        checkout(data);
                        //写出找零金额到客显
                        CateAppManager.getInstance().getRestaurantWorker().writeCustomerDisplay(ApplicationConfig.CUSTOMER_DIAPLAY_CHANGE,
                                String.valueOf(MXUtilsBigDecimal.bigDecimalFloor_2(changeAmount)));

                    }
                });
            }
        }
    }

    /**
     * Builds the VoidCheckoutData for keypad payments. One detail per positive entry in
     * paidDataMap; outside hybrid mode change comes off each entry (100.00 cash with 17.50 change
     * records 82.50); no entries give one cash detail without an amount. A credit entry with a
     * debtor adds to the debtor and builds a credit record. A refund proceeds only with the pay
     * model from the confirm dialog; otherwise eat_checkout is required, directly or through
     * another account.
     */
    protected void checkout(PayModelData payModelData) {
        if (shouldAmount.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) != 0 || shouldRefund.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) != 0 || count != 0) {
            // The cash drawer opens when the setting is on and the staff may open it.
            if (CateXmlConfig.getUserConfig().getBoolean("switch_checkout_open_cash_box", false) &&
                    cateSM.getCurStaffAccountData().getPermissionList().contains("eat_open_cash_box")) {
                CateAppManager.getInstance().getCatePrinterManager().openCashBox();
            }

            ArrayList<OrderTradeDetailData> orderTradeDetailDatas = new ArrayList<>();
            CreditRecordData creditRecordData = null;
            if (paidDataMap.size() != 0) {
                for (Map.Entry<String, BigDecimal> payData : paidDataMap.entrySet()) {
                    if (payData.getValue().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                        OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
                        orderTradeDetailDatas.add(orderTradeDetailData);
                        orderTradeDetailData.setPayType(payData.getKey());
                        orderTradeDetailData.setCashType(ApplicationConfig.CASH_TYPE_CASHIER);
                        if (checkBoxPay.isSelected()) {
                            orderTradeDetailData.setAmount(payData.getValue());
                        } else {
                            orderTradeDetailData.setAmount(payData.getValue().subtract(changeAmount));
                        }
                        if (payData.getKey().equals("credit") && curCreditUser != null) {
                            curCreditUser.plusCreditPayAmount(payData.getValue());
                            db.getCreditUserTable().update(curCreditUser);
                            creditRecordData = new CreditRecordData();
                            creditRecordData.setCreditUserId(curCreditUser.getId());
                            creditRecordData.setIsPay(MixunTableData.TRUE);
                            creditRecordData.setAmount(payData.getValue());
                            creditRecordData.setSubbranchId(cateSM.getCurSubbranchData().getId());
                            creditRecordData.setRecordType(ApplicationConfig.RECORD_TYPE_CREDIT);
                        }
                    }
                }
            } else {
                OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
                orderTradeDetailDatas.add(orderTradeDetailData);
                orderTradeDetailData.setPayType("cash");
                orderTradeDetailData.setCashType(ApplicationConfig.CASH_TYPE_CASHIER);
            }
            VoidCheckoutData checkoutData = new VoidCheckoutData();
            if (remark != null && !remark.trim().isEmpty()) {
                currOrderInfoDataList.get(0).setRemark(remark);
            }
            currOrderInfoDataList.get(0).setServerAmount(serverAmount);
            checkoutData.setOrderInfoDatas(currOrderInfoDataList);
            checkoutData.setPayMember(payMember);
            if (payMember != null) {
                checkoutData.setMemberId(payMember.getId());
            }
            //已支付数据
            if (curPaidInfo != null) {
                // Partial online payments already made a trade, and it is reused so this checkout
                // completes it.
                OrderTradeData orderTradeData = db.getOrderTradeTable().findDataByIdIncludeDelete(curPaidInfo.getPaidTradeId());
                checkoutData.setOrderTradeData(orderTradeData);
            }
            checkoutData.setCouponType(1);
            checkoutData.setCurDiscount(curDiscount.multiply(curMemberDiscount).multiply(curCardDiscount).setScale(0, RoundingMode.HALF_UP));
            checkoutData.setTradeDetailDatas(orderTradeDetailDatas);
            checkoutData.setCreditRecordData(creditRecordData);

            checkoutData.setAllAmount(allAmount);
            checkoutData.setDiscountPrivilege(discountPrivilege);
            checkoutData.setCouponPrivilege(couponPrivilege.add(cardCouponPrivilege));
            checkoutData.setMaLingPrivilege(maLingPrivilege.add(roundAmount));
            checkoutData.setShouldAmount(shouldAmount);
            checkoutData.setAllPayAmount(allPayAmount);
            checkoutData.setChangeAmount(changeAmount);
            checkoutData.setStaffAccountData(cateSM.getCurStaffAccountData());
            checkoutData.setPaidAmount(havePaid);

            if (chbRePay.isSelected()) {
                checkoutData.setTradeId(currOrderInfoDataList.get(0).getTradeId());
            }

            // 有应退金额时按退款结账
            if (shouldRefund.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) < 0) {
                // With payModelData null the refund stops here without a message.
                checkoutData.setRefundAmount(shouldRefund);
                if (payModelData != null) {
                    checkoutData.setPayModelData(payModelData);
                    goCheckout(checkoutData);
                }
            } else {
                if (cateSM.getCurStaffAccountData().getPermissionList().contains("eat_checkout")) {
                    goCheckout(checkoutData);
                } else {
                    CateDialogHelper.showToastDialog("您没有该权限！", 1);
                    CateDialogHelper.showDialog(PermissionVerificationController.class).
                            initData(currOrderInfoDataList.get(0).getModuleKey(), "eat_checkout", currOrderInfoDataList.get(0)).
                            setConfirmListener(new PermissionVerificationController.PermissionListener() {

                                @Override
                                public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData recordsData) {
                                    if (staffAccountData.getPermissionList().contains("eat_checkout")) {
                                        goCheckout(checkoutData);
                                    } else {
                                        CateDialogHelper.showToastDialog("您没有该权限！", 1);
                                    }
                                }
                            });
                }
            }
        }
    }

    /**
     * Picks a printer first when switch_choose_printer is on and passes its IP; otherwise the IP
     * is empty.
     */
    private void goCheckout(VoidCheckoutData checkoutData) {
        if (CateXmlConfig.getUserConfig().getBoolean("switch_choose_printer", false)) {
            CateDialogHelper.showDialog(ChoosePrinterDeviceController.class).setPrinterDeviceSelectListener(printerData -> checkoutWithIp(checkoutData, printerData.getIp()));
        } else {
            checkoutWithIp(checkoutData, "");
        }
    }

    /**
     * A union entry on a union POS is first charged on the card terminal through
     * FastMoneyPayController, and only its listener goes on to pay; without a configured port it
     * stops with a toast.
     */
    @MXRunOnFx
    private void checkoutWithIp(VoidCheckoutData checkoutData, String ip) {
        if (cateSM.isUnionPos() && paidDataMap.containsKey("union")) {
            if (CateXmlConfig.getUserConfig().getString("union_type_kuai_qian_com", "").isEmpty()) {
                CateDialogHelper.showToastDialog("请先往堂食设置端口再进行刷卡!", 2);
                return;
            }
            CateDialogHelper.showDialog(FastMoneyPayController.class).payment(paidDataMap.get("union")).setFastMoneyPayListener((result, respInfoData) -> {
                // The card payment is recorded as a union record before the order is paid.
                UnionRecordData unionRecordData = new UnionRecordData();
                unionRecordData.setPayType("union");
                unionRecordData.setOrderId(currOrderInfoDataList.get(0).getId());
                unionRecordData.setAmount(paidDataMap.get("union"));
                unionRecordData.setResult(result);
                unionRecordData.setIsPay(1);
                unionRecordData.setPhoneType("kuaiqian");
                unionRecordData.setFromType("pc_server");
                unionRecordData.setVoucher(respInfoData.getTrace());
                CateAppManager.getInstance().getCateTableManager().getUnionRecordTable().addData(unionRecordData);
                cateSM.getUnionRecordHashMap().put("union", unionRecordData);
                pay(checkoutData, ip);
            });
            return;
        }

        pay(checkoutData, ip);
    }

    /**
     * Closes the order through the restaurant worker: checkOut for self-take and for the
     * table-based setup, fastCheckout for online method 2. A null from checkOut means the order
     * was already closed, and afterCheckout runs in every case.
     */
    @MXRunOnCache
    final void pay(VoidCheckoutData checkoutData, String ip) {
        if (currOrderInfoDataList.get(0).getModuleKey().equals("selfTake")) { //自取
            if (CateAppManager.getInstance().getRestaurantWorker().checkOut(checkoutData, true, ip, true) == null) {
                CateDialogHelper.showToastDialog("当前订单已经结账了", 1);
            }
        } else { //非自取
            if (cateSM.getCurSubbranchSettingData().getOnlineMethod() == 2) { //在线做法,直接结账
                CateAppManager.getInstance().getRestaurantWorker().fastCheckout(checkoutData, ip, true, true, true, true);
            } else { //离线做法
                if (CateAppManager.getInstance().getRestaurantWorker().checkOut(checkoutData, true, ip, true) == null) {
                    CateDialogHelper.showToastDialog("当前订单已经结账了", 1);
                }
            }
        }

        afterCheckout();
    }

    /**
     * Clears the session's current order, table and coupons, then opens the order pane for eat-in
     * under online method 2 when switch_goto_order_dish is on, or the main pane otherwise.
     */
    @MXRunOnFx
    private void afterCheckout() {
        cateSM.setCurrOrderInfoData(null);
        cateSM.setCurSubbranchTableId(0L);
        cateSM.setCurCouponsData(null);
        cateSM.getCurOrderInfoDatas().clear();
        if (currOrderInfoDataList.get(0) != null && currOrderInfoDataList.get(0).getModuleKey().equals("eatIn") && CateSerializableManager.getInstance().getCurSubbranchSettingData().getOnlineMethod() == 2 && CateXmlConfig.getUserConfig().getBoolean("switch_goto_order_dish", false)) {
            CateAppManager.getInstance().initRootPaneByFxmlName(OrderPaneController.PANE_NAME);
            MXController.getController(OrderPaneController.class).orderType("eatIn");
        } else {
            CateAppManager.getInstance().go2MainPane();
        }
    }

    /**
     * Records a finished partial payment in hybrid mode: stores it, copies amounts onto the cells,
     * sets the member and reprices. For wx, alipay with its setting open, member_wallet and
     * union_online it also locks hybrid mode (and repay on a recheckout) and saves trade id,
     * terminal record id and amount in curPaidInfo as JSON on the first order for showData to
     * restore; credit stays in memory. It ends by moving the selection off the online method.
     */
    public void addPayType(String payType, BigDecimal payAmount, MemberInfoData member, long paidTradeId, long unionRecordId) {
        paidDataMap.put(payType, payAmount);
        for (PayModelData data : payModelDatas) {
            if (payModelDatas != null) {
                for (Map.Entry<String, BigDecimal> payModelData : paidDataMap.entrySet()) {
                    if (data.getPayType().equals(payModelData.getKey())) {
                        data.setPayAmount(payModelData.getValue());
                    }
                }
            }
        }
        // The member argument replaces payMember even when null.
        payMember = member;
        aboutPrice();
        if (payType.equals("wx")) {
            if (curPaidInfo == null) {
                curPaidInfo = new PaidInfoData();
            }
            checkBoxPay.setDisable(true);
            if (currOrderInfoDataList.get(0).getTradeId() != 0) {
                chbRePay.setDisable(true);
            }
            curPaidInfo.setWxPaidAmount(payAmount);
            curPaidInfo.setPaidTradeId(paidTradeId);
            curPaidInfo.setUnionRecordId(unionRecordId);
            currOrderInfoDataList.get(0).setPaidInfo(JSON.toJSONString(curPaidInfo));
            db.getOrderInfoTable().update(currOrderInfoDataList.get(0));
        }
        if (payType.equals("alipay") && cateSM.getCurSubbranchSettingData().getIsUseAlipay() == ApplicationConfig.IS_USE_ALIPAY_OPEN) {
            if (curPaidInfo == null) {
                curPaidInfo = new PaidInfoData();
            }
            checkBoxPay.setDisable(true);
            if (currOrderInfoDataList.get(0).getTradeId() != 0) {
                chbRePay.setDisable(true);
            }
            curPaidInfo.setAliPaidAmount(payAmount);
            curPaidInfo.setPaidTradeId(paidTradeId);
            curPaidInfo.setUnionRecordId(unionRecordId);
            currOrderInfoDataList.get(0).setPaidInfo(JSON.toJSONString(curPaidInfo));
            db.getOrderInfoTable().update(currOrderInfoDataList.get(0));
        }
        if (payType.equals("member_wallet")) {
            if (curPaidInfo == null) {
                curPaidInfo = new PaidInfoData();
            }
            checkBoxPay.setDisable(true);
            if (currOrderInfoDataList.get(0).getTradeId() != 0) {
                chbRePay.setDisable(true);
            }
            curPaidInfo.setMember(member);
            curPaidInfo.setWalletPaidAmount(payAmount);
            curPaidInfo.setPaidTradeId(paidTradeId);
            curPaidInfo.setUnionRecordId(unionRecordId);
            currOrderInfoDataList.get(0).setPaidInfo(JSON.toJSONString(curPaidInfo));
            db.getOrderInfoTable().update(currOrderInfoDataList.get(0));
        }
        if (payType.equals("union_online")) {
            if (curPaidInfo == null) {
                curPaidInfo = new PaidInfoData();
            }
            checkBoxPay.setDisable(true);
            if (currOrderInfoDataList.get(0).getTradeId() != 0) {
                chbRePay.setDisable(true);
            }
            curPaidInfo.setUnionPaidAmount(payAmount);
            curPaidInfo.setPaidTradeId(paidTradeId);
            curPaidInfo.setUnionRecordId(unionRecordId);
            currOrderInfoDataList.get(0).setPaidInfo(JSON.toJSONString(curPaidInfo));
            db.getOrderInfoTable().update(currOrderInfoDataList.get(0));
        }
        selectOLdPayModel();
    }

    /**
     * Starts a credit payment when there is anything to settle: opens the drawer if allowed,
     * clears other entries outside hybrid mode, reprices and passes the typed amount in hybrid
     * mode or the whole remaining due.
     */
    private void creditCheckout(CreditUserData creditUser) {
        if (shouldAmount.compareTo(MXUtilsBigDecimal.getBigDecimal("0.00")) != 0 || shouldRefund.compareTo(MXUtilsBigDecimal.getBigDecimal("0.00")) != 0 || count != 0) {
            if (CateXmlConfig.getUserConfig().getBoolean("switch_checkout_open_cash_box", false) &&
                    cateSM.getCurStaffAccountData().getPermissionList().contains("eat_open_cash_box")) {
                CateAppManager.getInstance().getCatePrinterManager().openCashBox();
            }
            isHybridPay(checkBoxPay.isSelected());
            aboutPrice();
            if (checkBoxPay.isSelected()) {
                onCreditPayWithAmount(creditUser, MXUtilsBigDecimal.getBigDecimal(lfPayment.getTextField().getText().trim()), true);
            } else {
                onCreditPayWithAmount(creditUser, shouldAmount.subtract(havePaid), false);
            }
        }
    }

    /**
     * In hybrid mode credit becomes one more entry and checkout later adds it to curCreditUser.
     * Otherwise the debtor is charged now, a credit record is built and the order is checked out
     * with credit as its only detail.
     */
    protected void onCreditPayWithAmount(CreditUserData creditUser, BigDecimal payAmount, boolean isHybirdPay) {
        if (isHybirdPay) {
            addPayType("credit", payAmount, payMember, 0, 0);
        } else {
            ArrayList<OrderTradeDetailData> orderTradeDetailDatas = new ArrayList<>();
            OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
            orderTradeDetailData.setPayType("credit");
            orderTradeDetailData.setAmount(payAmount);
            orderTradeDetailDatas.add(orderTradeDetailData);
            // The debtor's total is raised and saved here, before the checkout record is built.
            creditUser.plusCreditPayAmount(payAmount);
            db.getCreditUserTable().update(creditUser);
            CreditRecordData creditRecordData = new CreditRecordData();
            creditRecordData.setCreditUserId(creditUser.getId());
            creditRecordData.setIsPay(MixunTableData.TRUE);
            creditRecordData.setAmount(payAmount);
            creditRecordData.setSubbranchId(cateSM.getCurSubbranchData().getId());
            creditRecordData.setRecordType(ApplicationConfig.RECORD_TYPE_CREDIT);

            VoidCheckoutData checkoutData = new VoidCheckoutData();
            checkoutData.setCreditRecordData(creditRecordData);
            if (remark != null && !remark.trim().isEmpty()) {
                currOrderInfoDataList.get(0).setRemark(remark);
            }
            currOrderInfoDataList.get(0).setServerAmount(serverAmount);
            checkoutData.setOrderInfoDatas(currOrderInfoDataList);
            checkoutData.setCouponType(1);
            checkoutData.setCurDiscount(curDiscount.multiply(curMemberDiscount).multiply(curCardDiscount).setScale(0, RoundingMode.HALF_UP));
            checkoutData.setTradeDetailDatas(orderTradeDetailDatas);
            checkoutData.setPayMember(payMember);

            checkoutData.setAllAmount(allAmount);
            checkoutData.setDiscountPrivilege(discountPrivilege);
            checkoutData.setCouponPrivilege(couponPrivilege.add(cardCouponPrivilege));
            checkoutData.setMaLingPrivilege(maLingPrivilege.add(roundAmount));
            checkoutData.setShouldAmount(payAmount);
            checkoutData.setStaffAccountData(cateSM.getCurStaffAccountData());
            checkoutData.setPaidAmount(havePaid);

            if (chbRePay.isSelected()) {
                checkoutData.setTradeId(currOrderInfoDataList.get(0).getTradeId());
            }

            // 有应退金额时先确认结账信息
            if (shouldRefund.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) < 0) {
                // A pending refund goes through the confirm dialog, which supplies the pay model
                // for the refund.
                checkoutData.setRefundAmount(shouldRefund);
                CateDialogHelper.showDialog(CheckoutInfoConfirmController.class).setCheckoutConfirmInfo(shouldAmount.subtract(havePaid),
                        allPayAmount.subtract(havePaid), changeAmount, paidDataMap, db.getOrderTradeDetailTable().
                                findDataByTradeId(currOrderInfoDataList.get(0).getTradeId()), currOrderInfoDataList.get(0).getModuleKey()).
                        setCheckOutConfirmListener(new CheckoutInfoConfirmController.CheckOutConfirmListener() {

                            @Override
                            public void onListening(PayModelData payModelData) {
                                checkoutData.setPayModelData(payModelData);
                                goCheckout(checkoutData);
                            }
                        });

            } else {
                if (cateSM.getCurStaffAccountData().getPermissionList().contains("eat_checkout")) {
                    goCheckout(checkoutData);
                } else {
                    CateDialogHelper.showToastDialog("您没有该权限！", 1);
                    CateDialogHelper.showDialog(PermissionVerificationController.class).
                            initData(currOrderInfoDataList.get(0).getModuleKey(), "eat_checkout", currOrderInfoDataList.get(0)).
                            setConfirmListener(new PermissionVerificationController.PermissionListener() {

                                @Override
                                public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData recordsData) {
                                    if (staffAccountData.getPermissionList().contains("eat_checkout")) {
                                        goCheckout(checkoutData);
                                    } else {
                                        CateDialogHelper.showToastDialog("您没有该权限！", 1);
                                    }
                                }
                            });
                }
            }
        }
    }

	/**
	 * Reloads and redraws coupons after the coupon table changes.
	 */
	private void refreshCouponData() {
		couponDatas = db.getCouponTable().getDataByFastFood();
		Collections.sort(couponDatas);
		showCouponData();
	}

	/**
	 * Shows the coupon panel only when coupons exist. The page size depends on whether the paid
	 * box is visible, each coupon gets its use count on the first order, and the current page is
	 * kept when it still exists after reloading.
	 */
	private void showCouponData() {
		int curPage = couponCellManager.getCurPage();
		// The clear button appears once paper coupons exist on the order.
		btnCleaPaperCoupon.setVisible(currOrderInfoDataList.get(0).getCouponsData() != null);
		if (couponDatas.size() > 0) {
			vbCoupons.getStyleClass().clear();

			if (vboxPaidInfo.isVisible()) {
				vbCoupons.getStyleClass().add("vb-coupons-one");
				couponCellManager.setPageSize(maxShowCountOne);
			} else {
				vbCoupons.getStyleClass().add("vb-coupons-two");
				couponCellManager.setPageSize(maxShowCountTwo);
			}

			for (CouponData data : couponDatas) {
				int useCount = currOrderInfoDataList.get(0).getUsedCouponCountById(data.getId());
				if (useCount > 0) {
					data.setSelected(true);
					data.setUseCount(useCount);
				} else {
					data.setSelected(false);
					data.setUseCount(0);
				}
			}

			couponCellManager.initDatas(couponDatas);
			if (curPage <= couponCellManager.getPageCount()) {
				couponCellManager.setCurPage(curPage);
			}
			couponPageController.init();
			vbCoupons.setVisible(true);
			vbCoupons.setManaged(true);
		} else {
			vbCoupons.setVisible(false);
			vbCoupons.setManaged(false);
		}
	}

	/**
	 * Drops coupons and selections when the pane hides; onStartRepeat rebuilds them when the
	 * session flags a refresh.
	 */
	@Override
	public void onHide() {
		couponCellManager.clear();
		couponDatas.clear();
		curPayModelData = null;
		curPayModelDataTemp = null;
		listViewProduct.getItems().clear();
		super.onHide();
	}



	/**
	 * Manual discount and coupon dialog: applying it clears manual rounding, replaces curDiscount
	 * and couponPrivilege and reprices. A discount of 0 is taken as none (100) with a toast.
	 */
	@FXML
	public void onConponDiscount() {
		CateDialogHelper
		.showDialog(CheckoutDiscountCouponController.class)
		.showCouponDiscount(couponPrivilege, curDiscount, currOrderInfoDataList.get(0))
		.setCheckoutDiscountCouponControllerListener(new CheckoutDiscountCouponController.CheckoutDiscountCouponControllerListener() {
			@Override
			public void onConfirm(BigDecimal coupon, BigDecimal discount) {
				maLingPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
				//折扣为0时恢复为100并提示
				curDiscount = discount;
				if (curDiscount.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0) {
					curDiscount = MXUtilsBigDecimal.getBigDecimal("100");
					CateDialogHelper.showToastDialog(rb.getString("dialog_input_discount_error"), 2);
				}

				couponPrivilege = coupon;
				aboutPrice();
			}
		});
	}

	/**
	 * Manual rounding takes the fraction of the current total: 57.80 gives 0.80 and the next total
	 * is 57.00. With accuracy type 00 a second press finds remainder 0.00 and so restores 57.80.
	 * Needs eat_order_zero or another account's approval.
	 */
	@FXML
	public void onMoLing() {
		if (cateSM.getCurStaffAccountData().getPermissionList().contains("eat_order_zero")) {
			maLingPrivilege = shouldAmount.remainder(MXUtilsBigDecimal.getBigDecimal("1"));
			aboutPrice();
		} else {
			CateDialogHelper
					.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_moling_permission_denied"), 2);
			CateDialogHelper.showDialog(PermissionVerificationController.class)
					.initData(currOrderInfoDataList.get(0).getModuleKey(), "eat_order_zero", currOrderInfoDataList.get(0))
					.setConfirmListener(new PermissionVerificationController.PermissionListener() {
						@Override
						public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData recordsData) {
							if (staffAccountData.getPermissionList().contains("eat_order_zero")) {
								maLingPrivilege = shouldAmount.remainder(MXUtilsBigDecimal.getBigDecimal("1"));
								aboutPrice();
							} else {
								CateDialogHelper
										.showToastDialog(rb.getString("dialog_moling_permission_denied"), 2);
							}
						}
					});
		}
	}

	/**
	 * Scans a card coupon and asks the server for its info. Nothing is sent when the server is
	 * disconnected; text with Chinese characters shows a hint to switch the input method; an
	 * all-digit code is sent as couponNum and anything else as couponQrcode.
	 */
	@FXML
	public void onVerifyCoupon() {
		CateDialogHelper
		.showDialog(ScanCodeFindCardController.class)
		.setScanSuccessLintener(new ScanCodeFindCardController.ScanLintener() {
			@Override
			public void onScanListener(String s, boolean isSuccess) {
				if (s == null) {
					return;
				}
				if (isSuccess)  {
					if (CateAppManager.getInstance().getRestaurantWorker().isServerDisconnected()) {
						return;
					}
					if (isContainChinese(s)) {
						Platform.runLater(new Runnable() {
							@Override
							public void run() {
								CateDialogHelper.showWaringDialog("由于扫码设备在中文输入法下无法扫码，请切换成英文输入法再进行扫码");
							}
						});
					} else {
						HashMap<String, String> stringStringHashMap = new HashMap<>();
						if (s.matches("[0-9]*")) {
							stringStringHashMap.put("couponNum", s);
						} else {
							stringStringHashMap.put("couponQrcode", s);
						}
						MixunSocketMain.getInstance().getClient("server")
								.getWorker().writeJsonData(new MixunSocketData().setAction(SocketAction4Internet.ACTION_GET_CARD_INFO)
										.setData(stringStringHashMap));
					}
				}
			}
		});
	}

	/**
	 * 判断字符串中是否包含中文
	 * @param str 待校验字符串
	 * @return 是否包含中文
	 * @warn 不能校验是否为中文标点符号
	 */
	private boolean isContainChinese(String str) {
		Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
		Matcher m = p.matcher(str);
		if (m.find()) {
			return true;
		}
		return false;
	}

	/**
	 * Applies another copy of an already selected paper coupon without a dialog: a cash coupon
	 * adds its amount to the list and cardCouponPrivilege, a discount coupon adds its rate for
	 * aboutPrice to compound, and other types only count as used.
	 */
	public void plusCoupon(CouponData couponData) {
		CouponsData couponsData;
		if (currOrderInfoDataList.get(0).getCouponsData() == null) {
			couponsData = new CouponsData();
			currOrderInfoDataList.get(0).setCouponsData(couponsData);
		} else {
			couponsData = currOrderInfoDataList.get(0).getCouponsData();
		}

		switch (couponData.getCardType()) {
			case "CASH": //现金券
				couponsData.getCouponList().add(couponData.getCashAmount());
				cardCouponPrivilege = cardCouponPrivilege.add(couponData.getCashAmount());
				aboutPrice();
				break;
			case "DISCOUNT": //折扣券
				couponsData.getDiscountList().add(couponData.getDiscount());
				break;
		}
		aboutPrice();
		currOrderInfoDataList.get(0).getUsedCouponIdList().add(couponData.getId());
		showCouponData();
	}

	/**
	 * Applies a card coupon found by a scan. A cash coupon with a product limit must match a row
	 * in orderDetailDatas, the list of the selected tab. After the verify dialog confirms, a
	 * verification request goes to the server and the coupon is stored in the first order's card
	 * info JSON; cash and discount coupons clear manual rounding and reprice, a gift adds a saved
	 * row. The order is then saved without upload.
	 */
	public void initCardInfo(CardInfoData couponData, MemberInfoData memberData) {
		boolean canVerify = false;
			if (couponData.getCardType().equals("CASH")) {
				//现金券的话需要查看是否有限定的商品
				if (!couponData.getLimitProduct().isEmpty()) {
					List<Long> limitIdList = JSON.parseArray(couponData.getLimitProduct(), Long.class);
					for (OrderDetailData detailData : orderDetailDatas) {
						if (limitIdList.contains(detailData.getProductId())) {
							canVerify = true;
							break;
						}
					}
				} else {
					canVerify = true;
				}
			} else {
				canVerify = true;
			}

		if (canVerify) {
			CateDialogHelper.showDialog(VerifyCouponsController.class)
					.initData(currOrderInfoDataList.get(0).getModuleKey(), shouldAmount.add(cardCouponPrivilege), couponData,
							memberData, !currOrderInfoDataList.get(0).getCouponCardInfo().isEmpty(), null)
					.setVerifyConfirmListener(new VerifyCouponsController.VerifyConfirmListener() {
						@Override
						public void onVerifyConfirm(BigDecimal couponAmount, BigDecimal discount, ProductData productData) {
							HashMap<String, String> hashMap = new HashMap<>();
							hashMap.put("couponeRelationId", String.valueOf(couponData.getCouponRelationId()));
							hashMap.put("orderId", String.valueOf(currOrderInfoDataList.get(0).getId()));
							hashMap.put("memberId", String.valueOf(couponData.getMemberId()));
							MixunSocketMain.getInstance().getClient("server")
									.getWorker().writeJsonData(new MixunSocketData().setData(hashMap)
											.setAction(SocketAction4Internet.ACTION_VERIFY_CARD));

							// Card coupons accumulate in the JSON string; a null parse result
							// starts a new CouponsData.
							CouponsData couponsData = JSON.parseObject(currOrderInfoDataList.get(0).getCouponCardInfo(), CouponsData.class);
							if (couponsData == null) {
								couponsData = new CouponsData();
							}
								if (couponAmount != null) {
									maLingPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
									couponsData.getCouponList().add(couponAmount);
									currOrderInfoDataList.get(0).setCouponCardInfo(JSON.toJSONString(couponsData));
									cardCouponPrivilege = cardCouponPrivilege.add(couponAmount);
									aboutPrice();
								}
								if (discount != null) {
									maLingPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
									couponsData.getDiscountList().add(discount);
									currOrderInfoDataList.get(0).setCouponCardInfo(JSON.toJSONString(couponsData));
									aboutPrice();
								}
								if (productData != null) {
									couponsData.getGiftIdList().add(productData.getId());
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
										OrderDetailData giveOrderDetailData  = CateAppManager.getInstance().getRestaurantWorker()
												.createOrderDetailDataByProduct(productData, "eatIn", 1);
										if (giveOrderDetailData.getIsPackage() == MixunTableData.TRUE) {
											CateDialogHelper.showDialog(PackageManageController.class)
													.setPackageManageListener(new PackageManageController.PackageManageListener() {
														@Override
														public void onConfrim() {
															afterCreateOrderDetail(giveOrderDetailData, productData);
														}
													}).setProductDetails(giveOrderDetailData, true);
										} else {
											afterCreateOrderDetail(giveOrderDetailData, productData);
										}
									}
									currOrderInfoDataList.get(0).setCouponCardInfo(JSON.toJSONString(couponsData));
								}

							db.getOrderInfoTable().updateNotUpload(currOrderInfoDataList.get(0));
						}

						// Unlike the paper coupon gift, this row is saved to the detail table and
						// added to the first order's rows; showData then reloads the rows from the
						// table, and in the table-based setup the row is printed.
						private BigDecimal afterCreateOrderDetail(OrderDetailData giveOrderDetailData, ProductData productData) {
							giveOrderDetailData.setBaseDiscount(MXUtilsBigDecimal.getBigDecimal("1"));
							giveOrderDetailData.setBaseCoupon(giveOrderDetailData.getAmountWithoutPrivilege());
							giveOrderDetailData.setCouponType(2);
							giveOrderDetailData.setPrintCount(1);
							giveOrderDetailData.setOrderId(currOrderInfoDataList.get(0).getId());
							db.getOrderDetailTable().addData(giveOrderDetailData);
							currOrderInfoDataList.get(0).getOrderDetailDatas().add(giveOrderDetailData);
							showData();
							if (cateSM.getCurSubbranchSettingData().getOnlineMethod() == 1) {
								CateAppManager.getInstance().getCatePrinterManager().printOrder(currOrderInfoDataList.get(0), giveOrderDetailData,
										true);
							}
							return giveOrderDetailData.getBaseCoupon();
						}
					});
		} else {
			CateDialogHelper.showToastDialog("当前订单菜品不满足使用现金券的条件", 2);
		}
	}

	/**
	 * Product returns need eat_product_cancel or another account's approval.
	 */
	@FXML
	public void onFoodBack() {
		if (CateSerializableManager.getInstance().getCurStaffAccountData().getPermissionList().contains("eat_product_cancel")) {
			cancelDish();
		} else {
			CateDialogHelper.showToastDialog("您没有退菜权限！", 1);
			CateDialogHelper.showDialog(PermissionVerificationController.class)
					.initData(currOrderInfoDataList.get(0).getModuleKey(), "eat_product_cancel", currOrderInfoDataList.get(0))
					.setConfirmListener(new PermissionVerificationController.PermissionListener() {
						@Override
						public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData recordsData) {
							if (staffAccountData.getPermissionList().contains("eat_product_cancel")) {
								cancelDish();
							} else {
								CateDialogHelper.showToastDialog("您没有退菜权限！", 1);
							}
						}
					});
		}
	}

	/**
	 * Collects rows with a positive count, clears privileges on rows that are not hand-changed and
	 * not coupon gifts, and opens ProductReturnController. On confirm, rows with apply-cancel
	 * counts are returned; a self-take order with every row fully applied is canceled as a whole,
	 * otherwise mainCancelProduct returns them and the screen reloads.
	 */
	private void cancelDish() {
		//支持部分退菜；自取订单的菜品全部退完时整单取消
		ArrayList<OrderDetailData> detailDataList = new ArrayList<>();
		currOrderInfoDataList.forEach(new Consumer<OrderInfoData>() {
			@Override
			public void accept(OrderInfoData orderInfoData) {
				if(orderInfoData == null || orderInfoData.getOrderDetailDatas() == null){
					return;
				}
				for (OrderDetailData orderDetailData : orderInfoData.getOrderDetailDatas()) {
					if (orderDetailData != null && orderDetailData.getCount() > 0) {
						// These resets act on the in-memory rows before the dialog opens.
						if (orderDetailData.getIsHandChanged() == MixunTableData.FALSE && orderDetailData.getCouponType() != 2) {
							//让利归零
							orderDetailData.setBaseCoupon(MXUtilsBigDecimal.BIG_DECIMAL_ZERO);
							//折扣改成无折扣
							orderDetailData.setBaseDiscount(MXUtilsBigDecimal.getBigDecimal("1"));
							//还原折后单价
							orderDetailData.setTruePrice(orderDetailData.getAmountWithPrivilege());
							//重新计算计算实际的总价
							orderDetailData.setTrueAmount();
						}
						detailDataList.add(orderDetailData);
					}
				}

			}
		});
		if (detailDataList.size() > 0) {
			cateSM.setActionCode(ApplicationConfig.ACTION_CODE_CANCEL);
			CateDialogHelper
					.showDialog(ProductReturnController.class)
					.initOrderDetail(detailDataList, currOrderInfoDataList.get(0).getModuleKey())
					.setProductReturnListenner(new ProductReturnController.ProductReturnListenner() {
						@Override
						public void onConfirm() {
							boolean allReturn = true;//是否所有菜品都已全部退完
							ArrayList<OrderDetailData> cancelDetailDataList = new ArrayList<>();
							for (OrderDetailData orderDetailData : detailDataList) {
								if (orderDetailData.getApplyCancelCount() > 0) {
									cancelDetailDataList.add(orderDetailData);
								}

								// A row keeping some count means not everything is returned, e.g.
								// count 3 with 2 applied.
								if (orderDetailData.getCount() > orderDetailData.getApplyCancelCount()) {
									allReturn = false;
								}
							}
							if (cancelDetailDataList.size() > 0) {
								if (allReturn && currOrderInfoDataList.get(0).getModuleKey().equals("selfTake")) {
									// Whole-order cancel clears the applied counts first, then
									// cancels, syncs and returns to the main pane.
									for (OrderDetailData orderDetailData : detailDataList) {
										if (orderDetailData.getApplyCancelCount() > 0) {
											orderDetailData.setApplyCancelCount(0);
										}
									}
									CateAppManager.getInstance().getRestaurantWorker().cancelOrder(currOrderInfoDataList.get(0),
											cateSM.getCurStaffAccountData());
									//同步更新数据
									CateAppManager.getInstance().syncCurrentControl();
									CateAppManager.getInstance().go2MainPane();
								} else {
									CateAppManager.getInstance().getRestaurantWorker()
											.mainCancelProduct(currOrderInfoDataList, cancelDetailDataList, "", true);
									showData();
									CateDialogHelper.showToastDialog("退单成功", 1);
								}
							}
						}
					}
					);
		} else {
			CateDialogHelper.showToastDialog("当前没有可退菜品", 1);
		}
	}


    /**
     * 预结账事件
     */
    @FXML
    public void onPreCheckout() {

        // Pre-checkout exists only for eat-in orders with no trade yet.
        if (!currOrderInfoDataList.get(0).getModuleKey().equals("eatIn")) {
            CateDialogHelper.showToastDialog("该订单不能进行预结账！", 1);
            return;
        }
        if (currOrderInfoDataList.get(0).getTradeId() != 0L) {
            CateDialogHelper.showToastDialog("该订单不能进行预结账！", 1);
            return;
        }
        if(isContains(cateSM.getCurStaffAccountData().getPermissionList(), "eat_pre_order")) {
            //添加权限判断
            preCheckout();
        } else {
            //提示
            CateDialogHelper.showToastDialog("您没有该权限！", 1);
            //打开权限
            CateDialogHelper.showDialog(PermissionVerificationController.class).initData(currOrderInfoDataList.get(0).getModuleKey(), "eat_pre_order", currOrderInfoDataList.get(0)).setConfirmListener(new PermissionVerificationController.PermissionListener() {
                @Override
                public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData recordsData) {
                    //验证权限
                    if (isContains(staffAccountData.getPermissionList(), "eat_pre_order")) {
                        preCheckout();
                    } else {
                        CateDialogHelper.showToastDialog("您没有该权限！", 1);
                    }
                }
            });
        }
    }

    /**
     * Exact match against the comma-separated permission list: eat_pre_order is found in
     * a,eat_pre_order,b.
     */
    private boolean isContains(String permissionList, String permission) {
        String[] list = permissionList.split(",");
        for (String s : list) {
            if (s.equals(permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * After confirmation, marks the table as pre-checked-out, saves discount percent, manual
     * coupon and manual rounding as strings on the first order for showData to read back, prints
     * the slip from a shallow copy of the list, flags a refresh and saves the table; it goes to
     * the main pane unless switch_pre_checkout_go_2_main is set.
     */
    protected void preCheckout() {
        final PreCheckOutConfirmController preCheckOutConfirmController = CateDialogHelper.showDialog(PreCheckOutConfirmController.class);
        preCheckOutConfirmController.setPreCheckOutConfirmListener(new PreCheckOutConfirmController.PreCheckOutConfirmListener() {
            @Override
            public void onListening() {
                if (currOrderInfoDataList != null) {
                    //预结账则打上标记
                    if (currOrderInfoDataList.get(0).getTableId() != 0L) {
                        // The table id must be present in getSubbranchTableDataMap here.
                        cateSM.getSubbranchTableDataMap().get(currOrderInfoDataList.get(0).getTableId()).setHasPreCheckout(MixunTableData.TRUE);
                    }

                    //保存之前的优惠金额
                    currOrderInfoDataList.get(0).setCheckoutCoupon(MXUtilsBigDecimal.bigDecimal2String_2(couponPrivilege));
                    currOrderInfoDataList.get(0).setCheckoutDiscount(MXUtilsBigDecimal.bigDecimal2String_2(curDiscount));
                    currOrderInfoDataList.get(0).setCheckoutZeroAmount(maLingPrivilege.equals(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) ? "" : MXUtilsBigDecimal.bigDecimal2String_2(maLingPrivilege));

                    //打印之前的赋值
                    ArrayList<OrderInfoData> orderInfoPrintList = (ArrayList<OrderInfoData>) currOrderInfoDataList.clone();
                    CateAppManager.getInstance().getCatePrinterManager().printPreCheckout(orderInfoPrintList, allAmount, couponPrivilege.add(cardCouponPrivilege)
                            , discountPrivilege, maLingPrivilege.add(roundAmount),
                            shouldAmount,MXUtilsBigDecimal.bigDecimal2String_2(curDiscount.multiply(curMemberDiscount).multiply(curCardDiscount).setScale(0,BigDecimal.ROUND_HALF_UP)),
                             MXUtilsBigDecimal.bigDecimal2String_2(curDiscount),couponPrivilege,serverAmount,"");

                    cateSM.setNeedRefresh(true);//这里需要刷新页面
                    if (currOrderInfoDataList.get(0).getTableId() != 0L) {
                        CateAppManager.getInstance().getCateTableManager().getSubbranchTableTable().update(cateSM.getSubbranchTableDataMap().get(currOrderInfoDataList.get(0).getTableId()));
                    }

                    //是否直接打开主面板
                    if(!CateXmlConfig.getUserConfig().getBoolean("switch_pre_checkout_go_2_main", false)){
                        CateAppManager.getInstance().go2MainPane();
                    }
                }
            }
        });
    }


    /**
     * 备注
     */
    @FXML
    public void onRemark() {
        // A null result keeps the old remark.
        CateDialogHelper.showDialog(RemarkController.class).setRemark(remark).setRemarkListener(new RemarkController.RemarkListener() {
            @Override
            public void onConfirm(String remarkStr) {
                if (remarkStr != null) {
                    remark = remarkStr;
                }

            }
        });
    }

    /**
     * 打开钱箱
     */
    @FXML
    public void onOpenCashBox() {
        // Opening the drawer needs eat_open_cash_box; openCashBox then asks for the password of
        // whichever account was accepted.
        if (cateSM.getCurStaffAccountData().getPermissionList().contains("eat_open_cash_box")) {//验证权限
            openCashBox(cateSM.getCurStaffAccountData());
        } else {
            CateDialogHelper.showToastDialog("您没有该权限", 1);
            //弹出权限验证
            CateDialogHelper.showDialog(PermissionVerificationController.class).initData(currOrderInfoDataList.get(0).getModuleKey(), "eat_open_cash_box", currOrderInfoDataList.get(0)).setConfirmListener(new PermissionVerificationController.PermissionListener() {
                @Override
                public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData recordsData) {
                    if (staffAccountData.getPermissionList().contains("eat_open_cash_box")) {
                        openCashBox(staffAccountData);
                    } else {
                        CateDialogHelper.showToastDialog("您没有该权限", 1);
                    }
                }
            });
        }
    }

    /**
     * A non-empty drawer password on the account must be entered before the drawer opens.
     */
    private void openCashBox(StaffAccountData staffAccountData) {
        //设置了钱箱密码则先验证密码
        if (staffAccountData.getCashBoxPwd() != null && !staffAccountData.getCashBoxPwd().isEmpty()) {
            CateDialogHelper.showDialog(CashBoxPwdController.class).initData(staffAccountData, MixunTableData.FALSE).setCashBoxPwdListener(() -> {
                //打开钱箱
                CateAppManager.getInstance().getCatePrinterManager().openCashBox();
            });
        } else {
            //打开钱箱
            CateAppManager.getInstance().getCatePrinterManager().openCashBox();
        }
    }

    /**
     * Outside hybrid mode each new payment starts from an empty map and input.
     */
    private void isHybridPay(boolean isCanHybridPay) {//是否能多种方式支付
        if (!isCanHybridPay) {
            clearPaymentDatas();
        }
    }

    /**
     * Returns the same map this controller updates.
     */
    public HashMap<String, BigDecimal> getPaidDataMap() {
        return paidDataMap;
    }


    /***********************以下是订单基本修改*********************/


    /**
     * 修改订单的信息(人数、桌台)
     */
    @FXML
    public void onEditInfo() {
        // In the table-based eat-in setup only the people count changes, saved to table and order,
        // and a missing table ignores the input. Other setups pick a table and copy its people
        // count, id, name, code, num and floor into the order.
        if (currOrderInfoDataList.get(0).getModuleKey().equals("eatIn") && cateSM.getCurSubbranchSettingData().getOnlineMethod() == 1) {
            CateDialogHelper.showDialog(CountController.class).setType(CountController.COUNT_TYPE_CHANGE_PEOPLE, "修改人数", "人数:", "").setConfirmListener(new CountController.CountConfirmListener() {//修改人数
                @Override
                public void onConfirm(int count) {
                    SubbranchTableData curTableData = cateSM.getSubbranchTableDataMap().get(currOrderInfoDataList.get(0).getTableId());
                    OrderInfoData orderInfoData = currOrderInfoDataList.get(0);
                    if (curTableData != null) {
                        curTableData.setPeopleCount(count);
                        //更新人数
                        orderInfoData.setPeopleCount(count);
                        db.getSubbranchTableTable().update(curTableData);
                        db.getOrderInfoTable().update(orderInfoData);
                        CateAppManager.getInstance().syncCurrentControl();//同步改变开台页面
                        showData();//更新ui
                    }
                }
            });
        } else {//其余的订单信息修改
            CateDialogHelper.showDialog(OrderUpdateInfoController.class).initData()
                    .setOrderUpdateInfoListener(new OrderUpdateInfoController.OrderUpdateInfoListener() {
                        @Override
                        public void setConfirm(SubbranchTableData tableData) {
                            if (tableData != null) {
                                OrderInfoData orderInfoData = currOrderInfoDataList.get(0);
                                if (tableData != null) {
                                    orderInfoData.setPeopleCount(tableData.getPeopleCount());
                                    orderInfoData.setTableId(tableData.getId());
                                    orderInfoData.setTableName(tableData.getTableName());
                                    orderInfoData.setTakeNumber(tableData.getTableCode());
                                    orderInfoData.setHoldCount(tableData.getNum());
                                    orderInfoData.setSubbranchFloorId(tableData.getFloorId());
                                }
                                db.getOrderInfoTable().update(orderInfoData);
                                CateAppManager.getInstance().syncCurrentControl();//同步改变开台页面
                                showData();//更新ui
                            }

                        }
                    });
        }
    }


    /***********************以下是订单支付混合支付事件*********************/


    /**
     * 会员支付 开启会员支付
     */
    @FXML
    public void onMember() {
        // Picks or changes the member: clears manual rounding, applies the member and, in hybrid
        // mode with an online or credit method, lowers a typed amount above the new remaining due
        // to that due.
        CateDialogHelper.showDialog(CheckoutMemberController.class).initMemberInfo(payMember, false).setCheckoutMemberListener(new CheckoutMemberController.CheckoutMemberListener() {
            @Override
            public void onConfirm(MemberInfoData memberData) {
                //重置抹零
                maLingPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
                initMemberData(memberData, true);
                //金额默认为最大额度
                if (checkBoxPay.isSelected() && curPayModelData != null) { //混合支付
                    if (curPayModelData.getPayType().equals("wx") || (cateSM.getCurSubbranchSettingData().getIsUseAlipay() == ApplicationConfig.IS_USE_ALIPAY_OPEN && curPayModelData.getPayType().equals("alipay")) || curPayModelData.getPayType().equals("member_wallet") || curPayModelData.getPayType().equals("credit")) {
                        BigDecimal maxAmount = (shouldAmount.subtract(allPayAmount).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? MXUtilsBigDecimal.BIG_DECIMAL_ZERO : shouldAmount.subtract(allPayAmount).setScale(2, BigDecimal.ROUND_HALF_UP));
                        if (MXUtilsBigDecimal.getBigDecimal(lfPayment.getTextField().getText().trim()).compareTo(maxAmount) == 1) {
                            lfPayment.getTextField().setText(MXUtilsBigDecimal.bigDecimal2String_2(maxAmount));
                        }
                    }
                }
            }
        });
    }

    /**
     * 多种方式结账支付
     */
    @FXML
    public void onHybridPay() {
        // In hybrid mode sends the typed amount through the flow of the selected online or credit
        // type; the amount must be above zero. Offline types have no case because their amounts
        // are already in paidDataMap.
        if (checkBoxPay.isSelected() && curPayModelData != null) {
            if (MXUtilsBigDecimal.getBigDecimal(lfPayment.getTextField().getText().trim()).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) < 1) {
                CateDialogHelper.showToastDialog("支付金额必须大于0!", 1);
                return;
            }
            switch (curPayModelData.getPayType()) {
                case "union_online"://银联
                    unionOnline();//银联
                    break;
                case "wx"://微信
                    // 判断是否组合支付   目前只有微信和支付宝可以  组合支付
                    if (curPayModelData.isCombine()) {
                        wxOrAlipay();
                    } else {
                        wx();
                    }
                    break;
                case "alipay"://支付宝
                    // 判断是否组合支付   目前只有微信和支付宝可以  组合支付
                    if (curPayModelData.isCombine()) {
                        wxOrAlipay();
                    } else {
                        alipay();
                    }
                    break;
                case "member_wallet"://会员支付
                    member();
                    break;
                case "credit"://挂账
                    CateDialogHelper.showDialog(FindDebtorController.class).initData(false).setConfirmListener(new FindDebtorController.ConfirmListener() {
                        @Override
                        public void onConfirm(CreditUserData data) {
                            curCreditUser = data;
                            creditCheckout(curCreditUser);
                        }

                        @Override
                        public void onCancel() {
                            selectOLdPayModel();
                        }
                    });
                    break;
            }
        }
    }

    /***********************以下是订单继续点餐事件*********************/

    /**
     * 继续点餐
     */
    @FXML
    public void onGonoOrder() {

        // Continue ordering is only for eat-in; with switch_order_select_staff a staff member is
        // chosen first and passed on to the order pane.
        if (currOrderInfoDataList.get(0).getModuleKey().equals("eatIn")) {
            //是否开启员工切换,来修改历史订单里面的订单的员工信息
            if (CateXmlConfig.getUserConfig().getBoolean("switch_order_select_staff", false)) {
                CateDialogHelper.showDialog(SelectOrderPersonController.class).initData(true).setSelectOrderPersonLitener(new SelectOrderPersonController.SelectOrderPersonLitener() {
                    @Override
                    public void onConfirm(StaffAccountData accountData) {
                        gonoOrder(accountData);
                    }
                });
            }else{
                gonoOrder(null);
            }
        } else {
            CateDialogHelper.showToastDialog("该订单暂时不支持继续点餐", 1);
        }

    }

    /**
     * A table that was pre-checked-out must cancel that first. Otherwise prices are reset, online
     * method 2 sets the session's current order, and the order pane opens for the module key and
     * staff.
     */
    private void gonoOrder(StaffAccountData accountData) {
        //继续点餐则跳转到点餐页面,已预结账的桌台需先取消预结账
        if (currOrderInfoDataList.get(0).getTableId() != 0L) {
            //处理预结账
            SubbranchTableData tableData = cateSM.getSubbranchTableDataMap().get(currOrderInfoDataList.get(0).getTableId());
            if (tableData != null && tableData.getHasPreCheckout() == MixunTableData.TRUE) {//预结账
                cancelPreCheckout(tableData,accountData);
                return;
            }
        }
        CateAppManager.getInstance().getRestaurantWorker().productPriceDataReset(currOrderInfoDataList);
        if (cateSM.getCurSubbranchSettingData().getOnlineMethod() == 2) {
            cateSM.setCurrOrderInfoData(currOrderInfoDataList.get(0));
        }
        CateAppManager.getInstance().initRootPaneByFxmlName(OrderPaneController.PANE_NAME);
        getController(OrderPaneController.class).orderType(currOrderInfoDataList.get(0).getModuleKey(),accountData);
    }

    /**
     * Cancelling pre-checkout needs eat_pre_order_cancel or another account's approval.
     */
    private void cancelPreCheckout(SubbranchTableData currTableData,StaffAccountData accountData) {
        if (cateSM.getCurStaffAccountData().getPermissionList().contains("eat_pre_order_cancel")) {
            goCancelPreCheckout(currTableData,accountData);
        } else {
            //如果没有,则弹出提示
            CateDialogHelper.showToastDialog("该订单已经做了预结账处理，继续下单需先取消预结账，您没有取消预结账的权限",3);
            CateDialogHelper.showDialog(PermissionVerificationController.class).initData(currOrderInfoDataList.get(0).getModuleKey(), "eat_pre_order_cancel", currOrderInfoDataList.get(0)).setConfirmListener(new PermissionVerificationController.PermissionListener() {
                @Override
                public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData recordsData) {
                    if (staffAccountData.getPermissionList().contains("eat_pre_order_cancel")) {
                        //继续执行
                        goCancelPreCheckout(currTableData,accountData);
                    } else {
                        CateDialogHelper.showToastDialog("您没有取消预结账权限！", 1);
                    }
                }
            });
        }
    }

    /**
     * Clears the pre-checkout mark on the table, or on the parent of combined tables, wipes the
     * saved discount, coupon and rounding strings on that table's order and saves the table, then
     * continues to the order pane as gonoOrder does.
     */
    private void goCancelPreCheckout(SubbranchTableData currTableData,StaffAccountData accountData) {
        if (currTableData != null) {
            SubbranchTableData tableData;
            // A table counts as standalone with no combine id and at most one combined entry.
            if (currTableData.getCombineId() == 0L && currTableData.getCombineTableDataList().size() <= 1) {
                tableData = currTableData;
            } else {
                //并台时取主桌
                if (currTableData.getParentData() != null) {
                    tableData = currTableData.getParentData();
                } else {
                    tableData = currTableData;
                }
            }
            if (tableData != null && tableData.getHasPreCheckout() == MixunTableData.TRUE) {
                tableData.setHasPreCheckout(MixunTableData.FALSE);
                OrderInfoData theOrderInforData = tableData.getOrderInfoData();
                if (theOrderInforData != null) {
                    //移除预结账时保存的优惠信息
                    theOrderInforData.setCheckoutDiscount("");
                    theOrderInforData.setCheckoutCoupon("");
                    theOrderInforData.setCheckoutZeroAmount("");
                    db.getSubbranchTableTable().update(tableData);
                }
            }
            CateAppManager.getInstance().getRestaurantWorker().productPriceDataReset(currOrderInfoDataList);
            if (cateSM.getCurSubbranchSettingData().getOnlineMethod() == 2) {
                cateSM.setCurrOrderInfoData(currOrderInfoDataList.get(0));
            }
            CateAppManager.getInstance().initRootPaneByFxmlName(OrderPaneController.PANE_NAME);
            getController(OrderPaneController.class).orderType(currOrderInfoDataList.get(0).getModuleKey(), accountData);
        }
    }


    private void doWithScreenSize() {
        int width = (int) MXAppConfig.getScreenWidth();
        int height = (int) MXAppConfig.getScreenHeight();
        String screenSize = String.format("s%sx%s", width, height);
        // The listed wide screens show 10 coupons per page without the paid box; any other size
        // shows 5.
        switch (screenSize) {
            case "s1920x1080":
            case "s1680x1050":
            case "s1440x900":
            case "s1366x768":
            case "s1360x768":
                maxShowCountTwo = 10;
                maxShowCountOne = 5;
                break;
            default:
                maxShowCountTwo = 5;
                maxShowCountOne = 5;
                break;
        }
    }
    /**
     * Removes paper coupons: cardCouponPrivilege is rebuilt from card coupons alone, so card 10.00
     * plus paper 20.00 drops to 10.00; paper data, used ids and gift rows are cleared, and the
     * list, coupon cells and price refresh.
     */
    @FXML
    public void clearPaperCoupon() {
        CouponsData couponsData = JSON.parseObject(currOrderInfoDataList.get(0).getCouponCardInfo(), CouponsData.class);
        cardCouponPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        if (couponsData != null && couponsData.getCouponList() != null) {
            for (BigDecimal coupon : couponsData.getCouponList()) {
                cardCouponPrivilege = cardCouponPrivilege.add(coupon);
            }
        }
        currOrderInfoDataList.get(0).setCouponsData(null);
        currOrderInfoDataList.get(0).getUsedCouponIdList().clear();
        if (currOrderInfoDataList.get(0).getCouponOrderDetailDatas().size() > 0)
            currOrderInfoDataList.get(0).getCouponOrderDetailDatas().clear();

        if (tbOrderedProduct.isSelected())
            initProduct();

        showCouponData();
        aboutPrice();
    }

    private void onHboxCloseClicked(MouseEvent mouseEvent) {
        onBcak();
    }
    /**
     * When the group loses its selection, as happens when the selected tab is clicked again, else_
     * calls setSelected on the old toggle; any other change rebuilds the list.
     */
    private void onProductGroupChanged(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
        MXOptions.IfNotNull(newValue)
                .then_(this::initProduct)
                .else_(value -> oldValue.setSelected(value));
    }

    /**
     * Validates and applies each change of the amount input. Setting the text from here calls this
     * listener again with the new value, which then takes the normal path.
     */
    private void onPayInputChanged(ObservableValue<? extends String> observable, String oldValue, String newValue) {
        try {
            if (newValue == null)
                return;
            // Accepted text is digits with at most two decimals, e.g. 12, 12.5, 12.50 or 12.; a
            // lone point or minus sign, a third decimal, letters and values over 1000000 bring the
            // previous text back.
            if (newValue.equals("－") || newValue.equals(".") || !newValue.matches("\\d*([.]\\d{0,2})?$") || MXUtilsBigDecimal.getBigDecimal(newValue).compareTo(MXUtilsBigDecimal.getBigDecimal("1000000")) == 1) {
                if (oldValue != null)
                    lfPayment.getTextField().setText(oldValue);
                return;
            }
            if (curPayModelData == null)
                return;
            // In hybrid mode a positive amount is capped at the total minus the other methods'
            // amounts: 100.00 due with {cash: 30.00} and wx selected turns 80 into 70.00.
            if (checkBoxPay.isSelected()) {
                BigDecimal addAmount = MXUtilsBigDecimal.getBigDecimal(newValue);
                if (addAmount.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                    BigDecimal allPayAmountTemp = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
                    for (Map.Entry<String, BigDecimal> paidType : paidDataMap.entrySet()) {
                        if (!paidType.getKey().equals(curPayModelData.getPayType()))
                            allPayAmountTemp = allPayAmountTemp.add(paidType.getValue());
                    }
                    BigDecimal maxAmount = shouldAmount.subtract(allPayAmountTemp);
                    maxAmount = maxAmount.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? MXUtilsBigDecimal.BIG_DECIMAL_ZERO : maxAmount;
                    if (addAmount.compareTo(maxAmount) == 1) {
                        lfPayment.getTextField().setText(MXUtilsBigDecimal.bigDecimal2String_2(maxAmount));
                        return;
                    }
                }
            }
            // Online and credit types in hybrid mode are capped again at the total minus
            // everything taken, havePaid included; their amount stays only in the field until
            // onHybridPay.
            if (checkBoxPay.isSelected() && (curPayModelData.getPayType().equals("wx") ||
                    (cateSM.getCurSubbranchSettingData().getIsUseAlipay() == ApplicationConfig.IS_USE_ALIPAY_OPEN &&
                            curPayModelData.getPayType().equals("alipay")) || curPayModelData.getPayType().equals("member_wallet") ||
                    curPayModelData.getPayType().equals("credit") || curPayModelData.getPayType().equals("union_online"))) {//聚合支付输入的支付金额最大不得超过应该支付的金额
                BigDecimal maxAmount = shouldAmount.subtract(allPayAmount).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? MXUtilsBigDecimal.BIG_DECIMAL_ZERO : shouldAmount.subtract(allPayAmount).setScale(2, BigDecimal.ROUND_HALF_UP);
                if (MXUtilsBigDecimal.getBigDecimal(newValue).compareTo(maxAmount) == 1) {
                    lfPayment.getTextField().setText(MXUtilsBigDecimal.bigDecimal2String_2(maxAmount));
                }
            } else if (!curPayModelData.getPayType().equals("wx") &&
                    !(cateSM.getCurSubbranchSettingData().getIsUseAlipay() == ApplicationConfig.IS_USE_ALIPAY_OPEN &&
                            curPayModelData.getPayType().equals("alipay")) && !curPayModelData.getPayType().equals("member_wallet")
                    && !curPayModelData.getPayType().equals("credit") && !curPayModelData.getPayType().equals("union_online")
                    && !curPayModelData.getPayType().equals("free")) {
                // Offline methods store the typed amount in paidDataMap, or drop the entry at
                // zero, then reprice; while a refund is pending a positive entry is set back to
                // 0.00.
                if (shouldRefund.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 && MXUtilsBigDecimal.getBigDecimal(newValue).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                    lfPayment.getTextField().setText(MXUtilsBigDecimal.bigDecimal2String_2(MXUtilsBigDecimal.BIG_DECIMAL_ZERO));
                }
                curPayModelData.setPayAmount(MXUtilsBigDecimal.getBigDecimal(lfPayment.getTextField().getText().toString().trim()));
                if(curPayModelData.getPayAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                    paidDataMap.put(curPayModelData.getPayType(), curPayModelData.getPayAmount());
                }else {
                    paidDataMap.remove(curPayModelData.getPayType());
                }
                aboutPrice();
                payFlowCellManager.refresh();
            } else {
                // Online and free types outside hybrid mode, and free in hybrid mode, take no
                // typed amount.
                lfPayment.getTextField().setText("");//聚合支付当前方式不能输入支付金额
            }
        } catch (Exception e) {
            // Exceptions are printed and otherwise ignored.
            e.printStackTrace();
        }
    }

    /**
     * Ticking repay: when set by showData through isRepay, goAllRecheckout runs silently;
     * otherwise eat_re_checkout leads to the warning in rechectout, and without it a permission
     * dialog whose confirm leads there and whose cancel opens the order pane. Unticking shows the
     * paid box again for an order with a trade, reapplies the method flags and restores havePaid
     * from havePaidTemp.
     */
    private void onChbRePayChanged(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
        if (newValue) {
            if (isRepay) {//整单重结
                isRepay = false;
                goAllRecheckout();
            } else {
                if (cateSM.getCurStaffAccountData().getPermissionList().contains("eat_re_checkout"))
                    rechectout();
                else {//没有重结权限，弹窗验证权限
                    CateDialogHelper.showToastDialog("您没有该权限", 1);
                    CateDialogHelper.showDialog(PermissionVerificationController.class).initData(currOrderInfoDataList.get(0).getModuleKey(), "eat_re_checkout", currOrderInfoDataList.get(0)).setCancelListener(() -> CateAppManager.getInstance().initRootPaneByFxmlName(OrderPaneController.PANE_NAME)).setConfirmListener((staffAccountData, recordsData) -> {
                        rechectout();
                    });
                }
            }
        } else {
            if (currOrderInfoDataList.get(0).getTradeId() != 0L) {
                vboxPaidInfo.setVisible(true);
                vboxPaidInfo.setManaged(true);
            }

            aboutPaymentStatus(isRecheckout, false, true);

            havePaid = havePaidTemp;
            aboutPrice();
        }
    }

    /**
     * Switching hybrid mode either way clears manual rounding and every entered amount, resets the
     * method flags and goes back to the previous method.
     */
    private void onCheckBoxPayChanged(Boolean newValue) {
        maLingPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        clearPaymentDatas();
        aboutPaymentStatus(isRecheckout, chbRePay.isSelected(), newValue);
        selectOLdPayModel();
    }

    /**
     * Enter in the amount field acts like the checkout button.
     */
    private void onPayInputKeyPressed(KeyEvent event) {
        if (event.getCode() == KeyCode.ENTER)
            onCheckout();
    }
}
