/*
 * Captures keystrokes on a video panel through native code and forwards them as USB key codes to
 * the session's VirtualKeyboard. The constructor takes the session and its virtual keyboard,
 * builds the key and focus listeners and loads the native libraries, on Linux also setting the
 * translator's driver. setupVideoPanel registers the panel with NativeKVM and adds the focus
 * listener; after that, focus changes switch native message processing, passthrough and the
 * enabled flag on or off together. Key events are forwarded only while enabled, after
 * KeyTranslator maps the scan code.
 */
package com.valtarex.app.kvm.keyboard;

import com.valtarex.app.ViewerMainController;
import com.valtarex.app.ui.UISession;
import com.valtarex.kvm.nativekeyboard.KeyTranslator;
import com.valtarex.kvm.nativekeyboard.NativeKVM;
import com.valtarex.kvm.nativekeyboard.NativeKeyEventListener;
import com.valtarex.util.OS;
import com.valtarex.util.PropertyManager;
import com.valtarex.util.log.Trace;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.IOException;
import java.util.HashMap;

public class NativeKeyboard implements KeyboardSupport
{
	private static final String TRACE_CONTEXT = "NativeKeyboard";
	protected boolean m_enabled = true;
	/**
	 * Passthrough choice per component, read by the focus listener to apply or drop passthrough
	 * natively; a component never set counts as false.
	 */
	protected HashMap m_passthroughEnbaledMap = new HashMap();

	protected NativeKeyEventListener m_keyListener;

	protected FocusListener m_focusListener;

	private boolean m_loadFailed = false;

	/**
	 * Last value given to setPassthroughEnabled, whichever component it was for.
	 */
	private boolean m_passthroughEnabled = false;

	private Component m_videoPanelComponent = null;

	private VirtualKeyboard avctKeyboard = null;

	private UISession uiSession = null;

	private ViewerMainController mainController = null;

	public NativeKeyboard(ViewerMainController mainController)
	{
		this.mainController = mainController;
		this.uiSession = this.mainController.getUISession();
		avctKeyboard = uiSession.getVirtualKeyboard();
		m_keyListener = new NativeKeyListenerImpl();
		m_focusListener = new FocusListenerImpl();
		// A library that cannot be loaded raises UnsatisfiedLinkError, which escapes the
		// constructor.
		init();
	}// constructor

	public void init() throws UnsatisfiedLinkError
	{
		// Used only in log messages.
		String bits = System.getProperty("sun.arch.data.model");

		Trace.logInfo(TRACE_CONTEXT, "init() AWT Native library loading [jawt]");
		// jawt is the JDK's AWT native interface library; it is loaded ahead of avctKVMIO.
		System.loadLibrary("jawt");

		Trace.logInfo(TRACE_CONTEXT, "init()::" + bits + "bit  Keyboard Native library loading [avctKVMIO]");
		System.loadLibrary("avctKVMIO");

		Trace.logInfo(TRACE_CONTEXT, "init()::" + bits + "bit Keyboard Native library loading complete.");

		// Only Linux configures the translator with a detected driver.
		if (OS.isLinux())
		{
			KeyTranslator.setIsLinux(true);
			KeyTranslator.setLinuxDriver(NativeKVM.determineDriver());
		}
	}

	public boolean getIsPassthroughEnabled(Object key)
	{
		Object value = m_passthroughEnbaledMap.get(key);
		return value == null ? false : ((Boolean) value).booleanValue();
	}

	public boolean isPassthroughEnabled()
	{
		return m_passthroughEnabled;
	}

	public void setEnabled(boolean enabled)
	{
		m_enabled = enabled;
	}

	public boolean isNativeKeyboard()
	{
		return true;
	}

	public void setPassthroughEnabled(Component keyboardComponent, boolean passthroughEnabled)
	{
		try
		{
			// The choice is stored even for a hidden component, so focusGained can apply it later;
			// any exception, such as a null component failing on isVisible, is rethrown as a
			// RuntimeException.
			m_passthroughEnbaledMap.put(keyboardComponent, Boolean.valueOf(passthroughEnabled));

			Component comp = keyboardComponent;

			if (comp.isVisible() && comp.isDisplayable())
			{
				// The native call is made only for a component that is visible and displayable.
				NativeKVM.setPassthroughEnabled(comp, passthroughEnabled);
			}

			m_passthroughEnabled = passthroughEnabled;
		}
		catch (Exception e)
		{
			throw (new RuntimeException(e.getMessage(), e));
		}
	}

	public void setupVideoPanel(Component videoPanel)
	{
		if (videoPanel != null)
		{
			try
			{
				m_videoPanelComponent = videoPanel;

				// The panel's name is passed along at registration; making it focusable lets the
				// focus listener below fire.
				NativeKVM.register(videoPanel, m_keyListener, videoPanel.getName());
				videoPanel.setFocusable(true);
				videoPanel.addFocusListener(m_focusListener);
			}
			catch (Exception e)
			{
				throw (new RuntimeException(e.getMessage(), e));
			}
		}
	}

	public void unregister()
	{
		// Removes only the focus listener added in setupVideoPanel.
		if (m_videoPanelComponent != null)
		{
			m_videoPanelComponent.removeFocusListener(m_focusListener);
		}
	}

	public boolean isKeyboardAccessible()
	{
		// Every platform but Mac reports true; on Mac the answer comes from NativeKVM.
		if (!OS.isMacIntosh())
		{
			return true;
		}

		return NativeKVM.isKeyboardAccessible();
	}

	public KeyboardSupport getNativeKeyboardInstance()
	{
		return this;
	}

	public void setLoadFail(boolean b)
	{
		this.m_loadFailed = b;
	}

	public boolean didLoadFail()
	{
		return m_loadFailed;
	}

	class NativeKeyListenerImpl implements NativeKeyEventListener
	{
		// overriding
		// methods of NativeKeyEventListener
		public void keyPressed(int s, int ex) throws IOException
		{
			// Events are dropped while disabled; focusLost disables and focusGained enables.
			if (m_enabled)
			{
				// The scan code s is mapped to a USB code; ex is not used.
				int uk = KeyTranslator.ScanCodeToUSB(s);

				if (avctKeyboard != null) avctKeyboard.sendRawKeyPressed(uk);
			}
		}// keyPressed

		public void keyReleased(int s, int ex) throws IOException
		{
			if (m_enabled)
			{

				int uk = KeyTranslator.ScanCodeToUSB(s);
				if (avctKeyboard != null) avctKeyboard.sendRawKeyReleased(uk, true);
			}
		}// keyReleased

	}

	class FocusListenerImpl implements FocusListener
	{
		public void focusLost(FocusEvent e)
		{
			// Native processing and passthrough are turned off before disabling, then the virtual
			// keyboard is told, which notifies its listeners.
			Component comp = e.getComponent();
			NativeKVM.setProcessWinMessages(comp, false);

			if (getIsPassthroughEnabled(e.getComponent()))
			{
				try
				{
					NativeKVM.setPassthroughEnabled(comp, false);
				}
				catch (Exception e1)
				{
					e1.printStackTrace();
				}
			}
			setEnabled(false);

			if (avctKeyboard != null)
			{
				avctKeyboard.setHasInputFocus(false);
			}

			return;
		}// focusLost

		public void focusGained(FocusEvent e)
		{

			// Read-only sessions ignore focus gain, so the keyboard stays disabled.
			if (uiSession.isReadOnly()) return;

			if (OS.isMacIntosh())
			{
				if (!isKeyboardAccessible())
				{
					// Without keyboard access on Mac, the component is published through
					// KEYBOARD_COMPONENT and focus is reported, but native processing and the
					// enabled flag stay off.
					PropertyManager.setPropertyAndFire("KEYBOARD_COMPONENT", e.getComponent());

					if (avctKeyboard != null)
					{
						avctKeyboard.setHasInputFocus(true);
					}
					return;
				}
				else if (! uiSession.getKeyboardSupport().isNativeKeyboard())
				{
					// Makes this instance the session's keyboard support when a non-native one is
					// active.
					uiSession.setKeyboardSupport(getNativeKeyboardInstance());
				}
			}

			Component comp = e.getComponent();
			// Mirrors focusLost: native processing, then passthrough if chosen for this component,
			// then enabling and the focus report.
			NativeKVM.setProcessWinMessages(comp, true);

			if (getIsPassthroughEnabled(e.getComponent()))
			{
				try
				{
					NativeKVM.setPassthroughEnabled(comp, true);
				}
				catch (Exception e1)
				{
					e1.printStackTrace();
				}
			}
			setEnabled(true);

			if (avctKeyboard != null)
			{
				avctKeyboard.setHasInputFocus(true);
			}
		}// focusGained

	}

}
