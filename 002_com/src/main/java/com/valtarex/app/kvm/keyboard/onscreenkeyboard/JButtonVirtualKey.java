/*
 * Swing button standing for one key of an on-screen keyboard, which records a key code and derives
 * from it whether the key is a modifier (Ctrl, Shift, Alt, Win, AltGr) or a lock key with an LED
 * (Caps, Scroll, Num). Callers set the code with setUSBKey, then drive the look through
 * setKeyPressed or setLEDKeyStatusOn: a pressed modifier or a lit lock key is drawn filled light
 * grey without a border, otherwise white and bordered.
 */
package com.valtarex.app.kvm.keyboard.onscreenkeyboard;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.JButton;

public class JButtonVirtualKey extends JButton
{
	private int usbKey;
	private boolean bModifierKey; 
	private boolean bPressed;
	private boolean bShiftModifier;
	private boolean bCtrlModifier;
	private boolean bAltModifier;
	private boolean bWinModifier;
	private boolean bAltGrModifier;
	private boolean bCapsLock;
	private boolean bScrollLock;
	private boolean bNumLock;
	private boolean bLEDKey;
	private boolean bLEDStatusOn;
	
	/**
	 * Starts as a plain key with code 0 and no flags set; it is not focusable, so clicking it
	 * never takes keyboard focus, and null colours make it take its parent's colours.
	 */
	public JButtonVirtualKey() {
		usbKey = 0;
		bModifierKey = false;		
		bPressed = false;
		bShiftModifier = false;
		bCtrlModifier = false;
		bAltModifier = false;
		bWinModifier = false;
		bAltGrModifier = false;
		bCapsLock = false;
		bScrollLock = false;
		bNumLock = false;
		bLEDKey =  false;
		bLEDStatusOn = false;
		setFont(new java.awt.Font("Tahoma", 0, 9));
		setMargin(new java.awt.Insets(0, 0, 0, 0));
		setLayout(new BorderLayout());
		setFocusable(false);
		setBackground(null);
		setForeground(null);
	}
	
	/**
	 * Stores the code and, for the listed codes, sets one modifier or lock flag plus bModifierKey
	 * or bLEDKey; any other code only stores the value. This method only sets flags and never
	 * clears them, so a second call with a different code keeps the earlier flags.
	 */
	public void setUSBKey(int usbKey) {
		this.usbKey = usbKey;
		switch (usbKey) {
		case 224: // Left Ctrl
		case 228: // Right Ctrl
			bCtrlModifier = true;
			bModifierKey = true;
			break;
		case 225: // Left Shift
		case 229: // Right Shift
			bShiftModifier = true;
			bModifierKey = true;
			break;
		case 226: // Left Alt
			bAltModifier = true;
			bModifierKey = true;
			break;
		case 227: // Left Win
			bWinModifier = true;
			bModifierKey = true;
			break;
		case 230: // Right Alt
			bAltGrModifier = true;
			bModifierKey = true;
			break;
		case 57: // CapsLock
				bCapsLock = true;
				bLEDKey = true;
				break;
		case 71: //ScrollLock	
			bScrollLock = true;
			bLEDKey = true;
			break;
		case 83: //Numlock
				bNumLock = true;
				bLEDKey = true;
		}
	}
	
	public boolean isCapsLock(){
		return bCapsLock;
	}
	
	public boolean isScrollLock(){
		return bScrollLock;
	}
	
	public boolean isNumLock(){
		return bNumLock;
	}
	
	/**
	 * Changes only the background colour, leaving opacity and border painting as they were.
	 */
	public void setCapsStatus(boolean bCapsStatus){
		if(bCapsStatus){
			setBackground(new java.awt.Color(206,206,206));
		}else{
			setBackground(java.awt.Color.white);
		}
	}
	
	
	public boolean isWinModifier() {
		return bWinModifier;
	}
	
	public boolean isAltGrModifier() {
		return bAltGrModifier;
	}

	public boolean isAltModifier() {
		return bAltModifier;
	}

	public boolean isShiftModifier() {
		return bShiftModifier;
	}

	public boolean isCtrlModifier() {
		return bCtrlModifier;
	}
	
	public int getUSBKey() {
		return usbKey;
	}
	
	/**
	 * Modifier keys follow the argument, e.g. true fills the button grey. Lock keys ignore the
	 * argument and flip their LED state, so two presses of CapsLock go lit then unlit. Other keys
	 * only record bPressed.
	 */
	public void setKeyPressed(boolean bKeyPressed)
	{
		this.bPressed = bKeyPressed;
		if(bModifierKey){
			if(bPressed){
				setBackground(new java.awt.Color(206,206,206));
				setOpaque(true);
				setBorderPainted(false);
			} else {
				setBackground(java.awt.Color.white);
				setOpaque(false);
				setBorderPainted(true);
			}
		}else if(isLEDKey()){
			setLEDKeyStatusOn(!bLEDStatusOn);			
		}
	}
	
	public boolean isKeyPressed()
	{
		return bPressed;
	}

	public void setModifierKey(boolean bModifierKey) {
		this.bModifierKey = bModifierKey;
	}

	public boolean isModifierKey() {
		return bModifierKey;
	}
	
	public void setLEDKey(boolean bLEDKey) {
		this.bLEDKey = bLEDKey;
	}
	
	public boolean isLEDKey(){
		return bLEDKey;
	}
	
	/**
	 * A key whose bLEDKey is false always takes the white, bordered branch, whatever the argument.
	 */
	public void setLEDKeyStatusOn(boolean bLEDKeyStatusOn) {
		this.bLEDStatusOn = bLEDKeyStatusOn;
		if(bLEDKey && bLEDStatusOn){
			setBackground(new java.awt.Color(206,206,206));
			setOpaque(true);
			setBorderPainted(false);
		} else {
			setBackground(java.awt.Color.white);
			setOpaque(false);
			setBorderPainted(true);
		}
	}
}
