/*
 * Turns local mouse actions into absolute MouseDataRequest and relative MouseDeltaRequest packets
 * sent through the session's mouse request manager. Presses and releases update a bit mask held by
 * the session (left 1, right 2, middle 4), so every packet carries all buttons currently held, not
 * just the one that changed. Coordinates are multiplied by m_scale before sending. Each method
 * passes a fixed movement code: 4 for presses, 8 for releases, 1 for absolute locations and 2 for
 * relative motion. The last absolute location is remembered so that a release without coordinates
 * can be sent there.
 */
package com.valtarex.kvm.avsp;

import com.valtarex.kvm.avsp.message.MouseDataRequest;
import com.valtarex.kvm.avsp.message.MouseDeltaRequest;
import com.valtarex.kvm.avsp.message.MouseOriginPacket;
import com.valtarex.kvm.base.VirtualMouse;
import com.valtarex.kvm.base.protocol.MousePacketManager;
import com.valtarex.kvm.base.protocol.PacketManager;

import java.io.IOException;

public class AvspVirtualMouse implements VirtualMouse
{
    AvspKvmSession m_kvmSession;
    boolean m_requestPending = false;
    /**
     * Unscaled position from the last sendMouseLocation call, -1 until the first one.
     */
    int m_lastMouseX = -1;
    int m_lastMouseY = -1;
    /**
     * Factor applied to every outgoing coordinate; 1.0 sends them unchanged.
     */
    float m_scale = 1.0f;

    /**
     * Constructor
     */
    public AvspVirtualMouse(AvspKvmSession session)
    {
        m_kvmSession = session;
    }

    /**
     * @see com.valtarex.kvm.base.VirtualMouse#sendMouseOrigin()
     */
    public void sendMouseOrigin() throws IOException
    {
        MouseOriginPacket origin = new MouseOriginPacket();
        // The origin packet goes through the general request manager, not the mouse request
        // manager, and carries no coordinates.
        PacketManager requestManager = m_kvmSession.getRequestManager();
        if (requestManager != null)
        {
            requestManager.sendRequest(origin);
        }
    }

    /**
     * @see com.valtarex.kvm.base.VirtualMouse#sendButtonPress(int, int, int, boolean, boolean, boolean, int)
     */
    public void sendButtonPress(int x, int y, int movementMode, boolean left, boolean middle, boolean right, int buttonId) throws IOException
    {
        if (m_kvmSession != null)
        {
            // Starting from the stored mask keeps other held buttons set, e.g. left held (1) plus
            // a right press gives 3.
            int buttonState = m_kvmSession.getMouseButtonState();

            if (left) {
                buttonState |= 1;
            }
            if (middle) {
                buttonState |= 4;
            }
            if (right) { 
                buttonState |= 2;
            }

            // store the mouse button state
            m_kvmSession.setMouseButtonState(buttonState);

            int movement = 4;
            // The compound assignment multiplies as float and truncates back to int, e.g. x 101 at
            // scale 0.5 becomes 50.
            x *= m_scale;
            y *= m_scale;
            // Only the absolute press forwards movementMode; the other press and release packets
            // pass 0.
            MouseDataRequest mousePkt = new MouseDataRequest(x, y, movementMode, buttonState, movement);

            MousePacketManager requestManager = m_kvmSession.getMouseRequestManager();
            if (requestManager != null)
            {
                requestManager.sendRequest(mousePkt);
            }
        }
    }

    /**
     * @see com.valtarex.kvm.base.VirtualMouse#sendDeltaButtonPress(int, int, int, boolean, boolean, boolean, int)
     */
    public void sendDeltaButtonPress(int x, int y, int movementMode, boolean left, boolean middle, boolean right, int buttonId) throws IOException
    {
        if (m_kvmSession != null)
        {
            int buttonState = m_kvmSession.getMouseButtonState();

            if (left) {
                buttonState |= 1;
            }
            if (middle) {
                buttonState |= 4;
            }
            if (right) { 
                buttonState |= 2;
            }
            
            // store the mouse button state
            m_kvmSession.setMouseButtonState(buttonState);

            int movement = 4;
            x *= m_scale;
            y *= m_scale;
            // Deltas truncate toward zero, e.g. -3 at scale 0.5 becomes -1.
            MouseDeltaRequest mousePkt = new MouseDeltaRequest(x, y, 0, buttonState, movement);

            MousePacketManager requestManager = m_kvmSession.getMouseRequestManager();
            if (requestManager != null)
            {
                requestManager.sendRequest(mousePkt);
            }
        }
    }

    /**
     * @see com.valtarex.kvm.base.VirtualMouse#sendButtonRelease(int, int, int, boolean, boolean, boolean, int)
     */
    public void sendButtonRelease(int x, int y, int movementMode, boolean left, boolean middle, boolean right, int buttonId) throws IOException
    {
        if (m_kvmSession != null)
        {
            // A release clears only the named bits, e.g. mask 3 with left released becomes 2.
            int buttonState = m_kvmSession.getMouseButtonState();

            if (left) {
                buttonState &= ~1;
            }
            if (middle) {
                buttonState &= ~4;
            }
            if (right) { 
                buttonState &= ~2;
            }
            
            // store the mouse button state
            m_kvmSession.setMouseButtonState(buttonState);

            // Releases use movement code 8 whichever buttons are named.
            int movement = 8;
            x *= m_scale;
            y *= m_scale;
            MouseDataRequest mousePkt = new MouseDataRequest(x, y, 0, buttonState, movement);

            MousePacketManager requestManager = m_kvmSession.getMouseRequestManager();
            if (requestManager != null)
            {
                requestManager.sendRequest(mousePkt);
            }
        }
    }

    /**
     * @see com.valtarex.kvm.base.VirtualMouse#sendDeltaButtonRelease(int, int, int, boolean, boolean, boolean, int)
     */
    public void sendDeltaButtonRelease(int x, int y, int movementMode, boolean left, boolean middle, boolean right, int buttonId) throws IOException
    {
        if (m_kvmSession != null)
        {
            int buttonState = m_kvmSession.getMouseButtonState();

            if (left) {
                buttonState &= ~1;
            }
            if (middle) {
                buttonState &= ~4;
            }
            if (right) { 
                buttonState &= ~2;
            }
            
            // store the mouse button state
            m_kvmSession.setMouseButtonState(buttonState);

            int movement = 8;
            x *= m_scale;
            y *= m_scale;
            MouseDeltaRequest mousePkt = new MouseDeltaRequest(x, y, 0, buttonState, movement);

            MousePacketManager requestManager = m_kvmSession.getMouseRequestManager();
            if (requestManager != null)
            {
                requestManager.sendRequest(mousePkt);
            }
        }
    }

    /**
     * @see com.valtarex.kvm.base.VirtualMouse#sendButtonPress(boolean, boolean, boolean, int)
     */
    public void sendButtonPress(boolean left, boolean middle, boolean right, int buttonId) throws IOException
    {
        // Only the overloads that take coordinates are supported; this one always throws.
        throw new RuntimeException("Not implemented.");
    }

    /**
     * @see com.valtarex.kvm.base.VirtualMouse#sendMouseLocation(int, int)
     */
    public void sendMouseLocation(int x, int y) throws IOException
    {
        if (m_kvmSession != null)
        {
            int movement = 1;
            // Stored before scaling, so the coordinate-free release passes them through scaling
            // exactly once.
            m_lastMouseX = x;
            m_lastMouseY = y;
            // The cast truncates, like the compound assignments in the button methods.
            x = (int) (x * m_scale);
            y = (int) (y * m_scale);
            
            MouseDataRequest mousePkt = new MouseDataRequest(x, y, 0, m_kvmSession.getMouseButtonState(), movement);

            MousePacketManager requestManager = m_kvmSession.getMouseRequestManager();
            if (requestManager != null)
            {
                requestManager.sendRequest(mousePkt);
            }
        }
    }

    /**
     * @see com.valtarex.kvm.base.VirtualMouse#sendMouseMotion(int, int)
     */
    public void sendMouseMotion(int x, int y) throws IOException
    {
        if (m_kvmSession != null)
        {
            // Relative motion does not update m_lastMouseX or m_lastMouseY.
            int movement = 2;
            x = (int) (x * m_scale);
            y = (int) (y * m_scale);
            MouseDeltaRequest mousePkt = new MouseDeltaRequest(x, y, 0, m_kvmSession.getMouseButtonState(), movement);

            MousePacketManager requestManager = m_kvmSession.getMouseRequestManager();
            if (requestManager != null)
            {
                requestManager.sendRequest(mousePkt);
            }
        }
    }

    /**
     * @see com.valtarex.kvm.base.VirtualMouse#sendMouseEntered(int, int)
     */
    public void sendMouseEntered(int x, int y) throws IOException
    {
        // The session is notified through send with code 4 before the entry point is sent as an
        // absolute location.
        m_kvmSession.send(4, null, null);

        sendMouseLocation(x, y);
    }

    /**
     * @see com.valtarex.kvm.base.VirtualMouse#sendMouseExited(int, int)
     */
    public void sendMouseExited(int x, int y) throws IOException
    {
        // Exit sends only the absolute location, with no notification to the session.
        sendMouseLocation(x, y);
    }

    /**
     * @see com.valtarex.kvm.base.VirtualMouse#sendButtonRelease(boolean, boolean, boolean, int)
     */
    public void sendButtonRelease(boolean left, boolean middle, boolean right, int buttonId) throws IOException
    {
        // m_lastMouseX and m_lastMouseY hold the last unscaled location sent, so this release is
        // sent there, scaled.
        sendButtonRelease(m_lastMouseX, m_lastMouseY, 0, left, middle, right, buttonId);
    }
    
    /**
     * @see com.valtarex.kvm.base.VirtualMouse#setMouseScale(float)
     */
    public void setMouseScale(float scale)
    {
        // Affects later packets only; positions already stored in m_lastMouseX/Y are unscaled, so
        // they pick up the new factor.
        m_scale = scale;
    }
}
