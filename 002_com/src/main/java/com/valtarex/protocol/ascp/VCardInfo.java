/*
 * Holds one card record parsed by VCardInfoResponse.setData: a drive type byte, a status byte and
 * a capabilities short. The values are fixed at construction and are only read back through
 * getters.
 */
package com.valtarex.protocol.ascp;

public class VCardInfo {
    public static final int TYPE_CARD = 8;
    byte m_bDriveType = 0;
    byte m_bDriveStatus = 0;
    short m_sDriveCapabilities = 0;
    
    public VCardInfo(byte bDriveType, byte bDriveStatus, short sDriveCapabilities) {
        m_bDriveType = bDriveType;
        m_bDriveStatus = bDriveStatus;
        m_sDriveCapabilities = sDriveCapabilities;
    }
    
    public byte getDriveType() {
        return m_bDriveType;
    }
    
    public byte getDriveStatus() {
        return m_bDriveStatus;
    }
    
    public short getDriveCapabilities() {
        return m_sDriveCapabilities;
    }
}
