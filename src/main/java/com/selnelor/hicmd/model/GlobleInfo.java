package com.selnelor.hicmd.model;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

/**
 * @name: GlobleInfo
 * @description: A Set of global information and operations
 */
public class GlobleInfo {
	
	/**
	 * Commonly used color information
	 */
	public static final Color WHITE					= new Color(null, new RGB(255, 255, 255));
	/**
	 * Named BLUE, but the value is RGB(239, 228, 176). These shared Colors are made when the class
	 * loads, and callers must not dispose them.
	 */
	public static final Color BLUE					= new Color(null, new RGB(0xef, 0xe4, 0xb0));
	public static final Color ECLIPSE_LIGHT_BLUE	= new Color(null, new RGB(0xe8, 0xf2, 0xfe));
	public static final Color ECLIPSE_BLACK			= new Color(null, new RGB(0x00, 0x00, 0x00));
	
}
