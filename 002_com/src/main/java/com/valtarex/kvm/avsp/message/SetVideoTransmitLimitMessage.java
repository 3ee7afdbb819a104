/*
 * Byte request 0x0402 that selects one of five video transmit limits, numbered 0 to 4. The
 * constructor rejects any other number, and setKVMMessageValue maps a KVMMessages choice to its
 * limit code.
 */
package com.valtarex.kvm.avsp.message;

import com.valtarex.kvm.base.KVMMessages;

public class SetVideoTransmitLimitMessage extends SetByteMessage {

	public static final int LIMIT_ETHERNET = 0;
	public static final int LIMIT_T1 = 1;
	public static final int LIMIT_512 = 2;
	public static final int LIMIT_256 = 3;
	public static final int LIMIT_GATEWAY = 4;

	public SetVideoTransmitLimitMessage() {
		this(0);
	}

	public SetVideoTransmitLimitMessage(int limit) {
		super(0x0402, "SetVideoTransmitLimit", (byte) (limit & 0xFF));

		// Only 0-4 pass this check; a value such as 5 or -1 throws RuntimeException, and the
		// no-argument constructor uses 0.
		switch (limit) {
		case LIMIT_ETHERNET:
		case LIMIT_T1:
		case LIMIT_512:
		case LIMIT_256:
		case LIMIT_GATEWAY:
			break;
		default:
			throw new RuntimeException("Invalid video transmit limit: " + limit);
		}
	}

	/**
	 * value is compared with equals against five KVMMessages constants, so a null value throws
	 * NullPointerException.
	 */
	public void setKVMMessageValue(Object value) {
		if (value.equals(KVMMessages.VIDEO_THROTTLE_limit_1)) {
			m_value = LIMIT_ETHERNET;
		} else if (value.equals(KVMMessages.VIDEO_THROTTLE_limit_2)) {
			m_value = LIMIT_T1;
		} else if (value.equals(KVMMessages.VIDEO_THROTTLE_limit_3)) {
			m_value = LIMIT_512;
		} else if (value.equals(KVMMessages.VIDEO_THROTTLE_limit_4)) {
			m_value = LIMIT_256;
		} else if (value.equals(KVMMessages.VIDEO_THROTTLE_limit_5)) {
			m_value = LIMIT_GATEWAY;
		} else {
			// Any unmatched value falls back to LIMIT_ETHERNET, which is 0, instead of throwing as
			// the constructor does.
			m_value = LIMIT_ETHERNET;
		}
	}
}
