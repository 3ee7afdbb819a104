/*
 * Sends the given value as a short-valued request with a fixed type code.
 */
package com.valtarex.packet.avsp;

public class SetVideoPriorityMessage extends SetShortMessage {

	protected int m_value;

	public SetVideoPriorityMessage(int value) {
		super(783, "SetVideoPriority", value);
	}

}
