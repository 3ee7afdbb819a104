package com.valtarex.app.kvm.mouse;

import static com.valtarex.app.kvm.ViewerTestSupport.onEdt;
import static com.valtarex.app.kvm.ViewerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.valtarex.app.kvm.keyboard.KvmioTestViewer;
import com.valtarex.util.PropertyManager;

import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Single-cursor mode of the viewer started from its launcher with the native library: the local
 * pointer is held at the window's centre (warped by the library) and the appliance gets relative
 * motion, until the termination key (F12) ends the mode.
 */
public class SingleCursorMouseSupportTest
{
    @Test
    public void singleCursorModeOnAndOff() throws Exception
    {
        final KvmioTestViewer viewer = KvmioTestViewer.start();
        // The test relies on single-cursor being enabled in this viewer.
        assertTrue(PropertyManager.getBooleanProperty("SINGLE_CURSOR_ENABLE"));
        final Point center = onEdt(new Callable<Point>()
        {
            public Point call()
            {
                JFrame f = viewer.controller().getMainFrame();
                Point p = f.getLocationOnScreen();
                // The centre is in screen coordinates: the top-left on screen plus half the size.
                // For example, 100,50 with 800x600 gives 500,350.
                return new Point(p.x + f.getWidth() / 2, p.y + f.getHeight() / 2);
            }
        });
        // The line count marks where reading starts, so lines from earlier steps are not matched.
        int from = KvmioTestViewer.lineCount();
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                // The action runs on the event thread without being waited for. The MOUSE_ORIGIN
                // line shows that the mode has started.
                viewer.controller().getAppActions().singleCursorAction.actionPerformed(null);
            }
        });
        assertNotNull(KvmioTestViewer.waitForLines("MOUSE_ORIGIN", from, 1, 5000).get(0));
        assertTrue(PropertyManager.getBooleanProperty("SINGLE_CURSOR_IN_USE"));
        assertEquals(center, MouseInfo.getPointerInfo().getLocation());

        // moving sends relative motion; near the edge the pointer goes back to the centre
        from = KvmioTestViewer.lineCount();
        viewer.robot.mouseMove(center.x + 20, center.y + 10);
        List<String> deltas = KvmioTestViewer.waitForLines("MOUSE_DELTA", from, 1, 5000);
        // A move right and down must give positive dx and dy.
        assertTrue(deltas.get(0), deltas.get(0).matches("MOUSE_DELTA dx=[1-9]\\d* dy=[1-9]\\d* .*"));
        // 200 pixels down counts as near the edge, so the pointer is expected back at the centre.
        viewer.robot.mouseMove(center.x + 20, center.y + 200);
        waitFor("the pointer to be back at the centre", 5000, () -> center.equals(MouseInfo.getPointerInfo().getLocation()));

        // the termination key ends the mode and its press is not passed on; the pointer moves freely again
        from = KvmioTestViewer.lineCount();
        viewer.type(KeyEvent.VK_F12);
        waitFor("single-cursor mode to end", 5000, () -> !PropertyManager.getBooleanProperty("SINGLE_CURSOR_IN_USE"));
        viewer.robot.mouseMove(center.x + 20, center.y + 200);
        assertFalse(KvmioTestViewer.waitForLines("MOUSE x=", from, 1, 5000).isEmpty());
        // With the mode off, the pointer stays where the robot put it.
        assertEquals(new Point(center.x + 20, center.y + 200), MouseInfo.getPointerInfo().getLocation());
        assertFalse(KvmioTestViewer.lines("KEY ", from).contains("KEY usb=0x45 press"));
    }
}
