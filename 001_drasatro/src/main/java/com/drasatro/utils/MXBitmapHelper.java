/*
 * Android helpers for raster printing. One encodes text as a QR bitmap, one decodes an image file
 * and shrinks it to the print width, and one flattens a bitmap's ARGB pixels into one array.
 * MXPrintHelper.printImage then turns that array into print bytes, with pixels darker than a
 * threshold printed black.
 */
package com.drasatro.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 图片转打印数据（Android版，桌面版见MXImageHelper）
 */
public class MXBitmapHelper {
    /**
     * Requested side of the QR matrix in pixels, for both width and height.
     */
    private static final int QR_SIZE = 240;
    /**
     * Dots across a 58 mm head.
     */
    private static final int PRINT_WIDTH = 384;

    public static Bitmap createQRImage2Image(String text) throws WriterException {
        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // A one-module quiet zone leaves more of the 240 pixels to the code itself.
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE, hints);
        // Size is read back from the matrix rather than assumed to equal QR_SIZE.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row-major order, one opaque black or white int per module pixel, the layout
                // createBitmap(int[], w, h, config) reads.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Decodes the file, scaled down to the print width when wider; null if it is no image.
     */
    public static Bitmap adjustBitmap(File file) {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        if (bitmap != null && bitmap.getWidth() > PRINT_WIDTH) {
            // Multiplying before dividing keeps the aspect ratio in integers: 768 x 500 becomes
            // 384 x 250. Images 384 wide or narrower, and undecodable files (null), pass through
            // unchanged.
            bitmap = Bitmap.createScaledBitmap(bitmap, PRINT_WIDTH, bitmap.getHeight() * PRINT_WIDTH / bitmap.getWidth(), true);
        }
        return bitmap;
    }

    public static byte[] changeBitmap2PrintBytes(Bitmap bitmap) {
        // 128 is the middle of the 0-255 range.
        return changeBitmap2PrintBytes(bitmap, 128);
    }

    /**
     * Pixels darker than threshold (0-255) print black.
     */
    public static byte[] changeBitmap2PrintBytes(Bitmap bitmap, int threshold) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        // Stride equal to width packs rows back to back, the layout printImage receives.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return MXPrintHelper.printImage(pixels, width, height, threshold);
    }
}
