package com.valtarex.vm;

import com.valtarex.lib.exceptions.ExceptionRequestFailed;

/**
 * This package allows us to makes calls (JNI) to native functions specific
 * to each platform. A native library must exist for each platform we
 * want to run on.
 */

public interface InterfaceNativeLibrary
{
    // Values for IMAGE error codes
    // Must be less than 0 but not in the range from -4999 to -4000
    public static final int IMAGE_SUCCESS = 0;
    public static final int IMAGE_ERROR = (-1);    /* Unspecified error */
    public static final int IMAGE_SPACE = (-2);    /* Not enough space */
    public static final int IMAGE_ALLOC = (-3);    /* Calloc failed */
    public static final int IMAGE_WRITE = (-4);
    public static final int IMAGE_RUNNING = (-5);
    public static final int IMAGE_EXIST = (-6);
    public static final int IMAGE_PATH = (-7);
    public static final int IMAGE_ACCESS = (-8);   /* To open file */
    public static final int IMAGE_BUSY = (-9);     /* If temp file is in use */

    /**
     * Codes from -10 downward report problems with the input files rather than the image being
     * written.
     */
    public static final int INPUT_EMPTY = (-10);   /* if dir is empty */
    public static final int INPUT_DIRECTORY = (-11);   /* if input file is a directory and we don't allow it */
    public static final int INPUT_NAME = (-12);    /* specified filename is invalid/bad */
    public static final int INPUT_READ = (-13);    /* Failed to read input file */
    public static final int INPUT_ACCESS = (-14);
    public static final int INPUT_BUSY = (-15);
    public static final int INPUT_ERROR = (-16);   /* Unspecified input error */
    public static final int INPUT_RECURSION = (-17);
    public static final int INPUT_SYMLINK = (-18);

    /**
     * Initialize the library
     */
    public abstract void initLib() throws ExceptionRequestFailed;

    /**
     * Find all CD/DVD+/-/RW and diskette drives
     */
    public int findDrives(String[] device, String[] path) throws ExceptionRequestFailed;

    /**
     * Check the storage device for the given name.
     */
    public boolean storageCheckVerify( String device) throws ExceptionRequestFailed;

    /**
     * Does the current user have rights to open the file
     * @throws ExceptionRequestFailed
     */
    public boolean hasAccessRights( String filename ) throws ExceptionRequestFailed;

    /**
     * Is the specified device mounted in the OS
     * @throws ExceptionRequestFailed
     */
    public boolean isDeviceMounted( String drive ) throws ExceptionRequestFailed;

    /**
     * Get the total capacity of the CD/DVD media
     * @param capacity
     * @return  int status
     * @throws ExceptionRequestFailed
     */
    public int getCdCapacity( String drive, int[] capacity) throws ExceptionRequestFailed;

    /**
     * Get the table of contents for a CD/DVD Media
     * @param aToc
     * @return int status
     * @throws ExceptionRequestFailed
     */
    public int getCdToc( String drive, byte[] aToc ) throws ExceptionRequestFailed;

    /**
     * Get the capacity for the device.
     * @param drive
     * @return  int status (success == 0)
     * @throws ExceptionRequestFailed
     */
    public int getFloppyCapacity( String drive, int[] capacity) throws ExceptionRequestFailed;

    /**
     * Lock/Unlock the drive so the user cannot eject the media.
     * Parameter "drive" may be either a device (/dev/cdrom) 
     * or a mount point (/mnt/cdrom).
     * To keep the sign from flashing on and off the two functions
     * should will only really lock/unlock the drive if the new
     * state is different than the current state.
     */
    public int lockCd( String drive ) throws ExceptionRequestFailed;
    public int unlockCd( String drive ) throws ExceptionRequestFailed;

    /**
     * Eject the media from the drive.
     * Parameter "drive" may be either a device (/dev/cdrom) 
     * or a mount point (/mnt/cdrom).
     */
    public int ejectCd( String drive ) throws ExceptionRequestFailed;

    /**
     * Open the drive, optionally in exclusive mode.
     * The native library will open the actual physical device even
     * if it gets a mount point instead.
     * @param device  May be either a device (/dev/cdrom) or mount point (/mnt/cdrom)
     * @param readonly true if drive is to be opened read-only; false otherwise 
     * @param exclusive true if you need to open the drive with exclusive access.
     * @return -1 if an error occurs, else the file descriptor
     */
    public int openDrive( String device, boolean readonly, boolean exclusive ) throws ExceptionRequestFailed;

    /**
     * Close the drive.
     * @param fd        file descriptor as returned on call to openDrive()
     */
    public void closeDrive( int fd, boolean success ) throws ExceptionRequestFailed;

    /**
     * Seek the drive.
     * @param fd        file descriptor as returned on call to openDrive()
     */
    public void seekDrive( int fd, long offset ) throws ExceptionRequestFailed;

    /**
     * Read from the drive.
     * @param fd        file descriptor as returned on call to openDrive()
     * @param data  buffer for read data.
     * @return -1 if an error occurs, else the number of bytes read.
     */
    public int readDrive( int fd, byte[] data ) throws ExceptionRequestFailed;

    /**
     * Read from the drive.
     * @param fd        file descriptor as returned on call to openDrive()
     * @param data  buffer for returned data.
     * @param sectors       sector number of start of read
     * @return -1 if an error occurs, else the number of bytes read.
     */
    public int readDrive( int fd, int sectors, byte[] data ) throws ExceptionRequestFailed;

    /**
     * Read from the drive.
     * This function is obsolete.
     * @param fd        file descriptor as returned on call to DvdOpenDrive()
     * @param data  buffer for returned data.
     * @param sectors       sector number of start of read
     * @param count     number of sectors to read
     * @return -1 if an error occurs, else the number of bytes read.
     */
    @Deprecated
    public int readDrive( int fd, int sectors, int count, byte[] data ) throws ExceptionRequestFailed;

    /**
     * Read from the drive.
     * @param fd        file descriptor as returned on call to DvdOpenDrive()
     * @param data  buffer for returned data.  Must be as large as 
     *  count * number of sectors in DVD.
     * @param sectors   sector number of start of read
     * @param count     number of sectors to read
     * @param flags Flags to control how the read is performed.
     * @return -1 if an error occurs, else the number of bytes read.
     * @throws ExceptionRequestFailed
     */
    public int readDriveEx( int fd, int sectors, int count, int flags, byte[] data ) throws ExceptionRequestFailed;

    /**
     * Write to the drive.
     * @param fd        file descriptor as returned on call to openDrive()
     * @param data  buffer data to write
     * @return -1 if an error occurs, else the number of bytes written.
     */
    public int writeDrive( int fd, byte[] data ) throws ExceptionRequestFailed;

    /**
     * Write to the drive.
     * @param fd        file descriptor as returned on call to DvdOpenDrive()
     * @param data  buffer data to write
     * @param nOffset       sector number of start of write
     * @param nLength  number of sectors to write
     * @param nLockSector   lock value passed to the native write
     * @return -1 if an error occurs, else the number of bytes written.
     * @throws ExceptionRequestFailed
     */
    public int writeSectors(int fd, int nOffset, int nLength, int nLockSector, byte[] data) throws ExceptionRequestFailed;
    
    /**
     * Is the media in the given drive writable?
     * @param  device the drive that we want to check
     * @param   flags Set of flags used to control media detection.
     * @return Does the specified drive contain a writable media
     */
    public boolean isFloppyWritable( String device, int flags );


    /**
     * Create new specified image type from all the files in the specified profile directory.
     * @param drive image mastering device
     * @param profile the name of the media profile that is assumed to
     *          contain the list of files to be included in the image.
     * @param fileNames If non-null then this parameter replaces the name of
     *          files to be included in the image.  If null then 
     *          profile is queried to get the list of the files 
     *          to be included in the image.
     * @param flags How to create the image, plus number of retries.
     * @return 0 if successful, otherwise an error code.
     */
    public int createImageNew(LocalDrives drive, String profile, String fileNames[], int flags) throws ExceptionRequestFailed;

    /**
     * Create new specified image type from all the files in the specified profile directory.
     * @param drive image mastering device
     * @param profile the name of the media profile that is assumed to
     *          contain the list of files to be included in the image.
     * @param label Volume label for the volume
     * @param disk
     * @param filename If non-null then this parameter replaces the name of
     *          files to be included in the image.  If null then 
     *          profile is queried to get the list of the files 
     *          to be included in the image.
     * @param driveType
     * @return 0 if successful, otherwise an error code.
     */
    public int createImageEx(LocalDrives drive, String profile, String label, String disk, String[] filename, int driveType) throws ExceptionRequestFailed;
}
