package com.selnelor.hicmd.model;

/**
 * Holds two command-name constants, set and get, in this order.
 */
public enum I2cCmdName {
	set, get;
}
