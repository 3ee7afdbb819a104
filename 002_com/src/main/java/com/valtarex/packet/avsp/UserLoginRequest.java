/*
 * Builds and parses the user login request in three wire layouts, chosen from the protocol major
 * and minor version passed to the constructor. getLoginVersion maps the version pair to layout 1,
 * 2 or 3, and that choice drives the packet id, whether a trailing share-mode byte is present, and
 * the length and payload layout. Callers fill the fields through the setters and then call
 * getLength and getPayload, which must agree because the payload size is derived from getLength.
 * setData does the reverse and always parses the fixed-buffer layout. forceLegacy and forceRIP
 * rewrite the version state after construction.
 */
package com.valtarex.packet.avsp;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class UserLoginRequest extends RequestPacket
{

    private static final String TRACE_CONTEXT = "UserLoginRequest";

    public static final String LOG_KEY = "UserLoginRequest";

    public static final int SHARING_DISABLED = 0;

    public static final int SHARING_NORMAL = 1;

    public static final int SHARING_STEALTH = 2;

    /**
     * Share-mode values jump from 2 to 5; setShareMode accepts only the six constants declared
     * here.
     */
    public static final int SHARING_EXCLUSIVE = 5;

    public static final int SHARING_PREEMPTION = 6;

    public static final int SHARING_SCAN_MODE = 7;

    protected String m_userName = "";

    protected String m_password = "";

    /**
     * Hex text as given to setRipId, with its first '-' removed; it stays null until setRipId is
     * called.
     */
    protected String m_ripId;

    /**
     * Always eight bytes; setRipId fills it in place, so at most 16 hex digits fit.
     */
    protected byte[] m_encodedRipId = new byte[8];

    protected int m_port;

    protected int m_channel;

    protected int m_shareMode;

    protected int m_clientRandomNumber;

    /**
     * True by default, so the no-argument constructor, which leaves the version at 0 (layout 2),
     * includes the share-mode byte.
     */
    protected boolean m_hasPreemptionShareMode = true;

    protected int m_preemptionShareMode;

    protected int m_MajorVersion;

    protected int m_MinorVersion;

    public static final int LoginV1 = 1;
    public static final int LoginV2 = 2;
    public static final int LoginV3 = 3;

    /**
     * Leaves both versions at 0, which getLoginVersion treats as layout 2, and leaves the packet
     * id as the superclass set it.
     */
    public UserLoginRequest()
    {
        super(TYPE_USER_LOGIN_REQUEST);
    }

    public UserLoginRequest(int MajorVersion, int MinorVersion)
    {
        super(TYPE_USER_LOGIN_REQUEST);
        m_MajorVersion = MajorVersion;
        m_MinorVersion = MinorVersion;
        // getLoginVersion returns only 1, 2 or 3, so one case always applies; for example (2, 41)
        // gives layout 3 and packet id 260.
        switch (getLoginVersion()) {
            case 1:
                m_packetId = 256;
                break;
            case 2:
                m_packetId = 258;
                break;
            case 3:
                m_packetId = 260;
                break;
        }

        // Only layout 1 omits the trailing share-mode byte.
        m_hasPreemptionShareMode = (getLoginVersion() != LoginV1);

    }

    /**
     * Reads the fixed-buffer layout: each string is a length byte followed by a 96-byte buffer, so
     * a length outside 0..96 makes the String constructor throw.
     */
    public void setData(byte[] header, byte[] payload)
        throws IOException
    {
        parseHeader(header);

        DataInputStream stream = new DataInputStream(new ByteArrayInputStream(payload));
        byte[] buffer = new byte[96];

        // readByte is signed, so a length byte of 128 or more comes back negative and also throws.
        byte length = stream.readByte();
        stream.readFully(buffer);
        m_userName = new String(buffer, 0, length, "UTF-8");

        length = stream.readByte();
        stream.readFully(buffer);
        m_password = new String(buffer, 0, length, "UTF-8");

        m_encodedRipId = new byte[8];
        stream.readFully(m_encodedRipId);

        // Signed reads: a wire byte of 0xC8 is stored as -56.
        m_port = stream.readByte();
        m_channel = stream.readByte();
        m_clientRandomNumber = stream.readInt();

        // A payload ending right after the random number marks the layout without the share-mode
        // byte.
        if (stream.available() > 0) {
            m_hasPreemptionShareMode = true;
            m_preemptionShareMode = stream.readByte();
        }
        else {
            m_hasPreemptionShareMode = false;
        }
    }

    public void setCredentials(
        String user,
        String pw)
    {
        m_userName = user;
        m_password = pw;
    }

    public void setChannelId(
        int channel)
    {
        m_channel = channel;
    }

    public void setPortId(
        int port)
    {
        m_port = port;
    }

    /**
     * Converts hex text two characters per byte into m_encodedRipId, for example "AB-12" gives
     * 0xAB 0x12 in the first two slots, and leaves the remaining slots as they were. An empty
     * string changes only m_ripId; a non-empty one also resets m_port to 0.
     */
    public void setRipId(
        String ripId)
    {
        m_ripId = ripId;

        if (m_ripId.length() > 0) {

            m_port = (byte) 0;
            // remove "-" in the rip, if present
            if (m_ripId.indexOf('-') >= 0) {
                int index = m_ripId.indexOf('-');
                m_ripId = m_ripId.substring(0, index) + m_ripId.substring(index + 1);
            }

            // convert from ascii to binary
            // rip is ascii hex, two digits per byte

            byte[] byteArray = m_ripId.getBytes();

            // An odd trailing digit is dropped by the integer division, and more than 16 digits
            // index past the eight-byte array and throw.
            for (int i = 0; i < (byteArray.length / 2); i++) {
                byte rip0 = 0;
                byte rip1 = 0;

                if ((byteArray[i * 2] >= '0') && (byteArray[i * 2] <= '9')) {
                    rip0 = (byte) (byteArray[i * 2] - '0');
                }
                else if ((byteArray[i * 2] >= 'A') && (byteArray[i * 2] <= 'F')) {
                    rip0 = (byte) ((byteArray[i * 2] - 'A') + 10);
                }
                else if ((byteArray[i * 2] >= 'a') && (byteArray[i * 2] <= 'f')) {
                    rip0 = (byte) ((byteArray[i * 2] - 'a') + 10);
                }
                else {
                    throw new RuntimeException("RIP ID contains non-hex characters");
                }

                if ((byteArray[i * 2 + 1] >= '0') && (byteArray[i * 2 + 1] <= '9')) {
                    rip1 = (byte) (byteArray[i * 2 + 1] - '0');
                }
                else if ((byteArray[i * 2 + 1] >= 'A') && (byteArray[i * 2 + 1] <= 'F')) {
                    rip1 = (byte) ((byteArray[i * 2 + 1] - 'A') + 10);
                }
                else if ((byteArray[i * 2 + 1] >= 'a') && (byteArray[i * 2 + 1] <= 'f')) {
                    rip1 = (byte) ((byteArray[i * 2 + 1] - 'a') + 10);
                }
                else {
                    throw new RuntimeException("RIP ID contains non-hex characters");
                }

                // High nibble first: '7','f' gives (7 << 4) | 15 = 0x7F.
                m_encodedRipId[i] = (byte) ((rip0 << 4) | rip1);
            }
        }
    }

    public void setShareMode(
        int shareMode)
    {

        // Accepts only the six declared constants; any other value throws and leaves the current
        // mode unchanged.
        switch (shareMode) {
            case SHARING_DISABLED:
            case SHARING_NORMAL:
            case SHARING_STEALTH:
            case SHARING_EXCLUSIVE:
            case SHARING_PREEMPTION:
            case SHARING_SCAN_MODE:
                m_shareMode = shareMode;
                break;
            default:
                throw new RuntimeException("Unexpected share mode value: " + shareMode);
        }
    }

    public int getPacketLength()
    {
        return getLength();
    }

    public int getLength()
    {
        int msgLength = 0;
        // Layouts 1 and 2: 8 + 2 + 192 + 8 + 1 + 1 + 4 = 216, plus 1 for the share-mode byte,
        // giving 217.
        if (getLoginVersion() <= 2) {
            msgLength += 8 + 2 + 96 * 2; // header, name and password sizes and buffers
            msgLength += m_encodedRipId.length;
            msgLength += 1; // for socket
            msgLength += 1; // for svc
            msgLength += 4; // for ran num

            if (m_hasPreemptionShareMode) {
                msgLength += 1; // for pre-share-mode
            }
        }
        else {
            // Version 3 counts four shorts in place of the length bytes, and the string lengths
            // are UTF-8 byte counts.
            msgLength = 8 * 2; // begin of buffer and UTF-8 sizes
            // For example, user "ab" and password "xyz" give 16 + 8 + 1 + 1 + 4 + 1 + 2 + 3 = 36.
            msgLength += m_encodedRipId.length + 1 + 1 + 4 + 1  + getUTF8Length(m_userName) + getUTF8Length(m_password); // Static fields + UTF-8 data
        }
        return msgLength;
    }

    @Override
    public byte[] getPayload()
    {
        byte[] buffer;
        int offset = 0;
        if (getLoginVersion() <= 2) {
            // getLength includes the 8 header bytes, so the payload is 8 shorter: 209 bytes when
            // the share-mode byte is present.
            buffer = new byte[getLength() - 8];

            offset = setByte(getUTF8Length(m_userName), buffer, offset);
            offset = setUTF8(m_userName, buffer, offset, 96);
            offset = setByte(getUTF8Length(m_password), buffer, offset);
            offset = setUTF8(m_password, buffer, offset, 96);
            offset = setBytes(m_encodedRipId, buffer, offset);
            offset = setByte(m_port, buffer, offset);
            offset = setByte(m_channel, buffer, offset);
            offset = setInt(m_clientRandomNumber, buffer, offset);
            if (m_hasPreemptionShareMode) {
                // The byte is written only when the layout carries it, keeping the buffer size and
                // getLength in step.
                setByte(m_shareMode, buffer, offset);
            }
        }
        else {
            // Four shorts come first, then the fixed fields and share mode, then the raw UTF-8
            // bytes of name and password, with no padding.
            buffer = new byte[getLength() - 8];

            offset = setShort(getUTF8Length(m_userName), buffer, offset); // UserName UTF-8 size
            // Offsets are computed from getLength, which counts the header: in the 36-byte
            // example, the name offset is 36 - 2 - 3 = 31 and the password offset is 36 - 3 = 33.
            offset = setShort(getLength() - getUTF8Length(m_userName) - getUTF8Length(m_password), buffer, offset); // UserName UTF-8 offset
            offset = setShort(getUTF8Length(m_password), buffer, offset); // Password UTF-8 size
            offset = setShort(getLength() - getUTF8Length(m_password), buffer, offset); // Password UTF-8 offset
            offset = setBytes(m_encodedRipId, buffer, offset);
            offset = setByte(m_port, buffer, offset);
            offset = setByte(m_channel, buffer, offset);
            offset = setInt(m_clientRandomNumber, buffer, offset);
            offset = setByte(m_shareMode, buffer, offset);
            offset = setUTF8(m_userName, buffer, offset, getUTF8Length(m_userName));
            offset = setUTF8(m_password, buffer, offset, getUTF8Length(m_password));
        }

        return buffer;
    }

    public String getDisplayString()
    {
        return "Login Request";
    }

    public String getUserName()
    {
        return m_userName;
    }

    public String getPassword()
    {
        return m_password;
    }

    public String getRipId()
    {
        return m_ripId;
    }

    public int getPort()
    {
        return m_port;
    }

    public int getChannel()
    {
        return m_channel;
    }

    public int getClientRandom()
    {
        return m_clientRandomNumber;
    }

    public void setClientRandom(
        int ran)
    {
        m_clientRandomNumber = ran;
    }

    /**
     * Major 1 gives 1. Major 0 gives 2. Major 2 or above gives 3 when minor is at least 41,
     * otherwise 2, so (2, 40) gives 2 and (3, 10) also gives 2.
     */
    private int getLoginVersion()
    {
        if (m_MajorVersion == 0 || m_MajorVersion >= 2) {
            if (m_MajorVersion < 2 || m_MinorVersion < 41) {
                return 2;
            }
            else {
                return 3;
            }
        }
        return 1;
    }

    /**
     * Setting major to 1 makes getLoginVersion return 1, so getLength and getPayload use the
     * layout without the share-mode byte.
     */
    public void forceLegacy()
    {
        m_packetId = 256;
        m_MajorVersion = 1;
        m_hasPreemptionShareMode = false;
    }

    /**
     * Major 2 with minor capped at 40 pins getLoginVersion to 2, so layout 3 can no longer be
     * chosen.
     */
    public void forceRIP()
    {
        m_packetId = 258;
        m_MajorVersion = 2;
        if (m_MinorVersion >= 41) {
            m_MinorVersion = 40;
        }
        m_hasPreemptionShareMode = true;
    }

}
