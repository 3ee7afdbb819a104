/*
 * Supplies one fixed private key and certificate chain to JSSE as an X509KeyManager. Whatever key
 * type, issuers or socket are asked about, all four alias methods report the same alias, and the
 * key and chain getters ignore the alias they receive. SslConnector.createContext builds one for
 * each SSLContext from the caller's key and client chain.
 */
package com.valtarex.ssl;

import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509KeyManager;

class StaticKeyManager implements X509KeyManager
{
    private X509Certificate certificateChain[];
    private PrivateKey privateKey;
    
    private static final String alias;
    
    /**
     * XORs each character in place with one of five values picked by its position modulo 5, then
     * interns the result.
     */
    private static String decodeString(char[] c) {
        int i=0;
        int j=0;
        do {
            switch(i%5) {
                case 0:j=c[i]^25; break;
                case 1:j=c[i]^32; break;
                case 2:
                    j=c[i]^117; break;
                case 3:
                    j=c[i]^59; break;
                default:
                    j=c[i]^24; break;
            }
            c[i] = (char)(j);
            i++;
        }while (i < c.length);
        return new String(c).intern();
    }
    
    static {
        alias = decodeString("".toCharArray());
    }
    
    /**
     * Keeps both arguments as given; either may be null.
     */
    StaticKeyManager(PrivateKey privateKey, X509Certificate certificateChain[])
    {
        this.certificateChain = certificateChain;
        this.privateKey = privateKey;
    
    }

    public X509Certificate[] getCertificateChain(String s1)
    {
        // A null chain is reported as an empty array, so this method never returns null.
        if (certificateChain == null) {
            return new X509Certificate[0];
        }
        return certificateChain;
    }

    /**
     * Ignores the alias, so every alias string gets the same key.
     */
    public PrivateKey getPrivateKey(String s)
    {
        return privateKey;
    }

    public String chooseClientAlias(String[] as, Principal aprincipal[], Socket socket)
    {
        return alias;
    }

    public String chooseServerAlias(String s1, Principal aprincipal[], Socket socket1)
    {
        return alias;
    }

    public String[] getClientAliases(String s, Principal aprincipal[])
    {
        return new String[] {
            alias
        };
    }

    public String[] getServerAliases(String s, Principal aprincipal[])
    {
        return new String[] {
            alias
        };
    }

}
