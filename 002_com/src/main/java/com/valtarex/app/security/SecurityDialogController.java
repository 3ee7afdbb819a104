/*
 * Turns certificate events into user prompts and routes the answers. A listener on PropertyManager
 * shows SecurityWarnDlg for VALIDATE_CERTIFICATE, raised by OpenSSLTrustManager, and for
 * VM_CERTIFICATE. A VM certificate whose hash matches the KVM primary hash, or the hash the VM
 * native library already holds, is accepted without asking. sendResponse fires CERT_USER_RESPONSE
 * back to the trust manager's listener, while processVMCertResp turns an answer into a response
 * code and hash for the VM native library.
 */
package com.valtarex.app.security;

import com.valtarex.api.viewer.RPAPIClientViewer;
import com.valtarex.app.ViewerMainController;
import com.valtarex.app.users.UserListTableModel;
import com.valtarex.util.Constants;
import com.valtarex.util.PropertyManager;
import com.valtarex.util.log.Trace;
import com.valtarex.vm.jni.VMCertificateInfo;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;

public class SecurityDialogController 
{
	protected UserListTableModel userTableModel;
	private static final String TRACE_CONTEXT = "SecurityDialogController";
	protected Object monitor = new Object();
	/**
	 * Created with the controller and registered in the constructor, so events can arrive as soon
	 * as construction finishes.
	 */
	private MyKVMSessionListener sessionListener = new MyKVMSessionListener();
	protected ViewerMainController m_parentController = null;
	SecurityWarnDlg securityDialog;
	RPAPIClientViewer avctViewer = null;
	private boolean bValidateVMCertificate = false; 
	X509CertificateJNI jniX509;
	
	public SecurityDialogController(ViewerMainController controller )
	{
		m_parentController = controller;
		jniX509 = new X509CertificateJNI();
		PropertyManager.addListener(sessionListener);
		avctViewer = m_parentController.getClientViewer();
	}
	
	public ViewerMainController getMainController()
	{
		return m_parentController;
	}
	
	/**
	 * Each call builds a new dialog and replaces the reference, so closeDialog hides only the
	 * latest one.
	 */
	public void showSecurityWarnDlg(boolean bChg, HashMap hash )
	{
		securityDialog = new SecurityWarnDlg(this, bChg, hash);
		securityDialog.setVisible(true);
	}
	
	public void closeDialog()
	{
		if(securityDialog != null)
			securityDialog.setVisible(false);
	}
	
	/**
	 * OpenSSLTrustManager's listener acts on this only while it has a prompt pending.
	 */
	public void sendResponse(int userResponse)
	{
		PropertyManager.setPropertyAndFire("CERT_USER_RESPONSE", userResponse);
	}
	
	
	/**
	 * Maps answers to native responses: 0 sends 500 and aborts; 3 sends 1 and 2 sends 0, both
	 * storing the hash; 4 shows details without sending a response; anything else sends 2 and
	 * aborts.
	 */
	public void processVMCertResp(int userResponse, long vmHash)
	{
		// A missing status property defaults to not running, so nothing is sent unless the status
		// says the VM is up.
		int status = PropertyManager.getIntProperty("AVMP_STATUS", Constants.AVMP_NOT_RUNNING);
		if (status == Constants.AVMP_IS_SHUTTING_DOWN.intValue() || status == Constants.AVMP_NOT_RUNNING.intValue())
		{
			//Application has already down or disconnected
			Trace.logInfo(TRACE_CONTEXT, "VM is already shutdown or disconnected");
			return;
		
		}

		
		if(userResponse == 0)
		{
			System.out.println("setting cert resp from sec dlg controller 5");
			Trace.logInfo(TRACE_CONTEXT, "VM certificate timedout");
			// certificate timed out
			m_parentController.getVMNativeLibrary().setCertificateResponse(500);
			m_parentController.userAbortedAppLaunch();
		}
		else if ( userResponse == 3)
		{
			//'Accept Permanently'
			System.out.println("setting cert resp from sec dlg controller 6");
			m_parentController.getVMNativeLibrary().setCertificateResponse(1); 
			// Storing the hash lets the listener's second check accept a later VM certificate with
			// this hash without prompting.
			m_parentController.getVMNativeLibrary().setVMCertHash(vmHash);
		}
		else if(userResponse == 2)
		{
			//'Accept Once'
			System.out.println("setting cert resp from sec dlg controller 7");
			m_parentController.getVMNativeLibrary().setCertificateResponse(0); 
			m_parentController.getVMNativeLibrary().setVMCertHash(vmHash);
		}
		
		else if (userResponse == 4)
		{
			Trace.logInfo(TRACE_CONTEXT,
								"CertificateResponseListener::Display Certificate Detail Dialog");
			try
			{
									
					X509CertObj certDetailsObj = new X509CertObj();
					// Details come from this controller's own jniX509, and the dialog is parented
					// to the warning dialog so it opens over it.
					jniX509.extractX509Certificate(certDetailsObj);
					CertDetailDialog certDetailDialog = new CertDetailDialog(securityDialog,certDetailsObj,null,false);
					certDetailDialog.setVisible(true);
				
			}
			catch(Exception e)
			{
				Trace.logError(TRACE_CONTEXT, "Unable to display cert details..."+e.toString());
	        }		
		}
		else
		{
			//'Do not accept'
			System.out.println("setting cert resp from sec dlg controller 8");
			m_parentController.getVMNativeLibrary().setCertificateResponse(2); 
			m_parentController.userAbortedAppLaunch();
		}
	}
	
	
	class MyKVMSessionListener implements PropertyChangeListener
	{
		public void propertyChange(PropertyChangeEvent evt)
		{
			String propName = evt.getPropertyName();
			if (propName.equalsIgnoreCase("VALIDATE_CERTIFICATE"))
			{
				HashMap certFailedHash = (HashMap)evt.getNewValue();
				bValidateVMCertificate = false;
				showSecurityWarnDlg(false, certFailedHash);
			}
			else if(propName.equalsIgnoreCase("VM_CERTIFICATE"))
			{
				bValidateVMCertificate = true;
				Trace.logInfo(TRACE_CONTEXT, "propertyChange: VM certificate");
				 VMCertificateInfo vmCertInfo = (VMCertificateInfo)evt.getNewValue();
				long oldHash = vmCertInfo.getHash();
				
				// A zero hash is never treated as a match, so an unset value on either side still
				// leads to a prompt.
				if(oldHash != 0 && oldHash == OpenSSLTrustManager.getKVMHash()) 
				{
					//Same certificate as the KVM connection: accept without asking
					System.out.println("setting cert resp from sec dlg controller 1");
					m_parentController.getVMNativeLibrary().setCertificateResponse(0);
					return;
				}
				else if(oldHash != 0 && 
						oldHash == m_parentController.getVMNativeLibrary().getVMCertHash())
				{
					System.out.println("setting cert resp from sec dlg controller 3");
					//Certificate was already accepted: accept without asking
					m_parentController.getVMNativeLibrary().setCertificateResponse(0); 
					return;
				}
				else
				{
					// Mirrors the keys from OpenSSLTrustManager.displayCertificate and adds the
					// DETAIL entries; the hash goes under the Long key 5 rather than a string key.
					HashMap<Object,Object> dispData = new HashMap<Object,Object>();
					dispData.put("CERT_REASON", vmCertInfo.getReason());
					dispData.put("CERT_REASON_CODE", vmCertInfo.getReasonCode());
					dispData.put("CN", vmCertInfo.getCommmonName());
					dispData.put("O", vmCertInfo.getOrganization());
					dispData.put("OU", vmCertInfo.getOrganizationUnit());
					dispData.put("L", vmCertInfo.getLocality());
					dispData.put("EMAILADDRESS", vmCertInfo.getEmailAddress());
					dispData.put("DETAILVERSION", vmCertInfo.getVersion());
					dispData.put("DETAILSERIAL", vmCertInfo.getSerial());
					dispData.put("DETAILISSUER", vmCertInfo.getIssuer());
					dispData.put("DETAILSUBJECT", vmCertInfo.getSubject());
					dispData.put("DETAILVALIDITY", vmCertInfo.getValidity());
					dispData.put("DETAILSIGNATURE", vmCertInfo.getSignature());
					dispData.put("DETAILSIGALGORITHM", vmCertInfo.getSigAlgo());
					dispData.put("DETAILTHUMBSHA", vmCertInfo.getThumbSHA());
					dispData.put("DETAILTHUMBMD5", vmCertInfo.getThumbSHA());
					dispData.put( Long.valueOf(5), vmCertInfo.getHash());
					String host = PropertyManager.getStringProperty("HOST");
					dispData.put("CERT_HOST", host);
					// Passes true here and false for VALIDATE_CERTIFICATE; bValidateVMCertificate
					// records the same split.
					showSecurityWarnDlg(true, dispData);
				}
			}
		}
	}
}
