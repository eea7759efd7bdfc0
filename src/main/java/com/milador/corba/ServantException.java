package com.milador.corba;

/**
 * class ServantException 
 */
public final  class ServantException 
	extends org.omg.CORBA.UserException 
{
	/**
	 * The only field sent by the helper, as a wide string; the no-argument constructor leaves it
	 * null.
	 */
	public String serverStackTrace;
	/**
	 * constructor for uninitialised exception
	 */
	public ServantException()
		{
		super(ServantExceptionHelper.id());
		}
	/**
	 * constructor for initialised exception
	 */
	public ServantException(String _serverStackTrace)
		{
		super(ServantExceptionHelper.id());
		serverStackTrace = _serverStackTrace;
		}
		
	/**
	 * constructor for initialised exception with additional detail
	 */
	public ServantException(java.lang.String __why, java.lang.String _serverStackTrace)
		{
		// The message is the repository id, a space, then __why. __why is not marshalled.
		super(ServantExceptionHelper.id() + " " + __why);
		serverStackTrace = _serverStackTrace;
		}
		
}
