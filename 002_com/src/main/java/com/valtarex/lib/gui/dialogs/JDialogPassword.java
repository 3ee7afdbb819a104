package com.valtarex.lib.gui.dialogs;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.gui.components.ButtonPanel;
import com.valtarex.lib.util.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

/**
 * Modal dialog that asks for a password and, unless the verify field is hidden, for a second copy
 * that must match. The result code is read from getValue after the dialog closes.
 */
public class JDialogPassword extends JDialogCentered
{

   /* ____ static properties ____ */

   static final ResourceManager res = ResourceManager.getManager(System.getProperty("ResourceFile", "com.valtarex.vm.Res"));
   /**
    * The trace context names the progress dialog, so log lines from this class appear under that
    * name.
    */
   private static final String TRACE_CONTEXT = "JDialogProgress";
   private static final String DEFAULT_TITLE = res.getString("JDialogPassword_Enter_Password");
   public static final int OK_OPTION = 0;
   public static final int CANCEL_OPTION = 1;
   public static final int CLOSED_OPTION = -1;

   private String m_szPassword = null;
   private char[] m_acPassword = null;
   /**
    * Starts as CLOSED_OPTION, so a dialog that is hidden without OK or Cancel reports closed.
    */
   private int m_nValue = CLOSED_OPTION;

   /**********************************************************************
    * Constructor
    **********************************************************************/
   public JDialogPassword(Frame parent) throws ExceptionConstructorFailed
   {
      this(parent, DEFAULT_TITLE);
   }

   /**********************************************************************
    * Constructor
    * @param parent   reference to the parent frame
    * @param title    title for the dialog
    **********************************************************************/
   public JDialogPassword(Frame parent, String title) throws ExceptionConstructorFailed
   {
      // Both constructors are modal, so setVisible(true) blocks until OK, Cancel or window close
      // hides or disposes the dialog.
      super(parent, title, true);
      try
      {
         jbInit();
         setTitle(title);
         ButtonPanel.equalize(m_jpButtonPanel);
         pack();
         setResizable(false);
         m_jpfPassword.requestFocus();
      }
      catch (Exception e)
      {
         // Setup failures are only printed; the constructor still returns a dialog, which may be
         // incomplete.
         e.printStackTrace();
      }
   }

   /**********************************************************************
    * Constructor
    **********************************************************************/
   public JDialogPassword(Dialog parent) throws ExceptionConstructorFailed
   {
      this(parent, DEFAULT_TITLE);
   }

   /**********************************************************************
    * Constructor
    * @param parent   reference to the parent dialog
    * @param title    title for the dialog
    **********************************************************************/
   public JDialogPassword(Dialog parent, String title) throws ExceptionConstructorFailed
   {
      // call the constructor in our parent's class
      super(parent, title, true);
      // initialize the components
      try
      {
         jbInit();
         setTitle(title);
         ButtonPanel.equalize(m_jpButtonPanel);
         pack();
         setResizable(false);
         // Focus is requested before the dialog is shown, so the first field may not actually get
         // focus.
         m_jpfPassword.requestFocus();
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
   }

   /**********************************************************************
    * Initialize the AWT components for this dialog
    **********************************************************************/
   private void jbInit() throws Exception
   {
      m_jPanel.setLayout(gridBagLayout1);
      // The panel is added here and again at the end of jbInit with BorderLayout.CENTER; the
      // second add re-places the same component.
      getContentPane().add(m_jPanel);
      m_jlPassword.setText(res.getString("JDialogPassword_Password_"));
      m_jlPasswordVerify.setText(res.getString("JDialogPassword_Verify_Password_"));
      m_jpfPassword.setPreferredSize(new Dimension(116, 21));
      m_jpfPasswordVerify.setPreferredSize(new Dimension(116, 21));
      m_jpButtonPanel.setLayout(gridBagLayout2);
      m_jbOk.setText(res.getString("JDialogPassword_OK"));
      m_jbCancel.setText(res.getString("JDialogPassword_Cancel"));
      // The same default button is set again in setVisible, each time the dialog is shown.
      this.getRootPane().setDefaultButton(m_jbOk);
      m_jbOk.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            m_jbOk_actionPerformed(e);
         }
      });
      m_jbCancel.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            m_jbCancel_actionPerformed(e);
         }
      });
      this.addWindowListener(new WindowAdapter()
      {
         public void windowClosing(WindowEvent e)
         {
            this_windowClosing(e);
         }
      });
      // Row 0 holds the label and first field, row 1 the verify label and field, and row 2 the
      // button panel. RELATIVE places each component right after the previous one in its row.
      m_jPanel.add(m_jlPassword, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0.0, 0.5, GridBagConstraints.EAST,
            GridBagConstraints.NONE, new Insets(20, 20, 5, 5), 0, 0));
      m_jPanel.add(m_jpfPassword, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, GridBagConstraints.REMAINDER, 1, 1.0, 0.5,
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(20, 5, 5, 30), 1, 1));
      m_jPanel.add(m_jlPasswordVerify, new GridBagConstraints(GridBagConstraints.RELATIVE, 1, 1, 1, 0.0, 0.5, GridBagConstraints.EAST,
            GridBagConstraints.NONE, new Insets(5, 20, 5, 5), 0, 0));
      m_jPanel.add(m_jpfPasswordVerify, new GridBagConstraints(GridBagConstraints.RELATIVE, 1, GridBagConstraints.REMAINDER, 1, 1.0,
            0.5, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 30), 1, 1));
      m_jPanel.add(m_jpButtonPanel, new GridBagConstraints(GridBagConstraints.RELATIVE, 2, GridBagConstraints.REMAINDER, 1, 1.0, 0.9,
            GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
      m_jpButtonPanel.add(m_jbOk, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
            GridBagConstraints.NONE, new Insets(5, 10, 5, 10), 0, 0));
      m_jpButtonPanel.add(m_jbCancel, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
            GridBagConstraints.NONE, new Insets(5, 10, 5, 10), 0, 0));
      getContentPane().add(m_jPanel, BorderLayout.CENTER);
   }

   /* ____ static public access methods ____ */

   /**********************************************************************
    * Static method that displays a modal dialog and returns whether the
    * user pressed OK or CANCEL.
    *   OK_OPTION     - OK was pressed.
    *   CANCEL_OPTION - CANCEL was pressed
    * @param aframe         parent frame
    * @param sbPassword     reference to a zero length StringBuffer used
    *                       to return the entered password.
    * @return the result of pressing OK or CANCEL
    **********************************************************************/
   static public int showDialog(Frame aframe, StringBuffer sbPassword) throws ExceptionInvalidArgument
   {
      return showDialog(aframe, DEFAULT_TITLE, sbPassword);
   }

   /**********************************************************************
    * Static method that displays a modal dialog and returns whether the
    * user pressed OK or CANCEL.
    *   OK_OPTION     - OK was pressed.
    *   CANCEL_OPTION - CANCEL was pressed
    * @param aframe         parent frame
    * @param szTitle        dialog title
    * @param sbPassword     reference to a zero length StringBuffer used
    *                       to return the entered password.
    * @return the result of pressing OK or CANCEL
    **********************************************************************/
   static public int showDialog(Frame aframe, String szTitle, StringBuffer sbPassword) throws ExceptionInvalidArgument
   {
      // The password is appended to the buffer, so a non-empty buffer would mix old content with
      // the new password; it is rejected instead.
      if (sbPassword == null || sbPassword.length() != 0)
      {
         String szMessage = "Invalid argument: sbPassword, the given StringBuffer must not be null and must be of length zero.";
         Trace.logError(TRACE_CONTEXT, szMessage);
         throw new ExceptionInvalidArgument(szMessage);
      }

      JDialogPassword jdlg = null;
      try
      {
         // setVisible blocks here until the modal dialog is hidden, so getValue below reads the
         // user's choice.
         jdlg = new JDialogPassword(aframe, szTitle);
         jdlg.setVisible(true);
      }
      catch (ExceptionConstructorFailed e)
      {
      }
      int nReturn = JDialogPassword.CLOSED_OPTION;
      if (jdlg != null)
      {
         nReturn = jdlg.getValue();
         if (nReturn == JDialogPassword.OK_OPTION)
         {
            char[] acPassword = jdlg.getPassword();
            // On OK with no password, the buffer stays empty while the result is still OK_OPTION,
            // so callers must check the buffer length as well as the result.
            if (acPassword != null && acPassword.length != 0)
            {
               sbPassword.append(acPassword);
            }
            else
               acPassword = null;
         }
         else
         {
            char[] acPassword = null;
            acPassword = null;
         }
         // The dialog is disposed on every path where it was created, including Cancel and close.
         jdlg.dispose();
      }
      else
      {
         char[] acPassword = null;
         acPassword = null;
      }
      return nReturn;
   }

   /**********************************************************************
    * Static method that displays a modal dialog and returns whether the
    * user pressed OK or CANCEL.
    *   OK_OPTION     - OK was pressed.
    *   CANCEL_OPTION - CANCEL was pressed
    * @param dialog         parent dialog
    * @param sbPassword     reference to a zero length StringBuffer used
    *                       to return the entered password.
    * @return the result of pressing OK or CANCEL
    **********************************************************************/
   static public int showDialog(Dialog dialog, StringBuffer sbPassword) throws ExceptionInvalidArgument
   {
      return JDialogPassword.showDialog(dialog, DEFAULT_TITLE, sbPassword);
   }

   /**********************************************************************
    * Static method that displays a modal dialog and returns whether the
    * user pressed OK or CANCEL.
    *   OK_OPTION     - OK was pressed.
    *   CANCEL_OPTION - CANCEL was pressed
    * @param dialog         parent dialog
    * @param szTitle        dialog title
    * @param sbPassword     reference to a zero length StringBuffer used
    *                       to return the entered password.
    * @return the result of pressing OK or CANCEL
    **********************************************************************/
   static public int showDialog(Dialog dialog, String szTitle, StringBuffer sbPassword)
         throws ExceptionInvalidArgument
   {
      return JDialogPassword.showDialog(dialog, szTitle, sbPassword, true);
   }

   /**********************************************************************
    * Static method that displays a modal dialog and returns whether the
    * user pressed OK or CANCEL.
    *   OK_OPTION     - OK was pressed.
    *   CANCEL_OPTION - CANCEL was pressed
    * @param dialog         parent dialog
    * @param szTitle        dialog title
    * @param sbPassword     reference to a zero length StringBuffer used
    *                       to return the entered password.
    * @param bVerifyPass    true to verify the user input. If set to false
    *                       there will only be one password field.
    * @return the result of pressing OK or CANCEL
    **********************************************************************/
   static public int showDialog(Dialog dialog, String szTitle, StringBuffer sbPassword, boolean bVerifyPass)
         throws ExceptionInvalidArgument
   {
      // Same precondition as the Frame overload: the buffer must be non-null and empty.
      if (sbPassword == null || sbPassword.length() != 0)
      {
         String szMessage = "Invalid argument: sbPassword, the given StringBuffer must not be null and must be of length zero.";
         Trace.logError(TRACE_CONTEXT, szMessage);
         throw new ExceptionInvalidArgument(szMessage);
      }

      JDialogPassword jdlg = null;
      try
      {
         jdlg = new JDialogPassword(dialog, szTitle);
         // Hiding the verify field also switches OK handling to single-field mode, because
         // m_jbOk_actionPerformed checks whether that field is visible.
         jdlg.m_jlPasswordVerify.setVisible(bVerifyPass);
         jdlg.m_jpfPasswordVerify.setVisible(bVerifyPass);
         // The layout is packed again so that hiding the verify row shrinks the dialog.
         jdlg.pack();
         jdlg.setVisible(true);
      }
      catch (ExceptionConstructorFailed e)
      {
      }
      int nReturn = CLOSED_OPTION;
      if (jdlg != null)
      {
         nReturn = jdlg.getValue();
         if (nReturn == OK_OPTION)
         {
            char[] acPassword = jdlg.getPassword();
            if (acPassword != null && acPassword.length != 0)
            {
               sbPassword.append(acPassword);
            }
            else
               acPassword = null;
         }
         else
         {
            char[] acPassword = null;
            acPassword = null;
         }
         jdlg.dispose();
      }
      else
      {
         char[] acPassword = null;
         acPassword = null;
      }
      return nReturn;
   }

   /* ____ public access methods ____ */

   /**********************************************************************
    * Overridden setVisible method. Sets the default button to the OK
    * button before making the dialog visible.
    **********************************************************************/
   public void setVisible(boolean bVisible)
   {
      // The default button is reasserted each time the dialog is shown, so Enter triggers OK.
      if (bVisible)
      {
         this.getRootPane().setDefaultButton(m_jbOk);
      }
      super.setVisible(bVisible);
   }

   /**********************************************************************
    * Sets the result value of this dialog from pressing OK or CANCEL.
    *   OK_OPTION     - OK was pressed.
    *   CANCEL_OPTION - CANCEL was pressed
    * @param nValue one of OK_OPTION or CANCEL_OPTION
    **********************************************************************/
   public void setValue(int nValue)
   {
      m_nValue = nValue;
   }

   /**********************************************************************
    * Gets the result value of this dialog from pressing OK or CANCEL.
    *   OK_OPTION     - OK was pressed.
    *   CANCEL_OPTION - CANCEL was pressed
    * @return one of OK_OPTION or CANCEL_OPTION
    **********************************************************************/
   public int getValue()
   {
      // The value is CLOSED_OPTION if the window was closed or ESC was pressed, not only OK or
      // CANCEL.
      return (m_nValue);
   }

   /**********************************************************************
    * Returns the input password or null if CANCEL was previously pushed.
    * @return the input password
    **********************************************************************/
   public String getStringPassword()
   {
      return (m_szPassword);
   }

   /**********************************************************************
    * Returns the input password as a char[] or null if CANCEL was
    * previously pushed.
    * @return the input password
    **********************************************************************/
   public char[] getPassword()
   {
      // The array is the field's own char[] from getPassword and is not cleared here. It is null
      // when both fields were left blank in verify mode.
      return (m_acPassword);
   }

   /**********************************************************************
    * Something in the UI has been acted upon...
    * If the OK button was pressed, get the password entered by the user then
    * set result to OK_OPTION and close the dialog.
    * Set the value of this dialog to OK_OPTION and close this dialog.
    **********************************************************************/
   private void m_jbOk_actionPerformed(ActionEvent e)
   {
      Trace.logInfo(TRACE_CONTEXT, "OK pressed. \"" + getTitle() + "\" dialog is closing...");
      char[] acPass1 = m_jpfPassword.getPassword();
      // The string form is trimmed but the char[] is not. Whitespace therefore counts in the
      // returned password but not in the blank or match checks.
      String szPass1 = new String(acPass1).trim();
      // With the verify field hidden, any input, even empty, is accepted without confirmation.
      if (!m_jpfPasswordVerify.isVisible())
      {
         m_acPassword = acPass1;
         m_szPassword = szPass1;
         m_nValue = OK_OPTION;
         setVisible(false);
      }
      else
      {
         char[] acPass2 = m_jpfPasswordVerify.getPassword();
         String szPass2 = new String(acPass2).trim();
         // Validate the input. If the input is valid then set the value to
         // OK and hide the dialog. First check to see if they're trying to
         // set no password.
         if (szPass1.length() == 0 && szPass2.length() == 0)
         {
            m_acPassword = null;
            m_szPassword = null;
            m_nValue = OK_OPTION;
            setVisible(false);
         }
         // Otherwise, validate the input. If both input strings are the
         // same and they have nonzero lengths then enable the user to
         // select the password.
         else if (szPass1.length() != 0 && szPass2.length() != 0 && szPass1.equals(szPass2))
         {
            m_acPassword = acPass1;
            m_szPassword = szPass1;
            m_nValue = OK_OPTION;
            setVisible(false);
         }
         // Otherwise, there must be a mismatch.  Notify the user and let
         // them try again.
         else
         {
            Message.show(this, res.getString("JDialogPassword_password_mismatch"));
            // On a mismatch the dialog stays open and the value is not changed.
            m_jpfPasswordVerify.requestFocus();
         }
      }
   }

   /**********************************************************************
    * Something in the UI has been acted upon CANCEL has been pushed so
    * set the value of this dialog to CANCEL_OPTION and close this dialog.
    * @param e  the ActionEvent that occurred
    **********************************************************************/
   private void m_jbCancel_actionPerformed(ActionEvent e)
   {
      Trace.logInfo(TRACE_CONTEXT, "Cancel pressed. \"" + getTitle() + "\" dialog is closing...");
      m_nValue = CANCEL_OPTION;
      setVisible(false);
   }

   /**********************************************************************
    * If the window is being closed then set the value of this dialog to
    * CLOSED_OPTION and close this dialog.
    * @param e  the WindowEvent that occurred
    **********************************************************************/
   private void this_windowClosing(WindowEvent e)
   {
      Trace.logInfo(TRACE_CONTEXT, "\"" + getTitle() + "\" dialog is closing...");
      m_nValue = CLOSED_OPTION;
      // The dialog is disposed rather than hidden; showDialog still reads the value and calls
      // dispose again afterwards.
      dispose();
   }

   /**********************************************************************
    * Handles the ESC key by setting the value of this dialog to
    * CLOSED_OPTION.
    **********************************************************************/
   public boolean doEscape()
   {
      Trace.logInfo(TRACE_CONTEXT, "<ESC> key pressed. \"" + getTitle() + "\" dialog is closing...");
      m_nValue = CLOSED_OPTION;
      // Only the result is set here. Returning false is handled by code in the parent class.
      return false;
   }

   /* ____ GUI components ____ */

   // container objects
   JPanel m_jPanel = new JPanel();
   GridBagLayout gridBagLayout1 = new GridBagLayout();
   JLabel m_jlPassword = new JLabel();
   JPasswordField m_jpfPassword = new JPasswordField();
   JLabel m_jlPasswordVerify = new JLabel();
   JPasswordField m_jpfPasswordVerify = new JPasswordField();
   JPanel m_jpButtonPanel = new JPanel();
   GridBagLayout gridBagLayout2 = new GridBagLayout();
   JButton m_jbOk = new JButton();
   JButton m_jbCancel = new JButton();

}
