/*
 * Wraps the native virtual media library in Java methods that log each call and pass on its
 * integer result code. Connections are opened by user login or by certificate. Drive lists and
 * server image lists are pulled from the library into Java objects and pushed to a single
 * registered PropertyChangeListener, with a tag string or code carried as the event's new value. A
 * background thread polls the library for messages and forwards them the same way. initLibrary
 * must succeed before any native method is used, and the listener should be set before initLibrary
 * so it receives the first drive list.
 */
package com.valtarex.vm.jni;

import com.valtarex.util.Constants;
import com.valtarex.util.PropertyManager;
import com.valtarex.util.log.Trace;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class RPVMNativeLibrary implements RPVMNativeLibraryInterface {

	public static final String TRACE_CONTEXT = "RPVMNativeLibrary";

	public RPVMNativeLibrary() {
	}

	/**
	 * Each native method binds to a symbol in VMAPI_DLL on first use; calling one before
	 * initLibrary has loaded the library raises UnsatisfiedLinkError.
	 */
	private native String GetVirtualMediaVersion();

	/**
	 * Fills the passed status object and returns a message code; the message thread treats 0 as
	 * "no message" and 250 as a progress tick.
	 */
	private native int GetMessage(VMSessionStatus vmsstatus);

	private native int LoginConnect(VMConnectionInfo connInfo, String hostAddr, String userId, String password);

	private native int CertificateConnect(VMConnectionInfo connInfo, String hostAddr, Object ip1, Object ip2, Object ip3,
			String port, String initAddr, String rpPck);

	private native int RequestConnectCancel();

	private native int RequestReconnectCancel();

	private native int Disconnect();

	private native int GetSessionStatus(VMSessionStatus vmsstatus);

	private native int GetCertificateInfo(VMCertificateInfo vmcerti);

	private native int SetCertificateResponse(int arg0);

	private native int SetPlainConnectionResponse(int arg0);

	private native int SendPreemptRequest();

	private native int SendPreemptResponse(int arg0);

	private native int GetDriveList(VMDriveList vmdlist);

	/**
	 * Fills the passed drive object with the entry at index i; getDriveList calls it for i from 0
	 * to the count the library reported, minus one.
	 */
	private native int GetLocalDriveAt(VMLocalDrive vmload, int i);

	private native int RemoveLocalDriveImage(int arg0);

	private native int GetRemoteDriveAt(VMRemoteDrive vmrmtDrv, int i);

	private native int RequestRemoteDriveList();

	private native int RequestLocalDriveList();

	private native int RequestUsbReset();
	
	private native int CreateLocalDrive(String arg0);

	private native int FindLocalDrive(String arg0);

	private native int GetLocalDriveObject(String arg0, VMLocalDrive vmload);

	private native int MapDrive(int arg0);

	private native int MapLocalDrive(int arg0, int arg1, boolean readOnly);
	
	private native int MapLocalDriveObject(int arg0, VMLocalDrive arg1);

	private native int UnmapDrive(int idx);

	private native int CreateImage(String filename, String devicedir, String infofile, boolean isDisk,
			boolean isExactSize);

	private native int CreateImageCancel();

	private native int CreateImageGetPercentage();

	private native int SetVirtualDeviceCounts(int numOfEmulated, int numOfPartitionsDrives, int numOfRemoteIsos);

	private native int SetLocalDriveForMapping(int arg0, int arg1);

	private native int SetLocalDriveReadOnly(int arg0, int arg1);

	private native int MapSelectedLocalDrives();

	private native int UploadServerImage(int arg0, String arg1);

	private native int UploadServerImageCancel();

	private native int RequestServerImageList();

	private native int GetServerImageList(VMServerImageList vmsList);

	private native int GetServerImageAt(VMServerImage vmServerImage, int i);

	private native int RequestServerImageSpace();

	private native int GetConnectionStatus();

	private native int RequestServerImageDelete(int arg0);

	private native int AutomountResults(int arg0);

	private native int RequestLocalDriveRefresh(int arg0, boolean arg1);

	private long vmCertHash = 0;
	/**
	 * Replaced on each startMessageThread call, so calling it twice leaves two polling threads
	 * running against the same flags.
	 */
	private MessageThread m_messageThread;
	/**
	 * Last code returned by GetMessage; written and read only by the message thread.
	 */
	private int m_messageCode;
	/**
	 * Only one listener is held; when null, drive list, status and server image events are
	 * dropped.
	 */
	private PropertyChangeListener vmEventsListener = null;

	/**
	 * Set true by the message thread when it starts and cleared by stopMessageThread; it is one of
	 * three conditions that keep the polling loop alive.
	 */
	private boolean m_msgRunning = false;
	/**
	 * True while an image is being created or uploaded, which keeps the message thread polling for
	 * progress; cleared by the cancels, by createImage returning, and by a progress value of 100
	 * or more.
	 */
	private boolean m_imageRunning = false;

	public long getVMCertHash() {
		return vmCertHash;
	}

	public void setVMCertHash(long vmCertHash) {
		this.vmCertHash = vmCertHash;
	}

	/**
	 * Static, so the library is loaded at most once per JVM however many instances exist.
	 */
	private static boolean m_bLibraryLoaded = false;

	/**
	 * Sets the listener that receives VM events.
	 * 
	 * @param listener PropertyChangeListener
	 */
	public void addChangeListener(PropertyChangeListener listener) {
		// Replaces any earlier listener instead of adding a second one.
		this.vmEventsListener = listener;
	}

	public void startMessageThread() {
		// The thread sets m_msgRunning itself in run, so isMsgRunning can still read false just
		// after this returns.
		m_messageThread = new MessageThread();
		m_messageThread.start();
	}

	/**
	 * Loads the Virtual Media library.
	 */

	public void initLibrary() throws Exception {
		Trace.logInfo(TRACE_CONTEXT, "Loading java.library.path=" + System.getProperty("java.library.path"));

		// A repeat call returns here without reloading the library or pulling the drive list
		// again.
		if (m_bLibraryLoaded) {
			return;
		}

		try {
			// Read only for the log line; if the JVM does not define it, the message starts with
			// "null".
			String property = System.getProperty("sun.arch.data.model");
			// The bare name is mapped to the platform file name (for example VMAPI_DLL.dll on
			// Windows) and searched for on java.library.path.
			System.loadLibrary("VMAPI_DLL");
			// Set only after a successful load, so a failed attempt can be retried by calling
			// again.
			m_bLibraryLoaded = true;

			Trace.logInfo(TRACE_CONTEXT, property + "bit VMAPI_DLL Loaded successfully");
		} catch (LinkageError e) {

			Trace.logError(TRACE_CONTEXT, "LinkageError" + e.getMessage(), e);
			// Each failure is rethrown as a plain Exception whose message names the kind of
			// failure; the original throwable is only logged, not attached as the cause.
			throw new Exception("VMAPI_DLL Linkage Error");
		} catch (SecurityException e) {
			Trace.logError(TRACE_CONTEXT, "SecurityException" + e.getMessage(), e);
			throw new Exception("VMAPI_DLL Security Exception");
		} catch (Exception e) {
			Trace.logError(TRACE_CONTEXT, " FAILED to load VMAPI_DLL", e);
			throw new Exception("FAILED to load VMAPI_DLL");
		}

		// Pulls the first drive list straight after loading, which fires VM_DRIVELIST to any
		// listener already registered.
		this.getDriveList();
	}

	public String getVirtualMediaVersion() {
		return this.GetVirtualMediaVersion();
	}

	public int certificateConnect(VMConnectionInfo connInfo) {
		Trace.logInfo(TRACE_CONTEXT, "CertificateConnect");
		int returnValue = 0;
		// certificateConnect passes null for the three Object parameters; the three certificate
		// strings fill the last three native parameters in order.
		returnValue = this.CertificateConnect(connInfo, connInfo.getIpAddress(), null, null, null,
				connInfo.getCertPrivateString(), connInfo.getCertKeyString(), connInfo.getCertMAString());
		Trace.logInfo(TRACE_CONTEXT, "CertificateConnect.. api rc: " + returnValue);

		// -1000 success, -1004 already running, -1003 api error
		if (returnValue != VMConstants.API_SUCCESS) {
			if (returnValue == VMConstants.API_NOT_VALID) {
				Trace.logInfo(TRACE_CONTEXT, "CertificateConnect.. already runnning!");
			} else if (returnValue == VMConstants.API_ERROR) {
				Trace.logInfo(TRACE_CONTEXT, "CertificateConnect.. api error!");
			} else {
				Trace.logInfo(TRACE_CONTEXT, "CertificateConnect.. api other! " + returnValue);
			}
		}
		return returnValue;
	}

	public int connect(VMConnectionInfo connInfo) {
		Trace.logInfo(TRACE_CONTEXT, "LoginConnect");
		int returnValue = 0;

		Trace.logInfo(TRACE_CONTEXT, "Calling native LoginConnect!");
		returnValue = this.LoginConnect(connInfo, connInfo.getIpAddress(), connInfo.getUserId(), connInfo.getPassword());
		Trace.logInfo(TRACE_CONTEXT, "LoginConnect.. api rc: " + returnValue);

		if (returnValue != VMConstants.API_SUCCESS) {
			if (returnValue == VMConstants.API_NOT_VALID) {
				Trace.logInfo(TRACE_CONTEXT, "LoginConnect.. already runnning!");
			} else if (returnValue == VMConstants.API_ERROR) {
				Trace.logInfo(TRACE_CONTEXT, "LoginConnect.. api error!");
			} else {
				Trace.logInfo(TRACE_CONTEXT, "LoginConnect.. api other! " + returnValue);
			}
		}
		return returnValue;
	}

	public boolean isVMRunning() {
		// getSessionStatus turns an API_ERROR into status 999, so a failed native query also
		// reports the session as not running.
		VMSessionStatus vmStatus = this.getSessionStatus();

		// 999 means the VM session is not running
		if (vmStatus.getStatus() == 999) {
			return false;
		} else {
			return true;
		}
	}

	public boolean isMsgRunning() {
		return m_msgRunning;
	}

	public boolean isImageRunning() {
		return m_imageRunning;
	}

	public int requestConnectCancel() {
		Trace.logInfo(TRACE_CONTEXT, "requestConnectCancel");
		System.out.println("requestConnectCancel");
		return this.RequestConnectCancel();
	}

	public int requestReconnectCancel() {
		Trace.logInfo(TRACE_CONTEXT, "requestReconnectCancel");
		return this.RequestReconnectCancel();
	}

	public void stopMessageThread() {
		// Only clears the flag; the thread keeps looping while the session or an image task is
		// still running, and notices the change only after its current GetMessage returns.
		m_msgRunning = false;
	}

	public void setImageRunning(boolean imageRunning) {
		m_imageRunning = imageRunning;
	}

	public int disconnect() {
		Trace.logInfo(TRACE_CONTEXT, "disconnect called");
		// Whatever Disconnect returns, the cleanup below still runs and rc is passed back.
		int rc = Disconnect();
		if (rc == VMConstants.API_NOT_VALID) {
			Trace.logInfo(TRACE_CONTEXT, "disconnect NOT Running!");
		}

		Trace.logInfo(TRACE_CONTEXT, "disconnect completed");

		// clear out the data so it doesn't show up stale in the ui
		VMDriveList vmDriveList = new VMDriveList();

		if (vmEventsListener != null) {
			// The drive list object is the event source and the tag is the new value; an empty
			// list tells the listener there are no drives.
			vmEventsListener.propertyChange(
					new java.beans.PropertyChangeEvent(vmDriveList, null, null, "VM_DRIVELIST"));
		}

		VMSessionStatus vmsstatus = new VMSessionStatus();
		// Status 999 marks the session as stopped; the listener gets 999 as the event's new value,
		// the same channel the message thread uses for message codes.
		vmsstatus.setStatus(999);

		if (vmEventsListener != null) {
			vmEventsListener
					.propertyChange(new java.beans.PropertyChangeEvent(vmsstatus, null, null, 999));
		}

		// Sets the shared AVMP_STATUS property to not running, whatever Disconnect returned.
		PropertyManager.setProperty("AVMP_STATUS", Constants.AVMP_NOT_RUNNING);

		return rc;
	}

	public int getCertificateInfo(String certificateReason) {
		Trace.logInfo(TRACE_CONTEXT, "getCertificateInfo");
		int returnValue = 0;

		VMCertificateInfo vmcertificateInfo = new VMCertificateInfo();
		returnValue = this.GetCertificateInfo(vmcertificateInfo);

		if (returnValue == VMConstants.API_ERROR) {
			Trace.logInfo(TRACE_CONTEXT, "returned API_ERROR");
		}
		// VM_CERTIFICATE is fired even after API_ERROR, carrying whatever fields the native call
		// managed to fill, which may all be null.
		PropertyManager.setPropertyAndFire("VM_CERTIFICATE", vmcertificateInfo);

		return returnValue;
	}

	public VMSessionStatus getSessionStatus() {
		Trace.logInfo(TRACE_CONTEXT, "getSessionStatus");
		int status = 999;
		// Status starts at -1; on API_ERROR it is forced to 999, and any other return code leaves
		// the value the native call wrote.
		VMSessionStatus vmStatus = new VMSessionStatus(-1, "", false);
		Trace.logInfo(TRACE_CONTEXT, "getSessionStatus: call native method");
		if (this.GetSessionStatus(vmStatus) == VMConstants.API_ERROR) {
			vmStatus.setStatus(status);
		}
		Trace.logInfo(TRACE_CONTEXT, "getSessionStatus: returned from native method: status: " + vmStatus.getStatus());
		return vmStatus;
	}

	public int setCertificateResponse(int response) {
		System.out.println("setting cert resp from rpvmnative lib 1");
		Trace.logInfo(TRACE_CONTEXT, "setCertificateResponse response=" + response);
		System.out.println("calling native setCertResp");
		return this.SetCertificateResponse(response);
	}

	public int setPlainConnectionResponse(int response) {
		Trace.logInfo(TRACE_CONTEXT, "setPlainConnectionResponse");
		return this.SetPlainConnectionResponse(response);
	}

	public int setLocalDriveForMapping(int arg0, int arg1) {
		Trace.logInfo(TRACE_CONTEXT, "setLocalDriveForMapping " + arg0 + " mark=" + arg1);
		return this.SetLocalDriveForMapping(arg0, arg1);
	}

	public int setLocalDriveReadOnly(int arg0, int arg1) {
		Trace.logInfo(TRACE_CONTEXT, "setLocalDriveForMapping" + arg0 + " mark=" + arg1);
		return this.SetLocalDriveReadOnly(arg0, arg1);
	}

	public int sendPreemptRequest() {
		int returnValue = 0;
		Trace.logInfo(TRACE_CONTEXT, "Entered sendPreemptRequest");
		try {
			returnValue = this.SendPreemptRequest();
		} catch (Exception pEx) {
			Trace.logInfo(TRACE_CONTEXT, "sendPreemptRequest Got an exception " + pEx.getMessage());
		}
		Trace.logInfo(TRACE_CONTEXT, "Exiting sendPreemptRequest returnValue=" + returnValue);
		return returnValue;
	}

	public int sendPreemptResponse(int preemtResponse) {
		Trace.logInfo(TRACE_CONTEXT, "Entered sendPreemptResponse");
		return this.SendPreemptResponse(preemtResponse);
	}

	public int requestLocalDriveList() {
		Trace.logInfo(TRACE_CONTEXT, "requestLocalDriveList");
		return this.RequestLocalDriveList();
	}

	/**
	 * Synchronized so that two drive list pulls on the same instance cannot overlap their count
	 * and index calls.
	 */
	public final synchronized int getDriveList() {
		Trace.logInfo(TRACE_CONTEXT, "getDriveList");
		int returnValue = 0;
		VMDriveList vmDriveList = new VMDriveList();
		returnValue = this.GetDriveList(vmDriveList);

		// On API_ERROR no event is fired and the listener keeps its previous list.
		if (returnValue == VMConstants.API_ERROR) {
			Trace.logInfo(TRACE_CONTEXT, "API_ERROR");
			return returnValue;
		}

		int numberOfRemoteDrives = vmDriveList.getNumRemoteDrives();
		int numberOfLocalDrives = vmDriveList.getNumLocalDrives();

		Trace.logInfo(TRACE_CONTEXT,
				"getDriveList: Remote count: " + numberOfRemoteDrives + "Local count: " + numberOfLocalDrives);

		for (int i = 0; i < numberOfRemoteDrives; i++) {

			// A failing entry is logged and the loop goes on, so the result is the code of the
			// last entry fetched. For example, with 2 remote and 0 local drives it is the code
			// from index 1; with no drives it is the GetDriveList code.
			returnValue = this.GetRemoteDriveAt(vmDriveList.getRemoteDrive(i), i);

			if (returnValue == VMConstants.API_ERROR) {
				Trace.logInfo(TRACE_CONTEXT, "API_ERROR");
			}
		}

		for (int i = 0; i < numberOfLocalDrives; i++) {
			returnValue = this.GetLocalDriveAt(vmDriveList.getLocalDrive(i), i);
			if (returnValue == VMConstants.API_ERROR) {
				Trace.logInfo(TRACE_CONTEXT, "API_ERROR");
			}
		}
		try {
			// If finalizing fails, it is only logged and the event below still fires with the list
			// as it stands.
			vmDriveList.finalizeDrives();
		} catch (Exception pEx) {
			Trace.logInfo(TRACE_CONTEXT, "getDriveList Exception, could not finalize drive list");
		}

		if (vmEventsListener != null) {
			vmEventsListener.propertyChange(
					new java.beans.PropertyChangeEvent(vmDriveList, null, null, "VM_DRIVELIST"));
		}

		return returnValue;
	}

	public int removeLocalDriveImage(int driveId) {
		return this.RemoveLocalDriveImage(driveId);
	}

	public int requestRemoteDriveList() {
		Trace.logInfo(TRACE_CONTEXT, "requestRemoteDriveList (VDiskInfo)");
		return this.RequestRemoteDriveList();
	}

	public int requestUsbReset() {
		Trace.logInfo(TRACE_CONTEXT, "requestUsbReset");
		return this.RequestUsbReset();
	}

	public int createLocalDrive(String stDrivePath) {
		Trace.logInfo(TRACE_CONTEXT, "createLocalDrive " + stDrivePath);
		int returnValue = this.CreateLocalDrive(stDrivePath);
		Trace.logInfo(TRACE_CONTEXT, "createLocalDrive " + stDrivePath + " rc: " + returnValue);
		return returnValue;
	}

	public int findLocalDrive(String stFindDrivePath) {
		Trace.logInfo(TRACE_CONTEXT, "findLocalDriveObject " + stFindDrivePath);
		return this.FindLocalDrive(stFindDrivePath);
	}

	public VMLocalDrive getLocalDriveObject(String stDrivePath) {
		Trace.logInfo(TRACE_CONTEXT, "getLocalDriveObject " + stDrivePath);
		int returnValue = 0;
		VMLocalDrive vmLocalDrive = new VMLocalDrive();
		returnValue = this.GetLocalDriveObject(stDrivePath, vmLocalDrive);
		if (returnValue != VMConstants.API_SUCCESS) {
			Trace.logInfo(TRACE_CONTEXT, "getLocalDriveObject error, rc = " + returnValue);
		} else {
			Trace.logInfo(TRACE_CONTEXT, "getLocalDriveObject path: " + vmLocalDrive.getPath() + " type: "
					+ vmLocalDrive.getLocalDriveType());
		}
		return vmLocalDrive;
	}

	public int mapLocalDrive(int iLocalId, int iDevName, boolean bReadOnly) {
		Trace.logInfo(TRACE_CONTEXT,
				"mapLocalDrive remote id: " + iLocalId + " local id: " + iDevName + " readonly: " + bReadOnly);
		return this.MapLocalDrive(iLocalId, iDevName, bReadOnly);
	}

	public int unMapDrive(int driveId) {
		Trace.logInfo(TRACE_CONTEXT, "unMapDrive");
		return this.UnmapDrive(driveId);
	}

	public int setVirtualDeviceCounts(int iNEmulated, int iNPartDrives, int iNRemoteIsos) {
		Trace.logInfo(TRACE_CONTEXT, "setVirtualDeviceCounts");
		return this.SetVirtualDeviceCounts(iNEmulated, iNPartDrives, iNRemoteIsos);
	}

	public int addImageOrDrive(int iIndex, boolean bDisk) {
		Trace.logInfo(TRACE_CONTEXT, "addImageOrDrive");
		// Uses the same native call as setLocalDriveForMapping, with the disk flag turned into 1
		// for true and 0 for false.
		return this.SetLocalDriveForMapping(iIndex, bDisk ? 1 : 0);
	}

	public int mapSelectedLocalDrives() {
		Trace.logInfo(TRACE_CONTEXT, "mapImages");
		return this.MapSelectedLocalDrives();
	}

	public int uploadServerImages(int iIndex, String sFileDestination) {
		Trace.logInfo(TRACE_CONTEXT, "uploadServerImages");
		int returnValue = this.UploadServerImage(iIndex, sFileDestination);
		// The image flag is set only when the upload started, so a failed start does not keep the
		// message thread alive.
		if (returnValue == VMConstants.API_SUCCESS) {
			setImageRunning(true);
		}
		return returnValue;
	}

	public int uploadServerImageCancel() {
		Trace.logInfo(TRACE_CONTEXT, "uploadServerImageCancel");
		// The flag is cleared before the native cancel, so it stays false even if the cancel call
		// fails.
		setImageRunning(false);
		return this.UploadServerImageCancel();
	}

	public int requestServerImageList() {
		Trace.logInfo(TRACE_CONTEXT, "requestServerImageList");
		return this.RequestServerImageList();
	}

	public int requestServerImageDelete(int imageID) {
		Trace.logInfo(TRACE_CONTEXT, "requestServerImageList");
		return this.RequestServerImageDelete(imageID);
	}

	public int automountResults(int result) {
		Trace.logInfo(TRACE_CONTEXT, "automountResults " + result);
		return this.AutomountResults(result);
	}

	public int requestLocalDriveRefresh(int timeStamp, boolean bForceRefresh) {
		Trace.logInfo(TRACE_CONTEXT, "requestLocalDriveRefresh id: " + timeStamp + " iskeep: " + bForceRefresh);
		return this.RequestLocalDriveRefresh(timeStamp, bForceRefresh);
	}

	public int getServerImageList() {
		Trace.logInfo(TRACE_CONTEXT, "getServerImageList");
		VMServerImageList vmsImages = new VMServerImageList();
		int returnValue = this.GetServerImageList(vmsImages);
		Trace.logInfo(TRACE_CONTEXT, "getServerImageList number of images: " + vmsImages.getNumberOfImages());
		// Entries are pulled only when the list call succeeded. On an entry error the loop stops
		// and the event still fires with that error returned. For example, with 3 images and index
		// 1 failing, only slot 0 is filled by this loop.
		if (returnValue == VMConstants.API_SUCCESS) {
			for (int i = 0; i < vmsImages.getNumberOfImages(); i++) {

				VMServerImage vmImage = new VMServerImage();
				returnValue = this.GetServerImageAt(vmImage, i);

				if (returnValue == VMConstants.API_ERROR) {
					Trace.logInfo(TRACE_CONTEXT, "getServerImageList API_ERROR");
					break;
				}
				vmsImages.setServerImage(i, vmImage);
			}
		}
		Trace.logInfo(TRACE_CONTEXT, "getServerImageList Pull through JNI completed");

		if (vmEventsListener != null) {
			vmEventsListener.propertyChange(new java.beans.PropertyChangeEvent(vmsImages, null, null,
					"VM_SERVERIMAGES"));
		}
		return returnValue;
	}

	public int requestServerImageSpace() {
		Trace.logInfo(TRACE_CONTEXT, "requestServerImageSpace");
		return this.RequestServerImageSpace();
	}

	public int getConnectionStatus() {
		Trace.logInfo(TRACE_CONTEXT, "getConnectionStatus");
		return this.GetConnectionStatus();
	}

	public int createImage(String filename, String sDirPath, String infofile, boolean bFncFile1Disk0,
			boolean bIgnoreUnused) throws Exception {
		Trace.logInfo(TRACE_CONTEXT,
				"CreateImage for " + filename + " is Disk:" + bFncFile1Disk0 + " is exactSize:" + bIgnoreUnused);

		int returnValue = 0;

		try {
			// The flag is held true for the whole blocking native call so the message thread keeps
			// polling and can forward code 250 progress meanwhile; it is cleared once the call
			// returns.
			setImageRunning(true);
			returnValue = this.CreateImage(filename, sDirPath, infofile, bFncFile1Disk0, bIgnoreUnused);
		} catch (UnsatisfiedLinkError ule) {
			throw new Exception("Create Image not supported");
		}
		setImageRunning(false);
		return returnValue;
	}

	public int createImageGetPercentage() {
		Trace.logInfo(TRACE_CONTEXT, "CreateImageGetPercentage");
		return this.CreateImageGetPercentage();
	}

	public int createImageCancel() {
		Trace.logInfo(TRACE_CONTEXT, "createImageCancel");
		setImageRunning(false);
		return this.CreateImageCancel();
	}

	/**
	 * Called by the message thread on code 250 with the value from CreateImageGetPercentage; 100
	 * or more ends the image task. The update goes through PropertyManager under VM_PERCENTAGE,
	 * not through vmEventsListener.
	 */
	public void percentComplete(int per) {
		Trace.logInfo(TRACE_CONTEXT, "percent completed: " + per);

		VMPercentageUpdate vmpUpdate = new VMPercentageUpdate(per);
		if (per >= 100) {
			setImageRunning(false);
		}

		PropertyManager.setPropertyAndFire("VM_PERCENTAGE", vmpUpdate);
	}

	/**
	 * Gets messages from the underlying Virtual Media library and forwards them
	 * to the registered listener.
	 */

	private class MessageThread extends Thread {
		MessageThread() {
			super("JNIMessageThread");
		}

		public void run() {
			m_msgRunning = true;
			// Because of short-circuit evaluation, the native session status is queried on each
			// pass only after m_msgRunning has been cleared, and the image flag only after the
			// session has also stopped.
			while (m_msgRunning == true || isVMRunning() == true || isImageRunning() == true) {
				try {
					VMSessionStatus vmsstatus = new VMSessionStatus(0, "", false);

					Trace.logInfo(TRACE_CONTEXT, " call getMessage");
					m_messageCode = GetMessage(vmsstatus);
					Trace.logInfo(TRACE_CONTEXT, " getMessage returned: " + m_messageCode);

					if (m_messageCode != 0) {
						// 250 is the percent-complete message
						if (m_messageCode == 250) {
							Trace.logInfo(TRACE_CONTEXT, "Calling GetPercentage()");
							// The percentage comes from a separate native call, not from the
							// status object filled by GetMessage.
							percentComplete(createImageGetPercentage());
						} else {
							if (vmEventsListener != null) {
								// Every other nonzero code reaches the listener with the filled
								// status as the source and the code as the new value.
								vmEventsListener.propertyChange(new java.beans.PropertyChangeEvent(vmsstatus, null,
										null, new Integer(m_messageCode)));
							}
						}
					} else {
						Trace.logInfo(TRACE_CONTEXT, "GetMessage returned 0");
					}
				} catch (Exception e) {
					// Exceptions are logged and polling continues; an Error thrown from a native
					// call is not caught here and ends the thread.
					Trace.logInfo(TRACE_CONTEXT, "MessageThred got an exception" + e.getMessage());
					System.out.println("MessageThread caught an exception: " + e.getMessage());
				}
			}

			Trace.logInfo(TRACE_CONTEXT, " exit!");
		}
	}
}
