/*
 * Holds one certificate's fields as strings, plus an integer error code and a long hash. An
 * instance is what X509CertificateJNI.extractX509Certificate passes to its native method, and the
 * getters then read the results back. Apart from toString, the class has only plain getters and
 * setters, with no checks or conversion.
 */
package com.valtarex.app.security;

public class X509CertObj
{
	private static final String TRACE_CONTEXT = "X509CertObj";
	private int errorCode;
	private String certVersion;
	private String certSerNo;
	private String certSigAlg;
	private String certIssuer;
	private String certValidity;
	private String certSubject;
	private String certSignature;
	private String certSHAFingerPrint;
	private String certMD5FingerPrint;
	private String certPublicKey;
	/**
	 * Only setHash writes this field, so it can only receive values in the int range, widened to
	 * long.
	 */
	private long m_hash;
	
	public int getErrorCode()
	{
		return errorCode;
	}
	public void setErrorCode(int errorCode)
	{
		this.errorCode = errorCode;
	}
	public String getCertVersion()
	{
		return certVersion;
	}
	public void setCertVersion(String certVersion)
	{
		this.certVersion = certVersion;
	}
	public String getCertSerNo()
	{
		return certSerNo;
	}
	public void setCertSerNo(String certSerNo)
	{
		this.certSerNo = certSerNo;
	}
	public String getCertSigAlg()
	{
		return certSigAlg;
	}
	public void setCertSigAlg(String certSigAlg)
	{
		this.certSigAlg = certSigAlg;
	}
	public String getCertIssuer()
	{
		return certIssuer;
	}
	public void setCertIssuer(String certIssuer)
	{
		this.certIssuer = certIssuer;
	}
	public String getCertValidity()
	{
		return certValidity;
	}
	public void setCertValidity(String certValidity)
	{
		this.certValidity = certValidity;
	}
	public String getCertSubject()
	{
		return certSubject;
	}
	public void setCertSubject(String certSubject)
	{
		this.certSubject = certSubject;
	}
	public String getCertSignature()
	{
		return certSignature;
	}
	public void setCertSignature(String certSignature)
	{
		this.certSignature = certSignature;
	}
	public String getCertSHAFingerPrint()
	{
		return certSHAFingerPrint;
	}
	public void setCertSHAFingerPrint(String certSHAFingerPrint)
	{
		this.certSHAFingerPrint = certSHAFingerPrint;
	}
	public String getCertMD5FingerPrint()
	{
		return certMD5FingerPrint;
	}
	public void setCertMD5FingerPrint(String certMD5FingerPrint)
	{
		this.certMD5FingerPrint = certMD5FingerPrint;
	}
	
	public String getCertPublicKey()
	{
		return certPublicKey;
	}
	public void setCertPublicKey(String certPublicKey)
	{
		this.certPublicKey = certPublicKey;
	}
	

	public long getHash()
	{
		return m_hash;
	}
	/**
	 * The int argument is widened to long on assignment, so negative values keep their sign.
	 */
	public void setHash(int m_hash)
	{
		this.m_hash = m_hash;
	}
	/**
	 * Simple for debugging 
	 */
	public String toString()
	{
		// Builds one labelled field per line in a fixed order and leaves out the error code,
		// public key and hash; any unset field prints as null.
		String certContents = "certVersion:"+certVersion+"\n";
	        certContents = certContents+" certSerNo:"+certSerNo+"\n";
	        certContents = certContents+" certSigAlg:"+certSigAlg;
	        certContents = certContents+"\n certIssuer:"+certIssuer+"\n";
	        certContents = certContents+" certValidity:"+certValidity+"\n";
	        certContents = certContents+" certSubject:"+certSubject+"\n";
	        certContents = certContents+" certSignature:"+certSignature+"\n";
	        certContents = certContents+" certSHAFingerPrint:"+certSHAFingerPrint+"\n";
	        certContents = certContents+" certMD5FingerPrint:"+certMD5FingerPrint;
		return certContents;
	}
}
