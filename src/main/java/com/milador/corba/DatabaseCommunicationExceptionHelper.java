/*
 * Converts DatabaseCommunicationException to and from CORBA streams and Anys. write sends the
 * repository id followed by reason, and read takes them back in that order, refusing a different
 * id. insert and extract are built on write and read, using the TypeCode that type() creates on
 * first use and keeps.
 */
package com.milador.corba;

/**
 * class DatabaseCommunicationExceptionHelper 
 */
public final class DatabaseCommunicationExceptionHelper 
{
	/**
	 * Stays null until type() first runs; afterwards the same TypeCode is returned.
	 */
	private static org.omg.CORBA.TypeCode typeCode_ = null;

	public static void insert(org.omg.CORBA.Any any, DatabaseCommunicationException val)
		{
		org.omg.CORBA.portable.OutputStream write;
		write = any.create_output_stream();
		DatabaseCommunicationExceptionHelper.write(write, val);
		// load the marshalled exception into the any
		any.read_value(write.create_input_stream(), DatabaseCommunicationExceptionHelper.type());
	}

	public static DatabaseCommunicationException extract(org.omg.CORBA.Any any)
		{
		// A mismatched Any is refused with BAD_OPERATION instead of being read.
		if(any.type ().equivalent (type()))
			return DatabaseCommunicationExceptionHelper.read(any.create_input_stream());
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
			// reason is declared as a wide string to match write_wstring in write.
			myStructMembers[0].type = orb.get_primitive_tc(org.omg.CORBA.TCKind.tk_wstring);
			typeCode_ = orb.create_exception_tc(
				DatabaseCommunicationExceptionHelper.id(),
				"DatabaseCommunicationException", 
				myStructMembers);
			}
		return typeCode_;
		}

	public static String id()
		{
		return "IDL:DatabaseCommunicationException:1.0";
		}

	public static DatabaseCommunicationException read(org.omg.CORBA.portable.InputStream read)
		{
		DatabaseCommunicationException value = new DatabaseCommunicationException();
		String __exceptionId = read.read_string() ;
		// The leading string must equal id(); otherwise MARSHAL is thrown and reason is left
		// unread.
		if (!id().equals(__exceptionId))
			{
			throw new org.omg.CORBA.MARSHAL ();
			}
		value.reason = read.read_wstring();
		return value;
		}

	public static void write(org.omg.CORBA.portable.OutputStream write, DatabaseCommunicationException val)
		{
		write.write_string(DatabaseCommunicationExceptionHelper.id());
		// Must follow the id, because read checks the id before reading reason.
		write.write_wstring(val.reason);
		}

}
