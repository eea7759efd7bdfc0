package com.milador.util.corba;

import com.milador.util.Log;
import com.milador.util.Settings;
import com.sun.corba.ee.impl.legacy.connection.DefaultSocketFactory;
import com.sun.corba.ee.spi.legacy.connection.GetEndPointInfoAgainException;
import com.sun.corba.ee.spi.transport.SocketInfo;

import java.io.IOException;
import java.net.Socket;

/**
 * This class sets "static" socket options. In this case it sets a socket timeout. Make sure that the
 * ORB is told to use it.  
 */
public class SunSocketFactory extends DefaultSocketFactory
{
	private static int SOCKET_TIMEOUT = 60000;
	/**
	 * Runs once, when the class is loaded, so later changes to the setting are not seen. A missing
	 * or unreadable setting keeps the 60000 ms default.
	 */
	static
	{
		try
		{
			SOCKET_TIMEOUT = Settings.getIntegerSetting("SUN_ORB_SOCKET_TIMEOUT").get();
			Log.trace(SunSocketFactory.class, "Using socket timeout " + SOCKET_TIMEOUT);
		}
		catch(Exception e)
		{
			Log.trace(SunSocketFactory.class, "No socket timeout specified. Using timeout " + SOCKET_TIMEOUT);
		}
	}
	public Socket createSocket(SocketInfo info) throws IOException, GetEndPointInfoAgainException {
		Socket s = super.createSocket(info);
		// Blocking reads on every ORB socket throw SocketTimeoutException after this many
		// milliseconds; by the Socket contract, 0 means no timeout.
		s.setSoTimeout(SOCKET_TIMEOUT);
		return s;
	}
}
