/*
 * Creates a disk image file from a local source or uploads a local drive image to the server,
 * using the native library for the work and Swing dialogs for progress. The constructor picks the
 * mode, and initImageHandler wires progress listeners and cancel handling, then starts the work.
 * Creation runs on a background thread (imageRunner), with percentages shown in the main
 * controller's CreateImageDialog; an upload is started on the calling thread and reports back
 * through VM_SERVERIMAGES property events. killImageMessage tears down listeners and in-progress
 * flags in both modes, and showDialog, hideDialog and closeDialog let callers re-show, hide or
 * cancel the dialogs.
 */
package com.valtarex.app.vm.dialogs;

import com.valtarex.app.ControllerHandler;
import com.valtarex.app.ViewerMainController;
import com.valtarex.app.vm.actions.VMMenuHandler;
import com.valtarex.base.exceptions.ExceptionRequestFailed;
import com.valtarex.util.AppResourceManager;
import com.valtarex.util.ComponentUtil;
import com.valtarex.util.Format;
import com.valtarex.util.PropertyManager;
import com.valtarex.util.log.Trace;
import com.valtarex.vm.VMMenuController;
import com.valtarex.vm.jni.RPVMNativeLibrary;
import com.valtarex.vm.jni.VMConstants;
import com.valtarex.vm.jni.VMDriveList;
import com.valtarex.vm.jni.VMPercentageUpdate;
import com.valtarex.vm.jni.VMServerImage;
import com.valtarex.vm.jni.VMServerImageList;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * A collection of routines useful for creating images.
 */
public class ImageHandler {
	private static final String TRACE_CONTEXT = "ImageHandler";
	protected ViewerMainController m_viewerController;
	protected CreateImageDialog m_createImageDialog;
	/**
	 * Static, so every instance shares it; each initImageHandler call reassigns it from
	 * VMMenuHandler.
	 */
	static RPVMNativeLibrary m_nativeLibrary;
	private JMessageDialog m_imageMessage;
	Thread m_imageThread;
	JFrame m_frame;
	VMDriveList m_driveList;
	String m_outputPath = null;
	String m_outputName = null;
	String m_path;
	String m_title = "Virtual Media";
	/**
	 * Full path of the output: folder, separator, name and ".img" when creating; just the
	 * destination name when uploading.
	 */
	String m_imageFullFileName = null;
	int m_localDriveId;
	String m_mess = AppResourceManager.get("VirtualMedia_CreateImage");
	boolean m_isFat32 = false;        // for create smaller image
	boolean m_isDisk = false;
	/**
	 * Set by the cancel listener before it calls into the native library; read by the runner's
	 * catch and by killImageMessage to delete the partial file.
	 */
	private boolean m_imageFunctionCanceled = false;
	private boolean m_isCreatingImage = true; // is creating or uploading Image
	/**
	 * Set after a zero createImage result, or when an upload reaches 100 percent; reported by
	 * isFinished.
	 */
	private boolean m_imageFunctionFinished = false;
	/**
	 * Upload progress listener registered with PropertyManager; the create-dialog listener below
	 * is the one used when creating.
	 */
	PercentageListener m_percentageListener = null;
	PercentageListenerCreateImageDialog m_percentageListenerCreateImageDialog = null;
	ActionListener m_actionListener = null;
	/**
	 * Attached to the Finish button of the upload success dialog.
	 */
	ActionListener m_UploadFinishActionListener = null;
	ViewerMainController m_MainController;
	/**
	 * Success dialog shown after an upload; built either by the progress listener or lazily by
	 * showDialog.
	 */
	JMessageDialog imageSucess;
	/**
	 * Runs on the thread from createThread. The native createImage call blocks until the image is
	 * written or fails; a nonzero result becomes an ExceptionRequestFailed caught below, so every
	 * failure shares one error-reporting path.
	 */
	Runnable imageRunner = new Runnable() {
		public void run() {
			try {
				if (m_isCreatingImage) { // Creating Image
					Trace.logInfo(TRACE_CONTEXT,
									"calling createImage: m_isFat32::" + m_isFat32);
					int res = m_nativeLibrary.createImage(m_path, m_outputPath,
									m_outputName, m_isDisk, m_isFat32);

					// Done before checking the result, so the menu handler drops this handler on
					// success and failure alike.
					m_MainController.getVMMenuHandler().clearImageHandler();

					if (res != 0) {
						Trace.logInfo(TRACE_CONTEXT,
										"createImage: Return code::" + res);
						String message = null;

						// Each listed negative code picks one resource message; only -6 is
						// formatted, with the image file name quoted in it. Any other nonzero
						// code, positive ones included, falls to the generic failure message.
						if (res == -6) {
							message = Format
											.QuotedMsgFormat(
															AppResourceManager
																			.get("JFrameVirtualMedia_CREATE_IMAGE_ERROR_EXIST"),
															m_imageFullFileName);
						} else if (res == -2) {
							message = AppResourceManager
											.get("JFrameVirtualMedia_CREATE_IMAGE_ERROR_SPACE");
						} else if (res == -3) {
							message = AppResourceManager
											.get("JFrameVirtualMedia_CREATE_IMAGE_ERROR_ALLOC");
						} else if (res == -4) {
							message = AppResourceManager
											.get("JFrameVirtualMedia_CREATE_IMAGE_ERROR_WRITE");
						} else if (res == -7) {
							message = AppResourceManager
											.get("JFrameVirtualMedia_CREATE_IMAGE_ERROR_PATH");
						} else if (res == -8) {
							message = AppResourceManager
											.get("JFrameVirtualMedia_CREATE_IMAGE_ERROR_ACCESS");
						} else if (res == -9) {
							message = AppResourceManager
											.get("JFrameVirtualMedia_CREATE_IMAGE_ERROR_BUSY");
						} else if (res == -10) {
							message = AppResourceManager
											.get("JFrameVirtualMedia_CREATE_IMAGE_INPUT_EMPTY");
						} else if (res == -11) {
							message = AppResourceManager
											.get("JFrameVirtualMedia_CREATE_IMAGE_INPUT_FOLDER");
						} else if (res == -12) {
							message = AppResourceManager
											.get("JFrameVirtualMedia_CREATE_IMAGE_INPUT_NAME");
						} else if (res == -13) {
							message = AppResourceManager
											.get("JFrameVirtualMedia_CREATE_IMAGE_INPUT_READ");
						} else if (res == -14) {
							message = AppResourceManager
											.get("JFrameVirtualMedia_CREATE_IMAGE_INPUT_ACCESS");
						} else if (res == -15) {
							message = AppResourceManager
											.get("JFrameVirtualMedia_CREATE_IMAGE_INPUT_BUSY");
						} else if (res == -16) {
							message = AppResourceManager
											.get("JFrameVirtualMedia_CREATE_IMAGE_INPUT_ERROR");
						} else if (res == -17) {
							message = AppResourceManager
											.get("JFrameVirtualMedia_CREATE_IMAGE_INPUT_RECURSION");
						} else if (res == -18) {
							message = AppResourceManager
											.get("JFrameVirtualMedia_CREATE_IMAGE_INPUT_SYMLINK");
						} else if (res == -20) {
							message = AppResourceManager
											.get("JFrameVirtualMedia_CREATE_IMAGE_INPUT_MAX_SIZE_4G");
						} else if (res == -19) {
							message = AppResourceManager
											.get("JFrameVirtualMedia_CREATE_IMAGE_CANCEL");
						} else {
							message = AppResourceManager
											.get("JFrameVirtualMedia_CREATE_IMAGE_ERROR_FAIL");
						}

						// this will end up in the catch clause
						throw new ExceptionRequestFailed(message);
					}

					// Cancel can be clicked while createImage is still running; if it still
					// returned 0, the finished file is deleted here so a cancelled run leaves no
					// image behind.
					if (m_imageFunctionCanceled) {
						File file = new File(m_imageFullFileName);
						boolean del = file.delete();
						Trace.logInfo(TRACE_CONTEXT,
										"m_imageFunctionCanceled file deleted::" + del);
					}

					m_imageFunctionFinished = true;

					m_MainController.getUISession().setbCreateImageInProgress(false);

				} else { // Uploading Image
					m_nativeLibrary.uploadServerImages(m_localDriveId,
									m_outputName);
				}
			} catch (StackOverflowError err) {
				String errorMessage = err.getMessage();
				Trace.logInfo(TRACE_CONTEXT, "createImage: stack overflow: failed"
								+ errorMessage);
				String title = AppResourceManager
								.get("JFrameVirtualMedia_CANNOT_ADD_IMAGE_FILE");
				JLabel label = ComponentUtil.fixTitle(title, errorMessage);
				JOptionPane.showMessageDialog(m_frame, label, title, JOptionPane.ERROR_MESSAGE);

				killImageMessage(false);

				if (m_createImageDialog != null) {
					m_createImageDialog.closeDialog(1);
				}
				m_MainController.getUISession().setbCreateImageInProgress(false);
				return;
			} catch (Exception e) {
				// After a cancel, a failure from the native call is expected, so no error dialog
				// appears and control falls through to the final log line.
				if (m_imageFunctionCanceled == false) {
					String errorMessage = e.getMessage();
					e.printStackTrace();
					Trace.logInfo(TRACE_CONTEXT, "createImage: failed" + errorMessage);
					String title = AppResourceManager
									.get("JFrameVirtualMedia_CANNOT_ADD_IMAGE_FILE");
					JLabel label = ComponentUtil.fixTitle(title, errorMessage);
					JOptionPane.showMessageDialog(m_frame, label, title, JOptionPane.ERROR_MESSAGE);

					killImageMessage(false);

					if (m_createImageDialog != null) {
						m_createImageDialog.closeDialog(1);
					}

					m_MainController.getUISession().setbCreateImageInProgress(false);
					return;
				}
			}
			Trace.logInfo(TRACE_CONTEXT, "createImage: created: "
							+ m_imageFullFileName);
		}
	};

	/**
	 * Create mode: fileName is the source, path the output folder, destFileName the image name
	 * without extension. For example path "/tmp" and name "disk1" give "/tmp/disk1.img" on Unix.
	 */
	public ImageHandler(ViewerMainController controller, VMDriveList driveList,
						String fileName, String path, String destFileName) {
		m_MainController = controller;
		m_frame = controller.getMainFrame();
		m_driveList = driveList;
		m_path = fileName;
		m_outputPath = path + File.separatorChar;
		m_outputName = destFileName;
		m_title = AppResourceManager.get("VirtualMedia_CreateImageDialogTitle");
		m_isCreatingImage = true;
		m_mess = AppResourceManager.get("VirtualMedia_CreateImageDialogLabel");
		initImageHandler();
	}

	/**
	 * Upload mode: localDriveId names the local drive to upload, and destFileName the image name
	 * on the server.
	 */
	public ImageHandler(ViewerMainController controller, VMDriveList driveList,
						int localDriveId, String uploadFileName, String destFileName) {
		m_MainController = controller;
		m_frame = controller.getMainFrame();
		m_driveList = driveList;
		m_localDriveId = localDriveId;
		m_path = uploadFileName;
		m_outputName = destFileName;
		m_title = AppResourceManager
						.get("VirtualMedia_RDOC_UPLOADING_IMAGE_DIALOG_TITLE");
		m_outputPath = "";
		m_isCreatingImage = false;
		m_mess = AppResourceManager
						.get("VirtualMedia_RDOC_UPLOADING_IMAGE_DIALOG_MSG");
		initImageHandler();
	}

	private void initImageHandler() {
		// Must come before isPathToDisk, which calls through this static field.
		m_nativeLibrary = VMMenuHandler.getNativeLibrary();

		m_isDisk = isPathToDisk(m_path);

		// Check if create smaller image is supported
		String propertyValue = PropertyManager.getStringProperty("CAPABILITY_CREATE_SMALLER_IMAGE");

		// Only the value "ENABLE", in any letter case, turns on the smaller image; a missing
		// property leaves it off.
		if (propertyValue != null && propertyValue.equalsIgnoreCase("ENABLE")) {
			Trace.logInfo(TRACE_CONTEXT, "Create Image: m_isFat32 = true");
			m_isFat32 = true;
		} else {
			Trace.logInfo(TRACE_CONTEXT, "Create Image: m_isFat32 = false");
			m_isFat32 = false;
		}

		if (m_isCreatingImage) { // Creating Image
			m_imageFullFileName = m_outputPath + m_outputName + ".img";

			m_createImageDialog = m_MainController.getCreateImageDialog();
			PropertyManager.removeListener(m_percentageListenerCreateImageDialog);
			// The create dialog receives VM_PERCENTAGE updates through this listener until
			// killImageMessage removes it.
			m_percentageListenerCreateImageDialog = new PercentageListenerCreateImageDialog(
							m_createImageDialog);
			PropertyManager.addListener(m_percentageListenerCreateImageDialog);

			// Cleared again by the runner, killImageMessage or the error paths.
			m_MainController.getUISession().setbCreateImageInProgress(true);
		} else { // Uploading Image
			// m_outputPath is "" in this mode, so the full name equals the destination name.
			m_imageFullFileName = m_outputPath + m_outputName;

			m_imageMessage = new JMessageDialog(m_MainController.getMainFrame(), m_title, m_mess, AppResourceManager
							.get("VirtualMedia_RDOC_UPLOADING_IMAGE_DIALOG_SOURCE_FILE")
							+ " " + m_path, AppResourceManager
							.get("VirtualMedia_CreateImageDialogImageFileLabel")
							+ " " + m_imageFullFileName);

			PropertyManager.removeListener(m_percentageListener);

			m_percentageListener = new PercentageListener(m_imageMessage);

			PropertyManager.addListener(m_percentageListener);

			m_MainController.getUISession().setUploadImageInProgress(true);

			// Add window listener for the case when user close the window without cancel or finish button
			addWindowListenerForImageUploadProgress();
		}

		// Shared cancel handler for both modes; it is also run by closeDialog and by the
		// window-close confirmation through doClick.
		m_actionListener = new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				// Set first so that killImageMessage deletes the partial file and the runner
				// suppresses the failure the cancel causes.
				m_imageFunctionCanceled = true;

				if (m_isCreatingImage) {
					Trace.logInfo(TRACE_CONTEXT, "Create Image: Cancel clicked");
					m_nativeLibrary.createImageCancel();
					killImageMessage(true);
				} else {
					m_nativeLibrary.uploadServerImageCancel();

					VMServerImageList serverImageList = (VMServerImageList) PropertyManager
									.getProperty("VM_SERVERIMAGES");

					if (serverImageList != null) {
						// Linear search by name; only the first image whose name equals
						// m_outputName is deleted, after which the server list is requested again.
						for (int cx = 0; cx < serverImageList.getNumberOfImages(); cx++) {
							VMServerImage serverImage = serverImageList
											.getServerImage(cx);

							if (serverImage != null
											&& serverImage.getName().equals(m_outputName)) {
								m_nativeLibrary.requestServerImageDelete(serverImage
												.getIndex());
								m_nativeLibrary.getServerImageList();
								break;
							}
						}
					}

					m_imageMessage.m_imageProgress.setVisible(false);

					killImageMessage(true);
					m_nativeLibrary.removeLocalDriveImage(m_localDriveId);
					m_imageMessage = null;

					ControllerHandler.closeServerSideDialog();
				}
			}
		};

		// The thread is started before the cancel listener is attached to the dialog.
		if (m_isCreatingImage) { // Creating Image
			createThread();
			m_createImageDialog.setCancelButtonListener(m_actionListener);
		} else { // Uploading Image
			// The Finish button only closes the server-side dialog; the upload has already been
			// torn down by then.
			m_UploadFinishActionListener = new ActionListener() {
				public void actionPerformed(ActionEvent ev) {

					// close dialog after uploading image
					ControllerHandler.closeServerSideDialog();
				}
			};

			m_imageMessage.getCancelButton().addActionListener(m_actionListener);

			// Issued on the calling thread; later progress reaches m_percentageListener as
			// VM_SERVERIMAGES property events.
			int code = m_nativeLibrary.uploadServerImages(m_localDriveId, m_outputName);
			
			if (code != VMConstants.API_SUCCESS){
				String message;
				// Codes 2, 3 and 5 each have their own message; every other failing code gets the
				// generic upload failure text.
				switch (code){
			        case 2:
			                message = AppResourceManager.get("VirtualMedia_RDOC_UPLOAD_DIALOG_NOT_AN_IMAGE");
			                break;
			        case 3:
			                message = AppResourceManager.get("VirtualMedia_RDOC_UPLOAD_DIALOG_INVALID_SIZE");
			                break;
			        case 5:
			                message = AppResourceManager.get("VirtualMedia_RDOC_UPLOAD_DIALOG_IMAGE_EXIST");
			                break;
			        default:
						message = AppResourceManager.get("VirtualMedia_RDOC_UPLOAD_DIALOG_UPLOAD_IMAGE_FAILED");
						break;
				}
						
				// Tear down the progress dialog, local drive and flags first, then show the modal
				// error.
				m_imageMessage.m_imageProgress.setAlwaysOnTop(false);
				m_imageMessage.m_imageProgress.setVisible(false);
				killImageMessage(true);
				m_nativeLibrary.removeLocalDriveImage(m_localDriveId);
				m_MainController.getUISession().setUploadImageInProgress(false);
				m_imageMessage = null;
				ControllerHandler.closeServerSideDialog();
				
				String title = AppResourceManager
						.get("JFrameVirtualMedia_CANNOT_ADD_IMAGE_FILE");
				JLabel label = ComponentUtil.fixTitle(title, message);
				JOptionPane.showMessageDialog(m_frame, label, title, JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * Does nothing when no progress dialog exists. Otherwise closing the window asks for
	 * confirmation; Yes clicks Cancel, running the full cancel path, and No does nothing further.
	 */
	private void addWindowListenerForImageUploadProgress() {
		if (m_imageMessage == null || m_imageMessage.m_imageProgress == null) {
			return;
		}

		WindowAdapter adapter = new WindowAdapter() {
			public void windowClosing(WindowEvent event) {
				String title = AppResourceManager
								.get("VirtualMedia_RDOC_UPLOADING_IMAGE_DIALOG_TITLE");
				String msg = AppResourceManager
								.get("RDOC_UPLOAD_IMAGE_Session_Close_Confirm_Msg");
				int value = JOptionPane.showConfirmDialog(
								m_imageMessage.m_imageProgress, msg, title,
								JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

				if (value == JOptionPane.YES_OPTION) {
					m_imageMessage.m_imageProgress.getCancelButton().doClick();
				}
			}
		};

		m_imageMessage.m_imageProgress.addWindowListener(adapter);
	}

	/**
	 * Closing the success window by its frame button has the same effect as Finish.
	 */
	private void addWindowListenerForImageUploadSuccess() {
		if (imageSucess == null || imageSucess.m_imageProgress == null) {
			return;
		}

		WindowAdapter adapter = new WindowAdapter() {
			public void windowClosing(WindowEvent event) {

				ControllerHandler.closeServerSideDialog();
			}
		};

		imageSucess.m_imageProgress.addWindowListener(adapter);
	}

	public boolean isFinished() {
		return m_imageFunctionFinished;
	}


	/**
	 * Drives a JMessageDialog from property events; it is registered only for uploads by
	 * initImageHandler and showDialog.
	 */
	public class PercentageListener implements PropertyChangeListener {
		JMessageDialog m_dialog;

		public PercentageListener(JMessageDialog dialog) {
			m_dialog = dialog;
		}

		public void propertyChange(PropertyChangeEvent evt) {
			String name = evt.getPropertyName();
			Object val = evt.getNewValue();

			// In create mode it reacts to VM_PERCENTAGE and ends the dialog at 100 or above.
			if (m_isCreatingImage) { // Creating Image
				if (name.equalsIgnoreCase("VM_PERCENTAGE")) {
					VMPercentageUpdate update = (VMPercentageUpdate) val;
					int percent = update.getPercent();
					Trace.logInfo(TRACE_CONTEXT, "PercentageListener.propertyChange: "
									+ "name=" + name + " percent::" + percent);
					m_dialog.updatePercent(percent);

					if (100 <= percent) {
						killImageMessage(true);
					}
				}
			} else if (name.equalsIgnoreCase("VM_SERVERIMAGES")) { // Uploading Image
				VMServerImageList list = (VMServerImageList) val;
				int action = list.getLastAction();

				Trace.logInfo(TRACE_CONTEXT, "PercentageListener.propertyChange: "
								+ "lastAction=" + action);

				// Last action 5 carries an upload percentage; 4 carries a status code.
				if (5 == action) {
					int percent = list.getUploadPercent();
					m_dialog.updatePercent(percent);

					// Any value of 100 or more counts as done: the native running flag is cleared,
					// which makes showDialog show the success dialog instead of progress.
					if (100 <= percent) {
						m_imageFunctionFinished = true;

						killImageMessage(true);

						m_nativeLibrary.setImageRunning(false);
						m_nativeLibrary.removeLocalDriveImage(m_localDriveId);

						// m_mess is replaced, so a success dialog later rebuilt by showDialog uses
						// this text.
						m_mess = AppResourceManager
										.get("VirtualMedia_CreatingImageSucess");

						// after upload, show uploading success message
						imageSucess = new JMessageDialog(m_MainController.getMainFrame(),
										m_title, m_mess, AppResourceManager
										.get("VirtualMedia_RDOC_UPLOADING_IMAGE_DIALOG_SOURCE_FILE")
										+ " " + m_path,
										AppResourceManager
														.get("VirtualMedia_CreateImageDialogImageFileLabel")
														+ m_outputName + ".img",
										AppResourceManager.get("Dialog_Finish"),
										false, false);
						imageSucess.m_imageProgress.getCancelButton()
										.addActionListener(m_UploadFinishActionListener);
						imageSucess.m_imageProgress.setAlwaysOnTop(false);

						addWindowListenerForImageUploadSuccess();
					}
				} else if (4 == action) {

					int status = list.getStatus();
					Trace.logInfo(TRACE_CONTEXT, "PercentageListener.propertyChange: "
									+ "upload status=" + status);

					// Status 1 clears both create and upload flags in VMMenuController and the UI
					// session, then shows an error.
					if (1 == status) {
						VMMenuController.setCreateImageInProgress(false);
						m_MainController.getUISession().setbCreateImageInProgress(false);
						VMMenuController.setUploadImageInProgress(false);
						m_MainController.getUISession().setUploadImageInProgress(false);

						if (m_imageMessage != null) {
							m_imageMessage.kill();
							m_imageMessage = null;
						}

						m_mess = AppResourceManager.get("VirtualMedia_CratingImageError");

						String title = AppResourceManager.get("Dialog_Error");
						JOptionPane.showMessageDialog(m_frame, m_mess, title, JOptionPane.ERROR_MESSAGE);
					} else if (6 == status) {
						m_nativeLibrary.requestServerImageDelete(m_localDriveId + 1);
						killImageMessage(true);
					}
				}
			}
		}
	}

	/**
	 * Feeds create progress into CreateImageDialog until 100 percent.
	 */
	public class PercentageListenerCreateImageDialog implements PropertyChangeListener {
		CreateImageDialog m_dialog;

		public PercentageListenerCreateImageDialog(CreateImageDialog dialog) {
			m_dialog = dialog;
		}



		public void propertyChange(PropertyChangeEvent evt) {
			String name = evt.getPropertyName();
			Object val = evt.getNewValue();

			if (name.equalsIgnoreCase("VM_PERCENTAGE")) {
				VMPercentageUpdate update = (VMPercentageUpdate) val;
				int percent = update.getPercent();
				Trace.logInfo(TRACE_CONTEXT,
								"PercentageListenerCreateImageDialog.propertyChange: " + "name="
												+ name + " percent::" + percent);

				// Percent 100 or more, for example 100 or 105, switches the dialog to success
				// instead of updating the bar.
				if (100 <= percent) {
					m_dialog.updateSuccess();
					killImageMessage(true);
				} else {
					m_dialog.updatePercent(percent);
				}
			}
		}
	}

	/**
	 *
	 * Test the path to see if it is a disk or iso.
	 *
	 * @param path
	 * @return true if it is a disk
	 */
	public final boolean isPathToDisk(String path) {
		final boolean diskTrue = true;
		final boolean diskFalse = false;

		// check if it is an iso or K-message
		int derr = m_nativeLibrary.createLocalDrive(path);

		// createLocalDrive returning -1 means no drive could be built from the path, and the path
		// is reported as not a disk.
		if (derr != -1) {
			Trace.logInfo(TRACE_CONTEXT, "ImageHandler::isPathToDisk: [" + path
							+ "]*********************");

			// now that we know there are valid contents . get the media
			// type
			int driveType = m_nativeLibrary.getLocalDriveObject(path).getLocalDriveType();

			// a CD drive is not a disk
			if (driveType == 2) {
				Trace.logInfo(TRACE_CONTEXT,
								"Drive is a CD.  Not supported in Create Image Feature");
				return diskFalse;
			} else {
				return diskTrue;
			}

		} else {
			return diskFalse;
		}
	}

	private void createThread() {
		// Thread with a requested stack of 2 * 1024 * 1024 = 2,097,152 bytes; the runner catches
		// StackOverflowError if that is still exceeded.
		m_imageThread = new Thread(null, imageRunner, "ExtraStackSpace", 2 * 1024 * 1024);
		m_imageThread.start();

	}

	/**
	 * The canceled argument is not read; file deletion depends on m_imageFunctionCanceled instead.
	 */
	private void killImageMessage(boolean canceled) {
		if (m_imageFunctionCanceled == true) {
			File file = new File(m_imageFullFileName);

			if (file.exists()) {
				boolean del = file.delete();
				Trace.logInfo(TRACE_CONTEXT, "killImageMessage::m_imageFunctionCanceled file deleted::"
								+ del);
			}
		}

		Trace.logInfo(TRACE_CONTEXT, "Removing m_percentageListener");

		// Removed in both modes; in create mode the create-dialog listener is removed as well.
		PropertyManager.removeListener(m_percentageListener);
		Trace.logInfo(TRACE_CONTEXT, "killImageMessage m_isCreatingImage::" + m_isCreatingImage);

		if (m_isCreatingImage) {
			VMMenuController.setCreateImageInProgress(false);
			Trace.logInfo(TRACE_CONTEXT, "Removing m_percentageListenerCreateImageDialog");
			PropertyManager.removeListener(m_percentageListenerCreateImageDialog);
			m_MainController.getUISession().setbCreateImageInProgress(false);
		} else {
			// Null after an earlier teardown or hideDialog, so a repeated call skips straight to
			// clearing the flags.
			if (m_imageMessage != null) {
				m_imageMessage.getCancelButton().removeActionListener(
								m_actionListener);
				Trace.logInfo(TRACE_CONTEXT, "killImageMessage calling kill");
				// Disposed before kill wakes the dialog's own thread, which disposes it too: two
				// threads disposing it at once can leave one of them waiting forever.
				m_imageMessage.m_imageProgress.dispose();
				m_imageMessage.kill();
				m_imageMessage = null;
			}

			VMMenuController.setUploadImageInProgress(false);
			m_MainController.getUISession().setUploadImageInProgress(false);
		}
	}

	/**
	 * The progress dialog is checked first; the success dialog counts only when progress is not
	 * visible.
	 */
	public boolean isVisible() {
		boolean visible = false;

		if (m_imageMessage != null) {
			visible = m_imageMessage.m_imageProgress.isVisible();
		}

		if (!visible && imageSucess != null) {
			visible = imageSucess.m_imageProgress.isVisible();
		}

		return visible;
	}

	/**
	 * Chooses by the native running flag: when not running, the success dialog is created once and
	 * reused; while running, a progress dialog dropped by hideDialog is rebuilt with a fresh
	 * listener and cancel handler.
	 */
	public void showDialog() {
		boolean completed = !m_nativeLibrary.isImageRunning();

		if (completed == true) {
			if (imageSucess == null) {// Show Upload image succeeding message until click 'Finish' at first time.
				// After upload, show uploading success message
				imageSucess = new JMessageDialog(m_MainController.getMainFrame(), m_title,
								m_mess, AppResourceManager.get("VirtualMedia_RDOC_UPLOADING_IMAGE_DIALOG_SOURCE_FILE")
								+ " " + m_path, AppResourceManager.get("VirtualMedia_CreateImageDialogImageFileLabel")
								+ m_outputName + ".img", AppResourceManager.get("Dialog_Finish"), false, false);
				imageSucess.m_imageProgress.getCancelButton().addActionListener(
								m_UploadFinishActionListener);

				addWindowListenerForImageUploadSuccess();
			}
			imageSucess.m_imageProgress.setVisible(true);
		} else {
			if (m_imageMessage == null) {
				m_imageMessage = new JMessageDialog(m_MainController.getMainFrame(), m_title,
								m_mess, AppResourceManager.get("VirtualMedia_RDOC_UPLOADING_IMAGE_DIALOG_SOURCE_FILE")
								+ " " + m_path,
								AppResourceManager.get("VirtualMedia_CreateImageDialogImageFileLabel")
												+ " " + m_imageFullFileName);
				PropertyManager.removeListener(m_percentageListener);
				m_percentageListener = new PercentageListener(m_imageMessage);
				PropertyManager.addListener(m_percentageListener);
				m_imageMessage.getCancelButton().addActionListener(
								m_actionListener);
				// Add window listener for the case when user close the window without cancel or finish button
				addWindowListenerForImageUploadProgress();
			}
			m_imageMessage.m_imageProgress.setVisible(true);
		}
	}

	/**
	 * Clicking Cancel runs the full cancel path for a running upload; the success dialog is just
	 * hidden and dropped.
	 */
	public void closeDialog() {
		if (m_imageMessage != null && m_imageMessage.m_imageProgress != null) {
			m_imageMessage.getCancelButton().doClick();
		}

		if (imageSucess != null && imageSucess.m_imageProgress != null) {
			imageSucess.m_imageProgress.setVisible(false);
			imageSucess.m_imageProgress = null;
			imageSucess = null;
		}
	}

	/**
	 * Hides without cancelling; both references are dropped, so showDialog rebuilds the dialog
	 * while the work goes on.
	 */
	public void hideDialog() {

		if (m_imageMessage != null && m_imageMessage.m_imageProgress != null) {

			m_imageMessage.m_imageProgress.setVisible(false);
			m_imageMessage.m_imageProgress = null;
			m_imageMessage = null;
		}

		if (imageSucess != null && imageSucess.m_imageProgress != null) {
			imageSucess.m_imageProgress.setVisible(false);
			imageSucess.m_imageProgress = null;
			imageSucess = null;
		}
	}
}
