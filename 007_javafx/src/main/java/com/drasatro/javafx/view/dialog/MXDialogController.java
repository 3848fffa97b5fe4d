/*
 * Base for controllers whose FXML pane is shown inside an MXDialog. loadController returns an
 * existing dialog controller found by getController, or else loads the pane and stores it as root.
 * show keeps the same window while the owner stays the same; otherwise ownBy builds a new window
 * that reuses the pane's scene. The static showing list tracks open dialogs, and a dialog leaves
 * it with onDetach when its current window hides.
 */
package com.drasatro.javafx.view.dialog;

import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.core.MXPaneFactory;
import com.drasatro.javafx.manager.MXStateManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.scene.Scene;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

/**
 * 对话框控制器：视图由fxml加载，在MXDialog里显示
 */
public abstract class MXDialogController extends MXController {

	/**
	 * 正在显示的对话框，按打开的顺序
	 */
	public static final List<MXDialogController> showing = new CopyOnWriteArrayList<>();

	private Pane root;
	private MXDialog dialog;

	/**
	 * 取已加载的对话框控制器，没有就从fxml加载
	 */
	public static MXDialogController loadController(String fxmlName) {
		MXController controller = getController(fxmlName);
		if (controller instanceof MXDialogController) {
			return (MXDialogController) controller;
		}
		Pane pane = MXPaneFactory.createPaneByFxmlName(fxmlName);
		MXDialogController dialogController = (MXDialogController) pane.getUserData();
		dialogController.root = pane;
		return dialogController;
	}

	/**
	 * 以主窗口为所有者显示
	 */
	public void show() {
		show(MXStateManager.findMainStage());
	}

	public void show(Stage owner) {
		ownBy(owner);
		// Only a dialog that is not visible yet is centred, so showing it again does not move it.
		if (!dialog.isShowing()) {
			dialog.centerOnScreen();
		}
		// The contains check stops repeated show calls from listing the same dialog twice, but
		// onAttach still runs on every call.
		if (!showing.contains(this)) {
			showing.add(this);
		}
		onAttach();
		dialog.show();
		dialog.toFront();
	}

	/**
	 * 换成owner所有的窗口，旧窗口隐藏
	 */
	private void ownBy(Stage owner) {
		// A window's owner can only be set before it is first shown, so changing the owner means
		// building a new MXDialog.
		if (dialog == null || dialog.getOwner() != owner) {
			MXDialog old = dialog;
			// The field is set to the new window before the old one hides, so the old window's
			// WINDOW_HIDDEN handler sees current != dialog and skips removal and onDetach.
			dialog = new MXDialog(owner);
			if (old != null) {
				old.hide();
				// Takes the scene off the old window before the same scene is placed on the new
				// one.
				old.setScene(null);
			}
			// Reuses the pane's existing scene rather than wrapping the pane in a second Scene.
			Scene scene = root.getScene() != null ? root.getScene() : new Scene(root);
			scene.setFill(null);
			dialog.setScene(scene);
			MXDialog current = dialog;
			dialog.addEventHandler(WindowEvent.WINDOW_HIDDEN, event -> {
				if (current == dialog) {
					showing.remove(this);
					onDetach();
				}
			});
		}
	}

	/**
	 * 由本对话框打开的对话框交给本对话框的所有者，先显示下一个再关闭自己时下一个留着
	 */
	public void close() {
		if (dialog != null) {
			// Each showing dialog owned by this window is moved to this window's owner and shown
			// again before this window closes.
			for (MXDialogController owned : showing) {
				if (owned.dialog != null && owned.dialog.getOwner() == dialog) {
					owned.ownBy((Stage) dialog.getOwner());
					owned.dialog.show();
				}
			}
			dialog.close();
		}
	}

	public boolean isShowing() {
		return dialog != null && dialog.isShowing();
	}

	public MXDialog getDialog() {
		return dialog;
	}

	public Pane getRoot() {
		return root;
	}
}
