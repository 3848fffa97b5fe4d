/*
 * Declares a CateTableData row with no fields of its own; its only code passes the class's
 * reflection object, created once when the class loads, to the superclass.
 */
package io.ixdenor.pc.cashdesk.model.table;

import com.drasatro.frame.annotations.MXNotReflection;
import com.drasatro.frame.reflection.MXClassParser;
import com.drasatro.frame.reflection.MXClassReflection;

import io.ixdenor.pc.cashdesk.model.CateTableData;

/**
 * 门店的机器设置（subbranch_machine_setting）。
 */
public class SubbranchMachineSettingData extends CateTableData {

    @MXNotReflection
    public static final MXClassReflection reflection = MXClassParser.getClassReflection(SubbranchMachineSettingData.class);


    public SubbranchMachineSettingData() {
        super(reflection);
    }
}
