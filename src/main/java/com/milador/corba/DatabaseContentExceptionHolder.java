/*
 * Streamable wrapper around one DatabaseContentException; marshalling and the TypeCode come from
 * the helper.
 */
package com.milador.corba;

/**
 * class DatabaseContentExceptionHolder 
 */
public final  class DatabaseContentExceptionHolder 
	implements org.omg.CORBA.portable.Streamable
{
	public DatabaseContentException  value;

	public DatabaseContentExceptionHolder ()
		{
		}

	public DatabaseContentExceptionHolder (DatabaseContentException initialValue)
		{
		value = initialValue;
		}

	public void _read(org.omg.CORBA.portable.InputStream read)
		{
		// A new instance replaces whatever value held.
		value = DatabaseContentExceptionHelper.read(read);
		}

	public void _write(org.omg.CORBA.portable.OutputStream write)
		{
		// value must not be null, since the helper reads value.reason.
		DatabaseContentExceptionHelper.write(write, value);
		}

	public org.omg.CORBA.TypeCode _type()
		{
		return DatabaseContentExceptionHelper.type();
		}

}
