/*
 * Turns a Consumer into a JavaFX ChangeListener that ignores the observable and the old value and
 * passes on only the new value.
 */
package com.drasatro.javafx.listener;

import java.util.function.Consumer;

import javafx.beans.value.ChangeListener;

/**
 * 只关心新值的ChangeListener
 */
public class MXChangeListener {

	public static <T> ChangeListener<T> newInstance(Consumer<T> onNewValue) {
		return (observable, oldValue, newValue) -> onNewValue.accept(newValue);
	}
}
