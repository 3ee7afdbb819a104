/*
 * Modal yes/no dialog that asks whether to share an existing session, with "no" preselected and a
 * single OK button. showDialog resets the answer to NO_OPTION and blocks in setVisible until OK
 * hides the dialog. It returns YES_OPTION only if the yes button was chosen. Closing the window
 * instead disposes it and leaves NO_OPTION in place.
 */
package com.valtarex.app.sharing;

import com.valtarex.util.AppResourceManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

public class JoinSessionDialog 
  extends JDialog
{
  /**
   * Holds a JOptionPane constant written by showDialog and by the OK handler.
   */
  protected int m_userSelection;
  private ButtonGroup buttonGroup1;
  private JPanel m_buttonPanel;
  private JPanel m_choicePanel;
  private JPanel m_contentPanel;
  private JTextArea m_messageArea;
  private JButton m_okButton;
  private JRadioButton m_yesRadioButton;
  private JRadioButton noRadioButton;

  /**
   * The dialog's owner is a fresh JFrame, not the frame passed in. The given frame supplies only
   * the icon and the screen position, so it must not be null. The fixed 450 by 160 size set after
   * initComponents replaces the size that pack computed.
   */
  public JoinSessionDialog( JFrame frame )
  {
    super( new JFrame(), true );
    initComponents();
    setResizable( false );
    setSize( 450, 160 );
    setIconImage( frame.getIconImage() );
    setTitle( AppResourceManager.get( "OptionsDialog_Title" ) );
    setLocationRelativeTo( frame );
  }

  /**
   * Lays out two rows in the content pane: row 0 is a titled panel with the wrapped read-only
   * message above the two radio buttons, and row 1 holds the OK button.
   */
  private void initComponents()
  {
    buttonGroup1 = new ButtonGroup();
    m_contentPanel = new JPanel();
    m_messageArea = new JTextArea();
    m_choicePanel = new JPanel();
    m_yesRadioButton = new JRadioButton();
    noRadioButton = new JRadioButton();
    m_buttonPanel = new JPanel();
    m_okButton = new JButton();

    setDefaultCloseOperation( WindowConstants.DISPOSE_ON_CLOSE );
    setTitle( AppResourceManager.get( "OptionsDialog_Title" ) );
    getContentPane().setLayout( new GridBagLayout() );

    m_contentPanel.setBorder( BorderFactory.createTitledBorder( "" ) );
    m_contentPanel.setLayout( new GridBagLayout() );

    m_messageArea.setEditable( false );
    // Giving the text area the panel background makes the read-only message look like a label,
    // while it still wraps at word boundaries over 40 columns.
    m_messageArea.setBackground( UIManager.getDefaults().getColor(
      "Panel.background" ) );
    m_messageArea.setColumns( 40 );
    m_messageArea.setLineWrap( true );
    m_messageArea.setText( AppResourceManager.get(
      "SharingJoinDialog_SessionExists" ) );
    m_messageArea.setWrapStyleWord( true );
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new Insets( 10, 10, 0, 10 );
    m_contentPanel.add( m_messageArea, gridBagConstraints );

    m_choicePanel.setLayout( new GridBagLayout() );

    // Both radio buttons share one group, so exactly one is selected at any time, starting with
    // no.
    buttonGroup1.add( m_yesRadioButton );
    m_yesRadioButton.setText( AppResourceManager.get( 
      "SharingJoinDialog_ApproveShareMsg" ) );
    GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridwidth = GridBagConstraints.REMAINDER;
    gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints1.weightx = 1.0;
    gridBagConstraints1.insets = new Insets( 0, 30, 0, 0 );
    m_choicePanel.add( m_yesRadioButton, gridBagConstraints1 );

    buttonGroup1.add( noRadioButton );
    noRadioButton.setSelected( true );
    noRadioButton.setText( AppResourceManager.get(
      "SharingJoinDialog_DeclineShareMsg" ) );
    GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
    gridBagConstraints2.gridwidth = GridBagConstraints.REMAINDER;
    gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints2.weightx = 1.0;
    gridBagConstraints2.insets = new Insets( 0, 30, 0, 0 );
    m_choicePanel.add( noRadioButton, gridBagConstraints2 );

    GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
    gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints3.insets = new Insets( 0, 10, 10, 10 );
    m_contentPanel.add( m_choicePanel, gridBagConstraints3 );
    GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
    gridBagConstraints4.gridx = 0;
    gridBagConstraints4.gridy = 0;
    gridBagConstraints4.fill = GridBagConstraints.HORIZONTAL;
    getContentPane().add( m_contentPanel, gridBagConstraints4 );

    m_buttonPanel.setLayout( new GridBagLayout() );

    m_okButton.setText( AppResourceManager.get( "IDFF_OK" ) );
    m_okButton.addActionListener( new ActionListener()
    {
      public void actionPerformed( ActionEvent evt )
      {
        m_okButtonActionPerformed( evt );
      }
    } );
    GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
    gridBagConstraints5.insets = new Insets( 5, 5, 20, 5 );
    m_buttonPanel.add( m_okButton, gridBagConstraints5 );
    GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
    gridBagConstraints6.gridx = 0;
    gridBagConstraints6.gridy = 1;
    getContentPane().add( m_buttonPanel, gridBagConstraints6 );

    pack();
  }

  /**
   * Only hides the dialog, which ends the modal wait in showDialog. The dialog is not disposed, so
   * it can be shown again.
   */
  private void m_okButtonActionPerformed( ActionEvent evt )
  {
    m_userSelection = m_yesRadioButton.isSelected() ? 
      JOptionPane.YES_OPTION : JOptionPane.NO_OPTION;
    setVisible( false );
  }

  /**
   * Because of the reset before showing, closing the window without OK yields NO_OPTION even if an
   * earlier call returned YES_OPTION.
   */
  public int showDialog()
  {
    m_userSelection = JOptionPane.NO_OPTION;
    setVisible( true );
    return m_userSelection;
  }

  /**
   * Returns the answer from the latest OK press or showDialog reset.
   */
  public int getUserSelection()
  {
    return m_userSelection;
  }
}
