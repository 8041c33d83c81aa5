/*
 * Summary with three names stored in separate fields. getValue chooses a field by Move.index (1, 2
 * or 4). setValue and findKind map SETUP to first, primaryA to third and secondaryA to second.
 * findKind and toText need all three names set beforehand.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class TripleValueNode extends BoardSummary {
    private NameValidator first;
    private NameValidator second;
    private NameValidator third;

    public TripleValueNode(DataInputStream in, ValueReader valueReader) throws IOException {
        super(in, GameType.TRIPLE.requireMask, valueReader);
    }

    public NodeType getType() {
        return GameType.TRIPLE;
    }

    public NameValidator getValue(Move move) {
        // Index 1 gives first, 2 gives third, 4 gives second, and any other index gives null.
        switch(move.index) {
            case 1:
                return this.first;
            case 2:
                return this.third;
            case 4:
                return this.second;
            default:
                return null;
        }
    }

    public Move findKind(String name) {
        // Checks first, then third, then second, so a name found twice returns the earlier match.
        if(name.equals(this.first.name)) {
            return MoveKind.SETUP;
        } else if(name.equals(this.third.name)) {
            return MoveKind.primaryA;
        } else if(name.equals(this.second.name)) {
            return MoveKind.secondaryA;
        }
        return null;
    }

    public void setValue(Move move, NameValidator value) {
        // Each field can be set once; any other move, or a repeat, throws IllegalStateException.
        if(move == MoveKind.SETUP && this.first == null) {
            this.first = value;
        } else if(move == MoveKind.secondaryA && this.second == null) {
            this.second = value;
        } else {
            if(move != MoveKind.primaryA || this.third != null) {
                throw new IllegalStateException();
            }

            this.third = value;
        }

    }

    public String toText(Messages messages) {
        // Formats first, third, second.
        return messages.formatArray(-669080763, new Object[]{this.first.toText(messages), this.third.toText(messages), this.second.toText(messages)});
    }

    public boolean isStandard() {
        return true;
    }
}
