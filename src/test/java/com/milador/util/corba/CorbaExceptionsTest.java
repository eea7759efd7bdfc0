/*
 * Checks the IDL helper and holder code for the database exceptions. Round trips through an Any
 * and through a CDR stream keep the reason. The helper of a different exception rejects that data
 * with BAD_OPERATION from an Any and MARSHAL from a stream. It also checks that a servant
 * exception made from a Java exception carries the stack trace as text, and how CosNamingNameUtil
 * splits a slash path into name components.
 */
package com.milador.util.corba;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.milador.corba.DatabaseCommunicationException;
import com.milador.corba.DatabaseCommunicationExceptionHelper;
import com.milador.corba.DatabaseCommunicationExceptionHolder;
import com.milador.corba.DatabaseInternalExceptionHelper;
import com.milador.corba.ServantException;
import com.milador.corba.ServantExceptionHelper;

import org.junit.jupiter.api.Test;
import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.ORB;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CosNaming.NameComponent;

/**
 * The IDL user exceptions in Anys and on the wire, servant exceptions and CosNaming names.
 */
class CorbaExceptionsTest
{
	@Test
	void exceptionsTravelInAnysAndStreams() throws Exception
	{
		ORB orb = ORB.init(new String[0], null);
		Any any = orb.create_any();
		DatabaseCommunicationExceptionHelper.insert(any, new DatabaseCommunicationException("db down"));
		assertEquals("db down", DatabaseCommunicationExceptionHelper.extract(any).reason);
		assertEquals("IDL:DatabaseCommunicationException:1.0", DatabaseCommunicationExceptionHelper.type().id());
		// The Any's type code is that of DatabaseCommunicationException, so extracting a
		// DatabaseInternalException fails.
		assertThrows(BAD_OPERATION.class, () -> DatabaseInternalExceptionHelper.extract(any));

		OutputStream out = orb.create_output_stream();
		new DatabaseCommunicationExceptionHolder(new DatabaseCommunicationException("sent"))._write(out);
		DatabaseCommunicationExceptionHolder holder = new DatabaseCommunicationExceptionHolder();
		// The input stream is created from the written output stream, so the holder reads back
		// exactly what _write put there.
		holder._read(out.create_input_stream());
		assertEquals("sent", holder.value.reason);
		OutputStream other = orb.create_output_stream();
		DatabaseCommunicationExceptionHelper.write(other, new DatabaseCommunicationException("x"));
		// The stream begins with the repository id of DatabaseCommunicationException, which the
		// other helper's read does not accept.
		assertThrows(MARSHAL.class, () -> DatabaseInternalExceptionHelper.read(other.create_input_stream()));

		ServantException servant = CorbaUtilServer.createServantException(new IllegalStateException("broken"));
		Any wrapped = orb.create_any();
		ServantExceptionHelper.insert(wrapped, servant);
		String trace = ServantExceptionHelper.extract(wrapped).serverStackTrace;
		// The text starts with a fixed header line, followed by the exception's class name and
		// message.
		assertTrue(trace.startsWith("ServantException stack trace:\njava.lang.IllegalStateException: broken"), trace);
	}

	@Test
	void namesOfPathsAndKinds()
	{
		// The leading slash gives no empty component, so there are three parts: a, b and svc. Only
		// the last has the kind server.
		NameComponent[] name = CosNamingNameUtil.createCompositeName("/a/b/svc", "server");
		assertEquals(3, name.length);
		assertEquals("", name[1].kind);
		assertEquals("server", name[2].kind);
		assertEquals("/a/b/svc", CosNamingNameUtil.nameComponentArrayToString(name, true));
		// The boolean chooses whether the string starts with a slash.
		assertEquals("a/b/svc", CosNamingNameUtil.nameComponentArrayToString(name, false));
	}
}
