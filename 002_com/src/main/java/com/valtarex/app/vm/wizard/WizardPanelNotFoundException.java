/*
 * Thrown by WizardView.setCurrentPanel when no panel matches the requested id.
 */
package com.valtarex.app.vm.wizard;

public class WizardPanelNotFoundException extends RuntimeException
{
    public WizardPanelNotFoundException()
    {
        super();
    }
}
