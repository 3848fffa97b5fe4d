/*
 * Drives the running cashdesk through the popups that new online orders raise, reading dialog
 * labels and firing clicks and key events on them. A one-time setup resets, starts the cloud
 * server and a network printer on port 9100, and then brings the program to its main pane. The
 * tests share that one program run, so they run in name order: the first closes its takeout popup
 * before the second places a self-take order. Orders are placed through the cloud with order, and
 * label reads dialog fields on the JavaFX thread.
 */
package io.ixdenor.pc.cashdesk.resources;

import static io.ixdenor.pc.cashdesk.CashdeskRun.*;
import static org.junit.Assert.*;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.controller.dialog.ShowUntreatedTakeoutController;
import io.ixdenor.pc.cashdesk.controller.dialog.ShowUntreatedTakeselfController;
import io.ixdenor.pc.cashdesk.controller.dialog.TakeselfFoundTheOrderController;
import io.ixdenor.pc.cashdesk.controller.dialog.TakeselfScanFoundOrderController;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;

import java.io.File;
import java.nio.file.Files;

import javafx.event.Event;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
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
 * The popups new online orders raise and the self-take order found by its code, one program run of the
 * seed shop; its receipt printers are answered by the network-printer stand-in on port 9100.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OrderPopupsTest {
    private static CloudServer cloud;
    private static NetworkPrinter printer;

    @BeforeClass
    public static void seedShop() throws Exception {
        reset();
        cloud = startCloud();
        // A fresh temporary directory is handed to the printer as its jobs folder, and the printer
        // listens before startBehindSkinCheck starts the program.
        File jobs = Files.createTempDirectory("printer-jobs").toFile();
        printer = new NetworkPrinter(jobs);
        printer.start(9100);
        startBehindSkinCheck();
        toMainPane();
    }

    @AfterClass
    public static void stop() throws Exception {
        // Only the printer and the cloud server are stopped here.
        printer.stop();
        cloud.stop();
    }

    @Test
    public void a_twoNewTakeoutOrdersPopUpAndThePopupPagesToTheSecond() throws Exception {
        order("takeOut", "张三", "13800000001");
        // The popup is awaited after the first order, so the second order arrives while it is
        // already open and must raise its count to contain 2.
        ShowUntreatedTakeoutController popup = waitForDialog(ShowUntreatedTakeoutController.class);
        order("takeOut", "李四", "13800000002");
        waitFor("both orders in the popup", () -> label(popup, "#lbOrderCount").contains("2"));
        // The name label shows the nickname with the telephone in parentheses; the popup opens on
        // the first order, and the two page buttons move to the second and back again.
        assertEquals("张三(13800000001)", label(popup, "#lbName"));
        click(popup.getRoot(), "下一页");
        assertEquals("李四(13800000002)", label(popup, "#lbName"));
        click(popup.getRoot(), "上一页");
        assertEquals("张三(13800000001)", label(popup, "#lbName"));
        // Closed so no takeout popup is left open for the next test, which runs after this one by
        // name order.
        click(popup.getRoot(), "关闭");
    }

    @Test
    public void b_aNewSelfTakeOrderFoundByItsCodeIsAccepted() throws Exception {
        // The id the cloud returns is both what gets typed into the scanner and the key used to
        // find the order in the local table.
        long id = order("selfTake", "王五", "13800000003").getLongValue("id");
        ShowUntreatedTakeselfController popup = waitForDialog(ShowUntreatedTakeselfController.class);
        // Handling the popup switches the main window to the self-take screen; the wait polls for
        // its scan button and treats any failed lookup as not yet shown.
        click(popup.getRoot(), "处理");
        waitFor("the self-take screen", () -> {
            try {
                return fx(() -> mainRoot().lookupAll("*").stream()
                        .anyMatch(node -> node instanceof Button && "扫码找到".equals(((Button) node).getText())));
            } catch (Exception e) {
                return false;
            }
        });
        click(mainRoot(), "扫码找到");
        TakeselfScanFoundOrderController scanner = waitForDialog(TakeselfScanFoundOrderController.class);
        fx(() -> {
            // Each character of the id and then a carriage return is fired as a KEY_TYPED event on
            // the scanner's root; for id 42 that is the events 4, 2 and \r.
            for (char c : (id + "\r").toCharArray()) {
                Event.fireEvent(scanner.getRoot(), new KeyEvent(KeyEvent.KEY_TYPED, String.valueOf(c), "", KeyCode.UNDEFINED,
                        false, false, false, false));
            }
            return null;
        });
        TakeselfFoundTheOrderController found = waitForDialog(TakeselfFoundTheOrderController.class);
        click(found.getRoot(), "确定接单");
        // Acceptance is seen in the local order table: the test waits until the order's deliver
        // status is no longer 1.
        waitFor("the order accepted", () -> CateAppManager.getInstance().getCateTableManager().getOrderInfoTable()
                .findDataById(id).getDeliverStatus() != 1);
    }

    /** A customer's order from the shop's online channel, of the seed's first product. */
    private static JSONObject order(String moduleKey, String nickname, String telephone) {
        // The request carries one item, count 1, of the cloud data's first product row, plus a
        // fixed address; placeOrder's reply is returned so the caller can read its id.
        JSONObject item = new JSONObject();
        item.put("productId", cloud.getData().rows("product").get(0).getLongValue("id"));
        item.put("count", 1);
        JSONObject request = new JSONObject();
        request.put("moduleKey", moduleKey);
        request.put("nickname", nickname);
        request.put("telephone", telephone);
        request.put("address", "人民路1号");
        request.put("items", new JSONArray().fluentAdd(item));
        return cloud.placeOrder(request);
    }

    private static String label(MXDialogController dialog, String id) {
        try {
            // Any failure, such as no node yet or a node that is not a Label, yields an empty
            // string, so a waitFor condition built on it keeps polling.
            return fx(() -> ((Label) dialog.getRoot().lookup(id)).getText());
        } catch (Exception e) {
            return "";
        }
    }
}
