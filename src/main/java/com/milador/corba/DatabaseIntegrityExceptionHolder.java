/*
 * Carries one DatabaseIntegrityException as a Streamable and passes every call to
 * DatabaseIntegrityExceptionHelper.
 */
package com.milador.corba;

/**
 * class DatabaseIntegrityExceptionHolder 
 */
public final  class DatabaseIntegrityExceptionHolder 
	implements org.omg.CORBA.portable.Streamable
{
	public DatabaseIntegrityException  value;

	public DatabaseIntegrityExceptionHolder ()
		{
		}

	public DatabaseIntegrityExceptionHolder (DatabaseIntegrityException initialValue)
		{
		value = initialValue;
		}

	public void _read(org.omg.CORBA.portable.InputStream read)
		{
		// value is overwritten by a freshly read exception.
		value = DatabaseIntegrityExceptionHelper.read(read);
		}

	public void _write(org.omg.CORBA.portable.OutputStream write)
		{
		// A null value leads to NullPointerException, because value.reason is read.
		DatabaseIntegrityExceptionHelper.write(write, value);
		}

	public org.omg.CORBA.TypeCode _type()
		{
		return DatabaseIntegrityExceptionHelper.type();
		}

}
