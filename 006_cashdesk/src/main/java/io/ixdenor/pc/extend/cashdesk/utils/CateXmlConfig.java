/*
 * Gives named access to the three XML config stores (launcher, app_config, user_config) by
 * forwarding a fixed key to MXXmlConfig.getXmlConfig.
 */
package io.ixdenor.pc.extend.cashdesk.utils;

import com.drasatro.javafx.config.MXXmlConfig;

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
}
