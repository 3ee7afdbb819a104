/*
 * Defines the common base for this protocol's packets: a table of numeric message types, the
 * packet id and length, and the eight-byte header that carries them. Headers built by getHeader
 * start with the ASCII bytes B, E, E, F, followed by the id and the length as 16-bit big-endian
 * values. To send a packet, a subclass sets the length and supplies getPayload, and getHeader
 * writes the id and length into a fresh header. On receipt, parseHeader reads the id and length
 * back from such a header, and the subclass's setData decodes the payload.
 */
package com.valtarex.packet.avsp;

import com.valtarex.packet.kvm.AbstractKvmPacket;

import java.io.IOException;

public abstract class AvspPacket
        extends AbstractKvmPacket
{
    /**
     * Length announced in bytes 6-7 of the header; the subclasses here count the eight header
     * bytes in it, e.g. 256 + 8 = 264 for a chat broadcast. It stays 0 until a subclass,
     * setPacketLength or parseHeader sets it.
     */
    protected int m_packetLength;
    /**
     * Size of the header built by getHeader: four marker bytes, two id bytes and two length bytes.
     */
    public static final int HEADER_LENGTH = 8;
    public static final int TYPE_VIDEO_CHANNEL_AUTH_REQUEST = 0x0001;
    public static final int TYPE_USER_LOGIN_REQUEST = 0x100;
    public static final int TYPE_DISCONNECT_LOGIN = 0x101;
    public static final int TYPE_V2_USER_LOGIN = 0x102;
    public static final int TYPE_V3_USER_LOGIN = 0x104;
    public static final int TYPE_USER_LOGIN_WITH_CERT_REQUEST = 0x110;
    /**
     * Both keep-alive constants hold 0x0400, so a check against the value matches either name, and
     * a switch can list only one of them.
     */
    public static final int TYPE_KEEP_ALIVE = 0x0400;
    public static final int TYPE_APCP_KEEP_ALIVE = 0x0400;
    // Cisco Proprietary Message Type
    public static final int CSCO_MESSAGE = 159;

    public static final int TYPE_VIDEO_TRANSMIT_LIMIT = 1026;
    public static final int TYPE_DVC_COLOR_MODE = 1027;
    public static final int TYPE_SHARE_RESPONSE = 0x413;
    public static final int TYPE_SHARE_RESPONSE_WITHOUT_UID = 0x410;
    public static final int TYPE_PREEMPTION_RESPONSE = 0x416;
    public static final int TYPE_LEGACY_PREEMPTION_RESPONSE = 0x412;
    public static final int TYPE_GET_AVAILABLE_SERVERS = 0x0420;
    public static final int TYPE_SET_AVAILABLE_SERVER_NAME = 0x0421;
    public static final int TYPE_GET_SELECTED_SERVER = 0x0422;
    public static final int TYPE_SET_SELECTED_SERVER = 0x0423;
    public static final int TYPE_SET_POWER_STATE = 0x0424;
    public static final int TYPE_REQUEST_TEMP_CREDENTIALS = 0x0427;
    public static final int TYPE_KEYBOARD_LED_RESPONSE = 0x8100;
    public static final int TYPE_MOUSE_ACCEL_RESPONSE = 0x8102;
    public static final int TYPE_MOUSE_ABS_SYNC_RESPONSE = 0x8103;
    public static final int TYPE_MOUES_ABS_SYNC_REQUEST = 0x20b;
    public static final int TYPE_SCALING_RESPONSE = 0x8203;
    public static final int TYPE_DVC_COLOR_MODE_RESPONSE = 0x8204;
    public static final int TYPE_USER_LOGIN_RESONSE = 0x8300;
    public static final int TYPE_USER_DISCONNECT_PENDING = 0x8301;
    public static final int TYPE_PROTOCOL_VERSION = 0x8302;
    public static final int TYPE_USER_DISCONNECT_PENDING_TIMEOUT = 0x8303;
    public static final int TYPE_PENDING_REQUEST_CANCELLED = 0x8304;
    public static final int TYPE_V2_USER_LOGIN_RESPONSE = 0x8305; 
    public static final int TYPE_USER_SHARE_REQUEST_WITHOUT_UNAME = 0x8400;
    public static final int TYPE_USER_SHARE_REQUEST = 0x8401;
    public static final int TYPE_SHARED_USER_RESPONSE = 0x8410;
    public static final int TYPE_LOCKED_RESPONSE = 0x8412;
    public static final int TYPE_RESERVED_RESPONSE = 0x8413;
    public static final int TYPE_VM_AVAILABLE_RESPONSE = 0x8414;
    public static final int TYPE_USER_PRIVILEDGES_RESPONSE = 0x8420;
    public static final int TYPE_AVAILABLE_SERVERS = 0x8430;
    public static final int TYPE_SELECTED_SERVER_UPDATE = 0x8431;
    public static final int TYPE_SERVER_STATUS_UPDATE = 0x8432;
    public static final int TYPE_TEMP_CREDENTIALS = 0x8434;
    public static final int TYPE_SERVER_MACRO_RESPONSE = 0x9F00;

    public static final int TYPE_MOUSE_DATA = 0x201;
    public static final int TYPE_MOUSE_ORIGIN = 0x202;
    public static final int TYPE_MOUSE_RESET = 0x203;
    public static final int TYPE_KEYBOARD_LED_REQUEST = 0x204;
    public static final int TYPE_FOCUS_CONTROL = 0x208;
    public static final int TYPE_MOUSE_DELTA = 0x209;
    public static final int TYPE_SET_MOUSE_ACCEL = 0x20a;
    public static final int TYPE_MOUSE_ACK = 0x8101;
    public static final int TYPE_KEYBOARD_DATA = 0x200;

    public static final int TYPE_VIDEO_ACK_PRIMARY = 0x600;
    public static final int TYPE_VIDEO_ACK_SECONDARY = 0x0000;
    public static final int TYPE_REQUEST_VIDEO_SETUP = 0x300;
    public static final int TYPE_VIDEO_REFRESH = 0x301;
    public static final int TYPE_SET_DISPLAY_AREA = 0x302;
    public static final int TYPE_GET_INPUT_RESOLUTION = 0x303;
    public static final int TYPE_SET_SCALE_MODE_ONE_TO_ONE = 0x304;
    public static final int TYPE_SET_NOISE_THRESHOLD_REQUEST = 0x305;
    public static final int TYPE_AUTO_VIDEO_ADJUST = 0x306;
    public static final int TYPE_TEST_PATTERN_REQUEST = 0x307;
    /**
     * The only constant typed short here; it widens to int wherever it is compared with
     * m_packetId.
     */
    public static final short TYPE_SET_VIDEO_WIDTH = 0x308;
    public static final int TYPE_SET_FINE_ADJUST = 0x309;
    public static final int TYPE_SET_VERTICAL_ADJUST = 0x30A;
    public static final int TYPE_SET_HORIZONTAL_ADJUST = 0x30B;
    public static final int TYPE_SET_VIDEO_BRIGHTNESS = 0x30C;
    public static final int TYPE_SET_VIDEO_CONTRAST = 0x30D;
    public static final int TYPE_VIDEO_ENABLE = 0x30E;
    public static final int TYPE_SET_VIDEO_PRIORITY = 0x30F;
    public static final int TYPE_SET_VIDEO_PARAMETERS = 0x310;

    public static final int TYPE_SET_CODEC_PARAMETERS = 0x320;
    public static final int TYPE_CHAT_MESSAGE_REQUEST = 0x0428;
    public static final int TYPE_EXCLUSIVE_MODE = 0x414;
    public static final int RESPONSE_EXCLUSIVE_MODE = 0x8411;


    public static final int TYPE_VIDEO_CONNECT_STATUS = 0x0084;
    public static final int TYPE_INPUT_RESOLUTION_RESPONSE = 0x8200;
    public static final int TYPE_DISPLAY_RESOLUTION_RESPONSE = 0x8201;
    public static final int TYPE_VIDEO_SETUP_DATA = 0x8202;
    public static final int TYPE_RESOLUTION_MODE_RESPONSE = 0x8206;
    public static final int TYPE_CHAT_MESSAGE_RESPONSE = 0x8435;
    
    /**
     * In this group each secondary code equals 0x80 plus the low byte of its primary code, e.g.
     * 0x8601 pairs with 0x81 and 0x860B with 0x8B.
     */
    public static final int TYPE_PRIMARY_ANDERSON_VIDEO = 0x8600;
    public static final int TYPE_PRIMARY_DVC23_VIDEO = 0x860A;
    public static final int TYPE_PRIMARY_DVC15_VIDEO = 0x8601;
    public static final int TYPE_PRIMARY_DVC7_VIDEO = 0x8602;
    public static final int TYPE_PRIMARY_DVC7_GRAY_VIDEO = 0x8603;
    public static final int TYPE_PRIMARY_VIDEO_STOPPED = 0x8605;
    public static final int TYPE_PRIMARY_ASPEED_JPEG_VIDEO = 0x8606;
    public static final int TYPE_PRIMARY_TEXT_MODE_VIDEO = 0x8607;
    public static final int TYPE_SECONDARY_TEXT_MODE_VIDEO = 0x87;
    public static final int TYPE_PRIMARY_COLOR_PALETTE = 0x8608;
    public static final int TYPE_SECONDARY_COLOR_PALETTE = 0x88;
    public static final int TYPE_PRIMARY_FONT_TABLE = 0x8609;
    public static final int TYPE_SECONDARY_FONT_TABLE = 0x89;
    public static final int TYPE_SECONDARY_ANDERSON_VIDEO = 0x80;
    public static final int TYPE_SECONDARY_DVC23_VIDEO = 0x8a;
    public static final int TYPE_SECONDARY_DVC15_VIDEO = 0x81;
    public static final int TYPE_SECONDARY_DVC7_VIDEO = 0x82;
    public static final int TYPE_SECONDARY_DVC7_GRAY_VIDEO = 0x83;
    public static final int TYPE_SECONDARY_VIDEO_STOPPED = 0x85;
    public static final int TYPE_SECONDARY_ASPEED_JPEG_VIDEO = 0x86;
    public static final int TYPE_PRIMARY_RLE_VIDEO = 0x860B;
    public static final int TYPE_SECONDARY_RLE_VIDEO = 0x8B;

    public static final int TYPE_MGMT_SESSION_RESPONSE = 0x5555;
    public static final int TYPE_MGMT_BOOT_DEVICE_STRUCT = 0x9E10;
    public static final int TYPE_MGMT_BOOT_DEVICE_RESULT = 0x9E11;
    public static final int TYPE_MGMT_BOOT_DEVICE_SELECT = 0x9E90;
    /**
     * Shares the value 0x102 with TYPE_V2_USER_LOGIN, so the id alone does not tell the two apart.
     */
    public static final int TYPE_REQUEST_SESSION_ID = 0x0102;
    public static final int TYPE_REQUEST_OTP = 0x0103;

    public static final int TYPE_CLOSE_CONNECTION = 0x01FF;
    public static final int TYPE_REQUEST_INVENTORY = 0x0201;
    /**
     * Shares the value 0x8201 with TYPE_DISPLAY_RESOLUTION_RESPONSE, so the id alone does not tell
     * which meaning applies.
     */
    public static final int TYPE_INVENTORY_RESPONSE = 0x8201;
    public static final int TYPE_APPLIANCE_OPTIONS_RESPONSE = 0x8415;

    public static final int TYPE_DISPLAYRESOLUTION_NOT_ATTAINED = 0x8205;

    public static final int TYPE_SHARED_USER_REQUEST = 0x0411;

    /**
     * Message type of this packet; getPacketId and getType both return it, and parseHeader
     * overwrites it with the id found in a received header.
     */
    public int m_packetId;
    int m_videoMessageHeader = 0;

    /**
     * Holds the same four characters that the static getHeader writes as bytes 0-3, though
     * getHeader writes literal bytes rather than reading this field.
     */
    protected String m_starOfHeader = "BEEF";

    /**
     * Sets only the id; the length stays 0 until a subclass or parseHeader fills it in.
     */
    public AvspPacket(int packetId)
    {
        m_packetId = packetId;
    }

    /**
     * Reads the id and length back out of an eight-byte header; the marker in bytes 0-3 is not
     * checked. The id is assembled big-endian, so bytes 0x84 0x35 at offsets 4 and 5 give 0x8435,
     * TYPE_CHAT_MESSAGE_RESPONSE.
     */
    protected void parseHeader(byte[] header)
    {
        // first 4 bytes are header characters and we already know what they are.
        m_packetId  = ((header[4] & 0xFF) << 8)     | (header[5] & 0xFF);
        // The length comes from the two bytes at offset 6 through the inherited getShort helper.
        m_packetLength = getShort(header, 6);
    }
    
    /**
     * Subclasses decode their fields from the payload bytes here; some in this package reject or
     * ignore this form and rely on a three-argument overload instead.
     */
    public abstract void setData(byte[] header, byte[] payload) throws IOException;
    
    @Override
    public void setPacketId( int packetId )
    {
        m_packetId = packetId;
    }
    
    @Override
    public int getPacketId()
    {
        return m_packetId;
    }
    
    public int getType()
    {
        return m_packetId;
    }
    
    public void setPacketLength( int packetLength )
    {
        m_packetLength = packetLength;
    }

    /**
     * Builds a new header from the current id and getPacketLength(); because it goes through the
     * getter, a subclass that overrides it changes the announced length too.
     */
    public byte[] getHeader()
    {
        return getHeader( m_packetId, this.getPacketLength());
    }
    
    public int getPacketLength()
    {
        return m_packetLength;
    }
    
    /**
     * Returns the same value as getPacketLength, so it includes the header only if the subclass
     * counted it there.
     */
    public int getTotalLength()
    {
        return m_packetLength;
    }
    
    /**
     * Subclasses return the bytes that follow the header when the packet is sent.
     */
    public abstract byte[] getPayload();

    /**
     * Lays out marker, id and length in eight bytes: id 0x0428 with length 264 (0x0108) gives
     * 'B','E','E','F',0x04,0x28,0x01,0x08. Only the low 16 bits of each value survive, so a length
     * of 0x10008 is written as 0x0008.
     */
    static byte[] getHeader( int m_id, int m_length )
    {
        byte[] temp = new byte[8];
        temp[0] = (byte) 'B';
        temp[1] = (byte) 'E';
        temp[2] = (byte) 'E';
        temp[3] = (byte) 'F';
        // High byte first for both values, the same order in which parseHeader reads the id.
        temp[4] = (byte)((m_id >>> 8) & 0xff);
        temp[5] = (byte)(m_id & 0xff);
        temp[6] = (byte)((m_length >>> 8) & 0xff);
        temp[7] = (byte)(m_length & 0xff);
        
        return temp;
    }    
}
