/*
 * Wraps one BadParameterFromClientException as a Streamable, passing reading, writing and the
 * TypeCode to the helper.
 */
package com.milador.corba;

/**
 * class BadParameterFromClientExceptionHolder 
 */
public final  class BadParameterFromClientExceptionHolder 
	implements org.omg.CORBA.portable.Streamable
{
	public BadParameterFromClientException  value;

	public BadParameterFromClientExceptionHolder ()
		{
		}

	public BadParameterFromClientExceptionHolder (BadParameterFromClientException initialValue)
		{
		value = initialValue;
		}

	public void _read(org.omg.CORBA.portable.InputStream read)
		{
		// Replaces value with a newly read instance.
		value = BadParameterFromClientExceptionHelper.read(read);
		}

	public void _write(org.omg.CORBA.portable.OutputStream write)
		{
		// value must be set first, since the helper reads value.reason and a null value throws
		// NullPointerException.
		BadParameterFromClientExceptionHelper.write(write, value);
		}

	public org.omg.CORBA.TypeCode _type()
		{
		return BadParameterFromClientExceptionHelper.type();
		}

}
