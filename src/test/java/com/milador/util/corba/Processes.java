package com.milador.util.corba;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Child JVMs of the CORBA tests: the name service and the servant processes, on the loopback.
 */
class Processes
{
	static int freePort() throws IOException
	{
		try (ServerSocket s = new ServerSocket(0))
		{
			return s.getLocalPort();
		}
	}

	/**
	 * A JVM with the class path of the tests and the given settings directory. Its output goes to
	 * the file log in the working directory of the tests.
	 */
	static Process java(String log, String settingsRoot, String mainClass, String... args) throws IOException
	{
		List command = new ArrayList();
		command.add(ProcessHandle.current().info().command().get());
		command.add("-cp");
		command.add(System.getProperty("java.class.path"));
		command.add("-Dorg.omg.CORBA.SkipGmbalInit=true");
		command.add("-Dcom.milador.initialContextFactory=com.milador.util.settings.SettingsContextFactory");
		command.add("-Dcom.milador.settingsRoot=" + settingsRoot);
		command.add(mainClass);
		for (int i = 0; i < args.length; i++) command.add(args[i]);
		return new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(new File(log)).start();
	}

	/**
	 * Starts the name service on the port and returns once it is ready.
	 */
	static Process nameServer(String settingsRoot, int port) throws Exception
	{
		File log = new File("nameserver-" + port + ".log");
		Process p = java(log.getName(), settingsRoot, "com.sun.corba.ee.impl.naming.cosnaming.TransientNameServer", "-ORBInitialPort", Integer.toString(port));
		for (int i = 0; i < 200 && !Files.readString(log.toPath()).contains("Ready."); i++)
		{
			Thread.sleep(100);
		}
		return p;
	}
}
