package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;

/**
 * One seat of a proposal in its editor: the seat's user (or an open seat), with a check box to
 * pick the seat, and the colour it plays, whose button the editor's listener hears (event 1, the
 * seat as source; event 2 for the check box). The colours change together (GameEditor): black,
 * white, or both left to the server's lot when the node is defaulted.
 */
public class GameSeat extends Seat implements ActionListener {
    private final GameListener listener;
    private final Entry entry;
    private final JCheckBox box;
    private final JButton colour;

    public GameSeat(AppContext context, GameListener listener, boolean privileged,
                    DeserializedNode parent, int index, GroupItem proposal) {
        super(index);
        setOpaque(false);
        this.listener = listener;
        // Fetched once: the labels below are fixed when the seat is built, while getUser reads the
        // entry on each call.
        entry = parent.getEntry(index);
        NameValidator user = entry.getPlayer();
        // A seat with no player is open and gets a fixed label instead of a name.
        box = new JCheckBox(user == null ? StringTable.getString(2031923703)
            : user.getNameWithRank(Messages.getInstance()));
        // A defaulted node shows one label for every seat, whatever its kind; otherwise colour 0
        // and any other colour each get their own label.
        colour = new JButton(StringTable.getString(parent.isDefaulted() ? 2031923702
            : entry.getKind().color == 0 ? 2031923700 : 2031923701));
        box.addActionListener(this);
        colour.addActionListener(this);
        add(box);
        add(colour);
    }

    public NameValidator getUser() {
        return entry.getPlayer();
    }

    public boolean isSelected() {
        return box.isSelected();
    }

    public void actionPerformed(ActionEvent e) {
        // The seat itself is the source, so one listener can serve every seat and tell them apart.
        listener.onEvent(new GameEvent(this, e.getSource() == colour ? 1 : 2));
    }

    /**
     * A seat of a game's set-up (a child of its node, BaseNode): the colour it plays (its kind),
     * the user in it (its key), and two values a linked proposal takes from the game it is linked to.
     */
    public abstract static class Entry extends Target {
        private final BaseNode node;
        private MoveKind kind;
        private NameValidator player;
        private int primary;
        private int secondary;

        protected Entry(BaseNode node, MoveKind kind) {
            this.node = node;
            this.kind = kind;
        }

        public MoveKind getKind() { return kind; }
        public void setKind(MoveKind kind) { this.kind = kind; }
        public NameValidator getPlayer() { return player; }
        public void setPlayer(NameValidator player) { this.player = player; }
        public int getPrimary() { return primary; }
        public void setPrimary(int primary) { this.primary = primary; }
        public int getSecondary() { return secondary; }
        public void setSecondary(int secondary) { this.secondary = secondary; }

        public NodeType getType() { return node.getType(); }
        public boolean isKeyed() { return player != null; }
        public List getChildren() { return Collections.EMPTY_LIST; }
        public Target getChild(int index) { return null; }
        public NameValidator getKey() { return player; }
        /**
         * Replaces any player already seated; isKeyed and getKey read the same field.
         */
        public void addKey(NameValidator key) { player = key; }
        /** A seat is sent within its node. */
        public PacketWriter getPacket(int index) { return null; }
        /**
         * The packet goes to the node, since a seat has no packet of its own.
         */
        public void setPacket(PacketWriter packet) { node.setPacket(packet); }
    }

    /** The seats of the nodes the editor makes and changes. */
    public static final class EditableEntry extends Entry {
        public EditableEntry(BaseNode node, MoveKind kind) {
            super(node, kind);
        }
    }

    /** Who hears of a name typed for a seat (NameEntryAction). */
    public interface Handler {
        /** A name was typed and applied. */
        void nameEntered();
    }
}
