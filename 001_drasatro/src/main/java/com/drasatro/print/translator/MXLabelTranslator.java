/*
 * Builds a text command script for a label printer in one StringBuilder. The script starts with a
 * CLS line, and each call appends one command line ending in a newline. getResult encodes the
 * whole script, and clear puts the builder back to the CLS-only start so the translator can be
 * reused.
 */
package com.drasatro.print.translator;

import com.drasatro.print.core.MXBaseTranslator;

import java.io.UnsupportedEncodingException;

/**
 * 标签翻译器
 */

public class MXLabelTranslator implements MXBaseTranslator {

    private StringBuilder sb=new StringBuilder("CLS \n");

    @Override
    public byte[] getResult() {
        try {
            // GBK encodes Chinese content as double-byte characters; if the runtime lacks that
            // charset, the platform default encoding is used instead.
            return sb.toString().getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            return sb.toString().getBytes();
        }
    }

    @Override
    public boolean isLabel() {
        return true;
    }

    @Override
    public void openCashbox() {
        sb.append("CASHDRAWER 0, 10, 10 \n");
    }

    @Override
    public void clear() {
        sb.delete(0, sb.length());
        sb.append("CLS \n");
    }

    /**
     * Example: text(10, 20, "F", 0, 1, 1, "ab") appends TEXT 10,20,"F",0,1,1,"ab" followed by a
     * newline.
     */
    public void text(int x, int y, String font, int mode, int xr, int yr, String content) {
        sb.append("TEXT ").append(x).append(",").append(y).append(",\"").append(font).append("\",")
                .append(mode).append(",").append(xr).append(",").append(yr).append(",\"").append(content)
                .append("\"").append("\n");
    }

    /**
     * Same TEXT line, but both scale values arrive as one preformatted string placed between mode
     * and content.
     */
    public void text(int x, int y, String font, int mode, String scaleText, String content) {
        sb.append("TEXT ").append(x).append(",").append(y).append(",\"").append(font).append("\",")
                .append(mode).append(",").append(scaleText).append(",\"").append(content).append("\"")
                .append("\n");
    }

    public void print(int times){
        sb.append("PRINT ").append(times).append(" \n");
        sb.append("EOP \n");
    }
}
