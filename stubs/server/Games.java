/*
 * STAND-IN GAME SERVER: games and proposals (see GameServer for the wire format, Rooms
 * for the rooms that list them). A game keeps its moves, its players' clocks and the users who
 * watch it; it relays each move of the player whose turn it is (the client's Game checks the
 * rules) and the clocks' state, and ends on a resignation or when a clock runs out. A proposal
 * holds the set-up (a node) its owner posted in a room; a user who answers it with the open seat
 * taken makes the game, which both players then join; a user who joins a game gets its header's
 * ads (AdService). CREATE makes a room.
 *
 * A node (the client's BaseNode): u8 type ; u8 flags (bit 1 default colours) ; u8 size ;
 *   u8 rule set ; u8 handicap ; s16 komi in half points ; u8 time system (0 none, 1 absolute,
 *   2 byo-yomi, 3 Canadian) ; s32 main time ; s32 period time (seconds) ; u8 periods or stones ;
 *   bool owned ; [user] ; s16 n ; n seats (u8 role: 2 white, 4 black ; bool taken ; [user])
 * A clock's state: s32 ms left ; bool running ; [u8 periods left, Canadian clocks only]
 *
 * Messages (besides GameServer's and Rooms'):
 *   C→S 7 CREATE (ch 0): UTF name ; UTF title ; UTF description ; bool private ; bool listed
 *       (the room is kept with them; an unlisted room is listed to its maker only)
 *       3 JOIN / 4 LEAVE / 5 CHAT on a game or a proposal (through Rooms)
 *       13 PLAY on a game: u8 x ; u8 y (255,255 a pass)      33 on a game: resign
 *       61 on a room: a node, posted as a new proposal ; on a proposal: a node, the answer
 *   S→C -11 CREATE_REPLY (ch 0): bool made
 *       -17 MOVES on a game: s16 n ; (u8 colour ; u8 x ; u8 y)*n      -18 CLOCK: u8 role ; state
 *       -20 USERS: bool joined ; user      -21 RESULT: s16 result (half points, + black won;
 *       ±16384 resignation, ±16385 time)
 *       -56 on a proposal: s32 game ; the node the game is made of
 *   Undo, scoring, roles (the clients count the score; the server relays the marks and ends the
 *   game with the result both players' clients counted):
 *   C→S 31 a player asks to undo the last move → -43 UNDO_ASKED u8 role (to the other player)
 *       32 the other player allows it → MOVES with n = -1 (the last move goes)
 *       14 MARK u8 x ; u8 y ; bool dead (while scoring, after two passes) → -28 MARKED the same
 *       40 DONE s16 result counted → -29 ACCEPTED u8 colour; both agreeing → RESULT
 *       35 u8 code: 0 a game ended by its count is counted again (→ -30 RESUMED), 1 the owner ends it
 *       37 u8 role ; s32 ms: more time on the other player's clock → CLOCKs
 *       39 (UTF name ; u8 role)* by the owner (by the editor: 6 only): 1 owner, 2 white, 4 black,
 *          6 editor → -24 ROLE_LIST s16 n ; (u8 role ; user)*n (a player set ends the editor's
 *          control); a name that is not a valid user name is refused with a NOTICE 64, and no
 *          role changes
 *       49 bool ; UTF name: the owner's privileges for a user (told by a NOTICE 13); in a locked
 *          game only players, owner, editor and privileged users chat
 *       15 LOCK u8 level by the owner → -45 u8 level      43 s16 n ; edits (the editor's or the
 *          owner's tree edits; a move among them counts in the turn) → -42 the same body
 *       44 s16 white ; s16 black (the count of their score tool, half points) → -44 the same body
 *       10 ANNOUNCE (ch 0) UTF text → a NOTICE 91 with the text to every user
 *   S→C -96 on a game whose node has a countdown: u8 1 ; s32 ms left before black's clock starts
 * A game's part of its creation stream (after the item header): s16 users ; s16 move number ;
 *   node ; the summary (u8 type ; s16 result ; s64 time ; s32 id ; u8 status (bit 0 over,
 *   3 white to move) ; s16 watchers ; s16 0 ; the players in their seats' order ; u8 0 ; u8 0 ;
 *   s16 komi) ; s16 n ; user*n (the watchers) ; a clock for each seat the kind requires.
 * A proposal's part: its node ; UTF note.
 */
package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import server.GameServer.Client;

public class Games {
    public static final short CREATE = 7, PLAY = 13, RESIGN = 33, PROPOSE = 61, ANNOUNCE = 10, MARK = 14, LOCK = 15,
        UNDO = 31, ACCEPT_UNDO = 32, CODE = 35, ADD_TIME = 37, ROLES = 39, DONE = 40, EDITS = 43, COUNTS = 44,
        PRIVILEGE = 49;
    public static final short CREATE_REPLY = -11, MOVES = -17, CLOCK = -18, USERS = -20, RESULT = -21,
        JOINED = -6, LEFT = -7, CHAT_LINE = -10, GAME_MADE = -56, ROLE_LIST = -24, MARKED = -28, ACCEPTED = -29,
        RESUMED = -30, EXTRA = -42, UNDO_ASKED = -43, COUNTED = -44, LOCKED = -45, COUNTDOWN = -96;
    /** The role of a game's editor on the wire. */
    static final int EDITOR = 6;
    /** Roles on the wire: white, black. */
    static final int WHITE = 2, BLACK = 4;
    /** Kinds of game: free, ranked (the stand-in plays the two-player kinds). */
    static final int FREE = 4, RANKED = 7;
    static final int PASS = 255;
    /** The seats each kind of game requires, by type (as the client's GameType): bit = role. */
    static final int[] SEATS = { 1, 2, 22, 62, 20, 62, 60, 20, 22, 0, 20, 20, 20, 20, 20, 20 };

    /** A game's set-up (a test may make one for addGame). */
    public static class Node {
        public int type, flags, size = 19, ruleSet, handicap, komi2 = 13, timeSystem = 2, mainTime = 600,
            periodTime = 30, periods = 5, countdown;
        public String owner;
        final ArrayList<String> players = new ArrayList<>();
        final ArrayList<Integer> roles = new ArrayList<>();

        static Node read(DataInputStream in) throws IOException {
            Node n = new Node();
            n.type = in.readUnsignedByte();
            n.flags = in.readUnsignedByte();
            n.size = in.readUnsignedByte();
            n.ruleSet = in.readUnsignedByte();
            n.handicap = in.readUnsignedByte();
            n.komi2 = in.readShort();
            n.timeSystem = in.readUnsignedByte();
            n.mainTime = in.readInt();
            n.periodTime = in.readInt();
            n.periods = in.readUnsignedByte();
            n.owner = in.readBoolean() ? readUser(in) : null;
            for (int i = in.readShort(); i > 0; i--) {
                n.roles.add(in.readUnsignedByte());
                n.players.add(in.readBoolean() ? readUser(in) : null);
            }
            return n;
        }

        private static String readUser(DataInputStream in) throws IOException {
            String name = in.readUTF();
            in.readByte();
            in.readByte();
            in.readShort();
            return name;
        }

        void write(GameServer server, DataOutputStream out) throws IOException {
            out.writeByte(type);
            out.writeByte(flags);
            out.writeByte(size);
            out.writeByte(ruleSet);
            out.writeByte(handicap);
            out.writeShort(komi2);
            out.writeByte(timeSystem);
            out.writeInt(mainTime);
            out.writeInt(periodTime);
            out.writeByte(periods);
            out.writeBoolean(owner != null);
            if (owner != null)
                server.writeUser(out, owner);
            out.writeShort(players.size());
            for (int i = 0; i < players.size(); i++) {
                out.writeByte(roles.get(i));
                out.writeBoolean(players.get(i) != null);
                if (players.get(i) != null)
                    server.writeUser(out, players.get(i));
            }
        }

        /** The player of the role, or null. */
        String player(int role) {
            int i = roles.indexOf(role);
            return i < 0 ? null : players.get(i);
        }
    }

    /** A player's clock, kept as the client's clocks keep it (GameClock, RepeatingTimeline). */
    static class Clock {
        final Node rules;
        long left;
        int count;
        boolean running;
        long since;

        Clock(Node rules) {
            this.rules = rules;
            long main = rules.mainTime * 1000L, period = rules.periodTime * 1000L;
            switch (rules.timeSystem) {
                case 2: left = main + period * rules.periods; break;
                case 3: left = main + period; count = main != 0 ? 0 : rules.periods; break;
                case 1: left = main; break;
                default: left = 0;
            }
        }

        boolean timed() {
            return rules.timeSystem != 0;
        }

        void start(long now) {
            running = true;
            since = now;
        }

        /** The move ends: the time used is taken off, and a period used whole is given again. */
        void stop(long now) {
            if (!running)
                return;
            running = false;
            left = Math.max(0, left - (now - since));
            long period = rules.periodTime * 1000L;
            if (rules.timeSystem == 2 && left > 0 && left < period * rules.periods)
                left = (left + period - 1) / period * period;
            if (rules.timeSystem == 3) {
                if (count == 0 && left < period)
                    count = rules.periods;
                if (count > 0 && --count == 0 && left > 0) {
                    count = rules.periods;
                    left = period;
                }
            }
        }

        void write(DataOutputStream out, long now) throws IOException {
            out.writeInt((int) (running ? Math.max(0, left - (now - since)) : left));
            out.writeBoolean(running);
            if (rules.timeSystem == 3)
                out.writeByte(count);
        }
    }

    /** A game and who watches it. */
    static class Game {
        final Node node;
        final int type;
        String white, black, owner, editor;
        final ArrayList<int[]> moves = new ArrayList<>();
        final Clock[] clocks;
        final ArrayList<Client> watchers = new ArrayList<>();
        /** Dead-stone marks while scoring (x, y, dead), the tree edits of a review, as relayed. */
        final ArrayList<int[]> marks = new ArrayList<>();
        final ArrayList<byte[]> edits = new ArrayList<>();
        final ArrayList<String> privileged = new ArrayList<>();
        /** The result each colour counted when it pressed Done (null: not yet). */
        final Integer[] done = new Integer[2];
        int toMove, lock, undoAsker = -1;
        boolean over;
        int result;
        /** When the countdown before the first move ends (ms), 0 if none. */
        long startAt;
        TimerTask timeout;

        Game(Node node, int type, String white, String black) {
            this.node = node;
            this.type = type;
            this.white = white;
            this.black = black;
            clocks = new Clock[] { new Clock(node), new Clock(node) };
            toMove = node.handicap > 1 ? 1 : 0;
            owner = (SEATS[type] & 2) != 0 ? node.owner : null;
        }

        /** The clock of the colour (0 black, 1 white). */
        Clock clock(int colour) {
            return clocks[colour];
        }

        /** The colour the user plays (0 black, 1 white), or -1. */
        int colourOf(String name) {
            return name.equalsIgnoreCase(black) ? 0 : name.equalsIgnoreCase(white) ? 1 : -1;
        }

        /** Two passes end the play: the players then mark the dead stones. */
        boolean scoring() {
            int n = moves.size();
            return !over && n >= 2 && moves.get(n - 1)[1] == PASS && moves.get(n - 2)[1] == PASS;
        }

        /** The users in the roles (u8 role ; user)*, as ROLE_LIST sends them. */
        String[][] roles() {
            return new String[][] { { "1", owner }, { "2", white }, { "4", black }, { "6", editor } };
        }
    }

    private final GameServer server;
    private final Rooms rooms;
    private final Map<Integer, Game> games = new HashMap<>();
    private final Map<Integer, Node> proposals = new HashMap<>();
    private final Map<Integer, String> notes = new HashMap<>();
    private final Timer timer = new Timer("clocks", true);
    private final Random random = new Random();
    /** The state of the game or proposal being added, for the stream its room sends at once. */
    private Object adding;

    Games(GameServer server, Rooms rooms) {
        this.server = server;
        this.rooms = rooms;
        server.on(PLAY, this::play);
        server.on(RESIGN, this::resign);
        server.on(PROPOSE, this::propose);
        server.on(CREATE, this::create);
        server.on(UNDO, this::undo);
        server.on(ACCEPT_UNDO, this::acceptUndo);
        server.on(MARK, this::mark);
        server.on(DONE, this::done);
        server.on(CODE, this::code);
        server.on(ADD_TIME, this::addTime);
        server.on(ROLES, this::roles);
        server.on(PRIVILEGE, this::privilege);
        server.on(LOCK, this::lock);
        server.on(EDITS, relay(EXTRA));
        server.on(COUNTS, relay(COUNTED));
        server.on(ANNOUNCE, (client, channel, in) -> {
            String text = in.readUTF();
            for (Client c : server.clientList())
                c.send(GameServer.NOTICE, 0, out -> {
                    out.writeShort(91);
                    out.writeUTF(text);
                });
        });
    }

    /** Makes a game in the room between the two players, black to move first; returns its id. */
    public int addGame(int room, int type, String white, String black, Node node) throws IOException {
        if (node.players.isEmpty()) {
            node.roles.add(BLACK);
            node.players.add(black);
            node.roles.add(WHITE);
            node.players.add(white);
        }
        Game g = new Game(node, type, white, black);
        synchronized (this) {
            adding = g;
            int id = rooms.addGame(room, type, "", g.owner != null ? g.owner : white, seats(g));
            adding = null;
            games.put(id, g);
            if (node.countdown > 0) {
                // The first clock starts when the countdown the players are shown ends.
                g.startAt = System.currentTimeMillis() + node.countdown;
                timer.schedule(new TimerTask() {
                    public void run() {
                        try {
                            start(id, g);
                        } catch (IOException e) {
                            // a player has gone
                        }
                    }
                }, node.countdown);
            } else
                start(id, g);
            return id;
        }
    }

    /** The players in the order of the seats the kind requires (owner, white, black). */
    static String[] seats(Game g) {
        ArrayList<String> players = new ArrayList<>();
        for (String[] r : g.roles())
            if ((SEATS[g.type] & (1 << Integer.parseInt(r[0]))) != 0)
                players.add(r[1]);
        return players.toArray(new String[0]);
    }

    /** The first player's clock starts. */
    private synchronized void start(int id, Game g) throws IOException {
        g.startAt = 0;
        g.clocks[g.toMove].start(System.currentTimeMillis());
        scheduleTimeout(id, g);
        for (Client c : g.watchers)
            sendClocks(c, id, g);
    }

    /** Posts the node as the owner's proposal in the room; returns its id. */
    public int addProposal(int room, Node node, String note) throws IOException {
        synchronized (this) {
            adding = node;
            int id = rooms.addProposal(room, "", node.owner, note);
            adding = null;
            proposals.put(id, node);
            return id;
        }
    }

    /** The game of the id, made from what the rooms file says of it when first asked. */
    private synchronized Game game(Rooms.Item item) {
        Game g = games.get(item.id);
        if (g == null) {
            // The players come in the order of the seats the kind requires.
            String white = item.owner, black = item.owner;
            for (int role = 0, i = 0; role < 9 && i < item.players.length; role++)
                if ((SEATS[item.type] & (1 << role)) != 0) {
                    white = role == WHITE ? item.players[i] : white;
                    black = role == BLACK ? item.players[i] : black;
                    i++;
                }
            if (adding instanceof Game) {
                g = (Game) adding;
            } else {
                Node node = new Node();
                node.type = item.type;
                node.owner = item.owner;
                node.roles.add(BLACK);
                node.players.add(black);
                node.roles.add(WHITE);
                node.players.add(white);
                g = new Game(node, item.type, white, black);
            }
            games.put(item.id, g);
        }
        return g;
    }

    private synchronized Node proposal(Rooms.Item item) {
        Node n = proposals.get(item.id);
        if (n == null) {
            if (adding instanceof Node) {
                n = (Node) adding;
            } else {
                n = new Node();
                n.type = item.type;
                n.owner = item.owner;
                n.roles.add(BLACK);
                n.players.add(item.owner);
                n.roles.add(WHITE);
                n.players.add(null);
            }
            proposals.put(item.id, n);
        }
        return n;
    }

    /** Writes the item's part of its creation stream (see the head of this file). */
    void writeItem(DataOutputStream out, Rooms.Item item) throws IOException {
        long now = System.currentTimeMillis();
        if (item.kind != 0) {
            proposal(item).write(server, out);
            out.writeUTF(item.note);
            return;
        }
        Game g = game(item);
        ArrayList<Client> watchers = watchers(g);
        out.writeShort(watchers.size());
        out.writeShort(g.moves.size());
        g.node.write(server, out);
        out.writeByte(SEATS[g.type] == SEATS[2] ? 2 : g.type); // an owner and two players: a summary of three
        out.writeShort(g.over ? g.result : 0);
        out.writeLong(item.time);
        out.writeInt(item.id);
        out.writeByte((g.over ? 1 : 0) | (g.node.flags & 1) << 1 | (g.toMove == 1 ? 8 : 0));
        out.writeShort(watchers.size());
        out.writeShort(0);
        for (String p : item.players)
            server.writeUser(out, p);
        out.writeByte(0);
        out.writeByte(0);
        out.writeShort(g.node.komi2);
        out.writeShort(watchers.size());
        for (Client c : watchers)
            c.writeUser(out);
        for (int role = 0; role < 9; role++)
            if ((SEATS[g.type] & (1 << role)) != 0)
                (role == WHITE ? g.clock(1) : role == BLACK ? g.clock(0) : new Clock(g.node)).write(out, now);
    }

    private synchronized ArrayList<Client> watchers(Game g) {
        return new ArrayList<>(g.watchers);
    }

    /** A user opens the game or the proposal. */
    void join(Client client, Rooms.Item item) throws IOException {
        if (item.kind != 0) {
            client.send(JOINED, item.id, out -> out.writeBoolean(false));
            return;
        }
        Game g = game(item);
        synchronized (this) {
            if (!g.watchers.contains(client))
                g.watchers.add(client);
        }
        for (Client c : watchers(g))
            c.send(USERS, item.id, out -> {
                out.writeBoolean(true);
                client.writeUser(out);
            });
        for (Client c : watchers(g))
            if (c != client)
                client.send(USERS, item.id, out -> {
                    out.writeBoolean(true);
                    c.writeUser(out);
                });
        synchronized (this) {
            client.send(MOVES, item.id, out -> {
                out.writeShort(g.moves.size());
                for (int[] m : g.moves)
                    for (int b : m)
                        out.writeByte(b);
            });
            sendClocks(client, item.id, g);
            sendRoles(client, item.id, g);
            for (int[] m : g.marks)
                client.send(MARKED, item.id, out -> sendMark(out, m));
            for (byte[] e : g.edits)
                client.send(EXTRA, item.id, out -> out.write(e));
            for (int c = 0; c < 2; c++)
                if (g.done[c] != null) {
                    int colour = c;
                    client.send(ACCEPTED, item.id, out -> out.writeByte(colour));
                }
            if (g.lock != 0)
                client.send(LOCKED, item.id, out -> out.writeByte(g.lock));
            if (g.over)
                client.send(RESULT, item.id, out -> out.writeShort(g.result));
        }
        client.send(JOINED, item.id, out -> out.writeBoolean(false));
        long wait = g.startAt - System.currentTimeMillis();
        if (wait > 0 && g.colourOf(client.name) >= 0)
            client.send(COUNTDOWN, item.id, out -> {
                out.writeByte(1);
                out.writeInt((int) wait);
            });
        AdService.sendGameAds(client, item.id);
    }

    /** A user leaves the game or the proposal. */
    void leave(Client client, Rooms.Item item) throws IOException {
        client.send(LEFT, item.id, out -> {});
        Game g = item.kind == 0 ? game(item) : null;
        if (g == null)
            return;
        synchronized (this) {
            g.watchers.remove(client);
        }
        for (Client c : watchers(g))
            c.send(USERS, item.id, out -> {
                out.writeBoolean(false);
                client.writeUser(out);
            });
    }

    /** A chat line in a game goes to everyone watching it. */
    void chat(Client client, Rooms.Item item, String text) throws IOException {
        if (item.kind != 0 || !watchers(game(item)).contains(client))
            return;
        Game g = game(item);
        // A locked game hears only its players, owner, editor and the users given privileges.
        if (g.lock != 0 && g.colourOf(client.name) < 0 && !client.name.equalsIgnoreCase(g.owner)
                && !client.name.equalsIgnoreCase(g.editor) && !g.privileged.contains(client.name.toLowerCase()))
            return;
        for (Client c : watchers(game(item)))
            c.send(CHAT_LINE, item.id, out -> {
                client.writeUser(out);
                out.writeUTF(text);
                out.writeByte(0);
            });
    }

    /** Forgets a client that has gone. */
    synchronized void drop(Client client) {
        for (Game g : games.values())
            g.watchers.remove(client);
    }

    private void sendClocks(Client c, int id, Game g) throws IOException {
        long now = System.currentTimeMillis();
        for (int colour = 0; colour < 2; colour++) {
            Clock clock = g.clock(colour);
            int role = colour == 0 ? BLACK : WHITE;
            c.send(CLOCK, id, out -> {
                out.writeByte(role);
                clock.write(out, now);
            });
        }
    }

    private void play(Client client, int channel, DataInputStream in) throws IOException {
        int x = in.readUnsignedByte(), y = in.readUnsignedByte();
        Game g = games.get(channel);
        synchronized (this) {
            if (g == null || g.over || g.startAt != 0 || g.scoring() || g.editor != null
                    || !client.name.equalsIgnoreCase(g.toMove == 0 ? g.black : g.white))
                return;
            long now = System.currentTimeMillis();
            Clock clock = g.clock(g.toMove);
            clock.stop(now);
            if (clock.timed() && clock.left == 0) {
                end(channel, g, g.toMove == 0 ? -16385 : 16385);
                return;
            }
            g.moves.add(new int[] { g.toMove, x, y });
            g.toMove = 1 - g.toMove;
            g.undoAsker = -1;
            if (!g.scoring())
                g.clock(g.toMove).start(now);
            for (Client c : g.watchers) {
                c.send(MOVES, channel, out -> {
                    out.writeShort(1);
                    out.writeByte(1 - g.toMove);
                    out.writeByte(x);
                    out.writeByte(y);
                });
                sendClocks(c, channel, g);
            }
            scheduleTimeout(channel, g);
        }
        rooms.relist(channel);
    }

    /** A player asks to take back the last move: the other player is asked (UNDO_ASKED). */
    private void undo(Client client, int channel, DataInputStream in) throws IOException {
        Game g = games.get(channel);
        synchronized (this) {
            int colour = g == null || g.over ? -1 : g.colourOf(client.name);
            if (colour < 0 || g.moves.isEmpty())
                return;
            g.undoAsker = colour;
            Client other = server.client(colour == 0 ? g.white : g.black);
            if (other != null)
                other.send(UNDO_ASKED, channel, out -> out.writeByte(colour == 0 ? BLACK : WHITE));
        }
    }

    /** The other player allows the undo asked for: the last move goes (MOVES of -1) for everyone. */
    private void acceptUndo(Client client, int channel, DataInputStream in) throws IOException {
        Game g = games.get(channel);
        synchronized (this) {
            if (g == null || g.over || g.undoAsker < 0 || g.colourOf(client.name) != 1 - g.undoAsker)
                return;
            g.undoAsker = -1;
            long now = System.currentTimeMillis();
            g.clock(g.toMove).stop(now);
            g.toMove = g.moves.remove(g.moves.size() - 1)[0];
            clearScoring(g);
            g.clock(g.toMove).start(now);
            for (Client c : g.watchers) {
                c.send(MOVES, channel, out -> out.writeShort(-1));
                sendClocks(c, channel, g);
            }
            scheduleTimeout(channel, g);
        }
        rooms.relist(channel);
    }

    private static void clearScoring(Game g) {
        g.marks.clear();
        g.done[0] = g.done[1] = null;
    }

    /** While scoring, a player marks stones dead or alive: relayed to everyone; Done is undone. */
    private void mark(Client client, int channel, DataInputStream in) throws IOException {
        int[] m = { in.readUnsignedByte(), in.readUnsignedByte(), in.readBoolean() ? 1 : 0 };
        Game g = games.get(channel);
        synchronized (this) {
            if (g == null || !g.scoring() || g.colourOf(client.name) < 0)
                return;
            g.marks.add(m);
            g.done[0] = g.done[1] = null;
            for (Client c : g.watchers)
                c.send(MARKED, channel, out -> sendMark(out, m));
        }
    }

    private static void sendMark(DataOutputStream out, int[] m) throws IOException {
        out.writeByte(m[0]);
        out.writeByte(m[1]);
        out.writeBoolean(m[2] != 0);
    }

    /**
     * A player accepts the marks with the result the client counted (s16, half points); when both
     * have and their counts agree, the game ends with it. The server counts nothing itself.
     */
    private void done(Client client, int channel, DataInputStream in) throws IOException {
        int counted = in.readShort();
        Game g = games.get(channel);
        synchronized (this) {
            int colour = g == null || !g.scoring() ? -1 : g.colourOf(client.name);
            if (colour < 0)
                return;
            g.done[colour] = counted;
            for (Client c : g.watchers)
                c.send(ACCEPTED, channel, out -> out.writeByte(colour));
            if (g.done[1 - colour] != null && g.done[1 - colour] == counted)
                end(channel, g, counted);
        }
    }

    /** Code 0 (a player): a game ended by its count goes back to the count; 1 (the owner): ends it. */
    private void code(Client client, int channel, DataInputStream in) throws IOException {
        int code = in.readUnsignedByte();
        Game g = games.get(channel);
        synchronized (this) {
            if (g == null)
                return;
            if (code == 1 && !g.over && client.name.equalsIgnoreCase(g.owner))
                end(channel, g, 16386);
            if (code != 0 || !g.over || g.colourOf(client.name) < 0 || g.result >= 16384 || g.result <= -16384)
                return;
            g.over = false;
            g.done[0] = g.done[1] = null;
            for (Client c : g.watchers)
                c.send(RESUMED, channel, out -> {});
        }
        rooms.relist(channel);
    }

    /** A player gives the other player's clock more time. */
    private void addTime(Client client, int channel, DataInputStream in) throws IOException {
        int role = in.readUnsignedByte(), ms = in.readInt();
        Game g = games.get(channel);
        synchronized (this) {
            int colour = g == null || g.over ? -1 : g.colourOf(client.name);
            if (colour < 0 || role != (colour == 0 ? WHITE : BLACK))
                return;
            g.clock(1 - colour).left += ms;
            for (Client c : g.watchers)
                sendClocks(c, channel, g);
            scheduleTimeout(channel, g);
        }
    }

    /**
     * The owner sets roles (UTF name ; u8 role)*: the owner (1), white (2), black (4), or the editor
     * (6), who alone then changes the game; setting a player gives control back to the players.
     * The editor may hand control on to another user (the editor's role only).
     */
    private void roles(Client client, int channel, DataInputStream in) throws IOException {
        Game g = games.get(channel);
        synchronized (this) {
            boolean owner = g != null && client.name.equalsIgnoreCase(g.owner);
            if (g == null || !owner && !client.name.equalsIgnoreCase(g.editor))
                return;
            in.mark(Integer.MAX_VALUE);
            while (in.available() > 0) {
                String name = in.readUTF();
                in.readUnsignedByte();
                if (!name.matches(GameServer.NAME)) {
                    client.send(GameServer.NOTICE, channel, out -> {
                        out.writeShort(64);
                        out.writeUTF("\"" + name + "\" is not a valid name.");
                    });
                    return;
                }
            }
            in.reset();
            while (in.available() > 0) {
                String name = in.readUTF();
                Client user = server.client(name);
                name = user != null ? user.name : name;
                int role = in.readUnsignedByte();
                switch (owner || role == EDITOR ? role : 0) {
                    case 1: g.owner = name; break;
                    case WHITE: g.white = name; g.editor = null; break;
                    case BLACK: g.black = name; g.editor = null; break;
                    case EDITOR: g.editor = name; break;
                }
            }
            String[] players = seats(g);
            System.arraycopy(players, 0, rooms.item(channel).players, 0, players.length);
            for (Client c : g.watchers)
                sendRoles(c, channel, g);
        }
        rooms.relist(channel);
    }

    private void sendRoles(Client c, int id, Game g) throws IOException {
        c.send(ROLE_LIST, id, out -> {
            String[][] roles = g.roles();
            int n = 0;
            for (String[] r : roles)
                n += r[1] == null ? 0 : 1;
            out.writeShort(n);
            for (String[] r : roles)
                if (r[1] != null) {
                    out.writeByte(Integer.parseInt(r[0]));
                    server.writeUser(out, r[1]);
                }
        });
    }

    /** The owner gives a user privileges (or takes them): the user is told. */
    private void privilege(Client client, int channel, DataInputStream in) throws IOException {
        boolean on = in.readBoolean();
        String name = in.readUTF();
        Game g = games.get(channel);
        synchronized (this) {
            if (g == null || !client.name.equalsIgnoreCase(g.owner))
                return;
            g.privileged.remove(name);
            if (on)
                g.privileged.add(name);
        }
        Client user = server.client(name);
        if (user != null)
            user.send(GameServer.NOTICE, channel, out -> {
                out.writeShort(13);
                out.writeUTF(client.name + (on ? " gave you privileges in this game." : " took back your privileges."));
            });
    }

    /** The owner locks the game (0 open, 1 locked, 2 locked for review): everyone is told. */
    private void lock(Client client, int channel, DataInputStream in) throws IOException {
        int level = in.readUnsignedByte();
        Game g = games.get(channel);
        synchronized (this) {
            if (g == null || !client.name.equalsIgnoreCase(g.owner))
                return;
            g.lock = level;
            for (Client c : g.watchers)
                c.send(LOCKED, channel, out -> out.writeByte(level));
        }
    }

    /**
     * Edits of the tree (s16 n ; edits), kept for who joins later, and the count of the score tool
     * from the editor, or the owner, go to everyone as the reply (EXTRA, COUNTED).
     */
    private GameServer.Handler relay(short reply) {
        return (client, channel, in) -> {
            byte[] body = in.readAllBytes();
            Game g = games.get(channel);
            synchronized (this) {
                if (g == null || !client.name.equalsIgnoreCase(g.editor) && !client.name.equalsIgnoreCase(g.owner))
                    return;
                if (reply == EXTRA) {
                    g.edits.add(body);
                    editorsMoves(channel, g, body);
                }
                for (Client c : g.watchers)
                    c.send(reply, channel, out -> out.write(body));
            }
        };
    }

    /**
     * A move among the edits (a property of type 14 added, its value the colour) counts in the
     * game's turn as a player's does: the other colour is to move, and running clocks follow.
     */
    private void editorsMoves(int channel, Game g, byte[] edits) throws IOException {
        DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(edits));
        for (int n = in.readShort(); n > 0; n--) {
            in.readInt();
            int kind = in.readByte();
            if (kind != 0 && kind != 1)
                continue;
            int type = in.readShort(), colour = in.readShort();
            in.readShort();
            in.readUTF();
            if (kind != 0 || type != 14)
                continue;
            long now = System.currentTimeMillis();
            boolean running = g.clock(g.toMove).running;
            g.clock(g.toMove).stop(now);
            g.toMove = 1 - colour;
            if (running) {
                g.clock(g.toMove).start(now);
                for (Client c : g.watchers)
                    sendClocks(c, channel, g);
                scheduleTimeout(channel, g);
            }
        }
    }

    private void resign(Client client, int channel, DataInputStream in) throws IOException {
        Game g = games.get(channel);
        synchronized (this) {
            if (g == null || g.over)
                return;
            if (client.name.equalsIgnoreCase(g.black))
                end(channel, g, -16384);
            else if (client.name.equalsIgnoreCase(g.white))
                end(channel, g, 16384);
        }
    }

    /** Ends the game with the result: the clocks stop and the watchers are told. */
    private synchronized void end(int id, Game g, int result) throws IOException {
        long now = System.currentTimeMillis();
        g.over = true;
        g.result = result;
        for (Clock c : g.clocks)
            c.stop(now);
        if (g.timeout != null)
            g.timeout.cancel();
        for (Client c : g.watchers) {
            sendClocks(c, id, g);
            c.send(RESULT, id, out -> out.writeShort(result));
        }
        rooms.relist(id);
    }

    /** Ends the game on time when the clock of the side to move runs out before a move. */
    private void scheduleTimeout(int id, Game g) {
        if (g.timeout != null)
            g.timeout.cancel();
        Clock clock = g.clock(g.toMove);
        if (!clock.timed())
            return;
        int moves = g.moves.size();
        g.timeout = new TimerTask() {
            public void run() {
                synchronized (Games.this) {
                    if (g.over || g.moves.size() != moves)
                        return;
                    try {
                        end(id, g, g.toMove == 0 ? -16385 : 16385);
                    } catch (IOException e) {
                        // a watcher has gone; the others were told
                    }
                }
            }
        };
        timer.schedule(g.timeout, Math.max(0, clock.left - (System.currentTimeMillis() - clock.since)));
    }

    /** A node on a room posts a proposal; on a proposal it answers it, which makes the game. */
    private void propose(Client client, int channel, DataInputStream in) throws IOException {
        Node node = Node.read(in);
        Rooms.Item proposal = rooms.item(channel);
        if (proposal == null) {
            if (rooms.isRoom(channel)) {
                node.owner = client.name;
                addProposal(channel, node, "");
            }
            return;
        }
        String white = node.player(WHITE), black = node.player(BLACK);
        String refusal = white == null || black == null ? "Both seats must be taken."
            : white.equalsIgnoreCase(black) ? "A game needs two players."
            : !client.name.equalsIgnoreCase(white) && !client.name.equalsIgnoreCase(black) ? "Take a seat to play."
            : null;
        if (refusal != null) {
            client.send(GameServer.NOTICE, channel, out -> {
                out.writeShort(71);
                out.writeUTF(refusal);
            });
            return;
        }
        if ((node.flags & 2) != 0 && random.nextBoolean()) {
            String w = white;
            white = black;
            black = w;
        }
        int id = addGame(proposal.room.id, node.type == RANKED ? RANKED : FREE, white, black, node);
        byte[] made = toBytes(out -> node.write(server, out));
        client.send(GAME_MADE, channel, out -> {
            out.writeInt(id);
            out.write(made);
        });
        rooms.remove(channel);
        Rooms.Item item = rooms.item(id);
        for (String name : new String[] { white, black }) {
            Client c = server.client(name);
            if (c != null)
                join(c, item);
        }
    }

    private void create(Client client, int channel, DataInputStream in) throws IOException {
        String name = in.readUTF(), title = in.readUTF(), description = in.readUTF();
        boolean hidden = in.readBoolean(), listed = in.readBoolean();
        boolean made = rooms.roomNamed(name) < 0 && name.matches(GameServer.NAME);
        if (made)
            rooms.addRoom(name, hidden ? 2 : 0, client.name, title, description, listed);
        client.send(CREATE_REPLY, 0, out -> out.writeBoolean(made));
    }

    private byte[] toBytes(GameServer.Body body) throws IOException {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        body.write(new DataOutputStream(bytes));
        return bytes.toByteArray();
    }
}
