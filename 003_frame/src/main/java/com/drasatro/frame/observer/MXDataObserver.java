/*
 * Holds three pending lists per observer, for updated, added and deleted items, each guarded by
 * synchronizing on the list itself. The package-private dataX methods append an item, while
 * update, add and delete pass a non-empty list to its abstract handler and then clear it.
 */
package com.drasatro.frame.observer;

import java.util.ArrayList;
import java.util.List;

public abstract class MXDataObserver<E> implements MXObserver {
	private List<E> updateDatas;
	private List<E> addDatas;
	private List<E> deleteDatas;

	public MXDataObserver() {
		updateDatas = new ArrayList<E>();
		addDatas = new ArrayList<E>();
		deleteDatas = new ArrayList<E>();
	}

	@Override
	public final void update(Object... objects) {
		synchronized (updateDatas) {
			if (!updateDatas.isEmpty()) {
				// The handler receives the internal list, which is cleared right after it returns,
				// so it must copy anything it keeps; adds to this list block until it finishes.
				dataUpdate(updateDatas);
				updateDatas.clear();
			}
		}
	}

	final void add() {
		synchronized (addDatas) {
			if (!addDatas.isEmpty()) {
				dataAdd(addDatas);
				addDatas.clear();
			}
		}
	}

	final void delete() {
		synchronized (deleteDatas) {
			if (!deleteDatas.isEmpty()) {
				dataDelete(deleteDatas);
				deleteDatas.clear();
			}
		}
	}

	final void dataUpdated(E tableData) {
		synchronized (updateDatas) {
			updateDatas.add(tableData);
		}
	}

	final void dataAdded(E tableData) {
		synchronized (addDatas) {
			addDatas.add(tableData);
		}
	}

	final void dataDeleted(E tableData) {
		synchronized (deleteDatas) {
			deleteDatas.add(tableData);
		}
	}

	protected abstract void dataUpdate(List<E> tableDatas);
	protected abstract void dataAdd(List<E> tableDatas);
	protected abstract void dataDelete(List<E> tableDatas);

	/**
	 * Discards pending items without calling any handler.
	 */
	public void clearUpdate() {
		synchronized (updateDatas) {
			updateDatas.clear();
		}
	}

	public void clearAdd() {
		synchronized (addDatas) {
			addDatas.clear();
		}
	}

	public void clearDelete() {
		synchronized (deleteDatas) {
			deleteDatas.clear();
		}
	}
	
	public void clear(){
		clearUpdate();
		clearAdd();
		clearDelete();
	}
}
