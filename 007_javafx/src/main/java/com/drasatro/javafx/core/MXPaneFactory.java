/*
 * Builds panes from named FXML resources with the default resource bundle. It has two ways of
 * doing so. In the first, the FXML chooses its own controller, which is stored in the pane's
 * userData. In the second, for fx:root layouts, the caller supplies the root and a controller
 * class, and a fresh instance of that class becomes the controller. Both ways share one loader
 * helper that rejects unknown names, and both wrap IO and reflection failures in unchecked
 * exceptions.
 */
package com.drasatro.javafx.core;

import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.manager.MXResourcesManager;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;

/**
 * 从fxml创建面板
 */
public class MXPaneFactory {

	/**
	 * An unknown name fails here with IllegalArgumentException, before any loader is built.
	 */
	private static FXMLLoader loader(String fxmlName) {
		URL url = MXResourcesManager.getFxmlURL(fxmlName);
		if (url == null) {
			throw new IllegalArgumentException("fxml not found: " + fxmlName);
		}
		return new FXMLLoader(url, MXUtilsResources.getDefaultResourceBundle());
	}

	/**
	 * 根据fxml名称创建面板，控制器（fx:controller）放在面板的userData里；
	 * MXController以fxml名称登记
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Parent> T createPaneByFxmlName(String fxmlName) {
		FXMLLoader fxmlLoader = loader(fxmlName);
		try {
			Parent pane = fxmlLoader.load();
			Object ctrl = fxmlLoader.getController();
			if (ctrl instanceof MXController) {
				((MXController) ctrl).setName(fxmlName);
			}
			// MXPaneManager later casts userData back to MXController, so the controller must be
			// stored here. It is null when the FXML declares no fx:controller.
			pane.setUserData(ctrl);
			return (T) pane;
		} catch (IOException e) {
			throw new UncheckedIOException(fxmlName, e);
		}
	}

	/**
	 * fx:root方式的自定义面板：root作为根，新建的controllerClass实例作为控制器
	 */
	public static <T> T createCustomPane(String fxmlName, Parent root, Class<T> controllerClass) {
		FXMLLoader fxmlLoader = loader(fxmlName);
		try {
			// The class needs an accessible no-argument constructor; otherwise the reflection
			// failure becomes an IllegalArgumentException naming the class. Root and controller
			// must be set before load().
			T controller = controllerClass.getDeclaredConstructor().newInstance();
			fxmlLoader.setRoot(root);
			fxmlLoader.setController(controller);
			fxmlLoader.load();
			return controller;
		} catch (IOException e) {
			throw new UncheckedIOException(fxmlName, e);
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException(controllerClass.getName(), e);
		}
	}
}
