/*
 * Translates a key's display name, such as "F5" or "Caps Lock", into a fixed integer key code
 * through one shared lookup instance. Callers get the instance from getInstance and then call
 * getKeyStroke with a name. Matching ignores case, names not in the chain give 0, and every lookup
 * prints the requested name to standard output.
 */
package com.valtarex.nuova.kvm;

public class KeyStrokeMap {

	/**
	 * Shared instance that stays null until the first getInstance call creates it.
	 */
	private static KeyStrokeMap keyStrokeMap = null;

	/**
	 * Private so that getInstance is the only way to obtain an object.
	 */
	private KeyStrokeMap() {

	}

	/**
	 * Creates the object only while the field is still null and returns that same object on every
	 * later call.
	 */
	public static KeyStrokeMap getInstance() {
		if (keyStrokeMap == null) {
			keyStrokeMap = new KeyStrokeMap();
		}
		return keyStrokeMap;
	}

	/**
	 * Walks an if/else chain of names and returns the code of the matching name; for example "a"
	 * and "A" both give 0x04, and "f12" gives 0x45. Some names share a code: "Hypen" and "Minus"
	 * both give 0x2D, and "Windows" and "Windows (Left)" both give 0xe3. A null name is printed as
	 * null but then throws NullPointerException at the first equalsIgnoreCase call.
	 */
	public int getKeyStroke(String keyName) {
		// Default result kept when no branch matches, so an unknown or misspelled name such as
		// "Ctrl (Right)" yields 0 rather than an exception.
		int keyStroke = 0x00;
		// Every lookup is logged, including unmatched ones, which shows which names fall through
		// to 0.
		System.out.println("KeyStrokeMap.getKeyStroke() Key Name ["+keyName+"] * * *");
		// Whole names are compared, not prefixes, so "F1" never matches "F10", and since each name
		// appears once the branch order does not change the result. Runs are consecutive: letter A
		// to Z give 0x04 to 0x1D (Z is 0x04 + 25), digits 1 to 9 give 0x1E to 0x26 with 0
		// following at 0x27, F1 to F12 give 0x3A to 0x45, and F13 to F24 give 0x68 to 0x73.
		if (keyName.equalsIgnoreCase("A"))
			keyStroke = 0x04;
		else if (keyName.equalsIgnoreCase("B"))
			keyStroke = 0x05;
		else if (keyName.equalsIgnoreCase("C"))
			keyStroke = 0x06;
		else if (keyName.equalsIgnoreCase("D"))
			keyStroke = 0x07;
		else if (keyName.equalsIgnoreCase("E"))
			keyStroke = 0x08;
		else if (keyName.equalsIgnoreCase("F"))
			keyStroke = 0x09;
		else if (keyName.equalsIgnoreCase("G"))
			keyStroke = 0x0A;
		else if (keyName.equalsIgnoreCase("H"))
			keyStroke = 0x0B;
		else if (keyName.equalsIgnoreCase("I"))
			keyStroke = 0x0C;
		else if (keyName.equalsIgnoreCase("J"))
			keyStroke = 0x0D;
		else if (keyName.equalsIgnoreCase("K"))
			keyStroke = 0x0E;
		else if (keyName.equalsIgnoreCase("L"))
			keyStroke = 0x0F;
		else if (keyName.equalsIgnoreCase("M"))
			keyStroke = 0x10;
		else if (keyName.equalsIgnoreCase("N"))
			keyStroke = 0x11;
		else if (keyName.equalsIgnoreCase("O"))
			keyStroke = 0x12;
		else if (keyName.equalsIgnoreCase("P"))
			keyStroke = 0x13;
		else if (keyName.equalsIgnoreCase("Q"))
			keyStroke = 0x14;
		else if (keyName.equalsIgnoreCase("R"))
			keyStroke = 0x15;
		else if (keyName.equalsIgnoreCase("S"))
			keyStroke = 0x16;
		else if (keyName.equalsIgnoreCase("T"))
			keyStroke = 0x17;
		else if (keyName.equalsIgnoreCase("U"))
			keyStroke = 0x18;
		else if (keyName.equalsIgnoreCase("V"))
			keyStroke = 0x19;
		else if (keyName.equalsIgnoreCase("W"))
			keyStroke = 0x1A;
		else if (keyName.equalsIgnoreCase("X"))
			keyStroke = 0x1B;
		else if (keyName.equalsIgnoreCase("Y"))
			keyStroke = 0x1C;
		else if (keyName.equalsIgnoreCase("Z"))
			keyStroke = 0x1D;

		// caps lock
		else if (keyName.equalsIgnoreCase("Caps Lock"))
			keyStroke = 0x39;
		// num lock
		else if (keyName.equalsIgnoreCase("Num Lock"))
			keyStroke = 0x53;
		// Scroll Lock
		else if (keyName.equalsIgnoreCase("Scroll Lock"))
			keyStroke = 0x47;
		// Kana Lock
		else if (keyName.equalsIgnoreCase("Kana Lock"))
			keyStroke = 0x92;
		else if (keyName.equalsIgnoreCase("Again"))
			keyStroke = 0x79;
		else if (keyName.equalsIgnoreCase("Alt (Left)"))
			keyStroke = 0xE2;
		else if (keyName.equalsIgnoreCase("Copy"))
			keyStroke = 0x7C;
		else if (keyName.equalsIgnoreCase("Ctrl (Left)"))
			keyStroke = 0xE0;
		else if (keyName.equalsIgnoreCase("Enter"))
			keyStroke = 0x28;
		else if (keyName.equalsIgnoreCase("Execute"))
			keyStroke = 0x74;
		else if (keyName.equalsIgnoreCase("Delete"))
			keyStroke = 0x4C;
		else if (keyName.equalsIgnoreCase("Find"))
			keyStroke = 0x7E;
		else if (keyName.equalsIgnoreCase("Escape"))
			keyStroke = 0x29;
		else if (keyName.equalsIgnoreCase("Help"))
			keyStroke = 0x75;
		else if (keyName.equalsIgnoreCase("Hypen"))
			keyStroke = 0x2D;
		else if (keyName.equalsIgnoreCase("Context Menu"))
			keyStroke = 0x76;
		// minus
		else if (keyName.equalsIgnoreCase("Minus"))
			keyStroke = 0x2D;
		// Mute
		else if (keyName.equalsIgnoreCase("Mute"))
			keyStroke = 0x7F;
		else if (keyName.equalsIgnoreCase("Pause"))
			keyStroke = 0x48;
		else if (keyName.equalsIgnoreCase("Paste"))
			keyStroke = 0x7D;
		else if (keyName.equalsIgnoreCase("Print Screen"))
			keyStroke = 0x46;
		else if (keyName.equalsIgnoreCase("Power"))
			keyStroke = 0x66;
		else if (keyName.equalsIgnoreCase("Select"))
			keyStroke = 0x77;
		else if (keyName.equalsIgnoreCase("Space"))
			keyStroke = 0x2C;
		else if (keyName.equalsIgnoreCase("Stop"))
			keyStroke = 0x78;
		else if (keyName.equalsIgnoreCase("Tab"))
			keyStroke = 0x2B;
		else if (keyName.equalsIgnoreCase("Undo"))
			keyStroke = 0x7A;
		else if (keyName.equalsIgnoreCase("Vol Down"))
			keyStroke = 0x81;
		else if (keyName.equalsIgnoreCase("Vol Up"))
			keyStroke = 0x80;
		// Shift
		else if (keyName.equalsIgnoreCase("Shift (Left)"))
			keyStroke = 0xE1;
		else if (keyName.equalsIgnoreCase("Shift (Right)"))
			keyStroke = 0xE5;
		else if (keyName.equalsIgnoreCase("NumPad -"))
			keyStroke = 0x56;
		else if (keyName.equalsIgnoreCase("NumPad +"))
			keyStroke = 0x57;
		else if (keyName.equalsIgnoreCase("F1"))
			keyStroke = 0x3A;
		else if (keyName.equalsIgnoreCase("F2"))
			keyStroke = 0x3B;
		else if (keyName.equalsIgnoreCase("F3"))
			keyStroke = 0x3C;
		else if (keyName.equalsIgnoreCase("F4"))
			keyStroke = 0x3D;
		else if (keyName.equalsIgnoreCase("F5"))
			keyStroke = 0x3E;
		else if (keyName.equalsIgnoreCase("F6"))
			keyStroke = 0x3F;
		else if (keyName.equalsIgnoreCase("F7"))
			keyStroke = 0x40;
		else if (keyName.equalsIgnoreCase("F8"))
			keyStroke = 0x41;
		else if (keyName.equalsIgnoreCase("F9"))
			keyStroke = 0x42;
		else if (keyName.equalsIgnoreCase("F10"))
			keyStroke = 0x43;
		else if (keyName.equalsIgnoreCase("F11"))
			keyStroke = 0x44;
		else if (keyName.equalsIgnoreCase("F12"))
			keyStroke = 0x45;
		else if (keyName.equalsIgnoreCase("F13"))
			keyStroke = 0x68;
		else if (keyName.equalsIgnoreCase("F14"))
			keyStroke = 0x69;
		else if (keyName.equalsIgnoreCase("F15"))
			keyStroke = 0x6A;
		else if (keyName.equalsIgnoreCase("F16"))
			keyStroke = 0x6B;
		else if (keyName.equalsIgnoreCase("F17"))
			keyStroke = 0x6C;
		else if (keyName.equalsIgnoreCase("F18"))
			keyStroke = 0x6D;
		else if (keyName.equalsIgnoreCase("F19"))
			keyStroke = 0x6E;
		else if (keyName.equalsIgnoreCase("F20"))
			keyStroke = 0x6F;
		else if (keyName.equalsIgnoreCase("F21"))
			keyStroke = 0x70;
		else if (keyName.equalsIgnoreCase("F22"))
			keyStroke = 0x71;
		else if (keyName.equalsIgnoreCase("F23"))
			keyStroke = 0x72;
		else if (keyName.equalsIgnoreCase("F24"))
			keyStroke = 0x73;
		else if (keyName.equalsIgnoreCase("1"))
			keyStroke = 0x1E;
		else if (keyName.equalsIgnoreCase("2"))
			keyStroke = 0x1F;
		else if (keyName.equalsIgnoreCase("3"))
			keyStroke = 0x20;
		else if (keyName.equalsIgnoreCase("4"))
			keyStroke = 0x21;
		else if (keyName.equalsIgnoreCase("5"))
			keyStroke = 0x22;
		else if (keyName.equalsIgnoreCase("6"))
			keyStroke = 0x23;
		else if (keyName.equalsIgnoreCase("7"))
			keyStroke = 0x24;
		else if (keyName.equalsIgnoreCase("8"))
			keyStroke = 0x25;
		else if (keyName.equalsIgnoreCase("9"))
			keyStroke = 0x26;
		else if (keyName.equalsIgnoreCase("0"))
			keyStroke = 0x27;
		else if (keyName.equalsIgnoreCase("Equals"))
			keyStroke = 0x2E;
		else if (keyName.equalsIgnoreCase("Open Bracket"))
			keyStroke = 0x2F;
		else if (keyName.equalsIgnoreCase("Close Bracket"))
			keyStroke = 0x30;
		else if (keyName.equalsIgnoreCase("Back slash"))
			keyStroke = 0x31;
		else if (keyName.equalsIgnoreCase("Semicolon"))
			keyStroke = 0x33;
		else if (keyName.equalsIgnoreCase("Quote"))
			keyStroke = 0x34;
		else if (keyName.equalsIgnoreCase("Back Quote"))
			keyStroke = 0x35;
		else if (keyName.equalsIgnoreCase("Comma"))
			keyStroke = 0x36;
		else if (keyName.equalsIgnoreCase("Period"))
			keyStroke = 0x37;
		else if (keyName.equalsIgnoreCase("Slash"))
			keyStroke = 0x38;
		else if (keyName.equalsIgnoreCase("Windows")
				|| keyName.equalsIgnoreCase("Windows (Left)"))
			keyStroke = 0xe3;
		else if (keyName.equalsIgnoreCase("Windows (Right)"))
			keyStroke = 0xe7;
		else if (keyName.equalsIgnoreCase("Backspace"))
			keyStroke = 0x2a;

		// Either the code of the matched branch or the initial 0.
		return keyStroke;

	}

}
