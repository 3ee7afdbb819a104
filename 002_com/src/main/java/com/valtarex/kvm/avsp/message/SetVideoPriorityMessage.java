/*
 * Short-valued request with packet id 0x30F, labelled SetVideoPriority.
 */
package com.valtarex.kvm.avsp.message;

public class SetVideoPriorityMessage extends SetShortMessage {
	protected int m_value;
	
	public SetVideoPriorityMessage(int value) {
		super(0x30F, "SetVideoPriority", value);
	}

}
