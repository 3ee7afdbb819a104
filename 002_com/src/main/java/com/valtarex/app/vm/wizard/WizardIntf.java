package com.valtarex.app.vm.wizard;

import javax.swing.JPanel;

/**
 * Contract for a wizard page; WizardView casts every panel it holds to this type, so added panels
 * must implement it.
 */
public interface WizardIntf
{
    /**
     * Panel ID constant; nothing shown here uses it.
     */
    public static final String DEFID = "DEFAULT";

    /**
     * Get the unique identifier for this panel 
     * @return the object that uniquely identifies this panel within its given wizard view
     */
    public Object getPanelID();

    /**
     * Is the wizard in a state that the finish option can be chosen.
     * @return True if the finished button should be enabled.
     */
    public boolean canFinish();

    /**
     * The wizard has been signaled to finish.
     */
    public void finish();

    /**
     * The wizard has finished.
     * @return True when the finished button can be disabled.
     */
    public boolean hasFinished();

    /**
     * @return the identiffier of the next wizard panel to be shown upon chooser the next button.  If there is no next then null is returned and the next button will be disabled.
     */
    public Object getNext();

    /**
     * @return the identiffier of the back wizard panel to be shown upon chooser the back button.  If there is no back then null is returned and the back button will be disabled.
     */
    public Object getBack();

    /**
     * Runs this wizard view is about be displayed.
     */
    public void aboutToDisplayPanel();

    /**
     * Runs this wizard view is being displayed.
     */
    public void displayingPanel();

    /**
     * Runs this wizard view is about be hidden.
     */
    public void aboutToHidePanel();

    /**
     * Resets the wizard.
     */
    public void reset();

    /**
     * @return the wizard panel itself.  The component that is added to the card layout.  Do not make modifications to this panel that effect how it is laid out unless you know what you are doing.
     */

    public JPanel getMainWizContent();
}
