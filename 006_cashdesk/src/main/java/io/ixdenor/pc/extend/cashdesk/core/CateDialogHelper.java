/*
 * Opens the cash desk's dialogs and prompts. Message, confirm and error dialogs are built from
 * controller classes: a controller that is already registered is reused, and otherwise the pane
 * named by the class's static PANE_NAME is loaded, styled with the dialog_background stylesheet
 * and made draggable. Alerts, toasts, input prompts and the progress indicator go straight to
 * MXDialogHelper or MXProgressIndicator, owned by the main stage. When no owner stage is given,
 * the topmost showing dialog in MXDialogController.showing becomes the owner, so a dialog opened
 * from another dialog stacks above it. The Resource variants first look their text up by key in
 * the default resource bundle.
 */
package io.ixdenor.pc.extend.cashdesk.core;

import com.sun.istack.internal.NotNull;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.aspectj.MXRunOnFx;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.core.MXPaneDecoration;
import com.drasatro.javafx.manager.MXResourcesManager;
import com.drasatro.javafx.manager.MXStateManager;
import com.drasatro.javafx.view.dialog.MXDialogController;
import com.drasatro.javafx.view.dialog.MXDialogHelper;
import com.drasatro.javafx.view.dialog.MXProgressIndicator;

import io.ixdenor.pc.extend.cashdesk.controller.dialog.DualPanelShowPaywayController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.system.ConfirmController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.system.ErrorController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.system.InformationController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.system.WarningController;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateAppManager;

import java.lang.reflect.Field;
import java.util.Optional;
import java.util.function.Consumer;

import javafx.scene.Parent;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;

public class CateDialogHelper {

    /**
     * Passes no stage, so the dialog is owned by the topmost showing dialog, or shown without an
     * owner if none is showing.
     */
    public static void showInformationDialog(String content) {
        showDialog(
                InformationController.class
        )
                .setMessage(content);
    }

    /**
     * The argument is a key in the default resource bundle, not the text to show.
     */
    public static void showInformationDialogResource(String name) {
        showInformationDialog(MXUtilsResources.getDefaultResourceBundle().getString(name));
    }

    public static void showWaringDialog(String content) {
        showDialog(
                WarningController.class
        )
                .setMessage(content);
    }

    /**
     * Uses the given stage as owner; a null stage falls back to the topmost showing dialog.
     */
    public static void showWaringDialog(Stage stage, String content) {
        showDialog(
                WarningController.class, stage
        )
                .setMessage(content);
    }

    public static void showWaringDialogResource(String name) {
        showWaringDialog(MXUtilsResources.getDefaultResourceBundle().getString(name));
    }

    /**
     * A registered ErrorController is reused, so each call sets the message and the listener again
     * on that same instance.
     */
    public static void showErrorDialog(String content, ErrorController.ErrorListener listener) {
        showDialog(
                ErrorController.class
        )
                .setMessage(content)
                .setOnErrorListener(listener);
    }

    public static void showErrorDialog(Stage stage, String content, ErrorController.ErrorListener listener) {
        showDialog(
                ErrorController.class, stage
        )
                .setMessage(content)
                .setOnErrorListener(listener);
    }

    public void showErrorDialogResource(String content, ErrorController.ErrorListener listener) {
        showErrorDialog(MXUtilsResources.getDefaultResourceBundle().getString(content), listener);
    }


    /**
     * Like the error dialog, a reused ConfirmController gets this call's message and listener set
     * on it each time.
     */
    public static void showConfirmDialog(
            String content, ConfirmController.ConfirmListener listener) {
        showDialog(ConfirmController.class)
                .setMessage(content)
                .setOnConfirmListener(listener);
    }

    public static void showConfirmDialog(
            Stage stage, String content, ConfirmController.ConfirmListener listener) {
        showDialog(ConfirmController.class, stage)
                .setMessage(content)
                .setOnConfirmListener(listener);
    }

    public static void showConfirmDialogResource(
            String content, ConfirmController.ConfirmListener listener) {
        showConfirmDialog(MXUtilsResources.getDefaultResourceBundle().getString(content), listener);
    }

    /**
     * Returns the Alert so the caller can close it later; it is owned by the main stage, not by
     * the top dialog.
     */
    public static Alert showNoneDialog(String message) {
        return MXDialogHelper.showNoneDialog(MXStateManager.findMainStage(), message);
    }


    public static Alert showNoneDialogResource(String message) {
        return MXDialogHelper.showNoneDialogResource(MXStateManager.findMainStage(), message);
    }

    @MXRunOnFx
    public static void showToastDialog(String message, int second) {
        MXDialogHelper.showToastDialog(MXStateManager.findMainStage(), message, second);
    }

    public static void showToastDialogResource(String name, int second) {
        MXDialogHelper.showToastDialogResource(MXStateManager.findMainStage(), name, second);
    }


    /**
     * Adds CANCEL next to the alert's own buttons and blocks in showAndWait until it closes. Only
     * a result equal to ButtonType.OK calls exit, so cancel, closing the window or an empty result
     * leave the app running.
     */
    public static void showExitDialog() {
        Alert dialog = MXDialogHelper.createAlertResource(MXStateManager.findMainStage(), Alert.AlertType.WARNING, "if_exit");
        dialog.getButtonTypes().add(ButtonType.CANCEL);
        Optional<ButtonType> alert = dialog.showAndWait();
        alert.filter(e -> e == ButtonType.OK).ifPresent(e -> CateAppManager.getInstance().exit());
    }

    public static void showTextInputDialog(String content, String defVal, @NotNull Consumer<? super String> setText) {
        // The title here is a fixed string, while the Resource variant hands title and content to
        // MXDialogHelper unchanged.
        MXDialogHelper.showTextInputDialog("请输入", content, defVal, setText);
    }

    public static void showTextInputDialogResource(String title, String content, String defVal, @NotNull Consumer<? super String> setText) {
        MXDialogHelper.showTextInputDialogResource(title, content, defVal, setText);
    }

    public static void showDecimaInputlDialog(String content, String defVal, @NotNull Consumer<? super String> setText) {
        MXDialogHelper.showDecimalInputlDialog("请输入", content, defVal, setText);
    }

    public static void showDecimaInputlDialogResource(String title, String content, String defVal, @NotNull Consumer<? super String> setText) {
        MXDialogHelper.showDecimalInputlDialogResource(title, content, defVal, setText);
    }

    public static void showIntegerInputlDialog(String content, String defVal, @NotNull Consumer<? super String> setText) {
        MXDialogHelper.showIntegerInputlDialog("请输入", content, defVal, setText);
    }

    public static void showIntegerInputlDialogResource(String title, String content, String defVal, @NotNull Consumer<? super String> setText) {
        MXDialogHelper.showIntegerInputlDialogResource(title, content, defVal, setText);
    }

    @MXRunOnFx
    public static void showProgress() {
        MXProgressIndicator.showProgress();
    }

    @MXRunOnFx
    public static void closeProgress() {
        MXProgressIndicator.closeProgress();
    }


    /**
     * Restores the main stage if it is minimized before showing, then passes no explicit owner.
     */
    public static <T extends MXDialogController> T showDialog(Class<T> type) {
        if (MXStateManager.findMainStage().isIconified()) {
            MXStateManager.findMainStage().setIconified(false);
        }
        return showDialog(type, null);
    }

    public static <T extends MXDialogController> T showDialog(String dialogName) {
        return showDialog(dialogName, null);
    }

    /**
     * Loads the controller for dialogName and shows it on the given stage, on the topmost showing
     * dialog, or with no owner when neither exists.
     */
    public static <T extends MXDialogController> T showDialog(String dialogName, Stage stage) {
        if (stage == null) {
            stage = getShowDialog();
        }

        // isNewDialog becomes true when a controller under this name was already registered before
        // loading. In that case styling and dragging are skipped; they are applied only on the
        // first load.
        boolean isNewDialog = false;
        if (MXController.hasController(dialogName)) {
            isNewDialog = true;
        }

        MXDialogController controller = MXDialogController.loadController(dialogName);
        if (stage != null) {
            controller.show(stage);
        } else {
            controller.show();
        }
        if (!isNewDialog) {
            Pane pane = controller.getRoot();
            // The stylesheet and the style class are added only if they are absent, so repeated
            // loads don't stack duplicates. The class is checked only when the stylesheet was
            // missing as well.
            if (!pane.getStylesheets().contains(MXResourcesManager.getDataCssURL("dialog_background").toExternalForm())) {
                pane.getStylesheets().add(MXResourcesManager.getDataCssURL("dialog_background").toExternalForm());
                if (!pane.getStyleClass().contains("dialog-background")) {
                    pane.getStyleClass().add("dialog-background");
                }
            }
            MXPaneDecoration.dragable(pane, 68D);
        }
        // Unchecked cast: the caller's T must match the controller loaded for dialogName, or a
        // ClassCastException appears where the result is used.
        return (T) controller;
    }

    public static <T extends MXDialogController> T showDialog(Class<T> type, Stage stage) {
        if (stage == null) stage = getShowDialog();

        // A registered controller of this class is shown again as it is, without passing through
        // the styling path.
        if (MXController.getController(type) != null) {
            T controller = (T) MXController.getController(type);
            if (stage != null) {
                controller.show(stage);
            } else {
                controller.show();
            }
            return controller;
        }

        try {
            // Otherwise the pane name is read from the class's static PANE_NAME field by
            // reflection. Any reflection failure is printed, and the method then returns null.
            Field field = type.getDeclaredField("PANE_NAME");
            return showDialog((String) field.get(type), stage);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }


        return null;
    }

    /**
     * Unlike showDialog, adds the stylesheet and the style class without checking for them, and
     * shows the dialog on the stage found by luri.
     */
    public static void showDialogDataUrlAndStage(String luri, String resources) {
        MXDialogController controller = MXDialogController.loadController(resources);
        Parent pane = controller.getRoot();
        pane.getStylesheets().add(MXResourcesManager.getDataCssURL("dialog_background").toExternalForm());
        pane.getStyleClass().add("dialog-background");
        Stage stage = MXStateManager.findStage(luri);
        controller.show(stage);
    }

    // 查找最上层正在显示的对话框窗口
    public static Stage getShowDialog() {
        // Scans from the end of the showing list toward the front, skips hidden dialogs and the
        // DualPanelShowPaywayController pane, and returns the stage of the first match. Any
        // exception yields null.
        try {
            Stage stage = null;
            if (MXDialogController.showing.size() > 0) {
                int s = MXDialogController.showing.size();
                for (int i = s - 1; i >= 0; i--) {
                    // The size is checked again at each step in case the list has shrunk since s
                    // was read. For example, with s = 3 the first read is index 2, which is
                    // skipped if the size has since dropped to 2.
                    if (MXDialogController.showing.size() > i) {
                        MXDialogController dialog = MXDialogController.showing.get(i);
                        // The payway panel is never chosen as owner, so a dialog opened while it
                        // shows attaches to the next showing dialog below it.
                        if (dialog != null && !dialog.getName().equals(DualPanelShowPaywayController.PANE_NAME)) {
                            if (dialog.isShowing()) {
                                stage = dialog.getDialog();
                                break;
                            }
                        }
                    }

                }
            }
            return stage;
        } catch (Exception ex) {

        }
        return null;
    }

    /**
     * Closes each showing dialog in list order. Any exception ends the loop silently and leaves
     * the later dialogs open.
     */
    public static void closeAllDialog() {
        try {
            if (null != MXDialogController.showing) {
                for (MXDialogController dialog : MXDialogController.showing) {
                    if (null != dialog && dialog.isShowing()) {
                        dialog.close();
                    }
                }
            }
        } catch (Exception ex) {

        }
    }
}
