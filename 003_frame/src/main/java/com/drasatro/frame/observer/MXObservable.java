/*
 * Contract for registering observers and notifying all of them, one by index, or one given.
 */
package com.drasatro.frame.observer;

public interface MXObservable<T extends MXObserver> {
	public void addObserver(T observer);

	public void deleteObserver(T observer);

	public void notifyObservers();

	public void notifyObserver(int index);
	
	public void notifyObserver(T observer);
}
