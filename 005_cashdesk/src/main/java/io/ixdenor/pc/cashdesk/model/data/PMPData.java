/*
 * Holds one ordered product line together with the one option it carries: a chosen property, a
 * chosen requirement, or a choice inside a package. The constructor fills all five fields at once,
 * and each setter then replaces one field on its own. Nothing is derived or validated, so any of
 * the three option references may be null.
 */
package io.ixdenor.pc.cashdesk.model.data;

import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.PackageGroupData;
import io.ixdenor.pc.cashdesk.model.table.ProductMethodData;
import io.ixdenor.pc.cashdesk.model.table.ProductPropertyData;

/**
 * 存储点菜时的产品信息，包括选中的属性，要求。
 * 或是套餐中的选择。
 */
public class PMPData {
    private int type;    //产品类型
    private OrderDetailData orderDetailData; //产品数据
    /**
     * The property choice attached to this line; it may be null when the line carries a
     * requirement or package choice instead.
     */
    private ProductPropertyData propertyData;
    /**
     * The package group choice, used when the product is picked inside a set meal.
     */
    private PackageGroupData packageData;
    /**
     * The product requirement choice.
     */
    private ProductMethodData methodyData;

    /**
     * Stores every argument as given, with no null checks, so callers decide which option fields
     * stay empty.
     */
    public PMPData(int type,OrderDetailData orderDetailData, ProductPropertyData propertyData, PackageGroupData packageData, ProductMethodData methodyData){
        this.type=type;
        this.orderDetailData=orderDetailData;
        this.propertyData = propertyData;
        this.packageData = packageData;
        this.methodyData = methodyData;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public OrderDetailData getOrderDetailData() {
        return orderDetailData;
    }

    public void setOrderDetailData(OrderDetailData orderDetailData) {
        this.orderDetailData = orderDetailData;
    }

    public ProductPropertyData getPropertyData() {
        return propertyData;
    }

    public void setPropertyData(ProductPropertyData propertyData) {
        this.propertyData = propertyData;
    }

    public PackageGroupData getPackageData() {
        return packageData;
    }

    public void setPackageData(PackageGroupData packageData) {
        this.packageData = packageData;
    }

    public ProductMethodData getMethodyData() {
        return methodyData;
    }

    public void setMethodyData(ProductMethodData methodyData) {
        this.methodyData = methodyData;
    }
}
