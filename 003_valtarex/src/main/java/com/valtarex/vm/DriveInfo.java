/*
 * Immutable holder for a drive's type byte, status byte and capability flags, exposed only through
 * getters. The type constants are distinct powers of two (1, 2, 4, 8).
 */
package com.valtarex.vm;

import com.valtarex.lib.util.ResourceManager;

public class DriveInfo
{
	static final ResourceManager RES = ResourceManager.getManager(System.getProperty("ResourceFile", "com.valtarex.vm.Res"));
	static final byte REMOVABLE = 1;
	static final byte CD		= 2;
	static final byte FLOPPY	= 4;
	static final byte SMARTCARD = 8;
	
	byte m_bDriveType;
	byte m_bDriveStatus;
	short m_sDriveCapabilities;
	
	public DriveInfo(byte bDriveType, byte bDriveStatus, short sDriveCapabilities)
	{
		m_bDriveType = 0;
		m_bDriveStatus = 0;
		m_sDriveCapabilities = 0;

		m_bDriveType = bDriveType;
		m_bDriveStatus = bDriveStatus;
		m_sDriveCapabilities = sDriveCapabilities;
	}

	public byte getDriveType()
	{
		return m_bDriveType;
	}

	public byte getDriveStatus()
	{
		return m_bDriveStatus;
	}

	public short getDriveCapabilities()
	{
		return m_sDriveCapabilities;
	}
}
