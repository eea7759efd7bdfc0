package com.milador.snmp;

import com.adventnet.utils.agent.TableEntry;

/**
 * Base of the rows of the master agent's tables: the instance part of the OIDs of the row's
 * cells, and the agent the row belongs to.
 */
public class BaseTableEntry implements TableEntry {

    /**
     * Starts empty; the table index is appended to it.
     */
    private int[] instanceOID = new int[0];

    protected MiladorMasterAgent agentRef = null;

    public int[] getInstanceOID() {
        return instanceOID;
    }

    public void setInstanceOID(int[] instanceOID) {
        this.instanceOID = instanceOID;
    }

    public void setAgentRef(MiladorMasterAgent agentRef) {
        this.agentRef = agentRef;
    }
}
