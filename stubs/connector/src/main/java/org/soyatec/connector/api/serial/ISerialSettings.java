package org.soyatec.connector.api.serial;

/**
 * Stand-in for the connector library's serial settings.
 */
public interface ISerialSettings {

	String getPort();

	int getBaudRate();
}
