package com.valtarex.display.key;

import com.valtarex.common.state.CounterHolder;

public class CellKey
{
    protected int row;
    protected int column;
    protected int code;

    /**
     * 
     * @param row 0 means use the code to validate 
     * @param code 0xFFFF is taken as 0
     * @param column 0 is taken as 1
     */
    public CellKey(int row, int code, int column)
    {
        this.row = row;
        this.column = column != 0 ? column : 1;
        this.code = code != 0xFFFF ? code : 0;
    }

    public int hashCode()
    {
        if (row > 0)
            return new String("" + row + "-" + column).hashCode();
        else
            return new Integer(code).hashCode();
    }

    public boolean equals(Object object)
    {
        if (object instanceof CellKey)
        {
            CellKey key = (CellKey) object;
            if (row > 0)
                return row == key.row && column == key.column;
            else
                return code == key.code;
        }
        return false;
    }

    // Counts code-based toString calls made while the CounterHolder count is non-zero
    public static int renderCount;
    
    public String toString()
    {
        if (row > 0)
            return "" + row + "-" + column;
        else
        {
            String s = "" + code + "(" + (char) code + ")";
            if (CounterHolder.count != 0)
            {
                 renderCount++;
            }
            return s;
        }

    }
}
