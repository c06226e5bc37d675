package com.selnelor.hicmd.interfaces;

/**
 * @brief <IDeviceSetting> Interface
 */
public interface IDeviceSetting extends Setting {

	/**
	 * @brief Get Setting name
	 * @return Return the name of the setting
	 */
	String getName();
}
