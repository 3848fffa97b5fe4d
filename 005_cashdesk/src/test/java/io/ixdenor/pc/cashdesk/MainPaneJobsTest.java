/*
 * Drives one cash-desk run from its main pane against a cloud server, a printer that saves each
 * job as a file in a temp directory, and a socat pty pair linked as COM7. The tests run in name
 * order over shared state. b saves the terminal's port, and c opens table A01's order and leaves
 * it unpaid at checkout. d pays that order and lists its POS record, e tries a refund from that
 * list, and g hands over the shift and reprints its record. Local rows are read through db and
 * printed jobs through printed, and call turns checked exceptions into assertion failures.
 */
package io.ixdenor.pc.cashdesk;

import static io.ixdenor.pc.cashdesk.CashdeskRun.*;
import static io.ixdenor.pc.cashdesk.Screens.*;
import static org.junit.Assert.*;

import com.alibaba.fastjson.JSONObject;
import com.drasatro.javafx.core.MXController;

import io.ixdenor.pc.cashdesk.controller.DailyReportControllerNew;
import io.ixdenor.pc.cashdesk.controller.LoginController;
import io.ixdenor.pc.cashdesk.controller.MainPaneController;
import io.ixdenor.pc.cashdesk.controller.checkout.CheckoutController;
import io.ixdenor.pc.cashdesk.controller.dialog.CountController;
import io.ixdenor.pc.cashdesk.controller.dialog.FastMoneyPayController;
import io.ixdenor.pc.cashdesk.controller.dialog.FastMoneySettingController;
import io.ixdenor.pc.cashdesk.controller.dialog.WebViewDialogController;
import io.ixdenor.pc.cashdesk.controller.dialog.system.ConfirmController;
import io.ixdenor.pc.cashdesk.controller.main.child.PosPayRecordController;
import io.ixdenor.pc.cashdesk.controller.offduty.StaffOrderSummaryController;
import io.ixdenor.pc.cashdesk.controller.order.OrderPaneController;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.UnionRecordData;
import io.ixdenor.pc.cashdesk.utils.CateXmlConfig;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.Labeled;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.web.WebView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.xvolks.jnative.JNative;

import stubs.cloud.CloudServer;
import stubs.printer.NetworkPrinter;

/**
 * Jobs from the main pane in one program run, on a shop whose back office gave it a UnionPay terminal
 * (a socat pty COM7 stands for its port): the time sync at the start, the terminal's port, card pay at
 * checkout, the POS records and a refund, the Meituan workbench and the staff summary's print.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainPaneJobsTest {
    private static CloudServer cloud;
    private static NetworkPrinter printer;
    /**
     * The directory where the printer writes its jobs; printed reads the files back sorted by
     * name.
     */
    private static File jobs;
    /**
     * The socat process that holds the pty pair; stop destroys it.
     */
    private static Process terminalPort;
    private static CateDatabaseManager db;
    /**
     * Time taken just before the desk starts, the lower bound for the clock that test a checks.
     */
    private static long started;

    @BeforeClass
    public static void startOnAShift() throws Exception {
        reset();
        // The old log is removed so that test a reads only lines written in this run.
        new File("date-set.log").delete();
        cloud = startCloud();
        // the shop's back office gives the shop a UnionPay terminal
        JSONObject setting = cloud.getData().find("subbranch_setting", 1);
        // The unionType change is made in the cloud before the desk starts, so the desk starts on
        // a shop with a UnionPay terminal.
        setting.put("unionType", "KQ");
        cloud.change("subbranch_setting", setting);
        jobs = Files.createTempDirectory("printer-jobs").toFile();
        printer = new NetworkPrinter(jobs);
        // 9100 is the common raw network printing port.
        printer.start(9100);
        // The old link is deleted so that the wait below is satisfied only by the link this socat
        // creates.
        new File("COM7.peer").delete();
        // socat creates two raw ptys without echo, linked as COM7 and COM7.peer.
        terminalPort = new ProcessBuilder("socat", "pty,raw,echo=0,link=COM7", "pty,raw,echo=0,link=COM7.peer").inheritIO().start();
        waitFor("the terminal's pty", () -> new File("COM7.peer").exists());
        // gnu.io.rxtx.SerialPorts tells RXTX which port names to offer, here COM7 only.
        System.setProperty("gnu.io.rxtx.SerialPorts", "COM7");
        started = System.currentTimeMillis();
        startBehindSkinCheck();
        toMainPane();
        db = CateAppManager.getInstance().getCateTableManager();
    }

    @AfterClass
    public static void stop() throws Exception {
        terminalPort.destroy();
        printer.stop();
        cloud.stop();
    }

    @Test
    public void a_theMainPanesStartSetsTheClockToTheCloudsTime() throws Exception {
        File log = new File("date-set.log");
        // log.length() is 0 while the file is missing, so lines is not called before the file
        // exists; otherwise call would fail the test on the read.
        waitFor("the date and the time set", () -> log.length() > 0 && lines(log).size() >= 2);
        List<String> set = lines(log);
        // The first line is the date and the second is the time, and they are joined into one
        // yyyyMMdd HH:mm:ss stamp.
        long at = new SimpleDateFormat("yyyyMMdd HH:mm:ss").parse(set.get(0) + " " + set.get(1)).getTime();
        // The stamp has no milliseconds, so started is rounded down to whole seconds. For example,
        // started 12345 ms becomes 12000, so a clock set to 12 s still passes.
        assertTrue(set.toString(), at >= started / 1000 * 1000 && at <= System.currentTimeMillis());
    }

    @Test
    public void b_theUnionPayEntryOfTheEatInSettingsSavesTheTerminalsPort() throws Exception {
        click(mainRoot(), "设置");
        click(mainRoot(), "堂食设置");
        click(mainRoot(), "现金开关");
        // The switch is the toggle nearest the 银联刷卡 label. It is fired on the FX thread, which
        // opens the setting dialog.
        fx(() -> {
            ((ButtonBase) near(mainRoot(), "银联刷卡", "#toggleSwitch")).fire();
            return null;
        });
        click(waitForDialog(FastMoneySettingController.class).getRoot(), "确定");
        // Confirming saves COM7 under union_type_kuai_qian_com and turns the UnionPay pos on.
        assertEquals("COM7", CateXmlConfig.getUserConfig().getString("union_type_kuai_qian_com", ""));
        assertTrue(CateSerializableManager.getInstance().isUnionPos());
        click(mainRoot(), "关闭");
    }

    @Test
    public void c_aCardPayTheTerminalDeclinesLeavesTheOrderUnpaid() throws Exception {
        click(mainRoot(), "堂食");
        clickCell(mainRoot(), "A01");
        CountController people = waitForDialog(CountController.class);
        // Two guests open table A01 into its order pane.
        type(people.getRoot(), "2");
        click(people.getRoot(), "确定");
        waitForRoot(OrderPaneController.class);
        TextField search = node(mainRoot(), "#tfSearch");
        fx(() -> {
            // The search text is set on the FX thread before the product cell is clicked.
            search.setText("P001");
            return null;
        });
        clickCell(mainRoot(), "宫保鸡丁");
        click(mainRoot(), "下单");
        // After 下单 the commit button's text turns to 收银, which marks the order as submitted.
        waitFor("the order submitted", () -> "收银".equals(((Labeled) mainRoot().lookup("#btnCommit")).getText()));
        click(mainRoot(), "收银");
        waitForRoot(CheckoutController.class);
        // The 银联 payment is chosen, 全额 fills the full amount, and 结账 sends it to the terminal.
        clickCell(mainRoot(), "银联");
        click(mainRoot(), "全额");
        click(mainRoot(), "结账");
        // JNative.approve is not set here, so the card dialog closes without a trade. tradeId
        // stays 0 and no union record is written.
        waitFor("the card dialog closed", () -> !MXController.getController(FastMoneyPayController.class).isShowing());
        assertEquals(0, order().getTradeId());
        assertEquals(0, db.getUnionRecordTable().getAllCount());
    }

    @Test
    public void d_thePosRecordsOfTheFloorListTheCardPayTheTerminalApproved() throws Exception {
        JNative.approve = true; // the stand-in terminal approves only when a test says so
        // approve is reset in finally so that a failed wait cannot leave later tests with an
        // approving terminal.
        try {
            Thread.sleep(3000); // the checkout's guard against a repeated press
            click(mainRoot(), "结账");
            // payStatus 3 on the order's row marks it as paid.
            waitFor("the order paid", () -> order().getPayStatus() == 3);
        } finally {
            JNative.approve = false;
        }
        waitForRoot(MainPaneController.class);
        click(mainRoot(), "POS 记录");
        waitForRoot(PosPayRecordController.class);
        ListView<UnionRecordData> records = node(mainRoot(), "#lvPosRecord");
        // The single approved pay produces a single record, tied to the order by its id.
        waitFor("the card pay listed", () -> records.getItems().size() == 1);
        assertEquals(order().getId(), records.getItems().get(0).getOrderId());
    }

    @Test
    public void e_aRefundTheTerminalDeclinesIsToldAndTheRecordKeepsItsPay() throws Exception {
        // The refund asks for confirmation and is then sent to the terminal, which declines it.
        click(mainRoot(), "退款");
        click(waitForDialog(ConfirmController.class).getRoot(), "确定");
        waitForToast("退款失败，请重试");
        UnionRecordData record = db.getUnionRecordTable().getAllDataList().get(0);
        // The record keeps the decline text in its result and an empty old voucher.
        assertTrue(record.getResult(), record.getResult().contains("交易拒绝"));
        assertEquals("", record.getOldVoucher());
        click(mainRoot(), "返回");
    }

    @Test
    public void f_meituanOnTheTakeoutPaneOpensTheWorkbenchOnThePlatformsPage() throws Exception {
        click(mainRoot(), "外卖");
        click(mainRoot(), "美团");
        WebViewDialogController workbench = waitForDialog(WebViewDialogController.class);
        WebView page = fx(() -> (WebView) workbench.getRoot().lookup("#wvContent"));
        // The expected address is the takeout order URL held in the desk's serializable state.
        String url = CateSerializableManager.getInstance().getWaimaiOrderUrl();
        // Each poll reads myIframe.src on the FX thread through call until it equals that URL.
        waitFor("the platform's page in the workbench", () -> url.equals(call(() -> fx(() -> page.getEngine().executeScript("myIframe.src")))));
        click(workbench.getRoot(), "返回");
    }

    @Test
    public void g_theStaffSummaryOfAHandedOverShiftPrintsItsShiftRecordAgain() throws Exception {
        click(mainRoot(), "交班");
        // The handover screen must show 200.00元 before the handover is confirmed.
        waitFor("the cash to hand over", () -> call(() -> fx(() -> ((Labeled) mainRoot().lookup("#labelTotalReserveAcount")).getText()))
                .equals("200.00元"));
        click(mainRoot(), "确认交班");
        waitForRoot(LoginController.class);
        // The handover print is done once at least one job file exists and every printer cache row
        // is marked printed.
        waitFor("the shift record printed", () -> printed().size() >= 1 && db.getPrinterCacheTable().getAllDataList().stream()
                .allMatch(job -> job.getPrinted() == 1));
        // Snapshot of the jobs printed at handover, used to tell the reprint apart.
        List<String> handedOver = printed();
        login("admin", "123456");
        waitForRoot(DailyReportControllerNew.class);
        click(mainRoot(), "显示消费明细");
        waitForRoot(StaffOrderSummaryController.class);
        click(mainRoot(), "打印");
        // The reprint adds exactly one job, and its text must equal a job printed at handover.
        waitFor("the reprint", () -> printed().size() == handedOver.size() + 1);
        List<String> all = printed();
        assertTrue(handedOver.contains(all.get(all.size() - 1)));
    }

    private static OrderInfoData order() {
        // The first local order row, which by test c is the A01 order.
        return db.getOrderInfoTable().getAllDataList().get(0);
    }

    private static List<String> lines(File file) {
        // A failed read fails the test through call.
        return call(() -> Files.readAllLines(file.toPath()));
    }

    /** The jobs the printer stand-in saved, oldest first, each as its bytes in GBK. */
    private static List<String> printed() {
        File[] files = jobs.listFiles();
        // Arrays.sort orders the job files by path name.
        Arrays.sort(files);
        return Arrays.stream(files).map(file -> call(() -> new String(Files.readAllBytes(file.toPath()), "GBK"))).toList();
    }

    /** The node with the id in the smallest pane around the text that holds one. */
    private static Node near(Parent root, String text, String id) {
        // Takes the first Labeled whose text equals text, or throws NoSuchElementException if none
        // does. It then climbs parents until one holds a node with the id, so a label beside a
        // switch in the same row stops at that row.
        Node node = root.lookupAll("*").stream().filter(n -> n instanceof Labeled && text.equals(((Labeled) n).getText())).findFirst().get();
        while (node.getParent().lookup(id) == null) {
            node = node.getParent();
        }
        return node.getParent().lookup(id);
    }

    private interface Call<T> {
        T get() throws Exception;
    }

    /**
     * Wraps checked exceptions in AssertionError with the cause kept, so lambdas in waitFor and
     * streams can call code that throws.
     */
    private static <T> T call(Call<T> call) {
        try {
            return call.get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
