/*
 * Opens a TCP socket and exposes its streams to the Connection base class. The host and port come
 * from configuration unless given, and a configured override host replaces any host passed in.
 * connect and disconnect synchronize on the instance, so a close cannot interleave with an open.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.UnknownHostException;

/**
* A connection that uses Sockets to drive streams.
*/
public class SocketConnection extends Connection
{
    public SocketConnection()
    { this(Config.getText("defaultHost"), Config.getInt("defaultPort")); }

    public SocketConnection(String host, int port)
    {
        if (Config.getText("overrideHost") != null)
            host = Config.getText("overrideHost");
        this.host = host;
        this.port = port;
    }

    /**
     * Returns null on success, or a localized message naming the host. The general IOException
     * branch also disconnects, and it uses the exception's toString when there is no message.
     */
    public String connect()
    {
        synchronized(this)
        {
            try
            {
                socket = new Socket(host, port);
                // Keep-alive is off, so the socket sends no idle probes.
                socket.setKeepAlive(false);
                bindStreams(socket);
            }
            catch (UnknownHostException e)
            { return StringTable.getFormattedValue(2031923665, host); }
            catch (ConnectException e)
            { return StringTable.getFormattedValue(2031923678, host); }
            catch (NoRouteToHostException e)
            { return StringTable.getFormattedValue(2031923668, host); }
            catch (IOException e)
            {
                Object[] args = new Object[] { e.getMessage(), host };
                if (args[0] == null)
                    args[0] = e.toString();
                disconnect();
                return StringTable.getFormattedArray(2031923653, args);
            }
            return null;
        }
    }

    public void bindStreams(Socket socket) throws IOException
    {
        out = socket.getOutputStream();
        in = socket.getInputStream();
    }

    /**
     * Shuts down only the output so the peer sees end of stream while input stays readable; on
     * failure the base halfClose runs.
     */
    public void halfClose()
    {
        try
        {
            if (socket != null)
                socket.shutdownOutput();
        }
        catch (IOException e)
        { super.halfClose(); }
    }

    /**
     * Clears the socket and both streams, so the getters return null afterwards and a second call
     * does nothing. A close error is printed to standard error.
     */
    public void disconnect()
    {
        synchronized(this)
        {
            if (socket != null)
            {
                try { socket.close(); }
                catch (Exception e)
                {
                    System.err.println("Exception " + e + " while closing.");
                }
                socket = null;
                in = null;
                out = null;
            }
        }
    }

    public InputStream getInputStream()
    { return in; }
    public OutputStream getOutputStream()
    { return out; }

    private Socket socket;
    private String host;
    private int port;
    private InputStream in;
    private OutputStream out;
}
