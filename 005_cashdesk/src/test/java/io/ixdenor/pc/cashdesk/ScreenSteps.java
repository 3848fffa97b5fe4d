package io.ixdenor.pc.cashdesk;

import static io.ixdenor.pc.cashdesk.CashdeskRun.*;

import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.controller.dialog.CountController;
import io.ixdenor.pc.cashdesk.controller.dialog.OrderUpdateInfoController;
import io.ixdenor.pc.cashdesk.controller.dialog.PermissionVerificationController;
import io.ixdenor.pc.cashdesk.controller.order.OrderPaneController;
import io.ixdenor.pc.cashdesk.model.table.StaffAccountData;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Labeled;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

import stubs.printer.NetworkPrinter;

/**
 * Steps of the worker's job tests (issue 16) as a user takes them on the screens: cells clicked, fields typed,
 * a manager's authorisation, and the jobs the network printer stand-in received.
 */
final class ScreenSteps {
    static final Charset GBK = Charset.forName("GBK");

    private ScreenSteps() {
    }

    /** The printer stand-in on port 9100, keeping its jobs in a new folder. */
    static File startPrinter() throws Exception {
        File jobs = Files.createTempDirectory("printer-jobs").toFile();
        new NetworkPrinter(jobs).start(9100);
        return jobs;
    }

    /** The next print job (GBK text) holding mark that was not read before. */
    static String job(File jobs, Set<File> seen, String mark) throws Exception {
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end) {
            File[] files = jobs.listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                String text = new String(Files.readAllBytes(files[i].toPath()), GBK);
                if (!seen.contains(files[i]) && text.contains(mark)) {
                    seen.add(files[i]);
                    return text;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no print job with " + mark);
    }

    static Set<File> none() {
        return new HashSet<>();
    }

    /** The topmost showing dialog. */
    static MXDialogController top() {
        MXDialogController top = null;
        for (MXDialogController dialog : MXDialogController.showing) {
            top = dialog.isShowing() ? dialog : top;
        }
        return top;
    }

    /** The node with the id under root, once a pulse has put it there. */
    static <T extends Node> T node(Parent root, String id) throws Exception {
        long end = System.currentTimeMillis() + 30_000;
        Node node = fx(() -> root.lookup(id));
        while (node == null && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            node = fx(() -> root.lookup(id));
        }
        if (node == null) {
            throw new AssertionError("no " + id);
        }
        return (T) node;
    }

    static String text(Parent root, String id) throws Exception {
        Labeled label = node(root, id);
        return fx(label::getText);
    }

    /** Types into a text field (or the text field of an input pane) with the id. */
    static void enter(Parent root, String id, String text) throws Exception {
        Node field = node(root, id);
        fx(() -> {
            ((TextField) (field instanceof TextField ? field : field.lookup(".text-field"))).setText(text);
            return null;
        });
    }

    static void select(Parent root, String listId, int index) throws Exception {
        ListView<?> list = node(root, listId);
        fx(() -> {
            list.getSelectionModel().select(index);
            return null;
        });
    }

    /** Clicks the cell (flow cell, table, product, pay type) that shows the text. */
    static void clickCell(Parent root, String text) throws Exception {
        waitFor("the cell " + text, () -> {
            try {
                return fx(() -> root.lookupAll("*").stream().anyMatch(n -> n.isVisible() && n instanceof Labeled && text.equals(((Labeled) n).getText())));
            } catch (Exception e) {
                return false;
            }
        });
        fx(() -> {
            Node label = root.lookupAll("*").stream().filter(n -> n.isVisible() && n instanceof Labeled && text.equals(((Labeled) n).getText()))
                    .findFirst().orElseThrow(() -> new AssertionError("no cell " + text));
            Event.fireEvent(label, new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                    false, false, false, false, true, false, false, true, false, false, null));
            return null;
        });
    }

    /** Presses the button with the text that has a handler (some views show a second, idle one beside it). */
    static void press(Parent root, String text) throws Exception {
        fx(() -> {
            root.lookupAll("*").stream().filter(n -> n instanceof ButtonBase && text.equals(((ButtonBase) n).getText())
                    && ((ButtonBase) n).getOnAction() != null).map(n -> (ButtonBase) n).findFirst()
                    .orElseThrow(() -> new AssertionError("no button " + text)).fire();
            return null;
        });
    }

    /** 关闭 of a pane: its button, or the close label in its title bar. */
    static void close(Parent root) throws Exception {
        if (fx(() -> root.lookupAll("*").stream().anyMatch(n -> n instanceof ButtonBase && "关闭".equals(((ButtonBase) n).getText())))) {
            click(root, "关闭");
        } else {
            clickCell(root, "关闭");
        }
    }

    /** A manager authorises on the permission dialog with account and password. */
    static void authorize(String account, String password) throws Exception {
        Parent dialog = waitForDialog(PermissionVerificationController.class).getRoot();
        fx(() -> {
            ToggleButton byAccount = (ToggleButton) dialog.lookup("#tbAccount");
            if (!byAccount.isSelected()) {
                byAccount.fire();
            }
            ComboBox<StaffAccountData> accounts = (ComboBox<StaffAccountData>) dialog.lookup("#comboboxAccount");
            accounts.getItems().stream().filter(s -> s.getAccount().equals(account)).forEach(accounts.getSelectionModel()::select);
            return null;
        });
        type(dialog, password);
        click(dialog, "确定");
    }

    /** On the tables: opens the table for people guests; the order pane shows. */
    static void openTable(String table, String people) throws Exception {
        clickCell(mainRoot(), table);
        Parent count = waitForDialog(CountController.class).getRoot();
        type(count, people);
        click(count, "确定");
        waitForRoot(OrderPaneController.class);
        Thread.sleep(1500); // the new order's rows reach the pane through the table observers and set it up again
    }

    /** On an ordering pane: finds the product by its name and clicks it. */
    static void addProduct(String name) throws Exception {
        enter(mainRoot(), "#tfSearch", name);
        clickCell(mainRoot(), name);
        waitFor("the line of " + name, () -> "下单".equals(((ButtonBase) mainRoot().lookup("#btnCommit")).getText()));
        Thread.sleep(300);
        if (top() instanceof OrderUpdateInfoController) {
            click(top().getRoot(), "取消"); // the order pane's view opens 编辑信息 on a product click as well (issue 15)
        }
    }

}
