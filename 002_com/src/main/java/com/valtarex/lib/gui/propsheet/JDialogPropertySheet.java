package com.valtarex.lib.gui.propsheet;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.gui.components.ButtonPanel;
import com.valtarex.lib.gui.dialogs.JDialogCentered;
import com.valtarex.lib.util.ResourceManager;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.WindowEvent;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;

/**
 * This dialog box is a property sheet. It contains a number of tabbed panels
 * that implement InterfacePropertySheetPanel. onInit() initializes all of its
 * pages. When another tab gets selected, the current page is validated before
 * the selected page is activated. When the OK button is pressed, all pages are
 * validated, their onOk() methods are called and the dialog closes. When the
 * Apply button is pressed, all pages are validated and their onApply()
 * methods are called. Cancel, Escape and closing the window destroy all pages
 * and close the dialog. While work is done in the background, the buttons are
 * disabled and a glass pane blocks user input.
 */
public class JDialogPropertySheet extends JDialogCentered
{
  static final ResourceManager res = ResourceManager.getManager( System.getProperty( "ResourceFile", "com.valtarex.vm.Res" ) );

  JPanel panelTabbedPane = new JPanel();
  JPanel jPanelButtons = new JPanel();
  JTabbedPane jTabbedPane = new JTabbedPane();
  JButton jButtonOK = new JButton();
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  JButton jButtonApply = new JButton();
  JButton jButtonCancel = new JButton();
  JButton jButtonHelp = new JButton();
  GridBagLayout gridBagLayout2 = new GridBagLayout();
  GridBagLayout gridBagLayout3 = new GridBagLayout();

  /**
   * Index of the page that was last accepted. A tab change is checked against this value, so it
   * stays on the old page until that page validates. Only the worker thread in
   * jTabbedPane_stateChanged writes it.
   */
  private int m_nPage = 0;
  /**
   * Shared key/value store for the pages. The constructor puts the parent frame under "Parent
   * Frame". Hashtable is synchronized, so pages running on worker threads can read it.
   */
  private Hashtable m_hashtable = new Hashtable();
  /**
   * The Apply state saved by disableButtons(). If disableButtons() runs twice without
   * enableButtons() in between, the saved state becomes false, because Apply is already disabled
   * by then.
   */
  private boolean m_bApplyButtonOldState = false;

  /**
   * Constructor.
   * <p>
   * 
   * @param frameParent
   *          the frameParent for this dialog
   * @param stringTitle
   *          the title for this dialog
   *          <p>
   * @exception ExceptionConstructorFailed
   *              if panel initialization fails
   */
  public JDialogPropertySheet( Frame frameParent, String stringTitle ) throws ExceptionConstructorFailed
  {
    // Modal dialog. setVisible(true) blocks the caller until onDestroy() disposes the dialog.
    super( frameParent, stringTitle, true );
    try
    {
      jbInit( );
    }
    catch( Exception ex )
    {
      Trace.logError( "JDialogPropertySheet", "jbInit failed" );
      // Disposing releases the native window that the super constructor may already have created,
      // before the exception is thrown.
      dispose( );
      throw new ExceptionConstructorFailed( );
    }

    this.putValue( "Parent Frame", frameParent );
    // Enter presses OK. The glass pane consumes keys while busy, so Enter cannot start a second OK
    // then.
    getRootPane( ).setDefaultButton( jButtonOK );

    // make the buttons the same size
    ButtonPanel.equalize( jPanelButtons );

    // the glass pane shows the busy cursor and swallows mouse and key input
    getGlassPane( ).setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
    // An empty listener is enough to make the glass pane receive mouse events. Without it, clicks
    // go through to the components underneath.
    getGlassPane( ).addMouseListener( new MouseAdapter( ) { } );
    getGlassPane( ).addKeyListener( new KeyListener( )
    {
      public void keyPressed( KeyEvent e )
      {
        e.consume( );
      }

      public void keyReleased( KeyEvent e )
      {
        e.consume( );
      }

      public void keyTyped( KeyEvent e )
      {
        e.consume( );
      }
    } );

    // needs to be focusable in order to consume the keys correctly
    getGlassPane( ).setFocusable( true );
  }

  /**
   * Builds the dialog's components, listeners and layout.
   * 
   * @throws Exception
   */
  void jbInit( ) throws Exception
  {
    panelTabbedPane.setLayout( gridBagLayout3 );
    // The window close box must go through onDestroy(), so each page gets its onDestroy() call
    // before dispose.
    this.setDefaultCloseOperation( WindowConstants.DO_NOTHING_ON_CLOSE );
    this.setResizable( false );
    this.addKeyListener( new java.awt.event.KeyAdapter( ) {
    
      public void keyPressed( KeyEvent e )
      {
        this_keyPressed( e );
      }
    } );
    this.addWindowListener( new java.awt.event.WindowAdapter( ) {
    
      public void windowClosing( WindowEvent e )
      {
        this_windowClosing( e );
      }
    } );
    this.getContentPane( ).setLayout( gridBagLayout2 );
    jPanelButtons.setLayout( gridBagLayout1 );
    jTabbedPane.addKeyListener( new java.awt.event.KeyAdapter( ) {
    
      public void keyPressed( KeyEvent e )
      {
        jTabbedPane_keyPressed( e );
      }
    } );
    jTabbedPane.addChangeListener( new javax.swing.event.ChangeListener( ) {
    
      public void stateChanged( ChangeEvent e )
      {
        jTabbedPane_stateChanged( e );
      }
    } );
    jButtonOK.setText( res.getString( "JDialogPropertySheet_OK" ) );
    jButtonOK.addActionListener( new java.awt.event.ActionListener( ) {
    
      public void actionPerformed( ActionEvent e )
      {
        jButtonOK_actionPerformed( e );
      }
    } );
    // Apply starts disabled. Pages turn it on through setApplyButtonEnabled() when they have
    // changes.
    jButtonApply.setEnabled( false );
    jButtonApply.setRequestFocusEnabled( false );
    // charAt(0) throws StringIndexOutOfBoundsException if the mnemonic resource is empty, and
    // jbInit then fails.
    jButtonApply.setMnemonic( res.getString( "JDialogPropertySheet_Apply_Button_Mnemonic" ).charAt( 0 ) );
    jButtonApply.setText( res.getString( "JDialogPropertySheet_Apply" ) );
    jButtonApply.addActionListener( new java.awt.event.ActionListener( ) {
    
      public void actionPerformed( ActionEvent e )
      {
        jButtonApply_actionPerformed( e );
      }
    } );
    jButtonCancel.setText( res.getString( "JDialogPropertySheet_Cancel" ) );
    jButtonCancel.addActionListener( new java.awt.event.ActionListener( ) {
    
      public void actionPerformed( ActionEvent e )
      {
        jButtonCancel_actionPerformed( e );
      }
    } );
    jButtonHelp.setRequestFocusEnabled( false );
    jButtonHelp.setMnemonic( res.getString( "JDialogPropertySheet_Help_Button_Mnemonic" ).charAt( 0 ) );
    jButtonHelp.setText( res.getString( "JDialogPropertySheet_Help" ) );
    jButtonHelp.addActionListener( new java.awt.event.ActionListener( ) {
    
      public void actionPerformed( ActionEvent e )
      {
        jButtonHelp_actionPerformed( e );
      }
    } );
    this.getContentPane( ).add( panelTabbedPane, new GridBagConstraints( 0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
        GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
    this.getContentPane( ).add( jPanelButtons, new GridBagConstraints( 0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTH,
        GridBagConstraints.BOTH, new Insets( 6, 0, 0, 0 ), 0, 0 ) );
    // Grid width and height of 0 mean RELATIVE, so the tabbed pane takes the rest of the row and
    // column.
    panelTabbedPane.add( jTabbedPane, new GridBagConstraints( 0, 0, 0, 0, 1.0, 1.0, GridBagConstraints.CENTER,
        GridBagConstraints.BOTH, new Insets( 6, 6, 3, 6 ), 0, 0 ) );
    // Only OK has weight 0.5. It takes the spare width and, being anchored EAST, pushes the
    // buttons to the right. Grid x order is OK 0, Cancel 1, Apply 2, Help 3.
    jPanelButtons.add( jButtonOK, new GridBagConstraints( 0, 0, 1, 1, 0.5, 0.0, GridBagConstraints.EAST,
        GridBagConstraints.NONE, new Insets( 3, 12, 11, 6 ), 0, 0 ) );
    jPanelButtons.add( jButtonApply, new GridBagConstraints( 2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
        GridBagConstraints.NONE, new Insets( 3, 0, 11, 6 ), 0, 0 ) );
    jPanelButtons.add( jButtonCancel, new GridBagConstraints( 1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
        GridBagConstraints.NONE, new Insets( 3, 0, 11, 6 ), 0, 0 ) );
    jPanelButtons.add( jButtonHelp, new GridBagConstraints( 3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
        GridBagConstraints.NONE, new Insets( 3, 0, 11, 6 ), 0, 0 ) );
  }

  /**
   * Adds a new page to the property sheet. All panels must be added before the first one is initialized.
   * <p>
   * 
   * @param jppspageNew
   *          the page to be added
   * @exception ExceptionInvalidArgument
   *              if page is invalid
   */
  public void addPage( InterfacePropertySheetPanel jppspageNew ) throws ExceptionInvalidArgument
  {
    // The cast to JPanel in addTab and the casts to InterfacePropertySheetPanel elsewhere both
    // rely on every tab passing this check.
    if( jppspageNew == null || !( jppspageNew instanceof JPanel ) )
    {
      Trace.logError( "JDialogPropertySheet:addPage", "the page is not a valid JPanel" );
      throw new ExceptionInvalidArgument( );
    }
    jTabbedPane.addTab( jppspageNew.getTitle( ), jppspageNew.getIcon( ), ( JPanel ) jppspageNew, jppspageNew.getTooltip( ) );
  }

  /**
   * Initializes every page that has been added to the property sheet.
   * <p>
   * 
   * @return boolean true for success, false for failure
   */
  public boolean onInit( )
  {
    // An empty sheet counts as a failure. The handlers below also do nothing when there are no
    // tabs.
    if( jTabbedPane.getComponentCount( ) == 0 )
    {
      Trace.logError( "JDialogPropertySheet:onInit", "no panels have been added to the property sheet" );
      return( false );
    }

    // initialize all the pages
    for( int i = 0; i < jTabbedPane.getComponentCount( ); i++ )
    {
      // Pages are initialized in tab order. The first failure stops the loop, so later pages are
      // left uninitialized.
      if( !( ( InterfacePropertySheetPanel ) jTabbedPane.getComponentAt( i ) ).onInit( ) )
      {
        return( false );
      }
    }

    return( true );
  }

  /**
   * Handles the tasks that OK'ing the property sheet requires.
   */
  private void handleOkButton( )
  {
    // Runs on a worker thread. The EDT updates inside the helpers use invokeAndWait, so each one
    // finishes before the page callbacks run.
    if( jTabbedPane.getComponentCount( ) == 0 )
    {
      Trace.logError( "JDialogPropertySheet:handleOkButton", "no panels have been added to the property sheet" );
      return;
    }

    showBusyCursor( );
    disableButtons( );

    // call isPageValid first on the current page
    InterfacePropertySheetPanel jppspage = ( InterfacePropertySheetPanel ) jTabbedPane.getSelectedComponent( );
    if( !jppspage.isPageValid( ) )
    {
      showNormalCursor( );
      enableButtons( );
      return;
    }

    // call isPageValid for all other pages
    int n = jTabbedPane.getSelectedIndex( );
    for( int i = 0; i < jTabbedPane.getComponentCount( ); i++ )
    {
      InterfacePropertySheetPanel jppspage_ = ( InterfacePropertySheetPanel ) jTabbedPane.getComponentAt( i );
      if( i != n )
      {
        if( !jppspage_.isPageValid( ) )
        {
          showNormalCursor( );
          enableButtons( );
          jTabbedPane.setSelectedIndex( i );
          return;
        }
      }
    }

    // call onOk for the current selected page
    if( !jppspage.onOk( ) )
    {
      onDestroy( );
      return;
    }

    for( int i = 0; i < jTabbedPane.getComponentCount( ); i++ )
    {
      InterfacePropertySheetPanel jppspage_ = ( InterfacePropertySheetPanel ) jTabbedPane.getComponentAt( i );
      if( i != n )
      {
        // stop at the first page that fails
        if( !jppspage_.onOk( ) )
        {
          // After a failing page, later pages are skipped, but the dialog still closes.
          break;
        }
      }
    }

    onDestroy( );
    return;
  }

  /**
   * Handles the tasks that applying the property sheet changes requires.
   *
   */
  private void handleApplyButton( )
  {
    if( jTabbedPane.getComponentCount( ) == 0 )
    {
      Trace.logError( "JDialogPropertySheet:handleApplyButton", "no panels have been added to the property sheet" );
      return;
    }

    showBusyCursor( );
    disableButtons( );

    // call isPageValid first for the current page
    InterfacePropertySheetPanel jppspage = ( InterfacePropertySheetPanel ) jTabbedPane.getSelectedComponent( );
    if( !jppspage.isPageValid( ) )
    {
      showNormalCursor( );
      enableButtons( );
      return;
    }

    // call isPageValid for all other pages
    int n = jTabbedPane.getSelectedIndex( );
    for( int i = 0; i < jTabbedPane.getComponentCount( ); i++ )
    {
      InterfacePropertySheetPanel jppspage_ = ( InterfacePropertySheetPanel ) jTabbedPane.getComponentAt( i );
      if( i != n )
      {
        if( !jppspage_.isPageValid( ) )
        {
          showNormalCursor( );
          enableButtons( );
          jTabbedPane.setSelectedIndex( i );
          return;
        }
      }
    }

    // call onApply for the current selected page
    if( !jppspage.onApply( ) )
    {
      showNormalCursor( );
      enableButtons( );
      return;
    }

    for( int i = 0; i < jTabbedPane.getComponentCount( ); i++ )
    {
      InterfacePropertySheetPanel jppspage_ = ( InterfacePropertySheetPanel ) jTabbedPane.getComponentAt( i );
      if( i != n )
      {
        if( !jppspage_.onApply( ) )
        {
          showNormalCursor( );
          enableButtons( );
          jTabbedPane.setSelectedIndex( i );
          break;
        }
      }
    }

    showNormalCursor( );
    enableButtons( );
    // Runs after enableButtons(), which restored the old Apply state. It is queued with
    // invokeLater, so Apply ends up disabled.
    setApplyButtonEnabled( false );
  }

  /**
   * Handles the tasks that closing the property sheet requires. Calls
   * onDestroy() on each page, then hides and disposes the dialog.
   */
  private void onDestroy( )
  {
    // With no tabs this returns without disposing, so Cancel, Escape and closing the window leave
    // the dialog open.
    if( jTabbedPane.getComponentCount( ) == 0 )
    {
      Trace.logError( "JDialogPropertySheet:onDestroy", "no panels have been added to the property sheet" );
      return;
    }

    showBusyCursor( );
    disableButtons( );

    // destroy all the pages in the property sheet
    for( int i = 0; i < jTabbedPane.getComponentCount( ); i++ )
    {
      ( ( InterfacePropertySheetPanel ) jTabbedPane.getComponentAt( i ) ).onDestroy( );
    }

    // Hiding releases the modal setVisible(true) call that blocks the caller.
    setVisible( false );
    dispose( );
  }

  /**
   * Shows the hourglass busy cursor.
   */
  private void showBusyCursor( )
  {
    try
    {
      // invokeAndWait throws Error if called on the EDT. That is why all callers run on worker
      // threads. The overridden setCursor also shows the glass pane.
      SwingUtilities.invokeAndWait( new Runnable( )
      {
        public void run( )
        {
          setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
        }
      } );
    }
    catch( Exception e )
    {
      Trace.logError( "JDialogPropertySheet.showBusyCursor()", "Exception caught during invokeAndWait() call " + e.getMessage( ) );
    }
  }

  /**
   * Shows the normal cursor.
   */
  private void showNormalCursor( )
  {
    try
    {
      SwingUtilities.invokeAndWait( new Runnable( )
      {
        public void run( )
        {
          setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ) );
        }
      } );
    }
    catch( Exception e )
    {
      Trace.logError( "JDialogPropertySheet.showNormalCursor()", "Exception caught during invokeAndWait() call "
          + e.getMessage( ) );
    }
  }

  /**
   * Disables the Apply, OK, Cancel and Help buttons. The Apply button's state
   * is remembered so that enableButtons() can restore it.
   */
  private void disableButtons( )
  {
    try
    {
      SwingUtilities.invokeAndWait( new Runnable( )
      {
        public void run( )
        {
          m_bApplyButtonOldState = jButtonApply.isEnabled( );
          jButtonApply.setEnabled( false );
          jButtonOK.setEnabled( false );
          jButtonCancel.setEnabled( false );
          jButtonHelp.setEnabled( false );
        }
      } );
    }
    catch( Exception e )
    {
      Trace.logError( "JDialogPropertySheet.disableButtons()", "Exception caught during invokeAndWait() call "
          + e.getMessage( ) );
    }
  }

  /**
   * Enables the OK, Cancel and Help buttons. The Apply button gets back the
   * state remembered by disableButtons().
   */
  private void enableButtons( )
  {
    try
    {
      SwingUtilities.invokeAndWait( new Runnable( )
      {
        public void run( )
        {
          jButtonApply.setEnabled( m_bApplyButtonOldState );
          jButtonOK.setEnabled( true );
          jButtonCancel.setEnabled( true );
          jButtonHelp.setEnabled( true );
        }
      } );
    }
    catch( Exception e )
    {
      Trace.logError( "JDialogPropertySheet.enableButtons()", "Exception caught during invokeAndWait() call " + e.getMessage( ) );
    }
  }

  /**
   * Stores a value that will be accessible by any panel in the property sheet.
   * <p>
   * 
   * @param objectKey
   *          the object to be used as the key.
   * @param objectValue
   *          the object to be used as the value.
   * @return Object the previous value stored for the key, or null.
   */
  public Object putValue( Object objectKey, Object objectValue )
  {
    return( m_hashtable.put( objectKey, objectValue ) );
  }

  /**
   * Gets a value that will be accessible by any panel in the property sheet.
   * <p>
   * 
   * @param objectKey
   *          the object to be used as the key.
   * @return Object the value that is being accessed.
   */
  public Object getValue( Object objectKey )
  {
    return( m_hashtable.get( objectKey ) );
  }

  /*************************************************************************************************
   * Event handling methods
   */

  void jTabbedPane_stateChanged( ChangeEvent e )
  {
    // setSelectedIndex(m_nPage) below fires this listener again. This check ends that second call
    // at once.
    if( jTabbedPane.getSelectedIndex( ) == m_nPage )
    {
      return;
    }
    // Validation runs off the EDT so a slow isPageValid() does not freeze painting. The tab strip
    // has already switched by the time the check runs.
    new Thread( new Runnable( )
    {
      public void run( )
      {
        showBusyCursor( );
        disableButtons( );

        InterfacePropertySheetPanel jppspage = ( InterfacePropertySheetPanel ) jTabbedPane.getComponentAt( m_nPage );
        if( !jppspage.isPageValid( ) )
        {
          // Goes back to the previous tab. The page being left stays selected until it is valid.
          jTabbedPane.setSelectedIndex( m_nPage );
        }
        else
        {
          m_nPage = jTabbedPane.getSelectedIndex( );
          ( ( InterfacePropertySheetPanel ) jTabbedPane.getComponentAt( m_nPage ) ).onSetActive( );
        }

        showNormalCursor( );
        enableButtons( );
      }
    } ).start( );
  }

  void jButtonOK_actionPerformed( ActionEvent e )
  {
    new Thread( new Runnable( )
    {
      public void run( )
      {
        handleOkButton( );
      }
    } ).start( );
  }

  void jButtonCancel_actionPerformed( ActionEvent e )
  {
    new Thread( new Runnable( )
    {
      public void run( )
      {
        onDestroy( );
      }
    } ).start( );
  }

  void jButtonApply_actionPerformed( ActionEvent e )
  {
    new Thread( new Runnable( )
    {
      public void run( )
      {
        handleApplyButton( );
      }
    } ).start( );
  }

  void jButtonHelp_actionPerformed( ActionEvent e )
  {
    new Thread( new Runnable( )
    {
      public void run( )
      {
        ( ( InterfacePropertySheetPanel ) jTabbedPane.getSelectedComponent( ) ).onHelp( );
      }
    } ).start( );
  }

  void this_windowClosing( WindowEvent e )
  {
    new Thread( new Runnable( )
    {
      public void run( )
      {
        onDestroy( );
      }
    } ).start( );
  }

  void this_keyPressed( KeyEvent e )
  {
    int n = e.getKeyCode( );
    
    // Only a bare Escape closes the dialog; modifiers cancel it. The same check is repeated on the
    // tabbed pane, because it can have the key focus.
    boolean bEscapePressed = ( !e.isControlDown( ) && !e.isAltDown( ) && !e.isShiftDown( )
        && ( n == KeyEvent.VK_ESCAPE ) );
    
    if( bEscapePressed )
    {
      new Thread( new Runnable( )
      {
        public void run( )
        {
          onDestroy( );
        }
      } ).start( );
    }
  }

  void jTabbedPane_keyPressed( KeyEvent e )
  {
    int n = e.getKeyCode( );
    
    boolean bEscapePressed = ( !e.isControlDown( ) && !e.isAltDown( ) && !e.isShiftDown( )
        && ( n == KeyEvent.VK_ESCAPE ) );
    
    if( bEscapePressed )
    {
      new Thread( new Runnable( )
      {
        public void run( )
        {
          onDestroy( );
        }
      } ).start( );
    }
  }

  /**
   * Safe to call from any thread, because the change is queued on the EDT.
   */
  public void setApplyButtonEnabled( final boolean bEnabledFinal )
  {
    SwingUtilities.invokeLater( new Runnable( )
    {
      public void run( )
      {
        jButtonApply.setEnabled( bEnabledFinal );
      }
    } );
  }

  public void setCursor( Cursor c )
  {
    // Only the WAIT and DEFAULT cursors toggle input blocking. Any other cursor leaves the glass
    // pane as it is.
    if( c.equals( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) ) )
    {
      disablePropertySheet( );
    }
    else if( c.equals( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ) ) )
    {
      enablePropertySheet( );
    }

    super.setCursor( c );
  }

  /**
   * Shows the glasspane over the property sheet to prevent user input.
   */
  private void disablePropertySheet( )
  {
    final Component g = getGlassPane( );
    SwingUtilities.invokeLater( new Runnable( )
    {
      public void run( )
      {
        g.setVisible( true );
        // indicate the glasspane should have the focus
        g.requestFocusInWindow( );
      }
    } );
  }

  /**
   * Hides the glasspane over the property sheet.
   */
  private void enablePropertySheet( )
  {
    final Component g = getGlassPane( );
    SwingUtilities.invokeLater( new Runnable( )
    {
      public void run( )
      {
        g.setVisible( false );
      }
    } );
  }
}
