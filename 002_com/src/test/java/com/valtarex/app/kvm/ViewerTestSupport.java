package com.valtarex.app.kvm;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/**
 * Helpers for the viewer job tests: waiting, finding menu items by their action, pressing the
 * buttons of the dialogs the jobs open. Not a test itself.
 */
public final class ViewerTestSupport
{
    public static final String USER = "admin";
    public static final String PASSWORD = "secret";

    private ViewerTestSupport()
    {
    }

    /** Polls until the supplier gives a non-null, non-FALSE value; fails after timeoutMs. */
    public static <T> T waitFor(String what, long timeoutMs, Supplier<T> condition)
    {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end)
        {
            T value = condition.get();
            if (value != null && !Boolean.FALSE.equals(value))
                return value;
            sleep(100);
        }
        fail("timed out waiting for " + what);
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
            Thread.currentThread().interrupt();
        }
    }

    /** The menu item (at any depth) whose action is of the given class, or null. */
    public static JMenuItem findItem(JMenuBar bar, Class<?> actionClass)
    {
        for (int i = 0; i < bar.getMenuCount(); i++)
        {
            JMenuItem item = findItem(bar.getMenu(i), actionClass);
            if (item != null)
                return item;
        }
        return null;
    }

    private static JMenuItem findItem(JMenu menu, Class<?> actionClass)
    {
        if (menu == null)
            return null;
        for (Component c : menu.getMenuComponents())
        {
            if (c instanceof JMenu)
            {
                JMenuItem item = findItem((JMenu) c, actionClass);
                if (item != null)
                    return item;
            }
            else if (c instanceof JMenuItem && actionClass.isInstance(((JMenuItem) c).getAction()))
            {
                return (JMenuItem) c;
            }
        }
        return null;
    }

    /** The menu (at any depth) with the given text, or null. */
    public static JMenu findMenu(JMenuBar bar, String text)
    {
        for (int i = 0; i < bar.getMenuCount(); i++)
        {
            JMenu found = findMenu(bar.getMenu(i), text);
            if (found != null)
                return found;
        }
        return null;
    }

    private static JMenu findMenu(JMenu menu, String text)
    {
        if (menu == null)
            return null;
        if (text.equals(menu.getText()))
            return menu;
        for (Component c : menu.getMenuComponents())
        {
            if (c instanceof JMenu)
            {
                JMenu found = findMenu((JMenu) c, text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /**
     * Clicks the item later on the event thread, as a user's click does, so that a modal dialog
     * the action opens does not block the test.
     */
    public static void click(final AbstractButton item)
    {
        SwingUtilities.invokeLater(item::doClick);
    }

    /** A showing dialog with the given title. */
    public static JDialog waitForDialog(final String title, long timeoutMs)
    {
        return waitFor("dialog \"" + title + "\"", timeoutMs, () -> {
            for (Window w : Window.getWindows())
            {
                if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle()))
                    return (JDialog) w;
            }
            return null;
        });
    }

    /** A showing dialog holding a component of the given class. */
    public static <T extends Component> T waitForComponentInDialog(final Class<T> type, long timeoutMs)
    {
        return waitFor("a dialog with " + type.getSimpleName(), timeoutMs, () -> {
            for (Window w : Window.getWindows())
            {
                if (w instanceof JDialog && w.isShowing())
                {
                    T c = find((Container) w, type);
                    if (c != null)
                        return c;
                }
            }
            return null;
        });
    }

    /** The first component of the given class inside the container, or null. */
    public static <T extends Component> T find(Container root, Class<T> type)
    {
        for (Component c : root.getComponents())
        {
            if (type.isInstance(c))
                return type.cast(c);
            if (c instanceof Container)
            {
                T found = find((Container) c, type);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /** Presses the button with the given text inside the container, on the event thread. */
    public static void press(Container root, String text)
    {
        AbstractButton b = findButton(root, text);
        if (b == null)
            fail("no button \"" + text + "\"");
        click(b);
    }

    private static AbstractButton findButton(Container root, String text)
    {
        for (Component c : root.getComponents())
        {
            if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))
                return (AbstractButton) c;
            if (c instanceof Container)
            {
                AbstractButton found = findButton((Container) c, text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /** Runs the code on the event thread and waits for it. */
    public static void onEdt(Runnable r)
    {
        try
        {
            SwingUtilities.invokeAndWait(r);
        }
        catch (Exception e)
        {
            throw new AssertionError(e);
        }
    }
}
