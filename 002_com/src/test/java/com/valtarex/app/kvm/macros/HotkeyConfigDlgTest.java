/*
 * Both tests share one viewer window, started once per class. The first test reaches the dialog
 * from the Macros menu. recordMacro opens the create dialog, delivers key presses straight to its
 * field's key listeners on the event thread, and clicks Create. The test then finds the two new
 * rows by their text, sets a hot key through the table's cell editor, deletes the other row and
 * clicks OK. Finally it checks the persistent property and the Local macro menu. The second test
 * needs no dialog: it works on a HotkeyComboBox made on its own.
 */
package com.valtarex.app.kvm.macros;

import static com.valtarex.app.kvm.ViewerTestSupport.button;
import static com.valtarex.app.kvm.ViewerTestSupport.clickLater;
import static com.valtarex.app.kvm.ViewerTestSupport.find;
import static com.valtarex.app.kvm.ViewerTestSupport.onEdt;
import static com.valtarex.app.kvm.ViewerTestSupport.showingWindow;
import static com.valtarex.app.kvm.ViewerTestSupport.waitFor;
import static com.valtarex.app.kvm.ViewerTestSupport.waitForMenuItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.valtarex.app.components.MainWindow;
import com.valtarex.app.kvm.macros.softkey.MacroTableModel;
import com.valtarex.app.kvm.macros.softkey.SoftkeyCreateDlg;
import com.valtarex.app.properties.AppProperties;
import com.valtarex.util.AppResourceManager;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The macro and hot-key configuration dialog of the nuova launcher: macros are recorded with the
 * create dialog, given a hot key and deleted; OK stores them and puts them in the user macro
 * menu.
 */
public class HotkeyConfigDlgTest
{
    private static MainWindow mainWindow;

    @BeforeClass
    public static void startViewer() throws Exception
    {
        mainWindow = StandInViewer.start(false);
    }

    /** records one macro with the create dialog: the keys are typed into its field, then Create */
    private static void recordMacro(final HotkeyConfigDlg dialog, final int... keyCodes) throws Exception
    {
        clickLater(onEdt(() -> button(dialog, AppResourceManager.get("Softkey_DlgConfig_New"))));
        // The same predicate is awaited for null at the end of recordMacro, so the next call
        // cannot find a create dialog left over from this one.
        final SoftkeyCreateDlg create = waitFor("the create dialog", 10000, () -> showingWindow(SoftkeyCreateDlg.class, null));
        onEdt(() -> {
            JTextField field = find(create, JTextField.class, null);
            for (int code : keyCodes)
            {
                // Ctrl and Alt are sent from the left location, which is where "(Left)" in the
                // expected macro text "Ctrl (Left) + Q" comes from; other keys use the standard
                // location.
                int location = code == KeyEvent.VK_CONTROL || code == KeyEvent.VK_ALT
                        ? KeyEvent.KEY_LOCATION_LEFT : KeyEvent.KEY_LOCATION_STANDARD;
                KeyEvent e = new KeyEvent(field, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code,
                        KeyEvent.CHAR_UNDEFINED, location);
                // The listeners are called directly and synchronously on the event thread, with
                // key-pressed events only; no typed or released events are sent.
                for (KeyListener l : field.getKeyListeners())
                {
                    l.keyPressed(e);
                }
            }
        });
        clickLater(onEdt(() -> button(create, AppResourceManager.get("Softkey_DlgCreate_Create"))));
        waitFor("the create dialog to close", 10000, () -> showingWindow(SoftkeyCreateDlg.class, null) == null);
    }

    @Test
    public void createAssignDeleteAndOkStoresTheMacros() throws Exception
    {
        clickLater(waitForMenuItem(mainWindow, AppResourceManager.get("MainMenu_Macros"),
                AppResourceManager.get("Softkey_Menu_Config")));
        final HotkeyConfigDlg dialog = waitFor("the configuration dialog", 10000, () -> showingWindow(HotkeyConfigDlg.class, null));

        // Two macros are recorded: Ctrl+Q later gets a hot key and is kept, Alt+W is deleted.
        recordMacro(dialog, KeyEvent.VK_CONTROL, KeyEvent.VK_Q);
        recordMacro(dialog, KeyEvent.VK_ALT, KeyEvent.VK_W);

        onEdt(() -> {
            JTable table = find(dialog, JTable.class, null);
            MacroTableModel model = (MacroTableModel) table.getModel();
            int q = -1;
            int w = -1;
            // Rows are found by their text in column 1, so the test does not depend on row order;
            // a macro that is not found leaves its index at -1.
            for (int row = 0; row < model.getRowCount(); row++)
            {
                if ("Ctrl (Left) + Q".equals(model.getValueAt(row, 1)))
                    q = row;
                if ("Alt (Left) + W".equals(model.getValueAt(row, 1)))
                    w = row;
            }
            // Column 0 of a newly recorded macro holds TRUE.
            assertEquals(Boolean.TRUE, model.getValueAt(q, 0));

            // choose F5 in the hot key column's editor
            table.editCellAt(q, 2);
            HotkeyComboBox combo = (HotkeyComboBox) table.getEditorComponent();
            combo.setSelectedItem(HotkeyManager.find("F5"));
            // Stopping the edit commits the combo's selection to the model before OK. The
            // isEditing check covers an editor that has already stopped on selection.
            if (table.isEditing())
                table.getCellEditor().stopCellEditing();

            table.setRowSelectionInterval(w, w);
            button(dialog, AppResourceManager.get("Softkey_DlgConfig_Delete")).doClick();
            button(dialog, AppResourceManager.get("IDFF_OK")).doClick();
        });

        String stored = AppProperties.getPersistentData("MacroHotkeysLocal", "");
        // Only the kept macro is stored, with its hot key in brackets ahead of the key text and a
        // trailing semicolon; the deleted Alt+W leaves no trace.
        assertEquals("[F5] + Ctrl (Left) + Q;", stored);
        assertFalse(dialog.isShowing());
        assertNotNull(waitForMenuItem(mainWindow, AppResourceManager.get("MainMenu_Macros"),
                AppResourceManager.get("Softkey_Menu_Local"), "Ctrl (Left) + Q"));
    }

    @Test
    public void chosenHotkeyStaysChosenWhenAnotherHotkeyChanges() throws Exception
    {
        onEdt(() -> {
            HotkeyComboBox combo = new HotkeyComboBox();
            // F3 is chosen first. Then F4's mapped flag is set to its own value, which changes a
            // different hot key without altering its state; F3 must still be the selection
            // afterwards.
            combo.setSelectedItem(HotkeyManager.find("F3"));
            Hotkey f4 = HotkeyManager.find("F4");
            f4.setMapped(f4.isMapped());
            assertEquals(HotkeyManager.find("F3"), combo.getSelectedItem());
        });
    }
}
