/*
 * Translates between numeric key codes and display names for a fixed set of keys: F1–F19, Escape,
 * Print Screen and Pause. keyCodeToName gives the text shown to the user, and keyNameToCode turns
 * a name back into the code to store. Both methods are static and keep no state, and an unknown
 * input yields an empty string or 0.
 */
package com.valtarex.app.util;

import com.valtarex.util.AppResourceManager;

public class USBKeyCap
{

  public USBKeyCap()
  {
  }

  /**
   * Converts from a key code to a keyboard key name to be displayed.
   * 
   * @param keyCode int
   * @return String
   */
  public static String keyCodeToName(int keyCode)
  {
    // Codes with no case, such as 0x47, fall through the switch and return this empty string,
    // which is the same result as code 0x00.
    String keyname = "";
    switch (keyCode) {
      case 0x00:
        keyname = "";
        break;
      case 0x29:
        // The Escape, Print Screen (0x46) and Pause (0x48) labels come from the resource bundle,
        // so their text can vary, while function-key names are fixed literals.
        keyname = AppResourceManager.get("IDFF_ESC");
        break;
      case 0x3a:
        keyname = "F1";
        break;
      case 0x3b:
        keyname = "F2";
        break;
      case 0x3c:
        keyname = "F3";
        break;
      case 0x3d:
        keyname = "F4";
        break;
      case 0x3e:
        keyname = "F5";
        break;
      case 0x3f:
        keyname = "F6";
        break;
      case 0x40:
        keyname = "F7";
        break;
      case 0x41:
        keyname = "F8";
        break;
      case 0x42:
        keyname = "F9";
        break;
      case 0x43:
        keyname = "F10";
        break;
      case 0x44:
        keyname = "F11";
        break;
      case 0x45:
        keyname = "F12";
        break;
      case 0x46:
        keyname = AppResourceManager.get("IDFF_PRTSCRN");
        break;
      // The codes jump here: F1–F12 run from 0x3a to 0x45, and F13–F19 resume at 0x68 to 0x6e. A
      // key's code therefore can't be found by adding its number to F1's code; for example, F13 is
      // 0x68, not 0x46.
      case 0x68:
        keyname = "F13";
        break;
      case 0x69:
        keyname = "F14";
        break;
      case 0x6a:
        keyname = "F15";
        break;
      case 0x6b:
        keyname = "F16";
        break;
      case 0x6c:
        keyname = "F17";
        break;
      case 0x6d:
        keyname = "F18";
        break;
      case 0x6e:
        keyname = "F19";
        break;
      case 0x48:
        keyname = AppResourceManager.get("IDFF_PAUSE");
        break;
    }
    return keyname;
  }

  /**
   * Converts from a key name to a key code to be stored.
   */
  public static int keyNameToCode(String keyName)
  {
    // Zero means "no key" and is returned for a null name or an unmatched name, mirroring the
    // empty name keyCodeToName gives for 0x00.
    int keyCode = 0;
    if (keyName != null) {
      // Names are compared case-insensitively against fixed literals, not against the resource
      // strings. For example, "f5" gives 0x3e, while any text not among these literals gives 0.
      if (keyName.equalsIgnoreCase("F1"))
        keyCode = 0x3a;
      else if (keyName.equalsIgnoreCase("F2"))
        keyCode = 0x3b;
      else if (keyName.equalsIgnoreCase("F3"))
        keyCode = 0x3c;
      else if (keyName.equalsIgnoreCase("F4"))
        keyCode = 0x3d;
      else if (keyName.equalsIgnoreCase("F5"))
        keyCode = 0x3e;
      else if (keyName.equalsIgnoreCase("F6"))
        keyCode = 0x3f;
      else if (keyName.equalsIgnoreCase("F7"))
        keyCode = 0x40;
      else if (keyName.equalsIgnoreCase("F8"))
        keyCode = 0x41;
      else if (keyName.equalsIgnoreCase("F9"))
        keyCode = 0x42;
      else if (keyName.equalsIgnoreCase("F10"))
        keyCode = 0x43;
      else if (keyName.equalsIgnoreCase("F11"))
        keyCode = 0x44;
      else if (keyName.equalsIgnoreCase("F12"))
        keyCode = 0x45;
      else if (keyName.equalsIgnoreCase("F13"))
        keyCode = 0x68;
      else if (keyName.equalsIgnoreCase("F14"))
        keyCode = 0x69;
      else if (keyName.equalsIgnoreCase("F15"))
        keyCode = 0x6a;
      else if (keyName.equalsIgnoreCase("F16"))
        keyCode = 0x6b;
      else if (keyName.equalsIgnoreCase("F17"))
        keyCode = 0x6c;
      else if (keyName.equalsIgnoreCase("F18"))
        keyCode = 0x6d;
      else if (keyName.equalsIgnoreCase("F19"))
        keyCode = 0x6e;
      else if (keyName.equalsIgnoreCase("PRINCTSCR"))
        keyCode = 0x46;
      else if (keyName.equalsIgnoreCase("ESC"))
        keyCode = 0x29;
      else if (keyName.equalsIgnoreCase("PAUSE"))
        keyCode = 0x48;
    }
    return keyCode;
  }
}
