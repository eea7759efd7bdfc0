/*
 * Runs a servlet under ServletRunner and starts IplanetProxy.main in a daemon thread, configured
 * by system properties that name the real server and the public proxy name and port. Raw HTTP/1.0
 * requests to the proxy check three things: the Host header reaching the servlet is rewritten to
 * the server address, a string in the response body is replaced, and Content-Length matches the
 * new body.
 */
package com.milador.util.net;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.Test;

/**
 * The proxy rewrites strings in requests and responses, in front of the servlet host.
 */
class IplanetProxyTest
{
	@Test
	void proxyRewritesBothWays() throws Exception
	{
		HttpServlet servlet = new HttpServlet()
		{
			protected void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException
			{
				res.setContentType("text/plain");
				// The body echoes the Host header it received, so the response shows how the proxy
				// rewrote the request.
				byte[] body = ("host=" + req.getHeader("Host") + " SStockholm").getBytes();
				res.setContentLength(body.length);
				res.getOutputStream().write(body);
			}
		};
		ServletRunner runner = new ServletRunner(servlet, 0);
		try
		{
			int proxyPort;
			// Binding port 0 and closing the socket yields a free port number for the proxy to
			// listen on.
			try (ServerSocket free = new ServerSocket(0))
			{
				proxyPort = free.getLocalPort();
			}
			System.setProperty("servername", "127.0.0.1");
			System.setProperty("serverport", Integer.toString(runner.getPort()));
			System.setProperty("proxyname", "front.example");
			System.setProperty("proxyport", Integer.toString(proxyPort));
			Thread proxy = new Thread(() -> IplanetProxy.main(new String[0]));
			proxy.setDaemon(true);
			proxy.start();
			// There is no signal that the proxy is listening, so the half-second pause gives it
			// time to bind before the first connection.
			Thread.sleep(500);

			// as curl does, the client keeps its side open, so the proxy waits for its silence
			for (int i = 0; i < 4; i++)
			{
				try (Socket s = new Socket(InetAddress.getLoopbackAddress(), proxyPort))
				{
					s.setSoTimeout(10000);
					s.getOutputStream().write("GET /x HTTP/1.0\r\nHost: front.example\r\n\r\n".getBytes("ISO-8859-1"));
					// readAllBytes returns once the proxy closes the connection; the 10-second
					// read timeout bounds the wait if it never does.
					String got = new String(s.getInputStream().readAllBytes(), "ISO-8859-1");
					assertTrue(got.endsWith("\r\n\r\nhost=127.0.0.1 SAnkeborg"), got);
					// the length of the rewritten body
					assertTrue(got.contains("\r\nContent-Length: 24\r\n"), got);
				}
			}
		}
		finally
		{
			// Only the runner is stopped; the proxy thread is a daemon and ends with the JVM.
			runner.stopRunning();
		}
	}
}
