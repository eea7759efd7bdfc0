package com.milador.util.net;

import com.milador.util.MiladorException;
import com.milador.util.Log;
import com.milador.util.Settings;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

public class DnsResourceRecord {
	/**
	 * Test procedure
	 */
	public static final void main(String[] args) {
		Log.startTrace();
		try {
			String[] dns = Settings.getStringArraySetting("DNS").get();
			DnsResourceRecord dnsRecord = new DnsResourceRecord(dns);
			String logicalNames = dnsRecord.getTxt();
			Log.logInformation(logicalNames);
		} catch (Exception e) {
			Log.logError("DnsResourceRecord: Error in main", e);
		}
		Log.stopTrace();
	}
	public DnsResourceRecord(String[] dns) throws MiladorException {
		try {
			dnsUrl = constructDnsUrl(dns);
			/* Get the host name */
			hostName = InetAddress.getLocalHost().getHostName();
			loadResourceRecord();
		} catch (Exception e) {
			throw new MiladorException("Error reading DNS entry", e);
		}
	}
	/**
	 * Constructor
	 * 
	 * @param dns
	 *            DNS servers
	 */
	public DnsResourceRecord(String[] dns, String hostName)
			throws MiladorException {
		try {
			dnsUrl = constructDnsUrl(dns);
			/* Host to look up */
			this.hostName = hostName;
			loadResourceRecord();
		} catch (Exception e) {
			throw new MiladorException("Error reading Dns entry", e);
		}
	}
	/**
	 * Construct the DNS URL
	 * 
	 * @param dns
	 *            DNS servers
	 * @return The URL
	 */
	private static final String constructDnsUrl(String[] dns) {
		StringBuffer res = new StringBuffer();
		for (int i = 0; i < dns.length; i++) {
			if (i > 0)
				res.append(" ");
			res.append("dns://");
			res.append(dns[i]);
		}
		return res.toString();
	}
	/**
	 * Get CNAME resource entry
	 * 
	 * @return The CNAME resource entry
	 */
	public final String getCname() {
		return (String) record.get("CNAME");
	}
	/**
	 * Get Txt resource entry
	 * 
	 * @return The Txt resource entry
	 */
	public final String getTxt() {
		return (String) record.get("TXT");
	}
	/**
	 * Get Address resource entry
	 * 
	 * @return The Address resource entry
	 */
	public final String getAddress() {
		return (String) record.get("A");
	}
	/**
	 * Read DNS resource records
	 * 
	 * @throws Exception
	 */
	private final void loadResourceRecord() throws Exception {
		/* Set up the environment for creating the initial context */
		Hashtable env = new Hashtable();
		env.put(Context.INITIAL_CONTEXT_FACTORY,
				"com.sun.jndi.dns.DnsContextFactory");
		env.put(Context.PROVIDER_URL, dnsUrl);
		// Obtain initial context from the configured DNS servers
		DirContext ictx = new InitialDirContext(env);
		// Get requested attributes
		Attributes attribs = ictx.getAttributes(hostName, fetch);
		// Fill in backing table
		record = new HashMap();
		for (int i = 0; i < fetch.length; i++) {
			record.put(fetch[i], "");
		}
		for (NamingEnumeration names = attribs.getIDs(); names.hasMore();) {
			String name = (String) names.next();
			record.put(name, attribs.get(name).get());
		}
	}
	// Requested lookup
	private static final String fetch[] = { "A", "CNAME", "TXT" };
	// Backing hash table
	private HashMap record = null;
	// DNS URL
	private String dnsUrl;
	// Host name for lookup
	private String hostName;
}
