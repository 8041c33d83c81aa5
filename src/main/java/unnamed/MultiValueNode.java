/*
 * Holds the values of a QUINTUPLE summary in six slots, created on demand and indexed by
 * Move.index. setValue rejects null values and rejects a slot that is already filled. toText
 * formats SETUP, primaryA, primaryB, secondaryA and secondaryB, so all five must be set beforehand
 * or a NullPointerException follows.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class MultiValueNode extends BoardSummary {
    private ArrayList values;

    public MultiValueNode(DataInputStream in, ValueReader valueReader) throws IOException {
        super(in, GameType.QUINTUPLE.requireMask, valueReader);
    }

    public NodeType getType() {
        return GameType.QUINTUPLE;
    }

    public NameValidator getValue(Move move) {
        return (NameValidator)this.values.get(move.index);
    }

    public void setValue(Move move, NameValidator value) {
        if(this.values == null) {
            // Six null slots allow set() for indices 0 to 5.
            this.values = new ArrayList(6);

            while(this.values.size() < 6) {
                this.values.add(null);
            }
        }

        // Because null is refused, a non-null slot always means the slot is taken.
        if(value == null) {
            throw new IllegalArgumentException();
        } else if(this.values.get(move.index) != null) {
            throw new IllegalStateException();
        } else {
            this.values.set(move.index, value);
        }
    }

    public String toText(Messages messages) {
        return messages.formatArray(696435397, new Object[]{this.getValue(Move.SETUP).toText(messages), this.getValue(MoveKind.primaryA).toText(messages), this.getValue(MoveKind.primaryB).toText(messages), this.getValue(MoveKind.secondaryA).toText(messages), this.getValue(MoveKind.secondaryB).toText(messages)});
    }

    public boolean isStandard() {
        return true;
    }
}
