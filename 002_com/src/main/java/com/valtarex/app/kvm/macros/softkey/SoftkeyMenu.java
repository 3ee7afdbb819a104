/*
 * Menu that shows each stored softkey sequence as an item whose action listener is the
 * SoftkeyManager. After the sequences come a separator and an item for the softkey configuration
 * action. The menu registers itself as an observer of the controller's manager and rebuilds every
 * item on each update.
 */
package com.valtarex.app.kvm.macros.softkey;

import com.valtarex.app.kvm.AppObserver;
import com.valtarex.app.kvm.AppSubject;
import com.valtarex.app.kvm.DefaultViewerMainController;
import com.valtarex.util.AppResourceManager;

import java.util.Iterator;
import java.util.TreeSet;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class SoftkeyMenu extends JMenu implements AppObserver {
    protected DefaultViewerMainController controller;

    protected SoftkeyConfigAction softKeyAdderAction;

    public SoftkeyMenu(DefaultViewerMainController controller) {
        super(AppResourceManager.get("Softkey_Menu"));

        this.controller = controller;

        softKeyAdderAction = new SoftkeyConfigAction(this.controller);

        SoftkeyManager softKeyManager = this.controller.getSoftkeyManager();
        softKeyManager.addObserver(this);

        configureMenu(softKeyManager);
    }

    public void update(AppSubject observable) {
        configureMenu((SoftkeyManager) observable);
    }

    private void configureMenu(SoftkeyManager softKeyManager) {
        // Rebuilds from scratch so that removed sequences disappear. The separator is added only
        // when at least one sequence exists.
        this.removeAll();

        TreeSet softkeys = (TreeSet) softKeyManager.getSoftkeys();
        for (Iterator iterator = softkeys.iterator(); iterator.hasNext();) {
            JMenuItem menuItem = new JMenuItem((String) iterator.next());
            menuItem.addActionListener(softKeyManager);
            this.add(menuItem);
        }

        if (softkeys.size() > 0) {
            this.addSeparator();
        }

        this.add(new JMenuItem(softKeyAdderAction));
    }
}
