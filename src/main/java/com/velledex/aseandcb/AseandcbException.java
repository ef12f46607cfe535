/*
 * Unchecked exception with an optional message, so callers need not declare it.
 */
package com.velledex.aseandcb;

class AseandcbException extends RuntimeException
{
    public AseandcbException()
    {
        super();
    }

    public AseandcbException(String message)
    {
        super(message);
    }

}
