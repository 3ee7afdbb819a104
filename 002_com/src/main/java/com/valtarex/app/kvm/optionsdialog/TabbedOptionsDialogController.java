package com.valtarex.app.kvm.optionsdialog;

import com.valtarex.api.viewer.RPConstants;
import com.valtarex.app.ControllerHandler;
import com.valtarex.app.kvm.DefaultViewerMainController;
import com.valtarex.util.AppResourceManager;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JDialog;

public class TabbedOptionsDialogController {
	/** The list of all the tabbed panels */
	protected ArrayList m_tabPanelList = new ArrayList();
	private static final String TRACE_CONTEXT = "TabbedOptionsDialogController";

	/** OK, Apply and Cancel actions */
	protected Action m_okAction, m_cancelAction, m_applyAction;
	/** The component which displays the dialog */
	protected Component m_view;
	
	private DefaultViewerMainController m_parentController;
	
    /**
     * These tabs are created lazily and kept, so adding the same tab again reuses one instance and
     * keeps its state.
     */
    protected ScaleOptions scaleTab = null;
    protected MiniModeOptions miniModeTab = null;
    protected GeneralPanel generalTab = null;
    protected MouseAccelPanel mouseAccelTab = null;
    protected CertSecurityPanel certSecurityTab = null;
    protected DVROptionsPanel dvrOptionsTab = null;

	public TabbedOptionsDialogController( DefaultViewerMainController parentController ) {
		m_parentController = parentController;
		
		// Create the action for the OK button
		m_okAction = new AbstractAction(AppResourceManager.get("IDFF_OK")) { 
			public void actionPerformed(ActionEvent ev) {
				// Apply runs before cancel, so OK saves the changes and then closes the dialog the
				// same way Cancel does, including being held open while the DVR panel reports an
				// error.
				performApplyAction();
				performCancelAction();
			}
		};
		
		// Create the action for the Apply button
		m_applyAction = new AbstractAction(AppResourceManager.get("IDFF_APPLY")) { 
			public void actionPerformed(ActionEvent ev) {
				performApplyAction();
			}
		};
		
		// Create the action for the cancel button
		m_cancelAction = new AbstractAction(AppResourceManager.get("IDFF_CANCEL")) { 
			public void actionPerformed(ActionEvent ev) {
				performCancelAction();
			}
		};
	}
	
	/** Adds a tabbed panel to the options dialog.  
	 */
	public void addTabPanel(OptionsDialogTabbedPanel panel) {
		m_tabPanelList.add(panel);
		// A panel gets this controller so it can call back, for example to updateApplyButton.
		panel.setController(this);
	}
	
	/** Removes a tabbed panel from the options dialog.
	 */
	public void removeTabPanel(OptionsDialogTabbedPanel panel) {
		// Removing a panel affects only dialogs built later; showDialog copies the list into the
		// dialog when it opens.
		m_tabPanelList.remove(panel);
	}
	
	/** 
	 * Removes the ScalePanel from the options dialog tabbed panels
	 */
	public void removeScalePanel(){
		// The index still moves forward after a removal, so of two adjacent ScaleOptions entries
		// the second is skipped.
		for (int index = 0; index < m_tabPanelList.size(); index++){
			OptionsDialogTabbedPanel panel = (OptionsDialogTabbedPanel)m_tabPanelList.get(index);
		    if(panel instanceof ScaleOptions){
		    	m_tabPanelList.remove(panel);
		    }
		}
	}
	
	/** 
	 * If its not already created, it creates a new ScaleOptionsPanel 
	 * and add it to the tabbedPanels of OptionsDialog
	 */
	public void addScalePanel(){
		if (scaleTab == null)
			scaleTab = new ScaleOptions(m_parentController);
		// addTabPanel does not check for duplicates; calling this twice lists scaleTab twice, and
		// it then gets updated, applied and cancelled twice.
		addTabPanel(scaleTab);
	}
	
	/** 
	 * Adds the browse panel supplied by the ControllerHandler
	 * to the tabbedPanels of OptionsDialog
	 */
	public void addBrowserPanel(){
		// A new panel is requested from ControllerHandler on every call, and it is not cached like
		// the scale or general tabs.
		addTabPanel(ControllerHandler.getBrowsePanel(m_parentController));
	}

	/** 
	 * If its not already created, it creates a new MiniModeOptions  Panel 
	 * and add it to the tabbedPanels of OptionsDialog
	 */
	public void addMiniModePanel(){
		if (miniModeTab == null)
			miniModeTab = new MiniModeOptions(m_parentController);
		addTabPanel(miniModeTab);
	}
	
	/** 
	 * Adds the security panel supplied by the ControllerHandler
	 * to the tabbedPanels of OptionsDialog
	 */
	public void addSecurityPanel(){
		addTabPanel(ControllerHandler.getSecurityPanel(m_parentController));
	}
	
	/** 
	 * If its not already created, it creates a new CertSecurityPanel 
	 * and add it to the tabbedPanels of OptionsDialog
	 */
	public void addCertificateSecurityPanel(){
		if (certSecurityTab == null)
			certSecurityTab = new CertSecurityPanel(m_parentController);
		addTabPanel(certSecurityTab);
	}
	
	/** 
	 * Adds the video quality panel supplied by the ControllerHandler
	 * to the tabbedPanels of OptionsDialog
	 */
	public void addVideoQualityPanel(){
		addTabPanel(ControllerHandler.getVideoQualityPanel(m_parentController));
	}
	
	/** 
	 * If its not already created, it creates a new GeneralPanel 
	 * and add it to the tabbedPanels of OptionsDialog
	 */
	public void addGeneralPanel(){
		if (generalTab == null)
			generalTab = new GeneralPanel(m_parentController);
		addTabPanel(generalTab);
	}

	/** 
	 * If its not already created, it creates a new MouseAccelPanel 
	 * and add it to the tabbedPanels of OptionsDialog
	 */
	public void addMouseAccelPanel(){
		if (mouseAccelTab == null)
			mouseAccelTab = new MouseAccelPanel(m_parentController);
		addTabPanel(mouseAccelTab);
	}
	
	/** 
	 * Adds the mouse scaling panel supplied by the ControllerHandler
	 * to the tabbedPanels of OptionsDialog
	 */
	public void addMouseScalingPanel(){
		addTabPanel(ControllerHandler.getMouseScalingPanel(m_parentController));
	}
	
	/** 
	 * If its not already created, it creates a new DVROptionsPanel
	 * and add it to the tabbedPanels of OptionsDialog
	 */
	public void addDVROptionsPanel(){
		if (dvrOptionsTab == null)
			dvrOptionsTab = new DVROptionsPanel(m_parentController);
		addTabPanel(dvrOptionsTab);
	}
	
	/**
	 * Enable/Disable the Apply button.
	 */
	public void updateApplyButton() {
		// Once Apply is enabled it stays enabled without rescanning; only performApplyAction and
		// showDialog turn it off.
		if (m_applyAction.isEnabled())
			return;
		
		// Scan the panels looking for unapplied changes
		boolean hasChanges = false;
		for (int index = 0; index < m_tabPanelList.size(); index++) {
			OptionsDialogTabbedPanel panel = (OptionsDialogTabbedPanel)m_tabPanelList.get(index);
			if (panel.hasChanges()) {
				hasChanges = true;
				break;
			}
		}
		// Apply is enabled only if at least one panel reports hasChanges; with no panels it stays
		// disabled.
		m_applyAction.setEnabled(hasChanges);
	}
	
	/** Gets the Apply action */
    public Action getApplyAction() {
        return m_applyAction;
    }
    
	/** Gets the OK action */
    public Action getOKAction() {
        return m_okAction;
    }
    
	/** Get the cancel action */
    public Action getCancelAction() {
        return m_cancelAction;
    }
	  
	/** Show the options dialog. */
    public void showDialog() {
		
		// Create the dialog
		m_view = new TabbedOptionsDialog(this, m_parentController.getMainFrame(), true);
		// Add the tabbed pages 
		for (int panelIndex = 0; panelIndex < m_tabPanelList.size(); panelIndex++) {
			((TabbedOptionsDialog)m_view).addTabPanel((OptionsDialogTabbedPanel)m_tabPanelList.get(panelIndex));
		}
		((TabbedOptionsDialog)m_view).pack();
		
		// nls
		((TabbedOptionsDialog)m_view).setTitle(AppResourceManager.get("IDFF_SESSION_OPTIONS"));
		
		// Reset the panels and show the dialog always on top
		if (!m_view.isVisible()) {
			// The panels reload their values from the current settings before every show, and
			// Apply starts disabled.
			resetTabPanels();
			m_applyAction.setEnabled(false);
			((JDialog)m_view).setAlwaysOnTop(true);
			// The dialog is modal, so this call blocks until the dialog is hidden.
			m_view.setVisible(true);
		} else {
			// A new dialog is created just above and is never visible yet, so this branch does not
			// run from here.
			if (!m_view.isShowing()) {
				((JDialog)m_view).toFront();
			}
		}
	}
    
	/** Close the dialog */
	public void closeDialog() {
		if (m_view != null) {
			m_view.setVisible(false);
		}
	}
	
	/** Get the dialog */
	public JDialog getDialog() {
		if (m_view != null) {
			return (JDialog)m_view;
		}
		return null;
	}
	
    /** 
     * Order the OptionsTabPanel to reset their components to display
     * mutable data*/
    public void resetTabPanels() {
		for (int index = 0; index < m_tabPanelList.size(); index++) {
			OptionsDialogTabbedPanel panel = (OptionsDialogTabbedPanel)m_tabPanelList.get(index);
			panel.updateView();
		}
    }
    
    /** 
     * Order the OptionsTabbedPanels to save their mutable data 
     */
	public void performApplyAction() { 
		// Every panel gets applyPressed whether or not it has changes.
		for (int index = 0; index < m_tabPanelList.size(); index++) {
			OptionsDialogTabbedPanel panel = (OptionsDialogTabbedPanel)m_tabPanelList.get(index);
			panel.applyPressed();
		}	
		// Apply is disabled only after every panel has saved its values.
		m_applyAction.setEnabled(false);
	}

	/** 
	 * Order the OptionsTabbedPanels to handle a cancel event
	 * and close the dialog
	 */
	public void performCancelAction() { 
		for (int index = 0; index < m_tabPanelList.size(); index++) {
			OptionsDialogTabbedPanel panel = (OptionsDialogTabbedPanel)m_tabPanelList.get(index);
			panel.cancelPressed();
		}
		
		// Keep the dialog open while the DVR panel reports an error
		if(dvrOptionsTab != null && dvrOptionsTab.hasError())
			return;
		
		// m_view must be set, so cancel may only run after showDialog has created the dialog.
		m_view.setVisible(false);
	}
    
	/**
	 * Call main controller method to manage sync settings.
	 * @param isChecked - True if the sync checkbox is marked.
	 * @param absSyncStatus - one of the absolute mouse sync status values.
	 */
	public void setMouseSync(boolean isChecked, RPConstants.RP_MOUSE_ABS_SYNC_STATUS absSyncStatus) {
		ControllerHandler.setMouseSync(isChecked, absSyncStatus);
	}
	/**
	 * Update the cursor displayed for a particular mouse mode.
	 * @param mouseModeId - The index of the cursor to display in the cursors array.
	 */
	public void updateCursor(int mouseModeId) {
		ControllerHandler.updateCursor(mouseModeId);
	}
}
