/*
 * Serves SNMP get, getnext and set requests for a table of currently raised alarms kept in an
 * AgentTableModel. At construction the table is loaded from a pipe-separated file by a
 * CurrentAlarmTableFileToVector, which is then registered as an update listener and linked back to
 * this handler. Gets split the request OID into column and row instance, find the row and encode
 * the column value by type. Getnext walks rows from the first row or from the row after the given
 * instance, reusing the per-column get. Sets accept only the severity column, and a cleared
 * severity deletes the row; addCurrentAlarmEntry adds rows keyed by a fresh fault id.
 */
package com.milador.snmp;

import com.adventnet.common.agent.AgentException;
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
import com.milador.util.Log;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Handles the SNMP get, getnext and set requests for the currentAlarmTable.
 *
 */
public class CurrentAlarmTableRequestHandler extends BaseTableRequestHandler {
    
    /**
     * Column sub-identifiers. A request OID is the entry OID below, then one of these, then the
     * row instance, so the column is read from index currentAlarmTableOidRep.length.
     */
    static final int CURRENTALARMFAULTID = 1;

    static final int CURRENTALARMOID     = 2;

    static final int CURRENTALARMINDEX   = 3;

    static final int CURRENTALARMSEVERITY = 4;

    static final int CURRENTALARMTIME     = 5;

    static final int CURRENTALARMINFORMATION = 6;
    
    /**
     * Entry OID of the table, 12 sub-ids long; every columnar OID built here starts with it.
     */
    private static final int[] currentAlarmTableOidRep = {1,3,6,1,4,1,8644,1,1,4,3,1};

    /**
     * Written into the varbind when a get finds no row; on a set it marks the rollback request
     * that deletes a row created earlier in the same set.
     */
    private static final int REMOVE_ENTRY = -1;

    public static int [] getCurrentAlarmTableOidRep() {
        return currentAlarmTableOidRep;
    }
    @Override
	public int [] getOidRep() {
        return currentAlarmTableOidRep;
    }
   
    @Override
	protected int [] getSubidList() {
        int[] subidList = {CURRENTALARMFAULTID, CURRENTALARMOID, CURRENTALARMINDEX, CURRENTALARMSEVERITY, CURRENTALARMTIME, CURRENTALARMINFORMATION};
        return subidList;
    }
    /**
     * holds set requests 
     * till entire set request is complete
     */
    Hashtable atomicTable = null;
    /**
     * Last fault id handed out; static, so the counter is shared by every handler instance in the
     * JVM.
     */
    private static int currentAlarmFaultId = 0;
    
    /**
     * Loads rows from the given directory and file; read failures are ignored, so the table keeps
     * whatever rows were read, possibly none.
     */
    public CurrentAlarmTableRequestHandler(MiladorMasterAgent agentRef, String dirStr, String fileName) {
        this.tModelComplete = new AgentTableModel();
        this.agentRef = agentRef;
        CurrentAlarmTableFileToVector fileToVector = new CurrentAlarmTableFileToVector(dirStr, fileName, this.agentRef);
        fileToVector.setFieldSeparator("|");
        try{
            fileToVector.readFromFile();
        }catch(Exception ex){}
        this.addUpdateListener(fileToVector);
        fileToVector.setTableRequestHandler(this);
        super.setWriteEachTime(false); /* can be made true also to write immediately as value is fetched */
    }
    
    
    /**
     * Same as the other constructor, but reads CurrentAlarmTable.txt from the fileToVector
     * directory under the agent directory.
     */
    public CurrentAlarmTableRequestHandler(MiladorMasterAgent agentRef) {
        this.tModelComplete = new AgentTableModel();
        this.agentRef = agentRef;
        CurrentAlarmTableFileToVector fileToVector = new CurrentAlarmTableFileToVector(
        		MiladorMasterAgent.agentDir + File.separator + "fileToVector",
        		"CurrentAlarmTable.txt",
        		this.agentRef);
        fileToVector.setFieldSeparator("|");
        try{
            fileToVector.readFromFile();
        }catch(Exception ex){}
        this.addUpdateListener(fileToVector);
        fileToVector.setTableRequestHandler(this);
        super.setWriteEachTime(false); /* can be made true also to write immediately as value is fetched */
    }
    
    @Override
	protected void processGetRequest(SnmpVarBind varb, AgentNode node,
	            VarBindRequestEvent pe)
	            throws AgentSnmpException
	    {
	       
	        CurrentAlarmEntry entry =  null;   

	        int[] oid = (int[])varb.getObjectID().toValue();

	        utils.debugPrintLow("CurrentAlarmTableRequestHandler : processGetRequest ");

	        // Listeners are notified before the OID is checked, so they see requests that are
	        // later rejected too.
	        ChangeEvent ce = createChangeEvent(SnmpAPI.GET_REQ_MSG,node.getSubId(),
	                                           varb,oid);
	        fireChangeEvent(ce);

	        utils.debugPrintLow("CurrentAlarmTableRequestHandler : processGetRequest : oid = " + utils.intArrayToString(oid));
	       
	        // At least a column and one instance sub-id are needed. For example a 14-long OID
	        // ending in 4.7 gives column 4 (severity) and instance {7}.
	        if(oid.length < currentAlarmTableOidRep.length + 2)
	            AgentUtil.throwNoSuchInstance(pe.getVersion());

	        int[] inst = AgentUtil.getInstance(oid, currentAlarmTableOidRep.length+1);
	        
	        entry = (CurrentAlarmEntry)tModelComplete.get(inst);
	         
	        int req = oid[currentAlarmTableOidRep.length];
	        
	        // The -1 value set here is not returned, because the call below always throws
	        // noSuchInstance.
	        if (entry == null)
	        {
				varb.setVariable(new SnmpInt(REMOVE_ENTRY));
				utils.debugPrintLow("CurrentAlarmTableRequestHandler : processGetRequest : Throwing NoSuchInstance -> entry is null");
				AgentUtil.throwNoSuchInstance(pe.getVersion());
	        }

	        // The column value is filled in by the overload below, then the response OID is
	        // rebuilt from the table OID, column and requested instance.
	        processGetRequest(varb, req, pe, entry);
	        SnmpOID oid1 = AgentUtil.getColumnarOid(currentAlarmTableOidRep,req,inst);
	        varb.setObjectID(oid1);
	    }
	        
	    /**
	     * Processes get requests after getting the post system calls.
	     */
	    protected void processGetRequest(SnmpVarBind varb, int req,
	            VarBindRequestEvent pe, CurrentAlarmEntry entry)
	            throws AgentSnmpException
	    {
	        // Encodes the column by type: fault id, index and severity as SnmpInt, the OID column
	        // from its dotted string, time from raw bytes and information from a String as octet
	        // strings. A null value, or an unknown column, yields noSuchInstance.
	        try{
	       
	            Object toReturn = null;

	            utils.debugPrintLow("CurrentAlarmTableRequestHandler : processGetRequest : req = " + req);
	        
	            switch(req)
	            {
	            case CURRENTALARMFAULTID :  
	                toReturn = entry.getCurrentAlarmFaultId();
	                if( toReturn == null ){
	                    AgentUtil.throwNoSuchInstance(pe.getVersion());
	                }
	                SnmpInt faultIdVar = new SnmpInt( (Integer)toReturn );
	                varb.setVariable( faultIdVar );
	                break;
		        
	            case CURRENTALARMOID : 
	                toReturn = entry.getCurrentAlarmOId();
	                if(toReturn == null){
	                    AgentUtil.throwNoSuchInstance(pe.getVersion());
	                }
	                SnmpOID oidVar = new SnmpOID( (String)toReturn );
	                varb.setVariable( oidVar );
	                break;
	                
	            case CURRENTALARMINDEX :    
	                toReturn = entry.getCurrentAlarmIndex();
	                if(toReturn == null){
	                    AgentUtil.throwNoSuchInstance(pe.getVersion());
	                }
	                SnmpInt indexVar = new SnmpInt( (Integer)toReturn );
	                varb.setVariable( indexVar );
	                break;
	                
	            case CURRENTALARMSEVERITY : 
	                toReturn = entry.getCurrentAlarmSeverity();
	                if(toReturn == null){
	                    AgentUtil.throwNoSuchInstance(pe.getVersion());
	                }
	                SnmpInt severityVar = new SnmpInt( (Integer)toReturn );
	                varb.setVariable( severityVar );
	                break;
	                
	            case CURRENTALARMTIME : 
	                toReturn = entry.getCurrentAlarmTime();
	                if(toReturn == null){
	                    AgentUtil.throwNoSuchInstance(pe.getVersion());
	                }
	                SnmpString timeVar = new SnmpString( (byte[])toReturn );
	                varb.setVariable( timeVar );
	                break;
	                
	            case CURRENTALARMINFORMATION : 
	                toReturn = entry.getCurrentAlarmInformation();
	                if(toReturn == null){
	                    AgentUtil.throwNoSuchInstance(pe.getVersion());
	                }
	                SnmpString informationVar = new SnmpString( (String)toReturn );
	                varb.setVariable( informationVar );
	                break;
	                
	                
	            default :
	                utils.debugPrintLow("CurrentAlarmTableRequestHandler : processGetRequest : Throwing NoSuchInstance -> default ");
	                AgentUtil.throwNoSuchInstance(pe.getVersion());
	                break;
	            }
	          
	        }
	        catch(Exception exp)
	        {
	            // AgentException is converted to the SNMP form and rethrown; AgentSnmpException is
	            // rethrown as is; anything else, such as a ClassCastException from a stored value
	            // of another type, becomes noSuchInstance.
	            if(exp instanceof AgentException){
	                AgentException ae = (AgentException)exp;
	                AgentSnmpException ase = AgentUtil.convertToAgentSnmpException(pe.getVersion(),ae);
	                utils.handleError(ase);
	                throw ase;
	            }
	            else if(exp instanceof AgentSnmpException){
	                utils.handleError((AgentSnmpException)exp);
	                throw (AgentSnmpException)exp;
	            }
	            else{ 
	                utils.handleError(exp);
	                AgentUtil.throwNoSuchInstance(pe.getVersion());
	            }
	        }
	       
	        // Built from the row's own instance OID, so a getnext reply carries the OID of the row
	        // actually found rather than the OID requested.
	        SnmpOID oid1 = AgentUtil.getColumnarOid(currentAlarmTableOidRep, req, entry.getInstanceOID());
	        varb.setObjectID(oid1);
	    }
	    
	    /**
	     * Processes set requests after getting the post system calls.
	     * @param varb SnmpVarBind, has the value of the variable to be set
	     * @param node SNMP Agent node
	     * @param pe Varbind request event carrying details to process the reaquest
	     * @throws AgentSnmpException
	     */
	    @Override
		protected void processSetRequest(SnmpVarBind varb, AgentNode node,
	            VarBindRequestEvent pe)
	            throws AgentSnmpException
	    {
	      
	        CurrentAlarmEntry entry =  null;   

	        int[] oid = (int[])varb.getObjectID().toValue();
	        Vector vec = new Vector();
	        utils.debugPrintLow("CurrentAlarmTableRequestHandler : processSetRequest ");

	        ChangeEvent ce = createChangeEvent(SnmpAPI.SET_REQ_MSG,node.getSubId(),
	                                           varb,oid);
	        fireChangeEvent(ce);

	        utils.debugPrintLow("CurrentAlarmTableRequestHandler : processSetRequest : oid = " + utils.intArrayToString(oid));
	       
	        // Same length rule as for get: column plus at least one instance sub-id.
	        if(oid.length < currentAlarmTableOidRep.length + 2)
	            AgentUtil.throwNoSuchInstance(pe.getVersion());

	        int[] inst = AgentUtil.getInstance(oid, currentAlarmTableOidRep.length+1);
	        
	        // May be null; a missing row is created further down before the column is checked.
	        entry = (CurrentAlarmEntry)tModelComplete.get(inst);
	     
	        boolean newEntry = false;
	        
	        try{

	        
	            // A set of -1 deletes the row only when it is a rollback, a remove-entry request,
	            // and the row was recorded in atomicTable by the set that created it.
	            SnmpVar variable = varb.getVariable();
	            // Handle rollback set request
	            if(variable instanceof SnmpInt)
	            {
	                Integer val = (Integer) variable.getVarObject();

	                if(val.intValue() == REMOVE_ENTRY)
	                {

	                    if ((entry != null) && pe.isRollback() &&
	                        (atomicTable.get(entry)) != null &&
	                        pe.isRemoveEntry())
	                    {
	                          remove(entry);
	                          atomicTable.remove(entry);
	                          return;
	                    }
	                }
	            }
	            
	            SnmpVar[] indexVar = new SnmpVar[1];

	            byte[] type = new byte[1];

	            type[0] = SnmpAPI.INTEGER;
	            // The instance must resolve as exactly one INTEGER index; otherwise wrongValue is
	            // thrown.
	            indexVar = AgentUtil.resolveIndex(inst, type);
	            
	            if(indexVar == null){
	                utils.debugPrintLow("CurrentAlarmTableRequestHandler : processSetRequest : Throwing WrongValue -> indexVar is null");
	                AgentUtil.throwWrongValue(pe.getVersion());
	            }

	            // The new row is added to the model at once; newEntry lets the catch block below
	            // delete it again if the column turns out not to be writable.
	            if(entry == null){

	                entry = agentRef.getCurrentAlarmEntryInstance();
	                entry.setAgentRef(agentRef);
	                entry.setInstanceOID(inst);
	                tModelComplete.addRow(entry);
	                // Only a non-rollback set records the new row, replacing any earlier
	                // atomicTable, so a later rollback can recognise and delete it.
	                if (!pe.isRollback())
	                {
	                    atomicTable = new Hashtable();
	                    atomicTable.put(entry, new Object());
	                }
	                newEntry = true;
	            }

	            // Unlike get, the column comes from the node's sub-id rather than from the OID.
	            int req = node.getSubId();
	            utils.debugPrintLow("CurrentAlarmTableRequestHandler : processSetRequest : req = " + req);
	         
	            switch(req)
	            {
	            // Fault id, OID, index, time and information columns are read-only; a set to them
	            // fails, and a row created for this request is removed again.
	            case CURRENTALARMFAULTID : 
	                utils.debugPrintLow("CurrentAlarmTableRequestHandler : processSetRequest : Throwing NoAccess -> No Access for variable");
	                AgentUtil.throwReadOnly(pe.getVersion());
	                break;

	            case CURRENTALARMOID : 
	                utils.debugPrintLow("CurrentAlarmTableRequestHandler : processSetRequest : Throwing NoAccess -> No Access for variable");
	                AgentUtil.throwReadOnly(pe.getVersion());
	                break;  
	      
	            case CURRENTALARMINDEX :    
	                utils.debugPrintLow("CurrentAlarmTableRequestHandler : processSetRequest : Throwing NoAccess -> No Access for variable");
	                AgentUtil.throwReadOnly(pe.getVersion());
	                break;  

	                case CURRENTALARMSEVERITY : 
	                	// The fault id column is filled from the resolved integer index, before
	                	// the value's type is checked.
	                	entry.setCurrentAlarmFaultId((Integer) indexVar[0].getVarObject());
	                	if (!(variable instanceof SnmpInt)) {
                            AgentUtil.throwWrongType(pe.getVersion());
                        }
	                    Integer currentAlarmSeverity =
	                    	(Integer) variable.getVarObject();
	                    // When the new severity is the cleared value the row leaves the table and
	                    // the agent is told, passing the removed entry.
	                    entry.setCurrentAlarmSeverity(currentAlarmSeverity);
	                    // severity 5 clears the alarm
	                    if (currentAlarmSeverity.intValue() == AlarmTableRequestHandler.AlarmSeverity.CLEARED) {
	                        remove(entry);
	                        agentRef.sendAlarmCleared(entry);
	                    }
	                    break;

	            case CURRENTALARMTIME : 
	                utils.debugPrintLow("CurrentAlarmTableRequestHandler : processSetRequest : Throwing NoAccess -> No Access for variable");
	                AgentUtil.throwReadOnly(pe.getVersion());
	                break;  

	            case CURRENTALARMINFORMATION : 
	                utils.debugPrintLow("CurrentAlarmTableRequestHandler : processSetRequest : Throwing NoAccess -> No Access for variable");
	                AgentUtil.throwReadOnly(pe.getVersion());
	                break;     

	                  

	            default : 
	                utils.debugPrintLow("CurrentAlarmTableRequestHandler : processSetRequest : Throwing NoSuchInstance -> default");
	                AgentUtil.throwNoSuchInstance(pe.getVersion());
	                break;
	            }
	           
	        }
	        catch(Exception exp ){
	            // Removes the row only if this request created it; an existing row is left as it
	            // was.
	            if (newEntry) {
	                remove(entry);
	            }
	            if(exp instanceof AgentException){
	                AgentException ae = (AgentException)exp;
	                AgentSnmpException ase = AgentUtil.convertToAgentSnmpException(pe.getVersion(),ae);
	                utils.handleError(ase);
	                throw ase;
	            }
	            else if(exp instanceof AgentSnmpException){
	                utils.handleError((AgentSnmpException)exp);
	                throw (AgentSnmpException)exp;
	            }
	            else{ 
	                // Exceptions that are not agent exceptions are reported as genErr.
	                utils.handleError(exp);
	                AgentUtil.throwGenErr();
	            }
	        }
	    }

	  /**
	     * getnext request for currentAlarmTable
	     * @param varb SnmpVarBind, receives the next variable found
	     * @param node SNMP Agent node
	     * @param pe Varbind request event carrying details to process the reaquest
	     * @throws AgentSnmpException
	     */
	    @Override
		protected void processGetNextRequest(SnmpVarBind varb, AgentNode node,
	            VarBindRequestEvent pe) 
	            throws AgentSnmpException
	    {
	        utils.debugPrintLow("CurrentAlarmTableRequestHandler : processGetNextRequest ");
	 
	        CurrentAlarmEntry entry = null;
	        int[] oid = (int[])varb.getObjectID().toValue();
	        
	    
	        ChangeEvent ce = createChangeEvent(SnmpAPI.GETNEXT_REQ_MSG,node.getSubId(),
	                                           varb,oid);
	        fireChangeEvent(ce);

	        utils.debugPrintLow("CurrentAlarmTableRequestHandler : processGetNextRequest : oid = " + utils.intArrayToString(oid));

	        Object toReturn = null;
	        
	        int[]  inst = null;
	        
	        // An OID without an instance starts at the first row; otherwise the search starts at
	        // the row after the given instance.
	        if( oid.length < currentAlarmTableOidRep.length + 2)
	            entry = (CurrentAlarmEntry)tModelComplete.getFirstEntry();
	        else{
	            inst = AgentUtil.getInstance(oid,currentAlarmTableOidRep.length+1);
	            entry = (CurrentAlarmEntry)tModelComplete.getNext(inst);
	        }
	        
	        // Tries the same column on each row in turn; a row whose get throws, such as one
	        // holding a null value, is skipped. The first success returns, and running out of rows
	        // ends in noNextObject.
	        while( entry != null ){
	            utils.debugPrintLow("CurrentAlarmTableRequestHandler : processGetNextRequest : entry is not null");
	        
	            try{
	                this.processGetRequest(varb,node.getSubId(),pe,entry);
	                return;
	            }
	            catch(AgentSnmpException ae){
	                entry = (CurrentAlarmEntry)tModelComplete.getNextEntry(entry);
	                }
	        }
	        if(entry == null){
	            utils.debugPrintLow("CurrentAlarmTableRequestHandler : processGetNextRequest : Throwing NoNextObject -> Entry is null");
	            AgentUtil.throwNoNextObject();
	        }
	    }
	    
	    /**
	     * Remove an entry from the table model.
	     * @param entry current alarm entry to remove from the table model.
	     * @throws AgentSnmpException
	     */
	    private void remove(CurrentAlarmEntry entry) throws AgentSnmpException{
	        tModelComplete.deleteRow(entry);
	    }

	    /**
	     * Advances the shared counter modulo Integer.MAX_VALUE, skipping 0, until no row holds
	     * that fault id. The inner loop breaks on a match, so i equals the row count only when
	     * none matched. For example, with the counter at 3 and rows holding 4 and 5, it tries 4
	     * and 5, then returns 6. Rows that fail to load are logged and count as no match.
	     */
	    private int getNextCurrentAlarmFaultId() {
	    	boolean unique = false;
	    	int i;
	    	while (!unique) {
	    		currentAlarmFaultId = (currentAlarmFaultId + 1) % Integer.MAX_VALUE;
	    		if (currentAlarmFaultId == 0) {
	    			currentAlarmFaultId = 1;
	    		}
	    		for (i = 0; i < tModelComplete.size(); i++) {
	    			try {
	    				CurrentAlarmEntry entry = (CurrentAlarmEntry)tModelComplete.getEntryAt(i);
	    				if (entry.getCurrentAlarmFaultId().intValue() == currentAlarmFaultId) {
							break;
	    				}
					} catch (AgentException e) {
						Log.logError("Could not fetch current alarm fault id", e);
					}
	    		}
	    		if (i == tModelComplete.size()) {
	    			unique = true;
	    		}
	    	}
	    	return currentAlarmFaultId;
	    }
	    
	    /**
	     * Builds the instance by appending the new fault id to the fresh entry's instance OID. It
	     * adds the row, copies OID, severity and index from the alarm entry, and persists the
	     * table with writeIntoFile. Failures are logged and not rethrown.
	     */
	    protected void addCurrentAlarmEntry(AlarmEntry alarmEntry, SnmpString currentAlarmInformation,  byte[] time) {
	    	
	        int[] ins                      = null;
	        
	        CurrentAlarmEntry newEntry = agentRef.getCurrentAlarmEntryInstance();
	      
	        ins = new int[1];
	        ins[0] = getNextCurrentAlarmFaultId();
	        
	        ins = utils.addIntArrays(newEntry.getInstanceOID(), ins);
	        newEntry.setInstanceOID(ins);
	        newEntry.setAgentRef(agentRef);
	        
	        try{	            
	            tModelComplete.addRow(newEntry);
	            newEntry.setCurrentAlarmOId(alarmEntry.getAlarmNotificationOId());
	            newEntry.setCurrentAlarmSeverity(alarmEntry.getAlarmSeverity());
	            // The static counter still holds the id just used in the instance, so column and
	            // instance agree.
	            newEntry.setCurrentAlarmFaultId(new Integer(currentAlarmFaultId));
	            newEntry.setCurrentAlarmIndex(alarmEntry.getAlarmIndex());
	            newEntry.setCurrentAlarmInformation(currentAlarmInformation.toString());
	            newEntry.setCurrentAlarmTime(time);
	            
	            writeIntoFile();
	        }
	        catch(Exception e) {
	        	Log.logError("Adding current alarm table failure", e);
	        }
	    }
	    /**
	     * Traverses the currentAlarmTable to find an alarm entry with the given OID.
	     * @return true if an entry with the OID exists
	     */
	    protected boolean findAlarmEntry(String oid) {

		// Linear scan comparing each row's stored OID string with equals; rows that throw,
		// including those with a null OID, are skipped, and the first match returns true.
		for(int i = 0; i < tModelComplete.size(); i++) {
	    	try {
	    		CurrentAlarmEntry tempEntry = (CurrentAlarmEntry)tModelComplete.getEntryAt(i);
	    		if(tempEntry.getCurrentAlarmOId().equals(oid))
	    			return true;
	    		
	    		
	    	} catch (Exception exp) {
	    		//just ignore and continue
	    	}
	    	
	    }
		return false;
	    
	    	
	}
}
