package io.ixdenor.pc.cashdesk;

import static io.ixdenor.pc.cashdesk.CashdeskRun.fx;
import static io.ixdenor.pc.cashdesk.CashdeskRun.waitFor;

import com.drasatro.javafx.view.dialog.MXDialogController;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.Labeled;
import javafx.scene.control.ListView;
import javafx.scene.control.TextInputControl;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;

import stubs.printer.NetworkPrinter;

/**
 * Test support for the seed shop's jobs (issue 14): the receipt printer stand-in on port 9100 and what it printed,
 * cells of the flow panes clicked as a mouse does, text read off the screens.
 */
final class SeedScreens {
    private static final Charset GBK = Charset.forName("GBK");
    private static File jobs;
    private static final Set<File> seen = new HashSet<>();

    private SeedScreens() {
    }

    /** The network printer stand-in every seed printer (127.0.0.1, the label printer 127.0.0.2) prints to. */
    static NetworkPrinter startPrinter() throws IOException {
        jobs = Files.createTempDirectory("printer-jobs").toFile();
        NetworkPrinter printer = new NetworkPrinter(jobs);
        printer.start(9100);
        return printer;
    }

    /** The text (GBK) of the next print job not read before that holds every mark. */
    static String printed(String... marks) throws Exception {
        return new String(printedBytes(marks), GBK);
    }

    /** The bytes of the next print job not read before whose text (GBK) holds every mark. */
    static byte[] printedBytes(String... marks) throws Exception {
        byte[][] found = new byte[1][];
        waitFor("a print job with " + Arrays.toString(marks) + " in " + jobs, () -> {
            File[] files = jobs.listFiles();
            Arrays.sort(files);
            for (File file : files) {
                try {
                    byte[] bytes = Files.readAllBytes(file.toPath());
                    String text = new String(bytes, GBK);
                    if (!seen.contains(file) && Arrays.stream(marks).allMatch(text::contains)) {
                        seen.add(file);
                        found[0] = bytes;
                        return true;
                    }
                } catch (IOException e) {
                    // still being written
                }
            }
            return false;
        });
        return found[0];
    }

    /** The text of the QR code printed in the job: ESC * 33 bands of 24 dots, drawn again and read. */
    static String qrCode(byte[] job) throws Exception {
        int start = new String(job, "ISO-8859-1").indexOf("\u001b*!");
        int width = (job[start + 3] & 0xFF) | (job[start + 4] & 0xFF) << 8;
        BufferedImage image = new BufferedImage(width, 240, BufferedImage.TYPE_INT_RGB);
        for (int band = 0; band < 10; band++) {
            int at = start + band * (6 + width * 3) + 5;
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < 24; y++) {
                    boolean dark = (job[at + x * 3 + y / 8] & (0x80 >> (y % 8))) != 0;
                    image.setRGB(x, band * 24 + y, dark ? 0 : 0xFFFFFF);
                }
            }
        }
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(image))),
                Map.of(DecodeHintType.PURE_BARCODE, true)).getText();
    }

    /** Today as the seed's templates print times (yyyy-MM-dd HH:mm): the date part. */
    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /** The node under root with the id, looked up on the JavaFX thread once it is there (a scroll pane's skin adds its content). */
    @SuppressWarnings("unchecked")
    static <T extends Node> T node(Parent root, String id) throws Exception {
        waitFor(id, () -> {
            try {
                return fx(() -> root.lookup(id)) != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        return fx(() -> (T) root.lookup(id));
    }

    /** The text of the label, button or field with the id under root. */
    static String text(Parent root, String id) throws Exception {
        Node node = node(root, id);
        return fx(() -> {
            return node instanceof Labeled ? ((Labeled) node).getText() : ((TextInputControl) node).getText();
        });
    }

    /** Waits until the text of the label, button or field with the id under root passes the check. */
    static void waitForText(Parent root, String id, Predicate<String> check) throws Exception {
        Node node = node(root, id);
        waitForText(() -> fx(() -> node instanceof Labeled ? ((Labeled) node).getText() : ((TextInputControl) node).getText()), check);
    }

    /** Waits until the text passes the check. */
    static void waitForText(Callable<String> text, Predicate<String> check) throws Exception {
        waitFor("a text", () -> {
            try {
                return check.test(text.call());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /** The texts shown by the labels with the id in each cell of the flow pane, in order. */
    static List<String> cells(Parent root, String flowId, String labelId) throws Exception {
        Pane flow = node(root, flowId);
        return fx(() -> flow.getChildren().stream()
                .map(cell -> ((Labeled) cell.lookup(labelId)).getText()).collect(Collectors.toList()));
    }

    /** Clicks the cell of the flow pane that shows the text, as the mouse does; waits until one shows it. */
    static void clickCell(Parent root, String flowId, String text) throws Exception {
        waitFor(text + " in " + flowId, () -> {
            try {
                return fx(() -> cell(root, flowId, text) != null);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        fx(() -> {
            Event.fireEvent(cell(root, flowId, text), new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                    false, false, false, false, true, false, false, true, false, false, null));
            return null;
        });
    }

    /** Clicks the node with the id under root (a box that takes mouse clicks), as the mouse does. */
    static void press(Parent root, String id) throws Exception {
        Node target = node(root, id);
        fx(() -> {
            Event.fireEvent(target, new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                    false, false, false, false, true, false, false, true, false, false, null));
            return null;
        });
    }

    /** Fires the button (or other ButtonBase) with the id under root, as a click does. */
    static void clickId(Parent root, String id) throws Exception {
        ButtonBase button = node(root, id);
        fx(() -> {
            button.fire();
            return null;
        });
    }

    /** Clicks the button with the text in the row of the list that shows the row text. */
    static void clickInRow(Parent root, String listId, String rowText, String button) throws Exception {
        ListView<?> list = node(root, listId);
        waitFor(rowText + " in " + listId, () -> {
            try {
                return fx(() -> row(list, rowText, button) != null);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        fx(() -> {
            row(list, rowText, button).fire();
            return null;
        });
    }

    private static ButtonBase row(ListView<?> list, String rowText, String button) {
        return list.lookupAll(".list-cell").stream()
                .filter(cell -> cell.lookupAll("*").stream().anyMatch(n -> n instanceof Labeled && rowText.equals(((Labeled) n).getText())))
                .flatMap(cell -> cell.lookupAll("*").stream())
                .filter(n -> n instanceof ButtonBase && button.equals(((ButtonBase) n).getText()))
                .map(n -> (ButtonBase) n).findFirst().orElse(null);
    }

    private static Node cell(Parent root, String flowId, String text) {
        Pane flow = (Pane) root.lookup(flowId);
        return flow == null ? null : flow.getChildren().stream().filter(cell -> cell.isVisible() && cell.lookupAll("*").stream()
                .anyMatch(n -> n instanceof Labeled && text.equals(((Labeled) n).getText()))).findFirst().orElse(null);
    }

    /** A card reader or scanner gun types the code into the window of the node: one key per character, then Enter. */
    static void swipe(Node target, String code) throws Exception {
        fx(() -> {
            for (char c : (code + "\r").toCharArray()) {
                Event.fireEvent(target, new KeyEvent(KeyEvent.KEY_TYPED, String.valueOf(c), "", KeyCode.UNDEFINED,
                        false, false, false, false));
            }
            return null;
        });
    }

    /** Closes the dialog as its close button does. */
    static void close(MXDialogController dialog) throws Exception {
        fx(() -> {
            dialog.close();
            return null;
        });
    }
}
