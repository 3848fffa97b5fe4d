/*
 * Key-value settings stored as one Properties XML file per name under data/xml, relative to the
 * working directory, with one cached instance per name. The file is read once, when the instance
 * is made. setValue changes only memory until saveConfig writes the whole set as UTF-8. The typed
 * getters parse the stored string and return the default when it does not parse.
 */
package com.drasatro.javafx.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * data/xml/&lt;name&gt;.xml配置文件（java.util.Properties的XML格式），每个名称一个实例；
 * 文件不存在时为空，saveConfig时创建
 */
public class MXXmlConfig {

	private static final Map<String, MXXmlConfig> configs = new HashMap<>();

	private final File file;
	private final Properties properties = new Properties();

	private MXXmlConfig(String name) {
		file = new File("data/xml", name + ".xml");
		if (file.exists()) {
			try (InputStream in = new FileInputStream(file)) {
				properties.loadFromXML(in);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static synchronized MXXmlConfig getXmlConfig(String name) {
		return configs.computeIfAbsent(name, MXXmlConfig::new);
	}

	public synchronized String getString(String key, String defaultValue) {
		return properties.getProperty(key, defaultValue);
	}

	public int getInt(String key, int defaultValue) {
		try {
			// Example: a stored " 42 " gives 42 after trim, and a stored "abc" gives defaultValue.
			return Integer.parseInt(getString(key, String.valueOf(defaultValue)).trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public float getFloat(String key, float defaultValue) {
		try {
			return Float.parseFloat(getString(key, String.valueOf(defaultValue)).trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		// Only the text true, in any letter case, gives true. Any other stored text gives false,
		// not the default.
		return Boolean.parseBoolean(getString(key, String.valueOf(defaultValue)).trim());
	}

	/**
	 * 设置值，null删除该项；保存要调用saveConfig
	 */
	public synchronized MXXmlConfig setValue(String key, Object value) {
		if (value == null) {
			properties.remove(key);
		} else {
			properties.setProperty(key, String.valueOf(value));
		}
		return this;
	}

	public synchronized void saveConfig() {
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			properties.storeToXML(out, null, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
