/*
 * Serves one HttpServlet over plain HTTP. The constructor binds a server socket, starts a pool of
 * worker processors and a listener thread, and registers a shutdown hook. The listener calls init
 * on the servlet, then loops accepting connections. For each one it takes an idle processor from
 * the stack, or creates one up to the maximum, and assigns the socket to it; each processor pushes
 * itself back through recycle when done. stopRunning sets the stop flag and closes the socket,
 * which ends the accept loop and leads to destroy.
 */
package com.milador.util.net;

import com.milador.util.DebugLogObserver;
import com.milador.util.Log;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Stack;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ServletRunner implements Runnable 
{
	/**
	 * Starts a demo server on port 8031 whose servlet answers every GET and POST with a fixed HTML
	 * page, with tracing on for this package.
	 */
	public final static void main(String[] args)
	{
		try {
		  DebugLogObserver obs = new DebugLogObserver("Test servlet");					  
		  obs.addTracePath("com.milador.util.net.*");
		  Log.startTrace(obs);
		  HttpServlet testServlet = new HttpServlet()
		  {
			@Override
			public void doGet(HttpServletRequest req, HttpServletResponse res)
					throws ServletException, IOException {
				String html = "<html><body>Hello world</body></html>";
				res.setContentType("text/html");
				res.getOutputStream().write(html.getBytes());
			}
			  
			@Override
			public void doPost(HttpServletRequest req, HttpServletResponse res)
					throws ServletException, IOException {
				doGet(req, res);
			}
			
		  };
		  new ServletRunner(testServlet, 8031);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}	
	
	// --- Attributes of the ServletRunner itself
	private HttpServlet servlet = null;
	private int port;
	/**
	 * Backlog passed to the ServerSocket: how many pending connections may queue before accept
	 * takes them.
	 */
	private int acceptCount = 100;
	  
	// --- Worker threads ---	
	private int currentProcessors = 0;
	protected int minProcessors = 5;
	private int maxProcessors = 20;	
	/**
	 * Read timeout in milliseconds applied to each accepted socket.
	 */
	private int connectionTimeout = 10000;	
	/**
	 * Holds idle processors. It is guarded by its own monitor, which getServletProcessor also
	 * waits on.
	 */
	private Stack processors = new Stack();	  			 
			   
	private ServerSocket serverSocket = null;
	/**
	 * Set by stopRunning before the server socket is closed, so the listener can tell a shutdown
	 * from an ordinary accept failure.
	 */
	private boolean stop = false;

	public ServletRunner(HttpServlet servlet, int port) throws Exception
	{
		this.servlet = servlet;
		this.port = port;
	    // Create server socket
	    try 
	    {
	      serverSocket =  new ServerSocket(port, acceptCount);
	      // Port 0 lets the system choose a free port; the chosen number is read back so getPort
	      // reports the real one.
	      if (this.port == 0)
	      {
	          this.port = serverSocket.getLocalPort();
	      }
	    } 
	    catch (IOException e) 
	    {
	      throw new Exception("open " + e);
	    }
	    Log.trace(this, "ServerSocket: " + serverSocket);
	    	    
	    // Create worker threads
	    for (currentProcessors = 0; currentProcessors < minProcessors; currentProcessors++) 
	    {
			  // The loop uses the currentProcessors field itself as its counter, so it ends at
			  // minProcessors (5) and getServletProcessor counts further workers from there.
			  ServletProcessor processor = new ServletProcessor(this, currentProcessors);
			  recycle(processor);
	    }
	    Runtime.getRuntime().addShutdownHook(new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					stopRunning();
				}
				catch (Exception e)
				{
					// Ignore
				}
			}
		}));

	    new Thread(this).start();
	}

	// --- Getters
	public int getPort()
	{
		return port;
	}
	public HttpServlet getServlet()
	{
		return servlet;
	}

	
	
	/**
	 * Returns a processor to the pool of idle processors.
	 */
	public void recycle(ServletProcessor processor) 
	{
		synchronized (processors)
		{	  
			processors.push(processor);
			// Wakes a listener blocked in getServletProcessor waiting for an idle worker.
			processors.notifyAll();
		}
	}
	
	/**
	 * Returns an idle worker if there is one. Otherwise it creates one while fewer than
	 * maxProcessors exist, and failing that waits on the pool until recycle pushes one. For
	 * example, with 20 workers all busy the next connection waits here, and the listener accepts
	 * nothing meanwhile.
	 */
	private ServletProcessor getServletProcessor()
	{
		ServletProcessor result = null;
	    synchronized (processors) 
	    {
	      while (result == null) 
	      {
	          // Check for an inactive worker thread
	          if (!processors.empty()) 
	          {
	            result = (ServletProcessor) processors.pop();
	            continue;
	          }
	          if (currentProcessors < maxProcessors) 
	          {
	        		  Log.trace(this, "New processor "+currentProcessors,
	        				     " "+maxProcessors);	
	        		  // A new worker is returned directly, not pushed; it reaches the pool only
	        		  // via recycle after its first request.
	        		  result = new ServletProcessor(this, currentProcessors);	        		  
	        		  currentProcessors++;	        		  
	        		  continue;	        	  
	          }
	          // None available, wait for one to be recycled
	          try 
	          {
	            processors.wait();
	          }
	          catch (InterruptedException ie) 
	          {
	              // Ignore
	          }
	      }
	    }
	    return(result);
	}
	  
	
	public synchronized void stopRunning() 
	{
		// Set before closing, because closing makes the blocked accept in run throw, and run
		// checks this flag to decide whether to stop.
		stop=true;
	    try 
	    {      
	      if (serverSocket != null) 
	      {
	        serverSocket.close();
	        serverSocket = null;
	      }
	    }
	    catch (Exception e) 
	    {  
	        // Ignore
	    }
	}
	
	public void run() 
	{
		Log.trace(this,"Starting main listening loop");
		try
		{
			Log.trace (this, "Calling 'init' on servlet");
			// If init fails, the listener returns before accepting any connection, and destroy is
			// not called.
			getServlet().init();
		}
		catch (Exception e)
		{
			Log.logFatal("Error in servlet init",e);
			return;
		}
	    while (!stop) 
	    {
	    	Socket socket = null;
	        try 
	        {
	        		Log.trace(this, "Waiting...");
	        		socket = serverSocket.accept();
	        		Log.trace(this, "Got accept (socket='", socket, "'"); 
	          
	        		socket.setKeepAlive(false);
	        		socket.setSoTimeout(connectionTimeout);
	        } 
	        catch (IOException e)
	        {
	        		// An IOException after stopRunning means the socket was closed on purpose;
	        		// otherwise the failed accept is skipped and the loop goes on.
	        		if (stop)
	        		{
	        			Log.trace(this,"Stopping...");
		    			break;	        			
	        		}
	        		else
	        		{
	        			Log.trace(this, "Exception in main listening loop");
	        			continue; // Just continue with the next connection
	        		}
	        }    
	        // May block until a worker is recycled.
	        ServletProcessor processor = getServletProcessor();
	           
	        if (processor != null) 
	        {
	            processor.assign(socket);
	        } 
	        else 
	        {
	          	try 
	          	{
	        			Log.trace(this, "No processors available");
	            		socket.getOutputStream().write(HttpConstants.SERVER_TOO_BUSY.getBytes());
	            		socket.close();
	            } 
	          	catch (IOException e) 
	          	{               	
	          	}              
	        } 
	    }    
		try
		{
			Log.trace (this, "Calling 'destroy' on servlet");
			// Called once the loop ends after stop is set.
			getServlet().destroy();
		}
		catch (Exception e)
		{
			// Ignore
		}
	}
}
