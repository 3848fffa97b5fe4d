/*
 * Tests eat-in table service through the screens, with the program logged in as the cashier. All
 * tests share one run in name order, and each starts from what the previous one left. A01's order,
 * with a discounted line, is paid in cash, searched and reprinted; A02 is paid from a member
 * wallet and then anti-checked-out; A03 goes on credit; A04 is split between wallet and cash; the
 * handover then totals the cash. Helpers drive the screens, and tradeOf and details read a table's
 * trade back from the database, through the manager taken in setup, as values the assertions can
 * compare.
 */
package io.ixdenor.pc.cashdesk;

import static io.ixdenor.pc.cashdesk.CashdeskRun.*;
import static io.ixdenor.pc.cashdesk.Screens.*;
import static org.junit.Assert.*;

import com.drasatro.javafx.manager.MXAppManager;

import io.ixdenor.pc.cashdesk.controller.LoginController;
import io.ixdenor.pc.cashdesk.controller.MainPaneController;
import io.ixdenor.pc.cashdesk.controller.checkout.CheckoutController;
import io.ixdenor.pc.cashdesk.controller.dialog.CheckoutInfoConfirmController;
import io.ixdenor.pc.cashdesk.controller.dialog.CheckoutMemberController;
import io.ixdenor.pc.cashdesk.controller.dialog.CheckoutRepayWarningController;
import io.ixdenor.pc.cashdesk.controller.dialog.CountController;
import io.ixdenor.pc.cashdesk.controller.dialog.FindDebtorController;
import io.ixdenor.pc.cashdesk.controller.dialog.MemberPayController;
import io.ixdenor.pc.cashdesk.controller.dialog.PermissionVerificationController;
import io.ixdenor.pc.cashdesk.controller.main.child.EatinFirstSearchController;
import io.ixdenor.pc.cashdesk.controller.main.child.OrderInfoController;
import io.ixdenor.pc.cashdesk.controller.order.OrderPaneController;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.cashdesk.model.table.StaffAuthorizationRecordsData;
import io.ixdenor.pc.cashdesk.model.table.WorkRecordData;

import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.Parent;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import stubs.cloud.CloudServer;
import stubs.printer.NetworkPrinter;

/**
 * Eat-in at tables (online method 1) on the cashier's shift of float 200: ordering, a manager's line
 * discount, cash, wallet, credit and hybrid checkouts, the order search and detail, anti-checkout and the
 * handover. One program run, its jobs in order; prices and amounts are read where they land.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TableJobsTest {
    private static CloudServer cloud;
    private static NetworkPrinter printer;
    /**
     * The program's table manager, taken once the main pane is up; the assertions read it
     * directly.
     */
    private static CateDatabaseManager db;

    @BeforeClass
    public static void cashierOnShift() throws Exception {
        reset();
        cloud = startCloud();
        printer = startPrinter();
        startBehindSkinCheck();
        toMainPane("cashier", "888888");
        db = CateAppManager.getInstance().getCateTableManager();
    }

    @AfterClass
    public static void stopCloud() throws Exception {
        printer.stop();
        cloud.stop();
    }

    /** The tables of the hall. */
    private static void tables() throws Exception {
        click(mainRoot(), "堂食");
        node(mainRoot(), "#flowTable");
        // Half a second for the hall's tables to render; the hall is recognised by a table
        // labelled A04.
        Thread.sleep(500);
        if (fx(() -> mainRoot().lookupAll("#lbTableName").stream().noneMatch(n -> "A04".equals(((Label) n).getText())))) {
            click(mainRoot(), "大厅"); // after an anti-checkout the tables show the floor of orders to check out again
        }
    }

    /** Orders the product at the table and submits it; the order pane stays. */
    private static void order(String table, String product) throws Exception {
        tables();
        // "2" is the guest count typed when the table opens.
        openTable(table, "2");
        addProduct(product);
        submit();
    }

    /** 下单: the order pane sends the new lines and offers 收银 once they are saved. */
    private static void submit() throws Exception {
        Thread.sleep(1000); // the pane takes one 下单 a second (点击过于频繁)
        click(mainRoot(), "下单");
        // Polls until the commit button reads 收银, which means the submitted lines are saved.
        until(() -> text(mainRoot(), "#btnCommit").equals("收银") ? mainRoot() : null);
    }

    /** From the order pane to the checkout, with the pay type picked. */
    private static Parent checkout(String payType) throws Exception {
        click(mainRoot(), "收银");
        waitForRoot(CheckoutController.class);
        payType(payType);
        return mainRoot();
    }

    private static void payType(String name) throws Exception {
        clickCell(node(mainRoot(), "#flowPanePayment"), name);
    }

    /** The member found by phone on the checkout's member dialog. */
    private static void member(String phone) throws Exception {
        click(mainRoot(), "会员");
        Parent dialog = waitForDialog(CheckoutMemberController.class).getRoot();
        type(dialog, phone);
        click(dialog, "搜索");
        // The search may raise a repay warning; the short sleep gives it time to appear before
        // top() is checked.
        Thread.sleep(300);
        if (top() instanceof CheckoutRepayWarningController) {
            click(top().getRoot(), "确定"); // the checkout still knows the member of its last payment: look them up again
        }
        // The member counts as found once the dialog shows the searched phone.
        until(() -> text(dialog, "#lbPhone").equals(phone) ? dialog : null);
        click(dialog, "关闭");
    }

    private static void payPassword(String password) throws Exception {
        Parent dialog = waitForDialog(MemberPayController.class).getRoot();
        enter(dialog, "#lfInputPassWord", password);
        click(dialog, "确定");
    }

    private static OrderTradeData tradeOf(String table) {
        // Among the table's trades with trade status 1, reduce((a, b) -> b) keeps the last in list
        // order, so a table checked out again yields its newest trade; null if the table has none.
        return db.getOrderTradeTable().getAllDataList().stream().filter(t -> table.equals(t.getTableName()) && t.getTradeStatus() == 1)
                .reduce((a, b) -> b).orElse(null);
    }

    private static String details(OrderTradeData trade) {
        // Each payment line of the trade as "payType amount", sorted so a hybrid payment compares
        // in a fixed order, e.g. "cash 22.00" before "member_wallet 10.00".
        return db.getOrderTradeDetailTable().findDataByTradeId(trade.getId()).stream()
                .map(d -> d.getPayType() + " " + d.getAmount()).sorted().collect(Collectors.joining(", "));
    }

    @Test
    public void a_aManagersLineDiscountIsRecordedWithTheOrder() throws Exception {
        order("A01", "宫保鸡丁");
        addProduct("鱼香肉丝");
        ListView<OrderDetailData> lines = node(mainRoot(), "#lvOrderInfo");
        fx(() -> {
            // Selects only the 鱼香肉丝 line, so the discount applies to it alone.
            lines.getItems().stream().filter(l -> l.getProductName().equals("鱼香肉丝")).forEach(lines.getSelectionModel()::select);
            return null;
        });
        click(mainRoot(), "折扣");
        // The line discount needs a manager's permission; admin authorizes before the percentage
        // dialog opens.
        authorize("admin", "123456");
        Parent discount = waitForDialog(CountController.class).getRoot();
        // 90 percent of the 32.00 price gives the 28.80 that the kitchen ticket must show.
        type(discount, "90");
        click(discount, "确定");
        submit();
        assertTrue(printed("1份(28.80元)").contains("鱼香肉丝"));
        // The first order row is A01's, the first order of this run.
        long orderId = db.getOrderInfoTable().getAllDataList().get(0).getId();
        List<StaffAuthorizationRecordsData> records = db.getStaffAuthorizationRecordsTable().getAllDataList();
        // Exactly one authorization record, for the product discount and tied to that order; the
        // two ids are its authorizing and operating users.
        assertEquals(1, records.size());
        assertEquals("eat_product_discount", records.get(0).getPermissionKey());
        assertEquals(orderId, records.get(0).getOrderId());
        assertEquals(1, records.get(0).getAuthorizationUserId());
        assertEquals(2, records.get(0).getOperationUserId());
    }

    @Test
    public void b_aCashCheckoutTakesTheOrdersPricesAndPrintsThem() throws Exception {
        Parent pane = checkout("现金");
        // 100 tendered against 38.00 + 28.80 = 66.80 leaves 33.20 in change.
        type(pane, "100");
        click(pane, "结账");
        waitForRoot(MainPaneController.class);
        OrderTradeData trade = tradeOf("A01");
        assertAmount("66.80", trade.getIncomeAmount());
        assertAmount("33.20", trade.getChangeAmount());
        String receipt = printed("结账单");
        assertTrue(receipt, receipt.matches("(?s).*宫保鸡丁.*38\\.00.*鱼香肉丝.*28\\.80.*合计: +66\\.80.*"));
    }

    @Test
    public void c_theSearchedOrdersDetailShowsItsDearestAndCheapestProductAndReprints() throws Exception {
        tables();
        click(mainRoot(), "搜索");
        waitForRoot(EatinFirstSearchController.class);
        clickCell(mainRoot(), "NO.0000001");
        waitForRoot(OrderInfoController.class);
        assertEquals("最贵商品：宫保鸡丁 ￥38.00", text(mainRoot(), "#lbMostProduct"));
        assertEquals("最便宜商品：鱼香肉丝 ￥28.80", text(mainRoot(), "#lbLeastProduct"));
        click(mainRoot(), "打印结账订单");
        String again = printed("结账单");
        assertTrue(again, again.matches("(?s).*宫保鸡丁.*38\\.00.*鱼香肉丝.*28\\.80.*"));
        // Closes screens one at a time until the main pane is the root again, however many the
        // search left open.
        while (!(MXAppManager.getRootController() instanceof MainPaneController)) {
            close(mainRoot()); // the order detail, then the search
            Thread.sleep(500);
        }
    }

    @Test
    public void d_aWalletPaymentIsTheTradesIncome() throws Exception {
        order("A02", "鱼香肉丝");
        // Cash is picked first; after the member lookup the pay type switches to the wallet, which
        // pays the 32.00 in full once the pay password is entered.
        checkout("现金");
        member("13800138001");
        payType("会员钱包");
        payPassword("666666");
        waitForRoot(MainPaneController.class);
        OrderTradeData trade = tradeOf("A02");
        assertEquals("member_wallet 32.00", details(trade));
        assertAmount("32", trade.getIncomeAmount());
    }

    @Test
    public void e_anAntiCheckoutCountsTheWalletPaymentAsPaid() throws Exception {
        tables();
        click(mainRoot(), "搜索");
        waitForRoot(EatinFirstSearchController.class);
        clickCell(mainRoot(), "NO.0000002");
        waitForRoot(OrderInfoController.class);
        click(mainRoot(), "反结账");
        authorize("admin", "123456");
        // The anti-checkout keeps the wallet payment, so the reopened bill has 0.00 left to pay,
        // and 结账 needs only the confirm dialog.
        click(waitForDialog(CheckoutRepayWarningController.class).getRoot(), "确定");
        waitForRoot(MainPaneController.class);
        clickCell(mainRoot(), "A02");
        waitForRoot(OrderPaneController.class);
        click(mainRoot(), "收银");
        waitForRoot(CheckoutController.class);
        assertEquals("应付金额：0.00", text(mainRoot(), "#labelPayableAmount"));
        click(mainRoot(), "结账");
        clickId(waitForDialog(CheckoutInfoConfirmController.class).getRoot(), "#buttonSure");
        waitForRoot(MainPaneController.class);
    }

    @Test
    public void f_aCreditCheckoutIsTheTradesIncome() throws Exception {
        order("A03", "麻婆豆腐");
        checkout("挂账");
        // The credit pay type may ask for a manager's permission first; the test authorizes only
        // if that dialog is on top.
        if (top() instanceof PermissionVerificationController) {
            authorize("admin", "123456");
        }
        Parent debtors = waitForDialog(FindDebtorController.class).getRoot();
        fx(() -> {
            ((CheckBox) debtors.lookup("#cbType")).fire();
            return null;
        });
        enter(debtors, "#lfName", "赵六");
        enter(debtors, "#lfPhone", "13700001234");
        click(debtors, "保存");
        select(debtors, "#lvDebtor", 0);
        click(debtors, "确定");
        waitForRoot(MainPaneController.class);
        OrderTradeData trade = tradeOf("A03");
        // The whole 22.00 bill lands as one credit payment line and as the trade's income.
        assertEquals("credit 22.00", details(trade));
        assertAmount("22", trade.getIncomeAmount());
    }

    @Test
    public void g_aHybridPaymentTakesTheWalletPartThenCash() throws Exception {
        order("A04", "鱼香肉丝");
        checkout("现金");
        member("13800138001");
        click(mainRoot(), "混合支付");
        payType("会员钱包");
        // Of the 32.00 bill, 10 is paid from the wallet; the screen then shows 22.00 still due,
        // which is paid in cash.
        type(mainRoot(), "10");
        click(mainRoot(), "支付");
        payPassword("666666");
        until(() -> text(mainRoot(), "#lbNeedPay").endsWith("：22.00") ? mainRoot() : null);
        payType("现金");
        type(mainRoot(), "22");
        click(mainRoot(), "结账");
        waitForRoot(MainPaneController.class);
        OrderTradeData trade = tradeOf("A04");
        assertEquals("cash 22.00, member_wallet 10.00", details(trade));
        assertAmount("32", trade.getIncomeAmount());
    }

    @Test
    public void h_theHandoverAsksForTheFloatAndTheCashTakenAndPrintsItsSlips() throws Exception {
        click(mainRoot(), "交班");
        // Polls until the handover pane exists and its total reads 288.80: the 200 float plus
        // 88.80 cash, which is A01's 66.80 and A04's 22.00 cash part.
        Parent handover = until(() -> {
            Parent pane = node(mainRoot(), "#offdutyInfoPane");
            return pane != null && text(pane, "#labelTotalReserveAcount").equals("288.80元") ? pane : null;
        });
        String cash = fx(() -> handover.lookup("#gdCash").lookupAll(".label").stream().map(n -> ((Label) n).getText())
                .collect(Collectors.joining(" ")));
        assertTrue(cash, cash.contains("堂食应收现金 88.80元") && cash.contains("备用金 200.00元"));
        click(mainRoot(), "确认交班");
        String slip = printed("交班单", "营业额");
        // The slip counts three cash payments totalling 88.80 and 288.80 cash to hand in; it must
        // contain 预订 and not the text appoint.
        assertTrue(slip, slip.matches("(?s).*现金 +3 +88\\.80.*应交现金: +288\\.80.*"));
        assertTrue(slip, slip.contains("预订") && !slip.contains("appoint"));
        printed("营业统计");
        // Confirming the handover returns to the login, and the stored shift then carries the same
        // figures.
        waitForRoot(LoginController.class);
        WorkRecordData shift = db.getWorkRecordTable().findServerPadLastData();
        assertAmount("288.80", shift.getHandInAmount());
        assertAmount("88.80", shift.getEatInCashAmount());
    }

    private static <T> T until(java.util.concurrent.Callable<T> value) throws Exception {
        // Calls value every 100 ms for up to 30 seconds until it returns non-null. The first call
        // comes before any sleep, so a ready value returns at once; a timeout fails with "timed
        // out", and an exception from value propagates at once.
        long end = System.currentTimeMillis() + 30_000;
        T result = value.call();
        while (result == null && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            result = value.call();
        }
        assertNotNull("timed out", result);
        return result;
    }
}
