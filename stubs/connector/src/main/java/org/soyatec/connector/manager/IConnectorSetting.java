package org.soyatec.connector.manager;

import java.io.IOException;

import org.soyatec.connector.api.IConnection;

/**
 * Stand-in for the connector library's connector setting: one kind of connection, its two
 * settings fields as the dialog shows them, and how to connect with them.
 */
public interface IConnectorSetting {

	String getName();

	String[] getLabels();

	String[] getValues();

	void setValues(String[] values);

	IConnection<?> connect() throws IOException;
}
