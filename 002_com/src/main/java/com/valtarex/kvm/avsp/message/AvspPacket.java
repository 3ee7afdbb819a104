/*
 * Base for AVSP messages: holds the 16-bit packet ID and length, defines the numeric message
 * types, and reads or builds the 8-byte header that prefixes each message. Subclasses decode their
 * payload in setData and encode it in getPayload. getHeader pairs with getPayload when sending,
 * and parseHeader fills ID and length from a received header. getPacketId and getType return the
 * same value, and getTotalLength equals the packet length unless a subclass overrides it.
 */
package com.valtarex.kvm.avsp.message;

import com.valtarex.kvm.base.protocol.AbstractKvmPacket;

import java.io.IOException;

/**
 * Represents AVSP Packet
 *
 * Interface for all Request and Payload Packets
 *
 */
public abstract class AvspPacket extends AbstractKvmPacket {

    /**
     * Header layout: bytes 0-3 hold the ASCII marker BEEF, bytes 4-5 the packet ID and bytes 6-7
     * the length, each written high byte first.
     */
    public static final int HEADER_LENGTH = 8;
    public static final int TYPE_VIDEO_CHANNEL_AUTH_REQUEST = 0x01;
    public static final int TYPE_USER_LOGIN_REQUEST = 0x0100;
    public static final int TYPE_DISCONNECT_LOGIN = 0x0101;
    public static final int TYPE_V2_USER_LOGIN = 0x0102;
    public static final int TYPE_USER_LOGIN_WITH_CERT_REQUEST = 0x0110;
    public static final int TYPE_KEEP_ALIVE = 0x0400;
    public static final int TYPE_VIDEO_TRANSMIT_LIMIT = 0x0402;
    public static final int TYPE_DVC_COLOR_MODE = 0x0403;
    public static final int TYPE_SHARE_RESPONSE = 0x0413;
    public static final int TYPE_GET_AVAILABLE_SERVERS = 0x0420;
    public static final int TYPE_SET_AVAILABLE_SERVER_NAME = 0x0421;
    public static final int TYPE_GET_SELECTED_SERVER = 0x0422;
    public static final int TYPE_SET_SELECTED_SERVER = 0x0423;
    public static final int TYPE_SET_POWER_STATE = 0x0424;
    public static final int TYPE_REQUEST_TEMP_CREDENTIALS = 0x0427;
    public static final int TYPE_KEYBOARD_LED_RESPONSE = 0x8100;
    public static final int TYPE_MOUSE_ACCEL_RESPONSE = 0x8102;
    public static final int TYPE_SCALING_RESPONSE = 0x8203;
    public static final int TYPE_DVC_COLOR_MODE_RESPONSE = 0x8204;
    public static final int TYPE_USER_LOGIN_RESONSE = 0x8300;
    public static final int TYPE_USER_DISCONNECT_PENDING = 0x8301;
    public static final int TYPE_PROTOCOL_VERSION = 0x8302;
    public static final int TYPE_PENDING_REQUEST_CANCELLED = 0x8304;
    public static final int TYPE_V2_USER_LOGIN_RESPONSE = 0x8305;
    public static final int TYPE_USER_SHARE_REQUEST = 0x8401;
    public static final int TYPE_SHARED_USER_RESPONSE = 0x8410;
    public static final int TYPE_LOCKED_RESPONSE = 0x8412;
    public static final int TYPE_RESERVED_RESPONSE = 0x8413;
    public static final int TYPE_USER_PRIVILEDGES_RESPONSE = 0x8420;
    public static final int TYPE_AVAILABLE_SERVERS = 0x8430;
    public static final int TYPE_SELECTED_SERVER_UPDATE = 0x8431;
    public static final int TYPE_SERVER_STATUS_UPDATE = 0x8432;
    public static final int TYPE_TEMP_CREDENTIALS = 0x8434;
    public static final int TYPE_MOUSE_DATA = 0x0201;
    public static final int TYPE_MOUSE_ORIGIN = 0x0202;
    public static final int TYPE_MOUSE_RESET = 0x0203;
    public static final int TYPE_KEYBOARD_LED_REQUEST = 0x0204;
    public static final int TYPE_FOCUS_CONTROL = 0x0208;
    public static final int TYPE_MOUSE_DELTA = 0x0209;
    public static final int TYPE_SET_MOUSE_ACCEL = 0x20A;
    public static final int TYPE_MOUSE_ACK = 0x8101;
    public static final int TYPE_KEYBOARD_DATA = 0x0200;
    public static final int TYPE_VIDEO_ACK_PRIMARY = 0x0600;
    public static final int TYPE_VIDEO_ACK_SECONDARY = 0x00;
    public static final int TYPE_REQUEST_VIDEO_SETUP = 0x0300;
    public static final int TYPE_VIDEO_REFRESH = 0x0301;
    public static final int TYPE_SET_DISPLAY_AREA = 0x0302;
    public static final int TYPE_GET_INPUT_RESOLUTION = 0x0303;
    public static final int TYPE_SET_SCALE_MODE_ONE_TO_ONE = 0x0304;
    public static final int TYPE_SET_NOISE_THRESHOLD_REQUEST = 0x0305;
    public static final int TYPE_AUTO_VIDEO_ADJUST = 0x0306;
    public static final int TYPE_TEST_PATTERN_REQUEST = 0x0307;

    public static final int TYPE_SET_FINE_ADJUST = 0x0309;
    public static final int TYPE_SET_VERTICAL_ADJUST = 0x030A;
    public static final int TYPE_SET_HORIZONTAL_ADJUST = 0x030B;
    public static final int TYPE_SET_VIDEO_BRIGHTNESS = 0x030C;
    public static final int TYPE_SET_VIDEO_CONTRAST = 0x030D;
    public static final int TYPE_VIDEO_ENABLE = 0x030E;
    public static final int TYPE_SET_VIDEO_PRIORITY = 0x030F;
    public static final int TYPE_SET_VIDEO_PARAMETERS = 0x0310;
    /**
     * Lies in the one-byte 0x8X range used by the secondary video types, though no primary type
     * 0x8604 is defined.
     */
    public static final int TYPE_VIDEO_CONNECT_STATUS = 0x84;

    public static final int TYPE_INPUT_RESOLUTION_RESPONSE = 0x8200;
    public static final int TYPE_DISPLAY_RESOLUTION_RESPONSE = 0x8201;
    public static final int TYPE_VIDEO_SETUP_DATA = 0x8202;
    public static final int TYPE_RESOLUTION_MODE_RESPONSE = 0x8206;
    /**
     * Each primary video type 0x86NN has a one-byte secondary counterpart 0x80 | NN; e.g. text
     * mode 0x8607 pairs with 0x87, and RLE 0x860B pairs with 0x8B.
     */
    public static final int TYPE_PRIMARY_ANDERSON_VIDEO = 0x8600;
    public static final int TYPE_PRIMARY_DVC15_VIDEO = 0x8601;
    public static final int TYPE_PRIMARY_DVC7_VIDEO = 0x8602;
    public static final int TYPE_PRIMARY_DVC7_GRAY_VIDEO = 0x8603;
    public static final int TYPE_PRIMARY_VIDEO_STOPPED = 0x8605;
    public static final int TYPE_PRIMARY_ASPEED_JPEG_VIDEO = 0x8606;
    /**
     * Text mode packet (primary).
     */
    public static final int TYPE_PRIMARY_TEXT_MODE_VIDEO = 0x8607;
    public static final int TYPE_SECONDARY_TEXT_MODE_VIDEO = 0x87;
    /*
     * Color palette table packet.
     */
    public static final int TYPE_PRIMARY_COLOR_PALETTE = 0x8608;
    public static final int TYPE_SECONDARY_COLOR_PALETTE = 0x88;
    /*
     * Font matrix/table packet.
     */
    public static final int TYPE_PRIMARY_FONT_TABLE = 0x8609;
    public static final int TYPE_SECONDARY_FONT_TABLE = 0x89;

    public static final int TYPE_PRIMARY_RLE_VIDEO = 0x860B;
    public static final int TYPE_SECONDARY_RLE_VIDEO = 0x8B;

    public static final int TYPE_SECONDARY_ANDERSON_VIDEO = 0x80;
    public static final int TYPE_SECONDARY_DVC15_VIDEO = 0x81;
    public static final int TYPE_SECONDARY_DVC7_VIDEO = 0x82;
    public static final int TYPE_SECONDARY_DVC7_GRAY_VIDEO = 0x83;
    public static final int TYPE_SECONDARY_VIDEO_STOPPED = 0x85;
    public static final int TYPE_SECONDARY_ASPEED_JPEG_VIDEO = 0x86;

    /**
     * In AutoVideoAdjust and CredentialsMessage the value 16 counts the 8 header bytes plus an
     * 8-byte payload. getHeader writes this value into bytes 6-7.
     */
    protected int m_packetLength;
    int m_videoMessageHeader = 0;
    /**
     * Text form of the four marker bytes that getHeader writes.
     */
    protected String m_starOfHeader = "BEEF";

    /**
     * Stores only the ID. m_packetLength stays 0 until a subclass, setPacketLength or parseHeader
     * sets it.
     */
    public AvspPacket(int packetID) {
        m_packetId = packetID;
    }

    protected void parseHeader(byte[] headerBuffer) {
        // Builds the ID from bytes 4 and 5, high byte first. Bytes 0-3 are not read here.
        m_packetId = ((headerBuffer[4] & 0xff) << 8) | (headerBuffer[5] & 0xff);
        // The length comes from bytes 6-7 through the inherited getShort.
        m_packetLength = getShort(headerBuffer, 6);
    }

    public abstract void setData(byte[] headerBuffer, byte[] dataBuffer) throws IOException;

    public void setPacketId(int id) {
        m_packetId = id;
    }

    public int getPacketId() {
        return m_packetId;
    }

    public int getType() {
        return m_packetId;
    }

    public void setPacketLength(int length) {
        m_packetLength = length;
    }

    /**
     * Calls getPacketLength rather than reading the field, so a subclass that overrides it also
     * changes the length written into the header.
     */
    public byte[] getHeader() {
        return getHeader(m_packetId, getPacketLength());
    }

    public int getPacketLength() {
        return m_packetLength;
    }

    public int getTotalLength() {
        return m_packetLength;
    }

    public abstract byte[] getPayload();

    /**
     * Writes only the low 16 bits of ID and length; e.g. ID 0x0306 with length 16 yields 42 45 45
     * 46 03 06 00 10, and a length of 0x10010 is written as 0x0010.
     */
    static byte[] getHeader(int requestID, int length) {
        byte[] headerBuffer = new byte[HEADER_LENGTH];
        headerBuffer[0] = 0x42; // B
        headerBuffer[1] = 0x45; // E
        headerBuffer[2] = 0x45; // E
        headerBuffer[3] = 0x46; // F
        headerBuffer[4] = (byte) ((requestID >>> 8) & 0xff);
        headerBuffer[5] = (byte) (requestID & 0xff);
        headerBuffer[6] = (byte) ((length >>> 8) & 0xff);
        headerBuffer[7] = (byte) (length & 0xff);
        return headerBuffer;
    }

    /**
     * The base answer is false for every packet type that does not override it.
     */
    public boolean isAckRequested() {
        return false;
    }

};
