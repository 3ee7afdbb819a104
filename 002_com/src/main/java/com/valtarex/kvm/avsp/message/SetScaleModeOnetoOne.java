/*
 * Empty message with packet id 0x304 and a length fixed at 16.
 */
package com.valtarex.kvm.avsp.message;

public class SetScaleModeOnetoOne extends EmptyMessage {

	public SetScaleModeOnetoOne() {
		super(0x304, "SetScaleMode1to1");
		m_packetLength = 16;
	}

}
