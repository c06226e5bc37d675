/*
 * A console page participant whose callbacks all do nothing; dispose forwards to deactivated, and
 * getAdapter returns null for every type.
 */
package com.selnelor.hicmd.console;

import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsolePageParticipant;
import org.eclipse.ui.part.IPageBookViewPage;

public class HiCmdConsolePageParticipant implements IConsolePageParticipant {
    public void init(IPageBookViewPage page, IConsole console) {
    }

    public void dispose() {
        deactivated();
    }

    public Object getAdapter(Class adapter) {
        return null;
    }

    public void activated() {
    }

    public void deactivated() {
    }
}
