package org.soyatec.connector.manager.actions;

import org.soyatec.connector.manager.IConnectorSetting;

/**
 * Stand-in for the connector library's connection manager action: remembers the last connector
 * setting used.
 */
public class ConnectionManagerAction {
	private static IConnectorSetting lastConnectorSetting;

	public static IConnectorSetting getLastConnectorSetting() {
		return lastConnectorSetting;
	}

	public static void setLastConnectorSetting(IConnectorSetting setting) {
		lastConnectorSetting = setting;
	}
}
