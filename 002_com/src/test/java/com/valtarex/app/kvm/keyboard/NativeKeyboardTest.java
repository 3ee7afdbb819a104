package com.valtarex.app.kvm.keyboard;

import static com.valtarex.app.kvm.ViewerTestSupport.find;
import static com.valtarex.app.kvm.ViewerTestSupport.onEdt;
import static com.valtarex.app.kvm.ViewerTestSupport.showingWindow;
import static com.valtarex.app.kvm.ViewerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.valtarex.app.components.HelpAboutDialog;
import com.valtarex.kvm.nativekeyboard.NativeKVM;
import com.valtarex.util.AppResourceManager;

import java.awt.AWTEvent;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The native keyboard (library avctKVMIO on java.library.path) in the viewer started from its
 * launcher against the appliance stand-in.
 */
public class NativeKeyboardTest
{
    /** The keys typed, and the USB codes the Swing keyboard sends for them (SwingKeyboardSupportTest). */
    static final int[] KEYS = { KeyEvent.VK_A, KeyEvent.VK_1, KeyEvent.VK_MINUS, KeyEvent.VK_SPACE,
            -KeyEvent.VK_SHIFT, KeyEvent.VK_B, KeyEvent.VK_ENTER, KeyEvent.VK_LEFT };
    /**
     * Each plain key in KEYS gives a press and a release. The held Shift (e1) wraps B (05), so the
     * 7 plain keys and Shift make 16 entries.
     */
    static final List<String> USB = Arrays.asList("04 press", "04 release", "1e press", "1e release",
            "2d press", "2d release", "2c press", "2c release", "e1 press", "05 press", "05 release",
            "e1 release", "28 press", "28 release", "50 press", "50 release");

    /**
     * One viewer serves every test in the class, so each test must leave the focus, pass-through
     * and lock state as it found them.
     */
    static KvmioTestViewer viewer;

    /** Key events that reach Java; none do while the library holds the keyboard. */
    static final AtomicInteger javaKeyPresses = new AtomicInteger();

    @BeforeClass
    public static void startViewer() throws Exception
    {
        // The tests below read the KEYBOARD_PASSTHROUGH and LED labels from the status bar of the
        // viewer started with this argument.
        viewer = KvmioTestViewer.start("statusbar=kp,led");
        // Counts KEY_PRESSED events for every window in this JVM; the release of a key is not
        // counted.
        Toolkit.getDefaultToolkit().addAWTEventListener(new AWTEventListener()
        {
            public void eventDispatched(AWTEvent e)
            {
                if (e.getID() == KeyEvent.KEY_PRESSED)
                    javaKeyPresses.incrementAndGet();
            }
        }, AWTEvent.KEY_EVENT_MASK);
    }

    static List<String> keyCodes(List<String> lines)
    {
        String[] codes = new String[lines.size()];
        for (int i = 0; i < codes.length; i++)
            codes[i] = lines.get(i).replaceFirst("^KEY usb=0x", "");
        return Arrays.asList(codes);
    }

    /** Types the keys and returns the USB codes the stand-in received for them. */
    static List<String> typeAndReceive(int count, int... keys) throws Exception
    {
        viewer.focusVideoPanel();
        int from = KvmioTestViewer.lineCount();
        viewer.type(keys);
        return keyCodes(KvmioTestViewer.waitForLines("KEY ", from, count, 5000));
    }

    @Test
    public void typingSendsTheSwingKeyboardsUsbCodes() throws Exception
    {
        assertTrue(viewer.controller().getUISession().getKeyboardSupport().isNativeKeyboard());
        assertEquals(USB, typeAndReceive(USB.size(), KEYS));
    }

    static JLabel findLabel(Container c, String name)
    {
        return find(c, JLabel.class, l -> name.equals(l.getName()));
    }

    /** Turns pass-through on or off in the session options dialog (general tab) and presses OK. */
    static void setPassThroughInOptionsDialog(final boolean on) throws Exception
    {
        // invokeLater returns at once, so the test thread is not held while the action shows its
        // dialog; waitFor below finds the dialog.
        javax.swing.SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                viewer.controller().getAppActions().sessionOptionsAction.actionPerformed(null);
            }
        });
        final String text = AppResourceManager.get("IDFF_PASS_ALL_KEYSTROKES_TO_TARGET");
        final AbstractButton box = waitFor("the options dialog", 10000, new Callable<AbstractButton>()
        {
            public AbstractButton call()
            {
                // The dialog is recognised by the check box with the resource text, not by its
                // title.
                JDialog d = showingWindow(JDialog.class, w -> find(w, JCheckBox.class, b -> text.equals(b.getText())) != null);
                return d == null ? null : find(d, JCheckBox.class, b -> text.equals(b.getText()));
            }
        });
        onEdt(() -> {
            assertTrue(box.isEnabled());
            // The box is clicked only when its state differs, so the call sets the state instead
            // of toggling it.
            if (box.isSelected() != on)
                box.doClick();
            ((JDialog) javax.swing.SwingUtilities.getWindowAncestor(box)).getRootPane().getDefaultButton().doClick();
        });
    }

    static String statusBar(final String name) throws Exception
    {
        return onEdt(() -> findLabel(viewer.controller().getMainWindow().getStatusPanel(), name).getText().trim());
    }

    /** Waits until the status bar's label shows the text. */
    static void waitForStatusBar(final String name, final String text) throws Exception
    {
        waitFor(name + " showing '" + text + "'", 5000, () -> text.equals(findLabel(viewer.controller().getMainWindow().getStatusPanel(), name).getText().trim()));
    }

    @Test
    public void passThroughHoldsTheKeyboardWhileOn() throws Exception
    {
        String shown = AppResourceManager.get("StatusBar_KeyboardPassThrough");
        // Turned off first, so that turning it on below is a real change whatever state an earlier
        // test left.
        setPassThroughInOptionsDialog(false);
        // on: keys reach the appliance and nothing else
        setPassThroughInOptionsDialog(true);
        assertEquals(shown, statusBar("KEYBOARD_PASSTHROUGH"));
        javaKeyPresses.set(0);
        assertEquals(Arrays.asList("04 press", "04 release"), typeAndReceive(2, KeyEvent.VK_A));
        assertEquals(0, javaKeyPresses.get());

        // off: Java sees the keys too
        setPassThroughInOptionsDialog(false);
        assertEquals("", statusBar("KEYBOARD_PASSTHROUGH"));
        javaKeyPresses.set(0);
        assertEquals(Arrays.asList("04 press", "04 release"), typeAndReceive(2, KeyEvent.VK_A));
        // Exactly one event: the press of A. Its release is not counted.
        assertEquals(1, javaKeyPresses.get());
    }

    @Test
    public void lockKeysAreKeptInStepWithTheAppliance() throws Exception
    {
        // Each lock key turned on or off here makes the viewer toggle the appliance's, reading the
        // local state from the library; the appliance reports its LEDs, which the status bar shows.
        int[] usb = { 57, 83, 71 };
        int[] vk = { KeyEvent.VK_CAPS_LOCK, KeyEvent.VK_NUM_LOCK, KeyEvent.VK_SCROLL_LOCK };
        String[] led = { "LED_CAPS_LOCK", "LED_NUM_LOCK", "LED_SCROLL_LOCK" };
        String[] shown = { AppResourceManager.get("StatusBar_CapsLock"), AppResourceManager.get("StatusBar_NumLock"),
                AppResourceManager.get("StatusBar_ScrollLock") };
        try
        {
            // Any lock key that is on locally is turned off first, so the outer loop starts with
            // all three off. Its first pass turns each one on, the second turns each off.
            for (int i = 0; i < usb.length; i++)
                if (NativeKVM.getLEDKeyState(usb[i]) == 1)
                    viewer.type(vk[i]);
            for (int on = 1; on >= 0; on--)
                for (int i = 0; i < usb.length; i++)
                {
                    assertEquals(1 - on, NativeKVM.getLEDKeyState(usb[i]));
                    // Two hex digits: 57 gives "39", 83 gives "53", 71 gives "47".
                    String code = String.format("%02x", usb[i]);
                    assertEquals(Arrays.asList(code + " press", code + " release"), typeAndReceive(2, vk[i]));
                    assertEquals(on, NativeKVM.getLEDKeyState(usb[i]));
                    waitForStatusBar(led[i], on == 1 ? shown[i] : "");
                }

            // The appliance's host turns Caps and Num Lock on by itself: the viewer shows it, and
            // toggles them back to the local state before the next key goes out.
            viewer.appliance.setKeyboardLeds(4 | 2);
            waitForStatusBar(led[0], shown[0]);
            waitForStatusBar(led[1], shown[1]);
            // Before A goes out, the viewer sends the Caps Lock (0x39) toggle and then the Num
            // Lock (0x53) toggle.
            assertEquals(Arrays.asList("39 press", "39 release", "53 press", "53 release", "04 press", "04 release"),
                    typeAndReceive(6, KeyEvent.VK_A));
            waitForStatusBar(led[0], "");
            waitForStatusBar(led[1], "");
        }
        finally
        {
            // Runs even after a failed assertion, so no lock key is left on locally for the other
            // tests.
            for (int i = 0; i < usb.length; i++)
                if (NativeKVM.getLEDKeyState(usb[i]) == 1)
                    viewer.type(vk[i]);
        }
    }

    @Test
    public void aboutDialogShowsTheLibraryVersion() throws Exception
    {
        javax.swing.SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                viewer.controller().getAppActions().helpAboutAction.actionPerformed(null);
            }
        });
        final String version = NativeKVM.getKVMIOVersion();
        assertNotNull(version);
        // Waits for a focused about dialog, not just any about dialog that is showing.
        final JDialog dialog = waitFor("the about dialog", 10000, () -> showingWindow(HelpAboutDialog.class, Window::isFocused));
        String text = onEdt(new Callable<String>()
        {
            public String call()
            {
                JLabel found = find(dialog.getContentPane(), JLabel.class,
                        l -> l.isShowing() && l.getText() != null && l.getText().contains(version));
                // Closed in the same EDT call, before any assertion, so a failure does not leave
                // the dialog open.
                find(dialog, javax.swing.JButton.class).doClick();
                return found == null ? null : found.getText();
            }
        });
        // The label reads the resource text, a space, then the version the library reports.
        assertEquals(AppResourceManager.get("IDFF_KVMIO_VERSION") + " " + version, text);
    }
}
