package com.valtarex.kvm.nativekeyboard;

import com.valtarex.kvm.base.KeyboardSupport;
import com.valtarex.kvm.base.KvmSession;
import com.valtarex.kvm.base.VideoPanel;
import com.valtarex.kvm.base.util.LogAgentInterface;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.IOException;
import java.util.HashMap;

/**
 * Native implementation of a keyboard
 * 
 */
public class NativeKeyboard implements KeyboardSupport
{
	protected boolean m_enabled = true;

	// Keep map of Java Component (as key) and true/false (Boolean as value)
	// for passthrough state of that component.
	// This is used because keyboard focus is stolen when a pop-up window occurs
	// and keyboard might need to be restored in the same state
	// (passthrough enabled/disabled state) when keyboard focus is restored
	// on a particular window/dialog etc (and the app itself is restored).
	protected HashMap m_passthroughEnbaledMap = new HashMap();

	protected KvmSession m_kvmSession;

	// Some registered for callback from 'C' enabled component
	protected NativeKeyEventListener m_keyListener;
	protected FocusListener m_focusListener;

	// is this a MAC OSX?
	private boolean isMAC_OS = false;

	// has native load failed
	private boolean m_loadFailed = false;

	// is Native Keyboard passthru enabled
	private boolean m_passthroughEnabled = false;

	// the video panel that this native keyboard is attached
	private VideoPanel m_videoPanel = null;

	/** create Native keyboard object */
	public NativeKeyboard()
	{
      String OsName = System.getProperty("os.name").toLowerCase();
      // getProperty is called before the null check, so a missing os.name would throw before that
      // check runs.
      isMAC_OS = (OsName != null && OsName.startsWith("mac os x"));

		// Construct KeyListener - an 'INTERFACE' that will 'register' with
		// our 'C' code. Then, when the 'C' code receives OS call-back,
		// it will 'use' the 'registered' KeyListener and 'dispatch'
		// the OS event.
		m_keyListener = new NativeKeyListenerImpl();
		m_focusListener = new FocusListenerImpl();

		/** now we can load the 'C' class */
		init();
	}

	/** _init_ native libraries - requires: jawt and avctKVMIO */
	public final void init() throws UnsatisfiedLinkError
	{
		System.out.println("NativeKeyboard.init() Native library loading [jawt]");
		System.loadLibrary("jawt");
		System.out.println("NativeKeyboard.init() Native library loading [avctKVMIO]");
		System.loadLibrary("avctKVMIO");
		System.out.println("NativeKeyboard.init() Native library loading complete.");
	}

	/**
	 * Gets the passthrough enabled value the last time the window was in focus.
	 * When a window is 'out' of focus the passthrough is set to false and
	 * when the window comes back into focus the java code will set passthrough
	 * state to what it was last set to on this window. In practice, passthrough
	 * will get disabled when a dialog pops up and should be renenabled when the
	 * dialog goes out of focus.
	 */
	public boolean getIsPassthroughEnabled(Object key)
	{
		Object value = m_passthroughEnbaledMap.get(key);
		return value == null ? false : ((Boolean)value).booleanValue();
	}

	/**
	 * Gets whether passthrough setting is enabled for the keyboard (currently in focus).
	 * @return <b>true</b> if passthrough is enabled (else false)
	 */
	public boolean isPassthroughEnabled()
	{
		return m_passthroughEnabled;
	}

	/**
	 * Sets whether the keyboard is enabled.
	 */
	public void setEnabled(boolean value)
	{
		// Disable this keyboard (though 'passthrough' may still be set).
		m_enabled = value;
	}

	/**
	 * Sets whether the passthrough is enabled. If passthrough is set to 'true' then our
	 * keyboard will try to turn on 'passthrough' to block all keyboard 'native' events
	 */
	public void setPassthroughEnabled(VideoPanel videoPanel, boolean value)
	{
		System.out.println("NativeKeyboard.setPassthroughEnabled() [" + value + "]");

		try
		{
			// save the state for this component
			m_passthroughEnbaledMap.put((videoPanel.getComponent()), value);

			// Only if the panel is visible & displayable enable it
			Component vidCmp = videoPanel.getComponent();
			// The native call needs a displayable, visible peer. If it is skipped, the value is
			// still cached below.
			if (vidCmp.isVisible() && vidCmp.isDisplayable())
			{
				NativeKVM.setPassthroughEnabled(vidCmp, value);
			}
		}
		catch (Exception e)
		{
			// Any native failure is rethrown unchecked, and the cached m_passthroughEnabled is
			// then left unchanged.
			throw new RuntimeException(e.getMessage(), e);
		}

		// set the cache
		m_passthroughEnabled = value;

		return;
	}

	/**
	 * Set the parent KVMSession<br>
	 * @param kvmSession <b>CONSTRAINTS</b> may not be 'null'
	 */
	public void setKVMSession(KvmSession kvmSession)
	{
		m_kvmSession = kvmSession;
	}

	/**
	 * Configures the VideoPanel to accept keyboard events.
	 */
	public void setupVideoPanel(VideoPanel videoPanel, LogAgentInterface debugLog) 
	{
		if (videoPanel != null)
		{
			try
			{
				m_videoPanel = videoPanel;
				// Registration uses the panel's name; the focus listener is added after the native
				// side knows the component.
				NativeKVM.register(videoPanel.getComponent(), m_keyListener, videoPanel.getName(), debugLog);
				videoPanel.getComponent().setFocusable(true);
				videoPanel.getComponent().addFocusListener(m_focusListener);
			}
			catch (Exception e)
			{
				throw new RuntimeException(e.getMessage(), e);
			}
		}
	}

	/** pass in the parent KVMSession<br> @param kvmSession <b>CONSTRAINTS</b> may
	 * not be 'null'<br> @param videoPanel the video panel to attach to<br> */
	public void setup(KvmSession kvmSession, VideoPanel videoPanel)
	{
		// parent KVM Session
		// video panel
		setKVMSession(kvmSession);
		setupVideoPanel(videoPanel, kvmSession.getDebugLog());
	}

	/**
	 * Cleans up keyboard
	 */
	public void unregister()
	{
		if (m_videoPanel != null)
		{
			// Only the focus listener is removed; no native unregister call is made here.
			m_videoPanel.getComponent().removeFocusListener(m_focusListener);
		}
	}

	/**
	 * Gets if the keyboard may be grabbed (always true except on OS X, where native code is asked)
	 * @return if the keyboard is accessable
	 */
	public boolean isKeyboardAccessible()
	{
		if (isMAC_OS == false)
			return true;

		// On OS X the native side decides whether the keyboard can be grabbed.
		return NativeKVM.isKeyboardAccessible();
	}

	/**
	 * Sets whether or not the attempt to load the Keyboard library failed
	 */
	public void setLoadFail(boolean value)
	{
		m_loadFailed = value;
	}

	/**
	 * Gets whether attempts to load the keyboard library failed
	 */
	public boolean didLoadFail()
	{
		return m_loadFailed;
	}

	/**
	 * On Focus Gained, restore the passthrough state saved for the component.<br>
	 * On Focus Lost - turn off the passthrough.
	 */
	class FocusListenerImpl implements FocusListener
	{
		/**
		 * 'LOST focus' called when dialog or some other component gets in focus or
		 * when a 'promary stage' gets hidden<br>
		 * Turns off 'passthrough' if it was enabled for the component, or always on OS X.
		 * @param focusEvent Focus Event <b>CONSTRAINTS</b> may not be 'null'<br>
		 */
		public void focusLost(FocusEvent focusEvent)
		{
			System.out.println("NativeKeyboard.focusLost() ************************");

			// Turn off winProc event reception for this panel
			Component cmp = focusEvent.getComponent();
			// Native message handling is stopped before passthrough is turned off.
			NativeKVM.setProcessWinMessages(cmp, false);

			// is our pass-through enabled?
			boolean isPassThruEnabled = getIsPassthroughEnabled(focusEvent.getComponent());
			// Non-short-circuit OR. On OS X passthrough is always forced off, even if it was never
			// enabled.
			if (isPassThruEnabled | isMAC_OS)
			{
				// yes, so disable it
				try
				{
					NativeKVM.setPassthroughEnabled(cmp, false);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			// tell the parent that we have loss the input focus
			m_kvmSession.setHasInputFocus(false);
		}

		/**
		 * 'GAINED focus' called when dialog or some other component gets out of focus<br>
		 * Turns 'passthrough' back on if it was enabled for the component.
		 * @param focusEvent Focus Event <b>CONSTRAINTS</b> may not be 'null'<br>
		 */
		public void focusGained(FocusEvent focusEvent)
		{
			System.out.println("NativeKeyboard.focusGained() **********************");

			// Only OS X
			if (isMAC_OS)
			{
				// does we have Keyboard access?
				if (isKeyboardAccessible() == false)
				{
					// NO KEYBOARD ACCESS! So remove native from list and add swing stub
					System.out.println("NativeKeyboard.focusGained() keyboard NO ACCESS! replace keyboard with swing");
					// Without keyboard access the session swaps in another keyboard, and this
					// listener skips all native setup.
					m_kvmSession.replaceKeyboard(focusEvent);

					// tell the session that we have the input focus
					m_kvmSession.setHasInputFocus(true);

					return;
				}
			}

			// turn on winProc event reception for this panel
			Component cmp = focusEvent.getComponent();
			NativeKVM.setProcessWinMessages(cmp, true);

			// is our pass-through enabled?
			boolean isPassThruEnabled = getIsPassthroughEnabled(cmp);

			// pass thru is enabled?
			if (isPassThruEnabled)
			{
				try
				{
					// Only the saved true state is applied; a saved false state needs no call,
					// since focusLost already disabled it.
					NativeKVM.setPassthroughEnabled(cmp, isPassThruEnabled);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			// tell the session that we have the input focus
			m_kvmSession.setHasInputFocus(true);
		}
	}

	/**
	 * CALL BACK OBJECT for DLL - defined here so that we can use our inner class to
	 * "make-it-so"
	 */
	class NativeKeyListenerImpl implements NativeKeyEventListener
	{
		/** @see NativeKeyEventListener#keyPressed(int, int) */
		public void keyPressed(int keyCode, int keyValue) throws IOException
		{
			// if enabled
			if (m_enabled)
			{
				// Native scan codes are converted to USB codes before sending. When the keyboard
				// is disabled, key events are dropped, not queued.
				int usbCode = KeyTranslator.ScanCodeToUSB(keyCode);
				m_kvmSession.getVirtualKeyboard().sendRawKeyPressed(usbCode);
			}
			return;
		}

		/** @see NativeKeyEventListener#keyReleased(int, int) */
		public void keyReleased(int keyCode, int keyData) throws IOException
		{
			// if enabled
			if (m_enabled)
			{
				int usbCode = KeyTranslator.ScanCodeToUSB(keyCode);
				m_kvmSession.getVirtualKeyboard().sendRawKeyReleased(usbCode);
			}
			return;
		}
	}
}
