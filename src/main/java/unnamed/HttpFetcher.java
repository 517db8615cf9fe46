/*
 * Performs HTTP requests either directly to the target host or through AppState.gatewayAddress,
 * with the real host in an X-Online-Host header, as chosen by AppState.useCmnet. pingHost and
 * pingGateway are probes: the first to succeed fixes that mode, sets the shared connectionChecked
 * flag and saves the config. The request methods wait for that flag before connecting.
 * requestInternal returns a whole body, while openStream leaves a stream open for closeStreams to
 * release. Relative URLs resolve against the host and basePath left by the last absolute URL, so
 * one instance carries state between calls.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class HttpFetcher
{

    public HttpFetcher()
    {
        host = "";
        connection = null;
        gatewayConnection = null;
        pingConnection = null;
        input = null;
        basePath = "";
        contentLength = 0L;
        rangeEnd = 0L;
    }

    /**
     * Any response code, returned without an exception, counts as reaching the service host
     * directly.
     */
    public final void pingHost()
    {
        try
        {
            pingConnection = (HttpConnection)Connector.open((new StringBuffer()).append("http://").append(ServerConfig.serviceHost).toString(), Connector.READ_WRITE, true);
            pingConnection.setRequestMethod("GET");
            pingConnection.getResponseCode();
            // Only the first successful probe decides the mode; a later success from either probe
            // leaves useCmnet as it is.
            if(!connectionChecked)
            {
                AppState.useCmnet = true;
                connectionChecked = true;
                AppState.saveConfig();
            }
            pingConnection.close();
            pingConnection = null;
        }
        catch(Exception exception)
        {
            // If Connector.open itself threw, pingConnection may be null; the inner catch absorbs
            // the resulting failure of close.
            try
            {
                pingConnection.close();
            }
            catch(Exception ignored) { }
            pingConnection = null;
        }
    }

    /**
     * Probes through the gateway, using whatever host the last absolute URL set ("" on a fresh
     * instance). Success selects gateway mode.
     */
    public final void pingGateway()
    {
        try
        {
            gatewayConnection = (HttpConnection)Connector.open((new StringBuffer()).append("http://").append(AppState.gatewayAddress).append("/").toString(), Connector.READ_WRITE, true);
            gatewayConnection.setRequestProperty("X-Online-Host", host);
            gatewayConnection.setRequestMethod("GET");
            gatewayConnection.getResponseCode();
            if(!connectionChecked)
            {
                connectionChecked = true;
                AppState.useCmnet = false;
                AppState.saveConfig();
            }
            gatewayConnection.close();
            gatewayConnection = null;
        }
        catch(Exception exception)
        {
            try
            {
                gatewayConnection.close();
            }
            catch(Exception ignored) { }
            gatewayConnection = null;
        }
    }

    /**
     * Returns null without touching the network when AppState.checkServiceInfo fails.
     */
    public final byte[] request(String url, byte data[], boolean isPost)
    {
        if(!AppState.checkServiceInfo())
            return null;
        else
            return requestInternal(url, data, isPost);
    }

    /**
     * Returns the whole response body, or null on an unaccepted status, an empty body or any
     * exception. Redirects are followed by recursion with the same data and method.
     */
    public final byte[] requestInternal(String url, byte data[], boolean isPost)
    {
        // The first caller starts ConnectionTimeoutThread. That caller, and any caller arriving
        // before the mode is known, polls connectionChecked every 100 ms.
        if(!AppState.connectionCheckStarted)
        {
            HttpFetcher fetcher = this;
            if(!AppState.connectionCheckStarted)
            {
                AppState.connectionCheckStarted = true;
                (new ConnectionTimeoutThread(fetcher)).start();
            }
            // Wait until the connection mode has been detected
            do
            {
                if(connectionChecked)
                    break;
                try
                {
                    Thread.sleep(100L);
                }
                catch(Exception exception) { }
            } while(true);
        }
        byte response[] = null;
        String path;
        String trimmed;
        if((trimmed = url.trim()).startsWith("http://"))
        {
            if(trimmed.indexOf("/", 7) < 0)
                trimmed = trimmed + "/";
            host = trimmed.substring(7, trimmed.indexOf("/", 7));
            path = trimmed.substring(trimmed.indexOf("/", 7), trimmed.length());
            basePath = path.substring(0, path.lastIndexOf('/'));
        } else
        if(trimmed.startsWith("/"))
            path = basePath + trimmed;
        else
            path = basePath + "/" + trimmed;
        try
        {
            // In direct mode it connects to the host itself. In gateway mode the URL points at the
            // gateway and the header names the real host.
            if(AppState.useCmnet)
                connection = (HttpConnection)Connector.open((new StringBuffer()).append("http://").append(host).append(path).toString());
            else
            {
                connection = (HttpConnection)Connector.open((new StringBuffer()).append("http://").append(AppState.gatewayAddress).append(path).toString());
                connection.setRequestProperty("X-Online-Host", host);
            }
            // Tags each request with the current time in milliseconds.
            connection.setRequestProperty("X-SentTime", (new StringBuffer()).append("musicapp_ja_").append(System.currentTimeMillis()).toString());
            connection.setRequestProperty("User-Agent", AppState.platform);
            connection.setRequestProperty("Accept-Encoding", "gzip");
            OutputStream outputstream;
            if(isPost)
            {
                connection.setRequestMethod("POST");
                (outputstream = connection.openOutputStream()).write(data);
                outputstream.close();
            } else
            {
                connection.setRequestMethod("GET");
            }
            int responseCode = connection.getResponseCode();
            String responseMessage = connection.getResponseMessage();
            // A 301 with any message, or a 302 whose message is not "found" (compared
            // case-insensitively), is followed through its Location header.
            if(responseCode == 302 && !responseMessage.toLowerCase().equals("found") || responseCode == 301)
            {
                String location = connection.getHeaderField("Location");
                connection.close();
                connection = null;
                return requestInternal(location, data, isPost);
            }
            // Since 301 has already returned above, only 200 and a 302 with message "Found" reach
            // the body-reading branch. Every other status closes the connection and yields null.
            if(responseCode != 200 && (responseCode != 302 || !responseMessage.toLowerCase().equals("found")) && responseCode != 301)
            {
                connection.close();
                connection = null;
                response = null;
            } else
            {
                input = connection.openInputStream();
                int length = (int)connection.getLength();
                // With a known length it keeps reading until the array is full or read returns -1.
                // A -1 adds 0 to the total. getLength returns -1 when the length is unknown, which
                // sends control to the chunked branch.
                if(length > 0)
                {
                    int read = 0;
                    response = new byte[length];
                    for(int count = 0; read != length && count != -1; read += count < 0 ? 0 : count)
                        count = input.read(response, read, length - read);

                    // Example: a length of 5000 with the stream ending after 3000 bytes returns a
                    // 3000-byte copy. Ending after 0 bytes returns null.
                    if(read < length)
                        if(read == 0)
                            response = null;
                        else
                        {
                            byte newData[] = response;
                            response = new byte[read];
                            System.arraycopy(newData, 0, response, 0, read);
                        }
                } else
                {
                    // Unknown length: read in 1024-byte chunks
                    int total = 0;
                    // Bytes are read one at a time into 1024-byte buffers. Each full buffer is
                    // queued, and a partly filled last buffer is queued after the loop.
                    int pos = 0;
                    byte buffer[] = new byte[1024];
                    Vector vector = new Vector();
                    int b;
                    while((b = input.read()) >= 0) 
                    {
                        buffer[pos] = (byte)b;
                        pos++;
                        total++;
                        if(pos >= 1024)
                        {
                            pos = 0;
                            vector.addElement(buffer);
                            buffer = new byte[1024];
                        }
                    }
                    if(pos != 0)
                        vector.addElement(buffer);
                    response = new byte[total];
                    // chunk << 10 is chunk * 1024, each chunk's offset in the result. Example:
                    // total 2500 copies 1024, 1024, then 452 bytes.
                    for(int chunk = 0; chunk < vector.size(); chunk++)
                        System.arraycopy((byte[])vector.elementAt(chunk), 0, response, chunk << 10, total - (chunk << 10) <= 1024 ? total - (chunk << 10) : 1024);

                }
                input.close();
                input = null;
                connection.close();
                connection = null;
                // Gateway GET responses pass through fixRedirect, which can replace a small
                // redirect page with the page it points to.
                if(!isPost && !AppState.useCmnet)
                    response = fixRedirect(response, path);
            }
        }
        catch(Exception exception)
        {
        }
        finally
        {
            // Closes the connection on every path that leaves it open, including exceptions thrown
            // while reading.
            if(connection != null)
            {
                try
                {
                    connection.close();
                }
                catch(IOException ioexception) { }
                connection = null;
            }
        }
        return response;
    }

    /**
     * Opens url and returns its body stream still open, after setting contentLength and rangeEnd.
     * Returns null on an unaccepted status; on an exception it returns the input field as it
     * stands. The caller releases the stream through closeStreams.
     */
    public final InputStream openStream(String url, byte data[], boolean isPost, long from, long to)
    {
        if(!AppState.connectionCheckStarted)
        {
            HttpFetcher fetcher = this;
            if(!AppState.connectionCheckStarted)
            {
                AppState.connectionCheckStarted = true;
                (new ConnectionTimeoutThread(fetcher)).start();
            }
            do
            {
                if(connectionChecked)
                    break;
                try
                {
                    Thread.sleep(100L);
                }
                catch(Exception exception) { }
            } while(true);
        }
        // Resolves URLs the same way as requestInternal but does not trim them first.
        String source = url;
        String path;
        if(url.startsWith("http://"))
        {
            if(source.indexOf("/", 7) < 0)
                source = source + "/";
            host = source.substring(7, source.indexOf("/", 7));
            path = source.substring(source.indexOf("/", 7), source.length());
            basePath = path.substring(0, path.lastIndexOf('/'));
        } else
        if(source.startsWith("/"))
            path = basePath + source;
        else
            path = basePath + "/" + source;
        try
        {
            if(AppState.useCmnet)
                connection = (HttpConnection)Connector.open((new StringBuffer()).append("http://").append(host).append(path).toString());
            else
            {
                connection = (HttpConnection)Connector.open((new StringBuffer()).append("http://").append(AppState.gatewayAddress).append(path).toString());
                connection.setRequestProperty("X-Online-Host", host);
            }
            connection.setRequestProperty("X-SentTime", (new StringBuffer()).append("musicapp_ja_").append(System.currentTimeMillis()).toString());
            connection.setRequestProperty("User-Agent", AppState.platform);
            // Example: from 1000 and to 1999 send "bytes=1000-1999". from 1000 and to -1 send
            // "bytes=1000-". A negative from sends no Range header, whatever to is.
            String range = "";
            if(from >= 0L)
                range = range + "bytes=" + from + "-";
            if(to >= 0L && from >= 0L)
                range = range + "" + to;
            if(range.length() > 0)
                connection.setRequestProperty("Range", range);
            OutputStream outputstream;
            if(isPost)
            {
                connection.setRequestMethod("POST");
                (outputstream = connection.openOutputStream()).write(data);
                outputstream.flush();
                outputstream.close();
            } else
            {
                connection.setRequestMethod("GET");
            }
            int responseCode = connection.getResponseCode();
            String responseMessage = connection.getResponseMessage();
            if(responseCode == 302 && !responseMessage.toLowerCase().equals("found") || responseCode == 301)
            {
                String location = connection.getHeaderField("Location");
                connection.close();
                connection = null;
                return openStream(location, data, isPost, from, to);
            }
            // Accepts 200, 206 for a ranged reply, and a 302 with message "Found".
            if(responseCode != 200 && responseCode != 206 && (responseCode != 302 || !responseMessage.toLowerCase().equals("found")))
            {
                connection.close();
                connection = null;
                return null;
            } else
            {
                // A tiny body through the gateway is not the real content; retry once
                if(!isPost && !AppState.useCmnet && !gatewayRetry && connection.getLength() <= 2048L)
                {
                    connection.close();
                    connection = null;
                    gatewayRetry = true;
                    InputStream retried = openStream(url, data, isPost, from, to);
                    gatewayRetry = false;
                    return retried;
                }
                // A Content-Range header such as "bytes 1000-1999/5000" makes rangeEnd 5000, the
                // total after '/'. If the header is missing or that text does not parse, rangeEnd
                // equals contentLength.
                contentLength = connection.getLength();
                String contentRange;
                if((contentRange = connection.getHeaderField("Content-Range")) != null && contentRange.length() > 0)
                    try
                    {
                        rangeEnd = Integer.parseInt(contentRange.substring(contentRange.indexOf('/') + 1, contentRange.length()));
                    }
                    catch(Exception exception)
                    {
                        rangeEnd = contentLength;
                    }
                else
                    rangeEnd = contentLength;
                input = connection.openInputStream();
            }
        }
        catch(Exception exception)
        {
        }
        return input;
    }

    /**
     * Closes the stream and the connection in separate try blocks, so a failing close of one still
     * lets the other close.
     */
    public final void closeStreams()
    {
        try
        {
            if(input != null)
            {
                input.close();
                input = null;
            }
        }
        catch(Exception exception) { }
        try
        {
            if(connection != null)
            {
                connection.close();
                connection = null;
            }
        }
        catch(Exception exception) { }
    }

    // Follows the target of a small WML page that redirects through an onenter event
    private byte[] fixRedirect(byte data[], String path)
    {
        // Only bodies of at most 1024 bytes that contain "onenter" are treated as redirect pages;
        // all others are returned unchanged.
        if(data.length > 1024)
            return data;
        try
        {
            String page;
            if((page = new String(data)).indexOf("onenter") < 0)
                return data;
            int i;
            if((i = page.indexOf("<go href=")) >= 0)
            {
                String target;
                target = (target = page.substring(i + 10, page.length())).substring(0, target.indexOf("\""));
                while(target.indexOf("&amp;") >= 0) 
                    target = target.substring(0, target.indexOf("&amp;")) + "&" + target.substring(target.indexOf("&amp;") + 5, target.length());
                if(target.indexOf("http://") >= 0)
                    basePath = path.substring(0, path.lastIndexOf('/'));
                else
                    target = "http://" + host + target;
                if(target.indexOf("/?") >= 0)
                    target = target.substring(0, target.indexOf("/?")) + target.substring(target.indexOf("/?") + 1, target.length());
                // The follow-up GET goes through requestInternal, which applies fixRedirect again
                // in gateway mode, so chained redirect pages are followed. An exception anywhere
                // returns the original data.
                data = !AppState.checkServiceInfo() ? null : requestInternal(target, null, false);
            }
            return data;
        }
        catch(Exception exception)
        {
        }
        return data;
    }

    public static boolean sendSms(String number, String text)
    {
        try
        {
            MessageConnection messageconnection = (MessageConnection)Connector.open((new StringBuffer()).append("sms://").append(number).toString());
            TextMessage textmessage = (TextMessage)messageconnection.newMessage("text");
            textmessage.setPayloadText(text);
            messageconnection.send(textmessage);
            messageconnection.close();
            return true;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        return false;
    }

    /**
     * Host of the last absolute URL; relative URLs and pingGateway use it.
     */
    public String host;
    private HttpConnection connection;
    private HttpConnection gatewayConnection;
    private HttpConnection pingConnection;
    private InputStream input;
    private boolean gatewayRetry;
    /**
     * Directory part of the last absolute path, without its trailing slash; relative URLs are
     * appended to it.
     */
    public String basePath;
    /**
     * Static and volatile so every instance and thread sees the first successful probe's result.
     */
    public static volatile boolean connectionChecked = false;
    /**
     * Length reported for the stream opened by openStream; it can be -1 when unknown.
     */
    public long contentLength;
    /**
     * Total resource size from Content-Range, or contentLength when that header is absent or
     * unparsable.
     */
    public long rangeEnd;
}
