/*
 * Keeps named GenericAction instances in a lookup so that callers asking for the same option name
 * share one action, and lets listeners be attached, removed or fired by name. Two shared managers,
 * a global one and a table one, live in static fields created at class load and replaced by
 * initialize(). A separate multicast listener on the manager itself receives only events passed to
 * the manager's own actionPerformed, not those fired on individual actions.
 */
package com.valtarex.app.vm.wizard;

import com.valtarex.util.log.Trace;

import java.awt.AWTEventMulticaster;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

public class ActionManager
{
  /**
   * Keyed by option name; an entry is created on first lookup and kept until the manager is
   * replaced.
   */
  private HashMap<String, GenericAction> m_actionLookup = new HashMap<>();
  private ActionListener m_actionListener = null;
  private static ActionManager m_globalManager = new ActionManager();
  private static ActionManager m_tableManager = new ActionManager();
  private static final String TRACE_CONTEXT = "ActionManager";

  /**
   * Replaces both shared managers with empty ones, so actions and listeners registered through the
   * old instances are no longer reachable via getGlobalManager or getTableManager.
   */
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

  public GenericAction getAction(String p_actionOptName)
  {
    return getAction(p_actionOptName, null);
  }

  public GenericAction getAction(String p_actionOptName, ActionListener p_listener)
  {
    return getAction(p_actionOptName, p_actionOptName, p_listener);
  }

  /**
   * Only the first call for a name uses the command key and listener; later calls return the
   * stored action unchanged, e.g. getAction("x","k1",a) then getAction("x","k2",b) yields one
   * action with command k1 and only listener a.
   */
  public GenericAction getAction(String p_actionOptName, String p_actionCmdKey, ActionListener p_listener)
  {
    GenericAction action = m_actionLookup.get(p_actionOptName);

    if (action == null)
    {
      action = new GenericAction(p_actionOptName, p_actionCmdKey);
      if (p_listener != null)
      {
        action.addActionListener(p_listener);
      }
      m_actionLookup.put(p_actionOptName, action);
    }

    return (action);
  }

  public void addActionListener(ActionListener p_listener)
  {
    m_actionListener = AWTEventMulticaster.add(m_actionListener, p_listener);
  }

  public void removeActionListener(ActionListener p_listener)
  {
    m_actionListener = AWTEventMulticaster.remove(m_actionListener, p_listener);
  }

  public void addActionListener(String p_optName, ActionListener p_listener)
  {
    getAction(p_optName).addActionListener(p_listener);
  }

  public void addActionListener(String p_optNames[], ActionListener p_listener)
  {
    if (p_optNames != null)
    {
      for (String name : p_optNames)
      {
        addActionListener(name, p_listener);
      }
    }
  }

  public void removeActionListener(String p_optName, ActionListener p_listener)
  {
    getAction(p_optName).removeActionListener(p_listener);
  }

  public void fireAction(String p_optName, ActionEvent p_event)
  {
    getAction(p_optName).actionPerformed(p_event);
  }

  public void actionPerformed(ActionEvent p_event)
  {
    if (m_actionListener != null)
    {
      m_actionListener.actionPerformed(p_event);
    }
  }

  public void printKeys()
  {
    Trace.logInfo(TRACE_CONTEXT, "actionLookup=" + m_actionLookup);
  }

  public static ActionManager getGlobalManager()
  {
    return (m_globalManager);
  }

  public static ActionManager getTableManager()
  {
    return (m_tableManager);
  }
}
