/*
 * Holds one choice within a product method: its method id, default-selection and sort ints, a name
 * and an added price, plus a runtime selected flag. It implements PropertyMethodChooseData, so
 * code handling choices through that interface reads the name, price, selection and id from it.
 */
package io.ixdenor.pc.cashdesk.model.table;

import com.alibaba.fastjson.annotation.JSONField;
import com.drasatro.frame.annotations.MXNotReflection;
import com.drasatro.frame.reflection.MXClassParser;
import com.drasatro.frame.reflection.MXClassReflection;
import com.drasatro.frame.utils.MXUtilsBigDecimal;

import io.ixdenor.pc.cashdesk.model.CateTableData;
import io.ixdenor.pc.cashdesk.model.data.PropertyMethodChooseData;

import java.math.BigDecimal;

/**
 * ProductMethodChooseData
 *
 */
public class ProductMethodChooseData extends CateTableData implements PropertyMethodChooseData{

    @MXNotReflection
    public static final MXClassReflection reflection = MXClassParser.getClassReflection(ProductMethodChooseData.class);

    private long methodId;
    /**
     * defaultSelected and sort start at 0 until set.
     */
    private int defaultSelected;
    private int sort;
    /* 请求网络数据 */
    private String chooseName = "";
    /**
     * chooseName and plusPrice start as "" and the zero constant, so the interface getters return
     * non-null values unless null is set.
     */
    private BigDecimal plusPrice = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    /* 运行期间数据 设置false*/
    @MXNotReflection
    private boolean selected = false;

    public ProductMethodChooseData() {
        super(reflection);
    }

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

    /**
     * The selection flag is runtime-only, starts false and is hidden from fastjson.
     */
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
    public long getChooseId() {
        // Returns the record's own id inherited from CateTableData, not methodId.
        return id;
    }
}
