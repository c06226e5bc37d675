package org.soyatec.connector.api.ui.config.i2c;

import org.soyatec.connector.api.i2c.II2cSettings;

/**
 * Stand-in for the connector library's editable I2C settings.
 */
public class I2cSetting implements II2cSettings {
	private String host;
	private int port;

	public I2cSetting(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public void update(II2cSettings settings) {
		host = settings.getHost();
		port = settings.getPort();
	}
}
