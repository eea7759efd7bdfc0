/*
 * Marshals DatabaseIntegrityException through CORBA streams and Anys. write puts the repository id
 * before reason; read checks that id and then reads reason. insert and extract depend on write and
 * read, and the Any is typed with the TypeCode that type() builds the first time it is called.
 */
package com.milador.corba;

/**
 * class DatabaseIntegrityExceptionHelper 
 */
public final class DatabaseIntegrityExceptionHelper 
{
	/**
	 * Null until type() runs once; the built TypeCode is cached here.
	 */
	private static org.omg.CORBA.TypeCode typeCode_ = null;

	public static void insert(org.omg.CORBA.Any any, DatabaseIntegrityException val)
		{
		org.omg.CORBA.portable.OutputStream write;
		write = any.create_output_stream();
		DatabaseIntegrityExceptionHelper.write(write, val);
		// load the marshalled exception into the any
		any.read_value(write.create_input_stream(), DatabaseIntegrityExceptionHelper.type());
	}

	public static DatabaseIntegrityException extract(org.omg.CORBA.Any any)
		{
		// A non-equivalent TypeCode makes extract throw BAD_OPERATION without reading.
		if(any.type ().equivalent (type()))
			return DatabaseIntegrityExceptionHelper.read(any.create_input_stream());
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
			// The wide-string member corresponds to the write_wstring call in write.
			myStructMembers[0].type = orb.get_primitive_tc(org.omg.CORBA.TCKind.tk_wstring);
			typeCode_ = orb.create_exception_tc(
				DatabaseIntegrityExceptionHelper.id(),
				"DatabaseIntegrityException", 
				myStructMembers);
			}
		return typeCode_;
		}

	public static String id()
		{
		return "IDL:DatabaseIntegrityException:1.0";
		}

	public static DatabaseIntegrityException read(org.omg.CORBA.portable.InputStream read)
		{
		DatabaseIntegrityException value = new DatabaseIntegrityException();
		String __exceptionId = read.read_string() ;
		// If the id read does not equal id(), MARSHAL is thrown and reason stays unread.
		if (!id().equals(__exceptionId))
			{
			throw new org.omg.CORBA.MARSHAL ();
			}
		value.reason = read.read_wstring();
		return value;
		}

	public static void write(org.omg.CORBA.portable.OutputStream write, DatabaseIntegrityException val)
		{
		write.write_string(DatabaseIntegrityExceptionHelper.id());
		// reason goes after the id, the order read relies on.
		write.write_wstring(val.reason);
		}

}
