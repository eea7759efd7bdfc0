package com.milador.snmp;

import com.adventnet.common.agent.AgentException;
import com.milador.Version;

/**
 * This to set or get version information of
 * Master CMM Administrator
 */

public class MasterCMGroupInstrument
{
    
    protected String masterVersion = null;

    
    /**
     * Reread on every call, so this overrides any value given to setMasterVersion.
     */
    public String getMasterVersion() throws AgentException
    {
        masterVersion = Version.getVersion(false);
        return masterVersion;
    }

    public void setMasterVersion(String value)
    {
        masterVersion = value;
    }
}
