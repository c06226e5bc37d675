/*
 * Top tier of the level tree under XmlData. It extends XmlLevel and adds a Channel tag and an
 * ordered list of XmlSecondLevel children.
 */
package com.selnelor.hicmd.model.xml;

import com.selnelor.hicmd.model.Channel;

import java.util.ArrayList;

public class XmlFirstLevel extends XmlLevel {
    private Channel firstLevelType;
    private ArrayList<XmlSecondLevel> secondLevelList;

    public XmlFirstLevel() {
        super();
        // The children list starts empty. setSecondLevelList swaps it by reference, after which
        // addXmlSecondLevelToList appends to the caller's list. Adding a child does not set that
        // child's parent back-reference.
        this.secondLevelList = new ArrayList<XmlSecondLevel>();
    }

    public void addXmlSecondLevelToList(XmlSecondLevel xslv2) {
        this.secondLevelList.add(xslv2);
    }

    public ArrayList<XmlSecondLevel> getSecondLevelList() {
        return secondLevelList;
    }

    public void setSecondLevelList(ArrayList<XmlSecondLevel> secondLevelList) {
        this.secondLevelList = secondLevelList;
    }

    public Channel getFirstLevelType() {
        return firstLevelType;
    }

    public void setFirstLevelType(Channel firstLevelType) {
        this.firstLevelType = firstLevelType;
    }
}
