/*
 * Runs one program against the cloud server after the branch setting's isMultiShift is set to 1,
 * with a NetworkPrinter on port 9100 saving jobs to a temporary directory. It then enters the
 * registration code and logs in. The tests run in name order on that session: a to d read the
 * handover, ranking, business print and finance panes; e ages the current duty by 25 hours, logs
 * out and logs in again; f hands the shop over, which returns to login; g and h log in again and
 * work the eat-in order list. Panes are found by walking the main root for a visible node whose
 * user data is the wanted controller, and grids are read as their Label texts in child order.
 */
package io.ixdenor.pc.cashdesk.resources;

import static io.ixdenor.pc.cashdesk.CashdeskRun.*;
import static io.ixdenor.pc.cashdesk.resources.EatInPanesTest.*;
import static org.junit.Assert.*;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drasatro.javafx.core.MXController;

import io.ixdenor.pc.cashdesk.controller.LoginController;
import io.ixdenor.pc.cashdesk.controller.dialog.ShowAndConfirmInfoController;
import io.ixdenor.pc.cashdesk.controller.dialog.ShowInfoOnlyConfirmController;
import io.ixdenor.pc.cashdesk.controller.dialog.system.ConfirmController;
import io.ixdenor.pc.cashdesk.controller.main.EatInTableOrderController;
import io.ixdenor.pc.cashdesk.controller.main.MainFinanceController;
import io.ixdenor.pc.cashdesk.controller.main.MultiShiftEatInController;
import io.ixdenor.pc.cashdesk.controller.main.MultiShiftOffDutyController;
import io.ixdenor.pc.cashdesk.controller.main.child.FinanceBusinesePrintController;
import io.ixdenor.pc.cashdesk.controller.main.child.MainSumarryController;
import io.ixdenor.pc.cashdesk.controller.main.child.MoreBusinessRecordController;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchTableData;
import io.ixdenor.pc.cashdesk.model.table.WorkDutyTimeData;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.List;
import java.util.stream.Collectors;

import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.ToggleButton;
import javafx.scene.input.ScrollEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import stubs.cloud.CloudServer;
import stubs.printer.NetworkPrinter;

/**
 * A multi-shift shop's handover screens: the handover pane with its worker grid, the rankings and the
 * business print reached from it, the finance module's more-business page, the reminder of a duty open for over a
 * day at login, and the whole-shop handover. One program run.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MultiShiftPanesTest {
    private static CloudServer cloud;
    private static NetworkPrinter printer;
    private static File jobs;
    private static CateDatabaseManager db;

    @BeforeClass
    public static void onAMultiShiftDuty() throws Exception {
        reset();
        cloud = startCloud();
        // the shop's back office runs it with several cash desks on one duty
        JSONObject setting = cloud.getData().find("subbranch_setting", 1);
        setting.put("isMultiShift", 1);
        cloud.change("subbranch_setting", setting);
        jobs = Files.createTempDirectory("printer-jobs").toFile();
        printer = new NetworkPrinter(jobs);
        printer.start(9100);
        startBehindSkinCheck();
        toRegistrationCode();
        enterCode(CODE);
        waitForRoot(LoginController.class);
        login("admin", "123456");
        // After login an information dialog must be confirmed before the main pane can be used; g
        // does the same after f's handover.
        click(waitForDialog(ShowInfoOnlyConfirmController.class).getRoot(), "好的");
        db = CateAppManager.getInstance().getCateTableManager();
    }

    @AfterClass
    public static void stop() throws Exception {
        printer.stop();
        cloud.stop();
    }

    @Test
    public void a_theHandoverPaneListsTheDutysRecordsUnderItsHeaders() throws Exception {
        Parent pane = openHandover();
        List<String> grid = texts(pane, "#gdWorkerSumarry");
        // The grid holds 14 labels: seven headers at indexes 0 to 6, then one record row at 7 to
        // 13, so index 9 is the record's third column.
        assertEquals(14, grid.size());
        assertEquals("员工", grid.get(0));
        assertEquals("详情", grid.get(6));
        assertEquals("店长", grid.get(7));
        assertEquals("还没下班", grid.get(9));
    }

    @Test
    public void b_theSalesRankingOpensUnderItsHeaders() throws Exception {
        click(openHandover(), "商品销售汇总");
        Parent ranking = paneOf(MainSumarryController.class);
        // Only the first four labels are checked, which are the headers; any rows below them are
        // ignored.
        assertEquals(List.of("排名", "商品名称", "商品销量", "销售金额"), texts(ranking, "#gdInfo").subList(0, 4));
        click(ranking, "返回");
    }

    @Test
    public void c_theBusinessPrintShowsEachPayTypeOfTheDutyAndPrintsIt() throws Exception {
        click(openHandover(), "打印营业");
        Parent print = paneOf(FinanceBusinesePrintController.class);
        List<String> eat = texts(print, "#gdEat");
        assertEquals(21, eat.size()); // seven pay types by name, count and amount, each over its line
        assertEquals("现金", eat.get(0));
        assertEquals("0条", eat.get(1));
        // the duty's other pay types are added from row 7 on, under the seven and above the sums
        assertTrue(onFx(() -> ((Pane) print.lookup("#gdEat")).getChildren().stream().allMatch(n -> GridPane.getRowIndex(n) < 7)));
        // Read through onFx because text() touches the node directly.
        assertEquals("优惠：0.00(优惠券:0.00)", onFx(() -> text(print, "#lbCouponEat")));
        click(print, "打印堂食");
        // printed() rereads every saved job, so this passes once any job so far holds the eat-in
        // text.
        waitFor("the eat-in business slip", () -> printed().contains("堂食"));
        click(print, "返回");
    }

    @Test
    public void d_theFinanceModulesMoreBusinessPageSumsTheDay() throws Exception {
        click(mainRoot(), "财务");
        click(paneOf(MainFinanceController.class), "更多营业");
        Parent more = paneOf(MoreBusinessRecordController.class);
        // The grid must hold exactly these three labels and nothing else.
        assertEquals(List.of("支付方式", "充值收入", "挂账还款"), texts(more, "#gdOtherSumarry"));
        assertEquals("0.00元", onFx(() -> text(more, "#labelAllIncome")));
    }

    @Test
    public void e_aDutyOpenForOverADayIsOfferedForHandoverAtLogin() throws Exception {
        WorkDutyTimeData duty = db.getWorkDutyTimeTable().findServerLastData();
        // 25 × 60 × 60 × 1000 = 90,000,000 ms before now, which puts the duty's start over a day
        // back.
        duty.setStartTime(new Timestamp(System.currentTimeMillis() - 25 * 60 * 60 * 1000L));
        db.getWorkDutyTimeTable().update(duty);
        fx(() -> {
            // Logout runs on the JavaFX thread, since it replaces the screen.
            CateAppManager.getInstance().logout();
            return null;
        });
        waitForRoot(LoginController.class);
        login("admin", "123456");
        // The confirm dialog at login is the offer to hand over the old duty; accepting it must
        // lead to the handover pane.
        click(waitForDialog(ConfirmController.class).getRoot(), "确定");
        waitFor("the handover pane", () -> paneOfNow(MultiShiftOffDutyController.class) != null);
    }

    @Test
    public void f_theWholeShopHandoverClosesTheDutyAndItsRecords() throws Exception {
        // The duty is read before the handover, so that its id and main work record id are known
        // afterwards.
        WorkDutyTimeData duty = db.getWorkDutyTimeTable().findServerLastData();
        Parent pane = openHandover();
        click(pane, "交班");
        click(waitForDialog(ShowAndConfirmInfoController.class).getRoot(), "马上交班");
        waitForRoot(LoginController.class);
        assertEquals(1, db.getWorkDutyTimeTable().findDataById(duty.getId()).getHandoverUserId());
        assertEquals(2, db.getWorkRecordTable().findDataById(duty.getMainWorkRecordId()).getHandoverStatus());
        // the handover slip holds a line for each module under the pay types
        waitFor("the handover slip", () -> printed().contains("交班单"));
        // Runs of spaces are collapsed to one, so the slip's column padding does not affect the
        // match.
        assertTrue(printed(), printed().replaceAll(" +", " ").contains("堂食 0 0.00 0.00"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void g_anOrderTakenShowsInTheEatInListAndAmongItsTablesOrders() throws Exception {
        // f's handover ended at the login screen, so this test logs in again.
        login("admin", "123456");
        click(waitForDialog(ShowInfoOnlyConfirmController.class).getRoot(), "好的");
        click(fx(() -> (Parent) mainRoot().lookup("#moduleEatin")), "堂食");
        Parent list = paneOf(MultiShiftEatInController.class);
        // Waits until the list has loaded with zero orders, so the pushed order is the only one.
        waitFor("the day's orders loaded", () -> "订单数量：0 条".equals(onFx(() -> text(list, "#lbOrderCount"))));
        // a customer orders at A01 from the phone while the list shows; the cloud pushes the order
        long id = cloud.placeOrder(JSON.parseObject("{moduleKey:'eatIn',tableId:1,peopleCount:2,items:[{productId:3,count:1}]}"))
                .getLongValue("id");
        waitFor("the order in the list", () -> onFx(() -> cells(list, "#flowOrderModel").stream()
                .anyMatch(cell -> ((OrderInfoData) data(cell)).getId() == id)));
        // Switches to table mode and opens table 1's order list.
        click(list, "餐位模式");
        clickCell(list, "#flowTableModel", (SubbranchTableData table) -> table.getId() == 1);
        click(list, "更多餐位订单");
        waitForRoot(EatInTableOrderController.class);
        ListView<OrderInfoData> orders = fx(() -> (ListView<OrderInfoData>) mainRoot().lookup("#lvTableOrder"));
        // Table 1 must list exactly the pushed order.
        assertEquals(List.of(id), onFx(() -> orders.getItems().stream().map(OrderInfoData::getId).collect(Collectors.toList())));
    }

    @Test
    public void h_scrollingDownTheEatInOrdersKeepsThePageShown() throws Exception {
        // the day holds more eat-in orders than one page shows at any screen size (44 at most)
        for (int i = 0; i < 50; i++) {
            OrderInfoData order = new OrderInfoData();
            order.setModuleKey("eatIn");
            db.getOrderInfoTable().justAdd(order);
        }
        click(mainRoot(), "返回");
        waitFor("the module bar", () -> onFx(() -> mainRoot().lookup("#moduleEatin")) != null);
        click(fx(() -> (Parent) mainRoot().lookup("#moduleEatin")), "堂食");
        Parent list = paneOf(MultiShiftEatInController.class);
        // Order mode is selected only if it is not already selected.
        if (!onFx(() -> ((ToggleButton) list.lookup("#tgbOrder")).isSelected())) {
            click(list, "订单模式");
        }
        waitFor("a second page", () -> onFx(() -> list.lookup("#btnNext").isVisible()));
        Thread.sleep(2000);
        click(list, "下一页");
        // Saves the second page's order ids, to compare them after the scroll.
        List<Long> second = onFx(() -> cells(list, "#flowOrderModel").stream().map(c -> ((OrderInfoData) data(c)).getId())
                .collect(Collectors.toList()));
        fx(() -> {
            // A vertical scroll of -40 on #scDetail, with no text units; after it, the list must
            // still hold the same ids in the same order.
            Event.fireEvent(list.lookup("#scDetail"), new ScrollEvent(ScrollEvent.SCROLL, 0, 0, 0, 0, false, false, false, false,
                    false, false, 0, -40, 0, -40, ScrollEvent.HorizontalTextScrollUnits.NONE, 0,
                    ScrollEvent.VerticalTextScrollUnits.NONE, 0, 0, null));
            return null;
        });
        Thread.sleep(2000);
        assertEquals(second, onFx(() -> cells(list, "#flowOrderModel").stream().map(c -> ((OrderInfoData) data(c)).getId())
                .collect(Collectors.toList())));
    }

    /** The handover module's pane, opened from the module bar. */
    private static Parent openHandover() throws Exception {
        // An open handover pane is reused instead of pressing the module again.
        if (paneOfNow(MultiShiftOffDutyController.class) == null) {
            click(fx(() -> (Parent) mainRoot().lookup("#moduleOffDuty")), "交班");
        }
        return paneOf(MultiShiftOffDutyController.class);
    }

    /** The root of the pane the controller of the class runs, once it shows. */
    private static Parent paneOf(Class<? extends MXController> type) throws Exception {
        waitFor(type.getSimpleName(), () -> paneOfNow(type) != null);
        return paneOfNow(type);
    }

    private static Parent paneOfNow(Class<? extends MXController> type) {
        // lookupAll("*") visits the root and every node under it; the first visible node whose
        // user data is an instance of the type wins, or null if none is found.
        return onFx(() -> (Parent) mainRoot().lookupAll("*").stream()
                .filter(n -> type.isInstance(n.getUserData()) && shownNow(n)).findFirst().orElse(null));
    }

    /**
     * Unlike shown(), this does not require the node to be in a scene.
     */
    private static boolean shownNow(Node node) {
        for (Node n = node; n != null; n = n.getParent()) {
            if (!n.isVisible()) {
                return false;
            }
        }
        return true;
    }

    /** The texts of the grid's labels, in their order among its children. */
    private static List<String> texts(Parent root, String grid) {
        // Children that are not Labels are skipped, so the expected sizes count labels only.
        return onFx(() -> ((Pane) root.lookup(grid)).getChildren().stream().filter(n -> n instanceof Label)
                .map(n -> ((Label) n).getText()).collect(Collectors.toList()));
    }

    /** All the printer stand-in kept, as GBK text. */
    private static String printed() {
        StringBuilder text = new StringBuilder();
        File[] files = jobs.listFiles();
        // A null listing yields empty text, and every call rereads all jobs, including earlier
        // tests' jobs.
        for (int i = 0; files != null && i < files.length; i++) {
            try {
                text.append(new String(Files.readAllBytes(files[i].toPath()), Charset.forName("GBK")));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        return text.toString();
    }
}
