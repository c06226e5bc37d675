/*
 * Builds the initial Eclipse workbench layout. It hides the editor area, puts CmdView in a top
 * folder and the console view in a folder below that, then makes both views non-closeable.
 * createInitialLayout must call addViews before updateCloseAble, because getViewLayout only finds
 * views already added to the layout.
 */
package com.selnelor.hicmd.perspectives;

import com.selnelor.hicmd.views.CmdView;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class HiCmdPerspective implements IPerspectiveFactory {

	public static final String ID = HiCmdPerspective.class.getName();
	
	String editorArea = null;
	String topFolderId = "topFolderId";
	String bottomFolderId = "bottomFolderId";

	@Override
	public void createInitialLayout(IPageLayout layout) {
		// The editor area id is still needed as the reference part for the top folder, even though
		// the area is then hidden.
		editorArea = layout.getEditorArea();
		
		layout.setEditorAreaVisible(false);
		
		addViews(layout);
		
		updateCloseAble(layout);
	}

	/**
	 * Create the initial layout
	 * @param layout
	 */
	private void addViews(IPageLayout layout) {
		// The top folder is placed against the hidden editor area with a 0.30 ratio.
		IFolderLayout topFolder = layout.createFolder(topFolderId, IPageLayout.TOP, 0.30f, editorArea);
		topFolder.addView(CmdView.ID);
		
		// The bottom folder is anchored to topFolderId rather than the editor area, so it must be
		// created after the top folder exists.
		IFolderLayout bottomFolder = layout.createFolder(bottomFolderId, IPageLayout.BOTTOM, 0.65f, topFolderId);
		bottomFolder.addView(org.eclipse.ui.console.IConsoleConstants.ID_CONSOLE_VIEW);
	}
	
	/**
	 * The view should not has closed button
	 * @param layout
	 */
	private void updateCloseAble(IPageLayout layout) {
		// Change view closeable to false
		layout.getViewLayout(CmdView.ID).setCloseable(false);
		// The console view id here must match the one added in addViews, or getViewLayout finds no
		// layout for it.
		layout.getViewLayout(org.eclipse.ui.console.IConsoleConstants.ID_CONSOLE_VIEW).setCloseable(false);
	}
	
}
