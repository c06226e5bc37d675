/*
 * Four value kinds, shared by the type fields of XmlParam and ParsedParam.
 */
package com.selnelor.hicmd.model.parsedObj;

public enum ParamType {
    intType,boolType,listType,stringType;
}
