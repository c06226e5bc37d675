package org.soyatec.connector.manager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.soyatec.connector.api.IConnection;
import org.soyatec.connector.manager.i2c.I2cConnectorSetting;
import org.soyatec.connector.manager.serial.SerialConnectorSetting;
import org.soyatec.connector.manager.telnet.TelnetConnectorSetting;

/**
 * Stand-in for the connector library's connection manager: one connector per kind, the settings
 * used so far, the one active connection, and the listeners told of its changes.
 */
public class ConnectionManager {
	public static final ConnectionManager INSTANCE = new ConnectionManager();

	private final IConnectorSetting[] connectors = { new SerialConnectorSetting(), new TelnetConnectorSetting(),
			new I2cConnectorSetting() };
	private final List<IConnectorSetting> settings = new ArrayList<IConnectorSetting>();
	private final List<IManagerChangedListener2> listeners = new CopyOnWriteArrayList<IManagerChangedListener2>();
	private volatile IConnection<?> activeConnection;

	public IConnection<?> getActiveConnection() {
		return activeConnection;
	}

	public Collection<IConnectorSetting> getAllConnectionSettings() {
		return settings;
	}

	public IConnectorSetting[] getConnectors() {
		return connectors;
	}

	public void addManagerChangedListener(IManagerChangedListener2 listener) {
		listeners.add(listener);
	}

	public void removeManagerChangedListener(IManagerChangedListener2 listener) {
		listeners.remove(listener);
	}

	/**
	 * Connects with the setting and makes the connection the active one.
	 */
	public IConnection<?> connect(IConnectorSetting setting) throws IOException {
		IConnection<?> connection = setting.connect();
		activeConnection = connection;
		if (!settings.contains(setting)) {
			settings.add(setting);
			fire(l -> l.connectionSettingAdded(setting));
		}
		fire(l -> l.activeConnectionChanged());
		fire(l -> l.connected(connection));
		return connection;
	}

	/**
	 * Called by a connection that was lost or closed.
	 */
	public void connectionLost(IConnection<?> connection) {
		if (activeConnection != connection) {
			return;
		}
		fire(l -> l.unconnectioning(connection));
		activeConnection = null;
		fire(l -> l.activeConnectionChanged());
		fire(l -> l.unconnectioned(connection));
	}

	private void fire(Consumer<IManagerChangedListener2> event) {
		for (IManagerChangedListener2 listener : listeners) {
			try {
				event.accept(listener);
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}
}
