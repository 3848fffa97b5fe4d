/*
 * Turns layout calls for a printer into one growing byte buffer, bs, which getResult hands back.
 * Each call appends the bytes returned by an MXPrintHelper or MXImageHelper method. Text is laid
 * out in fixed-width columns measured in GBK bytes: addString adds cells to a row and addStringLn
 * closes it. A cell too long for its width is cut, and the remainder of every column is queued in
 * lastList and printed on extra rows until nothing is left. printTimes can then wrap the whole
 * buffer into numbered copies, and clear empties it for reuse.
 */
package com.drasatro.print.translator;

import com.drasatro.frame.utils.MXUtilsArray;
import com.drasatro.print.core.MXPrintTranslator;
import com.drasatro.utils.MXImageHelper;
import com.drasatro.utils.MXPrintHelper;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * pos翻译器
 */
@SuppressWarnings("all")
public class MXPosTranslator implements MXPrintTranslator {
    /**
     * Output built so far; each command replaces it with a new combined array, and printTimes may
     * replace it with several copies of itself.
     */
    protected byte[] bs = new byte[0];
    /**
     * Scratch builder reused by doWithString for padding; it is emptied before each use.
     */
    protected StringBuilder valueBuilder = new StringBuilder();
    /**
     * One entry per column of the row being built, in call order: the text still to print in that
     * column, or an empty string when the cell fitted.
     */
    protected List<MXAddData> lastList = new ArrayList<MXAddData>();
    /**
     * Set by doWithString when a cell was cut; addStringLn reads and resets it to decide whether
     * another row is needed.
     */
    protected boolean hasNext = false;
    /**
     * Set by setFont to 1 for sizes 1 and 3 and to 2 for any other size.
     */
    protected int size;

    @Override
    public void setRight() {
        bs = MXUtilsArray.combineArray(bs, MXPrintHelper.setRight());
    }

    @Override
    public void setLineSpace(int height) {
    }

    @Override
    public void setLeft() {
        bs = MXUtilsArray.combineArray(bs, MXPrintHelper.setLeft());
    }

    /**
     * Appends the bytes of the public static MXPrintHelper field named font_ plus the requested
     * number, e.g. font_3 for size 3; when no such field exists, font_5 is appended instead.
     */
    @Override
    public void setFont(int size) {
        if (size == 1 || size == 3) {
            this.size = 1;
        } else {
            this.size = 2;

        }
        Field field = null;
        try {
            field = MXPrintHelper.class.getField("font_"+size);
        } catch (NoSuchFieldException e) {

        } catch (SecurityException e) {
            e.printStackTrace();
        }
        // field stays null only when the lookup threw; if reading it fails, bs is left unchanged.
        if(field != null){
            try {
                bs = MXUtilsArray.combineArray(bs, (byte[]) field.get(null));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }else{
            bs = MXUtilsArray.combineArray(bs, MXPrintHelper.font_5);
        }
    }

    @Override
    public void setCenter() {
        bs = MXUtilsArray.combineArray(bs, MXPrintHelper.setCenter());
    }

    @Override
    public void scroll(int length) {
        bs = MXUtilsArray.combineArray(bs, MXPrintHelper.goPaper(length));
    }

    /**
     * Example: cells of width 4 and 6 holding "abcdef" (via addString) and "xy" print "abcd" and
     * "xy    ", then a continuation row with "ef  " and six spaces.
     */
    @Override
    public void addStringLn(String align, int length, String string) {
        try {
            // Blank or whitespace-only text is printed as a single space and then padded like any
            // other cell.
            if(string.trim().isEmpty()){
                string=" ";
            }
            bs = MXUtilsArray.combineArray(bs, MXPrintHelper.printString(doWithString(new MXAddData(align, length, string))));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each pass prints one continuation row. The queue is swapped out first because
        // doWithString appends the next row's remainders to lastList while this row is printed.
        while (hasNext) {
            hasNext = false;
            List<MXAddData> queued = lastList;
            lastList = new ArrayList<MXAddData>();
            // All cells but the last stay on the same line. Columns that fitted earlier come back
            // as empty strings and are padded to their width, which keeps the later columns
            // aligned.
            for (int i = 0; i < queued.size() - 1; i++) {
                try {
                    bs = MXUtilsArray.combineArray(bs, MXPrintHelper.printStringNoEnter(doWithString(queued.get(i))));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                bs = MXUtilsArray.combineArray(bs, MXPrintHelper.printString(doWithString(queued.get(queued.size() - 1))));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Leaves the column queue empty so the next row starts its own list.
        lastList.clear();
    }

    /**
     * Adds one cell to the current row without a line break; any overflow waits in lastList until
     * addStringLn ends the row.
     */
    @Override
    public void addString(String align, int length, String string) {
        try {
            bs = MXUtilsArray.combineArray(bs, MXPrintHelper.printStringNoEnter(doWithString(new MXAddData(align, length, string))));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fits one cell to its width in GBK bytes, where a Chinese character counts as two. Shorter
     * text is padded with spaces, text of exactly the width is kept, and longer text is cut with
     * subString, which sets hasNext. In every case what is left for the column is recorded in
     * lastList. A width of -1 skips fitting and returns the text as is.
     */
    protected String doWithString(MXAddData addData) {
        if (addData.length == -1) {
            lastList.add(new MXAddData(addData.align, addData.length, ""));
        } else {
            try {
                byte[] bstr = addData.str.getBytes("gbk");
                int currentLength = bstr.length;
                // Example: "中a" is three GBK bytes, so in a cell of width 5 it gets two spaces.
                if (currentLength < addData.length) {
                    valueBuilder.delete(0, valueBuilder.length());
                    // With width 10 and "abc": l gives "abc" plus seven spaces, r gives seven
                    // spaces then "abc", and c gives three spaces before and four after, so the
                    // odd space goes to the right.
                    switch (addData.align) {
                        case "l":
                            int spacesAfter = addData.length - currentLength;
                            valueBuilder.append(addData.str);
                            for (int i = 0; i < spacesAfter; i++) {
                                valueBuilder.append(" ");
                            }
                            break;
                        case "r":
                            int spacesBefore = addData.length - currentLength;
                            for (int i = 0; i < spacesBefore; i++) {
                                valueBuilder.append(" ");
                            }
                            valueBuilder.append(addData.str);
                            break;
                        case "c":
                            int spaces = addData.length - currentLength;
                            int left = spaces / 2;
                            int rigth = spaces - left;
                            for (int i = 0; i < left; i++) {
                                valueBuilder.append(" ");
                            }
                            valueBuilder.append(addData.str);
                            for (int i = 0; i < rigth; i++) {
                                valueBuilder.append(" ");
                            }
                            break;
                    }
                    addData.str = valueBuilder.toString();
                    // The cell fitted, so on any later row this column continues as an empty
                    // string.
                    lastList.add(new MXAddData(addData.align, addData.length, ""));
                } else {
                    if (currentLength == addData.length) {
                        lastList.add(new MXAddData(addData.align, addData.length, ""));
                    } else {
                        // Example: "中文字" is six bytes; with width 5, subString gives "中文 " to
                        // print now and "字" for the next row.
                        MXSubString next = subString(addData.str, addData.length);
                        // Nothing was consumed when the width is below the first character, e.g.
                        // width 1 and "中" give a content of one space and the whole "中" as the
                        // rest.
                        if (next.last.length() == addData.str.length()) {
                            // The cell cannot hold one whole character, so the first character is
                            // printed anyway and only the rest moves to the next line.
                            int first = addData.str.offsetByCodePoints(0, 1);
                            // offsetByCodePoints takes the whole first code point, so a surrogate
                            // pair stays together; with "中" this prints "中" now and queues an
                            // empty rest, so the next row only pads the column.
                            next = new MXSubString(addData.str.substring(0, first), addData.str.substring(first));
                        }
                        // The cut part is printed now; the rest is queued for this column, and
                        // hasNext asks addStringLn for another row.
                        addData.str = next.content;
                        lastList.add(new MXAddData(addData.align, addData.length, next.last));
                        hasNext = true;
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // When an exception was caught above, the text comes back as it was and this column gets
        // no queue entry.
        return addData.str;
    }

    /**
     * The setLineSpace(0) bytes go first, then the QR picture is converted with a fixed threshold
     * of 128; an exception is only printed, leaving whatever was already appended.
     */
    @Override
    public void addQrImage(String data) {
        try {
            bs = MXUtilsArray.combineArray(bs, MXPrintHelper.setLineSpace(0));
            bs = MXUtilsArray.combineArray(bs,
                    MXImageHelper.changeImage2PrintBytes(MXImageHelper.createQRImage2Image(data), 128));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void addImage(String url, int threshold) {
        // The five-character "img::" prefix is stripped so that the rest is used as a file path;
        // only IOException is caught below.
        if (url.startsWith("img::")) {
            url = url.substring(5);
        }
        try {
            bs = MXUtilsArray.combineArray(bs, MXPrintHelper.setLineSpace(0));
            bs = MXUtilsArray.combineArray(bs, MXImageHelper.changeImage2PrintBytes(new File(url), threshold));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the buffer field itself, holding everything appended since construction or the last
     * clear.
     */
    @Override
    public byte[] getResult() {
        return bs;
    }

    @Override
    public void cut() {
        bs = MXUtilsArray.combineArray(bs, MXPrintHelper.cutPaper());
    }

    /**
     * With more than one copy, the current buffer is repeated times times. Each copy gets font_1,
     * goPaper(60), centring and a header numbered from 1, such as "-------------第2联-------------"
     * for the second, then goPaper(30), the content and a cut. A count of 1 or less, including 0
     * or negative, only appends one cut.
     */
    @Override
    public void printTimes(int times) {
        if (times > 1) {
            try {
                byte[] copies = new byte[0];
                for (int i = 0; i < times; i++) {
                    copies = MXUtilsArray.combineArray(copies, MXPrintHelper.font_1);
                    copies = MXUtilsArray.combineArray(copies, MXPrintHelper.goPaper(60));
                    copies = MXUtilsArray.combineArray(copies, MXPrintHelper.setCenter());
                    copies = MXUtilsArray.combineArray(copies, MXPrintHelper.printString("-------------" + "第" + (i + 1) + "联-------------"));
                    copies = MXUtilsArray.combineArray(copies, MXPrintHelper.goPaper(30));
                    // bs still holds the single copy here, because it is replaced only after the
                    // loop.
                    copies = MXUtilsArray.combineArray(copies, bs);
                    copies = MXUtilsArray.combineArray(copies, MXPrintHelper.cutPaper());
                }
                // Each copy already ends with cutPaper, so no further cut is added.
                bs = copies;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            cut();
        }
    }

    @Override
    public void openCashbox() {
        bs = MXUtilsArray.combineArray(bs, MXPrintHelper.openMoneyTank());
    }

    @Override
    public void sing() {
        bs = MXUtilsArray.combineArray(bs, MXPrintHelper.sing());
    }

    @Override
    public boolean isLabel() {
        return false;
    }

    /**
     * Only the byte buffer is reset; size and the column queue keep their state.
     */
    @Override
    public void clear() {
        bs = new byte[0];
    }

    // 按gbk字节数截取，末尾若截断半个汉字则用空格补位，其余部分作为下一段
    public static final MXSubString subString(String str, int byteCount) throws UnsupportedEncodingException {
        // byteCount must not exceed the GBK length of str. half flips on each byte with the high bit
        // set. Example: "ab中" is 4 bytes; with byteCount 3 the content is "ab " and the rest is "中".
        boolean half = false;
        byte[] bstr = str.getBytes("gbk");
        byte[] ret = new byte[byteCount];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = bstr[i];
            if (ret[i] < 0) {
                half = !half;
            }
        }
        int splitAt = byteCount;
        // An odd count of high bytes means the last copied byte opens a two-byte character. That
        // byte becomes a space, and the split point moves back one byte so the whole character
        // starts the rest.
        if (half == true) {
            splitAt = byteCount - 1;
            ret[byteCount - 1] = ' ';
        }
        // Example: "中文字" with byteCount 5 has five high bytes, so splitAt is 4, the content is "中文
        // " and the rest is "字".
        byte[] restBytes = new byte[bstr.length - splitAt];
        for (int i = 0; i < restBytes.length; i++) {
            restBytes[i] = bstr[splitAt + i];
        }
        return new MXSubString(new String(ret, "gbk"), new String(restBytes, "gbk"));
    }
}
