/*
 * Builds an XmlData tree from a command configuration XML file. readXmlData creates a fresh
 * XmlData in a static field, picks the file path and channel, and calls loadXml. loadXml reads the
 * root's startcmd, endcmd and i2cDelay, filling in defaults, and hands each FirstLevel element to
 * parsingXmlFirstLevel. That method builds second levels, groups, cmds and params with 1-based
 * document-order indexes, then sorts the second levels by name_en. loadXml writes into the static
 * field, so readXmlData or setXmlData must run first; a missing file or a parse error shows an
 * error dialog rather than throwing.
 */
package com.selnelor.hicmd.utility;

import com.selnelor.hicmd.Messages;
import com.selnelor.hicmd.model.Channel;
import com.selnelor.hicmd.model.parsedObj.ParamIO;
import com.selnelor.hicmd.model.parsedObj.ParamType;
import com.selnelor.hicmd.model.xml.XmlCmd;
import com.selnelor.hicmd.model.xml.XmlData;
import com.selnelor.hicmd.model.xml.XmlFirstLevel;
import com.selnelor.hicmd.model.xml.XmlGroup;
import com.selnelor.hicmd.model.xml.XmlHiCmd;
import com.selnelor.hicmd.model.xml.XmlParam;
import com.selnelor.hicmd.model.xml.XmlSecondLevel;
import com.selnelor.hicmd.views.CmdView;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * <li>the content of xml data(First Level, Second Level) class objects array
 * 
 */
public class XmlDataHelper {

	/**
	 * These paths are relative, so File resolves them against the working directory. The forward
	 * slash is a separator on Windows and Linux alike.
	 */
	public static final String DEVICE_SETTING_FOLDER = "Resources/HiCmd/";
	/**
	 * Used as the whole path when CmdView.isM5Chip is false, with the channel forced to Serial.
	 */
	public static final String DEVICE_SETTING_FOLDER_OTHER_CHIP = "Resources/HiCmd/other.xml";
	/**
	 * Suffixes appended to DEVICE_SETTING_FOLDER plus CmdView.M5_SERIES_CHIP_NAME; the current
	 * connection picks which one, giving Resources/HiCmd/ followed by that name and -serial.xml or
	 * -i2c.xml.
	 */
	public static final String XML_SERIAL = "-serial.xml";
	public static final String XML_I2C = "-i2c.xml";

	/**
	 * Element names matched exactly by dom4j's elementIterator, so a differently cased tag such as
	 * firstlevel is skipped.
	 */
	private static final String LABEL_FIRST_LEVEL = "FirstLevel";
	private static final String LABEL_SECOND_LEVEL = "SecondLevel";
	private static final String LABEL_GROUP = "group";
	private static final String LABEL_CMD = "cmd";
	private static final String LABEL_PARAM = "param";

	/**
	 * The same name_en, name_zh and visable attributes are read on FirstLevel, SecondLevel and
	 * group elements.
	 */
	private static final String ATT_NAME_EN = "name_en";
	private static final String ATT_NAME_ZH = "name_zh";
	private static final String ATT_VISABLE = "visable";
	private static final String ATT_DYNAMIC = "dynamic";
	private static final String ATT_CMD = "cmd";
	private static final String ATT_TYPE = "type";
	private static final String ATT_RANGE = "range";
	private static final String ATT_PROPERTY = "property";
	private static final String ATT_DESCRIPT_EN = "descript_en";
	private static final String ATT_DESCRIPT_ZH = "descript_zh";
	private static final String ATT_RETURN = "return";
	private static final String ATT_COMPARE = "compare";

	private static final String ATT_HICMD_STARTCMD = "startcmd";
	private static final String ATT_HICMD_ENDCMD = "endcmd";
	private static final String ATT_HICMD_I2CDELAY = "i2cDelay";

	private static final String ATT_FIRSTLEVEL_CMD = "cmd";
	private static final String ATT_FIRSTLEVEL_TYPE = "type";

	private static final String ATT_GROUP_ID = "id";
	private static final String ATT_CMD_DELAY = "delay";

	/**
	 * Defaults used when the root element lacks startcmd, endcmd or i2cDelay; i2cDelay stays a
	 * string, so "10" is never parsed here.
	 */
	private static final String DEFAULT_STARTCMD_HICMD = "hicmd";
	private static final String DEFAULT_ENDCMD_HICMD = "exit";
	private static final String DEFAULT_I2CDELAY_HICMD = "10";

	/**
	 * Shared result of the last readXmlData or setXmlData, and null until one of them runs.
	 * loadXml writes into it without a check, so calling loadXml on an existing file first throws
	 * NullPointerException at setXmlHiCmd.
	 */
	private static XmlData xmlData = null;

	/**
	 * string to the paramIO
	 * 
	 * @param str
	 * @return
	 */
	public static ParamIO stringToParamIO(String str) {
		// Matches case-insensitively against the enum constant names, so "I" gives ParamIO.i; any
		// other text gives null, and a null str throws NullPointerException.
		if (str.equalsIgnoreCase(ParamIO.i.name())) {
			return ParamIO.i;
		} else if (str.equalsIgnoreCase(ParamIO.r.name())) {
			return ParamIO.r;
		} else {
			return null;
		}
	}

	/**
	 * <li>read the xml file into the xmlData class
	 * 
	 * @param filePath
	 */
	public static void loadXml(String filePath) {
		try {
			// read date for xml
			File file = new File(filePath);
			// A missing path or a directory shows an error naming the file and returns, so no
			// HiCmd settings and no first levels are added.
			if (!file.exists() || !file.isFile()) {
				MessageDialog.openError(Display.getDefault().getActiveShell(),
						Messages.Message_Error,
						NLS.bind(Messages.XmlDataHelper_ConfigXML_IsNotExit,
								file.getName()));
				return; // 系统配置文件丢失
			}

			SAXReader reader = new SAXReader();
			// do not resolve external entities
			reader.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId,
						String systemId) {
					// Every external entity, such as a DTD reference, is replaced by empty input,
					// so reading never fetches another file or URL.
					return new InputSource(new StringReader(""));
				}
			});
			// Malformed XML throws DocumentException here, which the catch below handles before
			// anything is stored.
			Document document = reader.read(file);

			// get the element
			Element hicmdElement = document.getRootElement();
			File home = new File(file.getParent());
			// 1-based position among the parsed FirstLevel elements; it advances only after a
			// successful parse, so a skipped element leaves no gap.
			int firstLevelIndex = 1;
			
			/*
			 * 对<HiCmd></HiCmd>赋值
			 * 数据相关的一些属性的初始化放在这里
			 */
			XmlHiCmd xmlHiCmd = new XmlHiCmd();
			
			String startCmd = hicmdElement
					.attributeValue(ATT_HICMD_STARTCMD);
			if (startCmd == null) {
				startCmd = DEFAULT_STARTCMD_HICMD;
			}
			xmlHiCmd.setStartCmd(startCmd);
			
			String endCmd = hicmdElement.attributeValue(ATT_HICMD_ENDCMD);
			if (endCmd == null) {
				endCmd = DEFAULT_ENDCMD_HICMD;
			}
			xmlHiCmd.setEndCmd(endCmd);
			
			String i2cDelay = hicmdElement
					.attributeValue(ATT_HICMD_I2CDELAY);
			if (i2cDelay == null) {
				i2cDelay = DEFAULT_I2CDELAY_HICMD;
			}
			xmlHiCmd.setI2cDelay(i2cDelay);
			xmlData.setXmlHiCmd(xmlHiCmd);
			

			for (Iterator<Element> it = hicmdElement
					.elementIterator(LABEL_FIRST_LEVEL); it.hasNext();) {
				Element firstLevelElement = it.next();
				XmlFirstLevel xmlFirstLevel = parsingXmlFirstLevel(
						firstLevelElement, home, firstLevelIndex);
				if (xmlFirstLevel == null) {
					continue;
				} else {
					firstLevelIndex++;
				}

				// First levels are appended in document order and, unlike second levels, are not
				// sorted.
				xmlData.addXmlFirstLevelToList(xmlFirstLevel);
			}

		} catch (DocumentException e) {
			// Only parse failures are reported here; a NullPointerException from a param without a
			// type is not caught and reaches the caller.
			e.printStackTrace();
			MessageDialog.openError(Display.getDefault().getActiveShell(),
					"Error", e.getMessage());
		}
	}

	/**
	 * parsing the firstLevel element to the xmlFirstLevel class
	 * 
	 * @param firstLevelElement
	 * @param home
	 * @param firstLevelIndex
	 * @return
	 */
	public static XmlFirstLevel parsingXmlFirstLevel(Element firstLevelElement,
			File home, int firstLevelIndex) {
		// Returns null for a null element or one not named FirstLevel; loadXml then skips it
		// without using up an index.
		if (firstLevelElement == null
				|| !firstLevelElement.getName().equals(LABEL_FIRST_LEVEL)) {
			return null;
		}

		XmlFirstLevel xmlFirstLevel = new XmlFirstLevel();
		// set the firstLevel
		String nameEn = firstLevelElement.attributeValue(ATT_NAME_EN);
		xmlFirstLevel.setName_en(nameEn);

		String nameZh = firstLevelElement.attributeValue(ATT_NAME_ZH);
		xmlFirstLevel.setName_zh(nameZh);

		String visable = firstLevelElement.attributeValue(ATT_VISABLE);
		// convertBool makes an absent visable false, so a FirstLevel without it is hidden, and the
		// tree provider then shows no second levels under it.
		xmlFirstLevel.setVisable(convertBool(visable));

		String firstLevelCmd = firstLevelElement.attributeValue(ATT_FIRSTLEVEL_CMD);
		// Without a cmd attribute the English name doubles as the command text; for example,
		// name_en="reg" gives cmd "reg".
		if (firstLevelCmd != null) {
			xmlFirstLevel.setCmd(firstLevelCmd);
		} else {
			xmlFirstLevel.setCmd(nameEn);
		}
		
		String firstLevelType = firstLevelElement.attributeValue(ATT_FIRSTLEVEL_TYPE);
		// Matched case-insensitively against the Channel names, so "i2c" gives I2C; an absent or
		// unknown type falls back to Serial.
		if (firstLevelType != null) {
			if (firstLevelType.equalsIgnoreCase(Channel.Serial.name())) {
				xmlFirstLevel.setFirstLevelType(Channel.Serial);
			} else if (firstLevelType.equalsIgnoreCase(Channel.I2C.name())) {
				xmlFirstLevel.setFirstLevelType(Channel.I2C);
			} else {
				xmlFirstLevel.setFirstLevelType(Channel.Serial);
			}
		} else {
			xmlFirstLevel.setFirstLevelType(Channel.Serial);
		}

		xmlFirstLevel.setIndex(firstLevelIndex);

		// Counts every SecondLevel element from 1 in document order before the sort below, so each
		// index keeps its XML position after reordering.
		int secondIndex = 1;
		for (Iterator<Element> it = firstLevelElement
				.elementIterator(LABEL_SECOND_LEVEL); it.hasNext();) {
			Element secondLevelElement = it.next();
			XmlSecondLevel xmlSecondLevel = new XmlSecondLevel();

			String secondNameEn = secondLevelElement
					.attributeValue(ATT_NAME_EN);
			xmlSecondLevel.setName_en(secondNameEn);

			String secondNameZh = secondLevelElement
					.attributeValue(ATT_NAME_ZH);
			xmlSecondLevel.setName_zh(secondNameZh);

			String secondVisable = secondLevelElement
					.attributeValue(ATT_VISABLE);
			xmlSecondLevel.setVisable(convertBool(secondVisable));

			String secondDynamic = secondLevelElement
					.attributeValue(ATT_DYNAMIC);
			// Unlike convertBool, dynamic is true only for the text "true", case-insensitive, and
			// false for anything else.
			if (secondDynamic == null) {
				xmlSecondLevel.setDynamic(false);
			} else if (secondDynamic.equalsIgnoreCase("true")) {
				xmlSecondLevel.setDynamic(true);
			} else {
				xmlSecondLevel.setDynamic(false);
			}

			// Same fallback as the first level: a missing cmd defaults to this element's name_en.
			String secondCmd = secondLevelElement.attributeValue(ATT_CMD);
			if (secondCmd != null) {
				xmlSecondLevel.setCmd(secondCmd);
			} else {
				xmlSecondLevel.setCmd(secondNameEn);
			}

			// parent xmlFirstLevel
			xmlSecondLevel.setParentXmlFirstLevel(xmlFirstLevel);
			xmlSecondLevel.setIndex(secondIndex);
			secondIndex++;

			// group

			int groupIndex = 1;
			// Group indexes restart at 1 under each second level; the id attribute is stored as
			// given, possibly null.
			for (Iterator<Element> itGroup = secondLevelElement
					.elementIterator(LABEL_GROUP); itGroup.hasNext();) {
				Element groupElement = itGroup.next();
				XmlGroup xmlGroup = new XmlGroup();

				String groupEn = groupElement.attributeValue(ATT_NAME_EN);
				xmlGroup.setName_en(groupEn);

				String groupZh = groupElement.attributeValue(ATT_NAME_ZH);
				xmlGroup.setName_zh(groupZh);

				String groupVisable = groupElement.attributeValue(ATT_VISABLE);
				xmlGroup.setVisable(convertBool(groupVisable));
				
				String groupId = groupElement.attributeValue(ATT_GROUP_ID);
				xmlGroup.setId(groupId);

				xmlGroup.setIndex(groupIndex);
				groupIndex++;

				/*
				 * 第三列控件按照HiCmd.xml中摆放的先后顺序对cmd进行排序
				 */

				int xmlCmdIndex = 1;
				// Cmd and param children are read in two separate passes, so all cmds are added
				// before any param, whatever their order in the XML; cmd indexes restart at 1 in
				// each group.
				for (Iterator<Element> itXmlCmd = groupElement
						.elementIterator(LABEL_CMD); itXmlCmd.hasNext();) {
					Element cmdElement = itXmlCmd.next();
					XmlCmd xmlCmd = new XmlCmd();

					String cmdNameEn = cmdElement.attributeValue(ATT_NAME_EN);
					xmlCmd.setName_en(cmdNameEn);

					// No fallback here: a cmd element without a cmd attribute gets null, and delay
					// is kept as the raw string or null.
					String cmd = cmdElement.attributeValue(ATT_CMD);
					xmlCmd.setCmd(cmd);

					String cmdDelay = cmdElement.attributeValue(ATT_CMD_DELAY);
					xmlCmd.setDelay(cmdDelay);

					xmlCmd.setCmdIndex(xmlCmdIndex);
					xmlCmdIndex++;

					xmlGroup.addXmlCmdToList(xmlCmd);
				}

				// param
				for (Iterator<Element> itParam = groupElement
						.elementIterator(LABEL_PARAM); itParam.hasNext();) {
					Element paramElement = itParam.next();
					XmlParam xmlParam = new XmlParam();

					String paramNameEn = paramElement
							.attributeValue(ATT_NAME_EN);
					xmlParam.setName_en(paramNameEn);

					String paramType = paramElement.attributeValue(ATT_TYPE);
					// The type attribute is required: a missing one makes convertParamType throw
					// NullPointerException.
					xmlParam.setType(convertParamType(paramType));

					// Range, property, both descriptions and return are stored as raw strings or
					// null, with no parsing or checking.
					String paramRange = paramElement.attributeValue(ATT_RANGE);
					xmlParam.setRange(paramRange);

					String paramProperty = paramElement
							.attributeValue(ATT_PROPERTY);
					xmlParam.setProperty(paramProperty);

					String paramDescriptEn = paramElement
							.attributeValue(ATT_DESCRIPT_EN);
					xmlParam.setDescript_en(paramDescriptEn);

					String paramDescriptZh = paramElement
							.attributeValue(ATT_DESCRIPT_ZH);
					xmlParam.setDescript_zh(paramDescriptZh);

					String paramReturn = paramElement
							.attributeValue(ATT_RETURN);
					xmlParam.setReturnStr(paramReturn);

					String paramCompare = paramElement
							.attributeValue(ATT_COMPARE);
					// compare follows convertBool, so compare="0" or compare="" is true; only an
					// absent attribute or false turns it off.
					xmlParam.setCompare(convertBool(paramCompare));
					xmlGroup.addXmlParamToList(xmlParam);
				}

				xmlSecondLevel.addXmlGroupToList(xmlGroup);
			}

			xmlFirstLevel.addXmlSecondLevelToList(xmlSecondLevel);
		}
		
		// sort the second level list by name_en
		ArrayList<XmlSecondLevel> secondLevelList = xmlFirstLevel
				.getSecondLevelList();
		// Sorts the list returned by getSecondLevelList case-insensitively by name_en. With two or
		// more second levels, one lacking name_en makes the sort throw NullPointerException. For
		// example, document order b (index 1), A (index 2) ends as A, b.
		Collections.sort(secondLevelList, new ComparatorUtils());

		return xmlFirstLevel;
	}

	/**
	 * Maps int, bool, list and string case-insensitively to ParamType; any other text yields null,
	 * leaving the param with a null type.
	 */
	private static ParamType convertParamType(String inputStr) {
		if (inputStr.equalsIgnoreCase("int")) {
			return ParamType.intType;
		} else if (inputStr.equalsIgnoreCase("bool")) {
			return ParamType.boolType;
		} else if (inputStr.equalsIgnoreCase("list")) {
			return ParamType.listType;
		} else if (inputStr.equalsIgnoreCase("string")) {
			return ParamType.stringType;
		} else {
			return null;
		}
	}

	/**
	 * Only an absent attribute or the text false in any case gives false; everything else,
	 * including "", "0" or "no", gives true.
	 */
	private static boolean convertBool(String inputStr) {
		if (inputStr == null) {
			return false;
		}

		if (inputStr.equalsIgnoreCase("false")) {
			return false;
		} else {
			return true; // just consider false string case
		}
	}

	public static XmlData readXmlData() {
		// Each call replaces the shared XmlData with a new one before loading, so objects returned
		// by earlier calls keep their old content.
		xmlData = new XmlData();
		String filePath = "";

		// An M5 chip with a connection that is neither I2C nor Serial leaves filePath empty and
		// the channel unset; loadXml then finds no file and shows the error dialog.
		if (CmdView.isM5Chip()) {
			if (CmdView.getCurrentConnect() == Channel.I2C) {
				filePath = DEVICE_SETTING_FOLDER + CmdView.M5_SERIES_CHIP_NAME + XML_I2C;
				xmlData.setChannel(Channel.I2C);
			} else if (CmdView.getCurrentConnect() == Channel.Serial) {
				filePath = DEVICE_SETTING_FOLDER + CmdView.M5_SERIES_CHIP_NAME + XML_SERIAL;
				xmlData.setChannel(Channel.Serial);
			}
		} else {
			filePath = DEVICE_SETTING_FOLDER_OTHER_CHIP;
			xmlData.setChannel(Channel.Serial);
		}

		loadXml(filePath);
		return xmlData;
	}

	/**
	 * Lets a caller install an XmlData for a later loadXml to fill; the next readXmlData replaces
	 * it.
	 */
	public static void setXmlData(XmlData xmlData) {
		XmlDataHelper.xmlData = xmlData;
	}

	public static XmlData getXmlData() {
		return xmlData;
	}
}
