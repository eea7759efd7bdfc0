package com.milador.util.syslog;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Sends messages to a syslog daemon, one RFC 3164 UDP datagram <code>&lt;PRI&gt;ident: message</code>
 * per message, on the LOCAL0 to LOCAL7 facilities. The state is static and shared by all users:
 * a message sent after a close opens the socket again.
 */
public class Syslog
{
	/**
	 * The syslog port; the system property <code>com.milador.syslog.port</code> overrides it.
	 */
	private static final int PORT = Integer.getInteger("com.milador.syslog.port", 514).intValue();

	/**
	 * Facility code of LOCAL0; facility n is LOCALn.
	 */
	private static final int LOCAL0 = 16;

	private static InetAddress address;
	private static String ident;
	private static DatagramSocket socket;

	/**
	 * @param host The host running the syslog daemon
	 * @param ident Put in front of every message
	 * @param flags Not used
	 * @throws SyslogException If the host is unknown or no socket can be opened
	 */
	public static synchronized void open(String host, String ident, int flags) throws SyslogException
	{
		try
		{
			Syslog.address = InetAddress.getByName(host);
			Syslog.ident = ident;
			if (socket == null) socket = new DatagramSocket();
		}
		catch (IOException e)
		{
			throw new SyslogException(e.toString());
		}
	}

	/**
	 * @param facility The local channel, 0 to 7
	 * @param priority The syslog severity
	 * @param message The text to send
	 * @throws SyslogException If syslog was never opened or sending fails
	 */
	public static synchronized void log(int facility, int priority, String message) throws SyslogException
	{
		if (address == null) throw new SyslogException("Syslog is not open");
		byte[] data = ("<" + ((LOCAL0 + facility) * 8 + priority) + ">" + ident + ": " + message).getBytes();
		try
		{
			if (socket == null) socket = new DatagramSocket();
			socket.send(new DatagramPacket(data, data.length, address, PORT));
		}
		catch (IOException e)
		{
			throw new SyslogException(e.toString());
		}
	}

	public static synchronized void close()
	{
		if (socket != null) socket.close();
		socket = null;
	}
}
