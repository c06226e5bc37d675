package com.soyatec.huawei.platform.internal;

import com.soyatec.huawei.platform.api.IDeviceManager;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Stand-in for the host platform's bundle: registers the device manager as an OSGi service.
 */
public class Activator implements BundleActivator {

	public void start(BundleContext context) throws Exception {
		context.registerService(IDeviceManager.class, DeviceManager.INSTANCE, null);
	}

	public void stop(BundleContext context) throws Exception {
	}
}
