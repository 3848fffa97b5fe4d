/*
 * Builds the raw byte sequences a caller sends to a printer; nothing here writes to a device. Most
 * methods return a fixed command array or one with a single argument byte. Text is encoded as GBK
 * unless a charset is passed, and the label methods produce newline-terminated text commands. A
 * caller collects these arrays in order and joins them with getPrintByteData. The only shared
 * state is the public static font arrays, which any caller can modify.
 */
package com.drasatro.utils;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * 打印机指令
 */
public class MXPrintHelper {

    public static byte[] getPrinterStatus() {
        return new byte[]{0x1B, 0x76};
    }

    public static byte[] autoPrinterStatus() {
        //自动状态返回
        return new byte[]{0x1D, 0x61, 0x0F};
    }

    /**
     * The msg byte is passed through unchanged as the third byte, so the caller chooses which
     * status is queried.
     */
    public static byte[] nowPrinterStatus(byte msg) {
        //实时状态，返回一个字节
        return new byte[]{0x10, 0x04, msg};
    }

    public static byte[] cleanError() {
        return new byte[]{0x1B, 0x41};
    }

    public static byte[] normalDirection() {
        return new byte[]{0x1B, 0x7B, 0x00};
    }

    public static byte[] reverseDirection() {
        return new byte[]{0x1B, 0x7B, 0x01};
    }

    /**
     * On an encoding failure this and the other label helpers fall back to an empty array rather
     * than throwing.
     */
    public static byte[] normalDirectionLabel() {
        byte[] returnText = new byte[0];
        try {
            returnText = "DIRECTION 1 \n".getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return returnText;
    }

    public static byte[] reverseDirectionLabel() {
        byte[] returnText = new byte[0];
        try {
            returnText = "DIRECTION 0 \n".getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return returnText;
    }

    public static byte[] homeLabel() {
        byte[] returnText = new byte[0];
        try {
            returnText = "HOME \n".getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return returnText;
    }

    /**
     * times is cast to byte, so values above 255 wrap around (256 sends 0); the no-argument
     * overload is the same as sing(1).
     */
    public static byte[] sing(int times) {
        return new byte[]{0x1B, 0x42, (byte) times, 0x09};
    }

    public static byte[] sing() {
        return new byte[]{0x1B, 0x42, 0x01, 0x09};
    }

    public static byte[] singAndLight(int times) {
        return new byte[]{0x1B, 0x43, (byte) times, 0x09, 0x03};
    }

    /**
     * Same bytes as singAndLight(1).
     */
    public static byte[] singAndLight() {
        return new byte[]{0x1B, 0x43, 0x01, 0x09, 0x03};
    }

    /**
     * Joins the arrays in list order, so [1,2] then [3] gives [1,2,3]. An empty list returns null.
     * A one-element list returns that same array, not a copy. Each step copies everything joined
     * so far, so the work grows with the square of the list size.
     */
    public static byte[] getPrintByteData(List<byte[]> printDataList) {
        byte[] printByte = null;
        for (byte[] byteData : printDataList) {
            if (printByte == null) {
                printByte = byteData;
            } else {
                printByte = combineByte(printByte, byteData);
            }
        }
        return printByte;
    }

    public static byte[] cutPaper() {
        return new byte[]{0x1D, 0x56, 0x42, 0x00};
    }

    public static byte[] open() {
        return new byte[]{0x1B, 0x73, 0x42, 0x45, (byte) 0x92, (byte) 0x9A, 0x01, 0x00, 0x5f, 0x0A};
    }

    /**
     * Identical to open() except the seventh byte, which is 0x00 here and 0x01 there.
     */
    public static byte[] close() {
        return new byte[]{0x1B, 0x73, 0x42, 0x45, (byte) 0x92, (byte) 0x9A, 0x00, 0x00, 0x5f, 0x0A};
    }

    public static byte[] setLeft() {
        return new byte[]{0x1B, 0x61, 0x00};
    }

    public static byte[] setCenter() {
        return new byte[]{0x1B, 0x61, 0x01};
    }

    public static byte[] setRight() {
        return new byte[]{0x1B, 0x61, 0x02};
    }

    /**
     * Appends a newline before GBK encoding; printStringNoEnter below is the same without the
     * newline.
     */
    public static byte[] printString(String content) throws Exception {
        content += "\n";
        return content.getBytes("GBK");
    }

    /**
     * An unknown charsetName makes getBytes throw, and that propagates through the declared
     * Exception.
     */
    public static byte[] printString(String content, String charsetName) throws Exception {
        content += "\n";
        return content.getBytes(charsetName);
    }

    public static byte[] printStringNoEnter(String content) throws Exception {
        return content.getBytes("GBK");
    }

    /**
     * Writes a four-byte header whose last byte is the character count, followed by the string's
     * bytes in the platform default charset. The array is sized from length(), so this assumes one
     * byte per character.
     */
    public static byte[] printBarcode(String stBarcode) {
        int iLength = 4;
        byte[] returnText;

        iLength += stBarcode.length();
        returnText = new byte[iLength];
        returnText[0] = 0x1d;
        returnText[1] = 0x6b;
        returnText[2] = 0x43;
        returnText[3] = (byte) stBarcode.length();
        System.arraycopy(stBarcode.getBytes(), 0, returnText, 4, stBarcode.getBytes().length);
        return returnText;
    }

    public static byte[] goPaper(int goVolume) {
        // Values above 255 are capped so the byte cast cannot wrap, e.g. 300 sends 255 instead of
        // 44.
        if (goVolume > 255) {
            goVolume = 255;
        }
        return new byte[]{0x1B, 0x4A, (byte) goVolume};
    }

    public static byte[] setLineSpace() {
        return new byte[]{0x1B, 0x32};
    }

    public static byte[] setLineSpace(int spaceVolume) {
        if (spaceVolume > 255) {
            spaceVolume = 255;
        }
        return new byte[]{0x1B, 0x33, (byte) spaceVolume};
    }

    public static byte[] openMoneyTank() {
        return new byte[]{0x1B, 0x70, 0x00, 0x1E, (byte) 0xFF, 0x00};
    }

    /**
     * Unlike the direction and home helpers, this returns null if GBK is unsupported.
     */
    public static byte[] openMoneyTankLabel() {
        byte[] returnText = null;
        try {
            returnText = "CASHDRAWER 0, 10, 10 \n".getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return returnText;
    }

    /**
     * Produces CLS, then one TEXT line per entry, then PRINT 1 and EOP. Each entry is wrapped in
     * double quotes and placed 30 dots below the previous one, so three entries land at y = 10, 40
     * and 70.
     */
    public static StringBuffer printLabelText(List<String> contentList) {
        int yPoint = 10;

        String fontSet = "\"TSS24.BF2\"";

        int iTextSize = 1;

        StringBuffer sb = new StringBuffer();
        sb.append("CLS \n");

        for (String content : contentList) {
            content = "\"" + content + "\"";
            sb.append(new StringBuilder("TEXT 24,").append(yPoint).append(",").append(fontSet).append(",0," + iTextSize + "," + iTextSize + ",").append(content).append(" \n").toString());
            yPoint += 30;
        }

        sb.append("PRINT 1 \n");
        sb.append("EOP \n");

        return sb;
    }

    public static byte[] printLabelTextBytes(List<String> contentList) {

        try {

            // If GBK is unsupported, this falls through to the empty array below.
            return printLabelText(contentList).toString().getBytes("GBK");

        } catch (UnsupportedEncodingException uee) {
            // 编码不支持时返回空数据
        }
        return new byte[0];
    }


    /**
     * Column bit image of ARGB pixels (ESC * 33, 24 dots a band, a line feed after each band), for
     * line spacing 0; a pixel darker than threshold prints. Ends with the default line spacing.
     */
    public static byte[] printImage(int[] argb, int width, int height, int threshold) {
        // argb is read row-major (index y * width + x) and must hold at least width * height
        // entries.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Each pass emits one 24-row band. For height 50 the bands start at rows 0, 24 and 48, and
        // rows 50 to 71 of the last band stay blank because of the y < height check.
        for (int top = 0; top < height; top += 24) {
            out.write(0x1B);
            out.write(0x2A);
            out.write(33);
            // Width goes out as low byte then high byte, so width 384 is written as 0x80, 0x01.
            out.write(width & 0xFF);
            out.write(width >> 8);
            for (int x = 0; x < width; x++) {
                // Each column yields three bytes covering rows top..top+23, with the top row of
                // each byte in its most significant bit.
                for (int k = 0; k < 24; k += 8) {
                    int b = 0;
                    for (int bit = 0; bit < 8; bit++) {
                        int y = top + k + bit;
                        if (y < height && isDark(argb[y * width + x], threshold)) {
                            b |= 0x80 >> bit;
                        }
                    }
                    out.write(b);
                }
            }
            out.write(0x0A);
        }
        // Appends both bytes of setLineSpace() after the last band.
        out.write(setLineSpace(), 0, 2);
        return out.toByteArray();
    }

    private static boolean isDark(int argb, int threshold) {
        // Transparent pixels stay white.
        if ((argb >>> 24) < 128) {
            return false;
        }
        // Weighted luminance from 0 to 255 is compared strictly. Pure red gives 255 * 299 / 1000 =
        // 76, which prints at threshold 128. Mid grey 128 gives exactly 128, which does not print.
        return (((argb >> 16) & 0xFF) * 299 + ((argb >> 8) & 0xFF) * 587 + (argb & 0xFF) * 114) / 1000 < threshold;
    }

    private static byte[] combineByte(byte[] byte1, byte[] byte2) {
        byte[] resultByte = new byte[byte1.length + byte2.length];
        System.arraycopy(byte1, 0, resultByte, 0, byte1.length);
        System.arraycopy(byte2, 0, resultByte, byte1.length, byte2.length);
        return resultByte;
    }

    /**
     * These arrays are public, static and mutable, so a change made by one caller is seen by every
     * later caller.
     */
    public static byte[] font_1 = new byte[]{0x1D, 0x21, 0x00};//正常字体大小
    public static byte[] font_2 = new byte[]{0x1D, 0x21, 0x11};//两倍字体宽高
    public static byte[] font_3 = new byte[]{0x1D, 0x21, 0x01};//倍高
    public static byte[] font_4 = new byte[]{0x1D, 0x21, 0x22};//三倍宽高
    public static byte[] font_5 = new byte[]{0x1D, 0x21, 0x33};//四倍宽高

    public static byte[] font_31 = new byte[]{0x1B, 0x33, 0x09, 0x1C, 0x53, 0x04, 0x04, 0x1B, 0x21, 0x00, 0x1C, 0x21, 0x00};//特小行间距字体大小
    public static byte[] font_32 = new byte[]{0x1B, 0x33, 0x12, 0x1C, 0x53, 0x00, 0x00, 0x1B, 0x21, 0x30, 0x1C, 0x21, 0x0C};//中等行间距字体大小
    public static byte[] font_33 = new byte[]{0x1B, 0x33, 0x12, 0x1C, 0x53, 0x04, 0x04, 0x1B, 0x21, 0x10, 0x1C, 0x21, 0x08};//中等行间距字体宽一倍大小
    public static byte[] font_34 = new byte[]{0x1B, 0x33, 0x12, 0x1C, 0x53, 0x02, 0x02, 0x1B, 0x21, 0x38, 0x1C, 0x21, 0x0C};//中等行间距字体高二倍大小
    public static byte[] font_35 = new byte[]{0x1B, 0x33, 0x12, 0x1C, 0x53, 0x04, 0x04, 0x1B, 0x21, 0x38, 0x1C, 0x21, 0x0C};//中等行间距字体双倍宽大小

    /**
     * font_21 to font_25 hold the same bytes as font_1 to font_5.
     */
    public static byte[] font_21 = new byte[]{0x1D, 0x21, 0x00};//正常字体大小
    public static byte[] font_22 = new byte[]{0x1D, 0x21, 0x11};//两倍字体宽高
    public static byte[] font_23 = new byte[]{0x1D, 0x21, 0x01};//倍高
    public static byte[] font_24 = new byte[]{0x1D, 0x21, 0x22};//三倍宽高
    public static byte[] font_25 = new byte[]{0x1D, 0x21, 0x33};//四倍宽高

    public static byte[] font_a = new byte[]{0x1B, 0x4D, 0x08};//字体大小（12点阵）
    public static byte[] font_b = new byte[]{0x1C, 0x26};//中文字符字体大小
    public static byte[] font_c = new byte[]{0x1B, 0x2A, 0x00, 0x08, 0x08};//纵向字体处理
    public static byte[] font_d = new byte[]{0x1B, 0x4B, 0x08, 0x08};
    public static byte[] font_e = new byte[]{0x1C, 0x4B};//横向宽字体取消

}
