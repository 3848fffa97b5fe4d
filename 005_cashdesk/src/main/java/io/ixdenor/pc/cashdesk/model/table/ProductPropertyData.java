/*
 * Models one dish property as a plain bean, not a database row, that implements PropertyMethodData
 * and sorts itself. getId and getName map the interface onto propertyId and propertyName and are
 * hidden from JSON, so only the property-prefixed keys are written. compareTo orders by sort, then
 * by propertyId.
 */
package io.ixdenor.pc.cashdesk.model.table;

import com.alibaba.fastjson.annotation.JSONField;

import io.ixdenor.pc.cashdesk.model.data.PropertyMethodData;

import java.util.List;

/**
 * 菜品的一个属性（随菜品 properties 以 json 保存），从 chooseList 里选 min 到 max 项；作为 PropertyMethodData 时 id 与名称就是属性的 id 与名称。
 */
public class ProductPropertyData implements PropertyMethodData, Comparable<ProductPropertyData> {

    private long propertyId;
    private String propertyName = "";
    /**
     * type, min and max are plain ints with no checks here, so min above max is accepted.
     */
    private int type;
    private int min;
    private int max;
    private int sort;
    /**
     * Null until set; no list is created here.
     */
    private List<ProductPropertyChooseData> chooseList;

    public long getPropertyId() {
        return propertyId;
    }

    public void setPropertyId(long propertyId) {
        this.propertyId = propertyId;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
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

    public List<ProductPropertyChooseData> getChooseList() {
        return chooseList;
    }

    public void setChooseList(List<ProductPropertyChooseData> chooseList) {
        this.chooseList = chooseList;
    }

    @Override
    @JSONField(serialize = false)
    public long getId() {
        return propertyId;
    }

    @Override
    @JSONField(serialize = false)
    public String getName() {
        return propertyName;
    }

    @Override
    public int compareTo(ProductPropertyData another) {
        if (another == this) {
            return 0;
        }
        // Ties on sort are broken by propertyId rather than the interface id, though both return
        // the same value.
        if (another.getSort() == getSort()) {
            return Long.compare(getPropertyId(), another.getPropertyId());
        }
        // Ascending by sort, e.g. sort 0 comes before sort 4.
        return another.getSort() - getSort() > 0 ? -1 : 1;
    }
}
