/*
 * Tests MXXmlConfig by writing a Properties XML file at the path getXmlConfig("test_config") is
 * expected to read, data/xml relative to the working directory. It reads typed values with
 * defaults, chains setValue calls, saves, and reads the file back with Properties.loadFromXML.
 */
package com.drasatro.javafx.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.junit.Test;

public class MXXmlConfigTest {

	@Test
	public void configReadsWritesAndSavesValues() throws Exception {
		File file = new File("data/xml/test_config.xml");
		// Creates the folder so the write works on a fresh checkout. The file stays after the
		// test.
		file.getParentFile().mkdirs();
		Properties given = new Properties();
		given.setProperty("count", "3");
		given.setProperty("broken", "x");
		try (OutputStream out = new FileOutputStream(file)) {
			given.storeToXML(out, null, "UTF-8");
		}

		MXXmlConfig config = MXXmlConfig.getXmlConfig("test_config");
		assertEquals(3, config.getInt("count", 0));
		// "x" is not a number, so the default 7 comes back.
		assertEquals("an unreadable number gives the default", 7, config.getInt("broken", 7));
		assertFalse(config.getBoolean("on", false));

		config.setValue("count", 4).setValue("on", true).setValue("name", "收银").setValue("broken", null).saveConfig();
		Properties saved = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			saved.loadFromXML(in);
		}
		assertEquals("4", saved.getProperty("count"));
		assertEquals("收银", saved.getProperty("name"));
		assertFalse(saved.containsKey("broken"));
		assertTrue(config.getBoolean("on", false));
	}
}
