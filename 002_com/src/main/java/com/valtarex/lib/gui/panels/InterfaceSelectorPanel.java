package com.valtarex.lib.gui.panels;

/**
 * Marks a selector panel (JPanelSelector); nothing calls through it.
 */
public interface InterfaceSelectorPanel
{
}
