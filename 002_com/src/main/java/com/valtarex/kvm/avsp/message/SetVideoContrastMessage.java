/*
 * Short-valued request with packet id 0x30D, labelled SetVideoContrast.
 */
package com.valtarex.kvm.avsp.message;

public class SetVideoContrastMessage extends SetShortMessage {
	public SetVideoContrastMessage(int value) {
		super(0x30D, "SetVideoContrast", value);
	}
}
