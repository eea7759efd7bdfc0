/*
 * Stand-in for the session of the commercial AdventNet SNMP library, which no registry serves: a
 * client sending requests to one agent with SNMP4J, or the answer path of a request an agent got.
 */
package com.adventnet.snmp.snmp2;

import java.io.IOException;

import org.snmp4j.CommandResponderEvent;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public class SnmpSession
{
	private int remotePort = 161;
	private String peername = "localhost";
	private static final int TIMEOUT = 5000;
	private Snmp snmp;
	private final CommandResponderEvent request;

	public SnmpSession(SnmpAPI api)
	{
		request = null;
	}

	/**
	 * The session that answers a request an agent received.
	 */
	public SnmpSession(CommandResponderEvent request)
	{
		this.request = request;
	}

	public void setRemotePort(int port)
	{
		remotePort = port;
	}

	public void setPeername(String host)
	{
		peername = host;
	}

	public void open() throws SnmpException
	{
		try
		{
			snmp = new Snmp(new DefaultUdpTransportMapping());
			snmp.listen();
		}
		catch (IOException e)
		{
			throw new SnmpException(e.toString());
		}
	}

	/**
	 * Sends the request as SNMPv2c (a SET with the write community) and waits for the answer.
	 * @return the answer, null if none came in time
	 */
	public SnmpPDU syncSend(SnmpPDU pdu) throws SnmpException
	{
		if (snmp == null) throw new SnmpException("Session not open");
		String community = (pdu.getCommand() == SnmpAPI.SET_REQ_MSG) ? pdu.getWriteCommunity() : pdu.getCommunity();
		CommunityTarget target = new CommunityTarget(GenericAddress.parse("udp:" + peername + "/" + remotePort), new OctetString(community));
		target.setVersion(SnmpConstants.version2c);
		target.setTimeout(TIMEOUT);
		target.setRetries(0);
		try
		{
			ResponseEvent answer = snmp.send(pdu.toPDU(), target);
			PDU response = answer.getResponse();
			if (response == null) return null;
			return SnmpPDU.fromPDU(response, ((UdpAddress)answer.getPeerAddress()).getInetAddress(), community, 1);
		}
		catch (IOException e)
		{
			throw new SnmpException(e.toString());
		}
	}

	/**
	 * Sends the answer to the request of this session.
	 */
	public void respond(SnmpPDU response) throws SnmpException
	{
		try
		{
			request.getMessageDispatcher().returnResponsePdu(request.getMessageProcessingModel(), request.getSecurityModel(),
				request.getSecurityName(), request.getSecurityLevel(), response.toPDU(), request.getMaxSizeResponsePDU(),
				request.getStateReference(), new StatusInformation());
		}
		catch (org.snmp4j.MessageException e)
		{
			throw new SnmpException(e.toString());
		}
	}

	public void close()
	{
		try
		{
			if (snmp != null) snmp.close();
		}
		catch (IOException e)
		{
			// nothing more to do
		}
		snmp = null;
	}
}
