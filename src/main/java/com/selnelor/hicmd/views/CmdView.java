/*
 * Provides the HiCmd workbench view, which builds its command panel only once a serial, Telnet or
 * I2C connection is settled, and rebuilds it when the selected device changes. init looks up the
 * device manager service, registers for device changes and resolves the current device before
 * createPartControl runs, so the chip field already names the device when the first panel is
 * built. Building goes through runConnectionManager, which may reopen the connection manager
 * dialog and, on cancel, closes the HiCmd perspective instead. Device changes from the manager or
 * from perspective activation pass through the deviceChanged overloads down to deviceChanged(),
 * which disposes and recreates the panel. The chip name, M5 flag and channel are static, so they
 * are shared by all instances and read by other code through the static getters.
 */
package com.selnelor.hicmd.views;

import com.selnelor.hicmd.Activator;
import com.selnelor.hicmd.Messages;
import com.selnelor.hicmd.core.PrepareSetting;
import com.selnelor.hicmd.interfaces.IDeviceListener;
import com.selnelor.hicmd.interfaces.IDeviceSetting;
import com.selnelor.hicmd.model.Channel;
import com.selnelor.hicmd.perspectives.HiCmdPerspective;
import com.selnelor.hicmd.ui.CmdComposite;
import com.soyatec.huawei.platform.api.IDeviceChangedListener;
import com.soyatec.huawei.platform.api.IDeviceManager;
import com.soyatec.huawei.platform.api.chips.Chip;
import com.soyatec.huawei.platform.api.chips.Tool;
import com.soyatec.huawei.platform.ui.internal.PerspectiveUtil;

import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveListener4;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.soyatec.connector.api.IConnection;
import org.soyatec.connector.api.i2c.I2cConnection;
import org.soyatec.connector.api.i2c.II2cSettings;
import org.soyatec.connector.api.serial.ISerialSettings;
import org.soyatec.connector.api.serial.SerialConnection;
import org.soyatec.connector.api.telnet.ITelnetSettings;
import org.soyatec.connector.api.telnet.TelnetConnection;
import org.soyatec.connector.api.ui.config.i2c.I2cSetting;
import org.soyatec.connector.api.ui.config.serial.SerialSettings;
import org.soyatec.connector.manager.ConnectionManager;
import org.soyatec.connector.manager.IConnectorSetting;
import org.soyatec.connector.manager.actions.ConnectionManagerAction;
import org.soyatec.connector.manager.i2c.I2cConnectorSetting;
import org.soyatec.connector.manager.serial.SerialConnectorSetting;
import org.soyatec.connector.manager.telnet.TelnetConnectorSetting;
import org.soyatec.connector.manager.ui.ConnectionManagerDialog;

public class CmdView extends ViewPart implements IDeviceChangedListener, IPerspectiveListener4, IDeviceListener {
    public static final String ID = CmdView.class.getName();

    /**
     * Name of the chip last accepted by deviceChanged(Chip); it stays the platform chip name even
     * when a tool's type parameter names the panel, and perspectiveActivated compares it with the
     * manager's current device to skip rebuilds.
     */
    private static String currentChip = null;
    /**
     * M5系列芯片的型号
     */
    public static final String M5_SERIES_CHIP_NAME = "Hi3251";

    /**
     * 是否选择的芯片属于M5
     */
    private static boolean isM5Chip = false;

    /**
     * 当前连接的通道（串口、telnet或I2C）
     */
    private static Channel currentConnect = null;

    /**
     * Set only when runConnectionManager succeeds inside createCmdControl; while it is null,
     * deviceChanged() does nothing, so earlier device changes only update the chip field.
     */
    private Composite parent;
    private CmdComposite cmdComposite;
    /**
     * Null when no IDeviceManager service was registered at init, which makes perspectiveActivated
     * return without effect.
     */
    private IDeviceManager deviceManager;
    /**
     * The device the view was last built for: the type its HiCmd tool names, else the chip name.
     */
    private Chip chip;

    public void createPartControl(Composite parent) {
        createCmdControl(parent);
    }

    /**
     * control of showing view
     */
    private Control createCmdControl(Composite parent) {

        // When the connection step is refused, nothing is built and the previous cmdComposite,
        // null on the first call, is returned.
        if (runConnectionManager()) {
            // prepare setting
            this.parent = parent;
            // Starts the composite with a PrepareSetting named after the device, null before any.
            IDeviceSetting deviceSetting = new PrepareSetting(chip == null ? null : chip.getName());
            cmdComposite = new CmdComposite(parent, deviceSetting);

            PlatformUI.getWorkbench().getHelpSystem().setHelp(cmdComposite, "com.selnelor.hicmd.cmd_context_cmdParam");
        }
        return cmdComposite;
    }

    /**
     * Open connection manager
     */
    private boolean runConnectionManager() {
        ConnectionManager cManager = ConnectionManager.INSTANCE;
        IConnectorSetting setting = null;
        IConnection<?> activeConnection = cManager.getActiveConnection();
        Collection<IConnectorSetting> allSettings = cManager.getAllConnectionSettings();
        //启动连接管理器将要连接到的connect settings
        if (activeConnection == null) {
            // With no live connection, the preselected setting is the last one used, else the
            // first stored setting, else the first available connector; currentConnect is left as
            // it was.
            if (ConnectionManagerAction.getLastConnectorSetting() != null) {
                setting = ConnectionManagerAction.getLastConnectorSetting();
            } else if (allSettings != null && allSettings.size() > 0) {
                // A null first stored setting falls back to the first connector, as an empty or
                // null collection does.
                if (allSettings.toArray()[0] != null) {
                    setting = (IConnectorSetting) allSettings.toArray()[0];
                } else {
                    setting = cManager.getConnectors()[0];
                }
            } else {
                setting = cManager.getConnectors()[0];
            }
        } else if (activeConnection instanceof SerialConnection) {
            // For a live serial connection, the first SerialConnectorSetting takes over the
            // connection's settings, is remembered as the last setting and marks the channel, so
            // the dialog loop below is skipped. The Telnet and I2C branches do the same for their
            // types; a connection of any other type leaves setting null, so no dialog opens.
            SerialConnection serialConnection = (SerialConnection) activeConnection;
            for (IConnectorSetting iConnectorSetting : cManager.getConnectors()) {
                if (iConnectorSetting instanceof SerialConnectorSetting) {
                    SerialConnectorSetting serialConnectorSetting = (SerialConnectorSetting) iConnectorSetting;
                    SerialSettings serialSettings = serialConnectorSetting.getSerialSettings();
                    ISerialSettings settings = serialConnection.getSettings();
                    serialSettings.update(settings);
                    setting = iConnectorSetting;
                    ConnectionManagerAction.setLastConnectorSetting(setting);
                    currentConnect = Channel.Serial;
                    break;
                }
            }
        } else if (activeConnection instanceof TelnetConnection) {
            TelnetConnection telnetConnection = (TelnetConnection) activeConnection;
            for (IConnectorSetting iConnectorSetting : cManager.getConnectors()) {
                if (iConnectorSetting instanceof TelnetConnectorSetting) {
                    TelnetConnectorSetting telnetConnectorSetting = (TelnetConnectorSetting) iConnectorSetting;
                    ITelnetSettings settings = telnetConnection.getSettings();
                    telnetConnectorSetting.getTelnetSetting().update(settings);
                    setting = iConnectorSetting;
                    ConnectionManagerAction.setLastConnectorSetting(setting);
                    currentConnect = Channel.Telnet;
                    break;
                }
            }
        } else if (activeConnection instanceof I2cConnection) {
            I2cConnection i2cConnection = (I2cConnection) activeConnection;
            for (IConnectorSetting iConnectorSetting : cManager.getConnectors()) {
                if (iConnectorSetting instanceof I2cConnectorSetting) {
                    I2cConnectorSetting i2cConnectorSetting = (I2cConnectorSetting) iConnectorSetting;
                    I2cSetting i2cSettings = i2cConnectorSetting.getI2cSettings();
                    II2cSettings settings = i2cConnection.getSettings();
                    i2cSettings.update(settings);
                    setting = iConnectorSetting;
                    ConnectionManagerAction.setLastConnectorSetting(setting);
                    currentConnect = Channel.I2C;
                    break;
                }
            }
        }

        //打开连接管理器
        while (currentConnect == null && setting != null) {
            // The dialog is reopened until an active connection of a known type exists; it opens
            // only while currentConnect is null, so a channel left by an earlier run also skips
            // it. Cancelling, or using the close button, closes the perspective and returns false.
            ConnectionManagerDialog dialog = new ConnectionManagerDialog(Display.getDefault()
                    .getActiveShell(), cManager.getConnectors(), setting);
            int open = dialog.open();
            boolean isClickCloseBtn = dialog.isClickCloseBtn();
            if ((open == Window.OK) && !isClickCloseBtn) {
                updateCurrentConnect();
            } else {
                closeHiCmdPerspective();
                return false;
            }
        }
        // An M5 chip (name containing Hi3251) over Telnet, or any other chip over I2C, only raises
        // a warning; the view is still built and true is returned.
        if (currentChip != null) {
            if (currentChip.contains(M5_SERIES_CHIP_NAME)) {
                if (currentConnect == Channel.Telnet) {
                    ConnectionManagerAction.setLastConnectorSetting(setting);
                    MessageDialog.openWarning(Display.getDefault().getActiveShell(), Messages.Message_Warning,
                            NLS.bind(Messages.CmdView_CurrentChip_NoSupport_Connect, Channel.Telnet.name()));
                }
            } else if (currentConnect == Channel.I2C) {
                ConnectionManagerAction.setLastConnectorSetting(setting);
                MessageDialog.openWarning(Display.getDefault().getActiveShell(), Messages.Message_Warning,
                        NLS.bind(Messages.CmdView_CurrentChip_NoSupport_Connect, Channel.I2C.name()));
            }
        }
        return true;
    }

    /**
     * 更新当前连接的connect
     */
    private void updateCurrentConnect() {
        // Maps the active connection's class to a Channel; no connection or an unknown type gives
        // null, which keeps the dialog loop in runConnectionManager going.
        IConnection<?> currentConnection = ConnectionManager.INSTANCE.getActiveConnection();
        if (currentConnection != null) {
            if (currentConnection instanceof SerialConnection) {
                currentConnect = Channel.Serial;
            } else if (currentConnection instanceof TelnetConnection) {
                currentConnect = Channel.Telnet;
            } else if (currentConnection instanceof I2cConnection) {
                currentConnect = Channel.I2C;
            } else {
                currentConnect = null;
            }
        } else {
            currentConnect = null;
        }
    }

    /**
     * 当连接管理器页面选项卡为关闭的时候，则关闭hicmd view所在的页面
     */
    private void closeHiCmdPerspective() {
        // The close runs from a separate thread that waits 50 ms and then uses syncExec, so it
        // happens later on the UI thread rather than inside the current call that is creating the
        // view. Exceptions from the sleep or the close are only printed.
        new Thread() {
            public void run() {
                try {
                    sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Display.getDefault().syncExec(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            PerspectiveUtil.closePerpective(HiCmdPerspective.ID);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }.start();
    }

    @Override
    public void setFocus() {

    }

    public CmdComposite getCmdComposite() {
        return cmdComposite;
    }

    @Override
    public void perspectiveOpened(IWorkbenchPage page, IPerspectiveDescriptor perspective) {

    }

    @Override
    public void perspectiveChanged(IWorkbenchPage page, IPerspectiveDescriptor perspective, IWorkbenchPartReference partRef, String changeId) {

    }

    @Override
    public void perspectiveActivated(IWorkbenchPage page, IPerspectiveDescriptor perspective) {
        // Only the HiCmd perspective matters; when the manager's current device equals the stored
        // chip name the rebuild is skipped, so returning to the perspective without a device
        // change leaves the panel alone.
        if (HiCmdPerspective.ID.equals(perspective.getId())) {
            if (deviceManager == null) {
                return;
            }
            String currentDevice = deviceManager.getCurrentDevice();

            if (currentChip != null && currentChip.equals(currentDevice)) {
                return;
            }

            deviceChanged(deviceManager.findChipByName(currentDevice));
        }
    }

    @Override
    public void perspectiveChanged(IWorkbenchPage page, IPerspectiveDescriptor perspective, String changeId) {
    }

    @Override
    public void perspectiveClosed(IWorkbenchPage page, IPerspectiveDescriptor perspective) {

    }

    @Override
    public void perspectiveDeactivated(IWorkbenchPage page, IPerspectiveDescriptor perspective) {
    }

    @Override
    public void perspectivePreDeactivate(IWorkbenchPage page, IPerspectiveDescriptor perspective) {
    }

    @Override
    public void perspectiveSavedAs(IWorkbenchPage page, IPerspectiveDescriptor oldPerspective, IPerspectiveDescriptor newPerspective) {
    }

    @Override
    public void init(IViewSite site) throws PartInitException {
        super.init(site);
        // Runs before createPartControl, so resolving the device here sets the chip field used for
        // the first panel, while deviceChanged() itself returns early because parent is still
        // null.
        BundleContext bundleContext = Activator.getDefault().getBundle().getBundleContext();
        ServiceReference<?> sreference = bundleContext.getServiceReference(IDeviceManager.class);
        // Without the device manager service the view runs with no device, no device listener and
        // no perspective listener.
        if (sreference == null) {
            return;
        }

        deviceManager = (IDeviceManager) bundleContext.getService(sreference);
        deviceManager.addDeviceChangedListener(this);
        String deviceName = deviceManager.getCurrentDevice();

        // A blank device name returns before the perspective listener is added, so
        // perspectiveActivated is then never called for this view.
        if (deviceName == null || deviceName.trim().length() == 0) {
            return;
        }

        deviceChanged(deviceManager.findChipByName(deviceName));

        // add perspective listener
        getViewSite().getPage().getWorkbenchWindow().addPerspectiveListener(this);
    }

    /**
     * Settings-based notifications are ignored; the view reacts only through the Chip and String
     * overloads.
     */
    @Override
    public void deviceChanged(IDeviceSetting deviceSetting) {

    }

    /**
     * Rejects null and a repeat of the current chip name, then records the name and M5 flag before
     * choosing the name the panel will use.
     */
    public void deviceChanged(Chip chip) {
        if (chip == null) {
            return;
        }
        if (currentChip != null && currentChip.equals(chip.getName())) {
            return;
        }
        currentChip = chip.getName();
        if (currentChip.contains(M5_SERIES_CHIP_NAME)) {
            isM5Chip = true;
        } else {
            isM5Chip = false;
        }

        // 从本插件对应工具的参数中读取type（芯片类型），如果没有type参数，则直接使用芯片名称
        if (!Platform.inDevelopmentMode()) {
            // Outside development mode, the first tool whose containing plugins include this
            // bundle decides the name: its param is read as comma-separated key=value pairs and
            // the value of the first key equal to type, ignoring case and the key's surrounding
            // spaces, is used. Example: param "a=1, type = X" splits into "a=1" and " type = X";
            // the second yields key " type " and value " X", passed on untrimmed. Entries without
            // exactly one '=' are skipped; a null param or no type key falls back to the chip
            // name.
            List<Tool> toolList = chip.getToolList();
            for (Tool tool : toolList) {
                List<String> containingPlugin = tool.getContainingPlugin();
                if (containingPlugin == null) {
                    continue;
                }
                // 检测到指定工具为HiCmd
                for (String id : containingPlugin) {
                    if (id.equals(Activator.getDefault().getBundle().getSymbolicName())) {
                        // 找到了就读取参数
                        String param = tool.getParam();
                        if (param == null) {
                            //如果param参数没有找到type,直接获取chip name参数
                            deviceChanged(chip.getName());
                            return;
                        }
                        // format: key=value,key2=value2
                        String[] split = param.split(",");
                        for (String p : split) {
                            // 确定里面是否有type参数
                            String[] keyvalue = p.split("=");
                            if (keyvalue.length == 2) {
                                if ("type".equalsIgnoreCase(keyvalue[0].trim())) {
                                    deviceChanged(keyvalue[1]);
                                    return;
                                }
                            }
                        }
                        deviceChanged(chip.getName());
                        return;
                    }
                }
            }
        }
        // Reached in development mode or when no tool belongs to this bundle.
        deviceChanged(chip.getName());
    }

    public void deviceChanged(String deviceName) {
        // A blank name leaves the chip field and panel unchanged, although when called from
        // deviceChanged(Chip) currentChip has already been updated.
        if (deviceName == null || deviceName.trim().length() == 0) {
            return;
        }
        // The chip field becomes a fresh Chip carrying only the chosen name, and isM5Chip is
        // recomputed from that name, overriding the value set from the platform chip name.
        chip = new Chip();
        chip.setName(deviceName);
        isM5Chip = deviceName.contains(M5_SERIES_CHIP_NAME);

        deviceChanged();
    }

    public void deviceChanged() {

        // Before the first successful build there is no parent to rebuild into.
        if ((parent == null) || (parent.isDisposed()))
            return;

        // The old panel is disposed before createCmdControl repeats the connection check, which
        // can reopen the dialog, show warnings or close the perspective.
        if (cmdComposite != null && !cmdComposite.isDisposed())
            cmdComposite.dispose();

        createCmdControl(parent);
        // Lays out the parent again so it sizes the newly created panel.
        parent.layout();
    }

    /**
     * Returns the platform chip name, not the type parameter that may have named the panel.
     */
    public static String getCurrentChip() {
        return currentChip;
    }

    /**
     * 根据芯片名称，判断当前芯片是否属于M5系列芯片
     */
    public static boolean isM5Chip() {
        // Reflects the name passed to deviceChanged(String) when one was used, otherwise the
        // platform chip name.
        return isM5Chip;
    }

    /**
     * Shared by every instance and by other classes; runConnectionManager and updateCurrentConnect
     * overwrite it.
     */
    public static Channel getCurrentConnect() {
        return currentConnect;
    }

    /**
     * A non-null value set here makes runConnectionManager skip the connection dialog on its next
     * run.
     */
    public static void setCurrentConnect(Channel currentConnect) {
        CmdView.currentConnect = currentConnect;
    }
}
