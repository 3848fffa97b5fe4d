/*
 * Base for FXML controllers, with a static registry so other code can fetch a live controller, as
 * DownloadController does for LauncherController. Each constructor registers the instance under
 * its class name, and optionally under a given name, so a newer instance of the same class
 * replaces the older entry. initialize, called by FXMLLoader, stores the location and bundle, then
 * runs onCreate and then onControl; onComplete and onShow drive the other hooks.
 */
package com.drasatro.launcher.controller;

import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.ResourceBundle;

import javafx.fxml.Initializable;

public abstract class MixunController implements Initializable {

	private static final HashMap<String, MixunController> controllerMap = new HashMap<>();

	protected URL location;
	private ResourceBundle resources;
	private String fxmlName;
	private String name;
	private boolean first = true;

	public MixunController() {
		controllerMap.put(getClass().getName(), this);
	}

	public MixunController(String name) {
		this();
		controllerMap.put(name, this);
	}

	public String getFxmlName() {
		return fxmlName;
	}

	public void setFxmlName(String fxmlName) {
		this.fxmlName = fxmlName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@SuppressWarnings("unchecked")
	public static final <E extends MixunController> E getController(String name) {
		// Returns null for an unknown name; a stored controller of another type fails with
		// ClassCastException where the result is assigned.
		return (E) controllerMap.get(name);
	}

	@SuppressWarnings("unchecked")
	public static final <E extends MixunController> E getController(Class<E> controllerClass) {
		return (E) controllerMap.get(controllerClass.getName());
	}

	public boolean isFirst() {
		return first;
	}

	public void setFirst(boolean first) {
		this.first = first;
	}

	@Override
	public void initialize(URL location, ResourceBundle resources) {
		this.location = location;
		this.resources = resources;
		onCreate();
		onControl();
	}

	public String getString(String key) {
		// resources is set only in initialize, so the bundle accessors throw NullPointerException
		// if called before it.
		return resources.getString(key);
	}

	public String[] getStringArray(String key) {
		return resources.getStringArray(key);
	}

	public String getBaseBundleName() {
		return resources.getBaseBundleName();
	}

	public Locale getLocale() {
		return resources.getLocale();
	}

	/**
	 * onStartRepeat runs on both paths: onComplete calls onStart before it, onShow calls onRepeat
	 * after it.
	 */
	public final void onComplete() {
		onStart();
		onStartRepeat();
	}

	public void onShow() {
		onStartRepeat();
		onRepeat();
	}

	/**
	 * 控制事件处理
	 */
	public void onKeyPressed(String keyCode) {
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
	 * onComplete时调用
	 */
	protected void onStart() {
	}
	
	/**
	 * onComplete和onShow时调用
	 */
	protected void onStartRepeat() {
	}

	/**
	 * onShow时调用
	 */
	protected void onRepeat() {
	}
}
