package com.milador.telnet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

/**
 * A client of the console for the tests: it waits for the banner, then sends lines and reads
 * the answers up to a marker or, in app mode with the XML format, one line at a time.
 */
public class ConsoleClient implements AutoCloseable
{
	private final Socket socket;
	private final InputStream in;
	private final OutputStream out;

	public ConsoleClient(int port) throws IOException
	{
		socket = new Socket(InetAddress.getLoopbackAddress(), port);
		socket.setSoTimeout(10000);
		in = socket.getInputStream();
		out = socket.getOutputStream();
		// the console drops what arrives before its first prompt
		readUntil(">");
	}

	/**
	 * Connects to the server in app mode, with the answers in XML, one line each.
	 */
	public static ConsoleClient appMode(TelnetServer server) throws IOException
	{
		ConsoleClient c = new ConsoleClient(server.server_listening_socket.getLocalPort());
		c.send("mode app\r");
		c.readUntil("Changed mode to app\n");
		c.send("format xml\r\n");
		c.readUntil("Changed format to XML\n");
		return c;
	}

	public void send(String text) throws IOException
	{
		// the console drains its input right after it prints a prompt: let it
		try { Thread.sleep(100); } catch (InterruptedException e) { throw new IOException(e); }
		out.write(text.getBytes("ISO-8859-1"));
		out.flush();
	}

	/**
	 * Sends a command line in app mode and returns the answer line.
	 */
	public String command(String line) throws IOException
	{
		send(line + "\r\n");
		return readUntil("\n").trim();
	}

	public String readUntil(String marker) throws IOException
	{
		StringBuffer read = new StringBuffer();
		while (!read.toString().endsWith(marker))
		{
			int c = in.read();
			if (c < 0) throw new IOException("Closed after '" + read + "'");
			read.append((char)c);
		}
		return read.toString();
	}

	public void close() throws IOException
	{
		socket.close();
	}
}
