/*
 * A static, thread-safe registry from names to scene managers, one per stage, with the main stage
 * under a fixed key. Adding under a name already in use replaces the entry without closing the old
 * stage.
 */
package com.drasatro.javafx.manager;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javafx.stage.Stage;

/**
 * 窗口管理：按名称登记窗口和它的场景管理
 */
public class MXStateManager {

	private static final String MAIN_STAGE = "main_stage";
	private static final Map<String, MXSceneManager> sceneManagers = new ConcurrentHashMap<>();

	public static MXSceneManager addMainStage(Stage stage) {
		return addStage(MAIN_STAGE, stage);
	}

	public static MXSceneManager addStage(String name, Stage stage) {
		MXSceneManager sceneManager = new MXSceneManager(stage);
		sceneManagers.put(name, sceneManager);
		return sceneManager;
	}

	public static Stage findMainStage() {
		return findStage(MAIN_STAGE);
	}

	public static Stage findStage(String name) {
		MXSceneManager sceneManager = sceneManagers.get(name);
		// Returns null for an unknown name instead of throwing.
		return sceneManager == null ? null : sceneManager.getStage();
	}

	public static MXSceneManager findMainSceneManager() {
		return sceneManagers.get(MAIN_STAGE);
	}

	public static MXSceneManager findSceneManager(String name) {
		return sceneManagers.get(name);
	}

	/**
	 * 关闭所有窗口
	 */
	public static void exit() {
		// Closes each stage from a snapshot of the values, then empties the map, so every find
		// method returns null afterwards.
		for (MXSceneManager sceneManager : new ArrayList<>(sceneManagers.values())) {
			sceneManager.getStage().close();
		}
		sceneManagers.clear();
	}
}
