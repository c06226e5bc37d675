/*
 * Builds the main window content: a horizontally split, scrolled area with a tree of modules
 * loaded from the XML data on the left and a closable tab folder on the right. Double-clicking a
 * second-level tree node first looks for an open tab with a matching name and selects it. Only
 * when none is found does it build a new tab, a SecondLevelComposite for a static module or a tab
 * created through CmdManager for a dynamic one. The tree listener and the tab folder share the
 * tabFolder field, which is assigned later in createControl but is only read when a double-click
 * happens.
 */
package com.selnelor.hicmd.ui;

import com.selnelor.hicmd.Activator;
import com.selnelor.hicmd.connect.CmdManager;
import com.selnelor.hicmd.interfaces.Setting;
import com.selnelor.hicmd.log.HiCmdLogger;
import com.selnelor.hicmd.model.GlobleInfo;
import com.selnelor.hicmd.model.xml.XmlData;
import com.selnelor.hicmd.model.xml.XmlSecondLevel;
import com.selnelor.hicmd.ui.provider.LevelTreeContentProvider;
import com.selnelor.hicmd.ui.provider.LevelTreeLabelProvider;
import com.selnelor.hicmd.utility.XmlDataHelper;

import java.util.ArrayList;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabFolder2Adapter;
import org.eclipse.swt.custom.CTabFolderEvent;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Description: HiCmd's top Composite 
 * @see AbstractBaseComposite
 */
public class CmdComposite extends AbstractBaseComposite {
	
	/**
	 * Padding appended to the name of each tab item.
	 */	
	public static final String TABITEM_NAME_EXTENDED = "        ";
	
	// Need to set the module layout column #
	private static String[] layoutModules = {"aef", "ao", "demux", "pdm", "tvd", "window","pq", 
											"video", "system", "PQ"};
	
	/**
	 * These fields are deliberately left without initializers: createControl runs inside the
	 * superclass constructor and assigns them, and an explicit "= null" would reset them once that
	 * constructor returns.
	 */
	private SashForm sashForm;
	private TreeViewer levelTreeViewer;
	private ScrolledComposite mainScrolled;
	private ScrolledComposite levelScrolled;
	private CTabFolder tabFolder;
	
	/**
	 * The superclass constructor has already built the whole UI through createControl, so the
	 * version lines are logged after the widgets exist.
	 */
	public CmdComposite(Composite parent, Setting setting) {
		super(parent, setting);
		// OSGi versions always have dot-separated parts, so cutting at the last dot logs the
		// version without its final qualifier segment.
		String hiToolVersion = Platform.getProduct().getDefiningBundle().getVersion().toString();
		String hiCmdVersion = Activator.getDefault().getBundle().getVersion().toString();
		
		HiCmdLogger.infoln("Platform Version: " + hiToolVersion.substring(0, hiToolVersion.lastIndexOf(".")));
		HiCmdLogger.infoln("HiCmd Version: " + hiCmdVersion.substring(0, hiCmdVersion.lastIndexOf(".")));
		HiCmdLogger.infoln("Example Corp. All rights reserved. (C) 2011-2014");
	}

	/**
	 * Called from the AbstractBaseComposite constructor; the returned control then gets a white
	 * background and fill layout data there.
	 */
	@Override
	protected Control createControl(Composite parent) {
		
		// With a minimum width of 1024 and a minimum height of 0, the outer area scrolls
		// horizontally only when the window is narrower than 1024 pixels.
		mainScrolled = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);	
		mainScrolled.setBackground(GlobleInfo.WHITE);
		
		sashForm = new SashForm(mainScrolled, SWT.HORIZONTAL | SWT.DRAG);
		sashForm.setLayout(new FillLayout());
		mainScrolled.setContent(sashForm);
		mainScrolled.setExpandHorizontal(true);
		mainScrolled.setExpandVertical(true);
		mainScrolled.setMinWidth(1024);
		mainScrolled.setMinHeight(0);
			
		//The left side tree view content
		levelScrolled = new ScrolledComposite(sashForm, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		levelScrolled.setBackground(GlobleInfo.WHITE);
		levelScrolled.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		levelScrolled.setExpandHorizontal(true);
		levelScrolled.setExpandVertical(true);
		levelScrolled.setMinWidth(300);
		levelScrolled.setMinHeight(400);
		levelScrolled.setBackground(GlobleInfo.WHITE);
		levelScrolled.setLayout(new GridLayout(1, false));
		
		
		final Composite levelComposite = new Composite(levelScrolled, SWT.NONE);
		levelComposite.setBackground(GlobleInfo.WHITE);
		levelComposite.setLayout(new FillLayout());
		levelScrolled.setContent(levelComposite);
		
		// The first-level list becomes the tree input; auto-expanding two levels leaves each
		// second-level node visible and ready for a double-click.
		XmlData xmlData = XmlDataHelper.readXmlData();
		levelTreeViewer = new TreeViewer(levelComposite, SWT.NONE);
		levelTreeViewer.setContentProvider(new LevelTreeContentProvider());
		levelTreeViewer.setLabelProvider(new LevelTreeLabelProvider());
		levelTreeViewer.setAutoExpandLevel(2);
		levelTreeViewer.setInput(xmlData.getFirstLevel());
		levelTreeViewer.addDoubleClickListener(new IDoubleClickListener() {
			
			@Override
			public void doubleClick(DoubleClickEvent event) {
				TreeSelection selection = (TreeSelection)event.getSelection();
				Object element = selection.getFirstElement();
				
				// Only second-level nodes open tabs; double-clicking any other element does
				// nothing.
				if (element instanceof XmlSecondLevel) {
					XmlSecondLevel xmlSecondLevel = (XmlSecondLevel)element;
					final String secondLevelName = xmlSecondLevel.getName_en();
					boolean sameName = false;
					
					CTabItem[] items = tabFolder.getItems();
					for(CTabItem tabItem : items) {
						String itemName = tabItem.getText();
						// Dynamic tabs are matched against the module names they list. With an
						// empty module list the loop over tabs stops immediately, sameName stays
						// false, and the module is built anew.
						boolean isDynamic = xmlSecondLevel.isDynamic();
						// Determine whether the dynamic module
						if(isDynamic) { 
							ArrayList<String> moduleList = xmlSecondLevel.getDynamicModuleList();
							int listLength = moduleList.size();
							if(listLength > 0) {

								// The tab matches only if every dynamic module name matches it
								for(String moduleName : moduleList){
									// For example, with the module list ["ao"] and an open tab
									// titled "ao" plus padding, the trimmed text matches, so that
									// tab is selected and no new one is built.
									if(moduleName.equalsIgnoreCase(itemName.trim())){
										sameName = true;
										tabFolder.setSelection(tabItem);
									}else{
										sameName = false;
										break;
									}
								}
								
								if(sameName){
									break;
								}
								
							}else{
								break;
							}
							
						} else {
							// Tab titles carry TABITEM_NAME_EXTENDED padding, so the text is
							// trimmed before the case-insensitive comparison.
							if(secondLevelName.equalsIgnoreCase(itemName.trim())) {
								sameName = true;
								tabFolder.setSelection(tabItem);
								break;
							}
						}	
					}	
					// This point is reached with sameName still false when no tab matched or when
					// there were no tabs at all.
					if(!sameName){
						boolean isDynamic = xmlSecondLevel.isDynamic();
						if(isDynamic){
							handleDynamicModules(xmlSecondLevel, secondLevelName);
						}else{
							handleStaticModules(xmlSecondLevel, secondLevelName);
						}
					}
				}
			}
			
			/**
			 * Build a static module in a new tab
			 * 
			 * @param xmlSecondLevel
			 * @param secondLevelName
			 */
			private void handleStaticModules(XmlSecondLevel xmlSecondLevel,
					final String secondLevelName) {
				ScrolledComposite displayScrolled = new ScrolledComposite(tabFolder, SWT.H_SCROLL | SWT.V_SCROLL);
				displayScrolled.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
				displayScrolled.setExpandHorizontal(true);
				displayScrolled.setExpandVertical(true);
				displayScrolled.setMinWidth(724);
				displayScrolled.setMinHeight(500);
				displayScrolled.setBackground(GlobleInfo.WHITE);
				displayScrolled.setLayout(new GridLayout(1, false));
				displayScrolled.setBackground(GlobleInfo.WHITE);

				
				Composite displayComposite = new Composite(displayScrolled, SWT.NONE);
				displayComposite.setBackground(GlobleInfo.WHITE);
				displayComposite.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
				displayComposite.setLayout(new GridLayout(1, false));
				displayScrolled.setContent(displayComposite);
				
				final CTabItem tabItem = new CTabItem(tabFolder, SWT.NONE);
				tabItem.setText(secondLevelName + TABITEM_NAME_EXTENDED);
				
				// The index of the parent first-level node is handed to SecondLevelComposite
				// together with the node itself.
				int firstLevelIndex = xmlSecondLevel.getParentXmlFirstLevel().getIndex();
				SecondLevelComposite secondLevelComposite = new SecondLevelComposite(displayComposite, 
						xmlSecondLevel, firstLevelIndex, null);
				
				// Modules named in layoutModules, compared without regard to case, lay out their
				// controls in 4 columns; every other module uses 3.
				boolean setLayout = false;
				for(int i = 0;i < layoutModules.length;i++){
					String moduleName = layoutModules[i];
					if(secondLevelName.equalsIgnoreCase(moduleName)) {					
						secondLevelComposite.setLayout(new GridLayout(4, false));
						setLayout = true;
						break;
					}
				}
				
				if(!setLayout){
					secondLevelComposite.setLayout(new GridLayout(3, false));
				}
				
				secondLevelComposite.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
				secondLevelComposite.setBackground(GlobleInfo.WHITE);
				
				// The composite's natural size plus a 10 pixel margin replaces the 724 by 500
				// minimum set above, so scrollbars appear exactly when the tab is smaller than its
				// content.
				int x = secondLevelComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
				int y = secondLevelComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
				
				displayScrolled.setMinWidth(x+10);
				displayScrolled.setMinHeight(y+10);
				
				tabItem.setControl(displayScrolled);
				tabFolder.setSelection(tabItem);
			}
			
			/**
			 * Dynamically build Dynamic Module
			 * 
			 * @param xmlSecondLevel
			 * @param secondLevelName
			 */
			private void handleDynamicModules(XmlSecondLevel xmlSecondLevel, final String secondLevelName){
				// For dynamic modules, CmdManager builds the command from the node and is given
				// the folder, so tab creation happens there instead of in handleStaticModules.
				String secondCmd = xmlSecondLevel.getCmd();
				String cmdResult = CmdManager.buildCmd(xmlSecondLevel, secondCmd);
				CmdManager.INSTANCE.handleDynamicCommand(tabFolder, xmlSecondLevel, cmdResult);
			}
		});	
		
		// SWT.CLOSE gives each tab a close button. Closing a tab disposes it and its content, so a
		// later double-click builds it again.
		tabFolder = new CTabFolder(sashForm, SWT.CLOSE | SWT.BORDER);
		tabFolder.setSimple(false);
		tabFolder.addCTabFolder2Listener(new CTabFolder2Adapter() {
			
			@Override
			public void close(CTabFolderEvent event) {
				((CTabItem) event.item).getControl().dispose();
			}
		});
		tabFolder.addSelectionListener(new SelectionListener() {	
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				System.out.println();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				
			}
		});		

		final Color titleFore = Display.getDefault().getSystemColor(
				SWT.COLOR_TITLE_FOREGROUND);
		final Color titleBack = Display.getDefault().getSystemColor(
				SWT.COLOR_TITLE_BACKGROUND);
		final Color titleBackGrad = Display.getDefault().getSystemColor(
				SWT.COLOR_TITLE_BACKGROUND_GRADIENT);
		tabFolder.setSelectionForeground(titleFore);
		// The selected tab is painted with a vertical gradient from the title background colour to
		// the gradient colour across 100 percent of its height.
		tabFolder.setSelectionBackground(new Color[] { titleBack, titleBackGrad }, new int[] { 100 }, true);
		tabFolder.setUnselectedImageVisible(true);
		tabFolder.setUnselectedCloseVisible(true);
		// Tab titles are not shortened below 220 characters, which leaves room for names plus
		// their padding.
		tabFolder.setMinimumCharacters(220);
		setCTabFolderBackground(tabFolder);
		
		// The tree takes one fifth of the width and the tab folder the remaining four fifths,
		// separated by a 5 pixel sash.
		sashForm.setWeights(new int[] {1, 4}); 
		sashForm.setSashWidth(5);
		
		return mainScrolled;
	}

	/**
	 * Switches the selected tab's gradient between the active and inactive title colours when the
	 * folder gets or loses activation. The foreground stays the same in both states.
	 */
	private void setCTabFolderBackground(final CTabFolder folder) {
		Display display = Display.getDefault();
		final Color titleFore = display.getSystemColor(SWT.COLOR_TITLE_FOREGROUND);
		final Color titleBack = display.getSystemColor(SWT.COLOR_TITLE_BACKGROUND);
		final Color titleBackGrad = display.getSystemColor(SWT.COLOR_TITLE_BACKGROUND_GRADIENT);
		final Color titleInactiveBackGrad = display.getSystemColor(SWT.COLOR_TITLE_INACTIVE_BACKGROUND_GRADIENT);
		final Color titleInactiveBack = display.getSystemColor(SWT.COLOR_TITLE_INACTIVE_BACKGROUND);
		Listener listener = new Listener() {
			public void handleEvent(Event e) {
				switch (e.type) {
					case SWT.Activate: {
						folder.setSelectionForeground(titleFore);
						folder.setSelectionBackground(new Color[] {titleBack, titleBackGrad}, new int[] {100}, true);
						break;
					}
					case SWT.Deactivate: {
						folder.setSelectionForeground(titleFore);
						folder.setSelectionBackground(new Color[] {titleInactiveBack, titleInactiveBackGrad}, new int[] {100}, true);
						break;
					}
				}
			}
		};
		folder.addListener(SWT.Activate, listener);
		folder.addListener(SWT.Deactivate, listener);
	}
}
