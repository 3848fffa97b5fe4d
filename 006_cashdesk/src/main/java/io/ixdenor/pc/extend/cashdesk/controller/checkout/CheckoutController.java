package io.ixdenor.pc.extend.cashdesk.controller.checkout;
import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.cell.MXPaneCellManager;
import com.drasatro.javafx.core.MXController;
import io.ixdenor.pc.extend.cashdesk.core.PageController;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.data.PaidInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.CouponData;
import io.ixdenor.pc.extend.cashdesk.model.table.CreditUserData;
import io.ixdenor.pc.extend.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.PayModelData;
import io.ixdenor.pc.extend.cashdesk.view.TextFieldDecimalImagePane;

import java.lang.annotation.Annotation;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.ResourceBundle;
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
 * Controller for the checkout pane. Every BigDecimal amount starts at zero rather than null, so
 * totals can be computed before any order or payment has been applied.
 */
public class CheckoutController extends MXController {
	static {
		ajc$preClinit();
	}

	public static String PANE_NAME = "checkout/checkout";

	public static int PRODUCT_TYPE_ORDERED = 0;
	/**
	 * The two product types are 0 and 1. Anything selecting between the ordered and canceled lists
	 * must use these constants rather than the raw numbers.
	 */
	public static int PRODUCT_TYPE_CANCELED = 1;

	@FXML
	private Label labelTableName;
	@FXML
	private Label labelEatCount;
	@FXML
	private Label labelOrderNum;
	@FXML
	private Label labelOrderTime;
	private String fmtOrderNum;
	private String fmtOrderTime;

	@FXML
	private ToggleButton tbOrderedProduct;
	@FXML
	private ToggleButton tbCanceledProduct;
	private ToggleGroup productGroup;
	private ObservableList<OrderDetailData> orderDetailDatas;
	/**
	 * Separate counts are kept for ordered and canceled details, because both lists share
	 * orderDetailDatas.
	 */
	private int orderDetailCount = 0;
	private int orderDetailCancelCount = 0;

	@FXML
	private Label labelAllAmount;
	@FXML
	private Label labelServer;
	@FXML
	private Label labelGiftCount;
	@FXML
	private Label labelCouponAmount;
	private String fmtPayableAmount;

	@FXML
	CheckBox chbRePay;
	// 结帐方式
	@FXML
	private FlowPane flowPanePayment;
	private MXPaneCellManager<PayModelData> payFlowCellManager;

	private PageController payPageController;

	// 优惠券
	@FXML
	private VBox vbCoupons;
	@FXML
	private Button btnCleaPaperCoupon;
	@FXML
	private Button btnLast;
	@FXML
	private Button btnNext;

	@FXML
	private FlowPane flowPaneCoupon;
	private MXPaneCellManager<CouponData> couponCellManager;
	private PageController couponPageController;
	private ArrayList<CouponData> couponDatas;
	/**
	 * This is set to exactly twice maxShowCountOne, so the two counts must be changed together.
	 */
	private int maxShowCountTwo = 10;
	private int maxShowCountOne = 5;

	// 结帐
	@FXML
	private Label labelPayableAmount;
	@FXML
	private Label labelRule;
	@FXML
	private TextFieldDecimalImagePane lfPayment;
	@FXML
	private Label lbNeedPay;
	@FXML
	private Label lableChange;
	private String lbNeedPayText;
	@FXML
	private Button btnPoint;
	@FXML
	private Button btnDel;
	@FXML
	private Button btnFull;
	@FXML
	private Button btnCheckout;

	/**
	 * This starts as an empty string rather than null. Concatenating onto null would put the text
	 * "null" into the keypad value.
	 */
	private String keyboardValue = "";

	private ArrayList<PayModelData> payModelDatas;
	// 选择的支付方式
	private PayModelData curPayModelData = null;
	private PayModelData curPayModelDataTemp = null;
	// 席位序列化
	private CateSerializableManager cateSM;
	// 订单数据
	private ArrayList<OrderInfoData> currOrderInfoDataList;

	private ResourceBundle rb;
	@FXML
	private Button buttonMoling;
	private int count = 0;

	// 合计
	private BigDecimal allAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal orderDiscountBaseAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
	// 整单折扣
	private BigDecimal curDiscount = MXUtilsBigDecimal.getBigDecimal("100");
	private BigDecimal discountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
	// 多张优惠
	private BigDecimal couponPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

	// 抹零
	private BigDecimal maLingPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
	// 四舍五入
	private BigDecimal roundAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
	// 应付金额
	private BigDecimal shouldAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
	// 找零
	private BigDecimal changeAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

	// 消费总数
	private BigDecimal allPayAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

	private BigDecimal serverAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

	private BigDecimal memberDiscountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal cardDiscountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal cardCouponPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

	/**
	 * This is a factor scale where 1 means no discount. It starts at 1, not 0, so that multiplying
	 * by it before a member is chosen leaves amounts unchanged.
	 */
	private BigDecimal curMemberDiscount = MXUtilsBigDecimal.getBigDecimal("1");
	private BigDecimal curCardDiscount = MXUtilsBigDecimal.getBigDecimal("1");

	// 已付金额
	private BigDecimal havePaid = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal havePaidTemp = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
	// 找零退款（反结账）
	private BigDecimal shouldRefund = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
	// 备注
	private String remark = "";
	// 会员
	private MemberInfoData payMember;

	private HashMap<String, BigDecimal> paidDataMap;

	private boolean isRecheckout = false;
	private CreditUserData curCreditUser;

	private PaidInfoData curPaidInfo;

	private boolean isTakeself = false;

	private int peopleCount = 0;

	@FXML
	private CheckBox checkBoxPay;

	private boolean isRefreshProductPrice = false;

	@FXML
	private HBox hboxClose;
	@FXML
	private Button btnScan;

	@FXML
	private Label lbPaymentName;

	@FXML
	private VBox vboxPaidInfo;
	@FXML
	private Label lbPaidTime;
	@FXML
	private Label labelPaidAmount;
	@FXML
	private GridPane gpPaidDetails;

	@FXML
	private Button btnPaymentUp;
	@FXML
	private Button btnPaymentDown;

	private int MAX_NUM = 11;
	@FXML
	Button btnEditInfo;

	@FXML
	ListView<OrderDetailData> listViewProduct;

	private boolean isRepay = false;
	// 支付宝付款码前缀
	private String aliPayStr = "^((25)||(26)||(27)||(28)||(29)||(30))";
	// 微信付款码前缀
	private String wxPayStr = "^((10)||(11)||(12)||(13)||(14)||(15))";

	private static JoinPoint.StaticPart ajc$tjp_0;
	private static Annotation ajc$anno$0;
	private static JoinPoint.StaticPart ajc$tjp_1;
	private static Annotation ajc$anno$1;

}
