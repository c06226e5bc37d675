/*
 * Orders second levels by name_en ignoring case, so "abc" sorts before "ABD"; a null name_en on
 * either side throws NullPointerException.
 */
package com.selnelor.hicmd.utility;

import com.selnelor.hicmd.model.xml.XmlSecondLevel;

import java.util.Comparator;

/**
 * <li>just for sort</li>
 * 
 * 
 */
public class ComparatorUtils implements Comparator<XmlSecondLevel> {

	@Override
	public int compare(XmlSecondLevel xmlSecondLevel1,
			XmlSecondLevel xmlSecondLevel2) {
		String xmlLevelName1 = xmlSecondLevel1.getName_en();
		String xmlLevelName2 = xmlSecondLevel2.getName_en();

		// 排序时不区分大小写
		return xmlLevelName1.compareToIgnoreCase(xmlLevelName2);
	}
}
