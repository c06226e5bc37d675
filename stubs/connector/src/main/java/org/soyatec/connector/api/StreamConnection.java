package org.soyatec.connector.api;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.soyatec.connector.manager.ConnectionManager;

/**
 * Stand-in part of the connector library: a connection over a pair of byte streams. A reader
 * thread, started by auto-receive, hands what arrives to the added output streams; a failed read
 * or write ends the connection and tells the connection manager.
 */
public abstract class StreamConnection<S> implements IConnection<S> {
	private final S settings;
	private final List<OutputStream> outputStreams = new CopyOnWriteArrayList<OutputStream>();
	private InputStream input;
	private OutputStream output;
	private volatile boolean connected;
	private volatile boolean autoReceive;
	private Thread reader;

	protected StreamConnection(S settings) {
		this.settings = settings;
	}

	protected void opened(InputStream input, OutputStream output) {
		this.input = input;
		this.output = output;
		connected = true;
	}

	protected abstract void closeTransport() throws IOException;

	public boolean isConnected() {
		return connected;
	}

	public S getSettings() {
		return settings;
	}

	public void addOutputStream(OutputStream outputStream) {
		if (!outputStreams.contains(outputStream)) {
			outputStreams.add(outputStream);
		}
	}

	public synchronized void setAutoReceive(boolean autoReceive) {
		this.autoReceive = autoReceive;
		if (autoReceive && reader == null && connected) {
			reader = new Thread(this::receive, "Connection reader");
			reader.setDaemon(true);
			reader.start();
		}
	}

	public void send(String data) throws IOException {
		write(data.getBytes());
	}

	public void send(char data) throws IOException {
		write(new byte[] { (byte) data });
	}

	protected void write(byte[] data) throws IOException {
		try {
			output.write(data);
			output.flush();
		} catch (IOException e) {
			lost();
			throw e;
		}
	}

	private void receive() {
		byte[] buffer = new byte[4096];
		try {
			int count;
			while ((count = input.read(buffer)) >= 0) {
				if (count > 0 && autoReceive) {
					byte[] received = Arrays.copyOf(buffer, count);
					for (OutputStream outputStream : outputStreams) {
						outputStream.write(received);
					}
				}
			}
		} catch (IOException e) {
			// the transport is gone
		}
		lost();
	}

	/**
	 * Closes the transport once and reports the lost connection to the manager.
	 */
	protected void lost() {
		synchronized (this) {
			if (!connected) {
				return;
			}
			connected = false;
		}
		try {
			closeTransport();
		} catch (IOException e) {
			// already closed
		}
		ConnectionManager.INSTANCE.connectionLost(this);
	}
}
