/*
 * Labels tree elements: an XmlLevel, including any subclass, shows its name_en value, and any
 * other element gets the default JFace LabelProvider text.
 */
package com.selnelor.hicmd.ui.provider;

import com.selnelor.hicmd.model.xml.XmlLevel;

import org.eclipse.jface.viewers.LabelProvider;

/**
 * <li>the first and second level tree label provider</li>
 * 
 */
public class LevelTreeLabelProvider extends LabelProvider {

	@Override
	public String getText(Object element) {
		if (element instanceof XmlLevel) {
			return ((XmlLevel) element).getName_en();
		}
		return super.getText(element);
	}
}
