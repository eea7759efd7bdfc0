/*
 * Turns DatabaseContentException into CORBA stream data and back, and moves it in and out of Anys.
 * The wire form is the repository id and then reason; read rejects a stream whose id differs.
 * insert and extract reuse write and read, and type() lazily creates and caches the exception
 * TypeCode.
 */
package com.milador.corba;

/**
 * class DatabaseContentExceptionHelper 
 */
public final class DatabaseContentExceptionHelper 
{
	/**
	 * Set once by type() and shared by all later calls.
	 */
	private static org.omg.CORBA.TypeCode typeCode_ = null;

	public static void insert(org.omg.CORBA.Any any, DatabaseContentException val)
		{
		org.omg.CORBA.portable.OutputStream write;
		write = any.create_output_stream();
		DatabaseContentExceptionHelper.write(write, val);
		// load the marshalled exception into the any
		any.read_value(write.create_input_stream(), DatabaseContentExceptionHelper.type());
	}

	public static DatabaseContentException extract(org.omg.CORBA.Any any)
		{
		// An Any of any other type throws BAD_OPERATION.
		if(any.type ().equivalent (type()))
			return DatabaseContentExceptionHelper.read(any.create_input_stream());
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
			// One member, a wide string, as write sends after the id.
			myStructMembers[0].type = orb.get_primitive_tc(org.omg.CORBA.TCKind.tk_wstring);
			typeCode_ = orb.create_exception_tc(
				DatabaseContentExceptionHelper.id(),
				"DatabaseContentException", 
				myStructMembers);
			}
		return typeCode_;
		}

	public static String id()
		{
		return "IDL:DatabaseContentException:1.0";
		}

	public static DatabaseContentException read(org.omg.CORBA.portable.InputStream read)
		{
		DatabaseContentException value = new DatabaseContentException();
		String __exceptionId = read.read_string() ;
		// A foreign exception id stops the read with MARSHAL.
		if (!id().equals(__exceptionId))
			{
			throw new org.omg.CORBA.MARSHAL ();
			}
		value.reason = read.read_wstring();
		return value;
		}

	public static void write(org.omg.CORBA.portable.OutputStream write, DatabaseContentException val)
		{
		write.write_string(DatabaseContentExceptionHelper.id());
		// Order is id, then reason, the same order read expects.
		write.write_wstring(val.reason);
		}

}
