/*
 * Drives checkout for one or more orders held in currOrderInfoDataList. It fills a product list
 * with ordered or refunded dishes and rounds the amount due by the branch accuracy setting. It
 * starts member-wallet payments and online payments of type wx, alipay or union_online. The
 * BigDecimal fields hold the current bill, and both payment paths read them to build request
 * objects written to the "cate" socket client. The wallet path is two-step: when no member is
 * known, a scan dialog identifies one first, and a confirm callback then calls useWalletPay. Most
 * payment steps read element 0 of currOrderInfoDataList, so that list must be non-empty before
 * paying.
 */
package io.ixdenor.pc.extend.cashdesk.controller.checkout;
import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.core.MXController;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.core.MixunSocketData;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.MemberPayController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.OnlinePayStatusController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.ScanCodeMemberPayController;
import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionMemberPay;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionWxPay;
import io.ixdenor.pc.extend.cashdesk.model.data.MemberPayData;
import io.ixdenor.pc.extend.cashdesk.model.data.PaidInfoData;
import io.ixdenor.pc.extend.cashdesk.model.data.VoidCheckoutData;
import io.ixdenor.pc.extend.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderTradeDetailData;
import io.ixdenor.pc.extend.cashdesk.resident.LoadingDialog;
import io.ixdenor.pc.extend.cashdesk.view.TextFieldDecimalImagePane;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.function.Consumer;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ListView;
import javafx.scene.control.ToggleButton;

public class CheckoutController extends MXController {
    /**
     * Values returned by getProductType: 0 when the ordered tab is active and 1 for the canceled
     * tab.
     */
    public static int PRODUCT_TYPE_ORDERED = 0;
    public static int PRODUCT_TYPE_CANCELED = 1;
    /**
     * Exactly which of these two toggles is selected decides which rows initProduct puts in the
     * list, and initProduct also rewrites both toggles' text with the current counts.
     */
    @FXML
    private ToggleButton tbOrderedProduct;
    @FXML
    private ToggleButton tbCanceledProduct;
    //用于存放所有的菜品数据源.
    private ObservableList<OrderDetailData> orderDetailDatas;
    //正常菜品数量
    private int orderDetailCount = 0;
    //退菜数量
    private int orderDetailCancelCount = 0;

    // 重新结账按钮控件
    @FXML
    CheckBox chbRePay;
    /**
     * Holds the amount typed for a hybrid payment, which nextMember reads when checkBoxPay is
     * selected; it is set non-editable once a wallet payment is confirmed.
     */
    @FXML
    private TextFieldDecimalImagePane lfPayment;
    //用于存储状态以及权限数据.
    private CateSerializableManager cateSM;
    //储存需要支付的订单数据
    private ArrayList<OrderInfoData> currOrderInfoDataList;
    //整单原始金额
    private BigDecimal allAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    //整单优惠比例
    private BigDecimal curDiscount = MXUtilsBigDecimal.getBigDecimal("100");
    //打折优惠.
    private BigDecimal discountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    //普通卡优惠券
    private BigDecimal couponPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    //抹零优惠
    private BigDecimal maLingPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    // 计算金额取整后的差额
    private BigDecimal roundAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    //应收金额
    private BigDecimal shouldAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    //找零金额
    private BigDecimal changeAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    //实收金额
    private BigDecimal allPayAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    //服务费
    private BigDecimal serverAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    //刷卡优惠
    private BigDecimal cardCouponPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    //会员卡优惠折扣.
    private BigDecimal curMemberDiscount = MXUtilsBigDecimal.getBigDecimal("1");

    /**
     * Third factor of the rounded discount sent with every payment, curDiscount ×
     * curMemberDiscount × curCardDiscount at scale 0; e.g. 100 × 0.85 × 0.95 = 80.75, sent as 81.
     * Starting at 1 leaves the product unchanged.
     */
    private BigDecimal curCardDiscount = MXUtilsBigDecimal.getBigDecimal("1");

    //已付金额
    private BigDecimal havePaid = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    //退款金额
    private BigDecimal shouldRefund = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    //备注
    private String remark = "";
    //支付时，会员数据
    private MemberInfoData payMember;
    //组合支付信息
    private PaidInfoData curPaidInfo;

    /**
     * When selected, nextMember pays only the typed amount as a hybrid payment instead of the
     * whole remainder.
     */
    @FXML
    private CheckBox checkBoxPay;

    /**
     * Shows a copy of orderDetailDatas that initProduct replaces on each call.
     */
    @FXML
    ListView<OrderDetailData> listViewProduct;

    /**
     * 会员卡支付
     */
    private void nextMember() {
        ArrayList<OrderDetailData> orderDeitalList = new ArrayList<>();

        for (OrderInfoData data : currOrderInfoDataList) {
            if (data.getOrderDetailDatas() != null) {
                orderDeitalList.addAll(data.getOrderDetailDatas());
            }
        }
        // These two calls run before the amount is chosen below, so any state they update is
        // already in place when shouldAmount and havePaid are read.
        isHybridPay(checkBoxPay.isSelected());
        aboutPrice();
        if (checkBoxPay.isSelected()) {
            // The hybrid amount comes from the payment field's trimmed text rather than from the
            // computed bill.
            String strAmount = lfPayment.getTextField().getText().trim();
            BigDecimal amount = MXUtilsBigDecimal.getBigDecimal(strAmount);
            onWalletPayWithAmount(amount, true);
        } else {
            // Without hybrid mode the rest of the bill is paid; e.g. shouldAmount 120 with
            // havePaid 20 pays 100.
            onWalletPayWithAmount(shouldAmount.subtract(havePaid), false);
        }
    }

    /**
     * 会员卡余额支付
     */
    protected void onWalletPayWithAmount(BigDecimal amount, boolean isHybridPay) {
        // 未选择会员,先扫码识别会员
        if (payMember == null) {
            ArrayList<OrderDetailData> orderDeitalList = new ArrayList<>();

            for (OrderInfoData data : currOrderInfoDataList) {
                if (data.getOrderDetailDatas() != null) {
                    orderDeitalList.addAll(data.getOrderDetailDatas());
                }
            }
            // The scan dialog gets the amount, the hybrid flag, the first order's module key, all
            // orders, the summed coupon, card-coupon and maLing privileges, and the discount
            // rounded half-up to a whole number (100 × 0.9 × 1 = 90).
            CateDialogHelper.showDialog(ScanCodeMemberPayController.class)
                    .initMemberInfoData(amount, isHybridPay, currOrderInfoDataList.get(0).getModuleKey(), currOrderInfoDataList, couponPrivilege.add(cardCouponPrivilege).add(maLingPrivilege), curDiscount.multiply(curMemberDiscount).multiply(curCardDiscount).setScale(0, BigDecimal.ROUND_HALF_UP))
                    .setScanMemberPaySuccessLintener(new ScanCodeMemberPayController.ScanMemberPayLintener() {
                        @Override
                        public void onScanSucceedListener(MemberInfoData member, BigDecimal payAmount, BigDecimal memberDiscountAmount, BigDecimal memberDiscount, boolean isClose) {
                            // isClose true means the payment went through: the member and member
                            // discount are stored, so later payments skip the scan and go through
                            // the balance check below. False reverts to the previous pay mode.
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
            return;
        } else {
            // compareTo returns -1 when the balance is below the amount; e.g. a balance of 30
            // against 50 shows a toast, reverts the pay mode and opens no dialog.
            if (payMember.getRemainAmount().compareTo(amount) == -1) {
                CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_not_sufficient_funds"), 1);
                selectOLdPayModel();
                return;
            }

            // For a member already known, only confirmation is needed, and the member-discount
            // amount passed on is zero.
            CateDialogHelper.showDialog(MemberPayController.class)
                    .initMemberInfoData(payMember, amount)
                    .setConfirmListener(new MemberPayController.MemberPayConfirmListener() {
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

    /**
     * 支付会员卡
     */
    private void useWalletPay(MemberInfoData member, BigDecimal payAmount, boolean isHybridPay, BigDecimal memberDiscountAmount) {
        // 结账之前,检测数据库是否已经是结账状态
        if (CateAppManager.getInstance().getRestaurantWorker().isOrderHasCheckouted(currOrderInfoDataList.get(0))) {
            // An order already checked out in the database sends nothing and returns to the main
            // pane.
            CateAppManager.getInstance().go2MainPane();
            return;
        } else {
            // 重新计算应收的金额数据
            aboutPrice();
            // The wallet payment is recorded as one trade row of type member_wallet for the full
            // payAmount.
            ArrayList<OrderTradeDetailData> orderTradeDetailDatas = new ArrayList<>();
            OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
            orderTradeDetailData.setPayType("member_wallet");
            orderTradeDetailData.setAmount(payAmount);
            orderTradeDetailData.setMemberId(member.getId());
            orderTradeDetailDatas.add(orderTradeDetailData);

            VoidCheckoutData checkoutData = new VoidCheckoutData();
            // 添加确认结账的请求数据
            ArrayList<OrderInfoData> tempOrderInfoDatas = new ArrayList<>();
            // The remark is written to the first order only when it is non-blank, so an empty
            // remark leaves any existing one in place.
            if (remark != null && !remark.trim().isEmpty()) {
                currOrderInfoDataList.get(0).setRemark(remark);
            }
            currOrderInfoDataList.get(0).setServerAmount(serverAmount);
            tempOrderInfoDatas.addAll(currOrderInfoDataList);
            checkoutData.setWorkRecordId(cateSM.getWorkRecordDataId());
            checkoutData.setMemberId(member.getId());
            checkoutData.setOrderInfoDatas(tempOrderInfoDatas);
            checkoutData.setCouponType(1);
            // Same rounded discount that was sent to the scan dialog, so both requests agree.
            checkoutData.setCurDiscount(curDiscount.multiply(curMemberDiscount).multiply(curCardDiscount).setScale(0, BigDecimal.ROUND_HALF_UP));
            checkoutData.setTradeDetailDatas(orderTradeDetailDatas);
            checkoutData.setAllAmount(allAmount);
            checkoutData.setDiscountPrivilege(discountPrivilege);
            // Card coupon is folded into the coupon privilege, and the rounding difference into
            // maLing; e.g. maLing 0.5 with roundAmount 0.3 sends 0.8.
            checkoutData.setCouponPrivilege(couponPrivilege.add(cardCouponPrivilege));
            checkoutData.setMaLingPrivilege(maLingPrivilege.add(roundAmount));
            // The amount due sent is this payment's amount, not the shouldAmount field, which
            // matters in hybrid mode.
            checkoutData.setShouldAmount(payAmount);
            checkoutData.setAllPayAmount(allPayAmount);
            checkoutData.setChangeAmount(changeAmount);
            checkoutData.setStaffAccountData(cateSM.getStaffAccount());
            checkoutData.setPaidAmount(havePaid);
            checkoutData.setPayMember(payMember);
            checkoutData.setHybridPay(isHybridPay);
            checkoutData.setPayType("member_wallet");
            // When repaying, the first order's existing trade id is sent with the request.
            if (chbRePay.isSelected()) {
                checkoutData.setTradeId(currOrderInfoDataList.get(0).getTradeId());
            }

            // 如果存在打印,则设置打印参数.
            if (cateSM.existPrintSetting("checkout")) {
                // The marker value "local_printer" is set only when a checkout print setting
                // exists.
                checkoutData.setIp("local_printer");
            }

            ActionMemberPay actionMemberPay = new ActionMemberPay();
            actionMemberPay.setMemberId(member.getId());
            actionMemberPay.setPayAmount(MXUtilsBigDecimal.bigDecimal2String_2(payAmount));
            actionMemberPay.setUsername(cateSM.getStaffAccount().getRealName());
            actionMemberPay.setUserId(cateSM.getStaffAccount().getId());
            actionMemberPay.setUserAccount(CateSerializableManager.getInstance().getStaffAccount().getAccount());

            MemberPayData memberPayData = new MemberPayData();
            // 组合支付时的已付信息
            if (curPaidInfo != null) {
                memberPayData.setPaidInfoData(curPaidInfo);
            }
            memberPayData.setActionMemberPay(actionMemberPay);
            memberPayData.setCheckoutData(checkoutData);

            // 汇总所有订单的菜品明细.
            ArrayList<OrderDetailData> orderDetailDatas = new ArrayList<>();

            for (OrderInfoData orderInfoData : currOrderInfoDataList) {
                if (orderInfoData != null && orderInfoData.getOrderDetailDatas() != null) {
                    orderDetailDatas.addAll(orderInfoData.getOrderDetailDatas());
                }
            }
            memberPayData.setOrderDetailDatas(orderDetailDatas);
            // 发送确认会员支付事件
            MixunSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new MixunSocketData().setAction(3011).setData(memberPayData));

            // Sent as socket action 3011. If the loading dialog is still waiting after 10 * 1000 =
            // 10000 ms, its callback shows a payment-failure toast.
            LoadingDialog.showTimeout("正在支付...", () -> {
                CateDialogHelper.showToastDialog("支付失败，请确认网络是否正常？", 2);
            }, 10 * 1000);
        }
    }

    /**
     * 微信支付 ： wx;
     * 支付宝    : alipay;
     * 银联在线  : union_online;
     */
    protected void useWxOrAliPay(String code, String payType, boolean isHybridPay, BigDecimal payAmount) {
        // A null worker means the socket is disconnected; the message names the pay type, and an
        // unknown type leaves it empty.
        if (MixunSocketMain.getInstance().getClient("cate").getWorker() == null) {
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
            // The whole bill, not payAmount, is checked: zero or below refuses scan payment and
            // reverts the pay mode.
            if (shouldAmount.compareTo(BigDecimal.ZERO) <= 0) {
                selectOLdPayModel();
                CateDialogHelper.showToastDialog("应付金额低于0元，不可以扫码支付！", 1);
            } else {
                onlinePayWithIp(code, payType, isHybridPay, payAmount);
            }
        }
    }

    /**
     * 在线支付.
     */
    protected void onlinePayWithIp(String code, String payType, boolean isHybridPay, BigDecimal payAmount) {
        // 确认结账
        ActionWxPay actionWxPay = new ActionWxPay();
        // 如果存在打印,则设置打印参数.
        if (cateSM.existPrintSetting("checkout")) {
            // Each of the three print settings maps to its own printer field, so checkout,
            // total-order and split-order printing are switched independently.
            actionWxPay.setIp("local_printer");
        }
        if (cateSM.existPrintSetting("total_order2c")) {
            actionWxPay.setTotalOrderIp("local_printer");
        }
        if (cateSM.existPrintSetting("split_order")) {
            actionWxPay.setSplitIp("local_printer");
        }
        if (remark != null && !remark.trim().isEmpty()) {
            currOrderInfoDataList.get(0).setRemark(remark);
        }
        currOrderInfoDataList.get(0).setServerAmount(serverAmount);
        // The first order is always sent as the main order, and the full list is added below only
        // when there is more than one.
        actionWxPay.setOrderInfoData(currOrderInfoDataList.get(0));
        actionWxPay.setShouldAmount(MXUtilsBigDecimal.bigDecimal2String_2(payAmount));
        actionWxPay.setAllAmount(MXUtilsBigDecimal.bigDecimal2String_2(allAmount));
        actionWxPay.setDiscountPrivilege(MXUtilsBigDecimal.bigDecimal2String_2(discountPrivilege));
        actionWxPay.setCouponPrivilege(MXUtilsBigDecimal.bigDecimal2String_2(couponPrivilege.add(cardCouponPrivilege)));
        // Privileges are merged the same way as in the wallet path and formatted as strings, and
        // the refund amount is included here as well.
        actionWxPay.setMaLingPrivilege(MXUtilsBigDecimal.bigDecimal2String_2(maLingPrivilege.add(roundAmount)));
        actionWxPay.setAllPayAmount(MXUtilsBigDecimal.bigDecimal2String_2(allPayAmount));
        actionWxPay.setChangeAmount(MXUtilsBigDecimal.bigDecimal2String_2(changeAmount));
        actionWxPay.setAccount(cateSM.getStaffAccount().getAccount());
        actionWxPay.setRefundAmount(MXUtilsBigDecimal.bigDecimal2String_2(shouldRefund));
        actionWxPay.setPaidAmount(MXUtilsBigDecimal.bigDecimal2String_2(havePaid));
        actionWxPay.setCurDiscount(curDiscount.multiply(curMemberDiscount).multiply(curCardDiscount).setScale(0, BigDecimal.ROUND_HALF_UP));
        // 汇总所有订单的菜品明细.
        ArrayList<OrderDetailData> orderDetailDatas = new ArrayList<>();

        for (OrderInfoData orderInfoData : currOrderInfoDataList) {
            if (orderInfoData != null && orderInfoData.getOrderDetailDatas() != null) {
                orderDetailDatas.addAll(orderInfoData.getOrderDetailDatas());
            }
        }
        actionWxPay.setOrderDetailDataArrayList(orderDetailDatas);

        actionWxPay.setPayType(payType);
        actionWxPay.setCode(code);
        actionWxPay.setMemberInfoData(payMember);
        actionWxPay.setHybridPay(isHybridPay);
        if (curPaidInfo != null) {
            actionWxPay.setPaidInfoData(curPaidInfo);
        }
        if (chbRePay.isSelected()) {
            actionWxPay.setTradeId(currOrderInfoDataList.get(0).getTradeId());
        }
        // 如果多张订单号 则使用多张
        if (currOrderInfoDataList.size() > 1) {
            // A single-order payment leaves this field unset.
            actionWxPay.setOrderInfoDatas(currOrderInfoDataList);
        }
        if (cateSM.isMultiShif()) {
            // Unlike the wallet path, the work record id is sent only when the branch runs
            // multiple shifts.
            actionWxPay.setWorkRecordId(cateSM.getWorkRecordDataId());
        }
        // The status dialog opens before the request is written, then socket action 2150 sends the
        // payment.
        CateDialogHelper.showDialog(OnlinePayStatusController.class)
                .showPayInfo(actionWxPay).initPaying();
        //去支付.
        MixunSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(
                new MixunSocketData().setAction(2150).setData(actionWxPay)
        );

    }

    /**
     * 计算金额的取值.
     */
    public String calculateShouldAmountByAccuracyType() {
        // Dividing by 1 with a scale rounds to that many decimals: codes 01–03 keep one decimal
        // and 04–06 keep none. Half-up, up and down rounding apply in that order. shouldAmount is
        // overwritten, so calling again in the same mode changes nothing.
        BigDecimal oldShouldAmount = shouldAmount;
        String format = "";
        switch (cateSM.getSubbranchSettingData().getAccuracyType()) {
            case "01":
                shouldAmount = shouldAmount.divide(MXUtilsBigDecimal.getBigDecimal("1"), 1, BigDecimal.ROUND_HALF_UP);
                format = "(四舍五入 %s元)";
                break;
            case "02":
                shouldAmount = shouldAmount.divide(MXUtilsBigDecimal.getBigDecimal("1"), 1, BigDecimal.ROUND_UP);
                format = "(近位取整 %s元)";
                break;
            case "03":
                // 舍尾
                shouldAmount = shouldAmount.divide(MXUtilsBigDecimal.getBigDecimal("1"), 1, BigDecimal.ROUND_DOWN);
                format = "(舍尾取整 %s元)";
                break;
            case "04":
                shouldAmount = shouldAmount.divide(MXUtilsBigDecimal.getBigDecimal("1"), 0, BigDecimal.ROUND_HALF_UP);
                format = "(四舍五入 %s元)";
                break;
            case "05":
                shouldAmount = shouldAmount.divide(MXUtilsBigDecimal.getBigDecimal("1"), 0, BigDecimal.ROUND_UP);
                format = "(近位取整 %s元)";
                break;
            case "06":
                // 舍尾
                shouldAmount = shouldAmount.divide(MXUtilsBigDecimal.getBigDecimal("1"), 0, BigDecimal.ROUND_DOWN);
                format = "(舍尾取整 %s元)";
                break;
            default:
                break;
        }
        // roundAmount is positive when the bill was rounded down; the payment paths add it to the
        // maLing privilege.
        roundAmount = oldShouldAmount.subtract(shouldAmount);
        // An empty format comes only from the default branch, where shouldAmount is unchanged,
        // roundAmount is zero and "" is returned.
        if (format.isEmpty()) {
            return format;
        } else {
            // The change is negated so it shows how the bill moved; e.g. 12.34 with "01" gives
            // 12.3 and "-0.04", and with "05" gives 13 and "+0.66".
            BigDecimal amount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO.subtract(roundAmount);
            // 如果大于0元应加上"+"符号.
            if (amount.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                return String.format(format, String.format("+%s", amount));
            }
            return String.format(format, amount);
        }
    }

    /**
     * 设置产品数据源信息.
     */
    private void initProduct() {
        // 清除数据
        orderDetailDatas.clear();
        // Both counts are added to inside the loop, so they must be reset on each refresh.
        orderDetailCount = 0;
        orderDetailCancelCount = 0;

        currOrderInfoDataList.forEach(new Consumer<OrderInfoData>() {
            @Override
            public void accept(OrderInfoData orderInfoData) {
                if (orderInfoData == null || orderInfoData.getOrderDetailDatas() == null) {
                    return;
                }
                for (OrderDetailData orderDetailData : orderInfoData.getOrderDetailDatas()) {
                    if (orderDetailData == null) {
                        continue;
                    }
                    // Counts cover every row whichever tab is shown; the canceled count adds
                    // cancel and refund counts, so count 2, cancel 1, refund 1 adds 2 to each.
                    orderDetailCount += orderDetailData.getCount();
                    orderDetailCancelCount += orderDetailData.getCancelCount() + orderDetailData.getRefundCount();
                    // The ordered tab lists rows with a positive count. The canceled tab also
                    // counts pending cancel requests when choosing rows, but they are not in the
                    // tab's total.
                    if (tbOrderedProduct.isSelected()) {
                        if (orderDetailData.getCount() > 0) {
                            orderDetailDatas.add(orderDetailData);
                        }
                    } else if (tbCanceledProduct.isSelected()) {
                        // 获取总的退菜数量.
                        if (orderDetailData.getApplyCancelCount() + orderDetailData.getCancelCount() + orderDetailData.getRefundCount() > 0) {
                            orderDetailDatas.add(orderDetailData);
                        }
                    }
                }
            }
        });

        // Sorting uses OrderDetailData's natural order, and coupon dishes are appended afterwards,
        // so they stay at the end.
        Collections.sort(orderDetailDatas);

        // 判断是否存在优惠券菜品.
        if (tbOrderedProduct.isSelected() && currOrderInfoDataList.size() > 0) {
            // Coupon dishes come from the first order only and add to the ordered count only while
            // the ordered tab is shown.
            if (currOrderInfoDataList.get(0) != null && currOrderInfoDataList.get(0).getCouponOrderDetailDatas() != null) {
                for (OrderDetailData orderDetailData : currOrderInfoDataList.get(0).getCouponOrderDetailDatas()) {
                    orderDetailCount += orderDetailData.getCount();
                    orderDetailDatas.add(orderDetailData);
                }
            }
        }
        tbOrderedProduct.setText(String.format("已下单(%d)", orderDetailCount));
        tbCanceledProduct.setText(String.format("已退单(%d)", orderDetailCancelCount));
        // The list view gets a new list built from orderDetailDatas, so later changes appear only
        // after the next initProduct.
        listViewProduct.setItems(FXCollections.observableArrayList(orderDetailDatas));
    }

    /**
     * 获取订单的所属类型.
     */
    public int getProductType() {
        // If neither toggle is selected, the ordered type is returned.
        if (tbOrderedProduct.isSelected()) {
            return PRODUCT_TYPE_ORDERED;
        } else if (tbCanceledProduct.isSelected()) {
            return PRODUCT_TYPE_CANCELED;
        }
        return PRODUCT_TYPE_ORDERED;
    }

    protected void onStart() {
        // The ordered tab starts selected, so getProductType reports the ordered type from the
        // start.
        tbOrderedProduct.setSelected(true);
    }
}
