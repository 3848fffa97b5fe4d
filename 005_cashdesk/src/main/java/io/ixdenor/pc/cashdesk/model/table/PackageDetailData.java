/*
 * Holds one entry of a package group: ids tying it to a group and a product, quantity limits and
 * type codes, price amounts, and selection state. Besides accessors, the only logic is compareTo,
 * which orders entries by id, smallest first. The three object references start null and are
 * filled only through their setters, so code reading them must set them first or handle null.
 */
package io.ixdenor.pc.cashdesk.model.table;

import com.drasatro.frame.utils.MXUtilsBigDecimal;

import java.math.BigDecimal;
import java.util.List;

/**
 * Sorting a list of these entries with Collections.sort gives ascending id order through
 * compareTo.
 */
public class PackageDetailData implements Comparable<PackageDetailData> {
    private long id;
    private long groupId;
    private long productId;
    private int propertyType;
    private int count;
    private int couponType;
    private int selectType;
    private int max;
    private int min;

    /**
     * selCount starts at 0 on every new instance and is kept apart from count, which stays 0 until
     * set.
     */
    private int selCount = 0;
    /**
     * The three amounts start at the shared zero constant rather than null, so arithmetic on a
     * fresh entry needs no null check; a setter can still store null.
     */
    private BigDecimal couponDiscount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal basePrice = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal addPrice = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    /* 非数据库属性 设置false*/
    private boolean isFixed = false;
    private boolean isSelect = false;

    /*实例属性*/
    private OrderDetailData orderDetailData;
    /**
     * This field, orderDetailData and properties have no default and stay null until their setters
     * run.
     */
    private PackageGroupData packageGroupData;
    private List<ProductPropertyData> properties;

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public long getProductId() {
        return productId;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public int getPropertyType() {
        return propertyType;
    }

    public void setPropertyType(int propertyType) {
        this.propertyType = propertyType;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCouponType() {
        return couponType;
    }

    public void setCouponType(int couponType) {
        this.couponType = couponType;
    }

    public int getSelectType() {
        return selectType;
    }

    public void setSelectType(int selectType) {
        this.selectType = selectType;
    }

    public BigDecimal getCouponDiscount() {
        return couponDiscount;
    }

    public void setCouponDiscount(BigDecimal couponDiscount) {
        this.couponDiscount = couponDiscount;
    }

    public BigDecimal getBasePrice() {
        return basePrice;
    }

    public void setBasePrice(BigDecimal basePrice) {
        this.basePrice = basePrice;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getMax() {
        return max;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public int getMin() {
        return min;
    }

    public void setAddPrice(BigDecimal addPrice) {
        this.addPrice = addPrice;
    }

    public BigDecimal getAddPrice() {
        return addPrice;
    }



    public boolean isFixed() {
        return isFixed;
    }

    public void setFixed(boolean fixed) {
        isFixed = fixed;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public OrderDetailData getOrderDetailData() {
        return orderDetailData;
    }

    public void setOrderDetailData(OrderDetailData orderDetailData) {
        this.orderDetailData = orderDetailData;
    }

    public PackageGroupData getPackageGroupData() {
        return packageGroupData;
    }

    public void setPackageGroupData(PackageGroupData packageGroupData) {
        this.packageGroupData = packageGroupData;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it show up in this entry.
     */
    public List<ProductPropertyData> getProperties() {
        return properties;
    }

    public void setProperties(List<ProductPropertyData> properties) {
        this.properties = properties;
    }

    public int getSelCount() {
        return selCount;
    }

    public void setSelCount(int selCount) {
        this.selCount = selCount;
    }

    /**
     * another must be non-null unless it is this same object; a null argument throws
     * NullPointerException at getId.
     */
    @Override
    public int compareTo(PackageDetailData another) {
        // 按ID排序 先加入的显示在前面
        if (this == another) return 0;

        // The sign of the difference decides the order: this id 3 and another id 8 give 5 > 0, so
        // -1 and this entry sorts first.
        long compare = another.getId() - this.getId();
        // A difference of zero returns 0, as the same instance does.
        if (compare > 0) return -1;
        else if (compare < 0) return 1;
        else return 0;
    }
}
