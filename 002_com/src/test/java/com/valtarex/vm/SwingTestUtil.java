package com.valtarex.vm;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Finds windows and components on screen and waits for the program's threads, for the
 * virtual-media tests.
 */
public final class SwingTestUtil
{
    private SwingTestUtil()
    {
    }

    public interface Check<T>
    {
        boolean test(T t);
    }

    /** polls until the call gives a non-null, non-false value, or fails after the time-out */
    public static <T> T waitFor(String what, long timeoutMs, Callable<T> call) throws Exception
    {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end)
        {
            T value = onEdt(call);
            if (value != null && !Boolean.FALSE.equals(value))
            {
                return value;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    public static <T> T onEdt(final Callable<T> call) throws Exception
    {
        final AtomicReference<T> result = new AtomicReference<T>();
        final AtomicReference<Exception> error = new AtomicReference<Exception>();
        SwingUtilities.invokeAndWait(new Runnable()
        {
            public void run()
            {
                try
                {
                    result.set(call.call());
                }
                catch (Exception e)
                {
                    error.set(e);
                }
            }
        });
        if (error.get() != null)
        {
            throw error.get();
        }
        return result.get();
    }

    /** clicks on the event thread without waiting, as modal dialogs may follow */
    public static void clickLater(final AbstractButton button)
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                button.doClick();
            }
        });
    }

    public static <T extends Component> T find(Container root, Class<T> type, Check<T> check)
    {
        Component[] children = root instanceof JMenu ? ((JMenu) root).getMenuComponents() : root.getComponents();
        for (Component c : children)
        {
            if (type.isInstance(c) && (check == null || check.test(type.cast(c))))
            {
                return type.cast(c);
            }
            if (c instanceof Container)
            {
                T found = find((Container) c, type, check);
                if (found != null)
                {
                    return found;
                }
            }
        }
        return null;
    }

    public static <T extends Window> T showingWindow(Class<T> type, Check<T> check)
    {
        for (Window w : Window.getWindows())
        {
            if (type.isInstance(w) && w.isShowing() && (check == null || check.test(type.cast(w))))
            {
                return type.cast(w);
            }
        }
        return null;
    }

    /** a showing message dialog whose text contains the given words */
    public static JDialog messageDialog(final String text)
    {
        return showingWindow(JDialog.class, new Check<JDialog>()
        {
            public boolean test(JDialog d)
            {
                JOptionPane pane = find(d.getContentPane(), JOptionPane.class, null);
                if (pane == null)
                {
                    return false;
                }
                Object message = pane.getMessage();
                String shown = message instanceof JLabel ? ((JLabel) message).getText() : String.valueOf(message);
                return shown != null && shown.contains(text);
            }
        });
    }

    public static AbstractButton button(Container root, final String text)
    {
        return find(root, AbstractButton.class, new Check<AbstractButton>()
        {
            public boolean test(AbstractButton b)
            {
                return text.equals(b.getText());
            }
        });
    }
}
