/*
 * A paged cell manager that stores the selected data items rather than positions, so a selection
 * follows its data across pages and refreshes. Single mode keeps at most one item; in multi mode a
 * click toggles an item. After each change, showStates redraws the shown cells by setting the
 * selected pseudo-class and calling each controller's onSeleted.
 */
package com.drasatro.javafx.cell;

import java.util.ArrayList;
import java.util.List;

import javafx.css.PseudoClass;
import javafx.scene.Node;
import javafx.scene.layout.Pane;

/**
 * 单元格可选中的MXPaneCellManager，单选或多选；选中的单元格视图带:selected伪类。
 * 重新initDatas时保留选中的数据
 */
public class MXSelectedCellManager<T> extends MXPaneCellManager<T> {

	private static final PseudoClass SELECTED = PseudoClass.getPseudoClass("selected");

	public interface OnSelectedListener<T> {
		void onSelected(Node node, T data);
	}

	private final boolean multi;
	private final OnSelectedListener<T> listener;
	/**
	 * Items are compared with equals through contains and remove, so two equal data items share
	 * one selected state.
	 */
	private final List<T> selectedDatas = new ArrayList<>();

	private MXSelectedCellManager(Pane container, String cellFxml, boolean multi, OnSelectedListener<T> listener) {
		super(container, cellFxml);
		this.multi = multi;
		this.listener = listener;
	}

	public static <T> MXSelectedCellManager<T> createInstance(Pane container, String cellFxml) {
		return new MXSelectedCellManager<>(container, cellFxml, false, null);
	}

	public static <T> MXSelectedCellManager<T> createInstance(Pane container, String cellFxml,
			OnSelectedListener<T> listener) {
		return new MXSelectedCellManager<>(container, cellFxml, false, listener);
	}

	public static <T> MXSelectedCellManager<T> createInstanceMulti(Pane container, String cellFxml) {
		return new MXSelectedCellManager<>(container, cellFxml, true, null);
	}

	/**
	 * 选中getDatas()里index位置的数据；单选时取代原来的选中，并通知监听器
	 */
	public void select(int index) {
		// The index counts over all data, not the current page; out-of-range values are ignored
		// without notice.
		if (index < 0 || index >= getDatas().size()) {
			return;
		}
		T data = getDatas().get(index);
		if (!multi) {
			selectedDatas.clear();
		}
		if (!selectedDatas.contains(data)) {
			selectedDatas.add(data);
		}
		showStates();
		if (listener != null) {
			// findNode returns null when the item is not on the current page, so the listener can
			// get a null node.
			listener.onSelected(findNode(index), data);
		}
	}

	public void unSelect(int index) {
		if (index >= 0 && index < getDatas().size()) {
			selectedDatas.remove(getDatas().get(index));
			showStates();
		}
	}

	void click(int index) {
		// Only multi mode unselects on a second click. In single mode, clicking the selected cell
		// selects it again and notifies the listener again.
		if (multi && selectedDatas.contains(getDatas().get(index))) {
			unSelect(index);
		} else {
			select(index);
		}
	}

	public T getSelectedData() {
		return selectedDatas.isEmpty() ? null : selectedDatas.get(0);
	}

	public List<T> getSelectedDatas() {
		return selectedDatas;
	}

	public void clearSelected() {
		selectedDatas.clear();
		showStates();
	}

	/**
	 * 选中或取消当前页的全部数据
	 */
	public void selectPage(boolean select) {
		for (MXPaneCellController<T> cell : getShownCells()) {
			// Removing first keeps each item in the list once, so selecting an already selected
			// page adds no duplicates.
			selectedDatas.remove(cell.getData());
			if (select) {
				selectedDatas.add(cell.getData());
			}
		}
		showStates();
	}

	public void unSelectedPage() {
		selectPage(false);
	}

	@Override
	public void clear() {
		selectedDatas.clear();
		super.clear();
	}

	@Override
	protected void showState(MXPaneCellController<T> cell) {
		boolean selected = selectedDatas.contains(cell.getData());
		cell.getNode().pseudoClassStateChanged(SELECTED, selected);
		((MXSelectedCellController<T>) cell).onSeleted(selected);
	}

	private void showStates() {
		for (MXPaneCellController<T> cell : getShownCells()) {
			showState(cell);
		}
	}

	private Node findNode(int index) {
		for (MXPaneCellController<T> cell : getShownCells()) {
			if (cell.position == index) {
				return cell.getNode();
			}
		}
		return null;
	}
}
