package com.valtarex.lib.util;

import java.awt.Container;

import javax.swing.JComponent;
import javax.swing.JFrame;

public class WindowType
{
    
    /**
     * Plain int constants; nothing in this class checks that a value passed around lies in 1..9.
     */
    public static final int FRAME = 1;
    
    public static final int DIALOG = 2;

    public static final int WINDOW = 3;

    public static final int VIDEO_SESSION = 4;

    public static final int TELNET_SESSION = 5;
    
    public static final int SPLASH = 6;
    
    public static final int SERIAL_SESSION = 7;
    
    public static final int SCAN_MODE_SESSION = 8;

    public static final int VIRTUAL_MEDIA_SESSION = 9;

    public static final JFrame getFrame( Container a_Window )
    {   
        // A JFrame passed in is returned unchanged.
        if ( a_Window instanceof JFrame )
            return( (JFrame)a_Window );
        
        JFrame l_Frame = null;
        
        /* We've avoided some if the here. JFrames do not have 
         * ancestors and therefore this would be a null operation.
         */
        if( a_Window instanceof JComponent )
        {
            // Only Swing components can report a top-level ancestor; other containers go straight
            // to the fallback.
            Container l_Ancestor = 
                ((JComponent)a_Window).getTopLevelAncestor();
               
            if ( l_Ancestor instanceof JFrame ) 
                l_Frame = (JFrame)l_Ancestor;     
        }  
        // If we get here, l_Frame may still be null 
        if ( l_Frame == null )
        {
            /* The reason for the dummy frame is because 
             * there might not be an obvious frame to hang
             * the modalDialog off of.
             */
            l_Frame = new JFrame();
        }
        // A new, never-shown frame is returned when no enclosing JFrame is found, so the result is
        // never null; each call builds another one.
        return( l_Frame );
    }
}
