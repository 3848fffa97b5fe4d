/*
 * Links one point rule to a member level under a member manager, with a point use type and a
 * conversion rate. Rules sort by descending id, matching MemberPointLog.
 */
package io.ixdenor.pc.cashdesk.model.table;

import com.drasatro.frame.annotations.MXNotReflection;
import com.drasatro.frame.reflection.MXClassParser;
import com.drasatro.frame.reflection.MXClassReflection;
import com.drasatro.frame.utils.MXUtilsBigDecimal;

import io.ixdenor.pc.cashdesk.model.CateTableData;

import java.math.BigDecimal;

@SuppressWarnings("unused")
public class MemberPointRule extends CateTableData implements Comparable<MemberPointRule> {

    @MXNotReflection
    public static final MXClassReflection reflection = MXClassParser.getClassReflection(MemberPointRule.class);
    private long memberManagerId = 0L; // 所属会员管理id
    private long memberLevelId = 0L; // 会员等级id
    private int pointType = 1; // 积分使用类型
    /**
     * Starts at MXUtilsBigDecimal.BIG_DECIMAL_ZERO, while pointType starts at 1.
     */
    private BigDecimal conversionRate = MXUtilsBigDecimal.BIG_DECIMAL_ZERO; // 积分转换率

    public MemberPointRule() {
        super(reflection);
    }

    public long getMemberManagerId() {
        return memberManagerId;
    }

    public void setMemberManagerId(long memberManagerId) {
        this.memberManagerId = memberManagerId;
    }

    public long getMemberLevelId() {
        return memberLevelId;
    }

    public void setMemberLevelId(long memberLevelId) {
        this.memberLevelId = memberLevelId;
    }

    public int getPointType() {
        return pointType;
    }

    public void setPointType(int pointType) {
        this.pointType = pointType;
    }

    public BigDecimal getConversionRate() {
        return conversionRate;
    }

    public void setConversionRate(BigDecimal conversionRate) {
        this.conversionRate = conversionRate;
    }

    @Override
    public int compareTo(MemberPointRule another) {
        if (another == this) {
            return 0;
        }
        // Takes the difference of the two ids and maps it to -1, 0 or 1. Comparing the rule with
        // id 3 to the one with id 7 gives 7 minus 3, which is 4, so the result is 1 and the rule
        // with id 7 sorts first.
        long time = another.getId() - getId();
        if (time < 0) {
            return -1;
        }
        return time > 0 ? 1 : 0;
    }
}
