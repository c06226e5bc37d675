package org.soyatec.connector.api.telnet;

import java.io.IOException;

import org.apache.commons.net.telnet.TelnetClient;
import org.soyatec.connector.api.StreamConnection;

/**
 * Stand-in for the connector library's telnet connection, through the commons-net client.
 */
public class TelnetConnection extends StreamConnection<ITelnetSettings> {
	private final TelnetClient telnetClient = new TelnetClient();

	public TelnetConnection(ITelnetSettings settings) throws IOException {
		super(settings);
		telnetClient.connect(settings.getHost(), settings.getPort());
		opened(telnetClient.getInputStream(), telnetClient.getOutputStream());
	}

	protected void closeTransport() throws IOException {
		telnetClient.disconnect();
	}
}
