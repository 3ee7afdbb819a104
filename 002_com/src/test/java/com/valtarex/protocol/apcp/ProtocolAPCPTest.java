/*
 * Each test starts an ApplianceStandIn with TLS on. It opens RPAPIClientViewer on one port for
 * primary and video, passing a trust manager and a cipher list, and then checks the return code
 * and what the appliance logged. The trust manager built in open records the subject of the first
 * certificate in every chain it is asked about, and it throws when accept is false. checked
 * therefore shows how many times the decision was asked and about which certificate. tearDown
 * clears the two reconnect properties that one test sets, because PropertyManager values outlive a
 * single test.
 */
package com.valtarex.protocol.apcp;

import static com.valtarex.app.kvm.ViewerTestSupport.PASSWORD;
import static com.valtarex.app.kvm.ViewerTestSupport.USER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import appliance.ApplianceStandIn;
import com.valtarex.api.viewer.RPAPIClientViewer;
import com.valtarex.api.viewer.RPConstants;
import com.valtarex.util.PropertyManager;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.net.ssl.X509TrustManager;
import org.junit.After;
import org.junit.Test;

/**
 * The appliance choosing SSL in the APCP set-up: the viewer's trust manager (the one that shows the
 * certificate warning) decides on the appliance's certificate, as DefaultViewerMainController
 * opens the client with it and the controller's cipher list.
 */
public class ProtocolAPCPTest
{
    private ApplianceStandIn appliance;
    private RPAPIClientViewer viewer;
    /**
     * One entry is added per checkServerTrusted call.
     */
    private final List<String> checked = new CopyOnWriteArrayList<String>();
    /**
     * One TLS 1.3 suite name and one TLS 1.2 ECDHE-RSA suite name.
     */
    private static final String[] CIPHERS = { "TLS_AES_128_GCM_SHA256", "TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256" };

    @After
    public void tearDown()
    {
        viewer.closeViewerClient();
        appliance.stop();
        PropertyManager.setProperty("CAPABILITY_RECONNECT", null);
        PropertyManager.setProperty("PROPERTY_RECONNECT_VERSION", null);
    }

    private RPConstants.RP_RET_CODE open(final boolean accept) throws Exception
    {
        return open(accept, CIPHERS);
    }

    private RPConstants.RP_RET_CODE open(final boolean accept, String[] ciphers) throws Exception
    {
        X509TrustManager warning = new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                checked.add(chain[0].getSubjectX500Principal().getName());
                if (!accept) {
                    // Throwing here fails the handshake, and openViewerClient then returns
                    // RET_CLIENT_INVALID, as refusedCertificateStopsTheConnection expects.
                    throw new CertificateException("refused by the user");
                }
            }

            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        };
        return open(warning, ciphers);
    }

    private RPConstants.RP_RET_CODE open(X509TrustManager trustManager, String[] ciphers) throws Exception
    {
        appliance = new ApplianceStandIn(0, USER, PASSWORD);
        appliance.setTls(true);
        int port = appliance.start();
        viewer = new RPAPIClientViewer();
        return viewer.openViewerClient("127.0.0.1", port, port, trustManager, ciphers);
    }

    @Test
    public void acceptedCertificateGoesOnToTheRunningSession() throws Exception
    {
        assertEquals(RPConstants.RP_RET_CODE.RET_SUCCESS, open(true));
        assertEquals(RPConstants.RP_RET_CODE.RET_SUCCESS,
                viewer.requestSessionLogin(USER, PASSWORD, RPConstants.RP_SESSION_REQUEST.REQUEST_NORMAL));
        assertNotNull(appliance.waitForLine("^LOGIN user=admin .*accepted$", 5000));
        assertNotNull(appliance.waitForLine("FRAME_SENT", 5000));
        // The first recorded check was made on the appliance's own certificate.
        assertEquals("CN=appliance stand-in,O=stand-in,C=US", checked.get(0));
    }

    @Test
    public void refusedCertificateStopsTheConnection() throws Exception
    {
        assertEquals(RPConstants.RP_RET_CODE.RET_CLIENT_INVALID, open(false));
        // Exactly one check is recorded: after a refusal no second handshake asks again.
        assertEquals(1, checked.size());
        // The appliance logs no TLS_HANDSHAKE line within a second of the refused connection.
        assertNull(appliance.waitForLine("^TLS_HANDSHAKE", 1000));
    }

    @Test
    public void withoutATrustManagerTheRuntimeTrustRefusesTheSelfSignedCertificate() throws Exception
    {
        // With a null trust manager the runtime's default trust store decides, and the appliance's
        // self-signed certificate is not in it.
        assertEquals(RPConstants.RP_RET_CODE.RET_CLIENT_INVALID, open(null, CIPHERS));
        assertNull(appliance.waitForLine("^TLS_HANDSHAKE", 1000));
    }

    @Test
    public void withoutATrustManagerTheApcp12SetUpRefusesTheSelfSignedCertificate() throws Exception
    {
        // the launchers' reconnect settings: the v1.2 session set-up
        PropertyManager.setProperty("CAPABILITY_RECONNECT", "ENABLE");
        PropertyManager.setSilentProperty("PROPERTY_RECONNECT_VERSION", "1");
        assertEquals(RPConstants.RP_RET_CODE.RET_CLIENT_INVALID, open(null, CIPHERS));
        assertNull(appliance.waitForLine("^TLS_HANDSHAKE", 1000));
    }

    @Test
    public void withoutACipherListTheRuntimeDefaultSuitesConnect() throws Exception
    {
        // An empty cipher list still leads to a completed handshake.
        assertEquals(RPConstants.RP_RET_CODE.RET_SUCCESS, open(true, new String[0]));
        assertNotNull(appliance.waitForLine("^TLS_HANDSHAKE", 5000));
    }
}
