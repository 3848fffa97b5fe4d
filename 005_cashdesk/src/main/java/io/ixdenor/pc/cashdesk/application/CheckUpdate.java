/*
 * Compares two fixed local directories and writes their differences into an update zip file.
 */
package io.ixdenor.pc.cashdesk.application;

import com.drasatro.javafx.xml.MixunXmlCompareFile;

public class CheckUpdate {

    public static void main(String[] args) {
        MixunXmlCompareFile.compareFileAndSaveZip("C:/mixun/cate_old", "C:/mixun/cate_pro", "C:/mixun/update.zip");
    }
}
