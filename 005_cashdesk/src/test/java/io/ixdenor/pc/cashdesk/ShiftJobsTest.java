/*
 * Tests a shift left open across two program starts. Setup runs this class's main in a child JVM,
 * which sells one 38.00 dish and closes the program without handing over. Setup then starts the
 * program again in this JVM and logs in as the cashier, which lands on the daily report. The three
 * tests run in name order and share that one running program, so each starts on the screen the
 * previous one left: the handover at login, then a debtor's cash repayment on a new shift with
 * float 200, then a second sale and the product ranking print. The cloud and printer servers
 * started in setup serve both starts and are stopped after the class.
 */
package io.ixdenor.pc.cashdesk;

import static io.ixdenor.pc.cashdesk.CashdeskRun.*;
import static io.ixdenor.pc.cashdesk.Screens.*;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

import com.drasatro.javafx.manager.MXStateManager;

import io.ixdenor.pc.cashdesk.controller.DailyReportControllerNew;
import io.ixdenor.pc.cashdesk.controller.LoginController;
import io.ixdenor.pc.cashdesk.controller.MainPaneController;
import io.ixdenor.pc.cashdesk.controller.checkout.CheckoutController;
import io.ixdenor.pc.cashdesk.controller.dialog.CheckoutRepayWarningController;
import io.ixdenor.pc.cashdesk.controller.dialog.CloseWarningController;
import io.ixdenor.pc.cashdesk.controller.dialog.CountController;
import io.ixdenor.pc.cashdesk.controller.dialog.RepaymentController;
import io.ixdenor.pc.cashdesk.controller.main.child.DebtorDisplayController;
import io.ixdenor.pc.cashdesk.controller.main.child.MainSumarryController;
import io.ixdenor.pc.cashdesk.controller.order.OrderPaneController;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.table.CreditUserData;
import io.ixdenor.pc.cashdesk.utils.CateXmlConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.stage.WindowEvent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import stubs.cloud.CloudServer;
import stubs.printer.NetworkPrinter;

/**
 * The shift jobs on the seed shop: a first start of the program (this class's main, a JVM of its own)
 * sells a dish in cash on a float of 200 and is closed without handing over; at the next start the cashier hands the
 * open shift over at login with the float and the cash taken, repays a debtor's credit and prints the next shift's
 * product ranking. One program run.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShiftJobsTest {
    private static CloudServer cloud;
    private static NetworkPrinter printer;

    @BeforeClass
    public static void aShiftLeftOpen() throws Exception {
        reset();
        cloud = startCloud();
        printer = startPrinter();
        File log = File.createTempFile("cashdesk", ".log");
        // Starts a child JVM with this JVM's own java binary and classpath and this class as its
        // main class, so main below runs as the first program start; its stdout and stderr both go
        // to the temp log.
        Process first = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                ShiftJobsTest.class.getName()).redirectErrorStream(true).redirectOutput(log).start();
        // The child gets up to three minutes, which covers the one-minute sleep at the end of
        // main; if it is still running then, it is killed and the log is checked all the same.
        if (!first.waitFor(3, TimeUnit.MINUTES)) {
            first.destroyForcibly();
        }
        String output = new String(Files.readAllBytes(log.toPath()), UTF_8);
        log.delete();
        // The whole log is the failure message, so a missing sale line shows what the child
        // printed instead; the child prints this line only after the checkout has returned to the
        // main pane.
        assertTrue(output, output.contains("sold: 38.00"));
        // this JVM starts the program again: it reads the settings the first start saved
        Properties saved = new Properties();
        try (InputStream in = new FileInputStream("data/xml/user_config.xml")) {
            saved.loadFromXML(in);
        }
        // Every key the first start saved is copied into the in-process user config before the
        // program starts here, so this run starts from the first start's settings.
        saved.forEach((key, value) -> CateXmlConfig.getUserConfig().setValue((String) key, value));
        startBehindSkinCheck();
        waitForRoot(LoginController.class);
        // another staff member comes in: the admin's shift is still open
        login("cashier", "888888");
        // Logging in while the earlier shift is still open leads to the daily report instead of
        // the main pane, and the first test starts from there.
        waitForRoot(DailyReportControllerNew.class);
    }

    @AfterClass
    public static void stop() throws Exception {
        printer.stop();
        cloud.stop();
    }

    /** The first start: registers, starts a shift, sells a dish in cash and closes the program without handing over. */
    public static void main(String[] args) throws Exception {
        startBehindSkinCheck();
        toMainPane();
        sellInCash("A01", "热菜", "宫保鸡丁");
        waitForRoot(MainPaneController.class);
        // The income of the first row in the trade table, which is the sale just made; the parent
        // expects 38.00.
        System.out.println("sold: " + CateAppManager.getInstance().getCateTableManager().getOrderTradeTable().getAllDataList().get(0).getIncomeAmount());
        fx(() -> {
            // A close request fired at the main stage, as the window's close button would send it,
            // brings up the close warning and then the repay warning that the next two clicks
            // confirm.
            MXStateManager.findMainStage().fireEvent(new WindowEvent(MXStateManager.findMainStage(), WindowEvent.WINDOW_CLOSE_REQUEST));
            return null;
        });
        click(waitForDialog(CloseWarningController.class).getRoot(), "关闭");
        click(waitForDialog(CheckoutRepayWarningController.class).getRoot(), "确定");
        // Keeps the child alive for one minute after confirming the close; the parent reads the
        // log only once the process has ended or been killed.
        Thread.sleep(60_000);
    }

    /** Opens the table, orders the product, submits and pays the bill in cash at the checkout; returns on the checkout. */
    private static void sellInCash(String table, String category, String product) throws Exception {
        // Opens the table with a guest count of 1, typed into the count dialog.
        clickCell(mainRoot(), "#flowTable", table);
        CountController count = waitForDialog(CountController.class);
        type(count.getRoot(), "1");
        click(count.getRoot(), "确定");
        waitForRoot(OrderPaneController.class);
        clickCell(mainRoot(), "#flowCategoryOne", category);
        clickCell(mainRoot(), "#flowLabelProduct", product);
        // The unordered tab reads 未下单(1) once the single product is on the order, and the button
        // reads 收银 once the order is submitted; waiting on each keeps the next click from landing
        // early.
        waitForText(mainRoot(), "#tbUnOrder", "未下单(1)"::equals);
        click(mainRoot(), "下单");
        waitForText(mainRoot(), "#btnCommit", "收银"::equals);
        click(mainRoot(), "收银");
        waitForRoot(CheckoutController.class);
        clickCell(mainRoot(), "#flowPanePayment", "现金");
        click(mainRoot(), "全额");
        // After cash and the full amount are picked, 结账 is looked up only inside the container of
        // #btnCheckout.
        click((Parent) node(mainRoot(), "#btnCheckout").getParent(), "结账");
    }

    @Test
    public void a_atLoginTheOpenShiftIsHandedOverWithItsCashAndItsStatisticsAndRankingPrinted() throws Exception {
        assertEquals("发现未交班记录", text(mainRoot(), "#lbMainTitle"));
        Parent pane = node(mainRoot(), "#offdutyInfoPane");
        // 238.00 is the 200 float plus the 38.00 cash sale of the first start.
        waitForText(pane, "#labelTotalReserveAcount", "238.00元"::equals);
        String cash = fx(() -> pane.lookup("#gdCash").lookupAll(".label").stream().map(n -> ((Label) n).getText())
                .collect(Collectors.joining(" ")));
        assertTrue(cash, cash.contains("堂食应收现金 38.00元 备用金 200.00元"));
        CateDatabaseManager db = CateAppManager.getInstance().getCateTableManager();
        // The shift's id is read before 下班, so the same record can be reloaded afterwards and its
        // handed-in amount checked against 238.
        long shift = db.getWorkRecordTable().findServerPadLastData().getId();
        click(mainRoot(), "下班");
        // Each slip is awaited from the printer by its title and a text it must contain; the
        // patterns use (?s) so .* spans lines, and " +" allows any column padding.
        String stats = printed("营业统计", "现金");
        assertTrue(stats, stats.matches("(?s).*收银员小王.*" + today() + ".*营业额: +38\\.00.*现金 +1 +38\\.00.*堂食 +1 +38\\.00.*"));
        String handover = printed("交班单", "现金");
        assertTrue(handover, handover.matches("(?s).*营业额: +38\\.00.*现金 +1 +38\\.00.*"));
        String ranking = printed("分类销量排行");
        assertTrue(ranking, ranking.matches("(?s).*1 +热菜 +1 +38\\.00.*"));
        assertAmount("238", db.getWorkRecordTable().findDataById(shift).getHandInAmount());
        waitForText(mainRoot(), "#lbMainTitle", "上一次交班情况"::equals);
    }

    @Test
    public void b_theShopsDebtorRepaysInCashAndTheRepaymentSlipIsPrinted() throws Exception {
        Thread.sleep(1100); // the daily report's button takes no second click within a second
        // Opens a new shift with a float of 200; this test and the next run on it.
        startShift("200");
        click(mainRoot(), "财务");
        click(mainRoot(), "更多挂账记录");
        waitForRoot(DebtorDisplayController.class);
        ListView<CreditUserData> debtors = node(mainRoot(), "#lvDebtor");
        // Polls until the debtor list holds exactly one entry, which is then selected and repaid.
        waitFor("the shop's debtor", () -> debtors.getItems().size() == 1);
        fx(() -> {
            debtors.getSelectionModel().select(0);
            return null;
        });
        click(mainRoot(), "还款");
        RepaymentController repay = waitForDialog(RepaymentController.class);
        click(repay.getRoot(), "现金");
        click(repay.getRoot(), "确定");
        String slip = printed("挂账还款单", "陈记装修");
        // The slip must show 120.00 written off and 120.00 taken, in cash, with 0.00 still owing,
        // dated today.
        assertTrue(slip, slip.matches("(?s).*13700000010.*销账金额: +120\\.00.*实收金额: +120\\.00.*现金.*尚欠: +0\\.00.*" + today() + ".*"));
    }

    @Test
    public void c_theShiftsProductRankingIsPrinted() throws Exception {
        // Goes back from the debtor screen, where the previous test left the program.
        click(mainRoot(), "返回");
        waitForRoot(MainPaneController.class);
        click(mainRoot(), "堂食");
        // A second cash sale at A02 on the new shift, so the ranking below has a single line: one
        // 拍黄瓜 at 12.00.
        sellInCash("A02", "凉菜", "拍黄瓜");
        waitForRoot(MainPaneController.class);
        click(mainRoot(), "交班");
        // Only waits for the handover pane to appear before asking for the product consumption
        // view.
        node(mainRoot(), "#offdutyInfoPane");
        click(mainRoot(), "显示商品消费");
        waitForRoot(MainSumarryController.class);
        click(mainRoot(), "打印");
        String ranking = printed("菜品销量排行", "拍黄瓜");
        assertTrue(ranking, ranking.matches("(?s).*1 +拍黄瓜 +1 +12\\.00.*"));
        click(mainRoot(), "返回");
    }
}
