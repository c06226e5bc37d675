/*
 * Builds an SWT panel from one XML second level and turns button presses into commands. Each
 * visible XML group becomes a Group holding a label and an input control per parameter plus a
 * button per command, and each button's listener keeps its own group's control list. On a press,
 * getParsedCmd reads and checks those controls, then builds either a list of serial strings or the
 * I2C byte buffers that CmdManager shares statically, and hands the result to CmdManager. The I2C
 * steps must run in order: clear the buffer and set byte 1, pack parameters from byte 2, then
 * write the group id and checksum into byte 0.
 */
package com.selnelor.hicmd.ui;

import com.selnelor.hicmd.Messages;
import com.selnelor.hicmd.connect.CmdManager;
import com.selnelor.hicmd.model.Channel;
import com.selnelor.hicmd.model.I2cCmdName;
import com.selnelor.hicmd.model.parsedObj.ParamIO;
import com.selnelor.hicmd.model.parsedObj.ParamType;
import com.selnelor.hicmd.model.parsedObj.ParsedCmd;
import com.selnelor.hicmd.model.parsedObj.ParsedParam;
import com.selnelor.hicmd.model.xml.XmlCmd;
import com.selnelor.hicmd.model.xml.XmlData;
import com.selnelor.hicmd.model.xml.XmlFirstLevel;
import com.selnelor.hicmd.model.xml.XmlGroup;
import com.selnelor.hicmd.model.xml.XmlParam;
import com.selnelor.hicmd.model.xml.XmlSecondLevel;
import com.selnelor.hicmd.utility.ControlFactory;
import com.selnelor.hicmd.utility.StringUtils;
import com.selnelor.hicmd.utility.XmlDataHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.soyatec.connector.api.IConnection;
import org.soyatec.connector.manager.ConnectionManager;

/**
 * Has no instance fields, so all per-group state lives in the final variables that each button
 * listener captures.
 */
public class SecondLevelComposite extends Composite {
    /** the max length of one Integer parameter. */
    public static final int INTEGER_MAX_NUM = 8;
    /** the group name is null. */
    public static final String GROUP_NULL = "null";
    /** the ListType parameter input range map. */
    public static final String LIST_RANGE_MAP = "rangeMap";
    /** the send I2C start command. */
    public static final String COM2I2C_START = "0x13";
    /** the send I2C quit command. */
    public static final String COM2I2C_QUIT = "0x11";
    /** property split. */
    public static final String PROPERTY_SPLIT = ";";
    /** Integer range split. */
    public static final String INT_RANGE_SPLIT = ":";

    /**
     * The construction method.
     * 
     * @param parent
     *            the parent composite
     * @param xmlSecondLevel
     *            the XmlSecondLevel
     * @param firstLevelIndex
     *            the first level index
     * @param dynamicModuleName
     *            the dynamic module name
     */
    public SecondLevelComposite(final Composite parent, final XmlSecondLevel xmlSecondLevel, final int firstLevelIndex,
            final String dynamicModuleName) {
        super(parent, SWT.NONE);
        // Groups are added to this composite, while the wrapping layout and minimum width are
        // applied to the parent and its ScrolledComposite.
        createContents(parent, xmlSecondLevel, firstLevelIndex, dynamicModuleName);
    }

    private void createContents(final Composite parent, final XmlSecondLevel xmlSecondLevel, final int firstLevelIndex,
            final String dynamicModuleName) {

        // Uses the grandparent's preferred width as the width limit; the cast further down also
        // requires that grandparent to be a ScrolledComposite.
        int parentWidth = parent.getParent().computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
        // A null second level leaves the composite empty.
        if (xmlSecondLevel == null) {
            return;
        }
        ArrayList<XmlGroup> xmlGroupList = xmlSecondLevel.getXmlGroupList();
        int groupTotalWidth = 0;
        int groupTotalNum = 0;
        for (XmlGroup xmlGroup : xmlGroupList) {
            String groupName = xmlGroup.getName_en();
            boolean xmlGroupVisable = xmlGroup.isVisable();
            if (!xmlGroupVisable) {
                continue;
            }
            Group group = null;
            int cmdBtnVerticalIndent = 0;
            // A group named "null" in any case gets no title, three columns and width 295; a
            // titled group gets two columns, width 255 and a 5-pixel button indent.
            if (!groupName.toLowerCase().equalsIgnoreCase(GROUP_NULL)) {
                group = new Group(this, SWT.NONE);
                group.setText(groupName);
                AbstractBaseComposite.setGroupLayout(group, 2, 255);
                cmdBtnVerticalIndent = 5;
            } else {
                group = new Group(this, SWT.NONE);
                AbstractBaseComposite.setGroupLayout(group, 3, 295);
                cmdBtnVerticalIndent = 0;

            }

            // The order of controls in this list sets the order of values in the command string
            // and of packed I2C bytes; labels are not added.
            ArrayList<Control> paramControls = new ArrayList<Control>();
            createParamControl(xmlGroup, group, paramControls);
            createCmdButtons(xmlSecondLevel, xmlGroup, group, paramControls, cmdBtnVerticalIndent, dynamicModuleName);
            // Sums preferred group widths; once the sum passes the limit, the parent's column
            // count becomes the number of groups that fitted. Example: limit 600 and groups of 250
            // each: after the third the sum is 750, so there are 2 columns, the minimum width is
            // 750 and both counters restart at the next group.
            int groupWidth = group.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
            groupTotalWidth += groupWidth;
            groupTotalNum++;
            if (groupTotalWidth > parentWidth) {
                // A single group wider than the limit leaves the column count unchanged but still
                // raises the scrolled minimum width.
                if (groupTotalNum - 1>=1){
                	parent.setLayout(new GridLayout(groupTotalNum - 1, false));
                    parent.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));                	
                }
               
                ScrolledComposite displayScrolled = (ScrolledComposite) parent.getParent();
                displayScrolled.setMinWidth(groupTotalWidth);
                groupTotalWidth = 0;
                groupTotalNum = 0;
            }
           
            
        }
    }

    /**
     * Each control gets its XmlParam under CmdManager.XML_PARAM; handleCmdParam reads it back to
     * find type, range, property and return string.
     */
    private void createParamControl(XmlGroup xmlGroup, Group group, ArrayList<Control> paramControls) {
        ArrayList<XmlParam> xmlParamList = xmlGroup.getXmlParamList();
        for (int paramIndex = 0; paramIndex < xmlParamList.size(); paramIndex++) {
            XmlParam xmlParam = xmlParamList.get(paramIndex);
            String paramName = xmlParam.getName_en();
            ParamType paramType = xmlParam.getType();

            String paramRange = xmlParam.getRange();
            String descript_en = xmlParam.getDescript_en();
            if (paramType == ParamType.intType) {
                Label label = new Label(group, SWT.NONE);
                label.setText(paramName);
                label.setToolTipText(descript_en);
                AbstractBaseComposite.fillForLabel(label);

                Text text = new Text(group, SWT.BORDER);
                text.setData(CmdManager.XML_PARAM, xmlParam);
                AbstractBaseComposite.fillForText(text);
                // Integer fields accept at most INTEGER_MAX_NUM characters; the value is checked
                // later, when a command is sent.
                text.setTextLimit(INTEGER_MAX_NUM);
                paramControls.add(text);
            } else if (paramType == ParamType.boolType) {
            	Label label = new Label(group, SWT.NONE);
				label.setText(paramName);
				label.setToolTipText(descript_en);
				AbstractBaseComposite.fillForLabel(label);

            	Button boolBtn = new Button(group, SWT.CHECK);
            	boolBtn.setData(CmdManager.XML_PARAM, xmlParam);
            	// The checkbox state is later sent as "1" or "0" through boolToInt.
            	paramControls.add(boolBtn);
            	AbstractBaseComposite.fillForBoolBtn(boolBtn);

            } else if (paramType == ParamType.listType) {
                Label label = new Label(group, SWT.NONE);
                label.setText(paramName);
                label.setToolTipText(descript_en);
                AbstractBaseComposite.fillForLabel(label);

                // The combo is created before its range is parsed, so with an invalid range it
                // stays in the group with no items but is never sent.
                Combo listCombo = new Combo(group, SWT.READ_ONLY);

                LinkedHashMap<String, String> listRange = getListRange(paramRange);
                // A null or empty range shows a warning and skips this parameter; the group's later
                // parameters still get their controls.
                if (listRange == null) {
                    MessageDialog.openWarning(getShell(), "WARN", "The " + paramName + " is invalid!");
                    continue;
                }
                // Keys are the visible items, and the map is kept so that the chosen key turns
                // back into its value. Example: range "low:0;high:1" shows "low" and "high",
                // selects "low" and sends "0".
                String[] keyArray = listRange.keySet().toArray(new String[0]);
                listCombo.setItems(keyArray);
                listCombo.setData(LIST_RANGE_MAP, listRange);
                listCombo.setData(CmdManager.XML_PARAM, xmlParam);
                listCombo.select(0);
                AbstractBaseComposite.fillForCombo(listCombo);
                paramControls.add(listCombo);
            } else if (paramType == ParamType.stringType) {
            	
            	Label label = new Label(group, SWT.NONE);
                label.setText(paramName);
                label.setToolTipText(descript_en);
                AbstractBaseComposite.fillForLabel(label);

                // String parameters use a scrollable multi-line field; handleCmdParam reads it
                // like any other Text.
                Text text = ControlFactory.createLongTextField(group, 1,
                        SWT.BORDER | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
                text.setData(CmdManager.XML_PARAM, xmlParam);
            	AbstractBaseComposite.fillForMultiText(text);
            	paramControls.add(text);

            } else {
                // An unknown type gets its label-less warning and no control, so that parameter
                // never reaches any command.
                MessageDialog.openWarning(getShell(), "WARN", "The parameter type is invalid!");
            }
        }
    }

    private void createCmdButtons(final XmlSecondLevel xmlSecondLevel, final XmlGroup xmlGroup, Group group,
            final ArrayList<Control> paramControls, final int cmdBtnVerticalIndent, final String dynamicModuleName) {
        ArrayList<XmlCmd> xmlCmdList = xmlGroup.getXmlCmdList();
        for (final XmlCmd xmlCmd : xmlCmdList) {
            String cmdName = xmlCmd.getName_en();
            // One button per XmlCmd; all buttons in a group share the same paramControls list.
            Button cmdBtn = new Button(group, SWT.NONE);
            cmdBtn.setText(cmdName);
            AbstractBaseComposite.fillForButton(cmdBtn, cmdBtnVerticalIndent);
            cmdBtn.addSelectionListener(new SelectionListener() {

                @Override
                public void widgetSelected(SelectionEvent e) {
                    IConnection<?> activeConnection = ConnectionManager.INSTANCE.getActiveConnection();
                    // Without an active connection nothing is built, so the shared I2C buffers are
                    // left untouched.
                    if (activeConnection == null) {
                        MessageDialog.openInformation(Display.getCurrent().getActiveShell(),
                                Messages.Message_Information, Messages.SecondLevelComposite_PleaseCreateConnect);
                        return;
                    }

                    ParsedCmd parsedCmd = getParsedCmd(paramControls, xmlCmd, xmlSecondLevel, xmlGroup,
                            dynamicModuleName);
                    // Null means a parameter failed its check and a warning has already been
                    // shown, or a control of an unknown kind was found.
                    if (parsedCmd == null) {
                        return;
                    }
                    CmdManager.INSTANCE.handleExecuteCommand(parsedCmd);
                }

                @Override
                public void widgetDefaultSelected(SelectionEvent e) {
                }
            });
        }
    }

    /**
     * The order matters: the I2C buffer is cleared and its byte 1 set first, parameters then fill
     * bytes 2 to 6, and only then can the checksum over bytes 1 to 6 be computed. On a null return
     * the buffer may already be cleared and partly filled.
     */
    private ParsedCmd getParsedCmd(ArrayList<Control> paramControls, XmlCmd xmlCmd, XmlSecondLevel xmlSecondLevel,
            XmlGroup xmlGroup, String dynamicModuleName) {

        ArrayList<ParsedParam> parsedParamList = new ArrayList<ParsedParam>();
        XmlData xmlData = XmlDataHelper.getXmlData();
        XmlFirstLevel xmlFirstLevel = xmlSecondLevel.getParentXmlFirstLevel();

        String cmdStr = xmlCmd.getCmd();
        String cmdName = xmlCmd.getName_en();
        String startCmd = xmlData.getXmlHiCmd().getStartCmd();
        String endCmd = xmlData.getXmlHiCmd().getEndCmd();
        String firstLevelCmd = xmlFirstLevel.getCmd();
        String secondLevelCmd = xmlSecondLevel.getCmd();

        // Serial strings in order: start, first-level command, second-level command, optional
        // dynamic suffix, command with inputs, end. Example: command "0x05" with inputs 3 and 1
        // gives "0x05 3 1 ", with a trailing space.
        ArrayList<String> comCmdList = new ArrayList<String>();
        comCmdList.add(startCmd);

        comCmdList.add(firstLevelCmd);
        comCmdList.add(secondLevelCmd);
        StringBuilder cmdAndParamString = new StringBuilder();
        cmdAndParamString.append(cmdStr).append(" ");

        addCmdStrToI2cCmd(xmlData, xmlFirstLevel, cmdStr, cmdName);

        addDynamicCmdStr(xmlSecondLevel, dynamicModuleName, comCmdList);

        boolean handleCmdParam = handleCmdParam(paramControls, xmlCmd, parsedParamList, xmlData, xmlFirstLevel,
                cmdAndParamString);
        if (!handleCmdParam) {
            return null;
        }
        comCmdList.add(cmdAndParamString.toString());
        comCmdList.add(endCmd);

        addIdAndCheckSumToI2cCmd(xmlGroup, xmlData, xmlFirstLevel, cmdName);

        return genParsedCmd(parsedParamList, xmlFirstLevel, cmdName, comCmdList);

    }

    /**
     * Runs when the global channel or the first level's type is I2C. It clears CmdManager's
     * buffers, then writes the command into byte 1 of the write buffer for "set" or of the
     * read-prefix buffer for "get", keeping its low 8 bits.
     */
    private void addCmdStrToI2cCmd(XmlData xmlData, XmlFirstLevel xmlFirstLevel, String cmdStr, String cmdName) {
        if (xmlData.getChannel() == Channel.I2C
                || (xmlFirstLevel.getFirstLevelType() != null && xmlFirstLevel.getFirstLevelType() == Channel.I2C)) {
            CmdManager.clearI2cCmdBuffer();
            int cmd = StringUtils.convertStringToInt(cmdStr);
            if (cmdName.equalsIgnoreCase(I2cCmdName.set.name())) {
                CmdManager.getI2cWriteCmd()[1] = (byte) cmd;
            } else if (cmdName.equalsIgnoreCase(I2cCmdName.get.name())) {
                CmdManager.getI2cWriteCmdBeforeRead()[1] = (byte) cmd;
            }
        }
    }

    /**
     * Three outcomes: a global I2C channel returns a byte buffer; an I2C-typed first level reached
     * over serial wraps the formatted buffer between COM2I2C_START and COM2I2C_QUIT as
     * SerialToI2C; otherwise the serial string list is used. Under a global I2C channel, a name
     * other than get or set leaves the ParsedCmd empty.
     */
    private ParsedCmd genParsedCmd(ArrayList<ParsedParam> parsedParamList, XmlFirstLevel xmlFirstLevel, String cmdName,
            ArrayList<String> comCmdList) {
        if (XmlDataHelper.getXmlData().getChannel() == Channel.I2C) {
            ParsedCmd parsedCmd = new ParsedCmd();
            if (cmdName.equalsIgnoreCase(I2cCmdName.get.name())) {
                parsedCmd.setI2cCmdBuffer(CmdManager.getI2cWriteCmdBeforeRead());
                parsedCmd.setParsedParamList(parsedParamList);
                parsedCmd.setI2cRead(true);
                parsedCmd.setCmdType(Channel.I2C);
            } else if (cmdName.equalsIgnoreCase(I2cCmdName.set.name())) {
                parsedCmd.setI2cCmdBuffer(CmdManager.getI2cWriteCmd());
                parsedCmd.setParsedParamList(parsedParamList);
                parsedCmd.setI2cRead(false);
                parsedCmd.setCmdType(Channel.I2C);
            }
            return parsedCmd;
        } else {
            ParsedCmd parsedCmd = new ParsedCmd();
            parsedCmd.setParsedParamList(parsedParamList);
            if (xmlFirstLevel != null) {
                Channel firstLevelType = xmlFirstLevel.getFirstLevelType();
                if (firstLevelType != null) {
                    if (firstLevelType == Channel.I2C) {
                        ArrayList<String> comI2cCmdList = new ArrayList<String>();
                        // The bridge list always has three entries: start, the formatted "get"
                        // read-prefix buffer or "set" write buffer, and quit.
                        comI2cCmdList.add(COM2I2C_START);
                        if (cmdName.equalsIgnoreCase(I2cCmdName.get.name())) {
                            String convertI2cSerialCmd = CmdManager
                                    .formatI2cSerialCmd(CmdManager.getI2cWriteCmdBeforeRead());
                            comI2cCmdList.add(convertI2cSerialCmd);
                            parsedCmd.setI2cRead(true);
                        } else {
                            String convertI2cSerialCmd = CmdManager.formatI2cSerialCmd(CmdManager.getI2cWriteCmd());
                            comI2cCmdList.add(convertI2cSerialCmd);
                            parsedCmd.setI2cRead(false);
                        }
                        comI2cCmdList.add(COM2I2C_QUIT);
                        parsedCmd.setComCmdList(comI2cCmdList);
                        parsedCmd.setCmdType(Channel.SerialToI2C);
                    } else {
                        parsedCmd.setI2cRead(false);
                        parsedCmd.setComCmdList(comCmdList);
                        parsedCmd.setCmdType(Channel.Serial);
                    }
                } else {
                    parsedCmd.setI2cRead(false);
                    parsedCmd.setComCmdList(comCmdList);
                    parsedCmd.setCmdType(Channel.Serial);
                }
            }
            return parsedCmd;
        }
    }

    /**
     * Byte 0 holds the group id in its low nibble and the checksum in its high nibble. Example:
     * group id 3 and checksum 0xA give 0x03 | 0xA0 = 0xA3. A missing id counts as 0.
     */
    private void addIdAndCheckSumToI2cCmd(XmlGroup xmlGroup, XmlData xmlData, XmlFirstLevel xmlFirstLevel,
            String cmdName) {
        if (xmlData.getChannel() == Channel.I2C
                || (xmlFirstLevel.getFirstLevelType() != null && xmlFirstLevel.getFirstLevelType() == Channel.I2C)) {
            String groupIdStr = xmlGroup.getId();
            int groupId = 0;
            if (groupIdStr != null) {
                groupId = StringUtils.convertStringToInt(groupIdStr);
            }
            if (cmdName.equalsIgnoreCase(I2cCmdName.get.name())) {
                int checksum = checksum(CmdManager.getI2cWriteCmdBeforeRead());
                int temp1 = groupId & 0x0f;
                int temp2 = (checksum << 4) & 0xf0;
                CmdManager.getI2cWriteCmdBeforeRead()[0] = SecondLevelComposite.intToByte(temp1 | temp2);
            } else if (cmdName.equalsIgnoreCase(I2cCmdName.set.name())) {
                int checksum = checksum(CmdManager.getI2cWriteCmd());
                int temp1 = groupId & 0x0f;
                int temp2 = (checksum << 4) & 0xf0;
                CmdManager.getI2cWriteCmd()[0] = SecondLevelComposite.intToByte(temp1 | temp2);
            }
        }
    }

    /**
     * Walks the controls in order and uses only the property entries whose index equals the
     * command's index. Example: property "0:i;1:o" with command index 1 gives IO "o", so the
     * parameter is recorded with its return string and is not appended. inputParamIndex carries
     * the next free I2C byte offset from one parameter to the next. Returns false on an unknown
     * control or a failed check.
     */
    private boolean handleCmdParam(ArrayList<Control> paramControls, XmlCmd xmlCmd,
            ArrayList<ParsedParam> parsedParamList, XmlData xmlData, XmlFirstLevel xmlFirstLevel,
            StringBuilder cmdAndParamString) {
        int cmdIndex = xmlCmd.getCmdIndex();
        int inputParamIndex = 0;
        for (int index = 0; index < paramControls.size(); index++) {
            Control control = paramControls.get(index);
            XmlParam xmlParam = (XmlParam) control.getData(CmdManager.XML_PARAM);
            String paramReturnStr = xmlParam.getReturnStr();
            String paramName = xmlParam.getName_en();
            String paramProperty = xmlParam.getProperty();
            String paramRange = xmlParam.getRange();
            ParamType type = xmlParam.getType();

            String paramValue = "";
            // Text covers both integer and string parameters, Button the checkbox, and Combo turns
            // the selected key back into its range value.
            if (control instanceof Text) {
                Text text = (Text) control;
                paramValue = text.getText();
            } else if (control instanceof Button) {
                Button button = (Button) control;
                boolean selection = button.getSelection();
                paramValue = String.valueOf(boolToInt(selection));
            } else if (control instanceof Combo) {
                Combo combo = (Combo) control;
                String selectKey = combo.getText();
                @SuppressWarnings("unchecked")
                LinkedHashMap<String, String> rangeMap = (LinkedHashMap<String, String>) combo.getData(LIST_RANGE_MAP);
                paramValue = rangeMap.get(selectKey);
            } else {
                return false;
            }

            // Entries without ':' are skipped; the part before ':' must parse as a decimal int.
            String[] cmdAndputArray = paramProperty.split(PROPERTY_SPLIT);
            for (String cmdAndput : cmdAndputArray) {
                if (cmdAndput.indexOf(INT_RANGE_SPLIT) == -1) {
                    continue;
                }
                int cmdIndexValue = Integer.parseInt(cmdAndput.substring(0, cmdAndput.indexOf(INT_RANGE_SPLIT)));
                if (cmdIndexValue == cmdIndex) {
                    String cmdputValue = cmdAndput.substring(cmdAndput.indexOf(INT_RANGE_SPLIT)
                            + INT_RANGE_SPLIT.length());
                    ParsedParam parsedParam = new ParsedParam();
                    if (cmdputValue.equalsIgnoreCase(ParamIO.i.name())) {
                        if (control instanceof Text) {
                            Text text = (Text) control;
                            // Every Text input is checked, string fields included; checkIntRange
                            // passes at once when the range is null.
                            if (!checkIntRange(text, paramRange, paramName)) {
                                return false;
                            }
                        }
                        // I2C packing happens before the append, and the value is appended to the
                        // serial string whatever the channel.
                        if (xmlData.getChannel() == Channel.I2C
                                || (xmlFirstLevel.getFirstLevelType() != null && xmlFirstLevel.getFirstLevelType() == Channel.I2C)) {
                            inputParamIndex = handleI2cParamCmd(xmlData, xmlFirstLevel, xmlCmd, paramRange, type,
                                    paramValue, inputParamIndex);
                        } 
                        cmdAndParamString.append(paramValue).append(" ");
                        // Inputs carry no return key; non-input entries take the parameter's
                        // return string as their key.
                        parsedParam.setParamReturnKey(null);
                    } else {
                        parsedParam.setParamReturnKey(paramReturnStr);
                    }
                    parsedParam.setParamType(type);
                    parsedParam.setParamRange(paramRange);
                    parsedParam.setParamControl(control);
                    parsedParam.setParamIO(XmlDataHelper.stringToParamIO(cmdputValue));
                    parsedParam.setParamValue(paramValue);
                    parsedParamList.add(parsedParam);

                }
            }
        }
        return true;
    }

    /**
     * "get" commands pack nothing and return the offset unchanged. For "set", the byte width comes
     * from the parameter's maximum: the part after ':' for integers, 1 for checkboxes, and the
     * value of the last entry for lists. Example: list range "a:0;b:300" packs 2 bytes.
     */
    private int handleI2cParamCmd(XmlData xmlData, XmlFirstLevel xmlFirstLevel, XmlCmd xmlCmd, String paramRange,
            ParamType type, String paramValue, int inputParamIndex) {

        String cmdName = xmlCmd.getName_en();
        if (cmdName.equalsIgnoreCase(I2cCmdName.get.name())) {
            return inputParamIndex;
        } else if (cmdName.equalsIgnoreCase(I2cCmdName.set.name())) {
            if (type.equals(ParamType.intType)) {
                String maxRange = "";
                if (paramRange.indexOf(INT_RANGE_SPLIT) != -1) {
                    String[] ranges = paramRange.split(INT_RANGE_SPLIT);
                    maxRange = ranges[1];
                }
                int paramRangeValue = StringUtils.convertStringToInt(maxRange);
                int paramIntValue = StringUtils.convertStringToInt(paramValue);
                inputParamIndex = fillWriteCmdByRange(inputParamIndex, paramRangeValue, paramIntValue);

            } else if (type.equals(ParamType.boolType)) {

                int paramIntValue = StringUtils.convertStringToInt(paramValue);
                // A checkbox packs as a one-byte value, skipped like the others when it does not fit.
                inputParamIndex = fillWriteCmdByRange(inputParamIndex, 1, paramIntValue);
            } else if (type.equals(ParamType.listType)) {
                String[] rangeArray = paramRange.split(PROPERTY_SPLIT);
                String lastListStr = rangeArray[rangeArray.length - 1];
                String[] singleKeyAndValue = lastListStr.split(INT_RANGE_SPLIT);
                String lastRangeValue = singleKeyAndValue[1];
                int rangeMaxInt = StringUtils.convertStringToInt(lastRangeValue);
                int paramIntValue = StringUtils.convertStringToInt(paramValue);
                inputParamIndex = fillWriteCmdByRange(inputParamIndex, rangeMaxInt, paramIntValue);
            }

        }
        return inputParamIndex;

    }

    /**
     * Width comes from the maximum: 4 bytes when it is at least 2^24 or negative, 3 from 2^16, 2
     * from 2^8, otherwise 1, written low byte first into the write buffer. Example: offset 0 with
     * a maximum of 1000 fills bytes 2 and 3 (offset becomes 2); a maximum of 100000 then fills
     * bytes 4 to 6 (offset 5); a later 1-byte value is skipped because 1 + 5 is not below 6.
     */
    private int fillWriteCmdByRange(int inputParamIndex, int paramRangeValue, int paramIntValue) {
        if (paramRangeValue >= (int) Math.pow(2, 24) || paramRangeValue < 0) {
            // Each guard keeps the last byte written at index 6 or below, so parameters share
            // bytes 2 to 6. A parameter that does not fit is skipped and the offset is left
            // unchanged.
            if (4 + inputParamIndex < 6) {
                CmdManager.getI2cWriteCmd()[2 + inputParamIndex] = SecondLevelComposite.intToByte(paramIntValue & 0xff);
                CmdManager.getI2cWriteCmd()[3 + inputParamIndex] = SecondLevelComposite.intToByte((paramIntValue >> 8)
                        & 0xff);
                CmdManager.getI2cWriteCmd()[4 + inputParamIndex] = SecondLevelComposite.intToByte((paramIntValue >> 16)
                        & 0xff);
                CmdManager.getI2cWriteCmd()[5 + inputParamIndex] = SecondLevelComposite.intToByte((paramIntValue >> 24)
                        & 0xff);
                inputParamIndex += 4;
            }
        } else if (paramRangeValue >= (int) Math.pow(2, 16)) {
            if (3 + inputParamIndex < 6) {
                CmdManager.getI2cWriteCmd()[2 + inputParamIndex] = SecondLevelComposite.intToByte(paramIntValue & 0xff);
                CmdManager.getI2cWriteCmd()[3 + inputParamIndex] = SecondLevelComposite.intToByte((paramIntValue >> 8)
                        & 0xff);
                CmdManager.getI2cWriteCmd()[4 + inputParamIndex] = SecondLevelComposite.intToByte((paramIntValue >> 16)
                        & 0xff);
                inputParamIndex += 3;
            }
        } else if (paramRangeValue >= (int) Math.pow(2, 8)) {
            if (2 + inputParamIndex < 6) {
                CmdManager.getI2cWriteCmd()[2 + inputParamIndex] = SecondLevelComposite.intToByte(paramIntValue & 0xff);
                CmdManager.getI2cWriteCmd()[3 + inputParamIndex] = SecondLevelComposite.intToByte((paramIntValue >> 8)
                        & 0xff);
                inputParamIndex += 2;
            }
        } else {
            if (1 + inputParamIndex < 6) {
                CmdManager.getI2cWriteCmd()[2 + inputParamIndex] = SecondLevelComposite.intToByte(paramIntValue & 0xff);
                inputParamIndex++;

            }
        }
        return inputParamIndex;
    }

    /**
     * Turns the value into hex text and parses it back, keeping the low 8 bits. Callers pass 0 to
     * 255; for example 0xA3 gives "a3", then 163, then the byte -93.
     */
    public static byte intToByte(int value) {
        return Integer.valueOf(Integer.toHexString(value), 16).byteValue();
    }

    /**
     * Sums bytes 1 to 6 as signed bytes. Keeping only the low nibble gives the same result as an
     * unsigned sum, because the two sums differ by multiples of 256. Byte 0 is outside the
     * sum.
     */
    private int checksum(byte[] i2cWriteCmd) {
        // Reads indices 1 to 6, so each buffer passed in needs at least 7 bytes.
        return (i2cWriteCmd[1] + i2cWriteCmd[2] + i2cWriteCmd[3] + i2cWriteCmd[4] + i2cWriteCmd[5] + i2cWriteCmd[6]) & 0x0f;
    }

    /**
     * For a dynamic second level, adds the module name with the second-level name removed from its
     * start. Example: level "Port" and module "Port2" add "2". When the name is not a prefix, an
     * empty string is still added, so the list keeps the same length.
     */
    private void addDynamicCmdStr(XmlSecondLevel xmlSecondLevel, String dynamicModuleName, ArrayList<String> comCmdList) {
        if (xmlSecondLevel.isDynamic()) {
            String secondLevelName = xmlSecondLevel.getName_en();
            String dynamicCmd = "";
            if (dynamicModuleName.startsWith(secondLevelName)) {
                dynamicCmd = dynamicModuleName.substring(dynamicModuleName.indexOf(secondLevelName)
                        + secondLevelName.length());
            }
            comCmdList.add(dynamicCmd);
        }
    }

    /**
     * check the text value is with in the Int range.
     * 
     * @param text
     *            text field needed check
     * @param range
     *            the range of int in xml file.
     * @param paramName
     *            the parameter name shown in warnings
     * @return is with in the specified range
     */
    private boolean checkIntRange(Text text, String range, String paramName) {
        // Checks in order: a null range passes without reading the text, empty text warns, the
        // text must pass isValidHexString, a range without ':' passes, and otherwise min and max
        // are parsed as decimal longs for checkTextValue. A non-numeric bound shows the same range
        // warning. Any other exception, such as range "10:" which splits to a single element, is
        // printed and returns false with no dialog.
        try {

            if (range == null) {
                return true;
            }

            String textStr = text.getText();
            if (textStr == null || textStr.isEmpty()) {
                MessageDialog.openWarning(getShell(), Messages.Message_Warning, paramName
                        + Messages.ValidityCheck_EnterIntNumbers_Empty);
                return false;
            }
            if (!AbstractBaseComposite.isValidHexString(textStr)) {
                MessageDialog.openWarning(getShell(), Messages.Message_Warning,
                        NLS.bind(Messages.ValidityCheck_EnterIntNumbers_Value, paramName));
                return false;
            }

            if (range.indexOf(INT_RANGE_SPLIT) == -1) {
                return true;
            }
            String[] ranges = range.split(INT_RANGE_SPLIT);
            String min = ranges[0];
            String max = ranges[1];
            try {
                if (AbstractBaseComposite.checkTextValue(text, Long.parseLong(min), Long.parseLong(max))) {
                    return true;
                } else {
                    MessageDialog.openWarning(getShell(), Messages.Message_Warning, paramName
                            + NLS.bind(Messages.ValidityCheck_EnterIntNumbers_Range, new Object[] { min, max }));
                    return false;

                }
            } catch (NumberFormatException e) {

                MessageDialog.openWarning(getShell(), Messages.Message_Warning, paramName
                        + NLS.bind(Messages.ValidityCheck_EnterIntNumbers_Range, new Object[] { min, max }));
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Parses "key:value;key:value" into an ordered map. Example: "a:1;b:2" gives {a=1, b=2}. A
     * null or empty range gives null. An entry without ':' throws, and the exception is caught, so
     * "a:1;b" gives the partial map {a=1}. A duplicate key keeps its first position but takes the
     * later value.
     */
    public static LinkedHashMap<String, String> getListRange(String range) {
        LinkedHashMap<String, String> rangeMap = null;
        if (range == null) {
            return rangeMap;
        }

        if (range.isEmpty()) {
            return rangeMap;
        }

        try {
            rangeMap = new LinkedHashMap<String, String>();
            String[] rangeArray = range.split(PROPERTY_SPLIT);
            for (String str : rangeArray) {
                if (str == null) {
                    return null;
                }
                String[] singleKeyAndValue = str.split(INT_RANGE_SPLIT);
                rangeMap.put(singleKeyAndValue[0], singleKeyAndValue[1]);
            }
            return rangeMap;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return rangeMap;
    }

    /**
     * The checkbox state becomes 1 or 0, which is sent as text and packed as a one-byte I2C value.
     */
    private int boolToInt(boolean bool) {
        if (bool) {
            return 1;
        } else {
            return 0;
        }
    }
}
