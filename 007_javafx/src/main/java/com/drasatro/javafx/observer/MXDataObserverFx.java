/*
 * Callback that receives the list of data items that changed.
 */
package com.drasatro.javafx.observer;

import java.util.List;

/**
 * 数据变化观察者，在JavaFX线程里收到变化的数据
 */
@FunctionalInterface
public interface MXDataObserverFx<E> {
	void onDataChanged(List<E> datas);
}
