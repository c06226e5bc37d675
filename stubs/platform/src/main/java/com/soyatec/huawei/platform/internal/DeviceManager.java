package com.soyatec.huawei.platform.internal;

import com.soyatec.huawei.platform.api.IDeviceChangedListener;
import com.soyatec.huawei.platform.api.IDeviceManager;
import com.soyatec.huawei.platform.api.chips.Chip;
import com.soyatec.huawei.platform.api.chips.Tool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the host platform's device manager. The chip at start comes from the system
 * property hicmd.chip (default Hi3716); its HiCmd tool takes the parameter text of hicmd.toolParam.
 */
public class DeviceManager implements IDeviceManager {
	public static final DeviceManager INSTANCE = new DeviceManager();
	public static final String HICMD_PLUGIN = "com.selnelor.hicmd";

	private final Map<String, Chip> chips = new LinkedHashMap<String, Chip>();
	private final List<IDeviceChangedListener> listeners = new ArrayList<IDeviceChangedListener>();
	private String currentDevice;

	private DeviceManager() {
		currentDevice = System.getProperty("hicmd.chip", "Hi3716");
		addChip(currentDevice, System.getProperty("hicmd.toolParam"));
		addChip("Hi3716", null);
		addChip("Hi3251V100", null);
	}

	private void addChip(String name, String toolParam) {
		if (chips.containsKey(name)) {
			return;
		}
		Chip chip = new Chip();
		chip.setName(name);
		chip.getToolList().add(new Tool(Arrays.asList(HICMD_PLUGIN), toolParam));
		chips.put(name, chip);
	}

	public String getCurrentDevice() {
		return currentDevice;
	}

	public Chip findChipByName(String name) {
		return chips.get(name);
	}

	public void addDeviceChangedListener(IDeviceChangedListener listener) {
		listeners.add(listener);
	}

	public List<String> getChipNames() {
		return new ArrayList<String>(chips.keySet());
	}

	/**
	 * Makes the named chip the current one and tells every listener, as the host does.
	 */
	public void setCurrentDevice(String name) {
		currentDevice = name;
		for (IDeviceChangedListener listener : new ArrayList<IDeviceChangedListener>(listeners)) {
			listener.deviceChanged(chips.get(name));
		}
	}
}
