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
					ArrayList<XmlSecondLevel> secondLevelList = xmlFirstLevel
							.getSecondLevelList();
					// Hidden entries are removed from the first level's own list, not from a copy,
					// so once this runs they are gone for every later reader of that list.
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
		// Only second-level elements have a parent; any other element type raises
		// ClassCastException here.
		XmlSecondLevel xmlSecondLevel = (XmlSecondLevel) element;
		return xmlSecondLevel.getParentXmlFirstLevel();
	}

	@Override
	public boolean hasChildren(Object element) {
		if (element instanceof XmlFirstLevel) {
			XmlFirstLevel xmlFirstLevel = (XmlFirstLevel) element;
			// Only a non-null list is tested, so a level whose second levels are all hidden still
			// reports children.
			if (xmlFirstLevel.getSecondLevelList() == null) {
				return false;
			}
			return true;
		}

		return false;
	}

}
