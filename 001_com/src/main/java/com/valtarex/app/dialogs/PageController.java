/*
 * Collects property pages in a list, builds a dialog from them, and relays its OK, Apply and
 * Cancel actions back to each page. Callers add pages through the show methods, then call
 * showDialog, which copies the current list into a new PageDialog. Pages are linked to this
 * controller, so their listeners can call updateApplyEnabled. Apply starts disabled when the
 * dialog opens, is switched on once a page reports changes, and is switched off again by
 * applyPages. The static skipFlag, left at zero, lets the page loops run normally; a nonzero value
 * stops each loop after the first page.
 */
package com.valtarex.app.dialogs;

import java.awt.Component;
import java.util.ArrayList;

import javax.swing.Action;
import javax.swing.JDialog;

import com.valtarex.app.AppWindow;
import com.valtarex.app.PageFactory;
import com.valtarex.app.options.AppController;
import com.valtarex.core.session.SessionOption;
import com.valtarex.util.Messages;

/**
 * This class is responsible for controlling the appearance of the options
 * dialog including the actions to apply, ok and cancel to be invoked
 * by the dialog.  A typical usage follows:
 * <br><code>PageController controller = new PageController(owner);</code>
 * <br><code>controller.showPageOne();</code>
 * <br><code>controller.showPageTwo();</code>
 * <br><code>controller.showPageThree();</code>
 * <br><code>controller.showDialog();</code>
 */

public class PageController {
    /**
     * Pages in the order added; that order sets their order in the dialog and the order in which
     * they are refreshed, applied and cancelled.
     */
    protected ArrayList pages = new ArrayList();
    private AppController owner;
    protected Action okAction;
    protected Action cancelAction;
    protected Action applyAction;
    protected Component dialog;
    protected GeneralPage generalPage = null;
    protected ButtonPage buttonPage = null;
    protected BasicPage basicPage = null;
    protected MousePage mousePage = null;
    protected CommandPage commandPage = null;
    protected ToggleFieldPage toggleFieldPage = null;
    /**
     * Message keys decoded once at class load: index 0 is the dialog title, 1 the Cancel label, 2
     * the OK label and 3 the Apply label.
     */
    private static final String[] strings;

    static {
        String[] temp = new String[4];
        temp[0] = decode("");
        temp[1] = decode("");
        temp[2] = decode("");
        temp[3] = decode("");
        strings = temp;
    }

    // Reverses the XOR scrambling of the message keys
    private static String decode(String encoded) {
        // Each character is XORed with a key chosen by its position modulo 5, so the five keys
        // repeat in a cycle; running the same step twice gives back the input.
        char[] data = encoded.toCharArray();
        for (int i = 0; i < data.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 111;
                    break;
                case 1:
                    key = 36;
                    break;
                case 2:
                    key = 125;
                    break;
                case 3:
                    key = 2;
                    break;
                default:
                    key = 56;
                    break;
            }
            data[i] = (char) (data[i] ^ key);
        }
        // Interned so that equal keys share one String instance.
        return (new String(data)).intern();
    }

    /**
     * Public constructor.
     */
    public PageController(AppController thing) {
        owner = thing;
        // OK applies and then closes, Apply only applies, and Cancel only cancels; all three call
        // back into this controller.
        okAction = new ApplyAndCloseAction(this, Messages.getString(strings[2]));
        applyAction = new ApplyAction(this, Messages.getString(strings[3]));
        cancelAction = new CancelAction(this, Messages.getString(strings[1]));
    }

    /**
     * Add the property page to the controller and make it the controller
     * for the page.
     */
    public void addPage(PropertyPage page) {
        pages.add(page);
        // Linking the page lets its listeners reach this controller and call updateApplyEnabled
        // when the user edits it.
        page.setController(this);
    }

    /**
     * Add the general page, creating it on first use.
     */
    public void showGeneralPage() {
        // Created on the first call and reused after that, but each call still appends it to
        // pages, so two calls list it twice.
        if (generalPage == null) {
            generalPage = new GeneralPage(owner);
        }
        addPage(generalPage);
    }

    public void showPageOne() {
        addPage(PageFactory.createPageOne(owner));
    }

    public void showButtonPage() {
        if (buttonPage == null) {
            buttonPage = new ButtonPage(owner);
        }
        addPage(buttonPage);
    }

    public void showPageTwo() {
        // owner must be an AppWindow, or the cast throws ClassCastException.
        addPage(PageFactory.createPageTwo((AppWindow) owner));
    }

    public void showCommandPage() {
        if (commandPage == null) {
            commandPage = new CommandPage(owner);
        }
        addPage(commandPage);
    }

    public void showPageThree() {
        // owner must be an AppWindow, or the cast throws ClassCastException.
        addPage(PageFactory.createPageThree((AppWindow) owner));
    }

    public void showBasicPage() {
        if (basicPage == null) {
            basicPage = new BasicPage(owner);
        }
        addPage(basicPage);
    }

    public void showMousePage() {
        if (mousePage == null) {
            mousePage = new MousePage(owner);
        }
        addPage(mousePage);
    }

    public void showPageFour() {
        addPage(PageFactory.createPageFour(owner));
    }

    public void showToggleFieldPage() {
        if (toggleFieldPage == null) {
            toggleFieldPage = new ToggleFieldPage(owner);
        }
        addPage(toggleFieldPage);
    }

    /**
     * If the Apply button is not yet enabled, enable it when any of the
     * pages indicate that they have been changed by the user.
     */
    public void updateApplyEnabled() {
        // Only ever switches Apply on: once it is enabled this returns at once, and only
        // showDialog and applyPages switch it off.
        int skipFlag = PageController.skipFlag;
        //Enable the apply button if not enabled
        if (applyAction.isEnabled()) {
            return;
        }

        boolean tempEnabled = false;

        // With skipFlag at zero the scan stops at the first changed page; for pages [unchanged,
        // changed, unchanged] it stops at index 1 and enables Apply. A nonzero skipFlag checks
        // only the first page.
        for (int i = 0; i < pages.size(); i++) {
            if (((PropertyPage)pages.get(i)).hasChanges()) {
                tempEnabled = true;
                if (skipFlag == 0) {
                    break;
                }
            }
            if (skipFlag != 0) {
                break;
            }
        }
        applyAction.setEnabled(tempEnabled);
    }

    public Action getApplyAction() {
        return applyAction;
    }

    public Action getOkAction() {
        return okAction;
    }

    public Action getCancelAction() {
        return cancelAction;
    }

    /**
     * Create a dialog based on the pages indicated.
     */
    public void showDialog() {
        int skipFlag = this.skipFlag;
        // A new dialog is built on every call, so pages added since the last call are included;
        // the field then refers only to the newest dialog.
        dialog = new PageDialog(this, owner.getMainFrame(), true);
        for (int i = 0; i < pages.size(); i++) {
            ((PageDialog)dialog).addPage((PropertyPage)pages.get(i));
            if (skipFlag != 0) {
                break;
            }
        }
        ((PageDialog)dialog).pack();
        ((PageDialog)dialog).setTitle(Messages.getString(strings[0]));
        // Before showing, every page refreshes its view and Apply is disabled, so the dialog opens
        // with nothing pending.
        if (!dialog.isVisible()) {
            // Prepare and show the dialog
            updatePageViews();
            applyAction.setEnabled(false);
            dialog.setVisible(true);
            if (skipFlag == 0) {
                return;
            }
        }
        // Reached when skipFlag is nonzero or the dialog was already visible; the dialog is
        // brought to the front if it is not showing.
        if (!dialog.isShowing()) {
            ((JDialog)dialog).toFront();
        }
    }

    public void hideDialog() {
        if (dialog != null) {
            dialog.setVisible(false);
        }
    }

    public JDialog getDialog() {
        // Null until showDialog has run.
        return (dialog != null) ? (JDialog)dialog : null;
    }

    public void updatePageViews() {
        int skipFlag = this.skipFlag;
        for (int i = 0; i < pages.size(); i++) {
            ((PropertyPage)pages.get(i)).updateView();
            if (skipFlag != 0) {
                break;
            }
        }
    }

    public void applyPages() {
        int skipFlag = this.skipFlag;
        for (int i = 0; i < pages.size(); i++) {
            ((PropertyPage)pages.get(i)).applyPressed();
            if (skipFlag != 0) {
                break;
            }
        }
        // All pending changes have been applied, so Apply stays disabled until a page changes
        // again.
        applyAction.setEnabled(false);
    }

    public void cancelPages() {
        int skipFlag = this.skipFlag;
        for (int i = 0; i < pages.size(); i++) {
            ((PropertyPage)pages.get(i)).cancelPressed();
            if (skipFlag != 0) {
                break;
            }
        }
        // dialog is used without a null check, so showDialog must have run first.
        dialog.setVisible(false);
    }

    public void applySetting(boolean trueOrFalse, SessionOption thing) {
        // Delegates straight to PageFactory and uses no page state.
        PageFactory.applySetting(trueOrFalse, thing);
    }

    public static int skipFlag = 0;
}
