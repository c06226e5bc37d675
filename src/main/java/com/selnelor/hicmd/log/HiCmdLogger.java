/*
 * Static helpers that write text to the shared console. Each call gets the console through
 * getDefaultConsole, which finds or creates it and displays it, then writes the bytes to the
 * received, info or warning stream. The ln variants append a newline, and write failures are
 * printed rather than thrown.
 */
package com.selnelor.hicmd.log;

import com.selnelor.hicmd.console.HiCmdConsoleFactory;

import java.io.IOException;

public class HiCmdLogger {

	protected static final String NEW_LINE = "\n";

	protected static final String SEND_COMMAND = "Send command";

	public static void sendCommandLog(String cmdString){
		// For example, sendCommandLog("ver") writes "\nSend command:\tver\n" to the info stream.
		HiCmdLogger.infoln(new StringBuilder(NEW_LINE)
				.append(SEND_COMMAND)
				.append(":\t")
				.append(cmdString)
				.toString()
				);
	}

	public static void commandReturnLog(String returnString)
	{
		HiCmdLogger.received(returnString);
	}

	public static void received(String mess)
	{
		try {
			// getBytes uses the platform default charset; a null message throws
			// NullPointerException here, while the ln variants turn null into the text null.
			HiCmdConsoleFactory.getDefaultConsole().getReceivedStream().write(mess.getBytes());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void receivedln(String mess)
	{
		try {
			HiCmdConsoleFactory.getDefaultConsole().getReceivedStream().write(new StringBuilder(String.valueOf(mess)).append(HiCmdLogger.NEW_LINE).toString().getBytes());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void info(String mess)
	{
		try {
			HiCmdConsoleFactory.getDefaultConsole().getInfoStream().write(mess.getBytes());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void infoln(String mess)
	{
		try {
			HiCmdConsoleFactory.getDefaultConsole().getInfoStream().write(new StringBuilder(String.valueOf(mess)).append(HiCmdLogger.NEW_LINE).toString().getBytes());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	public static void warning(String mess)
	{
		try {
			HiCmdConsoleFactory.getDefaultConsole().getWarningStream().write(mess.getBytes());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void warningln(String mess)
	{
		try {
			HiCmdConsoleFactory.getDefaultConsole().getWarningStream().write(new StringBuilder(String.valueOf(mess)).append(HiCmdLogger.NEW_LINE).toString().getBytes());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


}
