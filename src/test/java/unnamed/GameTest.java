package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.igoweb.go.Rules;
import org.junit.jupiter.api.Test;

class GameTest {
    /** Plays "x,y" moves alternately from black on a 9x9 board. */
    static Game play(String... moves) {
        // A fresh 9x9 game. getToMove starts with black, so the moves alternate black, white,
        // black...
        Game g = new Game(new Rules(9));
        for (String m : moves) {
            String[] xy = m.split(",");
            g.play(g.getToMove(), Point2.of(Integer.parseInt(xy[0]), Integer.parseInt(xy[1])));
        }
        return g;
    }

    @Test
    void capturesTakeStonesWithoutLiberties() {
        // White stone at 1,1 surrounded by black; white plays elsewhere each time.
        Game g = play("1,0", "1,1", "0,1", "8,8", "2,1", "8,7", "1,2");
        // Once its stone is taken, the point reads 2, the value getColor gives for an empty point
        // in these tests.
        assertEquals(2, g.getColor(Point2.of(1, 1)));
        // getCaptures is indexed by colour: 0 counts the stones black has taken, 1 those white has
        // taken.
        assertEquals(1, g.getCaptures(0));
        assertEquals(0, g.getCaptures(1));
        // The black stone at 1,0 stands alone (its neighbours touch only diagonally). Its
        // liberties are 0,0, 2,0 and the freed 1,1.
        assertEquals(3, g.getGroup(Point2.of(1, 0)).getLibertyCount());
    }

    @Test
    void suicideIsRefusedUnlessItCaptures() {
        // Black owns the corner point 0,0 (stones at 1,0 and 0,1); white may not play there.
        Game g = play("1,0", "8,8", "0,1");
        // checkMove returns 2 for a suicide and 1 for an occupied point; 0 means legal.
        assertEquals(2, g.checkMove(Point2.of(0, 0)));
        assertEquals(1, g.checkMove(Point2.of(1, 0)));
        // The same point is legal for white once it takes the black stone at 1,0 in atari.
        g = play("1,0", "2,0", "0,1", "1,1", "8,8");
        assertEquals(0, g.checkMove(Point2.of(0, 0)));
        // Colour 1 is white, matching getCaptures(1) below.
        g.play(1, Point2.of(0, 0));
        assertEquals(1, g.getCaptures(1));
        assertEquals(2, g.getColor(Point2.of(1, 0)));
    }

    @Test
    void koCannotBeRetakenAtOnce() {
        // Black 1,0 0,1 1,2 then 2,1 takes the white stone at 1,1; white 2,0 3,1 2,2 surround 2,1.
        Game g = play("1,0", "2,0", "0,1", "3,1", "1,2", "2,2", "8,8", "1,1", "2,1");
        assertEquals(2, g.getColor(Point2.of(1, 1)));
        // 3 is the code checkMove gives for the ko.
        assertEquals(3, g.checkMove(Point2.of(1, 1)));
        // One move by each side elsewhere lifts the ko.
        g.play(1, Point2.of(7, 7));
        g.play(0, Point2.of(6, 6));
        assertEquals(0, g.checkMove(Point2.of(1, 1)));
        g.play(1, Point2.of(1, 1));
        // The retake captures black's lone stone at 2,1.
        assertEquals(2, g.getColor(Point2.of(2, 1)));
    }
}
