/*
 * Describes one payment method at the cash desk: its stored name, type and two flag ints, plus a
 * runtime amount and UI state. Stored fields go through CateTableData using a reflection
 * descriptor built once for the class; runtime fields carry MXNotReflection, and their accessors
 * are hidden from fastjson serialization. toString yields payName, and compareTo puts the cash
 * type first, then sorts by id.
 */
package io.ixdenor.pc.cashdesk.model.table;

import com.alibaba.fastjson.annotation.JSONField;
import com.drasatro.frame.annotations.MXNotReflection;
import com.drasatro.frame.reflection.MXClassParser;
import com.drasatro.frame.reflection.MXClassReflection;
import com.drasatro.frame.utils.MXUtilsBigDecimal;

import io.ixdenor.pc.cashdesk.model.CateTableData;

import java.math.BigDecimal;

/**
 * Pay Model Data
 *
 */
public class PayModelData extends CateTableData implements Comparable<PayModelData>{

    /**
     * Built once when the class loads and handed to CateTableData by every constructor call, so
     * all instances share one descriptor.
     */
    @MXNotReflection
    public static final MXClassReflection reflection = MXClassParser.getClassReflection(PayModelData.class);

    /**
     * isSystem and isUse start at 1 on a new instance until a setter or loaded data changes them.
     */
    private int isSystem = 1;
    private int isUse = 1;
    private String payName;
    private String payType;

    /* 运行期间数据 设置false*/
    @MXNotReflection
    private BigDecimal payAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    /**
     * These three flags start false on every new instance; with payAmount they are runtime state
     * rather than stored fields.
     */
    @MXNotReflection
    private boolean isSelected = false;
    @MXNotReflection
    private boolean disable = false;
    @MXNotReflection
    private boolean isCombine = false;

    public PayModelData() {
        super(reflection);
    }

    /**
     * serialize = false on each runtime accessor keeps these values out of fastjson output.
     */
    @JSONField(serialize = false)
    public boolean isSelected() {
        return isSelected;
    }

    @JSONField(serialize = false)
    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    @JSONField(serialize = false)
    public boolean isDisable() {
        return disable;
    }

    @JSONField(serialize = false)
    public void setDisable(boolean disable) {
        this.disable = disable;
    }

    @JSONField(serialize = false)
    public boolean isCombine() {
        return isCombine;
    }

    @JSONField(serialize = false)
    public void setCombine(boolean combine) {
        isCombine = combine;
    }

    @JSONField(serialize = false)
    public void setPayAmount(BigDecimal payAmount) {
        this.payAmount = payAmount;
    }

    /**
     * Starts as the shared zero constant, so it is non-null unless null is set.
     */
    @JSONField(serialize = false)
    public BigDecimal getPayAmount() {
        return payAmount;
    }

    public int getIsSystem() {
        return isSystem;
    }

    public void setIsSystem(int isSystem) {
        this.isSystem = isSystem;
    }

    public int getIsUse() {
        return isUse;
    }

    public void setIsUse(int isUse) {
        this.isUse = isUse;
    }

    public String getPayName() {
        return payName;
    }

    public void setPayName(String payName) {
        this.payName = payName;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    @Override
    public String toString() {
        // Returns payName as the text form, which is null until a name is set.
        return this.payName;
    }

    /**
     * If exactly one of the two has payType "cash", that one sorts first. Otherwise
     * ids sort ascending: ids 2 and 9 give 9 - 2 = 7 > 0, so -1 and id 2 comes first. The other's
     * payType must be non-null.
     */
    @Override
    public int compareTo(PayModelData payModelData) {
        // Comparator返回值 另外一个减自己 大于0 便放在后面 小于0放在前面
        if (payModelData == this) {
            return 0;
        }
        // 现金排在前面 其他通过ID排序 ID越小 越靠前
        if (payModelData.getPayType().equals("cash") && !"cash".equals(this.getPayType())) {
            // The other is cash and this is not, so this sorts after it; a null payType on this
            // side counts as not cash because equals is called on the literal.
            return 1;
        }else if (!payModelData.getPayType().equals("cash") && "cash".equals(this.getPayType())) {
            // Mirror case: this is cash and the other is not, so this sorts first.
            return -1;
        }else {
            // Equal ids return 0.
            long compare = payModelData.getId() - this.getId();
            // Reached when both or neither are cash, so only the ids decide.
            if (compare > 0) {
                return -1;
            }else if (compare < 0) {
                return 1;
            }else {
                return 0;
            }
        }
    }
}
