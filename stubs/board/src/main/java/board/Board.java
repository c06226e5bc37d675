package board;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the board (a device). It listens on a localhost TCP port and answers as the
 * board's shell does:
 * <ul>
 * <li>a text line is echoed, followed by the reply lines the replies file gives for it,
 * "[EOT](OK)" (unless a reply line starts with "[EOT]") and the prompt "$ ";</li>
 * <li>char 0x13 enters the I2C mode (prompt "i2c$ "), where characters echo and a line of byte
 * values is logged as an I2C write; char 0x11 leaves it;</li>
 * <li>a client whose first line is "I2C" is the I2C adapter: frames 'W', length, bytes are logged
 * and answered by 0; frames 'R', length are answered with the bytes the replies file gives for
 * the last written frame (zeros if none).</li>
 * </ul>
 * The replies file is read again for every command, so edits apply at once; its format is told at
 * its top. Usage: java -jar board.jar [--port 2323] [--replies stubs/board/replies.txt]
 */
public class Board {
	private static final String TOOL = "hicmd";
	private static final String PROMPT = "$ ";
	private static final String I2C_PROMPT = "i2c$ ";

	private final Path repliesFile;

	public Board(Path repliesFile) {
		this.repliesFile = repliesFile;
	}

	public static void main(String[] args) throws IOException {
		int port = 2323;
		String replies = "stubs/board/replies.txt";
		for (int i = 0; i + 1 < args.length; i += 2) {
			if (args[i].equals("--port")) {
				port = Integer.parseInt(args[i + 1]);
			} else if (args[i].equals("--replies")) {
				replies = args[i + 1];
			}
		}
		Board board = new Board(Paths.get(replies));
		try (ServerSocket server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress())) {
			log("board listening on port " + port + ", replies from " + replies);
			while (true) {
				Socket client = server.accept();
				new Thread(() -> board.serve(client)).start();
			}
		}
	}

	private static synchronized void log(String message) {
		System.out.println(message);
		System.out.flush();
	}

	/**
	 * Reply lines for the key, in file order.
	 */
	List<String> replies(String key) {
		List<String> result = new ArrayList<String>();
		try {
			for (String line : Files.readAllLines(repliesFile, StandardCharsets.UTF_8)) {
				int separator = line.indexOf(" = ");
				if (!line.startsWith("#") && separator > 0 && line.substring(0, separator).trim().equals(key)) {
					result.add(line.substring(separator + 3));
				}
			}
		} catch (IOException e) {
			log("cannot read " + repliesFile + ": " + e.getMessage());
		}
		return result;
	}

	void serve(Socket client) {
		log("client connected");
		try (Socket socket = client) {
			InputStream in = socket.getInputStream();
			OutputStream out = socket.getOutputStream();
			StringBuilder line = new StringBuilder();
			List<String> path = new ArrayList<String>();
			boolean i2cMode = false;
			int b;
			while ((b = in.read()) >= 0) {
				if (b == 0xFF) {
					in.read();
					in.read();
				} else if (b == 0x13) {
					i2cMode = true;
					log("enter I2C mode");
					write(out, "\r\n" + I2C_PROMPT);
				} else if (b == 0x11) {
					i2cMode = false;
					log("leave I2C mode");
					write(out, "\r\n" + PROMPT);
				} else if (b == '\n') {
					String text = line.toString();
					line.setLength(0);
					if (text.trim().equals("I2C") && path.isEmpty() && !i2cMode) {
						log("I2C adapter attached");
						serveI2c(in, out);
						return;
					} else if (i2cMode) {
						log("I2C write (serial): " + text);
						write(out, "\r\n" + I2C_PROMPT);
					} else {
						write(out, answer(text, path));
					}
				} else if (b != '\r') {
					line.append((char) b);
					if (i2cMode) {
						write(out, String.valueOf((char) b));
					}
				}
			}
		} catch (IOException e) {
			log("client error: " + e.getMessage());
		}
		log("client disconnected");
	}

	/**
	 * The reply to a text line. Lines after the line "hicmd" make a path ("audio/volume/get"); the
	 * replies are looked up by that path first, then by the line alone.
	 */
	String answer(String echo, List<String> path) {
		String text = echo.trim();
		if (text.equals(TOOL)) {
			path.clear();
		} else {
			path.add(text);
		}
		String key = String.join("/", path);
		log("> " + text + "    [" + key + "]");
		List<String> replies = replies(key);
		if (replies.isEmpty()) {
			replies = replies(text);
		}
		StringBuilder answer = new StringBuilder(echo).append("\r\n");
		boolean ended = false;
		for (String reply : replies) {
			answer.append(reply).append("\r\n");
			ended |= reply.startsWith("[EOT]");
		}
		if (!ended) {
			answer.append("[EOT](OK)\r\n");
		}
		return answer.append(PROMPT).toString();
	}

	private void serveI2c(InputStream in, OutputStream out) throws IOException {
		String lastFrame = "";
		int kind;
		while ((kind = in.read()) >= 0) {
			int length = in.read();
			if (kind == 'W') {
				byte[] frame = in.readNBytes(length);
				lastFrame = hex(frame);
				log("I2C write: " + lastFrame);
				out.write(0);
			} else if (kind == 'R') {
				byte[] data = new byte[length];
				List<String> replies = replies("i2c " + lastFrame);
				if (!replies.isEmpty()) {
					String[] values = replies.get(0).trim().split("\\s+");
					for (int i = 0; i < values.length && i < length; i++) {
						data[i] = (byte) Integer.parseInt(values[i], 16);
					}
				}
				log("I2C read: " + hex(data));
				out.write(data);
			}
			out.flush();
		}
		log("I2C adapter detached");
	}

	static String hex(byte[] bytes) {
		StringBuilder text = new StringBuilder();
		for (byte value : bytes) {
			text.append(text.length() > 0 ? " " : "").append(String.format("%02x", value & 0xFF));
		}
		return text.toString();
	}

	private static void write(OutputStream out, String text) throws IOException {
		out.write(text.getBytes(StandardCharsets.ISO_8859_1));
		out.flush();
	}
}
