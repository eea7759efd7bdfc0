/*
 * Captures the current local time once, at construction, as the 11-byte DateAndTime octet string
 * of RFC 2579, including the offset from UTC. It returns that value as bytes through an
 * SnmpString, or as a space-separated list of decimal byte values.
 */
package com.milador.snmp;

import com.adventnet.snmp.snmp2.SnmpString;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * It holds a format of date and time
 * in bytes form as describled in
 * RFC 2579
 */
public class DateAndTime
{
    /**
     * Eleven bytes: two for the year, then month, day, hour, minute, second, deci-seconds,
     * direction, and hours and minutes from UTC.
     */
    static final int SIZE = 11;
    static final int ASCII_PLUS = 43;
    static final int ASCII_MINUS = 45;
    byte[] dateAndTimeArray = new byte[SIZE];
    SnmpString dateAndTimeString;
    
    /**
     * Constructor DateAndTime
     * Get current date and time
     * and make it according to
     * the format specified in RFC 2579
     */
    public DateAndTime()
    {
        Calendar calendar = new GregorianCalendar();
        Date now = new Date();
        calendar.setTime(now);

        // The year is stored big-endian, high byte first.
        dateAndTimeArray[0]   = (byte)(calendar.get(Calendar.YEAR) >> 8);
        dateAndTimeArray[1]   = (byte)calendar.get(Calendar.YEAR);
        // Calendar months start at 0, so one is added to get 1 to 12.
        dateAndTimeArray[2]   = (byte)(calendar.get(Calendar.MONTH)+1);
        dateAndTimeArray[3]   = (byte)(calendar.get(Calendar.DATE));
        dateAndTimeArray[4]   = (byte)(calendar.get(Calendar.HOUR_OF_DAY));
        dateAndTimeArray[5]   = (byte)(calendar.get(Calendar.MINUTE));
        dateAndTimeArray[6]   = (byte)(calendar.get(Calendar.SECOND));
        // Milliseconds divided by 100 give deci-seconds from 0 to 9.
        dateAndTimeArray[7]   = (byte)(calendar.get(Calendar.MILLISECOND)/100);
        // Adding the daylight offset gives the actual current offset from UTC. For example,
        // 19800000 ms gives '+', 5 hours and 30 minutes.
        int offset =  calendar.get(Calendar.ZONE_OFFSET)+ calendar.get(Calendar.DST_OFFSET);
        if (offset >= 0)
        {
            dateAndTimeArray[8]   = (byte)ASCII_PLUS;
        }
        else
        {
            dateAndTimeArray[8]   = (byte)ASCII_MINUS;
        }
        offset = Math.abs(offset);
        dateAndTimeArray[9]   = (byte)(offset / (3600*1000));
        dateAndTimeArray[10]  = (byte)((offset % (3600*1000)) / (60*1000));

        dateAndTimeString     = new SnmpString(dateAndTimeArray);
    }

 
    public byte[] getBytes()
    {
        return dateAndTimeString.toBytes();
    }

  
    public static void main(String[] args) 
    {
        DateAndTime dt = new DateAndTime();
    }

    public String toByteString()
    {
        StringBuffer strBuf = new StringBuffer();

        for (int i = 0; i < dateAndTimeArray.length; i++)
        {
            // Java bytes are signed, so values above 127, such as some year low bytes, print as
            // negative numbers.
            strBuf.append(dateAndTimeArray[i]+" ");
        }
        return strBuf.toString();
    }

}
