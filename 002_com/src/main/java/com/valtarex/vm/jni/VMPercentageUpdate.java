/*
 * Carries one int percentage that is set once by the package-private constructor, without range
 * checks, and never changed.
 */
package com.valtarex.vm.jni;

/**
 * JavaBean to store percentage
 */
public class VMPercentageUpdate
{
    private int m_percent;
    
    VMPercentageUpdate(int percent)
    {
        m_percent = percent;
    }
    
    public int getPercent()
    {
        return m_percent;
    }

}
