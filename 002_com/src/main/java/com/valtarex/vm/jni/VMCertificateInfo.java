/*
 * Carries the details of a server certificate, filled in by the native certificate query and then
 * handed on under the VM_CERTIFICATE property. Every field starts null, and the hash starts at 0,
 * until a setter is called.
 */
package com.valtarex.vm.jni;

public class VMCertificateInfo {

	private String m_errorCode;
	private String m_reason;
	private String m_commmonName;
	private String m_organization;
	private String m_organizationUnit;
	private String m_locality;
	private String m_emailAddress;
	private String m_version;
	private String m_serial; 
	private String m_issuer;
	private String m_subject;
	private String m_validity;
	private String m_signature;
	private String m_sigAlgo;
	private String m_thumbSHA;
	private String m_thumbMD5;
	private String m_publicKey;
	/**
	 * Held as a long, but setHash only accepts an int, so values set through it stay in int range.
	 */
	private long m_hash;

	public void setReason(String reason) {
		m_reason = reason;
	}

	public String getReason() {
		return m_reason;
	}

	/**
	 * The reason code is stored in m_errorCode and read back through getReasonCode, not through a
	 * field named after the reason.
	 */
	public void setReasonCode(String errorCode) {
		m_errorCode = errorCode;
	}

	public String getReasonCode() {
		return m_errorCode;
	}

	public String getCommmonName() {
		return m_commmonName;
	}

	public void setCommonName(String commonName) {
		m_commmonName = commonName;
	}

	public String getEmailAddress() {
		return m_emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		m_emailAddress = emailAddress;
	}

	public String getLocality() {
		return m_locality;
	}

	public void setLocality(String locality) {
		m_locality = locality;
	}

	public String getOrganization() {
		return m_organization;
	}

	public void setOrganization(String organization) {
		m_organization = organization;
	}

	public String getOrganizationUnit() {
		return m_organizationUnit;
	}

	public void setOrganizationUnit(String organizationUnit) {
		m_organizationUnit = organizationUnit;
	}

	public String getVersion() {
		return m_version;
	}

	public void setVersion(String version) {
		m_version = version;
	}

	public String getSerial() {
		return m_serial;
	}

	public void setSerial(String serial) {
		m_serial = serial;
	}

	public String getIssuer() {
		return m_issuer;
	}

	public void setIssuer(String issuer) {
		m_issuer = issuer;
	}

	public String getSubject() {
		return m_subject;
	}

	public void setSubject(String subject) {
		m_subject = subject;
	}

	public String getValidity() {
		return m_validity;
	}

	public void setValidity(String validity) {
		m_validity = validity;
	}

	public String getSignature() {
		return m_signature;
	}

	public void setSignature(String signature) {
		m_signature = signature;
	}

	public String getSigAlgo() {
		return m_sigAlgo;
	}

	public void setSigAlgo(String sigAlgo) {
		m_sigAlgo = sigAlgo;
	}

	public String getThumbSHA() {
		return m_thumbSHA;
	}

	public void setThumbSHA(String thumbSHA) {
		m_thumbSHA = thumbSHA;
	}

	public String getThumbMD5() {
		return m_thumbMD5;
	}

	public void setThumbMD5(String thumbMD5) {
		m_thumbMD5 = thumbMD5;
	}

	public String getpublicKey() {
		return m_publicKey;
	}

	public void setPublicKey(String publicKey) {
		m_publicKey = publicKey;
	}
	
	public long getHash() {
		return m_hash;
	}
	
	/**
	 * The int is sign-extended to long, so -1 is stored as -1L, not as 4294967295.
	 */
	public void setHash(int hash) {
		m_hash = hash;
	}

}
