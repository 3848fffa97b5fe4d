/*
 * Maps one reason entry of the kind used when returning, giving away or waiving an item. Each
 * entry carries a reason type for grouping, a status flag and the reason text. New entries start
 * with status 1 and empty text.
 */
package io.ixdenor.pc.cashdesk.model.table;

import com.drasatro.frame.annotations.MXNotReflection;
import com.drasatro.frame.reflection.MXClassParser;
import com.drasatro.frame.reflection.MXClassReflection;

import io.ixdenor.pc.cashdesk.model.CateTableData;

/**
 * 退菜、赠送、免单等操作的原因字典（dict_reason），按 reasonType 分类，status 为 TRUE 的才可选。
 */
public class DictReasonData extends CateTableData {

    @MXNotReflection
    public static final MXClassReflection reflection = MXClassParser.getClassReflection(DictReasonData.class);

    /**
     * Group the reason belongs to; 0 until set.
     */
    private int reasonType;
    /**
     * Defaults to 1, so a newly created reason starts in the selectable state described in the
     * class comment rather than at 0.
     */
    private int status = 1;
    private String reason = "";

    public DictReasonData() {
        super(reflection);
    }

    public int getReasonType() {
        return reasonType;
    }

    public void setReasonType(int reasonType) {
        this.reasonType = reasonType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
