package com.soyatec.huawei.platform.ui.internal;

import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * Stand-in for the host platform's perspective helper.
 */
public class PerspectiveUtil {

	/**
	 * Closes the perspective with the given id in the active page.
	 */
	public static void closePerpective(String perspectiveId) {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		IPerspectiveDescriptor perspective = PlatformUI.getWorkbench().getPerspectiveRegistry()
				.findPerspectiveWithId(perspectiveId);
		if (page != null && perspective != null) {
			page.closePerspective(perspective, false, false);
		}
	}
}
