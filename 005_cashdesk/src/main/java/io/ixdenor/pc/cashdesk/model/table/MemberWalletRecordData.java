/*
 * Captures one member wallet movement: the member, level, manager, branch, operator and recharge
 * setting it relates to, the order id, its record type and source, and the amounts paid, held as
 * cash and given as gift, plus points and a discount. Two more fields, a selection flag and an
 * attached OrderTradeData, are marked MXNotReflection and filled only through their setters.
 * Records sort with the later creation time first, unlike MemberPointLog and MemberPointRule,
 * which sort by id.
 */
package io.ixdenor.pc.cashdesk.model.table;

import com.alibaba.fastjson.annotation.JSONField;
import com.drasatro.frame.annotations.MXNotReflection;
import com.drasatro.frame.reflection.MXClassParser;
import com.drasatro.frame.reflection.MXClassReflection;
import com.drasatro.frame.utils.MXUtilsBigDecimal;

import io.ixdenor.pc.cashdesk.model.CateTableData;

import java.math.BigDecimal;

@SuppressWarnings("unused")
public class MemberWalletRecordData extends CateTableData implements Comparable<MemberWalletRecordData> {

    @MXNotReflection
    public static final MXClassReflection reflection = MXClassParser.getClassReflection(MemberWalletRecordData.class);
    /**
     * All seven ids are primitive longs and read as 0 until set.
     */
    private long memberId;// 会员id
    private long memberLevelId;//会员等级id
    private long memberManagerId;//会员管理id
    private long subbranchId;// 分行id
    private long userId;// 操作用户id
    private long memberRechargeSettingId;// 充值优惠id
    private long tradeId;// 订单号
    /**
     * recordType and fromType both start at 1; the setters accept any int.
     */
    private int recordType = 1;// 充值记录类型（1-正常充值，2-仅抵扣金额，3-抵扣唯一赠送金额，4-抵扣或叠加所有赠送金额，5-扣除unionpay睿券，6-扣除银联积分）
    private int fromType = 1;// 来源（1-pos，2-微商城，3-mpos, 4-app ,5-商家app）
    /**
     * The three String fields start null, unlike MemberInfoData, whose strings start empty.
     */
    private String subbranchName;// 分行名称
    private String username;//用户账号名
    private String remark;// 充值备注
    /**
     * Every BigDecimal starts non-null: four at MXUtilsBigDecimal.BIG_DECIMAL_ZERO and discount at
     * 1, the same starting discount as MemberLevelData.
     */
    private BigDecimal point = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;// 充值记录类型为5和6时，该积分为对应的积分
    private BigDecimal payCash = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;// 支付金额
    private BigDecimal baseCash = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;// 现金余额
    private BigDecimal giftCash = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;// 赠送余额
    private BigDecimal discount = MXUtilsBigDecimal.getBigDecimal("1");

    /**
     * These two fields carry the MXNotReflection mark, unlike the record fields above.
     */
    @MXNotReflection
    private boolean selected;
    @MXNotReflection
    private OrderTradeData tradeData; // 关联订单数据

    public MemberWalletRecordData() {
        super(reflection);
    }

    /**
     * serialize = false keeps the selection flag out of fastjson output.
     */
    @JSONField(serialize = false)
    public boolean isSelected() {
        return selected;
    }

    @JSONField(serialize = false)
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setTradeData(OrderTradeData tradeData) {
        this.tradeData = tradeData;
    }

    public OrderTradeData getTradeData() {
        return tradeData;
    }

    public long getMemberId() {
        return memberId;
    }

    public void setMemberId(long memberId) {
        this.memberId = memberId;
    }

    public long getMemberLevelId() {
        return memberLevelId;
    }

    public void setMemberLevelId(long memberLevelId) {
        this.memberLevelId = memberLevelId;
    }

    public long getMemberManagerId() {
        return memberManagerId;
    }

    public void setMemberManagerId(long memberManagerId) {
        this.memberManagerId = memberManagerId;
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

    public long getMemberRechargeSettingId() {
        return memberRechargeSettingId;
    }

    public void setMemberRechargeSettingId(long memberRechargeSettingId) {
        this.memberRechargeSettingId = memberRechargeSettingId;
    }

    public long getTradeId() {
        return tradeId;
    }

    public void setTradeId(long tradeId) {
        this.tradeId = tradeId;
    }

    public int getRecordType() {
        return recordType;
    }

    public void setRecordType(int recordType) {
        this.recordType = recordType;
    }

    public int getFromType() {
        return fromType;
    }

    public void setFromType(int fromType) {
        this.fromType = fromType;
    }

    public BigDecimal getPoint() {
        return point;
    }

    public void setPoint(BigDecimal point) {
        this.point = point;
    }

    public String getSubbranchName() {
        return subbranchName;
    }

    public void setSubbranchName(String subbranchName) {
        this.subbranchName = subbranchName;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public BigDecimal getPayCash() {
        return payCash;
    }

    public void setPayCash(BigDecimal payCash) {
        this.payCash = payCash;
    }

    public BigDecimal getBaseCash() {
        return baseCash;
    }

    public void setBaseCash(BigDecimal baseCash) {
        this.baseCash = baseCash;
    }

    public BigDecimal getGiftCash() {
        return giftCash;
    }

    public void setGiftCash(BigDecimal giftCash) {
        this.giftCash = giftCash;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    /**
     * Sorts by later createTime first, so times of 1000 and 2000 ms come out as 2000, 1000. Equal
     * times give 0.
     */
    @Override
    public int compareTo(MemberWalletRecordData another) {
        // Same object: return 0 without reading either createTime.
        if (another == this) {
            return 0;
        }
        // Subtracts millisecond values from Timestamp.getTime. For this record at 1000 ms and
        // another at 2000 ms the difference is 1000, so the result is 1 and the other, later
        // record sorts first.
        long time = another.getCreateTime().getTime() - getCreateTime().getTime();
        // A negative difference means this record is the later one, so it sorts before the other.
        if (time < 0) {
            return -1;
        }
        return time > 0 ? 1 : 0;
    }
}
