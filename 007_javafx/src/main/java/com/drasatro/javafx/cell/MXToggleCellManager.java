/*
 * A paged cell manager whose cells are ToggleButtons built by reflection from a controller class,
 * with no fxml. It keeps the selected data items itself and pushes them back onto the buttons in
 * showState. The updating flag marks those pushes, so onToggle ignores the listener calls they
 * cause. choose is the one path that selects, used both by user toggles and by selectPosition.
 */
package com.drasatro.javafx.cell;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.ToggleButton;
import javafx.scene.layout.Pane;

/**
 * 单元格是ToggleButton的MXPaneCellManager。单选时选中一个取代原来的，已选中的点击不会取消；
 * 多选时各自切换。initDatas和clear清除选中
 */
public class MXToggleCellManager<T> extends MXPaneCellManager<T> {

	public interface ChooseListener<T> {
		void onChoose(T data);
	}

	private final Class<? extends MXToggleCellController<T>> cellClass;
	private final boolean multi;
	private final ChooseListener<T> listener;
	private final List<T> selectedDatas = new ArrayList<>();
	/**
	 * True only while showState sets a button, so onToggle can tell changes made by code from user
	 * clicks.
	 */
	private boolean updating;

	private MXToggleCellManager(Pane container, Class<? extends MXToggleCellController<T>> cellClass, boolean multi,
			ChooseListener<T> listener) {
		super(container, null);
		this.cellClass = cellClass;
		this.multi = multi;
		this.listener = listener;
	}

	public static <T> MXToggleCellManager<T> createInstanceSingleM(Pane container,
			Class<? extends MXToggleCellController<T>> cellClass) {
		return new MXToggleCellManager<>(container, cellClass, false, null);
	}

	public static <T> MXToggleCellManager<T> createInstanceSingleM(Pane container,
			Class<? extends MXToggleCellController<T>> cellClass, ChooseListener<T> listener) {
		return new MXToggleCellManager<>(container, cellClass, false, listener);
	}

	public static <T> MXToggleCellManager<T> createInstanceMulti(Pane container,
			Class<? extends MXToggleCellController<T>> cellClass) {
		return new MXToggleCellManager<>(container, cellClass, true, null);
	}

	@Override
	protected MXPaneCellController<T> createCell() {
		try {
			// cellClass needs an accessible no-argument constructor; any reflection failure is
			// rethrown as IllegalArgumentException.
			MXToggleCellController<T> cell = cellClass.getDeclaredConstructor().newInstance();
			cell.init(this, new ToggleButton());
			return cell;
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException(cellClass.getName(), e);
		}
	}

	@Override
	public void initDatas(List<T> datas, Object... objects) {
		selectedDatas.clear();
		super.initDatas(datas, objects);
	}

	@Override
	public void clear() {
		selectedDatas.clear();
		super.clear();
	}

	/**
	 * 选中getDatas()里index位置的数据
	 */
	public void selectPosition(int index) {
		if (index >= 0 && index < getDatas().size()) {
			choose(getDatas().get(index));
		}
	}

	public T getSelectedData() {
		return selectedDatas.isEmpty() ? null : selectedDatas.get(0);
	}

	public List<T> getSelectedDatas() {
		return selectedDatas;
	}

	void onToggle(MXToggleCellController<T> cell, boolean selected) {
		// Null data means the cell has been cleared and is not bound to an item.
		if (updating || cell.getData() == null) {
			return;
		}
		if (selected) {
			choose(cell.getData());
		} else if (multi) {
			selectedDatas.remove(cell.getData());
		} else {
			// In single mode the user cannot untoggle the chosen button, because showStates turns
			// it back on from selectedDatas.
			showStates();
		}
	}

	private void choose(T data) {
		if (!multi) {
			selectedDatas.clear();
		}
		if (!selectedDatas.contains(data)) {
			selectedDatas.add(data);
		}
		showStates();
		if (listener != null) {
			listener.onChoose(data);
		}
	}

	@Override
	protected void showState(MXPaneCellController<T> cell) {
		updating = true;
		((MXToggleCellController<T>) cell).getView().setSelected(selectedDatas.contains(cell.getData()));
		updating = false;
	}

	private void showStates() {
		for (MXPaneCellController<T> cell : getShownCells()) {
			showState(cell);
		}
	}
}
