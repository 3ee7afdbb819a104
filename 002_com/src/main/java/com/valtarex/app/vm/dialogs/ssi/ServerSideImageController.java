/*
 * Keeps the server's image list and storage space, and notifies registered ServerSideImageListener
 * objects when they change. Data arrives as a VM_SERVERIMAGES property change from
 * PropertyManager, which the controller subscribes to when it is constructed. showDialog asks the
 * native library for space and list when the dialog is first built. The controller also owns the
 * dialog, its four actions and a lazily created ImageUploadDialogController, and it hides or
 * closes both dialogs together.
 */
package com.valtarex.app.vm.dialogs.ssi;

import com.valtarex.app.ViewerMainController;
import com.valtarex.app.vm.actions.VMMenuHandler;
import com.valtarex.app.vm.dialogs.ssi.actions.CloseSSIAction;
import com.valtarex.app.vm.dialogs.ssi.actions.DeleteAction;
import com.valtarex.app.vm.dialogs.ssi.actions.ShowSSIDialog;
import com.valtarex.app.vm.dialogs.ssi.actions.UploadAction;
import com.valtarex.util.PropertyManager;
import com.valtarex.util.log.Trace;
import com.valtarex.vm.jni.RPVMNativeLibrary;
import com.valtarex.vm.jni.VMServerImage;
import com.valtarex.vm.jni.VMServerImageList;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
* The <code>ServerSideImageController</code> class provides the access to the actions related to the
* ServerSideImageDialog, such as deleting, changing properties of images...etc
* <br>Project: vm
*/

public class ServerSideImageController implements PropertyChangeListener {

    private static final String TRACE_CONTEXT = "ServerSideImageController";

    /**
     * This field is static and shared by all instances, and it is reassigned on each construction.
     */
    static RPVMNativeLibrary m_nativeLibrary;

    public CloseSSIAction m_closeDialogAction;
    public ShowSSIDialog m_showDialogAction;
    public UploadAction m_uploadAction;
    public DeleteAction m_deleteAction;

    protected ImageUploadDialogController m_uploadDialogController;

    protected long m_totalSpace;

    protected long m_availableSpace;

    /**
     * A raw list of ServerSideImage that setImageList replaces as a whole; getSelectedImages maps
     * table row indexes straight into it.
     */
    protected java.util.ArrayList  m_imageList = new ArrayList();

    /**
     * A raw list of ServerSideImageListener. A listener added twice is notified twice, and
     * removeListener removes one occurrence.
     */
    protected java.util.ArrayList m_listenerList = new ArrayList();

    protected ServerSideImageDialog m_dialog;

    protected ViewerMainController m_mainController;

    protected SSDialogListener listener;

    public ServerSideImageController(ViewerMainController controller) {
        m_mainController = controller;
        initServerSideImageController();
    }

    private void initServerSideImageController() {

        m_nativeLibrary = VMMenuHandler.getNativeLibrary();

        m_closeDialogAction = new CloseSSIAction(this);
        m_showDialogAction = new ShowSSIDialog(this);
        m_uploadAction = new UploadAction(this);
        m_deleteAction = new DeleteAction(this);

        // Registering here means server image updates are received even before any dialog exists.
        PropertyManager.addListener(this);
    }

    public void setTotalSpace(long size) {
        m_totalSpace = size;
    }

    public  long getTotalSpace() {
        return m_totalSpace;
    }

    public void setAvailableSpace(long size) {
        m_availableSpace = size;
    }

    public long getAvailableSpace() {
        return m_availableSpace;
    }

    public int getImageListCount() {
        return  m_imageList.size();
    }

    public ServerSideImage getImageAt(int idx) {
        return (ServerSideImage) m_imageList.get(idx);
    }

    public List getImageList() {
        // Returns a read-only view rather than a copy, so it reflects later changes to the list.
        return Collections.unmodifiableList(m_imageList);
    }


    public void propertyChange(PropertyChangeEvent event) {
        String name = event.getPropertyName();
        Object value = event.getNewValue();

        // The name match ignores case, and other properties are ignored. The value must be a
        // VMServerImageList, or the cast fails.
        if (name.equalsIgnoreCase("VM_SERVERIMAGES")) {

            VMServerImageList imageList = (VMServerImageList) value;
            // Space is updated and announced before the list is rebuilt.
            setTotalSpace(imageList.getStoreSpace());
            setAvailableSpace(imageList.getFreeSpace());

            fireSpaceChanged();

            int iNoImages = imageList.getNumberOfImages();
            Trace.logInfo(TRACE_CONTEXT, "::propertyChange Number of server images " + iNoImages);

            // A fresh object is made for each server entry; setImageList fills in its selection
            // afterwards.
            ServerSideImage[] imgList = new ServerSideImage[iNoImages];
            for (int i = 0; i < iNoImages; i++) {
                VMServerImage servImage = imageList.getServerImage(i);
                imgList[i] = new ServerSideImage();
                imgList[i].setId(servImage.getIndex());
                imgList[i].setImageSize(servImage.getSize());
                imgList[i].setImageType(servImage.getType());
                imgList[i].setName(servImage.getName());
                imgList[i].setVDiskId(servImage.getVDisk());
            }

            setImageList(imgList);
            fireImageListChanged();

        }
    }

    public void addListener(ServerSideImageListener listener) {
        m_listenerList.add(listener);
    }

    public void removeListener(ServerSideImageListener listener) {
        m_listenerList.remove(listener);
    }

    public void fireSpaceChanged() {
        for (int i = 0; i < m_listenerList.size(); i++) {
            ServerSideImageListener listener = (ServerSideImageListener)m_listenerList.get(i);
            listener.spaceChanged(this);
        }
    }

    public void fireImageListChanged() {

        for (int i = 0; i < m_listenerList.size(); i++) {
            ServerSideImageListener listener = (ServerSideImageListener)m_listenerList.get(i);
            listener.imageListChanged(this);
        }
    }

    public void fireImageAdded(ServerSideImage image) {

        for (int i = 0; i < m_listenerList.size(); i++) {
            ServerSideImageListener listener = (ServerSideImageListener)m_listenerList.get(i);
            listener.imageAdded(this, image);
        }
    }

    public void fireImageRemoved(ServerSideImage image) {

        for (int i = 0; i < m_listenerList.size(); i++) {
            ServerSideImageListener listener = (ServerSideImageListener)m_listenerList.get(i);
            listener.imageRemoved(this, image);
        }
    }

    /**
     * A linear search by exact name: with duplicate names the first match wins, and null means not
     * found.
     */
    public ServerSideImage findImage(String name) {
        for (int i = 0; i < getImageListCount(); i++) {
            if (getImageAt(i).getName().equals(name)) {
                return getImageAt(i);
            }
        }
        return null;
    }

    public void setImageList(ServerSideImage[] list) {

        // make sure if the image is selected, the selection
        // is still intact
        for (int i = 0; i < list.length; i++) {
            // This runs before the clear below, so findImage still searches the old list. For
            // example, if boot.iso was selected before, the new boot.iso stays selected, while a
            // name not in the old list starts unselected.
            ServerSideImage currImage = findImage(list[i].getName());
            if (currImage != null)
                list[i].setSelected(currImage.getSelected());
            else
                list[i].setSelected(false);
        }

        m_imageList.clear();
        for (int i = 0; i < list.length; i++) {
            m_imageList.add(list[i]);
        }
        fireImageListChanged();
    }

    public void showDialog() {
        if (m_dialog == null) {
            // Data is requested only when the dialog is first built, and the answer comes back
            // later through propertyChange.
            m_nativeLibrary.requestServerImageSpace();
            m_nativeLibrary.requestServerImageList();

            m_dialog = new ServerSideImageDialog(this);

        }
        // Each show refreshes the dialog and sends both events again, so listeners get the current
        // values even when no update has arrived.
        m_dialog.updateData();
        m_dialog.setVisible(true);
        fireSpaceChanged();
        fireImageListChanged();
    }

    public void hideDialog() {
        if (m_dialog != null) {
            m_dialog.setVisible(false);
        }
        if (m_uploadDialogController != null) {
            m_uploadDialogController.hideDialog();
        }
    }

    public void closeDialog() {
        if (m_dialog != null) {
            m_dialog.setVisible(false);
        }
        // Dropping the dialog makes the next showDialog build a new one and request fresh data.
        // The upload controller is kept, but its windows are dropped.
        m_dialog = null;
        if (m_uploadDialogController != null) {
            m_uploadDialogController.closeDiloag();
        }

    }

    public void showUploadDialog() {

        if (m_uploadDialogController == null)
            m_uploadDialogController = new ImageUploadDialogController(this);

        m_uploadDialogController.showDialog();
    }

    public ViewerMainController getMainController() {
        return m_mainController;
    }

    public ServerSideImageDialog getDialog() {
        return m_dialog;
    }

    public ServerSideImage[] getSelectedImages() {
        // This needs an existing dialog. Selected row indexes are used directly as indexes into
        // m_imageList, so table rows must follow list order.
        int[] iRows = m_dialog.getImageTable().getSelectedRows();
        ServerSideImage[] imageReturn = new ServerSideImage[iRows.length];
        for (int i = 0; i < imageReturn.length; i++) {
            imageReturn[i] = (ServerSideImage)m_imageList.get(iRows[i]);
        }

        return imageReturn;
    }

    public SSDialogListener getSSDialogListener() {
        return listener;
    }

    public void setSSDialogListener(SSDialogListener listener){
        this.listener = listener;
    }

    /**
     * As in the upload controller, the upload windows are checked only when this dialog is not
     * visible.
     */
    public boolean isVisible() {
        boolean rv = false;
        if (m_dialog != null)
            {
                rv = m_dialog.isVisible();
            }
        if (!rv && m_uploadDialogController
            != null)
            {
                rv = m_uploadDialogController.isVisible();
            }
        return rv;
    }
}
