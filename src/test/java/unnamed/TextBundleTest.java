/*
 * Checks the US text table that install sets before any test runs, since every StringTable call
 * here reads that bundle. Each numeric text id found in the main sources, or computed by the code
 * from a base, must resolve to a text that MessageFormat accepts. The other tests check the
 * English that messages with arguments, durations and game results produce. idsInSources strips
 * comments and literals from each file before it scans for 8 to 10 digit numbers, and the id test
 * then adds the computed ranges to that set.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TextBundleTest {
    /** Ids the code computes as base + offset, with the number of offsets it can reach. */
    private static final Map<Integer, Integer> RANGES = Map.of(
        1689845736, 4,   // ToolPanel: + request level (0, 1, 2 and the levels from 3)
        711957008, 3,    // GamePanel.2: + lock state 0..2
        1639062481, 8);  // Toolbar: + tool 0..7
    /** Ids the list renderers compute as base + node type index. */
    private static final int[] TYPE_BASES = {-266865813, -1388380729};

    @BeforeAll
    static void install() {
        StringTable.setBundle(new DefaultMessages(Locale.US));
    }

    /** Every integer literal of 8 to 10 digits in the main sources, outside comments and strings. */
    static TreeSet<Integer> idsInSources() throws IOException {
        // Comments, string literals and char literals sit in one alternation, so whichever starts
        // first is matched. Each is replaced with a space, which keeps digits inside text out of
        // the scan and keeps the tokens on either side apart. DOTALL lets a block comment span
        // lines.
        Pattern skip = Pattern.compile("//[^\n]*|/\\*.*?\\*/|\"(?:\\\\.|[^\"\\\\])*\"|'(?:\\\\.|[^'\\\\])*'",
            Pattern.DOTALL);
        // Group 1 takes the one character before the number (a word character, closing bracket or
        // star), group 2 a minus, group 3 the digits and group 4 a following star. The lookarounds
        // drop digits that belong to an identifier, a decimal or a suffixed literal, so nothing is
        // taken from x12345678, 1.234567890 or 12345678L.
        Pattern literal = Pattern.compile("([\\w)\\]*]?)\\s*(?<![\\w.])(-\\s*)?(\\d{8,10})(?![\\w.])(\\s*\\*)?");
        TreeSet<Integer> ids = new TreeSet<>();
        try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
            for (Path p : (Iterable<Path>)files.filter(f -> f.toString().endsWith(".java"))::iterator) {
                String src = skip.matcher(Files.readString(p)).replaceAll(" ");
                Matcher m = literal.matcher(src);
                while (m.find()) {
                    // A factor of a product (a hash multiplier) is no id.
                    if (m.group(1).equals("*") || m.group(4) != null)
                        continue;
                    long v = Long.parseLong(m.group(3));
                    // The minus is a sign only when nothing that can end an operand stands before
                    // it. In f(-903340683) group 1 is empty and the id is negative, while in a -
                    // 12345678 group 1 is a and the number stays positive.
                    boolean unary = m.group(2) != null && !m.group(1).matches("[\\w)\\]]");
                    ids.add((int)(unary ? -v : v));
                }
            }
        }
        return ids;
    }

    @Test
    void everyIdInTheCodeHasAText() throws IOException {
        TreeSet<Integer> ids = idsInSources();
        // Both ids are asserted first, so a scan that found nothing cannot let the check below
        // pass with an empty set.
        assertTrue(ids.contains(-24406068) && ids.contains(1436228518), "the scan finds ids");
        // Each entry adds base, base + 1, up to base + count - 1; the toolbar entry adds eight
        // ids.
        RANGES.forEach((base, count) -> {
            for (int i = 0; i < count; i++)
                ids.add(base + i);
        });
        // Reading GameType.ROOT initializes the GameType class before NodeType is asked for its
        // count.
        assertNotNull(GameType.ROOT);
        // An index with no node type gives null and is passed over.
        for (int i = 0; i < NodeType.count(); i++)
            for (int base : TYPE_BASES)
                if (NodeType.byIndex(i) != null)
                    ids.add(base + i);
        TreeSet<Integer> missing = new TreeSet<>();
        for (int id : ids) {
            try {
                // Building a MessageFormat also parses the text, so a text with a broken pattern
                // fails the test with an IllegalArgumentException rather than being listed as
                // missing.
                new MessageFormat(StringTable.getString(id));
            } catch (MissingResourceException e) {
                missing.add(id);
            }
        }
        // Comparing sets prints every missing id at once on failure.
        assertEquals(new TreeSet<>(), missing, "ids without a text");
    }

    @Test
    void formatsMessagesWithArguments() {
        // The arguments come in as reason, then host, and the text puts the host first.
        assertEquals("Could not connect to example.org: refused",
            StringTable.getFormattedArray(2031923653, new Object[] {"refused", "example.org"}));
        assertEquals("Move 12", StringTable.getFormattedNumber(-903340683, 12));
        Object[] win = {"Ann", 0.5f};
        assertEquals("Ann wins by 0.5 points.", StringTable.getFormattedArray(-903340610, win));
        // 0.5 and 1 give different endings, so the text picks plural or singular from the second
        // argument.
        win[1] = 1f;
        assertEquals("Ann wins by 1 point.", StringTable.getFormattedArray(-903340610, win));
        assertEquals("Bob (White)",
            StringTable.getFormattedArray(-809883773, new Object[] {1, "Bob"}));
    }

    @Test
    void durationsFormatAndParseBothWays() throws ParseException {
        // 3725 seconds is 1 h 2 min 5 s. Minutes and seconds are padded to two digits, while the
        // hours are not, as 0:00:59 shows.
        assertEquals("1:02:05", StringTable.formatDuration(3725));
        assertEquals("0:00:59", StringTable.formatDuration(59));
        assertEquals(3725, StringTable.parseDuration("1:02:05"));
        assertEquals(3725, StringTable.parseDuration(StringTable.formatDuration(3725)));
        // Without hours the second pattern, minutes and seconds, is used.
        assertEquals(330, StringTable.parseDuration("5:30"));
        // Text that fits neither pattern raises ParseException instead of giving a value.
        assertThrows(ParseException.class, () -> StringTable.parseDuration("soon"));
    }

    @Test
    void gameResultsReadForTheLists() {
        Messages texts = Messages.getInstance();
        // The int holds twice the margin and is positive for black: 13 gives B+6.5, -6 gives W+3
        // and 0 a tie. The values around 16384 carry results that have no margin.
        assertEquals("B+6.5", texts.formatResult(13));
        assertEquals("W+3", texts.formatResult(-6));
        assertEquals("Jigo", texts.formatResult(0));
        assertEquals("W+Res", texts.formatResult(-16384));
        assertEquals("B+Time", texts.formatResult(16385));
        assertEquals("No result", texts.formatResult(16386));
        assertEquals("5k", texts.getMessage(26));
        assertEquals("1d", texts.getMessage(31));
    }
}
