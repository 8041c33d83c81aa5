package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.igoweb.go.Rules;

/**
 * A game's set-up, as a proposal (GroupItem) carries it and a game (GameState) is made from it:
 * its kind, rules (with the clock), the user who made it (its key) and its seats (GameSeat.Entry,
 * the node's children: each plays a colour and may hold a user, the seat's key). Stream: u8 type ;
 * u8 flags (bit 0 private, 1 default colours/handicap/komi, 2 marked) ; rules: u8 size ; u8 rule
 * set ; u8 handicap ; s16 komi in half points ; u8 time system ; s32 main time ; s32 period time
 * (seconds) ; u8 periods ; bool owned ; [owner user] ; s16 n ; n seats (u8 role ; bool taken ;
 * [user]).
 */
public abstract class BaseNode extends Target {
    private static final int PRIVATE = 1, DEFAULTED = 2, MARKED = 4;
    private NodeType type;
    private int flags;
    private Rules rules;
    private NameValidator owner;
    private final ArrayList entries = new ArrayList();
    private PacketWriter packet;

    public BaseNode(NodeType type) {
        rules = new Rules(19);
        rules.setTimeSystem(Rules.TIME_BYO_YOMI);
        rules.setMainTime(600);
        rules.setPeriodTime(30);
        rules.setPeriods(5);
        setType(type);
    }

    /** A copy, seats included, to be edited without changing the original. */
    public BaseNode(BaseNode copy) {
        type = copy.type;
        flags = copy.flags;
        rules = new Rules(copy.rules);
        owner = copy.owner;
        for (int i = 0; i < copy.entries.size(); i++) {
            GameSeat.Entry e = copy.getEntry(i);
            GameSeat.Entry seat = new GameSeat.EditableEntry(this, e.getKind());
            seat.setPlayer(e.getPlayer());
            seat.setPrimary(e.getPrimary());
            seat.setSecondary(e.getSecondary());
            entries.add(seat);
        }
    }

    /** Reads a node; users are read with the reader, or as plain records without one. */
    public BaseNode(DataInputStream in, ItemReader reader) throws IOException {
        type = NodeType.read(in);
        flags = in.readUnsignedByte();
        rules = new Rules(in.readUnsignedByte(), in.readUnsignedByte());
        rules.setHandicap(in.readUnsignedByte());
        rules.setKomi(in.readShort() * 0.5F);
        rules.setTimeSystem(in.readUnsignedByte());
        rules.setMainTime(in.readInt());
        rules.setPeriodTime(in.readInt());
        rules.setPeriods(in.readUnsignedByte());
        if (in.readBoolean())
            owner = readUser(in, reader);
        for (int n = in.readShort(); n > 0; n--) {
            GameSeat.Entry seat = new GameSeat.EditableEntry(this, (MoveKind) Move.read(in));
            if (in.readBoolean())
                seat.setPlayer(readUser(in, reader));
            entries.add(seat);
        }
    }

    private static NameValidator readUser(DataInputStream in, ItemReader reader) throws IOException {
        if (reader != null)
            return reader.readName(in);
        return PacketSink.valueReader.readValue(in);
    }

    /** Writes this node into the packet and keeps it as packet 0. */
    public void setPacket(PacketWriter out) {
        out.write(type.index);
        out.write(flags);
        out.write(rules.size);
        out.write(rules.l());
        out.write(rules.getHandicap());
        out.writeShort(Math.round(rules.getKomi() * 2));
        out.write(rules.getWarningLevel());
        out.writeInt(rules.getMainTime());
        out.writeInt(rules.getPeriodTime());
        out.write(rules.getPeriods());
        out.writeBoolean(owner != null);
        if (owner != null)
            writeUser(out, owner);
        out.writeShort(entries.size());
        for (int i = 0; i < entries.size(); i++) {
            GameSeat.Entry seat = getEntry(i);
            out.write(seat.getKind().index);
            out.writeBoolean(seat.getPlayer() != null);
            if (seat.getPlayer() != null)
                writeUser(out, seat.getPlayer());
        }
        packet = out;
    }

    private static void writeUser(PacketWriter out, NameValidator user) {
        out.writeUTF(user.getText());
        out.write(user.isGuest() ? 1 : (user.isMember() ? 2 : 0) | (user.isRanked() ? 4 : 0));
        out.write(user.getAuthLevel());
        out.writeShort(user.getRank());
    }

    public NodeType getType() {
        return type;
    }

    /** Sets the kind; the seats follow: one for each colour seat the kind has, at least two. */
    public void setType(NodeType type) {
        this.type = type;
        int seats = 0;
        for (int i = 0; i < Move.count(); i++)
            if (Move.at(i).color >= 0 && type.allows(Move.at(i)))
                seats++;
        seats = Math.max(2, seats);
        MoveKind[] kinds = { MoveKind.secondaryA, MoveKind.primaryA, MoveKind.secondaryB, MoveKind.primaryB };
        while (entries.size() > seats)
            entries.remove(entries.size() - 1);
        while (entries.size() < seats)
            entries.add(new GameSeat.EditableEntry(this, kinds[entries.size()]));
    }

    public Rules getRules() {
        return rules;
    }

    public void setRules(Rules rules) {
        this.rules = new Rules(rules);
    }

    /** A new clock for a seat, as the rules set it. */
    public GameClock getDefaultClock() {
        long main = rules.getMainTime() * 1000L, period = rules.getPeriodTime() * 1000L;
        switch (rules.getWarningLevel()) {
            case Rules.TIME_BYO_YOMI:
                return new RepeatingTimeline(main, period, rules.getPeriods(), false);
            case Rules.TIME_CANADIAN:
                return new RepeatingTimeline(main, period, rules.getPeriods(), true);
            case Rules.TIME_ABSOLUTE:
                return new DurationTimer(main);
            default:
                return new DurationTimer(0);
        }
    }

    public boolean isPrivate() {
        return (flags & PRIVATE) != 0;
    }

    /** True when the colours, handicap and komi are left to the server's usual choice. */
    public boolean isDefaulted() {
        return (flags & DEFAULTED) != 0;
    }

    public void setDefaulted(boolean on) {
        flags = on ? flags | DEFAULTED : flags & ~DEFAULTED;
    }

    public void setMarked(boolean on) {
        flags = on ? flags | MARKED : flags & ~MARKED;
    }

    /** Whether its settings may still change: not for a kind whose settings are fixed. */
    public boolean canEdit() {
        return type != GameType.FIXED;
    }

    /** The user who made this node. */
    public void setOwner(NameValidator owner) {
        this.owner = owner;
    }

    /** Gives the node, made from the parent (which it does not keep), to the user who makes it. */
    public void attach(Object parent, NameValidator owner) {
        setOwner(owner);
    }

    public List getEntries() {
        return entries;
    }

    public GameSeat.Entry getEntry(int index) {
        return (GameSeat.Entry) entries.get(index);
    }

    public boolean isKeyed() {
        for (int i = 0; i < entries.size(); i++)
            if (getEntry(i).getKey() != null)
                return true;
        return false;
    }

    public List getChildren() {
        return entries;
    }

    public Target getChild(int index) {
        return getEntry(index);
    }

    public NameValidator getKey() {
        return owner;
    }

    public void addKey(NameValidator key) {
        setOwner(key);
    }

    public PacketWriter getPacket(int index) {
        return index == 0 ? packet : null;
    }

    public Stats getStats() {
        return new Stats();
    }

    /** Equal nodes propose the same game: kind, rules, colours and players of the seats. */
    public boolean equals(Object o) {
        if (!(o instanceof BaseNode))
            return false;
        BaseNode n = (BaseNode) o;
        if (n.type != type || n.flags != flags || !n.rules.equals(rules) || n.entries.size() != entries.size())
            return false;
        for (int i = 0; i < entries.size(); i++)
            if (n.getEntry(i).getKind() != getEntry(i).getKind()
                || n.getEntry(i).getPlayer() != getEntry(i).getPlayer())
                return false;
        return true;
    }

    public int hashCode() {
        return type.index * 31 + rules.hashCode();
    }

    /** What the lists tell of the set-up: the seats taken and who took them. */
    public class Stats {
        public int getCount() {
            int count = 0;
            for (int i = 0; i < entries.size(); i++)
                if (getEntry(i).getPlayer() != null)
                    count++;
            return count;
        }

        public String getSummary() {
            StringBuffer names = new StringBuffer();
            for (int i = 0; i < entries.size(); i++) {
                NameValidator user = getEntry(i).getPlayer();
                if (user != null)
                    names.append(names.length() == 0 ? "" : ", ").append(user.getNameWithRank(Messages.getInstance()));
            }
            return names.toString();
        }
    }
}
