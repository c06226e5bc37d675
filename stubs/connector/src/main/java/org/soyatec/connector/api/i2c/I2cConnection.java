package org.soyatec.connector.api.i2c;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.Socket;

import org.soyatec.connector.api.StreamConnection;

/**
 * Stand-in for the connector library's I2C connection. The I2C adapter is reached over TCP: after
 * the line "I2C", a write is the frame 'W', length, bytes (answered by one byte, 0 for success),
 * and a read is 'R', length (answered by that many bytes). The reader thread watches the adapter,
 * so that a lost adapter ends the connection, and hands the answers over a pipe.
 */
public class I2cConnection extends StreamConnection<II2cSettings> {
	private final Socket socket;
	private final PipedInputStream answers = new PipedInputStream();

	public I2cConnection(II2cSettings settings) throws IOException {
		super(settings);
		socket = new Socket(settings.getHost(), settings.getPort());
		opened(socket.getInputStream(), socket.getOutputStream());
		write("I2C\n".getBytes());
		addOutputStream(new PipedOutputStream(answers));
		super.setAutoReceive(true);
	}

	/**
	 * The answers to frames are read back by sendI2cCmd only.
	 */
	public void setAutoReceive(boolean autoReceive) {
	}

	public void send(String data) throws IOException {
		throw new IOException("The I2C adapter carries no text");
	}

	public void send(char data) throws IOException {
		throw new IOException("The I2C adapter carries no text");
	}

	public synchronized boolean sendI2cCmd(int sizeToWrite, byte[] in, int sizeToRead, byte[] out) throws IOException {
		try {
			DataInputStream dataInput = new DataInputStream(answers);
			if (sizeToWrite > 0) {
				byte[] frame = new byte[sizeToWrite + 2];
				frame[0] = 'W';
				frame[1] = (byte) sizeToWrite;
				System.arraycopy(in, 0, frame, 2, sizeToWrite);
				write(frame);
				if (dataInput.readUnsignedByte() != 0) {
					return false;
				}
			}
			if (sizeToRead > 0) {
				write(new byte[] { 'R', (byte) sizeToRead });
				dataInput.readFully(out, 0, sizeToRead);
			}
			return true;
		} catch (IOException e) {
			lost();
			throw e;
		}
	}

	protected void closeTransport() throws IOException {
		socket.close();
	}
}
