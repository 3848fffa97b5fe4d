/*
 * Runs one cashdesk session in pay-first mode, with the class setup turning on onlineMethod 2 and
 * the new pay-eat model and giving the staff account a card. Tests a_ to f_ run in name order, and
 * each starts from the screens and data the one before left. a_ sets the take-number start and the
 * float, and b_ pays a counter order whose number follows from it. c_ holds an order and refunds
 * b_'s, d_ and e_ feed online orders through the cloud stub, and f_ reprints the receipts of b_
 * and e_ from the print cache. The cloud, printer and local database handle are shared by every
 * test.
 */
package io.ixdenor.pc.cashdesk;

import static io.ixdenor.pc.cashdesk.CashdeskRun.*;
import static io.ixdenor.pc.cashdesk.Screens.*;
import static org.junit.Assert.*;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drasatro.javafx.manager.MXStateManager;

import io.ixdenor.pc.cashdesk.controller.MainPaneController;
import io.ixdenor.pc.cashdesk.controller.dialog.PayEatCheckoutController;
import io.ixdenor.pc.cashdesk.controller.dialog.PayEatRefundController;
import io.ixdenor.pc.cashdesk.controller.dialog.SelectPrinterController;
import io.ixdenor.pc.cashdesk.controller.dialog.system.ConfirmController;
import io.ixdenor.pc.cashdesk.controller.main.MainLockScreenController;
import io.ixdenor.pc.cashdesk.controller.main.child.PayEatBackOrderManageController;
import io.ixdenor.pc.cashdesk.controller.main.child.PayEatHangOrderManageController;
import io.ixdenor.pc.cashdesk.controller.main.child.PayEatOrderManageController;
import io.ixdenor.pc.cashdesk.controller.setting.EatInSettingController;
import io.ixdenor.pc.cashdesk.controller.setting.PrinterCacheController;
import io.ixdenor.pc.cashdesk.controller.setting.PrinterSettingController;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderRefundData;
import io.ixdenor.pc.cashdesk.model.table.PrinterDeviceData;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.stage.Screen;
import javafx.stage.Window;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import stubs.cloud.CloudServer;
import stubs.printer.NetworkPrinter;

/**
 * The pay-first counter (online method 2, new pay-eat model): the take-number start and the online-order
 * float set in 堂食设置, a counter order paid, a held order and a refunded one, and a customer's online order
 * counted on the float; the receipts reprinted from the print cache (R4). One program run.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PayFirstJobsTest {
    private static CloudServer cloud;
    private static NetworkPrinter printer;
    /**
     * The program's local tables. Tests read orders and refunds from it directly instead of from
     * the screens.
     */
    private static CateDatabaseManager db;

    @BeforeClass
    public static void payFirstOnShift() throws Exception {
        reset();
        cloud = startCloud();
        JSONObject setting = cloud.getData().find("subbranch_setting", 1);
        setting.put("onlineMethod", 2); // the back office sets the shop to ordering and paying first at the counter
        setting.put("isNewPayEatModel", 1);
        cloud.change("subbranch_setting", setting);
        JSONObject admin = cloud.getData().find("staff_account", 1);
        admin.put("card", "8800001"); // the manager unlocks the screen with the staff card
        cloud.change("staff_account", admin);
        printer = startPrinter();
        startBehindSkinCheck();
        toMainPane();
        // Read only after toMainPane returns. Tests b_ to e_ query it.
        db = CateAppManager.getInstance().getCateTableManager();
    }

    @AfterClass
    public static void stopCloud() throws Exception {
        printer.stop();
        cloud.stop();
    }

    /** The 堂食设置 entry's switch, or the number field beside it. */
    private static Node settingOf(String content, String selector) throws Exception {
        // Runs on the JavaFX thread. It takes the first #labelContent label whose text equals
        // content, then climbs its parents until one holds a node that matches the selector, and
        // returns that node. For 取餐号起步 the same label gives the switch with #toggleSwitch and the
        // number field with .text-field. No matching label fails at get().
        return fx(() -> {
            Node cell = mainRoot().lookupAll("#labelContent").stream().filter(n -> content.equals(((Label) n).getText())).findFirst().get();
            while (cell.lookup(selector) == null) {
                cell = cell.getParent();
            }
            return cell.lookup(selector);
        });
    }

    /** The showing window whose button counts the new online orders. */
    private static Window onlineOrderFloat() throws Exception {
        // Checks every window and keeps only showing ones that have a scene. A window passes if
        // any .button node's text starts with 新订单. It returns null when none does, which a_
        // asserts against.
        return fx(() -> Window.getWindows().stream().filter(w -> w.isShowing() && w.getScene() != null && w.getScene().getRoot().lookupAll(".button").stream()
                .anyMatch(b -> ((Button) b).getText().startsWith("新订单"))).findFirst().orElse(null));
    }

    private static String floatText(Window onlineOrders) throws Exception {
        // Reads the first .button under the float's root, taken to be the count button.
        return fx(() -> ((Button) onlineOrders.getScene().getRoot().lookup(".button")).getText());
    }

    /**
     * Unlike the Screens version, this one knows a line was added only when the #lbOrderCount text
     * differs from the text read before the search.
     */
    private static void addProduct(String name) throws Exception {
        String before = text(mainRoot(), "#lbOrderCount");
        enter(mainRoot(), "#tfSearch", name);
        clickCell(mainRoot(), name);
        waitFor("the line of " + name, () -> !before.equals(((Label) mainRoot().lookup("#lbOrderCount")).getText()));
    }

    @Test
    public void a_theTakeNumberStartsAt100AndTheFloatShowsAtItsPlaceWithoutTakingTheFocus() throws Exception {
        click(mainRoot(), "设置");
        click(mainRoot(), "堂食设置");
        waitForRoot(EatInSettingController.class);
        ToggleButton takeNumber = (ToggleButton) settingOf("取餐号起步", "#toggleSwitch");
        TextField start = (TextField) settingOf("取餐号起步", ".text-field");
        // One fx call keeps these steps in order on the JavaFX thread: switch on, focus the field,
        // set 100, then move focus away.
        fx(() -> {
            takeNumber.fire();
            start.requestFocus();
            start.setText("100");
            mainRoot().requestFocus(); // the number is kept when the field is left
            return null;
        });
        ToggleButton voice = (ToggleButton) settingOf("声音提醒模式", "#toggleSwitch");
        fx(() -> {
            voice.fire(); // the test machine has no sound to play the new-order tune on
            return null;
        });
        ToggleButton onlineOrderDialog = (ToggleButton) settingOf("扫码点餐弹窗提示", "#toggleSwitch");
        fx(() -> {
            onlineOrderDialog.fire(); // off: new online orders show on the float
            onlineOrderDialog.fire(); // on, and off again: the float shows once more
            onlineOrderDialog.fire();
            return null;
        });
        // A fixed one-second pause comes before looking for the float.
        Thread.sleep(1000);
        Window onlineOrders = onlineOrderFloat();
        assertNotNull(onlineOrders);
        Rectangle2D screen = fx(() -> Screen.getPrimary().getVisualBounds());
        // The float sits 140 left of the right edge of the visual bounds and 80 below their top,
        // within half a pixel. On a 1920-wide area with its top at 0, that is x 1780 and y 80.
        assertEquals(screen.getMaxX() - 140, onlineOrders.getX(), 0.5);
        assertEquals(screen.getMinY() + 80, onlineOrders.getY(), 0.5);
        // The main stage still has focus, so the float did not take it.
        assertTrue(fx(() -> MXStateManager.findMainStage().isFocused()));
        click(mainRoot(), "关闭");
        waitForRoot(MainPaneController.class);
    }

    @Test
    public void b_aCounterOrderGoesToItsCheckoutAndIsPaid() throws Exception {
        click(mainRoot(), "堂食");
        // The start set to 100 in a_ makes this first counter order 101, shown with four digits.
        assertEquals("取餐号:0101", text(mainRoot(), "#lbDailySerialNumber"));
        addProduct("宫保鸡丁");
        click(mainRoot(), "结账");
        Parent checkout = waitForDialog(PayEatCheckoutController.class).getRoot();
        clickCell(node(checkout, "#flowPanePayment"), "现金");
        // 40 is tendered in cash against the 38.00 total.
        type(checkout, "40");
        click(checkout, "结账");
        String receipt = printed("结账单");
        // The receipt holds the dish, then 38.00, then a 合计 line of 38.00.
        assertTrue(receipt, receipt.matches("(?s).*宫保鸡丁.*38\\.00.*合计: +38\\.00.*"));
        OrderInfoData order = db.getOrderInfoTable().getAllDataList().get(0);
        assertEquals("101", order.getTakeNumber());
        // Checks the stored status and that a trade id was set.
        assertEquals(4, order.getDeliverStatus());
        assertNotEquals(0, order.getTradeId());
    }

    @Test
    public void c_aHeldOrderWaitsUnpaidAndAPaidOneIsRefundedWhatItTook() throws Exception {
        // b_ ends right after paying, so this waits for the main pane first.
        waitForRoot(MainPaneController.class);
        addProduct("米饭");
        click(mainRoot(), "录入订单");
        // Confirming 录入订单 keeps the order unpaid as a held order, and 取订单 then counts exactly one.
        click(waitForDialog(ConfirmController.class).getRoot(), "确定");
        click(mainRoot(), "取订单");
        waitForRoot(PayEatHangOrderManageController.class);
        assertEquals("挂单数量:1单", text(mainRoot(), "#lbOrderCount"));
        click(mainRoot(), "关闭");
        click(mainRoot(), "返回订单");
        waitForRoot(PayEatBackOrderManageController.class);
        ListView<OrderInfoData> orders = node(mainRoot(), "#lvOrder");
        // The one paid order is b_'s, so the refund below must match its 38.00.
        waitFor("the paid order", () -> orders.getItems().size() == 1);
        select(mainRoot(), "#lvOrder", 0);
        click(mainRoot(), "订单返回");
        Parent refund = waitForDialog(PayEatRefundController.class).getRoot();
        assertEquals("-￥38.00", text(refund, "#lbShouldRefundAmount"));
        click(refund, "确定");
        waitFor("the refund", () -> !db.getOrderRefundTable().getAllDataList().isEmpty());
        List<OrderRefundData> refunds = db.getOrderRefundTable().getAllDataList();
        // b_ paid in cash, so the refund row's pay type is cash, and toPlainString of its fee
        // gives 38.00.
        assertEquals("cash", refunds.get(0).getPayType());
        assertEquals("38.00", refunds.get(0).getRefundFee().toPlainString());
        click(mainRoot(), "关闭");
    }

    @Test
    public void d_aCustomersOnlineOrderIsCountedOnTheFloatWhichShowsAgainAfterUnlocking() throws Exception {
        // The cloud stub places an eat-in order for table 1, and its reply carries the new order's
        // id.
        long id = cloud.placeOrder(JSON.parseObject("{moduleKey:'eatIn',tableId:1,peopleCount:2,nickname:'李四',telephone:'13800138002',"
                + "items:[{productId:3,count:1}]}")).getLongValue("id");
        // Waits until the program has synced the order into its local table.
        waitFor("the online order", () -> db.getOrderInfoTable().findDataById(id) != null);
        Window onlineOrders = onlineOrderFloat();
        // floatText throws a checked Exception, so a failure here counts as not yet. Only the
        // count 1 on a showing float passes.
        waitFor("the count on the float", () -> {
            try {
                return "新订单(1)".equals(floatText(onlineOrders)) && onlineOrders.isShowing();
            } catch (Exception e) {
                return false;
            }
        });
        click(mainRoot(), "锁屏");
        waitForRoot(MainLockScreenController.class);
        // Locking the screen must hide the float.
        waitFor("the float hidden", () -> !onlineOrders.isShowing());
        // Switches the lock screen's login type, then types the card number set in the class
        // setup, followed by Enter.
        mouseClick(node(mainRoot(), "#lbLoginType"));
        scan(mainRoot(), "8800001");
        waitForRoot(MainPaneController.class);
        // The same window object shows again once the main pane is back.
        waitFor("the float again", () -> onlineOrders.isShowing());
    }

    @Test
    public void e_aPaidOnlineOrderAcceptedInTheOrderManagementPrintsItsReceiptAndIsListedAsPaid() throws Exception {
        // A second online order, this one with payType wx and product 7 on table 2.
        long id = cloud.placeOrder(JSON.parseObject("{moduleKey:'eatIn',tableId:2,peopleCount:1,nickname:'王五',telephone:'13900139003',"
                + "items:[{productId:7,count:1}],payType:'wx'}")).getLongValue("id");
        waitFor("the online order", () -> db.getOrderInfoTable().findDataById(id) != null);
        click(mainRoot(), "订单管理");
        waitForRoot(PayEatOrderManageController.class);
        ListView<OrderInfoData> orders = node(mainRoot(), "#lvOrder");
        waitFor("the order in the list", () -> orders.getItems().stream().anyMatch(o -> o.getId() == id));
        fx(() -> {
            // Selects the order by its id through the list's selection model, on the JavaFX
            // thread.
            orders.getItems().stream().filter(o -> o.getId() == id).forEach(orders.getSelectionModel()::select);
            return null;
        });
        click(mainRoot(), "接收");
        // Accepting prints a 结账单, and e_ expects product 7's dish on it.
        String receipt = printed("结账单");
        assertTrue(receipt, receipt.contains("扬州炒饭"));
        RadioButton paid = node(mainRoot(), "#rbCheckouted");
        fx(() -> {
            // Switches the filter to paid orders. The search below must then list the accepted
            // order.
            paid.fire();
            return null;
        });
        click(mainRoot(), "搜索");
        waitFor("the order among the paid ones", () -> orders.getItems().stream().anyMatch(o -> o.getId() == id));
    }

    @Test
    public void f_theReceiptsAreReprintedFromTheFrontPrintersCache() throws Exception {
        // Leaves the order management pane by its 关闭 button or title-bar label.
        close(mainRoot());
        waitForRoot(MainPaneController.class);
        click(mainRoot(), "设置");
        click(mainRoot(), "打印设置");
        waitForRoot(PrinterSettingController.class);
        click(mainRoot(), "打印缓存");
        waitForRoot(PrinterCacheController.class);
        click(mainRoot(), "选择打印机");
        SelectPrinterController printers = waitForDialog(SelectPrinterController.class);
        // The printer cell is chosen by its data's name, not by its text.
        clickCell(printers.getRoot(), "#flowPrinter", (PrinterDeviceData p) -> "前台打印机".equals(p.getName()));
        click(printers.getRoot(), "确定");
        click(mainRoot(), "搜索");
        // Waits until the cached jobs' type labels include 结账单.
        waitForText(() -> String.join(",", cells(mainRoot(), "#flowOrderinfo", "#labelType")), types -> types.contains("结账单"));
        // The set collapses duplicates, so every listed job was for 前台打印机.
        assertEquals(Set.of("前台打印机"), new HashSet<>(cells(mainRoot(), "#flowOrderinfo", "#labelPrinter")));
        fx(() -> {
            // Ticks the checkbox beside each 结账单 type label, found through the label's parent.
            mainRoot().lookupAll("#labelType").stream().filter(type -> "结账单".equals(((Label) type).getText()))
                    .forEach(type -> ((CheckBox) type.getParent().lookup("#checkBox")).setSelected(true));
            return null;
        });
        click(mainRoot(), "重打");
        // The receipts read in b_ and e_ already count as seen, so these calls match only the new
        // reprint jobs.
        printed("结账单", "宫保鸡丁");
        printed("结账单", "扬州炒饭");
    }
}
