/*
 * Swing Action that stores its action command at construction and forwards actionPerformed to an
 * AWTEventMulticaster chain of listeners added and removed at runtime.
 */
package com.valtarex.wizard;

import java.awt.AWTEventMulticaster;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class GenericAction extends AbstractAction
{
	private ActionListener m_actionListener = null;
	
	public GenericAction(String actionCommandKey)
	{
		this(actionCommandKey, actionCommandKey);		
	}
	
	public GenericAction(String key, String actionCommandKey)
	{
		// Only the command value is stored; Swing buttons built from this action take their action
		// command from it.
		putValue(Action.ACTION_COMMAND_KEY, actionCommandKey);
	}
	
	public void addActionListener(ActionListener listener)
	{
		m_actionListener = AWTEventMulticaster.add(m_actionListener, listener);		
	}

	public void removeActionListener(ActionListener listener)
	{
		m_actionListener = AWTEventMulticaster.remove(m_actionListener, listener);		
	}
    
	public void actionPerformed(ActionEvent e)
	{
		// With no listeners attached the event is dropped silently.
		if(m_actionListener != null)
			m_actionListener.actionPerformed(e);
	}
}
