package org.soyatec.connector.manager.telnet;

import java.io.IOException;

import org.soyatec.connector.api.IConnection;
import org.soyatec.connector.api.telnet.TelnetConnection;
import org.soyatec.connector.api.ui.config.telnet.TelnetSettings;
import org.soyatec.connector.manager.IConnectorSetting;

/**
 * Stand-in for the connector library's telnet connector: host (localhost) and port (system
 * property hicmd.boardPort).
 */
public class TelnetConnectorSetting implements IConnectorSetting {
	private final TelnetSettings telnetSetting = new TelnetSettings("localhost",
			Integer.getInteger("hicmd.boardPort", 2323));

	public TelnetSettings getTelnetSetting() {
		return telnetSetting;
	}

	public String getName() {
		return "Telnet";
	}

	public String[] getLabels() {
		return new String[] { "Host", "Port" };
	}

	public String[] getValues() {
		return new String[] { telnetSetting.getHost(), String.valueOf(telnetSetting.getPort()) };
	}

	public void setValues(String[] values) {
		telnetSetting.update(new TelnetSettings(values[0].trim(), Integer.parseInt(values[1].trim())));
	}

	public IConnection<?> connect() throws IOException {
		return new TelnetConnection(new TelnetSettings(telnetSetting.getHost(), telnetSetting.getPort()));
	}
}
