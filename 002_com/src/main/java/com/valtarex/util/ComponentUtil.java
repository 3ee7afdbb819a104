/*
 * Static Swing and AWT helpers that switch cursors, turn delimited or multi-line text into HTML
 * label text, centre a frame on the default screen, widen a title label against a shorter one, and
 * find the JFrame holding a container. None keeps state. fixTitle builds its label through
 * convertToHtml, and both cursor shortcuts go through setCursor.
 */
package com.valtarex.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.GraphicsEnvironment;
import java.util.StringTokenizer;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;

public class ComponentUtil
{
    public static void setCursorWaiting(Component comp)
    {
        setCursor(comp, Cursor.WAIT_CURSOR);
    }

    public static void setCursorDefault(Component comp)
    {
        setCursor(comp, Cursor.DEFAULT_CURSOR);
    }

    public static void setCursor(Component comp, int cursorId)
    {
        // cursorId must be one of the Cursor predefined type constants, otherwise
        // getPredefinedCursor throws IllegalArgumentException.
        comp.setCursor(Cursor.getPredefinedCursor(cursorId));
    }

    public static String parseTextIntoHTML(String text, String delimeters)
    {
        StringBuilder buf = new StringBuilder();
        buf.append("<html>");
        // StringTokenizer treats each character of delimeters as a separator and skips empty
        // tokens. So "a,,b" with "," gives "<html>a<br>b</html>", and an empty text gives
        // "<html></html>".
        StringTokenizer st = new StringTokenizer(text, delimeters);
        while(st.hasMoreTokens())
        {
            buf.append(st.nextToken());

            // A <br> goes only between tokens, never after the last one.
            if (st.hasMoreTokens())
            {
                buf.append("<br>");
            }
        }
        buf.append("</html>");

        return buf.toString();
    }
    
    public static void centerWindow(JFrame window)
    {
        DisplayMode dispMode = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDisplayMode();
         
        int width = window.getSize().width;
        int height = window.getSize().height; 
     
        // Centres against the default screen's display mode, not the frame's own screen, then
        // lifts the frame 17 pixels above centre. For example, a 1920x1080 mode and an 800x600
        // frame give (560, 223).
        window.setLocation((dispMode.getWidth() - width) / 2, (dispMode.getHeight() - height) / 2 - 17);
    }
    
    static public JLabel fixTitle( String shortTitle, String longTitle )
    {
        JLabel shortLabel = new JLabel( shortTitle );
        JLabel longLabel = convertToHtml( longTitle );
        
        Dimension shortLabelSize = shortLabel.getPreferredSize(); 
        Dimension longLabelSize = longLabel.getPreferredSize();
        
        // The HTML title is widened only when it is narrower than the plain short title. It then
        // takes the short width plus 60 pixels, keeps its own height, and is given alignmentX 0.
        // Otherwise its natural size stands.
        if( longLabelSize.getWidth() < shortLabelSize.getWidth() )
        {
            longLabelSize.setSize(shortLabelSize.getWidth()+60 , longLabelSize.getHeight() );
            longLabel.setPreferredSize( longLabelSize );
            longLabel.setAlignmentX((float) 0.0);
        }
        
        return longLabel;
    }
    
    static public JLabel convertToHtml( String htmlText )
    {
        JLabel html;
        // Text with no newline or tab is used unchanged. Otherwise it is wrapped in html tags,
        // each newline becomes " <br> " and each tab three spaces, so "a\nb" becomes "<html>a <br>
        // b</html>".
        if( htmlText.contains("\n") || htmlText.contains("\t") )
        {
            htmlText = "<html>" + htmlText + "</html>";
            htmlText = htmlText.replace("\n", " <br> ");
            htmlText = htmlText.replace("\t", "   ");
            html = new JLabel( htmlText );
        }
        else
            html = new JLabel( htmlText );
        return html;
    }
    
    static public JFrame getFrame( Container container )
    {
        // Returns null when the container is neither a JFrame nor a JComponent, or when its
        // top-level ancestor is missing or is not a JFrame, such as a dialog.
        if( container instanceof JFrame )
            return (JFrame)container;

        JFrame mainFrame = null;
        if ( container instanceof JComponent )
        {
            JComponent componentParent = (JComponent)container;
            Container topLevelAncestor = componentParent.getTopLevelAncestor();
            if( topLevelAncestor instanceof JFrame )
                mainFrame = (JFrame) topLevelAncestor;
        }
        
        return mainFrame;
    }
}
