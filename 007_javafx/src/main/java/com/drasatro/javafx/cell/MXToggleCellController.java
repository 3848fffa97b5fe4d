/*
 * Cell controller whose view is a ToggleButton created by MXToggleCellManager. init forwards every
 * change of the button's selected state to the manager's onToggle.
 */
package com.drasatro.javafx.cell;

import javafx.scene.Node;
import javafx.scene.control.ToggleButton;

/**
 * MXToggleCellManager的单元格控制器，视图是管理器建立的ToggleButton（没有fxml）
 */
public abstract class MXToggleCellController<T> extends MXPaneCellController<T> {

	@Override
	protected void init(MXPaneCellManager<T> manager, Node view) {
		super.init(manager, view);
		getView().selectedProperty().addListener(
				(observable, oldValue, newValue) -> ((MXToggleCellManager<T>) manager).onToggle(this, newValue));
	}

	public ToggleButton getView() {
		return (ToggleButton) getNode();
	}
}
