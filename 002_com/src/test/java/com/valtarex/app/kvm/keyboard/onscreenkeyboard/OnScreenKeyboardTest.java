package com.valtarex.app.kvm.keyboard.onscreenkeyboard;

import static com.valtarex.app.kvm.macros.StandInViewer.clickLater;
import static com.valtarex.app.kvm.macros.StandInViewer.expectLine;
import static com.valtarex.app.kvm.macros.StandInViewer.find;
import static com.valtarex.app.kvm.macros.StandInViewer.onEdt;
import static com.valtarex.app.kvm.macros.StandInViewer.waitFor;
import static org.junit.Assert.assertEquals;

import com.valtarex.app.components.MainWindow;
import com.valtarex.app.kvm.macros.StandInViewer;
import com.valtarex.util.AppResourceManager;

import java.awt.Window;
import java.util.concurrent.Callable;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The on-screen keyboard of the xcc launcher: clicking its keys sends their USB codes to the
 * appliance stand-in, a latched modifier wraps the next key, and a layout puts its labels on the
 * right keys.
 */
public class OnScreenKeyboardTest
{
    private static MainWindow mainWindow;

    @BeforeClass
    public static void startViewer() throws Exception
    {
        mainWindow = StandInViewer.start(true);
    }

    /** the key that shows the label (on its top line when it has two) */
    private static JButtonVirtualKey key(final JDialog dialog, final String label)
    {
        return find(dialog, JButtonVirtualKey.class, new StandInViewer.Check<JButtonVirtualKey>()
        {
            public boolean test(JButtonVirtualKey k)
            {
                JLabel first = find(k, JLabel.class, null);
                return first != null && label.equals(first.getText());
            }
        });
    }

    @Test
    public void clickingKeysSendsTheirUsbCodes() throws Exception
    {
        clickLater(StandInViewer.waitForMenuItem(mainWindow, AppResourceManager.get("MainMenu_Tools"),
                AppResourceManager.get("MainMenu_Tools_VirtualKeyboard")));
        final JDialog dialog = waitFor("the on-screen keyboard", 10000, new Callable<JDialog>()
        {
            public JDialog call()
            {
                for (Window w : Window.getWindows())
                {
                    if (w instanceof JDialog && w.isShowing()
                            && AppResourceManager.get("Keyboard_Title").equals(((JDialog) w).getTitle())
                            && key((JDialog) w, "Esc") != null)
                    {
                        return (JDialog) w;
                    }
                }
                return null;
            }
        });

        // Shift latches, then A is sent inside it
        onEdt(new Callable<Object>()
        {
            public Object call()
            {
                key(dialog, "Shift").doClick();
                key(dialog, "A").doClick();
                return null;
            }
        });
        expectLine("KEY usb=0xe1 press");
        expectLine("KEY usb=0x04 press");
        expectLine("KEY usb=0x04 release");
        expectLine("KEY usb=0xe1 release");

        // German layout: the key labelled Z is the one right of T (USB 0x1c)
        onEdt(new Callable<Object>()
        {
            public Object call()
            {
                JComboBox layouts = find(dialog, JComboBox.class, null);
                for (int i = 0; i < layouts.getItemCount(); i++)
                {
                    if (layouts.getItemAt(i).toString().equals(AppResourceManager.get("Keyboard_Type_German")))
                    {
                        layouts.setSelectedIndex(i);
                    }
                }
                return null;
            }
        });
        JButtonVirtualKey z = waitFor("the German keys", 10000, new Callable<JButtonVirtualKey>()
        {
            public JButtonVirtualKey call()
            {
                JButtonVirtualKey z = key(dialog, "Z");
                return z != null && key(dialog, "Ö") != null ? z : null;
            }
        });
        assertEquals(0x1C, z.getUSBKey());
        clickLater(z);
        expectLine("KEY usb=0x1c press");
        expectLine("KEY usb=0x1c release");
    }
}
