package com.valtarex.lib.gui.wizards;

/**
 * A page of JDialogWizard. Pages are JPanels, keyed by getID(); onNext and onBack return the ID
 * of the page to show.
 */
public interface InterfaceWizardPanel
{
    String getTitle();

    /**
     * The key that onNext and onBack results use to select this page.
     */
    int getID();

    void onInit();

    void onSetActive();

    int onNext();

    int onBack();

    boolean onFinish();

    void onDestroy();
}
