/*
 * Runs one program from a reset state against the cloud server, goes to the main pane and waits
 * for the eat-in floor's controller. The tests then drive the screens by firing events and reading
 * nodes on the JavaFX thread. They run in name order and build on each other: b opens table A01
 * and adds a dish, c changes category in that same order pane, and d places the order and goes on
 * to checkout. The static helpers look nodes up by id and read each cell's data from its
 * MXPaneCellController user data; MultiShiftPanesTest imports them.
 */
package io.ixdenor.pc.cashdesk.resources;

import static io.ixdenor.pc.cashdesk.CashdeskRun.*;
import static org.junit.Assert.*;

import com.drasatro.javafx.cell.MXPaneCellController;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.controller.checkout.CheckoutController;
import io.ixdenor.pc.cashdesk.controller.dialog.ChangeTableController;
import io.ixdenor.pc.cashdesk.controller.dialog.CountController;
import io.ixdenor.pc.cashdesk.controller.dialog.ScanCodePayController;
import io.ixdenor.pc.cashdesk.controller.main.MainEatInFirstController;
import io.ixdenor.pc.cashdesk.controller.order.OrderPaneController;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.PayModelData;
import io.ixdenor.pc.cashdesk.model.table.ProductCategoryData;
import io.ixdenor.pc.cashdesk.model.table.ProductData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchTableData;

import java.util.function.Predicate;

import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ListView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import stubs.cloud.CloudServer;

/**
 * The eat-in floor's table menu, the order pane and the checkout's scan button through their screens:
 * one program run on a shift of the seed shop (tables first, online method 1).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EatInPanesTest {
    /**
     * Kept so that the cloud server can be stopped after the last test.
     */
    private static CloudServer cloud;

    @BeforeClass
    public static void onTheEatInFloor() throws Exception {
        reset();
        cloud = startCloud();
        startBehindSkinCheck();
        toMainPane();
        waitFor("the eat-in floor", () -> MXController.getController(MainEatInFirstController.class) != null);
    }

    @AfterClass
    public static void stopCloud() throws Exception {
        cloud.stop();
    }

    @Test
    public void a_theTableMenuOpensWithTheTableOperationsAndClosesWhenOneIsPicked() throws Exception {
        Parent menu = node(mainRoot(), "#gpOpreate");
        // shown() requires every ancestor to be visible and the node to be in a scene, so a hidden
        // menu pane fails it.
        assertFalse(shown(menu));
        click(mainRoot(), "桌台操作");
        assertTrue(shown(menu));
        click(menu, "修改桌台");
        MXDialogController change = waitForDialog(ChangeTableController.class);
        // The menu must already be closed once the change-table dialog shows.
        assertFalse(shown(menu));
        // fx runs the callable on the JavaFX thread and returns its value, so the close is wrapped
        // to return null.
        fx(() -> {
            change.close();
            return null;
        });
        // the eat-in module pressed again opens the same operations by the module bar
        Parent moduleMenu = node(mainRoot(), "#gpOpreate1");
        click(mainRoot(), "堂食");
        assertTrue(shown(moduleMenu));
        click(moduleMenu, "修改桌台");
        MXDialogController again = waitForDialog(ChangeTableController.class);
        assertFalse(shown(moduleMenu));
        fx(() -> {
            again.close();
            return null;
        });
    }

    @Test
    public void b_aProductClickAddsALineWithoutOpeningTheTableInfoDialog() throws Exception {
        // Clicking a table opens the people-count dialog, which must be confirmed before the order
        // pane becomes the root.
        clickCell(mainRoot(), "#flowTable", (SubbranchTableData t) -> t.getTableName().equals("A01"));
        CountController people = waitForDialog(CountController.class);
        type(people.getRoot(), "2");
        click(people.getRoot(), "确定");
        waitForRoot(OrderPaneController.class);
        ListView<OrderDetailData> lines = node(mainRoot(), "#lvOrderInfo");
        clickCell(mainRoot(), "#flowCategoryOne", (ProductCategoryData c) -> c.getName().equals("热菜"));
        clickCell(mainRoot(), "#flowLabelProduct", (ProductData p) -> p.getName().equals("宫保鸡丁"));
        waitFor("the line", () -> onFx(() -> lines.getItems().stream().anyMatch(l -> "宫保鸡丁".equals(l.getProductName()))));
        // The half-second pause gives a dialog time to appear, so the check below does not pass
        // only because it has not opened yet.
        Thread.sleep(500);
        // Fails if any dialog in MXDialogController.showing is currently showing.
        assertFalse(fx(() -> MXDialogController.showing.stream().anyMatch(MXDialogController::isShowing)));
    }

    @Test
    public void c_aCategoryWithoutSubcategoriesHidesTheSecondRowAndKeepsTheFirst() throws Exception {
        clickCell(mainRoot(), "#flowCategoryOne", (ProductCategoryData c) -> c.getName().equals("凉菜"));
        waitFor("the category's products", () -> onFx(() -> cells(mainRoot(), "#flowLabelProduct").stream()
                .anyMatch(c -> ((ProductData) data(c)).getName().equals("拍黄瓜"))));
        assertFalse(shown(node(mainRoot(), "#gpCategoryTwo")));
        Parent categories = node(mainRoot(), "#flowCategoryOne");
        assertTrue(shown(categories));
        // The first category row must still hold its four cells from the seed shop.
        assertEquals(4, (int) fx(() -> cells(mainRoot(), "#flowCategoryOne").size()));
    }

    @Test
    public void d_theCheckoutsScanButtonTakesTheHybridPartByCode() throws Exception {
        Thread.sleep(1000); // the pane refuses a second press within a second
        click(mainRoot(), "下单");
        // The commit button's text changes to the cashier label once the order is placed, and the
        // test waits for that before pressing it.
        waitFor("the cashier button", () -> onFx(() -> "收银".equals(text(mainRoot(), "#btnCommit"))));
        click(mainRoot(), "收银");
        waitForRoot(CheckoutController.class);
        Node scan = node(mainRoot(), "#btnScan");
        fx(() -> {
            ((CheckBox) mainRoot().lookup("#checkBoxPay")).setSelected(true);
            return null;
        });
        clickCell(mainRoot(), "#flowPanePayment", (PayModelData p) -> p.getPayType().equals("wx"));
        waitFor("the scan button", () -> shown(scan));
        // The amount is typed into the parent container of #vboxPaidInfo.
        type((Parent) node(mainRoot(), "#vboxPaidInfo").getParent(), "10");
        click(mainRoot(), "支付");
        waitForDialog(ScanCodePayController.class);
    }

    /** The node under root with the id, looked up on the JavaFX thread. */
    static <T extends Node> T node(Parent root, String id) throws Exception {
        // The cast to T is unchecked, so a wrong type only fails where the caller uses the node.
        return fx(() -> (T) root.lookup(id));
    }

    static String text(Parent root, String id) {
        // Reads the node directly, so callers wrap this in onFx to stay on the JavaFX thread.
        return ((javafx.scene.control.Labeled) root.lookup(id)).getText();
    }

    /** Whether the node and every parent are visible in a window. */
    static boolean shown(Node node) {
        // A null node, such as an id that was not found, counts as not shown.
        return node != null && onFx(() -> {
            for (Node n = node; n != null; n = n.getParent()) {
                if (!n.isVisible()) {
                    return false;
                }
            }
            return node.getScene() != null;
        });
    }

    /**
     * Turns the checked exception from fx into an AssertionError, so that the call can sit inside
     * lambdas passed to waitFor and stream methods.
     */
    static <T> T onFx(java.util.concurrent.Callable<T> task) {
        try {
            return fx(task);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static java.util.List<Node> cells(Parent root, String flow) {
        // A flow's children are its cells; the node must be a Pane or the cast throws.
        return ((Pane) root.lookup(flow)).getChildren();
    }

    static Object data(Node cell) {
        return ((MXPaneCellController<?>) cell.getUserData()).getData();
    }

    /** Clicks the cell of the flow whose data the predicate picks, as the mouse does. */
    static <T> void clickCell(Parent root, String flow, Predicate<T> which) throws Exception {
        // Waits until a matching cell exists before clicking; if the cell is gone again by the
        // time the JavaFX thread runs, findFirst().get() throws.
        waitFor("a cell in " + flow, () -> onFx(() -> cells(root, flow).stream().anyMatch(c -> which.test((T) data(c)))));
        fx(() -> {
            Node cell = cells(root, flow).stream().filter(c -> which.test((T) data(c))).findFirst().get();
            Event.fireEvent(cell, mouseClick());
            return null;
        });
    }

    static MouseEvent mouseClick() {
        // A synthesized primary-button click at 0,0 with click count 1, primaryButtonDown true,
        // stillSincePress false and no pick result.
        return new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1, false, false, false, false,
                true, false, false, true, false, false, null);
    }
}
