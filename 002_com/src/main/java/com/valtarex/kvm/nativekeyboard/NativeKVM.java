package com.valtarex.kvm.nativekeyboard;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;

/**
 * Java front of the native keyboard and cursor library avctKVMIO (loaded by
 * app.kvm.keyboard.NativeKeyboard.init). The library works on the native window of the
 * heavyweight component that holds the given component.
 */
public class NativeKVM
{
   /** Values of determineDriver, for KeyTranslator.setLinuxDriver. */
   public static final int DRIVER_EVDEV = 0;
   /**
    * Native calls other than getLEDKeyState have no fallback and throw UnsatisfiedLinkError when
    * the library is not loaded.
    */
   public static final int DRIVER_KBD = 1;

   /**
    * Registers the component: the key presses and releases of its window are delivered to the
    * listener while message processing is on for it.
    */
   public static void register(Component c, NativeKeyEventListener listener, String name)
   {
      // A component with no heavyweight ancestor, for example one not yet added to a window,
      // passes null.
      nativeRegister(heavyweight(c), listener, name);
   }

   /** While on (and message processing is on), the keyboard is grabbed for the window. */
   public static void setPassthroughEnabled(Component c, boolean enabled)
   {
      nativeSetPassthroughEnabled(heavyweight(c), enabled);
   }

   public static void setProcessWinMessages(Component c, boolean enabled)
   {
      nativeSetProcessWinMessages(heavyweight(c), enabled);
   }

   public static native boolean isKeyboardAccessible();

   /**
    * Moves the pointer to the screen position x, y of the component's screen.
    */
   public static void setCursorLocation(Component c, int x, int y)
   {
      nativeSetCursorLocation(heavyweight(c), x, y);
   }

   public static native String getKVMIOVersion();

   /** DRIVER_EVDEV or DRIVER_KBD: which keycodes the X server's keyboard uses. */
   public static native int determineDriver();

   /**
    * Returns 1 when the lock key with the given USB code (57 Caps, 83 Num, 71 Scroll Lock) is
    * on, 0 when off, -1 when unknown. Without the library the state comes from the toolkit.
    */
   public static int getLEDKeyState(int usbKey)
   {
      try
      {
         // UnsatisfiedLinkError means the library or this function is not loaded.
         return nativeGetLEDKeyState(usbKey);
      }
      catch (UnsatisfiedLinkError e)
      {
         // Any other code maps to 0, which is not a locking key; the toolkit then throws and the
         // result is -1.
         int vk = usbKey == 57 ? KeyEvent.VK_CAPS_LOCK : usbKey == 83 ? KeyEvent.VK_NUM_LOCK
               : usbKey == 71 ? KeyEvent.VK_SCROLL_LOCK : 0;
         try
         {
            return Toolkit.getDefaultToolkit().getLockingKeyState(vk) ? 1 : 0;
         }
         catch (Exception ex)
         {
            return -1;
         }
      }
   }

   private static Component heavyweight(Component c)
   {
      // Lightweight Swing components have no native window of their own, so the nearest
      // heavyweight ancestor stands in.
      while (c != null && c.isLightweight())
         c = c.getParent();
      return c;
   }

   private static native void nativeRegister(Component c, NativeKeyEventListener listener, String name);

   private static native void nativeSetPassthroughEnabled(Component c, boolean enabled);

   private static native void nativeSetProcessWinMessages(Component c, boolean enabled);

   private static native void nativeSetCursorLocation(Component c, int x, int y);

   private static native int nativeGetLEDKeyState(int usbKey);
}
