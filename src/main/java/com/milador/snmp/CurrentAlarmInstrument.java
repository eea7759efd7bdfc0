/*
 * Serves two alarm-table scalars, the alarm count and the time of the last table change, by
 * reading and writing files in the master agent's directory on every access. Each getter first
 * creates its file when it is absent, seeding the count with 0 and the change time with the moment
 * of that first read. The change time is kept on disk as a date string, formatted from bytes by
 * the setter and parsed back into bytes by the getter.
 */
package com.milador.snmp;

import java.io.File;

/**
 * These scalars live in text files under MiladorMasterAgent.dirName rather than in the fields, so
 * their values outlast the object.
 */
public class CurrentAlarmInstrument {

    protected Long numberOfCurrentAlarms = null;
    protected byte[] currentAlarmLastTimeChanged = null;

    /** Returns the number of alarms contained in currentAlarmTable.
     */
    public java.lang.Long getNumberOfCurrentAlarms() throws com.adventnet.common.agent.AgentException {
        File file =new File (com.milador.snmp.MiladorMasterAgent.dirName,MiladorMasterAgent.NUMBER_OF_CURRENT_ALARMS_FILENAME);
        if(!file.exists()){
            com.adventnet.common.agent.CommonUtils.writeIntoFile(com.milador.snmp.MiladorMasterAgent.dirName+java.io.File.separator, MiladorMasterAgent.NUMBER_OF_CURRENT_ALARMS_FILENAME, new Long(0));
        }
        return new Long(com.adventnet.common.agent.CommonUtils.readFromFile(com.milador.snmp.MiladorMasterAgent.dirName+java.io.File.separator, MiladorMasterAgent.NUMBER_OF_CURRENT_ALARMS_FILENAME));
    }

    public void setNumberOfCurrentAlarms(java.lang.Long value) {
        com.adventnet.common.agent.CommonUtils.writeIntoFile(com.milador.snmp.MiladorMasterAgent.dirName+java.io.File.separator, MiladorMasterAgent.NUMBER_OF_CURRENT_ALARMS_FILENAME, value);
    }

    /** Returns the time when an alarm was last either added to or removed from currentAlarmTable.
     */
    public byte[] getCurrentAlarmLastTimeChanged() throws com.adventnet.common.agent.AgentException {
               File file =new File (com.milador.snmp.MiladorMasterAgent.dirName,MiladorMasterAgent.CURRENT_ALARM_LAST_TIME_CHANGED_FILENAME);
               if(!file.exists()){
               //if the file doesn't exist, store the current date in it
               DateAndTime time = new DateAndTime();
               setCurrentAlarmLastTimeChanged(time.getBytes());

               }
               try {
                   // The stored text is trimmed before conversion; any failure while reading or
                   // converting is printed and reaches the caller as null rather than an
                   // exception.
                   return com.adventnet.common.agent.CommonUtils.dateStringToByteArray(
                       com.adventnet.common.agent.CommonUtils.readFromFile(com.milador.snmp.MiladorMasterAgent.dirName+java.io.File.separator, MiladorMasterAgent.CURRENT_ALARM_LAST_TIME_CHANGED_FILENAME).trim());
              }catch(Exception exp){
                exp.printStackTrace();
                return null;
              }
    }

    public void setCurrentAlarmLastTimeChanged(byte[] value) {
        try {
            // The input is copied before it is formatted. A null array fails here with a
            // NullPointerException that the catch below prints, and nothing is written to the
            // file.
            byte temp[] = new byte[value.length];
            System.arraycopy(value,0,temp,0,value.length);
            String dateString = com.adventnet.common.agent.CommonUtils.dateString(temp);
            com.adventnet.common.agent.CommonUtils.writeIntoFile(com.milador.snmp.MiladorMasterAgent.dirName+java.io.File.separator, MiladorMasterAgent.CURRENT_ALARM_LAST_TIME_CHANGED_FILENAME, dateString);
        }catch(Exception exp){
            exp.printStackTrace();
        }
    }

  }
