/*
 * Exercises the printer settings page, the online pay check and the collection page's mixed pay
 * against one running cashdesk, finding nodes in the main window and dialogs and firing events on
 * the JavaFX thread through fx. The class setup edits the cloud data before the program starts:
 * branch setting 1 gets onlineMethod 3 and printer device 3 gets inType 2. Tests run in name order
 * and build on one another: a to c stay on the printer page, d closes it and checks out at the
 * counter, and e locks modules to reach the collection page. Local rows are read through the table
 * manager kept in db.
 */
package io.ixdenor.pc.cashdesk.resources;

import static io.ixdenor.pc.cashdesk.CashdeskRun.*;
import static org.junit.Assert.*;

import com.alibaba.fastjson.JSONObject;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.controller.MainPaneController;
import io.ixdenor.pc.cashdesk.controller.dialog.ModuleLockController;
import io.ixdenor.pc.cashdesk.controller.dialog.ChoosePrinterController;
import io.ixdenor.pc.cashdesk.controller.dialog.OnlinePayStatusController;
import io.ixdenor.pc.cashdesk.controller.dialog.PrinterConfigController;
import io.ixdenor.pc.cashdesk.controller.dialog.ScanCodePayController;
import io.ixdenor.pc.cashdesk.controller.flowcell.PrinterStatusCellController;
import io.ixdenor.pc.cashdesk.controller.setting.PrinterSettingController;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.table.PrinterDeviceData;
import io.ixdenor.pc.cashdesk.view.TextFieldIntegerImagePane;

import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.RadioButton;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import stubs.cloud.CloudServer;
import stubs.printer.NetworkPrinter;

/**
 * The printer page, the online pay check and the collection's mixed pay through their screens, one program run:
 * a fast-food counter shop (online method 3) whose back office lists a label printer beside the seed's receipt
 * printers, all answered by the network-printer stand-in on port 9100.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ViewJobsTest {
    private static CloudServer cloud;
    private static NetworkPrinter printer;
    private static CateDatabaseManager db;

    @BeforeClass
    public static void counterShop() throws Exception {
        reset();
        cloud = startCloud();
        printer = new NetworkPrinter(Files.createTempDirectory("printer-jobs").toFile());
        printer.start(9100);
        // The cloud rows are changed after startCloud and before startBehindSkinCheck, so the
        // edited setting and printer rows are already on the cloud when the program starts.
        JSONObject setting = cloud.getData().find("subbranch_setting", 1);
        setting.put("onlineMethod", 3);
        cloud.change("subbranch_setting", setting);
        // the seed's label printer (127.0.0.2) is set to take a device, as the back office would
        JSONObject label = cloud.getData().find("printer_device", 3);
        label.put("inType", 2);
        cloud.change("printer_device", label);
        startBehindSkinCheck();
        toMainPane();
        // db is taken only once the program has reached its main pane; labelPrinter and the trade
        // check read their rows through it.
        db = CateAppManager.getInstance().getCateTableManager();
    }

    @AfterClass
    public static void stop() throws Exception {
        printer.stop();
        cloud.stop();
    }

    @Test
    public void a_thePrinterPageShowsEachPrintersStatusOnItsCell() throws Exception {
        click(mainRoot(), "设置");
        // The printer settings button is clicked only once it is shown, and then the page's root
        // controller is awaited.
        clickWhenShown("打印设置");
        waitForRoot(PrinterSettingController.class);
        // the status check asks each printer; the stand-in answers ready (status 0)
        waitFor("every printer shown online", () -> onFx(() -> cells().size() == 3
                && cells().stream().allMatch(cell -> cell.getStyle().contains("printer_status_0.png"))));
        // Every cell must also be laid out with a positive height, and the 前台打印机 cell must hide
        // its config button, which c uses on the label printer's cell.
        assertTrue(fx(() -> cells().stream().allMatch(cell -> cell.getLayoutBounds().getHeight() > 0)));
        assertFalse(fx(() -> cell("前台打印机").lookup("#btnPrinterConfig").isVisible()));
    }

    @Test
    public void b_aClickOnAPrinterThatTakesADeviceOpensTheDeviceChooser() throws Exception {
        // A plain mouse click on the label printer's cell, whose row was given inType 2 in setup,
        // must open the device chooser; cancelling must close it before c runs.
        mouseClick(fx(() -> cell("标签打印机")));
        MXDialogController chooser = waitForDialog(ChoosePrinterController.class);
        click(chooser.getRoot(), "取消");
        waitFor("the chooser closed", () -> !chooser.isShowing());
    }

    @Test
    public void c_aLabelPrintersConfigIsSavedWithItsRow() throws Exception {
        // Clicks the config button inside the label printer's cell; the width field is set to 60
        // and the reverse radio button is fired on the JavaFX thread before confirming.
        click(fx(() -> cell("标签打印机")), "打印机配置");
        PrinterConfigController config = waitForDialog(PrinterConfigController.class);
        fx(() -> {
            ((TextFieldIntegerImagePane) config.getRoot().lookup("#tfWidth")).getTextField().setText("60");
            ((RadioButton) config.getRoot().lookup("#rbReverse")).fire();
            return null;
        });
        click(config.getRoot(), "确定");
        // The saved config is read as JSON text from the local printer row, polled until it holds
        // width 60 and direction 1.
        waitFor("the config in the printer's row", () -> {
            String saved = labelPrinter().getLabelConfig();
            return saved != null && saved.contains("\"width\":60") && saved.contains("\"direction\":1");
        });
    }

    @Test
    public void d_aPaidOnlinePayConfirmsItselfAndTheCounterChecksOut() throws Exception {
        String code = "134567890123456780";
        // The code is marked paid on the cloud's pay service before it is scanned.
        cloud.getPay().markCodePaid(code);
        // Closing leaves the settings page for the main pane, where the counter's first product is
        // added and the 微信 tile clicked.
        click(mainRoot(), "关闭");
        waitForRoot(MainPaneController.class);
        addTheFirstProduct();
        payTile("微信");
        ScanCodePayController scanner = waitForDialog(ScanCodePayController.class);
        fx(() -> {
            // The paid code is typed into the scanner as key events ending in a carriage return.
            for (char c : (code + "\r").toCharArray()) {
                Event.fireEvent(scanner.getRoot(), new KeyEvent(KeyEvent.KEY_TYPED, String.valueOf(c), "", KeyCode.UNDEFINED,
                        false, false, false, false));
            }
            return null;
        });
        OnlinePayStatusController status = waitForDialog(OnlinePayStatusController.class);
        // 确认支付成功 counts down and confirms by itself
        waitFor("the status dialog closed by its own confirmation", () -> !status.isShowing());
        // The sale counts as done once a trade detail with pay type wx appears in the local table.
        waitFor("the wx trade", () -> db.getOrderTradeDetailTable().getAllDataList().stream().anyMatch(d -> "wx".equals(d.getPayType())));
    }

    @Test
    public void e_theCollectionsMixedPayScansTheTypedPartForWeChat() throws Exception {
        // Opens the module lock dialog from the home settings and clicks the cell whose module
        // name is 收款 before confirming; then #btnCollection is fired and the test waits for the
        // mixed pay check box to show.
        click(mainRoot(), "首页设置");
        click(mainRoot(), "模块锁定");
        ModuleLockController lock = waitForDialog(ModuleLockController.class);
        mouseClick(fx(() -> ((Pane) lock.getRoot().lookup("#flowModuleLock")).getChildren().stream()
                .filter(cell -> "收款".equals(((Label) cell.lookup("#lbModuleName")).getText())).findFirst().get()));
        click(lock.getRoot(), "确定");
        fire("#btnCollection");
        waitFor("the collection pane", () -> onFx(() -> isShown(mainRoot().lookup("#checkBoxPay"))));
        fire("#checkBoxPay"); // 混合支付
        // Typing 10 into the normal checkout grid sets the typed part, and the scanner must then
        // ask for exactly 10.00.
        type(fx(() -> (Parent) mainRoot().lookup("#gpNormalCheckout")), "10");
        payTile("微信");
        fire("#btnScan");
        ScanCodePayController scanner = waitForDialog(ScanCodePayController.class);
        assertEquals("应付金额:￥10.00", fx(() -> ((Label) scanner.getRoot().lookup("#labelPayAmount")).getText()));
        click(scanner.getRoot(), "取消");
    }

    /** Fires the button or check box with the id on the main window, as a click does. */
    private static void fire(String id) throws Exception {
        // The cast to ButtonBase means the id must name a button or check box; fire runs its
        // action as a click would, without any mouse event.
        fx(() -> {
            ((ButtonBase) mainRoot().lookup(id)).fire();
            return null;
        });
    }

    /** Adds the counter's first product as a line (the counter shown first). */
    private static void addTheFirstProduct() throws Exception {
        // The dine-in button 堂食 is clicked only when the product flow is hidden, so a counter
        // already shown is left as it is.
        if (!onFx(() -> isShown(mainRoot().lookup("#flowProduct")))) {
            click(mainRoot(), "堂食");
        }
        waitFor("the counter's products", () -> onFx(() -> isShown(mainRoot().lookup("#flowProduct"))
                && !((Pane) mainRoot().lookup("#flowProduct")).getChildren().isEmpty()));
        // The first product tile is clicked only once the flow has children, and the line list
        // must then become non-empty.
        mouseClick(fx(() -> ((Pane) mainRoot().lookup("#flowProduct")).getChildren().get(0)));
        waitFor("the line", () -> onFx(() -> !((ListView<?>) mainRoot().lookup("#lvProduct")).getItems().isEmpty()));
    }

    /** Clicks the counter's payment tile with the name. */
    private static void payTile(String name) throws Exception {
        // Finds the tile whose #lbPayModelName text equals the name; get throws when none matches,
        // which fails the test.
        mouseClick(fx(() -> ((Pane) mainRoot().lookup("#flowPanePayment")).getChildren().stream()
                .filter(tile -> ((Label) tile.lookup("#lbPayModelName")).getText().equals(name)).findFirst().get()));
    }

    /** The printer page's cells, as the cell manager put them into its flow. */
    private static List<Node> cells() {
        return ((Pane) mainRoot().lookup("#flowPaneContent")).getChildren();
    }

    /** The printer page's cell showing the named printer. */
    private static Parent cell(String name) {
        // Each cell's user data is its PrinterStatusCellController, whose data name is compared;
        // get throws when no cell matches.
        return (Parent) cells().stream()
                .filter(cell -> ((PrinterStatusCellController) cell.getUserData()).getData().getName().equals(name)).findFirst().get();
    }

    private static PrinterDeviceData labelPrinter() {
        // Reads the row named 标签打印机 afresh on each call, so a waitFor around it sees the row as it
        // is saved.
        return db.getPrinterDeviceTable().getAllDataList().stream().filter(p -> p.getName().equals("标签打印机")).findFirst().get();
    }

    /** Clicks the button once the main window shows it. */
    private static void clickWhenShown(String text) throws Exception {
        // Waits until some ButtonBase with exactly this text is shown anywhere under the main
        // root, then clicks it.
        waitFor(text, () -> onFx(() -> mainRoot().lookupAll("*").stream().anyMatch(node -> node instanceof ButtonBase
                && text.equals(((ButtonBase) node).getText()) && isShown(node))));
        click(mainRoot(), text);
    }

    /** The condition, read on the JavaFX thread. */
    private static boolean onFx(Callable<Boolean> condition) {
        try {
            // Any failure of the read, such as a missing node or a failed cast, counts as false,
            // so a waitFor keeps polling.
            return fx(condition);
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean isShown(Node node) {
        // A node counts as shown only if it and each of its parents is visible and it sits in a
        // scene; a null node skips the loop and gives false at the last check.
        for (Node n = node; n != null; n = n.getParent()) {
            if (!n.isVisible()) {
                return false;
            }
        }
        return node != null && node.getScene() != null;
    }

    /** A mouse click on the node, as on a cell that takes clicks. */
    private static void mouseClick(Node node) throws Exception {
        fx(() -> {
            // Builds a primary-button MOUSE_CLICKED event with click count 1 at (1, 1) and fires
            // it on the node on the JavaFX thread, so the node's click handlers run without a real
            // pointer.
            Event.fireEvent(node, new MouseEvent(MouseEvent.MOUSE_CLICKED, 1, 1, 1, 1, MouseButton.PRIMARY, 1,
                    false, false, false, false, true, false, false, true, false, false, null));
            return null;
        });
    }
}
