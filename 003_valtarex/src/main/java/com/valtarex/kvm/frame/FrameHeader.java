package com.valtarex.kvm.frame;

import com.valtarex.core.packet.BasePacket;
import com.valtarex.core.packet.PacketData;

import java.io.IOException;

/**
 * Frame header packet: reads its fields from a byte buffer or from another packet
 * and writes them back out as a byte array.
 */
public class FrameHeader extends BasePacket implements Packet {

    /**
     * When set, the type switches fall through into the cases that follow them.
     */
    public static boolean debugMode;

    private static final String[] STRINGS;

    static {
        String[] strings = new String[6];
        strings[0] = decodeString("");
        strings[1] = decodeString("");
        strings[2] = decodeString("");
        strings[3] = decodeString("");
        strings[4] = decodeString("");
        strings[5] = decodeString("");
        STRINGS = strings;
    }

    /**
     * Fields from the datastream
     */
    int totalLength;
    int tag;
    int payloadLength;
    int type;
    int sequence;
    String sequenceHex = STRINGS[4];
    long baseOffset;

    /**
     * XOR-decodes an entry of the string table.
     */
    private static String decodeString(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 59;
                    break;
                case 1:
                    key = 12;
                    break;
                case 2:
                    key = 1;
                    break;
                case 3:
                    key = 79;
                    break;
                default:
                    key = 93;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public FrameHeader() {
        packetId = 0X008B; // Convert to decimal will equal 139
    }

    /**
     * Not supported by this packet.
     */
    @Override
    public byte[] getPayloadBytes() {
        throw new UnsupportedOperationException(STRINGS[2]);
    }


    @Override
    public byte[] getExtraBytes() {
        throw new UnsupportedOperationException(STRINGS[2]);
    }

    @Override
    public String getTypeName() {
        return STRINGS[1];
    }

    /**
     * Not supported by this packet.
     */
    @Override
    public int getFixedSize() {
        throw new UnsupportedOperationException(STRINGS[2]);
    }

    /**
     * Whether the flag bit with value 4 is set.
     */
    public boolean isFlagged() {
        return (flags & 4) > 0;
    }

    /**
     * Copies payload bytes into this packet's payload buffer
     * @param buffer  :  bytes to be copied
     * @param offset  :  current buffer offset
     * @param length  :  number of bytes to copy
     */
    private void copyPayload(byte[] buffer, int offset, int length)
    {

        if (length < 1) {
            return;
        }
        if ( (payload == null) || (payload.length < length)) {
            payload = new byte[length];
        }

        payloadSize = length;

        System.arraycopy(buffer, offset, payload, 0, length);
    }

    /**
     * Reads the header fields from a buffer
     *
     * @param buffer  :  bytes holding the header fields
     * @param payload :  optional payload data
     * @param extra   :  number of payload bytes to copy
     */
    @Override
    public void readHeader(byte[] buffer, byte[] payload, int extra) {
        boolean _debugMode_ = FrameHeader.debugMode;

        // Determine what Packet type to build
        type = buffer[16] & 0xFF;

        // With debugMode set, each case falls through into the ones below it
        switch (type) {

            case 0:
                subType = 0;
                srcX = readShort(buffer, 17);
                srcY = readShort(buffer, 19);
                colorDepth = buffer[21];
                extensionLength = 0;
                extra = 0;
                if (!_debugMode_) {
                    break;
                }

            case 4:
            case 5:
            case 6:

                if (type == 4) {
                    subType = 4;
                }

                if (type == 5) {
                    subType = 5;
                }

                if (type == 6) {
                    subType = 6;
                }

                flags = buffer[17];
                widthUnits = buffer[18] & 0xFF;
                heightUnits = buffer[19] & 0xFF;
                srcX = readShort(buffer, 20);
                srcY = readShort(buffer, 22);
                colorDepth = buffer[24];
                pixelFormat = buffer[25];
                dstX = readShort(buffer, 26);
                extensionLength = 0;
                if (!_debugMode_) {
                    break;
                }

            case 7:
                subType = 7;
                sectionX = buffer[17];
                sectionY = buffer[18];
                sectionZ = buffer[19];
                extensionLength = 0;
                if (!_debugMode_) {
                    break;
                }

            case 2:
            case 3:

                if (type == 2) {
                    subType = 2;
                    if (_debugMode_) {
                        subType = 3;
                    }
                } else {
                    subType = 3;
                }

                flags = buffer[17];
                widthUnits = buffer[18] & 0xFF;
                heightUnits = buffer[19] & 0xFF;
                srcX = readShort(buffer, 20);
                srcY = readShort(buffer, 22);

                reserved = buffer[24];
                rows = buffer[25] & 0xFF;
                cols = buffer[26] & 0xFF;
                extensionLength = 0;
                if (!_debugMode_) {
                    break;
                }

            case 1:
                subType = 1;

                flags = buffer[17];
                rows = buffer[18] & 0xFF;
                cols = buffer[19] & 0xFF;
                srcX = readShort(buffer, 20);
                srcY = readShort(buffer, 22);
                tileX = readShort(buffer, 24);
                tileCount = buffer[26] & 0xFF;
                tileSize = buffer[27] & 0xFF;
                tileOffset = readShort(buffer, 28);
                tileStride = readShort(buffer, 30);
                extensionLength = 0;
                if (!_debugMode_) {
                    break;
                }

            case 8:
                subType = 8;

                cursorX = buffer[18] & 0xFF;
                cursorY = buffer[19] & 0xFF;
                cursorHotX = readShort(buffer, 20);
                cursorHotY = readShort(buffer, 22);
                if (!_debugMode_) {
                    break;
                }

            case 9:
            case 10:
            case 11:
            case 12:
                switch (type) {
                    case 10:
                        subType = 10;
                        if (!_debugMode_) {
                            break;
                        }
                    case 9:
                        subType = 9;
                        if (!_debugMode_) {
                            break;
                        }
                    case 11:
                        subType = 11;
                        if (!_debugMode_) {
                            break;
                        }
                    case 12:
                        subType = 12;
                        break;
                }
                colorDepth = 32;
                flags = buffer[17];
                count = buffer[18];
                srcX = readShort(buffer, 20);
                srcY = readShort(buffer, 22);

                rectLeft = readShort(buffer, 24);
                rectTop = readShort(buffer, 26);
                rectRight = readShort(buffer, 28);
                rectBottom = readShort(buffer, 30);
                extensionLength = 16;
                if (!_debugMode_) {
                    break;
                }

            default:
                System.out.println(STRINGS[5] + subType);
        }

        hasPayload = (flags & 4) > 0;


        // Make sure the payload isn't empty
        if (extra > 0) {

            // Copy Payload data into FrameHeader
            copyPayload(payload, 0, extra);
            if (!_debugMode_) {
                return;
            }
        }

        payloadSize =  0;

    }

    /**
     * Reads the header fields and copies the whole payload
     * @param header
     * @param payload
     * @throws IOException
     */
    @Override
    public void readPacket(byte[] header, byte[] payload) throws IOException {

        int buffSize = 0;
        if (payload != null) {
            buffSize = payload.length;
        }
        readHeader(header, payload, buffSize);
    }

    /**
     * Writes the header fields and the payload into a new byte array
     *
     * @return A byte array containing the Frame Header followed by its payload
     */
    public byte[] serialize() {

        boolean debug = FrameHeader.debugMode;
        totalLength = computeTotalLength();
        byte[] buffer = new byte[totalLength];

        // Header
        writeInt(totalLength, buffer, 0);
        writeInt(sequence, buffer, 4);
        writeInt(tag, buffer, 8);
        payloadLength = (totalLength - 12);
        writeInt(payloadLength, buffer, 12);
        writeByte(type, buffer, 16);

        int offset = getHeaderSize();

        // With debugMode set, cases fall through into the ones below them
        switch (type) {

            case 0:
                writeShort(srcX, buffer, 17);
                writeShort(srcY, buffer, 19);
                writeByte(colorDepth, buffer, 21);
                if (!debug) {
                    break;
                }

            case 4:
            case 5:
            case 6:

                writeByte(flags, buffer, 17);
                writeByte(widthUnits, buffer, 18);
                writeByte(heightUnits, buffer, 19);
                writeShort(srcX, buffer, 20);
                writeShort(srcY, buffer, 22);
                writeByte(colorDepth, buffer, 24);
                writeByte(pixelFormat, buffer, 25);

                if (type != 6) {
                    break;
                }
                writeShort(dstX, buffer, 26);
                if (!debug) {
                    break;
                }

            case 7:
                writeByte(sectionX, buffer, 17);
                writeByte(sectionY, buffer, 18);
                writeByte(sectionZ, buffer, 19);
                if (!debug) {
                    break;
                }

            case 2:
            case 3:
                writeByte(flags, buffer, 17);
                writeByte(widthUnits, buffer, 18);
                writeByte(heightUnits, buffer, 19);
                writeShort(srcX, buffer, 20);
                writeShort(srcY, buffer, 22);

                writeByte(reserved, buffer, 24);
                writeByte(rows, buffer, 25);
                writeByte(cols, buffer, 26);
                if (!debug) {
                    break;
                }

            case 1:

                writeByte(flags, buffer, 17);
                writeByte(rows, buffer, 18);
                writeByte(cols, buffer, 19);
                writeShort(srcX, buffer, 20);
                writeShort(srcY, buffer, 22);

                writeShort(tileX, buffer, 24);
                writeByte(tileCount, buffer, 26);
                writeByte(tileSize, buffer, 27);
                writeShort(tileOffset, buffer, 28);

                writeShort(tileStride, buffer, 30);
                if (!debug) {
                    break;
                }

            case 8:

                writeByte(cursorX, buffer, 18);
                writeByte(cursorY, buffer, 19);
                writeShort(cursorHotX, buffer, 20);
                writeShort(cursorHotY, buffer, 22);
                if (!debug) {
                    break;
                }

            case 9:
            case 10:
            case 11:
            case 12:

                writeByte(flags, buffer, 17);
                writeByte(count, buffer, 18);
                writeShort(srcX, buffer, 20);
                writeShort(srcY, buffer, 22);

                writeShort(rectLeft, buffer, 24);
                writeShort(rectTop, buffer, 26);
                writeShort(rectRight, buffer, 28);
                writeShort(rectBottom, buffer, 30);
                break;

            default:
                break;

        }


        // Attach Payload data if it exists
        if ( payloadSize > 0 ) {

            // Save the payload data into the buffer
            System.arraycopy(payload, 0, buffer, offset, payloadSize);
        }

        return buffer;
    }

    /**
     * Populates a FrameHeader from another packet
     *
     * @param dataStream
     * packet to copy the header information from
     *
    */
    public void readFrom(PacketData dataStream) {

        boolean debug = FrameHeader.debugMode;
        BasePacket frame = (BasePacket)dataStream;

        this.sequence = (int)Long.parseLong(sequenceHex, 16);

        subType = frame.getSubType();

        // With debugMode set, each case falls through into the ones below it
        switch(subType) {
            case 0:
                type = 0;
                flags = frame.getFlags();
                colorDepth = frame.getColorDepth();
                srcX = frame.getSrcX();
                srcY = frame.getSrcY();
                if (!debug) {
                    break;
                }

            case 1:
                type = 1;

                flags = frame.getFlags();
                rows = frame.getRows();
                cols = frame.getCols();
                srcX = frame.getSrcX();
                srcY = frame.getSrcY();
                tileX = frame.getTileX();
                tileCount = frame.getTileCount();
                tileSize = frame.getTileSize();
                tileOffset = frame.getTileOffset();
                tileStride = frame.getTileStride();
                if (!debug) {
                    break;
                }

            case 2:
            case 3:
                if (subType == 2) {
                    type = 2;
                    if (debug) {
                        type = 3;
                    }
                } else {
                    type = 3;
                }

                flags = frame.getFlags();
                widthUnits = frame.getWidthUnits();
                heightUnits = frame.getHeightUnits();
                srcX = frame.getSrcX();
                srcY = frame.getSrcY();
                reserved = frame.getReserved();
                rows = frame.getRows();
                cols = frame.getCols();
                extensionLength = 0;
                if (!debug) {
                    break;
                }

            case 4:
            case 5:
            case 6:
                if (subType == 4) {
                    type = 4;
                }
                if (subType == 5) {
                    type = 5;
                }
                if (subType == 6) {
                    type = 6;
                }

                flags = frame.getFlags();
                widthUnits = frame.getWidthUnits();
                heightUnits = frame.getHeightUnits();
                srcY = frame.getSrcY();
                srcX = frame.getSrcX();
                colorDepth = frame.getColorDepth();
                pixelFormat = frame.getPixelFormat();
                dstX = frame.getDstX();
                if (!debug) {
                    break;
                }

            case 7:
                type = 7;

                flags = frame.getFlags();
                sectionX = frame.getSectionX();
                sectionY = frame.getSectionY();
                sectionZ = frame.getSectionZ();
                if (!debug) {
                    break;
                }

            case 8:
                type = 8;

                flags = frame.getFlags();
                cursorX = frame.getCursorX();
                cursorY = frame.getCursorY();
                cursorHotX = frame.getCursorHotX();
                cursorHotY = frame.getCursorHotY();
                if (!debug) {
                    break;
                }

            case 9:
            case 10:
            case 11:
            case 12:

                switch (subType) {
                    case 9:
                        type = 9;
                        if (!debug) {
                            break;
                        }
                    case 10:
                        type = 10;
                        if (!debug) {
                            break;
                        }
                    case 11:
                        type = 11;
                        if (!debug) {
                            break;
                        }
                    case 12:
                        type = 12;
                        break;
                }

                flags = frame.getFlags();
                count = frame.getCount();
                srcX = frame.getSrcX();
                srcY = frame.getSrcY();

                rectLeft = frame.getRectLeft();
                rectTop =  frame.getRectTop();
                rectRight = frame.getRectRight();
                rectBottom = frame.getRectBottom();
                if (!debug) {
                    break;
                }

            default:
                System.out.println(STRINGS[0] + subType);

        }

        hasPayload = (flags & 4) > 0;
        payloadSize = frame.getPayloadSize();

        // Handle the payload data
        if (frame.getPayload() != null) {
            payload = new byte[frame.getPayload().length];
            System.arraycopy(frame.getPayload(), 0, payload, 0, payloadSize);
        }
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public int getTag() {
        return tag;
    }

    /**
     * Total length: header size plus payload size
     * @return the total length in bytes
     */
    public int computeTotalLength() {

        totalLength = getHeaderSize() + payloadSize;
        return totalLength;
    }

    public int getType() {
        return type;
    }

    public int getVersion() {
        return 5;
    }

    @Override
    public int getLength() {
        return computeTotalLength();
    }

    @Override
    public int getPayloadSize() {
        return payloadSize;
    }

    /**
     * Access the payload data
     *
     * @return payload data held by this packet
     */
    @Override
    public byte[] getPayload() {
        return this.payload;
    }

    /**
     * Sets the base offset of this Frame Header
     *
     * @param offset :  Frame Header base offset
     */
    public void setBaseOffset(long offset) {
        this.baseOffset = offset;
    }

    /**
     * Get the base offset plus the tag
     *
     * @return the absolute offset of the Frame Header
     */
    public long getAbsoluteOffset() {
        return this.baseOffset + this.tag;
    }

    /**
     * Header size in bytes for the current type
     * @return the header size
     */
    public int getHeaderSize() {
        boolean debug = FrameHeader.debugMode;
        int offset = 12;

        // With debugMode set, cases fall through into the ones below them
        switch(type) {
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                offset = 28;
                if (!debug) {
                    return offset;
                }

            case 7:
                offset = 20;
                if (!debug) {
                    return offset;
                }

            case 0:
                offset = 22;
                if (!debug) {
                    return offset;
                }

            case 1:
                offset = 32;
                if (!debug) {
                    return offset;
                }

            case 8:
                offset = 24;
                if (!debug) {
                    return offset;
                }

            case 9:
            case 10:
            case 11:
            case 12:
                offset = 32;
                if (!debug) {
                    return offset;
                }
                System.out.println(STRINGS[3]);
                return offset;

            default:
                System.out.println(STRINGS[3]);
                return offset;
        }
    }

}
