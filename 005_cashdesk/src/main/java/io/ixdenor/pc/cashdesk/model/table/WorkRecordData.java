/*
 * Holds one work shift's cash-desk totals: the ids and names of the operator and of whoever takes
 * over, the order, people, table and recharge counts, many BigDecimal amounts split by payment
 * channel and purpose, and the start and end times. Amounts start at zero and grow through the
 * plus methods, and each call replaces the field with a new sum. The totals for real income,
 * waiting amounts, cash and hand-in cash, and overall income are worked out on every call from the
 * current fields and are never stored. Four WorkRecordDetailData objects made in the constructor
 * hold per-module breakdowns, and getIncomeAmount reads the subbranch one. The class reflection is
 * parsed once per class and passed to the CateTableData constructor, and fastjson turns the public
 * getters into JSON properties.
 */
package io.ixdenor.pc.cashdesk.model.table;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.drasatro.frame.annotations.MXNotReflection;
import com.drasatro.frame.reflection.MXClassParser;
import com.drasatro.frame.reflection.MXClassReflection;
import com.drasatro.frame.utils.MXUtilsBigDecimal;

import io.ixdenor.pc.cashdesk.model.CateTableData;
import io.ixdenor.pc.cashdesk.model.data.MemberRechargeData;
import io.ixdenor.pc.cashdesk.model.data.PayTypeAmount;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;

public class WorkRecordData extends CateTableData{
    /**
     * These three handover states are the only values the class defines for handoverStatus. A new
     * record starts at HANDOVER_STATUS_NOT, and nothing here moves it to another state.
     */
    @MXNotReflection
    public static final int HANDOVER_STATUS_NOT = 1;
    @MXNotReflection
    public static final int HANDOVER_STATUS_HAVE = 2;
    @MXNotReflection
    public static final int HANDOVER_STATUS_OTHER_HAVE = 3;

    /**
     * This is built once when the class loads, and every constructor call hands the same object to
     * the superclass. It must be initialised before any instance exists, which static
     * initialisation guarantees.
     */
    @MXNotReflection
    public static final MXClassReflection reflection = MXClassParser.getClassReflection(WorkRecordData.class);

    private long subbranchId;

    private long userId;

    private long handoverUserId;

    private long originalWorkRecordId;

    private long workDutyTimeId;

    /**
     * The counters are plain ints, so adding past Integer.MAX_VALUE wraps to a negative number
     * without any error. peopleCount has no explicit initialiser but still starts at 0 as an int
     * field.
     */
    private int orderCount = 0;

    private int cancelCount = 0;

    private int peopleCount;

    private int openTableCount = 0;

    /**
     * A record is created in the "not handed over" state, value 1, until a caller sets another
     * state.
     */
    private int handoverStatus = HANDOVER_STATUS_NOT;

    private String username;

    private  String handoverUsername;

    private String offDutyFrom;

    private String remark;

    /**
     * Every amount starts at the shared zero constant rather than null, so the plus methods and
     * derived totals can call add straight away. If a setter stores null, the next add on that
     * field throws NullPointerException.
     */
    private  BigDecimal orderAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    private  BigDecimal tradeAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    private  BigDecimal couponAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    private  BigDecimal zeroAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    private  BigDecimal cashAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    private  BigDecimal creditAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    private  BigDecimal unionAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    private  BigDecimal wxpayAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    private BigDecimal memberAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    private  BigDecimal thirdCashAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    private  BigDecimal thirdOnlineAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    private BigDecimal backupAmount =  MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    private BigDecimal handInAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    private BigDecimal memberWalletAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    private BigDecimal memberPointAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    private BigDecimal escapeAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    private BigDecimal cancelAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    private BigDecimal eatWaitAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    private BigDecimal otherWaitAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    private BigDecimal rechargeCashAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    private BigDecimal rechargeUnionAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    private BigDecimal rechargeWxpayAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    private BigDecimal rechargeAlipayAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    private BigDecimal rechargeOtherAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    private BigDecimal creditCashAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    private BigDecimal creditUnionAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    private BigDecimal creditAliAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    private BigDecimal creditWxpayAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    private BigDecimal creditOtherAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    /**
     * errorAmount, handInAmount and backupAmount are only changed through their setters or plus
     * methods. None of the derived totals here reads errorAmount.
     */
    private BigDecimal errorAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    private BigDecimal eatIncome = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    private BigDecimal rechargeIncome = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    private BigDecimal operatingExpenses = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    private BigDecimal creditBack = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    private BigDecimal eatInCashAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    private BigDecimal takeOutCashAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    private BigDecimal selfTakeCashAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    private BigDecimal bookCashAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    private BigDecimal orderIncomeAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    private BigDecimal orderOriginalAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    //Base タイプの定義位置の参見
    @JSONField(format = "yyyy-MM-dd HH:mm:ss")
    private Timestamp startTime = DEFAULT_TIME;

    /**
     * fastjson writes both timestamps using the "yyyy-MM-dd HH:mm:ss" pattern. Both default to the
     * DEFAULT_TIME inherited from the superclass instead of null.
     */
    @JSONField(format = "yyyy-MM-dd HH:mm:ss")
    private Timestamp endTime = DEFAULT_TIME;

    /**
     * Unlike the amounts, this starts as null and is only filled by its setter, so readers must
     * check for null first.
     */
    @MXNotReflection
    private MemberRechargeData memberRechargeData;

    //詳細なデータ
    @MXNotReflection
    private BigDecimal creditRefunddingAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    /**
     * The four detail records are created in the constructor, one per module key. Replacing one
     * with null through its setter makes getIncomeAmount throw on the subbranch record.
     */
    @MXNotReflection
    private WorkRecordDetailData subbranchWorkRecordDetailData;

    @MXNotReflection
    private WorkRecordDetailData eatInWorkRecordDetailData;

    @MXNotReflection
    private WorkRecordDetailData takeOutWorkRecordDetailData;

    @MXNotReflection
    private WorkRecordDetailData selfTakeWorkRecordDetailData;

    /**
     * Recharge counts are tracked in two ways: this overall counter, and the per-channel counters
     * below. No code here keeps them in step, so callers must bump both.
     */
    @MXNotReflection
    private int rechargeCount = 0;

    @MXNotReflection
    private boolean selected = false;

    @MXNotReflection
    private boolean focused = false;

    private int rechargeCashCount = 0;
    private int rechargeUnionCount = 0;
    private int rechargeWxpayCount = 0;
    private int rechargeAlipayCount = 0;
    /**
     * This holds a JSON array text of PayTypeAmount entries. The no-arg setRechargePayTypeAmounts
     * parses it into rechargePayTypeAmounts, and while it stays empty that parse is skipped.
     */
    private String rechargeOtherPayType = "";

    /**
     * This starts as an empty list, not null, so readers can iterate over it before any parse or
     * set has happened.
     */
    @MXNotReflection
    private ArrayList<PayTypeAmount> rechargePayTypeAmounts;

    @MXNotReflection
    private int productCount = 0;

    /**
     * The constructor gives every record its own four detail objects and an empty recharge list,
     * so no two records share breakdown state.
     */
    public WorkRecordData() {
        // The superclass receives the class-level reflection parsed above, and this has to come
        // first as Java requires for super calls.
        super(reflection);

        //詳細なデータ
        this.subbranchWorkRecordDetailData = new WorkRecordDetailData();
        // The subbranch breakdown takes "%" as its module key, while the other three take "eatIn",
        // "takeOut" and "selfTake". These four keys are the only module keys assigned here.
        this.subbranchWorkRecordDetailData.setModuleKey("%");

        this.eatInWorkRecordDetailData = new WorkRecordDetailData();
        this.eatInWorkRecordDetailData.setModuleKey("eatIn");

        this.takeOutWorkRecordDetailData = new WorkRecordDetailData();
        this.takeOutWorkRecordDetailData.setModuleKey("takeOut");

        this.selfTakeWorkRecordDetailData = new WorkRecordDetailData();
        this.selfTakeWorkRecordDetailData.setModuleKey("selfTake");

        this.rechargePayTypeAmounts = new ArrayList<>();
    }

    public long getSubbranchId() {
        return subbranchId;
    }

    public void setSubbranchId(long subbranchId) {
        this.subbranchId = subbranchId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getHandoverUserId() {
        return handoverUserId;
    }

    public void setHandoverUserId(long handoverUserId) {
        this.handoverUserId = handoverUserId;
    }

    public long getOriginalWorkRecordId() {
        return originalWorkRecordId;
    }

    public void setOriginalWorkRecordId(long originalWorkRecordId) {
        this.originalWorkRecordId = originalWorkRecordId;
    }

    public int getHandoverStatus() {
        return handoverStatus;
    }

    /**
     * Any int is accepted. Nothing checks that the value is one of the three HANDOVER_STATUS
     * constants.
     */
    public void setHandoverStatus(int handoverStatus) {
        this.handoverStatus = handoverStatus;
    }

    public void setCreditUnionAmount(BigDecimal creditUnionAmount) {
        this.creditUnionAmount = creditUnionAmount;
    }

    public BigDecimal getCreditUnionAmount() {
        return creditUnionAmount;
    }

    public BigDecimal getMemberPointAmount() {
        return memberPointAmount;
    }

    public void setMemberPointAmount(BigDecimal memberPointAmount) {
        this.memberPointAmount = memberPointAmount;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getHandoverUsername() {
        return handoverUsername;
    }

    public void setHandoverUsername(String handoverUsername) {
        this.handoverUsername = handoverUsername;
    }

    public String getOffDutyFrom() {
        return offDutyFrom;
    }

    public void setOffDutyFrom(String offDutyFrom) {
        this.offDutyFrom = offDutyFrom;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public BigDecimal getOrderAmount() {
        return orderAmount;
    }

    /**
     * Setters store the given reference as it is, with no null check. Setting null here would make
     * the next plusOrderAmount throw.
     */
    public void setOrderAmount(BigDecimal orderAmount) {
        this.orderAmount = orderAmount;
    }

    public BigDecimal getTradeAmount() {
        return tradeAmount;
    }

    public void setTradeAmount(BigDecimal tradeAmount) {
        this.tradeAmount = tradeAmount;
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

    public BigDecimal getCashAmount() {
        return cashAmount;
    }

    public void setCashAmount(BigDecimal cashAmount) {
        this.cashAmount = cashAmount;
    }

    public BigDecimal getCreditAmount() {
        return creditAmount;
    }

    public void setCreditAmount(BigDecimal creditAmount) {
        this.creditAmount = creditAmount;
    }

    public BigDecimal getUnionAmount() {
        return unionAmount;
    }

    public void setUnionAmount(BigDecimal unionAmount) {
        this.unionAmount = unionAmount;
    }

    public BigDecimal getWxpayAmount() {
        return wxpayAmount;
    }

    public void setWxpayAmount(BigDecimal wxpayAmount) {
        this.wxpayAmount = wxpayAmount;
    }

    public BigDecimal getMemberAmount() {
        return memberAmount;
    }

    public void setMemberAmount(BigDecimal memberAmount) {
        this.memberAmount = memberAmount;
    }

    public BigDecimal getThirdCashAmount() {
        return thirdCashAmount;
    }

    public void setThirdCashAmount(BigDecimal thirdCashAmount) {
        this.thirdCashAmount = thirdCashAmount;
    }

    public BigDecimal getThirdOnlineAmount() {
        return thirdOnlineAmount;
    }

    public void setThirdOnlineAmount(BigDecimal thirdOnlineAmount) {
        this.thirdOnlineAmount = thirdOnlineAmount;
    }

    public BigDecimal getBackupAmount() {
        return backupAmount;
    }

    public void setBackupAmount(BigDecimal backupAmount) {
        this.backupAmount = backupAmount;
    }

    public BigDecimal getHandInAmount() {
        return handInAmount;
    }

    public void setHandInAmount(BigDecimal handInAmount) {
        this.handInAmount = handInAmount;
    }

    public BigDecimal getMemberWalletAmount() {
        return memberWalletAmount;
    }

    public void setMemberWalletAmount(BigDecimal memberWalletAmount) {
        this.memberWalletAmount = memberWalletAmount;
    }

    public BigDecimal getEscapeAmount() {
        return escapeAmount;
    }

    public void setEscapeAmount(BigDecimal escapeAmount) {
        this.escapeAmount = escapeAmount;
    }

    public BigDecimal getCancelAmount() {
        return cancelAmount;
    }

    public void setCancelAmount(BigDecimal cancelAmount) {
        this.cancelAmount = cancelAmount;
    }

    public BigDecimal getEatWaitAmount() {
        return eatWaitAmount;
    }

    public void setEatWaitAmount(BigDecimal eatWaitAmount) {
        this.eatWaitAmount = eatWaitAmount;
    }

    public BigDecimal getOtherWaitAmount() {
        return otherWaitAmount;
    }

    public void setOtherWaitAmount(BigDecimal otherWaitAmount) {
        this.otherWaitAmount = otherWaitAmount;
    }

    public BigDecimal getRechargeCashAmount() {
        return rechargeCashAmount;
    }

    public void setRechargeCashAmount(BigDecimal rechargeCashAmount) {
        this.rechargeCashAmount = rechargeCashAmount;
    }

    public BigDecimal getRechargeUnionAmount() {
        return rechargeUnionAmount;
    }

    public void setRechargeUnionAmount(BigDecimal rechargeUnionAmount) {
        this.rechargeUnionAmount = rechargeUnionAmount;
    }

    public BigDecimal getRechargeWxpayAmount() {
        return rechargeWxpayAmount;
    }

    public void setRechargeWxpayAmount(BigDecimal rechargeWxpayAmount) {
        this.rechargeWxpayAmount = rechargeWxpayAmount;
    }

    public BigDecimal getRechargeAlipayAmount() {
        return rechargeAlipayAmount;
    }

    public void setRechargeAlipayAmount(BigDecimal rechargeAlipayAmount) {
        this.rechargeAlipayAmount = rechargeAlipayAmount;
    }

    public BigDecimal getRechargeOtherAmount() {
        return rechargeOtherAmount;
    }

    public void setRechargeOtherAmount(BigDecimal rechargeOtherAmount) {
        this.rechargeOtherAmount = rechargeOtherAmount;
    }

    public BigDecimal getCreditCashAmount() {
        return creditCashAmount;
    }

    public void setCreditCashAmount(BigDecimal creditCashAmount) {
        this.creditCashAmount = creditCashAmount;
    }

    public void setCreditAliAmount(BigDecimal creditAliAmount) {
        this.creditAliAmount = creditAliAmount;
    }

    public BigDecimal getCreditAliAmount() {
        return creditAliAmount;
    }

    public BigDecimal getCreditWxpayAmount() {
        return creditWxpayAmount;
    }

    public void setCreditWxpayAmount(BigDecimal creditWxpayAmount) {
        this.creditWxpayAmount = creditWxpayAmount;
    }

    public BigDecimal getCreditOtherAmount() {
        return creditOtherAmount;
    }

    public void setCreditOtherAmount(BigDecimal creditOtherAmount) {
        this.creditOtherAmount = creditOtherAmount;
    }

    public BigDecimal getErrorAmount() {
        return errorAmount;
    }

    public void setErrorAmount(BigDecimal errorAmount) {
        this.errorAmount = errorAmount;
    }

    public BigDecimal getEatIncome() {
        return eatIncome;
    }

    public void setEatIncome(BigDecimal eatIncome) {
        this.eatIncome = eatIncome;
    }

    public BigDecimal getRechargeIncome() {
        return rechargeIncome;
    }

    public void setRechargeIncome(BigDecimal rechargeIncome) {
        this.rechargeIncome = rechargeIncome;
    }

    public BigDecimal getOperatingExpenses() {
        return operatingExpenses;
    }

    public void setOperatingExpenses(BigDecimal operatingExpenses) {
        this.operatingExpenses = operatingExpenses;
    }

    public BigDecimal getCreditBack() {
        return creditBack;
    }

    public void setCreditBack(BigDecimal creditBack) {
        this.creditBack = creditBack;
    }

    public Timestamp getStartTime() {
        return startTime;
    }

    /**
     * A null stored here replaces DEFAULT_TIME, and the getter then returns null.
     */
    public void setStartTime(Timestamp startTime) {
        this.startTime = startTime;
    }

    public Timestamp getEndTime() {
        return endTime;
    }

    public void setEndTime(Timestamp endTime) {
        this.endTime = endTime;
    }

    /**
     * Real income equals eat-in income plus recharge income plus credit paid back. For example,
     * 100 + 50 + 20 gives 170. fastjson also writes this as the realGetTotal property because it
     * is a public getter.
     */
    public BigDecimal getRealGetTotal()
    {
        return this.eatIncome.add(this.rechargeIncome).add(this.creditBack);
    }

    /**
     * The waiting total is the dine-in waiting amount plus the other waiting amount, for example
     * 30 + 12 = 42. It is recomputed on every call.
     */
    public BigDecimal getWaitGetTotal()
    {
        return this.eatWaitAmount.add(this.otherWaitAmount);
    }

    public BigDecimal getEatInCashAmount() {
        return eatInCashAmount;
    }

    public void setEatInCashAmount(BigDecimal eatInCashAmount) {
        this.eatInCashAmount = eatInCashAmount;
    }

    public BigDecimal getTakeOutCashAmount() {
        return takeOutCashAmount;
    }

    public void setTakeOutCashAmount(BigDecimal takeOutCashAmount) {
        this.takeOutCashAmount = takeOutCashAmount;
    }

    public BigDecimal getSelfTakeCashAmount() {
        return selfTakeCashAmount;
    }

    public void setSelfTakeCashAmount(BigDecimal selfTakeCashAmount) {
        this.selfTakeCashAmount = selfTakeCashAmount;
    }

    public BigDecimal getBookCashAmount() {
        return bookCashAmount;
    }

    public void setBookCashAmount(BigDecimal bookCashAmount) {
        this.bookCashAmount = bookCashAmount;
    }

    /**
     * This runs under the instance lock, so two threads adding to orderAmount at once cannot both
     * read the same old sum and lose one addition. A null amount throws NullPointerException from
     * BigDecimal.add.
     */
    synchronized public void plusOrderAmount(BigDecimal amount) {
        this.orderAmount = this.orderAmount.add(amount);
    }


    synchronized public void plusTradeAmount(BigDecimal amount) {
        this.tradeAmount = this.tradeAmount.add(amount);
    }

    synchronized public void plusEatIncome(BigDecimal amount) {
        this.eatIncome = this.eatIncome.add(amount);
    }

    synchronized public void plusCouponAmount(BigDecimal amount) {
        this.couponAmount = this.couponAmount.add(amount);
    }

    synchronized public void plusZeroAmount(BigDecimal amount) {
        this.zeroAmount = this.zeroAmount.add(amount);
    }

    synchronized public void plusCancelAmount(BigDecimal amount) {
        this.cancelAmount = this.cancelAmount.add(amount);
    }

    synchronized public void plusCashAmount(BigDecimal amount) {
        this.cashAmount = this.cashAmount.add(amount);
    }

    synchronized public void plusCreditAmount(BigDecimal amount) {
        this.creditAmount = this.creditAmount.add(amount);
    }

    synchronized public void plusEatWaitAmount(BigDecimal amount) {
        this.eatWaitAmount = this.eatWaitAmount.add(amount);
    }

    synchronized public void plusOtherWaitAmount(BigDecimal amount) {
        this.otherWaitAmount = this.otherWaitAmount.add(amount);
    }

    synchronized public void plusUnionAmount(BigDecimal amount) {
        this.unionAmount = this.unionAmount.add(amount);
    }

    synchronized public void plusWxPayAmount(BigDecimal amount) {
        this.wxpayAmount = this.wxpayAmount.add(amount);
    }

    synchronized public void plusMemberWalletAmount(BigDecimal amount) {
        this.memberWalletAmount = this.memberWalletAmount.add(amount);
    }

    synchronized public void plusMemberPointAmount(BigDecimal amount) {
        this.memberPointAmount = this.memberPointAmount.add(amount);
    }

    synchronized public void plusEscapeAmount(BigDecimal amount) {
        this.escapeAmount = this.escapeAmount.add(amount);
    }

    synchronized public void plusMemberAmount(BigDecimal amount) {
        this.memberAmount = this.memberAmount.add(amount);
    }

    synchronized public void plusThirdCashAmount(BigDecimal amount) {
        this.thirdCashAmount = this.thirdCashAmount.add(amount);
    }

    synchronized public void plusThirdOnlineAmount(BigDecimal amount) {
        this.thirdOnlineAmount = this.thirdOnlineAmount.add(amount);
    }

    synchronized public void plusRechargeCashAmount(BigDecimal amount) {
        this.rechargeCashAmount = this.rechargeCashAmount.add(amount);
    }

    synchronized public void plusRechargeWxAmount(BigDecimal amount) {
        this.rechargeWxpayAmount = this.rechargeWxpayAmount.add(amount);
    }

    synchronized public void plusRechargeAliAmount(BigDecimal amount) {
        this.rechargeAlipayAmount = this.rechargeAlipayAmount.add(amount);
    }

    synchronized public void plusRechargeUnionAmount(BigDecimal amount) {
        this.rechargeUnionAmount = this.rechargeUnionAmount.add(amount);
    }

    synchronized public void plusRechargeOtherAmount(BigDecimal amount) {
        this.rechargeOtherAmount = this.rechargeOtherAmount.add(amount);
    }

    synchronized public void plusRechargeIncome(BigDecimal amount) {
        this.rechargeIncome = this.rechargeIncome.add(amount);
    }

    synchronized public void plusCreditCashAmount(BigDecimal amount) {
        this.creditCashAmount = this.creditCashAmount.add(amount);
    }

    synchronized public void plusCreditAliAmount(BigDecimal amount) {
        this.creditAliAmount = this.creditAliAmount.add(amount);
    }

    synchronized public void plusCreditUnionAmount(BigDecimal amount) {
        this.creditUnionAmount = this.creditUnionAmount.add(amount);
    }

    synchronized public void plusCreditWxpayAmount(BigDecimal amount) {
        this.creditWxpayAmount = this.creditWxpayAmount.add(amount);
    }

    synchronized public void plusCreditOtherAmount(BigDecimal amount) {
        this.creditOtherAmount = this.creditOtherAmount.add(amount);
    }

    synchronized public void plusCreditBack(BigDecimal amount) {
        this.creditBack = this.creditBack.add(amount);
    }

    /**
     * This is the only subtracting counterpart among the amount updaters. It does not stop at
     * zero, so 10 minus 25 leaves creditBack at -15.
     */
    synchronized public void minusCreditBack(BigDecimal amount) {
        this.creditBack = this.creditBack.subtract(amount);
    }

    /**
     * Total cash is order cash plus recharge cash plus credit cash. For example, 300 + 50 + 20
     * gives 370, which is then returned as the string that MXUtilsBigDecimal.bigDecimal2String_2
     * makes from it, not as a BigDecimal.
     */
    public String getTotalCashAmount()
    {
        return MXUtilsBigDecimal.bigDecimal2String_2(this.cashAmount.add(this.rechargeCashAmount).add(this.creditCashAmount));
    }

    /**
     * The hand-in cash uses the four per-channel cash fields instead of cashAmount, then adds
     * recharge cash, credit cash and the backup float. For example, 200 + 60 + 40 + 0 + 50 + 20 +
     * 100 gives 470 before formatting.
     */
    public String getShouldHandCashAmount() {
        return MXUtilsBigDecimal.bigDecimal2String_2(this.eatInCashAmount.add(this.takeOutCashAmount).add(this.selfTakeCashAmount).add(bookCashAmount).add(rechargeCashAmount).add(creditCashAmount).add(this.backupAmount));
    }

    /**
     * This adds to the same per-channel cash field that getShouldHandCashAmount sums. Like the
     * other plus methods, it throws if amount is null.
     */
    public void plusEatInCashAmount(BigDecimal amount) {
        this.eatInCashAmount = this.eatInCashAmount.add(amount);
    }

    public void plusTakeOutCashAmount(BigDecimal amount) {
        this.takeOutCashAmount = this.takeOutCashAmount.add(amount);
    }

    public void plusSelfTakeCashAmount(BigDecimal amount) {
        this.selfTakeCashAmount = this.selfTakeCashAmount.add(amount);
    }

    public void plusBookCashAmount(BigDecimal amount) {
        this.bookCashAmount = this.bookCashAmount.add(amount);
    }

    public void setMemberRechargeData(MemberRechargeData memberRechargeData) {
        this.memberRechargeData = memberRechargeData;
    }

    public MemberRechargeData getMemberRechargeData() {
        return memberRechargeData;
    }

    /**
     * The getter is marked serialize = false, so fastjson leaves this amount out of the JSON
     * output.
     */
    @JSONField(serialize = false)
    public void setCreditRefunddingAmount(BigDecimal creditRefunddingAount) {
        this.creditRefunddingAmount = creditRefunddingAount;
    }

    @JSONField(serialize = false)
    public BigDecimal getCreditRefunddingAmount() {
        return creditRefunddingAmount;
    }

    public void setOrderIncomeAmount(BigDecimal orderIncomeAmount) {
        this.orderIncomeAmount = orderIncomeAmount;
    }

    public BigDecimal getOrderIncomeAmount() {
        return orderIncomeAmount;
    }

    public void setWorkDutyTimeId(long workDutyTimeId) {
        this.workDutyTimeId = workDutyTimeId;
    }

    public long getWorkDutyTimeId() {
        return workDutyTimeId;
    }

    public WorkRecordDetailData getSubbranchWorkRecordDetailData() {
        return subbranchWorkRecordDetailData;
    }

    /**
     * Whatever object is passed in replaces the one built in the constructor, together with that
     * object's module key.
     */
    public void setSubbranchWorkRecordDetailData(WorkRecordDetailData subbranchWorkRecordDetailData) {
        this.subbranchWorkRecordDetailData = subbranchWorkRecordDetailData;
    }

    public WorkRecordDetailData getEatInWorkRecordDetailData() {
        return eatInWorkRecordDetailData;
    }

    public void setEatInWorkRecordDetailData(WorkRecordDetailData eatInWorkRecordDetailData) {
        this.eatInWorkRecordDetailData = eatInWorkRecordDetailData;
    }

    public WorkRecordDetailData getTakeOutWorkRecordDetailData() {
        return takeOutWorkRecordDetailData;
    }

    public void setTakeOutWorkRecordDetailData(WorkRecordDetailData takeOutWorkRecordDetailData) {
        this.takeOutWorkRecordDetailData = takeOutWorkRecordDetailData;
    }

    public WorkRecordDetailData getSelfTakeWorkRecordDetailData() {
        return selfTakeWorkRecordDetailData;
    }

    public void setSelfTakeWorkRecordDetailData(WorkRecordDetailData selfTakeWorkRecordDetailData) {
        this.selfTakeWorkRecordDetailData = selfTakeWorkRecordDetailData;
    }

    public int getOrderCount() {
        return orderCount;
    }

    public void setOrderCount(int orderCount) {
        this.orderCount = orderCount;
    }

    /**
     * The no-arg form adds exactly one, while the int overload below adds any count, including a
     * negative one.
     */
    public void plusOrderCount() {
        orderCount++;
    }

    public int getPeopleCount() {
        return peopleCount;
    }

    public void setPeopleCount(int peopleCount) {
        this.peopleCount = peopleCount;
    }

    public int getCancelCount() {
        return cancelCount;
    }

    public void setCancelCount(int cancelCount) {
        this.cancelCount = cancelCount;
    }

    /**
     * The count is added as given, so passing -2 lowers orderCount by two.
     */
    @JSONField(serialize = false)
    public void plusOrderCount(int count) {
        this.orderCount += count;
    }

    @JSONField(serialize = false)
    public void plusPeopleCount(int count) {
        this.peopleCount += count;
    }

    @JSONField(serialize = false)
    public void plusHandInAmount(BigDecimal amount) {
        this.handInAmount = this.handInAmount.add(amount);
    }

    @JSONField(serialize = false)
    public void plusBackupAmount(BigDecimal amount) {
        this.backupAmount = this.backupAmount.add(amount);
    }

    public void setRechargeCount(int rechargeCount) {
        this.rechargeCount = rechargeCount;
    }

    public int getRechargeCount() {
        return rechargeCount;
    }

    /**
     * This adds one to the overall recharge counter only. The per-channel counters such as
     * rechargeCashCount need their own plus calls.
     */
    @JSONField(serialize = false)
    public void plusRechargeCount() {
        this.rechargeCount++;
    }

    @JSONField(serialize = false)
    public void plusRechargeCount(int count) {
        this.rechargeCount += count;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isFocused() {
        return focused;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    /**
     * Marked serialize = false, so fastjson does not call this getter or write an incomeAmount
     * property. The sum is worked out fresh from the subbranch breakdown on each call.
     */
    @JSONField(serialize = false)
    public BigDecimal getIncomeAmount() {
        BigDecimal workIncomeAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        BigDecimal otherAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        // A null pay-type list on the breakdown adds nothing to otherAmount instead of failing.
        // Any entry whose amount is null makes add throw.
        if (this.subbranchWorkRecordDetailData.getPayTypeAmounts() != null) {
            for (PayTypeAmount payTypeAmount : this.subbranchWorkRecordDetailData.getPayTypeAmounts()) {
                otherAmount = otherAmount.add(payTypeAmount.getAmount());
            }
        }
        // The subbranch breakdown supplies cash, union, WeChat Pay and Alipay amounts, plus the
        // summed other pay types. For example, 100 + 50 + 30 + 20 + (10 + 5) gives 215.
        workIncomeAmount = this.subbranchWorkRecordDetailData.getCashAmount().add(this.subbranchWorkRecordDetailData.getUnionAmount()).add(this.subbranchWorkRecordDetailData.getWxPayAmount()).add(this.subbranchWorkRecordDetailData.getAlipayAmount()).add(otherAmount);
        // Credit paid back and recharge income are added on top. Continuing the example, 215 + 15
        // + 40 gives an income of 270.
        workIncomeAmount = workIncomeAmount.add(this.creditBack).add(this.rechargeIncome);
        return workIncomeAmount;
    }

    public int getRechargeCashCount() {
        return rechargeCashCount;
    }

    public void setRechargeCashCount(int rechargeCashCount) {
        this.rechargeCashCount = rechargeCashCount;
    }

    /**
     * This counts one cash recharge. The matching amount goes through plusRechargeCashAmount,
     * which is a separate call.
     */
    public void plusRechargeCashCount() {
        this.rechargeCashCount++;
    }

    public void plusRechargeCashCount(int count) {
        this.rechargeCashCount += count;
    }
    public int getRechargeUnionCount() {
        return rechargeUnionCount;
    }

    public void setRechargeUnionCount(int rechargeUnionCount) {
        this.rechargeUnionCount = rechargeUnionCount;
    }

    public void plusRechargeUnionCount() {
        this.rechargeUnionCount++;
    }

    public void plusRechargeUnionCount(int count) {
        this.rechargeUnionCount += count;
    }
    public int getRechargeWxpayCount() {
        return rechargeWxpayCount;
    }

    public void setRechargeWxpayCount(int rechargeWxpayCount) {
        this.rechargeWxpayCount = rechargeWxpayCount;
    }

    public void plusRechargeWxpayCount() {
        this.rechargeWxpayCount++;
    }

    public void plusRechargeWxpayCount(int count) {
        this.rechargeWxpayCount += count;
    }

    public int getRechargeAlipayCount() {
        return rechargeAlipayCount;
    }

    public void setRechargeAlipayCount(int rechargeAlipayCount) {
        this.rechargeAlipayCount = rechargeAlipayCount;
    }

    public void plusRechargeAlipayCount() {
        this.rechargeAlipayCount++;
    }

    public void plusRechargeAlipayCount(int count) {
        this.rechargeAlipayCount += count;
    }

    public String getRechargeOtherPayType() {
        return rechargeOtherPayType;
    }

    public void setRechargeOtherPayType(String rechargeOtherPayType) {
        this.rechargeOtherPayType = rechargeOtherPayType;
    }

    /**
     * The live list is returned, so changes made by callers show up in this record.
     */
    public ArrayList<PayTypeAmount> getRechargePayTypeAmounts() {
        return rechargePayTypeAmounts;
    }

    /**
     * The list is stored as passed in, and null is accepted, which leaves
     * getRechargePayTypeAmounts returning null.
     */
    public void setRechargePayTypeAmounts(ArrayList<PayTypeAmount> rechargePayTypeAmounts) {
        this.rechargePayTypeAmounts = rechargePayTypeAmounts;
    }

    /**
     * Parses rechargeOtherPayType into rechargePayTypeAmounts. It must be called after that text
     * has been set, because the list does not update by itself when the text changes.
     */
    public void setRechargePayTypeAmounts() {
        // An empty string leaves the current list as it is. A null rechargeOtherPayType makes
        // isEmpty throw NullPointerException.
        if (!this.rechargeOtherPayType.isEmpty()) {
            // The result of fastjson's parseArray is cast to ArrayList. If that cast fails, a
            // ClassCastException is thrown, and text that is not valid JSON makes parseArray
            // throw.
            this.rechargePayTypeAmounts =(ArrayList) JSONObject.parseArray(this.rechargeOtherPayType, PayTypeAmount.class);
        }
    }

    public BigDecimal getOrderOriginalAmount() {
        return orderOriginalAmount;
    }

    public void setOrderOriginalAmount(BigDecimal orderOriginalAmount) {
        this.orderOriginalAmount = orderOriginalAmount;
    }

    /**
     * This is the only plus method that checks for null. If either orderOriginalAmount or amount
     * is null, the call does nothing instead of throwing.
     */
    synchronized public void plusOrderOriginalAmount(BigDecimal amount) {
        // Once orderOriginalAmount has been set to null, every later addition is skipped until a
        // setter stores a number again.
        if (this.orderOriginalAmount != null && amount != null) {
            this.orderOriginalAmount = this.orderOriginalAmount.add(amount);
        }
    }

    public int getOpenTableCount() {
        return openTableCount;
    }

    public void setOpenTableCount(int openTableCount) {
        this.openTableCount = openTableCount;
    }

    /**
     * This adds one open table, while the int overload adds any count, including a negative one
     * that lowers the total.
     */
    @JSONField(serialize = false)
    public void plusOpenTableCount() {
        this.openTableCount++;
    }

    @JSONField(serialize = false)
    public void plusOpenTableCount(int count) {
        this.openTableCount += count;
    }

    public int getProductCount() {
        return productCount;
    }

    public void setProductCount(int productCount) {
        this.productCount = productCount;
    }

    @JSONField(serialize = false)
    public void plusProductCount(int count) {
        this.productCount += count;
    }
}
