/*
 * Holds the user-facing texts for dialogs and input checks as static String fields that are filled
 * once, when the class loads: NLS matches each public static String field to the key of the same
 * name in the bundle and assigns that text to it.
 */
package com.selnelor.hicmd;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Dotted base name of the properties bundle; NLS looks up the matching files, preferring a
	 * locale-specific variant when one exists.
	 */
	private static final String BUNDLE_NAME = "com.selnelor.hicmd.messages";
	public static String Message_Information;
	public static String Message_HiCmd;
	public static String Message_Warning;
	public static String Message_Error;
	
	public static String Message_Create_Success;

	/** Add for SecondLevelComposite Class */
	public static String SecondLevelComposite_SendCmdTimeout;
	public static String SecondLevelComposite_PleaseCreateConnect;
	public static String SecondLevelComposite_Dynamic_PleaseCreateConnect;
	// End

	/** Add for ValidityCheck Class */
	public static String ValidityCheck_EnterIntNumbers_Value;
	public static String ValidityCheck_EnterIntNumbers_Range;
	public static String ValidityCheck_EnterIntNumbers_Empty;
	

	public static String ExecuteWriteScript_Connection_is_busy_please_try_later;

	public static String XmlDataHelper_ConfigXML_IsNotExit;

	public static String CmdView_CurrentChip_NoSupport_Connect;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
