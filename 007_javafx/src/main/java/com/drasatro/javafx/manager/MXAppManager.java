/*
 * Static shortcuts to the main scene's managers, found through MXStateManager: reading the current
 * root controller, loading a root pane, switching sub-panes and refreshing.
 */
package com.drasatro.javafx.manager;

import com.drasatro.javafx.core.MXController;

import javafx.application.Platform;

/**
 * 主窗口的根面板和子面板切换
 */
public class MXAppManager {

	public static MXController getRootController() {
		MXSceneManager sceneManager = MXStateManager.findMainSceneManager();
		// Only this lookup allows for a missing main scene manager, returning null in that case.
		return sceneManager == null ? null : sceneManager.getCurrentRootManager().getCurrentController();
	}

	public static <T extends MXController> T initRootPaneByFxmlName(String fxmlName) {
		return MXStateManager.findMainSceneManager().getCurrentRootManager().initRootPaneByFxmlName(fxmlName);
	}

	public static void changePane(String fxmlName, MXInitPane initPane) {
		MXStateManager.findMainSceneManager().findMainPaneManager().changePane(fxmlName, initPane);
	}

	/**
	 * 刷新当前界面：根控制器refresh
	 */
	public static void refresh() {
		Runnable refresh = () -> {
			MXController controller = getRootController();
			if (controller != null) {
				controller.refresh();
			}
		};
		// refresh runs on the JavaFX thread. A call from any other thread is queued with runLater
		// instead of running inline.
		if (Platform.isFxApplicationThread()) {
			refresh.run();
		} else {
			Platform.runLater(refresh);
		}
	}
}
