/*
 * Keeps the remote and local drive arrays of a virtual media session, together with their counts,
 * the last remote and local DRIVE_ action codes, and per-type tallies of remote drives.
 * allocateDrives replaces both arrays with new default drive objects. The caller then fills those
 * objects and calls finalizeDrives, which recounts remote CD, floppy and removable drives and
 * gives every drive a localized name chosen by its type code. The tallies and names stay out of
 * date until finalizeDrives runs again. Lookups go by array index, by local path or by local drive
 * ID.
 */
package com.valtarex.vm.jni;

import com.valtarex.util.AppResourceManager;
import com.valtarex.util.log.Trace;

public class VMDriveList {
    /**
     * Action codes passed to setLastRemoteAction and setLastLocalAction; they are stored
     * unchecked.
     */
    public static final int DRIVE_IO = 1;
    public static final int DRIVE_UNMAP = 2;
    public static final int DRIVE_ERROR = 3;
    public static final int DRIVE_ADDED = 4;
    public static final int DRIVE_REMOVED = 5;
    public static final int DRIVE_COUNTS = 6;
    public static final int DRIVE_LOCAL_UPDATE = 7;
    public static final int DRIVE_LIST_FAILED = 8;
    public static final int DRIVE_READ_ERROR = 9;
    public static final int DRIVE_WRITE_ERROR = 10;
    
    /**
     * Each array's length always matches its m_num field, because allocateDrives sets both from
     * the same argument.
     */
    private VMRemoteDrive[] m_remoteDrives;
    private VMLocalDrive[] m_localDrives;
    private int m_numRemoteDrives;
    private int m_numLocalDrives;
    private int m_lastRemoteAction;
    private int m_lastLocalAction;
    /**
     * Set only by finalizeDrives, so they keep the previous tallies after a new allocateDrives
     * call until finalizeDrives runs again.
     */
    private int m_remote_cd_count;
    private int m_remote_floppy_count;
    private int m_remote_removable_count;
    
    /** the cd resource key */
    public static final String CD_KEY = "JFrameVirtualMedia_COMPACT_DISK";
    /** the floppy resource key */
    public static final String FLOPPY_KEY = "JFrameVirtualMedia_FLOPPY";
    /** the removable resource key */
    public static final String REMOVABLE_KEY = "JFrameVirtualMedia_REMOVABLE_DISK";
    /** the unknown drive resource key */
    public static final String UNKNOWN_KEY = "LocalDrives_UNKNOWN";
    
    public static final String TRACE_CONTEXT = "VMDriveList";
    
    /**
     * Starts with zero-length arrays rather than null, so the lookups return -1 or null and the
     * count loops do nothing.
     */
    public VMDriveList() {
        allocateDrives(0, 0);
    }

    public int getNumRemoteDrives() {
        return m_numRemoteDrives;
    }

    public int getNumLocalDrives() {
        return m_numLocalDrives;
    }

    /**
     * Bounds are not checked, so an index outside 0 to getNumLocalDrives()-1 throws
     * ArrayIndexOutOfBoundsException.
     */
    public VMLocalDrive getLocalDrive(int index) {
        return m_localDrives[index];
    }
    
    public VMRemoteDrive getRemoteDrive(int index) {
        return m_remoteDrives[index];
    }
    
    /**
     * Scans in array order and returns the drive ID of the first path match, not its array index;
     * the result fits getLocalDriveById, not getLocalDrive, and is -1 when no path matches.
     */
    public int getLocalDriveByPath(String driveName) {
        int retVal = -1;
        
        for ( int i = 0; i < m_localDrives.length; ++i ) {
            if ( m_localDrives[i].getPath().equals(driveName) ) {
                retVal = m_localDrives[i].getDriveID();
                break;
            }
        }
        return retVal;
    }

    /**
     * Returns the first drive whose ID matches, or null when none does, including on an empty
     * list.
     */
    public VMLocalDrive getLocalDriveById(int id) {
        VMLocalDrive mappedDrive = null;

        for ( int i = 0; i < m_localDrives.length; ++i ) {
            if ( m_localDrives[i].getDriveID() == id ) {
                mappedDrive = m_localDrives[i];
                break;
            }
        }
        return mappedDrive;
    }
    
    public void setLastLocalAction(int v) {
        m_lastLocalAction = v;
    }
    
    public void setLastRemoteAction(int v) {
        m_lastRemoteAction = v;
    }
    
    public int getLastRemoteAction() {
        return m_lastRemoteAction;
    }

    public int getLastLocalAction() {
        return m_lastLocalAction;
    }

    /**
     * Counts only the first m_numRemoteDrives entries whose isMappedLocally is true; for example,
     * 3 drives with the middle one mapped give 1.
     */
    public int getNumberOfMappedDrives() {
        int nCounter = 0;
        for ( int i=0;i<m_numRemoteDrives;i++ ) {
            if ( m_remoteDrives[i].isMappedLocally() ) {
                nCounter += 1;
            }
        }
        return nCounter;
    }
    
    public int getRemoteCdCount() {
        return m_remote_cd_count;
    }
    
    public int getRemoteFloppyCount() {
        return m_remote_floppy_count;
    }
    
    public int getRemoteRemovableCount() {
        return m_remote_removable_count;
    }
    
    /**
     * A negative count throws NegativeArraySizeException. Otherwise, every slot gets a new drive
     * object, so no entry is ever null, and the old drive objects are dropped.
     */
    public void allocateDrives(int numRemoteDrives, int numLocalDrives) {
        Trace.logInfo(TRACE_CONTEXT, "allocateDrives");
        m_numRemoteDrives = numRemoteDrives;
        m_numLocalDrives = numLocalDrives;
        Trace.logInfo(TRACE_CONTEXT, "allocateDrives allocating " + m_numRemoteDrives + " remote drives");
        m_remoteDrives = new VMRemoteDrive[m_numRemoteDrives];
        Trace.logInfo(TRACE_CONTEXT, "allocateDrives allocating " + m_numLocalDrives + " local drives");
        m_localDrives = new VMLocalDrive[m_numLocalDrives];
        
        
        for (int i=0;i<m_numRemoteDrives;i++) {
            m_remoteDrives[i] = new VMRemoteDrive();
        }
        for (int i=0;i<m_numLocalDrives;i++) {
            m_localDrives[i] = new VMLocalDrive();
        }
    }

    public void finalizeDrives() {
        //Refresh the name
        Trace.logInfo(TRACE_CONTEXT, "++++++>Entered finalizeDrives");
        
        if ( m_remoteDrives == null ) {
            Trace.logInfo(TRACE_CONTEXT, "finalizeDrives m_remoteDrives is null");
        }else {
            Trace.logInfo(TRACE_CONTEXT, "finalizeDrives m_remoteDrives=" + m_remoteDrives.length);
        }
        
        // Reset first so that calling finalizeDrives again recounts the drives instead of adding
        // to the old totals.
        m_remote_cd_count = 0;
        m_remote_floppy_count = 0;
        m_remote_removable_count = 0;
        

        // Both branches of the bound give m_remoteDrives.length, so the loop visits every remote
        // drive.
        for ( int i = 0; i < (m_remoteDrives.length != 0 ? m_remoteDrives.length : 0); ++i ) {
            // remote drive types: 1 removable, 2 cd, 4 floppy
            if ( m_remoteDrives[i].getRemoteDriveType() == 2 ) {
                m_remote_cd_count += 1;
            } else if ( m_remoteDrives[i].getRemoteDriveType() == 4 ) {
                m_remote_floppy_count += 1;
            } else if ( m_remoteDrives[i].getRemoteDriveType() == 1 ) {
                m_remote_removable_count += 1;
            }

            String key = "";
            int type = m_remoteDrives[i].getRemoteDriveType();
            
            // Uses the same remote type codes as the tally above to pick the resource key, with
            // UNKNOWN_KEY for any other value.
            switch ( type ) {
            case 1:
            {
                key = REMOVABLE_KEY;
                break;
            }
                            
            case 2:
            {   
                key = CD_KEY;
                break;
            }
                            
            case 4:
            {
                key = FLOPPY_KEY;
                break;
            }
                            
            default:
            {
                key = UNKNOWN_KEY;
                break;
            }
            }
            
            // Each call to finalizeDrives overwrites any name set earlier with the resource text
            // for the drive's current type.
            String value = AppResourceManager.get(key);
            m_remoteDrives[i].setName(value);

        }
        Trace.logInfo(TRACE_CONTEXT, "finalizeDrives m_localDrives=" + m_localDrives.length);
        //Fill out the drive names
        for ( int i = 0; i < (m_localDrives.length < m_localDrives.length ? m_localDrives.length : m_localDrives.length); ++i ) {  
            String key = "";
            int type = m_localDrives[i].getLocalDriveType();
            
            // Local codes map in pairs: 1 or 7 to removable, 2 or 5 to CD, 4 or 6 to floppy, and
            // anything else to unknown. A type-5 drive, for example, gets CD_KEY. Local drives
            // never change the remote tallies.
            switch ( type ) {
            case 1:
            {
                key = REMOVABLE_KEY;
                break;
            }
            case 7:
            {
                key = REMOVABLE_KEY;
                break;
            }
            case 2:
            {   
                key = CD_KEY;
                break;
            }
                            
            case 5:
            {   
                key = CD_KEY;
                break;
            }
                            
            case 4:
            {
                key = FLOPPY_KEY;
                break;
            }
            case 6:
            {
                key = FLOPPY_KEY;
                break;
            }
            default:
            {
                key = UNKNOWN_KEY;
                break;
            }
            }
            
            // Naming uses the same resource lookup as for remote drives, so the same type names
            // appear on both sides.
            String value = AppResourceManager.get(key);
            m_localDrives[i].setName(value);
        }
        Trace.logInfo(TRACE_CONTEXT, "Extiting finalizeDrives");
    }
}
