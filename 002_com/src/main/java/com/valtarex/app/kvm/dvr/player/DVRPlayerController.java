package com.valtarex.app.kvm.dvr.player;

import com.valtarex.api.viewer.RPConstants;
import com.valtarex.app.ViewerMainController;
import com.valtarex.app.kvm.DefaultViewerMainController;
import com.valtarex.app.kvm.actions.FileExitAction;
import com.valtarex.app.kvm.actions.HelpAboutAction;
import com.valtarex.app.kvm.dvr.DVRToolbarDialogController;
import com.valtarex.app.kvm.dvr.player.actions.DVRPlayerFileOpenAction;
import com.valtarex.app.kvm.dvr.player.actions.DVRPlayerViewToolAction;
import com.valtarex.app.kvm.export.ExportControlAction;
import com.valtarex.util.AppResourceManager;
import com.valtarex.util.PropertyManager;
import com.valtarex.util.log.Trace;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.JOptionPane;

/**
 * This class is the Controller for the MVC pattern.
 * 
 * 
 */
public class DVRPlayerController {

	/* Constants */
	/** The trace context used for this class. */
	private final static String TRACE_CONTEXT = "DVRPlayerController"; //$NON-NLS-1$

	DefaultViewerMainController mainController;

	protected FileExitAction m_fileExit;

	protected DVRPlayerFileOpenAction m_fileOpen;

	protected DVRPlayerViewToolAction m_viewTool;

	protected HelpAboutAction m_HelpAbout;

	protected ExportControlAction m_export;
	
	protected byte[] m_videoData = new byte[1024];

	private String m_url;

	private File m_outputFile = null;

	private FileOutputStream m_outputFOS = null;
	
	DVRPlayerProgressBar progressBar;
	
    DVRToolbarDialogController toolbarDialogController;
    
    String localFileName;

	public DVRPlayerController(DefaultViewerMainController mainController) {
		this.mainController = mainController; // Get a handle on the main controller

		this.m_fileExit = new FileExitAction(mainController);
		this.m_fileOpen = new DVRPlayerFileOpenAction(this.mainController);
		this.m_viewTool = new DVRPlayerViewToolAction(this.mainController,
				AppResourceManager.get("DVR_Toolbar_Player_Menu"));
		this.m_HelpAbout = new HelpAboutAction(mainController, AppResourceManager.get("DVR_Menu_Help_About"));
		this.m_export = new ExportControlAction(this.mainController);

	}

    /** Show the main window. */
    public void show() {
        if (!mainController.getMainWindow().isVisible()) {
        	mainController.getMainWindow().setVisible(true);
        }
    }
    
	/** Get the main controller */
    public ViewerMainController getMainController() {
        return mainController;
    }

	public DVRPlayerFileOpenAction getFileOpenAction() {
		return m_fileOpen;
	}

	public FileExitAction getFileExitAction() {
		return m_fileExit;
	}

	public HelpAboutAction getHelpAboutAction() {
		return m_HelpAbout;
	}

	public DVRPlayerViewToolAction getDVRPlayerToolAction() {
		return m_viewTool;
	}

	public ExportControlAction getExportToolAction() {
		return m_export;
	}

	public void playURL(String url) {
		// Cleared first so the title and toolbar do not show a name left from an earlier load when
		// the url is remote.
		localFileName = "";
		if (loadURL(url)) {
			Trace.logInfo(TRACE_CONTEXT, "localFileName.." + localFileName);
			// Set application title to include the local file name
			String titleName = mainController.getMainWindow().getTitle();
			if (localFileName != null && (localFileName.length() > 0)) {
                titleName = titleName + " - " + localFileName;
            }
            mainController.getMainWindow().setTitle(titleName);
			String url1 = PropertyManager.getStringProperty("PLAYBACK_URL");
			if (url1 != null && url1.length() > 0) {
				// Try to open the file, if an error is thrown a message box will
				// be shown and the playbar will return to its original state.
	            // Get the dialog controller
	            toolbarDialogController = mainController.getDVRToolbarDialogController();
	            // Show the dialog
	            toolbarDialogController.showDialog();
	            // Set the file name to be displayed on the panel.
	            toolbarDialogController.setLocalFileName(localFileName);
				// The toolbar is shown before playback starts; if playback fails, its controls are
				// reset and an error is shown.
				if (mainController.getClientViewer().playDVRPersitantFile(url1, true) != RPConstants.RP_RET_CODE.RET_SUCCESS) {
		            toolbarDialogController.resetControls();
					String message = AppResourceManager.get("DVR_Player_Invalid_File");
		            String title = AppResourceManager.get("DVR_Title");
					JOptionPane.showMessageDialog(mainController.getMainFrame(), message, title, JOptionPane.ERROR_MESSAGE);
				}
			}
		}

	}

	/**
	 * Downloads the given url into a temporary cache file and stores the
	 * cache file path as the playback url.
	 * 
	 * @param url the url or local file path to load
	 * @return true if the data was loaded, false otherwise
	 */
	public boolean loadURL(String url) {
		// A null url, or one already starting with "file" or "http", is kept as it is; any other
		// value must be a bare path ending in ".dvc".
		if (url == null || url.startsWith("file") || url.startsWith("http")) {
			this.m_url = url;

		} else {
			if (url.endsWith(".dvc") == false) {
				return false;
			} else {
				if (url.startsWith("file")) {
					this.m_url = url;
				} else {
					this.m_url = "file:///" + url;
				}
			}
		}

		// A null url is stored above but rejected here, before any download or property change.
		if (url == null) {
			return false;
		}

		if (url.startsWith("http")) {
			progressBar = new DVRPlayerProgressBar(this.mainController.getMainFrame(),
					false);
			progressBar.setVisible(true);
		} else {
			// For local files the name shown in the title and on the toolbar is just the last path
			// part, for example "a.dvc".
			localFileName = (new File(url)).getName();
		}
		PropertyManager.setProperty("PLAYBACK_URL", this.m_url);
		Trace.logInfo(TRACE_CONTEXT, "load() Url [" + this.m_url + "]");

		String sessionID = PropertyManager.getStringProperty("SESSIONID");
		String csrfToken = PropertyManager.getStringProperty("CSRFTOKEN");
		String cookie = PropertyManager.getStringProperty("DEFAULT_APPWEB_SESSION_CONSTANT") + "=" +
		                sessionID;
		String version = AppResourceManager.get("IDFF_VERSION");
		// Keep the session id out of the log
		String maskedSessionID = (sessionID == null) ? "null" : "****";

		Trace.logInfo(TRACE_CONTEXT, "load() Version   [" + version + "]");
		Trace.logInfo(TRACE_CONTEXT, "load() SessionID [" + maskedSessionID + "]");
		Trace.logInfo(TRACE_CONTEXT, "load() Cookie    [" +
				PropertyManager.getStringProperty("DEFAULT_APPWEB_SESSION_CONSTANT") + "=" + maskedSessionID + "]");

		try {
			URLConnection conn = null;
			// Append the CSRF token to http urls
			if ((csrfToken != null) && (csrfToken.length() > 0) && (this.m_url.startsWith("http"))) {
                // The token is added as a bare query string. This changes m_url, so error messages
                // and later reads see the url with the token.
                this.m_url += "?" + csrfToken;
			}
			URL urlisuse=new URL(this.m_url);
			conn = urlisuse.openConnection();
			// Pass the HTTP session on as a cookie
			conn.setRequestProperty("Cookie", cookie);
			
			// An error page can arrive in place of the recording, so gzip encoding or text/html
			// content is treated as a failed download.
			Trace.logInfo(TRACE_CONTEXT,"Content-Encoding::"+ conn.getHeaderField("Content-Encoding")+" ContentType::"+conn.getContentType());
			
			//We will recieve text html content when site is not valid. 
			//In case of if we are getting an invalid dvc file we will recieve zipped html page. That is why we are checking
			//if the content-encoding is "gzip".
			if ((conn.getHeaderField("Content-Encoding") != null && 
				conn.getHeaderField("Content-Encoding").equals("gzip")) 
				|| (conn.getContentType() != null && conn.getContentType().equals("text/html"))) {
				
				Trace.logInfo(TRACE_CONTEXT,"Failed to retrive the file");				
				String message =
			            AppResourceManager.get("Playback_Error_Download");
				message = message + "\n\n" + this.m_url;
				String title = AppResourceManager.get("DVR_Title");
				JOptionPane.showMessageDialog(this.mainController.getMainFrame(), message, title, JOptionPane.ERROR_MESSAGE);
				if(progressBar != null){
					progressBar.setVisible(false);
				}
				return false;
			}else{
			Trace.logInfo(TRACE_CONTEXT, "load() File Size:: " + conn.getContentLength() + " bytes");
			// If the length is zero or unknown (-1), the download is refused. This can happen when
			// the session has expired.
			if (conn.getContentLength() <= 0) {
				// None found, could be an expired session
				if (sessionID == null) {
					Trace.logInfo(TRACE_CONTEXT, "file is not downloaded. Session Id is null");
				}
				String message =
			            AppResourceManager.get("Playback_Error_Download");
				Trace.logInfo(TRACE_CONTEXT, "load() " + message);
				if(progressBar != null){
					progressBar.setVisible(false);
				}
				this.mainController.showErrorMessage(message+ "\n\n" + this.m_url);
				return false;
			}

			InputStream stream = conn.getInputStream();

			int totRead = 0;
			int bytesRead = 0;

			int length = conn.getContentLength();

			Trace.logInfo(TRACE_CONTEXT, " Length [" + length + " bytes]");
			if (length <= 0) {
				return false;
			}

			Trace.logInfo(TRACE_CONTEXT, "load() Reading completed!");

			boolean isScheme1 = m_url.startsWith("http");
			if (isScheme1) {
                // Progress for http downloads is shown through this property, which starts at 0
                // and then tracks the bytes read so far.
                PropertyManager.setProperty("DVR_PLAYBACK_URL_DOWNLOADING", (long) 0);
			}

			DataInputStream dis = new DataInputStream(stream);
			// The buffer holds the whole recording in memory and is sized from the declared
			// Content-Length.
			m_videoData = new byte[length];

			// The loop ends when the buffer is full or at end of stream; a short stream leaves the
			// unread tail filled with zeros.
			while (totRead < m_videoData.length
					&& (bytesRead = dis.read(m_videoData, totRead, m_videoData.length - totRead)) >= 0) {
				totRead += bytesRead;
				if (isScheme1) {
                    PropertyManager.setProperty("DVR_PLAYBACK_URL_DOWNLOADING", (long) totRead);
				}
			}

			dis.close();
			stream.close();

			Trace.logInfo(TRACE_CONTEXT, "load() Reading completed!");

			// write the data to a new temporary cache file
			if (m_outputFile != null) {
                // Only one cache file is kept per controller; the one from the previous load is
                // deleted before a new one is made.
                m_outputFile.delete();
            }
            m_outputFile = File.createTempFile("dvr-playback-cache", ".dvc");

			// create FileOutputStream object
			m_outputFOS = new FileOutputStream(m_outputFile);

			Trace.logInfo(TRACE_CONTEXT, "Cache File::" + m_outputFile.getAbsolutePath());
			// write the bytes in file
			m_outputFOS.write(m_videoData);
            // Flush output stream
			m_outputFOS.flush();
			// close the stream
			m_outputFOS.close();

			if (m_outputFile.exists()) {
				// From here on PLAYBACK_URL points to the local cache file, not to the remote url,
				// and playURL reads it from there.
				this.m_url = m_outputFile.getAbsolutePath();
                PropertyManager.setProperty("PLAYBACK_URL", this.m_url);
			}

			PropertyManager.setProperty("DVR_PLAYBACK_URL_DOWNLOADING_COMPLETE", "");
			}
			return true;
		} catch (Exception ex) {
			Trace.logInfo(TRACE_CONTEXT, "loadURL::Exception" + ex.toString());
			String message =
		            AppResourceManager.get("Playback_Error_Download");
			message = message + "\n\n" + this.m_url;
			String title = AppResourceManager.get("DVR_Title");
			JOptionPane.showMessageDialog(this.mainController.getMainFrame(), message, title, JOptionPane.ERROR_MESSAGE);
		}

		return false;
	}

}
