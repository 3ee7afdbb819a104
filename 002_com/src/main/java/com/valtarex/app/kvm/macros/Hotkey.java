/*
 * Models a key with optional modifiers for macro assignment, with a display name built from AWT
 * key text. A hotkey whose name is "None" is the empty choice: it cannot be marked mapped and
 * notifies no one. Changing the mapped flag on any other hotkey notifies its observers with the
 * new value. Flags record where the hotkey may be used.
 */
package com.valtarex.app.kvm.macros;

import java.awt.event.KeyEvent;
import java.util.Observable;

import javax.swing.KeyStroke;

public class Hotkey extends Observable
{
  public static final String NONE = "None";
  private int modifier = 0;
  private int functionKey = 0;
  private String name = "";
  private boolean mapped = false;
  private boolean localDefined = false;
  private boolean localStatic = false;
  private boolean serverDefined = false;

  public Hotkey()
  {
    this.name = NONE;
  }

  public Hotkey(int functionKey)
  {
    this.functionKey = functionKey;
    // The name comes from AWT's key text for the code; a code whose text was "None" would make
    // isNone true.
    this.name = KeyEvent.getKeyText(functionKey);
  }

  public Hotkey(int modifier, int functionKey)
  {
    this.modifier = modifier;
    this.functionKey = functionKey;
    this.name = KeyEvent.getKeyModifiersText(modifier) + " + "
            + KeyEvent.getKeyText(functionKey);
  }

  public String toString()
  {
    return name;
  }

  public int getFunctionKey()
  {
    return functionKey;
  }

  public int getModifier()
  {
    return modifier;
  }

  public String getName()
  {
    return name;
  }

  public boolean isMapped()
  {
    return mapped;
  }

  public void setMapped(boolean mapped)
  {
    // Observers receive the requested value as a Boolean argument, for example Boolean.TRUE from
    // setMapped(true).
    Boolean bool = mapped ? Boolean.TRUE : Boolean.FALSE;

    // The empty hotkey never becomes mapped and fires no notification, so its observers are not
    // called.
    if (!isNone())
    {
      this.mapped = mapped;
      setChanged();
      notifyObservers(bool);
    }
  }

  public KeyStroke getKeyStroke()
  {
    // The default constructor leaves both fields 0, so the empty hotkey yields a stroke for key
    // code 0.
    return KeyStroke.getKeyStroke(functionKey, modifier);
  }

  public boolean isNone()
  {
    return name.equals(NONE);
  }

  public boolean isLocalDefined()
  {
    return localDefined;
  }

  public boolean isLocalStatic()
  {
    return localStatic;
  }
  
  public boolean isServerDefined()
  {
    return serverDefined;
  }

  public void setLocalDefined(boolean localDefined)
  {
    this.localDefined = localDefined;
  }

  public void setLocalStatic(boolean localStatic)
  {
    this.localStatic = localStatic;
  }
  
  public void setServerDefined(boolean serverDefined)
  {
    this.serverDefined = serverDefined;
  }

  public boolean isSame(Hotkey hotKey)
  {
    if (hotKey != null)
    {
      // Only modifier and key code are compared; name and flags are ignored, and null never
      // matches.
      return this.modifier == hotKey.getModifier() && this.functionKey == hotKey.getFunctionKey();  
    }
    else
    {
      return false;
    }
  }
}
