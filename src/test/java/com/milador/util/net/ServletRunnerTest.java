/*
 * Drives a ServletRunner on a free port with raw HTTP/1.0 exchanges. It checks what the servlet
 * sees in the request (query string, headers, remote host, query and form parameters) and how
 * status, headers and body are written back, including a response with no body.
 */
package com.milador.util.net;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.Test;

/**
 * One servlet served over HTTP/1.0.
 */
class ServletRunnerTest
{
	/**
	 * Sends one request and half-closes the socket so the server sees end of input. It then
	 * returns everything the server writes until it closes the connection.
	 */
	static String exchange(int port, String request) throws IOException
	{
		try (Socket s = new Socket(InetAddress.getLoopbackAddress(), port))
		{
			s.setSoTimeout(10000);
			s.getOutputStream().write(request.getBytes("ISO-8859-1"));
			s.shutdownOutput();
			return new String(s.getInputStream().readAllBytes(), "ISO-8859-1");
		}
	}

	@Test
	void servletSeesTheRequestAndShapesTheResponse() throws Exception
	{
		HttpServlet servlet = new HttpServlet()
		{
			protected void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException
			{
				if (req.getQueryString().equals("moved"))
				{
					res.setStatus(302);
					res.setHeader("Location", "/x");
					return;
				}
				res.setStatus(202);
				res.setHeader("X-Agent", req.getHeader("User-Agent"));
				res.setContentType("text/plain");
				res.getOutputStream().write(("query=" + req.getQueryString() + " host=" + req.getRemoteHost() + " b=" + req.getParameter("b")).getBytes());
			}

			protected void doPost(HttpServletRequest req, HttpServletResponse res) throws IOException
			{
				res.getOutputStream().write(("name=" + req.getParameter("name") + " n=" + req.getParameter("n")).getBytes());
			}
		};
		ServletRunner runner = new ServletRunner(servlet, 0);
		try
		{
			String got = exchange(runner.getPort(),
				"GET /x?a=1&b=2 HTTP/1.0\r\nHost: 127.0.0.1:8031\r\nUser-Agent: curl/7.88.1 (x)\r\n\r\n");
			// A status set with setStatus appears as the bare code with no reason phrase.
			// Content-Type comes before X-Agent, and the User-Agent value with spaces and
			// parentheses is passed through unchanged.
			assertTrue(got.startsWith("HTTP/1.0 202\r\nContent-Type: text/plain\r\nX-Agent: curl/7.88.1 (x)\r\n"), got);
			assertTrue(got.endsWith("\r\n\r\nquery=a=1&b=2 host=127.0.0.1 b=2"), got);
			// a response without a body still has its status and headers
			got = exchange(runner.getPort(), "GET /y?moved HTTP/1.0\r\n\r\n");
			assertTrue(got.startsWith("HTTP/1.0 302\r\nLocation: /x\r\n"), got);
			// Content-Length 12 is exactly the length of "name=a+b&n=1", and form decoding turns
			// '+' into a space.
			got = exchange(runner.getPort(), "POST /form HTTP/1.0\r\nContent-Type: application/x-www-form-urlencoded\r\n"
				+ "Content-Length: 12\r\n\r\nname=a+b&n=1");
			// A servlet that never sets a status gets 200 with the reason phrase OK.
			assertTrue(got.startsWith("HTTP/1.0 200 OK\r\n"), got);
			assertTrue(got.endsWith("\r\n\r\nname=a b n=1"), got);
		}
		finally
		{
			runner.stopRunning();
		}
	}
}
