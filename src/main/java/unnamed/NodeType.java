package unnamed;

import java.io.DataInput;
import java.io.IOException;

/**
 * A node type, registered by its index when constructed.
 */
public class NodeType {
	/**
	 * Index of this type in the registry.
	 */
	public final int index;
	private final int allowMask;
	/**
	 * Bit mask of move kinds that are required.
	 */
	public final int requireMask;
	private final int bits;
	private final int denyMask;
	/**
	 * The move kind this type stands for, or null.
	 */
	public final Move kind;
	/** The role of the game's owner: the one who sets it up, or white where no one does. */
	public final Move ownerRole;
	/**
	 * This must stay declared before NONE. Static initializers run in textual order, and the NONE
	 * constructor writes into this array.
	 */
	private static NodeType[] registry = new NodeType[0];

	/**
	 * Constructs and registers a new node type.
	 * 
	 * @param index The index of this type; must not be taken yet.
	 * @param bits Bit field of flags for this type.
	 * @param allowBits Bit mask of allowed move kinds.
	 * @param forceBits Bit mask of required move kinds.
	 * @param denyBits Bit mask of denied move kinds.
	 * @param kind The move kind this type stands for.
	 */
	public NodeType(
		int index,
		int bits,
		int allowBits,
		int forceBits,
		int denyBits,
		Move kind) {
		this.index = index;
		this.bits = bits;
		this.allowMask = allowBits;
		this.requireMask = forceBits;
		this.denyMask = denyBits;
		this.kind = kind;
		ownerRole = (forceBits & (1 << Move.SETUP.index)) != 0 ? Move.SETUP : MoveKind.primaryA;
		// The array grows to exactly index + 1 and skipped indices stay null, so count() is one
		// above the highest index, not the number of types.
		if (index >= registry.length) {
			NodeType[] branches = new NodeType[index + 1];
			System.arraycopy(registry, 0, branches, 0, registry.length);
			registry = branches;
		}
		// Each index can be registered only once; a second type at the same index throws.
		if (registry[index] != null)
			throw new IllegalArgumentException();
		registry[index] = this;
	}
	/**
	 * Looks up a node type by its index.
	 * 
	 * @param i The index.
	 * @return The registered type, or null if none is registered there.
	 */
	public static final NodeType byIndex(int i) {
		// Throws ArrayIndexOutOfBoundsException for i outside 0..count()-1, and returns null for
		// an unfilled slot.
		return registry[i];
	}
	/**
	 * Reads a node type, stored as a single index byte, from a DataInput.
	 * 
	 * @param in DataInput to read from.
	 * @return the read node type.
	 * @throws IOException If reading fails or the index is out of range.
	 */
	public static final NodeType read(DataInput in) throws IOException {
		try {
			// readByte is signed, so stored values 128-255 come back negative and, like indices
			// past the end, end in IOException. An in-range empty slot returns null.
			return registry[in.readByte()];
		} catch (ArrayIndexOutOfBoundsException e) {
			throw new IOException();
		}
	}
    /**
     * @return true if flag bit 0x01 is set.
     */
    public final boolean isLeaf() {
        return (bits & 0x01) != 0;
    }
    /**
     * @return true if flag bit 0x02 is set.
     */
    public final boolean isBranch() {
        return (bits & 0x02) != 0;
    }
    /**
     * @return true if flag bit 0x04 is set.
     */
    public final boolean isFinal() {
        return (bits & 0x04) != 0;
    }
    /**
     * Is the given move kind in the allow mask?
     * 
     * @param kind The kind of move to check for
     * @return true if yes, false if not or if kind is null.
     */
	public final boolean allows(Move kind) {
		// Java masks an int shift count to 0-31, so kind.index values of 32 or more wrap onto lower
		// bits.
		return kind != null && (allowMask & (1 << kind.index)) != 0;
	}
	/**
     * Is the given move kind in the require mask?
     * 
     * @param kind The kind of move to check for
     * @return true if yes, false if not or if kind is null.
     */
    public final boolean requires(Move kind) {
        return kind != null && (requireMask & (1 << kind.index)) != 0;
    }
	/**
     * Is the given move kind in the deny mask?
     * 
     * @param kind The kind of move to check for
     * @return true if yes, false if not.
     */
    public final boolean denies(Move kind) {
        return (denyMask & (1 << kind.index)) != 0;
    }
	/**
	 * Does this node type stand for the given move kind?
	 * 
	 * @param moveKind The kind to check for
	 * @return true if yes, false if not
	 */
	public final boolean isKind(Move moveKind) {
		return kind != null && kind == moveKind;
	}
	/**
	 * Gets the size of the registry.
	 * 
	 * @return One more than the highest registered index
	 */
	public static int count() {
		return registry.length;
	}
	/**
	 * Type registered at index 0.
	 */
	public static final NodeType NONE =
		new NodeType(
			0,
			0x20,
			1,
			1,
			0,
			Move.MEMBERS);
	/**
	 * @return null by default
	 */
	public NodeType getParent() {
		return null;
	}
	/**
	 * @return true if flag bit 0x40 is set.
	 */
	public boolean isLocked() {
		return (bits & 0x40) != 0;
	}

	/** Flag bits of the game kinds: played (moves and clocks), free (unrated), a review, restricted to ranked users. */
	public static final int ACTIVE = 0x100, FREE = 0x200, REVIEW = 0x400, RESTRICTED = 0x800;

	public boolean isActive() { return (bits & ACTIVE) != 0; }
	public boolean isFree() { return (bits & FREE) != 0; }
	public boolean isReview() { return (bits & REVIEW) != 0; }
	public boolean isRestricted() { return (bits & RESTRICTED) != 0; }

	/** True for the owner's role of a kind that has an owner. */
	public boolean isOwner(Move role) {
		return role != null && role == ownerRole && requires(role);
	}

	/** True for a seat that plays a colour in this kind. */
	public boolean isPlaying(Move role) {
		return role != null && role.color >= 0 && allows(role);
	}
}
