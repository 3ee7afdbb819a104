package com.valtarex.app.kvm.components;

import com.valtarex.app.MainController;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class HelpAboutDialog extends JDialog
{
	protected MainController m_controller;
	
	public HelpAboutDialog(MainController controller, boolean modal)
	{
		// The main frame becomes the dialog's owner, so the dialog stays tied to that window; the
		// caller chooses whether it blocks input to the frame.
		super(controller.getMainFrame(), modal);
		
		m_controller = controller;
		// Must run before the listener is added, because m_okButton is only created inside
		// initComponents; swapping the order would throw a NullPointerException.
		initComponents();
		
		m_okButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e)
            {
                // OK only hides the dialog, so the same instance can be shown again. Disposal
                // happens only when the window is closed by its frame control.
                setVisible(false);
            }
        });
	}
	
    /**
     * Tab index 0 selects the video viewer texts and 1 the virtual media texts. Any other index
     * leaves the previous label and title as they were. For example, with index 1 the label
     * becomes IDFF_VIRTUALMEDIA_CONTROL and the title HelpAboutDialog_Title_VM.
     */
    public void setAboutInfo() {
        if (m_controller.getSelectedTabIndex() == 0)
        {
            m_aboutLable.setText(m_controller.getResource("IDFF_VIDEOVIEWER_CONTROL"));
            setTitle(m_controller.getResource("HelpAboutDialog_Title"));
        }
        else  if (m_controller.getSelectedTabIndex() == 1)
        {
            m_aboutLable.setText(m_controller.getResource("IDFF_VIRTUALMEDIA_CONTROL"));
            setTitle(m_controller.getResource("HelpAboutDialog_Title_VM"));
        }        
    }	
    
	private void initComponents()
	{
		m_labelPanel = new JPanel();
		m_aboutLable = new JLabel();
		m_versionLabel = new JLabel();
		m_copyrightLabel = new JLabel();
		m_buttonPanel = new JPanel();
        m_okButton = new JButton();
		
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setTitle(m_controller.getResource("HelpAboutDialog_Title"));
		m_labelPanel.setLayout(new GridBagLayout());
        
		// about label
        m_aboutLable.setText(m_controller.getResource("IDFF_VIDEOVIEWER_CONTROL")); // NOI18N

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.insets = new Insets(10, 10, 10, 10);
        m_labelPanel.add(m_aboutLable, gridBagConstraints);

        // version label
        m_versionLabel.setText(m_controller.getResource("IDFF_VERSION")); // NOI18N

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        m_labelPanel.add(m_versionLabel, gridBagConstraints);

        // copyright label
        m_copyrightLabel.setText(m_controller.getResource("IDFF_COPYRIGHT")); // NOI18N

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.insets = new Insets(10, 10, 10, 10);
        m_labelPanel.add(m_copyrightLabel, gridBagConstraints);

        // The content pane uses BorderLayout by default, so the labels fill the center and the
        // button panel sits at the bottom.
        getContentPane().add(m_labelPanel, java.awt.BorderLayout.CENTER);

        // ok button        
        m_okButton.setText(m_controller.getResource("Dialog_OK")); // NOI18N
		m_buttonPanel.add(m_okButton);

		getContentPane().add(m_buttonPanel, java.awt.BorderLayout.SOUTH);

		// Sizes the window from the preferred sizes of the initial texts; later setText calls do
		// not resize it.
		pack();
	}
	
    /** 
     * m_aboutLabel will contain either Video Viewer Control or Virtual Media Control depending on
     * the tab selected.
     */
    private JLabel m_aboutLable;
    /**
     * holds buttons.
     */
    private JPanel m_buttonPanel;
    /**
     * m_copyrightLabel contains the copy right info.
     */
    private JLabel m_copyrightLabel;
    /**
     * m_labelPanel contains all the labels.
     */
    private JPanel m_labelPanel;
    /**
     * ok button.
     */
    private JButton m_okButton;
    /**
     * m_versionLabel contains version info.
     */
    private JLabel m_versionLabel;	
}
