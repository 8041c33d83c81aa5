/*
 * STAND-IN for the web-start host's services. The host does not run this program here, so
 * Launcher installs this ServiceManagerStub. It offers one service, the single-instance service:
 * the running program listens on a port of this machine's loopback, written to a file in the
 * user's home, and a second launch hands its arguments over that port instead of starting.
 */
package webstart;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.jnlp.ServiceManagerStub;
import javax.jnlp.SingleInstanceListener;
import javax.jnlp.SingleInstanceService;

public class SingleInstanceServices implements ServiceManagerStub, SingleInstanceService {
    private static final String NAME = "javax.jnlp.SingleInstanceService";
    private final List<SingleInstanceListener> listeners = new ArrayList<>();

    /** The file that holds the port of the running program started under the given name. */
    static File portFile(String program) {
        return new File(System.getProperty("user.home"), ".singleinstance-" + program);
    }

    /**
     * Hands the arguments to the running program, if there is one; false when none took them.
     */
    public static boolean handOn(String program, String[] args) {
        try (Socket s = new Socket(InetAddress.getLoopbackAddress(),
                Integer.parseInt(Files.readString(portFile(program).toPath()).trim()))) {
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            out.writeUTF(program);
            out.writeInt(args.length);
            for (String a : args)
                out.writeUTF(a);
            out.flush();
            return new DataInputStream(s.getInputStream()).readBoolean();
        } catch (IOException | NumberFormatException e) {
            // no port file, or nobody answers on its port
            return false;
        }
    }

    /** Listens for later launches of the program and writes the port where they look for it. */
    public SingleInstanceServices(String program) throws IOException {
        ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Files.writeString(portFile(program).toPath(), Integer.toString(socket.getLocalPort()));
        Thread t = new Thread(() -> {
            while (true) {
                try (Socket s = socket.accept()) {
                    DataInputStream in = new DataInputStream(s.getInputStream());
                    if (!in.readUTF().equals(program))
                        continue;
                    String[] args = new String[in.readInt()];
                    for (int i = 0; i < args.length; i++)
                        args[i] = in.readUTF();
                    for (SingleInstanceListener l : listeners())
                        l.newActivation(args);
                    new DataOutputStream(s.getOutputStream()).writeBoolean(true);
                } catch (IOException e) {
                    // a launch that broke off: wait for the next
                }
            }
        }, "single instance");
        t.setDaemon(true);
        t.start();
    }

    private synchronized List<SingleInstanceListener> listeners() {
        return new ArrayList<>(listeners);
    }

    public Object lookup(String name) {
        return NAME.equals(name) ? this : null;
    }

    public String[] getServiceNames() {
        return new String[] {NAME};
    }

    public synchronized void addSingleInstanceListener(SingleInstanceListener l) {
        listeners.add(l);
    }

    public synchronized void removeSingleInstanceListener(SingleInstanceListener l) {
        listeners.remove(l);
    }
}
