/*
 * Treats every document edit (attribute change, removal, insertion) alike, refreshing the owning
 * panel's suggestions and then updating its filter.
 */
package com.valtarex.app.listeners;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class DocumentChangeListener implements DocumentListener {

	final SearchPanel owner;

	DocumentChangeListener(SearchPanel owner) {
		this.owner = owner;
	}

	@Override
	public void changedUpdate(DocumentEvent event) {
		// Both fields are read afresh on each event, so either may still be null when an edit
		// arrives; a null one is skipped.
		if (this.owner.suggestions != null) {
			this.owner.suggestions.refresh();
		}

		if (this.owner.filter != null) {
			this.owner.filter.update();
		}
	}

	@Override
	public void removeUpdate(DocumentEvent event) {
		if (this.owner.suggestions != null) {
			this.owner.suggestions.refresh();
		}

		if (this.owner.filter != null) {
			this.owner.filter.update();
		}
	}

	@Override
	public void insertUpdate(DocumentEvent event) {
		if (this.owner.suggestions != null) {
			this.owner.suggestions.refresh();
		}

		if (this.owner.filter != null) {
			this.owner.filter.update();
		}
	}

}
