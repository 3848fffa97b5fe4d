/*
 * Callback pair used by a pane switch: getOld reports the pane shown now, and onInitPane places
 * the new one.
 */
package com.drasatro.javafx.manager;

import javafx.scene.Node;

/**
 * 切换子面板时放置新面板，并给出当前面板
 */
public interface MXInitPane {
	void onInitPane(Node node);

	Node getOld();
}
