package com.valtarex.kvm.base;

import com.valtarex.kvm.base.keyboard.KeyTranslator;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * <p>Title: com.valtarex.kvm - KvmClientKeyListener</p>
 * <p>A passthrough key listener.  Sends raw key strokes to callers listener and does not
 * use java <code>KeyboardFocusManager</code> object for action binding.</p>
 *
 */

public class KvmClientKeyListener implements KeyListener
{
  /**
   * Keeps forwarding after a failed key event; the failure is reported and later keys still go through.
   */
  protected VirtualKeyboard m_virtualKeyboard;
  protected KeyTranslator m_keyTranslator;
  
  public void setVirtualKeyboard(VirtualKeyboard virtualKeyboard)
  {
    m_virtualKeyboard = virtualKeyboard;
    // A new translator is made each time a keyboard is set; it is built with a null argument.
    m_keyTranslator = new KeyTranslator(null);
  }
  
  public void keyPressed(KeyEvent e)
  {
    try
    {
      if (m_virtualKeyboard != null)
      {
        // Each key is translated to a USB key code from its code, character and location, so left
        // and right modifiers stay distinct.
        int usbKey = m_keyTranslator.translateJavaKeyToUSB(e.getKeyCode(), e.getKeyChar(), e.getKeyLocation());
        m_virtualKeyboard.sendRawKeyPressed(usbKey);
      }
    }
    catch (Exception ex)
    {
        // Any failure is reported here instead of passing the exception to the
        // event thread, and the listener stays on.
        ex.printStackTrace();
    }
  }

  public void keyReleased(KeyEvent e)
  {
    try
    {
      if (m_virtualKeyboard != null)
      {
        int usbKey = m_keyTranslator.translateJavaKeyToUSB(e.getKeyCode(), e.getKeyChar(), e.getKeyLocation());
        m_virtualKeyboard.sendRawKeyReleased(usbKey);
      }
    }
    catch (Exception ex)
    {
        ex.printStackTrace();
    }
  }

  /**
   * Typed events are ignored; raw presses and releases carry all key input.
   */
  public void keyTyped(KeyEvent e)
  {
  }
}
