package com.valtarex.protocol.avsp.response;

import com.valtarex.packet.avsp.RequestPacket;
import com.valtarex.util.Constants;

/**
 * Asks the appliance to set the power state of a server: the server id (2-byte length, then UTF-8)
 * followed by one byte holding the state, one of the Constants.POWER_STATE_ values 1 to 5.
 */
public class SetPowerStateMessage extends RequestPacket {

    protected String m_serverId;

    protected int m_powerState;

    public SetPowerStateMessage() {
        super(TYPE_SET_POWER_STATE);
    }

    public void setServerId(String serverId) {
        m_serverId = serverId;
    }

    public void setKVMMessagePowerState(int powerState) {
        m_powerState = powerState;
    }

    /**
     * Maps a power menu string (Constants.POWER_ON and its siblings) to its state number.
     */
    public void setKVMMessagePowerState(Object value) {
        // value must not be null. A value matching none of the strings leaves the previous state,
        // 0 if none was set.
        if(value.equals(Constants.POWER_ON)) {
            m_powerState = Constants.POWER_STATE_ON;
        } else if(value.equals(Constants.POWER_OFF)) {
            m_powerState = Constants.POWER_STATE_OFF;
        } else if(value.equals(Constants.POWER_CYCLE)) {
            m_powerState = Constants.POWER_STATE_CYCLE;
        } else if(value.equals(Constants.POWER_REBOOT)) {
            m_powerState = Constants.POWER_STATE_REBOOT;
        } else if(value.equals(Constants.POWER_GRACEFULSHUTDOWN)) {
            m_powerState = Constants.POWER_STATE_GRACEFULSHUTDOWN;
        }
    }

    public void setData(byte[] header, byte[] data) {
        // data must hold 2 + serverIdLen + 1 bytes.
        int serverIdLen = getShort(data, 0);
        m_serverId = getUTF8(data, 2, serverIdLen);
        // The mask reads the state byte as 0 to 255.
        m_powerState = data[2 + serverIdLen] & 0xFF;
    }

    public int getPacketLength() {
        // Encodes the payload to measure it, so m_serverId must be set before the length is asked
        // for.
        return HEADER_LENGTH + getPayload().length;
    }

    public byte[] getPayload() {
        byte[] id = m_serverId.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        // The length counts UTF-8 bytes, not characters: "srv1" gives a 7-byte buffer (2 length
        // bytes, 4 id bytes, 1 state byte), and "é" alone takes 2 id bytes.
        byte[] buffer = new byte[2 + id.length + 1];

        // The length field is 2 bytes, so an id over 65535 UTF-8 bytes cannot be described.
        int index = setShort(id.length, buffer, 0);
        index = setBytes(id, buffer, index);
        setByte(m_powerState, buffer, index);

        return buffer;
    }

    public String getDisplayString() {
        return "SetPowerState";
    }
}
