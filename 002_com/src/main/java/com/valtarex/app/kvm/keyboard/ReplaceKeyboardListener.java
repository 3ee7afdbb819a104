/*
 * Swaps the session's keyboard between the native and the Swing implementation whenever the
 * KEYBOARD_COMPONENT property changes. It also forwards SINGLE_CURSOR_ENABLE changes to the
 * controller's menu item. Each swap toggles away from the current kind. The old keyboard's
 * passthrough flag carries over to the new one. PASSTHROUGH_AVAILABLE ends up true only if the
 * native keyboard was installed. The Swing keyboard's focusGained fires KEYBOARD_COMPONENT on Mac,
 * so a focus change can start a swap.
 */
package com.valtarex.app.kvm.keyboard;

import com.valtarex.app.kvm.DefaultViewerMainController;
import com.valtarex.app.ui.UISession;
import com.valtarex.kvm.nativekeyboard.NativeKVM;
import com.valtarex.util.PropertyManager;
import com.valtarex.util.log.Trace;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * this class listens for PropertyChangeEvents and if it sees the KEYBOARD_COMPONENT property
 * change it switches between the native and the swing keyboard. KEYBOARD_COMPONENT will
 * contain the component that the focus was set to.
 */
public class ReplaceKeyboardListener implements PropertyChangeListener
{
  private static final String TRACE_CONTEXT = "ReplaceKeyboardListener";
  private UISession uiSession = null;

  private DefaultViewerMainController mcontroller = null;

  public ReplaceKeyboardListener(DefaultViewerMainController mainController)
  {
    mcontroller = mainController;
    // The session is looked up once here, so every later swap reads and replaces the keyboard of
    // this one session.
    uiSession = mcontroller.getUISession();
  }

  /**
   * whenever propertyChange is fired (from the PropertyManager) this method switches the keyboard
   * types if necessary
   * 
   * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
   */
  public void propertyChange(PropertyChangeEvent e)
  {
    KeyboardSupport kbdSupport;
    String propertyName = e.getPropertyName();
    if (propertyName != null && propertyName.equalsIgnoreCase("KEYBOARD_COMPONENT"))
    {
      // The component is handed to the new keyboard and to the NativeKVM calls, so the swap is
      // applied to whichever component the property last named.
      Component component = (Component) PropertyManager.getProperty("KEYBOARD_COMPONENT");
      Trace.logInfo(TRACE_CONTEXT, "ReplaceKeyboardListener: replace keyboard");
      boolean enabled;
      {
        kbdSupport = uiSession.getKeyboardSupport();
        // Read from the outgoing keyboard before it is replaced, so the new keyboard starts with
        // the same passthrough setting.
        enabled = kbdSupport.isPassthroughEnabled();
        KeyboardSupport kbd = null;
        Boolean bool = false;
        // Snapshot of the old value; it is compared at the end so the property is written only
        // when availability really changes.
        boolean pt = PropertyManager.getBooleanProperty("PASSTHROUGH_AVAILABLE");

        // A native keyboard is always replaced by Swing; otherwise a native keyboard is attempted.
        if (kbdSupport.isNativeKeyboard())
        {
            kbdSupport.unregister();
            Trace.logInfo(TRACE_CONTEXT, "replace keyboard: switching to swing keyboard");
            kbdSupport = new SwingKeyboardSupport(mcontroller);
            kbdSupport.setLoadFail(false);
              // The session must hold the new keyboard before key events arrive, because the Swing
              // key handlers drop keys while the session has none.
              uiSession.setKeyboardSupport(kbdSupport);
              kbdSupport.setPassthroughEnabled(component, enabled);
            bool = false;
            if (!PropertyManager.getBooleanProperty("MAC_MESSAGE_DISPLAYED"))
            {
              PropertyManager.setPropertyAndFire("MAC_MESSAGE_DISPLAYED", false);
            }
        }else{
          try
          {
            kbd = new NativeKeyboard(mcontroller);
            kbd.setLoadFail(false);
            // The old keyboard is unregistered only after the native one proves accessible, so a
            // failed attempt leaves the current keyboard working.
            if (kbd.isKeyboardAccessible())
            {
              kbdSupport.unregister();
              Trace.logInfo(TRACE_CONTEXT,
                  "AVSP Session: replace keyboard: switching to native keyboard");
              uiSession.setKeyboardSupport(kbd);
              NativeKVM.setProcessWinMessages(component, true);
              Trace.logInfo(TRACE_CONTEXT,
                  "AVSP Session: replace keyboard: " + "setting passthrough to: " + enabled);
              NativeKVM.setPassthroughEnabled(component, enabled);
              bool = true;
            }
            else
            {
              // Native keyboard not accessible: the current keyboard stays installed and
              // passthrough is reported unavailable.
              bool = false;
              if (!PropertyManager.getBooleanProperty("MAC_MESSAGE_DISPLAYED"))
              {
                PropertyManager.setProperty("MAC_MESSAGE_DISPLAYED", false);
              }
            } 
          }
          catch (UnsatisfiedLinkError err)
          {
            // kbd is null if the constructor itself threw; otherwise the partly set up native
            // keyboard is unregistered and the old one stays in place.
            if (kbd != null)
            {
              kbd.unregister();
            }
          }
          catch (Exception err)
          {
            if (kbd != null)
            {
              kbd.unregister();
            }
          }
        }
            
        // For example, if pt was true and the swap went to Swing, bool is false and
        // PASSTHROUGH_AVAILABLE is rewritten to false; if both are false, nothing is written.
        if (bool.booleanValue() != pt)
        {
          System.out.println("---->> Changing Passthrough Available to " + bool);
          // Enable or disable passthrough according to the booleans value
          PropertyManager.setProperty("PASSTHROUGH_AVAILABLE", bool);
        }      
      }
    }
    else if (propertyName != null && propertyName.equalsIgnoreCase("SINGLE_CURSOR_ENABLE"))
    {
      boolean b = PropertyManager.getBooleanProperty("SINGLE_CURSOR_ENABLE");
      mcontroller.enableSingleCursorMenuItem(b);
    }
  }
}
