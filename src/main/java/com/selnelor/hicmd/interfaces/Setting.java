package com.selnelor.hicmd.interfaces;

import java.io.File;

import org.eclipse.core.runtime.IStatus;

/**
 * Setting Interface
 */
public interface Setting {

	/**
	 * <Checking> Checking the setting is valid.
	 * 
	 * @return Return the any error message in Status type.
	 */
	public IStatus checkInfo();
	
	/**
	 * Create setting, not the real setting.
	 * 
	 * @return Return the status in Status type
	 */
	public IStatus create(File file);
	
}
