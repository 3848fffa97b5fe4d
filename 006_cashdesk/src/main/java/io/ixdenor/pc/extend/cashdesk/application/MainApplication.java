/*
 * Starts the cash-desk JavaFX application. Before launch, main installs a fastjson-backed object
 * parser, a thread pool of 2 and 2, the socket layer and a crash handler, in that order. The crash
 * handler closes the customer-facing second window, and sends the exception text through the
 * "cate" socket client with action 10, splitting long text into chunks. start sizes and styles the
 * full-screen main stage and loads the launcher scene. When a second screen sits directly to the
 * right of the main one, start also opens an always-full-screen dual-panel stage on it. The main
 * stage's close and focus listeners close that dual-panel stage and toggle the online-order float.
 */
package io.ixdenor.pc.extend.cashdesk.application;

import com.alibaba.fastjson.JSON;
import com.sun.javafx.css.StyleManager;
import com.drasatro.frame.core.MXObjectParsor;
import com.drasatro.frame.core.MXObjectParsorImpl;
import com.drasatro.frame.core.MXOptions;
import com.drasatro.frame.excetion.MXExceptionListener;
import com.drasatro.frame.thread.MXThreadManager;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.config.MXAppConfig;
import com.drasatro.javafx.exception.MXExceptionHandlerFactory;
import com.drasatro.javafx.manager.MXAppManager;
import com.drasatro.javafx.manager.MXResourcesManager;
import com.drasatro.javafx.manager.MXStateManager;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.client.MixunClientWorker;
import com.drasatro.socket.core.MixunSocketData;

import io.ixdenor.pc.extend.cashdesk.controller.ActivationController;
import io.ixdenor.pc.extend.cashdesk.controller.LauncherController;
import io.ixdenor.pc.extend.cashdesk.controller.LoginController;
import io.ixdenor.pc.extend.cashdesk.controller.main.MainLockScreenController;
import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.extend.cashdesk.model.table.AppExceptionData;
import io.ixdenor.pc.extend.cashdesk.utils.CateXmlConfig;

import java.lang.reflect.Type;
import java.util.Map;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.scene.input.KeyCombination;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.WindowEvent;

public class MainApplication extends Application {
    @Override
    public void start(Stage primaryStage) {
        /*-----------------------------------窗口属性------------------------------------*/
        primaryStage.setMaxWidth(MXAppConfig.getScreenWidth());
        primaryStage.setMaxHeight(MXAppConfig.getScreenHeight());
        // Minimum size is three quarters of the configured screen size, for example 1920 × 1080
        // gives a minimum of 1440 × 810.
        primaryStage.setMinHeight(MXAppConfig.getScreenHeight() / 4.0 * 3.0);
        primaryStage.setMinWidth(MXAppConfig.getScreenWidth() / 4.0 * 3.0);
        primaryStage.getIcons().add(MXResourcesManager.getDataImage("default_icon.png"));
        // NO_MATCH means no key combination leaves full screen, so the user cannot escape the
        // kiosk-style window from the keyboard.
        primaryStage.setFullScreenExitKeyCombination(KeyCombination.NO_MATCH);

        /*-----------------------------------样式表------------------------------------*/
        /*创建父级样式表*/
        setUserAgentStylesheet("MODENA");
        /*创建基础样式表*/
        StyleManager.getInstance().addUserAgentStylesheet(MXResourcesManager.getCssURL("application").toExternalForm());
        /*创建皮肤样式表*/
        StyleManager.getInstance().addUserAgentStylesheet(MXResourcesManager.getCssURL("skinstyle").toExternalForm());

        primaryStage.setFullScreen(true);
        primaryStage.setMaximized(true);

        // Registers the primary stage as the main stage and shows the launcher pane in it first.
        MXStateManager
                .addMainStage(primaryStage)
                .initMainScene(LauncherController.PANE_NAME);
        // The title is the bundle's app_title followed by "V" and versionName, for example "Title
        // V3.0.0" when no version is configured.
        primaryStage.setTitle(String.format("%s V%s", MXUtilsResources.getDefaultResourceBundle().getString("app_title"), CateXmlConfig.getAppConfig().getString("versionName", "3.0.0")));


        ObservableList<Screen> screen = Screen.getScreens();
        for (Screen s : screen) {
            // Only the second screen (index 1) is considered, and only while the
            // switch_dual_panel_screen_stage user setting is true, which is its default.
            if (screen.indexOf(s) == 1 && CateXmlConfig.getUserConfig().getBoolean("switch_dual_panel_screen_stage", true)) {
                // The dual panel opens only when this screen's left edge equals the main screen
                // width, meaning it lies directly to the right, for example at minX 1920 next to a
                // 1920-wide main screen.
                if (s.getBounds().getMinX() == MXAppConfig.getScreenWidth()) {
                    Stage stage1 = new Stage();
                    stage1.setFullScreen(true);
                    MXStateManager
                            .addStage("dual_panel_state", stage1)
                            .initScene("dual_panel/dual_launcher");
                    stage1.setMaxWidth(s.getBounds().getMaxX());
                    stage1.setMaxHeight(s.getBounds().getMaxY());
                    stage1.setMinHeight(s.getBounds().getMaxY());
                    // The width is the screen's own span: with minX 1920 and maxX 3200 it is 1280.
                    // The height uses maxY because the window is placed at y 0.
                    stage1.setMinWidth(s.getBounds().getMaxX() - s.getBounds().getMinX());
                    stage1.setWidth(s.getBounds().getMaxX() - s.getBounds().getMinX());
                    stage1.setHeight(s.getBounds().getMaxY());
                    stage1.setX(s.getBounds().getMinX());
                    stage1.setY(0);
                    stage1.setFullScreenExitKeyCombination(KeyCombination.NO_MATCH);
                    stage1.setMaximized(true);
                    stage1.setAlwaysOnTop(true);
                    stage1.setResizable(false);
                    stage1.initStyle(StageStyle.UTILITY);
                    stage1.show();
                    // Any exit from full screen on the dual panel immediately re-enters it, so the
                    // customer display stays full screen.
                    ChangeListener<Boolean> booleanChangeListener = new ChangeListener<Boolean>() {
                        @Override
                        public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                            if (!newValue) {
                                stage1.setFullScreen(true);
                            }
                        }
                    };
                    stage1.fullScreenProperty().addListener(booleanChangeListener);
                }
            }
        }
        primaryStage.show();
        // Closing the main window also closes the dual-panel stage, when one was registered.
        primaryStage.setOnCloseRequest((WindowEvent event) -> {
            if (MXStateManager.findStage("dual_panel_state") != null) {
                MXStateManager.findStage("dual_panel_state").close();
            }
        });
        // On every focus change of the main stage, the online-order float is shown or hidden to
        // match the new focus state. This happens only in full screen, outside the login,
        // lock-screen and activation controllers, and only when switch_online_order_dialog is
        // false. Any exception here is ignored so that focus handling cannot crash the UI.
        primaryStage.focusedProperty().addListener((observable, oldValue, newValue) -> {
            try {
                if (primaryStage.isFullScreen() && !(MXAppManager.getRootController() instanceof LoginController) && !(MXAppManager.getRootController() instanceof MainLockScreenController) && !(MXAppManager.getRootController() instanceof ActivationController)) {
                    if (!CateXmlConfig.getUserConfig().getBoolean("switch_online_order_dialog", true))
                        CateAppManager.getInstance().getRestaurantWorker().showOnlineOrderFloat(newValue);
                }
            } catch (Exception ignored) {
            }
        });

    }


    @Override
    public void stop() throws Exception {
        // Application shutdown is delegated entirely to CateAppManager.exit.
        CateAppManager.getInstance().exit();
    }

    /**
     * Setup must finish before launch, because launch blocks until the JavaFX application exits;
     * the parser, pool, socket and crash handler are therefore ready before start runs.
     */
    public static void main(String[] args) {


        /*-----------------------------------字符串转换器------------------------------------*/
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


        /*-----------------------------------线程池初始化------------------------------------*/
        MXThreadManager.initialize(2, 2);

        /*----------socket连接--------*/
        MixunSocketMain.initialize();

        /*----------发生错误时提交错误信息--------*/
        MXExceptionHandlerFactory.createCrashHandler(new MXExceptionListener() {
                                                         @Override
                                                         public void doWithException(Map<String, String> information) {
                                                             // The dual-panel stage is closed through
                                                             // Platform.runLater, because the crash handler may
                                                             // run off the JavaFX thread.
                                                             MXOptions.IfNotNullT(MXStateManager.findStage("dual_panel_state"))
                                                                     .then_((next) -> Platform.runLater(() -> next.close()));
                                                             AppExceptionData appExceptionData = new AppExceptionData();
                                                             appExceptionData.setVersionCode(information.get("versionCode"));
                                                             appExceptionData.setVersionName(information.get("versionName"));
                                                             appExceptionData.setPackageName(information.get("packageName"));
                                                             appExceptionData.setBuildData(information.get("buildData"));
                                                             appExceptionData.setBuildVersion(information.get("buildVersion"));
                                                             // If the "cate" client has no worker, nothing is
                                                             // sent, but the report is still assembled.
                                                             MixunClientWorker client = MixunSocketMain.getInstance().getClient("cate").getWorker();
                                                             String exception = information.get("exception");
                                                             StringBuilder stringBuilder = new StringBuilder();
                                                             // 过长的异常信息分段提交
                                                             if (exception.getBytes().length > 10240) {
                                                                 for (char c : exception.toCharArray()) {
                                                                     stringBuilder.append(c);
                                                                     if (stringBuilder.length() >= 10240) {
                                                                         appExceptionData.setExceptionDetail(stringBuilder.toString());
                                                                         if (client != null)
                                                                             client.writeJsonData(new MixunSocketData().setAction(10).setData(appExceptionData));
                                                                         // The same AppExceptionData object is reused for
                                                                         // every chunk; only its detail field changes between
                                                                         // sends.
                                                                         stringBuilder.delete(0, stringBuilder.length());
                                                                     }
                                                                 }
                                                                 appExceptionData.setExceptionDetail(stringBuilder.toString());
                                                             } else {
                                                                 appExceptionData.setExceptionDetail(exception);
                                                             }
                                                             // Sends either the whole short exception or the
                                                             // leftover tail of a chunked one.
                                                             if (client != null)
                                                                 client.writeJsonData(new MixunSocketData().setAction(10).setData(appExceptionData));
                                                         }

                                                         @Override
                                                         public boolean interceptException(Thread t, Throwable ex) {
                                                             // The stack trace is printed before deciding, so
                                                             // intercepted errors are still logged.
                                                             ex.printStackTrace();
                                                             // 错误拦截
                                                             if (ex.getMessage() != null) {
                                                                 // Returns true for swipe-gesture recognition errors
                                                                 // and false for everything else that reaches the
                                                                 // final line.
                                                                 if (ex.getMessage().contains("Error in swipe gesture recognition")) {
                                                                     return true;
                                                                 }
                                                             }
                                                             // Serializing the throwable to JSON and searching
                                                             // that text for GestureSupport catches
                                                             // gesture-support errors whose message does not name
                                                             // them.
                                                             if (ex != null && JSON.toJSONString(ex).contains("com.sun.glass.ui.GestureSupport")) {
                                                                 return true;
                                                             }
                                                             return false;
                                                         }
                                                     }, exceptionListener ->
                        {
                            // This second listener shows the error dialog, and its button runs
                            // CateAppManager.exit.
                            CateAppManager instance = CateAppManager.getInstance();
                            CateDialogHelper.showErrorDialog("系统检测出一个问题，已提交到软件服务平台，请点击按钮重新运行软件，如需帮助请联系您所属的服务商，带来的不便敬请谅解。",
                                    instance::exit);
                        }
        );
        // Hands control to JavaFX, which creates the application and calls start on the JavaFX
        // thread.
        launch(args);
    }
}
