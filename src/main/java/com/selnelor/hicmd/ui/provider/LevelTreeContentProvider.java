package com.selnelor.hicmd.ui.provider;

import com.selnelor.hicmd.model.xml.XmlFirstLevel;
import com.selnelor.hicmd.model.xml.XmlSecondLevel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * <li>the first and second level tree content provider</li>
 * 
 */
public class LevelTreeContentProvider implements ITreeContentProvider {

	@Override
	public void dispose() {

	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

	}

	@SuppressWarnings("unchecked")
	@Override
	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof List) {
			List<XmlFirstLevel> element = (List<XmlFirstLevel>) inputElement;
			return element.toArray();
		}
		return new Object[0];
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		if (parentElement instanceof XmlFirstLevel) {
			XmlFirstLevel xmlFirstLevel = (XmlFirstLevel) parentElement;

			if (xmlFirstLevel.getSecondLevelList() == null) {
				return new Object[0];
			} else {

				// 隐藏只对第二层生效
				if (xmlFirstLevel.isVisable()) {
					ArrayList<XmlSecondLevel> secondLevelList = new ArrayList<XmlSecondLevel>(xmlFirstLevel
							.getSecondLevelList());
					// Hidden entries are removed from a copy, so the first level's own list keeps
					// them for every later reader.
					for (Iterator<XmlSecondLevel> iterator = secondLevelList
							.iterator(); iterator.hasNext();) {
						XmlSecondLevel xmlSecondLevel = iterator.next();
						boolean secondVisable = xmlSecondLevel.isVisable();
						if (!secondVisable) {
							iterator.remove();
						}
					}
					return secondLevelList.toArray();
				}
			}
		}
		return new Object[0];
	}

	@Override
	public Object getParent(Object element) {
		// Only second-level elements have a parent; any other element has none.
		if (!(element instanceof XmlSecondLevel)) {
			return null;
		}
		XmlSecondLevel xmlSecondLevel = (XmlSecondLevel) element;
		return xmlSecondLevel.getParentXmlFirstLevel();
	}

	@Override
	public boolean hasChildren(Object element) {
		if (element instanceof XmlFirstLevel) {
			XmlFirstLevel xmlFirstLevel = (XmlFirstLevel) element;
			// A hidden level, or one whose second levels are all hidden, reports no children.
			if (xmlFirstLevel.getSecondLevelList() == null) {
				return false;
			}
			return getChildren(xmlFirstLevel).length > 0;
		}

		return false;
	}

}
