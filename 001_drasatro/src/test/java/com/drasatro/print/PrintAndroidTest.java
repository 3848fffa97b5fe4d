package com.drasatro.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.drasatro.frame.thread.MXThreadManager;
import com.drasatro.print.data.MXPrintData;
import com.drasatro.print.translator.MXPosTranslatorAndroid;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrintAndroidTest {

    @Test
    public void androidManagerPrintsQrReceiptToNetworkPrinter() throws Exception {
        MXThreadManager.initialize();
        try (PrinterStandIn printer = new PrinterStandIn()) {
            PrintTest.QueueWorker worker = new PrintTest.QueueWorker() {
                @Override
                public boolean printData(String ip, MXPrintData data) {
                    return MXPrintManager4Android.printData(ip, data.getTranslator());
                }
            };
            MXPrintManager4Android.init(worker, RuntimeEnvironment.getApplication());
            MXPosTranslatorAndroid translator = new MXPosTranslatorAndroid();
            translator.addStringLn("l", -1, "android order");
            translator.addQrImage("order:42");
            translator.cut();
            worker.add(PrinterStandIn.IP, new MXPrintData(translator, 42L, ""));
            MXPrintManager4Android.open(PrinterStandIn.IP);
            MXPrintManager4Android.startPrint(PrinterStandIn.IP);

            String job = printer.nextJob();
            assertTrue(job.startsWith("android order\n\u001b3\u0000\u001b*!"));
            assertEquals(42L, worker.printed.poll(10, TimeUnit.SECONDS));
        }
    }
}
