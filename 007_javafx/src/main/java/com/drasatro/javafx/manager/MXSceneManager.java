/*
 * Owns one stage's scene together with one root manager and one pane manager. The scene is created
 * when the first root arrives, and after that only its root is swapped.
 */
package com.drasatro.javafx.manager;

import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Stage;

/**
 * 一个窗口的场景管理：根面板由MXRootManager切换，主面板的子面板由MXPaneManager切换
 */
public class MXSceneManager {

	private final Stage stage;
	private Scene scene;
	/**
	 * The root manager gets this instance during field initialisation and only stores it, so the
	 * stage need not be set yet.
	 */
	private final MXRootManager rootManager = new MXRootManager(this);
	private final MXPaneManager paneManager = new MXPaneManager();

	MXSceneManager(Stage stage) {
		this.stage = stage;
	}

	public void initMainScene(String fxmlName) {
		initScene(fxmlName);
	}

	public void initScene(String fxmlName) {
		rootManager.initRootPaneByFxmlName(fxmlName);
	}

	void setRoot(Parent root) {
		// The first root creates the Scene and puts it on the stage; later roots only replace the
		// root of that same Scene.
		if (scene == null) {
			scene = new Scene(root);
			stage.setScene(scene);
		} else {
			scene.setRoot(root);
		}
	}

	public Scene getCurrentScene() {
		return scene;
	}

	public Stage getStage() {
		return stage;
	}

	public MXRootManager getCurrentRootManager() {
		return rootManager;
	}

	public MXPaneManager findMainPaneManager() {
		return paneManager;
	}

	/**
	 * 释放缓存的根面板（当前的除外）和子面板
	 */
	public void clear() {
		rootManager.clear();
		paneManager.clear();
	}
}
