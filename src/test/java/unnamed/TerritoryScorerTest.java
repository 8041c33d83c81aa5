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
        assertEquals(5.0, g.getScore(0));
        // komi 0.5 + one capture + one dead stone + 8 points of territory
        assertEquals(10.5, g.getScore(1));
        TerritoryScorer t = new TerritoryScorer(g, Collections.singleton(Point2.of(3, 3)));
        assertEquals(8, t.getTerritory(1).size());
        assertTrue(t.getTerritory(1).contains(Point2.of(3, 3)));
    }

    @Test
    void areaCountsStonesAndEmptyPoints() {
        Game g = finished(Rules.CHINESE);
        assertEquals(10.0, g.getScore(0));
        assertEquals(15.5, g.getScore(1));
    }
}
