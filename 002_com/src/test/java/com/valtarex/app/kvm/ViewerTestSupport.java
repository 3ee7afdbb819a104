package com.valtarex.app.kvm;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import com.valtarex.kvm.decoder.dvr.DVRFileHeader;

/**
 * Helpers for the tests that drive the program's windows: waiting on the event thread, finding
 * windows, components, buttons and menu items, pressing the buttons of the dialogs the jobs open.
 * Not a test itself.
 */
public final class ViewerTestSupport
{
    /** The account the appliance and VMAPI stand-ins are started with in the tests. */
    public static final String USER = "admin";
    public static final String PASSWORD = "secret";

    private ViewerTestSupport()
    {
    }

    /** Polls on the event thread until the call gives a non-null, non-FALSE value; fails after timeoutMs. */
    public static <T> T waitFor(String what, long timeoutMs, Callable<T> condition)
    {
        // A timeout of zero or less never evaluates the condition and fails at once.
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end)
        {
            // Run on the event thread, because Swing components are read there.
            T value = onEdt(condition);
            if (value != null && !Boolean.FALSE.equals(value))
                return value;
            sleep(100);
        }
        fail("timed out waiting for " + what);
        // Not reached: fail throws.
        return null;
    }

    public static void sleep(long ms)
    {
        try
        {
            Thread.sleep(ms);
        }
        catch (InterruptedException e)
        {
            // Restores the interrupt flag; the sleep then ends early.
            Thread.currentThread().interrupt();
        }
    }

    /** Runs the call on the event thread, waits for it and gives its value; what it throws is thrown here. */
    public static <T> T onEdt(final Callable<T> call)
    {
        final AtomicReference<T> result = new AtomicReference<T>();
        final AtomicReference<Throwable> error = new AtomicReference<Throwable>();
        try
        {
            // Must not be called on the event thread itself, because invokeAndWait throws there.
            SwingUtilities.invokeAndWait(() -> {
                try
                {
                    result.set(call.call());
                }
                catch (Throwable e)
                {
                    // Caught inside, so that the call's own exception is rethrown below and not
                    // wrapped by invokeAndWait.
                    error.set(e);
                }
            });
        }
        catch (Exception e)
        {
            // Interruption while waiting, or an exception from the event-thread machinery.
            throw new AssertionError(e);
        }
        if (error.get() instanceof Error)
            throw (Error) error.get();
        if (error.get() instanceof RuntimeException)
            throw (RuntimeException) error.get();
        // Checked exceptions are wrapped.
        if (error.get() != null)
            throw new AssertionError(error.get());
        return result.get();
    }

    public static void onEdt(final Runnable r)
    {
        onEdt(() -> {
            r.run();
            return null;
        });
    }

    /**
     * Clicks the button later on the event thread, as a user's click does, so that a modal dialog
     * the action opens does not block the test.
     */
    public static void clickLater(final AbstractButton button)
    {
        SwingUtilities.invokeLater(button::doClick);
    }

    /** The first component of the type below root (depth first, menus by their items) passing the check (if any), or null. */
    public static <T> T find(Container root, Class<T> type, Predicate<T> check)
    {
        // A JMenu's items are not its components but sit in its popup, hence getMenuComponents.
        Component[] children = root instanceof JMenu ? ((JMenu) root).getMenuComponents() : root.getComponents();
        for (Component c : children)
        {
            // root itself is never checked. A match is returned before its own children are
            // searched.
            if (type.isInstance(c) && (check == null || check.test(type.cast(c))))
                return type.cast(c);
            if (c instanceof Container)
            {
                T found = find((Container) c, type, check);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    public static <T> T find(Container root, Class<T> type)
    {
        return find(root, type, null);
    }

    /** The button with the given text below root, or null. */
    public static AbstractButton button(Container root, final String text)
    {
        // Menu items are AbstractButtons too, so a menu item with this text can match.
        return find(root, AbstractButton.class, b -> text.equals(b.getText()));
    }

    /** Waits up to 10 s for an enabled button with the given text below root. */
    public static AbstractButton enabledButton(final Container root, final String text)
    {
        return waitFor("enabled button " + text, 10000, () -> {
            AbstractButton b = button(root, text);
            return b != null && b.isEnabled() ? b : null;
        });
    }

    /** Presses the button with the given text inside the container, later on the event thread. */
    public static void press(Container root, String text)
    {
        AbstractButton b = button(root, text);
        // fail throws, so clickLater is never given null.
        if (b == null)
            fail("no button \"" + text + "\"");
        clickLater(b);
    }

    /** A showing window of the type passing the check (if any), or null. */
    public static <T extends Window> T showingWindow(Class<T> type, Predicate<T> check)
    {
        for (Window w : Window.getWindows())
        {
            if (type.isInstance(w) && w.isShowing() && (check == null || check.test(type.cast(w))))
                return type.cast(w);
        }
        return null;
    }

    /** A showing dialog with the given title. */
    public static JDialog waitForDialog(final String title, long timeoutMs)
    {
        return waitFor("dialog \"" + title + "\"", timeoutMs,
                () -> showingWindow(JDialog.class, d -> title.equals(d.getTitle())));
    }

    /** A showing dialog holding a component of the given class. */
    public static <T extends Component> T waitForComponentInDialog(final Class<T> type, long timeoutMs)
    {
        return waitFor("a dialog with " + type.getSimpleName(), timeoutMs, () -> {
            JDialog d = showingWindow(JDialog.class, w -> find(w, type) != null);
            return d == null ? null : find(d, type);
        });
    }

    /** A showing message dialog whose text contains the given words, or null. */
    public static JDialog messageDialog(final String text)
    {
        return showingWindow(JDialog.class, d -> {
            // Only dialogs with a JOptionPane count. A JLabel message is compared by its text, any
            // other message by String.valueOf.
            JOptionPane pane = find(d.getContentPane(), JOptionPane.class);
            if (pane == null)
                return false;
            Object message = pane.getMessage();
            String shown = message instanceof JLabel ? ((JLabel) message).getText() : String.valueOf(message);
            return shown != null && shown.contains(text);
        });
    }

    /** Answers the start-up question a user answers: the unencrypted-session warning. */
    public static void acceptUnencryptedSession()
    {
        JDialog d = waitForDialog("Unencrypted Session", 20000);
        press(d, "Accept the unencrypted session");
        press(d, "Apply");
    }

    /** The menu item (at any depth) whose action is of the given class, or null. */
    public static JMenuItem findItem(JMenuBar bar, Class<?> actionClass)
    {
        // JMenu is excluded because it is itself a JMenuItem.
        return find(bar, JMenuItem.class, mi -> !(mi instanceof JMenu) && actionClass.isInstance(mi.getAction()));
    }

    /** The menu (at any depth) with the given text, or null. */
    public static JMenu findMenu(JMenuBar bar, String text)
    {
        return find(bar, JMenu.class, m -> text.equals(m.getText()));
    }

    /** Waits until the window's menu bar holds the menu item, and returns it. */
    public static JMenuItem waitForMenuItem(final JFrame window, final String... path)
    {
        return waitFor(path[path.length - 1], 10000,
                () -> window.getJMenuBar() == null ? null : menuItem(window.getJMenuBar(), path));
    }

    /** The menu item reached through the menu bar by the texts of its menus and its own text. */
    public static JMenuItem menuItem(JMenuBar bar, String... path)
    {
        Container current = null;
        for (int i = 0; i < bar.getMenuCount(); i++)
        {
            // Does not stop at the first hit: the last top-level menu with the text wins. No hit
            // leaves current null.
            if (bar.getMenu(i) != null && path[0].equals(bar.getMenu(i).getText()))
                current = bar.getMenu(i);
        }
        for (int p = 1; p < path.length && current != null; p++)
        {
            // Every text but the last must name a JMenu. Null entries, such as separators, are
            // skipped below.
            JMenu menu = (JMenu) current;
            current = null;
            for (int i = 0; i < menu.getItemCount(); i++)
            {
                JMenuItem item = menu.getItem(i);
                if (item != null && path[p].equals(item.getText()))
                    current = item;
            }
        }
        // Null if any text along the path was not found.
        return (JMenuItem) current;
    }

    /** The first recorded event that starts with prefix, looked for at least once until timeoutMs; null if none came. */
    public static String waitForEvent(List<String> events, String prefix, long timeoutMs) throws InterruptedException
    {
        long end = System.currentTimeMillis() + timeoutMs;
        // do/while, so the list is scanned once even when the timeout has already passed.
        do {
            for (String e : events) {
                if (e.startsWith(prefix)) {
                    return e;
                }
            }
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    /** The header of a DVR recording, or null while the file is shorter than one. */
    public static DVRFileHeader dvrHeader(File file)
    {
        try
        {
            byte[] b = Files.readAllBytes(file.toPath());
            // The header is 48 bytes. A file that is shorter, missing or unreadable gives null,
            // and the waiting caller polls again.
            if (b.length < 48)
                return null;
            DVRFileHeader h = new DVRFileHeader();
            h.setData(Arrays.copyOf(b, 48));
            return h;
        }
        catch (Exception e)
        {
            return null;
        }
    }
}
