package com.valtarex.app.util;

import java.awt.Dimension;
import java.util.Comparator;

/**
 * Compares resolution width x height such that 640x480 < 640x800 < 1024x768 < 1200x1024.
 * 
 */
public class ResolutionCompare implements Comparator
{

    /**
     * Orders by width first and compares height only on ties, so 1024x768 sorts after 800x1200.
     * Arguments that are not Dimension throw ClassCastException.
     */
    public int compare(Object arg0, Object arg1)
    {
        Dimension leftRes = (Dimension)arg0;
        Dimension rightRes = (Dimension)arg1;
        
        if(leftRes.width < rightRes.width)
            return -1;
        else if(leftRes.width > rightRes.width)
            return 1;
        else
        {
            // widths are equal (leftRes.width = rightRes.width), so look at the height
            if(leftRes.height < rightRes.height)
                return -1;
            else if(leftRes.height > rightRes.height)
                return 1;
            
            // widths and heights are equal...
            return 0;
        }
    }

}
