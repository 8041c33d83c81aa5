package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The editor of a game proposal: its kind, its seats (users and colours) and its rules (the
 * subclass's edit panel). Made on a room, it writes the user's own new proposal, which Send posts
 * in the room (code 61 on the room's channel, the node as Target.setPacket writes it). Made on a
 * proposal of the room (a GroupItem), it answers it: Send sends the node through the proposal
 * (FolderItem.attachNode, 61); the server's answers come as the proposal's events: a new version
 * (69), the game made of it (70, the editor closes), a message (71), a user who answered (75).
 * Subclasses supply the nodes, the seats, the rules panel and the states of the controls.
 */
public abstract class GameEditor extends JPanel implements GameListener, GameSeat.Handler {
    public final AppContext context;
    public final boolean privileged;
    private final EventAction room;
    private GroupItem proposal;
    private final Component parent;
    private final ArrayList seats = new ArrayList();
    private final JPanel seatPanel = new JPanel(new GridLayout(0, 1));
    /** The seats' users by name, a row a seat, which a privileged user types for a new proposal. */
    private ValueTable names;
    private final Map typesEnabled = new LinkedHashMap();
    private final JComboBox typeBox = new JComboBox();
    private BaseNode game;
    private BaseNode base;
    private boolean busy;
    private JButton sendButton;

    /** An editor of the user's own new proposal in the room. */
    public GameEditor(AppContext context, EventAction room, Component parent) {
        this(context, room, parent, room.isPrivileged());
        try {
            base = (BaseNode) createGame(null);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        game = (BaseNode) copyOf(base);
        rebuild();
    }

    /** An editor that answers the proposal. */
    public GameEditor(AppContext context, GroupItem item, Component parent) {
        this(context, null, parent, item.isPrivileged());
        proposal = (GroupItem) castState(item);
        base = (BaseNode) item.getCurrentNode();
        game = (BaseNode) copyOf(base);
        proposal.addListener(this);
        rebuild();
    }

    private GameEditor(AppContext context, EventAction room, Component parent, boolean privileged) {
        super(new BorderLayout());
        this.context = context;
        this.room = room;
        this.parent = parent;
        this.privileged = privileged;
        JPanel top = new JPanel(new BorderLayout());
        top.add(new JLabel(StringTable.getString(2031923704)), BorderLayout.WEST);
        top.add(typeBox);
        top.add(seatPanel, BorderLayout.SOUTH);
        add(top, BorderLayout.NORTH);
        typeBox.setRenderer(new DefaultListCellRenderer() {
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected,
                                                          boolean focus) {
                return super.getListCellRendererComponent(list,
                    value == null ? "" : StringTable.getString(-1388380729 + ((NodeType) value).index), index, selected, focus);
            }
        });
        typeBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                NodeType type = (NodeType) typeBox.getSelectedItem();
                if (type != null && type != game.getType()) {
                    if (hasValidRules())
                        applyRules();
                    game.setType(type);
                    rebuild();
                }
            }
        });
    }

    /** Shows the editor in a window of its own, with Send and Cancel. */
    public void open() {
        final BaseDialog window = new BaseDialog(StringTable.getString(2031923715), parent) {
        };
        window.getContentPanel().add("xGrow=t,yGrow=t", this);
        sendButton = window.addButton(StringTable.getString(2031923713), new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                commit();
            }
        });
        window.addCloseButton(StringTable.getString(1436228510));
        refreshControls();
        window.centerOn(parent);
        window.setVisible(true);
    }

    /** Sends the proposal: posted in the room, or sent through the proposal answered. */
    public void commit() {
        if (!hasValidRules()) {
            StringTable.playBell();
            return;
        }
        applyRules();
        if (proposal != null) {
            busy = true;
            refreshControls();
            proposal.sendGame((short) 61, game);
        } else {
            PacketWriter out = new PacketWriter((short) 61, room.id);
            game.setPacket(out);
            context.getConnection().send(out);
            close();
        }
    }

    private void close() {
        Window w = SwingUtilities.getWindowAncestor(this);
        if (w != null)
            w.dispose();
    }

    /** The editor's window closed: an answered proposal is left, so that it can be opened again. */
    public void removeNotify() {
        if (proposal != null) {
            proposal.removeListener(this);
            if (proposal.isJoined())
                proposal.leave();
        }
        super.removeNotify();
    }

    /** The seats' buttons and the proposal's events. */
    public void onEvent(GameEvent e) {
        if (e.source instanceof Seat) {
            Seat seat = (Seat) e.source;
            if (hasValidRules())
                applyRules();
            if (e.kind == 1) {
                cycleColours(seat);
            } else if (isLinkChanged()) {
                game.setType(game.getType() == GameType.LINKED ? GameType.PLAIN : GameType.LINKED);
                rebuild();
            }
            return;
        }
        switch (e.kind) {
            case 69:
                setGameAt((Target) e.detail, 1);
                resetGame();
                break;
            case 70:
            case 16:
            case 22:
                close();
                break;
            case 71:
                busy = false;
                refreshControls();
                if (e.detail != null)
                    new MessageDialog(StringTable.getString(-903340709), e.detail, 1, this);
                break;
            case 75:
                Target answer = proposal.getNamedNode(((NameValidator) e.detail).name);
                if (answer != null) {
                    setGame(copyOf(answer));
                    for (Iterator i = seats.iterator(); i.hasNext();) {
                        Seat seat = (Seat) i.next();
                        if (seat.getUser() == e.detail && syncSeat(seat))
                            rebuild();
                    }
                }
                break;
        }
    }

    /** A name typed for a seat: the user of that name takes the seat; no name leaves it open. */
    public void nameEntered() {
        for (int i = 0; i < seats.size(); i++) {
            String name = names.getValue(i, 0).trim();
            game.getEntry(i).setPlayer(name.length() == 0 ? null : context.getConnection().getName(name));
        }
        if (hasValidRules())
            applyRules();
        rebuild();
    }

    /** The node being edited. */
    public BaseNode currentGame() {
        return game;
    }

    /** The node it answers (for a new proposal, the one it started from). */
    public BaseNode parentGame() {
        return base;
    }

    public GameSeat getSeat(int index) {
        return (GameSeat) seats.get(index);
    }

    public int seatCount() {
        return seats.size();
    }

    /** The proposal answered, or null for a new one. */
    public GroupItem getProposal() {
        return proposal;
    }

    /** The proposal's view mode; EDITING (none) for the user's own new proposal. */
    public ViewMode getViewMode() {
        return proposal == null ? ViewMode.EDITING : proposal.getViewMode();
    }

    /** True while the answered proposal's kind locks it. */
    public boolean isLocked() {
        return base.getType().isLocked();
    }

    /** True while a sent proposal awaits the server's answer. */
    public boolean isBusy() {
        return busy;
    }

    /** True when the proposal answered is shown with its details (its rules). */
    public boolean showsDetails() {
        return proposal != null;
    }

    /** Builds the seats and the controls again from the node. */
    public void rebuild() {
        seats.clear();
        seatPanel.removeAll();
        names = new ValueTable(game.getEntries().size(), 1);
        for (int i = 0; i < game.getEntries().size(); i++) {
            Seat seat = createSeat(this, game, i);
            if (privileged && proposal == null) {
                if (seat.getUser() != null)
                    ValueTable.applyValue(names, i, 0, seat.getUser().name);
                seat.add(new NameEntryAction(names, -903340747, i, 0, this));
            }
            seats.add(seat);
            seatPanel.add(seat);
        }
        JComponent edit = getEditPanel();
        if (edit.getParent() != this)
            add(edit);
        updateTypesEnabled();
        refreshControls();
        revalidate();
        repaint();
        Window w = SwingUtilities.getWindowAncestor(this);
        if (w != null)
            w.pack();
    }

    /** Shows the node's kind among the kinds that may be chosen, and whether Send may be pressed. */
    public void refreshControls() {
        ArrayList types = new ArrayList();
        for (Iterator i = typesEnabled.entrySet().iterator(); i.hasNext();) {
            Map.Entry t = (Map.Entry) i.next();
            if (t.getValue() == Boolean.TRUE || t.getKey() == game.getType())
                types.add(t.getKey());
        }
        if (!types.contains(game.getType()))
            types.add(game.getType());
        ActionListener[] listeners = typeBox.getActionListeners();
        for (int i = 0; i < listeners.length; i++)
            typeBox.removeActionListener(listeners[i]);
        typeBox.removeAllItems();
        for (Iterator i = types.iterator(); i.hasNext();)
            typeBox.addItem(i.next());
        typeBox.setSelectedItem(game.getType());
        for (int i = 0; i < listeners.length; i++)
            typeBox.addActionListener(listeners[i]);
        typeBox.setEnabled(!busy && types.size() > 1);
        if (sendButton != null)
            sendButton.setEnabled(!busy);
    }

    /** Takes the answered proposal's settings again; the users put in the seats stay. */
    public void resetGame() {
        BaseNode copy = (BaseNode) copyOf(base);
        for (int i = 0; i < copy.getEntries().size() && i < game.getEntries().size(); i++)
            if (copy.getEntry(i).getPlayer() == null)
                copy.getEntry(i).setPlayer(game.getEntry(i).getPlayer());
        copy.setOwner(game.getKey());
        game = copy;
        rebuild();
    }

    public void setGame(Target game) {
        this.game = (BaseNode) game;
        rebuild();
    }

    /** Puts the node in the place: 0 the node edited, 1 the node answered. */
    public void setGameAt(Target node, int index) {
        if (index == 0)
            game = (BaseNode) node;
        else
            base = (BaseNode) node;
    }

    /** Whether the kind may be chosen. */
    public void setTypeEnabled(NodeType type, boolean enabled) {
        typesEnabled.put(type, Boolean.valueOf(enabled));
    }

    /** Called when a seat's user changes; true if the node's kind changed with it. */
    public boolean syncSeat(Seat seat) {
        return false;
    }

    /** The panel that edits the rules. */
    public abstract JComponent getEditPanel();

    /** A new node, from stored bytes or (null) from nothing. */
    public abstract Target createGame(byte[] data) throws java.io.IOException;

    /** The colour button of the seat was pressed. */
    public abstract void cycleColours(Seat seat);

    /** Sets which kinds may be chosen (setTypeEnabled). */
    public abstract void updateTypesEnabled();

    public abstract Seat createSeat(GameListener listener, Target parent, int index);

    /** True when the seats ask for another kind of node (a linked one or not). */
    public abstract boolean isLinkChanged();

    public abstract void applyRules();

    public abstract boolean hasValidRules();

    public abstract Target copyOf(Target node);

    public abstract FolderItem castState(FolderItem item);
}
