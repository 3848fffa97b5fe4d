package io.ixdenor.pc.cashdesk;

import static io.ixdenor.pc.cashdesk.CashdeskRun.*;
import static io.ixdenor.pc.cashdesk.Screens.*;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

import io.ixdenor.pc.cashdesk.controller.DailyReportControllerNew;
import io.ixdenor.pc.cashdesk.controller.LoginController;
import io.ixdenor.pc.cashdesk.controller.MainPaneController;
import io.ixdenor.pc.cashdesk.controller.checkout.CheckoutController;
import io.ixdenor.pc.cashdesk.controller.dialog.system.ConfirmController;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.table.WorkRecordData;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Label;

import org.junit.BeforeClass;
import org.junit.Test;

import stubs.cloud.CloudServer;

/**
 * A shift left open (issue 16): the program stops after a cash sale on admin's shift of float 200, and the
 * cashier's login finds the shift and hands it over with the float and the cash taken. Each start is a JVM of its own (this
 * class's main), as in CashdeskRestartTest.
 */
public class HandOverAtLoginTest {
    private static String handover;

    @BeforeClass
    public static void saleThenLoginAgain() throws Exception {
        reset();
        CloudServer cloud = startCloud();
        try {
            String sale = runProgram("sale");
            assertTrue(sale, sale.contains("sale: 38.00"));
            handover = runProgram("handover");
        } finally {
            cloud.stop();
        }
    }

    @Test
    public void theLoginHandsTheOpenShiftOverWithTheFloatAndTheCashTaken() {
        assertTrue(handover, handover.contains("to hand in: 238.00元 | 堂食应收现金 38.00元 备用金 200.00元"));
        assertTrue(handover, handover.contains("handed in: 238.00"));
    }

    private static String runProgram(String part) throws Exception {
        File log = File.createTempFile("cashdesk", ".log");
        Process program = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), HandOverAtLoginTest.class.getName(), part)
                .redirectErrorStream(true).redirectOutput(log).start();
        if (!program.waitFor(3, TimeUnit.MINUTES)) {
            program.destroyForcibly();
        }
        String output = new String(Files.readAllBytes(log.toPath()), UTF_8);
        log.delete();
        return output;
    }

    /** One start of the program: "sale" registers, starts a shift and sells; "handover" logs in again. */
    public static void main(String[] args) throws Exception {
        startBehindSkinCheck();
        if (args[0].equals("sale")) {
            toMainPane();
            CateDatabaseManager db = CateAppManager.getInstance().getCateTableManager();
            click(mainRoot(), "堂食");
            openTable("A01", "2");
            addProduct("宫保鸡丁");
            Thread.sleep(1000);
            click(mainRoot(), "下单");
            waitFor("the order", () -> "收银".equals(((Button) mainRoot().lookup("#btnCommit")).getText()));
            click(mainRoot(), "收银");
            waitForRoot(CheckoutController.class);
            clickCell(node(mainRoot(), "#flowPanePayment"), "现金");
            type(mainRoot(), "50");
            click(mainRoot(), "结账");
            waitForRoot(MainPaneController.class);
            waitFor("the trade", () -> !db.getOrderTradeTable().getAllDataList().isEmpty());
            System.out.println("sale: " + db.getOrderTradeTable().getAllDataList().get(0).getIncomeAmount());
        } else {
            waitForRoot(LoginController.class);
            login("cashier", "888888"); // the next staff member finds the shift left open
            waitForRoot(DailyReportControllerNew.class);
            CateDatabaseManager db = CateAppManager.getInstance().getCateTableManager();
            Parent pane = node(mainRoot(), "#offdutyInfoPane");
            waitFor("the shift's figures", () -> !"0.00元".equals(((Label) pane.lookup("#labelTotalReserveAcount")).getText()));
            System.out.println("to hand in: " + text(pane, "#labelTotalReserveAcount") + " | " + fx(() -> pane.lookup("#gdCash").lookupAll(".label")
                    .stream().map(n -> ((Label) n).getText()).collect(Collectors.joining(" "))));
            long shift = db.getWorkRecordTable().findServerPadLastData().getId();
            click(mainRoot(), "下班");
            Thread.sleep(1000);
            if (top() instanceof ConfirmController) {
                click(top().getRoot(), "提交"); // the sold table is not cleared yet: hand over all the same
            }
            waitFor("the handover", () -> db.getWorkRecordTable().findDataById(shift).getEndTime() != null);
            WorkRecordData record = db.getWorkRecordTable().findDataById(shift);
            System.out.println("handed in: " + record.getHandInAmount());
        }
        System.exit(0);
    }
}
