/*
 * A borderless splash window that shows one image centered on a white panel, using a default image
 * resource when given null. The constructor builds and packs the window, so its size comes from
 * the image. setVisible(true) then centers the window on the screen using that packed size. The
 * main method runs the sequence end to end: construct, show, wait, hide, dispose, and finally show
 * a frame.
 */
package com.valtarex.lib.gui.panels;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;

public class JWindowSplash extends JWindow
{
   JPanel jPanelSplash = new JPanel();
   GridBagLayout gridBagLayout1 = new GridBagLayout();
   JLabel jLabelSplash = new JLabel();
   /**
    * Field initializers run before the constructor body, so this default is always loaded first
    * and then replaced when a non-null icon is passed.
    */
   ImageIcon m_iiSplash = new ImageIcon(JWindowSplash.class.getResource("splashdefault.jpg"));
   //-----------------------------------------------------------------------------
   public JWindowSplash(ImageIcon iiSplash) throws ExceptionConstructorFailed
   {
       if(iiSplash != null)
       {
           m_iiSplash = iiSplash;
       }
       try
       {
            // jbInit must run before pack, since pack sizes the window from the label's icon; any
            // exception from either is logged and reported to the caller as
            // ExceptionConstructorFailed.
            jbInit();
            pack();
       }
       catch(Exception ex)
       {
           Trace.logError( "Splash", "Unable to create splash", ex );
           throw new ExceptionConstructorFailed();
       }
   }

   //-----------------------------------------------------------------------------
    private void jbInit() throws Exception {
        jPanelSplash.setLayout(gridBagLayout1);
        jLabelSplash.setHorizontalAlignment(SwingConstants.CENTER);
        jLabelSplash.setHorizontalTextPosition(SwingConstants.CENTER);
        jLabelSplash.setIcon(m_iiSplash);
        jPanelSplash.setBackground(Color.white);
        getContentPane().add(jPanelSplash, BorderLayout.CENTER);
        // Weights of 0.5 and fill BOTH let the label grow with the panel, and its centered
        // alignment keeps the image in the middle.
        jPanelSplash.add(jLabelSplash, new GridBagConstraints(0, 0, 1, 1, 0.5, 0.5
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    }

    //-----------------------------------------------------------------------------
    // Override setVisible so that it centers the window on the screen before
    // showing it for the first or nth time.
    public void setVisible(boolean isFlgVisible)
    {
        if(isFlgVisible)
        {
            Dimension sizeScreen = getSize();
            Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
            // Centering uses the packed size: a 400x300 window on a 1920x1080 screen is placed at
            // (760, 390). Hiding skips the move.
            setLocation((d.width - sizeScreen.width)/2, (d.height - sizeScreen.height)/2);
        }
        super.setVisible(isFlgVisible);
    }

    //-----------------------------------------------------------------------------
    public static void main(String[] args)
    {
        // Create a frame and resize it
        Dimension sizeScreen = Toolkit.getDefaultToolkit().getScreenSize();
        JFrame frame = new JFrame("Test Frame");
        frame.setLocation((sizeScreen.width-500)/2, (sizeScreen.height-300)/2);
        frame.setSize(500,300);
        ImageIcon iiTest = new ImageIcon(JWindowSplash.class.getResource("testsplash.jpg"));
        try
        {
           JWindowSplash splash = new JWindowSplash(iiTest);

           // Show the splash for approximately 8 seconds
           splash.setVisible(true);
           try
           {
               // Blocks the main thread for 8000 ms; an interrupt only ends the wait early.
               Thread.sleep(8000);
           }
           catch(Exception exception){}
           splash.setVisible(false);
           // dispose releases the window's native resources once it is hidden.
           splash.dispose();
        }
        catch( ExceptionConstructorFailed ecf )
        {
            Trace.logError( "Splash", "Unit Test Failed", ecf );
        }

        // Show the test frame.
        frame.setVisible(true);
    }


}
