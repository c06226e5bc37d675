package org.soyatec.connector.manager;

import org.soyatec.connector.api.IConnection;

/**
 * Stand-in for the connector library's listener of the connection manager.
 */
public interface IManagerChangedListener2 {

	void activeConnectionChanged();

	void connected(IConnection<?> connection);

	void connectionSettingAdded(IConnectorSetting connectionSettings);

	void connectionSettingRemoved(IConnectorSetting connectionSettings);

	void unconnectioned(IConnection<?> connection);

	void unconnectioning(IConnection<?> connection);
}
