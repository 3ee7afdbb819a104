package com.valtarex.protocol.avsp;

import static com.valtarex.app.kvm.ViewerTestSupport.PASSWORD;
import static com.valtarex.app.kvm.ViewerTestSupport.USER;
import static com.valtarex.app.kvm.ViewerTestSupport.waitForEvent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import appliance.ApplianceStandIn;
import com.valtarex.api.viewer.RPAPIClientViewer;
import com.valtarex.api.viewer.RPAPISessionListener;
import com.valtarex.api.viewer.RPConstants;
import com.valtarex.util.PropertyManager;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.After;
import org.junit.Test;

/**
 * Session life of AvspKvmSession against the appliance stand-in, driven through RPAPIClientViewer:
 * an idle session kept up by the appliance's keep-alives, and a second viewer sharing the first
 * one's session.
 */
public class AvspKvmSessionTest
{
    private ApplianceStandIn appliance;
    /**
     * Every viewer a test creates is listed here so tearDown closes it, even when the test fails
     * part way.
     */
    private final List<RPAPIClientViewer> viewers = new CopyOnWriteArrayList<RPAPIClientViewer>();

    @After
    public void tearDown()
    {
        for (RPAPIClientViewer v : viewers) {
            v.closeViewerClient();
        }
        appliance.stop();
        // The time-out is cleared so later tests do not inherit the 2 s value.
        PropertyManager.setProperty("PROP_VIDEO_SESSION_TIMEOUT", null);
    }

    /** A viewer whose session listener records its calls; onSharing answers sharing requests. */
    private RPAPIClientViewer login(int port, final List<String> events, final RPConstants.RP_SESSION_SHARING onSharing,
            RPConstants.RP_SESSION_REQUEST mode)
    {
        final RPAPIClientViewer v = new RPAPIClientViewer();
        viewers.add(v);
        // One proxy handler implements every listener method and records calls such as
        // "onSessionReadOnlyStatus [true]". Boolean methods get TRUE and all others null. A method
        // returning any other primitive would fail when null is unboxed.
        v.setSessionListener((RPAPISessionListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] { RPAPISessionListener.class }, (p, m, a) -> {
                    events.add(m.getName() + (a == null ? "" : " " + java.util.Arrays.toString(a)));
                    if (m.getName().equals("onSessionSharingRequest") && onSharing != null) {
                        // the viewer answers from its dialog, off the listener's thread
                        final int id = (Integer) a[1];
                        new Thread(() -> v.sendSessionSharingResponse(id, onSharing)).start();
                    }
                    return m.getReturnType() == boolean.class ? Boolean.TRUE : null;
                }));
        assertEquals(RPConstants.RP_RET_CODE.RET_SUCCESS, v.openViewerClient("127.0.0.1", port, port));
        assertEquals(RPConstants.RP_RET_CODE.RET_SUCCESS, v.requestSessionLogin(USER, PASSWORD, mode));
        return v;
    }

    @Test
    public void passwordWithAccentedLettersLogsIn() throws Exception
    {
        appliance = new ApplianceStandIn(0, USER, "geheim\u00e4\u00df");
        int port = appliance.start();
        RPAPIClientViewer v = new RPAPIClientViewer();
        viewers.add(v);
        assertEquals(RPConstants.RP_RET_CODE.RET_SUCCESS, v.openViewerClient("127.0.0.1", port, port));
        v.requestSessionLogin(USER, "geheim\u00e4\u00df", RPConstants.RP_SESSION_REQUEST.REQUEST_NORMAL);
        assertNotNull(appliance.waitForLine("^LOGIN user=admin .*accepted$", 5000));
    }

    @Test
    public void idleSessionStaysUpPastTheVideoReadTimeout() throws Exception
    {
        // the video connection's read time-out shortened from 30 s to 2 s, the appliance's
        // keep-alive interval from 10 s to 0.5 s: 6 s idle is three time-outs
        PropertyManager.setProperty("PROP_VIDEO_SESSION_TIMEOUT", "2000");
        appliance = new ApplianceStandIn(0, USER, PASSWORD);
        appliance.setKeepAliveInterval(500);
        int port = appliance.start();
        List<String> events = new CopyOnWriteArrayList<String>();
        RPAPIClientViewer v = login(port, events, null, RPConstants.RP_SESSION_REQUEST.REQUEST_NORMAL);
        // The idle time starts only once the session is streaming.
        assertNotNull(appliance.waitForLine("FRAME_SENT", 5000));
        // At a 0.5 s interval, the appliance sends twelve keep-alives during the 6 s wait.
        Thread.sleep(6000);
        // A time-out of 0 checks only events already recorded. The event list is the failure
        // message.
        assertNull(events.toString(), waitForEvent(events, "onSessionStateChanged [SESSION_CLOSED]", 0));
        v.requestVideoRefresh();
        assertNotNull(appliance.waitForLine("^REFRESH$", 3000));
        assertNotNull(appliance.waitForLine("^VIDEO_ACK", 3000));
    }

    @Test
    public void secondViewerGoesThroughSharingRequestAndPassiveShareIsReadOnly() throws Exception
    {
        appliance = new ApplianceStandIn(0, USER, PASSWORD);
        int port = appliance.start();
        List<String> first = new CopyOnWriteArrayList<String>();
        login(port, first, RPConstants.RP_SESSION_SHARING.SHARING_PASSIVE, RPConstants.RP_SESSION_REQUEST.REQUEST_NORMAL);
        assertNotNull(appliance.waitForLine("FRAME_SENT", 5000));

        List<String> second = new CopyOnWriteArrayList<String>();
        RPAPIClientViewer v2 = login(port, second, null, RPConstants.RP_SESSION_REQUEST.REQUEST_SHARED);
        // The request names the second viewer's user. The trailing ", " leaves the remaining
        // arguments unchecked.
        assertNotNull(waitForEvent(first, "onSessionSharingRequest [admin, ", 5000));
        assertNotNull(appliance.waitForLine("^SHARING_RESPONSE id=1 answer=3$", 5000));
        assertNotNull(waitForEvent(second, "onSessionReadOnlyStatus [true]", 5000));
        assertNotNull(waitForEvent(second, "onSessionLoginSuccess [true,", 5000));

        assertTrue(v2.getSessionInformation().isSessionReadOnly());
        // A passive share must not close the first viewer's session.
        assertFalse(first.toString(), first.contains("onSessionStateChanged [SESSION_CLOSED]"));
    }

    @Test
    public void refusedShareRefusesTheSecondLogin() throws Exception
    {
        appliance = new ApplianceStandIn(0, USER, PASSWORD);
        int port = appliance.start();
        List<String> first = new CopyOnWriteArrayList<String>();
        login(port, first, RPConstants.RP_SESSION_SHARING.SHARING_REJECT, RPConstants.RP_SESSION_REQUEST.REQUEST_NORMAL);
        assertNotNull(appliance.waitForLine("FRAME_SENT", 5000));

        List<String> second = new CopyOnWriteArrayList<String>();
        login(port, second, null, RPConstants.RP_SESSION_REQUEST.REQUEST_SHARED);
        assertNotNull(appliance.waitForLine("^SHARING_RESPONSE id=1 answer=1$", 5000));
        assertEquals("onSessionLoginResponse [LOGIN_NOSHARE]", waitForEvent(second, "onSessionLoginResponse", 5000));
    }
}
