/*
 * Stores a print template as a CateTableData row whose one own field, styleXML, holds the template
 * markup as a string.
 */
package io.ixdenor.pc.cashdesk.model.table;

import com.drasatro.frame.annotations.MXNotReflection;
import com.drasatro.frame.reflection.MXClassParser;
import com.drasatro.frame.reflection.MXClassReflection;

import io.ixdenor.pc.cashdesk.model.CateTableData;

/**
 * 打印模板（printer_template），styleXML 是模板的 xml 内容。
 */
public class PrinterTemplateData extends CateTableData {

    @MXNotReflection
    public static final MXClassReflection reflection = MXClassParser.getClassReflection(PrinterTemplateData.class);

    /**
     * Empty by default; the print manager turns it into UTF-8 bytes and feeds them to the template
     * translator.
     */
    private String styleXML = "";

    public PrinterTemplateData() {
        super(reflection);
    }

    public String getStyleXML() {
        return styleXML;
    }

    public void setStyleXML(String styleXML) {
        this.styleXML = styleXML;
    }
}
