/*
 * Sizes each window 1200x900 with a menu bar whose Chip menu holds one action per chip name listed
 * when the bar is filled; each action calls DeviceManager.setCurrentDevice.
 */
package com.soyatec.huawei.platform.internal;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/**
 * Stand-in for the host platform's workbench: one window opened on the HiCmd perspective, with a
 * "Chip" menu that switches the current chip.
 */
public class PlatformWorkbenchAdvisor extends WorkbenchAdvisor {
	public static final String INITIAL_PERSPECTIVE = "com.selnelor.hicmd.perspectives.HiCmdPerspective";

	public String getInitialWindowPerspectiveId() {
		return INITIAL_PERSPECTIVE;
	}

	public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		return new WorkbenchWindowAdvisor(configurer) {
			public void preWindowOpen() {
				getWindowConfigurer().setInitialSize(new Point(1200, 900));
				getWindowConfigurer().setTitle("Host Platform");
				getWindowConfigurer().setShowMenuBar(true);
			}

			public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer actionBarConfigurer) {
				return new ActionBarAdvisor(actionBarConfigurer) {
					protected void fillMenuBar(IMenuManager menuBar) {
						MenuManager chipMenu = new MenuManager("Chip");
						for (final String name : DeviceManager.INSTANCE.getChipNames()) {
							chipMenu.add(new Action(name) {
								public void run() {
									DeviceManager.INSTANCE.setCurrentDevice(name);
								}
							});
						}
						menuBar.add(chipMenu);
					}
				};
			}
		};
	}
}
