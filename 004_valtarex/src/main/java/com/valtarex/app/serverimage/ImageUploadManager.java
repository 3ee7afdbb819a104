/*
 * Runs the image upload UI for a ServerSideImageController and chooses between a file-picking
 * upload dialog and a progress dialog for a transfer already under way. Show creates the dialogs
 * lazily, hide only hides them, and close drops them so they are rebuilt when next needed. The
 * image index, name and path are held here and passed into a newly built progress dialog. Static
 * accessors let other classes in the package set these values and the progress dialog.
 */
package com.valtarex.app.serverimage;

import com.valtarex.app.vmedia.core.CopyController;
import com.valtarex.app.filecopy.ProgressDialog;
import com.valtarex.vm.jni.RPVMNativeLibrary;

public class ImageUploadManager {

	/**
	 * Static, so every instance shares it, and each constructor overwrites it with the library
	 * from CopyController.
	 */
	static RPVMNativeLibrary                                        nativeLibrary;

	protected UploadDialog                   uploadDialog;
	protected ServerSideImageController                        controller;
	protected ProgressPanel                 pendingPanel;
	protected UploadButton               uploadButton;
	protected CancelButton               cancelButton;
	private ProgressDialog       progressDialog;
	private String                 imagePath;
	private String                      imageName;
	private int                      imageIndex;

	public ImageUploadManager(ServerSideImageController controller) {
		this.controller = controller;
		this.nativeLibrary = CopyController.getNativeLibrary();
		this.pendingPanel = new ProgressPanel(this);
		this.uploadButton = new UploadButton(this);
		this.cancelButton = new CancelButton(this);
	}

	public void show() {
		// A progress dialog that is still running takes priority over both other branches.
		if (((this.progressDialog != null) && (this.progressDialog.isRunning()))) {
			this.progressDialog.showDialog();
		} else {
			// No running dialog is held here, but the native library reports a transfer in
			// progress, so progress is shown with the stored index, name and path.
			if ((nativeLibrary.isImageRunning())) {
				if ((this.progressDialog == null)) {
					this.progressDialog = new ProgressDialog(this.controller.owner, null, this.imageIndex, this.imageName, this.imagePath);
				}

				this.progressDialog.showDialog();
			} else {
				if ((this.uploadDialog == null)) {
					this.uploadDialog = new UploadDialog(this);
					this.uploadDialog.setLocationRelativeTo(this.controller.getImageDialog());
				}

				// A path field that is empty or holds only whitespace leaves the upload button
				// disabled.
				if ((this.uploadDialog.getPathField().getText().trim().length() == 0)) {
					this.uploadButton.setEnabled(false);
				}

				this.uploadDialog.setVisible(true);
			}

		}
	}

	public void hide() {
		if ((this.uploadDialog != null)) {
			this.uploadDialog.setVisible(false);
		}

		if ((this.progressDialog != null)) {
			this.progressDialog.hideDialog();
		}

	}

	public void close() {
		if ((this.uploadDialog != null)) {
			this.uploadDialog.setVisible(false);
		}

		// Clearing the references makes show create new dialogs when they are next needed, which
		// hide does not do.
		this.uploadDialog = null;
		if ((this.progressDialog != null)) {
			this.progressDialog.closeDialog();
		}

		this.progressDialog = null;
	}

	public boolean isShowing() {
		boolean showing = false;
		if ((this.uploadDialog != null)) {
			showing = this.uploadDialog.isVisible();
		}

		if (((!showing) && (this.progressDialog != null))) {
			showing = this.progressDialog.isDialogVisible();
		}

		return showing;
	}

	public ServerSideImageController getController() {
		return this.controller;
	}

	/**
	 * Package-level accessors for the private fields, and each setter returns the value it stored.
	 */
	static String setImagePath(ImageUploadManager manager, String imagePath) {
		{
			manager.imagePath = imagePath;
			return imagePath;
		}
	}

	static String setImageName(ImageUploadManager manager, String imageName) {
		{
			manager.imageName = imageName;
			return imageName;
		}
	}

	static String getImagePath(ImageUploadManager manager) {
		{
			return manager.imagePath;
		}
	}

	static String getImageName(ImageUploadManager manager) {
		{
			return manager.imageName;
		}
	}

	static int setImageIndex(ImageUploadManager manager, int imageIndex) {
		{
			manager.imageIndex = imageIndex;
			return imageIndex;
		}
	}

	static int getImageIndex(ImageUploadManager manager) {
		{
			return manager.imageIndex;
		}
	}

	static ProgressDialog setProgressDialog(ImageUploadManager manager, ProgressDialog progressDialog) {
		{
			manager.progressDialog = progressDialog;
			return progressDialog;
		}
	}
}
