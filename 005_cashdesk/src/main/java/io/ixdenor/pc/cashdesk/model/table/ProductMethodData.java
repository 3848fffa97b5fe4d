/*
 * Models a cooking method as a CateTableData row that also serves as a PropertyMethodData and
 * sorts itself. getName exposes methodName to that interface but is left out of JSON. compareTo
 * orders methods by sort, then by the id from the base class.
 */
package io.ixdenor.pc.cashdesk.model.table;

import com.alibaba.fastjson.annotation.JSONField;
import com.drasatro.frame.annotations.MXNotReflection;
import com.drasatro.frame.reflection.MXClassParser;
import com.drasatro.frame.reflection.MXClassReflection;

import io.ixdenor.pc.cashdesk.model.CateTableData;
import io.ixdenor.pc.cashdesk.model.data.PropertyMethodData;

import java.util.List;

/**
 * 菜品做法/要求（product_method），type 区分做法分组，chooseList 是它的可选项。
 */
public class ProductMethodData extends CateTableData implements PropertyMethodData, Comparable<ProductMethodData> {

    @MXNotReflection
    public static final MXClassReflection reflection = MXClassParser.getClassReflection(ProductMethodData.class);

    /**
     * Defaults to 1 rather than 0, unlike the other int fields.
     */
    private int type = 1;
    private String methodName = "";
    private int sort;
    /**
     * Null until set.
     */
    private List<ProductMethodChooseData> chooseList;

    public ProductMethodData() {
        super(reflection);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public List<ProductMethodChooseData> getChooseList() {
        return chooseList;
    }

    public void setChooseList(List<ProductMethodChooseData> chooseList) {
        this.chooseList = chooseList;
    }

    /**
     * Excluded from JSON, so methodName is not written a second time under another key.
     */
    @Override
    @JSONField(serialize = false)
    public String getName() {
        return methodName;
    }

    @Override
    public int compareTo(ProductMethodData another) {
        if (another == this) {
            return 0;
        }
        if (another.getSort() == getSort()) {
            // Equal sort compares ids ascending, and only equal ids return 0.
            return Long.compare(getId(), another.getId());
        }
        return another.getSort() - getSort() > 0 ? -1 : 1;
    }
}
