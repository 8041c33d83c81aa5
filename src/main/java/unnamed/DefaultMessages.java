package unnamed;

import java.util.Locale;

/**
 * The program's text bundle: the texts of the string ids from the resource unnamed/Texts, with
 * the ranks, game results and node type labels that the lists and game windows show.
 * The start installs it with {@code StringTable.setBundle(new DefaultMessages(Locale.getDefault()))}.
 */
public class DefaultMessages extends Messages {
    public DefaultMessages(Locale locale) {
        super("unnamed.Texts", locale, true);
    }

    /** Formats a rank; power and noun are the two flags of StoneUtil.formatCoord. */
    public String format(int rank, boolean power, boolean noun) {
        return StoneUtil.formatCoord(this, rank, power, noun);
    }

    /**
     * Formats a game result for the game lists. The result is the margin in half points, positive
     * when black won; 0 is a draw, and the codes from 16384 up are the special ends that the game
     * window names too (16384 resignation, 16385 time, 16388 forfeit, 16386 no result).
     */
    public String formatResult(int result) {
        switch (result) {
            case 0: return "Jigo";
            case 16386: return "No result";
            case 16387: return "Unfinished";
            case 16389: return "Unknown";
        }
        // The four codes checked above have no winner. The other special codes keep their sign for
        // the winner.
        String side = result > 0 ? "B+" : "W+";
        int margin = Math.abs(result);
        switch (margin) {
            case 16384: return side + "Res";
            case 16385: return side + "Time";
            case 16388: return side + "Forfeit";
        }
        // Half points: 13 gives B+6.5 and -14 gives W+7.
        return side + (margin / 2) + (margin % 2 == 0 ? "" : ".5");
    }

    public String getLabel(NodeType t) {
        // Node type text ids run consecutively from the base, one per index.
        return getString(-266865813 + t.index);
    }

    /** The number of node type indices that getLabel can be asked for. */
    public int getLength() {
        return NodeType.count();
    }
}
