package com.milador.corba;

/**
 * class DatabaseCommunicationException 
 */
public final  class DatabaseCommunicationException 
	extends org.omg.CORBA.UserException 
{
	/**
	 * The single field carried on the wire by the helper; it stays null after the no-argument
	 * constructor.
	 */
	public String reason;
	/**
	 * constructor for uninitialised exception
	 */
	public DatabaseCommunicationException()
		{
		super(DatabaseCommunicationExceptionHelper.id());
		}
	/**
	 * constructor for initialised exception
	 */
	public DatabaseCommunicationException(String _reason)
		{
		super(DatabaseCommunicationExceptionHelper.id());
		reason = _reason;
		}
		
	/**
	 * constructor for initialised exception with additional detail
	 */
	public DatabaseCommunicationException(java.lang.String __why, java.lang.String _reason)
		{
		// The message is the repository id, a space, then __why. Only reason travels in the
		// marshalled form.
		super(DatabaseCommunicationExceptionHelper.id() + " " + __why);
		reason = _reason;
		}
		
}
