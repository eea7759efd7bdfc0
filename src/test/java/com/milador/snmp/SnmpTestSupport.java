package com.milador.snmp;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.milador.util.Settings;

import java.io.IOException;
import java.net.DatagramSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.snmp4j.CommandResponderEvent;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * For the SNMP tests: a settings tree, an SNMP4J manager and trap receivers on the loopback.
 */
class SnmpTestSupport
{
	static int freePort() throws IOException
	{
		try (DatagramSocket s = new DatagramSocket(0))
		{
			return s.getLocalPort();
		}
	}

	/**
	 * Points Settings at the directory.
	 */
	static void settings(Path root) throws Exception
	{
		System.setProperty("com.milador.initialContextFactory", "com.milador.util.settings.SettingsContextFactory");
		System.setProperty("com.milador.settingsRoot", root.toUri().toString());
		Settings.initialize(null);
	}

	/**
	 * Writes the settings of a master agent on the port, its tables in the directory "tables",
	 * forwarding its alarms to the receiver port.
	 */
	static void masterSettings(Path root, int port, int receiverPort, String extra) throws Exception
	{
		Path snmp = Files.createDirectories(root.resolve("snmp"));
		Path tables = Files.createDirectories(root.resolve("tables"));
		Files.writeString(snmp.resolve("props.txt"), "SNMP_PORT=" + port + "\nSNMP_READ_COMMUNITY=public\nSNMP_WRITE_COMMUNITY=writeon\n"
			+ "TABLE_DIRECTORY=" + tables + "\nSNMP_SEND_FIRST_ALARM_ONLY=false\nSNMP_FORWARD_TRAP_VERSION_1=false\n"
			+ "SNMP_TRAP_SOURCE_ADDRESS=127.0.0.1\nSTDOUT_LOG_SWITCH=false\nFILE_LOG_SWITCH=false\nSYSLOG_SWITCH=false\n" + extra);
		Files.writeString(tables.resolve("AlarmTable.txt"), "# index|OID|name|treatment|class|severity|trap events|\n"
			+ "1|.1.3.6.1.4.1.8644.2.1.7|processDied|4|1|2|0|\n2|.1.3.6.1.4.1.8644.2.1.8|diskFull|3|1|1|0|\n"
			+ "4|.1.3.6.1.4.1.8644.1.1.1.0.1|subAgentStopped|4|1|2|0|\n");
		Files.writeString(tables.resolve("CurrentAlarmTable.txt"), "# fault id|OID|index|severity|time|information|\n");
		Files.writeString(tables.resolve("ForwardingTable.txt"), "127.0.0.1 " + receiverPort + " public 1\n");
	}

	/**
	 * Starts the master agent of the settings directory "snmp" and waits until it serves its
	 * sysORTable row.
	 */
	static MiladorMasterAgent master(Manager manager) throws Exception
	{
		return master(manager, "snmp");
	}

	static MiladorMasterAgent master(Manager manager, String settingsDir) throws Exception
	{
		MiladorMasterAgent agent = new MiladorMasterAgent(settingsDir);
		for (int i = 0; i < 100; i++)
		{
			Variable v = manager.get("public", ".1.3.6.1.2.1.1.9.1.2.2");
			if (v != null && !v.isException()) break;
			Thread.sleep(100);
		}
		return agent;
	}

	/**
	 * An SNMPv2c manager of one agent.
	 */
	static class Manager implements AutoCloseable
	{
		final Snmp snmp;
		final int port;

		Manager(int port) throws IOException
		{
			this.port = port;
			snmp = new Snmp(new DefaultUdpTransportMapping());
			snmp.listen();
		}

		PDU send(String community, int type, VariableBinding... vbs) throws IOException
		{
			PDU pdu = new PDU();
			pdu.setType(type);
			for (VariableBinding vb : vbs) pdu.add(vb);
			return send(community, SnmpConstants.version2c, pdu);
		}

		PDU send(String community, int version, PDU pdu) throws IOException
		{
			CommunityTarget target = new CommunityTarget(GenericAddress.parse("udp:127.0.0.1/" + port), new OctetString(community));
			target.setVersion(version);
			// as snmpset and snmpget do by default: an answer later than a second comes after a resend
			target.setTimeout(1000);
			target.setRetries(5);
			return snmp.send(pdu, target).getResponse();
		}

		/**
		 * @return the value, null if there is no answer
		 */
		Variable get(String community, String oid) throws IOException
		{
			PDU answer = send(community, PDU.GET, new VariableBinding(new OID(oid)));
			return answer == null ? null : answer.get(0).getVariable();
		}

		/**
		 * @return the answer of a SET of one value, which must come before the SET is sent again
		 */
		PDU set(String community, String oid, Variable value) throws IOException
		{
			long start = System.currentTimeMillis();
			PDU answer = send(community, PDU.SET, new VariableBinding(new OID(oid), value));
			assertTrue(answer == null || System.currentTimeMillis() - start < 1000, "the SET was sent twice");
			return answer;
		}

		public void close() throws IOException
		{
			snmp.close();
		}
	}

	/**
	 * Receives the traps sent to a port of the loopback.
	 */
	static class Receiver implements AutoCloseable
	{
		final LinkedBlockingQueue traps = new LinkedBlockingQueue();
		final Snmp snmp;
		final int port;

		Receiver() throws IOException
		{
			DefaultUdpTransportMapping transport = new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/0"));
			port = transport.getListenAddress().getPort();
			snmp = new Snmp(transport);
			snmp.addCommandResponder(this::received);
			snmp.listen();
		}

		private void received(CommandResponderEvent event)
		{
			traps.add(event.getPDU());
		}

		PDU next() throws InterruptedException
		{
			PDU trap = (PDU)traps.poll(5, TimeUnit.SECONDS);
			assertNotNull(trap, "no trap came");
			return trap;
		}

		public void close() throws IOException
		{
			snmp.close();
		}
	}
}
