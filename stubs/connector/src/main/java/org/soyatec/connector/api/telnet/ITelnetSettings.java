package org.soyatec.connector.api.telnet;

/**
 * Stand-in for the connector library's telnet settings.
 */
public interface ITelnetSettings {

	String getHost();

	int getPort();
}
