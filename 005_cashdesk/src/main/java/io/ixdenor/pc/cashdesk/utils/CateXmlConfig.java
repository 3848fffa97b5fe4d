/*
 * Static shortcuts to the launcher, app, user and OEM XML config sets by name; hasOemConfig lets
 * callers check that the OEM data file exists before reading it.
 */
package io.ixdenor.pc.cashdesk.utils;

import com.drasatro.javafx.config.MXXmlConfig;
import com.drasatro.javafx.manager.MXResourcesManager;

public class CateXmlConfig {
	public static MXXmlConfig getLaunConfig() {
		return MXXmlConfig.getXmlConfig("launcher");
	}
	
	public static MXXmlConfig getAppConfig() {
		return MXXmlConfig.getXmlConfig("app_config");
	}
	
	public static MXXmlConfig getUserConfig() {
		return MXXmlConfig.getXmlConfig("user_config");
	}
	
	public static MXXmlConfig getOemConfig() {
		return MXXmlConfig.getXmlConfig("oem_config");
	}
	
	public static boolean hasOemConfig() {
		return MXResourcesManager.hasDataXmlURL("oem_config");
	}
}
