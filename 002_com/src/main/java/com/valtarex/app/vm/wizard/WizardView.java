/*
 * Modal dialog that hosts wizard panels in a CardLayout above a Back, Next and Cancel button row,
 * and records how it was closed. addWizardPanel stores each panel both as a card and in a map
 * keyed by its id. setCurrentPanel looks the id up in the map, calls the outgoing panel's
 * aboutToHidePanel and updates the buttons from the incoming panel's getBack and canFinish. It
 * then calls aboutToDisplayPanel, shows the card and calls displayingPanel. Panels share the
 * source folder, destination folder and image file name through this view's setters and getters.
 */
package com.valtarex.app.vm.wizard;

import com.valtarex.util.AppResourceManager;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.border.EmptyBorder;

public class WizardView extends JDialog
{

	/**
	 * initComponents uses this as the content pane's preferred, minimum and maximum size, and to
	 * centre the dialog on screen.
	 */
	public static final Dimension WIZARD_WINDOW_SIZE = new Dimension(480, 350);

	public static final int FINISH_RETURN_CODE = 0;

	public static final int CANCEL_RETURN_CODE = 1;

	public static final int ERROR_RETURN_CODE = 2;

	public static final String NEXT_BUTTON_ACTION_COMMAND = "NextButtonActionCommand";

	public static final String BACK_BUTTON_ACTION_COMMAND = "BackButtonActionCommand";

	public static final String CANCEL_BUTTON_ACTION_COMMAND = "CancelButtonActionCommand";

	public static final String BACK_TEXT = AppResourceManager.get("WizardVirtualMedia_BACK");

	public static final String NEXT_TEXT = AppResourceManager.get("WizardVirtualMedia_NEXT");

	public static final String FINISH_TEXT = AppResourceManager.get("WizardVirtualMedia_FINISH");

	public static final String CANCEL_TEXT = AppResourceManager.get("WizardVirtualMedia_CANCEL");

	public static final String MODIFY_TEXT = AppResourceManager.get("WizardVirtualMedia_FINISH");

	public static final int REGULAR_MODE = 0;

	public static final int DRAGNDROP_MODE = 1;

	private GenericAction m_nextBtnAction = null;

	private GenericAction m_backBtnAction = null;

	private JPanel m_cardPanel;

	private CardLayout m_cardLayout;

	private JButton m_backButton;

	private JButton m_nextButton;

	private JButton m_cancelButton;

	private JPanel m_buttonPanel;

	private int m_returnCode;

	/**
	 * Keys are panel ids. Values must also implement WizardIntf, because isPanelAdded, resetPanels
	 * and setCurrentPanel cast them to it.
	 */
	private HashMap<Object, JPanel> m_panelHashmap;

	private WizardIntf m_currentPanel;

	private String m_sourcefolder = null;

	private String m_destfolder = null;

	private String m_imageFileName = null;

	private int m_mode;

	public WizardView(Frame owner, int mode)
	{

		// The second argument, true, makes the dialog modal, blocking the owner frame while the
		// wizard is open.
		super(owner, true);

		m_mode = mode;

		initComponents();

		addWindowListener(new WindowAdapter()
		{

			@Override
			public void windowClosing(WindowEvent e)
			{
				// Closing from the window frame records CANCEL_RETURN_CODE.
				m_returnCode = CANCEL_RETURN_CODE;
			}

		});

	}

	public int getWizardMode()
	{
		return m_mode;
	}

	public void addWizardPanel(JPanel targ_panel, Object panelID)
	{
		// CardLayout accepts only String constraints, so panelID has to be a String;
		// setCurrentPanel later shows the card by panelID.toString().
		m_cardPanel.add(targ_panel, panelID);
		m_panelHashmap.put(panelID, targ_panel);
	}

	public boolean isPanelAdded(Object panelID)
	{
		if ((WizardIntf) m_panelHashmap.get(panelID) != null)
		{
			return true;
		}
		return false;
	}

	public void resetPanels()
	{
		for (Iterator iterator = m_panelHashmap.keySet().iterator(); iterator.hasNext();)
		{
			// Keys are cast to String, matching the String ids that CardLayout needs.
			String choice = (String) iterator.next();
			WizardIntf panel = (WizardIntf) m_panelHashmap.get(choice);
			panel.reset();
		}
	}

	public Object getWizardPanel(Object panelID)
	{
		return m_panelHashmap.get(panelID);
	}

	public int getReturnCode()
	{
		return m_returnCode;
	}

	public void close(int returnCode)
	{
		// The code is set before hiding, because hiding a modal dialog returns control to the code
		// that showed it, which may read getReturnCode right away.
		m_returnCode = returnCode;
		this.setVisible(false);
		this.dispose();

	}

	private void initComponents()
	{
		m_panelHashmap = new HashMap<Object, JPanel>();
		JPanel dialogPane = new JPanel();
		dialogPane.setPreferredSize(WIZARD_WINDOW_SIZE);
		dialogPane.setMaximumSize(WIZARD_WINDOW_SIZE);
		dialogPane.setMinimumSize(WIZARD_WINDOW_SIZE);
		setContentPane(dialogPane);
		getContentPane().setLayout(new BorderLayout());

		m_buttonPanel = new JPanel();
		JSeparator separator = new JSeparator();
		Box buttonBox = new Box(BoxLayout.X_AXIS);
		m_cardPanel = new JPanel();
		m_cardPanel.setBorder(new EmptyBorder(new Insets(5, 10, 5, 10)));
		m_cardLayout = new CardLayout();
		m_cardPanel.setLayout(m_cardLayout);
		m_nextButton = new JButton();
		m_backButton = new JButton();
		m_cancelButton = new JButton();
		ActionManager tag_ActionManager = new ActionManager();
		m_nextBtnAction = tag_ActionManager.getAction(NEXT_BUTTON_ACTION_COMMAND);
		m_backBtnAction = tag_ActionManager.getAction(BACK_BUTTON_ACTION_COMMAND);
		// setAction copies the action's properties, including its name as the button text, so the
		// labels are set afterwards to override it.
		m_nextButton.setAction(m_nextBtnAction);
		m_backButton.setAction(m_backBtnAction);
		m_nextButton.setText(NEXT_TEXT);
		m_backButton.setText(BACK_TEXT);

		m_nextButton.setDefaultCapable(true);
		// Pressing Enter in the dialog triggers the Next button.
		this.getRootPane().setDefaultButton(m_nextButton);
		AbstractAction cancelAction = new AbstractAction(CANCEL_TEXT)
		{

			public void actionPerformed(ActionEvent e)
			{
				closeWizard();

			}
		};
		m_cancelButton.setAction(cancelAction);
		m_buttonPanel.setLayout(new BorderLayout());
		m_buttonPanel.add(separator, BorderLayout.NORTH);
		buttonBox.setBorder(new EmptyBorder(new Insets(5, 10, 5, 10)));
		buttonBox.add(m_backButton);
		buttonBox.add(Box.createHorizontalStrut(10));
		buttonBox.add(m_nextButton);
		buttonBox.add(Box.createHorizontalStrut(30));
		buttonBox.add(m_cancelButton);
		m_buttonPanel.add(buttonBox, BorderLayout.EAST);
		this.getContentPane().add(m_buttonPanel, BorderLayout.SOUTH);
		this.getContentPane().add(m_cardPanel, BorderLayout.CENTER);
		this.setResizable(false);
		int screenWidth = Toolkit.getDefaultToolkit().getScreenSize().width;
		int screenHeight = Toolkit.getDefaultToolkit().getScreenSize().height;
		// This centres the dialog: on a 1920x1080 screen it lands at ((1920-480)/2, (1080-350)/2)
		// = (720, 365).
		this.setLocation((screenWidth - WIZARD_WINDOW_SIZE.width) / 2, (screenHeight - WIZARD_WINDOW_SIZE.height) / 2);

	}

	public GenericAction getNextAction()
	{
		return m_nextBtnAction;
	}

	public GenericAction getBackAction()
	{
		return m_backBtnAction;
	}

	public void setNextFinishButtonText(String tText)
	{
		m_nextButton.setText(tText);
	}

	public JPanel getButtonPanel()
	{
		return m_buttonPanel;
	}

	/**
	 * Needs m_currentPanel set; setCurrentPanel calls it after assigning the new panel. Back is
	 * enabled when the panel names a back id. Next is always enabled and shows the finish text
	 * when canFinish is true, so Summary gets Back enabled and Finish.
	 */
	void resetButtonsToPanelRules()
	{
		m_cancelButton.setText(CANCEL_TEXT);
		m_backButton.setText(BACK_TEXT);
		if (m_currentPanel.getBack() != null)
		{
			m_backButton.setEnabled(true);
		}
		else
		{
			m_backButton.setEnabled(false);
		}
		m_nextButton.setEnabled(true);
		if (m_currentPanel.canFinish())
		{
			m_nextButton.setText(FINISH_TEXT);
		}
		else
		{
			m_nextButton.setText(NEXT_TEXT);
		}

	}

	public void closeWizard()
	{
		close(CANCEL_RETURN_CODE);
	}

	public void setCurrentPanel(Object panelID)
	{
		// A null id closes the dialog with ERROR_RETURN_CODE.
		if (panelID == null)
		{
			close(ERROR_RETURN_CODE);
		}

		WizardIntf previousPanel = m_currentPanel;
		if (previousPanel != null)
		{
			previousPanel.aboutToHidePanel();
		}
		// Lookup goes through the map rather than the CardLayout, so an id that was never added
		// raises WizardPanelNotFoundException before m_currentPanel changes.
		WizardIntf iface = (WizardIntf) m_panelHashmap.get(panelID);
		if (iface == null)
		{
			throw new WizardPanelNotFoundException();
		}
		m_currentPanel = iface;
		// Button text and enablement are recomputed only when switching to a different panel;
		// reselecting the current one leaves them as they are.
		if (previousPanel != m_currentPanel)
		{
			resetButtonsToPanelRules();
		}

		m_currentPanel.aboutToDisplayPanel();
		m_cardLayout.show(m_cardPanel, panelID.toString());

		m_currentPanel.displayingPanel();
	}

	public WizardIntf getCurrentPanel()
	{
		return m_currentPanel;
	}

	/**
	 * Panels store the shared values here, and Summary reads them in aboutToDisplayPanel.
	 */
	public void setSourceFolder(String value)
	{
		m_sourcefolder = value;
	}

	public String getSourceFolder()
	{
		return m_sourcefolder;
	}

	public void setDestFolder(String value)
	{
		m_destfolder = value;
	}

	public String getDestFolder()
	{
		return m_destfolder;
	}

	public void setImageFile(String value)
	{
		m_imageFileName = value;
	}

	public String getImgeFileName()
	{
		return m_imageFileName;
	}
}
