package io.ixdenor.pc.cashdesk.controller.checkout;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.cell.MXPaneCellManager;
import com.drasatro.javafx.core.MXController;
import io.ixdenor.pc.cashdesk.core.PageController;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.data.PaidInfoData;
import io.ixdenor.pc.cashdesk.model.table.CouponData;
import io.ixdenor.pc.cashdesk.model.table.CreditUserData;
import io.ixdenor.pc.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.PayModelData;
import io.ixdenor.pc.cashdesk.view.TextFieldDecimalImagePane;

import java.lang.annotation.Annotation;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;
import javafx.beans.value.ChangeListener;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import org.aspectj.lang.JoinPoint;

/**
 * Controller of the checkout screen.
 */
public class CheckoutController extends MXController {

    /**
     * Path of this screen's pane, set in the static block. It is not final, so any code can
     * reassign it for every instance.
     */
    public static String PANE_NAME;

    /**
     * Keys for the two product lists behind tbOrderedProduct and tbCanceledProduct: 0 is ordered,
     * 1 is canceled. They are assigned in the static block rather than declared final, so they are
     * not compile-time constants and cannot be used as switch case labels.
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

    private String fmtOrderNum;    // 订单号
    private String fmtOrderTime;

    @FXML
    private ToggleButton tbOrderedProduct;     // 已点菜品见切换按钮

    @FXML
    private ToggleButton tbCanceledProduct;    // 已撤销菜品见切换按钮

    private ToggleGroup productGroup;

    private ObservableList<OrderDetailData> orderDetailDatas;       // 菜品列表栏数据
    /**
     * Row counts for the product list, kept separately for the ordered rows and the canceled or
     * refunded rows. Both start at 0.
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
     * Starts at 100, while curMemberDiscount and curCardDiscount start at 1. The order discount
     * and the member or card discounts therefore use different neutral values, so convert before
     * combining them.
     */
    private BigDecimal curDiscount = MXUtilsBigDecimal.getBigDecimal("100");   // 当前折扣

    @FXML
    private Label labelCouponAmount;                                // 代金劵规则

    @FXML
    private Label labelPayableAmount;                               // 应付金额

    private String fmtPayableAmount;

    @FXML
    private Label labelRule;                                        // 营销规则

    @FXML
    private TextFieldDecimalImagePane lfPayment;                    // 已收金额

    @FXML
    private Label lbNeedPay;                                        // 待收金额

    @FXML
    private Label lableChange;                                      // 找零

    private String lbNeedPayText;

    @FXML
    CheckBox chbRePay;

    @FXML
    private FlowPane flowPanePayment;                               // 支付方式控件

    private MXPaneCellManager<PayModelData> payFlowCellManager;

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

    private MXPaneCellManager<CouponData> couponCellManager;

    private PageController couponPageController;

    private List<CouponData> couponDatas;

    /**
     * Upper limits on coupon rows. The two-row limit is double the one-row limit: 10 = 2 × 5.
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

    private String keyboardValue = "";                              // 输入框内容

    private ArrayList<PayModelData> payModelDatas;                  // 支付方式集合

    private PayModelData curPayModelData = null;                    // 当前选中支付方式

    private PayModelData curPayModelDataTemp = null;                    // 当前选中支付方式

    //本地数据库缓存读取数据
    CateSerializableManager cateSM;
    //当前订单
    ArrayList<OrderInfoData> currOrderInfoDataList;

    private ResourceBundle rb;

    private CateDatabaseManager db;


    @FXML
    private Button buttonMoling;

    private int count = 0;                                          // 菜品数量

    /**
     * Every amount starts from the shared zero constant. BigDecimal is immutable, so sharing it is
     * harmless, but each update must assign the result of add or subtract back to the field,
     * because those calls leave the receiver unchanged.
     */
    private BigDecimal allAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;         // 消费总额

    private BigDecimal orderDiscountBaseAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;    // 订单折扣基础金额

    private BigDecimal discountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO; // 折扣优惠合计金额

    private BigDecimal couponPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;   // 优惠券优惠合计金额

    private BigDecimal maLingPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;   // 抹零优惠合计金额

    private BigDecimal roundAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;       // 进位金额

    private BigDecimal shouldAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;      // 实际应付金额

    private BigDecimal changeAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;      // 找零金额

    private BigDecimal allPayAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;      // 合计已收(实际收款)金额

    private BigDecimal serverAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;      // 服务费(已点菜品的汇总)

    private BigDecimal memberDiscountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;  // 会员折扣优惠

    private BigDecimal cardDiscountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO; //  卡券折扣优惠

    private BigDecimal cardCouponPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO; // 对应折扣规则下的优惠券弹出优惠金额

    /**
     * A factor of 1 means no member discount. The reduction is derived from this factor, so it
     * must never be left null.
     */
    private BigDecimal curMemberDiscount = MXUtilsBigDecimal.getBigDecimal("1");//当前会员折扣，用于计算减免计算

    private BigDecimal curCardDiscount = MXUtilsBigDecimal.getBigDecimal("1");//当前卡券折扣，用于计算减免计算

    /**
     * Includes payments made before the daily settlement and excludes refunds. Check this before
     * treating the amount still to collect as the payable amount.
     */
    private BigDecimal havePaid = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;          // 未退款体现的含日结之前的所有支付方式金额总额

    private BigDecimal havePaidTemp = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    private BigDecimal shouldRefund = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private String remark="";

    private MemberInfoData payMember;//结账操作当前会员信息

    HashMap<String, BigDecimal> paidDataMap;                        // 筛选后过的当前支付金额
    private boolean isRecheckout = false;                           // 是否重结标记

    private CreditUserData curCreditUser;                           // 挂账用户信息

    private PaidInfoData curPaidInfo;                               // 当前支付信息

    private boolean isTakeself = false;                             // 是否为自助餐


    //自助餐计费
    private int peopleCount = 0;       // 用餐人数

    @FXML
    private CheckBox checkBoxPay;

    @FXML
    private HBox hboxClose;

    // 支付详情

    @FXML
    private Button btnScan;

    @FXML
    private Label lbPaymentName;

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
     * Maximum number of custom keypad entries shown on one page.
     */
    private int MAX_NUM = 11;   // 数字键盘一页自定义最大数量

    @FXML
    private Button btnEditInfo;

    private ChangeListener<String> payInputchangeListener;


    @FXML
    ListView<OrderDetailData> listViewProduct;

    private boolean isRepay = false;

    // 支付宝付款码前缀
    private String aliPayStr = "^((25)||(26)||(27)||(28)||(29)||(30))";
    // 微信付款码前缀
    private String wxPayStr = "^((10)||(11)||(12)||(13)||(14)||(15))";

    /**
     * Static join-point and annotation holders read by the AspectJ runtime. They are filled by
     * ajc$preClinit.
     */
    private static JoinPoint.StaticPart ajc$tjp_0;
    private static Annotation ajc$anno$0;
    private static JoinPoint.StaticPart ajc$tjp_1;
    private static Annotation ajc$anno$1;
    private static JoinPoint.StaticPart ajc$tjp_2;
    private static Annotation ajc$anno$2;
    private static JoinPoint.StaticPart ajc$tjp_3;
    private static Annotation ajc$anno$3;

    static {
        // Runs before the other static assignments, so the join-point fields are set before
        // anything else in the class initialiser.
        ajc$preClinit();
        PANE_NAME = "checkout/checkout";
        PRODUCT_TYPE_ORDERED = 0;
        PRODUCT_TYPE_CANCELED = 1;
    }
}
