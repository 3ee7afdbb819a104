package com.valtarex.kvm.nativekeyboard;

import java.io.IOException;

/**
 * Interface to handle native key events that might not be easily translated into
 * java KeyEvents, such as pressing a modifier key by itself.
 */
public interface NativeKeyEventListener
{
   /**
    * Called when a key is pressed.
    */
   public void keyPressed(int nativeScanCode, int nativeVKey) throws IOException;

   /**
    * Called when a key is released.
    */
   public void keyReleased(int nativeScanCode, int nativeVKey) throws IOException;
}
