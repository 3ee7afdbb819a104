/*
 * Converts display and pointer messages between a fixed-layout byte form and the field set
 * inherited from the base packet. parseFrom reads a header whose byte 16 picks the message type,
 * fills the matching fields and packetKind, then keeps any payload; parse only works out the
 * payload size for it. toBytes goes the other way: it sizes the buffer with computeLength, writes
 * a shared 17-byte prefix, then the type's own fields, then the payload at headerSize(). copyFrom
 * fills the same fields from another BasePacket, mapping packetKind back to messageType, and the
 * static traceLevel changes how type 2 maps in both directions.
 */
package com.valtarex.kvm.packet;

import com.valtarex.common.protocol.BasePacket;
import com.valtarex.common.protocol.Packet;

import java.io.IOException;

/**
 * Packet that can be decoded from a byte array and encoded into a byte array.
 */
public class KvmPacket extends BasePacket implements Frame2
{

	/**
	 * Byte count of the whole encoded message, header plus payload; computeLength recomputes it on
	 * every toBytes call.
	 */
	int totalLength;
	/**
	 * Written at offset 8 by toBytes and added to baseOffset by getAbsoluteOffset.
	 */
	int sequenceNumber;
	int sourceId;
	/**
	 * copyFrom parses this as a base-16 number to set sourceId; it can be read here because the
	 * static block fills MESSAGES before any instance exists.
	 */
	String hexTag = MESSAGES[4];
	/**
	 * Wire type byte at offset 16; it selects the field layout in parseFrom, toBytes and
	 * headerSize.
	 */
	int messageType;
	int payloadLength;
	long baseOffset;

	/**
	 * Shared by all instances; when nonzero, parseFrom turns message type 2 into packet kind 3 and
	 * copyFrom turns packet kind 2 into message type 3.
	 */
	public static int traceLevel = 0;

	private static final String[] MESSAGES;

	static
	{
		// Filled once at class load, so every later read of MESSAGES sees the finished table.
		String[] decoded = new String[6];
		decoded[0] = decode("");
		decoded[1] = decode("");
		decoded[2] = decode("");
		decoded[3] = decode("");
		decoded[4] = decode("");
		decoded[5] = decode("");
		MESSAGES = decoded;
	}

	// Reverses the XOR masking of the string constants.
	private static String decode(String masked)
	{
		char[] chars = masked.toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			int key;
			// The key repeats every five characters, so index 5 uses the same key as index 0; XOR
			// with the same key twice gives back the first value, which makes this function its
			// own inverse.
			switch (i % 5)
			{
			case 0:
				key = 117;
				break;
			case 1:
				key = 31;
				break;
			case 2:
				key = 22;
				break;
			case 3:
				key = 126;
				break;
			default:
				key = 87;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		// intern hands back the JVM's shared instance for equal strings.
		return new String(chars).intern();
	}

	public KvmPacket()
	{
		// Fixed code that marks every packet built by this class.
		packetCode = 139;
	}

	@Override
	public byte[] getTrailerBytes()
	{
		throw new UnsupportedOperationException(MESSAGES[0]);
	}

	@Override
	public byte[] getHeaderBytes()
	{
		throw new UnsupportedOperationException(MESSAGES[0]);
	}

	@Override
	public String getTypeName()
	{
        return MESSAGES[1];
    }

	@Override
	public int getChecksum()
	{
		throw new UnsupportedOperationException(MESSAGES[0]);
	}

	public boolean isCompressed()
	{
		// Only bit 0x04 counts; flags 0x05 gives 0x04, so true, while 0x03 gives 0, so false.
		return (flags & 0x04) > 0;
	}

	private void storePayload(byte[] payload, int offset, int length)
	{
		// A zero or negative length leaves both data and dataLength as they were.
		if (length < 1) { return; }
		// A buffer that is already large enough is reused, so data can be longer than dataLength
		// and readers must go by dataLength.
		if (data == null || data.length < length) { data = new byte[length]; }
		dataLength = length;
		System.arraycopy(payload, offset, data, 0, length);
	}

	@Override
	public void parseFrom(byte[] header, byte[] payloadData, int payloadSize)
	{
		int tracing = traceLevel;
		// Masking with 0xff keeps type bytes above 127 from turning negative.
		messageType = header[16] & 0xff;

		switch (messageType)
		{
		case 0:
			packetKind = 0;
			// Type 0 fields end at byte 21, which matches the 22-byte header that headerSize gives
			// this type.
			width = readShort(header, 17);
			height = readShort(header, 19);
			depthCode = header[21];
			readOffset = 0;
			// this packet type keeps no payload
			payloadSize = 0;
			break;
		case 1:
			packetKind = 1;
			flags = header[17];
			columnIndex = header[18] & 0xff;
			rowIndex = header[19] & 0xff;
			width = readShort(header, 20);
			height = readShort(header, 22);
			stride = readShort(header, 24);
			blockColumns = header[26] & 0xff;
			blockRows = header[27] & 0xff;
			blockWidth = readShort(header, 28);
			blockHeight = readShort(header, 30);
			readOffset = 0;
			break;
		case 2:
		case 3:
			if (messageType == 2)
			{
				packetKind = 2;
				// When tracing is on, type 2 is treated the same as type 3.
				if (tracing != 0) packetKind = 3;
			}
			else
				packetKind = 3;
			flags = header[17];
			scaleX = header[18] & 0xff;
			scaleY = header[19] & 0xff;
			width = readShort(header, 20);
			height = readShort(header, 22);
			encoding = header[24];
			columnIndex = header[25] & 0xff;
			rowIndex = header[26] & 0xff;
			readOffset = 0;
			break;
		case 4:
		case 5:
		case 6:
			if (messageType == 4)
			{
				packetKind = 4;
			}
			if (messageType == 5)
			{
				packetKind = 5;
			}
			if (messageType == 6)
			{
				packetKind = 6;
			}
			flags = header[17];
			scaleX = header[18] & 0xff;
			scaleY = header[19] & 0xff;
			width = readShort(header, 20);
			height = readShort(header, 22);
			depthCode = header[24];
			modeCode = header[25];
			extension = readShort(header, 26);
			readOffset = 0;
			break;
		case 7:
			packetKind = 7;
			status = header[17];
			subStatus = header[18];
			reason = header[19];
			readOffset = 0;
			break;
		case 8:
			packetKind = 8;
			// Byte 17 is skipped for this type; the pointer fields start at byte 18.
			pointerMode = header[18] & 0xff;
			pointerFlags = header[19] & 0xff;
			pointerX = readShort(header, 20);
			pointerY = readShort(header, 22);
			break;
		default:
			// For an unknown type no fields change except messageType, and the payload is still
			// stored below.
			System.out.println(MESSAGES[5] + packetKind);
			break;
		}
		// Kept in step with isCompressed, which tests the same bit.
		compressed = (flags & 0x04) > 0;

		if (payloadSize > 0)
		{
			storePayload(payloadData, 0, payloadSize);
		}
		else
		{
			dataLength = 0;
		}
	}

	@Override
	public void parse(byte[] header, byte[] payloadData) throws IOException
	{
		int payloadSize = 0;

		// A null payload gives size 0, so parseFrom resets dataLength to 0.
		if (payloadData != null)
			payloadSize = payloadData.length;

		parseFrom(header, payloadData, payloadSize);
	}

	public byte[] toBytes()
	{
		totalLength = computeLength();
		byte[] output = new byte[totalLength];
		writeInt(totalLength, output, 0);
		writeInt(sourceId, output, 4);
		writeInt(sequenceNumber, output, 8);
		// Counts every byte after the first 12; a type 7 packet with 100 payload bytes has total
		// 120 and writes 108 here.
		payloadLength = totalLength - 12;
		writeInt(payloadLength, output, 12);
		writeByte(messageType, output, 16);
		// The payload starts right after the type's own fields.
		int offset = headerSize();

		switch (messageType)
		{
		case 0:
			writeShort(width, output, 17);
			writeShort(height, output, 19);
			writeByte(depthCode, output, 21);
			break;
		case 1:
			writeByte(flags, output, 17);
			writeByte(columnIndex, output, 18);
			writeByte(rowIndex, output, 19);
			writeShort(width, output, 20);
			writeShort(height, output, 22);
			writeShort(stride, output, 24);
			writeByte(blockColumns, output, 26);
			writeByte(blockRows, output, 27);
			writeShort(blockWidth, output, 28);
			writeShort(blockHeight, output, 30);
			break;
		case 2:
		case 3:
			writeByte(flags, output, 17);
			writeByte(scaleX, output, 18);
			writeByte(scaleY, output, 19);
			writeShort(width, output, 20);
			writeShort(height, output, 22);
			writeByte(encoding, output, 24);
			writeByte(columnIndex, output, 25);
			writeByte(rowIndex, output, 26);
			break;
		case 4:
		case 5:
		case 6:
			writeByte(flags, output, 17);
			writeByte(scaleX, output, 18);
			writeByte(scaleY, output, 19);
			writeShort(width, output, 20);
			writeShort(height, output, 22);
			writeByte(depthCode, output, 24);
			writeByte(modeCode, output, 25);
			// For types 4 and 5, bytes 26 and 27 stay zero although their header still takes 28
			// bytes.
			if (messageType == 6)
				writeShort(extension, output, 26);
			break;
		case 7:
			writeByte(status, output, 17);
			writeByte(subStatus, output, 18);
			writeByte(reason, output, 19);
			break;
		case 8:
			writeByte(pointerMode, output, 18);
			writeByte(pointerFlags, output, 19);
			writeShort(pointerX, output, 20);
			writeShort(pointerY, output, 22);
			break;
		}
		// Only the first dataLength bytes of data are written; any extra bytes in a reused buffer
		// are left out.
		if (dataLength > 0)
		{
			System.arraycopy(data, 0, output, offset, dataLength);
		}
		return output;
	}

	public void copyFrom(Packet packet)
	{
		int tracing = traceLevel;
		BasePacket source = (BasePacket) packet;
		// sourceId is reset from hexTag on every copy, whatever the source packet held.
		sourceId = (int) Long.parseLong(hexTag, 16);
		packetKind = source.getPacketKind();
		switch (packetKind)
		{
		case 0:
			messageType = 0;
			flags = source.getFlags();
			depthCode = source.getDepthCode();
			width = source.getWidth();
			height = source.getHeight();
			break;
		case 1:
			messageType = 1;
			flags = source.getFlags();
			columnIndex = source.getColumnIndex();
			rowIndex = source.getRowIndex();
			width = source.getWidth();
			height = source.getHeight();
			stride = source.getStride();
			blockColumns = source.getBlockColumns();
			blockRows = source.getBlockRows();
			blockWidth = source.getBlockWidth();
			blockHeight = source.getBlockHeight();
			break;
		case 2:
		case 3:
			if (packetKind == 2)
			{
				messageType = 2;
				if (tracing != 0) messageType = 3;
			}
			else
				messageType = 3;
			flags = source.getFlags();
			scaleX = source.getScaleX();
			scaleY = source.getScaleY();
			width = source.getWidth();
			height = source.getHeight();
			encoding = source.getEncoding();
			columnIndex = source.getColumnIndex();
			rowIndex = source.getRowIndex();
			readOffset = 0;
			break;
		case 4:
		case 5:
		case 6:
			if (packetKind == 4)
			{
				messageType = 4;
			}
			if (packetKind == 5)
			{
				messageType = 5;
			}
			if (packetKind == 6)
			{
				messageType = 6;
			}
			flags = source.getFlags();
			scaleX = source.getScaleX();
			scaleY = source.getScaleY();
			height = source.getHeight();
			width = source.getWidth();
			depthCode = source.getDepthCode();
			modeCode = source.getModeCode();
			extension = source.getExtension();
			break;
		case 7:
			messageType = 7;
			flags = source.getFlags();
			status = source.getStatus();
			subStatus = source.getSubStatus();
			reason = source.getReason();
			break;
		case 8:
			messageType = 8;
			flags = source.getFlags();
			pointerMode = source.getPointerMode();
			pointerFlags = source.getPointerFlags();
			pointerX = source.getPointerX();
			pointerY = source.getPointerY();
			break;
		default:
			System.out.println(MESSAGES[2] + packetKind);
			break;
		}
		compressed = (flags & 0x04) > 0;
		dataLength = source.getPayloadLength();

		if (source.getPayload() != null)
		{
			// The new buffer takes the size of the source's whole payload array, while only
			// dataLength bytes of it are filled.
			data = new byte[source.getPayload().length];
			System.arraycopy(source.getPayload(), 0, data, 0, dataLength);
		}
	}

	public void setSequenceNumber(int seq)
	{
		sequenceNumber = seq;
	}

	public int getSequenceNumber()
	{
		return sequenceNumber;
	}

	public int computeLength()
	{
		// A type 1 packet with 64 payload bytes gives 32 + 64 = 96.
		totalLength = headerSize() + dataLength;
		return totalLength;
	}

	public int getMessageType()
	{
		return messageType;
	}

	public int getVersion()
	{
		return 5;
	}

	@Override
	public int getLength()
	{
		return computeLength();
	}

	@Override
	public int getPayloadLength()
	{
		return dataLength;
	}

	@Override
	public byte[] getPayload()
	{
		return data;
	}

	public void setBaseOffset(long base)
	{
		baseOffset = base;
	}

	public long getAbsoluteOffset()
	{
		// A base of 1000 with sequence number 5 gives 1005.
		return baseOffset + sequenceNumber;
	}

	public int headerSize()
	{
		// Each case below replaces this starting value.
		int offset = 24;
		switch (messageType)
		{
		case 0:
			offset = 22;
			break;
		case 1:
			offset = 32;
			break;
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
			offset = 28;
			break;
		case 7:
			offset = 20;
			break;
		case 8:
			offset = 24;
			break;
		default:
			// An unknown type gets only the 12-byte size allowance, and a notice is printed.
			offset = 12;
			System.out.println(MESSAGES[3]);
			break;
		}
		return offset;
	}
}
