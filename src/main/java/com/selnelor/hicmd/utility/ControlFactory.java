package com.selnelor.hicmd.utility;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class ControlFactory {

	/**
	 * Creates a text field spanning the given number of grid columns.
	 */
	public static Text createLongTextField(Composite parent, int horizontalSpan, int style) {
		Text text = new Text(parent, style);
		GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
		layoutData.horizontalSpan = horizontalSpan;
		text.setLayoutData(layoutData);
		return text;
	}
}
