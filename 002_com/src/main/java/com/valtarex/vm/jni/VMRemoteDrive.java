/*
 * Tracks one remote drive: its id, type, status, last error, bytes read and written, and the local
 * drive mapped to it, if any. m_localDriveId links the mapping checks: isMappedLocally is true for
 * any id other than -1, while isMappedRemotely needs -1 together with REMOTE_DRIVE_ATTACHED
 * status. setBeginMapTime anchors a start time that getMapDuration turns into elapsed seconds, but
 * only while a local mapping exists.
 */
package com.valtarex.vm.jni;

import com.valtarex.util.Format;

public class VMRemoteDrive
{
    // drive types
    public static final int REMOTE_DRIVE_IS_UNKNOWN_TYPE = 0;
    public static final int REMOTE_DRIVE_IS_REMOVABLE = 1;
    public static final int REMOTE_DRIVE_IS_CD = 2;
    public static final int REMOTE_DRIVE_IS_FLOPPY = 4;

    // drive status
    public static final int REMOTE_DRIVE_IDLE = 0;
    public static final int REMOTE_DRIVE_ATTACHED = 1;
    public static final int REMOTE_DRIVE_DISABLED = 2;
    public static final int REMOTE_DRIVE_BROKEN = 3;

    private int m_driveID;
    private int m_remoteDriveType;
    private int m_lastError;
    private int m_status;
    private int m_localDriveId;
    private boolean m_attachRequest;

    private long m_readBytes = 0;
    private long m_writeBytes = 0;
    /**
     * Milliseconds since the epoch when mapping began; 0 means setBeginMapTime has not been
     * called, and getMapDuration then returns an empty string.
     */
    private long m_beginMapTime;

    private String m_name;
    public static final String TRACE_CONTEXT = "VMRemoteDrive";

    /**
     * Package-private, so only classes in this package can create an instance.
     */
    VMRemoteDrive()
    {
        m_localDriveId = -1;    // -1 indicates no mapped drive
    }

    public boolean hasAttachBeenRequested()
    {
        return m_attachRequest;
    }

    public void setAttachRequest( boolean request )
    {
        m_attachRequest = request;
    }

    /**
     * Backdates the start by duration seconds so the reported time includes time already elapsed:
     * with duration 30 at now = T ms, m_beginMapTime becomes T - 30000, and one second later
     * getMapDuration formats 31.
     */
    public void setBeginMapTime( int duration )
    {
        m_beginMapTime = System.currentTimeMillis();
        m_beginMapTime -= duration * 1000;
    }

    public int getDriveID()
    {
        return m_driveID;
    }

    public String getName()
    {
        return m_name;
    }

    public void setName( String name )
    {
        m_name = name;
    }

    public void setDriveID( int id )
    {
        m_driveID = id;
    }

    public int getLastError()
    {
        return m_lastError;
    }

    public void setLastError( int lastError )
    {
        m_lastError = lastError;
    }

    public int getLocalDriveId()
    {
        return m_localDriveId;
    }

    public void setLocalDriveId( int id )
    {
        m_localDriveId = id;
    }

    public String getReadBytesFormatted()
    {
        return Format.bytes( m_readBytes );
    }

    public long getReadBytes()
    {
        return m_readBytes;
    }

    public void setReadBytes( long bytes )
    {
        m_readBytes = bytes;
    }

    public int getRemoteDriveType()
    {
        return m_remoteDriveType;
    }

    public void setRemoteDriveType( int remoteDriveType )
    {
        m_remoteDriveType = remoteDriveType;
    }

    public int getStatus()
    {
        return m_status;
    }

    public void setStatus( int status )
    {
        m_status = status;
    }

    public String getWriteBytesFormatted()
    {
        return Format.bytes( m_writeBytes );
    }

    public long getWriteBytes()
    {
        return m_writeBytes;
    }

    public void setWriteBytes( long bytes )
    {
        m_writeBytes = bytes;
    }

    public boolean isMappedLocally()
    {
        if ( m_localDriveId == -1 )
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    public boolean isMappedRemotely()
    {
        if ( (m_localDriveId == -1) && (m_status == REMOTE_DRIVE_ATTACHED) )
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public String getMapDuration()
    {
        if ( m_beginMapTime == 0 )
        {
            return "";
        }

        long currentTime = System.currentTimeMillis();
        int remainder = 0;
        // With no local mapping the duration is forced to 0 even though a start time exists, so
        // the caller gets Format.time(0) rather than an empty string.
        if ( m_localDriveId == -1 )
        {
            remainder = 0;
        }
        else
        {
            // mapped locally - count seconds since mapping began
            remainder = (int) ((currentTime - m_beginMapTime) / 1000.0f);
        }

        return Format.time( remainder );
    }
}
