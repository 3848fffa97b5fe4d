/*
 * Collects data changes per observer and delivers them later in batches. dataUpdated, dataAdded
 * and dataDeleted append one item to the matching pending list of every registered observer. The
 * notify methods then make each observer pass its non-empty lists to its handlers and empty them,
 * in the order update, add, delete. One ReentrantLock serializes registration, buffering and
 * delivery, so handlers run while it is held.
 */
package com.drasatro.frame.observer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class MXDataObservable<E> implements MXObservable<MXDataObserver<E>> {
	private List<MXDataObserver<E>> observers;

	private final ReentrantLock lock;

	public MXDataObservable() {
		observers = new ArrayList<MXDataObserver<E>>();
		lock = new ReentrantLock();
	}

	@Override
	public void addObserver(MXDataObserver<E> observer) {
		lock.lock();
		try {
			// Null and already-registered observers (compared with equals) are ignored, so each
			// observer is held at most once.
			if (observer != null && !observers.contains(observer))
				observers.add(observer);
		} finally {
			lock.unlock();
		}
	}

	@Override
	public void deleteObserver(MXDataObserver<E> observer) {
		lock.lock();
		try {
			if (observer != null && observers.contains(observer))
				observers.remove(observer);
		} finally {
			lock.unlock();
		}
	}

	@Override
	public void notifyObserver(MXDataObserver<E> observer) {
		lock.lock();
		try {
			// Each step is skipped when its buffer is empty, and the observer need not be
			// registered.
			observer.update();
			observer.add();
			observer.delete();
		} finally {
			lock.unlock();
		}
	}

	@Override
	public void notifyObserver(int index) {
		// index must lie between 0 and size() - 1, otherwise get throws IndexOutOfBoundsException.
		notifyObserver(observers.get(index));
	}

	@Override
	public void notifyObservers() {
		lock.lock();
		try {
			for (MXDataObserver<E> observer : observers) {
				observer.update();
				observer.add();
				observer.delete();
			}
		} finally {
			lock.unlock();
		}
	}
	
	public void notifyObservers(List<MXDataObserver<E>> target) {
		lock.lock();
		try {
			for (MXDataObserver<E> observer : target) {
				observer.update();
				observer.add();
				observer.delete();
			}
		} finally {
			lock.unlock();
		}
	}
	
	/**
	 * Only buffers the item: dataAdded(a), dataAdded(b), then notifyObservers gives each observer
	 * one dataAdd call with [a, b].
	 */
	public void dataUpdated(E tableData) {
		lock.lock();
		try {
			for (MXDataObserver<E> observer : observers) {
				observer.dataUpdated(tableData);
			}
		} finally {
			lock.unlock();
		}
	}
	
	public void dataAdded(E tableData){
		lock.lock();
		try {
			for (MXDataObserver<E> observer : observers) {
				observer.dataAdded(tableData);
			}
		} finally {
			lock.unlock();
		}
	}
	
	public void dataDeleted(E tableData){
		lock.lock();
		try {
			for (MXDataObserver<E> observer : observers) {
				observer.dataDeleted(tableData);
			}
		} finally {
			lock.unlock();
		}
	}

	public int size() {
		return observers.size();
	}
}
