/*
 * Holds the alarm time as raw bytes; setting null throws AgentException with error byte 10.
 */
package com.milador.snmp;

import com.adventnet.common.agent.AgentException;

public class AlarmInstrument {

    protected byte[] alarmTime = null;

    public byte[] getAlarmTime() throws AgentException {
      return alarmTime;
    }

    public  void setAlarmTime(byte[] value) throws AgentException{
      if (value == null) throw new AgentException("", (byte) 10);
      alarmTime = value;
    }
}
