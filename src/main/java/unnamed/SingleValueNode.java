/*
 * Summary that holds a single name for the SETUP move; every other move gives null. findKind and
 * toText need the name to be set first.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class SingleValueNode extends BoardSummary {
    private NameValidator value;

    public SingleValueNode(DataInputStream in, ValueReader valueReader) throws IOException {
        super(in, GameType.SINGLE.requireMask, valueReader);
    }

    public NodeType getType() {
        return GameType.SINGLE;
    }

    public NameValidator getValue(Move move) {
        return move == MoveKind.SETUP?this.value:null;
    }

    public Move findKind(String name) {
        return name.equals(this.value.name)? MoveKind.SETUP:null;
    }

    public void setValue(Move move, NameValidator value) {
        // The name can be set only once and only for SETUP; anything else throws.
        if(move == MoveKind.SETUP && this.value == null) {
            this.value = value;
        } else {
            throw new IllegalStateException();
        }
    }

    public String toText(Messages messages) {
        return this.value.toText(messages);
    }

    public boolean isStandard() {
        return true;
    }
}
