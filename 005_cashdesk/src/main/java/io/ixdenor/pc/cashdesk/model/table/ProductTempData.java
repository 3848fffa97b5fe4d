/*
 * Models a cart line as a plain bean with no persistence base class; the two lists reuse the
 * property and package-group beans.
 */
package io.ixdenor.pc.cashdesk.model.table;

import java.util.List;

/**
 * 购物车里的一个菜品：所点的数量、属性、套餐分组与备注。
 */
public class ProductTempData {

    private long productId;
    /**
     * Starts at 1, so a line added without setting it counts as one; nothing here stops zero or
     * negative values.
     */
    private int count = 1;
    private int couponType;
    private String remark = "";
    /**
     * Both lists start null; no empty list is created.
     */
    private List<ProductPropertyData> properties;
    private List<PackageGroupData> groupList;

    public long getProductId() {
        return productId;
    }

    public void setProductId(long productId) {
        this.productId = productId;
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

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public List<ProductPropertyData> getProperties() {
        return properties;
    }

    public void setProperties(List<ProductPropertyData> properties) {
        this.properties = properties;
    }

    public List<PackageGroupData> getGroupList() {
        return groupList;
    }

    public void setGroupList(List<PackageGroupData> groupList) {
        this.groupList = groupList;
    }
}
