/*
 * Validates the server's certificate chain on TLS connections by handing it to the native
 * X509CertificateJNI wrapper. For each call, the DER encodings of the chain are joined into one
 * buffer with a matching size array. The hash the native side extracts is kept in static state
 * shared by all instances. A primary connection records that hash and, on a non-zero verify code,
 * fires VALIDATE_CERTIFICATE so a prompt can be shown; the answer comes back as CERT_USER_RESPONSE
 * to the inner listener. A secondary connection is instead compared by hash against the recorded
 * primary, and a mismatch shuts the viewer down.
 */
package com.valtarex.app.security;

import com.valtarex.app.ViewerMainController;
import com.valtarex.app.properties.AppProperties;
import com.valtarex.util.AppResourceManager;
import com.valtarex.util.PropertyManager;
import com.valtarex.util.log.Trace;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;

import javax.net.ssl.X509TrustManager;
import javax.swing.JOptionPane;

public class OpenSSLTrustManager implements X509TrustManager
{
	private static final String TRACE_CONTEXT = "OpenSSLTrustManager";
	/**
	 * Starts true, so the secondary path runs only after setConnectionType(false, ...) has been
	 * called before the handshake.
	 */
	boolean isPrimaryConnection = true;
	/**
	 * Last chain passed to checkServerTrusted; the listener reads its final element when the user
	 * answers, so a validation must run before any CERT_USER_RESPONSE is handled.
	 */
	X509Certificate [] x509Certificates;
	String m_host;
	/**
	 * Static, so it is shared by every instance; together with primaryHash it decides whether a
	 * secondary connection can be compared at all.
	 */
	private static X509Certificate serverLastCert = null;	
	 X509CertificateJNI jniX509 ;
	 ViewerMainController mainController;
	private X509CertObj certDetailsObj;
	/**
	 * Hash of the most recent primary validation, with zero meaning none yet;
	 * SecurityDialogController reads it through getKVMHash to compare VM certificates.
	 */
	private static long primaryHash = 0;
	/**
	 * Limits the native-library failure prompt to one per instance, however many handshakes fail
	 * to link.
	 */
	private boolean bCertLibLoadFailed = false;
	/**
	 * Set just before the prompt event fires; the listener ignores CERT_USER_RESPONSE while it is
	 * false.
	 */
	private boolean bAwaitingResponse = false;
	
	public OpenSSLTrustManager(String host,ViewerMainController mainControllerInstance)
	{
		m_host = host;
		mainController = mainControllerInstance;
		jniX509 = new X509CertificateJNI();
		// The listener goes on the global PropertyManager, so every instance hears every
		// CERT_USER_RESPONSE and relies on bAwaitingResponse to filter.
		PropertyManager.addListener(new CertificateResponseListener());
	}
	
	
	public static long getKVMHash()
	{
		return primaryHash;
	}

		
	
	public void checkClientTrusted(java.security.cert.X509Certificate[] chain, String authType) throws CertificateException 
	{
		Trace.logInfo(TRACE_CONTEXT,"checkClientTrusted::");
	}

	
	public void checkServerTrusted(java.security.cert.X509Certificate[] chain, String authType) throws CertificateException
	{
		Trace.logInfo(TRACE_CONTEXT,"checkServerTrusted::");
		if(chain == null)
			return;
		int chainLen = 0;
		if(chain != null)
			chainLen = chain.length;
		Trace.logInfo(TRACE_CONTEXT,"chainlen::"+chainLen+"String = "+authType);
		
		if(!isPrimaryConnection)
		{
			int totalLen = 0;
			Trace.logInfo(TRACE_CONTEXT,"Validating Secondary Connection Certificate");
			// Comparison needs both a recorded hash and a recorded primary certificate; otherwise
			// this connection is handled as a primary one.
			if (primaryHash != 0 && serverLastCert != null)
			{
				
				// The array has one slot more than the chain, and that last slot stays 0. Example:
				// certificates of 900 and 1200 bytes give {900,1200,0} and a 2100-byte buffer
				// whose second certificate starts at offset 900.
				int[] certSize = new int[chainLen+1];
				byte[] curCert = null;
				for(int i=0; i<chainLen; i++)
				{
					int certLen = chain[i].getEncoded().length;
					totalLen += certLen;
					certSize[i] = certLen;
					Trace.logInfo(TRACE_CONTEXT, "Cert chain cert size:"+certLen);
					if(curCert == null)
					{
						curCert = chain[i].getEncoded();
					}
					else
					{
						// Each later certificate reallocates the buffer and copies everything
						// gathered so far before appending the new bytes.
						byte[] prevCert = new byte[curCert.length];
						System.arraycopy(curCert, 0, prevCert, 0, prevCert.length);
						curCert = new byte[curCert.length+certLen];
						byte[] nextCert = chain[i].getEncoded();
						System.arraycopy(prevCert,0, curCert, 0, prevCert.length);
						System.arraycopy(nextCert, 0, curCert, prevCert.length, nextCert.length);
					}
					
				}
				String certPath =AppProperties.getPersistentData("USER_CERT_STORE_PATH","");
				Trace.logInfo(TRACE_CONTEXT, "Cert chain Total length::"+totalLen+" CERT Path::"+certPath);
				
				int rc = jniX509.validateX509Certificate(curCert, certSize, certPath);
				
				Trace.logInfo(TRACE_CONTEXT, "openSSL return code::"+rc);
				String rdsetStr =jniX509.getX509VerifyErrorString(); 
				Trace.logInfo(TRACE_CONTEXT,"openSSL return string::"+rdsetStr);
				X509CertObj certObj = new X509CertObj();
				// extractX509Certificate takes no certificate argument and is called only after
				// validateX509Certificate, so it reads what that call left in jniX509.
				jniX509.extractX509Certificate(certObj);
				
				// On a match, the server certificate's DER bytes are stored and the method returns
				// early, leaving primaryHash and the prompt untouched.
				if(certObj.getHash() == primaryHash)
				{
					PropertyManager.setSilentProperty("CERT_BINDAY_DATA", chain[chainLen-1].getEncoded());
					Trace.logInfo(TRACE_CONTEXT,"Primary and Secondary Connection Certificates are same::");
					return;
				}
				else
				{
					Trace.logInfo(TRACE_CONTEXT,"Primary and Secondary Connection Certificates hash codes are not same::");
					boolean bReject = true;
				
					if(bReject)
					{
						// The dialog has no parent frame; after shutdown the method returns
						// normally rather than throwing.
						JOptionPane.showMessageDialog(null,AppResourceManager.get("CERT_MISMATH_DETAIL_ERROR"), AppResourceManager.get("CERTIFICATE_MISMATCH"), JOptionPane.ERROR_MESSAGE);
						mainController.shutdown(false);
						return;
						
					}

				}
			}
			else
			{
				Trace.logInfo(TRACE_CONTEXT,"Validating Primary Connection Certificate");
				// Records the server certificate, then falls through to the full primary
				// validation below.
				serverLastCert = chain[chainLen-1];
			}
		}
		else
		{
			Trace.logInfo(TRACE_CONTEXT,"Validating Primary Connection Certificate");
			serverLastCert = chain[chainLen-1];
		}
		
		x509Certificates =chain;
		int totalLen = 0;
		//let us pick the last certificate to check
		X509Certificate certToCheck = x509Certificates[chainLen-1];
		
		try
		{
		
			Trace.logInfo(TRACE_CONTEXT,"Sending cert data to openSSL");
			// Encoding the server certificate here makes an encoding failure throw before any
			// native work starts.
			certToCheck.getEncoded();
			int[] certSize = new int[chainLen+1];
			byte [] curCert = null;
			
			Trace.logInfo(TRACE_CONTEXT, "Cert chain Total size:"+chainLen);
			for(int i = 0; i< chainLen; i++)
			{
				int certLen = chain[i].getEncoded().length;
				totalLen +=certLen;
				certSize[i] = certLen;
				Trace.logInfo(TRACE_CONTEXT, "Cert chain cert size:"+certLen);
			
				if(curCert == null)
				{
					curCert = chain[i].getEncoded();
				}
				else
				{
					byte [] prevCert = new byte[curCert.length];
					System.arraycopy(curCert, 0, prevCert, 0, prevCert.length);
					curCert = new byte[curCert.length+certLen];
					
					byte[] nextCert = chain[i].getEncoded();
					System.arraycopy(prevCert,0, curCert,0, prevCert.length);
					System.arraycopy(nextCert, 0, curCert, prevCert.length, nextCert.length);
				}
				
				
			}

			String certPath = AppProperties.getPersistentData("USER_CERT_STORE_PATH","");
			Trace.logInfo(TRACE_CONTEXT, "Cert chain Total length::"+totalLen+" CERT Path::"+certPath);
			int rc = jniX509.validateX509Certificate(curCert, certSize, certPath);
			
			Trace.logInfo(TRACE_CONTEXT, "openSSL return code::"+rc);
			String rdsetStr =jniX509.getX509VerifyErrorString(); 
			Trace.logInfo(TRACE_CONTEXT,"openSSL return string::"+rdsetStr);
			certDetailsObj = new X509CertObj();
			jniX509.extractX509Certificate(certDetailsObj);
			// Overwrites the shared hash, so the latest primary validation becomes the reference
			// for later secondary and VM checks.
			primaryHash = certDetailsObj.getHash();
			// Published with setSilentProperty, unlike the prompt event, which uses
			// setPropertyAndFire.
			PropertyManager.setSilentProperty("CERT_DETAILS_OBJ", certDetailsObj);
			// Zero means the native check passed; any other code raises the prompt, and the
			// handshake still returns without throwing.
			if(rc != 0)
				displayCertificate(x509Certificates, rc);
			
		}
		catch(java.lang.UnsatisfiedLinkError ule)
		{
			//If have any problem with the Native code, show certificate dialog by default
			ule.printStackTrace();
			Trace.logInfo(TRACE_CONTEXT, "Failed to load or Link with the Native Library. Certificate can't be verified\n"+ule.toString());
			if(!bCertLibLoadFailed)
			{
				// The code 100 is what getCertificateFailedReason maps to the native-library
				// message.
				displayCertificate(x509Certificates, 100);
				bCertLibLoadFailed = true;
			}
		}
		
	}

	
	public X509Certificate[] getAcceptedIssuers() 
	{
		Trace.logInfo(TRACE_CONTEXT,"getAcceptedIssuers::");	
		return null;
	}
	
	/**
	 * Only the primary flag is kept; it must be set before the handshake for checkServerTrusted to
	 * choose its path.
	 */
	public void setConnectionType(boolean bPrimary, int port)
	{
		Trace.logInfo(TRACE_CONTEXT,"setConnectionType::isPrimary:"+bPrimary);
		isPrimaryConnection = bPrimary;
	}
	
	/**
	 * Builds the map that SecurityDialogController turns into a warning dialog: host, reason text,
	 * numeric code, subject fields and the native error string.
	 */
	private void displayCertificate(X509Certificate[] chain, int reasonCode)
	{
		int chainLen = chain.length;
		X509Certificate x509 = null;
		//server's certificate
		x509 =chain[chainLen-1];
		
		String reasonStr = "";
		reasonStr = getCertificateFailedReason(reasonCode);
		
		HashMap<Object,String> infoHash = new HashMap<Object,String>();
		infoHash.put("CERT_HOST", m_host);
		infoHash.put("CERT_REASON",reasonStr);
		infoHash.put("CERT_REASON_CODE", String.valueOf(reasonCode) );
		
		//split the fields of the subject DN.
		//CN
		String str = x509.getSubjectDN().toString();
		
		addToHash(str,"CN=","CN",infoHash);
		
		//O
		addToHash(str,"O=","O",infoHash);
		
		//OU
		addToHash(str,"OU=","OU",infoHash);
		
		//L
		addToHash(str,"L=","L",infoHash);
		
		addToHash(str,"EMAILADDRESS=","EMAILADDRESS",infoHash);
		
		infoHash.put("CERTIFICATE_REASON_DETAILS", jniX509.getX509VerifyErrorString());
		// Set before firing because a listener may answer while setPropertyAndFire is still
		// running.
		bAwaitingResponse = true;
		PropertyManager.setPropertyAndFire("VALIDATE_CERTIFICATE", infoHash);
	}

	/**
	 * Takes the text between tagName and the next comma. Example: "CN=srv, O=Acme, L=Town" with
	 * "O=" stores "Acme". A field with no comma after it, such as the last one in the DN, stores
	 * CERT_FORMAT_ERROR instead.
	 */
	private String addToHash(String str, String tagName, String key, HashMap<Object,String> hash)
	{
		String tag = null;
		final String CERT_FORMAT_ERROR = "";
		
		int startIndex = str.indexOf(tagName);
		int endIndex =  str.indexOf(',', startIndex);
		if(startIndex >-1 && endIndex >-1)
		{
			tag = str.substring(startIndex+(tagName.length()),endIndex);
			hash.put(key,tag);
		}
		else
		{
			tag = CERT_FORMAT_ERROR;
			hash.put(key,tag);
		}
		
		return tag;
	}
	
	/**
	 * Codes other than 100 come from the native validation; anything not listed falls to the
	 * generic CERT_INVALID text.
	 */
	private String getCertificateFailedReason(int reasonCode)
	{
		String reasonStr = "";
		switch(reasonCode)
		{
			case 10:
				reasonStr = AppResourceManager.get("CERT_EXPIRED");
				break;
			
			case 18:
			case 19:
			case 20:
				reasonStr = AppResourceManager.get("CERT_NO_TRUST_FOUND");
				break;
			
			case 100:
				reasonStr = AppResourceManager.get("CERT_NATIVE_LIB_LOAD_FAILED");
				break;
				
				
			default:
					reasonStr = AppResourceManager.get("CERT_INVALID");
				
		}
		return reasonStr;
	}
	

	
	private static String getSHAFingerPrint(X509Certificate x509) throws NoSuchAlgorithmException, CertificateEncodingException 
	{
		MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
		sha1.update(x509.getEncoded());
		return hexify(sha1.digest());
	}

	private static String getMD5FingerPrint(X509Certificate x509) throws NoSuchAlgorithmException, CertificateEncodingException 
	{
		MessageDigest sha1 = MessageDigest.getInstance("MD5");
		sha1.update(x509.getEncoded());
		return hexify(sha1.digest());
	}

	/**
	 * Emits two lowercase hex characters per byte, high nibble first. Masking before the shift
	 * keeps negative bytes in range: -1 (0xFF) gives 15 and 15, so "ff".
	 */
	private static String hexify(byte bytes[])
	{
		char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7','8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
		StringBuffer buf = new StringBuffer(bytes.length * 2);
		for (int i = 0; i < bytes.length; i++) 
		{
			buf.append(hexDigits[(bytes[i] & 0xf0) >> 4]);
			buf.append(hexDigits[bytes[i] & 0x0f]);
		}
		return buf.toString();
	}

	
	/**
	 * Reacts to the user's answer to a prompt raised by displayCertificate; it acts on 3 (save), 2
	 * (log only) and 4 (details).
	 */
	class CertificateResponseListener implements PropertyChangeListener 
	{
		public void propertyChange(PropertyChangeEvent pce) 
		{
			
			String propName = pce.getPropertyName();
			
			if (propName.equalsIgnoreCase("CERT_USER_RESPONSE") && bAwaitingResponse) 
			{
				int userResponse = PropertyManager.getIntProperty(propName, 0);
				// Answer 4 leaves the prompt pending, so the user can still accept or save after
				// viewing details.
				if (userResponse != 4)
					bAwaitingResponse = false;
				int totalLen = x509Certificates.length;
				X509Certificate certToCheck = x509Certificates[totalLen-1];
				if (userResponse == 3) 
				{
					// The store path is read from PropertyManager here, while checkServerTrusted
					// reads it from persistent data; a successful save copies it into persistent
					// data.
					String certPath =PropertyManager.getStringProperty("USER_CERT_STORE_PATH");
					Trace.logInfo(TRACE_CONTEXT,"CertificateResponseListener::Save Certificate");
					int rc = 0;
					byte[] certData = null;
					try
					{
						certData = certToCheck.getEncoded();
						rc =  jniX509.saveX509Certificate(certData,certPath);
						Trace.logInfo(TRACE_CONTEXT, "Save Certificate Return code:"+rc);
					}
					catch(CertificateEncodingException ce)
					{
						Trace.logError(TRACE_CONTEXT, ce.getMessage());
					}

					
					
					if(rc != 0)
					{
						// Clearing the path stops a failed location from being reused for the next
						// save.
						PropertyManager.setSilentProperty("USER_CERT_STORE_PATH",null);
						//Put up a message box saying saving the cert failed.
						String valErrString = AppResourceManager.get("CERT_USER_PATH_FAILED");
						JOptionPane.showMessageDialog(mainController.getMainFrame(),
										  valErrString,
										  AppResourceManager.get("CERT_MSG_TITLE"),
										  JOptionPane.ERROR_MESSAGE);
					}
					else
					{
						AppProperties.savePersistentData("USER_CERT_STORE_PATH", certPath);
					}
				} 
				else if (userResponse == 2) 
				{
					Trace.logInfo(TRACE_CONTEXT,
													 "CertificateResponseListener::Accept Certificate for this session only");
					
				} 
				else if (userResponse == 4) 
				{
					Trace.logInfo(TRACE_CONTEXT,
													 "CertificateResponseListener::Display Certificate Detail Dialog");
					try
					{
						// Shows certDetailsObj from this instance's last validation, not a fresh
						// extraction.
						CertDetailDialog certDetailDialog = new CertDetailDialog(mainController.getMainFrame(),certDetailsObj,null,false);
						certDetailDialog.setVisible(true);
						
					}
					catch(Exception e)
					{
						Trace.logError(TRACE_CONTEXT,"Unable to display cert details..."+e.toString());
					}
				}
			}
		}
	}
}
