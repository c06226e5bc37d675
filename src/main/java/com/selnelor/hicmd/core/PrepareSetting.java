/*
 * Carries a device setting that holds only a name; checkInfo and create both return the OK status
 * for any input, and create does not touch the given file.
 */
package com.selnelor.hicmd.core;

import com.selnelor.hicmd.interfaces.IDeviceSetting;

import java.io.File;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * The device setting the view starts with.
 */
public class PrepareSetting implements IDeviceSetting {
	private String name;

	public PrepareSetting(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public IStatus checkInfo() {
		return Status.OK_STATUS;
	}

	@Override
	public IStatus create(File file) {
		return Status.OK_STATUS;
	}
}
