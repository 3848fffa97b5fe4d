/*
 * Checks the customer's second screen in one run. Setup opens the second-screen stage while the
 * program waits at its skin-check error, then lets the program through to the main pane and keeps
 * the stage's scene root. The first test takes an order at the first table and compares the second
 * screen's line, amount and table label with what was ordered. The second pays that order by
 * WeChat and checks that the payway dialog opens on the second screen. The product name and its
 * price pass from the first test to the second through static fields.
 */
package io.ixdenor.pc.cashdesk;

import static io.ixdenor.pc.cashdesk.CashdeskRun.*;
import static io.ixdenor.pc.cashdesk.Screens.*;
import static org.junit.Assert.*;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.manager.MXStateManager;

import io.ixdenor.pc.cashdesk.controller.checkout.CheckoutController;
import io.ixdenor.pc.cashdesk.controller.dialog.CountController;
import io.ixdenor.pc.cashdesk.controller.dialog.DualPanelShowPaywayController;
import io.ixdenor.pc.cashdesk.controller.dialog.ScanCodePayController;
import io.ixdenor.pc.cashdesk.controller.dialog.system.ErrorController;
import io.ixdenor.pc.cashdesk.controller.dual_panel.DualMainPaneController;
import io.ixdenor.pc.cashdesk.controller.order.OrderPaneController;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import stubs.cloud.CloudServer;
import stubs.printer.NetworkPrinter;

/**
 * The customer's second screen (job ST12), one program run. Xvfb gives JavaFX one screen, so the test opens
 * the second screen's stage "dual_panel_state" as MainApplication.start opens it on a second monitor; the program
 * fills it from there: the order being taken at a table, then the payway the guest is asked to scan.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DualPanelTest {
    private static CloudServer cloud;
    private static NetworkPrinter printer;
    /**
     * Root of the second screen's scene; every second-screen lookup starts from it.
     */
    private static Parent dual;
    private static String product;
    private static String price;

    @BeforeClass
    public static void onAShiftWithASecondScreen() throws Exception {
        reset();
        cloud = startCloud();
        printer = startPrinter();
        // The stage is registered under its state name before goNext lets the program on, so the
        // program finds it when the main pane starts.
        ErrorController skin = startToSkinCheck();
        fx(() -> {
            Stage stage = new Stage();
            MXStateManager.addStage("dual_panel_state", stage).initScene("dual_panel/dual_launcher");
            stage.show();
            return null;
        });
        goNext(skin);
        toMainPane();
        waitFor("the second screen's main pane", () -> MXController.getController(DualMainPaneController.class) != null);
        dual = fx(() -> MXStateManager.findStage("dual_panel_state").getScene().getRoot());
    }

    @AfterClass
    public static void stopServers() throws Exception {
        cloud.stop();
        printer.stop();
    }

    @Test
    public void a_theSecondScreenShowsTheOrderTakenAtATable() throws Exception {
        // The first table in the flow is used whatever its name, with 2 people; its name is read
        // for the label check below.
        waitFor("the tables", () -> cells("#flowTable") > 0);
        Node first = cell("#flowTable");
        String table = fx(() -> ((Label) first.lookup("#lbTableName")).getText());
        mouseClick(first);
        CountController count = waitForDialog(CountController.class);
        type(count.getRoot(), "2");
        click(count.getRoot(), "确定");
        waitForRoot(OrderPaneController.class);
        waitFor("the categories", () -> cells("#flowCategoryOne") > 0);
        mouseClick(cell("#flowCategoryOne"));
        waitFor("the products", () -> cells("#flowLabelProduct") > 0 || cells("#flowPictureProduct") > 0);
        // The shop may show products as labels or as pictures; the first cell of whichever flow
        // has cells is used.
        Node cell = cells("#flowLabelProduct") > 0 ? cell("#flowLabelProduct") : cell("#flowPictureProduct");
        product = fx(() -> ((Label) cell.lookup("#labelName")).getText());
        mouseClick(cell);
        ListView<OrderDetailData> lines = fx(() -> (ListView<OrderDetailData>) dual.lookup("#listViewDetail"));
        waitFor("the line on the second screen", () -> lines.getItems().size() == 1);
        assertEquals(product, fx(() -> lines.getItems().get(0).getProductName()));
        // The expected price is the product's base price from the local table, written with two
        // decimals, and it must end the amount label.
        price = MXUtilsBigDecimal.bigDecimal2String_2(CateAppManager.getInstance().getCateTableManager().getProductTable().getAllDataListNotDelete()
                .stream().filter(p -> p.getName().equals(product)).findFirst().get().getBasePrice());
        assertTrue(text(dual, "#labelOrderAmount").endsWith(price));
        // The table label is the table name followed by (2人), from the people count typed above.
        assertEquals(table + "(2人)", text(dual, "#labelTable"));
    }

    @Test
    public void b_theSecondScreenShowsThePaywayTheGuestScans() throws Exception {
        clickId(mainRoot(), "#btnCommit");
        // The first press submits the order and turns the same button into 收银; the second press,
        // made after the guard, opens the checkout.
        waitFor("the order submitted", () -> "收银".equals(fxMainText("#btnCommit")));
        Thread.sleep(1100); // the button's guard against a repeated click
        clickId(mainRoot(), "#btnCommit");
        waitForRoot(CheckoutController.class);
        waitFor("the payable amount on the second screen", () -> fxText("#labelPayableAmount").endsWith(price));
        Node wechat = fx(() -> ((Pane) mainRoot().lookup("#flowPanePayment")).getChildren().stream()
                .filter(c -> ((Label) c.lookup("#lbPayModelName")).getText().contains("微信")).findFirst().get());
        mouseClick(wechat);
        click(mainRoot(), "结账");
        ScanCodePayController scan = waitForDialog(ScanCodePayController.class);
        DualPanelShowPaywayController payway = waitForDialog(DualPanelShowPaywayController.class);
        // The payway dialog's window is owned by the second-screen stage, which shows that it
        // opened there and not on the main screen.
        assertSame(MXStateManager.findStage("dual_panel_state"), fx(() -> ((Stage) payway.getRoot().getScene().getWindow()).getOwner()));
        assertTrue(fx(() -> payway.getRoot().lookup("#vboxRoot").getStyle()).contains("dual_panel_show_payway_wepay_pic.png"));
        close(scan);
    }

    /**
     * Returns the number of cells in a main-screen flow, or 0 while the flow is not there yet, so
     * waitFor keeps polling instead of failing.
     */
    private static int cells(String flow) {
        try {
            return fx(() -> ((Pane) mainRoot().lookup(flow)).getChildren().size());
        } catch (Exception e) {
            return 0;
        }
    }

    private static Node cell(String flow) throws Exception {
        return fx(() -> ((Pane) mainRoot().lookup(flow)).getChildren().get(0));
    }

    /**
     * Returns the text of a main-screen node, or an empty string while the node cannot be read.
     */
    private static String fxMainText(String id) {
        try {
            return text(mainRoot(), id);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Does the same for a node on the second screen.
     */
    private static String fxText(String id) {
        try {
            return text(dual, id);
        } catch (Exception e) {
            return "";
        }
    }
}
