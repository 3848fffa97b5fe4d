package io.ixdenor.pc.cashdesk;

import static org.junit.Assert.assertTrue;

import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.manager.MXAppManager;
import com.drasatro.javafx.manager.MXStateManager;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.application.MainApplication;
import io.ixdenor.pc.cashdesk.controller.DailyReportControllerNew;
import io.ixdenor.pc.cashdesk.controller.LauncherController;
import io.ixdenor.pc.cashdesk.controller.LoginController;
import io.ixdenor.pc.cashdesk.controller.MainPaneController;
import io.ixdenor.pc.cashdesk.controller.RegisteredController_1;
import io.ixdenor.pc.cashdesk.controller.RegisteredController_2;
import io.ixdenor.pc.cashdesk.controller.RegisteredController_3;
import io.ixdenor.pc.cashdesk.controller.dialog.system.ErrorController;
import io.ixdenor.pc.cashdesk.core.MXCssRootManager;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.cashdesk.utils.CateXmlConfig;
import io.ixdenor.pc.cashdesk.view.ImageComboboxPane;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javafx.application.Platform;
import javafx.scene.Parent;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

import stubs.cloud.CloudHttp;
import stubs.cloud.CloudServer;
import stubs.cloud.ShopData;

/**
 * Test support: starts the cashdesk in its install folder (the working directory, target/run) the way
 * MainApplication.main does, with the cloud stand-in in this JVM, and goes behind the skin check the way
 * LauncherController.goNext() does. Seed shop: registration code {@link #CODE}, staff admin/123456, cashier/888888.
 */
public final class CashdeskRun {

    public static final String CODE = "MX-DEMO-2024";

    private CashdeskRun() {
    }

    /** A new install: no database, caches or settings but the tracked user_config.xml. */
    public static void reset() throws IOException {
        delete(new File("db"));
        delete(new File("data/cache"));
        Files.copy(new File("../../data/xml/user_config.xml").toPath(), new File("data/xml/user_config.xml").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
    }

    private static void delete(File file) {
        File[] files = file.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            delete(files[i]);
        }
        file.delete();
    }

    /** The cloud stand-in (seed data, in memory) on port 10086 and a free HTTP port that server_host names. */
    public static CloudServer startCloud() throws IOException {
        CloudServer cloud = new CloudServer(new ShopData(null));
        cloud.start(CloudServer.SOCKET_PORT, 30);
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        CloudHttp.start(cloud, port, null);
        CateXmlConfig.getUserConfig().setValue("server_host", "127.0.0.1:" + port).saveConfig();
        return cloud;
    }

    /**
     * Starts the program as MainApplication.main does and waits for the launcher pane and the skin check's
     * dialog: the placeholder skin is refused with "非法的皮肤文件" (its onSubmit would exit).
     */
    public static ErrorController startToSkinCheck() throws Exception {
        Thread main = new Thread(() -> MainApplication.main(new String[0]), "cashdesk-main");
        main.setDaemon(true);
        main.start();
        waitForRoot(LauncherController.class);
        ErrorController skin = waitForDialog(ErrorController.class);
        assertTrue(fx(() -> ((Label) skin.getRoot().lookup("#message")).getText()).contains("非法的皮肤文件"));
        return skin;
    }

    /** Starts the program and goes behind the skin check. */
    public static void startBehindSkinCheck() throws Exception {
        goNext(startToSkinCheck());
    }

    /** Closes the skin check's dialog without its onSubmit and does what LauncherController.goNext() does. */
    public static void goNext(ErrorController skin) throws Exception {
        fx(() -> {
            skin.close();
            MXCssRootManager.getInstance("skinstyle").loadCss();
            CateAppManager.getInstance().initialize();
            return null;
        });
    }

    /** From registered_1 as a user goes: next, agree, next; returns once registered_3 shows and the cloud is connected. */
    public static void toRegistrationCode() throws Exception {
        waitForRoot(RegisteredController_1.class);
        click(mainRoot(), "下一步");
        waitForRoot(RegisteredController_2.class);
        fx(() -> {
            ((CheckBox) mainRoot().lookup("#registerCheck")).setSelected(true);
            return null;
        });
        click(mainRoot(), "下一步");
        waitForRoot(RegisteredController_3.class);
        waitFor("the cloud connection", () -> CateAppManager.getInstance().isServerConnect());
    }

    /** Types the code into registered_3 and confirms it. */
    public static void enterCode(String code) throws Exception {
        fx(() -> {
            ((TextField) mainRoot().lookup("#codeTextField")).setText(code);
            return null;
        });
        click(mainRoot(), "确定");
    }

    /** Picks the staff account on the login pane, types the password on its keypad and presses 登录. */
    public static void login(String account, String password) throws Exception {
        fx(() -> {
            ImageComboboxPane<StaffAccountData> users = (ImageComboboxPane<StaffAccountData>) mainRoot().lookup("#userCombobox");
            users.getCombobox().getItems().stream().filter(s -> s.getAccount().equals(account)).forEach(users.getCombobox().getSelectionModel()::select);
            return null;
        });
        type(mainRoot(), password);
        click(mainRoot(), "登录");
    }

    /** From a new install to the main pane: registers with the shop's code, logs admin in and starts a shift with 200. */
    public static void toMainPane() throws Exception {
        toMainPane("admin", "123456");
    }

    /** From a new install to the main pane, the staff account given starting the shift with 200. */
    public static void toMainPane(String account, String password) throws Exception {
        toRegistrationCode();
        enterCode(CODE);
        waitForRoot(LoginController.class);
        login(account, password);
        waitForRoot(DailyReportControllerNew.class);
        startShift("200");
    }

    /** Starts a shift on the daily report with the float typed on its keypad; returns once the main pane shows. */
    public static void startShift(String amount) throws Exception {
        type((Parent) mainRoot().lookup("#ondutyInfoPane"), amount);
        click(mainRoot(), "上班");
        waitForRoot(MainPaneController.class);
    }

    /** Presses the keypad keys under root, one per character. */
    public static void type(Parent root, String keys) throws Exception {
        for (char key : keys.toCharArray()) {
            click(root, String.valueOf(key));
        }
    }

    /** Runs the task on the JavaFX thread and returns its result. */
    public static <T> T fx(Callable<T> task) throws Exception {
        FutureTask<T> future = new FutureTask<>(task);
        Platform.runLater(future);
        return future.get(30, TimeUnit.SECONDS);
    }

    /** Fires the button (or other ButtonBase) with the given text under root, as a click does. */
    public static void click(Parent root, String text) throws Exception {
        fx(() -> {
            ButtonBase button = (ButtonBase) root.lookupAll("*").stream()
                    .filter(node -> node instanceof ButtonBase && text.equals(((ButtonBase) node).getText()))
                    .findFirst().orElseThrow(() -> new AssertionError("no button " + text));
            button.fire();
            return null;
        });
    }

    /** The main window's scene root. */
    public static Parent mainRoot() {
        return MXStateManager.findMainStage().getScene().getRoot();
    }

    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(100);
        }
    }

    /** Waits until the main window's root controller is one of the class. */
    public static <T extends MXController> T waitForRoot(Class<T> type) throws InterruptedException {
        // the root manager takes the controller a moment before the window takes its pane
        waitFor(type.getSimpleName(), () -> type.isInstance(MXAppManager.getRootController())
                && MXStateManager.findMainStage().getScene() != null
                && mainRoot().getUserData() == MXAppManager.getRootController());
        return type.cast(MXAppManager.getRootController());
    }

    /** Waits until a dialog of the class is showing. */
    public static <T extends MXDialogController> T waitForDialog(Class<T> type) throws InterruptedException {
        waitFor(type.getSimpleName(), () -> MXDialogController.showing.stream().anyMatch(d -> type.isInstance(d) && d.isShowing()));
        return MXDialogController.showing.stream().filter(type::isInstance).map(type::cast).findFirst().get();
    }
}
