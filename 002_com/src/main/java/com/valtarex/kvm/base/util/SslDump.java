/*
 * Holds one protected static array of cipher suite names to enable on a connection. The class has
 * no methods, so code in the same package or in subclasses reads the array directly.
 */
package com.valtarex.kvm.base.util;

public class SslDump {
	// cipher suites to enable on the connection
	protected static String [] m_enabledCipherSuites =       {
		"SSL_DH_anon_WITH_3DES_EDE_CBC_SHA",
		"SSL_DH_anon_WITH_RC4_128_MD5",
		"SSL_DH_anon_EXPORT_WITH_DES40_CBC_SHA",
		"SSL_DH_anon_EXPORT_WITH_RC4_40_MD5",
		"SSL_DHE_DSS_WITH_DES_CBC_SHA",
		"SSL_DHE_DSS_WITH_3DES_EDE_CBC_SHA",
		"SSL_DHE_DSS_EXPORT_WITH_DES40_CBC_SHA",
		"SSL_RSA_WITH_RC4_128_MD5",
		"SSL_RSA_WITH_RC4_128_SHA",
		"SSL_RSA_WITH_DES_CBC_SHA",
		"SSL_RSA_WITH_3DES_EDE_CBC_SHA",
		"SSL_RSA_WITH_NULL_MD5",
		"SSL_RSA_WITH_NULL_SHA",
		"SSL_RSA_EXPORT_WITH_RC4_40_MD5",
	};
	
}
