/*
 * Starts a master agent from a settings tree in a temporary directory and drives it over SNMP4J.
 * The first test reads MIB-II, the alarm table and the version, sends SETs under both communities
 * and SNMPv1 requests, and sends traps to the agent's port. It then restarts the agent to reload
 * the saved tables and clears a current alarm. A Receiver stands for the manager listed in the
 * forwarding table, so forwarded and generated traps can be checked. The second test starts an
 * agent whose settings have no write community.
 */
package com.milador.snmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * The master agent serves its tables, takes in alarms and clears them.
 */
class MiladorMasterAgentTest
{
	/**
	 * Column prefixes: the column number and row index follow, so ALARM_TABLE + "3.2" is column 3
	 * of row 2.
	 */
	static final String ALARM_TABLE = ".1.3.6.1.4.1.8644.1.1.3.1.1.";
	static final String CURRENT_TABLE = ".1.3.6.1.4.1.8644.1.1.4.3.1.";

	/**
	 * Sends an SNMPv2c trap to the agent, as a sub-agent would: uptime, trap OID, and the alarm
	 * text under column 6 of the current alarm table.
	 */
	static void trap(int port, String oid, String information) throws Exception
	{
		try (Snmp snmp = new Snmp(new DefaultUdpTransportMapping()))
		{
			PDU trap = new PDU();
			trap.setType(PDU.TRAP);
			trap.add(new VariableBinding(SnmpConstants.sysUpTime, new TimeTicks(42)));
			trap.add(new VariableBinding(SnmpConstants.snmpTrapOID, new OID(oid)));
			trap.add(new VariableBinding(new OID(CURRENT_TABLE + "6"), new OctetString(information)));
			CommunityTarget target = new CommunityTarget(GenericAddress.parse("udp:127.0.0.1/" + port), new OctetString("public"));
			target.setVersion(SnmpConstants.version2c);
			snmp.send(trap, target);
		}
	}

	@Test
	void servesTakesInAndClearsAlarms(@TempDir Path root) throws Exception
	{
		int port = SnmpTestSupport.freePort();
		try (SnmpTestSupport.Receiver managers = new SnmpTestSupport.Receiver();
			SnmpTestSupport.Manager manager = new SnmpTestSupport.Manager(port))
		{
			// The extra properties fill the MIB-II system group, read back right after; the
			// receiver's port goes into the forwarding table.
			SnmpTestSupport.masterSettings(root, port, managers.port, "SNMP_MIB2_CONTACT=me\nSNMP_MIB2_DESCRIPTION=the master\nSNMP_MIB2_LOCATION=here\n");
			SnmpTestSupport.settings(root);
			// Returns only once the agent answers for its sysORTable row, so the first GET below
			// meets a running agent.
			MiladorMasterAgent master = SnmpTestSupport.master(manager);

			// MIB-II, the alarm table, the version; SETs with the write community only
			assertEquals("the master", manager.get("public", ".1.3.6.1.2.1.1.1.0").toString());
			// Row 2 of AlarmTable.txt is diskFull.
			assertEquals("diskFull", manager.get("public", ALARM_TABLE + "3.2").toString());
			assertTrue(manager.get("public", ".1.3.6.1.4.1.8644.1.1.5.1.0").toString().startsWith("<version name="));
			// Rows are 1, 2 and 4, so the next object after column 3 of the last row is column 4
			// of the first row, 4.1.
			PDU walked = manager.send("public", PDU.GETNEXT, new VariableBinding(new OID(ALARM_TABLE + "3.4")));
			assertEquals(new OID(ALARM_TABLE + "4.1"), walked.get(0).getOid());
			// Column 4 accepts a write from the write community, column 5 is not writable, and 5
			// is out of range for column 6.
			assertEquals(SnmpConstants.SNMP_ERROR_SUCCESS, manager.set("writeon", ALARM_TABLE + "4.2", new Integer32(4)).getErrorStatus());
			assertEquals(SnmpConstants.SNMP_ERROR_NOT_WRITEABLE, manager.set("writeon", ALARM_TABLE + "5.2", new Integer32(2)).getErrorStatus());
			assertEquals(SnmpConstants.SNMP_ERROR_WRONG_VALUE, manager.set("writeon", ALARM_TABLE + "6.2", new Integer32(5)).getErrorStatus());
			// Under the read community a SET gets no answer at all, so after its retries the
			// manager returns null.
			assertNull(manager.set("public", ALARM_TABLE + "4.2", new Integer32(3)));
			// SNMPv1 managers get SNMPv1 answers
			PDUv1 v1 = new PDUv1();
			v1.setType(PDU.GET);
			v1.add(new VariableBinding(new OID(ALARM_TABLE + "3.2")));
			assertEquals("diskFull", manager.send("public", SnmpConstants.version1, v1).get(0).getVariable().toString());
			v1.set(0, new VariableBinding(new OID(ALARM_TABLE + "3.99")));
			assertEquals(SnmpConstants.SNMP_ERROR_NO_SUCH_NAME, manager.send("public", SnmpConstants.version1, v1).getErrorStatus());
			// rows made by a SET
			assertEquals(SnmpConstants.SNMP_ERROR_SUCCESS, manager.set("writeon", ALARM_TABLE + "4.9", new Integer32(2)).getErrorStatus());
			assertEquals(SnmpConstants.SNMP_ERROR_SUCCESS, manager.set("writeon", CURRENT_TABLE + "4.7", new Integer32(3)).getErrorStatus());

			// A known alarm is counted, made current and forwarded; an unknown one goes out as E.3.3
			trap(port, ".1.3.6.1.4.1.8644.2.1.7", "process 12 died");
			PDU forwarded = managers.next();
			assertEquals(new OID(".1.3.6.1.4.1.8644.2.1.7"), forwarded.getVariable(SnmpConstants.snmpTrapOID));
			assertEquals("process 12 died", forwarded.getVariable(new OID(CURRENT_TABLE + "6")).toString());
			assertEquals(1, manager.get("public", ALARM_TABLE + "7.1").toInt());
			// The current alarm count is 2: the row made by the SET above plus the one from this
			// trap.
			assertEquals(2, manager.get("public", ".1.3.6.1.4.1.8644.1.1.4.1.0").toInt());
			// The OID column comes back without its leading dot, hence the dot added before
			// comparing.
			assertEquals(".1.3.6.1.4.1.8644.2.1.7", "." + manager.get("public", CURRENT_TABLE + "2.1"));
			// This OID is not in the alarm table, so it goes out as .1.3.6.1.4.1.8644.1.1.3.3
			// carrying the original OID under column 2.
			trap(port, ".1.3.6.1.4.1.8644.7.7", "who knows");
			PDU unknown = managers.next();
			assertEquals(new OID(".1.3.6.1.4.1.8644.1.1.3.3"), unknown.getVariable(SnmpConstants.snmpTrapOID));
			assertEquals(new OID(".1.3.6.1.4.1.8644.7.7"), unknown.getVariable(new OID(ALARM_TABLE + "2")));

			// the tables as saved load again
			master.shutDownSNMPAgent();
			master = SnmpTestSupport.master(manager);
			assertEquals(4, manager.get("public", ALARM_TABLE + "4.2").toInt());
			assertEquals(2, manager.get("public", ALARM_TABLE + "4.9").toInt());
			assertEquals("process 12 died", manager.get("public", CURRENT_TABLE + "6.1").toString());
			assertEquals(3, manager.get("public", CURRENT_TABLE + "4.7").toInt());
			// the master came up whole: the proxy table it registers last is there
			assertEquals(SnmpConstants.SNMP_ERROR_SUCCESS, manager.set("writeon", ".1.3.6.1.4.1.8644.1.1.1.1.1.3.1.9.1.1", new OctetString("127.0.0.1")).getErrorStatus());
			// a refused SET makes no proxy row
			assertEquals(SnmpConstants.SNMP_ERROR_WRONG_VALUE, manager.set("writeon", ".1.3.6.1.4.1.8644.1.1.1.1.1.7.1.8", new Integer32(5)).getErrorStatus());
			assertTrue(manager.get("public", ".1.3.6.1.4.1.8644.1.1.1.1.1.4.1.8").isException());

			// Severity 5 clears the current alarm
			assertEquals(SnmpConstants.SNMP_ERROR_SUCCESS, manager.set("writeon", CURRENT_TABLE + "4.1", new Integer32(5)).getErrorStatus());
			PDU cleared = managers.next();
			assertEquals(new OID(".1.3.6.1.4.1.8644.1.1.4.4"), cleared.getVariable(SnmpConstants.snmpTrapOID));
			assertEquals(1, cleared.getVariable(new OID(CURRENT_TABLE + "1")).toInt());
			assertEquals(1, manager.get("public", ".1.3.6.1.4.1.8644.1.1.4.1.0").toInt());
			assertEquals(0, manager.get("public", ALARM_TABLE + "7.1").toInt());
			// The header line plus row 7, made by the SET, remain.
			assertEquals(2, Files.readAllLines(root.resolve("tables/CurrentAlarmTable.txt")).size());
			master.shutDownSNMPAgent();
		}
	}

	@Test
	void takesNoWriteWithoutItsWriteCommunity(@TempDir Path root) throws Exception
	{
		int port = SnmpTestSupport.freePort();
		try (SnmpTestSupport.Manager manager = new SnmpTestSupport.Manager(port))
		{
			// The forwarding table points at the agent's own port; no trap is checked here.
			SnmpTestSupport.masterSettings(root, port, port, "");
			// Files.move returns the new directory, so props.txt is edited inside it; the agent is
			// then started from "snmpnowrite".
			Path props = Files.move(root.resolve("snmp"), root.resolve("snmpnowrite")).resolve("props.txt");
			Files.writeString(props, Files.readString(props).replace("SNMP_WRITE_COMMUNITY=writeon\n", ""));
			SnmpTestSupport.settings(root);
			MiladorMasterAgent master = SnmpTestSupport.master(manager, "snmpnowrite");
			assertEquals("diskFull", manager.get("public", ALARM_TABLE + "3.2").toString());
			// Without a write community, a SET with the former write community gets no answer,
			// while reads still work.
			assertNull(manager.set("writeon", ALARM_TABLE + "4.2", new Integer32(4)));
			master.shutDownSNMPAgent();
		}
	}
}
