package org.soyatec.connector.api.serial;

import com.fazecast.jSerialComm.SerialPort;

import java.io.IOException;

import org.soyatec.connector.api.StreamConnection;

/**
 * Stand-in for the connector library's serial connection, through jSerialComm.
 */
public class SerialConnection extends StreamConnection<ISerialSettings> {
	private final SerialPort serialPort;

	public SerialConnection(ISerialSettings settings) throws IOException {
		super(settings);
		serialPort = SerialPort.getCommPort(settings.getPort());
		serialPort.setBaudRate(settings.getBaudRate());
		if (!serialPort.openPort()) {
			throw new IOException("Cannot open serial port " + settings.getPort());
		}
		serialPort.setComPortTimeouts(SerialPort.TIMEOUT_READ_SEMI_BLOCKING | SerialPort.TIMEOUT_WRITE_BLOCKING, 0, 0);
		opened(serialPort.getInputStream(), serialPort.getOutputStream());
	}

	protected void closeTransport() {
		serialPort.closePort();
	}
}
