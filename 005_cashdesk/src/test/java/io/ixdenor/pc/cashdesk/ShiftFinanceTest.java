/*
 * Runs one program through a shift's finance flows in method-name order, against a stub cloud and
 * a stub network printer. Setup logs in to the main pane, keeps the current shift's id and has
 * member 2 take a recharge through the top-up dialogs. The tests then hand that shift over and
 * check and reprint the daily report, start a new shift and look at the finance pane, print the
 * business figures, redo the last handover, answer two upload commands from the cloud and untick a
 * shift in the picker. Each test starts from the screen the one before left, and b_ starts the
 * shift that d_ hands over. Printed slips are compared through printed, and lookup yields null
 * until its node exists.
 */
package io.ixdenor.pc.cashdesk;

import static io.ixdenor.pc.cashdesk.CashdeskRun.*;
import static io.ixdenor.pc.cashdesk.Screens.*;
import static org.junit.Assert.*;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.core.MXController;

import io.ixdenor.pc.cashdesk.controller.DailyReportControllerNew;
import io.ixdenor.pc.cashdesk.controller.LoginController;
import io.ixdenor.pc.cashdesk.controller.MainPaneController;
import io.ixdenor.pc.cashdesk.controller.dialog.MemberTopUp;
import io.ixdenor.pc.cashdesk.controller.dialog.MemberTopUpResult;
import io.ixdenor.pc.cashdesk.controller.dialog.PickWorkRecordController;
import io.ixdenor.pc.cashdesk.controller.dialog.system.ConfirmController;
import io.ixdenor.pc.cashdesk.controller.dialog.system.WarningController;
import io.ixdenor.pc.cashdesk.controller.main.MainFinanceController;
import io.ixdenor.pc.cashdesk.controller.main.child.FinanceBusinesePrintController;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.cashdesk.model.table.WorkRecordData;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipFile;

import javafx.scene.control.ListView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import stubs.cloud.CloudServer;
import stubs.printer.NetworkPrinter;

/**
 * A shift's figures (jobs D4, FN1, FN3, D3, U4), one program run: the manager's shift takes a member's cash
 * recharge, is handed over, looked at and reprinted on the daily report and listed among the day's figures; the
 * next shift's business is printed, and its handover is redone. Then the cloud asks for the database and the day's
 * print cache.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShiftFinanceTest {
    private static CloudServer cloud;
    private static NetworkPrinter printer;
    private static CateDatabaseManager db;
    /**
     * The id of the shift running at setup, which b_ expects first in the finance list.
     */
    private static long firstShift;

    @BeforeClass
    public static void aShiftWithARecharge() throws Exception {
        reset();
        cloud = startCloud();
        printer = startPrinter();
        startBehindSkinCheck();
        toMainPane();
        db = CateAppManager.getInstance().getCateTableManager();
        // The last work record at this point is the shift that takes the recharge and is handed
        // over in a_.
        firstShift = db.getWorkRecordTable().findServerPadLastData().getId();
        click(mainRoot(), "会员");
        waitFor("the member pane", () -> lookup("#listviewMembersInformation") != null);
        ListView<MemberInfoData> members = lookup("#listviewMembersInformation");
        // The list is complete only once it holds as many members as the cloud's member_info rows,
        // so member 2 is there to select.
        waitFor("the members", () -> members.getItems().size() == cloud.getData().rows("member_info").size());
        fx(() -> {
            // Selection changes the UI, so it runs on the FX thread.
            members.getItems().stream().filter(m -> m.getId() == 2).forEach(members.getSelectionModel()::select);
            return null;
        });
        click(mainRoot(), "提交充值");
        click(waitForDialog(MemberTopUp.class).getRoot(), "确认充值");
        // The result dialog has to be closed before the main pane takes clicks again.
        close(waitForDialog(MemberTopUpResult.class));
    }

    @AfterClass
    public static void stopServers() throws Exception {
        cloud.stop();
        printer.stop();
    }

    @Test
    public void a_theDailyReportShowsTheHandedOverShiftAndReprintsIt() throws Exception {
        clickId(mainRoot(), "#btnOffDuty");
        waitFor("the off-duty pane", () -> lookup("#offdutyInfoPane") != null);
        // 210 is typed as the cash handed in for this handover.
        type(lookup("#offdutyInfoPane"), "210");
        click(mainRoot(), "确认交班");
        waitForRoot(LoginController.class);
        String statistics = printed("营业统计", "店长"); // the business statistics (the handover slip prints beside it)
        // The admin login opens the daily report of the previous handover.
        login("admin", "123456");
        waitForRoot(DailyReportControllerNew.class);
        assertEquals("上一次交班情况", text(mainRoot(), "#lbMainTitle"));
        assertEquals("当班人:店长", text(mainRoot(), "#lbOnDutyMan"));
        // The 100.00 shown is the recharge from setup.
        assertEquals("100.00元", text(mainRoot(), "#labelTopUpIncome"));
        clickId(mainRoot(), "#lbExpandTopUp");
        assertEquals("收起", text(mainRoot(), "#lbExpandTopUp"));
        assertTrue(fx(() -> mainRoot().lookup("#gdWalletTopupDetail").isVisible()));
        assertEquals("100.00元", text(mainRoot(), "#lbCashTopup"));
        clickId(mainRoot(), "#btnRePrint");
        // The reprint must match the statistics slip printed at the handover word for word.
        assertEquals(statistics, printed("营业统计", "店长"));
    }

    @Test
    public void b_theFinancePaneListsTheHandedOverShiftAmongTheDaysFigures() throws Exception {
        // Starts a new shift so the finance pane opens; d_ later hands this shift over.
        startShift("300");
        click(mainRoot(), "财务");
        waitFor("the finance pane", () -> MXController.getController(MainFinanceController.class) != null);
        // One day is 1000 × 60 × 60 × 24 = 86,400,000 ms, well inside int range; the label is
        // expected to show the previous day's date.
        String yesterday = MXUtilsDateTime.date2String(System.currentTimeMillis() - 1000 * 60 * 60 * 24);
        assertEquals("营业统计（" + yesterday + "）", text(mainRoot(), "#lbDate"));
        ListView<WorkRecordData> shifts = lookup("#lvMainWorkRecord");
        // The first row is the shift from setup.
        assertEquals(firstShift, (long) fx(() -> shifts.getItems().get(0).getId()));
        waitFor("the shift's row", () -> lookup("#lvMainWorkRecord #labelTopUpIncome") != null);
        assertEquals("店长", text(shifts, "#lbName"));
        assertEquals("100.00元", text(shifts, "#labelTopUpIncome"));
    }

    @Test
    public void c_theBusinessPrintPrintsTheShiftsFiguresAndPicksShiftsOnlyByShift() throws Exception {
        click(mainRoot(), "显示打印营业");
        waitForRoot(FinanceBusinesePrintController.class);
        waitFor("the business print pane", () -> lookup("#rbDate") != null);
        // In date mode the shift picker is refused with a toast; switching to shift mode follows.
        clickId(mainRoot(), "#rbDate");
        clickId(mainRoot(), "#btnPickWorkRecord");
        waitForToast("请先切换到【按班次统计】");
        clickId(mainRoot(), "#rbWorkRecord");
        // Earlier slips are dropped so printed waits for the one this click causes.
        forgetPrints();
        click(mainRoot(), "打印堂食");
        printed("堂食");
        click(mainRoot(), "返回");
        waitForRoot(MainPaneController.class);
    }

    @Test
    public void d_onlyTheStaffWhoHandedOverRedoesTheLastHandover() throws Exception {
        clickId(mainRoot(), "#btnOffDuty");
        waitFor("the off-duty pane", () -> lookup("#offdutyInfoPane") != null);
        type(lookup("#offdutyInfoPane"), "300");
        click(mainRoot(), "确认交班");
        waitForRoot(LoginController.class);
        WorkRecordData second = db.getWorkRecordTable().findServerPadLastData();
        // Handover status 2 is the handed-over state that d_ later reverses.
        assertEquals(2, second.getHandoverStatus());
        login("cashier", "888888");
        waitForRoot(DailyReportControllerNew.class);
        clickId(mainRoot(), "#btnOffDutyAgain");
        WarningController refused = waitForDialog(WarningController.class);
        // The refusal names the logged-in cashier and the staff member who handed over.
        assertEquals("当前登陆的账号为【收银员小王】,上一班交班的用户为【店长】，请切换账号为上一班交班用户再进行【重新交班】", message(refused));
        close(refused);
        click(mainRoot(), "修改登录账号");
        waitForRoot(LoginController.class);
        login("admin", "123456");
        waitForRoot(DailyReportControllerNew.class);
        clickId(mainRoot(), "#btnOffDutyAgain");
        click(waitForDialog(ConfirmController.class).getRoot(), "确定");
        waitForRoot(MainPaneController.class);
        // findDataByIdIncludeDelete also returns rows marked deleted, which the archived copy is.
        WorkRecordData reopened = db.getWorkRecordTable().findDataByIdIncludeDelete(second.getId());
        // The redone shift is open again (status 1) with nothing handed in.
        assertEquals(1, reopened.getHandoverStatus());
        assertEquals(0, reopened.getHandInAmount().signum());
        // The archived copy of the handover is expected at the next id, marked deleted, pointing
        // back to the shift and keeping the 300 handed in.
        WorkRecordData archived = db.getWorkRecordTable().findDataByIdIncludeDelete(second.getId() + 1);
        assertEquals(1, archived.getIsDelete());
        assertEquals(second.getId(), archived.getOriginalWorkRecordId());
        assertEquals(0, new java.math.BigDecimal("300").compareTo(archived.getHandInAmount()));
    }

    @Test
    public void e_theCloudsCommandsUploadTheDatabaseAndTheDaysPrintCache() throws Exception {
        // Command 4028 has the program zip and upload its database; the uploaded size must equal
        // the local zip's length.
        cloud.command(4028, null);
        waitFor("the database upload", () -> uploaded("pc_database.zip") != null);
        assertEquals(new File("upload/pc_database.zip").length(), uploaded("pc_database.zip").getLongValue("size"));
        try (ZipFile database = new ZipFile("upload/pc_database.zip")) {
            // An entry whose name contains "seg0" shows that the database's files are inside the
            // zip.
            assertTrue(database.stream().anyMatch(entry -> entry.getName().contains("seg0")));
        }
        // Today in yyyyMMdd form names both the day requested and the expected zip,
        // pc_print_cache_ plus that day plus ".zip".
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        JSONObject day = new JSONObject();
        day.put("printDate", today);
        JSONArray days = new JSONArray();
        days.add(day);
        // Command 4031 takes an array of days; one object with printDate asks for today's print
        // cache.
        cloud.command(4031, days);
        String name = "pc_print_cache_" + today + ".zip";
        waitFor("the print cache upload", () -> uploaded(name) != null);
        assertEquals(new File("upload/" + name).length(), uploaded(name).getLongValue("size"));
        try (ZipFile prints = new ZipFile("upload/" + name)) {
            // The print cache zip must hold at least one .xml entry.
            assertTrue(prints.stream().anyMatch(entry -> entry.getName().endsWith(".xml")));
        }
    }

    @Test
    public void f_aShiftRowClickedAgainIsNoLongerPicked() throws Exception {
        click(mainRoot(), "财务");
        waitFor("the finance pane", () -> MXController.getController(MainFinanceController.class) != null);
        click(mainRoot(), "显示打印营业");
        waitForRoot(FinanceBusinesePrintController.class);
        clickId(mainRoot(), "#btnPickWorkRecord");
        PickWorkRecordController pick = waitForDialog(PickWorkRecordController.class);
        ListView<WorkRecordData> shifts = node(pick.getRoot(), "#lvWorkRecord");
        // The list fills after the dialog opens.
        waitFor("today's shifts", () -> !shifts.getItems().isEmpty());
        select(pick.getRoot(), "#lvWorkRecord", 0); // the cashier ticks the first shift
        select(pick.getRoot(), "#lvWorkRecord", 0); // and clicks it again to untick it
        click(pick.getRoot(), "确定");
        // With no shift ticked, 确定 is refused with a toast.
        waitForToast("请选择班次");
        click(pick.getRoot(), "取消");
        click(mainRoot(), "返回");
        waitForRoot(MainPaneController.class);
    }

    /** The file of the name the cloud took last. */
    private static JSONObject uploaded(String name) {
        List<JSONObject> files = cloud.getData().rows("upload_file");
        // reduce keeps the last match, so a repeated upload of the same name yields the newest
        // row; null when there is none.
        return files.stream().filter(f -> name.equals(f.getString("fileName"))).reduce((a, b) -> b).orElse(null);
    }

    /**
     * The cast is unchecked: the caller's type has to match the node. Any failure gives null, so
     * the method works inside waitFor conditions.
     */
    private static <T> T lookup(String id) {
        try {
            return fx(() -> (T) mainRoot().lookup(id));
        } catch (Exception e) {
            return null;
        }
    }
}
