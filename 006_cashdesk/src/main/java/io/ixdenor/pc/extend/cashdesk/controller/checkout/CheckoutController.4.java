/*
 * Drives the checkout screen for one order or a group of merged orders, where the first order
 * decides the mode, table, trade and paid-info state. showData first checks that the order still
 * exists, is not already settled elsewhere and, in one online mode, still has its table. It then
 * rebuilds the running totals from the order lines and reads any earlier trade or remote paid
 * record. Next it loads the discount, coupon and rounding values stored on the order and hands off
 * to the product, pay-mode and price refresh steps. aboutPaymentStatus enables pay modes for first
 * or repeat checkout, and memberDiscountCalculate picks a market discount for the paying member.
 */
package io.ixdenor.pc.extend.cashdesk.controller.checkout;

import com.alibaba.fastjson.JSON;
import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.cell.MXPaneCellManager;
import com.drasatro.javafx.config.MXAppConfig;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.manager.MXAppManager;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.client.MixunClientWorker;
import com.drasatro.socket.core.MixunSocketData;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.ScanCodePayController;
import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionReCheck;
import io.ixdenor.pc.extend.cashdesk.model.data.PaidInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.AppExceptionData;
import io.ixdenor.pc.extend.cashdesk.model.table.CouponsData;
import io.ixdenor.pc.extend.cashdesk.model.table.MarketDiscountData;
import io.ixdenor.pc.extend.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderTradeDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.PayModelData;
import io.ixdenor.pc.extend.cashdesk.model.table.SubbranchFloorData;
import io.ixdenor.pc.extend.cashdesk.view.TextFieldDecimalImagePane;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.ResourceBundle;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.VBox;

/**
 * Each call to showData recomputes its state from currOrderInfoDataList, so the fields below act
 * as a cache of the latest pass rather than as state that persists between orders.
 */
public class CheckoutController extends MXController {

    @FXML
    private Label labelTableName;
    @FXML
    private Label labelEatCount;
    @FXML
    private Label labelOrderNum;
    @FXML
    private Label labelOrderTime;
    /**
     * Format strings with one %s slot each, filled with the shortened order id and the formatted
     * creation time.
     */
    private String fmtOrderNum;
    private String fmtOrderTime;



    @FXML
    private Label labelAllAmount;
    @FXML
    private Label labelGiftCount;
    @FXML
    private Label labelCouponAmount;
    @FXML
    CheckBox chbRePay;


    //pay方式
    @FXML
    private FlowPane flowPanePayment;
    /**
     * Renders payModelDatas in flowPanePayment; refresh() is called after the disable flags change
     * so the cells show the new state.
     */
    private MXPaneCellManager<PayModelData> payFlowCellManager;

    @FXML
    private TextFieldDecimalImagePane lfPayment;

    private ArrayList<PayModelData> payModelDatas;
    //当前选择付款形式
    private PayModelData curPayModelData = null;

    private CateSerializableManager cateSM;
    /**
     * Orders settled together in this checkout; every header value, trade id and stored checkout
     * setting is read from element 0.
     */
    private ArrayList<OrderInfoData> currOrderInfoDataList;
    private ResourceBundle rb;

    /**
     * Total item count over all orders, summed again on every showData pass.
     */
    private int count = 0;
    //订单不变总额
    private BigDecimal allAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    //可以享受折扣的基数,整单折扣也只能用于商品折扣的商品
    private BigDecimal orderDiscountBaseAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    //折扣
    private BigDecimal curDiscount = MXUtilsBigDecimal.getBigDecimal("100");//折后
    //折扣优惠额度
    private BigDecimal discountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    //代金券优惠额度
    private BigDecimal couponPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    //抹零优惠额度
    private BigDecimal maLingPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    //应付
    private BigDecimal shouldAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    //刚才改变
    private BigDecimal changeAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    //实收
    private BigDecimal allPayAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    //会员折扣
    private BigDecimal memberDiscountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    //卡券折扣
    private BigDecimal cardDiscountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    //卡券抵扣
    private BigDecimal cardCouponPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    //当前会员折扣
    private BigDecimal curMemberDiscount = MXUtilsBigDecimal.getBigDecimal("1");
    //订单已支付金额，发起支付后更新
    private BigDecimal havePaid = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    //订单已支付金额,点填收进按钮后临时改变
    private BigDecimal havePaidTemp = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    //应该退款金额
    private BigDecimal shouldRefund = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    //支付会员
    private MemberInfoData payMember;
    //支付数据
    private HashMap<String, BigDecimal> paidDataMap;
    //是否是二次支付
    private boolean isRecheckout = false;

    //远程服务器返回的已支付信息
    private PaidInfoData curPaidInfo;
    private int peopleCount = 0;

    @FXML
    private CheckBox checkBoxPay;

    //已结账信息框
    @FXML
    private VBox vboxPaidInfo;

    //是否重新支付,付款给钱
    private boolean isRepay = false;

    /**
     * Each guard shows a toast and returns to the main pane, so nothing below it runs for an order
     * that fails a check.
     */
    private void showData() {
        // Only in online method 1 and only for dine-in: if the order's table id is no longer in
        // the branch table map, checkout is refused.
        if (MXAppManager.getRootController() instanceof CheckoutController && cateSM.getSubbranchSettingData().getOnlineMethod() == 1 && currOrderInfoDataList != null && currOrderInfoDataList.size() > 0 && currOrderInfoDataList.get(0).getModuleKey().equals("eatIn") && cateSM.getSubbranchTableMap().get(currOrderInfoDataList.get(0).getTableId()) == null) {
            CateDialogHelper.showToastDialog("餐桌异常，请检查!", 1);
            CateAppManager.getInstance().go2MainPane();
            return;
        }
        // An empty list or an order id of 0 counts as an invalid order; every step after this
        // reads element 0 directly.
        if (currOrderInfoDataList == null || currOrderInfoDataList.size() == 0 || currOrderInfoDataList.get(0).getId() == 0) {
            CateDialogHelper.showToastDialog(rb.getString("tips_checkout_exception"), 2);
            CateAppManager.getInstance().go2MainPane();
            return;
        }
        // Another device has already settled this dine-in order, so an exception record holding
        // the order JSON is sent to the "cate" socket client with action 10.
        if (MXAppManager.getRootController() instanceof CheckoutController && currOrderInfoDataList.get(0).getModuleKey().equals("eatIn") && CateAppManager.getInstance().getRestaurantWorker().isOrderHasCheckouted(currOrderInfoDataList.get(0))) {
            //当操作的订单已经被结账了
            AppExceptionData appExceptionData = new AppExceptionData();
            appExceptionData.setVersionCode(String.valueOf(MXAppConfig.VERSION_CODE));
            appExceptionData.setVersionName(MXAppConfig.VERSION_NAME);
            appExceptionData.setPackageName(MXAppConfig.PACKAGE_NAME);
            appExceptionData.setExceptionDetail(new StringBuilder("当前订单已经结账，退出结账界面=").append(JSON.toJSONString(currOrderInfoDataList.get(0))).toString());
            MixunClientWorker clientWorker = MixunSocketMain.getInstance().getClient("cate").getWorker();
            if (clientWorker != null) {
                clientWorker.writeJsonData(new MixunSocketData().setAction(10).setData(appExceptionData));
            }
            CateDialogHelper.showToastDialog("当前订单刚刚被其他设备结账了，将自动返回到主界面", 2);

            // Closes an open scan-to-pay dialog so that no payment can still go through for the
            // settled order.
            ScanCodePayController scanCodePayController = MXController.getController(ScanCodePayController.class);
            if (scanCodePayController!=null&&scanCodePayController.isShowing()){
                scanCodePayController.onCancel();
            }
            CateAppManager.getInstance().go2MainPane();
            return;
        }
        // Self-pickup orders hide the repay box, the pay-mode panel and the paid checkbox;
        // managed(false) also frees their layout space.
        if (currOrderInfoDataList.get(0).getModuleKey().equals("selfTake")) {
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
        //避免残值金额有杂音
        if (curPayModelData != null && paidDataMap.get(curPayModelData.getPayType()) != null&& paidDataMap.get(curPayModelData.getPayType()).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1)
            lfPayment.getTextField().setText(MXUtilsBigDecimal.bigDecimal2String_2(paidDataMap.get(curPayModelData.getPayType())));
        else
            lfPayment.getTextField().setText("");


        // Resets the derived amounts before they are summed again, so repeated showData calls
        // don't double-count.
        discountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        maLingPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        shouldAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        changeAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        allPayAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        shouldRefund = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        memberDiscountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        int pCount = 0;
        int giveCount = 0;
        count = 0;
        allAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        orderDiscountBaseAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        // Adds the lines of every merged order; orderDiscountBaseAmount only covers goods that
        // allow a discount, so it can be lower than allAmount.
        for (OrderInfoData orderInfoData : currOrderInfoDataList) {
            //计算订单总额=商品的价格*数量
            allAmount = allAmount.add(OrderInfoData.getAllAmountWithPrivilege(orderInfoData.getOrderDetailDatas()));
            //计算要进行折扣的价格
            orderDiscountBaseAmount = orderDiscountBaseAmount.add(orderInfoData.getOrderDiscountBaseAmount());
            pCount += orderInfoData.getPeopleCount();
            giveCount += OrderInfoData.getAllGiveCount(orderInfoData.getOrderDetailDatas());
            count += OrderInfoData.getAllCount(orderInfoData.getOrderDetailDatas());
        }
        peopleCount = pCount;
        // For example, two merged orders seating 3 and 2 people show "5人".
        labelEatCount.setText(String.format("%d人", peopleCount));
        labelGiftCount.setText(String.valueOf(giveCount));
        labelAllAmount.setText(String.format("￥%s", allAmount));
        labelCouponAmount.setText(String.format("￥%s", "0.00"));

        //判断是否有交易
        if (currOrderInfoDataList.get(0).getTradeId() == 0) {
            //没有交易说明是第一次结账
            isRecheckout = false;
            havePaid = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
            havePaidTemp = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
            vboxPaidInfo.setManaged(false);
            vboxPaidInfo.setVisible(false);
            // On first checkout of a dine-in order there is no earlier payment to redo, so the
            // repay box is hidden.
            if (currOrderInfoDataList.get(0).getModuleKey().equals("eatIn")) {
                chbRePay.setVisible(false);
                chbRePay.setManaged(false);
            }
            //重新设置支付状态
            aboutPaymentStatus(isRecheckout, false, false);
        } else {
            //存在交易，二次结账
            isRecheckout = true;
            // Repeat checkout: the amount paid before comes from the stored trade, and
            // havePaidTemp starts equal to it.
            OrderTradeData orderTradeDataOld = cateSM.getOrderTradeDataHashMap().get(currOrderInfoDataList.get(0).getTradeId());
            havePaid = orderTradeDataOld.getIncomeAmount();
            havePaidTemp = orderTradeDataOld.getIncomeAmount();
            if (currOrderInfoDataList.get(0).getModuleKey().equals("eatIn")) {
                chbRePay.setVisible(true);
                chbRePay.setManaged(true);
            }
            vboxPaidInfo.setManaged(true);
            vboxPaidInfo.setVisible(true);
            //重新设置支付状态
            aboutPaymentStatus(isRecheckout, false, false);

            curPaidInfo = null;
            //询问远程主控服务器已支付信息
            ActionReCheck actionReCheck = new ActionReCheck();
            actionReCheck.setReCheck(true);
            actionReCheck.setTradeId(currOrderInfoDataList.get(0).getTradeId());
            MixunClientWorker reCheckWorker = MixunSocketMain.getInstance().getClient("cate").getWorker();
            if (reCheckWorker != null) {
                reCheckWorker.writeJsonData(new MixunSocketData().setAction(2143).setData(actionReCheck));
            }
        }

        //判断远程主控服务器是否有已支付信息
        curPaidInfo = JSON.parseObject(currOrderInfoDataList.get(0).getPaidInfo(), PaidInfoData.class);
        if (curPaidInfo != null) {
            //如果存在已支付信息
            checkBoxPay.setDisable(true);
            checkBoxPay.setSelected(true);
            // With both an earlier trade and paid info, the repay box is locked; if it was already
            // selected the full recheckout runs, otherwise it is switched on and isRepay is set.
            if (currOrderInfoDataList.get(0).getTradeId()!=0) {
                //如果以前结账了，才可以重结
                chbRePay.setDisable(true);
                if (chbRePay.isSelected()) {
                    isRepay = false;
                    goAllRecheckout(false);
                } else {
                    isRepay = true;
                    chbRePay.setSelected(true);
                }
            }


            // Only strictly positive amounts are recorded, under the pay-type keys "wx", "alipay",
            // "member_wallet" and "union_online".
            if (curPaidInfo.getWxPaidAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1)
                paidDataMap.put("wx", curPaidInfo.getWxPaidAmount());
            if (curPaidInfo.getAliPaidAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1)
                paidDataMap.put("alipay", curPaidInfo.getAliPaidAmount());
            if (curPaidInfo.getWalletPaidAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1)
                paidDataMap.put("member_wallet", curPaidInfo.getWalletPaidAmount());
            if (curPaidInfo.getUnionPaidAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1)
                paidDataMap.put("union_online", curPaidInfo.getUnionPaidAmount());
            if (curPaidInfo.getMember() != null) {
                //使用远程服务器返回的会员信息作为支付会员
                payMember = curPaidInfo.getMember();
                // The member from the paid record becomes the paying member, so member discounts
                // work out against that account.
                initMemberData(payMember, false);
            }
        } else {
            //如果不存在已支付信息
            checkBoxPay.setDisable(false);
            chbRePay.setDisable(false);
            if (chbRePay.isSelected()) {
                isRepay = false;
                goAllRecheckout(false);
            }
        }


        String floorTable;
        //判断是否有楼层信息
        if (currOrderInfoDataList.get(0).getSubbranchFloorId() == 0) {
            floorTable = currOrderInfoDataList.get(0).getTableName();
        } else {
            SubbranchFloorData data = CateSerializableManager.getInstance().getSubbranchFloorDataMap().get(currOrderInfoDataList.get(0).getSubbranchFloorId());
            floorTable = String.format("%s_%s", data == null ? "" : data.getFloorName(), currOrderInfoDataList.get(0).getTableName());
        }
        if (currOrderInfoDataList.get(0).getModuleKey().equals("eatIn")) {
            // Online method 1 shows the dine-in label without the daily serial number; other
            // methods add it in brackets.
            if (CateSerializableManager.getInstance().getSubbranchSettingData().getOnlineMethod() == 1) {
                labelTableName.setText(String.format("%s：%s", "堂食", floorTable));
            } else {
                labelTableName.setText(String.format("%s：%s(%s)", "堂食", floorTable, currOrderInfoDataList.get(0).getDailySerialNumber()));
            }
        } else if (currOrderInfoDataList.get(0).getModuleKey().equals("selfTake")) {
            labelTableName.setText(String.format("%s", "自取"));
        }
        String idstr = String.valueOf(currOrderInfoDataList.get(0).getId());
        // Shows only the last seven digits of the order id, e.g. id 123456789 gives "3456789".
        labelOrderNum.setText(String.format(fmtOrderNum, idstr.substring(idstr.length() - 7, idstr.length())));
        labelOrderTime.setText(String.format(fmtOrderTime, MXUtilsDateTime.date2String(currOrderInfoDataList.get(0).getCreateTime().getTime(), "yyyy-MM-dd HH:mm")));

        // The checkout discount is stored on a 100 scale; e.g. discount "85" on a discountable
        // base of 200 gives (100-85)*200/100 = 30.00, rounded half-up to 2 places.
        if (!currOrderInfoDataList.get(0).getCheckoutDiscount().isEmpty()) {
            curDiscount = MXUtilsBigDecimal.getBigDecimal(currOrderInfoDataList.get(0).getCheckoutDiscount());
            discountPrivilege = MXUtilsBigDecimal.getBigDecimal("100").subtract(curDiscount).multiply(orderDiscountBaseAmount).divide(MXUtilsBigDecimal.getBigDecimal("100"), 2, BigDecimal.ROUND_HALF_UP);
        }

        if (!currOrderInfoDataList.get(0).getCheckoutCoupon().isEmpty()) {
            couponPrivilege = MXUtilsBigDecimal.getBigDecimal(currOrderInfoDataList.get(0).getCheckoutCoupon());
        }
        // Empty strings leave the coupon and rounding-off privileges as they were; they are not
        // read as zero.
        if (!currOrderInfoDataList.get(0).getCheckoutZeroAmount().isEmpty()) maLingPrivilege = MXUtilsBigDecimal.getBigDecimal(currOrderInfoDataList.get(0).getCheckoutZeroAmount());
        // Card amounts are reset before each pass; the card coupon total adds up every value in
        // the order's coupon card list, e.g. 5 and 10 give 15.
        cardCouponPrivilege=MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        cardDiscountPrivilege=MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        CouponsData couponsData = JSON.parseObject(currOrderInfoDataList.get(0).getCouponCardInfo(), CouponsData.class);
        if (couponsData!=null&&couponsData.getCouponList()!=null){
            for (BigDecimal coupon : couponsData.getCouponList()) {
                cardCouponPrivilege=cardCouponPrivilege.add(coupon);
            }
        }
        // Product, pay-mode and price refreshes run last, after all the amounts and privileges
        // above have been set.
        initProduct();
        initPayModel();
        aboutPrice();

    }

    /**
     * Sets each pay mode's disabled flag, then refreshes the cell manager so the panel shows the
     * change.
     */
    public void aboutPaymentStatus(boolean isRechcekout, boolean isRePay, boolean isHybirdPay) {
        for (PayModelData payModelData : payModelDatas) {
            // On repeat checkout without repay, only cash and union stay enabled; with repay,
            // every mode is enabled.
            if (isRechcekout) {
                if (isRePay) payModelData.setDisable(false);
                else {
                    if (payModelData.getPayType().equals("cash") || payModelData.getPayType().equals("union")) {
                        payModelData.setDisable(false);
                    } else payModelData.setDisable(true);
                }
            } else {
                // On first checkout every mode is enabled unless the payment is hybrid, and in
                // that case the flags are left unchanged.
                if (!isHybirdPay) payModelData.setDisable(false);
                else {
                    if (payModelData.getPayType().equals("free")) {

                    }
                }
            }
        }
        payFlowCellManager.refresh();
    }


    /**
     * 计算会员折扣优惠金额
     */
    private void memberDiscountCalculate() {
        // Starts from no member discount (factor 1 and privilege 0), so every early return leaves
        // the discount cleared.
        memberDiscountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        curMemberDiscount = MXUtilsBigDecimal.getBigDecimal("1");
        // No discount without a paying member, when the order is already marked paid, with no
        // selected pay mode, or for the "free" pay type.
        if (payMember == null||checkBoxPay.isSelected()) return;
        if (curPayModelData == null || curPayModelData.getPayType().equals("free")) return;

        // Applies only when nothing is paid yet, or when the single paid entry is for the current
        // pay type; a mixed payment gets no member discount.
        if (paidDataMap.size() == 0 || (paidDataMap.size() < 2 && paidDataMap.get(curPayModelData.getPayType()) != null)) {
            // On repeat checkout without repay, the earlier trade is checked for strictly positive
            // detail rows of cash type 1.
            if (currOrderInfoDataList.get(0).getTradeId() != 0&&!chbRePay.isSelected()) {
                //二次结账且未选择重新支付
                ArrayList<OrderTradeDetailData> tradeDetailDatas = new ArrayList<>();
                //查找交易详情，判断是否包含折扣
                for (OrderTradeDetailData data : cateSM.getTradeDetailDataByTradeId(currOrderInfoDataList.get(0).getTradeId())) {
                    if (data != null && data.getCashType() == 1 && data.getAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO)==1) {
                        tradeDetailDatas.add(data);
                    }
                }
                // More than one such row means the first checkout used more than one payment, so
                // no member discount is added this time.
                if (tradeDetailDatas.size() > 1) return;
            }
            // The discount lookup needs the lines of every merged order; orders with a null detail
            // list are skipped.
            ArrayList<OrderDetailData> orderDeitalList = new ArrayList<>();
            for (OrderInfoData data : currOrderInfoDataList) {
                if(data.getOrderDetailDatas()!=null)orderDeitalList.addAll(data.getOrderDetailDatas());
            }
            // Only these pay types qualify, and Alipay only when the branch setting enables it
            // (isUseAlipay == 1).
            if (curPayModelData != null && (curPayModelData.getPayType().equals("cash") || (curPayModelData.getPayType().equals("alipay") && cateSM.getSubbranchSettingData().getIsUseAlipay() == 1) || curPayModelData.getPayType().equals("wx") || curPayModelData.getPayType().equals("member_wallet") || curPayModelData.getPayType().equals("union") || curPayModelData.getPayType().equals("credit"))) {
                MarketDiscountData marketDiscountData = CateAppManager.getInstance().getRestaurantWorker().findUsefulMarketDiscount(orderDiscountBaseAmount, payMember.getMemberLevelId(), currOrderInfoDataList.get(0).getModuleKey(), curPayModelData.getPayType(), orderDeitalList);
                if (marketDiscountData != null) {
                    // The discount amount is floored to 2 places, never rounded up, and the
                    // matching discount rate becomes the current member discount.
                    memberDiscountPrivilege = MXUtilsBigDecimal.bigDecimalFloor_2(marketDiscountData.getRealDiscountAmount());

                    curMemberDiscount = marketDiscountData.getDiscount();
                } else
                    memberDiscountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
            }
        }
    }

}
