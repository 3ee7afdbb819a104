/*
 * Registry that maps string keys to GenericAction objects, creating each one on first lookup, and
 * that also keeps its own multicast listener chain. Two shared instances, global and table, are
 * reachable statically, and initialize replaces both with empty registries. Every listener and
 * fire call goes through getAction, so an unknown key registers a new action instead of failing.
 */
package com.valtarex.wizard;

import java.awt.AWTEventMulticaster;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

public class ActionManager 
{
	private HashMap<String,GenericAction> m_actionLookup = new HashMap<String, GenericAction>();
	private ActionListener m_actionListener = null;
	
	private static ActionManager m_globalManager = new ActionManager();
	private static ActionManager m_tableManager = new ActionManager();
	
	public static void initialize()
	{
		m_globalManager = new ActionManager();
		m_tableManager = new ActionManager();
	}
	
	public void shutdown()
	{
		m_globalManager = null;
		m_tableManager = null;
		m_actionLookup = null;
	}
	
	public GenericAction getAction(String key)
	{
		return getAction(key, (ActionListener)null);
	}

	public GenericAction getAction(String key, ActionListener listener)
	{
		return getAction(key, key, listener);
	}
	
	/**
	 * The actionCommand and listener only take effect when the key is new; for an existing key
	 * both are ignored and the stored action is returned, so a second call with a different
	 * listener adds nothing.
	 */
	public GenericAction getAction(String key, String actionCommand, ActionListener listener)
	{
		GenericAction action = m_actionLookup.get(key);
		if(action == null)
		{
			action = new GenericAction(key, actionCommand);
			if(listener != null)
				action.addActionListener(listener);
			m_actionLookup.put(key, action);
		}
		return action;
	}
	
	public void addActionListener(ActionListener listener)
	{
		// AWTEventMulticaster chains the listeners; adding to a null head simply returns the new
		// listener.
		m_actionListener = AWTEventMulticaster.add(m_actionListener, listener);		
	}

	public void removeActionListener(ActionListener listener)
	{
		m_actionListener = AWTEventMulticaster.remove(m_actionListener, listener);		
	}

	public void addActionListener(String key, ActionListener listener)
	{
		GenericAction action = getAction(key);
		action.addActionListener(listener);
	}

	/**
	 * A null array is ignored; each key gets the same listener, and its action is created if
	 * needed.
	 */
	public void addActionListener(String[] keys, ActionListener listener)
	{
		if(keys != null)
		{
			for(String key :  keys)
			{
				addActionListener(key, listener);
			}
		}
	}

	public void removeActionListener(String key, ActionListener listener)
	{
		GenericAction action = getAction(key);
		action.removeActionListener(listener);
	}

	/**
	 * Runs only the key's own action listeners, synchronously, with the given event; the
	 * manager-level chain is not called here.
	 */
	public void fireAction(String key, ActionEvent e)
	{
		GenericAction action = getAction(key);
		action.actionPerformed(e);
	}

	/**
	 * Dispatches to the manager-level chain only and does nothing if no listener was added.
	 */
	public void actionPerformed(ActionEvent e)
	{
		if(m_actionListener != null)
			m_actionListener.actionPerformed(e);		
	}
	
	public void printKeys()
	{
		System.out.println("actionLookup=" + m_actionLookup);
	}
	
	public static ActionManager getGlobalManager()
	{
		return m_globalManager;
	}
	
	public static ActionManager getTableManager()
	{
		return m_tableManager;
	}
}
