/*
 * Bridges AWT key and focus events on a video panel's component to a KVM session's virtual
 * keyboard. A KeyTranslator turns key events into USB or keysym values, depending on the output
 * mode, and these are sent as raw press and release events. A listener on the session switches
 * m_enabled on lifecycle events, and focus changes are reported back to the session. setKVMSession
 * must run before setupVideoPanel, and setup calls them in that order; both must run before key
 * events arrive, because the handlers use the session and the translator.
 */
package com.valtarex.kvm.base;

import com.valtarex.kvm.base.event.KvmSessionListener;
import com.valtarex.kvm.base.keyboard.KeyTranslator;
import com.valtarex.kvm.base.util.LogAgentInterface;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.io.IOException;

public class SwingKeyboardSupport implements KeyboardSupport {

    /**
     * Output modes accepted by setMode; MODE_USB is the default.
     */
    public static final int MODE_USB = 0;
    public static final int MODE_KEYSYM = 1;

    protected boolean m_enabled = true;
    protected boolean m_passthroughEnabled = false;
    /**
     * Set by unregister; makes the focus handlers ignore later events.
     */
    protected boolean m_stopped = false;
    protected KvmSession m_kvmSession;
    protected KeyListenerImpl m_keyListener;
    protected Component m_component;
    protected KeyTranslator m_keyTranslator;
    protected KvmSessionListenerImpl m_kvmSessionListener;
    protected FocusListener m_focusListener;
    protected int m_outpuMode = MODE_USB;
    private boolean m_loadFailed = false;

    public SwingKeyboardSupport() {
        m_keyListener = new KeyListenerImpl();
        m_focusListener = new FocusListenerImpl();
        m_kvmSessionListener = new KvmSessionListenerImpl();
        m_stopped = false;
    }

    public void setMode(int mode) {
        // Any value other than the two mode constants is rejected with a RuntimeException, and the
        // current mode stays unchanged.
        if (mode != MODE_USB && mode != MODE_KEYSYM) {
            throw(new RuntimeException("Invalid operation mode for keyboard support: " + mode));
        }
        m_outpuMode = mode;
    }

    /**
     * Enable or disable the keyboard functionality.
     * @param enabled true to enable, false to disable
     */
    public void setEnabled(boolean enabled) {
        m_enabled = enabled;
    }

    /**
     * Enable or disable the passthrough functionality.
     * 
     * @param enabled true to enable passthrough, false otherwise
     */
    public void setPassthroughEnabled(VideoPanel panel, boolean enabled) {
        // Only records the flag; the panel argument is not used.
        m_passthroughEnabled = enabled;
    }

    /**
     * Set the KVMSession for this KeyboardSupport object.
     * @param kvmSession the new kvm session
     */
    public void setKVMSession(KvmSession kvmSession) {
        // Detach from the previous session so its lifecycle events no longer change m_enabled. The
        // new session must be non-null, because addListener is called on it.
        if (m_kvmSession != null) {
            m_kvmSession.removeListener(m_kvmSessionListener);
        }
        m_kvmSession = kvmSession;
        m_kvmSession.addListener(m_kvmSessionListener);
    }

    /**
     * Set generic bare keyboard support for the given video panel.
     * @param panel the video panel for which to set support
     */
    public void setupVideoPanel(VideoPanel panel, LogAgentInterface debugLog) {
        // With a null panel nothing is registered and no translator is created; debugLog is not
        // used.
        if (panel != null) {
            m_component = panel.getComponent();
            m_component.addKeyListener(m_keyListener);
            m_component.addFocusListener(m_focusListener);
            m_keyTranslator = new KeyTranslator(m_component);
        }
    }

    /**
     * Removes the keyboard listeners from the component and stops the
     * keyboard support.
     */
    public void unregister() {
        // Needs setupVideoPanel to have run with a non-null panel, because m_component is
        // dereferenced here.
        m_component.removeKeyListener(m_keyListener);
        m_component.removeFocusListener(m_focusListener);
        m_stopped = true;
    }

    public void setup(KvmSession kvmSession, VideoPanel panel) {
        setKVMSession(kvmSession);
        setupVideoPanel(panel, kvmSession.getDebugLog());
    }

    public boolean isKeyboardAccessible() {
        return true;
    }

    public boolean isPassthroughEnabled() {
        return m_passthroughEnabled;
    }

    public void setLoadFail(boolean loadFailed) {
        // Only stores the flag for didLoadFail; nothing here acts on it.
        m_loadFailed = loadFailed;
    }

    public boolean didLoadFail() {
        return m_loadFailed;
    }

    /**
     * Registered on the session by setKVMSession. Only the start, video start, pause and stop
     * callbacks act; the rest are empty.
     */
    class KvmSessionListenerImpl implements KvmSessionListener {

        public void connectionClosed(KvmSession kvmSession) {
        }

        public void focusStateChanged(KvmSession kvmSession, boolean hasFocus, boolean hadFocus) {
        }

        public void keyboardSupportSet(KvmSession kvmSession, KeyboardSupport oldSupport, KeyboardSupport newSupport) {
        }

        public void mouseSupportSet(KvmSession kvmSession, SwingMouseSupport oldSupport, SwingMouseSupport newSupport) {
        }

        public void propertyChange(PropertyChangeEvent evt) {
        }

        public void sessionIOComponentSet(KvmSession kvmSession) {
        }

        /**
         * Session lifecycle events drive m_enabled; key presses are forwarded only while it is set.
         */
        public void sessionPaused(KvmSession kvmSession) {
            m_enabled = false;
        }

        public void sessionStarted(KvmSession kvmSession) {
            m_enabled = true;
        }

        public void sessionStopped(KvmSession kvmSession) {
            m_enabled = false;
        }

        public void sessionStopping(KvmSession kvmSession) {
            m_enabled = false;
        }

        public void videoDecoderAdded(KvmSession kvmSession, VideoDecoder decoder) {
        }

        public void videoDecoderRemoved(KvmSession kvmSession, VideoDecoder decoder) {
        }

        public void videoStarted(KvmSession kvmSession) {
            m_enabled = true;
        }
    }

    class FocusListenerImpl implements FocusListener {

        public void focusLost(FocusEvent e) {
            // After unregister, focus changes are no longer reported to the session.
            if (m_stopped) {
                return;
            }
            m_kvmSession.setHasInputFocus(false);
        }

        public void focusGained(FocusEvent e) {
            if (m_stopped) {
                return;
            }

            String osName = System.getProperty("os.name").toLowerCase();

            // Only on Mac OS X does gaining focus call replaceKeyboard, and that call happens
            // before the session is told it has input focus.
            boolean replace = (osName != null && osName.startsWith("mac os x"));

            System.out.println("-------->> Swing Keyboard: focus gained... calling replace keyboard!");

            if (replace) {
                m_kvmSession.replaceKeyboard(e);
            }

            m_kvmSession.setHasInputFocus(true);
        }
    }

    class KeyListenerImpl implements KeyListener {

        public void keyPressed(KeyEvent e) {
            try {
                // Keys are forwarded only while enabled and the session has a virtual keyboard, translated by
                // the current output mode. Requires setupVideoPanel for the translator.
                if (m_enabled && m_kvmSession.getVirtualKeyboard() != null) {
                    int rawKey;
                    if (m_outpuMode == MODE_USB) {
                        rawKey = m_keyTranslator.translateJavaKeyToUSB(e);
                    } else {
                        rawKey = m_keyTranslator.translateJavaKeyToKeysym(e);
                    }
                    m_kvmSession.getVirtualKeyboard().sendRawKeyPressed(rawKey);
                }
            } catch (IOException ex) {
                // An IOException while sending drops the key press without any report.
                return;
            }
        }

        public void keyReleased(KeyEvent e) {
            try {
                // Unlike keyPressed, this sends releases whatever the value of m_enabled.
                if (m_kvmSession.getVirtualKeyboard() != null) {
                    int rawKey;
                    if (m_outpuMode == MODE_USB) {
                        rawKey = m_keyTranslator.translateJavaKeyToUSB(e);
                    } else {
                        rawKey = m_keyTranslator.translateJavaKeyToKeysym(e);
                    }
                    m_kvmSession.getVirtualKeyboard().sendRawKeyReleased(rawKey);
                }
            } catch (IOException ex) {
                return;
            }
        }

        /**
         * Typed characters are not forwarded; only press and release events are.
         */
        public void keyTyped(KeyEvent e) {
        }
    }
}
