/*
 * Describes one local drive or image file and works out whether it can be read, written and
 * mapped. Each constructor picks the native library for the running OS and records the name, type
 * and size. For types 6 and 3 it then reads the boot sector and tries a locked read-write open to
 * settle the read-only and writable flags. Later calls refine that state: checkMedia re-probes
 * media and write access, queryCHS fills in the geometry, and the capacity queries replace the
 * block count and size. CD capacity, CD TOC and Mac mount checks run their native call on a
 * separate thread through NativeHelper subclasses, so a native call that hangs turns into an
 * ExceptionRequestFailed instead.
 */
package com.valtarex.vm;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.util.OS;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * This class maintains the properties of a local device.
 *
 */
public class LocalDrive
{
	final static String TRACE_CONTEXT = "LocalDrive";
	/**
	 * Handle value that openDrive returns when an open fails; every open result in this class is
	 * compared with it.
	 */
	final static int ACCESS_DENIED = -1;
	private int m_nDriveNumber;
	private String m_szName;
	private String m_szDescription;
	private int m_nType;
	/**
	 * -1 means unmapped; isMapped tests for a value of zero or more.
	 */
	private int m_nMapping;
	private int m_nBlockSize;
	/**
	 * Set only by queryCHS and reported by getLBAStart only in floppy mode; otherwise getLBAStart
	 * returns 0.
	 */
	private long m_nBlockStart;
	private long m_nNumberOfBlocks;
	/**
	 * Partition block count that queryCHS gets back from the boot sector; getBlocks returns it
	 * instead of m_nNumberOfBlocks while floppy mode is on.
	 */
	private long m_nPartitionBlocks;
	private long m_nCylinders;
	private int m_nHeads;
	private int m_nSectors;
	private boolean m_bReadOnly;
	private boolean m_bUseRead10;
	private boolean m_isWriteable;
	private boolean m_hasMedia;
	private boolean m_unmapFromGUI;
	private boolean m_bFloppyMode;
	/**
	 * Loaded only for types 6 and 3. While it is null, checkMedia skips the type-6 write probe, so
	 * such a drive reports not writable.
	 */
	private BootSector m_bootSector;

	/**
	 * Chosen once per instance from the running OS; Solaris shares the Linux implementation.
	 */
	private InterfaceNativeLibrary m_nativeLibrary;

	/**
	 * Block size and count start at zero here; callers fill them later through the query methods
	 * or setters.
	 */
	public LocalDrive(int nDriveNumber, String szName, String szDescription, int nType, boolean bReadOnly)
	{
		Trace.logInfo( TRACE_CONTEXT , " CONSTRUCT[1] " + szName);
		if( OS.isWindows() )
		{
			// Instance windows native library.
			m_nativeLibrary = new avmWinLibrary();
		}
		else if( OS.isLinux() )
		{
			// Instance linux native library.
			m_nativeLibrary = new avmLinuxLibrary();
		}
		else if( OS.isMacIntosh() )
		{
			// Instance MAC native library.
			m_nativeLibrary = new avmMacLibrary();
		}
		else if( OS.isSolaris() )
		{
			// Use Linux library instead of Solaris.
			m_nativeLibrary = new avmLinuxLibrary();
		}
		m_nDriveNumber = nDriveNumber;
		m_szName = szName;
		m_szDescription = szDescription;
		m_nType = nType;
		m_nMapping = -1;
		m_nBlockSize = 0;
		m_nBlockStart = 0L;
		m_nNumberOfBlocks = 0L;
		m_bUseRead10 = false;
		m_unmapFromGUI = false;
		m_nPartitionBlocks = 0;
		m_bFloppyMode = false;

		// Types 2 and 5 are forced read-only whatever the caller asks; setReadOnly applies the
		// same rule later.
		if ( bReadOnly || (m_nType == 2) || (m_nType == 5) )
			m_bReadOnly = true;
		else
			m_bReadOnly = false;

		m_isWriteable = !m_bReadOnly;	//initial state which may be unreliable in case of USB

		// Media is assumed present until checkMedia asks the device.
		m_hasMedia = true;

		// create bootsector
		if( (m_nType == 6) ||
				(m_nType == 3) )
		{
			// For types 6 and 3 this can force read-only when the boot sector reports an Valtarex
			// image, so it runs before the write probe.
			if( 0 != loadBootSector() )
			{
				Trace.logInfo( TRACE_CONTEXT , " bootsector load failed " + szName );
			}

			// The write probe runs only if the boot-sector check left the drive writable. A denied
			// locked read-write open downgrades both flags. An exception from the probe is
			// swallowed and leaves the flags as they were.
			if( !m_bReadOnly )
			{
				try
				{
					int hFile = m_nativeLibrary.openDrive(m_szName, true, true);
					if( ACCESS_DENIED == hFile )
					{
						Trace.logInfo( TRACE_CONTEXT , " open R-W LOCK failed: isWritable set to FALSE! " + hFile );
						m_isWriteable = false;
						m_bReadOnly = true;
					}
					else
					{
						m_nativeLibrary.closeDrive( hFile , false);
					}
				}
				catch (Exception e)
				{
				}
			}
		}
		Trace.logInfo( TRACE_CONTEXT , "Construct done: " + szName + " R/O: " + m_bReadOnly + " isWritable: " + m_isWriteable);
	}

	/**
	 * Unlike the first constructor, this one takes the block size and count up front. It also
	 * stops right after the flag setup when read-only is requested.
	 */
	public LocalDrive(int nDriveNumber, String szName, String szDescription, int nType, int nBlockSize, long nNumberOfBlocks, boolean bReadOnly)
	{
		Trace.logInfo( TRACE_CONTEXT , " CONSTRUCT[2] " + szName);
		if( OS.isWindows() )
		{
			// Instance windows native library.
			m_nativeLibrary = new avmWinLibrary();
		}
		else if( OS.isLinux() )
		{
			// Instance linux native library.
			m_nativeLibrary = new avmLinuxLibrary();
		}
		else if( OS.isMacIntosh() )
		{
			// Instance MAC native library.
			m_nativeLibrary = new avmMacLibrary();
		}
		else if( OS.isSolaris() )
		{
			// Use Linux library instead of Solaris.
			m_nativeLibrary = new avmLinuxLibrary();
		}
		m_nDriveNumber = nDriveNumber;
		m_szName = szName;
		m_szDescription = szDescription;
		m_nType = nType;
		m_nMapping = -1;
		m_nBlockSize = nBlockSize;
		m_nBlockStart = 0L;
		m_nNumberOfBlocks = nNumberOfBlocks;
		m_bUseRead10 = false;

		m_bReadOnly = false;
		if ( bReadOnly || (m_nType == 2) || (m_nType == 5) )
			m_bReadOnly = true;

		m_isWriteable = !m_bReadOnly;	//initial state which may be unreliable in case of USB
		m_hasMedia = true;
		m_unmapFromGUI = false;

		m_nPartitionBlocks = 0;
		m_bFloppyMode = false;

		// An early return here means the boot sector is never loaded, so m_bootSector stays null
		// and checkMedia never runs the type-6 write probe.
		if( bReadOnly )
			return;

		if( (m_nType == 6) ||
				(m_nType == 3) )
		{
			// For types 6 and 3 both flags already hold these values at this point; they are set
			// explicitly so that loadBootSector and the write probe start from a writable state.
			m_isWriteable = true;
			m_bReadOnly = false;

			if( 0 != loadBootSector() )
			{
				Trace.logInfo( TRACE_CONTEXT , " bootsector load failed " + szName);
			}

			if( !m_bReadOnly )
			{
				try
				{
					int hFile = m_nativeLibrary.openDrive(m_szName, true, true);
					if( ACCESS_DENIED == hFile )
					{
						Trace.logInfo( TRACE_CONTEXT , " open R-W LOCK failed: isWritable set to FALSE! " + hFile );
						m_isWriteable = false;
						m_bReadOnly = true;
					}
					else
					{
						m_nativeLibrary.closeDrive( hFile , false);
					}
				}
				catch (Exception e)
				{
				}
			}
		}
		Trace.logInfo( TRACE_CONTEXT , "Construct done: " + szName + " R/O: " + m_bReadOnly + " write: " + m_isWriteable);
	}

	/**
	 * Returns 0 on success and 1 when the read open is denied or any exception occurs. The drive
	 * is opened without write or lock, and the handle is closed before the image check.
	 */
	private int loadBootSector()
	{
		int nResult = 1;
		try
		{
			int hFile = m_nativeLibrary.openDrive( m_szName, false, false );
			if( ACCESS_DENIED == hFile )
			{
				Trace.logInfo( TRACE_CONTEXT , "LoadBootSector: open Read NoLock failed for: " + m_szName );
				return 1;
			}

			// Assigned before load(), so the field stays set even when load() throws.
			m_bootSector = new BootSector( hFile, m_nType );

			m_bootSector.load();

			m_nativeLibrary.closeDrive( hFile , false );

			// An Valtarex image is always treated as read-only, whatever the constructor decided.
			if( m_bootSector.isValtarexImage() )
			{
				Trace.logInfo( TRACE_CONTEXT, " loadBootSector: VALTAREX IMAGE FOUND");
				m_bReadOnly = true;
				m_isWriteable = false;
			}

			nResult = 0;
		}
		catch( Exception e )
		{
			nResult = 1;
		}
		return nResult;
	}

	public int getDriveNumber()
	{
		return m_nDriveNumber;
	}
	public String getName()
	{
		return m_szName;
	}
	public String getDescription()
	{
		return m_szDescription;
	}
	public int getType()
	{
		return m_nType;
	}
	public boolean isReadOnly()
	{
		return m_bReadOnly;
	}

	/*
	 * The writable state is set at construction and refreshed by checkMedia().
	 */
	public boolean isWriteable()
	{
		return m_isWriteable;
	}

	public void setWriteable(boolean isW)
	{
		m_isWriteable = isW;
		Trace.logInfo( TRACE_CONTEXT , "setWriteable to "+m_isWriteable);
	}

	public boolean hasMedia() {
		return m_hasMedia;
	}

	public void setHasMedia(boolean bHasMedia) {
		m_hasMedia = bHasMedia;
		Trace.logInfo( TRACE_CONTEXT , "setHasMedia to "+m_hasMedia);
	}

	public void setUnmapFromGUI(boolean bUnmapFromGUI) {
		Trace.logInfo( TRACE_CONTEXT , "setUnmapFromGUI to "+m_unmapFromGUI);
		m_unmapFromGUI = bUnmapFromGUI;
	}

	public boolean getUnmapFromGUI() {
		return m_unmapFromGUI;
	}

	/**
	 * Types 2 and 5 stay read-only whatever is passed, matching the constructors.
	 */
	public void setReadOnly( boolean bReadOnly )
	{
		if( (m_nType == 2) ||
				(m_nType == 5) )
			m_bReadOnly = true;
		else
			m_bReadOnly = bReadOnly;

		Trace.logInfo( TRACE_CONTEXT, "setReadOnly to "+m_bReadOnly);

	}
	public int getMapping()
	{
		return m_nMapping;
	}
	public void setMapping(int nMapping)
	{
		m_nMapping = nMapping;
	}
	public boolean isMapped()
	{
		return m_nMapping >= 0;
	}
	/**
	 * Logs on every call, including each call made from getFileSize.
	 */
	public boolean isImgOrIsoFile()
	{
		Trace.logInfo( TRACE_CONTEXT, "isImgOrIsoFile type "+m_nType+" "+m_szName);
		return m_nType == 5 || m_nType == 6;
	}
	public int getBlockSize()
	{
		return m_nBlockSize;
	}

	/**
	 * For image types the name is used as a file path; File.length gives 0 when that file does not
	 * exist. Non-image types always report 0.
	 */
	public long getFileSize()
	{
		long nFileSize = 0;

		if (!isImgOrIsoFile())
			return nFileSize;

		File file = new File(m_szName);
		nFileSize = file.length();
		return nFileSize;
	}

	public void setBlockSize(int nBlockSize)
	{
		m_nBlockSize = nBlockSize;
	}

	/**
	 * Floppy mode switches this from the whole-device count to the partition count that queryCHS
	 * set.
	 */
	public long getBlocks()
	{
		return m_bFloppyMode ? m_nPartitionBlocks : m_nNumberOfBlocks;
	}
	public long getLBAStart()
	{
		return m_bFloppyMode ? m_nBlockStart : 0;
	}
	public long getCylinders()
	{
		return m_nCylinders;
	}
	public int getHeads()
	{
		return m_nHeads;
	}
	public int getSectors()
	{
		return m_nSectors;
	}
	public void setUseRead10(boolean bUseRead10)
	{
		m_bUseRead10 = bUseRead10;
	}
	public boolean getUseRead10()
	{
		return m_bUseRead10;
	}

	public void setFloppyMode( boolean bFloppyMode )
	{
		m_bFloppyMode = bFloppyMode;
	}

	public void setBlocks( int nBlocks )
	{
		m_nNumberOfBlocks = nBlocks;
	}
	/**
	 * The boot sector is read through the caller's handle; this method neither opens nor closes
	 * it.
	 */
	public void queryCHS(int hFile) throws Exception
	{
		int anCHS[] = { 0, 0, 0, 0 };
		// A one-element array lets getCHS both read the device block count and write the partition
		// block count back.
		long anBlocks[] = new long[1];
		anBlocks[0] = m_nNumberOfBlocks;
		int nCylinders = 0;

		Trace.logInfo( TRACE_CONTEXT, " size(blocks)" + m_nNumberOfBlocks );

		BootSector bs = new BootSector( hFile, m_nType );
		bs.load();

		bs.getCHS( anBlocks, anCHS );
		// anCHS comes back as cylinders, heads, sectors and start block, in that order.
		m_nPartitionBlocks = anBlocks[0];
		nCylinders = anCHS[0];

		m_nHeads = anCHS[1];
		m_nSectors = anCHS[2];
		m_nBlockStart = anCHS[3];

		if (m_nHeads != 0 && m_nSectors != 0 )
		{
			// Cylinders are derived from the whole-device block count: 2880 blocks with 2 heads
			// and 18 sectors gives 2880/2/18 = 80.
			m_nCylinders = m_nNumberOfBlocks/m_nHeads/m_nSectors;
		}
		else
		{
			m_nCylinders = nCylinders;
		}

		// The result never has fewer cylinders than the boot sector reported.
		if (m_nCylinders < nCylinders)
			m_nCylinders = nCylinders;

		// Above this block count the geometry is fixed at 16383/16/63, replacing the boot-sector
		// values.
		if (m_nNumberOfBlocks > 16450560L)
		{
			m_nCylinders = 16383;
			m_nHeads = 16;
			m_nSectors = 63;
		}

		Trace.logInfo( TRACE_CONTEXT, " CHS parameters (drive) ("+m_nCylinders+"/"+m_nHeads+"/"+m_nSectors+")." );
	}

	/*
	 * Asks the drive itself how big it is.
	 */
	public boolean queryFloppyCapacity() throws ExceptionRequestFailed
	{
        // The native call returns 1 on success, with the block count in element 0 and the block
        // size in element 1; any other result leaves the fields unchanged and returns false.
        int anCapacity[] = new int[2];

		int nResult = m_nativeLibrary.getFloppyCapacity( m_szName, anCapacity );

		if ( 1 == nResult )
		{
			m_nNumberOfBlocks = anCapacity[0];
			m_nBlockSize = anCapacity[1];
			return true;
		}
		return false;
	}

	/**
	 * Returns -1 when the initial read open of a type 1 or type 3 drive is denied, and 0
	 * otherwise. Only types 2 and 1 are asked about media, and a failed verify counts as no media.
	 */
	int checkMedia()
	{
		m_hasMedia = true;

		if( (m_nType == 2) ||
				(m_nType == 1) )
		{    // Can be removable
			try
			{
				m_hasMedia = m_nativeLibrary.storageCheckVerify( m_szName );
				Trace.logInfo( TRACE_CONTEXT + "::CheckMedia", m_szName+" storageCheckVerify: "+m_hasMedia );
			}
			catch( ExceptionRequestFailed iox )
			{
				m_hasMedia = false;
			}
		}

		// With no media, the writable flag keeps its previous value.
		if( ! m_hasMedia )
		{
			return 0;
		}

		/*
		 * Since the state can change from the outside,
		 * we have to check it every time.
		 */
		m_isWriteable = false;

		    // Types 2 and 5 end up not writable, because of the reset just above.
		    if( (m_nType == 2) ||
		    		(m_nType == 5) )
		    {
				return 0;
			}
	    	else
	    	{
   			// An ExceptionRequestFailed from any probe leaves m_isWriteable false, because it was
   			// cleared above.
   			try
   			{
   				int nResult = ACCESS_DENIED;

   				// Type 1 asks the native library about the write state. Type 3 is writable only if
   				// a locked read-write open succeeds. Type 6 is writable only if a plain write open
   				// succeeds and the file is not an Valtarex image.
   				if( m_nType == 1 )
   				{
   					int hFile = m_nativeLibrary.openDrive(m_szName, false, false);
   					if( ACCESS_DENIED == hFile )
   					{
   						Trace.logInfo( TRACE_CONTEXT + "::CheckMedia", "Floppy: ERROR: ACCESS_DENIED" );
   						return nResult;
   					}

   					m_isWriteable = m_nativeLibrary.isFloppyWritable(m_szName, hFile);
   					Trace.logInfo( TRACE_CONTEXT + "::CheckMedia", "isFloppy writeable: " + m_isWriteable );
   					m_nativeLibrary.closeDrive(hFile, false);
   				}

		    	// This is a separate if, not an else, but type 1 never matches 3 or 6, so at most
		    	// one probe runs.
		    	if( m_nType == 3 )
		    	{
	      			int hFile = m_nativeLibrary.openDrive(m_szName, false, false);
					if( ACCESS_DENIED == hFile )
					{
						Trace.logInfo( TRACE_CONTEXT + "::CheckMedia", "USB: ERROR: ACCESS_DENIED" );
						return nResult;
					}
					m_nativeLibrary.closeDrive(hFile, false);

					hFile = m_nativeLibrary.openDrive(m_szName, true, true);
					if( ACCESS_DENIED != hFile )
					{   // if we can open for write with a lock, we have readWrite status
						m_isWriteable = true;
					}
					Trace.logInfo( TRACE_CONTEXT + "::CheckMedia", "is USB writeable: " + m_isWriteable);
						m_nativeLibrary.closeDrive(hFile, false);
		    	}
			    else if( (m_nType == 6) && (m_bootSector != null) &&
			  		(!m_bootSector.isValtarexImage()) )
	    		{
	    			// A type-6 file is opened for write without a lock; success is enough to count
	    			// as writable.
	    			int hFile = m_nativeLibrary.openDrive(m_szName, true, false);
	    			if( ACCESS_DENIED != hFile )
					{   // if we can open for write, we have readWrite status
						m_isWriteable = true;
					}

						m_nativeLibrary.closeDrive(hFile, false);

		    	}
   			}
			catch( ExceptionRequestFailed ioe )
			{
			   	// Don't change any values.
			}
		}
   	Trace.logInfo( TRACE_CONTEXT + "::CheckMedia", "readOnly: "+m_bReadOnly+" write: "+m_isWriteable);
   	return 0;
	}

	public boolean queryCdCapacity() throws ExceptionRequestFailed
	{
        int anCapacity[] = new int[2];

		// Runs through the threaded helper, so a native call that does not return within the wait
		// throws instead of blocking.
		int nResult = new QueryCdCapacity().queryCdCapacity( m_szName, anCapacity );

		if ( 1 == nResult )
		{
			m_nNumberOfBlocks = anCapacity[0];

			// On Windows a non-zero block count is raised by one before it is stored.
			if( OS.isWindows() && m_nNumberOfBlocks > 0) {
				m_nNumberOfBlocks++;
			}
			m_nBlockSize = anCapacity[1];
			return true;
		}
		return false;
	}

	public byte[] getCdToc() throws ExceptionRequestFailed
	{
        // The native call fills up to 804 bytes and returns the valid length.
        byte tocData[]   = new byte[804];
		byte finalData[] = null;

		int nResult = new GetCdToc().getCdToc( m_szName, tocData );

		Trace.logInfo(  TRACE_CONTEXT, "getCdToc: toc length: "+nResult );
		// A negative length returns null. Otherwise the array is trimmed: a result of 20 gives a
		// 20-byte copy.
		if ( 0 <= nResult )
		{
			finalData = new byte[nResult];

			System.arraycopy( tocData, 0, finalData, 0, nResult );
		}
		return finalData;
	}

	/** @return true when device is mounted */
	boolean isMounted() throws ExceptionRequestFailed
	{
		// Only Linux and Mac are checked; on any other OS, or when reading the mount table fails,
		// the result is false.
		boolean mounted = false;

		if( OS.isLinux() )
		{
			try         // Look for 'name' at the begining of a line.
			{
				// On Linux the drive counts as mounted when any line of /etc/mtab starts with its
				// name.
				File file = new File( "/etc/mtab" );
				FileReader fr = new FileReader(file);
				BufferedReader br = new BufferedReader(fr);
				String s;
				while((s = br.readLine()) != null)
				{
					if( s.startsWith( m_szName ) )
					{
						mounted = true;
						break;
					}
				}
				fr.close();
			}
			catch( Exception e )
			{
	  		 // Ignore errors
			}
		}
		else if( OS.isMacIntosh() )
		{
			mounted = new IsDeviceMounted().IsDeviceMounted(m_szName);
			Trace.logInfo( TRACE_CONTEXT, "isDeviceMounted: " + mounted );
		}

		return mounted;
	}
	/**
	 * Each instance is meant for one call, because the NativeHelper flags are never reset between
	 * calls.
	 */
	private class IsDeviceMounted extends NativeHelper
    {
		String     m_szName;
		boolean        m_nResult = false;

		private boolean IsDeviceMounted(String name) throws ExceptionRequestFailed
      {
        	m_szName = name;

			// The native call runs on its own thread so that the caller waits at most the polling
			// limit. The thread is not stopped on timeout.
			new Thread( new Runnable()
			{

				public void run()
				{
					try
					{
						m_nResult = m_nativeLibrary.isDeviceMounted( m_szName );
						m_bReturnedFromMethod = true;
					}
					catch( ExceptionRequestFailed exc )
					{
						m_exception = exc;
					}
				}
			}).start();

			// 500 polls of 20 ms each give a wait of about 10 seconds.
			nLoopCnt = 500;
			nMillis  = 20;
			waitForNativeMethod();

			/* Check to see if exception thrown */
			if ( null != m_exception )
			{
				throw m_exception;
			}
			if ( !m_bReturnedFromMethod )
			{
				throw new ExceptionRequestFailed( "Never returned from isDeviceMounted native method" );
			}
			return m_nResult;
      }
    }

    private class GetCdToc extends NativeHelper
    {
        String     m_szName;
        byte       m_abTocData[];
        int        m_nTocLength = -1;

        /**
         * Returns the TOC length from the native call. The data is written straight into the
         * caller's buffer, because the array reference is shared.
         */
        private int getCdToc(String name, byte tocData[] ) throws ExceptionRequestFailed
        {
            m_szName = name;
            m_abTocData = tocData;

 			new Thread( new Runnable()
            {

                public void run()
				{
					try
					{
						m_nTocLength = m_nativeLibrary.getCdToc( m_szName,  m_abTocData );
						m_bReturnedFromMethod = true;
					}
					catch( ExceptionRequestFailed exc )
					{
                        m_exception = exc;
					}
				}
            }).start();

            nLoopCnt = 500;
            nMillis  = 20;
            waitForNativeMethod();

			/* Check to see if exception thrown */
            if ( null != m_exception )
            {
				throw m_exception;
            }
            if ( !m_bReturnedFromMethod )
            {
				throw new ExceptionRequestFailed
				       ( "Never returned from getCdCapacity native method" );
            }
            return m_nTocLength;
        }
    }

    /**
     * Same threaded pattern as GetCdToc. It returns the native result code, and the capacity
     * values land in the caller's array.
     */
    private class QueryCdCapacity extends NativeHelper
    {
        String     m_szName;
        int        m_anCapacity[];
        int        m_nResult = -1;

        private int queryCdCapacity(String name, int capacity[]) throws ExceptionRequestFailed
        {
            m_szName = name;
            m_anCapacity = capacity;

 			new Thread( new Runnable()
            {

                public void run()
				{
					try
					{
						m_nResult = m_nativeLibrary.getCdCapacity( m_szName,  m_anCapacity );
						m_bReturnedFromMethod = true;
					}
					catch( ExceptionRequestFailed exc )
					{
                        m_exception = exc;
					}
				}
            }).start();

            nLoopCnt = 500;
            nMillis  = 20;
            waitForNativeMethod();

			/* Check to see if exception thrown */
            if ( null != m_exception )
            {
				throw m_exception;
            }
            if ( !m_bReturnedFromMethod )
            {
				throw new ExceptionRequestFailed
				       ( "Never returned from getCdCapacity native method" );
            }
            return m_nResult;
        }
    }
}
