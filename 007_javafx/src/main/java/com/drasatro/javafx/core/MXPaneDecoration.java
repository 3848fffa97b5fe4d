/*
 * Lets a window be dragged by a strip along the top of a pane. A press inside the strip records
 * the pointer's position in the scene, and each drag moves the window so that point stays under
 * the pointer.
 */
package com.drasatro.javafx.core;

import javafx.scene.Parent;
import javafx.scene.input.MouseEvent;
import javafx.stage.Window;

/**
 * 面板装饰
 */
public class MXPaneDecoration {

	/**
	 * 无边框窗口按住面板顶部dragHeight高的区域可以拖动
	 */
	public static void dragable(Parent pane, double dragHeight) {
		double[] offset = new double[2];
		boolean[] dragging = new boolean[1];
		pane.addEventHandler(MouseEvent.MOUSE_PRESSED, event -> {
			dragging[0] = event.getSceneY() <= dragHeight;
			offset[0] = event.getSceneX();
			offset[1] = event.getSceneY();
		});
		pane.addEventHandler(MouseEvent.MOUSE_DRAGGED, event -> {
			if (dragging[0] && pane.getScene() != null) {
				Window window = pane.getScene().getWindow();
				window.setX(event.getScreenX() - offset[0]);
				// The window's Y is clamped at 0, so dragging cannot push its top edge above the
				// screen's top.
				window.setY(Math.max(0, event.getScreenY() - offset[1]));
			}
		});
	}
}
