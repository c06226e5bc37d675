/*
 * Mutable holder for one parsed command: its ParsedParam list, a list of command strings, an I2C
 * byte buffer with a read flag, and the Channel it targets. The setters replace fields by
 * reference and the getters return the live lists, so a caller that changes a returned list
 * changes this object. Nothing here validates or copies its input.
 */
package com.selnelor.hicmd.model.parsedObj;

import com.selnelor.hicmd.model.Channel;

import java.util.ArrayList;

public class ParsedCmd {
    private ArrayList<ParsedParam> parsedParamList = new ArrayList<ParsedParam>();
    private ArrayList<String> comCmdList;
    /**
     * Stays null until setI2cCmdBuffer is called, and the array passed in is stored as is.
     */
    private byte[] i2cCmdBuffer;
    /**
     * A primitive, so it reads false until it is set.
     */
    private boolean i2cRead;
    private Channel cmdType;

    /**
     * comCmdList is created here and parsedParamList where it is declared, so both start empty and
     * non-null until a setter passes null.
     */
    public ParsedCmd() {
        super();
        this.comCmdList = new ArrayList<String>();
    }

    public void addParsedParamList(ParsedParam p) {
        this.parsedParamList.add(p);
    }

    public ArrayList<ParsedParam> getParsedParamList() {
        return parsedParamList;
    }

    public void setParsedParamList(ArrayList<ParsedParam> parsedParamList) {
        this.parsedParamList = parsedParamList;
    }

    public ArrayList<String> getComCmdList() {
        return comCmdList;
    }

    public void setComCmdList(ArrayList<String> comCmdList) {
        this.comCmdList = comCmdList;
    }

    public byte[] getI2cCmdBuffer() {
        return i2cCmdBuffer;
    }

    public void setI2cCmdBuffer(byte[] i2cCmdBuffer) {
        this.i2cCmdBuffer = i2cCmdBuffer;
    }

    public boolean isI2cRead() {
        return i2cRead;
    }

    public void setI2cRead(boolean i2cRead) {
        this.i2cRead = i2cRead;
    }

    public Channel getCmdType() {
        return cmdType;
    }

    public void setCmdType(Channel cmdTyp) {
        this.cmdType = cmdTyp;
    }

}
