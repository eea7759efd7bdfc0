/*
 * Listens for telnet connections on its own thread and creates a TelnetServerSession for each
 * accepted socket. The constructor opens the server socket and starts the thread immediately. The
 * static helpers forward handler and listener registration to static methods of
 * TelnetServerSession. close() clears the listen flag before closing the socket, so the accept
 * failure that follows is logged as a normal stop rather than as an error.
 */
package com.milador.telnet;

import com.milador.util.Log;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
* Server threaded listening for new incoming telnet connections
*/
public class TelnetServer extends Thread
{
	///////////////////////////////////////////////////////////////////////////
	//
	// Static methods
	//
	/////////////////////////////////////////////////////////////////////////

	/**
	* Set if the default command handlers (Proxies) are to be registered at startup, default is true
	*/ 
	public static boolean registerDefaultCommandHandlers=true;
	public static final void setRegisterDefaultCommandHandlers(boolean doRegister)	{ registerDefaultCommandHandlers=doRegister;}
	public static final boolean getRegisterDefaultCommandHandlers()											{ return registerDefaultCommandHandlers;}

	/**
	* Register a command handler, same command handler may handle multiple name spaces
	*/ 
	public static final void registerCommandHandler(String commandNameSpace,CommandHandler handler)											
		{
		TelnetServerSession.registerCommandHandler(commandNameSpace,handler);
		}

	/**
	* Register a client connection listener
	*/ 
	public static final void registerClientConnectionListener(ClientConnectionListener listener)											
		{
		TelnetServerSession.registerClientConnectionListener(listener);
		}

	///////////////////////////////////////////////////////////////////////////
	protected ServerSocket server_listening_socket=null;

	///////////////////////////////////////////////////////////////////////////
	// Constructor
	/////////////////////////////////////////////////////////////////////////
    public TelnetServer(int portNo)
		{
		try
			{
            // The backlog is 5 pending connections. If the bind fails, the exception is logged,
            // the thread is never started and the socket stays null.
            server_listening_socket=new ServerSocket(portNo,5);
            setName("Telnet Thread");
            Log.logInformation("TelnetServer: Started ("+portNo+")");
            // The thread starts before the two-argument constructor assigns promptName. The field
            // is volatile so that run sees the later write, but a session accepted before that
            // write gets an empty prompt.
            start();
			}
		catch (IOException e)
			{
            Log.logFatal("TelnetServer: Could not start Telnet Server",e);
			}
		}

	///////////////////////////////////////////////////////////////////////////
	// Constructor
	/////////////////////////////////////////////////////////////////////////
    public TelnetServer(int portNo,String promptName)
		{
        this(portNo);
        this.promptName=promptName;
		}

	///////////////////////////////////////////////////////////////////////////
	//
	// Listening thread
	//
	/////////////////////////////////////////////////////////////////////////
    public final void run()
		{
        try
			{
            while(listen)
                {
                Socket client_socket=server_listening_socket.accept();
                // The session object is not kept here, and a null prompt is passed on as "".
                new TelnetServerSession(client_socket,(promptName==null)?"":promptName);
                }
			}
        catch (Exception e)
			{
            // The flag tells a deliberate close() apart from a real failure of accept.
            if(listen)
                {
                Log.logError("TelnetServer: Listening loop failed",e);
                }
            else
                {
                Log.logInformation("TelnetServer: Stopped");
                }
			}
		}
	
	///////////////////////////////////////////////////////////////////////////
	// Stop listening and close the server socket
	/////////////////////////////////////////////////////////////////////////
	public final void close()
		{
		listen=false;
		// Close errors are ignored, including the null socket left behind by a failed bind.
		try	{ server_listening_socket.close();   } catch (Exception e) {}
		}

	///////////////////////////////////////////////////////////////////////////
	private boolean listen=true;
	private volatile String promptName=null;

	///////////////////////////////////////////////////////////////////////////
	//
	// Test: starts a server on the port given, 23 if none
	//
	/////////////////////////////////////////////////////////////////////////
    public static void main(String[] args)
		{
        // The port defaults to 23; a non-numeric argument throws NumberFormatException before any
        // socket is opened.
        new TelnetServer((args.length>0)?Integer.parseInt(args[0]):23,"Test");
		}
}
