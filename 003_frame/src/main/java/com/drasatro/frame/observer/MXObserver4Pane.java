/*
 * Gives MXObserver's update a do-nothing default, so implementers need not supply it.
 */
package com.drasatro.frame.observer;

public interface MXObserver4Pane extends MXObserver {
	@Override
	default void update(Object... objects) {

	}
}
