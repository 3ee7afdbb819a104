/*
 * Holds the state of one local drive or image file as a plain mutable bean. It records the drive's
 * id, type, path, name, block geometry, lock, mount, media and write flags, the last error and
 * which remote drive it is mapped to. Every accessor reads or writes a single field with no checks
 * or side effects, so callers must keep related fields consistent with each other. Integer
 * constants give the drive type values, condition codes in the 900s and command result codes from
 * 0 to 9.
 */
package com.valtarex.vm.jni;

public class VMLocalDrive
{
    public static final String TRACE_CONTEXT = "VMLocalDrive";

    // drive types
    public static final int LOCAL_DRIVE_IS_UNKNOWN_TYPE = 0x0;
    public static final int LOCAL_DRIVE_IS_REMOVABLE = 0x1;
    public static final int LOCAL_DRIVE_IS_CD = 0x2;
    public static final int LOCAL_DRIVE_IS_FLOPPY = 0x4;
    public static final int LOCAL_DRIVE_IS_CD_IMAGE = 0x5;
    public static final int LOCAL_DRIVE_IS_FLOPPY_IMAGE = 0x6;
    public static final int LOCAL_DRIVE_IS_REMOVABLE_IMAGE = 0x07;

    /**
     * These codes sit in the 900s, apart from the command result codes below, so a value from one
     * group never equals a value from the other.
     */
    public static final int DRIVE_NOT_WRITABLE = 901;
    public static final int DRIVE_NOT_READABLE = 902;
    public static final int DRIVE_NOT_SUPPORTED = 903;
    public static final int DRIVE_NOT_CAPACITY = 904;

    // command result codes
    public static final int COMMAND_OK = 0;
    public static final int COMMAND_NOT_SUPPORTED = 1;
    public static final int READ_FAILED = 2;
    public static final int WRITE_FAILED = 3;
    public static final int USB_NOT_CONNECTED = 4;
    public static final int DRIVE_ALREADY_ATTACHED = 5;
    public static final int DRIVE_DISABLED = 6;
    public static final int UNKNOWN_CONFIGURATION_OPTION = 7;
    public static final int VDISK_REQUEST_FAILED = 8;
    public static final int ERROR_UNKNOWN_CAUSE = 9;

    private int m_driveID;
    private int m_localDriveType;
    private int m_lastError;
    /**
     * Read and written only through getMappedTo and setMappedTo, despite the different name.
     */
    private int m_remoteDriveId;
    /**
     * Path and name start as empty strings rather than null, so their getters return non-null
     * until a setter is given null.
     */
    private String m_path = "";
    private boolean m_locked;
    private boolean m_writable;
    private boolean m_mounted;
    private boolean m_readOnly;
    private boolean m_hasMedia;
    private boolean m_isPhysicalDrive;
    private boolean m_unmappedFromClient;
    private String m_name = "";
    /**
     * Block size and count are separate ints; multiplying them in int can overflow, for example
     * 512 * 8,388,608 is 2^32, which wraps to 0.
     */
    private int m_blockSize;
    private int m_numberOfBlocks;
    private boolean m_markForMapping;
    private boolean m_markForUpload;

    public VMLocalDrive()
    {
        // The only field given a non-default start: getMappedTo returns -1 rather than 0 until
        // setMappedTo is called.
        m_remoteDriveId = -1;
    }

    public int getDriveID()
    {
        return m_driveID;
    }

    public void setDriveID( int id )
    {
        m_driveID = id;
    }

    public boolean hasMedia()
    {
        return m_hasMedia;
    }

    public void setHasMedia( boolean hasMedia )
    {
        m_hasMedia = hasMedia;
    }

    public boolean isPhysicalDrive()
    {
        return m_isPhysicalDrive;
    }

    public void setPhysicalDrive( boolean isPhysicalDrive )
    {
        m_isPhysicalDrive = isPhysicalDrive;
    }

    public int getLastError()
    {
        return m_lastError;
    }

    public void setLastError( int lastError )
    {
        m_lastError = lastError;
    }

    public int getLocalDriveType()
    {
        return m_localDriveType;
    }

    public void setLocalDriveType( int type )
    {
        m_localDriveType = type;
    }

    public boolean isLocked()
    {
        return m_locked;
    }

    public void setLocked( boolean isLocked )
    {
        m_locked = isLocked;
    }

    public boolean isMounted()
    {
        return m_mounted;
    }

    public void setMounted( boolean isMounted )
    {
        m_mounted = isMounted;
    }

    public String getPath()
    {
        return m_path;
    }

    public void setPath( String path )
    {
        m_path = path;
    }

    public boolean isReadOnly()
    {
        return m_readOnly;
    }

    public void setReadOnly( boolean readOnly )
    {
        m_readOnly = readOnly;
    }

    public int getMappedTo()
    {
        return m_remoteDriveId;
    }

    public void setMappedTo( int remoteDrive )
    {
        m_remoteDriveId = remoteDrive;
    }

    public boolean isUnmappedFromClient()
    {
        return m_unmappedFromClient;
    }

    public void setUnmappedFromClient( boolean unmapped )
    {
        m_unmappedFromClient = unmapped;
    }

    public boolean isWritable()
    {
        return m_writable;
    }

    public void setWritable( boolean writable )
    {
        m_writable = writable;
    }

    public void setName( String name )
    {
        m_name = name;
    }

    public String getName()
    {
        return m_name;
    }

    public int getNumberOfBlocks()
    {
        return m_numberOfBlocks;
    }

    public int getBlockSize()
    {
        return m_blockSize;
    }

    public void setNumberOfBlocks( int number )
    {
        m_numberOfBlocks = number;
    }

    public void setBlockSize( int size )
    {
        m_blockSize = size;
    }

    /**
     * The mapping and upload marks are independent booleans; setting them changes no other field
     * here.
     */
    public void setMarkForMapping( boolean b )
    {
        m_markForMapping = b;
    }

    public boolean isMarkedForMapping()
    {
        return m_markForMapping;
    }

    public void setMarkForUpload( boolean b )
    {
        m_markForUpload = b;
    }

    public boolean isMarkedForUpload()
    {
        return m_markForUpload;
    }
}
