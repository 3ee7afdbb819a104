package com.valtarex.app.kvm.keyboard;

import com.valtarex.app.ViewerMainController;
import com.valtarex.app.ui.UISession;
import com.valtarex.base.kvm.keyboard.KeyTranslator;
import com.valtarex.util.OS;
import com.valtarex.util.PropertyManager;
import com.valtarex.util.log.Trace;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;

/**
 * Key presses and key releases are translated and forwarded to the session's virtual keyboard.
 * Key-typed events are ignored.
 */
public class SwingKeyboardSupport implements KeyboardSupport, JavaKeyboardSupport
{
    private static final String TRACE_CONTEXT = "SwingKeyboardSupport";
    
    /** USB output * */
    public static final int MODE_USB = 0;

    /** KEYSYM output * */
    public static final int MODE_KEYSYM = 1;

    protected boolean m_enabled = true;

    protected boolean m_passthroughEnabled = false;

    protected boolean m_stopped = false;

    protected Component m_component;

    protected KeyTranslator m_keyTranslator;

    protected FocusListener m_focusListener;

    /**
     * This defaults to USB codes and can only be changed through setMode.
     */
    protected int m_outpuMode = MODE_USB;
    
    private boolean m_loadFailed = false;

    /**
     * The virtual keyboard is taken from the session once, at construction. If it is null, key and
     * focus events are silently dropped.
     */
    private VirtualKeyboard avctKeyboard = null;
    
    private UISession uiSession = null;
    
    private ViewerMainController mainController = null;        

    /**
     * Simple KeyListener that translates Java key events to either USB or KEYSYM format
     * and sends them to the virtual keyboard.
     */
    public SwingKeyboardSupport(ViewerMainController mainController)
    {
      this.mainController = mainController;
        uiSession = this.mainController.getUISession();
        avctKeyboard = uiSession.getVirtualKeyboard();
        m_stopped = false;
    }

    /**
     * Sets the MODE as either USB or KEYSYM
     * 
     * @param mode
     *            MODE_USB or MODE_KEYSYM
     */
    public void setMode(int mode)
    {
        // Only MODE_USB (0) and MODE_KEYSYM (1) are accepted. Any other value throws and leaves
        // the current mode unchanged.
        if (mode != MODE_USB && mode != MODE_KEYSYM)
        {
            throw new RuntimeException("Invalid operation mode for keyboard support: " + mode);
        }

        m_outpuMode = mode;
    }

    /**
     * Sets whether this keyboard object is enabled.
     * 
     * @param isEnabled
     *            whether this keyboard object is enabled or not.
     */
    public void setEnabled(boolean isEnabled)
    {
        m_enabled = isEnabled;
    }

    /**
     * Sets whether passthrough is enabled.
     * 
     * @param passthrough
     *            true if passthrough is enabled and false if not.
     */
    public void setPassthroughEnabled(Component awtComponent, boolean passthrough)
    {
        // The component is ignored. Only the flag is stored, and it is reported back by
        // isPassthroughEnabled.
        m_passthroughEnabled = passthrough;
    }

    /**
     * attach this class to a component. Generally, this class will be attached to a JPanel
     * that is added to the video display. Null components are ignored.
     * 
     * @param component
     *            the component to be attached.
     */
    public void setupVideoPanel(Component component)
    {
        if (component == null)
        {
            return;
        }

        m_component = component;
        // Set listeners to component
        m_component.addKeyListener(this);
        m_component.addFocusListener(this);
        m_keyTranslator = new KeyTranslator(m_component);
    }

    /**
     * Deregister all the listeners.
     */
    public void unregister()
    {
        // This requires a prior setupVideoPanel with a non-null component, or m_component is null.
        // Setting m_stopped makes late focus events do nothing.
        m_component.removeKeyListener(this);
        m_component.removeFocusListener(this);
        m_stopped = true;
    }
    
    /*
     * (non-Javadoc) com.valtarex.app.kvm.keyboard.KeyboardSupport#isKeyboardAccessible()
     */
    public boolean isKeyboardAccessible()
    {
        // a Java keyboard is always available
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.valtarex.app.kvm.keyboard.KeyboardSupport#isPassthroughEnabled()
     */
    public boolean isPassthroughEnabled()
    {
        return m_passthroughEnabled;
    }
    
    public void setLoadFail(boolean flag)
    {
        m_loadFailed = flag;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.valtarex.app.kvm.keyboard.KeyboardSupport#isNativeKeyboard()
     */
    public boolean isNativeKeyboard()
    {
        return false;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.valtarex.app.kvm.keyboard.KeyboardSupport#didLoadFail()
     */
    public boolean didLoadFail()
    {
        return m_loadFailed;
    }    
    
    public void keyPressed(KeyEvent evt)
    {
       try
       {
          // If the session has no keyboard installed, as happens during a swap, or this keyboard
          // is disabled, the key is dropped.
          if (uiSession.getKeyboardSupport() == null || !m_enabled) {
              return;
          }
          
          int keyCode = 0;
          // Any mode other than USB falls through to KEYSYM translation.
          if (m_outpuMode == MODE_USB) {
              keyCode = m_keyTranslator.translateJavaKeyToUSB(evt);
          } else {
              keyCode = m_keyTranslator.translateJavaKeyToKeysym(evt);
          }

          if (avctKeyboard != null) {
              avctKeyboard.sendRawKeyPressed(keyCode);
          }
       }
       catch (Exception e)
       {
       }      
       
    }

    public void keyReleased(KeyEvent evt)
    {
       try
       {
          // Unlike keyPressed, releases are sent while disabled, so a key pressed before the
          // keyboard was disabled is not left held.
          if (uiSession.getKeyboardSupport() == null) {
              return;
          }            

          int keyCode = 0;
          if (m_outpuMode == MODE_USB) {
              keyCode = m_keyTranslator.translateJavaKeyToUSB(evt);
          } else {
              keyCode = m_keyTranslator.translateJavaKeyToKeysym(evt);
          }

          if (avctKeyboard != null) {
              avctKeyboard.sendRawKeyReleased(keyCode);                
          }
       }
       catch (Exception e)
       {
       }
    }

    public void keyTyped(KeyEvent evt)
    {
       // This guy doesn't need to do anything
    }

    /**
     * Set the appropriate fields when focus is lost.
     */
    public void focusLost(FocusEvent e)
    {
        if (m_stopped)
        {
            return;
        }

        if (avctKeyboard != null) {
            avctKeyboard.setHasInputFocus(false);
        }

        setEnabled(false);
    }

    /**
     * Set the appropriate fields when focus is gained again.
     */
    public void focusGained(FocusEvent e)
    {

        if (m_stopped)
        {
            return;
        }
        
        Trace.logInfo(TRACE_CONTEXT, "-------->> Swing Keyboard: focus gained... calling replace keyboard!");
        
        // On Mac, each focus gain fires KEYBOARD_COMPONENT. ReplaceKeyboardListener reacts to that
        // property and tries to swap in the native keyboard.
        if (OS.isMacIntosh()) {
          PropertyManager.setPropertyAndFire("KEYBOARD_COMPONENT", e.getComponent());
        }

        if (avctKeyboard != null) {
            avctKeyboard.setHasInputFocus(true);
        }            

        setEnabled(true);
    }
    
}
