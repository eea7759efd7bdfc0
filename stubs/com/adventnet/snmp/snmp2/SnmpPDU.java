/*
 * Stand-in for the PDU of the commercial AdventNet SNMP library, which no registry serves. It
 * converts to and from SNMP4J PDUs.
 */
package com.adventnet.snmp.snmp2;

import java.net.InetAddress;
import java.util.Vector;

import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

public class SnmpPDU
{
	private byte command = SnmpAPI.GET_REQ_MSG;
	private String community = "public";
	private String writeCommunity = "public";
	private final Vector varbinds = new Vector();
	private SnmpOID enterprise;
	private int specificType;
	private InetAddress agentAddress;
	private InetAddress address;
	private long upTime;
	private int version = 1;
	private int requestId;
	private int errorStatus;
	private int errorIndex;
	private int nonRepeaters;
	private int maxRepetitions;

	public void setCommand(byte command)
	{
		this.command = command;
	}

	public byte getCommand()
	{
		return command;
	}

	public void setWriteCommunity(String community)
	{
		writeCommunity = community;
	}

	public String getWriteCommunity()
	{
		return writeCommunity;
	}

	/**
	 * The community the PDU came with, or goes with unless it is a SET.
	 */
	public String getCommunity()
	{
		return community;
	}

	public void addVariableBinding(SnmpVarBind varbind)
	{
		varbinds.addElement(varbind);
	}

	public SnmpVarBind getVariableBinding(int index)
	{
		return (SnmpVarBind)varbinds.elementAt(index);
	}

	public Vector getVariableBindings()
	{
		return varbinds;
	}

	public String printVarBinds()
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < varbinds.size(); i++)
		{
			sb.append(varbinds.elementAt(i)).append('\n');
		}
		return sb.toString();
	}

	public SnmpOID getEnterprise()
	{
		return enterprise;
	}

	public int getSpecificType()
	{
		return specificType;
	}

	public InetAddress getAgentAddress()
	{
		return agentAddress;
	}

	/**
	 * @return the host the PDU came from
	 */
	public InetAddress getAddress()
	{
		return address;
	}

	/**
	 * @return sysUpTime.0 of a v2c trap, the time stamp of a v1 trap
	 */
	public long getUpTime()
	{
		return upTime;
	}

	/**
	 * @return 0 for SNMPv1, 1 for SNMPv2c
	 */
	public int getVersion()
	{
		return version;
	}

	public int getRequestId()
	{
		return requestId;
	}

	public void setError(int status, int index)
	{
		errorStatus = status;
		errorIndex = index;
	}

	public int getNonRepeaters()
	{
		return nonRepeaters;
	}

	public int getMaxRepetitions()
	{
		return maxRepetitions;
	}

	/**
	 * The answer to this request: same id, version and community, no bindings yet.
	 */
	public SnmpPDU createResponse()
	{
		SnmpPDU response = new SnmpPDU();
		response.command = SnmpAPI.GET_RSP_MSG;
		response.requestId = requestId;
		response.version = version;
		response.community = community;
		return response;
	}

	/**
	 * The SNMP4J form of this PDU.
	 */
	public PDU toPDU() throws SnmpException
	{
		PDU pdu = (command == SnmpAPI.TRP_REQ_MSG || version == 0) ? new PDUv1() : new PDU();
		pdu.setType(command);
		pdu.setRequestID(new org.snmp4j.smi.Integer32(requestId));
		pdu.setErrorStatus(errorStatus);
		pdu.setErrorIndex(errorIndex);
		for (int i = 0; i < varbinds.size(); i++)
		{
			SnmpVarBind vb = getVariableBinding(i);
			if (vb.getObjectID().toValue() == null || vb.getVariable() == null)
			{
				throw new SnmpException("Not a valid variable binding: " + vb);
			}
			pdu.add(new VariableBinding(new OID((int[])vb.getObjectID().toValue()), vb.getVariable().toVariable()));
		}
		return pdu;
	}

	/**
	 * The PDU for an SNMP4J one received from a host.
	 */
	public static SnmpPDU fromPDU(PDU pdu, InetAddress from, String community, int version)
	{
		SnmpPDU res = new SnmpPDU();
		res.command = (byte)pdu.getType();
		res.requestId = pdu.getRequestID().getValue();
		res.errorStatus = pdu.getErrorStatus();
		res.errorIndex = pdu.getErrorIndex();
		res.address = from;
		res.community = community;
		res.writeCommunity = community;
		res.version = version;
		if (pdu.getType() == PDU.GETBULK)
		{
			res.nonRepeaters = pdu.getNonRepeaters();
			res.maxRepetitions = pdu.getMaxRepetitions();
		}
		for (int i = 0; i < pdu.size(); i++)
		{
			VariableBinding vb = pdu.get(i);
			res.addVariableBinding(new SnmpVarBind(new SnmpOID(vb.getOid().getValue()), SnmpVar.fromVariable(vb.getVariable())));
		}
		if (pdu.getType() == PDU.V1TRAP)
		{
			PDUv1 v1 = (PDUv1)pdu;
			res.enterprise = new SnmpOID(v1.getEnterprise().getValue());
			res.specificType = v1.getSpecificTrap();
			res.agentAddress = v1.getAgentAddress().getInetAddress();
			res.upTime = v1.getTimestamp();
		}
		else if (pdu.getType() == PDU.TRAP && pdu.size() > 0 && pdu.get(0).getOid().equals(SnmpConstants.sysUpTime))
		{
			res.upTime = pdu.get(0).getVariable().toLong();
		}
		return res;
	}

	/**
	 * Makes this a v1 trap with the enterprise, agent address, specific type and time stamp given.
	 */
	public void setV1Trap(SnmpOID enterprise, InetAddress agentAddress, int specificType, long upTime)
	{
		command = SnmpAPI.TRP_REQ_MSG;
		version = 0;
		this.enterprise = enterprise;
		this.agentAddress = agentAddress;
		this.specificType = specificType;
		this.upTime = upTime;
	}

	/**
	 * The SNMP4J v1 trap of this PDU.
	 */
	public PDU toV1Trap() throws SnmpException
	{
		PDUv1 pdu = (PDUv1)toPDU();
		pdu.setType(PDU.V1TRAP);
		pdu.setEnterprise(new OID((int[])enterprise.toValue()));
		pdu.setAgentAddress(new IpAddress(agentAddress));
		pdu.setGenericTrap(PDUv1.ENTERPRISE_SPECIFIC);
		pdu.setSpecificTrap(specificType);
		pdu.setTimestamp(upTime);
		return pdu;
	}
}
