/*
 * Fills a combo with the connectors, preselects the given setting or else the first, and show()
 * copies the chosen connector's first two labels and values into the rows and marks it selected.
 * OK writes both texts back, connects and records the setting; any exception shows an error and
 * keeps the dialog open.
 */
package org.soyatec.connector.manager.ui;

import java.util.Arrays;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.soyatec.connector.manager.ConnectionManager;
import org.soyatec.connector.manager.IConnectorSetting;
import org.soyatec.connector.manager.actions.ConnectionManagerAction;

/**
 * Stand-in for the connector library's connection manager dialog: pick a connector, edit its two
 * settings fields, and connect with OK. Cancel and Close leave without connecting; Close (or the
 * window's close box) is reported by isClickCloseBtn().
 */
public class ConnectionManagerDialog extends Dialog {
	private final IConnectorSetting[] connectors;
	private IConnectorSetting selected;
	private boolean clickCloseBtn;
	private Combo connectorCombo;
	private final Label[] labels = new Label[2];
	private final Text[] fields = new Text[2];

	public ConnectionManagerDialog(Shell parentShell, IConnectorSetting[] connectors, IConnectorSetting setting) {
		super(parentShell);
		this.connectors = connectors;
		this.selected = setting;
	}

	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Connection Manager");
	}

	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(2, false));
		new Label(area, SWT.NONE).setText("Connector");
		connectorCombo = new Combo(area, SWT.READ_ONLY);
		for (IConnectorSetting connector : connectors) {
			connectorCombo.add(connector.getName());
		}
		for (int i = 0; i < fields.length; i++) {
			labels[i] = new Label(area, SWT.NONE);
			fields[i] = new Text(area, SWT.BORDER);
			fields[i].setLayoutData(new GridData(220, SWT.DEFAULT));
		}
		connectorCombo.addListener(SWT.Selection, e -> show(connectors[connectorCombo.getSelectionIndex()]));
		int index = Arrays.asList(connectors).indexOf(selected);
		connectorCombo.select(Math.max(index, 0));
		show(connectors[connectorCombo.getSelectionIndex()]);
		return area;
	}

	private void show(IConnectorSetting connector) {
		selected = connector;
		String[] names = connector.getLabels();
		String[] values = connector.getValues();
		for (int i = 0; i < fields.length; i++) {
			labels[i].setText(names[i]);
			fields[i].setText(values[i]);
		}
		labels[0].getParent().layout();
	}

	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, false);
	}

	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.CLOSE_ID) {
			clickCloseBtn = true;
			setReturnCode(CANCEL);
			close();
		} else {
			super.buttonPressed(buttonId);
		}
	}

	protected void handleShellCloseEvent() {
		clickCloseBtn = true;
		super.handleShellCloseEvent();
	}

	protected void okPressed() {
		try {
			selected.setValues(new String[] { fields[0].getText(), fields[1].getText() });
			ConnectionManager.INSTANCE.connect(selected);
			ConnectionManagerAction.setLastConnectorSetting(selected);
		} catch (Exception e) {
			MessageDialog.openError(getShell(), "Connection Manager",
					"Cannot connect over " + selected.getName() + ": " + e.getMessage());
			return;
		}
		super.okPressed();
	}

	public boolean isClickCloseBtn() {
		return clickCloseBtn;
	}
}
