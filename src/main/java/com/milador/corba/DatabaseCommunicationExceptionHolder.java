/*
 * Holds one DatabaseCommunicationException as a Streamable; every operation is handed to
 * DatabaseCommunicationExceptionHelper.
 */
package com.milador.corba;

/**
 * class DatabaseCommunicationExceptionHolder 
 */
public final  class DatabaseCommunicationExceptionHolder 
	implements org.omg.CORBA.portable.Streamable
{
	public DatabaseCommunicationException  value;

	public DatabaseCommunicationExceptionHolder ()
		{
		}

	public DatabaseCommunicationExceptionHolder (DatabaseCommunicationException initialValue)
		{
		value = initialValue;
		}

	public void _read(org.omg.CORBA.portable.InputStream read)
		{
		// The old value is discarded in favour of the one just read.
		value = DatabaseCommunicationExceptionHelper.read(read);
		}

	public void _write(org.omg.CORBA.portable.OutputStream write)
		{
		// A null value throws NullPointerException, because the helper dereferences value.reason.
		DatabaseCommunicationExceptionHelper.write(write, value);
		}

	public org.omg.CORBA.TypeCode _type()
		{
		return DatabaseCommunicationExceptionHelper.type();
		}

}
