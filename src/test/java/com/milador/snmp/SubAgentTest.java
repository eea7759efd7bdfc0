/*
 * Starts a master agent and a DemoSubAgent on free ports and reads the greeting through the master
 * by GET and GETNEXT. The registration is saved in SubAgentWithInstance.txt under the tables
 * directory, so a restarted master forwards again. After the sub-agent unregisters, the master
 * answers noSuchObject and the saved file is empty. The sub-agent is stopped before the master.
 */
package com.milador.snmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.snmp4j.PDU;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

/**
 * A sub-agent registered with the master is served through it.
 */
class SubAgentTest
{
	static final String GREETING = ".1.3.6.1.4.1.8644.9.1.0";

	@Test
	void masterForwardsToARegisteredSubAgent(@TempDir Path root) throws Exception
	{
		int port = SnmpTestSupport.freePort();
		try (SnmpTestSupport.Receiver managers = new SnmpTestSupport.Receiver();
			SnmpTestSupport.Manager manager = new SnmpTestSupport.Manager(port))
		{
			SnmpTestSupport.masterSettings(root, port, managers.port, "");
			SnmpTestSupport.settings(root);
			MiladorMasterAgent master = SnmpTestSupport.master(manager);
			DemoSubAgent sub = new DemoSubAgent(SnmpTestSupport.freePort());

			assertEquals("hello from the sub-agent", manager.get("public", GREETING).toString());
			PDU next = manager.send("public", PDU.GETNEXT, new VariableBinding(new OID(".1.3.6.1.4.1.8644.9")));
			assertEquals(new OID(GREETING), next.get(0).getOid());
			// The registration is saved with the sub-agent's address; the file is read as soon as
			// the GETs have been answered.
			String saved = Files.readString(root.resolve("tables/SubAgentWithInstance.txt"));
			assertTrue(saved.startsWith(".8.1.3.6.1.4.1.8644.9.1.1|127.0.0.1|"), saved);

			master.shutDownSNMPAgent();
			// The restarted master forwards from the saved registration; the sub-agent does not
			// register again.
			master = SnmpTestSupport.master(manager);
			assertEquals("hello from the sub-agent", manager.get("public", GREETING).toString());

			sub.unregisterWithMasterAgent();
			assertEquals(Null.noSuchObject, manager.get("public", GREETING));
			assertEquals("", Files.readString(root.resolve("tables/SubAgentWithInstance.txt")));
			sub.stopSnmpAgent();
			master.shutDownSNMPAgent();
		}
	}
}
