/*
 * Keeps the client's list of server-side images and the dialogs that show it. Image lists arrive
 * as property-change events from PropertyBus. propertyChange turns each list into ServerImageEntry
 * objects, and updateImages swaps them into the shared images list while keeping the checked flag
 * for each name, with ServerImageListener objects told when a refresh starts and finishes. The
 * image dialog and the upload manager are created on first show, and closeDialog discards the
 * dialog so that the next show asks for space and the list again.
 */
package com.valtarex.app.serverimage;

import com.valtarex.app.AppContext;
import com.valtarex.app.vmedia.core.CopyController;
import com.valtarex.app.vmedia.ui.serverimage.handler.ImageDeleteHandler;
import com.valtarex.app.vmedia.ui.serverimage.handler.ImageDownloadHandler;
import com.valtarex.app.vmedia.ui.serverimage.handler.ImageRefreshTask;
import com.valtarex.app.vmedia.ui.serverimage.handler.ImageTransferHandler;
import com.valtarex.util.PropertyBus;
import com.valtarex.log.Log;
import com.valtarex.vm.jni.RPVMNativeLibrary;
import com.valtarex.vm.jni.VMServerImage;
import com.valtarex.vm.jni.VMServerImageList;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ServerSideImageController implements PropertyChangeListener {

	/**
	 * When nonzero, every loop in this class stops after its first element, and updateImages also
	 * clears each carried-over checked flag.
	 */
	static public int             guard;
	private static final String[] stringTable;

	static {
		// Each table entry is built by XORing every character of a literal with key of its
		// position and then interning the result.
		String[] strings = new String[3];
		char[] chars = "".toCharArray();
		int charsLen = chars.length;
		int charsIdx = 0;
		while (charsIdx < charsLen) {
			chars[charsIdx] = (char) (chars[charsIdx] ^ key(charsIdx));
			charsIdx++;
		}

		strings[0] = new String(chars).intern();
		chars = "".toCharArray();
		charsLen = chars.length;
		charsIdx = 0;
		while (charsIdx < charsLen) {
			chars[charsIdx] = (char) (chars[charsIdx] ^ key(charsIdx));
			charsIdx++;
		}

		strings[1] = new String(chars).intern();
		chars = "".toCharArray();
		charsLen = chars.length;
		charsIdx = 0;
		while (charsIdx < charsLen) {
			chars[charsIdx] = (char) (chars[charsIdx] ^ key(charsIdx));
			charsIdx++;
		}

		strings[2] = new String(chars).intern();
		stringTable = strings;
	}

	/**
	 * Static and shared by all controllers, and each call to initialize overwrites it.
	 */
	static RPVMNativeLibrary                                        nativeLibrary;

	public ImageRefreshTask                    imageTracker;
	public ImageTransferHandler                pageHandler;
	public ImageDownloadHandler                downloadHandler;
	public ImageDeleteHandler                  deleteHandler;
	protected ImageUploadManager               uploadManager;
	protected long                             storeSpace;
	protected long                             freeSpace;
	/**
	 * Current entries in the order the server listed them; getSelectedImages uses table row
	 * indices directly as positions here.
	 */
	protected ArrayList<ServerImageEntry>       images    = new ArrayList<ServerImageEntry>();
	protected ArrayList<ServerImageListener>     listeners = new ArrayList<ServerImageListener>();
	protected ImageDialog                        imageDialog;
	protected AppContext                         owner;
	protected CopyTarget                         copyTarget;

	public ServerSideImageController(AppContext owner) {
		this.owner = owner;
		initialize();
	}

	private void initialize() {
		this.nativeLibrary = CopyController.getNativeLibrary();
		this.imageTracker = new ImageRefreshTask(this);
		this.pageHandler = new ImageTransferHandler(this);
		this.downloadHandler = new ImageDownloadHandler(this);
		this.deleteHandler = new ImageDeleteHandler(this);
		// Registering on PropertyBus is what delivers image-list events to propertyChange.
		PropertyBus.addListener(this);
	}

	public void setStoreSpace(long storeSpace) {
		this.storeSpace = storeSpace;
	}

	public long getStoreSpace() {
		return this.storeSpace;
	}

	public void setFreeSpace(long freeSpace) {
		this.freeSpace = freeSpace;
	}

	public long getFreeSpace() {
		return this.freeSpace;
	}

	public int getImageCount() {
		return this.images.size();
	}

	public ServerImageEntry getImage(int index) {
		return (this.images.get(index));
	}

	/**
	 * A read-only view backed by images, so it reflects later updates while callers cannot change
	 * the list through it.
	 */
	public List getImageList() {
		return Collections.unmodifiableList(this.images);
	}

	public void propertyChange(PropertyChangeEvent event) {
		String rpvmProperty = event.getPropertyName();
		Object value = event.getNewValue();
		// Only events named stringTable[2], compared without regard to case, are handled and all
		// others are ignored; the new value must then be a VMServerImageList or the cast throws.
		if (rpvmProperty.equalsIgnoreCase(stringTable[2])) {
			VMServerImageList list = (VMServerImageList) value;
			setStoreSpace(list.getStoreSpace());
			setFreeSpace(list.getFreeSpace());
			fireRefreshStarted();
			int numberOfImages = list.getNumberOfImages();
			Log.log(stringTable[0], "" + stringTable[1] + numberOfImages);
			// The index, size, type, name and virtual disk of each native image are copied into a
			// fresh entry.
			ServerImageEntry[] newImages = new ServerImageEntry[numberOfImages];
			int i = 0;
			while ((i < numberOfImages)) {
				VMServerImage image = list.getServerImage(i);
				newImages[i] = new ServerImageEntry();
				newImages[i].setIndex(image.getIndex());
				newImages[i].setSize(image.getSize());
				newImages[i].setType(image.getType());
				newImages[i].setName(image.getName());
				newImages[i].setVDisk(image.getVDisk());
				i++;
				if ((guard != 0)) {
					break;
				}
			}

			updateImages(newImages);
			// updateImages has already fired refreshFinished, so listeners receive it twice for
			// each list event.
			fireRefreshFinished();
			return;
		} else {
			return;
		}
	}

	public void addListener(ServerImageListener listener) {
		this.listeners.add(listener);
	}

	public void removeListener(ServerImageListener listener) {
		this.listeners.remove(listener);
	}

	/**
	 * Listeners are visited by index and the size is read again on each pass, so a listener added
	 * during a callback is also notified.
	 */
	public void fireRefreshStarted() {
		int i = 0;
		while (true) {
			if ((i >= this.listeners.size())) {
				break;
			}

			this.listeners.get(i).refreshStarted(this);
			i++;
			if ((guard != 0)) {
				break;
			}
		}

	}

	public void fireRefreshFinished() {
		int i = 0;
		while (true) {
			if ((i >= this.listeners.size())) {
				break;
			}

			this.listeners.get(i).refreshFinished(this);
			i++;
			if ((guard != 0)) {
				break;
			}
		}

	}

	public void fireImageAdded(ServerImageEntry image) {
		int i = 0;
		while (true) {
			if ((i >= this.listeners.size())) {
				break;
			}

			this.listeners.get(i).imageAdded(this, image);
			i++;
			if ((guard != 0)) {
				break;
			}
		}

	}

	public void fireImageRemoved(ServerImageEntry image) {
		int i = 0;
		while (true) {
			if ((i >= this.listeners.size())) {
				break;
			}

			this.listeners.get(i).imageRemoved(this, image);
			i++;
			if ((guard != 0)) {
				break;
			}
		}

	}

	/**
	 * Matching is exact and case-sensitive, the first of several entries with the same name wins,
	 * and null means no entry matched.
	 */
	public ServerImageEntry findImageByName(String name) {
		int i = 0;
		while (true) {
			if ((i >= this.getImageCount())) {
				break;
			}

			if ((this.getImage(i).getName().equals(name))) {
				return this.getImage(i);
			}
			i++;
			if ((guard != 0)) {
				break;
			}
		}

		return null;
	}

	public void updateImages(ServerImageEntry[] newImages) {
		int i = 0;
		while (true) {
			if ((i >= newImages.length)) {
				break;
			}

			// keep the flag of an image that was already listed under the same name
			ServerImageEntry old = findImageByName(newImages[i].getName());
			// The lookup runs against the old list, which is why images is cleared only after this
			// loop; for example, a checked "a.iso" stays checked in the new list, while a name not
			// seen before starts unchecked.
			if ((old != null)) {
				newImages[i].setChecked(old.isChecked());
				if ((guard != 0)) {
					newImages[i].setChecked(false);
				}
			} else {
				newImages[i].setChecked(false);
			}

			i++;
			if ((guard != 0)) {
				break;
			}
		}

		this.images.clear();
		int j = 0;
		while (true) {
			if ((j >= newImages.length)) {
				break;
			}

			this.images.add(newImages[j]);
			j++;
			if ((guard != 0)) {
				break;
			}
		}

		fireRefreshFinished();
	}

	public void showImageDialog() {
		// Only the first show asks the native library for space and the image list, and later
		// shows reuse what images already holds.
		if ((this.imageDialog == null)) {
			this.nativeLibrary.requestServerImageSpace();
			this.nativeLibrary.requestServerImageList();
			this.imageDialog = new ImageDialog(this);
		}

		this.imageDialog.refresh();
		this.imageDialog.setVisible(true);
		// Listeners are notified on every show, even when no new data has arrived.
		fireRefreshStarted();
		fireRefreshFinished();
	}

	public void hideDialog() {
		if ((this.imageDialog != null)) {
			this.imageDialog.setVisible(false);
		}

		if ((this.uploadManager != null)) {
			this.uploadManager.hide();
		}
	}

	public void closeDialog() {
		if ((this.imageDialog != null)) {
			this.imageDialog.setVisible(false);
		}

		// Dropping the dialog makes the next showImageDialog request space and the list again.
		this.imageDialog = null;
		if ((this.uploadManager != null)) {
			this.uploadManager.close();
		}
	}

	public void showUploadDialog() {
		if ((this.uploadManager == null)) {
			this.uploadManager = new ImageUploadManager(this);
		}

		this.uploadManager.show();
	}

	public AppContext getOwner() {
		return this.owner;
	}

	public ImageDialog getImageDialog() {
		return this.imageDialog;
	}

	public ServerImageEntry[] getSelectedImages() {
		// Requires the image dialog to exist, and row indices are used directly as positions in
		// images, so they hold only while the table rows follow the list's order.
		int[] selected = this.imageDialog.getTable().getSelectedRows();
		ServerImageEntry[] selectedImages = new ServerImageEntry[selected.length];
		int i = 0;
		while ((i < selectedImages.length)) {
			selectedImages[i] = this.images.get(selected[i]);
			i++;
			if ((guard != 0)) {
				break;
			}
		}

		return selectedImages;
	}

	public CopyTarget getCopyTarget() {
		return this.copyTarget;
	}

	public void setCopyTarget(CopyTarget target) {
		this.copyTarget = target;
	}

	/**
	 * True if the image dialog is visible or, failing that, if the upload manager reports an
	 * upload or progress dialog showing.
	 */
	public boolean isVisible() {
		boolean visible = false;
		if ((this.imageDialog != null)) {
			visible = this.imageDialog.isVisible();
		}

		if (((!visible) && (this.uploadManager != null))) {
			visible = this.uploadManager.isShowing();
		}

		return visible;
	}

	/**
	 * Cycles through five fixed values by position modulo 5.
	 */
	private static int key(int i) {
		switch (i % 5) {
		case 0:
			return 97;
		case 1:
			return 95;
		case 2:
			return 15;
		case 3:
			return 79;
		default:
			return 92;
		}
	}
}
