package io.ixdenor.pc.cashdesk;

import static io.ixdenor.pc.cashdesk.CashdeskRun.*;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.controller.MainPaneController;
import io.ixdenor.pc.cashdesk.controller.dialog.CountController;
import io.ixdenor.pc.cashdesk.controller.dialog.ElectronicScaleSettingController;
import io.ixdenor.pc.cashdesk.controller.dialog.OrderUpdateInfoController;
import io.ixdenor.pc.cashdesk.controller.dialog.PermissionVerificationController;
import io.ixdenor.pc.cashdesk.controller.order.OrderPaneController;
import io.ixdenor.pc.cashdesk.controller.setting.EatInSettingController;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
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
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

import stubs.cloud.CloudServer;
import stubs.device.ScaleFrameWriter;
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

    /**
     * A scale on a socat pty pair: the program reads COM7, the stand-in writes a Shunzhan frame of 1.25 at 20.00
     * a unit into COM7.peer every 300 ms. Returns socat's process.
     */
    static Process scaleOnPty() throws Exception {
        new File("COM7.peer").delete();
        Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=COM7", "pty,raw,echo=0,link=COM7.peer").inheritIO().start();
        waitFor("the scale's pty", () -> new File("COM7.peer").exists());
        System.setProperty("gnu.io.rxtx.SerialPorts", "COM7");
        Thread scale = new Thread(() -> {
            try {
                ScaleFrameWriter.main(new String[]{"COM7.peer", "shunzhan", "1.25", "20", "300"});
            } catch (Exception e) {
                System.err.println("scale: " + e);
            }
        }, "scale");
        scale.setDaemon(true);
        scale.start();
        return socat;
    }

    /** 设置 › 堂食设置 › 订单开关 › 电子秤设置: COM7 picked, its reading seen, confirmed; back on the main pane. */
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
