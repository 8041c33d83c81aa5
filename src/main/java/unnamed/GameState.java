package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.igoweb.go.Rules;

/**
 * A game on the server. As its room lists it, its creation stream (see Item) has, after the base
 * header, the FileItem's s16 user count, this class's s16 move number and its settings (a
 * DeserializedNode: kind, rules with the clock, seats); its layout is the game summary (BoardSummary,
 * a type byte first) with the players in their roles, and after the users one clock state per
 * seat the kind requires. Joined, it keeps the game: the tree of its moves, the position, the
 * users watching, the clocks and the result, from the messages of its channel:
 * MOVES (-17) s16 n ; (u8 colour ; u8 x ; u8 y)*n, a pass at 255,255 (appended in order);
 * CLOCK (-18) u8 role ; the clock's state (GameClock.read); USERS (-20) bool joined ; user;
 * RESULT (-21) s16 result (half points, positive when black won; see Messages.formatResult);
 * a MOVES of n < 0 takes the last -n moves back (an undo). After two passes the players mark the
 * dead stones: MARKS (-28) u8 x ; u8 y ; bool dead (the stone's chain), ACCEPTED (-29) u8 colour
 * (Done pressed; any mark undoes it), RESUMED (-30) (the result withdrawn: counted again); the
 * last node then holds the dead stones (23) and the territory (22) TerritoryScorer gives, under
 * the game's rules. ROLE_LIST (-24) s16 n ; (u8 role ; user)* the owner, players and editor; the
 * tree edits of a review come as FileItem's extra data (-42, in sendEdits' form), and the count
 * of its score tool as COUNTED (-44) s16 white ; s16 black (half points; event 44, the scores by
 * colour).
 * Its actions go to the server: PLAY (13) u8 x ; u8 y (a pass at 255,255), MARK (14) u8 x ;
 * u8 y ; bool dead, LOCK (15) u8 level, COUNTS (44) as COUNTED, and FileItem's codes (resign 33, undo 31/32, done 40 with
 * the s16 result counted here, 35 code 0 reset, 1 finish, time 37, roles 39, privileges 49,
 * tree edits 43).
 */
public class GameState extends FileItem {
    /** Item flag bits of a game. */
    public static final int SUSPENDED = 16, MARKED = 32, INACTIVE = 64;
    /** Client to server on the game's channel. */
    public static final short PLAY = 13, MARK = 14, LOCK = 15, COUNTS = 44;
    /** Server to client on the game's channel. */
    public static final short MOVES = -17, CLOCK = -18, USERS = -20, RESULT = -21, ROLE_LIST = -24, MARKS = -28,
        ACCEPTED = -29, RESUMED = -30, COUNTED = -44;
    /** A pass on the wire. */
    private static final int PASS = 255;

    // Set while the stream is read in the constructor: no initializers.
    private int moveNumber;
    /**
     * Field initializers run only after super() returns and would overwrite what readHeader set
     * from inside the super constructor; the initialized fields below must not be reached while
     * the stream is read.
     */
    private DeserializedNode settings;
    private GameClock[] clocks;
    private Delegate tree;
    private Game position;
    private boolean over;
    private short result;
    private final Map users = new LinkedHashMap();
    private final HashSet selection = new HashSet();
    private Map roles;
    private final HashSet dead = new HashSet();
    private final boolean[] accepted = new boolean[2];

    public GameState(Connection conn, NodeType type, int id, DataInputStream in) throws IOException {
        super(conn, type, id, in);
    }

    public void readHeader(DataInputStream in) throws IOException {
        super.readHeader(in);
        // An s16 move number follows FileItem's header, then the settings.
        moveNumber = in.readShort();
        settings = new DeserializedNode(in, connection);
    }

    public PacketSink readLayout(DataInputStream in) throws IOException {
        return BoardSummary.readNode(in, new ValueReader() {
            public NameValidator readValue(DataInputStream in) throws IOException {
                return connection.readName(in);
            }
        });
    }

    /**
     * The clock of the role, made from the settings' rules: byo-yomi (main time, then periods),
     * Canadian (main time, then stones in a period), absolute, or none. A stream read again keeps
     * the clocks, so the windows that show them go on.
     */
    public GameClock createSlot(Move move) {
        // Made lazily, and existing clocks are kept, so a stream read again updates the clocks
        // already shown.
        if (clocks == null)
            clocks = new GameClock[Move.count()];
        if (clocks[move.index] == null)
            clocks[move.index] = settings.getDefaultClock();
        return clocks[move.index];
    }

    /** The server's extra data of a game: the tree edits of its editor, as sendEdits writes them. */
    public void readExtra(DataInputStream in) throws IOException {
        for (int n = in.readShort(); n > 0; n--) {
            int node = in.readInt(), kind = in.readByte();
            Object detail = null;
            if (kind == 0 || kind == 1) {
                int type = in.readShort(), value = in.readShort(), x = in.readByte(), y = in.readByte();
                String text = in.readUTF();
                // x below zero means no point: sendEdits writes -1, and readByte keeps the sign.
                Point2 at = x < 0 ? null : Point2.of(x, y);
                // No point: text form if there is text, else number form. With a point: a colour
                // value for types that carry one, else text if any. Empty text always picks the
                // form without text.
                detail = at == null ? (text.length() > 0 ? new NodeProperty(type, text) : new NodeProperty(type, value))
                    : NodeProperty.hasColor(type) ? new NodeProperty(type, value, at)
                    : text.length() > 0 ? new NodeProperty(type, at, text) : new NodeProperty(type, at);
            } else if (kind == 5)
                detail = new int[] { -1, -1 };
            getTree().applyEdit(new NodeEdit(node, kind, detail));
        }
        // The position follows the line with the editor's moves, as the server's turn does.
        position = null;
        notifyChange(40);
    }

    public void readPacket(short code, DataInputStream in) throws IOException {
        switch (code) {
            case MOVES:
                int count = in.readShort();
                // A negative count only takes back: -2 undoes two moves, and the loop below then
                // reads nothing.
                for (int n = count; n < 0; n++)
                    takeBack();
                for (int n = count; n > 0; n--) {
                    int colour = in.readUnsignedByte();
                    int x = in.readUnsignedByte();
                    int y = in.readUnsignedByte();
                    // A pass is recognized by x alone; y is read and ignored.
                    addMove(colour, x == PASS ? Point2.NONE : Point2.of(x, y));
                }
                notifyChange(40);
                break;
            case CLOCK:
                getSlot(Move.read(in)).read(in);
                break;
            case USERS:
                boolean joined = in.readBoolean();
                NameValidator user = connection.readName(in);
                if (joined)
                    users.put(user.name, user);
                else
                    users.remove(user.name);
                // 20 tells listeners a user joined, 19 that one left.
                sendValue(joined ? 20 : 19, user);
                break;
            case RESULT:
                over = true;
                result = in.readShort();
                // Every clock stops; roles without a clock are skipped.
                for (int i = 0; i < Move.count(); i++)
                    if (getSlot(Move.at(i)) != null)
                        getSlot(Move.at(i)).setRunning(false);
                sendValue(65, new Short(result));
                notifyChange(40);
                break;
            case ROLE_LIST:
                // The list replaces the roles wholly: from now on getPlayer ignores the listed
                // layout, and a role left out has no player.
                roles = new HashMap();
                for (int n = in.readShort(); n > 0; n--)
                    roles.put(Move.read(in), connection.readName(in));
                notifyChange(40);
                break;
            case MARKS:
                Point2 p = Point2.of(in.readUnsignedByte(), in.readUnsignedByte());
                boolean isDead = in.readBoolean();
                // Colour 2 changes no marks, yet the Done flags are still cleared and the count
                // redone.
                if (getPosition().getColor(p) != 2)
                    for (Iterator i = getPosition().getGroup(p).iterator(); i.hasNext();)
                        if (isDead)
                            dead.add(i.next());
                        else
                            dead.remove(i.next());
                // Any mark clears both Done flags, so both players must accept again.
                accepted[0] = accepted[1] = false;
                count();
                notifyChange(40);
                break;
            case COUNTED:
                // White comes first on the wire but second in the array: 13 then 150 give {75.0,
                // 6.5}.
                double white = in.readShort() / 2.0;
                sendValue(44, new double[] { in.readShort() / 2.0, white });
                break;
            case ACCEPTED:
                // The byte is the colour, 0 or 1; any other value throws
                // ArrayIndexOutOfBoundsException.
                accepted[in.readUnsignedByte()] = true;
                notifyChange(40);
                break;
            case RESUMED:
                // Only this flag resets; isOver still reports true while the listed layout says
                // the game is over.
                over = false;
                accepted[0] = accepted[1] = false;
                notifyChange(40);
                break;
            default:
                super.readPacket(code, in);
        }
    }

    /** Appends the move to the line of the game; the tree follows it when it was at the end. */
    private void addMove(int colour, Point2 p) {
        Delegate tree = getTree();
        GameNode last = tree.root;
        // The game's line is the last child at every level; other branches are passed over.
        while (last.getChildCount() > 0)
            last = last.getChild(last.getChildCount() - 1);
        // Checked before adding: a viewer at the end moves with the game, one browsing earlier
        // stays put.
        boolean follow = tree.getCurrentNode() == last;
        GameNode node = tree.addNode(last);
        tree.addProperty(node, new NodeProperty(14, colour, p));
        getPosition().play(colour, p);
        // Taken from the position, so it matches what was played.
        moveNumber = getPosition().getMoveNumber();
        if (follow)
            tree.setCurrentNode(node);
        // Once play ends (two passes), the position is counted at once with the current dead
        // marks.
        if (getPosition().isOver())
            count();
    }

    /** The last node of the game's line. */
    private GameNode lastNode() {
        GameNode last = getTree().root;
        while (last.getChildCount() > 0)
            last = last.getChild(last.getChildCount() - 1);
        return last;
    }

    /** The last move goes (an undo): its node, the marks of a count, and the position follow. */
    private void takeBack() {
        GameNode last = lastNode();
        // At the root there is nothing to take back; an undo past the start does nothing.
        if (last == getTree().root)
            return;
        getTree().cutNode(last);
        dead.clear();
        accepted[0] = accepted[1] = false;
        // Cleared before getPosition, so the move number comes from a position rebuilt without the
        // move.
        position = null;
        moveNumber = getPosition().getMoveNumber();
    }

    /**
     * Counts the position after two passes with the stones marked dead: the last node gets the
     * dead stones (23) and each side's territory (22) as TerritoryScorer finds them, so the board,
     * the players' scores and the result's breakdown show the count.
     */
    private void count() {
        GameNode last = lastNode();
        Delegate tree = getTree();
        // Iterates a copy, since removing from props while iterating it would throw
        // ConcurrentModificationException.
        for (Iterator i = new ArrayList(last.props).iterator(); i.hasNext();) {
            NodeProperty prop = (NodeProperty) i.next();
            if (prop.type == 22 || prop.type == 23)
                tree.removeProperty(last, prop);
        }
        // A fresh Game loaded after the old marks are gone, so earlier territory and dead marks do
        // not feed the new count; position is left alone.
        Game g = new Game(getRules());
        g.load(last);
        TerritoryScorer scorer = new TerritoryScorer(g, dead);
        for (int c = 0; c < 2; c++)
            for (Iterator i = scorer.getTerritory(c).iterator(); i.hasNext();)
                tree.addProperty(last, new NodeProperty(22, c, i.next()));
        for (Iterator i = dead.iterator(); i.hasNext();)
            tree.addProperty(last, new NodeProperty(23, i.next()));
    }

    /** The result of the count: half points, positive when black leads. */
    public short getCount() {
        Game g = new Game(getRules());
        g.load(lastNode());
        g.score();
        // Half points: black 70.5 and white 75.0 give -9; the long from Math.round is cut to a
        // short.
        return (short) Math.round((g.getScore(0) - g.getScore(1)) * 2);
    }

    /** The tree of the game's moves; its root holds the rules, the players and the handicap. */
    public Delegate getTree() {
        if (tree == null) {
            Rules rules = getRules();
            tree = new Delegate(rules);
            // Handicap stones go on the root as colour 0 stones (17), before any move.
            Point2[] stones = NewGameWindow.handicapPoints(rules.size, rules.getHandicap());
            for (int i = 0; i < stones.length; i++)
                tree.addProperty(tree.root, new NodeProperty(17, 0, stones[i]));
            String[] tags = { "PW", "PB" };
            for (int c = 0; c < 2; c++) {
                // Tag PW takes role index 1 and PB index 0; an empty seat gets no tag.
                NameValidator player = getPlayer(MoveKind.fromIndex(1 - c));
                if (player != null)
                    tree.addProperty(tree.root, new NodeProperty(27, tags[c] + "[" + player.name + "]"));
            }
        }
        return tree;
    }

    /** The position after the moves received. */
    public Game getPosition() {
        if (position == null) {
            position = new Game(getRules());
            // Cached: addMove plays onto it, while readExtra and takeBack drop it so it is rebuilt
            // here.
            position.load(lastNode());
        }
        return position;
    }

    public Rules getRules() {
        return settings.getRules();
    }

    /** What the game was made from: its kind, rules and seats. */
    public DeserializedNode getSettings() {
        return settings;
    }

    public int getKind() {
        return type.index;
    }

    /** The user in the role, or null: as the server last set the roles, else as the game was listed. */
    public NameValidator getPlayer(Move move) {
        return roles != null ? (NameValidator) roles.get(move) : getLayout().getValue(move);
    }

    public PacketSink getSummary() {
        return getLayout();
    }

    public PacketSink getDetails() {
        return getLayout();
    }

    public GameClock getClock(Move move) {
        return getSlot(move);
    }

    /** The local user's role in the game, or null for a watcher. */
    public Move getMyRole() {
        return getRoleOf(connection.getLocalName());
    }

    /** The role of the user, or null. */
    public Move getRoleOf(NameValidator user) {
        return user == null ? null : getRole(user.name);
    }

    /** The role of the named user, or null. */
    public Move getRole(String name) {
        for (int i = 0; i < Move.count(); i++) {
            Move m = Move.at(i);
            // Only roles the game's kind allows, plus the editor, are searched; names match
            // ignoring case.
            NameValidator player = type.allows(m) || m == Move.EDITOR ? getPlayer(m) : null;
            if (player != null && player.name.equalsIgnoreCase(name))
                return m;
        }
        return null;
    }

    /** The side of the local user (GameTabsWindow), or null. */
    public Move getUserSide() {
        return getMyRole();
    }

    /**
     * The local user's mode: EDIT for the editor; SCORE for a player after two passes; PLAY on the
     * player's turn (in a review only while no one edits); OWNER for a review's owner; else none
     * (null): a watcher, the other player's turn, or a game over.
     */
    public ViewMode getMode() {
        Move role = getMyRole();
        NameValidator editor = getUserInMode(ViewMode.EDIT);
        // Before joining, or once the game is over, there is no mode, not even for the editor.
        if (!isJoined() || isOver())
            return null;
        if (editor != null && editor.name.equalsIgnoreCase(connection.getLocalName().name))
            return ViewMode.EDIT;
        if (type.isPlaying(role) && editor == null && (type.isActive() || type.isReview()))
            return getPosition().isOver() ? ViewMode.SCORE
                : role.color == getPosition().getToMove() ? ViewMode.PLAY : null;
        return type.isOwner(role) ? ViewMode.OWNER : null;
    }

    /** The user who acts in the mode: the player to move for PLAY, the editor for EDIT. */
    public NameValidator getUserInMode(ViewMode mode) {
        if (mode == ViewMode.PLAY && !isOver())
            return getPlayer(MoveKind.fromIndex(getPosition().getToMove()));
        return mode == ViewMode.EDIT ? getPlayer(Move.EDITOR) : null;
    }

    public boolean isSideToMove(int colour) {
        return !isOver() && getPosition().getToMove() == colour;
    }

    /** The users watching the game, by name. */
    public Map getUsers() {
        return users;
    }

    public boolean isMember(NameValidator user) {
        return user != null && users.containsKey(user.name);
    }

    /** The points picked on the board for an action. */
    public HashSet getSelection() {
        return selection;
    }

    public String getTitle() {
        String title = super.getTitle();
        // An empty title is reported as null.
        return title == null || title.length() == 0 ? null : title;
    }

    public boolean isLoaded() {
        return isJoined() && tree != null;
    }

    public boolean isStarted() {
        return getMoveNumber() > 0;
    }

    public boolean isOver() {
        return over || getLayout().isOver();
    }

    public boolean isDone() {
        return isOver();
    }

    /** Whether the game ended with no result (16386) or unfinished (16387). */
    public boolean isAborted() {
        return getResult() == 16386 || getResult() == 16387;
    }

    /** Whether the colour has pressed Done on the dead stones marked since. */
    public boolean hasAccepted(int colour) {
        return accepted[colour];
    }

    public int getResult() {
        return over ? result : getLayout().getResult();
    }

    public int getMoveNumber() {
        return moveNumber;
    }

    public int getLockState() {
        return getState();
    }

    public boolean isSuspended() { return (getFlags() & SUSPENDED) != 0; }
    public boolean isMarked() { return (getFlags() & MARKED) != 0; }
    public boolean isInactive() { return (getFlags() & INACTIVE) != 0; }
    public boolean isPrivate() { return getLayout().isPrivate(); }

    /** When the game began, in milliseconds. */
    public long getTime() {
        return getLayout().timestamp;
    }

    /** Plays at the point (Point2.NONE passes). */
    public void playMove(Point2 p) {
        PacketWriter out = createPacket(PLAY);
        // A pass is sent as 255 for both coordinates.
        out.write(p == Point2.NONE ? PASS : p.x);
        out.write(p == Point2.NONE ? PASS : p.y);
        connection.send(out);
    }

    /** Marks the stones at the point dead (or alive again) while the score is counted. */
    public void markStone(Point2 p, boolean dead) {
        PacketWriter out = createPacket(MARK);
        out.write(p.x);
        out.write(p.y);
        out.writeBoolean(dead);
        connection.send(out);
    }

    public void setLock(int level) {
        PacketWriter out = createPacket(LOCK);
        out.write(level);
        connection.send(out);
    }

    public void resign() {
        sendMoveUp();
    }

    /** Asks the other player to allow taking back the last move. */
    public void requestUndo() {
        sendMoveDown();
    }

    public void acceptUndo() {
        sendMoveSide();
    }

    /** Accepts the dead stones marked, with the result counted from them. */
    public void doneScoring() {
        PacketWriter out = createPacket((short) 40);
        // The result is counted here from the last node and sent with Done, in half points.
        out.writeShort(getCount());
        connection.send(out);
    }

    /** Asks that a game ended by its count be counted again. */
    public void reset() {
        sendMessage(0, null);
    }

    /** Asks that the game be ended and scored as it stands. */
    public void finishGame() {
        sendCode(1);
    }

    public void addTime(Move move, int millis) {
        sendSlotValue(move, millis);
    }

    public void setRole(String name, Move move) {
        sendNamedSlot(name, move);
    }

    public void setRoles(String[] names, Move[] moves) {
        sendSlots(names, moves);
    }

    public void setPrivileged(String name, boolean privileged) {
        sendNamedFlag(name, privileged);
    }

    /** Sends the scores that the score tool of a review counted; every viewer is shown them. */
    public void setCounts(double white, double black) {
        PacketWriter out = createPacket(COUNTS);
        // Half points, rounded: 6.5 sends 13, and 6.3 sends 13 too (12.6 rounded).
        out.writeShort((int) Math.round(white * 2));
        out.writeShort((int) Math.round(black * 2));
        connection.send(out);
    }

    /**
     * Sends edits of the tree (a review's): each edit as s32 node id ; u8 kind, then for a
     * property (kinds 0, 1) s16 type ; s16 value (colour, number) ; s8 x ; s8 y (-1: no point) ;
     * UTF text; a new node (5) and a selection (7) have nothing more.
     */
    public void sendEdits(ArrayList edits) {
        // No edits, no message.
        if (edits.isEmpty())
            return;
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        java.io.DataOutputStream out = new java.io.DataOutputStream(bytes);
        try {
            for (Iterator i = edits.iterator(); i.hasNext();) {
                NodeEdit edit = (NodeEdit) i.next();
                out.writeInt(edit.nodeId);
                out.writeByte(edit.kind);
                if (edit.kind == 0 || edit.kind == 1) {
                    NodeProperty p = (NodeProperty) edit.detail;
                    Point2 at = p.getData() instanceof Point2 ? p.getPoint() : null;
                    out.writeShort(p.type);
                    // Written as s16: values outside the short range lose their high bits.
                    out.writeShort(p.getIntValue());
                    // A pass point and no point both go as -1; readExtra reads either back as no
                    // point.
                    out.writeByte(at == null || at == Point2.NONE ? -1 : at.x);
                    out.writeByte(at == null || at == Point2.NONE ? -1 : at.y);
                    // Null text goes as empty, which readExtra reads back in number form.
                    out.writeUTF(p.getText() == null ? "" : p.getText());
                }
            }
        } catch (IOException e) {
            // Writes to a ByteArrayOutputStream do not throw IOException; the checked exception is
            // only rethrown unchecked.
            throw new RuntimeException(e);
        }
        // The count goes as a short: more than 32767 edits would wrap.
        writeRaw((short) edits.size(), bytes.toByteArray(), 0, bytes.size());
    }
}
