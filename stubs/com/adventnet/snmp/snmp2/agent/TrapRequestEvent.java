/*
 * Stand-in for the trap request of the commercial AdventNet SNMP agent library, which no registry
 * serves: the bindings, the destination type (0 the manager host and port of the trap service,
 * 1 every manager of its forwarding table), the enterprise and the specific type.
 */
package com.adventnet.snmp.snmp2.agent;

import java.util.Vector;

public class TrapRequestEvent
{
	final Vector varbinds;
	final int type;
	final String enterpriseOid;
	final int specific;
	long timeTicks;

	public TrapRequestEvent(Object source, Vector varbinds, int type, String enterpriseOid, int specific)
	{
		this.varbinds = varbinds;
		this.type = type;
		this.enterpriseOid = enterpriseOid;
		this.specific = specific;
	}

	public void setTimeTicks(long timeTicks)
	{
		this.timeTicks = timeTicks;
	}
}
