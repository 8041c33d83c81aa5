/*
 * Holds the values of a PAIR-type board summary in six slots, one for each move index. The stream
 * part is read through the BoardSummary constructor, and the slots are filled later by setValue.
 * toText formats four of the slots. getValue needs at least one prior setValue call, because the
 * slot list is only created there.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ArrayValueNode extends BoardSummary {
    /**
     * Created on the first setValue call with six null slots, indexed by Move.index; a null slot
     * means unset.
     */
    private ArrayList values;

    public ArrayValueNode(DataInputStream in, ValueReader valueReader) throws IOException {
        super(in, GameType.PAIR.requireMask, valueReader);
    }

    public NodeType getType() {
        return GameType.PAIR;
    }

    public NameValidator getValue(Move move) {
        return (NameValidator)this.values.get(move.index);
    }

    public void setValue(Move move, NameValidator value) {
        // Pre-filling six nulls lets set(index) work for any index from 0 to 5; any other index
        // makes ArrayList throw IndexOutOfBoundsException.
        if(this.values == null) {
            this.values = new ArrayList(6);

            while(this.values.size() < 6) {
                this.values.add(null);
            }
        }

        // Each slot can be filled once; a second call throws even with the same value, while
        // storing null leaves the slot open.
        if(this.values.get(move.index) != null) {
            throw new IllegalStateException();
        } else {
            this.values.set(move.index, value);
        }
    }

    public boolean isStandard() {
        return this.getFlags() != 16387;
    }

    public String toText(Messages messages) {
        // Arguments go in the order primaryA, primaryB, secondaryA, secondaryB.
        return messages.formatArray(877402151, new Object[]{this.valueText(MoveKind.primaryA, messages), this.valueText(MoveKind.primaryB, messages), this.valueText(MoveKind.secondaryA, messages), this.valueText(MoveKind.secondaryB, messages)});
    }

    /** The text of the move's value; an empty (null) slot gives an empty text. */
    private String valueText(Move move, Messages messages) {
        NameValidator value = this.getValue(move);
        return value == null ? "" : value.toText(messages);
    }
}
