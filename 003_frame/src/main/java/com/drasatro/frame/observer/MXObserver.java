/*
 * Callback that receives an update carrying any number of untyped values.
 */
package com.drasatro.frame.observer;

public interface MXObserver {
	void update(Object... objects);
}
