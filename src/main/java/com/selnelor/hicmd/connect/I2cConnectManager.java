/*
 * Listens to the shared connection manager and, when the active connection is an I2C link, keeps a
 * reference to it, routes its incoming bytes to a text buffer and, for M5 chips, tells the command
 * view that I2C is now the channel. Register reads and writes go through a static, class-locked
 * method that looks up the active connection on each call instead of using the stored reference.
 */
package com.selnelor.hicmd.connect;

import com.selnelor.hicmd.model.Channel;
import com.selnelor.hicmd.views.CmdView;

import java.io.IOException;
import java.io.OutputStream;

import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.soyatec.connector.api.IConnection;
import org.soyatec.connector.api.i2c.I2cConnection;
import org.soyatec.connector.manager.ConnectionManager;
import org.soyatec.connector.manager.IConnectorSetting;
import org.soyatec.connector.manager.IManagerChangedListener2;

public class I2cConnectManager implements IManagerChangedListener2 {
	public final static I2cConnectManager instance = new I2cConnectManager();

	public final static int WAIT_TIME = 5 * 1000;

	public I2cConnection i2cConnection;

	/**
	 * Static, so every user of this class shares one buffer; bytes are appended as chars, and
	 * nothing in this class ever clears it.
	 */
	public final static StringBuilder receivedBuffer = new StringBuilder();
	public OutputStream currentReceivedOut = new OutputStream() {

		@Override
		public void write(int b) throws IOException {
			receivedBuffer.append((char) b);
		}

		// The array form decodes a whole chunk with the platform default charset, while the
		// three-argument write falls back to OutputStream's per-byte loop into write(int).
		public void write(byte[] b) throws IOException {
			receivedBuffer.append(new String(b));
		}
	};
	@Override
	public void activeConnectionChanged() {

	}

	@Override
	public void connected(IConnection<?> connection) {

		IConnection<?> activeConnection = ConnectionManager.INSTANCE.getActiveConnection();

		if (activeConnection == null || !activeConnection.isConnected()){ 
			System.out.println("Connection is not already ok");
			return;
		}

		if (!(activeConnection instanceof I2cConnection)){ 
			return;
		}
		i2cConnection = (I2cConnection)activeConnection;
		// Received I2C data is fed to the serial manager's stream, so it lands in
		// SerialConnectManager.receivedBuffer rather than in this class's buffer.
		i2cConnection.addOutputStream(SerialConnectManager.instance.currentReceivedOut);
		i2cConnection.setAutoReceive(true);
		if (CmdView.isM5Chip()) {
			IViewPart view = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView(CmdView.ID);
			CmdView.setCurrentConnect(Channel.I2C);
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
		CmdView.setCurrentConnect(null);
	}

	@Override
	public void unconnectioning(IConnection<?> connection) {

	}
	// 寄存器读写
	public static synchronized boolean executeCommand(int sizetowrite,byte[] inputbuffer,int sizetoread,byte[] outputbuffer) {
		// Returns false without sending when no I2C connection is active and up, and also when
		// sendI2cCmd throws; otherwise it returns what sendI2cCmd reports. Because the method is
		// static synchronized, two calls to it never run at once.
		IConnection<?> connection = ConnectionManager.INSTANCE.getActiveConnection();

		if (connection == null || !connection.isConnected() || !(connection instanceof I2cConnection)) {
			return false;
		}
		// 设置connection可接收数据
		connection.setAutoReceive(true);
		I2cConnection i2cConnection = (I2cConnection) connection;
		boolean result = false;
		try {
			result = i2cConnection.sendI2cCmd(sizetowrite,inputbuffer,sizetoread,outputbuffer);

		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;

	}

}
