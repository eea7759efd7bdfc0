/*
 * Moves DatabaseInternalException between CORBA streams and Anys. The stream form is the
 * repository id followed by reason; read refuses any other id. insert and extract call write and
 * read, and the TypeCode used for the Any is built once by type() and kept.
 */
package com.milador.corba;

/**
 * class DatabaseInternalExceptionHelper 
 */
public final class DatabaseInternalExceptionHelper 
{
	/**
	 * Built on the first type() call, reused afterwards.
	 */
	private static org.omg.CORBA.TypeCode typeCode_ = null;

	public static void insert(org.omg.CORBA.Any any, DatabaseInternalException val)
		{
		org.omg.CORBA.portable.OutputStream write;
		write = any.create_output_stream();
		DatabaseInternalExceptionHelper.write(write, val);
		// load the marshalled exception into the any
		any.read_value(write.create_input_stream(), DatabaseInternalExceptionHelper.type());
	}

	public static DatabaseInternalException extract(org.omg.CORBA.Any any)
		{
		// Only an Any holding this exception type is read; any other throws BAD_OPERATION.
		if(any.type ().equivalent (type()))
			return DatabaseInternalExceptionHelper.read(any.create_input_stream());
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
			// The wide-string member matches the reason written after the id.
			myStructMembers[0].type = orb.get_primitive_tc(org.omg.CORBA.TCKind.tk_wstring);
			typeCode_ = orb.create_exception_tc(
				DatabaseInternalExceptionHelper.id(),
				"DatabaseInternalException", 
				myStructMembers);
			}
		return typeCode_;
		}

	public static String id()
		{
		return "IDL:DatabaseInternalException:1.0";
		}

	public static DatabaseInternalException read(org.omg.CORBA.portable.InputStream read)
		{
		DatabaseInternalException value = new DatabaseInternalException();
		String __exceptionId = read.read_string() ;
		// Another exception's id causes MARSHAL before reason is touched.
		if (!id().equals(__exceptionId))
			{
			throw new org.omg.CORBA.MARSHAL ();
			}
		value.reason = read.read_wstring();
		return value;
		}

	public static void write(org.omg.CORBA.portable.OutputStream write, DatabaseInternalException val)
		{
		write.write_string(DatabaseInternalExceptionHelper.id());
		// Written after the id, because read checks the id first.
		write.write_wstring(val.reason);
		}

}
