/*
 * Parses an HTTP request from a socket stream and exposes it as an HttpServletRequest through a
 * dynamic proxy. The constructor reads the request line and header lines up to the first blank
 * line, recording the method, the query string and the headers keyed in upper case; the body is
 * left in the stream. Every call on the proxy goes to invoke, which answers by method name from
 * these fields. Parameters are parsed lazily on the first getParameter or getParameterNames: from
 * the query string for a GET and from the body otherwise. After that the remaining input is
 * drained.
 */
package com.milador.util.net;

import com.milador.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.ServletInputStream;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpUtils;

/**
 * This class assumes that some really basic request will be made.
 * It only recognizes POST and GET methods, simple "key: value" headers,
 * the query string and post data.
 */
final class SimpleServletRequest implements InvocationHandler
{
    private static final String GET_METHOD = "getMethod";
    private static final String GET_CONTENT_TYPE = "getContentType";
    private static final String GET_REMOTE_HOST = "getRemoteHost";
    private static final String GET_INPUT_STREAM = "getInputStream";
    private static final String GET_CONTENT_LENGTH = "getContentLength";
    private static final String GET_QUERY_STRING = "getQueryString";
    private static final String GET_HEADER_NAMES = "getHeaderNames";
    private static final String GET_HEADER = "getHeader";
    private static final String GET_PARAMETER = "getParameter";
    private static final String GET_PARAMETER_NAMES = "getParameterNames";
    private static final String GET = "GET";
    private static final String POST = "POST";
    
    

    /**
     * Wraps the socket stream. The header parser, the lazy parameter parsing and getInputStream
     * all read from this one stream, so whichever reads first consumes those bytes.
     */
    private ServletInputStream servletInputStream;
    /**
     * Stays null if no line starts with GET or POST.
     */
    private String method = null;
    private final HashMap headers = new HashMap();
    
    /**
     * Maps each parameter name to a String[] of values; setupPostData builds it on first use.
     */
    private Hashtable postData = null;
    private String query = null;
    
    

    public SimpleServletRequest(InputStream inputStream)
        throws IOException
    {
        this.servletInputStream = createServletInputStream(inputStream);
        processHttpHeaders();
    }

    
    private final void processHttpHeaders()
        throws IOException
    {
        Log.trace(this, "Processing HTTP headers");
        while (true)
        {
            byte[] readBuffer = new byte[1024];
            int len = servletInputStream.readLine(readBuffer, 0, readBuffer.length);
            if (len < 0)
            {
                // The stream ended before the blank line that closes the headers.
                throw new IOException();
            }

            // Remove CR/LF
            String httpLine = new String(readBuffer, 0, len);
            // Strips every trailing CR and LF, so "\r\n" and bare "\n" line endings give the same
            // text.
            while (httpLine.endsWith("\r") || httpLine.endsWith("\n")  )
            {
                httpLine = httpLine.substring(0, httpLine.length() - 1);
            }

            // The blank line ends the headers; the body, if any, is still unread in the stream.
            if (httpLine.length() == 0)
            {
                Log.trace(this, "Finished processing HTTP headers");
                break;
            }
            else
            {
                Log.trace(this, "Processing '",httpLine,"'");
                // Detect the request method from the start of the line
                if (httpLine.startsWith(POST))
                {
                    Log.trace(this, "Detected a POST");
                    method = "POST";
                    query = parseQueryString(httpLine);
                    Log.trace(this, "Query String=",query);
                }
                else if (httpLine.startsWith(GET))
                {   Log.trace(this, "Detected a GET");
                    method = "GET";
                    query = parseQueryString(httpLine);
                    Log.trace(this, "Query String=",query);
                }
                
                
                else
                {
                    // Handle a header in HTTP format "key: value"; the value is the rest of the line
                    StringTokenizer tokens = new StringTokenizer(httpLine, ": ");
                    if (tokens.hasMoreTokens())
                    {
                        String headerName = tokens.nextToken();
                        if (tokens.hasMoreElements())
                        {
                            // The tokenizer splits on ':' and ' ', but nextToken("") returns the
                            // rest of the line unsplit, so a value may itself contain colons. For
                            // example "Host: example:8080" gives key "HOST", rest ": example:8080"
                            // and value "example:8080". A line with no value, such as "Foo" or
                            // "Foo:", adds nothing.
                            headers.put(headerName.toUpperCase(), tokens.nextToken("").substring(1).trim());
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Returns the text between the first '?' and the next space, or "" if either is missing. For
     * "GET /x?a=1&b=2 HTTP/1.0", qPos is 6 and the space is 8 past it, so the result is
     * substring(7, 14) = "a=1&b=2".
     */
    private static final String parseQueryString(String httpLine)
    {
    	 int qPos = httpLine.indexOf('?');
         if (qPos > 0)
         {
        	 int sPos = httpLine.substring(qPos).indexOf(' ');
        	 if (sPos>0)
        	 {
        		 return httpLine.substring(qPos+1,sPos + qPos);
        	 }
        	 else
        	 {
        		 return "";
        	 }
         }
         else
         {
        	 return "";
         }
    }

    

    /**
     * The default is to just handle a HttpServletRequest.
     */
    public ServletRequest createHttpServletRequest()
    {
        // Every method of the proxy, including those HttpServletRequest inherits from
        // ServletRequest, is dispatched to invoke on this object.
        return (ServletRequest)Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
            new Class[] { HttpServletRequest.class },
            this);
    }
    


    private static final boolean isMethod(Method m, String name)
    {
        return name.equals(m.getName());
    }
    
    
   
    /**
     * Synchronized and guarded by the null check, so parsing and draining happen at most once even
     * if several threads call it.
     */
    private synchronized void setupPostData()
    {
    	if (postData==null)
    	{
    		String contentLength = (String)headers.get(HttpConstants.CONTENT_LENGTH.toUpperCase());
    		int len = 0;
    		if (contentLength != null)
    		{
    			// A non-numeric Content-Length throws NumberFormatException here, which reaches
    			// the servlet from its proxy call.
    			len = Integer.parseInt(contentLength);
    		}
    		// A GET has its parameters in the query string
    		postData = "GET".equals(method) ? HttpUtils.parseQueryString(query) : HttpUtils.parsePostData(len, servletInputStream);
    		// Ensure that ALL the post data has been read in, to avoid confusing the connection!
    		try
    		{
		        // Reading stops at end of stream or when a read throws, for instance when the
		        // one-second socket timeout set by ServletProcessor.assign expires.
		        while (servletInputStream.read() >= 0)
		        {
		        }
    		}
    		catch (Exception e)
    		{
    			// Ignore
    		}
    	}
    }

    public final Object invoke(Object proxy, Method method, Object[] args)
        throws Throwable
    {
        // Dispatch on the method name only; any method not handled below
        // is not supported.
        if (isMethod(method, GET_METHOD))
        {
        	return this.method;
        }
        
        if (isMethod(method, GET_CONTENT_TYPE))
        {
        	return headers.get(HttpConstants.CONTENT_TYPE.toUpperCase());
        }
        
        if (isMethod(method, GET_REMOTE_HOST)) 
        {
            // Taken from a request header named by HttpConstants.REMOTE_HOST, not from the socket.
            // A port after the first colon is dropped, so "host:8080" gives "host".
            String remoteHost = (String)headers.get(HttpConstants.REMOTE_HOST.toUpperCase());
            if (remoteHost != null)
            {
                int colon = remoteHost.indexOf(':');
                if (colon > 0)
                {
                    remoteHost = remoteHost.substring(0, colon);
                    return remoteHost;
                }
                else
                {
                    return remoteHost;
                }
            }
            else
            {
                return null;
            }
        }
        
        if (isMethod(method, GET_CONTENT_LENGTH))
        {
        	String contentLength = (String)headers.get(HttpConstants.CONTENT_LENGTH.toUpperCase());
        	if (contentLength != null)
        	{
        		// A non-numeric value throws NumberFormatException; a missing header gives 0.
        		return new Integer(contentLength);
        	}
        	else
        	{
        		return new Integer(0);
        	}
        }
        if (isMethod(method, GET_INPUT_STREAM))
        {
            return servletInputStream;
        }        
        
        
        if (isMethod(method, GET_QUERY_STRING))
        {
        	return query;
        }
                

        if (isMethod(method, GET_HEADER_NAMES))
        {
            Vector v = new Vector();
            v.addAll(headers.keySet());
            // Names come back in upper case, as processHttpHeaders stored them.
            return v.elements();
        }        

        if (isMethod(method, GET_HEADER)) 
        {
        	// The name is upper-cased to match the stored keys, so lookup ignores case.
        	return headers.get(((String)args[0]).toUpperCase());
        }
        
        if (isMethod(method, GET_PARAMETER))
        {
        	setupPostData();
        	// Several values for one name are joined with commas; for example "a=1&a=2" gives
        	// "1,2".
        	String[] parameter = (String[])postData.get(args[0]);
        	if (parameter == null)
        	{
        		return null;
        	}
        	StringBuffer res = new StringBuffer();
        	for (int i=0;i<parameter.length;i++)
        	{
        		if (i>0)
        		{
        			res.append(",");
        		}
        		res.append(parameter[i]);
        	}
        	return res.toString();
        }
        
        if (isMethod(method, GET_PARAMETER_NAMES))
        {
        	setupPostData();
        	return postData.keys();
        }
        
          
        
        // This checked exception is not declared by the interface methods, so the proxy throws it
        // to the caller wrapped in UndeclaredThrowableException.
        throw new NoSuchMethodException("SimpleServletRequest does not implement " + method.getName());
    }
    

    /**
     * Only read() is implemented, so readLine and the other inherited reads take bytes from the
     * socket one at a time through it.
     */
    private final static ServletInputStream createServletInputStream(final InputStream inputStream)
    {
        return new ServletInputStream()
        {
            public int read()
                throws IOException
            {
                return inputStream.read();
            }
        };
    }
}
