/*
 * Maps one recharge preset, made of a base amount, a bonus amount, a discount and the member level
 * it applies to. toString turns the preset into the label shown in recharge choices, adding the
 * bonus part only when there is one. The same type is reused to carry the amounts of an actual
 * recharge for printing.
 */
package io.ixdenor.pc.cashdesk.model.table;

import com.drasatro.frame.annotations.MXNotReflection;
import com.drasatro.frame.reflection.MXClassParser;
import com.drasatro.frame.reflection.MXClassReflection;
import com.drasatro.frame.utils.MXUtilsBigDecimal;

import io.ixdenor.pc.cashdesk.model.CateTableData;

import java.math.BigDecimal;

/**
 * 会员充值设置（member_recharge_setting）：充值 baseCash 送 giftCash，按 discount 折扣收款；memberLevelId 为 0 时适用所有等级。
 * 收银端也用它携带一次充值的本金与赠送金额去打印。
 */
public class MemberRechargeSettingData extends CateTableData {

    @MXNotReflection
    public static final MXClassReflection reflection = MXClassParser.getClassReflection(MemberRechargeSettingData.class);

    private long memberLevelId;
    /**
     * Both amounts start at zero, so toString can always compare and format them.
     */
    private BigDecimal baseCash = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal giftCash = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    /**
     * Starts at 1, so a new preset charges the full amount until a discount is set.
     */
    private BigDecimal discount = MXUtilsBigDecimal.getBigDecimal("1");

    public MemberRechargeSettingData() {
        super(reflection);
    }

    public long getMemberLevelId() {
        return memberLevelId;
    }

    public void setMemberLevelId(long memberLevelId) {
        this.memberLevelId = memberLevelId;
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
     * The recharge combo boxes show the presets as this text, e.g. "充100.00送20.00".
     */
    @Override
    public String toString() {
        // BigDecimal.compareTo ignores scale, so a bonus of 0.00 counts as zero and falls through
        // to the base-only label; negative bonuses fall through too. For example, baseCash 200
        // with giftCash 0 gives only the "充" part with the formatted 200.
        if (giftCash.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) > 0) {
            return String.format("充%s送%s", MXUtilsBigDecimal.bigDecimal2String_2(baseCash), MXUtilsBigDecimal.bigDecimal2String_2(giftCash));
        }
        return String.format("充%s", MXUtilsBigDecimal.bigDecimal2String_2(baseCash));
    }
}
