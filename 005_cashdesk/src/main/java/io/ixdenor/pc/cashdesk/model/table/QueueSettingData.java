/*
 * Declares a CateTableData row with no fields of its own; the constructor just hands the static
 * reflection object, created once at class load, to the superclass.
 */
package io.ixdenor.pc.cashdesk.model.table;

import com.drasatro.frame.annotations.MXNotReflection;
import com.drasatro.frame.reflection.MXClassParser;
import com.drasatro.frame.reflection.MXClassReflection;

import io.ixdenor.pc.cashdesk.model.CateTableData;

/**
 * 排队设置（queue_setting）。
 */
public class QueueSettingData extends CateTableData {

    @MXNotReflection
    public static final MXClassReflection reflection = MXClassParser.getClassReflection(QueueSettingData.class);


    public QueueSettingData() {
        super(reflection);
    }
}
