/*
 * Unchecked exception with no message or cause; throwers need not declare it.
 */
package com.valtarex.kvm.base.io;

public class StreamInterruptException extends RuntimeException
{
    public StreamInterruptException()
    {
        super();
    }
}
