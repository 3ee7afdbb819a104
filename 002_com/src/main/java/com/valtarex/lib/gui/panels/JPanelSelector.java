package com.valtarex.lib.gui.panels;

import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionNoValue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * A row of mutually exclusive toggle buttons in a GridBagLayout, either in button style (icon with
 * text) or in tab style (tabs over a painted strip). Each button carries the integer ID passed to
 * addSelector.
 */
public class JPanelSelector extends JPanel implements InterfaceSelectorPanel, ActionListener
{
   public final static int STYLE_BUTTON = 1;
   public final static int STYLE_TAB = 2;
   private int m_nStyle = STYLE_BUTTON;

   private ButtonGroup m_buttongroup = new ButtonGroup();
   private GridBagLayout m_gridBagLayout = new GridBagLayout();
   private int m_nJustifyButtons = SwingConstants.EAST;


   //Tab Style Members
   Color m_colorNormalText = new Color( 192, 192, 192 );
   Color m_colorSelectedText = new Color( 255, 255, 255 );
   Color m_colorNormalTab = new Color( 128, 0, 0 );
   Color m_colorSelectedTab = new Color( 220, 0, 0 );
   Color m_colorTabHighlight = new Color( 255, 0, 0 );
   Color m_colorTabShadow = new Color( 92, 0, 0 );

   //-----------------------------------------------------------------------------
   /**
    * Creates a Panel that provides UI for allowing the user to
    * select various options.  This type of Selector is known as
    * a "Tab Style"
    * @param eJustification Justification for the buttons in the panel.
    * @param colorNormalText The text color of a tab button when it is unselected.
    * @param colorSelectedText The text color of the selected tab button.
    * @param colorNormalTab The color of a tab button when it is unselected.
    * @param colorSelectedTab The color of the selected tab button.
	* @param colorTabHighlight The color of the left/top side of the selected tab button.
	* @param colorTabShadow The color of the right/bottom side of the selected tab button.
    */
   public JPanelSelector( int eJustification, Color colorNormalText, Color colorSelectedText, Color colorNormalTab, Color colorSelectedTab, Color colorTabHighlight, Color colorTabShadow )
   {
      //Set the style member
      m_nStyle = STYLE_TAB;

      //Set member colors
      m_colorNormalText = colorNormalText;
      m_colorSelectedText = colorSelectedText;
      m_colorNormalTab = colorNormalTab;
      m_colorSelectedTab = colorSelectedTab;
      m_colorTabHighlight = colorTabHighlight;
      m_colorTabShadow = colorTabShadow;

      //Set the justification flag
      m_nJustifyButtons = eJustification;

      //Since i'm the one drawing the background adjust padding etc around the button so they fit
      setOpaque( false );

      //Use the GridBagLayout by default
      super.setLayout( m_gridBagLayout );
   }
   //-----------------------------------------------------------------------------
   public JPanelSelector( int eJustification, Color colorNormalText, Color colorSelectedText )
   {
      //Set the style member
      m_nStyle = STYLE_BUTTON;

      //Set member colors
      m_colorNormalText = colorNormalText;
      m_colorSelectedText = colorSelectedText;

      //Set the justification flag
      m_nJustifyButtons = eJustification;

      //Since i'm the one drawing the background adjust padding etc around the button so they fit
      setOpaque( false );

      //Use the GridBagLayout by default
      super.setLayout( m_gridBagLayout );
   }
   //-----------------------------------------------------------------------------
   /**
    * Allows the addition of the various options.  The iSelection value is passed
    * back when this selection is chosen.  This function merely constructs and adds
    * a new JToggleButton to the panel and sets its attributes.
    */
   public void addSelector( int iSelection, ImageIcon iiEnabled, ImageIcon iiSelected, String szText, ActionListener actLis )
   {
      // The style is fixed by the constructor; the layout update below runs for either style.
      if( m_nStyle == STYLE_BUTTON )
      {
         ButtonSelector sb = new ButtonSelector( iSelection, szText );
         //Add the listener that will trap the button's events
         sb.addActionListener( actLis );
         //Set all the attributes of the button
         sb.setIcon( iiEnabled );
         // The selected icon doubles as the pressed icon, so a button shows its selected look
         // while the mouse is held down.
         sb.setSelectedIcon( iiSelected );
         sb.setPressedIcon( iiSelected );
         sb.setBorderPainted( false );
         sb.setFocusPainted( false );
         sb.setContentAreaFilled( false );
         sb.setMargin( new Insets( 15, 15, 15, 15 ) );
         sb.setBorder( BorderFactory.createEmptyBorder() );
         sb.setCursor( new Cursor( Cursor.HAND_CURSOR ) );

         //Place the text in the lower center of the icon image
         sb.setHorizontalTextPosition( SwingConstants.CENTER );
         sb.setVerticalTextPosition( SwingConstants.BOTTOM );

         //Store the foreground color to draw the unslected text
         sb.setForeground( m_colorNormalText );


         //Add it to me
         add( sb );

         //Add it to a ButtonGroup to make sure only one option can be selected at a time
         m_buttongroup.add( sb );
      }
      if( m_nStyle == STYLE_TAB )
      {
         TabSelector sb = new TabSelector( iSelection, szText, m_colorNormalText, m_colorSelectedText, m_colorNormalTab, m_colorSelectedTab, m_colorTabHighlight, m_colorTabShadow );
         //Add the listener that will trap the button's events
         sb.addActionListener( actLis );
         // Tab buttons also notify this panel, so the strip under the tabs is repainted when the
         // selection changes.
         sb.addActionListener( this );
         //Set to not paint for all 4 states
         sb.setBorderPainted( false );
         sb.setFocusPainted( false );
         sb.setContentAreaFilled( false );
         sb.setBorder( BorderFactory.createEmptyBorder() );
         sb.setCursor( new Cursor( Cursor.HAND_CURSOR ) );

         //Add it to me
         add( sb );

         //Add it to a ButtonGroup to make sure only one option can be selected at a time
         m_buttongroup.add( sb );
      }

      // Every add recomputes the constraints and neighbour links of all children, so the
      // justification filler follows whichever button ends up last.
      updateButtonPositionInfo();
   }

   //-----------------------------------------------------------------------------
   /**
    * This function will set the text for the given selection button
    */
   public void setSelectorText( int iSelection, String szText ) throws ExceptionInvalidArgument
   {
      // Null or empty text is rejected before any button is searched.
      if( ( szText == null ) || ( szText.length() == 0 ) )
         throw new ExceptionInvalidArgument();

      for( final Enumeration enumelements = m_buttongroup.getElements(); enumelements.hasMoreElements(); )
      {
         try
         {
            // An element that fails the cast is skipped by the empty catch, and the search
            // continues.
            final ButtonSelector sb = ( ButtonSelector )enumelements.nextElement();
            if( sb.getID() == iSelection )
            {
               if( SwingUtilities.isEventDispatchThread() )
               {
                  // I'm on the Event Dispatch Thread, so do it directly
                  sb.setText( szText );
               }
               else
               {
                  // I'm not on the Event Dispatch Thread, so repost on it
                  final String sz = szText;

                  SwingUtilities.invokeLater( new Runnable()
                  {
                     public void run()
                     {
                        sb.setText( sz );
                     }
                  } );
               }

               // Returns after the first matching ID, so with duplicate IDs only the first button
               // in group order changes. If nothing matches, the method ends in
               // ExceptionInvalidArgument.
               return;
            }
         }
         catch( Exception ex )
         {
         }
      }
      throw new ExceptionInvalidArgument();
   }

   //-----------------------------------------------------------------------------
   protected void paintComponent( Graphics graphics )
   {
      // Tab style draws a strip across the full width: a one-pixel shadow line at y 19, a
      // ten-pixel selected-colour band over y 20-29, and a three-pixel normal-colour band over y
      // 30-32. Button style paints nothing, since the panel is not opaque.
      if( m_nStyle == STYLE_TAB )
      {
         Dimension d = getSize();
         Rectangle r = new Rectangle( d );
         graphics.setColor( m_colorSelectedTab );
         graphics.fillRect( r.x + 0, r.y + 20, r.width - 0, 10 );
         graphics.setColor( m_colorNormalTab );
         graphics.fillRect( r.x + 0, r.y + 30, r.width - 0, 3 );
         graphics.setColor( m_colorTabShadow );
         graphics.fillRect( r.x + 0, r.y + 19, r.width - 0, 1 );
      }

   }

   //-----------------------------------------------------------------------------
   public void setLayout( LayoutManager layoutmanager )
   {
   }

   //-----------------------------------------------------------------------------
   /**
    * Use this method to set the orientation for the selected button.
    */
   public void updateButtonPositionInfo()
   {
      // The same pass links each tab to its neighbours and gives each child its own grid column,
      // in component order.
      Component components[] = getComponents();
      for( int i = 0; i < components.length; i++ )
      {
         if( m_nStyle == STYLE_TAB )
         {

            try
            {
               // A child that is not a TabSelector is skipped by the catch below. The first tab
               // gets a null previous link and the last tab a null next link.
               TabSelector currentButton = ( TabSelector )components[ i ];
               TabSelector prevButton = null;
               if( i >= 1 )
                  prevButton = ( TabSelector )components[ i - 1 ];

               TabSelector nextButton = null;
               if( i < ( components.length - 1 ) )
                  nextButton = ( TabSelector )components[ i + 1 ];
               currentButton.setNextPrev( prevButton, nextButton );
            }
            catch( Exception ex )
            {
            }
         }

         try
         {
            // With CENTER justification no constraints are set here.
            if( m_nJustifyButtons != SwingConstants.CENTER )
            //We have to force one button to take up all the rest space in order to justify
            {
               // One button gets weightx 0.5 and the rest 0, so that button absorbs all spare
               // width. For EAST it is the first button, anchored east, which pushes the row
               // right; otherwise it is the last button, anchored west, which pushes the row left.
               int nSpecialIndex = 0 ;
               if(m_nJustifyButtons ==  SwingConstants.EAST)//right justification
                  nSpecialIndex = 0;
               else //left justification
                  nSpecialIndex = components.length - 1;


               // The cast relies on the GridBagLayout installed in the constructors; setLayout
               // ignores callers, so the layout cannot be replaced.
               GridBagLayout gbl = ( GridBagLayout )getLayout();
               GridBagConstraints recurring = null;

               //Which way to anchor the constraints
               int nAnchor;
               if(m_nJustifyButtons ==  SwingConstants.EAST)
                  nAnchor = GridBagConstraints.EAST;//right
               else
                  nAnchor = GridBagConstraints.WEST;//left

               //Horizontal padding around each button
               int nXAbsolutePadding = 0;
               // Button style puts 7 pixels on each side of every button; tab style leaves tabs
               // touching.
               if(m_nStyle==STYLE_BUTTON)
                     nXAbsolutePadding = 7;
              
               if( i == nSpecialIndex )
               {
                  recurring = new GridBagConstraints( i, 0, 1, 1, .5, 0.0,
                                                      nAnchor, GridBagConstraints.NONE,
                                                      new Insets( 0, nXAbsolutePadding, 0, nXAbsolutePadding ), 0, 0 );
               }
               else
               {
                  recurring = new GridBagConstraints( i, 0, 1, 1, 0., 0.0,
                                                      nAnchor, GridBagConstraints.NONE,
                                                      new Insets( 0, nXAbsolutePadding, 0, nXAbsolutePadding ), 0, 0 );

               }
               gbl.setConstraints( components[ i ], recurring );
            }
         }
         catch( Exception ex )
         {
         }
      }
   }

   //-----------------------------------------------------------------------------
   /**
    * This function will return the ID (identification) for the option that
    * is selected.
    */
   public int getSelection() throws ExceptionNoValue
   {
      for( Enumeration enumelements = m_buttongroup.getElements(); enumelements.hasMoreElements(); )
      {
         try
         {
            // The first selected button is returned, and the ButtonGroup allows at most one. With
            // nothing selected, ExceptionNoValue is thrown.
            ButtonSelector sb = ( ButtonSelector )enumelements.nextElement();
            if( sb.isSelected() )
               return ( sb.getID() );
         }
         catch( Exception ex )
         {
         }
      }
      throw new ExceptionNoValue();
   }
   //-----------------------------------------------------------------------------
   public void setSelected( int nSelection ) throws ExceptionInvalidArgument
   {
      for( Enumeration enumelements = m_buttongroup.getElements(); enumelements.hasMoreElements(); )
      {
         try
         {
            ButtonSelector sb = ( ButtonSelector )enumelements.nextElement();
            if( sb.getID() == nSelection )
            {
               // doClick selects the button within the ButtonGroup and fires its action listeners,
               // including the one passed to addSelector.
               sb.doClick();
               //No need to call the ActionPerformed, it will automatically
               //get called when we call .doClick();

               return;
            }
         }
         catch( Exception ex )
         {
         }
      }
      throw new ExceptionInvalidArgument();
   }
   /*
   := Interface Method Implementation
   */
   public void actionPerformed( ActionEvent ae )
   {
      //Refresh the background of the entire panel
      repaint();
   }

}
