package com.selnelor.hicmd.utility;

import org.eclipse.core.runtime.Platform;

public class HiToolUtils {

	/**
	 * get HiTool install path from the platform install location
	 * 
	 * @return the install path
	 */
	public static String getInstallPath() {

		String path = Platform.getInstallLocation().getURL().getPath();

		// A path starting with "//" is kept as is. On Windows and other non-Linux systems the
		// leading '/' is dropped, e.g. "/C:/HiTool/" becomes "C:/HiTool/".
		if (path.startsWith("//")) {
			return path;
		} else if (path.startsWith("/")) {
			String osName = System.getProperties().getProperty("os.name");
			if (osName.toLowerCase().startsWith("windows")) {
				path = path.substring(1); // remove the '/'
			} else if (osName.toLowerCase().startsWith("linux")) {
				return path;
			} else {
				path = path.substring(1); // remove the '/'
			}
		}

		return path;
	}

}
