package com.milador.snmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.snmp4j.PDU;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Counter32;
import org.snmp4j.smi.Counter64;
import org.snmp4j.smi.Gauge32;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;

/**
 * The program TrapGenerator sends one trap.
 */
class TrapGeneratorTest
{
	/**
	 * Starts TrapGenerator in a new JVM using the running JVM's java command and classpath, and
	 * waits until it exits so exitValue can be read.
	 */
	static Process run(String... args) throws Exception
	{
		List command = new ArrayList(Arrays.asList(ProcessHandle.current().info().command().get(), "-cp",
			System.getProperty("java.class.path"), TrapGenerator.class.getName()));
		command.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(command).start();
		p.waitFor();
		return p;
	}

	@Test
	void sendsTheTrapOfItsOptions() throws Exception
	{
		try (SnmpTestSupport.Receiver receiver = new SnmpTestSupport.Receiver())
		{
			String port = Integer.toString(receiver.port);
			// Sends the trap OID with a description to the Receiver's loopback port; exit code 0
			// means it was sent.
			assertEquals(0, run("-o", ".1.3.6.1.4.1.8644.2.1.7", "-d", "hello", "-host", "127.0.0.1", "-p", port).exitValue());
			PDU trap = receiver.next();
			assertEquals(new OID(".1.3.6.1.4.1.8644.2.1.7"), trap.getVariable(SnmpConstants.snmpTrapOID));
			// The -d text goes under column 6 of the current alarm table.
			assertEquals("hello", trap.getVariable(new OID(".1.3.6.1.4.1.8644.1.1.4.3.1.6")).toString());

			// Each -v takes an OID, a type letter and a value. As checked below, i gives
			// Integer32, s OctetString, a IpAddress, c Counter32, C Counter64 and g Gauge32; a
			// value with a space stays one argument.
			assertEquals(0, run("-o", ".1.3.6.1.4.1.8644.2.1.8", "-host", "127.0.0.1", "-p", port, "-v", ".1.9.1", "i", "42",
				"-v", ".1.9.2", "s", "two words", "-v", ".1.9.3", "a", "127.0.0.2", "-v", ".1.9.4", "c", "7",
				"-v", ".1.9.5", "C", "8", "-v", ".1.9.6", "g", "9").exitValue());
			trap = receiver.next();
			assertEquals(new Integer32(42), trap.getVariable(new OID(".1.9.1")));
			assertEquals(new OctetString("two words"), trap.getVariable(new OID(".1.9.2")));
			assertEquals(new IpAddress("127.0.0.2"), trap.getVariable(new OID(".1.9.3")));
			assertEquals(new Counter32(7), trap.getVariable(new OID(".1.9.4")));
			assertEquals(new Counter64(8), trap.getVariable(new OID(".1.9.5")));
			assertEquals(new Gauge32(9), trap.getVariable(new OID(".1.9.6")));

			// Without -o it prints the usage text on stderr and exits with 255.
			Process usage = run("-d", "no oid", "-p", port);
			assertEquals(255, usage.exitValue());
			assertTrue(new String(usage.getErrorStream().readAllBytes()).contains("Usage: TrapGenerator"));
			// x is not a type letter, so the run fails with 255 as well.
			assertEquals(255, run("-o", ".1.2", "-v", ".1.9.1", "x", "1", "-p", port).exitValue());
		}
	}
}
