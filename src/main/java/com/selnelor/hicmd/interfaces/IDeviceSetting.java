package com.selnelor.hicmd.interfaces;

/**
 * @brief <IDeviceSetting> Interface
 */
public interface IDeviceSetting {

	/**
	 * @brief Get Setting name
	 * @return Return the name of the setting
	 */
	String getName();
}
