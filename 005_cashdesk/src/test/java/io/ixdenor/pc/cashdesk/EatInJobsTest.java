/*
 * Walks the eat-in jobs of the shipped seed shop in one program run; tests run in name order, and
 * each starts on the screen the previous one left. openTable and submit are the shared steps: a
 * free table is opened with a people count, and lines are sent once the unsent tab counts them.
 * Checks read the printed slips, the local tables and, for coupons, the stub cloud's rows. The
 * cloud is also used to push back-office changes into the running program.
 */
package io.ixdenor.pc.cashdesk;

import static io.ixdenor.pc.cashdesk.CashdeskRun.*;
import static io.ixdenor.pc.cashdesk.Screens.*;
import static org.junit.Assert.*;

import com.alibaba.fastjson.JSON;

import io.ixdenor.pc.cashdesk.controller.MainPaneController;
import io.ixdenor.pc.cashdesk.controller.checkout.CheckoutController;
import io.ixdenor.pc.cashdesk.controller.dialog.CancelTableController;
import io.ixdenor.pc.cashdesk.controller.dialog.CheckoutOrderFreeController;
import io.ixdenor.pc.cashdesk.controller.dialog.CountController;
import io.ixdenor.pc.cashdesk.controller.dialog.InputProductTimePriceController;
import io.ixdenor.pc.cashdesk.controller.dialog.ProductGiveDialogController;
import io.ixdenor.pc.cashdesk.controller.dialog.ProductReturnController;
import io.ixdenor.pc.cashdesk.controller.dialog.PropertyMethodPaneController;
import io.ixdenor.pc.cashdesk.controller.dialog.ScanCodeFindCardController;
import io.ixdenor.pc.cashdesk.controller.dialog.VerifyCouponsController;
import io.ixdenor.pc.cashdesk.controller.dialog.system.ConfirmController;
import io.ixdenor.pc.cashdesk.controller.main.child.ClearTableRecordController;
import io.ixdenor.pc.cashdesk.controller.order.OrderPaneController;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeData;

import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.ToggleButton;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import stubs.cloud.CloudServer;
import stubs.printer.NetworkPrinter;

/**
 * The eat-in jobs on the seed shop as it ships, through the table pane, the order pane and the checkout:
 * ordering from the shop's categories, gifts, returns, a free order, a coupon and clearing a table; the cleared table restored from 清台记录, a time price through a
 * back-office product update and a property chosen on a line. One program run.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EatInJobsTest {
    private static CloudServer cloud;
    private static NetworkPrinter printer;
    /**
     * Fetched after the main pane shows; every check on local rows reads these tables.
     */
    private static CateDatabaseManager db;

    @BeforeClass
    public static void onAShift() throws Exception {
        reset();
        cloud = startCloud();
        printer = startPrinter();
        startBehindSkinCheck();
        toMainPane();
        db = CateAppManager.getInstance().getCateTableManager();
    }

    @AfterClass
    public static void stop() throws Exception {
        printer.stop();
        cloud.stop();
    }

    /** Opens the empty table for the people count as the table pane does, and returns once the order pane shows. */
    private static void openTable(String table, String people) throws Exception {
        // Used only for a free table; a table already in use opens straight into the order pane
        // without a people count, as tests c and h do with A01.
        clickCell(mainRoot(), "#flowTable", table);
        CountController count = waitForDialog(CountController.class);
        type(count.getRoot(), people);
        click(count.getRoot(), "确定");
        waitForRoot(OrderPaneController.class);
    }

    /** Presses 下单 once the order's new lines show; the order pane takes no second 下单 within a second of the last. */
    private static void submit(int lines) throws Exception {
        // Waits until the unsent tab counts exactly the expected lines, so 下单 never goes out
        // before the last click has been taken.
        waitForText(mainRoot(), "#tbUnOrder", ("未下单(" + lines + ")")::equals);
        Thread.sleep(1100);
        click(mainRoot(), "下单");
    }

    /**
     * A01 gets 拍黄瓜 and 宫保鸡丁; the total slip must show the table, today's date and a 合计 of 50.00
     * for the two.
     */
    @Test
    public void a_theOrderPaneShowsTheShopsCategoriesAndTheProductsOfTheOnePicked() throws Exception {
        openTable("A01", "2");
        assertEquals(Arrays.asList("热菜", "凉菜", "主食", "饮品"), cells(mainRoot(), "#flowCategoryOne", "#lbName"));
        clickCell(mainRoot(), "#flowCategoryOne", "凉菜");
        clickCell(mainRoot(), "#flowLabelProduct", "拍黄瓜");
        assertEquals(Arrays.asList("拍黄瓜", "凉拌木耳"), cells(mainRoot(), "#flowLabelProduct", "#labelName"));
        clickCell(mainRoot(), "#flowCategoryOne", "热菜");
        clickCell(mainRoot(), "#flowLabelProduct", "宫保鸡丁");
        submit(2);
        String total = printed("总单", "拍黄瓜", "宫保鸡丁");
        // (?s) lets .* run across the slip's line breaks, and the parts must appear on the slip in
        // the order the pattern gives them.
        assertTrue(total, total.matches("(?s).*A01.*" + today() + ".*合计: +50\\.00.*"));
    }

    @Test
    public void b_aGiftTakesOneOfTheShopsGiftReasons() throws Exception {
        // #hboxClose leaves the order pane for the table pane, where A02 is opened.
        mouseClick(node(mainRoot(), "#hboxClose"));
        openTable("A02", "1");
        clickCell(mainRoot(), "#flowCategoryOne", "饮品");
        clickCell(mainRoot(), "#flowLabelProduct", "酸梅汤");
        click(mainRoot(), "赠送");
        ProductGiveDialogController give = waitForDialog(ProductGiveDialogController.class);
        type(give.getRoot(), "1");
        // 老顾客赠送 is one of the shop's gift reasons; the saved line keeps it as its gift reason text
        // and has coupon type 2.
        click(give.getRoot(), "老顾客赠送");
        click(give.getRoot(), "确定");
        submit(1);
        printed("总单", "酸梅汤");
        // The first detail line named 酸梅汤 is this gift, since no earlier test orders that dish.
        OrderDetailData gift = db.getOrderDetailTable().getAllDataList().stream()
                .filter(d -> d.getProductName().equals("酸梅汤")).findFirst().get();
        assertEquals(2, gift.getCouponType());
        assertEquals("老顾客赠送", gift.getGiftReasonText());
    }

    @Test
    public void c_aReturnInTheOrderPaneTakesAReturnReasonAndPrintsTheReturnSlip() throws Exception {
        mouseClick(node(mainRoot(), "#hboxClose"));
        // A01 is still in use from test a, so it opens straight into the order pane without a
        // people count.
        clickCell(mainRoot(), "#flowTable", "A01");
        waitForRoot(OrderPaneController.class);
        click(mainRoot(), "订单取消");
        ProductReturnController back = waitForDialog(ProductReturnController.class);
        type(back.getRoot(), "1");
        click(back.getRoot(), "菜品质量问题");
        click(back.getRoot(), "确定");
        String slip = printed("退菜单", "菜品质量问题");
        // Either of A01's two dishes may be the one returned.
        assertTrue(slip, slip.matches("(?s).*A01.*" + today() + ".*(拍黄瓜|宫保鸡丁).*"));
    }

    /**
     * A03 takes 宫保鸡丁 and 鱼香肉丝; the shop's 10 coupon 880001 is verified at the checkout, after
     * which the amount to pay must contain 60.00.
     */
    @Test
    public void d_aCashCouponOfTheShopIsVerifiedAtTheCheckoutAndTakenOffTheBill() throws Exception {
        mouseClick(node(mainRoot(), "#hboxClose"));
        openTable("A03", "2");
        clickCell(mainRoot(), "#flowCategoryOne", "热菜");
        clickCell(mainRoot(), "#flowLabelProduct", "宫保鸡丁");
        clickCell(mainRoot(), "#flowLabelProduct", "鱼香肉丝");
        submit(2);
        printed("总单", "鱼香肉丝");
        click(mainRoot(), "收银");
        waitForRoot(CheckoutController.class);
        click(mainRoot(), "验券");
        ScanCodeFindCardController scan = waitForDialog(ScanCodeFindCardController.class);
        click(scan.getRoot(), "输入");
        type(scan.getRoot(), "880001");
        click(scan.getRoot(), "查询");
        VerifyCouponsController coupon = waitForDialog(VerifyCouponsController.class);
        assertEquals("代金券", text(coupon.getRoot(), "#lbCardType"));
        assertEquals("￥10.00", text(coupon.getRoot(), "#lbCardMain"));
        click(coupon.getRoot(), "确定");
        click(waitForDialog(ConfirmController.class).getRoot(), "确定");
        // Coupon row 1 in the cloud turns to status 3 only once the verification has reached the
        // cloud.
        waitFor("the coupon used", () -> cloud.getData().find("coupon", 1).getIntValue("couponStatus") == 3);
        waitForText(mainRoot(), "#lbNeedPay", need -> need.contains("60.00"));
    }

    /**
     * Continues on the A03 checkout that test d left open.
     */
    @Test
    public void e_aReturnAtTheCheckoutTakesAReturnReasonAndPrintsTheReturnSlip() throws Exception {
        click(mainRoot(), "退菜");
        ProductReturnController back = waitForDialog(ProductReturnController.class);
        type(back.getRoot(), "1");
        click(back.getRoot(), "顾客不想要了");
        click(back.getRoot(), "确定");
        String slip = printed("退菜单", "顾客不想要了");
        assertTrue(slip, slip.matches("(?s).*A03.*(宫保鸡丁|鱼香肉丝).*"));
    }

    /**
     * Pays A03 with the 免单 way: the trade's pay type list is free, its reason is 店长免单, and the
     * receipt lists the table, the date and 宫保鸡丁.
     */
    @Test
    public void f_aFreeOrderTakesAFreeReasonAndSettlesTheBill() throws Exception {
        clickCell(mainRoot(), "#flowPanePayment", "免单");
        CheckoutOrderFreeController free = waitForDialog(CheckoutOrderFreeController.class);
        click(free.getRoot(), "店长免单");
        click(free.getRoot(), "确定");
        // The free trade is found by its pay type list, not by its position among the trades.
        waitFor("the free trade", () -> db.getOrderTradeTable().getAllDataList().stream().anyMatch(t -> "free".equals(t.getPayTypeList())));
        OrderTradeData trade = db.getOrderTradeTable().getAllDataList().stream().filter(t -> "free".equals(t.getPayTypeList())).findFirst().get();
        assertEquals("店长免单", trade.getReason());
        String receipt = printed("结账清单", "免单");
        assertTrue(receipt, receipt.matches("(?s).*A03.*" + today() + ".*宫保鸡丁.*"));
    }

    @Test
    public void g_clearingATableTakesAClearReasonAndPrintsWhatWasOnIt() throws Exception {
        // Settling the bill brings back the table pane, from which A04 is opened.
        waitForRoot(MainPaneController.class);
        openTable("A04", "2");
        clickCell(mainRoot(), "#flowCategoryOne", "主食");
        clickCell(mainRoot(), "#flowLabelProduct", "扬州炒饭");
        // + adds one more of the selected dish, and submit then waits for a count of 2 on the
        // unsent tab.
        click(mainRoot(), "+");
        submit(2);
        printed("总单", "扬州炒饭");
        click(mainRoot(), "订单取消"); // one of the two is returned before the clear
        ProductReturnController back = waitForDialog(ProductReturnController.class);
        type(back.getRoot(), "1");
        click(back.getRoot(), "顾客不想要了");
        click(back.getRoot(), "确定");
        printed("退菜单", "顾客不想要了");
        mouseClick(node(mainRoot(), "#hboxClose"));
        waitForRoot(MainPaneController.class);
        // 清空桌台 is pressed on the table pane; in its dialog the 大厅 area is picked, then A04, then
        // the reason.
        click(mainRoot(), "清空桌台");
        CancelTableController clear = waitForDialog(CancelTableController.class);
        click(clear.getRoot(), "大厅");
        clickCell(clear.getRoot(), "#flowTable", "A04");
        click(clear.getRoot(), "顾客已离店");
        click(clear.getRoot(), "确定");
        // This is the run's first clear, so exactly one record row is expected.
        waitFor("the clear record", () -> db.getSubbranchTableClearRecordTable().getAllDataList().size() == 1);
        assertEquals("顾客已离店", db.getSubbranchTableClearRecordTable().getAllDataList().get(0).getClearReason());
        // The clear prints the remaining 扬州炒饭 on a return slip that names A04.
        String slip = printed("退菜单", "扬州炒饭");
        assertTrue(slip, slip.contains("A04"));
    }

    /**
     * A01's return dialog is open when return reason 6 is pushed, and the dialog's toggle buttons
     * must pick up the new reason without being reopened.
     */
    @Test
    public void h_aReturnReasonTheCloudPushesShowsInTheOpenReturnDialog() throws Exception {
        clickCell(mainRoot(), "#flowTable", "A01");
        waitForRoot(OrderPaneController.class);
        click(mainRoot(), "订单取消");
        ProductReturnController back = waitForDialog(ProductReturnController.class);
        // the back office adds a return reason while the dialog is open
        cloud.change("dict_reason", JSON.parseObject("{id:6,reason:'上错菜了',reasonType:1,status:1,isDelete:0}"));
        type(back.getRoot(), "1");
        // The toggle texts are read on the FX thread, joined, and polled until 上错菜了 is among them.
        waitForText(() -> fx(() -> back.getRoot().lookupAll(".toggle-button").stream()
                .map(b -> ((ToggleButton) b).getText()).collect(Collectors.joining(","))), reasons -> reasons.contains("上错菜了"));
        click(back.getRoot(), "上错菜了");
        click(back.getRoot(), "确定");
        String slip = printed("退菜单", "上错菜了");
        assertTrue(slip, slip.contains("A01"));
    }

    /**
     * Restores A04 from the records of the clear in test g: the record shows A04 and ￥18.00, 恢复订单
     * sets table id 4 to status 3, and A04's order pane then shows the one 扬州炒饭.
     */
    @Test
    public void i_theClearedTablesOrderIsRestoredFromTheClearRecordsWithItsDishes() throws Exception {
        mouseClick(node(mainRoot(), "#hboxClose"));
        waitForRoot(MainPaneController.class);
        click(mainRoot(), "清台记录");
        waitForRoot(ClearTableRecordController.class);
        ListView<OrderInfoData> records = node(mainRoot(), "#lvOrderInfo");
        waitForText(() -> fx(() -> records.getItems().stream().map(OrderInfoData::getTableName).collect(Collectors.joining(","))), "A04"::equals);
        waitForText(mainRoot(), "#lbAmount", "￥18.00"::equals); // the one 扬州炒饭 the clear took
        // Selects the first record, which the wait above has shown to be A04.
        select(mainRoot(), "#lvOrderInfo", 0);
        click(mainRoot(), "恢复订单");
        waitFor("A04 in use", () -> db.getSubbranchTableTable().findDataById(4).getStatus() == 3);
        click(mainRoot(), "返回");
        waitForRoot(MainPaneController.class);
        clickCell(mainRoot(), "#flowTable", "A04");
        waitForRoot(OrderPaneController.class);
        ListView<OrderDetailData> lines = node(mainRoot(), "#lvOrderInfo");
        waitForText(() -> fx(() -> lines.getItems().stream().map(l -> l.getProductName() + " x" + l.getCount()).collect(Collectors.joining(","))), "扬州炒饭 x1"::equals);
    }

    /**
     * Product 5 is switched to a time price, a line is added at 66, and the product is then
     * renamed in the cloud; the line must take the new name and keep 66.00.
     */
    @Test
    public void j_aTimePriceTypedOnALineStaysWhenTheBackOfficeUpdatesTheProduct() throws Exception {
        cloud.change("product", JSON.parseObject("{id:5,type:2}")); // the back office sells 凉拌木耳 at the day's price
        // Waits for the local product row to change before the dish is clicked, so the time-price
        // dialog opens.
        waitFor("the time price", () -> db.getProductTable().findDataById(5).getType() == 2);
        mouseClick(node(mainRoot(), "#hboxClose"));
        openTable("A05", "1");
        clickCell(mainRoot(), "#flowCategoryOne", "凉菜");
        clickCell(mainRoot(), "#flowLabelProduct", "凉拌木耳");
        InputProductTimePriceController price = waitForDialog(InputProductTimePriceController.class);
        type(price.getRoot(), "66");
        click(price.getRoot(), "确定");
        ListView<OrderDetailData> lines = node(mainRoot(), "#lvOrderInfo");
        // The second update carries only the sort and the name, with no type or price.
        cloud.change("product", JSON.parseObject("{id:5,sort:12,name:'时价木耳'}"));
        Callable<String> line = () -> fx(() -> lines.getItems().get(0).getProductName() + " " + lines.getItems().get(0).getTruePrice());
        // Waits for the rename to reach the line, then checks that the typed price stayed.
        waitForText(line, text -> text.startsWith("时价木耳"));
        assertEquals("时价木耳 66.00", line.call());
    }

    /**
     * On the A05 order pane that test j left, 宫保鸡丁 gets 特辣; only the visible #lbProperty labels of
     * the lines are read.
     */
    @Test
    public void k_aSpicinessChosenInThePropertyDialogShowsOnTheLine() throws Exception {
        clickCell(mainRoot(), "#flowCategoryOne", "热菜");
        clickCell(mainRoot(), "#flowLabelProduct", "宫保鸡丁");
        click(mainRoot(), "属性");
        PropertyMethodPaneController property = waitForDialog(PropertyMethodPaneController.class);
        clickCell(property.getRoot(), "#flowDetail", "特辣");
        click(property.getRoot(), "确定");
        ListView<OrderDetailData> lines = node(mainRoot(), "#lvOrderInfo");
        waitForText(() -> fx(() -> lines.lookupAll("#lbProperty").stream().filter(p -> p.isVisible())
                .map(p -> ((Label) p).getText()).collect(Collectors.joining(","))), text -> text.contains("特辣"));
    }

    /**
     * With the property dialog open on the selected line, picking the 份量 group fills the detail
     * flow with its choices, and 大份 must be among them.
     */
    @Test
    public void l_aCookingMethodPickedInThePropertyDialogShowsItsChoices() throws Exception {
        click(mainRoot(), "属性");
        PropertyMethodPaneController property = waitForDialog(PropertyMethodPaneController.class);
        click(property.getRoot(), "份量");
        waitForText(() -> String.join(",", cells(property.getRoot(), "#flowDetail", "#labelName")), text -> text.contains("大份"));
        click(property.getRoot(), "取消");
    }
}
