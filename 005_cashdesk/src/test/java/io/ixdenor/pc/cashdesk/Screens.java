package io.ixdenor.pc.cashdesk;

import static io.ixdenor.pc.cashdesk.CashdeskRun.*;
import static org.junit.Assert.assertEquals;

import com.drasatro.javafx.cell.MXPaneCellController;
import com.drasatro.javafx.view.dialog.MXDialogController;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;

import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.Label;
import javafx.scene.control.Labeled;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Popup;
import javafx.stage.Window;

import stubs.printer.NetworkPrinter;

/**
 * Test support for the screens' tests of issue 17, beside CashdeskRun: clicks on the cells of the flows, toasts,
 * and the receipt printer stand-in on port 9100 with the jobs it kept.
 */
final class Screens {
    private static File jobs;
    private static final Set<String> seen = new HashSet<>();

    private Screens() {
    }

    /** The printer stand-in on port 9100, keeping its jobs in a new folder. */
    static NetworkPrinter startPrinter() throws IOException {
        jobs = Files.createTempDirectory("printer-jobs").toFile();
        NetworkPrinter printer = new NetworkPrinter(jobs);
        printer.start(9100);
        return printer;
    }

    /** The jobs kept so far don't count for printed(). */
    static void forgetPrints() {
        for (File file : jobs.listFiles()) {
            seen.add(file.getName());
        }
    }

    /** Waits for a job the printer stand-in kept since forgetPrints() whose text (GBK, as the printers take it) holds all the marks; returns that text. */
    static String printed(String... marks) throws Exception {
        String[] found = new String[1];
        waitFor("a print with " + String.join(", ", marks), () -> {
            for (File file : jobs.listFiles()) {
                try {
                    String job = new String(Files.readAllBytes(file.toPath()), "GBK");
                    if (!seen.contains(file.getName()) && Arrays.stream(marks).allMatch(job::contains)) {
                        seen.add(file.getName());
                        found[0] = job;
                        return true;
                    }
                } catch (IOException e) {
                    throw new AssertionError(e);
                }
            }
            return false;
        });
        return found[0];
    }

    /** Clicks the first cell of the flow under root whose data passes the test. */
    static <T> void clickCell(Parent root, String flow, Predicate<T> which) throws Exception {
        Parent cells = node(root, flow);
        fx(() -> {
            Node cell = cells.getChildrenUnmodifiable().stream()
                    .filter(n -> which.test(((MXPaneCellController<T>) n.getUserData()).getData()))
                    .findFirst().orElseThrow(() -> new AssertionError("no such cell in " + flow));
            if (cell instanceof ButtonBase) {
                ((ButtonBase) cell).fire();
            } else {
                Event.fireEvent(cell, mouseClick());
            }
            return null;
        });
    }

    static MouseEvent mouseClick() {
        return new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                false, false, false, false, true, false, false, true, false, false, null);
    }

    /** Fires the button with the fx:id under root. */
    static void clickId(Parent root, String id) throws Exception {
        ButtonBase button = node(root, id);
        fx(() -> {
            button.fire();
            return null;
        });
    }

    /** The node under root with the id, once a pulse has laid it out. */
    static <T extends Node> T node(Parent root, String id) throws Exception {
        waitFor(id, () -> {
            try {
                return fx(() -> root.lookup(id)) != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        return (T) fx(() -> root.lookup(id));
    }

    /** A scanner gun reads the code into the dialog: one key typed per character, then Enter. */
    static void scan(MXDialogController dialog, String code) throws Exception {
        fx(() -> {
            for (char c : (code + "\r").toCharArray()) {
                Event.fireEvent(dialog.getRoot(), new KeyEvent(KeyEvent.KEY_TYPED, String.valueOf(c), "", KeyCode.UNDEFINED,
                        false, false, false, false));
            }
            return null;
        });
    }

    /** The label's text, read on the JavaFX thread. */
    static String text(Labeled label) {
        try {
            return fx(label::getText);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static void assertAmount(String expected, BigDecimal actual) {
        assertEquals(0, new BigDecimal(expected).compareTo(actual));
    }

    /** Waits for a toast with the text. */
    static void toast(String text) throws InterruptedException {
        waitFor("the toast " + text, () -> {
            try {
                return fx(() -> Window.getWindows().stream().anyMatch(w -> w instanceof Popup && w.isShowing()
                        && ((Popup) w).getContent().stream().anyMatch(n -> n instanceof Label && text.equals(((Label) n).getText()))));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }
}
