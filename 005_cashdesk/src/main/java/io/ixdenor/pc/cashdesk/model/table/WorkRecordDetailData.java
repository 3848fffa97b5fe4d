/*
 * Accumulates one module's takings within a work record, tagged with workRecordId and moduleKey.
 * It holds an amount and a usage count per settlement kind (cash, UnionPay card, WeChat Pay,
 * Alipay, member balance, credit, free, coupons, discounts, rounding-off, gifts, service charges),
 * plus order and cancel totals. Every amount starts at zero and every count at 0, so the plus
 * methods can build totals on a fresh instance. Display totals are derived on demand from the
 * stored fields and kept out of JSON. Extra payment types travel as a JSON string in otherAmount,
 * which the no-arg setPayTypeAmounts unpacks.
 */
package io.ixdenor.pc.cashdesk.model.table;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.drasatro.frame.annotations.MXNotReflection;
import com.drasatro.frame.reflection.MXClassParser;
import com.drasatro.frame.reflection.MXClassReflection;
import com.drasatro.frame.utils.MXUtilsBigDecimal;

import io.ixdenor.pc.cashdesk.model.CateTableData;
import io.ixdenor.pc.cashdesk.model.data.PayTypeAmount;

import java.math.BigDecimal;
import java.util.ArrayList;

public class WorkRecordDetailData extends CateTableData {

    /**
     * reflection is a static field, so it is already built when this runs even though it is
     * declared further down.
     */
    public WorkRecordDetailData() {
        super(reflection);
    }

    /**
     * Parsed once when the class initialises and shared by every instance through the constructor.
     */
    @MXNotReflection
    public static final MXClassReflection reflection = MXClassParser.getClassReflection(WorkRecordDetailData.class);

    //营业记录id
    private long workRecordId;

    //模块名称
    private String moduleKey = "";

    //其他支付方式
    private String otherAmount = "";

    //现金支付
    private BigDecimal cashAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    //银联支付
    private BigDecimal unionAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    //免费金额
    private BigDecimal freeAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    //会员余额支付
    private BigDecimal memberAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    //挂账金额
    private BigDecimal creditAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    //微信支付
    private BigDecimal wxPayAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    //支付宝金额
    private BigDecimal alipayAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    //实付金额
    private BigDecimal orderAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    //收入金额
    private BigDecimal incomeAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    //优惠金额
    private BigDecimal couponAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    //抹零金额
    private BigDecimal zeroAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    //撤销金额
    private BigDecimal cancelAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    //自己的优惠
    private BigDecimal onlyCouponAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    //自己的折扣
    private BigDecimal onlyDiscountAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    //优惠金额（与主单对应的优惠金额）
    private BigDecimal realCouponAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;


    //赠送金额
    private BigDecimal giftAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    //服务费
    private BigDecimal serverAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    //订单数
    private int orderCount = 0;

    //现金支付次数
    private int cashCount = 0;

    //银联支付次数
    private int unionCount = 0;

    //微信次数
    private int wxCount = 0;

    //支付宝次数
    private int aliCount = 0;

    //电子钱包支付次数
    private int walletCount = 0;

    //免费次数
    private int freeCount = 0;

    //挂账次数
    private int creditCount = 0;

    //自己的优惠次数
    private int onlyCouponCount = 0;

    //自己的折扣次数
    private int onlyDiscountCount = 0;

    //赠送次数
    private int giftCount = 0;

    //自己的抹零次数
    private int zeroCount = 0;

    //服务费次数
    private int serverCount = 0;

    //优惠次数 （与总的订单对应）
    private int realCouponCount = 0;

    // 用户支付方式(数据库转化成类)
    @MXNotReflection
    private ArrayList<PayTypeAmount> payTypeAmounts;

    /**
     * Net income for display: orderAmount less the coupon, rounding-off, free, credit and
     * member-balance amounts. Example: 100 - 10 - 0.5 - 0 - 20 - 30 = 39.5. It is computed on each
     * call and is unrelated to the stored incomeAmount, which only its setter changes;
     * serialize=false keeps it out of JSON.
     */
    @JSONField(serialize = false)
    public BigDecimal getIncomeAmount4Show() {
        // The BigDecimal subtractions run left to right and nothing here rounds, so the result
        // keeps the scale the operands give it.
        return this.orderAmount.subtract(this.couponAmount)
                .subtract(this.zeroAmount)
                .subtract(this.freeAmount)
                .subtract(this.creditAmount)
                .subtract(this.memberAmount);
    }

    /**
     * Gross order amount for display, with cancellations added back: orderAmount 100 and
     * cancelAmount 15 give 115. It is not written to JSON.
     */
    @JSONField(serialize = false)
    public BigDecimal getOrderAmount4Show() {
        return this.orderAmount.add(this.cancelAmount);
    }

    /**
     * Running coupon total kept apart from couponAmount and built with plusCouponsCouponAmount. It
     * carries the MXNotReflection marker, and serialize=false on its getter leaves it out of JSON
     * output.
     */
    @MXNotReflection
    private BigDecimal couponsCouponAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    @JSONField(serialize = false)
    public BigDecimal getCouponsCouponAmount() {
        return couponsCouponAmount;
    }

    @JSONField(serialize = false)
    public void setCouponsCouponAmount(BigDecimal couponsCouponAmount) {
        this.couponsCouponAmount = couponsCouponAmount;
    }

    /**
     * Replaces the field with a new BigDecimal sum; a null amount throws NullPointerException, as
     * it does in every other amount adder.
     */
    @JSONField(serialize = false)
    public void plusCouponsCouponAmount(BigDecimal amount) {
        this.couponsCouponAmount = this.couponsCouponAmount.add(amount);
    }

    /**
     * Discount counterpart of couponsCouponAmount, with the same marker and left out of JSON the
     * same way.
     */
    @MXNotReflection
    private BigDecimal couponsDiscountAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    @JSONField(serialize = false)
    public BigDecimal getCouponsDiscountAmount() {
        return couponsDiscountAmount;
    }

    @JSONField(serialize = false)
    public void setCouponsDiscountAmount(BigDecimal couponsDiscountAmount) {
        this.couponsDiscountAmount = couponsDiscountAmount;
    }

    @JSONField(serialize = false)
    public void plusCouponsDiscountAmount(BigDecimal amount) {
        this.couponsDiscountAmount = this.couponsDiscountAmount.add(amount);
    }


    /**
     * Sum of the seven fixed payment amounts: cash, UnionPay, free, member, credit, WeChat Pay and
     * Alipay. Types held only in otherAmount or payTypeAmounts are not included, nor are coupon,
     * rounding-off, gift and service amounts. Example: cash 50 + WeChat 30 + member 20, others
     * zero, gives 100.
     */
    @JSONField(serialize = false)
    public BigDecimal getTotalAmount() {
        // A null in any of the seven fields, possible through its setter, makes this chain throw.
        return cashAmount.add(unionAmount).add(freeAmount).add(memberAmount).add(creditAmount).add(wxPayAmount).add(alipayAmount);
    }

    /**
     * Null until one of the two setPayTypeAmounts overloads fills it; it is not derived from
     * otherAmount on its own.
     */
    public ArrayList<PayTypeAmount> getPayTypeAmounts() {
        return payTypeAmounts;
    }

    public void setPayTypeAmounts(ArrayList<PayTypeAmount> payTypeAmounts) {
        this.payTypeAmounts = payTypeAmounts;
    }

    public long getWorkRecordId() {
        return workRecordId;
    }

    public void setWorkRecordId(long workRecordId) {
        this.workRecordId = workRecordId;
    }

    public String getModuleKey() {
        return moduleKey;
    }

    public void setModuleKey(String moduleKey) {
        this.moduleKey = moduleKey;
    }

    public BigDecimal getCashAmount() {
        return cashAmount;
    }

    public void setCashAmount(BigDecimal cashAmount) {
        this.cashAmount = cashAmount;
    }

    public BigDecimal getUnionAmount() {
        return unionAmount;
    }

    public void setUnionAmount(BigDecimal unionAmount) {
        this.unionAmount = unionAmount;
    }

    public BigDecimal getFreeAmount() {
        return freeAmount;
    }

    public void setFreeAmount(BigDecimal freeAmount) {
        this.freeAmount = freeAmount;
    }

    public BigDecimal getMemberAmount() {
        return memberAmount;
    }

    public void setMemberAmount(BigDecimal memberAmount) {
        this.memberAmount = memberAmount;
    }

    public BigDecimal getCreditAmount() {
        return creditAmount;
    }

    public void setCreditAmount(BigDecimal creditAmount) {
        this.creditAmount = creditAmount;
    }

    public BigDecimal getWxPayAmount() {
        return wxPayAmount;
    }

    public void setWxPayAmount(BigDecimal wxPayAmount) {
        this.wxPayAmount = wxPayAmount;
    }

    public BigDecimal getAlipayAmount() {
        return alipayAmount;
    }

    public void setAlipayAmount(BigDecimal alipayAmount) {
        this.alipayAmount = alipayAmount;
    }

    /**
     * JSON array text of PayTypeAmount entries; setting it does not refresh payTypeAmounts until
     * the no-arg setPayTypeAmounts is called.
     */
    public String getOtherAmount() {
        return otherAmount;
    }

    public void setOtherAmount(String otherAmount) {
        this.otherAmount = otherAmount;
    }

    public BigDecimal getOrderAmount() {
        return orderAmount;
    }

    /**
     * Overwrites the running total outright, so a set after plusOrderAmount calls discards
     * everything they added.
     */
    public void setOrderAmount(BigDecimal orderAmount) {
        this.orderAmount = orderAmount;
    }

    public BigDecimal getIncomeAmount() {
        return incomeAmount;
    }

    public void setIncomeAmount(BigDecimal incomeAmount) {
        this.incomeAmount = incomeAmount;
    }

    public BigDecimal getCouponAmount() {
        return couponAmount;
    }

    public void setCouponAmount(BigDecimal couponAmount) {
        this.couponAmount = couponAmount;
    }

    public BigDecimal getZeroAmount() {
        return zeroAmount;
    }

    public void setZeroAmount(BigDecimal zeroAmount) {
        this.zeroAmount = zeroAmount;
    }

    /**
     * Kept separate from orderAmount; getOrderAmount4Show adds the two together.
     */
    public BigDecimal getCancelAmount() {
        return cancelAmount;
    }

    public void setCancelAmount(BigDecimal cancelAmount) {
        this.cancelAmount = cancelAmount;
    }

    /**
     * Adds to the cancel total only; orderAmount is not touched.
     */
    public void plusCancelAmount(BigDecimal amount) {
        this.cancelAmount = this.cancelAmount.add(amount);
    }

    /**
     * Accumulates orderAmount, the base from which both display totals start.
     */
    public void plusOrderAmount(BigDecimal amount) {
        this.orderAmount = this.orderAmount.add(amount);
    }


    public void plusCouponAmount(BigDecimal amount) {
        this.couponAmount = this.couponAmount.add(amount);
    }

    public void plusZeroAmount(BigDecimal amount) {
        this.zeroAmount = this.zeroAmount.add(amount);
    }

    /**
     * The cash, UnionPay, free, member, credit, WeChat and Alipay adders all feed getTotalAmount.
     * The free, credit and member amounts are also subtracted by getIncomeAmount4Show.
     */
    public void plusCashAmount(BigDecimal amount) {
        this.cashAmount = this.cashAmount.add(amount);
    }

    public void plusUnionAmount(BigDecimal amount) {
        this.unionAmount = this.unionAmount.add(amount);
    }

    public void plusFreeAmount(BigDecimal amount) {
        this.freeAmount = this.freeAmount.add(amount);
    }

    public void plusMemberAmount(BigDecimal amount) {
        this.memberAmount = this.memberAmount.add(amount);
    }

    public void plusCreditAmount(BigDecimal amount) {
        this.creditAmount = this.creditAmount.add(amount);
    }

    public void plusWxAmount(BigDecimal amount) {
        this.wxPayAmount = this.wxPayAmount.add(amount);
    }

    public void plusAlipayAmount(BigDecimal amount) {
        this.alipayAmount = this.alipayAmount.add(amount);
    }

    /**
     * Each count has two adders: the no-arg form adds one, and the int form adds the given number,
     * which is not checked and may be negative. For example, a count of 5 followed by
     * plusOnlyCouponCount(3) gives 8.
     */
    public void plusOnlyCouponCount() {
        this.onlyCouponCount++;
    }

    public void plusOnlyCouponCount(int count) {
        this.onlyCouponCount += count;
    }

    /**
     * Own coupon total, tracked apart from couponAmount and realCouponAmount; each adder here
     * touches only its own field.
     */
    public void plusOnlyCouponAmount(BigDecimal amount) {
        this.onlyCouponAmount = this.onlyCouponAmount.add(amount);
    }

    /**
     * Service charges are neither subtracted in getIncomeAmount4Show nor added in getTotalAmount.
     */
    public void plusServerAmount(BigDecimal amount) {
        this.serverAmount = this.serverAmount.add(amount);
    }

    public void plusServerCount() {
        this.serverCount++;
    }

    public void plusServerCount(int count) {
        this.serverCount += count;
    }

    public void plusZeroCount() {
        this.zeroCount++;
    }

    public void plusZeroCount(int count) {
        this.zeroCount += count;
    }

    /**
     * Gift amounts likewise feed neither display total.
     */
    public void plusGiftAmount(BigDecimal amount) {
        this.giftAmount = this.giftAmount.add(amount);
    }

    public void plusGiftCount() {
        this.giftCount++;
    }

    public void plusGiftCount(int count) {
        this.giftCount += count;
    }

    /**
     * Own discount total, separate from couponsDiscountAmount, which has its own adder.
     */
    public void plusOnlyDiscountAmount(BigDecimal amount) {
        this.onlyDiscountAmount = this.onlyDiscountAmount.add(amount);
    }

    public void plusOnlyDiscountCount() {
        this.onlyDiscountCount++;
    }

    public void plusOnlyDiscountCount(int count) {
        this.onlyDiscountCount += count;
    }


    public BigDecimal getOnlyCouponAmount() {
        return onlyCouponAmount;
    }

    public void setOnlyCouponAmount(BigDecimal onlyCouponAmount) {
        this.onlyCouponAmount = onlyCouponAmount;
    }

    public BigDecimal getOnlyDiscountAmount() {
        return onlyDiscountAmount;
    }

    public void setOnlyDiscountAmount(BigDecimal onlyDiscountAmount) {
        this.onlyDiscountAmount = onlyDiscountAmount;
    }

    public BigDecimal getGiftAmount() {
        return giftAmount;
    }

    public void setGiftAmount(BigDecimal giftAmount) {
        this.giftAmount = giftAmount;
    }

    public BigDecimal getServerAmount() {
        return serverAmount;
    }

    public void setServerAmount(BigDecimal serverAmount) {
        this.serverAmount = serverAmount;
    }

    public int getOrderCount() {
        return orderCount;
    }

    public void setOrderCount(int orderCount) {
        this.orderCount = orderCount;
    }

    public int getCashCount() {
        return cashCount;
    }

    public void setCashCount(int cashCount) {
        this.cashCount = cashCount;
    }

    public int getUnionCount() {
        return unionCount;
    }

    public void setUnionCount(int unionCount) {
        this.unionCount = unionCount;
    }

    public int getWxCount() {
        return wxCount;
    }

    public void setWxCount(int wxCount) {
        this.wxCount = wxCount;
    }

    public int getAliCount() {
        return aliCount;
    }

    public void setAliCount(int aliCount) {
        this.aliCount = aliCount;
    }

    public int getWalletCount() {
        return walletCount;
    }

    public void setWalletCount(int walletCount) {
        this.walletCount = walletCount;
    }

    public int getFreeCount() {
        return freeCount;
    }

    public void setFreeCount(int freeCount) {
        this.freeCount = freeCount;
    }

    public int getCreditCount() {
        return creditCount;
    }

    public void setCreditCount(int creditCount) {
        this.creditCount = creditCount;
    }

    public int getOnlyCouponCount() {
        return onlyCouponCount;
    }

    public void setOnlyCouponCount(int onlyCouponCount) {
        this.onlyCouponCount = onlyCouponCount;
    }

    public int getOnlyDiscountCount() {
        return onlyDiscountCount;
    }

    public void setOnlyDiscountCount(int onlyDiscountCount) {
        this.onlyDiscountCount = onlyDiscountCount;
    }

    public int getGiftCount() {
        return giftCount;
    }

    public void setGiftCount(int giftCount) {
        this.giftCount = giftCount;
    }

    public int getZeroCount() {
        return zeroCount;
    }

    public void setZeroCount(int zeroCount) {
        this.zeroCount = zeroCount;
    }

    public int getServerCount() {
        return serverCount;
    }

    public void setServerCount(int serverCount) {
        this.serverCount = serverCount;
    }

    /**
     * Coupon amount matched to the main order, distinct from couponAmount; it has set and plus
     * forms, but no display total reads it.
     */
    public void setRealCouponAmount(BigDecimal realCouponAmount) {
        this.realCouponAmount = realCouponAmount;
    }

    public BigDecimal getRealCouponAmount() {
        return realCouponAmount;
    }

    public void setRealCouponCount(int realCouponCount) {
        this.realCouponCount = realCouponCount;
    }

    public int getRealCouponCount() {
        return realCouponCount;
    }

    public void plusRealCouponAmount(BigDecimal amount) {
        this.realCouponAmount = this.realCouponAmount.add(amount);
    }

    public void plusRealCouponCount() {
        this.realCouponCount++;
    }

    public void plusRealCouponCount(int count) {
        this.realCouponCount += count;
    }

    /**
     * orderCount is updated independently of orderAmount, so adding an amount does not bump the
     * count.
     */
    public void plusOrderCount() {
        this.orderCount++;
    }

    public void plusOrderCount(int count) {
        this.orderCount += count;
    }

    public void plusCashCount() {
        this.cashCount++;
    }

    public void plusCashCount(int count) {
        this.cashCount += count;
    }

    public void plusUnionCount() {
        this.unionCount++;
    }

    public void plusUnionCount(int count) {
        this.unionCount += count;
    }

    /**
     * Lower-case wx in the name, unlike the other count adders; it updates wxCount.
     */
    public void pluswxCount() {
        this.wxCount++;
    }

    public void pluswxCount(int count) {
        this.wxCount += count;
    }

    public void plusAliCount() {
        this.aliCount++;
    }

    public void plusAliCount(int count) {
        this.aliCount += count;
    }

    /**
     * walletCount has no matching amount field in this class; only the count is kept.
     */
    public void plusWalletCount() {
        this.walletCount++;
    }

    public void plusWalletCount(int count) {
        this.walletCount += count;
    }

    public void plusFreeCount() {
        this.freeCount++;
    }

    public void plusFreeCount(int count) {
        this.freeCount += count;
    }

    public void plusCreditCount() {
        this.creditCount++;
    }

    public void plusCreditCount(int count) {
        this.creditCount += count;
    }


    /**
     * Rebuilds payTypeAmounts from the otherAmount JSON array, casting fastjson's parsed list to
     * ArrayList. An empty otherAmount leaves the list as it was (null if never set) rather than
     * clearing it. A null otherAmount, possible through setOtherAmount, makes isEmpty throw.
     */
    public void setPayTypeAmounts() {
        // isEmpty is checked first so that an empty string is never handed to the parser.
        if (!otherAmount.isEmpty()) {
            // Each call replaces the list with a freshly parsed one, so edits made to the old list
            // are dropped.
            payTypeAmounts = (ArrayList<PayTypeAmount>) JSONObject.parseArray(otherAmount, PayTypeAmount.class);
        }
    }
}
