package com.soyatec.huawei.platform.api;

import com.soyatec.huawei.platform.api.chips.Chip;

/**
 * Stand-in for the host platform's listener of chip changes.
 */
public interface IDeviceChangedListener {

	void deviceChanged(Chip chip);
}
