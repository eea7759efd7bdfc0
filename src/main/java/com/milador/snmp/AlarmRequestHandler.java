/*
 * Serves SNMP GET, SET and GETNEXT for a scalar group under alarmOidRep whose only served leaf is
 * sub-id 2, the alarm time. The value is read from or written to the AlarmInstrument passed to
 * setAlarmInstrument. Each request method checks the OID shape, switches on the node's sub-id and
 * converts the value to or from an SnmpString. Each method has one catch block: it converts an
 * AgentException to an AgentSnmpException for the request's SNMP version, logs it and rethrows it.
 * It logs and rethrows an AgentSnmpException, and only logs any other exception.
 */
package com.milador.snmp;

import com.adventnet.common.agent.AgentException;
import com.adventnet.snmp.snmp2.SnmpString;
import com.adventnet.snmp.snmp2.SnmpVar;
import com.adventnet.snmp.snmp2.SnmpVarBind;
import com.adventnet.snmp.snmp2.agent.AgentNode;
import com.adventnet.snmp.snmp2.agent.AgentSnmpException;
import com.adventnet.snmp.snmp2.agent.AgentUtil;
import com.adventnet.snmp.snmp2.agent.SimpleRequestHandler;
import com.adventnet.snmp.snmp2.agent.VarBindRequestEvent;
import com.adventnet.utils.agent.utils;

import java.util.Hashtable;
import java.util.Vector;

public class AlarmRequestHandler extends SimpleRequestHandler {
    
    /**
     * Sub-id of the alarm time leaf, the only case each request method handles.
     */
    final static int ALARMTIME = 2;
    
    /**
     * Prefix of the scalar group. A scalar instance is this prefix plus the sub-id and a trailing
     * 0, so it has 12 arcs.
     */
    private static final int[] alarmOidRep = {1, 3, 6, 1, 4, 1, 8644, 1, 1, 3};
    public static int[] getAlarmOidRep() { return alarmOidRep; }
    public int[] getOidRep() { return alarmOidRep; }
    public MiladorMasterAgent agentRef = null;
    private static final int REMOVE_ENTRY = -1;
    
    Hashtable atomicTable = null;
    
    /**
     * Lists the leaf sub-ids this handler serves; ALARMTIME is the only one.
     */
    protected int[] getSubidList()
    {
      int [] subidList = {
          ALARMTIME,
      };
      return subidList;
    }
    
    AlarmInstrument instrument = null;
    
    public void setAlarmInstrument(AlarmInstrument instrument){
        this.instrument = instrument;
    }
    
    public AlarmRequestHandler(MiladorMasterAgent agentRef){
        this.agentRef = agentRef;
    }
    
    protected void processGetRequest(SnmpVarBind varb,AgentNode node,VarBindRequestEvent pe) throws AgentSnmpException
    {
      try
      {
        if (node == null) AgentUtil.throwNoSuchInstance(pe.getVersion());
        int[] oid = (int[]) varb.getObjectID().toValue();
        // A GET must name a full scalar instance of exactly 12 arcs. For example,
        // ...8644.1.1.3.2.0 passes, while ...3.2 and ...3.2.0.1 give noSuchInstance.
        if (oid.length != alarmOidRep.length + 2)
            AgentUtil.throwNoSuchInstance(pe.getVersion());
        int[] inst =AgentUtil.getInstance(oid, alarmOidRep.length);
        // The second element taken after the prefix must be 0, the scalar instance suffix, so
        // ...3.2.1 is refused.
        if (inst[1] != 0) AgentUtil.throwNoSuchInstance(pe.getVersion());
        Object toReturn = null;
        switch(node.getSubId())
        {
          case ALARMTIME:
          {
            toReturn = instrument.getAlarmTime();
            // An alarm time that has never been set is reported as noSuchInstance, not as an empty
            // string.
            if (toReturn == null) AgentUtil.throwNoSuchInstance(pe.getVersion());
            SnmpString  snmpString = new SnmpString ((byte[]) toReturn);
            varb.setVariable(snmpString);
          }
          break;
          default: AgentUtil.throwNoSuchInstance(pe.getVersion());
        }
      }
      catch (Exception exp)
      {
        // Agent-level errors are converted using the request's SNMP version so the reported error
        // matches that version.
        if (exp instanceof AgentException)
        {
          AgentException ae= (AgentException) exp;
          AgentSnmpException ase= AgentUtil.convertToAgentSnmpException(pe.getVersion(),ae);
          utils.handleError(ase);
          throw ase;
        }
        else if (exp instanceof AgentSnmpException)
        {
          utils.handleError((AgentSnmpException)exp);
          throw (AgentSnmpException)exp;
        }
        else utils.handleError(exp);
      }
      // Resets the varbind OID to the prefix, sub-id and 0. This runs on success and also after an
      // exception that was only logged.
      varb.setObjectID(AgentUtil.getScalarSnmpOID(alarmOidRep, node.getSubId()));
    }


    protected void processSetRequest(SnmpVarBind varb,AgentNode node,VarBindRequestEvent pe) throws AgentSnmpException
    {
      try
      {
        if (node == null) AgentUtil.throwNoSuchInstance(pe.getVersion());
        int[] oid = (int[]) varb.getObjectID().toValue();
        // SET takes the same 12-arc scalar instance check as GET.
        if (oid.length != alarmOidRep.length + 2)
            AgentUtil.throwNoSuchInstance(pe.getVersion());
        int[] inst =AgentUtil.getInstance(oid, alarmOidRep.length);
        if (inst[1] != 0) AgentUtil.throwNoSuchInstance(pe.getVersion());
        Vector<SnmpVar> mibObjects=new Vector<SnmpVar>();
        SnmpVar variable = varb.getVariable();
        switch(node.getSubId())
        {
          case ALARMTIME:
          {
            // Any SNMP type other than SnmpString gives wrongType before the instrument is
            // touched.
            if (!(variable instanceof SnmpString))
              AgentUtil.throwWrongType(pe.getVersion());
            String alarmTimeStr = (String) variable.getVarObject();
            // The string value is converted back to bytes. setAlarmTime rejects null with error
            // 10, which the catch below converts for the request's version.
            byte[] alarmTimeArr = AgentUtil.getBytes(alarmTimeStr);
            instrument.setAlarmTime(alarmTimeArr);
          }
          break;
          default: AgentUtil.throwNoSuchInstance(pe.getVersion());

        }
      }
      catch (Exception exp)
      {
        if (exp instanceof AgentException)
        {
          AgentException ae= (AgentException) exp;
          AgentSnmpException ase= AgentUtil.convertToAgentSnmpException(pe.getVersion(),ae);
          utils.handleError(ase);
          throw ase;
        }
        else if (exp instanceof AgentSnmpException)
        {
          utils.handleError((AgentSnmpException)exp);
          throw (AgentSnmpException)exp;
        }
        else utils.handleError(exp);
      }
   }

   protected void processGetNextRequest(SnmpVarBind varb,AgentNode node,VarBindRequestEvent pe) throws AgentSnmpException
   {
     try
     {
       // Without a node there is nothing after the requested OID in this group.
       if (node == null) AgentUtil.throwNoNextObject();
       Object toReturn = null;
       int[] oid = (int[]) varb.getObjectID().toValue();
       // An OID of 12 or more arcs is already at or past the only instance, so it has no
       // successor. Only shorter OIDs, such as the prefix ...8644.1.1.3 or ...3.2, move on to the
       // alarm time.
       if (oid.length >= alarmOidRep.length + 2)
          AgentUtil.throwNoNextObject();
       // Replaces node with the leaf cell picked for the OID. Its sub-id then selects the value
       // and the answer OID.
       node = node.getNearestLeafCell(oid);
       switch(node.getSubId())
       {
         case ALARMTIME:
         {
            toReturn = instrument.getAlarmTime();
            // An unset alarm time ends the walk with noNextObject.
            if (toReturn == null) AgentUtil.throwNoNextObject();
            SnmpString  snmpString = new SnmpString ((byte[]) toReturn);
            varb.setVariable(snmpString);
         }
         break;
         default :AgentUtil.throwNoNextObject();
       }
     }
     catch (Exception exp)
     {
       if (exp instanceof AgentException)
       {
         AgentException ae= (AgentException) exp;
         AgentSnmpException ase= AgentUtil.convertToAgentSnmpException(pe.getVersion(),ae);
         utils.handleError(ase);
         throw ase;
       }
       else if (exp instanceof AgentSnmpException)
       {
         utils.handleError((AgentSnmpException)exp);
         throw (AgentSnmpException)exp;
       }
       else utils.handleError(exp);
     }
     // Sets the answer OID to the full instance, for example ...8644.1.1.3.2.0 for the alarm time.
     varb.setObjectID(AgentUtil.getScalarSnmpOID(alarmOidRep,node.getSubId()));
   }
}
