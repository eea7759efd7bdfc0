/*
 * Holds one alarm table row as nullable fields, each with a getter and a setter. Only the
 * treatment and severity setters check their input. They reject null or an out-of-range code with
 * an AgentException carrying error byte 10. The other setters store any value, null included. A
 * rejected value leaves the previous field value in place.
 */
package com.milador.snmp;

import com.adventnet.common.agent.AgentException;

public class AlarmEntry extends BaseTableEntry{
    /**
     * Storing the index does not change the instance OID; the table file reader appends the index
     * to the OID itself.
     */
    protected Integer alarmIndex = null;
    protected String alarmNotificationOId = null;
    protected String alarmNotificationName = null;
    protected Integer alarmTreatment = null;
    protected Integer alarmClass = null;
    protected Integer alarmSeverity = null;
    /**
     * The count is stored without a range check. When the table file is written, an unset count is
     * written as null, and the reader skips that field.
     */
    protected Long alarmNumberOfTrapEvents = null;
    
    public  Integer getAlarmIndex() throws AgentException{
      return alarmIndex;
    }

    public  void setAlarmIndex(Integer value) throws AgentException{
      alarmIndex = value;
    }

    public  String getAlarmNotificationOId() throws AgentException{
      return alarmNotificationOId;
    }

    public  void setAlarmNotificationOId(String value){
      alarmNotificationOId = value;
    }

    public  String getAlarmNotificationName() throws AgentException{
      return alarmNotificationName;
    }

    public  void setAlarmNotificationName(String value){
      alarmNotificationName = value;
    }

    public  Integer getAlarmTreatment() throws AgentException{
      return alarmTreatment;
    }

    public  void setAlarmTreatment(Integer value) throws AgentException{
      // Null is rejected first because the range check below would otherwise fail on intValue().
      if (value == null)
       {
        throw new AgentException("",(byte) 10);
       }
      // Accepts only codes 1 to 4; for example, 0 or 5 throws.
      if ( (value.intValue() != 1) &&
        (value.intValue() != 2) &&
        (value.intValue() != 3) &&
        (value.intValue() != 4)  )
          throw new AgentException("",(byte) 10);

      alarmTreatment = value;
    }

    public  Integer getAlarmClass() throws AgentException{
      return alarmClass;
    }

    public  void setAlarmClass(Integer value){
      alarmClass = value;
    }

    public  Integer getAlarmSeverity() throws AgentException{
      return alarmSeverity;
    }

    public  void setAlarmSeverity(Integer value) throws AgentException{
      if (value == null)
       {
        throw new AgentException("",(byte) 10);
       }
       // Accepts only codes 0 to 6; for example, 7 or -1 throws.
       if ( value.intValue() != 0 &&
        value.intValue() != 1 &&
        value.intValue() != 2 &&
        value.intValue() != 3 &&
        value.intValue() != 4 &&
        value.intValue() != 5 &&
        value.intValue() != 6 )
            throw new AgentException("",(byte) 10);
     
       alarmSeverity = value;
    }

    public  Long getAlarmNumberOfTrapEvents() throws AgentException{
      return alarmNumberOfTrapEvents;
    }

    public  void setAlarmNumberOfTrapEvents(Long value){
      alarmNumberOfTrapEvents = value;
    }
}
