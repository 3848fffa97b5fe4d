package io.ixdenor.pc.cashdesk.controller.dialog;

import static com.drasatro.frame.utils.MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
import static com.drasatro.frame.utils.MXUtilsBigDecimal.bigDecimal2String_2;
import static com.drasatro.frame.utils.MXUtilsBigDecimal.getBigDecimal;

import com.alibaba.fastjson.JSON;
import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.cell.MXPaneCellManager;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.javafx.observer.MXDataObserverFx;
import com.drasatro.javafx.view.dialog.MXDialogController;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.core.MixunSocketData;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.PageController;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.data.PaidInfoData;
import io.ixdenor.pc.cashdesk.model.data.server.ActionQueryMemberExactly;
import io.ixdenor.pc.cashdesk.model.table.CouponsData;
import io.ixdenor.pc.cashdesk.model.table.CreditUserData;
import io.ixdenor.pc.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.cashdesk.model.table.PayModelData;
import io.ixdenor.pc.cashdesk.model.table.UnionRecordData;
import io.ixdenor.pc.cashdesk.utils.CateXmlConfig;
import io.ixdenor.pc.cashdesk.view.TextFieldDecimalImagePane;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.ResourceBundle;
import javafx.beans.value.ChangeListener;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;

/**
 * 结账的全部逻辑 （支付方式的显示，不下单或者不做任何东西的微信支付宝等其他支付都走着个页面）
 *
 */
public class PayEatCheckoutController extends MXDialogController {
    //region 变量设置
    public static String PANE_NAME = "dialog/pay_eat_checkout";
    CateSerializableManager cateSM;
    private ResourceBundle rb;
    private CateDatabaseManager db;

    @FXML
    Button btnScan;

    //region 支付的控件
    @FXML
    private FlowPane flowPanePayment;
    private MXPaneCellManager<PayModelData> payFlowCellManager;
    private PageController payPageController;

    @FXML
    Button btnPaymodelUp, btnPaymodelDown;
    private int MAX_NUM = 8;
    private ArrayList<PayModelData> payModelDatas;
    private PayModelData curPayModelData = null;//现在选择的支付方式
    private PayModelData curPayModelDataTemp = null;//临时存放当前支付方式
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
    private BigDecimal orderDiscountBaseAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;//原单中能够做会员折扣的金额

    /**
     * curDiscount is a percentage where 100 means no whole-order discount. curMemberDiscount and
     * curCardDiscount below start at 1 and are reset to 1 on each refresh.
     */
    private BigDecimal curDiscount = getBigDecimal("100"), discountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO, couponPrivilege = BIG_DECIMAL_ZERO, maLingPrivilege = BIG_DECIMAL_ZERO;//当前折扣 和折扣差价 优惠普通优惠券 抹零
    private BigDecimal roundAmount = BIG_DECIMAL_ZERO;//四舍五入部分
    private BigDecimal shouldAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;//(原价-一系列优惠)得出支付金额
    private BigDecimal changeAmount = BIG_DECIMAL_ZERO;//找零
    private BigDecimal allPayAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;//所有钱型支付的总和

    private BigDecimal serverAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;//服务费

    private BigDecimal memberDiscountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;//会员折扣
    private BigDecimal cardDiscountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;//会员卡折扣
    private BigDecimal cardCouponPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;//会员卡优惠券

    private BigDecimal curMemberDiscount = MXUtilsBigDecimal.getBigDecimal("1"), curCardDiscount = MXUtilsBigDecimal.getBigDecimal("1");//会员和会员卡 当前折扣

    private BigDecimal productDiscountAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;//商品折扣
    private BigDecimal productCouponAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;//商品优惠

    private BigDecimal havePaid = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;//餐桌已经支付的总金额，仅在复核结账的时候用
    private BigDecimal shouldRefund = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;//应退金额

    private String remark = "";//备注信息

    private CreditUserData curCreditUser;//当前挂账用户

    private PaidInfoData curPaidInfo;//暂存着一个单的支付情况

    private MemberInfoData payMember;//支付会员

    private boolean isRecheckout = false;//是否是复核结账
    ArrayList<OrderInfoData> currOrderInfoDataList;
    private int count = 0;//总数
    private int peopleCount = 0;//总人数
    //endregion
    @FXML
    private Button btnPoint,btnDel,btnFull,btnCheckout;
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

    public interface PayEatCheckoutListener
    {
        void onRefresh();
    }

    //region 特殊等级
    private boolean isSpecialLevel = false;
    private int deductionPercentage = 100;
    private String memberLevelName = "";
    //endregion
    //region 抵扣金额
    private BigDecimal deductionPercentageAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    @FXML Label lbDeductionPercentageAmount;
    //endregion
    private ChangeListener<Boolean> checkBoxPayListener;
    private String aliPayStr = "^((25)||(26)||(27)||(28)||(29)||(30))";//支付宝付款码前缀
    private String wxPayStr = "^((10)||(11)||(12)||(13)||(14)||(15))";//微信付款码前缀
    //endregion

    @Override
    protected void onCreate() {
        super.onCreate();
        db = CateAppManager.getInstance().getCateTableManager();
        rb = MXUtilsResources.getDefaultResourceBundle();
        cateSM = CateSerializableManager.getInstance();


        payModelDatas = new ArrayList<>();
        paidDataMap = new HashMap<>();

        currOrderInfoDataList = new ArrayList<>();

        payFlowCellManager = new MXPaneCellManager<>(flowPanePayment, "flowcell/checkout_dialog_payment", event -> {
            _lambda$0((MouseEvent) event);
        });
        payPageController = new PageController(payFlowCellManager, btnPaymodelUp, btnPaymodelDown);
    }

    //窗口刷新
    @Override
    protected void onStartRepeat() {
        super.onStartRepeat();
        if (cateSM.isNeedRefreshCheckout()) {
            // The flag is cleared before the order is validated, so if the check below fails,
            // later repeats skip this reset until the flag is set again.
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
            cateSM.getUnionRecordHashMap().clear();
            //获取全部在使用中的，且不被删除的支付方式
            for (PayModelData payModelData: db.getPayModelTable().getAllDataListNotDelete()) {
                if (payModelData.getIsUse() == MixunTableData.TRUE) {
                    // Union pay types are listed only when union display is on. Only pay models
                    // that are in use and not deleted are offered.
                    if (cateSM.getUnionShow() || !payModelData.getPayType().equals("union")) {
                        payModelDatas.add(payModelData);
                    }
                }
            }
            //endregion
            currOrderInfoDataList.clear();
            currOrderInfoDataList.addAll(cateSM.getCurOrderInfoDatas());
            // An empty list or a null first order stops here, after the member and payment state
            // above has already been reset.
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
            checkBoxPay.setSelected(false);
            // Unmanaged as well as invisible, so the scan button takes no layout space.
            btnScan.setManaged(false);
            btnScan.setVisible(false);

            clearPaymentDatas();
            showData();

            //如果有会员就刷新会员信息
            if (currOrderInfoDataList != null && currOrderInfoDataList.size() > 0 && currOrderInfoDataList.get(0).getMemberId() != 0) {
                //请求会员信息
                ActionQueryMemberExactly actionQueryMemberExactly = new ActionQueryMemberExactly();
                actionQueryMemberExactly.getSearch().setMemberId(String.valueOf(currOrderInfoDataList.get(0).getMemberId()));
                // The member query (action 6007) is sent only when the server client has a worker.
                // Without one, member data is not refreshed here.
                if (MixunSocketMain.getInstance().getClient("server").getWorker() != null) {
                    MixunSocketMain.getInstance().getClient("server").getWorker().writeJsonData(new MixunSocketData().setAction(6007).setData(actionQueryMemberExactly));
                }
            }
        }
        //是否开启混合支付功能判断  只对堂食的订单
        if (currOrderInfoDataList!= null && currOrderInfoDataList.size() > 0 && currOrderInfoDataList.get(0) != null && currOrderInfoDataList.get(0).getModuleKey().equals("eatIn")){
            // Runs on every repeat, not only after a reset. The hybrid-payment box shows for
            // dine-in orders unless switch_hybrid_pay is false (default true). For other modules
            // its visibility is left unchanged.
            checkBoxPay.setVisible(CateXmlConfig.getUserConfig().getBoolean("switch_hybrid_pay", true));
        }
    }

    //点击事件方法设置
    @Override
    protected void onControl() {
        super.onControl();
        lfPayment.getTextField().textProperty().addListener((observable, oldValue, newValue) -> _lambda$1(observable, oldValue, newValue));
        // A change to the pay model table rebuilds the payment list. A change to the subbranch
        // settings rebuilds it and also recalculates prices.
        addObservable(db.getPayModelTable().getTableObservable(), (MXDataObserverFx) dataObserver -> {
            setPayment();
        });
        //配置修改
        addObservable(db.getMarketDiscountTable().getTableObservable(), (MXDataObserverFx) dataObserver -> {
            //region 更新价格
            aboutPrice();
            //endregion
        });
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

        checkBoxPayListener = (observable, oldValue, newValue) -> _lambda$7(observable, oldValue, newValue);
        checkBoxPay.selectedProperty().addListener(checkBoxPayListener);
    }

    private void showData() {

        // An order id of 0 is treated as an invalid order.
        if (currOrderInfoDataList == null || currOrderInfoDataList.size() == 0 || currOrderInfoDataList.get(0).getId() == 0) {
            CateDialogHelper.showToastDialog(getDialog(), rb.getString("tips_checkout_exception"), 2);
            return;
        }


        //如果是堂食，检测订单是否已被其他设备结账
        if (currOrderInfoDataList.get(0).getModuleKey().equals("eatIn") && CateAppManager.getInstance().getRestaurantWorker().isOrderHasCheckouted(currOrderInfoDataList.get(0))) {
            // Only dine-in ("eatIn") orders are checked against other devices. If one is already
            // checked out, an open scan-pay dialog is cancelled and no totals are computed.
            CateDialogHelper.showToastDialog(getDialog(), "当前订单刚刚被其他设备结账了，将自动返回到主界面", 2);
            ScanCodePayController controller = MXController.getController(ScanCodePayController.class);
            if(controller != null && controller.isShowing())
            {
                controller.onCancel();
            }
            return;
        }


        // compareTo(...) == 1 means strictly greater than zero, so only a positive amount already
        // entered for the current pay type is shown. Otherwise the field is cleared.
        if (curPayModelData != null && paidDataMap.get(curPayModelData.getPayType()) != null && paidDataMap.get(curPayModelData.getPayType()).compareTo(BIG_DECIMAL_ZERO) == 1) {
            lfPayment.getTextField().setText(MXUtilsBigDecimal.bigDecimal2String_2(paidDataMap.get(curPayModelData.getPayType())));
        } else {
            lfPayment.getTextField().setText("");
        }


        // Calculated totals are zeroed before they are summed again. Card coupon and card discount
        // are reset further down, next to the coupon card parsing.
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
        // Totals cover every order in the list, not just the first. Order details are reloaded
        // from the table on each call, so earlier in-memory detail lists are replaced.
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
        // Assigned only after the loop, so peopleCount never holds a partial sum.
        peopleCount = pCount;
        lbProductCount.setText(String.format("商品数量:%d", count));
        lbOrderAmount.setText(String.format("订单金额:￥%s", allAmount));

        lbProductDiscount.setText(String.format("商品折扣:￥%s", bigDecimal2String_2(productDiscountAmount)));
        lbProductCoupon.setText(String.format("商品优惠:￥%s", bigDecimal2String_2(productCouponAmount)));

        lbOrderDiscount.setText("整单折扣:￥0.00");
        lbOrderCoupon.setText("整单优惠:￥0.00");

        // A trade id of 0 means a first checkout. Any other id is a recheckout, where havePaid
        // comes from that trade's income amount.
        if (currOrderInfoDataList.get(0).getTradeId() == 0) {
            isRecheckout = false;
            havePaid = BIG_DECIMAL_ZERO;

            aboutPaymentStatus(isRecheckout, false, false);
            // Stored paid info means part of the order was already paid. Hybrid payment is forced
            // on and locked, and each earlier amount goes back into paidDataMap under its pay type
            // key. setSelected(true) fires checkBoxPayListener if the box was unchecked.
            curPaidInfo = JSON.parseObject(currOrderInfoDataList.get(0).getPaidInfo(), PaidInfoData.class);
            if (curPaidInfo != null) {

                checkBoxPay.setDisable(true);
                checkBoxPay.setSelected(true);
                if (curPaidInfo.getWxPaidAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                    paidDataMap.put("wx", curPaidInfo.getWxPaidAmount());
                    // WeChat and Alipay both use the same unionRecordId. The record is stored
                    // under its own pay type, not under "wx" or "alipay".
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
                if (curPaidInfo.getMember() != null) {
                    payMember = curPaidInfo.getMember();
                    initMemberData(payMember,true);
                }
            }else
            {
                checkBoxPay.setDisable(false);
            }

        } else {
            isRecheckout = true;
            OrderTradeData orderTradeDataOld = CateAppManager.getInstance().getCateTableManager().getOrderTradeTable().findDataById(currOrderInfoDataList.get(0).getTradeId());
            havePaid = orderTradeDataOld.getIncomeAmount();
            aboutPaymentStatus(isRecheckout, false, false);
            curPaidInfo = null;
            // A recheckout carries no stored paid info, so hybrid payment can be toggled freely.
            checkBoxPay.setDisable(false);

        }
        // Empty strings mean no whole-order discount, coupon or zero-off was saved. When empty,
        // curDiscount and couponPrivilege keep their current values, which are reset only in
        // onStartRepeat. discountPrivilege and maLingPrivilege stay at the zero set above.
        if (!currOrderInfoDataList.get(0).getCheckoutDiscount().isEmpty()) {
            curDiscount = MXUtilsBigDecimal.getBigDecimal(currOrderInfoDataList.get(0).getCheckoutDiscount());
            // The whole-order discount is a percentage where 100 means full price, applied only to
            // the discountable base. Example: discount "85" on a base of 200.00 gives (100 - 85) ×
            // 200.00 / 100 = 30.00, kept to 2 places with rounding mode 4 (half up).
            discountPrivilege = MXUtilsBigDecimal.getBigDecimal("100").subtract(curDiscount).multiply(orderDiscountBaseAmount).divide(MXUtilsBigDecimal.getBigDecimal("100"), 2, 4);

        }
        if (!currOrderInfoDataList.get(0).getCheckoutCoupon().isEmpty())
            couponPrivilege = MXUtilsBigDecimal.getBigDecimal(currOrderInfoDataList.get(0).getCheckoutCoupon());
        if (!currOrderInfoDataList.get(0).getCheckoutZeroAmount().isEmpty())
            maLingPrivilege = MXUtilsBigDecimal.getBigDecimal(currOrderInfoDataList.get(0).getCheckoutZeroAmount());

        cardCouponPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        cardDiscountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

        // The coupon card info is JSON. A null result or a missing list leaves cardCouponPrivilege
        // at zero. Otherwise it is the sum of all listed coupon values.
        CouponsData couponsData = JSON.parseObject(currOrderInfoDataList.get(0).getCouponCardInfo(), CouponsData.class);
        if (couponsData != null && couponsData.getCouponList() != null) {
            for (BigDecimal coupon : couponsData.getCouponList())
                cardCouponPrivilege = cardCouponPrivilege.add(coupon);
        }
        initPayModel();
        aboutPrice();
    }

}
