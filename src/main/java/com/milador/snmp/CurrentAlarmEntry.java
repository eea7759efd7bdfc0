/*
 * Holds one row of the current alarm table as nullable fields read and written through getter and
 * setter pairs. Only the severity setter checks its input; every other setter stores the value
 * exactly as given.
 */
package com.milador.snmp;

import com.adventnet.common.agent.AgentException;

public class CurrentAlarmEntry extends BaseTableEntry {
    protected Integer currentAlarmFaultId = null;
    protected String currentAlarmOId = null;
	protected Integer currentAlarmIndex = null;
    protected Integer currentAlarmSeverity = null;
    /**
     * The setter stores the caller's array itself and the getter hands that same array out, so
     * later changes made through either reference show up in this row.
     */
    protected byte[] currentAlarmTime = null;
    protected String currentAlarmInformation = null;

    public java.lang.Integer getCurrentAlarmFaultId() throws com.adventnet.common.agent.AgentException {
        return currentAlarmFaultId;
    }

    public void setCurrentAlarmFaultId(java.lang.Integer value) throws com.adventnet.common.agent.AgentException {
        currentAlarmFaultId = value;
    }

	public String getCurrentAlarmOId() throws AgentException {
		return currentAlarmOId;
	}

	public void setCurrentAlarmOId(String value) {
		currentAlarmOId = value;
	}

	public java.lang.Integer getCurrentAlarmIndex() throws AgentException {
		return currentAlarmIndex;
	}

	public void setCurrentAlarmIndex(java.lang.Integer value) {
		currentAlarmIndex = value;
	}

    public java.lang.Integer getCurrentAlarmSeverity() throws com.adventnet.common.agent.AgentException {
        return currentAlarmSeverity;
    }

    public void setCurrentAlarmSeverity(java.lang.Integer value) throws com.adventnet.common.agent.AgentException {
        // error code 10: bad value
        if( value == null) {
            throw new AgentException("",(byte)10);
        }
        // Only the integers 0 through 5 pass; a value such as 6 or -1 throws before the
        // assignment, so a rejected set leaves the previous severity in place.
        if(!( value.intValue() == 0 ||value.intValue() == 1 ||value.intValue() == 2 ||value.intValue() == 3 ||value.intValue() == 4 ||value.intValue() == 5)) {
            throw new AgentException("",(byte)10);
        }
        currentAlarmSeverity = value;
    }

    public byte[] getCurrentAlarmTime() throws com.adventnet.common.agent.AgentException {
        return currentAlarmTime;
    }

    public void setCurrentAlarmTime(byte[] value) {
        currentAlarmTime = value;
    }

    public String getCurrentAlarmInformation() throws com.adventnet.common.agent.AgentException {
        return currentAlarmInformation;
    }

    public void setCurrentAlarmInformation(String value) {
        currentAlarmInformation = value;
    }

}
