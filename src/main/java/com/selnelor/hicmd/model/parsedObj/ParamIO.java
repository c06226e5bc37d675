/*
 * Two-constant enum held in ParsedParam's paramIO field to tag a parameter's direction.
 */
package com.selnelor.hicmd.model.parsedObj;

public enum ParamIO {
    i,
    r;
}
