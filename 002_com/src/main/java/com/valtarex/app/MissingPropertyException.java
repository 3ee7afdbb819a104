/*
 * Unchecked exception that carries only a caller-supplied message, so callers need not declare it.
 */
package com.valtarex.app;

public class MissingPropertyException extends RuntimeException
{
    public MissingPropertyException( String message )
    {
        super( message );
    }

}
