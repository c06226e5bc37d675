/*
 * Hands out one shared HiCmdConsole held in a static field. getDefaultConsole returns that console
 * if it is set, else adopts the first HiCmdConsole already registered, else creates and registers
 * one. In each case it passes the console to displayConsole, which reads the console manager's
 * list of views by reflection and asks each view to show it on the UI thread. A listener added by
 * the constructor and clearConsole both reset the field when the console is removed, so the next
 * request finds or builds another.
 */
package com.selnelor.hicmd.console;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleFactory;
import org.eclipse.ui.console.IConsoleListener;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.internal.console.ConsoleManager;
import org.eclipse.ui.internal.console.ConsoleView;

public class HiCmdConsoleFactory implements IConsoleFactory {
    private IConsoleManager fConsoleManager = null;
    /**
     * Static, so every factory instance and every static caller share one console reference.
     */
    private static HiCmdConsole hiCmdConsole= null;

    public static HiCmdConsole getDefaultConsole() {
		if (hiCmdConsole != null) {
			displayConsole(hiCmdConsole);
			return hiCmdConsole;
		}
    	IConsoleManager consoleManager = ConsolePlugin.getDefault().getConsoleManager();
    	IConsole[] consoles = consoleManager.getConsoles();
    	// The first registered HiCmdConsole wins; any others are left as they are.
    	for (IConsole iConsole : consoles) {
			if ( iConsole instanceof HiCmdConsole)
			{
				hiCmdConsole = (HiCmdConsole)iConsole;
				displayConsole(hiCmdConsole);
				return hiCmdConsole;
			}
		}
		hiCmdConsole = HiCmdConsoleFactory.createAndShowConsole();
		displayConsole(hiCmdConsole);
		return hiCmdConsole;

    }

    /**
     * Displays the given console in every open console view.
     */
    public static void displayConsole(final IConsole console) {
        // The catch below takes every Throwable, including a missing field or a manager of another
        // class, so the method never throws and in that case shows nothing.
        try {
			final IConsoleManager consoleManager = ConsolePlugin.getDefault().getConsoleManager();

			final Class<ConsoleManager> clazz = ConsoleManager.class;
			Field declaredField = clazz.getDeclaredField("fConsoleViews");
			declaredField.setAccessible(true);
			final List<?> consoleViews = (List<?>) declaredField.get(consoleManager);

			for (int i = 0; i < consoleViews.size(); ++i) {
				final Object view = consoleViews.get(i);
	            // Each view gets its own UI-thread task; views that are not ConsoleView instances
	            // are skipped inside it.
	            Display.getDefault().asyncExec(new Runnable() {
	                 public void run() {
	                     if (view instanceof ConsoleView) {
	                    	 ConsoleView consoleView = (ConsoleView)view;
	                         consoleView.display(console);
	                     }
	                 }
	            });
	        }
		} catch (Throwable e) {
		}
    }


    /**
     * The constructor
     */
    public HiCmdConsoleFactory() {
        super();
        fConsoleManager = ConsolePlugin.getDefault().getConsoleManager();
        fConsoleManager.addConsoleListener(new IConsoleListener() {

            public void consolesAdded(IConsole[] consoles) {
            }

            public void consolesRemoved(IConsole[] consoles) {
                for (int i = 0; i < consoles.length; i++) {
                    // Identity check: only the shared console clears the field, so a later
                    // getDefaultConsole finds or builds another.
                    if (consoles[i] == hiCmdConsole ) {
                    	hiCmdConsole  = null;
                    }
                }
            }

        });
    }

    public void openConsole() {
        if ( hiCmdConsole == null) {
        	hiCmdConsole = createAndShowConsole();
        } else {
        	hiCmdConsole.activate();
        }
    }

    public static void clearConsole()
    {
    	final ConsolePlugin consolePlugin = ConsolePlugin.getDefault();
    	if(null == consolePlugin)
    		return;

    	final IConsoleManager consoleManager = consolePlugin.getConsoleManager();
    	if(null == consoleManager)
    		return;

    	final IConsole[] consoles = consoleManager.getConsoles();
    	final List<IConsole> list = new ArrayList<IConsole>();
    	if(null != consoles) {
    		for(final IConsole console : consoles) {
    			if(console instanceof HiCmdConsole) {
    				list.add(console);
    			}
    		}
    		// Removing fires consolesRemoved on each factory listener, which also clears the
    		// field; an empty array is still passed when no HiCmdConsole exists.
    		consoleManager.removeConsoles(list.toArray(new IConsole[list.size()]));
    	}

    	// Cleared here as well, so the reset holds even when no factory listener is registered or
    	// the manager returned no consoles.
    	hiCmdConsole = null;
    }

    public static void showConsole(final IConsole console)
    {
    	if(null == console)
    		return;

       	final IConsoleManager consoleManager = ConsolePlugin.getDefault().getConsoleManager();
    	if(null == consoleManager)
    		return;

    	consoleManager.showConsoleView(console);
    }

    /**
     * Create a console and add it to the console manager
     *
     * @return the new console
     */
    public static HiCmdConsole createAndShowConsole() {
    	// Only registers the console; getDefaultConsole brings it forward afterwards through
    	// displayConsole.
    	HiCmdConsole fConsole = new HiCmdConsole();
    	IConsoleManager consoleManager = ConsolePlugin.getDefault().getConsoleManager();
    	consoleManager.addConsoles( new IConsole[]{fConsole});
        return fConsole;
    }

}
