/*
 * Switches one scene's root between panes loaded from FXML and caches each pane under its FXML
 * name. Asking for the current name again only calls onShow on its controller. Asking for another
 * name first calls onDetach on the old controller, and a false result drops the old pane from the
 * cache. Each controller is read from its pane's user data, and clear releases every cached pane
 * except the current one.
 */
package com.drasatro.javafx.manager;

import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.core.MXPaneFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javafx.scene.Parent;

/**
 * 一个场景的根面板管理：按fxml名称切换场景的根面板，缓存控制器要求缓存的面板
 */
public class MXRootManager {

	private final MXSceneManager sceneManager;
	private final Map<String, Parent> panes = new HashMap<>();
	private String currentName;
	private MXController currentController;

	MXRootManager(MXSceneManager sceneManager) {
		this.sceneManager = sceneManager;
	}

	@SuppressWarnings("unchecked")
	public <T extends MXController> T initRootPaneByFxmlName(String fxmlName) {
		MXController old = currentController;
		if (old != null) {
			// Same pane as now: nothing is reloaded or reattached, and no onAttach is called.
			if (fxmlName.equals(currentName)) {
				old.onShow();
				return (T) old;
			}
			// onDetach returning false removes the old pane, so the next switch back to it builds
			// it again from FXML.
			if (!old.onDetach()) {
				panes.remove(currentName);
			}
		}
		Parent pane = panes.get(fxmlName);
		if (pane == null) {
			pane = MXPaneFactory.createPaneByFxmlName(fxmlName);
			panes.put(fxmlName, pane);
		}
		currentName = fxmlName;
		// The factory's pane must carry its MXController as user data; this cast and the onAttach
		// call rely on it.
		currentController = (MXController) pane.getUserData();
		sceneManager.setRoot(pane);
		currentController.onAttach();
		return (T) currentController;
	}

	public MXController getCurrentController() {
		return currentController;
	}

	/**
	 * 释放当前面板以外缓存的面板
	 */
	public void clear() {
		Iterator<Map.Entry<String, Parent>> it = panes.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, Parent> entry = it.next();
			if (!entry.getKey().equals(currentName)) {
				((MXController) entry.getValue().getUserData()).release();
				it.remove();
			}
		}
	}
}
