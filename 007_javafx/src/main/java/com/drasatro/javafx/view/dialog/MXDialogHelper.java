/*
 * Static helpers for JavaFX alerts, a timed toast popup and text input dialogs. Each method ending
 * in Resource looks up its text by key in the default resource bundle and then calls the matching
 * plain method. The three input variants share showInputDialog. It blocks until the dialog closes,
 * and the decimal and integer variants filter edits with the pattern of the matching field class.
 */
package com.drasatro.javafx.view.dialog;

import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.manager.MXStateManager;
import com.drasatro.javafx.view.field.MXFieldDecimal;
import com.drasatro.javafx.view.field.MXFieldInteger;

import java.util.function.Consumer;

import javafx.animation.PauseTransition;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.TextFormatter;
import javafx.scene.control.TextInputDialog;
import javafx.stage.Popup;
import javafx.stage.Stage;
import javafx.util.Duration;

/**
 * 提示框、toast和输入框，在JavaFX线程里调用
 */
public class MXDialogHelper {

	/**
	 * ResourceBundle.getString throws MissingResourceException when the key is absent, so a wrong
	 * key fails before any dialog opens.
	 */
	private static String getString(String key) {
		return MXUtilsResources.getDefaultResourceBundle().getString(key);
	}

	public static Alert showNoneDialog(Stage owner, String content) {
		// An untyped alert with a single OK button; show does not block, and the alert is returned
		// so the caller can close it or wait on it.
		Alert alert = new Alert(Alert.AlertType.NONE, content, ButtonType.OK);
		if (owner != null) {
			alert.initOwner(owner);
		}
		alert.show();
		return alert;
	}

	public static Alert showNoneDialogResource(Stage owner, String contentKey) {
		return showNoneDialog(owner, getString(contentKey));
	}

	public static Alert createAlertResource(Stage owner, Alert.AlertType type, String contentKey) {
		// Unlike showNoneDialog, this alert is not shown and has no explicit buttons, so the
		// caller chooses when and how to show it.
		Alert alert = new Alert(type, getString(contentKey));
		if (owner != null) {
			alert.initOwner(owner);
		}
		return alert;
	}

	/**
	 * 在owner中间显示seconds秒的提示文字
	 */
	public static void showToastDialog(Stage owner, String content, int seconds) {
		// No owner, or an owner that is not showing, means no toast, because the popup is placed
		// relative to the owner's bounds.
		if (owner == null || !owner.isShowing()) {
			return;
		}
		Label label = new Label(content);
		label.setStyle("-fx-background-color: rgba(0,0,0,0.75); -fx-text-fill: white; -fx-font-size: 16px;"
				+ " -fx-padding: 12 24; -fx-background-radius: 6;");
		Popup popup = new Popup();
		popup.getContent().add(label);
		// The popup is shown before it is placed so that its width and height reflect the label;
		// for example, an owner at x 100 with width 800 and a popup 200 wide gives x = 100 + (800
		// - 200) / 2 = 400.
		popup.show(owner);
		popup.setX(owner.getX() + (owner.getWidth() - popup.getWidth()) / 2);
		popup.setY(owner.getY() + (owner.getHeight() - popup.getHeight()) / 2);
		// The pause runs on the JavaFX timeline and hides the popup after the given number of
		// seconds, without blocking the caller.
		PauseTransition pause = new PauseTransition(Duration.seconds(seconds));
		pause.setOnFinished(event -> popup.hide());
		pause.play();
	}

	public static void showToastDialogResource(Stage owner, String contentKey, int seconds) {
		showToastDialog(owner, getString(contentKey), seconds);
	}

	/**
	 * 输入框，确定时把输入交给consumer
	 */
	public static void showTextInputDialog(String title, String header, String defaultValue,
			Consumer<? super String> consumer) {
		showInputDialog(title, header, defaultValue, consumer, null);
	}

	public static void showTextInputDialogResource(String titleKey, String headerKey, String defaultValue,
			Consumer<? super String> consumer) {
		showTextInputDialog(getString(titleKey), getString(headerKey), defaultValue, consumer);
	}

	public static void showDecimalInputlDialog(String title, String header, String defaultValue,
			Consumer<? super String> consumer) {
		showInputDialog(title, header, defaultValue, consumer, MXFieldDecimal.PATTERN);
	}

	public static void showDecimalInputlDialogResource(String titleKey, String headerKey, String defaultValue,
			Consumer<? super String> consumer) {
		showDecimalInputlDialog(getString(titleKey), getString(headerKey), defaultValue, consumer);
	}

	public static void showIntegerInputlDialog(String title, String header, String defaultValue,
			Consumer<? super String> consumer) {
		showInputDialog(title, header, defaultValue, consumer, MXFieldInteger.PATTERN);
	}

	public static void showIntegerInputlDialogResource(String titleKey, String headerKey, String defaultValue,
			Consumer<? super String> consumer) {
		showIntegerInputlDialog(getString(titleKey), getString(headerKey), defaultValue, consumer);
	}

	private static void showInputDialog(String title, String header, String defaultValue,
			Consumer<? super String> consumer, String pattern) {
		TextInputDialog dialog = new TextInputDialog(defaultValue);
		dialog.setTitle(title);
		dialog.setHeaderText(header);
		// The dialog gets the main stage as owner only when one is registered; otherwise it has no
		// owner.
		if (MXStateManager.findMainStage() != null) {
			dialog.initOwner(MXStateManager.findMainStage());
		}
		if (pattern != null) {
			// The filter checks the whole text that an edit would produce, because String.matches
			// needs a full match. With the integer pattern, typing "a" after "12" gives "12a", so
			// the edit is rejected and the text stays "12".
			dialog.getEditor().setTextFormatter(
					new TextFormatter<>(change -> change.getControlNewText().matches(pattern) ? change : null));
		}
		// showAndWait blocks until the dialog closes, and the consumer runs only when OK gives a
		// result; cancelling yields an empty Optional and nothing happens.
		dialog.showAndWait().ifPresent(consumer);
	}
}
