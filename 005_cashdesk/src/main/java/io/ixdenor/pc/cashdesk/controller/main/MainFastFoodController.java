package io.ixdenor.pc.cashdesk.controller.main;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.cell.MXPaneCellManager;
import com.drasatro.javafx.core.MXController;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.data.PageBean;
import io.ixdenor.pc.cashdesk.model.data.PaidInfoData;
import io.ixdenor.pc.cashdesk.model.table.CouponData;
import io.ixdenor.pc.cashdesk.model.table.CreditUserData;
import io.ixdenor.pc.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.PayModelData;
import io.ixdenor.pc.cashdesk.model.table.ProductData;
import io.ixdenor.pc.cashdesk.view.LabelTextFieldImagePane;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import javafx.beans.value.ChangeListener;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;

public class MainFastFoodController extends MXController {
    /**
     * Path of the pane that this controller belongs to.
     */
    public static final String PANE_NAME = "main/main_fast_food";

    // 商品数据
    @FXML private FlowPane flowProduct;
    private MXPaneCellManager<ProductData> productFlowManager;
    private ArrayList<ProductData> flowCellList;
    private PageBean productPageBean;
    /**
     * Page numbering starts at 1, not 0. Any page arithmetic or bounds check against
     * productPageBean must keep that base.
     */
    private int curProductPage = 1;

    /**
     * Fixed item limits shared by every instance: 10 for products and 13 for coupons.
     */
    private static final int MAX_SHOW_PRODUCT_COUNT = 10;
    private static final int MAX_SHOW_COUPON_COUNT = 13;

    @FXML private Button btnProductPageUp;
    @FXML private Button btnProductPageDown;

    // 搜索商品
    @FXML private TextField tfProductSearch;
    /**
     * A listener is held in a field because removing it later needs the same instance that was
     * added. The field stays null until a listener is assigned.
     */
    private ChangeListener<String> tfProductSearchChangeListener = null;
    private ChangeListener<Boolean> lfPaymentChangeListener = null;

    // 搜索商品焦点事件
    private ChangeListener<Boolean> tfProductSearchFocusedListener = null;
    // 点菜显示
    @FXML private ListView<OrderDetailData> lvProduct;

    private CateAppManager cateApp;
    private CateSerializableManager cateSM;
    private CateDatabaseManager db;

    // 当前点菜明细
    private OrderDetailData curOrderDetailData = null;
    // 当前编辑订单对象
    private OrderInfoData curOrderInfoData;

    // 当前挂单信息
    private ArrayList<OrderInfoData> orderInfoDatas;
    // 数量
    @FXML private Label lbOrderNum;
    // 单品数量
    @FXML private Label lbOrderCount;

    // 价格
    @FXML private Label labelOrderDetail;
    @FXML private Label lbOrderAmount;
    @FXML private Label lbOrderCoupon;

    // 付款方式
    @FXML private FlowPane flowPanePayment;
    /**
     * Cell manager for the payment-method pane. The product pane uses productFlowManager and the
     * coupon pane uses couponCellManager.
     */
    private MXPaneCellManager<PayModelData> flowCellManager;
    // 本地付款方式
    private ArrayList<PayModelData> payModelDatas;
    // 付款信息更新
    private HashMap<String, BigDecimal> paidDataMap;
    // 当前选择付款模式
    private PayModelData curPayModelData = null;
    private PayModelData curPayModelDataTemp = null;

    // 付款富文本输入框
    @FXML private LabelTextFieldImagePane lfPayment;
    // 是否为二次结账
    private boolean isRecheckout = false;
    // 当前选择会员对象
    private MemberInfoData payMember;
    // 会员卡
    private CreditUserData curCreditUser;

    private PaidInfoData curPaidInfo;

    // 补收或找零
    @FXML
    private HBox hboxReCheckout;
    @FXML private Label labelPaidAmount;
    @FXML private Label labelRefundAmount;
    @FXML private CheckBox chbRePay;

    // 付款金额信息
    @FXML private Label labelPayableAmount;
    @FXML private Label labelRule;

    @FXML private Label lbNeedPay;
    @FXML private Label lableChange;
    // 发票
    @FXML private CheckBox checkboxInvoice;
    // 快捷键
    @FXML private Button btnDel;
    @FXML private Button btnFull;
    @FXML private Button btnCheckout;
    @FXML private Button btnPoint;

    // 键盘输入
    private String keyboardValue = "";
    private boolean isSearchFocus = false;
    private boolean isPayMemtFocus = false;

    // 总金额
    private BigDecimal allAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal orderDiscountBaseAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    // 当前折扣
    private BigDecimal curDiscount = MXUtilsBigDecimal.getBigDecimal("100");
    // 折扣优惠
    private BigDecimal discountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    // 代金券支付
    private BigDecimal couponPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal maLingPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    // 抹零优惠
    private BigDecimal roundAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    // 应收金额
    private BigDecimal shouldAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    // 找零金额
    private BigDecimal changeAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    // 总收金额
    private BigDecimal allPayAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    // 后台计算应收
    private BigDecimal serverAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    // 会员划单
    private BigDecimal memberDiscountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    // 卡划单
    private BigDecimal cardDiscountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    // 卡优惠券
    private BigDecimal cardCouponPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    // 当前卡折扣
    private BigDecimal curMemberDiscount = MXUtilsBigDecimal.getBigDecimal("1");
    /**
     * The member and card discounts start at 1, but curDiscount starts at 100. The two use
     * different scales, so they must not be combined or compared directly without converting.
     */
    private BigDecimal curCardDiscount = MXUtilsBigDecimal.getBigDecimal("1");
    // 付款金额合计
    private BigDecimal havePaid = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal havePaidTemp = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    // 应退金额
    private BigDecimal shouldRefund = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    // 备注
    private String remark = "";

    private String fmtAllAmount;
    private String fmtCouponAmount;
    private String lbNeedPayText;
    private String lableChangeText;
    private String fmtPayableAmount;
    private String fmtPaidAmount;
    private String fmtRefundAmount;
    // 抹零功能
    @FXML private Button buttonMoling;
    private long currentTime = 0;
    // 代金券详情
    private PageBean couponPageBean = null;
    /**
     * Like the product pager, the coupon page counter starts at 1.
     */
    private int curCouponPage = 1;

    @FXML
    private FlowPane flowPaneCoupon;
    // 代金券
    private MXPaneCellManager<CouponData> couponCellManager;
    // 代金券翻页
    @FXML private Button btnCouponPageUp;
    @FXML private Button btnCouponPageDown;
    // Check_box是否并单付款
    @FXML
    private CheckBox checkBoxPay;
    // 清空付款方式
    @FXML
    private Button btnClearPayModel;
    @FXML
    private Button btnClearCoupon;
    // 自助收银机下，付款是否直接提交
    private boolean isAutoProperty = false;

    // 会员
    @FXML private HBox hboxMember;
    @FXML private Label lbMemberInfo;
    @FXML private Button btnPosRecord;
}
