/*
 * Gives any text component a right-click menu with undo, cut, copy, paste, delete and select all.
 * A lazily created shared instance owns the only UndoManager, and every registered field's
 * document sends its edits to it. Undo therefore reverses the most recent edit in any registered
 * field, not just the one that was clicked. The menu is rebuilt on each right press, so each
 * action's isEnabled is checked against the field's state at that moment.
 */
package com.valtarex.app.components;

import com.valtarex.util.AppResourceManager;

import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

/**
 * This contains a right click context menu for copy and paste, for a JTextArea or JTextField
 */
public class CopyAndPasteTextContextMenu {
	/**
	 * Created on the first add call and shared by every field registered afterwards.
	 */
	private static CopyAndPasteTextContextMenu singleInstance = null;
	private final UndoManager undoManager = new UndoManager();

	/**
	 * Add a copy/paste contextual menu r-click to the passed in text field
	 */
	public static void add(JTextComponent txtField) {
		if (singleInstance == null) {
			singleInstance = new CopyAndPasteTextContextMenu();
		}
		singleInstance._add(txtField);
	}

	private void _add(final JTextComponent txtField) {
		// Edits in this document are recorded in the same undo history as those of all other
		// registered fields.
		txtField.getDocument().addUndoableEditListener(undoManager);

		txtField.addMouseListener(new MouseListener() {

			public void mouseReleased(MouseEvent e) {
			}

			public void mouseEntered(MouseEvent e) {
			}

			public void mouseExited(MouseEvent e) {
			}

			public void mouseClicked(MouseEvent e) {
			}

			public void mousePressed(MouseEvent e) {
				// The menu opens on the press of the right button; the other mouse callbacks are
				// left empty.
				if (SwingUtilities.isRightMouseButton(e)) {
					JPopupMenu menu = new JPopupMenu();

					// Creating JMenuItems + adding ActionListeners to them
					menu.add(new UndoAction(txtField));
					menu.addSeparator();
					menu.add(new CutAction(txtField));
					menu.add(new CopyAction(txtField));
					menu.add(new PasteAction(txtField));
					menu.add(new DeleteAction(txtField));
					menu.addSeparator();
					menu.add(new SelectAllAction(txtField));

					Point mousePt = e.getPoint();
					// Maps the press point into the field's own coordinates so the popup opens
					// where the user clicked.
					Point convertedMousePt = SwingUtilities.convertPoint(e.getComponent(), mousePt, txtField);
					menu.show(txtField, convertedMousePt.x, convertedMousePt.y);
				}
			}

		});

	}

	/**
	 * Action for the context menu item
	 */
	class SelectAllAction extends AbstractAction {
		JTextComponent comp;

		public SelectAllAction(JTextComponent comp) {
			super(AppResourceManager.get("CopyAndPasteTextContextMenu_SelectAll"));
			this.comp = comp;
		}

		public void actionPerformed(ActionEvent e) {
			comp.selectAll();
		}

		public boolean isEnabled() {
			// Disabled when the field is empty or disabled.
			return comp.isEnabled() && comp.getText().length() > 0;
		}
	}

	/**
	 * Action for the context menu item
	 */
	class CopyAction extends AbstractAction {
		JTextComponent comp;

		public CopyAction(JTextComponent comp) {
			super(AppResourceManager.get("CopyAndPasteTextContextMenu_Copy"));
			this.comp = comp;
		}

		public void actionPerformed(ActionEvent e) {
			comp.copy();
		}

		public boolean isEnabled() {
			// Copy needs only a selection, so it also works on read-only fields.
			return comp.isEnabled() && comp.getSelectedText() != null;
		}
	}

	/**
	 * Action for the context menu item
	 */
	class DeleteAction extends AbstractAction {
		JTextComponent comp;

		public DeleteAction(JTextComponent comp) {
			super(AppResourceManager.get("CopyAndPasteTextContextMenu_Delete"));
			this.comp = comp;
		}

		public void actionPerformed(ActionEvent e) {
			// Replacing the selection with null removes the selected text without touching the
			// clipboard.
			comp.replaceSelection(null);
		}

		public boolean isEnabled() {
			return comp.isEditable() && comp.isEnabled() && comp.getSelectedText() != null;
		}
	}

	/**
	 * Action for the context menu item
	 */
	class PasteAction extends AbstractAction {
		JTextComponent comp;

		public PasteAction(JTextComponent comp) {
			super(AppResourceManager.get("CopyAndPasteTextContextMenu_Paste"));
			this.comp = comp;
		}

		public void actionPerformed(ActionEvent e) {
			comp.paste();
		}

		public boolean isEnabled() {
			boolean enabled = false;
			if (comp.isEditable() && comp.isEnabled()) {
				// Paste is offered only when the system clipboard holds content available as a
				// plain string.
				Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();

				// getting clipboard contents
				Transferable clipData = cb.getContents(this);

				if (clipData != null && clipData.isDataFlavorSupported(DataFlavor.stringFlavor))
					enabled = true;
			}

			return enabled;
		}
	}

	/**
	 * Action for the context menu item
	 */
	class CutAction extends AbstractAction {
		JTextComponent comp;

		public CutAction(JTextComponent comp) {
			super(AppResourceManager.get("CopyAndPasteTextContextMenu_Cut"));
			this.comp = comp;
		}

		public void actionPerformed(ActionEvent e) {
			comp.cut();
		}

		public boolean isEnabled() {
			return comp.isEditable() && comp.isEnabled() && comp.getSelectedText() != null;
		}
	}

	/**
	 * Action for the context menu item
	 */
	class UndoAction extends AbstractAction {
		JTextComponent comp;

		public UndoAction(JTextComponent comp) {
			super(AppResourceManager.get("CopyAndPasteTextContextMenu_Undo"));
			this.comp = comp;
		}

		public void actionPerformed(ActionEvent e) {
			try {
				// Calling undo when nothing can be undone would throw CannotUndoException, so the
				// check comes first.
				if (undoManager.canUndo()) {
					undoManager.undo();
				}
			} catch (CannotUndoException ece) {
				ece.printStackTrace();
			}
		}

		public boolean isEnabled() {
			// Undo requires an editable, enabled field and a non-empty shared history.
			return comp.isEditable() && comp.isEnabled() && undoManager.canUndo();
		}
	}
};
