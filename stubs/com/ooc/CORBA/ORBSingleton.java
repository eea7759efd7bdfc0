/*
 * Stand-in for the singleton ORB class of the commercial Orbacus ORB
 * (com.ooc.CORBA.ORBSingleton), which no registry serves. It hands all work on to the served
 * GlassFish ORB singleton.
 */
package com.ooc.CORBA;

public class ORBSingleton extends com.sun.corba.ee.impl.orb.ORBSingleton
{
}
