/*
 * Relays one HTTP exchange per accepted connection, rewriting bytes in both directions. Each
 * instance is a thread. It buffers the whole client request, substitutes the proxy name with the
 * server name, fixes Content-Length and sends it to the server named in system properties. It then
 * buffers the whole response, applies a different set of substitutions, fixes Content-Length again
 * and returns it before closing both sockets. System properties are the shared configuration. Each
 * connection keeps its own replacement map, which run swaps between the two phases.
 */
package com.milador.util.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Iterator;

public class IplanetProxy extends Thread
{
    private final int IGNORE = 0;
    private final int KEEP_TRYING = 1;
    private final int MATCH = 2;
    private Socket penClient = null;
    private Socket penServer = null;
    private InputStream fromPen = null;
    private OutputStream toPen = null;
    private InputStream fromServer = null;
    private OutputStream toServer = null;
    private HashMap replacements = new HashMap();

    /**
     * Used by main with a freshly accepted socket.
     */
    IplanetProxy(Socket s)
    {
        penClient = s;
    }

    /**
     * Must be called instead of start: run needs the client streams set here. The one-second
     * timeout is what ends run's read loop when the client goes quiet.
     */
    public final void startProxy() throws Exception
    {
        // Initialize the client's streams; the server's are opened once the request has been read
        penClient.setSoTimeout(1000);
        fromPen = penClient.getInputStream();
        toPen = penClient.getOutputStream();
        start();
    }

    /**
     * Keyed by the search text, so registering the same text again replaces the earlier
     * replacement. Both strings are turned into bytes in the default charset.
     */
    private void startReplace(final String replace, final String withThis)
    {
        Replacement newReplacement = new Replacement()
        {
            public byte[] toReplace()
            {
                return replace.getBytes();
            }

            public byte[] replacement()
            {
                return withThis.getBytes();
            }
        };
        replacements.put(replace, newReplacement);
    }

    private void stopReplace(String replace)
    {
        replacements.remove(replace);
    }

    /**
     * Scans left to right and replaces non-overlapping matches. Example: "ab"→"Z" over "aab": at
     * i=0, 'a' matches and then 'a'≠'b', so 'a' is copied. At i=1 both bytes match, so "Z" is
     * written and i skips ahead, giving "aZ".
     */
    private ByteArrayOutputStream convertData(ByteArrayOutputStream data, Replacement replacement)
    {
        byte[] toReplace = replacement.toReplace();
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        byte[] byteData = data.toByteArray();
        boolean match;
        for (int i = 0; i < byteData.length; i++)
        {
            match = true;
            for (int j = 0; j < toReplace.length && i + j < byteData.length; j++)
            {
                if (toReplace[j] != byteData[i + j])
                {
                    // A match may start inside the failed one: go on from the next byte
                    result.write(byteData, i, 1);
                    match = false;
                    break;
                }
            }
            // Example: "abc" over "xab": at i=1 the bytes "ab" match until the data ends, so "ab"
            // is copied unchanged and the scan stops.
            if (match && i + toReplace.length > byteData.length)
            {
                // A partial match at the end of the data is kept as it is
                result.write(byteData, i, byteData.length - i);
                break;
            }
            if (match)
            {
                // OutputStream.write(byte[]) is declared to throw IOException, which is why the
                // call sits in a try.
                try
                {
                    result.write(replacement.replacement());
                }
                catch (Exception e)
                {
                }
                // Skips the rest of the matched bytes; the loop's own increment covers the last
                // one.
                i += toReplace.length - 1;
            }
        }
        return result;
    }

    /**
     * An HTTP message whose Content-Length header gives the length of its body, which the
     * replacements may have changed.
     */
    private static ByteArrayOutputStream fixContentLength(ByteArrayOutputStream message) throws IOException
    {
        // ISO-8859-1 maps each byte to one char, so the string length equals the byte count and
        // the bytes round-trip exactly.
        String text = message.toString("ISO-8859-1");
        int body = text.indexOf("\r\n\r\n");
        if (body < 0)
            return message;
        // The regex is case-insensitive and multiline, and it is applied only to the header.
        // Example: a 120-char message with the blank line at index 100 gets a length of 120-100-4
        // = 16. A message with no Content-Length header is left unchanged.
        String head = text.substring(0, body).replaceAll("(?im)^(content-length:\\s*)\\d+", "$1" + (text.length() - body - 4));
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        result.write((head + text.substring(body)).getBytes("ISO-8859-1"));
        return result;
    }

    /**
     * Each replacement runs on the output of the one before. HashMap order is unspecified, so one
     * replacement may act on text another has just produced.
     */
    private ByteArrayOutputStream convertData(ByteArrayOutputStream data)
    {
        ByteArrayOutputStream result = data;

        Iterator replacements = this.replacements.values().iterator();
        while (replacements.hasNext())
        {
            result = convertData(result, (Replacement) replacements.next());
        }
        return result;
    }

    /**
     * The worker thread that handles the incoming pen server connection.
     */
    public final void run()
    {
        //-----------------------------------
        // Update of HTTP request data
        // -----------------------------------
        // Transfer the data to the real server
        byte[] buf = new byte[1024];
        ByteArrayOutputStream readStream = null;
        int read = 0;

        try
        {
            // During the request phase, every occurrence of the proxy name becomes the server
            // name.
            startReplace(System.getProperty("proxyname"), System.getProperty("servername"));

            readStream = new ByteArrayOutputStream();
            // The read ends when the client closes, or when one second passes without data and the
            // read throws a timeout. Only then is anything forwarded.
            while (true)
            {
                try
                {
                    read = fromPen.read(buf);
                }
                catch (IOException e)
                {
                    break;
                }
                if (read <= 0)
                {
                    break;
                }
                readStream.write(buf, 0, read);
            }

            // The server is contacted only after the whole request is buffered. serverport must
            // parse as an int.
            penServer = new Socket(System.getProperty("servername"), Integer.parseInt(System.getProperty("serverport")));
            penServer.setSoTimeout(1000);
            toServer = penServer.getOutputStream();
            fromServer = penServer.getInputStream();
            // Replacements run before the length fix, so Content-Length matches the rewritten
            // body.
            fixContentLength(convertData(readStream)).writeTo(toServer);
            toServer.flush();

            // The request substitution is dropped before the response is read, and the response
            // set is installed. Because the length fix ignores case, the renamed header names are
            // still found.
            stopReplace(System.getProperty("proxyname"));
            startReplace("content-type", "content-Type");
            startReplace("content-length", "content-Length");
            startReplace("Flyktingar", "Kalle Anka");
            startReplace("Stockholm", "Ankeborg");

            // -----------------------------------
            // Read the incomming response stream data
            // -----------------------------------
            // Send the data back to the pen
            readStream = new ByteArrayOutputStream();
            // Buffers the whole response, ending on close or on one second without data, exactly
            // as for the request.
            while (true)
            {
                try
                {
                    read = fromServer.read(buf);
                }
                catch (IOException e)
                {
                    break;
                }
                if (read <= 0)
                {
                    break;
                }
                readStream.write(buf, 0, read);
            }

            fixContentLength(convertData(readStream)).writeTo(toPen);
            toPen.flush();

            // Clean-up
            penClient.close();
            penServer.close();
        }
        catch (Exception e)
        {
            // reported, and both connections closed
            e.printStackTrace();
            // penClient is closed first, so it is still closed when penServer is null and its
            // close throws into the ignored catch.
            try
            {
                penClient.close();
                penServer.close();
            }
            catch (Exception ignore)
            {
            }
        }
    }

    public static final void main(String[] args)
    {
        try
        {
            // A single "?" argument prints usage and exits.
            if ((args.length > 0) && (args[0].equals("?")))
            {
                System.out.print("Parameters: -Dservername=a -Dserverport=b -Dproxyname=c -Dproxyport=d");
                System.exit(0);
            }

            // Each missing property gets a default, and a notice is collected and printed once.
            String error = "";

            if (System.getProperty("servername") == null)
            {
                System.setProperty("servername", "www.dn.se");
                error = "System property 'servername' not set - using 'www.dn.se'";
            }

            if (System.getProperty("serverport") == null)
            {
                System.setProperty("serverport", "80");
                error += "\r\nSystem property 'serverport' not set - using '80'";
            }

            if (System.getProperty("proxyport") == null)
            {
                System.setProperty("proxyport", "8080");
                error += "\r\nSystem property 'proxyport' not set - using '8080'";
            }

            if (System.getProperty("proxyname") == null)
            {
                System.setProperty("proxyname", "localhost");
                error += "\r\nSystem property 'proxyname' not set - using 'localhost'";
            }

            if (error.length() > 0)
                System.out.print(error);

            Socket clientSocket;
            ServerSocket listeningSocket = new ServerSocket(Integer.parseInt(System.getProperty("proxyport")));
            // Each accepted connection gets its own thread. A failing startProxy is only printed,
            // and the loop keeps accepting.
            while (true)
            {
                clientSocket = listeningSocket.accept();
                IplanetProxy connection = new IplanetProxy(clientSocket);
                try
                {
                    connection.startProxy();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * A pair of byte sequences: the text to find and the text to put in its place.
     */
    interface Replacement
    {
        byte[] toReplace();

        byte[] replacement();
    }
}
