// Stand-in for the U8 SDK framework's SDKParams (the host program that loads this plug-in into a
// game): the plug-in's settings by key, as the host read them from developer_config.properties.
package com.u8.sdk;

import java.util.Properties;

public class SDKParams {
	private final Properties values;

	public SDKParams(Properties values) {
		this.values = values;
	}

	public String getString(String key) {
		return values.getProperty(key);
	}

	/** The value as an int; 0 if missing or not a number. */
	public int getInt(String key) {
		try {
			return Integer.parseInt(values.getProperty(key, "").trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public boolean getBoolean(String key) {
		return "true".equalsIgnoreCase(values.getProperty(key));
	}
}
