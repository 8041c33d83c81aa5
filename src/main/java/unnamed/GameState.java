package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A game on the server as its room lists it. Its creation stream (see Item) has, after the base
 * header, the FileItem's s16 user count and this class's s16 move number; its layout is the game
 * summary (GameNode2, with a type byte first) with the players in their roles.
 */
public class GameState extends FileItem {
	/** Item flag bits of a game. */
	public static final int SUSPENDED = 16, MARKED = 32, INACTIVE = 64;
	private int moveNumber;

	public GameState(Connection conn, NodeType type, int id, DataInputStream in) throws IOException {
		super(conn, type, id, in);
	}

	public void readHeader(DataInputStream in) throws IOException {
		super.readHeader(in);
		moveNumber = in.readShort();
	}

	public PacketSink readLayout(DataInputStream in) throws IOException {
		return GameNode2.readNode(in, new ValueReader() {
			public NameValidator readValue(DataInputStream in) throws IOException {
				return connection.readName(in);
			}
		});
	}

	/** A clock for the role, still without time. */
	public GameClock createSlot(Move move) {
		return new DurationTimer(0);
	}

	public void readExtra(DataInputStream in) throws IOException {
	}

	public int getKind() {
		return type.index;
	}

	/** The user in the role, or null. */
	public NameValidator getPlayer(Move move) {
		return getLayout().getValue(move);
	}

	public PacketSink getDetails() {
		return getLayout();
	}

	public boolean isSuspended() { return (getFlags() & SUSPENDED) != 0; }
	public boolean isMarked() { return (getFlags() & MARKED) != 0; }
	public boolean isInactive() { return (getFlags() & INACTIVE) != 0; }
	public boolean isPrivate() { return getLayout().isPrivate(); }
	public boolean isOver() { return getLayout().isOver(); }
	public int getResult() { return getLayout().getResult(); }
	public int getMoveNumber() { return moveNumber; }

	/** When the game began, in milliseconds. */
	public long getTime() {
		return getLayout().timestamp;
	}
}
