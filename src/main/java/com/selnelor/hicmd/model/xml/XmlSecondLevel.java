/*
 * Second tier of the level tree. It extends XmlLevel and keeps a back-reference to its
 * XmlFirstLevel parent, its XmlGroup list, a dynamic flag with a list of strings, and nested
 * levels of its own type. Each list is live and is replaced by reference through its setter.
 */
package com.selnelor.hicmd.model.xml;

import java.util.ArrayList;

public class XmlSecondLevel extends XmlLevel {
    private ArrayList<XmlGroup> xmlGroupList;
    /**
     * This back-reference is set apart from XmlFirstLevel.addXmlSecondLevelToList, which only
     * appends. Callers must set both sides to keep parent and child consistent.
     */
    private XmlFirstLevel parentXmlFirstLevel;
    private boolean dynamic;
    /**
     * Third-level entries reuse this class, so each nested entry has its own group, nested and
     * string lists, and the tree can go deeper still.
     */
    private ArrayList<XmlSecondLevel> xmlThirdLevel;
    private ArrayList<String> dynamicModuleList;

    /**
     * All three lists start empty, dynamic starts false, and the parent stays null until it is
     * set.
     */
    public XmlSecondLevel() {
        super();
        this.xmlGroupList = new ArrayList<XmlGroup>();
        this.xmlThirdLevel = new ArrayList<XmlSecondLevel>();
        this.dynamicModuleList = new ArrayList<String>();
    }

    public void addXmlGroupToList(XmlGroup xpgroup) {
        this.xmlGroupList.add(xpgroup);
    }

    public ArrayList<XmlGroup> getXmlGroupList() {
        return xmlGroupList;
    }

    public void setXmlGroupList(ArrayList<XmlGroup> xmlGroup) {
        this.xmlGroupList = xmlGroup;
    }

    public XmlFirstLevel getParentXmlFirstLevel() {
        return parentXmlFirstLevel;
    }

    public void setParentXmlFirstLevel(XmlFirstLevel parentXmlFirstLevel) {
        this.parentXmlFirstLevel = parentXmlFirstLevel;
    }

    public boolean isDynamic() {
        return dynamic;
    }

    public void setDynamic(boolean dynamic) {
        this.dynamic = dynamic;
    }

    public ArrayList<XmlSecondLevel> getXmlThirdLevel() {
        return xmlThirdLevel;
    }

    public void setXmlThirdLevel(ArrayList<XmlSecondLevel> xmlThirdLevel) {
        this.xmlThirdLevel = xmlThirdLevel;
    }

    public ArrayList<String> getDynamicModuleList() {
        return dynamicModuleList;
    }

    public void setDynamicModuleList(ArrayList<String> dynamicModuleList) {
        this.dynamicModuleList = dynamicModuleList;
    }

}
