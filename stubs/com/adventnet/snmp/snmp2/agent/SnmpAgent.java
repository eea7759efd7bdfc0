/*
 * Stand-in for the agent of the commercial AdventNet SNMP agent library, which no registry serves.
 * SNMP4J receives the PDUs on UDP; every one goes through callback(), which answers GET, GETNEXT,
 * GETBULK and SET requests through the PduRequestHandler after checking the community: the read
 * or the write community for reading, the write community for SET. Requests with another
 * community get no answer and count as bad community names.
 */
package com.adventnet.snmp.snmp2.agent;

import com.adventnet.snmp.snmp2.SnmpAPI;
import com.adventnet.snmp.snmp2.SnmpException;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpSession;
import com.adventnet.utils.agent.utils;

import java.io.IOException;
import java.net.InetAddress;
import java.util.TooManyListenersException;

import org.snmp4j.CommandResponderEvent;
import org.snmp4j.Snmp;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public class SnmpAgent
{
	private final long startTime = System.currentTimeMillis();
	private final SnmpAPI api = new SnmpAPI();
	private int port = 8001;
	private boolean debug = false;
	private int debugLevel = 1;
	private String readCommunity = "public";
	private String writeCommunity = "public";
	private PduRequestHandler dispatcher;
	private AgentSnmpGroup snmpGroup;
	private Snmp snmp;
	/** Keeps the JVM alive while the agent listens: the listening thread of SNMP4J is a daemon. */
	private Thread keeper;

	/**
	 * An agent that does not listen yet.
	 */
	public SnmpAgent()
	{
	}

	/**
	 * An agent that listens on the UDP port.
	 */
	public SnmpAgent(int port)
	{
		this.port = port;
		restartSnmpAgent();
	}

	public void setPort(int port)
	{
		this.port = port;
	}

	/**
	 * @param restart not used: the port counts from the next (re)start
	 */
	public void setPort(int port, boolean restart)
	{
		this.port = port;
	}

	public int getPort()
	{
		return port;
	}

	/**
	 * @param version "V1", "V2C" or "V3": both SNMPv1 and SNMPv2c requests are answered
	 */
	public void setSnmpVersion(String version, boolean restart)
	{
	}

	public void setDebug(boolean debug)
	{
		this.debug = debug;
		utils.setDebug(debug && debugLevel >= 3);
	}

	public boolean getDebug()
	{
		return debug;
	}

	public void setDebugLevel(int level)
	{
		debugLevel = level;
		utils.setDebug(debug && debugLevel >= 3);
	}

	public int getDebugLevel()
	{
		return debugLevel;
	}

	public void setReadCommunity(String community)
	{
		readCommunity = community;
	}

	public void setWriteCommunity(String community)
	{
		writeCommunity = community;
	}

	public void addSnmpPduRequestListener(PduRequestHandler handler) throws TooManyListenersException
	{
		if (dispatcher != null) throw new TooManyListenersException();
		dispatcher = handler;
	}

	/**
	 * The trap service of the agent's own traps.
	 */
	public void addTrapRequestListener(SnmpTrapService traps)
	{
	}

	/**
	 * Requests are answered in the order they come, on the thread that receives them.
	 */
	public void setAsyncMode(boolean async)
	{
	}

	public void setMaxThreads(int threads)
	{
	}

	public void setSnmpV3Compliance(boolean compliant)
	{
	}

	public void setTrapSourceDefault(boolean useDefault)
	{
	}

	/**
	 * (Re)binds the UDP port and answers the requests that come in.
	 * @throws AgentRuntimeException if the port cannot be bound
	 */
	public synchronized void restartSnmpAgent()
	{
		stopSnmpAgent();
		try
		{
			snmp = new Snmp(new DefaultUdpTransportMapping(new UdpAddress(port)));
			snmp.addCommandResponder(this::receive);
			snmp.listen();
			keeper = new Thread(() -> {
				try
				{
					Thread.sleep(Long.MAX_VALUE);
				}
				catch (InterruptedException stopped)
				{
					// the agent stopped
				}
			}, "SNMP agent " + port);
			keeper.start();
		}
		catch (IOException e)
		{
			snmp = null;
			throw new AgentRuntimeException();
		}
	}

	private void receive(CommandResponderEvent event)
	{
		int version = (event.getMessageProcessingModel() == org.snmp4j.mp.MessageProcessingModel.MPv1) ? 0 : 1;
		SnmpPDU pdu = SnmpPDU.fromPDU(event.getPDU(), ((UdpAddress)event.getPeerAddress()).getInetAddress(),
			new String(event.getSecurityName(), java.nio.charset.StandardCharsets.ISO_8859_1), version);
		if (snmpGroup != null) snmpGroup.inPkts++;
		if (callback(new SnmpSession(event), pdu, pdu.getRequestId())) event.setProcessed(true);
	}

	/**
	 * Called for every PDU received. Answers requests; other PDUs are left to subclasses.
	 * @return true if the PDU was handled
	 */
	public boolean callback(SnmpSession session, SnmpPDU pdu, int reqId)
	{
		byte command = pdu.getCommand();
		if (dispatcher == null || (command != SnmpAPI.GET_REQ_MSG && command != SnmpAPI.GETNEXT_REQ_MSG
			&& command != SnmpAPI.GETBULK_REQ_MSG && command != SnmpAPI.SET_REQ_MSG)) return false;
		String community = pdu.getCommunity();
		if (!(community.equals(writeCommunity) || (command != SnmpAPI.SET_REQ_MSG && community.equals(readCommunity))))
		{
			if (snmpGroup != null) snmpGroup.badCommunityNames++;
			return false;
		}
		try
		{
			session.respond(dispatcher.process(pdu));
			if (snmpGroup != null) snmpGroup.outPkts++;
		}
		catch (SnmpException e)
		{
			utils.handleError(e);
		}
		return true;
	}

	public synchronized void killSnmpAgent()
	{
		stopSnmpAgent();
	}

	public synchronized void stopSnmpAgent()
	{
		try
		{
			if (snmp != null) snmp.close();
		}
		catch (IOException e)
		{
			utils.handleError(e);
		}
		snmp = null;
		if (keeper != null) keeper.interrupt();
		keeper = null;
	}

	/**
	 * @return the time since the agent was made, in hundredths of a second
	 */
	public long getUpTime()
	{
		return (System.currentTimeMillis() - startTime) / 10;
	}

	public String getLocalAddress()
	{
		try
		{
			return InetAddress.getLocalHost().getHostAddress();
		}
		catch (IOException e)
		{
			return InetAddress.getLoopbackAddress().getHostAddress();
		}
	}

	public SnmpAPI getSnmpAPI()
	{
		return api;
	}

	public void incrementSnmpOutTraps() throws AgentSnmpException
	{
		if (snmpGroup != null) snmpGroup.outTraps++;
	}

	/**
	 * The snmp group that counts the packets of this agent.
	 */
	public void addAuthenticationListener(AgentSnmpGroup group)
	{
		snmpGroup = group;
	}

	public void addSystemGroupListener(SystemGroupInstrument system)
	{
		system.serve(this, dispatcher);
	}

	public void addSnmpSetGroupListener(SnmpSetRequestHandler handler)
	{
		handler.addRegistrationListener(dispatcher);
	}
}
