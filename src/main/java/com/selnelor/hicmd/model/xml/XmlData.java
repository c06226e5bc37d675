/*
 * Root of the parsed XML model. It holds the XmlHiCmd settings, a Channel, and an ordered list of
 * XmlFirstLevel entries, each of which holds second levels and, below those, groups.
 */
package com.selnelor.hicmd.model.xml;

import com.selnelor.hicmd.model.Channel;

import java.util.ArrayList;

public class XmlData {
    private XmlHiCmd xmlHiCmd;
    private ArrayList<XmlFirstLevel> firstLevel;
    private Channel channel;
    public XmlData() {
        super();
        // Starting with an empty list lets addXmlFirstLevelToList run right after construction.
        // After setFirstLevel, appends go to the caller's list.
        this.firstLevel = new ArrayList<XmlFirstLevel>();
    }
    public void addXmlFirstLevelToList(XmlFirstLevel xlv1) {
        this.firstLevel.add(xlv1);
    }
    public ArrayList<XmlFirstLevel> getFirstLevel() {
        return firstLevel;
    }
    public void setFirstLevel(ArrayList<XmlFirstLevel> firstLevel) {
        this.firstLevel = firstLevel;
    }
    public XmlHiCmd getXmlHiCmd() {
        return xmlHiCmd;
    }
    public void setXmlHiCmd(XmlHiCmd xmlHiCmd) {
        this.xmlHiCmd = xmlHiCmd;
    }
    public Channel getChannel() {
        return channel;
    }
    public void setChannel(Channel channel) {
        this.channel = channel;
    }

}
