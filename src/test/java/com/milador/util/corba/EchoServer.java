package com.milador.util.corba;

/**
 * A servant process of the CORBA tests: publishes an EchoServant under the name given, in the
 * name service given, through ServantManager. Arguments: publish name, name service URL, then
 * the ORB arguments.
 */
public class EchoServer
{
	public static void main(String[] args)
	{
		String[] orbArgs = new String[args.length - 2];
		System.arraycopy(args, 2, orbArgs, 0, orbArgs.length);
		ServantManager manager = new ServantManager(orbArgs, new String[] {args[1]});
		String name = args[0];
		manager.registerServant(name, "server", new EchoServant(name.substring(name.lastIndexOf('/') + 1)));
		manager.startService();
	}
}
