/*
 * Checked exception whose optional cause sits in its own field and is not passed to super, so
 * getCause omits it.
 */
package com.valtarex.kvm.base;

public class VideoException extends Exception
{
    private Throwable e;

    public VideoException(String s)
    {
        super(s);
    }

    public VideoException(String s, Throwable e)
    {
        super(s);
        this.e = e;
    }

    public Throwable getChildException()
    {
        return e;
    }
}
