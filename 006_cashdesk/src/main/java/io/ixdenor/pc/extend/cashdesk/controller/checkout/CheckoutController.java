/*
 * Drives the checkout screen that settles the orders held in currOrderInfoDataList, with a
 * payment-method grid, a coupon grid and an order-detail list. onCreate sizes the grids for the
 * screen, captures label templates and installs both click handlers. onStartRepeat reloads
 * everything from the shared CateSerializableManager, but only when that manager flags a refresh.
 * A payment click swaps the selected PayModelData and restores that pay type's amount from
 * paidDataMap. It then branches on the pay type string, checking the amount still owed
 * (shouldAmount minus havePaid) and staff permissions. A coupon click checks product limits, opens
 * a coupon dialog and records the returned cash amount, discount or gift product on the first
 * order.
 */
package io.ixdenor.pc.extend.cashdesk.controller.checkout;
import com.alibaba.fastjson.JSON;
import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.cell.MXListCell;
import com.drasatro.javafx.cell.MXPaneCellManager;
import com.drasatro.javafx.config.MXAppConfig;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.javafx.manager.MXAppManager;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.core.MixunSocketData;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.CouponPaperController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.FindDebtorController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.InputProductTimePriceController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.InputWeighInfoController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.PackageManageController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.PermissionVerificationController;
import io.ixdenor.pc.extend.cashdesk.controller.flowcell.CheckoutPaymentController;
import io.ixdenor.pc.extend.cashdesk.controller.flowcell.CouponCellController;
import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.PageController;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionQueryMemberExactly;
import io.ixdenor.pc.extend.cashdesk.model.data.PaidInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.CouponData;
import io.ixdenor.pc.extend.cashdesk.model.table.CouponsData;
import io.ixdenor.pc.extend.cashdesk.model.table.CreditUserData;
import io.ixdenor.pc.extend.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.PayModelData;
import io.ixdenor.pc.extend.cashdesk.model.table.ProductData;
import io.ixdenor.pc.extend.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.extend.cashdesk.model.table.StaffAuthorizationRecordsData;
import io.ixdenor.pc.extend.cashdesk.utils.CateXmlConfig;
import io.ixdenor.pc.extend.cashdesk.view.TextFieldDecimalImagePane;

import java.lang.annotation.Annotation;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import org.aspectj.lang.JoinPoint;

/**
 * Controller for the checkout pane. Every BigDecimal amount starts at zero rather than null, so
 * totals can be computed before any order or payment has been applied.
 *
 * Checkout screen with the payment method grid, the coupon grid and the order detail list, plus
 * the running amounts for the orders being settled.
 */
public class CheckoutController extends MXController {
	static {
		ajc$preClinit();
	}

	public static String PANE_NAME = "checkout/checkout";

	public static int PRODUCT_TYPE_ORDERED = 0;
	public static int PRODUCT_TYPE_CANCELED = 1;

	@FXML
	private Label labelTableName;
	@FXML
	private Label labelEatCount;
	@FXML
	private Label labelOrderNum;
	@FXML
	private Label labelOrderTime;
	/**
	 * Hold the initial FXML text of labelOrderNum and labelOrderTime, read once in onCreate before
	 * any order data is shown.
	 */
	private String fmtOrderNum;
	private String fmtOrderTime;

	@FXML
	private ToggleButton tbOrderedProduct;
	@FXML
	private ToggleButton tbCanceledProduct;
	/**
	 * Joins tbOrderedProduct and tbCanceledProduct in onCreate so at most one of them is selected;
	 * onStartRepeat selects the ordered one.
	 */
	private ToggleGroup productGroup;
	/**
	 * Backing list for the ordered view; gift details from coupons are appended here and then
	 * copied into listViewProduct.
	 */
	private ObservableList<OrderDetailData> orderDetailDatas;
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
	/**
	 * Initial text of labelPayableAmount, captured in onCreate like the other fmt fields.
	 */
	private String fmtPayableAmount;

	@FXML
	CheckBox chbRePay;//挂账还款
	// 结帐方式
	@FXML
	private FlowPane flowPanePayment;
	/**
	 * Builds one "flowcell/checkout_payment" cell per PayModelData; each cell node's userData is a
	 * CheckoutPaymentController whose data is that PayModelData.
	 */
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
	/**
	 * Refilled and sorted from the manager's coupon map on every refresh in onStartRepeat.
	 */
	private ArrayList<CouponData> couponDatas;
	/**
	 * Initial values only; doWithScreenSize assigns both counts and MAX_NUM in every branch before
	 * onCreate builds anything.
	 */
	private int maxShowCountTwo = 10;
	private int maxShowCountOne = 5;

	// 结帐
	@FXML
	private Label labelPayableAmount;
	@FXML
	private Label labelRule;
	@FXML
	private TextFieldDecimalImagePane lfPayment;//付款输入框
	@FXML
	private Label lbNeedPay;
	@FXML
	private Label lableChange;
	/**
	 * Initial text of lbNeedPay, captured once in onCreate.
	 */
	private String lbNeedPayText;
	@FXML
	private Button btnPoint;
	@FXML
	private Button btnDel;
	@FXML
	private Button btnFull;
	@FXML
	private Button btnCheckout;

	private String keyboardValue = "";

	/**
	 * Enabled pay methods rebuilt on each refresh; index 0 is the fallback chosen when hybrid mode
	 * rejects both the clicked and the previous method.
	 */
	private ArrayList<PayModelData> payModelDatas;
	// 选择的支付方式
	private PayModelData curPayModelData = null;
	/**
	 * Set just before a new method is selected, so the hybrid-mode check can fall back to it.
	 */
	private PayModelData curPayModelDataTemp = null;  //临时变量，用于记录上一次的支付方式，在选择混合支付时使用
	// 席位序列化
	private CateSerializableManager cateSM;
	// 订单数据
	private ArrayList<OrderInfoData> currOrderInfoDataList;//当前订单列表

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
	private BigDecimal couponPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;//优惠券优惠了多少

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
	/**
	 * Grows by each cash coupon amount confirmed in the coupon dialog; the dialog is passed
	 * shouldAmount plus this value.
	 */
	private BigDecimal cardCouponPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;// 卡券优惠金额，每次使用现金券时加上

	private BigDecimal curMemberDiscount = MXUtilsBigDecimal.getBigDecimal("1");//会员折扣
	private BigDecimal curCardDiscount = MXUtilsBigDecimal.getBigDecimal("1");

	// 已付金额
	private BigDecimal havePaid = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal havePaidTemp = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
	// 找零退款（反结账）
	private BigDecimal shouldRefund = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
	// 备注
	private String remark = "";//订单备注
	// 会员
	private MemberInfoData payMember;//当前订单所选的会员

	/**
	 * Keyed by pay type string such as "wx" or "credit"; a key present with a zero value is shown
	 * as an empty payment field.
	 */
	private HashMap<String, BigDecimal> paidDataMap;// 各支付方式的已付金额

	private boolean isRecheckout = false;
	// 被挂账的用户
	private CreditUserData curCreditUser;// 当前选择的挂账人

	private PaidInfoData curPaidInfo;

	private boolean isTakeself = false;

	private int peopleCount = 0;

	@FXML
	private CheckBox checkBoxPay;//混合支付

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

	/**
	 * Overwritten by doWithScreenSize according to screen size.
	 */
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

	/**
	 * Calls doWithScreenSize first so the page sizes exist before the cell managers are built,
	 * then reads label texts as templates and installs the payment and coupon click handlers.
	 */
	@Override
	protected void onCreate() {
		doWithScreenSize();
		couponDatas = new ArrayList<>();
		rb = MXUtilsResources.getDefaultResourceBundle();
		cateSM = CateSerializableManager.getInstance();
		/*
		 * 订单流水控制
		 */
		orderDetailDatas = FXCollections.observableArrayList();
		currOrderInfoDataList = new ArrayList<OrderInfoData>();
		// Read before showData ever runs, so these capture the labels' FXML text rather than data
		// for an order.
		fmtOrderNum = labelOrderNum.getText();
		fmtOrderTime = labelOrderTime.getText();

		fmtPayableAmount = labelPayableAmount.getText();
		lbNeedPayText = lbNeedPay.getText();
		productGroup = new ToggleGroup();
		tbOrderedProduct.setToggleGroup(productGroup);
		tbCanceledProduct.setToggleGroup(productGroup);

		payModelDatas = new ArrayList<>();
		paidDataMap = new HashMap<>();
		// Payment cell click: flips selection flags, restores the recorded amount for the new
		// method, then dispatches on its pay type.
		payFlowCellManager = new MXPaneCellManager<>(flowPanePayment, "flowcell/checkout_payment", new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				Node sourceNode = (Node) event.getSource();
				CheckoutPaymentController controller = (CheckoutPaymentController) sourceNode.getUserData();
				// Clicks on a disabled method are ignored and the current selection stays as it
				// was.
				if (((PayModelData) controller.getData()).isDisable()) {
					return;
				}
				//切换支付方式
				if (curPayModelData != null) {
					curPayModelData.setSelected(false);
					curPayModelDataTemp = curPayModelData;
				}
				curPayModelData = (PayModelData) controller.getData();
				curPayModelData.setSelected(true);
				payFlowCellManager.refresh();
				if (curPayModelData != null){
					lbPaymentName.setText(String.format("%s：",curPayModelData.getPayName()));
				}
				// In hybrid mode a method that isNotAdaptHybridPay rejects is undone: the previous
				// method is reselected, or payModelDatas.get(0) when the previous one is also
				// rejected, its recorded amount is restored and the handler returns. With no
				// previous method the rejected one stays selected and the handler still returns.
				if (checkBoxPay.isSelected() && isNotAdaptHybridPay(curPayModelData)) {//当前选择混合支付  但是支付方式未点击的是不允许混合支付的某个支付方式
					if (curPayModelDataTemp != null) {
						if (curPayModelData!=null){
							curPayModelData.setSelected(false);
						}
						//如果上一个支付方式不合法，则选择第一个支付方式
						if (isNotAdaptHybridPay(curPayModelDataTemp)) {
							curPayModelDataTemp = payModelDatas.get(0);
						}
						curPayModelDataTemp.setSelected(true);
						curPayModelData = curPayModelDataTemp;

						payFlowCellManager.refresh();
						lbPaymentName.setText(String.format("%s：",curPayModelData.getPayName()));
						if (paidDataMap.containsKey(curPayModelData.getPayType())) {
							// A recorded zero shows as an empty field; any other amount is
							// formatted with bigDecimal2String_2.
							lfPayment.getTextField().setText(paidDataMap.get(curPayModelData.getPayType()).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0 ? "" : MXUtilsBigDecimal.bigDecimal2String_2(paidDataMap.get(curPayModelData.getPayType())));
							lfPayment.getTextField().selectEnd();
						} else {
							lfPayment.getTextField().clear();
						}
					}
					return;
				} else {
					// Accepted selection: restore this type's amount, focus the field with the
					// caret at the end, then call resetPayway and isHybridPay with the checkbox
					// state.
					if (paidDataMap.containsKey(curPayModelData.getPayType())) {
						lfPayment.getTextField().setText(paidDataMap.get(curPayModelData.getPayType()).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0 ? "" : MXUtilsBigDecimal.bigDecimal2String_2(paidDataMap.get(curPayModelData.getPayType())));
					} else {
						lfPayment.getTextField().clear();
					}
					lfPayment.getTextField().requestFocus();
					lfPayment.getTextField().selectEnd();
					resetPayway();
					isHybridPay(checkBoxPay.isSelected());
				}
				btnScan.setManaged(true);
				btnScan.setVisible(true);
				//设置按钮样式
				btnScan.getStyleClass().removeAll("button-credit", "button-scan", "button-payment");
				// btnScan stays visible only in hybrid mode and only for "credit", the online
				// types "wx", "alipay", "union_online", or "member_wallet".
				if (curPayModelData == null || !checkBoxPay.isSelected()) {
					btnScan.setManaged(false);
					btnScan.setVisible(false);
				} else {
					if (curPayModelData.getPayType().equals("credit")) {//挂账...
						btnScan.getStyleClass().add("button-credit");
					} else if (curPayModelData.getPayType().equals("wx") || curPayModelData.getPayType().equals("alipay") || curPayModelData.getPayType().equals("union_online")) {//线上支付...
						btnScan.getStyleClass().add("button-scan");
					} else if (curPayModelData.getPayType().equals("member_wallet")) {//会员钱包...
						btnScan.getStyleClass().add("button-payment");
					} else {//其他支付方式...
						btnScan.setManaged(false);
						btnScan.setVisible(false);
					}
				}


				switch (curPayModelData.getPayType()) {
					case "free"://免单
						// Free of charge is refused once any amount is recorded. The first warning
						// applies when none of the online-type keys is present; "alipay" counts
						// only when getIsUseAlipay() is 1. Otherwise the second warning applies.
						if (paidDataMap.size() > 0){
							selectOLdPayModel();
							if (paidDataMap.get("wx") == null
									&& paidDataMap.get("member_wallet") == null
									&& paidDataMap.get("credit") == null
									&& (cateSM.getSubbranchSettingData().getIsUseAlipay() != 1 || paidDataMap.get("alipay") == null)
									&& paidDataMap.get("union_online") == null) {
								CateDialogHelper.showWaringDialog("您已经使用了其他的支付方式，请进行消除再进行免单!");
								return;
							}
							CateDialogHelper.showWaringDialog("您已经选择了其他的线上支付方式，不可用免单!");
							return;
						}
						// Without "eat_order_free" another staff account can authorise in
						// PermissionVerificationController, keyed by the first order's module key;
						// cancelling, or confirming with an account lacking the permission, calls
						// selectOLdPayModel.
						if (cateSM.getStaffAccount().getPermissionList().contains("eat_order_free")) {
							free();
						} else {
							CateDialogHelper.showToastDialog("您没有该权限", 1);
							CateDialogHelper.showDialog(PermissionVerificationController.class).initData(currOrderInfoDataList.get(0).getModuleKey(), "eat_order_free", currOrderInfoDataList.get(0)).setCancelListener(new PermissionVerificationController.PermissionCancelListener() {
								@Override
								public void onCancel() {
									selectOLdPayModel();
								}
							}).setConfirmListener(new PermissionVerificationController.PermissionListener() {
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
						break;
					case "wx":// 微信
						// compareTo(...) < 1 means the amount still owed is zero or less.
						if (shouldAmount.subtract(havePaid).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO)<1){
							CateDialogHelper.showToastDialog("应付金额为零，不能使用微信支付",1);
							selectOLdPayModel();
						}

						// On a union POS, online payment needs the "union_type_kuai_qian_com" user
						// setting to be non-empty.
						if (cateSM.isUnionPos() && CateXmlConfig.getUserConfig().getString("union_type_kuai_qian_com", "").isEmpty()) {
							CateDialogHelper.showToastDialog("请先往堂食设置端口再进行线上支付!", 2);
							selectOLdPayModel();
							return;
						}
						// Hybrid mode only recalculates via aboutPrice; otherwise isCombine
						// chooses between wxOrAlipay and wx.
						if (checkBoxPay.isSelected()) {
							//进入支付流程
							aboutPrice();
						} else {
							if (curPayModelData.isCombine()) {
								//进入大支付流程
								wxOrAlipay();
							} else {
								//直接弹窗口
								wx();
							}
						}
						break;

					case "alipay"://支付宝
						// When getIsUseAlipay() is 0, alipay is handled as a manual entry. The
						// field is filled from getCurPayAmount, and if no amount is recorded yet
						// and the text parses above zero, getPayAmount is stored under "alipay".
						// The handler then returns.
						if (cateSM.getSubbranchSettingData().getIsUseAlipay() == 0) {
							lfPayment.getTextField().setText(getCurPayAmount(curPayModelData));
							if (!paidDataMap.containsKey(curPayModelData.getPayType()) && !lfPayment.getTextField().getText().trim().isEmpty() && MXUtilsBigDecimal.getBigDecimal(lfPayment.getTextField().getText().trim()).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
								paidDataMap.put(curPayModelData.getPayType(), curPayModelData.getPayAmount());
							}
							return;
						}
						if (shouldAmount.subtract(havePaid).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO)<1){
							CateDialogHelper.showToastDialog("应付金额为零，不能支付宝支付",1);
							selectOLdPayModel();
						}
						if (cateSM.isUnionPos() && CateXmlConfig.getUserConfig().getString("union_type_kuai_qian_com", "").isEmpty()) {
							CateDialogHelper.showToastDialog("请先往堂食设置端口再进行线上支付!", 2);
							selectOLdPayModel();
							return;
						}
						if (checkBoxPay.isSelected()) {
							//进入支付流程
							aboutPrice();
						} else {
							if (curPayModelData.isCombine()) {
								//进入大支付流程
								wxOrAlipay();
							} else {
								//直接弹窗口
								alipay();
							}
						}
						break;

					case "union_online"://快钱
						// Unlike "wx", this branch returns after reverting when nothing is owed.
						if (shouldAmount.subtract(havePaid).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO)<1){
							CateDialogHelper.showToastDialog("应付金额为零，不能支付宝支付",1);
							selectOLdPayModel();
							return;
						}
						// 进入支付流程
						if (checkBoxPay.isSelected()) {
							aboutPrice();
						} else {
							unionOnline();
						}
						break;
					case "credit"://挂账

						// Credit needs a positive amount owed and the "eat_credit_pay" permission;
						// outside hybrid mode FindDebtorController picks the debtor, stored in
						// curCreditUser and passed to creditCheckout.
						if (shouldAmount.subtract(havePaid).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) < 1) {
							CateDialogHelper.showToastDialog("应付金额为零，不能使用挂账", 1);
							selectOLdPayModel();
							return;
						}

						if (cateSM.getStaffAccount().getPermissionList().contains("eat_credit_pay")) {
							if (checkBoxPay.isSelected()) {
								//进入支付流程
								aboutPrice();
							} else {
								aboutPrice();
								CateDialogHelper.showDialog(FindDebtorController.class).setConfirmListener(new FindDebtorController.ConfirmListener() {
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
							// Authorisation path for credit: the confirm listener repeats the
							// permission check for the authorising account.
							CateDialogHelper.showDialog(PermissionVerificationController.class).initData(currOrderInfoDataList.get(0).getModuleKey(), "eat_credit_pay", currOrderInfoDataList.get(0)).setConfirmListener(new PermissionVerificationController.PermissionListener() {
								@Override
								public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData recordsData) {
									if (staffAccountData.getPermissionList().contains("eat_credit_pay")) {
										if (checkBoxPay.isSelected()) {
											//进入支付流程
											aboutPrice();
										} else {
											aboutPrice();
											CateDialogHelper.showDialog(FindDebtorController.class).setConfirmListener(new FindDebtorController.ConfirmListener() {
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
							((PermissionVerificationController) MXController.getController(PermissionVerificationController.class)).setCancelListener(new PermissionVerificationController.PermissionCancelListener() {
								@Override
								public void onCancel() {
									selectOLdPayModel();
								}
							});

						}

						break;
					case "member_wallet"://会员钱包

						// compareTo(...) == 1 requires strictly more than zero owed; hybrid mode
						// recalculates, otherwise member() runs.
						if (shouldAmount.subtract(havePaid).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
							if (checkBoxPay.isSelected()) {
								//进入支付流程
								aboutPrice();
							} else {
								member();
							}
						} else {
							CateDialogHelper.showToastDialog("应付金额为零，不能使用会员钱包支付", 1);
							selectOLdPayModel();
						}
						break;
					default: {
						// 进入支付流程
						aboutPrice();
					}
					break;
				}

			}
		});
		// Pages the payment cells with btnPaymentUp and btnPaymentDown.
		payPageController = new PageController(payFlowCellManager, btnPaymentUp, btnPaymentDown);

		/*
		 * 卡券流水控制
		 */
		couponCellManager = new MXPaneCellManager<CouponData>(flowPaneCoupon, "flowcell/coupon_flow_cell", new EventHandler<MouseEvent>() {

			@Override
			public void handle(MouseEvent event) {

				// Coupon cell click: the cell node's userData is a CouponCellController holding
				// the clicked CouponData.
				Node sourceNode = (Node) event.getSource();
				CouponCellController controller = (CouponCellController) sourceNode.getUserData();

				CouponData couponData = controller.getItem();

				// An already selected coupon with getLimitSuperposed() == 1 cannot stack, so a
				// second click does nothing.
				if (couponData.isSelected() && couponData.getLimitSuperposed() == 1) {// 不可以叠加
					return;
				}

				// An already selected stackable coupon that is not "GIFT" is added once more
				// through plusCoupon instead of reopening the dialog.
				if (couponData.isSelected() && !couponData.getCardType().equals("GIFT") && couponData.getLimitSuperposed() != 1) {// 叠加使用卡券
					plusCoupon(couponData);
					return;
				}

				// 如果是现金券 需要判断内容
				boolean canVerify = false;
				// A "CASH" coupon with a product limit parses getLimitProduct as a JSON array of
				// product ids and qualifies if any detail of any current order matches. For
				// example, "[12,15]" with an order holding product 15 sets canVerify. An empty
				// limit, or any other card type, qualifies at once.
				if (couponData.getCardType().equals("CASH")) {
					if (!couponData.getLimitProduct().isEmpty()) {

						List<Long> limitIdList = JSON.parseArray(couponData.getLimitProduct(), Long.class);

						for (OrderInfoData order : currOrderInfoDataList) {
							for (OrderDetailData detailData : order.getOrderDetailDatas()) {
								if (limitIdList.contains(detailData.getProductId())) {
									canVerify = true;
									break;
								}
							}
							if (canVerify) {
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
					boolean isUsed = false;
					// isUsed is true when the first order already carries coupon card info or used
					// coupon ids; it is passed to the dialog.
					if (!currOrderInfoDataList.get(0).getCouponCardInfo().isEmpty() || (currOrderInfoDataList.get(0).getCouponsData() != null && currOrderInfoDataList.get(0).getUsedCouponIdList().size() > 0)) {
						isUsed = true;
					}

					// The dialog receives the amount owed before cash coupons: shouldAmount 80
					// with cardCouponPrivilege 20 gives 100.
					CateDialogHelper.showDialog(CouponPaperController.class).initData(currOrderInfoDataList.get(0).getModuleKey(),
							shouldAmount.add(cardCouponPrivilege),
							couponData, isUsed).
							setCouponPaperConfirmListener(new CouponPaperController.CouponPaperConfirmListener() {
								@Override
								public void onCouponPaperConfirm(BigDecimal couponAmount, BigDecimal discount, ProductData productData) {
									// CouponsData is created lazily on the first order the first
									// time a coupon is confirmed.
									CouponsData couponsData = currOrderInfoDataList.get(0).getCouponsData();
									if (couponsData == null) {
										couponsData = new CouponsData();
										currOrderInfoDataList.get(0).setCouponsData(couponsData);
									}
									// A cash amount is appended to the coupon list, added to
									// cardCouponPrivilege and the totals are recalculated.
									if (couponAmount != null) {
										couponsData.getCouponList().add(couponAmount);//现金券的金额
										cardCouponPrivilege = cardCouponPrivilege.add(couponAmount);

										aboutPrice();
									}

									if (discount != null) {
										couponsData.getDiscountList().add(discount);//打折券的折扣
										aboutPrice();
									}

									// A gift product's id is recorded; type 2 products go through
									// InputProductTimePriceController, type 4 through
									// InputWeighInfoController, and others get a count-1 detail,
									// with PackageManageController first for packages.
									if (productData != null) {
										couponsData.getGiftIdList().add(productData.getId());

										if (productData.getType() == 2) {// 计时菜品
											CateDialogHelper.showDialog(InputProductTimePriceController.class).setProduct(productData, "eatIn").setConfirmListener(new InputProductTimePriceController.ConfirmListener() {
												@Override
												public void onConfirm(OrderDetailData orderDetailData) {
													afterCreateOrderDetail(orderDetailData, productData);
												}
											});
										} else if (productData.getType() == 4) {// 称重菜品
											CateDialogHelper.showDialog(InputWeighInfoController.class).setProduct(productData, "eatIn").setConfirmListener(new InputWeighInfoController.ConfirmListener() {
												@Override
												public void onConfirm(OrderDetailData orderDetailData) {
													afterCreateOrderDetail(orderDetailData, productData);
												}
											});
										} else {
											OrderDetailData giveOrderDetailData = CateAppManager.getInstance().getRestaurantWorker().createOrderDetailDataByProduct(productData, "eatIn", 1);// 数量为1

											if (giveOrderDetailData.getIsPackage() == MixunTableData.TRUE) {
												CateDialogHelper.showDialog(PackageManageController.class).setProductDetails(giveOrderDetailData, true).setPackageManageListener(new PackageManageController.PackageManageListener() {
													@Override
													public void onConfrim() {
														afterCreateOrderDetail(giveOrderDetailData, productData);
													}
												});
											} else {
												afterCreateOrderDetail(giveOrderDetailData, productData);
											}
										}
									}
									// The coupon id is recorded as used whichever of amount,
									// discount or product came back, then the coupon grid is
									// redrawn.
									currOrderInfoDataList.get(0).getUsedCouponIdList().add(couponData.getId());
									// 刷新面板
									showCouponData();
								}

								// Marks a gift detail with base discount 1 and base coupon equal
								// to its amount without privilege, so its full price counts as
								// coupon privilege. It also sets coupon type 2, print count 1 and
								// the first order's id.
								private void afterCreateOrderDetail(OrderDetailData giveOrderDetailData, ProductData productData){
									giveOrderDetailData.setBaseDiscount(MXUtilsBigDecimal.getBigDecimal("1"));
									giveOrderDetailData.setBaseCoupon(giveOrderDetailData.getAmountWithoutPrivilege());// 优惠金额为菜品原价
									giveOrderDetailData.setCouponType(2);// 标识现金/打折券 赠送菜品
									giveOrderDetailData.setPrintCount(1);
									// 关联到订单
									giveOrderDetailData.setOrderId(currOrderInfoDataList.get(0).getId());

									giveOrderDetailData.setBaseDiscount(MXUtilsBigDecimal.getBigDecimal("1"));
									giveOrderDetailData.setBaseCoupon(giveOrderDetailData.getAmountWithoutPrivilege());// 优惠金额为菜品原价
									giveOrderDetailData.setCouponType(2);// 标识现金/打折券 赠送菜品
									giveOrderDetailData.setPrintCount(1);
									// 关联到订单
									giveOrderDetailData.setOrderId(currOrderInfoDataList.get(0).getId());

									// Only the ordered view shows the gift, and only with a count
									// above zero; the sort runs before the add, so the new gift
									// ends up last.
									if (tbOrderedProduct.isSelected()) {
										if (giveOrderDetailData.getCount() > 0) {
											Collections.sort(orderDetailDatas);
											orderDetailDatas.add(giveOrderDetailData);
										}
										// The ListView gets a fresh copy of orderDetailDatas
										// rather than the list itself.
										listViewProduct.setItems(FXCollections.observableArrayList(orderDetailDatas));
									}

									// The gift is always kept on the first order's coupon details,
									// whether or not it was listed.
									currOrderInfoDataList.get(0).getCouponOrderDetailDatas().add(giveOrderDetailData);
								}
							});
				} else {
					CateDialogHelper.showToastDialog("当前订单菜品不满足使用现金券的条件", 2);
				}
			}
		});
		// Pages the coupon cells with btnLast and btnNext.
		couponPageController = new PageController(couponCellManager, btnLast, btnNext);

		listViewProduct.setCellFactory(MXListCell.forListView(OrderDetailData.class, "listcell/order_info_list_cell"));

	}

	/**
	 * 根据屏幕尺寸做处理
	 */
	private void doWithScreenSize() {
		// Screen width and height are truncated to int and matched as a key such as "s1366x768";
		// for example 1920x1080 gives 10, 5 and 11, and any unlisted size gets the default 5, 5
		// and 11.
		int x = (int) MXAppConfig.getScreenWidth(), y = (int) MXAppConfig.getScreenHeight();
		String f = String.format("s%sx%s", x, y);
		switch (f) {
			case "s1280x1024":
				maxShowCountTwo = 5;
				maxShowCountOne = 5;
				MAX_NUM = 14;
				break;
			case "s1360x768":
			case "s1366x768":
				maxShowCountTwo = 10;
				maxShowCountOne = 5;
				MAX_NUM = 11;
				break;
			case "s1680x1050":
				maxShowCountTwo = 10;
				maxShowCountOne = 5;
				MAX_NUM = 9;
				break;
			case "s1440x900":
				maxShowCountTwo = 10;
				maxShowCountOne = 5;
				MAX_NUM = 11;
				break;
			case "s1024x768":
				maxShowCountTwo = 5;
				maxShowCountOne = 5;
				MAX_NUM = 9;
				break;
			case "s1920x1080":
				maxShowCountTwo = 10;
				maxShowCountOne = 5;
				MAX_NUM = 11;
				break;
			default:
				maxShowCountTwo = 5;
				maxShowCountOne = 5;
				MAX_NUM = 11;
				break;
		}
	}

	/**
	 * Full reload runs only when the manager's refresh flag is set, and the flag is cleared first.
	 * The table check and the hybrid checkbox visibility below run on every call.
	 */
	@Override
	protected void onStartRepeat() {
		if (cateSM.isNeedRefreshCheckout()) {
			cateSM.setNeedRefreshCheckout(false);
			listViewProduct.getItems().clear();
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

			// Only methods with getIsUse() TRUE are added, as clones; a CloneNotSupportedException
			// is printed and that method is left out.
			for (PayModelData payModelData : cateSM.getPayModelDataHashMap().values()) {
				if (payModelData.getIsUse() == MixunTableData.TRUE) {
					// 开启银联支付时不加入"union"支付方式
					if(cateSM.isOpenUnionPay()
							&& payModelData.getPayType().equals("union")) {
					} else {
						try {
							payModelDatas.add(payModelData.clone());
						} catch (CloneNotSupportedException e) {
							e.printStackTrace();
						}
					}
				}
			}
			currOrderInfoDataList.clear();
			currOrderInfoDataList.addAll(cateSM.getCurOrderInfoDatas());
			// A null first order shows a toast and returns to the main pane before any controls
			// are reset.
			if (currOrderInfoDataList.get(0) == null) {
				CateDialogHelper.showToastDialog("订单数据异常，请检查!", 1);
				CateAppManager.getInstance().go2MainPane();
				return;
			}

			tbOrderedProduct.setSelected(true);
			lfPayment.getTextField().setEditable(true);
			checkBoxPay.setSelected(false);
			chbRePay.setSelected(false);
			btnScan.setManaged(false);
			btnScan.setVisible(false);

			// Set before showData so that call sees the product price refresh request.
			isRefreshProductPrice = true;

			clearPaymentDatas();
			chbRePay.setSelected(false);
			showData();

			// When the first order has a member id, action 3010 is sent with that id and the staff
			// account over the "cate" socket client, only if its worker exists; the reply is not
			// awaited here.
			if (currOrderInfoDataList != null
					&& currOrderInfoDataList.size() > 0
					&& currOrderInfoDataList.get(0).getMemberId() != 0) {
				ActionQueryMemberExactly actionQueryMemberExactly = new ActionQueryMemberExactly();
				actionQueryMemberExactly.getSearch().setMemberId(String.valueOf(currOrderInfoDataList.get(0).getMemberId()));
				actionQueryMemberExactly.setUsername(CateSerializableManager.getInstance().getStaffAccount().getAccount());
				if (MixunSocketMain.getInstance().getClient("cate").getWorker() != null) {
					MixunSocketMain.getInstance().getClient("cate").getWorker().
							writeJsonData(new MixunSocketData().setAction(3010).setData(actionQueryMemberExactly));
				}
			}
			if (currOrderInfoDataList != null
					&& currOrderInfoDataList.size() > 0
			) {
				// The edit-info button is shown and laid out only for "eatIn" orders.
				btnEditInfo.setManaged(currOrderInfoDataList.get(0).getModuleKey().equals("eatIn"));
				btnEditInfo.setVisible(currOrderInfoDataList.get(0).getModuleKey().equals("eatIn"));
			}
			couponDatas.clear();
			couponDatas.addAll(cateSM.getCouponDataHashMap().values());
			Collections.sort(couponDatas);
			showCouponData();
		}
		// With the online method set to 1 and this controller at the root, an "eatIn" order whose
		// table id is missing from the table map sends the user back to the main pane.
		if (MXAppManager.getRootController() instanceof CheckoutController) {
			if(cateSM.getSubbranchSettingData().getOnlineMethod() == 1) {
				if (currOrderInfoDataList != null) {
					if (currOrderInfoDataList.size() > 0) {
						if (currOrderInfoDataList.get(0).getModuleKey().equals("eatIn")) {
							if (cateSM.getSubbranchTableMap().get(((OrderInfoData) currOrderInfoDataList.get(0)).getTableId()) == null) {
								CateDialogHelper.showToastDialog("餐桌异常，请检查!", 1);
								CateAppManager.getInstance().go2MainPane();
								return;
							}
						}
					}
				}
			}
		}
		// For "eatIn" orders the hybrid checkbox follows the "switch_hybrid_pay" user setting,
		// which defaults to true.
		if(currOrderInfoDataList != null) {
			if(currOrderInfoDataList.get(0) != null) {
				if (currOrderInfoDataList.get(0).getModuleKey().equals("eatIn")) {
					checkBoxPay.setVisible(CateXmlConfig.getUserConfig().getBoolean("switch_hybrid_pay", true));
				}
			}


		}
	}

}
