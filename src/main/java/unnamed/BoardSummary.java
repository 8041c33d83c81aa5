/*
 * Base of the board summary nodes, whose stream layout is the PacketSink part followed by two
 * unsigned bytes and a short. readNode reads a leading type byte and then hands the rest of the
 * stream to the matching subclass constructor. getColor derives a move kind, or null, from the
 * inherited flags.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A game summary with its board, read after the users: the size, the handicap and the komi.
 */
public abstract class BoardSummary extends PacketSink {
    private int x;
    private int y;
    private float weight;

    static  {
        // Runs once at class load; a negative ROOT index makes class initialization fail.
        if (GameType.ROOT.index < 0) {
            throw new RuntimeException();
        }
    }

    public BoardSummary(DataInputStream in, int requireMask, ValueReader valueReader) throws IOException {
        super(in, requireMask, valueReader);
        // read() gives 0 to 255, or -1 at end of stream, and that value is stored unchecked.
        this.x = in.read();
        this.y = in.read();
        // The short counts halves: 13 gives 6.5F, and -1 gives -0.5F.
        this.weight = (float)in.readShort() * 0.5F;
    }

    public static BoardSummary read(DataInputStream in) throws IOException {
        // Delegates to readNode with the valueReader visible in this class.
        return readNode(in, valueReader);
    }

    public static BoardSummary readNode(DataInputStream in, ValueReader valueReader) throws IOException {
        // The type byte must be consumed before any constructor reads the body. Codes 1, 2, 3 and
        // 6 pick fixed classes; every other code builds a PairNode whose type comes from
        // NodeType.byIndex(code).
        byte typeCode = in.readByte();
        switch(typeCode) {
            case 1:
                return new SingleValueNode(in, valueReader);
            case 2:
                return new TripleValueNode(in, valueReader);
            case 3:
                return new MultiValueNode(in, valueReader);
            case 6:
                return new ArrayValueNode(in, valueReader);
            default:
                return new PairNode(in, NodeType.byIndex(typeCode), valueReader);
        }
    }

    public int getSize() {
        return this.x;
    }

    public int getHandicap() {
        return this.y;
    }

    public float getKomi() {
        return this.weight;
    }

    public Move getColor() {
        int flags = this.getFlags();
        // Flags 0, 16386, 16387 and 16389 give null; other positive flags give secondaryA (5 gives
        // secondaryA), and negative flags give primaryA (-1 gives primaryA).
        return flags == 16386 || flags == 16387 || flags == 16389 || flags == 0?null:(flags > 0? MoveKind.secondaryA: MoveKind.primaryA);
    }

    public String getFileExtension() {
        return ".sgf";
    }
}
