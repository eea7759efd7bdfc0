/*
 * Serves SNMP get, get-next and set requests for a seven-column alarm table under a fixed OID
 * prefix, keeping AlarmEntry rows in an AgentTableModel keyed by instance index. Both constructors
 * load rows from a pipe-separated file through an AlarmTableFileToVector, which is then registered
 * as an update listener and linked back to this handler. Each request fires a change event, then
 * reads the column sub-id just after the prefix and the instance from the sub-ids after it.
 * Get-next reuses the single-column getter and skips rows that fail. Sets may create a row, which
 * is tracked in atomicTable and deleted again if the set fails or a rollback asks for removal.
 */
package com.milador.snmp;

import com.adventnet.common.agent.AgentException;
import com.adventnet.snmp.snmp2.SnmpCounter;
import com.adventnet.snmp.snmp2.SnmpAPI;
import com.adventnet.snmp.snmp2.SnmpInt;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpString;
import com.adventnet.snmp.snmp2.SnmpVar;
import com.adventnet.snmp.snmp2.SnmpVarBind;
import com.adventnet.snmp.snmp2.agent.AgentNode;
import com.adventnet.snmp.snmp2.agent.AgentSnmpException;
import com.adventnet.snmp.snmp2.agent.AgentUtil;
import com.adventnet.snmp.snmp2.agent.ChangeEvent;
import com.adventnet.snmp.snmp2.agent.VarBindRequestEvent;
import com.adventnet.utils.agent.AgentTableModel;
import com.adventnet.utils.agent.utils;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

public class AlarmTableRequestHandler extends BaseTableRequestHandler {

    static final int ALARMINDEX = 1;

    static final int ALARMNOTIFICATIONOID = 2;

    static final int ALARMNOTIFICATIONNAME = 3;

    static final int ALARMTREATMENT = 4;

    static final int ALARMCLASS = 5;

    static final int ALARMSEVERITY = 6;

    static final int ALARMNUMBEROFTRAPEVENTS = 7;

    /**
     * Table prefix of 12 sub-ids, so a full object OID has the column at position 12 and the
     * instance after it; for 1.3.6.1.4.1.8644.1.1.3.1.1.4.7 the column is 4 (ALARMTREATMENT) and
     * the instance is {7}.
     */
    private static final int alarmTableOidRep[] = {1, 3, 6, 1, 4, 1, 8644, 1, 1, 3, 1, 1};

    /**
     * Written into the varbind when a get finds no row, and recognised in a rollback set as the
     * request to delete a row this handler created.
     */
    private static final int REMOVE_ENTRY = -1;

    public static int[] getAlarmTableOidRep() {

        return alarmTableOidRep;
    }

    public int[] getOidRep() {

        return alarmTableOidRep;
    }

    /**
     * Null until the first set that creates a row outside a rollback; each such set replaces it
     * with a new table holding only that row, so a rollback can tell whether the row may be
     * removed.
     */
    Hashtable atomicTable = null;

    /**
     * Column sub-ids 1 to 7 in table order, matching the constants above.
     */
    protected int[] getSubidList() {

        int[] subidList = {ALARMINDEX, ALARMNOTIFICATIONOID, ALARMNOTIFICATIONNAME, ALARMTREATMENT, ALARMCLASS, ALARMSEVERITY, ALARMNUMBEROFTRAPEVENTS};
        return subidList ;
    }

    /**
     * Loads initial rows from AlarmTable.txt in the fileToVector subdirectory of the agent
     * directory.
     */
    public AlarmTableRequestHandler(MiladorMasterAgent agentRef) {

        tModelComplete = new AgentTableModel();
        this.agentRef = agentRef;

        AlarmTableFileToVector fileToVector = new AlarmTableFileToVector(MiladorMasterAgent.agentDir + File.separator + "fileToVector", "AlarmTable.txt", agentRef);
        fileToVector.setFieldSeparator("|");
        // Read failures are ignored, so the handler starts with whatever rows were loaded,
        // possibly none.
        try {
            fileToVector.readFromFile();
        } catch(Exception e) {
        }

        // The file helper is both a listener for updates and given a back-reference, so it can
        // read this handler's rows when writing.
        addUpdateListener(fileToVector);
        fileToVector.setTableRequestHandler(this);

        // Writing is not done after each change; writeUpdate is the path that writes the file.
        super.setWriteEachTime(false);
    }

    /**
     * Same set-up as the other constructor, but the caller chooses the directory and file name.
     */
    public AlarmTableRequestHandler(MiladorMasterAgent agentRef, String dirStr, String fileName) {

        tModelComplete = new AgentTableModel();
        this.agentRef = agentRef;

        AlarmTableFileToVector fileToVector = new AlarmTableFileToVector(dirStr, fileName, agentRef);
        fileToVector.setFieldSeparator("|");
        try {
            fileToVector.readFromFile();
        } catch(Exception e) {
        }

        addUpdateListener(fileToVector);
        fileToVector.setTableRequestHandler(this);

        super.setWriteEachTime(false);
    }

    /**
     * Handles a single get: checks the OID shape, looks up the row by instance, fills the value
     * through the column getter, then rewrites the varbind OID.
     */
    protected void processGetRequest(SnmpVarBind varb, AgentNode node, VarBindRequestEvent pe) throws AgentSnmpException {

        AlarmEntry entry = null;
        int [] oid = (int[]) varb.getObjectID().toValue();

        utils.debugPrintLow("AlarmTableRequestHandler : processGetRequest ");

        ChangeEvent ce = createChangeEvent(SnmpAPI.GET_REQ_MSG, node.getSubId(), varb, oid);
        fireChangeEvent(ce);

        utils.debugPrintLow("AlarmTableRequestHandler : processGetRequest : oid = " + utils.intArrayToString(oid));

        // At least one column sub-id and one instance sub-id must follow the prefix, so an OID
        // shorter than 14 sub-ids is rejected.
        if(oid.length < alarmTableOidRep.length + 2) {
            AgentUtil.throwNoSuchInstance(pe.getVersion());
        }

        int [] inst = AgentUtil.getInstance(oid, alarmTableOidRep.length + 1);
        entry = (AlarmEntry) tModelComplete.get(inst);
        int req = oid[alarmTableOidRep.length];
        if (entry == null) {
            // The -1 is placed in the varbind before the exception, so any caller that still sees
            // the varbind gets the removal marker value.
            varb.setVariable(new SnmpInt(REMOVE_ENTRY));
            utils.debugPrintLow("AlarmTableRequestHandler : processGetRequest : " + "Throwing NoSuchInstance -> entry is null");
            AgentUtil.throwNoSuchInstance(pe.getVersion());
        }

        processGetRequest(varb, req, pe, entry);
        // Builds the response OID from prefix, column and the instance parsed from the request.
        SnmpOID oid1 = AgentUtil.getColumnarOid(alarmTableOidRep, req, inst);
        varb.setObjectID(oid1);
    }

    /**
     * Maps one column of a row to its SNMP value; also used by get-next, which relies on the
     * exceptions thrown here to skip rows.
     */
    protected void processGetRequest(SnmpVarBind varb, int req, VarBindRequestEvent pe, AlarmEntry entry) throws AgentSnmpException {

        try {

            Object toReturn = null;

            utils.debugPrintLow("AlarmTableRequestHandler : processGetRequest : req = " + req);

            switch (req) {
                // The index column is not readable, so it always answers with noAccess.
                case ALARMINDEX :
                    AgentUtil.throwNoAccess(pe.getVersion());
                    break;
                case ALARMNOTIFICATIONOID :
                    toReturn = entry.getAlarmNotificationOId();
                    // A column left unset in the row counts as an absent instance, which get-next
                    // treats as a reason to move on.
                    if(toReturn == null) {
                        AgentUtil.throwNoSuchInstance(pe.getVersion());
                    }
                    // The notification OID is stored as a dotted string and converted to SnmpOID
                    // only when read.
                    SnmpOID alarmOid = new SnmpOID((String)toReturn);
                    varb.setVariable(alarmOid);
                    break;
                case ALARMNOTIFICATIONNAME:
                    toReturn = entry.getAlarmNotificationName();
                    if(toReturn == null) {
                        AgentUtil.throwNoSuchInstance(pe.getVersion());
                    }
                    SnmpString alarmName = new SnmpString((String)toReturn);
                    varb.setVariable(alarmName);
                    break;
                case ALARMTREATMENT:
                    toReturn = entry.getAlarmTreatment();
                    if(toReturn == null) {
                        AgentUtil.throwNoSuchInstance(pe.getVersion());
                    }
                    // Treatment, class and severity are held as Integer and returned as SNMP
                    // integers.
                    SnmpInt alarmTreatment = new SnmpInt(((Integer)toReturn).intValue());
                    varb.setVariable(alarmTreatment);
                    break;
                case ALARMCLASS :
                    toReturn = entry.getAlarmClass();
                    if(toReturn == null) {
                        AgentUtil.throwNoSuchInstance(pe.getVersion());
                    }
                    SnmpInt alarmClass = new SnmpInt(((Integer)toReturn).intValue());
                    varb.setVariable(alarmClass);
                    break;
                case ALARMSEVERITY:
                    toReturn = entry.getAlarmSeverity();
                    if(toReturn == null) {
                        AgentUtil.throwNoSuchInstance(pe.getVersion());
                    }
                    SnmpInt alarmSeverity = new SnmpInt(((Integer)toReturn).intValue());
                    varb.setVariable(alarmSeverity);
                    break;
                case ALARMNUMBEROFTRAPEVENTS:
                    toReturn = entry.getAlarmNumberOfTrapEvents();
                    if(toReturn == null) {
                        AgentUtil.throwNoSuchInstance(pe.getVersion());
                    }
                    // The trap-event count is held as Long and returned as a Counter.
                    SnmpCounter trapEvents = new SnmpCounter(((Long)toReturn).longValue());
                    varb.setVariable(trapEvents);
                    break;
                default :
                    utils.debugPrintLow("AlarmTableRequestHandler : processGetRequest : Throwing NoSuchInstance -> default ");
                    AgentUtil.throwNoSuchInstance(pe.getVersion());
                    break;
            }

        } catch (Exception exp) {
            // AgentException is converted for the request's SNMP version and rethrown;
            // AgentSnmpException is rethrown unchanged.
            if (exp instanceof AgentException) {
                AgentException ae = (AgentException)exp;
                AgentSnmpException ase = AgentUtil.convertToAgentSnmpException(pe.getVersion(), ae);
                utils.handleError(ase);
                throw ase;
            }
            if (exp instanceof AgentSnmpException) {
                utils.handleError((AgentSnmpException)exp);
                throw (AgentSnmpException)exp;
            }
        // Any other failure, such as a bad cast of a stored value, is reported as noSuchInstance.
        utils.handleError(exp);
        AgentUtil.throwNoSuchInstance(pe.getVersion());
        }
        // Uses the row's own stored instance, so get-next answers with the OID of the row it
        // actually found.
        SnmpOID oid = AgentUtil.getColumnarOid(alarmTableOidRep, req, entry.getInstanceOID());
        varb.setObjectID(oid);
    }

    /**
     * Handles a single set; the column comes from the node's sub-id and the instance from the OID.
     */
    protected void processSetRequest(SnmpVarBind varb, AgentNode node, VarBindRequestEvent pe) throws AgentSnmpException {

        AlarmEntry entry = null;
        int [] oid = (int[]) varb.getObjectID().toValue();

        Vector cascadeIndArray = new Vector();

        utils.debugPrintLow("AlarmTableRequestHandler : processSetRequest ");

        ChangeEvent ce = createChangeEvent(SnmpAPI.SET_REQ_MSG, node.getSubId(), varb, oid);
        fireChangeEvent(ce);

        utils.debugPrintLow("AlarmTableRequestHandler : processSetRequest : oid = " + utils.intArrayToString(oid));

        if(oid.length < alarmTableOidRep.length + 2) {
            AgentUtil.throwNoSuchInstance(pe.getVersion());
        }

        int [] inst = AgentUtil.getInstance(oid, alarmTableOidRep.length + 1);
        entry = (AlarmEntry) tModelComplete.get(inst);

        boolean newEntry = false;
        try {
            SnmpVar snmpVar = varb.getVariable();
            // An integer -1 on a rollback with the remove flag deletes a row only if atomicTable
            // still holds it, i.e. it was created by the last non-rollback set that added a row.
            if(snmpVar instanceof SnmpInt) {
                int value = ((Integer)snmpVar.getVarObject()).intValue();
                if(value == REMOVE_ENTRY) {
                    if(entry != null) {
                        if( (pe.isRollback()) && (atomicTable.get(entry) != null)) {
                            if(pe.isRemoveEntry()) {
                                remove(entry);
                                atomicTable.remove(entry);
                                return;
                            }
                        }
                    }
                }
            }

            // The instance must resolve as exactly one INTEGER index; anything else gives
            // wrongValue.
            SnmpVar indexVar[] = new SnmpVar[1];
            byte type[] = {SnmpAPI.INTEGER};
            indexVar = AgentUtil.resolveIndex(inst, type);
            if(indexVar == null) {
                utils.debugPrintLow("AlarmTableRequestHandler : processSetRequest : Throwing WrongValue -> indexVar is null");
                AgentUtil.throwWrongValue(pe.getVersion());
            }
            // A missing row is created and added to the model before the column is checked, so the
            // catch below must delete it if the write fails.
            if(entry == null) {
                entry = agentRef.getAlarmEntryInstance();
                entry.setAgentRef(agentRef);
                entry.setInstanceOID(inst);
                // a new row has had no trap events
                entry.setAlarmNumberOfTrapEvents(new Long(0));
                tModelComplete.addRow(entry);
                // Only non-rollback sets start a new atomicTable, so rollback-created rows are not
                // recorded.
                if(!pe.isRollback()) {
                    atomicTable = new Hashtable();
                    atomicTable.put(entry, new Object());
                }
                newEntry = true;
            }

            int req = node.getSubId();

            utils.debugPrintLow("AlarmTableRequestHandler : processSetRequest : req = " + req);

            // Only treatment and severity are writable; every other known column is read-only or,
            // for the index, not accessible.
            switch (req) {
                case ALARMINDEX :
                    utils.debugPrintLow("AlarmTableRequestHandler : processSetRequest : Throwing NoAccess -> No Access for variable");
                    AgentUtil.throwNoAccess(pe.getVersion());
                    break;
                case ALARMNOTIFICATIONOID :
                    utils.debugPrintLow("AlarmTableRequestHandler : processSetRequest : Throwing NoAccess -> No Access for variable");
                    AgentUtil.throwReadOnly(pe.getVersion());
                    break;
                case ALARMNOTIFICATIONNAME :
                    utils.debugPrintLow("AlarmTableRequestHandler : processSetRequest : Throwing NoAccess -> No Access for variable");
                    AgentUtil.throwReadOnly(pe.getVersion());
                    break;
                case ALARMTREATMENT :
                    // The row index is copied from the resolved instance on every accepted write.
                    entry.setAlarmIndex((Integer)indexVar[0].getVarObject());
                    if( !(snmpVar instanceof SnmpInt)) {
                        AgentUtil.throwWrongType(pe.getVersion());
                    }
                    Integer alarmTreatment = (Integer)snmpVar.getVarObject();
                    entry.setAlarmTreatment(alarmTreatment);
                    break;
                case ALARMCLASS :
                    utils.debugPrintLow("AlarmTableRequestHandler : processSetRequest : Throwing NoAccess -> No Access for variable");
                    AgentUtil.throwReadOnly(pe.getVersion());
                    break;
                case ALARMSEVERITY:
                    entry.setAlarmIndex((Integer)indexVar[0].getVarObject());
                    if( !(snmpVar instanceof SnmpInt)) {
                        AgentUtil.throwWrongType(pe.getVersion());
                    }
                    Integer alarmSeverity = (Integer)snmpVar.getVarObject();
                    // Severity 5 (CLEARED) and 6 (INFORMATION) cannot be set, and a row whose
                    // severity is already 6 cannot be changed; setting 2 (MAJOR) on a row at 1 is
                    // accepted.
                    if((alarmSeverity.intValue() == AlarmTableRequestHandler.AlarmSeverity.CLEARED) || (alarmSeverity.intValue() == AlarmTableRequestHandler.AlarmSeverity.INFORMATION) ) {
                        AgentUtil.throwWrongValue(pe.getVersion());
                    }
                    if(entry.getAlarmSeverity().intValue() == AlarmTableRequestHandler.AlarmSeverity.INFORMATION) {
                        AgentUtil.throwWrongValue(pe.getVersion());
                    }
                    entry.setAlarmSeverity(alarmSeverity);
                    break;
                case ALARMNUMBEROFTRAPEVENTS:
                    utils.debugPrintLow("AlarmTableRequestHandler : processSetRequest : Throwing NoAccess -> No Access for variable");
                    AgentUtil.throwReadOnly(pe.getVersion());
                    break;
                default :
                    utils.debugPrintLow("AlarmTableRequestHandler : processSetRequest : Throwing NoSuchInstance -> default");
                    AgentUtil.throwNoSuchInstance(pe.getVersion());
                    break;
            }
        } catch (Exception exp) {
            if(newEntry) {
                remove(entry);
            }
            if (exp instanceof AgentException) {
                AgentException ae = (AgentException)exp;
                AgentSnmpException ase = AgentUtil.convertToAgentSnmpException(pe.getVersion(), ae);
                utils.handleError(ase);
                throw ase;
            }
            if (exp instanceof AgentSnmpException) {
                utils.handleError((AgentSnmpException)exp);
                throw (AgentSnmpException)exp;
            }
            // Unlike get, unexpected failures here are reported as genErr.
            utils.handleError(exp);
            AgentUtil.throwGenErr();
        }
    }

    /**
     * Handles get-next for the column given by the node, starting after the requested instance.
     */
    protected void processGetNextRequest(SnmpVarBind varb, AgentNode node, VarBindRequestEvent pe) throws AgentSnmpException {

        utils.debugPrintLow("AlarmTableRequestHandler : processGetNextRequest ");

        AlarmEntry entry = null;
        int [] oid = (int[]) varb.getObjectID().toValue();

        ChangeEvent ce = createChangeEvent(SnmpAPI.GETNEXT_REQ_MSG, node.getSubId(), varb, oid);
        fireChangeEvent(ce);

        utils.debugPrintLow("AlarmTableRequestHandler : processGetNextRequest : oid = " + utils.intArrayToString(oid));

        int [] inst;
        Object toReturn = null;
        inst = null;

        // With no instance in the OID the walk starts at the first row in model order.
        if(oid.length < alarmTableOidRep.length + 2) {
            entry = (AlarmEntry) tModelComplete.getFirstEntry();
        }
        else {
            inst = AgentUtil.getInstance(oid, alarmTableOidRep.length + 1);
            entry = (AlarmEntry) tModelComplete.getNext(inst);
        }
        // Tries rows in order until one yields a value; for rows 1, 2 and 3 where row 2 lacks the
        // column, a request after row 1 returns row 3.
        while(entry != null) {
            utils.debugPrintLow("AlarmTableRequestHandler : processGetNextRequest : entry is not null");
            try {
                processGetRequest(varb, node.getSubId(), pe, entry);
                return;
            } catch(AgentSnmpException ae) {
                entry = (AlarmEntry) tModelComplete.getNextEntry(entry);
            }
        }
        // Reached only when every remaining row failed or none existed.
        if (entry == null) {
            utils.debugPrintLow("AlarmTableRequestHandler : processGetNextRequest : Throwing NoNextObject -> Entry is null");
            AgentUtil.throwNoNextObject();
        }
    }

    private void remove(AlarmEntry entry) throws AgentSnmpException{

        tModelComplete.deleteRow(entry);
    }

    /**
     * Linear scan for the first row whose stored notification OID string equals the given OID's
     * string form; rows that throw during the comparison are skipped, and null means no match.
     */
    protected AlarmEntry findAlarmEntry(SnmpOID oid) {

        for(int i=0; i<tModelComplete.size(); i++) {
            try {
                if(((AlarmEntry)(tModelComplete.getEntryAt(i))).getAlarmNotificationOId().equals(oid.toString())) {
                    return (AlarmEntry)(tModelComplete.getEntryAt(i));
                }
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * Persists the table by delegating to the inherited file write.
     */
    public void writeUpdate() {

        writeIntoFile();
    }

    /**
     * Codes for the writable treatment column, 1 to 4.
     */
    protected interface AlarmTreatment {

        final int NONE = 1;
        final int LOG = 2;
        final int NOTIFY = 3;
        final int LOG_AND_NOTIFY = 4;
    }

    /**
     * Severity codes 0 to 6; sets reject CLEARED and INFORMATION.
     */
    protected interface AlarmSeverity {

        final int INDETERMINATE = 0;
        final int CRITICAL = 1;
        final int MAJOR = 2;
        final int MINOR = 3;
        final int WARNING = 4;
        final int CLEARED = 5;
        final int INFORMATION = 6;
    }
}
