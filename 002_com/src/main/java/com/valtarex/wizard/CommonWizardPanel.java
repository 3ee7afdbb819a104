/*
 * Base panel for wizard steps that ties the wizard's shared Next and Back actions and arrow-key
 * bindings to per-step hooks. Subclasses call initialize themselves after their own fields are
 * set, since it builds the content through getMainWizContent. While a panel is shown it listens on
 * both actions: displayingPanel subscribes, aboutToHidePanel unsubscribes, and actionPerformed
 * routes their commands to doNextAction or doBackAction. aboutToDisplayPanel reloads data, which
 * enables or disables Next through isNextEnabled.
 */
package com.valtarex.wizard;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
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
	
	public static final Font LABEL_FONT = new Font("SansSerif", Font.PLAIN, 11);
	
	public CommonWizardPanel(WizardView wizardView)
	{
		m_wizardView = wizardView;		
	}
	
	/**
	 * Needs a non-null WizardView; the cached actions are used later by displayingPanel,
	 * aboutToHidePanel and setupActions, so those must not run before this.
	 */
	protected void initialize() {
		m_nextAction = m_wizardView.getNextAction();
		m_backAction = m_wizardView.getBackAction();
		
		setLayout(new BorderLayout());		// Create the UI components.
		add(getMainWizContent(), BorderLayout.CENTER);
		
		// WHEN_IN_FOCUSED_WINDOW makes the bindings fire while any component in this window has
		// focus, not only the panel itself.
		InputMap inputMap = getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		ActionMap actionMap = getActionMap();
		
		// Key bindings that forward the arrow up/down key releases
		// to actionPerformed as "UP" and "DOWN" commands.
		AbstractAction upAction = new AbstractAction()
		{
			public void actionPerformed(ActionEvent e)
			{
				ActionEvent ea = new ActionEvent(e.getSource(), e.getID(), "UP");
				CommonWizardPanel.this.actionPerformed(ea);
			}
		};
		
		// The true flag binds the key release rather than the press.
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0, true), "UP");
		actionMap.put("UP", upAction);		
		
		// down action
		AbstractAction downAction = new AbstractAction()
		{
			public void actionPerformed(ActionEvent e)
			{
				ActionEvent ea = new ActionEvent(e.getSource(), e.getID(), "DOWN");
				CommonWizardPanel.this.actionPerformed(ea);
			}
		};

		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0, true), "DOWN");
		actionMap.put("DOWN", downAction);		
	}

	protected JLabel getCaption()
	{
		return null;
	}
	
	protected JLabel getSelectionListLabel()
	{
		return null;
	}
	
	/**
	 * Only these two commands are acted on; the UP and DOWN events from the key bindings arrive
	 * here but are ignored unless a subclass overrides this method.
	 */
	public void actionPerformed(ActionEvent e) {
		String ac = e.getActionCommand();
		if(ac.equals("NextButtonActionCommand")) {
			doNextAction();
		}
		else if(ac.equals("BackButtonActionCommand")) {
			doBackAction();
		}
	}
	
	protected void loadData() {
		setupActions();
	}
	
	/**
	 * Fixed non-null placeholder; ImageName tests this for null in isNextEnabled.
	 */
	public String getSelectedValue() {
		return "test";
	}
	
	protected WizardView getWizardView() {
		return m_wizardView;
	}
	
	public Object getNext() {
		return "TARGET";
	}

	public void doNextAction() {
		
	}
	
	public Object getBack() {
		return null;
	}

	public void doBackAction() {
	}
	
	public Object getPanelID() {
		return null;
	}
	
	public boolean canFinish() {
		return false;
	}

	public void finish() {
	}

	public boolean hasFinished() {
		return false;
	}

	/**
	 * AWTEventMulticaster does not drop duplicates, so each call here must be matched by
	 * aboutToHidePanel before the panel is shown again, or the panel would be notified twice.
	 */
	public void displayingPanel() {
		m_nextAction.addActionListener(this);
		m_backAction.addActionListener(this);
	}
	public boolean hasHelp() {
		return false;
	}

	public void aboutToDisplayPanel() {
		loadData();
	}
	
	public void aboutToHidePanel() {
		m_nextAction.removeActionListener(this);
		m_backAction.removeActionListener(this);
	}
	
	public void reset() {
	}

	// Utilities
	
	public void setupActions()
	{		
		// Only Next is toggled; Back keeps whatever enabled state it already has.
		setActionEnabled(m_nextAction, isNextEnabled());
	}

	/**
	 * The base default keeps Next disabled; subclasses override it to enable Next.
	 */
	protected boolean isNextEnabled() {
		return false;
	}
	
	protected void setActionEnabled(GenericAction action, boolean enable)
	{
		action.setEnabled(enable);
	}
	
}
