package org.soyatec.connector.api.ui.config.serial;

import org.soyatec.connector.api.serial.ISerialSettings;

/**
 * Stand-in for the connector library's editable serial settings.
 */
public class SerialSettings implements ISerialSettings {
	private String port;
	private int baudRate;

	public SerialSettings(String port, int baudRate) {
		this.port = port;
		this.baudRate = baudRate;
	}

	public String getPort() {
		return port;
	}

	public int getBaudRate() {
		return baudRate;
	}

	public void update(ISerialSettings settings) {
		port = settings.getPort();
		baudRate = settings.getBaudRate();
	}
}
