/*
 * Holds one customer coupon row as a CateTableData record: ids, status and type codes, display
 * texts, usage limits, amounts, gift products and time bounds, each reached through a plain getter
 * and setter. The static reflection object is built once for the class, and the constructor hands
 * it to the superclass, so every instance shares it. Gift products are kept twice, as the raw
 * giftProductList string and as the giftList list, and nothing here converts one into the other or
 * keeps them in step. Instances sort highest id first through compareTo, which reads only the
 * inherited id.
 */
package io.ixdenor.pc.cashdesk.model.table;

import com.drasatro.frame.annotations.MXNotReflection;
import com.drasatro.frame.reflection.MXClassParser;
import com.drasatro.frame.reflection.MXClassReflection;

import io.ixdenor.pc.cashdesk.model.CateTableData;

import java.math.BigDecimal;
import java.util.List;

/**
 * 我的卡券
 */
@SuppressWarnings("unused")
public class CouponData extends CateTableData implements Comparable<CouponData> {

    /**
     * Built once when the class loads by parsing CouponData itself; the constructor passes this
     * same shared object up to CateTableData.
     */
    @MXNotReflection
    public final static MXClassReflection reflection = MXClassParser.getClassReflection(CouponData.class);

    /**
     * Relies on the static reflection field already being set, which Java guarantees because
     * static initializers run before any constructor of the class.
     */
    public CouponData() {
        super(reflection);
    }

    /**
     * Stored in its own field, separate from rCouponId even though both carry the same note;
     * setting one never changes the other.
     */
    private long CouponRelationId;                  //用户卡券领取关联ID

    private long subbranchId;                       //门店ID
    private long memberId;                          //用户ID
    /**
     * Read and written by two accessor pairs, getRCouponId/setRCouponId and
     * getrCouponId/setrCouponId, which touch this same field, so either spelling sees the other's
     * writes.
     */
    private long rCouponId;                         //用户卡券领取关联ID
    private long couponId;                          //卡券ID
    private int couponStatus;                       //卡券状态：0 : 未生效;1 : 在有效期;2 : 过期/失效;3 : 已使用;
    /**
     * Starts at 1 rather than Java's default 0, so rows that never set it keep 1.
     */
    private int limitSuperposed = 1;                //是否可与其他优惠叠加使用;
    private int limitUseDateType;                   //限制使用类型 1 : 时间；2 : 几天内；

    /**
     * Defaults to 1, which the note maps to a cash coupon, so an unset type reads as cash.
     */
    private int couponType = 1;                     //卡券的类型  1 : 现金券,2 : 打折券,3 : 代金券,4 : 礼品券;

    /**
     * An int flag, not a boolean, starting at 0 until setIsThrow stores another value.
     */
    private int isThrow = 0;                        //是否请客
    /**
     * String fields from here on start as empty strings rather than null, so their getters return
     * "" until set, unless a setter is handed null.
     */
    private String title = "";                      //卡券名称
    private String moduleKey = "";                  //可用订单类型
    private String introduce = "";                  //说明
    private String cardType = "";                   //卡片样式
    private String limitUseDateCount = "";          //使用时间点内有效天数

    private String systemType = "";                 //卡券领取来源，如合利付等外部渠道、营销系统派券
    private String cardTypeText = "";               //卡片样式文字
    private String moduleKeyText = "";              //有效点单方式
    private String limitProduct = "";               //限制菜品（1，2，3，）或(200)
    /**
     * Text start and expire times are kept alongside the numeric startTime and expireTime below;
     * setting either form leaves the other untouched.
     */
    private String couponStartTime = "";            //卡券创建时间
    private String couponExpireTime = "";           //卡券过期时间
    private String limitUseTime = "";               //有效时间
    private String giftProductList = "";            //赠品卡券关联菜品数组json格式转化成的字符串
    private String wxCardId = "";                   //微信卡券cardId
    private String limitSubbranch = "";              //所属连锁店卡券限制使用店铺

    /**
     * Both text lists have no initializer and stay null until their setters run, unlike the String
     * fields above.
     */
    private List<String> introduceText;
    private List<String> limitUseTimeText;

    /**
     * The three amounts have no initializer, so they are null until set; calling a BigDecimal
     * method on them before a setter runs throws NullPointerException.
     */
    private BigDecimal limitLeastCost;  //订单最低消费（打折券使用,卡券总金额-券金额-折扣金额）
    private BigDecimal discount;        //打折金额 （打折券使用）
    private BigDecimal cashAmount;      //现金金额 （代金券、礼品券使用）

    /**
     * Null until setGiftList runs; getGiftList returns the stored list itself, so changes made
     * through it show up in this object.
     */
    private List<GiftProduct> giftList;         //赠品卡券关联菜品列表,格式转化处理后的数组

    /**
     * The numeric time fields start at 0, not at the empty-string default used by the text time
     * fields above.
     */
    private long getTime = 0;                   //卡券领取时间
    private long startTime = 0;                 //卡券开始生效时间
    private long expireTime = 0;                //卡券过期时间
    private long limitUseDateStart = 0;         //使用时间点内有效开始时间
    private long limitUseDateEnd = 0;           //使用时间点内有效结束时间


    /**
     * Marked MXNotReflection like the static reflection field; starts false on each new instance
     * and changes only through setSelected.
     */
    @MXNotReflection
    private boolean isSelected = false;         //是否被选中（检测券列表界面使用）
    /**
     * Also marked MXNotReflection; starts at 0 and is replaced outright by setUseCount, since
     * there is no increment method here.
     */
    @MXNotReflection
    private int useCount = 0;                   //券的使用次数（检测券列表界面使用）

    public long getCouponRelationId() {
        return CouponRelationId;
    }

    public void setCouponRelationId(long couponRelationId) {
        CouponRelationId = couponRelationId;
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

    public long getRCouponId() {
        return rCouponId;
    }

    public void setRCouponId(long rCouponId) {
        this.rCouponId = rCouponId;
    }

    public long getCouponId() {
        return couponId;
    }

    public void setCouponId(long couponId) {
        this.couponId = couponId;
    }

    public void setWxCardId(String wxCardId) {
        this.wxCardId = wxCardId;
    }

    public String getWxCardId() {
        return wxCardId;
    }

    public int getCouponStatus() {
        return couponStatus;
    }

    public void setCouponStatus(int couponStatus) {
        this.couponStatus = couponStatus;
    }

    public int getLimitSuperposed() {
        return limitSuperposed;
    }

    public void setLimitSuperposed(int limitSuperposed) {
        this.limitSuperposed = limitSuperposed;
    }

    public int getLimitUseDateType() {
        return limitUseDateType;
    }

    public void setLimitUseDateType(int limitUseDateType) {
        this.limitUseDateType = limitUseDateType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getModuleKey() {
        return moduleKey;
    }

    public void setModuleKey(String moduleKey) {
        this.moduleKey = moduleKey;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getLimitUseDateCount() {
        return limitUseDateCount;
    }

    public void setLimitUseDateCount(String limitUseDateCount) {
        this.limitUseDateCount = limitUseDateCount;
    }

    public String getSystemType() {
        return systemType;
    }

    public void setSystemType(String systemType) {
        this.systemType = systemType;
    }

    public String getCardTypeText() {
        return cardTypeText;
    }

    public void setCardTypeText(String cardTypeText) {
        this.cardTypeText = cardTypeText;
    }

    public String getModuleKeyText() {
        return moduleKeyText;
    }

    public void setModuleKeyText(String moduleKeyText) {
        this.moduleKeyText = moduleKeyText;
    }

    public String getLimitProduct() {
        return limitProduct;
    }

    public void setLimitProduct(String limitProduct) {
        this.limitProduct = limitProduct;
    }

    public void setCouponStartTime(String couponStartTime) {
        this.couponStartTime = couponStartTime;
    }

    public String getCouponStartTime() {
        return couponStartTime;
    }

    public void setCouponExpireTime(String couponExpireTime) {
        this.couponExpireTime = couponExpireTime;
    }

    public String getCouponExpireTime() {
        return couponExpireTime;
    }

    public void setLimitUseTime(String limitUseTime) {
        this.limitUseTime = limitUseTime;
    }

    public String getLimitUseTime() {
        return limitUseTime;
    }

    public String getGiftProductList() {
        return giftProductList;
    }

    public void setGiftProductList(String giftProductList) {
        this.giftProductList = giftProductList;
    }

    public BigDecimal getLimitLeastCost() {
        return limitLeastCost;
    }

    public void setLimitLeastCost(BigDecimal limitLeastCost) {
        this.limitLeastCost = limitLeastCost;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public BigDecimal getCashAmount() {
        return cashAmount;
    }

    public void setCashAmount(BigDecimal cashAmount) {
        this.cashAmount = cashAmount;
    }

    public int getCouponType() {
        return couponType;
    }

    public void setCouponType(int couponType) {
        this.couponType = couponType;
    }
    /**
     * The accessor is named getGetTime because the field itself is called getTime.
     */
    public long getGetTime() {
        return getTime;
    }

    public void setGetTime(long getTime) {
        this.getTime = getTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public long getLimitUseDateStart() {
        return limitUseDateStart;
    }

    public void setLimitUseDateStart(long limitUseDateStart) {
        this.limitUseDateStart = limitUseDateStart;
    }

    public long getLimitUseDateEnd() {
        return limitUseDateEnd;
    }

    public void setLimitUseDateEnd(long limitUseDateEnd) {
        this.limitUseDateEnd = limitUseDateEnd;
    }

    /**
     * The second spelling of the rCouponId accessors; it reads the same field as getRCouponId
     * above.
     */
    public long getrCouponId() {
        return rCouponId;
    }

    public void setrCouponId(long rCouponId) {
        this.rCouponId = rCouponId;
    }

    public List<String> getIntroduceText() {
        return introduceText;
    }

    public void setIntroduceText(List<String> introduceText) {
        this.introduceText = introduceText;
    }

    public List<String> getLimitUseTimeText() {
        return limitUseTimeText;
    }

    public void setLimitUseTimeText(List<String> limitUseTimeText) {
        this.limitUseTimeText = limitUseTimeText;
    }

    public List<GiftProduct> getGiftList() {
        return giftList;
    }

    public void setGiftList(List<GiftProduct> giftList) {
        this.giftList = giftList;
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * The field is named isSelected while its setter is setSelected and its getter is
     * isSelected().
     */
    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public int getUseCount() {
        return useCount;
    }

    public void setUseCount(int useCount) {
        this.useCount = useCount;
    }


    public String getLimitSubbranch() {
        return limitSubbranch;
    }

    public void setLimitSubbranch(String limitSubbranch) {
        this.limitSubbranch = limitSubbranch;
    }

    public int getIsThrow() {
        return isThrow;
    }

    public void setIsThrow(int isThrow) {
        this.isThrow = isThrow;
    }

    /**
     * Sorts by getId() in descending order, so ids 7 and 3 put 7 first. Objects with equal ids
     * compare as 0.
     */
    @Override
    public int compareTo(CouponData another) {
        // Identity shortcut; comparing an object with itself would also give 0 through the id
        // comparison.
        if (another == this) return 0;
        // The arguments go other-first, which reverses natural order: this id 10 against another
        // id 4 gives Long.compare(4, 10) < 0, so this sorts ahead.
        return Long.compare(another.getId(), getId());
    }

}
