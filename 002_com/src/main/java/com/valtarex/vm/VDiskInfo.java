/*
 * Decodes a drive list from a command buffer: a big-endian 16-bit count at byte 12, then four
 * bytes per drive holding the drive byte, the status byte and a big-endian 16-bit size.
 */
package com.valtarex.vm;

public class VDiskInfo
{
	/**
	 * Drive Status
	 */
	public static final int DRIVE_STATUS_IDLE     = 0;
	public static final int DRIVE_STATUS_ATTACHED = 1;
	public static final int DRIVE_STATUS_DISABLED = 2;
	public static final int DRIVE_STATUS_BROKEN   = 3;

	DriveInfo m_aDriveInfo[];
  short     m_sNumDrives = 0;

	public VDiskInfo(DSData commandData)
	{
		byte cmdBuffer[] = commandData.getData();
		int offset = 12;
		if (cmdBuffer.length >= offset + 2)
		{
			m_sNumDrives = (short)(cmdBuffer[offset++]<<8 & 0x0000ff00 | (cmdBuffer[offset++]&0x000000ff));
		}
		// The count is clamped to what the remaining bytes can hold. For example, a 22-byte buffer
		// leaves 8 bytes, so at most 2 drives. A count with its top bit set reads as negative and
		// becomes 0.
		int maxDrives = Math.max(0, (cmdBuffer.length - offset) / 4);
		if (m_sNumDrives < 0)
		{
			m_sNumDrives = 0;
		}
		else if (m_sNumDrives > maxDrives)
		{
			m_sNumDrives = (short)maxDrives;
		}
		m_aDriveInfo = new DriveInfo[m_sNumDrives];
		for(int i = 0; i < m_sNumDrives; i++)
		{
			byte drive = cmdBuffer[offset++];
			byte status = cmdBuffer[offset++];
			short size = (short)(cmdBuffer[offset++]<<8 & 0x0000ff00 | (cmdBuffer[offset++]&0x000000ff));
			m_aDriveInfo[i] = new DriveInfo(drive,status,size);
		}
	}
	public DriveInfo[] getDriveInfo()
	{
		return m_aDriveInfo;
	}
}
