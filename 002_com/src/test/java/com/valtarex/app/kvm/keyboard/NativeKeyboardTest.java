package com.valtarex.app.kvm.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.valtarex.app.components.HelpAboutDialog;
import com.valtarex.kvm.nativekeyboard.NativeKVM;
import com.valtarex.util.AppResourceManager;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.AbstractButton;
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
    static final List<String> USB = Arrays.asList("04 press", "04 release", "1e press", "1e release",
            "2d press", "2d release", "2c press", "2c release", "e1 press", "05 press", "05 release",
            "e1 release", "28 press", "28 release", "50 press", "50 release");

    static KvmioTestViewer viewer;

    /** Key events that reach Java; none do while the library holds the keyboard. */
    static final AtomicInteger javaKeyPresses = new AtomicInteger();

    @BeforeClass
    public static void startViewer() throws Exception
    {
        viewer = KvmioTestViewer.start("statusbar=kp");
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

    static AbstractButton find(Container c, Class<?> type, String text)
    {
        for (Component child : c.getComponents())
        {
            if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText())))
                return (AbstractButton) child;
            if (child instanceof Container)
            {
                AbstractButton b = find((Container) child, type, text);
                if (b != null)
                    return b;
            }
        }
        return null;
    }

    static JLabel findLabel(Container c, String name)
    {
        for (Component child : c.getComponents())
        {
            if (child instanceof JLabel && name.equals(child.getName()))
                return (JLabel) child;
            if (child instanceof Container)
            {
                JLabel l = findLabel((Container) child, name);
                if (l != null)
                    return l;
            }
        }
        return null;
    }

    /** Turns pass-through on or off in the session options dialog (general tab) and presses OK. */
    static void setPassThroughInOptionsDialog(final boolean on) throws Exception
    {
        javax.swing.SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                viewer.controller().getAppActions().sessionOptionsAction.actionPerformed(null);
            }
        });
        final String text = AppResourceManager.get("IDFF_PASS_ALL_KEYSTROKES_TO_TARGET");
        final AbstractButton box = KvmioTestViewer.waitFor("the options dialog", 10000, new Callable<AbstractButton>()
        {
            public AbstractButton call()
            {
                for (Window w : Window.getWindows())
                    if (w instanceof JDialog && w.isShowing() && find(w, javax.swing.JCheckBox.class, text) != null)
                        return find(w, javax.swing.JCheckBox.class, text);
                return null;
            }
        });
        KvmioTestViewer.onEdt(new Callable<Void>()
        {
            public Void call()
            {
                assertTrue(box.isEnabled());
                if (box.isSelected() != on)
                    box.doClick();
                ((JDialog) javax.swing.SwingUtilities.getWindowAncestor(box)).getRootPane().getDefaultButton().doClick();
                return null;
            }
        });
    }

    static String statusBarPassThrough() throws Exception
    {
        return KvmioTestViewer.onEdt(new Callable<String>()
        {
            public String call()
            {
                return findLabel(viewer.controller().getMainWindow().getStatusPanel(), "KEYBOARD_PASSTHROUGH").getText().trim();
            }
        });
    }

    @Test
    public void passThroughHoldsTheKeyboardWhileOn() throws Exception
    {
        String shown = AppResourceManager.get("StatusBar_KeyboardPassThrough");
        setPassThroughInOptionsDialog(false);
        // on: keys reach the appliance and nothing else
        setPassThroughInOptionsDialog(true);
        assertEquals(shown, statusBarPassThrough());
        javaKeyPresses.set(0);
        assertEquals(Arrays.asList("04 press", "04 release"), typeAndReceive(2, KeyEvent.VK_A));
        assertEquals(0, javaKeyPresses.get());

        // off: Java sees the keys too
        setPassThroughInOptionsDialog(false);
        assertEquals("", statusBarPassThrough());
        javaKeyPresses.set(0);
        assertEquals(Arrays.asList("04 press", "04 release"), typeAndReceive(2, KeyEvent.VK_A));
        assertEquals(1, javaKeyPresses.get());
    }

    @Test
    public void lockKeysAreBroughtInStepWithTheAppliance() throws Exception
    {
        // The appliance reported all lock LEDs off at log-in; each lock key turned on here makes
        // the viewer toggle the appliance's, reading the local state from the library.
        int[] usb = { 57, 83, 71 };
        int[] vk = { KeyEvent.VK_CAPS_LOCK, KeyEvent.VK_NUM_LOCK, KeyEvent.VK_SCROLL_LOCK };
        try
        {
            for (int i = 0; i < usb.length; i++)
                if (NativeKVM.getLEDKeyState(usb[i]) == 1)
                    viewer.type(vk[i]);
            for (int i = 0; i < usb.length; i++)
            {
                assertEquals(0, NativeKVM.getLEDKeyState(usb[i]));
                String code = String.format("%02x", usb[i]);
                assertEquals(Arrays.asList(code + " press", code + " release"), typeAndReceive(2, vk[i]));
                assertEquals(1, NativeKVM.getLEDKeyState(usb[i]));
            }
        }
        finally
        {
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
        JDialog about = KvmioTestViewer.waitFor("the about dialog", 10000, new Callable<JDialog>()
        {
            public JDialog call()
            {
                for (Window w : Window.getWindows())
                    if (w instanceof HelpAboutDialog && w.isFocused())
                        return (JDialog) w;
                return null;
            }
        });
        final JDialog dialog = about;
        String text = KvmioTestViewer.onEdt(new Callable<String>()
        {
            public String call()
            {
                String found = null;
                for (JLabel l : labels(dialog.getContentPane(), new java.util.ArrayList<JLabel>()))
                    if (l.isShowing() && l.getText() != null && l.getText().contains(version))
                        found = l.getText();
                ((javax.swing.JButton) find(dialog, javax.swing.JButton.class, null)).doClick();
                return found;
            }
        });
        assertEquals(AppResourceManager.get("IDFF_KVMIO_VERSION") + " " + version, text);
    }

    static List<JLabel> labels(Container c, List<JLabel> into)
    {
        for (Component child : c.getComponents())
        {
            if (child instanceof JLabel)
                into.add((JLabel) child);
            if (child instanceof Container)
                labels((Container) child, into);
        }
        return into;
    }
}
