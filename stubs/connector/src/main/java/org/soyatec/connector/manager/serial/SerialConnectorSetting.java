package org.soyatec.connector.manager.serial;

import java.io.IOException;

import org.soyatec.connector.api.IConnection;
import org.soyatec.connector.api.serial.SerialConnection;
import org.soyatec.connector.api.ui.config.serial.SerialSettings;
import org.soyatec.connector.manager.IConnectorSetting;

/**
 * Stand-in for the connector library's serial connector: port (system property hicmd.serialPort)
 * and baud rate.
 */
public class SerialConnectorSetting implements IConnectorSetting {
	private final SerialSettings serialSettings = new SerialSettings(System.getProperty("hicmd.serialPort", ""), 115200);

	public SerialSettings getSerialSettings() {
		return serialSettings;
	}

	public String getName() {
		return "Serial";
	}

	public String[] getLabels() {
		return new String[] { "Port", "Baud rate" };
	}

	public String[] getValues() {
		return new String[] { serialSettings.getPort(), String.valueOf(serialSettings.getBaudRate()) };
	}

	public void setValues(String[] values) {
		serialSettings.update(new SerialSettings(values[0].trim(), Integer.parseInt(values[1].trim())));
	}

	public IConnection<?> connect() throws IOException {
		return new SerialConnection(new SerialSettings(serialSettings.getPort(), serialSettings.getBaudRate()));
	}
}
