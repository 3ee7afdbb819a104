/*
 * Carries session settings as package-private fields with preset defaults, so code in the same
 * package can set and read just the values it needs. The strings start empty, the numbers start at
 * zero, and the two path and ID arrays start null.
 */
package com.valtarex.vm;

/*
 * This class is to simplify the passing of session parameters during initialization.
 */

public class SessionParameters
{
	String m_szUsername = "";
	String m_szPassword = "";
    String m_szTitle = "";
    String m_szHelpURL = "";
    String m_ip = "";
    DSPath[] m_adsPaths;
    String m_szApplicationName = "";
    String m_szIFaceViewer = "";
    String []m_aszTDID;
    String []m_aszTDNames = {"SERVER NAME GOES HERE"};

    boolean m_bUseCert=false;
    boolean m_bStartedFromCommandLine=true;
    boolean m_bDrivesReadOnly=false;
    boolean m_bLockedToKvm = false;
    boolean m_bEncryptVmNonCert = true;
    int m_nClientRandom=0;
    int m_nApplianceRandom=0;
    String m_szLocale="";
    String m_szEncryption="";
    String m_szID = "";
    String m_szRemoveImageButton = "";
}
