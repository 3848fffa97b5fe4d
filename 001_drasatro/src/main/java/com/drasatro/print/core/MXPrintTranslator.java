/*
 * Receipt-printer command set that MXPrintEngine.XMLParse drives row by row: alignment, line
 * spacing and font changes, text columns, QR codes and images, scrolling, then printTimes with the
 * template's amount.
 */
package com.drasatro.print.core;

public interface MXPrintTranslator extends MXBaseTranslator{
    void setLeft();

    void setCenter();

    void setRight();

    void setLineSpace(int lineSpace);

    void setFont(int font);

    void scroll(int length);

    void cut();

    void openCashbox();

    void sing();

    void printTimes(int times);

    void addQrImage(String address);

    void addImage(String bitmapPath, int threshold);

    void addString(String align, int length, String content);

    void addStringLn(String align, int length, String content);
}
