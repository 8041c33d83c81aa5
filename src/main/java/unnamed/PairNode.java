/*
 * Summary with two names, whose NodeType is given by readNode. secondaryA maps to first, primaryA
 * maps to second, and every other move gives null.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class PairNode extends BoardSummary {
    private NameValidator first;
    private NameValidator second;
    private final NodeType type;

    public PairNode(DataInputStream in, NodeType type, ValueReader valueReader) throws IOException {
        super(in, type.requireMask, valueReader);
        this.type = type;
    }

    public NodeType getType() {
        return this.type;
    }

    public NameValidator getValue(Move move) {
        return move == MoveKind.secondaryA?this.first:(move == MoveKind.primaryA?this.second:null);
    }

    public Move findKind(String name) {
        // Both names must already be set, or a NullPointerException follows; matching is by name
        // equality.
        return name.equals(this.first.name)? MoveKind.secondaryA:(name.equals(this.second.name)? MoveKind.primaryA:null);
    }

    public void setValue(Move move, NameValidator value) {
        // Each slot can be set once; any other move, or a repeat, throws IllegalStateException.
        if(move == MoveKind.secondaryA && this.first == null) {
            this.first = value;
        } else {
            if(move != MoveKind.primaryA || this.second != null) {
                throw new IllegalStateException();
            }

            this.second = value;
        }

    }

    public boolean isStandard() {
        return this.getFlags() != 16387;
    }

    public String toText(Messages messages) {
        // Formats second (primaryA) before first (secondaryA).
        return messages.formatArray(-1337055791, new Object[]{this.second.toText(messages), this.first.toText(messages)});
    }
}
