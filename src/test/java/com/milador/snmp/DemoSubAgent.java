/*
 * Runs a sub-agent on its own port that answers one read-only string scalar under the subtree
 * .1.3.6.1.4.1.8644.9 and registers that subtree with the master agent. The constructor adds a
 * PduRequestHandler as this agent's PDU listener, attaches the Greeting handler to it, then
 * registers. Requests for the scalar, whether sent straight to this port or forwarded by the
 * master, end in Greeting, which answers GET and GETNEXT and refuses SET.
 */
package com.milador.snmp;

import com.adventnet.snmp.snmp2.SnmpString;
import com.adventnet.snmp.snmp2.SnmpVarBind;
import com.adventnet.snmp.snmp2.agent.AgentNode;
import com.adventnet.snmp.snmp2.agent.AgentSnmpException;
import com.adventnet.snmp.snmp2.agent.AgentUtil;
import com.adventnet.snmp.snmp2.agent.PduRequestHandler;
import com.adventnet.snmp.snmp2.agent.SimpleRequestHandler;
import com.adventnet.snmp.snmp2.agent.SnmpTrapService;
import com.adventnet.snmp.snmp2.agent.VarBindRequestEvent;

import java.util.TooManyListenersException;

/**
 * The sub-agent of the README's example: it serves .1.3.6.1.4.1.8644.9.1.0 and registers it with
 * the master agent.
 */
public class DemoSubAgent extends MiladorSnmpAgent
{
	/**
	 * Base of the subtree; the one instance is OID followed by 1 and 0, ten sub-identifiers in
	 * all.
	 */
	static final int[] OID = {1, 3, 6, 1, 4, 1, 8644, 9};

	private final SnmpTrapService traps = new SnmpTrapService();

	public DemoSubAgent(int port) throws TooManyListenersException
	{
		super(port);
		PduRequestHandler requests = new PduRequestHandler();
		addSnmpPduRequestListener(requests);
		// Greeting registers itself, under the OID it returns, with the handler that receives this
		// agent's PDUs.
		new Greeting().addRegistrationListener(requests);
		registerWithMasterAgent(".1.3.6.1.4.1.8644.9", "1");
	}

	/**
	 * Supplies the trap service the base agent uses; this one is created with the agent and never
	 * replaced.
	 */
	public SnmpTrapService getTrapListener()
	{
		return traps;
	}

	/**
	 * The scalar .1.3.6.1.4.1.8644.9.1.0, a greeting.
	 */
	static class Greeting extends SimpleRequestHandler
	{
		public int[] getOidRep()
		{
			return OID;
		}

		protected int[] getSubidList()
		{
			return new int[] {1};
		}

		protected void processGetRequest(SnmpVarBind varb, AgentNode node, VarBindRequestEvent event) throws AgentSnmpException
		{
			int[] oid = (int[])varb.getObjectID().toValue();
			// Only the exact instance answers: ten sub-identifiers ending in 0. A request for
			// .1.3.6.1.4.1.8644.9.1.5 ends in 5, so it gets noSuchInstance in the request's SNMP
			// version.
			if (oid.length != OID.length + 2 || oid[oid.length - 1] != 0) AgentUtil.throwNoSuchInstance(event.getVersion());
			varb.setVariable(new SnmpString("hello from the sub-agent"));
		}

		protected void processSetRequest(SnmpVarBind varb, AgentNode node, VarBindRequestEvent event) throws AgentSnmpException
		{
			AgentUtil.throwReadOnly(event.getVersion());
		}

		protected void processGetNextRequest(SnmpVarBind varb, AgentNode node, VarBindRequestEvent event) throws AgentSnmpException
		{
			// A GETNEXT from a shorter OID, such as .1.3.6.1.4.1.8644.9, returns the greeting and
			// rewrites the OID to the instance. From the instance or anything longer there is no
			// next object.
			if (((int[])varb.getObjectID().toValue()).length >= OID.length + 2) AgentUtil.throwNoNextObject();
			varb.setVariable(new SnmpString("hello from the sub-agent"));
			varb.setObjectID(AgentUtil.getScalarSnmpOID(OID, 1));
		}
	}
}
