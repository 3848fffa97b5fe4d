/*
 * Notifies registered observers only after dataChanged has set the changed flag; notifyObservers
 * clears it, so repeated calls without a new dataChanged do nothing.
 */
package com.drasatro.frame.observer;

import java.util.ArrayList;

public class MXObservableImpl<T extends MXObserver> implements MXObservable<T> {
	private boolean changed = false;
	private ArrayList<T> observers;

	public MXObservableImpl() {
		observers = new ArrayList<T>();
	}

	@Override
	public synchronized void addObserver(T observer) {
		// Null and duplicate observers, compared with equals, are ignored.
		if (observer != null && !observers.contains(observer)) {
			observers.add(observer);
		}
	}

	@Override
	public synchronized void deleteObserver(T observer) {
		if (observer != null && observers.contains(observer)) {
			observers.remove(observer);
		}
	}

	@Override
	public synchronized void notifyObservers() {
		if (changed) {
			for (MXObserver mixunObserver : observers) {
				mixunObserver.update();
			}
			changed = false;
		}
	}

	public synchronized void dataChanged() {
		changed = true;
	}

	@Override
	public void notifyObserver(int index) {
		notifyObserver(observers.get(index));
	}

	@Override
	public void notifyObserver(T observer) {
		// Calls update directly, ignoring the changed flag and whether the observer is registered.
		observer.update();
	}
}
