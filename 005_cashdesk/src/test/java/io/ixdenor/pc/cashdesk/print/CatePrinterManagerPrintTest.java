/*
 * Boots the application's managers without a window and seeds a branch, a staff account, two
 * printer devices and four templates. It then opens both printers, so CatePrintWorker sends jobs
 * to the NetworkPrinter on port 9100, which saves each job as a file in a temporary directory.
 * Each test calls one CatePrinterManager print method, and job() polls that directory for the file
 * whose GBK text holds a marker the template prints. The shared seen set records files already
 * claimed, so no test picks up another test's job and the tests do not depend on run order.
 */
package io.ixdenor.pc.cashdesk.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.drasatro.frame.thread.MXThreadManager;
import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.print.MXPrintManager;
import com.drasatro.socket.MixunSocketMain;

import io.ixdenor.pc.cashdesk.CashdeskRun;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeDetailData;
import io.ixdenor.pc.cashdesk.model.table.PayModelData;
import io.ixdenor.pc.cashdesk.model.table.PrinterDeviceData;
import io.ixdenor.pc.cashdesk.model.table.PrinterSettingData;
import io.ixdenor.pc.cashdesk.model.table.PrinterTemplateData;
import io.ixdenor.pc.cashdesk.model.table.ProductData;
import io.ixdenor.pc.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchSettingData;
import io.ixdenor.pc.cashdesk.utils.CateXmlConfig;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javafx.application.Platform;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.printer.NetworkPrinter;

/**
 * The print templates' rows, column lengths, number formats and lists, and the label printer's commands, through
 * CatePrinterManager, printer_cache and CatePrintWorker to the network-printer stand-in on port 9100: a receipt
 * printer at 127.0.0.1 and a label printer at 127.0.0.2.
 */
public class CatePrinterManagerPrintTest {
    /**
     * Jobs are decoded as GBK both to find a marker and to assert on the text, because the
     * templates print Chinese text.
     */
    private static final Charset GBK = Charset.forName("GBK");
    private static File jobs;
    private static final Set<File> seen = new HashSet<>();
    private static NetworkPrinter printer;
    private static CateDatabaseManager db;
    private static CatePrinterManager manager;

    @BeforeClass
    public static void startProgram() throws Exception {
        CashdeskRun.reset();
        // Saved to the user config before any manager is initialized below.
        CateXmlConfig.getUserConfig().setValue("server_host", "127.0.0.1:1").saveConfig();
        jobs = Files.createTempDirectory("printer-jobs").toFile();
        printer = new NetworkPrinter(jobs);
        printer.start(9100);
        // as MainApplication.main and LauncherController.goNext() start it, without the window
        MXThreadManager.initialize(2, 2);
        MixunSocketMain.initialize();
        // Platform.startup starts the JavaFX toolkit with an empty runnable; it throws
        // IllegalStateException if the toolkit already runs in this JVM.
        Platform.startup(() -> {
        });
        CateAppManager.getInstance().initialize();
        // The printer manager appears after initialize returns, so the test waits for it instead
        // of reading it at once.
        CashdeskRun.waitFor("the printer manager", () -> CateAppManager.getInstance().getCatePrinterManager() != null);
        manager = CateAppManager.getInstance().getCatePrinterManager();
        db = CateAppManager.getInstance().getCateTableManager();

        // The branch, its setting and the staff account are added before CateSerializableManager
        // initializes, and the staff account then becomes the current account.
        SubbranchData subbranch = new SubbranchData();
        subbranch.setBusinessName("米香小馆");
        db.getSubbranchTable().justAdd(subbranch);
        SubbranchSettingData setting = new SubbranchSettingData();
        db.getSubbranchSettingTable().justAdd(setting);
        StaffAccountData staff = new StaffAccountData();
        staff.setRealName("王五");
        db.getStaffAccountTable().justAdd(staff);
        CateSerializableManager.getInstance().initialize();
        CateSerializableManager.getInstance().setCurStaffAccountData(staff);

        PrinterDeviceData receiptPrinter = device("127.0.0.1", 1);
        // The order template has the table and waiter rows, a dish-list block whose inner d
        // element repeats per entry under key dishList, and a total formatted as a number inside
        // the format string; orderTicketListsTheDishesForTheKitchen checks each of these in the
        // printed text.
        setting(receiptPrinter, CatePrinterManager.TYPE_NAME_TOTAL_ORDER, "<p><row align=\"l\"><column>桌号</column><column key=\"tableName\"/></row>"
                + "<row><column>服务员</column><column key=\"waiterName\"/></row></p>"
                + "<p id=\"d\" key=\"dishList\"><d><row><column key=\"dishName\" length=\"16\"/><column key=\"dishCount\"/></row></d></p>"
                + "<p><row><column key=\"totalPrice\" type=\"number\" format=\"合计%s\"/></row></p>");
        // The checkout template is read as UTF-8 from a path relative to the working directory; it
        // starts with an XML declaration, so setting() stores it unwrapped.
        setting(receiptPrinter, CatePrinterManager.TYPE_NAME_CHECKOUT,
                new String(Files.readAllBytes(new File("data/template/checkout_58.xml").toPath()), "UTF-8"));
        // The ranking block repeats its r element per entry, with index, name and count in columns
        // of 3, 12 and 4 characters, followed by the amount.
        setting(receiptPrinter, CatePrinterManager.TYPE_NAME_RANKING_LIST, "<p><row align=\"l\"><column key=\"title\"/></row></p>"
                + "<p id=\"r\" key=\"rankingList\"><r><row><column key=\"index\" length=\"3\"/><column key=\"name\" length=\"12\"/>"
                + "<column key=\"count\" length=\"4\"/><column key=\"amount\"/></row></r></p>");
        setting(device("127.0.0.2", 2), CatePrinterManager.TYPE_NAME_PRODUCT_LABEL,
                "<p><row><column key=\"productName\"/></row><row><column key=\"price\" type=\"number\" format=\"%s元\"/></row></p>");

        // what LoginController.openPrinter does
        PrintCacheHelper.init();
        // The print cache is initialized before the print manager takes its worker, and both
        // addresses are opened before any test sends a job.
        MXPrintManager.init(new CatePrintWorker());
        MXPrintManager.open("127.0.0.1");
        MXPrintManager.open("127.0.0.2");
    }

    @AfterClass
    public static void stopPrinter() throws Exception {
        // Stops the printer server once all tests in the class have run.
        printer.stop();
    }

    /**
     * Name and IP are both the address; the row is added here because setting() reads the device's
     * id afterwards.
     */
    private static PrinterDeviceData device(String ip, int printType) {
        PrinterDeviceData device = new PrinterDeviceData();
        device.setName(ip);
        device.setIp(ip);
        device.setPrintType(printType);
        db.getPrinterDeviceTable().justAdd(device);
        return device;
    }

    private static void setting(PrinterDeviceData device, String typeName, String body) {
        PrinterTemplateData template = new PrinterTemplateData();
        // A body that is already a full XML document is kept as given; any other body is wrapped
        // in a print element with id p.
        template.setStyleXML(body.startsWith("<?xml") ? body : "<print id=\"p\">" + body + "</print>");
        db.getPrinterTemplateTable().justAdd(template);
        PrinterSettingData setting = new PrinterSettingData();
        // The setting joins a device and a template by their ids under a print type name; it is
        // added after the template so that the template's id can be read first.
        setting.setDeviceId(device.getId());
        setting.setTemplateId(template.getId());
        setting.setTypeName(typeName);
        db.getPrinterSettingTable().justAdd(setting);
    }

    /** The next job the stand-in kept whose GBK text holds mark. */
    private static byte[] job(String mark) throws Exception {
        // 300 tries 100 ms apart give a job about 30 seconds to arrive before the test fails.
        for (int i = 0; i < 300; i++) {
            File[] files = jobs.listFiles();
            if (files != null) {
                for (File file : files) {
                    byte[] bytes = Files.readAllBytes(file.toPath());
                    // A file already in seen is skipped, so the same job is never returned twice;
                    // among new matches, the first one the directory listing yields wins.
                    if (!seen.contains(file) && new String(bytes, GBK).contains(mark)) {
                        seen.add(file);
                        return bytes;
                    }
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no print job with " + mark);
    }

    /**
     * Builds a line with true price equal to base price, and with its total amount taken from the
     * true amount that setTrueAmount derives.
     */
    private static OrderDetailData detail(String name, int count, String price) {
        OrderDetailData detail = new OrderDetailData();
        detail.setProductName(name);
        detail.setCount(count);
        detail.setBasePrice(MXUtilsBigDecimal.getBigDecimal(price));
        detail.setTruePrice(detail.getBasePrice());
        detail.setTrueAmount();
        detail.setTotalAmount(detail.getTrueAmount());
        return detail;
    }

    @Test
    public void orderTicketListsTheDishesForTheKitchen() throws Exception {
        OrderInfoData order = new OrderInfoData();
        order.setTableName("A8");
        db.getOrderInfoTable().justAdd(order);
        ArrayList<OrderDetailData> details = new ArrayList<>();
        details.add(detail("宫保鸡丁", 2, "18"));
        details.add(detail("米饭", 3, "2"));
        // The waiter name passed here must reappear in the ticket's waiter row.
        manager.printOrder(order, details, "王五", "");
        // The table label and the table name sit in adjacent columns, so they print with no space
        // between them.
        String text = new String(job("桌号A8"), GBK);
        assertTrue(text, text.contains("服务员王五"));
        // The two lines give 2 × 18 + 3 × 2 = 42, which the total's number format prints as 42.00.
        assertTrue(text, text.matches("(?s).*宫保鸡丁 *2.*米饭 *3.*合计42\\.00.*"));
    }

    @Test
    public void checkoutReceiptShowsTheTradeAndItsPayments() throws Exception {
        PayModelData cash = new PayModelData();
        cash.setPayType("cash");
        cash.setPayName("现金");
        db.getPayModelTable().justAdd(cash);
        OrderInfoData order = new OrderInfoData();
        order.setOrderDetailDatas(new ArrayList<>(List.of(detail("宫保鸡丁", 1, "18"))));
        OrderTradeData trade = new OrderTradeData();
        trade.setUserName("王五");
        trade.setPayableAmount(new BigDecimal("18"));
        trade.setIncomeAmount(new BigDecimal("18"));
        db.getOrderTradeTable().justAdd(trade);
        OrderTradeDetailData payment = new OrderTradeDetailData();
        payment.setTradeId(trade.getId());
        payment.setPayType("cash");
        payment.setAmount(new BigDecimal("18"));
        db.getOrderTradeDetailTable().justAdd(payment);
        // The trade, its one cash payment and the pay model are all in the database before the
        // print, since the receipt must show the trade id and the pay name.
        manager.printCheckout(trade, new ArrayList<>(List.of(order)), null, "");
        String text = new String(job("结账单"), GBK);
        assertTrue(text, text.contains(String.valueOf(trade.getId())));
        // The 18 payable and income amounts must print with two decimals after their labels,
        // followed by the cash pay model's name.
        assertTrue(text, text.matches("(?s).*合计： +18\\.00.*应收： +18\\.00.*支付方式：现金.*"));
    }

    @Test
    public void withTheBackupSwitchOnAnOfflinePrintersTicketPrintsWhenItIsBack() throws Exception {
        // 使用备用打印机 is on, but the receipt printer has no backup; it is off while the ticket is sent
        CateXmlConfig.getUserConfig().setValue("switch_use_backup_printer", true).saveConfig();
        printer.stop();
        try {
            OrderInfoData order = new OrderInfoData();
            order.setTableName("B6");
            db.getOrderInfoTable().justAdd(order);
            manager.printOrder(order, new ArrayList<>(List.of(detail("酸梅汤", 1, "6"))), "王五", "");
            // Keeps the printer server down for 12 seconds while the ticket is pending; job() then
            // waits up to 30 seconds more for it after the restart.
            Thread.sleep(12000);
        } finally {
            printer.start(9100);
            CateXmlConfig.getUserConfig().setValue("switch_use_backup_printer", false).saveConfig();
        }
        String text = new String(job("桌号B6"), GBK);
        assertTrue(text, text.contains("酸梅汤"));
    }

    @Test
    public void rankingReportNumbersTheProducts() throws Exception {
        ArrayList<OrderDetailData> ranking = new ArrayList<>();
        ranking.add(detail("宫保鸡丁", 12, "18"));
        ranking.add(detail("米饭", 30, "2"));
        // The test passes only the list and an id, so the title that job() looks for is supplied
        // by the manager.
        manager.printMSProductRankingList(ranking, "ranking-1");
        String text = new String(job("菜品销量排行"), GBK);
        // Entries are numbered from 1 in list order, and each amount is count times price: 12 × 18
        // = 216.00 and 30 × 2 = 60.00.
        assertTrue(text, text.matches("(?s).*1 +宫保鸡丁 +12 +216\\.00.*2 +米饭 +30 +60\\.00.*"));
    }

    @Test
    public void productLabelGoesToTheLabelPrinterAsLabelCommands() throws Exception {
        ProductData product = new ProductData();
        product.setName("可乐");
        product.setBasePrice(new BigDecimal("3.5"));
        manager.printProductLabel(new ArrayList<>(List.of(product)), "2024-05-01", "7天", 1);
        String text = new String(job("可乐"), GBK);
        // The label job is plain printer commands in GBK: a clear, one TEXT line per template row
        // at y 0 and then y 30, the price 3.5 formatted as 3.50 inside its format string, and then
        // PRINT 1 and EOP.
        assertEquals("CLS \nTEXT 0,0,\"TSS24.BF2\",0,1,1,\"可乐\"\nTEXT 0,30,\"TSS24.BF2\",0,1,1,\"3.50元\"\nPRINT 1 \nEOP \n", text);
    }
}
