package com.milador.corba;

/**
 * class DatabaseContentException 
 */
public final  class DatabaseContentException 
	extends org.omg.CORBA.UserException 
{
	/**
	 * The only field the helper marshals; it is null after the no-argument constructor.
	 */
	public String reason;
	/**
	 * constructor for uninitialised exception
	 */
	public DatabaseContentException()
		{
		super(DatabaseContentExceptionHelper.id());
		}
	/**
	 * constructor for initialised exception
	 */
	public DatabaseContentException(String _reason)
		{
		super(DatabaseContentExceptionHelper.id());
		reason = _reason;
		}
		
	/**
	 * constructor for initialised exception with additional detail
	 */
	public DatabaseContentException(java.lang.String __why, java.lang.String _reason)
		{
		// The message joins the repository id, a space and __why. The helper sends reason but
		// never __why.
		super(DatabaseContentExceptionHelper.id() + " " + __why);
		reason = _reason;
		}
		
}
