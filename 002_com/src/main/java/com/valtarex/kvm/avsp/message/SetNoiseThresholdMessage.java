/*
 * Short-valued request with packet id 0x305, labelled SetNoiseThreshold.
 */
package com.valtarex.kvm.avsp.message;

public class SetNoiseThresholdMessage extends SetShortMessage {

	public SetNoiseThresholdMessage(int value) {
		super(0x305, "SetNoiseThreshold", value);
	}
}
