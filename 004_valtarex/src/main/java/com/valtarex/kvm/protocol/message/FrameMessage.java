/*
 * Converts a fixed-layout binary frame to and from the message fields inherited from
 * ProtocolMessage. parse and parseFrame read a one-byte type at offset 16, then a header laid out
 * for that type. toByteArray writes four ints at offsets 0, 4, 8 and 12 (total length, session id,
 * offset, body length), then the type byte, the same type-specific fields, and the payload
 * directly after the header, whose size getHeaderSize picks by type. copyFrom fills the fields
 * from another ProtocolMessage by its kind code, giving each kind the type of the same number. The
 * static debugFlag changes control flow in every switch here.
 */
package com.valtarex.kvm.protocol.message;

import com.valtarex.common.protocol.Message;
import com.valtarex.common.protocol.ProtocolMessage;

import java.io.IOException;

public class FrameMessage extends ProtocolMessage implements TimedMessage {
	
	/**
	 * Wire type byte from offset 16; it selects the header layout in parseFrame, toByteArray and
	 * getHeaderSize.
	 */
	int type;
	int bodyLength;
	/**
	 * Cached result of computeLength: header size plus payloadLength.
	 */
	int totalLength;
	int sessionId;
	/**
	 * Added to timestamp by getAbsoluteTime and written at byte 8 by toByteArray.
	 */
	int offset;
	long timestamp;
	/**
	 * Parsed as base-16 text into sessionId by copyFrom.
	 */
	String hexText = STRINGS[4];
	
	/**
	 * When false, each switch case ends at its break. When true, execution runs on into the cases
	 * below it, so later layouts overwrite fields set by earlier ones.
	 */
	public static boolean debugFlag;

	private static final String[] STRINGS = {
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode("")
	};

	// Strings are stored XOR-masked with a repeating five-value key.
	private static String decode(String masked) {
		char[] chars = masked.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int mask;
			switch (index % 5) {
			case 0:
				mask = 36;
				break;
			case 1:
				mask = 91;
				break;
			case 2:
				mask = 29;
				break;
			case 3:
				mask = 116;
				break;
			default:
				mask = 46;
				break;
			}
			chars[index] = (char) (chars[index] ^ mask);
		}
		return new String(chars).intern();
	}

	/**
	 * Every instance starts with this fixed message id.
	 */
	public FrameMessage() {
		this.messageId = 0x8b;
	}

	@Override
	public byte[] readPayload() {
		// Payload access goes through getPayload and getPayloadLength instead.
		throw new UnsupportedOperationException(STRINGS[2]);
	}

	@Override
	public byte[] readBody() {
		throw new UnsupportedOperationException(STRINGS[2]);
	}

	@Override
	public String getKind() {
		return STRINGS[5];
	}

	@Override
	public int getSize() {
		throw new UnsupportedOperationException(STRINGS[2]);
	}

	public boolean isSecure() {
		// Tests bit 2 (mask 4) of flags. For example, flags 0x05 gives true and 0x03 gives false.
		return (this.flags & (1 << 2)) > 0;
	}

	private void storePayload(byte[] data, int offset, int length) {
		// Zero or negative lengths leave the previous payload and payloadLength untouched.
		if (length < 1) {
			return;
		}
		// An existing buffer is reused when it is large enough. For example, with a 64-byte buffer
		// and length 10, only the first 10 bytes are overwritten and payloadLength becomes 10.
		if ((this.payload == null) || (this.payload.length < length)) {
			this.payload = new byte[length];
		}
		this.payloadLength = length;
		System.arraycopy(data, offset, this.payload, 0, length);
	}

	@Override
	public void parseFrame(byte[] headerBytes, byte[] body, int bodyLength) {
		boolean debug = debugFlag;

		// Masked with 0xFF so type values above 127 stay positive.
		this.type = (headerBytes[16] & 0xFF);

		switch (this.type) {
		case 0:
			this.kind = 0;

			this.leadWord = readValue(headerBytes, 17);
			this.nextWord = readValue(headerBytes, 19);
			this.attribute = headerBytes[21];

			this.reserved = 0;
			// Type 0 frames never keep a body, so the payload step below clears payloadLength.
			bodyLength = 0;
			if (!debug) { break; }
		case 4:
		case 5:
		case 6:
			if (this.type == 4) {
				this.kind = 4;
			} else if (this.type == 5) {
				this.kind = 5;
			} else if (this.type == 6) {
				this.kind = 6;
			}
			// Types 4, 5 and 6 share one layout. Two-byte values sit at 20, 22 and 26, with single
			// bytes around them.
			this.flags = headerBytes[17];

			this.primaryParam = (headerBytes[18] & 0xFF);
			this.secondaryParam = (headerBytes[19] & 0xFF);

			this.leadWord = readValue(headerBytes, 20);
			this.nextWord = readValue(headerBytes, 22);

			this.attribute = headerBytes[24];
			this.subAttribute = headerBytes[25];

			this.optionalWord = readValue(headerBytes, 26);
			this.reserved = 0;
			if (!debug) { break; }
		case 7:
			this.kind = 7;

			this.eventCode = headerBytes[17];
			this.eventParam = headerBytes[18];
			this.eventValue = headerBytes[19];

			this.reserved = 0;
			if (!debug) { break; }
		case 2:
		case 3:
			if (this.type == 2) {
				this.kind = 2;

				// Only in debug mode is a type 2 frame recorded as kind 3.
				if (debug) { this.kind = 3; }
			} else { this.kind = 3; }

			this.flags = headerBytes[17];

			this.primaryParam = (headerBytes[18] & 0xFF);
			this.secondaryParam = (headerBytes[19] & 0xFF);

			this.leadWord = readValue(headerBytes, 20);
			this.nextWord = readValue(headerBytes, 22);

			this.mode = headerBytes[24];
			this.sizeA = (headerBytes[25] & 0xFF);
			this.sizeB = (headerBytes[26] & 0xFF);

			this.reserved = 0;
			if (!debug) { break; }
		case 1:
			this.kind = 1;
			this.flags = headerBytes[17];

			this.sizeA = (headerBytes[18] & 0xFF);
			this.sizeB = (headerBytes[19] & 0xFF);

			this.leadWord = readValue(headerBytes, 20);
			this.nextWord = readValue(headerBytes, 22);

			this.extraWord = readValue(headerBytes, 24);
			this.leadDetail = (headerBytes[26] & 0xFF);
			this.tailDetail = (headerBytes[27] & 0xFF);

			this.tailWord = readValue(headerBytes, 28);
			this.lastWord = readValue(headerBytes, 30);
			this.reserved = 0;

			if (!debug) { break; }
		case 8:
			this.kind = 8;

			this.rangeMode = (headerBytes[18] & 0xFF);
			this.rangeOption = (headerBytes[19] & 0xFF);

			this.startWord = readValue(headerBytes, 20);
			this.endWord = readValue(headerBytes, 22);

			if (!debug) { break; }
		default:
			System.out.println(STRINGS[1] + this.kind);
		}

		// Derived from bit 2 of flags. Types 0, 7 and 8 do not read flags here, so for them this
		// uses whatever flags already held.
		this.hasPayload = ((this.flags & (1 << 2)) > 0);
		// Without debug, a stored body returns here with payloadLength set by storePayload.
		// Otherwise payloadLength is reset to 0.
		if (bodyLength > 0) {
			storePayload(body, 0, bodyLength);
			if (!debug) { return; }
		}
		this.payloadLength = 0;
		return;
	}

	@Override
	public void parse(byte[] headerBytes, byte[] body) throws IOException {
		int bodyLength = 0;
		// A null body counts as length 0, so parseFrame stores no payload.
		if (body != null) {
			bodyLength = body.length;
		}
		parseFrame(headerBytes, body, bodyLength);
	}

	public byte[] toByteArray() {
		boolean debug = debugFlag;

		// The header size must come from the current type and payloadLength before the array is
		// sized. For example, type 7 with a 5-byte payload gives 20 + 5 = 25 bytes.
		this.totalLength = computeLength();

		byte[] answer = new byte[this.totalLength];
		writeInt(this.totalLength, answer, 0);
		writeInt(this.sessionId, answer, 4);
		writeInt(this.offset, answer, 8);

		// Body length excludes the first 12 bytes. In the example above it is 25 - 12 = 13.
		this.bodyLength = (this.totalLength - 12);

		writeInt(this.bodyLength, answer, 12);

		writeByte(this.type, answer, 16);

		int headerSize = getHeaderSize();

		switch (this.type) {
		case 0:
			writeValue(this.leadWord, answer, 17);
			writeValue(this.nextWord, answer, 19);
			writeByte(this.attribute, answer, 21);
			if (!debug) { break; }
		case 4:
		case 5:
		case 6:
			writeByte(this.flags, answer, 17);

			writeByte(this.primaryParam, answer, 18);
			writeByte(this.secondaryParam, answer, 19);

			writeValue(this.leadWord, answer, 20);
			writeValue(this.nextWord, answer, 22);

			writeByte(this.attribute, answer, 24);
			writeByte(this.subAttribute, answer, 25);

			// Only type 6 writes optionalWord at 26. Types 4 and 5 stop here, and their header
			// size of 28 leaves bytes 26 and 27 zero.
			if (this.type != 6) { break; }
			writeValue(this.optionalWord, answer, 26);
			if (!debug) { break; }
		case 7:
			writeByte(this.eventCode, answer, 17);

			writeByte(this.eventParam, answer, 18);
			writeByte(this.eventValue, answer, 19);
			if (!debug) { break; }
		case 2:
		case 3:
			writeByte(this.flags, answer, 17);

			writeByte(this.primaryParam, answer, 18);
			writeByte(this.secondaryParam, answer, 19);

			writeValue(this.leadWord, answer, 20);
			writeValue(this.nextWord, answer, 22);

			writeByte(this.mode, answer, 24);

			writeByte(this.sizeA, answer, 25);
			writeByte(this.sizeB, answer, 26);
			if (!debug) { break; }
		case 1:
			writeByte(this.flags, answer, 17);

			writeByte(this.sizeA, answer, 18);
			writeByte(this.sizeB, answer, 19);

			writeValue(this.leadWord, answer, 20);
			writeValue(this.nextWord, answer, 22);

			writeValue(this.extraWord, answer, 24);
			writeByte(this.leadDetail, answer, 26);
			writeByte(this.tailDetail, answer, 27);

			writeValue(this.tailWord, answer, 28);
			writeValue(this.lastWord, answer, 30);
			if (!debug) { break; }
		case 8:
			writeByte(this.rangeMode, answer, 18);
			writeByte(this.rangeOption, answer, 19);

			writeValue(this.startWord, answer, 20);
			writeValue(this.endWord, answer, 22);
		}

		if (this.payloadLength > 0) {
			// The payload starts right after the type-specific header, at byte 20 for type 7.
			System.arraycopy(this.payload, 0, answer, headerSize, this.payloadLength);
		}
		return answer;
	}

	public void copyFrom(Message frame) {
		boolean debug = debugFlag;

		// Throws ClassCastException if frame is not a ProtocolMessage.
		ProtocolMessage src = (ProtocolMessage) frame;

		// Long.parseLong throws NumberFormatException if hexText is not valid base-16 text. The
		// cast to int keeps only the low 32 bits.
		this.sessionId = ((int) Long.parseLong(this.hexText, 16));

		this.kind = src.getKindCode();
		switch (this.kind) {
		case 0:
			this.type = 0;
			this.flags = src.getFlags();
			this.attribute = src.getAttribute();
			this.leadWord = src.getLeadWord();
			this.nextWord = src.getNextWord();
			if (!debug) { break; }
		case 1:
			this.type = 1;
			this.flags = src.getFlags();

			this.sizeA = src.getSizeA();
			this.sizeB = src.getSizeB();

			this.leadWord = src.getLeadWord();
			this.nextWord = src.getNextWord();

			this.extraWord = src.getExtraWord();
			this.leadDetail = src.getLeadDetail();
			this.tailDetail = src.getTailDetail();

			this.tailWord = src.getTailWord();
			this.lastWord = src.getLastWord();
			if (!debug) { break; }
		case 2:
		case 3:
			if (this.kind == 2) {
				this.type = 2;
				if (debug) { this.type = 3; }
			} else { this.type = 3; }
			this.flags = src.getFlags();

			this.primaryParam = src.getPrimaryParam();
			this.secondaryParam = src.getSecondaryParam();

			this.leadWord = src.getLeadWord();
			this.nextWord = src.getNextWord();

			this.mode = src.getMode();

			this.sizeA = src.getSizeA();
			this.sizeB = src.getSizeB();

			this.reserved = 0;
			if (!debug) { break; }
		case 4:
		case 5:
		case 6:
			if (this.kind == 4) {
				this.type = 4;
			} else if (this.kind == 5) {
				this.type = 5;
			} else if (this.kind == 6) {
				this.type = 6;
			}
			this.flags = src.getFlags();

			this.primaryParam = src.getPrimaryParam();
			this.secondaryParam = src.getSecondaryParam();

			this.nextWord = src.getNextWord();
			this.leadWord = src.getLeadWord();

			this.attribute = src.getAttribute();
			this.subAttribute = src.getSubAttribute();

			this.optionalWord = src.getOptionalWord();
			if (!debug) { break; }
		case 7:
			this.type = 7;
			this.flags = src.getFlags();

			this.eventCode = src.getEventCode();
			this.eventParam = src.getEventParam();
			this.eventValue = src.getEventValue();
			if (!debug) { break; }
		case 8:
			this.type = 8;
			this.flags = src.getFlags();

			this.rangeMode = src.getRangeMode();
			this.rangeOption = src.getRangeOption();

			this.startWord = src.getStartWord();
			this.endWord = src.getEndWord();
			if (!debug) { break; }
		default:
			System.out.println(STRINGS[3] + this.kind);
		}

		this.hasPayload = ((this.flags & (1 << 2)) > 0);

		// payloadLength is copied even when the source payload is null; in that case the existing
		// payload array is kept.
		this.payloadLength = src.getPayloadLength();
		if (src.getPayload() != null) {
			// A fresh array sized to the source array is allocated, and only payloadLength bytes
			// are copied into it.
			this.payload = new byte[src.getPayload().length];
			System.arraycopy(src.getPayload(), 0, this.payload, 0, this.payloadLength);
		}
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public int getOffset() {
		return this.offset;
	}

	public int computeLength() {
		// Also stores the result in totalLength, so getLength and toByteArray refresh it on each
		// call.
		this.totalLength = (getHeaderSize() + this.payloadLength);
		return this.totalLength;
	}

	public int getType() {
		return this.type;
	}

	public int getProtocolId() {
		return 5;
	}

	@Override
	public int getLength() {
		return computeLength();
	}

	@Override
	public int getPayloadLength() {
		return this.payloadLength;
	}

	@Override
	public byte[] getPayload() {
		return this.payload;
	}

	public void setTimestamp(long time) {
		this.timestamp = time;
	}

	public long getAbsoluteTime() {
		// Example: timestamp 1000 and offset 40 give 1040.
		return this.timestamp + this.offset;
	}

	public int getHeaderSize() {
		boolean debug = debugFlag;
		// Unknown types keep this 12-byte size and print a notice before returning.
		int size = 12;
		switch (this.type) {
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
			// Without debug each case returns its own size: 28 for types 2 to 6, 20 for 7, 22 for
			// 0, 32 for 1 and 24 for 8. Each size covers the last byte that toByteArray writes for
			// that type.
			size = 28;
			if (!debug) { return size; }
		case 7:
			size = 20;
			if (!debug) { return size; }
		case 0:
			size = 22;
			if (!debug) { return size; }
		case 1:
			size = 32;
			if (!debug) { return size; }
		case 8:
			size = 24;
			if (!debug) { return size; }
		default:
			System.out.println(STRINGS[0]);
			return size;
		}
	}
}
