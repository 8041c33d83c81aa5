/*
 * STAND-IN GAME SERVER. The real game server is not part of this program and is not rebuilt;
 * this small server lets the client run on this machine. It keeps accounts in a text file read
 * at start (one account a line: name and password, then optionally the authority level and the
 * rank, separated by white space; # starts a comment), lets guests in under names that no account
 * has, refuses a wrong password with a message, and ends sessions with a message. Start it with
 *     java -cp target/classes server.GameServer PORT ACCOUNTS_FILE [ROOMS_FILE]
 * (see README). Each message code has one handler (see handle/on); the other parts register theirs.
 * Parts in files of their own: UserStore (what the server keeps for each user: name lists,
 * requests, stored messages, dated entries), Recording (a stored game and its recording) and
 * Rooms (the rooms, their games and proposals, chat), Games (what a game or a proposal holds).
 *
 * THE WIRE FORMAT, followed by the client (package unnamed) and this server.
 *
 * A TCP stream of frames in both directions, all numbers big-endian, strings as in
 * DataOutput.writeUTF (UTF):
 *     u16 length (of the whole frame, header included) | s16 type | s32 channel | body
 * Client to server types are positive, server to client types negative. Channel 0 is the
 * session; any other channel is the id of an object on the server (a room, a game, a list...).
 * A receiver skips a frame whose type it does not know (the length says how far).
 *
 * A user record ("user"): UTF name ; u8 flags (bit 0 guest, bit 1 member, bit 2 ranked) ;
 *     u8 authority level ; s16 rank
 *
 * Client to server:
 *   1  LOGIN      ch 0    UTF name ; bool hasPassword ; [UTF password] ; s16 client type ;
 *                         s64 cookie (0 = none yet)
 *   2  SYNC       ch 0    s32 mark                  answered by SYNC_DONE with the same mark
 *   3  JOIN       object  -
 *   4  LEAVE      object  -
 *   5  CHAT       object  bool command ; UTF text
 *   6             0       s32 id, repeated          ids whose state the client refused
 *   11 OPEN       0       s32 target                open a stored game
 *   12 ANSWER     0       s32 id ; bool yes         answer to a request, or accept an item
 *   16 FLAG       item    s16 bit ; bool on
 *   17 DELETE     item    -
 *   19 MAIL_DONE  0       -                         the stored messages may be cleared
 *   20 LOGOUT     0       -                         answered by CLOSE with no text
 *   and on a game item the codes FileItem and FolderItem send: 31, 32, 33, 35 (u8 code ;
 *   [UTF name if code 2]), 36, 37 (u8 role ; s32 value), 39 ((UTF name ; u8 role)*), 40,
 *   41, 43 (s16 code ; bytes), 49 (bool ; UTF name), 61, 62 (a proposal node), 64 (UTF key)
 *
 * Server to client:
 *   -1  LOGIN_OK   0      user ; s64 cookie ; s32 room list channel
 *                                                   then the client's main window opens
 *   -2  CLOSE      0      UTF message ("" = none)   the server then closes the connection
 *   -3  NOTICE     0 or object  s16 event kind ; UTF text
 *   -4  SYNC_DONE  0      s32 mark
 *   -6  JOINED     object [bool privileged]
 *   -7  LEFT       object -
 *   -10 CHAT_LINE  object user ; UTF text ; u8 flags (bit 0 important, bit 1 to output)
 *   -22 AD         game   u8 banner slot ; s32 ad id ; the image's bytes to the end (AdService)
 *   and the codes that ObservedObjects (-19, -86), FileItem (-42, -43, -45, -46, -62, -88, -89,
 *   -96) and FolderItem (-35, -39, -56, -84, -90) read on their channels.
 *
 * The rooms' messages (ROOM, ITEM, ITEM_GONE, the room list, private chat...) are listed in Rooms.
 *
 * A list item's creation stream: UTF title ; u8 move ; u8 view mode ; s16 flags ;
 *   u8 owner type ; u8 key move ; s32 marker ; [the subclass's part] ; s16 n ; (user ; UTF label)*n
 *   (a game also has its users: s16 n ; user*n). A game summary: s16 flags ; s64 time ;
 *   s32 target ; u8 status ; s16 count ; s16 total ; one user for each required move kind.
 */
package server;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class GameServer {
    public static final short LOGIN = 1, SYNC = 2, LOGOUT = 20;
    public static final short LOGIN_OK = -1, CLOSE = -2, NOTICE = -3, SYNC_DONE = -4, JOINED = -6;
    /** A valid user (or room) name: a letter, then up to nine letters and digits. */
    static final String NAME = "[A-Za-z][A-Za-z0-9]{0,9}";

    /** What the server does with one message code. */
    public interface Handler {
        void handle(Client client, int channel, DataInputStream in) throws IOException;
    }

    private final Map<String, String> accounts = new HashMap<>();
    /** An account's authority level and rank. */
    private final Map<String, int[]> details = new HashMap<>();
    private final Map<Short, Handler> handlers = new HashMap<>();
    private final ArrayList<Client> clients = new ArrayList<>();
    private final ServerSocket socket;
    private final Random random = new Random();
    private final ArrayList<LoginHandler> logins = new ArrayList<>();
    /** What the server keeps for each user (UserStore), and its stored game (Recording). */
    public final UserStore store;
    public final Recording recording;

    /** What the server does for a user who has just logged in. */
    public interface LoginHandler {
        void loggedIn(Client client) throws IOException;
    }

    /** Listens on the port of this machine (0: any free port) with the accounts of the file. */
    public GameServer(int port, String accountsFile) throws IOException {
        try (BufferedReader in = new BufferedReader(new FileReader(accountsFile))) {
            for (String line; (line = in.readLine()) != null;) {
                line = line.replaceAll("#.*", "").trim();
                if (line.length() > 0) {
                    String[] fields = line.split("\\s+");
                    accounts.put(fields[0].toLowerCase(), fields[1]);
                    details.put(fields[0].toLowerCase(), new int[] {
                        fields.length > 2 ? Integer.parseInt(fields[2]) : 0,
                        fields.length > 3 ? Integer.parseInt(fields[3]) : 0 });
                }
            }
        }
        on(LOGIN, this::login);
        on(SYNC, (client, channel, in) -> client.send(SYNC_DONE, 0, out -> out.writeInt(in.readInt())));
        on(LOGOUT, (client, channel, in) -> client.close(""));
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        store = new UserStore(this);
        recording = new Recording(this);
        rooms = new Rooms(this);
        games = new Games(this, rooms);
    }

    /** The rooms, their games and proposals. */
    public final Rooms rooms;
    /** What the games and proposals hold: moves, clocks, watchers, set-ups. */
    public final Games games;

    /** Sets the handler of a message code. */
    public void on(short type, Handler handler) {
        handlers.put(type, handler);
    }

    /** The handler of a message code, or null (a later handler may pass on what it doesn't take). */
    public Handler handler(short type) {
        return handlers.get(type);
    }

    /** Adds what is done after each login. */
    public void onLogin(LoginHandler h) {
        logins.add(h);
    }

    /** The logged-in client of that name, or null. */
    public Client client(String name) {
        for (Client c : clientList())
            if (c.name != null && c.name.equalsIgnoreCase(name))
                return c;
        return null;
    }

    /** Sends the named user a notice of the event kind (as a test asks); false if no such user is on. */
    public boolean notice(String name, int kind, String text) throws IOException {
        Client c = client(name);
        if (c != null)
            c.send(NOTICE, 0, out -> {
                out.writeShort(kind);
                out.writeUTF(text);
            });
        return c != null;
    }

    /** Writes the user record of a name: the user's own when on, else a member's. */
    public void writeUser(DataOutputStream out, String name) throws IOException {
        Client c = client(name);
        if (c != null) {
            c.writeUser(out);
        } else {
            int[] d = details.getOrDefault(name.toLowerCase(), new int[2]);
            out.writeUTF(name);
            out.writeByte(d[1] > 0 ? 6 : 2);
            out.writeByte(d[0]);
            out.writeShort(d[1]);
        }
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    /** Accepts clients on a thread of its own. */
    public void start() {
        Thread t = new Thread(() -> {
            try {
                while (true)
                    new Client(socket.accept()).start();
            } catch (IOException e) {
                // the socket was closed: the server stops
            }
        }, "server");
        t.start();
    }

    /** Ends every session with the message and stops the server. */
    public void stop(String message) {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
        for (Client c : clientList())
            c.close(message);
    }

    /** Ends the session of the named user with the message; false if no such user is on. */
    public boolean endSession(String name, String message) {
        for (Client c : clientList())
            if (c.name != null && c.name.equalsIgnoreCase(name)) {
                c.close(message);
                return true;
            }
        return false;
    }

    synchronized ArrayList<Client> clientList() {
        return new ArrayList<>(clients);
    }

    private void login(Client client, int channel, DataInputStream in) throws IOException {
        String name = in.readUTF();
        String password = in.readBoolean() ? in.readUTF() : null;
        in.readShort(); // the client type
        long cookie = in.readLong();
        String account = accounts.get(name.toLowerCase());
        String refusal = null;
        if (!name.matches(NAME))
            refusal = "\"" + name + "\" is not a valid name.";
        else if (password == null && account != null)
            refusal = "The name " + name + " belongs to an account; log in with its password.";
        else if (password != null && account == null)
            refusal = "There is no account named " + name + ".";
        else if (password != null && !password.equals(account))
            refusal = "Wrong password for " + name + ".";
        if (refusal != null) {
            client.close(refusal);
            return;
        }
        client.name = name;
        client.guest = password == null;
        int[] d = details.getOrDefault(name.toLowerCase(), new int[2]);
        client.level = client.guest ? 0 : d[0];
        client.rank = client.guest ? 0 : d[1];
        long newCookie = cookie != 0 ? cookie : random.nextLong() | 1;
        client.send(LOGIN_OK, 0, out -> {
            client.writeUser(out);
            out.writeLong(newCookie);
            out.writeInt(Rooms.LIST);
        });
        for (LoginHandler h : logins)
            h.loggedIn(client);
    }

    /** Writes a message body. */
    public interface Body {
        void write(DataOutputStream out) throws IOException;
    }

    /** One connected client, read on a thread of its own. */
    public class Client extends Thread {
        private final Socket connection;
        private final DataOutputStream out;
        public String name;
        public boolean guest;
        /** The authority level and rank of the user's account. */
        public int level, rank;
        private boolean closed;

        Client(Socket connection) throws IOException {
            super("client");
            this.connection = connection;
            out = new DataOutputStream(new BufferedOutputStream(connection.getOutputStream()));
            synchronized (GameServer.this) {
                clients.add(this);
            }
        }

        public void run() {
            try {
                DataInputStream in = new DataInputStream(new BufferedInputStream(connection.getInputStream()));
                while (true) {
                    int length = in.readUnsignedShort();
                    short type = in.readShort();
                    int channel = in.readInt();
                    byte[] body = new byte[length - 8];
                    in.readFully(body);
                    Handler h = handlers.get(type);
                    // The session's first message must be LOGIN; unknown messages are skipped.
                    if (h != null && (name != null || type == LOGIN))
                        h.handle(this, channel, new DataInputStream(new java.io.ByteArrayInputStream(body)));
                }
            } catch (EOFException e) {
                // the client closed the connection
            } catch (IOException e) {
                // the connection broke or was closed here
            }
            close(null);
        }

        /** Writes the client's user record. */
        public void writeUser(DataOutputStream o) throws IOException {
            o.writeUTF(name);
            o.writeByte(guest ? 1 : rank > 0 ? 6 : 2);
            o.writeByte(level);
            o.writeShort(rank);
        }

        /** Sends one frame. */
        public synchronized void send(short type, int channel, Body body) throws IOException {
            if (closed)
                return;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            body.write(new DataOutputStream(bytes));
            out.writeShort(bytes.size() + 8);
            out.writeShort(type);
            out.writeInt(channel);
            bytes.writeTo(out);
            out.flush();
        }

        /** Ends the session: a message (null: none is sent) and the connection closes. */
        public void close(String message) {
            synchronized (this) {
                if (closed)
                    return;
                try {
                    if (message != null)
                        send(CLOSE, 0, o -> o.writeUTF(message));
                } catch (IOException e) {
                    // the client is gone already
                }
                closed = true;
            }
            try {
                connection.close();
            } catch (IOException e) {
                // closed already
            }
            synchronized (GameServer.this) {
                clients.remove(this);
            }
            rooms.drop(this);
            games.drop(this);
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 2 || args.length > 4) {
            System.err.println("usage: java server.GameServer PORT ACCOUNTS_FILE [ROOMS_FILE [STORE_FILE]]");
            System.exit(2);
        }
        GameServer server = new GameServer(Integer.parseInt(args[0]), args[1]);
        if (args.length >= 3)
            server.rooms.load(args[2]);
        if (args.length == 4)
            server.store.load(args[3]);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> server.stop("The server is shutting down.")));
        server.start();
        System.out.println("Stand-in game server on port " + server.getPort());
    }
}
