package unnamed;

import javax.swing.JPanel;

/**
 * A seat of a game's set-up as the proposal editor (GameEditor) shows it: its place among the
 * node's seats and the user who holds it.
 */
public abstract class Seat extends JPanel {
    /** The seat's place among the node's seats (GameSeat.Entry). */
    public final int index;

    /**
     * The index is fixed for the seat's lifetime.
     */
    protected Seat(int index) {
        this.index = index;
    }

    /** The user in the seat, or null for an open seat. */
    public abstract NameValidator getUser();
}
