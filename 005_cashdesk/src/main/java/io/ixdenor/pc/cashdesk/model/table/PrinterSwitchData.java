/*
 * Declares a CateTableData row whose only own field is actionName, the text key under which a
 * print action's switch is looked up.
 */
package io.ixdenor.pc.cashdesk.model.table;

import com.drasatro.frame.annotations.MXNotReflection;
import com.drasatro.frame.reflection.MXClassParser;
import com.drasatro.frame.reflection.MXClassReflection;

import io.ixdenor.pc.cashdesk.model.CateTableData;

/**
 * 打印开关（printer_switch），按 actionName 查找一个打印动作的开关。
 */
public class PrinterSwitchData extends CateTableData {

    @MXNotReflection
    public static final MXClassReflection reflection = MXClassParser.getClassReflection(PrinterSwitchData.class);

    /**
     * Empty rather than null by default.
     */
    private String actionName = "";

    public PrinterSwitchData() {
        super(reflection);
    }

    public String getActionName() {
        return actionName;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }
}
