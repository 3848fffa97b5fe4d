/*
 * Represents one choice under a product method as a stored row that also implements
 * PropertyMethodChooseData, so code working through that interface can treat it like a property
 * choice. Its choose id is the inherited row id rather than a separate field. The selected flag is
 * in-memory state kept out of JSON.
 */
package io.ixdenor.pc.extend.cashdesk.model.table;

import com.alibaba.fastjson.annotation.JSONField;
import com.drasatro.frame.annotations.MXNotReflection;
import com.drasatro.frame.reflection.MXClassParser;
import com.drasatro.frame.reflection.MXClassReflection;
import com.drasatro.frame.utils.MXUtilsBigDecimal;

import io.ixdenor.pc.extend.cashdesk.model.CateTableData;
import io.ixdenor.pc.extend.cashdesk.model.data.PropertyMethodChooseData;

import java.math.BigDecimal;

public class ProductMethodChooseData extends CateTableData implements PropertyMethodChooseData {

    public ProductMethodChooseData() {
        // Uses the static reflection object declared below. Static fields are set when the class
        // initializes, before any constructor runs, so the object is already set here.
        super(reflection);
    }

    @MXNotReflection
    public final static MXClassReflection reflection = MXClassParser.getClassReflection(ProductMethodChooseData.class);

    private long methodId;
    private int defaultSelected;
    private int sort;
    private String chooseName = "";
    /**
     * Starts at zero, so a choice with no price set still holds a usable BigDecimal.
     */
    private BigDecimal plusPrice = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    @MXNotReflection
    private boolean selected = false;

    public long getMethodId() {
        return methodId;
    }

    public void setMethodId(long methodId) {
        this.methodId = methodId;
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

    @Override
    public long getChooseId(){
        // Reads the id inherited from CateTableData, so the choose id and the row id cannot
        // differ.
        return this.id;
    }
}
