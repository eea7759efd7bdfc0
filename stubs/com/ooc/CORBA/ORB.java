/*
 * Stand-in for the ORB class of the commercial Orbacus ORB (com.ooc.CORBA.ORB), which no registry
 * serves. It hands all work on to the served GlassFish ORB; Orbacus-specific policies and
 * properties are not supported.
 */
package com.ooc.CORBA;

public class ORB extends com.sun.corba.ee.impl.orb.ORBImpl
{
	/**
	 * The served ORB works on threads of its own, so no work ever waits for the caller's thread.
	 */
	public boolean work_pending()
	{
		return false;
	}
}
