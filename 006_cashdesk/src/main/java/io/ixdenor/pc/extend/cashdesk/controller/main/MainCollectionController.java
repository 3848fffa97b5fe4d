/*
 * Runs a JavaFX cash-collection screen: the cashier types or taps an amount, picks a payment
 * method, and a checkout request goes to the server over the "cate" socket client. Every amount
 * change goes through aboutPrice, which rebuilds the discount, coupon, rounding, change and refund
 * figures held in shared BigDecimal fields. The request builders (goCheckout, freeOrder,
 * useWalletPay, onlinePayWithIp, onCreditPayWithAmount) read those fields, so aboutPrice must run
 * before a request is built. Recorded payments collect in paidDataMap, and the hybrid-pay checkbox
 * decides whether several methods may add up or each choice clears the earlier ones. A
 * fixed-amount mode installs a stage-wide input filter so that scanned payment codes or member QR
 * codes charge a saved amount directly. Cancelled or failed dialogs call selectOLdPayModel, which
 * restores the previous method and recomputes the totals.
 */
package io.ixdenor.pc.extend.cashdesk.controller.main;

import com.drasatro.aspectj.annotation.MXRunOnCache;
import com.drasatro.frame.thread.MXThreadManager;
import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsMD5;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.aspectj.MXLimitMethod;
import com.drasatro.javafx.cell.MXListCell;
import com.drasatro.javafx.cell.MXPaneCellManager;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.javafx.manager.MXStateManager;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.core.MixunSocketData;

import io.ixdenor.pc.extend.cashdesk.controller.dialog.CashBoxPwdController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.CheckoutMemberController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.CheckoutOrderFreeController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.CollectionPaperCardController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.CollectionPrintSettingController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.FindDebtorController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.MemberPayController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.MemberPayVerifyController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.OnlinePayStatusController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.PermissionVerificationController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.ScanCodeMemberPayController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.ScanCodePayController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.SettingAmountController;
import io.ixdenor.pc.extend.cashdesk.controller.flowcell.CollectionPaymentCellController;
import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.PageBack;
import io.ixdenor.pc.extend.cashdesk.core.PageController;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionCash;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionGetMemberByBarcode;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionMemberPay;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionQueryMemberExactly;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionWxPay;
import io.ixdenor.pc.extend.cashdesk.model.data.MemberPayData;
import io.ixdenor.pc.extend.cashdesk.model.data.PaidInfoData;
import io.ixdenor.pc.extend.cashdesk.model.data.VoidCheckoutData;
import io.ixdenor.pc.extend.cashdesk.model.table.CouponsData;
import io.ixdenor.pc.extend.cashdesk.model.table.CreditRecordData;
import io.ixdenor.pc.extend.cashdesk.model.table.CreditUserData;
import io.ixdenor.pc.extend.cashdesk.model.table.DictReasonData;
import io.ixdenor.pc.extend.cashdesk.model.table.MarketDiscountData;
import io.ixdenor.pc.extend.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderTradeDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.PayModelData;
import io.ixdenor.pc.extend.cashdesk.model.table.SettingAmountData;
import io.ixdenor.pc.extend.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.extend.cashdesk.model.table.StaffAuthorizationRecordsData;
import io.ixdenor.pc.extend.cashdesk.model.table.SubbranchTableData;
import io.ixdenor.pc.extend.cashdesk.resident.LoadingDialog;
import io.ixdenor.pc.extend.cashdesk.utils.CateXmlConfig;
import io.ixdenor.pc.extend.cashdesk.utils.MixunEventHandler;
import io.ixdenor.pc.extend.cashdesk.view.TextFieldDecimalImagePane;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.InputEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;

/**
 * Screen controller. onCreate builds the lists, pagers and payment cells, onControl attaches the
 * amount listeners, and onHide and onStartRepeat remove and restore the scanner filter used in
 * fixed-amount mode.
 */
public class MainCollectionController extends MXController {

	/**
	 * Layout path of this pane, in the same relative form as the cell layouts loaded below.
	 */
	public static final String PANE_NAME = "main/main_collection";

	/**
	 * Shared singleton read throughout: cached pay models, quick amounts, trades, staff account
	 * and permissions, and branch settings such as the Alipay flag and accuracyType.
	 */
	private CateSerializableManager cateSM;

	@FXML
	FlowPane flowPanePayment; // 支付模块
	/**
	 * Draws the pay-model list into flowPanePayment; refresh() is called after every change to a
	 * model's selected flag so the cells repaint.
	 */
	private MXPaneCellManager<PayModelData> payFlowCellManager;
	private PageController payPageController;
	@FXML
	Button btnPaymentUp, btnPaymentDown;
	/**
	 * Payment cells per page, applied through payFlowCellManager.setPageSize in initPayModel.
	 */
	private int MAX_NUM = 7;
	/**
	 * Clones of the enabled cached pay models; selection, amount and disable flags are changed on
	 * these copies, not on the cached originals.
	 */
	private ArrayList<PayModelData> payModelDatas;// 获取本地的支付选项
	private PayModelData curPayModelData = null;// 当前选择的支付项
	/**
	 * Restore target for selectOLdPayModel after a rejection or cancelled dialog; if it is an
	 * online, wallet, credit or free method, the first pay model is used instead.
	 */
	private PayModelData curPayModelDataTemp = null;// 缓存之前选择的支付项,用于恢复选择

	/**
	 * Hybrid-payment switch. When ticked, payments add up in paidDataMap and each method charges
	 * the typed amount; when clear, choosing a method wipes earlier payments and the method
	 * charges the whole remaining due.
	 */
	@FXML
	CheckBox checkBoxPay;
	@FXML
	TextFieldDecimalImagePane lfPayment; // 订单金额输入

	/**
	 * Validating listener on lfPayment that recomputes totals; it is held in a field so onControl
	 * attaches it only once.
	 */
	private ChangeListener<String> payInputchangeListener;
	/**
	 * Validating listener on the fixed-amount field; it copies valid text into lfPayment, which in
	 * turn fires payInputchangeListener.
	 */
	private ChangeListener<String> falsePayInputchangeListener;
	// 扫码支付按钮
	@FXML
	Button btnScan;

	// 快捷金额
	@FXML
	GridPane gpSpeedAmount;
	/**
	 * Quick amounts per page; they are laid out two per row in gpSpeedAmount, so a full page of 20
	 * fills ten rows.
	 */
	private int maxNum = 20;
	private ArrayList<SettingAmountData> amountDatas; // 快捷金额集合
	/**
	 * Pages amountDatas; its target list holds the current page, and any null entries in it are
	 * skipped when buttons are drawn.
	 */
	private PageBack<SettingAmountData> settingAmountPageBack;
	@FXML
	Button btnSpeedAmountUp, btnSpeedAmountDown;
	/**
	 * Toggle group of the quick-amount buttons; its listener in onControl writes the chosen amount
	 * into lfPayment.
	 */
	private ToggleGroup settingAmountGroup; // 快捷金额选择

	// 主订单数据
	private OrderInfoData curOrderInfoData;// 当前的订单数据

	// 订单数据
	private HashMap<String, BigDecimal> paidDataMap;// 实付金额,支付类型和支付金额的HashMap数据集合
	private BigDecimal allAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO; // 总金额
	private BigDecimal orderDiscountBaseAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO; // 整单优惠基础金额
	/**
	 * A percentage where 100 means no discount; aboutPrice takes (100 - curDiscount) / 100 of the
	 * discount base as the manual discount.
	 */
	private BigDecimal curDiscount = MXUtilsBigDecimal.getBigDecimal("100"); // 当前折扣
	private BigDecimal discountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO; // 折扣优惠
	private BigDecimal couponPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO; // 优惠券优惠
	private BigDecimal maLingPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO; // 抹零优惠
	/**
	 * Pre-rounding amount due minus rounded amount due; requests report it added to
	 * maLingPrivilege.
	 */
	private BigDecimal roundAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO; // 舍入金额
	/**
	 * The amount due after all discounts, coupons, the service fee and rounding; aboutPrice raises
	 * a negative value to zero when card vouchers cover the gap.
	 */
	private BigDecimal shouldAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO; // 消费金额
	private BigDecimal changeAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO; // 找零金额
	private BigDecimal allPayAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO; // 实付金额
	private BigDecimal serverAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO; // 服务费总数
	private BigDecimal memberDiscountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO; // 会员折扣优惠
	private BigDecimal cardDiscountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO; // 卡券折扣优惠
	private BigDecimal cardCouponPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO; // 卡券代金券优惠

	/**
	 * Rate such as 0.9 from the matched market discount. It is multiplied with curDiscount and
	 * curCardDiscount into the integer discount percent sent with requests.
	 */
	private BigDecimal curMemberDiscount = MXUtilsBigDecimal.getBigDecimal("1"); // 当前会员折扣
	/**
	 * Product of all card discount rates, rounded to two places at each step.
	 */
	private BigDecimal curCardDiscount = MXUtilsBigDecimal.getBigDecimal("1"); // 当前卡券折扣

	/**
	 * Subtracted from shouldAmount to give the remaining due in every payment flow;
	 * showCheckoutData resets it to zero.
	 */
	private BigDecimal havePaid = MXUtilsBigDecimal.BIG_DECIMAL_ZERO; // 已付金额
	/**
	 * Kept at zero or below, because aboutPrice clamps a positive difference to zero.
	 */
	private BigDecimal shouldRefund = MXUtilsBigDecimal.BIG_DECIMAL_ZERO; // 应退金额
	private String remark = "";
	/**
	 * Chosen or scanned member. While it is set and hybrid mode is off, aboutPrice looks up a
	 * member market discount.
	 */
	private MemberInfoData payMember; // 会员
	/**
	 * Debtor picked in the FindDebtor dialog; goCheckout adds the credit amount to it and builds a
	 * credit record from it.
	 */
	private CreditUserData curCreditUser; // 当前挂账用户
	/**
	 * Attached to wallet, online and cash requests when it is non-null.
	 */
	private PaidInfoData curPaidInfo; // 已付信息

	// 优惠金额显示
	@FXML
	Label lbOrderCouponAmount;

	// 合计 应收
	@FXML
	Label lbShouldAmount;

	@FXML
	private Button btnPoint; // 点
	@FXML
	private Button btnDel; // 删除

	@FXML
	private Button btnCheckout; // 结账

	/**
	 * Scratch buffer for both on-screen keypads, reloaded from the target field at the start of
	 * each key press.
	 */
	private String keyboardValue = "";

	// 交易数据
	@FXML
	ListView<OrderTradeData> lvOrderTrade;
	/**
	 * Cached eatIn trades with payStatus 3 and tradeStatus 1, sorted, and shown in pages of
	 * tradeNum.
	 */
	private ArrayList<OrderTradeData> tradeDatas;// 交易数据集合
	private PageBack<OrderTradeData> tradePageBack;
	/**
	 * Trades per page in lvOrderTrade.
	 */
	private int tradeNum = 10;
	@FXML
	Button btnTradeUp, btnTradeDown;
	@FXML
	Label lbTradeCount;
	@FXML
	Label lbTradeAllAmount;

	// 支付宝支付条形码使用的规则
	private String aliPayStr = "^((25)||(26)||(27)||(28)||(29)||(30))";
	// 微信支付条形码使用的规则
	private String wxPayStr = "^((10)||(11)||(12)||(13)||(14)||(15))";

	/**
	 * gpSettingAmount and gpNormalCheckout are shown in normal mode and hidden in fixed-amount
	 * mode by onCheckoutType.
	 */
	@FXML
	GridPane gpSettingAmount, gpNormalCheckout;

	@FXML
	Button btnFastCheckout;

	/**
	 * Fixed amount used by fast collection. It starts locked (not editable and disabled), which
	 * counts as saved; onEditOrSave switches it between editing and saved.
	 */
	@FXML
	TextFieldDecimalImagePane lfFastCheckoutAmount;
	@FXML
	Button btnEditOrSave, btnDel1;

	/**
	 * Stage-wide input filter for fixed-amount mode. It is added only while the fixed amount is
	 * saved, and removed when editing starts, when the mode is left and when the screen hides.
	 */
	private MixunEventHandler eventHandler = new MixunEventHandler() {

		@Override
		public void isEnd(String arg0) {
			if (arg0.trim().isEmpty())
				return;
			// A scan is charged only once a fixed amount exists and has been saved; these two
			// checks tell the cashier which step is missing.
			if (lfFastCheckoutAmount.getTextField().getText().trim().isEmpty()) {
				CateDialogHelper.showToastDialog("请设置固定金额", 1);
				return;
			}
			if (lfFastCheckoutAmount.getTextField().isEditable()) {
				CateDialogHelper.showToastDialog("请先保存固定金额", 1);
				return;
			}
			scanCodeSucceed(arg0);
		}
	};

	/**
	 * Its visibility is the fixed-amount mode flag read by showCheckoutData, onCheckoutType,
	 * onStartRepeat and the scan callbacks.
	 */
	@FXML
	BorderPane bpFastCheckout;

	@Override
	protected void onCreate() {

		super.onCreate();
		// Locked at start, i.e. in the saved state, so the first onEditOrSave press switches to
		// editing.
		lfFastCheckoutAmount.getTextField().setEditable(false);
		lfFastCheckoutAmount.getTextField().setDisable(true);
		cateSM = CateSerializableManager.getInstance();
		payModelDatas = new ArrayList<>();
		paidDataMap = new HashMap<>();
		amountDatas = new ArrayList<>();
		settingAmountGroup = new ToggleGroup();
		// Each trade row is drawn from the listcell layout with an OrderTradeData item.
		lvOrderTrade.setCellFactory(MXListCell.forListView(OrderTradeData.class, "listcell/collection_trade_list_cell"));
		tradeDatas = new ArrayList<>();
		// Cell click handler. Each click selects the clicked method, checks whether it is allowed,
		// styles the scan button, then validates the amount and starts that method's flow.
		payFlowCellManager = new MXPaneCellManager<PayModelData>(flowPanePayment, "flowcell/collection_payment_flow_cell", new EventHandler<MouseEvent>() {

			@Override
			public void handle(MouseEvent event) {

				CollectionPaymentCellController controller = (CollectionPaymentCellController) ((Node) event.getSource()).getUserData();
				// Disabled methods ignore clicks and keep the current selection.
				if (((PayModelData) controller.getData()).isDisable()) {

					return;
				}
				// The previous choice is remembered before switching, so the cancel and rejection
				// paths can restore it.
				if (curPayModelData != null) {

					curPayModelData.setSelected(false);// 取消之前选中的支付项
					curPayModelDataTemp = curPayModelData;
				}
				curPayModelData = (PayModelData) controller.getData();
				curPayModelData.setSelected(true);
				payFlowCellManager.refresh();

				// 混合支付时，不适合混合支付的支付项不能切换，恢复之前的选择
				if (checkBoxPay.isSelected() && isNotAdaptHybridPay(curPayModelData)) {

					// Rejected in hybrid mode: the previous choice is reselected, or the first pay
					// model when the previous choice is itself unsuitable. The clicked method is
					// never kept.
					if (curPayModelDataTemp != null) {

						if (curPayModelData != null) {

							curPayModelData.setSelected(false);// 取消当前选中的支付项
						}
						if (isNotAdaptHybridPay(curPayModelDataTemp)) {

							curPayModelDataTemp = payModelDatas.get(0);
						}
						curPayModelDataTemp.setSelected(true);
						curPayModelData = curPayModelDataTemp;
						payFlowCellManager.refresh();
					}
					// Returning here skips the scan-button styling and every payment flow below.
					return;
				} else {

					// Accepted: the caret goes to the end of the amount field, and outside hybrid
					// mode earlier payments are cleared so the chosen method covers the whole
					// order.
					lfPayment.getTextField().requestFocus();
					lfPayment.getTextField().selectEnd();
					isHybridPay(checkBoxPay.isSelected());
				}
				// The scan button shows only in hybrid mode, styled for credit, for the three
				// online channels, or for the wallet; every other case hides and unmanages it so
				// it takes no layout space.
				btnScan.setManaged(true);
				btnScan.setVisible(true);
				btnScan.getStyleClass().removeAll("button-credit", "button-scan", "button-payment");
				if (curPayModelData != null && checkBoxPay.isSelected()) {

					if (curPayModelData.getPayType().equals("credit")) {

						btnScan.getStyleClass().add("button-credit");
					} else if (curPayModelData.getPayType().equals("wx") || curPayModelData.getPayType().equals("alipay")
							|| curPayModelData.getPayType().equals("union_online")) {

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

				// Per-method flow. Cash and unknown types only recompute totals. Online, wallet
				// and credit methods first check the typed amount, then either just recompute
				// (hybrid) or open their dialog at once.
				switch (curPayModelData.getPayType()) {

					case "cash":// 现金支付

						aboutPrice();
						break;
					case "alipay":// 支付宝支付

						// 不开通支付宝模块不支持扫码支付
						if (cateSM.getSubbranchSettingData().getIsUseAlipay() == 0) {

							// With the Alipay module flag at 0, Alipay acts as a manual method.
							// The model's stored payAmount, not the typed text, is recorded once
							// when the typed amount is positive, no dialog opens and no totals are
							// recomputed.
							if (!paidDataMap.containsKey(curPayModelData.getPayType()) && !lfPayment.getTextField().getText().trim().isEmpty()
									&& MXUtilsBigDecimal.getBigDecimal(lfPayment.getTextField().getText().trim()).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {

								paidDataMap.put(curPayModelData.getPayType(), curPayModelData.getPayAmount());
							}
							return;
						}
						// 检查是否有金额，没有金额不能使用微信和支付宝
						if (lfPayment.getTextField().getText().trim().isEmpty()) {

							// An empty or non-positive amount cannot go to an online gateway, so
							// the previous method is restored; the same check guards wx,
							// union_online, the wallet and credit.
							CateDialogHelper.showToastDialog("请输入应付金额", 1);
							selectOLdPayModel();
							return;
						}

						// 检查是否有金额，没有金额不能使用微信和支付宝
						if (MXUtilsBigDecimal.getBigDecimal(lfPayment.getTextField().getText().trim()).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) < 1) {

							CateDialogHelper.showToastDialog("应付金额为零，不能支付宝支付", 1);
							selectOLdPayModel();
							return;
						}

						// 在没有设置银联端口的电脑上给提示
						if (cateSM.isUnionPos()) {

							// On union-POS terminals an online payment also needs the
							// union_type_kuai_qian_com user setting, and an empty value stops the
							// flow with a hint.
							if (CateXmlConfig.getUserConfig().getString("union_type_kuai_qian_com", "").isEmpty()) {

								CateDialogHelper.showToastDialog("请先往堂食设置端口再进行线上支付!", 2);
								selectOLdPayModel();
								return;
							}
						}

						if (checkBoxPay.isSelected()) {

							aboutPrice();
						} else {

							// When wx and alipay share one merged cell (isCombine), the scan
							// dialog picks the channel from the code prefix.
							if (curPayModelData.isCombine()) {

								wxOrAlipay();
							} else {

								alipay();
							}
						}

						break;
					case "wx":// 微信支付

						// 检查是否有金额，没有金额不能使用微信和支付宝
						if (lfPayment.getTextField().getText().trim().isEmpty()) {

							CateDialogHelper.showToastDialog("请输入应付金额", 1);
							selectOLdPayModel();
							return;
						}

						// 检查是否有金额，没有金额不能使用微信和支付宝
						if (MXUtilsBigDecimal.getBigDecimal(lfPayment.getTextField().getText().trim()).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) < 1) {

							CateDialogHelper.showToastDialog("应付金额为零，不能使用微信支付", 1);
							selectOLdPayModel();
							return;
						}

						// 在没有设置银联端口的电脑上给提示
						if (cateSM.isUnionPos()) {

							if (CateXmlConfig.getUserConfig().getString("union_type_kuai_qian_com", "").isEmpty()) {

								CateDialogHelper.showToastDialog("请先往堂食设置端口再进行线上支付!", 2);
								selectOLdPayModel();
								return;
							}
						}

						if (checkBoxPay.isSelected()) {

							aboutPrice();
						} else {

							if (curPayModelData.isCombine()) {

								wxOrAlipay();
							} else {

								wx();
							}
						}

						break;
					case "union_online":// 银联在线支付

						// 检查是否有金额，没有金额不能使用在线支付
						if (lfPayment.getTextField().getText().trim().isEmpty()) {

							CateDialogHelper.showToastDialog("请输入应付金额", 1);
							selectOLdPayModel();
							return;
						}

						// 检查是否有金额，没有金额不能使用在线支付
						if (MXUtilsBigDecimal.getBigDecimal(lfPayment.getTextField().getText().trim()).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) < 1) {

							CateDialogHelper.showToastDialog("应付金额为零，不能支付宝支付", 1);
							selectOLdPayModel();
							return;
						}

						if (checkBoxPay.isSelected()) {

							aboutPrice();
						} else {

							unionOnline();
						}
						break;
					case "free":// 免单

						// 免单不能与其他支付方式共存
						if (paidDataMap.size() > 0) {

							selectOLdPayModel();
							// True when none of wx, member_wallet, credit, union_online, or alipay
							// with the module flag at 1 is present, meaning only offline methods
							// were used.
							if (paidDataMap.get("wx") == null //
									&& paidDataMap.get("member_wallet") == null //
									&& paidDataMap.get("credit") == null //
									&& (cateSM.getSubbranchSettingData().getIsUseAlipay() != 1 || paidDataMap.get("alipay") == null) //
									&& paidDataMap.get("union_online") == null//
							) {

								CateDialogHelper.showWaringDialog("您已经使用了其他的支付方式，请进行消除再进行免单!");
							} else {

								CateDialogHelper.showWaringDialog("您已经选择了其他的线上支付方式，不可用免单!");
							}
							return;
						}
						if (lfPayment.getTextField().getText().trim().isEmpty()) {

							CateDialogHelper.showToastDialog("请输入应付金额", 1);
							selectOLdPayModel();
							return;
						}

						if (MXUtilsBigDecimal.getBigDecimal(lfPayment.getTextField().getText().trim()).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) < 1) {

							CateDialogHelper.showToastDialog("应付金额为零，不能免单支付", 1);
							selectOLdPayModel();
							return;
						}

						// Staff without eat_order_free can have another account authorise, and the
						// authorisation record is handed on to free.
						if (cateSM.getStaffAccount().getPermissionList().contains("eat_order_free")) {

							free(null);
						} else {

							CateDialogHelper.showToastDialog("您没有该权限", 1);
							// Cancelling the permission dialog restores the previous method, and
							// so does a confirming account that lacks the permission, with a
							// toast.
							CateDialogHelper.showDialog(PermissionVerificationController.class).initData("eatIn", "eat_order_free", null, false).setCancelListener(new PermissionVerificationController.PermissionCancelListener() {

								@Override
								public void onCancel() {

									selectOLdPayModel();
								}
							}).setConfirmListener(new PermissionVerificationController.PermissionListener() {

								@Override
								public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData recordsData) {

									if (staffAccountData.getPermissionList().contains("eat_order_free")) {

										free(recordsData);
									} else {

										selectOLdPayModel();
										CateDialogHelper.showToastDialog("您没有该权限", 1);
									}
								}
							});
						}
						break;
					case "member_wallet":// 会员钱包
						if (lfPayment.getTextField().getText().trim().isEmpty()) {

							CateDialogHelper.showToastDialog("请输入应付金额", 1);
							selectOLdPayModel();
							return;
						}

						if (MXUtilsBigDecimal.getBigDecimal(lfPayment.getTextField().getText().trim()).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) < 1) {

							CateDialogHelper.showToastDialog("应付金额为零，不能使用会员钱包支付", 1);
							selectOLdPayModel();
							return;
						}
						// Hybrid mode only recomputes totals here; outside it, member() charges
						// the whole remaining due from the wallet.
						if (checkBoxPay.isSelected()) {

							aboutPrice();
						} else {

							member();
						}
						break;
					case "credit":// 挂账

						// 检查是否有金额，没有金额不能使用挂账
						if (lfPayment.getTextField().getText().trim().isEmpty()) {

							CateDialogHelper.showToastDialog("请输入应付金额", 1);
							selectOLdPayModel();
							return;
						}

						// 检查是否有金额，没有金额不能使用挂账
						if (MXUtilsBigDecimal.getBigDecimal(lfPayment.getTextField().getText().trim()).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) < 1) {

							CateDialogHelper.showToastDialog("应付金额为零，不能使用挂账", 1);
							selectOLdPayModel();
							return;
						}

						// 挂账限制权限
						if (cateSM.getStaffAccount().getPermissionList().contains("eat_credit_pay")) {

							if (checkBoxPay.isSelected()) {

								aboutPrice();
							} else {

								aboutPrice();
								CateDialogHelper.showDialog(FindDebtorController.class).setConfirmListener(new FindDebtorController.ConfirmListener() {

									@Override
									public void onConfirm(CreditUserData data) {

										curCreditUser = data;
										creditCheckout(curCreditUser, null);
									}

									@Override
									public void onCancel() {

										selectOLdPayModel();
									}
								});
							}
						} else {

							CateDialogHelper.showToastDialog("您没有该权限", 1);
							// The authorisation record from this dialog travels to creditCheckout;
							// the cancel listener is attached afterwards through the controller
							// instance returned by MXController.getController.
							CateDialogHelper.showDialog(PermissionVerificationController.class).initData("eatIn", "eat_credit_pay", null, false).setConfirmListener(new PermissionVerificationController.PermissionListener() {

								@Override
								public void onConfirm(StaffAccountData staffAccountData, final StaffAuthorizationRecordsData recordsData) {

									if (staffAccountData.getPermissionList().contains("eat_credit_pay")) {

										if (checkBoxPay.isSelected()) {

											aboutPrice();
										} else {

											aboutPrice();
											CateDialogHelper.showDialog(FindDebtorController.class).setConfirmListener(new FindDebtorController.ConfirmListener() {

												@Override
												public void onConfirm(CreditUserData data) {

													curCreditUser = data;
													creditCheckout(curCreditUser, recordsData);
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
							PermissionVerificationController verificationController = MXController.getController(PermissionVerificationController.class);
							verificationController.setCancelListener(new PermissionVerificationController.PermissionCancelListener() {

								@Override
								public void onCancel() {

									selectOLdPayModel();
								}
							});
						}

						break;
					default:

						aboutPrice();
						break;
				}
			}
		});
		// Links the payment cells to their up and down page buttons.
		payPageController = new PageController(payFlowCellManager, btnPaymentUp, btnPaymentDown);
		// Only enabled pay models are cloned in, and the union type is dropped while
		// cateSM.isOpenUnionPay() is true. A failed clone prints its stack trace and leaves that
		// model out.
		for (PayModelData payModelData : cateSM.getPayModelDataHashMap().values()) {

			// 过滤禁用和unionpay的数据
			if (payModelData.getIsUse() == MixunTableData.TRUE) {
				if (!cateSM.isOpenUnionPay() || !payModelData.getPayType().equals("union")) {
					try {
						payModelDatas.add(payModelData.clone());
					} catch (CloneNotSupportedException e) {
						e.printStackTrace();
					}
				}
			}
		}

		// initPayModel must run before showCheckoutData, because the latter ends in
		// selectOLdPayModel, which reads the curPayModelDataTemp and payModelDatas set up here.
		initPayModel();
		initSettingAmount();
		showCheckoutData();
		initTradeData();

	}

	/**
	 * Starts a fresh order: it clears the typed amount and payments, drops the member and debtor,
	 * creates a new eatIn order and resets the discount fields. In fixed-amount mode the saved
	 * amount is put back as the typed amount. It ends in selectOLdPayModel, which reselects a
	 * method and recomputes totals from the reset state.
	 */
	public void showCheckoutData() {
		// Clearing and refilling the text fires payInputchangeListener, so totals can be
		// recomputed with the old discounts before the resets below; the final selectOLdPayModel
		// recomputes them again.
		lfPayment.getTextField().clear();
		if (bpFastCheckout.isVisible()) {
			lfPayment.getTextField().setText(lfFastCheckoutAmount.getTextField().getText().trim());
		}
		paidDataMap.clear();
		payMember = null;
		curCreditUser = null;
		curOrderInfoData = CateAppManager.getInstance().getRestaurantWorker().createOrderInfoData("eatIn");
		remark = "";
		curDiscount = MXUtilsBigDecimal.getBigDecimal("100"); // 当前折扣
		couponPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO; // 优惠券优惠
		curMemberDiscount = MXUtilsBigDecimal.getBigDecimal("1"); // 当前会员折扣
		curCardDiscount = MXUtilsBigDecimal.getBigDecimal("1"); // 当前卡券折扣
		discountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		maLingPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		shouldAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		changeAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		allPayAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		shouldRefund = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		memberDiscountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		// allAmount keeps its previous value when the field is empty, and parse errors are
		// swallowed.
		try {
			if (!lfPayment.getTextField().getText().trim().isEmpty())
				allAmount = MXUtilsBigDecimal.getBigDecimal(lfPayment.getTextField().getText().trim());
		} catch (Exception e) {
		}
		orderDiscountBaseAmount = allAmount;
		havePaid = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		selectOLdPayModel();
	}

	/**
	 * Reloads the quick amounts from the cache, sorts them in their natural order, builds a new
	 * pager and redraws.
	 */
	public void initSettingAmount() {
		amountDatas.clear();
		amountDatas.addAll(cateSM.getSettingAmountDataMap().values());
		Collections.sort(amountDatas);
		settingAmountPageBack = new PageBack<SettingAmountData>(maxNum, btnSpeedAmountUp, btnSpeedAmountDown);
		showSettingAmountData();
	}

	private void showSettingAmountData() {
		gpSpeedAmount.getChildren().clear();
		settingAmountPageBack.initPageData(amountDatas, false);
		// Buttons fill left to right, two per row: the third amount lands in column 0 of row 1.
		int columnIndex = 0, rowIndex = 0;
		for (SettingAmountData settingAmountData : settingAmountPageBack.target) {
			if (settingAmountData != null) {
				// Each toggle carries its BigDecimal amount as user data, and the group listener
				// writes String.valueOf of it into lfPayment.
				ToggleButton toggleButton = new ToggleButton(String.format("%s元", MXUtilsBigDecimal.bigDecimal2String_2(settingAmountData.getSettingAmount())));
				toggleButton.setToggleGroup(settingAmountGroup);
				toggleButton.setUserData(settingAmountData.getSettingAmount());
				gpSpeedAmount.add(toggleButton, columnIndex, rowIndex);
				// 切换行和列的值
				if (++columnIndex == 2) {
					rowIndex++;
					columnIndex = 0;
				}
			}
		}
	}

	/**
	 * Rebuilds the trade list: null entries and other modules are skipped, the count and the
	 * incomeAmount total go to the labels, and a new pager is built before the first page is
	 * drawn.
	 */
	public void initTradeData() {
		BigDecimal allIncomeAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

		tradeDatas.clear();

		for (OrderTradeData data : cateSM.getOrderTradeDataHashMap().values()) {
			if (data != null && data.getModuleKey().equals("eatIn"))
				if (data.getPayStatus() == 3 && data.getTradeStatus() == 1) {
					tradeDatas.add(data);
					allIncomeAmount = allIncomeAmount.add(data.getIncomeAmount());
				}
		}
		Collections.sort(tradeDatas);
		lbTradeCount.setText(String.format("%d条", tradeDatas.size()));
		lbTradeAllAmount.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(allIncomeAmount)));
		tradePageBack = new PageBack<OrderTradeData>(tradeNum, btnTradeUp, btnTradeDown);
		showTradeData();
	}

	private void showTradeData() {
		// Page contents are copied into a new observable list on every page change.
		tradePageBack.initPageData(tradeDatas);
		lvOrderTrade.setItems(FXCollections.observableArrayList(tradePageBack.target));
	}

	@Override
	protected void onControl() {

		super.onControl();
		// Clicking the selected toggle again deselects it and the group reports null; the old
		// toggle's amount is then written back, so the field still holds it.
		settingAmountGroup.selectedToggleProperty().addListener((observable, oldValue, newValue) -> {
			if (newValue != null) {
				lfPayment.getTextField().setText(String.valueOf(newValue.getUserData()));
			} else if (oldValue != null) {
				lfPayment.getTextField().setText(String.valueOf(oldValue.getUserData()));
			}
		});
		// 初始化输入变量监听器（限制输入为数字，两位小数）
		if (payInputchangeListener == null) {
			// Rejects a full-width minus, a lone dot, anything other than digits with at most two
			// decimals, and values above 1000000, by writing oldValue back, which fires the
			// listener again with the valid value. Example: typing 5 after 12.34 gives 12.345,
			// which fails the pattern and reverts to 12.34. 1000000 itself passes because only
			// larger values are refused.
			payInputchangeListener = (observable, oldValue, newValue) -> {
				try {
					if (newValue == null)
						return;
					if (newValue.contains("－") || newValue.equals(".") || !newValue.matches("\\d*([.]\\d{0,2})?$")
							|| MXUtilsBigDecimal.getBigDecimal(newValue).compareTo(MXUtilsBigDecimal.getBigDecimal("1000000")) == 1) {
						if (oldValue != null)
							lfPayment.getTextField().setText(oldValue);
						return;
					}
					// 统一计算金额
					aboutPrice();
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
			lfPayment.getTextField().textProperty().addListener(payInputchangeListener);
		}
		if (falsePayInputchangeListener == null) {
			// Same checks for the fixed amount, but a valid value is copied into lfPayment instead
			// of recomputing here; that copy triggers payInputchangeListener and aboutPrice.
			falsePayInputchangeListener = (observable, oldValue, newValue) -> {
				try {
					if (newValue == null)
						return;
					if (newValue.contains("－") || newValue.equals(".") || !newValue.matches("\\d*([.]\\d{0,2})?$")
							|| MXUtilsBigDecimal.getBigDecimal(newValue).compareTo(MXUtilsBigDecimal.getBigDecimal("1000000")) == 1) {
						if (oldValue != null)
							lfFastCheckoutAmount.getTextField().setText(oldValue);
						return;
					}
					lfPayment.getTextField().setText(lfFastCheckoutAmount.getTextField().getText().trim());
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
			lfFastCheckoutAmount.getTextField().textProperty().addListener(falsePayInputchangeListener);
		}
	}

	/**
	 * Returns the live field, so callers see and change the recorded payments directly.
	 */
	public HashMap<String, BigDecimal> getPaidDataMap() {

		return paidDataMap;
	}

	/**
	 * Builds the list shown in the payment cells from payModelDatas. It copies recorded amounts
	 * onto the models, puts cash first, optionally merges wx and alipay into one cell, sorts, and
	 * picks a default method when none is selected.
	 */
	private void initPayModel() {

		ArrayList<PayModelData> modelDatas = new ArrayList<>();
		for (PayModelData data : payModelDatas) {

			for (Map.Entry<String, BigDecimal> payModelData : paidDataMap.entrySet()) {

				// Models with no entry in paidDataMap keep whatever payAmount they already had.
				if (data.getPayType().equals(payModelData.getKey()))
					data.setPayAmount(payModelData.getValue());
			}

			// 按配置合并微信和支付宝支付方式
			data.setCombine(false);
			// Cash is inserted at index 0, but the sort below may still reorder it.
			if (data.getPayType().equals("cash")) {

				modelDatas.add(0, data);
			} else {

				// With switch_wx_alia_combine on, wx and alipay (alipay only when its module flag
				// is 1) share one cell. The one met first stays, is flagged combine, and takes the
				// other's amount if its own is not positive. Example: wx at 0.00 then alipay at
				// 5.00 leaves a single wx cell holding 5.00 with combine true.
				if (CateXmlConfig.getUserConfig().getBoolean("switch_wx_alia_combine", false)) {

					if (data.getPayType().equals("alipay")) {

						// With the module flag at 0, alipay stays a separate manual method.
						if (cateSM.getSubbranchSettingData().getIsUseAlipay() == 0) {

							modelDatas.add(data);
						} else {

							boolean needAdd = true;
							for (PayModelData payModelData : modelDatas) {

								if (payModelData.getPayType().equals("wx")) {

									if (data.getPayAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1 && payModelData.getPayAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) < 1) {

										payModelData.setPayAmount(data.getPayAmount());
									}
									payModelData.setCombine(true);
									needAdd = false;
									break;
								}
							}
							if (needAdd) {

								modelDatas.add(data);
							}
						}
					} else if (data.getPayType().equals("wx")) {

						boolean needAdd = true;
						for (PayModelData payModelData : modelDatas) {

							if (payModelData.getPayType().equals("alipay")) {

								if (data.getPayAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1 && payModelData.getPayAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) < 1) {

									payModelData.setPayAmount(data.getPayAmount());
								}
								payModelData.setCombine(true);
								needAdd = false;
								break;
							}
						}
						if (needAdd) {
							modelDatas.add(data);
						}
					} else {

						modelDatas.add(data);
					}
				} else {

					modelDatas.add(data);
				}
			}
		}
		// A failing sort is ignored and the list is shown in insertion order.
		try {
			Collections.sort(modelDatas);
		} catch (Exception e) {

		}

		// A default is picked only when nothing is selected. Outside hybrid mode it is the first
		// model that is not wx, alipay with the module on, member_wallet, credit, union_online or
		// free, so no dialog-driven method starts by itself; in hybrid mode it is simply the first
		// model. If nothing qualifies, curPayModelData stays null.
		if (modelDatas.size() > 0 && curPayModelData == null) {

			lfPayment.getTextField().requestFocus();
			if (!checkBoxPay.isSelected()) {
				for (PayModelData payModelData : modelDatas) {
					// 选择一个可用的
					if (payModelData == null)
						continue;
					if (payModelData.getPayType().equals("wx")) {

					} else if (payModelData.getPayType().equals("alipay") && cateSM.getSubbranchSettingData().getIsUseAlipay() == 1) {

					} else if (payModelData.getPayType().equals("member_wallet")) {

					} else if (payModelData.getPayType().equals("credit")) {

					} else if (payModelData.getPayType().equals("union_online")) {

					} else if (payModelData.getPayType().equals("free")) {

					} else {

						curPayModelData = payModelData;
						break;
					}
				}
			} else {

				curPayModelData = modelDatas.get(0);
			}

			if (curPayModelData != null)
				curPayModelData.setSelected(true);
			// The default also becomes the restore target for selectOLdPayModel.
			curPayModelDataTemp = curPayModelData;
		}
		lfPayment.getTextField().selectEnd();
		// Page size must be set before the data is handed over and the page buttons are
		// initialised.
		payFlowCellManager.setPageSize(MAX_NUM);
		payFlowCellManager.initDatas(modelDatas);
		payPageController.init();
	}

	/**
	 * Merges an updated pay-model list into the local one, keyed by payType and keeping local
	 * order. Known types that are now deleted or disabled are dropped, clearing the selection if
	 * it was one of them. Known types are replaced by the new object, which keeps the local
	 * amount, selection and disable flags. Unknown types are appended unless deleted. Example:
	 * local cash and wx with incoming wx disabled leaves only cash, and if wx was selected
	 * initPayModel then picks a new default.
	 */
	public void setPayment(ArrayList<PayModelData> lists) {

		// LinkedHashMap keeps the order of payModelDatas, and putting a new value under an
		// existing key keeps the key in its original slot.
		LinkedHashMap<String, PayModelData> payMedelHashmap = new LinkedHashMap<>();
		// 初始化map
		for (PayModelData data : payModelDatas) {

			payMedelHashmap.put(data.getPayType(), data);
		}
		for (PayModelData payModelData : cateSM.getPayModelDataHashMap().values()) {

			if (cateSM.isOpenUnionPay() && payModelData.getPayType().equals("union")) {
				continue;
			}
			try {
				payModelDatas.add(payModelData.clone());
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		}
		for (PayModelData payModelData : lists) {

			if (cateSM.isOpenUnionPay() && payModelData.getPayType().equals("union")) {
				continue;
			}
			if (payMedelHashmap.get(payModelData.getPayType()) != null) { // 判断是否存在

				if (payModelData.getIsDelete() == MixunTableData.TRUE || payModelData.getIsUse() == MixunTableData.FALSE) {

					payMedelHashmap.remove(payModelData.getPayType());
					if (curPayModelData != null && curPayModelData.getPayType().equals(payModelData.getPayType()))
						curPayModelData = null;
					continue;
				}

				payModelData.setPayAmount(payMedelHashmap.get(payModelData.getPayType()).getPayAmount());
				payModelData.setSelected(payMedelHashmap.get(payModelData.getPayType()).isSelected());
				payModelData.setDisable(payMedelHashmap.get(payModelData.getPayType()).isDisable());
				payMedelHashmap.put(payModelData.getPayType(), payModelData);
				// The current selection is re-pointed at the new object, so later setSelected
				// calls reach the model that is displayed.
				if (curPayModelData != null && curPayModelData.getPayType().equals(payModelData.getPayType()))
					curPayModelData = payModelData;
			}
			// 如果本地数据没有则直接添加
			else {

				if (payModelData.getIsDelete() == MixunTableData.FALSE) {

					payMedelHashmap.put(payModelData.getPayType(), payModelData);
				}
			}
		}
		payModelDatas.clear();
		for (PayModelData data : payMedelHashmap.values()) {

			if (data != null && data.getIsUse() == MixunTableData.TRUE && data.getIsDelete() == MixunTableData.FALSE) {

				payModelDatas.add(data);
			}
		}
		initPayModel();
	}

	/**
	 * Recomputes every derived amount from the typed amount and the shared state, then refreshes
	 * the discount and amount-due labels. The order is: member discount, manual discount, card
	 * discounts, card vouchers, service fee, amount due, rounding, voucher overshoot trim, refund,
	 * change.
	 */
	private void aboutPrice() {
		// allAmount and the discount base both come straight from the typed text; coupons and
		// payments are layered on afterwards.
		allAmount = MXUtilsBigDecimal.getBigDecimal(lfPayment.getTextField().getText().trim());
		orderDiscountBaseAmount = allAmount;
		// allPayAmount is the sum of all recorded payments, e.g. cash 50 and wx 30 give 80.
		allPayAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		for (BigDecimal payAmount : paidDataMap.values()) {

			allPayAmount = allPayAmount.add(payAmount);
		}
		memberDiscountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO; // 会员折扣优惠

		curMemberDiscount = MXUtilsBigDecimal.getBigDecimal("1"); // 当前会员折扣

		// The member market discount applies only with a member, outside hybrid mode, for a method
		// other than free, and when either no payment or a single payment of the current type is
		// recorded. The lookup runs for cash, wx, member_wallet, union, credit and alipay with the
		// module on, and passes one blank detail line as the item list.
		if (payMember != null && !checkBoxPay.isSelected() && curPayModelData != null && !curPayModelData.getPayType().equals("free") && (paidDataMap.size() == 0 || paidDataMap.size() < 2 && paidDataMap.get(curPayModelData.getPayType()) != null)) {
			// 计算会员优惠
			ArrayList<OrderDetailData> orderDeitalList = new ArrayList<>();
			OrderDetailData orderDetailData = new OrderDetailData();
			orderDeitalList.add(orderDetailData);
			if (curPayModelData != null && (curPayModelData.getPayType().equals("cash") || curPayModelData.getPayType().equals("alipay") && cateSM.getSubbranchSettingData().getIsUseAlipay() == 1 || curPayModelData.getPayType().equals("wx") || curPayModelData.getPayType().equals("member_wallet") || curPayModelData.getPayType().equals("union") || curPayModelData.getPayType().equals("credit"))) {
				MarketDiscountData marketDiscountData = CateAppManager.getInstance().getRestaurantWorker().findUsefulMarketDiscount(orderDiscountBaseAmount, payMember.getMemberLevelId(), "eatIn", curPayModelData.getPayType(), orderDeitalList);
				if (marketDiscountData != null) {

					// The privilege is floored to two decimals, and curMemberDiscount takes the
					// matched rate.
					memberDiscountPrivilege = MXUtilsBigDecimal.bigDecimalFloor_2(marketDiscountData.getRealDiscountAmount());
					curMemberDiscount = marketDiscountData.getDiscount();
				} else {
					memberDiscountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO; // 会员折扣优惠
				}
			}
		}

		// Manual discount on what the member discount leaves: (100 - curDiscount) × (base - member
		// privilege) / 100, half-up to cents. Example: base 100, member 0 and curDiscount 90 give
		// 10.00.
		discountPrivilege = MXUtilsBigDecimal.getBigDecimal("100").subtract(curDiscount).multiply(orderDiscountBaseAmount.subtract(memberDiscountPrivilege)).divide(MXUtilsBigDecimal.getBigDecimal("100"), 2, BigDecimal.ROUND_HALF_UP);

		// 卡券优惠计算 discount:折扣优惠率
		cardDiscountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		cardCouponPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		curCardDiscount = MXUtilsBigDecimal.getBigDecimal("1");
		if (curOrderInfoData != null && curOrderInfoData.getCouponsData() != null) {
			CouponsData coupons = curOrderInfoData.getCouponsData();
			if (coupons.getDiscountList() != null)
				for (BigDecimal discount : coupons.getDiscountList()) {
					// Each card discount compounds on what the manual, member and earlier card
					// discounts leave. Example: base 100, manual 10 and one 0.9 coupon give 90 ×
					// 0.1 = 9.00, and curCardDiscount becomes 0.90.
					BigDecimal newDiscountBaseAmount = orderDiscountBaseAmount.subtract(discountPrivilege).subtract(memberDiscountPrivilege).subtract(cardDiscountPrivilege);
					cardDiscountPrivilege = cardDiscountPrivilege.add(newDiscountBaseAmount.multiply(MXUtilsBigDecimal.getBigDecimal("1").subtract(discount)).setScale(2, BigDecimal.ROUND_HALF_UP));
					curCardDiscount = curCardDiscount.multiply(discount).setScale(2, BigDecimal.ROUND_HALF_UP);
				}
			// Vouchers are summed into cardCouponPrivilege. After this block, discountPrivilege
			// becomes member + manual + card discounts (0 + 10 + 9 = 19 in the example). The
			// service fee is derived from allAmount and all privileges, and the due is allAmount
			// minus discounts, coupon and voucher privileges and maLing, plus the fee, to cents:
			// 100 - 19 = 81.00 before rounding.
			if (coupons.getCouponList() != null)
				for (BigDecimal coupon : coupons.getCouponList()) {
					cardCouponPrivilege = cardCouponPrivilege.add(coupon);
				}
		}
		// 最终折扣：合并会员优惠、折扣优惠和卡券折扣优惠
		discountPrivilege = memberDiscountPrivilege.add(discountPrivilege).add(cardDiscountPrivilege);
		// 计算服务费
		serverAmount = OrderInfoData.getRealServerAmount(allAmount, MXUtilsBigDecimal.BIG_DECIMAL_ZERO, couponPrivilege.add(discountPrivilege).add(cardCouponPrivilege));

		// 消费金额 = 原始金额-折扣优惠-优惠券优惠-抹零优惠+服务费
		shouldAmount = allAmount.subtract(discountPrivilege).subtract(couponPrivilege.add(cardCouponPrivilege)).subtract(maLingPrivilege).add(serverAmount).divide(MXUtilsBigDecimal.getBigDecimal("1"), 2, BigDecimal.ROUND_HALF_UP);
		// 最后根据校正规则在处理一次shouldAmount,并给出roundAmount
		String ruleEnd = calculateShouldAmountByAccuracyType();

		// 应收为负数时，用卡券代金券优惠抵消
		if (shouldAmount.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 && shouldAmount.add(cardCouponPrivilege).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) > -1) {

			// If rounding leaves the due negative but the vouchers cover the gap, the voucher
			// privilege is cut by the overshoot and the due becomes zero. Example: due -5.00 with
			// vouchers of 20.00 leaves vouchers at 15.00 and a due of 0.00.
			if (cardCouponPrivilege.add(shouldAmount).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) > -1)
				cardCouponPrivilege = cardCouponPrivilege.add(shouldAmount);
			else {
				shouldAmount = cardCouponPrivilege.add(shouldAmount);
				cardCouponPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
				cardDiscountPrivilege = cardDiscountPrivilege.add(shouldAmount);
			}
			shouldAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		}
		// 明细
		StringBuilder sb = new StringBuilder();
		// The label suffix lists vouchers, card discounts, then the rounding note and the member
		// saving, in that order.
		if (cardCouponPrivilege.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
			sb.append(String.format("(代金券%s元)", MXUtilsBigDecimal.bigDecimal2String_2(cardCouponPrivilege)));
		}
		if (cardDiscountPrivilege.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
			sb.append(String.format("(折扣券%s元)", MXUtilsBigDecimal.bigDecimal2String_2(cardDiscountPrivilege)));
		}
		// 应退金额计算 = 应收金额-已付金额
		shouldRefund = shouldAmount.subtract(havePaid);
		// 如果大于0的情况，证明不需要退金额
		if (shouldRefund.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) > 0) {

			// The refund is kept at zero or below: a due of 80 with 100 already paid gives -20,
			// and a due of 80 with nothing paid gives 0.
			shouldRefund = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		}
		// 找零金额计算
		if (shouldRefund.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0) {

			// With nothing to refund, change is measured against the due, otherwise against the
			// earlier payments; a negative result becomes zero. Example: payments of 100 on a due
			// of 81 give change of 19.
			changeAmount = allPayAmount.subtract(shouldAmount);
		} else {

			changeAmount = allPayAmount.subtract(havePaid);
		}
		// 如果存在金额为负数，则设置金额为0；
		if (changeAmount.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) < 0) {

			changeAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		}
		// The member saving is printed with the raw BigDecimal text rather than the two-decimal
		// formatter.
		String couponEnd = memberDiscountPrivilege.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1 ? String.format("(会员已优惠￥%s)", memberDiscountPrivilege) : "";
		// 组装
		if (!ruleEnd.isEmpty()) {
			sb.append(ruleEnd);
		}
		if (!couponEnd.isEmpty()) {
			sb.append(couponEnd);
		}

		// 优惠金额显示 = 优惠券优惠+卡券代金券优惠+折扣优惠+抹零优惠
		if (couponPrivilege.add(cardCouponPrivilege).add(discountPrivilege).add(maLingPrivilege).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
			// The discount label totals the coupon, voucher, merged discount and maLing
			// privileges; the amount-due label shows the due minus what was already paid, floored
			// at 0.00.
			lbOrderCouponAmount.setText(String.format("优惠金额:%s元%s", MXUtilsBigDecimal.bigDecimal2String_2(couponPrivilege.add(cardCouponPrivilege).add(discountPrivilege).add(maLingPrivilege)), sb.toString()));
		} else {
			lbOrderCouponAmount.setText("优惠金额:0元");
		}

		lbShouldAmount.setText(String.format("应收金额：￥%s", shouldAmount.subtract(havePaid).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? "0.00" : MXUtilsBigDecimal.bigDecimal2String_2(shouldAmount.subtract(havePaid))));
	}

	/**
	 * 根据accuracyType重新计算折后金额
	 *
	 * @return 舍入规则说明
	 */
	public String calculateShouldAmountByAccuracyType() {
		// Rounds shouldAmount by the branch accuracyType: 01 to 03 round to one decimal (half-up,
		// up, down), 04 to 06 round to whole units in the same three ways, and any other value
		// leaves it unchanged. roundAmount keeps the original minus the rounded value.
		BigDecimal oldShouldAmount = shouldAmount;
		String rule = "";
		switch (cateSM.getSubbranchSettingData().getAccuracyType()) {
			case "01":
				// 直接按照accuracyType去舍
				shouldAmount = shouldAmount.divide(MXUtilsBigDecimal.getBigDecimal("1"), 1, BigDecimal.ROUND_HALF_UP);
				rule = "(四舍五入 %s元)";
				break;
			case "02":

				// 直接按照accuracyType去舍
				shouldAmount = shouldAmount.divide(MXUtilsBigDecimal.getBigDecimal("1"), 1, BigDecimal.ROUND_UP);
				rule = "(近位取整 %s元)";
				break;
			case "03":

				// 直接按照accuracyType去舍
				shouldAmount = shouldAmount.divide(MXUtilsBigDecimal.getBigDecimal("1"), 1, BigDecimal.ROUND_DOWN);
				rule = "(舍尾取整 %s元)";
				break;
			case "04":

				// 直接按照accuracyType去舍
				shouldAmount = shouldAmount.divide(MXUtilsBigDecimal.getBigDecimal("1"), 0, BigDecimal.ROUND_HALF_UP);
				rule = "(四舍五入 %s元)";
				break;
			case "05":

				// 直接按照accuracyType去舍
				shouldAmount = shouldAmount.divide(MXUtilsBigDecimal.getBigDecimal("1"), 0, BigDecimal.ROUND_UP);
				rule = "(近位取整 %s元)";
				break;
			case "06":

				// 直接按照accuracyType去舍
				shouldAmount = shouldAmount.divide(MXUtilsBigDecimal.getBigDecimal("1"), 0, BigDecimal.ROUND_DOWN);
				rule = "(舍尾取整 %s元)";
				break;
			default:
				// 00型，不处理
				break;
		}
		// Example: 81.35 with type 04 becomes 81, roundAmount 0.35, and the note shows -0.35; with
		// type 05 it becomes 82, roundAmount -0.65, and the note shows +0.65.
		roundAmount = oldShouldAmount.subtract(shouldAmount);
		// Without a rule the note is empty and roundAmount is zero, since the due was not changed.
		if (rule.isEmpty())
			return rule;
		// 向上舍入时加+号
		BigDecimal amount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO.subtract(roundAmount);
		// The sign is flipped so the note shows what was added to the bill, and only increases get
		// an explicit plus sign.
		if (amount.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1)
			return String.format(rule, String.format("+%s", amount));
		return String.format(rule, amount);
	}

	/**
	 * 免单
	 *
	 * @param recordsData
	 */
	protected void free(final StaffAuthorizationRecordsData recordsData) {

		// Opens the free-order reason dialog. A confirmed reason goes on to freeOrder; a missing
		// reason or a cancel restores the previous method.
		CateDialogHelper.showDialog(CheckoutOrderFreeController.class).setOrderFreeSelectListener(new CheckoutOrderFreeController.OrderFreeSelectListener() {

			@Override
			public void onConfirm(DictReasonData dictReason, boolean isConfirm) {

				if (isConfirm) {

					if (dictReason != null) {

						freeOrder(dictReason, recordsData);
					} else {

						CateDialogHelper.showToastDialog("请选择免单原因", 1);
						selectOLdPayModel();
					}
				} else {

					selectOLdPayModel();
				}
			}
		});
	}

	protected void freeOrder(DictReasonData dictReasonData, StaffAuthorizationRecordsData recordsData) {
		// 免单前重置部分金额
		changeAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		allPayAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		discountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		maLingPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		curDiscount = MXUtilsBigDecimal.getBigDecimal("100");
		// Setting couponPrivilege to allAmount plus the fee makes aboutPrice treat the whole bill
		// as a coupon, and the request below reports it that way with zero due, paid and change.
		couponPrivilege = allAmount.add(serverAmount);
		aboutPrice();
		// 获取分组数据集
		ArrayList<OrderTradeDetailData> orderTradeDetailDatas = new ArrayList<>();

		OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
		// A single trade line of type free carries the full bill, including the service fee.
		orderTradeDetailData.setPayType("free");
		orderTradeDetailData.setAmount(allAmount.add(serverAmount));
		orderTradeDetailDatas.add(orderTradeDetailData);
		// Called for its side effect: the order's detail lines are replaced by one temporary
		// product line for allAmount.
		getOrderInfoDatas(curOrderInfoData);
		ActionCash actionCash = new ActionCash();
		actionCash.setPayMember(payMember);
		// Coupon type 2 is used here, while the other cash-style builders send 1.
		actionCash.setCouponType(2);
		actionCash.setCurDiscount(curDiscount);
		actionCash.setAllAmount(MXUtilsBigDecimal.bigDecimal2String_2(allAmount));
		actionCash.setDiscountPrivilege(MXUtilsBigDecimal.bigDecimal2String_2(discountPrivilege));
		actionCash.setCouponPrivilege(MXUtilsBigDecimal.bigDecimal2String_2(couponPrivilege));
		actionCash.setMaLingPrivilege("0.00");
		actionCash.setShouldAmount("0.00");
		actionCash.setAllPayAmount("0.00");
		actionCash.setChangeAmount("0.00");
		actionCash.setDictReasonData(dictReasonData);
		actionCash.setAccount(CateSerializableManager.getInstance().getStaffAccount().getAccount());
		actionCash.setRefundAmount(MXUtilsBigDecimal.bigDecimal2String_2(shouldRefund));
		actionCash.setPaidAmount(MXUtilsBigDecimal.bigDecimal2String_2(havePaid));
		actionCash.setPayModelData(curPayModelData);
		SubbranchTableData tableData = new SubbranchTableData();
		tableData.setOrderInfoData(curOrderInfoData);
		actionCash.setTableData(tableData);
		actionCash.setOrderTradeDetailDataArrayList(orderTradeDetailDatas);
		ArrayList<OrderDetailData> orderDetailDatas = new ArrayList<>();
		orderDetailDatas.addAll(curOrderInfoData.getOrderDetailDatas());
		actionCash.setOrderDetailDataArrayList(orderDetailDatas);
		sendCheckout(actionCash);
	}

	@MXRunOnCache
	private void sendCheckout(final ActionCash actionCash) {
		// Shared send step for cash-style checkouts: it flags the request as a collection, adds
		// the shift record id when multi-shift is on, shows a progress message and writes action
		// 2117 to the cate client.
		actionCash.setCollection(true);
		if (cateSM.isMultiShif())
			actionCash.setWorkRecordId(cateSM.getWorkRecordDataId());
		CateAppManager.getInstance().showMessageDialog("订单收银中");
		MixunSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new MixunSocketData().setAction(2117).setData(actionCash));
	}

	// 会员支付
	private void member() {
		// Outside hybrid mode, earlier payments are cleared and the remaining due (shouldAmount -
		// havePaid) is charged; in hybrid mode the typed amount is charged.
		isHybridPay(checkBoxPay.isSelected());
		aboutPrice();
		if (checkBoxPay.isSelected())
			onWalletPayWithAmount(MXUtilsBigDecimal.getBigDecimal(lfPayment.getTextField().getText().trim()), true);
		else
			onWalletPayWithAmount(shouldAmount.subtract(havePaid), false);

	}

	/**
	 * 会员支付，是否混合支付
	 *
	 * @param amount
	 * @param isHybridPay
	 */
	protected void onWalletPayWithAmount(BigDecimal amount, final boolean isHybridPay) {
		// With a known member, the balance is checked first, and a balance below the amount stops
		// the flow with an insufficient-funds toast; e.g. a balance of 50 against 60 due is
		// refused.
		if (payMember != null) {

			if (payMember.getRemainAmount().compareTo(amount) == -1) {

				CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_not_sufficient_funds"), 1);
				selectOLdPayModel();
				return;
			}
			CateDialogHelper.showDialog(MemberPayController.class).initMemberInfoData(payMember, amount).setConfirmListener(new MemberPayController.MemberPayConfirmListener() {

				@Override
				public void onConfirm(MemberInfoData member, BigDecimal payAmount, boolean isClose) {

					if (isClose)
						useWalletPay(member, payAmount, isHybridPay, MXUtilsBigDecimal.BIG_DECIMAL_ZERO);
					else
						selectOLdPayModel();
				}

			});
		} else {
			// 获取当前的菜品订单
			if (curOrderInfoData == null) {
				curOrderInfoData = CateAppManager.getInstance().getRestaurantWorker().createOrderInfoData("eatIn");
			}
			// Without a member, the scan dialog identifies one and receives the order, the coupon
			// plus voucher plus maLing total, and the combined discount percent: curDiscount 100 ×
			// member 0.9 × card 0.95 = 85.5, sent as 86.
			CateDialogHelper.showDialog(ScanCodeMemberPayController.class).initMemberInfoData(amount, isHybridPay, "eatIn", getOrderInfoDatas(curOrderInfoData), couponPrivilege.add(cardCouponPrivilege).add(maLingPrivilege), curDiscount.multiply(curMemberDiscount).multiply(curCardDiscount).setScale(0, BigDecimal.ROUND_HALF_UP)).setScanMemberPaySuccessLintener(new ScanCodeMemberPayController.ScanMemberPayLintener() {

				@Override
				public void onScanSucceedListener(MemberInfoData member, BigDecimal payAmount, BigDecimal memberDiscountAmount, BigDecimal memberDiscount, boolean isClose) {

					// A successful scan stores the member and its discount rate before paying.
					if (isClose) {
						curMemberDiscount = memberDiscount;
						payMember = member;
						useWalletPay(member, payAmount, isHybridPay, memberDiscountAmount);
					} else {

						selectOLdPayModel();
					}
				}
			});
		}
	}

	/**
	 * 会员钱包支付
	 *
	 * @param member
	 * @param payAmount
	 * @param isHybridPay       是否混合支付
	 * @param memberDiscountAmount 会员优惠金额
	 */
	private void useWalletPay(MemberInfoData member, BigDecimal payAmount, boolean isHybridPay, BigDecimal memberDiscountAmount) {
		// Recomputes totals, then wraps a void-checkout record (order, trade line, discounts,
		// member) and the wallet charge into MemberPayData and writes action 3011. The loading
		// dialog gets a 10000 ms timeout whose callback shows a payment-failure toast.
		aboutPrice();
		// 获取分组数据集
		ArrayList<OrderTradeDetailData> orderTradeDetailDatas = new ArrayList<>();

		OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
		orderTradeDetailData.setPayType("member_wallet");
		orderTradeDetailData.setAmount(payAmount);
		orderTradeDetailData.setMemberId(member.getId());
		orderTradeDetailDatas.add(orderTradeDetailData);
		VoidCheckoutData checkoutData = new VoidCheckoutData();
		ArrayList<OrderInfoData> tempOrderInfoDatas = new ArrayList<>();
		if (remark != null && !remark.trim().isEmpty()) {

			curOrderInfoData.setRemark(remark);
		}
		// The remark and service fee are written onto the shared order before it goes into the
		// request.
		curOrderInfoData.setServerAmount(serverAmount);
		tempOrderInfoDatas.addAll(getOrderInfoDatas(curOrderInfoData));
		checkoutData.setWorkRecordId(cateSM.getWorkRecordDataId());
		checkoutData.setMemberId(member.getId());
		checkoutData.setOrderInfoDatas(tempOrderInfoDatas);
		checkoutData.setCouponType(1);
		checkoutData.setCurDiscount(curDiscount.multiply(curMemberDiscount).multiply(curCardDiscount).setScale(0, BigDecimal.ROUND_HALF_UP));
		checkoutData.setTradeDetailDatas(orderTradeDetailDatas);
		checkoutData.setAllAmount(allAmount);
		checkoutData.setDiscountPrivilege(discountPrivilege); // 折扣优惠 = 折扣优惠+会员价优惠+卡券优惠
		checkoutData.setCouponPrivilege(couponPrivilege.add(cardCouponPrivilege));
		// The rounding difference is reported together with maLing as one figure.
		checkoutData.setMaLingPrivilege(maLingPrivilege.add(roundAmount));
		// The due sent here is the charged amount, not shouldAmount.
		checkoutData.setShouldAmount(payAmount);
		checkoutData.setAllPayAmount(allPayAmount);
		checkoutData.setChangeAmount(changeAmount);
		checkoutData.setStaffAccountData(cateSM.getStaffAccount());
		checkoutData.setPaidAmount(havePaid);
		checkoutData.setPayMember(payMember);
		checkoutData.setHybridPay(isHybridPay); // 混合支付
		checkoutData.setCollection(true);
		checkoutData.setPayType("member_wallet");

		ActionMemberPay actionMemberPay = new ActionMemberPay();
		actionMemberPay.setMemberId(member.getId());
		actionMemberPay.setPayAmount(MXUtilsBigDecimal.bigDecimal2String_2(payAmount));
		actionMemberPay.setUsername(cateSM.getStaffAccount().getRealName());
		actionMemberPay.setUserId(cateSM.getStaffAccount().getId());
		actionMemberPay.setUserAccount(CateSerializableManager.getInstance().getStaffAccount().getAccount());

		MemberPayData memberPayData = new MemberPayData();
		if (curPaidInfo != null)
			memberPayData.setPaidInfoData(curPaidInfo);
		memberPayData.setActionMemberPay(actionMemberPay);
		memberPayData.setCheckoutData(checkoutData);

		ArrayList<OrderDetailData> orderDetailDatas = new ArrayList<>();
		orderDetailDatas.addAll(curOrderInfoData.getOrderDetailDatas());
		memberPayData.setOrderDetailDatas(orderDetailDatas);
		MixunSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new MixunSocketData().setAction(3011).setData(memberPayData));
		LoadingDialog.showTimeout("正在支付...", () -> {

			CateDialogHelper.showToastDialog("支付失败，请确认网络是否正常？", 2);
		}, 10000);
	}

	private void initPreOrderInfoData() {
		// Online dialogs need an order id. When the current order is missing or has id 0, a fresh
		// order is created, flagged deleted, with one temporary product line named after and
		// priced at allAmount, e.g. 25.00元菜品 for 25.
		if (curOrderInfoData == null || curOrderInfoData.getId() == 0) {
			curOrderInfoData = CateAppManager.getInstance().getRestaurantWorker().createOrderInfoData("eatIn");
			curOrderInfoData.setIsDelete(MixunTableData.TRUE);
			OrderDetailData orderDetailData = CateAppManager.getInstance().getRestaurantWorker().createOrderDetailDataByTempProduct(String.format("%s元菜品", MXUtilsBigDecimal.bigDecimal2String_2(allAmount)), allAmount, 0L, false, "");
			ArrayList<OrderDetailData> orderDetailDatas = new ArrayList<>();
			orderDetailDatas.add(orderDetailData);
			curOrderInfoData.setOrderDetailDatas(orderDetailDatas);
		}
	}

	// 银联在线支付
	public void unionOnline() {
		isHybridPay(checkBoxPay.isSelected());
		aboutPrice();
		if (checkBoxPay.isSelected()) {

			onUnionOnlineWithAmount(MXUtilsBigDecimal.getBigDecimal(lfPayment.getTextField().getText().trim()), true);
		} else {

			onUnionOnlineWithAmount(shouldAmount.subtract(havePaid), false);
		}

	}

	/**
	 * Scan dialog for union_online. On success the code is passed on with the amount fixed when
	 * the dialog opened; on failure the previous method is restored.
	 */
	private void onUnionOnlineWithAmount(BigDecimal amount, final boolean isHybridPay) {
		initPreOrderInfoData();
		final BigDecimal payAmount = amount;
		CateDialogHelper.showDialog(ScanCodePayController.class).setData(payAmount, "银联在线支付", "union_online", curOrderInfoData.getId(), "eatIn").setScanSuccessLintener(new ScanCodePayController.ScanLintener() {

			@Override
			public void onScanListener(String code, boolean isSuccess) {

				if (isSuccess)
					useWxOrAliPay(code, "union_online", isHybridPay, payAmount);
				else
					selectOLdPayModel();
			}
		});
	}

	public void wxOrAlipay() {
		isHybridPay(checkBoxPay.isSelected());
		aboutPrice();
		if (checkBoxPay.isSelected()) {

			onWxOrAlipayWithAmount(MXUtilsBigDecimal.getBigDecimal(lfPayment.getTextField().getText().trim()), true);
		} else {

			onWxOrAlipayWithAmount(shouldAmount.subtract(havePaid), false);
		}
	}

	/**
	 * 同时支持微信和支付宝
	 *
	 * @param amount
	 */
	private void onWxOrAlipayWithAmount(BigDecimal amount, final boolean isHybirdPay) {
		initPreOrderInfoData();
		final BigDecimal payAmount = amount;
		CateDialogHelper.showDialog(ScanCodePayController.class).setData(payAmount, "微信/支付宝扫码支付", "wx", curOrderInfoData.getId(), "eatIn").setScanSuccessLintener(new ScanCodePayController.ScanLintener() {

			@Override
			public void onScanListener(String code, boolean isSuccess) {

				if (isSuccess) {

					// The code's first two digits pick the channel: 25 to 30 mean alipay, and
					// everything else, including 10 to 15 and unmatched prefixes, stays wx. Codes
					// of two characters or fewer also stay wx.
					String type = "wx";
					if (code.length() > 2)
						if (code.substring(0, 2).matches(aliPayStr)) {
							type = "alipay";

							// 非混合支付时按支付宝重新计算应付金额
							if (!isHybirdPay) {

								// For a single Alipay payment, the current method switches to the
								// cached alipay model and totals are recomputed, since the member
								// discount lookup depends on the pay type. The recomputed
								// remaining due is charged instead of the amount the dialog
								// showed.
								curPayModelData = cateSM.getPayTypeDataHashMap().get(type);
								aboutPrice();
								useWxOrAliPay(code, type, isHybirdPay, shouldAmount.subtract(havePaid));
								return;
							}

						} else {

							if (code.substring(0, 2).matches(wxPayStr)) {

								type = "wx";
							}
						}

					useWxOrAliPay(code, type, isHybirdPay, payAmount);
				} else {

					selectOLdPayModel();
				}
			}
		});

	}

	// 微信支付
	public void wx() {
		isHybridPay(checkBoxPay.isSelected());
		aboutPrice();
		if (checkBoxPay.isSelected()) {

			onWxPayWithAmount(MXUtilsBigDecimal.getBigDecimal(lfPayment.getTextField().getText().trim()), true);
		} else {

			onWxPayWithAmount(shouldAmount.subtract(havePaid), false);
		}

	}

	protected void onWxPayWithAmount(BigDecimal amount, final boolean isHybirdPay) {
		initPreOrderInfoData();
		final BigDecimal payAmount = amount;
		CateDialogHelper.showDialog(ScanCodePayController.class).setData(payAmount, "微信支付", "wx", curOrderInfoData.getId(), "eatIn").setScanSuccessLintener(new ScanCodePayController.ScanLintener() {

			@Override
			public void onScanListener(String code, boolean isSuccess) {

				if (isSuccess) {

					// Only codes starting with 10 to 15 are accepted as wx; the alipay dialog
					// below likewise accepts only 25 to 30.
					if (code.substring(0, 2).matches(wxPayStr))
						useWxOrAliPay(code, "wx", isHybirdPay, payAmount);
					else {

						CateDialogHelper.showToastDialog("非正确的微信支付码，请确认支付码。", 2);
						selectOLdPayModel();
					}
				} else {

					selectOLdPayModel();
				}
			}
		});
	}

	public void alipay() {
		isHybridPay(checkBoxPay.isSelected());
		aboutPrice();
		if (checkBoxPay.isSelected()) {

			onAliPayWithAmount(MXUtilsBigDecimal.getBigDecimal(lfPayment.getTextField().getText().trim()), true);
		} else {

			onAliPayWithAmount(shouldAmount.subtract(havePaid), false);
		}
	}

	protected void onAliPayWithAmount(final BigDecimal amount, final boolean isHybridPay) {
		initPreOrderInfoData();
		CateDialogHelper.showDialog(ScanCodePayController.class).setData(amount, "支付宝支付", "alipay", curOrderInfoData.getId(), "eatIn").setScanSuccessLintener(new ScanCodePayController.ScanLintener() {

			@Override
			public void onScanListener(String code, boolean isSuccess) {

				if (isSuccess) {

					if (code.substring(0, 2).matches(aliPayStr))
						useWxOrAliPay(code, "alipay", isHybridPay, amount);
					else {

						CateDialogHelper.showToastDialog("非正确的支付宝支付码，请确认支付码。", 2);
						selectOLdPayModel();
					}
				} else {

					selectOLdPayModel();
				}
			}
		});
	}

	/**
	 * 扫码线上支付 混合支付：是否使用混合支付，payAmount：支付金额
	 *
	 * @param code
	 * @param payType
	 * @param isHybridPay
	 */
	protected void useWxOrAliPay(String code, String payType, boolean isHybridPay, BigDecimal payAmount) {
		// Refuses when the cate client has no worker, naming the channel in the disconnection
		// toast, or when the due is not positive. Otherwise it hands over to onlinePayWithIp.
		if (MixunSocketMain.getInstance().getClient("cate").getWorker() == null) {

			String message = "";
			if (payType.equals("wx"))
				message = "微信";
			else if (payType.equals("alipay"))
				message = "支付宝";
			else if (payType.equals("union_online"))
				message = "银联在线";

			CateDialogHelper.showToastDialog(String.format("与服务器的连接已经断开，不能进行%s支付！", message), 1);
			selectOLdPayModel();
		} else {

			// 应付金额不大于0时不能扫码支付
			if (shouldAmount.compareTo(BigDecimal.ZERO) <= 0) {

				// The check uses the whole amount due, not the payAmount passed in.
				selectOLdPayModel();
				CateDialogHelper.showToastDialog("应付金额低于0元，不可以扫码支付！", 1);
				return;
			}

			onlinePayWithIp(code, payType, isHybridPay, payAmount);
		}
	}

	/**
	 * 与服务器通信
	 *
	 * @param code
	 * @param payType
	 * @param payAmount
	 */
	protected void onlinePayWithIp(final String code, final String payType, final boolean isHybridPay, final BigDecimal payAmount) {
		// Builds the online-pay request from the shared amounts and the order, opens the
		// payment-status dialog in its paying state, and then writes action 2150.
		ActionWxPay actionWxPay = new ActionWxPay();
		if (remark != null && !remark.trim().isEmpty()) {

			curOrderInfoData.setRemark(remark);
		}
		curOrderInfoData.setServerAmount(serverAmount);
		actionWxPay.setOrderInfoData(curOrderInfoData);
		actionWxPay.setShouldAmount(MXUtilsBigDecimal.bigDecimal2String_2(payAmount)); // 应收金额
		actionWxPay.setAllAmount(MXUtilsBigDecimal.bigDecimal2String_2(allAmount));
		actionWxPay.setDiscountPrivilege(MXUtilsBigDecimal.bigDecimal2String_2(discountPrivilege));
		actionWxPay.setCouponPrivilege(MXUtilsBigDecimal.bigDecimal2String_2(couponPrivilege.add(cardCouponPrivilege)));
		actionWxPay.setMaLingPrivilege(MXUtilsBigDecimal.bigDecimal2String_2(maLingPrivilege.add(roundAmount)));
		actionWxPay.setAllPayAmount(MXUtilsBigDecimal.bigDecimal2String_2(allPayAmount));
		actionWxPay.setChangeAmount(MXUtilsBigDecimal.bigDecimal2String_2(changeAmount));
		actionWxPay.setAccount(cateSM.getStaffAccount().getAccount());
		actionWxPay.setRefundAmount(MXUtilsBigDecimal.bigDecimal2String_2(shouldRefund));
		actionWxPay.setPaidAmount(MXUtilsBigDecimal.bigDecimal2String_2(havePaid));
		// The discount is sent as an integer percent combining the manual, member and card rates,
		// rounded half-up.
		actionWxPay.setCurDiscount(curDiscount.multiply(curMemberDiscount).multiply(curCardDiscount).setScale(0, BigDecimal.ROUND_HALF_UP));
		// 获取分组数据集
		ArrayList<OrderDetailData> orderDetailDatas = new ArrayList<>();
		orderDetailDatas.addAll(curOrderInfoData.getOrderDetailDatas());
		actionWxPay.setOrderDetailDataArrayList(orderDetailDatas); // 菜品集合
		actionWxPay.setPayType(payType);
		actionWxPay.setCode(code);
		actionWxPay.setMemberInfoData(payMember);
		actionWxPay.setHybridPay(isHybridPay);
		actionWxPay.setCollection(true);
		if (curPaidInfo != null)
			actionWxPay.setPaidInfoData(curPaidInfo);
		if (cateSM.isMultiShif())
			actionWxPay.setWorkRecordId(cateSM.getWorkRecordDataId());
		CateDialogHelper.showDialog(OnlinePayStatusController.class).showPayInfo(actionWxPay).initPaying();
		MixunSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new MixunSocketData().setAction(2150).setData(actionWxPay));
	}

	private void creditCheckout(CreditUserData data, final StaffAuthorizationRecordsData recordsData) {
		// If the drawer-on-checkout switch is on and the staff has eat_open_cash_box, the cash
		// drawer opens before the debtor charge is built.
		if (CateXmlConfig.getUserConfig().getBoolean("switch_checkout_open_cash_box", false) && cateSM.getStaffAccount().getPermissionList().contains("eat_open_cash_box"))
			CateAppManager.getInstance().getCatePrinterManager().openCashBox();
		// 支付模块
		isHybridPay(checkBoxPay.isSelected());
		aboutPrice();
		if (checkBoxPay.isSelected())
			onCreditPayWithAmount(data, MXUtilsBigDecimal.getBigDecimal(lfPayment.getTextField().getText().trim()), true, recordsData);
		else
			onCreditPayWithAmount(data, shouldAmount.subtract(havePaid), false, recordsData);
	}

	/**
	 * 进行挂账处理，与服务器通信，包括其中的数据更新
	 *
	 * @param data
	 */
	protected void onCreditPayWithAmount(final CreditUserData data, BigDecimal amount, final boolean isHybirdPay, final StaffAuthorizationRecordsData recordsData) {
		// A request is built only outside hybrid mode: one credit trade line for the amount, plus
		// the debtor id and the shared totals, sent through sendCheckout.
		if (!isHybirdPay) {

			// 获取分组数据集
			ArrayList<OrderTradeDetailData> orderTradeDetailDatas = new ArrayList<>();

			OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
			orderTradeDetailData.setPayType("credit");
			orderTradeDetailData.setAmount(amount);
			orderTradeDetailDatas.add(orderTradeDetailData);
			ActionCash actionCash = new ActionCash();
			actionCash.setCreditUserId(data.getId());
			actionCash.setCouponType(1);
			actionCash.setCurDiscount(curDiscount.multiply(curMemberDiscount).multiply(curCardDiscount).setScale(0, BigDecimal.ROUND_HALF_UP));
			actionCash.setAllAmount(MXUtilsBigDecimal.bigDecimal2String_2(allAmount));
			actionCash.setDiscountPrivilege(MXUtilsBigDecimal.bigDecimal2String_2(discountPrivilege)); // 折扣优惠
			actionCash.setCouponPrivilege(MXUtilsBigDecimal.bigDecimal2String_2(couponPrivilege));
			actionCash.setMaLingPrivilege(MXUtilsBigDecimal.bigDecimal2String_2(maLingPrivilege.add(roundAmount)));
			actionCash.setShouldAmount(MXUtilsBigDecimal.bigDecimal2String_2(amount));
			actionCash.setAllPayAmount(MXUtilsBigDecimal.bigDecimal2String_2(allPayAmount));
			actionCash.setChangeAmount(MXUtilsBigDecimal.bigDecimal2String_2(changeAmount));
			actionCash.setAccount(CateSerializableManager.getInstance().getStaffAccount().getAccount());
			actionCash.setRefundAmount(MXUtilsBigDecimal.bigDecimal2String_2(shouldRefund));
			actionCash.setPaidAmount(MXUtilsBigDecimal.bigDecimal2String_2(havePaid));
			actionCash.setPayModelData(curPayModelData);
			actionCash.setPayMember(payMember);
			SubbranchTableData tableData = new SubbranchTableData();
			// Called for its side effect of replacing the order's detail lines with one temporary
			// line for allAmount.
			getOrderInfoDatas(curOrderInfoData);
			tableData.setOrderInfoData(curOrderInfoData);
			actionCash.setTableData(tableData);
			actionCash.setOrderTradeDetailDataArrayList(orderTradeDetailDatas);
			ArrayList<OrderDetailData> orderDetailDatas = new ArrayList<>();
			orderDetailDatas.addAll(curOrderInfoData.getOrderDetailDatas());
			actionCash.setOrderDetailDataArrayList(orderDetailDatas);
			sendCheckout(actionCash);
		}
	}

	/**
	 * 是否不适合混合支付
	 *
	 * @param payData
	 * @return
	 */
	protected boolean isNotAdaptHybridPay(PayModelData payData) {

		// Decides which methods may join a hybrid payment. Each online channel and the wallet may
		// appear only once, and wx, alipay (module on) and union_online exclude one another.
		// Credit, free, cash and other types are always allowed. Example: with wx already
		// recorded, union_online is refused.
		switch (payData.getPayType()) {
			case "credit":// 挂账
				break;
			case "wx":// 微信支付
				if (paidDataMap.containsKey(payData.getPayType())) {

					return true;
				} else {

					// wx conflicts with alipay or union_online only when the Alipay module flag is
					// 1.
					if (cateSM.getSubbranchSettingData().getIsUseAlipay() == 1) {

						if (paidDataMap.containsKey("alipay") || paidDataMap.containsKey("union_online")) {

							return true;
						}
					}
				}
				break;
			case "member_wallet":// 会员钱包
				if (paidDataMap.containsKey(payData.getPayType())) {

					return true;
				}
				break;
			case "alipay":// 支付宝支付

				if (cateSM.getSubbranchSettingData().getIsUseAlipay() == 1 && (paidDataMap.containsKey("wx") || paidDataMap.containsKey("union_online") || paidDataMap.containsKey(payData.getPayType()))) {
					return true;
				}
				break;
			case "union_online":// 银联在线支付

				if (paidDataMap.containsKey("wx") || paidDataMap.containsKey("alipay") || paidDataMap.containsKey(payData.getPayType())) {
					return true;
				}
				break;
			case "free":// 免单
				break;
			default:
				break;
		}
		return false;
	}

	/**
	 * Clears the recorded payments when passed false; true leaves them as they are.
	 */
	private void isHybridPay(boolean isHybridPay) {

		if (!isHybridPay)
			clearPaymentDatas();
	}

	/**
	 * 清除支付项信息
	 */
	private void clearPaymentDatas() {

		// Empties paidDataMap and zeroes every model's amount, then re-records the current
		// method's amount if it is still positive, and repaints the cells.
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
	 * 选择旧的支付方式
	 */
	public void selectOLdPayModel() {

		// Restores the remembered method. Online, wallet, credit and free methods are not restored
		// directly, and the first pay model is used instead. Scan-button visibility follows the
		// same rules as the cell handler. Totals are recomputed in every case, even when nothing
		// was remembered.
		if (curPayModelDataTemp != null) {

			if (curPayModelData != null) {

				curPayModelData.setSelected(false);// 取消当前选中的支付项
			}
			if (isOldPayModel(curPayModelDataTemp)) {

				curPayModelDataTemp = payModelDatas.get(0);
			}
			curPayModelDataTemp.setSelected(true);
			curPayModelData = curPayModelDataTemp;
			payFlowCellManager.refresh();
			btnScan.setManaged(true);
			btnScan.setVisible(true);
			btnScan.getStyleClass().removeAll("button-credit", "button-scan", "button-payment");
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
		}
		aboutPrice();
	}

	/**
	 * 判断是否是不能直接恢复选择的支付方式
	 *
	 * @param payModelData
	 * @return
	 */
	private boolean isOldPayModel(PayModelData payModelData) {

		// True for wx, free, member_wallet, credit, union_online, and alipay with the module flag
		// at 1: the methods whose selection starts a dialog.
		if (payModelData.getPayType().equals("wx") || payModelData.getPayType().equals("free") || payModelData.getPayType().equals("member_wallet") || payModelData.getPayType().equals("credit") || cateSM.getSubbranchSettingData().getIsUseAlipay() == 1 && payModelData.getPayType().equals("alipay") || payModelData.getPayType().equals("union_online")) {

			return true;
		}
		return false;
	}

	/**
	 * 获取当前支付项金额
	 *
	 * @param selectPayModelData
	 * @return
	 */
	protected String getCurPayAmount(PayModelData selectPayModelData) {

		// Returns the recorded amount as two-decimal text, or an empty string when none or zero is
		// recorded.
		if (paidDataMap.containsKey(selectPayModelData.getPayType())) {

			return paidDataMap.get(selectPayModelData.getPayType()).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0 ? "" : MXUtilsBigDecimal.bigDecimal2String_2(paidDataMap.get(selectPayModelData.getPayType()));
		} else {

			return "";
		}
	}

	@FXML
	public void onSpeedAmount() {

		CateDialogHelper.showDialog(SettingAmountController.class).initData();
	}

	@FXML
	public void onMember() {
		// 选择会员
		CateDialogHelper.showDialog(CheckoutMemberController.class).initMemberInfo(payMember, false).setCheckoutMemberListener(new CheckoutMemberController.CheckoutMemberListener() {

			@Override
			public void onConfirm(MemberInfoData memberInfoData) {
				// maLing is reset before totals are recomputed for the new member.
				maLingPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
				initMemberData(memberInfoData, true);
			}
		});
	}

	/**
	 * Cards with status 3 (lost) or 6 (returned) are refused before anything changes. Null clears
	 * the member and writes 0 ids onto the order; either way totals are recomputed.
	 */
	public void initMemberData(MemberInfoData memberInfoData, boolean isRefreshProductPrice) {

		if (memberInfoData != null) {

			if (memberInfoData.getCardStatus() == 3) {

				CateDialogHelper.showToastDialog("该会员卡已被挂失，如果拾获，请您归还", 1);
				return;
			} else if (memberInfoData.getCardStatus() == 6) {

				CateDialogHelper.showToastDialog("该会员卡已退卡，如果拾获，请您归还", 1);
				return;
			}
		}
		payMember = memberInfoData;
		// 获取当前的菜品订单
		if (curOrderInfoData == null) {
			curOrderInfoData = CateAppManager.getInstance().getRestaurantWorker().createOrderInfoData("eatIn");
		}
		curOrderInfoData.setMemberId(memberInfoData == null ? 0L : memberInfoData.getId());
		curOrderInfoData.setMemberLevelId(memberInfoData == null ? 0L : memberInfoData.getMemberLevelId());
		aboutPrice();

	}

	@FXML
	public void onPaperCard() {
		// The dialog works on the shared order and the current due. Its coupon data is copied back
		// onto the order, and aboutPrice then recomputes cardCouponPrivilege from that data,
		// replacing the value the dialog returned.
		CateDialogHelper.showDialog(CollectionPaperCardController.class).initData(curOrderInfoData, shouldAmount, cardCouponPrivilege).setCollectionPaperCardListener(new CollectionPaperCardController.CollectionPaperCardListener() {

			@Override
			public void onConfirm(OrderInfoData orderInfoData, BigDecimal shouldAmount, BigDecimal couponPrivilege) {
				cardCouponPrivilege = couponPrivilege;
				curOrderInfoData.setCouponCardInfo(orderInfoData.getCouponCardInfo());
				curOrderInfoData.setCouponsData(orderInfoData.getCouponsData());
				curOrderInfoData.setUsedCouponIdList(orderInfoData.getUsedCouponIdList());
				curOrderInfoData.setCouponOrderDetailDatas(orderInfoData.getCouponOrderDetailDatas());
				aboutPrice();
			}
		});
	}

	@FXML
	public void onTradeUp() {
		// The list is redrawn only when the pager reports a page change; the same pattern is used
		// for the quick-amount pager below.
		if (tradePageBack != null && tradePageBack.pageUp()) {

			showTradeData();
		}
	}

	@FXML
	public void onTradeDown() {
		if (tradePageBack != null && tradePageBack.pageDown()) {

			showTradeData();
		}
	}

	@FXML
	public void onSpeedAmountUp() {
		if (settingAmountPageBack != null && settingAmountPageBack.pageUp()) {

			showSettingAmountData();
		}
	}

	@FXML
	public void onSpeedAmountDown() {
		if (settingAmountPageBack != null && settingAmountPageBack.pageDown()) {

			showSettingAmountData();
		}
	}

	// 混合支付
	@FXML
	public void onHybridPay() {
	}

	@FXML
	public void onOpenCashBox() {
		// Staff without eat_open_cash_box can have another account authorise, and that account's
		// own cash-box password then applies.
		if (cateSM.getStaffAccount().getPermissionList().contains("eat_open_cash_box")) {

			openCashBox(cateSM.getStaffAccount());
		} else {

			CateDialogHelper.showToastDialog("您没有该权限", 1);
			final StaffAuthorizationRecordsData recordsData = null;
			CateDialogHelper.showDialog(PermissionVerificationController.class).initData("eatIn", "eat_open_cash_box", recordsData).setConfirmListener(new PermissionVerificationController.PermissionListener() {

				@Override
				public void onConfirm(StaffAccountData staffAccountData, final StaffAuthorizationRecordsData recordsData) {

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
	 * 打开钱箱
	 *
	 * @param staffAccountData
	 */
	private void openCashBox(final StaffAccountData staffAccountData) {
		// 判断是否需要密码
		if (staffAccountData.getCashBoxPwd() != null && !staffAccountData.getCashBoxPwd().isEmpty()) {

			// When the staff has a cash-box password, it is asked for first, and the drawer opens
			// only from the dialog's success callback.
			CateDialogHelper.showDialog(CashBoxPwdController.class).initData(staffAccountData, MixunTableData.FALSE).setCashBoxPwdListener(() -> {

				CateAppManager.getInstance().getCatePrinterManager().openCashBox();
			});
		} else {

			CateAppManager.getInstance().getCatePrinterManager().openCashBox();
		}
	}

	@FXML
	public void onClick(ActionEvent btn) {

		// Keypad handler. The text is rebuilt from the field on each press: checkout, delete and
		// point are handled specially, and other buttons append their label. The result passes
		// through payInputchangeListener, so invalid input such as a second point is reverted.
		keyboardValue = lfPayment.getTextField().getText().trim();
		Button button = (Button) btn.getSource();
		StringBuilder sb = new StringBuilder(keyboardValue);
		if (button == btnCheckout) {

			// Checkout leaves keyboardValue unchanged, so the field is rewritten with its own
			// trimmed text.
			onCheckout();
		} else if (button == btnDel) {

			if (keyboardValue.length() > 0) {

				keyboardValue = keyboardValue.substring(0, keyboardValue.length() - 1);
			}
		} else if (button == btnPoint) {

			keyboardValue = sb.append(".").toString();
		} else {

			keyboardValue = sb.append(((Button) btn.getSource()).getText()).toString();
		}
		lfPayment.getTextField().setText(keyboardValue.trim());
	}

	// 结账，点击事件的时候直接全部结账
	@MXLimitMethod(value = "点击过于频繁", interval = 3000L, toast = 1)
	private void onCheckout() {

		// Needs a typed amount, a positive allAmount and a selected method. Staff without
		// eat_checkout can be authorised by another account, whose record goes into the request;
		// the annotation carries a 3000 ms interval and a too-frequent message.
		if (lfPayment.getTextField().getText().trim().isEmpty()) {
			CateDialogHelper.showToastDialog("请输入订单金额", 1);
			return;
		}

		if (allAmount.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) < 1) {
			CateDialogHelper.showToastDialog("订单金额不能为0", 1);
			return;
		}

		PayModelData payModelData = curPayModelData;
		if (payModelData == null) {

			CateDialogHelper.showToastDialog("请选择支付方式", 1);
			return;
		}
		if (cateSM.getStaffAccount().getPermissionList().contains("eat_checkout")) {

			goCheckout(null);
		} else {
			CateDialogHelper.showToastDialog("您没有该权限！", 1);
			CateDialogHelper.showDialog(PermissionVerificationController.class).initData("eatIn", "eat_checkout", null, false).setConfirmListener(new PermissionVerificationController.PermissionListener() {

				@Override
				public void onConfirm(StaffAccountData staffAccountData, final StaffAuthorizationRecordsData recordsData) {

					if (staffAccountData.getPermissionList().contains("eat_checkout")) {

						goCheckout(recordsData);
					} else {

						CateDialogHelper.showToastDialog("您没有该权限！", 1);
					}
				}
			});
		}
	}

	final void goCheckout(final StaffAuthorizationRecordsData recordsData) {
		// Settles the remaining bill with the current method: allPayAmount is set to shouldAmount
		// and recorded under that method's type, overwriting any earlier amount for the same type.
		if (CateXmlConfig.getUserConfig().getBoolean("switch_checkout_open_cash_box", false) && cateSM.getStaffAccount().getPermissionList().contains("eat_open_cash_box"))
			CateAppManager.getInstance().getCatePrinterManager().openCashBox();
		// 获取分组数据集
		ArrayList<OrderTradeDetailData> orderTradeDetailDatas = new ArrayList<>();
		CreditRecordData creditRecordData = null;

		allPayAmount = shouldAmount;

		paidDataMap.put(curPayModelData.getPayType(), allPayAmount);
		if (paidDataMap.size() != 0) {
			// Each positive entry becomes a trade line. Outside hybrid mode the change is taken
			// off each line; in hybrid mode lines keep their recorded amount. Example: recorded
			// cash of 81 with change of 0 gives a line of 81.
			for (Map.Entry<String, BigDecimal> payData : paidDataMap.entrySet()) {
				if (payData.getValue().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {

					OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
					orderTradeDetailDatas.add(orderTradeDetailData);
					orderTradeDetailData.setPayType(payData.getKey());
					orderTradeDetailData.setCashType(1);
					// 判断是否启用混合支付
					if (checkBoxPay.isSelected()) {
						orderTradeDetailData.setAmount(payData.getValue());
					} else {

						orderTradeDetailData.setAmount(payData.getValue().subtract(changeAmount));
					}
					// 挂账类型需要生成挂账记录
					if (payData.getKey().equals("credit") && curCreditUser != null) {
						// A credit entry with a chosen debtor adds the amount to that debtor and
						// creates a paid credit record of type 1 for this branch.
						curCreditUser.plusCreditPayAmount(payData.getValue());
						creditRecordData = new CreditRecordData();
						creditRecordData.setCreditUserId(curCreditUser.getId());
						creditRecordData.setIsPay(MixunTableData.TRUE);
						creditRecordData.setAmount(payData.getValue());
						creditRecordData.setSubbranchId(cateSM.getCurSubbranchData().getId());
						creditRecordData.setRecordType(1);
					}
				}
			}
		} else {
			OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
			orderTradeDetailData.setPayType("cash");
			orderTradeDetailData.setCashType(1);
			orderTradeDetailDatas.add(orderTradeDetailData);
		}

		if (curOrderInfoData == null) {
			curOrderInfoData = CateAppManager.getInstance().getRestaurantWorker().createOrderInfoData("eatIn");
		}
		// Replaces the order's detail lines with one temporary product line for allAmount before
		// the order goes into the request.
		getOrderInfoDatas(curOrderInfoData);
		if (remark != null && !remark.trim().isEmpty()) {

			curOrderInfoData.setRemark(remark);
		}
		curOrderInfoData.setServerAmount(serverAmount);
		ActionCash actionCash = new ActionCash();
		actionCash.setOrderTradeDetailDataArrayList(orderTradeDetailDatas);
		actionCash.setCreditRecordData(creditRecordData);
		actionCash.setCouponType(1);
		actionCash.setCurDiscount(curDiscount.multiply(curMemberDiscount).multiply(curCardDiscount).setScale(0, BigDecimal.ROUND_HALF_UP));
		actionCash.setAllAmount(MXUtilsBigDecimal.bigDecimal2String_2(allAmount));
		actionCash.setDiscountPrivilege(MXUtilsBigDecimal.bigDecimal2String_2(discountPrivilege));
		actionCash.setCouponPrivilege(MXUtilsBigDecimal.bigDecimal2String_2(couponPrivilege.add(cardCouponPrivilege)));
		actionCash.setMaLingPrivilege(MXUtilsBigDecimal.bigDecimal2String_2(maLingPrivilege.add(roundAmount)));
		actionCash.setShouldAmount(MXUtilsBigDecimal.bigDecimal2String_2(shouldAmount));
		actionCash.setShouldAmount(MXUtilsBigDecimal.bigDecimal2String_2(shouldAmount));
		actionCash.setAllPayAmount(MXUtilsBigDecimal.bigDecimal2String_2(allPayAmount));
		actionCash.setChangeAmount(MXUtilsBigDecimal.bigDecimal2String_2(changeAmount));
		actionCash.setAccount(CateSerializableManager.getInstance().getStaffAccount().getAccount());
		actionCash.setRefundAmount(MXUtilsBigDecimal.bigDecimal2String_2(shouldRefund));
		actionCash.setPaidAmount(MXUtilsBigDecimal.bigDecimal2String_2(havePaid));
		actionCash.setPayModelData(curPayModelData);
		// When paid info is present the member is sent as payMember.clone(), and a failed clone
		// sends no member; otherwise the member object itself is sent.
		if (curPaidInfo != null) {

			if (payMember != null)
				try {
					actionCash.setPayMember(payMember.clone());
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
				}
			actionCash.setPaidInfoData(curPaidInfo);
		} else {
			if (payMember != null)
				actionCash.setPayMember(payMember);
		}
		if (curCreditUser != null) {
			actionCash.setCreditUserId(curCreditUser.getId());
		}
		if (payMember != null) {
			actionCash.setMemberId(payMember.getId());
		}
		SubbranchTableData tableData = new SubbranchTableData();
		tableData.setOrderInfoData(curOrderInfoData);
		actionCash.setTableData(tableData);
		actionCash.setOrderTradeDetailDataArrayList(orderTradeDetailDatas);
		ArrayList<OrderDetailData> orderDetailDatas = new ArrayList<>();
		orderDetailDatas.addAll(curOrderInfoData.getOrderDetailDatas());
		actionCash.setOrderDetailDataArrayList(orderDetailDatas);
		actionCash.setStaffAuthorizationRecordsData(recordsData);
		sendCheckout(actionCash);
	}

	/**
	 * Replaces the order's detail lines with one temporary product line priced at allAmount, then
	 * returns the order in a one-element list; null gives an empty list. Callers that ignore the
	 * list call it for this replacement.
	 */
	private ArrayList<OrderInfoData> getOrderInfoDatas(OrderInfoData orderInfoData) {

		if (orderInfoData == null)
			return new ArrayList<>();
		OrderDetailData orderDetailData = CateAppManager.getInstance().getRestaurantWorker().createOrderDetailDataByTempProduct(String.format("%s元菜品", MXUtilsBigDecimal.bigDecimal2String_2(allAmount)), allAmount, 0L, false, "");
		ArrayList<OrderDetailData> orderDetailDatas = new ArrayList<>();
		orderDetailDatas.add(orderDetailData);
		orderInfoData.setOrderDetailDatas(orderDetailDatas);
		ArrayList<OrderInfoData> currOrderInfoDataList = new ArrayList<>();
		currOrderInfoDataList.add(orderInfoData);
		return currOrderInfoDataList;
	}

	@FXML
	public void onPrintSetting() {
		CateDialogHelper.showDialog(CollectionPrintSettingController.class).initData();
	}

	@FXML
	public void onCheckoutType() {
		// Toggles fixed-amount mode, and the button then names the mode it would switch to.
		// Entering the mode adds the scanner filter only when the fixed amount is already saved;
		// leaving removes it. A fresh order follows, preloaded with the fixed amount in that mode.
		boolean isFastCheckout = bpFastCheckout.isVisible();
		bpFastCheckout.setManaged(!isFastCheckout);
		bpFastCheckout.setVisible(!isFastCheckout);
		gpSettingAmount.setManaged(isFastCheckout);
		gpSettingAmount.setVisible(isFastCheckout);
		gpNormalCheckout.setManaged(isFastCheckout);
		gpNormalCheckout.setVisible(isFastCheckout);
		btnFastCheckout.setText(isFastCheckout ? "固定收款" : "正常收款");
		if (isFastCheckout) {
			MXStateManager.findMainStage().removeEventFilter(InputEvent.ANY, eventHandler);
		} else {

			if (!lfFastCheckoutAmount.getTextField().isEditable())
				MXStateManager.findMainStage().addEventFilter(InputEvent.ANY, eventHandler);
		}
		showCheckoutData();
	}

	@FXML
	public void onClick1(ActionEvent btn) {
		// The fixed-amount keypad works only while editing. Delete drops the last character and
		// every other button appends its label, which falsePayInputchangeListener then checks.
		if (!lfFastCheckoutAmount.getTextField().isEditable()) {
			return;
		}
		keyboardValue = lfFastCheckoutAmount.getTextField().getText().trim();
		Button button = (Button) btn.getSource();
		StringBuilder sb = new StringBuilder(keyboardValue);
		if (button == btnDel1) {

			if (keyboardValue.length() > 0) {
				keyboardValue = keyboardValue.substring(0, keyboardValue.length() - 1);
			}
		} else {

			keyboardValue = sb.append(((Button) btn.getSource()).getText()).toString();
		}
		lfFastCheckoutAmount.getTextField().setText(keyboardValue.trim());
	}

	@FXML
	public void onEditOrSave() {
		// Saving requires a positive fixed amount. Saving locks the field and adds the scanner
		// filter; editing unlocks and focuses the field and removes the filter.
		boolean isEdit = lfFastCheckoutAmount.getTextField().isEditable();
		if (isEdit && MXUtilsBigDecimal.getBigDecimal(lfFastCheckoutAmount.getTextField().getText().trim()).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) < 1) {
			CateDialogHelper.showToastDialog("固定金额不能金额不能为0，请重新输入", 1);
			return;
		}
		lfFastCheckoutAmount.getTextField().setEditable(!isEdit);
		lfFastCheckoutAmount.getTextField().setDisable(isEdit);
		btnEditOrSave.setText(isEdit ? "编辑" : "保存");
		if (!isEdit) {
			lfFastCheckoutAmount.getTextField().requestFocus();
			MXStateManager.findMainStage().removeEventFilter(InputEvent.ANY, eventHandler);
		} else {
			MXStateManager.findMainStage().addEventFilter(InputEvent.ANY, eventHandler);
		}
	}

	@Override
	public void onHide() {
		super.onHide();
		// The filter is stage-wide, so it is removed whenever this screen hides.
		MXStateManager.findMainStage().removeEventFilter(InputEvent.ANY, eventHandler);
	}

	@Override
	protected void onStartRepeat() {
		super.onStartRepeat();
		// On return to the screen, the filter comes back only in fixed-amount mode with a saved
		// amount.
		if (bpFastCheckout.isVisible()) {

			if (!lfFastCheckoutAmount.getTextField().isEditable())
				MXStateManager.findMainStage().addEventFilter(InputEvent.ANY, eventHandler);
		}
	}

	private void scanCodeSucceed(String code) {
		// Charges the saved fixed amount for a scanned code, and refuses when that amount is not
		// positive.
		BigDecimal firdelAmount = MXUtilsBigDecimal.getBigDecimal(lfFastCheckoutAmount.getTextField().getText().trim());
		if (firdelAmount.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) < 1) {
			CateDialogHelper.showToastDialog("固定金额不能金额不能为0，请重新输入", 1);
			return;

		}
		// Numeric codes of 16 to 24 digits are payment codes. Prefixes 25 to 30 go to alipay and
		// 10 to 15 to wx, both as single payments of the fixed amount; prefix 88 starts a
		// member-barcode lookup; any other prefix or length is refused. Example: an 18-digit code
		// starting with 13 is paid by wx. Non-numeric text is treated as a member QR code.
		if (code.matches("[0-9]*")) {
			if (code.length() < 16 || code.length() > 24) {
				CateDialogHelper.showToastDialog("付款码错误，请检查付款码是否正常？", 1);
				return;
			}
			if (code.substring(0, 2).matches(aliPayStr)) {
				initPreOrderInfoData();
				useWxOrAliPay(code, "alipay", false, firdelAmount);
			} else if (code.substring(0, 2).matches(wxPayStr)) {
				initPreOrderInfoData();
				useWxOrAliPay(code, "wx", false, firdelAmount);
			} else if (code.substring(0, 2).equals("88")) {

				// 发送验证信息到服务端
				ActionGetMemberByBarcode actionGetMemberByBarcode = new ActionGetMemberByBarcode();
				actionGetMemberByBarcode.setBarcode(code);
				actionGetMemberByBarcode.setUsername(CateSerializableManager.getInstance().getStaffAccount().getAccount());

				// The lookup is written only while connected, but the verify dialog opens either
				// way. The task scheduled under the key verify closes the dialog with a failure
				// toast if it is still showing when it runs; scanCodeFindMemberInfo and
				// scanCodeFail cancel it first.
				if (MixunSocketMain.getInstance().getClient("cate").getWorker() != null)
					MixunSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new MixunSocketData().setAction(2175).setData(actionGetMemberByBarcode));
				MemberPayVerifyController controller = CateDialogHelper.showDialog(MemberPayVerifyController.class);
				MXThreadManager.scheduleWithFixedDelayCancelOld(30000L, 1000L, () -> Platform.runLater(() -> {
					if (controller.isShowing()) {

						MXThreadManager.cancelScheduledTask("verify");
						CateDialogHelper.showToastDialog("验证失败，请重新扫客户支付码", 1);
						controller.close();
					}
				}), "verify");

			} else {
				CateDialogHelper.showToastDialog("付款码错误，请检查付款码是否正常？", 1);
			}
		} else {
			checkMemberScanPay(code);
		}
	}

	private void checkMemberScanPay(String code) {
		try {
			// 校验
			String errMsg = codeIsPass(code);
			// Once codeIsPass accepts the code, the member id is the text after the first = in the
			// first &-separated part, e.g. id=123&... gives 123, and action 3010 asks for that
			// member. A non-numeric id ends in the invalid-code toast.
			if (errMsg.isEmpty()) {
				String[] split = code.split("&");
				String mId = "";
				mId = split[0];
				mId = mId.substring(mId.indexOf("=") + 1, mId.length());
				long memberId = Long.valueOf(mId);

				// 找会员
				ActionQueryMemberExactly actionQueryMemberExactly = new ActionQueryMemberExactly();

				actionQueryMemberExactly.getSearch().setMemberId(String.valueOf(memberId));
				actionQueryMemberExactly.setUsername(CateSerializableManager.getInstance().getStaffAccount().getAccount());

				if (MixunSocketMain.getInstance().getClient("cate").getWorker() != null)
					MixunSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new MixunSocketData().setAction(3010).setData(actionQueryMemberExactly));
				MemberPayVerifyController controller = CateDialogHelper.showDialog(MemberPayVerifyController.class);
				MXThreadManager.scheduleWithFixedDelayCancelOld(30000L, 1000L, () -> Platform.runLater(() -> {
					if (controller.isShowing()) {
						MXThreadManager.cancelScheduledTask("verify");
						CateDialogHelper.showToastDialog("验证失败，请重新扫客户支付码", 1);
						controller.close();
					}

				}), "verify");

			} else {
				CateDialogHelper.showToastDialog(errMsg, 2);
			}

		} catch (NumberFormatException e) {
			CateDialogHelper.showToastDialog("二维码无效，请重扫！", 2);
		}
	}

	/**
	 * 判断是否有效
	 *
	 * @param code
	 * @return
	 */
	private String codeIsPass(String code) {
		// Accepts exactly three &-separated key=value parts with non-empty values. The third value
		// must equal the MD5 of the id and time values followed by a fixed suffix, and the time,
		// in seconds, must be at most five minutes old. Returns an empty string on success,
		// otherwise the message to show.
		String[] split = code.split("&");
		if (split != null && split.length == 3) {

			String mId = "";
			String cTime = "";
			String md5 = "";
			mId = split[0];
			cTime = split[1];
			md5 = split[2];
			if (mId.contains("=") && cTime.contains("=") && md5.contains("=")) {
				if (mId.length() > mId.indexOf("=") + 1 && cTime.length() > cTime.indexOf("=") + 1 && md5.length() > md5.indexOf("=") + 1) {
					mId = mId.substring(mId.indexOf("=") + 1, mId.length());
					cTime = cTime.substring(cTime.indexOf("=") + 1, cTime.length());
					md5 = md5.substring(md5.indexOf("=") + 1, md5.length());
					if (md5.equals(MXUtilsMD5.getMD5Code(new StringBuilder(String.valueOf(mId)).append(cTime).append("SIGN_SALT_PLACEHOLDER").toString()))) {

						try {
							long timeStamp = Long.valueOf(cTime);
							// Example: a timestamp 400 s old gives 400000 ms, more than 300000 ms,
							// so it times out; a future timestamp passes.
							if (System.currentTimeMillis() - timeStamp * 1000 > 5 * 60 * 1000) {
								return "支付超时，请客户刷新二维码信息！或者检查收银系统时间！";
							} else {
								return "";
							}
						} catch (NumberFormatException e) {
							return "无效的二维码，请重扫！";
						}

					} else {
						return "无效的二维码，请重扫！";
					}
				} else {
					return "无效的二维码，请重扫！";
				}

			} else {
				return "无效的二维码，请重扫！";
			}
		} else {
			return "无效的二维码，请重扫！";
		}
	}

	/**
	 * Reply to a member lookup, acted on only in fixed-amount mode. It sets the member
	 * (recomputing totals with its discount), closes the verify dialog and cancels its task,
	 * refuses lost or returned cards, checks the balance, and pays the remaining due from the
	 * wallet as a single payment.
	 */
	public void scanCodeFindMemberInfo(MemberInfoData memberInfoData) {
		if (!bpFastCheckout.isVisible())
			return;
		// 选择会员
		initMemberData(memberInfoData, true);
		MemberPayVerifyController controller = MXController.getController(MemberPayVerifyController.class);
		if (controller != null && controller.isShowing()) {
			controller.close();
		}
		MXThreadManager.cancelScheduledTask("verify");
		if (memberInfoData.getCardStatus() == 3) {

			CateDialogHelper.showToastDialog("该会员卡已被挂失，如果拾获，请您归还", 1);
			return;
		} else if (memberInfoData.getCardStatus() == 6) {

			CateDialogHelper.showToastDialog("该会员卡已退卡，不能继续进行支付", 1);
			return;
		}
		// 组织支付操作
		BigDecimal firdelAmount = shouldAmount.subtract(havePaid);
		// 检查金额
		if (memberInfoData.getRemainAmount().compareTo(firdelAmount) == -1) {

			CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_not_sufficient_funds"), 1);
			return;
		}
		// The charge is shouldAmount minus havePaid after the member discount, not the fixed
		// amount itself.
		useWalletPay(memberInfoData, firdelAmount, false, MXUtilsBigDecimal.BIG_DECIMAL_ZERO);
	}

	public void scanCodeFail() {
		// Failure reply to a lookup, acted on only in fixed-amount mode: the verify dialog is
		// closed with a toast if showing, and the verify task is cancelled either way.
		if (!bpFastCheckout.isVisible())
			return;
		MemberPayVerifyController controller = MXController.getController(MemberPayVerifyController.class);
		if (controller != null && controller.isShowing()) {
			CateDialogHelper.showToastDialog("验证失败，请重新扫客户支付码", 1);
			controller.close();
		}
		MXThreadManager.cancelScheduledTask("verify");
	}

}
