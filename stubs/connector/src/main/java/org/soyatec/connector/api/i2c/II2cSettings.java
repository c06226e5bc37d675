package org.soyatec.connector.api.i2c;

/**
 * Stand-in for the connector library's I2C settings: where the I2C adapter listens.
 */
public interface II2cSettings {

	String getHost();

	int getPort();
}
