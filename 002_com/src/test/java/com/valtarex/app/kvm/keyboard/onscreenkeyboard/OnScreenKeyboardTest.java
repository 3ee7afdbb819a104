package com.valtarex.app.kvm.keyboard.onscreenkeyboard;

import static com.valtarex.app.kvm.ViewerTestSupport.clickLater;
import static com.valtarex.app.kvm.ViewerTestSupport.find;
import static com.valtarex.app.kvm.ViewerTestSupport.onEdt;
import static com.valtarex.app.kvm.ViewerTestSupport.showingWindow;
import static com.valtarex.app.kvm.ViewerTestSupport.waitFor;
import static com.valtarex.app.kvm.ViewerTestSupport.waitForMenuItem;
import static com.valtarex.app.kvm.macros.StandInViewer.expectLine;
import static org.junit.Assert.assertEquals;

import com.valtarex.app.components.MainWindow;
import com.valtarex.app.kvm.macros.StandInViewer;
import com.valtarex.util.AppResourceManager;

import java.util.concurrent.Callable;
import java.util.function.Predicate;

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
        return find(dialog, JButtonVirtualKey.class, new Predicate<JButtonVirtualKey>()
        {
            public boolean test(JButtonVirtualKey k)
            {
                // With no predicate, find gives the first JLabel inside the key, which is its top
                // line.
                JLabel first = find(k, JLabel.class, null);
                return first != null && label.equals(first.getText());
            }
        });
    }

    @Test
    public void clickingKeysSendsTheirUsbCodes() throws Exception
    {
        clickLater(waitForMenuItem(mainWindow, AppResourceManager.get("MainMenu_Tools"),
                AppResourceManager.get("MainMenu_Tools_VirtualKeyboard")));
        final JDialog dialog = waitFor("the on-screen keyboard", 10000, () -> showingWindow(JDialog.class,
                d -> AppResourceManager.get("Keyboard_Title").equals(d.getTitle()) && key(d, "Esc") != null));

        // Shift latches, then A is sent inside it
        onEdt(() -> {
            key(dialog, "Shift").doClick();
            key(dialog, "A").doClick();
        });
        // The latched modifier is pressed before A and released only after A's release.
        expectLine("KEY usb=0xe1 press");
        expectLine("KEY usb=0x04 press");
        expectLine("KEY usb=0x04 release");
        expectLine("KEY usb=0xe1 release");

        // German layout: the key labelled Z is the one right of T (USB 0x1c)
        onEdt(() -> {
            JComboBox layouts = find(dialog, JComboBox.class, null);
            // The loop has no break, so if the name appeared twice the last match would win. If it
            // is absent, nothing changes and the wait below times out.
            for (int i = 0; i < layouts.getItemCount(); i++)
            {
                if (layouts.getItemAt(i).toString().equals(AppResourceManager.get("Keyboard_Type_German")))
                {
                    layouts.setSelectedIndex(i);
                }
            }
        });
        JButtonVirtualKey z = waitFor("the German keys", 10000, new Callable<JButtonVirtualKey>()
        {
            public JButtonVirtualKey call()
            {
                JButtonVirtualKey z = key(dialog, "Z");
                // Z exists in the default layout too, so the German layout is known to be applied
                // only once a key labelled Ö shows up.
                return z != null && key(dialog, "Ö") != null ? z : null;
            }
        });
        // 0x1C is the USB code of the key right of T, which German keyboards label Z.
        assertEquals(0x1C, z.getUSBKey());
        clickLater(z);
        expectLine("KEY usb=0x1c press");
        expectLine("KEY usb=0x1c release");
    }
}
