package com.soyatec.huawei.platform.api;

import com.soyatec.huawei.platform.api.chips.Chip;

/**
 * Stand-in for the host platform's device manager service: it knows the current chip and tells
 * its listeners when the chip changes.
 */
public interface IDeviceManager {

	String getCurrentDevice();

	Chip findChipByName(String name);

	void addDeviceChangedListener(IDeviceChangedListener listener);
}
