/*
 * Represents one choice under a product property as a plain object, not a CateTableData row,
 * implementing PropertyMethodChooseData alongside the method choice class. Unlike that class, it
 * stores its own chooseId. The selected flag is in-memory state whose accessors fastjson leaves
 * out.
 */
package io.ixdenor.pc.extend.cashdesk.model.table;

import com.alibaba.fastjson.annotation.JSONField;
import com.drasatro.frame.annotations.MXNotReflection;
import com.drasatro.frame.utils.MXUtilsBigDecimal;

import io.ixdenor.pc.extend.cashdesk.model.data.PropertyMethodChooseData;

import java.math.BigDecimal;

public class ProductPropertyChooseData implements PropertyMethodChooseData {

    /**
     * Starts at 0 and changes only through setChooseId; no row id backs it.
     */
    private long chooseId;
    private int sort;
    private int defaultSelected;
    private String chooseName = "";
    /**
     * The name and price default to an empty string and zero, so an unset choice still returns a
     * non-null name and amount.
     */
    private BigDecimal plusPrice = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    @MXNotReflection
    private boolean selected = false;

    @Override
    public long getChooseId() {
        return chooseId;
    }

    public void setChooseId(long chooseId) {
        this.chooseId = chooseId;
    }

    public int getDefaultSelected() {
        return defaultSelected;
    }

    public void setDefaultSelected(int defaultSelected) {
        this.defaultSelected = defaultSelected;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    @Override
    public String getChooseName() {
        return chooseName;
    }

    public void setChooseName(String chooseName) {
        this.chooseName = chooseName;
    }

    @Override
    public BigDecimal getPlusPrice() {
        return plusPrice;
    }

    public void setPlusPrice(BigDecimal plusPrice) {
        this.plusPrice = plusPrice;
    }

    @Override
    @JSONField(serialize = false)
    public boolean isSelected() {
        return selected;
    }

    @Override
    @JSONField(serialize = false)
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
