/*
 * Runs a pooled worker thread that handles one accepted socket per cycle. The listener hands a
 * socket over through assign, and the worker's run loop picks it up. process then parses the
 * request, calls the runner's servlet and closes the socket, and the worker returns itself to the
 * runner's idle pool. The available flag is guarded by this object's monitor and is the handoff
 * between the two threads: assign waits until it is false, and run waits until it is true.
 */
package com.milador.util.net;

import com.milador.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import javax.servlet.ServletResponse;

/**
 * Worker thread that serves one client socket at a time for a ServletRunner.
 */
final  class ServletProcessor implements Runnable
{

	private ServletRunner runner = null;
	private Socket socket = null;
	/**
	 * True while assign has stored a socket that run has not yet taken.
	 */
	private boolean available = false;
	
	public ServletProcessor(ServletRunner runner, int id)
	{
		this.runner=runner;
		Thread thread = new Thread(this, "ServletProcessor[" + id + "]");
	    // The thread starts at construction, so the worker is already waiting in run before any
	    // assign. Daemon threads do not keep the JVM alive.
	    thread.setDaemon(true);
	    thread.start();
	}

	synchronized void assign(Socket socket) 
	{
        // Waits while an earlier socket has not yet been taken by run; the notifyAll in run ends
        // this wait.
        while (available) 
        {
          try 
          {
            wait();
          }
          catch (InterruptedException e) 
          {
          		// Ignore
          }
        }
        try
        {
        		// Replaces the read timeout set when the connection was accepted with 1000 ms, so
        		// a blocking read during processing gives up after one second.
        		socket.setSoTimeout(1000);
        }
        catch (Exception e)
        {
        		// Ignore
        }
        this.socket = socket;
        available = true;
        // Wakes run, which is waiting for available to become true.
        notifyAll();
    }	

	  private void process()
      {
		  OutputStream output = null;
	      InputStream input = null;
	      try 
	      {
			  input = socket.getInputStream();
			  output = socket.getOutputStream();

			  // create Request object and parse
			  SimpleServletRequest request = new SimpleServletRequest(input);

			  // create Response object
			  SimpleServletResponse response = new SimpleServletResponse(output);

			  ServletResponse servletResponse = response.createHttpServletResponse();
			  runner.getServlet().service(request.createHttpServletRequest(), servletResponse);
			  // The headers go out with the first write: a response without a body sends them here
			  servletResponse.getOutputStream().write(new byte[0]);
		  }
	      catch (Exception e) 
	      {
	         Log.trace(this,"Exception in process (", e,")");
	         if (output!=null)
	         {
		         Log.trace(this,"Trying to report error to client");
		         try
		         {
		        	 // The exception text is escaped so characters such as < show literally in the
		        	 // page; for example "a<b" becomes "a&lt;b".
		        	 String report = "HTTP/1.0 500 Internal Server Error\r\nContent-Type: text/html\r\n\r\n<B>Error in servlet</B><P>"+escapeHtml(String.valueOf(e));
		        	 output.write(report.getBytes());
		         }
		         catch (Exception e2)
		         {
		        	 Log.trace(this, "Failed to report to client '",e2,"'");
		         }
	         }
	      }
	      try 
	      {	  
	          Log.trace(this,"Closing socket");
	    	  // Reached after both a normal response and the error path, so the connection is
	    	  // closed either way.
	    	  socket.close();
	    	  Log.trace(this,"Socket closed");
	      }
	      catch (IOException e) 
	      {    	  
	    	  e.printStackTrace();
	      }
	      // Cleared so the finished connection is not held until the next assign.
	      socket = null;
      }

	/**
	 * Replaces the five HTML special characters with entities and copies every other character
	 * unchanged.
	 */
	private static String escapeHtml(String text)
	{
		StringBuffer sb = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			switch (c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	public void run() 
	{
		Log.trace(this,"ServletProcessor started");
		
	    // so that this thread runs forever
	    while (true) 
	    {	      
	      synchronized (this) 
	      {
	        while (!available) 
	        {
	          try 
	          {
	            wait();
	          }
	          catch (InterruptedException e) 
	          {
	            e.printStackTrace();
	          }
	        }
	        // Clearing the flag and notifying lets an assign that is waiting store its socket.
	        available = false;
	        notifyAll();
	      }
	      // Runs outside the lock, so assign is not blocked for the whole request.
	      process();
	      // The worker goes back into the pool only after processing, which is when
	      // getServletProcessor can hand it out again.
	      runner.recycle(this);
          
	    }
	}
	
}
