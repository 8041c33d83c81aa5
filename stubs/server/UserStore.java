/*
 * STAND-IN GAME SERVER: what the server keeps for each user (see GameServer for the wire
 * format). Kept in memory while the server runs:
 * - the user's two name lists, sent at login and whenever they change;
 * - requests from one user to another, which the asked user answers; the asker hears the answer;
 * - messages left for the user, sent at login until the user clears them;
 * - the user's dated entries, all of them sent at login, then listed by time range; an entry is deleted by its owner, by anyone if
 *   it is not restricted, or by a user of authority level 4 or more.
 * Messages, entries, lists and requests are put in by the methods below (a test's calls), or
 * read from a file at start (load; the format is at the top of stubs/server/store.txt).
 *
 * Client to server:
 *   8  RANGE        ch 0  s64 from ; s64 to          answered by ENTRIES
 *   9  DELETE_ENTRY ch 0  s64 time                   answered by ENTRY_GONE, or a warning NOTICE
 *   12 ANSWER       ch 0  s32 request number ; bool yes
 *   19 MAIL_DONE    ch 0  -
 *   21 ASK          ch 0  UTF name                   ask that user (who must be on) for a game
 * Server to client:
 *   -12 ENTRIES     ch 0  s64 from ; s64 to ; s16 n ; (s64 time ; UTF title ; bool restricted ;
 *                         bool own)*n               the entries of the user in [from, to)
 *   -13 ENTRY_GONE  ch 0  s64 time
 *   -14 MAIL        ch 0  s16 n ; (s64 time ; user ; UTF text)*n
 *   -15 REQUEST     ch 0  s32 number ; user ; s16 level ; bool urgent ; UTF text ; s32 item (0: none)
 *                         a request the client may decide by the user's lists (event 94)
 *   -23 OFFER       ch 0  the same without urgent: a request always put to the user (event 121)
 *   -25 LISTS       ch 0  u8 list ; s16 n ; UTF name*n   the user's name list 0 or 1
 */
package server;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

public class UserStore {
    public static final short RANGE = 8, DELETE_ENTRY = 9, ANSWER = 12, MAIL_DONE = 19, ASK = 21;
    public static final short ENTRIES = -12, ENTRY_GONE = -13, MAIL = -14, REQUEST = -15, OFFER = -23,
        LISTS = -25;
    /** Request numbers start here, above the ids of the server's other objects (also answered with 12). */
    private static final int FIRST_REQUEST = 1 << 30;

    /** A message left for a user. */
    public static class Message {
        public final long time;
        public final String from;
        public final String text;

        Message(long time, String from, String text) {
            this.time = time;
            this.from = from;
            this.text = text;
        }
    }

    /** A dated entry of a user. */
    public static class Entry {
        public final long time;
        public final String title;
        public final boolean restricted;
        public final String owner;

        Entry(long time, String title, boolean restricted, String owner) {
            this.time = time;
            this.title = title;
            this.restricted = restricted;
            this.owner = owner;
        }
    }

    private final GameServer server;
    private final Map<String, ArrayList<Message>> mail = new HashMap<>();
    private final Map<String, TreeMap<Long, Entry>> entries = new HashMap<>();
    private final Map<String, TreeSet<String>[]> lists = new HashMap<>();
    /** Open requests: number to {asker, asked}. */
    private final Map<Integer, String[]> requests = new HashMap<>();
    /** Answers heard: request number to yes or no. */
    public final Map<Integer, Boolean> answers = new HashMap<>();
    private int nextRequest = FIRST_REQUEST;

    UserStore(GameServer server) {
        this.server = server;
        server.onLogin(this::loggedIn);
        server.on(RANGE, this::range);
        server.on(DELETE_ENTRY, this::deleteEntry);
        server.on(MAIL_DONE, (client, channel, in) -> mailOf(client.name).clear());
        server.on(ASK, this::ask);
        GameServer.Handler other = server.handler(ANSWER);
        server.on(ANSWER, (client, channel, in) -> {
            in.mark(8);
            int number = in.readInt();
            if (number >= FIRST_REQUEST)
                answer(client, number, in.readBoolean());
            else if (other != null) {
                in.reset();
                other.handle(client, channel, in);
            }
        });
    }

    private static String key(String name) {
        return name.toLowerCase();
    }

    private synchronized ArrayList<Message> mailOf(String name) {
        return mail.computeIfAbsent(key(name), k -> new ArrayList<>());
    }

    private synchronized TreeMap<Long, Entry> entriesOf(String name) {
        return entries.computeIfAbsent(key(name), k -> new TreeMap<>());
    }

    private synchronized TreeSet<String>[] listsOf(String name) {
        return lists.computeIfAbsent(key(name), k -> new TreeSet[] {new TreeSet<>(), new TreeSet<>()});
    }

    /** Reads messages, entries, lists and the users offered the stored game from the file. */
    public void load(String file) throws IOException {
        for (String line : java.nio.file.Files.readAllLines(java.nio.file.Paths.get(file))) {
            String[] w = line.replaceAll("#.*", "").trim().split("\\s+", 6);
            if (w[0].equals("message"))
                leaveMessage(w[1], w[2], System.currentTimeMillis(), line.trim().split("\\s+", 4)[3]);
            else if (w[0].equals("entry"))
                addEntry(w[1], java.sql.Timestamp.valueOf(w[2] + " 12:00:00").getTime(), w[5],
                    w[4].equals("restricted"), w[3]);
            else if (w[0].equals("list"))
                setList(w[1], Integer.parseInt(w[2]), line.trim().split("\\s+", 4)[3].split("\\s+"));
            else if (w[0].equals("offer"))
                server.recording.offered.add(w[1].toLowerCase());
        }
    }

    /** Leaves a message for the user. */
    public void leaveMessage(String to, String from, long time, String text) {
        mailOf(to).add(new Message(time, from, text));
    }

    /** The messages still stored for the user. */
    public ArrayList<Message> messages(String name) {
        return new ArrayList<>(mailOf(name));
    }

    /** Adds an entry of the user, owned by owner. */
    public void addEntry(String name, long time, String title, boolean restricted, String owner) {
        entriesOf(name).put(time, new Entry(time, title, restricted, owner));
    }

    /** The user's entries by time. */
    public TreeMap<Long, Entry> entries(String name) {
        return new TreeMap<>(entriesOf(name));
    }

    /** Sets the user's name list (0 or 1); a user who is on hears it at once. */
    public void setList(String name, int list, String... names) throws IOException {
        TreeSet<String> set = listsOf(name)[list];
        set.clear();
        for (String n : names)
            set.add(n);
        GameServer.Client c = server.client(name);
        if (c != null)
            sendList(c, list);
    }

    /**
     * Puts a request of the asker to the asked user, who must be on; offer: always shown to the user
     * (event 121), else decided by the user's lists unless urgent. Returns its number.
     */
    public int request(String asker, String asked, int level, boolean urgent, boolean offer, String text,
                       int item) throws IOException {
        GameServer.Client c = server.client(asked);
        if (c == null)
            throw new IOException(asked + " is not on");
        int number;
        synchronized (this) {
            number = nextRequest++;
            requests.put(number, new String[] {asker, asked});
        }
        c.send(offer ? OFFER : REQUEST, 0, out -> {
            out.writeInt(number);
            writeUser(out, asker);
            out.writeShort(level);
            if (!offer)
                out.writeBoolean(urgent);
            out.writeUTF(text);
            out.writeInt(item);
        });
        return number;
    }

    /** The user record of a member of that name. */
    static void writeUser(java.io.DataOutputStream out, String name) throws IOException {
        out.writeUTF(name);
        out.writeByte(2);
        out.writeByte(0);
        out.writeShort(0);
    }

    private void loggedIn(GameServer.Client client) throws IOException {
        for (int i = 0; i < 2; i++)
            if (!listsOf(client.name)[i].isEmpty())
                sendList(client, i);
        if (!entriesOf(client.name).isEmpty())
            sendEntries(client, Long.MIN_VALUE, Long.MAX_VALUE);
        ArrayList<Message> messages = messages(client.name);
        if (!messages.isEmpty())
            client.send(MAIL, 0, out -> {
                out.writeShort(messages.size());
                for (Message m : messages) {
                    out.writeLong(m.time);
                    writeUser(out, m.from);
                    out.writeUTF(m.text);
                }
            });
    }

    private void sendList(GameServer.Client client, int list) throws IOException {
        ArrayList<String> names = new ArrayList<>(listsOf(client.name)[list]);
        client.send(LISTS, 0, out -> {
            out.writeByte(list);
            out.writeShort(names.size());
            for (String n : names)
                out.writeUTF(n);
        });
    }

    private void range(GameServer.Client client, int channel, DataInputStream in) throws IOException {
        sendEntries(client, in.readLong(), in.readLong());
    }

    private void sendEntries(GameServer.Client client, long from, long to) throws IOException {
        ArrayList<Entry> found = new ArrayList<>(entriesOf(client.name).subMap(from, to).values());
        client.send(ENTRIES, 0, out -> {
            out.writeLong(from);
            out.writeLong(to);
            out.writeShort(found.size());
            for (Entry e : found) {
                out.writeLong(e.time);
                out.writeUTF(e.title);
                out.writeBoolean(e.restricted);
                out.writeBoolean(e.owner.equalsIgnoreCase(client.name));
            }
        });
    }

    private void deleteEntry(GameServer.Client client, int channel, DataInputStream in) throws IOException {
        long time = in.readLong();
        TreeMap<Long, Entry> mine = entriesOf(client.name);
        Entry e = mine.get(time);
        if (e == null)
            return;
        if (e.restricted && !e.owner.equalsIgnoreCase(client.name) && client.level < 4) {
            client.send(GameServer.NOTICE, 0, out -> {
                out.writeShort(12);
                out.writeUTF("Only " + e.owner + " may remove \"" + e.title + "\".");
            });
            return;
        }
        mine.remove(time);
        client.send(ENTRY_GONE, 0, out -> out.writeLong(time));
    }

    private void ask(GameServer.Client client, int channel, DataInputStream in) throws IOException {
        String name = in.readUTF();
        if (server.client(name) == null)
            client.send(GameServer.NOTICE, 0, out -> {
                out.writeShort(12);
                out.writeUTF(name + " is not on.");
            });
        else
            request(client.name, name, 1, false, false, "asks you for a game.", 0);
    }

    private void answer(GameServer.Client client, int number, boolean yes) throws IOException {
        String[] r;
        synchronized (this) {
            r = requests.get(number);
            if (r == null || !r[1].equalsIgnoreCase(client.name))
                return;
            requests.remove(number);
            answers.put(number, yes);
        }
        GameServer.Client asker = server.client(r[0]);
        if (asker != null)
            asker.send(GameServer.NOTICE, 0, out -> {
                out.writeShort(13);
                out.writeUTF(client.name + (yes ? " accepted" : " refused") + " your request.");
            });
    }
}
