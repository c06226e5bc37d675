/*
 * Bean for one command entry read from XML: an int index, a name, the command text, and a delay
 * kept as text.
 */
package com.selnelor.hicmd.model.xml;

public class XmlCmd {
    private int cmdIndex;
    private String name_en;
    private String cmd;
    /**
     * The delay is stored unparsed, so no unit or numeric check happens here.
     */
    private String delay;
    public int getCmdIndex() {
        return cmdIndex;
    }
    public void setCmdIndex(int cmdIndex) {
        this.cmdIndex = cmdIndex;
    }
    public String getName_en() {
        return name_en;
    }
    public void setName_en(String name_en) {
        this.name_en = name_en;
    }
    public String getCmd() {
        return cmd;
    }
    public void setCmd(String cmd) {
        this.cmd = cmd;
    }
    public String getDelay() {
        return delay;
    }
    public void setDelay(String delay) {
        this.delay = delay;
    }
}
