/*
 * Cell controller whose view click, when clickable() allows it, asks the owning
 * MXSelectedCellManager to act on this cell's position. The manager calls onSeleted whenever it
 * redraws the selected state.
 */
package com.drasatro.javafx.cell;

import javafx.scene.Node;
import javafx.scene.input.MouseEvent;

/**
 * 可选中的单元格控制器；点击单元格（clickable()为true时）由管理器选中
 */
public abstract class MXSelectedCellController<T> extends MXPaneCellController<T> {

	@Override
	protected void init(MXPaneCellManager<T> manager, Node view) {
		super.init(manager, view);
		view.addEventHandler(MouseEvent.MOUSE_CLICKED, event -> {
			if (clickable()) {
				getManager().click(position);
			}
		});
	}

	public MXSelectedCellManager<T> getManager() {
		return (MXSelectedCellManager<T>) manager;
	}

	/**
	 * 选中状态变化时调用
	 */
	protected void onSeleted(boolean selected) {
	}

	/**
	 * 点击单元格是否选中
	 */
	public boolean clickable() {
		return true;
	}
}
