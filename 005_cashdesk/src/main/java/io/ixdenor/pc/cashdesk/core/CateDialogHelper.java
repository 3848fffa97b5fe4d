/*
 * Opens the cash-desk dialogs: message, confirm, error, toast, text or number input, progress and
 * exit prompts. The information, warning, error and confirm helpers go through showDialog(Class,
 * Stage). That method picks an owner stage, which is the caller's or else the topmost showing
 * dialog from getShowDialog. It shows the main stage if it is hidden, then reuses a registered
 * controller or loads one by its PANE_NAME through showDialog(String, Stage). Resource variants
 * look up a key in the default bundle and forward to the plain variant. MXDialogController.showing
 * is the shared list that getShowDialog and closeAllDialog read.
 */
package io.ixdenor.pc.cashdesk.core;

import com.sun.istack.internal.NotNull;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.aspectj.MXRunOnFx;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.core.MXPaneDecoration;
import com.drasatro.javafx.manager.MXAppManager;
import com.drasatro.javafx.manager.MXResourcesManager;
import com.drasatro.javafx.manager.MXStateManager;
import com.drasatro.javafx.view.dialog.MXDialogController;
import com.drasatro.javafx.view.dialog.MXDialogHelper;
import com.drasatro.javafx.view.dialog.MXProgressIndicator;

import io.ixdenor.pc.cashdesk.controller.dialog.DualPanelShowPaywayController;
import io.ixdenor.pc.cashdesk.controller.dialog.system.ConfirmController;
import io.ixdenor.pc.cashdesk.controller.dialog.system.ErrorController;
import io.ixdenor.pc.cashdesk.controller.dialog.system.InformationController;
import io.ixdenor.pc.cashdesk.controller.dialog.system.WarningController;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.utils.CateXmlConfig;

import java.lang.reflect.Field;
import java.util.function.Consumer;

import javafx.scene.Parent;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;


public class CateDialogHelper {

	public static void showInformationDialog(String content) {
		// Goes through showDialog(Class), which first restores a minimised main stage; the message
		// is set on the returned controller after it has been shown.
		CateDialogHelper.<InformationController> showDialog(InformationController.class).setMessage(content);
	}

	public static void showInformationDialogResource(String contentKey) {
		CateDialogHelper.showInformationDialog(MXUtilsResources.getDefaultResourceBundle().getString(contentKey));
	}

	public static void showWaringDialog(String content) {
		CateDialogHelper.<WarningController> showDialog(WarningController.class).setMessage(content);
	}

	public static void showWaringDialog(Stage stage, String content) {
		// With an explicit stage this skips the de-iconify step of showDialog(Class); a null stage
		// still falls back to getShowDialog inside the delegate.
		CateDialogHelper.<WarningController> showDialog(WarningController.class, stage).setMessage(content);
	}

	public static void showWaringDialogResource(String contentKey) {
		CateDialogHelper.showWaringDialog(MXUtilsResources.getDefaultResourceBundle().getString(contentKey));
	}

	public static void showErrorDialog(String content, ErrorController.ErrorListener onErrorListener) {
		// The listener is attached to whatever setMessage returns, so both are set on the dialog
		// already on screen.
		CateDialogHelper.<ErrorController> showDialog(ErrorController.class).setMessage(content)
				.setOnErrorListener(onErrorListener);
	}

	public static void showErrorDialog(Stage stage, String content, ErrorController.ErrorListener onErrorListener) {
		CateDialogHelper.<ErrorController> showDialog(ErrorController.class, stage).setMessage(content)
				.setOnErrorListener(onErrorListener);
	}

	public void showErrorDialogResource(String contentKey, ErrorController.ErrorListener onErrorListener) {
		CateDialogHelper.showErrorDialog(MXUtilsResources.getDefaultResourceBundle().getString(contentKey),
				onErrorListener);
	}

	public static void showConfirmDialog(String content, ConfirmController.ConfirmListener onConfirmListener) {
		CateDialogHelper.<ConfirmController> showDialog(ConfirmController.class).setMessage(content)
				.setOnConfirmListener(onConfirmListener);
	}

	public static void showConfirmDialog(Stage stage, String content,
			ConfirmController.ConfirmListener onConfirmListener) {
		CateDialogHelper.<ConfirmController> showDialog(ConfirmController.class, stage).setMessage(content)
				.setOnConfirmListener(onConfirmListener);
	}

	public static void showConfirmDialogResource(String contentKey, ConfirmController.ConfirmListener onSubmitListener) {
		CateDialogHelper.showConfirmDialog(MXUtilsResources.getDefaultResourceBundle().getString(contentKey),
				onSubmitListener);
	}

	public static Alert showNoneDialog(String content) {
		// Unlike the typed dialogs this returns the Alert to the caller and always uses the main
		// stage as owner.
		return MXDialogHelper.showNoneDialog(MXStateManager.findMainStage(), content);
	}

	public static Alert showNoneDialogResource(String contentKey) {
		return MXDialogHelper.showNoneDialogResource(MXStateManager.findMainStage(), contentKey);
	}

	@MXRunOnFx
	public static void showToastDialog(String content, int seconds) {
		// The toast is attached to the main stage, so a hidden main stage is first focused, shown
		// and its root controller told onShow.
		if (!MXStateManager.findMainStage().isShowing()) {
			MXStateManager.findMainStage().requestFocus();
			MXStateManager.findMainStage().show();
			MXAppManager.getRootController().onShow();
		}
		MXDialogHelper.showToastDialog(MXStateManager.findMainStage(), content, seconds);

	}

	@MXRunOnFx
	public static void showToastDialog(Stage stage, String content, int seconds) {
		// Falls back to the main stage when stage is null or not showing; for example, the stage
		// of a dialog that was just closed sends the toast to the main window.
		MXDialogHelper.showToastDialog(stage != null && stage.isShowing() ? stage : MXStateManager.findMainStage(), content, seconds);
	}

	public static void showToastDialogResource(String contentKey, int seconds) {
		// Unlike showToastDialog(String, int), this does not bring up a hidden main stage first.
		MXDialogHelper.showToastDialogResource(MXStateManager.findMainStage(), contentKey, seconds);
	}

	public static void showExitDialog() {
		
		Alert alert = MXDialogHelper.createAlertResource(MXStateManager.findMainStage(), Alert.AlertType.WARNING, "if_exit");
		// Cancel is added beside the alert's existing buttons.
		alert.getButtonTypes().add(ButtonType.CANCEL);
		// showAndWait blocks until the alert closes; exit runs only when the result is OK, so
		// Cancel or an empty result leaves the app running.
		alert.showAndWait().filter(t -> t == ButtonType.OK).ifPresent(t -> CateAppManager.getInstance().exit());
	}

	public static void showTextInputDialog(String title, String header, @NotNull Consumer<? super String> consumer) {
		// Passes a fixed prompt string as the first argument, while the Resource variant passes a
		// caller-supplied default value instead.
		MXDialogHelper.showTextInputDialog("请输入", title, header, consumer);
	}
	
	public static void showTextInputDialogResource(String titleKey, String headerKey, String defaultValue, @NotNull Consumer<? super String> consumer) {
		MXDialogHelper.showTextInputDialogResource(titleKey, headerKey, defaultValue, consumer);
	}
	
	public static void showDecimaInputlDialog(String title, String header, @NotNull Consumer<? super String> consumer) {
		MXDialogHelper.showDecimalInputlDialog("请输入", title, header, consumer);
	}
	
	public static void showDecimaInputlDialogResource(String titleKey, String headerKey, String defaultValue, @NotNull Consumer<? super String> consumer) {
		MXDialogHelper.showDecimalInputlDialogResource(titleKey, headerKey, defaultValue, consumer);
	}
	
	public static void showIntegerInputlDialog(String title, String header, @NotNull Consumer<? super String> consumer) {
		MXDialogHelper.showIntegerInputlDialog("请输入", title, header, consumer);
	}
	
	public static void showIntegerInputlDialogResource(String titleKey, String headerKey, String defaultValue, @NotNull Consumer<? super String> consumer) {
		MXDialogHelper.showIntegerInputlDialogResource(titleKey, headerKey, defaultValue, consumer);
	}
	
	@MXRunOnFx
	public static void showProgress() {
		MXProgressIndicator.showProgress();
	}

	@MXRunOnFx
	public static void closeProgress() {
		MXProgressIndicator.closeProgress();
	}

	public static <T extends MXDialogController> T showDialog(Class<T> controller) {
		// Only this overload restores a minimised main stage; the Stage overload does not.
		if (MXStateManager.findMainStage().isIconified()) {
			MXStateManager.findMainStage().setIconified(false);
		}
		return showDialog(controller, null);
	}

	public static <T extends MXDialogController> T showDialog(String fxmlName) {
		return showDialog(fxmlName, null);
	}

	public static <T extends MXDialogController> T showDialog(String fxmlName, Stage stage) {

		// With no owner given, the topmost showing dialog's stage is used so the new dialog opens
		// over it; if that is also null the dialog is shown without an owner.
		if (stage == null) {
			stage = getShowDialog();
		}

		// Read before loadController so the styling below runs only for a controller that was not
		// registered before this call.
		boolean existed = MXController.hasController(fxmlName);

		MXDialogController dialogController = MXDialogController.loadController(fxmlName);

		if (stage != null) {
			dialogController.show(stage);
		} else {
			dialogController.show();
		}

		if (!existed) {
			Pane pane = dialogController.getRoot();

			// The style class is added only when the stylesheet was missing, and each check keeps
			// the same entry from being added twice to one pane.
			if (!pane.getStylesheets()
					.contains(MXResourcesManager.getDataCssURL("dialog_background").toExternalForm())) {
				pane.getStylesheets().add(MXResourcesManager.getDataCssURL("dialog_background").toExternalForm());
				if (!pane.getStyleClass().contains("dialog-background")) {
					pane.getStyleClass().add("dialog-background");
				}
			}

			// Done only on first load, together with the styling above.
			MXPaneDecoration.dragable(pane, 68);
		}

		// Unchecked cast: if T does not match the controller this fxml loads, a ClassCastException
		// is thrown where the caller assigns the result.
		return (T) dialogController;
	}

	public static <T extends MXDialogController> T showDialog(Class<T> controller, Stage stage) {

		try {
			
			if (stage == null) {
				stage = getShowDialog();
			}

			// Before any dialog appears, a hidden main stage is focused, shown and its root
			// controller told onShow.
			if (!MXStateManager.findMainStage().isShowing()) {
				MXStateManager.findMainStage().requestFocus();
				MXStateManager.findMainStage().show();
				MXAppManager.getRootController().onShow();
				// The online-order float is shown only when work-duty data exists and the user
				// config sets switch_online_order_dialog to false (the default is true).
				if (CateSerializableManager.getInstance().getWorkDutyTimeData() != null
						&& !CateXmlConfig.getUserConfig().getBoolean("switch_online_order_dialog", true)) {
					CateAppManager.getInstance().getRestaurantWorker().showOnlineOrderFloat(true);
				}
			}
		} catch (Exception e) {
		}
		// A controller already registered for this class is shown again instead of being loaded
		// anew, so it keeps the styling from its first load.
		if (MXController.getController(controller) != null) {
			T dialogController = MXController.getController(controller);

			if (stage != null) {
				dialogController.show(stage);
			} else {
				dialogController.show();
			}

			return dialogController;
		}

		try {
			// getDeclaredField finds PANE_NAME only if it is declared on this class itself, not
			// inherited.
			Field field = controller.getDeclaredField("PANE_NAME");
			// For a static field, field.get ignores its argument, so passing the Class object
			// works. The value must be a String naming the fxml to load.
			return showDialog((String) field.get(controller), stage);

		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		// Reached only when a reflection exception was caught and printed; the caller then
		// receives null.
		return null;
	}

	/**
	 * Loads the dialog from the given fxml and shows it on the named stage.
	 * @param stageName
	 * @param dataUrl
	 */
	public static void showDialogDataUrlAndStage(String stageName, String dataUrl) {

		// Unlike showDialog(String, Stage), the stylesheet and style class are added on every call
		// without checking whether they are already present.
		MXDialogController controller = MXDialogController.loadController(dataUrl);
		Parent pane = controller.getRoot();
		pane.getStylesheets().add(MXResourcesManager.getDataCssURL("dialog_background").toExternalForm());
		pane.getStyleClass().add("dialog-background");
		// The owner is looked up by name; there is no getShowDialog fallback here.
		Stage stage = MXStateManager.findStage(stageName);
		controller.show(stage);
	}

	// stage of the topmost showing dialog, skipping the dual panel payway view
	public static Stage getShowDialog() {
		Stage stage = null;
		try {
			if (MXDialogController.showing.size() > 0) {
				int showingSize = MXDialogController.showing.size();
				// Walks from the end of showing so the latest entry wins; for [A, payway view, B
				// not showing], B and the payway view are skipped and A's stage is returned.
				for (int i = showingSize - 1; i >= 0; i--) {
					MXDialogController dialog = null;
					// Size is checked again on every step in case the list shrinks during the
					// walk, so get never reads past the end.
					if (MXDialogController.showing.size() > i) {
						dialog = MXDialogController.showing.get(i);
					}
					if (dialog != null) {
						String name = dialog.getName();
						// The dual-panel payway view is never chosen as an owner stage.
						if (!name.equals(DualPanelShowPaywayController.PANE_NAME)) {
							if (dialog.isShowing()) {
								stage = dialog.getDialog();
								break;
							}
						}
					}
				}

			}
		} catch (Exception e) {
		}
		// Null when no entry qualifies or when any exception was caught during the walk.
		return stage;
	}

	public static void closeAllDialog() {
		try {
			if (MXDialogController.showing != null) {
				// Closes every entry that is showing. Any exception ends the loop and is
				// swallowed, so callers never see one.
				for (MXDialogController dialog : MXDialogController.showing) {
					if (dialog != null && dialog.isShowing()) {
						dialog.close();
					}
				}
			}
		} catch (Exception e) {
		}
	}

}
