package com.valtarex.wizard;

import javax.swing.JPanel;

/**
 * <p>
 * Title: interface Wizard
 * </p>
 * <p>
 * Description: Defines default behavior to be implemented by a wizard.
 * </p>
 */
public interface WizardIntf
{

    /**
     * Reserved default ID.
     */
    public static final String DEFID = "DEFAULT";

    /**
     * 
     * @return a unique identifier of this wizard panel
     */
    public Object getPanelID();

    /**
     * 
     * @return true if wizard can be finished
     */
    public boolean canFinish();

    /**
     * Ends the wizard
     */
    public void finish();

    /**
     * 
     * @return true if the wizard panel has finished
     */
    public boolean hasFinished();

    /**
     * ID of the panel Next moves to, or null when there is none.
     */
    public Object getNext();

    /**
     * ID of the panel Back moves to; null disables the Back button in WizardView.
     */
    public Object getBack();

    /**
     * Invoked before the panel becomes visible
     */
    public void aboutToDisplayPanel();

    // this method is invoked when the panel is about to be hidden
    public void aboutToHidePanel();

    /**
     * Invoked after the panel becomes visible
     */
    public void displayingPanel();

    /**
     * Called by WizardView.resetPanels on every registered panel.
     */
    public void reset();

    /**
     * @return main content of the wizard panel
     */
    public JPanel getMainWizContent();
}
