/*
 * Drives the running workbench through a user's jobs one step at a time, with NAME_ASCENDING
 * making the j-prefixed methods run in name order. Each step depends on the state the step before
 * it leaves behind: the open connection, the built view, the selected tab and the Peer held in a
 * static field. Widgets are touched only inside UI.run or UI.sync. Any action that opens a modal
 * dialog goes through UI.press or UI.later, so the test thread stays free to find and close the
 * dialog. Tests set the Peer's replies, silence, pause and I2C bytes, then read what it received
 * in send order through next().
 */
package com.selnelor.hicmd.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.selnelor.hicmd.Activator;
import com.selnelor.hicmd.connect.CmdManager;
import com.selnelor.hicmd.connect.I2cConnectManager;
import com.selnelor.hicmd.connect.TelnetConnectManager;
import com.selnelor.hicmd.console.HiCmdConsole;
import com.selnelor.hicmd.console.HiCmdConsoleFactory;
import com.selnelor.hicmd.console.HiCmdConsolePageParticipant;
import com.selnelor.hicmd.interfaces.IDeviceSetting;
import com.selnelor.hicmd.model.Channel;
import com.selnelor.hicmd.model.xml.XmlParam;
import com.selnelor.hicmd.perspectives.HiCmdPerspective;
import com.selnelor.hicmd.utility.XmlDataHelper;
import com.selnelor.hicmd.views.CmdView;
import com.soyatec.huawei.platform.api.chips.Chip;
import com.soyatec.huawei.platform.api.chips.Tool;
import com.soyatec.huawei.platform.internal.DeviceManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.e4.ui.model.application.ui.advanced.MPlaceholder;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleConstants;
import org.eclipse.ui.internal.WorkbenchPartReference;
import org.junit.AfterClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.soyatec.connector.manager.ConnectionManager;
import org.soyatec.connector.manager.telnet.TelnetConnectorSetting;

/**
 * The jobs as a user runs them, in order, in the running workbench: the connection dialog, the
 * view, the console, the tree, module tabs, commands over telnet and I2C against a peer of the
 * tests' own, dynamic modules, chip changes and connection events.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorkbenchTest {
	/**
	 * Shared by all tests, because later steps keep using the connection an earlier step opened;
	 * tests that drop the connection replace it with a new Peer.
	 */
	private static Peer peer;
	/**
	 * Bridges a pseudo-terminal to the Peer's TCP port for the serial steps; started in j13 and
	 * destroyed in j15 or after the class.
	 */
	private static Process socat;

	/**
	 * Runs once after all tests, so the server socket and the bridge process do not outlive the
	 * run even when a test fails midway.
	 */
	@AfterClass
	public static void closePeer() throws Exception {
		if (peer != null) {
			peer.close();
		}
		if (socat != null) {
			socat.destroy();
		}
	}

	private static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	private static CmdView view() {
		IWorkbenchPage page = page();
		// findView gives null while the view is not open, so waits can poll this before the view
		// exists.
		return page == null ? null : (CmdView) page.findView(CmdView.ID);
	}

	private static boolean viewBuilt() {
		CmdView view = view();
		// A disposed composite counts as not built, so waits keep polling until a live composite
		// is present.
		return view != null && view.getCmdComposite() != null && !view.getCmdComposite().isDisposed();
	}

	/** Waits for the connection dialog, chooses the connector and port, and presses OK. */
	private static void connect(int connector, int port) {
		// The dialog opens asynchronously, so its shell must be awaited before it is touched.
		UI.waitFor("connection dialog", () -> UI.shell("Connection Manager") != null);
		UI.run(() -> {
			Shell dialog = UI.shell("Connection Manager");
			Combo combo = UI.find(dialog, Combo.class).get(0);
			combo.select(connector);
			// A select call alone fires no event, so the Selection is sent by hand for the dialog
			// to show that connector's fields; the indexes the tests pass are 0 for serial, 1 for
			// telnet and 2 for I2C.
			combo.notifyListeners(SWT.Selection, new Event());
			List<Text> fields = UI.find(dialog, Text.class);
			// After the swap, the first two Text fields take host and port.
			fields.get(0).setText("localhost");
			fields.get(1).setText(String.valueOf(port));
		});
		// OK is looked up on the UI thread but pressed later, since pressing it may open a warning
		// dialog that would block the caller.
		UI.press(UI.sync(() -> UI.button(UI.shell("Connection Manager"), "OK")));
	}

	private static void doubleClick(String... path) {
		UI.run(() -> {
			Tree tree = UI.find(view().getCmdComposite(), Tree.class).get(0);
			TreeItem item = null;
			for (String name : path) {
				// Walks the path one name at a time from the roots; if siblings share a name, the
				// last match wins.
				TreeItem[] items = item == null ? tree.getItems() : item.getItems();
				for (TreeItem candidate : items) {
					if (candidate.getText().equals(name)) {
						item = candidate;
					}
				}
			}
			tree.setSelection(item);
			Event event = new Event();
			event.item = item;
			// Selecting the item and sending DefaultSelection with it mimics a double-click, which
			// opens or reselects the item's tab.
			tree.notifyListeners(SWT.DefaultSelection, event);
		});
	}

	private static CTabFolder tabs() {
		return UI.find(view().getCmdComposite(), CTabFolder.class).get(0);
	}

	/** The selected tab's control. */
	private static Composite tab() {
		// Each module tab's control is a Composite, and every tab helper searches for widgets
		// under it.
		return (Composite) tabs().getSelection().getControl();
	}

	private static String consoleText() {
		for (IConsole console : ConsolePlugin.getDefault().getConsoleManager().getConsoles()) {
			if (console instanceof HiCmdConsole) {
				return ((HiCmdConsole) console).getDocument().get();
			}
		}
		// With no HiCmd console registered, as after the plugin stops in j17, the text is empty.
		return "";
	}

	/** Presses the button of the selected tab once no command is running. */
	private static void pressInTab(String button) {
		// Pressing while a command runs brings a busy warning, so this waits for idle first; j09
		// presses without waiting to get that warning on purpose.
		UI.waitFor("idle", () -> !CmdManager.INSTANCE.isBusy());
		UI.press(UI.sync(() -> UI.button(tab(), button)));
	}

	@Test
	public void j01_startupDialogOffersTheFirstConnectorAndTelnetBuildsTheViewAboveTheConsole() throws Exception {
		UI.waitFor("connection dialog", () -> UI.shell("Connection Manager") != null);
		// Serial, the first combo entry, is preselected on the first start.
		assertEquals("Serial", UI.sync(() -> UI.find(UI.shell("Connection Manager"), Combo.class).get(0).getText()));
		// The Peer is created only after the default is checked, and later tests reuse it and this
		// connection.
		peer = new Peer();
		connect(1, peer.port());
		UI.waitFor("view built", WorkbenchTest::viewBuilt);
		assertEquals(Channel.Telnet, CmdView.getCurrentConnect());
		UI.run(() -> {
			IViewReference console = page().findViewReference(IConsoleConstants.ID_CONSOLE_VIEW);
			Control consoleControl = (Control) ((WorkbenchPartReference) console).getModel().getWidget();
			// Comparing the display y of the two parts' top-left corners shows the command view
			// sits above the console.
			assertTrue(view().getCmdComposite().toDisplay(0, 0).y < consoleControl.toDisplay(0, 0).y);
			MWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getService(MWindow.class);
			EModelService models = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getService(EModelService.class);
			for (String id : new String[] { CmdView.ID, IConsoleConstants.ID_CONSOLE_VIEW }) {
				List<MPlaceholder> placeholders = models.findElements(window, id, MPlaceholder.class);
				assertEquals(1, placeholders.size());
				// Each of the two parts has exactly one placeholder in the window model, tagged
				// NoClose.
				assertTrue(placeholders.get(0).getTags().contains("NoClose"));
			}
		});
	}

	@Test
	public void j03_consoleShowsVersionsAndIsReusedByItsFactory() {
		UI.waitFor("versions in the console", () -> consoleText().contains("HiCmd Version: 1.0"));
		UI.run(() -> {
			HiCmdConsole console = HiCmdConsoleFactory.getDefaultConsole();
			// Opening the console again through the factory must keep the same default console
			// rather than create a second one.
			new HiCmdConsoleFactory().openConsole();
			assertEquals(console, HiCmdConsoleFactory.getDefaultConsole());
			// Counting contributions that name the class catches a duplicate registration, which
			// would give 2.
			assertEquals(1, contributions("org.eclipse.ui.console.consoleFactories", HiCmdConsoleFactory.class));
			assertEquals(1, contributions("org.eclipse.ui.console.consolePageParticipants", HiCmdConsolePageParticipant.class));
		});
	}

	private static int contributions(String point, Class<?> type) {
		int count = 0;
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(point)) {
			// Only an exact match between the class attribute and the binary class name counts; an
			// element with no class attribute never matches.
			if (type.getName().equals(element.getAttribute("class"))) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void j04_treeShowsVisibleLevelsSortedAndExpanded() {
		UI.run(() -> {
			Tree tree = UI.find(view().getCmdComposite(), Tree.class).get(0);
			assertEquals(3, tree.getItemCount());
			TreeItem audio = tree.getItem(0);
			assertEquals("audio", audio.getText());
			// audio starts expanded, with its two visible children in name order.
			assertTrue(audio.getExpanded());
			assertEquals(2, audio.getItemCount());
			assertEquals("balance", audio.getItem(0).getText());
			assertEquals("volume", audio.getItem(1).getText());
		});
	}

	@Test
	public void j05_doubleClickOpensOneTabWithAFieldPerParameterAndClosingItDisposesItsContent() throws Exception {
		doubleClick("audio", "volume");
		// The second double-click must reuse the existing tab, hence exactly one tab afterwards.
		doubleClick("audio", "volume");
		UI.run(() -> {
			assertEquals(1, tabs().getItemCount());
			assertEquals("volume", tabs().getSelection().getText().trim());
			// Later tests address these widgets by position: the first Text is the level, then the
			// checkbox and the read-only combo.
			assertEquals(2, UI.find(tab(), Text.class).size());
			assertEquals(SWT.CHECK, UI.find(tab(), Button.class).get(0).getStyle() & SWT.CHECK);
			assertTrue((UI.find(tab(), Combo.class).get(0).getStyle() & SWT.READ_ONLY) != 0);
			assertNotNull(UI.button(tab(), "say"));
		});
		// CTabItem keeps the bounds of its close button in the private field closeRect, read here
		// through reflection.
		Field closeRect = CTabItem.class.getDeclaredField("closeRect");
		closeRect.setAccessible(true);
		long[] left = UI.sync(() -> {
			Rectangle close = (Rectangle) closeRect.get(tabs().getSelection());
			// MouseDown then MouseUp with button 1 at the centre of that rectangle is taken by
			// CTabFolder as a click on the close button.
			for (int type : new int[] { SWT.MouseDown, SWT.MouseUp }) {
				Event event = new Event();
				event.button = 1;
				event.x = close.x + close.width / 2;
				event.y = close.y + close.height / 2;
				tabs().notifyListeners(type, event);
			}
			// Counts the remaining tabs and ScrolledComposite children; both must be zero, so
			// closing the tab disposed its content instead of hiding it.
			return new long[] { tabs().getItemCount(),
					Arrays.stream(tabs().getChildren()).filter(c -> c instanceof ScrolledComposite).count() };
		});
		// Reopens the tab after the counts are taken, so the later tests find volume selected.
		doubleClick("audio", "volume");
		assertEquals(0, left[0]);
		assertEquals(0, left[1]);
	}

	@Test
	public void j06_getSendsTheCommandsAndFillsTheFieldsFromTheReply() throws Exception {
		// Each reply line is name:value for one field: 42 goes into level, 1 checks mute and
		// Cinema selects the mode entry.
		peer.replies.put("get", "level:42\r\nmute:1\r\nmode:Cinema\r\n");
		pressInTab("get");
		UI.waitFor("fields filled", () -> UI.find(tab(), Text.class).get(0).getText().equals("42"));
		UI.run(() -> {
			assertTrue(UI.find(tab(), Button.class).get(0).getSelection());
			assertEquals("Cinema", UI.find(tab(), Combo.class).get(0).getText());
		});
		// One get sends the start word, the first level, the second level and the action as
		// separate lines, then exit.
		for (String line : new String[] { "hicmd", "audio", "volume", "get", "exit" }) {
			assertEquals(line, peer.next());
		}
		UI.waitFor("log", () -> consoleText().contains("Send command:\tget") && consoleText().contains("Begin to execute a command."));
		// While the connection is telnet, a direct I2C command returns false.
		assertFalse(I2cConnectManager.executeCommand(1, new byte[1], 0, null));
	}

	@Test
	public void j07_invalidFieldsWarnAndSendNothing() throws Exception {
		// Each case pairs a bad level with a phrase of its warning: empty, not a number, and 150,
		// above the range 0 to 100.
		String[][] cases = { { "", "must not be empty" }, { "zz", "Please enter a number for level" },
				{ "150", "must be between 0 and 100" } };
		for (String[] field : cases) {
			UI.run(() -> UI.find(tab(), Text.class).get(0).setText(field[0]));
			pressInTab("set");
			assertTrue(UI.closeDialog("Warning").contains(field[1]));
		}
		// None of the rejected values reached the Peer, so validation runs before anything is
		// sent.
		assertTrue(peer.received.isEmpty());
		UI.run(() -> UI.find(tab(), Text.class).get(0).setText("20"));
		pressInTab("set");
		// The valid 20 goes out with the values of the other two fields after it.
		for (String line : new String[] { "hicmd", "audio", "volume", "set 20 1 2", "exit" }) {
			assertEquals(line, peer.next());
		}
		UI.run(() -> {
			((XmlParam) UI.find(tab(), Text.class).get(0).getData("XmlParam")).setRange("-100:100");
			UI.find(tab(), Text.class).get(0).setText("-0x14");
		});
		pressInTab("set");
		for (String line : new String[] { "hicmd", "audio", "volume", "set -0x14 1 2", "exit" }) {
			assertEquals(line, peer.next());
		}
		// Restores the original range, so later tests see the usual limits.
		UI.run(() -> ((XmlParam) UI.find(tab(), Text.class).get(0).getData("XmlParam")).setRange("0:100"));
	}

	@Test
	public void j08_errorReplyOpensAnErrorDialog() {
		// The Peer sends this reply before its own [EOT](OK), and the ERROR line alone makes the
		// view open an Error dialog quoting it.
		peer.replies.put("get", "[EOT](ERROR) refused\r\n");
		pressInTab("get");
		String message = UI.closeDialog("Error");
		assertTrue(message, message.contains("[EOT](ERROR)"));
		// Without the entry, get is answered with only [EOT](OK) again.
		peer.replies.remove("get");
	}

	@Test
	public void j09_noReplyTimesOutAndASecondPressIsBusyUntilItEnds() {
		peer.silent = true;
		// A silent Peer records lines but never answers, so the command stays busy until it times
		// out; clearing first drops lines left over from earlier steps.
		peer.received.clear();
		pressInTab("get");
		UI.waitFor("busy", () -> CmdManager.INSTANCE.isBusy());
		// This second press lands while the first command is still busy.
		UI.press(UI.sync(() -> UI.button(tab(), "get")));
		assertTrue(UI.closeDialog("Warning").contains("busy"));
		// The busy warning is closed first and the timeout warning after it, the order in which
		// they open.
		assertTrue(UI.closeDialog("Warning").contains("timed out"));
		peer.silent = false;
		UI.waitFor("idle again", () -> {
			// Any further Warning is closed while waiting, so a stray dialog cannot keep the
			// command from finishing.
			if (UI.shell("Warning") != null) {
				UI.shell("Warning").close();
			}
			return !CmdManager.INSTANCE.isBusy();
		});
	}

	@Test
	public void j10_dynamicModuleOpensATabPerNamedModuleWhoseCommandsCarryItsSuffix() throws Exception {
		peer.received.clear();
		// The exact line the dynamic query sends, as built by buildCmd; its reply names the
		// modules vi0 and vi1, separated by ;.
		peer.replies.put("hicmd video/vi/vi", "name:vi0;vi1\r\n");
		// The answer arrives 300 ms after its echo, and the module tabs must still appear.
		peer.echoPause = 300;
		doubleClick("video", "vi");
		// Three tabs: the volume tab from j05 plus one per module name.
		UI.waitFor("module tabs", () -> tabs().getItemCount() == 3);
		peer.echoPause = 0;
		assertEquals("hicmd video/vi/vi", peer.next());
		UI.run(() -> assertEquals("vi1", tabs().getSelection().getText().trim()));
		pressInTab("get");
		// The selected module's suffix, 1 from vi1, is sent as its own line between the second
		// level and the action.
		for (String line : new String[] { "hicmd", "video", "vi", "1", "get", "exit" }) {
			assertEquals(line, peer.next());
		}
	}

	@Test
	public void j11_lostConnectionClearsTheChannelAndAPressAsksForAConnection() throws Exception {
		UI.waitFor("idle", () -> !CmdManager.INSTANCE.isBusy());
		// Closing the Peer drops the socket; the plugin must notice and clear both the active
		// connection and the current channel.
		peer.close();
		UI.waitFor("connection lost and channel cleared",
				() -> ConnectionManager.INSTANCE.getActiveConnection() == null && CmdView.getCurrentConnect() == null);
		pressInTab("get");
		// With no channel set, a press asks for a connection instead of sending.
		assertTrue(UI.closeDialog("Information").contains("create a connection"));
	}

	@Test
	public void j12_i2cWarnsForAnOtherChipThenTheM5ChipReadsAndWritesPackedFrames() throws Exception {
		peer = new Peer();
		// deviceChanged runs later because it opens the connection dialog, which connect then
		// fills in with I2C.
		UI.later(() -> view().deviceChanged());
		connect(2, peer.port());
		assertTrue(UI.closeDialog("Warning").contains("does not support I2C"));
		UI.waitFor("other.xml view", () -> viewBuilt() && CmdView.getCurrentConnect() == Channel.I2C
				&& UI.find(view().getCmdComposite(), Tree.class).get(0).getItem(0).getText().equals("audio"));
		// Switching to Hi3251V100 rebuilds the I2C view with picture as its first root, and
		// isM5Chip then reports true.
		UI.later(() -> DeviceManager.INSTANCE.setCurrentDevice("Hi3251V100"));
		UI.waitFor("I2C view", () -> viewBuilt() && CmdView.getCurrentConnect() == Channel.I2C
				&& UI.find(view().getCmdComposite(), Tree.class).get(0).getItem(0).getText().equals("picture"));
		assertTrue(CmdView.isM5Chip());
		doubleClick("picture", "color");
		// The Peer answers every I2C read with these bytes, cut off or zero-padded to the
		// requested length.
		peer.i2cRead = new byte[] { (byte) 0xc8, (byte) 0xe8, 0x03, 0x01, 0x02 };
		pressInTab("get");
		// The read is preceded by one written frame, which the Peer records as W plus each byte in
		// hex.
		assertEquals("W 21 02 00 00 00 00 00", peer.next());
		// Values are decoded little-endian by field width: c8 is 200 in one byte and e8 03 is
		// 0x03e8 = 1000 in two bytes.
		UI.waitFor("decoded values", () -> UI.find(tab(), Text.class).get(1).getText().equals("1000"));
		UI.run(() -> {
			assertEquals("200", UI.find(tab(), Text.class).get(0).getText());
			assertTrue(UI.find(tab(), Button.class).get(0).getSelection());
			assertEquals("Auto", UI.find(tab(), Combo.class).get(0).getText());
		});
		pressInTab("set");
		// Set writes the fields back packed the same way: c8, then e8 03, then the checkbox and
		// combo bytes.
		assertEquals("W 71 01 c8 e8 03 01 02", peer.next());
		// The console log writes each byte as 0x with unpadded hex, so 03 appears as 0x3.
		UI.waitFor("log", () -> consoleText().contains("0xc8 0xe8 0x3 0x1 0x2") && consoleText().contains("Command execution success."));
		// With a maximum of 256 the level no longer fits one byte: 2c 01 is 0x012c = 300, e8 03 is
		// 1000, and the sixth byte, 01, selects On.
		UI.run(() -> ((XmlParam) UI.find(tab(), Text.class).get(0).getData("XmlParam")).setRange("0:256"));
		peer.i2cRead = new byte[] { 0x2c, 0x01, (byte) 0xe8, 0x03, 0x01, 0x01 };
		pressInTab("get");
		UI.waitFor("list after a maximum of 256", () -> UI.find(tab(), Combo.class).get(0).getText().equals("On"));
		assertEquals("300", UI.sync(() -> UI.find(tab(), Text.class).get(0).getText()));
		// Discards the write frame that preceded this read.
		peer.next();
		UI.run(() -> UI.find(tab(), Text.class).get(0).setText("250"));
		pressInTab("set");
		// 250 is now packed into two bytes, fa 00, because the range reaches 256.
		assertEquals("W 71 01 fa 00 e8 03 01", peer.next());
		doubleClick("panel", "backlight");
		UI.run(() -> ((XmlParam) UI.find(tab(), Text.class).get(0).getData("XmlParam")).setRange("0:20000000"));
		peer.i2cRead = new byte[] { 0x40, 0x4b, 0x4c, 0x00, 0x01 };
		pressInTab("get");
		// Above 16 bits the value takes four bytes: 40 4b 4c 00 is 0x004c4b40 = 5000000, and the
		// following 01 checks the box.
		UI.waitFor("four-byte value", () -> UI.find(tab(), Text.class).get(0).getText().equals("5000000"));
		assertTrue(UI.sync(() -> UI.find(tab(), Button.class).get(0).getSelection()));
	}

	@Test
	public void j13_chipChangeWithoutConnectionOpensTheDialogWithTheLastConnectorAndSerialConnects() throws Exception {
		peer.close();
		// Drops the I2C connection first, so the chip change below finds no connection.
		UI.waitFor("connection lost", () -> ConnectionManager.INSTANCE.getActiveConnection() == null);
		peer = new Peer();
		String link = new File("target/run-test/ttyPeer").getAbsolutePath();
		// socat exposes a pseudo-terminal at the link and relays it to the new Peer's port, giving
		// the serial connector a device to open; the link exists only once socat is ready.
		socat = new ProcessBuilder("socat", "pty,link=" + link + ",raw,echo=0", "tcp:127.0.0.1:" + peer.port()).start();
		UI.waitFor("pseudo-terminal", () -> new File(link).exists());
		UI.later(() -> DeviceManager.INSTANCE.setCurrentDevice("Hi3716"));
		UI.waitFor("connection dialog", () -> UI.shell("Connection Manager") != null);
		// A chip change without a connection opens the dialog with the last connector used, I2C,
		// preselected.
		assertEquals("I2C", UI.sync(() -> UI.find(UI.shell("Connection Manager"), Combo.class).get(0).getText()));
		UI.run(() -> {
			Combo combo = UI.find(UI.shell("Connection Manager"), Combo.class).get(0);
			combo.select(0);
			combo.notifyListeners(SWT.Selection, new Event());
			// For serial, the first Text is the device path.
			UI.find(UI.shell("Connection Manager"), Text.class).get(0).setText(link);
		});
		UI.press(UI.sync(() -> UI.button(UI.shell("Connection Manager"), "OK")));
		UI.waitFor("other.xml view over serial", () -> viewBuilt() && CmdView.getCurrentConnect() == Channel.Serial
				&& UI.find(view().getCmdComposite(), Tree.class).get(0).getItem(0).getText().equals("audio"));
		assertFalse(CmdView.isM5Chip());
	}

	@Test
	public void j13a_typeParameterOfTheChipsHiCmdToolDecidesTheSeries() {
		Chip chip = new Chip();
		chip.setName("Hi3798");
		// The hand-built chip's tool entry for this plugin carries type=Hi3251V100, and that
		// parameter, not the chip name Hi3798, picks the series.
		chip.getToolList().add(new Tool(Arrays.asList(Activator.PLUGIN_ID), "type=Hi3251V100"));
		UI.run(() -> view().deviceChanged(chip));
		assertTrue(CmdView.isM5Chip());
		assertEquals("panel", UI.sync(() -> UI.find(view().getCmdComposite(), Tree.class).get(0).getItem(2).getText()));
		// Both the tree and the composite's setting follow the type: panel is the third root and
		// the setting is named Hi3251V100.
		assertEquals("Hi3251V100", UI.sync(() -> ((IDeviceSetting) view().getCmdComposite().getSetting()).getName()));
		// After the perspective is activated again, the view no longer follows the hand-built
		// chip.
		UI.run(() -> view().perspectiveActivated(page(), page().getPerspective()));
		assertFalse(CmdView.isM5Chip());
		assertEquals("system", UI.sync(() -> UI.find(view().getCmdComposite(), Tree.class).get(0).getItem(2).getText()));
	}

	@Test
	public void j14_m5ChipOverSerialSendsAnI2cFirstLevelAsTypedBytesBetween0x13And0x11() throws Exception {
		UI.later(() -> DeviceManager.INSTANCE.setCurrentDevice("Hi3251V100"));
		// Waits for the three-root tree of Hi3251-serial.xml, whose third first level is the
		// I2C-type panel.
		UI.waitFor("Hi3251-serial.xml view", () -> viewBuilt()
				&& UI.find(view().getCmdComposite(), Tree.class).get(0).getItemCount() == 3
				&& UI.find(view().getCmdComposite(), Tree.class).get(0).getItem(2).getText().equals("panel"));
		doubleClick("panel", "backlight");
		UI.run(() -> {
			// Level 100, second field 500 and a checked box give the decimal bytes expected below.
			UI.find(tab(), Text.class).get(0).setText("100");
			UI.find(tab(), Text.class).get(1).setText("500");
			UI.find(tab(), Button.class).get(0).setSelection(true);
		});
		// Changes the shared configuration object that the send reads its delay from.
		XmlDataHelper.getXmlData().getXmlHiCmd().setI2cDelay("100");
		int logged = consoleText().length();
		pressInTab("set");
		// Over serial, an I2C first level goes out as typed bytes: first 0x13, which the Peer
		// answers with an i2c prompt, then one line of decimal bytes, where 500 = 0x01f4 is sent
		// as 244 then 1, then 0x11.
		assertEquals("char 13", peer.next());
		assertEquals("163 16 100 244 1 1 0", peer.next());
		assertEquals("char 11", peer.next());
		// Only text logged after the press counts; the reply to the byte line must appear before
		// the 0x11 character.
		UI.waitFor("reply to the typed bytes before 0x11", () -> {
			String text = consoleText().substring(logged);
			return text.contains("[EOT](OK)") && text.indexOf("[EOT](OK)") < text.indexOf("\u0011");
		});
		// A delay with a unit suffix is not a plain number; the step only requires CmdManager to
		// return to idle after this set.
		XmlDataHelper.getXmlData().getXmlHiCmd().setI2cDelay("10ms");
		pressInTab("set");
		UI.sleep(1000);
		UI.waitFor("idle after a command that failed", () -> !CmdManager.INSTANCE.isBusy());
	}

	@Test
	public void j15_lostConnectionThenChipChangeOffersTheLastConnectorAndCancelClosesThePerspective() throws Exception {
		UI.waitFor("idle", () -> !CmdManager.INSTANCE.isBusy());
		peer.close();
		UI.waitFor("connection lost", () -> ConnectionManager.INSTANCE.getActiveConnection() == null);
		// With both the Peer and the bridge gone, no serial device remains to connect to.
		socat.destroy();
		UI.later(() -> DeviceManager.INSTANCE.setCurrentDevice("Hi3716"));
		UI.waitFor("connection dialog", () -> UI.shell("Connection Manager") != null);
		// The last connector used is now Serial, and the dialog preselects it.
		assertEquals("Serial", UI.sync(() -> UI.find(UI.shell("Connection Manager"), Combo.class).get(0).getText()));
		UI.press(UI.sync(() -> UI.button(UI.shell("Connection Manager"), "Cancel")));
		// After Cancel the HiCmd perspective must close; a null page or perspective also counts as
		// closed.
		UI.waitFor("perspective closed", () -> page() == null || page().getPerspective() == null
				|| !HiCmdPerspective.ID.equals(page().getPerspective().getId()));
	}

	@Test
	public void j16_missingConfigurationFileIsNamedInAnErrorDialog() {
		// loadXml runs later because a missing file opens a modal Error dialog naming it.
		UI.later(() -> XmlDataHelper.loadXml("Resources/HiCmd/Hi9999-serial.xml"));
		assertTrue(UI.closeDialog("Error").contains("Hi9999-serial.xml"));
	}

	@Test
	public void j17_stoppingThePluginRemovesItsConsolesAndConnectionListeners() throws Exception {
		Platform.getBundle(Activator.PLUGIN_ID).stop();
		assertEquals(null, Activator.getDefault());
		// Stopping the bundle clears the default instance and removes the HiCmd console, so
		// consoleText returns empty.
		assertFalse(consoleText().contains("HiCmd Version"));
		peer = new Peer();
		TelnetConnectorSetting telnet = (TelnetConnectorSetting) ConnectionManager.INSTANCE.getConnectors()[1];
		telnet.setValues(new String[] { "localhost", String.valueOf(peer.port()) });
		// A connection opened directly after the stop still reaches the fresh Peer, which echoes
		// the line.
		UI.sync(() -> ConnectionManager.INSTANCE.connect(telnet)).send("ping\n");
		assertEquals("ping", peer.next());
		UI.sleep(500);
		// The plugin's receive buffer must not collect the echo, so its connection listener is
		// gone.
		assertFalse(TelnetConnectManager.receivedBuffer.toString().contains("ping"));
	}
}
