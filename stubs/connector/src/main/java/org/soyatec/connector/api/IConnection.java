package org.soyatec.connector.api;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for the connector library's connection: sends text or characters, and while
 * auto-receive is on hands every received byte to each added output stream.
 */
public interface IConnection<S> {

	boolean isConnected();

	void setAutoReceive(boolean autoReceive);

	void send(String data) throws IOException;

	void send(char data) throws IOException;

	void addOutputStream(OutputStream outputStream);

	S getSettings();
}
