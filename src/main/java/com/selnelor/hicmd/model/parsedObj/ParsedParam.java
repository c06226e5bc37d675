/*
 * Plain getter and setter bean describing one command parameter. It ties an SWT Control to the
 * parameter's name, range text, ParamType, string value, ParamIO direction and return key. Every
 * field starts null, and the setters store what they are given without checking it.
 */
package com.selnelor.hicmd.model.parsedObj;

import org.eclipse.swt.widgets.Control;

public class ParsedParam {
    /**
     * Stored by reference. This class never creates or disposes the widget.
     */
    private Control paramControl;
    private String paramName;
    /**
     * The range is kept as unparsed text, and nothing here checks paramValue against it.
     */
    private String paramRange;
    private ParamType paramType;
    /**
     * The value stays a String whatever paramType says, so any conversion is up to callers.
     */
    private String paramValue;
    private ParamIO paramIO;
    private String paramReturnKey;

    public String getParamName() {
        return paramName;
    }
    public void setParamName(String name) {
        this.paramName = name;
    }
    public String getParamValue() {
        return paramValue;
    }
    public void setParamValue(String value) {
        this.paramValue = value;
    }
    public ParamIO getParamIO() {
        return paramIO;
    }
    public void setParamIO(ParamIO paramIO) {
        this.paramIO = paramIO;
    }
    public String getParamReturnKey() {
        return paramReturnKey;
    }
    public void setParamReturnKey(String paramReturnKey) {
        this.paramReturnKey = paramReturnKey;
    }
    public Control getParamControl() {
        return paramControl;
    }
    public void setParamControl(Control paramControl) {
        this.paramControl = paramControl;
    }
    public String getParamRange() {
        return paramRange;
    }
    public void setParamRange(String paramRange) {
        this.paramRange = paramRange;
    }
    public ParamType getParamType() {
        return paramType;
    }
    public void setParamType(ParamType paramType) {
        this.paramType = paramType;
    }

}
