package com.milador.corba;

/**
 * class BadParameterFromClientException 
 */
public final  class BadParameterFromClientException 
	extends org.omg.CORBA.UserException 
{
	/**
	 * The only field the helper marshals; the no-argument constructor leaves it null.
	 */
	public String reason;
	/**
	 * constructor for uninitialised exception
	 */
	public BadParameterFromClientException()
		{
		super(BadParameterFromClientExceptionHelper.id());
		}
	/**
	 * constructor for initialised exception
	 */
	public BadParameterFromClientException(String _reason)
		{
		super(BadParameterFromClientExceptionHelper.id());
		reason = _reason;
		}
		
	/**
	 * constructor for initialised exception with additional detail
	 */
	public BadParameterFromClientException(java.lang.String __why, java.lang.String _reason)
		{
		// The message is the repository id, a space, then __why. Only reason is written by the
		// helper, not __why.
		super(BadParameterFromClientExceptionHelper.id() + " " + __why);
		reason = _reason;
		}
		
}
