/*
 * Tests of the print path against a local socket printer opened fresh for each test. They cover
 * jobs queued per address in QueueWorker and drained by MXPrintManager, and XML templates filled
 * and rendered by MXPrintEngine into POS, label and pin translators. They also check how cells are
 * padded and wrapped, and whether status reads as normal, out of paper or offline. Each test takes
 * the bytes the printer received through nextJob() and checks them as text.
 * MXThreadManager.initialize() runs once before any test.
 */
package com.drasatro.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.drasatro.frame.thread.MXThreadManager;
import com.drasatro.print.core.MXLabelConfig;
import com.drasatro.print.core.MXPrintEngine;
import com.drasatro.print.core.MXPrintWorker;
import com.drasatro.print.data.MXPrintData;
import com.drasatro.print.data.MXTranslateData;
import com.drasatro.print.translator.MXLabelTranslator;
import com.drasatro.print.translator.MXPinTranslator;
import com.drasatro.print.translator.MXPosTranslator;
import com.drasatro.print.translator.MXPosTranslatorStandard;
import com.drasatro.utils.MXPrintHelper;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class PrintTest {
    private PrinterStandIn printer;

    /**
     * Queues jobs per printer and prints them through MXPrintManager, as the cashdesk's worker does.
     */
    static class QueueWorker implements MXPrintWorker {
        /**
         * Concurrent collections, because jobs are added on the test thread while the manager may
         * poll them from another thread.
         */
        final Map<String, Queue<MXPrintData>> queues = new ConcurrentHashMap<>();
        /**
         * Each finished job's attachment, or "failed " plus it; tests poll with a timeout because
         * results arrive after startPrint returns.
         */
        final BlockingQueue<Object> printed = new LinkedBlockingQueue<>();

        void add(String ip, MXPrintData data) {
            queues.computeIfAbsent(ip, k -> new ConcurrentLinkedQueue<>()).add(data);
        }

        @Override
        public MXPrintData nextPrintCacheData(String ip) {
            Queue<MXPrintData> queue = queues.get(ip);
            // An address with no queue gives null, the same as a drained queue.
            return queue == null ? null : queue.poll();
        }

        @Override
        public boolean printData(String ip, MXPrintData data) {
            return MXPrintManager.printData(ip, data.getTranslator());
        }

        @Override
        public void onPrintResult(boolean success, Object attachment) {
            printed.add(success ? attachment : "failed " + attachment);
        }
    }

    @BeforeClass
    public static void startPools() {
        MXThreadManager.initialize();
    }

    @Before
    public void startPrinter() throws Exception {
        // A new printer per test, so nextJob sees only that test's jobs.
        printer = new PrinterStandIn();
    }

    @After
    public void stopPrinter() throws Exception {
        // printerStatusIsOkNoPaperOrOffline already closes it, so close runs twice there.
        printer.close();
    }

    /**
     * One left-aligned line with no width limit (-1) and a cut; tests find it by its text followed
     * by a newline.
     */
    static MXPosTranslator receipt(String text) {
        MXPosTranslator translator = new MXPosTranslator();
        translator.addStringLn("l", -1, text);
        translator.cut();
        return translator;
    }

    @Test
    public void managerDrainsEachPrintersQueueInOrder() throws Exception {
        QueueWorker worker = new QueueWorker();
        MXPrintManager.init(worker);
        worker.add(PrinterStandIn.IP, new MXPrintData(receipt("order 1"), 1L, ""));
        worker.add(PrinterStandIn.IP, new MXPrintData(receipt("order 2"), 2L, ""));
        worker.add("127.0.0.2", new MXPrintData(receipt("order 3"), 3L, ""));
        MXPrintManager.open(PrinterStandIn.IP);
        MXPrintManager.startPrint(PrinterStandIn.IP);
        // a printer that was not opened starts nothing
        MXPrintManager.startPrint("127.0.0.2");
        assertTrue(printer.nextJob().contains("order 1\n"));
        assertTrue(printer.nextJob().contains("order 2\n"));
        // Attachments return as 1 then 2, in queue order.
        assertEquals(1L, worker.printed.poll(10, TimeUnit.SECONDS));
        assertEquals(2L, worker.printed.poll(10, TimeUnit.SECONDS));
        assertEquals(1, worker.queues.get("127.0.0.2").size());
    }

    /**
     * A header part with the shop name in font 2 and a row with a 6-byte label column. Then a part
     * repeated once per dishList entry, with 12, 4 and 8-byte columns. Last, roll="30" and the
     * total run through the format %s.
     */
    static final String TEMPLATE = "<print id=\"part\">"
            + "<part><row align=\"c\"><column key=\"shopName\" font=\"2\"/></row>"
            + "<row align=\"l\"><column length=\"6\">桌号</column><column key=\"tableName\"/></row></part>"
            + "<part id=\"dish\" key=\"dishList\"><dish><row>"
            + "<column key=\"name\" length=\"12\" font=\"1\"/><column key=\"count\" length=\"4\" align=\"r\"/>"
            + "<column key=\"price\" type=\"number\" format=\"%s元\" length=\"8\" align=\"r\"/></row></dish></part>"
            + "<part><row roll=\"30\"/><row><column key=\"totalPrice\" type=\"number\" format=\"合计%s\"/></row></part>"
            + "</print>";

    /**
     * No nested lists, so valueListHash is null for every dish.
     */
    static MXTranslateData dish(String name, String count, String price) {
        HashMap<String, String> values = new HashMap<>();
        values.put("name", name);
        values.put("count", count);
        values.put("price", price);
        return new MXTranslateData(values, null);
    }

    @Test
    public void templateReceiptReachesPrinter() throws Exception {
        HashMap<String, String> values = new HashMap<>();
        values.put("shopName", "小店");
        values.put("tableName", "A01");
        values.put("totalPrice", "36.00");
        // No column reads amount; the engine uses it for the copy count.
        values.put("amount", "2");
        ArrayList<MXTranslateData> dishes = new ArrayList<>();
        dishes.add(dish("米饭", "2", "4.00"));
        dishes.add(dish("宫保鸡丁盖浇饭加大份", "1", "32.00"));
        HashMap<String, ArrayList<MXTranslateData>> lists = new HashMap<>();
        lists.put("dishList", dishes);
        MXPrintEngine engine = MXPrintEngine.createInstance();
        ByteArrayOutputStream xml = new ByteArrayOutputStream();
        // Two stages: translate2Stream fills the template into XML in the stream, then
        // printXmlData renders that XML into the translator.
        engine.translate2Stream(new java.io.ByteArrayInputStream(TEMPLATE.getBytes(StandardCharsets.UTF_8)),
                new MXTranslateData(values, lists), xml);
        MXPosTranslator translator = engine.printXmlData(xml.toString("UTF-8"), new MXPosTranslator());
        assertTrue(MXPrintManager.printData(PrinterStandIn.IP, translator));

        String job = printer.nextJob();
        assertTrue(job.contains("小店\n"));
        // 桌号 is 4 bytes in GBK, two per character, so two spaces pad it to its 6-byte column
        // before A01.
        assertTrue(job.contains("桌号  A01\n"));
        // 米饭 takes 4 of 12 bytes, so 8 spaces follow. Then come three spaces and 2 for the
        // right-aligned 4-byte count. Last is 4.00元 right-aligned in 8 bytes: 4.00 plus 元 is 6
        // bytes, so two spaces lead.
        assertTrue(job.contains("米饭           2  4.00元\n"));
        // a name longer than its column goes on in a row of its own
        assertTrue(job.contains("宫保鸡丁盖浇   1 32.00元\n饭加大份" + " ".repeat(16) + "\n"));
        // The format puts the raw value 36.00 after the 合计 prefix.
        assertTrue(job.contains("合计36.00\n"));
        // amount 2 prints two copies
        assertTrue(job.contains("第1联") && job.contains("第2联"));
    }

    @Test
    public void posTranslatorsPadAndWrapCells() throws Exception {
        MXPosTranslator pos = new MXPosTranslator();
        // 123456 overflows its 4-byte cell: 1234 ends the first line. 56 starts a new line
        // indented by the 6 bytes of the first cell and is padded to 4.
        pos.addString("l", 6, "ab");
        pos.addStringLn("l", 4, "123456");
        MXPosTranslatorStandard standard = new MXPosTranslatorStandard();
        standard.setFont(2);
        // double-width text: 20 columns hold 10 characters
        standard.addStringLn("r", 20, "abc");
        assertTrue(MXPrintManager.printData(PrinterStandIn.IP, pos));
        assertTrue(MXPrintManager.printData(PrinterStandIn.IP, standard));
        assertTrue(printer.nextJob().endsWith("ab    1234\n      56  \n"));
        // abc right-aligned in 10 character positions gives 7 spaces first.
        assertTrue(printer.nextJob().endsWith("       abc\n"));
    }

    @Test(timeout = 10000)
    public void cellNarrowerThanOneCharacterStillEnds() throws Exception {
        MXPosTranslatorStandard standard = new MXPosTranslatorStandard();
        standard.setFont(2);
        // a double-width Chinese character needs 4 columns, the cell has 3
        standard.addStringLn("l", 3, "宫保");
        assertTrue(MXPrintManager.printData(PrinterStandIn.IP, standard));
        // Each character goes on its own line even though it is wider than the cell, so wrapping
        // moves forward instead of looping until the timeout.
        assertTrue(printer.nextJob().contains("宫\n保\n"));
    }

    @Test
    public void labelAndPinJobsReachPrinter() throws Exception {
        MXPrintEngine engine = MXPrintEngine.createInstance();
        String label = "<print amount=\"2\"><row font=\"1,2\" space=\"10\"><column align=\"l\" length=\"8\">奶茶</column>"
                + "<column>12元</column></row></print>";
        // The config is loaded for this address before the label job; the first job received is
        // that setup, starting with SIZE, GAP and DIRECTION from the 40 x 30 mm, 2 mm gap values.
        MXPrintManager.loadConfig(MXLabelConfig.createConfig(), PrinterStandIn.IP);
        MXPrintManager.printData(PrinterStandIn.IP, engine.printXmlData(label, new MXLabelTranslator()));
        String pin = "<print><row><column font=\"3\">pin</column></row></print>";
        MXPrintManager.printData(PrinterStandIn.IP, engine.printXmlData(pin, new MXPinTranslator()));

        assertTrue(printer.nextJob().startsWith("SIZE 40 mm,30 mm \nGAP 2 mm,0 mm \nDIRECTION 0 \n"));
        // The row's font 1,2 and space 10 appear as TEXT at 0,10 with 1,2 at the end. 奶茶 is padded
        // with 4 spaces to its 8-byte column, and amount 2 becomes PRINT 2.
        assertEquals("CLS \nTEXT 0,10,\"TSS24.BF2\",0,1,2,\"奶茶    12元\"\nPRINT 2 \nEOP \n", printer.nextJob());
        String job = printer.nextJob();
        // The pin job starts with fixed setup bytes, then the MXPrintHelper.font_33 bytes for font
        // 3, then the text; all are decoded as GBK to compare.
        assertTrue(job.startsWith(new String(new byte[]{0x1B, 0x33, 0x09, 0x1C, 0x53, 0, 0}, "GBK")
                + new String(MXPrintHelper.font_33, "GBK") + "pin\n"));
    }

    @Test
    public void printerStatusIsOkNoPaperOrOffline() throws Exception {
        assertEquals(MXPrinter.PRINTER_STATUS_NORMAL, MXPrinter.getPrinterStatus(PrinterStandIn.IP));
        // A third status byte of 0x0C (12) is the case getPrinterStatus reports as no paper.
        printer.status = new byte[]{0x10, 0, 0x0C, 0};
        assertEquals(MXPrinter.PRINTER_STATUS_EMPTY_PAPER, MXPrinter.getPrinterStatus(PrinterStandIn.IP));
        // With the printer closed the connection fails, so status reads offline and printData
        // returns false.
        printer.close();
        assertEquals(MXPrinter.PRINTER_STATUS_OFF_LINE, MXPrinter.getPrinterStatus(PrinterStandIn.IP));
        assertFalse(MXPrintManager.printData(PrinterStandIn.IP, new byte[]{1}));
    }
}
