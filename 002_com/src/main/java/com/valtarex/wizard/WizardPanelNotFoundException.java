/*
 * Thrown by WizardView.setCurrentPanel when no panel is registered under the requested ID.
 */
package com.valtarex.wizard;

public class WizardPanelNotFoundException extends RuntimeException
{
}
