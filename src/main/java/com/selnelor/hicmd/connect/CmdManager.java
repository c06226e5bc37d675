/*
 * Sends commands over the active connection, which may be serial, telnet or I2C, cuts the echoed
 * command and end marker out of each reply, logs both sides, and writes the reply values back into
 * SWT parameter controls. A UI action calls handleExecuteCommand or handleDynamicCommand, which
 * gets a Job from createHiCmdExecuteJob or createDynamicJob. The job's run method fires
 * SEND_STARTED, sends through the static synchronized send methods, then updates the widgets with
 * Display.asyncExec or syncExec; its done listener fires SEND_FINISHED. The busy flag set by those
 * events stops a second job from being created while one runs. The static returnString and the two
 * static I2C buffers are shared by every caller.
 */
package com.selnelor.hicmd.connect;

import com.selnelor.hicmd.Messages;
import com.selnelor.hicmd.log.HiCmdLogger;
import com.selnelor.hicmd.model.Channel;
import com.selnelor.hicmd.model.GlobleInfo;
import com.selnelor.hicmd.model.parsedObj.ParamType;
import com.selnelor.hicmd.model.parsedObj.ParsedCmd;
import com.selnelor.hicmd.model.parsedObj.ParsedParam;
import com.selnelor.hicmd.model.xml.XmlData;
import com.selnelor.hicmd.model.xml.XmlParam;
import com.selnelor.hicmd.model.xml.XmlSecondLevel;
import com.selnelor.hicmd.ui.CmdComposite;
import com.selnelor.hicmd.ui.SecondLevelComposite;
import com.selnelor.hicmd.utility.StringUtils;
import com.selnelor.hicmd.utility.XmlDataHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.soyatec.connector.api.IConnection;
import org.soyatec.connector.api.i2c.I2cConnection;
import org.soyatec.connector.api.serial.SerialConnection;
import org.soyatec.connector.manager.ConnectionManager;

/**
 * The singleton INSTANCE holds the busy flag and the listeners, while the sending itself is done
 * by static methods that any class can call directly.
 */
public class CmdManager {

	// linux productRoot path
	public static final String HICMD_PATH = "cd /mnt/HiCmdTest/";

	public static final String HICMD_TOOL = "hicmd";

	public static final String HICMD_BLANK = " ";// hicmd and module, module
													// and filecmd are separated
													// with a blank

	public static final String XML_PARAM = "XmlParam";

	/**
	 * updateUIByReturnStr skips the length of this separator after a return key, so a reply line
	 * "key:value" yields "value".
	 */
	public static final String PROPERTY_CMD_SPLIT = ":";
	/**
	 * Joins the first-level command, the second-level command and the command string in buildCmd.
	 */
	public static final String SEPARATE = "/";

	// Event ids passed to dispatchEvent
	private static final int SEND_STARTED = 0;
	private static final int SEND_FINISHED = 1;

	/**
	 * Either this text or TRUE_INT checks a Button control; any other value unchecks it.
	 */
	private static final String TRUE = "HI_TRUE";
	private static final String TRUE_INT = "1";
	/**
	 * Replies are cut just after the first occurrence of this marker; a reply holding
	 * CMD_ERROR_FLAG is cut the same way and is also shown in an error dialog.
	 */
	public static final String CMD_END_FLAG = "[EOT](OK)";
	public static final String CMD_ERROR_FLAG = "[EOT](ERROR)";
	/**
	 * When the first reply of a serial or telnet batch contains this text, the batch sends its
	 * last entry and then repeats the first one.
	 */
	public static final String M5_CMD_ERROR_FLAG = "Choice Invalid!";

	public static final String DYNAMIC_TOTAL_NUMBER = "total number:";
	/**
	 * Lines of a dynamic reply that start with this prefix list module names separated by ';'.
	 */
	public static final String DYNAMIC_MODULE_NAME = "name:";
	/**
	 * Passed to Job.setUser, so the jobs run as user jobs, which the Eclipse job framework can
	 * show with a progress dialog.
	 */
	private static boolean SHOW_PROGRESS_FOR_ACTIONS = true;
	public static final CmdManager INSTANCE = new CmdManager();

	// in order to incept the filecmd returned value

	private static String returnString = "";
	
	// the cmd length of i2c write params
	public static final int I2C_WRITE_COMMAND_LEN= 7;
	public static final int I2C_READ_COMMAND_LEN= 1;
	/**
	 * Both buffers are static and shared; clearI2cCmdBuffer zeroes them in place, and the setters
	 * swap in the caller's own array, so a later clear zeroes that array.
	 */
	private static byte[] i2cWriteCmd = new byte[I2C_WRITE_COMMAND_LEN];
	private static byte[] i2cWriteCmdBeforeRead = new byte[I2C_WRITE_COMMAND_LEN];
	/**
	 * The tool name is separated from the rest by a blank, and the three parts by "/". For
	 * example, first-level "sys", second-level "info" and cmdString "a=1" give "hicmd
	 * sys/info/a=1".
	 */
	public static String buildCmd(XmlSecondLevel xmlSecondLevel, String cmdString) {
		String firstCmd = xmlSecondLevel.getParentXmlFirstLevel().getCmd();
		String cmd = xmlSecondLevel.getCmd();
		return new StringBuilder().append(HICMD_TOOL)
				.append(HICMD_BLANK)
				.append(firstCmd).append(SEPARATE).append(cmd).append(SEPARATE)
				.append(cmdString).toString();
	}
	

	/**
	 * Zeroes the arrays in place instead of allocating new ones, so anyone holding them from the
	 * getters sees the zeros.
	 */
	public static void clearI2cCmdBuffer(){
		for(int i=0;i<i2cWriteCmd.length;i++){
			i2cWriteCmd[i]=0;
		}
		for(int i=0;i<i2cWriteCmdBeforeRead.length;i++){
			i2cWriteCmdBeforeRead[i] = 0;
		}
	}
	
	/**
	 * Prints each byte as an unsigned decimal followed by a space; adding 256 maps a negative
	 * signed byte into 0..255. For example, {0x10, (byte)0xFF} gives "16 255 ".
	 */
	public static String formatI2cSerialCmd(byte[] cmdBuff){
		StringBuilder resultStr = new StringBuilder();
		int bytevalue = 0;
		for(int i = 0; i < cmdBuff.length; i++){
			bytevalue = cmdBuff[i];
			if(bytevalue < 0){
				bytevalue = bytevalue + 256;
			}
			resultStr.append(bytevalue);
			resultStr.append(" ");
		}
		return resultStr.toString();
	}

	/**
	 *Send the command to the selected connection
	 * @param inputCmd
	 * @param monitor
	 */
	public static synchronized String sendCmd(String inputCmd, IProgressMonitor monitor) {
		// Any active connection that is not a SerialConnection is handled as telnet.
		IConnection<?> connection = ConnectionManager.INSTANCE
				.getActiveConnection();
		if (connection != null) {
			HiCmdLogger.sendCommandLog(inputCmd);
			if (connection instanceof SerialConnection) {
				// The receive buffer is emptied before sending so that the reply holds only this
				// command's output. The serial manager returns the reply, while the telnet manager
				// fills its buffer, which is read afterwards.
				deleteContent(SerialConnectManager.receivedBuffer);
				returnString = SerialConnectManager.executeCommand(inputCmd,
						monitor);

			} else {
				deleteContent(TelnetConnectManager.receivedBuffer);
				TelnetConnectManager.executeCommand(inputCmd, monitor);
				returnString = TelnetConnectManager.receivedBuffer.toString();
			}
		} else {
			// This may run on a job thread, so the notice is queued to the UI thread with
			// asyncExec rather than opened here.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					MessageDialog.openInformation(Display.getDefault()
							.getActiveShell(), Messages.Message_Information,
							Messages.SecondLevelComposite_PleaseCreateConnect);
				}
			});
		}

		// The reply is cut only when the echoed command is found in it. For input "hicmd x/y" and
		// reply "hicmd x/y\r\nval:3\r\n[EOT](OK)\r\n#", the result is "\r\nval:3\r\n[EOT](OK)". If
		// no echo is found, the reply is kept whole.
		if (returnString != null) {
			if (returnString.indexOf(inputCmd) != -1) {
				returnString = returnString
						.substring(returnString.indexOf(inputCmd)
								+ inputCmd.length());
				// lastIndexOf only tests whether the marker is present; the cut uses indexOf, so
				// everything after the first marker is dropped.
				if (returnString.lastIndexOf(CMD_END_FLAG) != -1) {
					returnString = returnString.substring(0,returnString
							.indexOf(CMD_END_FLAG) + CMD_END_FLAG.length());
				}
				// The error text is captured in a final local so the UI-thread runnable can show
				// it. The reply is still returned, so callers carry on with their own handling.
				if (returnString.lastIndexOf(CMD_ERROR_FLAG) != -1) {
					returnString = returnString.substring(0,returnString
							.indexOf(CMD_ERROR_FLAG) + CMD_ERROR_FLAG.length());
					final String errorString = returnString.trim();
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							MessageDialog.openError(Display.getDefault()
									.getActiveShell(), Messages.Message_Error,
									errorString);
						}
					});
				}
			}

			// Only the logged copy is trimmed; the caller gets the reply with its surrounding
			// whitespace.
			HiCmdLogger.commandReturnLog(returnString.trim());

		}

		return returnString;
	}

	/**
	 *Send the command to the selected connection one character at a time
	 * @param inputCmd
	 * @param monitor
	 * @param delayValue
	 */
	public static synchronized String sendCmdInI2cDelay(String inputCmd, IProgressMonitor monitor,
			int delayValue) {
		
		// Sends the trimmed command one character per call, passing delayValue to the manager's
		// delayed send, and then sends "\n". Only the reply to that final newline is returned.
		// Unlike sendCmd, no echo or end-marker trimming is done on it.
		inputCmd = inputCmd.trim();
		IConnection<?> connection = ConnectionManager.INSTANCE
				.getActiveConnection();
		if (connection != null) {
			HiCmdLogger.sendCommandLog(inputCmd);
			// The serial buffer is cleared whatever the connection type; the telnet branch also
			// clears its own buffer.
			deleteContent(SerialConnectManager.receivedBuffer);
			if (connection instanceof SerialConnection) {
				String temp;
				for(int i = 0; i < inputCmd.length(); i++){
					temp = String.valueOf(inputCmd.charAt(i));
					SerialConnectManager.executeCommandInI2cDelay(temp, monitor, delayValue);
					System.out.print(temp);
				}
				// Replies to the per-character sends are discarded; the newline send's result
				// becomes the shared returnString.
				returnString = SerialConnectManager.executeCommandInI2cDelay("\n",monitor, delayValue);
			} else {
				deleteContent(TelnetConnectManager.receivedBuffer);
				String temp;
				for(int i = 0; i < inputCmd.length(); i++){
					temp = String.valueOf(inputCmd.charAt(i));
					TelnetConnectManager.executeCommandInI2cDelay(temp, monitor, delayValue);
				}
				returnString = TelnetConnectManager.executeCommandInI2cDelay("\n",monitor, delayValue);
			}
		} else {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					MessageDialog.openInformation(Display.getDefault()
							.getActiveShell(), Messages.Message_Information,
							Messages.SecondLevelComposite_PleaseCreateConnect);
				}
			});
		}

		if (returnString != null) {
			
			HiCmdLogger.commandReturnLog(returnString);
		}
		return returnString;
	}
	
	/**
	 *Send the command to the selected connection
	 * @param inputCmd
	 * @param monitor
	 */
	public static synchronized String sendCmd(char inputCmd, IProgressMonitor monitor) {
		// Same flow as the String overload, but for a single character. The serial-to-I2C path
		// uses it for entries given as numeric character codes.
		IConnection<?> connection = ConnectionManager.INSTANCE
				.getActiveConnection();
		if (connection != null) {
			HiCmdLogger.sendCommandLog(Character.toString(inputCmd));
			if (connection instanceof SerialConnection) {
				deleteContent(SerialConnectManager.receivedBuffer);
				returnString = SerialConnectManager.executeCommand(inputCmd,
						monitor);

			} else {
				deleteContent(TelnetConnectManager.receivedBuffer);
				TelnetConnectManager.executeCommand(inputCmd, monitor);
				returnString = TelnetConnectManager.receivedBuffer.toString();
			}
		} else {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					MessageDialog.openInformation(Display.getDefault()
							.getActiveShell(), Messages.Message_Information,
							Messages.SecondLevelComposite_PleaseCreateConnect);
				}
			});
		}
		// A null reply is returned at once, before any trimming or logging; the batch loops treat
		// null as a signal to stop.
		if (returnString == null) {
			return null;
		}
		System.out.println(returnString.trim());
		
		// The echo searched for is the single character, so the cut happens at its first
		// occurrence anywhere in the reply. For example, char '5' with reply
		// "5\r\nok\r\n[EOT](OK)" leaves "\r\nok\r\n[EOT](OK)".
		String tempString = Character.toString(inputCmd);
		if (returnString.indexOf(tempString) != -1) {
			returnString = returnString
					.substring(returnString.indexOf(tempString)
							+ tempString.length());
			if (returnString.lastIndexOf(CMD_END_FLAG) != -1) {
				returnString = returnString.substring(0, returnString
						.indexOf(CMD_END_FLAG) + CMD_END_FLAG.length());
			}
			if (returnString.lastIndexOf(CMD_ERROR_FLAG) != -1) {
				returnString = returnString.substring(0, returnString
						.indexOf(CMD_ERROR_FLAG) + CMD_ERROR_FLAG.length());
				final String errorString = returnString.trim();
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						MessageDialog.openError(Display.getDefault()
								.getActiveShell(), Messages.Message_Error,
								errorString);
					}
				});
			}

		}
		HiCmdLogger.commandReturnLog(returnString.trim());
		return returnString;
	}

	/**
	 * Write and/or read raw bytes over the active I2C connection.
	 * 
	 * @param sizetowrite
	 * @param inputbuffer
	 * @param sizetoread
	 * @param outputbuffer
	 */
	public static void sendI2cCmd(int sizetowrite, byte[] inputbuffer,
			int sizetoread, byte[] outputbuffer) {
		// The input bytes are logged before the connection type is checked, but only an
		// I2cConnection actually performs the transfer. The write step passes a null outputbuffer,
		// and the read step passes a new array that the caller decodes afterwards.
		IConnection<?> connection = ConnectionManager.INSTANCE
				.getActiveConnection();
		if (connection != null) {
			
			sendLogInputBuffer(inputbuffer);
			if (connection instanceof I2cConnection) {
				boolean isOk = I2cConnectManager.executeCommand(
						sizetowrite, inputbuffer, sizetoread,
						outputbuffer);
				sendLogOutputBuffer(outputbuffer);
				sendLogCmdEnd(isOk);
			}
		} else {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					MessageDialog.openInformation(Display.getDefault()
							.getActiveShell(), Messages.Message_Information,
							Messages.SecondLevelComposite_PleaseCreateConnect);
				}
			});
		}

	}
	
	/**
	 * Writes a blank info line, then a success or failure line chosen by the result of the I2C
	 * transfer.
	 */
	private static void sendLogCmdEnd(boolean isOk) {
		HiCmdLogger.infoln("");
		if (isOk){
			HiCmdLogger.receivedln("Command execution success.");
		} else{
			HiCmdLogger.receivedln("Failed to perform the command.");
		}
	}

	/**
	 * Output bytes are logged as signed decimals, so 0xFF appears as "-1", unlike the input, which
	 * is logged in hex.
	 */
	private static void sendLogOutputBuffer(byte[] outputbuffer) {
		if (outputbuffer == null) {
			return;
		} else {
			StringBuilder i2cOutPutString = new StringBuilder();
			for (byte b : outputbuffer) {
				i2cOutPutString.append(b + " ");
			}
			HiCmdLogger.commandReturnLog(i2cOutPutString.toString());
		}
	}

	/**
	 * Each byte is made unsigned and written as unpadded lowercase hex. For example, (byte)0xA5 is
	 * -91, which plus 256 is 165 and gives "0xa5 "; 0x05 gives "0x5 ".
	 */
	private static void sendLogInputBuffer(byte[] inputbuffer) {
		if (inputbuffer == null) {
			return;
		} else {
			StringBuilder i2cInputString = new StringBuilder();
			for (int b : inputbuffer) {
				if(b < 0){
					b = b + 256;
				}
				i2cInputString
						.append("0x" + Integer.toHexString(b) + " ");
			}
			HiCmdLogger.sendCommandLog(i2cInputString.toString());
		}
	}

	/**
	 * A null job means the connection is busy or missing, and the create method has already shown
	 * a warning. This extra listener clears busy on the UI thread only for OK results; the job's
	 * own listener clears it in every case.
	 */
	public void handleExecuteCommand(final ParsedCmd parsedCmd) {
		Job sendCmdJob = createHiCmdExecuteJob(parsedCmd);
		if (sendCmdJob == null) {
			return;
		}
		sendCmdJob.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				if (event.getResult().isOK()) {
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							setBusy(false);

						}
					});

				}
			}
		});
		sendCmdJob.schedule();
	}

	/**
	 * Same scheduling pattern as handleExecuteCommand, but for the job that discovers dynamic
	 * modules and adds their tabs.
	 */
	public void handleDynamicCommand(final CTabFolder tabFolder,
			final XmlSecondLevel xmlSecondLevel, final String cmdString) {
		Job sendCmdJob = createDynamicJob(tabFolder, xmlSecondLevel, cmdString);
		if (sendCmdJob == null) {
			return;
		}
		sendCmdJob.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				if (event.getResult().isOK()) {
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							setBusy(false);

						}
					});
				}
			}
		});
		sendCmdJob.schedule();
	}

	/**
	 * Opens dialogs directly with the active shell, so it must be called on the SWT UI thread.
	 */
	public Job createDynamicJob(final CTabFolder tabFolder,
			final XmlSecondLevel xmlSecondLevel, final String cmdString) {
		if (isBusy()) {
			MessageDialog
					.openWarning(
							Display.getDefault().getActiveShell(),
							Messages.Message_Warning,
							Messages.ExecuteWriteScript_Connection_is_busy_please_try_later);
			return null;
		}

		IConnection<?> activeConnection = ConnectionManager.INSTANCE
				.getActiveConnection();
		// The connection must be both present and connected; otherwise the user is told to create
		// one and no job is made.
		if (activeConnection != null && activeConnection.isConnected()) {
			Job sendCmdJob = new Job("Execute Commamd") {

				@Override
				protected IStatus run(IProgressMonitor monitor) {
					dispatchEvent(SEND_STARTED);
					monitor.beginTask("Send Commamd", 3);
					monitor.setTaskName("Send Commamd: " + cmdString);
					try {
						// The reply is parsed into module tabs with syncExec, so the job does not
						// finish until the tabs exist.
						String cmdReturnStr = sendCmd(cmdString, monitor);
						updateDynamicUI(tabFolder, xmlSecondLevel,
								cmdReturnStr);
					} catch (Exception e) {
						e.printStackTrace();
						String error = "Execute Command Error";
						// A cancelled monitor turns any failure into CANCEL_STATUS; any other
						// exception becomes an ERROR status that carries it.
						if (monitor.isCanceled())
							return Status.CANCEL_STATUS;

						return new Status(IStatus.ERROR, "HiCmd",
								error, e);
					}
					return Status.OK_STATUS;
				}
			};
			// done runs for every result, so busy is cleared and listeners are told even after an
			// error or a cancel.
			sendCmdJob.addJobChangeListener(new JobChangeAdapter() {
				public void done(IJobChangeEvent event) {
					dispatchEvent(SEND_FINISHED);
				}
			});
			sendCmdJob.setUser(SHOW_PROGRESS_FOR_ACTIONS);
			return sendCmdJob;
		} else {
			MessageDialog.openWarning(Display.getDefault().getActiveShell(),
					Messages.Message_Warning,
					Messages.SecondLevelComposite_PleaseCreateConnect);
			return null;
		}
	}

	/**
	 * For example, the reply line "name: A;B" yields the modules "A" and "B". The prefix is
	 * stripped and the rest trimmed once, so "name: A; B" yields "A" and " B".
	 */
	private void updateDynamicUI(final CTabFolder tabFolder,
			final XmlSecondLevel xmlSecondLevel, final String cmdReturnStr) {
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				ArrayList<String> moduleList = new ArrayList<String>();
				String[] cmdReturnLines = cmdReturnStr.split("\r\n");
				for (String tempStr : cmdReturnLines) {
					if (tempStr.startsWith(DYNAMIC_MODULE_NAME)) {
						String tempModuleName = tempStr.substring(
								DYNAMIC_MODULE_NAME.length()).trim();
						for (String name : tempModuleName.split(";")) {
							moduleList.add(name);
						}
					}
				}
				if (moduleList.size() > 0) {

					// The module list is stored on the second level even when every tab already
					// exists.
					xmlSecondLevel.setDynamicModuleList(moduleList);

					boolean isExistItem = false;
					// Each module gets a tab titled with the module name plus the padding suffix,
					// unless a tab with exactly that title is already in the folder; each new tab
					// is selected as it is made.
					for (String moduleName : moduleList) {
						// Tab titles carry the same padding as static tabs; the existing-tab
						// check compares the padded text.
						String tabItemName = moduleName + CmdComposite.TABITEM_NAME_EXTENDED;
						isExistItem = false;

						for (CTabItem item : tabFolder.getItems()) {

							String itemName = item.getText();
							if (tabItemName.equals(itemName)) {
								isExistItem = true;
							}
						}
						if (!isExistItem) {
							ScrolledComposite scrolledComposite = new ScrolledComposite(
									tabFolder, SWT.V_SCROLL | SWT.H_SCROLL);
							scrolledComposite.setLayoutData(new GridData(
									GridData.FILL_BOTH));
							scrolledComposite.setExpandHorizontal(true);
							scrolledComposite.setExpandVertical(true);
							// These minimums apply only until the content's preferred size is
							// computed below.
							scrolledComposite.setMinWidth(724);
							scrolledComposite.setMinHeight(500);
							scrolledComposite.setBackground(GlobleInfo.WHITE);
							scrolledComposite.setLayout(new GridLayout(1, false));
							scrolledComposite.setBackground(GlobleInfo.WHITE);

							Composite composite = new Composite(scrolledComposite,
									SWT.NONE);
							composite.setBackground(GlobleInfo.WHITE);
							composite.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING,
									false, false));
							composite.setLayout(new GridLayout(1, false));
							scrolledComposite.setContent(composite);

							CTabItem dynamicItem = new CTabItem(tabFolder,
									SWT.NONE);
							dynamicItem.setText(tabItemName);

							int firstLevelIndex = xmlSecondLevel.getParentXmlFirstLevel().getIndex();
							// The module name and the parent's first-level index are passed in so
							// the composite builds controls for this one module.
							final SecondLevelComposite checkSecondLevelComposite = new SecondLevelComposite(
									composite, xmlSecondLevel, firstLevelIndex,
									moduleName);
							checkSecondLevelComposite.setLayout(new GridLayout(
									3, false));
							checkSecondLevelComposite.setLayoutData(new GridData(
									SWT.BEGINNING, SWT.BEGINNING, false, false));
							checkSecondLevelComposite
									.setBackground(GlobleInfo.WHITE);

							// The preferred size replaces the minimums set above, with a 10-pixel
							// margin.
							int width = checkSecondLevelComposite.computeSize(
									SWT.DEFAULT, SWT.DEFAULT).x;
							int height = checkSecondLevelComposite.computeSize(
									SWT.DEFAULT, SWT.DEFAULT).y;
							scrolledComposite.setMinWidth(width + 10);
							scrolledComposite.setMinHeight(height + 10);
							dynamicItem.setControl(scrolledComposite);
							tabFolder.setSelection(dynamicItem);

						}

					}

				}
			}

			
		});
	}

	/**
	 * The channel of the parsed command picks the path: I2C sends raw bytes, SerialToI2C sends
	 * characters with a delay, and anything else goes through the string sendCmd. The I2C delay is
	 * read from the XML configuration each time the job runs.
	 */
	public Job createHiCmdExecuteJob(final ParsedCmd parsedCmd) {
		if (isBusy()) {
			MessageDialog
					.openWarning(
							Display.getDefault().getActiveShell(),
							Messages.Message_Warning,
							Messages.ExecuteWriteScript_Connection_is_busy_please_try_later);
			return null;
		}

		IConnection<?> activeConnection = ConnectionManager.INSTANCE
				.getActiveConnection();
		if (activeConnection != null && activeConnection.isConnected()) {
			Job sendCmdJob = new Job("Execute Commamd") {

				@Override
				protected IStatus run(IProgressMonitor monitor) {
					dispatchEvent(SEND_STARTED);
					monitor.beginTask("Send Commamd", 3);
					try {
						ArrayList<String> comCmdList = parsedCmd
								.getComCmdList();

						// send command
						Channel cmdType = parsedCmd.getCmdType();

						// get the value of I2cDelay
						XmlData xmlData = XmlDataHelper.getXmlData();
						String i2cDelay = xmlData.getXmlHiCmd().getI2cDelay();
						int i2cDelayValue = StringUtils
								.convertStringToInt(i2cDelay);

						if (cmdType == Channel.I2C) {
							readySendI2cCmd(parsedCmd, i2cDelayValue);

						} else if (cmdType == Channel.SerialToI2C) {

							readySendSerialToI2cCmd(monitor, comCmdList,
									i2cDelayValue);

						} else {
							readySendSerialOrTelnetCmd(parsedCmd, monitor,
									comCmdList);
						}

					} catch (Exception e) {
						e.printStackTrace();
						String error = "Execute Command Error";
						if (monitor.isCanceled())
							return Status.CANCEL_STATUS;

						return new Status(IStatus.ERROR, "HiCmd",
								error, e);
					}
					return Status.OK_STATUS;
				}

				// Sends each entry in order and stops at the first null reply. Only the reply to
				// the second-to-last entry updates the UI: with four entries, that is index 2.
				// With a single entry, the index -1 never matches, so no update happens.
				private void readySendSerialOrTelnetCmd(
						final ParsedCmd parsedCmd, IProgressMonitor monitor,
						ArrayList<String> comCmdList) {
					if (comCmdList.size() > 0) {
						HiCmdLogger.infoln("");
						HiCmdLogger.infoln("Begin to execute a command.");
					}

					for (int i = 0; i < comCmdList.size(); i++) {
						String cmdString = comCmdList.get(i);

						monitor.setTaskName("Send Commamd: " + cmdString);
						// update runlog for serial

						String cmdReturnStr = sendCmd(cmdString, monitor);
						if (cmdReturnStr == null) {
							break;
						}
						
						//enter a wrong index, return Choice Invalid!
						if(i == 0 && cmdReturnStr.contains(M5_CMD_ERROR_FLAG))
						{
							sendCmd(comCmdList.get(comCmdList.size()-1), monitor);
							cmdReturnStr = sendCmd(cmdString, monitor);
						}

						if (i == (comCmdList.size() - 2)) {
							updateUIByReturnStr(parsedCmd, cmdReturnStr);
						}
					}
				}

				// The first and last entries are numeric codes sent as one character, so "27" is
				// sent as char 27; the middle entries are typed one character at a time with the
				// delay. A null reply ends the batch. With one entry, that entry is both first and
				// last. The replies are not used to update the UI.
				private void readySendSerialToI2cCmd(IProgressMonitor monitor,
						ArrayList<String> comCmdList, int i2cDelayValue) {
					if (comCmdList.size() > 0) {
						HiCmdLogger.infoln("");
						HiCmdLogger.infoln("Begin to execute a command.");
					}
					for (int i = 0; i < comCmdList.size(); i++) {
						String cmdString = comCmdList.get(i);

						monitor.setTaskName("Send Commamd: " + cmdString);
						String cmdReturnStr = "";
						// first and last entries are sent as a single character code
						if (i == 0 || i == (comCmdList.size() - 1)) {
							int cmdValue = StringUtils.convertStringToInt(cmdString);
							cmdReturnStr = sendCmd((char)cmdValue, monitor);
							if(cmdReturnStr == null){
								return;
							}
						} else {
							// update runlog for serialToI2c
							cmdReturnStr = CmdManager.sendCmdInI2cDelay(cmdString, monitor, i2cDelayValue);
							if(cmdReturnStr == null){
								return;
							}
						} 
					}
				}

				// For a read, the command bytes are written first, then the job sleeps for the
				// delay in milliseconds, then it reads as many bytes as the parameters need and
				// fills the controls. A write-only command just sends the buffer.
				private void readySendI2cCmd(final ParsedCmd parsedCmd,
						int i2cDelayValue) {
					HiCmdLogger.infoln("");
					HiCmdLogger.infoln("Begin to execute a command.");
					final byte[] cmdBuffer = parsedCmd.getI2cCmdBuffer();

					if (parsedCmd.isI2cRead()) {
						sendI2cCmd(cmdBuffer.length, cmdBuffer,0,null);
						try {
							Thread.sleep(i2cDelayValue);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						int bufferLength = countReadBufferSize(parsedCmd);
						byte[] readBuffer = new byte[bufferLength];
						sendI2cCmd(0,null,readBuffer.length, readBuffer);
						updateUIByReturnForI2c(parsedCmd, readBuffer);
					} else {

						sendI2cCmd(cmdBuffer.length, cmdBuffer,0,null);

					}
				}

				// Sums the byte widths of the parameters in list order, the same order the decoder
				// reads them. An int uses the maximum after ':' in its range, so "0:1000" gives 2
				// bytes. A bool takes 1 byte. A list uses the value of its last "key:value" entry,
				// so "Off:0;On:1;Max:300" gives 2 bytes. Any other type takes 1 byte. Those three
				// examples total 5.
				private int countReadBufferSize(final ParsedCmd parsedCmd) {
					ArrayList<ParsedParam> parsedParamList = parsedCmd
							.getParsedParamList();
					int bufferSize = 0; 

					int paramRangeValue;
					for (ParsedParam parameter : parsedParamList) {
						String paramRange = parameter.getParamRange();
						ParamType paramType = parameter.getParamType();
						if (paramType.equals(ParamType.intType)) {
							paramRangeValue = 0;
							String paramRangeMax = "";
							if (paramRange.indexOf(":") != -1) {
								String[] strs = paramRange.split(":");
								paramRangeMax = strs[1];
							}
							paramRangeValue = StringUtils
									.convertStringToInt(paramRangeMax);
							bufferSize = determineBytesCount(bufferSize, paramRangeValue);
						} else if (paramType.equals(ParamType.boolType)) {
							bufferSize++;
						} else if (paramType.equals(ParamType.listType)) {
							String[] tempParamRange = paramRange.split(";");
							String tempListString = tempParamRange[tempParamRange.length-1];// get last list parameter
							String[] tempKeyAndValue = tempListString.split(":");
							String tempRangeValue = tempKeyAndValue[1];
							paramRangeValue = StringUtils.convertStringToInt(tempRangeValue);
							bufferSize = determineBytesCount(bufferSize, paramRangeValue);
						} else {
							bufferSize ++;
						}
					}
					return bufferSize;
				}

				/**
				 * Determine the number of bytes to read by the command to store the value size.
				 * @param bufferSize 
				 * @param paramRangeValue param of max value
				 * @return
				 */
				private int determineBytesCount(int bufferSize, int paramRangeValue) {
					// A maximum of at least 2^24, or a negative one, needs 4 bytes; at least 2^16
					// needs 3; at least 256 needs 2; anything else needs 1. For example, 70000
					// needs 3 bytes.
					if(paramRangeValue >= (int)Math.pow(2,24) || paramRangeValue < 0){
						bufferSize = bufferSize + 4;
					}else if(paramRangeValue >= (int)Math.pow(2,16)){
						bufferSize = bufferSize + 3;
					}else if(paramRangeValue >= (int)Math.pow(2,8)){
						bufferSize = bufferSize + 2;
					}else{
						bufferSize ++;
					}
					return bufferSize;
				}
			};
			sendCmdJob.addJobChangeListener(new JobChangeAdapter() {
				public void done(IJobChangeEvent event) {
					dispatchEvent(SEND_FINISHED);
				}
			});
			sendCmdJob.setUser(SHOW_PROGRESS_FOR_ACTIONS);
			// Marks the job as not a system job, so it is listed in progress views.
			sendCmdJob.setSystem(false);
			return sendCmdJob;
		} else {
			MessageDialog.openWarning(Display.getDefault().getActiveShell(),
					Messages.Message_Warning,
					Messages.SecondLevelComposite_PleaseCreateConnect);
			return null;
		}
	}

	/**
	 * Fill the parameter controls with the values read back over I2C.
	 * 
	 * @param parsedCmd
	 * @param readBuffer
	 */
	private void updateUIByReturnForI2c(final ParsedCmd parsedCmd,
			final byte[] readBuffer) {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {

				ArrayList<ParsedParam> parsedParamList = parsedCmd
						.getParsedParamList();
				int currentPosition = 0;
				for (int i = 0; i < parsedParamList.size(); i++) {
					ParsedParam parsedParam = parsedParamList.get(i);
					ParamType paramType = parsedParam.getParamType();
					String paramRange = parsedParam.getParamRange();
					// Parameters of any type other than int, bool or list keep value 0 and consume
					// no bytes here.
					int value = 0;
					if (paramType.equals(ParamType.intType)) {
						String paramRangeMax = "";
						if (paramRange.indexOf(":") != -1) {
							String[] strs = paramRange.split(":");
							paramRangeMax = strs[1];
						}
						int paramRangeValue = StringUtils
								.convertStringToInt(paramRangeMax);
						if (paramRangeValue < Math.pow(2, 24) && paramRangeValue >= 0) {
							if(paramRangeValue >= Math.pow(2, 16)){
								if(3+i < I2C_WRITE_COMMAND_LEN){
									value = ((readBuffer[currentPosition + 2] & 0xff)<<16)|((readBuffer[currentPosition + 1] & 0xff)<<8)|(readBuffer[currentPosition] & 0xff);
									currentPosition +=3;
								}
							}else if(paramRangeValue >= Math.pow(2, 8)){
								if(2+i < I2C_WRITE_COMMAND_LEN){
									value = ((readBuffer[currentPosition + 1] & 0xff)<<8)|(readBuffer[currentPosition] & 0xff);
									currentPosition +=2;
								}
							}else{
								if(2+i < I2C_WRITE_COMMAND_LEN){
									value = readBuffer[currentPosition] & 0xff;
									currentPosition++;
								}
							}
						}else{
							// The 4-byte read happens only when at least four bytes remain after
							// currentPosition.
							if(currentPosition+3 < readBuffer.length){
							value = ((readBuffer[currentPosition + 3] & 0xff) << 24)
									| ((readBuffer[currentPosition + 2] & 0xff) << 16)
									| ((readBuffer[currentPosition + 1] & 0xff) << 8)
									| (readBuffer[currentPosition] & 0xff);
							currentPosition += 4;
						}}
					} else if (paramType.equals(ParamType.boolType)) {
						// A bool reads one unsigned byte; the Button below is checked only when
						// that byte is 1.
						value = readBuffer[currentPosition] & 0xff;
						currentPosition++;
					} else if (paramType.equals(ParamType.listType)) {
						String[] tempParamRange = paramRange.split(";");
						String tempListString = tempParamRange[tempParamRange.length-1];// get last list parameter
						String[] tempKeyAndValue = tempListString.split(":");
						String tempRangeValue = tempKeyAndValue[1];
						int paramRangeValue = StringUtils.convertStringToInt(tempRangeValue);
						if (paramRangeValue < Math.pow(2, 24) && paramRangeValue >= 0) {
							if(paramRangeValue >= Math.pow(2, 16)){
								if(3+i < I2C_WRITE_COMMAND_LEN){
									value = ((readBuffer[currentPosition + 2] & 0xff)<<16)|((readBuffer[currentPosition + 1] & 0xff)<<8)|(readBuffer[currentPosition] & 0xff);
									currentPosition +=3;
								}
							}else if(paramRangeValue >= Math.pow(2, 8)){
								if(2+i < I2C_WRITE_COMMAND_LEN){
									value = ((readBuffer[currentPosition + 1] & 0xff)<<8)|(readBuffer[currentPosition] & 0xff);
									currentPosition +=2;
								}
							}else{
								if(2+i < I2C_WRITE_COMMAND_LEN){
									value = readBuffer[currentPosition] & 0xff;
									currentPosition++;
								}
							}
						}else{
							if(currentPosition+3 < readBuffer.length){
							value = ((readBuffer[currentPosition + 3] & 0xff) << 24)
									| ((readBuffer[currentPosition + 2] & 0xff) << 16)
									| ((readBuffer[currentPosition + 1] & 0xff) << 8)
									| (readBuffer[currentPosition] & 0xff);
							currentPosition += 4;
						}}
					} 

					// A Text control shows the decimal value. A Combo selects the item whose
					// mapped value in its LIST_RANGE_MAP equals the decoded number. Any other
					// control type returns from the whole runnable, so later parameters are left
					// unchanged.
					Control control = parsedParam.getParamControl();
					if (control instanceof org.eclipse.swt.widgets.Text) {
						Text text = (Text) control;
						text.setText(String.valueOf(value));
					} else if (control instanceof Button) {
						Button button = (Button) control;
						if (String.valueOf(value).equals(TRUE)
								|| String.valueOf(value).equals(TRUE_INT)) {
							button.setSelection(true);
						} else {
							button.setSelection(false);
						}

					} else if (control instanceof Combo) {
						Combo combo = (Combo) control;
						@SuppressWarnings("unchecked")
						LinkedHashMap<String, String> rangeMap = (LinkedHashMap<String, String>) combo
								.getData(SecondLevelComposite.LIST_RANGE_MAP);
						String[] items = combo.getItems();
						String tempValue;
						for (int j = 0; j < items.length; j++) {
							String item = items[j];
							tempValue = rangeMap.get(item);
							int tempIntValue = StringUtils
									.convertStringToInt(tempValue);
							if (value == tempIntValue) {
								combo.select(j);
							}
						}

					} else {
						return;
					}

				}
			}
		});

	}

	/**
	 * Only parameters with a return key are updated. Each reply line is trimmed, stripped of a
	 * leading "^J", and matched by prefix; the key and one separator character are skipped. For
	 * example, key "gain" and line "gain:12" give "12", which is stored with setParamValue and
	 * shown in the control.
	 */
	private void updateUIByReturnStr(final ParsedCmd parsedCmd,
			final String returnStr) {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {

				ArrayList<ParsedParam> parsedParamList = parsedCmd
						.getParsedParamList();
				String paramReturnStr = "";
				Control control;
				for (ParsedParam parsedParam : parsedParamList) {

					paramReturnStr = parsedParam.getParamReturnKey();
					if (paramReturnStr == null) {
						continue;
					}
					control = parsedParam.getParamControl();
					// The XmlParam was attached to the control under XML_PARAM, and the parameter
					// type is read from it.
					XmlParam xmlParam = (XmlParam) control.getData(XML_PARAM);
					ParamType paramType = xmlParam.getType();
					if (paramType == ParamType.stringType) {
						if (returnStr.contains(paramReturnStr)) {
							System.out.println(control);
							// For a string parameter shown in a Text control, the text runs from
							// after the last "key:" to the end of the reply, including any later
							// lines; the line scan is then skipped. A string parameter with any
							// other control falls through to the line scan.
							String message = returnStr.substring(
									returnStr.lastIndexOf(paramReturnStr)
											+ paramReturnStr.length()
											+ PROPERTY_CMD_SPLIT.length());
							if (control instanceof org.eclipse.swt.widgets.Text) {
								Text text = (Text) control;
								text.setText(message);
								continue;
							}
						}
					}
					String[] cmdReturnLines = returnStr.split("\r\n");
					for (int i = 0; i < cmdReturnLines.length; i++) {
						String tempStr = cmdReturnLines[i].trim();
						if (tempStr.startsWith("^J"))
							tempStr = tempStr.substring(tempStr.indexOf("^J")
									+ "^J".length());

						if (tempStr.startsWith(paramReturnStr)) {
							String value = tempStr.substring(
									tempStr.indexOf(paramReturnStr)
											+ paramReturnStr.length()
											+ PROPERTY_CMD_SPLIT.length())
									.trim();
							parsedParam.setParamValue(value);
							if (control instanceof org.eclipse.swt.widgets.Text) {
								Text text = (Text) control;
								text.setText(value);
							} else if (control instanceof Button) {
								Button button = (Button) control;
								if (value.equals(TRUE) || value.equals(TRUE_INT)) {
									button.setSelection(true);
								} else {
									button.setSelection(false);
								}
							} else if (control instanceof Combo) {
								// Every item contained in the value is selected in turn, so the
								// last match wins. For example, value "mode2" with items "mode"
								// and "mode2" matches both and ends on index 1.
								Combo combo = (Combo) control;
								String[] items = combo.getItems();
								for (int j = 0; j < items.length; j++) {
									String item = items[j];
									if (value.contains(item)) {
										combo.select(j);
									}
								}
							}else {
								return;
							}
						}

					}
				}

			}
		});
	}

	/**
	 * busy is set and cleared by dispatchEvent from job threads, and the create*Job methods read
	 * it before building a new job.
	 */
	public synchronized boolean isBusy() {
		return busy;
	}

	public void setBusy(boolean busy) {
		this.busy = busy;
	}

	private volatile boolean busy;

	/**
	 * Notified in list order by dispatchEvent, which runs in job code rather than on the UI
	 * thread.
	 */
	private List<IReadWriteListener> listeners = new ArrayList<IReadWriteListener>();

	/**
	 * sendStarted is called when a send job starts running, and sendFinished when it is done,
	 * whatever its result.
	 */
	public interface IReadWriteListener {
		public void sendStarted();

		public void sendFinished();
	}

	/**
	 * SEND_STARTED sets busy to true and SEND_FINISHED sets it back to false.
	 */
	private void dispatchEvent(int eventId) {

		if (eventId == SEND_STARTED) {
			setBusy(true);
			for (IReadWriteListener l : listeners) {
				l.sendStarted();
			}
		} else if (eventId == SEND_FINISHED) {
			setBusy(false);
			for (IReadWriteListener l : listeners) {
				l.sendFinished();
			}
		}
	}

	/**
	 * Empties the buffer in place, so the connect managers that own it see it empty; a null buffer
	 * is ignored.
	 */
	public static void deleteContent(StringBuffer stringBuilder) {
		if (stringBuilder == null)
			return;
		int index = stringBuilder.length();
		if (index > 0) {
			stringBuilder.delete(0, index);
		}
	}

	/**
	 * Returns the live shared array, not a copy.
	 */
	public static byte[] getI2cWriteCmd() {
		return i2cWriteCmd;
	}

	public static void setI2cWriteCmd(byte[] i2cWriteCmd) {
		CmdManager.i2cWriteCmd = i2cWriteCmd;
	}

	/**
	 * Returns the live shared array, not a copy; clearI2cCmdBuffer zeroes this same array.
	 */
	public static byte[] getI2cWriteCmdBeforeRead() {
		return i2cWriteCmdBeforeRead;
	}

	public static void setI2cWriteCmdBeforeRead(byte[] i2cWriteCmdBeforeRead) {
		CmdManager.i2cWriteCmdBeforeRead = i2cWriteCmdBeforeRead;
	}
}
