/*
 * Carries one package group as a plain bean with no database base class: id, owning productId,
 * title, the type and min/max selection bounds, a sort value and its detailList. compareTo orders
 * groups by sort and then by id.
 */
package io.ixdenor.pc.cashdesk.model.table;

import java.util.List;

/**
 * 套餐里的一个分组（随菜品 groupList 以 json 保存）：type 为 1 时是固定分组，其余是可选分组，从 detailList 里选 min 到 max 项。
 */
public class PackageGroupData implements Comparable<PackageGroupData> {

    private long id;
    private long productId;
    private String title = "";
    private int type;
    private int min;
    private int max;
    private int sort;
    /**
     * No list is created here, so it is null until setDetailList is called.
     */
    private List<PackageDetailData> detailList;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getProductId() {
        return productId;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public List<PackageDetailData> getDetailList() {
        return detailList;
    }

    public void setDetailList(List<PackageDetailData> detailList) {
        this.detailList = detailList;
    }

    @Override
    public int compareTo(PackageGroupData another) {
        if (another == this) {
            return 0;
        }
        // Equal sort falls back to ascending id, so only the same sort and id give 0.
        if (another.getSort() == getSort()) {
            return Long.compare(getId(), another.getId());
        }
        // Ascending by sort: for this at 1 and another at 3, 3-1 is positive and -1 puts this
        // first.
        return another.getSort() - getSort() > 0 ? -1 : 1;
    }
}
