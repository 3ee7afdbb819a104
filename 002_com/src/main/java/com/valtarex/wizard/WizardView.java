package com.valtarex.wizard;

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
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.border.EmptyBorder;

/**
 * <p>
 * Title: Class WizardView
 * </p>
 */
public class WizardView extends JDialog
{

    /**
     * Size of the wizard window
     */
    public static final Dimension WIZARD_WINDOW_SIZE = new Dimension(480, 350);

    /**
     * Returned by wizard when successfully finished
     */
    public static final int FINISH_RETURN_CODE = 0;

    /**
     * Returned by wizard when cancelled by user
     */
    public static final int CANCEL_RETURN_CODE = 1;

    /**
     * Returned by wizard in case of error
     */
    public static final int ERROR_RETURN_CODE = 2;

    public static final String NEXT_BUTTON_ACTION_COMMAND = "NextButtonActionCommand";
    public static final String BACK_BUTTON_ACTION_COMMAND = "BackButtonActionCommand";
    public static final String CANCEL_BUTTON_ACTION_COMMAND = "CancelButtonActionCommand";

    public static final String BACK_TEXT = "Back";
    public static final String NEXT_TEXT = "Next";
    public static final String FINISH_TEXT = "Finish";
    public static final String CANCEL_TEXT = "Cancel";
    public static final String MODIFY_TEXT = "Finish";

    /**
    Wizard initialised in regular mode and user has chosen the local file
     */
    public static final int REGULAR_MODE = 0;

    /**
    Wizard initialised in drag & drop mode and currently in case that drag
    source has  been dropped.
     */
    public static final int DRAGNDROP_MODE = 1;

    /**
     * This are the actions of the buttons. It must have a special action
     * because they are dynamic.
     */
    private GenericAction m_nextBtnAction = null;
    private GenericAction m_backBtnAction = null;

    private JPanel m_cardPanel; // panel to hold all wizard panels
    private CardLayout m_cardLayout;
    private JButton m_backButton;
    private JButton m_nextButton;
    private JButton m_cancelButton;
    private JPanel m_buttonPanel;
    // return code of wizard may be used when dismissing the wizard to determine
    // the action that was taken
    private int m_returnCode;

    /**
     * Maps panel IDs to panels; lookups cast the values to WizardIntf, so every registered panel
     * must implement it.
     */
    private HashMap<Object, JPanel> m_panelHashmap;

    private WizardIntf m_currentPanel;// current panel in view

    private String m_sourcefolder = null;
    private String m_destfolder = null;
    private String m_imageFileName = null;
    private int m_mode;

    /**
     * 
     * @param owner
     *            parent frame
     * @param mode
     *            the mode of this wizard
     */
    public WizardView(Frame owner, int mode)
    {
        // Modal dialog: setVisible(true) blocks the caller until close runs.
        super(owner, true);
        m_mode = mode;
        initComponents();
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                WizardView.this.windowClosing(e);
            }
        });
    }

    public int getWizardMode()
    {
        return m_mode;
    }

    /**
     * The ID is both the CardLayout constraint and the map key; setCurrentPanel shows the card by
     * panelID.toString(), so the ID should be a String whose text matches.
     */
    public void addWizardPanel(JPanel wizPanel, Object nextID)
    {
        m_cardPanel.add(wizPanel, nextID);
        m_panelHashmap.put(nextID, wizPanel);
    }
    
    public boolean isPanelAdded(Object panelID)
    {
        // Throws ClassCastException if the panel stored under this ID does not implement
        // WizardIntf.
        WizardIntf wiz = (WizardIntf) m_panelHashmap.get(panelID);
        if (wiz != null)
            return true;
        else return false;
    }
    
    public void resetPanels()
    {
        // Casts each key to String, so a non-String ID makes this loop throw ClassCastException.
        for (Iterator iter = m_panelHashmap.keySet().iterator(); iter.hasNext();)
        {
            String panelID = (String) iter.next();
            WizardIntf wiz = (WizardIntf) m_panelHashmap.get(panelID);
            wiz.reset();
        }
    }
    
    public Object getWizardPanel(Object panelID)
    {
        return m_panelHashmap.get(panelID);
    }

    /**
     * 
     * @return return code of wizard. Return code can be one of the following :
     *         WizardView.FINISH_RETURN_CODE or
     *         WizardView.CANCEL_RETURN_CODE.
     */
    public int getReturnCode()
    {

        return m_returnCode;
    }

    /**
     * Closes the wizard
     * 
     * @param returnCode
     *            wizard return code. It is recommended the following return
     *            codes be used : WizardView.FINISH_RETURN_CODE and
     *            WizardView.CANCEL_RETURN_CODE
     */
    public void close(int returnCode)
    {
        // Return code is set before hiding, so code resuming after the modal show already sees it.
        m_returnCode = returnCode;
        setVisible(false);
        dispose();
    }

    private void initComponents()
    {
        
        m_panelHashmap = new HashMap<Object, JPanel>();
        JPanel panel = new JPanel();
        panel.setPreferredSize(WIZARD_WINDOW_SIZE);
        panel.setMaximumSize(WIZARD_WINDOW_SIZE);
        panel.setMinimumSize(WIZARD_WINDOW_SIZE);
        setContentPane(panel);

        getContentPane().setLayout(new BorderLayout());

        m_buttonPanel = new JPanel();
        JSeparator separator1 = new JSeparator();
        Box cancelBox = new Box(BoxLayout.X_AXIS);
        m_cardPanel = new JPanel();
        m_cardPanel.setBorder(new EmptyBorder(new Insets(5, 10, 5, 10)));
        m_cardLayout = new CardLayout();
        m_cardPanel.setLayout(m_cardLayout);
        m_nextButton = new JButton();
        m_backButton = new JButton();
        m_cancelButton = new JButton();
        ActionManager actman = new ActionManager();
        // Next and Back get actions from ActionManager, which panels fetch through getNextAction
        // and getBackAction to change their behaviour.
        m_nextBtnAction = actman.getAction(NEXT_BUTTON_ACTION_COMMAND);
        m_backBtnAction = actman.getAction(BACK_BUTTON_ACTION_COMMAND);
        m_nextButton.setAction(m_nextBtnAction);
        m_backButton.setAction(m_backBtnAction);      
        
        
        // Set after setAction, because setAction replaces the button text with the action's name.
        m_nextButton.setText(NEXT_TEXT);
        m_backButton.setText(BACK_TEXT);

        m_nextButton.setDefaultCapable(true);
        // Enter in the dialog triggers Next.
        getRootPane().setDefaultButton(m_nextButton);

        // The Cancel button is static and must be its own action
        Action cancelBtnAction = new AbstractAction(CANCEL_TEXT)
        {
            public void actionPerformed(ActionEvent e)
            {
                closeWizard();
            }
        };
        m_cancelButton.setAction(cancelBtnAction);

        m_buttonPanel.setLayout(new BorderLayout());
        m_buttonPanel.add(separator1, BorderLayout.NORTH);
        cancelBox.setBorder(new EmptyBorder(new Insets(5, 10, 5, 10)));
        cancelBox.add(m_backButton);
        cancelBox.add(Box.createHorizontalStrut(10));
        cancelBox.add(m_nextButton);
        cancelBox.add(Box.createHorizontalStrut(30));
        cancelBox.add(m_cancelButton);
        m_buttonPanel.add(cancelBox, BorderLayout.EAST);

        getContentPane().add(m_buttonPanel, BorderLayout.SOUTH);
        getContentPane().add(m_cardPanel, BorderLayout.CENTER);

        setResizable(false);
        int WindowPosx = Toolkit.getDefaultToolkit().getScreenSize().width;
        int WindowPosy = Toolkit.getDefaultToolkit().getScreenSize().height;

        // Centres the dialog on the screen: on a 1920x1080 screen, (1920-480)/2 = 720 and
        // (1080-350)/2 = 365.
        setLocation((WindowPosx - WIZARD_WINDOW_SIZE.width) / 2,
                (WindowPosy - WIZARD_WINDOW_SIZE.height) / 2);
    }

    

    public GenericAction getNextAction()
    {
        return m_nextBtnAction;
    }
    
    public GenericAction getBackAction()
    {
        return m_backBtnAction;
    }

    public void setNextFinishButtonText(String txt)
    {
        m_nextButton.setText(txt);
    }

    /**
     * Handle window closing event
     * 
     * @param e
     *            the window event
     */
    public void windowClosing(WindowEvent e)
    {
        // Called by the window listener added in the constructor; it only sets the return code, and
        // the dialog's default close operation hides it.
        m_returnCode = WizardView.CANCEL_RETURN_CODE;
    }

    public JPanel getButtonPanel()
    {
        return m_buttonPanel;
    }

    void resetButtonsToPanelRules()
    {
        m_cancelButton.setText(CANCEL_TEXT);
        m_backButton.setText(BACK_TEXT);
        
        // Back is enabled only when the current panel names a previous panel.
        if (m_currentPanel.getBack() != null)
          m_backButton.setEnabled(true);
        else 
            m_backButton.setEnabled(false);
            
        
        // Next is re-enabled every time; a panel can disable it after this through the shared
        // action.
        m_nextButton.setEnabled(Boolean.TRUE);
        // Panels that can finish show "Finish" instead of "Next" on the same button.
        if (m_currentPanel.canFinish())
        {
            m_nextButton.setText(FINISH_TEXT);
        }
        else
        {
            m_nextButton.setText(NEXT_TEXT);
        }
    }

    /**
     * Closes the wizard.
     */
    public void closeWizard()
    {
        close(WizardView.CANCEL_RETURN_CODE);
    }

    /**
     * Notifies the old panel, switches the card and notifies the new one, in that order.
     */
    public void setCurrentPanel(Object panelID)
    {
        // this is just a precaution. This should never happen
        if (panelID == null)
            close(WizardView.ERROR_RETURN_CODE);

        WizardIntf oldAccessPanel = m_currentPanel;

        if (oldAccessPanel != null)
            oldAccessPanel.aboutToHidePanel();
        
        WizardIntf wiz = (WizardIntf) m_panelHashmap.get(panelID);
        if (wiz == null)
        {
            throw new WizardPanelNotFoundException();
        }
        else
        {        
            m_currentPanel = wiz;
            // Button text and enabled state are reset only when the panel actually changes, so
            // showing the same panel again keeps any changes it made.
            if(oldAccessPanel != m_currentPanel )
            {
                resetButtonsToPanelRules();
            }

        m_currentPanel.aboutToDisplayPanel();
        // The card is shown between aboutToDisplayPanel and displayingPanel, so the first sees the
        // panel before it becomes visible.
        m_cardLayout.show(m_cardPanel, panelID.toString());
        m_currentPanel.displayingPanel();
        }
    }

    public WizardIntf getCurrentPanel()
    {
        return m_currentPanel;
    }

    public void setSourceFolder(String src)
    {
        m_sourcefolder = src;
    }

    public String getSourceFolder()
    {

        return m_sourcefolder;

    }

    public void setDestFolder(String dest)
    {
        m_destfolder = dest;
    }

    public String getDestFolder()
    {
        return m_destfolder;
    }

    public void setImageFile(String imgFile)
    {
        m_imageFileName = imgFile;
    }

    /**
     * Returns the value stored by setImageFile.
     */
    public String getImgeFileName()
    {
        return m_imageFileName;
    }
}
