/*
 * Runs the checkout dialog for the orders held in the shared serializable manager. onStartRepeat
 * resets discounts, member and payment state whenever a refresh is flagged, showData reloads order
 * details and saved partial payments, and aboutPrice recomputes every amount and label from the
 * shared fields. The keypad, the amount field and the method cells write into paidDataMap, a pay
 * type to amount map, which aboutPrice sums into the total paid, change and refund. Online methods
 * (scan codes, member wallet, credit, POS) open child dialogs whose listeners either record a
 * partial payment through addPayType when the hybrid checkbox is ticked, or build a
 * VoidCheckoutData and pass it to goCheckout. Cancels and failures call selectOLdPayModel to
 * restore the previous method, so curPayModelData, curPayModelDataTemp and payModelDatas must stay
 * consistent.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.alibaba.fastjson.JSON;
import com.drasatro.aspectj.annotation.MXRunOnCache;
import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.aspectj.MXLimitMethod;
import com.drasatro.javafx.aspectj.MXRunOnFx;
import com.drasatro.javafx.cell.MXPaneCellManager;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.javafx.observer.MXDataObserverFx;
import com.drasatro.javafx.view.dialog.MXDialogController;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.core.MixunSocketData;
import io.ixdenor.pc.cashdesk.controller.flowcell.CheckoutDialogPaymentController;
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
import io.ixdenor.pc.cashdesk.model.table.CouponsData;
import io.ixdenor.pc.cashdesk.model.table.CreditRecordData;
import io.ixdenor.pc.cashdesk.model.table.CreditUserData;
import io.ixdenor.pc.cashdesk.model.table.DictReasonData;
import io.ixdenor.pc.cashdesk.model.table.MarketDiscountData;
import io.ixdenor.pc.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.cashdesk.model.table.MemberLevelData;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeDetailData;
import io.ixdenor.pc.cashdesk.model.table.PayModelData;
import io.ixdenor.pc.cashdesk.model.table.PrinterDeviceData;
import io.ixdenor.pc.cashdesk.model.table.ProductData;
import io.ixdenor.pc.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.cashdesk.model.table.StaffAuthorizationRecordsData;
import io.ixdenor.pc.cashdesk.model.table.UnionRecordData;
import io.ixdenor.pc.cashdesk.resident.LoadingDialog;
import io.ixdenor.pc.cashdesk.utils.CateXmlConfig;
import io.ixdenor.pc.cashdesk.view.TextFieldDecimalImagePane;
import java.math.BigDecimal;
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
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;
import static com.drasatro.frame.utils.MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
import static com.drasatro.frame.utils.MXUtilsBigDecimal.bigDecimal2String_2;
import static com.drasatro.frame.utils.MXUtilsBigDecimal.getBigDecimal;

/**
 * 结账的全部逻辑 （支付方式的显示，不下单或者不做任何东西的微信支付宝等其他支付都走着个页面）
 *
 */
public class PayEatCheckoutController extends MXDialogController {
    //region 变量设置
    public static String PANE_NAME = "dialog/pay_eat_checkout";
    /**
     * Shared session state: current orders, staff account, store settings, union records and the
     * online-pay checkout map. It is read throughout and cleared by afterCheckout once a checkout
     * finishes.
     */
    CateSerializableManager cateSM;
    private ResourceBundle rb;
    /**
     * Table manager for pay models, order details, trades and the other tables; assigned in
     * onCreate, so every other method relies on onCreate having run first.
     */
    private CateDatabaseManager db;

    /**
     * Shown only while the hybrid checkbox is ticked and the current method is credit, wx, alipay,
     * union_online or member_wallet; onPayItemClick and selectOLdPayModel pick its style class per
     * pay type and hide it otherwise.
     */
    @FXML
    Button btnScan;

    //region 支付的控件
    @FXML
    private FlowPane flowPanePayment;
    /**
     * Renders one cell per pay method into flowPanePayment from the list that initPayModel builds;
     * refresh() redraws the same PayModelData objects after a change to their selected, disabled
     * or amount fields.
     */
    private MXPaneCellManager<PayModelData> payFlowCellManager;
    /**
     * Pages the method cells with the up and down buttons; initPayModel calls init again after
     * each initDatas so paging matches the new list.
     */
    private PageController payPageController;

    @FXML
    Button btnPaymodelUp, btnPaymodelDown;
    /**
     * Page size passed to the cell manager, so at most eight methods show on one page.
     */
    private int MAX_NUM = 8;
    /**
     * Active pay methods for this checkout, loaded in onStartRepeat and rebuilt in setPayment. Its
     * first element is the fallback selection in selectOLdPayModel and onPayItemClick, so those
     * paths expect it to be non-empty.
     */
    private ArrayList<PayModelData> payModelDatas;
    private PayModelData curPayModelData = null;//现在选择的支付方式
    /**
     * Set to the previous selection on each cell click and to the default in initPayModel.
     * selectOLdPayModel falls back to it after a cancel, or to the first method when it is an
     * online type.
     */
    private PayModelData curPayModelDataTemp = null;//临时存放当前支付方式
    /**
     * Pay type key to amount entered or already paid. aboutPrice adds its values to havePaid to
     * get allPayAmount, and its key set decides which pay types product pricing sees and whether
     * the member discount applies.
     */
    HashMap<String, BigDecimal> paidDataMap;
    @FXML
    TextFieldDecimalImagePane lfPayment;
    @FXML
    CheckBox checkBoxPay;
    @FXML
    Label lbPaymentName;
    //endregion
    //region 计算的数据
    private BigDecimal allAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;//原单price
    /**
     * Base for the whole-order percentage discount and for the member and card discounts in
     * aboutPrice. Product pricing can change it, so aboutPrice recomputes it from the orders each
     * time.
     */
    private BigDecimal orderDiscountBaseAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;//原单中能够做会员折扣的金额

    /**
     * curDiscount is a percentage where 100 means no discount. For example 90 on a base of 200.00
     * gives discountPrivilege (100 - 90) * 200 / 100 = 20.00.
     */
    private BigDecimal curDiscount = getBigDecimal("100"), discountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO, couponPrivilege = BIG_DECIMAL_ZERO, maLingPrivilege = BIG_DECIMAL_ZERO;//当前折扣 和折扣差价 优惠普通优惠券 抹零
    /**
     * Amount removed by the store's rounding rule, set by calculateShouldAmountByAccuracyType. It
     * is positive when rounding lowers the amount, and saved checkout data adds it to
     * maLingPrivilege.
     */
    private BigDecimal roundAmount = BIG_DECIMAL_ZERO;//四舍五入部分
    /**
     * After aboutPrice, already net of deductionPercentageAmount; checkout adds the deduction back
     * when it fills the checkout data.
     */
    private BigDecimal shouldAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;//(原价-一系列优惠)得出支付金额
    private BigDecimal changeAmount = BIG_DECIMAL_ZERO;//找零
    /**
     * Includes havePaid, so on a recheckout it already counts the money collected by the earlier
     * trade.
     */
    private BigDecimal allPayAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;//所有钱型支付的总和

    /**
     * Recomputed by aboutPrice from allAmount, the tea and seat amount and the total privileges;
     * forced to zero for selfTake orders, which use the order's stored service amount instead.
     */
    private BigDecimal serverAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;//服务费

    private BigDecimal memberDiscountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;//会员折扣
    private BigDecimal cardDiscountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;//会员卡折扣
    private BigDecimal cardCouponPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;//会员卡优惠券

    /**
     * Factors where 1 means no discount. Checkout data multiplies them with curDiscount and rounds
     * to a whole number, e.g. 90 * 0.95 * 1 = 85.5 becomes 86.
     */
    private BigDecimal curMemberDiscount = MXUtilsBigDecimal.getBigDecimal("1"), curCardDiscount = MXUtilsBigDecimal.getBigDecimal("1");//会员和会员卡 当前折扣

    private BigDecimal productDiscountAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;//商品折扣
    private BigDecimal productCouponAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;//商品优惠

    private BigDecimal havePaid = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;//餐桌已经支付的总金额，仅在复核结账的时候用
    /**
     * Zero or negative after aboutPrice; a negative value is money returned to the customer, e.g.
     * shouldAmount 80.00 with havePaid 100.00 gives -20.00.
     */
    private BigDecimal shouldRefund = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;//应退金额

    private String remark = "";//备注信息

    private CreditUserData curCreditUser;//当前挂账用户

    /**
     * Parsed from the first order's paidInfo JSON. It holds partial online payments and the trade
     * id they were made under, and addPayType writes it back to that order.
     */
    private PaidInfoData curPaidInfo;//暂存着一个单的支付情况

    /**
     * Null when no member is attached; set by showData from saved paid info, by initMemberData, by
     * addPayType and by the wallet scan dialog.
     */
    private MemberInfoData payMember;//支付会员

    /**
     * True when the first order already has a trade id. Only cash and union methods are then
     * enabled, and the outcome may be a refund instead of change.
     */
    private boolean isRecheckout = false;//是否是复核结账
    /**
     * Holds the same OrderInfoData objects as the shared current order list, so edits to them are
     * visible to other screens. Element 0 is the primary order, whose discount fields, paid info,
     * coupons and module key drive the whole checkout.
     */
    ArrayList<OrderInfoData> currOrderInfoDataList;
    private int count = 0;//总数
    private int peopleCount = 0;//总人数
    //endregion
    @FXML
    private Button btnPoint,btnDel,btnFull,btnCheckout;
    /**
     * Text built by the on-screen keypad, starting from the field's current text.
     */
    private String keyboardValue = "";//键盘输入
    //region 控件设置
    @FXML
    Label lbProductCount, lbOrderAmount, lbProductDiscount, lbProductCoupon, lbOrderDiscount, lbOrderCoupon, lbServer, lbAllAmount, lbPayableAmount, lbRule;
    @FXML
    Label lbNeedPay,lableChange;
    @FXML
    Button buttonMoling;
    //endregion

    private PayEatCheckoutListener listener;

    /**
     * Notified by onClose after the dialog closes, so the opener can reload its own view.
     */
    public interface PayEatCheckoutListener
    {
        void onRefresh();
    }

    //region 特殊等级
    private boolean isSpecialLevel = false;
    /**
     * Share of shouldAmount that a special-level member pays from the wallet. specialMemberLevel
     * clamps it to 1..100 and resets it to 100 for non-special levels; at 100 aboutPrice applies
     * no deduction.
     */
    private int deductionPercentage = 100;
    private String memberLevelName = "";
    //endregion
    //region 抵扣金额
    private BigDecimal deductionPercentageAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    /**
     * Shows the deductible amount and the level name; visible and managed only while the deduction
     * is positive.
     */
    @FXML Label lbDeductionPercentageAmount;
    //endregion
    private ChangeListener<Boolean> checkBoxPayListener;
    /**
     * Used with String.matches on the first two characters of a scanned code, so the whole
     * two-character prefix must match.
     */
    private String aliPayStr = "^((25)||(26)||(27)||(28)||(29)||(30))";//支付宝付款码前缀
    private String wxPayStr = "^((10)||(11)||(12)||(13)||(14)||(15))";//微信付款码前缀
    //endregion

    @Override
    protected void onCreate() {
        // Fetched once for the dialog's lifetime; onStartRepeat and the handlers assume these are
        // set.
        super.onCreate();
        db = CateAppManager.getInstance().getCateTableManager();
        rb = MXUtilsResources.getDefaultResourceBundle();
        cateSM = CateSerializableManager.getInstance();


        // Created once and then reused. onStartRepeat clears these collections instead of
        // replacing them, so code that holds them keeps working on the same instances.
        payModelDatas = new ArrayList<>();
        paidDataMap = new HashMap<>();

        currOrderInfoDataList = new ArrayList<>();

        // Each pay method becomes a cell loaded from this layout, and its clicks go to
        // onPayItemClick, which reads the cell controller from the clicked node's user data.
        payFlowCellManager = new MXPaneCellManager<>(flowPanePayment, "flowcell/checkout_dialog_payment", event -> {
            onPayItemClick(event);
        });
        payPageController = new PageController(payFlowCellManager, btnPaymodelUp, btnPaymodelDown);
    }

    //窗口刷新
    @Override
    protected void onStartRepeat() {
        // The reset below runs only when another screen has set the refresh flag. Clearing the
        // flag first means that reopening the dialog without a new flag keeps the entered amounts
        // and the current selection.
        super.onStartRepeat();
        if (cateSM.isNeedRefreshCheckout()) {
            cateSM.setNeedRefreshCheckout(false);

            //初始化会员数据，以及金额
            //region 特殊等级
            memberLevelName = "";
            isSpecialLevel = false;
            deductionPercentage = 100;
            //endregion
            deductionPercentageAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
            remark = "";

            //region  折扣相关
            curDiscount = getBigDecimal("100");
            couponPrivilege =BIG_DECIMAL_ZERO;
            curMemberDiscount = MXUtilsBigDecimal.getBigDecimal("1");
            curCardDiscount = MXUtilsBigDecimal.getBigDecimal("1");
            //endregion

            //region 会员、支付相关
            payMember = null;
            curCreditUser = null;
            curPayModelData = null;
            paidDataMap.clear();
            payModelDatas.clear();
            // Union records from a previous checkout are dropped so they cannot attach to this
            // order; showData puts back any record saved with this order's paid info.
            cateSM.getUnionRecordHashMap().clear();
            //获取全部在使用中的，且不被删除的支付方式
            for (PayModelData payModelData: db.getPayModelTable().getAllDataListNotDelete()) {
                if (payModelData.getIsUse() == MixunTableData.TRUE) {
                    if (cateSM.getUnionShow() || !payModelData.getPayType().equals("union")) {
                        payModelDatas.add(payModelData);
                    }
                }
            }
            //endregion
            currOrderInfoDataList.clear();
            // Orders are taken from the shared manager; an empty list or a null first element
            // stops the reset with a toast.
            currOrderInfoDataList.addAll(cateSM.getCurOrderInfoDatas());
            if (currOrderInfoDataList.size() == 0 || currOrderInfoDataList.get(0) == null)
            {
                CateDialogHelper.showToastDialog(getDialog(), "订单数据异常，请检查!", 1);
                return;
            }
            //初始化特殊优惠
            currOrderInfoDataList.get(0).setCouponsData(null);
            currOrderInfoDataList.get(0).getUsedCouponIdList().clear();
            currOrderInfoDataList.get(0).getCouponOrderDetailDatas().clear();
            lfPayment.getTextField().setEditable(true);
            // If the box was ticked, unticking it fires onCheckBoxPayChanged, which clears the
            // amounts and restores a method before the reload below.
            checkBoxPay.setSelected(false);
            btnScan.setManaged(false);
            btnScan.setVisible(false);

            // Amounts are cleared before showData so that saved partial payments, which showData
            // puts back into paidDataMap, are not wiped afterwards.
            clearPaymentDatas();
            showData();

            //如果有会员就刷新会员信息
            if (currOrderInfoDataList != null && currOrderInfoDataList.size() > 0 && currOrderInfoDataList.get(0).getMemberId() != 0) {
                //请求会员信息
                ActionQueryMemberExactly actionQueryMemberExactly = new ActionQueryMemberExactly();
                actionQueryMemberExactly.getSearch().setMemberId(String.valueOf(currOrderInfoDataList.get(0).getMemberId()));
                if (MixunSocketMain.getInstance().getClient("server").getWorker() != null) {
                    MixunSocketMain.getInstance().getClient("server").getWorker().writeJsonData(new MixunSocketData().setAction(SocketAction4Internet.MEMBER_QUERY_EXACTLY).setData(actionQueryMemberExactly));
                }
            }
        }
        //是否开启混合支付功能判断  只对堂食的订单
        if (currOrderInfoDataList!= null && currOrderInfoDataList.size() > 0 && currOrderInfoDataList.get(0) != null && currOrderInfoDataList.get(0).getModuleKey().equals("eatIn")){
            checkBoxPay.setVisible(CateXmlConfig.getUserConfig().getBoolean("switch_hybrid_pay", true));
        }
    }

    //点击事件方法设置
    @Override
    protected void onControl() {
        super.onControl();
        // Every text change goes through onPaymentTextChanged, including setText calls made by
        // this class, so setting the field text re-runs validation and pricing.
        lfPayment.getTextField().textProperty().addListener((observable, oldValue, newValue) -> onPaymentTextChanged(observable, oldValue, newValue));
        // A change to the pay model table rebuilds the method list while keeping each method's
        // amount, selection and disabled state.
        addObservable(db.getPayModelTable().getTableObservable(), (MXDataObserverFx) dataObserver -> {
            setPayment();
        });
        //配置修改
        addObservable(db.getMarketDiscountTable().getTableObservable(), (MXDataObserverFx) dataObserver -> {
            //region 更新价格
            aboutPrice();
            //endregion
        });
        // Store settings affect both the method list (alipay mode, union display) and rounding, so
        // both are refreshed.
        addObservable(db.getSubbranchSettingTable().getTableObservable(), (MXDataObserverFx) dataObserver -> {
            //region 更新支付相关
            setPayment();
            //endregion
            //region 更新价格
            aboutPrice();
            //endregion
        });
        //商品改价配置
        addObservable(db.getProductPriceSettingTable().getTableObservable(), (MXDataObserverFx) dataObserver -> {
            //region 更新价格
            aboutPrice();
            //endregion
        });
        addObservable(db.getProductPriceConditionTable().getTableObservable(), (MXDataObserverFx) dataObserver -> {
            //region 更新价格
            aboutPrice();
            //endregion
        });

        // Kept in a field so that addPayType can detach it while ticking the box from code without
        // clearing the amounts.
        checkBoxPayListener = (observable, oldValue, newValue) -> onCheckBoxPayChanged(observable, oldValue, newValue);
        checkBoxPay.selectedProperty().addListener(checkBoxPayListener);
    }

    /**
     * Reloads order details, totals and saved partial payments, then rebuilds the method list and
     * calls aboutPrice. It stops early on a missing order id, or when an eatIn order was checked
     * out on another device, in which case any open scan dialog is cancelled.
     */
    private void showData() {

        if (currOrderInfoDataList == null || currOrderInfoDataList.size() == 0 || currOrderInfoDataList.get(0).getId() == 0) {
            CateDialogHelper.showToastDialog(getDialog(), rb.getString("tips_checkout_exception"), 2);
            return;
        }


        //如果是堂食，检测订单是否已被其他设备结账
        if (currOrderInfoDataList.get(0).getModuleKey().equals("eatIn") && CateAppManager.getInstance().getRestaurantWorker().isOrderHasCheckouted(currOrderInfoDataList.get(0))) {
            CateDialogHelper.showToastDialog(getDialog(), "当前订单刚刚被其他设备结账了，将自动返回到主界面", 2);
            ScanCodePayController controller = MXController.getController(ScanCodePayController.class);
            if(controller != null && controller.isShowing())
            {
                controller.onCancel();
            }
            return;
        }


        // The field is refilled from paidDataMap for the current method when that method holds a
        // positive amount; compareTo == 1 means strictly greater than zero.
        if (curPayModelData != null && paidDataMap.get(curPayModelData.getPayType()) != null && paidDataMap.get(curPayModelData.getPayType()).compareTo(BIG_DECIMAL_ZERO) == 1) {
            lfPayment.getTextField().setText(MXUtilsBigDecimal.bigDecimal2String_2(paidDataMap.get(curPayModelData.getPayType())));
        } else {
            lfPayment.getTextField().setText("");
        }


        // Derived amounts are reset here; aboutPrice recomputes them at the end of this method.
        discountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        maLingPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        shouldAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        changeAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        allPayAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        shouldRefund = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;


        memberDiscountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

        productDiscountAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        productCouponAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

        //显示订单中需要显示的数据
        int pCount = 0;
        count = 0;
        allAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;//原单
        orderDiscountBaseAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;//原单中能够做会员折扣的金额
        // Each order's detail rows are reloaded from the table and replaced on the shared order
        // object before totals, people count and item count are summed.
        for (OrderInfoData orderInfoData : currOrderInfoDataList) {
            orderInfoData.setOrderDetailDatas(db.getOrderDetailTable().getRealOrderDetailByOrderId(orderInfoData.getId()));
            allAmount = allAmount.add(OrderInfoData.getAllAmountWithPrivilege(orderInfoData.getOrderDetailDatas()));
            //获取原单为折扣的原单金额（总价，无营销）
            orderDiscountBaseAmount = orderDiscountBaseAmount.add(orderInfoData.getOrderDiscountBaseAmount());

            pCount += orderInfoData.getPeopleCount();
            count += OrderInfoData.getAllCount(orderInfoData.getOrderDetailDatas());

            productDiscountAmount = productDiscountAmount.add(orderInfoData.getProductDiscountAmount());
            productCouponAmount = productCouponAmount.add(orderInfoData.getProductCouponAmount());
        }
        peopleCount = pCount;
        lbProductCount.setText(String.format("商品数量:%d", count));
        // This label is set again by aboutPrice after product pricing, which can change allAmount.
        lbOrderAmount.setText(String.format("订单金额:￥%s", allAmount));

        lbProductDiscount.setText(String.format("商品折扣:￥%s", bigDecimal2String_2(productDiscountAmount)));
        lbProductCoupon.setText(String.format("商品优惠:￥%s", bigDecimal2String_2(productCouponAmount)));

        // Placeholders only; aboutPrice writes the real order discount and coupon totals.
        lbOrderDiscount.setText("整单折扣:￥0.00");
        lbOrderCoupon.setText("整单优惠:￥0.00");

        // A trade id of zero means a first checkout; a nonzero one means a recheckout of an order
        // that was already paid.
        if (currOrderInfoDataList.get(0).getTradeId() == 0) {
            isRecheckout = false;
            havePaid = BIG_DECIMAL_ZERO;

            // All methods are enabled for a first checkout, because aboutPaymentStatus is called
            // here with hybrid off.
            aboutPaymentStatus(isRecheckout, false, false);
            // A null result means no partial payment was saved for this order.
            curPaidInfo = JSON.parseObject(currOrderInfoDataList.get(0).getPaidInfo(), PaidInfoData.class);
            if (curPaidInfo != null) {

                // A saved partial payment locks hybrid mode on. Ticking the box here fires
                // onCheckBoxPayChanged, which clears paidDataMap, so this must happen before the
                // saved amounts are put back below.
                checkBoxPay.setDisable(true);
                checkBoxPay.setSelected(true);
                // Each positive saved amount goes back into paidDataMap under its pay type key,
                // and a saved union record is restored into the shared map under its own pay type.
                if (curPaidInfo.getWxPaidAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                    paidDataMap.put("wx", curPaidInfo.getWxPaidAmount());
                    if (curPaidInfo.getUnionRecordId() != 0) {
                        UnionRecordData unionRecordData = db.getUnionRecordTable().findDataById(curPaidInfo.getUnionRecordId());
                        cateSM.getUnionRecordHashMap().put(unionRecordData.getPayType(), unionRecordData);
                    }
                }
                if (curPaidInfo.getAliPaidAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                    paidDataMap.put("alipay", curPaidInfo.getAliPaidAmount());
                    if (curPaidInfo.getUnionRecordId() != 0) {
                        UnionRecordData unionRecordData = db.getUnionRecordTable().findDataById(curPaidInfo.getUnionRecordId());
                        cateSM.getUnionRecordHashMap().put(unionRecordData.getPayType(), unionRecordData);
                    }
                }
                if (curPaidInfo.getWalletPaidAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1)
                    paidDataMap.put("member_wallet", curPaidInfo.getWalletPaidAmount());
                if (curPaidInfo.getUnionPaidAmount().compareTo(BIG_DECIMAL_ZERO) == 1)
                    paidDataMap.put("union_online", curPaidInfo.getUnionPaidAmount());
                // Restoring the saved member also re-evaluates the special level and reprices
                // through initMemberData.
                if (curPaidInfo.getMember() != null) {
                    payMember = curPaidInfo.getMember();
                    initMemberData(payMember,true);
                }
            }else
            {
                checkBoxPay.setDisable(false);
            }

        } else {
            // On a recheckout havePaid is the earlier trade's income; only cash and union stay
            // enabled, and no partial payment applies.
            isRecheckout = true;
            OrderTradeData orderTradeDataOld = CateAppManager.getInstance().getCateTableManager().getOrderTradeTable().findDataById(currOrderInfoDataList.get(0).getTradeId());
            havePaid = orderTradeDataOld.getIncomeAmount();
            aboutPaymentStatus(isRecheckout, false, false);
            curPaidInfo = null;
            checkBoxPay.setDisable(false);

        }
        // Values saved on the order by a pre-checkout are reapplied. For example a discount of
        // "90" on a base of 150.00 gives (100 - 90) * 150 / 100 = 15.00; rounding mode 4 is half
        // up.
        if (!currOrderInfoDataList.get(0).getCheckoutDiscount().isEmpty()) {
            curDiscount = MXUtilsBigDecimal.getBigDecimal(currOrderInfoDataList.get(0).getCheckoutDiscount());
            discountPrivilege = MXUtilsBigDecimal.getBigDecimal("100").subtract(curDiscount).multiply(orderDiscountBaseAmount).divide(MXUtilsBigDecimal.getBigDecimal("100"), 2, 4);

        }
        if (!currOrderInfoDataList.get(0).getCheckoutCoupon().isEmpty())
            couponPrivilege = MXUtilsBigDecimal.getBigDecimal(currOrderInfoDataList.get(0).getCheckoutCoupon());
        if (!currOrderInfoDataList.get(0).getCheckoutZeroAmount().isEmpty())
            maLingPrivilege = MXUtilsBigDecimal.getBigDecimal(currOrderInfoDataList.get(0).getCheckoutZeroAmount());

        // Card coupon amounts are summed from the order's couponCardInfo JSON, e.g. a list of 10
        // and 5 gives 15.
        cardCouponPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        cardDiscountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

        CouponsData couponsData = JSON.parseObject(currOrderInfoDataList.get(0).getCouponCardInfo(), CouponsData.class);
        if (couponsData != null && couponsData.getCouponList() != null) {
            for (BigDecimal coupon : couponsData.getCouponList())
                cardCouponPrivilege = cardCouponPrivilege.add(coupon);
        }
        // initPayModel must run before aboutPrice, because pricing reads curPayModelData, which
        // initPayModel may set to a default.
        initPayModel();
        aboutPrice();
    }

    /**
     * Recomputes every amount from the order details, paidDataMap, the member and the discounts,
     * then updates labels, the customer display and the dual screen. Nearly every change calls it.
     * It reads the first order, so it needs at least one order in the list.
     */
    private void aboutPrice() {
        // 所有商品
        ArrayList<OrderDetailData> orderDetailDatas = new ArrayList<OrderDetailData>();
        for (OrderInfoData data : currOrderInfoDataList) {
            if (data != null && data.getOrderDetailDatas() != null) {
                orderDetailDatas.addAll(data.getOrderDetailDatas());
            }
        }
        // 组装已有的支付方式和当前选择的支付方式
        ArrayList<String> PayTypeList = new ArrayList<String>();

        // 加以前已支付的支付方式
        for (Map.Entry<String, BigDecimal> item : paidDataMap.entrySet()) {
            if (item != null) {
                PayTypeList.add(item.getKey());
            }
        }

        // 加本次支付的支付方式
        if (curPayModelData != null && !paidDataMap.containsKey(curPayModelData.getPayType())) {
            PayTypeList.add(curPayModelData.getPayType());
        }

        // A special-level member gets product prices reset instead of priced by member and pay
        // type.
        if (!isSpecialLevel) {
            CateAppManager.getInstance().getRestaurantWorker().productPriceData(currOrderInfoDataList, payMember, PayTypeList);
        } else {
            CateAppManager.getInstance().getRestaurantWorker().productPriceDataReset(currOrderInfoDataList);
        }

        // Totals are recomputed here because product pricing above may have changed detail
        // amounts.
        orderDiscountBaseAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        allAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

        for (OrderInfoData data : currOrderInfoDataList) {
            allAmount = allAmount.add(OrderInfoData.getAllAmountWithPrivilege(data.getOrderDetailDatas()));
            orderDiscountBaseAmount = orderDiscountBaseAmount.add(data.getOrderDiscountBaseAmount());
        }

        // Product coupon and discount totals are taken over the details of all orders but stored
        // only on the first order.
        BigDecimal productCouponAmount = OrderInfoData.getAllCouponAmount(orderDetailDatas);
        BigDecimal productDiscountAmount = OrderInfoData.getAllDiscountAmount(orderDetailDatas);
        currOrderInfoDataList.get(0).setProductCouponAmount(productCouponAmount);
        currOrderInfoDataList.get(0).setProductDiscountAmount(productDiscountAmount);

        // Replaces the per-order sum above with the total over all detail rows combined.
        allAmount = OrderInfoData.getAllAmountWithPrivilege(orderDetailDatas);

        lbOrderAmount.setText(String.format("订单金额:￥%s", allAmount));

        // Total paid is the earlier trade's income plus every entered amount.
        allPayAmount = havePaid;
        for (BigDecimal payAmount : paidDataMap.values()) {
            allPayAmount = allPayAmount.add(payAmount);
        }

        memberDiscountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO; // 会员折扣
        // 会员折扣等级
        curMemberDiscount = MXUtilsBigDecimal.getBigDecimal("1");
        if (!isSpecialLevel) {
            // The member discount needs a member, hybrid mode off, a current method other than
            // "free", and either no entries or a single entry under the current type. For example
            // {cash: 50} with cash applies it, while {cash: 50, wx: 20} does not.
            if (payMember != null && !checkBoxPay.isSelected()) {
                if (curPayModelData != null && !curPayModelData.getPayType().equals("free")) {
                    // 尚无已付方式，或唯一的已付方式就是当前方式
                    if (paidDataMap.size() == 0 || (paidDataMap.size() < 2 && paidDataMap.get(curPayModelData.getPayType()) != null)) {
                        ArrayList<OrderDetailData> orderDeitalList = new ArrayList<>();
                        for (OrderInfoData data : currOrderInfoDataList) {
                            if (data.getOrderDetailDatas() != null) {
                                orderDeitalList.addAll(data.getOrderDetailDatas());
                            }
                        }
                        // Only these pay types qualify; alipay counts only when the store's online
                        // alipay mode is open.
                        if (curPayModelData != null && (curPayModelData.getPayType().equals("cash") || (curPayModelData.getPayType().equals("alipay") && cateSM.getCurSubbranchSettingData().getIsUseAlipay() == ApplicationConfig.IS_USE_ALIPAY_OPEN)
                                || (curPayModelData.getPayType().equals("wx"))
                                || (curPayModelData.getPayType().equals("member_wallet"))
                                || curPayModelData.getPayType().equals("union")
                                || curPayModelData.getPayType().equals("credit")
                        )) {

                            // The returned rule's discount amount is floored to two decimals, e.g.
                            // 12.345 becomes 12.34, and its rate becomes curMemberDiscount.
                            MarketDiscountData marketDiscount = CateAppManager.getInstance().getRestaurantWorker().findUsefulMarketDiscount(orderDiscountBaseAmount, payMember.getMemberLevelId(), currOrderInfoDataList.get(0).getModuleKey(), curPayModelData.getPayType(),
                                    orderDeitalList);

                            if (marketDiscount != null) {
                                memberDiscountPrivilege = MXUtilsBigDecimal.bigDecimalFloor_2(marketDiscount.getRealDiscountAmount());
                                curMemberDiscount = marketDiscount.getDiscount();
                            } else {
                                memberDiscountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
                            }
                        }
                    }
                }

            }
        }
        // The order discount applies to the base left after the member discount. For example
        // curDiscount 90, base 200.00 and member discount 20.00 give 10 * 180.00 / 100 = 18.00.
        discountPrivilege = MXUtilsBigDecimal.getBigDecimal("100").subtract(curDiscount).multiply(orderDiscountBaseAmount.subtract(memberDiscountPrivilege)).divide(MXUtilsBigDecimal.getBigDecimal("100"), 2, BigDecimal.ROUND_HALF_UP);

        // 卡(券)新折扣计算结果
        cardDiscountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        curCardDiscount = MXUtilsBigDecimal.getBigDecimal("1");
        // Card discounts compound: each one applies to the base left after the order, member and
        // earlier card discounts. With base 200.00, no other discounts and a list of 0.9 and 0.8:
        // 20.00, then 180.00 * 0.2 = 36.00, for a total of 56.00, and curCardDiscount 0.9 * 0.8 =
        // 0.72.
        CouponsData couponsData = JSON.parseObject(currOrderInfoDataList.get(0).getCouponCardInfo(), CouponsData.class);
        if (!isSpecialLevel) {
            if (couponsData != null && couponsData.getDiscountList() != null) {
                for (BigDecimal discount : couponsData.getDiscountList()) {
                    BigDecimal orderDiscountBaseAmount = this.orderDiscountBaseAmount.subtract(discountPrivilege).subtract(memberDiscountPrivilege).subtract(cardDiscountPrivilege);
                    cardDiscountPrivilege = cardDiscountPrivilege.add(orderDiscountBaseAmount.multiply((MXUtilsBigDecimal.getBigDecimal("1").subtract(discount))).setScale(2, BigDecimal.ROUND_HALF_UP));
                    curCardDiscount = curCardDiscount.multiply(discount).setScale(2, BigDecimal.ROUND_HALF_UP);
                }
            }
        }

        if (!isSpecialLevel) {
            // The same compounding applies to order-level coupon discounts; onStartRepeat and
            // specialMemberLevel clear these coupons.
            if (currOrderInfoDataList.get(0).getCouponsData() != null) {
                CouponsData coupons = currOrderInfoDataList.get(0).getCouponsData();
                if (coupons.getDiscountList() != null) {
                    for (BigDecimal discount : coupons.getDiscountList()) {
                        BigDecimal orderDiscountBaseAmount = this.orderDiscountBaseAmount.subtract(discountPrivilege).subtract(memberDiscountPrivilege).subtract(cardDiscountPrivilege);
                        cardDiscountPrivilege = cardDiscountPrivilege.add(orderDiscountBaseAmount.multiply((MXUtilsBigDecimal.getBigDecimal("1").subtract(discount))).setScale(2, BigDecimal.ROUND_HALF_UP));
                        curCardDiscount = curCardDiscount.multiply(discount).setScale(2, BigDecimal.ROUND_HALF_UP);
                    }
                }
            }
        }

        // From here on discountPrivilege is the combined member, order and card discount, and
        // labels and checkout data use this total.
        discountPrivilege = memberDiscountPrivilege.add(discountPrivilege).add(cardDiscountPrivilege);

        // The service charge is computed from allAmount, the first order's tea and seat amount and
        // the sum of all coupons and discounts.
        serverAmount = OrderInfoData.getRealServerAmount(allAmount, OrderInfoData.getTeaSeatAmount(currOrderInfoDataList.get(0).getOrderDetailDatas()), couponPrivilege.add(discountPrivilege).add(cardCouponPrivilege));

        // eatIn: allAmount minus discounts, coupons and the zero-amount privilege, plus service,
        // freight, booking and lowest difference, rounded half up to two decimals. selfTake uses
        // the order's stored service amount plus the package amount. For any other module key
        // shouldAmount keeps its previous value.
        if (currOrderInfoDataList.get(0).getModuleKey().equals("eatIn")) {
            shouldAmount = allAmount.subtract(discountPrivilege).subtract(couponPrivilege.add(cardCouponPrivilege)).subtract(maLingPrivilege).add(serverAmount).add(currOrderInfoDataList.get(0).getFreight()).add(currOrderInfoDataList.get(0).getBookingAmount())
                    .add(currOrderInfoDataList.get(0).getLowestDifference()).divide(MXUtilsBigDecimal.getBigDecimal("1"), 2, BigDecimal.ROUND_HALF_UP);
        } else if (currOrderInfoDataList.get(0).getModuleKey().equals("selfTake")) {
            serverAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
            shouldAmount = allAmount.subtract(discountPrivilege).subtract(couponPrivilege.add(cardCouponPrivilege)).subtract(maLingPrivilege).add(currOrderInfoDataList.get(0).getFreight()).add(currOrderInfoDataList.get(0).getServerAmount())
                    .add(currOrderInfoDataList.get(0).getBookingAmount()).add(currOrderInfoDataList.get(0).getLowestDifference()).add(currOrderInfoDataList.get(0).getPackageAmount()).divide(MXUtilsBigDecimal.getBigDecimal("1"), 2, BigDecimal.ROUND_HALF_UP);
        }

        // Store rounding runs before the negative check, and it sets roundAmount.
        String ruleEnd = calculateShouldAmountByAccuracyType();

        // 应收为负时，缩减卡抵现金额，应收归零
        if (shouldAmount.compareTo(BigDecimal.ZERO) == -1) {
            if (cardCouponPrivilege.add(shouldAmount).compareTo(BigDecimal.ZERO) > -1) {
                cardCouponPrivilege = cardCouponPrivilege.add(shouldAmount);
            } else {
                shouldAmount = cardCouponPrivilege.add(shouldAmount);
                cardCouponPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
                cardDiscountPrivilege = cardDiscountPrivilege.add(shouldAmount);
            }
            shouldAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        }

        // 按比例扣款
        if (payMember != null) {
            // The 4 is the rounding mode (half up), and the result keeps the product's scale:
            // 100.00 * 30 / 100 = 30.00. At 100 percent the deduction equals shouldAmount and is
            // dropped below, so only special levels below 100 deduct.
            deductionPercentageAmount = shouldAmount.multiply(MXUtilsBigDecimal.getBigDecimal(String.valueOf(deductionPercentage))).divide(MXUtilsBigDecimal.getBigDecimal("100"), 4);
            // 按比例扣款为负或不小于应付款时不抵扣
            if (deductionPercentageAmount.compareTo(BigDecimal.ZERO) == -1 || deductionPercentageAmount.compareTo(shouldAmount) != -1) {
                deductionPercentageAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
            }
            lbDeductionPercentageAmount.setVisible(deductionPercentageAmount.compareTo(BigDecimal.ZERO) == 1);
            lbDeductionPercentageAmount.setManaged(deductionPercentageAmount.compareTo(BigDecimal.ZERO) == 1);
            lbDeductionPercentageAmount.setText(String.format("(【%s】等级会员可抵扣￥%s)", memberLevelName, MXUtilsBigDecimal.bigDecimal2String_2(deductionPercentageAmount)));
        } else {
            deductionPercentageAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
            lbDeductionPercentageAmount.setVisible(false);
            lbDeductionPercentageAmount.setManaged(false);
        }
        // The deduction is paid from the wallet separately, so shouldAmount now holds what the
        // other methods must cover; checkout adds it back.
        shouldAmount = shouldAmount.subtract(deductionPercentageAmount);

        lbOrderCoupon.setText(String.format("整单优惠:￥%s", MXUtilsBigDecimal.bigDecimal2String_2(couponPrivilege.add(cardCouponPrivilege).add(maLingPrivilege))));
        lbOrderDiscount.setText(String.format("整单折扣:￥%s", MXUtilsBigDecimal.bigDecimal2String_2(discountPrivilege)));


        // The refund is the negative part of shouldAmount - havePaid; a positive difference means
        // nothing is refunded.
        shouldRefund = shouldAmount.subtract(havePaid);
        if (shouldRefund.compareTo(BigDecimal.ZERO) > 0) {
            shouldRefund = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        }
        // Without a refund, change is total paid minus the amount due. With a refund, it is only
        // the money entered this time (total paid minus havePaid). Either way it is clamped at
        // zero.
        if (shouldRefund.compareTo(BigDecimal.ZERO) == 0) {
            changeAmount = allPayAmount.subtract(shouldAmount);
        } else {
            changeAmount = allPayAmount.subtract(havePaid);
        }
        if (changeAmount.compareTo(BigDecimal.ZERO) < 0) {
            changeAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        }

        String couponEnd = memberDiscountPrivilege.compareTo(BigDecimal.ZERO) == 1 ? String.format("(会员已优惠￥%s)", memberDiscountPrivilege) : "";

        // Payable is shouldAmount - havePaid, shown as 0.00 when negative.
        lbPayableAmount.setText(String.format("应收: ￥%s", shouldAmount.subtract(havePaid).compareTo(BigDecimal.ZERO) == -1 ? "0.00" : MXUtilsBigDecimal.bigDecimal2String_2(shouldAmount.subtract(havePaid))));

        StringBuilder sb = new StringBuilder();
        if (!ruleEnd.isEmpty()) {
            sb.append(ruleEnd);
        }
        if (!couponEnd.isEmpty()) {
            if (sb.toString().isEmpty()) {
                sb.append(couponEnd);
            } else {
                sb.append(String.format("\n%s", couponEnd));
            }
        }

        lbRule.setText(sb.toString());
        lbRule.setManaged(!sb.toString().isEmpty());
        lbRule.setVisible(!sb.toString().isEmpty());

        // Remaining due is shouldAmount - allPayAmount, shown as 0.00 when negative.
        lbNeedPay.setText(String.format("剩余应收: ￥%s", shouldAmount.subtract(allPayAmount).compareTo(BigDecimal.ZERO) == -1 ? "0.00" : MXUtilsBigDecimal.bigDecimal2String_2(shouldAmount.subtract(allPayAmount))));
        if (shouldRefund.compareTo(BigDecimal.ZERO) == -1) {
            lableChange.setText(String.format("应退：￥%s", MXUtilsBigDecimal.bigDecimal2String_2(shouldRefund.abs())));
        } else {
            lableChange.setText(String.format("找零：￥%s", MXUtilsBigDecimal.bigDecimal2String_2(changeAmount)));
        }
        // The zero-amount button shows the removed amount, including store rounding, and is
        // highlighted while a zero-amount privilege is set.
        if (BigDecimal.ZERO.compareTo(maLingPrivilege) == 0) {
            buttonMoling.setText("自动抹零");
            buttonMoling.getStyleClass().removeAll("button-moling");
        } else {
            buttonMoling.setText(String.format("自动抹零\n(-%s元)", maLingPrivilege.add(roundAmount)));
            buttonMoling.getStyleClass().add("button-moling");
        }
        lbServer.setText(String.format("服  务 费:￥%s", MXUtilsBigDecimal.bigDecimal2String_2(serverAmount)));
        // 调用显示屏
        CateAppManager.getInstance().getRestaurantWorker().writeCustomerDisplay(ApplicationConfig.CUSTOMER_DIAPLAY_TOTAL, String.valueOf(MXUtilsBigDecimal.bigDecimalFloor_2(shouldAmount.subtract(havePaid).compareTo(BigDecimal.ZERO) == -1 ? MXUtilsBigDecimal.BIG_DECIMAL_ZERO : shouldAmount.subtract(havePaid))));

        // 调用双联屏
        ArrayList<OrderDetailData> dualOrderDetailDatas = new ArrayList<OrderDetailData>();
        currOrderInfoDataList.forEach(new Consumer<OrderInfoData>() {
            @Override
            public void accept(OrderInfoData data) {
                if (data == null || data.getOrderDetailDatas() == null) {
                    return;
                }
                for (OrderDetailData orderDetailData : data.getOrderDetailDatas()) {
                    if (orderDetailData.getCount() > 0) {
                        if (orderDetailData.getPackageId() == 0) {
                            if (orderDetailData.getPropertyText() != null && !orderDetailData.getPropertyText().isEmpty()) {
                                orderDetailData.getPropertyText().equals("null");
                            }
                            dualOrderDetailDatas.add(orderDetailData);
                            Collections.sort(dualOrderDetailDatas);
                        }
                    }
                }
            }
        });

        CateAppManager.getInstance().getRestaurantWorker().dualPanelOrder(currOrderInfoDataList, currOrderInfoDataList.get(0).getTableName(), peopleCount, dualOrderDetailDatas);
        BigDecimal payableAmount = shouldAmount.subtract(havePaid).compareTo(BigDecimal.ZERO) == -1 ? MXUtilsBigDecimal.BIG_DECIMAL_ZERO : shouldAmount.subtract(havePaid);
        // The dual screen gets payable, total paid, all privileges including the zero amount, and
        // change, each formatted to two decimals.
        CateAppManager.getInstance().getRestaurantWorker().dualPanelCheckout(MXUtilsBigDecimal.bigDecimal2String_2(payableAmount), MXUtilsBigDecimal.bigDecimal2String_2(allPayAmount), MXUtilsBigDecimal.bigDecimal2String_2(couponPrivilege.add(cardCouponPrivilege).add(discountPrivilege).add(maLingPrivilege)), MXUtilsBigDecimal.bigDecimal2String_2(changeAmount));
    }

    /**
     * 按门店精度设置对应付金额取整，返回取整说明文字
     */
    public String calculateShouldAmountByAccuracyType() {

        // Codes 01 to 03 round to one decimal place, 04 to 06 to whole units, with half up, away
        // from zero and toward zero respectively. For example with 05, 12.31 becomes 13,
        // roundAmount is -0.69 and the rule reads +0.69. With 03, 12.38 becomes 12.3 and the rule
        // reads -0.08. Code 00 and unknown codes leave the amount as it is.
        BigDecimal oldShouldAmount = shouldAmount;
        String rule = "";
        switch (cateSM.getCurSubbranchSettingData().getAccuracyType()) {
            case "00":
                rule = "";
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
            default:
                break;
        }

        // roundAmount is the old amount minus the rounded one; the rule text shows its negation,
        // with a plus sign when rounding increased the amount.
        roundAmount = oldShouldAmount.subtract(shouldAmount);
        rule = rule.isEmpty() ? rule : String.format(rule, MXUtilsBigDecimal.BIG_DECIMAL_ZERO.subtract(roundAmount).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1 ? String.format("+%s", MXUtilsBigDecimal.BIG_DECIMAL_ZERO.subtract(roundAmount)) : MXUtilsBigDecimal.BIG_DECIMAL_ZERO.subtract(roundAmount));
        return rule;
    }

    protected boolean isNotAdaptHybridPay(PayModelData payData) {
        switch (payData.getPayType()) {
            case "alipay":
                // Returns true when payData cannot be combined with amounts already entered.
                // Alipay conflicts only when the store uses it. For these four types an amount
                // already held under payData's own type is also a conflict.
                if ((cateSM.getCurSubbranchSettingData().getIsUseAlipay() == ApplicationConfig.IS_USE_ALIPAY_OPEN) && (paidDataMap.containsKey("wx") || paidDataMap.containsKey("union_online") || paidDataMap.containsKey(payData.getPayType()))) {
                    return true;
                }
                break;
            // wx conflicts with an existing wx entry, and with alipay or union_online only while
            // online alipay mode is open.
            case "wx":
                if (paidDataMap.containsKey(payData.getPayType())) {
                    return true;
                }
                if ((cateSM.getCurSubbranchSettingData().getIsUseAlipay() == ApplicationConfig.IS_USE_ALIPAY_OPEN) && (paidDataMap.containsKey("alipay") || paidDataMap.containsKey("union_online"))) {
                    return true;
                }
                break;
            // The wallet conflicts only with an existing wallet entry.
            case "member_wallet":
                if (paidDataMap.containsKey(payData.getPayType())) {
                    return true;
                }
                break;
            // union_online conflicts with wx or alipay whatever the alipay mode, or with an
            // existing union_online entry.
            case "union_online":
                if ((paidDataMap.containsKey("wx") || paidDataMap.containsKey("alipay") || paidDataMap.containsKey(payData.getPayType()))) {
                    return true;
                }
                break;
            // Every other type, such as cash, union, credit or free, can always be combined.
            default:
                break;
        }
        return false;
    }

    /**
     * Clears all entered amounts unless hybrid mode is on, so a single-method payment always
     * starts from an empty map.
     */
    private void isHybridPay(boolean isHybridPay) {
        if (!isHybridPay) {
            clearPaymentDatas();
        }
    }

    /**
     * Clears the field, paidDataMap and every listed method's amount. The loop has just zeroed
     * every listed method, so the re-add below only takes effect when curPayModelData is an object
     * outside payModelDatas, such as one loaded by findPayModeByPayType.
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
     * True for types that start an online or special flow when selected (wx, free, member_wallet,
     * credit, union_online, and alipay in online mode); selectOLdPayModel will not reselect these
     * and falls back to the first method.
     */
    private boolean isOldPayModel(PayModelData payModelData) {
        if (payModelData.getPayType().equals("wx")) {
            return true;
        }
        if (payModelData.getPayType().equals("free")) {
            return true;
        }
        if (payModelData.getPayType().equals("member_wallet")) {
            return true;
        }
        if (payModelData.getPayType().equals("credit")) {
            return true;
        }
        if (cateSM.getCurSubbranchSettingData().getIsUseAlipay() == ApplicationConfig.IS_USE_ALIPAY_OPEN && payModelData.getPayType().equals("alipay")) {
            return true;
        }
        if (payModelData.getPayType().equals("union_online")) {
            return true;
        }
        return false;
    }
    /**
     * 设置支付之前老的支付方式的选中数据
     */
    public void selectOLdPayModel() {

        // Runs only when a previous selection exists. The current method is deselected, and the
        // previous one, or the first method when the previous one is an online type, becomes
        // current again.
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
            // The scan button rules here match those in onPayItemClick, so both paths leave the
            // same button state.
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

        // The field is refilled from paidDataMap, with zero shown as empty; setText re-enters the
        // text listener and aboutPrice runs again at the end.
        if (curPayModelData != null && paidDataMap.containsKey(curPayModelData.getPayType())) {
            lfPayment.getTextField().setText(paidDataMap.get(curPayModelData.getPayType()).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0 ? "" : MXUtilsBigDecimal.bigDecimal2String_2(paidDataMap.get(curPayModelData.getPayType())));
            lfPayment.getTextField().selectEnd();
        } else {
            lfPayment.getTextField().clear();
        }
        aboutPrice();
    }

    /**
     * 获取当前支付方的 支付金额
     */
    protected String getCurPayAmount(PayModelData selectPayModelData) {
        // Returns the entered amount as two-decimal text, or an empty string when the type has no
        // entry or holds zero.
        if (paidDataMap.containsKey(selectPayModelData.getPayType())) {
            return paidDataMap.get(selectPayModelData.getPayType()).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0 ? "" : MXUtilsBigDecimal.bigDecimal2String_2(paidDataMap.get(selectPayModelData.getPayType()));
        } else {
            return "";
        }
    }

    /**
     * 针对结账的时候和重新结账的时候的处理
     */
    public void aboutPaymentStatus(boolean isRechcekout, boolean isRePay, boolean isHybirdPay) {
        // Recheckout without repay enables only cash and union; repay enables all. A first
        // checkout with hybrid off enables all, while hybrid leaves every disabled flag as it was.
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
     * Merges the current list with every row of the pay model table, keyed by pay type so existing
     * methods keep their order and new types are appended. A deleted or unused row drops its
     * method and clears the selection if it was current. Otherwise the fresh row takes over
     * amount, selection and disabled state, and curPayModelData is pointed at it.
     */
    private void setPayment() {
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
                }else{
                    data.setPayAmount(payMedelHashmap.get(data.getPayType()).getPayAmount());
                    data.setSelected(payMedelHashmap.get(data.getPayType()).isSelected());
                    data.setDisable(payMedelHashmap.get(data.getPayType()).isDisable());
                    payMedelHashmap.put(data.getPayType(), data);
                    if (curPayModelData != null && curPayModelData.getPayType().equals(data.getPayType())) {
                        curPayModelData = data;
                    }
                }
            } else {
                // A type seen for the first time is added when not deleted; the loop below then
                // keeps only methods in use.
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
     * Builds the displayed method list: copies entered amounts onto each method, inserts cash
     * first, optionally merges wx and alipay into one combined cell, sorts, and picks a default
     * when none is selected. The displayed list can be shorter than payModelDatas when a merge
     * happens.
     */
    private void initPayModel() {

        ArrayList<PayModelData> modelDatas = new ArrayList<>();
        for (PayModelData data : payModelDatas) {
            //初始化支付方式已支付金额
            for (Map.Entry<String, BigDecimal> payModelData : paidDataMap.entrySet()) {
                if (data.getPayType().equals(payModelData.getKey())) {
                    data.setPayAmount(payModelData.getValue());
                }
            }

            //初始化支付方式是否是聚合支付的模式
            data.setCombine(false);
            if (data.getPayType().equals("cash")) {
                modelDatas.add(0, data);
            } else {
                // With the combine switch on, the second of wx and alipay to be reached merges
                // into the cell of the first, which is flagged as combined. It takes the merged
                // method's amount only when that amount is positive and its own is not. Alipay
                // with online mode closed always stays separate.
                if (CateXmlConfig.getUserConfig().getBoolean("switch_wx_alia_combine", false)) {
                    if (data.getPayType().equals("alipay")) {

                        if (cateSM.getCurSubbranchSettingData().getIsUseAlipay() == ApplicationConfig.IS_USE_ALIPAY_CLOSE) {
                            modelDatas.add(data);
                            continue;
                        }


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
                    } else if (data.getPayType().equals("wx")) {
                        boolean needAdd = true;
                        for (PayModelData payModelData : modelDatas) {
                            if (payModelData.getPayType().equals("alipay") && cateSM.getCurSubbranchSettingData().getIsUseAlipay() != ApplicationConfig.IS_USE_ALIPAY_CLOSE) {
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
        // Sorting uses PayModelData's own ordering, so the cash-first insertion holds only if that
        // ordering keeps it. A failing sort leaves the insertion order.
        try {
            Collections.sort(modelDatas);
        } catch (Exception e) {

        }
        if (modelDatas.size() > 0) {
            // Without hybrid mode the default is the first method that does not open an online or
            // special flow, so selecting it starts no dialog. In hybrid mode the first displayed
            // method is chosen.
            if (curPayModelData == null) {
                lfPayment.getTextField().requestFocus();
                if (!checkBoxPay.isSelected()) {
                    for (PayModelData payModelData : modelDatas) {
                        if (payModelData != null) {
                            if (payModelData.getPayType().equals("wx")) {
                                continue;
                            }
                            if (payModelData.getPayType().equals("alipay") && cateSM.getCurSubbranchSettingData().getIsUseAlipay() == ApplicationConfig.IS_USE_ALIPAY_OPEN) {
                                continue;
                            }
                            if (payModelData.getPayType().equals("member_wallet")) {
                                continue;
                            }
                            if (payModelData.getPayType().equals("credit")) {
                                continue;
                            }
                            if (payModelData.getPayType().equals("union_online")) {
                                continue;
                            }
                            if (payModelData.getPayType().equals("free")) {
                                continue;
                            }

                            curPayModelData = payModelData;
                            break;
                        }
                    }
                } else {
                    curPayModelData = modelDatas.get(0);
                }

                curPayModelData.setSelected(true);
                // The default also becomes the restore target for selectOLdPayModel.
                curPayModelDataTemp = curPayModelData;
            }
            if (curPayModelData != null) {

                lbPaymentName.setText(String.format("%s：", curPayModelData.getPayName()));

            }

        }

        lfPayment.getTextField().selectEnd();

        payFlowCellManager.setPageSize(MAX_NUM);
        // Cells are replaced with the merged and sorted list, then the pager is reinitialised for
        // it.
        payFlowCellManager.initDatas(modelDatas);
        payPageController.init();

    }

    /**
     * A saved partial online payment with a trade id needs a refund confirmation before closing.
     * If it is confirmed, the paid info is cleared and saved, a refund is queued per paid type
     * under that trade id, prices are reset, and the dialog closes and notifies the listener. If
     * it is not confirmed, the dialog stays open.
     */
    @FXML public void onClose() {
        if(!currOrderInfoDataList.get(0).getPaidInfo().isEmpty()){
            PaidInfoData paidInfoData = JSON.parseObject(currOrderInfoDataList.get(0).getPaidInfo(), PaidInfoData.class);
            if(paidInfoData != null){
                if(paidInfoData.getPaidTradeId() != 0){

                    // The message lists each positive partial amount by method.
                    StringBuilder sb = new StringBuilder();
                    if(paidInfoData.getWxPaidAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO)== 1){
                        sb.append(String.format("微信支付部分金额%s元,",MXUtilsBigDecimal.bigDecimal2String_2(paidInfoData.getWxPaidAmount())));
                    }
                    if(paidInfoData.getAliPaidAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO)== 1){
                        sb.append(String.format("支付宝支付部分金额%s元,",MXUtilsBigDecimal.bigDecimal2String_2(paidInfoData.getAliPaidAmount())));
                    }
                    if(paidInfoData.getWalletPaidAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO)== 1){
                        sb.append(String.format("会员钱包支付部分金额%s元,",MXUtilsBigDecimal.bigDecimal2String_2(paidInfoData.getWalletPaidAmount())));
                    }
                    if(paidInfoData.getUnionPaidAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO)== 1){
                        sb.append(String.format("银联在线支付部分金额%s元,",MXUtilsBigDecimal.bigDecimal2String_2(paidInfoData.getUnionPaidAmount())));
                    }
                    CateDialogHelper.showConfirmDialog(String.format("当前订单已经使用%s继续则会将部分支付的金额原路退回",sb.toString()),
                            () -> {
                                // The cleared paid info is saved before the refunds are queued, so
                                // the order no longer shows a partial payment.
                                currOrderInfoDataList.get(0).setPaidInfo("");
                                db.getOrderInfoTable().update(currOrderInfoDataList.get(0));
                                CateAppManager.getInstance().syncCurrentControl();

                                if(paidInfoData.getWxPaidAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO)== 1){
                                    CateAppManager.getInstance().getRestaurantWorker().addPayEatPartPayRefund("wx",paidInfoData.getWxPaidAmount(),paidInfoData.getPaidTradeId());
                                }
                                if(paidInfoData.getAliPaidAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO)== 1){
                                    CateAppManager.getInstance().getRestaurantWorker().addPayEatPartPayRefund("alipay",paidInfoData.getAliPaidAmount(),paidInfoData.getPaidTradeId());
                                }
                                if(paidInfoData.getWalletPaidAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO)== 1){
                                    CateAppManager.getInstance().getRestaurantWorker().addPayEatPartPayRefund("member_wallet",paidInfoData.getWalletPaidAmount(),paidInfoData.getPaidTradeId());
                                }
                                if(paidInfoData.getUnionPaidAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO)== 1){
                                    CateAppManager.getInstance().getRestaurantWorker().addPayEatPartPayRefund("union_online",paidInfoData.getUnionPaidAmount(),paidInfoData.getPaidTradeId());
                                }
                                CateAppManager.getInstance().getRestaurantWorker().productPriceDataReset(currOrderInfoDataList);
                                close();
                                if (listener != null) {
                                    listener.onRefresh();
                                }

                            } );
                    return;
                }
            }
        }
        // Without a partial payment, closing resets product prices to undo member and pay-type
        // pricing, then notifies the listener.
        CateAppManager.getInstance().getRestaurantWorker().productPriceDataReset(currOrderInfoDataList);
        close();
        if (listener != null) {
            listener.onRefresh();
        }
    }


    /**
     * 会员初始化
     */
    public void initMemberData(MemberInfoData memberInfoData, boolean isRefreshProductPrice) {
        // A lost card returns here, leaving payMember, the orders and member-level pricing
        // unchanged.
        if (memberInfoData != null && memberInfoData.getCardStatus() == ApplicationConfig.MEMBER_CARD_STATUS_REPORT_LOSS) {
            CateDialogHelper.showToastDialog(getDialog(), "该会员卡已被挂失，如果拾获，请您归还", 1);
            return;
        }
        // Members of orders whose source is the alipay or wx order source are left as they are;
        // all others take the new member and level ids, or 0 for a null member. Every order is
        // then saved and synced, and specialMemberLevel reprices.
        payMember = memberInfoData;
        for (OrderInfoData orderInfoData : currOrderInfoDataList) {
            if (orderInfoData.getOrderFrom() != ApplicationConfig.ORDER_FROM_ALIPAY && orderInfoData.getOrderFrom() != ApplicationConfig.ORDER_FROM_WX) {
                orderInfoData.setMemberId(memberInfoData == null ? 0 : memberInfoData.getId());
                orderInfoData.setMemberLevelId(memberInfoData == null ? 0 : memberInfoData.getMemberLevelId());
            }
        }
        db.getOrderInfoTable().update(currOrderInfoDataList);
        CateAppManager.getInstance().syncCurrentControl();
        specialMemberLevel(payMember);
    }


    /**
     * 免单
     */
    protected void free() {
        // Reprices first, then asks for a free-order reason. Confirming with a reason frees the
        // order, confirming without one only shows a toast, and cancelling restores the previous
        // method.
        aboutPrice();
        CateDialogHelper.showDialog(CheckoutOrderFreeController.class, getDialog())
                .setOrderFreeSelectListener(new CheckoutOrderFreeController.OrderFreeSelectListener() {
                    @Override
                    public void onConfirm(DictReasonData dictReason, boolean isConfirm) {
                        if (isConfirm) {
                            if (dictReason != null) {
                                freeOrder(dictReason);
                            } else {
                                CateDialogHelper.showToastDialog(getDialog(), rb.getString("dialog_choice_free_order_reason"), 1);
                            }
                        } else {
                            selectOLdPayModel();
                        }
                    }
                });
    }

    /**
     * 订单免单
     *
     * @param dictReasonData 免单原因
     */
    protected void freeOrder(DictReasonData dictReasonData) {
        // Frees the whole order by turning its total into a coupon: couponPrivilege becomes
        // allAmount plus service, and aboutPrice then recomputes service with that privilege. A
        // single "free" trade detail carries the total, with zero due, paid and change. Checkout
        // requires the "eat_checkout" permission, either on the current staff or through the
        // verification dialog.
        changeAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;//实际找零
        allPayAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;//已付款金额
        discountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        maLingPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        curDiscount = MXUtilsBigDecimal.getBigDecimal("100");
        couponPrivilege = allAmount.add(serverAmount);
        aboutPrice();
        ArrayList<OrderTradeDetailData> orderTradeDetailDatas = new ArrayList<>();
        OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
        orderTradeDetailData.setPayType("free");
        // serverAmount here is the value just recomputed by aboutPrice, not the one used for
        // couponPrivilege above.
        orderTradeDetailData.setAmount(allAmount.add(serverAmount));
        orderTradeDetailDatas.add(orderTradeDetailData);
        final VoidCheckoutData checkoutData = new VoidCheckoutData();
        currOrderInfoDataList.get(0).setServerAmount(serverAmount);
        if (remark != null && !remark.trim().isEmpty()) {
            currOrderInfoDataList.get(0).setRemark(remark);
        }
        checkoutData.setOrderInfoDatas(currOrderInfoDataList);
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
        checkoutData.setDictReasonData(dictReasonData);
        checkoutData.setStaffAccountData(CateSerializableManager.getInstance().getCurStaffAccountData());
        checkoutData.setPaidAmount(havePaid);
        checkoutData.setPayMember(payMember);

        if (cateSM.getCurStaffAccountData().getPermissionList().contains("eat_checkout")) {
            goCheckout(checkoutData);
        } else {
            CateDialogHelper.showToastDialog(getDialog(), "您没有该权限！", 1);
            CateDialogHelper.showDialog(PermissionVerificationController.class, getDialog())
                    .initData("eatIn", "eat_checkout", currOrderInfoDataList.get(0))
                    .setConfirmListener(new PermissionVerificationController.PermissionListener() {
                        @Override
                        public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData recordsData) {
                            if (staffAccountData.getPermissionList().contains("eat_checkout")) {
                                goCheckout(checkoutData);
                            } else {
                                CateDialogHelper.showToastDialog(getDialog(), "您没有该权限！", 1);
                            }
                        }
                    });
        }
    }

    /**
     * 微信支付/支付宝扫码切换 点击
     */
    public void wxOrAlipay() {
        nextWxOrAlipay();
    }

    /**
     * 微信或者支付宝
     */
    private void nextWxOrAlipay() {
        // Without hybrid mode the map is cleared and the full payable (shouldAmount - havePaid) is
        // charged; with it, the amount typed in the field is charged.
        isHybridPay(checkBoxPay.isSelected());
        aboutPrice();
        if (checkBoxPay.isSelected()) {
            onWxOrAlipayWithAmount(MXUtilsBigDecimal.getBigDecimal(lfPayment.getTextField().getText().trim()), true);
        } else {
            onWxOrAlipayWithAmount(shouldAmount.subtract(havePaid), false);
        }
    }

    /**
     * 微信或支付宝扫码支付
     *
     * @param amount 支付金额
     */
    private void onWxOrAlipayWithAmount(BigDecimal amount, boolean isHybirdPay) {
        // Opens the scan dialog for the combined cell and picks the pay type from the code's
        // prefix, defaulting to wx. An alipay code without hybrid mode switches the current method
        // to the alipay row and reprices before charging, because the member discount depends on
        // the pay type.
        ArrayList<OrderDetailData> orderDeitalList = new ArrayList<>();
        for (OrderInfoData data : currOrderInfoDataList) {
            if (data.getOrderDetailDatas() != null) {
                orderDeitalList.addAll(data.getOrderDetailDatas());
            }
        }
        CateDialogHelper.showDialog(ScanCodePayController.class, getDialog())
                .setData(getDialog(), amount, "微信/支付宝扫码支付", "wx", currOrderInfoDataList.get(0).getId(), "eatIn")
                .setScanSuccessLintener(new ScanCodePayController.ScanLintener() {
                    @Override
                    public void onScanListener(String code, boolean isSuccess) {
                        if (isSuccess) {
                            String type = "wx";
                            // Codes of two characters or fewer keep the default wx type.
                            if (code.length() > 2) {
                                if (code.substring(0, 2).matches(aliPayStr)) {
                                    type = "alipay";
                                    if (!isHybirdPay) {
                                        curPayModelData = db.getPayModelTable().findPayModeByPayType(type);
                                        aboutPrice();
                                        if (cateSM.isUnionPos()) {
                                            // The amount charged here is recomputed after
                                            // repricing for alipay, not the amount the dialog was
                                            // opened with.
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
                            // On a union POS the payment goes through the POS dialog; otherwise it
                            // is submitted online through the server.
                            if (cateSM.isUnionPos()) {
                                KQOnlinePay(code, type, isHybirdPay, amount);
                            } else {
                                useWxOrAliPay(code, type, isHybirdPay, amount);
                            }
                            lfPayment.getTextField().setEditable(false);
                        } else {
                            selectOLdPayModel();
                        }
                    }
                });
    }

    public void wx() {
        nextWx();
    }

    /**
     * 微信支付
     */
    private void nextWx() {
        isHybridPay(checkBoxPay.isSelected());
        aboutPrice();
        if (checkBoxPay.isSelected()) {
            onWxPayWithAmount(MXUtilsBigDecimal.getBigDecimal(lfPayment.getTextField().getText().trim()), true);
        } else {
            onWxPayWithAmount(shouldAmount.subtract(havePaid), false);
        }
    }

    /**
     * 微信支付
     *
     * @param amount 支付金额
     */
    protected void onWxPayWithAmount(BigDecimal amount, boolean isHybirdPay) {
        // Opens the scan dialog for wx only; a code without a wx prefix is rejected with a toast
        // and the previous method is restored.
        ArrayList<OrderDetailData> orderDeitalList = new ArrayList<>();
        for (OrderInfoData data : currOrderInfoDataList) {
            if (data.getOrderDetailDatas() != null) {
                orderDeitalList.addAll(data.getOrderDetailDatas());
            }
        }
        CateDialogHelper.showDialog(ScanCodePayController.class, getDialog())
                .setData(getDialog(), amount, "微信支付", "wx", currOrderInfoDataList.get(0).getId(), "eatIn")
                .setScanSuccessLintener(new ScanCodePayController.ScanLintener() {
                    @Override
                    public void onScanListener(String code, boolean isSuccess) {
                        if (isSuccess) {
                            if (code.substring(0, 2).matches(wxPayStr)) {
                                if (cateSM.isUnionPos()) {
                                    KQOnlinePay(code, "wx", isHybirdPay, amount);
                                } else {
                                    useWxOrAliPay(code, "wx", isHybirdPay, amount);
                                }
                                lfPayment.getTextField().setEditable(false);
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
     * 支付宝点击
     */
    public void alipay() {
        nextAlipay();
    }


    /**
     * 支付宝扫码支付
     */
    private void nextAlipay() {
        isHybridPay(checkBoxPay.isSelected());
        aboutPrice();
        if (checkBoxPay.isSelected()) {
            onAliPayWithAmount(MXUtilsBigDecimal.getBigDecimal(lfPayment.getTextField().getText().trim()), true);
        } else {
            onAliPayWithAmount(shouldAmount.subtract(havePaid), false);
        }
    }

    /**
     * 支付宝扫码支付 金额
     *
     * @param amount 金额
     */
    protected void onAliPayWithAmount(BigDecimal amount, boolean isHybridPay) {
        // Same flow as the wx scan, but requires an alipay prefix.
        ArrayList<OrderDetailData> orderDeitalList = new ArrayList<>();
        for (OrderInfoData data : currOrderInfoDataList) {
            if (data.getOrderDetailDatas() != null) {
                orderDeitalList.addAll(data.getOrderDetailDatas());
            }
        }
        CateDialogHelper.showDialog(ScanCodePayController.class, getDialog())
                .setData(getDialog(), amount, "支付宝支付", "alipay", currOrderInfoDataList.get(0).getId(), "eatIn")
                .setScanSuccessLintener(new ScanCodePayController.ScanLintener() {
                    @Override
                    public void onScanListener(String code, boolean isSuccess) {
                        if (isSuccess) {
                            if (code.substring(0, 2).matches(aliPayStr)) {
                                if (cateSM.isUnionPos()) {
                                    KQOnlinePay(code, "alipay", isHybridPay, amount);
                                } else {
                                    useWxOrAliPay(code, "alipay", isHybridPay, amount);
                                }
                                lfPayment.getTextField().setEditable(false);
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
     * 快钱 POS 在线支付
     *
     * @param code 付款码
     */
    private void KQOnlinePay(String code, String payType, boolean isHybridPay, BigDecimal payAmount) {
        // Charges through the POS dialog; an empty result counts as failure and restores the
        // previous method. On success a union record with the response trace is saved and stored
        // in the shared map, the amount is recorded on the current method and in paidDataMap, and
        // the flow either adds a partial payment (hybrid) or goes to checkout.
        CateDialogHelper.showDialog(PosOnlinePayController.class, getDialog())
                .pay(payAmount, payType, code)
                .setPosOnlinePayListener(new PosOnlinePayController.PosOnlinePayListener() {
                    @Override
                    public void onSucceed(String result, RespInfoData respInfoData) {
                        if (result.isEmpty()) {
                            selectOLdPayModel();
                        } else {
                            // Only the newest POS record is kept in the shared map for this order.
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
                            // The amount lands on curPayModelData, so the method being paid must
                            // still be current when the POS dialog reports success.
                            curPayModelData.setPayAmount(payAmount);
                            if(curPayModelData.getPayAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1){
                                paidDataMap.put(curPayModelData.getPayType(),curPayModelData.getPayAmount());
                            }else{
                                paidDataMap.remove(curPayModelData.getPayType());
                            }
                            aboutPrice();
                            payFlowCellManager.refresh();
                            if (isHybridPay) {
                                // The partial payment has no trade id here (0); the union record
                                // id is saved in the paid info instead.
                                addPayType(payType, payAmount,payMember,0,unionRecordData.getId());
                            }else{
                                goCheckout();
                            }
                        }
                    }
                });
    }


    /**
     * 银联在线
     */
    public void unionOnline() {
        nextUnionOnline();
    }

    /**
     * 下一步
     */
    private void nextUnionOnline() {
        isHybridPay(checkBoxPay.isSelected());
        aboutPrice();
        if (checkBoxPay.isSelected()) {
            onUnionOnlineWithAmount(MXUtilsBigDecimal.getBigDecimal(lfPayment.getTextField().getText().trim()), true);
        } else {
            onUnionOnlineWithAmount(shouldAmount.subtract(havePaid), false);
        }
    }

    /**
     * 银联在线
     *
     * @param amount 支付金额
     */
    protected void onUnionOnlineWithAmount(BigDecimal amount, boolean isHybridPay) {
        // Unlike the wx and alipay scans, no prefix check is made and no POS route is used; the
        // code always goes to the online submit.
        ArrayList<OrderDetailData> orderDeitalList = new ArrayList<>();
        for (OrderInfoData data : currOrderInfoDataList) {
            if (data.getOrderDetailDatas() != null) {
                orderDeitalList.addAll(data.getOrderDetailDatas());
            }
        }
        CateDialogHelper.showDialog(ScanCodePayController.class, getDialog())
                .setData(getDialog(), amount, "银联在线支付", "union_online", currOrderInfoDataList.get(0).getId(), "eatIn")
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
     * 会员点击
     */
    private void member() {
        nextMember();
    }

    /**
     * 会员支付
     */
    private void nextMember() {
        // Same amount rule as the other methods: the field amount in hybrid mode, otherwise the
        // full payable after clearing the map.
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
     * Without a member, a member scan dialog identifies the member and shows the discounts; on
     * success the returned rate and member are kept before the wallet charge. With a member, the
     * balance must cover the amount, and a confirmation dialog then charges it. A cancel in either
     * dialog restores the previous method.
     */
    protected void onWalletPayWithAmount(BigDecimal amount, final boolean isHybridPay) {
        if (payMember == null) {
            ArrayList<OrderDetailData> orderDeitalList = new ArrayList<>();
            for (OrderInfoData data : currOrderInfoDataList) {
                if (data.getOrderDetailDatas() != null)
                    orderDeitalList.addAll(data.getOrderDetailDatas());
            }
            CateDialogHelper.showDialog(ScanCodeMemberPayController.class, getDialog()).
                    initMemberInfoData(amount, isHybridPay, currOrderInfoDataList.get(0).getModuleKey(), currOrderInfoDataList, couponPrivilege.add(cardCouponPrivilege).add(maLingPrivilege),
                            curDiscount.multiply(curMemberDiscount).multiply(curCardDiscount).setScale(0, BigDecimal.ROUND_HALF_UP)).
                    setScanMemberPaySuccessLintener(new ScanCodeMemberPayController.ScanMemberPayLintener() {
                        @Override
                        public void onScanSucceedListener(MemberInfoData member, BigDecimal payAmount, BigDecimal memberDiscountAmount, BigDecimal memberDiscount, boolean isClose) {
                            if (isClose) {
                                curMemberDiscount = memberDiscount;
                                payMember = member;

                                useWalletPay(member, payAmount, isHybridPay, memberDiscountAmount);

                                lfPayment.getTextField().setEditable(false);
                            } else {
                                // 关闭扫码页重新设置支付方式
                                selectOLdPayModel();
                            }
                        }
                    });
        } else {
            // compareTo == -1 means the balance is strictly below the amount; an equal balance is
            // allowed.
            if (payMember.getRemainAmount().compareTo(amount) == -1) {
                CateDialogHelper.showToastDialog(getDialog(),
                        MXUtilsResources.getDefaultResourceBundle().getString("dialog_not_sufficient_funds"), 1);
                selectOLdPayModel();
            } else {
                CateDialogHelper.showDialog(MemberPayController.class, getDialog()).
                        initMemberInfoData(payMember, amount, false).
                        setConfirmListener(new MemberPayController.MemberPayConfirmListener() {
                            @Override
                            public void onConfirm(MemberInfoData member, BigDecimal payAmount, boolean isClose) {
                                if (isClose) {
                                    useWalletPay(member, payAmount, isHybridPay, MXUtilsBigDecimal.BIG_DECIMAL_ZERO);
                                    lfPayment.getTextField().setEditable(false);
                                } else {
                                    // 关闭支付页重新设置支付方式
                                    selectOLdPayModel();
                                }
                            }
                        });
            }
        }
    }

    /**
     * Stops when the server is disconnected, and returns to the main screen when the order was
     * already checked out. It reuses the saved partial-pay trade (deleted rows included) or
     * creates one, so every partial payment shares a trade id. The checkout data is parked under
     * that id before the wallet request is sent.
     */
    private void useWalletPay(MemberInfoData member, BigDecimal payAmount, boolean isHybridPay, BigDecimal memberDiscountAmount) {
        if (CateAppManager.getInstance().getRestaurantWorker().isServerDisconnected())
            return;
        if (CateAppManager.getInstance().getRestaurantWorker().isOrderHasCheckouted(currOrderInfoDataList.get(0))) {
            Platform.runLater(() -> CateDialogHelper.showToastDialog(getDialog(), "当前订单已经结过帐了", 3));
            CateAppManager.getInstance().go2MainPane();
            return;
        }

        aboutPrice();

        OrderTradeData orderTradeData = null;
        if (curPaidInfo != null) {
            orderTradeData = db.getOrderTradeTable().findDataByIdIncludeDelete(curPaidInfo.getPaidTradeId());
        }
        if (orderTradeData == null) {
            orderTradeData = new OrderTradeData();
            orderTradeData.setModuleKey(currOrderInfoDataList.get(0).getModuleKey());
        }

        orderTradeData.setMemberId(member.getId());

        // Saving the trade assigns the id that keys the parked checkout data and that the pay
        // request carries.
        CateAppManager.getInstance().
                getCateTableManager().getOrderTradeTable().addOrUpdateIncludeDelete(orderTradeData);

        ArrayList<OrderTradeDetailData> orderTradeDetailDatas = new ArrayList<>();
        {
            OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
            orderTradeDetailData.setPayType("member_wallet");
            orderTradeDetailData.setAmount(payAmount);
            orderTradeDetailData.setMemberId(member.getId());
            orderTradeDetailDatas.add(orderTradeDetailData);
        }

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
        // The trade detail and shouldAmount carry only this wallet charge, while allAmount and the
        // privileges describe the whole order.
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

        // Parked under the same trade id that ActionMemberPay carries, so it can be found when the
        // request is answered.
        cateSM.getOnlinePayCheckoutDataMap().put(orderTradeData.getId(), checkoutData);

        ActionMemberPay actionMemberPay = new ActionMemberPay();
        actionMemberPay.setMemberId(member.getId());
        actionMemberPay.setPayAmount(MXUtilsBigDecimal.bigDecimal2String_2(payAmount));
        actionMemberPay.setUsername(cateSM.getCurStaffAccountData().getRealName());
        actionMemberPay.setTradeId(orderTradeData.getId());
        actionMemberPay.setUserId(cateSM.getCurStaffAccountData().getId());

        MixunSocketMain.getInstance().getClient("server").getWorker().writeJsonData(new MixunSocketData().setAction(SocketAction4Internet.MEMBER_PAY_TIMELY).setData(actionMemberPay));

        // A loading dialog waits up to 10000 ms, then shows a network failure toast.
        LoadingDialog.showTimeout("正在支付...", () -> {
            CateDialogHelper.showToastDialog("支付失败，请确认网络是否正常？", 2);
        }, 10000);
    }

    /**
     * Refuses to charge when no server socket worker exists (the toast names the method) or when
     * nothing is due. With the printer switch on, the printer choice supplies the IP used for the
     * checkout.
     */
    protected void useWxOrAliPay(String code, String payType, boolean isHybridPay, BigDecimal payAmount) {
        if (MixunSocketMain.getInstance().getClient("server").getWorker() == null) {
            String message = "";
            if (payType.equals("wx"))
                message = "微信";
            else if (payType.equals("alipay"))
                message = "支付宝";
            else if (payType.equals("union_online")) {
                message = "银联在线";
            }
            CateDialogHelper.showToastDialog(getDialog(), String.format("与服务器的连接已经断开，不能进行%s支付！", message), 1);
            selectOLdPayModel();
            return;
        }
        if (shouldAmount.compareTo(BigDecimal.ZERO) <= 0) {
            CateDialogHelper.showToastDialog(getDialog(), "应付金额低于0元，不可以扫码支付！", 1);
            selectOLdPayModel();
            return;
        }

        if (CateXmlConfig.getUserConfig().getBoolean("switch_choose_printer", false)) {
            CateDialogHelper.showDialog(ChoosePrinterDeviceController.class, getDialog())
                    .setPrinterDeviceSelectListener(new ChoosePrinterDeviceController.PrinterDeviceSelectListener() {
                        @Override
                        public void onListening(PrinterDeviceData data) {
                            onlinePayWithIp(code, payType, data.getIp(), isHybridPay, payAmount);
                        }
                    });
        } else {
            onlinePayWithIp(code, payType, "", isHybridPay, payAmount);
        }
    }

    /**
     * Builds and parks the checkout data for an online payment, stores a CheckoutData wrapper,
     * then submits the code with staff name, amount, trade id, order id and pay type. A new trade
     * is saved before its id is used as the key.
     */
    protected void onlinePayWithIp(String code, String payType, String ip, boolean isHybridPay, BigDecimal payAmount) {
        if (CateAppManager.getInstance().getRestaurantWorker().isServerDisconnected())
            return;
        if (CateAppManager.getInstance().getRestaurantWorker().isOrderHasCheckouted(currOrderInfoDataList.get(0))) {
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    CateDialogHelper.showToastDialog(getDialog(), "当前订单已经结过帐了", 3);
                }
            });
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
        {
            OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
            orderTradeDetailData.setPayType(payType);
            orderTradeDetailData.setAmount(payAmount);
            orderTradeDetailDatas.add(orderTradeDetailData);
        }

        VoidCheckoutData checkoutDataTemp = new VoidCheckoutData();
        ArrayList<OrderInfoData> tempOrderInfoDatas = new ArrayList<>();
        if (remark != null && !remark.trim().isEmpty()) {
            currOrderInfoDataList.get(0).setRemark(remark);
        }
        currOrderInfoDataList.get(0).setServerAmount(serverAmount);

        tempOrderInfoDatas.addAll(currOrderInfoDataList);

        checkoutDataTemp.setPayMember(payMember);

        if (payMember != null) {
            orderTradeData.setMemberId(payMember.getId());
            checkoutDataTemp.setMemberId(payMember.getId());
        }
        checkoutDataTemp.setPayType(payType);
        checkoutDataTemp.setIp(ip);
        // A special member's positive deduction also marks the payment as hybrid, because the
        // wallet pays that part separately.
        checkoutDataTemp.setHybridPay(isHybridPay || (payMember != null && isSpecialLevel && deductionPercentageAmount.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1));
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

        cateSM.getOnlinePayCheckoutDataMap().put(orderTradeData.getId(), checkoutDataTemp);

        // 注入结帐信息
        CheckoutData checkoutData = new CheckoutData();
        checkoutData.setItSelf(checkoutDataTemp);
        CateAppManager.getInstance().getCateTableManager().getCheckoutTable().justAdd(checkoutData);

        CateAppManager.getInstance().getRestaurantWorker().onlinePaySubmit(getDialog(), code, cateSM.getCurStaffAccountData().getRealName(), payAmount,
                orderTradeData.getId(), currOrderInfoDataList.get(0).getId(), payType, "eatIn");
    }

    private void goCheckout() {
        nextCheckout();
    }

    /**
     * Validates the totals, then either confirms a recheckout or checks out directly. For example
     * shouldAmount 50.00 with allPayAmount 40.00 stops with the receivable error toast.
     */
    private void nextCheckout() {
        if (shouldAmount.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1) {
            CateDialogHelper.showToastDialog(getDialog(), "整单折扣、点餐优惠设置不正确", 2);
            return;
        }
        if (allPayAmount.compareTo(shouldAmount) == -1) {
            CateDialogHelper.showToastDialog(getDialog(), MXUtilsResources.getDefaultResourceBundle().getString("dialog_input_amount_receivable_error"), 2);
            return;
        }

        if (shouldAmount.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0 && shouldRefund.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0 && count == 0) {
            CateDialogHelper.showToastDialog(getDialog(), "点餐数量不能为0", 1);
            return;
        }

        // A recheckout goes through a confirmation that shows amounts net of havePaid and the
        // earlier trade's details; the refund method chosen there is passed to checkout.
        if (currOrderInfoDataList.get(0).getTradeId() != 0) {
            CheckoutInfoConfirmController controller = CateDialogHelper.showDialog(CheckoutInfoConfirmController.class, getDialog());
            if (currOrderInfoDataList.get(0).getTradeId() == 0)
                controller.setCheckoutConfirmInfo(shouldAmount, allPayAmount, changeAmount, paidDataMap, null, currOrderInfoDataList.get(0).getModuleKey());
            else
                controller.setCheckoutConfirmInfo(shouldAmount.subtract(havePaid), allPayAmount.subtract(havePaid), changeAmount, paidDataMap,
                        db.getOrderTradeDetailTable().findDataByTradeId(currOrderInfoDataList.get(0).getTradeId()),
                        currOrderInfoDataList.get(0).getModuleKey());
            controller.setCheckOutConfirmListener(new CheckoutInfoConfirmController.CheckOutConfirmListener() {
                @Override
                public void onListening(PayModelData payModelDataTemp) {
                    checkout(payModelDataTemp);
                    CateAppManager.getInstance().getRestaurantWorker()
                            .writeCustomerDisplay(ApplicationConfig.CUSTOMER_DIAPLAY_CHANGE, String.valueOf(MXUtilsBigDecimal.bigDecimalFloor_2(changeAmount)));
                }
            });
        } else {
            // A special member with a positive deduction pays it from the wallet first, after a
            // balance check; the rest follows once that wallet payment is handled.
            if (payMember != null && isSpecialLevel && deductionPercentageAmount.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                if (payMember.getRemainAmount().compareTo(deductionPercentageAmount) == -1) {
                    CateDialogHelper.showToastDialog(getDialog(), "当前会员余额不足", 1);
                    return;
                }
                useWalletPay(payMember, deductionPercentageAmount, true, MXUtilsBigDecimal.BIG_DECIMAL_ZERO);
            } else {
                checkout(null);
            }

            // Sent right away, before a wallet payment started above has finished.
            CateAppManager.getInstance().getRestaurantWorker()
                    .writeCustomerDisplay(ApplicationConfig.CUSTOMER_DIAPLAY_CHANGE, String.valueOf(MXUtilsBigDecimal.bigDecimalFloor_2(changeAmount)));
        }
    }




    /**
     * 付款结账
     */
    protected void checkout(PayModelData payModelData) {

        // The cash box opens only when the config switch is on and the staff has the
        // "eat_open_cash_box" permission.
        if (CateXmlConfig.getUserConfig().getBoolean("switch_checkout_open_cash_box", false) && cateSM.getCurStaffAccountData().getPermissionList().contains("eat_open_cash_box")) {
            CateAppManager.getInstance().getCatePrinterManager().openCashBox();
        }
        ArrayList<OrderTradeDetailData> orderTradeDetailDatas = new ArrayList<>();//支付的方式
        CreditRecordData creditRecordData = null;

        // One trade detail is made per positive entry. Without hybrid mode each is reduced by the
        // change, e.g. cash 100.00 against 86.00 due records 86.00. An empty map records a single
        // cash detail with no amount set.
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

                    // A credit entry with a chosen debtor adds the amount to that debtor, saves
                    // it, and builds the credit record passed with the checkout.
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
        if (remark != null && (!remark.trim().isEmpty())) {
            currOrderInfoDataList.get(0).setRemark(remark);
        }
        currOrderInfoDataList.get(0).setServerAmount(serverAmount);
        checkoutData.setOrderInfoDatas(currOrderInfoDataList);

        checkoutData.setPayMember(payMember);
        if (payMember != null) {
            checkoutData.setMemberId(payMember.getId());
        }
        if (curPaidInfo!=null) {
            OrderTradeData orderTradeData = db.getOrderTradeTable().findDataByIdIncludeDelete(curPaidInfo.getPaidTradeId());
            checkoutData.setOrderTradeData(orderTradeData);
        }

        checkoutData.setCouponType(1);
        checkoutData.setCurDiscount(curDiscount.multiply(curMemberDiscount).multiply(curCardDiscount).setScale(0, BigDecimal.ROUND_HALF_UP));
        checkoutData.setTradeDetailDatas(orderTradeDetailDatas);

        checkoutData.setCreditRecordData(creditRecordData);
        checkoutData.setAllAmount(allAmount);
        checkoutData.setDiscountPrivilege(discountPrivilege);
        checkoutData.setCouponPrivilege(couponPrivilege.add(cardCouponPrivilege));
        checkoutData.setMaLingPrivilege(maLingPrivilege.add(roundAmount));

        // The wallet deduction removed in aboutPrice is added back, so the saved trade shows the
        // full due and paid amounts.
        checkoutData.setShouldAmount(shouldAmount.add(deductionPercentageAmount));
        checkoutData.setAllPayAmount(allPayAmount.add(deductionPercentageAmount));
        checkoutData.setChangeAmount(changeAmount);
        checkoutData.setStaffAccountData(cateSM.getCurStaffAccountData());
        checkoutData.setPaidAmount(havePaid);
        // A refund proceeds only when a refund method is given, as from the recheckout
        // confirmation; with a null method nothing is submitted.
        if (shouldRefund.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) < 0) {
            checkoutData.setRefundAmount(shouldRefund);
            if (payModelData != null) {
                checkoutData.setPayModelData(payModelData);
                goCheckout(checkoutData);
            }
        } else {
            goCheckout(checkoutData);
        }
    }

    /**
     * With the printer switch on, checkout waits for a printer choice and passes its IP; otherwise
     * the IP is empty.
     */
    private void goCheckout(VoidCheckoutData checkoutData) {
        if (CateXmlConfig.getUserConfig().getBoolean("switch_choose_printer", false)) {
            CateDialogHelper.showDialog(ChoosePrinterDeviceController.class, getDialog()).setPrinterDeviceSelectListener(printerDeviceData -> {
                checkoutWithIp(checkoutData, printerDeviceData.getIp());
            });
        } else {
            checkoutWithIp(checkoutData, "");
        }
    }

    @MXRunOnFx
    private void checkoutWithIp(VoidCheckoutData checkoutData, String ip) {
        // On a union POS a "union" payment needs a configured port and a card payment first. pay
        // runs only from onSucceed, after the union record is stored, not straight away.
        if (cateSM.isUnionPos() && paidDataMap.containsKey("union")) {
            // An empty port setting in the user config stops the checkout with all entered amounts
            // kept.
            if (CateXmlConfig.getUserConfig().getString("union_type_kuai_qian_com", "").isEmpty()) {
                CateDialogHelper.showToastDialog(getDialog(), "请先往堂食设置端口再进行刷卡!", 2);
                return;
            }

            CateDialogHelper.showDialog(FastMoneyPayController.class, getDialog()).payment(paidDataMap.get("union")).setFastMoneyPayListener(new FastMoneyPayController.FastMoneyPayListener() {
                @Override
                public void onSucceed(String result, RespInfoData respInfoData) {
		// The union record stores the amount entered under "union" and the response trace as
		// voucher.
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
                }
            });
        } else {
          pay(checkoutData, ip);

        }
    }

    @MXRunOnCache
    final void pay(VoidCheckoutData checkoutData, String ip) {
        // Only online method 2 calls fastCheckout from here; for any other value the dialog still
        // runs afterCheckout and closes.
        if(cateSM.getCurSubbranchSettingData().getOnlineMethod() == 2){
            CateAppManager.getInstance().getRestaurantWorker().fastCheckout(checkoutData, ip, true, true, true, true);
        }

        afterCheckout();
    }

    @MXRunOnFx
    private void afterCheckout() {
        // Clears the shared current order, table, coupons and order list so the next screen starts
        // empty, then syncs and closes. The listener is not notified on this path.
        cateSM.setCurrOrderInfoData(null);
        // 清除桌台信息
        cateSM.setCurSubbranchTableId(0L);

        cateSM.setCurCouponsData(null);
        cateSM.getCurOrderInfoDatas().clear();

        CateAppManager.getInstance().syncCurrentControl();
        close();
    }

    /**
     * 使用挂账结账
     */
    private void creditCheckout(CreditUserData data) {

        // Opens the cash box under the same rule as checkout, then charges either the field amount
        // (hybrid) or the full payable to the chosen debtor.
        if (CateXmlConfig.getUserConfig().getBoolean("switch_checkout_open_cash_box", false) && cateSM.getCurStaffAccountData().getPermissionList().contains("eat_open_cash_box")) {
            CateAppManager.getInstance().getCatePrinterManager().openCashBox();
        }
        isHybridPay(checkBoxPay.isSelected());
        aboutPrice();
        if (checkBoxPay.isSelected()) {
            onCreditPayWithAmount(data, MXUtilsBigDecimal.getBigDecimal(lfPayment.getTextField().getText().trim()), true);
        }else {
            onCreditPayWithAmount(data,shouldAmount.subtract(havePaid),false);
        }
    }

    /**
     * Without hybrid mode this checks out at once: the other positive entries become trade
     * details, and the credit detail is added last. The debtor's credit is raised and saved before
     * checkout, and a refund goes through the recheckout confirmation. With hybrid mode the amount
     * is only recorded as a partial payment.
     */
    protected void onCreditPayWithAmount(CreditUserData data, BigDecimal amount, boolean isHybirdPay) {
        if (!isHybirdPay) {//不是混合支付
            ArrayList<OrderTradeDetailData> orderTradeDetailDatas = new ArrayList<>();
            OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
            orderTradeDetailData.setPayType("credit");
            orderTradeDetailData.setAmount(amount);
            for (Map.Entry<String, BigDecimal> payData : paidDataMap.entrySet()) {
                if (payData.getValue().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1&&(!payData.getKey().equals("credit"))) {
                    OrderTradeDetailData memberOrderTradeDetail = new OrderTradeDetailData();
                    memberOrderTradeDetail.setPayType(payData.getKey());
                    memberOrderTradeDetail.setCashType(ApplicationConfig.CASH_TYPE_CASHIER);
                    memberOrderTradeDetail.setAmount(payData.getValue());
                    orderTradeDetailDatas.add(memberOrderTradeDetail);
                }
            }
            orderTradeDetailDatas.add(orderTradeDetailData);
            data.plusCreditPayAmount(amount);
            db.getCreditUserTable().update(data);
            final CreditRecordData creditRecordData = new CreditRecordData();
            creditRecordData.setCreditUserId(data.getId());
            creditRecordData.setIsPay(MixunTableData.TRUE);
            creditRecordData.setAmount(amount);
            creditRecordData.setSubbranchId(cateSM.getCurSubbranchData().getId());
            creditRecordData.setRecordType(ApplicationConfig.RECORD_TYPE_CREDIT);

            final VoidCheckoutData checkoutData = new VoidCheckoutData();
            checkoutData.setCreditRecordData(creditRecordData);
            if (remark != null && (!remark.trim().isEmpty())) {
                currOrderInfoDataList.get(0).setRemark(remark);
            }
            currOrderInfoDataList.get(0).setServerAmount(serverAmount);
            checkoutData.setOrderInfoDatas(currOrderInfoDataList);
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
            if (shouldRefund.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) < 0) {
                checkoutData.setRefundAmount(shouldRefund);
                CheckoutInfoConfirmController checkoutInfoConfirmController = CateDialogHelper.showDialog(CheckoutInfoConfirmController.class, getDialog());
                checkoutInfoConfirmController.setCheckoutConfirmInfo(
                        shouldAmount.subtract(havePaid),
                        allPayAmount.subtract(havePaid),
                        changeAmount,
                        paidDataMap,
                        db.getOrderTradeDetailTable().findDataByTradeId(currOrderInfoDataList.get(0).getTradeId()),
                        currOrderInfoDataList.get(0).getModuleKey());
                checkoutInfoConfirmController.setCheckOutConfirmListener(new CheckoutInfoConfirmController.CheckOutConfirmListener() {
                    @Override
                    public void onListening(PayModelData payModelData) {
                        checkoutData.setPayModelData(payModelData);
                        goCheckout(checkoutData);
                    }
                });
            } else {
                goCheckout(checkoutData);
            }
        }else {
            // No debtor is updated here; in hybrid mode checkout later handles the credit entry
            // through curCreditUser.
            addPayType("credit",amount,payMember,0L,0L);
        }
    }

    /**
     * Records one partial payment: the amount goes into paidDataMap and onto the matching methods,
     * the member is kept, and prices are recomputed unless the level is special. Online types are
     * saved into the order's paid info, which locks hybrid mode on. Each type writes the same
     * trade and union record id fields, so the latest call's ids are the ones kept.
     */
    public void addPayType(String payType, BigDecimal payAmount, MemberInfoData member, long paidTradeId, long unionRecordId) {
        //paidDataMap首先存储支付金额和支付类型
        paidDataMap.put(payType,payAmount);
        //将支付信息和付款类型绑定
        for (PayModelData data : payModelDatas) {
            if(payModelDatas != null) {
                for (Map.Entry<String, BigDecimal> payModelData : paidDataMap.entrySet()) {
                    if (data.getPayType().equals(payModelData.getKey())) {
                        data.setPayAmount(payModelData.getValue());
                    }
                }
            }
        }
        //保存会员信息
        payMember = member;
        if(!isSpecialLevel){
            aboutPrice();
        }
        //保存会员支付信息
        if(payType.equals("member_wallet")){
            //member_wallet(会员钱包)
            if (isSpecialLevel && deductionPercentageAmount.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                checkout(null);
                return;
            }
            if (curPaidInfo == null) curPaidInfo = new PaidInfoData();
            checkBoxPay.setDisable(true);
            curPaidInfo.setMember(member);
            curPaidInfo.setWalletPaidAmount(payAmount);
            curPaidInfo.setPaidTradeId(paidTradeId);
            curPaidInfo.setUnionRecordId(unionRecordId);
            currOrderInfoDataList.get(0).setPaidInfo(JSON.toJSONString(curPaidInfo));
            db.getOrderInfoTable().update(currOrderInfoDataList.get(0));
            CateAppManager.getInstance().syncCurrentControl();
        }
        if(payType.equals("wx")){
            //wx(微信)
            if (curPaidInfo == null) curPaidInfo = new PaidInfoData();
            checkBoxPay.setDisable(true);
            curPaidInfo.setWxPaidAmount(payAmount);
            curPaidInfo.setPaidTradeId(paidTradeId);
            curPaidInfo.setUnionRecordId(unionRecordId);
            currOrderInfoDataList.get(0).setPaidInfo(JSON.toJSONString(curPaidInfo));
            db.getOrderInfoTable().update(currOrderInfoDataList.get(0));
            CateAppManager.getInstance().syncCurrentControl();
        }
        if(payType.equals("alipay") && cateSM.getCurSubbranchSettingData().getIsUseAlipay() == ApplicationConfig.IS_USE_ALIPAY_OPEN){
            //alipay(支付宝)需要判断交行类型中是否勾选支付宝才能支持支付宝
            if (curPaidInfo == null) curPaidInfo = new PaidInfoData();
            checkBoxPay.setDisable(true);
            curPaidInfo.setAliPaidAmount(payAmount);
            curPaidInfo.setPaidTradeId(paidTradeId);
            curPaidInfo.setUnionRecordId(unionRecordId);
            currOrderInfoDataList.get(0).setPaidInfo(JSON.toJSONString(curPaidInfo));
            db.getOrderInfoTable().update(currOrderInfoDataList.get(0));
            CateAppManager.getInstance().syncCurrentControl();
        }
        if(payType.equals("union_online")){
            //union_online(银联在线)
            if (curPaidInfo == null) curPaidInfo = new PaidInfoData();
            checkBoxPay.setDisable(true);
            curPaidInfo.setUnionPaidAmount(payAmount);
            curPaidInfo.setPaidTradeId(paidTradeId);
            curPaidInfo.setUnionRecordId(unionRecordId);
            currOrderInfoDataList.get(0).setPaidInfo(JSON.toJSONString(curPaidInfo));
            db.getOrderInfoTable().update(currOrderInfoDataList.get(0));
            CateAppManager.getInstance().syncCurrentControl();
        }
        // After an online payment with hybrid mode off, a special member's deduction is paid from
        // the wallet. When the balance is short, the box is ticked with its listener detached so
        // the recorded amounts are not cleared, then prices and selection are restored.
        if((payType.equals("wx") || (payType.equals("alipay") && cateSM.getCurSubbranchSettingData().getIsUseAlipay() == ApplicationConfig.IS_USE_ALIPAY_OPEN) || payType.equals("union_online"))
                && !checkBoxPay.isSelected() && payMember != null && isSpecialLevel && deductionPercentageAmount.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1){
            //wx Alipay union_pay 会员之前已经抵扣过了现金支付  这里剩余的抵扣部分按现金或会员钱包付款
            if(payMember.getRemainAmount().compareTo(deductionPercentageAmount) == -1){
                CateDialogHelper.showToastDialog(getDialog(),"当前会员余额不足",1);
                checkBoxPay.selectedProperty().removeListener(checkBoxPayListener);
                checkBoxPay.setSelected(true);
                aboutPrice();
                selectOLdPayModel();
                checkBoxPay.selectedProperty().addListener(checkBoxPayListener);
            }else{
                //显示剩余抵扣金额，点击确认后按照会员钱包支付剩余抵扣部分
                useWalletPay(payMember,deductionPercentageAmount,true, MXUtilsBigDecimal.BIG_DECIMAL_ZERO);
            }
        }else{
            selectOLdPayModel();
        }
    }


    //--------------------------------------按钮监听部分-------------------------------------start------------
    @FXML
    public void onClick(ActionEvent btn) {

        // Keypad handler. The new text is built from the field's current text, and writing it back
        // runs the text validator; for example "12.34" followed by "5" is rejected and the old
        // text is restored.
        keyboardValue = lfPayment.getTextField().getText().trim();

        Button button = ((Button) btn.getSource());
        StringBuilder sb = new StringBuilder(keyboardValue);
        // Checkout needs the "eat_checkout" permission on the current staff or through the
        // verification dialog.
        if (button == btnCheckout) {
            if(cateSM.getCurStaffAccountData().getPermissionList().contains("eat_checkout")){
                onCheckout();
            }else{
                CateDialogHelper.showToastDialog(getDialog(),"您没有该权限！",1);
                CateDialogHelper.showDialog(PermissionVerificationController.class,getDialog())
                        .initData("eatIn","eat_checkout",currOrderInfoDataList.get(0))
                        .setConfirmListener(new PermissionVerificationController.PermissionListener() {
                            @Override
                            public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData recordsData) {
                                if(staffAccountData.getPermissionList().contains("eat_checkout")){
                                    onCheckout();
                                }else{
                                    CateDialogHelper.showToastDialog(getDialog(),"您没有该权限！",1);
                                }
                            }
                        });
            }
        } else if (button == btnDel) {
            if (keyboardValue.length() > 0) {
                keyboardValue = keyboardValue.substring(0, keyboardValue.length() - 1);
            }
        } else if (button == btnPoint) {
            keyboardValue = sb.append(".").toString();
        } else if (button == btnFull) {
            // The full button fills the current method with what is still due: shouldAmount minus
            // havePaid and every other entry. For example 100.00 due with cash 30.00 entered fills
            // 70.00 when another method is current. Without hybrid mode it does nothing for online
            // methods.
            if(curPayModelData == null){
                CateDialogHelper.showToastDialog(getDialog(),"请选择一种支付方式",1);
                return;
            }
            /**
             * 满按钮非常用于混合支付，本质是为选中的付款方式的金额填入进去 【 应收金额 - 之前付款方式的金额总和 => 全填到这个付款方式里面】
             */
            if(!checkBoxPay.isSelected()){
                if(curPayModelData.getPayType().equals("wx") ||
                        (curPayModelData.getPayType().equals("alipay") && cateSM.getCurSubbranchSettingData().getIsUseAlipay() == ApplicationConfig.IS_USE_ALIPAY_OPEN) ||
                        curPayModelData.getPayType().equals("member_wallet") ||
                        curPayModelData.getPayType().equals("credit") ||
                        curPayModelData.getPayType().equals("union_online") ||
                        curPayModelData.getPayType().equals("free")
                        ){
                    return;
                }

            }

            BigDecimal otherPayAmount = havePaid;//先填充上已经付款的金额  ，这个主要针对快速完成订单，合并付款的时候出现的情况
            //循环之前付款方式的付款金额，并用应收金额减去之前的付款金额
            for(Map.Entry<String,BigDecimal> payData : paidDataMap.entrySet()){
                if(!payData.getKey().equals(curPayModelData.getPayType())){
                    otherPayAmount = otherPayAmount.add(payData.getValue());
                }
            }
            keyboardValue = shouldAmount.subtract(otherPayAmount).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? "0.00" : MXUtilsBigDecimal.bigDecimal2String_2(shouldAmount.subtract(otherPayAmount));

        } else {
            keyboardValue = sb.append(((Button) btn.getSource()).getText()).toString();
        }

        // Without hybrid mode, keypad input is not written for online methods, whose amount is
        // always the full payable.
        if (curPayModelData == null) return;
        //非现金/现金混合支付情况下点击键盘不影响修改键盘数字
        if(!checkBoxPay.isSelected() && (
                        ((curPayModelData.getPayType().equals("alipay")) && (cateSM.getCurSubbranchSettingData().getIsUseAlipay() == ApplicationConfig.IS_USE_ALIPAY_OPEN)) ||
                        curPayModelData.getPayType().equals("wx") ||
                        curPayModelData.getPayType().equals("member_wallet") ||
                        curPayModelData.getPayType().equals("credit") ||
                        curPayModelData.getPayType().equals("union_online") ||
                        curPayModelData.getPayType().equals("free")
                )
            ){
        }else {
            lfPayment.getTextField().setText(keyboardValue.trim());
        }
    }

    @MXLimitMethod(value = "点击过于频繁", interval = 3000, toast = 1, name = "dialog/pay_eat_checkout")
    private void onCheckout() {
        // A zero order with no refund and no items cannot be checked out, and an order with
        // nothing paid needs an amount in the field.
        if (shouldAmount.compareTo(MXUtilsBigDecimal.getBigDecimal("0.00")) == 0
                && shouldRefund.compareTo(MXUtilsBigDecimal.getBigDecimal("0.00")) == 0
                && count == 0) {
            CateDialogHelper.showToastDialog(getDialog(), "当前没有菜品或应付金额为0，不能结账！", 1);
        } else {
            if (allPayAmount.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0 && lfPayment.getTextField().getText().isEmpty()) {
                CateDialogHelper.showToastDialog(getDialog(), "请输入支付金额", 1);
            } else {
                goCheckout();
            }
        }
    }

    /**
     * Hybrid-mode pay button. It needs a current method and a positive field amount, then starts
     * that method's charge; combined cells use the mixed scan. Special levels with a deduction
     * below 100 percent cannot use the wallet or credit. Cash and other offline types do nothing
     * here.
     */
    @FXML
    public void onHybridPay(){
        if(!checkBoxPay.isSelected()) return;
        //当前付款方式不能为空
        if(curPayModelData == null) return;
        //当前付款方式的金额必须大于0
        if(MXUtilsBigDecimal.getBigDecimal(lfPayment.getTextField().getText().trim()).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) < 1) {
            CateDialogHelper.showToastDialog(getDialog(),"支付金额必须大于0!",1);
            return;
        }
        switch (curPayModelData.getPayType()) {
            case "alipay":
                if(curPayModelData.isCombine()) wxOrAlipay();
                else alipay();
                break;
            case "wx"://微信，先调转设备提供的扫码接口进行付款，再上传付款信息
                if(curPayModelData.isCombine()) wxOrAlipay();
                else wx();
                break;
            case "union_online":
                unionOnline();
                break;
            case "member_wallet":
                //判断是否为特殊会员，并在抵扣支付的时候不再支持钱包支付，快速完成支付即可
                if(payMember != null){
                    if(isSpecialLevel && deductionPercentage != 100){
                        //当前会员等级为现金抵扣优于折扣，并且抵扣比例不为100% 则不支持使用会员钱包支付
                        CateDialogHelper.showToastDialog(getDialog(),"当前会员等级不可使用会员钱包支付",1);
                        selectOLdPayModel();
                        return;
                    }
                }
                member();
                break;
            case "credit":
                if (payMember != null) {
                    if (isSpecialLevel && deductionPercentage != 100) {
                        //当前会员等级为现金抵扣优于折扣，并且抵扣比例不为100% 则不支持使用挂账支付
                        CateDialogHelper.showToastDialog(getDialog(), "当前会员等级暂不可用挂账功能", 1);
                        selectOLdPayModel();
                        return;
                    }
                }
                CateDialogHelper.showDialog(FindDebtorController.class, getDialog())
                        .initData(false)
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
                break;
            default:
                break;
        }
    }

    /**
     * Opening the cash box needs the "eat_open_cash_box" permission on the current staff or on a
     * verified staff account.
     */
    @FXML
    public void onOpenCashbox() {

        if(cateSM.getCurStaffAccountData().getPermissionList().contains("eat_open_cash_box")){
            openCashBox(cateSM.getCurStaffAccountData());
        }else{
            CateDialogHelper.showToastDialog(getDialog(),"您没有该权限",1);
            CateDialogHelper.showDialog(PermissionVerificationController.class,getDialog())
                    .initData("eatIn","eat_open_cash_box",currOrderInfoDataList.get(0))
                    .setConfirmListener(new PermissionVerificationController.PermissionListener() {
                        @Override
                        public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData recordsData) {
                            if(staffAccountData.getPermissionList().contains("eat_open_cash_box")){
                                openCashBox(staffAccountData);
                            }else{
                                CateDialogHelper.showToastDialog(getDialog(),"您没有该权限",1);
                            }
                        }
                    });
        }

    }

    /**
     * A staff account with a cash box password must enter it first; otherwise the box opens at
     * once.
     */
    private void openCashBox(StaffAccountData staffAccountData) {
        if(staffAccountData.getCashBoxPwd() !=null && !staffAccountData.getCashBoxPwd().isEmpty()){
            CateDialogHelper.showDialog(CashBoxPwdController.class).initData(staffAccountData,MixunTableData.FALSE).setCashBoxPwdListener(
                    () -> CateAppManager.getInstance().getCatePrinterManager().openCashBox());
        }else{
            CateAppManager.getInstance().getCatePrinterManager().openCashBox();
        }
    }

    /**
     * Special levels cannot set order discounts. On confirm the zero-amount privilege is reset, a
     * zero discount is replaced by 100 (no discount) with an error toast, the coupon is stored and
     * prices are recomputed.
     */
    @FXML
    public void onConponDiscount() {
            //当前会员等级不可使用优惠券折扣
            if(isSpecialLevel){
                CateDialogHelper.showToastDialog(getDialog(),"该会员等级不能设置优惠折扣",1);
            }else{
                CateDialogHelper.showDialog(CheckoutDiscountCouponController.class,getDialog())
                        .showCouponDiscount(couponPrivilege,curDiscount,currOrderInfoDataList.get(0))
                        .setCheckoutDiscountCouponControllerListener(new CheckoutDiscountCouponController.CheckoutDiscountCouponControllerListener() {
                            @Override
                            public void onConfirm(BigDecimal conponDiscount, BigDecimal discount) {
                                //通过discard（0-100 是折扣）计算折扣优惠总金额 ，将抹零设置为0，使用优惠券和折扣使用90，99的话，抹零为0。
                                maLingPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
                                curDiscount = discount;
                                if (curDiscount.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0) {
                                    curDiscount = MXUtilsBigDecimal.getBigDecimal("100");
                                    CateDialogHelper.showToastDialog(getDialog(),rb.getString("dialog_input_discount_error"), 2);
                                }
                                couponPrivilege = conponDiscount;
                                aboutPrice();
                            }
                        });
            }
    }

    /**
     * Removes the fraction of the current amount due: with shouldAmount 86.75 the privilege
     * becomes 0.75 and the amount 86.00. Pressing again reads 86.00, sets the privilege to 0.00
     * and brings back 86.75. Needs the "eat_order_zero" permission or a verified account.
     */
    @FXML
    public void onMoLing() {
        if(cateSM.getCurStaffAccountData().getPermissionList().contains("eat_order_zero")){
            maLingPrivilege = shouldAmount.remainder(MXUtilsBigDecimal.getBigDecimal("1"));
            aboutPrice();
        }else{
            CateDialogHelper.showToastDialog(getDialog(), MXUtilsResources.getDefaultResourceBundle().getString("dialog_moling_permission_denied"), 2);
            CateDialogHelper.showDialog(PermissionVerificationController.class,getDialog())
                    .initData("eatIn","eat_order_zero", currOrderInfoDataList.get(0))
                    .setConfirmListener(new PermissionVerificationController.PermissionListener() {
                        @Override
                        public void onConfirm(final StaffAccountData staffAccountData, final StaffAuthorizationRecordsData recordsData) {
                            if(staffAccountData.getPermissionList().contains("eat_order_zero")){
                                maLingPrivilege = shouldAmount.remainder(MXUtilsBigDecimal.getBigDecimal("1"));
                                aboutPrice();
                            }else{
                                CateDialogHelper.showToastDialog(getDialog(), rb.getString("dialog_moling_permission_denied"), 2);
                            }
                        }
                    });
        }

    }

    /**
     * Scans a card coupon code and asks the server for its details. Codes made only of digits are
     * sent as a coupon number, others as QR content. Special levels, a disconnected server and
     * codes containing CJK characters (typed through a Chinese input method) are refused.
     */
    @FXML
    public void onVerifyCoupon(){
        if(isSpecialLevel){
            CateDialogHelper.showToastDialog(getDialog(),"该会员等级不能核销卡券",1);
            return;
        }
        CateDialogHelper.showDialog(ScanCodeFindCardController.class, getDialog())
                .setScanSuccessLintener(new ScanCodeFindCardController.ScanLintener() {
                    @Override
                    public void onScanListener(String s, boolean success) {
                        if(s==null){
                            return;
                        }
                        //处理卡券
                        if(success){
                            if(CateAppManager.getInstance().getRestaurantWorker().isServerDisconnected()){
                                return;
                            }
                            if(isContainChinese(s)){
                                // 提示切换
                                Platform.runLater(()->
                                        CateDialogHelper.showWaringDialog(getDialog(),"由于扫码设备在中文输入法下无法扫码，请切换成英文输入法再进行扫码"));
                            }else {
                                HashMap<String, String> stringStringHashMap = new HashMap<>();
                                if (s.matches("[0-9]*")) {
                                    stringStringHashMap.put("couponNum", s);
                                } else {
                                    stringStringHashMap.put("couponQrcode", s);
                                }
                                MixunSocketMain.getInstance().getClient("server").getWorker().writeJsonData(
                                        new MixunSocketData()
                                                .setAction(SocketAction4Internet.ACTION_GET_CARD_INFO)
                                                .setData(stringStringHashMap)
                                );
                            }
                        }
                    }
                });
    }

    /**
     * True when the text holds at least one character in the CJK unified ideograph range.
     */
    private boolean isContainChinese(String str) {
        Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
        Matcher m = p.matcher(str);
        if (m.find()) {
            return true;
        }
        return false;
    }


    //获取现金卡券核销结果后 , 需计算金额
    public void initCardInfo(CardInfoData couponData, MemberInfoData memberData) {
        // A cash coupon with a product limit can be used only when the first order contains one of
        // the listed product ids; other coupons always can. The verify dialog gets shouldAmount
        // plus the card coupon already applied, so the coupon is judged against the amount before
        // card coupons.
        boolean canVerify = false;
        if (couponData.getCardType().equals("CASH")) {
            //查看卡券限制商品 (判断购物车中是否存在该商品)
            if (!couponData.getLimitProduct().isEmpty()) {
                List<Long> limitIdList = JSON.parseArray(couponData.getLimitProduct(), Long.class);
                for (OrderDetailData detailData : currOrderInfoDataList.get(0).getOrderDetailDatas()) {
                    //判断当前是否有相同商品
                    if (limitIdList.contains(detailData.getProductId())) {
                        canVerify = true;
                        break;
                    }
                }
            } else {//无限制商品
                canVerify = true;
            }
        } else {//非现金卡券 选择赠送商品
            canVerify = true;
        }
        if (canVerify) {
            CateDialogHelper.showDialog(VerifyCouponsController.class, getDialog())
                    .initData(currOrderInfoDataList.get(0).getModuleKey(),shouldAmount.add(cardCouponPrivilege), couponData, memberData, !currOrderInfoDataList.get(0).getCouponCardInfo().isEmpty(), null)
                    .setVerifyConfirmListener(new VerifyCouponsController.VerifyConfirmListener() {
                        @Override
                        public void onVerifyConfirm(BigDecimal couponAmount, BigDecimal discount, ProductData productData) {
                            //已核销 通知PC移动端发生减少公共优惠卷消息
                            HashMap<String, String> hashMap = new HashMap<>();
                            // The server is told the coupon was used, with its relation, order and
                            // member ids, before the order itself is updated.
                            hashMap.put("couponeRelationId", String.valueOf(couponData.getCouponRelationId()));
                            hashMap.put("orderId", String.valueOf(currOrderInfoDataList.get(0).getId()));
                            hashMap.put("memberId", String.valueOf(couponData.getMemberId()));
                            MixunSocketMain.getInstance().getClient("server").getWorker().
                                    writeJsonData(new MixunSocketData().setData(hashMap).setAction(SocketAction4Internet.ACTION_VERIFY_CARD));
                            // The order's card coupon JSON is extended; a missing value starts a
                            // new CouponsData.
                            CouponsData couponsData = JSON.parseObject(currOrderInfoDataList.get(0).getCouponCardInfo(), CouponsData.class);
                            if (couponsData == null) {
                                couponsData = new CouponsData();
                            }
                            // A cash amount or a discount added by a coupon resets the zero-amount
                            // privilege, since the due amount changes.
                            if (couponAmount != null) {
                                maLingPrivilege=MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
                                couponsData.getCouponList().add(couponAmount);
                                currOrderInfoDataList.get(0).setCouponCardInfo(JSON.toJSONString(couponsData));
                                cardCouponPrivilege = cardCouponPrivilege.add(couponAmount);
                                aboutPrice();
                            }
                            if (discount != null) {
                                maLingPrivilege=MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
                                couponsData.getDiscountList().add(discount);
                                currOrderInfoDataList.get(0).setCouponCardInfo(JSON.toJSONString(couponsData));
                                aboutPrice();
                            }
                            // A gift product gets a detail row built through the dialog matching
                            // its price type; the dialog paths add the row only when confirmed.
                            if (productData != null) {
                                couponsData.getGiftIdList().add(productData.getId());
                                if(productData.getType()==ApplicationConfig.PRODUCT_TYPE_TEMP_PRICE){
                                    CateDialogHelper.showDialog(InputProductTimePriceController.class,getDialog())
                                            .setProduct(productData,"eatIn")
                                            .setConfirmListener(new InputProductTimePriceController.ConfirmListener() {
                                                @Override
                                                public void onConfirm(OrderDetailData orderDetailData) {
                                                    afterCreateOrderDetail(orderDetailData,productData);
                                                }
                                            });
                                }else if(productData.getType()==ApplicationConfig.PRODUCT_TYPE_WEIGHT_PRICE){
                                    CateDialogHelper.showDialog(InputWeighInfoController.class,getDialog())
                                            .setProduct(productData,"eatIn")
                                            .setConfirmListener(new InputWeighInfoController.ConfirmListener() {
                                                @Override
                                                public void onConfirm(OrderDetailData orderDetailData) {
                                                    afterCreateOrderDetail(orderDetailData,productData);
                                                }
                                            });
                                }else if(productData.getType()==ApplicationConfig.PRODUCT_TYPE_WEIGHT_PRE){
                                    CateDialogHelper.showDialog(InputWeighPreController.class,getDialog())
                                            .setProduct(productData,"eatIn")
                                            .setWeighPreConfirmListener(new InputWeighPreController.WeighPreConfirmListener() {
                                                @Override
                                                public void onConfirm(OrderDetailData detailData) {
                                                    afterCreateOrderDetail(detailData,productData);
                                                }
                                            });
                                }else {
                                    OrderDetailData giveOrderDetailData=CateAppManager.getInstance().getRestaurantWorker().createOrderDetailDataByProduct(productData,"eatIn",1);
                                    if (giveOrderDetailData.getIsPackage() == MixunTableData.TRUE) {
                                        CateDialogHelper.showDialog(PackageManageController.class,getDialog()).setPackageManageListener(new PackageManageController.PackageManageListener() {
                                            @Override
                                            public void onConfrim() {
                                                // 添加套餐或者商品
                                                afterCreateOrderDetail(giveOrderDetailData, productData);

                                            }
                                        }).setProductDetails(giveOrderDetailData, true);

                                    } else {
                                        afterCreateOrderDetail(giveOrderDetailData,productData);
                                    }
                                }
                                // The gift id is saved to the JSON right away, before any price
                                // dialog above is confirmed.
                                currOrderInfoDataList.get(0).setCouponCardInfo(JSON.toJSONString(couponsData));

                            }
                            db.getOrderInfoTable().updateNotUpload(currOrderInfoDataList.get(0));
                            CateAppManager.getInstance().syncCurrentControl();
                        }

                        // Makes a gift row free by setting its coupon to its full amount, with
                        // discount factor 1 and coupon type 2. It is saved and added to the first
                        // order, the view reloads, and the row prints when online method is 1.
                        private BigDecimal afterCreateOrderDetail(OrderDetailData giveOrderDetailData,ProductData productData){
                            giveOrderDetailData.setBaseDiscount(MXUtilsBigDecimal.getBigDecimal("1"));
                            giveOrderDetailData.setBaseCoupon(giveOrderDetailData.getAmountWithoutPrivilege());
                            giveOrderDetailData.setCouponType(2);
                            giveOrderDetailData.setPrintCount(1);
                            giveOrderDetailData.setOrderId(currOrderInfoDataList.get(0).getId());
                            db.getOrderDetailTable().addData(giveOrderDetailData);
                            currOrderInfoDataList.get(0).getOrderDetailDatas().add(giveOrderDetailData);
                            showData();//刷新页面
                            //打印
                            if(cateSM.getCurSubbranchSettingData().getOnlineMethod()==1) {
                                CateAppManager.getInstance().getCatePrinterManager().printOrder(currOrderInfoDataList.get(0), giveOrderDetailData, true);
                            }
                            return giveOrderDetailData.getBaseCoupon();
                        }
                    });
        } else {
            CateDialogHelper.showToastDialog(getDialog(), "当前订单菜品不满足使用现金券的条件", 2);
        }

    }



    /**
     * A null result keeps the old remark; the remark reaches the first order only when a checkout
     * is built.
     */
    @FXML
    public void onRemark(){
        CateDialogHelper.showDialog(RemarkController.class,getDialog())
                .setRemark(remark)
                .setRemarkListener(new RemarkController.RemarkListener() {
                    @Override
                    public void onConfirm(String newRemark) {
                        if(newRemark!=null){
                            remark=newRemark;
                        }
                    }
                });
    }

    /**
     * Pre-checkout is allowed only for eatIn orders without a trade id, and needs "eat_pre_order"
     * either on the staff or through verification.
     */
    @FXML
    public void onPreCheckout(){
        // 堂食可预结账

        if(!currOrderInfoDataList.get(0).getModuleKey().equals("eatIn")){
            CateDialogHelper.showToastDialog(getDialog(),"该订单不能进行预结账！",1);
            return;
        }
        if(currOrderInfoDataList.get(0).getTradeId()!=0){
            CateDialogHelper.showToastDialog(getDialog(),"该订单不能进行预结账！",1);
            return;
        }
        if (isContains(cateSM.getCurStaffAccountData().getPermissionList(), "eat_pre_order")) {
            preCheckout();

        }else {
            CateDialogHelper.showToastDialog(getDialog(), "您没有该权限！", 1);
            CateDialogHelper.showDialog(PermissionVerificationController.class,getDialog())
                    .initData("eatIn", "eat_pre_order", currOrderInfoDataList.get(0))
                    .setConfirmListener(new PermissionVerificationController.PermissionListener() {
                        @Override
                        public void onConfirm(StaffAccountData accountData, StaffAuthorizationRecordsData authorizationRecordsData) {
                            if (isContains(accountData.getPermissionList(), "eat_pre_order")) {
                                preCheckout();
                            }else {
                                CateDialogHelper.showToastDialog(getDialog(), "您没有该权限！", 1);
                            }
                        }
                    });
        }
    }

    /**
     * Splits the comma-separated list and compares each name exactly, so "a,eat_pre_order" matches
     * and "eat_pre_order_x" does not.
     */
    private boolean isContains(String permissionList, String belongToPermission) {
        String[] list = permissionList.split(",");
        for (String s : list) {
            if (s.equals(belongToPermission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * On confirm the table is flagged as pre-checked-out, the order discount, coupon and zero
     * amount are stored on the first order (showData reapplies them next time), the bill prints
     * from a copy of the list, and the table row is saved. The dialog closes unless the config
     * switch keeps it open.
     */
    protected void preCheckout() {
        CateDialogHelper.showDialog(PreCheckOutConfirmController.class,getDialog())
                .setPreCheckOutConfirmListener(new PreCheckOutConfirmController.PreCheckOutConfirmListener() {
                    @Override
                    public void onListening() {
                        // 可以预结账
                        if(currOrderInfoDataList!=null){
                            // 准备打印数据
                            if (currOrderInfoDataList.get(0).getTableId() != 0) {
                                cateSM.getSubbranchTableDataMap().get(currOrderInfoDataList.get(0).getTableId()).setHasPreCheckout(MixunTableData.TRUE);
                            }
                            currOrderInfoDataList.get(0).setCheckoutCoupon(MXUtilsBigDecimal.bigDecimal2String_2(couponPrivilege));
                            currOrderInfoDataList.get(0).setCheckoutDiscount(MXUtilsBigDecimal.bigDecimal2String_2(curDiscount));
                            // An empty string is stored when there is no zero amount, so showData
                            // skips it on the next load.
                            currOrderInfoDataList.get(0).setCheckoutZeroAmount(maLingPrivilege.equals(MXUtilsBigDecimal.BIG_DECIMAL_ZERO)? "" : MXUtilsBigDecimal.bigDecimal2String_2(maLingPrivilege));
                            ArrayList<OrderInfoData> orderInfoPrintList = (ArrayList<OrderInfoData>) currOrderInfoDataList.clone();
                            CateAppManager.getInstance().getCatePrinterManager().printPreCheckout(orderInfoPrintList, allAmount, couponPrivilege.add(cardCouponPrivilege), discountPrivilege, maLingPrivilege.add(roundAmount),shouldAmount,
                                    MXUtilsBigDecimal.bigDecimal2String_2(curDiscount.multiply(curMemberDiscount).multiply(curCardDiscount).setScale(0, BigDecimal.ROUND_HALF_UP)),MXUtilsBigDecimal.bigDecimal2String_2(curDiscount),couponPrivilege,serverAmount,"");

                            // 更新数据
                            cateSM.setNeedRefresh(true);
                            if (currOrderInfoDataList.get(0).getTableId() != 0) {
                                CateAppManager.getInstance().getCateTableManager().getSubbranchTableTable().update(cateSM.getSubbranchTableDataMap().get(currOrderInfoDataList.get(0).getTableId()));
                            }
                            //判断是否回到主页
                            if (!CateXmlConfig.getUserConfig().getBoolean("switch_pre_checkout_go_2_main", false)) {
                                onClose();
                            }
                        }

                    }
                });
    }

    /**
     * Attaches a member chosen in the dialog. Afterwards, in hybrid mode with an online, wallet or
     * credit method current, the field is capped at what is still due, because the member's
     * discount may have lowered it.
     */
    @FXML
    public void onMember() {
        CateDialogHelper.showDialog(CheckoutMemberController.class, getDialog()).initMemberInfo(payMember, false)
                .setCheckoutMemberListener(new CheckoutMemberController.CheckoutMemberListener() {
                    @Override
                    public void onConfirm(MemberInfoData memberInfoData) {
                        maLingPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
                        initMemberData(memberInfoData, true);
                        if (checkBoxPay.isSelected() && (curPayModelData.getPayType().equals("wx") || cateSM.getCurSubbranchSettingData().getIsUseAlipay() == ApplicationConfig.IS_USE_ALIPAY_OPEN && curPayModelData.getPayType().equals("alipay") || curPayModelData.getPayType().equals("member_wallet") || curPayModelData.getPayType().equals("credit"))) {
                            BigDecimal maxAmount = shouldAmount.subtract(allPayAmount).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? MXUtilsBigDecimal.BIG_DECIMAL_ZERO : shouldAmount.subtract(allPayAmount).setScale(2, BigDecimal.ROUND_HALF_UP);
                            if (MXUtilsBigDecimal.getBigDecimal(lfPayment.getTextField().getText().trim()).compareTo(maxAmount) == 1) {
                                lfPayment.getTextField().setText(MXUtilsBigDecimal.bigDecimal2String_2(maxAmount));
                            }
                        }
                    }
                });
    }

    /**
     * Set by the opener; onClose calls it after the dialog closes.
     */
    public void setPayEatCheckoutListener(PayEatCheckoutListener listener) {
        this.listener = listener;
    }

    /**
     * Applies a member's level: level name and deduction percentage clamped to 1..100 (0 becomes
     * 1, 150 becomes 100). A special level clears order discounts, coupons and member and card
     * rates; other levels reset the deduction to 100. A missing level leaves the defaults, and
     * every path reprices at the end.
     */
    public void specialMemberLevel(MemberInfoData memberInfoData) {
        memberLevelName = "";
        isSpecialLevel = false;
        deductionPercentage = 100;
        if (memberInfoData != null) {
            MemberLevelData memberLevelData = db.getMemberLevelTable().findDataById(memberInfoData.getMemberLevelId());
            if (memberLevelData != null) {
                memberLevelName = memberLevelData.getLevelName();
                isSpecialLevel =true;

                deductionPercentage = memberLevelData.getDeductionPercentage();
                //抵扣比例限定在1%到100%之间
                if (deductionPercentage < 1) {
                    deductionPercentage = 1;
                }
                if (deductionPercentage > 100) {
                    deductionPercentage = 100;
                }
                if (memberLevelData.getSpecialLevel() == MixunTableData.TRUE){
                    isSpecialLevel = true;
                } else {
                    isSpecialLevel = false;
                }
                if (isSpecialLevel){
                    curDiscount = MXUtilsBigDecimal.getBigDecimal("100");
                    couponPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
                    curMemberDiscount = MXUtilsBigDecimal.getBigDecimal("1");
                    curCardDiscount = MXUtilsBigDecimal.getBigDecimal("1");
                    currOrderInfoDataList.get(0).setCouponsData(null);
                    currOrderInfoDataList.get(0).getUsedCouponIdList().clear();
                    currOrderInfoDataList.get(0).getCouponOrderDetailDatas().clear();
                } else {
                    deductionPercentage = 100;
                }
            }
        }
        aboutPrice();
    }

    /**
     * Clearing the selection makes initPayModel pick a fresh default the next time the dialog
     * shows.
     */
    @Override
    public void onHide() {
        curPayModelData = null;
        curPayModelDataTemp = null;
        super.onHide();
    }
	
	
    // 支付方式点击处理
    private void onPayItemClick(MouseEvent event) {

        // Cell click handler. Disabled cells are ignored, and the previous method becomes the
        // restore target. In hybrid mode a conflicting method is rejected and the previous one, or
        // the first method if it also conflicts, is reselected with its amount. Otherwise the
        // field is prepared, non-hybrid entries are cleared, and the method's own flow starts.
        CheckoutDialogPaymentController controller = (CheckoutDialogPaymentController) ((Node) (event.getSource())).getUserData();
        if (controller.getData().isDisable()) {
            return;
        }

        if (curPayModelData != null) {
            curPayModelData.setSelected(false);
            curPayModelDataTemp = curPayModelData;
        }
        curPayModelData = controller.getData();
        curPayModelData.setSelected(true);
        payFlowCellManager.refresh();

        // 混合支付点击时，需要恢复倒数第二次点击时金额输入框的值
        if (curPayModelData != null) {
            lbPaymentName.setText(String.format("%s：", curPayModelData.getPayName()));
        }
        // The conflict rules come from isNotAdaptHybridPay; the return leaves every recorded
        // amount unchanged.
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
                if (paidDataMap.containsKey(curPayModelData.getPayType())) {
                    lfPayment.getTextField().setText(paidDataMap.get(curPayModelData.getPayType()).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0 ? "" : MXUtilsBigDecimal.bigDecimal2String_2(paidDataMap.get(curPayModelData.getPayType())));
                    lfPayment.getTextField().selectEnd();
                } else {
                    lfPayment.getTextField().clear();
                }
            }
            return;
        }
        if (paidDataMap.containsKey(curPayModelData.getPayType())) {
            lfPayment.getTextField().setText(paidDataMap.get(curPayModelData.getPayType()).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0 ? "" : MXUtilsBigDecimal.bigDecimal2String_2(paidDataMap.get(curPayModelData.getPayType())));
        } else {
            lfPayment.getTextField().clear();
        }
        lfPayment.getTextField().requestFocus();
        lfPayment.getTextField().selectEnd();
        lfPayment.getTextField().setEditable(true);

        // Without hybrid mode this clears the map and the field text just set above, so a
        // single-method payment starts empty.
        isHybridPay(checkBoxPay.isSelected());

        this.btnScan.setManaged(true);
        this.btnScan.setVisible(true);
        this.btnScan.getStyleClass().removeAll("button-credit", "button-scan", "button-payment");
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
        switch (curPayModelData.getPayType()) {
            case "wx"://微信
                // wx needs a positive payable and, on a union POS, a configured port. In hybrid
                // mode selecting it only reprices, and the charge starts from the pay button;
                // otherwise the scan starts at once.
                if (shouldAmount.subtract(havePaid).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) < 1) {
                    CateDialogHelper.showToastDialog(getDialog(), "应付金额为零，不能使用微信支付", 1);
                    selectOLdPayModel();
                    return;
                }
                if (cateSM.isUnionPos() && CateXmlConfig.getUserConfig().getString("union_type_kuai_qian_com", "").isEmpty()) {
                    CateDialogHelper.showToastDialog(getDialog(), "请先往堂食设置端口再进行线上支付!", 2);
                    selectOLdPayModel();
                    return;
                }
                if (checkBoxPay.isSelected()) {
                    aboutPrice();
                    return;
                } else {
                    if (curPayModelData.isCombine()) {
                        wxOrAlipay();
                    } else {
                        wx();
                    }
                }
                break;
            case "alipay"://支付宝
                // 未启用支付宝线上支付时只填入金额
                if (cateSM.getCurSubbranchSettingData().getIsUseAlipay() == ApplicationConfig.IS_USE_ALIPAY_CLOSE) {
                    lfPayment.getTextField().setText(getCurPayAmount(curPayModelData));
                    if (!paidDataMap.containsKey(curPayModelData.getPayType()) && !lfPayment.getTextField().getText().trim().isEmpty() && MXUtilsBigDecimal.getBigDecimal(lfPayment.getTextField().getText().trim()).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                        paidDataMap.put(curPayModelData.getPayType(), curPayModelData.getPayAmount());
                    }
                    return;
                }

                if (shouldAmount.subtract(havePaid).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) < 1) {
                    CateDialogHelper.showToastDialog(getDialog(), "应付金额为零，不能支付宝支付", 1);
                    selectOLdPayModel();
                    return;
                }
                if (cateSM.isUnionPos() && CateXmlConfig.getUserConfig().getString("union_type_kuai_qian_com", "").isEmpty()) {
                    CateDialogHelper.showToastDialog(getDialog(), "请先往堂食设置端口再进行线上支付!", 2);
                    selectOLdPayModel();
                    return;
                }
                if (checkBoxPay.isSelected()) {
                    aboutPrice();
                    return;
                } else {
                    if (curPayModelData.isCombine()) {
                        wxOrAlipay();
                    } else {
                        alipay();
                    }
                }
                break;
            // Special levels with a deduction below 100 percent cannot use the wallet, and a zero
            // payable is refused.
            case "member_wallet"://会员余额
                if (payMember != null && isSpecialLevel && deductionPercentage != 100){
                    CateDialogHelper.showToastDialog(getDialog(), "当前会员等级不可使用会员钱包支付", 1);
                    selectOLdPayModel();
                    return;
                }
                if (shouldAmount.subtract(havePaid).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                    if (checkBoxPay.isSelected()) {
                        aboutPrice();
                        return;
                    } else {
                        member();
                    }
                } else {
                    CateDialogHelper.showToastDialog(getDialog(), "应付金额为零，不能使用会员钱包支付", 1);
                    selectOLdPayModel();
                }
                break;
            // Credit needs a positive payable, items, a non-restricted level and "eat_credit_pay".
            // Without hybrid mode the debtor dialog opens at once, and its cancel restores the
            // previous method.
            case "credit"://挂账
                //规定挂账金额为0时不允许进入挂账
                if (shouldAmount.subtract(havePaid).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) < 1) {
                    CateDialogHelper.showToastDialog(getDialog(), "应付金额为零，不能使用挂账", 1);
                    selectOLdPayModel();
                    return;
                }
                if (shouldAmount.compareTo(MXUtilsBigDecimal.getBigDecimal("0.00")) == 0 && shouldRefund.compareTo(MXUtilsBigDecimal.getBigDecimal("0.00")) == 0 && count == 0) {
                    CateDialogHelper.showToastDialog(getDialog(), "当前订单没有菜品，不能挂账", 1);
                    selectOLdPayModel();
                    return;
                }

                if (payMember != null && isSpecialLevel && deductionPercentage != 100){
                    CateDialogHelper.showToastDialog(getDialog(), "当前会员等级暂不可用挂账功能", 1);
                    selectOLdPayModel();
                    return;
                }
                // 挂账权限控制
                if (cateSM.getCurStaffAccountData().getPermissionList().contains("eat_credit_pay")) {
                    if (checkBoxPay.isSelected()) {
                        aboutPrice();
                        return;
                    } else {
                        aboutPrice();
                        CateDialogHelper.showDialog(FindDebtorController.class, getDialog()).initData(false).setConfirmListener(new FindDebtorController.ConfirmListener() {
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
                    CateDialogHelper.showToastDialog(getDialog(), "您没有该权限", 1);
                    CateDialogHelper.showDialog(PermissionVerificationController.class, getDialog())
                            .initData("eatIn", "eat_credit_pay", currOrderInfoDataList.get(0)).setConfirmListener(new PermissionVerificationController.PermissionListener() {
                        @Override
                        public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData staffAuthorizationRecordsData) {
                            if (staffAccountData.getPermissionList().contains("eat_credit_pay")) {
                                if (checkBoxPay.isSelected()) {
                                    aboutPrice();
                                    return;
                                } else {
                                    aboutPrice();
                                    CateDialogHelper.showDialog(FindDebtorController.class, getDialog()).initData(false).setConfirmListener(new FindDebtorController.ConfirmListener() {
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
                                CateDialogHelper.showToastDialog(getDialog(), "您没有该权限", 1);
                            }
                        }
                    });
                    //如挂账被点击者取消
                    MXController.getController(PermissionVerificationController.class).setCancelListener(new PermissionVerificationController.PermissionCancelListener() {
                        @Override
                        public void onCancel() {
                            selectOLdPayModel();
                        }
                    });
                }
                break;
            case "union_online"://银联在线
                if (shouldAmount.subtract(havePaid).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) < 1) {
                    CateDialogHelper.showToastDialog(getDialog(), "应付金额为零，不能支付宝支付", 1);
                    selectOLdPayModel();
                    return;
                }
                if (checkBoxPay.isSelected()) {
                    aboutPrice();
                    return;
                } else {
                    unionOnline();
                }
                break;
            // A free order is refused once any amount is entered; the previous method is restored
            // first, and the warning depends on whether an online type was used. Freeing needs
            // "eat_order_free" or verification.
            case "free":
                if (paidDataMap.size() > 0) {
                    selectOLdPayModel();
                    if (paidDataMap.get("wx") != null || paidDataMap.get("member_wallet") != null || paidDataMap.get("credit") != null
                            || (cateSM.getCurSubbranchSettingData().getIsUseAlipay() == ApplicationConfig.IS_USE_ALIPAY_OPEN && paidDataMap.get("alipay") != null) || paidDataMap.get("union_online") != null) {
                        CateDialogHelper.showWaringDialog("您已经选择了其他的线上支付方式，不可用免单!");
                        return;
                    } else {
                        CateDialogHelper.showWaringDialog("您已经使用了其他的支付方式，请进行消除再进行免单!");
                        return;
                    }
                }
                //免单权限控制
                if (cateSM.getCurStaffAccountData().getPermissionList().contains("eat_order_free")) {
                    free();
                } else {
                    CateDialogHelper.showToastDialog(getDialog(), "您没有该权限", 1);
                    CateDialogHelper.showDialog(PermissionVerificationController.class, getDialog())
                            .initData("eatIn", "eat_order_free", currOrderInfoDataList.get(0)).setConfirmListener(new PermissionVerificationController.PermissionListener() {
                        @Override
                        public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData staffAuthorizationRecordsData) {
                            if (staffAccountData.getPermissionList().contains("eat_order_free")) {
                                free();
                            } else {
                                selectOLdPayModel();
                                CateDialogHelper.showToastDialog(getDialog(), "您没有该权限", 1);
                            }
                        }
                    });
                    MXController.getController(PermissionVerificationController.class).setCancelListener(new PermissionVerificationController.PermissionCancelListener() {
                        @Override
                        public void onCancel() {
                            selectOLdPayModel();
                        }
                    });
                }
                break;
            // Cash, union and other offline types only reprice.
            default:
                aboutPrice();
                break;
        }
    }

    /**
     * 支付金额编辑框的文本改变监听事件
     *
     * @param oldValue   旧的文本
     * @param newValue   新的文本
     */
    private void onPaymentTextChanged(ObservableValue<? extends String> observable, String oldValue, String newValue) {
        // Rejects a full-width minus, a lone point, anything other than digits with up to two
        // decimals, and values above 1000000 by restoring the old text. For example "12.345" and
        // "1000000.01" are rejected, while "1000000" is accepted.
        try {
            if (newValue != null) {
                if (newValue.equals("－") || newValue.equals(".") || !newValue.matches("\\d*([.]\\d{0,2})?$")
                        || MXUtilsBigDecimal.getBigDecimal(newValue).compareTo(MXUtilsBigDecimal.getBigDecimal("1000000")) == 1) {
                    if (oldValue != null)
                        lfPayment.getTextField().setText(oldValue);
                } else {
                    if (curPayModelData == null)
                        return;

                    // 勾选时，输入金额不能超过除其他支付方式外的剩余应付金额
                    if (checkBoxPay.isSelected()) {
                        BigDecimal addAmount = MXUtilsBigDecimal.getBigDecimal(newValue);
                        if (addAmount.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                            BigDecimal allPayAmountTemp = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
                            for (Map.Entry<String, BigDecimal> paidType : paidDataMap.entrySet()) {
                                if (!paidType.getKey().equals(curPayModelData.getPayType())) {
                                    allPayAmountTemp = allPayAmountTemp.add(paidType.getValue());
                                }
                            }

                            BigDecimal maxAmount = shouldAmount.subtract(allPayAmountTemp);
                            maxAmount = maxAmount.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? MXUtilsBigDecimal.BIG_DECIMAL_ZERO : maxAmount;
                            if (addAmount.compareTo(maxAmount) == 1) {
                                lfPayment.getTextField().setText(MXUtilsBigDecimal.bigDecimal2String_2(maxAmount));
                                return;
                            }
                        }
                    }

                    // 第三方支付
                    if (checkBoxPay.isSelected() && (curPayModelData.getPayType().equals("wx") || (cateSM.getCurSubbranchSettingData().getIsUseAlipay() == ApplicationConfig.IS_USE_ALIPAY_OPEN) && curPayModelData.getPayType().equals("alipay")
                            || curPayModelData.getPayType().equals("member_wallet") || curPayModelData.getPayType().equals("credit") || curPayModelData.getPayType().equals("union_online"))) {
                        // Online amounts in hybrid mode are capped at shouldAmount minus total
                        // paid and are not stored; addPayType records them once the payment
                        // succeeds.
                        BigDecimal maxAmount = shouldAmount.subtract(allPayAmount).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? MXUtilsBigDecimal.BIG_DECIMAL_ZERO : shouldAmount.subtract(allPayAmount).setScale(2, BigDecimal.ROUND_HALF_UP);
                        if (MXUtilsBigDecimal.getBigDecimal(newValue).compareTo(maxAmount) == 1) {
                            lfPayment.getTextField().setText(MXUtilsBigDecimal.bigDecimal2String_2(maxAmount));
                        }
                        return;
                        // 其他支付方式直接将金额插入集合
                    } else if (curPayModelData.getPayType().equals("wx") || (cateSM.getCurSubbranchSettingData().getIsUseAlipay() == ApplicationConfig.IS_USE_ALIPAY_OPEN) && curPayModelData.getPayType().equals("alipay")
                            || curPayModelData.getPayType().equals("member_wallet") || curPayModelData.getPayType().equals("credit") || curPayModelData.getPayType().equals("union_online")
                            || curPayModelData.getPayType().equals("free")) {
                        // Without hybrid mode online methods always charge the full payable, so
                        // typed text is discarded.
                        lfPayment.getTextField().setText("");
                        return;
                    } else {
                        //处理应退金额小于0时，不能输入为正数的问题
                        if (shouldRefund.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1) {
                            if (MXUtilsBigDecimal.getBigDecimal(newValue).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1)
                                lfPayment.getTextField().setText(MXUtilsBigDecimal.bigDecimal2String_2(MXUtilsBigDecimal.BIG_DECIMAL_ZERO));
                        }

                        // Positive amounts are stored for the method and the map; zero removes the
                        // entry so it no longer counts toward the total paid.
                        curPayModelData.setPayAmount(MXUtilsBigDecimal.getBigDecimal(lfPayment.getTextField().getText().trim()));
                        if (curPayModelData.getPayAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1)
                            paidDataMap.put(curPayModelData.getPayType(), curPayModelData.getPayAmount());
                        else
                            paidDataMap.remove(curPayModelData.getPayType());
                    }

                    // 改变订单信息显示数据
                    aboutPrice();

                    payFlowCellManager.refresh();
                }
            }
        } catch (Exception e) {
            // Exceptions, such as a parse failure, are printed and swallowed so the listener keeps
            // running.
            e.printStackTrace();
        }
    }

    /**
     * 支付方式选择框的勾选状态改变监听事件
     *
     * @param oldValue   旧的勾选状态
     * @param newValue   新的勾选状态
     */
    private void onCheckBoxPayChanged(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
        // Any change of the hybrid box, including one made from code, resets the zero-amount
        // privilege, clears every entry, resets which methods are enabled and restores a method
        // selection.
        maLingPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        clearPaymentDatas();
        aboutPaymentStatus(isRecheckout, false, newValue);
        selectOLdPayModel();
    }

    //--------------------------------------按钮监听部分-------------------------------------end------------
}
