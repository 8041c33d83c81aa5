package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A seat or role in a game, with a small index and the colour it plays (-1 for roles that play no
 * colour). The player seats are the MoveKind constants (indexes 2 to 5).
 */
public class Move
{
    /**
     * Must be declared before the constants, because each constructor stores itself here during
     * static initialisation.
     */
    private static final Move[] all = new Move[9];

    public static final Move MEMBERS = new Move(0, -1);
    /** The owner of a game (also the one who sets it up). */
    public static final Move SETUP = new Move(1, -1);
    public static final Move EDITOR = new Move(6, -1);
    public static final Move START = new Move(7, -1);
    public static final Move SUBSTITUTE = new Move(8, -1);

    static
    {   // The player seats live in the subclass; they register themselves when it loads.
        // Touching the field loads MoveKind, whose seats fill indexes 2 to 5 before at or read is
        // used.
        MoveKind.primaryA.getClass();
    }

    public final int index;
    /** 0 black, 1 white, -1 none. */
    public final int color;

    protected Move(int index, int color)
    {   this.index = index;
        this.color = color;
        all[index] = this;
    }

    public static Move at(int index)
    {   return all[index];
    }

    public static int count()
    {   return all.length;
    }

    /** Reads a role stored as its index byte. */
    public static Move read(DataInputStream in) throws IOException
    {   int ix = in.readByte();
        // readByte is signed, so a byte from -128 to 127 arrives here. Anything outside 0 to 8 is
        // refused.
        if (ix < 0 || ix >= all.length) throw new IOException("Bad role " + ix);
        return all[ix];
    }
}
