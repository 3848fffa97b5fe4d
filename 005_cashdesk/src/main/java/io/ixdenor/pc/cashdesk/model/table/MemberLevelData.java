/*
 * Defines one member level: the manager it belongs to, a sort key, coupon type, a point threshold,
 * a deduction percentage, a special-level flag, a name, a price key and a discount. Its text form
 * is the level name, so anything that prints or lists the object by toString shows that name. The
 * constructor passes the shared reflection descriptor to CateTableData.
 */
package io.ixdenor.pc.cashdesk.model.table;

import com.drasatro.frame.annotations.MXNotReflection;
import com.drasatro.frame.reflection.MXClassParser;
import com.drasatro.frame.reflection.MXClassReflection;
import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.database.MixunTableData;

import io.ixdenor.pc.cashdesk.model.CateTableData;

import java.math.BigDecimal;

@SuppressWarnings("unused")
public class MemberLevelData extends CateTableData {

    @MXNotReflection
    public static final MXClassReflection reflection = MXClassParser.getClassReflection(MemberLevelData.class);
    private long memberManagerId;
    private int sort;
    private int couponType;
    /**
     * Stored as an int, unlike the BigDecimal point balances on MemberInfoData.
     */
    private int lowPoint;
    /**
     * Starts at 100 and discount at 1, while specialLevel starts at MixunTableData.FALSE; the
     * setters store any value given without range checks.
     */
    private int deductionPercentage = 100;
    private int specialLevel = MixunTableData.FALSE;
    private String levelName;
    private String priceKey;
    private BigDecimal discount = MXUtilsBigDecimal.getBigDecimal("1");


    public MemberLevelData() {
        super(reflection);
    }


    /**
     * levelName has no starting value, so this returns null until setLevelName runs.
     */
    @Override
    public String toString() {
        return levelName;
    }

    public long getMemberManagerId() {
        return memberManagerId;
    }

    public void setMemberManagerId(long memberManagerId) {
        this.memberManagerId = memberManagerId;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getCouponType() {
        return couponType;
    }

    public void setCouponType(int couponType) {
        this.couponType = couponType;
    }

    public int getLowPoint() {
        return lowPoint;
    }

    public void setLowPoint(int lowPoint) {
        this.lowPoint = lowPoint;
    }

    public String getLevelName() {
        return levelName;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    public String getPriceKey() {
        return priceKey;
    }

    public void setPriceKey(String priceKey) {
        this.priceKey = priceKey;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public int getDeductionPercentage() {
        return deductionPercentage;
    }

    public void setDeductionPercentage(int deductionPercentage) {
        this.deductionPercentage = deductionPercentage;
    }

    public int getSpecialLevel() {
        return specialLevel;
    }

    public void setSpecialLevel(int specialLevel) {
        this.specialLevel = specialLevel;
    }
}
