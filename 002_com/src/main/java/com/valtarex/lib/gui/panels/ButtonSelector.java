/*
 * A toggle button tagged with a fixed integer ID, kept out of keyboard focus.
 */
package com.valtarex.lib.gui.panels;

import javax.swing.JToggleButton;

public class ButtonSelector extends JToggleButton
{
   /** The ID of this Button Selector. */
   private int m_nButtonID = 0;

   ButtonSelector( int nButtonID, String szText )
   {
      super( szText );
      m_nButtonID = nButtonID;
   }

   public int getID()
   {
      return( m_nButtonID );
   }

   /**
    * Both focus overrides return false, so Tab traversal skips this button and a mouse press does
    * not request focus for it.
    */
   public boolean isFocusTraversable()
   {
      return( false );
   }

   public boolean isRequestFocusEnabled()
   {
      return( false );
   }
}
