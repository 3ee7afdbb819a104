/*
 * Joins the AWT key and focus listener callbacks into one type.
 */
package com.valtarex.app.kvm.keyboard;

import java.awt.event.FocusListener;
import java.awt.event.KeyListener;

public interface JavaKeyboardSupport extends KeyListener, FocusListener
{
}
