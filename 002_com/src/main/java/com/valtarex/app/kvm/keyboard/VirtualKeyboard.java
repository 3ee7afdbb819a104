package com.valtarex.app.kvm.keyboard;

import java.io.IOException;

/**
 * This sends raw key codes to the remote target. The code format depends on the caller's mode,
 * either USB or KEYSYM.
 */
public interface VirtualKeyboard {
    
    /**
     * sends a key press immediately followed by a key released operation with the given keyCode
     * 
     * @param keyCode
     */
    public void sendRawKeyPressedThenReleased(int keyCode) throws Exception;

    /**
     * sends a key press operation with the given keyCode
     * 
     * @param keyCode
     */
    public void sendRawKeyPressed(int keyCode) throws IOException;

    /**
     * sends a key release operation with the given keyCode
     * 
     * @param keyCode
     */
    public void sendRawKeyReleased(int keyCode) throws IOException;


    /**
     * sends a key press operation with the given keyCode.
     * 
     * @param keyCode
     * @param keyPressIsSynchronous
     */
    public void sendRawKeyPressed(int keyCode, boolean keyPressIsSynchronous)
            throws IOException;


    /**
     * sends a key release operation with the given keyCode.
     * 
     * @param keyCode
     * @param keyReleaseIsSynchronous
     */
    public void sendRawKeyReleased(int keyCode, boolean keyReleaseIsSynchronous)
            throws IOException;

    /**
     * sends a key press operation with the given keyCode.
     * 
     * @param keyCode
     * @param knownDeviceHasJoystick
     * @param discardIfJoyStickSeenBefore
     * @throws IOException
     */
    public void sendRawKeyPressed(int keyCode, boolean knownDeviceHasJoystick,
                                         boolean discardIfJoyStickSeenBefore) throws IOException;

    /**
     * sends a key release operation with the given keyCode.
     * 
     * @param keyCode
     * @param knownDeviceHasJoystick
     * @param discardIfJoyStickSeenBefore
     * @throws IOException
     */
    public void sendRawKeyReleased(int keyCode, boolean knownDeviceHasJoystick,
                                          boolean discardIfJoyStickSeenBefore) throws IOException;


    public void addListener(VirtualKeyboardListener listener);

    public void removeListener(VirtualKeyboardListener listener);

    /**
     * This records whether the viewer has input focus. SwingKeyboardSupport sets it on focus gain
     * and loss.
     */
    public void setHasInputFocus(boolean hasFocus);

    public void setSendKBData(boolean sendKBData);

    public boolean isKeyboardHasFocus();

}
