/*
 * Provides the shared behaviour of wizard pages: it builds the page around the content a subclass
 * supplies, binds the Up and Down keys, and routes the view's shared Next and Back actions to
 * doNextAction and doBackAction. Subclasses call initialize() from their own constructors, then
 * the view drives aboutToDisplayPanel, displayingPanel and aboutToHidePanel. While a page is
 * displayed it listens on both actions, and loadData re-evaluates whether Next is enabled.
 */
package com.valtarex.app.vm.wizard;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public abstract class CommonWizardPanel extends JPanel implements WizardIntf, ActionListener
{
  protected WizardView m_wizardView;
  private GenericAction m_nextAction = null;
  private GenericAction m_backAction = null;
  public final static Font LABEL_FONT = new Font("SansSerif", Font.PLAIN, 11);

  public CommonWizardPanel(WizardView p_wizardView)
  {
    m_wizardView = p_wizardView;
  }

  /**
   * Runs from subclass constructors rather than this one, so subclass field initializers such as
   * text fields have run before getMainWizContent uses them; it also needs the view to supply
   * non-null Next and Back actions, which later calls dereference.
   */
  protected void initialize()
  {
    m_nextAction = m_wizardView.getNextAction();
    m_backAction = m_wizardView.getBackAction();

    setLayout(new BorderLayout());
    add(getMainWizContent(), BorderLayout.CENTER);

    // Add key strokes
    InputMap imap = getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
    ActionMap amap = getActionMap();

    Action upAction = new AbstractAction()
    {
      public void actionPerformed(ActionEvent p_actionEvent)
      {
        ActionEvent event = new ActionEvent(p_actionEvent.getSource(), p_actionEvent.getID(), "UP");
        CommonWizardPanel.this.actionPerformed(event);
      }
    };
    // Bound on key release and for the whole focused window; the re-labelled UP and DOWN commands
    // are ignored by the base actionPerformed and only take effect where a subclass overrides it.
    imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0, true), "UP");
    amap.put("UP", upAction);

    Action downAction = new AbstractAction()
    {
      public void actionPerformed(ActionEvent p_actionEvent)
      {
        ActionEvent event = new ActionEvent(p_actionEvent.getSource(), p_actionEvent.getID(), "DOWN");
        CommonWizardPanel.this.actionPerformed(event);
      }
    };
    imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0, true), "DOWN");
    amap.put("DOWN", downAction);
  }

  protected JLabel getCaption()
  {
    return null;
  }

  protected JLabel getSelectionListLabel()
  {
    return null;
  }

  // All buttons flow through here..now we determine what to do
  public void actionPerformed(ActionEvent p_actionEvent)
  {
    String cmd = p_actionEvent.getActionCommand();
    if (cmd.equals("NextButtonActionCommand"))
    {
      doNextAction();
    }
    else if (cmd.equals("BackButtonActionCommand"))
    {
      doBackAction();
    }
  }

  protected void loadData()
  {
    setupActions();
  }

  public String getSelectedValue(){
    return "test";
  }

  protected WizardView getWizardView()
  {
    return m_wizardView;
  }

  // This sets the specific panel inside the sequence
  public Object getNext()
  {
    return "TARGET";
  }

  public void doNextAction()
  {
  }

  public Object getBack()
  {
    return null;
  }

  public void doBackAction()
  {
  }
 
  public Object getPanelID()
  {
    return null;
  }

  public boolean canFinish()
  {
    return false;
  }

  public void finish()
  {
  }

  public boolean hasFinished()
  {
    return false;
  }

  /**
   * Must be paired with aboutToHidePanel: the multicaster keeps duplicates, so registering twice
   * would run doNextAction twice per click, and a hidden page left registered would still react to
   * Next and Back.
   */
  public void displayingPanel()
  {
    m_nextAction.addActionListener(this);
    m_backAction.addActionListener(this);
  }

  public boolean hasHelp()
  {
    return false;
  }

  public void aboutToDisplayPanel()
  {
    loadData();
  }

  public void aboutToHidePanel()
  {
    m_nextAction.removeActionListener(this);
    m_backAction.removeActionListener(this);
  }

  public void reset()
  {
  }

  public void setupActions()
  {
    setActionEnabled(m_nextAction, isNextEnabled());
  }

  protected boolean isNextEnabled()
  {
    return false;
  }

  protected void setActionEnabled(GenericAction p_action, boolean p_enabled)
  {
    p_action.setEnabled(p_enabled);
  }
}
