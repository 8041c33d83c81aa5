/*
 * STAND-IN GAME SERVER: the rooms (see GameServer for the wire format). The server's
 * rooms are listed on the room list channel (LIST, named in LOGIN_OK); each room holds its
 * members, its games and its proposals, and relays chat to its members. Rooms and items come
 * from the rooms file (see load) or from a test's calls (addRoom, addGame, addProposal, remove).
 *
 * Messages (besides GameServer's):
 *   C→S 3 JOIN / 4 LEAVE on LIST, a room or an item; 5 CHAT on a room, or on channel 0 with a
 *       trailing UTF recipient (private); 6 (refused room states: the rooms are announced again);
 *       16 FLAG and 17 DELETE on an item; 18 APPLY on a room: UTF sender ; UTF text.
 *   S→C -5 ROOM (ch 0): s32 id ; UTF name ; u8 state (1 closed, 2 private, 4 moderated)
 *       -19 on LIST: (s32 room ; s16 users ; s16 games ; u8 state)*     -86 on LIST: s32 room
 *       -8 ITEM on a room: u8 class (0 game, 1 proposal) ; s32 id ; u8 type ; creation stream
 *       -9 ITEM_GONE on a room: s32 id
 *       -10 CHAT_LINE on channel 0 (private): user sender ; user recipient ; UTF text ; u8 flags
 * A room member is privileged with an authority level of 2 or more. In a moderated room the
 * lines of other members go only to the privileged members and the sender, as output (flag 2).
 */
package server;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import server.GameServer.Client;

public class Rooms {
    public static final short JOIN = 3, LEAVE = 4, CHAT = 5, REFUSED = 6, FLAG = 16, DELETE = 17, APPLY = 18;
    public static final short ROOM = -5, JOINED = -6, LEFT = -7, ITEM = -8, ITEM_GONE = -9,
        CHAT_LINE = -10, LIST_ENTRIES = -19, LIST_GONE = -86;
    /** The room list's channel. */
    public static final int LIST = 1;

    /** A room: its members and items. */
    public static class Room {
        final int id;
        final String name;
        final int state;
        final ArrayList<Client> members = new ArrayList<>();
        final Map<Integer, Item> items = new LinkedHashMap<>();
        /** A room made on request: its maker, title and description, and whether it is listed to all. */
        String maker, title = "", description = "";
        boolean listed = true;

        Room(int id, String name, int state) {
            this.id = id;
            this.name = name;
            this.state = state;
        }

        /** Whether the room list shows the room to the user: an unlisted room only to its maker. */
        boolean listedTo(Client c) {
            return listed || c.name.equalsIgnoreCase(maker);
        }
    }

    /** A game (class 0) or a proposal (class 1) listed in a room. */
    public static class Item {
        final int id;
        final int kind;
        final int type;
        final String title;
        final String owner;
        final String[] players;
        final String note;
        final long time = System.currentTimeMillis();
        int flags;
        Room room;

        Item(int id, int kind, int type, String title, String owner, String[] players, String note) {
            this.id = id;
            this.kind = kind;
            this.type = type;
            this.title = title;
            this.owner = owner;
            this.players = players;
            this.note = note;
        }
    }

    private final GameServer server;
    private final Map<Integer, Room> rooms = new LinkedHashMap<>();
    private final Map<Integer, Item> items = new LinkedHashMap<>();
    private final ArrayList<Client> watchers = new ArrayList<>();
    private int nextId = LIST + 1;

    Rooms(GameServer server) {
        this.server = server;
        server.on(JOIN, this::join);
        server.on(LEAVE, this::leave);
        server.on(CHAT, this::chat);
        server.on(REFUSED, (client, channel, in) -> {
            while (in.available() > 0) {
                Room r = rooms.get(in.readInt());
                if (r != null)
                    sendRoom(client, r);
            }
        });
        server.on(FLAG, (client, channel, in) -> {
            Item item = items.get(channel);
            int bit = in.readShort();
            boolean on = in.readBoolean();
            if (item != null) {
                synchronized (this) {
                    item.flags = on ? item.flags | bit : item.flags & ~bit;
                }
                for (Client c : members(item.room))
                    sendItem(c, item);
            }
        });
        server.on(DELETE, (client, channel, in) -> {
            if (items.containsKey(channel) && client.level >= 4)
                remove(channel);
        });
        server.on(APPLY, (client, channel, in) -> {
            Room r = rooms.get(channel);
            String sender = in.readUTF();
            String text = in.readUTF();
            if (r != null)
                for (Client c : members(r))
                    c.send(CHAT_LINE, r.id, out -> {
                        server.writeUser(out, sender);
                        out.writeUTF(text);
                        out.writeByte(0);
                    });
        });
    }

    /** Reads rooms and items from a file: lines "room NAME [STATE]", "game ROOM TYPE TITLE OWNER PLAYER..."
     *  and "proposal ROOM TITLE OWNER NOTE..." (names without spaces; # starts a comment). */
    public void load(String file) throws IOException {
        Map<String, Integer> byName = new LinkedHashMap<>();
        try (BufferedReader in = new BufferedReader(new FileReader(file))) {
            for (String line; (line = in.readLine()) != null;) {
                String[] f = line.replaceAll("#.*", "").trim().split("\\s+");
                if (f[0].equals("room"))
                    byName.put(f[1], addRoom(f[1], f.length > 2 ? Integer.parseInt(f[2]) : 0));
                else if (f[0].equals("game"))
                    addGame(byName.get(f[1]), Integer.parseInt(f[2]), f[3], f[4],
                        java.util.Arrays.copyOfRange(f, 5, f.length));
                else if (f[0].equals("proposal"))
                    addProposal(byName.get(f[1]), f[2], f[3], String.join(" ", java.util.Arrays.copyOfRange(f, 4, f.length)));
            }
        }
    }

    /** Adds a room and announces it to the room list's watchers; returns its id. */
    public int addRoom(String name, int state) throws IOException {
        return addRoom(name, state, null, "", "", true);
    }

    /** Adds a room that the user asked for, with its title and description; returns its id. */
    public int addRoom(String name, int state, String maker, String title, String description, boolean listed)
            throws IOException {
        Room r;
        synchronized (this) {
            r = new Room(nextId++, name, state);
            r.maker = maker;
            r.title = title;
            r.description = description;
            r.listed = listed;
            rooms.put(r.id, r);
        }
        for (Client c : watchers())
            listRooms(c, r);
        return r.id;
    }

    /** Adds a game of the type with the players of its seats, in seat order; returns its id. */
    public int addGame(int room, int type, String title, String owner, String... players) throws IOException {
        return add(room, 0, type, title, owner, players, "");
    }

    /** Adds an open proposal (a ranked game) with a note; returns its id. */
    public int addProposal(int room, String title, String owner, String note) throws IOException {
        return add(room, 1, 7, title, owner, new String[0], note);
    }

    /** Sets the flags of an item (bit 8 restricted, see the client's Item and GameState). */
    public void setFlags(int item, int flags) throws IOException {
        Item i = items.get(item);
        i.flags = flags;
        for (Client c : members(i.room))
            sendItem(c, i);
    }

    private int add(int room, int kind, int type, String title, String owner, String[] players, String note)
            throws IOException {
        Room r = rooms.get(room);
        Item item;
        synchronized (this) {
            item = new Item(nextId++, kind, type, title, owner, players, note);
            item.room = r;
            r.items.put(item.id, item);
            items.put(item.id, item);
        }
        for (Client c : members(r))
            sendItem(c, item);
        updateList(r);
        return item.id;
    }

    /** Removes a room or an item, telling who sees it. */
    public void remove(int id) throws IOException {
        Item item;
        Room r;
        synchronized (this) {
            item = items.remove(id);
            r = item == null ? rooms.remove(id) : item.room;
            if (item != null)
                r.items.remove(id);
        }
        if (item != null) {
            for (Client c : members(r))
                c.send(ITEM_GONE, r.id, out -> out.writeInt(id));
            updateList(r);
        } else if (r != null) {
            for (Client c : members(r))
                c.send(LEFT, r.id, out -> {});
            for (Client c : watchers())
                c.send(LIST_GONE, LIST, out -> out.writeInt(id));
        }
    }

    private void join(Client client, int channel, DataInputStream in) throws IOException {
        Room r = rooms.get(channel);
        if (channel == LIST) {
            synchronized (this) {
                if (!watchers.contains(client))
                    watchers.add(client);
            }
            listRooms(client, rooms().toArray(new Room[0]));
        } else if (r != null) {
            synchronized (this) {
                if (!r.members.contains(client))
                    r.members.add(client);
            }
            client.send(JOINED, r.id, out -> out.writeBoolean(client.level >= 2));
            for (Item item : items(r))
                sendItem(client, item);
            updateList(r);
        } else if (items.containsKey(channel)) {
            server.games.join(client, items.get(channel));
        }
    }

    private void leave(Client client, int channel, DataInputStream in) throws IOException {
        Room r = rooms.get(channel);
        if (channel == LIST) {
            synchronized (this) {
                watchers.remove(client);
            }
        } else if (r != null) {
            synchronized (this) {
                r.members.remove(client);
            }
            client.send(LEFT, r.id, out -> {});
            updateList(r);
        } else if (items.containsKey(channel)) {
            server.games.leave(client, items.get(channel));
        }
    }

    private void chat(Client client, int channel, DataInputStream in) throws IOException {
        boolean command = in.readBoolean();
        String text = in.readUTF();
        if (channel == 0) {
            String to = in.readUTF();
            Client other = server.client(to);
            if (other == null) {
                client.send(GameServer.NOTICE, 0, out -> {
                    out.writeShort(12);
                    out.writeUTF(to + " is not logged in.");
                });
                return;
            }
            for (Client c : new Client[] { client, other })
                c.send(CHAT_LINE, 0, out -> {
                    client.writeUser(out);
                    other.writeUser(out);
                    out.writeUTF(text);
                    out.writeByte(0);
                });
            return;
        }
        Room r = rooms.get(channel);
        if (items.containsKey(channel))
            server.games.chat(client, items.get(channel), text);
        if (r == null || !members(r).contains(client))
            return;
        boolean question = (r.state & 4) != 0 && client.level < 2 && !command;
        for (Client c : members(r))
            if (!question || c == client || c.level >= 2)
                c.send(CHAT_LINE, r.id, out -> {
                    client.writeUser(out);
                    out.writeUTF(text);
                    // A command line is an announcement (important); a question goes to output.
                    out.writeByte(command ? 1 : question ? 2 : 0);
                });
    }

    private void listRooms(Client client, Room... all) throws IOException {
        ArrayList<Room> list = new ArrayList<>();
        for (Room r : all)
            if (r.listedTo(client))
                list.add(r);
        for (Room r : list)
            sendRoom(client, r);
        client.send(LIST_ENTRIES, LIST, out -> {
            for (Room r : list)
                writeEntry(out, r);
        });
    }

    private void sendRoom(Client client, Room r) throws IOException {
        client.send(ROOM, 0, out -> {
            out.writeInt(r.id);
            out.writeUTF(r.name);
            out.writeByte(r.state);
        });
    }

    private void writeEntry(DataOutputStream out, Room r) throws IOException {
        out.writeInt(r.id);
        out.writeShort(members(r).size());
        out.writeShort(items(r).size());
        out.writeByte(r.state);
    }

    /** Tells the room list's watchers of the room's users and games. */
    private void updateList(Room r) throws IOException {
        for (Client c : watchers())
            if (r.listedTo(c))
                c.send(LIST_ENTRIES, LIST, out -> writeEntry(out, r));
    }

    /** Sends an item's creation stream (see the client's Item, FileItem, GameState, GroupItem; Games writes their part). */
    private void sendItem(Client client, Item item) throws IOException {
        client.send(ITEM, item.room.id, out -> {
            out.writeByte(item.kind);
            out.writeInt(item.id);
            out.writeByte(item.type);
            out.writeUTF(item.title);
            out.writeByte(item.kind == 0 ? 0 : 7); // a proposal is open to anyone (START)
            out.writeByte(item.kind == 0 ? 0 : 4); // a proposal shows its rules to who answers it
            out.writeShort(item.flags);
            out.writeByte(0); // owner type
            out.writeByte((item.flags & 8) != 0 ? 1 : 0); // a restricted item is for its players
            out.writeInt(item.id);
            server.games.writeItem(out, item);
            out.writeShort(1);
            server.writeUser(out, item.owner);
            out.writeUTF(item.title);
        });
    }

    /** Sends the item again to the members of its room, whose lists show what changed. */
    void relist(int id) throws IOException {
        Item item = item(id);
        if (item != null)
            for (Client c : members(item.room))
                sendItem(c, item);
    }

    /** The game or proposal of the id, or null. */
    synchronized Item item(int id) {
        return items.get(id);
    }

    synchronized boolean isRoom(int id) {
        return rooms.containsKey(id);
    }

    /** The id of the room of the name, or -1. */
    synchronized int roomNamed(String name) {
        for (Room r : rooms.values())
            if (r.name.equalsIgnoreCase(name))
                return r.id;
        return -1;
    }

    private synchronized ArrayList<Client> members(Room r) {
        return new ArrayList<>(r.members);
    }

    private synchronized ArrayList<Item> items(Room r) {
        return new ArrayList<>(r.items.values());
    }

    private synchronized ArrayList<Room> rooms() {
        return new ArrayList<>(rooms.values());
    }

    private synchronized ArrayList<Client> watchers() {
        return new ArrayList<>(watchers);
    }

    /** Forgets a client that has gone. */
    synchronized void drop(Client client) {
        watchers.remove(client);
        for (Room r : rooms.values())
            r.members.remove(client);
    }
}
