package com.valtarex.kvm.base;

import java.io.IOException;

/**
 * Sends mouse events to the remote system.
 */
public interface VirtualMouse
{
	/**
	 * Sends the mouse to its origin position.
	 */
	public void sendMouseOrigin() throws IOException;

	public void sendMouseLocation(int x, int y) throws IOException;

	/**
	 * x and y give the position of a motion event.
	 */
	public void sendMouseMotion(int x, int y) throws IOException;

	public void sendMouseEntered(int x, int y) throws IOException;

	public void sendMouseExited(int x, int y) throws IOException;

	/**
	 * Each flag is true when that button is part of the press; clickCount is the number of clicks.
	 */
	public void sendButtonPress(boolean button1, boolean button2, boolean button3, int clickCount) throws IOException;

	public void sendButtonRelease(boolean button1, boolean button2, boolean button3, int clickCount) throws IOException;

	/**
	 * Alternate method for sending a button press in order to support multiple,
	 * non-intuitive buttons on non-standard mice. All simple mice should
	 * implement the method above. Devices such as touch pads may send
	 * (x,y,z) events.
	 */
	public void sendButtonPress(int x, int y, int z, boolean button1, boolean button2, boolean button3, int clickCount) throws IOException;

	public void sendButtonRelease(int x, int y, int z, boolean button1, boolean button2, boolean button3, int clickCount) throws IOException;

	/**
	 * Alternate method for sending a delta button press in order to support
	 * multiple, non-intuitive buttons on non-standard mice. All simple mice
	 * should implement the method above. Devices such as touch pads may send
	 * (dx,dy,dz) delta events instead of absolute events.
	 */
	public void sendDeltaButtonPress(int dx, int dy, int dz, boolean button1, boolean button2, boolean button3, int clickCount) throws IOException;

	/**
	 * dx, dy and dz are relative movements, as in sendDeltaButtonPress.
	 */
	public void sendDeltaButtonRelease(int dx, int dy, int dz, boolean button1, boolean button2, boolean button3, int clickCount) throws IOException;
}
