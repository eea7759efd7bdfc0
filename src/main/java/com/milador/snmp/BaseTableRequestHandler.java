package com.milador.snmp;

import com.adventnet.common.agent.UpdateListener;
import com.adventnet.snmp.snmp2.SnmpVarBind;
import com.adventnet.snmp.snmp2.agent.AgentNode;
import com.adventnet.snmp.snmp2.agent.AgentSnmpException;
import com.adventnet.snmp.snmp2.agent.ChangeEvent;
import com.adventnet.snmp.snmp2.agent.SimpleRequestHandler;
import com.adventnet.snmp.snmp2.agent.VarBindRequestEvent;
import com.adventnet.utils.agent.AgentTableModel;

import java.util.Vector;

/**
 * Base of the master agent's table handlers. The rows live in tModelComplete, and the update
 * listeners keep them in files: after every successful SET, and also at every request once
 * write-each-time is on.
 */
public abstract class BaseTableRequestHandler extends SimpleRequestHandler {

    /**
     * All rows of the table.
     */
    protected AgentTableModel tModelComplete = null;

    protected MiladorMasterAgent agentRef = null;

    private final Vector updateListeners = new Vector();

    private boolean writeEachTime = false;

    public void addUpdateListener(UpdateListener listener) {
        updateListeners.add(listener);
    }

    public void setWriteEachTime(boolean writeEachTime) {
        this.writeEachTime = writeEachTime;
    }

    /**
     * The rows, in instance order. The table model works on this vector itself.
     */
    public Vector getTableVector() {
        return tModelComplete.getTableVector();
    }

    public void setTableVector(Vector rows) {
        tModelComplete.setTableVector(rows);
    }

    /**
     * @param requestType the PDU type of the request
     * @param column the column the request acts on
     */
    protected ChangeEvent createChangeEvent(byte requestType, int column, SnmpVarBind varb, int[] oid) {
        return new ChangeEvent();
    }

    /**
     * Called as a request acts on the table; writes the table when write-each-time is on.
     */
    protected void fireChangeEvent(ChangeEvent event) {
        if (writeEachTime) {
            writeIntoFile();
        }
    }

    public void writeIntoFile() {
        for (int i = 0; i < updateListeners.size(); i++) {
            ((UpdateListener) updateListeners.elementAt(i)).writeIntoFile();
        }
    }

    protected void processSet(SnmpVarBind varb, AgentNode node, VarBindRequestEvent event) throws AgentSnmpException {
        super.processSet(varb, node, event);
        writeIntoFile();
    }
}
