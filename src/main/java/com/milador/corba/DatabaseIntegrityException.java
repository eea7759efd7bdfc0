package com.milador.corba;

/**
 * class DatabaseIntegrityException 
 */
public final  class DatabaseIntegrityException 
	extends org.omg.CORBA.UserException 
{
	/**
	 * The single marshalled field; the no-argument constructor leaves it null.
	 */
	public String reason;
	/**
	 * constructor for uninitialised exception
	 */
	public DatabaseIntegrityException()
		{
		super(DatabaseIntegrityExceptionHelper.id());
		}
	/**
	 * constructor for initialised exception
	 */
	public DatabaseIntegrityException(String _reason)
		{
		super(DatabaseIntegrityExceptionHelper.id());
		reason = _reason;
		}
		
	/**
	 * constructor for initialised exception with additional detail
	 */
	public DatabaseIntegrityException(java.lang.String __why, java.lang.String _reason)
		{
		// The message is the repository id, a space, then __why. Only reason is carried by the
		// helper's write.
		super(DatabaseIntegrityExceptionHelper.id() + " " + __why);
		reason = _reason;
		}
		
}
