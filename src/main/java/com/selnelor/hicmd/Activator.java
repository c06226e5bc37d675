package com.selnelor.hicmd;

import com.selnelor.hicmd.connect.SerialConnectManager;
import com.selnelor.hicmd.connect.TelnetConnectManager;
import com.selnelor.hicmd.console.HiCmdConsoleFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.soyatec.connector.manager.ConnectionManager;

/**
 * Plug-in activator. It holds the shared instance between start and stop, and it registers the
 * serial and telnet managers as connection listeners.
 */
public class Activator extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.selnelor.hicmd";

	// The shared instance
	private static Activator plugin;
	
	/**
	 * This method is used to get image object.
	 * if PlatformUI is not Running, the image is loaded from the plug-in location
	 * derived from this class's resource URL + imagePath (null on failure)
	 * if PlatformUI is Running, return image via "com.selnelor.hicmd" + imagePath
	 *      
	 * 
	 * @param imagePath
	 * @return
	 */
	
	public static Image getImage(String imagePath) {
		ImageDescriptor imageDesc = null;
		// Without a running workbench, the image file is read through a URL built from this
		// class's own location, not through the plug-in registry.
		if (PlatformUI.isWorkbenchRunning() == false) {
			// PlatformUI is not Running
			URL url=Activator.class.getResource(".");
			String urlStr=url.toString();
			int index=urlStr.indexOf(PLUGIN_ID);
			
			// Example: ".../com.selnelor.hicmd/bin/com/selnelor/hicmd/" is cut to
			// ".../com.selnelor.hicmd", and "icons/a.gif" then becomes
			// ".../com.selnelor.hicmd/icons/a.gif".
			urlStr=urlStr.substring(0, index+PLUGIN_ID.length());
			
			urlStr+=imagePath.startsWith("/") ? imagePath : "/"+imagePath;
			
			try {
				url = new URL(urlStr);
				InputStream sourceStream = url.openStream();
				
				ImageData source;
				try {
					source = new ImageData(sourceStream);
				} finally {
					sourceStream.close();
				}
				ImageData mask = source.getTransparencyMask();
				return new Image(null, source, mask);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			// PlatformUI is Running
			imageDesc = imageDescriptorFromPlugin(PLUGIN_ID, imagePath);
		}
		if (imageDesc == null)
			return null;

		return imageDesc.createImage();
	}
	
	/**
	 * The constructor
	 */
	public Activator() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.plugin.AbstractUIPlugin#start(org.osgi.framework.BundleContext
	 * )
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
		
		// The listeners are added only after the shared instance is set.
		ConnectionManager.INSTANCE.addManagerChangedListener(SerialConnectManager.instance);
		ConnectionManager.INSTANCE.addManagerChangedListener(TelnetConnectManager.instance);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.plugin.AbstractUIPlugin#stop(org.osgi.framework.BundleContext
	 * )
	 */
	public void stop(BundleContext context) throws Exception {
		// The shared instance is cleared first, so getDefault returns null while the bundle shuts
		// down.
		plugin = null;
		super.stop(context);
		
		// The managers are static singletons, so they would stay registered with the connector
		// manager after the plug-in stops unless removed here.
		ConnectionManager.INSTANCE.removeManagerChangedListener(SerialConnectManager.instance);
		ConnectionManager.INSTANCE.removeManagerChangedListener(TelnetConnectManager.instance);
		HiCmdConsoleFactory.clearConsole();
	}

	/**
	 * Returns the shared instance
	 * 
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		// Null before start and after stop.
		return plugin;
	}

	/**
	 * Returns an image descriptor for the image file at the given plug-in
	 * relative path
	 * 
	 * @param path
	 *            the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}
}
