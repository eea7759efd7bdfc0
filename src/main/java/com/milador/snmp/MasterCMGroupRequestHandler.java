/*
 * Answers SNMP GET, GET-NEXT and SET requests for a scalar group rooted at 1.3.6.1.4.1.8644.1.1.5,
 * whose only leaf is sub-id MASTERVERSION. GET and GET-NEXT read the value from the
 * MasterCMGroupInstrument given to setMasterCMGroupInstrument and return it as an SnmpString,
 * while SET rejects the leaf as not writable. Each handler turns an AgentException into a
 * version-specific AgentSnmpException, passes errors to utils.handleError and rethrows the SNMP
 * ones, so the agent reports the matching error status.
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

public class MasterCMGroupRequestHandler
   extends SimpleRequestHandler
{
   /**
    * Sub-id of the single leaf under the base OID, matched against node.getSubId() in every
    * switch.
    */
   static final int MASTERVERSION = 1;
   /**
    * Base OID of the group; a full instance OID is this plus the leaf sub-id plus instance 0, so
    * it has 12 elements.
    */
   private static final int[] masterCMGroupOidRep = {1,3,6,1,4,1,8644,1,1,5};
   public MiladorMasterAgent agentRef;
   private static final int REMOVE_ENTRY = -1;

   /**
    * Returns the shared array itself rather than a copy, so callers must not modify it or every
    * handler's OID changes.
    */
   public static int[] getMasterCMGroupOidRep()
   {
      return masterCMGroupOidRep;
   }

   public int[] getOidRep()
   {
      return masterCMGroupOidRep;
   }

   Hashtable atomicTable = null;

   /**
    * Sub-ids this handler answers for below the base OID; only MASTERVERSION is listed.
    */
   protected int[] getSubidList()
   {
     int[] subidList = new int[] {MASTERVERSION};
     return subidList;
   }

/**
 * Source of the leaf value, null until setMasterCMGroupInstrument is called; it must be set before
 * a GET or GET-NEXT reaches the MASTERVERSION case, since both call it directly.
 */
MasterCMGroupInstrument instrument = null;

   public void setMasterCMGroupInstrument(MasterCMGroupInstrument instrument)
   {
       this.instrument = instrument;
   }

   public MasterCMGroupRequestHandler(MiladorMasterAgent agentRef)
   {
    super();
    this.agentRef = agentRef;
   }
   
   protected void processGetRequest(
      SnmpVarBind varBind,
      AgentNode    node,
      VarBindRequestEvent requestEvent ) throws AgentSnmpException
   {
      try
      {
         if(node == null) //node should not be null for GET request
            AgentUtil.throwNoSuchInstance(requestEvent.getVersion());

         int[] oid = (int[]) varBind.getObjectID().toValue();
         // For example 1.3.6.1.4.1.8644.1.1.5.1.0 has 12 elements, 10 plus 2; any shorter or
         // longer OID is reported as noSuchInstance.
         if(oid.length!=masterCMGroupOidRep.length+2) //Instance id of scalar is 0.
            AgentUtil.throwNoSuchInstance(requestEvent.getVersion());

         // Takes the elements after the 10-element base, so inst[0] is the leaf sub-id and inst[1]
         // the instance, which must be 0 for a scalar.
         int[] inst = AgentUtil.getInstance(oid,masterCMGroupOidRep.length);
         if(inst[1] != 0)
            AgentUtil.throwNoSuchInstance(requestEvent.getVersion());

         Object toReturn = null;
         switch(node.getSubId())
         {
            case MASTERVERSION :
            {
               toReturn = instrument.getMasterVersion();
               // A null value from the instrument is reported as noSuchInstance rather than
               // answered with an empty string.
               if(toReturn == null)
                  AgentUtil.throwNoSuchInstance(requestEvent.getVersion());
               SnmpString snmpString = new SnmpString((String)toReturn);
               varBind.setVariable(snmpString);
               break;
            }

            default:
               AgentUtil.throwNoSuchInstance(requestEvent.getVersion());
         }
      }
      catch (Exception exp)
      {
         // Converts the generic agent exception into the error type for the request's SNMP version
         // before rethrowing.
         if(exp instanceof AgentException)
         {
            AgentException ae = (AgentException)exp;
            AgentSnmpException ase = AgentUtil.convertToAgentSnmpException(requestEvent.getVersion(),ae);
            utils.handleError(ase);
            throw ase;
         }
         if(exp instanceof AgentSnmpException)
         {
            utils.handleError((AgentSnmpException)exp);
            throw (AgentSnmpException)exp;
         }
         utils.handleError(exp);
      }
      // Rewrites the response OID into the canonical base.subid.0 form.
      varBind.setObjectID(AgentUtil.getScalarSnmpOID(masterCMGroupOidRep,node.getSubId()));
   }

   /**
    * Implementation for set request to this OID. Overridden from SimpleRequestHandler class.
    * @param varBind the SnmpVarBind object which contains the SnmpOID and SnmpVar
    * @param node the agentnode for the OID
    * @param requestEvent VarBindRequestEvent for the request
    */
   protected void processSetRequest(
      SnmpVarBind varBind,
      AgentNode    node,
      VarBindRequestEvent requestEvent ) throws AgentSnmpException
   {
      try
      {
         if(node == null) //node should not be null for SET request
            AgentUtil.throwNoSuchInstance(requestEvent.getVersion());

         int[]  oid  = (int[]) varBind.getObjectID().toValue();
         if(oid.length!=masterCMGroupOidRep.length+2) //Instance Id of scalar is 0
            AgentUtil.throwNoSuchInstance(requestEvent.getVersion());

         int[] inst = AgentUtil.getInstance(oid,masterCMGroupOidRep.length);
         if(inst[1] != 0)
            AgentUtil.throwNoSuchInstance(requestEvent.getVersion());

         Vector atomicVector = new Vector();
         SnmpVar value = varBind.getVariable();
         switch(node.getSubId())
         {
            case MASTERVERSION : {
// The leaf is read-only, so every SET to it fails with notWritable before the supplied value is
// looked at.
AgentUtil.throwNotWritable(requestEvent.getVersion());
break;           }

            default :
            AgentUtil.throwNoSuchInstance(requestEvent.getVersion());
         }
      }
      catch (Exception exp)
      {
         if(exp instanceof AgentException)
         {
            AgentException ae = (AgentException)exp;
            AgentSnmpException ase = AgentUtil.convertToAgentSnmpException(requestEvent.getVersion(),ae);
            utils.handleError(ase);
            throw ase;
         }
         if(exp instanceof AgentSnmpException)
         {
            utils.handleError((AgentSnmpException)exp);
            throw (AgentSnmpException)exp;
         }
         utils.handleError(exp);
      }
   }

   /**
    * Implementation for get next request to this OID. Overridden from SimpleRequestHandler class.
    * @param varBind the SnmpVarBind request.
    * @param node the AgentNode for the SnmpOID
    * @param requestEvent VarBindRequestEvent for the request
    */

   protected void processGetNextRequest(
      SnmpVarBind varBind,
      AgentNode   node,
      VarBindRequestEvent requestEvent) throws AgentSnmpException
   {
      try
      {
         if(node == null)
            AgentUtil.throwNoNextObject();

         Object toReturn = null;
         int[] oid  = (int[]) varBind.getObjectID().toValue();
         // An OID already at instance length or longer has no successor in this single-leaf group;
         // shorter ones such as the base 1.3.6.1.4.1.8644.1.1.5 or base.1 lead on to the leaf.
         if(oid.length>=masterCMGroupOidRep.length+2) //Instance id of scalar is 0
            AgentUtil.throwNoNextObject();

         // Moves to the nearest leaf for the requested OID, so a walk starting at the base lands
         // on MASTERVERSION.
         node = node.getNearestLeafCell(oid);
         switch(node.getSubId())
         {

            case MASTERVERSION :
            {
               toReturn = instrument.getMasterVersion();
               if(toReturn == null)
                  AgentUtil.throwNoNextObject();
               SnmpString snmpString = new SnmpString((String)toReturn);
               varBind.setVariable(snmpString);
               break;
            }

            default:
               AgentUtil.throwNoNextObject();
         }
      }
      catch (Exception exp)
      {
         if(exp instanceof AgentException)
         {
            AgentException ae = (AgentException)exp;
            AgentSnmpException ase = AgentUtil.convertToAgentSnmpException(requestEvent.getVersion(),ae);
            utils.handleError(ase);
            throw ase;
         }
         if(exp instanceof AgentSnmpException)
         {
            utils.handleError((AgentSnmpException)exp);
            throw (AgentSnmpException)exp;
         }
         utils.handleError(exp);
      }
      // Sets the answer's OID to base.1.0 so the manager's next GET-NEXT continues from there and
      // then hits the length check above.
      varBind.setObjectID(AgentUtil.getScalarSnmpOID(masterCMGroupOidRep, node.getSubId()));
   }
}
