/*
 * Works out once, when the class initializes, the logical names of this server. It reads the "DNS"
 * setting as "|"-separated servers, asks DnsResourceRecord for the local host's TXT record and
 * splits that on commas. If that yields no names or fails, it uses the lowercased local host name,
 * and if even that fails, "unknown". getLogicalNames returns the resulting array.
 */
package com.milador.util.net;

import com.milador.util.Log;
import com.milador.util.Settings;

import java.net.InetAddress;
import java.util.StringTokenizer;

public class ServerUtil
{
    /**
     * Test procedure
     */
    public static final void main(String[] args)
    {
        Log.startTrace();
        try
        {
            String[] ln = ServerUtil.getLogicalNames();
            for (int i = 0; i < ln.length; ++i)
            {
                System.out.print(ln[i] + ";");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        Log.stopTrace();
    }

    /**
     * Get logical names for server from DNS key TXT
     * 
     * @return logical names
     */
    public static final String[] getLogicalNames()
    {
        // Returns the same shared array on every call, so a change to an element is seen by all
        // callers.
        return logicalNames;
    }

    // Read server names from DNS
    private static String[] logicalNames = null;

    /**
     * Runs once, on first use of the class. By its end, logicalNames is never null.
     */
    static
    {
        try
        {
            // Read DNS entries from settings
            String dnsString = (String) Settings.lookup("DNS");
            // Create a tokenizer for them
            StringTokenizer dnsTokens = new StringTokenizer(dnsString, "|");
            // Create array to hold them
            String[] dns = new String[dnsTokens.countTokens()];

            // Read them
            for (int i = 0; i < dns.length; i++)
            {
                // Example: "a|b" gives {"a","b"}. Tokens are not trimmed.
                dns[i] = dnsTokens.nextToken();
            }

            DnsResourceRecord dnsRecord = new DnsResourceRecord(dns);
            // With no TXT record this is the empty string that DnsResourceRecord stores by
            // default.
            String logicalNames = dnsRecord.getTxt();

            // Create a tokenizer for them
            StringTokenizer tokens = new StringTokenizer(logicalNames, ",");
            // An empty TXT value gives zero tokens and leaves the array null, which triggers the
            // host-name fallback. "web1,web2" gives two names; spaces around commas are kept.
            int numNames = tokens.countTokens();
            if (numNames > 0)
            {
                // Create array to hold them
                ServerUtil.logicalNames = new String[numNames];

                // Read them
                int idx = 0;
                while (tokens.hasMoreTokens())
                {
                    ServerUtil.logicalNames[idx] = tokens.nextToken();
                    ++idx;
                }
            }
        }
        catch (Exception e)
        {
            // Any failure here, such as a missing setting or a failed DNS lookup, falls through to
            // the host-name fallback.
            Log.trace(ServerUtil.class, "No DNS entry could be read - using host name");
        }

        try
        {
            if (null == ServerUtil.logicalNames)
                ServerUtil.logicalNames = new String[] { InetAddress.getLocalHost().getHostName().toLowerCase() };
        }
        catch (Exception e)
        {
            // Reached only when the host name itself cannot be read.
            Log.trace("ServerName: Cannot read local host name - using 'unknown'", e.getMessage());
            ServerUtil.logicalNames = new String[] { "unknown" };
        }
    }
}
