package com.milador.snmp;

import com.milador.util.CustomLogLevels;

import java.util.logging.Handler;
import java.util.logging.LogRecord;

/**
 * Log observer that turns alarms into SNMP traps: a record at the ALARM level, as
 * Log.issueAlarm makes it, goes to the agent's notifyAlarm with the alarm OID as message and the
 * details as parameter. Other records are ignored.
 */
public class LogAdapter extends Handler {

    private final MiladorSnmpAgent agent;

    public LogAdapter(MiladorSnmpAgent agent) {
        this.agent = agent;
        setLevel(CustomLogLevels.ALARM);
    }

    public void publish(LogRecord record) {
        if (!CustomLogLevels.isAlarmLevel(record.getLevel())) {
            return;
        }
        Object[] parameters = record.getParameters();
        agent.notifyAlarm(record.getMessage(), (parameters != null && parameters.length > 0) ? (String) parameters[0] : null);
    }

    public void flush() {
    }

    public void close() {
    }
}
