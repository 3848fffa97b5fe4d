/*
 * Takes all buffering and layout from MXPosTranslator, but picks font bytes from a second set of
 * MXPrintHelper constants. It also puts a fixed header in front of the finished byte stream.
 */
package com.drasatro.print.translator;

import com.drasatro.frame.utils.MXUtilsArray;
import com.drasatro.utils.MXPrintHelper;

import java.lang.reflect.Field;

public class MXPinTranslator extends MXPosTranslator {

    @Override
    public void setFont(int size) {
        if (size == 1 || size == 3) {
            this.size = 1;
        } else {
            this.size = 2;

        }
        Field field = null;
        try {
            // The lookup uses the caller's number, not the mapped this.size: size 2 reads font_32,
            // and a missing field falls back to font_35.
            field = MXPrintHelper.class.getField("font_3"+size);
        } catch (NoSuchFieldException e) {

        } catch (SecurityException e) {
            e.printStackTrace();
        }
        if(field != null){
            try {
                bs = MXUtilsArray.combineArray(bs, (byte[]) field.get(null));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }else{
            bs = MXUtilsArray.combineArray(bs, MXPrintHelper.font_35);
        }
    }

    @Override
    public byte[] getResult() {
        // The header is prefixed on every call and never stored in bs, so repeated calls return
        // the same bytes; bytes 5 and 6 keep Java's default zero.
        byte[] bytes = new byte[7];
        bytes[0] = 0x1B;
        bytes[1] = 0x33;
        bytes[2] = 0x09;
        bytes[3] = 0x1C;
        bytes[4] = 0x53;
        return MXUtilsArray.combineArray(bytes, super.getResult());
    }
}
