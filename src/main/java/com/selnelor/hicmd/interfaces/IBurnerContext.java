package com.selnelor.hicmd.interfaces;

/**
 * Exposes one accessor for the IDeviceSetting that an implementer holds.
 */
public interface IBurnerContext {
	IDeviceSetting getDeviceSetting();
}
