/*
 * Base class for sub agents that announce themselves to a master agent over SNMP and send it
 * alarms as traps. Registration writes one row into the master's proxy table with a SET request
 * and keeps that row's instance suffix, which unregistering later reuses to send the same row with
 * a destroy status, so registration must come first. Alarms enter through notifyAlarm, either as a
 * text detail wrapped into one binding or as a prepared vector, and leave through the trap service
 * each subclass supplies. The master's host, port and communities sit in fields shared by all
 * three paths.
 */
package com.milador.snmp;

import com.adventnet.snmp.snmp2.SnmpAPI;
import com.adventnet.snmp.snmp2.SnmpException;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpVar;
import com.adventnet.snmp.snmp2.SnmpVarBind;
import com.adventnet.snmp.snmp2.agent.SnmpTrapService;
import com.adventnet.snmp.snmp2.agent.TrapRequestEvent;
import com.adventnet.utils.agent.utils;
import com.milador.util.Log;
import com.milador.util.Settings;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Vector;

public abstract class MiladorSnmpAgent extends com.adventnet.snmp.snmp2.agent.SnmpAgent{

	//Host and port of the master agent that SNMP traps and registrations are sent to.
	//The port is read from the setting snmp/SNMP_PORT.
	protected String snmpTrapDestinationHost = "localhost";
	/**
	 * Every constructor replaces this with the snmp/SNMP_PORT setting, except the boolean one when
	 * given true; 8500 remains only when that lookup fails or is skipped.
	 */
	protected int snmpTrapDestinationPort = 8500;
	protected String snmpCommunity = "public";
	/**
	 * Sent with every trap; it holds the snmp/SNMP_READ_COMMUNITY setting only after
	 * getSnmpMasterAgentReadCommunity has run, otherwise this default goes out.
	 */
	protected String snmpMasterAgentReadCommunity = "public";
	/**
	 * Sent with the registration and unregistration requests; it holds the
	 * snmp/SNMP_WRITE_COMMUNITY setting only after getSnmpMasterAgentWriteCommunity has run.
	 */
	private String snmpMasterAgentWriteCommunity = "writeon";
	private static String proxyTableOid = ".1.3.6.1.4.1.8644.1.1.1.1.1";
	private static int proxyTimeout = 3000;

//	Action can only be create and go(4) or destroy(6)
	private static final int ROWSTATUS_CREATEANDGO = 4;
	private static final int ROWSTATUS_DESTROY = 6;
	/**
	 * Static, so it counts instances across the class and only the first object built by a
	 * counting constructor attaches the LogAdapter; the boolean constructor neither checks nor
	 * raises it.
	 */
	private static int objectCounter = 0;
	/**
	 * Index suffix of this agent's proxy table row, set by registerWithMasterAgent and read by
	 * unregisterWithMasterAgent.
	 */
	private String instance;
	private boolean useForwardingTable = false;
	public static String NO_TABLE_INDEX_STRING = ".0.0";

	protected MiladorSnmpAgent()
	{
		initSnmpTrapDestinationPort();
		if (objectCounter==0)
			Log.attachLogObserver(new LogAdapter(this));
		objectCounter+=1;
	}

	public MiladorSnmpAgent(int port) {
		super(port);
		setPort(port);
		initSnmpTrapDestinationPort();
		if (objectCounter==0)
			Log.attachLogObserver(new LogAdapter(this));
		objectCounter+=1;
	}

	public MiladorSnmpAgent(boolean useForwardingTable)
	{
		// With true the trap port keeps its default, and in either case no log observer is
		// attached or counted.
		this.useForwardingTable = useForwardingTable;
		if (useForwardingTable==false)
			initSnmpTrapDestinationPort();
	}

	protected MiladorSnmpAgent(com.adventnet.utils.agent.AgentParamOptions agentOptions)
	{
		super(agentOptions.getPort());
		initSnmpTrapDestinationPort();
		if (objectCounter==0)
			Log.attachLogObserver(new LogAdapter(this));
		objectCounter+=1;
	}

	/**
	 * Abbstract method for giving access to the TrapListener of the
	 * implementing subagent
	 * @return	Trap listener
	 */
	public abstract com.adventnet.snmp.snmp2.agent.SnmpTrapService getTrapListener();

	/**
	 * Adds a variable binding of the given type and value to the PDU.
	 * @param type must be one of INTEGER, STRING, GAUGE, TIMETICKS, OPAQUE, IPADDRESS, COUNTER, OID or BITS
	 */
	private void addVarBind(com.adventnet.snmp.snmp2.SnmpPDU pdu, com.adventnet.snmp.snmp2.SnmpOID oid, String type, String value)
	{
		int i;
		// BITS is sent as a STRING. An unknown type name, or a value the library cannot convert,
		// is printed to standard error and the method returns without adding a binding, so the PDU
		// goes out without that column.
		if (type.equals("INTEGER"))
			i = com.adventnet.snmp.snmp2.SnmpAPI.INTEGER;
		else if (type.equals("STRING"))
			i = com.adventnet.snmp.snmp2.SnmpAPI.STRING;
		else if (type.equals("GAUGE"))
			i = com.adventnet.snmp.snmp2.SnmpAPI.GAUGE;
		else if (type.equals("TIMETICKS"))
			i = com.adventnet.snmp.snmp2.SnmpAPI.TIMETICKS;
		else if (type.equals("OPAQUE"))
			i = com.adventnet.snmp.snmp2.SnmpAPI.OPAQUE;
		else if (type.equals("IPADDRESS"))
			i = com.adventnet.snmp.snmp2.SnmpAPI.IPADDRESS;
		else if (type.equals("COUNTER"))
			i = com.adventnet.snmp.snmp2.SnmpAPI.COUNTER;
		else if (type.equals("OID"))
			i = com.adventnet.snmp.snmp2.SnmpAPI.OID;
		else if (type.equals("BITS"))
			i = com.adventnet.snmp.snmp2.SnmpAPI.STRING;
		else
		{
			System.err.println("Invalid variable type: "+type);
			return;
		}
		com.adventnet.snmp.snmp2.SnmpVar var = null;
		try {
			var = com.adventnet.snmp.snmp2.SnmpVar.createVariable(value, (byte)i);
		} catch (com.adventnet.snmp.snmp2.SnmpException e) {
			System.err.println("Cannot create variable: "+oid+" with value: "+value);
			return;
		}
		com.adventnet.snmp.snmp2.SnmpVarBind varbind = new com.adventnet.snmp.snmp2.SnmpVarBind(oid, var);
		pdu.addVariableBinding(varbind);
	}

	/**
	 * This sub agent registers itself with the master agent.
	 *
	 */
	protected void registerWithMasterAgent(String subAgentOid, String proxyEntryInstance)
	{
		try {
			InetAddress subAgentAddress = InetAddress.getLocalHost();

			com.adventnet.snmp.snmp2.SnmpSession session = new com.adventnet.snmp.snmp2.SnmpSession(super.getSnmpAPI());
			session.setRemotePort(snmpTrapDestinationPort); //Alter destination port
			session.setPeername(snmpTrapDestinationHost); //Alter destination IP

			com.adventnet.snmp.snmp2.SnmpPDU pdu = new com.adventnet.snmp.snmp2.SnmpPDU();
			pdu.setCommand(com.adventnet.snmp.snmp2.SnmpAPI.SET_REQ_MSG);
			pdu.setWriteCommunity(snmpMasterAgentWriteCommunity);

			// Unique id
			int [] ins = utils.stringToIntArray(subAgentOid);
			// Each part is prefixed with its own length so both fit unambiguously in one suffix.
			// For example, if subAgentOid parses to 1,2,3 and proxyEntryInstance to 5, they become
			// 3,1,2,3 and 1,5 and merge into 3,1,2,3,1,5.
			ins = utils.addIntArrays(new int[]{ins.length}, ins);

			// index for table
			int [] entryArr = utils.stringToIntArray(proxyEntryInstance);
			entryArr = utils.addIntArrays(new int[]{entryArr.length}, entryArr);

			// merge --> instance
			ins = utils.addIntArrays(ins, entryArr);
			instance = utils.intArrayToString(ins);

			// The column number sits between the table OID and the instance suffix, so columns 3
			// to 7 of the same row receive the local address, this agent's port, the proxy
			// timeout, the community and the row status.
			SnmpOID oid = new SnmpOID(proxyTableOid+"."+3+instance);
			addVarBind(pdu, oid, "STRING", subAgentAddress.getHostAddress());

			oid = new SnmpOID(proxyTableOid+"."+4+instance);
			addVarBind(pdu, oid, "INTEGER", new Integer(this.getPort()).toString());

			oid = new SnmpOID(proxyTableOid+"."+5+instance);
			addVarBind(pdu, oid, "INTEGER", new Integer(proxyTimeout).toString());

			oid = new SnmpOID(proxyTableOid+"."+6+instance);
			addVarBind(pdu, oid, "STRING", snmpCommunity);

			oid = new SnmpOID(proxyTableOid+"."+7+instance);
			addVarBind(pdu, oid, "INTEGER", new Integer(ROWSTATUS_CREATEANDGO).toString());

			try {
				// A failed open or send is only printed and logged; the session is still closed
				// and the method returns normally, so the caller is not told whether the row was
				// created.
				session.open();
			} catch (com.adventnet.snmp.snmp2.SnmpException e1) {
				System.err.println("Opening Session" + e1.getMessage());
				Log.logError("Opening session", e1);
			}

			try {
				pdu = session.syncSend(pdu);
			} catch (com.adventnet.snmp.snmp2.SnmpException e1) {
				System.err.println("Sending PDU" + e1.getMessage());
				Log.logError("Seding PDU",e1);
			}
			session.close();

		} catch (UnknownHostException e) {
			System.err.println("Locating local host" + e.getMessage());
			Log.logError("Locating local host", e);
		}

	}

	public void unregisterWithMasterAgent()
	{
		try {
			InetAddress subAgentAddress = InetAddress.getLocalHost();
			com.adventnet.snmp.snmp2.SnmpSession session = new com.adventnet.snmp.snmp2.SnmpSession(super.getSnmpAPI());
			session.setRemotePort(snmpTrapDestinationPort); //Alter destination port
			session.setPeername(snmpTrapDestinationHost); //Alter destination IP
			com.adventnet.snmp.snmp2.SnmpPDU pdu = new com.adventnet.snmp.snmp2.SnmpPDU();
			pdu.setCommand(com.adventnet.snmp.snmp2.SnmpAPI.SET_REQ_MSG);

			pdu.setWriteCommunity(snmpMasterAgentWriteCommunity);

			// Rebuilds the same bindings as registration from the stored instance, changing only
			// the row status to destroy; instance is set only by registerWithMasterAgent, so that
			// must have run on this object first.
			SnmpOID oid = new SnmpOID(proxyTableOid+"."+3+instance);
			addVarBind(pdu, oid, "STRING", subAgentAddress.getHostAddress());

			oid = new SnmpOID(proxyTableOid+"."+4+instance);
			addVarBind(pdu, oid, "INTEGER", new Integer(this.getPort()).toString());

			oid = new SnmpOID(proxyTableOid+"."+5+instance);
			addVarBind(pdu, oid, "INTEGER", new Integer(proxyTimeout).toString());

			oid = new SnmpOID(proxyTableOid+"."+6+instance);
			addVarBind(pdu, oid, "STRING", snmpCommunity);

			oid = new SnmpOID(proxyTableOid+"."+7+instance);
			addVarBind(pdu, oid, "INTEGER", new Integer(ROWSTATUS_DESTROY).toString());

			try {
				session.open();
			} catch (com.adventnet.snmp.snmp2.SnmpException e1) {
				System.err.println("Opening Session" + e1.getMessage());
				Log.logError("Opening session", e1);
			}

			try {
				pdu = session.syncSend(pdu);
			} catch (com.adventnet.snmp.snmp2.SnmpException e1) {
				System.err.println("Sending PDU" + e1.getMessage());
				Log.logError("Seding PDU",e1);
			}
			session.close();

		} catch (UnknownHostException e) {
			System.err.println("Locating local host" + e.getMessage());
			Log.logError("Locating local host", e);
		}

	}

	public void notifyAlarm(String alarmOId, String details)
	{
		Vector varbindVector = null;
		// A null detail is sent as an empty string rather than being left out.
		if(details==null)
			details = "";
		SnmpVar var = null;
		SnmpOID baseOID = new SnmpOID(CurrentAlarmTableRequestHandler.getCurrentAlarmTableOidRep());
		// column 6 of the current alarm table holds the alarm information
		SnmpOID oid = new SnmpOID(baseOID.toString()+"."+6);

		try {
			// The binding uses the column OID itself with no row suffix. If the text cannot become
			// a variable, the error is logged and the binding is built and sent anyway.
			var = SnmpVar.createVariable(details, SnmpAPI.STRING);
		} catch (SnmpException e) {
			Log.logError("Cannot create variable: "+oid+" with value: "+details);
		}
		SnmpVarBind varbind = new SnmpVarBind(oid, var);
		varbindVector = new Vector();
		varbindVector.addElement(varbind);

		Log.logInformation("Notify alarm. alarmOId=" + alarmOId + ", details =" + details);
		notifyAlarm(alarmOId, varbindVector);
	}

	/**
	 * Fires an alarm. The SnmpVar can be created using SnmpVar's
	 * createVariable() method, for example: <br>
	 * <b><code>SnmpVar var = SnmpVar.createVariable("hello",
	 * SnmpAPI.STRING);</code></b>
	 *
	 * @param alarmOId
	 *            represents the alarm entry; its last number is the alarm index
	 * @param varbindVector
	 *            contains the SnmpVarBinds representing this alarm
	 */
	public void notifyAlarm(String alarmOId, Vector varbindVector)
	{
		// Find last dot in alarmOid
		// Takes the last number as alarm index and the rest as alarmOid
		int dotIndex;
		int index=-1;
		// For example, 1.3.6.1.4.7 gives index 7 and the base 1.3.6.1.4 that goes into the trap
		// event; a last part that is not an integer is logged and no trap is sent.
		dotIndex = alarmOId.lastIndexOf(".");
		try
		{
			index =  Integer.parseInt(alarmOId.substring(dotIndex+1));
		} catch (NumberFormatException nfe)
		{
			Log.logError("Malformed Alarm OID:"+alarmOId);
			return;
		}
		alarmOId = alarmOId.substring(0,dotIndex);

		SnmpTrapService trapListener = getTrapListener();
		if (trapListener == null) {
			Log.logError("No trap listener defined");
			return;
		}
		try {
			InetAddress hostAddr = InetAddress.getLocalHost();
			// The trap's source is the local host's address, falling back to the agent's own local
			// address when the host cannot be resolved.
			trapListener.setLocalAddress(hostAddr.getHostAddress());
		}
		catch(UnknownHostException e) {
			Log.logWarning("Could not find local address");
			trapListener.setLocalAddress(getLocalAddress());
		}
		try {
			// These settings are written onto the subclass's listener before each send, so every
			// trap takes this agent's current version, read community, host and port.
			trapListener.setVersion(1);
			trapListener.setCommunity(snmpMasterAgentReadCommunity);
			trapListener.setManagerHost(snmpTrapDestinationHost);
			trapListener.setManagerPort(snmpTrapDestinationPort);

			// 1 = forwarding table trap, 0 = fixed information trap
			int eventType;
			if(useForwardingTable==true)
			  eventType = 1;
			else
			  eventType = 0;

			TrapRequestEvent te = new TrapRequestEvent(this, varbindVector, eventType, alarmOId, index);
			// The trap carries the agent's up time as its time ticks; any exception while
			// configuring or sending is logged as an invalid object identifier and is not
			// rethrown.
			te.setTimeTicks(getUpTime());
			trapListener.sendTrap(te);
		}
		catch(Exception e) {
			Log.logError("Invalid Object Identifier",e);
		}
	}

	/**
	 * Reads the SNMP trap destination port from the setting snmp/SNMP_PORT.
	 * If no setting is found, the current default is kept.
	 */
	private void initSnmpTrapDestinationPort()
	{
		try {
			snmpTrapDestinationPort = Settings.getIntegerSetting("snmp/SNMP_PORT").get();
		}
		catch(Exception e){
			Log.logInformation("Failed initializing Snmp Agent Trap Destination port from master agent settings 'snmp/SNMP_PORT', using default value:"+snmpTrapDestinationPort);
		}
	}

	public String getSnmpMasterAgentWriteCommunity()
	{
		try {
			// Reads the setting on every call and overwrites the field, so the value returned also
			// becomes the one used by later registration and unregistration requests.
			snmpMasterAgentWriteCommunity = Settings.getStringSetting("snmp/SNMP_WRITE_COMMUNITY").get();
		}
		catch(Exception e){
			System.out.println("Error initializing Snmp Agent master agent write community from settings 'snmp/SNMP_WRITE_COMMUNITY', using default value");
			Log.logWarning("Error initializing Snmp Agent master agent write community from settings 'snmp/SNMP_WRITE_COMMUNITY', using default value",e);
		}
		return snmpMasterAgentWriteCommunity;
	}

	public String getSnmpMasterAgentReadCommunity()
	{
		try {
			// As with the write community, the value read here overwrites the field that the next
			// trap from notifyAlarm will use.
			snmpMasterAgentReadCommunity = Settings.getStringSetting("snmp/SNMP_READ_COMMUNITY").get();
		}
		catch(Exception e){
			System.out.println("Error initializing Snmp Agent master agent read community from settings 'snmp/SNMP_READ_COMMUNITY', using default value");
			Log.logWarning("Error initializing Snmp Agent master agent read community from settings 'snmp/SNMP_READ_COMMUNITY', using default value",e);
		}
		return snmpMasterAgentReadCommunity;
	}

	public void setUseForwardingTable(boolean useForwardingTable)
	{
		// Affects only the event type of traps sent afterwards; the trap port chosen at
		// construction stays as it was.
		this.useForwardingTable = useForwardingTable;
	}

}
