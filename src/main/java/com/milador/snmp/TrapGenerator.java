/*
 * Command-line tool that builds one SNMP trap from its arguments, sends it through the inherited
 * notifyAlarm and exits. main reads flags in order, filling the destination port, host, read
 * community, trap OID, a details string and an optional list of typed variable bindings; -f
 * instead creates an SnmpTrapService that uses a forwarding table from the configured table
 * directory. After parsing, a plain SnmpTrapService is created if -f was absent, and the trap
 * carries the bindings when any were given, otherwise the details string. An invalid argument ends
 * the process through usage with exit status -1.
 */
package com.milador.snmp;

import com.adventnet.snmp.snmp2.SnmpAPI;
import com.adventnet.snmp.snmp2.SnmpException;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpVar;
import com.adventnet.snmp.snmp2.SnmpVarBind;
import com.adventnet.snmp.snmp2.agent.SnmpTrapService;
import com.milador.util.Log;
import com.milador.util.Settings;

import java.util.Vector;

/**
 * This class can be used to start a new trap session, optionally with a forwarding table,
 * and send traps on the console.
 */
public class TrapGenerator extends MiladorSnmpAgent
{
   /**
    * Trap service chosen in main, with or without forwarding table; it is set before any trap is
    * sent.
    */
   private SnmpTrapService trapListener = null;
   /**
    * Default forwarding-table directory, replaced by the snmp/TABLE_DIRECTORY setting when -f is
    * given and the setting can be read.
    */
   private static String dirName = "d:/test";

   public TrapGenerator()
   {
      super(false);
   }

   /**
    * Prints the specific problem, then the general usage, which exits, so this never returns.
    */
   private static void usage(String details)
   {
      System.err.println ("Error:" + details);
      usage();
   }

   private static void usage()
   {
      System.err.println ("Usage: TrapGenerator -h | -o <OidString>| -f | [-p <portNumber>] [-host <destinationHost>] [-rc <readCommunity>] [-d <detailString>]");
      System.err.println ("\t\t [-v <varbind Oid> <varbind type> <varbind data> \n \t\t where <varbind type> is one of:");
      System.err.println ("\t\t\t s | S - for string varbind");
      System.err.println ("\t\t\t a | A - for IP address");
      System.err.println ("\t\t\t c     - for counter");
      System.err.println ("\t\t\t C     - for counter64");
      System.err.println ("\t\t\t g | G - for Gauge");
      System.err.println ("\t\t\t i | I - for Integer");
      System.err.println ("\nNote that string data with spaces needs to be placed between quotes e.g. \"multiple strings\" ");
      System.err.println ("-f indicates that forwarding table is used when sending trap");
      System.err.println ("Default host: localhost");
      System.err.println ("Default port: Defined by SNMP_SETTING_MASTER_AGENT_PORT, usually 8500");
      System.err.println ("Default read community: Defined by SNMP_SETTING_READ_COMMUNITY, usually \"public\" ");
      // Ends the process, so every usage path stops argument parsing at once.
      System.exit(-1);
   }

   public static void main (String args[])
   {
      int i = 0;
      String alarmOId = null;
      String details = null;
      Vector varbindVector = null;
      TrapGenerator trapGen = new TrapGenerator();

      // Parsing stops at the first argument not starting with "-"; anything left after it leaves i
      // below args.length and is rejected by the check after the loop.
      while (i < args.length && args[i].startsWith("-"))
      {
         String arg = args[i++];

         // Each flag is tested with its own if and no else, so a flag that matches none of them is
         // skipped.
         if (arg.equals ("-f"))
         {
            try
            {
               // If the setting cannot be read, the default directory is kept and only a warning
               // is logged.
               dirName = Settings.getStringSetting("snmp/TABLE_DIRECTORY").get();
            }
            catch (Exception e)
            {
               Log.logWarning("Error fetching basic settings for Master SNMP Agent, using default values\n", e);
            }
            trapGen.trapListener = new SnmpTrapService(dirName, MiladorMasterAgent.FORWARDING_TABLE_FILENAME, true);
            trapGen.trapListener.setTrapSourceDefault(false);
            trapGen.setUseForwardingTable(true);
         }

         if (arg.equals ("-p"))
         {
            if (i < args.length)
            {
               try
               {
                  trapGen.snmpTrapDestinationPort = Integer.parseInt (args[i++]);
                  // Valid range is 0 to 65535; for example "70000" parses as an integer but still
                  // calls usage.
                  if ((trapGen.snmpTrapDestinationPort < 0) || (trapGen.snmpTrapDestinationPort > 65535))
                  {
                    usage(args[i - 1] + " is an illegal port number");
                  }
               }
               catch (java.lang.NumberFormatException e)
               {
                  usage("-p requires an integer argument");
               }
            }

            else
               usage("-p requires a destination port");
         }

         if (arg.equals ("-host"))
         {
            if (i < args.length)
               trapGen.snmpTrapDestinationHost = args[i++];

            else
               usage("-host requires a host addresss");
         }

         if (arg.equals ("-rc"))
         {
            if (i < args.length)
               trapGen.snmpMasterAgentReadCommunity = args[i++];

            else
               usage("-rc requires a read community string");
         }

         if (arg.equals ("-o"))
         {
            if (i < args.length)
               alarmOId = args[i++];
            else
               usage("-o requires an object identifier string");
         }

         if (arg.equals ("-d"))
         {
            if (i < args.length)
               details = args[i++];
            else
               usage("-details requires a details string");
         }

         if (arg.equals ("-v"))
         {
            // -v needs three values after it: with args -v 1.2.3 s hi, i is 1 and length 4, so 1 <
            // 2 ensures indices 1, 2 and 3 exist.
            if (i < args.length-2)
            {
               if (varbindVector == null)
                  varbindVector = new Vector();
               SnmpOID oid = new SnmpOID(args[i++]);
               SnmpVar snmpVar = null;
               SnmpVarBind varbind = null;

               byte varType = 0;
               // The type must be a single letter; case matters only for c and C, which select
               // Counter and Counter64.
               if(args[i].length() == 1)
               {
                  switch( args[i++].charAt(0) )
                  {
                     case 's':
                     case 'S':
                        varType = SnmpAPI.STRING;
                        break;
                     case 'a':
                     case 'A':
                        varType = SnmpAPI.IPADDRESS;
                        break;
                     case 'c':
                        varType = SnmpAPI.COUNTER;
                        break;
                     case 'C':
                        varType = SnmpAPI.COUNTER64;
                        break;
                     case 'g':
                     case 'G':
                        varType = SnmpAPI.GAUGE;
                        break;
                     case 'i':
                     case 'I':
                        varType = SnmpAPI.INTEGER;
                        break;
                     default:
                        usage("Not a valid variable binding type");
                        break;
                  }
               } else {
                  System.err.println("variable binding type should be one character");
                  System.exit(-1);
               }
               String value = "";
               try
               {
                  value = args[i++];
                  // Parses the text according to the chosen type; a parse failure is reported
                  // through usage with the OID and value.
                  snmpVar = SnmpVar.createVariable(value, varType );
                  varbind = new SnmpVarBind(oid, snmpVar);
                  varbindVector.addElement(varbind);
               }
               catch (SnmpException e)
               {
                  usage("Error in variable binding with oid " + oid + " and value " + value);
               }
            }

            else
               usage("-v OID type Data");
         }

         if (arg.equals ("-h"))
            usage();
      }

      // Without -f, a default trap service is used and the forwarding table is switched off.
      if(trapGen.trapListener == null)
      {
         trapGen.trapListener = new SnmpTrapService();
         trapGen.setUseForwardingTable(false);
      }

      // Sending requires every argument to be consumed and -o given; for example "-o 1.3.6 extra"
      // stops at "extra" with i 2 of 3, so usage is called.
      if ((i == args.length) && (alarmOId != null))
      {
         // When bindings were given, the details string is not sent; the bindings are printed
         // first.
         if (varbindVector != null)
         {
            System.out.println("Sending alarm with OID " + alarmOId + " and variable bindings:");
            for (int j = 0; j < varbindVector.size(); j++)
               System.out.println(((SnmpVarBind)(varbindVector.elementAt(j))).toString());
            trapGen.notifyAlarm(alarmOId, varbindVector);
         }
         else
         {
            trapGen.notifyAlarm(alarmOId, details);
         }
      }
      else
      {
         usage("Wrong number of arguments or lacking alarm OID");
         System.exit(-1);
      }

      // Exits with status 0 once the trap has been handed to notifyAlarm.
      System.exit(0);
   }

   /**
    * Returns the service set up in main; on an instance whose trapListener was never set it is
    * null.
    */
   public SnmpTrapService getTrapListener()
   {
      return trapListener;
   }
}
