/*
 * Resolves resource locations. FXML comes from the classpath under /fxml, while CSS, HTML, images
 * and XML are files in a data folder resolved against the working directory. getDataURL turns that
 * folder into a file URL and appends a relative path, and the other helpers add a subfolder and an
 * extension before calling it.
 */
package com.drasatro.javafx.manager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.MalformedURLException;
import java.net.URL;

import javafx.scene.image.Image;

/**
 * 资源管理：fxml在类路径/fxml/下，其余资源在工作目录的data/下
 */
public class MXResourcesManager {

	private static final String DATA = "data";

	public static URL getFxmlURL(String name) {
		// Returns null when no such resource exists, which MXPaneFactory turns into
		// IllegalArgumentException.
		return MXResourcesManager.class.getResource("/fxml/" + name + ".fxml");
	}

	/**
	 * data/下的资源，relative为空时是data目录本身
	 */
	public static URL getDataURL(String relative) {
		String root = new File(DATA).getAbsoluteFile().toURI().toString();
		// File.toURI adds a trailing slash only when the folder exists as a directory. Adding it
		// here keeps relative paths inside data rather than beside it.
		if (!root.endsWith("/")) {
			root += "/";
		}
		try {
			return new URL(root + relative);
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException(relative, e);
		}
	}

	public static URL getCssURL(String name) {
		return getDataCssURL(name);
	}

	public static URL getDataCssURL(String name) {
		return getDataURL("css/" + name + ".css");
	}

	public static URL getDataHtmlURL(String name) {
		return getDataURL("html/" + name + ".html");
	}

	public static URL getDataImageURL(String file) {
		return getDataURL("image/" + file);
	}

	public static Image getDataImage(String file) {
		return new Image(getDataImageURL(file).toExternalForm());
	}

	public static InputStream getDataImageInputStream(String file) {
		try {
			// A missing image file becomes an UncheckedIOException. The caller must close the
			// returned stream.
			return new FileInputStream(new File(DATA, "image/" + file));
		} catch (FileNotFoundException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static boolean hasDataXmlURL(String name) {
		// Only checks that the file exists; no URL is built.
		return new File(DATA, "xml/" + name + ".xml").exists();
	}
}
