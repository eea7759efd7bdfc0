package com.milador.util.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.Test;

/**
 * W2: the proxy rewrites strings in requests and responses.
 */
class IplanetProxyTest
{
	@Test
	void proxyRewritesBothWays() throws Exception
	{
		try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress()))
		{
			int proxyPort;
			try (ServerSocket free = new ServerSocket(0))
			{
				proxyPort = free.getLocalPort();
			}
			System.setProperty("servername", "127.0.0.1");
			System.setProperty("serverport", Integer.toString(server.getLocalPort()));
			System.setProperty("proxyname", "front.example");
			System.setProperty("proxyport", Integer.toString(proxyPort));
			Thread proxy = new Thread(() -> IplanetProxy.main(new String[0]));
			proxy.setDaemon(true);
			proxy.start();

			String[] seen = new String[1];
			Thread upstream = new Thread(() -> {
				try (Socket s = server.accept())
				{
					s.setSoTimeout(5000);
					byte[] buf = new byte[1024];
					seen[0] = new String(buf, 0, s.getInputStream().read(buf), "ISO-8859-1");
					s.getOutputStream().write("HTTP/1.0 200 OK\r\ncontent-type: text/plain\r\n\r\nSStockholm".getBytes("ISO-8859-1"));
				}
				catch (Exception e)
				{
					seen[0] = e.toString();
				}
			});
			upstream.start();
			Thread.sleep(500);
			String got = ServletRunnerTest.exchange(proxyPort, "GET / HTTP/1.0\r\nHost: front.example\r\n\r\n");
			upstream.join(5000);
			assertEquals("GET / HTTP/1.0\r\nHost: 127.0.0.1\r\n\r\n", seen[0]);
			assertTrue(got.endsWith("content-Type: text/plain\r\n\r\nSAnkeborg"), got);
		}
	}
}
