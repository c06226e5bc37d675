package com.selnelor.hicmd.tests;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A board of the tests' own on a localhost port: it records what it receives and answers a text
 * line with its echo, after echoPause the reply set for that line, "[EOT](OK)" and a prompt
 * (nothing while silent); after the line "I2C" it records written frames and answers reads with i2cRead.
 */
public class Peer {
	public final BlockingQueue<String> received = new LinkedBlockingQueue<String>();
	public final Map<String, String> replies = new ConcurrentHashMap<String, String>();
	public volatile boolean silent;
	/** Milliseconds between the echo of a line and the rest of its answer. */
	public volatile long echoPause;
	public volatile byte[] i2cRead = new byte[0];
	private final ServerSocket server;
	private volatile Socket client;

	public Peer() throws IOException {
		server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		Thread thread = new Thread(() -> {
			try {
				while (true) {
					client = server.accept();
					serve(client.getInputStream(), client.getOutputStream());
				}
			} catch (IOException e) {
				// closed
			}
		}, "Peer");
		thread.setDaemon(true);
		thread.start();
	}

	public int port() {
		return server.getLocalPort();
	}

	private void serve(InputStream in, OutputStream out) throws IOException {
		StringBuilder line = new StringBuilder();
		int b;
		while ((b = in.read()) >= 0) {
			if (b == 0x13 || b == 0x11) {
				received.add("char " + Integer.toHexString(b));
				out.write((b == 0x13 ? "\r\ni2c$ " : "\r\n$ ").getBytes());
			} else if (b == '\n') {
				String text = line.toString();
				line.setLength(0);
				if (text.equals("I2C")) {
					frames(in, out);
					return;
				}
				received.add(text.trim());
				if (!silent) {
					out.write((text + "\r\n").getBytes());
					out.flush();
					sleep(echoPause);
					out.write((replies.getOrDefault(text.trim(), "") + "[EOT](OK)\r\n$ ").getBytes());
				}
			} else if (b != '\r') {
				line.append((char) b);
			}
			out.flush();
		}
	}

	private void frames(InputStream in, OutputStream out) throws IOException {
		int kind;
		while ((kind = in.read()) >= 0) {
			int length = in.read();
			if (kind == 'W') {
				byte[] data = in.readNBytes(length);
				StringBuilder hex = new StringBuilder("W");
				for (byte value : data) {
					hex.append(String.format(" %02x", value & 0xFF));
				}
				received.add(hex.toString());
				out.write(0);
			} else {
				out.write(java.util.Arrays.copyOf(i2cRead, length));
			}
			out.flush();
		}
	}

	private static void sleep(long millis) throws IOException {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
	}

	/** The next line received, or null after five seconds. */
	public String next() throws InterruptedException {
		return received.poll(5, java.util.concurrent.TimeUnit.SECONDS);
	}

	public void close() throws IOException {
		server.close();
		if (client != null) {
			client.close();
		}
	}
}
