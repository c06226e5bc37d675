package com.selnelor.hicmd.tests;

import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;

/**
 * Drives the workbench from the test thread: everything touching widgets runs on the UI thread.
 */
public class UI {

	public static <T> T sync(Callable<T> callable) {
		Object[] value = new Object[1];
		RuntimeException[] error = new RuntimeException[1];
		Display.getDefault().syncExec(() -> {
			try {
				value[0] = callable.call();
			} catch (Throwable e) {
				error[0] = new RuntimeException(e);
			}
		});
		if (error[0] != null && error[0].getCause() instanceof Error) {
			throw (Error) error[0].getCause();
		} else if (error[0] != null) {
			throw error[0];
		}
		@SuppressWarnings("unchecked")
		T result = (T) value[0];
		return result;
	}

	public static void run(Runnable runnable) {
		sync(() -> {
			runnable.run();
			return null;
		});
	}

	/** Runs on the UI thread without waiting, for actions that open a modal dialog. */
	public static void later(Runnable runnable) {
		Display.getDefault().asyncExec(runnable);
	}

	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			if (sync(() -> condition.getAsBoolean())) {
				return;
			}
			sleep(100);
		}
		fail("timed out waiting for " + what);
	}

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	public static Shell shell(String title) {
		for (Shell shell : Display.getDefault().getShells()) {
			if (!shell.isDisposed() && shell.isVisible() && title.equals(shell.getText())) {
				return shell;
			}
		}
		return null;
	}

	/** Waits for the dialog with the title, returns the texts of its labels and closes it. */
	public static String closeDialog(String title) {
		waitFor("dialog " + title, () -> shell(title) != null);
		return sync(() -> {
			Shell shell = shell(title);
			StringBuilder text = new StringBuilder();
			for (Label label : find(shell, Label.class)) {
				text.append(label.getText()).append(' ');
			}
			shell.close();
			return text.toString();
		});
	}

	public static <T extends Widget> List<T> find(Composite root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Control child : root.getChildren()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Composite) {
				found.addAll(find((Composite) child, type));
			}
		}
		return found;
	}

	public static Button button(Composite root, String text) {
		for (Button button : find(root, Button.class)) {
			if (text.equals(button.getText())) {
				return button;
			}
		}
		return null;
	}

	/** Presses the button later, so that a dialog it opens does not block the test thread. */
	public static void press(Button button) {
		later(() -> button.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event()));
	}
}
