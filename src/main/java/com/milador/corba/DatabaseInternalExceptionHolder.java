/*
 * Streamable holder of one DatabaseInternalException; the helper does the marshalling and supplies
 * the TypeCode.
 */
package com.milador.corba;

/**
 * class DatabaseInternalExceptionHolder 
 */
public final  class DatabaseInternalExceptionHolder 
	implements org.omg.CORBA.portable.Streamable
{
	public DatabaseInternalException  value;

	public DatabaseInternalExceptionHolder ()
		{
		}

	public DatabaseInternalExceptionHolder (DatabaseInternalException initialValue)
		{
		value = initialValue;
		}

	public void _read(org.omg.CORBA.portable.InputStream read)
		{
		// Replaces value with the instance just read.
		value = DatabaseInternalExceptionHelper.read(read);
		}

	public void _write(org.omg.CORBA.portable.OutputStream write)
		{
		// value must be set first, or reading value.reason throws NullPointerException.
		DatabaseInternalExceptionHelper.write(write, value);
		}

	public org.omg.CORBA.TypeCode _type()
		{
		return DatabaseInternalExceptionHelper.type();
		}

}
