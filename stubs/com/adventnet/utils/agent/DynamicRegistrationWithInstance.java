/*
 * Stand-in for the sub-agent registration of the commercial AdventNet agent library, which no
 * registry serves. It serves the proxy table at the registered entry OID (columns 3 address,
 * 4 port, 5 timeout in ms, 6 community, 7 RowStatus: createAndGo 4 or active 1 registers the row,
 * destroy 6 removes it). The instance of a row is the sub-agent's OID and the proxy entry, each
 * led by its length. Requests under a registered OID are forwarded with SNMP4J to the sub-agent.
 * The rows are kept in the file given, one a line: "instance|address|port|timeout|community|".
 * With the heartbeat on, the sub-agents are polled, and when one stops answering or answers
 * again a v2c trap goes to localhost at the trap port: <group>.0.1 (stopped) or <group>.0.2
 * (answers again), the group being the registered OID without its last two arcs, with the
 * address and port of the row and the extra bindings.
 */
package com.adventnet.utils.agent;

import com.adventnet.snmp.snmp2.SnmpInt;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpString;
import com.adventnet.snmp.snmp2.SnmpVar;
import com.adventnet.snmp.snmp2.SnmpVarBind;
import com.adventnet.snmp.snmp2.agent.AgentNode;
import com.adventnet.snmp.snmp2.agent.AgentSnmpException;
import com.adventnet.snmp.snmp2.agent.AgentUtil;
import com.adventnet.snmp.snmp2.agent.PduRequestHandler;
import com.adventnet.snmp.snmp2.agent.SnmpAgent;
import com.adventnet.snmp.snmp2.agent.SnmpTrapService;
import com.adventnet.snmp.snmp2.agent.TableHandler;
import com.adventnet.snmp.snmp2.agent.TrapRequestEvent;
import com.adventnet.snmp.snmp2.agent.VarBindRequestEvent;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public class DynamicRegistrationWithInstance extends TableHandler
{
	private static final int ACTIVE = 1;
	private static final int CREATE_AND_GO = 4;
	private static final int DESTROY = 6;

	private final Path file;
	private int[] entryOid;
	private PduRequestHandler dispatcher;
	private int trapPort = 162;
	private Vector extraVarBinds = new Vector();
	private Snmp client;

	/**
	 * A registered sub-agent.
	 */
	private final class Row implements TableEntry, PduRequestHandler.Node
	{
		int[] instance;
		String address;
		int port;
		int timeout = 3000;
		String community = "public";
		int status;
		boolean answers = true;

		public int[] getInstanceOID()
		{
			return instance;
		}

		public void setInstanceOID(int[] instance)
		{
			this.instance = instance;
		}

		int[] subtree()
		{
			return Arrays.copyOfRange(instance, 1, 1 + instance[0]);
		}

		public void get(SnmpVarBind varb, VarBindRequestEvent event) throws AgentSnmpException
		{
			forward(this, PDU.GET, varb, event.getVersion());
		}

		public void set(SnmpVarBind varb, VarBindRequestEvent event) throws AgentSnmpException
		{
			forward(this, PDU.SET, varb, event.getVersion());
		}

		public void getNext(SnmpVarBind varb, VarBindRequestEvent event) throws AgentSnmpException
		{
			forward(this, PDU.GETNEXT, varb, event.getVersion());
		}
	}

	/**
	 * Loads the rows kept in the file.
	 */
	public DynamicRegistrationWithInstance(boolean persist, String dir, String file)
	{
		this.file = Path.of(dir, file);
		try
		{
			List lines = Files.exists(this.file) ? Files.readAllLines(this.file) : new Vector();
			for (int i = 0; i < lines.size(); i++)
			{
				String[] f = utils.getArray((String)lines.get(i), "|");
				if (f.length < 5) continue;
				Row row = new Row();
				row.instance = utils.stringToIntArray(f[0]);
				row.address = f[1];
				row.port = Integer.parseInt(f[2]);
				row.timeout = Integer.parseInt(f[3]);
				row.community = f[4];
				row.status = ACTIVE;
				model.addRow(row);
			}
		}
		catch (Exception e)
		{
			utils.handleError(e);
		}
	}

	public void setRegisteredOid(String oid)
	{
		entryOid = utils.stringToIntArray(oid);
	}

	public void addRegistrationListener(PduRequestHandler dispatcher)
	{
		this.dispatcher = dispatcher;
		super.addRegistrationListener(dispatcher);
		for (TableEntry row = model.getFirstEntry(); row != null; row = model.getNextEntry(row))
		{
			dispatcher.register(((Row)row).subtree(), (Row)row);
		}
	}

	public void setTrapPort(int port)
	{
		trapPort = port;
	}

	public void setDebug(boolean debug)
	{
		utils.setDebug(debug);
	}

	public void setExtraVarBind(Vector varbinds)
	{
		extraVarBinds = varbinds;
	}

	public int[] getOidRep()
	{
		return entryOid;
	}

	protected int[] getSubidList()
	{
		return new int[] {3, 4, 5, 6, 7};
	}

	protected SnmpVar column(TableEntry entry, int column)
	{
		Row row = (Row)entry;
		switch (column)
		{
			case 3: return row.address == null ? null : new SnmpString(row.address);
			case 4: return new SnmpInt(row.port);
			case 5: return new SnmpInt(row.timeout);
			case 6: return new SnmpString(row.community);
			case 7: return row.status == 0 ? null : new SnmpInt(row.status);
		}
		return null;
	}

	protected synchronized void processSetRequest(SnmpVarBind varb, AgentNode node, VarBindRequestEvent event) throws AgentSnmpException
	{
		int[] instance = AgentUtil.getInstance((int[])varb.getObjectID().toValue(), entryOid.length + 1);
		if (instance.length < 1 || instance[0] + 1 > instance.length) AgentUtil.throwNoSuchInstance(event.getVersion());
		SnmpVar value = varb.getVariable();
		boolean number = value instanceof SnmpInt;
		if ((node.getSubId() == 3 || node.getSubId() == 6) == number) AgentUtil.throwWrongType(event.getVersion());
		int status = node.getSubId() == 7 ? ((Integer)value.getVarObject()).intValue() : ACTIVE;
		if (status != CREATE_AND_GO && status != ACTIVE && status != DESTROY) AgentUtil.throwWrongValue(event.getVersion());
		// A new row goes into the table only once the value is taken
		Row row = (Row)model.get(instance);
		if (row == null)
		{
			row = new Row();
			row.instance = instance;
			model.addRow(row);
		}
		switch (node.getSubId())
		{
			case 3: row.address = value.toString(); break;
			case 4: row.port = ((Integer)value.getVarObject()).intValue(); break;
			case 5: row.timeout = ((Integer)value.getVarObject()).intValue(); break;
			case 6: row.community = value.toString(); break;
			case 7:
				if (status == DESTROY)
				{
					dispatcher.unregister(row.subtree());
					model.deleteRow(row);
				}
				else
				{
					row.status = ACTIVE;
					dispatcher.register(row.subtree(), row);
				}
		}
		save();
	}

	/**
	 * Writes the active rows into the file.
	 */
	private void save()
	{
		StringBuffer sb = new StringBuffer();
		for (TableEntry entry = model.getFirstEntry(); entry != null; entry = model.getNextEntry(entry))
		{
			Row row = (Row)entry;
			if (row.status != ACTIVE) continue;
			sb.append(utils.intArrayToString(row.instance)).append('|').append(row.address).append('|').append(row.port)
				.append('|').append(row.timeout).append('|').append(row.community).append("|\n");
		}
		try
		{
			Files.writeString(file, sb.toString());
		}
		catch (IOException e)
		{
			utils.handleError(e);
		}
	}

	private synchronized Snmp client() throws IOException
	{
		if (client == null)
		{
			client = new Snmp(new DefaultUdpTransportMapping());
			client.listen();
		}
		return client;
	}

	/**
	 * Asks the sub-agent of the row.
	 * @return its answer, null if none came in time
	 */
	private PDU ask(Row row, int type, VariableBinding vb, int timeout, int retries) throws IOException
	{
		PDU pdu = new PDU();
		pdu.setType(type);
		pdu.add(vb);
		CommunityTarget target = new CommunityTarget(GenericAddress.parse("udp:" + row.address + "/" + row.port), new OctetString(row.community));
		target.setVersion(SnmpConstants.version2c);
		target.setTimeout(timeout);
		target.setRetries(retries);
		return client().send(pdu, target).getResponse();
	}

	private void forward(Row row, int type, SnmpVarBind varb, int version) throws AgentSnmpException
	{
		OID oid = new OID((int[])varb.getObjectID().toValue());
		PDU answer = null;
		try
		{
			answer = ask(row, type, new VariableBinding(oid, type == PDU.SET ? varb.getVariable().toVariable() : new Null()), row.timeout, 0);
		}
		catch (IOException e)
		{
			utils.handleError(e);
		}
		if (answer == null) AgentUtil.throwGenErr();
		switch (answer.getErrorStatus())
		{
			case SnmpConstants.SNMP_ERROR_SUCCESS: break;
			case SnmpConstants.SNMP_ERROR_NO_SUCH_NAME: AgentUtil.throwNoSuchInstance(version);
			case SnmpConstants.SNMP_ERROR_READ_ONLY:
			case SnmpConstants.SNMP_ERROR_NOT_WRITEABLE: AgentUtil.throwReadOnly(version);
			case SnmpConstants.SNMP_ERROR_WRONG_TYPE: AgentUtil.throwWrongType(version);
			case SnmpConstants.SNMP_ERROR_BAD_VALUE:
			case SnmpConstants.SNMP_ERROR_WRONG_VALUE: AgentUtil.throwWrongValue(version);
			default: AgentUtil.throwGenErr();
		}
		VariableBinding got = answer.get(0);
		if (type == PDU.GETNEXT && (got.isException() || !got.getOid().startsWith(new OID(row.subtree())))) AgentUtil.throwNoNextObject();
		if (got.isException()) AgentUtil.throwNoSuchInstance(version);
		varb.setObjectID(new SnmpOID(got.getOid().getValue()));
		varb.setVariable(SnmpVar.fromVariable(got.getVariable()));
	}

	/**
	 * Polls the sub-agents every interval and sends a trap when one stops answering or answers
	 * again.
	 */
	public void checkSubAgentHeartBeat(boolean enable, Long intervalMs, final Integer timeoutMs, final Integer retries, final SnmpAgent agent)
	{
		if (!enable) return;
		new Timer("Sub-agent heartbeat", true).schedule(new TimerTask()
		{
			public void run()
			{
				for (TableEntry entry = model.getFirstEntry(); entry != null; entry = model.getNextEntry(entry))
				{
					Row row = (Row)entry;
					boolean answers = false;
					try
					{
						answers = ask(row, PDU.GETNEXT, new VariableBinding(new OID(row.subtree())), timeoutMs.intValue(), retries.intValue()) != null;
					}
					catch (IOException e)
					{
						utils.handleError(e);
					}
					if (row.status == ACTIVE && answers != row.answers)
					{
						row.answers = answers;
						heartbeatTrap(row, agent);
					}
				}
			}
		}, intervalMs.longValue(), intervalMs.longValue());
	}

	private void heartbeatTrap(Row row, SnmpAgent agent)
	{
		Vector varbinds = new Vector();
		varbinds.add(new SnmpVarBind(AgentUtil.getColumnarOid(entryOid, 3, row.instance), new SnmpString(row.address)));
		varbinds.add(new SnmpVarBind(AgentUtil.getColumnarOid(entryOid, 4, row.instance), new SnmpInt(row.port)));
		varbinds.addAll(extraVarBinds);
		SnmpTrapService traps = new SnmpTrapService();
		traps.setManagerHost("localhost");
		traps.setManagerPort(trapPort);
		TrapRequestEvent trap = new TrapRequestEvent(this, varbinds, 0,
			utils.intArrayToString(Arrays.copyOf(entryOid, entryOid.length - 2)) + ".0", row.answers ? 2 : 1);
		trap.setTimeTicks(agent.getUpTime());
		traps.sendTrap(trap);
	}
}
