package org.soyatec.connector.manager.i2c;

import java.io.IOException;

import org.soyatec.connector.api.IConnection;
import org.soyatec.connector.api.i2c.I2cConnection;
import org.soyatec.connector.api.ui.config.i2c.I2cSetting;
import org.soyatec.connector.manager.IConnectorSetting;

/**
 * Stand-in for the connector library's I2C connector: the I2C adapter's host (localhost) and port
 * (system property hicmd.boardPort).
 */
public class I2cConnectorSetting implements IConnectorSetting {
	private final I2cSetting i2cSettings = new I2cSetting("localhost", Integer.getInteger("hicmd.boardPort", 2323));

	public I2cSetting getI2cSettings() {
		return i2cSettings;
	}

	public String getName() {
		return "I2C";
	}

	public String[] getLabels() {
		return new String[] { "Adapter host", "Adapter port" };
	}

	public String[] getValues() {
		return new String[] { i2cSettings.getHost(), String.valueOf(i2cSettings.getPort()) };
	}

	public void setValues(String[] values) {
		i2cSettings.update(new I2cSetting(values[0].trim(), Integer.parseInt(values[1].trim())));
	}

	public IConnection<?> connect() throws IOException {
		return new I2cConnection(new I2cSetting(i2cSettings.getHost(), i2cSettings.getPort()));
	}
}
