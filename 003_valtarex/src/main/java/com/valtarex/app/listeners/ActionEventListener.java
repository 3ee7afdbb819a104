/*
 * Forwards each action event to the static SearchPanel.onAction together with the panel captured
 * at construction.
 */
package com.valtarex.app.listeners;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionEventListener implements ActionListener {

	final SearchPanel owner;

	ActionEventListener(SearchPanel owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent actionEvent) {
		SearchPanel.onAction(this.owner, actionEvent);
	}
}
