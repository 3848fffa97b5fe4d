/*
 * Boots the JavaFX client. main plugs a fastjson-backed object parser into the framework, sizes
 * the thread manager, starts the socket layer and installs a crash handler, then calls launch,
 * which later invokes start on the FX thread. start configures a full-screen main window, discards
 * a user config file that no longer parses, and encrypts stored app credentials that are still
 * plain text. It also opens a second, always-full-screen stage when a second monitor sits directly
 * to the right of the main one. stop leaves shutdown to the app manager, and enableTray turns
 * minimizing into hiding behind a system-tray icon.
 */
package io.ixdenor.pc.cashdesk.application;

import com.alibaba.fastjson.JSON;
import com.sun.javafx.css.StyleManager;
import com.drasatro.frame.core.MXObjectParsor;
import com.drasatro.frame.core.MXObjectParsorImpl;
import com.drasatro.frame.core.MXOptions;
import com.drasatro.frame.excetion.MXExceptionListener;
import com.drasatro.frame.thread.MXThreadManager;
import com.drasatro.frame.utils.MXUtilsDES;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.config.MXAppConfig;
import com.drasatro.javafx.exception.MXExceptionHandlerFactory;
import com.drasatro.javafx.manager.MXAppManager;
import com.drasatro.javafx.manager.MXResourcesManager;
import com.drasatro.javafx.manager.MXStateManager;
import com.drasatro.socket.MixunSocketMain;

import io.ixdenor.pc.cashdesk.controller.LauncherController;
import io.ixdenor.pc.cashdesk.controller.main.MainLockScreenController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.model.table.AppExceptionData;
import io.ixdenor.pc.cashdesk.utils.CateXmlConfig;

import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.scene.input.KeyCombination;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

public class MainApplication extends Application {

    /**
     * Set by enableTray once the tray icon has been created; it stays null if that failed or never
     * ran.
     */
    private static TrayIcon trayIcon;


    @Override
    public void start(Stage primaryStage) {
        primaryStage.setMaxWidth(MXAppConfig.getScreenWidth());
        primaryStage.setMaxHeight(MXAppConfig.getScreenHeight());
        // The minimum size is three quarters of the screen; for example, a 1920x1080 screen lets
        // the window shrink no further than 1440x810.
        primaryStage.setMinHeight(MXAppConfig.getScreenHeight() / 4d * 3);
        primaryStage.setMinWidth(MXAppConfig.getScreenWidth() / 4d * 3);
        primaryStage.getIcons().add(MXResourcesManager.getDataImage("default_icon.png"));
        // NO_MATCH assigns no key combination to leaving full screen, so the default Esc key no
        // longer exits it.
        primaryStage.setFullScreenExitKeyCombination(KeyCombination.NO_MATCH);

        primaryStage.setFullScreen(true);
        primaryStage.setMaximized(true);
        setUserAgentStylesheet("MODENA");

        // Adding the application stylesheet as a user-agent sheet on top of Modena applies it to
        // every scene without each scene registering it.
        StyleManager.getInstance().addUserAgentStylesheet(MXResourcesManager.getCssURL("application").toExternalForm());

        // 校验用户配置文件是否为合法的XML，损坏则清空并删除
        File file = new File("data/xml/user_config.xml");
        if (file.exists()) {
            try {
                // External entities and external DTD loading are switched off, so the check only
                // tests the local file for well-formedness without fetching anything.
                DocumentBuilderFactory foctory = DocumentBuilderFactory.newInstance();
                foctory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                foctory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                foctory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                DocumentBuilder builder = foctory.newDocumentBuilder();
                // The parsed document is thrown away; the parse only runs to see whether it
                // throws.
                builder.parse(file);
            } catch (Exception e1) {
                try {
                    // On any parse failure the file is first truncated and then deleted, so the
                    // broken content is gone even if delete fails. The toast is queued with
                    // runLater so it appears after start has returned.
                    FileWriter fileWriter = new FileWriter(file);
                    fileWriter.write("");
                    fileWriter.flush();
                    fileWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                file.delete();
                Platform.runLater(() -> CateDialogHelper.showToastDialog("由于上次未正常关闭程序或文件修改导致文件异常，需重新激活", 5));
            }
        }
        // Registers the primary stage with the state manager and builds its first scene from the
        // launcher pane.
        MXStateManager.addMainStage(primaryStage)
                .initMainScene(LauncherController.PANE_NAME);
        primaryStage.setTitle(String.format("%s V%s", MXUtilsResources.getDefaultResourceBundle().getString("app_title"), MXAppConfig.VERSION_NAME));
        // 未加密保存的应用凭据在此加密后重新保存
        String appId = CateXmlConfig.getUserConfig().getString("app_id", "");
        String appSecret = CateXmlConfig.getUserConfig().getString("app_secret", "");
        if (!appId.isEmpty()) {
            // A null decrypt result is taken to mean the stored value is still plain text. It is
            // then encrypted with the fixed key and written back, so later starts find a value
            // that decrypts and leave it alone.
            if (MXUtilsDES.decrypt(appId, "APP_DES_KEY_PLACEHOLDER") == null) {
                appId = MXUtilsDES.encrypt(appId, "APP_DES_KEY_PLACEHOLDER");
                CateXmlConfig.getUserConfig().setValue("app_id", appId).saveConfig();
            }
        }
        if (!appSecret.isEmpty()) {
            if (MXUtilsDES.decrypt(appSecret, "APP_DES_KEY_PLACEHOLDER") == null) {
                appSecret = MXUtilsDES.encrypt(appSecret, "APP_DES_KEY_PLACEHOLDER");
                CateXmlConfig.getUserConfig().setValue("app_secret", appSecret).saveConfig();
            }
        }

        ObservableList<Screen> screens = Screen.getScreens();
        for (Screen s : screens) {
            // Only the screen at index 1 qualifies, and only when the dual-panel switch (default
            // on) is set and that screen starts exactly where the main screen ends. For example,
            // with a 1920-wide main screen, a second screen at minX 1920 passes, while one placed
            // left or above does not.
            if (screens.indexOf(s) == 1 && CateXmlConfig.getUserConfig().getBoolean("switch_dual_panel_screen_stage", true)
                    && s.getBounds().getMinX() == MXAppConfig.getScreenWidth()) {
                Stage stage = new Stage();
                MXStateManager.addStage("dual_panel_state", stage).initScene("dual_panel/dual_launcher");
                // 设置窗口宽度为桌面宽度
                stage.setMaxWidth(s.getBounds().getMaxX());
                stage.setMaxHeight(s.getBounds().getMaxY());
                stage.setMinHeight(s.getBounds().getMaxY());
                stage.setMinWidth(s.getBounds().getMaxX() - s.getBounds().getMinX());
                stage.setWidth(s.getBounds().getMaxX() - s.getBounds().getMinX());
                stage.setHeight(s.getBounds().getMaxY());
                // 设置窗口的X坐标为桌面的最小X坐标
                stage.setX(s.getBounds().getMinX());
                // 设置窗口的Y坐标为0
                stage.setY(0);
                // 禁用退出全屏的快捷键
                stage.setFullScreenExitKeyCombination(KeyCombination.NO_MATCH);
                stage.setMaximized(true);
                stage.setAlwaysOnTop(true);
                stage.setResizable(false);
                stage.setFullScreen(true);
                stage.initStyle(StageStyle.UTILITY);
                stage.show();
                // 监听全屏模式变化，如果退出全屏模式则重新设置为全屏模式
                stage.fullScreenProperty().addListener((observable, oldValue, newValue) -> {
                    if (!newValue) {
                        stage.setFullScreen(true);
                    }
                });
            }
        }
        primaryStage.show();
        // Closing the main window also closes the stage registered as dual_panel_state, so that
        // stage does not outlive it.
        primaryStage.setOnCloseRequest(event -> {
            MXOptions.IfNotNullT(MXStateManager.findStage("dual_panel_state")).then_(next -> next.close());
        });

        // Shows or hides the online-order float in step with window focus. This only happens in
        // full screen, with the online order dialog switch off, while a work record exists, and
        // when the lock screen is not the root. Any exception is swallowed so a failure here does
        // not propagate out of the listener.
        primaryStage.focusedProperty().addListener((observable, oldValue, newValue) -> {
            try {
                if (primaryStage.isFullScreen() && !CateXmlConfig.getUserConfig().getBoolean("switch_online_order_dialog", true)
                        &&CateSerializableManager.getInstance().getWorkRecordData()!=null
                        && !(MXAppManager.getRootController() instanceof MainLockScreenController)) {
                    CateAppManager.getInstance().getRestaurantWorker().showOnlineOrderFloat(newValue);
                }
            } catch (Exception e) {
            }
        });
    }

    @Override
    public void stop() throws Exception {
        // JavaFX calls this when the application exits; all shutdown work is left to the app
        // manager.
        CateAppManager.getInstance().exit();

    }

    public static void main(String[] args) {
        // Plugs fastjson in as the framework's JSON serializer and parser before any other
        // initialization.
        MXObjectParsorImpl.initialize(new MXObjectParsor() {
            @Override
            public String toJSONString(Object object) {
                return JSON.toJSONString(object);
            }

            @Override
            public Object parseObject(String text, Type clazz) {
                return JSON.parseObject(text, clazz);
            }
        });

        MXThreadManager.initialize(2, 2);
        MixunSocketMain.initialize();

        // The listener records crash details and filters out known exceptions; the second argument
        // shows an error dialog whose button exits the app.
        MXExceptionHandlerFactory.createCrashHandler(new MXExceptionListener() {
            @Override
            public void doWithException(Map<String, String> information) {
                // Closing the dual panel is queued on the FX thread because this callback is not
                // guaranteed to run there.
                MXOptions.IfNotNullT(MXStateManager.findStage("dual_panel_state")).then_(next -> {
                    Platform.runLater(next::close);
                });
                AppExceptionData appExceptionData = new AppExceptionData();
                appExceptionData.setVersionCode(information.get("versionCode"));
                appExceptionData.setVersionName(information.get("versionName"));
                appExceptionData.setPackageName(information.get("packageName"));
                appExceptionData.setBuildData(information.get("buildData"));
                appExceptionData.setBuildVersion(information.get("buildVersion"));

                // 过长的异常信息分段保存
                String exception = information.get("exception");
                StringBuilder stringBuilder = new StringBuilder();
                if (exception.getBytes().length > 1024 * 10) {
                    for (char c : exception.toCharArray()) {
                        stringBuilder.append(c);
                        if (stringBuilder.length() >= 1024 * 10) {
                            appExceptionData.setExceptionDetail(stringBuilder.toString());
                            // Rows are only written while the table manager is non-null; otherwise
                            // that part of the crash detail is not stored.
                            if (CateAppManager.getInstance().getCateTableManager() != null) {
                                CateAppManager.getInstance().getCateTableManager().getAppExceptionTable().addData(appExceptionData);
                            }
                            stringBuilder.delete(0, stringBuilder.length());
                        }
                    }
                    appExceptionData.setExceptionDetail(stringBuilder.toString());
                } else {
                    appExceptionData.setExceptionDetail(exception);
                }
                if (CateAppManager.getInstance().getCateTableManager() != null) {
                    CateAppManager.getInstance().getCateTableManager().getAppExceptionTable().addData(appExceptionData);
                }
            }

            @Override
            public boolean interceptException(Thread thread, Throwable ex) {
                ex.printStackTrace();
                // Returns true for a swipe gesture recognition message and for throwables whose
                // fastjson serialization mentions the gesture support or text input skin classes.
                // Serializing the whole throwable lets the class-name checks look beyond its
                // message; anything else returns false.
                if (ex.getMessage() != null && ex.getMessage().contains("Error in swipe gesture recognition")) {
                    return true;
                }
                if (ex != null && JSON.toJSONString(ex).contains("com.sun.glass.ui.GestureSupport")) {
                    return true;
                }
                if (ex != null && JSON.toJSONString(ex).contains("com.sun.javafx.scene.control.skin.TextInputControlSkin")) {
                    return true;
                }
                return false;
            }
        }, crashInformation -> {
            // The dialog's callback exits through the app manager, the same call stop makes.
            CateAppManager instance = CateAppManager.getInstance();
            CateDialogHelper.showErrorDialog("系统检测出一个问题，已提交到软件服务平台，请点击按钮重新运行软件，如需帮助请联系您所属的服务商，带来的不便敬请谅解。", () -> {
                instance.exit();
            });
        });


        // Blocks until the JavaFX application exits, calling start on the FX thread along the way.
        launch(args);


    }

    /**
     * Makes minimizing hide the stage and adds a tray icon whose click toggles the stage between
     * hidden and shown.
     */
    public static void enableTray(final Stage stage) {
        // With implicit exit off, hiding the last window does not end the JavaFX runtime, which
        // the hide-on-minimize below depends on.
        Platform.setImplicitExit(false);

        stage.iconifiedProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue) {
                stage.hide();
            }

        });

        MouseListener trayMouseListener = new MouseListener() {

            @Override
            public void mouseClicked(MouseEvent e) {
                // AWT delivers tray clicks on its own event thread, so stage changes are moved to
                // the FX thread with runLater.
                Platform.runLater(() -> {
                    if (stage.isShowing()) {
                        stage.hide();
                    } else {
                        stage.requestFocus();
                        stage.show();
                        // On reopening, the root controller is told it is shown again. The
                        // online-order float is restored when a duty-time record exists and the
                        // dialog switch is off.
                        MXAppManager.getRootController().onShow();
                        if (CateSerializableManager.getInstance().getWorkDutyTimeData() != null && !CateXmlConfig.getUserConfig().getBoolean("switch_online_order_dialog", true)) {
                            CateAppManager.getInstance().getRestaurantWorker().showOnlineOrderFloat(true);
                        }
                    }

                });

            }

            @Override
            public void mousePressed(MouseEvent e) {


            }

            @Override
            public void mouseReleased(MouseEvent e) {

            }

            @Override
            public void mouseEntered(MouseEvent e) {

            }

            @Override
            public void mouseExited(MouseEvent e) {

            }
        };
        // Failing to read the icon or add it to the tray, for instance when the system tray is
        // unsupported, is only printed. The stage is still hidden on minimize, with no icon to
        // bring it back.
        try {
            BufferedImage image = ImageIO.read(MXResourcesManager.getDataImageInputStream("launcher16_icon.png"));
            trayIcon = new TrayIcon(image);
            trayIcon.setToolTip(MXUtilsResources.getDefaultResourceBundle().getString("app_title"));

            SystemTray.getSystemTray().add(trayIcon);
            trayIcon.addMouseListener(trayMouseListener);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }
}
