package unnamed;

import java.util.ArrayList;

import org.igoweb.go.Rules;

/**
 * The owner of a playback window: a recorded game that the server streams (a Packet whose
 * messages arrive as events 130), the game tree its moves and comments are put in as they arrive,
 * and the controller that replays them by time (the window's slider). The board shows the last
 * move made by the slider's time.
 */
public class GameMenuOwner implements GameListener {
    private final AppContext context;
    private final Packet packet;
    private final Delegate game;
    private final Player controller = new Player();
    /** The frame's window; closing it ends the stream. */
    public final GameFrame frame;

    /** Opens the playback window of the stream (ClientWindowController.showMatch). */
    public GameMenuOwner(AppContext context, Packet packet, GameWindow window) {
        this.context = context;
        this.packet = packet;
        BoardSummary summary = (BoardSummary) packet.summary;
        controller.current = summary;
        Rules rules = new Rules(summary.getSize() > 0 ? summary.getSize() : 19);
        rules.setHandicap(summary.getHandicap());
        rules.setKomi(summary.getKomi());
        game = new Delegate(rules);
        NameValidator black = summary.getValue(MoveKind.secondaryA), white = summary.getValue(MoveKind.primaryA);
        if (black != null)
            game.root.addProperty(new NodeProperty(27, (Object) ("PB[" + black.name + "]")));
        if (white != null)
            game.root.addProperty(new NodeProperty(27, (Object) ("PW[" + white.name + "]")));
        controller.nodes.add(game.root);
        controller.times.add(new Long(0));
        packet.addListener(this);
        PlaybackMenu menu = new PlaybackMenu(this, game, controller);
        controller.updateRange();
        menu.addListener(new GameListener() {
            public void onEvent(GameEvent e) {
                if (e.kind == 2)
                    close();
            }
        });
        frame = new GameFrame(1096335315, window, menu);
        GameListeners.register(context, frame);
    }

    /** The stream's messages (130): a move or a comment goes into the tree; the end sets the length. */
    public void onEvent(GameEvent e) {
        if (e.kind == 130)
            controller.add((PacketReader.Message) e.detail);
    }

    private void close() {
        packet.removeListener(this);
        context.getConnection().registry.remove(new Integer(packet.id));
    }

    public static AppContext getContext(GameMenuOwner owner) {
        return owner.context;
    }

    public static Player getController(GameMenuOwner owner) {
        return owner.controller;
    }

    public static Delegate getGame(GameMenuOwner owner) {
        return owner.game;
    }

    /**
     * Replays the recording by time: the slider's value is the time shown, the buttons and the
     * knob seek, and while playing the time runs at the rate chosen (1 normal, more is fast).
     */
    public class Player extends TimeSlider {
        /** The summary of the game shown. */
        public BoardSummary current;
        /** The tree's nodes in order, with the time each came. */
        final ArrayList nodes = new ArrayList();
        final ArrayList times = new ArrayList();
        private long length = -1;
        private long position;
        private long since;
        private float rate;

        Player() {
            addChangeListener(e -> refresh());
        }

        /** Puts a message of the stream into the tree, or (the end) sets the recording's length. */
        void add(PacketReader.Message m) {
            GameNode last = (GameNode) nodes.get(nodes.size() - 1);
            if (m.property == null) {
                length = m.time;
                seek(0, -1);
                updateRange();
            } else if (m.property.type == 24) {
                NodeProperty old = last.getProperty(24);
                if (old != null)
                    last.removeProperty(old);
                last.addProperty(new NodeProperty(24, old == null ? m.property.getText()
                    : old.getText() + "\n" + m.property.getText()));
            } else {
                GameNode node = game.addNode(last);
                node.addProperty(m.property);
                nodes.add(node);
                times.add(new Long(m.time));
            }
        }

        public long getDuration() {
            return length >= 0 ? length : ((Long) times.get(times.size() - 1)).longValue();
        }

        public long getTime() {
            long t = position + (long) ((System.currentTimeMillis() - since) * rate);
            return Math.min(t, getDuration());
        }

        /** Goes on from the time (or from where it is, for a negative time) at the rate. */
        public void seek(float rate, long pos) {
            position = pos < 0 ? getTime() : Math.max(0, Math.min(pos, getDuration()));
            since = System.currentTimeMillis();
            this.rate = rate;
            setState(rate);
            syncValue();
            refresh();
        }

        /** Shows the last move made by the slider's time; playing stops at the end. */
        public void refresh() {
            if (rate > 0 && length >= 0 && getTime() >= length) {
                TimeSlider.setRate(this, 0);
                seek(0, length);
                return;
            }
            int i = times.size() - 1;
            while (i > 0 && ((Long) times.get(i)).longValue() > getValue())
                i--;
            GameNode node = (GameNode) nodes.get(i);
            if (game.getCurrentNode() != node)
                game.setCurrentNode(node);
        }
    }
}
