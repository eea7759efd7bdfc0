package com.milador.util.corba;

/**
 * A servant process of the CORBA tests: publishes an EchoServant under the name given, in the
 * name service given, through ServantManager. Arguments: publish name, name service URL, then
 * the ORB arguments. A name ending in "/none" gets a servant that cannot be activated.
 */
public class EchoServer
{
	public static void main(String[] args)
	{
		String[] orbArgs = new String[args.length - 2];
		System.arraycopy(args, 2, orbArgs, 0, orbArgs.length);
		ServantManager manager = new ServantManager(orbArgs, new String[] {args[1]});
		String name = args[0];
		manager.registerServant(name, "server", name.endsWith("/none") ? new org.omg.PortableServer.Servant()
		{
			public String[] _all_interfaces(org.omg.PortableServer.POA poa, byte[] id) { return new String[0]; }
		} : new EchoServant(name.substring(name.lastIndexOf('/') + 1)));
		manager.startService();
	}
}
