/*
 * Holds one marketing discount rule for a store: member level, order types, pay methods, dish and
 * category limits, the discount value, a minimum spend, an exchange cap and time windows. No
 * stored field has an initializer, so the strings, BigDecimals and lists all start null, while the
 * long and int fields start at 0. realDiscountAmount is runtime-only: it is marked MXNotReflection
 * and its accessors are kept out of fastjson output.
 */
package io.ixdenor.pc.cashdesk.model.table;

import com.alibaba.fastjson.annotation.JSONField;
import com.drasatro.frame.annotations.MXNotReflection;
import com.drasatro.frame.reflection.MXClassParser;
import com.drasatro.frame.reflection.MXClassReflection;

import io.ixdenor.pc.cashdesk.model.CateTableData;

import java.math.BigDecimal;
import java.util.List;

public class MarketDiscountData extends CateTableData {

    /**
     * Parsed once at class load and passed to CateTableData by the constructor.
     */
    @MXNotReflection
    public final static MXClassReflection reflection = MXClassParser.getClassReflection(MarketDiscountData.class);

    public MarketDiscountData() {
        super(reflection);
    }

    private long subbranchId;//门店id
    /**
     * Starts at 0, which the note counts as non-member, so a rule with no level set reads as a
     * non-member rule.
     */
    private long memberLevelId;//适用会员等级，-1,0都为非会员
    private int isHolidayUse;//是否节假日不可用

    private String moduleKey;//适用订单类型
    /**
     * Kept as one raw JSON string; nothing in this class parses it.
     */
    private String limitPayList;//适用支付方式，支持多个，以eg:{"wechat":1,"alipay":1,"cash":1,"bankcard":1,"balance":1}格式保存

    /**
     * Both lists start null, the state the notes read as no restriction; the getters return the
     * stored list itself.
     */
    private List<String> limitProduct;//适用菜品，为null，则合格所有菜品，格式为["1","2","3"...]
    private List<String> limitCategory;//适用类别，为null，则合格所有类别，格式为["1","2","3"...]
    /**
     * Null until set, like the two amounts below; calling a BigDecimal method on any of them
     * before a setter runs throws NullPointerException.
     */
    private BigDecimal discount;//满减/折扣的值

    private BigDecimal mostExchangeAmount;//该条件下最大兑换数量，为整数
    private BigDecimal limitLeastCost;//条件最低使用额度
    /**
     * List of UseTimeData windows, null until setLimitUseTime runs.
     */
    private List<UseTimeData> limitUseTime;//使用时间模块

    /**
     * Skipped by MXNotReflection, and its accessors carry serialize = false, so fastjson leaves it
     * out of output; per its note it holds a value worked out for display.
     */
    @MXNotReflection
    private BigDecimal realDiscountAmount;//真实折扣/满减  折扣率  （用于计算显示使用）


    @JSONField(serialize = false)
    public void setRealDiscountAmount(BigDecimal realDiscountAmount) {
        this.realDiscountAmount = realDiscountAmount;
    }

    @JSONField(serialize = false)
    public BigDecimal getRealDiscountAmount() {
        return realDiscountAmount;
    }

    public long getSubbranchId() {
        return subbranchId;
    }

    public void setSubbranchId(long subbranchId) {
        this.subbranchId = subbranchId;
    }

    public long getMemberLevelId() {
        return memberLevelId;
    }

    public void setMemberLevelId(long memberLevelId) {
        this.memberLevelId = memberLevelId;
    }

    public int getIsHolidayUse() {
        return isHolidayUse;
    }

    public void setIsHolidayUse(int isHolidayUse) {
        this.isHolidayUse = isHolidayUse;
    }

    public String getModuleKey() {
        return moduleKey;
    }

    public void setModuleKey(String moduleKey) {
        this.moduleKey = moduleKey;
    }

    public String getLimitPayList() {
        return limitPayList;
    }

    public void setLimitPayList(String limitPayList) {
        this.limitPayList = limitPayList;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public BigDecimal getMostExchangeAmount() {
        return mostExchangeAmount;
    }

    public void setMostExchangeAmount(BigDecimal mostExchangeAmount) {
        this.mostExchangeAmount = mostExchangeAmount;
    }

    public BigDecimal getLimitLeastCost() {
        return limitLeastCost;
    }

    public void setLimitLeastCost(BigDecimal limitLeastCost) {
        this.limitLeastCost = limitLeastCost;
    }

    public List<String> getLimitProduct() {
        return limitProduct;
    }

    public void setLimitProduct(List<String> limitProduct) {
        this.limitProduct = limitProduct;
    }

    public List<String> getLimitCategory() {
        return limitCategory;
    }

    public void setLimitCategory(List<String> limitCategory) {
        this.limitCategory = limitCategory;
    }

    public void setLimitUseTime(List<UseTimeData> limitUseTime) {
        this.limitUseTime = limitUseTime;
    }

    public List<UseTimeData> getLimitUseTime() {
        return limitUseTime;
    }
}
