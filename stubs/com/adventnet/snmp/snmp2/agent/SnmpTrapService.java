/*
 * Stand-in for the trap sender of the commercial AdventNet SNMP agent library, which no registry
 * serves; SNMP4J sends the traps. A v2c trap carries sysUpTime.0, snmpTrapOID.0 =
 * enterprise.specific and the bindings of the request; a v1 trap the enterprise, the agent
 * address, generic type 6 and the specific type. The forwarding table is a text file of one
 * manager a line, "host port community version" (version 0 = v1, 1 = v2c; '#' starts a comment),
 * served read-only at the forwarding entry OID: 1 host, 2 port, 3 version.
 */
package com.adventnet.snmp.snmp2.agent;

import com.adventnet.snmp.snmp2.SnmpException;
import com.adventnet.snmp.snmp2.SnmpInt;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpString;
import com.adventnet.snmp.snmp2.SnmpVar;
import com.adventnet.snmp.snmp2.SnmpVarBind;
import com.adventnet.utils.agent.TableEntry;
import com.adventnet.utils.agent.utils;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.snmp4j.CommunityTarget;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public class SnmpTrapService extends TableHandler
{
	private int version = 1;
	private String community = "public";
	private String localAddress;
	private String agentAddr;
	private String managerHost = "localhost";
	private int managerPort = 162;
	private int[] forwardingEntry;

	/**
	 * A manager of the forwarding table.
	 */
	private static final class Manager implements TableEntry
	{
		int[] instance;
		String host;
		int port = 162;
		String community = "public";
		int version = 1;

		public int[] getInstanceOID()
		{
			return instance;
		}

		public void setInstanceOID(int[] instance)
		{
			this.instance = instance;
		}
	}

	public SnmpTrapService()
	{
	}

	/**
	 * Loads the managers of the forwarding table file.
	 */
	public SnmpTrapService(String dir, String file, boolean persist)
	{
		try
		{
			List lines = Files.readAllLines(Path.of(dir, file));
			for (int i = 0; i < lines.size(); i++)
			{
				String line = ((String)lines.get(i)).trim();
				if (line.length() == 0 || line.startsWith("#")) continue;
				String[] fields = line.split("\\s+");
				Manager m = new Manager();
				m.host = fields[0];
				if (fields.length > 1) m.port = Integer.parseInt(fields[1]);
				if (fields.length > 2) m.community = fields[2];
				if (fields.length > 3) m.version = Integer.parseInt(fields[3]);
				m.instance = new int[] {model.size() + 1};
				model.addRow(m);
			}
		}
		catch (Exception e)
		{
			utils.handleError(e);
		}
	}

	/**
	 * @param version 0 = SNMPv1, 1 = SNMPv2c (3 is sent as SNMPv2c)
	 */
	public void setVersion(int version)
	{
		this.version = version;
	}

	public void setCommunity(String community)
	{
		this.community = community;
	}

	/**
	 * Each trap takes its enterprise from its request, so this default is not used.
	 */
	public void setEnterpriseOID(String oid)
	{
	}

	public void setTrapSourceDefault(boolean useDefault)
	{
	}

	public void setForwardingEntryOID(String oid)
	{
		forwardingEntry = utils.stringToIntArray(oid);
	}

	/**
	 * @param address the local address traps are sent from
	 */
	public void setLocalAddress(String address)
	{
		localAddress = address;
	}

	/**
	 * @param address the agent address of v1 traps
	 */
	public void setAgentAddr(String address)
	{
		agentAddr = address;
	}

	public void setManagerHost(String host)
	{
		managerHost = host;
	}

	public void setManagerPort(int port)
	{
		managerPort = port;
	}

	public void addRegistrationListener(PduRequestHandler dispatcher)
	{
		if (forwardingEntry != null) super.addRegistrationListener(dispatcher);
	}

	public int[] getOidRep()
	{
		return forwardingEntry;
	}

	protected int[] getSubidList()
	{
		return new int[] {1, 2, 3};
	}

	protected SnmpVar column(TableEntry row, int column)
	{
		Manager m = (Manager)row;
		switch (column)
		{
			case 1: return new SnmpString(m.host);
			case 2: return new SnmpInt(m.port);
			case 3: return new SnmpInt(m.version);
		}
		return null;
	}

	public void addTrapRequest(TrapRequestEvent event)
	{
		sendTrap(event);
	}

	/**
	 * Sends the trap to the manager host and port (type 0) or to every manager of the table.
	 */
	public void sendTrap(TrapRequestEvent event)
	{
		if (event.type == 0)
		{
			send(event, managerHost, managerPort, community, version);
			return;
		}
		for (TableEntry row = model.getFirstEntry(); row != null; row = model.getNextEntry(row))
		{
			Manager m = (Manager)row;
			send(event, m.host, m.port, m.community, m.version);
		}
	}

	private void send(TrapRequestEvent event, String host, int port, String community, int version)
	{
		SnmpPDU pdu = new SnmpPDU();
		try
		{
			if (version == 0)
			{
				String address = (agentAddr != null) ? agentAddr : (localAddress != null ? localAddress : InetAddress.getLocalHost().getHostAddress());
				pdu.setV1Trap(new SnmpOID(event.enterpriseOid), InetAddress.getByName(address), event.specific, event.timeTicks);
			}
			else
			{
				pdu.setCommand(com.adventnet.snmp.snmp2.SnmpAPI.TRP2_REQ_MSG);
				pdu.addVariableBinding(new SnmpVarBind(new SnmpOID(SnmpConstants.sysUpTime.getValue()), SnmpVar.fromVariable(new TimeTicks(event.timeTicks))));
				pdu.addVariableBinding(new SnmpVarBind(new SnmpOID(SnmpConstants.snmpTrapOID.getValue()), new SnmpOID(event.enterpriseOid + "." + event.specific)));
			}
			for (int i = 0; event.varbinds != null && i < event.varbinds.size(); i++)
			{
				pdu.addVariableBinding((SnmpVarBind)event.varbinds.elementAt(i));
			}
			CommunityTarget target = new CommunityTarget(GenericAddress.parse("udp:" + host + "/" + port), new OctetString(community));
			target.setVersion(version == 0 ? SnmpConstants.version1 : SnmpConstants.version2c);
			Snmp snmp = new Snmp(transport());
			try
			{
				snmp.send(version == 0 ? pdu.toV1Trap() : pdu.toPDU(), target);
			}
			finally
			{
				snmp.close();
			}
		}
		catch (IOException | SnmpException e)
		{
			utils.handleError(e);
		}
	}

	/**
	 * A socket on the local address, or on any if that cannot be bound.
	 */
	private DefaultUdpTransportMapping transport() throws IOException
	{
		if (localAddress != null)
		{
			try
			{
				return new DefaultUdpTransportMapping(new UdpAddress(InetAddress.getByName(localAddress), 0));
			}
			catch (IOException e)
			{
				utils.handleError(e);
			}
		}
		return new DefaultUdpTransportMapping();
	}
}
