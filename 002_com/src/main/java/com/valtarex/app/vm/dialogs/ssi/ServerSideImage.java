/*
 * Holds one server image's attributes as plain get/set pairs.
 * ServerSideImageController.propertyChange creates one of these for each entry of the native image
 * list, setting id, size, type, name and VDiskId. The controller keeps the selection flag across
 * refreshes by matching names.
 */
package com.valtarex.app.vm.dialogs.ssi;

/**
* This class is used to hold attributs of an image on the server.
* <br>Project: vm
*/

public class ServerSideImage {

    /**
     * These are the values for setDataSource, numbered 0 to 4.
     */
    public static final int SOURCE_TYPE_PERSISTENT_STORAGE = 0;
    public static final int SOURCE_TYPE_TEMPORARY_STORAGE = 1;
    public static final int SOURCE_TYPE_NFS_SERVER = 2;
    public static final int SOURCE_TYPE_SMB_SERVER = 3;
    public static final int SOURCE_TYPE_iSCSI_SERVER = 4;

    private int m_id;
    private int m_vDiskId;
    private String m_name;
    private long m_imageSize;
    private boolean m_isWritable;
    private boolean m_isRemovable;
    private boolean m_isMounted;
    private int m_imageType;
    private int m_sourceType;
    /**
     * Table selection state. New objects start unselected, and setImageList copies the flag from
     * the previous image with the same name.
     */
    private boolean m_isSelected = false;

    public void setId(int id) {
        m_id = id;
    }

    public int getId() {
        return m_id;
    }


    public void setVDiskId(int id) {
        m_vDiskId = id;
    }

    public int getVDiskId() {
        return m_vDiskId;
    }

    public void setName(String name) {
        m_name = name;
    }

    public String getName() {
        return m_name;
    }

    public void setImageSize(long size) {
        m_imageSize = size;
    }

    public long getImageSize() {
        return m_imageSize;
    }

    public void setRemovable(boolean removable) {
        m_isRemovable = removable;
    }

    public boolean isRemovable() {
        return m_isRemovable;
    }

    public void setWritable(boolean writable) {
        m_isWritable = writable;
    }

    public boolean isWritable() {
        return m_isWritable;
    }

    public void setMounted(boolean mounted) {
        m_isMounted = mounted;
    }

    public boolean isMounted() {
        return m_isMounted;
    }

    public boolean getSelected() {
        return m_isSelected;
    }

    public void setSelected(boolean selected) {
        m_isSelected = selected;
    }

    /**
     * Returns the same field as getImageSize.
     */
    public long getSize() {
        return m_imageSize;
    }

    public void setImageType(int type) {
        m_imageType = type;
    }

    public int getImageType() {
        return m_imageType;
    }

    public void setDataSource(int src) {
        m_sourceType = src;
    }

    public int getDataSource() {
        return m_sourceType;
    }

}
