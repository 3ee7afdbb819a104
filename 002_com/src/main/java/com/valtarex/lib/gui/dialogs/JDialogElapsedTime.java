/*
 * Shows a non-modal dialog with a switchable status message area, a label counting elapsed seconds
 * and a Cancel button. Making it visible starts a ThreadTimeElapsed whose performTask posts label
 * updates to the Swing event thread, and hiding it stops and drops that thread. Cancel, the window
 * close box, Escape and Enter all set a cancel flag and call every registered ActionListener.
 * Callers may also poll checkCancelButton, which reads and clears that flag. disableParent and
 * reEnableParent toggle the owning frame around the work.
 */
package com.valtarex.lib.gui.dialogs;

import com.valtarex.lib.util.ResourceManager;
import com.valtarex.lib.util.ThreadContinuous;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/** A JDialog with a label that updates every second to reflect the time that has
  elapsed since the dialog pops up.
  */
public class JDialogElapsedTime extends JDialogCentered
  implements ActionListener
{
  /**
   * The bundle name comes from the ResourceFile system property, falling back to a fixed default,
   * and all visible texts are looked up here.
   */
  static final ResourceManager res = 
    ResourceManager.getManager(System.getProperty(
      "ResourceFile", "com.valtarex.vm.Res"));

  JPanel panelControls = new JPanel();
  JLabel jLabelStatus = new JLabel();
  JLabel jLabelElapsedTime = new JLabel();
  JButton jButtonCancel = new JButton();

  GridBagLayout gridBagLayout1 = new GridBagLayout();
  /**
   * A horizontal strut in grid row 2. Its internal padding of 250 by 25 keeps the dialog at least
   * about 258 pixels wide even when the message is short.
   */
  Component componentFill;
  
  // action command - the program directly defines this fixed string
  private static String ENTER_KEY = "Enter Key";  

  /**
   * Assigned only after pack in the constructor. disableParent calls it without a null check, so
   * that method needs a non-null frame.
   */
  private Frame m_frameParent = null;
  
  // while this dialog is visible, it runs a thread that waits a second  
  // and then updates the time elapsed on the label
  ThreadTimeElapsed m_threadTimeElapsed = null;
  
  /** true when the user has hit the cancel button.  Initially false, set to true Cancel is pressed*/
  private boolean m_bCancel = false;
  
  /// Set to true if the parent is disabled to prevent duplicate connections
  private boolean m_bParentDisabled = false;
  
  /** A Vector of ActionListeners to notify when the Cancel button is pressed */
  protected Vector m_vListenerList = new Vector();
  
  // a generic message
  public static final String DEFAULT_PANEL="DEFAULT_PANEL";
  /**
   * Holds the default message panel under DEFAULT_PANEL plus one panel per addMessage key, and
   * m_cardLayout shows one of them at a time.
   */
  protected JPanel m_cardLayoutPanel = new JPanel();
  protected CardLayout m_cardLayout = new CardLayout();
  // display this message when setMessage() is called    
  protected JPanel m_defaultMessagePanel = new JPanel();


  GridBagLayout gridBagLayout2 = new GridBagLayout();
  
  /**
   * Builds the UI, puts the message in the default card and packs around it. Any exception is
   * printed and swallowed, so a failure leaves a partly built dialog rather than an exception for
   * the caller.
   */
  public JDialogElapsedTime(Frame frame, String title, String message)
  {
    super( frame, title, false /* not modal */ );
    try
    {      
      jbInit();
            
      setMessage(message);  
      jLabelElapsedTime.setText(res.getString("JDialogElapsedTime_Please_wait_"));
            
      pack();
      m_frameParent = frame;
      setTitle(title);
      m_bCancel = false;  
      jButtonCancel.requestFocus();
      
      // The superclass constructor already routed Escape to this listener, and this adds Enter, so
      // both keys arrive in actionPerformed below.
      activateKeyboardControl();
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }
  }
  
  /**
   * Passing an empty message means setMessage replaces the connecting text that jbInit placed in
   * the status label with an empty string.
   */
  public JDialogElapsedTime(Frame frame, String title)
  {
    this(frame, title, "");
  }
  
  void jbInit() throws Exception
  {
    m_cardLayoutPanel.setLayout(m_cardLayout);
    m_defaultMessagePanel.setLayout(gridBagLayout2);

    componentFill = Box.createHorizontalStrut(8);
    jLabelStatus.setText(res.getString("JDialogElapsedTime_Connecting_to_remote"));
    jLabelElapsedTime.setText(res.getString("JDialogElapsedTime_Please_wait_"));
    panelControls.setLayout(gridBagLayout1);
    jButtonCancel.setText(res.getString("JDialogElapsedTime_Cancel"));
    jButtonCancel.addActionListener(new java.awt.event.ActionListener() 
    {
      public void actionPerformed(ActionEvent e)
      {
        jButtonCancel_actionPerformed(e);
      }
    });
    
    this.setResizable(false);
    // Cells are placed by gridy, not by add order: row 0 holds the message cards, row 1 the
    // elapsed label, row 2 the filler and row 3 the Cancel button.
    panelControls.add(m_cardLayoutPanel, new GridBagConstraints(0, 0, 1, 1, 0.5, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(12, 12, 0, 11), 0, 0));
    m_defaultMessagePanel.add(jLabelStatus, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    m_cardLayoutPanel.add(m_defaultMessagePanel, DEFAULT_PANEL);    
    panelControls.add(jLabelElapsedTime, new GridBagConstraints(0, 1, 1, 1, 0.5, 0.0
            ,GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(12, 12, 0, 11), 0, 0));
    panelControls.add(jButtonCancel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(12, 12, 11, 11), 0, 0));
    panelControls.add(componentFill, new GridBagConstraints(0, 2, 1, 1, 0.5, 0.5
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 250, 25));

    getContentPane().add(panelControls, java.awt.BorderLayout.CENTER);
    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    addWindowListener(new WindowAdapter() 
    {
      public void windowClosing(WindowEvent e) 
      {
        m_bCancel = true;
        // Listeners get a null event here and from doEscape, so they must not rely on the event
        // object.
        fireCancelButtonPressed(null);
      }
    });
  }
  
  /**
   * Each call adds a new one-label card under strKey. It stays hidden until showMessageForKey
   * selects it.
   */
  public void addMessage(String strKey, String strMessage)
  {
    GridBagConstraints constraints = 
      new GridBagConstraints( 0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
       GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 );
      
    JPanel panel = new JPanel();
    panel.setLayout( new GridBagLayout() );
    panel.add( new JLabel( strMessage ), constraints );      

    m_cardLayoutPanel.add(panel, strKey);
  }
  
  public void setMessage( String strMessage )
  {
    jLabelStatus.setText( strMessage );
    // A plain message always switches back to the default card, even if a keyed card was showing.
    m_cardLayout.show(m_cardLayoutPanel, DEFAULT_PANEL);
  }
  
  public void showMessageForKey( String strKey )
  {
    // CardLayout shows nothing new for a key that was never added, so the current card stays.
    m_cardLayout.show(m_cardLayoutPanel, strKey);
  }
  
  
  /**
   * Enter and Escape both cancel. doEscape's result is ignored and, unlike the superclass handler,
   * this never hides or disposes the dialog, so it stays open.
   */
  public void actionPerformed(ActionEvent e)
  {
    String actionCommand = e.getActionCommand();

    if( actionCommand.equals( ENTER_KEY ) )
    {
      doEscape();
    }
    
    if(e.getActionCommand().equals(ESCAPE_KEY))
    {
      // ESC is handled like pressing Cancel
      doEscape();
    }    
  }    
  
  public void setVisible(boolean visible)
  {      
    if( visible )
    {
      // The null check stops a second counter from starting on repeated setVisible(true). Hiding
      // stops and clears the counter, so the next show counts again from zero.
      if( m_threadTimeElapsed == null )
      {
        m_threadTimeElapsed = new ThreadTimeElapsed();
        m_threadTimeElapsed.start();
      }
    }
    else
    {
      if( m_threadTimeElapsed != null )
      {
        m_threadTimeElapsed.stopThread();
        m_threadTimeElapsed = null;
      }
    }
    
    super.setVisible(visible);
  }

  
  void jButtonCancel_actionPerformed(ActionEvent e)
  {
    m_bCancel = true;
    
    fireCancelButtonPressed( e );
  }
  
  public boolean doEscape()
  {
    m_bCancel = true;
    
    fireCancelButtonPressed( null );
    
    return( false );
  }   
  
  /** The dialog has special keyboard control installed.  This enables it.  It
    should be called from the dialog's constructors.
    */
  private void activateKeyboardControl()
  {
    getRootPane().registerKeyboardAction(this,ENTER_KEY,
      KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0),JComponent.WHEN_IN_FOCUSED_WINDOW);
  }  
  
  /** Check to see if the <b>Cancel</b> button has been pushed and reset it.
    * @return A boolean value indicating if the Cancel button has been pushed
    */
  public boolean checkCancelButton()
  { 
    // Reads and clears the flag. After one press, two polls return true and then false, so each
    // cancel is reported to a poller only once.
    boolean bReturn = m_bCancel; 
    m_bCancel = false; 
    
    return( bReturn ); 
  }
  
  public void setEnableCancelButton( boolean bEnable )
  {
    jButtonCancel.setEnabled( bEnable );
  }
  
  public void setCancelButtonText( String strText )
  {
    jButtonCancel.setText( strText );
  }
  
  public boolean isEnableCancelButton()
  {
    return( jButtonCancel.isEnabled() );
  }  
  
  public void disableParent()
  {
    m_frameParent.setEnabled( false );
    // The flag makes reEnableParent enable only a frame this dialog disabled. A second
    // reEnableParent call does nothing.
    m_bParentDisabled = true;
  }
  
  public void reEnableParent()
  {
    if( m_bParentDisabled )
    {
      m_frameParent.setEnabled( true );
      m_bParentDisabled = false;
    }
  }   
  
  public void addListener(ActionListener listener)
  {
    m_vListenerList.addElement(listener);    
  }
      
  public void removeListener(ActionListener listener)
  {
    m_vListenerList.removeElement(listener);    
  }
  
  protected void fireCancelButtonPressed(ActionEvent e)
  {
    // Listeners run in the order they were added on the calling thread. Vector keeps duplicates,
    // so a listener added twice is called twice.
    for( int i = 0; i < m_vListenerList.size(); i++ ) 
    {
      ActionListener listener = (ActionListener)m_vListenerList.elementAt(i);
    
      listener.actionPerformed(e);
    }
  }  
  
  class ThreadTimeElapsed extends ThreadContinuous
  {
    int m_nSecondsElapsed = 0;
    
    ThreadTimeElapsed()
    {
      // every second, call performTask()
      super( "Elapsed Time Dialog Counter", 1000 );

      m_nSecondsElapsed = 0;      
    }
    

    protected void performTask()
    {
      // The Runnable reads m_nSecondsElapsed when it runs on the event thread, which can be after
      // the increment below. For example, the first tick can show 1 rather than the please-wait
      // text.
      SwingUtilities.invokeLater( 
        new Runnable()
        {
          public void run()
          {
            try
            {
              // update the time on the label this thread is associated with
              if( m_nSecondsElapsed == 0 )
              {
                jLabelElapsedTime.setText(res.getString("JDialogElapsedTime_Please_wait_"));
              }
              else
              {
                String strSecondsElapsed = Integer.toString( m_nSecondsElapsed );
                Object[] args = { strSecondsElapsed };
                // The resource pattern is formatted with the second count as its only argument.
                // Any exception here is dropped and the label keeps its previous text.
                String strMessageFormat = res.getString("JDialogElapsedTime_0_seconds_elapsed");
                String strText = MessageFormat.format( strMessageFormat, args );              
                jLabelElapsedTime.setText( strText );
              }
            } 
            catch( Exception e )
            {
            }     
          }
        }
      );      

      // Counts ticks, not wall-clock time, so the shown seconds follow how often performTask runs.
      m_nSecondsElapsed++;    
    }
  }   
}
