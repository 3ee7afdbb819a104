/*
 * Keeps an array of VMServerImage entries together with the state of the latest image action. That
 * state covers the last action, status, index, upload flag and percentage, and the store's id,
 * name, total and free space. The array is null until allocate sizes it, so getServerImage,
 * setServerImage and getNumberOfImages throw NullPointerException if called first. Constants give
 * image types and formats, info flag bits, action response codes and result codes.
 */
package com.valtarex.vm.jni;

/**
 * Holds the list of server images and the state of the last image action.
 */
public class VMServerImageList
{
    // server image types
    public static final int SERVER_IMAGE_TYPE_CD = 0;
    public static final int SERVER_IMAGE_TYPE_FD = 1;

    // server image formats
    public static final int SERVER_IMAGE_FORMAT_RAW = 0;
    public static final int SERVER_IMAGE_FORMAT_ISO = 1;

    public static final int SERVER_IMAGE_STORE_PERM = 16;
    
    /**
     * The info flags are distinct bits, so they combine with | and are tested with &: WRITEABLE
     * plus MOUNTED_RW is 0x201, and 0x201 & SERVER_IMAGE_INFO_MOUNTED_RO_FLAG is 0.
     */
    public static final int SERVER_IMAGE_INFO_WRITEABLE_FLAG = 0x1;
    public static final int SERVER_IMAGE_INFO_REMOVABLE_FLAG = 0x2;
    public static final int SERVER_IMAGE_INFO_UPDATABLE_FLAG = 0x4;
    public static final int SERVER_IMAGE_INFO_MOUNTED_RO_FLAG = 0x100;
    public static final int SERVER_IMAGE_INFO_MOUNTED_RW_FLAG = 0x200;
    public static final int SERVER_IMAGE_INFO_RDOC_FLAG = 0x400;

    // sub-actions on the requested action
    public static final int SERVER_IMAGE_NO_RESPONSE = 0;
    public static final int SERVER_IMAGE_SPACE_RESPONSE = 1;
    public static final int SERVER_IMAGE_CREATE_RESPONSE = 2;
    public static final int SERVER_IMAGE_DATA_RESPONSE = 3;
    public static final int SERVER_IMAGE_UPLOAD_RESPONSE = 4;
    public static final int SERVER_IMAGE_UPLOAD_PERCENT = 5;
    // result codes
    public static final int SERVER_IMAGE_SUCCESS = 0;
    public static final int SERVER_IMAGE_ERROR = 1; // generic error
    public static final int SERVER_IMAGE_UNKNOW_TYPE = 2;
    public static final int SERVER_IMAGE_INVAILD_SIZE = 3;
    public static final int SERVER_IMAGE_INVAILD_IMAGE = 4;
    public static final int SERVER_IMAGE_IMAGE_EXIST = 5;
    public static final int SERVER_IMAGE_UPLOAD_CANCELLED = 6;

    private int m_status;
    private int m_lastAction;
    private int m_index;
    private int m_uploadPercent;
    private boolean m_uploading;
    private int m_storeId;
    private String m_storeName;
    private int m_storeSpace;
    private int m_freeSpace;

    private VMServerImage[] m_serverImages;

    /**
     * Replaces any previous array and drops its entries; every new slot is null until
     * setServerImage fills it. allocate(0) gives an empty list and a negative count throws
     * NegativeArraySizeException.
     */
    public void allocate( int count )
    {
        m_serverImages = new VMServerImage[count];
    }

    /**
     * Valid indexes run from 0 to count - 1; any other index throws
     * ArrayIndexOutOfBoundsException, and a slot not yet filled returns null.
     */
    public VMServerImage getServerImage( int i )
    {
        return m_serverImages[i];
    }

    public void setServerImage( int i, VMServerImage serverImages )
    {
        m_serverImages[i] = serverImages;
    }

    public int getLastAction()
    {
        return m_lastAction;
    }

    public int getStatus()
    {
        return m_status;
    }

    public int getIndex()
    {
        return m_index;
    }

    public boolean isUploading()
    {
        return m_uploading;
    }

    public int getUploadPercent()
    {
        return m_uploadPercent;
    }

    public int getStoreId()
    {
        return m_storeId;
    }

    public void setStoreId( int id )
    {
        m_storeId = id;
    }

    public String getStoreName()
    {
        return m_storeName;
    }

    public void setStoreName( String name )
    {
        m_storeName = name;
    }

    public int getStoreSpace()
    {
        return m_storeSpace;
    }

    public int getFreeSpace()
    {
        return m_freeSpace;
    }

    public void setStatus( int status )
    {
        m_status = status;
    }

    public void setLastAction( int action )
    {
        m_lastAction = action;
    }

    public void setIndex( int index )
    {
        m_index = index;
    }

    public void setUploading( boolean b )
    {
        m_uploading = b;
    }

    public void setUploadPercent( int percentage )
    {
        m_uploadPercent = percentage;
    }

    public void setStoreSpace( int storeSpace )
    {
        m_storeSpace = storeSpace;
    }

    public void setFreeSpace( int freeSpace )
    {
        m_freeSpace = freeSpace;
    }

    /**
     * Counts slots, not filled entries, so it equals the count last passed to allocate.
     */
    public int getNumberOfImages()
    {
        return m_serverImages.length;
    }
}
