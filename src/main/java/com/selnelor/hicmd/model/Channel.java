package com.selnelor.hicmd.model;

/**
 * Enumerates four channel constants: Serial, I2C, Telnet and SerialToI2C.
 */
public enum Channel {
	Serial,I2C, Telnet, SerialToI2C;
}
