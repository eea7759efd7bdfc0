/*
 * Answers SNMP GET, SET and GET-NEXT for two read-only scalars under a fixed base OID: a count of
 * current alarms and the time that set last changed. Each request method checks the node and the
 * OID shape, fetches the value from the CurrentAlarmInstrument given through
 * setCurrentAlarmInstrument, and wraps it as an SnmpGauge or SnmpString. GET and GET-NEXT then
 * rewrite the varbind's OID to the scalar instance. Errors from the agent library are turned into
 * version-specific SNMP errors, logged and rethrown; any other exception in GET and GET-NEXT
 * becomes genErr. SET answers with a read-only error for both sub-ids and no-such-instance for
 * anything else.
 */
package com.milador.snmp;

import com.adventnet.common.agent.AgentException;
import com.adventnet.snmp.snmp2.SnmpGauge;
import com.adventnet.snmp.snmp2.SnmpString;
import com.adventnet.snmp.snmp2.SnmpVarBind;
import com.adventnet.snmp.snmp2.agent.AgentNode;
import com.adventnet.snmp.snmp2.agent.AgentSnmpException;
import com.adventnet.snmp.snmp2.agent.AgentUtil;
import com.adventnet.snmp.snmp2.agent.SimpleRequestHandler;
import com.adventnet.snmp.snmp2.agent.VarBindRequestEvent;
import com.adventnet.utils.agent.utils;

import java.util.Hashtable;
import java.util.Vector;

public class CurrentAlarmRequestHandler extends SimpleRequestHandler {

    /**
     * Sub-ids of the two scalars below the base OID; they select the switch case in each request
     * method and form the list returned by getSubidList.
     */
    static final int NUMBEROFCURRENTALARMS = 1;
    static final int CURRENTALARMLASTTIMECHANGED = 2;
    /**
     * Base OID of ten sub-ids. A full scalar instance adds the sub-id and a trailing 0, so a valid
     * GET or SET OID has 12 sub-ids, for example the base followed by 1.0 for the alarm count.
     */
    private static final int[] currentAlarmOidRep = {1, 3, 6, 1, 4, 1, 8644, 1, 1, 4};

    public MiladorMasterAgent agentRef;
    private static final int REMOVE_ENTRY = -1;

    /**
     * Returns the static array itself, not a copy, so a caller that changes an element changes the
     * base OID for every request.
     */
    public static int[] getCurrentAlarmOidRep() {
        return currentAlarmOidRep;
    }

    public int[] getOidRep() {
        return currentAlarmOidRep;
    }

    Hashtable atomicTable = null;

    protected int[] getSubidList() {
        int[] subidList = {NUMBEROFCURRENTALARMS, CURRENTALARMLASTTIMECHANGED};
        return subidList;
    }

    CurrentAlarmInstrument instrument = null;

    /**
     * Must be called before any request is served; without an instrument the value lookup fails
     * with a NullPointerException, which GET and GET-NEXT report as genErr.
     */
    public void setCurrentAlarmInstrument(CurrentAlarmInstrument instrument) {
        this.instrument = instrument;
    }

    public CurrentAlarmRequestHandler(MiladorMasterAgent agentRef) {
        this.agentRef = agentRef;
    }

    protected void processGetRequest(SnmpVarBind varb, AgentNode node, VarBindRequestEvent pe) throws AgentSnmpException {
        try {
            if (node == null) {
                AgentUtil.throwNoSuchInstance(pe.getVersion());
            }
            int oid[] = (int[]) varb.getObjectID().toValue();
            // The OID must be exactly the base plus two sub-ids; inst then holds those two, and
            // the second must be the scalar instance 0. Example: base.2.0 gives inst {2, 0} and
            // passes, while base.2.1 is rejected.
            if (oid.length != currentAlarmOidRep.length + 2) {
                AgentUtil.throwNoSuchInstance(pe.getVersion());
            }
            int[] inst = AgentUtil.getInstance(oid, currentAlarmOidRep.length);
            if (inst[1] != 0) {
                AgentUtil.throwNoSuchInstance(pe.getVersion());
            }
            Object toReturn = null;
            switch (node.getSubId()) {
                case NUMBEROFCURRENTALARMS:
                    toReturn = instrument.getNumberOfCurrentAlarms();
                    // A null from the instrument means no value is available, so the instance is
                    // reported as missing rather than answered with an empty gauge.
                    if (toReturn == null) {
                        AgentUtil.throwNoSuchInstance(pe.getVersion());
                    }
                    // The instrument must return a Long here; any other type fails the cast and
                    // ends as genErr.
                    SnmpGauge gauge = new SnmpGauge(((Long) toReturn).longValue());
                    varb.setVariable(gauge);
                    break;

                case CURRENTALARMLASTTIMECHANGED:
                    toReturn = instrument.getCurrentAlarmLastTimeChanged();
                    if (toReturn == null) {
                        AgentUtil.throwNoSuchInstance(pe.getVersion());
                    }
                    // The time is passed through as raw bytes in an SnmpString, with no
                    // conversion.
                    SnmpString text = new SnmpString((byte[]) toReturn);
                    varb.setVariable(text);
                    break;
                default:
                    AgentUtil.throwNoSuchInstance(pe.getVersion());
            }
        } catch (Exception exp) {
            // Library agent errors are converted to the SNMP error form for the request's version,
            // then logged and rethrown. Any other exception is logged and answered as genErr.
            if (exp instanceof AgentException) {
                AgentException ae = (AgentException) exp;
                AgentSnmpException ase = AgentUtil.convertToAgentSnmpException(pe.getVersion(), ae);
                utils.handleError(ase);
                throw ase;
            }  else if (exp instanceof AgentSnmpException) {
                    utils.handleError((AgentSnmpException) exp);
                    throw (AgentSnmpException) exp;
            } else {
                utils.handleError(exp);
                AgentUtil.throwGenErr();
            }
        }
        // Runs only when no exception escaped, and sets the response OID to the scalar instance
        // built from the base and the node's sub-id.
        varb.setObjectID(AgentUtil.getScalarSnmpOID(currentAlarmOidRep, node.getSubId()));
    }

    protected void processSetRequest(SnmpVarBind varb, AgentNode node, VarBindRequestEvent pe) throws AgentSnmpException {
        try {
            if (node == null) {
                AgentUtil.throwNoSuchInstance(pe.getVersion());
            }
            int oid[] = (int[]) varb.getObjectID().toValue();
            if (oid.length != currentAlarmOidRep.length + 2) {
                AgentUtil.throwNoSuchInstance(pe.getVersion());
            }
            int[] inst = AgentUtil.getInstance(oid, currentAlarmOidRep.length);
            if (inst[1] != 0) {
                AgentUtil.throwNoSuchInstance(pe.getVersion());
            }
            Vector listoftrapsubs = new Vector();
            Object toSet = varb.getVariable();
            switch (node.getSubId()) {
                case NUMBEROFCURRENTALARMS:
                    // Both scalars are read-only, so a SET on either is refused with the version's
                    // read-only error before the supplied value is used.
                    AgentUtil.throwReadOnly(pe.getVersion());
                    break;
                case CURRENTALARMLASTTIMECHANGED:
                    AgentUtil.throwReadOnly(pe.getVersion());
                    break;
                default:
                    AgentUtil.throwNoSuchInstance(pe.getVersion());
            }
        } catch (Exception exp) {
            if (exp instanceof AgentException) {
                AgentException ae = (AgentException) exp;
                AgentSnmpException ase = AgentUtil.convertToAgentSnmpException(pe.getVersion(), ae);
                utils.handleError(ase);
                throw ase;
            } else if (exp instanceof AgentSnmpException) {
                    utils.handleError((AgentSnmpException) exp);
                    throw (AgentSnmpException) exp;
            } else {
                utils.handleError(exp);
            }
        }
    }
    
   
    protected void processGetNextRequest(SnmpVarBind varb, AgentNode node, VarBindRequestEvent pe) throws AgentSnmpException {
        try {
            if (node == null) {
                AgentUtil.throwNoNextObject();
            }
            Object toReturn = null;
            int oid[] = (int[]) varb.getObjectID().toValue();
            // GET-NEXT resolves only OIDs shorter than a full instance, such as the base or
            // base.1; an OID with 12 or more sub-ids gets no next object from this handler.
            if (oid.length >= currentAlarmOidRep.length + 2) {
                AgentUtil.throwNoNextObject();
            }
            // getNearestLeafCell picks the scalar node that answers the requested OID, and the
            // rest of the method works on that node instead of the one passed in.
            node = node.getNearestLeafCell(oid);
            switch (node.getSubId()) {
                case NUMBEROFCURRENTALARMS:
                    toReturn = instrument.getNumberOfCurrentAlarms();
                    if (toReturn == null) {
                        // A missing value is reported as no next object, the GET-NEXT counterpart
                        // of the missing-instance error used in GET.
                        AgentUtil.throwNoNextObject();
                    }
                    SnmpGauge gauge = new SnmpGauge(((Long) toReturn).longValue());
                    varb.setVariable(gauge);
                    break;
                case CURRENTALARMLASTTIMECHANGED:
                    toReturn = instrument.getCurrentAlarmLastTimeChanged();
                    if (toReturn == null) {
                        AgentUtil.throwNoNextObject();
                    }
                    SnmpString text = new SnmpString((byte[]) toReturn);
                    varb.setVariable(text);
                    break;
                default:
                    AgentUtil.throwNoNextObject();
            }
        } catch (Exception exp) {
            if (exp instanceof AgentException) {
                AgentException ae = (AgentException) exp;
                AgentSnmpException ase = AgentUtil.convertToAgentSnmpException(pe.getVersion(), ae);
                utils.handleError(ase);
                throw ase;
            } else if (exp instanceof AgentSnmpException) {
                    utils.handleError((AgentSnmpException) exp);
                    throw (AgentSnmpException) exp;
            } else {
                utils.handleError(exp);
                AgentUtil.throwGenErr();
            }
        }
        // The returned OID names the leaf chosen by getNearestLeafCell, not the OID that was
        // requested.
        varb.setObjectID(AgentUtil.getScalarSnmpOID(currentAlarmOidRep, node.getSubId()));
    }
}
