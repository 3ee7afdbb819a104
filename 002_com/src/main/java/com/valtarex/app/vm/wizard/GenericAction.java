/*
 * Swing action whose only set property is its action command, and which forwards each performed
 * event unchanged to listeners chained with AWTEventMulticaster; with no listeners it does
 * nothing.
 */
package com.valtarex.app.vm.wizard;

import java.awt.AWTEventMulticaster;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;

public class GenericAction extends AbstractAction
{
  private ActionListener m_actionListener = null;

  /**
   * Uses the option name as the command key too.
   */
  public GenericAction(String p_optName)
  {
    this(p_optName, p_optName);
  }

  public GenericAction(String p_optName, String p_actionCmdKey)
  {
    super();
    this.putValue(ACTION_COMMAND_KEY, p_actionCmdKey);
  }

  public void addActionListener(ActionListener p_listener)
  {
    m_actionListener = AWTEventMulticaster.add(m_actionListener, p_listener);
  }

  public void removeActionListener(ActionListener p_listener)
  {
    m_actionListener = AWTEventMulticaster.remove(m_actionListener, p_listener);
  }

  public void actionPerformed(ActionEvent p_event)
  {
    if (m_actionListener != null)
    {
      m_actionListener.actionPerformed(p_event);
    }
  }
}
