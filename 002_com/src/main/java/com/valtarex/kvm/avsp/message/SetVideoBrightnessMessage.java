/*
 * Short-valued request with packet id 0x30C, labelled SetVideoBrightness.
 */
package com.valtarex.kvm.avsp.message;

public class SetVideoBrightnessMessage extends SetShortMessage {
	public SetVideoBrightnessMessage(int value) {
		super(0x30C, "SetVideoBrightness", value);
	}
	
}
