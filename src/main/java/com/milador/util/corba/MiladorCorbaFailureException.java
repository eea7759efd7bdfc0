package com.milador.util.corba;

import com.milador.util.MiladorException;

/**
 * <P>
 * <p><b>Create your own instance of this class to handle Corba failures</b>
 * in development code<p>
 *
 */
public class MiladorCorbaFailureException extends MiladorException
{
    /**
     * Null when built with the message-only constructor, so getOriginatingException can return
     * null.
     */
    private Exception origException;
    /**
     * Creates your MiladorException
     */
    public MiladorCorbaFailureException(String msg)
    {
        super(msg);
    }

    /**
     * Creates your MiladorException
     */
    public MiladorCorbaFailureException(String msg, Exception orig)
    {
        super(msg);
        origException = orig;
    }

    /**
     * This method returns the instance of Exception that was caught when the method fails and
     * that was the reason to throw this exception.
     * @return the exception
     */
    public Exception getOriginatingException()
    {
        // May be null; callers must check before using it.
        return origException;
    }

}
