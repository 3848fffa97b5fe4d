/*
 * Drives the cashdesk's eat-in screens through a cashier's checkouts, discounts, returns and
 * reprints, and checks each outcome in the local tables and on the network printer. The tests
 * share one program run, one cloud server, one printer and the database handle taken after login.
 * NAME_ASCENDING order matters because the last test reprints the order the first one paid at
 * table A01. Each test opens its own empty table through orderAtTable and ends back on the main
 * pane. Steps beyond the cashier's rights are granted through authorize with the admin's password,
 * and the grants are read back from the authorization records.
 */
package io.ixdenor.pc.cashdesk;

import static io.ixdenor.pc.cashdesk.CashdeskRun.*;
import static io.ixdenor.pc.cashdesk.Screens.*;
import static org.junit.Assert.*;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drasatro.frame.utils.MXUtilsResources;

import io.ixdenor.pc.cashdesk.controller.MainPaneController;
import io.ixdenor.pc.cashdesk.controller.checkout.CheckoutController;
import io.ixdenor.pc.cashdesk.controller.dialog.CheckoutDiscountCouponController;
import io.ixdenor.pc.cashdesk.controller.dialog.ChoosePrinterDeviceCancelController;
import io.ixdenor.pc.cashdesk.controller.dialog.CountController;
import io.ixdenor.pc.cashdesk.controller.dialog.MemberPayController;
import io.ixdenor.pc.cashdesk.controller.dialog.OnlinePayStatusController;
import io.ixdenor.pc.cashdesk.controller.dialog.PermissionVerificationController;
import io.ixdenor.pc.cashdesk.controller.dialog.ProductReturnController;
import io.ixdenor.pc.cashdesk.controller.dialog.ScanCodeMemberPayController;
import io.ixdenor.pc.cashdesk.controller.dialog.ScanCodePayController;
import io.ixdenor.pc.cashdesk.controller.dialog.system.ConfirmController;
import io.ixdenor.pc.cashdesk.controller.dialog.system.ErrorController;
import io.ixdenor.pc.cashdesk.controller.main.child.EatinFirstSearchController;
import io.ixdenor.pc.cashdesk.controller.main.child.OrderInfoController;
import io.ixdenor.pc.cashdesk.controller.order.OrderPaneController;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.cashdesk.model.table.PayModelData;
import io.ixdenor.pc.cashdesk.model.table.StaffAuthorizationRecordsData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchTableData;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javafx.event.Event;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import stubs.cloud.CloudServer;
import stubs.printer.NetworkPrinter;

/**
 * Checkout and orders through their screens (jobs P1, P2, P8, P13, R1, R2), on the eat-in tables,
 * with the cashier on a shift and the manager at hand for what the cashier may not do. One program run.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CheckoutOrdersTest {
    /**
     * Started once for the class; the lost-card test adds a member row to its data through change.
     */
    private static CloudServer cloud;
    /**
     * Receives the print jobs that printed searches for the expected words.
     */
    private static NetworkPrinter printer;
    /**
     * Taken only after toMainPane has logged in, and used by the assertions to read stored orders,
     * trades, order lines and authorization records.
     */
    private static CateDatabaseManager db;

    @BeforeClass
    public static void cashierOnAShift() throws Exception {
        // The cloud and printer start before the program does, and the cashier logs in last, so
        // every test acts with the cashier's permissions.
        reset();
        cloud = startCloud();
        printer = startPrinter();
        startBehindSkinCheck();
        toMainPane("cashier", "888888");
        db = CateAppManager.getInstance().getCateTableManager();
    }

    @AfterClass
    public static void stopServers() throws Exception {
        // Stops the servers in the reverse of the order they were started.
        printer.stop();
        cloud.stop();
    }

    @Test
    public void a_cashRefusesAShortPaymentAndGivesChange() throws Exception {
        // The bill for this order is 40: receiving 50 later yields 10 change and 40 income.
        OrderInfoData order = orderAtTable("A01", "2", "P001", "P006");
        // 30 is below the 40 owed, so checkout is refused with the receivable-amount toast and no
        // trade is linked to the order, which leaves its tradeId at 0.
        type(mainRoot(), "30");
        clickId(mainRoot(), "#btnCheckout");
        waitForToast(MXUtilsResources.getDefaultResourceBundle().getString("dialog_input_amount_receivable_error"));
        assertEquals(0, db.getOrderInfoTable().findDataById(order.getId()).getTradeId());
        // Two deletes clear the two digits of 30 before 50 is typed.
        clickId(mainRoot(), "#btnDel");
        clickId(mainRoot(), "#btnDel");
        type(mainRoot(), "50");
        Thread.sleep(3000); // the checkout button takes one click in three seconds
        clickId(mainRoot(), "#btnCheckout");
        waitForRoot(MainPaneController.class);
        // The trade is reached through the tradeId that checkout wrote onto the order.
        OrderTradeData trade = db.getOrderTradeTable().findDataById(db.getOrderInfoTable().findDataById(order.getId()).getTradeId());
        // Worked check: 50 received minus 40 income is the 10 change.
        assertEquals(3, trade.getPayStatus());
        assertEquals("cash", trade.getPayTypeList());
        assertAmount("50", trade.getReceiveAmount());
        assertAmount("10", trade.getChangeAmount());
        assertAmount("40", trade.getIncomeAmount());
        // The checkout slip must reach the printer naming the table and the cash pay type.
        printed("结账单", "A01", "现金");
    }

    @Test
    public void b_aScanPayIsAnsweredUnpaidAndLeavesTheOrderOpen() throws Exception {
        OrderInfoData order = orderAtTable("A02", "1", "P001");
        // The pay type is chosen by the name on its PayModelData cell.
        clickCell(mainRoot(), "#flowPanePayment", (PayModelData p) -> p.getPayName().equals("微信"));
        clickId(mainRoot(), "#btnCheckout");
        scan(waitForDialog(ScanCodePayController.class), "134567890123456789");
        OnlinePayStatusController status = waitForDialog(OnlinePayStatusController.class);
        // The status line first shows the in-progress text; the wait lasts until it shows the
        // outcome, which must be the unpaid message.
        waitForText(status.getRoot(), "#dialogBottom", t -> !"正在支付中...".equals(t));
        assertEquals("支付未完成：在线支付服务未收到付款", text(status.getRoot(), "#dialogBottom"));
        // The order keeps pay status 1 because the scan pay was not taken.
        assertEquals(1, db.getOrderInfoTable().findDataById(order.getId()).getPayStatus());
        clickId(status.getRoot(), "#btnCancel");
        // Leaving the checkout returns to the main pane with the order still open.
        mouseClick(node(mainRoot(), "#hboxClose"));
        waitForRoot(MainPaneController.class);
    }

    @Test
    public void c_aCouponAboveTheBillLeavesNothingToPayAndNothingToRefund() throws Exception {
        // A single product whose price is below the 10 coupon.
        orderAtTable("A05", "1", "P006");
        click(mainRoot(), "优惠券");
        CheckoutDiscountCouponController coupon = waitForDialog(CheckoutDiscountCouponController.class);
        enter(coupon.getRoot(), "#lfCoupon", "10");
        click(coupon.getRoot(), "确定");
        // The confirm asks whether to apply for authorization, and the admin grants it.
        click(waitForDialog(ConfirmController.class).getRoot(), "确定");
        authorize("admin", "123456");
        waitForText(mainRoot(), "#labelCouponAmount", "￥10.00"::equals);
        // The payable amount is asserted as 0.00 rather than negative, and the change as 0.00, so
        // the part of the coupon beyond the bill is not paid back.
        assertEquals("应付金额：0.00", text(mainRoot(), "#labelPayableAmount"));
        assertEquals("找零：￥0.00", text(mainRoot(), "#lableChange"));
        mouseClick(node(mainRoot(), "#hboxClose"));
        waitForRoot(MainPaneController.class);
    }

    @Test
    public void c_anOrderDiscountAndARoundOffBeyondTheCashierAreGrantedByTheManager() throws Exception {
        OrderInfoData order = orderAtTable("A03", "2", "P001");
        click(mainRoot(), "优惠券");
        CheckoutDiscountCouponController discount = waitForDialog(CheckoutDiscountCouponController.class);
        // Focus goes to the text field inside the discount field, on the FX thread, so the keys
        // typed next land there.
        fx(() -> {
            discount.getRoot().lookup("#lfDiscount").lookup(".text-field").requestFocus();
            return null;
        });
        // 80 is stored as the 0.8 order discount checked below.
        type(discount.getRoot(), "80");
        click(discount.getRoot(), "确定");
        ConfirmController ask = waitForDialog(ConfirmController.class);
        assertEquals("您权限不足，是否申请授权？", text(ask.getRoot(), "#message"));
        click(ask.getRoot(), "确定");
        // A wrong password comes first: the error dialog opens over the permission dialog, which
        // stays open for a second try.
        authorize("admin", "111111");
        PermissionVerificationController permission = waitForDialog(PermissionVerificationController.class);
        ErrorController wrong = waitForDialog(ErrorController.class);
        assertEquals("密码错误", text(wrong.getRoot(), "#message"));
        click(wrong.getRoot(), "确定");
        // Six deletes clear the six digits of the wrong password.
        for (int i = 0; i < 6; i++) {
            click(permission.getRoot(), "删除");
        }
        type(permission.getRoot(), "123456");
        click(permission.getRoot(), "确定");
        // 30.40 is 0.8 of 38.00.
        waitForText(mainRoot(), "#labelPayableAmount", "应付金额：30.40"::equals);
        // The cashier has no round-off right, so a toast is shown and the admin authorizes; the
        // round-off takes 30.40 to 30.00, storing 0.40 as the zero amount.
        clickId(mainRoot(), "#buttonMoling");
        waitForToast("没有抹零权限");
        authorize("admin", "123456");
        waitForText(mainRoot(), "#labelPayableAmount", "应付金额：30.00"::equals);
        clickId(mainRoot(), "#btnFull");
        clickId(mainRoot(), "#btnCheckout");
        waitForRoot(MainPaneController.class);
        OrderTradeData trade = db.getOrderTradeTable().findDataById(db.getOrderInfoTable().findDataById(order.getId()).getTradeId());
        assertEquals(0, new BigDecimal("0.8").compareTo(trade.getOrderDiscount()));
        assertAmount("0.40", trade.getOrderZeroAmount());
        assertAmount("30", trade.getIncomeAmount());
        // Keeps this order's records whose authorizer id is 1 and operator id is 2; the assertion
        // expects the discount key before the round-off key, the order in which they were granted.
        List<String> granted = db.getStaffAuthorizationRecordsTable().getAllDataList().stream()
                .filter(r -> r.getOrderId() == order.getId() && r.getAuthorizationUserId() == 1 && r.getOperationUserId() == 2)
                .map(StaffAuthorizationRecordsData::getPermissionKey).collect(Collectors.toList());
        assertEquals(Arrays.asList("order_discount_coupon", "eat_order_zero"), granted);
    }

    @Test
    public void d_aDishIsReturnedOnTheManagersWordAtMostWhatWasOrdered() throws Exception {
        // Three guests, with one rice among the lines.
        OrderInfoData order = orderAtTable("A04", "3", "P002", "P006");
        click(mainRoot(), "退菜");
        // The cashier lacks the return right, so the toast comes first and the return dialog opens
        // only after the admin authorizes.
        waitForToast("您没有退菜权限！");
        authorize("admin", "123456");
        ProductReturnController back = waitForDialog(ProductReturnController.class);
        fx(() -> {
            // The rice line is selected in the dialog's list on the FX thread.
            ListView<OrderDetailData> lines = (ListView<OrderDetailData>) back.getRoot().lookup("#lvProdut");
            lines.getItems().stream().filter(l -> l.getProductName().equals("米饭")).forEach(lines.getSelectionModel()::select);
            return null;
        });
        // Typing 2 exceeds the one rice ordered, so a toast names 1 as the maximum, and confirming
        // returns one.
        type(back.getRoot(), "2");
        waitForToast("最多可退数量1个!");
        click(back.getRoot(), "确定");
        // The returned tab counts one and the total drops to 32.00.
        waitForText(mainRoot(), "#tbCanceledProduct", "已退单(1)"::equals);
        assertEquals("￥32.00", text(mainRoot(), "#labelAllAmount"));
        OrderDetailData rice = db.getOrderDetailTable().findDataListByOrderId(order.getId())
                .stream().filter(l -> l.getProductName().equals("米饭")).findFirst().get();
        assertEquals(1, rice.getCancelCount());
        mouseClick(node(mainRoot(), "#hboxClose"));
        waitForRoot(MainPaneController.class);
    }

    @Test
    public void d_bALostCardScannedForTheWalletIsNotKeptAsThePayer() throws Exception {
        // Copies member 1's cloud row under a new id, card number and phone, with card status 3.
        JSONObject lost = JSON.parseObject(cloud.getData().find("member_info", 1).toJSONString());
        lost.put("id", cloud.getData().newId());
        lost.put("number", "20001");
        lost.put("phone", "13800138009");
        lost.put("cardStatus", 3);
        cloud.change("member_info", lost);
        orderAtTable("A06", "1", "P001");
        clickCell(mainRoot(), "#flowPanePayment", (PayModelData p) -> p.getPayName().equals("会员钱包"));
        ScanCodeMemberPayController scanned = waitForDialog(ScanCodeMemberPayController.class);
        // Scanning the new card number shows the lost-card toast, and the scan dialog then closes.
        scan(scanned, "20001");
        waitForToast("该会员卡已被挂失，如果拾获，请您归还");
        waitFor("the scan refused", () -> !scanned.isShowing());
        // Had the lost card's member been kept as the payer, a second tap on the wallet would open
        // MemberPayController; the test expects the scan dialog again.
        clickCell(mainRoot(), "#flowPanePayment", (PayModelData p) -> p.getPayName().equals("会员钱包"));
        waitFor("the wallet's dialog", () -> top() instanceof ScanCodeMemberPayController || top() instanceof MemberPayController);
        assertTrue("the lost card's member is still the payer", top() instanceof ScanCodeMemberPayController);
        close(top());
        mouseClick(node(mainRoot(), "#hboxClose"));
        waitForRoot(MainPaneController.class);
    }

    @Test
    public void e_thePaidOrderIsReprintedToTheChosenPrinter() throws Exception {
        // Relies on the order paid at A01 by the first test.
        click(mainRoot(), "搜索");
        waitForRoot(EatinFirstSearchController.class);
        clickCell(mainRoot(), "#flowContent", (OrderInfoData o) -> o.getTableName().equals("A01"));
        waitForRoot(OrderInfoController.class);
        clickId(mainRoot(), "#btnRePrint");
        ChoosePrinterDeviceCancelController choose = waitForDialog(ChoosePrinterDeviceCancelController.class);
        // Confirming with no printer chosen is refused with a toast.
        click(choose.getRoot(), "确定");
        waitForToast("请选择打印机！");
        click(choose.getRoot(), "前台打印机");
        click(choose.getRoot(), "确定");
        // The full order slip must list the table and both of its dishes.
        printed("总单", "A01", "宫保鸡丁", "米饭");
    }

    /**
     * Opens the empty table with the guest count on its keypad, scans the products' codes into the order pane's
     * search, submits them and goes on to the checkout; returns the table's order.
     */
    private static OrderInfoData orderAtTable(String table, String people, String... codes) throws Exception {
        // The table cell is chosen by name; the guest-count dialog expected next opens only for an
        // empty table.
        clickCell(mainRoot(), "#flowTable", (SubbranchTableData t) -> t.getTableName().equals(table));
        CountController count = waitForDialog(CountController.class);
        type(count.getRoot(), people);
        click(count.getRoot(), "确定");
        waitForRoot(OrderPaneController.class);
        TextField search = node(mainRoot(), "#tfSearch");
        for (String code : codes) {
            // Each code is typed key by key and submitted with Enter, fired on the FX thread like
            // a scanner's input.
            fx(() -> {
                for (char c : code.toCharArray()) {
                    Event.fireEvent(search, new KeyEvent(KeyEvent.KEY_TYPED, String.valueOf(c), "", KeyCode.UNDEFINED,
                            false, false, false, false));
                }
                Event.fireEvent(search, new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ENTER, false, false, false, false));
                return null;
            });
        }
        ListView<?> lines = node(mainRoot(), "#lvOrderInfo");
        // Each code is expected to add one line, so the wait lasts until the line count equals the
        // number of codes.
        waitFor("the ordered lines", () -> lines.getItems().size() == codes.length);
        // The first click submits the lines; the button is then relabelled for cashiering and the
        // ordered tab shows the count.
        clickId(mainRoot(), "#btnCommit");
        waitForText(mainRoot(), "#btnCommit", "收银"::equals);
        assertEquals("已下单(" + codes.length + ")", text(mainRoot(), "#tbOrdered"));
        Thread.sleep(1000); // the button takes one click a second
        // The second click on the same button opens the checkout.
        clickId(mainRoot(), "#btnCommit");
        waitForRoot(CheckoutController.class);
        node(mainRoot(), "#btnCheckout");
        // The order is found through the table row that now carries a nonzero orderId; get throws
        // if no such row exists.
        return db.getOrderInfoTable().findDataById(db.getSubbranchTableTable().getAllDataList().stream()
                .filter(t -> t.getTableName().equals(table) && t.getOrderId() != 0).findFirst().get().getOrderId());
    }
}
