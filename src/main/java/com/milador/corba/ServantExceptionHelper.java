/*
 * Marshals ServantException, whose one field is serverStackTrace, through CORBA streams and Anys.
 * write sends the repository id and then serverStackTrace, and read expects that order, rejecting
 * other ids. insert and extract build on write and read, and type() creates the TypeCode lazily
 * and caches it.
 */
package com.milador.corba;

/**
 * class ServantExceptionHelper 
 */
public final class ServantExceptionHelper 
{
	/**
	 * Null until the first type() call; the same object is returned after that.
	 */
	private static org.omg.CORBA.TypeCode typeCode_ = null;

	public static void insert(org.omg.CORBA.Any any, ServantException val)
		{
		org.omg.CORBA.portable.OutputStream write;
		write = any.create_output_stream();
		ServantExceptionHelper.write(write, val);
		// load the marshalled exception into the any
		any.read_value(write.create_input_stream(), ServantExceptionHelper.type());
	}

	public static ServantException extract(org.omg.CORBA.Any any)
		{
		// An Any of a different type throws BAD_OPERATION.
		if(any.type ().equivalent (type()))
			return ServantExceptionHelper.read(any.create_input_stream());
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
			// The member name is serverStackTrace, not reason as in the other exception types.
			myStructMembers[0].name = "serverStackTrace";
			myStructMembers[0].type = orb.get_primitive_tc(org.omg.CORBA.TCKind.tk_wstring);
			typeCode_ = orb.create_exception_tc(
				ServantExceptionHelper.id(),
				"ServantException", 
				myStructMembers);
			}
		return typeCode_;
		}

	public static String id()
		{
		return "IDL:ServantException:1.0";
		}

	public static ServantException read(org.omg.CORBA.portable.InputStream read)
		{
		ServantException value = new ServantException();
		String __exceptionId = read.read_string() ;
		// A mismatched id throws MARSHAL before serverStackTrace is read.
		if (!id().equals(__exceptionId))
			{
			throw new org.omg.CORBA.MARSHAL ();
			}
		value.serverStackTrace = read.read_wstring();
		return value;
		}

	public static void write(org.omg.CORBA.portable.OutputStream write, ServantException val)
		{
		write.write_string(ServantExceptionHelper.id());
		// The trace follows the id, the order read expects.
		write.write_wstring(val.serverStackTrace);
		}

}
