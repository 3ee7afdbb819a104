package com.valtarex.lib.gui.dialogs;

import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.util.ResourceManager;
import com.valtarex.lib.util.UsernamePassword;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/** Login dialog box.
    This dialog box prompts for a username and a password for log in purposes.
 */
public class JDialogLogin extends JDialogCentered
{
  static final ResourceManager res =
    ResourceManager.getManager( System.getProperty(
      "ResourceFile", "com.valtarex.vm.Res" ) );
  
  ImageIcon iiLogin = null;
  
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  JPanel jPanel1 = new JPanel();
  JPanel jPanelButtons = new JPanel();
  GridBagLayout gridBagLayout2 = new GridBagLayout();
  JButton jButtonCancel = new JButton();
  JButton jButtonOK = new JButton();
  JLabel jLabelLoginIcon = new JLabel();
  JLabel jLabelUsername = new JLabel();
  JLabel jLabelPassword = new JLabel();
  JTextField jTextFieldUsername = new JTextField();
  JPasswordField jPasswordField = new JPasswordField();
  GridBagLayout gridBagLayout3 = new GridBagLayout();

  /// Storage for the users credentials
  private UsernamePassword m_upCredentials = null;

  /// Set to true when the user clicks on the OK button of the dialog
  private boolean m_bOkPressed = false;

  /** Creates a new modal JDialogLogin with a frame parent
    * @param frame Frame parent
    * @param strTitle Title of dialog
    * @param upCredentials The username/password pair that represents the users credentials.
    * These credentials will initialize the dialog and store the new credentials the user
    * entered in this dialog
    * @exception ExceptionConstructorFailed Thrown if the JDialogLogin cannot be constructed
    */
  public JDialogLogin( Frame frame, String strTitle, UsernamePassword upCredentials )
    throws ExceptionConstructorFailed
  {
    // Modal, so setVisible(true) blocks until OK or Cancel disposes the dialog; wasOkPressed is
    // read after that.
    super( frame, strTitle, true );
    
    // The same credentials object is read to fill the fields and written back on OK, so the caller
    // sees the new values in it.
    m_upCredentials = upCredentials;

    try
    {
      jbInit();
      pack();
      // Pauses the constructing thread for 100 ms before asking for focus; an interrupt lands in
      // the catch and fails construction.
      Thread.sleep(100);
      jTextFieldUsername.requestFocus();
    }
    catch(Exception e)
    {
      e.printStackTrace();
      // Any build error, including a missing login24.gif resource, becomes
      // ExceptionConstructorFailed with no message.
      throw new ExceptionConstructorFailed();
    }
  }

  /** Creates a new modal JDialogLogin with a dialog parent
    * @param dialog Dialog parent
    * @param strTitle Title of dialog
    * @param upCredentials The username/password pair that represents the users credentials.
    * These credentials will initialize the dialog and store the new credentials the user
    * entered in this dialog
    * @exception ExceptionConstructorFailed Thrown if the JDialogLogin cannot be constructed
    */
  public JDialogLogin( Dialog dialog, String strTitle, UsernamePassword upCredentials )
    throws ExceptionConstructorFailed
  {
    super( dialog, strTitle, true );

    m_upCredentials = upCredentials;

    try
    {
      jbInit();
      pack();
      Thread.sleep(100);
      jTextFieldUsername.requestFocus();
    }
    catch(Exception e)
    {
      e.printStackTrace();
      throw new ExceptionConstructorFailed();
    }
  }

  private JDialogLogin()
    throws ExceptionConstructorFailed
  {
    // The title is looked up from resources and the credentials start empty; the null Frame cast
    // picks the Frame overload.
    this( (Frame)null, res.getString( "JDialogLogin_LoginTitle" ), new UsernamePassword("","") );
  }

  void jbInit() throws Exception
  {
    iiLogin = new ImageIcon( JDialogLogin.class.getResource( "login24.gif" ) );
    jPanelButtons.setLayout(gridBagLayout2);
    jButtonCancel.setText(res.getString( "JDialogLogin_Cancel" ));
    jButtonCancel.addActionListener(new java.awt.event.ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          jButtonCancel_actionPerformed(e);
        }
      });
    jButtonOK.setText(res.getString( "JDialogLogin_OK" ));
    jButtonOK.addActionListener(new java.awt.event.ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          jButtonOK_actionPerformed(e);
        }
      });

    jLabelLoginIcon.setIcon(iiLogin);

    jPanel1.setLayout(gridBagLayout3);
    jTextFieldUsername.setPreferredSize(new Dimension(150, 21));
    // A null credentials object fails here and, through the constructor's catch, is reported as
    // ExceptionConstructorFailed.
    jTextFieldUsername.setText(m_upCredentials.getUsername());
    jPasswordField.setPreferredSize(new Dimension(150, 21));
    jPasswordField.setText(m_upCredentials.getPassword());
    this.setResizable(false);
    jLabelUsername.setText(res.getString( "JDialogLogin_Username_" ));
    jLabelPassword.setText(res.getString( "JDialogLogin_Password_" ));
    getContentPane().add(jPanel1, java.awt.BorderLayout.CENTER);
    getContentPane().add(jPanelButtons, java.awt.BorderLayout.SOUTH);

    // Cancel sits in column 1 and OK in column 0; OK has the weight, so both are pushed to the
    // right.
    jPanelButtons.add(jButtonCancel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(12, 0, 11, 12), 0, 0));
    jPanelButtons.add(jButtonOK, new GridBagConstraints(0, 0, 1, 1, 0.5, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(12, 12, 11, 12), 0, 0));

    jPanel1.add(jLabelLoginIcon, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(12, 12, 0, 0), 0, 0));
    jPanel1.add(jLabelUsername, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(12, 12, 0, 0), 0, 0));
    jPanel1.add(jLabelPassword, new GridBagConstraints(1, 1, 2, 1, 0.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(12, 12, 17, 0), 0, 0));
    jPanel1.add(jTextFieldUsername, new GridBagConstraints(2, 0, 1, 1, 0.5, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(12, 12, 0, 12), 0, 0));
    jPanel1.add(jPasswordField, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.5
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(12, 12, 17, 11), 0, 0));

    // Enter in either field presses OK.
    getRootPane().setDefaultButton( jButtonOK );
  }

  void jButtonOK_actionPerformed(ActionEvent e)
  {
    m_upCredentials.setUsernamePassword( jTextFieldUsername.getText(),
      new String( jPasswordField.getPassword() ) );

    m_bOkPressed = true;

    dispose();
  }

  void jButtonCancel_actionPerformed(ActionEvent e)
  {
    // Cancel leaves the credentials untouched and wasOkPressed false.
    dispose();
  }

  /** A post-mortem method to allow clients to know if OK was pressed or not.
    * @return true if the OK button was pressed, false otherwise
    */
  public boolean wasOkPressed()
  {
    // Stays true once set; the dialog never resets it if shown again.
    return( m_bOkPressed );
  }


  /** Overridden method to set the visiblity of the dialog.
    */
  public void setVisible(boolean bVisible)
  {
    if( bVisible )
    {
      // set the default button
      getRootPane().setDefaultButton( jButtonOK );
    }
    // call the superclass
    super.setVisible(bVisible);
  }
}
