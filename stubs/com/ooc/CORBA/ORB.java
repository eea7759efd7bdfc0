/*
 * Stand-in for the ORB class of the commercial Orbacus ORB (com.ooc.CORBA.ORB), which no registry
 * serves. It hands all work on to the served GlassFish ORB. Of the Orbacus-specific policies only
 * the connect timeout is taken, and it bounds the connects of the whole ORB; other Orbacus
 * policies and properties are not supported.
 */
package com.ooc.CORBA;

import com.sun.corba.ee.impl.protocol.ClientDelegateImpl;
import com.sun.corba.ee.spi.orb.ORBData;
import com.sun.corba.ee.spi.transport.TcpTimeouts;

import java.lang.reflect.Proxy;
import java.util.Properties;

import org.omg.CORBA.Any;
import org.omg.CORBA.LocalObject;
import org.omg.CORBA.Policy;
import org.omg.CORBA.PolicyError;
import org.omg.CORBA.SetOverrideType;

public class ORB extends com.sun.corba.ee.impl.orb.ORBImpl
{
	/**
	 * The Orbacus policy type of the connect timeout; its value is an unsigned long of milliseconds.
	 */
	private static final int CONNECT_TIMEOUT_POLICY_TYPE = 1330577416;

	/**
	 * The configuration with the connect timeout of the last policy, null before one is made.
	 */
	private volatile ORBData timedData;

	/**
	 * The served ORB works on threads of its own, so no work ever waits for the caller's thread.
	 */
	public boolean work_pending()
	{
		return false;
	}

	/**
	 * Objects of this ORB take policy overrides and stay as they are: the connect timeout works
	 * ORB-wide.
	 */
	protected void set_parameters(String[] args, Properties props)
	{
		super.set_parameters(args, props);
		setClientDelegateFactory(list -> new ClientDelegateImpl(this, list)
		{
			public org.omg.CORBA.Object set_policy_override(org.omg.CORBA.Object self, Policy[] policies, SetOverrideType type)
			{
				return self;
			}
		});
	}

	/**
	 * A connect timeout policy bounds, from then on, how long GlassFish retries a connect that
	 * fails, as its ORBTCPConnectTimeouts setting does: the first retry after at most 250 ms, the
	 * waits doubling, until the timeout has passed.
	 */
	public synchronized Policy create_policy(int type, Any value) throws PolicyError
	{
		if (type != CONNECT_TIMEOUT_POLICY_TYPE)
		{
			return super.create_policy(type, value);
		}
		int millis = value.extract_ulong();
		final TcpTimeouts timeouts = TcpTimeouts.factory.create(Math.min(250, millis), millis, 100);
		final ORBData data = super.getORBData();
		timedData = (ORBData)Proxy.newProxyInstance(ORBData.class.getClassLoader(), new Class[] {ORBData.class},
			(proxy, method, args) -> method.getName().equals("getTransportTcpConnectTimeouts") ? timeouts : method.invoke(data, args));
		return new ConnectTimeoutPolicy();
	}

	public ORBData getORBData()
	{
		ORBData data = timedData;
		return data == null ? super.getORBData() : data;
	}

	private static class ConnectTimeoutPolicy extends LocalObject implements Policy
	{
		public int policy_type()
		{
			return CONNECT_TIMEOUT_POLICY_TYPE;
		}

		public Policy copy()
		{
			return this;
		}

		public void destroy()
		{
		}
	}
}
