package io.ixdenor.pc.cashdesk;

import static io.ixdenor.pc.cashdesk.CashdeskRun.fx;
import static io.ixdenor.pc.cashdesk.CashdeskRun.waitFor;

import com.drasatro.javafx.view.dialog.MXDialogController;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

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
 * Test support for the screen tests of issue 17: what a user does beyond CashdeskRun's clicks and keypads
 * (a card or scanner read, a click on a cell or label), what the screen shows (labels, toasts), and the jobs the
 * network-printer stand-in on port 9100 received.
 */
public final class ScreenActions {
    public static final Charset GBK = Charset.forName("GBK");

    private ScreenActions() {
    }

    /** A card reader or scanner gun (a keyboard to the program): one key typed per character, then Enter. */
    public static void scan(Parent root, String code) throws Exception {
        fx(() -> {
            for (char c : (code + "\r").toCharArray()) {
                Event.fireEvent(root, new KeyEvent(KeyEvent.KEY_TYPED, String.valueOf(c), "", KeyCode.UNDEFINED,
                        false, false, false, false));
            }
            return null;
        });
    }

    /** Fires the button (or other ButtonBase) with the fx:id under root, as a click does. */
    public static void press(Parent root, String id) throws Exception {
        ButtonBase button = node(root, id);
        fx(() -> {
            button.fire();
            return null;
        });
    }

    /** A mouse click on the node (for labels and cells that take clicks). */
    public static void mouseClick(Node node) throws Exception {
        fx(() -> {
            Event.fireEvent(node, new MouseEvent(MouseEvent.MOUSE_CLICKED, 1, 1, 1, 1, MouseButton.PRIMARY, 1,
                    false, false, false, false, true, false, false, true, false, false, null));
            return null;
        });
    }

    /** The node under root with the id, looked up on the JavaFX thread once a pulse has laid it out. */
    public static <T> T node(Parent root, String id) throws Exception {
        waitFor(id, () -> {
            try {
                return fx(() -> root.lookup(id)) != null;
            } catch (Exception e) {
                return false;
            }
        });
        return fx(() -> (T) root.lookup(id));
    }

    /** The text of the labeled control (label, button) with the id under root. */
    public static String text(Parent root, String id) throws Exception {
        Labeled labeled = node(root, id);
        return fx(labeled::getText);
    }

    /** The dialog's message. */
    public static String message(MXDialogController dialog) throws Exception {
        return text(dialog.getRoot(), "#message");
    }

    /** Closes the dialog as its button would, without its listener. */
    public static void close(MXDialogController dialog) throws Exception {
        fx(() -> {
            dialog.close();
            return null;
        });
    }

    /** Waits until a toast with the text shows. */
    public static void waitForToast(String text) throws InterruptedException {
        waitFor("the toast " + text, () -> {
            try {
                return fx(() -> Window.getWindows().stream().anyMatch(w -> w instanceof Popup && w.isShowing()
                        && ((Popup) w).getContent().stream().anyMatch(n -> n instanceof Label && text.equals(((Label) n).getText()))));
            } catch (Exception e) {
                return false;
            }
        });
    }

    /** The network-printer stand-in on port 9100 (the seed's printers are at 127.0.0.1), its jobs in a new folder. */
    public static final class Printer {
        private final File folder;
        private final NetworkPrinter printer;
        private int seen;

        public Printer() throws IOException {
            folder = Files.createTempDirectory("printer-jobs").toFile();
            printer = new NetworkPrinter(folder);
            printer.start(9100);
        }

        public void stop() throws IOException {
            printer.stop();
        }

        /** Waits for the first job after those already taken whose text holds all the parts, and returns it. */
        public String waitForJob(String... parts) throws Exception {
            List<String> found = new ArrayList<>();
            waitFor("a print job with " + Arrays.toString(parts) + " in " + folder, () -> {
                try {
                    List<String> jobs = jobs();
                    for (int i = seen; i < jobs.size(); i++) {
                        String job = jobs.get(i);
                        if (Arrays.stream(parts).allMatch(job::contains)) {
                            seen = i + 1;
                            found.add(job);
                            return true;
                        }
                    }
                    return false;
                } catch (IOException e) {
                    return false;
                }
            });
            return found.get(0);
        }

        /** Every job received so far, oldest first, as GBK text. */
        public List<String> jobs() throws IOException {
            File[] files = folder.listFiles();
            List<File> list = files == null ? new ArrayList<>() : Arrays.stream(files).sorted().collect(Collectors.toList());
            List<String> jobs = new ArrayList<>();
            for (File file : list) {
                jobs.add(new String(Files.readAllBytes(file.toPath()), GBK));
            }
            return jobs;
        }
    }
}
