package com.milador.util;

public class ServiceInitializationException extends MiladorException{

    public ServiceInitializationException(String details)
    {
        super(details);
    }

    /**
     * Passes both details and the causing exception to MiladorException.
     */
    public ServiceInitializationException(String details, Exception e)
    {
        super(details,e);
    }
}
