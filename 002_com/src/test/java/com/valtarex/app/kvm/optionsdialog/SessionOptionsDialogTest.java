/*
 * The class starts one viewer with "dvr=2" for all its tests. Each test opens the options dialog
 * through the Tools menu and then works with it on the event thread. The first test checks the tab
 * order and switches the mouse mode to Linux so that Apply becomes enabled. It then applies and
 * checks both the appliance line and the stored property. On the DVR tab it clicks the check box
 * drawn in a titled border and cancels. The other two tests set MAX_PERSISTENT_FILE_SIZE to 500
 * first. They edit the size field through its Document, the path typing and pasting take, so the
 * field's filtering and change tracking both run.
 */
package com.valtarex.app.kvm.optionsdialog;

import static com.valtarex.app.kvm.ViewerTestSupport.button;
import static com.valtarex.app.kvm.ViewerTestSupport.clickLater;
import static com.valtarex.app.kvm.ViewerTestSupport.find;
import static com.valtarex.app.kvm.ViewerTestSupport.onEdt;
import static com.valtarex.app.kvm.ViewerTestSupport.showingWindow;
import static com.valtarex.app.kvm.ViewerTestSupport.waitFor;
import static com.valtarex.app.kvm.ViewerTestSupport.waitForMenuItem;
import static com.valtarex.app.kvm.macros.StandInViewer.answerDialogs;
import static com.valtarex.app.kvm.macros.StandInViewer.expectLine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valtarex.api.viewer.RPConstants.RP_MOUSE_ACCELERATION;
import com.valtarex.app.components.MainWindow;
import com.valtarex.app.components.base.TitledBorderComponent;
import com.valtarex.app.kvm.macros.StandInViewer;
import com.valtarex.util.AppResourceManager;
import com.valtarex.util.PropertyManager;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The session options dialog of the nuova launcher (with DVR recording on): all its tabs show,
 * Apply sends a new mouse acceleration to the appliance stand-in, the DVR tab's titled check box
 * can be clicked, and Cancel closes the dialog.
 */
public class SessionOptionsDialogTest
{
    private static MainWindow mainWindow;

    @BeforeClass
    public static void startViewer() throws Exception
    {
        mainWindow = StandInViewer.start(false, "dvr=2");
    }

    /** opens Tools > Session Options and answers the dialogs that come before it */
    private static TabbedOptionsDialog openOptionsDialog()
    {
        clickLater(waitForMenuItem(mainWindow, AppResourceManager.get("MainMenu_Tools"),
                AppResourceManager.get("IDFF_SESSION_OPTIONS")));
        // answerDialogs runs inside the polled callable, so each poll dismisses whatever prompt
        // comes before the options dialog and then looks for the dialog.
        return waitFor("the options dialog", 10000, new Callable<TabbedOptionsDialog>()
        {
            public TabbedOptionsDialog call()
            {
                answerDialogs();
                return showingWindow(TabbedOptionsDialog.class, null);
            }
        });
    }

    @Test
    public void allTabsShowApplySendsMouseAccelerationAndCancelCloses() throws Exception
    {
        final TabbedOptionsDialog dialog = openOptionsDialog();

        onEdt(() -> {
            JTabbedPane tabs = find(dialog, JTabbedPane.class, null);
            List<String> titles = new ArrayList<String>();
            for (int i = 0; i < tabs.getTabCount(); i++)
            {
                titles.add(tabs.getTitleAt(i));
            }
            // The order is fixed, and the later steps rely on it: index 1 is the mouse tab and
            // index 6 is the DVR tab.
            assertEquals(Arrays.asList(AppResourceManager.get("IDFF_GENERAL"), AppResourceManager.get("IDFF_MOUSE"),
                    AppResourceManager.get("IDFF_SECURITY"), AppResourceManager.get("IDFF_SESSION_OPTIONS_SCALING"),
                    AppResourceManager.get("IDFF_SESSION_OPTIONS_MINI"), AppResourceManager.get("Cert_security"),
                    AppResourceManager.get("DVR_Panel_Tab_Title")), titles);

            tabs.setSelectedIndex(1);
            AbstractButton apply = button(dialog, AppResourceManager.get("IDFF_APPLY"));
            // Apply starts disabled while nothing differs from the stored settings, and it is
            // disabled again once the apply has been done.
            assertFalse(apply.isEnabled());
            button(dialog, AppResourceManager.get("IDFF_LINUX")).doClick();
            assertTrue(apply.isEnabled());
            apply.doClick();
            assertFalse(apply.isEnabled());
        });
        // The Linux choice reaches the appliance as data=02 and is stored as ACCEL_RELATIVE.
        expectLine("SET_MOUSE_ACCEL data=02");
        assertEquals(RP_MOUSE_ACCELERATION.ACCEL_RELATIVE, PropertyManager.getProperty("mouse_accel"));

        onEdt(new Callable<Object>()
        {
            public Object call()
            {
                JTabbedPane tabs = find(dialog, JTabbedPane.class, null);
                tabs.setSelectedIndex(6);
                // The first panel whose border is a TitledBorderComponent is taken as the
                // continuous recording section; its size field starts disabled.
                JPanel continuous = find(dialog, JPanel.class, new Predicate<JPanel>()
                {
                    public boolean test(JPanel p)
                    {
                        return p.getBorder() instanceof TitledBorderComponent;
                    }
                });
                JTextField size = find(continuous, JTextField.class, null);
                assertFalse(size.isEnabled());

                // a click on the check box drawn in the border switches continuous recording on
                continuous.paintImmediately(0, 0, continuous.getWidth(), continuous.getHeight());
                // Pressed, released and clicked are sent in order; only the press carries
                // BUTTON1_DOWN_MASK.
                int[] ids = { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED };
                for (int id : ids)
                {
                    continuous.dispatchEvent(new MouseEvent(continuous, id, System.currentTimeMillis(),
                            id == MouseEvent.MOUSE_PRESSED ? InputEvent.BUTTON1_DOWN_MASK : 0, 12, 6, 1, false,
                            MouseEvent.BUTTON1));
                }
                assertTrue(size.isEnabled());
                assertTrue(button(dialog, AppResourceManager.get("IDFF_APPLY")).isEnabled());

                button(dialog, AppResourceManager.get("IDFF_CANCEL")).doClick();
                return null;
            }
        });
        assertFalse(dialog.isShowing());
        // Cancel dropped the check box change, so the stored flag stays false.
        assertFalse(PropertyManager.getBooleanProperty("ENABLE_CONTINUOUS_RECORD", false));
    }

    @Test
    public void dvrSizeChangedByALeadingDigitEnablesApply() throws Exception
    {
        // A known stored value of 500 gives Apply a baseline: it is enabled only when the field
        // differs from it.
        PropertyManager.setSilentProperty("MAX_PERSISTENT_FILE_SIZE", "500");
        final TabbedOptionsDialog dialog = openOptionsDialog();

        // onEdt returns the lambda's result, so both Apply states are read on the event thread and
        // asserted outside it.
        boolean[] applyBeforeAndAfter = onEdt(() -> {
            find(dialog, JTabbedPane.class, null).setSelectedIndex(6);
            JTextField size = find(find(dialog, DVROptionsPanel.class, null), JTextField.class, null);
            AbstractButton apply = button(dialog, AppResourceManager.get("IDFF_APPLY"));
            boolean before = apply.isEnabled();
            // the user types a 1 in front of 500
            size.getDocument().insertString(0, "1", null);
            boolean after = apply.isEnabled();
            button(dialog, AppResourceManager.get("IDFF_CANCEL")).doClick();
            return new boolean[] { before, after };
        });
        assertFalse(dialog.isShowing());
        assertFalse(applyBeforeAndAfter[0]);
        assertTrue("1500 differs from the stored 500", applyBeforeAndAfter[1]);
    }

    @Test
    public void dvrSizeRefusesPastedTextWithLettersThatEndsInADigit() throws Exception
    {
        PropertyManager.setSilentProperty("MAX_PERSISTENT_FILE_SIZE", "500");
        final TabbedOptionsDialog dialog = openOptionsDialog();

        String text = onEdt(() -> {
            find(dialog, JTabbedPane.class, null).setSelectedIndex(6);
            JTextField size = find(find(dialog, DVROptionsPanel.class, null), JTextField.class, null);
            // the user deletes the 5, then pastes a1 in front of the 00
            size.getDocument().remove(0, 1);
            size.getDocument().insertString(0, "a1", null);
            String typed = size.getText();
            button(dialog, AppResourceManager.get("IDFF_CANCEL")).doClick();
            return typed;
        });
        assertEquals("00", text);
    }
}
