/*
 * Lazily loads seven GUI icons from images beside this class into one shared array indexed by the
 * ICON_ constants. The first call to getIcon or getImageIcon runs loadIcons. loadIcons blocks on a
 * MediaTracker until each image has finished loading, then marks the set as loaded.
 */
package com.valtarex.vm;

import java.awt.Container;
import java.awt.MediaTracker;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class Icons
{
    private static final ResourceBundle RES            = ResourceBundle.getBundle("com.valtarex.vm.Res");

    /**
     * Its size of 7 must match the ICON_ constants 0..6; any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    private static ImageIcon[]          m_aIcons       = new ImageIcon[7];
    private static boolean              m_bIconsLoaded = false;

    public static final int             ICON_FLOPPY          = 0;
    public static final int             ICON_CDDRIVE         = 1;
    public static final int             ICON_REMOVEABLEDISK  = 2;
    public static final int             ICON_ISOMEDIA        = 3;
    public static final int             ICON_VM              = 4;
    public static final int             ICON_CLEAR           = 5;
    public static final int             ICON_WARNING         = 6;

    static private void loadIcons()
    {
        m_aIcons[ICON_FLOPPY] = new ImageIcon(Icons.class.getResource("images/floppy.gif"));
        m_aIcons[ICON_CDDRIVE] = new ImageIcon(Icons.class.getResource("images/cddrive.gif"));
        m_aIcons[ICON_REMOVEABLEDISK] = new ImageIcon(Icons.class.getResource("images/removeabledisk.gif"));
        m_aIcons[ICON_ISOMEDIA] = new ImageIcon(Icons.class.getResource("images/isomedia.gif"));
        m_aIcons[ICON_VM] = new ImageIcon(Icons.class.getResource("images/vm.gif"));
        m_aIcons[ICON_CLEAR] = new ImageIcon(Icons.class.getResource("images/clear.gif"));
        m_aIcons[ICON_WARNING] = new ImageIcon(Icons.class.getResource("images/warning.gif"));

        // wait until all images are loaded
        MediaTracker tracker = new MediaTracker(new Container());
        // MediaTracker needs a component, so a bare Container is used. Each image is registered
        // under its own index so it can be waited on separately, and an interrupt ends only the
        // wait for that one image.
        for(int i=0; i<m_aIcons.length; i++)
        {
            tracker.addImage(m_aIcons[i].getImage(), i);        
        }
        for(int i=0; i<m_aIcons.length; i++)
        {
            try
            {
                tracker.waitForID(i);
            }
            catch(InterruptedException e) {}
        }
        m_bIconsLoaded = true;
    }
    
    static public final Icon getIcon(int nIconId)
    {
        if(m_bIconsLoaded == false)
        {
            loadIcons();
        }
        return(m_aIcons[nIconId]);        
    }

    static public final ImageIcon getImageIcon(int nIconId)
    {
        if(m_bIconsLoaded == false)
        {
            loadIcons();
        }
        return(m_aIcons[nIconId]);        
    }
    
    /**
     * Returns the fixed length of 7 without loading any images.
     */
    static public final int getIconCount()
    {
        return(m_aIcons.length);
    }

}
