/*
 * Each test starts a fresh ApplianceStandIn on port 0 and opens an RPAPIClientViewer against the
 * port that start() returns, with both listeners recording into events. It logs in, then checks
 * either the lines the appliance logs, matched by regular expression in waitForLine, or the
 * recorded listener calls. connect fills the shared appliance and viewer fields and tearDown
 * closes both. loginShowsTestPatternInDvc15AndRle calls tearDown itself between its two
 * connections, so the second connect starts from closed ones. Pixel checks compare the video
 * model's int array with ApplianceStandIn.patternColor, both masked to the colour bits DVC15
 * keeps.
 */
package com.valtarex.api.viewer;

import static com.valtarex.app.kvm.ViewerTestSupport.PASSWORD;
import static com.valtarex.app.kvm.ViewerTestSupport.USER;
import static com.valtarex.app.kvm.ViewerTestSupport.waitForEvent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import appliance.ApplianceStandIn;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.After;
import org.junit.Test;

/**
 * The viewer's jobs against the appliance stand-in, through RPAPIClientViewer as
 * DefaultViewerMainController.startSession drives it: open the client on the KVM port (primary and
 * video on the same port), log in, then send input (the menu commands, e.g. refresh and power, are
 * NuovaViewerJobsTest's, through the launcher).
 */
public class RPAPIClientViewerTest
{
    private ApplianceStandIn appliance;
    private RPAPIClientViewer viewer;
    /**
     * Listener proxies append to this list while the test thread reads it through waitForEvent.
     */
    private final List<String> events = new CopyOnWriteArrayList<String>();

    @After
    public void tearDown()
    {
        // The null checks let tearDown run after a test that failed inside connect before both
        // fields were assigned.
        if (viewer != null) {
            viewer.closeViewerClient();
        }
        if (appliance != null) {
            appliance.stop();
        }
    }

    /** Records every listener call as "name args". */
    @SuppressWarnings("unchecked")
    private <T> T recorder(Class<T> type)
    {
        // Boolean methods get TRUE because a null result for a primitive boolean return would fail
        // on unboxing; every other method gets null. For example, a call
        // onSessionLoginResponse(LOGIN_INVALID_USER) is recorded as "onSessionLoginResponse
        // [LOGIN_INVALID_USER]".
        return (T) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { type }, (p, m, a) -> {
            events.add(m.getName() + (a == null ? "" : " " + java.util.Arrays.toString(a)));
            return m.getReturnType() == boolean.class ? Boolean.TRUE : null;
        });
    }

    private void connect(String video, boolean videoOnPrimary, String password) throws Exception
    {
        // Cleared so that a second connect in the same test only sees that connection's events.
        events.clear();
        appliance = new ApplianceStandIn(0, USER, PASSWORD);
        appliance.setVideo(video);
        appliance.setVideoOnPrimary(videoOnPrimary);
        int port = appliance.start();
        viewer = new RPAPIClientViewer();
        viewer.setSessionListener(recorder(RPAPISessionListener.class));
        viewer.setHostListener(recorder(RPAPIHostListener.class));
        // The same port serves as both primary and video port.
        assertEquals(RPConstants.RP_RET_CODE.RET_SUCCESS, viewer.openViewerClient("127.0.0.1", port, port));
        assertEquals(RPConstants.RP_RET_CODE.RET_SUCCESS,
                viewer.requestSessionLogin(USER, password, RPConstants.RP_SESSION_REQUEST.REQUEST_NORMAL));
    }

    private void assertPatternShown() throws Exception
    {
        assertNotNull(appliance.waitForLine("FRAME_SENT", 5000));
        RPAPIVideoModel model = viewer.getVideoModel();
        int w = 1024;
        int h = 768;
        long end = System.currentTimeMillis() + 5000;
        // Frames arrive asynchronously, so this polls every 50 ms for up to 5 seconds until the
        // size is 1024x768 and the bottom-right pixel matches. The assertions below then report
        // any mismatch.
        while (System.currentTimeMillis() < end && !(model.getPixelArrayWidth() == w && model.getPixelArrayHeight() == h
                && pixel(model, w - 1, h - 1) == (ApplianceStandIn.patternColor(w - 1, h - 1, w, h) & 0xF8F8F8))) {
            Thread.sleep(50);
        }
        assertEquals(w, model.getPixelArrayWidth());
        assertEquals(h, model.getPixelArrayHeight());
        // Samples a grid rather than every pixel: y takes 10, 107, … 689 (8 rows) and x takes 5,
        // 66, … 981 (17 columns), which gives 136 checked pixels.
        for (int y = 10; y < h; y += 97) {
            for (int x = 5; x < w; x += 61) {
                // DVC15 keeps the top five bits of each colour byte
                int expected = ApplianceStandIn.patternColor(x, y, w, h) & 0xF8F8F8;
                assertEquals("pixel " + x + "," + y, Integer.toHexString(expected),
                        Integer.toHexString(pixel(model, x, y) & 0xF8F8F8));
            }
        }
    }

    private static int pixel(RPAPIVideoModel model, int x, int y)
    {
        // The array is row-major, so pixel (x, y) sits at y*width+x; for example (5, 10) at width
        // 1024 is index 10245. The mask keeps only the low 24 colour bits.
        return ((int[]) model.getPixelData())[y * model.getPixelArrayWidth() + x] & 0xFFFFFF;
    }

    @Test
    public void loginShowsTestPatternInDvc15AndRle() throws Exception
    {
        connect("dvc15", false, PASSWORD);
        // VIDEO_AUTH is awaited only here, where video runs on its own connection; the second
        // connection carries video on the primary one.
        assertNotNull(appliance.waitForLine("VIDEO_AUTH", 5000));
        assertPatternShown();
        tearDown();
        connect("rle", true, PASSWORD);
        assertPatternShown();
        // After the second connect cleared events, this login event can only come from the RLE
        // connection.
        assertNotNull(waitForEvent(events, "onSessionLoginSuccess", 5000));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception
    {
        connect("dvc15", false, "wrong");
        assertNotNull(appliance.waitForLine("LOGIN user=admin .*refused", 5000));
        // waitForEvent returns the recorded string, so comparing the whole string also checks the
        // response argument.
        assertEquals("onSessionLoginResponse [LOGIN_INVALID_USER]", waitForEvent(events, "onSessionLoginResponse", 5000));
    }

    @Test
    public void keysAndMouseReachTheApplianceAsUsbCodesAndPositions() throws Exception
    {
        connect("dvc15", false, PASSWORD);
        assertPatternShown();
        // The same code is sent pressed and then released; the appliance logs each one as a
        // separate KEY line in hex.
        viewer.sendKeyboardPress(0x04, true);
        viewer.sendKeyboardPress(0x04, false);
        viewer.sendMousePosition(300, 200, 0, 0);
        // Same position as before, now with button state 1 instead of 0, which gives a second
        // MOUSE line to match.
        viewer.sendMousePosition(300, 200, 1, 0);
        assertNotNull(appliance.waitForLine("^KEY usb=0x04 press$", 3000));
        assertNotNull(appliance.waitForLine("^KEY usb=0x04 release$", 3000));
        assertNotNull(appliance.waitForLine("^MOUSE x=300 y=200 buttons=0", 3000));
        assertNotNull(appliance.waitForLine("^MOUSE x=300 y=200 buttons=1", 3000));
    }

    @Test
    public void videoPriorityThresholdReachesTheAppliance() throws Exception
    {
        connect("dvc15", false, PASSWORD);
        assertPatternShown();
        assertEquals(RPConstants.RP_RET_CODE.RET_SUCCESS, viewer.setVideoPriorityThreshold(7));
        assertNotNull(appliance.waitForLine("^VIDEO_ADJUST priority_threshold value=7$", 3000));
    }

    @Test
    public void stoppedApplianceClosesTheSession() throws Exception
    {
        connect("dvc15", false, PASSWORD);
        assertPatternShown();
        appliance.stop();
        // The recorded events serve as the failure message, so a missing SESSION_CLOSED shows what
        // did arrive.
        assertNotNull(events.toString(), waitForEvent(events, "onSessionStateChanged [SESSION_CLOSED]", 5000));
    }
}
