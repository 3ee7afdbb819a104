/*
 * Forwards keystrokes to a remote target through an RPAPIClientViewer, letting registered
 * listeners veto each press or release, and keeps the target's lock keys (codes 57, 83 and 71)
 * matched to the local keyboard LEDs. The target state of each lock comes from the PropertyManager
 * entries LED_CAPS_LOCK, LED_NUM_LOCK and LED_SCROLL_LOCK, and the local state from
 * NativeKVM.getLEDKeyState. A lock-key press is never forwarded; on its release the key is toggled
 * on the target (press, 50 ms pause, release) only if the two states differ. Before each other
 * forwarded press, checkLEDsSynced toggles any lock whose states differ. Turning sending off
 * switches off the target's lit locks and saves them under the OLD_* properties; turning it back
 * on toggles the saved ones again.
 */
package com.valtarex.app.kvm.keyboard;

import com.valtarex.api.viewer.RPAPIClientViewer;
import com.valtarex.kvm.nativekeyboard.NativeKVM;
import com.valtarex.util.PropertyManager;
import com.valtarex.util.log.Trace;

import java.io.IOException;
import java.util.ArrayList;

public class AvctVirtualKeyboard implements VirtualKeyboard
{
	private final static String TRACE_CONTEXT = "AvctVirtualKeyboard";

	private RPAPIClientViewer avctViewer = null;

	/**
	 * Gate for every forwarded press and release; the LED reset and restore calls bypass it by
	 * calling the viewer directly.
	 */
	private boolean canSendKBData = true;

	private boolean capsPressSendPending = false;

	private boolean numlkPressSendPending = false;

    private boolean scrolllkPressSendPending = false;
    
    /**
     * Last local LED state read by isLEDKeySynced.
     */
    private boolean clientLockSet =false;
    
    private boolean keyboardLEDChange = true;

	/**
	 * Consulted in registration order; the first listener whose filter returns true stops the key.
	 */
	protected ArrayList m_listenerList = new ArrayList();

	protected boolean bKeyboardHasFocus = false;

	private boolean oldCapsLockSet = false;

	private boolean oldNumLockSet = false;

	private boolean oldScrolLockSet = false;

	/**
	 * Property keys recording which target locks resetLEDKeysOnTarget switched off, so
	 * restoreLEDKeysOnTarget can switch them back.
	 */
	public static final String OLD_LED_CAPS_LOCK = "OLD_LED_CAPS_LOCK";

	public static final String OLD_LED_NUM_LOCK = "OLD_LED_NUM_LOCK";

	public static final String OLD_LED_SCROLL_LOCK = "OLD_LED_SCROLL_LOCK";

	// Constructor
	public AvctVirtualKeyboard(RPAPIClientViewer avctViewer)
	{
		this.avctViewer = avctViewer;
	}

	public void setSendKBData(boolean canSendKBData)
	{
		// The reset or restore runs before the flag changes; its toggles go straight to the
		// viewer, so they are sent either way.
		if (!canSendKBData)
		{
			resetLEDKeysOnTarget();
		}
		else
		{
			restoreLEDKeysOnTarget();
		}

		this.canSendKBData = canSendKBData;
	}

	/**
	 * For each lock key whose target property is true, records true under its OLD_* key and
	 * toggles it off with press, 50 ms pause, release; a false property records false and sends
	 * nothing.
	 */
	private void resetLEDKeysOnTarget()
	{
		int nVksToSend = 0;
		int[] vksToSend = null;
		boolean bCapsLockSet = false;
		int numLockVK = 0;
		int capsLockVK = 0;
		int scrolLockVK = 0;

		capsLockVK = 57;
		bCapsLockSet = PropertyManager.getBooleanProperty("LED_CAPS_LOCK");
		PropertyManager.setSilentProperty(OLD_LED_CAPS_LOCK, bCapsLockSet);
		if (bCapsLockSet)
		{
			this.avctViewer.sendKeyboardPress(capsLockVK, true);
			try
			{
				Thread.sleep(50);
			}
			catch (Exception e)
			{
			}
			this.avctViewer.sendKeyboardPress(capsLockVK, false);
		}
		numLockVK = 83;
		oldNumLockSet = PropertyManager.getBooleanProperty("LED_NUM_LOCK");
		PropertyManager.setSilentProperty(OLD_LED_NUM_LOCK, oldNumLockSet);
		if (oldNumLockSet)
		{
			this.avctViewer.sendKeyboardPress(numLockVK, true);
			try
			{
				Thread.sleep(50);
			}
			catch (Exception e)
			{
			}
			this.avctViewer.sendKeyboardPress(numLockVK, false);
		}
		scrolLockVK = 71;
		oldScrolLockSet = PropertyManager.getBooleanProperty("LED_SCROLL_LOCK");
		PropertyManager.setSilentProperty(OLD_LED_SCROLL_LOCK, oldScrolLockSet);
		if (oldScrolLockSet)
		{
			this.avctViewer.sendKeyboardPress(scrolLockVK, true);
			try
			{
				Thread.sleep(50);
			}
			catch (Exception e)
			{
			}
			this.avctViewer.sendKeyboardPress(scrolLockVK, false);
		}

	}

	/**
	 * Toggles each lock whose OLD_* flag is true and clears that flag, so a second call sends
	 * nothing. Example: Caps on at reset stores true and is toggled off; restore reads true,
	 * toggles it on and stores false.
	 */
	private void restoreLEDKeysOnTarget()
	{
		int numLockVK = 0;
		int capsLockVK = 0;
		int scrolLockVK = 0;

		oldCapsLockSet = PropertyManager.getBooleanProperty(OLD_LED_CAPS_LOCK);
		if (oldCapsLockSet)
		{
			capsLockVK = 57;
			this.avctViewer.sendKeyboardPress(capsLockVK, true);
			try
			{
				Thread.sleep(50);
			}
			catch (Exception e)
			{
			}
			this.avctViewer.sendKeyboardPress(capsLockVK, false);

			PropertyManager.setSilentProperty(OLD_LED_CAPS_LOCK, false);
		}
		oldNumLockSet = PropertyManager.getBooleanProperty(OLD_LED_NUM_LOCK);
		if (oldNumLockSet)
		{
			numLockVK = 83;
			this.avctViewer.sendKeyboardPress(numLockVK, true);
			try
			{
				Thread.sleep(50);
			}
			catch (Exception e)
			{
			}
			this.avctViewer.sendKeyboardPress(numLockVK, false);

			PropertyManager.setSilentProperty(OLD_LED_NUM_LOCK, false);
		}

		oldScrolLockSet = PropertyManager.getBooleanProperty(OLD_LED_SCROLL_LOCK);
		if (oldScrolLockSet)
		{
			scrolLockVK = 71;
			this.avctViewer.sendKeyboardPress(scrolLockVK, true);
			try
			{
				Thread.sleep(50);
			}
			catch (Exception e)
			{
			}
			this.avctViewer.sendKeyboardPress(scrolLockVK, false);

			PropertyManager.setSilentProperty(OLD_LED_SCROLL_LOCK, false);
		}

	}

	/**
	 * Goes through the filtering overloads with 150 ms between, so listeners see both halves.
	 */
	public void sendRawKeyPressedThenReleased(int vkToSend) throws Exception
	{
		sendRawKeyPressed(vkToSend);
		Thread.sleep(150);

		sendRawKeyReleased(vkToSend);
	}

	public void sendRawKeyPressed(int vkToSend) throws IOException
	{
		// The one-argument overloads always run the listener filters.
		sendRawKeyPressed(vkToSend, true);
	}

	public void sendRawKeyReleased(int vkToSend) throws IOException
	{
		sendRawKeyReleased(vkToSend, true);
	}

	/**
	 * With bSendToKVM false the listeners are skipped but the key is still sent; bKeyPress ends
	 * false only when a listener filters it.
	 */
	public void sendRawKeyPressed(int vkToSend, boolean bSendToKVM) throws IOException
	{

		boolean bKeyPress = true;
		if (bSendToKVM)
		{

			// allow the listeners to filter the key
			boolean bListenerFilteredState = false;
			for (int i = 0; i < m_listenerList.size(); i++)
			{
				VirtualKeyboardListener l = (VirtualKeyboardListener) m_listenerList.get(i);
				bListenerFilteredState = l.keyPressFilter(vkToSend);
				bKeyPress = !bListenerFilteredState;

				if (bListenerFilteredState) break;
			}
		}
		// Lock keys are not sent on press; their toggle is decided on release.
		if (bKeyPress && avctViewer != null && canSendKBData && !isLEDKey(vkToSend,true))
		{
			// Syncing first makes the target's locks match the local LEDs before the key arrives;
			// for example, a letter typed with Caps on locally but off on the target gets Caps
			// toggled on the target first.
			checkLEDsSynced();
			avctViewer.sendKeyboardPress(vkToSend, true);
		}
	}

	/**
	 * Sends a press without listener filtering, and only when bKeyPress is false and bSendToKVM is
	 * true; otherwise nothing is sent.
	 */
	public void sendRawKeyPressed(int vkToSend, boolean bKeyPress, boolean bSendToKVM) throws IOException
	{
		if (avctViewer != null && bSendToKVM && !bKeyPress)
		{
			avctViewer.sendKeyboardPress(vkToSend, true);
		}
	}

	public void sendRawKeyReleased(int vkToSend, boolean bKeyPress, boolean bSendToKVM) throws IOException
	{
		if (avctViewer != null && bSendToKVM && !bKeyPress)
		{
			avctViewer.sendKeyboardPress(vkToSend, false);
		}
	}

	public void sendRawKeyReleased(int vkToSend, boolean bSendToKVM) throws IOException
	{
		boolean bKeyPress = true;

		if (bSendToKVM)
		{
			boolean bListenerFilteredState = false;
			for (int i = 0; i < m_listenerList.size(); i++)
			{
				VirtualKeyboardListener l = (VirtualKeyboardListener) m_listenerList.get(i);
				bListenerFilteredState = l.keyReleaseFilter(vkToSend);
				bKeyPress = !bListenerFilteredState;
				if (bListenerFilteredState) break;
			}
		}

		// if the filter returned true, then don't send the keystroke to the
		// device
		if (bKeyPress && avctViewer != null && canSendKBData)
		{
			// A lock-key release sends a full toggle only when target and local states differ.
			// Example: local Caps just turned on (state 1) while LED_CAPS_LOCK is false, so press
			// and release of 57 are sent; when they agree, nothing is sent.
			if (isLEDKey(vkToSend, false))
			{
				if (!isLEDKeySynced(vkToSend))
				{
					String keyState = null;

					switch (vkToSend)
					{
						case 57:
							keyState = "LED_CAPS_LOCK";
							this.avctViewer.sendKeyboardPress(vkToSend, true);
							try
							{
								Thread.sleep(50);
							}
							catch (Exception e)
							{
							}
							this.avctViewer.sendKeyboardPress(vkToSend, false);
							capsPressSendPending = false;
							break;
						case 83:
							keyState = "LED_NUM_LOCK";
							this.avctViewer.sendKeyboardPress(vkToSend, true);
							try
							{
								Thread.sleep(50);
							}
							catch (Exception e)
							{
							}
							this.avctViewer.sendKeyboardPress(vkToSend, false);
							numlkPressSendPending = false;
							break;
						case 71:
							keyState = "LED_SCROLL_LOCK";
							this.avctViewer.sendKeyboardPress(vkToSend, true);
							try
							{
								Thread.sleep(50);
							}
							catch (Exception e)
							{
							}
							this.avctViewer.sendKeyboardPress(vkToSend, false);
							scrolllkPressSendPending = false;
							break;
						default:
							break;
					}				
				}
			}
			else
			{
				// Any other key's release is forwarded as is.
				avctViewer.sendKeyboardPress(vkToSend, false);
			}
		}

	}

	/**
	 * The result depends only on key; 57, 83 and 71 count as lock keys.
	 */
	private boolean isLEDKey(int key, boolean isKeyPressed)
	{
		boolean retValue = false;
		if (key == 57 || key == 83 || key == 71)
		{
			retValue = true;
		}
		return retValue;
	}

	/**
	 * True only when the target property equals the local LED state; any state other than 1, -1
	 * included, counts as off, and an unknown key returns false.
	 */
	private boolean isLEDKeySynced(int key)
	{
		boolean keySync =false;
		String keyState = null;
		
		if (key == 57)
		{
			keyState = "LED_CAPS_LOCK";
		}
		else if(key == 83)
		{
			keyState = "LED_NUM_LOCK";
		}
		else if(key == 71)
		{
			keyState = "LED_SCROLL_LOCK";
		}
		
		if (keyState != null)
		{
			boolean serverLockSet = false;
			serverLockSet = PropertyManager.getBooleanProperty(keyState);

			if(NativeKVM.getLEDKeyState(key)== 1)
			{
				clientLockSet = true;
			}
			else
			{
				clientLockSet = false;
			}
			
			Trace.logInfo (TRACE_CONTEXT,"LED Key::"+key+" status::Client::"+clientLockSet+" Server::" + serverLockSet);
			if(serverLockSet == clientLockSet)
			{
				keySync = true;
			}
		}
		return keySync;
	}
	
	/**
	 * For each lock key in turn, when the local LED is readable and differs from the target
	 * property, stores the local state in the property and toggles the key on the target. Example:
	 * Num Lock reads 1 locally while LED_NUM_LOCK is false, so the property becomes true and 83 is
	 * pressed and released.
	 */
	private void checkLEDsSynced()
	{
		int nVksToSend = 0;
		int[] vksToSend = null;
		String keyState = null;
		int key;

		try
		{
			//Check Caps Lock
			key = 57;
			keyState = "LED_CAPS_LOCK";
			boolean isSetinServer = PropertyManager.getBooleanProperty(keyState);
			boolean isSetinClient = false;
			boolean isLEDKeysInSync = false;
			int ledStatus = NativeKVM.getLEDKeyState(key);
			if (ledStatus == 1)
			{
				isSetinClient = true;
			}

			if (isSetinServer == isSetinClient) isLEDKeysInSync = true;

			// A state of -1 means the client LED could not be read, so nothing is sent.
			if (ledStatus != -1 && avctViewer != null && !isLEDKeysInSync)
			{
				// The property is updated before sending so it records the state the toggle is
				// meant to produce.
				PropertyManager.setSilentProperty(keyState, isSetinClient);
				this.avctViewer.sendKeyboardPress(key, true);
				try
				{
					Thread.sleep(50);
				}
				catch (Exception e)
				{
				}
				this.avctViewer.sendKeyboardPress(key, false);
			}

			//Check Num Lock
			key = 83;
			keyState = "LED_NUM_LOCK";
			isSetinServer = PropertyManager.getBooleanProperty(keyState);
			isSetinClient = false;
			isLEDKeysInSync = false;
			ledStatus = NativeKVM.getLEDKeyState(key);
			if (ledStatus == 1)
			{
				isSetinClient = true;
			}

			if (isSetinServer == isSetinClient) isLEDKeysInSync = true;

			if (ledStatus != -1 && avctViewer != null && !isLEDKeysInSync)
			{
				PropertyManager.setSilentProperty(keyState, isSetinClient);
				this.avctViewer.sendKeyboardPress(key, true);
				try
				{
					Thread.sleep(50);
				}
				catch (Exception e)
				{
				}
				this.avctViewer.sendKeyboardPress(key, false);
			}

			//Scroll Lock
			key = 71;
			keyState = "LED_SCROLL_LOCK";
			isSetinServer = PropertyManager.getBooleanProperty(keyState);
			isSetinClient = false;
			isLEDKeysInSync = false;
			ledStatus = NativeKVM.getLEDKeyState(key);
			if (ledStatus == 1)
			{
				isSetinClient = true;
			}

			if (isSetinServer == isSetinClient) isLEDKeysInSync = true;

			if (ledStatus != -1 && avctViewer != null && !isLEDKeysInSync)
			{
				PropertyManager.setSilentProperty(keyState, isSetinClient);
				this.avctViewer.sendKeyboardPress(key, true);
				try
				{
					Thread.sleep(50);
				}
				catch (Exception e)
				{
				}
				this.avctViewer.sendKeyboardPress(key, false);
			}
			
			}
		catch (Exception e)
		{
			// One try covers all three checks, so an exception on one key skips the keys after it.
			Trace.logError(TRACE_CONTEXT,"checkLEDsSynced::"+e.toString());
		}
	}

	public void addListener(VirtualKeyboardListener l)
	{
		// Duplicates are allowed, and remove drops only the first matching entry.
		m_listenerList.add(l);
	}

	public void removeListener(VirtualKeyboardListener l)
	{
		m_listenerList.remove(l);
	}

	/**
	 * Says whether the video panel component that this listener is associated with, has/had the
	 * focus in the UI *
	 */
	public void setHasInputFocus(boolean hasFocus)
	{
		bKeyboardHasFocus = hasFocus;

		// Only focus gain is reported to the viewer; focus loss goes only to the listeners.
		if (hasFocus)
		{
			// just tell AVCT that we got the focus
			if (avctViewer != null)
			{
				avctViewer.sendKeyboardFocus(hasFocus);
			}
		}
		else
		{
			// notify any listeners that the focus has
			// been removed so they know to release any
			// keys pressed etc.
			for (int i = 0; i < m_listenerList.size(); i++)
			{
				((VirtualKeyboardListener) m_listenerList.get(i)).setFocusLost();
			}
		}
	}

	public boolean isKeyboardHasFocus()
	{
		return bKeyboardHasFocus;
	}

}
