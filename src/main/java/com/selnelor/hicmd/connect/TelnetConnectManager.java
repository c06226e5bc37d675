/*
 * Mirrors the serial manager for Telnet links: connected() attaches currentReceivedOut to a newly
 * active TelnetConnection so its output collects in this class's own static buffer, and
 * executeCommand sends a line or a char and polls that buffer for a prompt or end marker. It has
 * its own buffer and class lock, separate from the serial ones, but checks the same end markers
 * from CmdManager and the same start command from the XML data. For M5 chips the command view is
 * given Channel.Serial, the same value the serial manager sets.
 */
package com.selnelor.hicmd.connect;

import com.selnelor.hicmd.Messages;
import com.selnelor.hicmd.model.Channel;
import com.selnelor.hicmd.utility.XmlDataHelper;
import com.selnelor.hicmd.views.CmdView;

import java.io.IOException;
import java.io.OutputStream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.soyatec.connector.api.IConnection;
import org.soyatec.connector.api.telnet.TelnetConnection;
import org.soyatec.connector.manager.ConnectionManager;
import org.soyatec.connector.manager.IConnectorSetting;
import org.soyatec.connector.manager.IManagerChangedListener2;

public class TelnetConnectManager implements IManagerChangedListener2 {
	public final static TelnetConnectManager instance = new TelnetConnectManager();

	/**
	 * 3000 ms limit for the marker-polling loops; executeCommandInI2cDelay uses its iDelay
	 * argument instead.
	 */
	public final static int WAIT_TIME = 3 * 1000;

	public TelnetConnection telnetConnection;

	/**
	 * Static, so all Telnet traffic shares one buffer; executeUserUICommand empties it right
	 * before each send.
	 */
	public final static StringBuffer receivedBuffer = new StringBuffer();
	public OutputStream currentReceivedOut = new OutputStream() {

		@Override
		public void write(int b) throws IOException {
			receivedBuffer.append((char) b);
		}

		// Array writes decode with the platform default charset, while write(int) turns each byte
		// into one char.
		public void write(byte[] b) throws IOException {
			receivedBuffer.append(new String(b));
		}
	};

	@Override
	public void activeConnectionChanged() {

	}

	@Override
	public void connected(IConnection<?> connection) {

		// The argument is not used; the active connection is read from the manager instead.
		IConnection<?> activeConnection = ConnectionManager.INSTANCE.getActiveConnection();

		if (activeConnection == null || !activeConnection.isConnected()) {
			System.out.println("Connection is not already ok");

			return;
		}

		if (!(activeConnection instanceof TelnetConnection))
			return;
		// Kept in a public field; executeCommand does not use it and looks up the active
		// connection on each call.
		telnetConnection = (TelnetConnection)activeConnection;
		telnetConnection.addOutputStream(instance.currentReceivedOut);
		telnetConnection.setAutoReceive(true);
		
		if (CmdView.isM5Chip()) {
			IViewPart view = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView(CmdView.ID);
			CmdView.setCurrentConnect(Channel.Serial);
			if (view != null) {
				((CmdView)view).deviceChanged();
			}
		}
	}

	@Override
	public void connectionSettingAdded(IConnectorSetting connectionSettings) {

	}

	@Override
	public void connectionSettingRemoved(IConnectorSetting connectionSettings) {

	}

	@Override
	public void unconnectioned(IConnection<?> connection) {
		// Any disconnect clears the view's recorded channel, whether or not the link was Telnet.
		CmdView.setCurrentConnect(null);
	}

	@Override
	public void unconnectioning(IConnection<?> connection) {
		IConnection<?> activeConnection = ConnectionManager.INSTANCE.getActiveConnection();

		if (!(activeConnection instanceof TelnetConnection))
			return;
	}

	/**
	 * Sends commandString plus "\n". It returns "" when no connection is up or the monitor is
	 * cancelled, null after 3000 ms with no marker once the warning is closed, and otherwise the
	 * whole buffer. Unlike the serial String form it does not stop on M5_CMD_ERROR_FLAG or a bare
	 * "$", so a reply ending only in "$" runs to the time limit unless another marker is present.
	 */
	public static String executeCommand(String commandString,
			final IProgressMonitor monitor) {
		IConnection<?> connection = ConnectionManager.INSTANCE
				.getActiveConnection();
		if (connection == null || !connection.isConnected())
			return "";
		try {
			// An IOException is printed and the method still waits, ending at the time limit
			// unless data arrives anyway.
			executeUserUICommand(connection, commandString + "\n");
		} catch (IOException e) {
			e.printStackTrace();
		}
		boolean isCorrectResponse = false;
		long beginTime = System.currentTimeMillis();
		while (System.currentTimeMillis() - beginTime < WAIT_TIME) {
            /*
             * 如果用户手动将蓝色进度条取消，则返回空值
             */
            if (monitor.isCanceled()) {
                return "";
            }
            String currentReceivedData = receivedBuffer.toString();
            /* 通过判断正确返回值进行提速 */
            int tmpStartIndex = currentReceivedData.indexOf(CmdManager.CMD_END_FLAG);
            if (tmpStartIndex != -1) {
                isCorrectResponse = true;
                break;
            }
            tmpStartIndex = currentReceivedData.indexOf(CmdManager.CMD_ERROR_FLAG);
            if (tmpStartIndex != -1) {
                isCorrectResponse = true;
                break;
            }
            // The prompt is startCmd followed by "$", as for serial, so the echo of a command
            // holding startCmd does not end the wait. It is re-read from the XML data on every pass.
            tmpStartIndex = currentReceivedData.indexOf(XmlDataHelper.getXmlData().getXmlHiCmd().getStartCmd() + "$");
            if (tmpStartIndex != -1) {
                isCorrectResponse = true;
                break;
            }
            /* 以"#"作为结束标志 */
            tmpStartIndex = currentReceivedData.indexOf("#");
            if (tmpStartIndex != -1) {
                isCorrectResponse = true;
                break;
            }

        }

        if (!isCorrectResponse) {
            Display.getDefault().syncExec(new Runnable() {
                @Override
                public void run() {
                    MessageDialog.openWarning(Display.getDefault().getActiveShell(),Messages.Message_Warning,Messages.SecondLevelComposite_SendCmdTimeout);
                }
            });
            return null;
        } else {
            return receivedBuffer.toString();
        }
	}
	
    /**
     * Sends without a trailing newline and waits iDelay milliseconds. Returns "" when no
     * connection is up; otherwise returns the buffer after the wait.
     */
    public static String executeCommandInI2cDelay(String commandString, final IProgressMonitor monitor, int iDelay) {
        IConnection<?> connection = ConnectionManager.INSTANCE
                .getActiveConnection();
        if (connection == null || !connection.isConnected())
            return "";
        try {
            executeUserUICommand(connection, commandString);
        } catch (IOException e) {
            e.printStackTrace();
        }
        boolean isCorrectResponse = false;
        long beginTime = System.currentTimeMillis();
        // Spins for iDelay ms without checking the monitor. The warning shows only if iDelay is 0
        // or less, because one pass sets the flag. Example: with iDelay 500 the method returns
        // whatever arrived in roughly the 500 ms after the send.
        while (System.currentTimeMillis() - beginTime < iDelay) {
            isCorrectResponse = true;
        }

        if (!isCorrectResponse) {
            Display.getDefault().syncExec(new Runnable() {
                @Override
                public void run() {
                    MessageDialog.openWarning(Display.getDefault()
                            .getActiveShell(), Messages.Message_Warning,
                            Messages.SecondLevelComposite_SendCmdTimeout);
                }
            });

        }
        return receivedBuffer.toString();
    }

	/**
	 * Sends one char with no newline and checks the same markers as the serial char form,
	 * including "i2c$" and any "$". It returns the buffer even after a timeout, so "" means only
	 * that there was no connection or the monitor was cancelled.
	 */
	public static String executeCommand(char commandchar, final IProgressMonitor monitor) {
		IConnection<?> connection = ConnectionManager.INSTANCE.getActiveConnection();
		if (connection == null || !connection.isConnected())
			return "";

		try {
			executeUserUICommand(connection, commandchar);
		} catch (IOException e) {
			e.printStackTrace();
		}
		boolean isCorrectResponse = false;
		long beginTime = System.currentTimeMillis();
		// Read once here, while the String form re-reads it on every pass.
		String startCmd = XmlDataHelper.getXmlData().getXmlHiCmd().getStartCmd();
		while (System.currentTimeMillis() - beginTime < WAIT_TIME) {
            /*
             * 如果用户手动将蓝色进度条取消，则返回空值
             */
            if (monitor.isCanceled()) {
                return "";
            }

            String currentReceivedData = receivedBuffer.toString();
            /* 通过判断正确返回值进行提速 */
            int tmpStartIndex = currentReceivedData.indexOf(CmdManager.CMD_END_FLAG);
            if (tmpStartIndex != -1) {
                isCorrectResponse = true;
                break;
            }
            tmpStartIndex = currentReceivedData.indexOf(CmdManager.CMD_ERROR_FLAG);
            if (tmpStartIndex != -1) {
                isCorrectResponse = true;
                break;
            }
            tmpStartIndex = currentReceivedData.indexOf(startCmd+"$");
            if (tmpStartIndex != -1) {
                isCorrectResponse = true;
                break;
            }
            /* 以"i2c$"作为结束标志 */
            tmpStartIndex = currentReceivedData.indexOf("i2c$");
            if (tmpStartIndex != -1) {
                isCorrectResponse = true;
                break;
            }
            
			/* 以"Choice Invalid!"作为结束标志 */
			tmpStartIndex = currentReceivedData.indexOf(CmdManager.M5_CMD_ERROR_FLAG);
			if (tmpStartIndex != -1) {
				isCorrectResponse = true;
				break;
			}
			/* 以"#"作为结束标志 */
			tmpStartIndex = currentReceivedData.indexOf("#");
			if (tmpStartIndex != -1) {
				isCorrectResponse = true;
				break;
			}
			/* 以"$"作为结束标志 */
			tmpStartIndex = currentReceivedData.indexOf("$");
			if (tmpStartIndex != -1) {
				isCorrectResponse = true;
				break;
			}
		}

		if (!isCorrectResponse) {
			Display.getDefault().syncExec(new Runnable() {
				@Override
				public void run() {
					MessageDialog.openWarning(Display.getDefault().getActiveShell(),Messages.Message_Warning,
							Messages.SecondLevelComposite_SendCmdTimeout);
				}
			});
		}

		return receivedBuffer.toString();
	}

	/**
	 * Class-level lock on TelnetConnectManager, separate from SerialConnectManager's, so a Telnet
	 * send and a serial send can run at the same time. Clearing before the send keeps older output
	 * out of the next reply.
	 */
	public static synchronized void executeUserUICommand(IConnection<?> connection, String command)
			throws IOException {
		connection.setAutoReceive(true);
		receivedBuffer.delete(0, receivedBuffer.length());
		connection.send(command);

	}
	
	/**
	 * Same clear-then-send steps as the String overload, for one char.
	 */
	public static synchronized void executeUserUICommand(IConnection<?> connection, char command)
            throws IOException {
        connection.setAutoReceive(true);
        receivedBuffer.delete(0, receivedBuffer.length());
        connection.send(command);
    }

}
