/*
 * Declares the operations a native storage backend provides, all as abstract interface methods:
 * listing drives into caller-supplied name and description arrays, querying CD and floppy capacity
 * and table of contents, locking, unlocking and ejecting media, and creating disk images.
 * openDrive returns an int that the other methods take as driveHandle for seeking, reading,
 * writing and closing, so a drive is opened before those calls and closed after. Most methods
 * report failure by throwing f, and many also return an int result.
 */
package com.valtarex.vm;

import com.valtarex.lib.b.f;

public interface InterfaceNativeLibrary {

	public void initLib() throws f;

	/**
	 * Fills the two output arrays supplied by the caller and returns an int, so the arrays must be
	 * allocated before the call.
	 */
	public int findDrives(String[] outNames, String[] outDescriptions) throws f;

	public boolean storageCheckVerify(String drive) throws f;

	public boolean hasAccessRights(String drive) throws f;

	public int getCdCapacity(String drive, int[] outCapacityInfo) throws f;

	public int getCdToc(String drive, byte[] outTOCData) throws f;

	public int getFloppyCapacity(String drive, int[] outCapacityInfo) throws f;

	public int lockCd(String drive) throws f;

	public int unlockCd(String drive) throws f;

	public int ejectCd(String drive) throws f;

	/**
	 * The returned int is the value later passed as driveHandle to seekDrive, readDrive,
	 * writeDrive, writeSectors and closeDrive.
	 */
	public int openDrive(String drive, boolean allowWrite, boolean allowErrorDialog) throws f;

	public void closeDrive(int driveHandle, boolean allowErrorDialog) throws f;

	public void seekDrive(int driveHandle, long newFilePointer) throws f;

	public int readDrive(int driveHandle, int bytesToRead, byte[] outBytes) throws f;

	public int readDrive(int driveHandle, byte[] outBytes) throws f;

	public int readDrive(int driveHandle, int bytesToRead, int buffferOffset, byte[] outBytes) throws f;

	public int readCDDevice(int driveHandle, int bytesToRead, byte[] outBytes) throws f;

	public int writeDrive(int driveHandle, byte[] bytesToWrite) throws f;
	
	public int writeSectors(int driveHandle, int sectorToWriteAt, int bytesToWrite, int bufferOffset, byte[] bytesToWrite2) throws f;

	public boolean isDeviceMounted(String unmappedDrive) throws f;

	public void cleanup();

	public boolean isFloppyWritable(int driveHandle);
	
	public boolean isFloppyWritable(String drive, int driveHandle);
	
	public boolean isDeviceWritable(int driveHandle);

	
	public int createImageNew(LocalDrives ldrives, String filePath, String[] localDrives, int sizeInMB) throws f;
    
	public int createImageEx(LocalDrives ldrives, String diskname, String filePath, String password, String[] localDrives, int sizeInMB) throws f;
	
	
	
    /**
     * Image status codes: IMAGE_SUCCESS is zero and each error code is a distinct negative value
     * from -1 to -9.
     */
    static final int IMAGE_SUCCESS = 0;
    static final int IMAGE_ERROR  = -1;
    static final int IMAGE_SPACE = -2;
    static final int IMAGE_ALLOC = -3;
    static final int IMAGE_WRITE = -4;
    static final int IMAGE_RUNNING = -5;
    static final int IMAGE_EXIST = -6;
    static final int IMAGE_PATH = -7;
    static final int IMAGE_ACCESS = -8;
    static final int IMAGE_BUSY = -9;
 
    // Input data error codes
    static final int INPUT_EMPTY = -10;
    /**
     * Input codes continue the negative sequence from -10 to -18, so they never overlap the image
     * codes.
     */
    static final int INPUT_DIRECTORY = -11;
    static final int INPUT_NAME = -12;
    static final int INPUT_READ = -13;
    static final int INPUT_ACCESS = -14;
    static final int INPUT_BUSY = -15;
    static final int INPUT_ERROR = -16;
    static final int INPUT_RECURSION = -17;
    static final int INPUT_SYMLINK = -18;

}
