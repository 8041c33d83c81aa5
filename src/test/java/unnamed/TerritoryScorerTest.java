package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;

import org.igoweb.go.Rules;
import org.junit.jupiter.api.Test;

class TerritoryScorerTest {
    /**
     * 5x5, finished: black wall on column 1, white wall on column 2, a black stone at 3,3 left in
     * white's area and marked dead; white took one stone at 4,4.
     */
    static Game finished(int ruleSet) {
        Rules rules = new Rules(5, ruleSet);
        rules.setKomi(0.5F);
        Game g = new Game(rules);
        for (int y = 0; y < 5; y++) {
            g.setStone(Point2.of(1, y), 0);
            g.setStone(Point2.of(2, y), 1);
        }
        g.setStone(Point2.of(3, 3), 0);
        // Black's stone at 4,4 has liberties only at 4,3 and 3,4. White fills both and takes it,
        // with black passing in between.
        g.play(0, Point2.of(4, 4));
        g.play(1, Point2.of(4, 3));
        g.play(0, Point2.NONE);
        g.play(1, Point2.of(3, 4));
        assertEquals(1, g.getCaptures(1));
        // Marking the dead stone, as the dead-stone tool does, scores the position.
        new Delegate(rules).root.applyChanges(g,
            Collections.singletonList(new NodeProperty(23, Point2.of(3, 3))), new ArrayList());
        assertTrue(g.isScoring());
        return g;
    }

    @Test
    void territoryCountsPrisonersAndEmptyPoints() {
        Game g = finished(Rules.JAPANESE);
        // Black has the 5 points of column 0 and no prisoners.
        assertEquals(5.0, g.getScore(0));
        // komi 0.5 + one capture + one dead stone + 8 points of territory
        assertEquals(10.5, g.getScore(1));
        TerritoryScorer t = new TerritoryScorer(g, Collections.singleton(Point2.of(3, 3)));
        // Columns 3 and 4 hold 10 points. Less white's stones at 4,3 and 3,4 that leaves 8, and
        // the dead stone's point is among them.
        assertEquals(8, t.getTerritory(1).size());
        assertTrue(t.getTerritory(1).contains(Point2.of(3, 3)));
    }

    @Test
    void areaCountsStonesAndEmptyPoints() {
        Game g = finished(Rules.CHINESE);
        // Black has 5 stones and 5 empty points.
        assertEquals(10.0, g.getScore(0));
        // White has 7 stones, 8 points and komi 0.5.
        assertEquals(15.5, g.getScore(1));
    }

    /**
     * 7x7: black's chain at the top left and white's at the top right share the point 2,0 and
     * have an eye each (0,0 and 4,0): a seki. A white stone at 6,6 in black's area is dead.
     * Territory counting gives a seki's eyes to nobody and the dead stone to black as a prisoner;
     * area counting gives each eye to its side and counts the stones left on the board.
     */
    @Test
    void aSekisEyesCountOnlyUnderAreaCountingAndDeadStonesGoToTheOtherSide() {
        String[] rows = { ".B.W.WB", "BBBWWWB", "WWWBBBB", "..WB...", "..WB...", "..WB...", "..WB..W" };
        // Each row holds a rule set, black's score and white's score. Under area counting, black
        // has 14 stones, 12 points at the lower right (the dead stone's among them) and eye 0,0,
        // making 27. White has 12 stones, 8 points at the lower left and eye 4,0, making 21. Under
        // territory counting, black has 12 points and 1 prisoner, making 13, and white has 8.
        for (int[] c : new int[][] { { Rules.JAPANESE, 13, 8 }, { Rules.CHINESE, 27, 21 } }) {
            Rules rules = new Rules(7, c[0]);
            rules.setKomi(0);
            Game g = new Game(rules);
            for (int y = 0; y < 7; y++)
                for (int x = 0; x < 7; x++)
                    if (rows[y].charAt(x) != '.')
                        g.setStone(Point2.of(x, y), rows[y].charAt(x) == 'B' ? 0 : 1);
            g.setDead(Point2.of(6, 6), true);
            g.score();
            assertEquals(c[1], g.getScore(0), "black, rules " + c[0]);
            assertEquals(c[2], g.getScore(1), "white, rules " + c[0]);
        }
    }
}
