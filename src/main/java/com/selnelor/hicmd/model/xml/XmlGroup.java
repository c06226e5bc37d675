/*
 * Group node held by an XmlSecondLevel. It carries ordered XmlCmd and XmlParam lists, two name
 * fields, an index, a visibility flag and an id. The constructor creates both lists empty, so the
 * add methods work at once. The setters replace the lists by reference, and the getters return the
 * live lists rather than copies.
 */
package com.selnelor.hicmd.model.xml;

import java.util.ArrayList;

public class XmlGroup {
    private String name_en;
    private String name_zh;
    /**
     * An int that defaults to 0 until set. Nothing here keeps it unique or in step with the
     * group's position in its parent list.
     */
    private int index;
    private ArrayList<XmlCmd> xmlCmdList;
    private ArrayList<XmlParam> xmlParamList;
    /**
     * A primitive flag, so it reads false until setVisable(true) is called.
     */
    private boolean visable;
    /**
     * The id stays null until set, and no uniqueness is enforced here.
     */
    private String id;
    public XmlGroup() {
        super();
        this.xmlCmdList = new ArrayList<XmlCmd>();
        this.xmlParamList = new ArrayList<XmlParam>();
    }

    public void addXmlCmdToList(XmlCmd xcmd) {
        this.xmlCmdList.add(xcmd);
    }

    public void addXmlParamToList(XmlParam param) {
        this.xmlParamList.add(param);
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public ArrayList<XmlCmd> getXmlCmdList() {
        return xmlCmdList;
    }

    public void setXmlCmdList(ArrayList<XmlCmd> xmlCmdList) {
        this.xmlCmdList = xmlCmdList;
    }

    public ArrayList<XmlParam> getXmlParamList() {
        return xmlParamList;
    }

    public void setXmlParamList(ArrayList<XmlParam> xmlParamList) {
        this.xmlParamList = xmlParamList;
    }

    public String getName_en() {
        return name_en;
    }

    public void setName_en(String name_en) {
        this.name_en = name_en;
    }

    public boolean isVisable() {
        return visable;
    }

    public void setVisable(boolean visable) {
        this.visable = visable;
    }

    public String getName_zh() {
        return name_zh;
    }

    public void setName_zh(String name_zh) {
        this.name_zh = name_zh;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

}
