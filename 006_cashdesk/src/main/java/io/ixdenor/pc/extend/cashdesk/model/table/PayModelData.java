/*
 * Holds one payment method entry: stored attributes such as name, type and the system and in-use
 * flags, plus in-memory state for an entered amount and the selected, disabled and combined flags.
 * The in-memory members carry @MXNotReflection, and their accessors are marked so fastjson leaves
 * them out of serialized JSON. Each instance hands the shared reflection object to the
 * CateTableData constructor.
 */
package io.ixdenor.pc.extend.cashdesk.model.table;

import com.alibaba.fastjson.annotation.JSONField;
import com.drasatro.frame.annotations.MXNotReflection;
import com.drasatro.frame.reflection.MXClassParser;
import com.drasatro.frame.reflection.MXClassReflection;
import com.drasatro.frame.utils.MXUtilsBigDecimal;

import io.ixdenor.pc.extend.cashdesk.model.CateTableData;

import java.math.BigDecimal;

/**
 * Sort order: a "cash" entry ranks before any entry that is not "cash", otherwise rows go by
 * ascending id. Two entries with matching ids compare as 0.
 */
public class PayModelData extends CateTableData implements Comparable<PayModelData>{

    /**
     * Built once at class initialization, before any constructor runs, so every instance passes
     * the same reflection object to its superclass.
     */
    @MXNotReflection
    public final static MXClassReflection reflection = MXClassParser.getClassReflection(PayModelData.class);

    public PayModelData() {
        super(reflection);
    }

    /**
     * Both flags start at 1 for a new entry.
     */
    private int isSystem = 1;
    private int isUse = 1;
    private String payName;
    private String payType;

    @MXNotReflection
    private BigDecimal payAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    @MXNotReflection
    private boolean isSelected = false;

    @MXNotReflection
    private boolean disable = false;

    @MXNotReflection
    private boolean isCombine = false;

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
    public void setPayAmount(BigDecimal payAmount) {
        this.payAmount = payAmount;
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
    public String toString(){
        return payName;
    }

    @Override
    @JSONField(serialize = false)
    public PayModelData clone() throws CloneNotSupportedException {
        return (PayModelData) super.clone();
    }

    @Override
    public int compareTo(PayModelData another){
        // Comparing an entry with itself returns 0 before either payType is read.
        if(another == this){
            return 0;
        }
        // equals is called on the other entry's payType, so that value must be non-null; this
        // entry's payType may be null and then counts as not cash. When both entries are cash, or
        // neither is, control falls through to the id comparison.
        if(another.getPayType().equals("cash")){
            if(!"cash".equals(this.getPayType())){
                return 1;
            }
        }else if("cash".equals(this.getPayType())){
            return -1;
        }
        // Example: this id 3 and other id 5 give a difference of 2, so the result is -1 and this
        // entry sorts first.
        long id = another.getId() - this.getId();
        if(id > 0){
            return -1;
        }else if(id < 0){
            return 1;
        }else {
            return 0;
        }
    }
}
