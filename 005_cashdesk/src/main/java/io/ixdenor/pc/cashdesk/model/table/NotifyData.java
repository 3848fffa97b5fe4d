/*
 * Holds one notification phrase as a CateTableData row whose only own field is content, built with
 * the class's shared reflection object.
 */
package io.ixdenor.pc.cashdesk.model.table;

import com.drasatro.frame.annotations.MXNotReflection;
import com.drasatro.frame.reflection.MXClassParser;
import com.drasatro.frame.reflection.MXClassReflection;

import io.ixdenor.pc.cashdesk.model.CateTableData;

/**
 * 厨房催菜/通知用语（notify）。
 */
public class NotifyData extends CateTableData {

    @MXNotReflection
    public static final MXClassReflection reflection = MXClassParser.getClassReflection(NotifyData.class);

    /**
     * Starts as an empty string rather than null.
     */
    private String content = "";

    public NotifyData() {
        super(reflection);
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
