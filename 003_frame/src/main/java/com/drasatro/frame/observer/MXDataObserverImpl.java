/*
 * Routes updated, added and deleted batches all to one onChange, so one flush may call it up to
 * three times.
 */
package com.drasatro.frame.observer;

import java.util.List;

public abstract class MXDataObserverImpl<E> extends MXDataObserver<E> {
	@Override
	protected void dataUpdate(List<E> tableDatas) {
		onChange(tableDatas);
	}

	@Override
	protected void dataAdd(List<E> tableDatas) {
		onChange(tableDatas);
	}

	@Override
	protected void dataDelete(List<E> tableDatas) {
		onChange(tableDatas);
	}

	protected abstract void onChange(List<E> tableDatas);
}
