/*
 * Drives one cashdesk run whose eat-in is switched to the fast-food counter, with JUnit tests that
 * run in name order and click through the real screens, then check the local tables, the stub
 * cloud's rows and the stub printer's slips. The class setup starts the stub cloud and changes the
 * shop setting there, saves the user config, and only then starts the program and waits for the
 * counter screen. Later tests depend on earlier ones: order ids pass between tests through static
 * fields, and several tests start on the screen the previous one left.
 */
package io.ixdenor.pc.cashdesk;

import static io.ixdenor.pc.cashdesk.CashdeskRun.*;
import static io.ixdenor.pc.cashdesk.Screens.*;
import static org.junit.Assert.*;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.core.MXController;

import io.ixdenor.pc.cashdesk.controller.dialog.CheckoutDiscountCouponController;
import io.ixdenor.pc.cashdesk.controller.dialog.CheckoutInfoConfirmController;
import io.ixdenor.pc.cashdesk.controller.dialog.CheckoutRepayWarningController;
import io.ixdenor.pc.cashdesk.controller.dialog.InputTakeoutInfoDialog;
import io.ixdenor.pc.cashdesk.controller.dialog.ProductDiscountDialogController;
import io.ixdenor.pc.cashdesk.controller.dialog.ProductReturnController;
import io.ixdenor.pc.cashdesk.controller.dialog.ScanCodeFindCardController;
import io.ixdenor.pc.cashdesk.controller.dialog.ShowUntreatedTakeoutController;
import io.ixdenor.pc.cashdesk.controller.dialog.ShowUntreatedTakeselfController;
import io.ixdenor.pc.cashdesk.controller.dialog.TakeselfDelayTakeMealsController;
import io.ixdenor.pc.cashdesk.controller.dialog.TakeselfFoundTheOrderController;
import io.ixdenor.pc.cashdesk.controller.dialog.TakeselfRefundMethodsController;
import io.ixdenor.pc.cashdesk.controller.dialog.TakeselfScanFoundOrderController;
import io.ixdenor.pc.cashdesk.controller.dialog.VerifyCouponsController;
import io.ixdenor.pc.cashdesk.controller.dialog.system.ConfirmController;
import io.ixdenor.pc.cashdesk.controller.main.MainFastFoodController;
import io.ixdenor.pc.cashdesk.controller.main.MainTakeSelfController;
import io.ixdenor.pc.cashdesk.controller.main.MainTakeoutController;
import io.ixdenor.pc.cashdesk.controller.order.OrderPaneController;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.cashdesk.model.table.PayModelData;
import io.ixdenor.pc.cashdesk.model.table.ProductData;
import io.ixdenor.pc.cashdesk.utils.CateXmlConfig;
import io.ixdenor.pc.cashdesk.view.TextFieldDecimalImagePane;
import io.ixdenor.pc.cashdesk.view.TextFieldIntegerImagePane;
import io.ixdenor.pc.cashdesk.view.TextFieldStringImagePane;

import java.time.LocalDate;

import javafx.event.Event;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import stubs.cloud.CloudServer;
import stubs.printer.NetworkPrinter;

/**
 * The counter, takeout and self-take through their screens: a counter order's discount, coupon, the
 * shop's coupon verified and round-off; a phone takeout order; WeChat, Meituan and self-take orders pushed and accepted
 * by themselves; a self-take order found by scanning and handed over, refunded and put off; the cancel slip of a
 * self-take order and the return slip of a takeout one. One program run, on a shop whose eat-in is the fast-food
 * counter.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CounterTakeoutSelfTakeTest {
    /**
     * Stub cloud started once for the class; tests read its stored rows with getData().find, and
     * push back-office changes or customer orders into the running program with change and
     * placeOrder.
     */
    private static CloudServer cloud;
    private static NetworkPrinter printer;
    /**
     * The program's local tables, fetched once the main pane is up; every wait on local state
     * polls them.
     */
    private static CateDatabaseManager db;
    /**
     * Ids passed between tests: selfTakeOrder from the pushed-orders test to the scan test,
     * refundedOrder from the cash refund to the put-off, and wechatOrder from the pushed-orders
     * test to both takeout tests. They are set only when the earlier test gets that far, so a test
     * run alone sees 0.
     */
    private static long selfTakeOrder;
    private static long refundedOrder;
    private static long wechatOrder;

    @BeforeClass
    public static void atTheCounter() throws Exception {
        reset();
        cloud = startCloud();
        // the back office makes the shop's eat-in a fast-food counter (online method 3)
        JSONObject setting = cloud.getData().find("subbranch_setting", 1);
        // The setting row is changed in the cloud before the program starts below, so the program
        // starts with the counter as its eat-in.
        setting.put("onlineMethod", 3);
        cloud.change("subbranch_setting", setting);
        printer = startPrinter();
        // the takeout and self-take settings accept the online orders by themselves
        CateXmlConfig.getUserConfig().setValue("switch_auto_receive_takeout", true).setValue("switch_selftake_order_cash", true).saveConfig();
        startBehindSkinCheck();
        toMainPane();
        db = CateAppManager.getInstance().getCateTableManager();
        // Waiting for MainFastFoodController confirms that the counter took the eat-in's place
        // before any test runs.
        waitFor("the counter", () -> MXController.getController(MainFastFoodController.class) != null);
    }

    @AfterClass
    public static void stop() throws Exception {
        // Stops the printer before the cloud, the reverse of the order setup started them in.
        printer.stop();
        cloud.stop();
    }

    /** Prints of earlier tests don't count for the next. */
    @Before
    public void forgetEarlierPrints() {
        forgetPrints();
    }

    /**
     * Worked numbers: 62.40 is what the two dishes come to after the 80 line discount. The order
     * coupons total 15: the 5 typed into the coupon dialog plus the shop coupon's 10. 62.40 − 15 =
     * 47.40, and the round-off drops the 0.40, which leaves 47.00 to pay and an income of 47.
     */
    @Test
    public void a_aCounterOrderTakesALineDiscountACouponTheShopsCouponAndARoundOff() throws Exception {
        enter(mainRoot(), "#tfProductSearch", "宫保");
        clickCell(mainRoot(), "#flowProduct", (ProductData p) -> p.getName().equals("宫保鸡丁"));
        click(mainRoot(), "折扣");
        ProductDiscountDialogController discount = waitForDialog(ProductDiscountDialogController.class);
        // Pressing 确定 with nothing typed shows the empty-discount toast and keeps the dialog open,
        // so 80 can still be typed into it.
        click(discount.getRoot(), "确定");
        waitForToast("输入折扣不能为空");
        type(discount.getRoot(), "80");
        click(discount.getRoot(), "确定");
        enter(mainRoot(), "#tfProductSearch", "鱼香");
        clickCell(mainRoot(), "#flowProduct", (ProductData p) -> p.getName().equals("鱼香肉丝"));
        click(mainRoot(), "优惠券");
        CheckoutDiscountCouponController coupon = waitForDialog(CheckoutDiscountCouponController.class);
        enter(coupon.getRoot(), "#lfCoupon", "5");
        click(coupon.getRoot(), "确定");
        // the shop's cash coupon (50 or more, 10 off) verified by its number
        click(mainRoot(), "验券");
        ScanCodeFindCardController find = waitForDialog(ScanCodeFindCardController.class);
        // 输入 switches the find dialog from scanning to typed entry before the coupon number 880001
        // is typed and looked up.
        click(find.getRoot(), "输入");
        type(find.getRoot(), "880001");
        click(find.getRoot(), "查询");
        VerifyCouponsController verify = waitForDialog(VerifyCouponsController.class);
        assertEquals("代金券", text(verify.getRoot(), "#lbCardType"));
        click(verify.getRoot(), "确定");
        click(waitForDialog(ConfirmController.class).getRoot(), "确定");
        // Coupon row 1 in the cloud is the one verified; its status change shows that the
        // verification reached the cloud before the round-off is pressed.
        waitFor("the coupon used", () -> cloud.getData().find("coupon", 1).getIntValue("couponStatus") == 3);
        // The round-off comes after both coupons, so it works on 47.40 and drops the 0.40.
        clickId(mainRoot(), "#buttonMoling");
        waitForText(mainRoot(), "#lbNeedPay", "需要支付：47.00"::equals);
        clickCell(mainRoot(), "#flowPanePayment", (PayModelData p) -> p.getPayName().equals("现金"));
        click(mainRoot(), "全额");
        clickId(mainRoot(), "#btnCheckout");
        CheckoutInfoConfirmController confirm = waitForDialog(CheckoutInfoConfirmController.class);
        clickId(confirm.getRoot(), "#buttonSure");
        // This is the run's first trade, because setup reset the program and nothing earlier pays;
        // so the only trade row is this order's.
        waitFor("the trade", () -> db.getOrderTradeTable().getAllCount() == 1);
        OrderTradeData trade = db.getOrderTradeTable().getAllDataList().get(0);
        assertAmount("62.40", trade.getProductRealAmount());
        assertAmount("15", trade.getOrderCouponAmount());
        assertAmount("0.40", trade.getOrderZeroAmount());
        assertAmount("47", trade.getIncomeAmount());
        // Waits for the trade to be uploaded, then checks that the cloud's income equals the local
        // 47.
        waitFor("the trade in the cloud", () -> cloud.getData().find("order_trade", trade.getId()) != null);
        assertAmount("47", cloud.getData().find("order_trade", trade.getId()).getBigDecimal("incomeAmount"));
    }

    @Test
    public void b_aPhoneTakeoutOrderTakesTheCustomersAddressAndTheDeliveryFee() throws Exception {
        // Switches to the takeout list, then opens the order pane for a phone order.
        click(mainRoot(), "外卖");
        waitFor("the takeout list", () -> MXController.getController(MainTakeoutController.class) != null);
        click(mainRoot(), "订单");
        waitForRoot(OrderPaneController.class);
        enter(mainRoot(), "#tfSearch", "鱼香");
        clickCell(mainRoot(), "#flowLabelProduct", (ProductData p) -> p.getName().equals("鱼香肉丝"));
        // Placing the order before any customer info is given shows the toast and opens the
        // customer-info dialog, which the test then fills.
        click(mainRoot(), "下单");
        waitForToast("客户信息不完整，请修改填写客户信息");
        InputTakeoutInfoDialog info = waitForDialog(InputTakeoutInfoDialog.class);
        TextFieldIntegerImagePane phone = node(info.getRoot(), "#tfCustomerPhone");
        TextField name = node(info.getRoot(), "#tfCustomerName");
        TextFieldStringImagePane address = node(info.getRoot(), "#tfShippingAddress");
        TextFieldDecimalImagePane fee = node(info.getRoot(), "#tfShippingFee");
        // All four fields are set in one run on the FX thread; three of them are image panes whose
        // inner TextField holds the text.
        fx(() -> {
            phone.getTextField().setText("13800138002");
            name.setText("李四");
            address.getTextField().setText("示例路9号");
            fee.getTextField().setText("5");
            return null;
        });
        clickId(info.getRoot(), "#rbCDate"); // delivered tomorrow
        click(info.getRoot(), "确定");
        // The order is found by the phone number typed above; takeout returns null until the order
        // lands, so the wait polls.
        waitFor("the takeout order", () -> takeout("13800138002") != null);
        OrderInfoData order = takeout("13800138002");
        assertEquals("示例路9号", order.getAddress());
        assertAmount("5", order.getFreight());
        assertEquals(2, order.getDeliverStatus());
        // Payable 37 is the dish plus the 5 delivery fee typed above, so the dish alone comes to
        // 32.
        assertAmount("37", db.getOrderTradeTable().findDataById(order.getTradeId()).getPayableAmount());
        printed("鱼香肉丝", "外卖总单");
    }

    @Test
    public void c_wechatMeituanAndSelfTakeOrdersArePushedAndAcceptedByThemselves() throws Exception {
        // Each order is placed in the cloud as a customer would place it; the id in the cloud's
        // reply is the id the waits below look up in the local table.
        long wx = cloud.placeOrder(JSON.parseObject("{moduleKey:'takeOut',nickname:'张三',telephone:'13800138001',"
                + "address:'示例路8号3栋101',items:[{productId:8,count:2}],payType:'wx'}")).getLongValue("id");
        long meituan = cloud.placeOrder(JSON.parseObject("{moduleKey:'takeOut',nickname:'赵六',telephone:'13700137006',"
                + "address:'示例路6号',items:[{productId:3,count:1}],payType:'mt_wm_online'}")).getLongValue("id");
        long selfTake = cloud.placeOrder(JSON.parseObject("{moduleKey:'selfTake',nickname:'王五',telephone:'13900139003',"
                + "items:[{productId:7,count:1}]}")).getLongValue("id");
        // With automatic receiving switched on in setup, the two takeout orders reach deliver
        // status 4 and the self-take order reaches 2 without any click. deliverStatus reads 0
        // until a row arrives, so each wait also covers the order landing locally.
        waitFor("the WeChat order accepted and sent", () -> deliverStatus(wx) == 4);
        printed("酸梅汤", "外卖总单");
        // accepted on the platform, which tells the cloud; the cloud pushes it back and the cashdesk prints it
        waitFor("the Meituan order accepted and sent", () -> deliverStatus(meituan) == 4);
        printed("麻婆豆腐", "外卖总单");
        waitFor("the self-take order accepted", () -> deliverStatus(selfTake) == 2);
        printed("自提结账单", "扬州炒饭");
        // The untreated-order dialogs show one after the other: first the takeout one, which
        // counts the two takeout orders, then the self-take one, which names the customer.
        ShowUntreatedTakeoutController takeouts = waitForDialog(ShowUntreatedTakeoutController.class);
        assertEquals("订单数量：2", text(takeouts.getRoot(), "#lbOrderCount"));
        click(takeouts.getRoot(), "关闭");
        ShowUntreatedTakeselfController selfTakes = waitForDialog(ShowUntreatedTakeselfController.class);
        assertEquals("王五(13900139003)", text(selfTakes.getRoot(), "#lbName"));
        click(selfTakes.getRoot(), "关闭");
        // The ids are stored only after every check above passes, so a failure here leaves the
        // later tests with 0.
        selfTakeOrder = selfTake;
        wechatOrder = wx;
    }

    @Test
    public void d_aSelfTakeOrderIsFoundByScanningPaidAndHandedOver() throws Exception {
        click(mainRoot(), "自提");
        waitFor("the self-take list", () -> MXController.getController(MainTakeSelfController.class) != null);
        click(mainRoot(), "扫码找到");
        TakeselfScanFoundOrderController scanner = waitForDialog(TakeselfScanFoundOrderController.class);
        // A code that matches no order shows the not-found toast, whose text comes from the
        // default resource bundle.
        scan(scanner, "1234567");
        waitForToast(MXUtilsResources.getDefaultResourceBundle().getString("tips_not_find_the_order"));
        Thread.sleep(2000); // the scanner's guard against a repeated read
        // The self-take order is found by scanning its own id as the code.
        scan(scanner, String.valueOf(selfTakeOrder));
        TakeselfFoundTheOrderController found = waitForDialog(TakeselfFoundTheOrderController.class);
        assertEquals("取 餐 人:王五", text(found.getRoot(), "#labelTakeName"));
        clickId(found.getRoot(), "#buttonCheckOut");
        // The hand-over is clicked only once the local row shows pay status 3 after checkout.
        waitFor("the order paid", () -> db.getOrderInfoTable().findDataById(selfTakeOrder).getPayStatus() == 3);
        clickId(found.getRoot(), "#buttonTakeOrder");
        waitFor("the order handed over", () -> deliverStatus(selfTakeOrder) == 4);
        OrderInfoData order = db.getOrderInfoTable().findDataById(selfTakeOrder);
        // The trade income of 18 is the single dish of product 7, paid at checkout.
        assertAmount("18", db.getOrderTradeTable().findDataById(order.getTradeId()).getIncomeAmount());
    }

    /**
     * This test places its own order so that the refund leaves the order handed over in the
     * previous test alone; the id is kept in refundedOrder for the put-off test.
     */
    @Test
    public void e_aPaidSelfTakeOrderIsPartlyRefundedInCash() throws Exception {
        long order = cloud.placeOrder(JSON.parseObject("{moduleKey:'selfTake',nickname:'李四',telephone:'13800138002',"
                + "items:[{productId:9,count:2}]}")).getLongValue("id");
        waitFor("the self-take order accepted", () -> deliverStatus(order) == 2);
        // The untreated self-take dialog opens for this accepted order too, and it is closed
        // before the list is used.
        click(waitForDialog(ShowUntreatedTakeselfController.class).getRoot(), "关闭");
        clickId(mainRoot(), "#tbToday"); // picked up today (the order carries its pick-up time)
        TakeselfRefundMethodsController refund = paidSelfTakeRefund(order);
        TextFieldDecimalImagePane amount = node(refund.getRoot(), "#flAmount");
        // paidSelfTakeRefund cleared the amount, so this first 确定 shows the empty-amount toast;
        // only then are the cash way and 5 entered.
        click(refund.getRoot(), "确定");
        waitForToast("请输入退款金额");
        clickId(refund.getRoot(), "#rbCashRefund");
        fx(() -> {
            amount.getTextField().setText("5");
            return null;
        });
        click(refund.getRoot(), "确定");
        // Refunds are stored against the trade, not the order, so the order's trade id is looked
        // up first.
        long trade = db.getOrderInfoTable().findDataById(order).getTradeId();
        waitFor("the refund", () -> !db.getOrderRefundTable().findDataByTradeId(trade).isEmpty());
        assertAmount("5", db.getOrderRefundTable().findDataByTradeId(trade).get(0).getRefundFee());
        refundedOrder = order;
    }

    /**
     * A lone point fails the two-decimal check: the toast shows and the dialog stays open. After
     * 取消, the order keeps status 2 and its trade has no refund row.
     */
    @Test
    public void e_bAPointAloneIsNoRefundAmountAndTheOrderStays() throws Exception {
        long order = cloud.placeOrder(JSON.parseObject("{moduleKey:'selfTake',nickname:'孙八',telephone:'13500135008',"
                + "items:[{productId:7,count:1}]}")).getLongValue("id");
        waitFor("the self-take order accepted", () -> deliverStatus(order) == 2);
        click(waitForDialog(ShowUntreatedTakeselfController.class).getRoot(), "关闭");
        TakeselfRefundMethodsController refund = paidSelfTakeRefund(order);
        type(refund.getRoot(), ".");
        click(refund.getRoot(), "确定");
        waitForToast("只能输入保留两位数的数值");
        assertTrue(refund.isShowing());
        click(refund.getRoot(), "取消");
        // Cancelling the refund dialog leaves the order's deliver status as it was when the order
        // was accepted.
        assertEquals(2, deliverStatus(order));
        assertTrue(db.getOrderRefundTable().findDataByTradeId(db.getOrderInfoTable().findDataById(order).getTradeId()).isEmpty());
    }

    /**
     * Works on the order refunded in e_a, which must still be in the self-take list that test left
     * on its today tab.
     */
    @Test
    public void f_aSelfTakeOrdersPickupIsPutOffToTomorrow() throws Exception {
        pickSelfTake(refundedOrder);
        clickId(mainRoot(), "#buttonExtension");
        TakeselfDelayTakeMealsController delay = waitForDialog(TakeselfDelayTakeMealsController.class);
        // #rbCDate picks the next day, the same radio id that the takeout dialog uses for delivery
        // tomorrow.
        clickId(delay.getRoot(), "#rbCDate");
        click(delay.getRoot(), "确定");
        // LocalDate.toString gives yyyy-MM-dd, so the booking time's text must begin with
        // tomorrow's date in that form.
        String tomorrow = LocalDate.now().plusDays(1).toString();
        waitFor("the new pickup day", () -> db.getOrderInfoTable().findDataById(refundedOrder).getBookingTime().toString().startsWith(tomorrow));
    }

    /**
     * A fresh order for two of product 7 is cancelled from the self-take list. Once the repay
     * warning is confirmed the status becomes 5, and the cancel slip must list both portions.
     */
    @Test
    public void g_anAcceptedSelfTakeOrderCancelledFromTheListPrintsItsDishesOnTheCancelSlip() throws Exception {
        long order = cloud.placeOrder(JSON.parseObject("{moduleKey:'selfTake',nickname:'周七',telephone:'13600136007',"
                + "items:[{productId:7,count:2}]}")).getLongValue("id");
        waitFor("the self-take order accepted", () -> deliverStatus(order) == 2);
        click(waitForDialog(ShowUntreatedTakeselfController.class).getRoot(), "关闭");
        pickSelfTake(order);
        clickId(mainRoot(), "#buttonCancel");
        click(waitForDialog(CheckoutRepayWarningController.class).getRoot(), "确定");
        waitFor("the order cancelled", () -> deliverStatus(order) == 5);
        String slip = printed("退菜单", "扬州炒饭");
        // (?s) lets .* run across the slip's line breaks; one or more spaces must separate the
        // dish from 2份.
        assertTrue(slip, slip.matches("(?s).*扬州炒饭 +2份.*"));
    }

    /**
     * The WeChat order from test c carried two of product 8. Returning one leaves its real detail
     * line at count 1 and prints a return slip with 1杯.
     */
    @Test
    public void h_aTakeoutOrdersPartialReturnPrintsTheReturnedDishOnTheReturnSlip() throws Exception {
        click(mainRoot(), "外卖");
        waitFor("the takeout list", () -> MXController.getController(MainTakeoutController.class) != null);
        ListView<OrderInfoData> list = node(mainRoot(), "#lvTakoutOrder");
        // The list can fill after the pane shows, so the test waits for the row before selecting
        // it on the FX thread.
        waitFor("the WeChat order in the list", () -> list.getItems().stream().anyMatch(o -> o.getId() == wechatOrder));
        fx(() -> {
            // The row is selected through the selection model instead of a click; if no row
            // matched, nothing would be selected, which the wait above rules out.
            list.getItems().stream().filter(o -> o.getId() == wechatOrder).forEach(list.getSelectionModel()::select);
            return null;
        });
        clickId(mainRoot(), "#btnReturn");
        ProductReturnController back = waitForDialog(ProductReturnController.class);
        type(back.getRoot(), "1");
        click(back.getRoot(), "确定");
        // The order has one item, so its first real detail line is the dish that was returned.
        waitFor("the dish returned", () -> db.getOrderDetailTable().getRealOrderDetailByOrderId(wechatOrder).get(0).getCount() == 1);
        String slip = printed("退菜单", "酸梅汤");
        assertTrue(slip, slip.matches("(?s).*酸梅汤 +1杯.*"));
    }

    /**
     * A refund request is pushed as the back office would push it. Once the local trade shows
     * after-sale status 1, the right-hand takeout button reads 拒绝退款, and pressing it moves the
     * status to 4.
     */
    @Test
    public void h_bAWeChatTakeoutOrdersRefundRequestIsRefusedAtTheCashdesk() throws Exception {
        long trade = db.getOrderInfoTable().findDataById(wechatOrder).getTradeId();
        // the customer asks for a refund on WeChat; the back office sends the request
        cloud.change("order_refund", JSON.parseObject(String.format("{id:90001,tradeId:%d,afterSaleStatus:1,type:1,"
                + "payType:'wx',moduleKey:'takeOut',refundFee:'18.00',isDelete:0}", trade)));
        // The order is picked only after the pushed refund row has reached the local trade as
        // after-sale status 1.
        waitFor("the refund request", () -> db.getOrderTradeTable().findDataById(trade).getAfterSaleStatus() == 1);
        ListView<OrderInfoData> list = node(mainRoot(), "#lvTakoutOrder");
        waitFor("the WeChat order in the list", () -> list.getItems().stream().anyMatch(o -> o.getId() == wechatOrder));
        fx(() -> {
            // The order is still selected from test h, so the selection is cleared and made anew
            // now that its trade carries the refund request.
            list.getSelectionModel().clearSelection();
            list.getItems().stream().filter(o -> o.getId() == wechatOrder).forEach(list.getSelectionModel()::select);
            return null;
        });
        waitForText(mainRoot(), "#btnTakeoutRight", "拒绝退款"::equals);
        clickId(mainRoot(), "#btnTakeoutRight");
        waitFor("the refund refused", () -> db.getOrderTradeTable().findDataById(trade).getAfterSaleStatus() == 4);
    }

    /**
     * P002 is typed key by key into the order pane's search field and ended with ENTER, as a
     * barcode scanner would send it. The one resulting line must be 鱼香肉丝 with the takeOut module
     * key.
     */
    @Test
    public void i_aDishScannedIntoATakeoutOrderIsATakeoutLine() throws Exception {
        click(mainRoot(), "外卖");
        waitFor("the takeout list", () -> MXController.getController(MainTakeoutController.class) != null);
        click(mainRoot(), "订单");
        waitForRoot(OrderPaneController.class);
        TextField search = node(mainRoot(), "#tfSearch");
        fx(() -> {
            // Key events are fired instead of setting the text, so the field's key handlers run as
            // they would for a scanner.
            for (char c : "P002".toCharArray()) {
                Event.fireEvent(search, new KeyEvent(KeyEvent.KEY_TYPED, String.valueOf(c), "", KeyCode.UNDEFINED,
                        false, false, false, false));
            }
            Event.fireEvent(search, new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ENTER, false, false, false, false));
            return null;
        });
        ListView<OrderDetailData> lines = node(mainRoot(), "#lvOrderInfo");
        waitFor("the scanned line", () -> lines.getItems().size() == 1);
        assertEquals("鱼香肉丝", lines.getItems().get(0).getProductName());
        assertEquals("takeOut", lines.getItems().get(0).getModuleKey());
    }

    /** Clicks the self-take order in the list. */
    private static void pickSelfTake(long order) throws Exception {
        // Waits for the order to show in the self-take list, then selects it through the selection
        // model on the FX thread.
        ListView<OrderInfoData> list = node(mainRoot(), "#listViewTakeSelfOrder");
        waitFor("the order in the list", () -> list.getItems().stream().anyMatch(o -> o.getId() == order));
        fx(() -> {
            list.getItems().stream().filter(o -> o.getId() == order).forEach(list.getSelectionModel()::select);
            return null;
        });
    }

    /** Pays the self-take order at the counter and opens its refund dialog with the amount cleared. */
    private static TakeselfRefundMethodsController paidSelfTakeRefund(long order) throws Exception {
        // Pays the order with the centre button, then picks it again before #buttonCancel, which
        // opens the refund-way dialog for the now paid order.
        pickSelfTake(order);
        clickId(mainRoot(), "#buttonTakeSelfCenter");
        waitFor("the order paid", () -> db.getOrderInfoTable().findDataById(order).getPayStatus() == 3);
        pickSelfTake(order);
        clickId(mainRoot(), "#buttonCancel");
        TakeselfRefundMethodsController refund = waitForDialog(TakeselfRefundMethodsController.class);
        TextFieldDecimalImagePane amount = node(refund.getRoot(), "#flAmount");
        fx(() -> {
            // The amount is cleared so that callers start from an empty field: e_a first checks
            // the empty-amount toast, and e_b types a lone point.
            amount.getTextField().clear();
            return null;
        });
        return refund;
    }

    /**
     * Returns 0 while the order is not yet in the local table, so waits on a status keep polling
     * instead of failing on null.
     */
    private static int deliverStatus(long order) {
        OrderInfoData row = db.getOrderInfoTable().findDataById(order);
        return row == null ? 0 : row.getDeliverStatus();
    }

    /**
     * Returns the first local order with this phone, or null when none matches; calling
     * phone.equals keeps rows without a telephone from failing.
     */
    private static OrderInfoData takeout(String phone) {
        return db.getOrderInfoTable().getAllDataList().stream().filter(o -> phone.equals(o.getTelephone())).findFirst().orElse(null);
    }
}
