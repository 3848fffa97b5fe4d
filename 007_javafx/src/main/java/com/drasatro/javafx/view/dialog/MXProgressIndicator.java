/*
 * Keeps one lazily built, transparent, application-modal stage that holds a spinner. showProgress
 * builds it on the first call and shows it again on later calls, and closeProgress hides it.
 */
package com.drasatro.javafx.view.dialog;

import com.drasatro.javafx.manager.MXStateManager;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.layout.StackPane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

/**
 * 主窗口上的模态等待圈，在JavaFX线程里调用
 */
public class MXProgressIndicator {

	private static Stage stage;

	public static void showProgress() {
		if (stage == null) {
			// The stage is built once, so its owner is fixed by whether a main stage is registered
			// at the first call.
			stage = new Stage(StageStyle.TRANSPARENT);
			stage.initModality(Modality.APPLICATION_MODAL);
			if (MXStateManager.findMainStage() != null) {
				stage.initOwner(MXStateManager.findMainStage());
			}
			StackPane pane = new StackPane(new ProgressIndicator());
			pane.setStyle("-fx-background-color: transparent;");
			// A 120 by 120 scene with a null fill, so only the spinner is visible.
			Scene scene = new Scene(pane, 120, 120);
			scene.setFill(null);
			stage.setScene(scene);
		}
		stage.show();
		stage.centerOnScreen();
	}

	/**
	 * 也可在其它线程里调用（登录页在后台线程里关闭）
	 */
	public static void closeProgress() {
		// From another thread the call reposts itself to the JavaFX thread, and the stage is
		// hidden only there.
		if (!Platform.isFxApplicationThread()) {
			Platform.runLater(MXProgressIndicator::closeProgress);
		} else if (stage != null) {
			stage.hide();
		}
	}
}
