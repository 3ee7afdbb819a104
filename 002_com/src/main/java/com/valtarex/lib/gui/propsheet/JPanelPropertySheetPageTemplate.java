package com.valtarex.lib.gui.propsheet;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.util.ResourceManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * Template for property sheet pages. It provides a default implementation of
 * InterfacePropertySheetPanel in which every page is valid and applying
 * changes always succeeds. Subclasses override the methods they need, for
 * example the title, tooltip, icon, validation and applying of changes.
 */

public class JPanelPropertySheetPageTemplate extends JPanel implements InterfacePropertySheetPanel
{
  static final ResourceManager res = ResourceManager.getManager( System.getProperty( "ResourceFile", "com.valtarex.vm.Res" ) );

  JPanel panelComponents = new JPanel( );
  GridBagLayout gridBagLayout1 = new GridBagLayout( );
  GridBagLayout gridBagLayout2 = new GridBagLayout( );

  /**
   * protected instance variables
   */
  protected JDialogPropertySheet m_jdps;

  /**
   * page state flags
   */
  private boolean m_bDatabaseModified = false;
  private boolean m_bChangesPending = false;
  private boolean m_bInitialized = false;
  

  /**
   * Constructor. Sets up the panel components and stores the parent property
   * sheet.
   * <p>
   * 
   * @param jdpsParent
   *          the m_jdps for this page
   * @exception ExceptionConstructorFailed
   *              if the parent is null or panel initialization fails
   */
  public JPanelPropertySheetPageTemplate( JDialogPropertySheet jdpsParent ) throws ExceptionConstructorFailed
  {
    // verify the parent-pointer
    if( jdpsParent == null )
    {
      // The check comes first, so no components are built for an invalid parent.
      Trace.logError( "JPanelPropertySheetPageTemplate", "invalid argument" );
      throw new ExceptionConstructorFailed( );
    }

    // initialize the panel components
    try
    {
      jbInit( );
    }
    catch( Exception ex )
    {
      Trace.logError( "JPanelPropertySheetPageTemplate", "jbInit failed" );
      throw new ExceptionConstructorFailed( );
    }
    // set the parent-pointer
    this.m_jdps = jdpsParent;
  }

  /**
   * Sets up the panel layout.
   */
  void jbInit( ) throws Exception
  {
    panelComponents.setLayout( gridBagLayout1 );
    this.setLayout( gridBagLayout2 );
    this.add( panelComponents, new GridBagConstraints( 0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
        GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
  }

  /**
   * Implementation of InterfacePropertySheetPanel. Called to initialize the
   * page before it is shown.
   * <p>
   * 
   * @return boolean true for success, false for failure
   */
  public boolean onInit( )
  {
    return( true );
  }

  /**
   * Implementation of InterfacePropertySheetPanel. Called when the page becomes
   * the selected tab. Does nothing by default.
   */
  public void onSetActive( )
  {
  }

  /**
   * Implementation of InterfacePropertySheetPanel. Called when the OK button is
   * clicked; applies the changes of this page.
   * <p>
   * 
   * @return boolean - true if success, false if error
   */
  public boolean onOk( )
  {
    // It is private, so subclass changes must override onOk and onApply, not applyChanges.
    return( applyChanges( ) );
  }

  /**
   * Helper for the onOk and onApply methods.
   * <p>
   * 
   * @return boolean - true for success, false for failure
   */
  private boolean applyChanges( )
  {
    // Always true. The template accepts OK and Apply without saving anything.
    return( true );
  }

  /**
   * Implementation of InterfacePropertySheetPanel. Called when the property
   * sheet closes. Does nothing by default.
   */
  public void onDestroy( )
  {
  }

  /**
   * Implementation of InterfacePropertySheetPanel. Called by the m_jdps when
   * Apply is clicked; applies the changes of this page.
   * <p>
   * 
   * @return boolean - true for success, false for failure
   */
  public boolean onApply( )
  {
    return( applyChanges( ) );
  }

  /**
   * Implementation of InterfacePropertySheetPanel. Called for the currently
   * selected page in the m_jdps when Help is clicked. Does nothing by default.
   */
  public void onHelp( )
  {
  }

  /**
   * Implementation of InterfacePropertySheetPanel. Checks the page to see if it
   * is valid. In the default version of this class, the page is always valid.
   * Overridden in subclasses when other actions are necessary to validate data
   * etc.
   * <p>
   * 
   * @return boolean true if page is valid, false if not
   */
  public boolean isPageValid( )
  {
    // Returning false blocks tab switching, OK and Apply. The sheet then selects this page.
    return( true );
  }

  /**
   * Implementation of InterfacePropertySheetPanel. Gets the title of the page.
   * Overridden in subclasses to provide the correct title.
   * <p>
   * 
   * @return the title of the page
   */
  public String getTitle( )
  {
    // The title and tooltip share one resource key, so both show the same text unless overridden.
    return( res.getString( "JPanelPropertySheetPageTemplate_Property_Sheet_Page" ) );
  }

  /**
   * Implementation of InterfacePropertySheetPanel. Gets the tooltip of the
   * page. Overridden in subclasses to provide the correct tooltip.
   * <p>
   * 
   * @return the tooltip of the page
   */
  public String getTooltip( )
  {
    return( res.getString( "JPanelPropertySheetPageTemplate_Property_Sheet_Page" ) );
  }

  /**
   * Implementation of InterfacePropertySheetPanel. Gets the icon of the page.
   * Overridden in subclasses to provide the correct icon.
   * <p>
   * 
   * @return the icon of the page, possibly null
   */
  public ImageIcon getIcon( )
  {
    // A null icon is passed to addTab, which shows the tab without an icon.
    return( null );
  }
}
