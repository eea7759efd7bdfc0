/*
 * Checks two ways a sub-agent's alarm leaves as a trap. In the first, an alarm issued through Log
 * reaches a Receiver listening on the SNMP_PORT of the settings, where a master would be. In the
 * second, notifyAlarm sends to each manager of a forwarding table, as SNMPv2c or SNMPv1 by the
 * table's last column. Each agent is an anonymous subclass that returns its own SnmpTrapService.
 */
package com.milador.snmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpString;
import com.adventnet.snmp.snmp2.SnmpVarBind;
import com.adventnet.snmp.snmp2.agent.SnmpTrapService;
import com.milador.util.Log;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.OID;

/**
 * Alarms of a sub-agent go out as traps.
 */
class MiladorSnmpAgentTest
{
	@Test
	void loggedAlarmBecomesATrap(@TempDir Path root) throws Exception
	{
		try (SnmpTestSupport.Receiver master = new SnmpTestSupport.Receiver())
		{
			Files.createDirectories(root.resolve("snmp"));
			// Only the port is set; the Receiver takes the master's place.
			Files.writeString(root.resolve("snmp/props.txt"), "SNMP_PORT=" + master.port + "\n");
			SnmpTestSupport.settings(root);
			SnmpTrapService traps = new SnmpTrapService();
			// The instance is not kept; constructing it is all that is needed for the Log alarm
			// below to reach the receiver.
			new MiladorSnmpAgent()
			{
				public SnmpTrapService getTrapListener()
				{
					return traps;
				}
			};
			Log.issueAlarm(".1.3.6.1.4.1.8644.2.1.7", "disk gone");
			PDU trap = master.next();
			assertEquals(PDU.TRAP, trap.getType());
			assertEquals(new OID(".1.3.6.1.4.1.8644.2.1.7"), trap.getVariable(SnmpConstants.snmpTrapOID));
			// The alarm text is sent under column 6 of the current alarm table, without a row
			// index.
			assertEquals("disk gone", trap.getVariable(new OID(".1.3.6.1.4.1.8644.1.1.4.3.1.6")).toString());
		}
	}

	@Test
	void alarmGoesToTheManagersOfTheForwardingTable(@TempDir Path root) throws Exception
	{
		try (SnmpTestSupport.Receiver v2 = new SnmpTestSupport.Receiver(); SnmpTestSupport.Receiver v1 = new SnmpTestSupport.Receiver())
		{
			// Version 1 gives the first receiver an SNMPv2c trap and version 0 gives the second an
			// SNMPv1 trap.
			Files.writeString(root.resolve("ForwardingTable.txt"), "# host port community version\n127.0.0.1 " + v2.port
				+ " public 1\n127.0.0.1 " + v1.port + " public 0\n");
			SnmpTrapService traps = new SnmpTrapService(root.toString(), "ForwardingTable.txt", true);
			MiladorSnmpAgent agent = new MiladorSnmpAgent(true)
			{
				public SnmpTrapService getTrapListener()
				{
					return traps;
				}
			};
			Vector varbinds = new Vector();
			varbinds.add(new SnmpVarBind(new SnmpOID(".1.3.6.1.4.1.8644.9.2"), new SnmpString("disk 3")));
			agent.notifyAlarm(".1.3.6.1.4.1.8644.2.1.8", varbinds);

			assertEquals(new OID(".1.3.6.1.4.1.8644.2.1.8"), v2.next().getVariable(SnmpConstants.snmpTrapOID));
			PDUv1 old = (PDUv1)v1.next();
			// In the v1 trap, .1.3.6.1.4.1.8644.2.1.8 is split into enterprise
			// .1.3.6.1.4.1.8644.2.1 and specific trap 8, its last sub-identifier.
			assertEquals(new OID(".1.3.6.1.4.1.8644.2.1"), old.getEnterprise());
			assertEquals(8, old.getSpecificTrap());
			assertEquals("disk 3", old.getVariable(new OID(".1.3.6.1.4.1.8644.9.2")).toString());
			// A string that is not an OID sends nothing: the v2 receiver waits half a second for
			// nothing, and by then the v1 queue is also empty.
			agent.notifyAlarm("no alarm", varbinds);
			assertNull(v2.traps.poll(500, TimeUnit.MILLISECONDS));
			assertTrue(v1.traps.isEmpty());
		}
	}
}
