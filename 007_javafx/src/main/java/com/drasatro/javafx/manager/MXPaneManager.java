/*
 * Switches the main pane's sub-pane by FXML name and caches loaded panes under that name. Choosing
 * the pane already shown only calls onShow. Otherwise the old pane's onDetach decides whether it
 * stays cached, and the chosen pane is placed and told onAttach.
 */
package com.drasatro.javafx.manager;

import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.core.MXPaneFactory;

import java.util.HashMap;
import java.util.Map;

import javafx.scene.Node;
import javafx.scene.Parent;

/**
 * 主面板里的子面板管理：按fxml名称切换子面板，缓存控制器要求缓存的面板
 */
public class MXPaneManager {

	private final Map<String, Parent> panes = new HashMap<>();

	public void changePane(String fxmlName, MXInitPane initPane) {
		Node old = initPane.getOld();
		Parent pane = panes.get(fxmlName);
		if (pane != null && pane == old) {
			((MXController) pane.getUserData()).onShow();
			return;
		}
		if (old != null && old.getUserData() instanceof MXController) {
			if (!((MXController) old.getUserData()).onDetach()) {
				// values().remove drops the old pane's entry, so the next switch to that name
				// reloads its FXML.
				panes.values().remove(old);
			}
		}
		if (pane == null) {
			pane = MXPaneFactory.createPaneByFxmlName(fxmlName);
			panes.put(fxmlName, pane);
		}
		initPane.onInitPane(pane);
		((MXController) pane.getUserData()).onAttach();
	}

	/**
	 * 释放所有缓存的子面板，之后切换时重新加载
	 */
	public void clear() {
		for (Parent pane : panes.values()) {
			((MXController) pane.getUserData()).release();
		}
		panes.clear();
	}
}
