package com.selnelor.hicmd.interfaces;

/**
 * Callback that receives an IDeviceSetting through deviceChanged.
 */
public interface IDeviceListener {
	void deviceChanged(IDeviceSetting setting);
}
