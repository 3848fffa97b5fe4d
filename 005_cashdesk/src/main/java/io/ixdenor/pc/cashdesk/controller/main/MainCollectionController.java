/*
 * Runs a cashier collection screen in JavaFX. The cashier types an order amount or picks a quick
 * amount, chooses a payment method, and checks out a one-line eat-in order built from that amount.
 * Whenever the amount, the method, the member, coupons or the watched tables change, aboutPrice
 * recalculates the discounts, rounding, amount due and change into shared fields. Offline methods
 * finish through goCheckout and checkout. Scan-code, wallet and credit methods go through their
 * own dialogs and builders, and online payments are parked in cateSM's online-pay map under the
 * trade id. A fixed-amount mode adds a stage-wide input filter that turns scanner input into
 * payments. showCheckoutData resets the per-order state after each sale.
 */
package io.ixdenor.pc.cashdesk.controller.main;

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
import com.drasatro.javafx.observer.MXDataObserverFx;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.core.MixunSocketData;

import io.ixdenor.pc.cashdesk.controller.dialog.CashBoxPwdController;
import io.ixdenor.pc.cashdesk.controller.dialog.CheckoutMemberController;
import io.ixdenor.pc.cashdesk.controller.dialog.CheckoutOrderFreeController;
import io.ixdenor.pc.cashdesk.controller.dialog.CollectionPaperCardController;
import io.ixdenor.pc.cashdesk.controller.dialog.CollectionPrintSettingController;
import io.ixdenor.pc.cashdesk.controller.dialog.FastMoneyPayController;
import io.ixdenor.pc.cashdesk.controller.dialog.FindDebtorController;
import io.ixdenor.pc.cashdesk.controller.dialog.MemberPayController;
import io.ixdenor.pc.cashdesk.controller.dialog.MemberPayVerifyController;
import io.ixdenor.pc.cashdesk.controller.dialog.PermissionVerificationController;
import io.ixdenor.pc.cashdesk.controller.dialog.ScanCodeMemberPayController;
import io.ixdenor.pc.cashdesk.controller.dialog.ScanCodePayController;
import io.ixdenor.pc.cashdesk.controller.dialog.SettingAmountController;
import io.ixdenor.pc.cashdesk.controller.flowcell.CollectionPaymentCellController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.PageBack;
import io.ixdenor.pc.cashdesk.core.PageController;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.SocketAction4Internet;
import io.ixdenor.pc.cashdesk.model.data.ActionGetMemberByBarcode;
import io.ixdenor.pc.cashdesk.model.data.PaidInfoData;
import io.ixdenor.pc.cashdesk.model.data.RespInfoData;
import io.ixdenor.pc.cashdesk.model.data.VoidCheckoutData;
import io.ixdenor.pc.cashdesk.model.data.server.ActionMemberPay;
import io.ixdenor.pc.cashdesk.model.data.server.ActionQueryMemberExactly;
import io.ixdenor.pc.cashdesk.model.table.CheckoutData;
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
import io.ixdenor.pc.cashdesk.model.table.SettingAmountData;
import io.ixdenor.pc.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.cashdesk.model.table.StaffAuthorizationRecordsData;
import io.ixdenor.pc.cashdesk.model.table.UnionRecordData;
import io.ixdenor.pc.cashdesk.resident.CheckoutProgressDialog;
import io.ixdenor.pc.cashdesk.resident.LoadingDialog;
import io.ixdenor.pc.cashdesk.utils.CateXmlConfig;
import io.ixdenor.pc.cashdesk.utils.MixunEventHandler;
import io.ixdenor.pc.cashdesk.view.TextFieldDecimalImagePane;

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

import static com.drasatro.frame.utils.MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

/**
 * The money fields below are a per-order scratchpad. aboutPrice writes them, the checkout builders
 * copy them into VoidCheckoutData, and showCheckoutData resets them. Any builder must therefore
 * run after an aboutPrice call that saw the current amount, method and member.
 */
public class MainCollectionController extends MXController {
    public static final String PANE_NAME = "main/main_collection";
    private CateDatabaseManager db;
    private CateSerializableManager cateSM;

    @FXML
    FlowPane flowPanePayment;
    /**
     * Pages the PayModelData cells shown in flowPanePayment. The mouse handler passed to it in
     * onCreate is the main dispatch for choosing a payment method.
     */
    private MXPaneCellManager<PayModelData> payFlowCellManager;
    /**
     * Drives the up and down buttons for the payment cells. initPayModel calls init on it after
     * each rebuild of the cell data.
     */
    private PageController payPageController;
    @FXML
    Button btnPaymentUp;
    @FXML
    Button btnPaymentDown;
    //本页面内最多容纳的支付方式数量
    private int MAX_NUM = 7;
    /**
     * Holds the pay models that are enabled and not deleted. Type "union" is left out unless
     * cateSM.getUnionShow() is true. setPayment rebuilds this list, and selectOLdPayModel falls
     * back to its first element, so it must not be empty when that fallback is hit.
     */
    private ArrayList<PayModelData> payModelDatas;
    /**
     * The method the cashier has selected. It is null until initPayModel picks a default, and it
     * is set back to null when setPayment finds the selected type deleted or disabled.
     */
    private PayModelData curPayModelData = null;
    /**
     * The selection before the current one. selectOLdPayModel restores it whenever a dialog is
     * cancelled or a check fails, so a failed online or credit attempt lands back on the last
     * working method.
     */
    private PayModelData curPayModelDataTemp = null;

    @FXML
    CheckBox checkBoxPay;
    @FXML
    TextFieldDecimalImagePane lfPayment;//应付金额合计
    /**
     * Kept in a field so onControl can tell whether it already built and attached the amount-field
     * listener.
     */
    private ChangeListener<String> payInputchangeListener;
    private ChangeListener<String> falsePayInputchangeListener;
    @FXML
    Button btnScan;

    @FXML
    GridPane gpSpeedAmount;
    /**
     * Quick amounts shown per page. The grid has two columns, so a full page fills ten rows.
     */
    private int maxNum = 20;
    /**
     * Quick amounts loaded from the setting-amount table and sorted by SettingAmountData's natural
     * order.
     */
    private ArrayList<SettingAmountData> amountDatas;
    /**
     * Pages amountDatas. initSettingAmount builds a new one on every reload of the table.
     */
    private PageBack<SettingAmountData> settingAmountPageBack;
    @FXML
    Button btnSpeedAmountUp;
    @FXML
    Button btnSpeedAmountDown;
    /**
     * Lets only one quick-amount button be pressed at a time. Its listener in onControl copies the
     * chosen amount into lfPayment, which in turn fires the amount listener and aboutPrice.
     */
    private ToggleGroup settingAmountGroup;

    //订单详细数据
    private OrderInfoData curOrderInfoData;

    //已付金额 key:payType ; value:havePaidAmount;
    private HashMap<String, BigDecimal> paidDataMap;
    /**
     * Parsed from lfPayment by aboutPrice. It is the base for every discount and for the single
     * order line that getOrderInfoDatas builds.
     */
    private BigDecimal allAmount = BIG_DECIMAL_ZERO;//订单原价
    /**
     * Always equal to allAmount after aboutPrice. Member lookups and the offline discount are
     * calculated on it.
     */
    private BigDecimal orderDiscountBaseAmount = BIG_DECIMAL_ZERO;//线下折扣原价
    /**
     * Offline discount as a percentage, where 100 means no discount. aboutPrice uses (100 −
     * curDiscount) / 100 as the cut, so 90 takes 10 percent off.
     */
    private BigDecimal curDiscount = MXUtilsBigDecimal.getBigDecimal("100");
    /**
     * After aboutPrice this is the sum of the member, offline and card-discount privileges, not
     * only the offline part.
     */
    private BigDecimal discountPrivilege = BIG_DECIMAL_ZERO;
    /**
     * Zero in normal use. freeOrder sets it to the full amount plus service charge, so that
     * shouldAmount drops to zero.
     */
    private BigDecimal couponPrivilege = BIG_DECIMAL_ZERO;
    /**
     * Odd-change cut. It is reset to zero by showCheckoutData and onMember and subtracted from
     * shouldAmount. Checkout data records it together with roundAmount.
     */
    private BigDecimal maLingPrivilege = BIG_DECIMAL_ZERO;
    /**
     * The amount before accuracy rounding minus the amount after it. It is positive when rounding
     * lowered the due amount, for example 12.34 → 12 gives 0.34.
     */
    private BigDecimal roundAmount = BIG_DECIMAL_ZERO;
    /**
     * Amount due for the whole order after all privileges, the service charge and accuracy
     * rounding. It is never negative after aboutPrice.
     */
    private BigDecimal shouldAmount = BIG_DECIMAL_ZERO;
    /**
     * Change to hand back. aboutPrice clamps it to zero or above.
     */
    private BigDecimal changeAmount = BIG_DECIMAL_ZERO;
    /**
     * Sum of the paidDataMap values as computed by aboutPrice. goCheckout overwrites it with
     * shouldAmount before building its checkout.
     */
    private BigDecimal allPayAmount = BIG_DECIMAL_ZERO;//计算系统后的支付总额
    /**
     * Service charge returned by OrderInfoData.getRealServerAmount. It is added to shouldAmount
     * and copied onto the order before checkout.
     */
    private BigDecimal serverAmount = BIG_DECIMAL_ZERO;
    private BigDecimal memberDiscountPrivilege = BIG_DECIMAL_ZERO;//用于计算会员折扣优惠的金额
    private BigDecimal cardDiscountPrivilege = BIG_DECIMAL_ZERO;//用于计算折扣券优惠的金额
    private BigDecimal cardCouponPrivilege = BIG_DECIMAL_ZERO;//用于计算代金券优惠的金额
    /**
     * Rate from the market discount that applies to the member. It starts at 1, is reset to 1 by
     * every aboutPrice call, and is overwritten by the rate the member-scan dialog reports.
     * Builders multiply curDiscount × curMemberDiscount × curCardDiscount and round to a whole
     * number, for example 100 × 1 × 0.72 → 72.
     */
    private BigDecimal curMemberDiscount = MXUtilsBigDecimal.getBigDecimal("1");
    /**
     * Product of the discount-coupon rates, rounded to two decimals after each step. 0.9 and then
     * 0.8 give 0.72.
     */
    private BigDecimal curCardDiscount = MXUtilsBigDecimal.getBigDecimal("1");
    /**
     * Already-paid amount. Within this class it is only set to zero, and it is subtracted from
     * shouldAmount wherever the amount still owed is needed.
     */
    private BigDecimal havePaid = BIG_DECIMAL_ZERO;
    /**
     * Kept at zero or below. It is negative only when havePaid is larger than shouldAmount, and it
     * then decides how aboutPrice computes the change.
     */
    private BigDecimal shouldRefund = BIG_DECIMAL_ZERO;//改单需找零的钱
    /**
     * Copied onto the order only when it is not blank, and reset to an empty string for each new
     * order.
     */
    private String remark = "";
    //会员数据
    private MemberInfoData payMember;
    //挂账用户信息
    private CreditUserData curCreditUser;
    //订单的已支付信息，一般多指先下单后结账的已下单金额
    private PaidInfoData curPaidInfo;

    @FXML
    Label lbOrderCouponAmount;
    @FXML
    Label lbShouldAmount;
    @FXML
    private Button btnPoint;
    @FXML
    private Button btnDel;
    @FXML
    private Button btnCheckout;//Button结账
    /**
     * Scratch buffer for both on-screen keypads. onClick and onClick1 each reload it from their
     * own field before editing it.
     */
    private String keyboardValue = "";

    @FXML
    ListView<OrderTradeData> lvOrderTrade;
    /**
     * On-duty eat-in trades, sorted, that feed the paged trade list.
     */
    private ArrayList<OrderTradeData> tradeDatas;
    private PageBack<OrderTradeData> tradePageBack;
    /**
     * Trades per page in lvOrderTrade.
     */
    private int tradeNum = 10;
    @FXML
    Button btnTradeUp;
    @FXML
    Button btnTradeDown;
    @FXML
    Label lbTradeCount;
    @FXML
    Label lbTradeAllAmount;

    /**
     * Matched only against the first two characters of a code, so it succeeds for 25 through 30.
     * The scan handlers treat codes with such a prefix as type "alipay".
     */
    private String aliPayStr = "^((25)||(26)||(27)||(28)||(29)||(30))";
    /**
     * Same two-character test for 10 through 15. The scan handlers treat these codes as type "wx".
     */
    private String wxPayStr = "^((10)||(11)||(12)||(13)||(14)||(15))";

    // 收银快收模块
    @FXML
    GridPane gpSettingAmount;//设置收款金额
    @FXML
    GridPane gpNormalCheckout;//正常收款
    @FXML
    Button btnFastCheckout;//快速收银切换按钮
    @FXML
    TextFieldDecimalImagePane lfFastCheckoutAmount;//固定金额
    @FXML
    Button btnEditOrSave;
    @FXML
    Button btnDel1;

    /**
     * Added as an InputEvent.ANY filter on the main stage while fixed-amount mode is on and the
     * fixed amount is saved. When isEnd is called with scanned text, it requires a non-empty,
     * saved fixed amount and then hands the code to scanCodeSucceed.
     */
    private MixunEventHandler eventHandler = new MixunEventHandler() {
        @Override
        public void isEnd(String scanMessage) {
            // Blank scan text is ignored without a message.
            if (!scanMessage.trim().isEmpty()) {
                if (lfFastCheckoutAmount.getTextField().getText().trim().isEmpty()) {
                    CateDialogHelper.showToastDialog("请设置固定金额", 1);
                    return;
                }
                // An editable field means the fixed amount is still being edited. Scans are
                // refused until the cashier saves it, so a half-typed amount is never charged.
                if (lfFastCheckoutAmount.getTextField().isEditable()) {
                    CateDialogHelper.showToastDialog("请先保存固定金额", 1);
                    return;
                }
                scanCodeSucceed(scanMessage);
            }
        }
    };
    @FXML
    BorderPane bpFastCheckout;


    /**
     * Fields are created before the cell manager because its click handler reads them. The final
     * calls run in a required order: initPayModel sets curPayModelData and curPayModelDataTemp,
     * and showCheckoutData ends in selectOLdPayModel, which relies on them.
     */
    @Override
    protected void onCreate() {
        super.onCreate();
        // The fixed amount starts locked. Only onEditOrSave makes it editable.
        lfFastCheckoutAmount.getTextField().setEditable(false);
        lfFastCheckoutAmount.getTextField().setDisable(true);
        db = CateAppManager.getInstance().getCateTableManager();
        cateSM = CateSerializableManager.getInstance();
        payModelDatas = new ArrayList<>();
        paidDataMap = new HashMap<>();

        amountDatas = new ArrayList<>();
        settingAmountGroup = new ToggleGroup();

        lvOrderTrade.setCellFactory(
                MXListCell.forListView(OrderTradeData.class,
                        "listcell/collection_trade_list_cell"));
        tradeDatas = new ArrayList<>();
        // Each payment cell click runs this handler. It swaps the selection, applies the
        // hybrid-pay rules, sets up btnScan, and then dispatches on the pay type.
        payFlowCellManager = new MXPaneCellManager
                (flowPanePayment, "flowcell/collection_payment_flow_cell",
                        new EventHandler<MouseEvent>() {
                            @Override
                            public void handle(MouseEvent event) {
                                CollectionPaymentCellController controller =
                                        (CollectionPaymentCellController) ((Node) event.getSource()).getUserData();
                                // Clicks on disabled cells are ignored and the selection stays as
                                // it was.
                                if (controller.getData().isDisable()) {
                                    return;
                                }
                                // The outgoing selection is kept so that any later failure in this
                                // handler can restore it through selectOLdPayModel.
                                if (curPayModelData != null) {
                                    curPayModelData.setSelected(false);
                                    curPayModelDataTemp = curPayModelData;
                                }

                                curPayModelData = controller.getData();
                                curPayModelData.setSelected(true);
                                payFlowCellManager.refresh();
                                // In hybrid mode, a method rejected by isNotAdaptHybridPay is
                                // refused. The previous method is reselected, or the first pay
                                // model if the previous one is also rejected. For example, with wx
                                // already in paidDataMap, clicking wx again snaps back.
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
                                    }
                                    return;
                                }
                                // Focus moves to the amount field with the caret at the end, so
                                // the cashier can type the partial amount at once.
                                lfPayment.getTextField().requestFocus();
                                lfPayment.getTextField().selectEnd();
                                // Outside hybrid mode this wipes the partial amounts. The new
                                // method then starts from a clean paidDataMap.
                                isHybridPay(checkBoxPay.isSelected());
                                // btnScan is shown only in hybrid mode, and only for credit, wx,
                                // alipay, union_online or member_wallet. Its style class tells
                                // those groups apart. It starts the actual payment through
                                // onHybridPay.
                                btnScan.setManaged(true);
                                btnScan.setVisible(true);
                                btnScan.getStyleClass().removeAll("button-credit", "button-scan", "button-payment");
                                if (curPayModelData != null && checkBoxPay.isSelected()) {
                                    if (curPayModelData.getPayType().equals("credit")) {
                                        btnScan.getStyleClass().add("button-credit");
                                    } else if (curPayModelData.getPayType().equals("wx")
                                            || curPayModelData.getPayType().equals("alipay")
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
                                // Every online, credit and free branch first requires a non-empty
                                // amount above zero. Any failed check calls selectOLdPayModel,
                                // which undoes the click.
                                switch (curPayModelData.getPayType()) {
                                    case "cash":
                                        aboutPrice();
                                        break;
                                    case "wx":
                                        if (lfPayment.getTextField().getText().trim().isEmpty()) {
                                            CateDialogHelper.showToastDialog("请输入应付金额", 1);
                                            selectOLdPayModel();
                                            return;
                                        }
                                        // A compareTo result below 1 means the amount is zero or
                                        // negative, and both are refused.
                                        if (MXUtilsBigDecimal.getBigDecimal(lfPayment.getTextField().getText().trim())
                                                .compareTo(BIG_DECIMAL_ZERO) < 1) {
                                            CateDialogHelper.showToastDialog("应付金额为零，不能使用微信支付", 1);
                                            selectOLdPayModel();
                                            return;
                                        }
                                        // On a union POS with no port configured under
                                        // union_type_kuai_qian_com, online payment is refused.
                                        if ((cateSM.isUnionPos() && CateXmlConfig.getUserConfig()
                                                .getString("union_type_kuai_qian_com", "").isEmpty())) {
                                            CateDialogHelper.showToastDialog("请先往堂食设置端口再进行线上支付!", 2);
                                            selectOLdPayModel();
                                            return;
                                        }
                                        // In hybrid mode the click only recalculates the price.
                                        // The scan dialog opens later from btnScan.
                                        if (checkBoxPay.isSelected()) {
                                            aboutPrice();
                                            return;
                                        }
                                        // isCombine is set by initPayModel when wx and alipay were
                                        // merged into one cell. wxOrAlipay then decides the type
                                        // from the scanned prefix.
                                        if (curPayModelData.isCombine()) {
                                            wxOrAlipay();
                                        } else {
                                            wx();
                                        }
                                        break;
                                    case "credit":
                                        if (lfPayment.getTextField().getText().trim().isEmpty()) {
                                            CateDialogHelper.showToastDialog("请输入应付金额", 1);
                                            selectOLdPayModel();
                                            return;
                                        }
                                        if (MXUtilsBigDecimal.getBigDecimal(lfPayment.getTextField().getText().trim())
                                                .compareTo(BIG_DECIMAL_ZERO) < 1) {
                                            CateDialogHelper.showToastDialog("应付金额为零，不能使用挂账", 1);
                                            selectOLdPayModel();
                                            return;
                                        }
                                        // Credit needs the eat_credit_pay permission. Without it,
                                        // another staff member can authorise through
                                        // PermissionVerificationController, and their recordsData
                                        // is passed on so checkout can store the authorisation.
                                        if (cateSM.getCurStaffAccountData().getPermissionList().contains("eat_credit_pay")) {
                                            if (checkBoxPay.isSelected()) {
                                                aboutPrice();
                                                return;
                                            } else {
                                                aboutPrice();
                                                // FindDebtorController picks the debtor. On confirm
                                                // the debtor is remembered in curCreditUser and the
                                                // order is checked out as credit. On cancel the
                                                // previous method returns.
                                                CateDialogHelper.showDialog(FindDebtorController.class).initData(false)
                                                        .setConfirmListener(new FindDebtorController.ConfirmListener() {
                                                            @Override
                                                            public void onConfirm(CreditUserData curCreditUserTemp) {
                                                                curCreditUser = curCreditUserTemp;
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
                                            CateDialogHelper.showDialog(PermissionVerificationController.class)
                                                    .initData("eatIn", "eat_credit_pay", null, false)
                                                    .setConfirmListener(new PermissionVerificationController.PermissionListener() {
                                                        @Override
                                                        public void onConfirm(StaffAccountData data, StaffAuthorizationRecordsData recordsData) {
                                                            // The authorising staff member's own permission list
                                                            // is checked again, so an authoriser without
                                                            // eat_credit_pay is refused.
                                                            if (data.getPermissionList().contains("eat_credit_pay")) {
                                                                if (checkBoxPay.isSelected()) {
                                                                    aboutPrice();
                                                                    return;
                                                                } else {
                                                                    aboutPrice();
                                                                    CateDialogHelper.showDialog(FindDebtorController.class).initData(false)
                                                                            .setConfirmListener(new FindDebtorController.ConfirmListener() {
                                                                                @Override
                                                                                public void onConfirm(CreditUserData curCreditUserTemp) {
                                                                                    curCreditUser = curCreditUserTemp;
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
                                            // The chained call above only set a confirm listener.
                                            // The cancel listener is attached by looking up the
                                            // same dialog controller.
                                            MXController.getController(PermissionVerificationController.class)
                                                    .setCancelListener(new PermissionVerificationController.PermissionCancelListener() {
                                                        @Override
                                                        public void onCancel() {
                                                            selectOLdPayModel();
                                                        }
                                                    });
                                        }
                                        break;
                                    case "member_wallet":
                                        if (lfPayment.getTextField().getText().trim().isEmpty()) {
                                            CateDialogHelper.showToastDialog("请输入应付金额", 1);
                                            selectOLdPayModel();
                                            return;
                                        }
                                        if (MXUtilsBigDecimal.getBigDecimal(lfPayment.getTextField().getText().trim())
                                                .compareTo(BIG_DECIMAL_ZERO) < 1) {
                                            CateDialogHelper.showToastDialog("应付金额为零，不能使用会员钱包支付", 1);
                                            selectOLdPayModel();
                                            return;
                                        }
                                        if (checkBoxPay.isSelected()) {
                                            aboutPrice();
                                            return;
                                        }
                                        member();
                                        break;
                                    case "union_online":
                                        if (lfPayment.getTextField().getText().trim().isEmpty()) {
                                            CateDialogHelper.showToastDialog("请输入应付金额", 1);
                                            selectOLdPayModel();
                                            return;
                                        }
                                        if (MXUtilsBigDecimal.getBigDecimal(lfPayment.getTextField().getText().trim())
                                                .compareTo(BIG_DECIMAL_ZERO) < 1) {
                                            CateDialogHelper.showToastDialog("应付金额为零，不能支付宝支付", 1);
                                            selectOLdPayModel();
                                            return;
                                        }
                                        if (checkBoxPay.isSelected()) {
                                            aboutPrice();
                                            return;
                                        }
                                        unionOnline();
                                        break;
                                    case "alipay":
                                        // When Alipay is switched off in the subbranch settings,
                                        // this method is handled like an offline one. It records
                                        // the model's stored payAmount into paidDataMap, once per
                                        // type, and only while the typed amount is above zero. No
                                        // scan takes place.
                                        if (cateSM.getCurSubbranchSettingData().getIsUseAlipay() == ApplicationConfig.IS_USE_ALIPAY_CLOSE) {//支付宝未被启用的情况
                                            if (!paidDataMap.containsKey(curPayModelData.getPayType())
                                                    && !lfPayment.getTextField().getText().trim().isEmpty()
                                                    && MXUtilsBigDecimal.getBigDecimal(lfPayment.getTextField().getText().trim())
                                                    .compareTo(BIG_DECIMAL_ZERO) == 1) {
                                                paidDataMap.put(curPayModelData.getPayType(), curPayModelData.getPayAmount());
                                            }
                                        } else {
                                            if (lfPayment.getTextField().getText().trim().isEmpty()) {
                                                CateDialogHelper.showToastDialog("请输入应付金额", 1);
                                                selectOLdPayModel();
                                                return;
                                            }
                                            if (MXUtilsBigDecimal.getBigDecimal(lfPayment.getTextField().getText().trim())
                                                    .compareTo(BIG_DECIMAL_ZERO) < 1) {
                                                CateDialogHelper.showToastDialog("应付金额为零，不能支付宝支付", 1);
                                                selectOLdPayModel();
                                                return;
                                            }
                                            if ((cateSM.isUnionPos() && CateXmlConfig.getUserConfig()
                                                    .getString("union_type_kuai_qian_com", "").isEmpty())) {
                                                CateDialogHelper.showToastDialog("请先往堂食设置端口再进行线上支付!", 2);
                                                selectOLdPayModel();
                                                return;
                                            }
                                            if (checkBoxPay.isSelected()) {
                                                aboutPrice();
                                                return;
                                            }
                                            if (curPayModelData.isCombine()) {
                                                wxOrAlipay();
                                            } else {
                                                alipay();
                                            }
                                        }
                                        break;
                                    case "free":
                                        // Free is allowed only while paidDataMap is empty. The
                                        // warning depends on what was used: {cash: 50} gets the
                                        // "other payment method" warning, while an online, wallet
                                        // or credit entry such as {wx: 20} gets the "online
                                        // payment already chosen" warning.
                                        if (paidDataMap.size() > 0) {
                                            selectOLdPayModel();
                                            if (paidDataMap.get("wx") == null
                                                    && paidDataMap.get("member_wallet") == null
                                                    && paidDataMap.get("credit") == null
                                                    && ((cateSM.getCurSubbranchSettingData().getIsUseAlipay() != ApplicationConfig.IS_USE_ALIPAY_OPEN
                                                    || paidDataMap.get("alipay") == null)
                                                    && paidDataMap.get("union_online") == null)) {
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
                                        if (MXUtilsBigDecimal.getBigDecimal(lfPayment.getTextField().getText().trim())
                                                .compareTo(BIG_DECIMAL_ZERO) < 1) {
                                            CateDialogHelper.showToastDialog("应付金额为零，不能免单支付", 1);
                                            selectOLdPayModel();
                                            return;
                                        }
                                        // Free needs eat_order_free. Otherwise authorisation runs
                                        // as for credit, and cancelling or a denied authoriser
                                        // restores the previous method.
                                        if (cateSM.getCurStaffAccountData().getPermissionList().contains("eat_order_free")) {
                                            free(null);
                                        } else {
                                            CateDialogHelper.showToastDialog("您没有该权限", 1);
                                            CateDialogHelper.showDialog(PermissionVerificationController.class)
                                                    .initData("eatIn", "eat_order_free", null, false)
                                                    .setCancelListener(new PermissionVerificationController.PermissionCancelListener() {
                                                        @Override
                                                        public void onCancel() {
                                                            selectOLdPayModel();
                                                        }
                                                    })
                                                    .setConfirmListener(new PermissionVerificationController.PermissionListener() {
                                                        @Override
                                                        public void onConfirm(StaffAccountData data, StaffAuthorizationRecordsData recordsData) {
                                                            if (data.getPermissionList().contains("eat_order_free")) {
                                                                free(recordsData);
                                                            } else {
                                                                selectOLdPayModel();
                                                                CateDialogHelper.showToastDialog("您没有该权限", 1);
                                                            }
                                                        }
                                                    });
                                        }
                                        break;
                                    // Cash and any other type only recalculate. They are charged
                                    // later by the checkout button.
                                    default:
                                        aboutPrice();
                                }
                            }
                        });
        payPageController = new PageController(payFlowCellManager, btnPaymentUp, btnPaymentDown);
        // Only rows with isUse TRUE are kept. getAllDataListNotDelete already leaves out deleted
        // rows, and "union" is kept only when getUnionShow is true.
        for (PayModelData tempData : db.getPayModelTable().getAllDataListNotDelete()) {
            if (tempData.getIsUse() == MixunTableData.TRUE) {
                if (cateSM.getUnionShow() || !tempData.getPayType().equals(("union"))) {
                    payModelDatas.add(tempData);
                }
            }
        }

        initPayModel();
        initSettingAmount();
        showCheckoutData();
        initTradeData();
    }


    /**
     * Starts a fresh order. Partial payments, member, debtor, remark and every privilege are
     * dropped, and a new eat-in order object is created. In fixed-amount mode the fixed amount is
     * typed in for the cashier.
     */
    public void showCheckoutData() {
        // Changing the field text fires the amount listener. aboutPrice may therefore run before
        // the fields below are reset, but the last selectOLdPayModel call recalculates with the
        // reset values.
        lfPayment.getTextField().clear();
        if (bpFastCheckout.isVisible()) {
            lfPayment.getTextField().setText(lfFastCheckoutAmount.getTextField().getText().trim());
        }
        paidDataMap.clear();
        payMember = null;
        curCreditUser = null;
        // The order is created in memory. The online paths store it with isDelete TRUE when they
        // need an order id.
        curOrderInfoData = CateAppManager.getInstance().getRestaurantWorker()
                .createOrderInfoData("eatIn");
        remark = "";
        curDiscount = MXUtilsBigDecimal.getBigDecimal("100");
        couponPrivilege = BIG_DECIMAL_ZERO;
        // 会员数据归零
        curMemberDiscount = MXUtilsBigDecimal.getBigDecimal("1");
        curCardDiscount = MXUtilsBigDecimal.getBigDecimal("1");
        discountPrivilege = BIG_DECIMAL_ZERO;
        maLingPrivilege = BIG_DECIMAL_ZERO;
        shouldAmount = BIG_DECIMAL_ZERO;
        changeAmount = BIG_DECIMAL_ZERO;
        allPayAmount = BIG_DECIMAL_ZERO;
        shouldRefund = BIG_DECIMAL_ZERO;
        memberDiscountPrivilege = BIG_DECIMAL_ZERO;
        // Empty text leaves allAmount as it was, and a parse error is swallowed. aboutPrice,
        // reached through selectOLdPayModel, parses the field again in any case.
        try {
            if (!lfPayment.getTextField().getText().trim().isEmpty()) {
                allAmount = MXUtilsBigDecimal.getBigDecimal(lfPayment.getTextField().getText().trim());
            }
        } catch (Exception e) {

        }
        orderDiscountBaseAmount = allAmount;
        havePaid = BIG_DECIMAL_ZERO;
        // Restores the previous selection, falling back to the first model if that was an online,
        // credit or free type, and recalculates the price for the new order.
        selectOLdPayModel();
    }

    /**
     * Reloads the quick amounts from the table, sorts them and rebuilds the pager before
     * redrawing. The setting-amount table observer calls it as well.
     */
    private void initSettingAmount() {
        amountDatas.clear();
        amountDatas.addAll(db.getSettingAmountTable().getAllDataListNotDelete());
        Collections.sort(amountDatas);
        settingAmountPageBack = new PageBack<>(maxNum, btnSpeedAmountUp, btnSpeedAmountDown);
        showSettingAmountData();
    }

    /**
     * Redraws the current page of quick amounts as toggle buttons in a shared group. Paging only
     * redraws; the amounts themselves are not reloaded.
     */
    private void showSettingAmountData() {
        gpSpeedAmount.getChildren().clear();
        settingAmountPageBack.initPageData(amountDatas, false);
        int columnIndex = 0, rowIndex = 0;
        // PageBack.target holds the items of the current page. Null entries are skipped, so they
        // take no grid cell.
        for (SettingAmountData bean : settingAmountPageBack.target) {
            if (bean != null) {
                ToggleButton toggleButton =
                        new ToggleButton(String.format("%s元",
                                MXUtilsBigDecimal.bigDecimal2String_2(bean.getSettingAmount())));
                toggleButton.setToggleGroup(settingAmountGroup);
                // The BigDecimal amount is stored as user data. The group listener writes it into
                // lfPayment using String.valueOf.
                toggleButton.setUserData(bean.getSettingAmount());
                gpSpeedAmount.add(toggleButton, columnIndex, rowIndex);
                // Buttons fill two columns, left to right. Five amounts land at (0,0), (1,0),
                // (0,1), (1,1) and (0,2).
                if (++columnIndex == 2) {
                    columnIndex = 0;
                    rowIndex++;
                }
            }
        }
    }

    /**
     * Loads on-duty eat-in trades, skips null rows, and sums their income for the header. Two
     * trades of 12.50 and 7.50 show "2条" and "￥20.00". It then sorts the list and starts a new
     * pager.
     */
    private void initTradeData() {
        BigDecimal allIncomeAmount = BIG_DECIMAL_ZERO;
        tradeDatas.clear();
        for (OrderTradeData tradeData : db.getOrderTradeTable().getEatinDataOnDuty()) {
            if (tradeData != null) {
                tradeDatas.add(tradeData);
                allIncomeAmount = allIncomeAmount.add(tradeData.getIncomeAmount());
            }
        }
        Collections.sort(tradeDatas);
        lbTradeCount.setText(String.format("%d条", tradeDatas.size()));
        lbTradeAllAmount.setText(String.format("￥%s"
                , MXUtilsBigDecimal.bigDecimal2String_2(allIncomeAmount)));
        tradePageBack = new PageBack<>(tradeNum, btnTradeUp, btnTradeDown);
        showTradeData();
    }

    /**
     * Shows the current trade page. The page size is set by tradeNum when the pager is created.
     */
    private void showTradeData() {
        tradePageBack.initPageData(tradeDatas);
        lvOrderTrade.setItems(FXCollections.observableArrayList(tradePageBack.target));
    }

    /**
     * Subscribes to table changes so the screen follows edits made elsewhere. It also attaches the
     * quick-amount and amount-field listeners, each guarded against being attached twice.
     */
    @Override
    protected void onControl() {
        super.onControl();
        // Pay-model edits are merged into the current list by setPayment, so amounts already
        // entered survive.
        addObservable(db.getPayModelTable().getTableObservable(), (MXDataObserverFx) arg -> setPayment());
        addObservable(db.getMarketDiscountTable().getTableObservable(), (MXDataObserverFx) arg -> aboutPrice());

        // Subbranch settings control the Alipay switch and the accuracy type, so both the method
        // list and the price are rebuilt.
        addObservable(db.getSubbranchSettingTable().getTableObservable(), (MXDataObserverFx) arg -> {
            setPayment();
            aboutPrice();
        });
        addObservable(db.getSettingAmountTable().getTableObservable(), (MXDataObserverFx) arg -> initSettingAmount());
        addObservable(db.getOrderTradeTable().getTableObservable(), (MXDataObserverFx) arg -> initTradeData());
        // A null newValue means the pressed button was released. The old amount is written again,
        // so releasing a quick amount does not clear the field.
        settingAmountGroup.selectedToggleProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue != null) {
                lfPayment.getTextField().setText(String.valueOf(newValue.getUserData()));
            } else if (oldValue != null) {
                lfPayment.getTextField().setText(String.valueOf(oldValue.getUserData()));
            }
        });

        //刷新应收金额
        if (payInputchangeListener == null) {

            // Accepts an amount only if it has no full-width minus sign, is not a lone dot, has at
            // most two decimals, and is no more than 1000000. For example, "12.5" recalculates,
            // while "12.345" or "1000000.01" is rejected by putting oldValue back. That reverting
            // setText fires this listener again with a value that passes.
            payInputchangeListener = (observable, oldValue, newValue) -> {
                try {
                    if (newValue == null) {
                        return;
                    }

                    if (!newValue.contains("－") && !newValue.equals(".")
                            && newValue.matches("\\d*([.]\\d{0,2})?$")
                            && MXUtilsBigDecimal.getBigDecimal(newValue)
                            .compareTo(MXUtilsBigDecimal.getBigDecimal("1000000")) != 1) {
                        aboutPrice();
                    } else {
                        if (oldValue != null) {
                            lfPayment.getTextField().setText(oldValue);
                        }
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            };
            lfPayment.getTextField().textProperty().addListener(payInputchangeListener);
        }

        if (falsePayInputchangeListener == null) {
            // Listener for the fixed-amount field. Valid input is copied into lfPayment, which
            // runs the listener above and aboutPrice. Invalid input puts the fixed field back to
            // its previous text.
            payInputchangeListener = (observable, oldValue, newValue) -> {
                try {
                    if (newValue == null) {
                        return;
                    }
                    if (!newValue.contains("－") && !newValue.equals(".")
                            && newValue.matches("\\d*([.]\\d{0,2})?$")
                            && MXUtilsBigDecimal.getBigDecimal(newValue)
                            .compareTo(MXUtilsBigDecimal.getBigDecimal("1000000")) != 1) {
                        lfPayment.getTextField().setText(lfFastCheckoutAmount.getTextField().getText().trim());
                    } else {
                        if (oldValue != null) {
                            lfFastCheckoutAmount.getTextField().setText(oldValue);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            };
            lfFastCheckoutAmount.getTextField().textProperty().addListener(payInputchangeListener);
        }
    }

    /**
     * Returns the live map and not a copy. Changes made by callers are seen by aboutPrice and
     * goCheckout.
     */
    public HashMap<String, BigDecimal> getPaidDataMap() {
        return paidDataMap;
    }

    /**
     * 对支付方式数据进行归类，开启微信支付宝合并时，将微信、支付宝合并为一项
     */
    private void initPayModel() {
        // Rebuilds the cell list. Amounts are copied from paidDataMap onto the models, cash is
        // placed at the front, and when the wx/alipay combine switch is on with Alipay enabled, wx
        // and alipay merge into one cell. The later of the two is dropped, and the earlier one is
        // flagged combine and takes the other's amount if it has none. For example, [wx 0, alipay
        // 30] becomes one wx cell with amount 30 and combine set.
        ArrayList<PayModelData> dataList = new ArrayList<>();
        for (PayModelData tempList : payModelDatas) {
            for (Map.Entry<String, BigDecimal> payModelData : paidDataMap.entrySet()) {
                if (tempList.getPayType().equals(payModelData.getKey())) {
                    tempList.setPayAmount(payModelData.getValue());
                }
            }
            // The combine flag is cleared on every rebuild, so it always reflects the current
            // config and the current model order.
            tempList.setCombine(false);
            if (tempList.getPayType().equals("cash")) {
                dataList.add(0, tempList);
            } else {
                if (CateXmlConfig.getUserConfig().getBoolean("switch_wx_alia_combine", false)) {
                    if (tempList.getPayType().equals("alipay")) {
                        if (cateSM.getCurSubbranchSettingData().getIsUseAlipay() == ApplicationConfig.IS_USE_ALIPAY_CLOSE) {
                            dataList.add(tempList);
                        } else {
                            boolean needAdd = true;
                            for (PayModelData data : dataList) {
                                if (data.getPayType().equals("wx")) {
                                    // The amount moves over only when the dropped model has a
                                    // positive amount and the kept one has none. A kept amount is
                                    // never overwritten.
                                    if (tempList.getPayAmount().compareTo(BIG_DECIMAL_ZERO) == 1 &&
                                            data.getPayAmount().compareTo(BIG_DECIMAL_ZERO) < 1) {
                                        data.setPayAmount(tempList.getPayAmount());
                                    }
                                    data.setCombine(true);
                                    needAdd = false;
                                    break;
                                }
                            }
                            if (needAdd) {
                                dataList.add(tempList);
                            }
                        }
                    } else if (tempList.getPayType().equals("wx")) {
                        boolean needAdd = true;
                        for (PayModelData data : dataList) {
                            if (data.getPayType().equals("alipay") && cateSM.getCurSubbranchSettingData().getIsUseAlipay() != ApplicationConfig.IS_USE_ALIPAY_CLOSE) {
                                if (tempList.getPayAmount().compareTo(BIG_DECIMAL_ZERO) == 1 &&
                                        data.getPayAmount().compareTo(BIG_DECIMAL_ZERO) < 1) {
                                    data.setPayAmount(tempList.getPayAmount());
                                }
                                data.setCombine(true);
                                needAdd = false;
                                break;
                            }
                        }
                        if (needAdd) {
                            dataList.add(tempList);
                        }
                    } else {
                        dataList.add(tempList);
                    }
                } else {
                    dataList.add(tempList);
                }
            }
        }
        try {

            // The natural order of PayModelData decides the final display order and can move cash
            // away from the front. A sort failure is ignored, leaving the order as built.
            Collections.sort(dataList);
        } catch (Exception e) {
        }
        // A default is picked only when nothing is selected. Outside hybrid mode it is the first
        // method that needs no dialog or scan, such as cash. In hybrid mode it is simply the first
        // cell.
        if (dataList.size() > 0 && curPayModelData == null) {
            lfPayment.getTextField().requestFocus();
            if (!checkBoxPay.isSelected()) {
                for (PayModelData data : dataList) {
                    if (data != null
                            && !((data.getPayType().equals("wx")
                            || (data.getPayType().equals("alipay") && cateSM.getCurSubbranchSettingData().getIsUseAlipay() == ApplicationConfig.IS_USE_ALIPAY_OPEN)
                            || data.getPayType().equals("member_wallet")
                            || data.getPayType().equals("credit") || data.getPayType().equals("union_online")
                            || data.getPayType().equals("free")))) {
                        curPayModelData = data;
                        break;
                    }
                }
            } else {
                curPayModelData = dataList.get(0);
            }
            if (curPayModelData != null) {
                curPayModelData.setSelected(true);
            }
            // The fallback is set to the same model, so selectOLdPayModel has something to restore
            // before the cashier makes any choice.
            curPayModelDataTemp = curPayModelData;
        }
        lfPayment.getTextField().selectEnd();
        // The page size must be set before initDatas so the first page is cut correctly.
        payFlowCellManager.setPageSize(MAX_NUM);
        payFlowCellManager.initDatas(dataList);
        payPageController.init();
    }


    /**
     * 设置支付方式发生改变时 支付方式容器改变
     */
    private void setPayment() {
        // Merges the table into the current list, keyed by payType. The LinkedHashMap keeps
        // existing types in their order and appends new ones. Deleted or disabled rows are
        // removed. Rows still in use are replaced by the fresh table object, which takes over the
        // old amount and the selected and disabled flags. New rows that are not deleted are added.
        // Only isUse TRUE rows are kept at the end, and initPayModel redraws.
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
                    // Removing the selected type also clears the selection, so initPayModel
                    // chooses a new default.
                    if (curPayModelData != null && curPayModelData.getPayType().equals(data.getPayType())) {
                        curPayModelData = null;
                    }
                } else {
                    data.setPayAmount(payMedelHashmap.get(data.getPayType()).getPayAmount());
                    data.setSelected(payMedelHashmap.get(data.getPayType()).isSelected());
                    data.setDisable(payMedelHashmap.get(data.getPayType()).isDisable());
                    payMedelHashmap.put(data.getPayType(), data);
                    // The selection is pointed at the fresh object, so flags set later act on the
                    // cell that is actually displayed.
                    if (curPayModelData != null && curPayModelData.getPayType().equals(data.getPayType())) {
                        curPayModelData = data;
                    }
                }
            } else {
                // New rows are taken even if isUse is FALSE. The final isUse filter drops those.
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
     * Recalculates all money state from the typed amount. The steps run in order: partial-payment
     * total, member market discount, offline percentage, compounding discount coupons, voucher
     * coupons, service charge, amount due to cents, accuracy rounding, clamping of negative
     * totals, change, then the labels. For example, amount 100 with curDiscount 90 and nothing
     * else gives discountPrivilege 10.00 and shouldAmount 90.00.
     */
    private void aboutPrice() {
        allAmount = MXUtilsBigDecimal.getBigDecimal(lfPayment.getTextField().getText().trim());
        orderDiscountBaseAmount = allAmount;
        allPayAmount = BIG_DECIMAL_ZERO;
        for (BigDecimal bigDecimal : paidDataMap.values()) {
            allPayAmount = allPayAmount.add(bigDecimal);
        }
        memberDiscountPrivilege = BIG_DECIMAL_ZERO;
        // 计算会员的折扣优惠
        curMemberDiscount = MXUtilsBigDecimal.getBigDecimal("1");
        // A member discount is looked up only when there is a member, hybrid mode is off, a
        // non-free method is selected, and paidDataMap is empty or holds only the current method.
        if (payMember != null
                && !checkBoxPay.isSelected()
                && curPayModelData != null
                && !curPayModelData.getPayType().equals("free")
                && (paidDataMap.size() == 0
                || (paidDataMap.size() < 2 && paidDataMap.get(curPayModelData.getPayType()) != null))) {

            // findUsefulMarketDiscount receives a one-element list holding an empty
            // OrderDetailData as the detail list.
            ArrayList<OrderDetailData> orderDeitalList = new ArrayList<>();
            OrderDetailData orderDetailData = new OrderDetailData();
            orderDeitalList.add(orderDetailData);
            // Only these pay types qualify for the member discount, and alipay only while Alipay
            // is enabled. For other types the member discount stays zero.
            if (curPayModelData != null && (curPayModelData.getPayType().equals("cash")
                    || (curPayModelData.getPayType().equals("alipay") && cateSM.getCurSubbranchSettingData().getIsUseAlipay() == ApplicationConfig.IS_USE_ALIPAY_OPEN)
                    || curPayModelData.getPayType().equals("wx")
                    || curPayModelData.getPayType().equals("member_wallet")
                    || curPayModelData.getPayType().equals("union")
                    || curPayModelData.getPayType().equals("credit"))) {

                MarketDiscountData marketDiscountData =
                        CateAppManager.getInstance().getRestaurantWorker()
                                .findUsefulMarketDiscount(orderDiscountBaseAmount,
                                        payMember.getMemberLevelId(),
                                        "eatIn",
                                        curPayModelData.getPayType(),
                                        orderDeitalList);
                if (marketDiscountData != null) {
                    // Floored to cents, so 12.349 becomes 12.34 and never rounds up in the
                    // customer's disfavour.
                    memberDiscountPrivilege = MXUtilsBigDecimal.bigDecimalFloor_2(marketDiscountData.getRealDiscountAmount());
                    curMemberDiscount = marketDiscountData.getDiscount();
                } else {
                    memberDiscountPrivilege = BIG_DECIMAL_ZERO;
                }
            }
        }

        // The offline percentage applies to what is left after the member discount, rounded
        // half-up to cents. With base 200, member 20 and curDiscount 95, the result is 5 × 180 /
        // 100 = 9.00.
        discountPrivilege = MXUtilsBigDecimal.getBigDecimal("100").subtract(curDiscount)
                .multiply(orderDiscountBaseAmount.subtract(memberDiscountPrivilege))
                .divide(MXUtilsBigDecimal.getBigDecimal("100"), 2, BigDecimal.ROUND_HALF_UP);

        // 如果使用了折扣券/代金券，则需要使用后进行减免计算
        cardDiscountPrivilege = BIG_DECIMAL_ZERO;
        cardCouponPrivilege = BIG_DECIMAL_ZERO;
        curCardDiscount = MXUtilsBigDecimal.getBigDecimal("1");
        // Each discount coupon applies to what remains after the earlier privileges. With base 100
        // and coupons 0.9 then 0.8, the first takes 10.00, the second takes 90 × 0.2 = 18.00, the
        // total is 28.00, and curCardDiscount becomes 0.72.
        if (curOrderInfoData != null && curOrderInfoData.getCouponsData() != null) {
            CouponsData coupons = curOrderInfoData.getCouponsData();
            if (coupons.getDiscountList() != null) {
                for (BigDecimal discount : coupons.getDiscountList()) {
                    BigDecimal newDiscountBaseAmount = orderDiscountBaseAmount.subtract(discountPrivilege)
                            .subtract(memberDiscountPrivilege)
                            .subtract(cardDiscountPrivilege);
                    cardDiscountPrivilege = cardDiscountPrivilege
                            .add(newDiscountBaseAmount
                                    .multiply(MXUtilsBigDecimal.getBigDecimal("1").subtract(discount))
                                    .setScale(2, BigDecimal.ROUND_HALF_UP));
                    curCardDiscount = curCardDiscount.multiply(discount).setScale(2, BigDecimal.ROUND_HALF_UP);
                }
            }
            // Voucher coupons are flat amounts and are simply added up.
            if (coupons.getCouponList() != null) {
                for (BigDecimal coupon : coupons.getCouponList()) {
                    cardCouponPrivilege = cardCouponPrivilege.add(coupon);
                }
            }
        }

        // From here on discountPrivilege means member plus offline plus discount-coupon
        // privileges. Builders and labels rely on that combined value.
        discountPrivilege = memberDiscountPrivilege.add(discountPrivilege).add(cardDiscountPrivilege);
        serverAmount = OrderInfoData.getRealServerAmount(allAmount, BIG_DECIMAL_ZERO,
                couponPrivilege.add(discountPrivilege).add(cardCouponPrivilege));
        // The divide by 1 at scale 2, half-up, rounds the due amount to cents. With 100 − 10 − 0 −
        // 0 + 0 the result is 90.00.
        shouldAmount = allAmount.subtract(discountPrivilege).subtract(couponPrivilege.add(cardCouponPrivilege))
                .subtract(maLingPrivilege).add(serverAmount)
                .divide(MXUtilsBigDecimal.getBigDecimal("1"), 2, BigDecimal.ROUND_HALF_UP);

        // Rounding runs before the negative clamp. It may change shouldAmount, and it sets
        // roundAmount for the builders.
        String ruleEnd = calculateShouldAmountByAccuracyType();

        // A negative amount due is absorbed by the vouchers first. With vouchers 50 and due −20,
        // the vouchers become 30 and the due 0. If the vouchers are too small, for example 10
        // against −20, the vouchers drop to 0 and the remaining −10 is added to
        // cardDiscountPrivilege. The amount due always ends at zero.
        if (shouldAmount.compareTo(BIG_DECIMAL_ZERO) == -1) {
            if (cardCouponPrivilege.add(shouldAmount).compareTo(BIG_DECIMAL_ZERO) > -1) {
                cardCouponPrivilege = cardCouponPrivilege.add(shouldAmount);
            } else {
                shouldAmount = cardCouponPrivilege.add(shouldAmount);
                cardCouponPrivilege = BIG_DECIMAL_ZERO;
                cardDiscountPrivilege = cardDiscountPrivilege.add(shouldAmount);
            }
            shouldAmount = BIG_DECIMAL_ZERO;
        }
        StringBuilder sb = new StringBuilder();
        if (cardCouponPrivilege.compareTo(BIG_DECIMAL_ZERO) == 1) {
            sb.append(String.format("(代金券%s元)", MXUtilsBigDecimal.bigDecimal2String_2(cardCouponPrivilege)));
        }
        if (cardDiscountPrivilege.compareTo(BIG_DECIMAL_ZERO) == 1) {
            sb.append(String.format("(折扣券%s元)", MXUtilsBigDecimal.bigDecimal2String_2(cardDiscountPrivilege)));
        }
        // Only a negative result, where more has been paid than is due, survives as the refund
        // amount.
        shouldRefund = shouldAmount.subtract(havePaid);
        if (shouldRefund.compareTo(BIG_DECIMAL_ZERO) > 0) {
            shouldRefund = BIG_DECIMAL_ZERO;
        }
        // With no refund, the change is the partial-payment total minus the amount due: 100 paid
        // against 90 due gives 10. Otherwise it is measured against havePaid. A negative result
        // becomes zero.
        if (shouldRefund.compareTo(BIG_DECIMAL_ZERO) == 0) {
            changeAmount = allPayAmount.subtract(shouldAmount);
        } else {
            changeAmount = allPayAmount.subtract(havePaid);
        }
        if (changeAmount.compareTo(BIG_DECIMAL_ZERO) < 0) {
            changeAmount = BIG_DECIMAL_ZERO;
        }

        // 显示会员的折扣优惠
        String couponEnd = "";
        // The member note formats memberDiscountPrivilege with BigDecimal's own toString, not the
        // two-decimal helper.
        couponEnd = memberDiscountPrivilege.compareTo(BIG_DECIMAL_ZERO) == 1 ?
                String.format("(会员已优惠￥%s)", memberDiscountPrivilege) : "";
        if (!ruleEnd.isEmpty()) {
            sb.append(ruleEnd);
        }
        if (!couponEnd.isEmpty()) {
            sb.append(couponEnd);
        }
        // The discount label sums every privilege, including odd change. The due label shows
        // shouldAmount minus havePaid, or "0.00" when that is negative.
        if (couponPrivilege.add(cardCouponPrivilege).add(discountPrivilege).add(maLingPrivilege).compareTo(BIG_DECIMAL_ZERO) == 1) {
            lbOrderCouponAmount.setText(String.format("优惠金额:%s元%s",
                    MXUtilsBigDecimal.bigDecimal2String_2(couponPrivilege.add(cardCouponPrivilege).add(discountPrivilege).add(maLingPrivilege)),
                    sb.toString()));
        } else {
            lbOrderCouponAmount.setText("优惠金额:0元");
        }
        lbShouldAmount.setText(String.format("应收金额：￥%s",
                shouldAmount.subtract(havePaid).compareTo(BIG_DECIMAL_ZERO) == -1 ? "0.00"
                        : MXUtilsBigDecimal.bigDecimal2String_2(shouldAmount.subtract(havePaid))));
    }


    /**
     * Rounds shouldAmount by the subbranch accuracy type. "01" to "03" round to one decimal
     * (half-up, away from zero, toward zero), and "04" to "06" round to whole units the same ways.
     * "00" and unknown codes change nothing and return an empty label. With "04", 12.34 becomes
     * 12, roundAmount is 0.34, and the label amount is −0.34. With "05", 12.34 becomes 13 and the
     * label amount is +0.66.
     */
    public String calculateShouldAmountByAccuracyType() {
        BigDecimal oldShouldAmount = shouldAmount;
        String rule = "";
        switch (cateSM.getCurSubbranchSettingData().getAccuracyType()) {
            case "00":
                break;
            case "01":
                shouldAmount = shouldAmount.divide(MXUtilsBigDecimal.getBigDecimal("1"), 1, BigDecimal.ROUND_HALF_UP);
                rule = "(四舍五入 %s元)";
                break;
            case "02":
                shouldAmount = shouldAmount.divide(MXUtilsBigDecimal.getBigDecimal("1"), 1, BigDecimal.ROUND_UP);
                rule = "(近位取整 %s元)";
                break;
            case "03":
                shouldAmount = shouldAmount.divide(MXUtilsBigDecimal.getBigDecimal("1"), 1, BigDecimal.ROUND_DOWN);
                rule = "(舍尾取整 %s元)";
                break;
            case "04":
                shouldAmount = shouldAmount.divide(MXUtilsBigDecimal.getBigDecimal("1"), 0, BigDecimal.ROUND_HALF_UP);
                rule = "(四舍五入 %s元)";
                break;
            case "05":
                shouldAmount = shouldAmount.divide(MXUtilsBigDecimal.getBigDecimal("1"), 0, BigDecimal.ROUND_UP);
                rule = "(近位取整 %s元)";
                break;
            case "06":
                shouldAmount = shouldAmount.divide(MXUtilsBigDecimal.getBigDecimal("1"), 0, BigDecimal.ROUND_DOWN);
                rule = "(舍尾取整 %s元)";
                break;
        }

        roundAmount = oldShouldAmount.subtract(shouldAmount);
        if (rule.isEmpty()) {
            return rule;
        } else {
            // The label shows the change made to the due amount, the negation of roundAmount. A
            // positive value gets an explicit plus sign.
            BigDecimal amount = BIG_DECIMAL_ZERO.subtract(roundAmount);
            if (amount.compareTo(BIG_DECIMAL_ZERO) == 1) {
                return String.format(rule, String.format("+%s", amount));
            } else {
                return String.format(rule, amount);
            }
        }
    }

    /**
     * 免单
     */
    protected void free(StaffAuthorizationRecordsData recordsData) {
        // Asks for a free-order reason. Confirming with a reason proceeds to freeOrder. Confirming
        // without one, or cancelling, restores the previous method.
        CateDialogHelper.showDialog(CheckoutOrderFreeController.class)
                .setOrderFreeSelectListener(new CheckoutOrderFreeController.OrderFreeSelectListener() {
                    @Override
                    public void onConfirm(DictReasonData dictReasonData, boolean isConfirm) {
                        if (isConfirm) {
                            if (dictReasonData != null) {
                                freeOrder(dictReasonData, recordsData);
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

    /**
     * Checks out the whole order as free. Paid, change and discounts are zeroed, and
     * couponPrivilege is set to the amount plus the last service charge, so aboutPrice brings the
     * amount due to zero. An 80.00 order with no service charge gets couponPrivilege 80 and
     * shouldAmount 0.
     */
    protected void freeOrder(DictReasonData dictReasonData, StaffAuthorizationRecordsData recordsData) {
        changeAmount = BIG_DECIMAL_ZERO;
        allPayAmount = BIG_DECIMAL_ZERO;
        discountPrivilege = BIG_DECIMAL_ZERO;
        maLingPrivilege = BIG_DECIMAL_ZERO;
        curDiscount = MXUtilsBigDecimal.getBigDecimal("100");
        couponPrivilege = this.allAmount.add(serverAmount);
        // 免单时重新计算一次价格展示
        aboutPrice();
        // One trade line of type "free" carries the full amount plus service charge, using
        // serverAmount as recomputed by the aboutPrice call above.
        ArrayList<OrderTradeDetailData> orderTradeDetailDatas = new ArrayList<>();
        OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
        orderTradeDetailData.setPayType("free");
        orderTradeDetailData.setAmount(allAmount.add(serverAmount));
        orderTradeDetailDatas.add(orderTradeDetailData);

        if (curOrderInfoData == null) {
            curOrderInfoData = CateAppManager.getInstance().getRestaurantWorker()
                    .createOrderInfoData("eatIn");
        }

        VoidCheckoutData checkoutData = new VoidCheckoutData();
        curOrderInfoData.setServerAmount(serverAmount);
        if (remark != null && !remark.trim().isEmpty()) {
            curOrderInfoData.setRemark(remark);
        }
        checkoutData.setOrderInfoDatas(getOrderInfoDatas(curOrderInfoData));
        // Coupon type 2 is used only here. Every other builder in this class uses 1.
        checkoutData.setCouponType(2);
        checkoutData.setCurDiscount(curDiscount);
        checkoutData.setTradeDetailDatas(orderTradeDetailDatas);
        checkoutData.setAllAmount(allAmount);
        checkoutData.setDiscountPrivilege(discountPrivilege);
        checkoutData.setCouponPrivilege(couponPrivilege.add(cardCouponPrivilege));
        checkoutData.setMaLingPrivilege(BIG_DECIMAL_ZERO);
        checkoutData.setShouldAmount(BIG_DECIMAL_ZERO);
        checkoutData.setAllPayAmount(BIG_DECIMAL_ZERO);
        checkoutData.setChangeAmount(BIG_DECIMAL_ZERO);
        checkoutData.setDictReasonData(dictReasonData);
        checkoutData.setStaffAccountData(CateSerializableManager.getInstance().getCurStaffAccountData());
        checkoutData.setPaidAmount(havePaid);
        checkoutData.setPayMember(payMember);
        checkout(checkoutData, recordsData);
    }


    /**
     * Outside hybrid mode, partial amounts are cleared and the whole amount still owed
     * (shouldAmount − havePaid) is charged to the wallet. In hybrid mode the typed amount is
     * charged.
     */
    private void member() {
        isHybridPay(checkBoxPay.isSelected());
        aboutPrice();
        if (checkBoxPay.isSelected()) {
            onWalletPayWithAmount(MXUtilsBigDecimal.getBigDecimal(lfPayment.getTextField().getText()
                    .trim()), true);
        } else {
            onWalletPayWithAmount(shouldAmount.subtract(havePaid), false);
        }

    }

    /**
     * With a known member, the balance is checked and MemberPayController confirms the payment.
     * Without one, ScanCodeMemberPayController identifies the member and receives the order, the
     * vouchers plus odd change, and the combined whole-number discount rate. Success in either
     * dialog leads to useWalletPay, and a failure restores the previous method.
     */
    protected void onWalletPayWithAmount(BigDecimal amount, boolean isHybirdPay) {
        if (payMember != null) {
            // Only a balance strictly below the amount is refused. A balance of exactly 50 pays
            // 50.
            if (payMember.getRemainAmount().compareTo(amount) == -1) {
                CateDialogHelper.showToastDialog(
                        MXUtilsResources.getDefaultResourceBundle().getString("dialog_not_sufficient_funds"), 1);
                selectOLdPayModel();
                return;
            }
            CateDialogHelper.showDialog(MemberPayController.class).initMemberInfoData(payMember, amount, false)
                    .setConfirmListener(new MemberPayController.MemberPayConfirmListener() {

                        @Override
                        public void onConfirm(MemberInfoData tempMemberData, BigDecimal payAmount,
                                              boolean isClose) {
                            if (isClose) {
                                useWalletPay(tempMemberData, payAmount, isHybirdPay,
                                        MXUtilsBigDecimal.BIG_DECIMAL_ZERO);
                            } else {
                                selectOLdPayModel();
                            }
                        }
                    });
        } else {
            // The order is created if missing, because the scan dialog receives its order list.
            if (curOrderInfoData == null) {
                curOrderInfoData = CateAppManager.getInstance().getRestaurantWorker()
                        .createOrderInfoData("eatIn");
            }
            CateDialogHelper.showDialog(ScanCodeMemberPayController.class)
                    .initMemberInfoData(amount, isHybirdPay, "eatIn",
                            getOrderInfoDatas(curOrderInfoData), couponPrivilege.add(cardCouponPrivilege).add(maLingPrivilege),
                            curDiscount.multiply(curMemberDiscount).multiply(curCardDiscount).setScale(0, BigDecimal.ROUND_HALF_UP))

                    .setScanMemberPaySuccessLintener(new ScanCodeMemberPayController.ScanMemberPayLintener() {
                        @Override
                        public void onScanSucceedListener(MemberInfoData tempMemberData, BigDecimal payAmount,
                                                          BigDecimal memberDiscount, BigDecimal memberRate, boolean isClose) {
                            if (isClose) {
                                // The rate reported by the scan dialog replaces curMemberDiscount,
                                // so the builder's combined rate includes it.
                                curMemberDiscount = memberRate;
                                payMember = tempMemberData;
                                useWalletPay(tempMemberData, payAmount, isHybirdPay, memberDiscount);
                            } else {
                                selectOLdPayModel();
                            }
                        }


                    });
        }
    }

    /**
     * Sends a wallet payment to the server and parks the matching checkout. If the server is
     * disconnected it returns without a message. It reuses the paid-info trade record if there is
     * one, otherwise creates a new eat-in trade, and stores the trade. It then builds the
     * VoidCheckoutData and puts it in cateSM's online-pay map under the trade id. This method does
     * not complete the checkout itself.
     */
    private void useWalletPay(MemberInfoData tempMemberData, BigDecimal payAmount, boolean isHybirdPay, BigDecimal memberDiscount) {
        if (CateAppManager.getInstance().getRestaurantWorker().isServerDisconnected()) {
            return;
        }
        // Recalculates so the copied privileges match the member that was just set.
        aboutPrice();
        OrderTradeData tradeData = null;
        if (curPaidInfo != null) {
            tradeData = db.getOrderTradeTable()
                    .findDataByIdIncludeDelete(curPaidInfo.getPaidTradeId());
        }
        if (tradeData == null) {
            tradeData = new OrderTradeData();
            tradeData.setModuleKey("eatIn");
        }
        tradeData.setMemberId(tempMemberData.getId());
        // The trade is stored before its id is used as the map key and the socket trade id.
        CateAppManager.getInstance().getCateTableManager().getOrderTradeTable()
                .addOrUpdateIncludeDelete(tradeData);
        ArrayList<OrderTradeDetailData> orderTradeDetailDatas = new ArrayList<>();
        OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
        orderTradeDetailData.setPayType("member_wallet");
        orderTradeDetailData.setAmount(payAmount);
        orderTradeDetailData.setMemberId(tempMemberData.getId());
        orderTradeDetailDatas.add(orderTradeDetailData);
        if (curOrderInfoData == null) {
            curOrderInfoData = CateAppManager.getInstance()
                    .getRestaurantWorker()
                    .createOrderInfoData("eatIn");
        }
        VoidCheckoutData checkoutDataTemp = new VoidCheckoutData();
        ArrayList<OrderInfoData> tempOrderInfoDatas = new ArrayList<>();
        if (remark != null && !remark.trim().isEmpty()) {
            curOrderInfoData.setRemark(remark);
        }
        curOrderInfoData.setServerAmount(serverAmount);
        tempOrderInfoDatas.addAll(getOrderInfoDatas(curOrderInfoData));
        checkoutDataTemp.setPayMember(tempMemberData);
        checkoutDataTemp.setHybridPay(isHybirdPay);
        checkoutDataTemp.setPayType("member_wallet");
        checkoutDataTemp.setMemberId(tempMemberData.getId());
        checkoutDataTemp.setOrderTradeData(tradeData);
        checkoutDataTemp.setOrderInfoDatas(tempOrderInfoDatas);
        // 优惠包括抹零/优惠券/会员折扣/线下折扣
        checkoutDataTemp.setCouponType(1);
        checkoutDataTemp.setCurDiscount(curDiscount.multiply(curMemberDiscount).multiply(curCardDiscount).setScale(0, BigDecimal.ROUND_HALF_UP));
        checkoutDataTemp.setTradeDetailDatas(orderTradeDetailDatas);
        checkoutDataTemp.setAllAmount(allAmount);
        checkoutDataTemp.setDiscountPrivilege(discountPrivilege);
        checkoutDataTemp.setCouponPrivilege(couponPrivilege.add(cardCouponPrivilege));
        // Odd change and accuracy rounding are recorded together as one odd-change amount.
        checkoutDataTemp.setMaLingPrivilege(maLingPrivilege.add(roundAmount));
        // The amount due recorded here is the amount of this wallet payment, not the order total.
        checkoutDataTemp.setShouldAmount(payAmount);
        checkoutDataTemp.setAllPayAmount(allPayAmount);
        checkoutDataTemp.setChangeAmount(changeAmount);
        checkoutDataTemp.setStaffAccountData(cateSM.getCurStaffAccountData());
        checkoutDataTemp.setPaidAmount(havePaid);
        checkoutDataTemp.setCollection(true);
        cateSM.getOnlinePayCheckoutDataMap()
                .put(tradeData.getId(), checkoutDataTemp);
        // The socket request carries the member, the amount as a two-decimal string, the cashier's
        // real name and id, and the trade id.
        ActionMemberPay actionMemberPay = new ActionMemberPay();
        actionMemberPay.setMemberId(tempMemberData.getId());
        actionMemberPay.setPayAmount(MXUtilsBigDecimal.bigDecimal2String_2(payAmount));
        actionMemberPay.setUsername(cateSM.getCurStaffAccountData().getRealName());
        actionMemberPay.setTradeId(tradeData.getId());
        actionMemberPay.setUserId(cateSM.getCurStaffAccountData().getId());
        MixunSocketMain.getInstance().getClient("server").getWorker()
                .writeJsonData(new MixunSocketData().setAction(SocketAction4Internet.MEMBER_PAY_TIMELY)
                        .setData(actionMemberPay));
        // The 10000 ms loading dialog shows a network-failure toast on timeout, but only outside
        // fixed-amount mode.
        LoadingDialog.showTimeout("正在支付...", () -> {
            if (!bpFastCheckout.isVisible()) {
                CateDialogHelper.showToastDialog("支付失败，请确认网络是否正常？", 2);
            }
        }, 10000);
    }


    /**
     * Same pattern as member(): the typed amount in hybrid mode, otherwise the amount still owed
     * after clearing partial amounts.
     */
    public void unionOnline() {
        isHybridPay(checkBoxPay.isSelected());
        aboutPrice();
        if (checkBoxPay.isSelected()) {
            onUnionOnlineWithAmount(MXUtilsBigDecimal.getBigDecimal(lfPayment
                    .getTextField().getText().trim()), true);
        } else {
            onUnionOnlineWithAmount(shouldAmount.subtract(havePaid), false);
        }
    }

    protected void onUnionOnlineWithAmount(BigDecimal amount, boolean isHybrdiPay) {
        // An order that was never stored (id 0) is saved with isDelete TRUE first. The scan dialog
        // and the later submit need a real order id.
        if (curOrderInfoData == null || curOrderInfoData.getId() == 0) {
            curOrderInfoData = CateAppManager.getInstance().getRestaurantWorker()
                    .createOrderInfoData("eatIn");
            curOrderInfoData.setIsDelete(MixunTableData.TRUE);
            CateAppManager.getInstance().getRestaurantWorker()
                    .addOrderInfoData(curOrderInfoData, true, false);
        }
        CateDialogHelper.showDialog(ScanCodePayController.class)
                .setData(amount,
                        "银联在线支付", "union_online", curOrderInfoData.getId(), "eatIn")
                .setScanSuccessLintener(new ScanCodePayController.ScanLintener() {
                    @Override
                    public void onScanListener(String code, boolean isSuccess) {
                        // A successful scan goes to useWxOrAliPay as union_online with the
                        // original amount. Failure or cancel restores the previous method.
                        if (isSuccess) {
                            useWxOrAliPay(code, "union_online", isHybrdiPay, amount);
                        } else {
                            selectOLdPayModel();
                        }

                    }
                });
    }


    /**
     * Starts a payment for a merged wx/alipay cell, choosing the amount the same way as member().
     */
    public void wxOrAlipay() {
        isHybridPay(checkBoxPay.isSelected());
        aboutPrice();
        if (checkBoxPay.isSelected()) {
            onWxOrAlipayWithAmount(MXUtilsBigDecimal.getBigDecimal(lfPayment
                    .getTextField().getText().trim()), true);
        } else {
            onWxOrAlipayWithAmount(shouldAmount.subtract(havePaid), false);
        }
    }


    /**
     * The scanned prefix decides the type, and codes of two characters or fewer count as wx. For
     * an alipay code outside hybrid mode, the selection switches to the alipay table row and the
     * price is recalculated, because the member market discount depends on the pay type. The
     * recalculated amount still owed is then charged instead of the amount passed in.
     */
    private void onWxOrAlipayWithAmount(BigDecimal amount, boolean isHybirdPay) {
        if (curOrderInfoData == null || curOrderInfoData.getId() == 0) {
            curOrderInfoData = CateAppManager.getInstance().getRestaurantWorker()
                    .createOrderInfoData("eatIn");
            curOrderInfoData.setIsDelete(MixunTableData.TRUE);
            CateAppManager.getInstance().getRestaurantWorker()
                    .addOrderInfoData(curOrderInfoData, true, false);
        }
        CateDialogHelper.showDialog(ScanCodePayController.class)
                .setData(amount,
                        "微信/支付宝扫码支付", "wx", curOrderInfoData.getId(), "eatIn")
                .setScanSuccessLintener(new ScanCodePayController.ScanLintener() {

                    @Override
                    public void onScanListener(String code, boolean isSuccess) {
                        if (isSuccess) {
                            String type = "wx";
                            if (code.length() > 2) {
                                if (code.substring(0, 2).matches(aliPayStr)) {
                                    type = "alipay";
                                    if (!isHybirdPay) {
                                        curPayModelData = db.getPayModelTable().findPayModeByPayType(type);
                                        aboutPrice();
                                        useWxOrAliPay(code, type, isHybirdPay, shouldAmount.subtract(havePaid));
                                        return;
                                    }
                                } else if (code.substring(0, 2).matches(wxPayStr)) {
                                    type = "wx";
                                }
                            }
                            useWxOrAliPay(code, type, isHybirdPay, amount);
                        } else {
                            selectOLdPayModel();
                        }

                    }
                });
    }

    /**
     * Starts a wx-only payment, choosing the amount the same way as member().
     */
    public void wx() {
        isHybridPay(checkBoxPay.isSelected());
        aboutPrice();
        if (checkBoxPay.isSelected()) {
            onWxPayWithAmount(MXUtilsBigDecimal.getBigDecimal(lfPayment
                    .getTextField().getText().trim()), true);
        } else {
            onWxPayWithAmount(shouldAmount.subtract(havePaid), false);
        }
    }

    /**
     * Makes sure the order is stored, with isDelete TRUE while it has no id, then opens the wx
     * scan dialog.
     */
    protected void onWxPayWithAmount(BigDecimal amount, boolean isHybirdPay) {

        if (curOrderInfoData == null || curOrderInfoData.getId() == 0) {
            curOrderInfoData = CateAppManager.getInstance().getRestaurantWorker()
                    .createOrderInfoData("eatIn");
            curOrderInfoData.setIsDelete(MixunTableData.TRUE);
            CateAppManager.getInstance().getRestaurantWorker()
                    .addOrderInfoData(curOrderInfoData, true, false);
        }
        CateDialogHelper.showDialog(ScanCodePayController.class)
                .setData(amount,
                        "微信支付", "wx", curOrderInfoData.getId(), "eatIn")
                .setScanSuccessLintener(new ScanCodePayController.ScanLintener() {

                    @Override
                    public void onScanListener(String code, boolean isSuccess) {
                        if (isSuccess) {
                            // Only codes whose first two characters match wxPayStr are accepted.
                            // Any other code is refused with a toast and the previous method
                            // returns.
                            if (code.substring(0, 2).matches(wxPayStr)) {
                                useWxOrAliPay(code, "wx", isHybirdPay, amount);
                            } else {
                                CateDialogHelper.showToastDialog("非正确的微信支付码，请确认支付码。", 2);
                                selectOLdPayModel();
                            }
                        } else {
                            selectOLdPayModel();
                        }
                    }
                });

    }

    /**
     * Starts an alipay-only payment, choosing the amount the same way as member().
     */
    public void alipay() {
        isHybridPay(checkBoxPay.isSelected());
        aboutPrice();
        if (checkBoxPay.isSelected()) {
            onAliPayWithAmount(MXUtilsBigDecimal.getBigDecimal(lfPayment
                    .getTextField().getText().trim()), true);
        } else {
            onAliPayWithAmount(shouldAmount.subtract(havePaid), false);
        }
    }

    /**
     * Same flow as onWxPayWithAmount, but with the alipay prefix check.
     */
    protected void onAliPayWithAmount(BigDecimal amount, boolean isHybirdPay) {

        if (curOrderInfoData == null || curOrderInfoData.getId() == 0) {
            curOrderInfoData = CateAppManager.getInstance().getRestaurantWorker()
                    .createOrderInfoData("eatIn");
            curOrderInfoData.setIsDelete(MixunTableData.TRUE);
            CateAppManager.getInstance().getRestaurantWorker()
                    .addOrderInfoData(curOrderInfoData, true, false);
        }
        CateDialogHelper.showDialog(ScanCodePayController.class)
                .setData(amount,
                        "支付宝支付", "alipay", curOrderInfoData.getId(), "eatIn")
                .setScanSuccessLintener(new ScanCodePayController.ScanLintener() {

                    @Override
                    public void onScanListener(String code, boolean isSuccess) {
                        if (isSuccess) {
                            if (code.substring(0, 2).matches(aliPayStr)) {
                                useWxOrAliPay(code, "alipay", isHybirdPay, amount);
                            } else {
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
     * 使用微信/支付宝支付
     *
     * @param code        支付码
     * @param payType     支付类型
     * @param isHybridPay 是否混合支付
     * @param payAmount  支付金额
     */
    protected void useWxOrAliPay(String code, String payType, boolean isHybridPay,
                                 BigDecimal payAmount) {
        // Runs the checks in order: no server worker gives a toast naming the method, an amount
        // due of zero or less is refused, and a missing order is refused. A disconnected server
        // returns without a message. Only then is the trade prepared, the checkout parked, and the
        // code submitted.
        if (MixunSocketMain.getInstance().getClient("server").getWorker()
                == null) {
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
            return;
        }
        // This tests the whole amount due, not the partial amount, so a hybrid scan needs a
        // positive order total.
        if (shouldAmount.compareTo(BigDecimal.ZERO) <= 0) {
            CateDialogHelper.showToastDialog("应付金额低于0元，不可以扫码支付！", 1);
            selectOLdPayModel();
            return;
        }
        if (curOrderInfoData == null) {
            CateDialogHelper.showToastDialog("结账数据异常，请重试!!!", 1);
            selectOLdPayModel();
            return;
        }
        if (CateAppManager.getInstance().getRestaurantWorker().isServerDisconnected()) {
            return;
        }
        OrderTradeData tradeData = null;
        if (curPaidInfo != null) {
            tradeData = db.getOrderTradeTable()
                    .findDataByIdIncludeDelete(curPaidInfo.getPaidTradeId());
        }
        // A new trade is stored with addData. This path does not use the include-delete update
        // that the wallet path uses.
        if (tradeData == null) {
            tradeData = new OrderTradeData();
            tradeData.setModuleKey("eatIn");
            CateAppManager.getInstance().getCateTableManager().getOrderTradeTable()
                    .addData(tradeData);
        }
        ArrayList<OrderTradeDetailData> orderTradeDetailDatas = new ArrayList<>();
        OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
        orderTradeDetailData.setPayType(payType);
        orderTradeDetailData.setAmount(payAmount);
        orderTradeDetailDatas.add(orderTradeDetailData);
        VoidCheckoutData checkoutDataTemp = new VoidCheckoutData();
        ArrayList<OrderInfoData> tempOrderInfoDatas = new ArrayList<>();
        if (remark != null && !remark.trim().isEmpty()) {
            curOrderInfoData.setRemark(remark);

        }
        curOrderInfoData.setServerAmount(serverAmount);
        tempOrderInfoDatas.addAll(getOrderInfoDatas(curOrderInfoData));

        checkoutDataTemp.setPayMember(payMember);
        // A member is attached to both the trade and the checkout only when one is set. Otherwise
        // the checkout carries only a null payMember.
        if (payMember != null) {
            tradeData.setMemberId(payMember.getId());
            checkoutDataTemp.setMemberId(payMember.getId());
        }
        checkoutDataTemp.setPayType(payType);
        checkoutDataTemp.setHybridPay(isHybridPay);
        checkoutDataTemp.setOrderTradeData(tradeData);
        checkoutDataTemp.setOrderInfoDatas(tempOrderInfoDatas);
        // 优惠包括抹零/优惠券/会员折扣/线下折扣
        checkoutDataTemp.setCouponType(1);
        checkoutDataTemp
                .setCurDiscount(curDiscount.multiply(curMemberDiscount).multiply(curCardDiscount).setScale(0, BigDecimal.ROUND_HALF_UP));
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
        checkoutDataTemp.setCollection(true);
        // Keyed by trade id, the same key onlinePaySubmit receives, so the parked checkout can be
        // matched to the payment result.
        cateSM.getOnlinePayCheckoutDataMap()
                .put(tradeData.getId(), checkoutDataTemp);
        // Wrapped as CheckoutData with setItSelf and stored with justAdd, before the submit, so a
        // pending record exists while the payment is in flight.
        CheckoutData checkoutData = new CheckoutData();
        checkoutData.setItSelf(checkoutDataTemp);
        //先存入未结算记录
        CateAppManager.getInstance().getCateTableManager()
                .getCheckoutTable().justAdd(checkoutData);
        // Submits the code, the cashier's real name, the amount, the trade and order ids, the pay
        // type and the module.
        CateAppManager.getInstance().getRestaurantWorker()
                .onlinePaySubmit(code
                        , cateSM.getCurStaffAccountData().getRealName(),
                        payAmount, tradeData.getId(),
                        curOrderInfoData.getId()
                        , payType, "eatIn");
    }


    /**
     * 挂账结账
     */
    private void creditCheckout(CreditUserData creditUserData, StaffAuthorizationRecordsData recordsData) {
        // When the checkout-opens-cash-box switch is on, the drawer opens only if the current
        // staff member has eat_open_cash_box. Authorised staff do not count here.
        if (CateXmlConfig.getUserConfig().getBoolean("switch_checkout_open_cash_box", false)) {
            if (cateSM.getCurStaffAccountData().getPermissionList().contains("eat_open_cash_box")) {
                CateAppManager.getInstance().getCatePrinterManager().openCashBox();
            }
        }
        isHybridPay(checkBoxPay.isSelected());
        aboutPrice();
        if (checkBoxPay.isSelected()) {
            onCreditPayWithAmount(creditUserData, MXUtilsBigDecimal.getBigDecimal
                    (lfPayment.getTextField().getText().trim()), true, recordsData);
        } else {
            onCreditPayWithAmount(creditUserData, shouldAmount.subtract(havePaid), false, recordsData);
        }
    }

    /**
     * Acts only when isHybirdPay is false. The debtor's credit total is raised by the amount and
     * stored. A credit record is attached, and the order is checked out with the amount as the
     * amount due.
     */
    protected void onCreditPayWithAmount(CreditUserData creditUserData, BigDecimal amount,
                                         boolean isHybirdPay, StaffAuthorizationRecordsData recordsData) {
        if (!isHybirdPay) {
            ArrayList<OrderTradeDetailData> orderTradeDetailDatas = new ArrayList<>();
            OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
            orderTradeDetailData.setPayType("credit");
            orderTradeDetailData.setAmount(amount);
            orderTradeDetailDatas.add(orderTradeDetailData);
            // The debtor is updated before checkout runs. The record is written even if the later
            // checkout does not go through.
            creditUserData.plusCreditPayAmount(amount);
            db.getCreditUserTable().update(creditUserData);
            CreditRecordData creditRecordData = new CreditRecordData();
            creditRecordData.setCreditUserId(creditUserData.getId());
            creditRecordData.setIsPay(MixunTableData.TRUE);
            creditRecordData.setAmount(amount);
            creditRecordData.setSubbranchId(cateSM.getCurSubbranchData().getId());
            creditRecordData.setRecordType(ApplicationConfig.RECORD_TYPE_CREDIT);
            if (curOrderInfoData == null) {
                curOrderInfoData = CateAppManager.getInstance().getRestaurantWorker()
                        .createOrderInfoData("eatIn");
            }
            VoidCheckoutData checkoutData = new VoidCheckoutData();
            checkoutData.setCreditRecordData(creditRecordData);
            if (remark != null && !remark.trim().isEmpty()) {
                curOrderInfoData.setRemark(remark);
            }
            curOrderInfoData.setServerAmount(serverAmount);
            checkoutData.setOrderInfoDatas(getOrderInfoDatas(curOrderInfoData));
            // 优惠包括抹零/优惠券/会员折扣/线下折扣
            checkoutData.setCouponType(1);
            checkoutData.setCurDiscount(curDiscount.multiply(curMemberDiscount).multiply(curCardDiscount).setScale(0, BigDecimal.ROUND_HALF_UP));
            checkoutData.setTradeDetailDatas(orderTradeDetailDatas);
            checkoutData.setPayMember(payMember);
            checkoutData.setAllAmount(allAmount);
            checkoutData.setDiscountPrivilege(discountPrivilege);
            checkoutData.setCouponPrivilege(couponPrivilege.add(cardCouponPrivilege));
            checkoutData.setMaLingPrivilege(maLingPrivilege.add(roundAmount));
            checkoutData.setShouldAmount(amount);
            checkoutData.setStaffAccountData(cateSM.getCurStaffAccountData());
            checkoutData.setPaidAmount(havePaid);

            checkout(checkoutData, recordsData);
        }
    }

    /**
     * 线上支付时，判断是否能够使用混合支付
     *
     * @param data PayModelData
     */
    protected boolean isNotAdaptHybridPay(PayModelData data) {
        // Decides whether a method may join the current hybrid set. Each online method may be used
        // at most once, and wx, alipay (while enabled) and union_online exclude each other.
        // member_wallet is refused only if it was already used. For example, with {wx} recorded,
        // alipay and union_online return true and member_wallet returns false. With Alipay
        // disabled, alipay always returns false.
        switch (data.getPayType()) {
            case "alipay":
                return cateSM.getCurSubbranchSettingData().getIsUseAlipay() == ApplicationConfig.IS_USE_ALIPAY_OPEN
                        && (paidDataMap.containsKey("wx") || paidDataMap.containsKey("union_online")
                        || paidDataMap.containsKey(data.getPayType()));
            case "wx":
                if (paidDataMap.containsKey(data.getPayType())) {
                    return true;
                } else if (cateSM.getCurSubbranchSettingData().getIsUseAlipay() == ApplicationConfig.IS_USE_ALIPAY_OPEN
                        && (paidDataMap.containsKey("alipay") || paidDataMap.containsKey("union_online"))) {
                    return true;
                }
                break;
            case "member_wallet":
                return paidDataMap.containsKey(data.getPayType());
            case "union_online":
                return paidDataMap.containsKey("wx") || paidDataMap.containsKey("alipay") || paidDataMap.containsKey(data.getPayType());
            default:
                break;
        }

        return false;
    }

    /**
     * Despite its name, this clears the partial amounts only when hybrid mode is off. In hybrid
     * mode it does nothing.
     */
    private void isHybridPay(boolean isHybirdPay) {
        if (!isHybirdPay) {
            clearPaymentDatas();
        }
    }

    /**
     * 清除paymentDatas数据
     */
    private void clearPaymentDatas() {
        // Every model in payModelDatas was just zeroed. The re-insert below therefore fires only
        // when curPayModelData is an object outside that list.
        paidDataMap.clear();
        for (PayModelData data : payModelDatas) {
            data.setPayAmount(BIG_DECIMAL_ZERO);
        }
        if (curPayModelData != null && curPayModelData.getPayAmount().compareTo(BIG_DECIMAL_ZERO) == 1) {
            paidDataMap.put(curPayModelData.getPayType(), curPayModelData.getPayAmount());
        }
        payFlowCellManager.refresh();
    }

    /**
     * Undoes a failed or cancelled choice. The previous method is reselected, or the first model
     * if the previous one needs a dialog or scan, and btnScan is set up the same way as in the
     * click handler. aboutPrice always runs at the end, even when there is nothing to restore.
     */
    public void selectOLdPayModel() {
        if (curPayModelDataTemp != null) {
            if (curPayModelData != null) {
                curPayModelData.setSelected(false);
            }
            // This keeps the fallback from landing on a method that would open its dialog again,
            // such as wx, credit or free.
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
                } else if (curPayModelData.getPayType().equals("wx")
                        || curPayModelData.getPayType().equals("alipay")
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
        }
        aboutPrice();
    }

    /**
     * True for types that open a dialog or scan: wx, free, member_wallet, credit, union_online,
     * and alipay only while Alipay is enabled.
     */
    private boolean isOldPayModel(PayModelData data) {
        return data.getPayType().equals("wx")
                || data.getPayType().equals("free")
                || data.getPayType().equals("member_wallet")
                || data.getPayType().equals("credit")
                || (cateSM.getCurSubbranchSettingData().getIsUseAlipay() == ApplicationConfig.IS_USE_ALIPAY_OPEN && data.getPayType().equals("alipay"))
                || data.getPayType().equals("union_online");
    }


    /**
     * 获取当前支付方式旧的支付金额
     */
    protected String getCurPayAmount(PayModelData tempData) {
        // Returns an empty string when the type has no entry or its entry is zero. Otherwise it
        // returns the amount to two decimals, for example 30 → "30.00".
        if (paidDataMap.containsKey(tempData.getPayType())) {
            return paidDataMap.get(tempData.getPayType())
                    .compareTo(BIG_DECIMAL_ZERO) == 0 ? "" :
                    MXUtilsBigDecimal.bigDecimal2String_2(paidDataMap.get(tempData.getPayType()));
        }
        return "";
    }


    @FXML
    public void onSpeedAmount() {
        // The setting-amount table observer registered in onControl reloads the quick amounts
        // whenever that table changes.
        CateDialogHelper.showDialog(SettingAmountController.class).initData();
    }


    @FXML
    public void onMember() {
        // On confirm, odd change is reset and the member is applied. A null member clears the
        // current one.
        CateDialogHelper.showDialog(CheckoutMemberController.class)
                .initMemberInfo(payMember, false).setCheckoutMemberListener(new CheckoutMemberController.CheckoutMemberListener() {
            @Override
            public void onConfirm(MemberInfoData member) {
                maLingPrivilege = BIG_DECIMAL_ZERO;
                initMemberData(member, true);
            }
        });
    }


    /**
     * 设置会员信息
     */
    public void initMemberData(MemberInfoData member, boolean isRefreshProductPrice) {
        // A lost or returned card is refused with a toast, and payMember keeps its old value. A
        // null member is allowed and sets the order's member and level ids to 0. aboutPrice then
        // reapplies or drops the member discount.
        if (member != null) {
            if (member.getCardStatus() == ApplicationConfig.MEMBER_CARD_STATUS_REPORT_LOSS) {
                CateDialogHelper.showToastDialog("该会员卡已被挂失，如果拾获，请您归还", 1);
                return;
            }
            if (member.getCardStatus() == ApplicationConfig.MEMBER_CARD_STATUS_RETURN) {
                CateDialogHelper.showToastDialog("该会员卡已退卡，如果拾获，请您归还", 1);
                return;
            }
        }
        payMember = member;
        if (curOrderInfoData == null) {
            curOrderInfoData = CateAppManager.getInstance().getRestaurantWorker()
                    .createOrderInfoData("eatIn");
        }
        curOrderInfoData.setMemberId(member == null ? 0 : member.getId());
        curOrderInfoData.setMemberLevelId(member == null ? 0 : member.getMemberLevelId());
        aboutPrice();
    }


    @FXML
    public void onPaperCard() {
        // The dialog receives the order, the amount due and the current vouchers. On confirm the
        // coupon data is copied onto the order, and aboutPrice recomputes cardCouponPrivilege from
        // the copied CouponsData.
        CateDialogHelper.showDialog(CollectionPaperCardController.class)
                .initData(curOrderInfoData, shouldAmount, cardCouponPrivilege)
                .setCollectionPaperCardListener(new CollectionPaperCardController.CollectionPaperCardListener() {
                    @Override
                    public void onConfirm(OrderInfoData data, BigDecimal shouldAmount, BigDecimal couponPrivilege) {
                        cardCouponPrivilege = couponPrivilege;
                        curOrderInfoData.setCouponCardInfo(data.getCouponCardInfo());
                        curOrderInfoData.setCouponsData(data.getCouponsData());
                        curOrderInfoData.setUsedCouponIdList(data.getUsedCouponIdList());
                        curOrderInfoData.setCouponOrderDetailDatas(data.getCouponOrderDetailDatas());
                        aboutPrice();
                    }
                });
    }

    @FXML
    public void onTradeUp() {
        // The list is redrawn only when pageUp reports that the page changed.
        if (tradePageBack != null) {
            if (tradePageBack.pageUp()) {
                showTradeData();
            }
        }
    }

    @FXML
    public void onTradeDown() {
        // The list is redrawn only when pageDown reports that the page changed.
        if (tradePageBack != null) {
            if (tradePageBack.pageDown()) {
                showTradeData();
            }
        }

    }

    @FXML
    public void onSpeedAmountUp() {
        // The quick-amount grid is redrawn only when pageUp reports that the page changed.
        if (settingAmountPageBack != null) {
            if (settingAmountPageBack.pageUp()) {
                showSettingAmountData();
            }
        }
    }

    @FXML
    public void onSpeedAmountDown() {
        // The quick-amount grid is redrawn only when pageDown reports that the page changed.
        if (settingAmountPageBack != null) {
            if (settingAmountPageBack.pageDown()) {
                showSettingAmountData();
            }
        }
    }

    /**
     * 混合支付时（btnScan）按选中的支付方式收取输入的金额
     */
    @FXML
    public void onHybridPay() {
        // btnScan handler for hybrid mode. It starts the scan or wallet flow for the selected
        // method, and each flow charges the typed amount. Credit and every other type fall to
        // default and do nothing here. curPayModelData must be set.
        switch (curPayModelData.getPayType()) {
            case "wx":
            case "alipay":
                if (curPayModelData.isCombine()) {
                    wxOrAlipay();
                } else if (curPayModelData.getPayType().equals("wx")) {
                    wx();
                } else {
                    alipay();
                }
                break;
            case "union_online":
                unionOnline();
                break;
            case "member_wallet":
                member();
                break;
            default:
                break;
        }
    }

    @FXML
    public void onOpenCashBox() {
        // The current staff member opens the drawer directly. Otherwise an authoriser's permission
        // is checked, and the authoriser's own drawer password is asked for.
        if (cateSM.getCurStaffAccountData().getPermissionList().contains("eat_open_cash_box")) {
            openCashBox(cateSM.getCurStaffAccountData());
        } else {
            CateDialogHelper.showToastDialog("您没有该权限", 1);
            CateDialogHelper.showDialog(PermissionVerificationController.class)
                    .initData("eatIn", "eat_open_cash_box", null)
                    .setConfirmListener(new PermissionVerificationController.PermissionListener() {
                        @Override
                        public void onConfirm(StaffAccountData data, StaffAuthorizationRecordsData recordsData) {
                            if (data.getPermissionList().contains("eat_open_cash_box")) {
                                openCashBox(data);
                            } else {
                                CateDialogHelper.showToastDialog("您没有该权限", 1);
                            }
                        }
                    });
        }
    }

    private void openCashBox(StaffAccountData data) {
        // A staff member with a drawer password must enter it in CashBoxPwdController. Without
        // one, the drawer opens at once.
        if (data.getCashBoxPwd() != null && !data.getCashBoxPwd().isEmpty()) {
            CateDialogHelper.showDialog(CashBoxPwdController.class)
                    .initData(data, MixunTableData.FALSE)
                    .setCashBoxPwdListener(() -> CateAppManager.getInstance().getCatePrinterManager().openCashBox());
        } else {
            CateAppManager.getInstance().getCatePrinterManager().openCashBox();
        }
    }


    @FXML
    public void onClick(ActionEvent tempBtn) {
        // On-screen keypad for the amount. Checkout delegates to onCheckout. Delete removes the
        // last character, the point key appends ".", and digits append their label. The final
        // setText passes through the amount listener, which reverts invalid input such as a third
        // decimal.
        keyboardValue = lfPayment.getTextField().getText().trim();

        Button btn = (Button) tempBtn.getSource();
        StringBuilder sb = new StringBuilder(keyboardValue);
        if (btn == btnCheckout) {
            onCheckout();
        } else if (btn == btnDel) {
            if (keyboardValue.length() > 0) {
                keyboardValue = keyboardValue.substring(0, keyboardValue.length() - 1);
            }
        } else if (btn == btnPoint) {
            keyboardValue = sb.append(".").toString();
        } else {
            keyboardValue = sb.append(((Button) tempBtn.getSource())
                    .getText()).toString();
        }
        lfPayment.getTextField().setText(keyboardValue.trim());
    }

    /**
     * The annotation carries a 3000 ms interval and a toast message for repeated clicks. Before
     * checking out, the amount must be present, allAmount from the last aboutPrice must be above
     * zero, and a method must be selected. eat_checkout is then required, or an authoriser who
     * holds it.
     */
    @MXLimitMethod(value = "点击过于频繁", interval = 3000L, toast = 1)
    private void onCheckout() {
        //结账
        if (lfPayment.getTextField().getText().trim().isEmpty()) {
            CateDialogHelper.showToastDialog("请输入订单金额", 1);
            return;
        }
        if (allAmount.compareTo(BIG_DECIMAL_ZERO) < 1) {
            CateDialogHelper.showToastDialog("订单金额不能为0", 1);
            return;
        }
        if (curPayModelData == null) {
            CateDialogHelper.showToastDialog("请选择支付方式", 1);
            return;
        }
        if (cateSM.getCurStaffAccountData().getPermissionList().contains("eat_checkout")) {
            goCheckout(null);
        } else {
            CateDialogHelper.showToastDialog("您没有该权限！", 1);
            CateDialogHelper.showDialog(PermissionVerificationController.class)
                    .initData("eatIn", "eat_checkout", null, false)
                    .setConfirmListener(new PermissionVerificationController.PermissionListener() {
                        @Override
                        public void onConfirm(StaffAccountData data, StaffAuthorizationRecordsData recordsData) {
                            if (data.getPermissionList().contains("eat_checkout")) {
                                goCheckout(recordsData);
                            } else {
                                CateDialogHelper.showToastDialog("您没有该权限", 1);
                            }
                        }
                    });
        }
    }

    final void goCheckout(StaffAuthorizationRecordsData recordsData) {
        // Checks out the current method for the full amount due. That entry overwrites any earlier
        // partial amount of the same type. Each positive entry becomes a trade line. Outside
        // hybrid mode the change from the last aboutPrice is subtracted, so cash 100 with change
        // 10 records 90. A credit entry with a chosen debtor also raises that debtor's credit
        // total and attaches a credit record.
        if (CateXmlConfig.getUserConfig().getBoolean("switch_checkout_open_cash_box", false)) {
            if (cateSM.getCurStaffAccountData().getPermissionList().contains("eat_open_cash_box")) {
                CateAppManager.getInstance().getCatePrinterManager().openCashBox();
            }
        }
        ArrayList<OrderTradeDetailData> orderTradeDetailDatas = new ArrayList<>();
        CreditRecordData creditRecordData = null;
        allPayAmount = shouldAmount;
        // After this put the map always has at least one entry.
        paidDataMap.put(curPayModelData.getPayType(), allPayAmount);
        if (paidDataMap.size() != 0) {
            for (Map.Entry<String, BigDecimal> data : paidDataMap.entrySet()) {
                if (data.getValue().compareTo(BIG_DECIMAL_ZERO) == 1) {
                    OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
                    orderTradeDetailDatas.add(orderTradeDetailData);
                    orderTradeDetailData.setPayType(data.getKey());
                    orderTradeDetailData.setCashType(ApplicationConfig.CASH_TYPE_CASHIER);
                    if (checkBoxPay.isSelected()) {
                        orderTradeDetailData.setAmount(data.getValue());
                    } else {
                        orderTradeDetailData.setAmount(data.getValue().subtract(changeAmount));
                    }
                    if (data.getKey().equals("credit") && curCreditUser != null) {
                        curCreditUser.plusCreditPayAmount(data.getValue());
                        db.getCreditUserTable().update(curCreditUser);
                        creditRecordData = new CreditRecordData();
                        creditRecordData.setCreditUserId(curCreditUser.getId());
                        creditRecordData.setIsPay(MixunTableData.TRUE);
                        creditRecordData.setAmount(data.getValue());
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
        if (curOrderInfoData == null) {
            curOrderInfoData = CateAppManager.getInstance().getRestaurantWorker().createOrderInfoData("eatIn");
        }

        VoidCheckoutData checkoutData = new VoidCheckoutData();

        if (remark != null && !remark.trim().isEmpty()) {
            curOrderInfoData.setRemark(remark);

        }
        curOrderInfoData.setServerAmount(serverAmount);
        ArrayList<OrderInfoData> currOrderInfoDataList = new ArrayList<>();

        currOrderInfoDataList.add(curOrderInfoData);
        checkoutData.setOrderInfoDatas(getOrderInfoDatas(curOrderInfoData));
        checkoutData.setPayMember(payMember);
        if (payMember != null) {
            checkoutData.setMemberId(payMember.getId());
        }
        // For an order with an earlier paid trade, that trade record is passed on so checkout
        // continues it.
        if (curPaidInfo != null) {
            OrderTradeData orderTradeData =
                    db.getOrderTradeTable()
                            .findDataByIdIncludeDelete(curPaidInfo.getPaidTradeId());
            checkoutData.setOrderTradeData(orderTradeData);
        }
        // 优惠包括抹零/优惠券/会员折扣/线下折扣
        checkoutData.setCouponType(1);
        checkoutData.setCurDiscount(curDiscount.multiply(curMemberDiscount).multiply(curCardDiscount).setScale(0, BigDecimal.ROUND_HALF_UP));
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
        checkout(checkoutData, recordsData);
    }

    /**
     * Marks the checkout as a collection. A union POS with a "union" entry first runs a card
     * payment through FastMoneyPayController, stores a UnionRecordData, and then checks out. All
     * other checkouts go straight to fastFoodCheckout. A non-null trade means success: the screen
     * is reset for a new order and any authorisation record is linked to the order and trade ids.
     */
    private void checkout(VoidCheckoutData checkoutData, StaffAuthorizationRecordsData recordsData) {
        checkoutData.setCollection(true);
        if (cateSM.isUnionPos() && paidDataMap.containsKey("union")) {
            // Card payment on a union POS needs a configured port. Without one, the checkout stops
            // with a toast.
            if (CateXmlConfig.getUserConfig().getString("union_type_kuai_qian_com", "").isEmpty()) {
                CateDialogHelper.showToastDialog("请先往堂食设置端口再进行刷卡!", 2);
                return;
            }
            CateDialogHelper.showDialog(FastMoneyPayController.class).payment(paidDataMap.get("union"))
                    .setFastMoneyPayListener(new FastMoneyPayController.FastMoneyPayListener() {
                        @Override
                        public void onSucceed(String result, RespInfoData respInfoData) {
                            UnionRecordData unionRecordData = new UnionRecordData();
                            unionRecordData.setPayType("union");
                            unionRecordData.setOrderId(curOrderInfoData.getId());
                            unionRecordData.setAmount(paidDataMap.get("union"));
                            unionRecordData.setResult(result);
                            unionRecordData.setIsPay(1);
                            unionRecordData.setPhoneType("kuaiqian");
                            unionRecordData.setFromType("pc_server");
                            unionRecordData.setVoucher(respInfoData.getTrace());
                            CateAppManager.getInstance().getCateTableManager().getUnionRecordTable().addData(unionRecordData);
                            cateSM.getUnionRecordHashMap().put("union", unionRecordData);
                            OrderTradeData orderTradeData = CateAppManager.getInstance().getRestaurantWorker()
                                    .fastFoodCheckout(checkoutData, "", true, false, false, false);
                            if (orderTradeData != null) {
                                // The UI reset is posted with Platform.runLater. It also sets
                                // curOrderInfoData to null first, so showCheckoutData builds a new
                                // order.
                                Platform.runLater(() -> {
                                    CheckoutProgressDialog.close();
                                    lfPayment.getTextField().clear();
                                    curOrderInfoData = null;
                                    showCheckoutData();
                                    if (recordsData != null) {
                                        recordsData.setOrderId(checkoutData.getOrderInfoDatas().get(0).getId());
                                        recordsData.setTradeId(orderTradeData.getId());
                                        CateAppManager.getInstance().getRestaurantWorker().addStaffAuthorizationRecords(recordsData);
                                    }
                                });

                            }
                        }
                    });
        } else {
            OrderTradeData orderTradeData = CateAppManager.getInstance().getRestaurantWorker()
                    .fastFoodCheckout(checkoutData, "", true, false, false, false);
            if (orderTradeData != null) {
                Platform.runLater(() -> {
                    CheckoutProgressDialog.close();
                    lfPayment.getTextField().clear();
                    curOrderInfoData = null;
                    showCheckoutData();
                    if (recordsData != null) {
                        recordsData.setOrderId(checkoutData.getOrderInfoDatas().get(0).getId());
                        recordsData.setTradeId(orderTradeData.getId());
                        CateAppManager.getInstance().getRestaurantWorker().addStaffAuthorizationRecords(recordsData);
                    }
                });

            }
        }
    }

    /**
     * Replaces the order's details with a single temporary product named after allAmount, for
     * example "100.00元菜品", priced at allAmount. It returns that order as a one-element list, or an
     * empty list for null. It must be called after aboutPrice has set allAmount.
     */
    private ArrayList<OrderInfoData> getOrderInfoDatas(OrderInfoData curOrderInfoData) {
        if (curOrderInfoData == null) {
            return new ArrayList<>();
        }
        OrderDetailData orderDetailData = CateAppManager.getInstance().getRestaurantWorker()
                .createOrderDetailDataByTempProduct(String.format("%s元菜品",
                        MXUtilsBigDecimal.bigDecimal2String_2(allAmount)),
                        allAmount,
                        0, false, "");
        ArrayList<OrderDetailData> orderDetailDatas = new ArrayList<>();
        orderDetailDatas.add(orderDetailData);
        curOrderInfoData.setOrderDetailDatas(orderDetailDatas);
        ArrayList<OrderInfoData> currOrderInfoDataList = new ArrayList<>();
        currOrderInfoDataList.add(curOrderInfoData);
        return currOrderInfoDataList;
    }

    @FXML
    public void onPrintSetting() {
        CateDialogHelper.showDialog(CollectionPrintSettingController.class).initData();
    }

    @FXML
    public void onCheckoutType() {
        //切换结账类型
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
        } else if (!lfFastCheckoutAmount.getTextField().isEditable()) {
            MXStateManager.findMainStage().addEventFilter(InputEvent.ANY, eventHandler);
        }
        showCheckoutData();
    }

    @FXML
    public void onClick1(ActionEvent tempBtn) {
        //添加编辑金额数字
        if (!lfFastCheckoutAmount.getTextField().isEditable()) {
            return;
        }
        keyboardValue = lfFastCheckoutAmount.getTextField().getText().trim();
        Button btn = (Button) tempBtn.getSource();
        StringBuilder sb = new StringBuilder(keyboardValue);
        if (btn == btnDel1) {
            if (keyboardValue.length() > 0) {
                keyboardValue = keyboardValue.substring(0, keyboardValue.length() - 1);
            }
        } else {
            keyboardValue = sb.append(((Button) tempBtn.getSource())
                    .getText()).toString();
        }
        lfFastCheckoutAmount.getTextField().setText(keyboardValue.trim());
    }

    @FXML
    public void onEditOrSave() {
        //编辑或者保存
        boolean isEdit = lfFastCheckoutAmount.getTextField().isEditable();
        if (isEdit && MXUtilsBigDecimal.getBigDecimal(lfFastCheckoutAmount.getTextField().getText().trim())
                .compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) < 1) {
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
        // The stage-wide filter is removed while the pane is hidden, so scans aimed at other
        // screens are not charged here.
        super.onHide();
        MXStateManager.findMainStage().removeEventFilter(InputEvent.ANY, eventHandler);
    }

    @Override
    protected void onStartRepeat() {
        // When the pane returns in fixed mode with a saved amount, the scanner filter is added
        // again.
        super.onStartRepeat();
        if (bpFastCheckout.isVisible() && !lfFastCheckoutAmount.getTextField().isEditable()) {
            MXStateManager.findMainStage().addEventFilter(InputEvent.ANY, eventHandler);
        }
    }

    private void scanCodeSucceed(String code) {
        //扫描支付码扫描成功
        BigDecimal amount = MXUtilsBigDecimal.getBigDecimal(lfFastCheckoutAmount.getTextField().getText().trim());
        if (amount.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) < 1) {
            CateDialogHelper.showToastDialog("固定金额不能金额不能为0，请重新输入", 1);
            return;
        }

        if (code.matches("[0-9]*")) {
            if (code.length() < 16 || code.length() > 24) {
                CateDialogHelper.showToastDialog("付款码错误，请检查付款码是否正常？", 1);
                return;
            }
            if (code.substring(0, 2).matches(aliPayStr)) {
                if (curOrderInfoData == null || curOrderInfoData.getId() == 0) {
                    curOrderInfoData = CateAppManager.getInstance().getRestaurantWorker()
                            .createOrderInfoData("eatIn");
                    curOrderInfoData.setIsDelete(MixunTableData.TRUE);
                    db.getOrderInfoTable().addData(curOrderInfoData);
                }
                useWxOrAliPay(code, "alipay", false, amount);
            } else if (code.substring(0, 2).matches(wxPayStr)) {//微信
                if (curOrderInfoData == null || curOrderInfoData.getId() == 0) {
                    curOrderInfoData = CateAppManager.getInstance().getRestaurantWorker()
                            .createOrderInfoData("eatIn");
                    curOrderInfoData.setIsDelete(MixunTableData.TRUE);
                    db.getOrderInfoTable().addData(curOrderInfoData);
                }
                useWxOrAliPay(code, "wx", false, amount);
            } else if (code.substring(0, 2).equals("88")) {//会员码
                ActionGetMemberByBarcode actionGetMemberByBarcode = new ActionGetMemberByBarcode();
                actionGetMemberByBarcode.setBarcode(code);
                if (MixunSocketMain.getInstance().getClient("server").getWorker() != null) {
                    MixunSocketMain.getInstance().getClient("server").getWorker()
                            .writeJsonData(new MixunSocketData().setAction(SocketAction4Internet.MEMBER_QUERY_EXACTLY_BARCODE)
                                    .setData(actionGetMemberByBarcode));
                }
                MemberPayVerifyController controller =
                        CateDialogHelper.showDialog(MemberPayVerifyController.class);
                // Scheduled under the key "verify" with the arguments 30 * 1000 and 1000. When it
                // runs and the verify dialog is still showing, it cancels itself, toasts a failure
                // and closes the dialog.
                MXThreadManager.scheduleWithFixedDelayCancelOld(30 * 1000, 1000, () -> {
                    Platform.runLater(() -> {
                        if (controller.isShowing()) {
                            MXThreadManager.cancelScheduledTask("verify");
                            CateDialogHelper.showToastDialog("验证失败，请重新扫客户支付码", 1);
                            controller.close();
                        }
                    });

                }, "verify");
            } else {
                CateDialogHelper.showToastDialog("付款码错误，请检查付款码是否正常？", 1);
            }
        } else {//扫描会员信息
            checkMemberScanPay(code);
        }
    }

    private String checkMemberScanPay(String code) {
        // Validates the QR code first. The member id is the text after "=" in the first "&" part.
        // A non-numeric id gets an invalid-code toast. The query goes out only while a server
        // worker exists, but the verify dialog and its timer start in any case. The return value
        // is always an empty string.
        String errMsg = codeIsPass(code);
        if (errMsg.isEmpty()) {
            //符合二维码标准
            String[] split = code.split("&");
            String mId = split[0];
            mId = mId.substring(mId.indexOf("=") + 1, mId.length());
            try {
                long memberId = Long.valueOf(mId);
                //查询会员信息
                ActionQueryMemberExactly actionQueryMemberExactly =
                        new ActionQueryMemberExactly();
                actionQueryMemberExactly.getSearch().setMemberId(String.valueOf(memberId));
                if (MixunSocketMain.getInstance().getClient("server").getWorker() != null) {
                    MixunSocketMain.getInstance().getClient("server").getWorker()
                            .writeJsonData(new MixunSocketData().setAction(SocketAction4Internet.MEMBER_QUERY_EXACTLY)
                                    .setData(actionQueryMemberExactly));
                }
                //显示验证dialog
                MemberPayVerifyController controller =
                        CateDialogHelper.showDialog(MemberPayVerifyController.class);
                //开启定时任务，关闭dialog
                MXThreadManager.scheduleWithFixedDelayCancelOld(30 * 1000, 1000, () -> {
                    Platform.runLater(() -> {
                        MXThreadManager.cancelScheduledTask("verify");
                        if (controller.isShowing()) {
                            CateDialogHelper.showToastDialog("验证失败，请重新扫客户支付码", 1);
                            controller.close();
                        }
                    });

                }, "verify");

            } catch (NumberFormatException e) {
                CateDialogHelper.showToastDialog("二维码无效，请重扫！", 2);
            }
        } else {
            CateDialogHelper.showToastDialog(errMsg, 2);
        }
        return "";
    }

    private String codeIsPass(String code) {
        // Expects exactly three "&"-separated key=value parts: member id, time in seconds, and a
        // digest. The digest must equal the MD5 of the id, the time and a fixed suffix. A code
        // older than five minutes is refused. A stamp 400 s old gives 400000 ms, which exceeds
        // 300000. A stamp in the future passes. An empty return string means the code is accepted.
        String[] split = code.split("&");
        if (split == null || split.length != 3) {
            return "无效的二维码，请重扫！";
        } else {
            String mId = "";
            String cTime = "";
            String md5 = "";
            mId = split[0];
            cTime = split[1];
            md5 = split[2];
            if (mId.contains("=") && cTime.contains("=") && md5.contains("=")) {
                // Each part must have text after its "=", otherwise the code is refused before any
                // substring is taken.
                if (mId.length() > (mId.indexOf("=") + 1)
                        && cTime.length() > (cTime.indexOf("=") + 1)
                        && md5.length() > (md5.indexOf("=") + 1)) {
                    mId = mId.substring(mId.indexOf("=") + 1, mId.length());
                    cTime = cTime.substring(cTime.indexOf("=") + 1, cTime.length());
                    md5 = md5.substring(md5.indexOf("=") + 1, md5.length());
                    if (!md5.equals(MXUtilsMD5.getMD5Code(mId + cTime + "mxwl"))) {
                        return "无效的二维码，请重扫！";
                    } else {
                        try {
                            long timeStamp = Long.valueOf(cTime);
                            int timeOut = 5 * 60 * 1000;
                            if (System.currentTimeMillis() - timeStamp * 1000 > timeOut) {
                                return "支付超时，请客户刷新二维码信息！或者检查收银系统时间！";
                            } else {
                                return "";
                            }
                        } catch (NumberFormatException e) {
                            return "无效的二维码，请重扫！";
                        }
                    }
                } else {
                    return "无效的二维码，请重扫！";
                }
            } else {
                return "无效的二维码，请重扫！";
            }
        }
    }

    public void scanCodeFindMemberInfo(MemberInfoData data) {
        // Acts only in fixed-amount mode. The member is applied first, so aboutPrice can add a
        // member discount before the amount owed is read. Then the verify dialog is closed and its
        // timer cancelled, lost and returned cards are refused, the balance must cover
        // shouldAmount − havePaid, and that amount is charged through useWalletPay.
        if (!bpFastCheckout.isVisible()) {
            return;
        }
        initMemberData(data, true);
        MemberPayVerifyController controller =
                MXController.getController(MemberPayVerifyController.class);
        if (controller != null) {
            if (controller.isShowing()) {
                controller.close();
            }
        }
        MXThreadManager.cancelScheduledTask("verify");
        if (data.getCardStatus() == ApplicationConfig.MEMBER_CARD_STATUS_REPORT_LOSS) {
            CateDialogHelper.showToastDialog("该会员卡已被挂失，如果拾获，请您归还", 1);
            return;
        }
        if (data.getCardStatus() == ApplicationConfig.MEMBER_CARD_STATUS_RETURN) {
            CateDialogHelper.showToastDialog("该会员卡已退卡，不能继续进行支付", 1);
            return;
        }
        BigDecimal amount = shouldAmount.subtract(havePaid);
        if (data.getRemainAmount().compareTo(amount) == -1) {
            CateDialogHelper.showToastDialog(
                    MXUtilsResources.getDefaultResourceBundle().getString("dialog_not_sufficient_funds"), 1);
            return;
        }
        useWalletPay(data, amount, false, MXUtilsBigDecimal.BIG_DECIMAL_ZERO);
    }

    public void scanCodeFail() {
        // In fixed-amount mode, a verify dialog that is still open is closed with a failure toast,
        // and the verify timer is cancelled so it cannot fire later.
        if (!bpFastCheckout.isVisible()) {
            return;
        }
        MemberPayVerifyController controller =
                MXController.getController(MemberPayVerifyController.class);
        if (controller != null) {
            if (controller.isShowing()) {
                CateDialogHelper.showToastDialog("验证失败，请重新扫客户支付码", 1);
                controller.close();
            }
        }
        MXThreadManager.cancelScheduledTask("verify");
    }


}
