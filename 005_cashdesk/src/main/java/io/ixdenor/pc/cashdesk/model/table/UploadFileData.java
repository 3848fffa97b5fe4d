/*
 * Stores two strings for an upload row, the last printed day and a send time, alongside the class
 * reflection each instance passes to CateTableData; both fields start empty rather than null.
 */
package io.ixdenor.pc.cashdesk.model.table;

import com.drasatro.frame.annotations.MXNotReflection;
import com.drasatro.frame.reflection.MXClassParser;
import com.drasatro.frame.reflection.MXClassReflection;

import io.ixdenor.pc.cashdesk.model.CateTableData;

public class UploadFileData extends CateTableData {

    @MXNotReflection
    public static final MXClassReflection reflection = MXClassParser.getClassReflection(UploadFileData.class);

    public UploadFileData() {
        super(reflection);
    }

    //最后更新的天  xxxx-xx-xx
    private String printDate = "";

    /**
     * Free-form text: nothing here checks its format.
     */
    private String sendTime = "";


    public String getPrintDate() {
        return printDate;
    }

    public void setPrintDate(String printDate) {
        this.printDate = printDate;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public String getSendTime() {
        return sendTime;
    }
}
