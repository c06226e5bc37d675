/*
 * Parameter definition as read from XML: a name, two description fields, a property string, a
 * range string, a ParamType, a return string and a compare flag. Several fields line up with
 * ParsedParam's name, range, type and return-key fields, though this class copies nothing itself.
 */
package com.selnelor.hicmd.model.xml;

import com.selnelor.hicmd.model.parsedObj.ParamType;

public class XmlParam {
    private String name_en;
    private String descript_en;
    private String descript_zh;
    private String property;
    /**
     * The range is raw text, and parsing or enforcing it is left to callers.
     */
    private String range;
    /**
     * Uses the same enum as ParsedParam.paramType, so a type value can pass between the two
     * without mapping.
     */
    private ParamType type;
    private String returnStr;
    /**
     * A primitive boolean, so an unset compare reads false.
     */
    private boolean compare;

    public String getName_en() {
        return name_en;
    }
    public void setName_en(String name_en) {
        this.name_en = name_en;
    }
    public ParamType getType() {
        return type;
    }
    public void setType(ParamType type) {
        this.type = type;
    }
    public String getRange() {
        return range;
    }
    public void setRange(String range) {
        this.range = range;
    }
    public String getProperty() {
        return property;
    }
    public void setProperty(String property) {
        this.property = property;
    }
    public String getDescript_en() {
        return descript_en;
    }
    public void setDescript_en(String descript_en) {
        this.descript_en = descript_en;
    }
    public String getDescript_zh() {
        return descript_zh;
    }
    public void setDescript_zh(String descript_zh) {
        this.descript_zh = descript_zh;
    }
    public String getReturnStr() {
        return returnStr;
    }
    public void setReturnStr(String returnStr) {
        this.returnStr = returnStr;
    }
    public boolean isCompare() {
        return compare;
    }
    public void setCompare(boolean compare) {
        this.compare = compare;
    }

}
