/*
 * Marshals BadParameterFromClientException to and from CORBA streams and Anys. write emits the
 * repository id and then reason; read expects that same order and rejects any other id. insert and
 * extract go through write and read, tagging the Any with the TypeCode that type() builds once and
 * caches.
 */
package com.milador.corba;

/**
 * class BadParameterFromClientExceptionHelper 
 */
public final class BadParameterFromClientExceptionHelper 
{
	/**
	 * Null until the first type() call builds it, then reused by every later call.
	 */
	private static org.omg.CORBA.TypeCode typeCode_ = null;

	public static void insert(org.omg.CORBA.Any any, BadParameterFromClientException val)
		{
		org.omg.CORBA.portable.OutputStream write;
		write = any.create_output_stream();
		BadParameterFromClientExceptionHelper.write(write, val);
		// load the marshalled exception into the any
		any.read_value(write.create_input_stream(), BadParameterFromClientExceptionHelper.type());
	}

	public static BadParameterFromClientException extract(org.omg.CORBA.Any any)
		{
		// Only an Any whose TypeCode is equivalent to this exception's is read; any other content
		// throws BAD_OPERATION.
		if(any.type ().equivalent (type()))
			return BadParameterFromClientExceptionHelper.read(any.create_input_stream());
		else
			throw new org.omg.CORBA.BAD_OPERATION();
	}

	public static org.omg.CORBA.TypeCode type()
		{
		if(typeCode_ == null)
			{
			org.omg.CORBA.ORB orb = org.omg.CORBA.ORB.init();
			org.omg.CORBA.StructMember [] myStructMembers = new org.omg.CORBA.StructMember[1];
			myStructMembers[0] = new org.omg.CORBA.StructMember();
			myStructMembers[0].name = "reason";
			// This one wide-string member matches what write puts on the stream after the id.
			myStructMembers[0].type = orb.get_primitive_tc(org.omg.CORBA.TCKind.tk_wstring);
			typeCode_ = orb.create_exception_tc(
				BadParameterFromClientExceptionHelper.id(),
				"BadParameterFromClientException", 
				myStructMembers);
			}
		return typeCode_;
		}

	public static String id()
		{
		return "IDL:BadParameterFromClientException:1.0";
		}

	public static BadParameterFromClientException read(org.omg.CORBA.portable.InputStream read)
		{
		BadParameterFromClientException value = new BadParameterFromClientException();
		String __exceptionId = read.read_string() ;
		// A stream carrying another exception's id fails here with MARSHAL, before reason is read.
		if (!id().equals(__exceptionId))
			{
			throw new org.omg.CORBA.MARSHAL ();
			}
		value.reason = read.read_wstring();
		return value;
		}

	public static void write(org.omg.CORBA.portable.OutputStream write, BadParameterFromClientException val)
		{
		// Id first, then reason: read consumes them in this order.
		write.write_string(BadParameterFromClientExceptionHelper.id());
		write.write_wstring(val.reason);
		}

}
