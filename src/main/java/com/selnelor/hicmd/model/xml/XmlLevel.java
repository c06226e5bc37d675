/*
 * A plain bean whose fields are read and written only through their getters and setters, with no
 * checks, so the names and cmd stay null, visable false and index 0 until set.
 */
package com.selnelor.hicmd.model.xml;

/**
 * What the first and second levels share: names, visibility, command and position.
 */
public class XmlLevel {
    /**
     * getName_en supplies the text LevelTreeLabelProvider shows for a level in the tree.
     */
    private String name_en;
    private String name_zh;
    private boolean visable;
    private String cmd;
    private int index;

    public String getName_en() {
        return name_en;
    }

    public void setName_en(String name_en) {
        this.name_en = name_en;
    }

    public String getName_zh() {
        return name_zh;
    }

    public void setName_zh(String name_zh) {
        this.name_zh = name_zh;
    }

    public boolean isVisable() {
        return visable;
    }

    public void setVisable(boolean visable) {
        this.visable = visable;
    }

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
