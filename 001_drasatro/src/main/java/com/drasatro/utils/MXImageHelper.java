/*
 * Desktop AWT counterpart of MXBitmapHelper: encodes text as a 240-pixel QR BufferedImage through
 * MatrixToImageWriter, and converts an image or image file to print bytes. The conversion passes
 * the image's packed RGB pixels to MXPrintHelper.printImage with a darkness threshold.
 */
package com.drasatro.utils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * 图片转打印数据（桌面版，Android版见MXBitmapHelper）
 */
public class MXImageHelper {
    private static final int QR_SIZE = 240;

    public static BufferedImage createQRImage2Image(String text) throws WriterException {
        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        return MatrixToImageWriter.toBufferedImage(new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE, hints));
    }

    /**
     * Pixels darker than threshold (0-255) print black.
     */
    public static byte[] changeImage2PrintBytes(BufferedImage image, int threshold) {
        int width = image.getWidth();
        int height = image.getHeight();
        // With offset 0 and scansize width, getRGB returns default-RGB ints row by row, the same
        // layout the Android helper passes.
        return MXPrintHelper.printImage(image.getRGB(0, 0, width, height, null, 0, width), width, height, threshold);
    }

    public static byte[] changeImage2PrintBytes(File file, int threshold) throws IOException {
        BufferedImage image = ImageIO.read(file);
        // ImageIO.read returns null when no reader accepts the file, so that case becomes an
        // IOException like read errors.
        if (image == null) {
            throw new IOException("not an image: " + file);
        }
        return changeImage2PrintBytes(image, threshold);
    }
}
