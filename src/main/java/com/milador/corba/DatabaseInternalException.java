package com.milador.corba;

/**
 * class DatabaseInternalException 
 */
public final  class DatabaseInternalException 
	extends org.omg.CORBA.UserException 
{
	/**
	 * The one field the helper marshals; it stays null after the no-argument constructor.
	 */
	public String reason;
	/**
	 * constructor for uninitialised exception
	 */
	public DatabaseInternalException()
		{
		super(DatabaseInternalExceptionHelper.id());
		}
	/**
	 * constructor for initialised exception
	 */
	public DatabaseInternalException(String _reason)
		{
		super(DatabaseInternalExceptionHelper.id());
		reason = _reason;
		}
		
	/**
	 * constructor for initialised exception with additional detail
	 */
	public DatabaseInternalException(java.lang.String __why, java.lang.String _reason)
		{
		// The message is the repository id, a space and __why. __why is not part of the marshalled
		// form.
		super(DatabaseInternalExceptionHelper.id() + " " + __why);
		reason = _reason;
		}
		
}
