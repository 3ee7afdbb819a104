/*
 * X509 trust manager for a KVM session. It loads a JKS keystore kept in the user's home directory
 * and delegates checks to the first X509 trust manager that the SunX509 factory builds over that
 * keystore. When a server chain fails the delegate check, the first certificate's host, reason and
 * subject fields go to the session as a property. A listener on the session later writes the last
 * seen chain into the keystore file when the user-response property arrives with the matching
 * value. The constructor registers that listener and then loads the keystore, so the delegate is
 * in place before any check runs.
 */
package com.valtarex.kvm.base.util;

import com.valtarex.kvm.base.AbstractKvmSession;
import com.valtarex.kvm.base.event.KvmSessionListenerAdapter;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class KVMTrustManager implements X509TrustManager {
    KeyStore m_ks;
    /**
     * Holds the password of the last successful keystore load, which is reused when the keystore
     * is stored back.
     */
    String m_kspass;
    String m_ksFileName;
    String m_certFileName;
    String m_host;
    boolean isPrimaryConnection = false;

    private static final String CERT_DEFAULT_KEYSTORE_PASSWORD = "changeit";
    private static final String MAC_CERT_DEFAULT_KEYSTORE_PASSWORD = "changeme";

    private AbstractKvmSession m_kvmSession;

    /**
     * Set only in loadCertificate; client checks and getAcceptedIssuers go through it.
     */
    X509TrustManager sunJSSEX509TrustManager;

    /**
     * The last chain passed to checkServerTrusted; the listener writes this chain into the
     * keystore.
     */
    X509Certificate[] x509Certificate;

    public KVMTrustManager(String host, boolean isPrimaryConnection, AbstractKvmSession kvmSession) throws Exception {

        m_host = host;
        this.isPrimaryConnection = isPrimaryConnection;

        m_ks = KeyStore.getInstance("JKS");

        m_kspass = "";

        m_kvmSession = kvmSession;
        m_kvmSession.addListener(new MyKVMListener());

        loadCertificate();

    }

    private void loadCertificate() throws Exception {

        String os = System.getProperty("os.name");
        System.out.println("OS: " + os);

        m_kspass = "";

        // On first use the user keystore is created by copying the JRE's default cacerts file;
        // copy errors are only printed, and the load below then reports any missing file.
        m_ksFileName = System.getProperty("user.home") + "/trusted.certs";

        File file = new File(m_ksFileName);
        if (!file.exists()) {
            m_certFileName = System.getProperty("java.home") + "/lib/security/cacerts";
            copyFile(m_certFileName, m_ksFileName);

        }

        System.out.println("m_ksFileName:" + m_ksFileName);
        // The first load uses an empty password. A wrong-password IOException, recognised by its
        // exact message text, triggers a retry with the default password constant, and on Mac OS X
        // a second default constant is tried after that. Any other IOException is rethrown.
        try {
            FileInputStream in = new FileInputStream(new File(m_ksFileName));
            m_ks.load(in, m_kspass.toCharArray());
        } catch (IOException e) {
            if (e.getMessage().equals("Keystore was tampered with, or password was incorrect")) {

                boolean isMacOs = System.getProperty("os.name").toLowerCase().startsWith("mac os x");

                try {

                    m_kspass = CERT_DEFAULT_KEYSTORE_PASSWORD;
                    FileInputStream in = new FileInputStream(new File(m_ksFileName));
                    m_ks.load(in, m_kspass.toCharArray());
                } catch (IOException exce) {

                    if (isMacOs == false) {

                        throw exce;
                    }

                    if (e.getMessage().equals("Keystore was tampered with, or password was incorrect")) {
                        m_kspass = MAC_CERT_DEFAULT_KEYSTORE_PASSWORD;
                        FileInputStream in = new FileInputStream(new File(m_ksFileName));
                        m_ks.load(in, m_kspass.toCharArray());
                    }

                }

            } else {
                throw e;
            }
        }

        // Needs the SunJSSE provider; getInstance throws if the provider is absent.
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("SunX509", "SunJSSE");

        tmf.init(m_ks);

        TrustManager tms[] = tmf.getTrustManagers();

        /*
         * Iterate over the returned trustmanagers, and hold on to the first X509TrustManager
         */
        for (int i = 0; i < tms.length; i++) {
            if (tms[i] instanceof X509TrustManager) {
                sunJSSEX509TrustManager = (X509TrustManager) tms[i];
                return;
            }
        }

        /*
         * No X509TrustManager was found, so the constructor fails.
         */
        throw new Exception("Unable to Initialize MyX509TrustManager");
    }

    public void checkClientTrusted(java.security.cert.X509Certificate[] chain, String authType)
            throws CertificateException {

        try {
            sunJSSEX509TrustManager.checkClientTrusted(chain, authType);
        } catch (CertificateException excep) {
            throw excep;
        }
    }

    public void checkServerTrusted(java.security.cert.X509Certificate[] chain, String authType)
            throws CertificateException {

        // Recorded before the early return, so the listener stores whichever chain was seen last,
        // on any connection.
        x509Certificate = chain;

        if (!isPrimaryConnection) {
            System.out.println("Primary connection already checked");
            return;
        }

        try {
            sunJSSEX509TrustManager.checkServerTrusted(chain, authType);

        } catch (CertificateException excep) {

            String reason = excep.getMessage();

            String strIssuer = chain[0].getIssuerX500Principal().getName();
            String strSubject = chain[0].getSubjectDN().getName();

            HashMap<String, Object> info = new HashMap<String, Object>();

            info.put("CERT_HOST", this.m_host);
            info.put("CERT_REASON", reason);
            // Each field is found by searching for its key and reading up to the next comma; e.g.
            // for "CN=host, O=Org, C=US" the CN entry is "host" and O is "Org". A field that ends
            // the DN has no trailing comma, so it is not added.
            String strDn = chain[0].getSubjectDN().toString();
            int indexCN = strDn.indexOf("CN=");

            int endIndexCN = strDn.indexOf(',', indexCN);

            if (endIndexCN > -1) {

                info.put("CN", strDn.substring(indexCN + 3, endIndexCN));
            }

            int indexO = strDn.indexOf("O=");
            int endIndexO = strDn.indexOf(',', indexO);

            if (endIndexO > -1) {

                info.put("O", strDn.substring(indexO + 2, endIndexO));
            }

            int indexOU = strDn.indexOf("OU=");
            int endIndexOU = strDn.indexOf(',', indexOU);

            if (endIndexOU > -1) {

                info.put("OU", strDn.substring(indexOU + 3, endIndexOU));
            }

            int indexL = strDn.indexOf("L=");
            int endIndexL = strDn.indexOf(',', indexL);
            if (endIndexL > -1) {

                info.put("L", strDn.substring(indexL + 2, endIndexL));
            }

            int indexE = strDn.indexOf("EMAILADDRESS");
            int endIndexE = strDn.indexOf(',', indexE);
            if (endIndexE > -1) {

                // The offset skips the twelve letters of the key plus its equals sign.
                info.put("EMAILADDRESS", strDn.substring(indexE + 13, endIndexE));
            }

            if (this.m_kvmSession != null)
                this.m_kvmSession.setProperty("VALIDATE_CERTIFICATE", info);

        }

    }

    public java.security.cert.X509Certificate[] getAcceptedIssuers() {
        return sunJSSEX509TrustManager.getAcceptedIssuers();
    }

    /**
     * Copies in 1 KB chunks and overwrites the destination; any exception is printed and not
     * thrown.
     */
    private void copyFile(String srFile, String dtFile) {
        try {
            File f1 = new File(srFile);
            File f2 = new File(dtFile);
            InputStream in = new FileInputStream(f1);

            // For Overwrite the file.
            OutputStream out = new FileOutputStream(f2);

            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only on the user-response property; a failure while storing is printed, and the
     * keystore file keeps whatever was written.
     */
    class MyKVMListener extends KvmSessionListenerAdapter {
        public void propertyChange(PropertyChangeEvent evt) {
            String key = evt.getPropertyName();

            if (key.equalsIgnoreCase("CERT_USER_RESPONSE")) {
                int response = ((Integer) m_kvmSession.getProperty(key)).intValue();
                // 3: the user accepted the certificate and wants it saved to the key store
                if (response == 3) {
                    try {

                        for (int i = 0; i < x509Certificate.length; i++) {
                            try {
                                // Aliases are the chain positions as strings, so a later save
                                // replaces the entries under the aliases "0", "1" and so on.
                                m_ks.setCertificateEntry(i + "", x509Certificate[i]);
                            } catch (KeyStoreException e) {

                                e.printStackTrace();
                                throw e;
                            }
                        }

                        // Written back with the password that loaded it, so a later
                        // loadCertificate can open the file again.
                        FileOutputStream out = new FileOutputStream(m_ksFileName);

                        m_ks.store(out, m_kspass.toCharArray());

                        out.close();

                    } catch (Exception exc) {
                        System.out.println("Key Store file write exception");
                        exc.getMessage();
                    }
                }
            }
        }
    }

}
