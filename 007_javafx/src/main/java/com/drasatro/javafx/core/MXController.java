/*
 * Base class for FXML controllers. Each instance registers itself in a static map under its class
 * name, and under its panel name after setName, so other code can find it with getController.
 * FXMLLoader's initialize runs onCreate, then onControl. A view manager calls onAttach on each
 * display and onDetach on removal, and a controller that does not cache is released. release
 * unregisters the data observers added through addObservable and removes every map entry that
 * points at this instance.
 */
package com.drasatro.javafx.core;

import com.drasatro.frame.observer.MXDataObservable;
import com.drasatro.frame.observer.MXDataObserver;
import com.drasatro.frame.observer.MXDataObserverImpl;
import com.drasatro.javafx.observer.MXDataObserverFx;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.fxml.Initializable;

/**
 * FXML控制器基类，按类名和面板名（fxml名）登记，供getController查找
 */
public abstract class MXController implements Initializable {

	/**
	 * A later instance of the same class or name replaces the earlier entry.
	 */
	private static final Map<String, MXController> controllerMap = new ConcurrentHashMap<>();

	protected URL location;
	protected ResourceBundle resources;
	private String name;
	private boolean first = true;
	/**
	 * Actions that unregister each observer added here; release runs them and then empties the
	 * list.
	 */
	private final List<Runnable> observers = new ArrayList<>();

	public MXController() {
		controllerMap.put(getClass().getName(), this);
	}

	@SuppressWarnings("unchecked")
	public static <T extends MXController> T getController(Class<T> controllerClass) {
		return (T) controllerMap.get(controllerClass.getName());
	}

	@SuppressWarnings("unchecked")
	public static <T extends MXController> T getController(String name) {
		return (T) controllerMap.get(name);
	}

	public static boolean hasController(String name) {
		return controllerMap.containsKey(name);
	}

	public String getName() {
		return name;
	}

	/**
	 * 面板名（fxml名），同时按这个名字登记
	 */
	public void setName(String name) {
		this.name = name;
		controllerMap.put(name, this);
	}

	@Override
	public void initialize(URL location, ResourceBundle resources) {
		this.location = location;
		this.resources = resources;
		onCreate();
		onControl();
	}

	/**
	 * 视图显示时由管理器调用：第一次onStart和onStartRepeat，之后onShow
	 */
	public final void onAttach() {
		// Example: the first display runs onStart, then onStartRepeat. Each later display runs
		// onStartRepeat, then onRepeat, through onShow.
		if (first) {
			first = false;
			onStart();
			onStartRepeat();
		} else {
			onShow();
		}
	}

	/**
	 * 视图移走时由管理器调用：onHide，不缓存的控制器随之释放
	 *
	 * @return 是否缓存
	 */
	public final boolean onDetach() {
		onHide();
		// When saveCached returns true, the controller stays registered and keeps its observers.
		if (saveCached()) {
			return true;
		}
		release();
		return false;
	}

	/**
	 * 释放：注销观察者，并从登记表里移除
	 */
	public void release() {
		for (Runnable remove : observers) {
			remove.run();
		}
		observers.clear();
		// Removes by identity, so the entries under both the class name and the panel name go,
		// while other instances' entries stay.
		controllerMap.values().removeIf(controller -> controller == this);
	}

	/**
	 * 观察数据表，变化的数据在JavaFX线程里交给observer，控制器释放时注销
	 */
	public <E> void addObservable(MXDataObservable<E> observable, MXDataObserverFx<E> observer) {
		addObservable(observable, new MXDataObserverImpl<E>() {
			@Override
			protected void onChange(List<E> tableDatas) {
				// the list is cleared after this call
				observer.onDataChanged(new ArrayList<>(tableDatas));
			}
		});
	}

	/**
	 * 观察数据表，更新、添加、删除的数据在JavaFX线程里交给observer，控制器释放时注销
	 */
	public <E> void addObservable(MXDataObservable<E> observable, MXDataObserver<E> observer) {
		// the observer's own queues are filled and flushed on the FX thread through a private observable
		MXDataObservable<E> relay = new MXDataObservable<>();
		relay.addObserver(observer);
		MXDataObserver<E> bridge = new MXDataObserver<E>() {
			@Override
			protected void dataUpdate(List<E> tableDatas) {
				forward(tableDatas, relay::dataUpdated);
			}

			@Override
			protected void dataAdd(List<E> tableDatas) {
				forward(tableDatas, relay::dataAdded);
			}

			@Override
			protected void dataDelete(List<E> tableDatas) {
				forward(tableDatas, relay::dataDeleted);
			}

			private void forward(List<E> tableDatas, Consumer<E> queue) {
				// Copied on the caller's thread, so the queued lambda reads a list that later
				// changes cannot touch.
				List<E> datas = new ArrayList<>(tableDatas);
				// later on the FX thread: a handler that saves a row goes on with its own state first
				Platform.runLater(() -> {
					datas.forEach(queue);
					// One notify for each forwarded batch, after all its items are queued.
					relay.notifyObservers();
				});
			}
		};
		observable.addObserver(bridge);
		// Keeps a way to unregister bridge so that release can do it.
		observers.add(() -> observable.deleteObserver(bridge));
	}

	/**
	 * 再次显示时调用
	 */
	public void onShow() {
		onStartRepeat();
		onRepeat();
	}

	/**
	 * 刷新界面，默认同再次显示
	 */
	public void refresh() {
		onShow();
	}

	/**
	 * 视图移走或对话框关闭时调用
	 */
	public void onHide() {
	}

	/**
	 * 初始化时调用
	 */
	protected void onCreate() {
	}

	/**
	 * 初始化时在onCreate之后调用
	 */
	protected void onControl() {
	}

	/**
	 * 第一次显示时调用
	 */
	protected void onStart() {
	}

	/**
	 * 每次显示时调用
	 */
	protected void onStartRepeat() {
	}

	/**
	 * 再次显示时在onStartRepeat之后调用
	 */
	protected void onRepeat() {
	}

	/**
	 * 返回false时视图移走后不缓存，下次重新加载
	 */
	protected boolean saveCached() {
		return true;
	}
}
