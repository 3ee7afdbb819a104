/*
 * Builds a non-modal dialog that tells the user another user already holds a session and asks how
 * to connect: share, preempt or stealth, with an optional passive-share checkbox under share. The
 * constructor's flags decide which radio buttons are placed and which one starts selected. When
 * exactly one mode is allowed, the radio buttons are hidden and the question text names that mode
 * instead. OK and Cancel both hide and dispose the dialog, and only OK sets the flag that
 * wasOkPressed reports. After the dialog closes, getConnectionMode and wasPassiveShareSet read the
 * live state of the buttons.
 */
package com.valtarex.app.sharing;

import com.valtarex.util.AppResourceManager;
import com.valtarex.util.Format;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

/**
 *This dialog is displayed if there is already a KVM session in progress
 */
public class ConnectionModeDialog extends JDialog
{
    public static final String CNAME = "JDialogConnectionMode";
    static String
        TRACE_CONTEXT = "VideoViewerTrace";
    /**
     * Values returned by getConnectionMode, one per radio button.
     */
    public static final int
        CONNECTION_MODE_SHARE    = 1,
        CONNECTION_MODE_PREEMPT  = 2,
        CONNECTION_MODE_STEALTH  = 3;
    public static final int
        RES_NORMAL               = 0,
        RES_EXCLUSIVE            = 5,
        RES_PREEMPT              = 6,
        RES_PREEMPT_EXCLUSIVE    = 3,
        RES_STEALTH              = 2,
        RES_SHARE                = 1,
        RES_SHARE_PASSIVE        = 6,
        RES_SCAN                 = 7;
    public static final int
        PREEMPT_ORIGUSER_SESSION_LEGACY = ( 257 );

    JPanel panel1 = new JPanel();
    JPanel jPanelQuestion = new JPanel();
    JPanel jPanelButtons = new JPanel();
    JLabel jLabelInUse = new JLabel();
    JLabel jLabelQueston = new JLabel();
    JRadioButton jRadioButtonPreempt = new JRadioButton();
    JRadioButton jRadioButtonShare = new JRadioButton();
    JRadioButton jRadioButtonStealth = new JRadioButton();
    JCheckBox jCheckBoxPassiveShare =  new JCheckBox();
    JPanel jPanelDefaultButtons = new JPanel();
    JButton jButtonOK = new JButton();
    JButton jButtonCancel = new JButton();
    JButton jButtonHelp = new JButton();
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    private ButtonGroup buttonGroup=new ButtonGroup();
    /**
     * Set only by the OK handler, so it stays false when the dialog is closed by Cancel or any
     * other way.
     */
    private boolean m_OKPressed = false;
    GridBagLayout gridBagLayout2 = new GridBagLayout();
    GridBagLayout gridBagLayout3 = new GridBagLayout();
    GridBagLayout gridBagLayout4 = new GridBagLayout();
    GridBagLayout gridBagLayout5 = new GridBagLayout();
    private String m_szHelpURL = null;
    /**
     * Copy of the constructor flag, which jbInit uses to decide whether the passive-share checkbox
     * is placed and shown.
     */
    private boolean m_bPassiveShareAvailable = false;


    public ConnectionModeDialog(Frame aFrame, boolean bShareAvail, boolean bPreemptAvail, boolean bStealthAvail, 
                                boolean bPassiveShareAvailable,String szCurUser,String szOtherUser ) 
    {
        // The third argument, false, makes the dialog non-modal, so showing it does not block the
        // caller.
        super(aFrame, "", false);

        this.m_bPassiveShareAvailable = bPassiveShareAvailable;

        // Any exception while building the layout is printed and swallowed, which can leave a
        // partly filled dialog that is still packed and shown.
        try 
        {
            jbInit(bShareAvail,bPreemptAvail,bStealthAvail, szCurUser, szOtherUser);
            pack();
            setLocationRelativeTo(aFrame);
        }
        catch(Exception e) 
        {
            e.printStackTrace();
        }
        // Making OK the default button lets Enter confirm the current choice.
        getRootPane().setDefaultButton(jButtonOK);
    }

    /**
     * Fills the texts from resource strings and wires the listeners. It then stacks three panels
     * in panel1: the question panel at row 0, the mode choices at row 1, and OK/Cancel at row 2.
     */
    private void jbInit(boolean bShareAvail, boolean bPreemptAvail, boolean bStealthAvail, String szCurrentUser, String szOtherUser) throws Exception {
        panel1.setLayout(gridBagLayout4);
        getContentPane().setLayout(gridBagLayout5);
        jPanelQuestion.setLayout(gridBagLayout2);
        jPanelButtons.setLayout(gridBagLayout3);
        jLabelInUse.setHorizontalAlignment(SwingConstants.LEADING);
        jLabelInUse.setHorizontalTextPosition(SwingConstants.LEFT);
        // A null or empty name for the other user falls back to a generic resource string, so the
        // formatted message always gets its one argument.
        if(szOtherUser == null || szOtherUser.length() == 0)
            szOtherUser = AppResourceManager.get( "SharingJoinDialog_AnotherUser" );
        Object[] Args = new Object[1];
        Args[0] = szOtherUser;
        String szMessage = AppResourceManager.get("SharingJoinDialog_SessionExistingUser_withArgs");
        szMessage = Format.QuotedMsgFormat(szMessage, Args);
        jLabelInUse.setText(szMessage);
        jRadioButtonPreempt.setText( AppResourceManager.get("SharingJoinDialog_PreemptShareMsg"));
        jRadioButtonShare.setText( AppResourceManager.get("SharingJoinDialog_ShareOption"));
        jRadioButtonStealth.setText( AppResourceManager.get("SharingJoinDialog_StealthShareMsg"));
        jCheckBoxPassiveShare.setText( AppResourceManager.get("SharingJoinDialog_PassiveShareMsg"));

        jRadioButtonPreempt.addActionListener(new ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            jRadioButtonPreempt_actionPerformed(e);
          }
        });
        jRadioButtonShare.addActionListener(new ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            jRadioButtonShare_actionPerformed(e);
          }
        });
        jRadioButtonStealth.addActionListener(new ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            jRadioButtonStealth_actionPerformed(e);
          }
        });
        // The number of allowed modes chooses between the single-mode layout, where the choice is
        // implied by the question text, and the multi-mode layout with visible radio buttons.
        int AllowedModesCount=0;
        if(bPreemptAvail)
            AllowedModesCount++;
        if(bShareAvail)
            AllowedModesCount++;
        if(bStealthAvail)
            AllowedModesCount++;

        // In the single-mode case the radio buttons are hidden, but they are still added and
        // selected further down, so getConnectionMode still reports that mode. For example, when
        // only stealth is allowed, stealth ends up selected but hidden.
        if(AllowedModesCount==1)
        {
        	jRadioButtonStealth.setVisible(false);
            jRadioButtonShare.setVisible(false);
            jRadioButtonPreempt.setVisible(false);
        	if(bPreemptAvail)
        	{
	        	jLabelQueston.setText( AppResourceManager.get("ConnectionModeDialog_How_To_Connect_Preempt"));
	            jCheckBoxPassiveShare.setVisible(false);
        	}
        	else if(bShareAvail)
            {
                jLabelQueston.setText( AppResourceManager.get("ConnectionModeDialog_How_To_Connect_Share"));
                // When share is the only mode, the checkbox is the only visible choice, so it is
                // shown only when passive share is available.
                jPanelButtons.add(jCheckBoxPassiveShare, new GridBagConstraints(0, 1, 1, 1, 0, 0
					        ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 25, 0, 10), 30, -3));
                jCheckBoxPassiveShare.setVisible(m_bPassiveShareAvailable);
            }
            else
            {
        	  jLabelQueston.setText( AppResourceManager.get("ConnectionModeDialog_How_To_Connect_Stealth"));
              jCheckBoxPassiveShare.setVisible(false);
            }
        }
        else
        {
    	    jLabelQueston.setText( AppResourceManager.get("ConnectionModeDialog_SessionSharing_Howto_Connect"));
        }


        jPanelDefaultButtons.setLayout(gridBagLayout1);
        jButtonOK.setText( AppResourceManager.get("SharingJoinDialog_OK"));
        jButtonCancel.setText( AppResourceManager.get("SharingJoinDialog_Cancel"));


        setResizable(false);
        setTitle(AppResourceManager.get("SessionSharing_To_Server"));
        jPanelQuestion.add(jLabelQueston,         new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 22), 20, 8));
        jPanelQuestion.add(jLabelInUse,         new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 0, 22), 20, 4));

        panel1.add(jPanelButtons,       new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 25, 0, 25), 0, 0));

        // iY hands out consecutive grid rows in the order share, passive checkbox, preempt,
        // stealth. For example, share with passive share plus preempt gives rows 0, 1 and 2, and a
        // mode that is not allowed takes no row.
        int iY=0;
        if(bShareAvail)
        {
            jPanelButtons.add(jRadioButtonShare,
                          new GridBagConstraints(0,iY++, 1, 1, 0.0, 0.0
                          ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 8, 0, 0), 0, 0));
            if(m_bPassiveShareAvailable)
            {
                jPanelButtons.add(jCheckBoxPassiveShare,
                                new GridBagConstraints(0,iY++, 1, 1, 0.0, 0.0
                                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 21, 0, 0), 0, 0));
            }
            buttonGroup.add(jRadioButtonShare);
            // Share is preselected whenever it is offered, so it takes precedence over the other
            // modes.
            jRadioButtonShare.setSelected(true);
            jCheckBoxPassiveShare.setVisible(m_bPassiveShareAvailable);
        }
        if(bPreemptAvail)
        {
            jPanelButtons.add(jRadioButtonPreempt,
                          new GridBagConstraints(0,iY++, 1, 1, 0.0, 0.0
                          ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 8, 0, 0), 0, 0));
            buttonGroup.add(jRadioButtonPreempt);
            // Preempt is preselected only when share is absent. The checkbox belongs to share, so
            // it is hidden when share is not offered.
            if(!bShareAvail)
            {
                jRadioButtonPreempt.setSelected(true);
                jCheckBoxPassiveShare.setVisible(false);
            }
            else
            {
                jCheckBoxPassiveShare.setVisible(m_bPassiveShareAvailable);
            }
        }
        if(bStealthAvail)
        {
            jPanelButtons.add(jRadioButtonStealth,
                          new GridBagConstraints(0,iY++, 1, 1, 0.0, 0.0
                          ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 8, 0, 0), 0, 0));
            buttonGroup.add(jRadioButtonStealth);
            // Stealth is preselected only when neither share nor preempt is offered. Each block
            // rewrites the checkbox visibility, and each gives the same result: the checkbox is
            // visible only when share and passive share are both available.
            if(!bShareAvail)
            {
                if(!bPreemptAvail)
                    jRadioButtonStealth.setSelected(true);
                jCheckBoxPassiveShare.setVisible(false);
            }
            else
            {
                jCheckBoxPassiveShare.setVisible(m_bPassiveShareAvailable);
            }
        }

        jButtonCancel.addActionListener(new java.awt.event.ActionListener() 
        {

            public void actionPerformed(ActionEvent e) 
            {
                jButtonCancel_actionPerformed(e);
            }

        });
        jButtonOK.addActionListener(new java.awt.event.ActionListener() 
        {

            public void actionPerformed(ActionEvent e) 
            {
                jButtonOK_actionPerformed(e);
            }

        });

        panel1.add(jPanelDefaultButtons,  new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(17, 0, 12, 0), 0, 0));
        jPanelDefaultButtons.add(jButtonOK, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
        jPanelDefaultButtons.add(jButtonCancel,  new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        panel1.add(jPanelQuestion,       new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 10), 0, 0));

        getContentPane().add(panel1,  new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

    }

    /**
     * Cancel leaves m_OKPressed false. Disposing frees the window, but the button objects keep
     * their selection state.
     */
    void jButtonCancel_actionPerformed(ActionEvent e) 
    {
        setVisible(false);
        dispose();
    }

    /**
     * Records the confirmation before closing; the chosen mode itself is read later from the radio
     * buttons.
     */
    void jButtonOK_actionPerformed(ActionEvent e) 
    {
        m_OKPressed = true;
        setVisible(false);
        dispose();
    }

    /**
     * Runs on user clicks, not on the setSelected calls in jbInit. The checkbox is enabled while
     * share is chosen and is left untouched when hidden.
     */
    void jRadioButtonShare_actionPerformed(ActionEvent e) 
    {
        if(jCheckBoxPassiveShare.isVisible())
            jCheckBoxPassiveShare.setEnabled(true);
    }

    /**
     * Disabling the checkbox does not clear a tick made earlier, so wasPassiveShareSet can still
     * return true after switching to preempt.
     */
    void jRadioButtonPreempt_actionPerformed(ActionEvent e) 
    {
        if(jCheckBoxPassiveShare.isVisible())
            jCheckBoxPassiveShare.setEnabled(false);
    }

    /**
     * Same handling as preempt: the checkbox is disabled but its tick is kept.
     */
    void jRadioButtonStealth_actionPerformed(ActionEvent e) 
    {
        if(jCheckBoxPassiveShare.isVisible())
            jCheckBoxPassiveShare.setEnabled(false);
    }
    public boolean wasOkPressed()
    {
        return m_OKPressed;
    }
    /**
     * Starts from stealth and is overridden when share or preempt is selected. Stealth is
     * therefore also returned when no radio button is selected at all, for example when no mode
     * was allowed.
     */
    public int getConnectionMode()
    {
        int iConMode=CONNECTION_MODE_STEALTH;
        if(jRadioButtonShare.isSelected())
        {
            iConMode = CONNECTION_MODE_SHARE;
        }
        else if(jRadioButtonPreempt.isSelected())
        {
            iConMode = CONNECTION_MODE_PREEMPT;
        }
        return iConMode;
    }
    /**
     * Reports the tick even when the checkbox is hidden or disabled.
     */
    public boolean wasPassiveShareSet()
    {
        return jCheckBoxPassiveShare.isSelected();
    }
}
