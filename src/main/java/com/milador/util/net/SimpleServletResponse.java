/*
 * Collects the status, content type, headers and content length a servlet sets on an
 * HttpServletResponse proxy. It writes them to the socket as an HTTP/1.0 header block on the first
 * write to the response's output stream. invoke answers calls by method name, storing ready-made
 * header lines or map entries. The stream wrapper writes the header block once, then passes bytes
 * straight through, so anything set after the first write is not sent.
 */
package com.milador.util.net;

import com.milador.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.ServletOutputStream;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

final class SimpleServletResponse implements InvocationHandler
{
    private static final String SET_CONTENT_TYPE = "setContentType";
    private static final String SET_STATUS = "setStatus";
    private static final String SET_HEADER = "setHeader";
    private static final String SET_CONTENT_LENGTH = "setContentLength";
    private static final String SET_DATE_HEADER = "setDateHeader";
    private static final String GET_OUTPUT_STREAM = "getOutputStream";

    /**
     * Maps a header name to the Date.toString text of the time given to setDateHeader.
     */
    private HashMap dateHeaders = new HashMap();
    /**
     * Holds setHeader values, one per name; a later call with the same name replaces the earlier
     * value.
     */
    private HashMap headers = new HashMap();
    private String contentLengthLine = null;
    private String contentTypeLine = null;
    private String statusLine = null;
    
    private  ServletOutputStream servletOutputStream = null;


    private final static ServletOutputStream createServletOutputStream(final SimpleServletResponse parent, final OutputStream outputStream)
    {
        return new ServletOutputStream()
        {
            // Set before writeHttpHeaders is called, because that method writes through this same
            // stream; if it were set afterwards, each header write would start the headers again
            // without end.
            boolean headersWritten = false;

            public void write(int i)
                throws IOException
            {
                if (!headersWritten)
                {
                    headersWritten = true;
                    parent.writeHttpHeaders();
                }
                outputStream.write(i);
            }

            public void write(byte[] b)
                throws IOException
            {
                if (!headersWritten)
                {
                    headersWritten = true;
                    parent.writeHttpHeaders();
                }
                outputStream.write(b);
            }

            public void write(byte[] b, int off, int len)
                throws IOException
            {
                if (!headersWritten)
                {
                    headersWritten = true;
                    parent.writeHttpHeaders();
                }
                outputStream.write(b, off, len);
            }
        };
    }
    
    
    public SimpleServletResponse(OutputStream outputStream)
    {
        servletOutputStream= createServletOutputStream(this, outputStream);
    }

    /**
     * The default is to just handle a HttpServletResponse.
     */
    public ServletResponse createHttpServletResponse()
    {
        return (ServletResponse)Proxy.newProxyInstance(HttpServletResponse.class.getClassLoader(),
            new Class[] { HttpServletResponse.class },
            this);
    }
    

    private static final boolean isMethod(Method m, String name)
    {
        return name.equals(m.getName());
    }
    

    public Object invoke(Object proxy, Method method, Object[] args)
        throws Throwable
    {
        if (isMethod(method, SET_CONTENT_TYPE))
        {
            // Stored as a full header line; a later call replaces the earlier one.
            contentTypeLine="Content-Type: "+ args[0]+"\r\n";
            Log.trace(this, "Content type set to '",args[0],"'");
            return null;
        }
        
        if (isMethod(method, SET_STATUS))
        {
        	// Only the code is written, so setStatus(404) gives "HTTP/1.0 404" with no reason
        	// phrase. If unset, writeHttpHeaders sends 200 OK.
        	statusLine="HTTP/1.0 "+ args[0]+"\r\n";
        	Log.trace(this, "Status set to ",args[0]);
            return null;
        }
        
       
        if (isMethod(method, SET_HEADER))
        {
        	headers.put(args[0],args[1]);
        	Log.trace(this, "Header '",args[0],"' set to '",args[1],"'");
        	return null;
        }
        
        if (isMethod(method, SET_CONTENT_LENGTH))
        {
        	contentLengthLine ="Content-Length: "+ args[0]+"\r\n";
        	Log.trace(this, "Content length set to ",args[0]);
            return null;
        }

        if (isMethod(method, SET_DATE_HEADER))
        {
        	// args[1] arrives as a Long because the proxy boxes the primitive long parameter.
        	String dateString = new Date(((Long)args[1]).longValue()).toString();
        	dateHeaders.put(args[0],dateString);
        	Log.trace(this, "Date header '",args[0],"' set to '",dateString,"'");
        	return null;
        }
        
        
        if (isMethod(method, GET_OUTPUT_STREAM))
        {
            return servletOutputStream;
        }        

        throw new NoSuchMethodException("SimpleServletResponse does not implement " + method.getName());
    }
    
    
    /**
     * Writes the status line, content type, setHeader entries in HashMap order, content length and
     * date headers, then a fixed engine line and the blank line that ends the header block. A
     * response that only calls setContentType("text/html") before its first write sends "HTTP/1.0
     * 200 OK", "Content-Type: text/html", the engine line, then the body.
     */
    private final void writeHttpHeaders()
    throws IOException
	{
    	if (statusLine==null)
    	{
    		statusLine = "HTTP/1.0 200 OK\r\n";
    	}
    	// Goes through the wrapped stream, whose headersWritten flag is already true, so these
    	// bytes pass straight to the socket.
    	servletOutputStream.write(statusLine.getBytes());
    	
    	if (contentTypeLine!=null)
    	{
    		servletOutputStream.write(contentTypeLine.getBytes());
    	}
    	Iterator headerFields = headers.keySet().iterator();
    	while (headerFields.hasNext())
    	{
    		String headerField = (String)headerFields.next(); 
    		String headerString = headerField+": "+headers.get(headerField)+"\r\n";
    		servletOutputStream.write(headerString.getBytes());
    	}
    	if (contentLengthLine!=null)
    	{
    		servletOutputStream.write(contentLengthLine.getBytes());
    	}
    	
    	headerFields = dateHeaders.keySet().iterator();
    	while (headerFields.hasNext())
    	{
    		String headerField = (String)headerFields.next(); 
    		String headerString = headerField+": "+dateHeaders.get(headerField)+"\r\n";
    		servletOutputStream.write(headerString.getBytes());
    	}
    	
    	servletOutputStream.write(("Servlet-Engine: Milador 1.0\r\n\r\n").getBytes());
	}
}
