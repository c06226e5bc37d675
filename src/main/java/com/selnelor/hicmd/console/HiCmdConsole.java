/*
 * Extends the Eclipse message console with four colored output streams, kept in a map by kind and
 * created on first request. Construction runs initConsole, which calls all four getters so each
 * stream exists and has its color queued before any write. Every getter reapplies its color
 * through updateColor, which swaps the SWT Color on the UI thread and disposes the old one.
 */
package com.selnelor.hicmd.console;

import java.util.HashMap;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;

public class HiCmdConsole extends MessageConsole {
	/**
	 * Fixed colors per stream: black for default, red for received, magenta for warning and blue
	 * for info; the matching getter reapplies each one on every call.
	 */
	static RGB RGB_DEFAULT = new RGB(0, 0, 0);
	static RGB RGB_RECEIVED = new RGB(255, 0, 0);
	static RGB RGB_WARNING = new RGB(255, 0, 255);
	static RGB RGB_INFO = new RGB(0, 0, 255);

	/**
	 * Map keys for the four streams; each getter reads and writes only its own key.
	 */
	private static String DEFAULT = "DEFAULT";
	private static String RECEIVED = "RECEIVED";
	private static String INFO = "INFO";
	private static String WARNING = "WARNING";

	/**
	 * The constructor
	 * @param name
	 * @param imageDescriptor
	 */
	public HiCmdConsole(String name, ImageDescriptor imageDescriptor) {
		super(name, imageDescriptor);
		// The streams map already exists here, because field initializers run right after super
		// returns, so initConsole can fill it.
		initConsole();
		// Once the text passes 500000 characters, the console is trimmed back to 400000.
		setWaterMarks(400000, 500000);
	}

	/**
	 * The constructor
	 * @param name
	 */
	public HiCmdConsole(String name) {
		this(name, null);
	}

	/**
	 * The constructor
	 */
	public HiCmdConsole(){
		this("HiCmd", null);
	}

    /**
     * MessageConsoleStreams by kind
     */
    private HashMap<String, MessageConsoleStream> streams = new HashMap<String, MessageConsoleStream>();

    /**
     * initiate console
     */
    void initConsole() {
    	updateColor(this.getDefaultStream(),RGB_DEFAULT);
    	updateColor(this.getReceivedStream(),RGB_RECEIVED);
    	updateColor(this.getInfoStream(),RGB_INFO);
    	updateColor(this.getWarningStream(),RGB_WARNING);


    }

    public MessageConsoleStream getDefaultStream() {
		MessageConsoleStream stream = streams.get(DEFAULT);
		if (stream == null ) {
			stream = new MessageConsoleStream(this);
			streams.put(DEFAULT, stream);
    	}
		updateColor(stream, RGB_DEFAULT);
		return stream;
    }

    public MessageConsoleStream getReceivedStream() {
		MessageConsoleStream stream = streams.get(RECEIVED);
		if ( stream == null) {
			stream = new MessageConsoleStream(this);
			streams.put(RECEIVED, stream);
    	}
		updateColor(stream, RGB_RECEIVED);
		return stream;
    }

    public MessageConsoleStream getWarningStream() {
		MessageConsoleStream stream = streams.get(WARNING);
		if ( stream == null) {
			stream = new MessageConsoleStream(this);
			streams.put(WARNING, stream);
    	}
		updateColor(stream, RGB_WARNING);
		return stream;
    }

    public MessageConsoleStream getInfoStream() {
		MessageConsoleStream stream = streams.get(INFO);
		// Only this getter also replaces a closed stream, putting the new one into the map under
		// INFO.
		if ( stream == null || stream.isClosed()) {
			stream = new MessageConsoleStream(this);
			streams.put(INFO, stream);
    	}
		updateColor(stream, RGB_INFO);
		return stream;
    }

	/**
	 * Applies the color on the UI thread. Nothing is queued when the RGB already matches, so
	 * repeated getter calls make no new Color. Of the updates queued while the stream holds the
	 * same Color, only the first makes a new one.
	 */
	private static void updateColor(final MessageConsoleStream stream,
			final RGB color) {
		if (stream == null || color == null) {
			return;
		}
		final Color current = stream.getColor();
		if (current == null || !color.equals(current.getRGB())) {
			Display.getDefault().asyncExec(new Runnable() {

						public void run() {
							// Compares by identity with the Color captured when the task was
							// queued; if another task has already swapped it, this task stops.
							if (stream.getColor() != current) {
								return;
							}
							stream.setColor(new Color(null, color));

							// The old Color is disposed only after the stream holds the new one;
							// on a first call current is null and nothing is disposed.
							if (current != null) {
								current.dispose();
							}
						}

					});
		}
	}
}
