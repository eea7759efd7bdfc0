package com.milador.snmp;

import com.adventnet.common.agent.AgentException;
import com.adventnet.common.agent.CommonUtils;
import com.adventnet.snmp.snmp2.SnmpAPI;
import com.adventnet.snmp.snmp2.SnmpInt;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpSession;
import com.adventnet.snmp.snmp2.SnmpString;
import com.adventnet.snmp.snmp2.SnmpVar;
import com.adventnet.snmp.snmp2.SnmpVarBind;
import com.adventnet.snmp.snmp2.agent.AclTableRequestHandler;
import com.adventnet.snmp.snmp2.agent.AgentRuntimeException;
import com.adventnet.snmp.snmp2.agent.AgentSnmpException;
import com.adventnet.snmp.snmp2.agent.AgentSnmpGroup;
import com.adventnet.snmp.snmp2.agent.PduRequestHandler;
import com.adventnet.snmp.snmp2.agent.SnmpAgent;
import com.adventnet.snmp.snmp2.agent.SnmpSetRequestHandler;
import com.adventnet.snmp.snmp2.agent.SnmpTrapService;
import com.adventnet.snmp.snmp2.agent.SysOREntry;
import com.adventnet.snmp.snmp2.agent.SysORTableRequestHandler;
import com.adventnet.snmp.snmp2.agent.SystemGroupInstrument;
import com.adventnet.snmp.snmp2.agent.TrapRequestEvent;
import com.adventnet.utils.agent.AgentParamOptions;
import com.adventnet.utils.agent.DynamicRegistrationWithInstance;
import com.adventnet.utils.agent.utils;
import com.milador.snmp.AlarmTableRequestHandler.AlarmSeverity;
import com.milador.snmp.AlarmTableRequestHandler.AlarmTreatment;
import com.milador.util.Log;
import com.milador.util.Settings;
import com.milador.util.Setup;

import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.TooManyListenersException;
import java.util.Vector;

/**
 * This class implements the Master SNMP agent.
 */
public class MiladorMasterAgent extends com.adventnet.snmp.snmp2.agent.SnmpAgent implements Runnable {

    /**
     * Directory of the agent binaries
     */
    public static String agentDir = "D:/Program Files/AdventNet/JavaAgent/myAgentBinaries";

    /**
     * Name of the SNMP settings directory
     */
    public static final String SNMP_SETTINGS_DIR = "snmp";

    /**
     * Name of the forwarding table file
     */
    public static final String FORWARDING_TABLE_FILENAME = "ForwardingTable.txt";

    /**
     * This is used only as the exponent for sysServices (2^6 = 64).
     */
    private static final int ENTERPRISE_SPECIFIC = 6;

    /**
     * Indicates if the Agent shall send first alarm only or not
     */
    private static final String SNMP_SETTING_SEND_FIRST_ALARM_ONLY = "SNMP_SEND_FIRST_ALARM_ONLY";

    /**
     * Contact to send to MIB II
     */
    private static final String SNMP_SETTING_MIB2_CONTACT = "SNMP_MIB2_CONTACT";

    /**
     * Location to send to MIB II
     */
    private static final String SNMP_SETTING_MIB2_LOCATION = "SNMP_MIB2_LOCATION";

    /**
     * Description to send to MIB II
     */
    private static final String SNMP_SETTING_MIB2_DESCRIPTION = "SNMP_MIB2_DESCRIPTION";

    /**
     * Log switch for AdventNet log files
     */
    private static final String SNMP_SETTING_ADVENTNET_LOG_SWITCH = "ADVENTNET_LOG_SWITCH";

    /**
     * Log path for AdventNet log files
     */
    private static final String SNMP_SETTING_ADVENTNET_LOG_PATH = "ADVENTNET_LOG_PATH";

    /**
     * Heartbeat switch for AdventNet
     */
    private static final String SNMP_SETTING_ADVENTNET_HEARTBEAT_SWITCH = "ADVENTNET_HEARTBEAT";

    /**
     * Heartbeat interval for AdventNet
     */
    private static final String SNMP_SETTING_ADVENTNET_HEARTBEAT_INTERVAL = "ADVENTNET_HEARTBEAT_INTERVAL";

    /**
     * Setting to indicate if V1 traps shall be send instead of V2C
     */
    private static final String SNMP_SETTING_FORWARD_TRAP_VERSION_1 = "SNMP_FORWARD_TRAP_VERSION_1";

    /**
     * Fake source address of traps
     */
    private static final String SNMP_SETTING_TRAP_SOURCE_ADDRESS = "SNMP_TRAP_SOURCE_ADDRESS";

    /**
     * This field is static, so every constructor that reads settings overwrites it for all
     * instances. The trap service and table handlers read it later from the agent thread.
     */
    protected static String dirName = "d:/test";
    private static final String ALARM_TABLE_FILENAME = "AlarmTable.txt";
    private static final String CURRENT_ALARM_TABLE_FILENAME = "CurrentAlarmTable.txt";
    private static final String INSTANCE_BASED_PROXY_TABLENAME = "SubAgentWithInstance.txt";
    protected static final String NUMBER_OF_CURRENT_ALARMS_FILENAME = "numberOfCurrentAlarms.txt";
    protected static final String CURRENT_ALARM_LAST_TIME_CHANGED_FILENAME = "currentAlarmLastTimeChanged.txt";
    protected static final String SYSOR_TABLE_FILENAME = "SysORTable.txt";
    /*
     * SNMP Settings
     */
    private int snmpPort = 8500;
    /**
     * These defaults apply whenever the matching setting is missing or fails to load. Without its
     * setting the write community is a random one that no manager knows, so no write is taken.
     */
    private String snmpWriteCommunity = java.util.UUID.randomUUID().toString();
    private String snmpReadCommunity = "public";
    private boolean snmpFirstAlarmOnly = false;
    private String snmpMib2SysContact = "";
    private String snmpMib2SysDescription = "";
    private String snmpMib2SysLocation = "";
    private boolean adventNetLogEnabled = false;
    private String adventNetLogFileName = "adventNet.log";
    private boolean adventNetHeartBeatEnabled = false;
    private long adventNetHeartBeatInterval = 10000;
    private boolean forwardTrapSnmpV1 = false;
    private String trapSourceAddress = "";
    /*
     * Interface definitions
     */

    /**
     * Interface class with properties for the master agent and/or the master CM
     * group
     */
    public interface Properties {

        /**
         * Setting to change the directory path name for the MasterAgent
         */
        public static final String SNMP_MASTER_TABLE_PATH_NAME = "TABLE_DIRECTORY";
        /**
         * Setting to decide on what port the Master agent shall listen for
         */
        public static final String SNMP_SETTING_MASTER_AGENT_PORT = "SNMP_PORT";
        /**
         * Setting to decide on what write community we use
         */
        public static final String SNMP_SETTING_WRITE_COMMUNITY = "SNMP_WRITE_COMMUNITY";
        /**
         * Setting to decide on what read community we use
         */
        public static final String SNMP_SETTING_READ_COMMUNITY = "SNMP_READ_COMMUNITY";
    }

    /**
     * Starts the agent with all the parameters given in a details file
     */
    public MiladorMasterAgent(String settingsPathName) {
        // Init standard settings
        Setup.setResourcePrefix(settingsPathName + "/");
        // This runs before any setting is fetched, so the warnings logged by the fallbacks below
        // have a configured log.
        Setup.setupLog("SNMP Master", new String[]{"com.milador.snmp.*"});
        // Get table directory
        Log.logInformation("Fetching basic settings for Master SNMP Agent");
        try {
            // All seven settings share one try block. The first one that fails stops the rest, so
            // every later setting in the block keeps its default while the earlier ones keep the
            // values already read.
            dirName = Settings.getStringSetting(settingsPathName + "/" + Properties.SNMP_MASTER_TABLE_PATH_NAME).get();
            snmpPort = Settings.getIntegerSetting(settingsPathName + "/" + Properties.SNMP_SETTING_MASTER_AGENT_PORT).get();
            snmpWriteCommunity = Settings.getStringSetting(settingsPathName + "/" + Properties.SNMP_SETTING_WRITE_COMMUNITY).get();
            snmpReadCommunity = Settings.getStringSetting(settingsPathName + "/" + Properties.SNMP_SETTING_READ_COMMUNITY).get();
            snmpFirstAlarmOnly = Settings.getBooleanSetting(settingsPathName + "/" + SNMP_SETTING_SEND_FIRST_ALARM_ONLY).get();
            forwardTrapSnmpV1 = Settings.getBooleanSetting(settingsPathName + "/" + SNMP_SETTING_FORWARD_TRAP_VERSION_1).get();
            trapSourceAddress = Settings.getStringSetting(settingsPathName + "/" + SNMP_SETTING_TRAP_SOURCE_ADDRESS).get();
        } catch (Exception e) {
            Log.logWarning("Error fetching basic settings for Master SNMP Agent, using default values\n", e);
        }
        Log.logInformation("Fetching MIB II related settings");
        try {
            snmpMib2SysContact = Settings.getStringSetting(settingsPathName + "/" + SNMP_SETTING_MIB2_CONTACT).get();
            snmpMib2SysDescription = Settings.getStringSetting(settingsPathName + "/" + SNMP_SETTING_MIB2_DESCRIPTION).get();
            snmpMib2SysLocation = Settings.getStringSetting(settingsPathName + "/" + SNMP_SETTING_MIB2_LOCATION).get();
        } catch (Exception e) {
            Log.logWarning("Error fetching MIB II related settings, using default values\n", e);
        }
        Log.logInformation("Fetching AdventNet log setting");
        try {
            adventNetLogEnabled = Settings.getBooleanSetting(settingsPathName + "/" + SNMP_SETTING_ADVENTNET_LOG_SWITCH).get();
        } catch (Exception e) {
            Log.logWarning("Error fetching log settings for Master SNMP Agent, using default values\n", e);
        }
        Log.logInformation("Fetching AdventNet heartbeat settings");
        try {
            adventNetHeartBeatEnabled = Settings.getBooleanSetting(settingsPathName + "/" + SNMP_SETTING_ADVENTNET_HEARTBEAT_SWITCH).get();
        } catch (Exception e) {
            Log.logWarning("Error fetching heartbeat settings for Master SNMP Agent, using default values\n", e);
        }
        Log.logInformation("Starting Master Agent with");
        Log.logInformation("SNMP version:V2C");
        Log.logInformation("tableDirectory:" + dirName);
        Log.logInformation("forwardingTableFileName:" + FORWARDING_TABLE_FILENAME);
        Log.logInformation("alarmTableFileName:" + ALARM_TABLE_FILENAME);
        Log.logInformation("currentAlarmTableFileName:" + CURRENT_ALARM_TABLE_FILENAME);
        Log.logInformation("numberOfCurrentAlarmsFileName:" + NUMBER_OF_CURRENT_ALARMS_FILENAME);
        Log.logInformation("currentAlarmLastTimeChangedFileName:" + CURRENT_ALARM_LAST_TIME_CHANGED_FILENAME);
        Log.logInformation("snmpPort:" + snmpPort);
        // Community strings are credentials and are not written to the log
        Log.logInformation("Write community:" + "*****");
        Log.logInformation("Read community:" + "*****");
        Log.logInformation("Send first alarm only:" + snmpFirstAlarmOnly);
        Log.logInformation("Forward traps in SNMP V1:" + forwardTrapSnmpV1);
        Log.logInformation("Trap source address:" + trapSourceAddress);
        Log.logInformation("MIB II contact:" + snmpMib2SysContact);
        Log.logInformation("MIB II Description:" + snmpMib2SysDescription);
        Log.logInformation("MIB II Location:" + snmpMib2SysLocation);
        Log.logInformation("AdventNet log enabled:" + adventNetLogEnabled);
        Log.logInformation("AdventNet heartbeat enabled:" + adventNetHeartBeatEnabled);
        // Setup adventnet log file if enabled
        if (adventNetLogEnabled) {
            // Get log file name if it should be changed (default is ok)
            try {
                // The log path is read only when logging is enabled; otherwise the default file
                // name is only the initial value and is never opened.
                adventNetLogFileName = Settings.getStringSetting(settingsPathName + "/" + SNMP_SETTING_ADVENTNET_LOG_PATH).get();
            } catch (Exception e) {
                Log.logWarning("Error fetching AdventNet log path, using default values\n", e);
            }
            Log.logInformation("AdventNet log file:" + adventNetLogFileName);
            // Dump messages to log file
            try {
                // If the file cannot be opened, the exception is raised before any redirection
                // happens, and startup continues.
                utils.setupStdOutErr(new FileOutputStream(adventNetLogFileName));
            } catch (Exception ee) {
                Log.logWarning("Could not open adventnet Log file");
            }
        }
        // Setup heartbeat if enabled
        if (adventNetHeartBeatEnabled) {
            try {
                // The interval is read only when the heartbeat is enabled; otherwise it stays
                // 10000.
                adventNetHeartBeatInterval = Settings.getLongSetting(settingsPathName + "/" + SNMP_SETTING_ADVENTNET_HEARTBEAT_INTERVAL).get();
            } catch (Exception e) {
                Log.logWarning("Error fetching settings for Master SNMP Agent, using default values\n", e);
            }
            Log.logInformation("AdventNet heartbeat interval:" + adventNetHeartBeatInterval);
        }
        // Options for adventnet startup
        if (adventNetLogEnabled) {
            // "-d 3" is passed only when AdventNet logging is on. Level 3 is also the only level
            // at which debugPrint writes output.
            agentOptions = new AgentParamOptions(new String[]{"-p", Integer.toString(snmpPort),
                        "-c", snmpReadCommunity, "-wc", snmpWriteCommunity,
                        "-d", Integer.toString(3)});
        } else {
            agentOptions = new AgentParamOptions(new String[]{"-p", Integer.toString(snmpPort),
                        "-c", snmpReadCommunity, "-wc", snmpWriteCommunity});
        }
        // Start agent in its own thread

        Thread th = new Thread(this);
        // The thread is started only after every setting field above has been assigned, because
        // run() reads dirName, snmpPort, trapSourceAddress and the heartbeat fields from that
        // thread; any new setting must be read before this line.
        th.start();
    }

    /**
     * De-facto constructor
     */
    public MiladorMasterAgent() {
        // This constructor and the two below do not read settings, so dirName, the trap source
        // address and the MIB II values keep their defaults.
        this(new AgentParamOptions());
    }

    /**
     * Respon to command line simulator
     */
    public MiladorMasterAgent(AgentParamOptions agentOptions) {
        this.agentOptions = agentOptions;
        Thread th = new Thread(this);
        th.start();
    }

    /**
     * De-facto constructor
     */
    public MiladorMasterAgent(String[] args) {
        agentOptions = new AgentParamOptions(args);
        Thread th = new Thread(this);
        th.start();
    }

    /**
     * The run method starts when the Thread is started.
     */
    public void run() {
        // Startup failures are only printed to standard output; the agent thread then ends without
        // serving requests.
        try {
            init();
        } catch (AgentRuntimeException e) {
            System.out.println("Bind Exception :: Port " + super.getPort() + " is in use");
        } catch (java.util.TooManyListenersException te) {
            System.out.println("Too Many Listeners Exception :: SnmpAgent is a Unicast Bean");
        }
    }

    /**
     * Both exception types propagate unchanged from initMiladorMasterAgent.
     */
    public void init() throws AgentRuntimeException, java.util.TooManyListenersException {
        try {
            initMiladorMasterAgent();
        } catch (AgentRuntimeException e) {
            throw e;
        } catch (java.util.TooManyListenersException te) {
            throw te;
        }
    }

    public void initMiladorMasterAgent() throws AgentRuntimeException, java.util.TooManyListenersException {
        String version = "V2C";
        int port;
        boolean debug = false;
        int debugLevel = 1;

        // With no options, the agent runs as V2C with debug level 1.
        if (agentOptions.getVersion() != null) {
            version = agentOptions.getVersion();
        }

        // debugLevel is never -1 after this, so the check further down always sets the level.
        if (agentOptions.getDebugLevel() != -1) {
            debugLevel = agentOptions.getDebugLevel();
        } else {
            super.setDebug(debug);
        }

        // 8001 is used only when no -p option was given. The settings constructor always passes
        // -p, so in that case the snmpPort value (default 8500) applies.
        port = 8001;
        if (agentOptions.getPort() != -1) {
            port = agentOptions.getPort();
        }

        super.setPort(port, false);
        super.setSnmpVersion(version, false);

        if (debugLevel != -1) {
            super.setDebugLevel(debugLevel);
        }
        if (agentOptions.getCommunity() != null) {
            super.setReadCommunity(agentOptions.getCommunity());
        }
        // When no write community is given, the read community is used for writes as well.
        if (agentOptions.getWriteCommunity() != null) {
            super.setWriteCommunity(agentOptions.getWriteCommunity());
        } else if (agentOptions.getCommunity() != null) {
            super.setWriteCommunity(agentOptions.getCommunity());
        }

        // The forwarding table is loaded from dirName, so dirName must be final before the thread
        // starts.
        trapListener = new SnmpTrapService(dirName, FORWARDING_TABLE_FILENAME, true);
        trapListener.setTrapSourceDefault(false);
        // The trap community comes from the -c option, which is the read community in the settings
        // constructor.
        trapListener.setCommunity(agentOptions.getCommunity());
        // 0 = SNMP v1, 1 = SNMP v2c
        if (forwardTrapSnmpV1) {
            // Traps are sent as v1 (0) or v2c (1). For V3 this is replaced with 3 further down.
            trapListener.setVersion(0);
        } else {
            trapListener.setVersion(1);
        }
        trapListener.setEnterpriseOID(".1.3.6.1.4.1.8644");

        try {
            // Only one PDU listener is accepted. Running this method a second time throws
            // TooManyListenersException, and run() reports it.
            super.addSnmpPduRequestListener(hdlr);
            super.addTrapRequestListener(trapListener);
        } catch (java.util.TooManyListenersException e) {
            throw e;
        }
        super.setAsyncMode(true);
        super.setMaxThreads(1);
        // In V3 mode, compliance is enabled and traps are switched to version 3. Both happen after
        // the v1/v2c choice above, so V3 always wins.
        if (version.equalsIgnoreCase("V3")) {
            super.setSnmpV3Compliance(true);
        }
        if (version.equalsIgnoreCase("V3")) {
            trapListener.setVersion(3);
        }
        super.setTrapSourceDefault(false);
        //To add forwarding entry for v3
        if (version.equalsIgnoreCase("V3")) {
            // The forwarding entry OID depends on the version, so V3 uses a different table entry.
            trapListener.setForwardingEntryOID(".1.3.6.1.4.1.2162.1.2.1.2.1");
        } else {
            trapListener.setForwardingEntryOID(".1.3.6.1.4.1.8644.1.1.2.1.1");
        }
        trapListener.addRegistrationListener(hdlr);

        // Set the address we send out traps from
        if (trapSourceAddress.length() > 0) {
            // The source address is set only for a non-empty setting, and it is set again before
            // each forward.
            Log.trace(this, "Setting source address to '", trapSourceAddress, "'");
            trapListener.setLocalAddress(trapSourceAddress);
        } else {
            Log.logWarning("MiladorMasterAgent: No source address given for traps");
        }

        try {
            // The restart comes after the port, version, communities and listeners are set, so all
            // of them are in effect once it returns.
            super.restartSnmpAgent();
        } catch (AgentRuntimeException ee) {
            throw ee;
        }

        // The agent reference is published only after a successful restart.
        CommonUtils.setAgentReference(this);

        // The extension nodes are registered after the restart and load their tables from files in
        // dirName.
        initSnmpExtensionNodesWithFiles();

        // Subagent registrations are loaded from the instance-based proxy table in dirName.
        DynamicRegistrationWithInstance dyn = new DynamicRegistrationWithInstance(true, dirName, INSTANCE_BASED_PROXY_TABLENAME);
        dyn.setRegisteredOid(".1.3.6.1.4.1.8644.1.1.1.1.1");
        dyn.addRegistrationListener(hdlr);

        if (adventNetHeartBeatEnabled) {
            // Heartbeat notifications are sent to this agent's own configured port.
            dyn.setTrapPort(snmpPort);
            dyn.setDebug(adventNetLogEnabled);
            Vector varbindVector = new Vector();
            SnmpVar timeVar = null;
            SnmpVar descriptionVar = null;
            try {
                // The timestamp is taken once, while the heartbeat is being set up, and that value
                // is what is passed to setExtraVarBind.
                DateAndTime time = new DateAndTime();
                timeVar = SnmpVar.createVariable(new SnmpString(time.getBytes()).toString(), SnmpAPI.STRING);
                descriptionVar = SnmpVar.createVariable(" Heartbeat notification:SubAgent changed state.", SnmpAPI.STRING);
                SnmpVarBind varb = new SnmpVarBind(new SnmpOID(".1.3.6.1.4.1.8644.1.1.4.3.1.5"), timeVar);
                varbindVector.addElement(varb);
                varb = new SnmpVarBind(new SnmpOID(".1.3.6.1.4.1.8644.1.1.4.3.1.6"), descriptionVar);
                varbindVector.addElement(varb);
                dyn.setExtraVarBind(varbindVector);
            } catch (Exception e) {
                Log.logWarning("Failed to add extra varbinds to heartbeat alarms : ", e);
            }
            // Start heartbeat service (using adventnet logging or without)
            dyn.checkSubAgentHeartBeat(true, new Long(this.adventNetHeartBeatInterval),
                    new Integer(10000), new Integer(1), this);

        }
    }

    /**
     * This method registers the MO handler instances of Master CM group with the
     * main PDU handler. The main PDU handler will be notified whenever listeners
     * are added.
     */
    public void initSnmpExtensionNodes() {
        // This in-memory variant keeps no table files, and sysOR and ACL are read from "conf".
        // Each call replaces the listener fields.
        alarmListener = new AlarmRequestHandler(this);
        alarmListener.setAlarmInstrument(getAlarmInstance());
        alarmListener.addRegistrationListener(hdlr);

        alarmTableListener = new AlarmTableRequestHandler(this);
        alarmTableListener.addRegistrationListener(hdlr);

        currentAlarmListener = new CurrentAlarmRequestHandler(this);
        currentAlarmListener.setCurrentAlarmInstrument(getCurrentAlarmInstance());
        currentAlarmListener.addRegistrationListener(hdlr);

        currentAlarmTableListener = new CurrentAlarmTableRequestHandler(this);
        currentAlarmTableListener.addRegistrationListener(hdlr);

        masterCMGroupListener = new MasterCMGroupRequestHandler(this);
        masterCMGroupListener.setMasterCMGroupInstrument(getMasterCMGroupInstance());
        masterCMGroupListener.addRegistrationListener(hdlr);

        // The MIB II system, SNMP, sysOR and ACL groups are registered only when this agent is not
        // running as a subagent.
        if (!subAgent) {
            AgentSnmpGroup grp = new AgentSnmpGroup();
            grp.addRegistrationListener(hdlr);
            super.addAuthenticationListener(grp.getAuthenticationListener());

            sysORTable = new SysORTableRequestHandler(this, "conf", "SysORTable.txt", false);
            sysORTable.addRegistrationListener(hdlr);

            SystemGroupInstrument instru = new SystemGroupInstrument();
            super.addSystemGroupListener(instru);

            snmpSetGroupListener = new SnmpSetRequestHandler(this);
            super.addSnmpSetGroupListener(snmpSetGroupListener);

            acl = new AclTableRequestHandler(this, "conf", "acl.txt", false);
            acl.addRegistrationListener(hdlr);
        }
    }

    /**
     * This method compares the user entered alarmIndex value of the alarm table
     * entry with the alarm index values of existing entries in alarm table
     */
    public boolean checkExternalAlarmIndex(Integer value) {
        // This requires that the alarm table handler has been created by one of the init methods.
        // The scan is linear; an empty table returns false, and an entry whose index cannot be
        // read is skipped.
        Vector vec = alarmTableListener.getTableVector();
        AlarmEntry entry = null;
        for (int i = 0; i < vec.size(); i++) {
            entry = (AlarmEntry) vec.elementAt(i);
            try {
                if (entry.getAlarmIndex().equals(value)) {
                    return true;
                }
            } catch (Exception ae) {
                ae.printStackTrace();
            }
        }
        return false;
    }

    /**
     * This method compares the user entered FaultId value of the CurrentAlarm table
     * entry with the FaultId values of existing entries in CurrentAlarm table
     */
    public boolean checkExternalCurrentAlarmFaultId(Integer value) {
        // This has the same rules as checkExternalAlarmIndex, applied to the current alarm table
        // and FaultId.
        Vector vec = currentAlarmTableListener.getTableVector();
        CurrentAlarmEntry entry = null;
        for (int i = 0; i < vec.size(); i++) {
            entry = (CurrentAlarmEntry) vec.elementAt(i);
            try {

                if (entry.getCurrentAlarmFaultId().equals(value)) {
                    return true;
                }
            } catch (Exception ae) {
                ae.printStackTrace();
            }
        }
        return false;
    }
    //File based ALarm,  Current Alarm, NumberOf current Alarm...

    public void initSnmpExtensionNodesWithFiles() {
        // This is the file-backed variant used by the master: the alarm, current alarm and sysOR
        // tables persist under dirName.
        alarmListener = new AlarmRequestHandler(this);
        alarmListener.setAlarmInstrument(getAlarmInstance());
        alarmListener.addRegistrationListener(hdlr);

        alarmTableListener = new AlarmTableRequestHandler(this, dirName, ALARM_TABLE_FILENAME);
        alarmTableListener.addRegistrationListener(hdlr);

        currentAlarmListener = new CurrentAlarmRequestHandler(this);
        currentAlarmListener.setCurrentAlarmInstrument(getCurrentAlarmInstance());
        currentAlarmListener.addRegistrationListener(hdlr);

        currentAlarmTableListener = new CurrentAlarmTableRequestHandler(this, dirName, CURRENT_ALARM_TABLE_FILENAME);
        currentAlarmTableListener.addRegistrationListener(hdlr);

        masterCMGroupListener = new MasterCMGroupRequestHandler(this);
        masterCMGroupListener.setMasterCMGroupInstrument(getMasterCMGroupInstance());
        masterCMGroupListener.addRegistrationListener(hdlr);

        // subAgent must be set before this method runs for it to take effect.
        if (!subAgent) {

            AgentSnmpGroup grp = new AgentSnmpGroup();
            grp.addRegistrationListener(hdlr);
            super.addAuthenticationListener(grp.getAuthenticationListener());

            sysORTable = new SysORTableRequestHandler(this, dirName, SYSOR_TABLE_FILENAME, true);
            sysORTable.addRegistrationListener(hdlr);

            SystemGroupInstrument instru = new SystemGroupInstrument();
            super.addSystemGroupListener(instru);

            try {
                String sysDesc = snmpMib2SysDescription;
                String sysObjectID = ".1.3.6.1.4.1.8644.1";
                String sysContact = snmpMib2SysContact;
                String sysLocation = snmpMib2SysLocation;
                String sysName = "";
                try {
                    // If the host name cannot be resolved, sysName is left empty and startup
                    // continues.
                    sysName = java.net.InetAddress.getLocalHost().getHostName();
                } catch (Exception e) {
                    sysName = "";
                }
                instru.setSysContact(sysContact);
                instru.setSysDescr(sysDesc);
                instru.setSysLocation(sysLocation);
                instru.setSysName(sysName);
                instru.setSysObjectID(sysObjectID);
                // sysORLastChange is set to the uptime at registration time.
                instru.setSysORLastChange(new Long(getUpTime()));
                // 2 to the power ENTERPRISE_SPECIFIC = 2^6 = 64, which is the value stored as
                // sysServices.
                Double services = new Double(Math.pow(2, ENTERPRISE_SPECIFIC));
                instru.setSysServices(new Integer(services.intValue()));
            } catch (com.adventnet.common.agent.AgentException e) {
                Log.logError("Problems setting SNMP System group parameter");
            }

            // A single sysOR row with index 2 advertises the enterprise OID, using the configured
            // description. A failure is logged, and startup continues.
            SysOREntry sysEntry = SysORTableRequestHandler.createSysOREntry(2, ".1.3.6.1.4.1.8644.1",
                    snmpMib2SysDescription, getUpTime());
            try {
                sysORTable.getAgentTableModel().addRow(sysEntry);
            } catch (AgentSnmpException e) {
                Log.logError("Failed to populate sysOrTable with Milador MIB");
            }
        }
        /*
         * This code performs check for consistency between entries in alarm table
         * and entries in current alarm table. In case of difference between
         * the alarm tables and current alarm tables the number of trap events value in
         * alarm table shall be set to 0. For alarms with severity information
         * (6) this is only logged as information, because they are not supposed
         * to be put in the current alarm table.
         */
        Log.logInformation("Starting Consistency check between alarm table and current alarm table");
        // The check relies on the rule in updateAlarmTables that an alarm enters the current alarm
        // table only when its trap count is 0. Resetting the count here means the next occurrence
        // is inserted again and, with first-alarm-only on, forwarded again.
        for (int i = 0; i < alarmTableListener.tModelComplete.size(); i++) {
            AlarmEntry alarmEntry = (AlarmEntry) alarmTableListener.tModelComplete.getEntryAt(i);
            try {
                if (alarmEntry.getAlarmNumberOfTrapEvents().intValue() > 0) {
                    if (!currentAlarmTableListener.findAlarmEntry(alarmEntry.getAlarmNotificationOId())) {
                        alarmEntry.setAlarmNumberOfTrapEvents(new Long(0));
                        // Severity 6 alarms are never inserted into the current alarm table, so a
                        // count above 0 with no current entry is expected for them and is only
                        // logged as information.
                        if (alarmEntry.getAlarmSeverity().intValue() != AlarmSeverity.INFORMATION) {
                            Log.logWarning("Found inconsistency between alarm table and current alarm table for Object identifier " + alarmEntry.getAlarmNotificationOId());
                            Log.logWarning("Setting number of trap events to zero in alarm table");
                        } else {
                            Log.logInformation("Setting number of trap events to zero in alarm table for information OID " + alarmEntry.getAlarmNotificationOId());
                        }
                    }
                }
            } catch (AgentException e) {
                Log.logError("Unable to get alarm notification ID", e);
            }

        }
        Log.logInformation("Consistency check between alarm table and current alarm table performed \nTables are now consistent.");
    }

    @Override
    public boolean callback(SnmpSession session, SnmpPDU pdu, int reqID) {
        Log.trace(this, "PDU received:\n", pdu.printVarBinds());
        // Check for trap (V1 or V2)
        if (pdu.getCommand() == SnmpAPI.TRP_REQ_MSG || pdu.getCommand() == SnmpAPI.TRP2_REQ_MSG) {
            // Handle request
            updateAlarmTables(pdu);
            // Traps are consumed here and never reach super.callback; returning true marks the PDU
            // as handled.
            return true;
        } else {
            // No trap (or alarm we want to handle)
            // Handle via superclass
            return super.callback(session, pdu, reqID);
        }
    }

    /**
     * This method returns the SnmpVarBind of current alarm information from the received PDU.
     */
    private SnmpVarBind getCurrentAlarmInformation(SnmpPDU pdu) {
        // The information OID is the current alarm table OID plus ".6". If the PDU has no such
        // binding, an empty string binding is returned instead, so callers never get null.
        SnmpOID currAlarmInfoOID = new SnmpOID((new SnmpOID(currentAlarmTableListener.getOidRep())).toString() + "." + 6);
        for (int i = 0; i < pdu.getVariableBindings().size(); i++) {
            if (pdu.getVariableBinding(i).getObjectID().equals(currAlarmInfoOID)) {
                return pdu.getVariableBinding(i);
            }
        }
        return new SnmpVarBind(currAlarmInfoOID, new SnmpString(""));
    }

    /**
     * This method does all the work upon receiving alarms from the CMs. This method checks the received alarm entry
     * in alarmtablelistener and acts accordingly if it exists. (if alarmTreatment is forward, then sends alarm to proxy
     * and if alarmTreatment is add to current alarms then adds into current alarm list).
     * if it does not exists then calls sendAlarmNotInAlarmTable() method to send alarm to proxy..
     */
    void updateAlarmTables(SnmpPDU pdu) {
        Log.logInformation("Received Alarm with bindings:\n" + pdu.printVarBinds());
        SnmpOID notificationOId;
        // A V1 trap is identified by its enterprise OID alone, without the specific type. A V2
        // trap is identified by binding 1, which in SNMPv2 trap layout is snmpTrapOID.0 after
        // sysUpTime.0. The PDU must therefore carry at least two bindings, and binding 1 must hold
        // a String.
        if (pdu.getCommand() == SnmpAPI.TRP_REQ_MSG) {
            notificationOId = new SnmpOID(((pdu.getEnterprise()).toString()));
        } else {
            String notificationOIdstr = (String) pdu.getVariableBinding(1).getVariable().getVarObject();
            notificationOId = new SnmpOID(notificationOIdstr);
        }
        AlarmEntry alarmEntry = alarmTableListener.findAlarmEntry(notificationOId);
        SnmpString currentAlarmInformation = null;
        //To set time for current time when Alarm is received.
        DateAndTime time = new DateAndTime();
        if (alarmEntry != null) //Check for alarmEntry in alarmtable
        {
            try {
                // Treatment 3 or 4 forwards the alarm and records it as current; treatment 2 or 4
                // logs it (see below), so 4 does both. Other values do neither.
                if (alarmEntry.getAlarmTreatment().intValue() == AlarmTreatment.NOTIFY || alarmEntry.getAlarmTreatment().intValue() == AlarmTreatment.LOG_AND_NOTIFY) {
                    // With first-alarm-only on, only the first occurrence is forwarded, except for
                    // severity 6, which is always forwarded. For example, a severity 3 alarm with
                    // count 2 is not forwarded but is still counted below.
                    if (snmpFirstAlarmOnly == false
                            || alarmEntry.getAlarmSeverity().intValue() == AlarmSeverity.INFORMATION
                            || alarmEntry.getAlarmNumberOfTrapEvents().intValue() == 0) {
                        // Forward alarm
                        Log.trace(this, "Sending trap ", notificationOId.toString());
                        forwardPduToManagers(pdu, alarmEntry, time);
                    }

                    // Log current alarm
                    currentAlarmInformation = (SnmpString) getCurrentAlarmInformation(pdu).getVariable();
                    //Check for Severity == 6 ( means severity information is stored only in alarmtable )
                    if (alarmEntry.getAlarmNumberOfTrapEvents().intValue() == 0 && alarmEntry.getAlarmSeverity().intValue() != AlarmSeverity.INFORMATION) {
                        //Add alarm to currentalarmentry
                        Log.trace(this, "Inserting ", notificationOId.toString(), " in current alarm table:\n");
                        // This runs only on the first occurrence (count 0) and never for severity
                        // 6. The count is incremented after this check, so moving the increment
                        // above it would stop every insertion. The alarm count is then taken from
                        // the table size after the add.
                        currentAlarmListener.instrument.setCurrentAlarmLastTimeChanged(time.getBytes());
                        currentAlarmTableListener.addCurrentAlarmEntry(alarmEntry, currentAlarmInformation, time.getBytes());
                        currentAlarmListener.instrument.setNumberOfCurrentAlarms(new Long(currentAlarmTableListener.tModelComplete.size()));
                    }
                    // The count is incremented and written even when the alarm was not forwarded,
                    // so it records occurrences, not sent traps.
                    alarmEntry.setAlarmNumberOfTrapEvents(new Long(alarmEntry.getAlarmNumberOfTrapEvents().longValue() + 1));
                    alarmTableListener.writeUpdate();
                }
                if (alarmEntry.getAlarmTreatment().intValue() == AlarmTreatment.LOG || alarmEntry.getAlarmTreatment().intValue() == AlarmTreatment.LOG_AND_NOTIFY) {
                    // Log
                    Log.trace(this, "Logging:\n", pdu.printVarBinds());
                    int logLevel;
                    // Severity is unboxed here. An unknown severity logs as a warning; INFORMATION
                    // still matches even though it follows default.
                    switch (alarmEntry.getAlarmSeverity()) {
                        case AlarmSeverity.INDETERMINATE:
                        case AlarmSeverity.CLEARED:
                            logLevel = Log.LogLevel.NONE;
                            break;
                        case AlarmSeverity.CRITICAL:
                            logLevel = Log.LogLevel.FATAL;
                            break;
                        case AlarmSeverity.MAJOR:
                        case AlarmSeverity.MINOR:
                            logLevel = Log.LogLevel.ERROR;
                            break;
                        case AlarmSeverity.WARNING:
                        default:
                            logLevel = Log.LogLevel.WARNING;
                            break;
                        case AlarmSeverity.INFORMATION:
                            logLevel = Log.LogLevel.INFORMATION;
                            break;
                    }
                    // currentAlarmInformation is filled only by the treatment 3/4 branch above;
                    // for treatment 2 alone it is still null here.
                    Log.log(logLevel, "Logging Alarm:" + notificationOId.toString() + ", Severity:" + alarmEntry.getAlarmSeverity() + ", Information:" + currentAlarmInformation);
                }
            } catch (AgentException e) {
                Log.logError("Set values failed", e);
            }
        } else {
            if (pdu.getCommand() == SnmpAPI.TRP_REQ_MSG) {
                Log.logWarning("V1 Alarm with Enterprise Object identifier " + pdu.getEnterprise().toString() + " and specific type " + pdu.getSpecificType() + " not found in Alarm table");
            } else {
                Log.logWarning("V2 Alarm not found in Alarm trable, bindings:\n" + pdu.printVarBinds());
            }
            // Trap not found, forward alarm which was not in table
            sendAlarmNotInAlarmTable(pdu);
        }
    }

    private void forwardPduToManagers(SnmpPDU pdu, AlarmEntry alarmEntry, DateAndTime time) {
        int severity = -1;
        SnmpVarBind information = null;
        String address;
        SnmpOID alarmOid;

        // Set the address we send out traps from
        if (trapSourceAddress.length() > 0) {
            Log.trace(this, "Setting source address to '", trapSourceAddress, "'");
            trapListener.setLocalAddress(trapSourceAddress);
        } else {
            Log.logWarning("MiladorMasterAgent: No source address given for traps");
        }

        // Get data from PDU
        if (pdu.getCommand() == SnmpAPI.TRP_REQ_MSG) {
            // For V1, the trap service's enterprise OID is replaced with the alarm's own
            // enterprise on every forward. This overrides the value set in initMiladorMasterAgent
            // for all later traps.
            alarmOid = pdu.getEnterprise();
            trapListener.setEnterpriseOID(alarmOid.toString());
            address = pdu.getAgentAddress().getHostAddress();
        } else {
            address = pdu.getAddress().getHostAddress();
            String notificationOIdstr = (String) pdu.getVariableBinding(1).getVariable().getVarObject();
            alarmOid = new SnmpOID(notificationOIdstr);
        }

        SnmpOID baseOID = new SnmpOID(CurrentAlarmTableRequestHandler.getCurrentAlarmTableOidRep());
        SnmpOID oid = new SnmpOID(baseOID.toString() + "." + 5);
        SnmpVarBind varTime = new SnmpVarBind(oid, new SnmpString(time.getBytes()));
        try {
            // If severity cannot be read it stays -1, and sendAlarm then leaves out the severity
            // binding.
            severity = alarmEntry.getAlarmSeverity();
        } catch (AgentException e) {
            Log.logError("Cannot add alarm severity");
        }

        information = getCurrentAlarmInformation(pdu);

        //Send alarm to proxy
        sendAlarm(address, pdu.getUpTime(), alarmOid, varTime, severity, information);
    }

    /**
     * This method constructs an alarm(trap) with address, alarm object identifier, time,severity,
     * information, and sends it to proxy.
     */
    private void sendAlarm(String hostAddress, long timeTicks, SnmpOID alarmSnmpOid, SnmpVarBind time, int severity, SnmpVarBind information) {
        SnmpVar var = null;
        Vector varbindVector = new Vector();
        int index = -1;
        String alarmOid;
        alarmOid = alarmSnmpOid.toString();
        //index of trap
        int dotIndex = alarmOid.lastIndexOf(".");
        // The alarm OID is split at its last dot: the last arc becomes the trap index and the rest
        // becomes the enterprise OID. For example, ".1.2.3.7" gives enterprise ".1.2.3" and index
        // 7. If the last arc is not numeric, index stays -1.
        try {
            index = Integer.parseInt(alarmOid.substring(dotIndex + 1));
        } catch (NumberFormatException nfe) {
            Log.logError("Object identifier not valid");
        }
        //Enterprise Oid
        alarmOid = alarmOid.substring(0, alarmOid.lastIndexOf("."));
        varbindVector.addElement(time);
        // The severity binding is left out when severity is unknown (-1, set when it could not be
        // read) and for severities 5 and 6.
        if (severity >= 0 && severity != AlarmSeverity.INFORMATION && severity != AlarmSeverity.CLEARED) {
            SnmpOID baseOID = new SnmpOID(CurrentAlarmTableRequestHandler.getCurrentAlarmTableOidRep());
            SnmpOID oid = new SnmpOID(baseOID.toString() + "." + 4);
            SnmpVarBind varSeverity = new SnmpVarBind(oid, new SnmpInt(severity));
            varbindVector.addElement(varSeverity);
        }
        varbindVector.addElement(information);

        // With a configured source address, the agent address is overridden and snmpTrapAddress.0
        // is added as an extra binding. An empty setting leaves both unchanged.
        if (!trapSourceAddress.equals("")) {
            trapListener.setAgentAddr(trapSourceAddress);
            SnmpVar sourceAddressVar = null;
            try {
                sourceAddressVar = com.adventnet.snmp.snmp2.SnmpVar.createVariable(trapSourceAddress, SnmpAPI.IPADDRESS);
            } catch (Exception e) {
                Log.logError("Failed to create extra variable binding : ", e);
            }
            SnmpVarBind varb = new SnmpVarBind(new SnmpOID(".1.3.6.1.6.3.18.1.3.0"), sourceAddressVar);
            varbindVector.addElement(varb);

        }

        //Send Trap
        TrapRequestEvent evt = new TrapRequestEvent(this, varbindVector,
                1, alarmOid, index);
        // A forwarded trap keeps the uptime from the received PDU, unlike the traps generated in
        // sendAlarmNotInAlarmTable and sendAlarmCleared, which use this agent's own uptime.
        evt.setTimeTicks(timeTicks);
        trapListener.addTrapRequest(evt);
        try {
            // The out-traps counter is increased once for each queued trap. A failure to increase
            // it is ignored, and the trap is still sent.
            super.incrementSnmpOutTraps();
            Log.logInformation("Incrementing trap counter");
        } catch (AgentSnmpException ase) {
        }

        Log.logInformation("Sent alarm with Enterprise OID:" + alarmOid + " and index " + index);
    }

    /**
     * This method sends alarms which are not in AlarmTable to the proxy.
     */
    private void sendAlarmNotInAlarmTable(SnmpPDU pdu) {
        Vector varbindVector = new Vector();
        SnmpOID notificationOId;
        String address;
        // These are the standard MIB II notifications coldStart, warmStart and
        // authenticationFailure. They are dropped silently instead of being forwarded as unknown
        // alarms.
        String[] thrownAlarms = {".1.3.6.1.6.3.1.1.5.1", ".1.3.6.1.6.3.1.1.5.2",
            ".1.3.6.1.6.3.1.1.5.5"};

        // Check for alarms from trap component
        if (pdu.getCommand() == SnmpAPI.TRP_REQ_MSG) {
            notificationOId = new SnmpOID(((pdu.getEnterprise()).toString()));
            address = pdu.getAgentAddress().getHostAddress();
        } else {
            String notificationOIdstr = (String) pdu.getVariableBinding(1).getVariable().getVarObject();
            notificationOId = new SnmpOID(notificationOIdstr);
            address = pdu.getAddress().getHostAddress();
        }

        // This compares only the string form of the OID, so the leading-dot format of the entries
        // above must match SnmpOID.toString().
        for (int i = 0; i < thrownAlarms.length; i++) {
            if (notificationOId.toString().equals(thrownAlarms[i])) {
                Log.logInformation("Throwing received MIB II alarm:" + notificationOId.toString());
                return;
            }
        }

        SnmpOID baseOID = new SnmpOID(alarmTableListener.getOidRep());
        SnmpVarBind varb = new SnmpVarBind(new SnmpOID(baseOID.toString()
                + "." + 2), notificationOId);

        varbindVector.addElement(varb);
        DateAndTime time = new DateAndTime();
        baseOID = new SnmpOID(CurrentAlarmTableRequestHandler.getCurrentAlarmTableOidRep());
        SnmpVarBind varTime = new SnmpVarBind(new SnmpOID(baseOID.toString()
                + "." + 5), new SnmpString(time.getBytes()));
        varbindVector.addElement(varTime);
        // Every alarm missing from the alarm table is sent as this single fixed trap. The original
        // OID travels in the alarm table ".2" binding added above.
        String alarmOid = ".1.3.6.1.4.1.8644.1.1.3";
        int index = 3;

        if (!trapSourceAddress.equals("")) {
            trapListener.setAgentAddr(trapSourceAddress);
            SnmpVar sourceAddressVar = null;
            try {
                sourceAddressVar = com.adventnet.snmp.snmp2.SnmpVar.createVariable(trapSourceAddress, SnmpAPI.IPADDRESS);
            } catch (Exception e) {
                Log.logError("Failed to create extra variable binding : ", e);
            }
            SnmpVarBind varb2 = new SnmpVarBind(new SnmpOID(".1.3.6.1.6.3.18.1.3.0"), sourceAddressVar);
            varbindVector.addElement(varb2);
        }
        //Send Trap
        TrapRequestEvent evt = new TrapRequestEvent(this, varbindVector,
                1, alarmOid, index);
        evt.setTimeTicks(getUpTime());
        trapListener.addTrapRequest(evt);
        try {
            super.incrementSnmpOutTraps();
        } catch (AgentSnmpException ase) {
        }

        Log.logInformation("Sent alarm not found in alarm table " + notificationOId.toString() + " with Enterprise OID:" + alarmOid + " and index " + index);
    }

    /**
     * This method constructs an alarm cleared trap with FaultId value
     * when alarm cleared for currentAlarmEntry in currentAlarmList,
     * and sends it to the proxy.
     */
    public void sendAlarmCleared(CurrentAlarmEntry entry) {
        try {
            SnmpOID currAlarmOId = new SnmpOID(entry.getCurrentAlarmOId());
            AlarmEntry alarmEntry = alarmTableListener.findAlarmEntry(currAlarmOId);

            if (alarmEntry != null) {
                Vector varbindVector = new Vector();
                // The count goes back to 0 so that the next occurrence of this alarm is inserted
                // and forwarded again. The number of current alarms is read from the table size at
                // this point, so it reflects the cleared entry only if the caller has already
                // removed it.
                alarmEntry.setAlarmNumberOfTrapEvents(new Long(0));
                alarmTableListener.writeUpdate();
                currentAlarmListener.instrument.setNumberOfCurrentAlarms(new Long(currentAlarmTableListener.tModelComplete.size()));
                DateAndTime time = new DateAndTime();
                currentAlarmListener.instrument.setCurrentAlarmLastTimeChanged(time.getBytes());
                int currentAlarmFaultId = entry.getCurrentAlarmFaultId();
                SnmpOID baseOID = new SnmpOID(currentAlarmTableListener.getOidRep());
                // The cleared trap identifies the alarm by its FaultId under the current alarm
                // table OID plus ".1".
                SnmpVarBind varb = new SnmpVarBind(new SnmpOID(baseOID.toString() + "." + 1), new SnmpInt(currentAlarmFaultId));
                varbindVector.addElement(varb);
                String address;
                java.net.InetAddress hostAddr;

                try {
                    // If the local host cannot be resolved, the address falls back to the agent's
                    // own local address.
                    hostAddr = java.net.InetAddress.getLocalHost();
                    address = hostAddr.getHostAddress();
                } catch (java.net.UnknownHostException e) {
                    Log.logWarning("Could not find local address");
                    address = getLocalAddress();
                }

                String alarmOid = ".1.3.6.1.4.1.8644.1.1.4";
                int index = 4;

                if (!trapSourceAddress.equals("")) {
                    trapListener.setAgentAddr(trapSourceAddress);
                    SnmpVar sourceAddressVar = null;
                    try {
                        sourceAddressVar = com.adventnet.snmp.snmp2.SnmpVar.createVariable(trapSourceAddress, SnmpAPI.IPADDRESS);
                    } catch (Exception e) {
                        Log.logError("Failed to create extra variable binding : ", e);
                    }
                    SnmpVarBind varb2 = new SnmpVarBind(new SnmpOID(".1.3.6.1.6.3.18.1.3.0"), sourceAddressVar);
                    varbindVector.addElement(varb2);
                }
                //Send Trap
                TrapRequestEvent evt = new TrapRequestEvent(this, varbindVector,
                        1, alarmOid, index);
                evt.setTimeTicks(getUpTime());
                trapListener.addTrapRequest(evt);
                try {
                    super.incrementSnmpOutTraps();
                } catch (AgentSnmpException ase) {
                }

                Log.logInformation("Sent alarm cleared for FaultId " + currentAlarmFaultId + " with Enterprise OID:" + alarmOid + " and index " + index);
            } else {
                Log.logError("Object identifier " + currAlarmOId.toString() + " not found in Alarm table");
            }
        } catch (Exception e) {
            Log.logError("Alarm cleared error", e);
        }
    }

    /*
     * For running as a java application
     */
    /**
     * @param args the command line arguments
     */
    private static void startMasterAgent(String[] args) {
        // Get settings dir params

        String propsDir = "";
        // No argument uses the "snmp" settings directory, and one argument names the directory.
        // More than one prints usage and exits with status 0.
        switch (args.length) {
            case 0:
                propsDir = SNMP_SETTINGS_DIR;
                break;
            case 1:
                propsDir = args[0];
                break;
            default:
                System.out.println("Usage: MiladorMasterAgent <propsfileDirectory>");
                System.exit(0);
        }

        // Start the master agent
        MiladorMasterAgent agent = new MiladorMasterAgent(propsDir);

    }

    public AlarmRequestHandler getAlarm() {
        return alarmListener;
    }

    public AlarmTableRequestHandler getAlarmTable() {
        return alarmTableListener;
    }

    public CurrentAlarmRequestHandler getCurrentAlarm() {
        return currentAlarmListener;
    }

    public CurrentAlarmTableRequestHandler getCurrentAlarmTable() {
        return currentAlarmTableListener;
    }

    public MasterCMGroupRequestHandler getMasterCMGroup() {
        return masterCMGroupListener;
    }

    public AlarmInstrument getAlarmInstance() {
        return new AlarmInstrument();
    }

    public AlarmEntry getAlarmEntryInstance() {
        return new AlarmEntry();
    }

    public com.milador.snmp.CurrentAlarmInstrument getCurrentAlarmInstance() {
        return new CurrentAlarmInstrument();
    }

    public com.milador.snmp.CurrentAlarmEntry getCurrentAlarmEntryInstance() {
        return new CurrentAlarmEntry();
    }

    /**
     * This method returns the instance of MasterCMGroupInstrument.
     */
    public MasterCMGroupInstrument getMasterCMGroupInstance() {
        return new MasterCMGroupInstrument();
    }
    /**
     * Boolean indicating current role of the agent
     */
    protected boolean subAgent = false;

    /**
     * This method sets whether the agent is subagent or not.
     */
    public void setSubAgent(boolean val) {
        // This is read when the extension nodes are registered, so it has no effect afterwards.
        subAgent = val;
    }

    public void initSubAgent() {
        // This replaces the PDU handler and trap service with fresh instances before registering
        // the in-memory nodes.
        hdlr = new PduRequestHandler();
        trapListener = new SnmpTrapService();

        try {
            super.addSnmpPduRequestListener(hdlr);
        } catch (java.util.TooManyListenersException e) {
            utils.debugPrintMedium("TooManyListenerException caught");
        }

        try {
            trapListener.addRegistrationListener(hdlr);
        } catch (Exception e) {
            utils.debugPrintMedium("Exception caught");
        }
        initSnmpExtensionNodes();
    }

    /**
     * Debug printing
     * @param debugStr Message to display
     */
    public void debugPrint(String debugStr) {
        // Output is printed only when debug is on and the level is exactly 3.
        if (super.getDebug()) {
            if (super.getDebugLevel() == 3) {
                System.out.println(debugStr);
            }
        }
    }
    /**
     * This is assigned by a constructor before the agent thread starts, and initMiladorMasterAgent
     * reads it without a null check.
     */
    protected com.adventnet.utils.agent.AgentParamOptions agentOptions = null;
    protected boolean windowsSubAgent = false;
    /**
     * Request lister, receives all SNMP requests
     */
    protected PduRequestHandler hdlr = new PduRequestHandler();
    /**
     * Trap listmer, receives all traps
     */
    public SnmpTrapService trapListener;
    /**
     * sysOrTable listener, handles sysOrTable requests
     */
    public SysORTableRequestHandler sysORTable = null;
    /**
     * snmp set group object
     */
    protected SnmpSetRequestHandler snmpSetGroupListener = null;
    /**
     * acl table listener, handles requets for ACL table
     */
    public AclTableRequestHandler acl = null;
    /**
     * PDU handler for alarm group
     */
    private AlarmRequestHandler alarmListener = null;
    /**
     * PDU handler for alarm table
     */
    private AlarmTableRequestHandler alarmTableListener = null;
    /**
     * PDU handler for current alarm group
     */
    private CurrentAlarmRequestHandler currentAlarmListener = null;
    /**
     * PDU handler for CurrentAlarmTable
     */
    private CurrentAlarmTableRequestHandler currentAlarmTableListener = null;
    /**
     * PDU handler for MasterCMGroup
     */
    private MasterCMGroupRequestHandler masterCMGroupListener = null;

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        startMasterAgent(args);
    }

    /**
     * This method shuts down the agent.
     */
    public void shutDownSNMPAgent() {
        this.killSnmpAgent();
    }
}
