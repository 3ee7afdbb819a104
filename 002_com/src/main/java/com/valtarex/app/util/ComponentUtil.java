/*
 * Static Swing helpers for switching a component's cursor, turning delimited or multi-line text
 * into HTML so a JLabel breaks lines, padding a title label to a minimum width, centering a frame
 * on the default screen, and finding the JFrame that owns a container. The methods share no state;
 * fixTitle builds on convertToHtml, and the two cursor shortcuts go through setCursor.
 */
package com.valtarex.app.util;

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
    
    /**
     * TypeCursor must be one of the Cursor predefined type constants such as WAIT_CURSOR;
     * getPredefinedCursor rejects other values.
     */
    public static void setCursor(Component comp, int TypeCursor)
    {
        Cursor cursor = Cursor.getPredefinedCursor(TypeCursor);
        comp.setCursor(cursor);
    }

    /**
     * Method created to insert <br> between the tokens that are retrieved from str --
     * needed to force new lines within a JLabel. Must use <code>String</code> literal
     * first and last -- ie {@code ComponentUtil.parseTextIntoHTML(String, "\n")}
     * 
     * @param str
     * @param delimiters
     * @return
     */
    public static String parseTextIntoHTML(String str, String delimiters)
    {
        StringBuilder test = new StringBuilder();
        test.append("<html>");
        // StringTokenizer drops empty tokens, so a run of delimiters yields one break: "a\n\nb"
        // with "\n" becomes <html>a<br>b</html>, and an empty str gives <html></html>.
        StringTokenizer st = new StringTokenizer(str, delimiters);
        while(st.hasMoreTokens())
        {
            test.append(st.nextToken());
            // A break goes only between tokens, never after the last one.
            if(st.hasMoreTokens())
                test.append("<br>");
        }
        
        test.append("</html>");
        
        return test.toString();
    }
    
    public static void centerWindow(JFrame frame)
    {
        DisplayMode dm = 
            GraphicsEnvironment.getLocalGraphicsEnvironment()
                .getDefaultScreenDevice().getDisplayMode();
        
        int w = frame.getSize().width;
        int h = frame.getSize().height;
        // Uses the default screen's full display size, not the frame's own screen: an 800x600
        // frame on a 1920x1080 mode lands at (560, 240), and a frame larger than the screen gets
        // negative coordinates.
        int x = (dm.getWidth() - w) / 2;
        int y = (dm.getHeight() - h) / 2;
        frame.setLocation(x, y);
    }

    public static JLabel fixTitle(String initialTitle,
                                  String fixedTitle)
    {
        JLabel label = new JLabel(initialTitle);
        JLabel ret = convertToHtml(fixedTitle);

        Dimension labelDim = label.getPreferredSize();
        Dimension retDim = ret.getPreferredSize();
        // When the converted label is narrower than the plain initial title, it is widened to that
        // title's width plus 60 pixels, keeps its own height, and is left-aligned so the extra
        // width falls on the right.
        if(retDim.getWidth() < labelDim.getWidth())
        {
            retDim.setSize(labelDim.getWidth() + 60, retDim.getHeight());
            ret.setPreferredSize(retDim);
            ret.setAlignmentX(Component.LEFT_ALIGNMENT);
        }
        
        return ret;
    }

    public static JLabel convertToHtml(String title)
    {
        JLabel ret;
        
        // Only text with newlines or tabs is wrapped as HTML, each newline becoming a <br> and
        // each tab three spaces; other text stays a plain label.
        if(title.contains("\n") || title.contains("\t"))
        {
            ret = new JLabel(("<html>"+title+"</html>")
                .replace("\n"," <br> ")
                .replace("\t", "   "));
        }
        else
        {
            ret = new JLabel(title);
        }
        return ret;
    }

    /**
     * Returns the ancestor <code>JFrame</code> or <code>null</code>
     * 
     * @param ancestor
     * @return <code>JFrame</code>
     */
    public static JFrame getFrame(Container ancestor)
    {
        JFrame ret = null;

        if (ancestor instanceof JFrame)
            ret = (JFrame) ancestor;

        else if (ancestor instanceof JComponent)
        {
            // Any other container, a JComponent not yet in a window, or one whose top-level window
            // is not a JFrame leaves the result null.
            Container tmpParent = ((JComponent)ancestor).getTopLevelAncestor();
            if (tmpParent instanceof JFrame)
                ret = (JFrame) tmpParent;
        }

        return ret;
    }
}
