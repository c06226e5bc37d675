package org.soyatec.connector.api.ui.config.telnet;

import org.soyatec.connector.api.telnet.ITelnetSettings;

/**
 * Stand-in for the connector library's editable telnet settings.
 */
public class TelnetSettings implements ITelnetSettings {
	private String host;
	private int port;

	public TelnetSettings(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public void update(ITelnetSettings settings) {
		host = settings.getHost();
		port = settings.getPort();
	}
}
