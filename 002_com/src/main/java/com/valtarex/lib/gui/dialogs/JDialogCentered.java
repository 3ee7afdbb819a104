package com.valtarex.lib.gui.dialogs;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/** A centered JDialog
 */
public class JDialogCentered extends JDialog
  implements ActionListener
{  
  /// The dialog parent
  protected Container m_cParent = null;
  
  /// escape key action
  protected static String ESCAPE_KEY = "Escape Key";
    
  /**
   * Use this field to cache the width of the dialog's title bar. Initialize the
   * field with the value -1 or by calling setTitle(). Access the field using
   * the method getTitleBarWidth().
   */
  private int m_nTitleWidth = -1;
  
  /**
   * Read once when the class loads, so a later change of screen resolution is not seen in the
   * title width cap.
   */
  private static final int SCREEN_WIDTH = 
    Toolkit.getDefaultToolkit().getScreenSize().width;
  
  /** Creates a new modal or non-modal JDialogCentered object with a frame as its parent
    */
  public JDialogCentered(Frame frame, String title, boolean modal)
  {
    super(frame, title, modal);
    m_cParent = frame;
    
    activateKeyboardControl();
  }
  
  public JDialogCentered(Dialog dialog, String title, boolean modal)
  {
    super(dialog, title, modal);
    m_cParent = dialog;
    
    activateKeyboardControl();
  }
  
  public JDialogCentered(Frame owner, boolean modal )
  {
    super( owner,"",modal);
    m_cParent = owner;
    
    activateKeyboardControl();
  }
  
  /** Creates a new non-modal JDialogCentered object with no parent
   */
  public JDialogCentered()
  {
    // The cast picks the JDialog(Dialog, String, boolean) constructor; a bare null would be
    // ambiguous between the Frame and Dialog overloads.
    super((JDialog)null,"",false);
    m_cParent = null;
    
    activateKeyboardControl();
  }

  /** Overridden method to set the visiblity of the dialog.  If being set to
    * visible the dialog will be moved so that it is centered on the centerpoint
    * of the parent.  It is also tested to ensure that the dialog will be fully
    * visible on the screen, moving it if necessary to display it correctly.
    */
  public void setVisible(boolean bVisible)
  {
    // only center if setting visible and not already visible
    if(bVisible && !isVisible())
    {
      Rectangle r = null; // area to center the dialog on
    
      // try to find screen size
      Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
    
      // try to find the parent container
      if((m_cParent != null) && m_cParent.isVisible())
      {
        r = m_cParent.getBounds();
      }
      else
      {
        // With no visible parent the dialog is centred on the whole screen starting at 0,0.
        r = new Rectangle(0, 0, (int)d.getWidth(), (int)d.getHeight());
      }
    
      // find the size of the current dialog
      Rectangle d2 = getBounds();
      int x, y;
    
      // calculate its location and reset it.
      x = r.x + ((r.width - d2.width)/2);
      y = r.y + ((r.height - d2.height)/2);
    
      // test if the windows is too far to the left
      if(x < 0)
      {
        x = 0;
      }
      // test if the windows is too far to the right
      else if((x+d2.width) >= d.getWidth())
      {
        // A dialog wider than the screen gets a negative x here, since this branch runs only when
        // x was not below zero.
        x = (int)d.getWidth() - d2.width;
      }      
      
      // test if the windows is too far to the top
      if(y < 0)
      {
        y = 0;
      }
      // test if the windows is too far to the bottom
      else if((y+d2.height) >= d.getHeight())
      {
        y = (int)d.getHeight() - d2.height;
      }      
    
      setLocation(x,y);
    }
  
    // call the superclass
    super.setVisible(bVisible);
  }
  
  public Dimension getPreferredSize() {
    Dimension d = super.getPreferredSize();
    int width = getTitleBarWidth();
    if(width > d.width) {
      d.width = width;
    }
    return d;
  }
  
  public void setTitle(String title) {
    // Clears the cached width so the next getPreferredSize measures again; pack() only applies it
    // while the dialog is shown.
    m_nTitleWidth = -1;
    super.setTitle(title);
    if(isVisible()) {
      pack();
    }
  }
  
  private int getTitleBarWidth() {
    if(m_nTitleWidth >= 0)
      return m_nTitleWidth;
    
    String s = getTitle();
    if(s == null) {
      s = "";
    }
    
    Font font = UIManager.getFont("InternalFrame.titleFont");
    m_nTitleWidth = SwingUtilities.computeStringWidth(
      getFontMetrics(font), s);
    
    // The width of all of the buttons in the title bar is added to the
    // title string width.
    Icon icon;
    
    icon = UIManager.getIcon("InternalFrame.maximizeIcon");
    if(icon != null) {
      m_nTitleWidth += icon.getIconWidth();
    }

    icon = UIManager.getIcon("InternalFrame.minimizeIcon");
    if(icon != null) {
      m_nTitleWidth += icon.getIconWidth();
    }

    icon = UIManager.getIcon("InternalFrame.closeIcon");
    if(icon != null) {
      m_nTitleWidth += icon.getIconWidth();
    }
    
    icon = UIManager.getIcon("InternalFrame.icon");
    if(icon != null) {
      m_nTitleWidth += icon.getIconWidth();
    }

    // Except that the width of the buttons is about 80% of the width
    // of the title bar this is because of the space in the button's icon image
    m_nTitleWidth = (int)((double)m_nTitleWidth / 0.80);  
    
    // The cap keeps getPreferredSize from asking for more than the screen width.
    if(m_nTitleWidth > SCREEN_WIDTH) {
      m_nTitleWidth = SCREEN_WIDTH;
    }
    
    return m_nTitleWidth;
  }
  
  private void activateKeyboardControl()
  {
    getRootPane().registerKeyboardAction(this,ESCAPE_KEY,
      KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0),JComponent.WHEN_IN_FOCUSED_WINDOW);
  }   
  
  public void actionPerformed(ActionEvent e)
  {
    if(e.getActionCommand().equals(ESCAPE_KEY))
    {
      // A subclass that returns true from doEscape keeps the dialog open; false hides and disposes
      // it.
      if(!doEscape())
      {
        setVisible(false);
        dispose();
      }
    }
  }
  
  public boolean doEscape()
  {
    // default is not to eat the action unless the extended class
    // responds to this virtual method
    return(false);
  }
}
