/*
 * Stand-in for the request dispatcher of the commercial AdventNet SNMP agent library, which no
 * registry serves. It keeps the registered parts of the MIB tree in OID order and answers
 * GET, GETNEXT, GETBULK and SET requests through them.
 */
package com.adventnet.snmp.snmp2.agent;

import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpVar;
import com.adventnet.snmp.snmp2.SnmpVarBind;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.SMIConstants;

public class PduRequestHandler
{
	/**
	 * A registered part of the tree: a leaf of a handler, or a subtree served elsewhere. It
	 * answers for the OIDs that start with the OID it is registered under.
	 */
	public interface Node
	{
		void get(SnmpVarBind varb, VarBindRequestEvent event) throws AgentSnmpException;

		void set(SnmpVarBind varb, VarBindRequestEvent event) throws AgentSnmpException;

		/**
		 * Puts the first object after the OID of the binding, within this part, in the binding.
		 */
		void getNext(SnmpVarBind varb, VarBindRequestEvent event) throws AgentSnmpException;
	}

	private final TreeMap nodes = new TreeMap((a, b) -> AgentUtil.compareTo((int[])a, (int[])b));

	public PduRequestHandler()
	{
	}

	public synchronized void register(int[] oid, Node node)
	{
		nodes.put(oid, node);
	}

	public synchronized void unregister(int[] oid)
	{
		nodes.remove(oid);
	}

	private static boolean isPrefix(int[] prefix, int[] oid)
	{
		return prefix.length <= oid.length && AgentUtil.compareTo(prefix, java.util.Arrays.copyOf(oid, prefix.length)) == 0;
	}

	/**
	 * @return the part that holds the OID, or null
	 */
	private Node holder(int[] oid)
	{
		int[] key = (int[])nodes.floorKey(oid);
		return (key != null && isPrefix(key, oid)) ? (Node)nodes.get(key) : null;
	}

	/**
	 * @return the binding of the first object after the OID, null at the end of the MIB
	 */
	private SnmpVarBind next(int[] oid, VarBindRequestEvent event)
	{
		int[] start = (int[])nodes.floorKey(oid);
		if (start == null || !isPrefix(start, oid)) start = (int[])nodes.higherKey(oid);
		if (start == null) return null;
		for (Iterator i = nodes.tailMap(start, true).entrySet().iterator(); i.hasNext();)
		{
			Map.Entry e = (Map.Entry)i.next();
			int[] key = (int[])e.getKey();
			// entering a later part: the OID of the part itself, which comes before all it holds
			SnmpVarBind vb = new SnmpVarBind(new SnmpOID(isPrefix(key, oid) ? oid : key), null);
			try
			{
				((Node)e.getValue()).getNext(vb, event);
				if (vb.getVariable() != null && AgentUtil.compareTo((int[])vb.getObjectID().toValue(), oid) > 0) return vb;
			}
			catch (Exception nothingHere)
			{
				// on to the next part
			}
		}
		return null;
	}

	/**
	 * Answers a request.
	 */
	public synchronized SnmpPDU process(SnmpPDU request)
	{
		SnmpPDU response = request.createResponse();
		VarBindRequestEvent event = new VarBindRequestEvent(request.getVersion());
		int count = request.getVariableBindings().size();
		if (request.getCommand() == com.adventnet.snmp.snmp2.SnmpAPI.GETBULK_REQ_MSG)
		{
			bulk(request, response, event);
			return response;
		}
		for (int i = 0; i < count; i++)
		{
			SnmpVarBind asked = request.getVariableBinding(i);
			int[] oid = (int[])asked.getObjectID().toValue();
			SnmpVarBind vb = new SnmpVarBind(asked.getObjectID(), asked.getVariable());
			try
			{
				switch (request.getCommand())
				{
					case com.adventnet.snmp.snmp2.SnmpAPI.GET_REQ_MSG:
						Node node = holder(oid);
						if (node == null) noSuchObject(event.getVersion());
						node.get(vb, event);
						break;
					case com.adventnet.snmp.snmp2.SnmpAPI.GETNEXT_REQ_MSG:
						SnmpVarBind next = next(oid, event);
						if (next == null) endOfMibView(event.getVersion());
						vb = next;
						break;
					case com.adventnet.snmp.snmp2.SnmpAPI.SET_REQ_MSG:
						Node target = holder(oid);
						if (target == null) AgentUtil.throwNotWritable(event.getVersion());
						target.set(vb, event);
						break;
					default:
						AgentUtil.throwGenErr();
				}
			}
			catch (AgentSnmpException e)
			{
				if (e.getExceptionValue() != 0 && request.getCommand() != com.adventnet.snmp.snmp2.SnmpAPI.SET_REQ_MSG)
				{
					vb.setVariable(SnmpVar.fromVariable(new Null(e.getExceptionValue())));
				}
				else
				{
					int status = e.getExceptionValue() != 0 ? SnmpConstants.SNMP_ERROR_NO_CREATION : e.getErrorStatus();
					return error(request, status == AgentSnmpException.NO_NEXT_OBJECT ? SnmpConstants.SNMP_ERROR_GENERAL_ERROR : status, i + 1);
				}
			}
			response.addVariableBinding(vb);
		}
		return response;
	}

	private static void noSuchObject(int version) throws AgentSnmpException
	{
		if (version == 0) AgentUtil.throwNoSuchInstance(0);
		throw new AgentSnmpException("noSuchObject", 0, SMIConstants.EXCEPTION_NO_SUCH_OBJECT);
	}

	private static void endOfMibView(int version) throws AgentSnmpException
	{
		if (version == 0) AgentUtil.throwNoSuchInstance(0);
		throw new AgentSnmpException("endOfMibView", 0, SMIConstants.EXCEPTION_END_OF_MIB_VIEW);
	}

	/**
	 * The answer with an error: the bindings as asked.
	 */
	private static SnmpPDU error(SnmpPDU request, int status, int index)
	{
		SnmpPDU response = request.createResponse();
		for (int i = 0; i < request.getVariableBindings().size(); i++)
		{
			response.addVariableBinding(request.getVariableBinding(i));
		}
		response.setError(status, index);
		return response;
	}

	/**
	 * GETBULK as GETNEXTs: one for each non-repeater, then rounds over the repeaters.
	 */
	private void bulk(SnmpPDU request, SnmpPDU response, VarBindRequestEvent event)
	{
		int count = request.getVariableBindings().size();
		int nonRepeaters = Math.min(Math.max(request.getNonRepeaters(), 0), count);
		SnmpVarBind[] last = new SnmpVarBind[count];
		for (int i = 0; i < count; i++)
		{
			last[i] = request.getVariableBinding(i);
		}
		for (int round = 0; round == 0 || round < request.getMaxRepetitions(); round++)
		{
			boolean more = false;
			for (int i = (round == 0) ? 0 : nonRepeaters; i < count; i++)
			{
				SnmpVarBind next = next((int[])last[i].getObjectID().toValue(), event);
				if (next == null)
				{
					next = new SnmpVarBind(last[i].getObjectID(), SnmpVar.fromVariable(Null.endOfMibView));
				}
				else if (i >= nonRepeaters)
				{
					more = true;
				}
				last[i] = next;
				response.addVariableBinding(next);
			}
			if (!more) break;
		}
	}
}
