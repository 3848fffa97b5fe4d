/*
 * Logs one change in a member's points: the branch, member, order, operator and point rule it
 * belongs to, the point change, how it was earned, its transaction type and source, and the
 * operator's name. Logs sort by descending id through compareTo, the same order MemberPointRule
 * uses, whereas MemberWalletRecordData sorts by creation time.
 */
package io.ixdenor.pc.cashdesk.model.table;

import com.drasatro.frame.annotations.MXNotReflection;
import com.drasatro.frame.reflection.MXClassParser;
import com.drasatro.frame.reflection.MXClassReflection;

import io.ixdenor.pc.cashdesk.model.CateTableData;

@SuppressWarnings("unused")
public class MemberPointLog extends CateTableData implements Comparable<MemberPointLog> {

    @MXNotReflection
    public static final MXClassReflection reflection = MXClassParser.getClassReflection(MemberPointLog.class);
    /**
     * The first three ids are given 0L explicitly; userId and memberPointRuleId get the same 0 as
     * Java's default for a long field.
     */
    private long subbranchId = 0L; // 分行id
    private long memberId = 0L; // 会员id
    private long tradeId = 0L; // 订单id
    private long userId; // 操作用户id
    private long memberPointRuleId;// 积分设置id
    /**
     * setPoint stores any int, negative ones included.
     */
    private int point;// 积分
    private int type;// 积分获取类型（0-消费，1-活动）
    private int recordType;// 积分交易类型（1 充值，2 消费， 3 退款， 4 撤销消费， 5 会员管理）
    private int fromType;// 来源（1-pos，2-微商城，3-mpos, 4-app ,5-商家app）
    /**
     * The only reference field; it is null until setUsername runs.
     */
    private String username;


    public MemberPointLog() {
        super(reflection);
    }


    public long getSubbranchId() {
        return subbranchId;
    }

    public void setSubbranchId(long subbranchId) {
        this.subbranchId = subbranchId;
    }

    public long getMemberId() {
        return memberId;
    }

    public void setMemberId(long memberId) {
        this.memberId = memberId;
    }

    public long getTradeId() {
        return tradeId;
    }

    public void setTradeId(long tradeId) {
        this.tradeId = tradeId;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getMemberPointRuleId() {
        return memberPointRuleId;
    }

    public void setMemberPointRuleId(long memberPointRuleId) {
        this.memberPointRuleId = memberPointRuleId;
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

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    /**
     * Sorts by descending id, so ids 5 and 9 come out as 9, 5. Logs with equal ids compare as 0.
     */
    @Override
    public int compareTo(MemberPointLog another) {
        // Identity shortcut only: Long.compare would give 0 here anyway, since an object's id
        // equals itself, so removing this check changes no result.
        if (another == this) {
            return 0;
        }
        // A positive result means the other log has the larger id and goes first.
        return Long.compare(another.getId(), getId());
    }
}
