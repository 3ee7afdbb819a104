/*
 * Callback pair for the opening and closing of the server-side image dialog.
 */
package com.valtarex.app.vm.dialogs.ssi;

public interface SSDialogListener
{

    public void SSDialogOpened();
    public void SSDialogClosed();

}
