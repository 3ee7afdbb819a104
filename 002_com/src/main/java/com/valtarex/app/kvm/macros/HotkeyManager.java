/*
 * Builds one shared list of hotkey entries on the first getInstance() call and offers static
 * lookups over it by display text or by modifier and function key. The list lives in a static
 * field that only the private constructor fills. getInstance() must therefore run before
 * getHotkeys(), find or debug; until then the list is null and those methods throw
 * NullPointerException.
 */
package com.valtarex.app.kvm.macros;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

public class HotkeyManager
{
	private static HotkeyManager instance = null;
	private static List<Hotkey> hotkeys = null;

	public static HotkeyManager getInstance()
	{
		if (instance == null)
			instance = new HotkeyManager();

		return instance;
	}

	private HotkeyManager()
	{
		// Add default unassigned hotkey
		Hotkey def = new Hotkey();
		def.setLocalDefined(true);
		def.setServerDefined(true);
		hotkeys = new ArrayList<>();

		hotkeys.add(def);

		// F1-F6 combinations are local, F7-F12 combinations are server defined.
		int x = 0;

		// Entries are added in a fixed order, and the find methods return the first match in that
		// order. The order is the default entry, then F1-F6 from the single-argument constructor
		// and with modifiers 8, 2 and 1, then F7-F12 in the same pattern: 1 + 24 + 24 = 49
		// entries. Adding x to VK_F1 works because VK_F1 to VK_F12 are consecutive.
		for (x = 0; x < 6; x++)
		{
			Hotkey hk = new Hotkey(KeyEvent.VK_F1 + x);
			hk.setLocalDefined(true);
			hotkeys.add(hk);
		}

		for (x = 0; x < 6; x++)
		{
			Hotkey hk = new Hotkey(8, KeyEvent.VK_F1 + x);
			hk.setLocalDefined(true);
			hotkeys.add(hk);
		}

		for (x = 0; x < 6; x++)
		{
			Hotkey hk = new Hotkey(2, KeyEvent.VK_F1 + x);
			hk.setLocalDefined(true);
			hotkeys.add(hk);
		}

		for (x = 0; x < 6; x++)
		{
			Hotkey hk = new Hotkey(1, KeyEvent.VK_F1 + x);
			hk.setLocalDefined(true);
			hotkeys.add(hk);
		}

		for (x = 6; x < 12; x++)
		{
			Hotkey hk = new Hotkey(KeyEvent.VK_F1 + x);
			hk.setServerDefined(true);
			hotkeys.add(hk);
		}

		for (x = 6; x < 12; x++)
		{
			Hotkey hk = new Hotkey(8, KeyEvent.VK_F1 + x);
			hk.setServerDefined(true);
			hotkeys.add(hk);
		}

		for (x = 6; x < 12; x++)
		{
			Hotkey hk = new Hotkey(2, KeyEvent.VK_F1 + x);
			hk.setServerDefined(true);
			hotkeys.add(hk);
		}

		for (x = 6; x < 12; x++)
		{
			Hotkey hk = new Hotkey(1, KeyEvent.VK_F1 + x);
			hk.setServerDefined(true);
			hotkeys.add(hk);
		}
	}

	public static List<Hotkey> getHotkeys()
	{
		return hotkeys;
	}

	public static Hotkey find(String name)
	{
		Hotkey hk = null;

		for (int x = 0; x < hotkeys.size(); x++)
		{
			hk = hotkeys.get(x);

			// Compares each entry's toString() with the name, ignoring case, and returns null when
			// none matches.
			if (hk.toString().equalsIgnoreCase(name))
				return hk;
		}

		return null;
	}

	public static Hotkey find(int fkey)
	{
		// Passing -1 turns off the modifier test, so this returns the first entry in list order
		// whose function key matches, whatever its modifier.
		return find(-1, fkey);
	}

	public static Hotkey find(int modifier, int fkey)
	{
		Hotkey hk = null;

		for (int x = 0; x < hotkeys.size(); x++)
		{
			hk = hotkeys.get(x);
			// If no modifier then ignore modifier check.
			if (((hk.getFunctionKey() == fkey) && (modifier == -1)) || ((hk.getModifier() == modifier) && (hk.getFunctionKey() == fkey)))
				return hk;
		}

		return null;
	}

	/*
	 * Debug function to inspect contents of Hotkey manager.
	 */
	static public void debug()
	{
		Hotkey hotkey;
		String temp;

		for (int i = 0; i < hotkeys.size(); i++)
		{
			hotkey = hotkeys.get(i);
			if (hotkey != null)
			{
				temp = String.format("HotkeyManager.debugOutput() Hotkey [%-10s] Mapped [%-5s]", hotkey.getName(), hotkey.isMapped());
				System.out.println(temp);
			}
		}
	}
}
