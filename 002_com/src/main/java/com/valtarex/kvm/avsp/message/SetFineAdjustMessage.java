/*
 * Short-valued request with packet id 0x309, labelled SetFinelAdjust.
 */
package com.valtarex.kvm.avsp.message;

public class SetFineAdjustMessage extends SetShortMessage {

	public SetFineAdjustMessage(int value) {
		super(0x309, "SetFinelAdjust", value);
	}
}
