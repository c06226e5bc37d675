package com.selnelor.hicmd.ui;

import com.selnelor.hicmd.interfaces.Setting;
import com.selnelor.hicmd.model.GlobleInfo;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Text;

/**
 * Description: top Composite class in UI
 * 
 */
public abstract class AbstractBaseComposite extends Composite {

	/**
	 * Only ASCII digits match. The empty string also matches because of "*", so a cleared box
	 * stays empty rather than being reset to "0".
	 */
	public static final Pattern numberPattern = Pattern.compile("^[0-9]*$");
	/**
	 * Requires the whole string to be an optional minus, a lowercase "0x" prefix and 1 to 8 hex
	 * digits, e.g. "0x1F" or "-0xff". Nine digits fail.
	 */
	protected static final Pattern hexDataPatternWithPrefix = Pattern.compile("^{0,1}[-]?0x[0-9a-fA-F]{1,8}");
	/**
	 * Same as above without the prefix, e.g. "1F" or "-ff". "123456789" fails because it has more
	 * than 8 digits.
	 */
	protected static final Pattern hexDataPattern = Pattern.compile("^{0,1}[-]?[0-9a-fA-F]{1,8}");
	private Setting setting;
	
	public AbstractBaseComposite(Composite parent, Setting setting) {
		super(parent, SWT.NONE);
		this.setting = setting;
		
		// The layout must go through _setLayout because setLayout is overridden to do nothing.
		this._setLayout(new GridLayout());
		
		// createControl runs inside this constructor, before the subclass constructor body and
		// field initializers run. A subclass field with an explicit initializer would overwrite
		// what createControl assigned to it.
		createContents(this);
	}
	
	private void createContents(Composite parent) {
		Control control = createControl(parent);
		// A subclass may return null, and then no styling or layout data is applied.
		if(control != null){
			control.setBackground(GlobleInfo.WHITE);
			control.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		}
	}
	
	/**
	 * SWT reserved method, called internal calls can not produce any visible effect
	 */
	@Override
	public void setLayout(Layout layout) {
		
	}
	
	/**
	 * The widget's layout manager
	 * reassigned super.setLayout(layout);
	 * @param layout
	 */
	public void _setLayout(Layout layout) {
		// The only path in this class that reaches the real Composite layout.
		super.setLayout(layout);
	}
	
	protected abstract Control createControl(Composite parent);
	
	public Setting getSetting() {
		return setting;
	}
	
	/**
	 * Parameters of the composite control; subclasses override this.
	 * @return
	 */
	protected Object getParam() {
		// The default has no parameters.
		return null;
	}
	
	/**
	 * Wrapped Combo layout
	 * @param combo
	 * @return
	 */
	public static GridData fillForCombo(Combo combo) {
		GridData layoutData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
		layoutData.widthHint = 70;
		layoutData.horizontalIndent = 20;
		combo.setLayoutData(layoutData);
		return layoutData;
	}
	/**
	 * Wrapped short Text content selector layout
	 * @param control
	 * @return
	 */
	public static GridData fillForText(Control control) {
		GridData layoutData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
		layoutData.widthHint = 87;
		layoutData.horizontalIndent = 20;
		control.setLayoutData(layoutData);
		return layoutData;
	}
	
	public static GridData fillForMultiText(Control control) {
		GridData layoutData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
		layoutData.widthHint = 220;
		layoutData.heightHint = 120;
		layoutData.horizontalIndent = 20;
		control.setLayoutData(layoutData);
		return layoutData;
	}
	
	/**
	 * Wrapped Label style
	 * @param control
	 * @return
	 */
	public static GridData fillForLabel(Control control) {
		GridData layoutData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
		layoutData.widthHint = 150;
		layoutData.horizontalIndent = 8;
		control.setLayoutData(layoutData);
		control.setBackground(GlobleInfo.WHITE);
		return layoutData;
	}
	
	/**
	 * Wrapped Bool button style
	 * @param control
	 * @return
	 */
	public static GridData fillForBoolBtn(Control control) {
		GridData layoutData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
		layoutData.horizontalIndent = 20;
		control.setLayoutData(layoutData);
		control.setBackground(GlobleInfo.WHITE);
		return layoutData;
	}
	
	/**
	 * Wrapped sending commands button style
	 * @param control
	 * @return
	 */
	public static GridData fillForButton(Control control, int cmdBtnVerticalIndent) {
		GridData layoutData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
		layoutData.widthHint = 100;
		layoutData.horizontalIndent = 15;
		layoutData.verticalIndent = cmdBtnVerticalIndent;
		control.setLayoutData(layoutData);
		return layoutData;
	}
	
	/**
	 * Wrapped the first level inside the Group layout control
	 * 
	 * @param group parent control
	 * @param childrenControlNum sub-control number
	 * @return 
	 */
	public static GridData setGroupLayout(Group group, int childrenControlNum, int minimumWidth) {
		GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
		layoutData.minimumWidth = minimumWidth;
		layoutData.horizontalIndent = 10;
		group.setLayoutData(layoutData);
		group.setBackground(GlobleInfo.WHITE);
		group.setLayout(new GridLayout(childrenControlNum, false));
		return layoutData;
	}
	
	/**
	 * Wrapped GridData, indicates the placement CENTER
	 * 
	 * @param control
	 * @return
	 */
	public static GridData fillGridCenter(Control control) {
		GridData layoutData = new GridData(GridData.CENTER, GridData.BEGINNING, true, false);
				
		control.setLayoutData(layoutData);
		return layoutData;
	}
	
	/**
	 * Wrapped GridData, representing the direction of alignment END
	 * 
	 * @param control
	 * @return
	 */
	public static GridData fillGridEnd(Control control) {
		GridData layoutData = new GridData(GridData.END, GridData.BEGINNING, true, false);
				
		control.setLayoutData(layoutData);
		return layoutData;
	}
	
	/**
	 * Wrapped GridData, width and height of wrap
	 * 
	 * @param control
	 * @return
	 */
	public static GridData fillHorizVert(Control control) {
		GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
		
		control.setLayoutData(layoutData);
		return layoutData;
	}
	
	/**
	 * Text box to add changes to the content of the listener.
	 * Function: only numbers can be entered in the text box; any other content resets the text to "0".
	 * @param text
	 */
	protected void addModifyListenerForText(Text text) {
		text.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// setText below fires this listener again. "0" matches the pattern, so the second
				// pass returns without changing anything.
				String textStr = text.getText();
				
				if(textStr == null) {
					return;
				}
				
				Matcher match = numberPattern.matcher(textStr);
				if(!match.matches()){
					text.setText("0");
					return;
				}
			}
		});
	}
	
	/**
	 * Text box to add changes to the content of the listener. The input must be hex data of at most 8 digits, otherwise the text is cleared.
	 * @param text
	 */
	public static void addModifyListenerForHexText(Text text) {
		text.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				String textStr = text.getText();
				
				if(textStr == null) {
					return;
				}
				
				// A prefix still being typed, such as "-" or "0x", is kept.
				if(!isValidHexString(textStr) && !isValidHexString(textStr + "0")){
					text.setText("");
					return;
				}
			}
		});
	}
	
	/**
	 * Get the resolution
	 * @return
	 */
	protected Dimension getWindowSize() {
		// The size of the default screen in pixels, taken from AWT rather than SWT.
		return Toolkit.getDefaultToolkit().getScreenSize();
	}
	
	/**
	 * Text inputs constraint valid value range
	 * 
	 * @param text
	 * @return
	 */
	protected boolean checkTextValue(Text text) {
		// Integer.MAX_VALUE (2147483647) has 10 digits, so only texts of 9 characters or fewer
		// pass. Any 9-digit value, e.g. 999999999, fits in an int.
		if(text.getText().length() >= String.valueOf(Integer.MAX_VALUE).length())		// 10
			return false;
		
		return true;
	}
	
	/**
	 * Text inputs constraint valid value range
	 * 
	 * @param text
	 * @return
	 */
	protected static boolean checkTextValue(Text text, long min, long max) {
		String textStr = text.getText();
		// An empty box counts as valid in range.
		if("".equals(textStr)){
			return true;
		}
		long hexValue = 0;
		// Only the lowercase "0x" prefix, after an optional minus, selects hex. The digits after it
		// are parsed base 16, e.g. "0x1F" gives 31 and "-0xff" gives -255.
		if(textStr.startsWith("0x") || textStr.startsWith("-0x")){
			textStr = textStr.replaceFirst("0x", "");
			hexValue = Long.parseLong(textStr, 16);
			// This length is counted on the digits after the prefix.
			if(textStr.length() >= String.valueOf(Integer.MAX_VALUE).length())		// 10
				return false;
			// Both bounds are inclusive.
			if(hexValue < min || hexValue > max)
				return false;
		}else{
			// This length is counted on the whole text, including any minus sign.
			if(text.getText().length() >= String.valueOf(Integer.MAX_VALUE).length())		// 10
				return false;
			// Unprefixed hex digits such as "1F" are not a decimal number.
			if(!textStr.matches("-?[0-9]+"))
				return false;
			
			long value = Long.parseLong(textStr);
			if(value < min || value > max)
				return false;
		}
		
		return true;
	}
	
	/**
	 * Length of the input text box constraint
	 * 
	 * @param text
	 * @param minLen
	 * @param maxLen
	 * @return
	 */
	protected boolean checkStringTextLen(Text text, int minLen, int maxLen) {
		String textStr = text.getText();
		if("".equals(textStr))
			return true;
		
		if(text.getText().length() < minLen)
			return false;
		
		// A length equal to maxLen still passes.
		if(text.getText().length() > maxLen)
			return false;
		
		return true;
	}
	
	/**
	 * Leading logic should be carried out regardless of text the contents of the text box value is valid, returns false on error
	 * 
	 * @return
	 */
	protected boolean checkAllValidValue() {
		
		// The default accepts everything. Subclasses return false to block the action.
		return true;
	}
	
	/**
	 * Is valid hex data, with or without the "0x" prefix.
	 * 
	 * @param withPrefix true to require the "0x" prefix, false for none.
	 * @return
	 */
	public static boolean isValidHexString(String hexString, boolean withPrefix) {
		if(withPrefix)
			return (hexDataPatternWithPrefix.matcher(hexString).matches());
		else
			return (hexDataPattern.matcher(hexString).matches());
	}
	
	public static boolean isValidHexString(String str) {
		// Accepts either form, e.g. both "ff" and "0xff".
		return (isValidHexString(str, false) || isValidHexString(str, true));
	}
	
}
