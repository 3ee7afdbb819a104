/*
 * Before each test, the JDK's keytool writes a fresh RSA key pair with a self-signed certificate
 * for "CN=viewer user" to a PKCS12 file in a temporary folder. The file is loaded back into key
 * and cert, and an ApplianceStandIn is created; it is only started inside open. open passes the
 * key, the certificate and a CA certificate to openViewerClient. Only the CA changes between
 * tests: the appliance's own certificate leads to success, while the user's certificate or null
 * leads to refusal. The legacy test sets LEGACY_CERT_LOGIN, and tearDown clears it.
 */
package com.valtarex.protocol.ssl;

import static com.valtarex.app.kvm.ViewerTestSupport.PASSWORD;
import static com.valtarex.app.kvm.ViewerTestSupport.USER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import appliance.ApplianceStandIn;
import com.valtarex.api.viewer.RPAPIClientViewer;
import com.valtarex.api.viewer.RPConstants;
import com.valtarex.util.PropertyManager;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The certificate login: RPAPIClientViewer.openViewerClient with the user's private key and
 * certificate, the primary connection wrapped by SSLHelper after the APCP set-up.
 */
public class SSLHelperTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ApplianceStandIn appliance;
    private RPAPIClientViewer viewer;
    private PrivateKey key;
    private X509Certificate cert;

    @Before
    public void setUp() throws Exception
    {
        File ks = new File(tmp.getRoot(), "user.p12");
        // keytool is taken from java.home so that it belongs to the runtime running the test. With
        // PKCS12 the store password also protects the key.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "user",
                "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=viewer user", "-storetype", "PKCS12",
                "-keystore", ks.getPath(), "-storepass", "changeit").redirectErrorStream(true).start();
        // stderr is merged into stdout, and the output is read to its end before waitFor so the
        // process cannot stall on a full pipe.
        p.getInputStream().readAllBytes();
        // Exit code 0 means the key pair was written; any other code fails the test before the
        // store is loaded.
        assertEquals(0, p.waitFor());
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(ks)) {
            store.load(in, "changeit".toCharArray());
        }
        // The key is read with the same password that protects the store.
        key = (PrivateKey) store.getKey("user", "changeit".toCharArray());
        cert = (X509Certificate) store.getCertificate("user");
        appliance = new ApplianceStandIn(0, USER, PASSWORD);
    }

    @After
    public void tearDown()
    {
        viewer.closeViewerClient();
        appliance.stop();
        PropertyManager.setProperty("LEGACY_CERT_LOGIN", null);
    }

    private RPConstants.RP_RET_CODE open(X509Certificate ca) throws Exception
    {
        int port = appliance.start();
        viewer = new RPAPIClientViewer();
        // A null trust manager and an empty cipher list are passed, followed by the key, the
        // certificate and the CA argument; the other literals go in as they stand.
        return viewer.openViewerClient("127.0.0.1", port, port, null, new String[0], 0, key, cert, ca, true, false, 0);
    }

    @Test
    public void certificateLoginConnectsOverTls() throws Exception
    {
        assertEquals(RPConstants.RP_RET_CODE.RET_SUCCESS, open(appliance.getCertificate()));
        assertEquals(RPConstants.RP_RET_CODE.RET_SUCCESS, viewer.requestSessionLogin(true, 0));
        // client= shows that the appliance received the user's certificate during the handshake,
        // so the key and certificate were both used.
        assertNotNull(appliance.waitForLine("^TLS_HANDSHAKE .* client=CN=viewer user$", 5000));
        // The appliance logs the certificate's subject as the user, not a typed user name.
        assertNotNull(appliance.waitForLine("^LOGIN user=CN=viewer user .*accepted$", 5000));
        assertNotNull(appliance.waitForLine("FRAME_SENT", 5000));
    }

    @Test
    public void legacyCertificateLoginWrapsTheVideoConnectionToo() throws Exception
    {
        PropertyManager.setProperty("LEGACY_CERT_LOGIN", "true");
        assertEquals(RPConstants.RP_RET_CODE.RET_SUCCESS, open(appliance.getCertificate()));
        assertEquals(RPConstants.RP_RET_CODE.RET_SUCCESS, viewer.requestSessionLogin(true, 0));
        // The session request line must match exactly, and the VIDEO_AUTH that follows shows a
        // separate video connection being authenticated.
        assertNotNull(appliance.waitForLine("^APCP_SESSION_REQUEST type=4 caps=8 chosen=8$", 5000));
        assertNotNull(appliance.waitForLine("^VIDEO_AUTH", 5000));
        assertNotNull(appliance.waitForLine("FRAME_SENT", 5000));
    }

    @Test
    public void applianceCertificateNotSignedByTheCaIsRefused() throws Exception
    {
        // the user's own certificate as the CA: the appliance's certificate is not signed by it
        assertEquals(RPConstants.RP_RET_CODE.RET_CLIENT_INVALID, open(cert));
        // The client refused during the handshake, so the appliance logs no TLS_HANDSHAKE line
        // within a second.
        assertNull(appliance.waitForLine("^TLS_HANDSHAKE", 1000));
    }

    @Test
    public void applianceCertificateWithNoCaIsCheckedByTheTrustStore() throws Exception
    {
        // no CA certificate and no trust manager: the runtime's trust store does not hold the
        // appliance's self-signed certificate
        assertEquals(RPConstants.RP_RET_CODE.RET_CLIENT_INVALID, open(null));
    }
}
