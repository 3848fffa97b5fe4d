/*
 * Holds static version and package fields, which stay empty or zero until set, and reads the
 * primary screen's size.
 */
package com.drasatro.javafx.config;

import javafx.stage.Screen;

/**
 * 应用信息和屏幕尺寸
 */
public class MXAppConfig {

	public static String VERSION_NAME = "";
	public static int VERSION_CODE;
	public static String PACKAGE_NAME = "";

	public static double getScreenWidth() {
		return Screen.getPrimary().getBounds().getWidth();
	}

	public static double getScreenHeight() {
		return Screen.getPrimary().getBounds().getHeight();
	}
}
