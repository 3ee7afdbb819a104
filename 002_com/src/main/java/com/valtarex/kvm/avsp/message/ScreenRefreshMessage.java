/*
 * Empty message with packet id 0x301, displayed as ScreenRefresh.
 */
package com.valtarex.kvm.avsp.message;

public class ScreenRefreshMessage extends EmptyMessage {

	public ScreenRefreshMessage() {
		super(0x301, "ScreenRefresh");
	}
}
