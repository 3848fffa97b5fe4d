package io.ixdenor.pc.cashdesk;

import static io.ixdenor.pc.cashdesk.CashdeskRun.*;
import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drasatro.javafx.cell.MXPaneCellController;
import com.drasatro.javafx.view.dialog.MXDialogController;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import io.ixdenor.pc.cashdesk.controller.MainPaneController;
import io.ixdenor.pc.cashdesk.controller.dialog.CountController;
import io.ixdenor.pc.cashdesk.controller.dialog.ElectronicScaleSettingController;
import io.ixdenor.pc.cashdesk.controller.dialog.OrderUpdateInfoController;
import io.ixdenor.pc.cashdesk.controller.dialog.PermissionVerificationController;
import io.ixdenor.pc.cashdesk.controller.order.OrderPaneController;
import io.ixdenor.pc.cashdesk.controller.setting.EatInSettingController;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.model.table.StaffAccountData;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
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
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Labeled;
import javafx.scene.control.ListView;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputControl;
import javafx.scene.control.ToggleButton;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.stage.Popup;
import javafx.stage.Window;

import stubs.cloud.CloudServer;
import stubs.device.ScaleFrameWriter;
import stubs.printer.NetworkPrinter;

/**
 * Test support for the screens' tests, beside CashdeskRun: what a user does beyond its clicks and keypads (a cell,
 * a box or a button by its fx:id clicked, a card or scanner read, a field typed, a manager's authorisation), what the
 * screens show (texts, toasts), and the jobs the receipt printer stand-in on port 9100 kept.
 */
final class Screens {
    private static final Charset GBK = Charset.forName("GBK");
    private static File jobs;
    private static final Set<File> seen = new HashSet<>();

    private Screens() {
    }

    /** The network printer stand-in every seed printer (127.0.0.1, the label printer 127.0.0.2) prints to, its jobs in a new folder. */
    static NetworkPrinter startPrinter() throws IOException {
        jobs = Files.createTempDirectory("printer-jobs").toFile();
        NetworkPrinter printer = new NetworkPrinter(jobs);
        printer.start(9100);
        return printer;
    }

    /** The jobs kept so far don't count for printed(). */
    static void forgetPrints() {
        seen.addAll(Arrays.asList(jobs.listFiles()));
    }

    /** The text (GBK, as the printers take it) of the next print job not read before that holds every mark. */
    static String printed(String... marks) throws Exception {
        return new String(printedBytes(marks), GBK);
    }

    /** The bytes of the next print job not read before whose text (GBK) holds every mark; the job counts as read. */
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
        return fx(() -> node instanceof Labeled ? ((Labeled) node).getText() : ((TextInputControl) node).getText());
    }

    /** The label's text, read on the JavaFX thread. */
    static String text(Labeled label) {
        try {
            return fx(label::getText);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The dialog's message. */
    static String message(MXDialogController dialog) throws Exception {
        return text(dialog.getRoot(), "#message");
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

    /** Waits until a toast with the text shows. */
    static void waitForToast(String text) throws InterruptedException {
        waitFor("the toast " + text, () -> {
            try {
                return fx(() -> Window.getWindows().stream().anyMatch(w -> w instanceof Popup && w.isShowing()
                        && ((Popup) w).getContent().stream().anyMatch(n -> n instanceof Label && text.equals(((Label) n).getText()))));
            } catch (Exception e) {
                return false;
            }
        });
    }

    static void assertAmount(String expected, BigDecimal actual) {
        assertEquals(0, new BigDecimal(expected).compareTo(actual));
    }

    /** The texts shown by the labels with the id in each cell of the flow pane, in order. */
    static List<String> cells(Parent root, String flowId, String labelId) throws Exception {
        Pane flow = node(root, flowId);
        return fx(() -> flow.getChildren().stream()
                .map(cell -> ((Labeled) cell.lookup(labelId)).getText()).collect(Collectors.toList()));
    }

    /** Clicks the first cell of the flow under root whose data passes the test, once one shows. */
    @SuppressWarnings("unchecked")
    static <T> void clickCell(Parent root, String flow, Predicate<T> which) throws Exception {
        Parent cells = node(root, flow);
        waitFor("a cell in " + flow, () -> {
            try {
                return fx(() -> cells.getChildrenUnmodifiable().stream()
                        .anyMatch(n -> which.test(((MXPaneCellController<T>) n.getUserData()).getData())));
            } catch (Exception e) {
                return false;
            }
        });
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
            Event.fireEvent(cell(root, flowId, text), mouseClick());
            return null;
        });
    }

    private static Node cell(Parent root, String flowId, String text) {
        Pane flow = (Pane) root.lookup(flowId);
        return flow == null ? null : flow.getChildren().stream().filter(cell -> cell.isVisible() && cell.lookupAll("*").stream()
                .anyMatch(n -> n instanceof Labeled && text.equals(((Labeled) n).getText()))).findFirst().orElse(null);
    }

    /** Clicks the cell (flow cell, table, product, pay type) that shows the text anywhere under root, as the mouse does. */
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
            Event.fireEvent(label, mouseClick());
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

    /** Fires the button (or other ButtonBase) with the id under root, as a click does. */
    static void clickId(Parent root, String id) throws Exception {
        ButtonBase button = node(root, id);
        fx(() -> {
            button.fire();
            return null;
        });
    }

    /** A mouse click on the node (a label, box or cell that takes clicks). */
    static void mouseClick(Node node) throws Exception {
        fx(() -> {
            Event.fireEvent(node, mouseClick());
            return null;
        });
    }

    /** The event of a primary-button click, for a node to take on the JavaFX thread. */
    static MouseEvent mouseClick() {
        return new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                false, false, false, false, true, false, false, true, false, false, null);
    }

    /** A card reader or scanner gun (a keyboard to the program) types the code into the window of the node: one key per character, then Enter. */
    static void scan(Node target, String code) throws Exception {
        fx(() -> {
            for (char c : (code + "\r").toCharArray()) {
                Event.fireEvent(target, new KeyEvent(KeyEvent.KEY_TYPED, String.valueOf(c), "", KeyCode.UNDEFINED,
                        false, false, false, false));
            }
            return null;
        });
    }

    /** A scanner gun reads the code into the dialog. */
    static void scan(MXDialogController dialog, String code) throws Exception {
        scan(dialog.getRoot(), code);
    }

    /** Closes the dialog as its close button does, without its listener. */
    static void close(MXDialogController dialog) throws Exception {
        fx(() -> {
            dialog.close();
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

    /** The topmost showing dialog. */
    static MXDialogController top() {
        MXDialogController top = null;
        for (MXDialogController dialog : MXDialogController.showing) {
            top = dialog.isShowing() ? dialog : top;
        }
        return top;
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

    /** A manager authorises on the permission dialog with account and password. */
    @SuppressWarnings("unchecked")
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
            click(top().getRoot(), "取消"); // the order pane's view opens 编辑信息 on a product click as well
        }
    }

    /**
     * A scale on a socat pty pair: the program reads COM7, the stand-in writes a Shunzhan frame of 1.25 at 20.00
     * a unit into COM7.peer every 300 ms (the thread scaleFrames). Returns socat's process.
     */
    static Process scaleOnPty() throws Exception {
        new File("COM7.peer").delete();
        Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=COM7", "pty,raw,echo=0,link=COM7.peer").inheritIO().start();
        waitFor("the scale's pty", () -> new File("COM7.peer").exists());
        System.setProperty("gnu.io.rxtx.SerialPorts", "COM7");
        scaleFrames = new Thread(() -> {
            try {
                ScaleFrameWriter.main(new String[]{"COM7.peer", "shunzhan", "1.25", "20", "300"});
            } catch (Exception e) {
                System.err.println("scale: " + e);
            }
        }, "scale");
        scaleFrames.setDaemon(true);
        scaleFrames.start();
        return socat;
    }

    static Thread scaleFrames;

    /** 设置 › 堂食设置 › 订单开关 › 电子秤设置: COM7 picked, its reading seen, confirmed; back on the main pane. */
    @SuppressWarnings("unchecked")
    static void scaleInSettings() throws Exception {
        click(mainRoot(), "设置");
        click(mainRoot(), "堂食设置");
        waitForRoot(EatInSettingController.class);
        click(mainRoot(), "订单开关");
        Node scaleSetting = fx(() -> mainRoot().lookupAll("#labelContent").stream()
                .filter(n -> "电子秤设置".equals(((Labeled) n).getText())).findFirst().get().getParent().getParent());
        fx(() -> {
            ((ToggleButton) scaleSetting.lookup("#toggleSwitch")).fire();
            return null;
        });
        Parent scaleDialog = waitForDialog(ElectronicScaleSettingController.class).getRoot();
        fx(() -> {
            ((ComboBox<String>) scaleDialog.lookup("#cbboxList")).getSelectionModel().select("COM7");
            ((RadioButton) scaleDialog.lookup("#rbElectronicScale")).fire();
            return null;
        });
        waitFor("the scale's probe", () -> "1.25KG".equals(((Labeled) scaleDialog.lookup("#lbWeigh")).getText()));
        click(scaleDialog, "确定");
        click(mainRoot(), "关闭");
        waitForRoot(MainPaneController.class);
    }

    /** The back office adds a fish sold by weight (type 4, 20.00 a 斤) as product 11. */
    static void weighedProduct(CloudServer cloud) throws Exception {
        JSONObject fish = JSON.parseObject(JSON.toJSONString(cloud.getData().find("product", 7)));
        fish.put("id", 11);
        fish.put("name", "称重鲈鱼");
        fish.put("code", "P011");
        fish.put("type", 4);
        fish.put("weightUnit", "斤");
        fish.put("basePrice", "20.00");
        fish.put("properties", new JSONArray());
        cloud.change("product", fish);
        waitFor("the product", () -> CateAppManager.getInstance().getCateTableManager().getProductTable().findDataById(11) != null);
    }
}
