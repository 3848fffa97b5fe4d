/*
 * Runs one cashdesk session in tableless mode and takes it through a weighed product and a table
 * change. Setup starts the cloud stub with onlineMethod 2, the printer stub and the socat scale,
 * then brings the program to its main pane. Teardown stops the printer, socat and the cloud. Tests
 * run in name order and share state: a_ leaves one unpaid order, b_ moves it to A03, and c_ finds
 * it as the only order in the same dialog.
 */
package io.ixdenor.pc.cashdesk;

import static io.ixdenor.pc.cashdesk.CashdeskRun.*;
import static io.ixdenor.pc.cashdesk.Screens.*;
import static org.junit.Assert.*;

import com.alibaba.fastjson.JSONObject;

import io.ixdenor.pc.cashdesk.controller.MainPaneController;
import io.ixdenor.pc.cashdesk.controller.checkout.CheckoutController;
import io.ixdenor.pc.cashdesk.controller.dialog.ChangeOrderTableController;
import io.ixdenor.pc.cashdesk.controller.dialog.InputWeighInfoController;
import io.ixdenor.pc.cashdesk.controller.order.OrderPaneController;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;

import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.layout.Pane;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import stubs.cloud.CloudServer;
import stubs.printer.NetworkPrinter;

/**
 * The eat-in order list (online method 2) with a scale on a socat pty pair (COM7) that weighs 1.25 at
 * 20.00 a unit: a product weighed on the order pane, then its unpaid order moved to a table. One program run.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OrderListJobsTest {
    /**
     * Set once in the class setup and stopped in the teardown.
     */
    private static CloudServer cloud;
    private static NetworkPrinter printer;
    private static Process scalePort;

    @BeforeClass
    public static void orderListOnShift() throws Exception {
        reset();
        cloud = startCloud();
        JSONObject setting = cloud.getData().find("subbranch_setting", 1);
        setting.put("onlineMethod", 2); // the back office sets the shop to orders without tables
        cloud.change("subbranch_setting", setting);
        printer = startPrinter();
        scalePort = scaleOnPty();
        startBehindSkinCheck();
        toMainPane();
    }

    @AfterClass
    public static void stop() throws Exception {
        printer.stop();
        scalePort.destroy();
        cloud.stop();
    }

    @Test
    public void a_aLineWeighedOnTheScaleGoesToTheKitchenAtItsUnitPrice() throws Exception {
        // Sets the program to read COM7 first, then adds the fish (product 11) through the cloud
        // stub and waits until the local product table has it.
        scaleInSettings();
        weighedProduct(cloud);
        click(mainRoot(), "堂食");
        click(mainRoot(), "点餐");
        waitForRoot(OrderPaneController.class);
        enter(mainRoot(), "#tfSearch", "称重");
        clickCell(mainRoot(), "称重鲈鱼");
        Parent weigh = waitForDialog(InputWeighInfoController.class).getRoot();
        // Waits until the dialog shows the fish's unit price of 20.00 a 斤.
        waitFor("the product on the dialog", () -> "￥20.00/斤".equals(((Label) weigh.lookup("#lbProductUnitPrice")).getText()));
        Thread.sleep(500);
        click(weigh, "自动称重"); // the weight and price come from the scale
        // The scale stub sends 1.25 at 20.00, so the final amount is 1.25 × 20.00 = 25.00.
        waitFor("the scale's total", () -> "最终金额: ￥25.00".equals(((Label) weigh.lookup("#lbFinalPrice")).getText()));
        click(weigh, "确定");
        click(mainRoot(), "收银");
        waitForRoot(CheckoutController.class);
        // The kitchen job is the next unread one holding 斤/份(, and it shows the weight with three
        // decimals, 1.250, next to the unit price.
        assertTrue(printed("斤/份(").contains("1.250斤/份(20.00元/斤)"));
        clickCell(mainRoot(), "返回");
        waitForRoot(MainPaneController.class);
    }

    @Test
    public void b_anUnpaidOrderMovedToATablePrintsItsLinesForTheNewTable() throws Exception {
        click(mainRoot(), "修改桌台");
        Parent change = waitForDialog(ChangeOrderTableController.class).getRoot();
        clickCell(change, "NO.0000001");
        click(change, "大厅");
        click(change, "A03");
        click(change, "确定");
        String ticket = printed("桌号:     A03");
        // (?s) lets . cross line breaks, so the ticket must hold 总单 and, after it, the fish line
        // with count 1 and amount 25.00.
        assertTrue(ticket, ticket.matches("(?s).*总单.*称重鲈鱼 +1 25\\.00.*"));
        // The first row of the local order table must now carry A03 as its table name.
        assertEquals("A03", CateAppManager.getInstance().getCateTableManager().getOrderInfoTable().getAllDataList().get(0).getTableName());
    }

    @Test
    public void c_theOrderSearchStillFiltersAfterAConfirmWithNothingChosen() throws Exception {
        click(mainRoot(), "修改桌台");
        Parent change = waitForDialog(ChangeOrderTableController.class).getRoot();
        Pane orders = node(change, "#vboxOrder");
        // Exactly one child means a_'s order is listed before the empty confirm is tried.
        waitFor("the unpaid order", () -> orders.getChildren().size() == 1);
        click(change, "确定"); // nothing chosen: a toast, and the dialog stays
        waitForToast("请选择桌台");
        enter(change, "#tfInput", "B99"); // no order's number or table holds it
        // An empty list shows the search field still filters after the rejected confirm.
        waitFor("the filtered order list", () -> orders.getChildren().isEmpty());
        click(change, "取消");
    }
}
