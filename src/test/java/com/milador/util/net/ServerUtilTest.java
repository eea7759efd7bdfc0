/*
 * Serves a fake DNS on a loopback UDP port that answers every query with one TXT record, and
 * points the DNS setting at it. The test checks that DnsResourceRecord reads that text and that
 * ServerUtil.getLogicalNames splits it at the comma after asking about the local host name. It
 * also checks that Settings then prefers NAME.db, a setting suffixed with a logical name, over
 * plain NAME.
 */
package com.milador.util.net;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.milador.util.Settings;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The logical names of this host from a TXT record, and host-specific settings.
 */
class ServerUtilTest
{
	/**
	 * The responder thread adds each queried name here. Vector's synchronized methods let the test
	 * thread read it while the responder writes.
	 */
	static Vector asked = new Vector();

	/**
	 * Answers every question with one TXT record holding the text, and keeps the names asked for.
	 */
	static Thread txtResponder(DatagramSocket socket, String text)
	{
		Thread t = new Thread(() -> {
			try
			{
				while (true)
				{
					DatagramPacket query = new DatagramPacket(new byte[512], 512);
					socket.receive(query);
					byte[] q = query.getData();
					// The question name follows the 12-byte DNS header as length-prefixed labels
					// ending in a zero byte; for example, 3 'w' 'e' 'b' 0 gives "web".
					int end = 12;
					StringBuilder name = new StringBuilder();
					while (q[end] != 0)
					{
						name.append(name.length() > 0 ? "." : "").append(new String(q, end + 1, q[end], "ISO-8859-1"));
						end += q[end] + 1;
					}
					asked.add(name.toString());
					// Skips the terminating zero byte plus the two-byte type and two-byte class,
					// leaving end just past the question.
					end += 5;
					ByteArrayOutputStream a = new ByteArrayOutputStream();
					// Copies the query id so the resolver can match the answer to its question.
					a.write(q, 0, 2);
					a.write(new byte[] {(byte)0x81, (byte)0x80, 0, 1, 0, 1, 0, 0, 0, 0});
					// Repeats the question section unchanged ahead of the answer.
					a.write(q, 12, end - 12);
					// The record lengths are single bytes computed from text, so the text has to
					// stay under 255 characters to be encoded correctly.
					a.write(new byte[] {(byte)0xc0, 12, 0, 16, 0, 1, 0, 0, 0, 60, 0, (byte)(text.length() + 1), (byte)text.length()});
					a.write(text.getBytes("ISO-8859-1"));
					socket.send(new DatagramPacket(a.toByteArray(), a.size(), query.getSocketAddress()));
				}
			}
			catch (Exception closed)
			{
			}
		});
		// As a daemon, a thread blocked in receive does not keep the JVM alive; closing the socket
		// makes receive throw, which ends the loop.
		t.setDaemon(true);
		t.start();
		return t;
	}

	@Test
	void logicalNamesComeFromDnsAndChooseSettings(@TempDir Path root) throws Exception
	{
		try (DatagramSocket dns = new DatagramSocket(0, InetAddress.getLoopbackAddress()))
		{
			txtResponder(dns, "web1,db");
			// The DNS setting holds the responder's loopback address and port.
			Files.writeString(root.resolve("props.txt"), "DNS=127.0.0.1:" + dns.getLocalPort() + "\nNAME=plain\nNAME.db=for db\n");
			System.setProperty("com.milador.initialContextFactory", "com.milador.util.settings.SettingsContextFactory");
			System.setProperty("com.milador.settingsRoot", root.toUri().toString());
			Settings.initialize(null);

			// The responder ignores which name is asked, so "anyhost" gets the same text.
			assertEquals("web1,db", new DnsResourceRecord(Settings.getStringArraySetting("DNS").get(), "anyhost").getTxt());
			assertArrayEquals(new String[] {"web1", "db"}, ServerUtil.getLogicalNames());
			assertTrue(asked.contains(InetAddress.getLocalHost().getHostName()), asked.toString());
			// NAME resolves to the NAME.db value because db is one of this host's logical names.
			assertEquals("for db", Settings.getStringSetting("NAME").get());
		}
	}
}
