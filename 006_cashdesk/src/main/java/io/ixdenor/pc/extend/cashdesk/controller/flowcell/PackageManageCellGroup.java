/*
 * Holds the selection rules for one group of option cells, its kind and its min and max counts,
 * and applies a click to the order detail's lists. select dispatches on the type: property clicks
 * follow single-choice or min/max rules, counted over the choices of the controller's current
 * property; method and package clicks toggle membership. minus and plus step a package item's
 * count by one package unit within that item's own bounds, then recompute the package price. type
 * starts at 0, which select treats as a package group.
 */
package io.ixdenor.pc.extend.cashdesk.controller.flowcell;

import io.ixdenor.pc.extend.cashdesk.controller.dialog.PackageManageController;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailMethodData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailPropertyData;
import io.ixdenor.pc.extend.cashdesk.model.table.ProductPropertyChooseData;

public class PackageManageCellGroup {

    private PackageManageController control = null;

    private int min;
    private int max;

    private int type;//1属性 2做法 3套餐

    public PackageManageCellGroup(PackageManageController control) {
        this.control = control;
    }

    public PackageManageCellGroup setMin(int min) {
        this.min = min;
        return this;
    }

    public PackageManageCellGroup setMax(int max) {
        this.max = max;
        return this;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /**
     * A min and max of 1 means exactly one choice, which selectProperty handles by replacement.
     */
    public boolean isSingle() {
        return min == 1 && max == 1;
    }

    /**
     * A min of 0 and a max of 1 allows at most one choice.
     */
    public boolean isSingleOrNone() {
        return min == 0 && max == 1;
    }
    /**
     * A min of 0 and a max of 0 makes selectPackage accept a click and report the cell as selected
     * without touching the list.
     */
    public boolean isNoneCanSelecte(){
        return min==0&&max==0;
    }
    public boolean is4Property() {
        return type == 1;
    }

    public boolean is4Method() {
        return type == 2;
    }

    public boolean is4Package() {
        return type == 3;
    }

    public boolean select(OrderDetailData orderDetailData, PackageManageCellController cell) {
        if (is4Method()) {
            return selectMethod(orderDetailData, cell);
        } else if (is4Property()) {
            return selectProperty(orderDetailData, cell);
        }
        return selectPackage(orderDetailData, cell);
    }

    private boolean selectProperty(OrderDetailData orderDetailData, PackageManageCellController cell) {
        OrderDetailPropertyData orderDetailPropertyData = cell.getTrueData();
        OrderDetailPropertyData defaultPropertyData = null;
        // count ends as the number of the current property's choices already in the order's list.
        // defaultPropertyData ends as the last such choice in choose-list order.
        int count = 0;
        if (control.getCurProductPropertyData() != null && control.getCurProductPropertyData().getChooseList() != null) {
            for (ProductPropertyChooseData data : control.getCurProductPropertyData().getChooseList()) {
                // Each choose id is mapped through the product data to its order-detail property
                // object, so that contains compares against the objects held in the list.
                OrderDetailPropertyData choosePropertyData = orderDetailData.getProductData().findOrderDetailPropertyData(data.getChooseId());
                if (orderDetailData.getPropertyDataList().contains(choosePropertyData)) {
                    count++;
                    defaultPropertyData = choosePropertyData;
                }
            }
        }

        // Single choice: clicking the chosen item keeps it selected; any other click replaces the
        // previous choice, and then the controller rebuilds its property view.
        if (isSingle()) {
            if (orderDetailData.getPropertyDataList().contains(orderDetailPropertyData)) {
                return true;
            }

            if (defaultPropertyData != null) {
                orderDetailData.getPropertyDataList().remove(defaultPropertyData);
            }

            orderDetailData.getPropertyDataList().add(orderDetailPropertyData);

            control.initDataProperty();
            return true;
        }

        // Deselecting is allowed only while more than min are chosen: with a min of 1, a count of
        // 2 removes the item, but a count of 1 keeps it selected.
        if (orderDetailData.getPropertyDataList().contains(orderDetailPropertyData)) {
            if (count > min) {
                orderDetailData.getPropertyDataList().remove(orderDetailPropertyData);
                return false;
            }
            return true;
        }

        // Adding is allowed only below max: with a max of 2 and a count of 2, the click is refused
        // and the cell stays unselected.
        if (count < max) {
            orderDetailData.getPropertyDataList().add(orderDetailPropertyData);
            return true;
        }
        return false;
    }

    /**
     * Methods toggle with no count limits.
     */
    private boolean selectMethod(OrderDetailData orderDetailData, PackageManageCellController cell) {
        OrderDetailMethodData orderDetailMethodData = cell.getTrueData();
        if (orderDetailData.getMethodDataList().contains(orderDetailMethodData)) {
            orderDetailData.getMethodDataList().remove(orderDetailMethodData);
            return false;
        }
        orderDetailData.getMethodDataList().add(orderDetailMethodData);
        return true;
    }

    /**
     * Package items toggle with no count limits, except in a group where nothing can be selected.
     */
    private boolean selectPackage(OrderDetailData orderDetailData, PackageManageCellController cell) {
        OrderDetailData tureData = cell.getTrueData();
        if(isNoneCanSelecte()) return true;
        if (orderDetailData.getOrderDetailDatas().contains(tureData)) {
            orderDetailData.getOrderDetailDatas().remove(tureData);
            return false;
        }
        orderDetailData.getOrderDetailDatas().add(tureData);
        return true;
    }

    /**
     * Units are count divided by packageDetailCount, which must be nonzero. With a count of 6 and
     * a detail count of 2 there are 3 units; if 3 exceeds min, the count drops to 4 and 2 is
     * returned. The price is recomputed even when nothing changed.
     */
    public int minus(OrderDetailData orderDetailData, PackageManageCellController cell) {
        OrderDetailData tureData = cell.getTrueData();
        if (tureData.getCount() / tureData.getPackageDetailCount() > tureData.getMin()) {
            tureData.minusCount(tureData.getPackageDetailCount());
        }
        orderDetailData.setPackagePrice(orderDetailData.calculatePackagePrice());
        return tureData.getCount() / tureData.getPackageDetailCount();
    }

    /**
     * Mirrors minus: with a count of 4, a detail count of 2 and a max of 3, there are 2 units,
     * which is below 3, so the count becomes 6 and 3 is returned.
     */
    public int plus(OrderDetailData orderDetailData, PackageManageCellController cell) {
        OrderDetailData tureData = cell.getTrueData();
        if (tureData.getCount() / tureData.getPackageDetailCount() < tureData.getMax()) {
            tureData.plusCount(tureData.getPackageDetailCount());
        }
        orderDetailData.setPackagePrice(orderDetailData.calculatePackagePrice());
        return tureData.getCount() / tureData.getPackageDetailCount();
    }
}
