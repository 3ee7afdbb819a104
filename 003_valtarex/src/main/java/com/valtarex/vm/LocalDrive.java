/*
 * Models one host drive or image file for the VM, holding its name, numeric type, mapping slot,
 * block geometry and read-only, writeable and media flags. The first two constructors pick a
 * platform InterfaceNativeLibrary and may probe the device through loadBootSector or openDrive.
 * The mapping constructor picks none, so its library stays null. Later calls fill sizes and
 * geometry (queryFloppyCapacity, queryCdCapacity, queryCHS) and refresh media and writability
 * (checkMedia). getCdToc, queryCdCapacity and isMounted run some native calls on worker threads
 * via the LocalDrive$ helper classes, which reach the library through getNativeLibrary.
 */
package com.valtarex.vm;

import com.valtarex.lib.a.b;
import com.valtarex.lib.b.f;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class LocalDrive {
    /**
     * Decoded once at class load and passed as the first argument to b.a by every constructor and
     * by most methods here.
     */
    static final String TRACE_CONTEXT = decodeString("");

    private int m_nDriveNumber;
    private String m_szName;
    private String m_szDescription;
    private int m_nType;
    /**
     * Mapping slot: isMapped treats any negative value as unmapped, and the first two constructors
     * start it at -1.
     */
    private int m_nMapping;
    /**
     * When true, getBlocks and getLBAStart report the partition values found by queryCHS instead
     * of the whole count and 0.
     */
    private boolean m_bFloppyMode;

    /**
     * openDrive returns this handle when it cannot open the drive; checkMedia also returns it to
     * its caller.
     */
    static final int ACCESS_DENIED = -1;

    private int m_nBlockSize;
    private long m_nBlockStart;
    /**
     * Whole-drive block count, set by the sized constructor, setBlocks, queryFloppyCapacity or
     * queryCdCapacity.
     */
    private long m_nNumberOfBlocks;
    /**
     * Filled only by queryCHS from the boot sector.
     */
    private long m_nPartitionBlocks;
    private long m_nCylinders;
    private int m_nHeads;
    private int m_nSectors;
    /**
     * Configured read-only state. m_isWriteable holds what probing found, and the two can disagree
     * because checkMedia and setWriteable change only m_isWriteable.
     */
    private boolean m_bReadOnly;
    private boolean m_bUseRead10;
    private boolean m_isWriteable;
    private boolean m_hasMedia;
    private boolean m_unmapFromGUI;
    private InterfaceNativeLibrary m_nativeLibrary;
    /**
     * Set only by loadBootSector. checkMedia's type 6 write probe runs only when it is non-null
     * and not a Valtarex image.
     */
    private BootSector m_bootSector;

    /**
     * Constructor for a drive of unknown size: block size and count start at 0 until a query fills
     * them.
     */
    public LocalDrive(int nDriveNumber, String szName, String szDescription, int nType, boolean bReadOnly) {
    	b.a(TRACE_CONTEXT, decodeStrings(7) + szName);
        // Tries e.b.b(), d(), e(), then c() in that order. When abstractJFrameVM.a_2 is 0 the
        // first match wins; otherwise no break is taken and each later match replaces the library.
        // With no match m_nativeLibrary stays null.
        selectLibrary: {
            if (com.valtarex.lib.e.b.b()) {
                m_nativeLibrary = new avmWinLibrary();
                if (abstractJFrameVM.a_2 == 0)
                    break selectLibrary;
            }
            if (com.valtarex.lib.e.b.d()) {
                m_nativeLibrary = new avmLinuxLibrary();
                if (abstractJFrameVM.a_2 == 0)
                    break selectLibrary;
            }
            if (com.valtarex.lib.e.b.e()) {
                m_nativeLibrary = new avmMacLibrary();
                if (abstractJFrameVM.a_2 == 0)
                    break selectLibrary;
            }
            if (com.valtarex.lib.e.b.c())
                m_nativeLibrary = new avmLinuxLibrary();
        }
    	m_nDriveNumber = nDriveNumber;
        m_szName = szName;
        m_szDescription = szDescription;
        m_nType = nType;
        m_nMapping = -1;

        m_nBlockSize = 0;
        m_nBlockStart = 0;
        m_nNumberOfBlocks = 0;
        m_bUseRead10 = false;
        m_unmapFromGUI = false;
        m_nPartitionBlocks = 0;
        m_bFloppyMode = false;
        // Types 2 and 5, or a bReadOnly request, make the drive read-only unless
        // abstractJFrameVM.a_2 is nonzero, which leaves it writable.
        if (bReadOnly || (m_nType == 2) || (m_nType == 5))
        {
            m_bReadOnly = true;
            if(abstractJFrameVM.a_2!=0)
            	m_bReadOnly = false;
        }
        else 
        	m_bReadOnly = false;
        // loadBootSector returns nonzero only when it threw, and it may set m_bReadOnly itself,
        // which is why m_isWriteable is derived only after this step.
        if (m_nType == 6 && loadBootSector() != 0)
        {
            b.a(TRACE_CONTEXT, decodeStrings(1) + szName);
        }
        m_isWriteable = !m_bReadOnly;
        m_hasMedia = true;
        
        b.a(TRACE_CONTEXT, decodeStrings(3) + szName + decodeStrings(2) + m_bReadOnly + decodeStrings(0) + m_isWriteable);
    }

    /**
     * Constructor for a drive whose block size and block count are known. Unlike the first
     * constructor, abstractJFrameVM.a_2 does not lift the forced read-only state here.
     */
    public LocalDrive(int nDriveNumber, String szName, String szDescription, int nType, int nBlockSize, long nBlocks, boolean bReadOnly) {
    	b.a(TRACE_CONTEXT, decodeStrings(4) + szName);
        selectLibrary: {
            if (com.valtarex.lib.e.b.b()) {
                m_nativeLibrary = new avmWinLibrary();
                if (abstractJFrameVM.a_2 == 0)
                    break selectLibrary;
            }
            if (com.valtarex.lib.e.b.d()) {
                m_nativeLibrary = new avmLinuxLibrary();
                if (abstractJFrameVM.a_2 == 0)
                    break selectLibrary;
            }
            if (com.valtarex.lib.e.b.e()) {
                m_nativeLibrary = new avmMacLibrary();
                if (abstractJFrameVM.a_2 == 0)
                    break selectLibrary;
            }
            if (com.valtarex.lib.e.b.c())
                m_nativeLibrary = new avmLinuxLibrary();
        }

        m_nDriveNumber = nDriveNumber;
        m_szName = szName;
        m_szDescription = szDescription;
        m_nType = nType;
        m_nMapping = -1;

        m_nBlockSize = nBlockSize;
        m_nBlockStart = 0;
        m_nNumberOfBlocks = nBlocks;
        m_bUseRead10 = false;
        m_bReadOnly = false;
        if (bReadOnly || (m_nType == 2) || (m_nType == 5))
            m_bReadOnly = true;
        m_isWriteable = !m_bReadOnly;
        m_hasMedia = true;

        m_unmapFromGUI = false;
        m_nPartitionBlocks = 0;
        m_bFloppyMode = false;
        // A read-only request returns before any type 6 probing, so no boot sector is loaded and
        // the closing trace is skipped.
        if (bReadOnly)
            return;
        // Type 6 is first reset to writable. loadBootSector may then demote it (on a denied open
        // or a Valtarex image), and only a drive still writable gets the write-open probe.
        if (m_nType == 6) {
            m_isWriteable = true;
            m_bReadOnly = false;

            if (loadBootSector() != 0 && m_nType == 6) {
                b.a(TRACE_CONTEXT, decodeStrings(1) + szName);
            }
            if (!m_bReadOnly && m_nType == 6) {
                int nHandle = -1;
                // Any exception from the probe is swallowed, keeping whatever flags were set
                // before it.
                try {
                    // Probe whether the image file can be opened for writing
                    nHandle = m_nativeLibrary.openDrive(m_szName, true, true);
                    // A denied write open demotes the drive to read-only; otherwise the probe
                    // handle is closed at once.
                    if (nHandle == ACCESS_DENIED) {
                        m_isWriteable = false;
                        m_bReadOnly = true;
                        if(abstractJFrameVM.a_2!=0)
                        	m_nativeLibrary.closeDrive(nHandle, false);
                    }
                    else
                        m_nativeLibrary.closeDrive(nHandle, false);
                }
                catch (Exception ex) {
                }
            }

        }
        b.a(TRACE_CONTEXT, decodeStrings(3) + szName + decodeStrings(2) + m_bReadOnly + decodeStrings(0) + m_isWriteable);
    }

    /**
     * Constructor for an already mapped drive: it stores nMapping and ignores bUnused. It selects
     * no native library and loads no boot sector, so calls that use m_nativeLibrary need one set
     * some other way.
     */
    public LocalDrive(int nDriveNumber, String szName, String szDescription, int nType, boolean bReadOnly, int nMapping, boolean bUnused) {
        b.a(TRACE_CONTEXT, decodeStrings(7) + szName);
        m_nDriveNumber = nDriveNumber;
        m_szName = szName;
        m_szDescription = szDescription;
        m_nType = nType;
        m_nMapping = nMapping;

        m_nBlockSize = 0;
        m_nBlockStart = 0;
        m_nNumberOfBlocks = 0;
        m_bUseRead10 = false;
        m_unmapFromGUI = false;
        m_nPartitionBlocks = 0;
        m_bFloppyMode = false;
        if (bReadOnly || (m_nType == 2) || (m_nType == 5))
        {
            m_bReadOnly = true;
            if(abstractJFrameVM.a_2!=0)
            	m_bReadOnly = false;
        }
        else
        	m_bReadOnly = false;
        m_isWriteable = !m_bReadOnly;
        m_hasMedia = true;

        b.a(TRACE_CONTEXT, decodeStrings(3) + szName + decodeStrings(2) + m_bReadOnly + decodeStrings(0) + m_isWriteable);
    }


    /**
     * Opens m_szName without write access, loads its BootSector into m_bootSector, and returns 1
     * if anything threw, else 0. A denied open marks the drive read-only, and returns 0 at once
     * when abstractJFrameVM.a_2 is 0. A sector that reports isValtarexImage also forces read-only.
     */
    private int loadBootSector()
    {
        int nHandle;
        try
        {
            nHandle = m_nativeLibrary.openDrive(m_szName, false, false);
            if (nHandle == ACCESS_DENIED)
            {
                m_bReadOnly = true;
                m_isWriteable = false;
                if(abstractJFrameVM.a_2==0)
                	return 0;
            }
            m_bootSector = new BootSector(nHandle, m_nType);
            m_bootSector.load();
            // Closed only after load, so the handle stays open while the BootSector built on it
            // reads.
            m_nativeLibrary.closeDrive(nHandle, false);
            if (m_bootSector.isValtarexImage())
            {
                b.a(TRACE_CONTEXT, decodeStrings(10));
                m_bReadOnly = true;
                m_isWriteable = false;
            }
        }
        catch (Exception ex)
        {
            return 1;
        }
        return 0;
    }


    public int getDriveNumber() {
        return m_nDriveNumber;
    }

    public String getName() {
        return m_szName;
    }

    public String getDescription() {
        return m_szDescription;
    }

    public int getType() {
        return m_nType;
    }

    public boolean isReadOnly() {
        return m_bReadOnly;
    }

    /**
     * This can differ from !isReadOnly(), since checkMedia and setWriteable change m_isWriteable
     * alone.
     */
    public boolean isWriteable() {
        return m_isWriteable;
    }


    public void setWriteable(boolean writable) {
        m_isWriteable = writable;
        b.a(TRACE_CONTEXT, decodeStrings(6) + m_isWriteable);
    }

    public boolean hasMedia() {
        return m_hasMedia;
    }

    public void setHasMedia(boolean hasMedia) {
        m_hasMedia = hasMedia;
        b.a(TRACE_CONTEXT, decodeStrings(5) + m_hasMedia);
    }

    public void setUnmapFromGUI(boolean unmapFromGUI) {
        b.a(TRACE_CONTEXT, decodeStrings(9) + m_unmapFromGUI);
        m_unmapFromGUI = unmapFromGUI;
    }

    public boolean getUnmapFromGUI() {
        return m_unmapFromGUI;
    }

    /**
     * Types 2 and 5 stay read-only whatever bReadOnly says, unless abstractJFrameVM.a_2 is
     * nonzero; other types take bReadOnly directly. m_isWriteable is not touched.
     */
    public void setReadOnly(boolean bReadOnly)
    {
        if ( (m_nType == 2) || (m_nType == 5))
            {
                m_bReadOnly = true;
                if(abstractJFrameVM.a_2!=0)
                	m_bReadOnly = bReadOnly; 
            }
        else	
        	m_bReadOnly = bReadOnly; 
       b.a(TRACE_CONTEXT, decodeStrings(8) + m_bReadOnly);
    }


    public int getMapping() {
        return m_nMapping;
    }

    public void setMapping(int nMapping) {
        m_nMapping = nMapping;
    }

    public boolean isMapped() {
        return (m_nMapping >= 0);
    }

    /**
     * Also calls b.a on every check, including each call from getFileSize.
     */
    public boolean isImgOrIsoFile()
    {
        b.a(TRACE_CONTEXT, decodeStrings(17) + m_nType+" "+m_szName);
        return ( ( (m_nType == 5) || (m_nType == 6)));
    }

    public int getBlockSize() {
        return m_nBlockSize;
    }

    /**
     * Returns 0 for types other than 5 and 6. Otherwise it returns File.length of m_szName, which
     * is also 0 when that path does not exist.
     */
    public long getFileSize()
    {
        long lRetLen = 0;
        if (!isImgOrIsoFile())
        {
            return lRetLen;
        }
        File file = new File(m_szName);
        return file.length();
    }

    public void setBlockSize(int nBlockSize) {
        m_nBlockSize = nBlockSize;
    }

    public long getBlocks() {
        return m_bFloppyMode ? m_nPartitionBlocks : m_nNumberOfBlocks;
    }

    /**
     * m_nBlockStart comes from the fourth value queryCHS receives, and it applies only in floppy
     * mode.
     */
    public long getLBAStart() {
        return m_bFloppyMode ? m_nBlockStart : 0;
    }

    public long getCylinders() {
        return m_nCylinders;
    }

    public int getHeads() {
        return m_nHeads;
    }

    public int getSectors() {
        return m_nSectors;
    }

    public void setUseRead10(boolean bRead10) {
        m_bUseRead10 = bRead10;
    }

    public boolean getUseRead10() {
        return m_bUseRead10;
    }

    public void setFloppyMode(boolean bFloppyMode) {
        m_bFloppyMode = bFloppyMode;
    }

    /**
     * Takes an int, so a count beyond the int range cannot be set through this method.
     */
    public void setBlocks(int blocks) {
        m_nNumberOfBlocks = blocks;
    }

    /**
     * Loads the boot sector through the caller's open handle. getCHS receives pBlocks, seeded with
     * m_nNumberOfBlocks, and returns the partition block count there; pCyl is read back as
     * cylinders, heads, sectors and start block. Cylinders are then recomputed from the whole
     * count, e.g. 2880 blocks with 2 heads and 18 sectors gives 2880/2/18 = 80.
     */
    public void queryCHS(int nHandle) throws Exception {
        int pCyl[] = {
            0, 0, 0, 0
        };

        long pBlocks[] = {
            m_nNumberOfBlocks
        };

        b.a(TRACE_CONTEXT, decodeStrings(14) + m_nNumberOfBlocks);
        BootSector bs = new BootSector(nHandle, m_nType);
        bs.load();
        bs.getCHS(pBlocks, pCyl);
        m_nPartitionBlocks = pBlocks[0];
        int i = pCyl[0];

        m_nHeads = pCyl[1];
        m_nSectors = pCyl[2];
        m_nBlockStart = pCyl[3];
        // With zero heads or sectors and abstractJFrameVM.a_2 at 0, the boot sector's cylinder
        // count is used instead of dividing.
        if ( (m_nHeads == 0) || (m_nSectors == 0))
        {
            m_nCylinders = i;
            if(abstractJFrameVM.a_2!=0)
            	m_nCylinders = m_nNumberOfBlocks / m_nHeads / m_nSectors;
        }
        else
            m_nCylinders = m_nNumberOfBlocks / m_nHeads / m_nSectors;

        // The computed count is never allowed below the boot sector's cylinder count.
        if (m_nCylinders < i)
            m_nCylinders = i;
        // Large drives are reported with the maximum CHS geometry
        if (m_nNumberOfBlocks <= 16450560)
            ;
        else {
            // This also overrides the heads and sectors from the boot sector, while m_nBlockStart
            // and m_nPartitionBlocks keep their boot sector values.
            m_nCylinders = 16383;
            m_nHeads     = 16;
            m_nSectors   = 63;
        }

        b.a(TRACE_CONTEXT, decodeStrings(16) + m_nCylinders + "" + m_nHeads + "" + m_nSectors + decodeStrings(
            15));
    }

    /**
     * Runs on the calling thread, unlike queryCdCapacity. Only a native result of 1 counts as
     * success; then anCapacity[0] becomes the block count and anCapacity[1] the block size. Any
     * other result leaves both fields unchanged and returns false.
     */
    public boolean queryFloppyCapacity() throws f {
        int anCapacity[] = new int[2];
        boolean bCapacity= false;
        int nResult      = 0;

        nResult = m_nativeLibrary.getFloppyCapacity(m_szName, anCapacity);
        if ( nResult == 1)
        {
        	bCapacity = true;
        	m_nNumberOfBlocks = anCapacity[0];
        	m_nBlockSize = anCapacity[1];
        }
        else
        	bCapacity = false;    
        return (bCapacity);
    }

    /**
     * Refreshes m_hasMedia and m_isWriteable. It returns ACCESS_DENIED when a type 4 or 1 drive
     * cannot be opened, and 0 in every other case. Types 2 and 4 are polled with
     * storageCheckVerify, and other types are assumed to hold media. With no media m_isWriteable
     * is left as it was. With media it is cleared and set again only by a successful probe, so
     * types 2 and 5 with media always end unwritable.
     */
    int checkMedia() {
        m_hasMedia = true;
        if ( (m_nType == 2) ||
            (m_nType == 4)) {

            // Check to see if a disk is in the drive
            try {
                m_hasMedia = m_nativeLibrary.storageCheckVerify(m_szName);
                b.a(decodeStrings(19), m_szName+decodeStrings(18)+m_hasMedia);
            }
            catch (f ecc) {
                // A failed check is treated as an empty drive.
                m_hasMedia = false;
            }
        }

        if (!m_hasMedia)
            return 0;

        // We have media, so let's check to see if it's writable.
        m_isWriteable = false;
        if ( (m_nType == 2) ||
            (m_nType == 5))
            return 0;
        int nHandle=-1;
        // An f from any probe below is swallowed: m_isWriteable keeps what was set before the
        // throw, and 0 is still returned.
        try {
            if ( (m_nType == 4)
                || (m_nType == 1)) {
                // Types 4 and 1 are opened without write access, and isFloppyWritable is asked
                // about that handle.
                nHandle = m_nativeLibrary.openDrive(m_szName, false
                    , false);
                if (nHandle == ACCESS_DENIED) {
                	b.a(decodeStrings(19), decodeStrings(20));
                    return ACCESS_DENIED;
                }
                m_isWriteable = m_nativeLibrary.isFloppyWritable(m_szName, nHandle);
                b.a(decodeStrings(19), decodeStrings(22) + m_isWriteable);
                m_nativeLibrary.closeDrive(nHandle, false);
            }

            // Type 6 gets a write open only when loadBootSector kept a sector that is not a
            // Valtarex image; any handle other than ACCESS_DENIED counts as writable.
            if ( (m_nType == 6) && (m_bootSector != null) &&
               !m_bootSector.isValtarexImage()) {
                nHandle = m_nativeLibrary.openDrive(m_szName, true, false);
                if (nHandle != ACCESS_DENIED)
                    m_isWriteable = true;
                m_nativeLibrary.closeDrive(nHandle, false);
               }
        }
        catch (f ecc){
        }
        b.a(decodeStrings(19), decodeStrings(21) + m_bReadOnly + decodeStrings(0) + m_isWriteable);
        return 0;
    }

    /**
     * Delegates to LocalDrive$QueryCdCapacity so the native call runs on a worker thread. A result
     * of 1 copies the block count and block size; any other result changes nothing and returns
     * false.
     */
    public boolean queryCdCapacity() throws f {
        LocalDrive$QueryCdCapacity qc = new LocalDrive$QueryCdCapacity(this);
        int anCapacity[] = new int[2];
        int nResult = qc.queryCdCapacity(m_szName, anCapacity);
        if (nResult == 1) {
            m_nNumberOfBlocks = anCapacity[0];

            // When e.b.b() holds (the same check that selects avmWinLibrary), a positive count
            // gains one, e.g. 1000 becomes 1001, while 0 stays 0.
            if (com.valtarex.lib.e.b.b() && (m_nNumberOfBlocks > 0)) {
                m_nNumberOfBlocks = m_nNumberOfBlocks + 1;
            }

            m_nBlockSize = anCapacity[1];
            return true;
        }
        else
            return false;
    }

    /**
     * Reads the table of contents into an 804-byte buffer on a worker thread and returns a copy
     * trimmed to the reported length. For example, 12 yields a 12-byte array and 0 an empty one; a
     * negative length yields null.
     */
    public byte[] getCdToc() throws f {
        byte[] abTocData = new byte[804];
        int nTocLength = 0;
        LocalDrive$GetCdToc gt = new LocalDrive$GetCdToc(this);
        nTocLength = gt.getCdToc(m_szName, abTocData);
        b.a(TRACE_CONTEXT, decodeStrings(13) + nTocLength);
        if (nTocLength >= 0) {
            byte[] ret = new byte[nTocLength];
            System.arraycopy(abTocData, 0, ret, 0, nTocLength);
            return ret;
        }
        else
            return null;
    }

    /**
     * When e.b.d() holds, reads the file named by decodeStrings(12) and reports mounted if a line
     * starts with m_szName (a prefix test). With abstractJFrameVM.a_2 at 0 it stops at the first
     * match or end of file and returns. With a_2 nonzero only the first line is examined, and a
     * read failure falls through to the next check. When e.b.e() holds, LocalDrive$IsDeviceMounted
     * asks the native library on a worker thread. If neither holds the result is false.
     */
    boolean isMounted() throws f {
    	int nFlag=abstractJFrameVM.a_2;
    	boolean isMounted=false;
        if (com.valtarex.lib.e.b.d())
        {
            try
            {
                File pMountFile = new File(decodeStrings(12));
                FileReader pMountFReader = new FileReader(pMountFile);
                BufferedReader pMountBReader = new BufferedReader(pMountFReader);
                do
                {
                    String pMountLine = pMountBReader.readLine();
                    if (pMountLine == null)
                        break;

                    if (pMountLine.startsWith(m_szName))
                    	{
                    		isMounted = true;
                    		if(nFlag==0)	break;
                    	}
                } while(nFlag==0);
                
                pMountFReader.close();
                return isMounted;
            }
            catch (Exception ex)
            {
            	if(nFlag==0)	return isMounted;
            }
          
        }

        if (com.valtarex.lib.e.b.e())
        {
            LocalDrive$IsDeviceMounted pDsk = new LocalDrive$IsDeviceMounted(this);
            isMounted = pDsk.IsDeviceMounted(m_szName);
            b.a(TRACE_CONTEXT, decodeStrings(11) + isMounted);
        }
        return isMounted;
    }

    /**
     * Lets the worker Runnables reach a drive's private library. The result is null for drives
     * from the mapping constructor or when no platform check matched.
     */
    static InterfaceNativeLibrary getNativeLibrary(LocalDrive drive) {
        return drive.m_nativeLibrary;
    }

    /**
     * Maps a key from 0 to 22 to its encoded text and decodes it with decodeString; any other key
     * throws ArrayIndexOutOfBoundsException. The array is rebuilt on every call.
     */
    private static String decodeStrings(int nKey) {
        String[] strings = new String[]{
            "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", ""};
        return decodeString(strings[nKey]);
    }

    // Message texts are stored XOR-masked with a repeating five-value key
    private static String decodeString(String szEncoded) {
        char[] achBuffer = szEncoded.toCharArray();
        for (int n = 0; n < achBuffer.length; n++) {
            int nMagicKey;
            // The key repeats every five characters, so n = 5 uses 94 again; the result is
            // interned, so equal texts share one instance.
            switch (n % 5) {
            case 0:
                nMagicKey = 94;
                break;
            case 1:
                nMagicKey = 27;
                break;
            case 2:
                nMagicKey = 18;
                break;
            case 3:
                nMagicKey = 102;
                break;
            default:
                nMagicKey = 84;
                break;
            }
            achBuffer[n] = (char) (achBuffer[n] ^ nMagicKey);
        }
        return new String(achBuffer).intern();
    }
}
