/*
 * Keeps all text, cut and copy handling of MXPosTranslator, and only turns QR codes and image
 * files into print bytes through MXBitmapHelper.
 */
package com.drasatro.print.translator;

import com.drasatro.frame.utils.MXUtilsArray;
import com.drasatro.utils.MXBitmapHelper;
import com.drasatro.utils.MXPrintHelper;

import java.io.File;

public class MXPosTranslatorAndroid extends MXPosTranslator {
    @Override
    public void addQrImage(String data) {
        try {
            bs = MXUtilsArray.combineArray(bs, MXPrintHelper.setLineSpace(0));
            // The QR bitmap is converted without a threshold argument, unlike image files below.
            bs = MXUtilsArray.combineArray(bs,
                    MXBitmapHelper.changeBitmap2PrintBytes(MXBitmapHelper.createQRImage2Image(data)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void addImage(String url, int threshold) {
        if (url.startsWith("img::")) {
            url = url.substring(5);
        }
        // Nothing is caught here, so an exception from the bitmap helpers reaches the caller after
        // the setLineSpace(0) bytes are already in bs.
        bs = MXUtilsArray.combineArray(bs, MXPrintHelper.setLineSpace(0));
        bs = MXUtilsArray.combineArray(bs, MXBitmapHelper.changeBitmap2PrintBytes(MXBitmapHelper.adjustBitmap(new File(url)), threshold));
    }
}
