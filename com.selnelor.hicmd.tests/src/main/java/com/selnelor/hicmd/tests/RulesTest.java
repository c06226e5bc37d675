/*
 * Checks the fixed rules the plugin's jobs rely on by calling production helpers directly with
 * small literal inputs and asserting exact results. It covers number parsing and formatting, field
 * validation, list-range parsing, command building, sorting, tree filtering and XML configuration
 * parsing. The configuration test passes a relative resource path and reads the resulting model
 * through the shared XmlData the helper was given. The last test needs the plugin running, since
 * it asks the Activator for install files.
 */
package com.selnelor.hicmd.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.selnelor.hicmd.Activator;
import com.selnelor.hicmd.connect.CmdManager;
import com.selnelor.hicmd.model.Channel;
import com.selnelor.hicmd.model.xml.XmlData;
import com.selnelor.hicmd.model.xml.XmlFirstLevel;
import com.selnelor.hicmd.model.xml.XmlSecondLevel;
import com.selnelor.hicmd.ui.AbstractBaseComposite;
import com.selnelor.hicmd.ui.SecondLevelComposite;
import com.selnelor.hicmd.ui.provider.LevelTreeContentProvider;
import com.selnelor.hicmd.utility.ComparatorUtils;
import com.selnelor.hicmd.utility.HiToolUtils;
import com.selnelor.hicmd.utility.StringUtils;
import com.selnelor.hicmd.utility.XmlDataHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

import org.dom4j.DocumentHelper;
import org.junit.Test;

/**
 * The rules the jobs rest on: conversions, field formats, list ranges, command building and
 * configuration parsing.
 */
public class RulesTest {

	@Test
	public void stringUtilsConvertDecimalAndHex() {
		// A 0x prefix selects base 16, so 0x1f gives 1*16+15 = 31; text without the prefix is read
		// as decimal.
		assertEquals(31, StringUtils.convertStringToInt("0x1f"));
		assertEquals(300, StringUtils.convertStringToInt("300"));
		// Letters without a 0x prefix are not taken as hex, so parsing fails instead of yielding a
		// partial number.
		assertThrows(NumberFormatException.class, () -> StringUtils.convertStringToInt("12ab"));
		// Blank text converts to zero rather than throwing.
		assertEquals(0, StringUtils.convertStringToLong(" "));
		// parseHexValue reads its input as hex even with no prefix, so ff is 255.
		assertEquals(255L, StringUtils.parseHexValue("ff"));
		// Value and bounds may mix bases, and the upper bound is inclusive: 0x10 is 16, which
		// equals the bound 16.
		assertTrue(StringUtils.hexInRange("0x10", "0", "16"));
		// 17 lies above the bound 0x10, which is 16, so the check fails.
		assertFalse(StringUtils.hexInRange("17", "0", "0x10"));
		// The width counts hex digits after the prefix: 0x1a padded to four digits is 0x001a.
		assertEquals("0x001a", StringUtils.toHexString(0x1a, 4));
		// Units step by 1024: 3072 is 3*1024, shown as 3K.
		assertEquals("3K", StringUtils.convertUnit(3072));
		// The reverse direction: 2M is 2*1024*1024 = 2097152.
		assertEquals(2097152L, StringUtils.convertToNumber("2M"));
		// Text that is not a number with a unit gives -1 instead of throwing.
		assertEquals(-1L, StringUtils.convertToNumber("x"));
	}

	@Test
	public void fieldFormatsAcceptNumbersAndHexOnly() {
		// Both a 0x-prefixed hex string and a plain decimal string are accepted.
		assertTrue(AbstractBaseComposite.isValidHexString("0x1F"));
		assertTrue(AbstractBaseComposite.isValidHexString("150"));
		assertFalse(AbstractBaseComposite.isValidHexString("zz"));
		// Nine digits are rejected although each is a digit, so the check also limits the length.
		assertFalse(AbstractBaseComposite.isValidHexString("123456789"));
	}

	@Test
	public void listRangeKeepsOrderAndRejectsEmpty() {
		// Range text is a ;-separated list of name:value pairs, and the LinkedHashMap keeps the
		// names in the order written.
		LinkedHashMap<String, String> range = SecondLevelComposite.getListRange("Off:0;On:1;Auto:300");
		assertEquals(Arrays.asList("Off", "On", "Auto"), new ArrayList<String>(range.keySet()));
		assertEquals("300", range.get("Auto"));
		// An empty range yields null rather than an empty map, so callers must check for null.
		assertNull(SecondLevelComposite.getListRange(""));
	}

	@Test
	public void commandsAreBuiltFromTheLevels() {
		XmlFirstLevel first = new XmlFirstLevel();
		first.setCmd("video");
		XmlSecondLevel second = new XmlSecondLevel();
		second.setCmd("vi");
		second.setParentXmlFirstLevel(first);
		// The command starts with hicmd, then joins the first-level cmd, the second-level cmd and
		// the given name with slashes; j10 in WorkbenchTest expects this exact line from the peer.
		assertEquals("hicmd video/vi/vi", CmdManager.buildCmd(second, "vi"));
		// Bytes are written as unsigned decimals, each followed by a space: 0x10 is 16, and 0xFF
		// is 255, not -1.
		assertEquals("16 255 ", CmdManager.formatI2cSerialCmd(new byte[] { 0x10, (byte) 0xFF }));
	}

	@Test
	public void secondLevelsSortByNameIgnoringCase() {
		XmlSecondLevel a = new XmlSecondLevel();
		a.setName_en("Volume");
		XmlSecondLevel b = new XmlSecondLevel();
		b.setName_en("balance");
		ArrayList<XmlSecondLevel> levels = new ArrayList<XmlSecondLevel>(Arrays.asList(a, b));
		// ComparatorUtils orders by name_en ignoring case, so balance comes before Volume,
		// although plain string order puts uppercase V before lowercase b.
		levels.sort(new ComparatorUtils());
		assertEquals(b, levels.get(0));
	}

	@Test
	public void levelTreeHidesSecondLevelsWithoutDroppingThem() {
		XmlFirstLevel first = new XmlFirstLevel();
		// Only the first level is made visible; the second level keeps its default visibility,
		// which the provider treats as hidden.
		first.setVisable(true);
		XmlSecondLevel hidden = new XmlSecondLevel();
		first.addXmlSecondLevelToList(hidden);
		LevelTreeContentProvider provider = new LevelTreeContentProvider();
		assertEquals(0, provider.getChildren(first).length);
		// Filtering happens only in the provider, and the model list still holds the hidden level.
		assertEquals(1, first.getSecondLevelList().size());
		// A first level is a tree root, so it has no parent.
		assertNull(provider.getParent(first));
	}

	@Test
	public void configurationFileIsParsedWithVisibilityAndOrder() {
		XmlData data = new XmlData();
		// loadXml fills whichever XmlData was last set on the helper, so data sees the parsed
		// result.
		XmlDataHelper.setXmlData(data);
		XmlDataHelper.loadXml("Resources/HiCmd/Hi3251-serial.xml");
		assertEquals("hicmd", data.getXmlHiCmd().getStartCmd());
		assertEquals("10", data.getXmlHiCmd().getI2cDelay());
		// The first parsed level is audio, carrying index 1.
		XmlFirstLevel audio = data.getFirstLevel().get(0);
		assertEquals(1, audio.getIndex());
		assertEquals("balance", audio.getSecondLevelList().get(0).getName_en());
		// The model keeps hidden second levels, so balance is listed while its visable flag is
		// false.
		assertFalse(audio.getSecondLevelList().get(0).isVisable());
		// The third first level parses to the I2C channel, the type the serial M5 test in
		// WorkbenchTest sends as typed bytes.
		assertEquals(Channel.I2C, data.getFirstLevel().get(2).getFirstLevelType());
		assertTrue(data.getFirstLevel().get(1).getSecondLevelList().get(0).isDynamic());
		assertEquals("3", data.getFirstLevel().get(2).getSecondLevelList().get(0).getXmlGroupList().get(0).getId());
	}

	@Test
	public void missingAttributesTakeTheirDefaults() throws Exception {
		XmlFirstLevel level = XmlDataHelper.parsingXmlFirstLevel(DocumentHelper.parseText(
				"<FirstLevel name_en='sys' visable='yes'><SecondLevel name_en='b'/></FirstLevel>").getRootElement(),
				new File("."), 4);
		// With no cmd attribute, the cmd falls back to name_en.
		assertEquals("sys", level.getCmd());
		// A missing type attribute defaults to the serial channel.
		assertEquals(Channel.Serial, level.getFirstLevelType());
		// The value yes in visable counts as true.
		assertTrue(level.isVisable());
		// A SecondLevel without visable is hidden, the same default the tree test relies on.
		assertFalse(level.getSecondLevelList().get(0).isVisable());
		assertEquals("b", level.getSecondLevelList().get(0).getCmd());
		// An element that is not a FirstLevel gives null instead of a level, even with a null
		// File.
		assertNull(XmlDataHelper.parsingXmlFirstLevel(DocumentHelper.parseText("<group/>").getRootElement(), null, 1));
	}

	@Test
	public void installPathAndPluginFilesAreFound() {
		// The install path ends with a slash, so a relative file name can be appended to it
		// directly.
		assertTrue(HiToolUtils.getInstallPath().endsWith("/"));
		// getImageDescriptor finds any existing plugin file, not only images, and returns null for
		// a missing one.
		assertNotNull(Activator.getImageDescriptor("plugin.xml"));
		assertNull(Activator.getImageDescriptor("icons/none.gif"));
	}
}
