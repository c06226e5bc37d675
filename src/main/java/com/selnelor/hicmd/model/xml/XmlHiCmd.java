/*
 * Holds three command-level strings from the XML: a start command, an end command and an I2C
 * delay. All three are kept as unparsed text and start null. XmlData keeps one instance.
 */
package com.selnelor.hicmd.model.xml;

public class XmlHiCmd {
    private String startCmd;
    private String endCmd;
    private String i2cDelay;

    public String getEndCmd() {
        return endCmd;
    }

    public void setEndCmd(String endCmd) {
        this.endCmd = endCmd;
    }

    public String getStartCmd() {
        return startCmd;
    }

    public void setStartCmd(String startCmd) {
        this.startCmd = startCmd;
    }

    public String getI2cDelay() {
        return i2cDelay;
    }

    public void setI2cDelay(String i2cDelay) {
        this.i2cDelay = i2cDelay;
    }
}
