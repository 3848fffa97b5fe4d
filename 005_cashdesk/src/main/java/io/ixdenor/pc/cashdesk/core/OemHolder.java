/*
 * Applies OEM branding items to the skinstyle stylesheet and to the OEM config. An item keyed bg
 * gets a target folder and a CSS template, then its file is reused when the URL matches the saved
 * one and the file exists locally, and downloaded otherwise. Every branch ends by counting down
 * the latch, so a caller awaiting it learns when all items are handled. save then writes both the
 * stylesheet and the config.
 */
package io.ixdenor.pc.cashdesk.core;

import com.drasatro.http.MixunHttpMain;
import com.drasatro.http.listener.MixunReadFileListener;
import com.drasatro.javafx.config.MXXmlConfig;

import io.ixdenor.pc.cashdesk.model.data.OEMItem;
import io.ixdenor.pc.cashdesk.utils.CateXmlConfig;

import java.io.File;
import java.util.concurrent.CountDownLatch;

public class OemHolder {
    private static final String background = "bg";
    private MXXmlConfig oemConfig;
    private MXCssRootManager rootManager;

    public OemHolder() {
        rootManager = MXCssRootManager.getInstance("skinstyle");
        oemConfig = CateXmlConfig.getOemConfig();
    }

    public void doWithData(OEMItem data, CountDownLatch count) {
        // Null and unknown keys still count down, so the latch can reach zero.
        if (data.getKey() == null) {
            count.countDown();
            return;
        }
        switch (data.getKey()) {
            case background:
                doWithBG(data, count);
                break;
            default:
                count.countDown();
                break;
        }
    }

    private void doWithBG(OEMItem data, CountDownLatch count) {
        data.setPath("data/image/bg");
        data.setCssKey("-fx-background-image");
        // %s is filled with the downloaded file's name.
        data.setCssValue("url(../image/bg/%s);");
        doWithDataThen(data, count);
    }

    private void doWithDataThen(OEMItem data, CountDownLatch count) {
        String url = data.getUrl();
        // Example: for ".../img/logo.png" the name is "logo.png"; with no "/" lastIndexOf gives
        // -1, so the whole URL is used.
        String newName = url.substring(url.lastIndexOf("/") + 1);
        if (url.equals(oemConfig.getString(data.getKey(), "")) && new File(data.getPath(), newName).exists()) {
            rootManager.putCss(data.getCssKey(),
                    String.format(data.getCssValue(), newName));
            count.countDown();
        } else {
            MixunHttpMain.getInstance()
                    .downNewFileCancelable(data.getUrl(), data.getPath(), newName, 500, new MixunReadFileListener() {
                        @Override
                        public void speedListen(long l) {
                        }

                        @Override
                        public void onStop() {
                            count.countDown();
                        }

                        @Override
                        public void onReading(long l, long l1) {
                        }

                        @Override
                        public void onComplete(File file) {
                            String url = oemConfig.getString(data.getKey(), "");
                            String oldName = "";
                            if (!url.isEmpty()) {
                                oldName = url.substring(url.lastIndexOf("/") + 1);
                            }
                            if (!oldName.isEmpty() && !oldName.equals(newName)) {
                                File old = new File(data.getPath(), oldName);
                                old.delete();
                            }
                            // Changes only the in-memory config; it is persisted by save.
                            oemConfig.setValue(data.getKey(), data.getUrl());
                            rootManager.putCss(data.getCssKey(),
                                    String.format(data.getCssValue(), newName));
                            count.countDown();
                        }

                        @Override
                        public void onCancel() {
                            count.countDown();
                        }
                    });
        }
    }

    public void save() {
        rootManager.saveCss();
        oemConfig.saveConfig();
    }


}
