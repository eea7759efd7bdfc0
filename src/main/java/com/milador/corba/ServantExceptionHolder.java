/*
 * Holds one ServantException as a CORBA Streamable, passing reading, writing and the type code of
 * value to ServantExceptionHelper.
 */
package com.milador.corba;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class ServantExceptionHolder
    implements Streamable
{
    public com.milador.corba.ServantException value;
    public ServantExceptionHolder()
    {
    }

    public ServantExceptionHolder(ServantException s)
    {
        value = s;
    }

    public void _read(InputStream in)
    {
        // Replaces value with the exception decoded from the stream. The no-argument constructor
        // leaves value null until this runs.
        value = ServantExceptionHelper.read(in);
    }

    public void _write(OutputStream out)
    {
        ServantExceptionHelper.write(out, value);
    }

    public TypeCode _type()
    {
        return ServantExceptionHelper.type();
    }
}
